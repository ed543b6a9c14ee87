/*
 * Stand-in for the host platform's (Orbeon) access to its resource manager.
 */
package org.orbeon.oxf.resources;

import java.io.File;

import org.orbeon.oxf.properties.Properties;

public class ResourceManagerWrapper {

    public static ResourceManager instance() {
        return new ResourceManager(new File(Properties.instance().getPropertySet().getString("oxf.resources.dir")));
    }
}
