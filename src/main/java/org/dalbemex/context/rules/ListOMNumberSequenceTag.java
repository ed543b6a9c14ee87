package org.dalbemex.context.rules;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.SAXException;

/**
 * Writes each element of a collection as an OMI element, with ", " separators and " and " before
 * the last element.
 */
public class ListOMNumberSequenceTag extends TagSupport {
	protected String sequence;
	protected String type;
	/**
	 * Always true here, since no setter changes it.
	 */
	protected boolean formating=true;
	
	
	public ListOMNumberSequenceTag() {
	}
	
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void doTag(XMLOutput xml) throws MissingAttributeException,JellyTagException {
		JellyContext context = getContext();

		// making sure the object is set
		Object sequenceObject = context.getVariable(sequence);

		if(sequenceObject==null)
			throw new RuntimeException("The sequence variable should contain a existing variable containing an object of type Collection or subtype." +
									"No variable with that name was found.");
		
		// sequence should be a collection
		if(!(sequenceObject instanceof Collection))
			throw new RuntimeException("The sequence variable should contain an object of type Collection or subtype: "+
					sequenceObject.getClass().getName());

		// now we can instance a Collection into which we associate the sequence object
		Collection sequence_object = (Collection) sequenceObject;
		// iterator over the collection
		Iterator iter = sequence_object.iterator();
		// Both loops share one iterator, so the final next() returns the element this loop stopped
		// before.
		int start=0;
		
	    if(formating)
	    	start=1;
		// loop over all elements and list then
		for(int i=0;i<sequence_object.size()-start;i++){
			try {
				xml.startElement(element());
				xml.write(""+iter.next());
				xml.endElement(element());
				// the separator goes between elements, not before the " and "
				if(formating && i<sequence_object.size()-start-1){
					xml.write(", ");
				}
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		// the last element is preceded by " and "
	    if(formating && iter.hasNext()){
	    	try {
				xml.write(" and ");
				xml.startElement(element());
				xml.write(""+iter.next());
				xml.endElement(element());
			} catch (SAXException e) {
				e.printStackTrace();
			}
	    }
	}
	
	protected String element(){
		if("int".equalsIgnoreCase(type)){
			return "OMI";
		}
		return "OMI";
	}
}
