/*
 * Jelly tag that finds the nodes of the chosen graph that are available at a date, and either
 * writes them or stores them in a variable. doTag takes the current context document and asks
 * Theories for the available nodes. It can narrow them to a goal and that goal's complete
 * predecessors, converts them to the requested return type, and then writes the result or sets the
 * variable.
 */
package org.dalbemex.context.theories.tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;
import org.xml.sax.SAXException;
import org.xmldb.api.base.XMLDBException;

/**
 By default the returned value of the tag are a string of all nodes
 which are available.

 Example:
 	<some:getAvailableTheories/>
 
 Other arguments:
 	- returnType: 'collection', 'list', 'string' or empty (string)
 	- goal: restricts the result to the goal and its predecessors
 	- var: stores the result in this variable instead of writing it
  */
public class GetAvailableTheoriesTag extends TagSupport  {
	 

	public final static String FORWARD = "forward";
	
	/**
	 * Stays "now" unless the date attribute is set, and is passed as is to
	 * Theories.getAvailableNodes.
	 */
	protected String dateStr = "now";
	protected String returnType;
	protected String goal;
	protected String graphType;
	protected String direction;
	protected String nodeName;
	protected String var;
	
	public void setDate(String datestr) {
		this.dateStr = datestr;
	}

	public void setDirection(String directionStr) {
		this.direction = directionStr;
	}
	
	public void setGoal(String goal) {
		this.goal = goal;	  
	}
	  
	public void setReturnType(String returnType) {
	    this.returnType = returnType;
	}
	
	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public void doTag(XMLOutput output)
	{
		 ContextDocument contextDocument = TheoryGraphManager.getInstance().getDocument(getContext());
		 
		 try {
			 
			 Collection<SimpleGraphmlVertex> resultCollection = Theories.getAvailableNodes(getContext(), contextDocument.getGraph(this.graphType), this.dateStr);
			 System.err.println("QQQresultCollection " + resultCollection);
			 // With a goal, only available nodes that are the goal or one of its predecessors are
			 // kept. For example, if A, B and C are available and C's only predecessor is A, then
			 // goal C leaves A and C.
			 if(goal!=null && !"".equals(goal)) {
				 DirectedGraph graph = contextDocument.getGraph(this.graphType);
				 List predessorNodes = Theories.completePredessors(graph, goal); 
				 // The goal node is added so that it stays in the result if it is available
				 // itself.
				 predessorNodes.add(Theories.findNode(contextDocument.getTheoryGraph(), goal));

				 resultCollection.retainAll(predessorNodes);
				 
				 System.err.println("resultaat? " + resultCollection);

				 
			 }
			 //convert into correct type
			 Object result;
			 // Return types are compared with case ignored; "collection" hands back the same
			 // collection object, while "list" copies it into a new ArrayList.
			 if("collection".equalsIgnoreCase(this.returnType)) {
				 result = resultCollection;
			 } else if("list".equalsIgnoreCase(this.returnType)) {
				 result = new ArrayList(resultCollection);
				 
			 } else if((this.returnType==null || "".equals(this.returnType)) 
					 	|| "String".equalsIgnoreCase(this.returnType)) { 
				 // A null, empty or "string" return type gives the text form built by
				 // Theories.getResultAsString; any other value throws a RuntimeException.
				 result = Theories.getResultAsString(resultCollection);
				 
			 } else {
				 throw new RuntimeException("type attribute did not contain a valid type. Type was: " + this.returnType + ". Expected 'collection', 'list', 'string' or <empty>");
			 }
			 
			// Without a variable name the result's toString is written to the output; otherwise
			// the variable is set and nothing is written.
			if(this.var==null || "".equals(this.var)) {
				output.write(result.toString());
			} else {
				context.setVariable(this.var, result);
			}
	
			
		} catch (XMLDBException e) {
			// XMLDB and SAX failures are printed and swallowed, so the tag neither writes output
			// nor sets the variable; runtime exceptions still propagate.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
}
