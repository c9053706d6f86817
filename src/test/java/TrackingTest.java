/*
 * Tests colour tracking through the running sketch, a calibrated card and a client reading the
 * stream, and also on trackers and a card built directly and fed PImages made by image and fill.
 * Blob positions are in -1..1, taken from a blob's top-left pixel as (pixel - half size) / half
 * size, and w is a fraction of the image width. The running tests restore camera, mode and card
 * state in finally, because later tests share the one sketch.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import processing.core.PImage;

/** Tracking and streaming: the calibrated colour found as blobs and its place sent to clients. */
class TrackingTest {
    @Test
    void streamsTheDiscPositionThenBinaryThenNoBlob() throws Exception {
        RunningSketch.calibratedCard(0);
        // An all-black frame, which holds none of the calibrated red, so the tracker will find no
        // blob.
        File empty = File.createTempFile("empty", ".png");
        ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "png", empty);
        try (RunningSketch.PuppetClient client = new RunningSketch.PuppetClient()) {
            // The disc's left edge is at x 32 or 33 of 80: (32 - 40) / 40 = -0.2, then mapped to
            // 0.4 of the range -1..1, which is -0.2 again.
            String value = client.afterClick(0, 215, 18, "\\|<no bone>\\|pitch\\|([^|]+)\\|").group(1); // ON
            assertEquals(-0.19f, Float.parseFloat(value), 0.02f);
            // In binary mode the value is -1 while the disc is found; the empty frames below turn
            // it to 1.
            client.afterClick(0, 285, 72, "^[^|]*\\|<no bone>\\|-1\\|"); // BINARY
            System.setProperty("camera.image", empty.getPath());
            // Several frames pass so the camera reads the empty file before clear drops what was
            // sent until now.
            RunningSketch.frames(10);
            client.clear();
            client.await("^[^|]*\\|<no bone>\\|1\\|", 5000);
        } finally {
            System.clearProperty("camera.image");
            empty.delete();
            RunningSketch.clickCard(0, 110, 72); // PITCH
            RunningSketch.clickCard(0, 290, 18); // OFF
            RunningSketch.closeCard(0);
        }
    }
    
    @Test
    void aCardSwitchedOnAndCalibratingBeforeTheFirstFrameWaitsForIt() {
        puppetShowUI sketch = RunningSketch.sketch; // a fourth card, in its window, with no frame yet
        puppetShowUI.PuppetBlobTracker tracker = sketch.new PuppetBlobTracker(80, 60);
        tracker.setMaskColor(0xFFFFFFFF);
        puppetShowUI.ConfigBox card = sketch.new ConfigBox(null, null, null, sketch.new Point(20, 596), null, tracker, null);
        card.mousePressed(sketch.new Point(20 + 215, 596 + 18)); // ON, on the closed card
        card.mousePressed(sketch.new Point(20 + 50, 596 + 120)); // CALIBRATE
        // A tick with no frame yet must not throw; the tick after setFrame then tracks that frame.
        card.tick(0.1f);
        PImage frame = image(80, 60, 0xFF000000);
        fill(frame, 60, 15, 10, 10);
        card.setFrame(frame);
        card.tick(0.1f);
        // w times the 80-pixel width gives the white square's 10 pixels.
        assertEquals(10f, tracker.findLargestBlob().w * 80, 1e-4f);
    }
    
    @Test
    void colourFilterKeepsPixelsWithinTheDistanceOnly() {
        puppetShowUI.PuppetBlobTracker tracker = new puppetShowUI().new PuppetBlobTracker(2, 1);
        tracker.setMaskColor(0xFFFF0000);
        // (255,40,0) is 40 from red and kept as the mask allows; (255,60,0) is 60 away.
        tracker.setInputImg(image(2, 1, 0xFFFF2800, 0xFFFF3C00));
        // Kept pixels come out in the mask colour, the rest black.
        PImage filtered = tracker.filterImage();
        assertEquals(0xFFFF0000, filtered.pixels[0]);
        assertEquals(0xFF000000, filtered.pixels[1]);
    }
    
    @Test
    void centroidAveragesTheBlobsAndLargestPicksTheBiggest() {
        puppetShowUI.PuppetBlobTracker tracker = new puppetShowUI().new PuppetBlobTracker(80, 60);
        tracker.setMaskColor(0xFFFFFFFF);
        tracker.setInputImg(image(80, 60, 0xFF000000));
        tracker.tick(0);
        // No pixel matches the white mask, so there is no blob and null comes back.
        assertNull(tracker.findLargestBlob());
        PImage frame = image(80, 60, 0xFF000000);
        fill(frame, 60, 15, 10, 10); // x (60-40)/40 = 0.5, y (15-30)/30 = -0.5
        fill(frame, 0, 54, 4, 4); // x -1, y 0.8
        tracker.setInputImg(frame);
        tracker.tick(0);
        assertEquals(-0.25f, tracker.getAverageCentroid('x'), 1e-6f);
        assertEquals(0.15f, tracker.getAverageCentroid('y'), 1e-6f);
        assertEquals(0.0f, tracker.getAverageCentroid('z'));
        assertEquals(10f, tracker.findLargestBlob().w * 80, 1e-4f);
    }
    
    /**
     * The last of inPixels fills every pixel past the list, so one colour paints the whole image.
     */
    static PImage image(int inWidth, int inHeight, int... inPixels) {
        PImage image = new PImage(inWidth, inHeight);
        for (int i = 0; i < image.pixels.length; ++i) {
            image.pixels[i] = inPixels[Math.min(i, inPixels.length - 1)];
        }
        return image;
    }
    
    /**
     * Paints in white, the mask colour of these tracker tests, so each rectangle becomes one blob.
     */
    static void fill(PImage inImage, int inX, int inY, int inW, int inH) {
        for (int y = inY; y < inY + inH; ++y) {
            for (int x = inX; x < inX + inW; ++x) {
                inImage.pixels[y * inImage.width + x] = 0xFFFFFFFF;
            }
        }
    }
}
