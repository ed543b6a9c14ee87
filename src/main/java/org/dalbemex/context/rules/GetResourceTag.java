/*
 * Jelly tag that writes the text of the resource element found under the root element of the
 * document holding the instance variable node.
 */
package org.dalbemex.context.rules;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Node;
import org.xml.sax.SAXException;

public class GetResourceTag extends TagSupport {
	public void doTag(XMLOutput xml) throws MissingAttributeException,JellyTagException {
	     // obtain the current instance
	    JellyContext context = getContext();
	    Node instance = (Node) context.getVariable("instance");
	    // select any child elements named resource for the element <instance/>
	    try {
			// The absolute path is resolved from the document root, not from the instance node
			// itself.
			Node resource = (Node) instance.selectObject("/*/resource");
			xml.write(resource.getText());
		} catch (SAXException e) {
			e.printStackTrace();
		}
	    
	}
}
