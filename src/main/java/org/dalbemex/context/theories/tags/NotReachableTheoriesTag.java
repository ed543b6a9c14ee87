/*
 * Reports the theories that are out of reach at a date, "now" by default. The graph for graphType
 * comes from the context's current document, and Theories.getOutOfReachNodes returns the
 * collection. That collection is stored in var, or written as text through
 * Theories.getResultAsString when var is absent or empty.
 */
package org.dalbemex.context.theories.tags;

import java.util.Collection;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

public class NotReachableTheoriesTag extends TagSupport {

    protected String var;
    protected String graphType;
    protected String dateStr = "now";
    protected String theoryBlock;
    protected String theoryGraphURL;

    public NotReachableTheoriesTag() {
    }

    public void setDate(String dateStr) {
        this.dateStr = dateStr;
    }

    public void setVar(String var) {
        System.err.println("Setting the var " + var);
        this.var = var;
    }

    public void setGraphType(String type) {
        graphType = type;
    }

    public void setTheoryGraphURL(String theoryGraphURL) {
        System.err.println("URL set");
        this.theoryGraphURL = theoryGraphURL;
    }

    /**
     * Stores or writes the nodes of the graph that are out of reach.
     */
    public void doTag(XMLOutput xml) {
        
        System.err.println("doTAG " + var);
        
        ContextDocument contextDocument = TheoryGraphManager.getInstance().getDocument(getContext());
        DirectedGraph graph = contextDocument.getGraph( graphType );
        
        try {
            // dateStr is passed as given, so an unset date means "now".
            Collection collection = Theories.getOutOfReachNodes( context, graph, dateStr);
            System.err.println("HIERDAN?" + collection);
            
            
            if(var != null && !"".equals(var)){
                getContext().setVariable(var, collection);
            }else{
                xml.write( Theories.getResultAsString(collection) );
            }
        } catch (Exception ex) {
            System.err.println("hij kiest de exceptie!");
            ex.printStackTrace();
        }
    }
    

}
