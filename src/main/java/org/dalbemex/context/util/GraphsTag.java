package org.dalbemex.context.util;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

/**
 * Writes the name of the theory, symbol or variable graph of the current document,
 * or, if check is set, a summary of its nodes and edges.
 * 
 *
 */
public class GraphsTag extends TagSupport {


	protected String graph;
	protected boolean check;
	protected boolean verbose;

	/**
	 * Setter method.
	 * @param x graph name
	 */
	public void setGraph(String x) {
		this.graph=x;
	}

	/**
	 * Setter method.
	 * @param x if we check a graph
	 */
	public void setCheck(String x) {
		this.check=Boolean.parseBoolean(x);
	}

	/**
	 * Setter method.
	 * @param x if verbose output
	 */
	public void setVerbose(Boolean x) {
		this.verbose=x;
	}

	@Override
	public void doTag(XMLOutput output) {
		try {
			String outResult="";
			Object result = null;
			TheoryGraphManager tgm=TheoryGraphManager.getInstance();
			ContextDocument relations=tgm.getDocument(getContext());
			// Names come from the manager's document and the check summary from the context
			// document. Both are looked up from the same Jelly context.
			ContextDocument cd=ContextDocument.getContextDocument(getContext());
			// Graph names match ignoring case. Any other value leaves outResult empty and result
			// null.
			if ("theory".equalsIgnoreCase(graph)) {
				outResult= relations.getTheoryGraphName();
				if(check) {
					result= "Theory graph found location : " +
							cd.getTheoryGraphName()
							+ " Nodes : " +
							cd.getTheoryGraph().vertexSet().size()
							+ " Edges: " +
							cd.getTheoryGraph().edgeSet().size();
				}
			} else if ("symbol".equalsIgnoreCase(graph)) {
				outResult= relations.getSymbolGraphName();
				if(check) {
					result="Symbol graph found location : " +
							cd.getSymbolGraphName()
							+ " Nodes : " +
							cd.getSymbolGraph().vertexSet().size()
							+ " Edges: " +
							cd.getSymbolGraph().edgeSet().size();
				}
			} else if ("variable".equalsIgnoreCase(graph)) {
				outResult= relations.getVariableGraphName();
				if(check) {
					result= "Variable graph found location : " +
							cd.getVariableGraphName()
							+ " Nodes : " +
							cd.getVariableGraph().vertexSet().size()
							+ " Edges: " +
							cd.getVariableGraph().edgeSet().size();
				}
			}
			if(check) {
				// The empty-string prefix turns a null result into the text "null". This is what
				// an unknown graph name with check set writes.
				output.write(""+result);
			} else {
				output.write(outResult);
			}

			output.flush();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
