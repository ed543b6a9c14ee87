/*
 * Stand-in for the host platform's (Orbeon) properties: reads one properties
 * file, named by the system property "dalbemex.properties".
 */
package org.orbeon.oxf.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Properties {

    protected static Properties instance;

    protected PropertySet propertySet;

    protected Properties(PropertySet propertySet) {
        this.propertySet = propertySet;
    }

    /**
     * Reads one Java properties file once, where Orbeon loads its properties from XML files.
     */
    public static synchronized Properties instance() {
        if (instance == null) {
            String file = System.getProperty("dalbemex.properties");
            if (file == null)
                throw new IllegalStateException("system property dalbemex.properties names no settings file");
            java.util.Properties values = new java.util.Properties();
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read settings " + file, e);
            }
            instance = new Properties(new PropertySet(values));
        }
        return instance;
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }
}
