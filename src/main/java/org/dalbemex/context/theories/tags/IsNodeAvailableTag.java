/*
 * Jelly tag that asks Theories.nodeAvailable whether a named node of the document's graph is
 * available as of dateStr, then either stores the answer in a Jelly variable or writes its text
 * form to the tag output.
 */
package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.xml.sax.SAXException;

public class IsNodeAvailableTag extends TagSupport{

	protected String nodeName;
	protected String graphType;
	protected String dateStr = "now";
	protected String var;


	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	/**
	 * The setter name makes the Jelly attribute dateStr, not date as in the sibling tags; it
	 * defaults to "now".
	 */
	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}
	public void setVar(String var) {
		this.var = var;
	}
	/**
	 * Stores whether the node is available in the variable, or writes it when no variable is given
	 * @see org.apache.commons.jelly.Tag#doTag(org.apache.commons.jelly.XMLOutput)
	 */
	public void doTag(XMLOutput output) throws MissingAttributeException,
			JellyTagException {
		TheoryGraphManager theoryGraphManager = TheoryGraphManager.getInstance();
		ContextDocument document = theoryGraphManager.getDocument(getContext());
		DirectedGraph graph = document.getGraph(graphType);

		// A var attribute of any value, even an empty one, takes the variable branch and writes
		// nothing.
		if (var!=null){
			getContext().setVariable(var,Theories.nodeAvailable(this.getContext(),graph,this.nodeName,dateStr));
		}else{
			try {
				output.write(""+Theories.nodeAvailable(this.getContext(),graph,this.nodeName,dateStr));
			} catch (SAXException e) {
				// A failed write is rethrown unchecked rather than swallowed.
				throw new RuntimeException(e);
			}
		}
		
	}

}
