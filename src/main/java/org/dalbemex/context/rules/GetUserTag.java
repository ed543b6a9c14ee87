/*
 * Jelly tag that writes the user name returned for the current Jelly context as text to the
 * output, rethrowing output failures as unchecked exceptions.
 */
package org.dalbemex.context.rules;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.db.XPathAccesObject;
import org.xml.sax.SAXException;

public class GetUserTag extends TagSupport {
	public void doTag(XMLOutput xml) throws MissingAttributeException,JellyTagException {
		try {
			xml.write(XPathAccesObject.getUserName(getContext()));
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}

}
