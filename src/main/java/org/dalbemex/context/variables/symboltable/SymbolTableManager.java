/*
 * Keeps one process-wide registry of symbol tables per user, keyed by the user name taken from a
 * Jelly context, and loads missing tables from the XML database on first use. Lookups go through
 * getSymbolTable, which falls back to fetchSymbolTableFromDB. That loader builds the table through
 * createSymbolTable, which registers it in the user's map before any variable is read, and it
 * resolves the parent tables named in the stored XML recursively. setValue and setGraphPage add
 * variables to tables obtained the same way. A daemon started by the first getInstance call writes
 * idle users' tables back through SymbolTable.updateDB and forgets those users, so their next
 * access reloads from the database.
 */
package org.dalbemex.context.variables.symboltable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.commons.jelly.JellyContext;
import org.dom4j.Document;
import org.dom4j.Element;
import org.exist.xmldb.RemoteXMLResource;
import org.jgrapht.DirectedGraph;
import org.jgrapht.Graph;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.context.util.SAXHandler;
import org.dalbemex.context.variables.VariableException;
import org.orbeon.oxf.properties.PropertySet;
import org.w3c.dom.Node;
import org.xmldb.api.base.ResourceSet;

public class SymbolTableManager {
    /**
     * Shared pattern of fourteen digits, year down to seconds with no separators, used to parse
     * each stored variable's date attribute; SimpleDateFormat keeps mutable parse state, so every
     * use must synchronize on this instance, as fetchSymbolTableFromDB does.
     */
    public static final DateFormat formatter = new SimpleDateFormat(
				"yyyyMMddHHmmss");
    
    /**
     * Set once by getInstance and never reset, so getInstance builds the manager and starts its
     * watch thread a single time.
     */
    protected static SymbolTableManager instance = null;
    
    // Concurrent, as request threads register users while the watch thread walks and drops them
    protected Map<String, User> users = null;
    
    /**
     * The user map is assigned before the watch thread starts, since the thread reads it on its
     * first pass.
     */
    protected SymbolTableManager() {

	this.users = new java.util.concurrent.ConcurrentHashMap<String, User>();

	// Writes back and drops the symbol tables of users not seen for 15 seconds
	Thread userWatchThread = new Thread() {

	    public void run() {

		while (true) {

		    // An interrupt only cuts the pause short; it is swallowed and the loop carries on, so
		    // the thread never ends.
		    try {

			// note this is not perfectly synchronized time but
			// it is good enough for a timeout
			sleep(1000);
		    } catch (InterruptedException e) {

		    }

		    // Cutoff 15000 ms before now: for a user last seen at 0 s, a pass at 16 s gives a
		    // cutoff of 1 s, which is after 0 s, so the user is evicted; with the one-second
		    // sleep, eviction comes roughly 15 to 16 s after the last access.
		    Date cleanDate = new Date(new Date().getTime() - 15000);

		    Iterator iterator = SymbolTableManager.this.users
					    .keySet().iterator();
		    while (iterator.hasNext()) {

			String userName = (String) iterator.next();
			User user = SymbolTableManager.this.users
					.get(userName);

			// lastSeen is refreshed only through User.getSymbolTables, so any lookup or
			// registration through this manager keeps the user alive.
			if (cleanDate.after(user.getLastSeen())) {

			    Iterator symbolTableIterator = user
						    .getSymbolTables()
						    .values().iterator();
			    while (symbolTableIterator.hasNext()) {

				SymbolTable symbolTable = (SymbolTable) symbolTableIterator
						.next();

				// Each table is written back with the context stored when the User was created,
				// not with a current request context.
				symbolTable.updateDB(user
						.getStoredContext());
			    }

			    // Removing through the key-set iterator deletes the map entry; ConcurrentHashMap
			    // iterators are weakly consistent, so puts from request threads during this walk
			    // raise no ConcurrentModificationException.
			    iterator.remove();
			}
		    }
		}
	    }
	};
    	
	// A daemon, so that a finished script's JVM can stop
	userWatchThread.setDaemon(true);
	userWatchThread.start();
    }

