/*
 * Sorts the vertices of a theory graph or a symbol graph into statuses for the current learner
 * context. Ownership comes from IfKnowledge counts read from the database. getOwnedTheoryNames
 * decides ownership by name. getOwnedNodes maps those names to vertices and, for symbol graphs,
 * adds the prior-knowledge symbols. The not-owned set is every vertex minus the owned ones, and a
 * not-owned vertex is available when all its predecessors are owned. Graphs and the context
 * document come from the TheoryGraphManager singleton on every call, so each status query reads
 * the database again. Graph helpers for predecessors, successors and neighbours, and linear
 * lookups by vertex ID, support these queries.
 */
package org.dalbemex.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.jelly.JellyContext;
import org.exist.xmldb.RemoteXMLResource;
import org.jgrapht.DirectedGraph;
import org.jgrapht.Graph;
import org.jgrapht.Graphs;
import org.jgrapht.graph.DefaultEdge;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.relations.ContextDocument;
import org.dalbemex.context.theories.delegate.IfKnowledge;
import org.dalbemex.graphmlimporter.SimpleGraphmlVertex;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

public class Theories {

    /**
     * getDirectNeighbors matches these two values case-insensitively; any other direction string
     * means both directions.
     */
    public static final String FORWARD = "Forward";
    public static final String BACKWARD = "Backward";


    /**
     * A vertex is owned if its "mastered" occurrence count is above zero. Failing that, it is
     * owned if its aggregated "read" count reaches the read threshold stored under its name in the
     * context document. Example: with a threshold of 3 and no mastered entry, two reads leave it
     * unowned and a third read makes it owned. The result holds names, not vertices.
     */
    public static Collection<String> getOwnedTheoryNames(JellyContext jellyContext, DirectedGraph theoryGraph, String time) throws XMLDBException{
        Set result = new HashSet();
        // vraag knowledge status van de nodes in TheoryGraph aan eXist => zo heb ik owned theories
        // deze theories zijn de theories als ifknowledge != 0

        // haal een voor een elk theory uit de input en:
             // vraag ifknowledge aan eXist => set owned naar true als != 0

        ContextDocument contextRelations = TheoryGraphManager.getInstance().getDocument(jellyContext);
        // Passed unchanged, as null, to both IfKnowledge calls below.
        String jellyVariable = null;

        Set theories = theoryGraph.vertexSet();

        System.err.println("NODESET " + theories);


        for (Iterator iterator = theories.iterator(); iterator.hasNext();) {
            // Concatenating with the empty string gives the vertex's toString, which for
            // ContextVertex subclasses is its id, so names here match vertex IDs.
            String theoryName = "" + iterator.next();
            boolean owned = IfKnowledge.knowledgeOccurenceCount(jellyContext, contextRelations.getDocID(),theoryName, theoryGraph, "mastered", time, jellyVariable)>0;
            System.err.println("ownedTheories!");
            if (!owned) {
                // The threshold map is fetched from the context document for every vertex and
                // indexed by the same name, then unboxed to an int.
                int exposures = (Integer)contextRelations.getReadThresshold(jellyContext).get(theoryName);
                System.err.println("ifKnowledgeAggregate2");
                // The final 0 is passed through to the aggregate call. The comparison is >=, so
                // reaching the threshold exactly counts as owned.
                owned = IfKnowledge.ifKnowledgeAggregate(jellyContext,contextRelations.getDocID(),theoryName, theoryGraph, "read",time, jellyVariable,0) >= exposures;
            }


            if (owned){
                result.add(theoryName);
            }

        }
        return result;
    }


public static String getGraphType(Graph graph){

    return TheoryGraphManager.getInstance().getGraphType(graph);
}
    /**
     * Converts owned names back to vertices of the same graph. When the manager reports the graph
     * type "symbolgraph", the context's prior-knowledge symbols are added as owned too. Because of
     * that, they satisfy predecessor checks when availability is computed.
     */
    public static Collection<SimpleGraphmlVertex> getOwnedNodes(JellyContext jellyContext, DirectedGraph graph, String time) throws XMLDBException{
            TheoryGraphManager manager = TheoryGraphManager.getInstance();
                ContextDocument contextRelations = manager.getDocument(jellyContext);
        System.err.println("QQQ A1" + graph);
        Collection<SimpleGraphmlVertex> result = new HashSet<SimpleGraphmlVertex>();
        for (Object theoryName : getOwnedTheoryNames(jellyContext, graph, time)) {
            System.err.println("QQQ A1 " + theoryName);
            result.add(findNode( graph,"" + theoryName));
        }

        if ("symbolgraph".equalsIgnoreCase(getGraphType(graph))){
            System.err.println("result ownedh " + result);
        for (Object nodename : contextRelations.getPriorKnowledgeSymbols(jellyContext)){
            System.err.println("printen van nodename " + nodename);
              result.add(findNode(graph,""+nodename));

            // This only logs prior-knowledge names that have no vertex in this graph; the add
            // above has already run for them.
            if (findNode(graph,""+nodename)==null){
                 System.err.println("printen van nodename " + nodename + "  ---" + findNode(graph,""+nodename));
            }
        }
                System.err.println("result ownedh2 " + result);
        }
        return result;
    }

