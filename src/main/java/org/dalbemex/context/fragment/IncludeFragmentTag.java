/*
 * Runs a Jelly fragment script in a child context, loading it from an absolute http: address as
 * given or from a path relative to the directory of the current resource. Nested includes build a
 * compound id by appending this tag's id to the caller's id, and each include passes its resolved
 * address down as newAddress so deeper relative fragments resolve against it. The tag body runs
 * first in the child context and the fragment script second. Afterwards the child's max_frgnr is
 * copied back to the caller, and when var is set the child's _result is stored under that name.
 */
package org.dalbemex.context.fragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyException;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Node;
import org.orbeon.oxf.pipeline.StaticExternalContext;

/**
 * The includeFragment tag.
 */
 
public class IncludeFragmentTag extends TagSupport {

	protected String fragment = null;
	protected String id = null;
	protected Map args = null;
	protected String var = "";

	// Methods

	public void setFragment(String fragment) throws JellyTagException {
		this.fragment = fragment;
	}

	public void setID(String ID) throws JellyTagException {
		this.id = ID;
	}

	public void setArgs(Map args) {
		this.args = args;
	}

	public void setVar(String thevar) {
		this.var = thevar;
	}

	public void doTag(XMLOutput output) throws JellyTagException {
		URL fragmentURL = null;
		String newAddress = "";

		// One more than the caller's max_frgnr, or 1 when none is set; for example, a max_frgnr of
		// 3 gives 4.
		int frgnrIntValue = 0;
		Object max_frgnr = context.getVariable("max_frgnr");

		if (max_frgnr == null) {
			frgnrIntValue = 1;
		} else {
			frgnrIntValue = Integer.parseInt(""+max_frgnr)+1;
		}

		// create fragmentURL
		try {
			if (fragment.startsWith("http:")) {
				fragmentURL = new URL(fragment);
				newAddress = fragment;
			} else {
				JellyContext jellyContext = getContext();
				String resource = (String)context.getVariable("newAddress");
				if(resource==null){
					Node instance = (Node) jellyContext.getVariable( "instance" );
					resource = ((Node)instance.selectObject("/*/resource")).getText();
				}

				String address = resource.substring(0, resource.lastIndexOf("/"));

				newAddress = StaticExternalContext.rewriteResourceURL(
						address + "/" + fragment, true);
				fragmentURL = new URL(newAddress);
			}
		} catch (MalformedURLException exception) {
			throw new JellyTagException(exception);
		}

		// execute script
		JellyContext newContext = context.newJellyContext();
		if (args != null) {
			newContext.getVariables().putAll(args);
		}
		// A caller id "a" and tag id "b" give "a_b"; with no caller id the result is just "b".
		String newid = (String)context.getVariable("id");
		if(newid == null){
			newid = id;
		}else{
			newid = newid +"_"+id;
		}
		System.err.println("NEWID is "+newid);
		newContext.setVariable("frgnr", newid);
		newContext.setVariable("id", newid);
		newContext.setVariable("newAddress", newAddress);
		try {
			getBody().run(newContext, output);
			System.err.println("INLCUDEFRAGMENT "+frgnrIntValue+"  "+max_frgnr+"   "
							+"  "+"   "+newContext+"   "+output);
			newContext.runScript(fragmentURL, output);
		} catch (JellyException exception) {
			throw new JellyTagException(exception);
		} finally {
			// Done in finally so the child's counter reaches the caller even when the body or the
			// script throws.
			context.setVariable("max_frgnr", newContext
					.getVariable("max_frgnr"));
		}

		System.err.println("results "+var);
		// The default empty var skips exporting the child's _result.
		if(!"".equals(var)){
			System.err.println("results "+newContext
					.getVariable("_result"));
			System.err.println("results "+var+"  "+newContext
					.getVariable("_result"));
			context.setVariable(var, newContext
					.getVariable("_result"));
		}
	}
}
