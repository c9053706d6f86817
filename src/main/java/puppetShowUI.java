/*
 * Reads a webcam, mirrors each frame, shrinks it to an 80x60 image, and lets three configuration
 * cards each track a colored blob in that image and stream a value derived from it through a TCP
 * server. Each frame, captureEvent flags a new mirrored frame; draw rebuilds the small image,
 * hands that one image object to all three cards, then ticks and draws each card and the console.
 * Mouse and key events go to every card and the console, and each decides by hit tests and focus
 * whether to act. A card calibrates by averaging the color of a central square; its tracker then
 * keeps pixels near that color, runs blob detection, and, while switched on, sends a message built
 * from the bone name and the blob position. The console logs typed lines and hands them to the
 * server, which writes lines starting with "send " to the connected clients.
 */
import blobDetection.Blob;
import blobDetection.BlobDetection;
import blobDetection.EdgeVertex;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.net.Client;
import processing.net.Server;
import processing.video.Capture;

/**
 * The sketch holding all shared state; the inner classes read its width, height, key and mouse
 * fields and call its drawing methods directly, so everything they draw goes into this one window.
 */
public class puppetShowUI extends PApplet {
    /**
     * Gives the frame and setup flags a known false value; the constructor calls it before
     * Processing runs settings and setup.
     */
    private final void initFlags() {
        newFrame = false;
        setupDone = false;
        calibSetupDone = false;
    }
    
    public puppetShowUI() {
        super();
        initFlags();
    }
    
    int whichFilter;
    public Capture cam;
    /**
     * Set by captureEvent and cleared by draw once the frame has been shrunk, so each camera frame
     * is downscaled only once.
     */
    boolean newFrame;
    boolean setupDone;
    boolean calibSetupDone;
    /**
     * The single server shared by all three cards and the console, so every card's messages and
     * every console "send" go out on the same port.
     */
    public PuppetServer server;
        
    public PuppetBlobTracker faceTracker;
    public PuppetBlobTracker mouthTracker;
    public PuppetBlobTracker thirdTracker;
    
    ConfigBox box1;
    ConfigBox box2;
    ConfigBox box3;
    public Console console;
    
    /**
     * The 80x60 downscaled frame that the trackers and calibration read; draw replaces it with a
     * new object on each new camera frame.
     */
    public PImage calibrationImage;
    /**
     * Holds the camera object itself after it has been mirrored in place; it stays null until the
     * first frame arrives, and draw shows nothing of the video until then.
     */
    public PImage mirrorImage;
    
    //Fonts
    PFont arial24;
    PFont arial12;
    PFont harmony8;
    
    //pimages
    public PImage bckdCard;
    
    /**
     * millis() of the current draw call; together with oldTime it gives the frame time that the
     * cards use for calibration timing.
     */
    public int newTime;
    public int oldTime;
    
    public void settings() {
        // Window is 800x600 with the OpenGL renderer; the calibration square and the card
        // positions are laid out for this size through width and height.
        size(800, 600, "processing.opengl.PGraphicsOpenGL");
    } //end settings
    
    public void setup() {
        arial24 = loadFont("Arial-Black-24.vlw");
        arial12 = loadFont("Arial-Black-12.vlw");
        harmony8 = loadFont("FFFHarmony-8.vlw");
        // Frames are 160x120 at 15 frames per second; draw later halves them on each axis to
        // 80x60.
        cam = new Capture(this, 160, 120, 15);
        newFrame = false;
        // A blank 80x60 image exists before any frame arrives, so the trackers built below are
        // sized to match the images draw will produce.
        calibrationImage = new PImage(80, 60);
        newTime = millis();
        oldTime = millis();
        
        // Port 4906; passing the applet lets the net library call serverEvent when a client
        // connects.
        server = new PuppetServer(this, 4906);
        
        bckdCard = loadImage("card.png");
        // Each card gets its own tracker sized to the calibration image and shares the server;
        // cards sit at x 20, 220 and 420 with their title baseline at y 596, close to the bottom
        // of the 600-pixel window, so only the title row shows until a card is opened.
        box1 = new ConfigBox(arial24, arial12, harmony8, new Point(20, 596), server, new PuppetBlobTracker(calibrationImage.width, calibrationImage.height), bckdCard);
        box2 = new ConfigBox(arial24, arial12, harmony8, new Point(220, 596), server, new PuppetBlobTracker(calibrationImage.width, calibrationImage.height), bckdCard);
        box3 = new ConfigBox(arial24, arial12, harmony8, new Point(420, 596), server, new PuppetBlobTracker(calibrationImage.width, calibrationImage.height), bckdCard);
        
        console = new Console(harmony8, new Point(10, 170), 4, 10, 300);
        // Registering the server means each line entered on the console is also passed to its
        // consoleEvent.
        console.addInteractor(server);
        console.addLine("PuppetShow Server.");
        console.addLine("Running on port " + server.getPort());
        console.addLine("Server Started!");
    }
    
    /**
     * A scrolling four-line log with a title and one input field; Enter copies the field text to
     * the log and to every registered interactor.
     */
    class Console {
        /**
         * A raw list whose entries keyEvent casts to ConsoleInteractor, so only interactors may be
         * added.
         */
        private ArrayList interactors;
        
        private TextTag title;
        private TextBox textbox;
        private TextField textfield;
        
        private boolean bIsActive;
        private boolean bIsVisible;
        
        public Console(PFont font, Point location, int lines, int linespacing, int width) {
            interactors = new ArrayList();
            // The title sits two line spacings plus 2 pixels above the log: 170 - 10*2 - 2 = 148.
            title = new TextTag(font, new Point(location.x, (location.y - (linespacing * 2) - 2)), 100, linespacing);
            title.setText("Puppet Console");
            textbox = new TextBox("ConsoleTextBox", font, lines, linespacing, location, width);
            // The input line starts 12 pixels below the last log row: 170 + 10*4 + 12 = 222.
            textfield = new TextField(font, new Point(location.x, (location.y + (linespacing * lines) + 12)), width, linespacing);
            bIsActive = false;
        } //end constructor
        
        public void draw() {
            title.draw();
            textbox.draw();
            textfield.draw();
        }
        public void tick(float dT) {
        }//end tick
        
        public void addInteractor(ConsoleInteractor inInteractor)
{
            interactors.add(inInteractor);
        } //end addInteractor
        public void removeInteractor(ConsoleInteractor inInteractor)
{
            interactors.remove(inInteractor);
        }//end removeInteractor
        
        /**
         * A key reaches the field only while the console is active, and addCharacter also requires
         * field focus. Enter is handled even when inactive, logging and forwarding the current
         * field text, which may then be empty.
         */
        public void keyEvent(char inKey) {
            if (bIsActive)
{
                textfield.addCharacter(inKey);
            } //end if active
            // The newline itself is never in the field, because addCharacter accepts only
            // printable characters.
            if (inKey == '\n')
{
                addLine(textfield.getText());
                
                for (int i = 0; i < interactors.size(); ++i)
{
                    ((ConsoleInteractor)interactors.get(i)).consoleEvent(textfield.getText());
                } //end i interactors
                // Clearing only after the loop lets every interactor see the same command text.
                textfield.setText("");
            } //end key
        } //end keyEvent;
        
