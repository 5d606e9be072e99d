/*
 * Loads and serves game data: it reads resource files packed in the application jar, picks the
 * block of strings for the current language out of all.txt, and keeps an item inventory in a fixed
 * byte array. loadResource turns a table index and an optional number into a file name and passes
 * it to one of three readers chosen by a type code; the pl_data entry is LZSS-decompressed on the
 * way. Strings must be set up in order: loadHeaders allocates allStrings and reads the language
 * names, then reloadStrings fills allStrings and copies entries into the per-category arrays that
 * getLabel joins into labels. findSlot, storeItem and hasItem map item ids onto fixed regions of
 * itemSlots, while parseIntList, parseLineInts and loadText turn loaded bytes into numbers and
 * display lines. Failures are swallowed and reported only through null returns and the public flag
 * fields.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class GameData {
    /**
     * Each row is a file-name prefix and an extension, looked up by index in loadResource and
     * parallel to resourceTypes. Rows 39-42 are replaced by 55-58, 59-62, 63-66 or 67-70 when the
     * language is 1, 2, 3 or 4, so each of those groups must keep the same four-file order.
     */
    static String[][] resourceTable = {
        {"tex_pl", ".jar"},
        {"jil_han", ".mbac"},
        {"jil_han", ".mtra"},
        {"bg", ".bmp"},
        {"bg", ".mbac"},
        {"bg", ".mtra"},
        {"en_all", ".bmp"},
        {"simin", ".bmp"},
        {"zonbi", ".mbac"},
        {"zonbi", ".mtra"},
        {"pursuer", ".mbac"},
        {"pursuer", ".mtra"},
        {"hanta", ".mbac"},
        {"hanta", ".mtra"},
        {"eff_trg", ".mbac"},
        {"eff_trg", ".mtra"},
        {"eff_hit", ".mbac"},
        {"eff_hit", ".mtra"},
        {"eff_itm", ".mbac"},
        {"eff_itm", ".mtra"},
        {"opt1_bg", ".mbac"},
        {"opt1_bg", ".mtra"},
        {"KabePos", ".txt"},
        {"KabeMen", ".txt"},
        {"Mission", ".csv"},
        {"jil_han", ".mbac"},
        {"jil_han", ".mtra"},
        {"plt_bg", ".plt"},
        {"plt_pl", ".plt"},
        {"plt_en_all", ".plt"},
        {"plt_simin", ".plt"},
        {"EnPos", ".txt"},
        {"Font", ".jar"},
        {"pl_data", ".jar"},
        {"ItmPos", ".txt"},
        {"ic_", ".png"},
        {"sta_pl", ".jar"},
        {"bgm_", ".jar"},
        {"se_", ".jar"},
        {"mi_name", ".mis"},
        {"mi_story", ".mis"},
        {"mi_chui", ".mis"},
        {"mi_clear", ".mis"},
        {"simin", ".mbac"},
        {"mis_map", ".mbac"},
        {"Title", ".png"},
        {"BioData1", ".jar"},
        {"BioData2", ".jar"},
        {"BioData3", ".jar"},
        {"bgm_9", ".jar"},
        {"se_dmg_", ".jar"},
        {"se_dead_", ".jar"},
        {"omake", ".png"},
        {"end_0", ".png"},
        {"end_1", ".png"},
        {"fr_name", ".mis"},
        {"fr_story", ".mis"},
        {"fr_chui", ".mis"},
        {"fr_clear", ".mis"},
        {"it_name", ".mis"},
        {"it_story", ".mis"},
        {"it_chui", ".mis"},
        {"it_clear", ".mis"},
        {"de_name", ".mis"},
        {"de_story", ".mis"},
        {"de_chui", ".mis"},
        {"de_clear", ".mis"},
        {"es_name", ".mis"},
        {"es_story", ".mis"},
        {"es_chui", ".mis"},
        {"es_clear", ".mis"}
    };
    /**
     * Reader code for the resourceTable row of the same index: 0 and 2 read raw bytes from the jar
     * root, 3 reads from /res/, 4 decodes UTF-8 text, and any other value makes loadResource
     * return null. Both arrays hold 71 entries and must grow together.
     */
    static short[] resourceTypes = {2, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 0, 2, 2, 2, 0, 2, 0, 0, 0, 2, 2, 0, 3, 2, 3, 3, 2, 2, 2, 2, 3, 2,
                                    2, 2, 2, 2, 0, 2, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};

    static short[][] resourceKinds = {{0, 0}, {1, 1}, {2, 2}, {3, 3}};

    static short[][] characterStats = {{-2060, 3200, 3000, 258, 1860, 0, 70, 30000},
                                      {400, 2000, 2800, 320, 2222, 0, 49, 30000},
                                      {-600, 1740, 3800, 410, 1880, 0, 64, 30000},
                                      {0, 900, 2800, 80, 1948, 0, 45, 30000},
                                      {100, 820, 2800, 108, 2258, 0, 70, 30000},
                                      {0, 760, 3400, 20, 1900, 0, 65, 30000},
                                      {0, 2700, 2000, 508, 2318, 0, 80, 30000},
                                      {-300, 640, 2800, 15, 1968, 0, 45, 30000},
                                      {-110, 900, 1000, 32, 2128, 0, 45, 30000},
                                      {0, 850, 1500, 110, 2188, 0, 60, 30000},
                                      {400, 840, 5000, 138, 1896, 0, 75, 30000},
                                      {0, 800, 5800, 84, 1790, 0, 78, 30000},
                                      {0, 1000, 8000, 174, 1888, 0, 70, 30000},
                                      {0, 720, 2800, 30, 2108, 0, 45, 30000},
                                      {-300, 760, 2800, 40, 1968, 0, 45, 30000}};

    static short[][] frameOffsets = {{0, 0, 0, 0, 0}, {1404, 1166, -486, 901, 336}, {683, 305, -725, 1041, 3020}, {584, 221, -385, 226, 611}, {392, 684, -52, 728, 1599},
                                 {0, 0, 0, 0, 0}, {960, 780, -1015, 1418, 1378}, {790, 1383, 13, 1242, -3400}, {752, 1947, -1506, 1823, -4860},
                                 {0, 0, 0, 0, 0}, {1471, 557, 728, 500, 3137}, {845, 1426, 868, 1180, 4400}, {497, 1111, -452, 1200, 6578},
                                 {556, 441, -143, 688, 1408}, {0, 0, 0, 0, 0}};

    static byte[][] slotPairs = {{1, 10}, {2, 14}, {2, 15}, {3, 5}, {4, 7}, {5, 4}, {5, 5}, {6, 1}, {6, 9}, {7, 2}, {8, 2}, {8, 6}, {9, 4}, {9, 5}, {10, 4},
                                   {10, 8}, {11, 1}, {11, 9}, {11, 10}, {12, 6}};

    static short[][] spawnEntries = {{1, 3, 11}, {1, 4, 12}, {2, 0, 16}, {2, 1, 17}, {3, 20, 6}, {4, 21, 8}, {5, 22, 6}, {6, 23, 12}, {6, 24, 13}, {10, 25, 9},
                                       {10, 26, 10}, {11, 27, 13}, {11, 28, 14}, {11, 29, 15}, {12, 30, 9}, {12, 31, 10}, {9, 32, 6}, {8, 33, 8}, {8, 34, 9},
                                       {7, 35, 8}};

   static short[][] wallEntries = {{0, 39, 40, 5}, {0, 38, -1, 8}, {0, 37, 36, 9}, {1, 2, 5, 3}, {2, 36, 37, 0}, {3, 5, 2, 0}, {4, 6, -1, 3}, {4, 7, 8, 2},
                                    {5, 8, 7, 3}, {5, 9, 10, 3}, {9, 10, 9, 2}, {11, 11, -1, 2}, {12, 12, 14, 1}, {14, 14, 12, 2}, {14, 15, 13, 2}, {13, 13, 15, 6}};
    static short[] flagValues = {0, 0, 0, 0, 0, 0, 0, 0, 32, 0, 24, 0, 0, 0, 0};

   static short[][] eventTable = {{1, 800, 0, -1000, 200, -1020, 3072, 1}, {1, 650, 0, 1300, 200, -1020, 3072, 1}, {1, -650, 0, -1180, 200, 1020, 0, 1},
                                  {2, -1000, 0, 2500, 200, 1020, 1876, 1}, {2, 550, 0, 2800, 200, 1020, 2136, 1}, {3, -130, 0, 100, 200, -1020, 1024, 1},
                                  {4, 230, 0, 1720, 200, 1020, 3072, 0}, {4, 50, 0, 120, 200, -1020, 0, 1}, {5, 830, 0, -3160, 350, 1020, 3072, 1},
                                  {5, 830, 0, 150, 350, 1020, 3072, 1}, {9, -100, 0, -1280, 200, -1020, 0, 1}, {11, 680, 0, 2900, 350, 0, 3072, 0},
                                  {12, 930, 0, 5500, 300, -2050, 3072, 1}, {13, 470, 0, -350, 200, -2050, 3072, 1}, {14, 580, 0, -6100, 350, 2050, 3072, 1},
                                  {14, 580, 0, -1580, 350, 2050, 3072, 1}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
                                  {0, 0, 0, 0, 0, 0, 0, 0}, {4, -375, 0, 1400, 200, 2050, 2048, 1}, {3, 600, 0, 290, 200, -2050, 2048, 1}, {6, -900, 0, 400, 200, 1020, 1024, 1},
                                  {5, 450, 0, 1700, 200, -1020, 2048, 1}, {10, 350, 0, 3900, 200, 2050, 2048, 1}, {6, 250, 0, 1100, 200, -2050, 2048, 1},
                                  {11, 300, 0, 200, 200, -1020, 0, 1}, {10, 2250, 0, 1900, 200, 1020, 3072, 1}, {12, -150, 0, 5800, 200, 1020, 1024, 1},
                                  {12, -100, 0, 7050, 200, 1020, 1024, 1}, {11, 2000, 0, 4300, 200, -1020, 2048, 1}, {11, 300, 0, 4300, 200, -1020, 2048, 1},
                                  {8, -160, 0, -900, 200, -1020, 2700, 1}, {9, -400, 0, -250, 200, 1020, 2048, 1}, {7, -250, 0, -3400, 200, 1020, 3900, 1},
                                  {8, -310, 0, -5340, 200, -1020, 0, 1}, {2, -1400, 0, 1220, 200, 0, 72, 1}, {0, 1700, 0, 150, 350, 0, 2048, 1},
                                  {0, 2860, 0, -1100, 350, 0, 3072, 0}, {0, 200, 0, -4260, 350, 0, 0, 0}, {15, 0, 0, 0, 0, 0, 0, 0}};
   static short[] sizeTable = {4, 8, 6, 1, 4, 4, 4, 4, 4};
   static int[][] animFrames = {{2, 39, 15, 111, 96}, {2, 37, 2, 221, 146}, {2, 2, 3, 113, 48}, {2, 36, 0, 0, 56}, {2, 5, 1, 30, 74}, {2, 7, 5, 166, 76},
                                 {2, 8, 4, 92, 106}, {2, 9, 9, 124, 97}, {0, 34, 8, 76, 100}, {1, 35, 7, 138, 100}, {2, 10, 5, 151, 76}, {2, 12, 14, 138, 67},
                                 {2, 13, 14, 202, 68}, {2, 14, 12, 105, 92}, {2, 15, 13, 147, 80}};
   static byte[][] weaponTable = {{0, 0, 50, 0, 17}, {0, 4, 0, 1, 0}, {0, 3, 2, 3, 2}, {0, 5, 3, 2, 3}, {6, 0, 50, 0, 17}, {6, 4, 0, 1, 0}, {6, 5, 3, 2, 3},
                                 {7, 0, 50, 0, 17}, {7, 2, 1, 3, 1}, {7, 3, 2, 3, 2}, {8, 0, 50, 0, 17}, {8, 1, 51, 1, 18}};
   static int[] scoreTable = {550, 670, 660, 660, 560, 570, 470, 630, 760, 640, 620, 750, 610, 640, 770};
   static short[] ammoCapacity = {0, 15, 6, 7, 15, 150, 200};
   static short[] weights = {0, 0, 200, 0, 0, 0, 0, 0, 0, 0};
   static byte[] lzBuffer = {0, 0, 0, 0};
   static byte[][] itemParams = {{10, 1, 2, 5, 10, 0, 0, 10, 30, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                  {10, 1, 2, 5, 10, 0, 0, 10, 30, 0}, {10, 1, 2, 5, 10, 0, 0, 10, 30, 0}, {10, 1, 2, 5, 10, 0, 0, 10, 30, 0}, {10, 1, 2, 5, 10, 0, 0, 10, 30, 0}};
   static short[][] monsterTable = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 4, 1, 30, 20, 30, 2, 1, 1, 0, 0, 0}, {1, 30, 51, 30, 20, 30, 2, 0, 1, 0, 0, 2},
   {1, 35, 94, 30, 20, 30, 2, 0, 1, 0, 0, 2}, {1, 30, 51, 30, 28, 36, 2, 0, 1, 2, 0, 4}, {1, 35, 94, 30, 28, 36, 2, 0, 1, 2, 0, 4}, {1, 128, 1, 30, 20, 30, 2, 0, 1, 2, 0, 4},
    {1, 128, 1, 30, 28, 36, 2, 0, 1, 2, 0, 4}, {1, 30, 51, 30, 28, 36, 1, 1, 1, 4, 0, 3}, {1, 35, 94, 30, 28, 36, 1, 1, 1, 4, 0, 3}, {1, 30, 51, 30, 20, 30, 1, 2, 3, 2, 0, 0},
     {1, 35, 94, 30, 20, 30, 1, 2, 3, 2, 0, 0}, {1, 30, 51, 30, 28, 36, 1, 2, 2, 3, 0, 3}, {1, 35, 94, 30, 28, 36, 1, 2, 2, 3, 0, 3}, {1, 30, 1, 30, 20, 30, 3, 1, 1, 3, 0, 2},
    {1, 30, 51, 30, 28, 36, 3, 1, 1, 3, 0, 2}, {1, 21, 1, 30, 28, 36, 2, 3, 0, 0, 0, 3}, {1, 25, 1, 30, 32, 40, 2, 1, 1, 3, 0, 0}, {1, 160, 1, 30, 32, 40, 2, 0, 1, 3, 0, 4},
     {1, 130, 1, 30, 32, 40, 2, 3, 0, 3, 0, 3}, {1, 30, 1, 30, 20, 30, 1, 2, 2, 3, 0, 0}, {1, 16, 1, 30, 28, 36, 1, 4, 4, 4, 0, 0}, {1, -1, 1, 30, 1, 1, 0, 4, 0, 0, 0, 0},
      {2, 27, 1, 40, 30, 40, 1, 1, 1, 0, 1, 0}, {2, 59, 41, 40, 30, 40, 2, 0, 1, 0, 1, 2}, {2, 72, 49, 40, 30, 40, 2, 0, 1, 5, 1, 2}, {2, 59, 41, 40, 40, 50, 2, 0, 1, 3, 1, 3},
       {2, 72, 49, 40, 40, 50, 2, 0, 1, 3, 1, 3}, {2, 120, 1, 40, 30, 40, 2, 0, 1, 6, 1, 3}, {2, 120, 1, 40, 40, 50, 2, 0, 1, 6, 1, 3}, {2, 59, 41, 40, 40, 50, 1, 1, 1, 4, 0, 0},
       {2, 72, 49, 40, 40, 50, 1, 1, 1, 4, 0, 0}, {2, 59, 41, 40, 30, 40, 1, 2, 3, 0, 0, 0}, {2, 72, 49, 40, 30, 40, 1, 2, 3, 0, 0, 0}, {2, 59, 41, 40, 40, 50, 1, 2, 2, 4, 0, 3},
        {2, 72, 49, 40, 40, 50, 1, 2, 2, 4, 0, 3}, {2, 59, 41, 40, 30, 40, 3, 1, 1, 0, 1, 2}, {2, 72, 49, 40, 30, 40, 3, 1, 1, 0, 1, 2}, {2, 20, 1, 40, 30, 40, 2, 1, 3, 1, 0, 0},
         {2, 16, 1, 40, 40, 50, 2, 1, 4, 3, 1, 0}, {2, 180, 1, 40, 50, 60, 2, 0, 1, 4, 1, 3}, {2, 130, 1, 40, 50, 60, 2, 3, 0, 7, 0, 0}, {3, 580, 1, 50, 50, 110, 4, 1, 1, 0, 0, 2},
          {3, 640, 1, 50, 50, 110, 4, 1, 1, 0, 0, 2}, {3, 30000, 1, 50, 50, 110, 4, 1, 1, 5, 0, 0}, {3, 580, 1, 50, 50, 110, 4, 1, 1, 0, 1, 2}, {3, 800, 1, 50, 50, 110, 4, 1, 1, 0, 1, 2},
           {3, 680, 1, 50, 50, 110, 4, 1, 1, 3, 1, 2}, {4, 160, 41, 10, 50, 90, 1, 1, 0, 14, 0, 1}, {4, 160, 41, 10, 50, 90, 1, 1, 0, 15, 0, 1},
            {4, 160, 41, 10, 50, 90, 3, 1, 0, 11, 0, 2}, {4, 160, 41, 10, 50, 90, 3, 1, 0, 12, 0, 2}, {4, 30, 30, 10, 25, 25, 3, 1, 0, 9, 0, 2}, {4, 30, 30, 10, 25, 25, 3, 1, 0, 10, 0, 2},
             {4, 30, 30, 10, 25, 25, 3, 1, 0, 12, 0, 2}, {5, 200, 1, 10, 40, 80, 3, 1, 0, 9, 0, 2}, {5, 200, 1, 10, 40, 80, 3, 1, 0, 10, 0, 2}, {5, 200, 1, 10, 40, 80, 1, 1, 0, 16, 0, 1},
             {5, 200, 1, 10, 40, 80, 1, 1, 0, 17, 0, 1}, {5, 60, 1, 10, 20, 20, 1, 1, 0, 14, 0, 1}, {5, 60, 1, 10, 20, 20, 3, 1, 0, 10, 0, 2}, {5, 60, 1, 10, 20, 20, 1, 1, 0, 17, 0, 1},
              {1, 60, 1, 30, 20, 30, 1, 7, 1, 0, 0, 4}, {1, 90, 1, 30, 20, 30, 1, 7, 1, 0, 0, 4}, {2, 59, 41, 40, 30, 40, 1, 7, 1, 0, 0, 3}, {2, 72, 49, 40, 30, 40, 1, 7, 1, 5, 1, 3},
               {3, 640, 1, 50, 50, 110, 4, 8, 0, 0, 1, 2}, {4, 60, 1, 10, 30, 40, 1, 6, 0, 13, 0, 1}, {5, 160, 1, 10, 50, 90, 1, 6, 0, 13, 0, 1}, {1, 60, 1, 30, 32, 40, 1, 8, 3, 0, 0, 0},
                {1, 90, 1, 30, 32, 40, 1, 8, 3, 0, 0, 0}, {2, 59, 1, 40, 30, 40, 1, 8, 0, 0, 1, 4}, {2, 72, 1, 40, 30, 40, 1, 8, 0, 5, 1, 4}, {1, 20, 20, 20, 20, 30, 1, 7, 1, 0, 0, 4}};
   static short[][] screenRects = {{740, 620, 100, 620}, {778, 530, 100, 530}, {260, 255, 30, 255}, {920, 610, 100, 610}, {778, 530, 100, 530}, {778, 530, 100, 530},
                                    {740, 620, 100, 620}, {740, 620, 100, 620}, {740, 620, 100, 620}};
   static short[] thresholds = {460, 200, 180, 0};
   static byte[] fieldTypes = {10, 9, 15, 25, 25, 25, 0, 20, 30, 20, 0};
   static byte[] fieldFlags = {0, 0, 0, 0, 0, 0, 0, 35, 35, 35, 0};
   static byte[] mapTiles = {0, 0, 0, 0, 9, 1, 0, 19, 8, 0, 0, 0, 0, 0, 1, 1, 4, 4, 5, 2, 2, 2, 1, 1, 1, 1, 3, 3, 6, 6, 7, 8, 8, 8, 8, 8, 9, 9, 10, 12, 11, 11, 11,
                              1, 18, 15, 16, 13, 8, 0, 8, 7, };
   static byte[] tileIndexes = {0, 1, 1, 1, 1, 4, 1, 2, 23, 5, 3, 3, 3, 0, 4, 4, 7, 4, 7, 6, 6, 6, 4, 4, 4, 1, 1, 1, 1, 1, 1, 8, 20, 22, 21, 10, 6, 6, 11, 12, 11, 13,
                                 14, 15, 16, 19, 19, 17, 9, 18, 21, 1};
   static byte[] colorIndex = {0, 1, 2, 6, 5, 4, 0, 6, 2, 3, 2};
   static byte[] rowIndex = {0, 1, 1, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 6, 7};
   private MissionsCanvas game;
   public int storageSet = 0;
   /**
    * Reset to false at the start of readFully and readBytes and set to true only when their read
    * loop throws, so it describes the most recent of those calls.
    */
   public boolean readFailed = false;
   public boolean loaded = false;
   /**
    * Set to 17 by loadResourceFile and readTextBytes when loading fails; nothing in this class
    * ever resets it to 0.
    */
   public int errorCode = 0;
   /**
    * Written only by resourceExists: cleared on entry, set when checking the stream throws.
    */
   public boolean resourceError = false;
   public boolean soundEnabled = false;
   /**
    * Set by loadResourceFile when a failed name matches one of the entries 6 to 36 of getFileName;
    * it is never cleared here.
    */
   public boolean missingResource = false;
   /**
    * Inventory bytes: findSlot places items in 230-238, the twelve stackable slots 239-250,
    * 254-271, 272-278 and 279-288, and readInt can read big-endian ints from any offset. A slot
    * counts as free for stackables only when it holds -1; the array starts as all zeros.
    */
   byte[] itemSlots = new byte[377];
   String[] names;
   /**
    * Ten display lines filled by loadText and cleared by clearTextLines; loadText refuses ranges
    * that would pass index 9.
    */
   String[] textLines = new String[10];
   byte[][] tileLayout = {{16, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 36, 40}, {3, 1, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3},
                            {37, 0, 36, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 37}, {2, 2, 2, 5, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 2}, {21, 21, 21, 21, 20, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 21},
                             {7, 7, 7, 7, 7, 8, 22, 10, 10, 10, 22, 22, 22, 22, 22, 7}, {23, 23, 23, 23, 23, 23, 22, 23, 23, 23, 24, 24, 24, 24, 24, 23}, {35, 35, 35, 35, 35, 35, 35, 34, 35, 35, 35, 35, 35, 35, 35, 35},
                              {33, 33, 33, 33, 33, 33, 33, 34, 35, 33, 33, 33, 33, 33, 33, 33}, {9, 9, 9, 9, 9, 9, 9, 32, 32, 33, 9, 9, 9, 9, 9, 9}, {25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 27, 26, 26, 26, 26, 25},
                               {27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 30, 29, 29, 29, 27}, {31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 29, 14, 14, 31}, {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 13, 15, 15},
                                {12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 13, 15, 12}};
   /**
    * The arrays from here to descriptions are filled by buildStringTables from allStrings and stay
    * null until it runs.
    */
   String[] menuLabels;
   String[] commandNames;
   String[] statusNames;
   String[][] dialogPairs;
   String[] unitNames;
   String[] descriptions;
   /**
    * Allocated with 342 entries by loadHeaders and filled by loadStringTable, so loadHeaders must
    * run first.
    */
   String[] allStrings;
   String[] bootStrings;
   public String[] languageNames;
   public int state = 0;
   /**
    * Used wherever a table needs an empty second part or an empty description, so those entries
    * are never null.
    */
   String blank = "";
   /**
    * History window size for decompress; it must stay a power of two because positions are wrapped
    * with a mask of windowSize - 1, and 4096 matches the 12-bit back-reference offset.
    */
   int windowSize = 4096;
   /**
    * Longest back-reference: a 4-bit length of 15 plus 2 gives a loop bound of 17, and the loop
    * runs one more time, copying 18 bytes. decompress also starts writing history at windowSize -
    * lookAhead.
    */
   int lookAhead = 18;
   /**
    * Names 37 to 55 of getFileName; index i here is name 37 + i, so the 19 entries bring the total
    * to 56, the size of names in init.
    */
   String[] fileNames = {"Font.png", "mi_chui.mis", "mi_clear.mis", "mi_name.mis", "mi_story.mis", "mis_map.mbac", "Mission.cvs", "tex_pl0.jar", "plt_pl0.plt", "plt_pl1.plt",
                          "plt_pl2.plt", "plt_pl3.plt", "plt_pl4.plt", "plt_pl5.plt", "plt_pl6.plt", "se_dead_0.jar", "se_dmg_0.jar", "sta_pl0.jar", "Title.png"};
   /**
    * Holds 37 entries, as many as the built-in name list in getFileName, and its values other than
    * -1 are exactly those of keyIds in first-seen order.
    */
   int[] fileItemIds = {-1, -1, -1, -1, -1, -1, 0, 1, 2, 3, 4, 35, 35, 35, 35, 35, 35, 35, 36, 36, 36, 36, 36, 36, 36, 37, 37, 37, 37, 37, 37, 40, 41, 45, 46, 47, 39};
   /**
    * Searched by indexOfKey, which returns a position in this array.
    */
   int[] keyIds = {0, 1, 2, 3, 4, 35, 36, 37, 40, 41, 45, 46, 47, 39};
   int stageIndex;
   int hitCount;
   int timeLeft;
   String errorText;
   int dataIndex;
   int copyError;
   int resultCode;
   int lengthCount;
   ByteArrayOutputStream buffer = null;
   InputStream inputStream = null;
   HttpConnection connection = null;
   byte[] savedBytes;
   byte[] pendingBytes;

    /**
     * The canvas is kept for its language field, which selects the string block and the mission
     * text files.
     */
    GameData(MissionsCanvas game) {
        this.game = game;
    }

    /**
     * Both arguments are ignored; the call only rereads the language names and boot strings and
     * reallocates allStrings, which leaves allStrings empty until reloadStrings runs again.
     */
    public void reloadData(int first, int second) {
        this.loadHeaders();
    }

    /**
     * Copies entries of allStrings into the category arrays by fixed index, so allStrings must
     * already be loaded or every entry copies null. Most tables take consecutive indices, but
     * several pull from the tail of the 342-entry block (326-339) and some reuse an entry, so the
     * arrays are not plain slices.
     */
    public void buildStringTables() {
        this.menuLabels = new String[8];
        this.menuLabels[0] = this.allStrings[1];
        this.menuLabels[1] = this.allStrings[2];
        this.menuLabels[2] = this.allStrings[3];
        this.menuLabels[3] = this.allStrings[4];
        this.menuLabels[4] = this.allStrings[5];
        this.menuLabels[5] = this.allStrings[6];
        this.menuLabels[6] = this.allStrings[7];
        this.menuLabels[7] = this.allStrings[8];
        this.commandNames = new String[13];
        this.commandNames[0] = this.allStrings[9];
        this.commandNames[1] = this.allStrings[10];
        this.commandNames[2] = this.allStrings[11];
        this.commandNames[3] = this.allStrings[12];
        this.commandNames[4] = this.allStrings[13];
        this.commandNames[5] = this.allStrings[14];
        this.commandNames[6] = this.allStrings[15];
        // Entries 7 and 8 come from 334 and 339 rather than continuing the run at 16, which
        // getLabel relies on for kind 5.
        this.commandNames[7] = this.allStrings[334];
        this.commandNames[8] = this.allStrings[339];
        this.commandNames[9] = this.allStrings[16];
        this.commandNames[10] = this.allStrings[17];
        this.commandNames[11] = this.allStrings[18];
        this.commandNames[12] = this.allStrings[19];
        this.statusNames = new String[7];
        this.statusNames[0] = this.allStrings[20];
        this.statusNames[1] = this.allStrings[21];
        this.statusNames[2] = this.allStrings[22];
        this.statusNames[3] = this.allStrings[23];
        this.statusNames[4] = this.allStrings[24];
        this.statusNames[5] = this.allStrings[25];
        this.statusNames[6] = this.allStrings[26];
        // Each row is a pair of lines; rows with a single line use blank as the second part, and
        // rows 12, 13 and 17 share the same second line.
        this.dialogPairs = new String[24][2];
        this.dialogPairs[0][0] = this.allStrings[27];
        this.dialogPairs[0][1] = this.blank;
        this.dialogPairs[1][0] = this.allStrings[28];
        this.dialogPairs[1][1] = this.blank;
        this.dialogPairs[2][0] = this.allStrings[29];
        this.dialogPairs[2][1] = this.allStrings[30];
        this.dialogPairs[3][0] = this.allStrings[31];
        this.dialogPairs[3][1] = this.allStrings[32];
        this.dialogPairs[4][0] = this.allStrings[33];
        this.dialogPairs[4][1] = this.blank;
        this.dialogPairs[5][0] = this.allStrings[34];
        this.dialogPairs[5][1] = this.blank;
        this.dialogPairs[6][0] = this.allStrings[326];
        this.dialogPairs[6][1] = this.blank;
        this.dialogPairs[7][0] = this.allStrings[327];
        this.dialogPairs[7][1] = this.blank;
        this.dialogPairs[8][0] = this.allStrings[328];
        this.dialogPairs[8][1] = this.blank;
        this.dialogPairs[9][0] = this.allStrings[36];
        this.dialogPairs[9][1] = this.allStrings[37];
        this.dialogPairs[10][0] = this.allStrings[329];
        this.dialogPairs[10][1] = this.blank;
        this.dialogPairs[11][0] = this.allStrings[39];
        this.dialogPairs[11][1] = this.blank;
        this.dialogPairs[12][0] = this.allStrings[40];
        this.dialogPairs[12][1] = this.allStrings[41];
        this.dialogPairs[13][0] = this.allStrings[42];
        this.dialogPairs[13][1] = this.allStrings[41];
        this.dialogPairs[14][0] = this.allStrings[43];
        this.dialogPairs[14][1] = this.allStrings[44];
        this.dialogPairs[15][0] = this.allStrings[45];
        this.dialogPairs[15][1] = this.blank;
        this.dialogPairs[16][0] = this.allStrings[46];
        this.dialogPairs[16][1] = this.allStrings[30];
        this.dialogPairs[17][0] = this.allStrings[47];
        this.dialogPairs[17][1] = this.allStrings[41];
        this.dialogPairs[18][0] = this.allStrings[330];
        this.dialogPairs[18][1] = this.blank;
        this.dialogPairs[19][0] = this.allStrings[331];
        this.dialogPairs[19][1] = this.allStrings[48];
        this.dialogPairs[20][0] = this.allStrings[332];
        this.dialogPairs[20][1] = this.blank;
        this.dialogPairs[21][0] = this.allStrings[49];
        this.dialogPairs[21][1] = this.blank;
        this.dialogPairs[22][0] = this.allStrings[49];
        this.dialogPairs[22][1] = this.allStrings[32];
        this.dialogPairs[23][0] = this.allStrings[333];
        this.dialogPairs[23][1] = this.blank;
        // Entries 48 and 49 repeat the strings of entries 5 and 6, and entry 42 comes from 335 out
        // of sequence.
        this.unitNames = new String[53];
        this.unitNames[0] = this.allStrings[52];
        this.unitNames[1] = this.allStrings[53];
        this.unitNames[2] = this.allStrings[54];
        this.unitNames[3] = this.allStrings[55];
        this.unitNames[4] = this.allStrings[56];
        this.unitNames[5] = this.allStrings[57];
        this.unitNames[6] = this.allStrings[58];
        this.unitNames[7] = this.allStrings[59];
        this.unitNames[8] = this.allStrings[60];
        this.unitNames[9] = this.allStrings[61];
        this.unitNames[10] = this.allStrings[62];
        this.unitNames[11] = this.allStrings[63];
        this.unitNames[12] = this.allStrings[64];
        this.unitNames[13] = this.allStrings[65];
        this.unitNames[14] = this.allStrings[66];
        this.unitNames[15] = this.allStrings[67];
        this.unitNames[16] = this.allStrings[68];
        this.unitNames[17] = this.allStrings[69];
        this.unitNames[18] = this.allStrings[70];
        this.unitNames[19] = this.allStrings[71];
        this.unitNames[20] = this.allStrings[72];
        this.unitNames[21] = this.allStrings[73];
        this.unitNames[22] = this.allStrings[74];
        this.unitNames[23] = this.allStrings[75];
        this.unitNames[24] = this.allStrings[76];
        this.unitNames[25] = this.allStrings[77];
        this.unitNames[26] = this.allStrings[78];
        this.unitNames[27] = this.allStrings[79];
        this.unitNames[28] = this.allStrings[80];
        this.unitNames[29] = this.allStrings[81];
        this.unitNames[30] = this.allStrings[82];
        this.unitNames[31] = this.allStrings[83];
        this.unitNames[32] = this.allStrings[84];
        this.unitNames[33] = this.allStrings[85];
        this.unitNames[34] = this.allStrings[86];
        this.unitNames[35] = this.allStrings[87];
        this.unitNames[36] = this.allStrings[88];
        this.unitNames[37] = this.allStrings[89];
        this.unitNames[38] = this.allStrings[90];
        this.unitNames[39] = this.allStrings[91];
        this.unitNames[40] = this.allStrings[92];
        this.unitNames[41] = this.allStrings[93];
        this.unitNames[42] = this.allStrings[335];
        this.unitNames[43] = this.allStrings[94];
        this.unitNames[44] = this.allStrings[95];
        this.unitNames[45] = this.allStrings[96];
        this.unitNames[46] = this.allStrings[97];
        this.unitNames[47] = this.allStrings[98];
        this.unitNames[48] = this.allStrings[57];
        this.unitNames[49] = this.allStrings[58];
        this.unitNames[50] = this.allStrings[99];
        this.unitNames[51] = this.allStrings[100];
        this.unitNames[52] = this.allStrings[101];
        // Entries 42-44, 48 and 49 are blank, and 40, 41 and 45 share index 144.
        this.descriptions = new String[52];
        this.descriptions[0] = this.allStrings[104];
        this.descriptions[1] = this.allStrings[105];
        this.descriptions[2] = this.allStrings[106];
        this.descriptions[3] = this.allStrings[107];
        this.descriptions[4] = this.allStrings[108];
        this.descriptions[5] = this.allStrings[109];
        this.descriptions[6] = this.allStrings[110];
        this.descriptions[7] = this.allStrings[111];
        this.descriptions[8] = this.allStrings[112];
        this.descriptions[9] = this.allStrings[113];
        this.descriptions[10] = this.allStrings[114];
        this.descriptions[11] = this.allStrings[115];
        this.descriptions[12] = this.allStrings[116];
        this.descriptions[13] = this.allStrings[117];
        this.descriptions[14] = this.allStrings[118];
        this.descriptions[15] = this.allStrings[119];
        this.descriptions[16] = this.allStrings[120];
        this.descriptions[17] = this.allStrings[121];
        this.descriptions[18] = this.allStrings[122];
        this.descriptions[19] = this.allStrings[123];
        this.descriptions[20] = this.allStrings[124];
        this.descriptions[21] = this.allStrings[125];
        this.descriptions[22] = this.allStrings[126];
        this.descriptions[23] = this.allStrings[127];
        this.descriptions[24] = this.allStrings[128];
        this.descriptions[25] = this.allStrings[129];
        this.descriptions[26] = this.allStrings[130];
        this.descriptions[27] = this.allStrings[131];
        this.descriptions[28] = this.allStrings[132];
        this.descriptions[29] = this.allStrings[133];
        this.descriptions[30] = this.allStrings[134];
        this.descriptions[31] = this.allStrings[135];
        this.descriptions[32] = this.allStrings[136];
        this.descriptions[33] = this.allStrings[137];
        this.descriptions[34] = this.allStrings[138];
        this.descriptions[35] = this.allStrings[139];
        this.descriptions[36] = this.allStrings[140];
        this.descriptions[37] = this.allStrings[141];
        this.descriptions[38] = this.allStrings[142];
        this.descriptions[39] = this.allStrings[143];
        this.descriptions[40] = this.allStrings[144];
        this.descriptions[41] = this.allStrings[144];
        this.descriptions[42] = this.blank;
        this.descriptions[43] = this.blank;
        this.descriptions[44] = this.blank;
        this.descriptions[45] = this.allStrings[144];
        this.descriptions[46] = this.allStrings[145];
        this.descriptions[47] = this.allStrings[146];
        this.descriptions[48] = this.blank;
        this.descriptions[49] = this.blank;
        this.descriptions[50] = this.allStrings[102];
        this.descriptions[51] = this.allStrings[103];
    }

    /**
     * The file starts with five header strings and then one block of 342 strings per language, all
     * in readUTF format. Any error, including a missing file or allStrings not yet allocated, is
     * swallowed and leaves the rest of allStrings as it was.
     */
    public final void loadStringTable() {
        DataInputStream input = null;

        try {
            input = new DataInputStream(this.getClass().getResourceAsStream("/all.txt"));
            int index;
            // skip the header strings and the blocks of the languages before the current one
            for(index = 0; index < 5; ++index) {
                input.readUTF();
            }

            // Example: with language 2, 684 more strings are skipped after the five headers, so
            // reading starts at string 689 of the file and ends at 1030.
            for(index = 0; index < 342 * this.game.language; ++index) {
                input.readUTF();
            }

            for(index = 0; index < 342; ++index) {
                this.allStrings[index] = input.readUTF();
            }
        } catch (Throwable e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception closeError) {
                }
            }

        }

    }

    /**
     * Reads the five header strings of all.txt as language names, then ten strings from boot.txt
     * after skipping its first. It also allocates a fresh, empty allStrings, discarding any loaded
     * block, which is why loadStringTable has to run after it.
     */
    public final void loadHeaders() {
        DataInputStream input = null;
        this.languageNames = new String[5];
        this.allStrings = new String[342];

        int index;
        try {
            input = new DataInputStream(this.getClass().getResourceAsStream("/all.txt"));
            for(index = 0; index < 5; ++index) {
                this.languageNames[index] = input.readUTF();
            }
        } catch (Throwable e) {
        } finally {
            if (input != null) { try { input.close(); } catch (Exception closeError) {} }
        }

        // Sized 342 although only the first ten entries are filled; the rest stay null.
        this.bootStrings = new String[342];
        try {
            input = new DataInputStream(this.getClass().getResourceAsStream("/boot.txt"));
            for(index = 0; index < 1; ++index) {
                input.readUTF();
            }

            for(index = 0; index < 10; ++index) {
                this.bootStrings[index] = input.readUTF();
            }
        } catch (Throwable e) {
        } finally {
            if (input != null) { try { input.close(); } catch (Exception closeError) {} }
        }
    }

    /**
     * Caches getFileName for every index it accepts, 0 to 55.
     */
    public void init() {
        this.names = new String[56];
        for(int index = 0; index < this.names.length; ++index) {
            this.names[index] = this.getFileName(index);
        }
    }

    /**
     * Refills allStrings for the current language and then rebuilds the category arrays from it;
     * the order matters because buildStringTables only copies references.
     */
    public void reloadStrings() {
        this.loadStringTable();
        this.buildStringTables();
    }

    /**
     * Turns a table index into a file name and reads it with the reader for that row's type. A
     * language of 0 or any value above 4 keeps rows 39-42 as they are. An index outside the 71
     * rows throws instead of returning null.
     */
    public byte[] loadResource(int index, int number) {
        // mission texts: switch to the file set of the current language
        if (index >= 39 && index <= 42) {
            if (this.game.language == 1) {
                index += 16;
            } else if (this.game.language == 2) {
                index += 20;
            } else if (this.game.language == 3) {
                index += 24;
            } else if (this.game.language == 4) {
                index += 28;
            }
        }

        String fileName;
        // A non-negative number goes between prefix and extension, e.g. row 37 with number 3 gives
        // "bgm_3.jar"; a negative number uses the plain name, e.g. row 44 gives "mis_map.mbac".
        if (number >= 0) {
            fileName = new StringBuffer().append(resourceTable[index][0]).append(number).append(resourceTable[index][1]).toString();
        } else {
            fileName = new StringBuffer().append(resourceTable[index][0]).append(resourceTable[index][1]).toString();
        }

        // Types 0 and 2 take the same path; loadResourceFile then decompresses only row 33.
        switch(resourceTypes[index]) {
            case 0:
                return loadResourceFile(fileName, index);
            case 2:
                return loadResourceFile(fileName, index);
            case 3:
                return readResource(fileName, index);
            case 4:
                return readTextBytes(fileName, index);
            default:
                return null;
        }
    }

    /**
     * Any exception from the constructor becomes a null result, so callers must check for null.
     */
    public ActionSet openFile(String name) {
        try {
            return new ActionSet(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the slot an item would occupy, or -1. Stackable ids 5, 6 and 7 get a free shared
     * slot while under their limit; every other id maps to one fixed slot whether or not that slot
     * is in use. Example: id 20 falls in 17-34 and maps to 254 + 3 = 257.
     */
    public int findSlot(int item) {
        // The byte cast means values above 127 wrap, e.g. 200 becomes -56 and is rejected as
        // negative.
        byte id = (byte)item;
        if (id < 0) {
            return -1;
        } else {
            int index;
            int count;
            // 48 and 49 are counted and stored as 5 and 6.
            if (id == 48) {
                id = 5;
            } else if (id == 49) {
                id = 6;
            }

            int slot;

            // stackable items share the twelve slots starting at 239
            if (id == 5 || id == 6 || id == 7) {
                count = 0;
                for(index = 0; index < 12; ++index) {
                    if (this.itemSlots[239 + index] == id) {
                        ++count;
                    }

                    // The check runs after each match, so it stops as soon as the limit is
                    // reached: at most four of id 5, six of id 6 and two of id 7 can be held.
                    if (id == 5 && count >= 4 || id == 6 && count >= 6 || id == 7 && count >= 2) {
                        return -1;
                    }
                }

                // Takes the lowest shared slot that holds -1; if none does, the item cannot be
                // stored even under its limit.
                for(index = 0; index < 12; ++index) {
                    if (this.itemSlots[239 + index] == -1) {
                        return 239 + index;
                    }
                }

                return -1;
            } else {
                // Fixed layout: ids 0-4 go to 274-278, 50 and 51 to 272 and 273, 8-16 to 230-238,
                // 17-34 to 254-271, 35-41 to 279-285 and 45-47 to 286-288; any other id has no
                // slot.
                if (id >= 0 && id <= 4) {
                    slot = 272 + (2 + id);
                } else if (id == 50) {
                    slot = 272;
                } else if (id == 51) {
                    slot = 273;
                } else if (id >= 8 && id <= 16) {
                    slot = 230 + (id - 8);
                } else if (id >= 17 && id <= 34) {
                    slot = 254 + (id - 17);
                } else if (id >= 35 && id <= 41) {
                    slot = 279 + (id - 35);
                } else if (id >= 45 && id <= 47) {
                    slot = 279 + (id - 45 + 7);
                } else {
                    slot = -1;
                }

                return slot;
            }
        }
    }

    /**
     * Writes the item id into the slot chosen by findSlot and reports whether there was one. For
     * fixed-slot ids, storing again just rewrites the same byte and still returns true.
     */
    public boolean storeItem(int item) {
        byte id = (byte)item;
        if (id < 0) {
            return false;
        } else {
            if (id == 48) {
                id = 5;
            } else if (id == 49) {
                id = 6;
            } else if (id == 42 || id == 43 || id == 44) {
                return false;
            }

            int slot = this.findSlot(id);
            if (slot >= 0) {
                this.itemSlots[slot] = id;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Stackable ids are found by scanning the twelve shared slots; other ids are held only when
     * their fixed slot contains the same id.
     */
    public boolean hasItem(int item) {
        byte id = (byte)item;
        if(id < 0) {
            return false;
        } else {
            if(id == 5 || id == 6 || id == 7) {
                for(int index = 0; index < 12; ++index) {
                    if(this.itemSlots[239 + index] == id) {
                        return true;
                    }
                }
            }

            // For a stackable id not found above, findSlot returns a free slot holding -1 or
            // returns -1, so this test is false.
            int slot = this.findSlot(id);
            if(slot >= 0 && this.itemSlots[slot] == id) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reads four bytes as a big-endian int; e.g. bytes 0, 0, 1, 44 at the offset give 256 + 44 =
     * 300. The offset must leave four bytes inside itemSlots or the read throws.
     */
    public int readInt(int offset) {
        return (this.itemSlots[0 + offset] & 255) << 24 | (this.itemSlots[1 + offset] & 255) << 16 | (this.itemSlots[2 + offset] & 255) << 8 | this.itemSlots[3 + offset] & 255;
    }

    /**
     * A null array or undecodable image data gives null instead of an exception.
     */
    public Image createImage(byte[] data) {
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end in 256-byte chunks. A null stream returns null with readFailed
     * left false, while a read error returns null with readFailed set, so the flag tells the two
     * apart.
     */
    public byte[] readFully(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        this.readFailed = false;

        if (input == null) {
            return null;
        }

        try {
            byte[] chunk = new byte[256];
            int read = 0;

            while((read = input.read(chunk, 0, chunk.length)) != -1) {
                output.write(chunk, 0, read);
            }

            return output.toByteArray();
        } catch (Exception e) {
            this.readFailed = true;
            return null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception closeError) {
            }
        }
    }

    /**
     * Same reading loop and flag handling as readFully; loadResourceFile reads through this one
     * and readResource through readFully.
     */
    public byte[] readBytes(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        this.readFailed = false;

        if (input == null) {
            return null;
        }

        try {
            byte[] chunk = new byte[256];
            int read = 0;

            while((read = input.read(chunk, 0, chunk.length)) != -1) {
                output.write(chunk, 0, read);
            }

            return output.toByteArray();
        } catch (Exception e) {
            this.readFailed = true;
            return null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception closeError) {
            }
        }
    }

    /**
     * Reads a file under /res/ and returns its bytes, or null when it is missing or cannot be
     * read.
     */
    public byte[] readResource(String name, int index) {
        InputStream input = null;

        try {
            input = this.getClass().getResourceAsStream(new StringBuffer().append("/res/").append(name).toString());
            // When the resource is missing the stream is null, so this call throws and the method
            // returns null before reading.
            input.available();
            byte data[] = readFully(input);

            // Closing here and clearing input keeps the finally block from closing the stream a
            // second time.
            if (input != null) {
                input.close();
                input = null;
            }

            return data;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if(input != null) {
                    input.close();
                }
            } catch (Exception closeError) {
            }
        }
    }

    /**
     * Always reports that no storage was created.
     */
    public boolean createStorage() {
        return false;
    }

    /**
     * Does nothing.
     */
    public void onPause() {
    }

    /**
     * Does nothing; no resource is removed.
     */
    public void deleteResource(String name) {
    }

    /**
     * Always returns false without writing anything.
     */
    public boolean writeResource(String name, byte[] data) {
        return false;
    }

    /**
     * Reads a file from the jar root; for row 33 the bytes are also LZSS-decompressed. A missing
     * file leaves input null, so the close call throws and the catch block runs.
     */
    public byte[] loadResourceFile(String name, int index) {
        Connection fileConnection = null;
        InputStream input = null;
        try {
            input = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());

            byte[] data = null;

            // Only row 33 is compressed; all other rows are returned as read.
            if(index != 33) {
                data = readBytes(input);
                input.close();
                return data;
            } else {
                data = readBytes(input);
                input.close();
                return this.decompress(data, data.length);
            }
        } catch(Exception e) {
            // Compares against entries 6 to 36 of getFileName only, so a missing file outside that
            // range still sets errorCode but not missingResource.
            for(int file = 6; file < 37; ++file) {
                if(name.equals(this.getFileName(file))) {
                    this.missingResource = true;
                }
            }

            this.errorCode = 17;
            return null;
        } finally {
            if(input != null) {
                try {
                    input.close();
                    input = null;
                } catch (Exception closeError) {
                }
            }

            if(fileConnection != null) {
                try {
                    fileConnection.close();
                    fileConnection = null;
                } catch (Exception closeError) {
                }
            }

        }
    }

    /**
     * Decodes the file as UTF-8 into one string and returns it re-encoded with the platform's
     * default charset, so callers that build a String from the result get the same text back.
     */
    public byte[] readTextBytes(String name, int index) {
        InputStream input = null;

        try {
            input = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
            InputStreamReader reader = new InputStreamReader(input, "UTF-8");
            StringBuffer text = new StringBuffer();
            char[] chunk = new char[256];
            int read;

            while((read = reader.read(chunk, 0, chunk.length)) != -1) {
                text.append(chunk, 0, read);
            }

            byte[] bytes = text.toString().getBytes();
            input.close();
            return bytes;
        } catch (Exception e) {
            this.errorCode = 17;
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                    input = null;
                } catch (Exception closeError) {
                }
            }

        }
    }

   /**
    * Counts the commas before the first '*' (or in the whole text if there is none) and parses
    * that many values, each ending at a comma. Example: "12, -3,7,*" gives three values, 12, -3
    * and 7. A null array, an empty value or a '-' inside a number gives null.
    */
   public int[] parseIntList(byte[] data) {
        String token = "";
        int count = 0;
        if (data == null) {
            return null;
        } else {
            try {
                String text = new String(data);
                // count the comma-terminated values up to the '*' end mark
                for(int index = 0; index < text.length(); ++index) {
                    if (text.charAt(index) == ',') {
                        ++count;
                    } else if (text.charAt(index) == '*') {
                        break;
                    }
                }

                int[] values = new int[count];
                int position = 0;
                for(int value = 0; value < count; ++value) {
                    token = "";
                    for(; position < text.length(); ++position) {
                        char ch = text.charAt(position);
                        if (ch == ',') {
                            ++position;
                            break;
                        }

                        // Only digits and '-' are kept, so spaces, line breaks and other
                        // characters around a value are dropped.
                        if ((ch >= '0' && ch <= '9') || ch == '-') {
                            token = new StringBuffer().append(token).append(ch).toString();
                        }
                    }
                    values[value] = Integer.parseInt(token);
                }

                return values;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Finds the requested line (0 is the first), reads its first value as a count, then parses
     * that many comma-ended values from the start of the line, so the count is stored again as
     * values[0]. Example: line "4,10,20,30," gives 4, 10, 20, 30 and zeros after. The result
     * always has 119 entries; a larger count, or a missing count, gives null.
     */
    public int[] parseLineInts(byte[] data, int line) {
        String token = "";
        int lineCount = 0;
        int[] values = new int[119];
        int stop = 0;

        if (data == null) {
            return null;
        } else {
            try {
                String text = new String(data);
                int start;
                for(start = 0; start < text.length(); ++start) {
                    if (text.charAt(start) == '\n') {
                        ++start;
                        ++lineCount;
                    }

                    if (lineCount == line) {
                        break;
                    }
                }

                // the first value of the line is the number of values to read
                for(int index = start; index < text.length(); ++index) {
                    char ch = text.charAt(index);
                    if (ch == ',') {
                        ++index;
                        break;
                    }

                    if ((ch >= '0' && ch <= '9') || ch == '-') {
                        token = new StringBuffer().append(token).append(ch).toString();
                    }
                }

                // The count token's own digits are parsed again by the loop below, because
                // position restarts at start.
                int count = Integer.parseInt(token);

                int position = start;
                for(int value = 0; value < count; ++value) {
                    token = "";
                    for(; position < text.length(); ++position) {
                        char ch = text.charAt(position);
                        if (ch == ',') {
                            ++position;
                            break;
                        }

                        // Each value must end with a comma: a newline met first stops parsing and
                        // drops the partly read value, leaving that entry and every later one as
                        // 0.
                        if (ch == '\n') {
                            stop = 1;
                            break;
                        }

                        if ((ch >= '0' && ch <= '9') || ch == '-') {
                            token = new StringBuffer().append(token).append(ch).toString();
                        }
                    }

                    if (stop == 1) {
                        return values;
                    }

                    values[value] = Integer.parseInt(token);
                }

                return values;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Copies lineCount lines of one '#'-separated section of a text resource into textLines,
     * starting at firstLine. The resource index goes through loadResource, so mission rows 39-42
     * follow the current language. A failed load or an out-of-range request leaves textLines
     * untouched.
     */
    public void loadText(int section, int resource, int firstLine, int lineCount) {
        byte[] data = this.loadResource(resource, -1);
        if (data == null) {
            return;
        } else {
            String text = new String(data);
            // firstLine + lineCount is at most 10, and since the copy stops once lineCount
            // newlines are seen, line never passes firstLine + lineCount - 1, keeping every write
            // inside textLines.
            if (firstLine + lineCount <= 10 && firstLine <= 10 && lineCount <= 10) {
                for(int line = 0; line < lineCount; ++line) {
                    this.textLines[line + firstLine] = "";
                }

                int marks = 0;
                int index;
                // find the '#' that opens the requested section
                for(index = 0; index < text.length(); ++index) {
                    if (text.charAt(index) == '#') {
                        ++marks;
                    }
                    if (marks >= section) {
                        break;
                    }
                }

                int start;
                // Section 0 starts at the beginning of the text; section n starts three characters
                // after the n-th '#', skipping the mark and the two characters after it. If the
                // section is not found, start lands at or past the end and the method returns with
                // the lines only cleared.
                if (marks > 0) {
                    start = index + 3;
                } else {
                    start = index;
                }

                int line = firstLine;
                if (start >= text.length()) {
                    return;
                }

                int newlines = 0;
                for(index = start; index < text.length(); ++index) {
                    char ch = text.charAt(index);
                    // The newline moves output to the next line and is appended to it, so every
                    // line after the first begins with a newline character.
                    if (ch == '\n') {
                        ++newlines;
                        ++line;
                    }
                    if (ch == '#') {
                        break;
                    }
                    if (newlines >= lineCount) {
                        break;
                    }

                    this.textLines[line] = new StringBuffer().append(this.textLines[line]).append(ch).toString();
                }
                // Asks the runtime to reclaim the many short-lived strings made by the appends
                // above.
                System.gc();
                return;
            }
        }
    }

    /**
     * Sets all ten display lines to empty strings, not null, so later appends in loadText add to
     * "".
     */
    public void clearTextLines() {
        for(int line = 0; line < 10; ++line) {
            this.textLines[line] = "";
        }

        System.gc();
    }

    /**
     * Builds one line of text for a kind and index; part picks the first or second line. Kinds 3
     * and 4 join a unit name and a command name with a space, and kind 4 can append a number, e.g.
     * part 1 with amount 12 gives commandNames[2] followed by " 12". An unknown kind, or a case
     * with no match, returns an empty string.
     */
    public String getLabel(int kind, byte index, int part, int amount) {
        String label = "";
        switch(kind) {
            case 0:
                label = this.dialogPairs[index][part];
                break;
            case 1:
                if (part == 1) {
                    label = "";
                } else {
                    label = this.statusNames[index];
                }
                break;
            case 2:
                if (part == 1) {
                    label = "";
                } else {
                    label = this.menuLabels[index];
                }
                break;
            case 3:
                // amount selects one of four word orders; any other amount leaves the label empty.
                if (amount == 0) {
                    if (part == 1) {
                        label = "";
                    } else {
                        label = new StringBuffer().append(this.unitNames[index]).append(" ").append(this.commandNames[0]).toString();
                    }
                } else if (amount == 1) {
                    if (part == 0) {
                        label = new StringBuffer().append(this.commandNames[1]).append(" ").append(this.unitNames[index]).toString();
                    } else {
                        label = new StringBuffer().append(this.unitNames[index]).append(" ").append(this.commandNames[0]).toString();
                    }
                } else if (amount == 2) {
                    if (part == 0) {
                        label = new StringBuffer().append(this.unitNames[index]).append(" ").append(this.commandNames[3]).toString();
                    } else {
                        label = this.commandNames[4];
                    }
                } else if (amount == 3) {
                    if (part == 0) {
                        label = new StringBuffer().append(this.commandNames[1]).append(" ").append(this.unitNames[index]).toString();
                    } else {
                        label = this.commandNames[4];
                    }
                }
                break;
            // A negative amount with part 1 matches no branch and returns an empty string.
            case 4:
                if (part == 0) {
                    label = new StringBuffer().append(this.unitNames[index]).append(" ").append(this.commandNames[3]).toString();
                } else if (part == 1 && amount > 0) {
                    label = new StringBuffer().append(this.commandNames[2]).append(" ").append(amount).toString();
                } else if (part == 1 && amount == 0) {
                    label = this.allStrings[255];
                }
                break;
            case 5:
                if (index == 0) {
                    if (part == 0) {
                        label = this.commandNames[7];
                    } else {
                        label = this.commandNames[9];
                    }
                } else if (index == 1) {
                    if (part == 0) {
                        label = this.commandNames[8];
                    } else {
                        label = "";
                    }
                }
                break;
            case 6:
                if (index == 0) {
                    if (part == 0) {
                        label = this.commandNames[5];
                    }
                } else if (index == 1) {
                    if (part == 0) {
                        label = this.commandNames[6];
                    }
                } else if (index == 2) {
                    if (part == 0) {
                        label = this.commandNames[11];
                    } else {
                        label = this.commandNames[9];
                    }
                } else if (index == 3) {
                    if (part == 0) {
                        label = this.commandNames[10];
                    }
                }

                // Kept outside the chain above, so index 4 gets commandNames[12] for part 0 and an
                // empty string otherwise.
                if (index == 4 && part == 0) {
                    label = this.commandNames[12];
                }
        }

        return label;
    }

    // LZSS: four little-endian bytes of output size, then flag bytes whose bits select
    // a literal byte or a back-reference (12-bit offset, 4-bit length) into the history
    byte[] decompress(byte[] data, int length) {
        // Any exception, such as data shorter than four bytes or output larger than the stated
        // size, makes the method return null. Input that runs out mid-token ends decoding, and the
        // output then keeps zeros after the last written byte.
        try {
            // The history starts as all zeros, so back-references before any output has been
            // written copy zeros. Every index is masked into 0 to 4095.
            int[] history = new int[this.windowSize + this.lookAhead - 1];
            int source = 4;
            int target = 0;
            // Size from four little-endian unsigned bytes; e.g. 16, 39, 0, 0 gives 16 + 39 * 256 =
            // 10000 bytes.
            byte[] output = new byte[(int) ((data[0] < 0 ? (long) (256 + data[0]) : data[0])
                    + (data[1] < 0 ? 256 + data[1] : data[1]) * 256L
                    + (data[2] < 0 ? 256 + data[2] : data[2]) * 65536L
                    + (data[3] < 0 ? 256 + data[3] : data[3]) * 16777216L)];
            // Starts at 4096 - 18 = 4078.
            int position = this.windowSize - this.lookAhead;
            int flags = 0;

            while (true) {
                // the high byte marks how many flag bits are left
                if (((flags >>= 1) & 256) == 0) {
                    // End of input at a token boundary is the normal end of decoding.
                    if (source >= length) {
                        break;
                    }
                    int value = data[source] < 0 ? 256 + data[source] : data[source];
                    ++source;
                    // Loads eight flag bits in the low byte and ones in the high byte; each shift
                    // pulls one of those ones down to bit 8, so after eight shifts bit 8 is clear
                    // and the next flag byte is read.
                    flags = value | 65280;
                }

                // A set flag bit means one literal byte, copied to the output and to the history.
                if ((flags & 1) == 1) {
                    if (source < length) {
                        int value = data[source] < 0 ? 256 + data[source] : data[source];
                        ++source;
                        output[target] = (byte) value;
                        ++target;
                        history[position++] = value;
                        // The mask wraps position back to 0 after 4095.
                        position &= this.windowSize - 1;
                        continue;
                    }
                } else if (source < length) {
                    int low = data[source] < 0 ? 256 + data[source] : data[source];
                    if (++source < length) {
                        int high = data[source] < 0 ? 256 + data[source] : data[source];
                        ++source;
                        // Example: low 0x40 and high 0x25 give offset 0x40 | 0x200 = 0x240 and a
                        // count of 5 + 2 = 7.
                        int offset = low | (high & 240) << 4;
                        int count = (high & 15) + 2;

                        // Runs count + 1 times, so a token copies 3 to 18 bytes; the earlier
                        // example copies 8. Copying through the history lets a copy overlap the
                        // bytes it is producing.
                        for (int step = 0; step <= count; ++step) {
                            int value = history[offset + step & this.windowSize - 1];
                            output[target] = (byte) value;
                            ++target;
                            history[position++] = value;
                            position &= this.windowSize - 1;
                        }
                        continue;
                    }
                }
                // Reached when a token has no bytes left to read.
                break;
            }

            System.gc();
            return output;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Indices 0 to 36 come from the list below and 37 to 55 from fileNames; 56 and above give
     * null, and a negative index throws.
     */
    public String getFileName(int index) {
        String[] names = new String[]{"BioData1.jar", "BioData2.jar", "BioData3.jar", "pl_data0.jar", "pl_data1.jar", "BioData4.jar", "pl_data2.jar", "pl_data3.jar", "pl_data4.jar", "pl_data5.jar", "pl_data6.jar", "pl_data7.jar", "pl_data8.jar", "pl_data9.jar", "tex_pl4.jar", "se_dmg_6.jar", "se_dead_6.jar", "sta_pl6.jar", "pl_data10.jar", "pl_data11.jar", "pl_data12.jar", "tex_pl5.jar", "se_dmg_7.jar", "se_dead_7.jar", "sta_pl7.jar", "pl_data13.jar", "pl_data14.jar", "tex_pl6.jar", "se_dmg_8.jar", "se_dead_8.jar", "sta_pl8.jar", "tex_pl1.jar", "tex_pl2.jar", "tex_pl3.jar", "end_0.png", "end_1.png", "omake.png"};
        if (index >= 56) {
            return null;
        }
        if (index < 37) {
            return names[index];
        }
        return this.fileNames[index - 37];
    }

    /**
     * Clears the counters and byte buffers, then closes any open buffer, stream and connection.
     */
    public void resetState() {
        this.dataIndex = 0;
        this.stageIndex = 0;
        this.hitCount = 0;
        this.timeLeft = 0;
        this.copyError = 0;
        this.resultCode = 0;
        this.lengthCount = 0;
        this.pendingBytes = null;
        this.savedBytes = null;
        this.closeStreams();
        System.gc();
    }

    /**
     * Closes in order buffer, input stream, connection. The references are cleared only when all
     * three closes succeed; if one throws, the later ones stay open and all three fields keep
     * their values.
     */
    public void closeStreams() {
        try {
            if (this.buffer != null) {
                this.buffer.close();
            }

            if (this.inputStream != null) {
                this.inputStream.close();
            }

            if (this.connection != null) {
                this.connection.close();
            }

            this.buffer = null;
            this.inputStream = null;
            this.connection = null;
            System.gc();
        } catch (Exception e) {
        }

    }

    /**
     * A missing resource gives a null stream, so available() throws, which returns false and sets
     * resourceError; a stream reporting zero available bytes also returns false, but without
     * setting the flag.
     */
    public boolean resourceExists(String name) {
        this.resourceError = false;
        InputStream input = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());

        boolean exists;
        try {
            if (input.available() == 0) {
                exists = false;
            } else {
                exists = true;
            }
            input.close();
        } catch (Exception e) {
            exists = false;
            this.resourceError = true;
        }

        return exists;
    }

    /**
     * Returns the position of key in keyIds, e.g. key 40 gives 8. A key not in the list also
     * returns 0, the same as key 0.
     */
    public int indexOfKey(int key) {
        int found = 0;
        for(int index = 0; index < this.keyIds.length; ++index) {
            if (this.keyIds[index] == key) {
                found = index;
                break;
            }
        }
        return found;
    }
}
