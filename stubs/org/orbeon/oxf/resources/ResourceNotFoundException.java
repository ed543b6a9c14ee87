/*
 * Stand-in for the host platform's (Orbeon) missing-resource error.
 */
package org.orbeon.oxf.resources;

public class ResourceNotFoundException extends RuntimeException {

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
