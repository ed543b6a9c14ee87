/*
 * Renders, for one theory, each delta variable together with the theory where it is introduced.
 * doTag resolves the theory name, falling back to the parent directory of the page's resource
 * path. It then fetches the variable declarations map from the context document and hands it to
 * the inherited processMap. The overrides supply what the base class writes: a two-column header
 * row, a plain source cell, the \Delta_v sign, and one row per symbol table key with a link to the
 * theory that introduces it. When suppress is set, plain space-separated variable names replace
 * the rows.
 */
package org.dalbemex.context.relations;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.dalbemex.context.Theories;
import org.dalbemex.context.Theory;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.variables.symboltable.SymbolTable;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A class that provides a way to query and write delta variable relations
 */
public class DeltaVarTag extends RelationsBaseTag{

	/** Theory name; taken from the instance resource path when not set. */	
	protected String theoryName;
	
	protected boolean keys;
	
	/**
	 * Defaults to true and is passed unchanged to getVariableDeclarations, together with
	 * includeLocal, which defaults to false.
	 */
	protected boolean toTop = true;
	
	protected boolean includeLocal;

	public void setTheory(Object theory)
	{
		this.theoryName= "" + theory;
	}
	
	/**
     * Set the value of <code>name</code>
     *
     * @param name The value to set.
     */
    public void setTheory(String name) {
        this.theoryName = name;
    }
    
    
    /**
     * Any text other than a case-insensitive "true" gives false, so a misspelt value turns toTop
     * off.
     */
    public void setToTop(String totop)
    {
    	this.toTop= Boolean.parseBoolean(totop);
    }
    
    
    public void setIncludeLocal(String il)
    {
    	this.includeLocal = Boolean.parseBoolean(il);
    }
    

    
	public DeltaVarTag()
	{
		super();
		
	}
	
	/**
	 * write the container table header.
	 * 
	 */
	@Override
	protected void initialWork(XMLOutput output) {
		// The base class work runs first. The header row is written only when output is not
		// suppressed, and any failure from the output is rethrown unchecked.
		super.initialWork(output);
		
		if(!suppress)
		{
		try {
			AttributesImpl attrs = new AttributesImpl();
			attrs.addAttribute("", "class", "class", "string", "graphstatus propertysubdescription noborder");
			
			AttributesImpl mainattrs = new AttributesImpl();
			mainattrs.addAttribute("", "class", "class", "string", "graphstatus");
			
			output.startElement("tr", attrs);
			
			output.startElement("th", attrs);
			output.write("Variable");
			output.endElement("th");
			output.startElement("th", attrs);
			output.write("Introduced at");
			output.endElement("th");
			
			output.endElement("tr");
		}
		
		 catch (Exception e) {
	            throw new RuntimeException(e);
	        }
		
		}
	}
	
	@Override
	public void doTag(XMLOutput output) {
		System.err.println("LOG: Entering GetALLVariablesDeclarations");
		JellyContext context = this.getContext();
		// The derived name is stored in the field, so a later run of the same tag instance keeps
		// it and does not derive it again.
		if (theoryName==null || "".equals(theoryName)) {
			Node instanceDoc = (Node)context.getVariable("instance");
			String resource = ((Node)instanceDoc.selectObject("/*/resource")).getText();
			// Example: resource "/docs/algebra/page.xml" splits into "", "docs", "algebra" and
			// "page.xml", and index length-2 picks "algebra". The resource needs at least one
			// slash, otherwise the index is -1 and the lookup throws.
			String[] sa = resource.split("/");
			theoryName = sa[sa.length - 2];
			System.err.println("LOG: Nodal page dir is '" + theoryName + "'");
		}
		
		ContextDocument relations = TheoryGraphManager.getInstance().getDocument(getContext());

		
		System.err.println("Relations" + relations + "\ntheoryname " + theoryName + "\ntoTop" +  toTop + "\nincludelocal " + includeLocal);
		System.err.println();
		Map deltavar = relations.getVariableDeclarations(getContext(), theoryName, toTop, includeLocal);
		System.err.println("declarations " + deltavar);
		this.processMap(output, deltavar);
	}
	
	
	