    /**
     * Same name-to-vertex mapping as getOwnedNodes, but prior-knowledge symbols are never added,
     * so only vertices owned through IfKnowledge counts appear.
     */
    public static Collection<SimpleGraphmlVertex> getMarkedUnderstood(JellyContext jellyContext, DirectedGraph graph, String time) throws XMLDBException{
            TheoryGraphManager manager = TheoryGraphManager.getInstance();
                ContextDocument contextRelations = manager.getDocument(jellyContext);
        System.err.println("QQQ A1" + graph);
        Collection<SimpleGraphmlVertex> result = new HashSet<SimpleGraphmlVertex>();
        for (Object theoryName : getOwnedTheoryNames(jellyContext, graph, time)) {
            System.err.println("QQQ A1 " + theoryName);
            result.add(findNode( graph,"" + theoryName));
        }

        return result;
    }


    /**
     * Builds four statuses. "understood" is owned minus prior knowledge, "available" is not owned
     * with every predecessor owned, "outofreach" is the rest, and "priorKnowledge" is the list
     * from the context document. The order of steps matters: availability is computed while prior
     * knowledge still sits in the owned set, and only afterwards are those vertices removed from
     * it.
     */
    public static HashMap<String, Collection> getNodesStatuses(JellyContext jellyContext, DirectedGraph graph, String time) throws XMLDBException{
        TheoryGraphManager manager = TheoryGraphManager.getInstance();
                ContextDocument contextRelations = manager.getDocument(jellyContext);
                // Stays empty unless the graph type is "symbolgraph", so for theory graphs the
                // priorKnowledge entry is an empty set.
                Collection priorKnowledge = new HashSet();
        boolean symbolgraph = ("symbolgraph".equalsIgnoreCase(getGraphType(graph)));

        if (symbolgraph) priorKnowledge = contextRelations.getPriorKnowledgeSymbols(jellyContext);
         Collection owned = getOwnedNodes(jellyContext, graph,time);
         Collection notOwned = getNotOwnedNodes(jellyContext, owned, graph, time);
         // Computed before prior knowledge is taken out of owned. A vertex whose only predecessors
         // are prior-knowledge symbols therefore still counts as available.
         Collection available = getAvailableNodes(jellyContext, graph, owned, notOwned, time);

        // Prior knowledge holds cd.name strings; the owned set holds their vertices.
        for (Object name : priorKnowledge) owned.remove(findNode(graph, "" + name));
        // Removes available vertices so that outofreach holds only vertices that are neither owned
        // nor available.
        notOwned.removeAll(available);

         HashMap<String,Collection> statuses = new HashMap<String,Collection>();
         statuses.put("understood", owned);
         statuses.put("available", available);
         statuses.put("outofreach", notOwned);
         // Unlike the other three entries, this one holds the names returned by the context
         // document, not vertices.
         statuses.put("priorKnowledge", priorKnowledge);
         return statuses;
    }

