package org.dalbemex.context.relations;

import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.SAXException;

/**
 * Tag to get the set of Symbols or Variables a certain Node uses, to be able
 * to loop over this set in the jellyscript, for example with the normal
 * jelly-forEach tag.
 * 
 */
public class SigmaSymbolListTag extends TagSupport {

	/**
	 * The node to get a list of the SigmaSymbols/Variables from.
	 */
	protected String node;

	/**
	 * The relation for which the values have to be requested ('symbols' or
	 * 'variables')
	 */
	protected String type;

	/**
	 * The jelly Variable name to assign the list to, or null (for which the
	 * list will be printed to output)
	 */
	protected String var;

	/**
	 * Set the node field
	 * 
	 * @param s
	 */
	public void setNode(final String s) {
		this.node = s;
	}

	/**
	 * Set the type field
	 * 
	 * @param s
	 */
	public void settype(final String s) {
		this.type = s;
	}

	/**
	 * Set the var field
	 * 
	 * @param s
	 */
	public void setVar(final String s) {
		this.var = s;
	}

	public void doTag(final XMLOutput xml) throws MissingAttributeException,
			JellyTagException {
		ContextDocument relations = ContextDocument
				.getContextDocument(this.getContext());

		Set nodelist = null;

		// The type is matched ignoring case. Any other value, or null, leaves nodelist null. The
		// relation is queried for the node, and then only that node's own entry is taken.
		if ("symbols".equalsIgnoreCase(this.type)) {
			nodelist = (Set) relations.getSigmaSymRelation(this.getContext(),
					this.node).get(this.node);
		} else if ("variables".equalsIgnoreCase(this.type)) {
			nodelist = (Set) relations.getSigmaVarRelation(this.getContext(),
					this.node).get(this.node);
		}

		System.err.println("-+-Wat is dit? " + nodelist);
		// A null or empty var means print. If nodelist is null here, toString throws a
		// NullPointerException.
		if (this.var != null && !"".equals(this.var)) {
			// A null list is stored as is.
			this.getContext().setVariable(this.var, nodelist);
		} else {
			try {
				xml.write(nodelist.toString());
			} catch (SAXException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
