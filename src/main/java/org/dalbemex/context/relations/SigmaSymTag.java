/*
 * Lists the Sigma_s symbols of one theory and marks in red each symbol that is not among the
 * theory's delta symbols, or stores the relation map in a jelly variable when one is named. doTag
 * hands the map to the inherited writeMap. For each key, writeMap calls the empty writeLongSource,
 * or writeShortSource when suppressed, and then the overridden writeSet for that key's symbol set.
 * writeSet fetches the delta symbols with getDeltaSym and writes either one table row per symbol
 * or, under suppress, the bare symbol links.
 */
package org.dalbemex.context.relations;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Tag to query the result of the getSigmaSymRelation method from ContextDocument
 * for a theory. The symbols in the Relation 'Sigma_s' are listed, those not
 * in the delta symbols of the theory are marked red.
 * 
 */
public class SigmaSymTag extends RelationsBaseTag {

	/**
	 * The theory to query the relation for.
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

	public void doTag(final XMLOutput xml) throws JellyTagException {
		ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(this.getContext());
		this.processMap(xml, relations.getSigmaSymRelation(
				this.getContext(), this.theory));
	}

	@Override
	protected void writeRelationSign(XMLOutput xml) {
		try {
			Element e = new DefaultElement("phrase");
			e.addAttribute("role", "math");
			e.add(new DefaultText("\\Sigma_s"));

			SAXWriter saxWriter = new SAXWriter(xml);
			saxWriter.write(e);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void writeSourceItem(XMLOutput xml, Object object) {
		// In suppressed output writeShortSource calls this, so the key is left out and only
		// \Sigma_s comes before the symbols.
		if (!suppress) {
			this.writeNormal(xml, object + "");
		}

	}

	@Override
	protected void writeDestinationItem(XMLOutput xml, Object object) {
		this.writeSymbol(xml, object + "");
	}

	/*
	 * The long source row is not written for this relation.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see org.dalbemex.context.relations.RelationsBaseTag#writeLongSource(org.apache.commons.jelly.XMLOutput,
	 *      java.lang.Object)
	 */
	@Override
	protected void writeLongSource(XMLOutput xml, Object object)
			throws SAXException {
	}

	/**
	 * Replaces the base list output with one row per symbol. writeLongSource opens no row here, so
	 * nothing in this method closes one.
	 */
	@Override
	protected void writeSet(XMLOutput xml, Set s) {
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "class", "class", "string",
				"graphstatus propertysubdescription noborder");

		AttributesImpl atts3 = new AttributesImpl();
		atts3.addAttribute("", "class", "class", "string",
				"graphstatus noborderleft noborderright noborderbottom");
		AttributesImpl atts4 = new AttributesImpl();
		atts4.addAttribute("", "bgcolor", "bgcolor", "string", "red");
		atts4.addAttribute("", "class", "class", "string",
				"graphstatus noborderleft noborderright noborderbottom");

		try {
			// An empty set gives a message row unless suppressed. A non-empty set first gets a
			// Symbols header row, whatever suppress is set to.
			if (s.isEmpty()) {
				if (!suppress) {
					xml.startElement("tr", atts);
					xml.startElement("td", atts3);
					xml.write("No symbols occuring on this nodalpage");
					xml.endElement("td");
					xml.endElement("tr");
				}
			} else {
				xml.startElement("tr", atts);
				xml.startElement("th", atts);
				xml.write("Symbols");
				xml.endElement("th");
				xml.endElement("tr");
			}

			ContextDocument relations = TheoryGraphManager.getInstance().getDocument(this
					.getContext());
			// Fetched once per call, which is once per map entry. Membership below is tested on
			// the raw set elements, not on their string forms.
			Set partialV = relations.getDeltaSym(this.context,
					this.theory, true);
			Iterator i = s.iterator();
			while (i.hasNext()) {
				Object symbol = i.next();
				if (!suppress) {
					xml.startElement("tr", atts);
					// Example: with symbols {cd1.s1, cd2.s2} and delta symbols {cd1.s1}, cd1.s1
					// gets the plain cell and cd2.s2 gets the cell with a red bgcolor.
					if (partialV.contains(symbol)) {
						xml.startElement("td", atts3);
					} else {
						xml.startElement("td", atts4);
					}
					writeSymbol(xml, symbol + "");
					xml.endElement("td");
					xml.endElement("tr");
				} else {
					writeSymbol(xml, symbol + "");
				}
			}

		} catch (SAXException e) {
			// Unlike writeRelationSign, a SAX failure here stops the tag.
			throw new RuntimeException("a SAX exception was thrown, exception was:\n" + e);
		}

	}

	protected void initalWork(XMLOutput xml) {
		super.initialWork(xml);
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "class", "class", "string",
				"graphstatus propertysubdescription");
		try {
			xml.startElement("tr", atts);
			xml.startElement("th", atts);
			xml.write("Symbols");
			xml.endElement("th");
			xml.endElement("tr");

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