    /**
     * Resolves the graph and the vertex from the URL. The vertex lookup goes through findTheory,
     * which casts the match to Theory.
     */
    public static List predessors(String graphURL, String theoryName){
        DirectedGraph graph = getTheoryGraph(graphURL);
        Theory graphNode = findTheory(graphURL,theoryName);
        List result = Graphs.predecessorListOf(graph,graphNode);
        return result;
    }

    /**
     * Returns direct successors only; the node is resolved by exact vertex ID.
     */
    public static List successors(DirectedGraph graph, String node){
        SimpleGraphmlVertex graphNode = findNode(graph,node);
        List result = Graphs.successorListOf(graph,graphNode);
        return result;
    }

    public static List completePredessors(String graphURL, String theoryName){
        DirectedGraph graph = getTheoryGraph(graphURL);
        return completePredessors(graph,theoryName);
    }

    /**
     * Collects all ancestors depth-first, each once. Each predecessor's own ancestors are placed
     * before the direct predecessors, which are appended last unless already placed.
     */
    public static List completePredessors(DirectedGraph graph, String nodeName){
        // Worked example with edges A→B, A→C and B→C, asking for C. C's predecessors are A and B.
        // A has none, so it contributes nothing. B recurses to A and yields [A]. Finally [A, B] is
        // merged in, giving [A, B].
        SimpleGraphmlVertex graphNode = findNode(graph,nodeName);
        List result = Graphs.predecessorListOf(graph,graphNode);
        Iterator it = result.iterator();
        List back = new ArrayList();
        while (it.hasNext()){
            SimpleGraphmlVertex n = (SimpleGraphmlVertex)it.next();
            back = addUnique(back,completePredessors(graph,n.getID()));
        }
        // Direct predecessors go last, so a predecessor already placed as another's ancestor keeps
        // its earlier position.
        back = addUnique(back, result);
        return back;
    }

    /**
     * Appends in place and returns the same list object. Membership is tested with contains, so
     * equals decides duplicates, and each check scans the whole list.
     */
    public static List addUnique(List list, List aList){
        Iterator it = aList.iterator();
        while (it.hasNext()){
           Object o = it.next();
           if (!list.contains(o)){
               list.add(o);
           }
        }
        return list;
    }





    /**
     * Fetches the theory graph by URL from the manager and casts the vertex found by ID to Theory;
     * returns null when no vertex has that ID.
     */
    public static Theory findTheory(String theoryGraphURLString, String theoryName ){
        System.err.println("QQQ B1 " + theoryGraphURLString);
        TheoryGraphManager manager = TheoryGraphManager.getInstance();
        System.err.println("QQQ B2 ");
        DirectedGraph theoryGraph = manager.getTheoryGraph(theoryGraphURLString);
        System.err.println("QQQ B3 " + theoryGraph);
        System.err.println("Parent5");
        Theory returnTheory = (Theory)findNode( theoryGraph,theoryName);
        return returnTheory;
    }

    /**
     * Same lookup as findTheory, run against the variable graph registered under the URL and cast
     * to VariableGraphVariable.
     */
    public static VariableGraphVariable findVariable(String variableGraphURLString, String nodeName ){
        TheoryGraphManager manager = TheoryGraphManager.getInstance();
        DirectedGraph variableGraph = manager.getVariableGraph(variableGraphURLString);
        System.err.println("Parent6");
        VariableGraphVariable returnVariable= (VariableGraphVariable)findNode(variableGraph, nodeName);
        return returnVariable;
    }


 /**
  * Same lookup run against the symbol graph registered under the URL and cast to
  * SymbolGraphSymbol.
  */
 public static SymbolGraphSymbol findSymbol(String symbolGraphURLString, String nodeName ){
        TheoryGraphManager manager = TheoryGraphManager.getInstance();
        DirectedGraph symbolGraph = manager.getSymbolGraph(symbolGraphURLString);
        System.err.println("Parent4");
        SymbolGraphSymbol returnSymbol = (SymbolGraphSymbol)findNode(symbolGraph,nodeName);
        return returnSymbol;
    }


