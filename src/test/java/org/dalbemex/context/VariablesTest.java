/*
 * Checks the variable tags for a fresh user: reading and writing text, XML and OpenMath values,
 * variable types and names, root-variable tests, evaluation by the CAS and condition tables.
 * Values written in one runAs call are read back in the same call or a later one. The pauses of
 * more than a second keep the time stamps of separate writes apart.
 */
package org.dalbemex.context;

import static org.dalbemex.context.PageScripts.newUser;
import static org.dalbemex.context.PageScripts.runAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class VariablesTest {

    /**
     * The escaped form makes the value attribute carry the text <OMI>5</OMI> rather than a child
     * element.
     */
    private static final String OMI_5 = "&lt;OMI&gt;5&lt;/OMI&gt;";

    @Test
    public void valuesOfTextXmlAndOpenMathVariables() throws Exception {
        String user = newUser();
        // The stamps compared here have whole-second precision (yyyyMMddHHmmss), so the pause puts
        // the user's creation in an earlier second than the time stored in before.
        Thread.sleep(1100);
        String output = runAs(user, "secret", "<mdc:date var='before' dateFormat='yyyyMMddHHmmss'/>"
                + "<mdc:set-value symboltableid='Numbers' variable='name' value='naturals'/>"
                + "<mdc:set-value symboltableid='Numbers' variable='zero' value='" + OMI_5 + "'/>"
                + "<mdc:set-value symboltableid='Addition' variable='b' value='" + OMI_5 + "'/>"
                + "<mdc:set-xml-value symboltableid='Numbers' variable='shape'><circle r='2'/></mdc:set-xml-value>"
                + "<mdc:get-value symboltableid='Numbers' variable='name'/>|<mdc:get-value variable='Numbers.zero'/>|"
                + "<mdc:get-value symboltableid='Addition' variable='b'/>|<mdc:get-value symboltableid='Numbers' variable='name' date='${before}'/>|"
                + "<mdc:get-xml-value symboltableid='Numbers' variable='shape'/>|${shape.rootElement.name}|"
                + "<mdc:get-xml-value symboltableid='Numbers' variable='shape' jellyvariable='s'/>${s.attributeValue('r')}");
        // The date lookup gives integers, the value name had before this run's write. The default
        // variable shape holds a document (rootElement), while jellyvariable s holds the element
        // itself (attributeValue).
        assertEquals("<page>naturals|<OMI>5</OMI>|<OMI>5</OMI>|integers|<circle r=\"2\"></circle>|circle|2</page>", output);
        // Text, XML and escaped OpenMath values report TEXT, XML and OM, and variableproperty
        // names the OpenMath type openmath.
        assertEquals("<page>TEXT|XML|OM|OM|openmath</page>", runAs(user, "secret",
                "<mdc:get-variabletype symboltable='Numbers' variable='name'/>|<mdc:get-variabletype symboltable='Numbers' variable='shape'/>|"
                + "<mdc:get-variabletype symboltable='Numbers' variable='zero'/>|<mdc:get-variabletype symboltable='Addition' variable='sum'/>|"
                + "<mdc:variableproperty variableName='Numbers.zero' property='type'/>"));
        try {
            // Groups is not a table of this user, so writing to it must fail, and the message must
            // name the variable.
            runAs(user, "secret", "<mdc:set-value symboltableid='Groups' variable='order' value='2'/>");
            org.junit.Assert.fail("a table the database lacks has no variables");
        } catch (org.apache.commons.jelly.JellyException expected) {
            assertTrue(expected.toString(), expected.toString().contains("Could not find variable Groups.order"));
        }
    }

    @Test
    public void rootVariablesDecide() throws Exception {
        String user = newUser();
        // stretch is expected to be true for a new user, so only the first body is written. With
        // equal='false' the tag stores the negated comparison, false, in r.
        assertEquals("<page>yes||false</page>", runAs(user, "secret", "<mdc:rootVarIf rootVar='stretch' value='true'>yes</mdc:rootVarIf>|"
                + "<mdc:rootVarIf rootVar='stretch' value='false'>no</mdc:rootVarIf>|"
                + "<mdc:rootVarIf rootVar='stretch' value='true' equal='false' var='r'/>${r}"));
    }

    @Test
    public void variableNamesAndWritingBack() throws Exception {
        String user = newUser();
        String output = runAs(user, "secret", "<mdc:get-variablenames symboltableid='Addition' jellyvariable='a'/>${a.size()}|"
                + "<mdc:get-variablenames type='inputvariables' jellyvariable='i'/><mdc:get-variablenames type='noninputvariables' jellyvariable='n'/>"
                + "${i.contains('Addition.a')} ${i.contains('Addition.b')} ${n}");
        // Addition holds three variables: a and b are inputs, and sum is the only non-input.
        assertEquals("<page>3|true true [Addition.sum]</page>", output);
        Thread.sleep(1100);
        runAs(user, "secret", "<mdc:set-value symboltableid='Numbers' variable='name' value='naturals'/>"
                + "<mdc:set-value symboltableid='Numbers' variable='name' value='reals'/><mdc:symboltable symboltableid='Numbers'/>");
        String times = runAs(user, "secret", "<mdc:context-change-times suppress='true'/>");
        assertTrue(times, times.matches("<page>20000101120000 \\d{14} \\d{14} </page>"));
    }

    @Test
    public void theCasComputesVariablesAndChecksTheirConditions() throws Exception {
        String user = newUser();
        // With evaluate the CAS computes sum and gives 7 as an OpenMath integer in the OpenMath
        // namespace.
        assertEquals("<page><OMI xmlns=\"http://www.openmath.org/OpenMath\">7</OMI></page>",
                runAs(user, "secret", "<mdc:get-value symboltableid='Addition' variable='sum' evaluate='true'/>"));
        String output = runAs(user, "secret", "<mdc:variable-sound variableName='Addition.sum'/>|<mdc:variable-coloring soundness='true'/>"
                + "${context.getVariable('Addition.sum')} ${context.getVariable('Addition.a')}|<mdc:test-conditions variable='Addition.sum'/>");
        // variable-coloring stores a color for each variable in the context: green for sum and
        // blue for the input a.
        assertTrue(output, output.startsWith("<page>green|green blue|<table class=\"conditionstable\">"));
        // The condition row compares sum, marked with class this, to 0 and passes.
        assertTrue(output, output.contains("<OMI xmlns=\"http://www.openmath.org/OpenMath\" class=\"this\">7</OMI><OMI>0</OMI></OMA></td>"
                + "<td class=\"conditionresulttrue\">true</td><td class=\"noborder\">the sum is positive</td></tr>"));
        // Setting a to -10 makes sum -6, so the positive-sum condition fails and the soundness
        // turns red.
        runAs(user, "secret", "<mdc:set-value symboltableid='Addition' variable='a' value='&lt;OMI&gt;-10&lt;/OMI&gt;'/>");
        assertEquals("<page>red|<OMI xmlns=\"http://www.openmath.org/OpenMath\">-6</OMI></page>", runAs(user, "secret",
                "<mdc:variable-sound variableName='Addition.sum'/>|<mdc:get-value symboltableid='Addition' variable='sum' evaluate='true'/>"));
    }

    @Test
    public void testConditionsEndsInTheFalseRowForOtherVariables() throws Exception {
        String user = newUser();
        // With suppress, the failure for a text variable comes as plain text rather than a table.
        assertEquals("<page>Numbers.name-CasCondition: Numbers.namefalse Condition failed: not an OpenMath variable</page>",
                runAs(user, "secret", "<mdc:test-conditions variable='Numbers.name' suppress='true'/>"));
        // Without suppress, the table ends in a red false row for the same failure.
        assertTrue(runAs(user, "secret", "<mdc:test-conditions variable='Numbers.name'/>").contains(
                "<tr><th>Numbers.name-Numbers.name: </th><td>Numbers.name</td><td bgcolor=\"red\">false</td>"
                + "<td bgcolor=\"red\"> Condition failed: not an OpenMath variable</td></tr></table>"));
    }
}
