/*
 * Stand-in for the RIACA phrasebook of a Mathematica server: evaluates
 * in-process, see SocketPhrasebook.
 */
package nl.tue.win.riaca.mathematica.phrasebook;

import nl.tue.win.riaca.openmath.phrasebook.SocketPhrasebook;

public class MathematicaSocketPhrasebook extends SocketPhrasebook {
}
