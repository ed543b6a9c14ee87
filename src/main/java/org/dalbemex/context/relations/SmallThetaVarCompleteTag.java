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
	This tag writes the complete smalltheta relation for variables (item to theory) in a HTML Table using the 
	RelationsBaseTag Template for HTML Tables.
 */
public class SmallThetaVarCompleteTag extends RelationsBaseTag {

	/** {@inheritDoc} */
	public void doTag(final XMLOutput output) throws JellyTagException {
		final ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(getContext());

		// Maps every variable of the context to its introducing theory id.
		final Map map = relations.getSmallThetaVarComplete(getContext());
		// Uses writeMap, not processMap; the write callbacks below shape each row.
		writeMap(output,map);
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

	/** Writes the theory as a link showing its title and id. */
	protected void writeDestinationItem(final XMLOutput output,
			final Object object) {

		ContextDocument cd = ContextDocument.getContextDocument(getContext());
		DirectedGraph dg = cd.getTheoryGraph();

		// Every destination is matched as a string against the theory graph, and its "title" value
		// becomes the link text.
		Theory t = (Theory)Theories.findNode(dg,object + "");
		String theoryTitle = (String)t.getValue("title");
		
		try { 
		output.startElement("td");
	
		AttributesImpl attributeslist = new AttributesImpl();
		attributeslist.addAttribute("", "mark", "mark", "string",
		"soundness");
		output.startElement("itemizedlist", attributeslist);
		output.startElement("listitem");
		
		//write theoryid as link to actual theory
		final AttributesImpl attributes = new AttributesImpl();
		attributes.addAttribute("", "url", "url", "string",
			cd.getDocumentHome()+"/nodalpages/"+object+"/index.md");
		output.startElement("ulink", attributes);
		output.write(theoryTitle);
		output.endElement("ulink");
		writeNormal(output, "   ("+object+")");
		
		output.endElement("listitem");
		output.endElement("itemizedlist");
		output.endElement("td");
		// This method closes the row as well as the cell, but it never opens the row.
		output.endElement("tr");
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens a full-width table with border 1 and writes the headers. Nothing is written when
	 * output is suppressed, and the table is not closed here.
	 */
	protected void initialWork(final XMLOutput output) {
		try {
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

	/** Writes the item as plain text unless output is suppressed. */
	protected void writeSourceItem(final XMLOutput output, final Object object) {
		if (!suppress) {
			// Variables are written as plain text, not through writeSymbol.
			writeNormal(output, object+"");
		}
	}
}
