/*
 * Stand-in for the host platform's (Orbeon) resource manager: resources are
 * files below the folder named by the setting "oxf.resources.dir".
 */
package org.orbeon.oxf.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ResourceManager {

    protected File root;

    public ResourceManager(File root) {
        this.root = root;
    }

    public InputStream getContentAsStream(String key) {
        try {
            return new FileInputStream(new File(root, key));
        } catch (FileNotFoundException e) {
            throw new ResourceNotFoundException("Cannot find resource " + key);
        }
    }
}
