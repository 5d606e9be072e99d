import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.capcomeuro.midp.SoundManager;

/**
 * Jobs 17 and 15 on one game with file-backed storage, in order: sounds reach the player, then the
 * settings and progress made come back in a second game started on the same storage.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedDataTest {
    static final int DOWN = GameHarness.DOWN, UP = GameHarness.UP, LEFT = GameHarness.LEFT,
            RIGHT = GameHarness.RIGHT, SELECT = GameHarness.SELECT, BACK = GameHarness.RIGHT_SOFT;
    static File home;
    static GameHarness game;
    // What the canvas asks of its sound player, but the per-frame update.
    static final List<String> calls = new Vector<>();

    @BeforeClass
    public static void startGame() throws Exception {
        home = Files.createTempDirectory(Paths.get("target"), "home").toFile();
        game = GameHarness.start(home);
        SoundManager player = game.canvas.musicPlayer;
        game.canvas.musicPlayer = (SoundManager) Proxy.newProxyInstance(SoundManager.class.getClassLoader(),
                new Class<?>[] {SoundManager.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("update"))
                        calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return method.invoke(player, args);
                });
    }

    @Test
    public void test1BriefingAndMissionSoundsPlayWithSoundOn() {
        game.chooseLanguage(3);
        // Nothing saved yet: the title list leaves out Continue.
        assertEquals(2, game.step());
        game.press(SELECT);
        game.waitForStep(6, 2);
        // All missions and all items from the cheat menu, then stage 1.
        game.pressAll('*', '2', '4', '6', '#', '0');
        game.waitForScreen(201);
        game.pressAll('4', '3', '8', SELECT);
        game.waitForStep(15, 2);
        assertTrue(calls.contains("play[20]"));
        game.press(SELECT);
        game.waitForStep(24, 2);
        game.press(SELECT);
        game.waitForStep(9, 4);
        game.press(SELECT);
        game.waitForStep(7, 2);
        // The done entry, above the weapon slot.
        game.pressAll(UP, SELECT);
        game.waitForStep(4, 1);
        // Won through the cheat menu, still armed: the win sound. The progress is for the restart.
        game.press('0');
        game.waitForScreen(201);
        game.pressAll('2', '8');
        game.waitForStep(6, 2);
        assertTrue(calls.contains("play[6]"));
        game.press(BACK);
        game.waitForTitle();
    }

    @Test
    public void test2VolumeReachesThePlayerAndSoundOffSilencesIt() {
        // Progress now: Continue is listed, and Options is the third entry.
        assertEquals(1, game.step());
        game.pressAll(DOWN, DOWN, SELECT);
        game.waitForStep(3, 1);
        game.press(SELECT);
        calls.clear();
        // A volume step is set on the player and previewed with sound 15.
        game.pressAll(DOWN, RIGHT);
        assertTrue(calls.contains("setVolume[60]"));
        assertTrue(calls.contains("play[15]"));
        // Sound off: the volume still reaches the player, but nothing is played.
        game.pressAll(UP, LEFT);
        calls.clear();
        game.pressAll(DOWN, RIGHT);
        assertTrue(calls.contains("setVolume[70]"));
        assertFalse(calls.toString().contains("play"));
        game.press(BACK);
        // Controls: the second layout, for the restart.
        game.pressAll(DOWN, SELECT, RIGHT, BACK, BACK);
        game.waitForTitle();
    }

    @Test
    public void test3SettingsAndProgressComeBackAfterRestart() throws Exception {
        MissionsCanvas first = game.canvas;
        int[] settings = {first.soundMode, first.getVolume(), first.state.controlLayout, first.maxStage,
                first.state.stage};
        byte[] bag = Arrays.copyOfRange(first.data.itemSlots, 239, 251);
        String newGame = first.data.allStrings[183];
        assertEquals(5, bag[0]);
        // The first game's event thread, which runs its loop, is held for good, and a second game
        // starts on the same storage.
        CountDownLatch held = new CountDownLatch(1);
        Display.getDisplay(game.midlet).callSerially(() -> {
            held.countDown();
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
            }
        });
        assertTrue(held.await(20, TimeUnit.SECONDS));
        game = GameHarness.start(home);
        game.waitForScreen(-1);
        game.waitFrames(2);
        // The language list opens on the saved language.
        assertEquals(3, game.canvas.language);
        game.press(SELECT);
        game.waitForTitle();
        MissionsCanvas again = game.canvas;
        assertEquals(1, game.step());
        assertEquals(newGame, again.data.allStrings[183]);
        assertArrayEquals(settings, new int[] {again.soundMode, again.getVolume(), again.state.controlLayout,
                again.maxStage, again.state.stage});
        assertArrayEquals(bag, Arrays.copyOfRange(again.data.itemSlots, 239, 251));
        for (int item : new int[] {2, 3, 10, 11, 13, 14, 15, 16})
            assertTrue(again.data.hasItem(item));
    }
}
