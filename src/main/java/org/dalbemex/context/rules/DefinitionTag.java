/*
 * Presents a named definition. When on is false it writes only the title. Otherwise, with stretch
 * on, it writes an XForms trigger that opens a content case and stores a dom4j Document describing
 * the definition in a context variable for DefinitionAnchorTag to expand. With stretch off it
 * writes a plain ulink instead. A process-wide counter gives each stretched definition a unique
 * suffix N for the case ids BlankStretchDefinitionN and ContentStretchDefinitionN, which the
 * stored Document carries to the anchor tag.
 */
package org.dalbemex.context.rules;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultDocument;
import org.dom4j.tree.DefaultElement;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.context.variables.VariableException;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.xml.sax.SAXException;

public class DefinitionTag extends TagSupport {

    protected String location;
    protected String name;
    protected String graphType;
    protected String title;
    /**
     * Defaults to false, so without on="true" only the title text is emitted.
     */
    protected boolean on;
    protected boolean stretch = true;
    protected String jellyVariable = "";
    /**
     * Shared by every instance in the JVM, so ids keep growing across tags and renders.
     */
    protected static int staticCounter = 0;

    public DefinitionTag() {
    }

    public void setUrl(String attr) {
        location = attr;

    }

    public void setName(String attr) {
        name = attr;
    }

    public void setGraphType(String attr) {
        graphType = attr;

    }

    public void setTitle(String attr) {
        title = attr;
    }

    /**
     * Only "true", in any case, turns it on; setStretch parses the same way.
     */
    public void setOn(String attr) {
        on = Boolean.parseBoolean(attr);
    }

    public void setStretch(String attr) {
        stretch = Boolean.parseBoolean(attr);
    }

    public void setVar(String file) {
        jellyVariable = file;
    }

    public void setJellyvariable(String file) {
        jellyVariable = file;
    }

    /**
     * Reads root.stretch through the inherited context field, so the context must already be set
     * on the tag; a lookup failure becomes a RuntimeException. Because this assigns stretch too,
     * whichever of this and setStretch runs last decides the value, and a false attribute leaves
     * stretch as it is.
     */
    public void setFollowContext(String attr) {

        if (Boolean.parseBoolean(attr)) {
            SymbolTableManager symboltableManager = SymbolTableManager.getInstance();

            try {
                stretch = Boolean.parseBoolean("" + symboltableManager.getVariable("root.stretch", context).getValue());
            } catch (VariableException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Synchronized so that concurrent calls cannot get the same id; the first call returns 1.
     */
    static synchronized int uniqueID() {
        staticCounter++;
        return staticCounter;
    }

    public void doTag(XMLOutput output) {
        // An empty title falls back to the name; the field itself is changed, so the fallback
        // stays if the instance runs again.
        if (title == null || "".equals(title)) {
            title = name;
        }

        try {
            if (!on) {
                output.write(title);
            } else {
                // For a home H and a name N the default is H/definitions/N/index.mdf; it is stored
                // in the field, so later runs reuse it.
                if (this.location == null || "".equals(this.location)) {

                    ContextDocument relations =
                            TheoryGraphManager.getInstance().getDocument(getContext());
                    this.location = relations.getDocumentHome() + "/" + "definitions" + 
                    "/" + this.name+ "/index.mdf";
                    System.err.println("LOCATION " + this.location);
                }


                if (stretch) {

                    // One id per run ties together the open trigger, the case ids and the stored
                    // document.
                    int unique_id = DefinitionTag.uniqueID();
                    //xforms code
                    Namespace xformsNamespace = new Namespace("xforms", "http://www.w3.org/2002/xforms");
                    Namespace eventNamespace = new Namespace("ev", "http://www.w3.org/2001/xml-events");



                    Element xfLabelTrigger = new DefaultElement("label", xformsNamespace);
                    xfLabelTrigger.addText(title);

                    Element xfToggle = new DefaultElement("toggle", xformsNamespace);
                    xfToggle.addAttribute("case", "ContentStretchDefinition" + unique_id);
                    QName qName = new QName("event", eventNamespace);

                    xfToggle.addAttribute(qName, "DOMActivate");
                    Element xfTrigger = new DefaultElement("trigger", xformsNamespace);
                    xfTrigger.add(xfLabelTrigger);
                    xfTrigger.add(xfToggle);
                    xfTrigger.addAttribute("class", "defgroupbut");



                    Element xfCloseLabelTrigger = new DefaultElement("label", xformsNamespace);
                    xfCloseLabelTrigger.addText("Close");

                    Element xfCloseToggle = new DefaultElement("toggle", xformsNamespace);
                    xfCloseToggle.addAttribute("case", "BlankStretchDefinition" + unique_id);


                    xfCloseToggle.addAttribute(qName, "DOMActivate");
                    Element xfCloseTrigger = new DefaultElement("trigger", xformsNamespace);
                    xfCloseTrigger.add(xfCloseLabelTrigger);
                    xfCloseTrigger.add(xfCloseToggle);

                    SAXWriter saxWriter = new SAXWriter(output);
                    // Only the open trigger is written here; the content itself appears where
                    // DefinitionAnchorTag expands the stored variable.
                    saxWriter.write(xfTrigger);

                    // document describing the definition, stored in the jelly variable
                    Document definitionDocument = new DefaultDocument("variable");
                    // These element names are what DefinitionAnchorTag selects with //location,
                    // //name, //graphType, //blankstretch and //contentstretch, so renaming one
                    // breaks that tag.
                    Element definition = new DefaultElement("definition");
                    definitionDocument.setRootElement(definition);


                    Element location = new DefaultElement("location");
                    location.addText(this.location);
                    definition.add(location);

                    Element name = new DefaultElement("name");
                    name.addText(this.name);
                    definition.add(name);

                    Element graphType = new DefaultElement("graphType");
                    graphType.addText(this.graphType);
                    definition.add(graphType);

                    Element blankstretch = new DefaultElement("blankstretch");
                    blankstretch.addText("BlankStretchDefinition" + unique_id);
                    definition.add(blankstretch);

                    Element contentstretch = new DefaultElement("contentstretch");
                    contentstretch.addText("ContentStretchDefinition" + unique_id);
                    definition.add(contentstretch);
                    getContext().setVariable(jellyVariable, definitionDocument);
                } else {
                    // The link points at location with .md appended and shows the name, not the
                    // title.
                    Element url = new DefaultElement("ulink");
                    url.addAttribute("url", this.location + ".md");
                    url.addText(this.name);
                    SAXWriter saxWriter = new SAXWriter(output);
                    saxWriter.write(url);
                }
            }
        } catch (SAXException ex) {
            // Only SAX errors are caught; they are printed, and the tag returns normally.
            ex.printStackTrace();
        }
    }
}
