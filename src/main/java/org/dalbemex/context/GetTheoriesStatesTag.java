package org.dalbemex.context;

import java.util.Collection;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * Stores a colour name in the context under each theory's ID for owned, available and not owned
 * theories. The defaults are green, blue and red.
 */
public class GetTheoriesStatesTag extends TagSupport {
	/** The URL of the theory graph * */
	protected String theoryGraphURL;
	/** the default name of the color of owned nodes * */
	protected String ownedTheoriesColor = "green";
	/** the default name of the color of available nodes * */
	protected String availableTheoriesColor = "blue";
	/** the default name of the color of not owned nodes * */
	protected String notOwnedTheoriesColor = "red";

	/**
	 * Set the URL of the theory graph
	 * 
	 * @param theoryGraphURL
	 *            the URL of the theory graph
	 */
	public void setTheoryGraphURL(String theoryGraphURL) {
		this.theoryGraphURL = theoryGraphURL;
	}

	/**
	 * Set the name of the color of owned nodes
	 * 
	 * @param ownedTheoriesColor
	 *            the name of the color of owned nodes
	 */
	public void setOwnedTheoriesColor(String ownedTheoriesColor) {
		this.ownedTheoriesColor = ownedTheoriesColor;
	}

	/**
	 * Set the name of the color of available nodes
	 * 
	 * @param availabeTheoriesColor
	 *            the name of the color of available nodes
	 */
	public void setAvailableTheoriesColor(String availabeTheoriesColor) {
		this.availableTheoriesColor = availabeTheoriesColor;
	}

	/**
	 * Set the name of the color of not owned nodes
	 * 
	 * @param notOwnedTheoriesColor
	 *            the name of the color of not owned nodes
	 */
	public void setNotOwnedTheoriesColor(String notOwnedTheoriesColor) {
		this.notOwnedTheoriesColor = notOwnedTheoriesColor;
	}

	public void doTag(XMLOutput output) {
		try {
			System.err.println("START");

			Collection<Theory> ownedTheories = Theories.getOwnedTheories(this
					.getContext(), this.theoryGraphURL);
			Collection<Theory> availableTheories = Theories
					.getAvailableTheories(this.getContext(), this.theoryGraphURL);
			// removeAll below changes this collection in place.
			Collection<Theory> notOwnedTheories = Theories.getAllTheories(this.theoryGraphURL);
			System.err.println("start>\nOWNED" + ownedTheories);
			System.err.println("AVAILABLE" + availableTheories);
			System.err.println("NOTOWNED" + notOwnedTheories + "\n\n");
			// Both owned and available are removed, so what remains gets only the not-owned
			// colour.
			notOwnedTheories.removeAll(ownedTheories);
			System.err.println("NOTOWNED" + notOwnedTheories + "\n\n");
			notOwnedTheories.removeAll(availableTheories);
			System.err.println("NOTOWNED" + notOwnedTheories + "\n\n");
			// Loop order decides clashes: a theory that is both owned and available ends with the
			// available colour, because that loop runs later.
			for (Theory theory : ownedTheories) {
				this.context.setVariable(theory.getID(), this.ownedTheoriesColor);
			}
			for (Theory theory : availableTheories) {
				this.context.setVariable(theory.getID(), this.availableTheoriesColor);
			}
			for (Theory theory : notOwnedTheories) {
				this.context.setVariable(theory.getID(), this.notOwnedTheoriesColor);
			}
		} catch (Exception e) {
			System.err.println("XMLDBException!!! " + e);
			e.printStackTrace();
			System.err.println(e);
		}
	}
}
