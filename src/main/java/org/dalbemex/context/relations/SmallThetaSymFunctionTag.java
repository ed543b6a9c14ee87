package org.dalbemex.context.relations;

import java.util.Map;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

/** This tag looks up the small theta relation for symbols or variables, or the theories index,
 * either for a single key or as a complete map. */
public class SmallThetaSymFunctionTag extends TagSupport {

	/**
	 * Must be "symbol", "theory" or "variable"; any other value, null included, throws a
	 * RuntimeException in both branches.
	 */
	protected String type;
	protected String key;
	protected String jellyvariable;

	/** Set the type to symbol, theory or variable. */
	public void setType(String type) {
		this.type = type;
	}

	/** Set the variable name in which we cache the result. */
	public void setVar(String var) {
		this.jellyvariable = var;
	}

	/** Set the key to lookup in the function. */
	public void setKey(String key) {
		this.key = key;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public void doTag(final XMLOutput xml) throws MissingAttributeException,
			JellyTagException {
		final ContextDocument relations = TheoryGraphManager.getInstance()
				.getDocument(getContext());
		// A null or empty key selects whole-map mode.
		if ((key == null) || ("".equals(key))) {
			// we're asked to provide the complete map
			Map result = null;
			if ("symbol".equals(type))
				result = relations.getSmallThetaSymComplete(getContext());
			else if ("theory".equals(type))
				result = relations.getTheoriesIndex(getContext());
			else if ("variable".equals(type))
				result = relations.getSmallThetaVarComplete(getContext());
			else
				throw new RuntimeException("No valid type " + type);
			// With no variable name, the map's toString text is written. With one, the Map object
			// itself is stored in the context.
			if ((jellyvariable == null) || ("".equals(jellyvariable))) {
				try {
					xml.write(result.toString());
				} catch (SAXException e) {
					// A write error is only printed, not rethrown.
					e.printStackTrace();
				}

			} else
				getContext().setVariable(jellyvariable, result);

		} else {// fetch the key
			// For "theory", a missing key yields the text "null", because the result of get is
			// concatenated into a string.
			String result = "";

			 if ("symbol".equals(type))
			 result = relations.getSmallThetaSym(getContext(), key);
			 else if ("theory".equals(type))
			 result = "" + relations.getTheoriesIndex(getContext()).get(key);
			 else if ("variable".equals(type))
			 result = relations.getSmallThetaVar(getContext(), key);
			 else
			 throw new RuntimeException("No valid type " + type);

			// Same choice as in map mode: store the result if a variable is named, otherwise write
			// it as text.
			if ((jellyvariable != null) && (!"".equals(jellyvariable)))
				getContext().setVariable(jellyvariable, result);
			else {
				try {
					xml.write(result);
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
