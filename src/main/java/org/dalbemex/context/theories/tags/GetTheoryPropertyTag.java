package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.Theories;
import org.dalbemex.context.Theory;

/**
 * 
 * Returns the properties of a theory object
 * <ul><li>The name of the theory about which the query is made</li>
 * <li>The URL of the theorygraph containing the theory</li>
 * <li>The nama of the proprty about whihc the value is returned</li>
 * </ul>
 */
public class GetTheoryPropertyTag extends TagSupport{
	protected String theoryName;
	protected String theoryGraphURL;
	protected String propertyName;
	public void setTheoryGraphURL(String theoryGraphURL) {
		this.theoryGraphURL = theoryGraphURL;
	}
	public void setTheoryName(String theoryName) {
		this.theoryName = theoryName;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	/**
	 * Writes the value of the requested property of the theory
	 * @see org.apache.commons.jelly.Tag#doTag(org.apache.commons.jelly.XMLOutput)
	 */
	public void doTag(XMLOutput output) {
		Theory theory = Theories.findTheory(theoryGraphURL,theoryName);
		try{
		// When theory is null this call throws inside the try, so the error is logged and nothing
		// is written. A null property value is written as the text "null".
		output.write(""+theory.getValue(propertyName));
		}catch (Exception ex){
			System.err.println("Exception caught! exception was"+ex);
		}		
	}
}
