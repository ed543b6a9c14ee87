/*
 * Jelly tag that writes the toString form of the symbols that the current ContextDocument reports
 * for a theory's page, or only the erroneous symbols when errors is true. It has no var attribute,
 * so the result always goes to the output.
 */
package org.dalbemex.context.relations;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

public class AllUsedSymbolsTag extends TagSupport {

	String theory;
	boolean errors=false;
	
	public void setTheory(String theory) {
		this.theory = theory;	
	}
	
	public void setErrors(boolean errors) {
		this.errors = errors;
	}
    
	/**
	 * Writes the set of all used symbols on this page, or of the erroneous
	 * symbols if errors is set.
	  */
	public void doTag(XMLOutput output) throws JellyTagException {
		TheoryGraphManager tgm = TheoryGraphManager.getInstance();
        ContextDocument relations = tgm.getDocument(getContext());
        try {
			if (errors)
				output.write(relations.getAllErrorSymbolsOnPage(getContext(),theory).toString());
			else
				output.write(relations.getAllSymbolsOnPage(getContext(),theory).toString());

		} catch (SAXException e) {
			// A SAXException while writing is printed, and the tag then ends normally instead of
			// failing.
			e.printStackTrace();
		}
	}
}
