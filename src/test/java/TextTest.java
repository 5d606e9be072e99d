import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.capcomeuro.midp.TextRenderer;

/**
 * Job 2, then the rules of the running game's TextRenderer, with the fonts as the game loaded them,
 * drawn into an image of its own while the game stays on the title menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextTest {
    static GameHarness game;
    static TextRenderer text;

    @BeforeClass
    public static void startGame() {
        game = GameHarness.start();
    }

    /** The strings of a resource in writeUTF form, from the first after skip. */
    static String[] strings(String name, int skip, int count) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/" + name))) {
            String[] strings = new String[count];
            for (int i = -skip; i < count; i++) {
                String s = in.readUTF();
                if (i >= 0)
                    strings[i] = s;
            }
            return strings;
        }
    }

    /** The pixels of a 240x40 white image after drawing on it in black. */
    static int[] pixels(Consumer<Graphics> draw) {
        Image image = Image.createImage(240, 40);
        Graphics g = image.getGraphics();
        g.setColor(0);
        draw.accept(g);
        int[] pixels = new int[240 * 40];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 40);
        return pixels;
    }

    /** The first and last column with ink. */
    static int[] ink(Consumer<Graphics> draw) {
        int[] pixels = pixels(draw);
        int[] ink = {240, -1};
        for (int i = 0; i < pixels.length; i++)
            if (pixels[i] != -1) {
                ink[0] = Math.min(ink[0], i % 240);
                ink[1] = Math.max(ink[1], i % 240);
            }
        return ink;
    }

    @Test
    public void test1ChosenLanguageGivesItsStrings() throws Exception {
        game.waitForScreen(-1);
        game.waitFrames(2);
        // Up from the first language wraps round to the last, Spanish; the loading bar comes first.
        game.press(GameHarness.UP);
        game.keyDown(GameHarness.SELECT);
        game.waitFor("the loading bar", () -> game.screen() == 0 && GameHarness.getInt(game.canvas, "paintMode") == 11);
        game.keyUp(GameHarness.SELECT);
        game.waitForTitle();
        String[] spanish = strings("all.txt", 5 + 4 * 342, 342);
        assertArrayEquals(spanish, game.canvas.data.allStrings);
        assertFalse(spanish[183].equals(strings("all.txt", 5, 342)[183]));
        // The language record reads back as Spanish.
        game.canvas.language = 0;
        game.canvas.loadLanguage();
        assertEquals(4, game.canvas.language);
        text = (TextRenderer) GameHarness.get(game.canvas, "textRenderer");
    }

    @Test
    public void test2AnchorsPlaceTheText() {
        int width = text.stringWidth("AB", 0);
        int[] left = ink(g -> text.drawString(g, "AB", 10, 0, 0, 4, 0));
        // Anchor 8: x is the right edge.
        assertArrayEquals(new int[] {left[0] + 190 - width, left[1] + 190 - width},
                ink(g -> text.drawString(g, "AB", 200, 0, 0, 8, 0)));
        // Anchor 1: centred in the width from x, here the columns 20 to 219.
        int[] centre = ink(g -> text.drawString(g, "AB", 20, 0, 200, 1, 0));
        assertEquals(centre[0] - 20, 219 - centre[1], 1);
    }

    @Test
    public void test3CharactersMissingFromTheSet() throws Exception {
        String[] sets = (String[]) GameHarness.get(text, "charSets");
        // Both kinds of font, rectangles (0) and image strip (1), skip a missing character
        // without room for it.
        for (int font = 0; font < 2; font++) {
            int f = font;
            assertEquals(-1, sets[f].indexOf('\u4e00'));
            assertArrayEquals(pixels(g -> text.drawString(g, "AB", 10, 0, 0, 4, f)),
                    pixels(g -> text.drawString(g, "A\u4e00B", 10, 0, 0, 4, f)));
        }
        // The width counts up to the first missing character.
        assertEquals(text.stringWidth("AA", 0) - text.stringWidth("A", 0), text.stringWidth("A\u4e00B", 0));
        // None is missing from the strings of any language: both menu fonts draw them whole.
        String[] all = strings("all.txt", 0, 5 + 5 * 342);
        String[] boot = strings("boot.txt", 0, 11);
        for (String[] block : new String[][] {all, boot})
            for (String s : block)
                for (char c : s.toCharArray())
                    assertTrue(s, " \u00a0\n$".indexOf(c) >= 0 || sets[0].indexOf(c) >= 0 && sets[1].indexOf(c) >= 0);
    }

    @Test
    public void test4WrapBreaksAtSpacesAndForcedBreaks() {
        assertArrayEquals(new String[] {"One two", "three", "four"}, text.wrap("One two\nthree$four", 240, 0, 64));
        // Each line but the last is narrower than the width and would not take the next word; the
        // last is measured without its final character.
        String s = "The quick brown fox jumps over the lazy dog and runs far away into the woods";
        String[] lines = text.wrap(s, 100, 0, 64);
        assertEquals(s, String.join(" ", lines));
        for (int i = 0; i + 1 < lines.length; i++) {
            assertTrue(text.stringWidth(lines[i], 0) < 100);
            assertTrue(text.stringWidth(lines[i] + " " + lines[i + 1].split(" ")[0], 0) >= 100);
        }
        String last = lines[lines.length - 1];
        assertTrue(text.stringWidth(last.substring(0, last.length() - 1), 0) < 100);
        // A block of two lines 16 apart is 32 high; centred on y 20 it stands where its top at 4 does.
        int[] height = new int[2];
        assertArrayEquals(pixels(g -> height[0] = text.drawWrapped(g, "AB$CD", 0, 4, 240, 4, 0, 16, true)),
                pixels(g -> height[1] = text.drawWrapped(g, "AB$CD", 0, 20, 240, 4, 0, 16, false)));
        assertArrayEquals(new int[] {32, 32}, height);
    }

    @Test
    public void test5ScrollingRunsOutAfterTheWholeText() {
        String s = "The quick brown fox jumps over the lazy dog";
        int width = text.stringWidth(s, 0);
        // Wider than the box of 100 from x 20: clipped to it, the clip given back afterwards.
        int[] clip = new int[1];
        int[] ink = ink(g -> {
            text.drawScrolling(g, s, 20, 0, 100, 1, 0, 0, 30, 20);
            clip[0] = g.getClipWidth();
        });
        assertTrue(ink[0] >= 20 && ink[1] <= 119);
        assertEquals(240, clip[0]);
        Graphics g = Image.createImage(240, 40).getGraphics();
        assertTrue(text.drawScrolling(g, s, 20, 0, 100, 1, 0, width + 29, 30, 20));
        assertFalse(text.drawScrolling(g, s, 20, 0, 100, 1, 0, width + 30, 30, 20));
    }
}