    /**
     * Gets the singleton instance
     * 
     * @return the singleton instance
     */
    public synchronized static SymbolTableManager getInstance() {

	if (SymbolTableManager.instance == null) {

	    SymbolTableManager.instance = new SymbolTableManager();
	}

	return SymbolTableManager.instance;
    }

    
    /**
     * Registers a new User on first sight of the name; a missing table is loaded from the
     * database, and the loader registers it in the user's map itself, so this method does not
     * store it. Returns null when loading fails before the table is created.
     */
    public SymbolTable getSymbolTable(String symbolTableID, JellyContext context) {

	String userName = XPathAccesObject.getUserName(context);

	User user = this.users.get(userName);

	if (user == null) {

	    user = new User(context);
	    this.users.put(userName, user);
	}

	Map symbolTables = user.getSymbolTables();

	SymbolTable symbolTable = (SymbolTable) symbolTables
				.get(symbolTableID);

	if (symbolTable == null) {
	    
	    symbolTable = fetchSymbolTableFromDB(symbolTableID, context);
	}
	
	return symbolTable;
    }
    
    /**
     * Delegates with a null date; the name must have the form table.variable.
     */
    public Variable getVariable(String variableName, JellyContext context) throws VariableException
    {
        System.err.println("varname looking is "+variableName);
    	return getVariable(variableName, context,null);
    }

    /**
     * Splits the qualified name on dots: part 0 is the table ID and part 1 the variable name, so
     * root.x reads variable x from table root; further parts are ignored, and a name without a dot
     * throws ArrayIndexOutOfBoundsException.
     */
    public Variable getVariable(String variableName, JellyContext context,String date) throws VariableException
    {
        System.err.println("varname looking is2 "+variableName);
    	return getVariable(variableName.split("\\.")[1], variableName.split("\\.")[0],context,date);
    }
    
    
    
    /**
     * Loads the root table as well as the requested one and hands both to SymbolTable.get with the
     * date; throws VariableException when the requested table can be neither found nor loaded.
     */
    public Variable getVariable(String variableName, String symbolTableID, JellyContext context, String date) 
    													throws VariableException
    {
    	Variable variable = null;
    	
        SymbolTable symbolTable = getSymbolTable(symbolTableID, context);
        SymbolTable rootSymbolTable = getSymbolTable("root", context);
        if (symbolTable == null)
            throw new VariableException("No symbol table " + symbolTableID, null);
    	
    	variable = (Variable)symbolTable.get(variableName, date,rootSymbolTable,context);
        
        return variable;
    }  

    protected Variable checkRefs(Variable variable, String theoryGraphURL, JellyContext context, String date) throws VariableException {
    	
    	return null;
    }   

