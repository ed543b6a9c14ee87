/*
 * Jelly tag that fetches the SVG drawing of a document graph and streams it to the tag output with
 * its node shapes recoloured by node state. doTag loads the graph named by graphType and asks
 * Theories for the owned and available nodes as of dateStr. It then SAX-parses the drawing with an
 * anonymous handler that forwards each element start, text run and element end to the XMLOutput.
 * Inside a g element whose class is node, polygon fills are replaced: green for owned, red for
 * available, yellow for the rest.
 */
package org.dalbemex.context.theories.tags;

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
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Retreives a theory graph of the DCS from its original svg representation
 * (obtainable from the URL and coloring in the nodes
 */
public class GetTheoryGraphImageTag extends TagSupport {

	/**
	 * Date passed to Theories when computing the owned and available nodes; defaults to "now".
	 */
	protected String dateStr = "now";

	public void setDate(String dateStr) {
		this.dateStr = dateStr;
	}

	/** Determines if the theories or the symbols are to be tested */
	protected String graphType;

	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	/** Thery Graph URL to retrieve */
	protected String theoryGraphURL;

	public void setTheoryGraphURL(String theoryGraphURL) {
		this.theoryGraphURL = theoryGraphURL;
	}

	/**
	 * @see org.apache.commons.jelly.Tag#doTag(org.apache.commons.jelly.XMLOutput)
	 */
	public void doTag(final XMLOutput xml) {
		InputStream inputStream = null;
		try {
			TheoryGraphManager theoryGraphManager = TheoryGraphManager.getInstance();
			ContextDocument document = theoryGraphManager.getDocument(getContext());

			final DirectedGraph graph = document.getGraph(graphType);
			// The attribute must hold a full URL without the extension; a value with no protocol
			// makes new URL throw MalformedURLException, which the outer catch only logs.
			URL url = new URL(theoryGraphURL + ".svg");
			inputStream = url.openStream();
			System.err.println(url + "  " + inputStream);

			System.err.println("Owned");
			Collection ownedNodes = Theories.getOwnedNodes(getContext(),graph, this.dateStr);
			System.err.println("available");
			Collection availableNodes = Theories.getAvailableNodes(
					getContext(), graph, this.dateStr);
			System.err.println("NotOwned");
			// The merge goes into a copy, so ownedNodes keeps only the owned nodes for the green
			// test below.
			Collection ownedOrAvailableNodes = new java.util.ArrayList(ownedNodes);
			ownedOrAvailableNodes.addAll(availableNodes);
			Collection notOwnedNodes = Theories.getNotOwnedNodes(getContext(),
					ownedOrAvailableNodes, graph, this.dateStr);

			DefaultHandler handler = new DefaultHandler() {
				Stack stack = new Stack();

				// True while inside a node group; set at each g start from its class attribute and
				// cleared at each g end.
				boolean inNode = false;

				public void startDocument() {
					System.err.println("start DOC");
				}

				public void startElement(String uri, String localName,
						String qName, Attributes attributes) {
					Hashtable table = new Hashtable();
					table.put("uri", uri);
					table.put("localName", localName);
					table.put("qName", qName);
					table.put("attributes", attributes);
					stack.push(table);
					if ("g".equalsIgnoreCase(localName)) {
						inNode = "node"
								.equalsIgnoreCase(attributes.getValue("class"));
					}
					if (inNode && "polygon".equals(localName)
							&& String.valueOf(attributes.getValue("style")).matches("[^:;]*:[^;]*;.*")) {
						System.err.println("STYLE "
								+ attributes.getValue("style"));
						String style = attributes.getValue("style");
						// The node name is the text between the first ':' and the first ';'. For
						// "fill:A;stroke:black" the name is "A" and the new style is
						// "fill:green;stroke:black". A polygon without such a style is echoed as
						// it is.
						int start = style.indexOf(':');
						int stop = style.indexOf(';');
						String nodeName = style.substring(start + 1, stop);
						System.err.println("________" + nodeName);
						String color = "";
						SimpleGraphmlVertex node = Theories.findNode(graph, nodeName);
						// Owned is tested first, so a node that is both owned and available is
						// drawn green.
						if (ownedNodes.contains(node)) {
							color = "green";
						} else if (availableNodes.contains(node)) {
							color = "red";
						} else {
							color = "yellow";
						}
						String replace = style.substring(0, start + 1)
								+ color
								+ style.substring(stop, style.length());
						System.err.println("+++ " + replace + "\n"
								+ attributes.getClass().getName());
						// Attributes has no setters, so a mutable copy carries the new style value
						// into the forwarded start tag.
						AttributesImpl replaceAttrs = new AttributesImpl(
								attributes);

						int index = replaceAttrs.getIndex("style");
						replaceAttrs.setValue(index, replace);
						
						attributes=replaceAttrs;
					}

					try {
						// Write errors are only printed, and parsing carries on with the next
						// event.
						xml.startElement(uri, localName, qName, attributes);
					} catch (Exception e) {
						System.err.println(e);
					}
				}

				public void endDocument() {
					System.err.println("END DOC");
				}

				public void characters(char[] ch, int start, int length) {
					try {
						xml.characters(ch, start, length);
					} catch (Exception e) {
						System.err.println(e);
					}
				}

				public void endElement(String uri, String localName,
						String qName) {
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
				}
			};

			// Use the default (non-validating) parser
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities or DTDs of the fetched document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name is parser-specific; a parser that does not recognise it makes
			// setFeature throw, the outer catch logs it and nothing is written.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();

			// Parse the SVG, echoing it with recoloured nodes
			saxParser.parse(inputStream, handler);

		} catch (Exception e) {
			// A failure during fetch or parse is only logged, so elements already forwarded stay
			// in the output.
			System.err.println("Exception!!! " + e);
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed whether parsing finished or failed; it is still null when
				// the URL could not be opened.
				if (inputStream != null) inputStream.close();
			} catch (java.io.IOException e) {
				System.err.println(e);
			}
		}
	}

	/**
	 * Replaces each occurrence of a node's string form followed by "ColorPlaceHolder" with the
	 * colour, e.g. node A and colour green turn "fill:AColorPlaceHolder" into "fill:green"; the
	 * rewritten text is returned.
	 */
	protected String colorNodes(String theorySVG, Collection nodes, String color) {
		System.err.println("Collection is " + nodes);
		Iterator ownedNodesItr = nodes.iterator();
		while (ownedNodesItr.hasNext()) {
			String node = ownedNodesItr.next() + "ColorPlaceHolder";
			System.err.println("LOCATION" + theorySVG.indexOf(node) + "  "
					+ node);
			theorySVG = theorySVG.replace(node, color);
		}
		return theorySVG;
	}
}