	@Override
	protected void writeDestinationItem(XMLOutput output, Object destinationnode) {
		System.err.println("WAT IS DIT " + destinationnode + "  " + destinationnode.getClass().getCanonicalName());
		// Each destination given to this method is cast to SymbolTable, so any other type fails
		// with a ClassCastException.
		SymbolTable st = (SymbolTable) destinationnode;
		System.err.println("WAT IS DIT " + st.getId() + "   " + st.keySet());
		
		ContextDocument relations = TheoryGraphManager.getInstance().getDocument(getContext());
		

		try {
		
			AttributesImpl attrs = new AttributesImpl();
			attrs.addAttribute("", "class", "class", "string", "graphstatus noborder");
			
			AttributesImpl leftattrs = new AttributesImpl();
			leftattrs.addAttribute("", "class", "class", "string", "graphstatus noborderleft noborderbottom");
			
			AttributesImpl rightattrs = new AttributesImpl();
			rightattrs.addAttribute("", "class", "class", "string", "graphstatus noborderright noborderbottom");
			
			// Each key becomes a qualified name made of the table id, a dot and the key. For table
			// "T1" and key "x" that is "T1.x", which is also the name used to look up the
			// introducing theory.
			for(Iterator it = st.keySet().iterator(); it.hasNext();)
			{
				String var = "" + (Object) it.next();
				if(!suppress)
				{
					output.startElement("tr",attrs);
				
					output.startElement("td", leftattrs);
				
					this.writeVariable(output, st.getId() + "." + var);
					output.endElement("td");
					
					output.startElement("td", rightattrs);
					
					String introducedat =relations.getSmallThetaVar(this.context, st.getId() + "." + var);
					// A null answer means no theory introduces the variable yet. Otherwise the
					// theory node is found in the theory graph so its title can be shown.
					if(introducedat==null)
					{
						output.write("Variable is not yet used");
					}else
					{
						output.write("introduced at ");
						Theory theory = (Theory) Theories.findNode(relations.getTheoryGraph(), introducedat);
						
						this.writeTheory(output, introducedat, "" + theory.getValue("title"));
					
					}
					output.endElement("td");
					output.endElement("tr");
					}else
					{
						// Suppressed output writes "T1.x " with a trailing space so successive
						// names stay apart.
						this.writeNormal(output, st.getId() + "." + var + " ");
					}
			}

		} catch (SAXException e) {
			// The try wraps the whole loop, so a SAXException stops at the failing key and the
			// remaining keys are not written. The error is only printed.
			e.printStackTrace();
		}
		
	}
	
	protected void writeTheory(XMLOutput output, String id, String value)
	{
		try {
			AttributesImpl linkattributes = new AttributesImpl();

			// The link targets the anchor for the theory id in theorygraphstatus.md, and the text
			// joins id and title with a hyphen: id "T3" with title "Groups" shows "T3-Groups".
			linkattributes.addAttribute("", "url", "url", "string", "theorygraphstatus.md#"+id);

			output.startElement("ulink", linkattributes);
			output.write(id + "-" + value + "");
			output.endElement("ulink");

			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected void writeRelationSign(XMLOutput output) {
		try {
			// The sign is built as a dom4j element and streamed through SAXWriter, so it reaches
			// the output as SAX markup events rather than escaped text.
			Element e = new DefaultElement("phrase");
			e.addAttribute("role", "math");
			e.add(new DefaultText("\\Delta_v"));
			
			SAXWriter writer = new SAXWriter(output);
			writer.write(e);
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void writeSourceItem(XMLOutput output, Object sourcenode) {
		// Nothing is written for the source while suppressed.
		if(!suppress)
		{
		this.writeNormal(output, "" + sourcenode);
		}
		
	}
	
	/**
	 * Left empty, so no long source text is written.
	 */
	@Override
	protected void writeLongSource(XMLOutput output, Object destinationnode)
		throws SAXException {
	}
	

}
