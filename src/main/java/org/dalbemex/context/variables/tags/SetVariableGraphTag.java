/*
 * A Jelly tag holding a variable graph URL and a document id. doTag passes the URL to the
 * TheoryGraphManager singleton's getVariableGraph, so the tag's whole effect lies inside that
 * manager.
 */
package org.dalbemex.context.variables.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;

public class SetVariableGraphTag extends TagSupport
{
    protected String variableURL;
    
    protected String docid;
    
    
    public SetVariableGraphTag(){}


    public void setVariableURL(String variableURL)
    {
        System.err.println("SetVariableGraphTag Setting URL "+variableURL);
        this.variableURL = variableURL;
    }

    public void setdocid(String docid)
    {
        System.err.println("Setdocid "+docid);

        this.docid=docid;
    }

    /**
     * Loads the variable graph at the URL into the TheoryGraphManager; nothing is written to the
     * output.
     */
    public void doTag(XMLOutput output) 
    {
        System.err.println("Called!");
        // The returned graph is not kept; a null variableURL is passed through as is.
        TheoryGraphManager.getInstance().getVariableGraph(variableURL);
    }
}
