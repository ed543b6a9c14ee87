package org.dalbemex.context.util;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

/**
 * The Tag returns the document id of the document
 * belonging to the current jelly context, either written
 * to the output or stored in a variable.
 * 
 *
 */
public class DocumentIDTag extends TagSupport {
	
	protected String var="";
	
	/**
	 * Setter methods.
	 * @param v variable to set
	 */
	public void setVar(String v) {
		var=v;
	}
	
	@Override
	public void doTag(XMLOutput output) {
		// Any exception is only printed, so neither output nor var is produced.
		try {
		TheoryGraphManager tgm=TheoryGraphManager.getInstance();
		ContextDocument document=tgm.getDocument(getContext());
		// An unset or empty var writes the id to the output. Any other name stores it as a context
		// variable and writes nothing.
		if("".equals(var))
			output.write(document.getDocID());
		else
			getContext().setVariable(var, document.getDocID());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
