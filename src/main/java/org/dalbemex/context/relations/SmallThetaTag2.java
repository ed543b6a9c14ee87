package org.dalbemex.context.relations;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

/** This tag implements the theta for symbols. */
public class SmallThetaTag2 extends TagSupport {

	/** Set to write to a jelly variable. */
	protected String var;

	/** Set the variable. */
	public void setVar(String s) {
		var = s;
	}

	/** Set the Symbol to be outputted. */
	protected String symbol;

	/** Set the Symbol to be outputted. */
	public void setSymbol(String s) {
		symbol = s;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void doTag(final XMLOutput xml) throws JellyTagException {
		final ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(getContext());
		// The raw lookup result. It is stored or written as it is, with no formatting.
		final Object cache = relations.getSmallThetaSym(getContext(),
				symbol);

		// A non-empty var stores the object itself. Otherwise its text form is written, and a null
		// is written as "null".
		if (var != null && !"".equals(var))
			getContext().setVariable(var, cache);
		else {
			// output XML
			try {
				xml.write(cache+"");
			} catch (SAXException e) {
				// A write error is only printed, not rethrown.
				e.printStackTrace();
			}
		}

	}
}
