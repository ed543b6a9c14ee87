/*
 * Grants a named theory through XPathAccesObject only when IfTheory.ifTheory returns false for the
 * same name, theory and depth. Otherwise it returns false, and it also returns false after
 * printing the trace of a database error.
 */
package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.JellyContext;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.theories.delegate.IfTheory;
import org.xmldb.api.base.XMLDBException;

public class GrantTheory {

	public static boolean grantTheory(JellyContext jc, String theoryName,
			String theory, String depth) {

		try {

			if (IfTheory.ifTheory(jc, theoryName, theory, depth, false)) {
				return false;
			}

			return XPathAccesObject.grantTheory(jc, theoryName, theory);
		} catch (XMLDBException e) {
			e.printStackTrace();
			return false;
		}

	}

}
