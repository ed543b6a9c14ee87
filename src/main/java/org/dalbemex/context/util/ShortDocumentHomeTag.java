package org.dalbemex.context.util;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

/**
 * The class returns the short document home of the current document,
 * either written to the output or stored in a variable.
 * 
 *
 */
public class ShortDocumentHomeTag extends TagSupport {
	
	protected String var="";
	
	
	/**
	 * Setter method.
	 * @param v variable for storing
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
		// An unset or empty var writes the short home to the output. Any other name stores it as a
		// context variable and writes nothing.
		if("".equals(var))
			output.write(document.getShortDocumentHome());
		else
			getContext().setVariable(var, document.getShortDocumentHome());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
