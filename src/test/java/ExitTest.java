import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6: the exit entry asks first; No returns to the title, Yes ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitAsksThenEndsTheMidlet() {
        GameHarness game = GameHarness.atTitle(0);
        // A JAD that names no link gives no link entry.
        assertEquals(4, GameHarness.getInt(game.canvas, "menuLength"));
        game.pressAll(GameHarness.UP, GameHarness.SELECT);
        game.waitForScreen(200);
        // The confirm opens on No; the list comes back on Exit.
        game.press(GameHarness.SELECT);
        game.waitForTitle();
        assertNotNull(MIDletBridge.getMIDletContext(game.midlet));
        game.press(GameHarness.SELECT);
        game.waitForScreen(200);
        game.press(GameHarness.UP);
        game.keyDown(GameHarness.SELECT);
        game.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(game.midlet) == null);
    }
}
