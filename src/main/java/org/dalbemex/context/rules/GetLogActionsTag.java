/*
 * Jelly tag that looks up the action log entries for the current Jelly context and stores them in
 * the variable named by the var attribute, writing nothing to the output.
 */
package org.dalbemex.context.rules;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.db.XPathAccesObject;

public class GetLogActionsTag extends TagSupport {
	protected String var = "";
	
	public void setVar(String var) {
		this.var = var;
	}
	
	public void doTag(XMLOutput xml) throws MissingAttributeException,JellyTagException {
		getContext().setVariable(var, XPathAccesObject.getActionLogsEntries(getContext()));
	}
	
}
