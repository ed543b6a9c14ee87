/*
 * A Jelly tag that reads one property of a symbol table variable. doTag looks the variable up by
 * name through the SymbolTableManager singleton and fetches the property named by the property
 * attribute. It then stores the value in the given Jelly variable, or writes its string form to
 * the output when none was named.
 */
package org.dalbemex.context.variables.tags;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.variables.VariableException;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.dalbemex.context.variables.symboltable.Variable;
import org.xml.sax.SAXException;

public class GetVariablePropertyTag extends TagSupport
{
    protected String variableName;
    protected String docID;
    protected String jellyVariable;
    protected String key;
    
    public GetVariablePropertyTag(){}
    
    public void setProperty(String key)
    {
        this.key=key;
    }
    
    public void setJellyvariable(String jellyvariable) 
    {
        this.jellyVariable=jellyvariable;
    }
    
    public void setVariableName(String variableName) 
    {
        this.variableName = variableName;
    }

    public void setDocID(String docID) 
    {
        this.docID = docID;
    }

    public void doTag(XMLOutput output) throws MissingAttributeException, JellyTagException 
    {
        SymbolTableManager symbolTableManager=SymbolTableManager.getInstance();  
        
        Variable var=null;
        try
        {
           var=symbolTableManager.getVariable(variableName, getContext());
        }
        catch (VariableException e)
        {
           e.printStackTrace();
           // Lookup failures are rethrown as JellyTagException, so the script run stops with the
           // cause attached.
           throw new JellyTagException(e);
        }
        
        Object value=var.getProperty(this.key);
        // A null property value is stored as null here, but on the output branch its toString call
        // throws a NullPointerException.
        if(jellyVariable!=null)
        {
            JellyContext ctx=getContext();
            ctx.setVariable(jellyVariable, value);
        }
        else
            try
            {
                output.write(value.toString());
            }
            catch (SAXException e)
            {
                // SAX write errors are printed and swallowed, so the tag finishes without writing
                // anything.
                e.printStackTrace();
            }
    }
}
