package org.dalbemex.context;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This tag writes the svg file of the theory graph with the nodes colored
 * by their state
 * 
 */
public class GetTheoryGraphImageTag extends TagSupport {

	/** The URL of the theory graph to get the image from * */
	protected String theoryGraphURL;

	/**
	 * Set the URL of the theory graph
	 * 
	 * @param theoryGraphURL
	 *            the URL of the theory graph
	 */
	public void setTheoryGraphURL(String theoryGraphURL) {
		this.theoryGraphURL = theoryGraphURL;
	}

	/**
	 * Streams the SVG at theoryGraphURL + ".svg" to the output element by element and recolours
	 * the fill of polygons inside node groups. For example, "graph.xml" reads "graph.xml.svg".
	 */
	public void doTag(XMLOutput xml) {
		InputStream urlStream = null;
		try {
			URL theoryGraphSVGURL = new URL(this.theoryGraphURL + ".svg");
			urlStream = theoryGraphSVGURL.openStream();
			System.err.println(theoryGraphSVGURL + "  " + urlStream);

			System.err.println("Owned");
			final Collection owned = Theories.getOwnedTheories(this.getContext(),
					this.theoryGraphURL);
			System.err.println("available");
			final Collection available = Theories.getAvailableTheories(this.getContext(),
					this.theoryGraphURL);
			System.err.println("NotOwned");
			// A copy holds owned and available together, so owned keeps only the owned theories
			// for the colour choice below.
			Collection ownedOrAvailable = new java.util.ArrayList(owned);
			ownedOrAvailable.addAll(available);
			Theories.getNotOwnedTheories(this.getContext(), ownedOrAvailable,
					this.theoryGraphURL);
			DefaultHandler handler = new DefaultHandler() {
				// Boolean to remember that you are inside a node
				boolean inNode = false; 

				// Holds uri, localName, qName and attributes per open element. It is pushed in
				// startElement and popped in endElement, so it follows the nesting.
				protected Stack stack = new Stack();

				// ===========================================================
				// SAX DocumentHandler methods
				// ===========================================================

				public void startDocument() {
					System.err.println("start DOC");
				}

				/**
				 * This method is called every time a new Element of the SVG
				 * document is analyzed and writes it to the output, with the
				 * fill color of node polygons replaced.
				 * 
				 */
				public void startElement(String namespaceURI, String localName,
						String suggestedFullname, Attributes suppliedAttributes) {
					Hashtable h = new Hashtable();
					h.put("uri", namespaceURI);
					h.put("localName", localName);
					h.put("qName", suggestedFullname);
					h.put("attributes", suppliedAttributes);
					stack.push(h);
					// If the element is a g (group) and the class attribute
					// equals node you are inside a Node element of the graph
					if ("g".equalsIgnoreCase(localName)) {
						String classValue = suppliedAttributes.getValue("class");
						inNode = ("node".equalsIgnoreCase(classValue));
					}

					// If you are inside a node and the tag is a polygon (Node
					// representation by svg) whose style has a ':' before its first ';'
					if (inNode && "polygon".equals(localName)
							&& String.valueOf(suppliedAttributes.getValue("style")).matches("[^:;]*:[^;]*;.*")) {
						System.err.println("STYLE "
								+ suppliedAttributes.getValue("style"));
						String style = suppliedAttributes.getValue("style");
						// get the start and stop of the name of the style
						// style="fill:blue;stroke:black"
						int start = style.indexOf(':');
						int end = style.indexOf(';');
						String name = style.substring(start + 1, end);
						System.err.println("________" + name);
						String colorName = "";
						// The colour is chosen by whether the theory named by the text between ':'
						// and ';' is in owned, then in available; otherwise it is yellow.
						Theory theory = Theories.findTheory(theoryGraphURL, name);
						if (owned.contains(theory)) {
							colorName = "green";
						} else if (available.contains(theory)) {
							colorName = "red";
						} else {
							colorName = "yellow";
						}
						String newStyle = style.substring(0, start+1) + colorName
								+ style.substring(end, style.length());
						System.err.println("+++ " + newStyle + "\n"
								+ suppliedAttributes.getClass().getName());
						// The SAX Attributes interface is read-only, so an editable copy carries
						// the new style.
						AttributesImpl attrs = new AttributesImpl(
								suppliedAttributes);
						int index = attrs.getIndex("style");
						attrs.setValue(index, newStyle);
						suppliedAttributes = attrs;
					}
					try {
						// Write failures are only printed, and parsing goes on.
						xml.startElement(namespaceURI, localName,
								suggestedFullname, suppliedAttributes);
					} catch (Exception e) {
						System.err.println(e);
					}
				}

				public void endDocument() {
					// Document closed.
					System.err.println("END DOC");
				}

				public void characters(char[] ch, int start, int length) {
					try {
						xml.characters(ch, start, length);
					} catch (Exception e) {
						System.err.println(e);
					}
				}

				public void endElement(java.lang.String uri,
						java.lang.String localName, java.lang.String qName) {
					if ("g".equalsIgnoreCase(localName)) {
						inNode = false;
					}
					stack.pop();
					try {
						System.err.println("End" + localName + "  " + qName);
						xml.endElement(uri, localName, qName);
					} catch (Exception e) {
						System.err.println(e);
					}
					// Element closed.
				}

			};
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// do not resolve external entities of the fetched document
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(urlStream, handler);
		} catch (Exception e) {
			System.err.println("Exception!!! " + e);
			e.printStackTrace();
		} finally {
			try {
				if (urlStream != null) urlStream.close();
			} catch (java.io.IOException e) {
				System.err.println(e);
			}
		}
	}

	/**
	 * Replaces the color place holder of every theory in the collection by
	 * the given color
	 * 
	 * @param svgString
	 * @param theoryCollection
	 * @param color
	 * @return the svg string with the place holders replaced
	 */
	protected String colorNodes(String svgString, Collection theoryCollection,
			String color) {
		System.err.println("Collection is " + theoryCollection);
		for (Iterator iterator = theoryCollection.iterator(); iterator
				.hasNext();) {
			// the ColorPlaceHolder suffix is used to indicate the position of
			// the color of set theories
			String original = iterator.next() + "ColorPlaceHolder";
			System.err.println("LOCATION" + svgString.indexOf(original) + "  "
					+ original);
			svgString = svgString.replace(original, color);
		}
		return svgString;
	}
}
