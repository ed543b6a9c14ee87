/*
 * Tests whether the text given through setNode is one of the context document's extra symbols. It
 * then writes "true" or "false" to the output or, when var is set, stores the Boolean under that
 * name in the Jelly context.
 */
package org.dalbemex.context.relations;

import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.SAXException;

public class ExtraSymbolsTag extends TagSupport{

	protected String var;
	protected String item;
	
	public void setNode(String n)
	{
		this.item = n;
	}
	
	public void setVar(String v)
	{
		this.var = v;
	}
	
	@Override
	public void doTag(XMLOutput xml) throws MissingAttributeException,
			JellyTagException {

		ContextDocument doc = ContextDocument.getContextDocument(this.getContext());
		
		
		Set es = doc.getExtraSymbols();
		System.err.println("AAABBBCC " + es + " item " + item);
		
		boolean result = false;
		
		// An empty set gives false without calling contains.
		if(es.isEmpty())
		{
			result= false;
		}else
		{
			result = es.contains(item);
		}
		
		System.err.println("result " + result);
		if(var==null || "".equals(var))
		{
			try {
				xml.write("" + result);
			} catch (SAXException e) {
				throw new RuntimeException(e);
			}
		}else
		{
			this.getContext().setVariable(var, result);
		}
	}

	
	
	
}
