package org.dalbemex.graphmlimporter;

import java.util.HashMap;
import java.util.Map;

/**
 * An edge of a GraphML graph: its id and its data values by property name.
 */
public class SimpleGraphmlEdge {

    protected String id;

    protected Map properties = new HashMap();

    public SimpleGraphmlEdge() {
    }
}
