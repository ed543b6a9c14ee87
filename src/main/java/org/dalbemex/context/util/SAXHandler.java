package org.dalbemex.context.util;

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
 * The class accepts the events provided by a SAX parser and creates
 * a DOM4J XML node tree from them, that can, e.g., be entered into a symbol table.
 * 
 *
 */
public class SAXHandler	extends DefaultHandler {
	/**
	 * The corresponding document.
	 */
	protected Document doc;
	/**
	 * The current jelly context.
	 */
	protected JellyContext context;
	/**
	 * The stack of branches currently open; new nodes are added to the top one.
	 */
	protected Stack stack =  new Stack();
	
	/**
	 * 
	 * @param context
	 */
	public SAXHandler(JellyContext context) {
		super();
		this.context=context;
	}
	
	/**
	 * We receive a start-element callback from SAX. Now we can start adding the new element as a child to the 
	 * previous element.
	 * 
	 * @param uri
	 * @param localName    
	 * @param qName name of the new element
	 * @param attributes attributes copied to the new element
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The element is named by its qualified name, so a prefix stays part of the name and is
		// not resolved to a namespace.
		DefaultElement e = new DefaultElement(qName);
		if(attributes.getLength()>0) {
			for(int i =0;i<attributes.getLength();i++) {
				String aname=attributes.getQName(i);
				String avalue=attributes.getValue(i);
				
				e.addAttribute(aname, avalue);
			}
			
		}
		((AbstractBranch) stack.peek()).add(e);
		// Pushing after adding makes the new element the parent of everything that follows until
		// its endElement pops it.
		stack.push(e);
	}
	
	
	/**
	 * Where we receive a signal from the SAX reader that the node has been scanned we complete 
	 * the last element by eliminating it from the stack.
	 */
	public void endElement (String uri, String name, String qName) { 
		// Pops exactly the entry its matching startElement pushed.
		stack.pop();
	}
	
	/**
	 * Nothing to do at the end of the document.
	 */
	public void endDocument () {
	}
	
	/**
	 * When the document starts an empty document is created and pushed as the base stack element.
	 */
	public void startDocument () {
		this.doc=new DefaultDocument();
		// The document sits at the bottom of the stack, so top-level elements are added to it and
		// getResult returns the whole tree.
		stack.push(doc);
	}
	
	/**
	 * Here we receive text; a text node is created and added to the current element.
	 */
	public void characters(char ch[], int start, int length) {
		System.err.println("CHARS "+ch+" start "+start+"  "+length); 
		// Only the given slice of the buffer is used, since a SAX parser may reuse ch. One text
		// run can arrive in several calls, each becoming a separate text node.
		String nn=new String(ch, start, length);
		System.err.println("CHARS NOW "+nn); 
		FlyweightText t = new FlyweightText(nn);
		((AbstractBranch) stack.peek()).add(t);
	}
	
	
	/**
	 * We return the document constructed.
	 * @return the constructed document
	 */
	public Node getResult() {
		// Null until startDocument has run.
		return this.doc;
	}
	

}
