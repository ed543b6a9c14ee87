/*
 * Passes the theoryURL attribute to setTheoryGraph on the TheoryGraphManager singleton when the
 * tag runs. The tag writes no output and never runs its body.
 */
package org.dalbemex.context;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

public class SetTheoryGraphTag extends TagSupport {
	protected String theoryURL;

	public void setTheoryURL( String theoryURL ) {
		System.err.println( "SetTheoryGraphTag Setting URL " + theoryURL );
		this.theoryURL = theoryURL;
	}

	public void doTag( XMLOutput xml ) {
		System.err.println( "Called!" );
		TheoryGraphManager theoryGraphManager = TheoryGraphManager
				.getInstance();
		theoryGraphManager.setTheoryGraph( theoryURL );
	}
}
