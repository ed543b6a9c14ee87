package org.dalbemex.context.relations;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.dalbemex.context.Theories;
import org.dalbemex.context.Theory;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

/**
 * Retrieve $\Theta_v(c)$. The result is either printed, or put in a context-variable.
 */
public class ThetaVarTag extends RelationsBaseTag {

    /**
     * The name of the variable that is used.
     */
    String variable;

    /**
     * Whether the resulting set is put in the context instead of being written to the output.
     */
   protected boolean asList = false;

    /**
     * Set the variable to be used in determining the theory nodes.
     *
     * @param variable - the variable
     */
    public void setVariable(String variable) {
        this.variable=variable;
    }

   /**
     * Whether the resulting set is put in the context instead of being written to the output.
     *
     * @param b - true to put the result in the context
     */
    public void setAsList(boolean b) {
        this.asList = b;
    }             
     
    /**
     * Put the resulting mappings in a variable/print them out. 
     *
     * @param output - the XMLOutput 
     */
    public void doTag(XMLOutput output) throws JellyTagException {
        TheoryGraphManager tm = TheoryGraphManager.getInstance();
        ContextDocument relations=tm.getDocument(getContext());
        Set set = relations.getThetaVarRelation( getContext(), variable );
	// A null set means the variable occurs on no nodal page and produces a one-cell message table.
	// An empty but non-null set still goes down the branches below.
	if (set==null) {
	    writeNoTheories(output);
	} else {
	    if (asList) {
		// With asList set, nothing is written; the set is only handed to the context.
		addVariable2Context( set );
	    } else {
		processSet( output, set );
	    }
	}
    }
    
    /**
     * Write message indicating there were no matches found.
     * @param output 
     */
    protected void writeNoTheories(XMLOutput output) {
	try {
	    output.startElement("table");
	    output.startElement("tr");
	    output.startElement("td");
	    output.write( "No occurences on any nodalpages" );
	    output.endElement("td");
	    output.endElement("tr");
	    output.endElement("table");
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}               
    }

    protected void writeDestinationItem(XMLOutput output, Object destinationItem) {
	writeNormal(output, ""+destinationItem);
    }

    protected void writeRelationSign(XMLOutput output) {
        try {
            Element phrase = new DefaultElement("phrase");
            phrase.addAttribute("role", "math");
            // The Java escape yields the literal LaTeX \Theta_v, that is, Theta with subscript v.
            phrase.add(new DefaultText("\\Theta_v"));
            SAXWriter writer = new SAXWriter(output);
            writer.write(phrase);
        } catch (SAXException e) {            
            e.printStackTrace();
        }
     }


    /**
     * The source hooks below are empty, so only the set of theory nodes is shown.
     */
    protected void writeShortSource(XMLOutput output, Object sourceItem) {
        // do nothing
    }

    protected void writeSourceItem(XMLOutput output, Object sourceItem) {
        // do nothing
    }

    protected void writeLongSource(XMLOutput output, Object sourceItem)  throws SAXException {
        // do nothing
    }
    
    /**
     * Writes one listitem per node id, labelled "id-title", for example "algebra-Groups". Set
     * elements must be Strings.
     */
    protected void writeSet(XMLOutput output, Set set) {
	ContextDocument contextDocument = ContextDocument.getContextDocument( getContext() );
System.err.println("HIERTESTHIER2 "+variable+"  ---"+set);
	try {
	    Iterator it=set.iterator();


	    System.err.println("itemizedlist");
	    output.startElement("itemizedlist");
	    
	    while (it.hasNext()) {
		
		String id = (String) it.next();
		
		System.err.println("testing "+id);
		// Null ids are skipped and produce no list item.
		if (id==null) { System.err.println("Skipping"); continue; }

		System.err.println("listitem");
		output.startElement("listitem");
		// The id must name a node in the theory graph, because its title is read directly.
		Theory theory = (Theory) Theories.findNode(contextDocument.getTheoryGraph(),id);
		writeTheory(output, id+"-"+theory.getValue("title"));
		output.endElement("listitem");
		
	    }
	    output.endElement("itemizedlist");
	    
	} catch (SAXException e) {
	    // SAX failures are rethrown unchecked, with the original exception's text in the message.
	    throw new RuntimeException(
				       "a SAX exception was thrown, exception was:\n" + e);
	}            
    }


}
