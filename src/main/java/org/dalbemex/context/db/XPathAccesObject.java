package org.dalbemex.context.db;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.commons.jelly.JellyContext;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.exist.xmldb.RemoteXMLResource;
import org.exist.xmldb.XQueryService;
import org.jgrapht.DirectedGraph;
import org.dalbemex.context.Theories;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.context.util.SAXHandler;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;
import org.orbeon.oxf.properties.Properties;
import org.orbeon.oxf.properties.PropertySet;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.CompiledExpression;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XPathQueryService;

/**
 * Class which provides means to interact with the eXist database.
 */
public class XPathAccesObject {
	/**
	 * Returns the username contained in jellycontext, by executing a XPath query on the mathdoxcontext variable which is contained in jellycontext.
	 * @param jellyContext
	 * @return
	 */
	public static String getUserName(final JellyContext jellyContext) {
        final Node mathdoxcontext = (Node) jellyContext.getVariable("mathdoxcontext");
		System.err.println("DalbemexContext " + mathdoxcontext.asXML());
		System.err.println("USER IS " + mathdoxcontext.selectObject("/*//*[local-name()='username']"));
		System.err.println("Node is " + mathdoxcontext.selectObject("/*//username"));
		System.err.println("USER TEXT " + ((Node) mathdoxcontext.selectObject("/*//username")).getText());
        return ((Node) mathdoxcontext.selectObject("/*//username")).getText();
    }

	/**
	 * Returns the document contained in jellycontext as a W3C document, by executing a XPath query on the mathdoxcontext variable which is contained in jellycontext.
	 *
	 * @param jellyContext
	 * @return
	 */
	public static Document getDocument(final JellyContext jellyContext) {
        final Node mathdoxcontext = (Node) jellyContext.getVariable("mathdoxcontext");
		System.err.println("DalbemexContext GetDocument " + mathdoxcontext.asXML());
		System.err.println("DOCUMENT is " + mathdoxcontext.selectObject("/*//document"));
		String docStr = ((Node) mathdoxcontext.selectObject("/*//document")).asXML();
		return getAsW3CXML(docStr);
    }

	/**
	 * Executes a given XPath over the main context document.
	 * @param xPathExpr The XPath expression.
	 * @param jellyContext The jellycontext providing the needed parameters to access the database.
	 * @return
	 */
	public static ResourceSet executeXPath(String xPathExpr, JellyContext jellyContext) {
		return executeXPath(xPathExpr, jellyContext, null, "");
	}

