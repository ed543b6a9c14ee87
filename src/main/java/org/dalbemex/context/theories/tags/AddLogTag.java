package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.relations.ContextDocument;

public class AddLogTag extends TagSupport  {
	
	protected String resource, name, type, action, message;
	
	public AddLogTag() {
		
	}
	
	public void setName(String s) {
		this.name = s;
	}
	
	public void setResource(String s) {
		this.resource = s;
	}

	/**
	 * Affected name of knowledge you wish to read out, for example 'read',
	 * 'mastered' are valid examples
	 * @param action
	 */
	public void setAction(String action) {
		this.action  = action;
	}

	/**
	 * The message to log; when not set, the body text of the tag is used
	 * @param msg
	 */
	public void setMessage(Object msg) {
		System.err.println("Messagelogging " + msg);
		// msg must not be null; only its string form is kept.
		this.message = msg.toString();
	}

	public void doTag(XMLOutput output)
	{
			System.err.println("calling log " + message);

			ContextDocument contextDocument = 
				TheoryGraphManager.getInstance().getDocument(getContext());
				
			try {
				// The body text is used only when no message attribute was set.
				String text = message;
				if(text==null) {
					text = getBodyText();
				}
				XPathAccesObject.addLog(getContext(), 
						this.resource, 
						contextDocument.getDocID(), 
						this.name, 
						this.action, 
						text);
			} catch(Exception e) {
				// Failures while reading the body or writing the log are rethrown unchecked, so
				// the tag fails instead of logging nothing.
				throw new RuntimeException(e);
			}
			
		}
}
