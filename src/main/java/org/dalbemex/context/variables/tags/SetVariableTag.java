/*
 * A Jelly tag that assigns a new value to a variable that already exists in a symbol table. doTag
 * first looks up "table.name" to learn the variable's kind. For OpenMath and XML variables, the
 * string value is unescaped, stripped of one OpenMath default namespace declaration, parsed,
 * unwrapped by XPathAccesObject and stored as a standalone dom4j document with type "openmath".
 * For text variables, the raw string is stored with type "text", and any other kind is rejected
 * with an exception.
 */
package org.dalbemex.context.variables.tags;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.apache.commons.jelly.expression.Expression;
import org.apache.commons.jelly.tags.xml.ParseTagSupport;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultDocument;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.variables.VariableException;
import org.dalbemex.context.variables.symboltable.OMVariable;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.dalbemex.context.variables.symboltable.TextVariable;
import org.dalbemex.context.variables.symboltable.Variable;
import org.dalbemex.context.variables.symboltable.XMLVariable;

public class SetVariableTag extends ParseTagSupport {
	
	protected String variableName;

	protected String value;

	protected Expression valueElement;

	protected String symbolTableID;

	protected String validate;

	protected String theoryGraphURL;

	public SetVariableTag() {

	}

	public void setVariable(String name) {
		System.err.println("passing variable name " + name + " @JWKtimetime"
				+ System.currentTimeMillis());
		this.variableName = name;
	}

	public void setValue(String value) {
		System.err.println("in setValue" + value + " @JWKtimetime"
				+ System.currentTimeMillis());
		this.value = value;
	}

	public void setXml(String xml) {
		System.err.println("setting xml value " + xml + " @JWKtime"
				+ System.currentTimeMillis());

		this.validate = xml;
	}

	public void setSymboltableid(String symboltableid) {
		this.symbolTableID = symboltableid;

		System.err.println("setsymbolTableID " + symbolTableID + " @JWKtime"
				+ System.currentTimeMillis());

	}

	public void doTag(XMLOutput output) throws JellyTagException {

		System.err.println("SetVariableTag: Setting value " + variableName
				+ " " + value + " " + "id " + symbolTableID + " @JWKtime"
				+ System.currentTimeMillis());

		SymbolTableManager symbolTableManager = SymbolTableManager
				.getInstance();

		Variable var = null;
		try {
			// The key is built as table id, dot, name, e.g. "t1" and "x" give "t1.x"; a null table
			// id yields "null.x".
			var = symbolTableManager.getVariable(symbolTableID + "."
					+ variableName, getContext());
		} catch (VariableException e) {
			// A missing variable becomes an unchecked exception carrying the full key, so the
			// script run aborts.
			throw new RuntimeException("Could not find variable "
					+ symbolTableID + "." + variableName, e);
		}
		System.err.println("Found variable " + var + " @JWKtime"
				+ System.currentTimeMillis());
		// XML variables are stored with the "openmath" type too, since both kinds take this
		// branch.
		if (var instanceof OMVariable || var instanceof XMLVariable) {
			Document doc = null;
			if (value != null) {
				// unescape angle brackets
				value = value.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

				System.err.println("SetVariableTag: value=" + value);

				String ns = "xmlns=\"http://www.openmath.org/OpenMath\"";
				String ns2 = "xmlns='http://www.openmath.org/OpenMath'";

				int begin = value.indexOf(ns);
				// Searching from begin makes end equal begin whenever the declaration occurs, so
				// the cut below removes exactly one occurrence; the double-quoted form is tried
				// first.
				int end = value.indexOf(ns, begin);
				int begin2 = value.indexOf(ns2);
				int end2 = value.indexOf(ns2, begin2);

				System.err.println("dittefitte " + begin + "  " + end);
				// strip the OpenMath default namespace declaration from the value
				if (begin > 0 && end > 0) {
					value = value.substring(0, begin)
							+ value.substring(end + ns.length(), value.length());
					System.err.println("waarde check " + value);
				} else if (begin2 > 0 && end2 > 0) {
					value = value.substring(0, begin2)
							+ value.substring(end2 + ns2.length(), value
									.length());
					System.err.println("2waarde check " + value);

				}

				Element el = XPathAccesObject.getAsXML(value).getRootElement();

				Element OMel = XPathAccesObject.stripOMOBJ(el);
				
				// The element is cloned and detached so it has no parent, which dom4j requires of
				// a document root.
				doc=new DefaultDocument((Element)((Element)OMel.clone()).detach());
				
			} else {
				System.err.println("Empty value, not doing anything     @JWKtime"
						+ System.currentTimeMillis());

			}
			// Also runs for a null value, so the variable is set to a null document.
			symbolTableManager.setValue(symbolTableID, variableName,
					"openmath", doc, getContext());
		} else if (var instanceof TextVariable) {
			symbolTableManager.setValue(symbolTableID, variableName, "text",
					value, getContext());
		} else {
			throw new RuntimeException("Unkown variable type " + symbolTableID
					+ "." + variableName + ", not storing any value");
		}

	}

	protected SAXReader createSAXReader() {
		// The true argument makes the reader validating for the parse support this class extends.
		return (new SAXReader(true));
	}

}
