/*
 * Writes, as text, the neighbours of one named theory in a graph held by the TheoryGraphManager
 * singleton. The setters supply the graph URL and theory name. doTag then fetches the graph, scans
 * its vertices for the theory and writes the list of adjacent vertices.
 */
package org.dalbemex.context;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.Graph;
import org.jgrapht.Graphs;

public class GetNeighbourTheoriesTag extends TagSupport {
	/* The name of the theory whose neighbours are written */
	protected String theoryName;
	protected String graphURL;

	/**
	 * Set the name of the theory
	 * 
	 * @param theoryName
	 *            name of the theory
	 */
	public void setTheoryName(String theoryName) {
		System.err.println("Setting ID " + theoryName);
		this.theoryName = theoryName;
	}

	public void setGraphURL(String graphURL) {
		System.err.println("Setting ID " + graphURL);
		this.graphURL = graphURL;
	}

	public void doTag(XMLOutput xml) {
		System.err.println("Buren!" + theoryName);
		TheoryGraphManager theoryGraphManager = TheoryGraphManager
				.getInstance();
		try {
			Graph theoryGraph = theoryGraphManager.getTheoryGraph(graphURL);
			Set nodes = theoryGraph.vertexSet();
			for (Iterator it = nodes.iterator(); it.hasNext();) {
				Theory currentNode = (Theory) it.next();
				System.err.println("For");
				// Vertices match by Theory.toString. Only the first match is written, and nothing
				// is written when none matches. A null theoryName throws here, and the outer catch
				// prints it.
				if (theoryName.equals(currentNode.toString())) {
					System.err.println("if");
					List theories = Graphs.neighborListOf(theoryGraph,
							currentNode);
					System.err.println(theories);
					try {
						xml.write(theories.toString());
					} catch (Exception excep) {
						System.err.println(excep);
					}
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
