package org.dalbemex.context.util;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

/**
 * The class returns the path of the current document,
 * either written to the output or stored in a variable.
 * 
 *
 */
public class DocumentHomeTag extends TagSupport {
	
	protected String var="";
	
	/**
	 * Setter method.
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
		// An unset or empty var writes the home to the output. Any other name stores it as a
		// context variable and writes nothing.
		if("".equals(var))
			output.write(document.getDocumentHome());
		else
			getContext().setVariable(var, document.getDocumentHome());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
