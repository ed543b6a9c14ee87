/*
 * Jelly tag that writes the text form of Theories.isOwnedTheoryName for theoryName in the graph
 * chosen by graphType, as of dateStr.
 */
package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

public class IsOwnedTag extends TagSupport{

	protected String theoryName;
	protected String graphType;
	protected String dateStr = "now";
	/**
	 * Jelly attribute date; when absent the check uses "now".
	 */
	public void setDate(String dateStr) {
		this.dateStr = dateStr;
	}
	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}
	public void setTheoryName(String theoryName) {
		this.theoryName = theoryName;
	}
	/**
	 * Writes whether the theory is owned
	 * @see org.apache.commons.jelly.Tag#doTag(org.apache.commons.jelly.XMLOutput)
	 */
	public void doTag(XMLOutput output) {
		try {
			TheoryGraphManager theoryGraphManager = TheoryGraphManager.getInstance();
			ContextDocument document = theoryGraphManager.getDocument(getContext());
			DirectedGraph graph = document.getGraph(graphType);
			output.write(""+Theories.isOwnedTheoryName(this.getContext(),graph,this.theoryName,dateStr));
		} catch (Exception e) {
			// Any failure, including a failed write, is printed and swallowed, so the tag then
			// produces no output.
			System.err.println(e);
		}
		
	}


}
