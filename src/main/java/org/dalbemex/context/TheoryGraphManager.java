/*
 * Loads and caches GraphML graphs of theories, symbols and variables, and turns context documents
 * into ContextDocument objects, all behind a lazily created shared instance. Each graph getter
 * first looks up its URL in one cache shared by all three kinds. On a miss it loads the graph
 * through GraphmlImporter with a vertex class chosen for that kind and records a type label for
 * the result. Document lookup reads the docid from the XML supplied by the Jelly context and
 * returns the cached ContextDocument if there is one; otherwise it extracts locations and symbol
 * sets with XPath and caches the new document. Vertices of a variable graph can then be grouped
 * into symbol tables handed to SymbolTableManager.
 */
package org.dalbemex.context;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.jelly.JellyContext;
import org.jgrapht.DirectedGraph;
import org.jgrapht.Graph;
import org.jgrapht.graph.ClassBasedEdgeFactory;
import org.jgrapht.graph.ClassBasedVertexFactory;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.context.variables.VariableException;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.dalbemex.context.variables.symboltable.Variable;
import org.dalbemex.graphmlimporter.GraphmlImporter;
import org.orbeon.oxf.pipeline.StaticExternalContext;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class TheoryGraphManager {
    /**
     * Graph cache keyed by source URL, shared by theory, variable and symbol graphs, so a URL
     * loaded as one kind is returned as that same graph by the getters of the other kinds.
     */
    protected Map<URL, DirectedGraph> graphsMap;
    /**
     * Type label ("theorygraph", "variablegraph" or "symbolgraph") recorded for each graph when it
     * is first loaded and read back by getGraphType.
     */
    protected Map<Graph, String> graphsTypes;
    /**
     * Parsed documents keyed by the docid attribute, filled by getDocument(JellyContext) so each
     * docid is parsed once per manager.
     */
    protected Map<String, ContextDocument> documentsMap;
    /**
     * Reference to a TheoryGraphManager object
     *
     * @see org.dalbemex.context.TheoryGraphManager#getInstance()
     */
    protected static TheoryGraphManager instance = null;

    protected TheoryGraphManager() {
        graphsMap = new HashMap<URL, DirectedGraph>();
        graphsTypes = new HashMap<Graph, String>();
        documentsMap = new HashMap<String, ContextDocument>();
    }

    /**
     * Creates the manager on first call; later calls return the same object and share its caches.
     */
    public static synchronized TheoryGraphManager getInstance() {
        if (instance == null)
            instance = new TheoryGraphManager();
        return instance;
    }

    public static synchronized String getDocID(JellyContext context) {
        // Stores a fresh manager as the shared instance, so its document cache starts empty and
        // getDocument parses the context document again before the docid is read back.
        instance = new TheoryGraphManager();
        ContextDocument contextDocument = instance.getDocument(context);

        return contextDocument.getDocID();
    }

    /**
     * Builds a GraphmlImporter whose factories create vertices and edges by instantiating the
     * given classes, then parses the stream at the URL; any failure is printed and rethrown
     * unchecked.
     */
    private DirectedGraph loadGraph(URL urlObject, Class vertexClassObject, Class edgeClassObject) {
        try {
            System.err.println("URLOBJECT " + urlObject);
            GraphmlImporter graphImporter = new GraphmlImporter(
                    new ClassBasedVertexFactory(vertexClassObject),
                    new ClassBasedEdgeFactory(edgeClassObject));
            // try-with-resources closes the URL stream whether or not the import succeeds.
            try (InputStream inputStream = urlObject.openStream()) {
                DirectedGraph graph = (DirectedGraph) graphImporter.importGraph(inputStream);
                System.err.println("graph is graph " + graph);
                return graph;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    public DirectedGraph getTheoryGraph(URL urlObject) {
        DirectedGraph theoryGraph = graphsMap.get(urlObject);
        // Only the first request for a URL loads and labels the graph; later requests return the
        // cached object unchanged.
        if (theoryGraph == null) {
            theoryGraph = loadGraph(urlObject, Theory.class, GraphEdge.class);
            graphsMap.put(urlObject, theoryGraph);
            graphsTypes.put(theoryGraph, "theorygraph");
        }
        return theoryGraph;
    }

    public DirectedGraph getTheoryGraph(String urlString) {
        DirectedGraph graph = null;
        try {
            // The string is first passed through StaticExternalContext.rewriteResourceURL and then
            // parsed as a URL; a malformed result or a load failure is printed and the method
            // returns null.
            URL url = new URL(StaticExternalContext.rewriteResourceURL(urlString, true));
            graph = getTheoryGraph(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return graph;
    }

    /**
     * Same caching as getTheoryGraph, but new vertices are VariableGraphVariable instances and the
     * label is "variablegraph".
     */
    public DirectedGraph getVariableGraph(URL urlObject) {
        DirectedGraph variableGraph = graphsMap.get(urlObject);

        if (variableGraph == null) {
            variableGraph = loadGraph(urlObject, VariableGraphVariable.class, GraphEdge.class);
            graphsMap.put(urlObject, variableGraph);
            graphsTypes.put(variableGraph, "variablegraph");
        }

        return variableGraph;
    }

    /**
     * Returns null when the rewritten URL is malformed or loading fails; the exception is only
     * printed.
     */
    public DirectedGraph getVariableGraph(String urlString) {
        DirectedGraph graph = null;
        try {
            URL url = new URL(StaticExternalContext.rewriteResourceURL(urlString, true));
            graph = getVariableGraph(url);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return graph;
    }

    /**
     * Same caching as getTheoryGraph, but new vertices are SymbolGraphSymbol instances and the
     * label is "symbolgraph".
     */
    public DirectedGraph getSymbolGraph(URL urlObject) {
        DirectedGraph graph = graphsMap.get(urlObject);

        if (graph == null) {
            graph = loadGraph(urlObject, SymbolGraphSymbol.class, GraphEdge.class);
            graphsMap.put(urlObject, graph);
            graphsTypes.put(graph, "symbolgraph");
        }

        return graph;
    }

    /**
     * Returns null when the rewritten URL is malformed or loading fails; the exception is only
     * printed.
     */
    public DirectedGraph getSymbolGraph(String urlString) {
        DirectedGraph graph = null;
        try {
            URL url = new URL(StaticExternalContext.rewriteResourceURL(urlString, true));
            graph = getSymbolGraph(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return graph;
    }


    public String getGraphType(Graph graph) {
        // String concatenation turns a missing label into the text "null", for example for a graph
        // this manager never loaded.
        return "" + graphsTypes.get(graph);
    }

    /**
     * Partitions the graph's vertices by symbol table name and sends each group, under that name
     * and the given docid, to SymbolTableManager.setGraphPage.
     */
    public void initializeSymbolTables(JellyContext context, Graph variableGraph, String docid) {
        // Works on a copy so that removing grouped vertices leaves the graph's own vertex set
        // untouched.
        Set variableSet = new HashSet(variableGraph.vertexSet());
        // Each outer pass removes at least the first remaining vertex; for vertices a(t1), b(t2),
        // c(t1), one pass collects {a, c} under t1 and another collects {b} under t2, in hash
        // iteration order.
        while (!variableSet.isEmpty()) {
            Iterator<Variable> nodeIterator = variableSet.iterator();
            String tableid = "";
            HashSet<Variable> tableNodes = new HashSet<Variable>();

            while (nodeIterator.hasNext()) {
                Variable variable = nodeIterator.next();
                // The first vertex reached in a pass fixes the table name for that pass.
                if ("".equals(tableid)) {
                    tableid = variable.getSymboltableName();
                    tableNodes.add(variable);
                    nodeIterator.remove();
                } else {
                    // Vertices from other tables stay in the set for a later pass.
                    if (variable.getSymboltableName().equals(tableid)) {
                        tableNodes.add(variable);
                        nodeIterator.remove();
                    }
                }
            }
            SymbolTableManager symbolTableManager = SymbolTableManager.getInstance();
            // Called once per distinct table name found in the vertex set.
            symbolTableManager.setGraphPage(context, tableNodes, tableid, docid);
        }

    }

    /**
     * Return a string contaning graphs on the system.
     * A string containing all the graphs is returned.
     *
     * @return A string contaning the theory graphs on the system
     */
    public String toString() {
        return graphsMap.toString();
    }

    public URL getTheoryGraphURL2(String docID) {
        try {
            return new URL("http://localhost:8080/mathdoxplayer/graphs/algebraTheoryGraph.xml");
        } catch (MalformedURLException exception) {
            throw new RuntimeException(exception);
        }
    }

    public URL getSymbolGraphURL2(String docID) {
        try {
            return new URL("http://localhost:8080/mathdoxplayer/graphs/algebraSymbolGraph.xml");
        } catch (MalformedURLException exception) {
            throw new RuntimeException(exception);
        }
    }


    public URL getVariableGraphURL2(String docID) {
        try {
            return new URL("http://localhost:8080/mathdoxplayer/graphs/algebraVariableGraph.xml");
        } catch (MalformedURLException exception) {
            throw new RuntimeException(exception);
        }
    }

    public ContextDocument getDocument(String docID) {
        return documentsMap.get(docID);
    }

    /**
     * Splits a resource path around the first of the markers "nodalpages", "graphs", "symbols" and
     * "exercises" that occurs with text after it; for example "a/graphs/x.xml" gives ["a/",
     * "/x.xml"].
     */
    protected String[] splitAddress(String resource) {
        String[] partsOfResource = resource.split("nodalpages");
        // A marker at the very end gives a single element once trailing empty strings are dropped
        // by split, so the next marker is tried instead.
        if (partsOfResource.length > 1) return partsOfResource;
        partsOfResource = resource.split("graphs");
        if (partsOfResource.length > 1) return partsOfResource;
        partsOfResource = resource.split("symbols");
        if (partsOfResource.length > 1) return partsOfResource;
        partsOfResource = resource.split("exercises");
        if (partsOfResource.length > 1) return partsOfResource;
        // Null when none of the markers splits the resource.
        return null;
    }

    /**
     * Reads the docid from the context's XML and returns the cached ContextDocument for it;
     * otherwise parses the remaining fields, caches the new document under that docid and returns
     * it.
     */
    public ContextDocument getDocument(JellyContext context) {
        ContextDocument document = null;
        System.err.println("Before call");
        Document doc = XPathAccesObject.getDocument(context);
        System.err.println("doc " + doc.getDocumentElement());
        XPathExpression docidXPath = null;
        XPathExpression docUrlXPath = null;
        XPathExpression documentHomeXPath = null;
        XPathExpression theorygraphXPath = null;
        XPathExpression symbolgraphXPath = null;
        XPathExpression variablegraphXPath = null;
        XPathExpression requiredDocSymbolsXPath = null;
        XPathExpression requiredDocCDsXPath = null;
        XPathExpression extraSymbolsXPath = null;
        XPath xpath = XPathFactory.newInstance().newXPath();

        String docID = null;
        try {
            docidXPath = xpath.compile("//document/@docid");
            // XPath string conversion yields an empty string when the attribute is absent, so
            // documents without a docid all share the empty key.
            docID = (String) docidXPath.evaluate(doc, XPathConstants.STRING);
        } catch (XPathExpressionException exception) {
            throw new RuntimeException("Unable to identify document. Could not parse document id");
        }
        System.err.println("Going to search for a previously stored document with id " + docID + " documents stored " + documentsMap.size());
        // A cache hit skips all further XPath work.
        document = documentsMap.get(docID);

        if (document != null) {
            // document was previously loaded and stored
            System.err.println("Found document " + docID + " " + document);
            return document;
        }

        System.err.println("Document is not found. Process is it and store it");
        // The graph locations are read as text nodes, while url and documenthome are read as the
        // string value of their elements.
        try {
            docUrlXPath = xpath.compile("//document/url");
            documentHomeXPath = xpath.compile("//document/documenthome");
            theorygraphXPath = xpath.compile("//document/theorygraph/text()");
            symbolgraphXPath = xpath.compile("//document/symbolgraph/text()");
            variablegraphXPath = xpath.compile("//document/variablegraph/text()");
            requiredDocSymbolsXPath = xpath.compile("//document/prior-knowledge/required-symbols/OMS");
            requiredDocCDsXPath = xpath.compile("//document/prior-knowledge/required-CDs/required-CD");
            extraSymbolsXPath = xpath.compile("//document/extraDefinedSymbols/OMS");
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        String docUrl = null;
        String documentHome = null;
        String theorygraphString = null;
        String symbolgraphString = null;
        String variablegraphString = null;
        // Symbols are stored as "cd.name" strings; for example an OMS with cd "arith1" and name
        // "plus" becomes "arith1.plus".
        Set requiredDocSymbols = new HashSet();
        Set requiredDocCDs = new HashSet();
        Set extraSymbols = new HashSet();

        try {
            docUrl = (String) docUrlXPath.evaluate(doc, XPathConstants.STRING);
            documentHome = (String) documentHomeXPath.evaluate(doc, XPathConstants.STRING);
            theorygraphString = (String) theorygraphXPath.evaluate(doc, XPathConstants.STRING);

            symbolgraphString = (String) symbolgraphXPath.evaluate(doc, XPathConstants.STRING);
            variablegraphString = (String) variablegraphXPath.evaluate(doc, XPathConstants.STRING);
            NodeList list = (NodeList) requiredDocSymbolsXPath.evaluate(doc, XPathConstants.NODESET);
            System.err.println("reqsym  List " + list.getLength());
            NodeList symbolList = (NodeList) extraSymbolsXPath.evaluate(doc, XPathConstants.NODESET);
            System.err.println("Extra SYmbol List " + symbolList.getLength());
            for (int i = 0; i < list.getLength(); i++) {
                NamedNodeMap attributes = list.item(i).getAttributes();
                // Each required OMS must carry both cd and name attributes, because getNamedItem
                // returns null for a missing one.
                requiredDocSymbols.add(attributes.getNamedItem("cd").getTextContent() + "." + attributes.getNamedItem("name").getTextContent());
            }
            list = (NodeList) requiredDocCDsXPath.evaluate(doc, XPathConstants.NODESET);
            for (int i = 0; i < list.getLength(); i++) {
                NamedNodeMap attributes = list.item(i).getAttributes();
                // Required content dictionaries keep only the cd attribute of each required-CD
                // element.
                requiredDocCDs.add(attributes.getNamedItem("cd").getTextContent());
            }

            for (int i = 0; i < symbolList.getLength(); i++) {
                NamedNodeMap attributes = symbolList.item(i).getAttributes();
                extraSymbols.add(attributes.getNamedItem("cd").getTextContent() + "." + attributes.getNamedItem("name").getTextContent());
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        // An absent element gives an empty string through XPath conversion and an absent list
        // gives an empty set.
        document = new ContextDocument(docID, docUrl, documentHome, theorygraphString, symbolgraphString, variablegraphString, requiredDocSymbols, requiredDocCDs, extraSymbols);
        System.err.println("Document data: " + docID + " " + documentHome + "  " + theorygraphString + "  " + symbolgraphString + " " + variablegraphString + "  " + requiredDocSymbols + "  " + requiredDocCDs + "  " + extraSymbols);
        // Later calls with the same docid return this object instead of parsing again.
        documentsMap.put(docID, document);
        return document;
    }

    /**
     * Reads the value of variable "root.date"; the value "now" in any letter case is replaced by
     * the current date formatted with SymbolTableManager.formatter, and a lookup failure is
     * rethrown unchecked.
     */
    public String getDate(JellyContext context) {
        String date = "";
        try {
            date = (String) SymbolTableManager.getInstance().getVariable("root.date", context).getValue();
            if ("now".equalsIgnoreCase(date))
                date = SymbolTableManager.formatter.format(new Date());
        } catch (VariableException e) {
            throw new RuntimeException(e);
        }
        return date;
    }

}
