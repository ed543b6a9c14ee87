/*
 * Keeps one document's identifiers, graph names and required symbol and CD sets, and derives from
 * them relations between the theories of a theory graph and the symbols, variables and keywords
 * used on each theory's pages. getAllFragments drives the scan: for each theory vertex,
 * getAllFragmentsForTheory locates the theory's page directory under the storage URL, and scanFile
 * streams every page through an XML pipeline, recording symbols, variables and keywords in
 * CodeSnippetNode objects and following included fragments. The sigma maps (theory to items) are
 * inverted into theta maps (item to theories), and phi maps variables to the symbols in their
 * expressions. Delta sets (declared items) are compared with these to judge soundness. Most
 * results are cached lazily in fields, and nothing in this class clears them.
 */
package org.dalbemex.context.relations;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.jelly.JellyContext;
import org.dom4j.Node;
import org.dom4j.io.XMLWriter;
import org.jgrapht.DirectedGraph;
import org.jgrapht.Graph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.Theory;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.VariableGraphVariable;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.variables.VariableException;
import org.dalbemex.context.variables.symboltable.OMVariable;
import org.dalbemex.context.variables.symboltable.SymbolTable;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.dalbemex.context.variables.symboltable.Variable;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;
import org.orbeon.oxf.pipeline.api.PipelineContext;
import org.orbeon.oxf.processor.Processor;
import org.orbeon.oxf.processor.ProcessorOutput;
import org.orbeon.oxf.processor.generator.DirectoryScanner;
import org.orbeon.oxf.processor.generator.DirectoryScannerProcessor;
import org.orbeon.oxf.processor.generator.URLGenerator;
import org.orbeon.oxf.properties.Properties;
import org.orbeon.oxf.properties.PropertySet;
import org.orbeon.oxf.xml.ForwardingXMLReceiver;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

public class ContextDocument {
    
    /**
     * The document is looked up through the TheoryGraphManager singleton, keyed by the Jelly
     * context, so callers share whatever instance the manager holds for that context.
     */
    public static ContextDocument getContextDocument(JellyContext j) {
	TheoryGraphManager tgm = TheoryGraphManager.getInstance();
	return(
	       tgm.getDocument(j)
	       );
    }

    public String getDocID() { return(this.docID); }

    public String getShortDocumentHome() { return(this.shortDocHome);}

    public String getDocumentHome() { return(this.documentHome); }

    public String getTheoryGraphName() { return(this.theorygraph); }

    public String getSymbolGraphName() { return(this.symbolgraph); }

    public String getVariableGraphName() { return(this.variablegraph); }

    public Set getDocumentRequiredSymbols() { return(this.requiredDocSymbols); }

    public Set getDocumentRequiredCDs() { return(this.requiredDocCDs); }

    protected void dummy() {
	PropertySet propset = Properties.instance().getPropertySet();
	String value = propset.getString("org.dalbemex.storage.url");
	System.err.println("Sotrage rul" + value);
	
	URL url = null;
	DirectoryScannerProcessor ds = new DirectoryScannerProcessor();
	System.err.println("Sotrage rul" + url.getFile());
	DirectoryScanner scanner = new DirectoryScanner();
	scanner.setBasedir(url.getFile());
	scanner.scan();
	System.out.println("FILES:");
	String[] files = scanner.getIncludedFiles();
	
	for (int j = 0; j < files.length; j++) {
	    System.out.println(files[j]);
	}
	ds.createOutput("data");
	
	
	StringWriter sw = new StringWriter();
	XMLWriter wrt = new XMLWriter(sw);
	ForwardingXMLReceiver log = new ForwardingXMLReceiver(wrt, wrt) {
		public void characters(char[] chars, int start, int length) throws org.xml.sax.SAXException {
		    System.err.println("LOGGXMLRECEIVER " + new String(chars, start, length));
		    super.characters(chars, start, length);
		}
		public void startElement(java.lang.String namespaceURI,
					 java.lang.String localName,
					 java.lang.String qName,
					 Attributes atts)
		    throws SAXException {
		    System.err.println("STARTELEMENTX<LRECEIVER " + namespaceURI + " " + localName + "  " + qName + " " + atts);
		    super.startElement(namespaceURI, localName, qName, atts);
		}
	    };
	System.err.println("JWK TESTDETEST \n" + sw.toString()  + "END");
	System.err.println("TWEED" + log.toString() + "END");
	
    }

    protected static ContextDocument instance = null;

    /**
     * Expressions are compiled once per instance through getXPathExpression. An unprefixed step
     * such as //OMS matches only OMS elements with no namespace, so the union covers both
     * OpenMath-namespaced and plain OMS elements. getPhiRelation uses symbolExpr, symNameExpr and
     * cdExpr.
     */
    protected XPathExpression symbolExpr = getXPathExpression("//om:OMS | //OMS");
    protected XPathExpression symIgnoreExpr = getXPathExpression("./@ignore");
    protected XPathExpression symNameExpr = getXPathExpression("./@name");
    protected XPathExpression cdExpr = getXPathExpression("./@cd");
    protected XPathExpression expr = getXPathExpression("//mdc:get-value");
    protected XPathExpression varNameExpr = getXPathExpression("./@variable");
    protected XPathExpression symboltableExpr = getXPathExpression("./@symboltableid");

    protected String docID = null;
    protected String documentHome = null; // The URL where the document is located plus a clear part
    protected String theorygraph = null;
    protected String symbolgraph = null;
    protected String variablegraph = null;
    protected Set requiredDocSymbols = null;
    protected Set requiredDocCDs = null;
    protected Set extraSymbols = null;


    
    /**
     * Filled by getSigmaRelation: allItemsVar and allItemsSym map each theory name to the
     * variables or symbols found on its pages.
     */
    protected Map allSymbolsOnPage = null;
    protected Map allVarOnPage = null;

    protected Map allItemsVar = null;
    protected Map allItemsSym = null;

    /**
     * Inverse of allItemsVar built by inverseMap: each variable name maps to the set of theory
     * names whose pages use it.
     */
    protected Map thetaVarMap = null;

    /**
     * Inverse of allItemsSym: each "cd.name" symbol maps to the set of theory names whose pages
     * use it.
     */
    protected Map thetaSymMap = null;

    
    // phiVariableRelation : maps variables to their declered symbols
    protected Map phiRelation = null;
    
    // gammaVariableRelation : maps symbols that are declared in a variable to their variables
    protected Map gammaRelation = null;

    /**
     * Built by getTheoriesIndex: each index key maps to a list of Theory vertices carrying that
     * key in their indexdata property.
     */
    protected Map theoryIndexMap = null;
    

    /**
     * Vertex ID to Integer threshold, filled by getReadThresshold from both the theory and the
     * symbol graph.
     */
    protected Map thressholdMap = null;

    protected Set thetaSymRelation = null;

    protected Set thetaVarRelation = null;

    /**
     * Item to the one theory chosen as its first user. These caches are rebuilt whenever they are
     * null or empty.
     */
    protected Map smallThetaSymComplete = null;
    protected Map smallThetaVarComplete = null;
    
