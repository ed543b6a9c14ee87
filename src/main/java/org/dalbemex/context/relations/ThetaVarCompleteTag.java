/*
 * Renders the complete Theta relation for variables. It passes the map from getThetaVarRelation
 * for the current context to the base-class processMap and lets the overridden hooks draw each
 * part. The relation sign is a math phrase holding \Theta, and source items are written as plain
 * text. Each destination becomes a link to its theory node's page, titled from the node.
 * initialWork opens a bordered full-width table with headers unless suppress is set.
 */
package org.dalbemex.context.relations;

import java.util.Map;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.Theory;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ThetaVarCompleteTag extends RelationsBaseTag {

    /**
     * @param var - the name of the Jelly-variable where the result should be placed. If this is
     * not set, then the result should be written to the output of the doTag-method.
     */
    public void setVar(String var) {
        // The name lands in the inherited jellyVariable field.
        jellyVariable = var;
    }             
    
    public void doTag(XMLOutput output) throws JellyTagException {
        TheoryGraphManager tm = TheoryGraphManager.getInstance();
        ContextDocument relations = tm.getDocument(getContext());
        Map result = relations.getThetaVarRelation( getContext() );
        processMap(output, result);
    }

    protected void writeRelationSign(XMLOutput output) {
        try {
            Element phrase = new DefaultElement("phrase");
            phrase.addAttribute("role", "math");
            phrase.add(new DefaultText("\\Theta"));
            SAXWriter writer = new SAXWriter(output);
            // The dom4j phrase is sent through SAXWriter so the Jelly output receives it as
            // element events, not escaped text.
            writer.write(phrase);
        } catch (SAXException e) {            
            e.printStackTrace();
        }
    }

    protected void writeSourceItem(XMLOutput output, Object sourceItem) {
        try {
            // Writes the source's string form directly; a SAXException is only printed, so the
            // rendering goes on.
            output.write(""+sourceItem);
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    protected void writeDestinationItem(XMLOutput output, Object destinationItem) {

	ContextDocument contextDocument = ContextDocument.getContextDocument( getContext() );
	DirectedGraph theoryGraph = contextDocument.getTheoryGraph();
	// The destination's string form is the node id. The result is cast to Theory, and its "title"
	// value must be a String.
	Theory theory = (Theory) Theories.findNode(theoryGraph,""+destinationItem);
	String title=(String) theory.getValue("title");

	try {
	    AttributesImpl attributes = new AttributesImpl();
	    // The URL is built as document home + "/nodalpages/" + id + "/index.md", for example
	    // "/doc/nodalpages/n1/index.md" for home "/doc" and id "n1".
	    attributes.addAttribute("", "url", "url", "string",
				    contextDocument.getDocumentHome()
				    +
				    "/nodalpages/"
				    +
				    destinationItem
				    +
				    "/index.md" 
				    );
	    
	    output.startElement( "ulink", attributes );
	    output.write( title  );
	    output.endElement( "ulink" );
	    writeNormal(output, "   ("+destinationItem+")");
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}        
    }


    protected void initialWork(XMLOutput output) {
        try {
            if (!suppress) {
                AttributesImpl attributes = new AttributesImpl();
                attributes.addAttribute("", "border", "border", "string",
                        "1");
                attributes.addAttribute("", "width", "width", "string",
                        "100%");
                attributes.addAttribute("", "align", "align", "string",
                        "left");
                // The table is opened but not closed in this class.
                output.startElement( "table", attributes );
                writeHeaders(output);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


}
