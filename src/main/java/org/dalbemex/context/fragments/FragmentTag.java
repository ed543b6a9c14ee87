package org.dalbemex.context.fragments;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * Outputs the body of a fragment without trimming whitespace.
 * 
 */
public class FragmentTag extends TagSupport {

    /**
     * Invokes the body with trimming disabled.
     * 
     */
    public void doTag(XMLOutput output) throws JellyTagException {
        // Must be switched off before invokeBody, or the body's leading and trailing whitespace is
        // stripped.
        setTrim(false);
        invokeBody(output);

    }

}
