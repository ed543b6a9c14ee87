package org.dalbemex.context.relations;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Tag for displaying whether the recursively collected Sigma Phi
 * of the given theory is a subset of its Delta Sym
 *
 */
public class RecursiveSigmaPhiSubsetDeltaSymbolTag extends RelationsBaseTag {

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


	/**
	 * These hooks write nothing; doTag writes all output directly.
	 */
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
		
		ContextDocument contextDocument = TheoryGraphManager.getInstance().getDocument(this.context);

		// The subset check runs once, before any output, and serves both display modes.
		boolean result = contextDocument.recursiveSigmaPhiIsSubsetDeltaSym(this.context, this.theory);
		System.err.println("the result is " + result);

		try {
            // Unsuppressed, the result is one full-size table cell; suppressed, it is the bare
            // text "true" or "false".
            if( !suppress )
            {

				AttributesImpl attTable = new AttributesImpl();
	            attTable.addAttribute( "", "width", "width", "string", "100%" );		
	            attTable.addAttribute( "", "height", "height", "string", "100%" );
	            // A red background marks only a false result.
	            if( !result )
	            	attTable.addAttribute( "", "bgcolor", "bgcolor", "string", "red" );		                

	            output.startElement("table", attTable);					
					            		
		        	output.startElement("tr");
			        	output.startElement("td");
				        	output.write("" + result);
			            output.endElement("td");
		        	output.endElement("tr");
	
		            output.endElement("table");	                

            } else {
	        	output.write( "" + result );
            }	        
        } catch( SAXException e )
        {
        	throw new RuntimeException( e );        	
        }	        

	}

}
