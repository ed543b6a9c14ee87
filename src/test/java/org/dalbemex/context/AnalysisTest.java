/*
 * Runs analysis tags through PageScripts and checks the text they write inside the page element.
 * The tags cover occurrences, sigma, theta, phi, gamma, delta and soundness over the sample
 * theories Addition, Distributivity, Multiplication and Numbers. Where a tag prints a set,
 * sortedLists puts the items into a fixed order before the comparison, and assertWellFormed checks
 * that the HTML tables these tags write parse as XML.
 */
package org.dalbemex.context;

import static org.dalbemex.context.PageScripts.newUser;
import static org.dalbemex.context.PageScripts.run;
import static org.dalbemex.context.PageScripts.runAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class AnalysisTest {

    /** The output with the items of each "[...]" list sorted. */
    private static String sortedLists(String output) {
        // Matches only innermost brackets, so a map such as {Multiplication=[b, a]} keeps its
        // braces and key, and only the list inside it is changed.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\[([^\\[\\]]*)\\]").matcher(output);
        StringBuffer sorted = new StringBuffer();
        while (matcher.find()) {
            // The separator is cut to a bare comma before the items are sorted, and the List's
            // toString writes them back as "[a, b]", so "[relation1.eq, arith1.plus]" becomes
            // "[arith1.plus, relation1.eq]".
            java.util.List<String> items = PageScripts.sorted(matcher.group(1).replace(", ", ","));
            // Items go through quoteReplacement because appendReplacement would read "$" or "\" in
            // them as group references.
            matcher.appendReplacement(sorted, java.util.regex.Matcher.quoteReplacement(items.toString()));
        }
        return matcher.appendTail(sorted).toString();
    }

    private static void assertWellFormed(String output) throws Exception {
        // The default factory is not namespace aware, so prefixed names such as xforms: or om:
        // need no declaration, and only malformed markup throws.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(output)));
    }

    @Test
    public void occurrencesOnTheNodalPageAndItsFragments() throws Exception {
        // A var attribute stores the result in a Jelly variable and writes nothing, which is why
        // ${k.size()} and ${r.size()} print counts here.
        String output = run("<mdc:occurence-var theory='Addition'/>|<mdc:occurence-sym theory='Addition'/>|"
                + "<mdc:occurence-sym theory='Addition' errors='true'/>|<mdc:occurence-keywords theory='Multiplication'/>|"
                + "<mdc:occurence-keywords theory='Numbers' var='k'/>${k.size()}|<mdc:used-resources theory='Addition' var='r'/>${r.size()}");
        assertEquals("<page>[Addition.a, Addition.b, Addition.sum]|[arith1.plus, relation1.eq]|[]|"
                + "[factor.http://localhost/course/factor, product.http://localhost/course/product]|1|3</page>", sortedLists(output));
        String used = run("<mdc:used-resources theory='Multiplication'/>");
        // Each resource path is followed by a space, so contains checks the path together with
        // that space.
        assertTrue(used, used.contains("Multiplication/index.md ") && used.contains("experimental/idacontext/numbers-intro.xml ")
                && used.contains("experimental/idacontext/multiplication-example.xml "));
        // Groups is not one of the four theory graph nodes, so the tag writes nothing.
        assertEquals("<page></page>", run("<mdc:used-resources theory='Groups'/>"));
    }

    @Test
    public void aValueReadWithoutAVariableIsAnError() throws Exception {
        // Distributivity reads a value without naming a variable: it has no occurrences, and the
        // errors list shows the entry with "null" as its name part.
        assertEquals("<page>[]|[Distributivity.null]</page>",
                run("<mdc:occurence-var theory='Distributivity'/>|<mdc:occurence-var theory='Distributivity' errors='true'/>"));
    }

    @Test
    public void sigmaAndTheta() throws Exception {
        String output = run("<mdc:sigma-var theory='Addition' var='a'/>${a.Addition}|<mdc:sigma-sym theory='Multiplication' var='b'/>${b}|"
                + "<mdc:sigmaSymList node='Distributivity' type='symbols' var='c'/>${c}|<mdc:sigma-var-complete var='d'/>${d.Numbers}${d.size()}|"
                + "<mdc:sigma-sym-complete var='e'/>${e.Addition}|<mdc:theta-var variable='Addition.sum' jellyvariable='f'/>${f}|"
                + "<mdc:theta-sym symbol='relation1.eq' var='g'/>${g}|<mdc:theta-var-complete var='h'/>${h.size()}|"
                + "<mdc:theta-sym-complete var='i'/>${i.size()} ${i.get('arith1.times')}");
        // The counts come from the sample graphs: sigma-var-complete has four theories, so
        // d.size() is 4, and theta-var-complete covers three variables.
        assertEquals("<page>[Addition.a, Addition.b, Addition.sum]|{Multiplication=[arith1.times, relation1.eq]}|"
                + "[arith1.minus, arith1.plus, arith1.times, relation1.eq]|[]4|[arith1.plus, relation1.eq]|[Addition]|"
                + "[Addition, Distributivity, Multiplication, Numbers]|3|4 [Distributivity, Multiplication]</page>", sortedLists(output));
    }

    @Test
    public void introductionsOfVariablesAndSymbols() throws Exception {
        // Tags that are only given jellyvariable or var write nothing themselves, so each segment
        // holds just what the tag or the following expression prints.
        String output = run("<mdc:small-theta-var variable='Addition.sum'/>|<mdc:small-theta-sym symbol='arith1.times' list='true' jellyvariable='a'/>${a}|"
                + "<mdc:small-theta-sym-complete var='c'/>${c.get('relation1.eq')} ${c.get('arith1.minus')}|"
                + "<mdc:introduction symbol='arith1.plus'/>|<mdc:introductionNode type='variable' key='Addition.b'/>|"
                + "<mdc:SmallThetaSymList type='theory' key='product'/>|<mdc:introductionNode type='symbol' var='d'/>${d.size()}");
        // Reading the expected text: relation1.eq is introduced as "Prior-knowledge", arith1.minus
        // at Distributivity, and arith1.plus and Addition.b at Addition.
        assertEquals("<page>Addition|[Multiplication]|Prior-knowledge Distributivity|Addition|Addition|"
                + "[Distributivity, Multiplication]|4</page>", sortedLists(output));
        // Without a var, the complete table is written as markup; the check reads the theta
        // heading together with the soundness list that links Addition.sum's theory page.
        assertTrue(run("<mdc:small-theta-var-complete/>").contains("<phrase role=\"math\">\\theta_v</phrase>(Addition.sum) = </th><td>"
                + "<itemizedlist mark=\"soundness\"><listitem><ulink url=\"file:examples/experimental/idacontext/nodalpages/Addition/index.md\">Addition</ulink>"));
    }

    @Test
    public void phiAndGamma() throws Exception {
        String output = run("<mdc:phi-complete jellyvariable='a'/>${a}|<mdc:phi-var variable='Addition.sum' jellyvariable='b'/>${b}|"
                + "<mdc:gamma-complete jellyvariable='c'/>${c}|<mdc:gamma-sym symbol='arith1.plus' jellyvariable='d'/>${d}|"
                + "<mdc:gamma-sym symbol='arith1.times' jellyvariable='e'/>${e}|<mdc:gamma-sym-list symbol='arith1.plus' var='f'/>${f}");
        // No sorting is needed because every list has at most one item. Gamma reads phi backwards:
        // Addition.sum maps to [arith1.plus] and arith1.plus maps to [Addition.sum], while
        // arith1.times has no variables.
        assertEquals("<page>{Addition.sum=[arith1.plus]}|[arith1.plus]|{arith1.plus=[Addition.sum]}|[Addition.sum]|[]|[Addition.sum]</page>", output);
    }

    @Test
    public void deltaAndSoundness() throws Exception {
        // A fresh user is made so that no knowledge recorded by other tests affects the delta and
        // soundness results.
        String user = newUser();
        String output = runAs(user, "secret", "<mdc:delta-var theory='Addition' toTop='false' var='a'/>${a.keySet()}|"
                + "<mdc:delta-sym theory='Distributivity' toTop='true' var='b'/>${b}|<mdc:delta-sym theory='Distributivity' var='c'/>${c}|"
                + "<mdc:sigma-subset-delta-var theory='Addition' var='d'/>${d}|<mdc:sigma-subset-delta-sym theory='Addition' var='e'/>${e}|"
                + "<mdc:sigma-subset-delta-sym theory='Distributivity' var='f'/>${f}|<mdc:recursive-Sigma-Phi theory='Addition' suppress='true'/>|"
                + "<mdc:recursive-Sigma-Phi-is-Subset-DeltaSym theory='Addition' suppress='true'/>|"
                + "<mdc:theory-sound theory='Addition'/>|<mdc:theory-sound theory='Numbers'/>|<mdc:theory-sound theory='Distributivity'/>");
        // Distributivity's symbols are three with toTop and only relation1.eq without it.
        // suppress='true' still writes arith1.plus and true. The subset result is false for
        // Distributivity, which is the theory colored red.
        assertEquals("<page>[Addition]|[arith1.plus, arith1.times, relation1.eq]|[relation1.eq]|true|true|false|arith1.plus|true|"
                + "green|green|red</page>", sortedLists(output));
        String tables = runAs(user, "secret", "<mdc:delta-var theory='Addition' toTop='false'/>"
                + "<mdc:sigma-subset-delta-var theory='Addition'/><mdc:sigma-subset-delta-sym theory='Distributivity'/>");
        // The same tags without var write HTML tables, which must parse and hold the status links
        // and the red false cell.
        assertWellFormed(tables);
        assertTrue(tables, tables.contains("<ulink url=\"variablegraphstatus.md#Addition.sum\">Addition.sum</ulink></td>"
                + "<td class=\"graphstatus noborderright noborderbottom\">introduced at <ulink url=\"theorygraphstatus.md#Addition\">Addition-Addition</ulink>"));
        assertTrue(tables, tables.contains("<td class=\"graphproperties nobordertop noborderleft noborderright\">true</td>"));
        assertTrue(tables, tables.contains("<td class=\"noborderleft noborderright noborderbottom\" bgcolor=\"red\">false</td>"));
    }

    @Test
    public void relationTablesAreWellFormed() throws Exception {
        String output = run("<mdc:get-nodes graphType='theorygraph'/><mdc:sigma-var-complete/><mdc:gamma-sym symbol='arith1.times'/>"
                + "<mdc:small-theta-sym symbol='arith1.plus'/>");
        assertWellFormed(output);
        assertTrue(output, output.contains("<tr class=\"graphstatus propertyresult noborder\"><th class=\"graphstatus propertyresult noborder\">"
                + "<phrase role=\"math\">\\Sigma_v</phrase>(Numbers) = </th></tr>"));
        // Checks that no mdc: element is left in the output.
        assertFalse(output, output.contains("<mdc:"));
    }

    @Test
    public void writeSymbolLinkLinksKnownAndOtherSymbols() throws Exception {
        // A symbol with a page under the document home links there and shows only its name part,
        // while set1.emptyset links to the OpenMath content dictionary and shows the full cd.name.
        assertEquals("<page><ulink url=\"file:examples/experimental/idacontext/symbols/arith1.times/index.md\">times</ulink>"
                + "<ulink url=\"http://www.openmath.org/cd/set1.xhtml#emptyset\">set1.emptyset</ulink></page>",
                run("<mdc:writeSymbolLink symbol='arith1.times'/><mdc:writeSymbolLink symbol='set1.emptyset'/>"));
    }
}
