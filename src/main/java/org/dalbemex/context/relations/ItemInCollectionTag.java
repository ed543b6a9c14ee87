package org.dalbemex.context.relations;

import java.util.Collection;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;

/**
 * Returns true or false depending on whether an item is part of the given collection
 * @example
<relations:itemincollection var="containsNode" node="${node}" collection="${aCollection}"/>
 *
 */
public class ItemInCollectionTag extends TagSupport {

	protected String item;
	protected String var;
	protected String type;
	protected Collection collection;

	/**
	 * @param node the node to check for existence in the collection
	 */
	public void setNode(String node) {
		this.item = node;
	}

	/**
	 * @param var the name of the variable to return
	 */
	public void setVar(String var) {
		this.var = var;
	}

	/**
	 * @param type the type of the lightly instantiate graph object
	 */
	public void setGraphType(String type) {
		this.type = type;
	}
	
	/**
	 * @param collection the collection to check
	 */
	public void setCollection(Collection collection) {
		this.collection = collection;
	}


	@SuppressWarnings("deprecation")
	public void doTag( XMLOutput output) throws MissingAttributeException,
			JellyTagException {

		// Stays false when neither a collection nor a graph type is given.
		boolean result = false;
		
		// A collection takes precedence over a graph type. Lookup uses the collection's contains
		// on the node string.
		if( this.collection != null )
			result = collection.contains( this.item );
		else if( this.type != null ){
			// If a graph type is given, the node is searched in that graph
	
			ContextDocument document = ContextDocument.getContextDocument(this.getContext());
			DirectedGraph graph = document.getGraph(type);

			SimpleGraphmlVertex classNode = Theories.findNode( graph, this.item );
			result = (classNode != null);
			
		}
		
		
		
		
		// The result is stored as a Boolean, and only when var is non-empty; otherwise the tag has
		// no visible effect.
		if( this.var != null && ! "".equals( this.var )  ){
			context.setVariable(var, result);	
		}

		
	}

}
