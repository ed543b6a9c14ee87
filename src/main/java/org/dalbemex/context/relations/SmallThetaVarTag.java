package org.dalbemex.context.relations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

/** Looks up the theory that introduces a variable (small theta for variables). */
public class SmallThetaVarTag extends RelationsBaseTag {

	/** Variable */
	protected String variable;




	/** flag if we are to use a list or not */
	protected boolean list;

	/** Set the list flag. */
	public void setList(final boolean b) {
		this.list = b;
	}

	/** Set a variable. Mandatory */
	public void setVariable(final String s) {
		this.variable = s;
	}



	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void doTag(final XMLOutput output) throws JellyTagException {
		final ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(getContext());

		Map usemap = new HashMap();

		System.err.println("$$$$$$$$$$$$$looking for"+variable);
		// A null result means no introducing theory: only the notice is written and the method
		// returns.
		String obj = relations.getSmallThetaVar(getContext(),variable);

		
		
		if (obj == null) {
			writeNoTheories(output);
			return;
			
		} 

		
		usemap.put(variable, obj);
		
		
		System.err.println("$$$$$$$$$$$$$map"+usemap);
		
		System.err.println("hierkijken "+variable+ "  " +obj );
		
		// List mode puts a one-element list into the context and writes nothing.
		if (list) {
			final List l = new ArrayList();
			l.add(obj);
			addVariable2Context(l);
			return;
		} else { // suppose we are outputting to XML now

			// The id is written as text only when addVariable2Context returns false.
			final boolean br = addVariable2Context(obj);
			if (!br) {

				try {
					output.write(obj+"");
				} catch (SAXException e) {

					throw new RuntimeException(e);
				}
			}

		}

	}

	/** Writes a simple message when no theory introduces the variable. */
	protected void writeNoTheories(final XMLOutput output) {
		// Plain text only, with no table markup, so it can stand on its own outside a table.
		try {
			output.write("No introducing nodalpage");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes the theory in a cell, or nothing when the item is null. */
	protected void writeDestinationItem(final XMLOutput output,
			final Object object) {
		if (!suppress) {
			try {
			// When not suppressed, a null item writes nothing.
			if (object != null) {
				output.startElement("td");
				// The id is rendered through writeTheory, not as plain text.
				writeTheory(output, object + "");
				output.endElement("td");
				
			}
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		} else
			writeNormal(output, object + "");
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

	/** Writes the item as plain text unless output is suppressed. */
	protected void writeSourceItem(final XMLOutput output, final Object object) {
		if (!suppress) {
			writeNormal(output, object+"");
		}
	}

	/** Nothing to write here. */
	protected void writeLongSource(final XMLOutput output, final Object object)
			throws SAXException {
	}

	/** We write each item in its own TableRow, or a notice if the set is empty. */
	protected void writeSet(final XMLOutput output, final Set set) {
		System.err.println("DIT IS EEN SET"+ set);
		try {
			System.err.println("EMPTY SET! No symbols used");
			// An empty set, or a null first element, counts as empty; only the first element is
			// checked. next() is reached only when output is not suppressed and the set is
			// non-empty, so it cannot throw here.
			if ((!suppress && set.isEmpty())
					|| (!suppress && set.iterator().next() == null)) {
				output.startElement("tr");
				output.startElement("td");
				output.write("No symbols used");
				output.endElement("td");
				output.endElement("tr");
				return; // nothing to write
			}
			System.err.println("WROTE HEADER writing symbols");
			final Iterator setIterator = set.iterator();
			while (setIterator.hasNext()) {
				if (!suppress) {
					output.startElement("tr");
					// When not suppressed, writeDestinationItem opens its own td.
					writeDestinationItem(output, setIterator.next());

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
