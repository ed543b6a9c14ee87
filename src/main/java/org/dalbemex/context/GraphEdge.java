/*
 * Edge whose string form is its id; getProperties returns one property value looked up by key.
 */
package org.dalbemex.context;

import org.dalbemex.graphmlimporter.SimpleGraphmlEdge;

public class GraphEdge extends SimpleGraphmlEdge {
    public Object getProperties(String key){

        return properties.get(key);
    }
    
    public String toString(){
        return id;
    }
}
