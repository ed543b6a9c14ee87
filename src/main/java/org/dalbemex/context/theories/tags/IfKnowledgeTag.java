package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Node;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.context.theories.delegate.IfKnowledge;
import org.xmldb.api.base.XMLDBException;

/**
 * This Tag exposes the interface to th IfKnowledge function.
 */
public class IfKnowledgeTag extends TagSupport {

	/**
	 * The type of the knowledge object should be of for "theorygraph" or
	 * "symbolgraph"
	 */
	protected String type;

	/**
	 * The action to be performed; "mastered" is checked directly, any other
	 * action is aggregated
	 */
	protected String action;

	/** The name of the object that should be browsed within the knowledge graph */
	protected String name;

	/**
	 * Passed unchanged to knowledgeAggregateValues and only used when the action is not
	 * "mastered".
	 */
	protected String aggregate;

	/** Whether the elements found are to be counted */
	protected boolean count;

	/**
	 * Variable that receives the result of the test. This variable is set
	 * within the context of the object
	 */
	protected String variableName;

	/**
	 * The resource name for which the items are to be retrieved. "this" takes it
	 * from the current instance
	 */
	protected String resourceName;
	public void setType(String type) {
		this.type = type;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAggregate(String aggregate) {
		this.aggregate = aggregate;
	}

	public void setCount(String count) {
		this.count = Boolean.parseBoolean(count);
	}

	public void setVar(String var) {
		this.variableName = var;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	/** Indictes whether the resultset wwill be negated or not. Default is no. */
	protected boolean negate;
	/**
	 * A leading "!" sets negate and is stripped with surrounding spaces, so "! Groups" gives name
	 * "Groups" with negation. Negate is set anew for each name. Whichever of this and setName runs last
	 * decides the name, and a null argument becomes the text "null".
	 */
	public void settheoryName(Object theoryName) {
		String theoryNameString = ""+theoryName;
		System.err.println("setting name in tag "+theoryNameString);
		negate = false;
		if (theoryNameString.startsWith("!")) {
			System.err.println("setting name in tag NEAGTE "+theoryNameString);
			negate = true;
			theoryNameString = theoryNameString.substring(1, theoryNameString.length())
					.trim();
			this.name = theoryNameString;
		}else{
			System.err.println("setting name in tag NORMAL "+theoryNameString);

			this.name = theoryNameString;
		}
		
	}

	/**
	 * @see org.apache.commons.jelly.Tag#doTag(org.apache.commons.jelly.XMLOutput)
	 */
	public void doTag(XMLOutput output) {

		// Type is required and matched in any case; any other value is logged and throws
		// IllegalArgumentException.
		if (this.type != null
				&& ("theorygraph".equalsIgnoreCase(this.type) || "symbolgraph"
						.equalsIgnoreCase(this.type))) {
			boolean ifResult = false;
			TheoryGraphManager theoryGraphManager = TheoryGraphManager.getInstance();
			ContextDocument document = theoryGraphManager.getDocument(getContext());

			String docID = document.getDocID();

			if ("mastered".equalsIgnoreCase(this.action)) {
				try {
					ifResult = IfKnowledge.ifKnowledgeMastered(this.getContext(), docID,
							this.name, this.type, null);
				} catch (XMLDBException exc) {
					throw new RuntimeException(exc);
				}

			} else { // Resolve the resource name from the current instance if requested

				if ("this".equalsIgnoreCase(this.resourceName)) {
					Node instanceNode = (Node) context.getVariable("instance");
					this.resourceName = ((Node) instanceNode
							.selectObject("/*/resource")).getText();
				}

				int knowledgeAggregateValues = IfKnowledge.knowledgeAggregateValues(
						this.getContext(), docID, this.name, this.type,
						this.action, null, this.resourceName, this.aggregate);
				// The threshold is looked up by name; a name missing from the map unboxes null and
				// throws. An aggregate of 3 against a threshold of 2 gives true.
				ifResult = (knowledgeAggregateValues >= ((Integer) document
						.getReadThresshold(context).get(this.name)).intValue());
			}
			// XOR with negate flips the result only when a "!" name was given.
			ifResult = ifResult ^ negate;
			// The variable receives false results as well; the body runs only on true.
			if (variableName != null && !"".equals(variableName)) {
				System.err.println("LOG: setting variable \"" + variableName + "\" to \""
						+ ifResult + "\"");
				this.getContext().setVariable(variableName, ifResult);
			}
			if (ifResult) {
				try {
					this.invokeBody(output);
				} catch (JellyTagException e) {
					throw new RuntimeException(e);
				}
			}
		} else {
			System.err
					.println("\n\n\nERROR: IfKnowledgeTag (class name, may be linked to a different element name): Type does not contain either theorygraph,or symbolgraph. Type contained \""
							+ this.type + "\"");
			throw new IllegalArgumentException(
					"IfKnowledgeTag (class name, may be linked to a different element name):Type does not contain either theorygraph,or symbolgraph. Type contained \""
							+ this.type + "\"");
		}
	}
}
