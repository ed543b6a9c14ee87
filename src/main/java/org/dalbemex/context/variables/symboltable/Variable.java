package org.dalbemex.context.variables.symboltable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.jelly.JellyContext;

/**
 * A variable of a symbol table. Its properties hold at least "name",
 * "symboltablename" and "type"; the type picks the subclass that holds the
 * value.
 */
public abstract class Variable
{
    protected Map properties;

    protected SymbolTable symbolTable;

    public Variable(SymbolTable symbolTable, Map properties) {
	this.symbolTable = symbolTable;
	this.properties = properties;
    }

    public Variable(SymbolTable symbolTable) {
	this(symbolTable, new HashMap());
    }

    /**
     * Creates the variable of the type given by the "type" property, ignoring case:
     * openmath, xml, and text for anything else.
     */
    public static Variable createVariable(JellyContext context, SymbolTable symbolTable, Map properties) {
	String type = "" + properties.get("type");
	if ("openmath".equalsIgnoreCase(type))
	    return new OMVariable(context, symbolTable, properties);
	if ("xml".equalsIgnoreCase(type))
	    return new XMLVariable(symbolTable, properties);
	return new TextVariable(symbolTable, properties);
    }

    public String getName() {
	return (String) properties.get("name");
    }

    public String getSymboltableName() {
	return (String) properties.get("symboltablename");
    }

    /**
     * The name as table.name, the id of the variable's node in the variable graph.
     */
    public String getCompleteName() {
	return getSymboltableName() + "." + getName();
    }

    public Map getProperties() {
	return properties;
    }

    public Object getProperty(String key) {
	return properties.get(key);
    }

    public boolean isTextValue() {
	return "text".equalsIgnoreCase("" + properties.get("type"));
    }

    public boolean isXMLValue() {
	return "xml".equalsIgnoreCase("" + properties.get("type"));
    }

    public boolean isOpenMathValue() {
	return "openmath".equalsIgnoreCase("" + properties.get("type"));
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public abstract boolean hasConditions();

    public abstract Collection testConditions();
}
