/*
 * Counts knowledge entries for the current document and hands the number back to the Jelly script.
 * doTag first requires the type attribute to name a theory graph or symbol graph, and turns the
 * resource name "this" into the text of the instance's resource element. The docID comes from the
 * context's current document, and IfKnowledge.knowledgeAggregateValues computes the int. The
 * result goes into the variable named by var, or is written as text when var is absent or empty.
 */
package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Node;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.theories.delegate.IfKnowledge;
import org.xml.sax.SAXException;

public class KnowledgeCountTag extends TagSupport {
    
    protected String name;
    protected String docID;
    protected String type;
    protected String action;
    protected String aggregate;
    protected String variableName;
    protected boolean negate;
    protected String resourceName;

    public KnowledgeCountTag() {
    }
    
    public void setType(String type) {
        this.type = type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public void setAggregate(String aggregate) {
        this.aggregate = aggregate;
    }

    public void setVar(String variableName) {
        this.variableName = variableName;
    }
    
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
    
    /**
     * A leading "!" sets negate and strips the mark before trimming, so "! algebra" gives name
     * "algebra" and negate true. negate is only ever set to true here, never reset. The argument
     * must not be null.
     */
    public void settheoryName(String name){
        if( name.startsWith("!")){
            negate = true;
            this.name = name.substring(1, name.length()).trim();
        }else{
            this.name=name;
        }
    }

    public void doTag(XMLOutput xml)  {
        
        // The check ignores case. A null type or any other value is logged and then rejected with
        // an IllegalArgumentException before any lookup runs.
        if( type == null || ( ! "theorygraph".equalsIgnoreCase(type) && ! "symbolgraph".equalsIgnoreCase(type) ) ){
            System.err.println("\n\n\nERROR: IfKnowledgeTag (class name, may be linked to a different element name): Type does not contain either theorygraph,or symbolgraph. Type contained \"" + type + "\"");
            throw new IllegalArgumentException("IfKnowledgeTag (class name, may be linked to a different element name):Type does not contain either theorygraph,or symbolgraph. Type contained \"" + type + "\"");
        }

        // The field itself is overwritten, so a later doTag on the same tag instance sees the
        // resolved name and not "this".
        if( "this".equalsIgnoreCase(resourceName) ){
            // Plug in ResourceID.
            Node instance = (Node) context.getVariable("instance");
            resourceName = ((Node) instance.selectObject("/*/resource")).getText();
        }
        
        String docID = TheoryGraphManager.getInstance().getDocument( context ).getDocID();
        
        System.err.println("Checking if everything goes well, entering count!");
        // The count is an int, so a var value receives an autoboxed Integer.
        int resultCount = IfKnowledge.knowledgeAggregateValues( getContext(), docID, name, type, action, null, resourceName, aggregate);
        
        // With var "n" and a count of 3, n is set to 3. With var missing or "", the text "3" is
        // written to the output.
        if(variableName != null && !"".equals(variableName)  ){
                System.err.println("LOG: setting variable \"" + variableName + "\" to \"" + resultCount + "\"");
                context.setVariable(variableName, resultCount);
        }else{
            try {
                xml.write("" + resultCount);
            } catch (SAXException ex) {
                // doTag declares no checked exceptions, so the SAX failure is rethrown unchecked.
                throw new RuntimeException( ex );
            }
        }
        


    }
}
