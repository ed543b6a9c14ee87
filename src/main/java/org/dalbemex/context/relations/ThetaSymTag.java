package org.dalbemex.context.relations;

import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

/**
 * Retrieve $\Theta_s(c)$. The result is either printed, or put in a context-variable.
 */
public class ThetaSymTag extends TagSupport {

    /**
     * The name of the symbol that is used.
     */
    protected String symbol;
    
    /**
     * The name of the Jelly-variable where the result should be placed. If this is not set, then the result should be written to the output of the doTag-method.
     */
    protected String jellyVariable;

    /**
     * Set the symbol to be used in determining the theory nodes.
     *
     * @param symbol - the symbol
     */
    public void setSymbol(String symbol) {
	this.symbol=symbol;
    }

    /**
     * @param var - the name of the variable.
     */
    public void setVar(String var) {
        jellyVariable = var;
    }             
     
    /**
     * Put the resulting mappings in a variable/print them out.
     *
     * @param output - the XMLOutput 
     */    
    public void doTag(XMLOutput output) throws JellyTagException {
        // If a variable name is set, the result goes into the Jelly context and nothing is
        // written. Otherwise the result is written as text.
        TheoryGraphManager tm = TheoryGraphManager.getInstance();
        ContextDocument relations;
        relations=tm.getDocument(getContext());
	try {
	    System.err.println("LOG: symbol is "+symbol);
	    Set result = relations.getThetaSymRelation( getContext(), symbol );
	    // An empty name counts as unset.
	    if ((jellyVariable != null) && !"".equals(jellyVariable)) {
		getContext().setVariable(jellyVariable, result);
	    } else {
		// Written as the set's toString, for example "[a, b]". A null result is written as "null".
		output.write(""+result);
	    }
	} catch (SAXException e) {
	    // A write failure is only printed and does not fail the tag.
	    e.printStackTrace();
	}
    }
}
