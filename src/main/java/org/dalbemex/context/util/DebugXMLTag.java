package org.dalbemex.context.util;

import java.util.Iterator;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Node;

/**
 * The class allows for debugging messages. The message parameter provides an additional string.
 * The content of the tag is not considered. The node attribute must be a dom4j node. A warning
 * is created for other types of nodes.
 * A boolean attribute named variable list is provided. If "true" it causes variables in the current context to be enumerated.
 * 
 *
 */
public class DebugXMLTag extends TagSupport {
	protected Object nodeObj;
	protected String message;
	protected boolean varlist;
	
	
	/**
	 * Setter method.
	 * @param n
	 */
	public void setNode(Object n) {
		nodeObj=n;
		
	}
	
	/**
	 * Setter method.
	 * @param m an additional message
	 */
	public void setMessage(String m) {
		this.message=m;
	}
	
	/**
	 * Setter method.
	 * @param b true to dump variables
	 */
	public void setVariableList(String b) {
		// Only "true", in any letter case, gives true. Any other text, and null, gives false.
		this.varlist=Boolean.parseBoolean(b);
	}
	
	
	@Override
	public void doTag(XMLOutput output) {
		if(nodeObj==null) {
			System.err.println("DEBUG object is null! "+nodeObj);
			return;
		}
		// asXML exists only on dom4j nodes, so any other object is reported by its class name and
		// value instead. Null and non-Node values return before the variable list is dumped.
		if (!(nodeObj instanceof Node)){
			System.err.println(message+"\nDEBUG object is no Node, it is of class "+nodeObj.getClass().getName()+
					 "value "+nodeObj);
			return;
		}
		Node n=(Node) nodeObj;
		System.err.println("DEBUG "+message+" "+n.asXML());
		if(varlist) {
			@SuppressWarnings("unchecked")
			JellyContext c=this.getContext();
			System.err.println("==Rooturl "+c.getRootURL());
			// Each variable of this context prints as ->name<-->value.
			Iterator keyIt=c.getVariables().keySet().iterator();
			while(keyIt.hasNext()){
				String key=(String) keyIt.next();
				System.err.println("->"+key+"<-->"+c.getVariable(key));
			}
		}
		
	}
	

}
