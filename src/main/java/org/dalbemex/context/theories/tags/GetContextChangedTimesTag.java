/*
 * Jelly tag that reads the context change times from the database and exposes them in one of three
 * ways. With setOnly it stores the reversed list in a variable. With no variable name it writes an
 * XForms select1 to the output. Otherwise it stores a map from each raw time to its parsed Date.
 * The times are strings that SimpleDateFormat parses with the pattern yyyyMMddHHmmss.
 */
package org.dalbemex.context.theories.tags;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.relations.ContextDocument;
import org.xml.sax.helpers.AttributesImpl;

public class GetContextChangedTimesTag extends TagSupport {
	
	/**
	 * Becomes the ref attribute of the written select1, and is empty unless set.
	 */
	protected String ref = "";
	protected String jellyVariable = null;
	protected boolean setOnly = false;

	public GetContextChangedTimesTag()
	{
	}
	
	  public void setJellyvariable(String jellyVariable)
	  {
		  this.jellyVariable = jellyVariable;
	  }

	  public void setRef(String ref)
	  {
		  this.ref = ref;
	  }
	  
	  public void setSetOnly(String setOnly)
	  {	  
		  // Boolean.parseBoolean gives true only for "true" with case ignored; anything else,
		  // including null, gives false.
		  this.setOnly = Boolean.parseBoolean(setOnly);
	  }
	  
	public void doTag(XMLOutput output)
	{
		ContextDocument contextDocument = 
			ContextDocument.getContextDocument(getContext());
		TheoryGraphManager tgManager = TheoryGraphManager.getInstance();
		
		tgManager.getTheoryGraph(contextDocument.getTheoryGraphName()); 

		
		 DateFormat myDateFormatter = 
		    new SimpleDateFormat("yyyyMMddHHmmss");
			
			try {
				Set set = 
					XPathAccesObject.getContextChangeTimes(this.getContext());
				System.err.println("set is"+set);
				// The set is copied into a list and reversed, so this list runs opposite to the
				// set's iteration order.
				List revset = new ArrayList(set);
				Collections.reverse(revset);
				System.err.println("resversesset is"+revset);
				
				
				// setOnly stores the reversed list of raw values and returns before any parsing or
				// output.
				if(setOnly) {
					getContext().setVariable(this.jellyVariable, revset);
					return;
				}

			 	System.err.println("Set "+revset);
			 	System.err.println("jellyvariable "+jellyVariable);


				// With no variable name, markup is written instead of a variable being set.
				if("".equals(jellyVariable) || jellyVariable==null) {

					
					System.err.println("++++size "+set.size());

					// Iterates the original set, not the reversed list, so the items appear in the
					// set's own order.
					Iterator it = set.iterator();
					
					// writes an xforms:select1 with one item per change time

					String XFORMS_NS = "http://www.w3.org/2002/xforms";
					
					//select1 element with the ref attribute
					AttributesImpl atts = new AttributesImpl();
					atts.addAttribute("", "ref", "ref", "CDATA", ref);
					
					// The written structure is one select1 holding an item per time, and each item
					// holds a label and a value.
					output.startElement(XFORMS_NS, "select1", "xforms:select1", atts);
					
					while(it.hasNext()) {
						String next = ""+it.next();
					
						atts = new AttributesImpl();
						output.startElement(XFORMS_NS, "item", "xforms:item", atts);
			
						/* Into the label element */
						atts = new AttributesImpl();
						output.startElement(XFORMS_NS, "label", "xforms:label", atts);
						
						//parse the raw value first for display
						String nextFormatted = ""+myDateFormatter.parse(next);
						// The label shows the parsed Date's toString, while the value below
						// carries the raw string. A value that doesn't match the pattern throws a
						// ParseException, which ends the tag in the catch below after part of the
						// markup has been written.
						output.write(nextFormatted);
			
						output.endElement(XFORMS_NS, "label", "xforms:label");
						atts = new AttributesImpl();
						output.startElement(XFORMS_NS, "value", "xforms:value", atts);
						output.write(next);
						output.endElement(XFORMS_NS, "value", "xforms:value");
						
						output.endElement(XFORMS_NS, "item", "xforms:item");
					
					}
					
					output.endElement(XFORMS_NS, "select1", "xforms:select1");
				} else {
					//now sort the content and make it readable
	
					
					System.err.println("Constructing comparator");
					
					// The comparator orders keys by their string forms in reverse. Since every
					// time is a fixed-width digit string, this puts the newest time first whatever
					// order the list had. Equal strings share one key.
					TreeMap treeMap =
			        new TreeMap(new Comparator(){
			
							@Override
							public int compare(Object object1, Object object2) {
								
								return (""+object2).compareTo(""+object1);
							}
			
			            });
					
					Iterator it = revset.iterator();
					while(it.hasNext()) {
						String next = ""+it.next();
						// Each key is the raw time string and each value is the Date parsed from
						// it.
						treeMap.put(next, myDateFormatter.parse(next));
						System.err.println("iterator "+next);

					}
					System.err.println("Setting var "+jellyVariable);

					getContext().setVariable(this.jellyVariable, treeMap);
				}
			} catch(Exception e) {
				// Any failure is printed and swallowed, so neither output nor variable is produced
				// past that point.
				System.err.println(e);
			}
			
		
	}
}
