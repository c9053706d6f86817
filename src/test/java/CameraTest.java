/*
 * Feeds the camera a frame that is blue on its left half and yellow on its right, through the
 * camera.image property, and reads the sketch's images on its own thread. A mirrored image shows
 * yellow at the left end of a row and blue at the right. This holds both in the full-size
 * mirrorImage and in calibrationImage, whose rows are 80 pixels.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The camera view: each frame mirrored full-window, and scaled down for tracking. */
class CameraTest {
    static final int BLUE = 0xFF0000FF;
    static final int YELLOW = 0xFFFFFF00;
    
    @Test
    void framesAreMirroredAndScaledDown() throws Exception {
        BufferedImage frame = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(BLUE));
        g.fillRect(0, 0, 80, 120);
        g.setColor(new Color(YELLOW));
        g.fillRect(80, 0, 80, 120);
        File file = File.createTempFile("halves", ".png");
        ImageIO.write(frame, "png", file);
        puppetShowUI sketch = RunningSketch.sketch;
        System.setProperty("camera.image", file.getPath());
        try {
            int[] expected = {YELLOW, BLUE, YELLOW, BLUE};
            int[] seen = null;
            // seen starts null, so the first check fails; each try waits for one draw, since the
            // new file is read only on a later frame.
            for (int tries = 0; tries < 100 && !java.util.Arrays.equals(expected, seen); ++tries) {
                seen = RunningSketch.onSketchThread(() -> new int[] {
                    sketch.mirrorImage.pixels[60 * 160], sketch.mirrorImage.pixels[60 * 160 + 159],
                    sketch.calibrationImage.pixels[30 * 80], sketch.calibrationImage.pixels[30 * 80 + 79]});
            }
            assertArrayEquals(expected, seen);
        } finally {
            System.clearProperty("camera.image");
            file.delete();
        }
    }
}
