/*
 * Stand-in for the RIACA phrasebook of a GAP server: evaluates in-process,
 * see SocketPhrasebook.
 */
package nl.tue.win.riaca.gap.phrasebook;

import nl.tue.win.riaca.openmath.phrasebook.SocketPhrasebook;

public class GapNewSocketPhrasebook extends SocketPhrasebook {
}
