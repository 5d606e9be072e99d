import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 8 (briefing), 9 (weapon choice), 10 (item loadout) and 13 (pause menu) on stage 3, whose
 * rule 1 allows the knife only and refuses ammo boxes, in order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionMenusTest extends MissionSteps {
    @BeforeClass
    public static void startGame() {
        newGame();
        // The belt and the vest are owned, the bag holds an ammo box, a bandage and a spray (found
        // in earlier missions).
        onGame(() -> {
            GameData data = game.canvas.data;
            data.storeItem(10);
            data.storeItem(14);
            data.storeItem(5);
            data.storeItem(6);
            data.storeItem(7);
        });
    }

    @Test
    public void test1BriefingShowsStoryThenObjectiveAndCaution() throws Exception {
        toBriefing(3);
        assertEquals(section("mi_story.mis", 3), game.canvas.data.textLines[1]);
        game.press(GameHarness.SELECT);
        game.waitForStep(24, 2);
        game.waitFor("the objective text", () -> {
            String text = (String) GameHarness.get(game.canvas, "briefingText");
            return text != null && text.startsWith(string(337));
        });
        String text = (String) GameHarness.get(game.canvas, "briefingText");
        assertTrue(text.contains(section("mi_clear.mis", 1)));
        assertTrue(text.contains(section("mi_chui.mis", 2)));
        game.press(GameHarness.RIGHT_SOFT);
        game.waitForStep(15, 2);
        game.press(GameHarness.SELECT);
        game.waitForStep(24, 2);
        game.press(GameHarness.SELECT);
        game.waitForStep(9, 4);
    }

    @Test
    public void test2WeaponChoiceRefusesTheHandgunAndKeepsTheKnife() {
        // The list opens on the knife, the only one allowed; the handgun's box refuses.
        game.pressAll(GameHarness.LEFT, GameHarness.LEFT, GameHarness.LEFT, GameHarness.SELECT);
        assertEquals(9, game.screen());
        game.pressAll(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.SELECT);
        game.waitForStep(7, 2);
        assertArrayEquals(new byte[] {0, -1}, actor.handSlots);
        assertEquals(0, actor.weaponRow);
    }

    @Test
    public void test3LoadoutEquipsTheBeltWhichOpensMoreQuickSlots() {
        // Hand item row: vest, then the belt in the fourth cell.
        assertEquals(0, game.canvas.subIndex);
        game.pressAll(GameHarness.SELECT, GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.SELECT);
        assertEquals(14, actor.buffs[0]);
        // The ammo box is refused by the rule; the bandage goes to slot 1 and, in the belt's slot 2, the spray.
        game.pressAll(GameHarness.SELECT, GameHarness.SELECT);
        assertEquals(-1, actor.buffs[1]);
        game.pressAll(GameHarness.SELECT, GameHarness.RIGHT, GameHarness.SELECT);
        assertEquals(2, game.canvas.subIndex);
        game.pressAll(GameHarness.SELECT, GameHarness.RIGHT, GameHarness.SELECT);
        startMission();
        assertArrayEquals(new byte[] {14, 6, 7, -1}, actor.buffs);
    }

    @Test
    public void test4PauseMenuAfterHidingRetryAndQuit() {
        // Hiding the MIDlet mid-mission brings the pause menu; backing out resumes, and the key that
        // closed it opens it again.
        onGame(() -> game.canvas.hideNotify());
        waitForMenu(4);
        game.press(GameHarness.RIGHT_SOFT);
        waitForPlay();
        // Retry leads back to the briefing of the same stage.
        game.press(GameHarness.RIGHT_SOFT);
        waitForMenu(4);
        game.pressAll(GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.SELECT, GameHarness.SELECT);
        game.waitForStep(15, 2);
        assertEquals(3, game.canvas.stageNumber);
        // Quit leads to the title.
        briefingToLoadout();
        startMission();
        game.press(GameHarness.RIGHT_SOFT);
        waitForMenu(4);
        game.pressAll(GameHarness.UP, GameHarness.SELECT, GameHarness.SELECT);
        game.waitForTitle();
    }
}
