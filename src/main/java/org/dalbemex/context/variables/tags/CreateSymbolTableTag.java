/*
 * A Jelly tag that registers a new symbol table with the SymbolTableManager singleton. The
 * attribute setters collect the table id, the theory graph URL and a set of parent tables, and
 * setNeus resolves parent ids into table objects as soon as the attribute is set. doTag then reads
 * the resource text of the context's instance node and uses it as the table id when none was
 * given. It hands the id, the parents and the URL to createSymbolTable.
 */
package org.dalbemex.context.variables.tags;

import java.util.Collection;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Node;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;

public class CreateSymbolTableTag extends TagSupport
{
    protected String symbolTableID;
    /**
     * A set, so adding the same table object twice leaves a single parent entry.
     */
    protected Collection parents=new HashSet();
    protected String theoryGraphURL;
    protected String theoryID;
    
    public CreateSymbolTableTag(){}
    

    public void setSymboltableid(String symboltableid)
    {
        this.symbolTableID=symboltableid;
        System.err.println("Set symboltable "+symboltableid);
    }

    public void setTheoryGraphURL(String theorygraphurl)
    {
        this.theoryGraphURL = theorygraphurl;
    }
    
    public void setTheoryID(String url)
    {
        this.theoryID=url;
    }
    
    public void setNeus(String parents)
    {
        System.err.println(">>><<<");
        SymbolTableManager symbolTableManager=SymbolTableManager.getInstance();
        
        // Ids may be separated by commas or semicolons and are trimmed, so "a, b;c" gives a, b and
        // c; an empty string adds nothing.
        StringTokenizer st=new StringTokenizer(parents, ",;");
        while(st.hasMoreTokens())
            this.parents.add(symbolTableManager.getSymbolTable(st.nextToken().trim(), getContext()));
        System.err.println(">>>!!!"+parents);
    }


    public void doTag(XMLOutput output) 
    {
        System.err.println("Creating!");
        SymbolTableManager symbolTableManager=SymbolTableManager.getInstance();  

        JellyContext ctx=getContext();
        // The instance variable must be present in the context, or the resource lookup below
        // throws a NullPointerException.
        Node instance = (Node) ctx.getVariable("instance");
        String resource=((Node)instance.selectObject("/*/resource")).getText();    

        Node mathdoxcontext = (Node) ctx.getVariable("mathdoxcontext");
        ((Node)mathdoxcontext.selectObject("/*//username")).getText();
        ((Node)mathdoxcontext.selectObject("//password")).getText();

        System.err.println("Creating met resource "+resource);

        String base=null; 

        // An explicit symboltableid wins; with none set and resource "doc1", the table is created
        // as "doc1".
        if(symbolTableID==null)
            base=resource;
        else
            base=symbolTableID;

        symbolTableManager.createSymbolTable(base, false, this.parents, theoryGraphURL, ctx);
    }
}
