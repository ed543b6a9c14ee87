/*
 * Jelly tag that runs the fragments listed in its body whose priority is within a limit. The limit
 * comes from the priority attribute or, when that is absent, from the symbol table variable
 * type-<type> in the root scope, which is also where the background value is read. The body text
 * is parsed as XML, every mdc:prio-include-fragment element is found with XPath, and each one that
 * passes the priority and background test becomes a Fragment and is executed in document order.
 */
package org.dalbemex.context.rules;

import java.io.StringReader;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.apache.commons.jelly.impl.ScriptBlock;
import org.dalbemex.context.fragments.Fragment;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IncludePriorityFragmentsTag extends TagSupport {

	protected String type="";
	/**
	 * A negative value means that no priority attribute was given.
	 */
	protected int priority = -1;
	protected String feedback = "";
	protected String background = "";
	
	public IncludePriorityFragmentsTag() {
	}

	public void setPriority(String priority) {
		// A non-numeric attribute throws NumberFormatException as soon as the attribute is set.
		this.priority = Integer.parseInt(priority);
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	@SuppressWarnings("unchecked")
	public void doTag(XMLOutput xml) throws MissingAttributeException,JellyTagException {
		System.err.println("......Starting "+priority);
		// With neither attribute set the tag fails at once; a negative priority attribute counts
		// as unset.
		if(priority<0){
			if("".equals(type)){
				throw new RuntimeException("No priority or type defined, define at least one of them!");
			}else{
				SymbolTableManager stm = SymbolTableManager.getInstance();
				try {
					System.err.println("......getting prioritytype-"+type);
					// The value is read through its string form, so a null value or non-numeric
					// text ends in a RuntimeException; the resolved limit is then kept in the
					// priority field.
					priority = Integer.parseInt(""+(stm.getVariable("type-"+type, "root", getContext(), null).getValue()));
					System.err.println("......priority gotten "+priority);
					System.err.println("......getting background ");
					// Background is only looked up on this path; when a priority attribute is
					// given it stays empty.
					background = ""+(stm.getVariable("background", "root", getContext(), null).getValue());
					System.err.println("......background "+background);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		
			// parse the tag body, wrapped in a single root element
			String script = "<wrapper>"+getBodyText()+"</wrapper>";
			System.err.println("...."+script);
			try {
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	 
			// never forget this!
				domFactory.setNamespaceAware(true);
				domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder;
				builder = domFactory.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(script));
				Document doc = builder.parse(is); 
	
			// Only the mdc prefix is bound, which is the only prefix the expression below uses;
			// any other prefix gets no namespace URI.
			NamespaceContext ctx = new NamespaceContext() {
	            public String getNamespaceURI(String prefix) {
	                String uri;
	                if (prefix.equals("mdc"))
	                	uri = "jelly:org.dalbemex.context.TheoryBlocksTagLibrary";
	                else
	                	uri = null;
	           
	                return uri;
	              }
	           
	              // Dummy implementation - not used!
	              public Iterator getPrefixes(String val) {
	                return null;
	              }
	           
	              // Dummy implementation - not used!
	              public String getPrefix(String uri) {
	                return null;
	              }              
	          };			
	         XPathFactory factory = XPathFactory.newInstance();
	         XPath xpath = factory.newXPath();
	           xpath.setNamespaceContext(ctx);
	         XPathExpression expr = xpath.compile("//mdc:prio-include-fragment");
	         // Matching elements are found anywhere in the wrapped body, including nested ones.
	         NodeList nodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
	         System.err.println("......."+nodes.getClass().getName()+"  ");
	         System.err.println("..... nodes"+nodes);
	         System.err.println("..... nodes"+nodes.getLength());
	         for (int i = 0; i < nodes.getLength(); i++) {
	        	System.err.println("....."+nodes.getLength()+"     "+i);
	 			Element element = (Element) nodes.item(i);
	 			System.err.println("....."+element);
	 			System.err.println("...Parsing priority");
	 			// A missing priority attribute leaves prio null, so the calls below throw and the
	 			// whole tag fails through the catch.
	 			Attr prio = element.getAttributeNode("priority");
	 			System.err.println("..........1gotten priority "+prio);
	 			System.err.println("..........2gotten priority "+prio.getTextContent());
	 			Attr backgroundPrio = element.getAttributeNode("background");
	 			
	 			System.err.println("..........3gotten priority "+Integer.parseInt(prio.getTextContent()));
	 			System.err.println("..........4gotten priority "+backgroundPrio);
	 			System.err.println("..........5testgotten priority "+Integer.parseInt(prio.getValue())+"   "+priority);
	 			// A fragment is skipped only when its priority exceeds the limit and its
	 			// background attribute is absent or differs ignoring case. Example: with limit 2
	 			// and background geometry, priority 3 with background Geometry runs, priority 3
	 			// without background is skipped, and priority 1 runs.
	 			if(Integer.parseInt(prio.getValue())>priority && (backgroundPrio==null || !backgroundPrio.getTextContent().equalsIgnoreCase(background))){
	 				System.err.println("priority not high enough");
	 				continue;
	 			}
	 			// instance a fragment
				// the body is only read as text above, so the fragment gets an empty one
				Fragment fragment = new Fragment(
						getContext(), xml, new ScriptBlock(),
						element.getAttribute("fragment"),
						element.getAttribute("id"),
						null,
						element.getAttribute("var"));

				// execute the found fragment

				fragment.executeFragment();
			}
	         
			} catch (Exception e) {
				// Parse, XPath and fragment failures are printed and fail the tag. Fragments that
				// already ran are not undone.
				e.printStackTrace();
				// Wrapping the failure in JellyTagException reports it to the calling Jelly
				// script.
				throw new JellyTagException(e);
			}
		}

	}
