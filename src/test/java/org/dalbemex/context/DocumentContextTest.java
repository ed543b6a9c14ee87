/*
 * Checks the page tags that report the document id and home, the user, the current resource, the
 * graph locations, a settings value and the version text, all run as the default admin user; a var
 * attribute sets the Jelly variable in place of writing the value.
 */
package org.dalbemex.context;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DocumentContextTest {

    @Test
    public void pageTagsReadTheDocumentTheUserAndTheSettings() throws Exception {
        // check='true' on graphs-location adds the node and edge counts of the graph it finds,
        // here 4 and 4.
        assertEquals("<page>algebra|file:examples/experimental/idacontext|/experimental/idacontext|admin|"
                + "/experimental/idacontext/nodalpages/Addition/index.md|/experimental/idacontext/graphs/symbolgraph.xml|"
                + "Theory graph found location : /experimental/idacontext/graphs/theorygraph.xml Nodes : 4 Edges: 4|"
                + "org.dalbemex.context.path  /db/workplace</page>",
                PageScripts.run("<mdc:get-docid/>|<mdc:get-dochome/>|<mdc:get-shortdochome/>|<mdc:getUser/>|"
                        + "<mdc:resource/>|<mdc:graphs-location graph='symbol'/>|<mdc:graphs-location graph='theory' check='true'/>|"
                        + "<mdc:db-url property='org.dalbemex.context.path'/><mdc:debug node='${instance}'/>"));
    }

    @Test
    public void docidIsAlsoSetAsVariableAndVersionIsWritten() throws Exception {
        // With var set, get-docid writes nothing, so the id shows up only in the brackets.
        String output = PageScripts.run("<mdc:get-docid var='id'/>[${id}]<mdc:get-version/>");
        assertEquals("<page>[algebra]DalbeMex Context installed,version 1.0,dated October 13th 2015</page>", output);
    }
}
