/*
 * Jelly tag that looks up the predecessors of a named node in one of the document's graphs and
 * hands them to the script. The type attribute is checked as soon as it is set; doTag then asks
 * Theories.completePredessors for the predecessors of name in the graph chosen by type and stores
 * the list under jellyvariable.
 */
package org.dalbemex.context.theories.tags;

import java.util.List;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

public class GetPriorKnowledgeTag extends TagSupport {
	protected String name;
	protected String graphURL;
	protected String type;
	protected String jellyvariable;
	
	public void setJellyvariable(String jellyvariable){
		this.jellyvariable = jellyvariable;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		// The document is read from the current Jelly context while the attribute is being set, so
		// any type other than the two graph names throws here, before doTag runs.
		ContextDocument document = TheoryGraphManager.getInstance().getDocument(getContext());
		this.type = type;

		if ("theorygraph".equalsIgnoreCase(type)) {
			
			graphURL = document.getTheoryGraphName();
		} else if ("symbolgraph".equalsIgnoreCase(type)) {
			graphURL = document.getSymbolGraphName();
		} else {
			System.err.println("ERROR: Only 'theorygraph', or 'symbolgrap' are supported as type, specified was "+type);
			throw new RuntimeException("Only 'theorygraph', or 'symbolgrap'are supported as graphtype, specified was "+type);
		}
	}

	public void doTag(XMLOutput output){
		ContextDocument document = TheoryGraphManager.getInstance().getDocument(getContext());
		
		// the graph of the type as the document loads it; type stays null when no type attribute
		// was given.
		List nodes = Theories.completePredessors(document.getGraph(type),name);
		System.err.println("PREDESSORS "+nodes);
		
		// With no variable name, or an empty one, the list is only printed to standard error and
		// nothing reaches the output.
		if (jellyvariable!=null && !jellyvariable.equals("")){
			getContext().setVariable(jellyvariable,nodes);
		}
		
	}

}
