/*
 * Symbol vertex whose string form is its ID; getProperties returns the superclass map and logs it
 * on every read.
 */
package org.dalbemex.context;

import java.util.Map;

public class SymbolGraphSymbol extends ContextVertex{
    public String toString(){return getID();}
    public Map getProperties(){
        System.err.println("properties sub super class" +super.getProperties());
        return super.getProperties();
    }

}
