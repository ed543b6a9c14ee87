/*
 * Writes one knowledge entry through XPathAccesObject, after resolving the name of the theory or
 * symbol graph that the entry belongs to.
 */
package org.dalbemex.context.theories.delegate;

import org.apache.commons.jelly.JellyContext;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.db.XPathAccesObject;
import org.xmldb.api.base.XMLDBException;

public class Knowledge {
	/**
	 * Adds knowledge to a specific scope, 
	 * @param knowledgeType either theorygraph or symbolgraph
	 * @param knowledgeName the logged action, 'read' when empty
	 * @param points
	 */
	public static boolean addKnowledge(JellyContext context, String resource,
			String documentIdentifier, 
			String knowledgeScope, String knowledgeType, String knowledgeName, int points) {
		// A null or empty action is logged as "read".
		if (knowledgeName==null || "".equals(knowledgeName)) {
			knowledgeName="read";
		}
		
		try {
			// If knowledgeType is neither theorygraph nor symbolgraph (case ignored), the graph
			// name stays the empty string and the write still goes ahead.
			String graphType = "";
			if("theorygraph".equalsIgnoreCase(knowledgeType)) {
				// The document is looked up by its identifier here, not through the Jelly context.
				graphType = TheoryGraphManager.getInstance().getDocument(documentIdentifier).
				getTheoryGraphName();
			} else if("symbolgraph".equalsIgnoreCase(knowledgeType)) {
				graphType = TheoryGraphManager.getInstance().getDocument(documentIdentifier).
				getSymbolGraphName();
			}
			return XPathAccesObject.addKnowledge(context, resource, 
					documentIdentifier, knowledgeScope, knowledgeType, graphType, knowledgeName, points);
		} catch (XMLDBException e) {
			// A database failure is printed and reported as false rather than thrown.
			e.printStackTrace();
			return false;
		}
	}
	
}