        public void addLine(String inLine) {
            textbox.addLine("> " + inLine);
        }
        /**
         * Keeps the active flag and the field's focus in step, since addCharacter checks focus
         * rather than this flag.
         */
        public void setActive(boolean bActive) {
            bIsActive = bActive;
            if (bIsActive) {
                textfield.setFocus(true);
            } else {
                textfield.setFocus(false);
            }//end set focus
        } //end setActive
        public boolean isActive() {return bIsActive;}//end isActive
        
        /**
         * A click on the input line makes the console active; a click anywhere else makes it
         * inactive.
         */
        public void mousePressed(Point inLocation) {
            setActive(textfield.isHit(inLocation));
        } //end mousePressed
        
    } //end Console
    
    // CAPTURE THE VIDEO!
    public void captureEvent(Capture c) {
        // The video library calls this when a frame is ready; read loads it into cam, and
        // getMirror flips those pixels in place before the frame is flagged for draw.
        c.read();
        mirrorImage = getMirror();
        newFrame = true;
    }//end event
    
    // ========================================================================
    // ========================================================================
    public void draw() {
        // Frame time in seconds: millis going from 1000 to 1067 gives dT = 0.067.
        oldTime = newTime;
        newTime = millis();
        float dT = (newTime - oldTime) / 1000.0f;
        
        // Copy the mirror image into the smaller calibration image
        if ((newFrame == true) && (mirrorImage != null)) {
            newFrame = false;
            // A fresh image per frame, scaled by copy from 160x120 to 80x60; because the cards
            // keep a reference to the previous object, replacing it instead of copying into it
            // leaves that image unchanged while they read it.
            calibrationImage = new PImage(80, 60);
            calibrationImage.copy(mirrorImage, 0, 0, mirrorImage.width, mirrorImage.height, 0, 0, calibrationImage.width, calibrationImage.height);
        }
        
        if ((calibrationImage != null) && (mirrorImage != null)) {
            // The mirror is stretched over the whole window and the thumbnail drawn at (20,20);
            // trackers translate by the same (20,20), so their blob outlines lie over this
            // thumbnail.
            image(mirrorImage, 0, 0, width, height);
            pushMatrix();
            translate(20, 20);
            image(calibrationImage, 0, 0);
            popMatrix();
            
            // All three cards receive the same image object; their ticks only read it.
            box1.setFrame(calibrationImage);
            box2.setFrame(calibrationImage);
            box3.setFrame(calibrationImage);
        }
        
        // Each card ticks before it draws, so a calibration ending or a new message shows in the
        // same frame; the console is drawn last, on top of the cards.
        box1.tick(dT);
        box1.draw();
        box2.tick(dT);
        box2.draw();
        box3.tick(dT);
        box3.draw();
        console.draw();
    } //end draw
    
    public void mousePressed() {
        // Every card and the console get the click and hit-test it in their own coordinates; the
        // console and each card clear their focus on a miss, so clicking elsewhere unfocuses them.
        box1.mousePressed(new Point(mouseX, mouseY));
        box2.mousePressed(new Point(mouseX, mouseY));
        box3.mousePressed(new Point(mouseX, mouseY));
        console.mousePressed(new Point(mouseX, mouseY));
    }
    
    public void keyPressed() {
        // Every key goes to every card and the console; only a field that has focus keeps it.
        box1.keyPressed(key);
        box2.keyPressed(key);
        box3.keyPressed(key);
        console.keyEvent(key);
    } //end key
    
    public void serverEvent(Server s, Client c) {
        // Logs each new client's address; the connection itself is kept by the Server object.
        println("Client connected on " + c.ip());
    } //end serverEvent
    
    /**
     * One card configuring one tracked bone. Its state fields are compared with ==, so they must
     * only ever hold the constants below; of these strings, only the pitch, yaw and roll texts end
     * up in network messages.
     */
    class ConfigBox {
        /**
         * Fraction of the remaining distance the card moves each frame while it slides open or
         * closed.
         */
        static final float INTERP_AMOUNT = 0.3f;
        
        /**
         * Half the side of the calibration square in window pixels, giving an 80x80 square around
         * the window center.
         */
        static final float CALIB_SIZE = 40f;
        /**
         * Seconds of sampling before the calibration color is applied to the tracker.
         */
        static final float CALIB_TIME = 4.9f;
        
        static final String BOX_OPEN = "Box Open";
        static final String BOX_CLOSED = "Box Closed";
        
        static final String TRACKER_ON = "Tracker On";
        static final String TRACKER_OFF = "Tracker Off";
        
        static final String ROT_PITCH = "pitch";
        static final String ROT_YAW = "yaw";
        static final String ROT_ROLL = "roll";
        static final String ROT_BINARY = "binary";
        
        /**
         * The calibration states serve only as identities in comparisons; their text is never
         * printed or sent.
         */
        static final String CALIB_OFF = "dear john";
        static final String CALIB_RUNNING = "white:";
        static final String CALIB_CAPTURE = "a curse word for you";
        
        static final String PARAM_X = "Fool, i am going to used x!";
        static final String PARAM_Y = "y is so much better yo";
        
        /**
         * Fixed capacity of 30; buildBox fills 19 slots, and elementUpdate and killFocus walk only
         * the first elementCount.
         */
        private UIElement[] elements;
        private int elementCount;
        
        private TextTag tag_title;
        private TextTag tag_trackerstatus;
        private TextTag tag_on;
        private TextTag tag_off;
        private TextTag tag_name;
        private TextTag tag_rotationtype;
        private TextTag tag_pitch;
        private TextTag tag_roll;
        private TextTag tag_yaw;
        private TextTag tag_binary;
        private TextTag tag_rangefrom;
        private TextTag tag_rangeto;
        private TextTag tag_calibrate;
        private TextTag tag_param;
        private TextTag tag_x;
        private TextTag tag_y;
        
        private TextField field_name;
        private TextField field_rangefrom;
        private TextField field_rangeto;
        
        /**
         * drawLocation is the eased position drawn each frame; finalDrawLocation is the target and
         * refers to either closedLocation or openLocation.
         */
        private Point drawLocation;
        private Point finalDrawLocation;
        private Point openLocation;
        private Point closedLocation;
        
        private PFont titleFont;
        private PFont tagFont;
        private PFont textBoxFont;
        
        private PImage bck;
        
        private boolean bAllowInteraction;
        
        private String boxState;
        private String trackerState;
        private String rotationState;
        private String paramState;
        private String calibrationState;
        
        /**
         * Seconds of sampling so far; it is reset to zero on each Calibrate click.
         */
        private float calibrationCount;
        
        private PuppetServer network;
        
        private PImage frame;
        private PuppetBlobTracker tracker;
        private ColorArea cArea;
        
        /**
         * A new card starts closed, tracker off, sending pitch, reading the X axis, with no
         * calibration running.
         */
        private final void resetState() {
            boxState = BOX_CLOSED;
            trackerState = TRACKER_OFF;
            rotationState = ROT_PITCH;
            calibrationState = CALIB_OFF;
            paramState = PARAM_X;
        } // end reset
        
