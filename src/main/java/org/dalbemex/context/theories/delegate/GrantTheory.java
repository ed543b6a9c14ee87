package org.dalbemex.context.theories.delegate;

import org.apache.commons.jelly.JellyContext;

/**
 * Every method here returns false without reading its arguments, so callers get false whatever
 * they pass.
 */
public class GrantTheory {	
	public static boolean masterTheory(JellyContext context, String theoryName,
			String theoryGraphURL) {
		return false;
	}

	protected static boolean writeTheory(JellyContext context,
			String theoryName, String theoryGraphURL, String docid, String action,
			boolean check) {
		return false;
	}

	protected static boolean writeAtomicTheory(JellyContext context, String theoryName,
			String theoryCD, String theoryGraphURL, String action) {
		return false;
	}
}
