/*
 * Lists the vertices of one of the context document's three graphs, chosen by graphType, as
 * space-separated text. doTag selects the theory, symbol or variable graph by its registered name.
 * It gathers either the vertex objects or their IDs and passes the set to the inherited
 * processSet. Only destinations produce text, because the sign and source hooks write nothing.
 */
package org.dalbemex.context.relations;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;
import org.xml.sax.SAXException;

public class GetNodesTag extends RelationsBaseTag {

	protected String graphType;

	protected boolean nodes;
	
	public void setGraphType(String s) {
		this.graphType = s;
	}

	public void setNodes(String n)
	{
		this.nodes= Boolean.parseBoolean(n);
	}
	
	
	@Override
	protected void writeDestinationItem(XMLOutput output, Object destinationnode) {
		try {
			// Each item is followed by a space, so IDs "a" and "b" come out as "a b ".
			output.write("" + destinationnode  + " ");
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected void writeRelationSign(XMLOutput output) {
		
	}

	@Override
	protected void writeSourceItem(XMLOutput output, Object sourcenode) {
		
	}

	@Override
	public void doTag(XMLOutput output) throws MissingAttributeException,
			JellyTagException {
		TheoryGraphManager gm = TheoryGraphManager.getInstance();
		ContextDocument relations = gm.getDocument(getContext());

		DirectedGraph dg = null;
		// Matching ignores case, so "TheoryGraph" also selects the theory graph. Any other value
		// leaves dg null.
		if ("theorygraph".equalsIgnoreCase(graphType)) {
			dg = gm.getTheoryGraph(relations
					.getTheoryGraphName());
		} else if ("symbolgraph".equalsIgnoreCase(graphType)) {
			dg = gm.getSymbolGraph(relations
					.getSymbolGraphName());
		} else if ("variablegraph".equalsIgnoreCase(graphType)) {
			dg = gm.getVariableGraph(relations
					.getVariableGraphName());
		}
		Set vs = null;
		// With nodes true, the graph's own vertex set is passed on directly.
		if(nodes)
		{
			System.err.println("graphs vertext set nodes :" + dg.vertexSet());
			vs=dg.vertexSet();
		}else
		{
			System.err.println("graphs vertext set nodes NIET :" + dg.vertexSet());
			// IDs are gathered in a HashSet, which drops repeated IDs and keeps no order. Every
			// vertex must be a SimpleGraphmlVertex, or the cast fails.
			vs = new HashSet();
			for(Iterator it = dg.vertexSet().iterator(); it.hasNext();)
			{
				vs.add(((SimpleGraphmlVertex)it.next()).getID());
			}
		}
		
		System.err.println("resultset is " + vs);
		this.processSet(output, vs);
	}

}
