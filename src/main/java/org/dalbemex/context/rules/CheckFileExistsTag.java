/*
 * Tests whether a file, named relative to the current context document's home, can be opened
 * through the resource manager, and stores the boolean answer in a context variable. Opening the
 * stream is the whole test: nothing is read from it, and it is closed right away.
 */
package org.dalbemex.context.rules;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.relations.ContextDocument;
import org.orbeon.oxf.resources.ResourceManager;
import org.orbeon.oxf.resources.ResourceManagerWrapper;
import org.orbeon.oxf.resources.ResourceNotFoundException;

public class CheckFileExistsTag extends TagSupport {

    protected String file;
    protected String var;

    public CheckFileExistsTag() {
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public void doTag(XMLOutput output)
            throws MissingAttributeException, JellyTagException {


        // Stays false only when the resource manager reports the file as not found.
        boolean result = false;
        ContextDocument relations = ContextDocument.getContextDocument(getContext());
        InputStream file_stream = null;
        try {
            System.err.println("file is " + file);

            ResourceManager resManager = ResourceManagerWrapper.instance();
            System.err.println("CLASS " + resManager.getClass().getName());


            // The path is absolute, e.g. home "course" and file "a.xml" give "/course/a.xml"; the
            // home is the document's own part, without the base url.
            String url ="/"+  relations.getShortDocumentHome() + "/" + file;

            file_stream = resManager.getContentAsStream(url);

            System.err.println("TRUE");
            result = true;

        } catch (ResourceNotFoundException e) {
            System.err.println("FALSE" +e);
            result = false;
        }
        catch (Exception e) {
            System.err.println("TRUE" +e);
            result = true;
        }
        finally {
            // The stream is null when the lookup threw, so only a stream that was actually opened
            // is closed.
            if (file_stream != null) {
                try {

                file_stream.close();
                }  catch (IOException ex) {
                    ex.printStackTrace();
            }
            }
        }

        // With no var the result is neither stored nor written, so the check has no visible
        // effect.
        if (var != null && !"".equals(var)) {
            getContext().setVariable(var, result);
        }
    }
}