        /**
         * Coordinates are relative to the card's top-left and mark text baselines, with each hit
         * area extending upward; tags given zero width or height, such as the headings, can never
         * be hit. The title's area is 0 < x < 200 and -25 < y < 0.
         */
        private final void buildBox() {
            tag_title = new TextTag(titleFont, new Point(0, 0), 200, 25);
            tag_title.setText("<NO BONE>");
            addElement(tag_title);
            
            tag_trackerstatus = new TextTag(tagFont, new Point(0, 24), 0, 0);
            tag_trackerstatus.setText("TRACKER STATUS");
            addElement(tag_trackerstatus);
            
            tag_on = new TextTag(tagFont, new Point(200, 24), 30, 12);
            tag_on.setText("ON");
            addElement(tag_on);
            tag_off = new TextTag(tagFont, new Point(275, 24), 30, 12);
            tag_off.setText("OFF");
            addElement(tag_off);
            
            tag_name = new TextTag(tagFont, new Point(0, 42), 0, 0);
            tag_name.setText("BONE NAME");
            addElement(tag_name);
            
            tag_param = new TextTag(tagFont, new Point(0, 60), 0, 0);
            tag_param.setText("PARAMTER");
            addElement(tag_param);
            
            tag_x = new TextTag(tagFont, new Point(200, 60), 46, 12);
            tag_x.setText("X AXIS");
            addElement(tag_x);
            
            tag_y = new TextTag(tagFont, new Point(275, 60), 46, 12);
            tag_y.setText("Y AXIS");
            addElement(tag_y);
            
            tag_rotationtype = new TextTag(tagFont, new Point(0, 78), 0, 0);
            tag_rotationtype.setText("SEND");
            addElement(tag_rotationtype);
            tag_pitch = new TextTag(tagFont, new Point(90, 78), 42, 12);
            tag_pitch.setText("PITCH");
            addElement(tag_pitch);
            tag_yaw = new TextTag(tagFont, new Point(160, 78), 35, 12);
            tag_yaw.setText("YAW");
            addElement(tag_yaw);
            tag_roll = new TextTag(tagFont, new Point(210, 78), 35, 12);
            tag_roll.setText("ROLL");
            addElement(tag_roll);
            tag_binary = new TextTag(tagFont, new Point(260, 78), 54, 12);
            tag_binary.setText("BINARY");
            addElement(tag_binary);
            
            tag_rangefrom = new TextTag(tagFont, new Point(0, 96), 0, 0);
            tag_rangefrom.setText("RANGE FROM");
            addElement(tag_rangefrom);
            tag_rangeto = new TextTag(tagFont, new Point(200, 96), 0, 0);
            tag_rangeto.setText("TO");
            addElement(tag_rangeto);
            
            tag_calibrate = new TextTag(titleFont, new Point(0, 132), 150, 24);
            tag_calibrate.setText("CALIBRATE");
            addElement(tag_calibrate);
            
            // Fields are registered after the tags, so they draw over them; the defaults map the 0
            // to 1 tracker position onto the range -1 to 1.
            field_name = new TextField(textBoxFont, new Point(126, 42), 150, 10);
            field_name.setText("<no bone>");
            addElement(field_name);
            field_rangeto = new TextField(textBoxFont, new Point(240, 96), 60, 10);
            field_rangeto.setText("1");
            addElement(field_rangeto);
            field_rangefrom = new TextField(textBoxFont, new Point(126, 96), 60, 10);
            field_rangefrom.setText("-1");
            addElement(field_rangefrom);
        } // end buildBox
        
        /**
         * There is no bounds check; callers must stay within the 30 slots, or the store throws
         * ArrayIndexOutOfBoundsException.
         */
        private final void addElement(UIElement inElement) {
            elements[elementCount] = inElement;
            ++elementCount;
        } // end addElement
        
        public ConfigBox(PFont inTitleFont, PFont inTagFont, PFont inTextFont, Point inTopLeft, PuppetServer inNetwork, PuppetBlobTracker inTracker, PImage inBck) {
            titleFont = inTitleFont;
            tagFont = inTagFont;
            textBoxFont = inTextFont;
            
            // Separate copies, so easing drawLocation never moves the open or closed anchors;
            // opening lifts the card 160 pixels, from y 596 to y 436.
            closedLocation = inTopLeft.copy();
            openLocation = inTopLeft.copy();
            openLocation.y -= 160f;
            drawLocation = inTopLeft.copy();
            finalDrawLocation = closedLocation;
            
            network = inNetwork;
            
            tracker = inTracker;
            // Blob outlines are drawn whenever the card's tracker is on.
            tracker.setDrawBlobs(true);
            // The square is centered in the window using the applet's size: for 800x600 it spans
            // (360,260) to (440,340).
            cArea = new ColorArea(PApplet.parseInt(width/2 - CALIB_SIZE), PApplet.parseInt(height/2 - CALIB_SIZE), PApplet.parseInt(width/2 + CALIB_SIZE), PApplet.parseInt(height/2 + CALIB_SIZE));
            
            elements = new UIElement[30];
            elementCount = 0;
            resetState();
            buildBox();
            bck = inBck;
        } // end constructor
        
        public void tick(float dT) {
            // Waits for the first frame from setFrame; the tracker can't filter a null frame.
            if ((trackerState == TRACKER_ON) && (frame != null)) {
                tracker.setInputImg(frame);
                tracker.tick(dT);
                if (network != null) {
                    // Every value message starts "|name|rotation|", with the bone name taken from
                    // the field, not from the title.
                    String message = "|" + field_name.getText() + '|' + rotationState + '|';
                    if (tracker.findLargestBlob() != null) {
                        float value;
                        // Picks which axis of the averaged blob position drives the value.
                        if (paramState == PARAM_X) {
                            value = tracker.getAverageCentroid('x');
                        } else {
                            value = tracker.getAverageCentroid('y');
                        }
                        // Maps the centroid from -1..1 to 0..1: for example, -0.5 becomes 0.25.
                        value = (value + 1) / 2.0f;
                        
                        // The range fields are parsed on every tick, so edits take effect at once;
                        // PApplet.parseFloat returns NaN for text that isn't a number, and that
                        // NaN then appears in the message.
                        float rangeFrom = PApplet.parseFloat(field_rangefrom.getText());
                        float rangeTo = PApplet.parseFloat(field_rangeto.getText());
                        // Linear map into the typed range. With Y selected, range 0 to 90, and a
                        // single blob with yMin 0.25: 0.25*60 = 15, (15 - 30)/30 = -0.5, (-0.5 +
                        // 1)/2 = 0.25, and 0 + 90*0.25 = 22.5, so the message is "|jaw|yaw|22.5".
                        value = rangeFrom + ((rangeTo - rangeFrom) * value);
                        message += value;
                        
                        if (rotationState != ROT_BINARY) {
                            network.sendString(message);
                        }
                        else {
                            // Binary mode sends the range-from text in place of the computed
                            // value, for example "|jaw|-1", and also prints it.
                            String binaryMessage = "|" + field_name.getText() + '|' + field_rangefrom.getText();
                            network.sendString(binaryMessage);
                            println(binaryMessage);
                        } // binary message formatting
                    } else {
                        // With no blob, every mode sends the range-to text instead, for example
                        // "|jaw|1".
                        String idleMessage = "|" + field_name.getText() + '|' + field_rangeto.getText();
                        network.sendString(idleMessage);
                    } // end if blob tracker is working
                    
                    
                } // if network
            } // if tracker is on
            
            if (calibrationState != CALIB_OFF) {
                // Sampling and its timer wait for the first frame, as the tracker does.
                if ((calibrationState == CALIB_RUNNING) && (frame != null)) {
                    // Time advances only while frames arrive. Each captureColor replaces the
                    // average rather than adding to it, so the color applied later is the one from
                    // the last frame sampled.
                    calibrationCount += dT;
                    cArea.captureColor(frame);
                    if (calibrationCount >= CALIB_TIME) {
                        calibrationState = CALIB_CAPTURE;
                    }//end done
                } else if (calibrationState == CALIB_CAPTURE) {
                    // The capture state lasts a single tick: it pushes the sampled color to the
                    // tracker and returns to off.
                    calibrationState = CALIB_OFF;
                    println("Roll in the color change");
                    // Forces the alpha to opaque; filterImage uses this mask both to pick matching
                    // pixels and to AND the pixels it keeps.
                    int maskCol = 0xFF000000 | (cArea.getAverageColor() & 0x00FFFFFF);
                    tracker.setAverageColor(cArea.getAverageColor());
                    tracker.setMaskColor(maskCol);
                    // Threshold is a third of the brightness fraction: brightness 150 gives
                    // 150/255 ≈ 0.588, and 0.588/3 ≈ 0.196.
                    tracker.setLuminosityThreshold(cArea.getAverageLuminosity() / 3.0f);
                }// end capture
            }// end if calibration
        } // end tick
        
