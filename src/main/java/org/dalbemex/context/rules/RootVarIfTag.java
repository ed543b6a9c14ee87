/*
 * Jelly tag that tests a variable in the root scope of the symbol table. With a var attribute it
 * stores the boolean outcome there; without one it runs its body only when the outcome is true.
 * The outcome is a case-insensitive comparison with value, inverted when equal is false, or the
 * variable parsed as a boolean when value is null.
 */
package org.dalbemex.context.rules;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.variables.VariableException;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;

public class RootVarIfTag extends TagSupport {
	protected String rootVar="";
	protected String value="";
	protected boolean equal=true;
	protected String var="";

	public RootVarIfTag() {
	}

	public void setVar(String var) {
		this.var = var;
	}
	
	public void setRootVar(String rootVar) {
		this.rootVar = rootVar;
	}
	
	public void setEqual(boolean equal) {
		this.equal = equal;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void doTag(XMLOutput xml) throws MissingAttributeException,JellyTagException {
		SymbolTableManager stm = SymbolTableManager.getInstance();
		try {
			// The name is prefixed with root., so rootVar names a variable relative to that scope;
			// the value found is compared by its toString form.
			String rootVarValue = stm.getVariable("root."+rootVar, getContext()).getValue().toString();
			System.err.println("varValue is "+rootVarValue);
			boolean result_bool = false;
			
			System.err.println("Tussenstap1 "+result_bool);
			if(value!=null){
				result_bool = value.equalsIgnoreCase(rootVarValue);
				System.err.println("Tussenstap2 "+result_bool);
				if(!equal){
					System.err.println("Tussenstap3 "+result_bool+" equal (false) "+false);
					// Example: value yes, variable YES and equal false give true and then false,
					// so the body is skipped.
					result_bool = !result_bool;
				}
				System.err.println("equal to"+value+"  "+rootVarValue);
			}else{
				result_bool = Boolean.parseBoolean(rootVarValue);
			}
			System.err.println("result is "+rootVarValue);
			if(var!=null && !var.equals("")){
				this.getContext().setVariable(var, result_bool);
				System.err.println("Setting as var "+var);
			}else{
				if(result_bool){
					this.getBody().run(this.getContext(), xml);
					System.err.println("executing body");
				}
			}
		} catch (VariableException e) {
			throw new RuntimeException(e);
		}
	}

}
