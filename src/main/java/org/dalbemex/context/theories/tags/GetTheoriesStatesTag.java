/*
 * Jelly tag that colours the nodes of one document graph by setting Jelly variables, one per node
 * ID and one per title with spaces turned into underscores. In soundness mode each vertex is
 * tested with the document's theory or symbol soundness check and gets the owned or the not-owned
 * colour. Otherwise Theories splits the graph into owned, available and remaining nodes for
 * dateStr, and each group also gets _border and _border_thickness variables. Nothing is written to
 * the output; a page reads these variables afterwards.
 */
package org.dalbemex.context.theories.tags;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;

public class GetTheoriesStatesTag extends TagSupport {

	/**
	 * Passed to document.getGraph, and compared with "theorygraph" and "symbolgraph", case
	 * ignored, to pick the soundness check.
	 */
	protected String graphType = "";

	protected String borderColor = "black";

	protected String borderWidth = "1";

	public void setBorderColor(String color) {
		borderColor = color;
	}

	public void setBorderWidth(String width) {
		borderWidth = width;
	}

	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	/**
	 * Date handed to Theories when splitting the nodes; only the non-soundness branch reads it.
	 */
	protected String dateStr = "now";

	public void setDate(String dateStr) {
		this.dateStr = dateStr;
	}

	protected boolean soundness = false;

	protected String ownedTheoriesColor = "green";

	protected int pointsRequired = 0;

