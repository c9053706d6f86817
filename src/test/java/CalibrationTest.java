import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** CALIBRATE samples the window centre for 4.9 seconds, then the tracker follows that colour. */
class CalibrationTest {
    @Test
    void calibrateTakesTheCentreColourAfterItsTime() throws Exception {
        try (RunningSketch.PuppetClient client = new RunningSketch.PuppetClient()) {
            RunningSketch.openCard(1);
            RunningSketch.clickCard(1, 215, 18); // ON, with no colour yet: no blob
            // With no blob the card sends 1 as its value; waiting for it also puts the stream in
            // place before the timing starts.
            client.await("\\|<no bone>\\|1\\|", 5000);
            long start = System.currentTimeMillis();
            RunningSketch.clickCard(1, 50, 120); // CALIBRATE
            // Drops the no-blob lines sent while sampling, so the match below is a value sent
            // after calibration.
            client.clear();
            // The red disc at the centre, not the grey around it: the value of the disc's place.
            String value = client.await("\\|<no bone>\\|pitch\\|([^|]+)\\|", 10000).group(1);
            // An earlier value would mean the tracker had its colour before the 4.9 seconds of
            // sampling were over.
            assertTrue(System.currentTimeMillis() - start >= 4700);
            assertEquals(-0.19f, Float.parseFloat(value), 0.02f);
        } finally {
            RunningSketch.clickCard(1, 290, 18); // OFF
            RunningSketch.closeCard(1);
        }
    }
}