    /**
     * Scans every vertex and compares getID with nodeName using equals. Returns the first match,
     * or null when none matches, including when nodeName is null.
     */
    public static SimpleGraphmlVertex findNode(DirectedGraph graph, String nodeName ){
     System.err.println("QQQ C1 " + graph );
        System.err.println("Looking for node in findnode" + nodeName + "in " + graph + " " + graph.vertexSet());
        Iterator it = graph.vertexSet().iterator();
        System.err.println("QQQ C2" );
        while (it.hasNext()){
            System.err.println("QQQ C3 " );
            SimpleGraphmlVertex node  = (SimpleGraphmlVertex)it.next();
            System.err.println("QQQ C4 " + node);
            if (node.getID().equals(nodeName)){
                return node;
            }
        }
        return null;
    }

    /**
     * Thin wrapper around the manager so callers need only the graph URL.
     */
    public static DirectedGraph getTheoryGraph(String theoryGraphURL){
        TheoryGraphManager manager = TheoryGraphManager.getInstance();
        DirectedGraph theoryGraph = manager.getTheoryGraph(theoryGraphURL);
        return theoryGraph;
    }

    public static DirectedGraph getSymbolGraph(String symbolGraphURL){
        TheoryGraphManager manager = TheoryGraphManager.getInstance();
        DirectedGraph symbolGraph = manager.getSymbolGraph(symbolGraphURL);
        return symbolGraph;
    }


    /**
     * Returns the neighbours of the theory, restricted to its successors for FORWARD
     * or its predecessors for BACKWARD; any other direction returns all neighbours.
     */
    public static Collection<Theory> getDirectNeighbors(JellyContext jellyContext, String theoryGraphURL, String theoryName, String direction){
        Theory theory = findTheory(theoryGraphURL,theoryName);
        DirectedGraph<Theory,DefaultEdge> theoryGraph = getTheoryGraph(theoryGraphURL);
        System.err.println("THOERY " + theory);
        System.err.println("THEORYGRAPH " + theoryGraph);
        // All neighbours, regardless of edge direction; returned as is when the direction is
        // neither FORWARD nor BACKWARD.
        List neighbors = Graphs.neighborListOf(theoryGraph,theory);
        List directedNeighbors = null;
        if (FORWARD.equalsIgnoreCase(direction)){
            directedNeighbors = Graphs.successorListOf(theoryGraph,theory);
        } else if (BACKWARD.equalsIgnoreCase(direction)){
            directedNeighbors = Graphs.predecessorListOf(theoryGraph, theory);
        } else {
            return neighbors;
        }
        // Keeps the neighbours that are also in the directed list. Example: with edges X→T and T→Y
        // and direction "forward", the neighbours are X and Y, the successors are only Y, and the
        // result is {Y}.
        Collection result = new HashSet();
        for (Iterator iterator = neighbors.iterator(); iterator.hasNext();) {
            Theory currentTheory = (Theory) iterator.next();
            if (directedNeighbors.contains(currentTheory)){
                result.add(currentTheory);
            }
        }
        return result;
    }

    /**
     * Recomputes owned and not-owned vertices from the database, then applies the availability
     * rule.
     */
    public static Collection<SimpleGraphmlVertex> getAvailableNodes(JellyContext jellyContext, DirectedGraph graph, String time) throws XMLDBException{
            TheoryGraphManager manager = TheoryGraphManager.getInstance();
                ContextDocument contextRelations = manager.getDocument(jellyContext);
        Collection ownedTheories = getOwnedNodes(jellyContext, graph, time);
        System.err.println("Owned nodes zijn dit " + ownedTheories);
        Collection notOwnedTheories = getNotOwnedNodes(jellyContext, ownedTheories, graph,time);
        System.err.println("NotOwned nodes zijn dit " + notOwnedTheories);

        return getAvailableNodes(jellyContext, graph, ownedTheories, notOwnedTheories,time);

    }

