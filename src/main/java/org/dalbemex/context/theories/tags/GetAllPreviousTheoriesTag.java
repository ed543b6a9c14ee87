package org.dalbemex.context.theories.tags;

import java.util.Collection;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Node;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;

public class GetAllPreviousTheoriesTag extends TagSupport {
	  
	  /** String identifying the theory node name in jelly context */
	  protected String nodeName;
	  protected String varName;
	  protected String graphType;
	  protected boolean removeUnderstood;
	  
	  /**
	   * Constructor
	   */
	  public GetAllPreviousTheoriesTag()
	  {
	  }
	  
	  
	 /**
	   * Sets the name of the node whose previous theories are wanted
	   *
	   * @param    theoryID 		String containing the name of the theory node
	   */
	  public void setNode(String theoryID)
	  {
		this.nodeName = theoryID;
	  }
	  
	  public void setGraphType(String graphtype)
	  {
		this.graphType = graphtype;
	  }
	  
	  /**
	   * Sets reference to var for inserting output 
	   *
	   * @param    theVariable 		String to var
	   */
	 public void setVar(String theVariable)
	  {
		this.varName = theVariable;
	  }
	 
	 /**
	   * Toggles whether or not to include theories already understood in the set of previous theories
	   *
	   * @param    understood 		String containing boolean return the understood status
	   */
	  public void setRemoveUnderstood(String understood)
	  {
		// Only "true", ignoring case, enables removal; anything else, including null, leaves it
		// off.
		this.removeUnderstood = Boolean.parseBoolean(understood);
	  }
	
	
	public void doTag(XMLOutput output)
	{
		// With no node given, the name is the second-to-last path segment of the instance's
		// resource. For example, "a/b/c/page.xml" gives "c". The path needs at least two segments.
		if (nodeName==null || "".equals(nodeName)) {
			Node evalContext = (Node) getContext().getVariable("instance");
			String theoryNode = ((Node) evalContext.selectObject("/*/resource")).getText();
			
			String [] resourceParts = theoryNode.split("/");
			
			this.nodeName = resourceParts[resourceParts.length - 2];
			System.err.println("LOG: Nodal page dir is '"+this.nodeName+"'");
		}
		
		
		ContextDocument contextDocument = 
			TheoryGraphManager.getInstance().getDocument(this.context);
		// Predecessors always come from the theory graph; graphType only selects the graph used
		// for the understood set.
		String theoryGraphURL = contextDocument.getTheoryGraphName();
		
		
		//we need to retrieve the list of nodes which are the previous theories for this node
		Collection theoryNodes   = Theories.completePredessors(theoryGraphURL, this.nodeName);
		
		 try {
			 
			if(this.removeUnderstood) {
				//here we remove those theories from the theorynodes which are already understood
				 Collection underStoodNodes = Theories.getOwnedNodes(this.context, contextDocument.getGraph(graphType), null);
				 
				 theoryNodes.removeAll(underStoodNodes);
			}
				 
				 // With no var, the collection's string form is written to the output.
				 if(this.varName==null || "".equals(this.varName)) {
					 output.write(theoryNodes.toString());
				 } else {
					 this.context.setVariable(this.varName, theoryNodes);
				 }
				
		  } catch(Exception e) {
			  throw new RuntimeException(e);
		  }
	}

	
}
