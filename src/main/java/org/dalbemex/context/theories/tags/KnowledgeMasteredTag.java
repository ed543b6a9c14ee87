/*
 * Answers whether the named knowledge of the given type is mastered at a date, "now" by default.
 * The boolean comes from IfKnowledge.knowledgeMastered. addVariable2Context, inherited from
 * RelationsBaseTag, gets the first chance to store it. Only when it reports false is "true" or
 * "false" written to the output. The three write overrides are empty, so the inherited relation
 * rendering adds nothing.
 */
package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.relations.RelationsBaseTag;
import org.dalbemex.context.theories.delegate.IfKnowledge;
import org.xml.sax.SAXException;
import org.xmldb.api.base.XMLDBException;

/**
 * Jelly tag to reason about mastered knowledge 
 */
public class KnowledgeMasteredTag extends RelationsBaseTag {

    protected String dateStr="now";
    protected String name;
    protected String type;
    
    public KnowledgeMasteredTag() {
        
    }
    
    /**
     * Date attribute, setter method
     * @param dateStr the date
     */
    public void setDate(String dateStr) {
        this.dateStr = dateStr;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Check whether the knowledge is mastered
     */
    public void doTag(XMLOutput output) throws MissingAttributeException, JellyTagException {
        System.err.println("CHECK name " + name + "  type" + type + "  jellyvar" + jellyVariable);

        try {
            boolean result = IfKnowledge.knowledgeMastered(getContext(), name, type, dateStr);
            // A false return means the result was not stored as a variable, so it is written as
            // text instead.
            boolean addedAsVariable  = addVariable2Context( result );
            if( ! addedAsVariable ){
                System.err.println("Scherm");
                output.write(  "" + result );
            }
        } catch (XMLDBException ex) {
            ex.printStackTrace();
        } catch (SAXException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty on purpose for this tag: no source, sign or destination markup is produced.
     */
    @Override
    protected void writeDestinationItem(XMLOutput output, Object item) {
    }

    @Override
    protected void writeRelationSign(XMLOutput output) {
    }

    @Override
    protected void writeSourceItem(XMLOutput output, Object item) {
    }
}
