/*
 * Fetches the prior knowledge symbols from the context's current document and stores the
 * collection in the variable named by var.
 */
package org.dalbemex.context.theories.tags;

import java.util.Collection;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

/**
 * Tag class of the prior knowledge Symbols
 */
public class PriorKnowledgeSymbolsTag extends TagSupport {
    
   
    protected String var;
    
    public PriorKnowledgeSymbolsTag() {
    }
    
    public void setVar(String var) {
        System.err.println("Setting the var " + var);
        this.var = var;
    }
    
    public void doTag(XMLOutput xml){
        ContextDocument contextDocument = TheoryGraphManager.getInstance().getDocument(getContext());
        Collection result = contextDocument.getPriorKnowledgeSymbols(getContext());
        // Without a var value the collection is discarded and nothing is written.
        if( var != null && !"".equals(var)){
            getContext().setVariable(var, result);
        }
        
    }
}