        public void draw() {
            // Eases toward the target each frame: from 596 toward 436 the card moves to 548, then
            // about 514.4, and so on.
            drawLocation = drawLocation.interp(INTERP_AMOUNT, finalDrawLocation);
            
            noStroke();
            fill(0);
            
            // Blob overlays are drawn in thumbnail coordinates, not relative to the card.
            if (trackerState == TRACKER_ON)
{
            pushMatrix();
            translate(20, 20);
            tracker.draw();
            popMatrix();
            }
            
            pushMatrix();
            translate(drawLocation.x, drawLocation.y);
            // The background is offset up and to the left so the title baseline at y 0 falls
            // inside the card image.
            image(bck, -5, -30);
            drawCard();
            popMatrix();
            // The calibration square is drawn in window coordinates and only while sampling.
            if (calibrationState == CALIB_RUNNING) {cArea.draw();}
        } // end draw
        
        /**
         * Draws a separator bar, then blue highlights behind the selected options; elementUpdate
         * draws the tags over them. Each highlight starts 2 pixels left of the tag and 12 pixels
         * above its baseline.
         */
        private final void drawCard() {
            noStroke();
            fill(0);
            rect(0, 4, 300, 5);
            
            noStroke();
            fill(0, 100, 200);
            
            if (trackerState == TRACKER_ON) {
                rect(tag_on.getLocation().x - 2, tag_on.getLocation().y - 12, tag_on.getWidth(), tag_on.getHeight() + 2);
            } else if (trackerState == TRACKER_OFF) {
                rect(tag_off.getLocation().x - 2, tag_off.getLocation().y - 12, tag_off.getWidth(), tag_off.getHeight() + 2);
            }
            
            if (rotationState == ROT_PITCH)
{
            rect(tag_pitch.getLocation().x - 2, tag_pitch.getLocation().y - 12, tag_pitch.getWidth() + 2, tag_pitch.getHeight() + 2);
            } else if (rotationState == ROT_YAW) {
            rect(tag_yaw.getLocation().x - 2, tag_yaw.getLocation().y - 12, tag_yaw.getWidth() + 2, tag_yaw.getHeight() + 2);
            }  else if (rotationState == ROT_ROLL) {
            rect(tag_roll.getLocation().x - 2, tag_roll.getLocation().y - 12, tag_roll.getWidth() + 2, tag_roll.getHeight() + 2);
            }   else if (rotationState == ROT_BINARY) {
            rect(tag_binary.getLocation().x - 2, tag_binary.getLocation().y - 12, tag_binary.getWidth() + 2, tag_binary.getHeight() + 2);
            } 
            
            if (paramState == PARAM_X)
{
            rect(tag_x.getLocation().x - 2, tag_x.getLocation().y - 12, tag_x.getWidth() + 2, tag_x.getHeight() + 2);
            } else if (paramState == PARAM_Y) {
            rect(tag_y.getLocation().x - 2, tag_y.getLocation().y - 12, tag_y.getWidth() + 2, tag_y.getHeight() + 2);
            }
            
            elementUpdate();
            
            stroke(0);
            
            line(field_name.getLocation().x - 4, field_name.getLocation().y + 2, (field_name.getLocation().x) + 174, field_name.getLocation().y + 2);
            line(field_rangeto.getLocation().x - 4, field_rangeto.getLocation().y + 2, (field_rangeto.getLocation().x) + 60, field_rangeto.getLocation().y + 2);
            line(field_rangefrom.getLocation().x - 4, field_rangefrom.getLocation().y + 2, field_rangefrom.getLocation().x + 60, field_rangefrom.getLocation().y + 2);
        } // end drawCard
        
        public void elementUpdate() {
            // Ticks each element with zero time and draws it, in insertion order.
            for (int i = 0; i < elementCount; ++i) {
                elements[i].tick(0);
                elements[i].draw();
            } // end i for elements
        } // end elementUpdate
        
        public void mousePressed(Point inLocation) {
            // All focus is cleared first, so a click that hits no field leaves this card with no
            // focused field.
            killFocus();
            
            // Converts to card coordinates using the current eased position, so clicks follow the
            // card even while it slides.
            Point realPoint = inLocation.subPoint(drawLocation);
            
            // ui stuff
            
            if (tag_title.isHit(realPoint))
{
                if (boxState == BOX_OPEN)
{
                    boxState = BOX_CLOSED;
                    finalDrawLocation = closedLocation;
                    println("Box should be closing!");
                } else {
                    boxState = BOX_OPEN;
                    finalDrawLocation = openLocation;
                    println("Box should be opening!");
                } // end if closed
            } // end title
            
            else if (tag_on.isHit(realPoint)) {
                trackerState = TRACKER_ON;
                println("tracker is on");
            }
            
            else if (tag_off.isHit(realPoint)) {
                trackerState = TRACKER_OFF;
                println("tracker is off");
            }
            
            else if (tag_pitch.isHit(realPoint)) {
                rotationState = ROT_PITCH;
                println("pitch");
            }
            
            else if (tag_yaw.isHit(realPoint)) {
                rotationState = ROT_YAW;
                println("yaw");
            }
            
            else if (tag_roll.isHit(realPoint)) {
                rotationState = ROT_ROLL;
                println("roll");
            }
            
            else if (tag_binary.isHit(realPoint)) {
                rotationState = ROT_BINARY;
                println("binary");
            }
            
            else if (tag_calibrate.isHit(realPoint)) {
                println("Calibrate!");
                // Clicking Calibrate during sampling restarts the timer from zero.
                calibrationState = CALIB_RUNNING;
                calibrationCount = 0.0f;
            } // end calibrate
            
            else if (tag_x.isHit(realPoint)) {
                paramState = PARAM_X;
            }
            
            else if (tag_y.isHit(realPoint)) {
                paramState = PARAM_Y;
            }
            
            // When a field is hit, exactly that field gets focus.
            if (field_name.isHit(realPoint)) {
                field_name.setFocus(true);
                field_rangeto.setFocus(false);
                field_rangefrom.setFocus(false);
                println("name selected");
            }
            else if (field_rangeto.isHit(realPoint)) {
                field_name.setFocus(false);
                field_rangeto.setFocus(true);
                field_rangefrom.setFocus(false);
                println("rangeto selected");
            }
            else if (field_rangefrom.isHit(realPoint)) {
                field_name.setFocus(false);
                field_rangeto.setFocus(false);
                field_rangefrom.setFocus(true);
                println("rangefrom selected");
            }
            
        } // end mousePressed
        
