package org.dalbemex.context.relations;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Tag for displaying the symbols collected recursively from
 * the given theory
 *
 */
public class RecursiveSigmaPhiTag extends RelationsBaseTag {

	/**
	 * The theory from which the phirelations should 
	 * collected 
	 */
	protected String theory;

	/**
	 * @param theory the name of the theory from which the 
	 * 		  phi relation vars should be collected
	 */
	public void setTheory(String theory) {
		this.theory = theory;
	}


	@Override
	protected void writeDestinationItem(XMLOutput output, Object object) {
	}


	@Override
	protected void writeRelationSign(XMLOutput output) {	
	}


	@Override
	protected void writeSourceItem(XMLOutput output, Object object) {	
	}


	public void doTag(XMLOutput output) throws MissingAttributeException,
			JellyTagException {
		
		ContextDocument document = TheoryGraphManager.getInstance().getDocument(this.context);

		// The recursively collected symbols for the theory are rendered by the writeSet override
		// below.
		Set set = document.recursiveSigma(this.context, this.theory);

		writeSet(output, set);	
	}


	@Override
	public void writeSet( XMLOutput output, Set set){
		
		try
		{
            // An empty set writes a message only when not suppressed; suppressed, it writes
            // nothing.
            if( set.isEmpty() )
            {
	            if( !suppress )
                    output.write("No symbols occuring in these vars");
	            return;
            } else {
            	// There were a set of objects to write so it has to be checked if
            	// they occurred in the category delta Sym
            	
            	// The header word belongs to the table form, not to the plain suppressed items.
            	if( !suppress )
            		output.write( "Symbols" );
            	ContextDocument document = TheoryGraphManager.getInstance().getDocument(this.context);
            	// Delta Sym is fetched only when there are items to check against it.
            	Set propertyMap = document.getDeltaSym(this.context, this.theory, true);

	            Iterator iterator = set.iterator();
	            AttributesImpl attTr = new AttributesImpl();
	            attTr.addAttribute( "", "class", "class", "string", "graphproperties noborder" );
				AttributesImpl attTd = new AttributesImpl();
	            attTd.addAttribute( "", "class", "class", "string", "graphproperties noborder" );
				// Same class as attTd plus a red background, which marks symbols that are missing
				// from Delta Sym.
				AttributesImpl attTdNotPresent = new AttributesImpl();
				attTdNotPresent.addAttribute( "", "class", "class", "string", "graphproperties noborder" );
				attTdNotPresent.addAttribute( "", "bgcolor", "bgcolor", "string", "red" );
				
                if( !suppress )
	                output.startElement("table", attTr);			                
		        	
	            
	            while( iterator.hasNext() ) {
	            	Object item = iterator.next(); 
	                // When suppressed, items are written one after another with no separator.
	                if( !suppress )
	                {
		                output.startElement("tr", attTr);
			                	
		                		if( ! propertyMap.contains( item ) ){
				                	output.startElement("td", attTdNotPresent);
		                		}	else
				                	output.startElement("td", attTd);
		                			writeSymbol(output, "" + item);
		                		output.endElement("td");
		                output.endElement("tr");
	                }
	                else {
		                output.write(""+item);		                	
	                }
	            }
	        
	            // If the items were not written to a table, no ending tag has to be written
                if( !suppress )
    	            output.endElement("table");			                

		        return;
		        
            }
        } catch( SAXException exception )
        {
        	// Rethrown unchecked, with the SAX exception text in the message.
        	throw new RuntimeException( 
        		"a SAX exception was thrown, exception was:\n" + exception );
        }
	}	
}
