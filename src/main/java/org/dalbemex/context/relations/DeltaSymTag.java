/*
 * Jelly tag, built on RelationsBaseTag, that lists the symbols returned by
 * ContextDocument.getDeltaSym for one theory. doTag resolves the theory name, falling back to the
 * directory of the current instance's resource, and hands the set to the inherited processSet. The
 * overrides here define how sets, single items, the relation sign and the header row are written.
 * The inherited suppress flag switches between HTML table markup and plain text.
 */
package org.dalbemex.context.relations;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dalbemex.context.Theories;
import org.dalbemex.context.Theory;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.variables.symboltable.SymbolTable;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DeltaSymTag extends RelationsBaseTag {
	protected String theoryName;
	protected boolean keys;
	protected boolean toTop;

	public DeltaSymTag() {}

	/**
	 * String concatenation turns any value into text, so a null becomes the text "null", which
	 * does not trigger the fallback in doTag.
	 */
	public void setTheory(Object name) {
		theoryName = ""+name;
	}
	
	public void setTheory(String name) {
		theoryName = name;
	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case; any other text, including
	 * null, gives false. The value is passed on to getDeltaSym.
	 */
	public void setToTop(String toTop) {
		this.toTop = Boolean.parseBoolean(toTop);
	}

	/**
	 * Parsed the same way as toTop: only "true", in any case, sets it.
	 */
	public void setKeys(String toTop) {
		this.keys = Boolean.parseBoolean(toTop);
	}

	/**
	 * The name is stored in the jellyVariable field inherited from the base class.
	 */
	public void setVar(String var){
		jellyVariable = var;
	}

	public void doTag(XMLOutput output) {
		System.err.println("LOG: Entering GetALLVariablesDeclarations");
		JellyContext jcontext = getContext();
		
		// Without a theory name, the instance's resource path decides. For
		// .../nodalpages/algebra/page.xml, the second-to-last segment, algebra, becomes the
		// theory. The name is kept in the field, so later runs of the same tag object reuse it.
		if (theoryName == null || "".equals(theoryName)){		
			Node instance = ((Node) jcontext.getVariable("instance"));
			String resource = ((Node)instance.selectObject("/*/resource")).getText();
			
			// The fallback needs at least one slash: a resource with no slash gives one segment,
			// and the index path.length - 2 is then out of bounds.
			String[] path = resource.split("/");
			
			//get the second to last element of the path to get the name of the current nodalpage.
			theoryName = path[path.length - 2];
			System.err.println("LOG: Nodal page dir is '" + theoryName + "'");
		}
		ContextDocument doc=TheoryGraphManager.getInstance().getDocument(getContext());
		
		Set p =	doc.getDeltaSym(getContext(),this.theoryName,this.toTop);
		System.err.println("declarations " +p);
		processSet(output, p);
	}

	/**
	 * Write an item for the destination column.
	 * 
	 */
	protected void writeDestinationItem(XMLOutput output, Object item)
	{
		System.err.println("WAT IS DIT "+item +"  "+item.getClass().getCanonicalName());
		// Items here must be SymbolTable objects; anything else throws ClassCastException.
		SymbolTable st = (SymbolTable) item;
		System.err.println("WAT IS DIT "+st.getId() +"   "+st.keySet());
		
		try{
			// Writes one row per key, each as tableId.key followed by a space. With suppress set,
			// only the text is written, with no row or cell.
			Iterator<String> i = st.keySet().iterator();
			//for each key in the symbol table
			while(i.hasNext()) {
				if(!this.suppress) {
					output.startElement("tr");
					output.startElement("td");
				}
				writeNormal(output, st.getId() + "." + i.next() + " ");
				
				if(!this.suppress) {
					output.endElement("td");
					output.endElement("tr");
				}
			}
		}
		catch(SAXException se){
			se.printStackTrace();
		}
	}
	
	protected void writeRelationSign(XMLOutput output)
	{
		try{
			// Builds a phrase element with role math holding the TeX text \Delta_v and serialises
			// it through SAXWriter onto the same output.
			Element inputXML = new org.dom4j.tree.DefaultElement("phrase");
			inputXML.addAttribute("role","math");

			inputXML.add(new org.dom4j.tree.DefaultText("\\Delta_v"));      

			org.dom4j.io.SAXWriter writer = new org.dom4j.io.SAXWriter(output);
			writer.write(inputXML);	
		}
		catch(SAXException se){
			se.printStackTrace();
		}
	}

	/**
	 * Add an item of the source column.
	 */
	protected void writeSourceItem(XMLOutput output, Object item) {
		// Source items are written only in table mode; with suppress set, they produce no output.
		if(!this.suppress) {
			writeNormal(output, item + "");
		}
	}

	protected void writeLongSource(XMLOutput output, Object item) throws SAXException {		
	}
	
	protected void writeSet(XMLOutput output, Set collection)
	{
		if(!this.suppress) {
			try{
				org.xml.sax.helpers.AttributesImpl attr = new AttributesImpl();
				// The five attribute sets carry only CSS classes: attr for header cells, attrLeft
				// and attrRight for the two data cells, attrWidth for the table and attrCenter for
				// rows.
				attr.addAttribute("", "class", "class", "string", "graphstatus propertysubdescription noborder");

				org.xml.sax.helpers.AttributesImpl attrLeft = new AttributesImpl();
				attrLeft.addAttribute("", "class", "class", "string", "graphstatus propertysubdescription noborderleft noborderbottom");

				org.xml.sax.helpers.AttributesImpl attrRight = new AttributesImpl();
				attrRight.addAttribute("", "class", "class", "string", "graphstatus propertysubdescription noborderright noborderbottom");

				org.xml.sax.helpers.AttributesImpl attrWidth = new AttributesImpl();
				attrWidth.addAttribute("", "class", "class", "string", "graphstatus fullwidth noborder");

				org.xml.sax.helpers.AttributesImpl attrCenter = new AttributesImpl();
				attrCenter.addAttribute("", "class", "class", "string", "graphstatus noborder");
				
			
				output.startElement("table", attrWidth);
				System.err.println("@@@TABLE");
				// A non-empty set gets a header row and then one row per symbol, while an empty
				// set gets a single No symbols row. Both branches close the table.
				if (!collection.isEmpty()) {
					output.startElement("tr",attrCenter);		
					output.startElement("th", attr);
					output.write("Symbol");
					output.endElement("th");
					
					output.startElement("th", attr);
					output.write("Introduced at");
					output.endElement("th");
					
					output.endElement("tr");
					ContextDocument relations = TheoryGraphManager.getInstance().getDocument(getContext());
					System.err.println("hier zit een een null in?"+collection);
					Iterator<String> iterator = collection.iterator();
	                while(iterator.hasNext()){
	                	String symbol = iterator.next();
	                	System.err.println(">>>>"+symbol);
	        			//for each item in the set
						output.startElement("tr",attrCenter);		
	                	output.startElement("td", attrLeft);							
	                	this.writeSymbol(output, ""+symbol);
	                	output.endElement("td");
						
						output.startElement("td",attrRight);
						// getSmallThetaSym names where the symbol was introduced. The literal
						// prior-knowledge is written as is. Any other name is looked up in the
						// theory graph and shown as name-title, for example algebra-Linear
						// Algebra. A name with no matching node leaves t null, and the resulting
						// exception is rethrown by the catch below.
						String introduced = relations.getSmallThetaSym(context,symbol);
						if("prior-knowledge".equalsIgnoreCase(introduced))
							output.write(introduced);
						else{
							System.err.println("Introduced is "+introduced+"graph is "+relations.getTheoryGraph());
							Theory t = (Theory) Theories.findNode(relations.getTheoryGraph(), introduced);
							writeTheory(output, introduced+"-"+t.getValue("title"));
						}
						output.endElement("td");
						output.endElement("tr");
	                }
					output.endElement("table");
				}
				else {
					
					//no symbols for this page
					output.startElement("tr",attrCenter);	
					output.startElement("td",attrLeft);
					output.write("No symbols");
					output.endElement("td");
					output.endElement("tr");
					output.endElement("table");
				}
			}
			catch(Exception e){
				// Any failure while writing, SAX or otherwise, is rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
		else{
			// In suppress mode, symbols are written back to back with no separator, so symbols a
			// and b come out as ab or ba, depending on set order.
			Iterator<String> iterator = collection.iterator();
	        while(iterator.hasNext()) {
	            try {
					output.write(iterator.next()+"");
				} catch (SAXException e) {					
					throw new RuntimeException(e);
				}
	        }
		}
	}
	
	protected void initialWork(XMLOutput output)
	{
		// The base class setup runs first; in table mode, a plain Symbol and Introduced at header
		// row follows.
		super.initialWork(output);
		if(!this.suppress)
			try{
				org.xml.sax.helpers.AttributesImpl attr = new AttributesImpl();
				attr.addAttribute("", "align", "align", "string", "center");

				
				output.startElement("tr");
				
					output.startElement("th");
						output.write("Symbol");
					output.endElement("th");
					
					output.startElement("th");
						output.write("Introduced at");
					output.endElement("th");
				
				output.endElement("tr");
			}
			catch(Exception e){
				throw new RuntimeException(e);
			}
	}
}