        public void mouseReleased(Point inLocation) {
            
        } // end mouseReleased
        
        public void keyPressed(char inChar) {
            // Each field appends only when focused, so at most the focused one takes the key.
            // Fields can be edited while the card is closed, but Enter renames the title only when
            // it is open: "jaw" becomes "JAW".
            field_name.addCharacter(inChar);
            field_rangeto.addCharacter(inChar);
            field_rangefrom.addCharacter(inChar);
            
            if (inChar == '\n') {
                if (boxState == BOX_OPEN) {
                    if (field_name.bHasFocus()) {
                        tag_title.setText(field_name.getText().toUpperCase());
                    } //end name
                } // end if box open
            } //end enter
        } // end keyPressed
        
        public void setFrame(PImage inFrame) {
            // Stores a reference only; tick reads the image later in the same frame.
            frame = inFrame;
        } //end setFrame
        
        public void killFocus() {
            // Clears focus on every registered element, tags included.
            for (int i = 0; i < elementCount; ++i)
{
                elements[i].setFocus(false);
            } //end i elements
        } //end killFOcus
    } //end ConfigBox
    
    /**
     * Receives each line entered into the console, after it has been logged.
     */
    interface ConsoleInteractor {
        public void consoleEvent(String inCommand);
    } //end ConsoleInteractor
 
    /**
     * The cross product of AB and AC; its length is twice the triangle's area. A=(0,0), B=(1,0),
     * C=(0,1) gives (0,0,1).
     */
    public Vector triangleNormal(Point inA, Point inB, Point inC) {
        Vector ab = inA.vecTo(inB);
        Vector ac = inA.vecTo(inC);
        return ab.cross(ac);
    } //end face
    
    /**
     * Scalar triple product: (1,0,0), (0,1,0), (0,0,1) gives 1, and any three coplanar vectors
     * give 0.
     */
    public float mixedProduct(Vector inA, Vector inB, Vector inC) {
        return (inA.cross(inB)).dot(inC);
    } //end mixedProd
    
    public PImage getMirror() {
        // Works on cam itself, so the pixels are flipped in place and the returned image is the
        // capture object, not a copy.
        PImage webcam = cam;
        for ( int y = 0; y < webcam.height; y++ ) {
            // Looping to half the width swaps each pair once: for width 160, x 0 swaps with 159,
            // and the last swap is 79 with 80.
            for ( int x = 0; x < webcam.width / 2; x++ ) {
                int temp = webcam.pixels[y * webcam.width + x];
                webcam.pixels[y * webcam.width + x] = webcam.pixels[y * webcam.width + webcam.width - x - 1];
                webcam.pixels[y * webcam.width + webcam.width - x - 1] = temp;
            } //end x
        } //end y
        
        return webcam;
    } //end mirror
    
    public static void main(String[] args) {
        // Launches the sketch by class name.
        PApplet.main(new String[] { "puppetShowUI" });
    } //end main
    
    /**
     * Owns the TCP server on one port and, as a console interactor, handles "send " commands.
     */
    class PuppetServer implements ConsoleInteractor {
        /**
         * The trailing space is part of the prefix.
         */
        public final String SEND_TOKEN = "send ";
        private int port;
        private Server server;
        
        public PuppetServer(PApplet inParent, int inPort) {
            port = inPort;
            server = new Server(inParent, port);
        }//end constructor
        
        public void eventOccured(Server s, Client c) {}//end event
        
        public void consoleEvent(String inCommand)
        {
            // "send hello" sends "hello"; "send" alone, at four characters, is shorter than the
            // prefix and is ignored, as is any other text.
            if (inCommand.length() >= SEND_TOKEN.length())
{
                if (inCommand.substring(0, SEND_TOKEN.length()).equals(SEND_TOKEN))
{
                    sendString(inCommand.substring(SEND_TOKEN.length(), inCommand.length()));
                    println("send: " + inCommand.substring(SEND_TOKEN.length(), inCommand.length()));
                } //send token
            } //length
        } //end consoleEvent
        
        public void sendString(String inString) {
            // Server.write writes to every connected client; no separator is added, so the leading
            // "|" is the only boundary between messages in the stream.
            server.write(inString);
        } //end sendString
        
        public int getPort()
{
            return port;
        }
    } // end PuppetServer

    
    /**
     * Tracks one color: setInputImg supplies a frame, tick filters it and runs blob detection, and
     * the queries read the latest detection. Its width and height fields hide the applet's inside
     * this class.
     */
    class PuppetBlobTracker {
        public int width;
        public int height;
        
        private int maskColor;
        private float luminosityThreshold;
        private int averageColor;
        /**
         * Euclidean RGB distance within which a pixel counts as matching the mask color.
         */
        private float colorDistance; //float 50f
        
        private BlobDetection blobDetection;
        
        private PImage inputImg;
        
        private boolean bDrawBlobs;
        
        private int lineColor;
        
        public PuppetBlobTracker(int inWidth, int inHeight) {
            width = inWidth;
            height = inHeight;
            // Starts with opaque black as the mask and a threshold of 0.1 until calibration
            // replaces them.
            maskColor = 0xff000000;
            luminosityThreshold = 0.10f;
            averageColor = color(0);
            colorDistance = 50f;
            blobDetection = new BlobDetection(width, height);
            bDrawBlobs = false;
        } // end constructor
        
        public void tick(float dT) {
            // setInputImg must come first, and the image should be width by height, because the
            // detector was built with that size.
            PImage imgFilter = filterImage();
            blobDetection.setThreshold(luminosityThreshold);
            blobDetection.computeBlobs(imgFilter.pixels);
        } //end tick
        
        public void draw() {
            if (bDrawBlobs)
{
                drawBlobsAndEdges(true, true);
            } //end bDrawBlobs
        } //end draw
        
        public PImage filterImage() {
            // Pixels within colorDistance of the mask color keep their value ANDed with the mask;
            // all others become black. Mask (200,50,50) against pixel (210,60,40) gives
            // sqrt(100+100+100) ≈ 17.3, below 50, so that pixel is kept.
            PImage filter = new PImage(inputImg.width, inputImg.height);
            final int PIX_COUNT = inputImg.width * inputImg.height;
            
            for (int i = 0; i < PIX_COUNT; ++i)
{
                if (dist((maskColor>>16) & 0xFF,
                            (maskColor>>8) & 0xFF,
                            maskColor & 0xFF,
                            (inputImg.pixels[i]>>16) & 0xFF,
                            (inputImg.pixels[i]>>8) & 0xFF,
                            inputImg.pixels[i] & 0xFF) > colorDistance) {
                    // color(0) is opaque black.
                    filter.pixels[i] = color(0); //no hit
                } else {
                    filter.pixels[i] = (inputImg.pixels[i]) & maskColor;
                }//end if hit
            } // end i
            
            return filter;
        }// end filterImage
        
