package org.dalbemex.context.relations;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Element;
import org.dom4j.io.SAXWriter;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.dalbemex.context.Theories;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Abstract Baseclass for objects which query a {@link ContextDocument} Object
 * to get a Relation to return as a result of the query. This baseclass needs
 * to be subclassed to deal with a concrete relation.
 * 
 * On a general level, the class RelationsBaseTag can deal both with set valued
 * relations and map valued relations. (Both can be seen as multivalued
 * functions)
 * 
 * In case of a map valued relation, each relation is taken in turn, and a
 * table is written describing the values in the relation for a specific
 * element.
 * 
 */
public abstract class RelationsBaseTag extends TagSupport {

	/**
	 * The name of the variable to assign the result into, if this name is not
	 * set, or the empty string, the result will be printed to the output of the
	 * tag.
	 */
	protected String jellyVariable;

	/**
	 * A boolean telling the baseclass whether the output needs to be suppressed
	 * or not.
	 */
	protected boolean suppress;

	/**
	 * The name of the first column in the output table. If it is not specified,
	 * no header row needs to be written.
	 */
	protected String firstName;

	/**
	 * The name of the second column in the output table. If it is not
	 * specified, no header row needs to be written.
	 */
	protected String secondName;

	/**
	 * Whether writeLongSource left a row open for writeSet to close.
	 */
	protected boolean rowOpen;

	/**
	 * Set the name of the first column in the output table. If it is not
	 * specified, no header row needs to be written.
	 * 
	 * @param s
	 */
	public void setFirstColumn(final String s) {
		this.firstName = s;
	}

	/**
	 * Set the name of the second column in the output table. If it is not
	 * specified, no header row needs to be written.
	 * 
	 * @param s
	 */
	public void setSecondColumn(final String s) {
		this.secondName = s;
	}

	/**
	 * Set to 'true' if you want to suppres the output of the html table, that
	 * is, only write the relation sign Y(X) to the output.
	 * 
	 * @param s
	 */
	public void setSuppress(final String s) {
		// Boolean.parseBoolean is true only for "true" in any letter case; null or any other text
		// leaves suppress false.
		this.suppress = Boolean.parseBoolean(s);
	}

	/**
	 * setVar and setJellyvariable write the same field, so either attribute name selects the
	 * target variable.
	 */
	public void setVar(final String s) {
		this.jellyVariable = s;
	}

	public void setJellyvariable(final String s) {
		this.jellyVariable = s;
	}

	/**
	 * Write the signifying character for this relation (For example \delta(x)
	 * or \sigma_v(X)) into the xml-file that is the output for this tag.
	 * 
	 * @param xml
	 *            The XMLOutput Element to write to.
	 */
	protected abstract void writeRelationSign(final XMLOutput xml);

	/**
	 * Method to write an element of a source Map or Set to the XMLOutput Element
	 * 
	 * @param xml
	 * @param object
	 */
	protected abstract void writeSourceItem(final XMLOutput xml,
			final Object object);

	/**
	 * Method to write an element of a destination Set or Map (in case of a map,
	 * the element will be a Set or String itself) to the XMLOutput Element
	 * 
	 * @param xml
	 * @param object
	 */
	protected abstract void writeDestinationItem(final XMLOutput xml,
			final Object object);

