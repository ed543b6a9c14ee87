/*
 * Looks up one symbol in the gamma relation map. It either writes the resulting collection as text
 * or stores it under var in the Jelly context.
 */
package org.dalbemex.context.relations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

public class GammaSymSimpleTag extends TagSupport {

	protected String symbol;
	
	protected String var;
	
	
	public void setSymbol(String sym)
	{
		this.symbol=sym;
		System.err.println("Setting sym " + sym);
	}
	
	
	public void setVar(String var)
	{
		this.var=var;
	}
	
	
	@Override
	public void doTag(XMLOutput output) throws JellyTagException {
		ContextDocument relations = TheoryGraphManager.getInstance().getDocument(getContext());

		Map map = relations.getGammaRelation(this.getContext());
		Collection contents = (Collection) map.get(symbol);
		// An absent symbol yields an empty list, so the output is "[]" and a stored variable holds
		// an empty collection rather than null.
		if(contents==null)
		{
			contents = new ArrayList();
		}
		System.err.println("simpletag contents" + contents);
		if(var==null || "".equals(var)){
		try {
			output.write(contents + "");
		} catch (SAXException e) {
			// A write failure is printed, not rethrown.
			e.printStackTrace();
		}
		}else
		{
			getContext().setVariable(var, contents);
		}
	}
	
}