    /**
     * Only vertices in the given not-owned collection are tested, each against the given owned
     * collection; owned vertices are never reported as available here.
     */
    public static Collection<SimpleGraphmlVertex>  getAvailableNodes(JellyContext jellyContext, DirectedGraph graph,Collection<SimpleGraphmlVertex> ownedTheories, Collection<SimpleGraphmlVertex> notOwnedTheories, String time) throws XMLDBException{
        Collection<SimpleGraphmlVertex> result = new HashSet<SimpleGraphmlVertex>();
        for (SimpleGraphmlVertex theory : notOwnedTheories) {

            if (nodeAvailable(graph, theory, ownedTheories)) {
                result.add(theory);
            }
        }
        return result;
    }

    /**
     * A vertex with no incoming edges is always available. Otherwise all predecessors must be in
     * the owned collection. Example: for predecessors {A, B}, owned {A} gives false and owned {A,
     * B, C} gives true.
     */
    public static boolean nodeAvailable(DirectedGraph graph, SimpleGraphmlVertex node, Collection ownedTheories) {
        System.err.println("looking in graph " + graph + "\nwith node " + node);
        List predessors = Graphs.predecessorListOf(graph,node);
        return (predessors.isEmpty() || ownedTheories.containsAll(predessors));
    }

    /**
     * Checks one named vertex against the owned set read from the database. Whether the vertex
     * itself is owned is not consulted.
     */
    public static boolean nodeAvailable(JellyContext jellyContext, DirectedGraph graph, String nodeName, String time)  {
        SimpleGraphmlVertex node = findNode(graph,nodeName);
        Collection ownedNodes = null;
        try {
            ownedNodes = getOwnedNodes(jellyContext,  graph,  time);
        } catch (XMLDBException e) {
            // Rethrows the database failure unchecked so this overload needs no throws clause.
            throw new RuntimeException(e);
        }
        return nodeAvailable(graph,node,ownedNodes);

    }

    /**
     * Maps "theorygraph" or "symbolgraph", case-insensitively, to the matching graph name in the
     * context document; any other type throws.
     */
    public static String getGraphURL(JellyContext context, String graphType) {
         String graphURL ="";
        if ("theorygraph".equalsIgnoreCase(graphType)){
            graphURL = TheoryGraphManager.getInstance().getDocument(context).getTheoryGraphName();
        } else if ("symbolgraph".equalsIgnoreCase(graphType)){
            graphURL =  TheoryGraphManager.getInstance().getDocument(context).getSymbolGraphName();
        } else {
            throw new RuntimeException("Wrong graphtype " + graphType);
        }
        return graphURL;
    }

    /**
     * Not owned means every vertex of the graph minus the owned vertices, prior-knowledge symbols
     * included among the owned.
     */
    public static Collection<SimpleGraphmlVertex> getNotOwnedTheories(JellyContext jellyContext, DirectedGraph graph, String time) throws XMLDBException{
        Collection ownedTheories = getOwnedNodes(jellyContext, graph, time);
        return getNotOwnedNodes(jellyContext, ownedTheories, graph,time);
    }

    /**
     * Copies the vertex set into a new HashSet so callers can remove entries without touching the
     * graph.
     */
    public static Collection<SimpleGraphmlVertex> getAllNodes(JellyContext jellyContext, Graph theoryGraph){
        return new HashSet<SimpleGraphmlVertex>(theoryGraph.vertexSet());
    }
    public static Collection<SimpleGraphmlVertex>  getNotOwnedNodes(JellyContext jellyContext, Collection<SimpleGraphmlVertex> ownedTheories, DirectedGraph theoryGraph, String timestring){

        TheoryGraphManager contextManager = TheoryGraphManager.getInstance();
        contextManager.getDocument(jellyContext);
System.err.println("QQQ AAA3");
        Collection<SimpleGraphmlVertex> notOwnedTheories = getAllNodes(jellyContext,theoryGraph);

        System.err.println("QQQ AAA4");
        // Removal relies on the equals and hashCode of the vertex objects in both collections.
        notOwnedTheories.removeAll(ownedTheories);

System.err.println("QQQ AAA5");
        return notOwnedTheories;
    }

