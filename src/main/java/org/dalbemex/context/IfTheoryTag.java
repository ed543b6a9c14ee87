package org.dalbemex.context;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.theories.delegate.IfTheory;
import org.xmldb.api.base.ResourceSet;

public class IfTheoryTag extends TagSupport {
	protected String theoryName;
	/**
	 * type of the theories the theory is tested against, passed on to
	 * IfTheory
	 */
	protected String type;
	/** if !theoryName is detected then this variable contains true */
	protected boolean negate;
	protected String theoryGraphURL;

	public void setTheoryGraphURL(String theoryGraphURL) {
		this.theoryGraphURL = theoryGraphURL;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * set the theoryName If the theoryName is precede by a ! a negate of the if is
	 * done
	 * 
	 * @param theoryName
	 */
	public void settheoryName(String theoryName) {
		// A leading "!" sets negate and is stripped with the following spaces: "! Groups" becomes
		// "Groups". negate is set anew for each name, and a null name throws.
		this.negate = false;
		if (theoryName.toUpperCase().startsWith("!")) {
			this.negate = true;
			theoryName = theoryName.substring(1, theoryName.length()).trim();
		}
		this.theoryName = theoryName;
	}

	public void doTag(XMLOutput xml) {
		boolean ifResult = false;
		try {
			ifResult = IfTheory.ifTheory(this.getContext(), this.theoryName,
					this.theoryGraphURL, this.type, this.negate);
			if (ifResult) {
				this.invokeBody(xml);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Runs the body when the graph at theoryGraphURL lists a theory with exactly this text, or,
	 * with negate, when it does not.
	 */
	public void doTag2(XMLOutput xml) {
		try {
			String xPathExpr = "/theorygraphs/graph[@url=" + xpathLiteral(theoryGraphURL)
					+ "]//theory[text()=" + xpathLiteral(theoryName) + "]";
			ResourceSet dbresult;
			// get the result

			dbresult = XPathAccesObject.executeXPath(xPathExpr, this
					.getContext(), null, "theorygraph");
			// if a theory exists the size of the result will be bigger than 0
			if (dbresult.getSize() > 0 ^ this.negate) {
				this.invokeBody(xml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Quotes the value as an XPath string literal, which has no escapes. With both quote kinds it
	 * builds concat: a'b"c becomes concat('a', "'", 'b"c'). null becomes 'null'.
	 */
	private static String xpathLiteral(String value) {
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		// Limit -1 keeps trailing empty parts, so a trailing quote survives.
		String[] parts = text.split("'", -1);
		StringBuilder sb = new StringBuilder("concat(");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", \"'\", ");
			}
			sb.append('\'').append(parts[i]).append('\'');
		}
		return sb.append(')').toString();
	}
}
