package org.dalbemex.context.fragments;

import java.util.Map;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

/**
 * Includes and executes a fragment.
 */
public class IncludeFragmentTag extends TagSupport {

    protected String fragment = null;
    protected String id = null;
    protected String frgid = null;
    protected boolean noAnalysis;
    protected Map args = null;
    protected String var ="";

    /**
     * Only kept for compatibility, no longer used.
     *
     */
    public void setNoAnalysis(boolean b) {
        // Stored but never read.
        noAnalysis = b;
    }

    /**
     * Sets the fragment to include.
     * 
     * @param fragment
     *            The name of the jelly-file of the fragment. If it starts with
     *            http it is assumed to be a complete path, otherwise it is
     *            taken relative to the document home.
     * @throws JellyTagException
     * 
     */
    public void setFragment(String fragment) throws JellyTagException {
    	
        // Values starting with "http" in any case are kept as given. Anything else is joined to
        // the document home, so home "/x" and "f.jelly" give "/x/f.jelly".
        if (fragment != null && fragment.toLowerCase().startsWith("http")) {
            this.fragment = fragment;
        } else {
            TheoryGraphManager theoryGraphManager = TheoryGraphManager.getInstance();
            // Resolved while the attribute is set, so the document home comes from the context at
            // that moment.
            ContextDocument contextDocument = theoryGraphManager.getDocument(getContext());
            this.fragment = contextDocument.getDocumentHome()+"/" + fragment;
            System.err.println("BEFORE "+fragment);
            System.err.println("AFTER "+this.fragment);            
        }
    }

    /**
     * Deprecated, ignored.
     * 
     * @param priority
     */
    public void setPriority(String priority) {
        //nothing
    }

    /**
     * Deprecated, replaced by frgid
     * 
     * @param id
     * @throws JellyTagException
     */
    public void setID(String id) throws JellyTagException {
        System.err.println("DEPRECATED: use of id attribute in include-fragment-tag is deprecated, use frgid");
        setFrgid(id);
    }

    /**
     * Sets an id to this fragment.
     * 
     * @param frgid
     *            Id of the fragment
     */
    public void setFrgid(Object frgid) throws JellyTagException {
        // Any object becomes a trimmed string. A null becomes the text "null", so Fragment's id
        // check never sees null through this setter.
        this.frgid = ("" + frgid).trim();
    }
    
    public void setArgs(Map args) {
		this.args = args;	
    }
    
    public void setVar(String var) {
      this.var = var;
    }

    /**
     * Executes the given fragment.
     * 
     */
    public void doTag(XMLOutput output) throws JellyTagException {
        // Only frgid reaches Fragment as the id. setID forwards to setFrgid.
        Fragment fragmentObject = new Fragment(getContext(), output, getBody(), fragment, frgid, args, var);
        fragmentObject.executeFragment();
    }
    

}
