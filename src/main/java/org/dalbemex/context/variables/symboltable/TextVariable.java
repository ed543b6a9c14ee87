/*
 * Holds a variable whose value is a String and starts as the empty string; setValue rejects any
 * other object with IllegalArgumentException, and the variable has no conditions, with
 * testConditions returning a new empty set.
 */
package org.dalbemex.context.variables.symboltable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

/**
 * 
 * TextVariables only have textual values
 * 
 */
public class TextVariable
    extends Variable
{
    protected String value = "";
    
    public TextVariable(SymbolTable symbolTable, Map properties) {

	super(symbolTable, properties);
	// Runs after the superclass constructor, so the superclass sees the caller's type; only
	// afterwards is the caller's own map changed to text.
	properties.put("type", "text");
    }
    public TextVariable(SymbolTable symbolTable ) {
	super(symbolTable);
    }

    public void setValue(Object value) {
	if( !(value instanceof String) ) {
	    throw new IllegalArgumentException("Only String values are accepted in the TextVariable" );
	}
	System.err.println("Setting var with value "+value);
	this.value = (String) value;
    }
    
    public String getValue() {
	System.err.println("Getting value "+value);
	return this.value;
    }
    
    public boolean hasConditions() {
        return false;
    }

    public Collection testConditions() {
        return new HashSet();
    }
  
   
}
