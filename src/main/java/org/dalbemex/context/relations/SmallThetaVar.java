package org.dalbemex.context.relations;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

/** Writes the small theta relation for a single variable. */
public class SmallThetaVar extends RelationsBaseTag {

	/** Variable */
	String variable;




	/** Set a variable. Mandatory */
	public void setVariable(final String s) {
		this.variable = s;
	}


	/** {@inheritDoc} */
	public void doTag(final XMLOutput output) throws JellyTagException {
		final ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(getContext());

		Map usemap = new HashMap();

		// A one-entry map keyed by the variable, so processMap renders exactly one relation row.
		usemap.put(variable, relations.getSmallThetaVar(getContext(),variable));
			
		
		System.err.println("HIER!");
		
		processMap(output,usemap);

	}

	/** Nothing to write here. */
	protected void writeShortSource(final XMLOutput output, final Object object) {
	}

	/** Writes the item as plain text. */
	protected void writeDestinationItem(final XMLOutput output,
			final Object object) {
		writeNormal(output, object+"");
	}

	/** Nothing to write here. */
	protected void writeLongSource(final XMLOutput output, final Object object)
			throws SAXException {
	}

	/** We write the relation sign as a math phrase. */
	protected void writeRelationSign(final XMLOutput output) {
		try {
			Element e = new DefaultElement("phrase");
			e.addAttribute("role", "math");
			// The doubled backslash gives the literal text \theta_v.
			e.add(new DefaultText("\\theta_v"));
			final SAXWriter w = new SAXWriter(output);
			w.write(e);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/** Writes the item as plain text. */
	protected void writeSourceItem(final XMLOutput output, final Object object) {
		writeNormal(output, object + "");
	}


	/** We write each item in its own TableRow, or a notice if the set is empty. */
	protected void writeSet(final XMLOutput output, final Set set) {
		try {
			// When suppressed, there is no empty notice and no row markup; each item is written as
			// bare text.
			if (suppress) {
				// we might need all, no empty markers etc.
			} else if (set.isEmpty()) {

				output.startElement("tr");
				output.startElement("td");
				output.write("No symbols used");
				output.endElement("td");
				output.endElement("tr");
				// The return keeps the loop below from running after the notice.
				return; // nothing to write
			}

			final Iterator setIterator = set.iterator();
			while (setIterator.hasNext()) {
				if (!suppress) {
					output.startElement("tr");
					output.startElement("td");
					// writeDestinationItem writes only text here, so this td is the item's only
					// cell.
					writeDestinationItem(output, setIterator.next());
					output.endElement("td");
					output.endElement("tr");
				} else
					writeDestinationItem(output, setIterator.next());
			}
		} catch (org.xml.sax.SAXException e) {
			throw new RuntimeException(
					"a SAX exception was thrown, exception was:\n" + e);
		}

	}
}
