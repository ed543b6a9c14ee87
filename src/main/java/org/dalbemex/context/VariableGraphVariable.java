/*
 * Variable-graph vertex whose string form is its inherited id.
 */
package org.dalbemex.context;

public class VariableGraphVariable extends ContextVertex {
    public VariableGraphVariable() {
        super();
    }

    public String toString() {
        return id;
    }

}
