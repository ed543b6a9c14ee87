package org.dalbemex.context.theories;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.jelly.JellyContext;
import org.exist.xmldb.RemoteXMLResource;
import org.jgrapht.DirectedGraph;
import org.jgrapht.Graphs;
import org.jgrapht.graph.DefaultEdge;
import org.dalbemex.context.db.XPathAccesObject;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

/**
 * This class is a (static) Tag library holding some convenience methods
 * for context management
 *
 */

public class Theories {
    public final static String FORWARD = "Forward";
    public final static String BACKWARD = "Backward";

    /**
     * Get the names of the theories owned by this context.
     * <br/>
     * A theory T is <i>owned</i> by a context, iff it is included
     * in the theory graph in the context.
     * 
     * @param context
     * @return
     * @throws XMLDBException 
     */
    public static Collection<String> getOwnedTheoryNames(
            JellyContext context, String theoryGraphURL) throws XMLDBException {
        // The URL is quoted with toXPathLiteral so quotes inside it stay part of the literal. The
        // result is the text of every theory element under the graph whose url attribute matches.
        return executeXPath(context,
                "/theorygraphs/graph[@url="+toXPathLiteral(theoryGraphURL)+"]//theory/text()");
    }
    /**
     * Get the owned theories from this context
     * see getOwnedTheoryNames
     * @param context
     * @return
     * @throws XMLDBException 
     *
     */
    public static Collection<Theory> getOwnedTheories(JellyContext context,
            String theoryGraphURL) throws XMLDBException {
        // A set, so a name listed twice in the graph document yields one entry. A name with no
        // vertex in the graph adds null.
        Collection<Theory> result = new HashSet<Theory>();
        for (String theoryName: getOwnedTheoryNames(context, theoryGraphURL)) {
            result.add(findTheory(theoryGraphURL, theoryName));
        }
        return result;
    }

    /**
     * Find the theory with an ID in the theory graph
     * @param id
     */
    public static Theory findTheory(String theoryGraphURL, String id) {
        // Linear scan of all vertices, called once per name by the callers. It returns the first
        // vertex whose ID matches, or null if none matches.
        DirectedGraph tgraph = getTheoryGraph(theoryGraphURL);
        System.err.println("Looking for"+theoryGraphURL);
        Iterator iter = tgraph.vertexSet().iterator();
        System.err.println("Iterator empty?"+!iter.hasNext());
        for ( ; iter.hasNext(); ) {
            Theory node = (Theory)iter.next();
            System.err.println("^^^"+node.getID());
            if (node.getID().equals(id))
                return node; 
        }
        return null;
    }

    public static DirectedGraph getTheoryGraph(String theoryGraphUrl) {
        TheoryGraphManager graphManager = TheoryGraphManager.getInstance();
        // Null when the graph could not be loaded, because TheoryGraphManager.getTheoryGraph
        // catches the exception and returns null.
        return (DirectedGraph) graphManager.getTheoryGraph(theoryGraphUrl);
    }

    /**
     * Get all direct neighbors in the given direction for an owned theory
     * in a context
     * @param context
     * @param theoryName
     * @param direction direction Forward means, edges starts in theory,
     * Backward is opposite direction
     * @return
     */
    public static Collection<Theory> getDirectNeighbors(JellyContext context,
            String theoryGraphURL, String theoryName, String direction) {
        System.err.println("!!!!!!! theoryname "+theoryName);
        Theory theory=findTheory(theoryGraphURL, theoryName);
        DirectedGraph<Theory, DefaultEdge> theoryGraph=
            getTheoryGraph(theoryGraphURL);
        System.err.println(">>>"+theoryGraph+"   "+theory+"  "+theoryName);
        List neighbors = Graphs.neighborListOf(theoryGraph, theory);
        List projected;

        // Direction is compared ignoring case. Any other value, including null, returns the
        // unfiltered neighbor list in both directions.
        if (Theories.FORWARD.equalsIgnoreCase(direction)) {
            projected = Graphs.successorListOf(theoryGraph,theory);
        } else if (Theories.BACKWARD.equalsIgnoreCase(direction)) {
            projected = Graphs.predecessorListOf(theoryGraph,theory);
        } else
            return neighbors;
        // Keeping only neighbors that are also successors (or predecessors) gives, as a set,
        // exactly the projected list.
        Collection result = new HashSet();
        for (Iterator iter= neighbors.iterator();
             iter.hasNext(); ) {
            Theory neighbor =(Theory) iter.next();
            if (projected.contains(neighbor)) {
                result.add(neighbor);
            }
        }
        return result;
    }

