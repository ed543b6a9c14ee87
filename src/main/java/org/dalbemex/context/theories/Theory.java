package org.dalbemex.context.theories;

import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;

/**
 * Represent a theory, as obtained from a theory graph (therorygraphml)
 * The theory's unique string-ID is representing some stuff which
 * can be imported as macro package using this ID
 *
 */
public class Theory extends SimpleGraphmlVertex {

    protected int distance = 0;
    
    /**
     * Every node in the theory graph is linked to a root node
     * (representing the context)
     * This method is used for storing the distance
     * to the (context) root node
     * @param distance
     */

    public void setDistance(int distance) {
        // The distance only grows: setting 3 and then 1 keeps 3. Since it starts at 0, negative
        // values never take effect.
        this.distance = Math.max(this.distance, distance);
    }

    /**
     * see setDistance
     * @return
     */
    public int getDistance() {
        return distance;
    }
    
    /**
     * get a value from the presentation graph
     * @param name
     * @return the value for this key, maybe null
     * if either the key doesn't exist or no properties are set at all
     */
    @Override
    public Object getValue(String name) {
        // Null properties are treated like a missing key.
        if (properties==null)
        	return null;
    	return properties.get(name);
	}
    
    /**
     * For debugging purposes
     *
     */
    @Override
    public String toString() {
        return id;
    }
}
