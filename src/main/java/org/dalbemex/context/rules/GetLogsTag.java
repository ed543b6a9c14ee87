/*
 * Jelly tag that fetches the log documents for the given action, serializes each one to an XML
 * string and stores the list of strings in the var variable.
 */
package org.dalbemex.context.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.tree.DefaultDocument;
import org.dalbemex.context.db.XPathAccesObject;

public class GetLogsTag extends TagSupport {
	protected String action = "";
	protected String var = "";
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public void setVar(String var) {
		this.var = var;
	}
	
	@SuppressWarnings("unchecked")
	public void doTag(XMLOutput xml) throws MissingAttributeException,JellyTagException {
		Collection logs = XPathAccesObject.getLogs(getContext(),action);
		System.err.println("collection resultaat "+logs);
		Iterator iter = logs.iterator();
		ArrayList entries = new ArrayList();
		while(iter.hasNext()){
			// Each element must be a dom4j DefaultDocument or the cast throws; an empty result
			// gives an empty list rather than null.
			DefaultDocument doc = (DefaultDocument) iter.next();
			String str = doc.asXML();
			System.err.println("JWK: "+str);
			entries.add(str);
		}
		// The order of the list follows the iterator of the returned collection.
		getContext().setVariable(var,entries);
	}

}