    /**
     * Get the available theories for this context.
     * <br/>
     * A theory T is available in a context C iff
     * <ol>
     * <li> T is not owned by C AND
     * </ol>
     * <pre>
     * either
     * </pre>
     * <ol>
     * <li> not-owned = { T' |T' is predecessor of T }
     * <li> not-owned is empty
     * <pre>
     * or (equivalently)
     * </pre>
     * <li> owned contains not-owned.
     * </ol>
     * @param context
     * @return
     * @throws XMLDBException 
     */
    public static Collection<Theory> getAvailableTheories(JellyContext context, String theoryGraphURL)
            throws XMLDBException {
        // Example: edges A→C and D→C with only A owned. C is not available because D is not owned.
        // With D owned as well, C becomes available. A theory with no predecessors is available
        // whenever it is not owned.
        Collection<Theory> result = new HashSet<Theory>();
        Collection<Theory> owned = getOwnedTheories(context, theoryGraphURL);
        Collection<Theory> notOwned = getNotOwnedTheories(context, owned, theoryGraphURL);
        DirectedGraph<Theory, DefaultEdge> theoryGraph=
            getTheoryGraph(theoryGraphURL);

        for (Theory theory: notOwned) {
            List predecessors = Graphs.predecessorListOf(theoryGraph, theory);
            if (predecessors.isEmpty() || owned.containsAll(predecessors))
                result.add(theory);
        }
        return result;
    }
    /**
     * convenience method for getAvailableTheories
     * @param context
     * @return
     * @throws XMLDBException
     */
    public static Collection<Theory> getNotOwnedTheories(
            JellyContext context, String theoryGraphURL) throws XMLDBException {
        Collection<Theory> owned = getOwnedTheories(context,theoryGraphURL);
        return getNotOwnedTheories(context, owned, theoryGraphURL);
    }


    public static Collection<Theory> getAllTheories(String theoryGraphURL) {
        DirectedGraph<Theory, DefaultEdge> theoryGraph=
            getTheoryGraph(theoryGraphURL);
        System.err.println(">>> theorygraph is "+theoryGraph+"  theoryGraphUrl  "+theoryGraphURL);
         return new HashSet<Theory>(theoryGraph.vertexSet());
    }

    /**
     * all not-owned theories in the theory graph of this context.
     * @param context
     * @return
     */
    public static Collection<Theory> getNotOwnedTheories(
            JellyContext context,
            Collection<Theory> owned,
            String theoryGraphUrl) {
        getTheoryGraph(theoryGraphUrl);
        // create a set of all the theories
        Collection<Theory> result = getAllTheories(theoryGraphUrl);
        System.err.println("ALL nodes are "+result);
        System.err.println("'Owned' are "+owned);
        result.removeAll(owned);
        System.err.println("Result "+result);
        return result;
    }

    /**
     * Does the context include this theory (i.e. is the named theory
     * an 'owned' theory?)
     * @param context
     * @param theoryName
     * @return
     * @throws XMLDBException 
     */
    public static boolean isOwnedTheoryName(JellyContext context,  
            String theoryGraphURL, String theoryName)
            throws XMLDBException {
        Collection<String> owned = getOwnedTheoryNames(context, theoryGraphURL);
        return owned.contains(theoryName);
    }

