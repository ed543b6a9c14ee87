package org.dalbemex.context.theories.delegate;

import org.apache.commons.jelly.JellyContext;
import org.jgrapht.Graph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.relations.ContextDocument;
import org.xmldb.api.base.XMLDBException;

public class IfKnowledge {

	/**
	 * Checks whether a certain piece of knowledge from a type (theorygraph or
	 * symbolgraph) was mastered for the current document, this take the defined
	 * thresshold for reading into account.
	 * 
	 * @param jellyContext
	 * @param name
	 * @param type
	 * @param date
	 * @return true when marked as mastered or when the read threshold was reached
	 * @throws XMLDBException
	 */
	public static boolean knowledgeMastered(JellyContext jellyContext, String name,
			String type, String date) throws XMLDBException {
		
		
		// The document, and with it docid, comes from the context, not from a caller-supplied id.
		ContextDocument contextDocument = TheoryGraphManager.getInstance().getDocument(jellyContext);
		String docid = contextDocument.getDocID();

		//get threshold of how many reads it takes to have a `mastered' state
		int thresshold = ((Integer)(contextDocument.getReadThresshold(jellyContext)).get(name)).intValue();
// The threshold entry for name must exist, because the looked-up value is cast to Integer and
// unboxed above.
System.err.println("De thresshold is " + thresshold);
		
		//whether this knowledge was marked as mastered in the log
		boolean markedAsMastered =  knowledgeOccurenceCount(
				jellyContext, docid, name, contextDocument
						.getGraph(type), "mastered", date, null) > 0;
System.err.println("markedasmastered " + markedAsMastered);
		//boolean by reading statistics
		System.err.println("ifKnowledgeAggregate4");
		// qualifyPoints 0 sums all read points, as the 'all' aggregate does, so the threshold
		// counts points rather than log entries.
		int readCount = //points by reading
			ifKnowledgeAggregate(
				jellyContext, docid, name, 
				contextDocument.getGraph(type), 
				"read", date, null, 0);
		System.err.println("readcount " + readCount);
		// Reaching the threshold exactly counts as mastered; for example, a threshold of 3 and
		// read points 1+1+1 passes.
		boolean passedThresshold = readCount >= thresshold;
		System.err.println("passedThresshold " + passedThresshold);
		
		
		// Either condition suffices, so a 'mastered' entry wins even with no reads at all.
		return markedAsMastered  || passedThresshold;
	}


	/**
	 * Checks whether a certain piece of knowledge from a type (theorygraph or
	 * symbolgraph) was mastered for a specific resource.
	 * 
	 * @param context
	 * @param docID
	 * @param name
	 * @param type
	 * @param date
	 * @return true when at least one 'mastered' entry exists
	 * @throws XMLDBException
	 */
	public static boolean ifKnowledgeMastered(JellyContext context, String docID, String name,
			String type, String date) throws XMLDBException {

		// Unlike knowledgeMastered, no read threshold applies here, and the null date is replaced
		// with the manager's current date further down.
		ContextDocument contextDocument = TheoryGraphManager
		.getInstance().getDocument(context);
		
		return knowledgeOccurenceCount(
				context, docID, name, contextDocument
						.getGraph(type), "mastered", null, null) > 0;
	}

