package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Marks a keyword on a page: writes it as a link (ulink) to its url. The
 * analysis of the pages (ContextDocument) collects the keywords by these
 * attributes.
 */
public class MarkKeywordTag extends TagSupport {

	protected String keyword, url;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void doTag(XMLOutput output) {
		try {
			AttributesImpl atts = new AttributesImpl();
			atts.addAttribute("", "url", "url", "string", url);
			output.startElement("ulink", atts);
			output.write(keyword);
			output.endElement("ulink");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
