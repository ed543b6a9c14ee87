/*
 * Checks helper tags run as the admin: date formatting, divisor sets and their intersection,
 * sorting, list phrasing, point sums, expressions and random exercise picks.
 */
package org.dalbemex.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilitiesTest {

    /**
     * A TreeMap of two exercise kinds with values read 2 and done 3, shared by the points test and
     * the randomizer test.
     */
    private static final String POINTS = "<j:useBean var='points' class='java.util.TreeMap'/>"
            + "<j:set target='${points}' property='read' value='2'/><j:set target='${points}' property='done' value='3'/>";

    @Test
    public void datesSortingAndSets() throws Exception {
        String output = PageScripts.run("<mdc:date date='20261217093005' dateFormat='yyyy/MM/dd HH:mm'/>|"
                + "<mdc:all-dividers number='12' var='d'/><mdc:all-dividers number='8' inclNumber='false' var='e'/>"
                + "<mdc:intersection setA='d' setB='e'/>|<mdc:predessor-successor graphType='theorygraph' node='Distributivity'"
                + " direction='backward' var='p'/><mdc:sort sort='${p}' var='sorted'/>${sorted}");
        // The divisors of 12 are 1, 2, 3, 4, 6 and 12, and those of 8 without 8 are 1, 2 and 4, so
        // the intersection is [1, 2, 4]. The predecessors of Distributivity come out sorted.
        assertEquals("<page>2026/12/17 09:30|[1, 2, 4]|[Addition, Multiplication]</page>", output);
    }

    @Test
    public void listSequenceSeparatesElementsWithCommasAndAnd() throws Exception {
        String output = PageScripts.run("<mdc:all-dividers number='4' var='d'/><mdc:list-sequence sequence='d'/>");
        assertEquals("<page><OMI>1</OMI>, <OMI>2</OMI> and <OMI>4</OMI></page>", output);
        // An empty list writes nothing between the page tags.
        assertEquals("<page></page>", PageScripts.run("<j:new var='e' className='java.util.ArrayList'/><mdc:list-sequence sequence='e'/>"));
    }

    @Test
    public void pointsAndExpressions() throws Exception {
        String output = PageScripts.run(POINTS + "<mdc:addPoints map='${points}'/>|"
                + "<mdc:expr expression='7/2' type='int' var='i'/><mdc:expr expression='7/2' var='f'/>${i} ${f}");
        // addPoints sums 2 and 3 to 5. Type int truncates 7/2 to 3, where the default gives 3.5.
        assertEquals("<page>5|3 3.5</page>", output);
    }

    @Test
    public void exerciseRandomizerWritesAmountExercises() throws Exception {
        String output = PageScripts.run(POINTS + "<mdc:exerciseRandomizer spreading='${points}' amount='3'/>");
        // Splitting on the opening tag gives one more piece than there are exercises.
        assertEquals(3, output.split("<exercise>").length - 1);
        assertTrue(output, output.matches("<page>(<exercise>(read|done)</exercise>){3}</page>"));
    }
}
