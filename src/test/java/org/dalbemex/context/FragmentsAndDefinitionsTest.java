/*
 * Checks fragment inclusion with arguments and results, inclusion limited by priority, keyword
 * links, definitions in their plain and stretch forms with a stored setting, and the link and file
 * tags on the Numbers page. Tests that store a setting use a fresh user from newUser.
 */
package org.dalbemex.context;

import static org.dalbemex.context.PageScripts.newUser;
import static org.dalbemex.context.PageScripts.run;
import static org.dalbemex.context.PageScripts.runAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FragmentsAndDefinitionsTest {

    /**
     * The namespace declaration is placed on each nested prio-include-fragment element itself.
     */
    private static final String MDC = "xmlns:mdc='jelly:org.dalbemex.context.TheoryBlocksTagLibrary'";

    @Test
    public void includeFragmentRunsTheFragmentWithArgsAndReturnsItsResult() throws Exception {
        // args is a HashMap with n set to 21, and the fragment returns 42 into r. A fragment tag
        // outside any include writes its body, spaces included.
        String output = run("<j:useBean var='args' class='java.util.HashMap'/><j:set target='${args}' property='n' value='${21}'/>"
                + "<mdc:include-fragment fragment='fragment-with-result.xml' frgid='one' args='${args}' var='r'/>|${r}|"
                + "<mdc:fragment> kept </mdc:fragment>");
        // (?s) lets ".*" span line breaks between the paragraphs of the fragment.
        assertTrue(output, output.matches("(?s)<page><para>Numbers are compared with<om:OMS [^>]*></om:OMS>.</para>"
                + ".*<para>Check with<om:OMS [^>]*name=\"minus\"[^>]*></om:OMS>.</para>\\|42\\| kept </page>"));
    }

    @Test
    public void priorityIncludeRunsTheFragmentsWithinTheLimit() throws Exception {
        String output = run("<mdc:priority-include-fragments priority='2'>"
                + "<mdc:prio-include-fragment " + MDC + " priority='1' fragment='../../numbers-intro.xml' id='p1'/>"
                + "<mdc:prio-include-fragment " + MDC + " priority='3' fragment='../../distributivity-check.xml' id='p3'/>"
                + "</mdc:priority-include-fragments>");
        assertTrue(output, output.contains("<para>Numbers are compared with"));
        // Under a limit of 2, the priority-1 fragment is included and the priority-3 one is left
        // out, and the wrapper tags themselves do not show up.
        assertTrue(output, !output.contains("<para>Check with"));
        assertTrue(output, !output.contains("prio-include-fragment"));
        // A fragment that cannot be loaded must surface as a JellyException and not be skipped
        // silently.
        try {
            run("<mdc:priority-include-fragments priority='2'><mdc:prio-include-fragment " + MDC + " priority='1' fragment='missing.xml' id='m'/>"
                    + "</mdc:priority-include-fragments>");
            org.junit.Assert.fail("a fragment that fails is reported");
        } catch (org.apache.commons.jelly.JellyException expected) {
        }
    }

    @Test
    public void markKeywordWritesALink() throws Exception {
        // The keyword becomes the link text and the url goes into the url attribute, as
        // MarkKeywordTag writes them.
        assertEquals("<page><ulink url=\"http://localhost/sum\">sum</ulink></page>",
                run("<mdc:mark-keyword keyword='sum' url='http://localhost/sum'/>"));
    }

    @Test
    public void definitionsAndTheirAnchors() throws Exception {
        String user = newUser();
        // Without on, only the title is written; on with stretch='false' writes a link to the
        // definition page; followContext writes an xforms trigger and a switch.
        String output = runAs(user, "secret", "<mdc:definition name='sum' title='Sum'/>|<mdc:definition name='sum' on='true' stretch='false'/>|"
                + "<mdc:definition name='sum' title='Sum' on='true' followContext='true' graphType='theorygraph' var='d'/>|"
                + "<mdc:definition-anchor var='d'/>");
        assertTrue(output, output.startsWith("<page>Sum|<ulink url=\"file:examples/experimental/idacontext/definitions/sum/index.mdf.md\">sum</ulink>|"
                + "<xforms:trigger xmlns:xforms=\"http://www.w3.org/2002/xforms\" class=\"defgroupbut\"><xforms:label>Sum</xforms:label>"));
        // The \1 back-reference requires the blank case and the content case to share the same
        // numeric suffix.
        assertTrue(output, output.matches("(?s).*\\|<xforms:switch><xforms:case id=\"BlankStretchDefinition(\\d+)\" selected=\"false\"></xforms:case>"
                + "<xforms:case id=\"ContentStretchDefinition\\1\" class=\"def-group-header\" selected=\"true\"><definition class=\"keyworddefinition\">"
                + ".*<para>The sum of a and b is the number a \\+ b.</para>.*</definition></xforms:case></xforms:switch></page>"));
        // Once stretch is stored as false in the root table, the same followContext definition
        // writes only the plain link.
        runAs(user, "secret", "<mdc:set-value symboltableid='root' variable='stretch' value='false'/>");
        assertEquals("<page><ulink url=\"file:examples/experimental/idacontext/definitions/sum/index.mdf.md\">sum</ulink></page>",
                runAs(user, "secret", "<mdc:definition name='sum' on='true' followContext='true'/>"));
    }

    @Test
    public void linksOfThePagesTheoryAndFilesInTheDocumentHome() throws Exception {
        String link = "<ulink url=\"http://localhost/integers\" tip=\"The integers\" class=\"refferal-links\">Integers</ulink>";
        // runAt runs the tags as if on the Numbers nodal page. No background and the reference
        // background give the same link, the exercise background gives nothing, and file paths
        // resolve against the document home.
        String output = PageScripts.runAt("/experimental/idacontext/nodalpages/Numbers/index.md", "admin", "",
                "<mdc:link/>|<mdc:link background='reference'/>|<mdc:link background='exercise'/>|"
                + "<mdc:checkFileExists file='contextvariables.xml' var='a'/><mdc:checkFileExists file='nodalpages/Nothing/index.md' var='b'/>${a} ${b}");
        assertEquals("<page>" + link + "|" + link + "||true false</page>", output);
    }
}