    /**
     * Theory ID to the set of "cd.name" symbols listed in that theory's oms property.
     */
    protected Map theoryIntroductionSymbol = null;



    protected Map allFragmentsSet = new java.util.HashMap();  // Map theory to list of blocks

    /**
     * Keys are the storage URL followed by "/experimental/idacontext/" and a fragment name.
     * Registering a node here makes each fragment be scanned at most once per instance.
     */
    protected Hashtable fragmentList = new Hashtable(); // A map which gives for all fragments the codesnippet

    protected Hashtable fragmentTheoriesTable = new Hashtable(); // A map which gives for each theory the list of fragment objects

    private Map fragmentsTheoriesNameTable = new java.util.HashMap(); // A map which gives for each theory the names of its fragments

    private String docurl;

    private String shortDocHome;

    public ContextDocument(String docid, String url, String documentHome,String theorygraph, String symbolgraph, String variablegraph, Set requiredDocSymbols, Set requiredDocCDs, Set extraSymbols) {
	this.docID = docid;
	this.docurl = url;
	this.shortDocHome = documentHome;
	this.documentHome = url+documentHome;
	this.theorygraph = theorygraph;
	this.symbolgraph  = symbolgraph;
	this.variablegraph = variablegraph;
	this.requiredDocSymbols = requiredDocSymbols;
	this.requiredDocCDs =requiredDocCDs;
	this.extraSymbols = extraSymbols;
    }
    
    /**
     * Builds fragmentTheoriesTable on the first call and returns the same table afterwards. A
     * non-empty table counts as complete, so a theory graph without vertices leaves it empty and
     * causes a rescan on every call.
     */
    public Map getAllFragments(JellyContext context) {
	
	if (!fragmentTheoriesTable.isEmpty()) {
	    return fragmentTheoriesTable;
	} else {
	    DirectedGraph theoriesGraph = getTheoryGraph();
	    Iterator itTheories = theoriesGraph.vertexSet().iterator();
	    while (itTheories.hasNext()) {
		// The vertex's string form serves as the theory name. It is also the directory name under
		// nodalpages and the key that the page-level lookups use.
		String theory = ""+itTheories.next();
		getAllFragmentsForTheory(context, theory);
		// a theory without pages has an empty entry
		if (!fragmentTheoriesTable.containsKey(theory)) {
		    fragmentTheoriesTable.put(theory, new HashSet());
		}
	    }
	}
	return fragmentTheoriesTable;
    }


