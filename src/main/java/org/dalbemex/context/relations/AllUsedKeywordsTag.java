/*
 * Jelly tag that asks the current ContextDocument for all keywords used on the page of a given
 * theory. It either stores the returned object in a Jelly variable or writes its toString form to
 * the output.
 */
package org.dalbemex.context.relations;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

public class AllUsedKeywordsTag extends TagSupport {

	String theory;
	String var;
	
	public void setTheory(String theory) {
		this.theory = theory;
	}
	
	public void setVar(String var) {
		this.var =var;
	}
	
	public void doTag(XMLOutput output) throws JellyTagException {
		TheoryGraphManager tgm = TheoryGraphManager.getInstance();
        ContextDocument relations = tgm.getDocument(getContext());
        // An empty var counts as unset, so the keywords are written instead of stored. A
        // SAXException while writing is only printed.
        if (var!= null && !"".equals(var)) {
    		getContext().setVariable(this.var,relations.getAllKeywordsOnPage(getContext(),theory));
    	}
        else {
    		try {
				output.write(relations.getAllKeywordsOnPage(getContext(),theory).toString());
			} catch (SAXException e) {
				e.printStackTrace();
			}
        }

	}
}
