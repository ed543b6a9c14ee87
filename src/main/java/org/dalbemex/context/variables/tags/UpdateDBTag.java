/*
 * A Jelly tag that takes one symboltableid attribute and, in doTag, resolves it through the
 * SymbolTableManager singleton. The table's updateDB is then called with the same Jelly context
 * that was used for the lookup.
 */
package org.dalbemex.context.variables.tags;

import java.util.Set;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.variables.symboltable.SymbolTable;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;

/***********************************************************************
 * Looks up the symbol table with the given symboltableID in the
 * SymbolTableManager and asks it to update the database.
 ***********************************************************************/


public class UpdateDBTag extends TagSupport 
{

    protected String symboltableID;

    public UpdateDBTag()
    {
    }
    
    public void setSymboltableid(String symboltableid) 
    {
       symboltableID=symboltableid;
    }
    
    public void doTag(XMLOutput output) 
    {
        System.err.println("Searching for symboltable "+symboltableID);
        SymbolTableManager manager=SymbolTableManager.getInstance();
        // If the lookup yields null, the keySet call below throws a NullPointerException before
        // updateDB is reached.
        SymbolTable symbolTable= manager.getSymbolTable(symboltableID, getContext());
        
        System.err.println("Symboltable found "+symbolTable);
        
        Set set=symbolTable.keySet();
        set.iterator();
        
        // The current Jelly context is passed on, so the update runs against the same context as
        // the lookup.
        symbolTable.updateDB(getContext());

    }
}
