import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The console: "send <text>" typed on its input line goes to every client as it is. */
class ConsoleTest {
    @Test
    void sendWritesTheTextToClientsAndOtherLinesSendNothing() throws Exception {
        try (RunningSketch.PuppetClient client = new RunningSketch.PuppetClient()) {
            RunningSketch.click(100, 218); // the input line
            RunningSketch.type("send hello\nsned x\nsend ok\n");
            client.await("ok", 5000);
            // The misspelt line sends nothing, and no separator or newline is added between the
            // texts.
            assertEquals("hellook", client.received.toString());
        } finally {
            RunningSketch.click(600, 100);
        }
    }
}
