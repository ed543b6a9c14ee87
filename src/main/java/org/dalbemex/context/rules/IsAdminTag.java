/*
 * Jelly tag that reports whether the current context belongs to an admin: with no var attribute it
 * writes the result as text, otherwise it stores the value in that variable.
 */
package org.dalbemex.context.rules;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.db.XPathAccesObject;
import org.xml.sax.SAXException;

public class IsAdminTag extends TagSupport {
	protected String var;
	
	public void setVar(String var) {
		this.var = var;
	}
	
	public void doTag(XMLOutput xml) throws MissingAttributeException,JellyTagException {
		if(var==null || "".equals(var)){
			try {
				xml.write(""+XPathAccesObject.isAdmin(getContext()));
			} catch (SAXException e) {
				throw new RuntimeException(e);
			}
		}else{
			// Here the value is stored as returned, not as text.
			getContext().setVariable(var,XPathAccesObject.isAdmin(getContext()));
		}
	}
	
}
