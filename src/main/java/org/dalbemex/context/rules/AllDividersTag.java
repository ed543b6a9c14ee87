/*
 * Lists every positive divisor of a number in ascending order, optionally without the number
 * itself, and writes the list as text or stores it in a context variable. The number and the flags
 * come from the setters before doTag runs.
 */
package org.dalbemex.context.rules;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.SAXException;

public class AllDividersTag extends TagSupport {

    /**
     * The jelly variable this tag sets in the context
     */
    protected String var;
    protected int number = 0;
    protected boolean inclNumber = true;

    public AllDividersTag() {
    }

    public void setVar(String var) {
        this.var = var;
    }

    /**
     * Text that does not parse as an int becomes 0, which leaves the divisor loop empty.
     */
    public void setNumber(String number) {
        try {
            this.number = Integer.parseInt(number);
        } catch (Exception e) {
            this.number = 0;
        }

    }

    public void setInclNumber(boolean number) {
        this.inclNumber = number;
    }

    public void doTag(XMLOutput output)
            throws MissingAttributeException, JellyTagException {

        List result = new ArrayList();

        System.err.println("number " +number);
        // Trial division from 1 up to the number; for 12 this gives [1, 2, 3, 4, 6, 12], and zero
        // or a negative number gives an empty list.
        for (int i = 1; i <= number; i++) {
            System.err.println("i " +i);
            if (number % i == 0) {
                System.err.println("divisor " +i);
                result.add(i);
            }
        }
        System.err.println("done ");

        // The number is always its own largest divisor, so removing the last entry drops it: 12
        // gives [1, 2, 3, 4, 6] and 1 gives an empty list.
        if (inclNumber == false && !result.isEmpty()) {
            result.remove(result.size()-1);
        }

        // Without a var the list's toString form, such as "[1, 2, 3]", is written; otherwise the
        // List of Integers itself is stored.
        if (var == null || "".equals(var)) {
            try {
                output.write(result.toString());
            } catch (SAXException ex) {
                ex.printStackTrace();
            }
        } else {
            getContext().setVariable(var, result);
        }

    }
}
