/*
 * Renders the complete Theta relation for symbols. It takes the map from getThetaSymRelation for
 * the current context and hands it to the base-class processMap. The overridden hooks supply the
 * pieces: a math phrase containing \Theta as the relation sign, sources written with writeSymbol,
 * and each destination as a link titled with the theory node's title. initialWork opens a bordered
 * full-width table and writes headers unless suppress is set.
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

public class ThetaSymCompleteTag extends RelationsBaseTag {

    public void setVar(String var) {
        // Stores the name in the inherited jellyVariable field.
        jellyVariable = var;
    }             

    public void doTag(XMLOutput output) throws JellyTagException {
        TheoryGraphManager tm = TheoryGraphManager.getInstance();
        ContextDocument relations;
        relations = tm.getDocument(getContext());
        Map map = relations.getThetaSymRelation(getContext());
        processMap(output, map);
    }

    protected void writeRelationSign(XMLOutput output) {
        try {
            // The phrase is built as a dom4j element and streamed through SAXWriter, so it reaches
            // the Jelly output as SAX events rather than escaped text.
            Element phrase = new DefaultElement("phrase");
            phrase.addAttribute("role", "math");            
            phrase.add(new DefaultText("\\Theta"));
            SAXWriter writer = new SAXWriter(output);
            writer.write(phrase);
        } catch (SAXException e) {            
            e.printStackTrace();
        }        
    }

    protected void writeSourceItem(XMLOutput output, Object sourceItem) {
        writeSymbol(output, ""+sourceItem);
    }

    protected void writeDestinationItem(XMLOutput output, Object destinationItem) {
	ContextDocument contextDocument = ContextDocument.getContextDocument( getContext() );
	DirectedGraph theoryGraph = contextDocument.getTheoryGraph();
	// The destination's string form is used as the node id. The found node is cast to Theory, and
	// its "title" value is cast to String.
	Theory theory = (Theory) Theories.findNode(theoryGraph,""+destinationItem);
	String title=(String) theory.getValue("title");

	try {
	    AttributesImpl attributes = new AttributesImpl();
	    // The link target is the document home plus "/nodalpages/<id>/index.md"; for example, home
	    // "/doc" and id "alg" give "/doc/nodalpages/alg/index.md". The raw id follows in
	    // parentheses after the title.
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
                // The table is only opened here; no end tag is written in this class.
                output.startElement( "table", attributes );
                writeHeaders(output);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
