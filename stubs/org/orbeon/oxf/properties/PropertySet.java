/*
 * Stand-in for the host platform's (Orbeon) property set: the values of the
 * settings file.
 */
package org.orbeon.oxf.properties;

public class PropertySet {

    protected java.util.Properties values;

    public PropertySet(java.util.Properties values) {
        this.values = values;
    }

    public String getString(String name) {
        String value = values.getProperty(name);
        return value == null ? null : value.trim();
    }

    public Integer getInteger(String name) {
        String value = getString(name);
        return value == null ? null : Integer.valueOf(value);
    }
}