	/**
	 * If there is a jellyVariable, assign o to that variable, otherwise, don't
	 * assign it into the Context.
	 * 
	 * @param o
	 *            The assigned Object
	 * @return Whether the variable was succesfully assigned.
	 */
	protected boolean addVariable2Context(final Object o) {
		// A null and an empty name both mean no variable. The caller then writes the result to the
		// output instead.
		if (this.jellyVariable != null && !"".equals(this.jellyVariable)) {
			this.getContext().setVariable(this.jellyVariable, o);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Default method for writing the source to a html table (that is, in one
	 * line)
	 * 
	 * @param xml
	 * @param o
	 */
	protected void writeShortSource(final XMLOutput xml, final Object o) {
		// o + "" turns a null key into the text "null" rather than throwing, unlike
		// writeLongSource, which calls toString() directly.
		writeSourceItem(xml, o + "");
		writeRelationSign(xml);
	}

	/**
	 * Default method for start writing the source of a relation to a html table
	 * (starting the row)
	 * 
	 * @param xml
	 * @param o
	 * @throws SAXException
	 */
	protected void writeLongSource(final XMLOutput xml, final Object o)
			throws SAXException {
		// Opens a row and a header cell but leaves the row open, so the destination written next
		// lands in the same row. writeSet closes that row.
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "class", "class", "string",
				"graphstatus propertyresult noborder");
		xml.startElement("tr", atts);
		xml.startElement("th", atts);
		this.writeRelationSign(xml);
		xml.write("(");
		this.writeSourceItem(xml, o.toString());
		xml.write(") = ");
		xml.endElement("th");
		rowOpen = true;

	}

	/**
	 * Method to write a {@link org.dom4j.Element Element} to the
	 * {@link XMLOutput XMLOutput} Element, using
	 * {@link org.dom4j.io.SAXWriter SAXWriter}
	 * 
	 * @param xml
	 *            The XMLOutput Element to write to
	 * @param element
	 *            The Element to write.
	 */
	protected void writeXML(final XMLOutput xml, final Element element) {
		SAXWriter saxWriter = new SAXWriter(xml);
		try {
			saxWriter.write(element);
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method to write a Map valued relation into a ready-formatted table.
	 * 
	 * This method writes nothing if s is an empty map, and can also
	 * suppress writing the whole table in one line by using the suppress flag.
	 * 
	 * Every row of the table starts with a source element (written by
	 * writeShortSource or writeLongSource); initialWork opens the table and
	 * closingWork closes it.
	 * 
	 * @param xml
	 *            The XMLOutput Element to write to
	 * @param s
	 *            The Map-Object to write.
	 */
	protected void writeMap(final XMLOutput xml, final Map s) {
		// An empty map returns before initialWork, so no table and no header row are written at
		// all.
		if (s.isEmpty()) {
			return;
		}

		try {
			Iterator i = s.keySet().iterator();
			initialWork(xml);
			while (i.hasNext()) {
				Object key = i.next();
				// With suppress set, the source and the relation sign are written inline with no
				// row markup. Otherwise a row is opened for this key.
				if (suppress) {
					writeShortSource(xml, key);
				} else {
					writeLongSource(xml, key);
				}
				Object item = s.get(key);
				// Only Sets are expanded item by item through writeSet. Strings and any other
				// value go to writeDestinationItem as a single item.
				if (item instanceof String) {
					writeDestinationItem(xml, item + "");
				} else if (item instanceof Set) {
					Set i2set = (Set) item;
					writeSet(xml, i2set);
				} else {
					writeDestinationItem(xml, item);
				}

			}
			closingWork(xml);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to initialize writing a Map valued Relation to the output.
	 * 
	 * @param xml
	 *            The XMLOutput Element to write to.
	 */
	protected void initialWork(final XMLOutput xml) {
		try {
			// With suppress set no table is opened, and closingWork then closes none, so the two
			// must test the same flag.
			if (!suppress) {
				AttributesImpl atts = new AttributesImpl();
				atts.addAttribute("", "class", "class", "string",
						"graphstatus propertyresult");
				AttributesImpl atts2 = new AttributesImpl();
				atts2.addAttribute("", "class", "class", "string",
						"graphstatus propertyresult noborder");
				xml.startElement("table", atts2);

			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Write the headers (for example domain and range) of a relation to the
	 * XMLOutput Element.
	 * 
	 * Writing nothing is allowed.
	 * 
	 * @param xml
	 *            The XMLOutput Element to write to.
	 */
	protected void writeHeaders(final XMLOutput xml) {
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "class", "class", "string",
				"graphstatus propertyresult noborder");
		try {
			// The header row is written only when both column names are set. One name alone
			// produces nothing.
			if (firstName != null && secondName != null) {
				xml.startElement("tr", atts);
				xml.startElement("th", atts);
				xml.write(firstName);
				xml.endElement("th");
				xml.startElement("th", atts);
				xml.write(secondName);
				xml.endElement("th");
				xml.endElement("tr");
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Method to close writing a Map valued Relation to the output.
	 * 
	 * @param xml
	 *            The XMLOutput Element to write to.
	 */
	protected void closingWork(final XMLOutput xml) {
		try {
			if (!suppress) {
				xml.endElement("table");

			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Method to write a Set valued Relation to the output. If it is a relation
	 * between a source Element and a Set, the Set is written to the output. If
	 * the Set is empty, we just close the row, if one is open.
	 * 
	 * If not, the method writes the contents of the Set to the output as
	 * written by method <b>writeDestinationItem</b>, which should be carefully
	 * aware of exceptions to generate correct html.
	 * 
	 * 
	 * @param xml
	 * @param s
	 */
	protected void writeSet(final XMLOutput xml, final Set s) {
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "class", "class", "string",
				"graphstatus propertyresult noborder");
		try {
			// An empty set only closes the row.
			if (s.isEmpty()) {
				closeRow(xml);
				return;
			}
			AttributesImpl listatts = new AttributesImpl();
			listatts.addAttribute("", "class", "class", "string", "graphstatus");
			xml.startElement("td", atts);
			xml.startElement("itemizedlist", listatts);
			// The empty set has already returned above.
			if (s.isEmpty()) {
				xml.startElement("listitem");
				writeEmpty(xml);
				xml.endElement("listitem");
			} else {
				Iterator i2 = s.iterator();
				while (i2.hasNext()) {
					xml.startElement("listitem");
					this.writeDestinationItem(xml, i2.next());
					xml.endElement("listitem");
				}
			}
			xml.endElement("itemizedlist");
			xml.endElement("td");
			closeRow(xml);
		} catch (SAXException e) {
			;
		}
	}

	/**
	 * Closes the row that writeLongSource left open, if it did.
	 */
	protected void closeRow(final XMLOutput xml) throws SAXException {
		if (rowOpen) {
			rowOpen = false;
			xml.endElement("tr");
		}
	}

	/**
	 * Assigns the Map to the jelly variable if one is set; otherwise the Map
	 * is written to the output.
	 * 
	 * 
	 * @param xml
	 * @param s
	 */
	protected void processMap(final XMLOutput xml, final Map s) {
		// Assigning and writing exclude each other: when a variable name is set, nothing is
		// written to the output.
		if (addVariable2Context(s)) {
		} else {
			writeMap(xml, s);
		}
	}

	/**
	 * If we only have a Set (for example in case 1 to 1 relations like 'delta').
	 * Same as processMap, except it calls writeSet rather than writeMap to do
	 * the actual writing.
	 * 
	 * 
	 * @param xml
	 * @param s
	 */
	protected void processSet(final XMLOutput xml, final Set s) {
		if (this.addVariable2Context(s)) {
		} else {
			writeSet(xml, s);
		}
	}

	/**
	 * Write nothing to an XML Element, following the protocol. Will just write
	 * "No Elements" to the output.
	 * 
	 * @param xml
	 */
	protected void writeEmpty(final XMLOutput xml) {
		writeNormal(xml, "No Elements");

	}

	/**
	 * Write a symbol into the XML Element, using the default protocol about
	 * emphasizing symbols (1, write a ulink, to its url)
	 * 
	 * 
	 * @param xml
	 * @param s
	 */
	protected void writeSymbol(final XMLOutput xml, final String s) {
		ContextDocument relations = ContextDocument.getContextDocument(this
				.getContext());
		// The extra symbols are copied into a new HashSet, so adding the graph's symbols does not
		// change the collection the document returns. The vertices are added by their cd.name ids.
		Collection c = new HashSet(relations.getExtraSymbols());
		for (Object symbol : relations.getSymbolGraph().vertexSet()) {
			c.add("" + symbol);
		}
		Element e = new DefaultElement("ulink");
		// Known symbols link to a local page. For example, "arith1.plus" gives documentHome +
		// "/symbols/arith1.plus/index.md". Any other name is split at "." into cd and name, giving
		// ".../cd/arith1.xhtml#plus". A name without a dot throws ArrayIndexOutOfBoundsException
		// here.
		if (c.contains(s)) {
			e.addAttribute("url", relations.documentHome + "/symbols/" + s
					+ "/index.md");
		} else {
			String[] dd = s.split("\\.");
			e.addAttribute("url", "http://www.openmath.org/cd/" + dd[0]
					+ ".xhtml#" + dd[1]);
		}
		SimpleGraphmlVertex s2 = Theories.findNode(
				relations.getSymbolGraph(), s);
		// The link text depends on the vertex's "representation" value. "OM" gives an OMS element
		// built from the dotted name, "title" gives the vertex's title, and anything else, or no
		// vertex, gives the raw name. The "" + prefix turns a missing value into "null", so the
		// comparison never sees null.
		if (s2 != null
				&& "OM".equalsIgnoreCase("" + s2.getValue("representation"))) {
			Element om = new DefaultElement("OMS");
			om.addAttribute("cd", s.split("\\.")[0]);
			om.addAttribute("name", s.split("\\.")[1]);
			e.add(om);
		} else if (s2 != null
				&& "title".equalsIgnoreCase("" + s2.getValue("representation"))) {
			String s3 = (String) s2.getValue("title");
			e.add(new DefaultText(s3));
		} else {
			e.add(new DefaultText(s));
		}

		SAXWriter saxWriter = new SAXWriter(xml);
		try {
			saxWriter.write(e);
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Writes a normal string to the output.
	 * 
	 * @param xml
	 * @param s
	 */
	protected void writeNormal(final XMLOutput xml, final String s) {
		try {
			xml.write(s);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Write a variable into the xml element, with protocol to hyperlink the
	 * variable. (Write out to a ulink, component x)
	 * 
	 * @param xml
	 * 
	 * @param s
	 */
	protected void writeVariable(final XMLOutput xml, final String s) {
		try {
			AttributesImpl atts = new AttributesImpl();
			// The variable name becomes the anchor. For example, x links to
			// variablegraphstatus.md#x.
			atts.addAttribute("", "url", "url", "string",
					"variablegraphstatus.md#" + s);
			xml.startElement("ulink", atts);
			xml.write(s);
			xml.endElement("ulink");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Write a theory to the xml element (as a ulink element to the
	 * theorygraphstatus.md page).
	 * 
	 * @param xml
	 * 
	 * @param s
	 */
	protected void writeTheory(final XMLOutput xml, final String s) {
		try {
			AttributesImpl atts = new AttributesImpl();
			atts.addAttribute("", "url", "url", "string",
					"theorygraphstatus.md#" + s);
			xml.startElement("ulink", atts);
			xml.write(s);
			xml.endElement("ulink");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

}
