package org.dalbemex.context.util;

import de.congrace.exp4j.ExpressionBuilder;

import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

/**
 * This class provides a surrogate CAS system for some simple
 * cases involving arithmetic, evaluated with exp4j.
 * The result is stored in the given variable.
 * 
 *
 */
public class SurogateCASTag extends TagSupport {

	protected String expression;
	protected String type;
	protected String var;

	/**
	 * Setter method.
	 * @param exp expression to set
	 */
	public void setExpression(String exp) {
		this.expression=exp;
		System.err.println("Expression going in "+expression);
	}
	
	/**
	 * Setter method.
	 * @param t type to set
	 */
	public void setType(String t) {
		this.type=t;
	}
	
	/**
	 * Setter method.
	 * @param v variable to set to
	 */
	public void setVar(String v) {
		this.var=v;
	}
	
	
	@Override
	public void doTag(XMLOutput out) {
		try {
			ExpressionBuilder builder=new ExpressionBuilder(expression);
			// Evaluates as a double. Unless type is int, the text is Java's decimal form, so 3
			// becomes "3.0".
			String ans=cast(builder.build().calculate());;
			// Without a var the answer is computed and dropped. Nothing is written to the output.
			if(var!=null && !"".equals(var)) {
				getContext().setVariable(var, ans);
			}
		} catch(Exception e) {
			System.err.println(e);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Allows for a cast to an integer if the type is "int".
	 * @param number to convert
	 * @return the number as string, truncated for type "int"
	 */
	protected String cast(double number) {
		if("int".equalsIgnoreCase(type)) {
			// The int cast truncates toward zero: 2.9 gives "2", -2.9 gives "-2". Values beyond
			// the int range clamp to its limits, and NaN gives "0".
			return ""+((int) number);
		} else {
			return ""+number;
		}
		
	}

}
