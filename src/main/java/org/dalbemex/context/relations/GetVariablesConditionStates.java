/*
 * Gives every vertex of the variable graph a colour and stores it as a Jelly context variable
 * named after the vertex ID, so later tags can look the colour up by that ID. With soundness set,
 * each variable's conditions are tested through the symbol table manager. Otherwise contextMode
 * colours input nodes, and general mode gives every vertex the no-conditions colour. The three
 * colours default to green, blue and red, and each can be replaced by a setter.
 */
package org.dalbemex.context.relations;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.Graph;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.VariableGraphVariable;
import org.dalbemex.context.variables.VariableException;
import org.dalbemex.context.variables.symboltable.OMVariable;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;

public class GetVariablesConditionStates extends TagSupport{

	protected boolean soundness;
	protected boolean contextMode;
	
	
	/**
	 * Parsed with Boolean.parseBoolean, so only a case-insensitive "true" turns on soundness mode,
	 * which takes precedence over contextMode.
	 */
	public void setSoundness(String s)
	{
		System.err.println("Soundness is set as " + s);
		this.soundness=Boolean.parseBoolean(s);
	}
	
	public void setContextMode(String s)
	{
		System.err.println("Context is set as " + s);
		
		this.contextMode = Boolean.parseBoolean(s);
	}
	
	
	/**
	 * Used for variables whose conditions all pass and, in context mode, for input nodes.
	 * setOwnedTheoriesColor replaces it.
	 */
	protected String passedConditionsColor="green";
	
	public void setOwnedTheoriesColor(String col)
	{
		this.passedConditionsColor=col;
	}
	
	/**
	 * Used for variables without conditions, for non-input nodes in context mode and for every
	 * vertex in general mode. setAvailableTheoriesColor replaces it.
	 */
	protected String noConditionsColor = "blue";
	
	public void setAvailableTheoriesColor(String col)
	{
		this.noConditionsColor=col;
	}
	
	
	/**
	 * Used only in soundness mode, for variables whose condition tests fail.
	 * setNotOwnedTheoriesColor replaces it.
	 */
	protected String failedConditionsColor = "red";
	
	public void setNotOwnedTheoriesColor(String col)
	{
		this.failedConditionsColor=col;
	}
	
	
	
	/**
	 * Loop through all variables and get their conditiontest status
	 * and set color bounded to ID of variable,so later tag can fetch this
	 * and give the variable node that color.
	 */
	@Override
	public void doTag(XMLOutput output) {
		System.err.println("START" + soundness + contextMode);
		TheoryGraphManager gm = TheoryGraphManager.getInstance();
		System.err.println("+1");
		ContextDocument contextDoc = gm.getDocument(getContext());
		System.err.println("+2");
		SymbolTableManager stm = SymbolTableManager.getInstance();
		System.err.println("+3");
		contextDoc.getVariableGraphName();
		System.err.println("+4");
		Graph graph = contextDoc.getVariableGraph();
		System.err.println("+5");
		
	
	
		
	    Iterator vit = graph.vertexSet().iterator();
	    System.err.println("+6");
	    
	    JellyContext context = getContext();
	    
	    Map vars = new HashMap();
	    context.setVariable("variableConditionColors", vars);
	    
	    while(vit.hasNext())
	    {
	    	// Each vertex must be a VariableGraphVariable. Its ID both locates the symbol table
	    	// variable and names the context variable that receives the colour, overwriting any
	    	// existing variable of that name.
	    	VariableGraphVariable var =(VariableGraphVariable) vit.next();
    		
	    	OMVariable omvar = null;
	    	try {
				omvar = (OMVariable)stm.getVariable(var.getID(),context);
			} catch (VariableException e) {
				e.printStackTrace();
			}
	    	if(this.soundness)
	    	{
	    	
	    	System.err.println("soundness");
	    	boolean cond =omvar.hasConditions();

	    	if(cond)
	    	{
	    		// Both the CAS and the XPath tests must pass, and && skips the XPath tests once a
	    		// CAS test fails. Example: vertex "v1" whose conditions pass both sets "v1" to
	    		// "green" by default.
	    		boolean ok =omvar.testCasConditions() && omvar.testXPathConditions();
	    		if(ok)
	    		{
	    			context.setVariable(var.getID(), this.passedConditionsColor);
	    			System.err.println("VARPASSED" + var.getID() + " " + ok + "   " + this.passedConditionsColor);
	    		}else
	    		{
	    			context.setVariable(var.getID(), this.failedConditionsColor);
	    			System.err.println("VARFAILED" + var.getID() + " " + ok + "   " + this.failedConditionsColor);
	    		}
	    	}else
	    	{
	    		context.setVariable(var.getID(), this.noConditionsColor);
	    		System.err.println("VARNOCOLOR" + var.getID() +  "   " + this.noConditionsColor);
	    	}
	    	System.err.println("VARNAMES " + this.getContext().getVariableNames());
	    	// Dumps every context variable name and value to standard error after each vertex in
	    	// soundness mode. It changes no state.
	    	Iterator it2 = this.getContext().getVariableNames();
	    	while(it2.hasNext())
	    	{
	    		Object next = it2.next();
	    		System.err.println("NAME " + next + "  " + this.getContext().getVariable(next + ""));
	    	}
	    	}else //soundness == false
	    	{
	    		if(this.contextMode)
	    		{
	    			System.err.println("de context");
	    			
	    			System.err.println("de context" + var.getProperties());
	    			
	    			// input nodes get the passed color
	    			if(Boolean.parseBoolean(var.getProperties().get("inputNode") + ""))
	    			{
	    				this.getContext().setVariable(var.getID(), this.passedConditionsColor);
	    			}else
	    			{
	    				this.getContext().setVariable(var.getID(), this.noConditionsColor);
	    			}
	    		}else
	    		{
	    		//general mode
	    			System.err.println("de else");
	    			context.setVariable(var.getID(), this.noConditionsColor);
	    		}
	    	}
	    	System.err.println("CHECKING: " + vars);
	    }
	}

}
