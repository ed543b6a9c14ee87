package org.dalbemex.context;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * Writes the owned theory names of the graph at theoryGraphURL as one string. Any exception is
 * printed, and nothing is written.
 */
public class GetEarnedTheoriesTag extends TagSupport{
	protected String theoryBlock;
	/** The URL of the theory graph * */
	protected String theoryGraphURL;

	/**
	 * Set the location of the theory graph
	 * @param theoryGraphURL
	 * 		the URL of the theory graph
	 */
	public void setTheoryGraphURL( String theoryGraphURL ) {
		this.theoryGraphURL = theoryGraphURL;
	}


	@Override
	public void doTag( XMLOutput xml ) {
		System.err.println("DoTag Earning");
		try {
			xml.write(Theories.getResultAsString(Theories.getOwnedTheoryNames(this.getContext(), theoryGraphURL)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
