/*
 * Stand-in for the webcam (processing.video.Capture): there is no camera here. Its frames come
 * from the image file named by the system property camera.image (default stubs/camera.png),
 * read again for each frame and scaled to the requested size.
 */
package processing.video;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import processing.core.PApplet;
import processing.core.PImage;

public class Capture extends PImage {
    private PApplet parent;
    private int fps;
    private int lastFrameTime;
    private int[] newestFrame;
    
    public Capture(PApplet inParent, int inWidth, int inHeight, int inFps) {
        super(inWidth, inHeight);
        parent = inParent;
        fps = inFps;
        lastFrameTime = -1000;
        // pre() runs on the sketch's own thread before each draw(), so no frame is half written.
        parent.registerMethod("pre", this);
    } // end constructor
    
    public void pre() {
        if (parent.millis() - lastFrameTime < 1000 / fps) {
            return;
        } // end not yet
        lastFrameTime = parent.millis();
        BufferedImage image = null;
        try {
            image = ImageIO.read(new File(System.getProperty("camera.image", "stubs/camera.png")));
        } catch (IOException e) {
        } // end try read
        if (image == null) {
            // A frame that can't be read is skipped.
            return;
        } // end no frame
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        newestFrame = scaled.getRGB(0, 0, width, height, null, 0, width);
        try {
            // A sketch without captureEvent(Capture) makes this stub throw on every frame, unlike
            // the video library, which then just calls nothing.
            parent.getClass().getMethod("captureEvent", Capture.class).invoke(parent, this);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } // end try event
    } // end pre
    
    public void read() {
        if (newestFrame != null) {
            System.arraycopy(newestFrame, 0, pixels, 0, pixels.length);
            updatePixels();
        } // end if frame
    } // end read
} // end Capture
