/*
 * Lists the concepts that must be learned before the named concept, in an order in which each one
 * can be taken up. It collects the named concept's complete predecessors from the graph for
 * graphType and drops those already owned. The available ones become start points. From each start
 * point a depth-first walk follows successors that are still unvisited predecessors and are
 * available given the owned set, which grows as nodes are visited. Nodes are appended in visit
 * order, and the list is stored in var or written via its string form.
 */
package org.dalbemex.context.theories.tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;
import org.xml.sax.SAXException;
import org.xmldb.api.base.XMLDBException;

/**
 * Returns all concepts which are nearest in the graph from the current resource
 * 
 */
public class ListPriorKnowledgeTag extends TagSupport {
    
    protected String name;
    protected String var;
    protected String graphType;
    
    public void setName(String name){
        this.name = name;
    }
    
    public void setVar(String variableName){
        this.var = variableName;
    }
    
    public void setGraphType(String graphType){
        this.graphType = graphType;
    }
    
    public void doTag(XMLOutput xml) throws MissingAttributeException, JellyTagException {
       System.err.println("=== " + name);
       // On an XMLDBException priorKnowledge returns null, so var is then set to null or the text
       // "null" is written.
       List results = priorKnowledge();
       
       if(var != null && !"".equals(var)){
            getContext().setVariable(var, results);
        }else{
            try {
                xml.write( "" + results );
            } catch (SAXException ex) {
                ex.printStackTrace( );
            }
        }
    }
    
    public List priorKnowledge(){
        ContextDocument contextDocument = TheoryGraphManager.getInstance().getDocument(getContext());
        DirectedGraph graph = contextDocument.getGraph( graphType );
 
        try {
           Collection owned = Theories.getOwnedNodes(context, graph, null);
           
           // The predecessors are read through the graph URL for graphType, not from the graph
           // object fetched above.
           List predessors = Theories.completePredessors( Theories.getGraphURL(getContext(), graphType),name);
           System.err.println("*** complete " + predessors);
           // Already owned concepts never appear in the result.
           predessors.removeAll( owned);
           
           // A copy is filtered so that predessors keeps tracking every unvisited candidate, not
           // only the start points.
           List startPoint = new ArrayList( predessors );
           // Example: predecessors [A,B,C] with A owned leaves [B,C]. If only B is available, the
           // start points are [B]. The walk from B adds B, then adds C if C is a successor of B
           // and is available once B counts as owned, giving [B,C].
           startPoint.retainAll( Theories.getAvailableNodes(getContext(), graph, null) );
           System.err.println("*** available " + startPoint);
           System.err.println("*** predessors " + predessors);
           
           List result = new ArrayList( );
           
           for( Iterator iter = startPoint.iterator(); iter.hasNext(); ){
                SimpleGraphmlVertex newNode = (SimpleGraphmlVertex) iter.next();
                // a start point that an earlier walk visited has left predessors
                if( predessors.contains( newNode ) )
                    priorKnowledge(newNode, predessors, owned, result );
           }
           System.err.println("*** " + result);
           return result;
        } catch (XMLDBException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * A recursive step that adds startPoint and then descends into qualifying successors. Each
     * call fetches the graph again by URL, and the same lists and owned collection are shared and
     * mutated across the whole walk.
     */
    public void priorKnowledge( SimpleGraphmlVertex startPoint, List predessors, Collection owned, List results  ){
        String graphURL = Theories.getGraphURL(getContext(),graphType);
        DirectedGraph graph = Theories.getTheoryGraph(graphURL);
        
        if( startPoint == null ) {
            return;
        }

        System.err.println("*** " + startPoint);
        // Removing the node from predessors stops it being visited twice and ends cycles, so the
        // depth stays at most the number of predecessors. Adding it to owned lets its successors
        // be judged available as if it were already mastered.
        results.add( startPoint );
        predessors.remove(startPoint);
        owned.add( startPoint );
        
        // Successors are looked up by the vertex's string form.
        Iterator successors = Theories.successors( graph, "" + startPoint).iterator();
        while( successors.hasNext() ){
            SimpleGraphmlVertex newNode = (SimpleGraphmlVertex) successors.next();
            // TODO: Are these really all predecessors? 
            if( predessors.contains( newNode ) && Theories.nodeAvailable( graph, newNode, owned)){
                System.err.println("*** " + predessors + "\n***" + newNode);
                priorKnowledge(newNode, predessors, owned, results);
            }
        }
        
    }
    
}