    /**
     * Fetches a symbol table of the current document from the database and
     * registers it for the user of the given context. The parent tables named
     * in the stored table are fetched as well.
     * 
     * @param tableID
     *                The name of the symbol table
     * @param context
     *                The context variable depicts the current page contexts, 
     *                from this context
     *                we fetch the name of the user that is associated with it
     *                and the document of the symbol table.
     * @return The symbol table belonging to the given document.
     */
    protected SymbolTable fetchSymbolTableFromDB(String tableID, JellyContext context) {

	// Stays null unless the load reaches createSymbolTable; any exception below is caught at the
	// end, so the result may be a partly filled table.
	SymbolTable symbolTable = null;

	try {

	    ContextDocument contextDocument = TheoryGraphManager
		    .getInstance().getDocument(context);

		// Both the document ID and the table name are quoted by xpathLiteral, so apostrophes or
		// double quotes inside them cannot break the query string.
		String xPathExpr = "/variables/document[@docid=" + xpathLiteral(contextDocument.getDocID())
						+ "]/symboltable[@name=" + xpathLiteral(tableID) + "]";
		

		PropertySet properties = org.orbeon.oxf.properties.Properties.instance().getPropertySet();

		// The query is scoped to a per-user collection: the configured base path followed by a
		// slash and the user name.
		String mContextPath = properties.getString("org.dalbemex.context.path") + "/" +  XPathAccesObject.getUserName(context);

		System.err.println("tableID " + tableID + " mContextPath " +mContextPath);
		// create an XPath query against the
		// documents in the collection
		ResourceSet resourceSet = XPathAccesObject.executeXPath(xPathExpr, context, mContextPath, 
											"variables");

		System.err.println("resourceSet " + resourceSet.getSize());
		// only the first result is used
		RemoteXMLResource xmlResource = (RemoteXMLResource) resourceSet
				.getResource(0);
		System.err.println("CONTENT " + xmlResource.getContent());
		// The first DOM child of the result is fed as SAX events through an identity transformer
		// into SAXHandler, whose result is the dom4j node that all later XPath calls work on.
		Node symbolTableNode = xmlResource.getContentAsDOM().getFirstChild();
	    SAXHandler handler = new SAXHandler(context);
	    SAXResult sResult = new SAXResult();
	    sResult.setHandler(handler);
	    Transformer transformer = TransformerFactory.newInstance().newTransformer();
	    
	    transformer.transform(new DOMSource(symbolTableNode), sResult);
	    
	    org.dom4j.Node currentNode = handler.getResult();
	    System.err.println("CONTENT HANDLER RESULT:\n" + currentNode.asXML());

		// The parent attribute holds a comma-separated list of table IDs; each entry is resolved
		// untrimmed through getSymbolTable, which may load it from the database in turn, so a
		// chain of parents is fetched before this table is created.
		org.dom4j.Node parents = currentNode.selectSingleNode("*/@parent");
			List parentsList = new ArrayList();
	    if (parents != null) {
	    	    
	    	String parentsString = parents.getText();
	    	String[] parentsArray = parentsString.split(",");
	    	
	    	for (int i = 0; i < parentsArray.length; i++) {
	    	    SymbolTable symboltableNested = getSymbolTable(parentsArray[i],
	    		    context);
	    	    parentsList.add(symboltableNested);
	    	}
	    }
		
	    // local defaults to false and is true only for the value true in any letter case.
	    org.dom4j.Node localNode = currentNode.selectSingleNode("*/@local");
	    boolean local = false;
	    if (localNode != null) {
	        
	        local = localNode.getText().equalsIgnoreCase("true");
	    }
	    
	    // createSymbolTable registers the new table in the user's map before its variables are
	    // read, so an exception later in the loop leaves a partly filled table registered.
	    symbolTable = createSymbolTable(tableID, local, parentsList, contextDocument.getDocID(), context);
	    
	    // dom4j XPath specific...
	    List list = currentNode
		    .selectNodes("//variable");
	    Iterator iterator = list.iterator();
	    while (iterator.hasNext()) {

		org.dom4j.Node tempNode = (org.dom4j.Node) iterator.next();

			// A fresh map per variable carries the properties that Variable.createVariable
			// receives: table name, name, input flag, type, cas only when present and non-empty,
			// the three type flags, graph entries and the date.
			Map variableProperties = new HashMap();
		
	    variableProperties.put("symboltablename", tableID);
	    
		// Common to all variables
		String name = ((org.dom4j.Node) tempNode
		    .selectObject("@name")).getStringValue();
		variableProperties.put("name", name);
		
		// A missing input attribute yields null, which Boolean.parseBoolean turns into false.
		variableProperties.put("input", Boolean
			.parseBoolean(this.getAttribute(tempNode, "@input")));
		variableProperties.put("type", this.getAttribute(tempNode, "@type"));
		String casString = this.getAttribute(tempNode, "@cas");
		if (casString != null && !"".equals(casString)) {
		    variableProperties.put("cas", casString);
		}
		
	    org.dalbemex.context.TheoryGraphManager theoryGraphManager = org.dalbemex.context.TheoryGraphManager.getInstance();
	    

		contextDocument = theoryGraphManager.getDocument(context);
		Graph variableGraph = theoryGraphManager.getVariableGraph(contextDocument.getVariableGraphName());
		variableGraph.vertexSet();
		
		String type = (String) variableProperties.get("type");
		// Only one of the three flags can be true, for the types text, xml and openmath compared
		// without case; any other or missing type leaves all three false, and the variable then
		// gets no value below.
		boolean text = "text".equalsIgnoreCase(type);
		variableProperties.put("text", new Boolean(text) );
		boolean xml = "xml".equalsIgnoreCase(type);
		variableProperties.put("xml", new Boolean(xml) );	
		boolean openmath = "openmath".equalsIgnoreCase(type);
		variableProperties.put("openmath", new Boolean(openmath));
		
		boolean variableGraphVariable = Boolean.parseBoolean((this.getAttribute(tempNode,
			    "@vargraphvar")));
		
		// Only variables marked vargraphvar get the graph; the node is looked up under table.name,
		// so table page1 and variable x give page1.x, and the key is left out when no node
		// matches.
		if (variableGraphVariable)
		{	// TODO contextDocument can be saved in createsymboltable
		    Graph varGraph = theoryGraphManager.getVariableGraph(contextDocument.getVariableGraphName()); 
		    variableProperties.put("variableGraph",varGraph);
		    // the graph node, under the key OMVariable and updateDB read
		    Object node = org.dalbemex.context.Theories.findNode((DirectedGraph) varGraph, tableID + "." + name);
		    if (node != null)
			variableProperties.put("variableGraphVariable", node);
		}
		
		  
		// A date not in the formatter pattern throws here; the handler below then ends the load,
		// keeping the variables read so far. The shared formatter parses one date at a time.
		Date date;
		synchronized (formatter) {
		    date = formatter
			.parse(this.getAttribute(tempNode, "@date"));
		}
		
		variableProperties.put("date", date);
			 
		Variable variable = Variable.createVariable(context,symbolTable, variableProperties);
		
		// The value is the first child element of the variable element; detach removes it from the
		// loaded tree so the variable can hold it on its own.
		if (xml || openmath) {
		    
			Element value = (Element) tempNode
			.selectSingleNode("./*");
			if (value != null) {
				variable
				.setValue(value.detach());
			}
		}
		else if (text) {
		    
		    // A text value is the element's whole string value with surrounding whitespace
		    // trimmed.
		    String value = tempNode.getStringValue().trim();
		    variable.setValue(value);
		}
	
		
		// Stored under the parsed date, with false as the last argument, where setValue passes
		// true.
		symbolTable.put(name, variable, date, false);
	    }

	} catch (Exception ex) {

	    ex.printStackTrace();
	}
	// Freshly loaded content is marked as not dirty; a table the database lacks stays null.
	if (symbolTable != null)
	    symbolTable.setDirty(false);
	return symbolTable;
    }