    /**
     * All vertices minus owned minus available, with owned computed here and computed again inside
     * getAvailableNodes.
     */
    public static Collection<SimpleGraphmlVertex>  getOutOfReachNodes(JellyContext jellyContext, DirectedGraph graph, String timestring) throws XMLDBException{
        TheoryGraphManager contextManager = TheoryGraphManager.getInstance();
        contextManager.getDocument(jellyContext);
          System.err.println("QQQ AAA3");
        Collection<SimpleGraphmlVertex> notOwnedTheories = getAllNodes(jellyContext, graph);

        System.err.println("QQQ AAA4");
        notOwnedTheories.removeAll(getOwnedNodes(jellyContext, graph, timestring));
        notOwnedTheories.removeAll(getAvailableNodes(jellyContext, graph, timestring));

        return notOwnedTheories;
    }

    /**
     * The name is compared with the names from getOwnedTheoryNames, which are the vertices' string
     * forms.
     */
    public static boolean isOwnedTheoryName(JellyContext context, DirectedGraph graph, String theoryName, String timestring) throws XMLDBException {

        Collection owned = getOwnedTheoryNames(context, graph, timestring);
        return owned.contains(theoryName);

    }

    /**
     * Availability is computed on the given graph, but the vertex tested is looked up by name in
     * the context document's theory graph; contains then matches by equals.
     */
    public static boolean isAvailabeTheoryName(JellyContext context,DirectedGraph graph,String theoryName, String timestring)  throws XMLDBException{
        Collection available = getAvailableNodes(context, graph, timestring);

        String graphURL = TheoryGraphManager.getInstance().getDocument(context).getTheoryGraphName();
        Theory theory = findTheory(graphURL, theoryName);
        return available.contains(theory);
    }


    /**
     * Reads the "atomicTheories" property and returns an empty set when it is absent; a non-String
     * value throws. The text is split on commas, spaces, semicolons and colons. Each token is
     * split again on "#", and the resulting array is what gets added. Example: "a#1, b" yields the
     * arrays ["a","1"] and ["b"].
     */
    public static Collection getAtomicTheories(String nodeID, String theoryGraphURL){
        Collection result = new HashSet();
        Theory theory = findTheory(theoryGraphURL, nodeID);
        Object o = theory.getValue("atomicTheories");
        if (o==null){
            return result;
        }
        if (!(o instanceof String)){
            throw new RuntimeException("atomicTheories is not a String");
        }
        String atomicTheories = (String)o;
        StringTokenizer stringTokenizer = new StringTokenizer(atomicTheories,", ;:");
        while(stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            result.add(token.split("#"));
        }
        return result;

    }



    /**
     * Runs the XPath through XPathAccesObject against "theorygraph" with a null third argument. It
     * returns each resource's content as a string, in iteration order, and each resource is cast
     * to RemoteXMLResource.
     */
    @SuppressWarnings({"unchecked"})
    protected static List<String> executeXPath(JellyContext jellyContext, String xPathExpression) throws XMLDBException{
        List<String> result = new ArrayList<String>();
        ResourceSet resourceSet = XPathAccesObject.executeXPath(xPathExpression, jellyContext, null, "theorygraph");
        ResourceIterator resIter = resourceSet.getIterator();
        while (resIter.hasMoreResources()){
            RemoteXMLResource remoteXMLSource = (RemoteXMLResource)resIter.nextResource();
            result.add(remoteXMLSource.getContent().toString());
        }

        return result;

    }

    /**
     * Joins the string forms with commas and drops the trailing comma. Example: [a, b] builds
     * "a,b," and returns "a,b"; an empty collection gives "".
     */
    public static  String getResultAsString(Collection collection){
        String returnString = "";
        for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
            returnString += iterator.next() + ",";
            
        }
        if (returnString.length()==0){
            return returnString;
        } else {
        return returnString.substring(0,returnString.length()-1);
    }
}}
