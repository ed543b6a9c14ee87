package org.dalbemex.context.fragments;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyException;
import org.apache.commons.jelly.Script;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Node;
import org.orbeon.oxf.pipeline.StaticExternalContext;

/**
 * Runs a fragment script in a child Jelly context after the tag body. It can copy the fragment's
 * _result back into the caller's context.
 */
public class Fragment {

    private JellyContext ctx;
    protected XMLOutput output = null;
    protected Script body = null;
    protected String fragment ="";
    protected String id ="";
    protected Map args = null;
    protected String var = "";

    /**
     * Creates a Fragment object 
     *
     */
    public Fragment(JellyContext ctx, XMLOutput output, Script body, String fragment, String id, Map args, String var) {
        this.ctx=ctx;
        this.output = output;
        this.body =body;
        this.fragment = fragment;
        this.id = id;
        this.args = args;
        this.var = var;
    }

    protected JellyContext getContext() {
        return ctx;
    }

    /**
     * Evaluates a fragment with a given id: runs the body and then the
     * fragment script.
     * 
     */
    public void executeFragment() {
        URL fragmentURL = null;
        String newAddress = "";

        int frgnrIntValue = 0;
        // check if frgnr was defined
        Object max_frgnr = getContext().getVariable("max_frgnr");

        // The fragment number is max_frgnr plus one, or 1 when unset. For example, "4" gives 5. A
        // non-numeric value throws NumberFormatException.
        if (max_frgnr == null) {
            frgnrIntValue = 1;
        } else {
            String max_frgnrString = max_frgnr + "";
            frgnrIntValue = Integer.parseInt(max_frgnrString) + 1;
        }

        // determine the url of the fragment script
        try {

            // A fragment that is a URL, such as "http:..." or "file:...", is used exactly as given.
            if (fragment.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {

                fragmentURL = new URL(fragment);
                newAddress = fragment;
            } else {
                // rewrite the fragment according to the path of the current
                // instance

                // get the resource part of the instance and put it into the
                // resource String
                JellyContext jcontext = getContext();

                // A newAddress variable takes precedence over the instance's resource element as
                // the base.
                String resource = (String) getContext()
                        .getVariable("newAddress");
                if (resource == null) {
                    Node instance = (Node) jcontext.getVariable("instance");

                    resource = ((Node) instance.selectObject("/*/resource"))
                            .getText();
                }

                // get the base address (where the instance resides)
                String address = resource.substring(0, resource
                        .lastIndexOf("/"));

                // construct the url of the fragment document relative to the
                // original
                // document
                newAddress = StaticExternalContext.rewriteResourceURL(address
                        + "/" + fragment, true);
                fragmentURL = new URL(newAddress);

            }

        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        // Variables set in the child context stay there. Only the var handling below passes a
        // result back to the caller.
        JellyContext newctx = getContext().newJellyContext();

        //give fragment access to all variables declared in call
        if (this.args != null) {
            newctx.getVariables().putAll(args);
        }

        // an id is required
        if (id == null) {
            throw new RuntimeException("frgid must have been set! No automatic ID implemented");
        }

        // get the global id and append the current id to this.
        String globalid = (String) getContext().getVariable("frgid");
        // Nested fragments chain their ids. A parent "a" and an id "b" give "a_b".
        if (globalid == null) {
            globalid = id;
        } else {
            globalid = globalid + "_" + id;
        }
        newctx.setVariable("frgid", globalid);
        newctx.setVariable("localfrgid", id);
        // nested fragments named relative to this one resolve against its address
        newctx.setVariable("newAddress", newAddress);

        try {
            // The body runs first in the same child context, so variables it sets are visible to
            // the fragment script.
            body.run(newctx, output);
            newctx.runScript(fragmentURL, output);
            
        } catch (JellyException e) {
            throw new RuntimeException(e);
        } finally {
            // a fragment number counted up inside carries over to later includes
            ctx.setVariable("max_frgnr", newctx.getVariable("max_frgnr"));
        }

        //
        // Handling the var parameter
        //
        if (!"".equals(var)) {
        
            // An empty var means the fragment result is not exported.
            Object currentVar = ctx.getVariable(var);
            Object fragmentVar = newctx.getVariable("_result");
            //if the current variable is a map and the fragment result is a map,
            // merge the content.
            if (currentVar instanceof Map
                    && (fragmentVar instanceof Map)) {
                System.err.println("existing variable" + currentVar);
                System.err.println("fragment result " + fragmentVar);
                ((Map) currentVar).putAll((Map) fragmentVar);
            } else {
                ctx.setVariable(var, newctx.getVariable("_result"));
            }
        }            

    }

}