    /**
     * Builds an XPath string literal for any text: without apostrophes it is wrapped in
     * apostrophes, otherwise without double quotes it is wrapped in double quotes; with both it
     * becomes a concat, so a'b"c gives concat('a', "'", 'b"c'). The limit of -1 keeps empty
     * pieces, so a leading or trailing apostrophe still appears. A null value becomes the text
     * null.
     */
    private static String xpathLiteral(String value) {

	String text = String.valueOf(value);
	if (text.indexOf('\'') < 0) {
	    return "'" + text + "'";
	}
	if (text.indexOf('"') < 0) {
	    return "\"" + text + "\"";
	}
	StringBuilder builder = new StringBuilder("concat(");
	String[] parts = text.split("'", -1);
	for (int i = 0; i < parts.length; i++) {
	    if (i > 0) {
		builder.append(", \"'\", ");
	    }
	    builder.append('\'').append(parts[i]).append('\'');
	}
	return builder.append(')').toString();
    }

    /**
     * Evaluates the XPath against the node and returns the string value of the first match, or
     * null when nothing matches, which callers must allow for.
     */
    protected String getAttribute(org.dom4j.Node node, String attribute) {

	org.dom4j.Node resultNode = node.selectSingleNode(attribute);

	if (resultNode == null) {

	    return null;
	} else {

	    return resultNode.getStringValue();
	}
    }
    
