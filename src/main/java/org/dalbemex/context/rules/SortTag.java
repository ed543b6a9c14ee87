package org.dalbemex.context.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * This tag can generate the sorted list of values. Example:
 * 
 * <oom:sort>
 * 	<oom:collection value="..." />
 * <oom:sort/>
 * 
 * or
 * 
 * <oom:sort sort="x" var="sx" />
 * 
 * Returns:
 * 
 * An Collection object containing the sorted content.
 * 
 */
public class SortTag extends TagSupport {
	/**
	 * Set by either sort or collection, and the last setter called wins.
	 */
	protected Collection collection;
	protected String var;
	/**
	 * The variable where the result in stored.
	 * @param var
	 */
	public void setVar(String var) {
		this.var = var;
	}

	/**
	 * The collection object or array to sort.
	 * @param obj
	 */
	public void setSort(Object obj){
		// A value that is neither a Collection nor an object array is ignored, leaving collection
		// as it was.
		if(obj instanceof Collection){
			this.collection = (Collection)obj;
		}else if(obj instanceof Object[]){
			collection = Arrays.asList((Object[]) obj);
		}
	}

	/**
	 * The collection object of interest.
	 * @param collection
	 */
	public void setCollection(Collection collection) {
		this.collection = collection;
	}
	
	public void doTag(XMLOutput in) throws MissingAttributeException, JellyTagException{
		// With no collection, var is set to null before var is checked, so this path never reports
		// a missing var.
		if(null == collection){
			getContext().setVariable(var, null);
			return;
		}

		if (var == null || "".equals(var))
			throw new RuntimeException("var attribute is not set");
		else {
			ArrayList<Comparable> result = new ArrayList();
			result.addAll(collection);
			// A copy is sorted by natural order, leaving the input unchanged. Mixed or
			// non-Comparable elements throw ClassCastException.
			Collections.sort(result);
			getContext().setVariable(var, result);
		}
	}

}