	public void setOwnedTheoriesColor(String color) {
		ownedTheoriesColor = color;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case, so any other text keeps the
	 * state-based colouring.
	 */
	public void setSoundness(String value) {
		soundness = Boolean.parseBoolean(value);
	}

	protected String availableTheoriesColor = "blue";

	public void setAvailableTheoriesColor(String color) {
		availableTheoriesColor = color;
	}

	protected String notOwnedTheoriesColor = "red";

	public void setNotOwnedTheoriesColor(String color) {
		notOwnedTheoriesColor = color;
	}

	/**
	 * A value that is not an integer makes Integer.parseInt throw NumberFormatException while the
	 * attribute is set.
	 */
	public void setPointsRequired(String points) {
		pointsRequired = Integer.parseInt(points);
	}

	/**
	 * @see org.apache.commons.jelly.Tag#doTag(org.apache.commons.jelly.XMLOutput)
	 */
	public void doTag(XMLOutput output) {
		TheoryGraphManager theoryGraphManager = TheoryGraphManager.getInstance();
		ContextDocument document = theoryGraphManager.getDocument(getContext());
		DirectedGraph graph = document.getGraph(graphType);
		if (this.soundness) {
			Collection nodes = graph.vertexSet();
			Iterator nodesItr = nodes.iterator();
			while (nodesItr.hasNext()) {
				SimpleGraphmlVertex vertex = (SimpleGraphmlVertex) nodesItr
						.next();
				String nodeReadable = vertex.getID();

				// A graph type that is neither name leaves this false, so every node then takes
				// the not-owned colour.
				boolean soundnessResults = false;
				if ("theorygraph".equalsIgnoreCase(this.graphType)) {
					soundnessResults = document.theoryNodeSound(
							this.getContext(), nodeReadable);
				} else if ("symbolgraph".equalsIgnoreCase(this.graphType)) {
					soundnessResults = document.symbolNodeSound(
							this.getContext(), nodeReadable);
				}
				System.err.println("node is " + nodeReadable + "  "
						+ soundnessResults);
				String color = "blue";
				if (soundnessResults) {
					System.err.println("*6");
					System.err.println("theory turns green "
							+ nodeReadable + "  " + ownedTheoriesColor);

					color = ownedTheoriesColor;
				} else {
					System.err.println("theory turns red " + nodeReadable
							+ "  " + notOwnedTheoriesColor);
					color = notOwnedTheoriesColor;
				}
				// Variables are keyed by the raw vertex ID, so the page looks up each node's
				// colour by that ID.
				context.setVariable(nodeReadable, color);
				Map vertexProperties = vertex.getProperties();
				if (vertexProperties != null && !vertexProperties.isEmpty()) {
					String title = (String) vertexProperties.get("title");
					if (title != null) {
						// A second key comes from the title, e.g. title "Linear Algebra" also sets
						// "Linear_Algebra"; two vertices with the same title leave the colour of
						// the one visited last.
						context.setVariable(title.replace(" ", "_"),
								color);
						System.err
								.println("Map rsults are ditte "
										+ title.replace(" ", "_") + "   "
										+ color);
					}
				}
			}
		} else {
			try {
				Collection ownedNodes = Theories.getOwnedNodes(
						this.getContext(), graph, dateStr);
				Collection availableNodes = Theories.getAvailableNodes(
						this.getContext(), graph, dateStr);
				Collection notOwnedNodes = Theories.getAllNodes(
						this.getContext(), graph);
				// What is left after both removals is the nodes neither owned nor available; the
				// removals change the collection that getAllNodes returned.
				notOwnedNodes.removeAll(ownedNodes);
				notOwnedNodes.removeAll(availableNodes);

				System.err.println("owedrd is " + ownedNodes);
				Iterator ownedItr = ownedNodes.iterator();
				while (ownedItr.hasNext()) {
					SimpleGraphmlVertex vertex = (SimpleGraphmlVertex) ownedItr
							.next();
					System.err.println("noderd is " + vertex);
					context.setVariable(vertex.getID(), ownedTheoriesColor);
					// Owned nodes get a fixed black border of thickness 5 under their ID key but
					// thickness 1 under the title key; borderColor and borderWidth are not applied
					// to them.
					context.setVariable(vertex.getID() + "_border","black");
					context.setVariable(vertex.getID() + "_border_thickness","5");

					Map vertexProperties = vertex.getProperties();
					if (vertexProperties != null && !vertexProperties.isEmpty()) {
						String title = (String) vertexProperties.get("title");
						if (title != null) {
							context.setVariable(title.replace(" ", "_"),
									ownedTheoriesColor);
							context.setVariable(title.replace(" ", "_")+ "_border","black");
							context.setVariable(title.replace(" ", "_")+ "_border_thickness","1");
						}
					}
				}
				Iterator availableItr = availableNodes.iterator();
				while (availableItr.hasNext()) {
					SimpleGraphmlVertex vertex = (SimpleGraphmlVertex) availableItr
							.next();
					// This loop runs after the owned loop, so a node found in both collections
					// ends with the available colour and border.
					context.setVariable(vertex.getID(), availableTheoriesColor);
					context.setVariable(vertex.getID() + "_border",borderColor);
					context.setVariable(vertex.getID() + "_border_thickness",borderWidth);

					Map vertexProperties = vertex.getProperties();
					if (vertexProperties != null && !vertexProperties.isEmpty()) {
						String title = (String) vertexProperties.get("title");
						if (title != null) {
							context.setVariable(title.replace(" ", "_"),
									availableTheoriesColor);
							context.setVariable(title.replace(" ", "_")		+ "_border",borderColor);
							context.setVariable(title.replace(" ", "_")+ "_border_thickness",borderWidth);
						}
					}
				}
				Iterator notOwnedItr = notOwnedNodes.iterator();
				while (notOwnedItr.hasNext()) {
					SimpleGraphmlVertex vertex = (SimpleGraphmlVertex) notOwnedItr
							.next();
					// Not-owned nodes get the fixed black, 5-thick border under their ID key,
					// while their title key takes the configurable borderColor and borderWidth.
					context.setVariable(vertex.getID(), notOwnedTheoriesColor);
					context.setVariable(vertex.getID() + "_border","black");
					context.setVariable(vertex.getID() + "_border_thickness","5");

					Map vertexProperties = vertex.getProperties();
					if (vertexProperties != null && !vertexProperties.isEmpty()) {

						String title = (String) vertexProperties.get("title");
						if (title != null) {
							context.setVariable(title.replace(" ", "_"),
									notOwnedTheoriesColor);
							context.setVariable(title.replace(" ", "_")+ "_border",borderColor);
							context.setVariable(title.replace(" ", "_")+ "_border_thickness",borderWidth);
						}
					}
				}
			} catch (Exception e) {
				// A failure, such as one from Theories, is only logged; variables set before it
				// stay in the context and the remaining nodes keep their previous values.
				System.err.println("XMLDBException!!! " + e);
				e.printStackTrace();
				System.err.println(e);
			}
		}
	}

}
