/*
 * Runs GameData rule checks against the instance owned by one game, started once at the title in
 * language 0 and shared by every test through static fields. The language and item tests put back
 * what they change (language 0, item slots 237 and 239 to 250 set to -1), so the shared game stays
 * as it started. The checks compare per-language story text, item stacking limits, CSV records
 * read by line and filled text lines.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menus and missions rest on, on the GameData of the running game. */
public class GameDataRulesTest {
    static GameHarness game;
    static GameData data;

    @BeforeClass
    public static void startGame() {
        game = GameHarness.atTitle(0);
        data = game.canvas.data;
    }

    /**
     * Reads the raw bytes of a classpath resource with the game's own readBytes, to use as the
     * expected value.
     */
    static byte[] resource(String name) throws Exception {
        InputStream input = GameDataRulesTest.class.getResourceAsStream(name);
        return data.readBytes(input);
    }

    @Test
    public void eachLanguageReadsItsOwnMissionTexts() throws Exception {
        String[] prefixes = {"mi", "fr", "it", "de", "es"};
        for (int language = 0; language < 5; language++) {
            // Each language index goes with the prefix at the same position, so language 3 expects
            // the de story file from resource 40.
            game.canvas.language = language;
            String expected = new String(resource("/" + prefixes[language] + "_story.mis"), "UTF-8");
            assertEquals(expected, new String(data.loadResource(40, -1)));
        }
        game.canvas.language = 0;
    }

    @Test
    public void itemSlotsStackUpToTheirLimitsAndFixedItemsKeepOneSlot() {
        for (int i = 239; i < 251; i++)
            data.itemSlots[i] = -1;
        int stored = 0;
        // Slots 239 to 250 were cleared above, so this count starts from empty slots; item 5 fits
        // four times.
        while (data.storeItem(5))
            stored++;
        assertEquals(4, stored);
        assertEquals(-1, data.findSlot(48));
        assertTrue(data.storeItem(49));
        assertTrue(data.hasItem(6));
        assertTrue(data.storeItem(7));
        assertTrue(data.storeItem(7));
        assertFalse(data.storeItem(7));
        assertFalse(data.storeItem(43));
        assertFalse(data.storeItem(-1));
        assertEquals(257, data.findSlot(20));
        assertEquals(272, data.findSlot(50));
        assertFalse(data.hasItem(15));
        assertTrue(data.storeItem(15));
        assertTrue(data.hasItem(15));
        // The stored item 15 is expected in slot 237, which is put back to -1 next.
        assertEquals(15, data.itemSlots[237]);
        data.itemSlots[237] = -1;
        for (int i = 239; i < 251; i++)
            data.itemSlots[i] = -1;
    }

    @Test
    public void missionRecordsAreReadByStageLine() throws Exception {
        byte[] csv = data.loadResource(24, -1);
        for (int stage = 1; stage <= 50; stage++) {
            int[] record = data.parseLineInts(csv, stage);
            assertEquals(20, record[0]);
            assertEquals(stage, record[1]);
            assertTrue(record[3] >= 1 && record[3] <= 3);
        }
        assertNull(data.parseLineInts(csv, 51));
        assertArrayEquals(new int[] {3, 7, -2}, java.util.Arrays.copyOf(data.parseLineInts("x\n3, 7,-2,\n".getBytes(), 1), 3));
    }

    @Test
    public void textSectionsFillTheirLinesAndClearTheRest() {
        data.textLines[1] = "story";
        data.loadText(1, 39, 0, 1);
        assertFalse(data.textLines[0].contains("#"));
        assertEquals("story", data.textLines[1]);
        data.loadText(99, 39, 0, 1);
        assertEquals("", data.textLines[0]);
    }
}
