import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: on a screen that is not 320 high the size message stays up instead of the game. */
public class ScreenSizeTest {
    @Test
    public void screenNot320HighKeepsTheSizeMessage() {
        GameHarness game = GameHarness.start("org/microemu/device/default/device.xml", "target/missions.jad", null);
        // Past the time the logo stays up for.
        game.waitFor("the logo's time", () -> game.canvas.stateTimer >= 1800);
        assertEquals(-2, game.screen());
        assertTrue((Boolean) GameHarness.get(game.canvas, "tooSmall"));
        assertEquals(game.canvas.data.bootStrings[5], GameHarness.get(game.canvas, "sizeMessage"));
    }
}
