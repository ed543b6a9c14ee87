/*
 * Looks up the context document for the current Jelly context through the TheoryGraphManager
 * singleton, takes its Phi relation map and hands it to the inherited processMap. The overrides
 * decide how that output looks. Sources are written with writeNormal and destinations with
 * writeSymbol. The relation sign is a math phrase holding \Phi. When not suppressed, initialWork
 * opens a bordered, full-width table and writes the headers.
 */
package org.dalbemex.context.relations;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Return to the nodes to which the given Phi relation points to from the given node.
 */
public class PhiCompleteTag extends RelationsBaseTag {
	
	
	public void doTag( XMLOutput output) throws JellyTagException {

		ContextDocument document = TheoryGraphManager.getInstance().getDocument(this.getContext());
		
		processMap(output, document.getPhiRelation( this.getContext() ));
	}

	/**
	 * The sign is built as a dom4j element phrase with role="math" and the text \Phi, then
	 * streamed into the Jelly output as SAX events by a SAXWriter; a SAXException is only printed,
	 * so rendering goes on without the sign.
	 */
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

	/**
	 * In suppressed mode nothing is written here; the table start and headers are emitted only in
	 * table mode, and the matching table end is not written in this method.
	 */
	@Override
	protected void initialWork(XMLOutput output) { 
			try
			{
	            if( !suppress ) {
	                AttributesImpl attTable = new AttributesImpl();
	                
	                attTable.addAttribute( "", "border", "border", "string", "1" );		
	                attTable.addAttribute( "", "width", "width", "string", "100%" );                
	                attTable.addAttribute( "", "align", "align", "string", "left" );			                
	                output.startElement("table", attTable);
	                
	                writeHeaders(output);                
	            }
			    
			} catch( Exception e )
			{
				// The override declares no checked exceptions, so any failure is rethrown wrapped
				// in a RuntimeException.
				RuntimeException exception = new RuntimeException( e );
				throw exception;
			}
	}

	@Override
	protected void writeSourceItem( XMLOutput output, Object object) {
		writeNormal( output, "" + object );
	}

	@Override
	protected void writeDestinationItem( XMLOutput output, Object object) {
		writeSymbol(output, "" + object);
	}


}
