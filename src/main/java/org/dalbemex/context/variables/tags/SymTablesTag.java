/*
 * A Jelly tag that queries the context database for the symboltable elements under the theory
 * graph with a given URL. It walks each variable element of each result, reading its name,
 * openmath and type attributes. The value is taken as the trimmed text when openmath is "false",
 * or as the first element child when it is "true". The tag writes nothing to the output.
 */
package org.dalbemex.context.variables.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.exist.xmldb.RemoteXMLResource;
import org.dalbemex.context.db.XPathAccesObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;

public class SymTablesTag extends TagSupport {
	protected String theoryGraphURL;
	
	public void setTheoryGraphURL(String theoryGraphURL) {
		this.theoryGraphURL = theoryGraphURL;
	}

	public void doTag(XMLOutput output) {
		try {
			// The URL is inserted between single quotes, so "g1" gives
			// /context/theorygraphs/graph[@url='g1']//symboltable, and a null URL matches the
			// literal 'null'.
			String xPathExpr = "/context/theorygraphs/graph[@url='"+this.theoryGraphURL+"']//symboltable";
			ResourceSet result = XPathAccesObject.executeXPath(xPathExpr, getContext());
	        ResourceIterator i = result.getIterator();
	        while(i.hasMoreResources())
	        {
	            RemoteXMLResource xmlResource = (RemoteXMLResource) i.nextResource();
	            // the root node of the DOM content is the symboltable element
	            Node symbolTableNode = xmlResource.getContentAsDOM().getFirstChild();
	            // The children include whitespace text nodes, hence the element type check below.
	            NodeList varList = symbolTableNode.getChildNodes();
	            for(int j=0; j<varList.getLength(); j++)
	            {
		            Node varNode = varList.item(j);
		            if (varNode.getNodeType()== Node.ELEMENT_NODE) {
			            NamedNodeMap varAttrs = varNode.getAttributes();
			            // A missing name, openmath or type attribute makes getNamedItem return
			            // null, and the resulting NullPointerException ends the whole walk in the
			            // catch below.
			            varAttrs.getNamedItem("name").getTextContent();
			            Node openmath_node = varAttrs.getNamedItem("openmath");
			            String openmath_string = openmath_node.getTextContent();
			            varAttrs.getNamedItem("type").getTextContent();

			            Object value = null;
			            // Any other openmath text leaves the value null.
			            if ("false".equals(openmath_string))
			            {
			            	value = varNode.getTextContent().trim();
			            	
			            } else if("true".equals(openmath_string)) {
			            	// the value is the first element child
			            	NodeList nodelist = varNode.getChildNodes();
			            	// The value != null test stops the loop at the first element child.
			            	for(int k=0; k<nodelist.getLength() && value == null; k++){
			            		Node child = nodelist.item(k);
			            		if (child.getNodeType() == Node.ELEMENT_NODE) {
			            			value = child;
			            		} 
			            	}
            			}
		            }
	            }
	        }
			
		} catch (Exception e) {
			// One failure logs the message and skips every remaining resource.
			System.err.println("CHANGEMEFailed to store a mathdoxcontext mutation. Exception was:\n "
					+ e.getMessage());
			e.printStackTrace();
		}

	
	}

    /**
     * Visits a DOM node depth first, its attributes before its children; a null node returns at
     * once.
     */
    public void printNode(Node node)
    {
        if (node == null)
            return;
        
        if(node.hasAttributes())
        {
            NamedNodeMap map = node.getAttributes();
            for(int i = 0; i<map.getLength(); i++)
            {
                printNode(map.item(i));
            }
            
        }
    
        NodeList list=node.getChildNodes();
        for(int i=0;i<list.getLength();i++)
            printNode(list.item(i));

    }
}
