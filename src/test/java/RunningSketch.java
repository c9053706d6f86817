import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * The one running sketch that the tests drive, started as its main starts it, with what it
 * prints kept in printed.
 */
public class RunningSketch {
    /**
     * StringBuffer, as the sketch thread appends while test threads read.
     */
    static final StringBuffer printed = new StringBuffer();
    /**
     * Started once, when the class is first used; every test shares this sketch and whatever state
     * earlier tests left.
     */
    static final puppetShowUI sketch = start();
    // The cards' left edges, and the y of a card's origin when it is open.
    static final int[] CARD_X = {20, 220, 420};
    static final int OPEN_Y = 436;
    /**
     * Whether each card's CALIBRATE has run; it runs once per test run, as it takes about five
     * seconds.
     */
    private static final boolean[] calibrated = new boolean[3];
    
    private static puppetShowUI start() {
        final PrintStream real = System.out;
        // Each byte also goes on to the real output; a byte becomes one char, which holds for
        // ASCII text only.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int inByte) {
                real.write(inByte);
                printed.append((char) inByte);
            }
        }, true));
        puppetShowUI s = new puppetShowUI();
        PApplet.runSketch(new String[] {"puppetShowUI"}, s);
        long deadline = System.currentTimeMillis() + 30000;
        // Waits for a few draws and for mirrorImage to exist.
        while (s.frameCount < 5 || s.mirrorImage == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the sketch did not start");
            }
            sleep(50);
        }
        return s;
    }
    
    static void sleep(long inMillis) {
        try {
            Thread.sleep(inMillis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
    
    /** Runs inAction on the sketch's own thread, right after a draw(), and gives its result. */
    static <T> T onSketchThread(Supplier<T> inAction) {
        Hook<T> hook = new Hook<T>(inAction);
        // Processing calls hook.draw() at the end of each draw(); the hook removes itself on its
        // first call, so the action runs once.
        sketch.registerMethod("draw", hook);
        try {
            // Ten seconds without a draw fails the test rather than hanging it.
            return hook.result.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
    
    public static class Hook<T> {
        final Supplier<T> action;
        final CompletableFuture<T> result = new CompletableFuture<T>();
        Hook(Supplier<T> inAction) {action = inAction;}
        public void draw() {
            sketch.unregisterMethod("draw", this);
            try {
                result.complete(action.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        }
    }
    
    static void frames(int inCount) {
        for (int i = 0; i < inCount; ++i) {
            onSketchThread(() -> null);
        }
    }
    
    /** A mouse press as Processing delivers it, at window coordinates. */
    static void click(int inX, int inY) {
        sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.PRESS, 0, inX, inY, PConstants.LEFT, 1));
        // Posted events are handled on the sketch thread at a later frame; two whole draws make
        // sure this one has been.
        frames(2);
    }
    
    /** A click on an open card, at coordinates relative to the card's origin. */
    static void clickCard(int inCard, int inX, int inY) {
        click(CARD_X[inCard] + inX, OPEN_Y + inY);
    }
    
    /** A click on the title of a closed card, then frames enough for it to slide open. */
    static void openCard(int inCard) {
        // The title is 10 above the card's origin, which is at 436 open and 596 closed, so 586
        // here.
        click(CARD_X[inCard] + 50, OPEN_Y + 150);
        // 40 draws for the slide.
        frames(40);
    }
    
    static void closeCard(int inCard) {
        clickCard(inCard, 50, -10);
        frames(40);
    }
    
    /** Key presses as Processing delivers them. */
    static void type(String inKeys) {
        for (char c : inKeys.toCharArray()) {
            // keyCode is the char too; "\b" and "\n" then match Processing's BACKSPACE and ENTER.
            sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, c, c));
        }
        frames(2);
    }
    
    /** How often inText has been printed. */
    static int printedCount(String inText) {
        // The limit -1 keeps trailing empty parts, so n occurrences give n + 1 parts even when the
        // text ends with one.
        return printed.toString().split(Pattern.quote(inText), -1).length - 1;
    }
    
    /** Waits until inText has been printed inCount times in all. */
    static void awaitPrinted(String inText, int inCount, long inMillis) {
        long deadline = System.currentTimeMillis() + inMillis;
        while (printedCount(inText) < inCount) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("not printed: " + inText);
            }
            sleep(50);
        }
    }
    
    /** Opens the card and runs its CALIBRATE on the sample frame once; the card is left open. */
    static void calibratedCard(int inCard) {
        openCard(inCard);
        if (!calibrated[inCard]) {
            // Counts the earlier prints, so only a new one ends the wait.
            int done = printedCount("Roll in the color change");
            clickCard(inCard, 50, 120);
            // 15 seconds covers the roughly 4.9 seconds of sampling.
            awaitPrinted("Roll in the color change", done + 1, 15000);
            calibrated[inCard] = true;
        }
    }
    
    /** A puppet client on port 4906. */
    static class PuppetClient implements AutoCloseable {
        final Socket socket;
        final StringBuilder received = new StringBuilder();
        
        PuppetClient() throws Exception {
            frames(1); // the sketch and its server run before a client connects
            socket = new Socket("127.0.0.1", 4906);
            // Each read blocks for 50 ms at most, so read() can poll up to its deadline.
            socket.setSoTimeout(50);
        }
        
        /** Drops what has arrived so far, so later reads see only what is sent from now on. */
        void clear() throws Exception {
            read(100); // also what a delayed acknowledgement holds back
            received.setLength(0);
        }
        
        /** Clicks a tag of an open card, then awaits inRegex in what is sent from then on. */
        Matcher afterClick(int inCard, int inX, int inY, String inRegex) throws Exception {
            clickCard(inCard, inX, inY);
            clear();
            return await(inRegex, 5000);
        }
        
        /** Reads for inMillis at most, or until inRegex matches what has arrived. */
        Matcher await(String inRegex, long inMillis) throws Exception {
            long deadline = System.currentTimeMillis() + inMillis;
            do {
                read(50);
                // The whole of received is searched each time, so a match can come from data read
                // by earlier calls.
                Matcher m = Pattern.compile(inRegex).matcher(received);
                if (m.find()) {
                    return m;
                }
            } while (System.currentTimeMillis() < deadline);
            throw new AssertionError("no " + inRegex + " in: " + received);
        }
        
        /** Reads what has arrived and what arrives within inMillis; gives all received so far. */
        String read(long inMillis) throws Exception {
            InputStream in = socket.getInputStream();
            long deadline = System.currentTimeMillis() + inMillis;
            byte[] buffer = new byte[4096];
            // Keeps reading past the deadline while bytes are waiting, so nothing that has already
            // arrived is left unread.
            while (in.available() > 0 || System.currentTimeMillis() < deadline) {
                try {
                    int n = in.read(buffer);
                    // End of stream: the connection was closed.
                    if (n < 0) {
                        break;
                    }
                    received.append(new String(buffer, 0, n, "UTF-8"));
                } catch (SocketTimeoutException e) {
                    // nothing arrived in this slice
                }
            }
            return received.toString();
        }
        
        public void close() throws Exception {
            socket.close();
        }
    }
}
