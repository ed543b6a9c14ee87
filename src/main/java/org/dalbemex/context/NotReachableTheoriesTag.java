package org.dalbemex.context;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * Writes the not-owned theories of the graph as one string via getResultAsString. Exceptions are
 * printed, and nothing is written.
 */
public class NotReachableTheoriesTag extends TagSupport {

	protected String theoryBlock;
	/** The URL of the theory graph * */
	protected String theoryGraphURL;

	/**
	 * Set the location of the theory graph
	 * @param theoryGraphURL
	 * 		the URL of the theory graph
	 */
	public void setTheoryGraphURL( String theoryGraphURL ) {
		System.err.println( "URL set" );
		this.theoryGraphURL = theoryGraphURL;
	}


	@Override
	public void doTag( XMLOutput xml) {
		try {
			xml.write(Theories.getResultAsString(Theories.getNotOwnedTheories(this.getContext(), this.theoryGraphURL)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