        public void drawBlobsAndEdges(boolean drawBlobs, boolean drawEdges)
{
            noFill();
            for (int n = 0; n < blobDetection.getBlobNb(); n++)
{
                Blob b = blobDetection.getBlob( n );
                
                if (b != null)
{
                    if (drawEdges)
{
                        strokeWeight(2.0f);
                        stroke(maskColor);
                        
                        for (int m = 0; m < b.getEdgeNb(); m++)
{
                            EdgeVertex eA = b.getEdgeVertexA(m);
                            EdgeVertex eB = b.getEdgeVertexB(m);
                            
                            if (eA != null && eB != null)
{
                                line( eA.x * width,
                                        eA.y * height,
                                        eB.x * width,
                                        eB.y * height
                                      );
                            } //end if
                        } //end draw edges
                    } //end bDrawEdges
                    
                    if (drawBlobs)
{
                        strokeWeight(1.0f);
                        stroke(maskColor);
                        rect(b.xMin*width,b.yMin*height,
                             b.w*width,b.h*height);
                    } //end if drawBlobs
                } // end if b notnull
            } // end for n blobs
        } // end drawBlobsAndEdges
        
        /**
         * Maps each blob's left edge (xMin) or top edge (yMin) onto -1..1 and averages them over
         * getBlobNb, null blobs included in the divisor; any other axis character returns 0. With
         * zero blobs the division yields NaN, so tick calls this only after findLargestBlob has
         * found one.
         */
        public float getAverageCentroid(char inAxis) {
            float value = 0.0f;
            float xValue = 0.0f;
            float yValue = 0.0f;
            
             
            if (inAxis == 'x') {
                // X Value
            for (int i = 0; i < blobDetection.getBlobNb(); ++i)
{
                Blob foundBlob = blobDetection.getBlob(i);
                
                if (foundBlob != null)
{
                    xValue = foundBlob.xMin * width;
                    // width/2 is integer division: 80 gives 40, so xMin 0.25 gives (20 - 40)/40 =
                    // -0.5.
                    xValue -= (width/2);
                    xValue /= (width/2);
                    value += xValue;
                } //end if notnull
            } // end i for generate
            
            value /= blobDetection.getBlobNb();
            return value; 
            } else if (inAxis == 'y') {
                // Y Value
                for (int i = 0; i < blobDetection.getBlobNb(); ++i) {
                    Blob foundBlob = blobDetection.getBlob(i);
                    if (foundBlob != null) {
                        yValue = foundBlob.yMin * height;
                        yValue -= (height/2);
                        yValue /= (height/2);
                        value += yValue;
                    }// end if notnull
                }// end for generate
                value /= blobDetection.getBlobNb();
                return value;
            } // end elseif
            
        return 0.0f;
        } // end getAverageCentroid
        
        /**
         * Compares areas in tracker pixels with a strict >, so ties keep the earlier blob; returns
         * null when there are no blobs or every area is zero.
         */
        public Blob findLargestBlob() {
            Blob pick = null;
            float highestArea = 0.0f;
            
            for (int i = 0; i < blobDetection.getBlobNb(); ++i)
{
                Blob foundBlob = blobDetection.getBlob(i);
                
                if (foundBlob != null
                    && ((foundBlob.w*width) * (foundBlob.h*height)) > highestArea)
{
                    pick = foundBlob;
                    highestArea = (foundBlob.w*width) * (foundBlob.h*height);
                }
            } // end for
            
            return pick;
        } // end findLargestBlob
        
        public void setMaskColor(int inColor) {
            maskColor = inColor;
        } // end setMaskColor
        
        public int getMaskColor() {
            return maskColor;
        } // end getMaskColor
        
        /**
         * Takes effect on the next tick, where it is passed to the detector.
         */
        public void setLuminosityThreshold(float inAmount) {
            luminosityThreshold = inAmount;
        } //end
        
        public float getLuminosityThreshold() {
            return luminosityThreshold;
        } //end
        
        public void setAverageColor(int inAmount) {
            averageColor = inAmount;
        } //end
        
        public int getAverageColor() {
            return averageColor;
        } //end
        
        /**
         * Changes how close to the mask color a pixel must be for filterImage to keep it.
         */
        public void setColorDistance(float inAmount) {
            colorDistance = inAmount;
        } //end
        
        public float getColorDistance() {
            return colorDistance;
        } //end
        
        public void setInputImg(PImage inImg) {
            inputImg = inImg;
        } // end setInputImg
        
        public void setDrawBlobs(boolean bValue) {
            bDrawBlobs = bValue;
        } //end setDrawBlobs
        
        public boolean getDrawBlobs() {
            return bDrawBlobs;
        } // end getDrawBlobs
        
    } // end PuppetBlobTracker
    
    /**
     * A 3D point; its arithmetic returns new objects, except setTo, which changes this one.
     */
    class Point {
        float x;
        float y;
        float z;
        
        public Point() {this(0,0);} // end constructor
        public Point(float inX, float inY) {this(inX, inY, 0);} // end constructor
        public Point(float inX, float inY, float inZ) {
            x = inX;
            y = inY;
            z = inZ;
        } // end constructor
        
        public Point copy() {return new Point(x, y, z);} // end copy
        
        public void setTo(Point inPoint) {this.setTo(inPoint.x, inPoint.y, inPoint.z);} // end setTo
        public void setTo(float inX, float inY, float inZ) {
            x = inX;
            y = inY;
            z = inZ;
        } // end setTo
        
        public Point addVector(Vector inVector) {return new Point(x + inVector.x, y + inVector.y, z + inVector.z);} // end addVector
        public Point addScaledVector(float inScale, Vector inVector) {return new Point(x + inScale*inVector.x, y + inScale*inVector.y, z + inScale*inVector.z);} // end addScaledVector
        public Point subVector(Vector inVector) {return new Point(x - inVector.x, y - inVector.y, z - inVector.z);} // end subVector
        public Point addPoint(Point inPoint) {return new Point(x + inPoint.x, y + inPoint.y, z + inPoint.z);} // end addPoint
        /**
         * ConfigBox uses this to turn window clicks into card coordinates.
         */
        public Point subPoint(Point inPoint) {return new Point(x - inPoint.x, y - inPoint.y, z - inPoint.z);} // end subPoint     
        
        public Vector vecTo(Point inPoint) {return new Vector(inPoint.x - x, inPoint.y - y, inPoint.z - z);} // end vecTo
        public float distTo(Point inPoint) {return sqrt(sq(inPoint.x - x) + sq(inPoint.y - y) + sq(inPoint.z - z));} // end distTo
        
        public Point midPoint(Point inPoint) {return new Point((x+inPoint.x)/2.0f, (y+inPoint.y)/2.0f, (z+inPoint.z)/2.0f);} // end midpoint
        /**
         * Linear step toward the target: 0 returns a copy of this point, 1 returns the target, and
         * 0.3 from y 596 toward 436 gives 548.
         */
        public Point interp(float inPercent, Point inPoint) {
            Vector t = this.vecTo(inPoint);
            return new Point(this.x + (inPercent*t.x), this.y + (inPercent*t.y), this.z + (inPercent*t.z));
        } // end interp
    } // end point
    
    class Vector {
        float x;
        float y;
        float z;
        
        public Vector() {this(0,0);} // end constructor
        public Vector(float inX, float inY) {this(inX, inY, 0);} // end constructor
        public Vector(float inX, float inY, float inZ) {
            x = inX;
            y = inY;
            z = inZ;
        } // end constructor
        
