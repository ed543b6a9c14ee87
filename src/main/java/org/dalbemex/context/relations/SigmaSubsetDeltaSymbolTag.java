package org.dalbemex.context.relations;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Tag to query the result of the sigmaIsSubsetDeltaSym method from
 * ContextDocument. As a result, this won't return an interpretable result as
 * for a node, but rather returns true or false.
 * 
 */
public class SigmaSubsetDeltaSymbolTag extends RelationsBaseTag {

	/**
	 * The theory for which the query has to be run.
	 */
	protected String theory;

	/**
	 * Sets the theory field.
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
	 * Unlike processMap, storing the result in a variable does not stop the output. The one-cell
	 * table is written unless suppress is set.
	 */
	public void doTag(final XMLOutput xml) throws MissingAttributeException,
			JellyTagException {
		ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(this.getContext());

		// Diagnostic output to standard error only.
		System.err.println("AABMAP :"
						+ relations.getSigmaVarRelation(this.getContext(),
								this.theory));

		boolean result = relations.sigmaIsSubsetDeltaSym(
				this.context, this.theory);
		System.err.println("the result is " + result);
		// The boolean is stored as a Boolean when a variable name is set, and then nothing is
		// written.
		boolean assigned = this.addVariable2Context(result);

		try {
			if (!suppress && !assigned) {

				AttributesImpl atts = new AttributesImpl();
				atts.addAttribute("", "class", "class", "string",
						"graphproperties noborder");
				AttributesImpl atts2 = new AttributesImpl();
				atts2.addAttribute("", "class", "class", "string", "noborder");
				AttributesImpl atts3 = new AttributesImpl();
				atts3.addAttribute("", "class", "class", "string",
						"noborderleft noborderright noborderbottom");
				AttributesImpl atts4 = new AttributesImpl();
				atts4
						.addAttribute("", "class", "class", "string",
								"noborderright noborderbottom");

				xml.startElement("table", atts);
				xml.startElement("tr", atts2);
				if (!result) {
					atts = new AttributesImpl(atts3);
					atts.addAttribute("", "bgcolor", "bgcolor", "string", "red");
					xml.startElement("td", atts);
					xml.write("" + result);
					xml.endElement("td");

				} else {
					xml.startElement("td", atts3);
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
