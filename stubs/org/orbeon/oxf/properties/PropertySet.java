/*
 * Stand-in for the host platform's (Orbeon) property set: the values of the
 * settings file. A value may name a system property as ${name}, e.g.
 * ${user.dir} for the working folder.
 */
package org.orbeon.oxf.properties;

public class PropertySet {

    protected java.util.Properties values;

    public PropertySet(java.util.Properties values) {
        this.values = values;
    }

    public String getString(String name) {
        String value = values.getProperty(name);
        if (value == null)
            return null;
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\$\\{([^}]+)\\}").matcher(value.trim());
        StringBuffer expanded = new StringBuffer();
        while (matcher.find())
            matcher.appendReplacement(expanded, java.util.regex.Matcher.quoteReplacement(System.getProperty(matcher.group(1), "")));
        return matcher.appendTail(expanded).toString();
    }

    public Integer getInteger(String name) {
        String value = getString(name);
        return value == null ? null : Integer.valueOf(value);
    }
}
