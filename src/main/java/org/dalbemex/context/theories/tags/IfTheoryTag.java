package org.dalbemex.context.theories.tags;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.db.XPathAccesObject;
import org.dalbemex.context.theories.delegate.IfTheory;
import org.xmldb.api.base.ResourceSet;

public class IfTheoryTag extends TagSupport{
	protected String theoryName;
	protected String docid;
	protected boolean negate;
	protected String theoryGraphURL;
	
	public void setTheoryGraphURL(String theoryGraphURL) {
		this.theoryGraphURL = theoryGraphURL;
	}
	
	public void setDocid(String docid) {
		this.docid = docid;
	}
	
	public void settheoryName(String theoryName) {
		// A leading "!" sets negate and is stripped, so "!Algebra" tests "Algebra" negated. A null
		// name throws here. negate is set anew for each name.
		negate = false;
		if (theoryName.toUpperCase().startsWith("!")){
			negate = true;
			theoryName = theoryName.substring(1,theoryName.length()).trim();
		}
		this.theoryName = theoryName;
		
	}
	
	/**
	 * Invokes the body if the theory test succeeds, or fails when negated
	 * @see org.apache.commons.jelly.Tag#doTag(org.apache.commons.jelly.XMLOutput)
	 */
	public void doTag(XMLOutput output){
		boolean ifResult = false;
		try{
			ifResult = IfTheory.ifTheory(this.getContext(),theoryName,docid,this.theoryGraphURL);
			// The body runs when the result differs from negate. Any exception is printed and the
			// body is skipped.
			if (negate ^ ifResult){

				this.invokeBody(output);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	public void doTag2(XMLOutput output){
		
		try{
			try{	
		
		
		
		// Apostrophes are doubled so a name like "O'Brien" stays inside the quoted literal. A null
		// value is inserted as the text "null".
		String xPathExpr = "/theorygraphs/graph[@url='"+escapeLiteral(theoryGraphURL)+"']//theory[text()=\'"+escapeLiteral(theoryName)+"\']";
		
		
		ResourceSet result = XPathAccesObject.executeXPath(xPathExpr,getContext(),null,"theorygraph");
		
		// The comparison binds tighter than ^, so this is (size > 0) XOR negate.
		if (result.getSize()>0 ^ negate){
			this.invokeBody(output);
		}
		}catch (Exception ex){
			ex.printStackTrace();	
		}
		
		}catch (Throwable th){
			throw th;
		}
	}

	/** Doubles apostrophes so the value stays inside a single-quoted literal */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
