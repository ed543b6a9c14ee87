/*
 * Sums the values of a map, each parsed as a decimal integer string, and either writes the total
 * as text to the output or stores it in a Jelly context variable. The map and the variable name
 * arrive through the setters before doTag runs; map keys are ignored.
 */
package org.dalbemex.context.rules;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.SAXException;

public class AddPointsFromListTag extends TagSupport {

    protected Map map;
    protected String jellyvariable;

    public AddPointsFromListTag() {
    }

    public void setMap(Map attr) {
        System.err.println("Setting map " + attr);
        map = attr;
    }

    public void setJellyVariable(String attr) {
        jellyvariable = attr;
    }

    public void doTag(XMLOutput output)
            throws MissingAttributeException, JellyTagException {
        System.err.println(map);
        // A missing map produces no output and sets no variable.
        if (map == null) {
            return;
        }

        Collection collection = map.values();
        System.err.println(collection);
        int result = 0;

        Iterator itr = collection.iterator();

        while (itr.hasNext()) {
            // Each value must be a String holding an int; for values "3" and "4" the total is 7,
            // and an empty map gives 0.
            String next = (String) itr.next();
            result = result + Integer.parseInt(next);
            System.err.println(result);
        }

        // With a null or empty variable name the total is written as text; otherwise it is stored,
        // boxed as an Integer, under that name.
        if (jellyvariable == null || "".equals(jellyvariable)) {
            try {
                output.write(result + "");
            } catch (SAXException ex) {
                ex.printStackTrace();
            }
        } else {
            getContext().setVariable(jellyvariable, result);
        }
    }
}
