import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import processing.core.PImage;

/** The cards and their text fields, driven with clicks and keys, seen in the window and the stream. */
class CardsTest {
    static final int CARD_COLOUR = 0xFFE6E6DC; // card.png
    static final String VALUE = "\\|([^|]+)\\|";
    
    @Test
    void titleSlidesTheCardAndItsTagsChangeTheStream() throws Exception {
        puppetShowUI sketch = RunningSketch.sketch;
        RunningSketch.calibratedCard(0);
        // Open, the card's top edge is at 596 - 160 - 30 = 406.
        assertNotEquals(CARD_COLOUR, (int) RunningSketch.onSketchThread(() -> sketch.get(270, 404)));
        assertEquals(CARD_COLOUR, (int) RunningSketch.onSketchThread(() -> sketch.get(270, 408)));
        try (RunningSketch.PuppetClient client = new RunningSketch.PuppetClient()) {
            // Each click waits for the stream to show its tag, so the next click acts on a settled
            // card.
            client.afterClick(0, 215, 18, "\\|<no bone>\\|pitch\\|"); // ON
            // Without MULTILINE, ^ ties the match to the first message after the click, so an
            // older line holding the old tag can't satisfy it.
            client.afterClick(0, 175, 72, "^[^|]*\\|<no bone>\\|yaw\\|"); // YAW
            client.afterClick(0, 225, 72, "^[^|]*\\|<no bone>\\|roll\\|"); // ROLL
            // The disc's top edge is at y 22 or 23 of 60: (22 - 30) / 30 = -0.27, which the range
            // -1..1 leaves as it is.
            String y = client.afterClick(0, 295, 54, "^[^|]*\\|<no bone>\\|roll" + VALUE).group(1); // Y AXIS
            assertEquals(-0.25f, Float.parseFloat(y), 0.02f);
            String x = client.afterClick(0, 220, 54, "^[^|]*\\|<no bone>\\|roll" + VALUE).group(1); // X AXIS
            assertEquals(-0.19f, Float.parseFloat(x), 0.02f);
            client.afterClick(0, 110, 72, "^[^|]*\\|<no bone>\\|pitch\\|"); // PITCH
            // Once OFF, nothing more may arrive within half a second.
            RunningSketch.clickCard(0, 290, 18); // OFF
            client.clear();
            assertEquals("", client.read(500));
        } finally {
            // OFF again, so a failure above still leaves the card off for later tests.
            RunningSketch.clickCard(0, 290, 18);
            RunningSketch.closeCard(0);
        }
        // Closed, the card slides down: 408 is above it again, 568 lies on it.
        assertNotEquals(CARD_COLOUR, (int) RunningSketch.onSketchThread(() -> sketch.get(270, 408)));
        assertEquals(CARD_COLOUR, (int) RunningSketch.onSketchThread(() -> sketch.get(270, 568)));
    }
    
    @Test
    void fieldsTakeTypingAndShowInTheTitleAndTheStream() throws Exception {
        RunningSketch.calibratedCard(0);
        try (RunningSketch.PuppetClient client = new RunningSketch.PuppetClient()) {
            assertTrue(titleInk(100) > 0); // "<NO BONE>" reaches past x 100
            RunningSketch.clickCard(0, 150, 38); // BONE NAME
            // One backspace more than "<no bone>" has; the backtick is refused.
            RunningSketch.type("\b\b\b\b\b\b\b\b\b\bar`m\n");
            assertEquals(0, titleInk(100)); // "ARM" is shorter
            RunningSketch.clickCard(0, 150, 92); // RANGE FROM
            // The range starts as -1..1: two backspaces clear "-1", one clears "1".
            RunningSketch.type("\b\b0");
            RunningSketch.clickCard(0, 260, 92); // TO
            RunningSketch.type("\b10");
            // 0 + (10 - 0) * 0.4 for the disc's place.
            String value = client.afterClick(0, 215, 18, "\\|arm\\|pitch" + VALUE).group(1); // ON
            assertEquals(4.0f, Float.parseFloat(value), 0.15f);
            // With BINARY and a blob in view the value is the range's FROM, 0 here, as it is -1
            // for the range -1..1.
            client.afterClick(0, 285, 72, "^[^|]*\\|arm\\|0\\|"); // BINARY
        } finally {
            // Puts back PITCH, OFF, "<no bone>" and the range -1..1 that the other tests expect.
            RunningSketch.clickCard(0, 110, 72); // PITCH
            RunningSketch.clickCard(0, 290, 18); // OFF
            RunningSketch.clickCard(0, 150, 38);
            RunningSketch.type("\b\b\b<no bone>\n");
            RunningSketch.clickCard(0, 150, 92);
            RunningSketch.type("\b-1");
            RunningSketch.clickCard(0, 260, 92);
            RunningSketch.type("\b\b1");
            RunningSketch.closeCard(0);
        }
    }
    
    /** Dark pixels of the open first card's title, right of card x inFromX. */
    static int titleInk(int inFromX) {
        // A 100 by 20 strip just above the open card's origin, from inFromX on.
        PImage title = RunningSketch.onSketchThread(() -> RunningSketch.sketch.get(RunningSketch.CARD_X[0] + inFromX, RunningSketch.OPEN_Y - 20, 100, 20));
        int dark = 0;
        for (int pixel : title.pixels) {
            // A blue channel under 100 counts as dark ink.
            dark += ((pixel & 0xFF) < 100) ? 1 : 0;
        }
        return dark;
    }
}
