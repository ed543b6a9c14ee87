package org.dalbemex.context.variables.symboltable;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * Determines the type (OM, XML, TEXT) of a variable in a symbol table
 * and writes it to the output or stores it in a Jelly variable.
 * 
 *
 */
public class GetVariableTypeTag extends TagSupport {
	
	protected String jellyVariable;
	protected String variableName;
	protected String symboltable;
	
	/**
	 * Set method.
	 * @param jv
	 */
	public void setJellyvariable(String jv){
		this.jellyVariable=jv;
	}
	/**
	 * Set method.
	 * @param v
	 */
	public void setVariable(String v){
		this.variableName=v;
	}
	/**
	 * Set method.
	 * @param id
	 */
	public void setsymboltable(String id){
		this.symboltable=id;
	}
	
	@Override
	public void doTag(XMLOutput ou) {
		SymbolTableManager stm=SymbolTableManager.getInstance();
		try{
		// The key joins the table id and variable name with a dot, e.g. table t and variable x
		// give "t.x".
		Variable v=stm.getVariable(symboltable+"."+variableName, getContext());
		String st="";
		
		// A null lookup result matches no type and yields UNKOWN. Callers receive that exact
		// spelling.
		if(v instanceof OMVariable)
			st="OM";
		else if(v instanceof XMLVariable)
			st="XML";
		else if(v instanceof TextVariable)
			st="TEXT";
		else
			st="UNKOWN";
		
		// When jellyvariable is set, the type is stored there and nothing is written.
		if(jellyVariable!=null) {
			getContext().setVariable(jellyVariable, st);
		} else {
			ou.write(st);
		}
		}catch(Exception e) {
			// Errors are rethrown unchecked and reach the caller, unlike the util tags, which only
			// print them.
			throw new RuntimeException(e);
		}
		
	}
	
}
