import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 16: the cheat menu's flags, set by its keys, act in a mission of stage 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatMenuTest extends MissionSteps {
    @BeforeClass
    public static void startGame() {
        newGame();
    }

    @Test
    public void test1FreezeInfiniteAmmoAndStopTimer() {
        game.pressAll('*', '2', '4', '6', '#', '0');
        game.waitForScreen(201);
        game.pressAll('1', '5', '#', '3', '8');
        game.waitForStep(6, 2);
        assertTrue(game.canvas.data.hasItem(14));
        play(1);
        enemiesAway();
        int[] ex = array("ex").clone();
        int[] ey = array("ey").clone();
        int clock = actor.timeLeft;
        for (int i = 0; i < 3; i++) {
            game.press('5');
            game.waitFrames(4);
        }
        game.waitFrames(25);
        assertEquals(15, actor.ammo);
        assertEquals(clock, actor.timeLeft);
        assertArrayEquals(ex, array("ex"));
        assertArrayEquals(ey, array("ey"));
    }

    @Test
    public void test2Invincible() {
        // Once armed, key 0 opens the menu again; here from the pause menu. Freeze off, invincible on.
        openFromPause('1', '6');
        // An enemy on the unprotected player hits it, which it does only while it moves, and health
        // stays full.
        onGame(() -> {
            actor.blinkTicks = 0;
            actor.blinkOn = false;
        });
        place(100, 150, 100, 140);
        game.waitFor("the enemy's hit", () -> array("ehit")[0] > 0);
        assertEquals(240, actor.health[0]);
    }

    @Test
    public void test3WinMission() {
        openFromPause('2');
        game.waitFor("the end", () -> GameHarness.getInt(actor, "endTimer") > 0);
        assertTrue(actor.cleared);
        assertFalse(game.canvas.cheatEnabled[0]);
        game.waitForStep(6, 2);
        assertEquals(2, game.canvas.maxStage);
    }

    static void openFromPause(int... keys) {
        game.press(GameHarness.RIGHT_SOFT);
        waitForMenu(4);
        game.press('0');
        game.waitForScreen(201);
        game.pressAll(keys);
        game.press('8');
        waitForMenu(4);
        game.press(GameHarness.RIGHT_SOFT);
        waitForPlay();
    }
}
