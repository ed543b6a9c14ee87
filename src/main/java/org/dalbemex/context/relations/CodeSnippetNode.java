/*
 * Holds what is known about one code file: its location as a file URL, the variables, symbols and
 * keywords it uses, the erroneous ones of each kind, and the snippets it includes. toString
 * returns the file URL, so a node prints as its location.
 */
package org.dalbemex.context.relations;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class CodeSnippetNode {

	/**
	 * Its keys are the included CodeSnippetNode objects; getFragments reads only the keys.
	 */
	protected Hashtable fragmentHashTable = new Hashtable();
	protected HashSet variableList        = new HashSet();
	protected HashSet symbolList          = new HashSet();
	protected HashSet keywords            = new HashSet();
	protected HashSet errorKeywords       = new HashSet();
	protected HashSet errorVariables      = new HashSet();
	protected HashSet errorSymbol         = new HashSet();
	protected String file;

	
	public CodeSnippetNode (String file) {
		setFile(file);
	}
	
	public void setFile(String file) {
		//if this is not the full path it is a relative name
		if(!file.startsWith("file:"))
			this.file=("file://" + file);
		//else it is the full path
		else this.file = file;
		
	}
	
	public String toString() {
		return getFile();
	}
	
	public String getFile() {
		return file;
	}
	
	/**
	 * Adds to l the file URLs of all directly and indirectly included snippets, depth first. A
	 * file already in l is not entered again, which also ends cycles. This node's own file is
	 * added only if a cycle leads back to it.
	 */
	public void getFragments(Collection<String> l) {
		Iterator i = fragmentHashTable.keySet().iterator();
		while(i.hasNext()) {
			CodeSnippetNode csn = (CodeSnippetNode) i.next();
			String filename = csn.getFile();
			//add this fragment to the collection
			if (!l.contains(filename)) {
				l.add(filename);
				//recursively call this 
				csn.getFragments(l);
			}
		}
	}
	
	public void addVariable(String name) {
		this.variableList.add(name);
	}
	
	public void addSymbol(String name) {
		this.symbolList.add(name);
	}
	
	public void addErrorVariable(String name) {
		this.errorVariables.add(name);
	}
	
	public void addErrorSymbol(String name) {
		this.errorSymbol.add(name);
	}

	public void addKeyword(String name) {
		this.keywords.add(name);
	}
	
	public void addErrorKeyword(String name) {
		this.errorKeywords.add(name);
	}
}
