package org.dalbemex.context.theories.tags;

import java.text.SimpleDateFormat;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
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
     * Removes the theory from the mutations of the graph in the context database.
     */
    
    public void doTag(final XMLOutput xml) {
    	    System.err.println("GrantTheoryTag called");
    	    
        PropertySet props =
                org.orbeon.oxf.properties.Properties.instance().getPropertySet();
        String mContextUrl = props.getString("org.dalbemex.context.url");
        String mContextPath = props.getString("org.dalbemex.context.path");
        JellyContext jellyContext = getContext();
        Node instance = (Node) jellyContext.getVariable("instance");
        ((Node) instance.selectObject("/*/resource")).getText();
        Node mathdoxcontext = (Node) jellyContext.getVariable("mathdoxcontext");
        String user = ((Node)mathdoxcontext.selectObject("/*//username")).getText();
        String password = ((Node)mathdoxcontext.selectObject("//password")).getText();
        Database database = null;
        try {
            // The eXist driver is loaded by reflection and registered again on every call.
            String driver = "org.exist.xmldb.DatabaseImpl";
            Class cl = Class.forName( driver );
            database = (Database) cl.newInstance( );
            DatabaseManager.registerDatabase( database );

            // The url and path properties are joined directly, with no separator added.
            Collection targetCollection = DatabaseManager.getCollection( mContextUrl + mContextPath, user, password );
            XQueryService service = (XQueryService) targetCollection.getService( "XQueryService", "1.0" );
            password = "";
            new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            // Selects theory entries whose text equals theoryName under the mutation of the graphs
            // element with a matching url. Both values pass through xpathLiteral, so quotes cannot
            // end the literal.
            String selectExpression =
                    "//" + "graphs[@url=" + xpathLiteral(theoryGraphURL) + "]" +
                    "/mutation" +
                    "/theory[text()=" + xpathLiteral(theoryName) + "]";
            String XUpdateString = 
                    "<xupdate:modifications version='1.0' xmlns:xupdate='http://www.xmldb.org/xupdate'>" +
                    "<xupdate:remove " +
                    "select='" +
                    escapeAttribute(selectExpression) +
                    "'" +
                    "/>"+
                    "</xupdate:modifications>";
            System.err.println("DELETE XQUERY :" + XUpdateString);
            CompiledExpression compiled = service.compile( XUpdateString );
            service.execute( compiled );
        } catch (Exception ex ) {
            System.err.println( "Failed to store a mathdoxcontext mutation. Exception was:\n " + ex.getMessage() );
        }
        return;
    }

    // Quotes a value as an XPath string literal; double quotes are joined in via concat().
    private static String xpathLiteral(String value) {
        // Null becomes the text "null". For example, a"b yields concat("a", '"', "b").
        String text = String.valueOf(value);
        if (text.indexOf('"') < 0) {
            return "\"" + text + "\"";
        }
        return "concat(\"" + text.replace("\"", "\", '\"', \"") + "\")";
    }

    // Escapes the characters that would end a single-quoted XML attribute value.
    private static String escapeAttribute(String value) {
        // "&" is replaced first so the entities added afterwards are not escaped again. Double
        // quotes are left alone because the attribute is single-quoted.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }
    
    
}
