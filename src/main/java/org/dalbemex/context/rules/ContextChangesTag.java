/*
 * Renders the context change times returned by XPathAccesObject. In table mode it writes a table
 * with one row per time, holding an XForms checkbox and the parsed date. When suppressed it writes
 * only the raw codes, separated by spaces. Each checkbox's ref, instances/date plus the raw code,
 * must match the date elements and binds that CreateXFormsModelContextTag builds for the same
 * codes. Any failure, including a code that does not parse, is rethrown as a RuntimeException.
 */
package org.dalbemex.context.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dalbemex.context.db.XPathAccesObject;

public class ContextChangesTag extends TagSupport {

    /**
     * This can be used to be able to retrieve only the string values from this rule.
     */
    protected boolean suppress = false;
    /**
     * Enables showing the list of date-time codes from the database.
     */
    protected boolean includeDbTimeCodes = false;

    public ContextChangesTag() {
    }

    /**
     * Only "true", in any case, sets the flag; null or any other text leaves it false, and
     * setDbTimeCodes follows the same rule.
     */
    public void setSuppress(String breaks) {
        this.suppress = Boolean.parseBoolean(breaks);
    }

    public void setDbTimeCodes(String dbTimeCodes) {
        this.includeDbTimeCodes = Boolean.parseBoolean(dbTimeCodes);
    }

    public void doTag(XMLOutput output) {
        /**
         * Formatter used to parse the raw date-time codes.
         */
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        try {


            System.err.println("voor suppress");



            // The table opened here stays open across the loop and is closed after it, so both the
            // opening and the closing must be guarded by the same suppress check.
            if (!suppress) {
                System.err.println("print!");
                output.startElement("table");
                output.startElement("tr");
                output.startElement("th");
                output.write("Mark/Unmark");
                output.endElement("th");
                output.startElement("th");
                output.write("Marked");
                output.endElement("th");
                output.startElement("th");
                output.write("Dates");
                output.endElement("th");
                output.startElement("th");
                output.write("Select");
                output.endElement("th");
                output.endElement("tr");
            }

            // Each code is turned into text by string concatenation, so any element type is
            // accepted; in table mode it must still parse with the yyyyMMddHHmmss pattern.
            Iterator itr = XPathAccesObject.getContextChangeTimes(this.getContext()).iterator();
            while (itr.hasNext()) {

                if (!suppress) {
                    // The SAXWriter streams the dom4j select element into the same output, between
                    // the td start and end events that are written directly.
                    SAXWriter saxWriter = new SAXWriter(output);
                    output.startElement("tr");
                    String rawdate = "" + itr.next();
                    if (includeDbTimeCodes) {
                        output.startElement("td");
                        output.write(rawdate);
                        output.endElement("td");
                    }

                    Namespace xformsNamespace = new Namespace("xforms", "http://www.w3.org/2002/xforms");

                    Element xfSelect = new DefaultElement("select", xformsNamespace);

                    // For a code C the ref becomes instances/dateC, which is the node the bind
                    // with the same name types as a boolean.
                    xfSelect.addAttribute("ref", "instances/date" + rawdate);
                    xfSelect.addAttribute("selection", "closed");

                    xfSelect.addAttribute("appearance", "full");

                    Element xfItem = new DefaultElement("item", xformsNamespace);

                    Element xfIselectLabel = new DefaultElement("label", xformsNamespace);

                    // The single item uses true as both its label and its value, so ticking the
                    // box sets the bound node to true.
                    xfIselectLabel.addText("true");

                    Element xfIselectValue = new DefaultElement("value", xformsNamespace);

                    xfIselectValue.addText("true");
                    xfItem.add(xfIselectLabel);
                    xfItem.add(xfIselectValue);
                    xfSelect.add(xfItem);

                    output.startElement("td");
                    saxWriter.write(xfSelect);
                    output.endElement("td");
                    output.startElement("td");
                    // The parsed Date is written through its toString form, in the JVM's default
                    // time zone, not in the source pattern.
                    output.write("" + formatter.parse(rawdate));
                    output.endElement("td");
                    output.endElement("tr");
                } else {
                    // In suppressed mode every code is followed by a space, including the last
                    // one.
                    String rawdate = "" + itr.next();
                    output.write(rawdate);
                    output.write(" ");
                }
            }
            if (!suppress) {

                output.endElement("table");
            }
            
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
