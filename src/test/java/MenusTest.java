import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 1, 3, 4, 5 and 7 on one running game whose JAD names a link, in order; each test starts and
 * ends on the title menu, but the last, which opens the link.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    static GameHarness game;
    static int firstScreen;

    @BeforeClass
    public static void startGame() throws Exception {
        File jad = File.createTempFile("missions", ".jad");
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("target/missions.jad")), "UTF-8");
        Files.write(jad.toPath(), (text + "CAPCOM-GMG-Name: Link\nLink: http://localhost/\n").getBytes("UTF-8"));
        game = GameHarness.start("org/microemu/device/large/device.xml", jad.getPath(), null);
        firstScreen = game.screen();
    }

    @Test
    public void test1StartShowsLogoThenLanguageList() {
        assertEquals(-2, firstScreen);
        game.waitForScreen(-1);
        game.waitFrames(2);
        assertEquals(-1, GameHarness.getInt(game.canvas, "paintMode"));
        game.chooseLanguage(0);
    }

    @Test
    public void test2NewGameWithoutProgressOpensMissionSelect() {
        // Without progress the list leaves out Continue: New game, Options, About, Exit and the link.
        assertEquals(2, game.step());
        assertEquals(5, GameHarness.getInt(game.canvas, "menuLength"));
        game.press(GameHarness.SELECT);
        game.waitForStep(6, 2);
        game.press(GameHarness.RIGHT);
        assertEquals(1, game.canvas.stageNumber);
        // The cheat menu unlocks every mission.
        game.pressAll('*', '2', '4', '6', '#', '0');
        game.waitForScreen(201);
        game.pressAll('4', '8');
        assertEquals(50, game.canvas.maxStage);
        game.pressAll(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.LEFT);
        assertEquals(3, game.canvas.stageNumber);
        game.press(GameHarness.SELECT);
        game.waitForStep(15, 2);
        game.press(GameHarness.RIGHT_SOFT);
        game.waitForStep(6, 2);
        game.press(GameHarness.RIGHT_SOFT);
        game.waitForTitle();
    }

    @Test
    public void test3NewGameWithProgressAsksFirst() {
        assertEquals(1, game.step());
        assertEquals(6, GameHarness.getInt(game.canvas, "menuLength"));
        game.pressAll(GameHarness.DOWN, GameHarness.SELECT);
        assertEquals(4, game.step());
        game.press(GameHarness.RIGHT_SOFT);
        assertEquals(1, game.step());
    }

    @Test
    public void test4AboutShowsTheJadNameAndVersion() {
        game.pressAll(GameHarness.DOWN, GameHarness.DOWN, GameHarness.SELECT);
        game.waitForStep(23, 1);
        String[] lines = (String[]) GameHarness.get(game.canvas, "creditLines");
        assertEquals("[h]Missions", lines[0]);
        assertTrue(lines[1].endsWith(" 1.0.0"));
        game.press(GameHarness.RIGHT_SOFT);
        game.waitForTitle();
    }

    @Test
    public void test5OptionsChangeSoundControlsLanguageAndEraseProgress() {
        game.pressAll(GameHarness.UP, GameHarness.SELECT);
        game.waitForStep(3, 1);
        // Sound: off, then the volume one step up, kept on leaving.
        game.pressAll(GameHarness.SELECT, GameHarness.LEFT, GameHarness.DOWN, GameHarness.RIGHT, GameHarness.RIGHT_SOFT);
        assertEquals(0, game.canvas.soundMode);
        assertEquals(6, game.canvas.getVolume());
        assertEquals(0, game.canvas.data.itemSlots[2]);
        // Controls: the second layout.
        game.pressAll(GameHarness.DOWN, GameHarness.SELECT, GameHarness.RIGHT, GameHarness.RIGHT_SOFT);
        assertEquals(1, game.canvas.state.controlLayout);
        // Language: French.
        String english = game.canvas.data.allStrings[183];
        game.pressAll(GameHarness.DOWN, GameHarness.SELECT, GameHarness.DOWN, GameHarness.SELECT);
        assertEquals(1, game.canvas.language);
        assertFalse(english.equals(game.canvas.data.allStrings[183]));
        // Erase progress: the confirm opens on No; Yes resets the stage reached.
        game.pressAll(GameHarness.DOWN, GameHarness.SELECT);
        assertEquals(1, game.canvas.menuFlags[0]);
        game.pressAll(GameHarness.UP, GameHarness.SELECT);
        assertEquals(1, game.canvas.maxStage);
        assertEquals(0, game.canvas.data.itemSlots[0]);
        // The storage-set step: changed on the erase page and confirmed, it runs to its notice.
        game.pressAll(GameHarness.SELECT, GameHarness.RIGHT, GameHarness.RIGHT_SOFT);
        assertEquals(3, game.step());
        game.press(GameHarness.SELECT);
        // With the game's classes in a folder the storage set is found, and its notice leads back.
        game.waitForStep(3, 92);
        game.press(GameHarness.SELECT);
        game.waitForStep(3, 1);
        game.press(GameHarness.RIGHT_SOFT);
        game.waitForTitle();
    }

    @Test
    public void test6LinkEntryOpensTheLinkAndEnds() {
        game.pressAll(GameHarness.UP, GameHarness.UP);
        game.keyDown(GameHarness.SELECT);
        game.waitFor("the link to open", () -> MIDletBridge.getMIDletContext(game.midlet) == null);
    }
}
