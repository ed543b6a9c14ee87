/*
 * Renders the complete symbol-to-theory map as a table through the RelationsBaseTag template.
 * doTag fetches the map from the context document and passes it to processMap. initialWork opens
 * the table and writes the headers, and writeSourceItem writes each symbol. writeDestinationItem
 * resolves each theory id through the theory graph to its title and writes a link to that theory's
 * nodal page. Each of its completed branches closes both the cell and the row.
 */
package org.dalbemex.context.relations;

import java.util.Map;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.Theory;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
	This tag writes the complete smalltheta relation for symbols (item 2 to theory) in a HTML Table using the 
	RelationsBaseTag Template for HTML Tables.
 */
public class SmallThetaSymCompleteTag extends RelationsBaseTag {

	protected String symbol;

	/** {@inheritDoc} */
	public void doTag(final XMLOutput output) throws JellyTagException {
		final ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(getContext());

		final Map map = relations.getSmallThetaSymComplete(getContext());

		processMap(output,map);
	}

	/** We write the relation sign as a math phrase. */
	protected void writeRelationSign(final XMLOutput output) {
		try {
			Element e = new DefaultElement("phrase");
			e.addAttribute("role", "math");
			// The Java literal yields the text \theta_s, which is emitted inside a math-role
			// phrase element as SAX events on the same output.
			e.add(new DefaultText("\\theta_s"));
			final SAXWriter w = new SAXWriter(output);
			w.write(e);
		} catch (SAXException e) {
			// A failed write is only printed, so rendering continues without the sign.
			e.printStackTrace();
		}
	}

	/** Writes the theory as a link showing its title and id. */
	protected void writeDestinationItem(final XMLOutput output,
			final Object object) {

		ContextDocument cd = ContextDocument.getContextDocument(getContext());
		DirectedGraph dg = cd.getTheoryGraph();
		
		try { 
		output.startElement("td");
		// Matched case-insensitively, for example "prior-knowledge". This item is written as plain
		// text and skips the graph lookup, and the method returns after closing the cell and the
		// row.
		if ((object != null) && ("Prior-knowledge".equalsIgnoreCase(object+"")))
		{
			AttributesImpl attributeslist = new AttributesImpl();
			attributeslist.addAttribute("", "mark", "mark", "string",
			"soundness");
			output.startElement("itemizedlist", attributeslist);
			output.startElement("listitem");
			
			writeNormal(output, object + "");
			output.endElement("listitem");
			output.endElement("itemizedlist");
			output.endElement("td");
			output.endElement("tr");
			return;
		}
		}
		catch(SAXException e)
		{
			throw new RuntimeException(e);
		}
		System.err.println("we gaan vragen voor theory behoren bij item "+object);
		// The id string is looked up as a graph node and cast to Theory. The title value is cast
		// to String.
		Theory t = (Theory)Theories.findNode(dg,object + "");
		System.err.println("graph is "+dg);
		String theoryTitle = (String)t.getValue("title");
	
		try {
		AttributesImpl attributeslist = new AttributesImpl();
		attributeslist.addAttribute("", "mark", "mark", "string",
		"soundness");
		output.startElement("itemizedlist", attributeslist);
		output.startElement("listitem");
		
		//write theoryid as link to actual theory
		final AttributesImpl attributes = new AttributesImpl();
		// Example: document home "/docs" and id "T1" give "/docs/nodalpages/T1/index.md".
		attributes.addAttribute("", "url", "url", "string",
			cd.getDocumentHome()+"/nodalpages/"+object+"/index.md");
		output.startElement("ulink", attributes);
		output.write(theoryTitle);
		output.endElement("ulink");
		// The raw id follows the link in parentheses, for example "   (T1)".
		writeNormal(output, "   ("+object+")");
	
		output.endElement("listitem");
		output.endElement("itemizedlist");
		output.endElement("td");
		// Closes the row as well as the cell, so callers must not close the row again.
		output.endElement("tr");
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	protected void initialWork(final XMLOutput output) {
		try {
			// When output is suppressed, neither the table element nor the headers are written.
			if (!suppress) {
				final AttributesImpl attributes = new AttributesImpl();
				attributes.addAttribute("", "border", "border", "string", "1");
				attributes.addAttribute("", "width", "width", "string", "100%");
				attributes.addAttribute("", "align", "align", "string", "left");
				output.startElement("table", attributes);
				writeHeaders(output);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** We write the symbol unless output is suppressed. */
	protected void writeSourceItem(final XMLOutput output, final Object object) {
		if (!suppress) {
			writeSymbol(output, object+"");
		}
	}

}
