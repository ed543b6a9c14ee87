/*
 * Checks the tags for logs, context-change times, the xforms context model and random exercises by
 * running them as page bodies through PageScripts.runAs. Each test makes a fresh user first, so
 * entries left in the shared database by earlier tests cannot change the counts. Writes happen in
 * one run and reads in a later one, so the assertions also cover what the first run stored.
 */
package org.dalbemex.context;

import static org.dalbemex.context.PageScripts.newUser;
import static org.dalbemex.context.PageScripts.runAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LogsAndExercisesTest {

    @Test
    public void logsAreStoredAndReadByAction() throws Exception {
        String user = newUser();
        // Three entries are written. Two are under action visit, one given by the message
        // attribute and one by the body, and one is under answer.
        runAs(user, "secret", "<mdc:add-log name='Addition' action='visit' message='opened'/>"
                + "<mdc:add-log name='Addition' action='visit'>scrolled</mdc:add-log><mdc:add-log name='Numbers' action='answer' message='7'/>");
        // Filtering by visit should give both visit entries, and the action list should hold visit
        // and answer once each, hence 2|2.
        String output = runAs(user, "secret", "<mdc:get-logs action='visit' var='logs'/><mdc:get-logactions var='actions'/>"
                + "${logs.size()}|${actions.size()}|<j:forEach var='l' items='${logs}'>${l}</j:forEach>");
        assertTrue(output, output.startsWith("<page>2|2|"));
        // (?s) lets .* span line breaks. The entry from the message attribute must come first and
        // carry a 14-digit date.
        assertTrue(output, output.matches("(?s).*<logevent date=\"\\d{14}\" name=\"Addition\" resource=\"[^\"]+\">opened</logevent>"
                + ".*<logevent [^>]+>scrolled</logevent></page>"));
    }

    @Test
    public void aLogTagInALoopLogsEachBody() throws Exception {
        String user = newUser();
        // The body is evaluated on each pass, so i gives three separate entries, step 1 to step 3.
        runAs(user, "secret", "<j:forEach begin='1' end='3' var='i'><mdc:add-log name='Segments' action='step'>step ${i}</mdc:add-log></j:forEach>");
        String output = runAs(user, "secret", "<mdc:get-logs action='step' var='logs'/><j:forEach var='l' items='${logs}'>${l}</j:forEach>");
        assertTrue(output, output.matches("(?s).*>step 1</logevent>.*>step 2</logevent>.*>step 3</logevent></page>"));
    }

    @Test
    public void contextChangeTimesComeFromVariablesAndKnowledge() throws Exception {
        String user = newUser();
        runAs(user, "secret", "<mdc:add-knowledge graphType='theorygraph' name='Numbers' action='read' points='1'/>");
        // The same times are read three ways: as an xforms select1 bound to when, as a list in t
        // and as a map in m. With setOnly the tag writes nothing to the page.
        String output = runAs(user, "secret", "<mdc:get-contexttimes ref='when'/>|<mdc:get-contexttimes jellyvariable='t' setOnly='true'/>"
                + "${t.get(t.size() - 1)}|<mdc:get-contexttimes jellyvariable='m'/>${m.lastKey()}|<mdc:context-change-times suppress='true'/>");
        assertTrue(output, output.startsWith("<page><xforms:select1 ref=\"when\"><xforms:item><xforms:label>Sat Jan 01 12:00:00 UTC 2000</xforms:label>"
                + "<xforms:value>20000101120000</xforms:value></xforms:item><xforms:item>"));
        // The list's last element and the map's last key are both expected to be the 2000 time,
        // and the plain list starts with it, followed by a second time.
        assertTrue(output, output.contains("</xforms:item></xforms:select1>|20000101120000|20000101120000|20000101120000 2"));
        String model = runAs(user, "secret", "<mdc:create-xformsModel-context/><mdc:context-change-times/>");
        assertTrue(model, model.contains("<xforms:bind xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" id=\"date20000101120000\""
                + " nodeset=\"date20000101120000\" type=\"xs:boolean\">"));
        assertTrue(model, model.contains("<wrapper><date20000101120000></date20000101120000><date2"));
        // Each time row must be opened once and not nested inside another row.
        assertTrue(model, !model.contains("<tr><tr>") && model.contains("<tr><td><xforms:select xmlns:xforms=\"http://www.w3.org/2002/xforms\" ref=\"instances/date20000101120000\""));
    }

    @Test
    public void randomExerciseSelectsFromTheRepository() throws Exception {
        String user = newUser();
        String output = runAs(user, "secret", "<mdc:random-exercise exercisePath='algebra' resourceName='exercises.xml' exercisenr='2' jellyvariable='e'/>"
                + "${e.rootElement.attributeValue('number')}|"
                + "<mdc:random-exercise exercisePath='algebra' resourceName='exercises.xml' exercisenr='0' jellyvariable='r'/>${r.rootElement.name}");
        assertEquals("<page>2|exercise</page>", output);
    }
}
