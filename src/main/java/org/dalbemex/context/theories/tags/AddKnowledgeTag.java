package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.context.theories.delegate.Knowledge;

public class AddKnowledgeTag extends TagSupport  {
	
	protected String resource, name, type, action;
	protected int points;

	public AddKnowledgeTag() {
		
	}
	
	public void setName(String s) {
		this.name = s;
	}
	
	public void setResource(String s) {
		this.resource = s;
	}
	
	/**
	 * The type attribute is an alias for graphType and gets the same validation.
	 */
	public void setType(String theUriGraph) {
		setGraphType(theUriGraph);
	}
	
	public void setGraphType(String graphType) {
		// The check ignores case; any other value, including null, throws while the attribute is
		// set, before doTag runs.
		if(!"theorygraph".equalsIgnoreCase(graphType)
				&& !"symbolgraph".equalsIgnoreCase(graphType)) {
			System.err.println("\n\n\nERROR: Only 'theorygraph', or 'symbolgrap' are supported as type, specified was "+graphType);
			throw new RuntimeException("Only 'theorygraph', or 'symbolgrap'are supported as type, specified was "+graphType);
		}
		type = graphType;
	}
	
	/**
	 * Affected name of knowledge you wish to read out, for example 'read',
	 * 'mastered' are valid examples
	 * @param action
	 */
	public void setAction(String action) {
		this.action  = action;
	}
	
	/**
	 * The number of points, parsed from the string form of the given object
	 * @param pt
	 */
	public void setPoints(Object pt) {
		// pt must not be null, because its class name is read before parsing.
		System.err.println("rarePoints " + pt);
		System.err.println("Points object " + pt.getClass().getName());
		// Parsing goes through the string form, so both "5" and 5 give 5; non-numeric text throws
		// NumberFormatException.
		this.points  = Integer.parseInt(""+pt);
	}
	
	public void setPoints(int pts) {
		System.err.println("Points object " + pts);
		this.points  = pts;
	}

	public void doTag(XMLOutput output)
	{
			// name is passed on as the knowledge scope and action as the knowledge name, so an
			// unset action is stored as 'read'.
			ContextDocument contextDocument = 
				TheoryGraphManager.getInstance().getDocument(getContext());
			
			//the document identifier is taken from the current context document
			Knowledge.addKnowledge(getContext(), this.resource, contextDocument.getDocID() , this.name, this.type, this.action, this.points);
		}
}
