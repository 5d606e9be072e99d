import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 14: a win saves progress and the items found, an awarding stage shows its item, stage 50
 * shows the ending. Each mission is won by clearing its room, a precondition set in the Actor.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionEndTest extends MissionSteps {
    @BeforeClass
    public static void startGame() {
        newGame();
        // The bag holds an ammo box found earlier.
        onGame(() -> game.canvas.data.storeItem(5));
    }

    static int count(byte[] items, int from, int item) {
        int n = 0;
        for (int i = from; i < from + 12; i++)
            n += items[i] == item ? 1 : 0;
        return n;
    }

    @Test
    public void test1WinSavesProgressTheBagAndTheItemsFound() {
        toLoadout(1);
        // The ammo box goes into quick slot 1 and is not used.
        game.pressAll(GameHarness.SELECT, GameHarness.SELECT);
        startMission();
        assertEquals(5, actor.buffs[1]);
        enemiesAway();
        place(106, 180);
        game.waitFor("the pickup", () -> actor.pickedCount == 1);
        clearRoom();
        game.waitForStep(6, 2);
        assertEquals(2, game.canvas.maxStage);
        assertEquals(2, actor.stage);
        assertEquals(2, game.canvas.stageNumber);
        byte[] slots = game.canvas.data.itemSlots;
        assertEquals(1, count(slots, 239, 5));
        assertEquals(1, count(slots, 239, 6));
    }

    @Test
    public void test2Stage10AwardsTheShotgun() {
        play(10);
        clearRoom();
        game.waitForStep(8, 3);
        assertEquals(2, GameHarness.getInt(game.canvas, "awardedItem"));
        assertTrue(game.canvas.data.hasItem(2));
        game.press(GameHarness.SELECT);
        game.waitForStep(6, 2);
        assertEquals(11, game.canvas.maxStage);
    }

    @Test
    public void test3Stage50ShowsTheScrollingEnding() {
        play(50);
        clearRoom();
        game.waitForStep(25, 2);
        game.waitFrames(1);
        int scroll = game.canvas.endScroll;
        game.waitFrames(3);
        assertTrue(game.canvas.endScroll > scroll);
        game.press(GameHarness.SELECT);
        game.waitForTitle();
    }
}
