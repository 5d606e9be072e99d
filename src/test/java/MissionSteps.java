import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

/** Steps the mission tests share: reaching a mission by keys, and placing things in its room. */
class MissionSteps {
    static GameHarness game;
    static Actor actor;

    /** Starts the game in English and opens mission select with New game. */
    static void newGame() {
        game = GameHarness.atTitle(0);
        actor = game.canvas.state;
        game.press(GameHarness.SELECT);
        game.waitForStep(6, 2);
    }

    /** Runs r on the event thread between two frames, as key events are, and waits for it. */
    static void onGame(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(game.midlet).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** From mission select to the story page of the stage; unlocking and picking it is job 7's. */
    static void toBriefing(int stage) {
        game.waitForStep(6, 2);
        onGame(() -> {
            game.canvas.maxStage = Math.max(game.canvas.maxStage, stage);
            game.canvas.stageNumber = stage;
        });
        game.press(GameHarness.SELECT);
        game.waitForStep(15, 2);
    }

    /** From mission select through the briefing and the weapon choice to the item loadout. */
    static void toLoadout(int stage) {
        toBriefing(stage);
        briefingToLoadout();
    }

    /** From the story page through the objective page and the weapon choice to the item loadout. */
    static void briefingToLoadout() {
        game.press(GameHarness.SELECT);
        game.waitForStep(24, 2);
        game.press(GameHarness.SELECT);
        game.waitForStep(9, 4);
        game.press(GameHarness.SELECT);
        game.waitForStep(7, 2);
    }

    /** Leaves the item loadout through its done entry and waits for live play. */
    static void startMission() {
        while (game.canvas.subIndex != 4)
            game.press(GameHarness.DOWN);
        game.press(GameHarness.SELECT);
        waitForPlay();
    }

    static void play(int stage) {
        toLoadout(stage);
        startMission();
    }

    static void waitForPlay() {
        game.waitFor("live play", () -> game.screen() == 4 && game.step() == 1 && actor.phase == 4
                && actor.exitCode == 0 && actor.ready);
    }

    /** Waits for the item menu (step 2) or the pause menu (step 4) to read keys. */
    static void waitForMenu(int step) {
        game.waitFor("the menu", () -> game.step() == step && GameHarness.getInt(game.canvas, "subStep") == 2);
    }

    static int get(String field) {
        return GameHarness.getInt(actor, field);
    }

    static int[] array(String field) {
        return (int[]) GameHarness.get(actor, field);
    }

    /**
     * Puts the player at x, y and the enemies at the given x, y pairs, as far as there are
     * enemies; the rest keep their places.
     */
    static void place(int x, int y, int... enemies) {
        onGame(() -> {
            GameHarness.set(actor, "px", x);
            GameHarness.set(actor, "py", y);
            for (int i = 0; i * 2 < enemies.length && i < get("enemyCount"); i++) {
                array("ex")[i] = enemies[i * 2];
                array("ey")[i] = enemies[i * 2 + 1];
            }
        });
    }

    /** Moves every enemy to the far top right corner, away from the player. */
    static void enemiesAway() {
        onGame(() -> {
            for (int i = 0; i < get("enemyCount"); i++) {
                array("ex")[i] = 220;
                array("ey")[i] = 30;
            }
        });
    }

    /** Takes every enemy out of the room, which meets objective 1 (fighting is job 11's). */
    static void clearRoom() {
        onGame(() -> {
            GameHarness.set(actor, "enemyCount", 0);
            actor.lateSpawns = array("record")[8];
        });
    }

    /** Holds a key until the condition holds. */
    static void holdUntil(int key, String what, java.util.function.BooleanSupplier condition) {
        game.keyDown(key);
        game.waitFor(what, condition);
        game.keyUp(key);
        game.waitFrames(1);
    }

    /** Section n of a mission text file, as the game reads it. */
    static String section(String file, int n) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("src/main/resources/" + file)));
        return text.split("#")[n].substring(2).split("\n")[0];
    }

    static String string(int i) {
        return game.canvas.data.allStrings[i];
    }
}
