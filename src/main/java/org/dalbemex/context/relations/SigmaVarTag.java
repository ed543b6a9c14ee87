/*
 * Renders the sigma variable relation of one theory through the RelationsBaseTag table template.
 * doTag fetches the relation map from the context document. It writes a plain notice when the map
 * holds nothing, and otherwise hands the map to processMap; the overrides below supply the cells.
 * writeSet compares each variable with the delta variable set of the same theory and puts
 * variables missing from it in red cells. Both lookups use the theory field, so it must be set
 * before the tag runs.
 */
package org.dalbemex.context.relations;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SigmaVarTag extends RelationsBaseTag {

	/**
	 * Theory id passed to both getSigmaVarRelation and getDeltaVar.
	 */
	protected String theory;

	/** Set the theory dependency for this tag. */
	public void setTheory(String theory) {
		this.theory = theory;
	}

	/** {@inheritDoc} */
	public void doTag(final XMLOutput output) throws JellyTagException {
		final ContextDocument relations = 
			TheoryGraphManager.getInstance().getDocument(getContext());
		
		final Map map = relations.getSigmaVarRelation(getContext(),theory);
		System.err.println("MAP :" + map);
		System.err.println("value empty? " + map + "  "+ (map.isEmpty() || ((Collection) map.values().iterator().next()).isEmpty()));
		// Only the first value the map's iterator returns is inspected. The notice is written when
		// the map is empty or that first collection is empty. Values are cast to Collection, so a
		// value of any other type throws ClassCastException here.
		if ((map.isEmpty()) || (((Collection) map.values().iterator().next()).isEmpty())  )
		{
			try {
				output.write("No variables occuring on this nodalpage");
			} catch (SAXException e) {

				// XMLOutput.write throws the checked SAXException, which doTag's signature does
				// not allow, so it is wrapped.
				throw new RuntimeException(e);
			}
		}
		else 
		{
			processMap(output,map);
		}
	}

	/** Do not write anything, we do not have a relationsign. */
	protected void writeRelationSign(final XMLOutput output) {
		// do nothing
	}

	/** Writes the source item unless output is suppressed. */
	protected void writeSourceItem(final XMLOutput output, final Object object) {

		if (!suppress) {
			// Concatenating with "" turns a null item into the text "null" instead of throwing.
			writeNormal(output, object+"");
		}
	}

	/** {@inheritDoc} */
	protected void writeDestinationItem(final XMLOutput output,
			final Object object) {
		System.err.println("WAT IS DIT "+ object +"  " + object.getClass().getCanonicalName());
		writeNormal(output, object+"");
	}


	/** Not needed. No long sources */
	protected void writeLongSource(final XMLOutput output, final Object object) throws SAXException
	{

	}
	

	/** Writes each variable of the set in its own row; variables missing from the delta set are marked red. */
	protected void writeSet(final XMLOutput output, final Set set) {
		//set css class
		AttributesImpl attributesTable = new AttributesImpl();
		// Three attribute sets are built: one for rows and headers, one for normal cells, and one
		// for red cells holding variables that are absent from the delta set.
		attributesTable.addAttribute("", "class", "class", "string",
		"graphstatus noborder");
		AttributesImpl attributesTD = new AttributesImpl();
		attributesTD.addAttribute("", "class", "class", "string",
		"graphstatus noborderbottom noborderleft noborderright");
		AttributesImpl attributesColor = new AttributesImpl();
		attributesColor.addAttribute("", "class", "class", "string",
		"graphstatus nobordertop noborderleft noborderright");
		attributesColor.addAttribute("", "bgcolor", "bgcolor", "string", "red");
		
		try {
			// An empty set gets the notice row only when output is not suppressed. A non-empty set
			// always gets the Variables header row, even when suppressed.
			if (set.isEmpty()) {
				if (!suppress) {
					output.startElement("tr",attributesTable);
					output.startElement("td",attributesTD);
					output.write("No variables occuring on this nodalpage");
					output.endElement("td");
					output.endElement("tr");
				}
			} else {
				output.startElement("tr",attributesTable);
				output.startElement("th",attributesTable);
				System.err.println("HIER GA IK VARIABLES SCHRIJVEN");
				output.write("Variables");
				output.endElement("th");
				output.endElement("tr");
			}
			
			ContextDocument relations = 
     			TheoryGraphManager.getInstance().getDocument(getContext());

			// The flags true and false are passed as they stand; the result is only used for the
			// membership test below.
			Set deltaSet = relations.getDeltaVar(getContext(),theory, true, false);

			final Iterator setIterator = set.iterator();
			while (setIterator.hasNext()) {
				final Object object = setIterator.next();
				if (!suppress) {
					output.startElement("tr",attributesTable);
					// Example: set {x, y} with delta set {x} gives x a normal cell and y a red
					// cell.
					if (!deltaSet.contains(object))
					{
						output.startElement("td",attributesColor);
					}
					else
					{
						output.startElement("td",attributesTD);
					}
				}
				
				// Called even when suppressed, so suppressed output still carries each variable's
				// text without the surrounding row and cell.
				writeVariable(output, object+"");
				if (!suppress) {
					output.endElement("td");
					output.endElement("tr");
				}
			}
		} catch (SAXException e) {
			throw new RuntimeException(
					"a SAX exception was thrown, exception was:\n" + e);
		}
	}

	/**
	 * Runs the base initial work, then writes a Variables header row into the table.
	 */
	protected void initalWork(final XMLOutput output)
	{
		super.initialWork(output);
		AttributesImpl attributesTable = new AttributesImpl();
		attributesTable.addAttribute("", "class", "class", "string",
		"graphstatus noborder");
		AttributesImpl attributesTD = new AttributesImpl();
		attributesTable.addAttribute("", "class", "class", "string",
		"graphstatus noborderbottom noborderleft noborderright");
		AttributesImpl attributesColor = new AttributesImpl();
		attributesColor.addAttribute("", "class", "class", "string",
		"graphstatus noborderbottom noborderleft noborderright");
		attributesColor.addAttribute("", "bgcolor", "bgcolor", "string", "red");
		try{
		output.startElement("tr",attributesTable);
		output.startElement("th",attributesTable);
		System.err.println("HIER GA IK VARIABLES SCHRIJVEN");
		output.write("Variables");
		output.endElement("th");
		output.endElement("tr");
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
