package org.dalbemex.context.theories;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jelly.JellyContext;
import org.jgrapht.Graph;
import org.jgrapht.graph.ClassBasedVertexFactory;
import org.dalbemex.context.variables.symboltable.SymbolTableManager;
import org.dalbemex.context.variables.symboltable.Variable;
import org.dalbemex.graphmlimporter.GraphmlImporter;
import org.orbeon.oxf.pipeline.StaticExternalContext;

/**
 * This class is a singleton class, managing all theories in a session.
 * All theories, used in a system are represented as nodes in a theorygraph.
 * <br> This is a singleton class, which loads the corresponding XML file lazily,
 * i.e. exactly once, when it is accessed.
 */
public class TheoryGraphManager {
    protected static TheoryGraphManager instance = null;
    /**
     * Keyed by the rewritten URL. java.net.URL equality compares resolved hosts, so two spellings
     * of one host can share an entry.
     */
    protected Map<URL, Graph> theoryGraphMap = null;
    protected Map<URL, Graph> variableGraphMap = null;
    
    /**
     * Creates the (empty) caches for theory and variable graphs.
     */
    protected TheoryGraphManager() {
        // create a hash map of theory graphs
        theoryGraphMap = new HashMap<URL, Graph>();
        

        variableGraphMap = new HashMap<URL, Graph>();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static TheoryGraphManager getInstance() {
        if (instance == null) {
            instance = new TheoryGraphManager();
        }
        return instance;
    }

    
    /**
     * sets a theory graph with the given url (in String representation)
     * @param urlString this is some String representation of a URL
     * NOTE: no access to the theory graph itself is anywhere done,
     * this is not a 'lazy' access-theory-graph method!
     */
    public Graph setTheoryGraph(String urlString) {
        Graph result = null;
        try {
            // The string is rewritten by StaticExternalContext before parsing. Any failure,
            // including a load error, is printed and gives null.
            result = setTheoryGraph(new URL(
            		StaticExternalContext.rewriteResourceURL(urlString, true)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Graph setVariableGraph(String urlString) {
        Graph result = null;
        try {
            System.err.println("Rewriting "+urlString);
            URL url = new URL(
                    StaticExternalContext.rewriteResourceURL(urlString, true));
            result=setVariableGraph(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * sets a variable graph with the given url object
     * @param urlObject the URL of the variable graph
     */
    public Graph setVariableGraph(URL urlObject) {
        System.err.println("URLObject "+urlObject);
        // Each URL is loaded only once. Later calls return the cached graph without rereading the
        // source.
        Graph result = variableGraphMap.get(urlObject);
        if (result==null) {
            result = loadGraph(urlObject, Variable.class);
            System.err.println("\n\n\n\n+++++++++++++++++++++++++++++++++++++++++++++\n"+result);
            variableGraphMap.put(urlObject, result);
        }
        return result;
    }


    /**
     * Vertices are instances of vertexClass built by ClassBasedVertexFactory, so Theory and
     * Variable need a public no-argument constructor. Load errors are rethrown unchecked.
     */
    protected Graph loadGraph(URL urlObject, Class vertexClass) {
    	try {
            GraphmlImporter importer = new GraphmlImporter(
        		new ClassBasedVertexFactory(vertexClass),
                        null);
        try (InputStream inStrm = urlObject.openStream()) {
            Graph result = importer.importGraph(inStrm);
            return result;
        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		throw new RuntimeException(ex);
    	}
    }

    /**
     * sets a theory graph with the given url object
     * @param urlObject the URL of the theory graph
     */
    public Graph setTheoryGraph(URL urlObject) {
        System.err.println("URLObject "+urlObject);
        // Same cache-once rule as setVariableGraph. This URL variant lets load errors propagate.
        Graph result = theoryGraphMap.get(urlObject);
        if (result==null) {
        	result=loadGraph(urlObject, Theory.class);
            theoryGraphMap.put(urlObject, result);
        }
        return result;
    }

    /**
     * Get the theory graph for this theory graph url
     * @param urlString 
     * @return the theory graph
     */
    public Graph getTheoryGraph(String urlString) {
        Graph result = null;
        try {
            URL urlObject = new URL(
            		StaticExternalContext.rewriteResourceURL(urlString, true));
            // On a cache miss the graph is loaded here. Any error is printed and null is returned.
            result = theoryGraphMap.get(urlObject);
        // lazy access
        if (result==null) {
            return setTheoryGraph(urlObject);
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


	/**
	 * Groups the variables of the graph by symbol table name and
	 * registers each group with the SymbolTableManager.
	 * @param context
	 */
	public void initializeSymbolTables(JellyContext context, Graph graph, 
            String docid) {
		// This works on a copy so the removals below leave the graph's vertex set intact. Each
		// outer pass takes the first remaining variable's table name and moves every variable with
		// that name into one group. That group is then registered. Example: a(T1), b(T2), c(T1)
		// gives T1:{a,c} and T2:{b}. The order of registration follows HashSet iteration and is
		// unspecified.
		Set<Variable> set=new HashSet<Variable>(graph.vertexSet());
        System.err.println(set.size());
		while (!set.isEmpty()) {
	        Iterator<Variable> iter = set.iterator();
		    String tableid="";
		    HashSet<Variable> other = new HashSet<Variable>();
	        while (iter.hasNext()) {
	            Variable cur = iter.next();
	            // The empty tableid marks that no group key has been chosen yet in this pass.
	            if (("".equals(tableid))) {
	                tableid = cur.getSymboltableName();
	                other.add(cur);
	                iter.remove();
	            } else { 
	            	if (cur.getSymboltableName().equals(tableid)) {
	            		other.add(cur);
		                iter.remove();
	            	}
	            }
                System.err.println(cur);
	        }
	        System.err.println(tableid+"   "+other);
	        SymbolTableManager gm = SymbolTableManager.getInstance();
			gm.setGraphPage(context, other, tableid, docid);
		    tableid="";
		}
		Set<Variable> vertexSet = graph.vertexSet();
        System.err.println(vertexSet.getClass());
	}

    @Override
    public String toString() {
        return theoryGraphMap.toString()+"\n\n"+variableGraphMap.toString();
    }
}