        public void setTo(Vector inVector) {this.setTo(inVector.x, inVector.y, inVector.z);} // end setTo
        public void setTo(float inX, float inY, float inZ) {
            x = inX;
            y = inY;
            z = inZ;
        } // end setTo
        
        public Vector copy() {return new Vector(x, y, z);} // end copy
        
        /**
         * Unlike the other methods, this changes the vector in place.
         */
        public void scale(float inScale) {
            x *= inScale;
            y *= inScale;
            z *= inScale;
        } // end scale
        
        public Vector addVector(Vector inVector) {return new Vector(x+inVector.x, y+inVector.y, z+inVector.z);} // end addvector
        public Vector addScaledVector(float inScale, Vector inVector) {return new Vector(x + inScale*inVector.x, y + inScale*inVector.y, z + inScale*inVector.z);} // end addScaledVector
        /**
         * Returns a Point, not a Vector.
         */
        public Point subVector(Vector inVector) {return new Point(x - inVector.x, y - inVector.y, z - inVector.z);} // end subVector
        
        public float mag() {return sqrt(sq(x) + sq(y) + sq(z));} // end mag
        /**
         * A 2D perpendicular with z dropped: (1,0,5) gives (0,1,0).
         */
        public Vector normal() {return new Vector(-y, x);} // end normal
        /**
         * Returns a scaled copy; a length at or below 1e-7 is returned unscaled rather than
         * divided by almost zero.
         */
        public Vector unit() {
            float m = mag();
            Vector copy = this.copy();
            if (m > 0.0000001f) {
                copy.scale(1/m);
            }//end if useful thing
            return copy;
        }// end uni
        public Vector average(Vector inVector) {return new Vector((x+inVector.x)/2, (y+inVector.y)/2, (z+inVector.z)/2);} // end average
        public Vector reverse() {
            return new Vector(-x, -y, -z);
        } // end reverse
        
        public float dot(Vector inVector) {return (x*inVector.x) + (y*inVector.y) + (z*inVector.z);}
        /**
         * (1,0,0) crossed with (0,1,0) gives (0,0,1).
         */
        public Vector cross(Vector inVector) {return new Vector((y*inVector.z) - (z*inVector.y), (z*inVector.x) - (x*inVector.z), (x*inVector.y - y*inVector.x));}
    } // end vector
    
    /**
     * Base element: location is a text baseline at the left edge, and draw only sets stroke and
     * fill for the subclasses that draw the content.
     */
    class UIElement {
        public final int gutter = 5;
        /**
         * Translucent black (alpha 40), used as the fill by draw.
         */
        public int backing;
        
        private String name;
        private Point location;
        private boolean bHasFocus;
        private int boxWidth;
        private int boxHeight;
        
        private ArrayList interactors; // unused
        
        public UIElement() {this("noname", new Point(), 0, 0);} // end constructor
        public UIElement(String inName, Point inPoint, int inWidth, int inHeight) {
            initBacking();
            name = inName;
            // Stored by reference, so changing the Point that was passed in moves the element.
            location = inPoint;
            bHasFocus = false;
            boxWidth = inWidth;
            boxHeight = inHeight;
            interactors = new ArrayList();
            bHasFocus = false;
        } // end constructor
        
        private final void initBacking() {
            backing = color(0, 40);
        } // end initBacking
        
        public void draw() {
            stroke(0, 0, 255);
            fill(backing);
        } // end draw
        
        public void tick(float inDeltaTime) {}  // end tick
        
        // ACCESSORS
        public String getName() {return name;} // end name
        public Point getLocation() {return location;} // end getLocation
        public boolean bHasFocus() {return bHasFocus;} // end bHasFocus
        public int getWidth() {return boxWidth;} // end boxWidth
        public int getHeight() {return boxHeight;} // end boxHeight
        
        // MODIFIERS
        public void setName(String inName) {
            name = inName;
        } // end setName
        public void setLocation(Point inLocation) {
        } // end setLocation
        public void setLocation(int inX, int inY) {
        } // end setLocation
        public void setFocus(boolean inFocus) {
            bHasFocus = inFocus;
        } // end setFocus
        
        // FUNCTIONS
        
        public boolean isHit(Point inPoint) {
            // Strict bounds, extending upward from the baseline: an element at (200,24) sized
            // 30x12 is hit for 200 < x < 230 and 12 < y < 24.
            if ((location.x < inPoint.x)
                && (location.x + boxWidth) > inPoint.x
                && (location.y - boxHeight) < inPoint.y
                && (location.y) > inPoint.y)
{
                return true;
            } // end bounds
            return false;
        } // end IsHit
        
    } // end class UIElement
    
    /**
     * A fixed number of text rows; when all are full, the oldest scrolls off.
     */
    class TextBox extends UIElement {
        private String lines[];
        private int lineSpacing;
        private PFont font;
        
        private int maxLineCount;
        
        public TextBox(String inName, PFont inFont, int inNumLines, int inLineSpacing, Point inLocation, int inWidth) {
            // Height is rows times spacing: 4 rows at 10 pixels gives 40.
            super(inName, inLocation, inWidth, inNumLines * inLineSpacing);
            maxLineCount = inNumLines;
            lines = new String[maxLineCount];
            lineSpacing = inLineSpacing;
            font = inFont;
        } // end constructor
        
        public TextBox(PFont inFont, int inNumLines, int inLineSpacing, Point inLocation, int inWidth) {
            this("Console", inFont, inNumLines, inLineSpacing, inLocation, inWidth);
        } // end short constructor
        
        public void draw() {
            super.draw();
            textFont(font);
            fill(color(250));
            // 40/(2*4) + 5 - 2 = 8, so row i is drawn at y + 10*i + 8.
            int takeAwayFromCenter = (super.getHeight() / (2 * (lines.length)) + 5 - 2);
            for (int i = 0; i < lines.length; ++i) {
                if (lines[i] != null) {
                    text(lines[i], super.getLocation().x, super.getLocation().y + (lineSpacing * i) + takeAwayFromCenter);
                }//end if not null
            } //end i for lines
        } // end draw
        
        public void tick(float inDeltaTime) {
        } // end tick
        
        /**
         * Fills the first empty slot; when all four are used, each line moves up one slot, the
         * first is dropped, and the new line goes last.
         */
        public void addLine(String inString) {
            boolean bNewLine = true;
            for (int i = 0; i < lines.length; ++i)
{
                if (lines[i] == null)
{
                    lines[i] = inString;
                    bNewLine = false;
                    break;
                } //end if null
            } // end i for lines
            
            if (bNewLine)
{
                for (int j = 0; j < lines.length - 1; ++j) {
                    lines[j] = lines[j + 1];
                } //end j change lines
                lines[lines.length - 1] = inString;
            } //end if newLine
        } //end addLine
        
    } // end TextBox
    
    /**
     * Single-line label drawn at its baseline in black.
     */
    class TextTag extends UIElement {
        private String characters;
        private PFont font;
        
        public TextTag() {super(); characters = ""; font = null;} // end constructor
        public TextTag(PFont inFont) {this(); font = inFont;}
        public TextTag(PFont inFont, Point inPoint, int inWidth, int inHeight) {
            super("noname", inPoint, inWidth, inHeight);
            font = inFont;
            characters = "";
        } // end constructor
        
        public void draw()
{
            super.draw();
            if (font != null)
{
                // Nothing is drawn when the font is null or the text is empty.
                if (!characters.equals(""))
{
                    textFont(font);
                    fill(0);
                    pushMatrix();
                    translate(super.getLocation().x, super.getLocation().y);
                    text(characters, 0, 0);
                    popMatrix();
                }// end charchtersnotnull
            } // end fontnc
        } // end draw
        
