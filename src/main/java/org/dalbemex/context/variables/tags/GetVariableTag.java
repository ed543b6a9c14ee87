/*
 * A Jelly tag that reads a symbol table variable and delivers its value either into a Jelly
 * variable or to the XML output. The setters gather the variable name, an optional table id, an
 * optional date and an evaluate flag. doTag may split a dotted name into table and variable, then
 * asks the SymbolTableManager for the variable as at that date. The value goes out as a String for
 * text variables and as a dom4j Element for XML and OpenMath ones. OpenMath values are evaluated
 * first when evaluate is true.
 */
package org.dalbemex.context.variables.tags;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXWriter;
import org.dalbemex.context.variables.symboltable.OMVariable;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.dalbemex.context.variables.symboltable.Variable;
import org.dalbemex.context.variables.symboltable.XMLVariable;

public class GetVariableTag extends TagSupport
{
    protected String variableName;

    protected String jellyVariable;

    protected String symbolTableID;

    
    /**
     * Null, a caller-given date string, or a 14-digit yyyyMMddHHmmss stamp when the attribute was
     * "now".
     */
    protected String date;
    
    /**
     * Boolean.parseBoolean makes only "true", in any letter case, switch evaluation on; null and
     * anything else give false.
     */
    protected boolean evaluate;

    public GetVariableTag()
    {

    }

    public void setVariable(String variableName)
    {
        this.variableName = variableName;
    }

    public void setJellyvariable(String jellyvariable)
    {
        System.err.println("LOG: Setting jellyvariable '"+jellyvariable+"'");
        this.jellyVariable = jellyvariable;
    }

    public void setVar(String variable)
    {
        // Same field as setJellyvariable, so whichever attribute setter runs last decides the
        // target.
        this.jellyVariable = variable;
    }

    public void setSymboltableid(String symboltableid)
    {
        this.symbolTableID = symboltableid;
    }

    public void setEvaluate(String evaluate)
    {
        this.evaluate = Boolean.parseBoolean(evaluate);
    }
    
    public void setDate(String date)
    {
        // Matching ignores case, so "NOW" also becomes the current time, formatted as year, month,
        // day, hour, minute and second digits.
        if(date!=null&&"now".equalsIgnoreCase(date))
        {
            //simpleDateFormat is not thread safe
            SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
            this.date=sdf.format(new Date());
        }
        else
            this.date=date;
    }


    public void doTag(XMLOutput output)
    {

        System.err.println("====CALL doTAG getvartag");
        JellyContext ctx = getContext();
        // The instance variable must be in the context, or the resource lookup throws and the tag
        // fails before any value is read.
        Node instance = (Node) ctx.getVariable("instance");
        ((Node) instance.selectObject("/*/resource"))
                .getText();

        SymbolTableManager symbolTableManager = SymbolTableManager.getInstance();
        
        // Splits only when no table id was given and a dot follows the first character: "tbl.x"
        // gives table "tbl" and variable "x", ".x" is not split, and "a.b.c" keeps only "a" and
        // "b". The fields are overwritten, so a reused tag keeps the split values.
        if(symbolTableID==null&&variableName.indexOf('.')>0)
        {
            System.err.println("LOG: splitting variableName into variable and symbolTable '"+variableName+"'");
            String[] split=variableName.split("\\.");
            symbolTableID=split[0];
            variableName=split[1];
        }
        
        System.err.println("GetTag Symboltable ID " + this.symbolTableID);

        try
        {
            System.err.println("what is date?"+this.date);
            Variable var=symbolTableManager.getVariable(variableName, symbolTableID,
                    getContext(),this.date);
            System.err.println("VAR PROPERTIES "+var.getClass().getName());
            System.err.println("VAR PROPERTIES "+var.getProperties());
            System.err.println("VALUE RETURNED WAS: "+var);
            System.err.println("var text?: "+var.isTextValue());
            System.err.println("var value?: "+var.getValue());

            Element result = null;
            String result_str="";

            // Text variables become a string; XML variables, and OpenMath ones without evaluate,
            // yield their stored element; evaluated OpenMath yields the element from
            // evaluateValue. Any other kind leaves result null.
            if (var.isTextValue())
                result_str="" + var.getValue();
            else if (var.isXMLValue() ||(var.isOpenMathValue() && !evaluate))
                result = ((XMLVariable) var).getValue();
            else if (var.isOpenMathValue() && evaluate)
            {
                OMVariable omVariable = ((OMVariable) var);
                result = omVariable
                        .evaluateValue();
               System.err.println("Returning new value name:"+this.variableName+":   " + result.asXML());
            }
            
            if(jellyVariable!=null)
            {
                System.err.println("Storing value in Jellyvariable "+this.jellyVariable+":  "+result_str);
                if(var.isTextValue())
                    getContext().setVariable(jellyVariable, result_str);
                else
                {
                    System.err.println("Storing value in Jellyvariable "+this.jellyVariable+":  "+result);
                    getContext().setVariable(jellyVariable, result);
                }

            }
            else
            {
                // The writer turns the element into SAX events on the same output that text values
                // are written to.
                SAXWriter docWriter=new SAXWriter(output);
                if(var.isTextValue())
                {
                    output.write(result_str);
                }
                else
                    docWriter.write(result);
            }
        }
        catch (Exception e)
        {
            // Any failure, including lookup or cast errors, is printed and swallowed, so nothing
            // is stored or written.
            e.printStackTrace();
        }       
    }
}
