/*
 * A Jelly tag that fetches an XML-valued symbol table variable by name and optional table id. When
 * a date is set, the value is read as it was at that date. The value is cast to XMLVariable, and
 * its element is either stored in the named Jelly variable or streamed to the output as SAX
 * events.
 */
package org.dalbemex.context.variables.tags;

import org.apache.commons.jelly.XMLOutput;
import org.apache.commons.jelly.xpath.XPathTagSupport;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.dalbemex.context.variables.symboltable.Variable;
import org.dalbemex.context.variables.symboltable.XMLVariable;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXWriter;

public class GetXMLVariableTag extends XPathTagSupport
{
    protected String variableName;

    protected String jellyVariable;
    
    protected String docid;

    protected XPath test;

    protected String symbolTableID;
    
    protected String theoryGraphURL;
    
    protected String date;
    
    /**
     * False unless the attribute is set to "true".
     */
    protected boolean compoundOMExpr = false;
    
    public GetXMLVariableTag()
    {
        super();
    }

    public void setVariable(String variable)
    {
        this.variableName = variable;
    }
    
    public void setCompoundOMExpr(String compoundOMExpr)
    {
		// Only "true", in any letter case, sets the flag; null or other text clears it.
		this.compoundOMExpr = "true".equalsIgnoreCase(compoundOMExpr);
    }    
    
    public void setJellyvariable(String jellyvariable)
    {
        this.jellyVariable=jellyvariable;
    }
    
    public void setTheoryGraphURL(String theorygraphurl)
    {
        this.theoryGraphURL = theorygraphurl;
    }

    public void setTest(XPath test)
    {
        this.test = test;
    }  
    
    public void setSymboltableid(String symboltableid)
    {
        this.symbolTableID=symboltableid;
    }

    public void setDocid(String docid)
    {
        this.docid = docid;
    }

    public void setdate(String date)
    {
        this.date = date;
    }
    
    /**
     * Reads the value of the XML variable, as it was at the date when one is given, into
     * jellyvariable or else into the output.
     */
    public void doTag(XMLOutput output) 
    {
        try
        {
            // The table id and date go through unchanged, so either may be null here.
            Variable var = SymbolTableManager.getInstance().getVariable(variableName,
                    symbolTableID, getContext(), this.date);
            // A variable that is not an XMLVariable raises ClassCastException, which the catch
            // below prints, leaving both the context and the output untouched.
            Element result = ((XMLVariable) var).getValue();
            if (jellyVariable != null)
                getContext().setVariable(jellyVariable, result);
            else
                new SAXWriter(output).write(result);
        }
        catch (Exception e)
        {
            // Every failure is printed and swallowed; the tag never rethrows.
            e.printStackTrace();
        }
    }
}
