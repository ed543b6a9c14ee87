/*
 * Checks how recorded knowledge drives the theory status tags: each test makes a fresh user with
 * newUser and runs tags as that user. progress joins the earned, available and unreachable
 * theories of one graph with "|", so a split with limit -1 keeps empty fields. Actions recorded in
 * one runAs call can be read back by later calls for the same user.
 */
package org.dalbemex.context;

import static org.dalbemex.context.PageScripts.newUser;
import static org.dalbemex.context.PageScripts.runAs;
import static org.dalbemex.context.PageScripts.sorted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class KnowledgeTest {

    /**
     * One read action on Numbers worth one point.
     */
    private static final String READ_NUMBERS = "<mdc:add-knowledge graphType='theorygraph' name='Numbers' action='read' points='1'/>";

    private static String progress(String user, String graphType) throws Exception {
        // The page wrapper is removed so the three results can be split and compared on their own.
        return runAs(user, "secret", "<mdc:earned-theories graphType='" + graphType + "'/>|<mdc:available-theories graphType='"
                + graphType + "'/>|<mdc:notReachableTheories graphType='" + graphType + "'/>").replaceAll("</?page>", "");
    }

    @Test
    public void createNewUserMakesAUserThatIsNoAdmin() throws Exception {
        String user = newUser();
        // run without runAs acts as admin, while the new user is not admin, has no reads yet, and
        // sees the tables' starting values.
        assertEquals("<page>true</page>", PageScripts.run("<mdc:isAdmin/>"));
        assertEquals("<page>false|0|integers|<OMI>4</OMI></page>", runAs(user, "secret",
                "<mdc:isAdmin var='admin'/>${admin}|<mdc:knowledge-count type='theorygraph' name='Numbers' action='read' aggregate='count'/>|"
                + "<mdc:get-value symboltableid='Numbers' variable='name'/>|<mdc:get-value symboltableid='Addition' variable='b'/>"));
    }

    @Test
    public void recordedKnowledgeIsCountedAndQueried() throws Exception {
        String user = newUser();
        // Two reads worth 1 and 3 points: the 'all' aggregate gives 4 and 'count' gives 2.
        runAs(user, "secret", READ_NUMBERS + "<mdc:add-knowledge graphType='theorygraph' name='Numbers' action='read' points='3'/>");
        // A theoryName starting with "!" negates the check, so the "!Numbers" body is skipped.
        // With var set, the body is skipped and a reads false.
        String output = runAs(user, "secret", "<mdc:knowledge-count type='theorygraph' name='Numbers' action='read' aggregate='all'/>|"
                + "<mdc:knowledge-count type='theorygraph' name='Numbers' action='read' aggregate='count'/>|"
                + "<mdc:knowledge-mastered type='theorygraph' name='Numbers'/>|<mdc:knowledge-mastered type='theorygraph' name='Addition'/>|"
                + "<mdc:if-knowledge-available type='theorygraph' theoryName='Numbers' action='read' aggregate='all'>yes</mdc:if-knowledge-available>|"
                + "<mdc:if-knowledge-available type='theorygraph' theoryName='!Numbers' action='read' aggregate='all'>no</mdc:if-knowledge-available>|"
                + "<mdc:if-knowledge-available type='theorygraph' theoryName='Addition' action='read' aggregate='all' var='a'>no</mdc:if-knowledge-available>${a}|"
                + "<j:forEach items='!Numbers,Numbers' var='n'><mdc:if-knowledge-available type='theorygraph' theoryName='${n}' action='read' aggregate='all'>"
                + "[${n}]</mdc:if-knowledge-available></j:forEach>");
        assertEquals("<page>4|2|true|false|yes||false|[Numbers]</page>", output);
        // The knowledge table row holds the same totals, 4 points over 2 actions.
        assertTrue(runAs(user, "secret", "<mdc:knowledge type='theorygraph' name='Numbers'/>")
                .contains("<tr><td>true</td><td>false</td><td>4</td><td>2</td><td>4</td><td>0</td></tr>"));
    }

    @Test
    public void progressOverTheTheoryGraph() throws Exception {
        String user = newUser();
        // A fresh user has nothing earned, only Numbers available, and the other three theories
        // out of reach.
        String[] fresh = progress(user, "theorygraph").split("\\|", -1);
        assertEquals(Arrays.asList("", "Numbers"), Arrays.asList(fresh[0], fresh[1]));
        assertEquals(Arrays.asList("Addition", "Distributivity", "Multiplication"), sorted(fresh[2]));
        // After two one-point reads, Numbers is earned, Addition and Multiplication become
        // available, and Distributivity stays out of reach.
        runAs(user, "secret", READ_NUMBERS + READ_NUMBERS);
        String[] parts = progress(user, "theorygraph").split("\\|", -1);
        assertEquals("Numbers", parts[0]);
        assertEquals(Arrays.asList("Addition", "Multiplication"), sorted(parts[1]));
        assertEquals("Distributivity", parts[2]);
        assertEquals("<page>false|true</page>", runAs(user, "secret", "<mdc:isNodeAvailable graphType='theorygraph' nodeName='Distributivity'/>|"
                + "<mdc:isNodeAvailable graphType='theorygraph' nodeName='Addition' var='a'/>${a}"));
        // get-coloring sets one Jelly variable per node name: green for earned, blue for
        // available, red for out of reach.
        assertEquals("<page>green|blue|blue|red</page>", runAs(user, "secret", "<mdc:get-coloring graphType='theorygraph'/>"
                + "${Numbers}|${Addition}|${Multiplication}|${Distributivity}"));
    }

    @Test
    public void nodeStatusesLeavePriorKnowledgeOutOfTheUnderstood() throws Exception {
        String user = newUser();
        // Mastering relation1.eq counts it as earned but leaves it out of understood, since it is
        // listed under priorKnowledge.
        runAs(user, "secret", "<mdc:add-knowledge graphType='symbolgraph' name='relation1.eq' action='mastered' points='1'/>");
        String output = runAs(user, "secret", "<mdc:node-statuses graphType='symbolgraph' var='s'/>"
                + "${s.understood}|${s.available}|${s.outofreach}|${s.priorKnowledge.contains('relation1.eq')}");
        assertEquals("<page>[]|[arith1.plus]|[arith1.times]|true</page>", output);
        String[] parts = progress(user, "symbolgraph").split("\\|", -1);
        assertEquals(Arrays.asList("relation1.eq"), sorted(parts[0]));
    }

    @Test
    public void priorKnowledgeOnTheSymbolGraphFirstDoesNotTakeItForATheoryGraph() throws Exception {
        String user = newUser();
        // runInNewJvm starts a separate process, so the symbol graph is the first graph that
        // process works with.
        assertEquals("<page>[relation1.eq, arith1.plus]|[arith1.plus]|arith1.plus</page>", PageScripts.runInNewJvm(user, "secret",
                "<mdc:get-priorknowledge type='symbolgraph' name='arith1.times' jellyvariable='p'/>${p}|"
                + "<mdc:ListPriorKnowledge graphType='symbolgraph' name='arith1.times'/>|<mdc:available-theories graphType='symbolgraph'/>"));
    }

    @Test
    public void earnedTheoriesAsOfADateLeaveOutLaterMastery() throws Exception {
        String user = newUser();
        // grant-theory records Numbers as mastered now, so queries with an earlier date see
        // nothing, while the query without a date lists Numbers.
        runAs(user, "secret", "<mdc:grant-theory theoryName='Numbers' theoryGraphURL='/experimental/idacontext/graphs/theorygraph.xml'/>");
        assertEquals("<page>|false|Numbers</page>", runAs(user, "secret", "<mdc:earned-theories graphType='theorygraph' date='20000101000000'/>|"
                + "<mdc:knowledge-mastered type='theorygraph' name='Numbers' date='20000101000000'/>|<mdc:earned-theories graphType='theorygraph'/>"));
    }

    @Test
    public void priorKnowledgeOfATheory() throws Exception {
        String user = newUser();
        runAs(user, "secret", READ_NUMBERS + READ_NUMBERS);
        String output = runAs(user, "secret", "<mdc:get-priorknowledge type='theorygraph' name='Distributivity' jellyvariable='p'/>${p}|"
                + "<mdc:ListPriorKnowledge graphType='theorygraph' name='Distributivity' var='l'/>${l.size()}|"
                + "<mdc:priorKnowledgeSymbols var='s'/>${s}");
        // get-priorknowledge gives three theories for Distributivity, but ListPriorKnowledge
        // counts 2.
        assertEquals("<page>[Numbers, Addition, Multiplication]|2|[relation1.eq]</page>", output);
    }

    @Test
    public void grantAndRevokeATheory() throws Exception {
        String user = newUser();
        String grant = "<mdc:grant-theory theoryName='Addition' theoryGraphURL='/experimental/idacontext/graphs/theorygraph.xml'/>";
        // Granting twice still records only one mastered action, and revoke then empties the
        // earned field.
        runAs(user, "secret", grant + grant);
        assertEquals("Addition", progress(user, "theorygraph").split("\\|")[0]);
        assertEquals("<page>1</page>", runAs(user, "secret",
                "<mdc:knowledge-count type='theorygraph' name='Addition' action='mastered' aggregate='count'/>"));
        runAs(user, "secret", "<mdc:revoke-theory theoryName='Addition' theoryGraphURL='/experimental/idacontext/graphs/theorygraph.xml'/>");
        assertEquals("", progress(user, "theorygraph").split("\\|", -1)[0]);
    }
}
