/*
 * Jelly tag that looks up the set of fragment names recorded for one theory in the current
 * ContextDocument. It either stores that set in a Jelly variable or writes each name to the
 * output, followed by a space and shortened to the part after its resource folder.
 */
package org.dalbemex.context.fragments;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.dalbemex.context.TheoryGraphManager;
import org.dalbemex.context.relations.ContextDocument;
import org.xml.sax.SAXException;

public class UsedResourcesTag extends TagSupport {

	String theory;
    String var;	
    public void setVar(String var) {
        this.var =var;  	
    }
	
	public void setTheory(String theory) {
		this.theory = theory;	
	}
	
	public void doTag(XMLOutput output) throws JellyTagException {
        TheoryGraphManager tgm = TheoryGraphManager.getInstance();
        ContextDocument relations = tgm.getDocument(getContext());
        Set s ;
		try {
			// The map returned by getAllFragmentsNames goes from theory names to sets, so an
			// unknown theory gives null here.
			s = (Set) relations.getAllFragmentsNames(getContext()).get(theory);
			
			// When var is set, the raw set is stored, even if it is null, and nothing is written.
			if (var != null && !"".equals(var)) {
				getContext().setVariable(var, s);
				return;
			}
			
			// A theory without recorded names writes nothing.
			if (s == null) return;
			Iterator i = s.iterator();
			while(i.hasNext()) {
				String str = (String) i.next();
                String[] names=null;
				// The first folder word found decides the split, and the part after its first
				// occurrence followed by a slash is kept: .../exercises/ex1.xml writes ex1.xml. A
				// folder word that is not followed by a slash leaves one part and reaches the
				// message branch below.
				if (str.indexOf("nodalpages")>-1)
					names=str.split("nodalpages/");
				else if (str.indexOf("exercises")>-1)
					names=str.split("exercises/");
				else if (str.indexOf("fragments")>-1)		
					names=str.split("fragments/");
				else if (str.indexOf("examples")>-1)		
				    names=str.split("examples/");
                
                if (names == null) continue;
                
				if (names.length >=2) {
					output.write(names[1]+" ");
				} else { System.err.println("Something strange here. Resource was "+str+" size only "+names.length); }
			}
		} catch (SAXException e) {
			e.printStackTrace();
		}
        
	}
}
