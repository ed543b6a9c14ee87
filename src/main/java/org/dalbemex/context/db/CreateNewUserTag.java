/*
 * Jelly tag that registers a new user by passing its user name, password and group attributes,
 * together with the current Jelly context, to XPathAccesObject.addUser when the tag runs.
 */
package org.dalbemex.context.db;

import org.apache.commons.jelly.JellyTagException;
import org.apache.commons.jelly.MissingAttributeException;
import org.apache.commons.jelly.TagSupport;
import org.apache.commons.jelly.XMLOutput;

public class CreateNewUserTag extends TagSupport {
    
    protected String userName="";
    protected String passwd="";
    protected String group="";
    
    public CreateNewUserTag() {
    }
    
    public void setUserName(String value) {
        userName=value;
    }
    public void setPasswd(String value) {
        passwd=value;
    }
    public void setGroup(String value) {
        group=value;
    }
    
    public void doTag(XMLOutput arg0) throws MissingAttributeException,
            JellyTagException {
        
        // Only the user name is checked. An unset or empty name stops the tag before anything is
        // stored, while passwd and group may stay empty.
        if ("".equals(userName)) {
            throw new MissingAttributeException("UserName not set");
        }
        XPathAccesObject.addUser(userName, passwd, group, getContext());
    }
}
