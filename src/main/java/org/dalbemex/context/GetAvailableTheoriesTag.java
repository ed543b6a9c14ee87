package org.dalbemex.context;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.SAXException;
import org.xmldb.api.base.XMLDBException;

/**
 * Jelly tag that writes or stores theories: by default all available ones from the graph, or, when
 * deprecated is "true", the direct neighbours of theoryName in the given direction.
 */
public class GetAvailableTheoriesTag extends TagSupport {
	public static final String FORWARD = "forward";

	protected String theoryBlock;
	/** The URL of the theory graph **/
	protected String theoryGraphURL;
	protected boolean asXML;
	/**
	 * if this is a String with the value "true" then this tag should behave
	 * like GetNeighbours
	 */
	protected String deprecated;
	/** The type of the result: collection, list or string */
	protected String type;
	protected String direction;
	protected String theoryName;
	/** The name of the variable where the output will be stored in **/
	protected String varName;

	/**
	 * Set the location of the theory graph
	 * 
	 * @param theoryGraphURL
	 *            the URL of the theory graph
	 */
	public void setTheoryGraphURL(String theoryGraphURL) {
		System.err.println("URL set " + theoryGraphURL);
		System.err.println("theorygraphManager"
				+ TheoryGraphManager.getInstance());
		this.theoryGraphURL = theoryGraphURL;
	}

	public void setDirection(String dir) {
		this.direction = dir;
	}

	public void setDeprecated(String depr) {
		this.deprecated = depr;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTheoryName(String nam) {
		this.theoryName = nam;
	}

	public void setVar(String varName) {
		this.varName = varName;
	}

	public void doTag(XMLOutput xml) {
		try {
			Collection<Theory> result;
			// Only the text "true", in any case, selects the neighbour lookup; null or any other
			// value gives all available theories.
			if (!"true".equalsIgnoreCase(this.deprecated)) {
				System.err.println("all available theories");
				result = Theories.getAvailableTheories(this.getContext(),
						this.theoryGraphURL);
			} else {
				System.err.println("direct neighbours");
				result = Theories.getDirectNeighbors(this.getContext(),
						this.theoryGraphURL, this.theoryName, this.direction);
			}
			Object res;
			// type picks the result form: the collection as returned, an ArrayList copy, or the
			// string from getResultAsString. Null or empty means string, and any other value
			// throws.
			if ("collection".equalsIgnoreCase(this.type)) {
				res = result;
			} else if ("list".equalsIgnoreCase(this.type)) {
				res = new ArrayList<Theory>(result);
			} else if (this.type == null || "".equals(this.type)
					|| "String".equalsIgnoreCase(this.type)) {
				res = Theories.getResultAsString(result);
			} else {
				throw new RuntimeException(
						"type attribute did not contain a valid type. Type was: "
								+ this.type
								+ ". Expected 'collection', 'list', 'string' or <empty>");
			}
			// With no var name the result is written as text via toString; otherwise it is stored
			// in the context as is.
			if (this.varName == null || "".equals(this.varName)) {
				xml.write(res.toString());
			} else {
				this.context.setVariable(this.varName, res);
			}
		} catch (XMLDBException exception) {
			exception.printStackTrace();
		} catch (SAXException exception) {
			exception.printStackTrace();
		}
	}
}