	/**
	 * Executes a given XPath expression on a given resource in a given collection.
	 * @param xPathExpr The XPath expression to execute.
	 * @param jellyContext The JellyContext providing the needed parameters to access the database.
	 * @param resourceName The name of the resource the XPath expression should be executed on.
	 * @param mContextPath The path in the database to the collection which is to be loaded.
	 * @return
	 */
	public static ResourceSet executeXPath(String xPathExpr, JellyContext jellyContext, String mContextPath, String resourceName) {
		// Configure properties:
		System.err.println("XpathExpr is " + xPathExpr);
		PropertySet properties = Properties.instance().getPropertySet();

		String mContextUrl = properties.getString("org.dalbemex.context.url");

		Node instance = (Node) jellyContext.getVariable("instance");
		((Node) instance.selectObject("/*/resource")).getText();

		Node mathdoxcontext = (Node) jellyContext.getVariable("mathdoxcontext");

		String user = ((Node) mathdoxcontext.selectObject("/*//username")).getText();
		String password = ((Node) mathdoxcontext.selectObject("//password")).getText();
		if (mContextPath == null)
			mContextPath = properties.getString("org.dalbemex.context.path") + "/" + user;
		if (resourceName == null)
			resourceName = user;
		Database database = null;
		try {
			// initialize database driver
			final String driver = "org.exist.xmldb.DatabaseImpl";
			Class cl = Class.forName(driver);
			database = (Database) cl.newInstance();
			DatabaseManager.registerDatabase(database);
			// get query service for the given collection
			final Collection collection = DatabaseManager.getCollection(mContextUrl + mContextPath, user, password);
			if (collection == null) {
				throw new RuntimeException("collection is null, mContextUrl + mContextPath: " + mContextUrl + mContextPath);
			}
			final XPathQueryService xPathService = (XPathQueryService) collection.getService("XPathQueryService", "1.0");
			ResourceSet resourceSet = null;
			
			// if the resourcename is empty, query the XPath expression over the main context document,
			// otherwise over the provided resource.
			if ("".equals(resourceName)) {
				resourceSet = xPathService.queryResource(user, xPathExpr);
			} else {
				resourceSet = xPathService.queryResource(resourceName, xPathExpr);
			}
			System.err.println("resource set in XPAthObject is " + resourceSet);
			if (resourceSet == null) {
				throw new RuntimeException("Resourceset is null, XPathExpr: " + xPathExpr);
			}
			return resourceSet;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Inserts a given symbol table into the database, by executing a given XUpdate expression (based on the XQuery update expression).
	 * @param xUpdateExpression The XUpdate expression to insert the symbol table into the database.
	 * @param context The JellyContext providing the needed parameters to access the database.
	 */
	public static void writeSymbolTableToDB(String xUpdateExpression,
		 	JellyContext context) {
		try {
			final PropertySet properties = Properties.instance().getPropertySet();

			final String mContextUrl = properties.getString("org.dalbemex.context.url");
			String mContextPath = properties.getString("org.dalbemex.context.path");

			final Node instance = (Node) context.getVariable("instance");
			((Node) instance.selectObject("/*/resource")).getText();

			final Node mathdoxcontext = (Node) context.getVariable("mathdoxcontext");

			final String user = ((Node) mathdoxcontext.selectObject("/*//username")).getText();
			String password = ((Node) mathdoxcontext.selectObject("//password")).getText();

			mContextPath = mContextPath+"/"+user;

			Collection collection = DatabaseManager.getCollection(mContextUrl + mContextPath, user, password);
			XQueryService xqService = (XQueryService) collection.getService("XQueryService", "1.0");

			CompiledExpression compiled = xqService.compile(xUpdateExpression);
			xqService.execute(compiled);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/*
	 * Get the times of context changes.
	 */
	public static Set /*String*/ getContextChangeTimes(JellyContext context) throws XMLDBException{
		ContextDocument contextDocument = TheoryGraphManager.getInstance().getDocument(context);
		String xPathExprVariables = "/variables/document[@docid='"+contextDocument.getDocID()+"']//variable";


		ResourceSet resourceSetVariables = executeXPath(xPathExprVariables, context, null, "variables");
		String xPathExprKnowledge = "/knowledge//document[@docid='"+contextDocument.getDocID()+"']//theory";
		ResourceSet resourceSetKnowledge  = executeXPath(xPathExprKnowledge, context, null, "knowledge");
		System.err.println(" knowledge xpath "+ xPathExprKnowledge +" size " + resourceSetKnowledge.getSize() );

		Set /*String*/ result = new TreeSet /*String*/ ();
		Pattern pClass = Pattern.compile("(.*)(date)(\\s*)(=)(\\s*)(\"|')(\\d*)(\"|')(.|\\s)*");
		Resource resource = null;
		ResourceIterator iter = resourceSetVariables.getIterator();
		while(iter.hasMoreResources()){
			resource = iter.nextResource();
			System.err.println("VariableS "+resource.getContent());
			Matcher m = pClass.matcher(""+resource.getContent());
			m.matches();
			result.add(m.group(7));
		}

		iter = resourceSetKnowledge.getIterator();

		while(iter.hasMoreResources()){
			resource = iter.nextResource();
			System.err.println("KnowledgE "+resource.getContent());
			Matcher m = pClass.matcher(""+resource.getContent());
			System.err.println("after match1");
			m.matches();
			System.err.println("after match2");
			result.add(m.group(7));
		}

		System.err.println("done");

		return result;
	}

	/**
	 * Returns the sum of the points of the knowledge entries for a given item in the knowledge collection.
	 * A negative aggregate only counts negative points, a positive aggregate only positive points.
	 */
	public static int ifKnowledgeAggregatePoints(JellyContext context,  String docID, String theoryName, String action, String date, String typeStub, String resourceName, int aggregate)throws XMLDBException{
        String xPathExpr;
		xPathExpr = "sum(/knowledge/"+typeStub+"graph/documents/document[@docid='"+docID+"']/action";
		if(action!=null && !"".equals(action))
			xPathExpr = xPathExpr + "[@actionid='"+action+"']";
			xPathExpr = xPathExpr + "/"+typeStub+"[@name='"+theoryName+"' and @date<='"+date+"'";
			if (resourceName!=null && !"".equals(resourceName))
	            xPathExpr = xPathExpr + " and @resource='"+resourceName+"' ";

			if (aggregate <0)
				xPathExpr = xPathExpr + " and @points < '0'";
			else if (aggregate >0)
				xPathExpr = xPathExpr + "and @points > '0'";
			xPathExpr = xPathExpr + "]/@points)";
		ResourceSet resourceSet = executeXPath(xPathExpr, context, null, "knowledge");
		int result =  Integer.parseInt(""+resourceSet.getResource(0).getContent());
		return result;
	}
/**
 * Returns the number of times the item occurs in the knowledge collection
 * of the current document
 *
 * @param context
 * @param nodeName
 * @param action
 * @param date
 * @param graphURL
 * @param typeStub
 * @param resourceName
 * @return
 * @throws XMLDBException
 */

public static int ifKnowledgeOccurences(JellyContext context, String docID, String nodeName, String action, String date, String graphURL, String typeStub, String resourceName) throws XMLDBException {
	String xPathExpr = "count(/knowledge/"+typeStub+"graph/documents/document[@docid='"+docID+"']/action";
	if(action!=null && !"".equals(action)){
		xPathExpr = xPathExpr + "[@actionid='"+action+"']";
	}
	xPathExpr = xPathExpr + "/"+typeStub+"[@name= '"+ nodeName +"' and @date<='"+date+"'";

	if (resourceName!=null && !"".equals(resourceName))
		xPathExpr = xPathExpr + " and @resource='"+resourceName+"'";

	xPathExpr = xPathExpr + "])";

	System.err.println("Query is " + xPathExpr);
	ResourceSet resourceSet = executeXPath(xPathExpr, context, null, "knowledge");
	int result =  Integer.parseInt(""+resourceSet.getResource(0).getContent());
	return result;
}

/**
 * Returns whether a given theory occurs in the theorygraph collection for the document and action given as parameters
 * in this method
 *
 * @param context
 * @param theoryName
 * @param docID
 * @param action
 * @param theoryGraph
 * @return
 * @throws XMLDBException
 */
public static boolean ifDocumentTheory(JellyContext context, String theoryName, String docID, String action, String theoryGraph)throws XMLDBException{
	String xPathExpr = "/theorygraph/documents/document[@docid='"+docID+"']/action[@actionid='"+action+"']/theory[@name='"+theoryName+"'";
	if(theoryGraph!=null && !"".equals(theoryGraph)){
		xPathExpr = xPathExpr + " and @theorygraphURL = '"+theoryGraph+"'";
	}
	xPathExpr = xPathExpr + "]";
	ResourceSet resourceSet = executeXPath(xPathExpr, context, null, "theorygraph");
	return  resourceSet.getSize() > 0 ;
}


/**
 * returns true iff there is an atomictheory node in the global nodes of the
 * theorygraph collection which has both values as given in the parameters of this
 * method
 *
 * @param context
 * @param theoryName
 * @param theoryCD
 * @return
 * @throws XMLDBException
 */
public static boolean ifAtomicTheory(JellyContext context,final  String theoryName, final String theoryCD) throws XMLDBException{
	String xPathExpr = "/theorygraph/globalnodes/atomictheory[@name='"+theoryName+"' and @cd='"+theoryCD+"']";
	ResourceSet resourceSet = executeXPath(xPathExpr, context, null, "theorygraph");
	return  resourceSet.getSize() > 0 ;
}

/**
 * Checks whether or not a given docID occurs in a given resource
 * @param context
 * @param type
 * @param docID
 * @param file
 * @return
 * @throws XMLDBException
 */
public static boolean ifDocument(final JellyContext context,  final String type, final String docID, final String file) throws XMLDBException{
	return   testOccurence(context,"/knowledge/"+type+"/documents/document[@docid='"+docID+"']",file);
}

/**
 * Checks whether or not a given action occurs in a given resource
 * @param context
 * @param type
 * @param docID
 * @param action
 * @param file
 * @return
 * @throws XMLDBException
 */
public static boolean ifAction(final JellyContext context,  final String type, final String docID,final String action,final String file) throws XMLDBException{
	return testOccurence(context,"/knowledge/"+type+"/documents/document[@docid='"+docID+"']/action[@actionid='"+action+"']",file);
}

/**
 * Execute the given XPath on the resource, and give false if the resource contains no nodes on which the XPath query can be executed,
 * and true otherwise
 * @param context
 * @param xPathExpr
 * @param resourceName
 * @return
 * @throws XMLDBException
 */
public static boolean testOccurence(final JellyContext context, final String xPathExpr, final String resourceName)throws XMLDBException{
	final ResourceSet resourceSet = executeXPath(xPathExpr, context, null, resourceName);
	return  resourceSet.getSize() > 0 ;
}

/**
 * Returns the value from the properties which are saved on the system
 * for the given key
 * @param property
 * @return
 */
protected static  String getProperty(final String property){
	PropertySet properties = Properties.instance().getPropertySet();
	return properties.getString(property);
}

	/**
	 * Add knowledge about a certain entity from a location, via an action performed on a certain document.
	 * The reference to the source (also known as workspace) belonging to the knowledge is the theorygraphURL.
	 * @param context The JellyContext which provides the needed parameters (like collection) to access the database.
	 * @param resourceName The name of the workspace on which the knowledge occurred.
	 * @param docid The ID of the document on which the action occurred.
	 * @param name The name of the entity (like a symbol) about which knowledge is added.
	 * @param type The type of graph (either theorygraph or symbolgraph).
	 * @param theorygraphURL The URL of the entity from which the knowledge is obtained
	 * @param action The action performed on the document (like selecting a symbol or moving over a symbol).
	 * @param points The amount of points awarded as knowledge certainty
	 * @return
	 * @throws org.xmldb.api.base.XMLDBException
	 */
	public static boolean addKnowledge(final JellyContext context, final String resourceName, final String docid, final String name, final String type, final  String theorygraphURL, final String action, final int points) throws  XMLDBException{

		String xQuery;
		
		// type stub refers to whether the knowledge comes from a graphml- (theorygraph) or dcml- (symbolgraph) file
		String typeStub ="";
		
		if ("theorygraph".equalsIgnoreCase(type)){
			typeStub ="theory";
		}else if ("symbolgraph".equalsIgnoreCase(type)){
			typeStub ="symbol";
		}else{
			return false;
		}

		final Map<String,String> properties = getUserRequestProperties(context);

		String resource =  resourceName;
		if (resource == null || "".equals(resource)){
			resource = (String) properties.get("resource");
		}

		xQuery = "<" +typeStub+" name='"+name+"' "+"date='"+SymbolTableManager.formatter.format(new Date())+"' "+"resource='"+resource+"' "+"graphURL='"+ theorygraphURL + "'";
		xQuery = xQuery+" points='"+points+"'" ;
		xQuery = xQuery + "/>";

		String into = "into doc('"+"knowledge"+"')/knowledge/"+typeStub+"graph/documents/"+	"document[@docid='"+docid+"']" + "/action[@actionid='"+action+"']";

		//If the document does not yet exist, add a new document node, and if the action
		//does not already exist, add a new action node

		if(!ifDocument(context, type, docid, "knowledge")){
			xQuery = "<document docid='"+ docid+"'> <action actionid='"+action+"'> "+ xQuery +"</action></document>";
			into = "into doc('"+"knowledge"+"')/knowledge/"+typeStub+"graph/documents";
		}else if(!ifAction(context, type, docid, action, "knowledge")){
			xQuery = "<action actionid='"+action+"'> "+ xQuery +"</action>";
			into = "into doc('"+"knowledge"+"')/knowledge/"+typeStub+"graph/documents/"+	"document[@docid='"+docid+"']" ;
		}

		xQuery = "update insert "+ xQuery + " " + into;
		System.err.println("QUERY INSERT "+xQuery);
		executeInsertXUpdateQuery(properties,xQuery);

		return true;
	}

	/**
	 * Add a log entry to the log component of the database about an event that occurred on a certain workspace.
	 * @param context The JellyContext which provides the needed parameters (like collection) to access the database.
	 * @param resource The name of the workspace on which the action occurred.
	 * @param docid The ID of the document on which the action occurred.
	 * @param name The name of the entity (like a symbol) about which knowledge is added.
	 * @param action The action performed on the document (like selecting a symbol or moving over a symbol).
	 * @param message The message to write into the log entry 
	 * @return True if the action was written to the database
	 * @throws org.xmldb.api.base.XMLDBException
	 */
	public static boolean addLog(final JellyContext context, final String resource, String docid, final String name, final String action, String message) throws  XMLDBException {
		final  Map<String,String> properties = getUserRequestProperties(context);
		String resourceName = resource;
		if (resourceName == null || "".equals(resourceName)){
			resourceName = (String) properties.get("resource");
		}
		if ( message == null )  message = "";

		String xQuery = "<logevent name='"+name+"' "+"date='"+SymbolTableManager.formatter.format(new Date())+"' "+"resource='"+resourceName+"'>"+ message + "</logevent>";

		String into = "into doc('logs')/logs/documents/document[@docid='"+docid+"']"+	"/action[@actionid='"+action+"']";

		System.err.println("logging query "+into);
		//if the document does not exist, add a document node, and if it does exist, but not the action,
		//add an action node
		if(!testOccurence(context, "/logs/documents/document[@docid='"+docid+"']", "logs")){
			System.err.println("Does not occur " +"  logs/documents/document[@docid='"+docid+"']");
			xQuery = "<document docid='"+ docid+"'> <action actionid='"+action+"'> "+ xQuery +"</action></document>";
			into = "into doc('"+"logs"+"')/logs/documents" ;
		}else if(!testOccurence(context, "/logs/documents/document[@docid='"+docid+"']/action[@actionid='"+action+"']", "logs")){
			System.err.println("Does not occur " +"  logs/documents/document[@docid='"+docid+"']");
			xQuery = "<action actionid='"+action+"'> "+ xQuery +"</action>";
			into = "into doc('"+"logs"+"')/logs/documents/document[@docid='"+docid+"']" ;
		}
		xQuery = "update insert "+ xQuery + " " + into;
		System.err.println("QUERY INSERT "+xQuery);
		executeInsertXUpdateQuery(properties,xQuery);
		return true;
	}

	/**
	 * Grants an elementary (atomic) theory to the context document
	 * @params theory, cd, docid, theoryGraphURL
	 */

	public static boolean grantAtomicTheory(JellyContext context, final String theory, final String contentDictionary, final String docid, final String theoryGraphURL){
		final  Map<String,String> properties = getUserRequestProperties(context);
		DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String xQuery = "update insert <atomictheory "+"name='"+theory+"' "+"cd='"+contentDictionary+"' "+"docid='"+docid+"' " +
	"date='"+ dateFormatter.format( new Date() ) +"' " +
	"resource='" + properties.get("resource") + "' " +
	"theorygraphURL='"+theoryGraphURL+"'/>"+
	"into doc('"+"theorygraph"+"')/theorygraph/globalnodes";

			executeInsertXUpdateQuery(properties, xQuery);
			return true;
	}

	protected static Map<String,String> getUserRequestProperties(JellyContext context){
		final String userName = getUserName(context);

		final String mContextUrl = getProperty("org.dalbemex.context.url");
		final String mContextPath = getProperty("org.dalbemex.context.path")+"/"+userName;

		System.err.println("!--! username "+userName);
		System.err.println("!--! contexturl "+mContextUrl);
		System.err.println("!--! contextpath "+mContextPath);

		final Node instance = (Node) context.getVariable("instance");

		final String resource = ((Node) instance.selectObject("/*/resource")).getText();
		final Node mathdoxcontext = (Node) context.getVariable("mathdoxcontext");

		final String password = ((Node) mathdoxcontext.selectObject("//password")).getText();
		Map<String,String> properties = new HashMap<String,String>();
		properties.put("userName",userName);
		properties.put("user",userName);
		properties.put("mContextUrl",mContextUrl);
		properties.put("mContextPath",mContextPath);
		properties.put("resource",resource);
		properties.put("password",password);
		return properties;
	}

	protected static ResourceSet executeInsertXUpdateQuery(Map<String,String> properties, String xQuery){
		System.err.println("XQuery to be executed is: " + xQuery);
		Database database = null;
		try {
			// initialize database driver
			final String driver = "org.exist.xmldb.DatabaseImpl";
			Class driverClass = Class.forName(driver);
			database = (Database) driverClass.newInstance();
			DatabaseManager.registerDatabase(database);

			System.err.println("DB data for query :\n" +
					"URL" + properties.get("mContextUrl") +
					"\nPATH "+ properties.get("mContextUrl") + properties.get("mContextPath") +
					"  USER: " + properties.get("user"));

			Collection collection = DatabaseManager.getCollection(properties.get("mContextUrl")+properties.get("mContextPath"), properties.get("user"), properties.get("password"));
			System.err.println("collection is "+ collection);
			//get query service
			XQueryService xqService = (XQueryService) collection.getService("XQueryService", "1.0");

			CompiledExpression compiled = xqService.compile(xQuery);

			System.err.println("QUERY executeInsert :\n" + xQuery	);
			ResourceSet result = xqService.execute(compiled);

			System.err.println("Query result :\n" + result	);
			ResourceIterator iterator = result.getIterator();

			while(iterator.hasMoreResources()){
				System.err.println("--- "+ ((RemoteXMLResource) iterator.nextResource()).getContent().toString());
			}

			return result;

		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
/**
 * Adds a specified dalbemex user name with a specified password and group to the system,
 * if the user does not exist yet. Further, the knowledge, variables and logs documents
 * of the current context document are stored in the users collection.
 * @param userName
 * @param passwd
 * @param group
 * @param context
 */
	public static void addUser(String userName, String passwd, String group, JellyContext context) {
		System.err.println("Called adduser with " + userName);
		final Map<String,String> properties = getUserRequestProperties(context);
		ContextDocument contextDocument = ContextDocument.getContextDocument(context);


		String mContextPath = getProperty("org.dalbemex.context.path");
		properties.put("mContextPath", mContextPath);


		String query = "xmldb:exists-user('" + userName + "')";

		try {
			ResourceSet queryResult = executeInsertXUpdateQuery(properties, query);
			Resource result = queryResult.getResource(0);
			if(!Boolean.parseBoolean( result.getContent().toString() )){
				System.err.println("Adding user " + userName );
				query =	  "xmldb:create-user(" +
					"'"+userName +
					"', '"+ passwd +
					"', "+
					"'"+ group +
					"'" +
					", '"+mContextPath +"/" + userName +
					"')";
				executeInsertXUpdateQuery(properties, query);
			}

		} catch (XMLDBException e) {
			e.printStackTrace();
		}

		String contentsKnowledge = "<knowledge>" +
				"  <theorygraph>" +
				"    <documents>" +
				"      <document docid='"+contextDocument.getDocID() +"'/>" +
				"    </documents>" +
				"  </theorygraph>" +
				"  <symbolgraph>" +
				"    <documents>" +
				"      <document docid='"+contextDocument.getDocID() +"'/>" +
				"    </documents>" +
				"  </symbolgraph>" +
				"</knowledge>";
		query = "xmldb:store('" + mContextPath +"/" + userName +"', " +
				"'knowledge', \"" + contentsKnowledge
				+ "\")";
		executeInsertXUpdateQuery(properties, query);

		java.util.Properties variableProperties = new java.util.Properties() ;
		File file = null;
		URL url = null;
		try
		{
			System.err.println("Opening properties");
			url = new URL(contextDocument.getDocumentHome()+ "/contextvariables.xml");
			System.err.println("opening properties file "+url.getPath());


	        InputStream is = url.openConnection().getInputStream();
	        Writer writer = new StringWriter();


	        char[] buffer = new char[1024];
	        try
	        {
	        	// read the file as UTF-8
	            Reader reader = new BufferedReader( new InputStreamReader(is, "UTF-8"));
	            int n;
	            while ((n = reader.read(buffer)) != -1)
	            {
	                writer.write(buffer, 0, n);
	            }
	        } finally
	        {
	            is.close();
	        }

	        String text = writer.toString();

	        text = "<!DOCTYPE properties SYSTEM 'http://java.sun.com/dtd/properties.dtd'>" + text.substring(text.indexOf("<properties"), text.length());

	        InputStream cis = new ByteArrayInputStream(text.getBytes("UTF-8"));

			variableProperties.loadFromXML(cis);
	    }
		catch ( InvalidPropertiesFormatException e )
		{
			throw new RuntimeException(
				"the file "+file+" is not in proper XML format", e
			);
		}
		catch ( FileNotFoundException e )
		{
			throw new RuntimeException(
				"the file "+file+" was not found in document home: "+
				contextDocument.getDocumentHome(), e
			);
		}
		catch ( IOException e )
		{
			throw new RuntimeException(e);
		}

		System.err.println("VariableProeprties "+ variableProperties);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        //get current date time with Date()
        String timestamp = formatter.format(new Date());

		Set symboltables = new HashSet();
		symboltables.addAll(contextDocument.getTheoryGraph().vertexSet());
		symboltables.add("root");
		Iterator symbolit = symboltables.iterator();

		Set<String> done = new HashSet<String>();

		String contentsVariables = "<variables>" +
				"  <document docid='"+contextDocument.getDocID() +"'>";

		while(symbolit.hasNext()){
			String symboltableID = symbolit.next().toString();

			contentsVariables = contentsVariables + "<symboltable name='" + symboltableID +"-local'/>";

			contentsVariables = contentsVariables + "<symboltable name='" + symboltableID +"'>";

			System.err.println("Getting properties for "+symboltableID+"  "+variableProperties.keySet());
			java.util.Collection symboltableProperties =   getSymboltableEntries(variableProperties.keySet(),symboltableID);
			System.err.println("Got properties for "+symboltableProperties);

			Iterator<String> PSIt =  symboltableProperties.iterator();



			while(PSIt.hasNext()){
				String key = PSIt.next().toString();

				System.err.println("key "+key);
				System.err.println("symbol "+symboltableID);

				String value = variableProperties.getProperty(key);
				String type = "text";
				if(!value.startsWith("<")){
					type = "text";
				}else{
					type = "openMath";
				}

				String variableName =key.substring( symboltableID.length()+1, key.length() );

				SimpleGraphmlVertex var = Theories.findNode((DirectedGraph)contextDocument.getVariableGraph(),key );

				boolean varGraphVar = var !=null;

				contentsVariables = contentsVariables +
						"<variable name='"+variableName +"' date='"+timestamp+"' "+
						"type='"+type +"' "+
						"vargraphvar='"+ varGraphVar +"'" +
								">" +
				                value +
								"</variable>" ;
				done.add(key);

			}


			//Variables that are in the variables graph but not yet obtained as properties
			Set variableVertexSet = contextDocument.getVariableGraph().vertexSet();
			variableVertexSet = idsOnly(variableVertexSet);
			variableVertexSet.removeAll(done);

			PSIt = getSymboltableEntries(variableVertexSet,symboltableID).iterator() ;

			while(PSIt.hasNext()){
				String variableGraphVar = PSIt.next().toString();

				contentsVariables = contentsVariables +
				"<variable name='"+variableGraphVar.split("\\.")[1] +"' date='20000101120000' "+
				"type='openMath' vargraphvar='true'></variable>" ;
			}

			contentsVariables = contentsVariables + "</symboltable>" ;
		}

		contentsVariables = contentsVariables +
				"</document></variables>";
		query = "xmldb:store('" + mContextPath +"/" + userName +"', " +
				"'variables', \"" + contentsVariables
				+ "\")";
		executeInsertXUpdateQuery(properties, query);

		String logFolder = "<logs>" +
    		"  <documents>" +
			"    <document docid='"+contextDocument.getDocID() +"'/>" +
	    	"  </documents>" +
	    	"</logs>";

		query = "xmldb:store('" + mContextPath +"/" + userName +"', " +
				"'logs', \"" + logFolder
				+ "\")";
		executeInsertXUpdateQuery(properties, query);
	}

	private static java.util.Collection getSymboltableEntries(Set set, String symboltableID) {
		Iterator setIterator = set.iterator();
		Set result = new HashSet();
		while(setIterator.hasNext()){
			String id = setIterator.next().toString();
			if (id.startsWith(symboltableID)){
				result.add(id);
			}
		}
		return result;
	}

	protected static Set idsOnly(Set source){
		Set result = new HashSet();
		Iterator it = source.iterator();
		while(it.hasNext()){
			result.add(it.next().toString());
		}
		return result;
	}
	protected static Set getVariablesWithSymboltableID(ContextDocument contextDocument, String symboltableID){
		Set result = new HashSet();

		Iterator it = contextDocument.getVariableGraph().vertexSet().iterator();

		while(it.hasNext()){
			String varName = it.next().toString();
			if (varName.startsWith(symboltableID))
				result.add(varName);
		}
		return result;
	}
	public static boolean isAdmin(JellyContext context) {
		final Map<String,String> properties = getUserRequestProperties(context);
		String mContextPath = getProperty("org.dalbemex.context.path");
		properties.put("mContextPath", mContextPath);

		String query = "xmldb:is-admin-user('" + getUserName(context) + "')";
		try {
			System.err.println("Query is: \n" + query);
			ResourceSet queryResult = executeInsertXUpdateQuery(properties, query);
			Resource result = queryResult.getResource(0);
			return Boolean.parseBoolean( result.getContent().toString() );
		} catch (XMLDBException e) {
			throw new RuntimeException(e);
		}
	}

	public static org.dom4j.Document getAsXML(String xmlString){
        SAXReader saxReader = new SAXReader();
        InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
        try {
			// do not resolve external entities or DTDs
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			org.dom4j.Document doc = saxReader.read( inputStream );
			return doc;
		} catch (DocumentException e) {
 		   throw new RuntimeException("Not possible to parse as XML:" + xmlString );
		} catch (SAXException e) {
 		   throw new RuntimeException("Not possible to parse as XML:" + xmlString );
		}
	}

	public static Document getAsW3CXML(String input) {
		return getAsW3CXML(new StringBufferInputStream(input));
	}

	public static Document getAsW3CXML(InputStream input) {
		// Make an  instance of the DocumentBuilderFactory
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	    // use the factory to take an instance of the document builder
	    domFactory.setNamespaceAware(true);
		Document doc = null;
		try {
			// do not resolve external entities or DTDs
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
		    // parse using the builder to get the DOM mapping of the
		    // XML file
		    doc = builder.parse( input );
		    return doc;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public static  Element stripOMOBJ(Element source ) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("om", "http://www.openmath.org/OpenMath");
	    XPath xpath = DocumentHelper.createXPath("/*[not(self::OMOBJ or self::om:OMOBJ)] | /OMOBJ/*[1] | /om:OMOBJ/*[1]");

	    xpath.setNamespaceURIs(map);
	    source = (Element) xpath.selectSingleNode( source );
		return source;
	}

	/**
	 * Returns a collection containing the log events of a given action from the current document.
	 * @param context The JellyContext providing the needed parameters to access the database.
	 * @param onAction The action whose log events are returned.
	 * @return A collection containing the log event nodes of the action from the current document.
	 */
	public static java.util.Collection getLogs(final JellyContext context, final String onAction)  {
		ContextDocument contextDocument = ContextDocument.getContextDocument(context);
		String documentID = contextDocument.getDocID();

		final String xPathExpr = "//document[@docid='" + documentID + "']/action[@actionid='" + onAction + "']/logevent";

		final PropertySet properties = Properties.instance().getPropertySet();

		final String mContextPath = properties.getString("org.dalbemex.context.path") + "/" + getUserName(context);
		final String resourceName = "logs";

		System.err.println("Logging query "+xPathExpr+ " " + mContextPath + " " + resourceName);
		ResourceSet resourceSet = XPathAccesObject.executeXPath(xPathExpr, context, mContextPath, resourceName);
		System.err.println("resource set log " + resourceSet);

		ArrayList<Node> result = new ArrayList<Node>();

		try {
			System.err.println("resource set log "+resourceSet.getSize() );
			System.err.println(resourceSet.getSize() );
			org.xmldb.api.base.ResourceIterator it;
			it = resourceSet.getIterator();
			org.w3c.dom.Node n = null;
			while(it.hasMoreResources())
			{
				RemoteXMLResource xmlResource  = (RemoteXMLResource) it.nextResource();
				System.err.println(xmlResource.getClass().getName());
				n = xmlResource.getContentAsDOM().getFirstChild();
				System.err.println("Dit is the Node "+ n);
				System.err.println("Dit is the Node waarde "+ n.getNodeValue());

				System.err.println("Dit is the node textcontent " + n.getTextContent());
				// transform the DOM node into a dom4j node
				SAXHandler handler = new SAXHandler(context);

				SAXResult sResult = new SAXResult();
				sResult.setHandler(handler);

				Transformer transformer = TransformerFactory.newInstance().newTransformer();

				transformer.transform(new DOMSource(n), sResult);

				Node currentNode = handler.getResult() ;

				System.err.println("Transform sucess? " + currentNode.asXML());
				result.add(currentNode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return result;
	}
	/**
	 * Returns a collection containing all action entries from the logs of the current document.
	 * @param context The JellyContext providing the needed parameters to access the database.
	 * @return A collection containing all the action nodes from the logs of the current document.
	 */
	public static java.util.Collection getActionLogsEntries(final JellyContext context)  {
		ContextDocument contextDocument = ContextDocument.getContextDocument(context);
		String documentID = contextDocument.getDocID();

		final String xPathExpr = "//document[@docid='" + documentID + "']/action";

		final PropertySet properties = Properties.instance().getPropertySet();

		final String mContextPath = properties.getString("org.dalbemex.context.path") + "/" + getUserName(context);
		final String resourceName = "logs";

		System.err.println("Logging actionquery "+xPathExpr+ " " + mContextPath + " " + resourceName);
		ResourceSet resourceSet = XPathAccesObject.executeXPath(xPathExpr, context, mContextPath, resourceName);
		System.err.println("actionresource set log " + resourceSet);

		ArrayList<Node> result = new ArrayList<Node>();

		try {
			System.err.println("resource set log "+resourceSet.getSize() );
			System.err.println(resourceSet.getSize() );
			org.xmldb.api.base.ResourceIterator it;
			it = resourceSet.getIterator();
			org.w3c.dom.Node n = null;
			while(it.hasMoreResources())
			{
				RemoteXMLResource xmlResource  = (RemoteXMLResource) it.nextResource();
				System.err.println(xmlResource.getClass().getName());
				n = xmlResource.getContentAsDOM().getFirstChild();
				System.err.println("Dit is the Node "+ n);
				System.err.println("Dit is the Node waarde "+ n.getNodeValue());

				System.err.println("Dit is the node textcontent " + n.getTextContent());
				// transform the DOM node into a dom4j node
				SAXHandler handler = new SAXHandler(context);

				SAXResult sResult = new SAXResult();
				sResult.setHandler(handler);

				Transformer transformer = TransformerFactory.newInstance().newTransformer();

				transformer.transform(new DOMSource(n), sResult);

				Node currentNode = handler.getResult() ;

				System.err.println("Transform sucess? " + currentNode.asXML());
				result.add(currentNode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return result;
	}

}
