import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts MissionsMIDlet in MicroEmulator's headless mode on the 240x320 device, with the built JAD's
 * properties, and drives its canvas with key presses as a player would.
 */
class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    MissionsMIDlet midlet;
    MissionsCanvas canvas;

    /**
     * Starts the game on the given device descriptor with the given JAD; file-backed storage under
     * home, when given, keeps saved records across restarts.
     */
    static GameHarness start(String device, String jad, File home) {
        GameHarness game = new GameHarness();
        MissionsMIDlet.instance = null;
        String rms = "memory";
        if (home != null) {
            System.setProperty("user.home", home.getPath());
            rms = "file";
        }
        Headless.main(new String[] {"--device", device, "--rms", rms,
                "--appclassloader", "system", "MissionsMIDlet", "--propertiesjad", jad});
        game.waitFor("the canvas", () -> MissionsMIDlet.instance != null
                && Display.getDisplay(MissionsMIDlet.instance).getCurrent() instanceof MissionsCanvas);
        game.midlet = MissionsMIDlet.instance;
        game.canvas = (MissionsCanvas) Display.getDisplay(game.midlet).getCurrent();
        return game;
    }

    static GameHarness start(File home) {
        return start("org/microemu/device/large/device.xml", "target/missions.jad", home);
    }

    static GameHarness start() {
        return start(null);
    }

    /** Starts the game and chooses the language, waiting for the title menu. */
    static GameHarness atTitle(int language) {
        GameHarness game = start();
        game.chooseLanguage(language);
        return game;
    }

    void chooseLanguage(int language) {
        waitForScreen(-1);
        waitFrames(2);
        for (int i = 0; i < language; i++)
            press(DOWN);
        press(SELECT);
        waitForTitle();
    }

    void waitForTitle() {
        waitFor("the title menu", () -> screen() == 1 && (step() == 1 || step() == 2));
        waitFrames(2);
    }

    int screen() {
        return getInt(canvas, "screen");
    }

    int step() {
        return getInt(canvas, "stateStep");
    }

    void waitForScreen(int screen) {
        waitFor("screen " + screen, () -> screen() == screen);
    }

    /** Waits for a screen's step, the one that reads keys. */
    void waitForStep(int screen, int step) {
        waitFor("screen " + screen + " step " + step, () -> screen() == screen && step() == step);
    }

    /** Presses and releases a key, then lets two frames run so the game has read it. */
    void press(int key) {
        keyDown(key);
        waitFrames(2);
        keyUp(key);
        waitFrames(1);
    }

    /**
     * Key events reach the canvas on the event thread, between frames, as the phone's keys do; a
     * press waits until the game is past a blanked frame, when it reads keys again.
     */
    void keyDown(int key) {
        Display display = Display.getDisplay(midlet);
        display.callSerially(new Runnable() {
            public void run() {
                if (canvas.started)
                    canvas.keyPressed(key);
                else
                    display.callSerially(this);
            }
        });
    }

    void keyUp(int key) {
        Display.getDisplay(midlet).callSerially(() -> canvas.keyReleased(key));
    }

    void pressAll(int... keys) {
        for (int key : keys)
            press(key);
    }

    /** Holds a key down for the given number of frames. */
    void hold(int key, int frames) {
        keyDown(key);
        waitFrames(frames);
        keyUp(key);
        waitFrames(1);
    }

    /** Waits until the game has painted the given number of frames. */
    void waitFrames(int frames) {
        int target = canvas.animFrame + frames;
        waitFor(frames + " frames", () -> canvas.animFrame >= target);
    }

    void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what
                        + (canvas == null ? "" : " (screen " + screen() + ", step " + step() + ")"));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static int getInt(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
