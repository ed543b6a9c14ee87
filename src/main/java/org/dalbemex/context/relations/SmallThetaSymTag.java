package org.dalbemex.context.relations;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

/** This tag writes where a symbol is introduced (small theta for symbols). */
public class SmallThetaSymTag extends RelationsBaseTag {

	protected String symbol;

	/** Set a symbol. Is needed for this tag. */
	public void setSymbol(final String symbol) {
		this.symbol = symbol;
	}

	/**flag if we are to use a list or not*/
	protected boolean list;


	/** Set the list flag. */
	public void setList(final boolean b) {
		this.list = b;
	}



	/** {@inheritDoc} */
	public void doTag(final XMLOutput output) throws JellyTagException {
		final ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(getContext());

		// The symbol must be set, since it is both the lookup key and the key of the map written
		// below.
		final Object o = relations.getSmallThetaSym(getContext(),symbol);

		// List mode puts a one-element list into the context and writes nothing. Otherwise a
		// one-entry map from symbol to result is rendered.
		if (list) {
			final ArrayList l = new ArrayList();
			l.add(o);
			addVariable2Context(l);
		} else
		{
			final HashMap usemap = new HashMap();
			usemap.put(symbol, o);
			
			writeMap(output, usemap);
		}

	}

	/** We write an Introduced at row. */
	protected void initialWork(final XMLOutput output) {
		// Base initial work runs first, so the "Introduced at" row follows it.
		super.initialWork(output);
		if (!suppress) {
			try {
				output.startElement("tr");
				output.startElement("td");
				output.write("Introduced at");
				output.endElement("td");
				output.endElement("tr");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** We write the relation sign as a math phrase. */
	protected void writeRelationSign(final XMLOutput output) {
		try {
			Element e = new DefaultElement("phrase");
			e.addAttribute("role", "math");
			// The doubled backslash gives the literal text \theta_s.
			e.add(new DefaultText("\\theta_s"));
			final SAXWriter w = new SAXWriter(output);
			w.write(e);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/** Simply writes each theoryID in the set. */
	protected void writeDestinationItem(final XMLOutput output,
			final Object object) {
		if (!suppress) {
			try {
				// A null theory produces no cell at all.
				if (object != null) {
					output.startElement("td");
					writeNormal(output,object + "");
					output.endElement("td");
				}
				// closes the row writeLongSource opened
				closeRow(output);

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else
			writeNormal(output, object + "");
	}

	/** We write the symbol unless output is suppressed. */
	protected void writeSourceItem(final XMLOutput output, final Object object) {
		if (!suppress) {
			writeSymbol(output, object+"");
		}
	}

}