    /**
     * Is the named theory 'available', i.e. a successor node
     * of the whole currently owned theory?
     * <br/>(= can the current context includes it using
     * an 'include' primitive?)
     * @param iroot
     * @param theoryName
     * @return
     * @throws XMLDBException 
     */
    public static boolean isAvailabeTheoryName(JellyContext iroot,
    		String theoryGraphURL,
            String theoryName) throws XMLDBException {
        Collection<Theory> available =
            getAvailableTheories(iroot, theoryGraphURL);
        // An unknown name gives null. Available holds only graph vertices, so the answer is then
        // false.
        Theory theory = findTheory(theoryGraphURL, theoryName);
        return available.contains(theory);
    }

    public static Collection getAtomicTheories(
            String theoryName, 
            String theoryGraphURL) {
		Collection result = new HashSet();
		Theory theory = findTheory(theoryGraphURL, theoryName);
		System.err.println("*********************found theory"+theory+"   "+theoryName+"    "+theoryGraphURL);
		// A missing atomicTheories value gives an empty set. A non-String value is rejected.
		Object list = theory.getValue("atomicTheories");
		if (list == null) {
			return result;
		}
		if (!(list instanceof String)) {
			throw new RuntimeException("atomicTheories is not a String");
		}
        System.err.println(list);
		// Separators are comma, space, semicolon and colon. Runs of them produce no empty tokens.
		// Example: "a#b, c" yields {"a","b"} and {"c"}.
		StringTokenizer tokenizer = new StringTokenizer((String) list, ", ;:");
		while (tokenizer.hasMoreTokens()) {
            String atomicTheory = tokenizer.nextToken();
            String[] parts = atomicTheory.split("#");
			// Each element is a String[] of the '#'-separated parts. Arrays use identity equality,
			// so repeated tokens are all kept.
			result.add(parts);
		}
		return result;
	}

    ///////////////////////////////////////////////////////////////////////
    // convenience methods


    /**
     * This executes the given XPath expression and returns
     * a list of strings as result
     * @param context
     * @param xPathExpr, e.g. "/theorygraph//theory/atomicThery/text()"
     * @return List of String representations for the result
     * note: Might not make sense if XML document content is returned!
     * returns the expression as List of Strings
     * @throws XMLDBException 
     */
    protected static List<String> executeXPath(JellyContext context,
            String xPathExpr) throws XMLDBException {
        System.err.println("HIER context"+context);
        System.err.println("HIER xpathExpr"+xPathExpr);
        List<String> result = new ArrayList<String>();
        ResourceSet resultSet = 
            XPathAccesObject.executeXPath(xPathExpr, context, null, "theorygraph");
        System.err.println(xPathExpr+"\n\n"+context);
        ResourceIterator iter = resultSet.getIterator();
        while (iter.hasMoreResources()) {
            RemoteXMLResource currentResult = (RemoteXMLResource) iter.nextResource();
            result.add((currentResult.getContent().toString()));
        }
        return result;
    }

    /**
     * Quotes a value as an XPath string literal, falling back to
     * concat() when it contains both kinds of quotes.
     */
    protected static String toXPathLiteral(String value) {
        // A null value becomes the text "null".
        String text = String.valueOf(value);
        if (text.indexOf('\'') < 0)
            return "'"+text+"'";
        if (text.indexOf('"') < 0)
            return "\""+text+"\"";
        // Each single quote is spliced in as a double-quoted piece. Example: a'b"c becomes
        // concat('a',"'",'b"c').
        return "concat('"+text.replace("'", "',\"'\",'")+"')";
    }


	/**
	 * Given a collection of strings, returns a 
	 * comma-seperated list
	 * @param objs
	 * @return
	 */
	public static String getResultAsString(Collection objs) {
		// Elements are joined with commas and the trailing comma is cut off. Example: [x, y] gives
		// "x,y", and an empty collection gives "".
		String result="";
		for (Iterator iter= objs.iterator();
             iter.hasNext(); ) {
		 	result+=iter.next()+",";
		}
		if (result.length()==0)
			return result;
		return result.substring(0, result.length()-1);
	}
}
