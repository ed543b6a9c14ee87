/*
 * Jelly tag that renders the links stored on a theory as ulink elements. It takes the resource
 * path of the current instance and picks the theory name out of it. It then finds that theory in
 * the graph named by the context document and parses its links property as XML. Finally it
 * optionally filters the links by category and writes one element per link to the output through a
 * SAX writer.
 */
package org.dalbemex.context.rules;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.Theory;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.xml.sax.SAXException;

public class ShowLinksTag extends TagSupport {
	protected String category;
	protected String id;
	
	public ShowLinksTag() {
	}
	
	/**
	 * The background attribute supplies the link category used as a filter; when it is null or
	 * empty every link is shown.
	 */
	public void setBackground(String category) {
		this.category = category;
	}
	
	public void setId(String id){
		this.id=id;
	}
	

	@SuppressWarnings("unchecked")
	public void doTag(XMLOutput xml) throws MissingAttributeException,JellyTagException {
		System.err.println("Starting in links "+category);
		
		JellyContext context = getContext();
		TheoryGraphManager tgm = TheoryGraphManager.getInstance();
		
		// obtain the context document
		ContextDocument ctxt_doc = tgm.getDocument(context);
		// obtain via the context document the graph
		DirectedGraph theory_graph = tgm.getTheoryGraph(ctxt_doc.getTheoryGraphName());
		
		// obtain the current instance
	    Node instance = (Node) context.getVariable("instance");	    
	    Node resource = (Node) instance.selectObject("/*/resource");
	    String work_name_resource = resource.getText();
	    
	    // The theory name is the second slash-separated part after the first nodalpages: for
	    // .../nodalpages/Algebra/page.xml the split gives /Algebra/page.xml, then an empty part,
	    // Algebra and page.xml, so work_name is Algebra.
	    String[] arr = work_name_resource.split("nodalpages");
	    
	    
	    arr = arr[1].split("/");
	    
	    System.err.println(arr.length);
	    String work_name = arr[1];
	    
	    System.err.println("theorynaam"+work_name);
	    
	    Theory theory_node=null;
	    // search for the current work
		System.err.println("Parent3");
		theory_node = (Theory)Theories.findNode(theory_graph,work_name);
		
		System.err.println("Gevonden theory "+theory_node);
		System.err.println(">>"+theory_node.getPropertyKeys());
		// Concatenation turns a missing property into the text null, which then fails to parse as
		// XML in getAsXML.
		String str_links = ""+theory_node.getValue("links");
		
		Document doc_links = getAsXML(str_links);
		
		System.err.println(doc_links.asXML());

		System.err.println("category is "+category);
		String query = "";
		if(category !=null && !"".equals(category)){
			query = "//link[@category='"+category+"']";
			System.err.println("Looking for "+query);
		}else{
			query = "//link";
		}
		// Only link elements are matched; each must have name, description and url children.
		List links = doc_links.selectNodes(query);
		System.err.println("Gevonden links: "+links.size());
		
		SAXWriter saxwriter = new SAXWriter(xml);
		Iterator iter = links.iterator();
		while(iter.hasNext()){
			try {
				Element link = (Element) iter.next();
				
				Node name = link.selectSingleNode("./name");
				String name_string = name.getText();
				Node description = link.selectSingleNode("./description");
				String description_string = description.getText();
				Node url = link.selectSingleNode("./url");
				String url_string = url.getText();
				Element elem = new DefaultElement("ulink");
				elem.addAttribute("url",url_string);
				elem.addText(name_string);
				elem.addAttribute("tip",description_string);
				elem.addAttribute("class","refferal-links");
				saxwriter.write(elem);
			} catch (Exception e) {
				System.err.println("Exception caught! exception was"+e);
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Parses a string as UTF-8 XML with external entities turned off; if setting those features
	 * fails, the error is printed and parsing goes on, while a parse failure becomes an unchecked
	 * exception carrying the content.
	 */
	protected Document getAsXML(String content){
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		InputStream in = new ByteArrayInputStream(content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		Document doc;
		try {
			System.err.println("PARSING "+content);
			doc = reader.read(in);
			return doc;
		} catch (DocumentException e) {
			throw new RuntimeException("Not possible to parse as XML:"+content);
		}
	}
}
