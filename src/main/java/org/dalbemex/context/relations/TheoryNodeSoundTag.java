/*
 * Reports whether a named theory node is sound by writing only the bare word "green" or "red", as
 * decided by ContextDocument.theoryNodeSound on the document that TheoryGraphManager returns for
 * the current context. It also overrides the base-class write hooks to render result arrays and
 * variable labels as table cells, like TestConditionsTag, except that the destination hook neither
 * opens the condition cell nor closes the row.
 */
package org.dalbemex.context.relations;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.variables.symboltable.OMVariable;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class TheoryNodeSoundTag extends RelationsBaseTag {
    /**
     * Theory node name passed unchanged to theoryNodeSound.
     */
    String theory;

    /**
     * The name of the theory that is checked if it is sound.
     *
     * @param theory - the name of the theory node
     */
    public void setTheory(String theory) {
	this.theory=theory;
    }

    /**
     * Write out the the table resulting from testing the conditions 
     * for all variables in this theory node.
     *
     * @param output - the output of the Jelly compiler
     */
    public void doTag(XMLOutput output) throws JellyTagException {
        TheoryGraphManager tm = TheoryGraphManager.getInstance();
        ContextDocument relations;
        relations=tm.getDocument(getContext());
	boolean result = relations.theoryNodeSound(getContext(), theory);
	System.err.println("theory is "+theory+"  "+result);
	try {
	    if (result) {
		// No markup surrounds the colour word, so the tag's output is exactly that word.
		output.write("green");
	    } else {
		output.write("red");
	    }
	} catch (SAXException e) {
	    // Output failures are rethrown unchecked, because doTag declares only JellyTagException.
	    throw new RuntimeException(e);
	}  
    }

    protected void writeDestinationItem(XMLOutput output, Object destinationItem) {
        // Uses the array shape {condition, Boolean result, message}. The condition is written
        // straight into whatever cell is currently open, and the method ends inside the result or
        // failure cell without closing it or the row.
        Object[] values = (Object[]) destinationItem;
        try {
            if (!suppress) {
                if (values==null || values.length == 0) {
                    output.endElement("tr");
                    System.err.println("@@@/tr  4");
                    return;
                }
                
            } 
            
	    System.err.println("AAAAA "+values[0]+"  "+values[1]);
	    
            if (values[0] instanceof Element) {
                writeXML(output, (Element) values[0]);
            } else {
                writeNormal(output, (String) values[0]);
            }
                
            if (!suppress) {
                output.endElement("td");
                System.err.println("@@@/td  6");
                AttributesImpl attributesred = new AttributesImpl();
                attributesred.addAttribute("", "bgcolor", "bgcolor", "string",
                        "red");
                if (((Boolean)values[1]).booleanValue()) {
                    output.startElement("td");
                } else {
                    output.startElement("td", attributesred);
                }
                System.err.println("@@@td  7");
            }
            
            // A ": " prefix separates the result from the condition, for example ": false".
            writeNormal(output,": "+values[1]);

            if (!((Boolean)values[1]).booleanValue()) {
                if (!suppress) {
                    output.endElement("td");
                    System.err.println("@@@/td  8");
                    AttributesImpl attributesred = new AttributesImpl();
                    attributesred.addAttribute("", "bgcolor", "bgcolor", "string",
                            "red");
                    output.startElement("td", attributesred);
                    System.err.println("@@@td  9");
                }
                writeNormal(output, " Condition failed: "+ values[2]);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }        
    }

    
    protected void writeRelationSign(XMLOutput output) {
        // do nothing
    }

    protected void writeShortSource(XMLOutput output, Object sourceItem) {
        writeNormal(output, sourceItem + "-CasCondition: ");
    }    

    protected void writeLongSource(XMLOutput output, Object sourceItem) {
        try {
            output.startElement("tr");
            output.startElement("th");
            // The source item must be an OMVariable; its complete name labels the header cell, and
            // the row is left open.
            OMVariable var=(OMVariable)sourceItem;
	    writeNormal( output, var.getCompleteName() + "-CasCondition: " );
            output.endElement("th");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void writeSourceItem(XMLOutput output, Object sourceItem) {
        writeNormal(output, sourceItem + "");
    }
}
