package org.dalbemex.context;

import org.apache.commons.jelly.JellyContext;
import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dom4j.Node;
import org.orbeon.oxf.properties.Properties;
import org.orbeon.oxf.properties.PropertySet;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.modules.XUpdateQueryService;

/**
 * Removes a theory entry from the mutation list of the graph with this URL in the user's context
 * collection, by running an XUpdate through the XUpdate query service.
 */
public class RevokeTheoryTag extends TagSupport {
	protected String theoryName;
	protected String theoryGraphURL;

	public void setTheoryName( String theoryName ) {
		System.err.println( "theory set" );
		this.theoryName = theoryName;
	}

	public void setTheoryGraphURL( String theoryGraphURL ) {
		System.err.println( "URL set" );
		this.theoryGraphURL = theoryGraphURL;
	}

	public void doTag( XMLOutput xml ) throws JellyTagException {
		System.err.println( "GrantTheoryTag called" );
		PropertySet properties = Properties.instance().getPropertySet();

		// The collection location is the context URL directly followed by the path, both read from
		// the OXF property set.
		String mContextUrl = properties.getString("org.dalbemex.context.url");
		String mContextPath = properties.getString("org.dalbemex.context.path");
		JellyContext jellycontext = this.getContext();
		
		// These lookups run before the try: a missing instance or mathdoxcontext variable, or a
		// missing resource, username or password node, throws out of the tag.
		Node instance = (Node) jellycontext.getVariable("instance");
		((Node) instance.selectObject("/*/resource")).getText();
		Node mathdoxcontext = (Node) jellycontext.getVariable("mathdoxcontext");
		String user = ((Node) mathdoxcontext.selectObject("/*//username")).getText();
		String password = ((Node) mathdoxcontext.selectObject("//password")).getText();
		
		Database database = null;
		Collection collection = null;
		try{
			// initialize the database driver
			String driver = "org.exist.xmldb.DatabaseImpl";
			// The eXist driver is registered before getCollection so that its xmldb URL can be
			// resolved.
			Class cl = Class.forName(driver);
			database = (Database) cl.newInstance();
			DatabaseManager.registerDatabase(database);

			//connect to the dalbemex context collection.
			collection = DatabaseManager.getCollection( mContextUrl+ mContextPath, user, password );
			
			//Get a reference to the XUpdate service of the database.
			XUpdateQueryService xuService = (XUpdateQueryService) collection.getService("XUpdateQueryService", "1.0");
						
			// Names go into the select XPath as string literals, and attributeValue then escapes
			// the whole path for the single-quoted attribute. For example, theory a'b becomes
			// "a&apos;b".
			String query = "<xupdate:modifications version='1.0' " +
			"xmlns:xupdate='http://www.xmldb.org/xupdate'>" +
			"<xupdate:remove select='" + attributeValue("//graphs[@url=" + xpathLiteral(this.theoryGraphURL) + "]/mutation/theory[text()=" + xpathLiteral(this.theoryName) + "]") + "'/>" +
			"</xupdate:modifications>";
			
			System.err.println("DELETE XQUERY :"+query);
			//running updates with java.
			xuService.update(query);
		}
		catch (Exception e){
			// Any failure is printed with its message and fails the tag.
			System.err.println("Failed to store a mathdoxcontext mutation. Exception was:\n "+ e.getMessage());
			throw new JellyTagException(e);
		}
		finally {
			try {
				if (collection != null) collection.close();
			} catch (Exception e) {
				System.err.println(e);
			}
		}
	}

	/**
	 * Prefers double quotes. With both kinds it splits on '"': a"b'c becomes concat("a", '"',
	 * "b'c").
	 */
	private static String xpathLiteral(String value) {
		String text = String.valueOf(value);
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		String[] parts = text.split("\"", -1);
		StringBuilder sb = new StringBuilder("concat(");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", '\"', ");
			}
			sb.append('"').append(parts[i]).append('"');
		}
		return sb.append(')').toString();
	}

	/**
	 * Escapes text for a single-quoted XML attribute. '{' and '}' become character references.
	 * '"' and '>' pass through.
	 */
	private static String attributeValue(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '\'': sb.append("&apos;"); break;
			case '{': sb.append("&#123;"); break;
			case '}': sb.append("&#125;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
