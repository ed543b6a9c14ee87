/*
 * Checks the graph tags that read node properties, list nodes, neighbours, predecessors,
 * successors and required theories, test membership, and load graphs into TheoryGraphManager. The
 * expected values come from the sample theory, variable and symbol graphs.
 */
package org.dalbemex.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jgrapht.DirectedGraph;
import org.junit.Test;

public class GraphStructureTest {

    @Test
    public void propertiesOfNodes() throws Exception {
        // ignoreList drops threshold and representation, so the property table for relation1.eq
        // keeps only the title row.
        String output = PageScripts.run("<mdc:getTheoryProperty theoryGraphURL='/experimental/idacontext/graphs/theorygraph.xml'"
                + " theoryName='Distributivity' propertyName='threshold'/>|"
                + "<mdc:graph-property graphType='variablegraph' nodeName='Addition.sum' property='cas'/>|"
                + "<mdc:graph-property graphType='symbolgraph' nodeName='arith1.plus' property='title' var='t'/>${t}|"
                + "<mdc:graph-property graphType='symbolgraph' nodeName='relation1.eq' ignoreList='threshold, representation'/>");
        assertEquals("<page>4|gap|plus|<table class=\"graphstatus propertyresult noborder\"><tr class=\"graphstatus propertydescription noborder\">"
                + "<th class=\"graphstatus propertydescription\">PropertyName</th><th class=\"graphstatus propertydescription\">PropertyValue</th></tr>"
                + "<tr class=\"graphstatus propertystatus noborder\"><td class=\"graphstatus propertystatus noborderleft noborderbottom\">title</td>"
                + "<td class=\"graphstatus propertystatus noborderright noborderbottom\">equals</td></tr></table></page>", output);
    }

    @Test
    public void neighboursPredecessorsSuccessorsAndRequiredTheories() throws Exception {
        String output = PageScripts.run("<mdc:get-nodes graphType='symbolgraph' var='symbols'/>${symbols.size()}|"
                + "<mdc:predessor-successor graphType='theorygraph' node='Distributivity' direction='backward' var='p'/>${p}|"
                + "<mdc:predessor-successor graphType='variablegraph' node='Addition.a' direction='forward' var='s'/>${s}|"
                + "<mdc:neighbour-theories theoryName='Multiplication'/>|<mdc:required-theories/>|"
                + "<mdc:required-theories node='Distributivity' var='r'/>${r.size()}");
        // The lists are compared as written, without sorting, so the order in which the tags emit
        // nodes is part of what is checked.
        assertEquals("<page>3|[Addition, Multiplication]|[Addition.sum]|[Numbers, Distributivity]|[Numbers]|3</page>", output);
    }

    @Test
    public void membershipOfGraphsCollectionsAndExtraSymbols() throws Exception {
        // itemInCollection looks in a graph when given graphType and in a given collection when
        // given collection, so Addition is found both ways and Subtraction is not.
        String output = PageScripts.run("<mdc:itemInCollection graphType='theorygraph' node='Addition' var='a'/>"
                + "<mdc:itemInCollection graphType='theorygraph' node='Subtraction' var='b'/>"
                + "<mdc:get-nodes graphType='theorygraph' var='ids'/>"
                + "<mdc:itemInCollection collection='${ids}' node='Addition' var='c'/>"
                + "${a}|${b}|${c}|<mdc:extraSymbols node='set1.in'/>|<mdc:extraSymbols node='arith1.plus'/>");
        // extraSymbols is true for set1.in, which is not among the symbol graph's three nodes, and
        // false for arith1.plus, which is.
        assertEquals("<page>true|false|true|true|false</page>", output);
    }

    @Test
    public void settheorygraphLoadsTheGraphForLaterTags() throws Exception {
        PageScripts.run("<mdc:settheorygraph theoryURL='/experimental/idacontext/graphs/theorygraph.xml'/>"
                + "<mdc:setvariablegraph variableURL='/experimental/idacontext/graphs/variablegraph.xml'/>");
        // The graphs loaded by the tags are read back from the TheoryGraphManager singleton after
        // run returns, so what they loaded stays in the manager.
        TheoryGraphManager manager = TheoryGraphManager.getInstance();
        DirectedGraph graph = manager.getTheoryGraph("/experimental/idacontext/graphs/theorygraph.xml");
        assertEquals("theorygraph", manager.getGraphType(graph));
        assertEquals("variablegraph", manager.getGraphType(manager.getVariableGraph("/experimental/idacontext/graphs/variablegraph.xml")));
        // The theory graph has an edge from Numbers to Addition.
        assertTrue(graph.containsEdge(Theories.findNode(graph, "Numbers"), Theories.findNode(graph, "Addition")));
    }
}
