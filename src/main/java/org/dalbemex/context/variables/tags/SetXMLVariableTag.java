/*
 * A Jelly tag that parses XML through ParseTag and stores it twice. The parsed document goes into
 * the Jelly context under the variable name, and a copy of its root element becomes the variable's
 * "xml" value in the SymbolTableManager. When no table id is given, the table defaults to the
 * resource text of the context's instance node.
 */
package org.dalbemex.context.variables.tags;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.apache.commons.jelly.tags.xml.ParseTag;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;

public class SetXMLVariableTag extends ParseTag {

	protected String variable;

	protected String symbolTableID;

	protected String theoryGraphURL;

	public SetXMLVariableTag() {

	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public void setTheoryGraphURL(String theorygraphurl) {
		this.theoryGraphURL = theorygraphurl;
	}

	public void setSymboltableid(String symboltableid) {
		this.symbolTableID = symboltableid;

		System.err.println("setsymbolTableID " + symbolTableID);

	}

	public void doTag(XMLOutput output) throws JellyTagException {

		JellyContext ctx = getContext();
		Node instance = (Node) ctx.getVariable("instance");
		// Read even when a table id was given, so the instance variable must always be present in
		// the context.
		String resource = ((Node) instance.selectObject("/*/resource"))
				.getText();

		if (symbolTableID == null)
			symbolTableID = resource;

		System.err.println("SET Symboltable ID " + this.symbolTableID);

		// ParseTag parses its text attribute when set, or otherwise the tag body.
		Document doc = getXmlDocument(output);

		System.err.println("Storing xml value " + symbolTableID + "  "
				+ variable + "  " + doc);

		// store the parsed document in the Jelly context under the variable name
		context.setVariable(variable, doc);
		// and as the variable's value; the table keeps a copy of the element
		SymbolTableManager.getInstance().setValue(symbolTableID, variable, "xml",
				doc.getRootElement().createCopy(), ctx);

	}

}
