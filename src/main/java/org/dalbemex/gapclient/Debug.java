package org.dalbemex.gapclient;

/**
 * Switches the trace output of the CAS client on or off.
 */
public class Debug {

    protected static boolean verbose = false;

    public static void setVerbose(boolean verbose) {
	Debug.verbose = verbose;
    }
}
