package org.dalbemex.context.variables;

/**
 * Thrown when a variable or its symbol table cannot be read.
 */
public class VariableException extends Exception {

    public VariableException(String message, Throwable cause) {
	super(message, cause);
    }
}
