/*
 * Runs the example page script as it stands, without the PageScripts wrapper, and expects its
 * document id and answer with every mdc: tag replaced.
 */
package org.dalbemex.context;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StartTest {

    @Test
    public void theExamplePageRunsAndEveryTagResolves() throws Exception {
        String output = PageScripts.runFile(new File("examples/page.jelly"));
        assertTrue(output, output.contains("<docid>algebra</docid>"));
        assertTrue(output, output.contains("<answer>7</answer>"));
        assertFalse(output, output.contains("mdc:"));
    }
}