        public void tick(float dT) {
            super.tick(dT);
        } // end tick
        
        public void setText(String inString) {characters = inString;} // end setText
        public String getText() {return characters;} // end getText
        
        public void setFont(PFont inFont) {font = inFont;} // end set
        public PFont getFont() {return font;} // end get
    } // end TextTag
    
    /**
     * Editable label that accepts keys only while focused.
     */
    class TextField extends TextTag {
        private float ratio;
        /**
         * -1 means no limit.
         */
        private int lengthLimit;
        
        public TextField() {super(); ratio = 1f; lengthLimit = -1;} // end constructor
        public TextField(PFont inFont) {super(inFont); ratio = 1f; lengthLimit = -1;} // end constructor
        
        public TextField(PFont inFont, Point inLocation, int inWidth, int inHeight) {super(inFont, inLocation, inWidth, inHeight); lengthLimit = -1;} // end constructor
        public TextField(PFont inFont, Point inLocation, float inRatio, int inWidth, int inHeight) {
            this(inFont, inLocation, inWidth, inHeight);
            ratio = inRatio;
        } // end constructor
        
        public void draw() {super.draw();} // end draw
        public void tick(float inDeltaTime) {super.tick(inDeltaTime);}// end tick
        
        public void addCharacter(char inChar) {
            if (super.bHasFocus()) {
                if ((lengthLimit == -1) || (super.getText().length() < lengthLimit)) {
                    //only print nice chars
                    if ((inChar >= ' ') && (inChar <= '~')) {
                        if (inChar != 0x60) {
                            super.setText(super.getText() + inChar);
                        } // end no grave
                    } //end nice chars
                }// end length
            }// end if focus
            
            if (super.bHasFocus()) {
                // Backspace is read from the applet's key field; every shown caller passes that
                // same key value as inChar.
                if (key == '\b') {
                    if (super.getText().length() > 0) {
                        super.setText(super.getText().substring(0, super.getText().length() - 1));
                    } //length > 0
                } //end backspace
            } //end if focus
        } // end setCharacter
        
        public void setLengthLimit(int inLengthLimit) {
            lengthLimit = inLengthLimit;
        } // end setLengthLimit
    } // end TextField
    
    /**
     * Samples a window-space rectangle of a frame and keeps its average color.
     */
    class ColorArea {
        private int averageColor;
        private float threshold;
        
        private int outlinecol;
        private int fillcol;
        private int startx;
        private int starty;
        private int endy;
        private int endx;
        
        /**
         * Corners are in window coordinates; captureColor scales them down to the image it
         * samples.
         */
        public ColorArea(int inStartX, int inStartY, int inEndX, int inEndY) {
            initColors();
            startx = inStartX;
            starty = inStartY;
            endx = inEndX;
            endy = inEndY;
            averageColor = color(0);
            threshold = 0.0f;
        } // end COnstructor
        
        public void draw() {
            fill(averageColor);
            stroke(outlinecol);
            rect(startx, starty, endx - startx, endy - starty);
            
            fill(color(255));
            // Shows the sampled RGB components 12 pixels below the square.
            text("(" + ((averageColor >> 16) & 0xff) + ", " + ((averageColor >> 8) & 0xff) + ", " + (averageColor & 0xff) + ")", startx, endy + 12);
        }
        
        public void captureColor(PImage inImage) {
            // the same ratio scales both axes
            final float WIDTH_RATIO = PApplet.parseFloat(inImage.width) / PApplet.parseFloat(width);
            
            // For an 80x60 image in an 800x600 window the ratio is 0.1, so the square
            // (360,260)-(440,340) becomes columns 36 to 43 and rows 26 to 33, 64 pixels; 60/600 is
            // also 0.1, so one ratio fits both axes here.
            int actualX1 = PApplet.parseInt(startx * WIDTH_RATIO);
            int actualX2 = PApplet.parseInt(endx * WIDTH_RATIO);
            int actualY1 = PApplet.parseInt(starty * WIDTH_RATIO);
            int actualY2 = PApplet.parseInt(endy * WIDTH_RATIO);
            
            int avr = 0;
            int maxr = 0;
            int minr = 255;
            int avg = 0;
            int maxg = 0;
            int ming = 255;
            int avb = 0;
            int maxb = 0;
            int minb = 255;
            int count = 0;
            
            for (int c = actualX1; c < actualX2; c += 1) {
                for (int r = actualY1; r < actualY2; r += 1) {
                    int pixelColor = inImage.pixels[r * inImage.width + c];
                    int red =   (pixelColor >> 16) & 0xff;
                    int green = (pixelColor >> 8) & 0xff;
                    int blue =  pixelColor & 0xff;
                    avr += red;
                    avg += green;
                    avb += blue;
                    if (red < minr) minr = red;
                    if (red > maxr) maxr = red;
                    if (green < ming) ming = green;
                    if (green > maxg) maxg = green;
                    if (blue < minb) minb = blue;
                    if (blue > maxb) maxb = blue;
                    count++;
                } // end r for rows
            } // end c for columns
            // The channel averages are integer divisions, so fractions are truncated.
            averageColor = color(avr/count, avg/count, avb/count);
        } // end captureColor
        
        public void setArea(int inStartX, int inStartY, int inEndX, int inEndY) {
            startx = inStartX;
            starty = inStartY;
            endx = inEndX;
            endy = inEndY;
        }
        
        public int getAverageColor() {
            return averageColor;
        } // end getCol
        
        public float getAverageLuminosity() {
            // brightness is 0 to 255 in the default color mode, so this returns 0 to 1.
            return brightness(averageColor)/255.0f;
        }
        
        private final void initColors() {
            outlinecol = color(255, 80);
            fillcol = color(0, 30);
        }
    } // End ColorArea
    
    /**
     * A value display that tracks the mouse while the button is held over it.
     */
    class Slider extends UIElement {
        private PFont font;
        private float maxValue;
        private float minValue;
        private float sliderPosition;
        private int sliderWidth;
        
        private final void initSliderWidth() {
            sliderWidth = 20;
        } // end initSliderWidth
        
        private Slider(PFont inFont, float inMin, float inMax, Point inLocation, int inHeight) {
            super("sliders", inLocation, 20, inHeight);
            initSliderWidth();
            font = inFont;
            maxValue = inMax;
            minValue = inMin;
            sliderPosition = inMin;
        } // end constructor
        
        public void draw() {
            super.draw();
            fill(color(255));
            text(PApplet.parseInt(sliderPosition), super.getLocation().x, super.getLocation().y + super.getHeight() - 10);
        }
        
        public void tick(float dT) {
            // Updates only while the mouse is pressed inside a region running from location down
            // to location plus height, the opposite direction from isHit's upward area.
            if (mousePressed == true)
{
                if (mouseX > super.getLocation().x && mouseX < super.getLocation().x + super.getWidth() &&
                    mouseY > super.getLocation().y && mouseY < super.getLocation().y + super.getHeight())
{
                    sliderPosition = (1.0f - (mouseY / (super.getLocation().y + super.getHeight()))) * (maxValue - minValue) + minValue;
                }
            } // end if mouse
        } //end
    }//end slider
} // end puppetShowUI