    /**
     * Creates a new Variable on every call, dated now, and puts it with true as the last argument;
     * the table comes from getSymbolTable, so it may first be loaded from the database.
     */
    public void setValue(String symbolTableID, String variableName, String type, Object value, JellyContext context) {
    	System.err.println("Setting value in symboltable @time"+System.currentTimeMillis());
    	SymbolTable symbolTable = getSymbolTable(symbolTableID, context);
		System.err.println("creating map @time"+System.currentTimeMillis());
    	Map variableProperties = new HashMap();
	    variableProperties.put("symboltablename", symbolTableID);

		variableProperties.put("name", variableName);
		
		variableProperties.put("type", type);
		
		
		variableProperties.put("text", new Boolean("text".equalsIgnoreCase(type)) );
		variableProperties.put("openmath",  new Boolean("openmath".equalsIgnoreCase(type)));
		variableProperties.put("xml",  new Boolean("xml".equalsIgnoreCase(type)));
		  
		Date date = new Date();
		
		variableProperties.put("date", date);
		
		ContextDocument contextDocument = TheoryGraphManager.getInstance().getDocument(context);
        DirectedGraph varGraph = TheoryGraphManager.getInstance().getVariableGraph(contextDocument.getVariableGraphName());
        System.err.println("Parent7 @time"+System.currentTimeMillis());
        
        // The graph node is looked up under the qualified name table.variable, so page1 and x give
        // page1.x.
        Object node = org.dalbemex.context.Theories.findNode(varGraph, symbolTableID+"."+variableName);
        System.err.println("variable graph found "+node+" @time"+System.currentTimeMillis());
        // The graph node itself, which OMVariable reads under this key; none when not in the graph.
        if (node != null)
            variableProperties.put("variableGraphVariable", node);
        // The graph itself is always attached here, whereas fetchSymbolTableFromDB attaches it
        // only for vargraphvar variables.
        variableProperties.put("variableGraph", varGraph);
		
		System.err.println("klaar met map @time"+variableProperties+System.currentTimeMillis());
		System.err.println("Creating variable @time"+System.currentTimeMillis());
        Variable variable = Variable.createVariable(context, symbolTable, variableProperties);
        // For xml and openmath, a dom4j Document contributes its root element and an Element is
        // taken as it is; any other object sets no value.
        if ("xml".equalsIgnoreCase(type) || "openmath".equalsIgnoreCase(type) ) {
			Element elementValue = null;
			if (value instanceof Document) {
				elementValue = ((Document)value).getRootElement();
			}
			else if (value instanceof Element) {
				elementValue = (Element) value;
			}
			if (elementValue != null) {
				variable.setValue(elementValue.detach());
			}
        } else if ("text".equalsIgnoreCase(type)) {
        	// The text value goes through string concatenation and is trimmed, so a null value
        	// becomes the text null; any type other than the three sets no value.
        	variable.setValue((""+value).trim());
        }
	    System.err.println("putting var "+variableName+"   "+variable +" @time"+System.currentTimeMillis());
		symbolTable.put(variableName, variable, new Date(), true);
		System.err.println("var has been put @time"+System.currentTimeMillis());
	}
	
	
	/**
	 * A null parent becomes a set holding a single null element, which is what setGraphPage
	 * passes.
	 */
	public SymbolTable createSymbolTable(String symbolTableID, boolean local, SymbolTable parent, String theoryGraphURL, JellyContext context) {
		Collection parents = new HashSet();
		parents.add(parent);
		return createSymbolTable(symbolTableID, local, parents, theoryGraphURL, context);
	}
	
	/**
	 * Creates and registers a table only when the user has none under this ID, first registering a
	 * user not seen before; otherwise it returns null, so callers that need the table must look it
	 * up, as setGraphPage does.
	 */
	public SymbolTable createSymbolTable(String symbolTableID, boolean local, 
											Collection parents, String docid, JellyContext context) {

	    SymbolTable symbolTable = null;
	    
	    String userName = XPathAccesObject.getUserName(context);
	    User user = this.users.get(userName);
	    if (user == null || user.getSymbolTables().get(symbolTableID) == null) {
	    	if (user == null) {
			    user = new User(context);
			    this.users.put(userName, user);
	    	}
	       
	       symbolTable = new SymbolTable(symbolTableID, local, parents,docid);
		    Map symbolTables = user.getSymbolTables();

		    symbolTables.put(symbolTableID, symbolTable);
	    }
	    return symbolTable;
	}
	
	/**
	 * Gives the child table the parent table, for each user holding both tables.
	 */
	public void setParent(String parentid, String childid, int priority)
	{
	    // Walks every registered user, so one call links the tables in all users; users lacking
	    // either table are skipped.
	    Iterator iterator = users.values().iterator();
	    while (iterator.hasNext()) {
		Map symbolTables = ((User) iterator.next()).getSymbolTables();
		SymbolTable child = (SymbolTable) symbolTables.get(childid);
		SymbolTable parent = (SymbolTable) symbolTables.get(parentid);
		if (child != null && parent != null)
		    child.setParent(parent);
	    }
	}
	
	public void setGraphPage(JellyContext context, Collection variables, String pageid, String docid)
	{
	    boolean local = false;
	   
	    // The page table is created non-local and with a null parent.
	    SymbolTable symboltable = createSymbolTable(pageid, local,(SymbolTable) null, docid, context);
	    // a table the user already has is filled instead
	    if (symboltable == null)
		symboltable = getSymbolTable(pageid, context);
	    // Add all variables to the table
	    Iterator iterator = variables.iterator();
	    while (iterator.hasNext())
	    {
		Variable variable = (Variable) iterator.next();
		// Uses the two-argument put, unlike the dated puts of the loader and setValue.
		symboltable.put( variable.getName(),  variable);
	    }
	}
	
}
