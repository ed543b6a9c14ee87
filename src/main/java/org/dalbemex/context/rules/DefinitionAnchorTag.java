/*
 * Expands a definition described by a dom4j Document held in a context variable, using the same
 * element names DefinitionTag writes. It emits an xforms:switch with an empty case and a content
 * case, whose ids are the blankstretch and contentstretch texts. If the definition name is owned
 * at the date in root.date, the empty case starts selected; otherwise the content case does. The
 * content case runs the Jelly script at location inside a definition element and ends with a Close
 * trigger that toggles back to the empty case.
 */
package org.dalbemex.context.rules;

import org.apache.commons.jelly.JellyException;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DefinitionAnchorTag extends TagSupport {

    protected String jellyVariable = "";

    /**
     * Both setters write the same field, so whichever attribute is applied last wins.
     */
    public void setJellyvariable(String file) {
        this.jellyVariable = file;
    }
    public void setVar(String file) {
        this.jellyVariable = file;
    }
    
    public DefinitionAnchorTag() {
    }

    public void doTag(XMLOutput output)
            throws MissingAttributeException, JellyTagException {

        try {
        // The variable must hold a Document containing all five elements; when one is missing,
        // selectSingleNode returns null and getText throws, and the catches below do not handle
        // that.
        Document result = (Document) getContext().getVariable(jellyVariable);
        String name = result.selectSingleNode("//name").getText();
        String graphType = result.selectSingleNode("//graphType").getText();
        String location = result.selectSingleNode("//location").getText();
        String blankStretch = result.selectSingleNode("//blankstretch").getText();
        String contentStretch = result.selectSingleNode("//contentstretch").getText();



        Namespace xformsNamespace= new Namespace("xforms", "http://www.w3.org/2002/xforms");
        Namespace eventNamespace= new Namespace("ev", "http://www.w3.org/2001/xml-events");
        
        
        String namespace_url = "http://www.w3.org/2002/xforms";

        AttributesImpl attrs = new AttributesImpl();
        // The switch is opened with raw SAX calls and is closed only at the end of this try block.
        output.startElement(namespace_url, "switch", "xforms:switch", attrs);
      boolean selected = false;
        // determine whether the definition is already owned at the current date
        ContextDocument relations =
                    TheoryGraphManager.getInstance().getDocument(getContext());
        // Any failure looking up the date or the ownership, including a missing root.date, falls
        // back to not owned, which opens the content case.
        try {
            SymbolTableManager symboltableManager = SymbolTableManager.getInstance();
            String mmdate = (String) symboltableManager.getVariable("root.date", getContext()).getValue();
             selected = Theories.isOwnedTheoryName(getContext(),relations.getGraph(graphType), name, mmdate);
        }
            catch(Exception e) {
            selected = false;
        }
        attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "id", "CDATA", blankStretch);
        // The empty case is selected when the definition is already owned, so known prior
        // knowledge stays collapsed; the content case below gets the opposite flag.
        attrs.addAttribute("", "selected", "selected", "CDATA", "" +  selected);
output.startElement(namespace_url, "case", "xforms:case", attrs);
            output.endElement(namespace_url, "case", "xforms:case");
      attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "id", "CDATA", contentStretch);
        attrs.addAttribute("", "class", "class", "CDATA", "def-group-header");

        attrs.addAttribute("", "selected", "selected", "CDATA", "" +  !selected);
output.startElement(namespace_url, "case", "xforms:case", attrs);
        AttributesImpl dattrs = new AttributesImpl();
        dattrs.addAttribute("", "class", "class", "string", "keyworddefinition");
        output.startElement("definition", dattrs);

        //header
                    AttributesImpl ddattrs = new AttributesImpl();
                    ddattrs.addAttribute("","class", "class", "string", "boxtitle");
                    output.startElement("para", ddattrs);
                    output.write("Prior knowledge");
                     output.endElement("para");

                     // The notice is written only when the definition is not owned, which is also
                     // when this case starts open.
                     if(!selected) {
                     output.write("(Knowledge has not yet been mastered: additional content is inserted)");
                     }

          // The definition script writes straight into the definition element here, between the
          // header and the Close trigger.
          getContext().runScript(location, output);

          Element xfCloseLabelTrigger = new DefaultElement("label", xformsNamespace);
        xfCloseLabelTrigger.addText("Close");

        Element xfCloseToggle = new DefaultElement("toggle", xformsNamespace);
        // The Close toggle targets the empty case's id, which collapses the switch again when
        // activated.
        xfCloseToggle.addAttribute("case", blankStretch);
        QName qName = new QName("event", eventNamespace);

        xfCloseToggle.addAttribute(qName, "DOMActivate");
        
        Element xfCloseTrigger = new DefaultElement("trigger", xformsNamespace);
        xfCloseTrigger.add(xfCloseLabelTrigger);
        xfCloseTrigger.add(xfCloseToggle);
        SAXWriter saxWriter = new SAXWriter(output);
       
        saxWriter.write(xfCloseTrigger);
         
          
                     // Elements close in reverse order of opening: definition, then case, then
                     // switch.
                     output.endElement("definition");
          output.endElement(namespace_url, "case", "xforms:case");
          output.endElement(namespace_url, "switch", "xforms:switch");
        } catch(JellyException e) {
            e.printStackTrace();
            System.err.println(e);
        } catch(SAXException se) {
            se.printStackTrace();
        }

    }
}
