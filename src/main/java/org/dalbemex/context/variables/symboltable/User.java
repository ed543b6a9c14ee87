/*
 * Holds one user's context, symbol tables by ID and last-access time; reading the tables through
 * getSymbolTables refreshes that time, which SymbolTableManager's watch thread compares with its
 * 15-second cutoff, while getLastSeen leaves it unchanged.
 */
package org.dalbemex.context.variables.symboltable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.jelly.JellyContext;

/**
 * Class representing a combination of visitor, e.g. analog to Java sessions.
 * 
 */
public class User {
    
    protected JellyContext context;

    protected Date lastSeen;

    protected Map symbolTables = new HashMap();

    public User(JellyContext context) {

	this.context = context;
	this.lastSeen = new Date();

	this.symbolTables = new HashMap();
    }

    public Map getSymbolTables() {

	this.lastSeen = new Date();

	return this.symbolTables;
    }

    public Date getLastSeen() {

	return this.lastSeen;
    }

    public JellyContext getStoredContext() {

	return this.context;
    }
}
