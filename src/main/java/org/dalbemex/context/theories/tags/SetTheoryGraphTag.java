package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;

public class SetTheoryGraphTag extends TagSupport {

    protected String theoryURL;

    public SetTheoryGraphTag() {
    }

    public void setTheoryURL(String theoryURL) {
        System.err.println("SetTheoryGraphTag Setting URL " + theoryURL);
        this.theoryURL = theoryURL;
    }

    public void doTag(XMLOutput xml) {
        System.err.println("Called!");
        // Loads the graph at the URL, so later tags asking for it get the loaded graph. No output
        // is written and no variable is set.
        TheoryGraphManager.getInstance().getTheoryGraph(theoryURL);
    }
}
