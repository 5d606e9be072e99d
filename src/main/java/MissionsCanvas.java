/*
 * Runs the whole game on one full-screen canvas as two linked state machines. run reschedules
 * itself through callSerially every frame: it turns the raw key bits into this frame's new
 * presses, calls the update method chosen by screen, then asks for a paint, updates sound and
 * sleeps to the frame time. Each update method walks its own stateStep, loading assets, reading
 * keys and finally setting screen, stateStep and paintMode for the next screen, often through
 * screen 98, which jumps to nextScreen one frame later. paint draws according to paintMode.
 * Scratch arrays such as menuValues, menuFlags and tmpSlots are reused by whichever screen is
 * active.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.capcomeuro.midp.MusicPlayer;
import com.capcomeuro.midp.SaveStore;
import com.capcomeuro.midp.SoundManager;
import com.capcomeuro.midp.TextRenderer;

final class MissionsCanvas extends Canvas implements Runnable {
    /**
     * Actor built with this canvas as its owner. It runs the mission itself (update, render) and
     * also holds the stage number, the weapon rows, the hand and quick slots, health and ammo that
     * the menus here read and change.
     */
    public Actor state;
    /**
     * Game data built with this canvas as its owner: item ownership through hasItem and storeItem,
     * the itemSlots byte table that the menus treat as save state, the string tables and resource
     * loading.
     */
    public GameData data;
    private TextRenderer textRenderer;
    /**
     * Declared as a SoundManager but built as a MusicPlayer in initSoundSetup; every sound call in
     * this class goes through this one object.
     */
    public SoundManager musicPlayer;
    /**
     * Used here only for loadTintedImage when the title font is built in updateLogo; the save
     * calls go through the static SaveStore methods.
     */
    public SaveStore spriteLoader;
    // Key sequence that arms the cheat menu.
    private static final int[] cheatCodes = {'*', '2', '4', '6', '#'};
    /**
     * How far the cheat sequence has been typed. It is static, so all instances of the canvas
     * share it.
     */
    private static int cheatIndex = 0;
    /**
     * Rows drawn by paintCheatMenu, one per entry, so the label count sets the row count. The text
     * is only a label: updateCheatMenu decides what each key does.
     */
    String[] cheatLabels = {
            "1: Enemey Freeze", "2: Win mission", "3: Get all items", "4: Unlock all missions",
            "5: Infinite ammo", "6: Invincible", "#: Stop Timer", "8: Return to game"
    };
    /**
     * Flags switched from the cheat menu. Index 6 starts true and gates drawSlotIcons in paint, so
     * the soft-key icons show by default and the '*' key in the cheat menu hides or shows them.
     */
    boolean[] cheatEnabled = {
            false, false, false, false, false, false, true, false
    };
    /**
     * Title background. paintSplash also copies parts of it back under each warp frame, so it must
     * be loaded whenever the warp image is.
     */
    Image splashImage;
    Image bannerImage;
    Image titleWarpImage;
    /**
     * Indexed by item code. updateLoading fills codes 0 to 16 except 1, 4, 8, 9 and 12, plus entry
     * 17 from resource entry 50.
     */
    Image[] itemIcons = new Image[20];
    Image logoImage;
    /**
     * Soft-key corner icons ic0 to ic6, indexed by the values given to setIconSlot; entry 5 is
     * also the exit box in the inventory.
     */
    Image[] iconImages = new Image[7];
    /**
     * ui0 is the title bar strip, also drawn in the HUD; ui1 is the mark under the active weapon
     * in paintMenuItems.
     */
    Image[] uiImages = new Image[2];
    /**
     * uiSel0 is the inventory header art; 1 to 6 are the briefing animation frames and 7 to 9 the
     * strips paintBriefing picks from at random.
     */
    Image[] uiSelImages = new Image[10];
    /**
     * HUD parts: 0 to 2 frame pieces, 3 and 4 the health bar body and tip, 5 the weapon box.
     * hiImages[2] also backs the ending's scrolling text.
     */
    Image[] hiImages = new Image[6];
    /**
     * mp0 is the stage map and mp1 the sheet of location markers that drawPortrait cuts out with
     * portraitRects.
     */
    Image[] mpImages = new Image[2];
    /**
     * Weapon art the HUD shows while state.shotFlash[0] is 2, indexed by the weapon's icon column;
     * icon 17 uses entry 1.
     */
    Image[] whImages = new Image[4];
    Image endImage;
    /**
     * Scratch for wrapText, replaced by a new 64-entry array on every call, so one text can wrap
     * to at most 64 lines.
     */
    private static String[] wrapBuffer;
    /**
     * Selects the update method in run; the values are the case labels there, e.g. 4 for a
     * mission, 98 for the one-frame hop to nextScreen and 201 for the cheat menu.
     */
    private int screen;
    /**
     * Step inside the current screen's update method. Every screen change sets it back to 0, so
     * the next screen starts at its setup step; 99 and 100 are used as the leave steps by most
     * screens.
     */
    private int stateStep;
    /**
     * Step inside updatePauseMenu or updateItemMenu while updateGameplay sits at stateStep 4 or 2;
     * those steps reset it to 0 before handing over.
     */
    private int subStep;
    /**
     * Part counter for state.loadStage in step 3 of updateWeaponSelect; that step ends once it
     * passes 10.
     */
    private int loadProgress;
    /**
     * Selects the paint method in paint. Update steps set it to 0 while a screen changes, which
     * paint draws as a plain black screen.
     */
    private int paintMode;
    /**
     * Sub-view for the paint method in use, such as list versus detail panel in the options, or
     * which confirm text paintMenuItems shows.
     */
    private int paintSub;
    /**
     * Target screen for screen 98 and for updateTransition; written by checkScreenExit, the quit
     * and pause menus and the end of a mission.
     */
    private int nextScreen;
    /**
     * Item code from awardStageItem at the last win; paintResult draws its icon, name and
     * description.
     */
    private int awardedItem;
    /**
     * Reset to false by leave steps; run then only reschedules itself until paint has run once and
     * set it back, so the screen is repainted before the next update step.
     */
    boolean started = false;
    /**
     * Paint counter kept below 100000; passed to state.render and used to make the scroll arrows
     * bob every two paints.
     */
    public int animFrame = 0;
    /**
     * General counter: loading progress steps, the frame count of paintStripes (which increments
     * it itself), and the name index while copying storage.
     */
    private int stepCount = 0;
    /**
     * Number of resource names the storage copy in updateOptionsMenu copies and then deletes,
     * taken from data.names.length.
     */
    private int resourceCount = 0;
    /**
     * Shared phase of drawPulseRect. It advances on every call, so two pulse boxes in one frame
     * show neighbouring shades.
     */
    private int glowIndex = 0;
    private int menuTimer = 0;
    /**
     * Set once the briefing has played sound 20, so going back to the briefing from the summary
     * does not play it again; leaving level select clears it.
     */
    boolean musicStarted;
    int[] slotValues = new int[8];
    int candCount = 0;
    int stageNumber = 0;
    int stageId = 0;
    int candCount2 = 0;
    int[] slotCounts = new int[3];
    int[] slotLevels = new int[3];
    int[] slotFlags = new int[3];
    int[] slotKinds = new int[3];
    boolean[] slotDone = new boolean[3];
    boolean[] slotReady = new boolean[3];
    int selectedSlot = 0;
    /**
     * Number of entries in tmpSlots for the weapon picker, at most seven; finishStage reuses it to
     * count items 48 and 49 picked up in a won mission.
     */
    int candidateCount = 0;
    /**
     * Six items for the inventory's top row, copied from itemSlots on each inventory visit (see
     * updateInventory step 1).
     */
    byte[] handItems = new byte[10];
    /**
     * Twelve bag slots mirrored from itemSlots 239 to 250. Edits here reach itemSlots only through
     * finishStage after a win.
     */
    byte[] bagItems = new byte[12];
    /**
     * Item in quick slot 0 kept between missions: updateInventory puts it into state.buffs[0] on
     * entry and stores the final choice back on leaving.
     */
    byte equipped = -1;
    /**
     * Weapon-picker position remembered between visits, as an index into tmpSlots.
     */
    byte selectIndex = 0;
    /**
     * Scratch values of whichever menu is open, together with menuFlags; each menu reloads them in
     * its setup step, so their meaning depends on the screen.
     */
    int[] menuValues = new int[5];
    int[] menuFlags = new int[5];
    /**
     * Row inside the sound panel: 0 is the mode row and 4 the volume row, the same numbers as the
     * menuValues entries they edit.
     */
    int handChoice;
    /**
     * Scratch ints: weapon-picker candidates as weaponTable rows (-1 for an empty box), item-menu
     * counts and grade, the pause menu's return code and the stats values.
     */
    int[] tmpSlots = new int[14];
    /**
     * Whether each weapon-picker candidate passes canEquip for the current stage id.
     */
    boolean[] candidateOk = new boolean[8];
    int[] counts4 = new int[4];
    /**
     * caps[0] is the weapon picker's second-page offset, set in updateWeaponSelect step 0.
     */
    int[] caps = new int[4];
    int tab = 0;
    byte lastPick = 0;
    /**
     * Cursor or chosen entry of the current menu; the title menu also uses it to carry the choice
     * from step 1 to step 100.
     */
    int subIndex = 0;
    int reachableCount = 0;
    int tabPage = 0;
    int worldPairs = 0;
    /**
     * 58 ms per frame is about 17 frames per second. updateLogo also adds frameTime once per
     * update as its clock.
     */
    private long frameDelay = 58L;
    private long frameTime = frameDelay;
    private long lastSecond = 0L;
    private long nowMs = 0L;
    /**
     * Paints counted since the last full second; throttleFrame moves the count into fps.
     */
    private long fpsFrames = 2L;
    /**
     * Between frames holds the time throttleFrame last finished; inside throttleFrame it briefly
     * holds the time spent since then.
     */
    private long frameStart = 0L;
    private long fps = 20L;
    // Input state: keysPressed holds the bits newly pressed this frame.
    public int keysPressed = 0;
    /**
     * keyState as captured last frame; captureInput compares against it, and the actor also
     * receives it as the held keys.
     */
    public int keysPrev = 0;
    public int lastInput = 0;
    /**
     * keysPrev of the frame before, kept by captureInput.
     */
    private int prevKeys = 0;
    /**
     * Raw key bits from keyToFlag. keyPressed sets them on the event thread, captureInput reads
     * them at the start of each frame and clearKeys wipes them outside live play.
     */
    int keyState = 0;
    public boolean tickFlag = false;
    public boolean dirtyFlag = false;
    public int itemEffect = 0;
    /**
     * Index into slotScores for updateStats, advanced each time the stats screen closes.
     */
    public int tickCount = 0;
    public int[] slotScores = new int[3];
    boolean newGameFlag = false;
    int stageCount = 0;
    String[] stageNames;
    byte[] stageStates = new byte[15];
    /**
     * First visible line of whichever text box is open. drawTextList and drawMenuPanel clamp it
     * while drawing, so update code can step it without range checks.
     */
    private int scrollOffset = 0;
    /**
     * Space reserved for the arrows at the top and bottom of text boxes when sizing them; the rows
     * themselves advance by state.linePitch.
     */
    private int lineHeight = 11;
    /**
     * Horizontal scroll of the title bar text, advanced by 3 on each paintTitleBar call and set
     * back to -50 by resetMenuScroll.
     */
    private int titleScroll = -50;
    /**
     * Flips each time the full cheatCodes sequence is typed; while it is true, key 0 opens the
     * cheat menu.
     */
    private boolean cheatArmed = false;
    public int defaultMode = 2;
    /**
     * 0 turns sound off, since playSfx and playSfxVariant return at once. It is saved as byte 20
     * of record 1 and mirrored in itemSlots[2].
     */
    public int soundMode = 1;
    /**
     * Highest stage unlocked; level select clamps the choice to it and to 50, and a win raises it.
     */
    public int maxStage = 1;
    // Stages whose completion awards an item.
    private byte[] awardStages = {
            10, 20, 5, 34, 13, 24, 40, 30
    };
    public boolean techToggle = false;
    /**
     * Counts run calls; paintBriefing uses updateCounter % 4 to switch between two frames every
     * two updates.
     */
    int updateCounter;
    /**
     * Frames since the level-select cursor last moved; drawPortrait blinks the marker from it.
     */
    int markerTimer;
    /**
     * Milliseconds on the logo screen, counted by adding frameTime once per update rather than
     * reading the clock.
     */
    int stateTimer = 0;
    int monCount = 0;
    /**
     * Drives the flicker of the briefing animation and the speed of its collapse.
     */
    Random random = new Random();
    /**
     * 1 when the title menu lacks its extra first entry, so step 1 adds it to the visible index to
     * get the entry's meaning.
     */
    private int altMode;
    /**
     * Rows of the title warp animation: x, y, width, height, source x and y in titleWarpImage, and
     * an extra x offset. paintSplash redraws that area from splashImage at y + 12 and pastes the
     * warp region at the same spot.
     */
    int[][] panRects = {
            {9, 13, 41, 58, 85, 67, 0}, {9, 12, 67, 59, 126, 67, 0}, {9, 11, 110, 61, 0, 0, 0},
            {0, 4, 97, 67, 96, 126, 47}, {0, 4, 85, 67, 0, 61, 88}, {0, 4, 96, 68, 0, 128, 135},
            {0, 4, 71, 67, 110, 0, 160}
    };
    /**
     * Current panRects row. It counts up to 7, back down to -15 and up again, and only 0 to 6
     * draw, which leaves pauses between sweeps.
     */
    int panIndex = 0;
    boolean panForward = true;
    /**
     * 0 while the title list is still; 1 and 2 while drawScrollList slides one entry up or down.
     * navigateMenu reads keys only at 0.
     */
    private byte menuMode;
    private byte menuSelect;
    /**
     * Entry drawn in the list's centre row. During a slide it trails menuSelect, one entry per
     * completed slide, until both match.
     */
    private byte menuTop;
    private byte menuLength;
    private int menuScroll;
    /**
     * Screen and paint mode to go back to when the cheat menu closes, saved by handleKeyCombo.
     */
    int savedPaint;
    int savedScreen;
    /**
     * Per marker id 1 to 7: x and y inside the marker's place, width, height, and source x and y
     * in mp1. Row 0 is empty because drawPortrait draws nothing for id 0.
     */
    private short[][] portraitRects = {
            new short[0], {0, 1, 62, 80, 89, 104}, {47, 1, 46, 31, 43, 104}, {17, 5, 75, 104, 75, 0},
            {18, 2, 37, 30, 46, 135}, {47, 1, 46, 31, 0, 146}, {2, 2, 43, 71, 0, 75}, {0, 0, 75, 75, 0, 0}
    };
    /**
     * Position of each marker id on the map, added to the x and y at the start of its
     * portraitRects row.
     */
    private short[][] portraitOffsets = {
            new short[0], {93, 61}, {0, 142}, {0, 0}, {167, 134}, {0, 109}, {154, 61}, {93, 100}
    };
    /**
     * Marker id per stage, indexed by stage number minus 1, so its 50 entries cover stages 1 to
     * 50.
     */
    private byte[] portraitIds = {
            1, 1, 5, 2, 1, 1, 2, 2, 3, 2, 5, 1, 4, 4, 2, 6,
            4, 6, 6, 3, 4, 1, 2, 6, 6, 2, 4, 1, 5, 4, 2, 3,
            3, 6, 2, 1, 2, 2, 4, 5, 3, 6, 4, 6, 3, 7, 4, 4,
            4, 2
    };
    // Dialogue / mission-briefing text state.
    private String briefingText = null;
    /**
     * Wrapped lines of briefingText cached by drawTextList; setting it to null makes the next
     * paint wrap the text again.
     */
    private String[] briefingLines = null;
    /**
     * Strip frame used on the previous paint, so paintBriefing never shows the same strip twice in
     * a row.
     */
    int lastRandom;
    /**
     * How far the briefing picture has collapsed toward its middle line; 79 means fully closed.
     */
    int revealHeight;
    boolean revealDone;
    int revealInterval = 20;
    /**
     * Trailing health value for the HUD's damage strip; paintHud lowers it by 2 per paint toward
     * state.health[0].
     */
    int healthBar = 240;
    /**
     * Scroll position shared by the ending text and the HUD message; each drawScrolling call adds
     * 4.
     */
    public int endScroll;
    public boolean messageDone;
    /**
     * Replaced by a 40-line array when buildCreditLines runs.
     */
    private String[] creditLines = new String[5];
    private int creditPage;
    private int creditCount = 0;
    private int creditPages = 0;
    /**
     * Index in creditLines where each credits page starts, filled by buildCreditLines with room
     * for three pages.
     */
    private int[] creditStarts = null;
    /**
     * Paint counter for the sideways scroll of a credits line marked "[scroll]".
     */
    int creditTick = 0;
    /**
     * Icon index for each soft-key corner: entry 0 is drawn at x 218, entry 1 at x 1, and -1 hides
     * it.
     */
    private byte[] slotIcons = new byte[2];
    /**
     * Index 0 to 4 into languageNames and bootStrings; saved in record 0.
     */
    int language = 0;
    int slideLeft = -66;
    int slideTop = -66;
    int slideRight = -66;
    int slideBottom = -66;
    int slideCenter = -66;
    /**
     * Sheet that drawIcon cuts its arrows from, loaded from data.fileNames[0] in updateLogo.
     */
    Image fontImage;
    /**
     * Value read by readGameCode; when it is not null the title list gets a last entry that passes
     * it to platformRequest.
     */
    String gameCode;
    /**
     * True unless looped sound 2 was started by playSfxVariant and not yet resumed by resumeSound.
     */
    private boolean soundPaused = true;
    /**
     * Set by sizeChanged when the real height is not 320. While it holds, key events are ignored,
     * paint shows only the size message and updateLogo does not advance.
     */
    private boolean tooSmall = false;
    private String sizeMessage = "test string";
    /**
     * Marks a hide that came during a mission while the actor's phase was not 4, so updateGameplay
     * can replay it later.
     */
    private boolean pendingHide = false;

    /**
     * Builds the actor and the data with this canvas as their owner, then prepares the sound table
     * and the two save records before anything is loaded. screen and paintMode -2 start on the
     * logo while updateLogo loads the rest.
     */
    public MissionsCanvas() {
        state = new Actor(this);
        data = new GameData(this);
        spriteLoader = new SaveStore();
        initSoundSetup();
        setFullScreenMode(true);
        try {
            logoImage = Image.createImage("/logo.png");
        } catch (IOException ioexception) {
        }
        initSettings();
        paintMode = -2;
        screen = -2;
        // Both soft-key corners start hidden until a screen sets its own icons.
        slotIcons[0] = -1;
        slotIcons[1] = -1;
    }

    // Awards the item tied to the given cleared stage if it is not owned yet.
    // Returns the item code, or -1 if none was awarded.
    private int awardStageItem(int stage) {
        int itemCode = -1;
        // awardStages[i] is the stage, and the index picks the award: codes 2, 3, 10, 11, 13, 14,
        // 15 and 16 for indexes 0 to 7, the same eight codes saved as flags in record 1. Example:
        // clearing stage 20 awards item 3 unless it is already owned.
        for (int i = 0; i < awardStages.length; i++) {
            if (awardStages[i] == stage) {
                switch (i) {
                    case 0:
                        if (!data.hasItem(2))
                            itemCode = 2;
                        break;
                    case 1:
                        if (!data.hasItem(3))
                            itemCode = 3;
                        break;
                    case 2:
                        if (!data.hasItem(10))
                            itemCode = 10;
                        break;
                    case 3:
                        if (!data.hasItem(11))
                            itemCode = 11;
                        break;
                    case 4:
                        if (!data.hasItem(13))
                            itemCode = 13;
                        break;
                    case 5:
                        if (!data.hasItem(14))
                            itemCode = 14;
                        break;
                    case 6:
                        if (!data.hasItem(15))
                            itemCode = 15;
                        break;
                    case 7:
                        if (!data.hasItem(16))
                            itemCode = 16;
                        break;
                    default:
                        break;
                }
                // Ownership is recorded at once, so the saveSettings that finishStage runs after a
                // win writes it into the first eight bytes of record 1.
                if (itemCode != -1)
                    data.storeItem(itemCode);
            }
        }
        return itemCode;
    }

    /**
     * Reports the fixed 240 x 320 layout all drawing code uses; sizeChanged and the size message
     * use super.getWidth and super.getHeight for the real screen.
     */
    public int getWidth() {
        return 240;
    }

    public int getHeight() {
        return 320;
    }

    // Watches for the cheat sequence; once armed, key 0 opens the cheat menu.
    private void handleKeyCombo(int keyCode) {
        // A matching key moves one step along cheatCodes; a wrong key goes back to the start
        // without being tested as the first code. After the last code matches, cheatIndex stays at
        // the end, so each further '#' flips cheatArmed again.
        if (cheatCodes[cheatIndex] == keyCode) {
            if (cheatIndex == cheatCodes.length - 1)
                cheatArmed = !cheatArmed;
            else
                cheatIndex++;
        } else {
            cheatIndex = 0;
        }
        // Opening the menu wipes keyState so the '0' press does not also reach the cheat menu's own
        // key checks.
        if (cheatArmed && keyCode == Canvas.KEY_NUM0) {
            keyState = 0;
            // If the cheat menu is already open, key 0 again leaves the saved screen alone, so
            // closing it still returns to the screen it was opened from.
            if (screen != 201) {
                savedPaint = paintMode;
                savedScreen = screen;
                screen = 201;
                paintMode = 201;
            }
        }
    }

    /**
     * Runs on the event thread and only changes keyState; the game logic sees the press at the
     * next captureInput, on the frame thread.
     */
    protected void keyPressed(int keyCode) {
        if (tooSmall)
            return;
        handleKeyCombo(keyCode);
        // The bit is ORed in after handleKeyCombo, so even a key that just opened the cheat menu
        // leaves its own bit for the next captureInput.
        keyState |= keyToFlag(keyCode);
    }

    protected void keyReleased(int keyCode) {
        if (tooSmall)
            return;
        // During gameplay keys are held, so releasing clears the bit.
        if (screen == 4 && state.exitCode == 0)
            keyState &= ~keyToFlag(keyCode);
    }

    public void clearKeys() {
        // Outside live play keyState is wiped after every frame, so a held key counts as exactly
        // one press and releases need not be tracked. During play (screen 4 with exitCode at 0) bits
        // stay set until keyReleased clears them.
        if (screen != 4 || state.exitCode != 0)
            keyState = 0;
    }

    /**
     * Maps a key code to one input bit. The menus read 0x1000 and 0x8000 as up and down, 0x2000
     * and 0x4000 as left and right, 0x10000 and 0x20000 as confirm and 0x40000 as back. Digits 7
     * and 9 share 0x10000 with code -5, and unlisted codes give 0, so they are ignored.
     */
    private int keyToFlag(int keyCode) {
        int flag = 0;
        switch (keyCode) {
            case -7:
                flag = 262144;
                break;
            case -6:
                flag = 131072;
                break;
            case -5:
                flag = 65536;
                break;
            case -4:
                flag = 16384;
                break;
            case -3:
                flag = 8192;
                break;
            case -2:
                flag = 32768;
                break;
            case -1:
                flag = 4096;
                break;
            case Canvas.KEY_POUND:
                flag = 2048;
                break;
            case Canvas.KEY_STAR:
                flag = 1024;
                break;
            case Canvas.KEY_NUM0:
                flag = 1;
                break;
            case Canvas.KEY_NUM1:
                flag = 2;
                break;
            case Canvas.KEY_NUM2:
                flag = 4;
                break;
            case Canvas.KEY_NUM3:
                flag = 8;
                break;
            case Canvas.KEY_NUM4:
                flag = 16;
                break;
            case Canvas.KEY_NUM5:
                flag = 32;
                break;
            case Canvas.KEY_NUM6:
                flag = 64;
                break;
            case Canvas.KEY_NUM7:
                flag = 65536;
                break;
            case Canvas.KEY_NUM8:
                flag = 256;
                break;
            case Canvas.KEY_NUM9:
                flag = 65536;
                break;
            default:
                break;
        }
        return flag;
    }

    public void run() {
        try {
            Thread.yield();
        } catch (Exception exception) {
        }
        captureInput();
        // updateCounter feeds the two-frame flicker in paintBriefing.
        updateCounter++;
        // Wait until the first paint has happened.
        if (!started) {
            try {
                Thread.sleep(5L);
            } catch (Exception exception1) {
            }
            // Until the first paint sets started, each run only sleeps 5 ms and queues itself
            // again, so no update step runs on a screen that has never been drawn.
            Display.getDisplay(MissionsMIDlet.instance).callSerially(this);
            return;
        }

        // Screens without a case do nothing here but keep being painted; screens 15 and 24 share
        // updateMissionBriefing.
        switch (screen) {
            case -2:
                updateLogo();
                break;

            case -1:
                updateLanguageMenu();
                break;

            case 0:
                updateLoading();
                break;

            case 1:
                // navigateMenu runs before updateMainMenu, so the selection already includes this
                // frame's up or down press when the confirm keys are checked.
                navigateMenu(true);
                updateMainMenu();
                break;

            case 3:
                updateOptionsMenu();
                break;

            case 4:
                updateGameplay();
                break;

            case 5:
                updateTransition();
                break;

            case 6:
                updateLevelSelect();
                break;

            case 7:
                updateInventory();
                break;

            case 8:
                updateResult();
                break;

            case 9:
                updateWeaponSelect();
                break;

            case 11:
                updateStats();
                break;

            case 12:
                updateNothing();
                break;

            case 15:
                updateMissionBriefing();
                break;

            case 23:
                updateCredits();
                break;

            case 24:
                updateMissionBriefing();
                break;

            case 25:
                updateEnding();
                break;

            // Screen 98 only switches to nextScreen, one frame after the change was asked for, so
            // the paint in between shows paintMode 0, a black screen, before the next screen's
            // setup step.
            case 98:
                screen = nextScreen;
                break;

            case 200:
                updateQuitConfirm();
                break;

            case 201:
                updateCheatMenu();
                break;

            default:
                break;
        }
        // repaint only queues a paint; callSerially at the end makes the next run wait until that
        // paint is serviced, so paint sees the state this update left.
        repaint();
        updateSound();
        throttleFrame();
        // While the actor reports busy, each frame also calls flushFrame and sleeps 1 ms more.
        if (state.busy) {
            flushFrame();
            try {
                Thread.sleep(1L);
            } catch (Exception loadException) {
            }
        }

        // Keys are cleared only after the update and the frame wait, so a press that arrives
        // during the sleep is still in keyState for the next captureInput.
        clearKeys();
        Display.getDisplay(MissionsMIDlet.instance).callSerially(this);
    }

    /**
     * Called by the platform when the canvas is hidden, and directly by sizeChanged and by
     * updateGameplay when it replays a pending hide. Every path stops sound and drops held key
     * bits.
     */
    protected void hideNotify() {
        stopSound();
        // In live play with the actor's phase at 4, its state is reset at once. Otherwise
        // pendingHide defers the reset until updateGameplay sees phase 4.
        if (screen == 4 && stateStep == 1 && state.phase == 4) {
            state.blinkOn = true;
            state.phase = 8;
            state.fireWait = 0;
            state.walking = false;
            state.walkStep = 0;
            state.reset();
        } else if (screen == 4 && state.phase != 4) {
            pendingHide = true;
        }
        // Dropping the bits keeps a key that was down when the canvas went away from acting until
        // it is released.
        keyState = 0;
    }

    protected void showNotify() {
    }

    // Splash: load all global assets once, then show the logo until the
    // timer runs out and move on to the language menu.
    private void updateLogo() {
        // frameTime is a long, so the compound assignment narrows it into the int timer. At 58 ms
        // per update the timer reaches 1800 on the 32nd call, since 31 × 58 is 1798.
        stateTimer += frameTime;
        switch (stateStep) {
            case 0:
                stateStep++;
                break;

            case 1:
                // Step 1 does all global loading in a single update while the logo, painted after
                // step 0, stays on screen.
                data.reloadData(0, 356212);
                state.reset(data);
                state.stage = 1;
                // -1 marks an empty slot in every item array of this class.
                for (int i = 0; i < 10; i++)
                    handItems[i] = -1;

                for (int i = 0; i < 12; i++)
                    bagItems[i] = -1;

                selectedSlot = 0;
                for (int i = 0; i < 3; i++) {
                    slotCounts[i] = 0;
                    slotLevels[i] = 0;
                    slotFlags[i] = 0;
                    slotKinds[i] = 0;
                    slotReady[i] = false;
                    slotDone[i] = false;
                }

                stageNames = new String[2];
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) -1);
                // Each try block stops at its first failure, so one missing image leaves it and
                // the later images of the same block null.
                try {
                    titleWarpImage = Image.createImage("/Title_warp.png");
                    fontImage = Image.createImage("/" + data.fileNames[0]);
                    splashImage = Image.createImage("/splash.png");
                } catch (Exception exception) {
                }
                try {
                    for (int j = 0; j < 7; j++)
                        iconImages[j] = Image.createImage("/ic" + j + ".png");

                    for (int k = 0; k < 2; k++)
                        uiImages[k] = Image.createImage("/ui" + k + ".png");

                    for (int l = 0; l < 10; l++)
                        uiSelImages[l] = Image.createImage("/uiSel" + l + ".png");

                    for (int i1 = 0; i1 < 6; i1++)
                        hiImages[i1] = Image.createImage("/hi" + i1 + ".png");

                    for (int j1 = 0; j1 < 2; j1++)
                        mpImages[j1] = Image.createImage("/mp" + j1 + ".png");

                    for (int k1 = 0; k1 < 4; k1++)
                        whImages[k1] = Image.createImage("/res/wh" + k1 + ".png");

                } catch (Exception exception1) {
                }
                // Font slots 0 to 3 are the numbers the draw helpers pass last to drawString: 0
                // body text, 1 the title font, 2 a second copy of the title font, 3 the HUD clock
                // and ammo digits.
                textRenderer = new TextRenderer(4);
                textRenderer.loadFont(0, "fsfr", (byte) 1, (byte) 4, (byte) 16, (short) 0, (byte) 1);
                textRenderer.loadFont(1, "title_font", (byte) 1, (byte) 6, (byte) 16, (short) 110, (byte) 0);
                // Slot 2 gets the same layout as slot 1 but uses the image that loadTintedImage
                // builds from title_font.png; drawScrollList uses slot 2 for the selected entry.
                Image titleFont = spriteLoader.loadTintedImage("/title_font.png", 70, 65, 45, false, true);
                textRenderer.loadFont(2, titleFont, "title_font", (byte) 1, (byte) 6, (byte) 16, (short) 110);
                textRenderer.loadFont(3, "clock", (byte) 2, (byte) 4, (byte) 11, (short) 0, (byte) 1);
                // The stored language is loaded before the language menu opens on it.
                loadLanguage();
                // gameCode decides whether the title list gets its last, link entry.
                gameCode = readGameCode();
                stateStep++;
                break;

            case 2:
                // Checked every update: while tooSmall holds, the step returns without moving on,
                // but stateTimer keeps counting, so once the size is right the language menu
                // follows as soon as 1800 ms have passed.
                sizeChanged(super.getWidth(), super.getHeight());
                if (tooSmall) {
                    return;
                }

                if (stateTimer >= 1800) {
                    screen = -1;
                    stateStep = 0;
                    paintMode = -1;
                    loadProgress = 0;
                    stateTimer = 0;
                }
                break;

            default:
                break;
        }
    }

    // Language selection menu.
    private void updateLanguageMenu() {
        switch (stateStep) {
            case 0:
                // Step 0 only sets the soft-key icons, so the list is drawn once before keys are
                // read.
                stateStep++;
                setIconSlot(1, (byte) 0);
                setIconSlot(0, (byte) 6);
                break;

            case 1:
                // Up and down move through the five languages with wrap, e.g. down from 4 gives 0
                // and up from 0 gives 4.
                if ((keysPressed & 0x1000) != 0) {
                    language--;
                } else if ((keysPressed & 0x8000) != 0) {
                    language++;
                }
                if (language < 0) {
                    language = 4;
                } else if (language >= 5) {
                    language = 0;
                }
                // Without a confirm key only the right soft key acts here, and it quits the app.
                if ((keysPressed & 0x10000) == 0 && (keysPressed & 0x20000) == 0) {
                    if ((keysPressed & 0x40000) != 0) {
                        MissionsMIDlet.instance.quit();
                    }
                    break;
                }
                stateStep = 0;
                setIconSlot(1, (byte) -1);
                setIconSlot(0, (byte) -1);
                // The choice is saved and the strings are reloaded before loading starts, so
                // everything loaded after this uses the chosen language.
                saveLanguage();
                data.reloadStrings();
                screen = 0;
                break;

            default:
                break;
        }
    }

    // Loading screen: loads the game data in small steps so the progress
    // bar can be repainted in between.
    private void updateLoading() {
        try {
            // Each step does one unit of work and returns, so run can repaint the progress bar in
            // between; stepCount rises in three places, matching the total of 3 that paintLoading
            // draws.
            switch (stateStep) {
                case 0:
                    data.init();
                    clearItemSlots();
                    // clearItemSlots must come first: it empties itemSlots 230 to 251, and
                    // loadSettings then writes the saved bag into 239 to 250, so the saved bag
                    // survives.
                    loadSettings();
                    // wrapText needs textRenderer, which updateLogo built.
                    buildCreditLines();
                    // itemSlots 1, 100 and 101 give the storage set and the two weapon rows the
                    // actor starts with.
                    data.storageSet = data.itemSlots[1];
                    state.weaponRow = data.itemSlots[100];
                    state.secondWeaponRow = data.itemSlots[101];
                    stepCount = 0;
                    paintMode = 11;
                    paintSub = 0;
                    stateStep++;
                    return;

                case 1:
                    stateStep++;
                    // flushFrame has an empty body, so steps 1 and 3 only add one frame before the
                    // next load.
                    flushFrame();
                    return;

                case 2:
                    state.loadPart(0, 0);
                    flushFrame();
                    stepCount++;
                    stateStep++;
                    return;

                case 3:
                    stateStep++;
                    flushFrame();
                    return;

                case 4:
                    state.loadPart(1, 0);
                    flushFrame();
                    stepCount++;
                    stateStep++;
                    return;

                case 5:
                    state.loadPart(2, 0);
                    flushFrame();
                    stateStep++;
                    return;

                case 6:
                    stateStep++;
                    flushFrame();
                    break;

                case 7:
                    break;

                case 8:
                    // Step 8 re-adds each key item whose files all exist (hasItemFiles) and whose
                    // counter in itemSlots at 337 plus the key's index is at least 1.
                    for (int k = 0; k < data.keyIds.length; k++) {
                        int keyId = data.keyIds[k];
                        if (hasItemFiles(keyId) && data.itemSlots[337 + data.indexOfKey(keyId)] >= 1)
                            data.storeItem(keyId);
                    }
                    stateStep = 99;
                    return;

                case 99:
                    stopSound();
                    flushFrame();
                    // paintMode 0 shows a black frame before the title's step 0 sets paintMode 1.
                    screen = 1;
                    paintMode = 0;
                    stateStep = 0;
                    paintSub = 0;
                    return;

                default:
                    return;
            }
            // Item icons are loaded after steps 6 and 7.
            for (int j = 0; j < 17; j++) {
                // Codes 1, 4, 8, 9 and 12 get no icon; entry 17 comes from resource entry 50
                // instead of 17.
                if (j != 1 && j != 4 && j != 8 && j != 9 && j != 12)
                    itemIcons[j] = data.createImage(data.loadResource(35, j));
            }
            itemIcons[17] = data.createImage(data.loadResource(35, 50));
            stepCount++;
            flushFrame();
            stateStep++;
        } catch (Exception exception1) {
        }
    }

    // Title menu. altMode shifts the entries by one when there is no saved
    // game to continue.
    private void updateMainMenu() {
        switch (stateStep) {
            case 0:
                // The banner from resource 45 is dropped again in step 100, so it exists only
                // while the title is shown.
                bannerImage = data.createImage(data.loadResource(45, -1));
                subIndex = menuSelect;
                paintMode = 1;
                // itemSlots[0] is 1 when loadSettings found progress. Then step 1 shows the list
                // with an extra first entry and altMode is 0; otherwise step 2 shows the list
                // without it and altMode 1 shifts the indexes.
                if (data.itemSlots[0] == 1) {
                    stateStep++;
                    altMode = 0;
                } else {
                    altMode = 1;
                    stateStep += 2;
                }
                // menuLength is set again from the real list size by paintSplash on every paint,
                // so navigateMenu wraps at the right entry.
                menuLength = 5;
                setIconSlot(0, (byte) 6);
                setIconSlot(1, (byte) 0);
                stopSound();
                flushFrame();
                break;

            case 1:
            case 2:
                subIndex = menuSelect;
                // navigateMenu already moved the selection in run this frame; here only the
                // confirm keys act.
                if ((keysPressed & 0x10000) == 0 && (keysPressed & 0x20000) == 0) {
                    break;
                }
                // subIndex + altMode gives the entry's meaning whichever list is shown: 0 goes to
                // level select as is, 1 restarts from stage 1 (after a confirm when progress
                // exists), 2 options, 3 credits, 4 the quit confirm, 5 the link. Example: with no
                // progress the first visible entry, subIndex 0, acts as 1.
                switch (subIndex + altMode) {
                    case 0:
                        stateStep = 99;
                        break;

                    case 1:
                        if (data.itemSlots[0] == 1) {
                            stateStep = 4;
                            setIconSlot(0, (byte) 1);
                            break;
                        }
                        stateStep = 99;
                        break;

                    case 2:
                        subIndex = 2;
                        stateStep = 99;
                        break;

                    case 3:
                        subIndex = 3;
                        stateStep = 99;
                        break;

                    case 4:
                        menuFlags[0] = 1;
                        setIconSlot(0, (byte) 1);
                        setIconSlot(1, (byte) 0);
                        screen = 200;
                        break;

                    case 5:
                        // A successful platformRequest quits the app; a failure shows the notice
                        // of step 101.
                        if (!openUrl(gameCode)) {
                            stateStep = 101;
                            break;
                        }
                        MissionsMIDlet.instance.quit();
                        break;

                    default:
                        break;
                }
                break;

            case 4:
                // Restart confirm. Choice 0 takes the restart path through step 100 with subIndex
                // still 1; choice 1 or the right soft key returns to the list on entry 1.
                menuFlags[0] = cycleUpDown(menuFlags[0], 2);
                if ((keysPressed & 0x10000) == 0 && (keysPressed & 0x20000) == 0) {
                    if ((keysPressed & 0x40000) != 0) {
                        setMenuSelection(1);
                        stateStep = 1;
                        setIconSlot(0, (byte) 6);
                        return;
                    }
                    break;
                }
                if (menuFlags[0] == 0) {
                    setIconSlot(0, (byte) -1);
                    setIconSlot(1, (byte) -1);
                    paintMode = 0;
                    // Step 100 is reached directly here, skipping step 99, but started is cleared
                    // the same way so a black frame is painted first.
                    started = false;
                    stateStep = 100;
                    break;
                }
                setMenuSelection(1);
                stateStep = 1;
                setIconSlot(0, (byte) 6);
                break;

            case 99:
                // Step 99 blanks the screen and clears started, so run waits for one paint before
                // step 100 switches screens.
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) -1);
                paintMode = 0;
                started = false;
                stateStep++;
                break;

            case 100:
                bannerImage = null;
                altMode = 1;
                // subIndex is either the visible entry or, for options and credits, the absolute
                // value set in step 1.
                switch (subIndex) {
                    case 0:
                        // Going on keeps the stored stage but marks progress, so the title shows
                        // its extra first entry next time.
                        data.itemSlots[0] = 1;
                        screen = 6;
                        break;

                    case 1:
                        // Restart: stage and maxStage go back to 1 and are saved at once; owned
                        // items and the bag are not touched here.
                        newGameFlag = false;
                        data.itemSlots[0] = 1;
                        state.stage = 1;
                        maxStage = 1;
                        saveSettings();
                        screen = 6;
                        break;

                    case 2:
                        screen = 3;
                        break;

                    case 3:
                        screen = 23;
                        break;

                    default:
                        break;
                }
                // Text lines loaded for the title are cleared before the next screen loads its
                // own.
                data.clearTextLines();
                stateStep = 0;
                stepCount = 0;
                flushFrame();
                break;

            case 101:
                setIconSlot(0, (byte) 1);
                setIconSlot(1, (byte) -1);
                break;

            default:
                break;
        }
        // The right soft key opens the quit confirm only on the list steps 1 and 2, not while the
        // restart confirm or the notice is up.
        if (stateStep > 0 && stateStep < 99 && stateStep != 3 && stateStep != 4) {
            checkScreenExit(200, -1);
        }
        // From the notice, the right soft key rebuilds the title list with the cursor on the link
        // entry: 5 - altMode is its visible index, 5 with the extra first entry and 4 without.
        if (stateStep == 101 && (keysPressed & 0x40000) != 0) {
            screen = 98;
            nextScreen = 1;
            paintMode = 0;
            stateStep = 0;
            keysPressed = 0;
            keyState = 0;
            prevKeys = 0;
            keysPrev = 0;
            subIndex = 5 - altMode;
            menuFlags[0] = subIndex;
            menuSelect = (byte) subIndex;
            menuMode = 0;
        }
    }

    private void updateLevelSelect() {
        switch (stateStep) {
            case 0:
                // Stage data from any earlier mission is dropped before the map is shown.
                menuTimer = 0;
                dirtyFlag = false;
                state.fileBytes = null;
                state.partBytes = null;
                flushFrame();
                // Starts on the current stage, clamped to 1 and then to maxStage; the 50 cap
                // applies only when maxStage is above it. Example: stage 9 with maxStage 7 starts
                // on 7.
                stageNumber = state.stage;
                if (stageNumber < 1) {
                    stageNumber = 1;
                } else if (stageNumber > 50 || stageNumber > maxStage) {
                    stageNumber = maxStage;
                }
                menuFlags[0] = 0;
                stepCount = 0;
                flushFrame();
                stateStep++;
                break;

            case 1:
                paintMode = 6;
                stateStep++;
                setIconSlot(0, (byte) 1);
                setIconSlot(1, (byte) 0);
                break;

            case 2:
                // markerTimer counts frames for the blink in drawPortrait.
                markerTimer++;
                // Right moves to the next stage, left to the previous; the clamp below keeps the
                // result between 1 and maxStage.
                if ((keysPressed & 0x4000) != 0) {
                    stageNumber++;
                    // markerTimer restarts at 0 on each move, so the map marker shows at once.
                    markerTimer = 0;
                } else if ((keysPressed & 0x2000) != 0) {
                    stageNumber--;
                    markerTimer = 0;
                }
                if (stageNumber < 1) {
                    stageNumber = 1;
                } else if (stageNumber > 50 || stageNumber > maxStage) {
                    stageNumber = maxStage;
                }
                // Either confirm key picks the stage; the right soft key goes back to the title
                // through checkScreenExit.
                if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0) {
                    stateStep = 99;
                    flushFrame();
                }
                checkScreenExit(1, -1);
                break;

            case 99:
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) -1);
                paintMode = 0;
                started = false;
                stateStep++;
                break;

            case 100:
                state.fileBytes = null;
                state.partBytes = null;
                menuTimer = 0;
                dirtyFlag = false;
                // The chosen stage goes to the briefing on screen 15 with musicStarted cleared, so
                // its sound plays once.
                screen = 15;
                paintMode = 0;
                stateStep = 0;
                stepCount = 0;
                musicStarted = false;
                flushFrame();
                break;

            default:
                break;
        }
    }

    private void updateMissionBriefing() {
        switch (stateStep) {
            case 0:
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) -1);
                // Screen 15 is the stage briefing; screen 24 reuses these steps for the summary
                // built from textLines 6 and 8. Only screen 15 loads texts here.
                if (screen == 15) {
                    data.loadText(stageNumber, 40, 1, 5);
                    // The stage's record from resource 24: columns 3 and 2 pick two more texts,
                    // column 19 is the stage id that canEquip checks. Without a record step 0
                    // returns early, so it is tried again every frame.
                    int[] record = data.parseLineInts(data.loadResource(24, -1), stageNumber);
                    if (record == null) {
                        return;
                    }
                    data.loadText(record[3], 42, 6, 2);
                    data.loadText(record[2], 41, 8, 2);
                    stageId = record[19];
                }
                stateStep++;
                briefingText = null;
                briefingLines = null;
                scrollOffset = 0;
                flushFrame();
                break;

            case 1:
                // Only the briefing plays sound 20, and only once until level select clears
                // musicStarted.
                if (screen == 15 && !musicStarted) {
                    playSfx(20);
                    musicStarted = true;
                }
                paintMode = 13;
                stateStep++;
                setIconSlot(1, (byte) 5);
                setIconSlot(0, (byte) 1);
                break;

            case 2:
                // A confirm key sets step 100 for the next frame; the scroll and back checks below
                // still run in this frame.
                if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0)
                    stateStep = 100;
                // drawTextList clamps the offset, so it can be stepped here without range checks.
                if ((keysPressed & 0x1000) != 0)
                    scrollOffset--;
                else if ((keysPressed & 0x8000) != 0)
                    scrollOffset++;
                // The right soft key backs out: from the briefing to level select, from the
                // summary back to the briefing.
                if (screen == 15) {
                    checkScreenExit(6, -1);
                    break;
                }
                checkScreenExit(15, -1);
                break;

            case 99:
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) -1);
                paintMode = 0;
                started = false;
                stateStep++;
                break;

            case 100:
                // From the briefing, step 100 switches to screen 24 at step 1, skipping the
                // loading step; paintBriefing then sees screen 24, collapses the picture and
                // rebuilds the text as the summary.
                if (screen == 15) {
                    screen = 24;
                    paintMode = 24;
                    stateStep = 1;
                    break;
                }
                // Confirming the summary rebuilds its text here as well and goes to the weapon
                // picker on screen 9.
                briefingText = (new StringBuffer()).append(data.allStrings[337])
                        .append("\n").append(data.textLines[6])
                        .append("\n\n").append(data.allStrings[338])
                        .append("\n").append(data.textLines[8]).toString();
                // finishStage advances the stage on a win.
                state.stage = stageNumber;
                // The weapon picker starts from its setup step with a fresh stepCount.
                screen = 9;
                paintMode = 0;
                stateStep = 0;
                stepCount = 0;
                break;

            default:
                break;
        }
    }

    // Weapon selection before a mission: gathers the weapons of the current
    // weapon group, marks which ones may be used in this stage and lets the
    // player pick one.
    private void updateWeaponSelect() {
        switch (stateStep) {
            case 0: {
                // Only seven entries are reset because the loop below adds at most six regular
                // candidates plus the default, and the picker has seven boxes.
                for (int i = 0; i < 7; i++) {
                    tmpSlots[i] = -1;
                    candidateOk[i] = false;
                }

                int defaultSlot = 0;
                candidateCount = 0;

                // Scans the whole table but adds nothing from other groups and nothing after six
                // regular entries.
                for (int i = 0; i < GameData.weaponTable.length; i++) {
                    // state.weaponRow is the weaponTable row of the current weapon, and rows
                    // sharing its column 0 form its group. Column 2 is the item code; 50 marks the
                    // group's default weapon, which is kept aside and appended last.
                    if (GameData.weaponTable[state.weaponRow][0] == GameData.weaponTable[i][0] && candidateCount < 6) {
                        if (GameData.weaponTable[i][2] == 50) {
                            defaultSlot = i;
                        } else {
                            // A weapon not owned still takes a box: in group 0 its entry stays -1,
                            // drawn as an empty box, while in other groups its row is listed
                            // anyway.
                            if (!data.hasItem(GameData.weaponTable[i][2])) {
                                if (GameData.weaponTable[state.weaponRow][0] != 0)
                                    tmpSlots[candidateCount] = i;
                            } else {
                                tmpSlots[candidateCount] = i;
                            }
                            candidateCount++;
                        }
                    }
                }
                // If the group has no code-50 row, defaultSlot stays 0 and weaponTable row 0 is
                // appended.
                tmpSlots[candidateCount] = defaultSlot;
                candidateCount++;

                // Each filled box is checked against the stage id from the briefing record, with
                // weapon set so that canEquip applies its weapon rules.
                reachableCount = 0;
                for (int i = 0; i < candidateCount; i++) {
                    candidateOk[i] = false;
                    if (tmpSlots[i] >= 0) {
                        candidateOk[i] = canEquip(stageId, GameData.weaponTable[tmpSlots[i]][2], true);
                        if (candidateOk[i])
                            reachableCount++;
                    }
                }

                // If the remembered pick is not allowed, the first allowed candidate is taken
                // instead; with none allowed selectIndex stays as it was.
                if (!candidateOk[selectIndex]) {
                    for (int i = 0; i < candidateCount; i++) {
                        if (candidateOk[i]) {
                            selectIndex = (byte) i;
                            break;
                        }
                    }
                }
                // caps[0] is how many candidates lie past the first four boxes: menuFlags[0] 0
                // moves over boxes 0 to 3, and 1 over the last four.
                caps[0] = Math.max(0, candidateCount - 4);
                // Example: six candidates give caps[0] 2; selectIndex 4 gives menuFlags[0] 1 and
                // menuValues[0] 2, and 2 + 1 × 2 is 4 again.
                menuFlags[0] = selectIndex >= 3 ? 1 : 0;
                menuValues[0] = selectIndex - menuFlags[0] * caps[0];
                stateStep++;
                flushFrame();
                break;
            }

            case 1:
                setIconSlot(1, (byte) 0);
                setIconSlot(0, (byte) 1);
                subIndex = -1;
                stepCount = 0;
                paintMode = 14;
                stateStep = 4;
                break;

            case 2: {
                // Box index = column plus page times caps[0]. An empty box sends the picker back
                // to step 4 without loading anything.
                int slot = menuValues[0] + menuFlags[0] * caps[0];
                if (tmpSlots[slot] < 0) {
                    stateStep = 4;
                    break;
                }
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) -1);
                state.weaponRow = tmpSlots[slot];
                subIndex = tmpSlots[slot];
                state.fileBytes = null;
                state.fireInterval = 5;
                loadProgress = 0;
                stateStep++;
                flushFrame();
                break;
            }

            case 3:
                // Up to eleven loadStage calls per frame; loadProgress moves only when a part
                // reports success, so the step ends once it passes 10.
                for (int k = 0; k <= 10; k++) {
                    if (state.loadStage(state.weaponRow, loadProgress, false))
                        loadProgress++;
                }

                if (loadProgress > 10) {
                    setIconSlot(0, (byte) 1);
                    stepCount = 0;
                    stateStep++;
                    paintMode = 14;
                    stopSound();
                }
                break;

            case 4:
                // Left and right move among the four boxes of a page, up and down switch between
                // the two pages.
                menuValues[0] = cycleLeftRight(menuValues[0], 4);
                menuFlags[0] = cycleUpDown(menuFlags[0], 2);
                // A press counts only if the box holds a weapon row and that row passed canEquip;
                // otherwise it is ignored.
                if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0) {
                    int slot = menuValues[0] + menuFlags[0] * caps[0];
                    if (tmpSlots[slot] >= 0 && candidateOk[slot]) {
                        stateStep = 99;
                        paintMode = 0;
                    }
                }
                // The right soft key goes back to the summary on screen 24.
                checkScreenExit(24, -1);
                break;

            case 99:
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) -1);
                paintMode = 0;
                started = false;
                stateStep++;
                break;

            case 100: {
                state.fileBytes = null;
                state.partBytes = null;
                int slot = menuValues[0] + menuFlags[0] * caps[0];
                // When the group's default, the last candidate, is allowed, it goes in hand slot 0
                // and the pick in slot 1 unless the pick is the default itself; otherwise the pick
                // alone fills slot 0. The active weapon is slot 1 when set, else slot 0.
                if (candidateOk[candidateCount - 1]) {
                    state.handSlots[0] = (byte) tmpSlots[candidateCount - 1];
                    state.handSlots[1] = tmpSlots[candidateCount - 1] != tmpSlots[slot] ? (byte) tmpSlots[slot] : -1;
                } else {
                    state.handSlots[0] = (byte) tmpSlots[slot];
                    state.handSlots[1] = -1;
                }
                // selectIndex keeps the box, so the next visit starts on it.
                selectIndex = (byte) slot;
                state.weaponRow = state.handSlots[1] >= 0 ? state.handSlots[1] : state.handSlots[0];
                screen = 7;
                paintMode = 0;
                stateStep = 0;
                stepCount = 0;
                flushFrame();
                break;
            }

            default:
                break;
        }
    }

    private void updateInventory() {
        switch (stateStep) {
            case 0:
                stepCount = 0;
                stateStep++;
                break;

            case 1: {
                subIndex = 0;
                // The bag is reloaded from itemSlots 239 to 250 on every visit, so changes made
                // here but not stored by a won mission are discarded.
                for (int k = 0; k < 12; k++)
                    bagItems[k] = data.itemSlots[239 + k];

                // Copies the hand items, skipping storage slot 234.
                int n1 = 0;
                int j = 0;
                while (n1 < 6) {
                    // Trace: j 0, 1, 3, 4, 5 and 6 give slots 232, 233, 235, 236, 237 and 238 in
                    // handItems 0 to 5; at j 2 the n1-- and n1++ cancel out, so 234 takes no
                    // entry.
                    if (230 + (j + 2) == 234)
                        n1--;
                    else
                        handItems[n1] = data.itemSlots[230 + (j + 2)];
                    n1++;
                    j++;
                }

                // The cursor starts on the first row that has something: the hand row (0), else
                // the bag row (1), else the exit box (4).
                boolean found = false;
                for (int k = 0; k < 6; k++) {
                    if (data.itemSlots[230 + (k + 2)] >= 0) {
                        found = true;
                        break;
                    }
                }

                if (!found)
                    subIndex = 1;
                if (!found) {
                    for (int k = 0; k < 12; k++) {
                        if (data.itemSlots[239 + k] >= 0) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found)
                    subIndex = 4;
                // All five menuValues and menuFlags start at 0, so the picker opens on the first
                // cell of each grid.
                for (int k = 0; k < menuValues.length; k++) {
                    menuValues[k] = 0;
                    menuFlags[k] = 0;
                }

                for (int k = 0; k < tmpSlots.length; k++)
                    tmpSlots[0] = -1;

                // Quick slot 0 starts with the item kept from the last visit and slots 1 to 3
                // empty.
                state.buffs[0] = equipped;
                for (int k = 1; k < 4; k++)
                    state.buffs[k] = -1;

                lastPick = 0;
                paintMode = 7;
                stateStep++;
                setIconSlot(1, (byte) 0);
                setIconSlot(0, (byte) 1);
                break;
            }

            case 2:
                // Rows: 0 quick slot 0 filled from the hand row, 1 to 3 the quick slots filled
                // from the bag, 4 the exit box. Rows 2 and 3 exist only while quick slot 0 holds
                // item 14, e.g. without it down from 1 jumps to 4 and up from 4 to 1.
                if ((keysPressed & 0x1000) != 0) {
                    subIndex--;
                    if (state.buffs[0] != 14 && subIndex == 3)
                        subIndex = 1;
                    if (subIndex < 0)
                        subIndex = 4;
                } else if ((keysPressed & 0x8000) != 0) {
                    subIndex++;
                    if (state.buffs[0] != 14 && subIndex == 2)
                        subIndex = 4;
                    if (subIndex > 4)
                        subIndex = 0;
                }
                if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0) {
                    // Choosing row 0 empties quick slot 0, first sending any items in slots 2 and
                    // 3 back to the bag positions they came from (tmpSlots), then opens the picker
                    // in step 3.
                    if (subIndex == 0) {
                        if (state.buffs[0] == 14) {
                            for (int l = 2; l < 4; l++) {
                                if (state.buffs[l] >= 0) {
                                    bagItems[tmpSlots[l]] = state.buffs[l];
                                    state.buffs[l] = -1;
                                }
                            }
                        }
                        state.buffs[0] = -1;
                        stateStep++;
                    } else if (subIndex == 4) {
                        stateStep = 90;
                        paintMode = 0;
                    } else {
                        stateStep++;
                    }
                }
                // The right soft key goes back to the weapon picker on screen 9.
                checkScreenExit(9, -1);
                break;

            case 3:
                // Row 0 picks in the hand row, other rows in the two bag rows of six: up and down
                // move menuFlags[1] between those rows, left and right move the column; the item
                // is at column + row × 6.
                if ((keysPressed & 0x1000) != 0) {
                    if (subIndex != 0)
                        menuFlags[1]--;
                    if (menuFlags[1] < 0)
                        menuFlags[1] = 1;
                } else if ((keysPressed & 0x8000) != 0) {
                    if (subIndex != 0)
                        menuFlags[1]++;
                    if (menuFlags[1] > 1)
                        menuFlags[1] = 0;
                }
                if ((keysPressed & 0x2000) != 0) {
                    if (subIndex == 0)
                        menuValues[0]--;
                    else
                        menuValues[1]--;

                    // Both columns are wrapped in 0 to 5 whichever one moved.
                    if (menuValues[0] < 0)
                        menuValues[0] = 5;

                    if (menuValues[1] < 0)
                        menuValues[1] = 5;

                } else if ((keysPressed & 0x4000) != 0) {
                    if (subIndex == 0)
                        menuValues[0]++;
                    else
                        menuValues[1]++;

                    if (menuValues[0] > 5)
                        menuValues[0] = 0;

                    if (menuValues[1] > 5)
                        menuValues[1] = 0;

                }

                if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0) {
                    if (subIndex == 0) {
                        // An item banned in this stage by canEquip cancels the pick and returns to
                        // step 2 without changing anything.
                        if (!canEquip(stageId, handItems[menuValues[0] + menuFlags[0] * 6], false)) {
                            stateStep--;
                            return;
                        }

                        // Replacing item 14 in quick slot 0 first sends the contents of slots 2
                        // and 3 back to the bag, since those slots are shown and reachable only
                        // with item 14.
                        if (state.buffs[0] == 14 && handItems[menuValues[0] + menuFlags[0] * 6] != 14) {
                            for (int l = 2; l < 4; l++) {
                                if (state.buffs[l] >= 0) {
                                    bagItems[tmpSlots[l]] = state.buffs[l];
                                    state.buffs[l] = -1;
                                }
                            }
                        }
                        state.buffs[0] = handItems[menuValues[0] + menuFlags[0] * 6];
                        subIndex++;
                    } else {
                        if (!canEquip(stageId, bagItems[menuValues[1] + menuFlags[1] * 6], false)) {
                            stateStep--;
                            return;
                        }
                        // Picks from the bag swap: the old quick-slot item goes back into the bag
                        // cell the new one left, and tmpSlots records that cell for a later
                        // return.
                        byte oldItem = state.buffs[subIndex];
                        state.buffs[subIndex] = bagItems[menuValues[1] + menuFlags[1] * 6];
                        bagItems[menuValues[1] + menuFlags[1] * 6] = oldItem;
                        tmpSlots[subIndex] = menuValues[1] + menuFlags[1] * 6;
                        // The cursor moves on to the next quick slot, or to the exit box after
                        // slot 1 when item 14 is not in slot 0.
                        subIndex++;
                        if (state.buffs[0] != 14 && subIndex == 2)
                            subIndex = 4;
                    }
                    // Every confirm in the picker, accepted or not, returns to row selection in
                    // step 2.
                    stateStep--;
                }
                checkScreenExit(9, -1);
                break;

            case 90:
                paintMode = 0;
                // Close gaps in the quick slots.
                for (int i1 = 1; i1 < 4; i1++) {
                    if (state.buffs[i1] == -1) {
                        for (int j1 = i1 + 1; j1 < 4; j1++) {
                            if (state.buffs[j1] >= 0) {
                                state.buffs[i1] = state.buffs[j1];
                                state.buffs[j1] = -1;
                                break;
                            }
                        }
                    }
                }

                // The final quick slot 0 item is kept for the next visit.
                equipped = state.buffs[0];
                stateStep++;
                break;

            case 91:
                flushFrame();
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) -1);
                // The mission starts with updateGameplay's setup step.
                screen = 4;
                stateStep = 0;
                stepCount = 0;
                break;

            default:
                break;
        }
    }

    // Runs a mission. state.exitCode carries the exit code of the actor's update loop.
    private void updateGameplay() {
        try {
            switch (stateStep) {
                case 0:
                    // Step 0 runs once each time the mission screen is entered: it drops the
                    // previous stage data and resets the actor's counters before play starts at
                    // step 1.
                    resetStage();
                    state.phase = 0;
                    state.fireWait = 0;
                    state.walkStep = 0;
                    state.exitCode = 0;
                    state.unload();
                    flushFrame();
                    stepCount = 0;
                    state.frameIndex = 0;
                    state.lateSpawns = 0;
                    state.blinkTicks = 38;
                    state.kills = 0;
                    subStep = 0;
                    paintMode = 4;
                    stateStep = 1;
                    return;

                case 1:
                    // A hide that arrived while the actor's phase was not 4 is replayed here
                    // once it is, so the reset in hideNotify happens at that point.
                    if (pendingHide && state.phase == 4) {
                        pendingHide = false;
                        hideNotify();
                        break;
                    }
                    // The actor receives this frame's new presses and the raw bits of the frame;
                    // during play keyState keeps held keys, so keysPrev shows what is held down.
                    state.update(keysPressed, keysPrev);
                    // exitCode codes: 1 opens the item menu (step 2), 2 the pause menu (step 4), and
                    // 3 ends the mission. 4 and 5 only swap the soft-key icons.
                    if (state.exitCode > 0) {
                        switch (state.exitCode) {
                            case 1:
                                state.ready = false;
                                stateStep = 2;
                                subStep = 0;
                                paintMode = 0;
                                setIconSlot(0, (byte) -1);
                                setIconSlot(1, (byte) -1);
                                return;

                            case 2:
                                state.ready = false;
                                stateStep = 4;
                                subStep = 0;
                                paintMode = 0;
                                setIconSlot(0, (byte) -1);
                                setIconSlot(1, (byte) -1);
                                return;

                            case 3:
                                state.ready = false;
                                stateStep = 5;
                                subStep = 0;
                                paintMode = 98;
                                setIconSlot(0, (byte) -1);
                                setIconSlot(1, (byte) -1);
                                started = false;
                                // Clearing stage 50 or above goes to the ending and skips finishStage,
                                // including its save.
                                if (state.stage >= 50 && state.cleared) {
                                    nextScreen = 25;
                                    return;
                                }
                                // awardStageItem runs before finishStage, so it sees the stage just
                                // cleared, not the next one. awardedItem is set only on a win, and
                                // paintResult shows it.
                                if (state.cleared && (awardedItem = awardStageItem(state.stage)) >= 0) {
                                    nextScreen = 8;
                                } else {
                                    nextScreen = 6;
                                }
                                finishStage();
                                return;

                            case 4:
                                setIconSlot(1, (byte) 2);
                                setIconSlot(0, (byte) 3);
                                state.exitCode = 0;
                                return;

                            case 5:
                                setIconSlot(0, (byte) -1);
                                setIconSlot(1, (byte) -1);
                                state.exitCode = 0;
                                return;

                            default:
                                return;
                        }
                    }
                    return;

                // While the item menu is open updateItemMenu returns 0; 1 resumes play at step 1
                // with a cleared exit code.
                case 2: {
                    int next = updateItemMenu();
                    if (next > 0) {
                        stateStep = next;
                        paintMode = 4;
                        state.exitCode = 0;
                    }
                    return;
                }

                case 4: {
                    int result = updatePauseMenu();
                    if (result == 1) {
                        stateStep = result;
                        paintMode = 4;
                        state.exitCode = 0;
                        return;
                    }
                    // Any other positive value (5 from the leave confirms) ends the mission
                    // through step 5 without finishStage, so the bag and stage stay as they were;
                    // only the settings were saved.
                    if (result > 0) {
                        stateStep = 5;
                        subStep = 0;
                        paintMode = 0;
                    }
                    return;
                }

                // Step 5 releases the stage and hands over to updateTransition, which switches to
                // nextScreen; stateStep 0 makes the next mission start with its setup step.
                case 5:
                    state.unload();
                    stateStep = 0;
                    screen = 5;
                    return;

                default:
                    return;
            }
        } catch (Exception exception1) {
        }
    }

    // In-game pause menu. Returns 1 to resume, another positive value to
    // leave the mission, 0 while still open.
    private int updatePauseMenu() {
        switch (subStep) {
            case 0:
                // Entries: 0 a text page, 1 sound, 2 controls, 3 leave for the briefing, 4 leave
                // for the title; 3 and 4 ask for a confirm first.
                subIndex = 0;
                menuValues[0] = data.itemSlots[2];
                menuValues[1] = data.itemSlots[3];
                menuValues[2] = data.itemSlots[3];
                menuValues[3] = 0;
                menuFlags[0] = 0;
                // tmpSlots[0] is the value returned at step 99: 1 resumes, 5 leaves.
                tmpSlots[0] = 1;
                stepCount = 0;
                subStep++;
                break;

            case 1:
                subIndex = 0;
                counts4[0] = 0;
                paintMode = 10;
                paintSub = 0;
                subStep++;
                setIconSlot(1, (byte) 0);
                setIconSlot(0, (byte) 1);
                break;

            case 2:
                // Five entries with wrap; a confirm key opens the chosen panel in step 3.
                subIndex = cycleUpDown(subIndex, 5);
                if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0) {
                    menuFlags[0] = 0;
                    subStep++;
                    paintSub = 1;
                    if (subIndex == 0) {
                        setIconSlot(1, (byte) -1);
                        setIconSlot(0, (byte) 1);
                    }
                    // Opening the sound panel loads soundMode and the volume step into menuValues
                    // 0 and 4, the controls panel the layout into menuValues[1].
                    if (subIndex == 1) {
                        menuValues[0] = soundMode;
                        menuValues[4] = getVolume();
                    } else if (subIndex == 2) {
                        menuValues[1] = state.controlLayout;
                    }
                    scrollOffset = 0;
                }
                // The right soft key on the list resumes play.
                if ((keysPressed & 0x40000) != 0) {
                    paintMode = 0;
                    tmpSlots[0] = 1;
                    subStep = 99;
                }
                break;

            case 3:
                // Entry 1 is the sound panel: up and down move handChoice between the mode row
                // (0), toggled by left and right, and the volume row (4), where each change is
                // applied and previewed with sound 15 at once. Other entries toggle
                // menuValues[subIndex] between 0 and 1.
                if (subIndex != 1) {
                    menuValues[subIndex] = cycleLeftRight(menuValues[subIndex], 2);
                } else if (subIndex == 1) {
                    handChoice = cycleUpDown(handChoice, 2);
                    if (handChoice != 1 && handChoice != 4)
                        handChoice = 0;
                    else
                        handChoice = 4;
                    if (handChoice == 4) {
                        menuValues[handChoice] = cycleLeftRight(menuValues[handChoice], 11);
                        if (menuValues[handChoice] != getVolume()) {
                            setVolume(menuValues[handChoice]);
                            stopSound();
                            playSfx(15);
                        }
                    } else {
                        menuValues[handChoice] = cycleLeftRight(menuValues[handChoice], 2);
                    }
                } else {
                    menuValues[handChoice] = cycleLeftRight(menuValues[handChoice], 2);
                }
                // A confirm key in the sound panel steps the current row forward with wrap, as the
                // right key does, e.g. volume 10 becomes 0.
                if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0) {
                    if (subIndex == 1) {
                        handChoice = cycleUpDown(handChoice, 2);
                        if (handChoice != 1 && handChoice != 4)
                            handChoice = 0;
                        else
                            handChoice = 4;
                        if (handChoice == 4) {
                            menuValues[handChoice]++;
                            if (menuValues[handChoice] >= 11)
                                menuValues[handChoice] = 0;
                        } else {
                            menuValues[handChoice]++;
                            if (menuValues[handChoice] >= 2)
                                menuValues[handChoice] = 0;
                        }
                    } else {
                        menuValues[subIndex] = cycleLeftRight(menuValues[subIndex], 2);
                    }
                }
                // Turning sound on, to a non-zero mode different from before, plays sound 15 as
                // feedback; turning it off just stores 0.
                if (subIndex == 1) {
                    if (soundMode != menuValues[0] && menuValues[0] != 0) {
                        soundMode = menuValues[0];
                        playSfx(15);
                    } else {
                        soundMode = menuValues[0];
                    }
                }
                // menuFlags[0] is the yes/no choice for the leave confirms of entries 3 and 4.
                menuFlags[0] = cycleUpDown(menuFlags[0], 2);
                if ((keysPressed & 0x1000) != 0)
                    scrollOffset--;
                else if ((keysPressed & 0x8000) != 0)
                    scrollOffset++;
                if ((keysPressed & 0x2000) != 0 || (keysPressed & 0x4000) != 0)
                    scrollOffset = 0;
                // The right soft key closes the panel; for entries 1 and 2 it also writes the
                // values into itemSlots 2 and 3 and the control layout.
                if ((keysPressed & 0x40000) != 0) {
                    if (subIndex == 0)
                        setIconSlot(1, (byte) 0);
                    switch (subIndex) {
                        case 0:
                        case 3:
                        case 4:
                            paintSub = 0;
                            subStep = 2;
                            break;
                        case 1:
                        case 2:
                            data.itemSlots[2] = (byte) menuValues[0];
                            data.itemSlots[3] = (byte) menuValues[2];
                            state.controlLayout = menuValues[2];
                            paintSub = 0;
                            subStep = 2;
                            break;
                        default:
                            break;
                    }
                    stopSound();
                    playSoundBuffer();
                }
                // On entries 3 and 4 a confirm key with choice 0 leaves for the briefing (15) or
                // the title (1); choice 1 returns to the list.
                if (subIndex >= 2 && ((keysPressed & 0x20000) != 0 || (keysPressed & 0x10000) != 0)) {
                    switch (subIndex) {
                        case 3:
                            if (menuFlags[0] == 0) {
                                tmpSlots[0] = 5;
                                subStep = 99;
                                nextScreen = 15;
                                break;
                            }
                            paintSub = 0;
                            subStep = 2;
                            break;
                        case 4:
                            if (menuFlags[0] == 0) {
                                tmpSlots[0] = 5;
                                subStep = 99;
                                nextScreen = 1;
                                break;
                            }
                            paintSub = 0;
                            subStep = 2;
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 99:
                // Settings are saved on every exit from the pause menu, resume included.
                saveSettings();
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) -1);
                return tmpSlots[0];

            default:
                break;
        }
        return 0;
    }

    // In-game item menu: switch weapon or use a quick-slot item.
    // Returns 1 when closed.
    private int updateItemMenu() {
        try {
            switch (subStep) {
                case 0:
                    playSfx(19);
                    // The banner picture depends on the group (weaponTable column 0) of the active
                    // weapon.
                    bannerImage = data.createImage(data.loadResource(36,
                            GameData.weaponTable[state.weaponRow][0]));
                    flushFrame();
                    stepCount = 0;
                    subStep++;
                    break;

                case 1:
                    // The cursor starts on the first hand slot with no quick-slot row chosen.
                    menuValues[0] = 0;
                    menuValues[1] = 0;
                    menuFlags[0] = 0;
                    menuFlags[1] = 0;
                    subIndex = 0;
                    tmpSlots[0] = 0;
                    tmpSlots[1] = 0;
                    counts4[0] = 0;

                    // tmpSlots[0] counts filled hand slots and tmpSlots[1] filled quick slots 1 to
                    // 3; the left and right cursor wraps within those counts.
                    for (int k = 0; k < 2; k++) {
                        if (state.handSlots[k] >= 0)
                            tmpSlots[0]++;
                    }

                    for (int k = 1; k < 4; k++) {
                        if (state.buffs[k] >= 0)
                            tmpSlots[1]++;
                    }

                    // tmpSlots[2] grades the condition: 4 and 5 follow state.condition, otherwise
                    // health gives 3 at 20 or less, 2 up to 60, 1 up to 100 and 0 up to 240.
                    // Example: health 75 gives 1.
                    if (state.condition == 4)
                        tmpSlots[2] = 4;
                    else if (state.condition == 5)
                        tmpSlots[2] = 5;
                    else if (state.health[0] <= 20)
                        tmpSlots[2] = 3;
                    else if (state.health[0] <= 60)
                        tmpSlots[2] = 2;
                    else if (state.health[0] <= 100)
                        tmpSlots[2] = 1;
                    else if (state.health[0] <= 240)
                        tmpSlots[2] = 0;

                    paintMode = 8;
                    paintSub = 0;
                    subStep++;
                    setIconSlot(0, (byte) 1);
                    setIconSlot(1, (byte) 0);
                    break;

                case 2:
                    // Up and down change rows only when there is a quick-slot item to move to.
                    if ((keysPressed & 0x1000) != 0 && tmpSlots[1] > 0) {
                        subIndex--;
                        if (subIndex < 0)
                            subIndex = 1;
                        break;
                    }
                    if ((keysPressed & 0x8000) != 0 && tmpSlots[1] > 0) {
                        subIndex++;
                        if (subIndex >= 2)
                            subIndex = 0;
                        break;
                    }
                    // Example: two hand weapons with the cursor at 0; left gives tmpSlots[0] - 1,
                    // which is 1.
                    if ((keysPressed & 0x2000) != 0) {
                        menuValues[subIndex]--;
                        if (menuValues[subIndex] < 0)
                            menuValues[subIndex] = tmpSlots[subIndex] - 1;
                        break;
                    }
                    if ((keysPressed & 0x4000) != 0) {
                        menuValues[subIndex]++;
                        if (menuValues[subIndex] >= tmpSlots[subIndex])
                            menuValues[subIndex] = 0;
                        break;
                    }
                    // Without a confirm key only the right soft key acts, closing the menu through
                    // step 90.
                    if ((keysPressed & 0x10000) == 0 && (keysPressed & 0x20000) == 0) {
                        if ((keysPressed & 0x40000) != 0) {
                            paintMode = 0;
                            subStep = 90;
                            setIconSlot(0, (byte) -1);
                            setIconSlot(1, (byte) -1);
                        }
                        break;
                    }
                    // A hand weapon that is not already active opens the switch confirm in step 3.
                    if (subIndex == 0 && state.weaponRow != state.handSlots[menuValues[subIndex]]) {
                        menuFlags[subIndex] = 0;
                        setIconSlot(1, (byte) 0);
                        setIconSlot(0, (byte) 1);
                        subStep++;
                        break;
                    }
                    // A filled quick slot opens the use confirm in step 3, except items 6 and 7
                    // while the grade is 5, which show a notice in step 4 instead.
                    if (subIndex == 1 && state.buffs[menuValues[subIndex] + 1] >= 0) {
                        if (tmpSlots[2] == 5 && (state.buffs[menuValues[subIndex] + 1] == 6 || state.buffs[menuValues[subIndex] + 1] == 7)) {
                            menuFlags[subIndex] = 0;
                            subStep += 2;
                            paintSub = 1;
                        } else {
                            menuFlags[subIndex] = 0;
                            subStep++;
                            paintSub = 0;
                        }
                        setIconSlot(1, (byte) 0);
                        setIconSlot(0, (byte) 1);
                    }
                    break;

                case 3:
                    // Choice 0 confirms with sound 15; either way the menu returns to step 2.
                    menuFlags[subIndex] = cycleUpDown(menuFlags[subIndex], 2);
                    if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0) {
                        if (menuFlags[subIndex] == 0) {
                            playSfx(15);
                            // A used item leaves its slot and the grade is worked out again from
                            // the new condition and health.
                            if (subIndex == 0) {
                                // handSlots hold weaponTable rows, so this makes the chosen row the
                                // active weapon.
                                state.weaponRow = state.handSlots[menuValues[subIndex]];
                            } else if (subIndex == 1) {
                                state.applyEffect(state.buffs[menuValues[subIndex] + 1]);
                                state.buffs[menuValues[subIndex] + 1] = -1;
                                if (state.condition == 4)
                                    tmpSlots[2] = 4;
                                else if (state.condition == 5)
                                    tmpSlots[2] = 5;
                                else if (state.health[0] <= 20)
                                    tmpSlots[2] = 3;
                                else if (state.health[0] <= 60)
                                    tmpSlots[2] = 2;
                                else if (state.health[0] <= 100)
                                    tmpSlots[2] = 1;
                                else if (state.health[0] <= 240)
                                    tmpSlots[2] = 0;
                            }
                        }
                        setIconSlot(0, (byte) 1);
                        setIconSlot(1, (byte) 0);
                        subStep--;
                    }
                    if ((keysPressed & 0x40000) != 0) {
                        setIconSlot(0, (byte) 1);
                        setIconSlot(1, (byte) 0);
                        subStep--;
                    }
                    break;

                case 4:
                    // Any confirm key closes the notice and returns to step 2.
                    if ((keysPressed & 0x10000) == 0 && (keysPressed & 0x20000) == 0) {
                        break;
                    }
                    setIconSlot(0, (byte) 1);
                    setIconSlot(1, (byte) 0);
                    paintSub = 0;
                    subStep -= 2;
                    break;

                case 90:
                    // Same gap closing as in the inventory, so the quick slots stay packed from
                    // slot 1 upward.
                    for (int k = 1; k < 4; k++) {
                        if (state.buffs[k] == -1) {
                            for (int l = k + 1; l < 4; l++) {
                                if (state.buffs[l] >= 0) {
                                    state.buffs[k] = state.buffs[l];
                                    state.buffs[l] = -1;
                                    break;
                                }
                            }
                        }
                    }

                    // The banner loaded in step 0 is released before the menu closes.
                    bannerImage = null;
                    flushFrame();
                    subStep = 99;
                    break;

                // Only step 99 returns 1, one frame after the packing, so the item menu closes
                // with the last frame drawn.
                case 99:
                    return 1;

                default:
                    break;
            }
        } catch (Exception exception1) {
        }
        return 0;
    }

    private void updateResult() {
        switch (stateStep) {
            case 0:
                stateStep++;
                break;

            case 1:
                // Step 1 goes straight to step 3 and sets the award screen, shown until a confirm
                // key.
                stateStep += 2;
                resetMenuScroll();
                paintMode = 12;
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) 5);
                break;

            case 2:
                if ((keysPressed & 0x10000) != 0) {
                    tmpSlots[0] = 1;
                    tmpSlots[1] = 0;
                    stateStep++;
                    resetMenuScroll();
                }
                break;

            case 3:
                if ((keysPressed & 0x10000) == 0 && (keysPressed & 0x20000) == 0)
                    break;
                // Either confirm key ends the award screen; step 99 then goes to level select.
                stateStep = 99;
                break;

            case 99:
                state.busy = false;
                stepCount = 0;
                stateStep = 0;
                paintMode = 0;
                screen = 6;
                break;

            default:
                break;
        }
    }

    private void updateEnding() {
        switch (stateStep) {
            case 0:
                setIconSlot(0, (byte) -1);
                setIconSlot(1, (byte) 5);
                paintMode = 25;
                stateStep += 2;
                try {
                    endImage = Image.createImage("/end.png");
                } catch (Exception exception) {
                }
                // paintEnding adds 4 to endScroll on each paint, starting from -60.
                endScroll = -60;
                break;

            case 2:
                if ((keysPressed & 0x10000) == 0 && (keysPressed & 0x20000) == 0)
                    break;
                stateStep = 99;
                break;

            case 99:
                state.busy = false;
                stepCount = 0;
                stateStep = 0;
                paintMode = 0;
                // After the ending a confirm key returns to the title.
                screen = 1;
                break;

            default:
                break;
        }
    }

    // Mission ended: on success store the bag, the used items and the
    // collected items and advance to the next stage.
    private void finishStage() {
        if (state.cleared) {
            // Only a cleared stage keeps the bag: its cells go back to itemSlots 239 to 250, and
            // items in quick slots 1 to 3 are recorded with storeItem.
            for (int k = 0; k < 12; k++)
                data.itemSlots[239 + k] = bagItems[k];

            for (int l = 1; l < 4; l++)
                data.storeItem(state.buffs[l]);

            candidateCount = 0;
            // Picked-up items that storeItem accepts and that are 48 or 49 are counted in
            // candidateCount, the last one kept in tmpSlots[2].
            for (int i1 = 0; i1 < state.pickedCount; i1++) {
                if (data.storeItem(state.pickedItems[i1]) && (state.pickedItems[i1] == 48 || state.pickedItems[i1] == 49)) {
                    tmpSlots[2] = state.pickedItems[i1];
                    candidateCount++;
                }
            }

            // Example: clearing stage 7 with maxStage 7 sets both to 8 and saves them.
            state.stage++;
            if (state.stage > maxStage)
                maxStage = state.stage;
            saveSettings();
        } else {
            // On a loss the stage stays the same; the stage's entry from text resource 39 is
            // loaded and the scroll positions are reset.
            data.loadText(state.stage, 39, 0, 1);
            menuFlags[0] = 0;
            tmpSlots[0] = 0;
            tmpSlots[1] = 0;
            stepCount = 0;
            tmpSlots[0] = 1;
            resetMenuScroll();
        }
    }

    private void updateCredits() {
        switch (stateStep) {
            case 0:
                // The credits stay on screen until the right soft key.
                stateStep = 1;
                paintMode = 23;
                paintSub = 0;
                setIconSlot(0, (byte) 1);
                break;

            case 1:
                if ((keysPressed & 0x40000) != 0) {
                    screen = 1;
                    paintMode = 0;
                    stateStep = 0;
                    // Back on the title the cursor sits on the credits entry: 3 when the list has
                    // its extra first entry (itemSlots[0] is 1), else 2.
                    setMenuSelection(3 - (data.itemSlots[0] == 1 ? 0 : 1));
                }
                break;

            default:
                break;
        }
    }

    // Options menu from the title screen, including the language switch,
    // the save reset and copying the data to another storage set.
    private void updateOptionsMenu() {
        switch (stateStep) {
            case 0:
                subIndex = 0;
                // menuValues 0 to 2 start as sound mode, control layout and storage set from
                // itemSlots 2, 3 and 1.
                menuValues[0] = data.itemSlots[2];
                menuValues[1] = data.itemSlots[3];
                menuValues[2] = data.itemSlots[1];
                data.storageSet = data.itemSlots[1];
                paintMode = 3;
                paintSub = 0;
                setIconSlot(0, (byte) 1);
                setIconSlot(1, (byte) 0);
                stateStep++;
                break;

            case 1:
                // Four entries: 0 sound, 1 controls, 2 language, 3 the reset confirm; the right
                // soft key returns to the title with the cursor on options.
                subIndex = cycleUpDown(subIndex, 4);
                if ((keysPressed & 0x10000) == 0 && (keysPressed & 0x20000) == 0) {
                    if ((keysPressed & 0x40000) != 0) {
                        screen = 1;
                        stateStep = 0;
                        setMenuSelection(2 - (data.itemSlots[0] == 1 ? 0 : 1));
                    }
                    break;
                }
                // Entry 3 opens its confirm with choice 1 selected; only choice 0 resets progress.
                if (subIndex == 3)
                    menuFlags[0] = 1;
                else
                    menuFlags[0] = 0;
                if (subIndex == 0) {
                    menuValues[0] = soundMode;
                    menuValues[4] = getVolume();
                } else if (subIndex == 1) {
                    menuValues[1] = state.controlLayout;
                }
                stateStep++;
                if (subIndex == 2)
                    paintSub = 3;
                else
                    paintSub = 1;
                scrollOffset = 0;
                break;

            case 2:
                // Entry 2 changes the language with the same wrap as updateLanguageMenu. Confirming saves
                // it, reloads the strings and rebuilds the data with init.
                if (subIndex == 2) {
                    updateLanguageMenu();
                    if ((keysPressed & 0x1000) != 0) {
                        language--;
                    } else if ((keysPressed & 0x8000) != 0) {
                        language++;
                    }
                    if (language < 0) {
                        language = 4;
                    } else if (language >= 5) {
                        language = 0;
                    }
                    if ((keysPressed & 0x10000) == 0 && (keysPressed & 0x20000) == 0) {
                        if ((keysPressed & 0x40000) != 0) {
                            stateStep = 1;
                            paintSub = 0;
                        }
                        break;
                    }
                    saveLanguage();
                    data.reloadStrings();
                    data.init();
                    stateStep = 1;
                    paintSub = 0;
                    break;
                }
                if (subIndex == 3) {
                    // Choice 0 wipes progress through resetInventory; either answer returns to the
                    // list.
                    menuFlags[0] = cycleUpDown(menuFlags[0], 2);
                    if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0) {
                        if (menuFlags[0] == 0) {
                            resetInventory();
                            stateStep = 1;
                            paintMode = 3;
                            paintSub = 0;
                        } else {
                            stateStep = 1;
                            paintMode = 3;
                            paintSub = 0;
                        }
                    }
                }
                // Same sound-panel editing as in the pause menu, except that turning sound on also
                // stops the current sound before the preview.
                if (subIndex == 0) {
                    handChoice = cycleUpDown(handChoice, 2);
                    if (handChoice != 1 && handChoice != 4)
                        handChoice = 0;
                    else
                        handChoice = 4;
                    if (handChoice == 4) {
                        menuValues[handChoice] = cycleLeftRight(menuValues[handChoice], 11);
                        if (menuValues[handChoice] != getVolume()) {
                            setVolume(menuValues[handChoice]);
                            stopSound();
                            playSfx(15);
                        }
                    } else {
                        menuValues[handChoice] = cycleLeftRight(menuValues[handChoice], 2);
                    }
                } else {
                    menuValues[subIndex] = cycleLeftRight(menuValues[subIndex], 2);
                }
                if (subIndex == 0) {
                    if (soundMode != menuValues[0] && menuValues[0] != 0) {
                        soundMode = menuValues[0];
                        stopSound();
                        playSfx(15);
                    } else {
                        soundMode = menuValues[0];
                    }
                }
                if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0) {
                    if (subIndex == 0) {
                        handChoice = cycleUpDown(handChoice, 2);
                        if (handChoice != 1 && handChoice != 4)
                            handChoice = 0;
                        else
                            handChoice = 4;
                        if (handChoice == 4) {
                            menuValues[handChoice]++;
                            if (menuValues[handChoice] >= 11)
                                menuValues[handChoice] = 0;
                        } else {
                            menuValues[handChoice]++;
                            if (menuValues[handChoice] >= 2)
                                menuValues[handChoice] = 0;
                        }
                    } else {
                        menuValues[subIndex] = cycleLeftRight(menuValues[subIndex], 2);
                    }
                }
                if ((keysPressed & 0x1000) != 0) {
                    scrollOffset--;
                } else if ((keysPressed & 0x8000) != 0) {
                    scrollOffset++;
                }
                if ((keysPressed & 0x2000) != 0 || (keysPressed & 0x4000) != 0)
                    scrollOffset = 0;
                // Backing out stores the edited values and saves. For entry 3 it goes on to the
                // confirm in step 3 only when menuValues[3] differs from data.storageSet.
                if ((keysPressed & 0x40000) != 0) {
                    setIconSlot(1, (byte) 0);
                    if (subIndex == 3) {
                        if (data.storageSet != menuValues[subIndex]) {
                            menuFlags[0] = 0;
                            paintSub = 2;
                            stateStep++;
                            break;
                        }
                        stateStep = 1;
                        paintSub = 0;
                        break;
                    }
                    // Backing out of entries 0 to 2 stores menuValues 0 and 1 into itemSlots 2 and
                    // 3, soundMode and the layout, then writes record 1.
                    stopSound();
                    data.itemSlots[2] = (byte) menuValues[0];
                    data.itemSlots[3] = (byte) menuValues[1];
                    soundMode = menuValues[0];
                    state.controlLayout = menuValues[1];
                    saveSettings();
                    stateStep = 1;
                    paintSub = 0;
                }
                break;

            case 3:
                // Storage copy confirm: choice 0 with the confirm key starts the copy, choice 1
                // goes back to the list, and the right soft key returns to the title.
                menuFlags[0] = cycleUpDown(menuFlags[0], 2);
                if ((keysPressed & 0x10000) != 0) {
                    if (menuFlags[0] == 0) {
                        setIconSlot(0, (byte) -1);
                        setIconSlot(1, (byte) -1);
                        // data.storageSet is pointed at the chosen set (menuValues[2]) while probing,
                        // and back at the current set (itemSlots[1]) while reading. Steps 4 to 9
                        // switch it the same way.
                        data.storageSet = menuValues[2];
                        // An empty name probes the storage set itself. If the chosen set does not
                        // exist yet the copy starts with a wait screen (paintMode 19); if it
                        // exists, step 92 shows a notice.
                        if (!data.resourceExists("")) {
                            data.storageSet = data.itemSlots[1];
                            stepCount = 0;
                            resourceCount = 0;
                            paintSub = 0;
                            paintMode = 19;
                            stateStep++;
                            break;
                        }
                        stateStep = 92;
                        paintSub = 3;
                        break;
                    }
                    stateStep = 1;
                    paintSub = 0;
                    break;
                }
                if ((keysPressed & 0x40000) != 0) {
                    screen = 1;
                    stateStep = 0;
                    setMenuSelection(2 - (data.itemSlots[0] == 1 ? 0 : 1));
                }
                break;

            case 4:
                // data.onPause runs first, then names.length sets how many resources are copied
                // and later deleted.
                data.onPause();
                resourceCount = data.names.length;
                stateStep++;
                flushFrame();
                break;

            case 5:
                // Creates the chosen set when missing. Failing to create it is error 14; when
                // creation reports success but the set still does not exist, the options menu
                // starts over at step 0.
                data.storageSet = menuValues[2];
                if (!data.resourceExists("")) {
                    if (!data.createStorage()) {
                        data.copyError = 14;
                        paintSub = 2;
                        stateStep = 90;
                        break;
                    }
                    if (!data.resourceExists("")) {
                        paintSub = 0;
                        stateStep = 0;
                        break;
                    }
                } else {
                    state.fileBytes = null;
                    stateStep++;
                }
                try {
                    flushFrame();
                    Thread.sleep(10L);
                } catch (Exception exception) {
                }
                break;

            case 6:
                data.storageSet = data.itemSlots[1];
                // One resource per frame: read from the current set, then written to the chosen
                // one unless it is already there.
                state.fileBytes = data.loadResourceFile(data.names[stepCount], 0);
                data.storageSet = menuValues[2];

                // A failed write goes to step 91 with error 14; a resource still missing after
                // writing is error 9.
                if (!data.resourceExists(data.names[stepCount]) && !data.writeResource(data.names[stepCount], state.fileBytes)) {
                    data.hitCount = 0;
                    data.errorText = data.names[stepCount];
                    data.copyError = 14;
                    paintSub = 2;
                    stateStep = 91;
                    break;
                }

                if (!data.resourceExists(data.names[stepCount])) {
                    state.fileBytes = null;
                    data.copyError = 9;
                    paintSub = 2;
                    stateStep = 90;
                } else {
                    state.fileBytes = null;
                    stepCount++;
                    // Once all resourceCount names are copied, paintSub 1 and stepCount 0 prepare
                    // the delete pass, which step 8 runs after the pause frame of step 7.
                    if (stepCount >= resourceCount) {
                        paintSub = 1;
                        stepCount = 0;
                        stateStep = 7;
                    }
                }
                try {
                    flushFrame();
                    Thread.sleep(10L);
                } catch (Exception exception1) {
                }
                break;

            case 7:
                try {
                    flushFrame();
                    Thread.sleep(10L);
                } catch (Exception exception2) {
                }
                stateStep++;
                break;

            case 8:
                // Deletes the originals one per frame. stepCount moves on only when a name no
                // longer exists, so each name takes two frames, one to delete and one to check.
                data.storageSet = data.itemSlots[1];

                if (!data.resourceExists(data.names[stepCount])) {
                    stepCount++;
                    if (stepCount >= resourceCount) {
                        stateStep = 9;
                    }
                } else {
                    data.deleteResource(data.names[stepCount]);
                    if (data.resourceExists(data.names[stepCount])) {
                        data.copyError = 15;
                        paintSub = 2;
                        stateStep = 90;
                    }
                }
                try {
                    flushFrame();
                    Thread.sleep(10L);
                } catch (Exception exception3) {
                }
                break;

            case 9:
                // Last of all the old set itself is deleted; error 16 if it is still there.
                if (!data.resourceExists("")) {
                    stateStep = 99;
                } else {
                    data.deleteResource("");
                    if (data.resourceExists("")) {
                        data.copyError = 16;
                        paintSub = 2;
                        stateStep = 90;
                    }
                }
                try {
                    flushFrame();
                    Thread.sleep(10L);
                } catch (Exception exception4) {
                }
                break;

            case 90:
                if ((keysPressed & 0x10000) != 0) {
                    // copyError records which step failed: 9 retries step 6, 15 retries step 8,
                    // and 16 retries step 9. Any other value quits the app on confirm.
                    if (data.copyError == 9) {
                        paintSub = 0;
                        stateStep = 6;
                        break;
                    }
                    if (data.copyError == 15) {
                        paintSub = 1;
                        stateStep = 8;
                        break;
                    }
                    if (data.copyError == 16) {
                        paintSub = 1;
                        stateStep = 9;
                        break;
                    }

                    MissionsMIDlet.instance.quit();
                }
                break;

            case 91:
                if (data.copyError == 8) {
                    MissionsMIDlet.instance.quit();
                }
                break;

            case 92:
                // A confirm key after the notice restarts the options menu at step 0.
                if ((keysPressed & 0x10000) != 0) {
                    subIndex = 0;
                    stateStep = 0;
                    paintSub = 0;
                }
                break;

            default:
                break;
        }
    }

    // Quit confirmation.
    private void updateQuitConfirm() {
        // Choice 0 quits the app; choice 1 returns to the title through screen 98. The right soft
        // key also returns to the title.
        paintMode = 200;
        menuFlags[0] = cycleUpDown(menuFlags[0], 2);
        if ((keysPressed & 0x10000) != 0 || (keysPressed & 0x20000) != 0) {
            if (menuFlags[0] == 0) {
                MissionsMIDlet.instance.quit();
                paintMode = 0;
                setIconSlot(0, (byte) -1);
            } else {
                screen = 98;
                nextScreen = 1;
                paintMode = 0;
                stateStep = 0;
            }
        }
        checkScreenExit(1, -1);
    }

    private void updateStats() {
        switch (stateStep) {
            case 0: {
                // tmpSlots[0] is the int stored at position 333 of the data.
                tmpSlots[0] = data.readInt(333);
                int owned = 0;
                for (int j = 0; j < 52; j++) {
                    if (data.hasItem(j))
                        owned++;
                }
                // Share of items 0 to 51 owned, as a percentage of 47. Example: 20 owned gives 100
                // × 20 / 47 = 42.
                tmpSlots[1] = 100 * owned / 47;
                // A negative score for this slot is shown as -1.
                if (slotScores[tickCount] >= 0)
                    tmpSlots[2] = slotScores[tickCount];
                else
                    tmpSlots[2] = -1;
                stateStep++;
                paintMode = 16;
                break;
            }

            case 1:
                if ((keysPressed & 0x10000) != 0)
                    stateStep = 99;
                break;

            case 99:
                // Closing advances tickCount, so the next visit shows the next slotScores entry.
                tickCount++;
                paintMode = 0;
                stateStep = 0;
                stepCount = 0;
                flushFrame();
                break;

            default:
                break;
        }
    }

    private void updateNothing() {
    }

    public void updateTransition() {
        switch (stateStep) {
            // Step 0 starts the stripes (paintMode 5) and plays the queued sound.
            case 0:
                stepCount = 0;
                resourceCount = 0;
                stateStep++;
                paintMode = 5;
                playSoundBuffer();
                break;

            case 1:
                // Waits until paintStripes has counted past 20, except that targets 1 and 15
                // switch on the next frame.
                if (nextScreen != 1 && nextScreen != 15 && stepCount <= 20)
                    break;

                stateStep = 0;
                paintMode = 0;
                screen = nextScreen;
                flushFrame();
                break;

            default:
                break;
        }
    }

    public void paint(Graphics g) {
        // While the size is rejected, the whole screen shows the size message in the current
        // language. Before updateLogo has built textRenderer nothing is drawn at all.
        if (tooSmall) {
            if (textRenderer == null) {
                return;
            }

            g.setColor(0);
            g.fillRect(0, 0, super.getWidth(), super.getHeight());
            g.setColor(16777215);
            // One size message per language, at bootStrings 5 to 9.
            sizeMessage = data.bootStrings[5 + language];
            textRenderer.drawWrapped(g, sizeMessage, 0, super.getHeight() / 2, super.getWidth() - 10, 1, 0, 16, false);
            return;
        }
        // fpsFrames counts paints for the once-a-second fps figure in throttleFrame.
        fpsFrames += 1L;
        animFrame = (animFrame + 1) % 100000;
        // The first paint after started was cleared only sets it and draws nothing; that paint is
        // what run waits for.
        if (!started) {
            started = true;
            return;
        }
        // cleared marks the black default screen, on which the soft-key icons are not drawn.
        boolean cleared = false;

        switch (paintMode) {
            case -2:
                paintLogo(g);
                break;

            case -1:
                paintLanguageMenu(g);
                break;

            case 1:
                paintSplash(g);
                break;

            case 3:
                paintMainMenu(g);
                break;

            case 4:
                paintGame(g);
                break;

            case 5:
                paintStripes(g);
                break;

            case 6:
                paintLevelSelect(g);
                break;

            case 7:
                paintInventory(g);
                break;

            case 8:
                paintMenuItems(g);
                break;

            case 10:
                paintOptions(g);
                break;

            case 11:
                paintLoading(g);
                break;

            case 12:
                paintResult(g);
                break;

            case 13:
                paintBriefing(g);
                break;

            case 14:
                paintWeaponSelect(g);
                break;

            case 16:
                paintNone(g);
                break;

            case 17:
                switch (paintSub) {
                    case 0:
                        paintIdle(g);
                        break;
                    case 1:
                        paintPause(g);
                        break;
                    default:
                        break;
                }
                break;

            case 19:
                paintWait(g);
                break;

            case 23:
                paintCredits(g);
                break;

            case 24:
                paintBriefing(g);
                break;

            case 25:
                paintEnding(g);
                break;

            case 98:
                break;

            case 200:
                paintQuitConfirm(g);
                break;

            case 201:
                paintCheatMenu(g);
                break;

            // Unlisted modes, 0 included, paint black and reset the scroll positions, so a change
            // through paintMode 0 restarts title and text scrolling.
            default:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                resetMenuScroll();
                cleared = true;
                break;
        }

        // Soft-key icons go on top of every screen except the black one and the cheat menu, while
        // cheat flag 6 is on.
        if (cheatEnabled[6] && !cleared && paintMode != 201) {
            drawSlotIcons(g);
        }
    }

    private void resetMenuScroll() {
        scrollOffset = 0;
        titleScroll = -50;
    }

    public void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // 153 is the bar's top; the label sits one line pitch plus 4 px above it.
        int k = 153;
        g.setColor(16777215);
        drawTextLine(g, data.allStrings[0], k - state.linePitch - 4);
        drawProgressBar(g, stepCount, 3, 60, k, 120, 14);
    }

    private void setMenuSelection(int row) {
        // Cursor and centre row point at the same entry with no slide running, e.g. when returning
        // to the title from options or credits.
        menuSelect = (byte) row;
        menuTop = (byte) row;
        menuMode = 0;
        menuScroll = 0;
    }

    // Draws a wrapping list with the selected entry in the middle; the list
    // slides by menuScroll while menuMode is 1 (up) or 2 (down).
    private void drawScrollList(Graphics g, String as[], int top, int rows,
                                int selected, int rowHeight, int style) {
        g.setColor(16777215);
        // The up arrow is hidden while sliding up and the down arrow while sliding down.
        if (menuMode != 1)
            drawIcon(g, 101, 112, top, false);
        if (menuMode != 2)
            drawIcon(g, 102, 112, top + 16 + 4 + rows * rowHeight + 4, false);
        // Draws rows -half to rows around the given entry, one extra at each end for the slide,
        // wrapping indexes into 0 to menuLength - 1. Example: three rows, entry 2, length 5 give
        // indexes 0 to 4 with entry 2 in row 1, on the bar.
        int half = rows / 2;
        drawHighlightBar(g, top + 16 + 4 + rowHeight * half + 1);
        g.setClip(0, top + 16 + 4, 320, rows * rowHeight);
        for (int row = -half; row <= rows; row++) {
            int index = row + (selected - half);
            if (index >= 0) {
                if (index >= menuLength)
                    index -= menuLength;
            } else {
                index += menuLength;
            }
            int font;
            // The bright font marks the centre entry only once the slide has stopped.
            if (index == selected && menuMode == 0)
                font = 2;
            else
                font = 1;
            textRenderer.drawString(g, as[index], 0, menuScroll + top + rowHeight * row + 16 + 4, 240, 1, font);
        }

        // Each paint slides 10 px; when a full rowHeight has passed, menuTop steps one entry
        // toward menuSelect and the offset resets. Example: rows of 18 take two paints per entry,
        // since 20 is at least 18.
        if (menuMode == 1) {
            menuScroll += 10;
            if (menuScroll >= rowHeight) {
                menuTop = (byte) ((((menuTop - 1) >= 0) ? (menuTop - 1)
                        : (menuLength - 1)));
                menuScroll = 0;
                if (menuTop == menuSelect)
                    menuMode = 0;
            }
        } else if (menuMode == 2) {
            menuScroll -= 10;
            if (menuScroll <= -rowHeight) {
                menuTop = (byte) (((menuTop + 1 < menuLength) ? (menuTop + 1) : 0));
                menuScroll = 0;
                if (menuTop == menuSelect)
                    menuMode = 0;
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    // Pulsing highlight bar behind the selected row.
    private void drawHighlightBar(Graphics g, int y) {
        // time rises 0 to 16 and falls back over 32 steps of 50 ms, so one pulse lasts 1.6 s.
        int time = (int) ((System.currentTimeMillis() / 50L) % 32L);
        if (time > 16)
            time = 32 - time;

        // Sixteen 15 px columns cover the 240 px width, filled in pairs from both edges, brightest
        // in the middle. Example: time 16 gives value 127 at the edges and 162 in the centre pair.
        for (int i = 0; i < 8; i++) {
            int value = (time * 7 + 95) - (16 - i) * 5;
            if (value < 16) {
                value = 16;
            }

            // Red is the value, green 0.86 and blue 0.74 of it; example: 162 gives green 139 and
            // blue 119.
            int color = value << 16;
            color |= (int) (value * 0.8636364F) << 8;
            color |= (int) (value * 0.73636365F);

            g.setColor(color);
            g.fillRect(i * 15, y - 1, 15, 16);
            g.fillRect((15 - i) * 15, y - 1, 15, 16);
        }
    }

    private void navigateMenu(boolean wrap) {
        // Reads keys only while no slide runs, so each press waits for the previous animation to
        // finish.
        if (menuMode == 0) {
            if ((keysPressed & 0x1000) != 0 && menuMode != 2) {
                // With wrap the cursor goes round the ends; without it, moves past the first or
                // last entry are ignored.
                if (wrap) {
                    menuMode = 1;
                    menuSelect = (byte) ((((menuSelect - 1) >= 0) ? (menuSelect - 1)
                            : (menuLength - 1)));
                } else if (menuSelect - 1 >= 0) {
                    menuMode = 1;
                    menuSelect = (byte) ((((menuSelect - 1) >= 0) ? (menuSelect - 1)
                            : (menuLength - 1)));
                }
            } else if ((keysPressed & 0x8000) != 0 && menuMode != 1) {
                if (wrap) {
                    menuSelect = (byte) (((menuSelect + 1 < menuLength) ? (menuSelect + 1)
                            : 0));
                    menuMode = 2;
                } else if (menuSelect + 1 < menuLength) {
                    menuSelect = (byte) (((menuSelect + 1 < menuLength) ? (menuSelect + 1)
                            : 0));
                    menuMode = 2;
                }
            }
        }
    }

    public void drawProgressBar(Graphics g, int value, int total, int x, int y,
                                int width, int height) {
        SaveStore.drawFrame(g, x, y, width, height, 6316128, 1);
        // The filled width is (width - 4) * value / total. Example: paintLoading at value 2 of 3 on
        // a 120 px bar gives 116 * 2 / 3 = 77 px, drawn as 38 blocks of 2 px.
        int filled = ((width - 4) * value) / total;
        int step = 2;

        int blocks = filled / step;
        int max = (width - 4) / step;
        // Blocks start at x + step. The rightmost filled block gets red 255 - max and each block
        // to its left one step more; in the 77 px example the 38 blocks run from 197 at the right
        // end to 234 at x + 2.
        for (int i = blocks; i > 0; i--) {
            int color = 255 - max;
            max--;
            g.setColor(color << 16);
            g.fillRect(x + i * step, y + 1, step, height - 2);
        }
    }

    // Title screen: splash picture with the animated warp effect and the
    // scrolling menu.
    public void paintSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // The full background is drawn first, so the warp patch and the list are drawn over it.
        g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (bannerImage != null)
            g.drawImage(bannerImage, 0, 12, Graphics.TOP | Graphics.LEFT);
        // The warp is drawn only while panIndex is a valid row and the warp image loaded.
        if (titleWarpImage != null && panIndex >= 0 && panIndex < panRects.length) {
            g.drawRegion(splashImage,
                    0 + panRects[panIndex][0] + panRects[panIndex][6], 12
                            + panRects[panIndex][1], panRects[panIndex][2],
                    panRects[panIndex][3], 0,
                    0 + panRects[panIndex][0] + panRects[panIndex][6],
                    12 + panRects[panIndex][1], Graphics.TOP | Graphics.LEFT);

            g.drawRegion(titleWarpImage, panRects[panIndex][4],
                    panRects[panIndex][5], panRects[panIndex][2],
                    panRects[panIndex][3], 0,
                    0 + panRects[panIndex][0] + panRects[panIndex][6],
                    12 + panRects[panIndex][1], Graphics.TOP | Graphics.LEFT);
        }
        // panIndex moves every paint, so the speed of the warp follows the frame rate.
        if (panForward)
            panIndex++;
        else
            panIndex--;
        if (panIndex >= panRects.length)
            panForward = false;
        if (panIndex < -(panRects.length * 2))
            panForward = true;
        // The list is rebuilt on each paint from stateStep: step 1 has the extra first entry, step
        // 2 not, and a gameCode adds a last entry. menuLength follows the list so navigateMenu
        // wraps right.
        String menuText[] = null;
        switch (stateStep) {
            case 1:
                if (gameCode == null)
                    menuText = (new String[]{data.allStrings[182],
                            data.allStrings[183], data.allStrings[302],
                            data.allStrings[268], data.allStrings[301]});
                else
                    menuText = (new String[]{data.allStrings[182],
                            data.allStrings[183], data.allStrings[302],
                            data.allStrings[268], data.allStrings[301],
                            data.allStrings[270]});
                menuLength = (byte) menuText.length;
                break;

            case 2:
                if (gameCode == null)
                    menuText = (new String[]{data.allStrings[183],
                            data.allStrings[302], data.allStrings[268],
                            data.allStrings[301]});
                else
                    menuText = (new String[]{data.allStrings[183],
                            data.allStrings[302], data.allStrings[268],
                            data.allStrings[301], data.allStrings[270]});
                menuLength = (byte) menuText.length;
                break;

            case 4:
                paintConfirm(g, data.allStrings[183], data.allStrings[336],
                        menuFlags[0]);
                break;

            case 101:
                paintNotice(g);
                break;

            default:
                break;
        }

        // The list is drawn around menuTop, the entry the slide has reached, not menuSelect.
        if (menuText != null)
            drawScrollList(g, menuText, 180, 3, menuTop, 18, 1);
        // The footer line is hidden while the restart confirm covers the screen.
        if (stateStep != 4) {
            g.setColor(13552334);
            drawLine(g, data.allStrings[185], 290, 2);
        }
    }

    private void paintEnding(Graphics g) {
        paintTitleBar(g, data.allStrings[257]);
        g.drawImage(endImage, 0, 64, Graphics.TOP | Graphics.LEFT);
        g.drawImage(hiImages[2], 0, 245, Graphics.TOP | Graphics.LEFT);
        g.setColor(13552334);
        // Scrolls allStrings[340] in a 240 px box at y 252 over the HUD frame piece, 4 px further
        // each paint.
        textRenderer.drawScrolling(g, data.allStrings[340], 0, 252, 240, 1, 0, endScroll += 4, 30,
                20);
        g.setClip(0, 0, 240, 320);
    }

    private void paintNotice(Graphics g) {
        g.setColor(16777215);
        drawTextCentered(g, data.allStrings[341], 213, 240, false);
    }

    public void paintLogo(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Centres the logo on the fixed 240 x 320 area.
        g.drawImage(logoImage, (240 - logoImage.getWidth()) / 2, (320 - logoImage
                .getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    public void paintQuitConfirm(Graphics g) {
        // The confirm's choice 0 quits and choice 1 returns, as updateQuitConfirm handles them.
        paintConfirm(g, data.allStrings[301], data.allStrings[262],
                menuFlags[0]);
    }

    private void paintCheatMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        int i;
        // Rows 4 to 6 show flags 2 to 4 and row 0 flag 5, the flags updateCheatMenu switches with
        // keys 5, 6, '#' and 1.
        for (i = 0; i < cheatLabels.length; i++) {
            String debug = cheatLabels[i];
            if (i == 4 || i == 5 || i == 6) {
                debug += cheatEnabled[i - 2] ? " (on)" : " (off)";
            }
            if (i == 0) {
                debug += cheatEnabled[5] ? " (on)" : " (off)";
            }

            drawText(g, debug, 10, 10 + i * state.linePitch);
        }

        // memory usage info
        drawText(g, "Total: " + (Runtime.getRuntime().totalMemory() / 1024L)
                + ", Used: "
                + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
                .freeMemory()) / 1024L), 10, 10 + (i + 1) * state.linePitch);

        // thread usage info
        drawText(g, "Active Threads: " + Thread.activeCount(), 10, 10 + (i + 2)
                * state.linePitch);
    }

    private void updateCheatMenu() {
        // keyToFlag gives the bit each key sets, so testing keysPressed with it matches what
        // keyPressed stored. Key 1 switches flag 5.
        if ((keysPressed & keyToFlag('1')) != 0) {
            cheatEnabled[5] = !cheatEnabled[5];
        } else if ((keysPressed & keyToFlag('2')) != 0) {
            // Key 2 only sets flag 0 and never clears it; keys 3 and 4 act at once; 5, 6 and '#'
            // switch flags 2, 3 and 4.
            cheatEnabled[0] = true;
        } else if ((keysPressed & keyToFlag('3')) != 0) {
            unlockAllItems();
        } else if ((keysPressed & keyToFlag('4')) != 0) {
            unlockAllMissions();
        } else if ((keysPressed & keyToFlag('5')) != 0) {
            cheatEnabled[2] = !cheatEnabled[2];
        } else if ((keysPressed & keyToFlag('6')) != 0) {
            cheatEnabled[3] = !cheatEnabled[3];
        } else if ((keysPressed & keyToFlag('#')) != 0) {
            cheatEnabled[4] = !cheatEnabled[4];
        } else if ((keysPressed & keyToFlag('8')) != 0) {
            // back to the game
            screen = savedScreen;
            paintMode = savedPaint;
            keyState = 0;
        } else if ((keysPressed & keyToFlag('*')) != 0) {
            cheatEnabled[6] = !cheatEnabled[6];
        }
    }

    // Map background with a blinking marker for the stage location.
    private void drawPortrait(Graphics g, int x, int y, int portrait, int frame) {
        g.drawImage(mpImages[0], x, y,
                Graphics.TOP | Graphics.LEFT);
        // The marker shows for 10 of every 12 frames of markerTimer, and only for ids 1 to 7.
        if (portrait > 0 && portrait <= 7 && frame % 12 < 10) {
            g.drawRegion(mpImages[1], portraitRects[portrait][4], portraitRects[portrait][5],
                    portraitRects[portrait][2], portraitRects[portrait][3], 0, x
                            + portraitOffsets[portrait][0] + portraitRects[portrait][0], y
                            + portraitOffsets[portrait][1] + portraitRects[portrait][1],
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public void paintLevelSelect(Graphics g) {
        paintTitleBar(g, data.allStrings[211]);
        drawHighlightBar(g, 265);
        // stageNumber - 1 indexes portraitIds, so stageNumber must stay between 1 and 50, which
        // the clamp in updateLevelSelect keeps.
        drawPortrait(g, 0, 74, portraitIds[stageNumber - 1], markerTimer);
        // Centres on the width of the label with " 99", so a changing number does not shift the
        // text.
        int i1 = (240 - textRenderer.stringWidth(data.allStrings[216] + " 99", 2)) / 2;
        textRenderer.drawString(g, (new StringBuffer()).append(data.allStrings[216])
                .append("  ").append(stageNumber).toString(), i1, 264, 240, 4, 1);
        // Each arrow appears only when a move in its direction is possible.
        if (stageNumber > 1)
            drawIcon(g, 1, 40, 265, false);
        if (stageNumber < 50 && stageNumber < maxStage)
            drawIcon(g, 1, 184, 265, true);
    }

    public void paintBriefing(Graphics g) {
        paintTitleBar(g, data.allStrings[315]);
        // Picks strip 0 to 2 at random; a repeat of the last one steps to the next, with 2
        // wrapping to 0.
        int i = Math.abs(random.nextInt() % 3);
        if (i == lastRandom && ++i > 2)
            i = 0;
        lastRandom = i;
        for (int k = 0; k < 10; k++)
            g.drawImage(uiSelImages[7 + i], 5 + k * 23, 74,
                    Graphics.TOP | Graphics.LEFT);

        SaveStore.drawFrame(g, 5, 72, 230, 84, -1, 2);
        if (screen != 15) {
            // Screen-off effect: the picture collapses into a line.
            g.setClip(5, 74 + revealHeight / 2, 230, 80 - revealHeight);
            // nextInt() % 20 can be negative, so each paint adds between -9 and 29 px until the
            // height reaches 79.
            if (revealHeight != 79)
                revealHeight += 10 + random.nextInt() % 20;
            if (revealHeight >= 79) {
                revealHeight = 79;
                // When fully closed, a one-pixel line is drawn once and the text is reset, so the
                // summary replaces the briefing text.
                if (!revealDone) {
                    g.setColor(16777215);
                    g.fillRect(6, 74 + revealHeight / 2, 228, 1);
                    revealDone = true;
                    briefingText = null;
                    briefingLines = null;
                    scrollOffset = 0;
                }
            }
        } else {
            revealHeight = 0;
            revealDone = false;
        }
        // The animated parts show only while the picture is not fully collapsed.
        if (revealHeight != 79) {
            g.drawImage(uiSelImages[1], 17, 80, Graphics.TOP
                    | Graphics.LEFT);
            g.drawImage(uiSelImages[updateCounter % 4 > 1 ? 3 : 4], 9, 76,
                    Graphics.TOP | Graphics.LEFT);
            g.drawImage(uiSelImages[Math.abs(random.nextInt() % 2) == 0 ? 5 : 6], 197,
                    127, Graphics.TOP | Graphics.LEFT);
            g.drawImage(uiSelImages[2], 132, 140, Graphics.TOP
                    | Graphics.LEFT);
        }
        g.setClip(0, 0, 240, 320);
        SaveStore.drawFrame(g, 5, 161, 230, 135, -1, 2);
        // The text is built when needed: textLines[1] on the briefing, otherwise the summary of
        // textLines 6 and 8.
        if (briefingText == null) {
            if (screen == 15) {
                briefingText = data.textLines[1];
            } else {
                briefingText = (new StringBuffer()).append(data.allStrings[337])
                        .append("\n").append(data.textLines[6])
                        .append("\n\n").append(data.allStrings[338])
                        .append("\n").append(data.textLines[8]).toString();
            }
        }
        drawTextList(g, briefingText, 9, 168, 222, 130);
    }

    // Scrollable text box; speaker tags get a shadow in a second colour.
    public void drawTextList(Graphics g, String s, int k, int i1,
                             int j1, int k1) {
        // Visible lines = (box height - two lineHeights - 4) / state.linePitch. Example: a 130 px
        // box with lineHeight 11 and a 13 px pitch holds 104 / 13 = 8 lines.
        int i2 = (k1 - lineHeight * 2 - 4) / state.linePitch;
        int j3 = 0;
        // Wrapping is done once per text; code that changes briefingText sets briefingLines to
        // null.
        if (briefingLines == null)
            briefingLines = wrapText(s, j1, textRenderer);
        // Example: 20 lines with 8 visible let scrollOffset run from 0 to 12.
        int maxline = Math.max((briefingLines.length - i2), 0);
        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else if (scrollOffset > maxline) {
            scrollOffset = maxline > 0 ? maxline : 0;
        }
        g.setColor(13552334);
        int k3;
        for (k3 = scrollOffset; j3 < i2 && k3 < briefingLines.length; k3++, j3++) {
            // A tagged line gets its tag drawn 1 px right and down in the second colour before the
            // whole line is drawn over it.
            if (briefingLines[k3].startsWith("LEON:")) {
                g.setColor(7895160);
                drawText(g, "LEON:", k + 1, i1 + lineHeight + 2 + j3
                        * state.linePitch + 1);
                g.setColor(13552334);
            } else if (briefingLines[k3].startsWith("INGRID:")) {
                g.setColor(7895160);
                drawText(g, "INGRID:", k + 1, i1 + lineHeight + 2 + j3
                        * state.linePitch + 1);
                g.setColor(13552334);
            }
            drawText(g, briefingLines[k3], k, i1 + lineHeight + 2 + j3 * state.linePitch);
        }

        // The arrows show when lines are hidden above or below and move by 1 px every two paints.
        if (scrollOffset != 0)
            drawIcon(g, 101, (240 - lineHeight) / 2, i1
                    - (animFrame % 4 >= 2 ? 6 : 7), false);
        if (k3 < briefingLines.length)
            drawIcon(g, 102, (240 - lineHeight) / 2, i1 + k1 - lineHeight
                    - (animFrame % 4 >= 2 ? 8 : 7), false);
    }

    public void paintWeaponSelect(Graphics g) {
        // Box positions for up to seven candidates: four on the first row at y 86, three on the
        // second at y 154.
        int ai[][] = {
                {70, 86}, {95, 86}, {120, 86}, {145, 86}, {59, 154}, {84, 154}, {109, 154}
        };
        paintTitleBar(g, data.allStrings[217]);
        SaveStore.drawFrame(g, 5, 72, 230, 40, -1, 2);
        int selected = menuValues[0] + menuFlags[0] * caps[0];
        // The cursor box pulses behind the selected candidate; the default weapon's box, last in
        // the list, gets the same colour while allowed, since it goes into hand slot 0 whatever is
        // picked.
        drawPulseRect(g, ai[selected][0] - 1, ai[selected][1] - 1, 26, 20);
        if (candidateOk[candidateCount - 1])
            g.fillRect(ai[candidateCount - 1][0] - 1,
                    ai[candidateCount - 1][1] - 1, 26, 20);
        g.setColor(12428923);
        // Each filled box shows its icon from weaponTable column 4; empty boxes are just filled.
        for (int k1 = 0; k1 < candidateCount; k1++) {
            if (tmpSlots[k1] >= 0) {
                byte icon = GameData.weaponTable[tmpSlots[k1]][4];
                g.fillRect(ai[k1][0], ai[k1][1], 24, 18);
                g.drawImage(itemIcons[icon], ai[k1][0], ai[k1][1], Graphics.TOP | Graphics.LEFT);
            } else {
                g.fillRect(ai[k1][0], ai[k1][1], 24, 18);
            }
        }

        String s = "";
        // The text shows name and description for an allowed weapon, or allStrings[155] for one
        // canEquip rejects.
        if (tmpSlots[selected] >= 0) {
            byte item = GameData.weaponTable[tmpSlots[selected]][2];
            if (candidateOk[selected]) {
                s = (new StringBuffer()).append(s)
                        .append(data.unitNames[item]).append("\n")
                        .append(data.descriptions[item]).toString();
                // Column 1 indexes ammoCapacity; a positive value adds a line showing that number.
                if (GameData.ammoCapacity[GameData.weaponTable[tmpSlots[selected]][1]] > 0)
                    s = (new StringBuffer()).append(s).append("\n")
                            .append(data.allStrings[154]).append(": ")
                            .append(GameData.ammoCapacity[GameData.weaponTable[tmpSlots[selected]][1]]).toString();
            } else {
                s = (new StringBuffer()).append(s).append(data.allStrings[155])
                        .toString();
            }
        }

        SaveStore.drawFrame(g, 5, 117, 230, 179, -1, 2);
        g.setColor(13552334);
        if (s.length() > 0)
            drawTextWidth(g, s, 9, 121, 222);
    }

    public void paintConfirm(Graphics g, String title, String message, int choice) {
        paintTitleBar(g, title);
        g.setColor(13552334);
        drawTextCentered(g, message, 100, 230, true);
        // The cursor sits on the chosen option: option 0 at y 180, option 1 at y 204.
        drawHighlightBar(g, 180 + choice * 24);
        // drawLine lights styles 0 and 2, so the chosen option is bright and the other grey.
        drawLine(g, data.allStrings[180], 180, choice == 0 ? 0 : 1);
        drawLine(g, data.allStrings[181], 204, choice == 1 ? 0 : 1);
    }

    public void paintGame(Graphics g) {
        state.render(g, animFrame);
    }

    public void paintOptions(Graphics g) {
        // as holds the list labels and as1 the help line shown under each.
        String as[] = new String[5];
        as[0] = data.allStrings[316];
        as[1] = data.allStrings[186];
        as[2] = data.allStrings[187];
        as[3] = data.allStrings[189];
        as[4] = data.allStrings[301];
        String as1[] = new String[5];
        as1[0] = data.allStrings[317];
        as1[1] = data.allStrings[158];
        as1[2] = data.allStrings[159];
        as1[3] = data.allStrings[161];
        as1[4] = data.allStrings[162];
        g.setColor(16777215);
        // paintSub 0 is the list with a help line; 1 shows the chosen entry's panel, where entry 0
        // is briefingText as a plain page.
        switch (paintSub) {
            case 0:
                paintTitleBar(g, data.allStrings[222]);
                drawHighlightBar(g, 108 + subIndex * 16);
                for (int i = 0; i < 5; i++)
                    drawLine(g, as[i], 108 + i * 16, i == subIndex ? 2 : 4);

                g.setColor(13552334);
                drawTextLine(g, as1[subIndex], 260);
                break;

            case 1:
                switch (subIndex) {
                    case 0:
                        paintTitleBar(g, data.allStrings[316]);
                        SaveStore.drawFrame(g, 5, 72, 230, 224, -1, 2);
                        g.setColor(13552334);
                        drawTextWidth(g, briefingText, 9, 96, 222);
                        break;

                    case 1:
                        paintTitleBar(g, data.allStrings[186]);
                        // The sound panel reads the mode from menuValues[0] (subIndex - 1 is 0)
                        // and the volume from menuValues[4].
                        drawMenuPanel(g, 0, menuValues[subIndex - 1], menuFlags[0], menuValues[4]);
                        break;

                    case 2:
                        paintTitleBar(g, data.allStrings[187]);
                        drawMenuPanel(g, 1, menuValues[subIndex], menuFlags[0], 0);
                        break;

                    case 3:
                        // Entries 3 and 4 are the leave confirms, panel kinds 4 and 5, with
                        // menuFlags[0] as the choice.
                        drawMenuPanel(g, 4, menuValues[subIndex], menuFlags[0], 0);
                        break;

                    case 4:
                        drawMenuPanel(g, 5, menuValues[subIndex], menuFlags[0], 0);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    // In-game item menu: two weapon slots and the quick slots, with the
    // description of the selected entry.
    public void paintMenuItems(Graphics g) {
        paintTitleBar(g, data.allStrings[318]);
        g.setColor(13552334);
        // bannerImage is loaded in updateItemMenu step 0 and released in its step 90; this screen is
        // drawn only in between.
        g.drawImage(bannerImage, 50, 69, Graphics.TOP | Graphics.LEFT);

        // Two hand slots at x 130 and 155. A filled slot shows state.ammo beside it, negative
        // shown as 0, and the active weapon gets the ui1 mark.
        for (int l1 = 0; l1 < 2; l1++) {
            int i2 = l1 * 25 + 130;
            int k2 = 83;
            if (subIndex == 0 && l1 == menuValues[0])
                drawPulseRect(g, i2 - 1, k2 - 1, 26, 20);
            if (state.handSlots[l1] > 0) {
                int i3 = state.ammo < 0 ? 0 : state.ammo;
                g.setColor(13552334);
                drawText(g,
                        (new StringBuffer()).append("").append(i3).toString(),
                        i2 + 25 + 2, 83);
            }
            if (state.handSlots[l1] >= 0) {
                byte j3 = GameData.weaponTable[state.handSlots[l1]][4];
                g.setColor(12428923);
                g.fillRect(i2, k2, 24, 18);
                g.drawImage(itemIcons[j3], i2, k2, Graphics.TOP | Graphics.LEFT);
            }
            if (state.weaponRow == state.handSlots[l1])
                g.drawImage(uiImages[1], i2, k2 + 10, Graphics.TOP
                        | Graphics.LEFT);
        }

        // Four quick slots from x 130; slot 0 cannot take the cursor here, which sits on
        // menuValues[1] + 1. Slots 1 to tmpSlots[1] keep their background after their item is
        // used.
        for (int j2 = 0; j2 < 4; j2++) {
            int l2 = j2 * 25 + 130;
            int j3 = 124;
            if (subIndex == 1 && j2 == menuValues[1] + 1)
                drawPulseRect(g, l2 - 1, j3 - 1, 26, 20);
            if (j2 > 0 && j2 - 1 < tmpSlots[1]) {
                g.setColor(13619660);
                g.fillRect(j2 * 25 + 130, j3, 24, 18);
            }
            if (state.buffs[j2] >= 0) {
                if (j2 == 0)
                    g.setColor(13878693);
                else
                    g.setColor(13619660);
                g.fillRect(l2, j3, 24, 18);
                g.drawImage(itemIcons[state.buffs[j2]], l2, j3, Graphics.TOP
                        | Graphics.LEFT);
            }
        }

        g.setColor(13552334);
        drawText(g, data.allStrings[225], 130, 67);
        drawText(g, data.allStrings[232], 130, 108);
        int k3 = 155;
        SaveStore.drawFrame(g, 5, k3, 230, 320 - k3 - 24, -1, 2);
        g.setColor(13552334);
        byte item;
        // The description follows the cursor: the weapon's item code (weaponTable column 2) on row
        // 0, the quick-slot item on row 1.
        if (subIndex == 0)
            item = GameData.weaponTable[state.handSlots[menuValues[subIndex]]][2];
        else
            item = state.buffs[menuValues[subIndex] + 1];
        if (item >= 0)
            drawTextWidth(g, (new StringBuffer()).append(data.unitNames[item]).append("\n")
                    .append(data.descriptions[item]).toString(), 9,
                    k3 + 4, 222);
        // Step 3's confirm text: 163 for a weapon; 164 for item 5 when the weapon it would go to
        // is already at capacity or has ammo column 0; 165 for other items. Step 4 shows 166.
        if (subStep == 3 || subStep == 4) {
            String s = null;
            if (subStep == 3) {
                if (subIndex == 0)
                    s = data.allStrings[163];
                else if (tmpSlots[0] == 1 && GameData.weaponTable[state.handSlots[0]][1] == 0
                        && state.buffs[menuValues[subIndex] + 1] == 5)
                    s = data.allStrings[164];
                else if (tmpSlots[0] == 1
                        && state.ammo >= GameData.ammoCapacity[GameData.weaponTable[state.handSlots[0]][1]]
                        && state.buffs[menuValues[subIndex] + 1] == 5)
                    s = data.allStrings[164];
                else if (tmpSlots[0] > 1
                        && state.ammo >= GameData.ammoCapacity[GameData.weaponTable[state.handSlots[1]][1]]
                        && state.buffs[menuValues[subIndex] + 1] == 5)
                    s = data.allStrings[164];
                else if (state.buffs[menuValues[subIndex] + 1] >= 0)
                    s = data.allStrings[165];
            } else if (subStep == 4) {
                g.setColor(13552334);
                switch (paintSub) {
                    case 1:
                        s = data.allStrings[166];
                        break;
                    default:
                        break;
                }
            }
            if (s != null)
                paintConfirm(g, data.allStrings[318], s, menuFlags[subIndex]);
        }
    }

    // Battle HUD: health bar, timer, current weapon, quick slots and ammo.
    public void paintHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(102, 12, 130, 15);
        // Health 0 to 240 maps to 130 px; example: 120 gives 65 px. The tip goes at the end and 8
        // px body pieces leftward while x stays above 94.
        int hpPx = (130 * state.health[0]) / 240;
        if (state.health[0] > 0) {
            g.drawImage(hiImages[4], (102 + hpPx) - 8, 12, Graphics.TOP
                    | Graphics.LEFT);
            for (int x = (102 + hpPx) - 16; x > 94; x -= 8)
                g.drawImage(hiImages[3], x, 12, Graphics.TOP | Graphics.LEFT);

        }
        // The strip between health and the trailing healthBar shows recent damage. healthBar drops
        // 2 per paint while health is at or below it, so 40 lost points take 20 paints to drain.
        if (healthBar - state.health[0] > 0) {
            g.setColor(12386304);
            g.fillRect(102 + hpPx, 12, ((130 * healthBar) / 240) - hpPx, 15);
        }
        if (state.health[0] <= healthBar)
            healthBar -= 2;
        g.drawImage(hiImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(hiImages[1], 90, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(hiImages[2], 0, 220, Graphics.TOP | Graphics.LEFT);
        g.drawImage(uiImages[0], 0, 248, Graphics.TOP | Graphics.LEFT);
        g.drawImage(hiImages[5], 4, 264, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.fillRect(0, 310, 240, 10);
        g.setColor(13552334);
        StringBuffer scoreBuf = new StringBuffer();
        // timeLeft is shown as mm:ss; example: 125 gives "02:05".
        scoreBuf.append(state.timeLeft / 60 < 10 ? "0" : "")
                .append(state.timeLeft / 60)
                .append(":");
        scoreBuf.append(
                state.timeLeft % 60 < 10
                        ? new StringBuffer().append("0").append(state.timeLeft % 60).toString()
                        : new StringBuffer().append("").append(state.timeLeft % 60).toString());
        textRenderer.drawString(g, scoreBuf.toString(), 25, 15, 0, 4, 3);
        byte j = 0;
        // Finds the hand slot holding the active weapon and draws its icon, or its whImages art
        // while shotFlash[0] is 2; j keeps that icon code for the ammo check, 0 when no slot
        // matches.
        for (int i1 = 0; i1 < 2; i1++) {
            if (state.weaponRow != state.handSlots[i1])
                continue;
            j = GameData.weaponTable[state.handSlots[i1]][4];
            if (state.shotFlash[0] == 2)
                g.drawImage(whImages[j == 17 ? 1 : j], 7, 266, Graphics.TOP
                        | Graphics.LEFT);
            else
                g.drawImage(itemIcons[j], 8, 267, Graphics.TOP | Graphics.LEFT);
            break;
        }

        // Quick slots 0 to 3 every 30 px from x 76.
        for (int x = 0; x < 4; x++) {
            int i2 = x * 30 + 76;
            int j2 = 267;
            if (state.buffs[x] >= 0)
                g.drawImage(itemIcons[state.buffs[x]], i2, j2,
                        Graphics.TOP | Graphics.LEFT);
        }

        // Icon 17 has no ammo count; zero ammo is drawn in a different colour from the rest.
        if (j != 17) {
            int j1 = state.ammo < 0 ? 0 : state.ammo;
            if (j1 == 0)
                g.setColor(16711680);
            else
                g.setColor(14869218);
            textRenderer.drawString(g,
                    (new StringBuffer()).append("").append(j1).toString(), 38, 271,
                    0, 4, 3);
        }
        if (state.messageShown && state.hudMessage != null) {
            g.setColor(14869218);
            // endScroll is shared with the ending screen and restarts at -10 whenever no message
            // is showing. messageDone is true while drawScrolling returns false.
            if (!textRenderer.drawScrolling(g, state.hudMessage, 0, 227, 240, 1, 0, endScroll += 4, 30, 20))
                messageDone = true;
            else
                messageDone = false;
        } else {
            endScroll = -10;
        }
    }

    public void paintInventory(Graphics g) {
        // ai1 and ai2 hold x and y anchors: entry 3 the hand row, 4 the bag rows, 5 quick slot 0,
        // 6 quick slots 1 to 3.
        int ai1[] = {
                0, 0, 0, 16, 16, 195, 195, 79
        };
        int ai2[] = {
                0, 0, 0, 86, 119, 86, 119, 166
        };
        paintTitleBar(g, data.allStrings[218]);
        SaveStore.drawFrame(g, 5, 72, 230, 121, -1, 2);
        g.drawImage(uiSelImages[0], 173, 75, Graphics.TOP
                | Graphics.LEFT);

        switch (subIndex) {
            case 0:
                drawPulseRect(g, ai1[5], ai2[5], 26, 20);
                break;

            case 1:
            case 2:
            case 3:
                // With item 14 the cursor moves over three quick slots 19 px apart; without it
                // only one shows, at the middle position.
                if (state.buffs[0] == 14) {
                    drawPulseRect(g, ai1[6], ai2[6] + (subIndex - 1) * 19, 26, 20);
                    break;
                }
                drawPulseRect(g, ai1[6], ai2[6] + 19, 26, 20);
                break;

            case 4:
                drawPulseRect(g, 79, 166, 25, 19);
                break;

            default:
                break;
        }

        // In the picker the chosen cell is covered in the current pulse colour: hand row x 16 + 25
        // × column, bag rows y 119 or 138.
        if (stateStep == 3) {
            if (subIndex == 0)
                g.fillRect(ai1[3] + menuValues[0] * 25, ai2[3] + menuFlags[0] * 19, 26, 20);
            else
                g.fillRect(ai1[4] + menuValues[1] * 25, ai2[4] + menuFlags[1] * 19, 26, 20);
        }

        // Quick slots: slot 0 at y 87 in the hand colour, then slot 1 alone at y 139, or slots 1
        // to 3 at y 120, 139 and 158 when item 14 is in slot 0.
        for (int l = 0; l < 4 && (state.buffs[0] == 14 || l < 2); l++) {
            int i2 = 196;
            int k2;
            if (l == 0) {
                k2 = 87;
                g.setColor(13878693);
            } else {
                g.setColor(13619660);
                if (state.buffs[0] != 14)
                    k2 = 139;
                else
                    k2 = 120 + (l - 1) * 19;
            }
            if (state.buffs[l] >= 0) {
                g.fillRect(i2, k2, 24, 18);
                g.drawImage(itemIcons[state.buffs[l]], i2, k2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.fillRect(i2, k2, 24, 18);
            }
        }

        // Six hand cells at x 17 + 25 × column, y 87.
        g.setColor(13878693);
        for (int x = 0; x < 6; x++) {
            int i2 = x * 25 + 17;
            int j2 = 87;
            if (handItems[x] >= 0) {
                g.fillRect(i2, j2, 24, 18);
                g.drawImage(itemIcons[handItems[x]], i2, j2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.fillRect(i2, j2, 24, 18);
            }
        }

        g.setColor(13619660);
        // Twelve bag cells in two rows of six, at y 120 and 139.
        for (int l = 0; l < 12; l++) {
            int i2 = l % 6 * 25 + 16 + 1;
            int j2 = l / 6 * 19 + 119 + 1;
            if (bagItems[l] >= 0) {
                g.fillRect(i2, j2, 24, 18);
                g.drawImage(itemIcons[bagItems[l]], i2, j2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.fillRect(i2, j2, 24, 18);
            }
        }
        // The exit box at x 80 with its ic5 icon.
        g.setColor(0);
        g.fillRect(80, 167, 23, 17);
        g.drawImage(iconImages[5], 81, 165, Graphics.TOP
                | Graphics.LEFT);
        SaveStore.drawFrame(g, 5, 198, 230, 98, -1, 2);
        g.setColor(13552334);
        byte item = -1;
        // The text follows the cursor: the quick-slot item in step 2, the grid item in step 3.
        // Items 5, 6 and 7 add a hint line, and a banned item shows allStrings[155] instead.
        if (stateStep == 2) {
            if (subIndex < 4)
                item = state.buffs[subIndex];
        } else if (stateStep == 3) {
            if (subIndex == 0)
                item = handItems[menuValues[0] + menuFlags[0] * 6];
            else
                item = bagItems[menuValues[1] + menuFlags[1] * 6];
        }
        if (item >= 0) {
            if (canEquip(stageId, item, false)) {
                String s1 = (new StringBuffer()).append(data.unitNames[item]).append("\n")
                        .append(data.descriptions[item]).toString();
                if (item == 5)
                    s1 = (new StringBuffer()).append(s1).append("\n")
                            .append(data.allStrings[167]).toString();
                else if (item == 6)
                    s1 = (new StringBuffer()).append(s1).append("\n")
                            .append(data.allStrings[168]).toString();
                else if (item == 7)
                    s1 = (new StringBuffer()).append(s1).append("\n")
                            .append(data.allStrings[169]).toString();
                drawTextWidth(g, s1, 9, 202, 222);
            } else {
                drawTextLine(g, data.allStrings[155], 200);
            }
        }
    }

    public void paintResult(Graphics g) {
        paintTitleBar(g, data.allStrings[319]);
        drawPulseRect(g, 106, 81, 27, 21);
        g.setColor(12428923);
        g.fillRect(107, 82, 25, 19);
        // awardedItem is set before screen 8 is chosen, so the icon and texts belong to the item
        // just awarded.
        g.drawImage(itemIcons[awardedItem], 107, 82,
                Graphics.TOP | Graphics.LEFT);
        SaveStore.drawFrame(g, 5, 117, 230, 179, -1, 2);
        g.setColor(13552334);
        drawTextWidth(g, (new StringBuffer()).append(data.unitNames[awardedItem])
                .append("\n").append(data.descriptions[awardedItem])
                .toString(), 9, 121, 222);
    }

    public void paintNone(Graphics g) {
    }

    public void paintIdle(Graphics g) {
    }

    public void paintPause(Graphics g) {
    }

    public void paintWait(Graphics g) {
    }

    public void paintTitleBar(Graphics g, String s) {
        // The whole screen is cleared first, so every screen that calls this draws on black.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(uiImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        // Titles wider than 188 px get the wider 203 px box starting at x 1. Both scroll with
        // titleScroll, which resetMenuScroll sets back to -50.
        if (textRenderer.stringWidth(s, 1) > 188)
            textRenderer.drawScrolling(g, s, 1, 20, 203, 4, 1, titleScroll += 3, 30, 16);
        else
            textRenderer.drawScrolling(g, s, 16, 20, 188, 4, 1, titleScroll += 3, 30, 16);
        g.setClip(0, 0, 240, 320);
    }

    public void paintMainMenu(Graphics g) {
        String as[] = new String[4];
        as[0] = data.allStrings[186];
        as[1] = data.allStrings[187];
        as[2] = data.allStrings[320];
        as[3] = data.allStrings[188];
        String as1[] = new String[4];
        as1[0] = data.allStrings[158];
        as1[1] = data.allStrings[159];
        as1[2] = data.allStrings[321];
        as1[3] = data.allStrings[160];
        g.setColor(16777215);
        // paintSub 0 is the list with a help line, 1 the sound or controls panel, 2 the confirm of
        // panel 3, 3 the language list.
        switch (paintSub) {
            case 0:
                paintTitleBar(g, data.allStrings[191]);
                drawHighlightBar(g, 118 + subIndex * 16);
                for (int i = 0; i < 4; i++)
                    drawLine(g, as[i], 118 + i * 16, i == subIndex ? 2 : 4);

                g.setColor(13552334);
                drawTextCentered(g, as1[subIndex], 250, 220, false);
                break;

            case 1:
                if (subIndex == 0)
                    paintTitleBar(g, data.allStrings[186]);
                else
                    paintTitleBar(g, data.allStrings[187]);
                drawMenuPanel(g, subIndex, menuValues[subIndex], menuFlags[0], menuValues[4]);
                break;

            case 2:
                paintTitleBar(g, data.allStrings[187]);
                drawLine(g, as[subIndex], 46, 2);
                drawMenuPanel(g, 3, menuValues[subIndex], menuFlags[0], 0);
                break;

            case 3:
                paintLanguageMenu(g);
                break;

            default:
                break;
        }
    }

    // Builds the about/credits lines and splits them into pages.
    public void buildCreditLines() {
        // Room for three pages and 40 lines.
        creditStarts = new int[3];
        creditLines = new String[40];

        // Lines starting "[h]" are headings and "[scroll]" marks a line too wide for the screen;
        // paintCredits strips the prefixes and scrolls the latter sideways.
        String appName = MissionsMIDlet.instance.getAppProperty("MIDlet-Name");
        String lines[] = wrapText(appName, 224, textRenderer);
        for (int i = 0; i < lines.length; i++) {
            creditLines[creditCount++] = (new StringBuffer()).append("[h]").append(
                    lines[i]).toString();
        }

        String s1 = data.allStrings[310] + " " + MissionsMIDlet.instance.getAppProperty("MIDlet-Version");
        lines = wrapText(s1, 224, textRenderer);
        for (int i = 0; i < lines.length; i++) {
            creditLines[creditCount++] = lines[i];
        }

        creditLines[creditCount++] = " ";
        lines = wrapText(data.allStrings[311], 224, textRenderer);
        for (int i = 0; i < lines.length; i++) {
            creditLines[creditCount++] = lines[i];
        }

        lines = wrapText(data.allStrings[312], 224, textRenderer);
        for (int i = 0; i < lines.length; i++) {
            creditLines[creditCount++] = lines[i];
        }

        creditLines[creditCount++] = " ";
        lines = wrapText(data.allStrings[313], 224, textRenderer);
        for (int i = 0; i < lines.length; i++) {
            creditLines[creditCount++] = lines[i];
        }

        // A line that comes within 8 px of the 240 px width becomes a scrolling one.
        if (textRenderer.stringWidth(data.allStrings[314], 0) + 8 >= 240) {
            creditLines[creditCount++] = (new StringBuffer()).append("[scroll]")
                    .append(data.allStrings[314]).toString();
        } else {
            creditLines[creditCount++] = data.allStrings[314];
        }
        // Splits the lines into pages by height: a page keeps taking lines while 86 plus the
        // height used stays below 296 - linePitch - 10, and the line that does not fit starts the
        // next page.
        int j = 0;
        while (j < creditCount - 1) {
            int k = 0;
            creditStarts[creditPages++] = j;
            for (; j < creditCount; j++) {
                if (86 + k >= 296 - state.linePitch - 10) {
                    j--;
                    break;
                }
                if (creditLines[j].startsWith("[h]")) {
                    k += state.linePitch;
                } else {
                    k += state.linePitch;
                }
                if (j >= creditCount - 1)
                    break;
            }
        }
    }

    private void paintCredits(Graphics g) {
        paintTitleBar(g, data.allStrings[268]);
        g.setColor(13552334);
        // Draws from the page's first line while 86 plus the height used stays below 320 -
        // linePitch - 10.
        int j = 0;
        for (int k = creditStarts[creditPage]; k < creditCount
                && 86 + j < 320 - state.linePitch - 10; k++) {
            if (creditLines[k].startsWith("[h]")) {
                drawText(g, creditLines[k].substring(3), 8, 85 + j);
                j += state.linePitch;
            } else if (creditLines[k].startsWith("[scroll]")) {
                creditTick++;
                String s1 = creditLines[k].substring(8);
                int l = textRenderer.stringWidth(s1, 0) + 12;
                drawText(g, s1, 8 - (creditTick % l), 85 + j);
                drawText(g, s1, 8 + l - (creditTick % l), 85 + j);
                j += state.linePitch;
            } else {
                drawText(g, creditLines[k], 8, 85 + j);
                j += state.linePitch;
            }
        }
    }

    public void drawMenuPanel(Graphics g, int k, int i1, int j1, int k1) {
        // Row k gives the two labels for value i1 (sound on or off for kind 0, layout 0 or 1 for
        // kind 1), shown above the panel.
        String as[][] = {
                {data.allStrings[179], data.allStrings[178]},
                {data.allStrings[271], data.allStrings[272]},
                {data.allStrings[273], data.allStrings[274]},
                {data.allStrings[273], data.allStrings[274]}
        };
        // Two control tables, as1 for layout 0 and as2 for layout 1, chosen by
        // menuValues[subIndex]. Each row is an action and its key; a "[" prefix shifts the label
        // half a line down.
        String as1[][] = {
                {data.allStrings[275], data.allStrings[276]},
                {data.allStrings[277], data.allStrings[278]},
                {data.allStrings[279], data.allStrings[280]},
                {data.allStrings[281], data.allStrings[282]},
                {data.allStrings[283], data.allStrings[284]},
                {data.allStrings[285], data.allStrings[286]},
                {data.allStrings[287], ""},
                {data.allStrings[288], data.allStrings[278]},
                {data.allStrings[289], data.allStrings[290]},
                {data.allStrings[291], data.allStrings[292]},
                {data.allStrings[298], ""},
                {data.allStrings[299], data.allStrings[278]}
        };
        String as2[][] = {
                {data.allStrings[293], data.allStrings[290]},
                {data.allStrings[294], data.allStrings[292]},
                {data.allStrings[295], data.allStrings[278]},
                {data.allStrings[279], data.allStrings[280]},
                {data.allStrings[281], data.allStrings[282]},
                {data.allStrings[283], data.allStrings[284]},
                {data.allStrings[285], data.allStrings[286]},
                {data.allStrings[287], ""},
                {data.allStrings[288], data.allStrings[278]},
                {data.allStrings[289], data.allStrings[290]},
                {data.allStrings[291], data.allStrings[292]},
                {data.allStrings[298], ""},
                {data.allStrings[299], data.allStrings[278]}
        };
        boolean flag = false;
        int i2 = 85;
        int j2 = 320 - i2 - 24;
        // Visible text lines: (panel height - two lineHeights) / linePitch, and each table row
        // takes two. Example: 211 px, lineHeight 11 and a 13 px pitch give 189 / 13 = 14 lines,
        // seven rows.
        int k2 = (j2 - lineHeight * 2) / state.linePitch;
        if (k == 1) {
            g.setColor(50, 50, 50);
            g.fillRect(12, i2 - 3, 217, lineHeight);
            g.fillRect(12, (i2 + j2) - lineHeight - 3 - 4, 217, lineHeight);
            g.setColor(100, 100, 100);
            SaveStore.drawFrame(g, 10, i2 - 5, 220, j2, -1, 1);
        }
        g.setColor(255, 255, 255);
        // maxline lets scrollOffset reach the table length minus half the visible lines.
        int maxline = (menuValues[subIndex] == 0 ? as1.length : as2.length) - k2 / 2;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else if (scrollOffset > maxline) {
            scrollOffset = maxline > 0 ? maxline : 0;
        }
        switch (k) {
            case 0:
                g.setColor(13552334);
                // The bar and arrows sit on the row handChoice edits: y 106 for the mode, 172 for
                // the volume bar.
                if (handChoice == 4) {
                    drawHighlightBar(g, 172);
                    drawIcon(g, 1, 44, 172, false);
                    drawIcon(g, 1, 180, 172, true);
                } else {
                    drawHighlightBar(g, 106);
                    drawIcon(g, 1, 44, 106, false);
                    drawIcon(g, 1, 180, 106, true);
                }
                drawLine(g, data.allStrings[186], 90, 2);
                drawTextLine(g, as[k][i1], 106);
                drawTextLine(g, data.allStrings[322], 154);
                // The volume step k1 is drawn out of 10, matching steps 0 to 10.
                drawProgressBar(g, k1, 10, 60, 172, 120, 14);
                break;

            case 1: {
                int l3 = 0;
                int l2;
                if (menuValues[subIndex] == 0) {
                    l2 = scrollOffset;
                    // l3 counts text lines, two per row, and l2 the table row; the label goes at x
                    // 20 with a 1 px shadow and the key at x 220 with anchor 8 on the next line.
                    for (; l3 < k2 && l2 < as1.length; l3 += 2, l2++) {
                        int l4;
                        if (as1[l2][0].startsWith("["))
                            l4 = state.linePitch / 2;
                        else
                            l4 = 0;
                        g.setColor(120, 120, 120);
                        drawText(g, as1[l2][0], 21, i2 + lineHeight + state.linePitch * l3 + 1 + l4);
                        g.setColor(255, 255, 255);
                        drawText(g, as1[l2][0], 20, i2 + lineHeight + state.linePitch * l3 + l4);
                        drawTextAt(g, as1[l2][1], 220,
                                i2 + lineHeight + state.linePitch * (l3 + 1), 0, 8);
                    }
                } else {
                    l2 = scrollOffset;
                    for (; l3 < k2 && l2 < as2.length; l3 += 2, l2++) {
                        int i5;
                        if (as2[l2][0].startsWith("["))
                            i5 = state.linePitch / 2;
                        else
                            i5 = 0;
                        g.setColor(120, 120, 120);
                        drawText(g, as2[l2][0], 21, i2 + lineHeight + state.linePitch * l3 + 1 + i5);
                        g.setColor(255, 255, 255);
                        drawText(g, as2[l2][0], 20, i2 + lineHeight + state.linePitch * l3 + i5);
                        drawTextAt(g, as2[l2][1], 220,
                                i2 + lineHeight + state.linePitch * (l3 + 1), 0, 8);
                    }
                }
                flag = true;
                // The arrows show when rows are hidden above or below.
                if (scrollOffset != 0)
                    drawIcon(g, 101, 114, i2 - (animFrame % 4 >= 2 ? 6 : 7), false);
                if (l2 < (menuValues[subIndex] == 0 ? as1.length : as2.length))
                    drawIcon(g, 102, 114, i2 + j2 - lineHeight
                            - (animFrame % 4 >= 2 ? 8 : 7) - 1, false);
                break;
            }

            case 3:
                flag = false;
                paintConfirm(g, data.allStrings[188], data.allStrings[261], j1);
                break;

            case 4:
                flag = false;
                paintConfirm(g, data.allStrings[189], data.allStrings[297], j1);
                break;

            case 5:
                flag = false;
                paintConfirm(g, data.allStrings[301], data.allStrings[324], j1);
                break;

            default:
                break;
        }
        // Only the controls panel draws its value with arrows at the top; kinds 3 to 5 draw a full
        // confirm screen instead.
        if (flag) {
            drawIcon(g, 1, 48, 62, false);
            drawIcon(g, 1, 176, 62, true);
            drawTextLine(g, as[k][i1], 62);
        }
    }

    // Screen transition: black stripes grow from both directions.
    public void paintStripes(Graphics g) {
        g.setColor(0);
        // Band m grows during counts m to m + 4, 2 px taller per count; top bands centre at y 4 +
        // 16m and bottom bands at 316 - 16m. Example: at count 3 bands 0 to 3 get half-heights 3,
        // 2, 1 and 0.
        int k = 0;
        for (int x = 0; x < 40; x++) {
            if (x % 2 == 0) {
                if (stepCount >= k && stepCount <= k + 4) {
                    int height = stepCount - k;
                    g.fillRect(0, 4 + x * 8 - height, 240, height * 2);
                }
                k++;
            }
        }

        k = 0;
        for (int x = 0; x < 40; x++) {
            if (x % 2 == 1) {
                if (stepCount >= k && stepCount <= k + 4) {
                    int height = stepCount - k;
                    g.fillRect(0, 4 + (40 - x) * 8 - height, 240, height * 2);
                }
                k++;
            }
        }
        // The count moves on each paint, so updateTransition waits on paints rather than updates.
        stepCount++;
    }

    public void drawPulseRect(Graphics g, int x, int y, int w, int h) {
        int[] colours = {
                14155776, 14686232, 14692400, 15222856, 15229024, 15759480, 16289936,
                16754856, 16289936, 15759480, 15229024, 15222856, 14692400, 14686232, 14155776
        };

        // The colour table rises then falls, so the box brightens then dims over 15 calls.
        glowIndex = (glowIndex + 1) % colours.length;
        g.setColor(colours[glowIndex]);
        g.fillRect(x, y, w, h);
    }

    public void setIconSlot(int corner, byte icon) {
        slotIcons[corner] = icon;
    }

    private void drawSlotIcons(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Entry 1 goes bottom left and entry 0 bottom right; -1 draws nothing.
        if (slotIcons[1] >= 0) {
            g.drawImage(iconImages[slotIcons[1]], 1, 298, Graphics.TOP | Graphics.LEFT);
        }
        if (slotIcons[0] >= 0) {
            g.drawImage(iconImages[slotIcons[0]], 218, 298, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Moves a value with the up/down keys, wrapping around.
    public int cycleUpDown(int value, int count) {
        if ((keysPressed & 0x1000) != 0) {
            value--;
            if (value < 0) {
                value = count - 1;
            }
        } else if ((keysPressed & 0x8000) != 0) {
            // Example with count 5: down from 4 gives 0, and up from 0 gives 4.
            value = (value + 1) % count;
        }
        return value;
    }

    // Moves a value with the left/right keys, wrapping around.
    public int cycleLeftRight(int value, int count) {
        if ((keysPressed & 0x2000) != 0) {
            value--;
            if (value < 0) {
                value = count - 1;
            }
        } else if ((keysPressed & 0x4000) != 0) {
            // Example with count 2: either key toggles 0 and 1.
            value = (value + 1) % count;
        }
        return value;
    }

    // Stage restrictions on weapons (weapon == true) and items.
    public boolean canEquip(int i, int j, boolean weapon) {
        // i is a stage id (record column 19), j an item code. Stages 1 to 5, 9 and 10 allow one
        // weapon code each (50, 51, 2, 1, 0, 51, 50); 6 and 7 reject weapon 50. Item 5 is rejected
        // in 1 to 3, 6, 7, 9 and 10, items 6 and 7 in 6, 8, 9 and 10; other ids allow everything.
        switch (i) {
            case 1:
                if (weapon && j != 50)
                    return false;
                if (j == 5)
                    return false;
                break;

            case 2:
                if (weapon && j != 51)
                    return false;
                if (j == 5)
                    return false;
                break;

            case 3:
                if (weapon && j != 2)
                    return false;
                if (j == 5)
                    return false;
                break;

            case 4:
                if (weapon && j != 1)
                    return false;
                break;

            case 5:
                if (weapon && j != 0)
                    return false;
                break;

            case 6:
                if (weapon && j == 50)
                    return false;
                if (j != 5 && j != 6 && j != 7)
                    break;
                return false;

            case 7:
                if (weapon && j == 50)
                    return false;
                if (j == 5)
                    return false;
                break;

            case 8:
                if (j != 6 && j != 7)
                    break;
                return false;

            case 9:
                if (weapon && j != 51)
                    return false;
                if (j != 5 && j != 6 && j != 7)
                    break;
                return false;

            case 10:
                if (weapon && j != 50)
                    return false;
                if (j != 5 && j != 6 && j != 7)
                    break;
                return false;

            default:
                break;
        }
        return true;
    }

    public void unlockAllItems() {
        // Marks the eight award items as owned.
        data.storeItem(2);
        data.storeItem(3);
        data.storeItem(10);
        data.storeItem(11);
        data.storeItem(13);
        data.storeItem(14);
        data.storeItem(15);
        data.storeItem(16);
        // Puts items 5, 6 and 7 into the first three bag cells.
        data.itemSlots[239] = 5;
        data.itemSlots[240] = 6;
        data.itemSlots[241] = 7;
    }

    public void clearItemSlots() {
        // Empties itemSlots 230 to 251, the hand and bag ranges, then gives item 0 through
        // storeItem.
        for (int k = 230; k <= 239; k++)
            data.itemSlots[k] = -1;

        for (int i = 239; i <= 251; i++)
            data.itemSlots[i] = -1;
        data.storeItem(0);
    }

    private void resetInventory() {
        // Wipes progress: hand and bag slots, the slots found for items 2 and 3, all quick slots,
        // stage and maxStage back to 1, and itemSlots[0] 0 so the title loses its extra first
        // entry; then saves.
        clearItemSlots();
        int item2Slot = data.findSlot(2);
        if (item2Slot > 0 && item2Slot < data.itemSlots.length)
            data.itemSlots[item2Slot] = -1;
        int item3Slot = data.findSlot(3);
        if (item3Slot > 0 && item3Slot < data.itemSlots.length)
            data.itemSlots[item3Slot] = -1;
        for (int i = 0; i < 4; i++)
            state.buffs[i] = -1;

        equipped = -1;
        state.stage = 1;
        maxStage = 1;
        data.itemSlots[0] = 0;
        saveSettings();
    }

    public void initSettings() {
        // Two records: 0 holds one byte, the language, and 1 holds 25 bytes laid out as
        // saveSettings writes them.
        SaveStore.init(2);
        SaveStore.setRecordSize(0, 1);
        SaveStore.setRecordSize(1, 25);
    }

    public void loadSettings() {
        // mode turns true when anything shows progress: an award item, a filled bag cell, or stage
        // or maxStage above 1. itemSlots[0] keeps the result for the title menu.
        if (SaveStore.load(1, "deg")) {
            boolean mode = false;
            if (SaveStore.getBoolean(1, 0)) {
                data.storeItem(2);
                mode = true;
            }
            if (SaveStore.getBoolean(1, 1)) {
                data.storeItem(3);
                mode = true;
            }
            if (SaveStore.getBoolean(1, 2)) {
                data.storeItem(10);
                mode = true;
            }
            if (SaveStore.getBoolean(1, 3)) {
                data.storeItem(11);
                mode = true;
            }
            if (SaveStore.getBoolean(1, 4)) {
                data.storeItem(13);
                mode = true;
            }
            if (SaveStore.getBoolean(1, 5)) {
                data.storeItem(14);
                mode = true;
            }
            if (SaveStore.getBoolean(1, 6)) {
                data.storeItem(15);
                mode = true;
            }
            if (SaveStore.getBoolean(1, 7)) {
                data.storeItem(16);
                mode = true;
            }
            // Bag cells come from bytes 8 to 19 into itemSlots 239 to 250; -1 is an empty cell.
            int lk1 = 239;
            for (int k1 = 8; k1 < 20; k1++) {
                data.itemSlots[lk1] = SaveStore.getByte(1, k1);
                if (data.itemSlots[lk1] != -1)
                    mode = true;
                lk1++;
            }
            soundMode = data.itemSlots[2] = SaveStore.getByte(1, 20);
            // Applied to the player, so getVolume reports the loaded step afterwards.
            setVolume(SaveStore.getByte(1, 21));
            state.controlLayout = data.itemSlots[3] = SaveStore.getByte(1, 22);
            state.stage = SaveStore.getByte(1, 23);
            maxStage = SaveStore.getByte(1, 24);
            // Example: a fresh game saved at stage 1 with maxStage 1 and nothing owned counts as
            // no progress.
            if (state.stage > 1 || maxStage > 1)
                mode = true;
            if (mode)
                data.itemSlots[0] = 1;
            else
                data.itemSlots[0] = 0;
        } else {
            // Without record 1 there is no progress, and itemSlots[2] takes the default soundMode
            // of 1.
            data.itemSlots[0] = 0;
            data.itemSlots[2] = (byte) soundMode;
        }
    }

    public void saveSettings() {
        // Record 1 layout. Bytes 0 to 7 mark ownership of items 2, 3, 10, 11, 13, 14, 15 and 16.
        // Bytes 8 to 19 hold the bag (itemSlots 239 to 250). Then 20 is soundMode, 21 the volume
        // step 0 to 10, 22 controlLayout, 23 the current stage and 24 maxStage. loadSettings reads
        // the same positions, so both must change together.
        SaveStore.put(1, 0, data.hasItem(2));
        SaveStore.put(1, 1, data.hasItem(3));
        SaveStore.put(1, 2, data.hasItem(10));
        SaveStore.put(1, 3, data.hasItem(11));
        SaveStore.put(1, 4, data.hasItem(13));
        SaveStore.put(1, 5, data.hasItem(14));
        SaveStore.put(1, 6, data.hasItem(15));
        SaveStore.put(1, 7, data.hasItem(16));
        int lk1 = 239;
        for (int k1 = 8; k1 < 20; k1++) {
            SaveStore.put(1, k1, data.itemSlots[lk1]);
            lk1++;
        }

        SaveStore.put(1, 20, (byte) soundMode);
        SaveStore.put(1, 21, (byte) getVolume());
        SaveStore.put(1, 22, (byte) state.controlLayout);
        SaveStore.put(1, 23, (byte) state.stage);
        SaveStore.put(1, 24, (byte) maxStage);
        SaveStore.save(1, "deg");
    }

    // Stores the chosen language.
    public void saveLanguage() {
        // Record 0 stores the language; loadLanguage reads it back and falls back to 0.
        SaveStore.put(0, 0, (byte) language);
        SaveStore.save(0, "dl");
    }

    // Reads the chosen language.
    public void loadLanguage() {
        // A missing record leaves language 0.
        if (SaveStore.load(0, "dl"))
            language = SaveStore.getByte(0, 0);
        else
            language = 0;
    }

    public void unlockAllMissions() {
        // Only raises the cap; level select still clamps to 50.
        maxStage = 50;
    }

    // Right soft key goes to rightTarget, left soft key to leftTarget (negative disables).
    public void checkScreenExit(int rightTarget, int leftTarget) {
        if (rightTarget >= 0 && (keysPressed & 0x40000) != 0) {
            screen = 98;
            nextScreen = rightTarget;
            paintMode = 0;
            stateStep = 0;
            // The quit confirm opens on choice 1, the option that returns rather than quits.
            if (rightTarget == 200) {
                menuFlags[0] = 1;
                setIconSlot(0, (byte) 1);
                setIconSlot(1, (byte) 0);
            }
            // Target 99 quits the app at once.
            if (rightTarget == 99)
                MissionsMIDlet.instance.quit();
        } else if (leftTarget >= 0 && (keysPressed & 0x20000) != 0) {
            screen = 98;
            nextScreen = leftTarget;
            paintMode = 0;
            stateStep = 0;
            if (leftTarget == 99)
                MissionsMIDlet.instance.quit();
        }
    }

    public void resetStage() {
        // Drops the title banner and all stage data before a mission starts.
        bannerImage = null;
        data.resetState();
        data.closeStreams();
        state.fileBytes = null;
        state.partBytes = null;
        flushFrame();
    }

    public boolean hasItemFiles(int i) {
        // An id with no fileItemIds entry counts as unlocked. Any entry for it whose resource is
        // missing makes it locked.
        for (int k = 0; k < data.fileItemIds.length; k++)
            if (data.fileItemIds[k] == i && !data.resourceExists(data.getFileName(k)))
                return false;

        return true;
    }

    // Keeps a steady frame time and counts frames per second.
    private void throttleFrame() {
        // nowMs is read once and serves both the fps count and the frame timing.
        nowMs = System.currentTimeMillis();

        // Once a second fps takes the paint count and the actor gets secondPassed; a clock that
        // went backwards just starts a new second.
        if (nowMs - lastSecond >= 1000L) {
            fps = fpsFrames;
            fpsFrames = 0L;
            lastSecond = nowMs;
            state.secondPassed = true;
        } else if (nowMs - lastSecond < 0L) {
            lastSecond = nowMs;
        }
        // Example: 40 ms since the last frame ended sleeps 18 ms to make 58; at 58 ms or more it
        // still sleeps 5 ms.
        frameStart = nowMs - frameStart;
        if (frameStart < frameTime) {
            try {
                Thread.sleep(frameTime - frameStart);
            } catch (InterruptedException ex) {
            }
        } else {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException ex) {
            }
        }
        frameStart = System.currentTimeMillis();
    }

    public void drawText(Graphics g, String s, int x, int y) {
        textRenderer.drawString(g, s, x, y, 0, 4, 0);
    }

    public void drawTextAt(Graphics g, String s, int x, int y,
                           int width, int anchor) {
        textRenderer.drawString(g, s, x, y, width, anchor, 0);
    }

    public int drawTextWidth(Graphics g, String s, int x, int y,
                             int width) {
        return textRenderer.drawWrapped(g, s, x, y, width, 4, 0, 18, true);
    }

    public int drawTextCentered(Graphics g, String s, int y, int width,
                                boolean top) {
        // Centres a box of the given width on the 240 px screen; e.g. width 230 starts at x 5.
        return textRenderer.drawWrapped(g, s, (240 - width) / 2, y, width, 1, 0, 16, top);
    }

    public void drawTextLine(Graphics g, String s, int y) {
        textRenderer.drawString(g, s, 0, y, 240, 1, 0);
    }

    // Splits text into lines no wider than maxWidth; '\n' and '$' force a break.
    public final String[] wrapText(String s, int maxWidth, TextRenderer renderer) {
        // i is where the current line starts and l the last break point seen, a space or forced
        // break.
        int i = 0;
        int l = 0;
        int i1 = 0;
        wrapBuffer = new String[64];
        // At each space, if the text from i to here is at least maxWidth, the line ends at the
        // previous break point l; otherwise the space becomes the new break point.
        for (int j1 = 0; j1 < s.length(); j1++)
            if (s.charAt(j1) == ' ' || s.charAt(j1) == '\n' || s.charAt(j1) == '$')
                if (s.charAt(j1) == '\n' || s.charAt(j1) == '$') {
                    // A forced break first splits at l when the text is already too wide, then
                    // ends the line at the break itself; the '\n' or '$' is dropped.
                    if (renderer.stringWidth(s.substring(i, j1), 0) >= maxWidth) {
                        wrapBuffer[i1++] = s.substring(i, l);
                        i = l + 1;
                    }
                    wrapBuffer[i1++] = s.substring(i, j1);
                    i = j1 + 1;
                    l = j1;
                } else if (renderer.stringWidth(s.substring(i, j1), 0) >= maxWidth) {
                    wrapBuffer[i1++] = s.substring(i, l);
                    i = l + 1;
                    l = j1;
                } else {
                    l = j1;
                }
        // The rest is checked without its last character; too wide, it splits at l. Example: when
        // "aa bb" fits but "aa bb c" does not, "aa bb cc" gives "aa bb" and "cc".
        if (renderer.stringWidth(s.substring(i, s.length() - 1), 0) >= maxWidth) {
            wrapBuffer[i1++] = s.substring(i, l);
            i = l + 1;
        }
        wrapBuffer[i1++] = s.substring(i);
        String as[] = new String[i1];
        System.arraycopy(wrapBuffer, 0, as, 0, as.length);
        return as;
    }

    public void captureInput() {
        // New presses are the bits set now that were not set last frame. Example: keysPrev 0x10000
        // and keyState 0x11000 give keysPressed 0x1000.
        keysPressed = keyState & (keyState ^ keysPrev);
        prevKeys = keysPrev;
        keysPrev = keyState;
    }

    // Language selection list.
    private void paintLanguageMenu(Graphics g) {
        // The title is bootStrings[language], so it changes as the cursor moves; rows are 18 px
        // apart from y 118.
        paintTitleBar(g, data.bootStrings[language]);
        drawHighlightBar(g, 118 + language * 18);
        for (int row = 0; row < 5; row++) {
            drawLine(g,
                    data.languageNames[row].toUpperCase(),
                    118 + row * 18,
                    row == language ? 2 : 4);
        }
    }

    public void drawLine(Graphics g, String s, int k) {
        textRenderer.drawString(g, s, 0, k, 240, 1, 1);
    }

    public void drawLine(Graphics g, String s, int k, int i1) {
        // Styles 0 and 2 draw in the bright colour, all others in grey.
        if (i1 != 0 && i1 != 2)
            g.setColor(9474192);
        else
            g.setColor(16777215);
        drawTextAt(g, s, 0, k, 240, 1);
    }

    // Draws an arrow icon from the font sheet; 101/102 are the up/down arrows.
    public void drawIcon(Graphics g, int k, int i1, int j1, boolean flag) {
        // Per code: source x, y, width and height in fontImage; only entries 1 to 4 are read.
        int ai[] = {
                24, 0, 16, 16, 26, 72, 94, 116, 0, 32, 32
        };
        int ai1[] = {
                208, 0, 0, 0, 0, 208, 208, 208, 208, 16, 144
        };
        int ai2[] = {
                16, 16, 10, 10, 22, 22, 22, 22, 22, 16, 16
        };
        int ai3[] = {
                16, 16, 6, 6, 11, 11, 11, 11, 18, 16, 16
        };
        // Only codes 1 to 4, 101 and 102 draw. 101 and 102 reuse entry 1 turned a quarter either
        // way. flag, and code 2 always, mirror the image.
        if (k != 1 && k != 2 && k != 3 && k != 4 && k != 101 && k != 102)
            return;
        if (k == 2)
            flag = true;
        int transform = !flag ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR;
        if (k == 101) {
            transform = Sprite.TRANS_ROT90;
            k = 1;
        } else if (k == 102) {
            transform = Sprite.TRANS_ROT270;
            k = 1;
        }
        g.drawRegion(fontImage, ai[k], ai1[k], ai2[k], ai3[k], transform, i1, j1,
                Graphics.TOP | Graphics.LEFT);
    }

    public void initSoundSetup() {
        // 21 sounds, each with a channel flag, priority, file number, repeat count and level;
        // sounds 15 to 20 have channel and priority 0.
        musicPlayer = new MusicPlayer(6, 21, 2);
        byte[] channels = {
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0
        };
        byte[] priorities = {
                1, 1, 1, 1, 2, 5, 3, 3, 3, 5,
                5, 4, 4, 5, 5, 0, 0, 0, 0, 0, 0
        };
        byte[] files = {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                20
        };
        byte[] repeats = {
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
        };
        byte[] levels = {
                100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
                100, 100, 90, 90, 90, 90, 100, 90
        };
        musicPlayer.configure(channels, files, priorities, repeats);
        musicPlayer.setLevels(levels);
        // 50 on the player's scale is volume step 5 for getVolume.
        musicPlayer.setVolume((byte) 50);
    }

    public void updateSound() {
        musicPlayer.update();
    }

    public void stopSound() {
        musicPlayer.stop();
    }

    public void playSfx(int i) {
        // Nothing plays with soundMode 0, and sound 19 is never played through this method.
        if (soundMode != 0 && i != 19) {
            musicPlayer.play((byte) i);
            return;
        }
    }

    public void playSfxVariant(int i) {
        if (soundMode == 0)
            return;
        // Sounds above 10 shift by two per weapon group away from 5 for weapons outside group 0.
        // Example: group 7 turns sound 11 into 15.
        if (i > 10 && GameData.weaponTable[state.weaponRow][0] != 0)
            i += (GameData.weaponTable[state.weaponRow][0] - 5) * 2;
        // Sound 2 plays looped and clears soundPaused, so resumeSound restarts it once.
        if (i == 2) {
            soundPaused = false;
            musicPlayer.playLooped((byte) i);
        } else {
            musicPlayer.play((byte) i);
        }
    }

    public void playSoundBuffer() {
        musicPlayer.playQueued();
    }

    public void resumeSound() {
        // Resumes sound 2 only if playSfxVariant started it since the last resume.
        if (!soundPaused) {
            musicPlayer.resume((byte) 2);
            soundPaused = true;
        }
    }

    public void setVolume(int i) {
        // Volume step 0 to 10 maps to player volume 0 to 100, and getVolume divides back, so the 50
        // set at start reads as step 5.
        musicPlayer.setVolume((byte) (i * 10));
    }

    // Volume in steps of 0..10.
    public int getVolume() {
        return musicPlayer.getVolume() / 10;
    }

    public static String readGameCode() {
        String gameCode = null;

        // The property holding the value is named by another property; either one missing gives
        // null.
        String gmgName = MissionsMIDlet.instance.getAppProperty("CAPCOM-GMG-Name");
        if (gmgName != null) {
            gameCode = MissionsMIDlet.instance.getAppProperty(gmgName);
        }

        return gameCode;
    }

    public static boolean openUrl(String gameCode) {
        try {
            // Any exception from platformRequest makes the result false.
            MissionsMIDlet.instance.platformRequest(gameCode);
            return true;
        } catch (Exception exception4) {
            return false;
        }
    }

    public void flushFrame() {
    }

    protected void sizeChanged(int width, int height) {
        // Only the height is checked: anything but 320 pauses as if hidden and shows the size
        // message; back at 320 play can go on.
        if (height != 320) {
            tooSmall = true;
            hideNotify();
        } else {
            tooSmall = false;
            showNotify();
        }
    }
}
