/*
 * Deletes a theory's mastered entries for the current document from the user's stored knowledge.
 * The database URL and path come from the Orbeon property set. The user name and password are read
 * from the mathdoxcontext variable. The eXist driver is registered, the user's collection is
 * opened, and an XQuery update runs there with the document id and theory name bound as variables.
 * The collection is closed in every case.
 */
package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dom4j.Node;
import org.exist.xmldb.XQueryService;
import org.orbeon.oxf.properties.Properties;
import org.orbeon.oxf.properties.PropertySet;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.CompiledExpression;
import org.xmldb.api.base.Database;

public class RevokeTheoryTag extends TagSupport {
    protected String theoryName;
    protected String theoryGraphURL;

    public RevokeTheoryTag() {
    }

    public void setTheoryName(String theoryName) {
        System.err.println("theory set");
        this.theoryName = theoryName;
    }

    public void setTheoryGraphURL(String theoryGraphURL) {
        System.err.println("URL set");
        this.theoryGraphURL = theoryGraphURL;
    }

    /**
     * Removes the mastery of the theory that grant-theory recorded in the user's knowledge.
     */
    
    public void doTag(final XMLOutput xml) throws JellyTagException {
    	    System.err.println("GrantTheoryTag called");
    	    
        PropertySet props =
                org.orbeon.oxf.properties.Properties.instance().getPropertySet();
        // The collection address is URL + path + "/" + user, so path "/ctx" and user "u1" give URL
        // + "/ctx/u1".
        String mContextUrl = props.getString("org.dalbemex.context.url");
        String mContextPath = props.getString("org.dalbemex.context.path");
        JellyContext jellyContext = getContext();
        Node instance = (Node) jellyContext.getVariable("instance");
        ((Node) instance.selectObject("/*/resource")).getText();
        Node mathdoxcontext = (Node) jellyContext.getVariable("mathdoxcontext");
        // These lookups run before the try block, so a missing username or password node fails
        // with an uncaught NullPointerException instead of a JellyTagException.
        String user = ((Node)mathdoxcontext.selectObject("/*//username")).getText();
        String password = ((Node)mathdoxcontext.selectObject("//password")).getText();
        Database database = null;
        Collection targetCollection = null;
        try {
            String driver = "org.exist.xmldb.DatabaseImpl";
            // The driver is loaded reflectively and registered with DatabaseManager on every call.
            Class cl = Class.forName( driver );
            database = (Database) cl.newInstance( );
            DatabaseManager.registerDatabase( database );

            // The user's own collection lies below the configured path.
            targetCollection = DatabaseManager.getCollection( mContextUrl + mContextPath + "/" + user, user, password );
            XQueryService service = (XQueryService) targetCollection.getService( "XQueryService", "1.0" );
            // The local password is cleared once the collection is open and is not used again.
            password = "";
            // Removes the mastery entries of this document that grant-theory recorded for the
            // theory; the values are passed as query variables.
            service.declareVariable( "docid", TheoryGraphManager.getInstance().getDocument( jellyContext ).getDocID() );
            service.declareVariable( "name", theoryName );
            // This uses eXist's "update delete" extension. It removes the theory elements matching
            // $name under the mastered action of the document whose docid matches $docid, and if
            // nothing matches, nothing is deleted.
            String XUpdateString =
                    "update delete doc('knowledge')/knowledge/theorygraph/documents/document[@docid=$docid]" +
                    "/action[@actionid='mastered']/theory[@name=$name]";
            System.err.println("DELETE XQUERY :" + XUpdateString);
            CompiledExpression compiled = service.compile( XUpdateString );
            service.execute( compiled );
        } catch (Exception ex ) {
            System.err.println( "Failed to store a mathdoxcontext mutation. Exception was:\n " + ex.getMessage() );
            throw new JellyTagException( ex );
        } finally {
            // A failure to close is only printed, so it cannot replace an exception already thrown
            // from the try block.
            try {
                if (targetCollection != null) targetCollection.close();
            } catch (Exception ex) {
                System.err.println( ex );
            }
        }
    }

    
    
}
