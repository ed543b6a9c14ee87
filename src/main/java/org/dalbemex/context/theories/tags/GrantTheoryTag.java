/*
 * Jelly tag that marks a theory as mastered by handing the current Jelly context, theoryName and
 * theoryGraphURL to GrantTheory.masterTheory; the type attribute is only stored in action.
 */
package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.theories.delegate.GrantTheory;

public class GrantTheoryTag extends TagSupport{
	protected String theoryName;
	protected String action;
	protected String theoryGraphURL;
	public void setTheoryName(String theoryName) {
		this.theoryName = theoryName;
	}
	public void setTheoryGraphURL(String theorygraphURL) {
		this.theoryGraphURL = theorygraphURL;
	}
	/**
	 * Jelly maps the type attribute to this setter, so its value lands in the field action.
	 */
	public void setType(String action){
		this.action = action;
	}
	/**
	 * Marks the theory of the given theory graph as mastered
	 * @see org.apache.commons.jelly.Tag#doTag(org.apache.commons.jelly.XMLOutput)
	 */
	public void doTag(XMLOutput output) {
		GrantTheory.masterTheory(getContext(),theoryName,theoryGraphURL);
	}
}