	/**
	 * Returns the amount of occourances of a certain type of knowledge. If you ask 
	 * for count, the number of entries for this type of knows ledge will be returned.
	 * If pos or neg is a asked, the amount of 'pos' or 'min' occourances will be taken 
	 * into account. If all is passed, the sum of the points is returned.
	 * @param context
	 * @param docID
	 * @param knowledgeScope
	 * @param knowledgeType
	 * @param logAction Usually 'read' or 'mastered'
	 * @param date
	 * @param resourceFilter Allows you to filter for resources, null for no filter
	 * @param aggregate Either count, neg, pos or all
	 * @return
	 */
	public static int knowledgeAggregateValues(JellyContext context, String docID, String knowledgeScope,
			String knowledgeType, String logAction, String date, String resourceFilter,
			String aggregate) {
		ContextDocument contextDocument = TheoryGraphManager
		.getInstance().getDocument(context);

		try {			
			int occurrences = 0;
			
			// The aggregate name is matched case-insensitively; any other value, including null,
			// leaves the result at 0.
			if("count".equalsIgnoreCase(aggregate)) {
				//normal count, how many times did we see this knowledge
				occurrences = knowledgeOccurenceCount(
						context, docID, knowledgeScope, contextDocument
								.getGraph(knowledgeType), logAction, date, resourceFilter);
			} else if("pos".equalsIgnoreCase(aggregate)) {
				//how many positive points
				System.err.println("ifKnowledgeAggregate3");

				occurrences = ifKnowledgeAggregate(context, docID, knowledgeScope, contextDocument.getGraph(knowledgeType), logAction, date, resourceFilter, 1);
			} else if("neg".equalsIgnoreCase(aggregate)) {
				//how many negative points
				occurrences = ifKnowledgeAggregate(context, docID, knowledgeScope, contextDocument.getGraph(knowledgeType), logAction, date, resourceFilter, -1);
			} else if("all".equalsIgnoreCase(aggregate)) {
				//what is the summation of the points
				occurrences = ifKnowledgeAggregate(context, docID, knowledgeScope, contextDocument.getGraph(knowledgeType), logAction, date, resourceFilter, 0);
			}

			return occurrences;
		} catch (XMLDBException e) {
			// The XMLDBException is wrapped unchecked, so callers of this method need not declare
			// it.
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * A null date means the manager's current date. qualifyPoints is 1 for positive points, -1 for
	 * negative points and 0 for the sum of all points. The graph must be registered as a
	 * theorygraph or symbolgraph, or IllegalArgumentException is thrown.
	 */
	public static int ifKnowledgeAggregate(JellyContext context, String docID, String name, Graph type, String action, String date, String resourceName, int qualifyPoints) throws XMLDBException {
		
		if(date == null) {
			date = TheoryGraphManager.getInstance().getDate(context);
		}
		
		String typestr = "";
		// The storage query expects the short label 'theory' or 'symbol', not the graph type name.
		if("theorygraph".equalsIgnoreCase(Theories.getGraphType(type))) {
			typestr = "theory";
		} else if("symbolgraph".equalsIgnoreCase(Theories.getGraphType(type))) {
			typestr = "symbol";
		} else { throw new IllegalArgumentException("(class)IfKnowledge needs a valid type, either theorygraph or symbolgraph, type was \"" + type + "\""); }
		
		return XPathAccesObject.ifKnowledgeAggregatePoints(context, docID, name, action, date, typestr, resourceName, qualifyPoints);
	
	}

	public static int knowledgeOccurenceCount(JellyContext context, String docID, String name,
			Graph type, String action, String date, String resourceName) throws XMLDBException {
		System.err.println("datecheck" + date);

		// A null date is filled in before the query, so callers may pass null for "now".
		if(date == null) {
			date = TheoryGraphManager.getInstance().getDate(context);
		}
		System.err.println("datecheck" + date);
		System.err.println("docID, name" + docID + "  " +  name);

		String typestr = "";
		String graphURL = "";
		if("theorygraph".equalsIgnoreCase(Theories.getGraphType(type))) {
			typestr = "theory";
			// The graph name comes from the current context document, selected only by the kind of
			// the given graph.
			graphURL = TheoryGraphManager.getInstance().getDocument(context).getTheoryGraphName();
		} else if("symbolgraph".equalsIgnoreCase(Theories.getGraphType(type))) {
			typestr = "symbol";
			graphURL = TheoryGraphManager.getInstance().getDocument(context).getSymbolGraphName();
		} else { throw new IllegalArgumentException("(class)IfKnowledge needs a valid type, either theorygraph or symbolgraph, graph was \"" + type + "\" It was not registered as one if these types."); }

		return XPathAccesObject.ifKnowledgeOccurences(context, docID, name, action, date, graphURL, typestr, resourceName);
	}

}
