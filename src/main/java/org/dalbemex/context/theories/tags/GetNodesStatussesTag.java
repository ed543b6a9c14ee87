/*
 * Jelly tag that asks Theories for a status map over every node of the graph chosen by graphType,
 * always at the date "now". It stores the map in the variable named by var.
 */
package org.dalbemex.context.theories.tags;

import java.util.Map;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

public class GetNodesStatussesTag extends TagSupport {
	protected String graphType;
	/**
	 * This class has no setter for dateStr, so the status date stays "now".
	 */
	protected String jellyvariable, dateStr = "now";


	public void setVar(String variable) {
		jellyvariable = variable;
	}

	public void setGraphType(String type) {
		this.graphType = type;
	}

	public void doTag(XMLOutput output)
	{
		 ContextDocument contextDocument = TheoryGraphManager.getInstance().getDocument(getContext());
		 DirectedGraph graph = contextDocument.getGraph(graphType);

		 try {
			 Map result = Theories.getNodesStatuses(getContext(), graph, dateStr);
			 // Without var the map is computed but neither stored nor written.
			 if(jellyvariable!=null && !"".equalsIgnoreCase(jellyvariable)) {
				 getContext().setVariable(jellyvariable, result);
			 }
			 //TODO: what if we don't use the result for the jellyvaraible? What if we use it for print outs for example?
		 } catch(Exception e) {
			 // Failures are wrapped in a RuntimeException and so stop the script, rather than
			 // being printed and swallowed.
			 throw new RuntimeException(e);
		 }
	}

}
