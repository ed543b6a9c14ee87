/*
 * Reports whether the variable named by variableName is sound: "green" when it is and "red"
 * otherwise. The colour is written to the output or, when the inherited jellyVariable is set,
 * stored under that name in the Jelly context. The item hooks are left empty because no relation
 * rows are drawn.
 */
package org.dalbemex.context.relations;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

/**
 * A class that reports whether a variable is sound, as the color green or red
 */
public class GetVariableTestResultTag extends RelationsBaseTag {
	
	/**
	 * Empty by default, so an unset attribute asks variableSound about the empty name.
	 */
	protected String variableName = "";
	
    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

	@Override
	protected void writeDestinationItem(XMLOutput output, Object destinationnode) {

	}

	@Override
	protected void writeRelationSign(XMLOutput output) {

	}

	@Override
	protected void writeSourceItem(XMLOutput output, Object sourcenode) {

	}

	@Override
	public void doTag(XMLOutput output) throws MissingAttributeException,
			JellyTagException {

		ContextDocument relations = TheoryGraphManager.getInstance().getDocument(getContext());
		try {
			boolean result = relations.variableSound(this.getContext(), this.variableName);
			if(jellyVariable==null || "".equals(jellyVariable))
			{
				if(result)
				{
					output.write("green");
				}else
				{
					output.write("red");
				}
			}else
			{
				if(result)
				{
					System.err.println("Setting ... color " + result);
					this.getContext().setVariable(this.jellyVariable, "green");
				}else
				{
					this.getContext().setVariable(this.jellyVariable, "red");
				}
			}
		} catch (SAXException e) {
			// A write failure is printed, not rethrown.
			e.printStackTrace();
		}
		
	}

}
