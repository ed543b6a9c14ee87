package org.dalbemex.context.util;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * This class allows for simple tests and debugging messages. 
 * 
 *
 */
public class StatusTag extends TagSupport {
	

	@Override
	public void doTag(XMLOutput output) {
		try {
			// Fixed text that confirms the tag library is loaded. The tag reads no attributes.
			output.write("DalbeMex Context installed,version 1.0,dated October 13th 2015");
			output.flush();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
