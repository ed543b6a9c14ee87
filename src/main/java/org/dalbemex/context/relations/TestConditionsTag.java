/*
 * Renders a table of condition-test results for one named variable. doTag looks the variable up
 * through the symbol table manager. For an OpenMath variable that has conditions, it writes a
 * header row, then a CAS-Conditions section and an XPath-Conditions section, one row per result
 * array, and returns. Every other outcome ends in writeMap with a map from the variable name to an
 * array {name, false, message}, or an empty map. The overridden write hooks render arrays of that
 * shape as table cells.
 */
package org.dalbemex.context.relations;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dalbemex.context.variables.VariableException;
import org.dalbemex.context.variables.symboltable.OMVariable;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.dalbemex.context.variables.symboltable.Variable;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class TestConditionsTag extends RelationsBaseTag {


    /**
     * Attribute value used both as the symbol-table lookup key and as the label prefix in
     * writeLongSource.
     */
    String variable;

    /**
     * The name of the variable for which the conditions should be tested.
     *
     * @param variable - the variable
     */
    public void setVariable(String variable) {
        this.variable=variable;
    }

    /**
     * Write out the the table resulting from testing the conditions for the given variable.
     *
     * @param output - the output of the Jelly compiler
     */
    public void doTag(XMLOutput output) throws JellyTagException {
        ContextDocument contextDocument = ContextDocument.getContextDocument( getContext() );
        SymbolTableManager stm = SymbolTableManager.getInstance();
        // This map only ever receives the variable mapped to its false row (condition, false,
        // message). It stays empty when the variable has conditions.
        Map result = new HashMap();
        Variable var = null;
        try {
            System.err.println("1st try");
            // Throws VariableException when the variable cannot be read; the outer catch turns
            // that into a false row.
            var = stm.getVariable(variable, getContext());
            // Only OpenMath variables can be cast to OMVariable below, so anything else becomes a
            // single false row instead of a table.
            if (!var.isOpenMathValue()) {
                result.put(variable, new Object[] { variable, false, "not an OpenMath variable" });
            } else {
                OMVariable omvar=(OMVariable)var;
                System.err.println("Variable "+var+" has conditions"+omvar.hasConditions());
                // Without conditions, only a plain message is written, and the map passed to
                // writeMap stays empty.
                if (omvar.hasConditions()) {
                    try {
                        System.err.println("2nd try");
                        Set set;
                        AttributesImpl attributes = new AttributesImpl();
                        attributes.addAttribute("", "class", "class", "string",
						       "conditionstable");

                        output.startElement("table", attributes);
                        
                        // The header row has a blank type column, then Condition, Result and
                        // Message. typesAtt and listAtt are reused for the CAS section's cells
                        // below.
                        output.startElement("tr");
			AttributesImpl typesAtt = new AttributesImpl();
			typesAtt.addAttribute("", "class", "class", "string",
						       "conditionstypes");
			output.startElement("th", typesAtt);
			output.endElement("th");

			AttributesImpl listAtt = new AttributesImpl();
			listAtt.addAttribute("", "class", "class", "string",
						       "conditionslist");
			output.startElement("th", listAtt);
			output.write("Condition");
			output.endElement("th");
			

			AttributesImpl resultAtt = new AttributesImpl();
			resultAtt.addAttribute("", "class", "class", "string",
						       "conditionsresult");
			output.startElement("th", resultAtt);
			output.write("Result");
			output.endElement("th");
			
			AttributesImpl messageAtt = new AttributesImpl();
			messageAtt.addAttribute("", "class", "class", "string",
						       "conditionsmessage");
			output.startElement("th",  messageAtt);
			output.write("Message");
			output.endElement("th");
			output.endElement( "tr" );
			// Each element of the returned set is cast to Object[], and each array element becomes
			// one td.
			set = omvar.testAllCasConditions();
			Iterator it = set.iterator();
			// The section's first row is opened here with the type label, and the first result row
			// continues it, which is why firstRow skips opening a new tr.
			output.startElement("tr");

			output.startElement("th",  typesAtt);
			output.write("CAS-Conditions");


			output.endElement("th");

			// For an empty set, a placeholder cell is written and the row opened above is closed
			// here, because the loop never runs.
			if (!it.hasNext()) {
			    output.startElement("th",  listAtt);
			    output.write("No CAS-conditions");
			    output.endElement("th");
			    output.endElement( "tr" );
			}

			boolean firstRow=true;
			while (it.hasNext()) {
			    // Later rows get a new tr and an empty th, so their cells line up under the first
			    // row's cells, past the type column.
			    if (!firstRow) {
				output.startElement("tr");
				output.startElement("th",  listAtt);
				output.endElement("th");
			    }
			    firstRow=false;

			    Object[] objects = (Object[]) it.next();
			    for (int i = 0; i < objects.length; i++) {
				// The cell class is chosen from the string form compared case-insensitively. For
				// example, the row {cond, Boolean.FALSE, "msg"} gives noborder,
				// conditionresultfalse, noborder, assuming cond does not print as true or false.
				if ("false".equalsIgnoreCase(""+objects[i]))
				    {
					AttributesImpl attributesfalse = new AttributesImpl();
					attributesfalse.addAttribute("", "class", "class", "string",
								     "conditionresultfalse");
					output.startElement("td", attributesfalse);
				    }
				else if ("true".equalsIgnoreCase(""+objects[i]))
				    {
					AttributesImpl attributestrue = new AttributesImpl();
					attributestrue.addAttribute("", "class", "class", "string",
								     "conditionresulttrue");

					output.startElement("td", attributestrue);
				    } else
				    {
					AttributesImpl attributesnoborder = new AttributesImpl();
					attributesnoborder.addAttribute("", "class", "class", "string",
								     "noborder");

					output.startElement("td", attributesnoborder);
				    }
				// dom4j Elements are serialized as XML; any other value is printed through string
				// concatenation, so null prints as "null".
				if (objects[i] instanceof Element) {
				    writeXML(output, (Element) objects[i]);
				} else {
				    output.write(""+objects[i]);
				}
				output.endElement("td");
			    }
			    output.endElement("tr");
			}
                        // XPath-conditions
			System.err.println("testing XPATH CONDITIONS");
			// The XPath results use the same row layout as the CAS section, with the type label
			// cell and padding cells written without class attributes.
			set = omvar.testAllXPathConditions();
			System.err.println("done testing XPATH CONDITIONS "+set);
			it = set.iterator();
			output.startElement("tr");
			output.startElement("th");
			output.write("XPath-Conditions");
			output.endElement("th");
			if (!it.hasNext()) {
			    output.startElement("th");
			    output.write("No XPath-conditions");
			    output.endElement("th");
			    output.endElement( "tr" );
			}
			firstRow=true;
			while (it.hasNext()) {
			    if (!firstRow) {
				output.startElement("tr");
				output.startElement("th");
				output.endElement("th");
			    }
			    firstRow=false;
			    
			    Object[] objects = (Object[]) it.next();
			    for (int i = 0; i < objects.length; i++) {
				if ("false".equalsIgnoreCase(""+objects[i]))
				    {
					AttributesImpl attributesfalse = new AttributesImpl();
					attributesfalse.addAttribute("", "class", "class", "string",
								     "conditionresultfalse");
					output.startElement("td", attributesfalse);
				    }
				else if ("true".equalsIgnoreCase(""+objects[i]))
				    {
					AttributesImpl attributestrue = new AttributesImpl();
					attributestrue.addAttribute("", "class", "class", "string",
								     "conditionresulttrue");
					output.startElement("td", attributestrue);
				    } else
				    {
					AttributesImpl attributesnoborder = new AttributesImpl();
					attributesnoborder.addAttribute("", "class", "class", "string",
								     "noborder");
					output.startElement("td", attributesnoborder);
				    }


				if (objects[i] instanceof Element) {
				    writeXML(output, (Element) objects[i]);
				} else {
				    output.write(""+objects[i]);
				}
				output.endElement("td");
			    }
			    output.endElement("tr");
			}
			// Returning here skips writeMap, so the table is the only output in this case.
			output.endElement( "table" );

                        return;
                    } catch (Exception e) {
                        // Wraps any failure from testing or writing, including SAXException, as an
                        // unchecked exception.
                        throw new RuntimeException(e);
                    }
                } else {
                    writeNormal(output,"No conditions found for this variable");
                }
		System.err.println("LOGRESULT: "+result);
            }
        } catch (VariableException e) {
            e.printStackTrace();
            // The unreadable-variable case still produces output: one false row with an
            // explanatory message, rendered by writeMap below.
            result.put(variable, new Object[] { variable, false, "the variable cannot be read" });
        }
        // Reached for non-OpenMath, condition-less or unreadable variables. In the condition-less
        // case, result is empty.
        writeMap(output, result);
    }


    protected void writeRelationSign(XMLOutput output) {
        // do nothing
    }

    protected void writeSourceItem(XMLOutput output, Object sourceItem) {
        writeNormal(output, sourceItem + "");
    }

    protected void writeDestinationItem(XMLOutput output, Object destinationItem) {
        // Expects {condition, Boolean result, message}. Unless suppress is set, it writes the
        // condition cell, a result cell with a red background when false, and for a failure a
        // further red cell. It then closes the cell and the row. For example, {"v", false, "not an
        // OpenMath variable"} gives the cells v, false and " Condition failed: not an OpenMath
        // variable".
        Object[] values = (Object[]) destinationItem;
        try {
            if (!suppress) {
                // A null or empty array only closes the current row when output is not suppressed.
                if (values==null || values.length == 0) {
                    output.endElement("tr");
                    System.err.println("@@@/tr  4");
                    return;
                }
                
            } 
            if (!suppress) {
                output.startElement("td");
            }
            
            if (values[0] instanceof Element) {
                writeXML(output, (Element) values[0]);
            } else {
                // A non-Element condition is cast to String, so it must be a String.
                writeNormal(output, (String) values[0]);
            }
                
            if (!suppress) {
                output.endElement("td");
                System.err.println("@@@/td  6");
                AttributesImpl attributesred = new AttributesImpl();
                attributesred.addAttribute("", "bgcolor", "bgcolor", "string",
                        "red");
                // values[1] must be a Boolean; the autoboxed false used in doTag satisfies this.
                if (((Boolean)values[1]).booleanValue()) {
                    output.startElement("td");
                } else {
                    output.startElement("td", attributesred);
                }
                System.err.println("@@@td  7");
            }
            
            // The result text is written even when suppress is set; only the surrounding cell
            // markup is skipped.
            writeNormal(output,""+values[1]);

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
            if (!suppress) {
                output.endElement("td");
                output.endElement("tr");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }        
    }

    protected void writeShortSource(XMLOutput output, Object sourceItem) {
        writeNormal(output, sourceItem + "-CasCondition: ");
    }    

    /**
     * Opens a row and writes a header cell "variable-sourceItem: ", for example "x-pos: " for
     * variable "x" and item "pos", leaving the row open for the cells that follow.
     */
    protected void writeLongSource(XMLOutput output, Object sourceItem) {
        try {
            output.startElement("tr");
            output.startElement("th");
            writeNormal( output, variable+"-" + sourceItem + ": " );
            output.endElement("th");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Nests a table inside one td with one row per array. The first element is rendered as XML if
     * it is an Element, and every later element is rendered as text. An empty tr follows the cell.
     */
    protected void writeSet(XMLOutput output, Set item) {
        try {
            output.startElement("td");
            output.startElement("table");
            Iterator items = item.iterator();
            while (items.hasNext()) {
                // each item is an array; the first element represents the condition
                output.startElement("tr");
                Object[] objects = (Object[]) items.next();
                if (objects[0] instanceof Element) {
                    output.startElement("td");
                    writeXML(output, (Element) objects[0]);
                    output.endElement("td");
                } else {
                    output.startElement("td");
                    writeNormal(output, ""+objects[0]);
                    output.endElement("td");
                }
                for (int i = 1; i < objects.length; i++) {
                    output.startElement("td");
                    writeNormal(output, ""+objects[i]);
                    output.endElement("td");
                }
                output.endElement("tr");
            }
            output.endElement("table");
            output.endElement("td");
            output.startElement("tr");
            output.endElement("tr");
        } catch (SAXException e) {
        }
    } 
}
