/*
 * Decides whether a theory counts as held for a document. A document-level entry with the given
 * action settles it at once; otherwise each atomic theory listed for it is checked on its own.
 * ifTheory combines the two checks, and both queries are delegated to XPathAccesObject.
 */
package org.dalbemex.context.theories.delegate;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.jelly.JellyContext;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.theories.Theories;
import org.xmldb.api.base.XMLDBException;

public class IfTheory {
	public static boolean ifAtomicTheory(JellyContext context, String theoryName, String theoryCD) throws XMLDBException {
		return XPathAccesObject.ifAtomicTheory(context, theoryName, theoryCD);
	}
	
	public static boolean ifDocumentTheory(JellyContext context, String theoryName,
			String docID, String action, String theoryGraph) throws XMLDBException {

		// A null or empty action falls back to "mastered", so callers may leave it out.
		if (action==null || "".equals(action)) {
			action = "mastered";
		}
		System.err.println("_!_!_!_!_!_!_!in iftheory");
		return XPathAccesObject.ifDocumentTheory(context, theoryName, docID, action, theoryGraph);
	}

	public static boolean ifTheory(final JellyContext context, final String theoryName,
			final String docID, String theoryGraphURL) throws XMLDBException {
		System.err.println("@+@+@+@ " + theoryName + "   " + docID + "   " + theoryGraphURL);

		//when there is an document level grant/mastered, return true
		if (ifDocumentTheory(context, theoryName, docID, "mastered", theoryGraphURL)) {
			return true;
		} else { //else all atomic theories must hold
			// Starts true, so a theory whose atomic-theory collection is empty counts as held once
			// the document-level check has failed.
			boolean children = true;
			
			Collection atomicTheories = Theories.getAtomicTheories(theoryName, theoryGraphURL);
			System.err.println(atomicTheories);
			
			for(Iterator it = atomicTheories.iterator(); it.hasNext();) {
				// Each element is cast to a String array: index 0 is passed as the theory name and
				// index 1 as the theory CD.
				final String []cdname = (String [])it.next();
				// The &= does not short-circuit, so every atomic theory is still queried after one
				// has failed.
				children &= ifAtomicTheory(context, cdname[0], cdname[1]);
			}
			
			return children;
		}
	}

	
}
