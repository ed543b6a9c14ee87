/*
 * Stores in a Jelly variable the direct successors or predecessors of one named vertex in one of
 * the context document's theory, symbol or variable graphs. The setters check their input as soon
 * as they are called. The direction is normalised to "forward" or "backward". The graph type is
 * resolved at once into a graph object. doTag then finds the vertex with Theories.findNode and
 * gets its neighbour list from JGraphT's Graphs helper.
 */
package org.dalbemex.context.relations;

import java.util.Collection;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.jgrapht.Graphs;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;

/**
 * Stores the successors or predecessors of a node in the given graph in a variable
 */
public class PredessorSuccessorTag extends TagSupport {

	protected String node;
	protected String direction;
	protected String var;
	protected DirectedGraph graph;

	/**
	 * @param node the node 
	 */
	public void setNode(String node) {
		this.node = node;
	}
	
	/**
	 * @param value the direction, either 'forward' or 'backward'
	 */
	public void setDirection(String value) {

		// Matching ignores case, so "FORWARD" is stored as "forward"; any other value, including
		// null, throws right away.
		if( "forward".equalsIgnoreCase( value ) )
		{
			direction = "forward";
		} else if( "backward".equalsIgnoreCase( value ) )
		{
			direction = "backward";
		} else
		{
			throw new RuntimeException("Only 'forward' or 'backward' are allowed as direction attribute values");	
		}
	}

	
	/**
	 * @param graphType the type of graph to use (theorygraph, symbolgraph or variablegraph)
	 */
	public void setGraphType(String graphType) {
		// The graph is fetched while the attribute is being set, so the tag's context must already
		// be available when this setter runs; only the resolved graph is kept, not the type name.
		ContextDocument document = TheoryGraphManager.getInstance().getDocument(this.getContext());

		if( "theorygraph".equalsIgnoreCase( graphType ) )
		{
			this.graph =  document.getTheoryGraph();
		} else if( "symbolgraph".equalsIgnoreCase( graphType ) )
		{
			this.graph =  document.getSymbolGraph();
		} else if( "variablegraph".equalsIgnoreCase( graphType ) )
		{
			this.graph =  (DirectedGraph) document.getVariableGraph();
		} else{
			throw new RuntimeException("Only 'theorygraph', 'symbolgraph' and 'variablegraph' are allowed as graphtype values");	
		}
		
	}

	

	/**
	 * @param var the name of the variable to return
	 */
	public void setVar(String var) {
		this.var = var;
	}

	
	public void doTag( XMLOutput output){

		Collection returnCollection; 

		// Only var and node are checked here; an unset direction reaches the final else below and
		// throws there.
		if( this.var == null || this.node == null)
			throw new RuntimeException( 
					"var and/or node attribute is not set. var=" + var + " node=" + node);
		System.err.println("checkvan args " + this.node + " " + this.direction + " " + this.graph);
				
		SimpleGraphmlVertex nodeObj = Theories.findNode( graph, this.node );  
		
		// Checked again because setDirection may never have been called, which leaves direction
		// null.
		if( "forward".equalsIgnoreCase( this.direction ) )
		{
			returnCollection = Graphs.successorListOf( this.graph, nodeObj );
		} else if( "backward".equalsIgnoreCase( this.direction ) )
		{
			returnCollection = Graphs.predecessorListOf( this.graph, nodeObj );
		} else
		{
			throw new RuntimeException( "No valid value for the direction attribute. Only 'forward' and 'backward' are allowed." );	
		}
		
		
		// The variable receives the list returned by JGraphT, in the order that call gives.
		getContext().setVariable( var, returnCollection );
	}
}
