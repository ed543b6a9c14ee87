package org.dalbemex.context.variables.symboltable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.dom4j.Element;

/**
 * 
 * XMLVariables only have XML values, they are stored as dom4j elements. The
 * hierarchical structure of this class is as follows:
 * <ul>
 * <li>symboltable</li>
 * <ul>
 * <li>variables (Variable.java)</li>
 * <ul>
 * <li>XMLVariable.java</li>
 * </ul>
 * </ul>
 * </ul>
 * 
 */
public class XMLVariable
    extends Variable
{
    /**
     * Stays null until setValue is called.
     */
    protected Element value = null;

    public XMLVariable(SymbolTable symbolTable, Map properties) {

	super(symbolTable,properties);
    }
    
    public XMLVariable(SymbolTable symbolTable) {
	super(symbolTable);
    }

    /**
     * This method returns the XML value of this variable if it was set.
     */
    public Element getValue() {

	return this.value;
    }

    /**
     * This method sets the XML value of this variable. Attempting to set any
     * other (non-XML) content results in an
     * <code>IllegalArgumentException</code> to be thrown
     * 
     * @param value
     *                The content to be set
     */
    public void setValue(Object value) {
	// Null is rejected too, since instanceof is false for null.
	if( !(value instanceof Element) ) {
	    throw new IllegalArgumentException("Only org.dom4j.Element instance are accepted in the XMLVariable" );
	}
	System.err.println("Setting var with value "+value);
	this.value = (Element) value;
    }
    
    /**
     * Renders as complete name, colon and the element's XML, or "null" when no value has been set.
     */
    public String toString() {
    	String valueString;
    	if (this.value == null) {
    		valueString = value + ""; 
    	}
    	else {
    		valueString = this.value.asXML();
    	}
    	return this.getCompleteName()+":"+valueString;
    }

    public boolean hasConditions() {
        return false;
    }

    /**
     * XML variables have no conditions; each call returns a new empty set.
     */
    public Collection testConditions() {
        return new HashSet();
    }
    
}
