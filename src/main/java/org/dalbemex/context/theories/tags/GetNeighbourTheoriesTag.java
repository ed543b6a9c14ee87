/*
 * Jelly tag that writes the neighbours of one node in the current document's theory graph. It
 * finds the node by comparing theoryName with each vertex's toString, then writes the JGraphT
 * neighbour list of that vertex as text.
 */
package org.dalbemex.context.theories.tags;

import java.util.List;
import java.util.Set;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.Graph;
import org.jgrapht.Graphs;
import org.dalbemex.context.Theory;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

public class GetNeighbourTheoriesTag extends TagSupport {

	protected String theoryName;

	public GetNeighbourTheoriesTag()
	{

	}

	public void setTheoryName(String theoryName)
	{
		System.err.println("Setting ID "+theoryName);
		this.theoryName = theoryName;
	}
	
	public void doTag(XMLOutput output)
	{
		 
		ContextDocument contextDocument = 
			ContextDocument.getContextDocument(getContext());
		TheoryGraphManager tgManager = TheoryGraphManager.getInstance();
		
		Graph theoryGraph = tgManager.getTheoryGraph(contextDocument.getTheoryGraphName()); 
		Set<Theory> nodes = theoryGraph.vertexSet();
		
		 // A linear scan over all vertices; the break below means only the first matching vertex
		 // is used.
		 for(Theory nextNode: nodes) {
			System.err.println("For");
			
			 // theoryName has to be set, or this comparison throws a NullPointerException; if no
			 // vertex matches, nothing is written.
			 if(theoryName.equals(nextNode.toString())) {
				 System.err.println("if");
				 
				 // Neighbours are vertices joined to this one by an edge in either direction; in a
				 // multigraph one can appear more than once.
				 List resultList = Graphs.neighborListOf(theoryGraph, nextNode);
				
				 System.err.println(resultList);
				try {
				output.write(resultList.toString());
				} catch(Exception excep) {
					// A write failure is printed, not thrown.
					System.err.println(excep);
				}
				break;//stop after the matching node
			 }
		 }
		
	}

}
