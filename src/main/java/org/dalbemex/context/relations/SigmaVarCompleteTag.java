/*
 * Renders the whole Sigma_v relation of the current context's ContextDocument, or stores the map
 * in a jelly variable when one is named. The inherited writeMap opens the table through the
 * overridden initialWork and writes each source as \Sigma_v(source) =. Each value that is a Set
 * goes to the base writeSet, which lists its variables as items in one cell. Unlike in the symbol
 * tags, sources and variables are written as plain text with no links.
 */
package org.dalbemex.context.relations;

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
 * Tag to query a {@link ContextDocument ContextDocument} for its
 * Sigma_v relation, and display the result.
 * 
 */
public class SigmaVarCompleteTag extends RelationsBaseTag {

	/*
	 * Queries the Sigma_v relation of the ContextDocument of the current
	 * context and processes the result.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see org.apache.commons.jelly.Tag#doTag(org.apache.commons.jelly.XMLOutput)
	 */
	public void doTag(final XMLOutput xml) throws JellyTagException {
		ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(this.getContext());

		// An empty map writes nothing, not even the table.
		this.processMap(xml, relations.getSigmaVarRelation(this
				.getContext()));
	}

	@Override
	protected void writeRelationSign(XMLOutput xml) {
		try {
			Element e = new DefaultElement("phrase");
			e.addAttribute("role","math");
			e.add(new DefaultText("\\Sigma_v"));
			SAXWriter saxWriter = new SAXWriter(xml);
			saxWriter.write(e);

		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void writeSourceItem(XMLOutput xml, Object object) {
		this.writeNormal(xml,object+"");		
	}

	@Override
	protected void writeDestinationItem(XMLOutput xml, Object object) {
		this.writeNormal(xml,object+"");

	}

	@Override
	protected void initialWork(XMLOutput xml) {
		try {
			// The header row appears only when both column names were set through setFirstColumn
			// and setSecondColumn.
			if (!suppress) {
				AttributesImpl atts = new AttributesImpl();
				atts.addAttribute("", "border", "border", "string", "1");
				atts.addAttribute("", "width", "width", "string",
						"100%");
				atts.addAttribute("", "align", "align", "string",
						"left");
				xml.startElement("table", atts);
				writeHeaders(xml);

			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
}
