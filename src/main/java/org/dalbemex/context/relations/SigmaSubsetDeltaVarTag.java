package org.dalbemex.context.relations;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Tag to query the result of the sigmaIsSubsetDeltaVar method from
 * ContextDocument. As a result, this won't return an interpretable result as
 * for a node, but rather returns true or false.
 * 
 */
public class SigmaSubsetDeltaVarTag extends RelationsBaseTag {

	/**
	 * The theory to do this query for.
	 */
	protected String theory;

	/**
	 * Sets the theory field
	 * 
	 * @param s
	 */
	public void setTheory(final String s) {
		this.theory = s;
	}

	/**
	 * This tag writes its result directly in doTag, so the per-item hooks of the base class write
	 * nothing.
	 */
	@Override
	protected void writeDestinationItem(final XMLOutput xml, final Object s) {

	}

	@Override
	protected void writeRelationSign(final XMLOutput xml) {

	}

	@Override
	protected void writeSourceItem(final XMLOutput xml, final Object s) {

	}

	/**
	 * The result is stored in the variable, if one is named, and is also written as a one-cell
	 * table unless suppress is set.
	 */
	public void doTag(final XMLOutput xml) throws MissingAttributeException,
			JellyTagException {
		ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(this.getContext());

		System.err.println("--MAP :"
						+ relations.getSigmaVarRelation(this.getContext(),
								this.theory));

		boolean result = relations.sigmaIsSubsetDeltaVar(
				this.context, this.theory);
		// with a variable the result is only stored
		boolean assigned = this.addVariable2Context(result);
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "class", "class", "string",
				"graphproperties noborder");
		AttributesImpl atts3 = new AttributesImpl();
		atts3.addAttribute("", "class", "class", "string",
				"graphproperties nobordertop noborderleft noborderright");
		atts3.addAttribute("", "bgcolor", "bgcolor", "string", "red");
		AttributesImpl atts4 = new AttributesImpl();
		atts4.addAttribute("", "class", "class", "string",
				"graphproperties nobordertop noborderleft noborderright");

		try {
			if (!suppress && !assigned) {
				xml.startElement("table", atts);
				xml.startElement("tr", atts);
				// A false result gets the red background carried by atts3.
				if (!result) {
					xml.startElement("td", atts3);
					xml.write("" + result);
					xml.endElement("td");
				} else {
					xml.startElement("td", atts4);
					xml.write("" + result);
					xml.endElement("td");
				}
				xml.endElement("tr");
				xml.endElement("table");
			}
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}

	}
}
