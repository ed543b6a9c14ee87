/*
 * Renders the whole gamma relation of the current context document as a table. doTag fetches the
 * relation map and passes it to the inherited processMap. initialWork opens a bordered,
 * full-width, left-aligned table and writes its headers, but only when output is not suppressed.
 * Sources are drawn as symbols, destinations as plain text, and the relation sign is a \Gamma math
 * phrase streamed through SAXWriter.
 */
package org.dalbemex.context.relations;

import java.util.Map;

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
 * A class that provides a way to write gamma theory relations
 * in table form.
 */
public class GammaCompleteRelationTag extends RelationsBaseTag {
	
	@Override
	public void doTag(XMLOutput output) throws JellyTagException {
		ContextDocument relations = TheoryGraphManager.getInstance().getDocument(getContext());
		
		Map gammas = relations.getGammaRelation(getContext());
		this.processMap(output, gammas);
	}

	@Override
	protected void writeRelationSign(XMLOutput output) {
		try {
			Element e = new DefaultElement("phrase");
			e.addAttribute("role", "math");
			e.add(new DefaultText("\\Gamma"));
			
			SAXWriter writer = new SAXWriter(output);
			writer.write(e);
		} catch (SAXException e1) {
			// A failed sign is only printed, and the rest of the output goes on.
			e1.printStackTrace();
		}
	}

	@Override
	protected void initialWork(XMLOutput output) {
		// Any exception while opening the table or writing the headers is rethrown as a
		// RuntimeException. With suppress set, nothing is written at all.
		try {
			if(!suppress)
			{
			AttributesImpl attrs = new AttributesImpl();
			attrs.addAttribute("", "border", "border", "string", "1");
			attrs.addAttribute("", "width", "width", "string", "100%");
			attrs.addAttribute("", "align", "align", "string", "left");
		
			output.startElement("table", attrs);
			
			this.writeHeaders(output);
			
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected void writeSourceItem(XMLOutput output, Object sourcetheory) {
			// Items are turned into text by concatenation, so a null item appears as the text
			// "null".
			this.writeSymbol(output, "" + sourcetheory);
	}

	@Override
	protected void writeDestinationItem(XMLOutput output, Object desttheory) {
		this.writeNormal(output, "" + desttheory);
	}

}
