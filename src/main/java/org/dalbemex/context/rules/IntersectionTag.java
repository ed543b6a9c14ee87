package org.dalbemex.context.rules;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.SAXException;

/**
 * This tag can generate the intersection of two lists Example:
 * 
 * <oom:intersection setA="" setB="" var=""/>
 * 
 * Returns:
 * 
 * An Collection object.
 * 
 */
public class IntersectionTag extends TagSupport {
	/**
	 * A null or empty var writes the result to the output instead of storing it.
	 */
	protected String var;
	protected String setA, setB;

	/**
	 * Where the first set is stored.
	 * 
	 * @param string
	 */
	public void setSetA(String string) {
		setA = string;
	}

	/**
	 * Where the second set is stored.
	 * 
	 * @param setB
	 */
	public void setSetB(String setB) {
		this.setB = setB;
	}

	/**
	 * The variable where the intersection of SetA and SetB should be stored.
	 * 
	 * @param s
	 */
	public void setVar(String s) {
		var = s;
	}

	/**
	 * The result keeps the order and duplicates of setA. Because a copy is filtered, the setA
	 * variable stays unchanged. For example, A [1,2,2,3] and B [2,3] give [2,2,3].
	 */
	public void doTag(XMLOutput in) throws MissingAttributeException,
			JellyTagException {
		// the context for working with jelly
		JellyContext context = getContext();

		// the two sets
		Object a = context.getVariable(setA);
		Object b = context.getVariable(setB);

		// both objects need to be of type Collection or a subclass
		if (a instanceof Collection && b instanceof Collection) {
			// create a colection that will hold the result
			Collection result = new ArrayList((Collection) a);

			// keep only the elements that are also in the second set
			result.retainAll((Collection) b);

			// store the result either in the var or return it into the xml
			// stream
			if (var == null || "".equals(var))
				try {
					// Written as the list's text form, for example "[2, 3]".
					in.write(result.toString());
				} catch (SAXException e) {
					e.printStackTrace();
				}
			else
				context.setVariable(var, result);

		} else
			throw new RuntimeException(
					"Both arguments for Intersection are required to be of type Collection or subtype: "
							+ (a == null ? "null" : a.getClass().getName()) + ", "
							+ (b == null ? "null" : b.getClass().getName()));
	}

}
