/*
 * Stand-in for the RIACA phrasebook error: the CAS could not evaluate a request.
 */
package nl.tue.win.riaca.openmath.phrasebook;

public class PhrasebookException extends Exception {

    public PhrasebookException(String message) {
        super(message);
    }
}
