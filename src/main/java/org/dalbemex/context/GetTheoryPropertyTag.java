package org.dalbemex.context;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

public class GetTheoryPropertyTag extends TagSupport {
	protected String theoryGraphURL;
	/* name of the theory */
	protected String theoryName;
	/* name of the property to write */
	protected String propertyName;

	/**
	 * Set the location of the theory graph
	 * @param theoryGraphURL
	 * 		the URL of the theory graph
	 */
	public void setTheoryGraphURL(String theoryGraphURL) {
		this.theoryGraphURL = theoryGraphURL;
	}

	public void setTheoryName(String theoryName) {
		this.theoryName = theoryName;
	}

	public void setPropertyName(String name) {
		this.propertyName = name;
	}

	/**
	 * do the work.
	 * 
	 * @param output
	 */
	public void doTag(XMLOutput output) {
		// findTheory runs outside the try, so its exceptions reach the caller. If it returns null,
		// getValue throws inside the try, and only a message is printed.
		Theory theory = Theories.findTheory(this.theoryGraphURL, theoryName);

		try {
			// Appending "" writes a null property value as the text "null".
			output.write(theory.getValue(propertyName) + "");
		} catch (Exception e) {
			System.err.println("Exception caught! exception was" + e);
		}
	}
}
