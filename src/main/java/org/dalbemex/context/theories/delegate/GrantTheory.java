package org.dalbemex.context.theories.delegate;

import org.apache.commons.jelly.JellyContext;
import org.dalbemex.context.TheoryGraphManager;
import org.xmldb.api.base.XMLDBException;

/**
 * Grants theories: records them as mastered in the user's knowledge, where the ownership checks
 * of Theories find them. writeAtomicTheory writes nothing and returns false.
 */
public class GrantTheory {	
	public static boolean masterTheory(JellyContext context, String theoryName,
			String theoryGraphURL) {
		String docid = TheoryGraphManager.getInstance().getDocument(context).getDocID();
		return writeTheory(context, theoryName, theoryGraphURL, docid, "mastered", true);
	}

	/**
	 * With check, a theory already marked with this action for the document is not written again.
	 */
	protected static boolean writeTheory(JellyContext context,
			String theoryName, String theoryGraphURL, String docid, String action,
			boolean check) {
		try {
			if (check && IfKnowledge.knowledgeOccurenceCount(context, docid, theoryName,
					TheoryGraphManager.getInstance().getDocument(context).getGraph("theorygraph"), action, null, null) > 0) {
				return false;
			}
		} catch (XMLDBException e) {
			e.printStackTrace();
			return false;
		}
		return Knowledge.addKnowledge(context, null, docid, theoryName, "theorygraph", action, 1);
	}

	protected static boolean writeAtomicTheory(JellyContext context, String theoryName,
			String theoryCD, String theoryGraphURL, String action) {
		return false;
	}
}
