/*
 * Jelly tag that gets from Theories the names of theories owned at a date in the graph chosen by
 * graphType. It writes them as one string, or stores the collection itself in var.
 */
package org.dalbemex.context.theories.tags;

import java.util.Collection;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

public class GetEarnedTheoriesTag extends TagSupport {
	 

	protected String theoryGraphURL;
	/**
	 * Stays "now" unless the date attribute is set.
	 */
	protected String dateStr = "now";
	protected String var, theoryBlock, graphType;
	
	public void setTheoryGraphURL(String url) {
		this.theoryGraphURL = url;
	  }
	
	public void setGraphType(String type) {
		this.graphType = type;
	  }
	
	public void setVar(String var) {
		this.var = var;
	  }
	
	public void setDate(String datestr) {
		this.dateStr = datestr;
	}
	
	public void doTag(XMLOutput output)
	{
		 ContextDocument contextDocument = TheoryGraphManager.getInstance().getDocument(getContext());
		 try {
			 
			 Collection resultCollection = Theories.getOwnedTheoryNames(getContext(), contextDocument.getGraph(this.graphType), dateStr); 
			 
			// Without var the names are written through Theories.getResultAsString; with var the
			// collection itself is stored.
			if(var==null || "".equals(var)) {
				output.write(Theories.getResultAsString(resultCollection));
			} else {
				getContext().setVariable(var, resultCollection); 
			}
		} catch (Exception ex) {
			// Any failure is printed and swallowed; then nothing is written or stored.
			ex.printStackTrace();
		}
	}
}
