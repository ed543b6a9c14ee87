/*
 * Parses a GraphML stream with a namespace-aware DOM parser and closes the stream, then builds a
 * jgrapht directed graph in three passes over the whole document: key declarations, then nodes,
 * then edges. The first pass maps each key id to its attr.name, or to the id itself when attr.name
 * is absent, and readData uses that map to name each data value. Nodes must be built before edges,
 * because edges find their endpoints through the id-to-vertex map filled in the node pass.
 */
package org.dalbemex.graphmlimporter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jgrapht.DirectedGraph;
import org.jgrapht.EdgeFactory;
import org.jgrapht.VertexFactory;
import org.jgrapht.graph.ClassBasedEdgeFactory;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a GraphML document into a directed graph whose vertices and edges are
 * made by the given factories. A property is named by the attr.name of its key
 * declaration, else by the key itself; its value is the text of the data
 * element.
 */
public class GraphmlImporter {

    protected VertexFactory vertexFactory;

    protected EdgeFactory edgeFactory;

    public GraphmlImporter(VertexFactory vertexFactory, EdgeFactory edgeFactory) {
	this.vertexFactory = vertexFactory;
	// Edges are cast to SimpleGraphmlEdge in importGraph, so a factory passed in here has to
	// produce that class.
	this.edgeFactory = edgeFactory != null ? edgeFactory : new ClassBasedEdgeFactory(SimpleGraphmlEdge.class);
    }

    public DirectedGraph importGraph(InputStream inputStream) throws Exception {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	factory.setNamespaceAware(true);
	Document document = factory.newDocumentBuilder().parse(inputStream);
	inputStream.close();

	Map<String, String> keyNames = new HashMap<String, String>();
	NodeList keys = document.getElementsByTagNameNS("*", "key");
	for (int i = 0; i < keys.getLength(); i++) {
	    Element key = (Element) keys.item(i);
	    String name = key.getAttribute("attr.name");
	    // DOM returns "" for a missing attribute, so key id "d0" with attr.name "title" maps to
	    // "title", and without attr.name it maps to "d0"; a repeated id keeps the last
	    // declaration.
	    keyNames.put(key.getAttribute("id"), "".equals(name) ? key.getAttribute("id") : name);
	}

	DirectedGraph graph = new DefaultDirectedGraph(edgeFactory);
	Map<String, SimpleGraphmlVertex> vertices = new HashMap<String, SimpleGraphmlVertex>();
	NodeList nodes = document.getElementsByTagNameNS("*", "node");
	for (int i = 0; i < nodes.getLength(); i++) {
	    Element node = (Element) nodes.item(i);
	    // The cast needs a vertex factory whose vertices are SimpleGraphmlVertex instances.
	    SimpleGraphmlVertex vertex = (SimpleGraphmlVertex) vertexFactory.createVertex();
	    vertex.id = node.getAttribute("id");
	    readData(node, keyNames, vertex.properties);
	    graph.addVertex(vertex);
	    // A repeated node id adds a second vertex to the graph, but the map then points edges at
	    // that later vertex.
	    vertices.put(vertex.id, vertex);
	}
	NodeList edges = document.getElementsByTagNameNS("*", "edge");
	for (int i = 0; i < edges.getLength(); i++) {
	    Element edgeElement = (Element) edges.item(i);
	    SimpleGraphmlEdge edge = (SimpleGraphmlEdge) graph.addEdge(
		    vertices.get(edgeElement.getAttribute("source")),
		    vertices.get(edgeElement.getAttribute("target")));
	    // DefaultDirectedGraph takes no parallel edges, so addEdge returns null for a second edge
	    // between the same source and target, and that edge's id and data are dropped.
	    if (edge != null) {
		edge.id = edgeElement.getAttribute("id");
		readData(edgeElement, keyNames, edge.properties);
	    }
	}
	return graph;
    }

    protected void readData(Element element, Map<String, String> keyNames, Map properties) {
	// The search covers every descendant data element at any depth, not only direct children.
	NodeList data = element.getElementsByTagNameNS("*", "data");
	for (int i = 0; i < data.getLength(); i++) {
	    Element datum = (Element) data.item(i);
	    String key = datum.getAttribute("key");
	    String name = keyNames.get(key);
	    // A data key with no key declaration keeps the raw key as its property name.
	    properties.put(name != null ? name : key, datum.getTextContent());
	}
    }
}
