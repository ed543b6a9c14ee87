package org.dalbemex.context.relations;

import java.util.Map;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.theories.delegate.IfKnowledge;

/**
 * Tag for displaying information about dataset access to user 
 * regarding their resources.
 *
 */
public class KnowledgeTag extends RelationsBaseTag {

	/**
	 * Name of the theory or definition of which the knowledge should
	 * be displayed.
	 */
	protected String name;
	
	/**
	 * For specifying the date. Knowledge that occurred later than this
	 * date is not returned. 
	 */
	protected String dateStr = "now";
	
	/**
	 * Type of the node for which the knowledge status should be 
	 * determined (theoryGraph, symbolGraph, variableGraph) 
	 */
	protected String type;
	
	
	/**
	 * @param date the date in a datastring (yyyymmdd) format to indicate 
	 * 		  in which the last date on which dataset access occurred which
	 * 		  should be returned
	 * 		 
	 */
	public void setDate(String date) {
		// The default is the literal "now", which is passed unchanged to the knowledge queries.
		this.dateStr = date;
	}
	
	/**
	 * @param name the name of the definition or theorem for which the 
	 * 		  the user has read a particular dataset
	 *  		 
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param type the type of the lightly instantiate graph object
	 */
	public void setType(String type) {
		this.type = type;
	}
	

	/**
	 * These hooks write nothing; every cell of this tag is written directly by doTag.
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
		

		ContextDocument document = TheoryGraphManager.getInstance().getDocument(this.getContext());

		Map readThresshold = document.getReadThresshold(context);
					
		System.err.println("Thresshold " + readThresshold);
		System.err.println("Name " + name);

		// name must be a key of the threshold map. A missing entry unboxes null and throws
		// NullPointerException before any output.
		int thresshold = (Integer) readThresshold.get( name );

		
		
		try
		{
			
			// The six header cells must stay in the same order as the six data cells below.
			output.startElement("tr");

			output.startElement("th");
			output.write( "Understood");
			output.endElement("th");

			output.startElement("th");
			output.write( "Marked as mastered");
			output.endElement("th");

			output.startElement("th");
				output.write( "Points");
			output.endElement("th");

			output.startElement("th");
				output.write( "Threshold");
			output.endElement("th");

			output.startElement("th");
				output.write( "Positive points");
			output.endElement("th");

			output.startElement("th");
				output.write( "Negative points");
			output.endElement("th");

			output.endElement("tr");

			
			output.startElement("tr");

			
			System.err.println("Looking for name " + name);
			// markedAsUnderstood is true once at least one "mastered" occurrence exists up to
			// dateStr.
			boolean understood = IfKnowledge.knowledgeMastered(getContext(), this.name, this.type, this.dateStr);
			boolean markedAsUnderstood = (IfKnowledge.knowledgeOccurenceCount(this.getContext(), document.getDocID(), name, document.getGraph(type), "mastered", this.dateStr, null) > 0);						
			
			System.err.println("ifKnowledgeAggregate");
			// The three aggregate calls differ only in their last argument: 0 for Points, 1 for
			// Positive points, -1 for Negative points.
			int readCount = IfKnowledge.ifKnowledgeAggregate(this.getContext(), document.getDocID(),  name, document.getGraph(type), "read", dateStr, null, 0);
			
			
			output.startElement("td");
				output.write( "" + understood );
			output.endElement("td");

			output.startElement("td");
				output.write( "" + markedAsUnderstood );
			output.endElement("td");
			
			output.startElement("td");
				output.write( "" + readCount );
			output.endElement("td");

			output.startElement("td");
				output.write( "" + thresshold );
			output.endElement("td");

			output.startElement("td");
				output.write( "" 
						+ IfKnowledge.ifKnowledgeAggregate(this.getContext(), document.getDocID(),  name, document.getGraph(type), "read", dateStr, null, 1)
				);
			output.endElement("td");		
			

			output.startElement("td");
				output.write( "" 
						+ IfKnowledge.ifKnowledgeAggregate(this.getContext(), document.getDocID(),  name, document.getGraph(type), "read", dateStr, null, -1)
				);
			output.endElement("td");		


				
			output.endElement("tr");
			
			
		} catch( Exception e )
		{
			// Any failure, including a SAXException, reaches the caller as an unchecked exception.
			RuntimeException exception = new RuntimeException( e );
			throw exception;			
		}
			

	}

}
