package org.dalbemex.context;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.XMLOutput;

/**
 * Runs page scripts through Jelly as the README's start command does: the
 * example's host part (examples/host.jelly), then the given tags.
 */
public class PageScripts {

    private static int users = 0;

    /** The page the tags run on unless another resource is given. */
    private static final String PAGE = "/experimental/idacontext/nodalpages/Addition/index.md";

    /** A new user (password "secret", group "students") made by the admin's page. */
    public static String newUser() throws Exception {
        String user = "learner" + System.currentTimeMillis() + "x" + (++users);
        run("<mdc:createNewUser userName='" + user + "' passwd='secret' group='students'/>");
        return user;
    }

    /** The comma-separated names, sorted. */
    public static java.util.List<String> sorted(String names) {
        java.util.List<String> list = new java.util.ArrayList<String>(java.util.Arrays.asList(names.split(",")));
        list.remove("");
        java.util.Collections.sort(list);
        return list;
    }

    public static String runFile(File script) throws Exception {
        StringWriter writer = new StringWriter();
        XMLOutput output = XMLOutput.createXMLOutput(writer);
        new JellyContext().runScript(script, output);
        output.flush();
        return writer.toString();
    }

    /** Runs the tags as the body of a page of the example course, for the admin. */
    public static String run(String tags) throws Exception {
        return runAs("admin", "", tags);
    }

    /** Runs the tags as the body of a page of the example course, for the user. */
    public static String runAs(String user, String password, String tags) throws Exception {
        return runAt(PAGE, user, password, tags);
    }

    /** Runs the tags as the body of the page at the resource path, for the user. */
    public static String runAt(String resource, String user, String password, String tags) throws Exception {
        return runFile(script(resource, user, password, tags));
    }

    /** Runs the tags as runAs does, with the README's runner in a new JVM, where no graph is loaded yet. */
    public static String runInNewJvm(String user, String password, String tags) throws Exception {
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Ddalbemex.properties=" + System.getProperty("dalbemex.properties"),
                "org.apache.commons.jelly.Jelly", script(PAGE, user, password, tags).getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        process.waitFor();
        return output.trim();
    }

    private static File script(String resource, String user, String password, String tags) throws Exception {
        File script = File.createTempFile("page", ".jelly", new File("target"));
        script.deleteOnExit();
        try (Writer writer = new FileWriter(script)) {
            writer.write("<j:jelly xmlns:j='jelly:core' xmlns:mdc='jelly:org.dalbemex.context.TheoryBlocksTagLibrary'>"
                    + "<j:set var='user' value='" + user + "'/><j:set var='password' value='" + password + "'/>"
                    + "<j:set var='resource' value='" + resource + "'/>"
                    + "<j:import uri='" + new File("examples/host.jelly").toURI() + "' inherit='true'/>"
                    + "<page>" + tags + "</page></j:jelly>");
        }
        return script;
    }
}
