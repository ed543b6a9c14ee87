package org.dalbemex.context.variables.symboltable;

import org.apache.commons.jelly.JellyContext;

/**
 * A symbol table backed by a theory graph URL and a Jelly context.
 * 
 *
 */
public class DBSymbolTable {


	/**
	 * The URL of a current theory graph.
	 */
	protected String theoryGraphURL;

	/**
	 * The current JellyContext.
	 */
	protected JellyContext jellyContext;

	/**
	 * Dirty flag, initially true.
	 */
	protected boolean dirty=true;

}