    /**
     * Turns each theory's set of nodes into a set of their string forms, for example {nodeA,
     * nodeB} into {"" + nodeA, "" + nodeB}. The result is cached once it is non-empty.
     */
    public Map getAllFragmentsNames(JellyContext context) {
	System.err.println("fragmentTheoriesList is " + fragmentsTheoriesNameTable);
	if (!fragmentsTheoriesNameTable.isEmpty()) {
	    return fragmentsTheoriesNameTable;
	} else {
	    Map fragmentWithNames = getAllFragments(context);
	    Set theories = fragmentWithNames.keySet();
	    Iterator itTheories = theories.iterator();
	    while (itTheories.hasNext()) {
		Object theory = itTheories.next();
		Collection fragmentsForCurrentTheory = (Collection)fragmentWithNames.get(theory);
		HashSet names = new HashSet();
		Iterator it = fragmentsForCurrentTheory.iterator();
		while (it.hasNext()) {
		    Object curFrag = it.next();
		    names.add(""+curFrag);
		}
		fragmentsTheoriesNameTable.put(theory, names);
	    }
	}
	System.err.println("fragmentTheoriesList is " + fragmentsTheoriesNameTable);
	return fragmentsTheoriesNameTable;
    }
    
    

    
    public Set getAllFragmentsForTheory(JellyContext context, String theory) {
	Set rtnSet = new HashSet();
	Node instance = (Node) context.getVariable("instance");
	String resURI = ((Node)instance.selectObject("/*/resource")).getText();
	String[] parts = null;
	// Case choice: without nodalpages and graphs the path is split on "symbols". Without
	// nodalpages and symbols it is split on "graphs". A path containing both graphs and symbols
	// but not nodalpages is rejected. Any path containing nodalpages is split on that. When the
	// marker is absent, parts[0] is the whole path.
	if (resURI.indexOf("nodalpages") == -1 && resURI.indexOf("graphs") == -1) {
	    parts = resURI.split("symbols");
	} else if (resURI.indexOf("nodalpages") == -1 && resURI.indexOf("symbols") == -1) {
	    parts = resURI.split("graphs");
	} else {
	    if ((resURI.indexOf("graphs") != -1 || resURI.indexOf("symbols") != -1) && resURI.indexOf("nodalpages") == -1) {
		throw new RuntimeException("Only dalbemex files allowed in subdirs of symbols, graphs, or nodalpages " + resURI);
	    }
	    parts = resURI.split("nodalpages");
	}
	
		
	if (theory != null && !"".equals(theory)) {
	    // Example: "/docs/a/symbols/x.xml" splits on "symbols" to "/docs/a/", giving
	    // "/docs/a/nodalpages/T1" for theory T1. For a null or empty theory, resURI stays the full
	    // resource path.
	    resURI = parts[0] + "nodalpages/" + theory;
	}
	
	
	
	
	
	// The storage URL property is prepended with no separator. The file part of the combined URL
	// is the local directory scanned below.
	PropertySet propset = Properties.instance().getPropertySet();	
	String value = propset.getString("org.dalbemex.storage.url");
	System.err.println("Opening for examiniation :\n" + value + resURI);
	
	URL url = null;
	try{
	    url = new URL(value + resURI);
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
	String sFile = url.getFile(); 
	System.err.println("Sotrage rul>>" + sFile + "<<");
	
	
	
	DirectoryScanner scanner = new DirectoryScanner();
	scanner.setBasedir(url.getFile());
	// Only names matching *.md are included, so other files in the theory directory are never
	// examined.
	scanner.setIncludes(new String[] {"*.md"});
	scanner.scan();
	System.err.println("FILES:");
	String[] files = scanner.getIncludedFiles();
	
	for (int j = 0; j < files.length; j++) {
	    System.err.println("Scanning " + files[j]);
	    // Each page is filed under the theory before it is scanned. Fragments it includes are then
	    // added to the same theory's set during the scan.
	    CodeSnippetNode curNode = new CodeSnippetNode(sFile + "/" + files[j]);
	    fileUnderTheory(theory, curNode);
	    scanFile(context, theory, curNode);
	}
	
	System.err.println("lijst van fragments " + fragmentList);
	System.err.println("lijst van fragments per theory " + fragmentTheoriesTable);
	// The returned set is always empty. The results land in fragmentTheoriesTable (the theory's
	// pages and their fragments) and fragmentList as side effects.
	return(
	       rtnSet
	       );
    }
    
    /**
     * Adds the node of a page or fragment to the theory's set in fragmentTheoriesTable.
     */
    protected void fileUnderTheory(String theory, CodeSnippetNode node) {
	// The set is created on first use for a theory. Adding a node that is already present leaves
	// the set unchanged, because HashSet ignores duplicates under equals.
	Set curSet = (Set)fragmentTheoriesTable.get(theory);
	if (curSet == null) {
	    curSet = new HashSet();
	    fragmentTheoriesTable.put(theory, curSet);
	}
	curSet.add(node);
    }
    
    /**
     * Reads the node's file through a URLGenerator's "data" output, using the PipelineContext held
     * in the Jelly variable "pipelineContext". A local receiver inspects each start element and
     * forwards every event to an XMLWriter over a StringWriter. Included fragments are scanned
     * recursively under the same theory.
     */
    protected void scanFile(JellyContext context, final String theory, final CodeSnippetNode codenode) {
	System.err.println("In Scanning >>" + codenode.getFile() + "<<  " + theory);
	System.err.println(">>" + fragmentList);
	PipelineContext pipeline = (PipelineContext)context.getVariable("pipelineContext");
	PropertySet propset = Properties.instance().getPropertySet();
	String value = propset.getString("org.dalbemex.storage.url");
	
	Processor processor = null;
	    processor = new URLGenerator(codenode.getFile());
	ProcessorOutput out = processor.createOutput("data");
	
	class MyForwardingXMLReceiver extends ForwardingXMLReceiver {
		JellyContext context;
		CodeSnippetNode codenode;
		public MyForwardingXMLReceiver(JellyContext context, ContentHandler contentHandler, LexicalHandler lexicalHandler, CodeSnippetNode codenode) {
		    super(contentHandler, lexicalHandler);
		    this.context = context;
		    this.codenode = codenode;
		}

	    public void startElement(java.lang.String namespaceURI,
				     java.lang.String localName,
				     java.lang.String qName,
				     Attributes atts)
		throws SAXException {
		System.err.println("Name of thingy " + localName + "  " + namespaceURI + "  " + qName);
		// An include-fragment element is analysed unless its noAnalysis attribute equals "true",
		// ignoring case. A missing attribute means the element is analysed.
		if ("jelly:org.dalbemex.context.TheoryBlocksTagLibrary".equals(namespaceURI) &&
		    "include-fragment".equals(localName) && (atts.getValue("noAnalysis") == null || !atts.getValue("noAnalysis").equalsIgnoreCase("true"))) {
		    System.err.println("Seeing fragment " + atts.getValue("fragment") );
		    String fragName = atts.getValue("fragment");
		    

		    // should subparts that will not be evaluated be viewed?
		    for (int j = 0; j < atts.getLength(); j++) {
			System.err.println("Attribute " + atts.getLocalName(j) + "  " + atts.getValue(j) );
		    }
		    // The same key is used for the lookup, for the new node's file and for the
		    // registration. That keeps the three consistent when a fragment is met again from
		    // another page.
		    CodeSnippetNode curNode =  (CodeSnippetNode) fragmentList.get(value + "/experimental/idacontext/" + fragName);
		    
		    System.err.println("~~~" + theory + "  " + curNode);
		    if (curNode == null) {
			// no previous node found, so recursion
			curNode = new CodeSnippetNode(value + "/experimental/idacontext/" + fragName);
			
			// The node is filed and registered before the recursive scan. A fragment that includes
			// itself, directly or through others, then finds its node in fragmentList and is only
			// filed, which ends the recursion.
			fileUnderTheory(theory, curNode);
			fragmentList.put(value + "/experimental/idacontext/" + fragName , curNode);
			// Symbols, variables and keywords inside the fragment go to the fragment's own node,
			// not to the including page's node. Both nodes sit in the theory's set, so the
			// page-level unions still see them.
			scanFile(this.context, theory, curNode);
		    } else {
			    //curNode available, only adding
			    fileUnderTheory(theory, curNode);
			}
		} else if ("jelly:org.dalbemex.context.TheoryBlocksTagLibrary".equals(namespaceURI) &&
			   "get-value".equals(localName) && !"false".equalsIgnoreCase(atts.getValue("evaluate")) && !"root".equals(atts.getValue("symboltableid"))){
		    String variable = atts.getValue("variable");
		    String name = atts.getValue("symboltableid") + "." + variable;
		    
		    
		    if (variable == null || "".equals(variable)) {
			codenode.addErrorVariable(name);
		    } else {
			codenode.addVariable(name);		       
		    }
		    
		    
		} else if ("jelly:org.dalbemex.context.TheoryBlocksTagLibrary".equals(namespaceURI) &&
			   "mark-keyword".equals(localName)){
		    String name = atts.getValue("keyword");
		    String url = atts.getValue("url");
		    
		    
		    if (name == null || url == null || "".equals(name) || "".equals(url)) {
			codenode.addErrorKeyword(name + "." + url);
		    } else {
			codenode.addKeyword(name + "." + url);		       
		    }
		} else if ("OMS".equals(localName) && !"false".equalsIgnoreCase(atts.getValue("evaluate"))){
		    String cd = atts.getValue("cd");
		    String name = atts.getValue("name");
		    
		    if (cd == null || name == null || "".equals(cd) || "".equals(name)) {
			codenode.addErrorSymbol(cd + "." + name);
		    } else {
			codenode.addSymbol(cd + "." + name);
		    }
		}
		// Every element is forwarded whether or not it was recorded, so the StringWriter receives
		// a copy of the whole stream.
		super.startElement(namespaceURI, localName, qName, atts);
		    }
		public void characters(char[] chars, int start, int length) throws org.xml.sax.SAXException {
		    System.err.println("LOGGXMLRECEIVER " + new String(chars, start, length));
		    super.characters(chars, start, length);
		}
	    };
	    StringWriter sw = new StringWriter();
	    XMLWriter wrt = new XMLWriter(sw);
	    // The same XMLWriter receives both content and lexical events.
	    MyForwardingXMLReceiver log = new MyForwardingXMLReceiver(context, wrt, wrt, codenode);
	    System.err.println("Scanning file " + processor);
	    // Only RuntimeException is caught. Items recorded before the failure stay on the node.
	    try {
	out.read(pipeline, log);
	    } catch (RuntimeException e) {
		System.err.println("Illegal file, skipping " + processor);
	    }
	System.err.println("JWK TESTDETEST \n" + sw.toString()  + "END");
	    System.err.println("TWEED" + log.toString() + "END");
    }

    /**
     * A new XPath object is created for each call, with a prefix map for mdc, mdcv, xml and om.
     * Any other prefix resolves to the empty string. A compile error is printed and null is
     * returned.
     */
    protected XPathExpression getXPathExpression(String expression) {	
	XPath xpath = XPathFactory.newInstance().newXPath();
	xpath.setNamespaceContext(new NamespaceContext() {
		
		public String getNamespaceURI(String prefix) {
		    if (prefix == null) {
			throw new NullPointerException("Null prefix");
		    } else if ("mdc".equals(prefix)) {
			return "jelly:org.dalbemex.context.TheoryBlocksTagLibrary";
		    } else if ("mdcv".equals(prefix)) {
			return "http://dalbemex.org/mathdoxcontext/variables";
		    } else if ("xml".equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		    } else if ("om".equals(prefix)) {
			return "http://www.openmath.org/OpenMath";
		    }
		    return "";
		}
		
		public String getPrefix(String uri) {
		    throw new UnsupportedOperationException();
		}
		
		public Iterator getPrefixes(String uri) {
		    throw new UnsupportedOperationException();
		}
	    });
	
	XPathExpression xPathExpression = null;
	try {
	    xPathExpression = xpath.compile(expression);
	} catch (XPathExpressionException xpee) {
	    xpee.printStackTrace();
	}
	return(
	       xPathExpression
	       );
    }

    /**
     * Parses the given URI string into a namespace-aware DOM. Configuration, parse and I/O errors
     * are printed and null is returned.
     */
    protected org.w3c.dom.Document getDocument(String doc) {
	System.err.println(  "called with " + doc);
	DocumentBuilderFactory domFactory =
            DocumentBuilderFactory.newInstance();
	// The mdc: and om: expressions match by namespace URI, so a parser that is not namespace-aware
	// would give them nothing to match.
	domFactory.setNamespaceAware(true); // never forget this!
	org.w3c.dom.Document document = null;
	try {
	    // do not resolve external entities
	    domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // setFeature throws ParserConfigurationException for an unsupported feature name. That
	    // exception is caught below, so the document then stays null.
	    domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    
	    DocumentBuilder builder = domFactory.newDocumentBuilder();
	    System.err.println("SOURCE IS " + doc);
	    document = builder.parse(doc);
	} catch (ParserConfigurationException pce) {
	    pce.printStackTrace();
	} catch (SAXException saxe) {
	    saxe.printStackTrace();
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	}
	return(
	       document
	       );
    }
    
    /**
     * Evaluates as a node set. An evaluation error is printed and null is returned.
     */
    protected NodeList executeXPathExpression(org.w3c.dom.Node node, XPathExpression xPathExpression) {
	NodeList nodeList = null;
	try {
	    System.err.println("Executing query: ");
	    nodeList = (NodeList) xPathExpression.evaluate(node, XPathConstants.NODESET);
	} catch (XPathExpressionException xpee) {
	    xpee.printStackTrace();
	}
	return(
	       nodeList
	       );
    }
    
    /**
     * Adds to returnset, transitively, the full names of every fragment a file includes and every
     * definition it declares. Fragment values beginning with "${" are excluded by the XPath. The
     * method itself returns null, so results are read from returnset.
     */
    protected Set lookForFragments(String fileName, Set returnset) {
	org.w3c.dom.Document doc = this.getDocument(fileName);
	// subfragments are the fragment values, OR the name of the defitions
	XPathExpression xPathExpression = this.getXPathExpression("//mdc:include-fragment[not(starts-with(@fragment,'${'))]/@fragment  | //mdc:definition/@name");
	NodeList nodeSet = this.executeXPathExpression(doc, xPathExpression);
	
	// processing the DOM
	
	System.err.println("DEF and FRAG nodes " + nodeSet);
	for (int j = 0; j < nodeSet.getLength(); j++) {
	    System.err.println("---FRAGSEARCH-------" + nodeSet.item(j).getNodeValue() + "   " + nodeSet.item(j).getNodeName() + "  " +  nodeSet.item(j).getNodeType() + "  " + nodeSet.item(j).getParentNode() );
	    
	}
	
	for (int j = 0; j < nodeSet.getLength(); j++) {
	    String fragmentName = null;
	    org.w3c.dom.Node node = nodeSet.item(j);
	    System.err.println("NODE TYPE" + node.getNodeName() + " ... " + fileName );
	    // An attribute node named "name" comes from mdc:definition/@name. Definition N maps to
	    // documentHome + "/definitions/N/index.mdf".
	    if ("name".equals("" + node.getNodeName())) {
		// unexpanded fragment, a simple definitinon
		fragmentName = this.getDocumentHome() + "/definitions/" + node.getNodeValue() + "/index.mdf";
		System.err.println("Expanding" + fragmentName);
	    } else {
		fragmentName = node.getNodeValue();
		if (!fragmentName.toLowerCase().startsWith("http")) {
		    fragmentName = this.getDocumentHome() + "/" + fragmentName;
		}
		System.err.println("CORRECTED FRAGMENTNAME IS " + fragmentName);
	    }
	    System.err.println("fragmentname is" + fragmentName);
	    // The recursion happens only when the name is new to the set, which stops it on cycles and
	    // repeated includes.
	    boolean freshName = returnset.add(fragmentName);
	    System.err.println("ReturnSET " + returnset);
	    if (freshName) {
		this.lookForFragments(fragmentName, returnset);
	    }
	}
	return(null);
    }
    
    
    
    /**
     * Unions symbolList over every node filed under the theory, pages and included fragments
     * alike. Each entry has the "cd.name" form.
     */
    protected Set getAllSymbolsOnPage(JellyContext context, String theoryName) {
	Map theoriesPlusFragments = getAllFragments(context);
	Set fragmentsOfTheory = (Set) theoriesPlusFragments.get(theoryName);
	Iterator it = fragmentsOfTheory.iterator();
	
	Set allSymbols = new HashSet();
	while (it.hasNext()) {
	    CodeSnippetNode codeBlock = (CodeSnippetNode) it.next();
	    allSymbols.addAll(codeBlock.symbolList);
	}
	
	return(
	       allSymbols
	       );
    }
    /**
     * Collects the entries that scanFile filed as error symbols, that is OMS elements with a
     * missing or empty cd or name.
     */
    protected Set getAllErrorSymbolsOnPage(JellyContext context, String theoryName) {
	Map theoriesPlusFragments = getAllFragments(context);
	Set fragmentsOfTheory = (Set) theoriesPlusFragments.get(theoryName);
	Iterator it = fragmentsOfTheory.iterator();
	
	Set allSymbols = new HashSet();
	while (it.hasNext()) {
	    CodeSnippetNode codeBlock = (CodeSnippetNode) it.next();
	    allSymbols.addAll(codeBlock.errorSymbol);
	}
	
	return(
	       allSymbols
	       );
    }
    /**
     * Unions the "keyword.url" entries from every node filed under the theory.
     */
    public Set getAllKeywordsOnPage(JellyContext context, String theoryName) {
	Map theoriesPlusFragments = getAllFragments(context);
	System.err.println("fragmentsMap " + theoriesPlusFragments);
	Set fragmentsOfTheory = (Set) theoriesPlusFragments.get(theoryName);
	System.err.println(theoryName);
	System.err.println("Found fragments are: " + fragmentsOfTheory);
	Iterator it = fragmentsOfTheory.iterator();
	
	Set allKeywords = new HashSet();
	while (it.hasNext()) {
	    CodeSnippetNode codeBlock = (CodeSnippetNode) it.next();
	    System.err.println("symbol list for " + codeBlock.file + "  " +codeBlock.symbolList);
	    allKeywords.addAll(codeBlock.keywords);
	}
	
	return(
	       allKeywords
	       );
    }
    

    /**
     * Unions the "symboltableid.variable" entries from every node filed under the theory. The
     * second getAllFragments call returns the table the first call built.
     */
    protected Set getAllVariablesOnPage(JellyContext context, String theoryName) {
	Map theoriesPlusFragments = getAllFragments(context);
	System.err.println("fragmentsMap " + theoriesPlusFragments);
	Set fragmentsOfTheory = (Set) getAllFragments(context).get(theoryName);
	System.err.println(theoryName);
	System.err.println("Found fragments are: " + fragmentsOfTheory);
	Iterator it = fragmentsOfTheory.iterator();
	
	Set allVariables = new HashSet();
	while (it.hasNext()) {
	    CodeSnippetNode codeBlock = (CodeSnippetNode) it.next();
	    System.err.println("var list for " + codeBlock.file + "  " +codeBlock.variableList);
	    allVariables.addAll(codeBlock.variableList);
	}
	
	return(
	       allVariables
	       );
    }
    
    /**
     * Collects the variables that scanFile filed as errors, those with a missing or empty variable
     * attribute.
     */
    protected Set getAllErrorVariablesOnPage(JellyContext context, String theoryName) {
	Iterator it = ((Set) getAllFragments(context).get(theoryName)).iterator();
	Set allVariables = new HashSet();
	while (it.hasNext()) {
	    allVariables.addAll(((CodeSnippetNode) it.next()).errorVariables);
	}
	return(
	       allVariables
	       );
    }
    
    /**
     * Graph names are matched ignoring case, and an unknown name yields null. The variable graph
     * is cast because getVariableGraph is typed as a plain Graph.
     */
    public DirectedGraph getGraph(String graphtype) {
	DirectedGraph rtnGraph = null;
	if ("theorygraph".equalsIgnoreCase(graphtype)) {
	    rtnGraph = getTheoryGraph();
	} else if ("symbolgraph".equalsIgnoreCase(graphtype)) {
	    rtnGraph = getSymbolGraph();
	} else if ("variablegraph".equalsIgnoreCase(graphtype)) {
	    rtnGraph = (DirectedGraph)getVariableGraph();
	}
	return(
	       rtnGraph
	       );
    }
    
    
    public Map getSigmaVarRelation(JellyContext context) {
	return(
	       getSigmaRelation(context, true)
	       );
	
    }
	


    /**
     * The result holds one entry, keyed by the given theory. Its value is null when the theory is
     * not a vertex of the theory graph.
     */
    public Map getSigmaVarRelation(JellyContext context, String theory) {
	Map rtnMap = new HashMap();
	Map base = getSigmaRelation(context, true);
	rtnMap.put(theory, (Set) base.get(theory));
	return(
	       rtnMap
	       );
	
    }
    
    public Map getSigmaSymRelation(JellyContext context) {
	return(
	       getSigmaRelation(context, false)
	       );
	
    }
    
    
    public Map getSigmaSymRelation(JellyContext context, String theory) {
	Map rtnMap = new HashMap();
	Map base = getSigmaRelation(context, false);
	rtnMap.put(theory, (Set) base.get(theory));
	return(
	       rtnMap
	       );
	
    }


    
    /**
     * Each kind is built once and cached in its own field. Example: a vertex T1 whose pages use
     * T1.x and T0.y maps to {"T1": {"T1.x", "T0.y"}} when getVariables is true.
     */
    protected Map getSigmaRelation(JellyContext context, boolean getVariables) {
	if (getVariables && allItemsVar != null) {
	    return allItemsVar;
	} else if (!getVariables && allItemsSym != null) {
	    return allItemsSym;
	}
	Map allItems = new HashMap();
	TheoryGraphManager tgm = TheoryGraphManager.getInstance();
	Graph theoryGraph = tgm.getTheoryGraph(this.theorygraph);
	Iterator theoriesITR = theoryGraph.vertexSet().iterator();
	System.err.println("getSigmaRelationMethod " + getVariables);
	while (theoriesITR.hasNext()) {
	    Collection symbuf = null;
	    String theory = theoriesITR.next().toString();
	    if (getVariables) {
		symbuf = getAllVariablesOnPage(context, theory);
	    } else {
		symbuf = getAllSymbolsOnPage(context, theory);
	    }
	    allItems.put(theory, symbuf);
	}
	if (getVariables) {
	    this.allItemsVar = allItems;
	} else {
	    this.allItemsSym = allItems;
	}
	return(
	       allItems
	       );
    }
    
    
    /**
     * Collects all items from the values, then lists for each item the keys whose collection
     * contains it. Example: {"A": {"x"}, "B": {"x", "y"}} becomes {"x": {"A", "B"}, "y": {"B"}}.
     * Keys with empty collections disappear, and keys and items must be Strings.
     */
    protected Map inverseMap(Map in) {
	// Bit strange to find all elements...
	Set all = new HashSet();
	Iterator valueIterator = in.values().iterator();
	Map rtnMap = new HashMap();
	while (valueIterator.hasNext()) {
	    all.addAll((Collection)valueIterator.next());
	}
	Iterator allIterator = all.iterator();
	while (allIterator.hasNext()) {
	    String cur = (String)allIterator.next();
	    Set curset = new HashSet();
	    rtnMap.put(cur, curset);
	    Iterator candidates = in.keySet().iterator();
	    while(candidates.hasNext()) {
		String curcandidate = (String)candidates.next();
		Collection col = (Collection)in.get(curcandidate);
		if (col.contains(cur)) {
		    curset.add(curcandidate);
		}
	    }
	}
	return(
	       rtnMap
	       );
    }
    
    /**
     * The cached map itself is returned, so changes made by callers reach the cache.
     */
    public Map getThetaVarRelation(JellyContext context) {
	if (thetaVarMap == null) {
	    thetaVarMap = inverseMap(getSigmaVarRelation(context));
	}
	return(
	       thetaVarMap
	       );
    }
    
    public Map getThetaSymRelation(JellyContext context) {
	if (thetaSymMap == null) {
	    thetaSymMap = inverseMap(getSigmaSymRelation(context));
	}
	// A shallow copy is returned: callers may add or remove keys without touching the cache, but
	// the inner sets are shared.
	return(
	       new HashMap(thetaSymMap)
	       );
    }

    // Not efficient...
    public Set getThetaVarRelation(JellyContext context, String var) {
        // Null when no page uses the variable.
        return((Set) getThetaVarRelation(context).get(var));
    }
    
// Not efficient...
    public Set getThetaSymRelation(JellyContext context, String symbol) {
        return((Set) getThetaSymRelation(context).get(symbol));
    }

    
    /**
     * Maps each non-input vertex of the variable graph, by its string form, to the "cd.name"
     * symbols in its OMExpression XML. Any exception drops the rest of that vertex silently.
     * Because the entry is added before the loop, a failure part-way leaves a partial set. The map
     * is cached even when empty.
     */
    public Map getPhiRelation(JellyContext context) {
	if (phiRelation != null) {
	    return phiRelation;
	}
	Map rtnMap = new HashMap();
	TheoryGraphManager tgm = TheoryGraphManager.getInstance();
	Graph variableGraph = tgm.getVariableGraph(this.variablegraph);
	Set vars = variableGraph.vertexSet();
	Iterator varIterator = vars.iterator();
	while (varIterator.hasNext()) {
	    VariableGraphVariable var = (VariableGraphVariable)varIterator.next();
	    // A null property becomes the string "null" and parses as false. Only a case-insensitive
	    // "true" skips the vertex.
	    if (Boolean.parseBoolean("" + var.getValue("inputNode"))) {
		continue; // do not process input node for symbols
	    }
	    DocumentBuilderFactory domFactory =
		DocumentBuilderFactory.newInstance();
	    domFactory.setNamespaceAware(true); // never forget this!
	    org.w3c.dom.Document document = null;
	    try {
		// do not resolve external entities
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		DocumentBuilder builder = domFactory.newDocumentBuilder();

		InputStream is = new ByteArrayInputStream((((String)var.getValue("OMExpression")).getBytes("UTF-8")));
		document = builder.parse(is);

		NodeList symbols = executeXPathExpression(document, symbolExpr);
		Set cursymbols = new HashSet();
		rtnMap.put(var.toString(), cursymbols);
		for (int j = 0; j < symbols.getLength(); j++) {
		    NodeList symbolNameNode = executeXPathExpression(symbols.item(j), symNameExpr);
		    NodeList symbolCDNode = executeXPathExpression(symbols.item(j), cdExpr);
		    // Each symbol's first cd and name attribute values are joined, so an OMS without
		    // either attribute ends this vertex's processing through the catch below.
		    String rtnStr = symbolCDNode.item(0).getNodeValue() + "." +  symbolNameNode.item(0).getNodeValue();
		    cursymbols.add(rtnStr);
		}
	    } catch (Exception ioe) {
	    }
	}
	phiRelation = rtnMap;
	System.err.println("Phirelation" + phiRelation);
	return(
	       rtnMap
	       );
    }
    

    
    /**
     * Unknown variables and input nodes yield a fresh empty set, which is not stored.
     */
    public Set getPhiVarRelation(JellyContext context, String variable) {
	Set var = (Set)getPhiRelation(context).get(variable);
	if (var == null)
	    var = new HashSet();
	return(
	       var
	       );
    }
    
    public Set getGammaRelation(JellyContext context, String symbol) {
	Set var = (Set)getGammaRelation(context).get(symbol);
	if (var == null)
	    var = new HashSet();
	return(
	       var
	       );
    }
    
    /**
     * Inverse of phi: each symbol maps to the variables whose expressions contain it.
     */
    public Map getGammaRelation(JellyContext context) {
	if (gammaRelation == null) {
	    Map phiRelation = getPhiRelation(context);
	    gammaRelation = inverseMap(phiRelation);
	}
	return(
	       gammaRelation
	       );
    }
    
    public String getSmallThetaVar(JellyContext context, String variable) {
	return((String) getSmallThetaVarComplete(context).get(variable));
    }
    // maps strings to lists
    public Map getTheoriesIndex(JellyContext context) {
	// Built once; a non-null map is returned even if empty. The indexdata property is split on
	// commas without trimming. Example: "calc,limits" adds the theory to the lists under "calc"
	// and "limits", while "a, b" gives keys "a" and " b".
	if (theoryIndexMap != null) {
	   return(theoryIndexMap);
	}
	theoryIndexMap = new HashMap();
	DirectedGraph theorygraph =  getTheoryGraph();
	Iterator itTheories = theorygraph.vertexSet().iterator();
	while (itTheories.hasNext()) {
	    Object node = itTheories.next();
	    Theory theory = (Theory) node;
	    Map  props = theory.getProperties();
	    System.err.println("AAAA theory name " + theory);
	    System.err.println("AAAA properties " + props);
	    System.err.println("NNNNN" + props.get("indexdata"));
	    String index = (String)props.get("indexdata");
	    if (index == null) {
		// skip node
		continue;
	    }
	    String[] curIndex = index.split(",");
	    for (int curKey = 0; curKey < curIndex.length ; curKey++) {
		System.err.println("Verwerken " + curIndex[curKey]);
		java.util.List curEntries = (java.util.List)theoryIndexMap.get(curIndex[curKey]);
		if (curEntries == null) {
		    curEntries = new ArrayList();
		    theoryIndexMap.put(curIndex[curKey], curEntries);
		}
		curEntries.add(theory);
		System.err.println("Verwerkt " + curIndex[curKey] + "  " + curEntries);
	    }
	}
	System.err.println("resultaat " + theoryIndexMap);
	return(
	       theoryIndexMap
	       );
    }

    /**
     * For each variable, picks a theory t1 from its users such that no user appears among t1's
     * complete predecessors. Example: x used in A and B with A a predecessor of B. B is rejected
     * because its predecessors contain A, while A is kept if its predecessors lack B. If several
     * qualify, the last one iterated overwrites the others.
     */
    public Map getSmallThetaVarComplete(JellyContext context) {
	if (smallThetaVarComplete != null && !smallThetaVarComplete.isEmpty()) {
	    return(smallThetaVarComplete);
	} else {
	    smallThetaVarComplete = new HashMap();
	    Map completeThetaRelation = getThetaVarRelation(context);
	    TheoryGraphManager tgm = TheoryGraphManager.getInstance();
	    DirectedGraph theorygraph = tgm.getTheoryGraph(this.theorygraph);
	    Iterator it = completeThetaRelation.keySet().iterator();
	    while (it.hasNext()) {
		Object item = it.next();
		Set s = (Set)completeThetaRelation.get(item);
		Iterator itS = s.iterator();
		while (itS.hasNext()) {
		    Object t1 = itS.next();
		    List preds = Theories.completePredessors(this.theorygraph,  (String)t1);
		    Theory t2;
		    Iterator  it3 = s.iterator();
		    boolean maybe = true;
		    while (maybe && it3.hasNext()) {
			String str = it3.next() + "";
			t2 = Theories.findTheory(this.theorygraph, str);
			maybe = maybe && !preds.contains(t2);
		    }
		    if (maybe) {
			smallThetaVarComplete.put(item, t1);
		    }
		    
		}
		
	    }
	    
	    
	}
   	return(
	       smallThetaVarComplete
	    );
    }
    
    /**
     * Only symbols used on some page are considered. A symbol counts when it is listed as required
     * or its CD (the text before the first dot) is required. Example: "arith1.plus" qualifies when
     * the required CDs contain "arith1".
     */
    public Set getPriorKnowledgeSymbols(JellyContext context) {
	Set priorKnowledgeSymbols = new HashSet(); // prior knowledged symbols
	Map completeThetaRelation = getThetaSymRelation(context);
	Iterator it = completeThetaRelation.keySet().iterator();
	while (it.hasNext()) {
	    String item = (String)it.next();
	    		    if (getDocumentRequiredSymbols().contains(item) || getDocumentRequiredCDs().contains(item.split("\\.")[0])) {
		priorKnowledgeSymbols.add(item);
	    }
	}
	return(
	       priorKnowledgeSymbols
	       );
    }
	

    /**
     * Prior-knowledge symbols map to the marker "Prior-knowledge" and a symbol used by a single
     * theory maps to that theory. Otherwise the same rule as getSmallThetaVarComplete applies. All
     * values are Strings, because theta sets hold theory names.
     */
    public Map getSmallThetaSymComplete(JellyContext context) {
	if (smallThetaSymComplete != null && !smallThetaSymComplete.isEmpty()) {
	    return(smallThetaSymComplete);
	} else {
	    smallThetaSymComplete = new HashMap();
	    System.err.println("Creating smaalThetaSymComplete");
	    Map completeThetaRelation = getThetaSymRelation(context);
	    TheoryGraphManager tgm = TheoryGraphManager.getInstance();
	    DirectedGraph theorygraph = tgm.getTheoryGraph(this.theorygraph);
	    Set priorknowledgedsymbols = getPriorKnowledgeSymbols(context);
	    
	    Iterator it = completeThetaRelation.keySet().iterator();
	    while (it.hasNext()) {
		String item = (String)it.next();
		if (priorknowledgedsymbols.contains(item)) {
		    smallThetaSymComplete.put(item, "Prior-knowledge");
		    continue;
		}
		Set s = (Set)completeThetaRelation.get(item);
		Iterator itS = s.iterator();
		if (s.size() == 1) {
		    smallThetaSymComplete.put(item, itS.next());
		    continue;
		} else {
		    while (itS.hasNext()) {
			Object t1 = itS.next();
			List preds = Theories.completePredessors(this.theorygraph,  (String)t1);
			Theory t2;
			Iterator  it3 = s.iterator();
			boolean maybe = true;
			while (maybe && it3.hasNext()) {
			    String str = it3.next() + "";
			    t2 = Theories.findTheory(this.theorygraph, str);
			    maybe = maybe && !preds.contains(t2);
			}
			if (maybe) {
			    smallThetaSymComplete.put(item, t1);
			}
		    }
		}
	    }
	}
   	return(
	       smallThetaSymComplete
	       );
    }
    
    /**
     * Null for a symbol not used on any page.
     */
    public String getSmallThetaSym(JellyContext context, String item) {
	return((String) getSmallThetaSymComplete(context).get(item));
    }
    
	  


    /**
       returns a map that maps theory-names to their symbol tables;
       with toTop false, it returns only the symbol tables of the
       specified theory.         
     */
    

    public Map getVariableDeclarations(JellyContext context, String theoryname, boolean toTop, boolean local) {
	
	Map rtnMap = new HashMap();
	SymbolTableManager stm =SymbolTableManager.getInstance();
	
	// With local set, the theory's "-local" table is added under the key theoryname + "-local".
	if (local) {
	    rtnMap.put(theoryname + "-local", stm.getSymbolTable(theoryname + "-local", context));
	}
	rtnMap.put(theoryname, stm.getSymbolTable(theoryname, context));
	
	if (toTop == false) {
	    return rtnMap;
	} else {
	    // downwards loop
	    String theorygraph = this.theorygraph;
	    // With toTop, the tables of all complete predecessors are added by ID, plus "root".
	    // Example: T2 whose predecessor is T1 gives keys T2, T1 and root, and also T2-local when
	    // local is set.
	    Collection  preds = Theories.completePredessors(theorygraph,theoryname); 
	    Iterator it = preds.iterator();
	    while(it.hasNext()) {
		Theory curTheory = (Theory) it.next();
		String curTheoryName = curTheory.getID();
		rtnMap.put(curTheoryName, stm.getSymbolTable(curTheoryName, context));
	    }
	    rtnMap.put("root", stm.getSymbolTable("root", context));
	    return rtnMap;
	}
    }
    

    /**
     * Lists the declared variables as "tableId.name", using each table's own id rather than its
     * map key. Example: table T1 holding x gives "T1.x", the same form scanFile records for
     * get-value. That shared form lets sigmaIsSubsetDeltaVar compare the two sets directly.
     */
    public Set getDeltaVar(JellyContext context, String theory, boolean down, boolean local) {
	Map phi = getVariableDeclarations(context, theory, down, local);
	Set rtnSet = new HashSet();
	Iterator it = phi.keySet().iterator();
	while (it.hasNext()) {
	    SymbolTable st = (SymbolTable) phi.get(it.next());
	    Iterator tableIT = st.keySet().iterator();
	    while (tableIT.hasNext()) {
		String str = st.getId() + "." + tableIT.next();
		rtnSet.add(str);
	    }
	}
	
	return(
	       rtnSet
	       );
	
    }
    
    // local is not used here
    public Set getDeltaSym(JellyContext context, String theory1, boolean down) {
	// Collects theory1's own introduced symbols, plus those of each complete predecessor when down
	// is set, plus all prior-knowledge symbols. The equality check inside the loop covers theory1
	// appearing in its own predecessor list, and the set keeps overlaps from doubling.
	Set rtnSet = new HashSet();
	Map deltaS = getTheoryIntroductionSymbols(context);
	Collection col = Theories.completePredessors(getTheoryGraphName(), theory1);
	Iterator it =col.iterator();
	while (it.hasNext()) {
	    String theory = ((Theory)it.next()).getID();
	    if (deltaS.keySet().contains(theory)) {
		// possible cross edge
		if (theory.equals(theory1)) {
		    rtnSet.addAll((Collection)deltaS.get(theory));
		} else {
		    if (down) {
			rtnSet.addAll((Collection)deltaS.get(theory));		    
		    }
		}
	    }
	}
	Collection cur = (Collection) deltaS.get(theory1);
	if (cur != null) {
	    rtnSet.addAll(cur);
	}

	
	rtnSet.addAll(getPriorKnowledgeSymbols(context));
	return(
	       rtnSet
	       );
    }

    
    /**
     * The sigma map holds exactly one key, the theory, so a single next() reaches it. The check
     * passes when every variable used on the theory's pages is declared in its own, local,
     * predecessor or root tables.
     */
    public boolean sigmaIsSubsetDeltaVar(JellyContext context, String theory) {
	Map sigma = getSigmaVarRelation(context, theory);
	Set delta = getDeltaVar(context, theory, true, true);
	Set rtn = new HashSet();
	Iterator it = sigma.keySet().iterator();
	rtn.clear();
	return(
	       delta.containsAll((Set)sigma.get(it.next()))
	       );
    }

	    
    /**
     * Passes when every symbol used on the theory's pages is introduced by the theory or a
     * predecessor, or is prior knowledge.
     */
    public boolean sigmaIsSubsetDeltaSym(JellyContext context, String theory) {
	Map sigma = getSigmaSymRelation(context, theory);
	Set delta = getDeltaSym(context, theory, true);
	Set rtn = new HashSet();
	Iterator it = sigma.keySet().iterator();
	rtn.clear();
	return(
	       delta.containsAll((Set)sigma.get(it.next()))
	       );
    }

    /**
     * Each theory's oms property is parsed as XML and the cd and name of each no-namespace OMS
     * element are joined. Theories without oms get no entry. XPath errors are rethrown unchecked,
     * and an empty cache is rebuilt on the next call.
     */
    public Map getTheoryIntroductionSymbols(JellyContext ctx) {
	if (theoryIntroductionSymbol != null && !theoryIntroductionSymbol.isEmpty()) {
	    return(
		   theoryIntroductionSymbol
		   );	    
	} else {
	    theoryIntroductionSymbol = new HashMap();
	    
	    Graph thgraph = Theories.getTheoryGraph(getTheoryGraphName());
	    Set vertexes = thgraph.vertexSet();
	    Iterator itv = vertexes.iterator();
	    while (itv.hasNext()) {
		Theory th = (Theory) itv.next();
		String oms = (String)th.getProperties().get("oms");
		System.err.println("Looking for symbols in theory " + th + " found " + oms);
		if (oms == null || "".equals(oms)) {
		    System.err.println("Looking for symbols in theory " + th + " but not found any");
		    continue;
		}
		try {
		    Document doc = XPathAccesObject.getAsW3CXML(oms);
		    XPath xpath = XPathFactory.newInstance().newXPath();		 
		    XPathExpression symbolExpression = xpath.compile("//OMS");
		    NodeList result = (NodeList)symbolExpression.evaluate(doc, XPathConstants.NODESET);
		    Set syms = new HashSet();
		    for (int j = 0; j < result.getLength(); j++) {
			
			NamedNodeMap m = result.item(j).getAttributes();
			syms.add(m.getNamedItem("cd").getTextContent() + "." + m.getNamedItem("name").getTextContent());
		    }
		    theoryIntroductionSymbol.put(th.getID(), syms);
		} catch (XPathExpressionException xpee) {
		    throw new RuntimeException(xpee);
		}
	    }
	
	    return(
		   theoryIntroductionSymbol
		   );
	}
    }

    /**
     * Unions the phi symbols of every variable used on the theory's pages. Example: a page using
     * T1.x, whose expression contains arith1.plus, gives {"arith1.plus"}. A variable name that
     * matches no phi key contributes an empty set.
     */
    public Set recursiveSigma(JellyContext context, String theory) {
	Map vars = getSigmaRelation(context, true);
	Set varsOT = (Set) vars.get(theory);
	Iterator it = varsOT.iterator();
	Set rtnSet = new HashSet();
	while (it.hasNext()) {
	    String curvar = (String) it.next();
	    Set curPhi = getPhiVarRelation(context, curvar);
	    rtnSet.addAll(curPhi);
	}
	return(
	       rtnSet
	       );
    }
    

// all symbols within the definition of symbols of a variable on the page 
    public boolean recursiveSigmaPhiIsSubsetDeltaSym(JellyContext context, String theory) {
	
        return(
               getDeltaSym(context, theory, true).containsAll(recursiveSigma(context, theory))
               );
    }
    
    
    /**
     * All three checks must hold. Because && short-circuits, later checks, and the caches they
     * build, run only when the earlier ones pass.
     */
    public boolean theoryNodeSound(JellyContext context, String theory) {
        return(
               recursiveSigmaPhiIsSubsetDeltaSym(context, theory)
               &&
               sigmaIsSubsetDeltaSym(context, theory) 
               &&
               sigmaIsSubsetDeltaVar(context, theory)
               );
    }

    /**
     * The variable is looked up by its full dotted name, and a VariableException is rethrown
     * unchecked. Anything that is not an OMVariable with conditions counts as sound. Otherwise
     * both the CAS and the XPath conditions must pass.
     */
    public boolean variableSound(JellyContext context, String var) {
	String[] parts = var.split("\\.");
	SymbolTableManager stm =SymbolTableManager.getInstance();
	Variable loc = null;
	try {
	    loc = stm.getVariable(var, context);
	} catch (VariableException e) {
	    throw new RuntimeException(e);
	}
	if ((!(loc instanceof OMVariable)) || !((OMVariable)loc).hasConditions()) {
	    return true;
	    
	}
	OMVariable omloc = (OMVariable)loc;
	boolean result = omloc.testCasConditions() && omloc.testXPathConditions();
	return (result);
    }

    /**
     * Collects the threshold property of every theory-graph and symbol-graph vertex, keyed by
     * vertex ID. A missing threshold becomes Integer.MAX_VALUE, and a non-numeric one throws
     * NumberFormatException. A symbol vertex overwrites a theory vertex with the same ID, because
     * it is processed later.
     */
    public Map getReadThresshold(JellyContext context) {
	if (thressholdMap != null) {
	    System.err.println("+++ prop " + thressholdMap);
	    return(thressholdMap);
	} else {
	    thressholdMap = new HashMap();
	}
	List nodes = new ArrayList();
	nodes.addAll(getTheoryGraph().vertexSet());
	nodes.addAll(getSymbolGraph().vertexSet());
	Iterator it = nodes.iterator();
	while (it.hasNext()) {
	    SimpleGraphmlVertex node = (SimpleGraphmlVertex)it.next();
	    System.err.println("+++ " + node.getID());
	    System.err.println("Properties " + node.getProperties());
	    
	    String threshold = (String) node.getProperties().get("threshold");
	    System.err.println("+++ thresshold " + threshold + "  " + node );
	    int curvalue;
	    if (threshold != null) {
		curvalue = Integer.parseInt(threshold);
	    } else {
		curvalue = java.lang.Integer.MAX_VALUE;
	    }
	    System.err.println("+++ threshold" + curvalue);
	    thressholdMap.put(node.getID(), new Integer(curvalue));
    	}
	    System.err.println("+++ prop " + thressholdMap);
	return(thressholdMap);
    }
    
    

    /**
     * The graph is fetched from the manager by name on each call and is not cached here.
     */
    public DirectedGraph getTheoryGraph() { 
        System.err.println("+++ theorygraphName " + getTheoryGraphName());
        System.err.println("+++ theorygraph " + TheoryGraphManager.getInstance().getTheoryGraph(getTheoryGraphName()));
        return(
	       TheoryGraphManager.getInstance().getTheoryGraph(getTheoryGraphName())
	       );
    }

    public DirectedGraph getSymbolGraph() {
        return(
	       TheoryGraphManager.getInstance().getSymbolGraph(getSymbolGraphName())
	       );
    }
    
    public Graph getVariableGraph() {
        return(
	       TheoryGraphManager.getInstance().getVariableGraph(getVariableGraphName())
	       );
    }
    
    /**
     * The set given to the constructor is returned as stored.
     */
    public Set getExtraSymbols() {
	System.err.println("been asked for extra symbols " + this.extraSymbols);
        return(
	       this.extraSymbols
	       );
    }

    // for now, symbol soundness is equal to the priorknowledgedness.
    public boolean symbolNodeSound(JellyContext context, String symbolName) {
	// The symbol name must use the same "cd.name" form as the theta relation keys to be found.
	Set set = getPriorKnowledgeSymbols(context);
	System.err.println("set is ditte " + symbolName + "  " + set);
	if (set.contains(symbolName)) {
	    return true;
	} else {
	    return false;
	}
	
    }
    }
