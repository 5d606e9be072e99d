import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 11 (play a mission) and job 12 (the item menu) on stage 1 with the handgun, then the rules
 * they rest on: damage and death, the clock, ammo and its refill, the two controls layouts. Enemies
 * are put at chosen places (their start is random); each test ends on mission select but the last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionPlayTest extends MissionSteps {
    @BeforeClass
    public static void startGame() {
        newGame();
    }

    @Test
    public void test1MoveFacePickUpFireAndClear() {
        play(1);
        assertArrayEquals(new byte[] {0, 1}, actor.handSlots);
        assertEquals(1, actor.weaponRow);
        assertEquals(game.canvas.data.textLines[6], actor.hudMessage);
        enemiesAway();
        // Walking right faces right; walking up, from just below the bandage lying at 112, 186,
        // faces up and picks it up.
        game.hold(GameHarness.RIGHT, 10);
        assertEquals(1, get("facing"));
        assertTrue(get("px") > 14);
        place(98, 196);
        holdUntil(GameHarness.UP, "the pickup", () -> actor.pickedCount == 1);
        assertEquals(0, get("facing"));
        assertEquals(6, actor.pickedItems[0]);
        assertEquals(game.canvas.data.unitNames[6] + " " + string(9), actor.hudMessage);
        // A shot up hits the nearest enemy in line; one handgun shot defeats this kind.
        place(100, 150, 100, 60, 100, 100, 220, 30);
        game.press('5');
        assertEquals(2, get("enemyCount"));
        assertEquals(14, actor.ammo);
        // An enemy closes in and hurts on contact: half its attack value, once.
        place(100, 150, 220, 30, 100, 120);
        game.waitFor("a hit", () -> actor.health[0] < 240);
        assertEquals(230, actor.health[0]);
        game.press('5');
        place(100, 150, 100, 60);
        game.waitFrames(6);
        game.press('5');
        // Every enemy defeated clears the mission.
        assertEquals(0, get("enemyCount"));
        assertTrue(actor.cleared);
        assertEquals(string(20), actor.hudMessage);
        game.waitForStep(6, 2);
    }

    @Test
    public void test2DeathAtZeroHealthFailsAndKeepsNothing() {
        byte[] bag = java.util.Arrays.copyOfRange(game.canvas.data.itemSlots, 239, 251);
        play(2);
        enemiesAway();
        // The ammo box lying at 112, 186 is picked up, then the player, at 10 health, is hit.
        place(106, 180);
        game.waitFor("the pickup", () -> actor.pickedCount == 1);
        onGame(() -> {
            actor.health[0] = 10;
            actor.blinkTicks = 0;
            actor.blinkOn = false;
        });
        place(106, 180, 106, 170);
        game.waitFor("the hit", () -> actor.health[0] < 10);
        game.waitFrames(1);
        assertTrue(get("endTimer") > 0);
        assertEquals(0, actor.health[0]);
        assertFalse(actor.cleared);
        assertEquals(string(21), actor.hudMessage);
        game.waitForStep(6, 2);
        assertEquals(2, game.canvas.maxStage);
        assertArrayEquals(bag, java.util.Arrays.copyOfRange(game.canvas.data.itemSlots, 239, 251));
    }

    @Test
    public void test3ClockTicksOnceASecondAndEndsTheMission() {
        // Objective 1: the mission fails when the clock reaches 0 (set to 3 seconds).
        play(2);
        enemiesAway();
        onGame(() -> actor.timeLeft = 3);
        game.waitFor("2 seconds left", () -> actor.timeLeft == 2);
        long start = System.currentTimeMillis();
        game.waitFor("1 second left", () -> actor.timeLeft == 1);
        assertTrue(System.currentTimeMillis() - start > 800);
        game.waitFor("the end", () -> get("endTimer") > 0);
        assertFalse(actor.cleared);
        assertEquals(string(22), actor.hudMessage);
        game.waitForStep(6, 2);
        // Objective 3 (stage 14): holding out until 0 clears it.
        play(14);
        enemiesAway();
        onGame(() -> actor.timeLeft = 1);
        game.waitFor("the end", () -> get("endTimer") > 0);
        assertTrue(actor.cleared);
        game.waitForStep(6, 2);
        assertEquals(15, game.canvas.maxStage);
    }

    @Test
    public void test4AmmoAndItemMenu() {
        play(1);
        enemiesAway();
        // The quick slots hold an ammo box and a bandage, and health is 100 (filling the slots by
        // the loadout is job 10's); two rounds are left.
        onGame(() -> {
            actor.buffs[1] = 5;
            actor.buffs[2] = 6;
            actor.health[0] = 100;
            actor.ammo = 2;
        });
        for (int i = 0; i < 3; i++) {
            game.press('5');
            game.waitFrames(4);
        }
        assertEquals(0, actor.ammo);
        assertEquals(string(24), actor.hudMessage);
        // Item menu: the knife is made the active weapon, the ammo box refills the handgun to 15
        // with the knife in hand, and the bandage heals 80.
        game.press(GameHarness.LEFT_SOFT);
        waitForMenu(2);
        game.pressAll(GameHarness.SELECT, GameHarness.SELECT);
        assertEquals(0, actor.weaponRow);
        game.pressAll(GameHarness.DOWN, GameHarness.SELECT, GameHarness.SELECT);
        assertEquals(15, actor.ammo);
        game.pressAll(GameHarness.RIGHT, GameHarness.SELECT, GameHarness.SELECT);
        assertEquals(180, actor.health[0]);
        assertEquals(string(26), actor.hudMessage);
        game.press(GameHarness.RIGHT_SOFT);
        waitForPlay();
        assertArrayEquals(new byte[] {-1, -1, -1}, java.util.Arrays.copyOfRange(actor.buffs, 1, 4));
        // The knife uses no ammo; back in hand, the handgun is full.
        game.waitFor("the knife ready", () -> actor.fireWait == 0);
        game.press('5');
        assertEquals(50, get("shotCode"));
        game.press(GameHarness.LEFT_SOFT);
        waitForMenu(2);
        game.pressAll(GameHarness.RIGHT, GameHarness.SELECT, GameHarness.SELECT, GameHarness.RIGHT_SOFT);
        waitForPlay();
        assertEquals(1, actor.weaponRow);
        assertEquals(15, actor.ammo);
    }

    @Test
    public void test5ControlsLayouts() {
        enemiesAway();
        place(100, 150);
        // Standard: the number keys and the joystick move and turn.
        game.hold('6', 5);
        assertEquals(1, get("facing"));
        assertTrue(get("px") > 100);
        game.hold(GameHarness.DOWN, 5);
        assertEquals(2, get("facing"));
        int x = get("px");
        int y = get("py");
        assertTrue(y > 150);
        // The pause menu's controls page sets the strafe layout.
        game.press(GameHarness.RIGHT_SOFT);
        waitForMenu(4);
        game.pressAll(GameHarness.DOWN, GameHarness.DOWN, GameHarness.SELECT, GameHarness.RIGHT,
                GameHarness.RIGHT_SOFT);
        game.press(GameHarness.RIGHT_SOFT);
        waitForPlay();
        assertEquals(1, actor.controlLayout);
        assertEquals(1, game.canvas.data.itemSlots[2]);
        // Opened again and left unchanged, the page keeps the layout.
        game.press(GameHarness.RIGHT_SOFT);
        waitForMenu(4);
        game.pressAll(GameHarness.DOWN, GameHarness.DOWN, GameHarness.SELECT, GameHarness.RIGHT_SOFT,
                GameHarness.RIGHT_SOFT);
        waitForPlay();
        assertEquals(1, actor.controlLayout);
        // Strafe: the number keys move without turning, the joystick turns without moving.
        game.hold('4', 5);
        assertEquals(2, get("facing"));
        assertTrue(get("px") < x);
        x = get("px");
        game.hold(GameHarness.UP, 5);
        assertEquals(0, get("facing"));
        assertEquals(x, get("px"));
        assertEquals(y, get("py"));
    }
}
