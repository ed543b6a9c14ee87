/*
 * Asks the context document for the variables reached by the Phi relation from the `variable`
 * attribute, then passes that set to the inherited processSet. The overridden writeSet lays the
 * set out as table rows unless suppress is set. In suppressed mode each item goes out as plain
 * text through writeNormal. writeShortSource and writeLongSource are empty, so no source item is
 * written from these overrides.
 */
package org.dalbemex.context.relations;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;

/**
 * Return the variables to which the given Phi relation points from the given node.
 * @example <PhiRelation:phiVar variable="Math.Context.Class"/>
 */
public class PhiVarTag extends RelationsBaseTag {
	
	/**
	 * Stays null when the attribute is not given and is passed unchanged to getPhiVarRelation.
	 */
	String variable;

	public void setVariable( String variable ) {
		this.variable = variable;
	}
	
	public void doTag( XMLOutput output) throws JellyTagException {

		ContextDocument document = TheoryGraphManager.getInstance().getDocument(this.getContext());

		Set returnSet = document.getPhiVarRelation( this.getContext(), variable);

		processSet(output, returnSet);
		
	}

	/**
	 * Plain text in suppressed mode, since no table cell surrounds it there; otherwise the value
	 * is written with writeSymbol.
	 */
	@Override
	protected void writeDestinationItem( XMLOutput output, Object object) {
		if( suppress ) {
			writeNormal(output, "" + object);
		} else {
			writeSymbol(output, "" + object);
		}
	}

	@Override
	protected void writeShortSource( XMLOutput output, Object object) {
		// Don't write the symbol as no list is written in this case
	}

	@Override
	protected void writeRelationSign( XMLOutput output) {
		try {
			Element phrase = new DefaultElement("phrase");
			phrase.addAttribute("role", "math");
			phrase.add( new DefaultText("\\Phi") );
			
			SAXWriter writer = new SAXWriter( output );
			writer.write( phrase );
			
		} catch( SAXException e ) {
			e.printStackTrace();
		}
	}


	@Override
	protected void writeSourceItem( XMLOutput output, Object object) {
		writeNormal( output, "" + object );
	}
	
	@Override
	protected void writeLongSource( XMLOutput output, Object object)
			throws SAXException {
	}

	/**
	 * Expects a non-null set, because isEmpty is called on it directly.
	 */
	@Override
	protected void writeSet( XMLOutput output, Set set){
		try
		{
            // The empty-set message applies only in table mode; an empty set in suppressed mode
            // reaches the else branch, which writes the Symbols header row and then no items.
            if( !suppress && set.isEmpty() )
            {
                // There were no keys in the hashmap
                output.startElement("tr");
	                output.startElement("td");
	                    output.write("No symbols used");
	                output.endElement("td");
                output.endElement("tr");
                return;
            }else {

	        	// This header row is written in both modes whenever the empty-set branch is not
	        	// taken.
	        	output.startElement("tr");
		        	output.startElement("th");
			        	output.write("Symbols");
		            output.endElement("th");
	        	output.endElement("tr");

	            Iterator iterator = set.iterator();        
		        
		        	
	            // next() is called exactly once per pass inside whichever branch runs, which keeps
	            // the iterator in step with hasNext.
	            while( iterator.hasNext() ) {        
	                if( !suppress )
	                {
		                output.startElement("tr");
		                	output.startElement("td");
			                	writeDestinationItem(output, iterator.next());
		                	output.endElement("td");
		                output.endElement("tr");
	                }
	                else {
		                writeDestinationItem(output, iterator.next() );		                	
	                }
	            }
	        
            }
        } catch( SAXException exception )
        {
        	// The SAXException is folded into the message text as a string, not chained as the
        	// cause.
        	throw new RuntimeException( 
        		"a SAX exception was thrown, exception was:\n" + exception );
        }
	}
}
