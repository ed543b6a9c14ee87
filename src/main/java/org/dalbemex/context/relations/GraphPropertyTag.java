package org.dalbemex.context.relations;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Return a property of a graph vertex
 * @example <relations:graphproperty nodeName="${nodeName}" graphType="${graphType}" property="context:dataset"/>
 */
public class GraphPropertyTag extends RelationsBaseTag {
	
	
	protected String nodeName = "";
	protected String graphType = "";
	protected String property = "";
	protected String ignoreList = "";
	protected String dummy = "";
	
	/**
	 * Add the name of the node of which a propery is to be 
	 * returned
	 * @param value the node of which the property should be returned
	 */
	public void setNodeName(Object value) {
		// Concatenation turns any object into its string form; a null value becomes the text
		// "null", never a null field.
		this.nodeName = "" +value;
	}
	
	/**
	 * Add the type of graph of which a property is to be
	 * returned (either theorygraph, symbolgraph, or variablegraph)
	 * @param value The theorygraph, symbolgraph, or variablegraph
	 */
	public void setGraphType(String value) {
		this.graphType = value;
	}
	
	
	/**
	 * Add the property name to be returned
	 * @param value the property name to be returned
	 */
	public void setProperty(String value) {
		this.property = value;
	}
	
	
	/**
	 * Add the value of a comma-seperated list of items to ignore
	 * This value is only taken into account if the 'property' attribute is empty   
	 * @param value the value of a comma-separated list of items to ignore
	 */
	public void setIgnoreList(String value) {
		this.ignoreList = value;
	}
	
 	
 	
	@SuppressWarnings("deprecation")
	public void doTag(XMLOutput output)
			throws JellyTagException {

		TheoryGraphManager theoryGraphManager = TheoryGraphManager.getInstance();

		ContextDocument document = theoryGraphManager.getDocument(getContext());		
		DirectedGraph graph = null; 
		
		// Matching ignores case. Any graphType other than these three leaves graph null.
		if ( "theorygraph".equalsIgnoreCase( this.graphType ) )
			graph = theoryGraphManager.getTheoryGraph(document.getTheoryGraphName());
		else if( "symbolgraph".equalsIgnoreCase( this.graphType ) )
			graph = theoryGraphManager.getSymbolGraph(document.getSymbolGraphName());
		else if( "variablegraph".equalsIgnoreCase( this.graphType ) )
			graph = theoryGraphManager.getVariableGraph(document.getVariableGraphName());		
		
		System.err.println( "Parent2" );

		System.err.println( "id " + ((SimpleGraphmlVertex)graph.vertexSet().iterator().next()).getID() );
		
		SimpleGraphmlVertex graphNode = Theories.findNode( graph, this.nodeName);
		
		System.err.println("Found GraphNode " + graphNode );

		// A node name that is not in the chosen graph ends the tag with a RuntimeException naming
		// both the graph type and the node.
		if( graphNode == null )
			throw new RuntimeException("No valid graphNode found in the graph '"+this.graphType+"' by the name of "+ this.nodeName );

		Map properties = graphNode.getProperties();
		
		System.err.println("Found properties "+properties );		
			
		System.err.println( "PROPERTYTAG "+ properties);
					
		// A non-empty property writes that single value; otherwise the whole property table is
		// written, minus the ignore list.
		if( this.property != null && ! "".equals( this.property ) )
		{
			// A property the vertex lacks comes out as the text "null", not as an empty string.
			String resultProperty = "" + properties.get( property );

			System.err.println("ditcontrolle "+ resultProperty );

						
			System.err.println( "RESULTS " + resultProperty );

			
			// The value goes to the output only when addVariable2Context returns false.
			if( ! addVariable2Context( resultProperty ) )
			{
				try
				{
					output.write( resultProperty );
				} catch( SAXException e )
				{
					throw new RuntimeException( "A SAX exception was thown:\n" + e );
				}
			}
			
		} else 
		{
			// The separator is exactly ", ": "a, b" gives two entries but "a,b" gives one. An
			// empty list splits to [""], so the array is never empty and the copy below always
			// runs.
			String[] ignoreSplitted = this.ignoreList.split(", ");

			if (ignoreSplitted.length > 0) {
				// Removing from a copy leaves the map returned by getProperties() unchanged.
				Map newMap = new HashMap();
				newMap.putAll(properties);
				properties = newMap;
			}
			
			for(int index= 0; index<ignoreSplitted.length;index++){
				properties.remove( ignoreSplitted[index] );
			}

			processMap(output,properties);
		}
	}

	/**
	 * Opens a tr and a td but closes only the td. The row is closed in writeDestinationItem, so
	 * the two must stay paired.
	 */
	@Override
	protected void writeLongSource( XMLOutput output, Object object)
			throws SAXException {
		
		AttributesImpl attTd = new AttributesImpl();				
		attTd.addAttribute( "", "class", "class", "string", "graphstatus propertystatus noborderleft noborderbottom" );
		AttributesImpl attTr = new AttributesImpl();				
		attTr.addAttribute( "", "class", "class", "string", "graphstatus propertystatus noborder" );
		output.startElement("tr", attTr);
		output.startElement("td", attTd);
		
		writeSourceItem( output, "" + object );
		
		output.endElement("td");
	}

	/**
	 * When suppressed, the value is written as plain text with no cell or row markup.
	 */
	@Override
	protected void writeDestinationItem( XMLOutput output, Object object) {
		if( !suppress )
		{
			try
			{
				AttributesImpl attTd = new AttributesImpl();				
				attTd.addAttribute( "", "class", "class", "string", "graphstatus propertystatus noborderright noborderbottom" );
				output.startElement("td", attTd);

				writeNormal(output, "" + object);
				
				output.endElement("td");
				output.endElement("tr");
			} catch( Exception e )
			{
				RuntimeException exception = new RuntimeException( e );
				throw exception;
			}
		} else
		{
			writeNormal(output, "" + object);
		}			
	}

	/**
	 * After the base setup, adds the PropertyName / PropertyValue header row.
	 */
	@Override
	protected void initialWork(XMLOutput output) { 
		super.initialWork(output);
		try
		{
			AttributesImpl attTr2 = new AttributesImpl();
			attTr2.addAttribute( "", "class", "class", "string", "graphstatus propertydescription noborder" );
			AttributesImpl attTH = new AttributesImpl();
			attTH.addAttribute( "", "class", "class", "string", "graphstatus propertydescription" );
			            
            output.startElement("tr", attTr2);
            
            	output.startElement("th", attTH);
	            	output.write("PropertyName");
	            output.endElement("th");
	            	output.startElement("th", attTH);
	            	output.write("PropertyValue");
	            output.endElement("th");
	            
            output.endElement("tr");
		    
		} catch( Exception e )
		{
			RuntimeException exception = new RuntimeException( e );
			throw exception;
		}
	}

	/**
	 * Separates a property name from its value with ":".
	 */
	@Override
	protected void writeRelationSign( XMLOutput output) {
		writeNormal( output, ":");
	}


	@Override
	protected void writeSourceItem( XMLOutput output, Object object) {
		writeNormal( output, "" + object );
	}


}
