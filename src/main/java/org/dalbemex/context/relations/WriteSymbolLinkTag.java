package org.dalbemex.context.relations;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.XMLOutput;

/**
 * Write a jelly-wiki tag to a page that points to (the theory-page of)
 * a symbol that is given as parameter.
 */
public class WriteSymbolLinkTag extends RelationsBaseTag {

    /**
     * The symbol that is mapped to a name of a theory page.
     */
    protected String symbol;

    /**
     * Sets the symbol that is mapped to a name of a theory page.
     * @param symbol
     *                the symbol
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    protected void writeRelationSign(XMLOutput output) {
        // do nothing
    }

    protected void writeSourceItem(XMLOutput output, Object sourceItem) {
        // do nothing
    }

    /**
     * The relation hooks stay empty because this tag writes only a link and no relation.
     */
    protected void writeDestinationItem(XMLOutput output, Object destinationItem) {
        // do nothing
    }
    
    /**
     * Write a theory-link to output.
     */
    public void doTag(XMLOutput output) throws MissingAttributeException,
            JellyTagException {
        // The symbol is passed to writeSymbol exactly as set; no check for null or empty is made
        // here.
        writeSymbol(output, symbol);
    }
}
