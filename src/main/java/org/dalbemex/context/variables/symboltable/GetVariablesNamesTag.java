package org.dalbemex.context.variables.symboltable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.io.SAXWriter;
import org.jgrapht.Graph;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.VariableGraphVariable;
import org.dalbemex.context.relations.ContextDocument;

/**
 * The class collects the names of the variables of a symbol table,
 * or the input or non-input variables of the variable graph.
 * 
 *
 */
public class GetVariablesNamesTag extends TagSupport {
	
	protected String jellyVariable;
	protected String symbolTableID;
	protected String type;
	
	/**
	 * Setter method.
	 * @param jv value to set
	 */
	public void setJellyvariable(String jv){
		this.jellyVariable=jv;
	}
	
	/**
	 * Setter method.
	 * @param id symbol table ID
	 */
	public void setSymboltableid(String id){
		this.symbolTableID=id;
		// symboltableid and type are exclusive. Whichever setter runs second throws.
		if(type!=null)
			throw new RuntimeException("It is not allowed to use both symbtableid and type in one call!");
	}
	
	
	/**
	 * Setter method.
	 * @param t type to set
	 */
	public void setType(String t) {
		this.type=t;
		if(this.symbolTableID!=null) {
			throw new RuntimeException("It is not allowed to use both symbtableid and type in one call!");
		}
	}
	
	@Override
	public void doTag(XMLOutput ou) {
		// A HashSet keeps each name once, in no fixed order.
		Collection validNames=new HashSet();;
		try {
			if(symbolTableID!=null) {
				SymbolTableManager stm=SymbolTableManager.getInstance();
		if(symbolTableID==null)
			throw new RuntimeException("No Symboltable given in GetVaraiblesNames (of symboltable) Tag");
		SymbolTable vars=stm.getSymbolTable(symbolTableID, getContext());
			// prefix the variable names with the symbol table id.
			Iterator it=vars.keySet().iterator();
			while(it.hasNext()) {
				// The prefix is the id the table reports, e.g. key x in table t gives "t.x".
				validNames.add(vars.getId()+"."+it.next());
			}
			} else {
				
				// This exception is caught below and only printed, so no variable is set.
				if(type==null)
					throw new RuntimeException("Neither type nor symboltableid is set!");
				TheoryGraphManager tgm=TheoryGraphManager.getInstance();
				ContextDocument document=TheoryGraphManager.getInstance().getDocument(getContext());
				Graph graph=tgm.getVariableGraph(document.getVariableGraphName());
				Iterator it=graph.vertexSet().iterator();
				while(it.hasNext()) {
					VariableGraphVariable vPos=(VariableGraphVariable) it.next();
				// inputNode is read as text, so a missing property gives "null" and counts as
				// non-input. Every vertex thus fits exactly one type. Any other type value yields
				// an empty set.
				if(("inputvariables".equalsIgnoreCase(type) && Boolean.parseBoolean(vPos.getProperties().get("inputNode")+""))
						|| ("noninputvariables".equalsIgnoreCase(type) && !Boolean.parseBoolean(vPos.getProperties().get("inputNode")+"")))
					validNames.add(vPos.getID());
				}
			}	
		
		if(jellyVariable!=null) {
			getContext().setVariable(jellyVariable, validNames);
		} else {

			SAXWriter wr=new SAXWriter(ou);
			// The set's toString is written as text, e.g. "[t.x, t.y]", not as XML elements.
			wr.write(""+validNames);
		}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	
}
