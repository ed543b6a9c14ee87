package org.dalbemex.context.variables.tags;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Node;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;

/***********************************************************************
 * This jelly tag is used to set parent and child relationships
 * between symbol tables.
 ***********************************************************************/

public class SetParentSymboltableTag extends TagSupport
{
    /***********************************************************************
     * The id of the parent symbol table. If this is null, the resource
     * of the current instance is used.
     ***********************************************************************/

    protected String parentid = null;

    /***********************************************************************
     * The symbol table to which the parent table will be assigned.
     ***********************************************************************/

    protected String childid = null;

    /***********************************************************************
     * Indicates the priority ordered ranking for the parent symbol tables.
     * All symbol tables will have 0 as the default priority but in case
     * multiple parents are introduced we use this as a way to indicate the
     * priority of each parent.
     ***********************************************************************/

    protected int priority = 0;

    public SetParentSymboltableTag()
    {
        
    }

    public void setParentid(String parent)
    {
        System.err.println("the parent id = " + parent);
        parentid=parent;
    }

    public void setChildid(String child)
    {
        childid = child;
    }

    /**
     * Passed unchanged to setParent; it is 0 unless the attribute is given.
     */
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    /**
     * When no parentid is given, the instance resource becomes the parent, for this run only.
     * instance must be present in the context, or the lookup throws a NullPointerException.
     */
    public void doTag(XMLOutput output) 
    {
        JellyContext ctx = getContext() ;
        Node instance = (Node)ctx.getVariable("instance");
        String resource = ((Node)instance.selectObject("/*/resource")).getText();

        String parent = parentid;
        if (parentid == null)
        {
            parent = resource;
            System.err.println(resource+"will become parent id " + parent);
        }

        SymbolTableManager symbolTableManager = SymbolTableManager.getInstance();  
        // The arguments go parent first, then child.
        symbolTableManager.setParent(parent, childid, this.priority);
    }


}
