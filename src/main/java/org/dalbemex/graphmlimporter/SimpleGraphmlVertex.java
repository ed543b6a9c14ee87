package org.dalbemex.graphmlimporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A node of a GraphML graph: its id and its data values by property name.
 * Vertices are equal only to themselves.
 */
public class SimpleGraphmlVertex {

    protected String id;

    protected Map properties = new HashMap();

    public SimpleGraphmlVertex() {
    }

    public String getID() {
	return id;
    }

    public Object getValue(String name) {
	return properties.get(name);
    }

    public Map getProperties() {
	return properties;
    }

    public Set getPropertyKeys() {
	return properties.keySet();
    }
}
