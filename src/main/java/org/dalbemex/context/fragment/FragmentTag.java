package org.dalbemex.context.fragment;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * A very simple tag with a body.
 */
public class FragmentTag extends TagSupport {
    public void doTag(final XMLOutput output) throws JellyTagException {

        // Writes only what the body produces, so the tag adds no markup of its own.
        invokeBody(output);

    }
}
