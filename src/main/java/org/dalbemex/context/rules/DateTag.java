/*
 * Formats a date. It parses the date attribute with sourceFormat, or takes the current time when
 * date is null or empty, then formats the result with dateFormat. The resulting string is stored
 * in the named context variable or, when there is no var, written to the output.
 */
package org.dalbemex.context.rules;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;
import org.xml.sax.SAXException;

public class DateTag extends TagSupport {

    /**
     * The jelly variable this tag sets in the context
     */
    protected String var = "";
    protected String date = ""; 
    /**
     * Default output pattern: day-month-year followed by a 24-hour time with seconds.
     */
    protected String dateFormat = "dd-MM-yyyy HH:mm:ss";
    protected String sourceFormat = "yyyyMMddHHmmss";
    
    
    public DateTag() {
    }

    public void setVar(String var) {
        this.var = var;
    }

    public void setDate(String date) {
        this.date = date;
    }
    
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
    public void setSourceFormat(String sourceFormat) {
        this.sourceFormat = sourceFormat;
    }
    

    public void doTag(XMLOutput output)
            throws MissingAttributeException, JellyTagException {

        Date result = null;
        
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        // Both formatters are built from the field values at the moment doTag runs.
        SimpleDateFormat stringFormatter = new SimpleDateFormat(sourceFormat);
        
        
        if(this.date != null && !"".equals(this.date)) {
            try {
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead
                // of failing; text that does not match the pattern throws, and the exception is
                // rethrown unchecked.
                result = stringFormatter.parse(date);
            } catch (ParseException ex) {
                throw new RuntimeException(ex);
            }  
        }
        else {
            result = new Date();
        }
        
        
        String resultstring = formatter.format(result);


        System.err.println(resultstring);


        // Unlike the other tags here, var is checked first, and writing to the output is the
        // fallback.
        if (var != null && !"".equals(var)) {
            getContext().setVariable(var, resultstring);
        } else {

            try {
                output.write(resultstring + "");
            } catch (SAXException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
