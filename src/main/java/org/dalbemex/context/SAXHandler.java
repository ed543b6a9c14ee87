/*
 * Builds a dom4j tree from SAX events. startDocument creates the document and pushes it onto the
 * stack. Each startElement adds a new element to the branch on top of the stack and then pushes
 * it, and endElement pops it again. Character data goes as text into the current top branch.
 * getResult returns the document once parsing has ended.
 */
package org.dalbemex.context;

import java.util.Stack;

import org.apache.commons.jelly.JellyContext;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.tree.AbstractBranch;
import org.dom4j.tree.DefaultDocument;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.FlyweightText;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Build a dom4j tree of the SAX input.
 */
public class SAXHandler extends DefaultHandler {
	
	/**
	 * The document we're building.
	 */
	protected Document doc;
	protected JellyContext context;
	
	/**
	 * A stack for the nested elements in the SAX input.
	 */
	protected Stack stack = new Stack();

	public SAXHandler(JellyContext context) {
		this.context = context;
	}
	
    // ===========================================================
    // SAX DocumentHandler methods
    // ===========================================================

    public void startElement(String namespaceURI, String localName,
                             String suggestedFullname, Attributes suppliedAttributes) {
        // The element is named by its qualified name alone, so the namespace URI is not kept.
        // Attributes are copied the same way, by qualified name.
        DefaultElement elem = new DefaultElement(suggestedFullname);
        if (suppliedAttributes.getLength() > 0) {
            for (int i=0;i<suppliedAttributes.getLength();i++) {
                String qName = suppliedAttributes.getQName(i);
                String value = suppliedAttributes.getValue(i);
                elem.addAttribute(qName,value);
            }
        }
        ((AbstractBranch)stack.peek()).add(elem);
        stack.push(elem);
    }

    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) {
    	stack.pop();
    	// Element closed.
    }

    public void endDocument() {
        // Document closed.
    }

    public void startDocument() {
        // startDocument must run before any element, because startElement peeks at the stack for
        // its parent.
        doc = new DefaultDocument();
        stack.push(doc);
        // Document opened.
    }

    /**
     * A parser may split one run of text over several calls, giving several adjacent text nodes.
     */
    public void characters(char ch[], int start, int length) {
      FlyweightText text = new FlyweightText(new String(ch, start, length));
      ((AbstractBranch)stack.peek()).add(text);
    }
    
	public Node getResult() { return doc; }
}
