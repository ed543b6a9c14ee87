/*
 * Looks up the property named by the tag's property attribute in the global Orbeon property set
 * and writes the name, two spaces and its value to the tag output.
 */
package org.dalbemex.context.util;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.orbeon.oxf.properties.Properties;
import org.orbeon.oxf.properties.PropertySet;
import org.xml.sax.SAXException;

/**
 * This class allows to retrieve a property from the properties framework.
 * 
 *
 */
public class DataBaseURLTag extends TagSupport {

	private String property;

	public void setProperty(String x) {
		this.property = x;
	}


	/**
	 * The property attribute is not checked before the lookup.
	 */
	@Override
	public void doTag(XMLOutput output) throws MissingAttributeException,
			JellyTagException {
		Properties props = Properties.instance();
		PropertySet propertySet = props.getPropertySet();
		try {
			output.write(property + "  " + propertySet.getString(property));
		} catch (SAXException e) {
			// A write failure is only printed, so the template keeps running.
			e.printStackTrace();
		}
	}

}
