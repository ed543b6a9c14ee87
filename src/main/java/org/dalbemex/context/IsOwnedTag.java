package org.dalbemex.context;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * Tag to test if a theory is owned
 */
public class IsOwnedTag extends TagSupport {
	/** The URL to the theory graph **/
	protected String theoryGraphURL;
	/** The theory to check **/
	protected String theoryName;
	/**
	 * Sets the URL to the theory graph to check whether the theory is actually owned
	 * @param theoryURL
	 * 		The URL to the theory graph
	 */
	public void setTheoryGraphURL(String theoryURL)
	{
		this.theoryGraphURL=theoryURL;
	}
	
	public void setTheoryName(String theoryName)
	{
		this.theoryName=theoryName;
	}	
	
	/**
	 * Writes the result of isOwnedTheoryName as text. On failure only a message is printed, and
	 * nothing is written.
	 */
	public void doTag(XMLOutput output)
	{
		try {
			output.write(""+Theories.isOwnedTheoryName(this.getContext(),this.theoryGraphURL,this.theoryName));
		} catch (Exception ex) {
			System.err.println(ex);
		}
	}

}
