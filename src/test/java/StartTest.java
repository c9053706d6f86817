/*
 * Checks the shared running sketch after startup: fonts and the card image are loaded, a client on
 * port 4906 is announced on standard output, and the mirror image is 160 pixels wide.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/** The start: setup() with the shipped data files, the server on port 4906 and the camera. */
class StartTest {
    @Test
    void startsWithDataFilesServesClientsAndShowsCameraFrames() throws Exception {
        puppetShowUI sketch = RunningSketch.sketch;
        assertNotNull(sketch.arial24);
        assertNotNull(sketch.arial12);
        assertNotNull(sketch.harmony8);
        assertEquals(330, sketch.bckdCard.width);
        // Earlier tests may have connected too, so the wait is for one more than the count so far.
        int connected = RunningSketch.printedCount("Client connected on 127.0.0.1");
        try (RunningSketch.PuppetClient client = new RunningSketch.PuppetClient()) {
            RunningSketch.awaitPrinted("Client connected on 127.0.0.1", connected + 1, 5000);
        }
        RunningSketch.frames(5);
        assertEquals(160, RunningSketch.onSketchThread(() -> sketch.mirrorImage.width));
    }
}
