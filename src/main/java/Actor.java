import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The mission played on screen 4: a top-down room between the HUD bars (y 28 to 219, 240 wide)
 * with the player, the enemies of the stage's Mission.csv record, the items lying about and, for
 * objective 2, the exit. The canvas reads and sets the fields below; their meanings are given
 * where they are declared.
 */
final class Actor {
    // Room bounds in screen pixels.
    private static final int TOP = 28;
    private static final int BOTTOM = 220;
    private static final int MAX_ENEMIES = 16;
    // Key bits as MissionsCanvas.keyToFlag gives them.
    private static final int FIRE_KEYS = 0x20 | 0x10000;
    private static final int LEFT_SOFT = 0x20000;
    private static final int RIGHT_SOFT = 0x40000;
    // Facing 0 up, 1 right, 2 down, 3 left.
    private static final int[] DIR_X = {0, 1, 0, -1};
    private static final int[] DIR_Y = {-1, 0, 1, 0};
    /**
     * Cover blocks of each room layout (Mission.csv field 12), as x, y, width, height groups. None
     * of them touches the player's start (bottom left), the exit (top right) or the item places.
     */
    private static final short[][] LAYOUTS = {
            {},
            {100, 100, 40, 40},
            {60, 70, 16, 80, 164, 70, 16, 80},
            {50, 60, 24, 24, 166, 60, 24, 24, 50, 160, 24, 24, 166, 160, 24, 24}
    };
    // Where the three items of a record lie.
    private static final short[] ITEM_X = {112, 30, 196};
    private static final short[] ITEM_Y = {186, 44, 114};

    /** The canvas that runs this mission. */
    MissionsCanvas game;
    private GameData data;

    /** [0] is the player's health, 0 to 240. */
    int[] health = new int[1];
    /** [0] the equipped item, [1] to [3] the quick slots (item codes, -1 empty). */
    byte[] buffs = {-1, -1, -1, -1};
    /** The weaponTable rows of the two carried weapons (-1 none). */
    byte[] handSlots = {0, -1};
    /** The weaponTable row of the active weapon. */
    int weaponRow;
    /** The stage being played, 1 to 50. */
    int stage = 1;
    /** The line pitch of every text box. */
    int linePitch;
    /**
     * The exit code the canvas reads after update: 1 item menu, 2 pause menu, 3 mission over
     * (cleared tells the result), 4 show and 5 hide the soft-key icons.
     */
    int exitCode;
    /** With exitCode 3: true when the mission was cleared, false when it failed. */
    boolean cleared;
    /** The ammo of the carried gun, whichever weapon is in hand (0 when only the knife is carried). */
    int ammo;
    /** The mission clock in seconds. */
    int timeLeft;
    /** The controls layout: 0 standard, 1 strafe. */
    int controlLayout;
    /** The player's condition: 0 fine, 4 poisoned. */
    int condition;
    /** Item codes picked up in this mission, pickedCount of them. */
    byte[] pickedItems = new byte[16];
    int pickedCount;
    /** [0] is 2 while a shot is shown, [1] the frames it still shows. */
    int[] shotFlash = new int[2];
    /** True while hudMessage is shown in the HUD. */
    boolean messageShown;
    String hudMessage;
    /** Set by the canvas once a second; the mission clock ticks on it. */
    boolean secondPassed;
    /** True while mission data is being loaded; the canvas then yields between frames. */
    boolean busy;
    /** True while the mission's background loop should play; it restarts after each menu. */
    boolean loopOn;
    /** 0 before the mission is set up, 4 live play, 8 hidden (the pause menu opens next). */
    int phase;
    /** Frames until the active weapon can fire again. */
    int fireWait;
    /** True while the player walks. */
    boolean walking;
    /** True while the player is protected from hits and blinks; blinkTicks counts it down. */
    boolean blinkOn;
    /** The player's walking step, 0 or 1. */
    int walkStep;
    /** Frames since the mission started. */
    int frameIndex;
    /** Enemies that have come in later so far. */
    int lateSpawns;
    /** Frames the player stays protected (blinkOn). */
    int blinkTicks;
    /** Enemies defeated in this mission. */
    int kills;
    /** False once the canvas has left live play for a menu; update then resumes. */
    boolean ready;
    /** Frames between shots of the active weapon. */
    int fireInterval;
    /** The weaponTable row of the second carried weapon at game load. */
    int secondWeaponRow;
    /** Mission.csv while loadStage or loadPart reads it. */
    byte[] fileBytes;
    byte[] partBytes;

    private int[] record;
    private int objective;
    private int layout;
    private int px;
    private int py;
    private int facing;
    private int activeRow = -1;
    private int endTimer;
    private int[] ex = new int[MAX_ENEMIES];
    private int[] ey = new int[MAX_ENEMIES];
    private int[] ehp = new int[MAX_ENEMIES];
    private int[] erow = new int[MAX_ENEMIES];
    private int[] ehit = new int[MAX_ENEMIES];
    private int enemyCount;
    private int[] itemCodes = {-1, -1, -1};
    private int shotLen;
    private int shotCode;
    private int loopWait;

    Actor(MissionsCanvas game) {
        this.game = game;
    }

    /** Keeps the game data and sets the starting values. */
    void reset(GameData data) {
        this.data = data;
        linePitch = 13;
        health[0] = 240;
        condition = 0;
        weaponRow = 0;
        handSlots[0] = 0;
        handSlots[1] = -1;
        for (int i = 0; i < 4; i++)
            buffs[i] = -1;
        pickedCount = 0;
        controlLayout = 0;
        stage = 1;
    }

    /** Clears the live input state. */
    void reset() {
        fireWait = 0;
        walking = false;
        walkStep = 0;
        shotFlash[0] = 0;
        shotFlash[1] = 0;
    }

    /**
     * Start-up slices: 0 the carried weapons from the saved rows, 1 the starting condition, 2 the
     * record of the saved stage. x is not used.
     */
    boolean loadPart(int part, int x) {
        if (part == 0) {
            handSlots[0] = (byte) weaponRow;
            handSlots[1] = secondWeaponRow != weaponRow ? (byte) secondWeaponRow : -1;
        } else if (part == 1) {
            health[0] = 240;
            condition = 0;
        } else {
            partBytes = data.loadResource(24, -1);
            record = data.parseLineInts(partBytes, stage);
            partBytes = null;
        }
        return true;
    }

    /**
     * Mission slices after the weapon choice: 0 reads Mission.csv, 1 the record of stage
     * stage, 2 the fire rate of weapon row; later steps have nothing left. keep leaves
     * the file in fileBytes.
     */
    boolean loadStage(int row, int step, boolean keep) {
        busy = step < 10;
        if (step == 0) {
            fileBytes = data.loadResource(24, -1);
            return fileBytes != null;
        }
        if (step == 1) {
            record = data.parseLineInts(fileBytes, stage);
            if (!keep)
                fileBytes = null;
            return record != null;
        }
        if (step == 2)
            fireInterval = fireDelay(GameData.weaponTable[row][2]);
        return true;
    }

    /** Drops the mission's contents. */
    void unload() {
        fileBytes = null;
        partBytes = null;
        enemyCount = 0;
        for (int i = 0; i < 3; i++)
            itemCodes[i] = -1;
        shotFlash[0] = 0;
        endTimer = 0;
    }

    /** Uses an item from a quick slot: 5 refills the carried gun, 6 heals 80, 7 heals all and cures. */
    void applyEffect(int item) {
        if (item == 5 || item == 48) {
            ammo = gunAmmo();
        } else if (item == 6 || item == 49) {
            health[0] = Math.min(240, health[0] + 80);
            game.healthBar = health[0];
            message(status(6));
        } else if (item == 7) {
            health[0] = 240;
            game.healthBar = 240;
            message(status(condition == 4 ? 5 : 6));
            condition = 0;
        }
    }

    void update(int pressed, int held) {
        if (phase == 0) {
            setup();
            return;
        }
        if (phase == 8) {
            phase = 4;
            exitCode = 2;
            return;
        }
        if (!ready) {
            ready = true;
            exitCode = endTimer > 0 ? 5 : 4;
            if (loopOn)
                game.playSfxVariant(2);
            return;
        }
        syncWeapon();
        frameIndex++;
        // Sounds share the background loop's channel and cut it; it starts again after them.
        if (loopWait > 0 && --loopWait == 0 && loopOn)
            game.playSfxVariant(2);
        if (shotFlash[1] > 0 && --shotFlash[1] == 0)
            shotFlash[0] = 0;
        if (messageShown && game.messageDone) {
            messageShown = false;
            game.messageDone = false;
        }
        if (endTimer > 0) {
            if (--endTimer == 0)
                exitCode = 3;
            return;
        }
        if ((pressed & LEFT_SOFT) != 0) {
            exitCode = 1;
            return;
        }
        if ((pressed & RIGHT_SOFT) != 0) {
            exitCode = 2;
            return;
        }
        boolean[] cheat = game.cheatEnabled;
        if (cheat[0]) {
            cheat[0] = false;
            end(true, 0);
            return;
        }
        if (secondPassed) {
            secondPassed = false;
            if (!cheat[4] && timeLeft > 0 && --timeLeft == 0) {
                if (objective == 3)
                    end(true, 0);
                else
                    end(false, 2);
                return;
            }
        }
        if (blinkTicks > 0) {
            if (--blinkTicks == 0)
                blinkOn = false;
        } else if (blinkOn) {
            blinkTicks = 20;
        }
        if (condition == 4 && frameIndex % 17 == 0 && !cheat[3])
            health[0] = Math.max(1, health[0] - 2);

        movePlayer(held);
        if (fireWait > 0)
            fireWait--;
        if (fireWait == 0 && ((pressed & FIRE_KEYS) != 0
                || (GameData.weaponTable[weaponRow][2] == 3 && (held & FIRE_KEYS) != 0)))
            fire();

        // One later enemy every 68 frames, about 4 seconds.
        if (lateSpawns < record[8] && frameIndex % 68 == 0 && enemyCount < MAX_ENEMIES) {
            spawn(record[7] > 0 ? record[7] : record[6], true);
            lateSpawns++;
        }
        for (int i = 0; i < enemyCount; i++) {
            if (ehit[i] > 0)
                ehit[i]--;
            if (!cheat[5])
                moveEnemy(i, cheat[3]);
        }

        for (int i = 0; i < 3; i++) {
            if (itemCodes[i] >= 0 && overlaps(px, py, 12, ITEM_X[i] - 8, ITEM_Y[i] - 7, 16, 14)) {
                pickedItems[pickedCount++] = (byte) itemCodes[i];
                message(data.getLabel(3, (byte) itemCodes[i], 0, 0));
                sound(4);
                itemCodes[i] = -1;
            }
        }

        if (health[0] <= 0) {
            health[0] = 0;
            end(false, 1);
        } else if (objective == 1 && lateSpawns >= record[8] && enemyCount == 0) {
            end(true, 0);
        } else if (objective == 2 && overlaps(px, py, 12, 214, 32, 20, 20)) {
            end(true, 0);
        }
    }

    void render(Graphics g, int animFrame) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x34342c);
        g.fillRect(0, TOP, 240, BOTTOM - TOP);
        if (phase != 0) {
            g.setClip(0, TOP, 240, BOTTOM - TOP);
            short[] walls = LAYOUTS[layout];
            for (int i = 0; i < walls.length; i += 4) {
                g.setColor(0x7a705a);
                g.fillRect(walls[i], walls[i + 1], walls[i + 2], walls[i + 3]);
                g.setColor(0x4a4436);
                g.drawRect(walls[i], walls[i + 1], walls[i + 2] - 1, walls[i + 3] - 1);
            }
            if (objective == 2) {
                g.setColor(0x2f8f3f);
                g.fillRect(214, 32, 20, 20);
                g.setColor(0xffffff);
                g.drawRect(216, 34, 15, 15);
            }
            for (int i = 0; i < 3; i++) {
                int code = itemCodes[i];
                if (code < 0)
                    continue;
                Image icon = game.itemIcons[code == 48 ? 5 : code == 49 ? 6 : code];
                if (icon != null) {
                    g.drawImage(icon, ITEM_X[i], ITEM_Y[i], Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.setColor(0xd0c040);
                    g.fillRect(ITEM_X[i] - 6, ITEM_Y[i] - 5, 12, 10);
                }
            }
            for (int i = 0; i < enemyCount; i++) {
                int k = GameData.monsterTable[erow[i]][0];
                int s = size(i);
                g.setColor(k == 1 ? 0x8a9a5b : k == 2 ? 0xa0522d : k == 3 ? 0xb02020 : k == 4 ? 0x8040a0 : 0x4080b0);
                g.fillRect(ex[i], ey[i], s, s);
                g.setColor(0);
                g.drawRect(ex[i], ey[i], s - 1, s - 1);
            }
            if (blinkTicks == 0 || (animFrame & 1) == 0) {
                int y = py - walkStep;
                g.setColor(condition == 4 ? 0x60b060 : 0x3070e0);
                g.fillRect(px, y, 12, 12);
                g.setColor(0xffffff);
                g.fillRect(px + 4 + DIR_X[facing] * 5, y + 4 + DIR_Y[facing] * 5, 4, 4);
            }
            if (shotFlash[0] == 2)
                drawShot(g);
        }
        game.paintHud(g);
    }

    private void setup() {
        busy = true;
        if (record == null || record[1] != stage)
            record = data.parseLineInts(data.loadResource(24, -1), stage);
        if (record == null)
            return;
        objective = record[3];
        layout = record[12] & 3;
        timeLeft = record[4] + (buffs[0] == 15 ? 30 : 0);
        health[0] = 240;
        game.healthBar = 240;
        condition = 0;
        pickedCount = 0;
        kills = 0;
        cleared = false;
        endTimer = 0;
        px = 14;
        py = 196;
        facing = 0;
        enemyCount = 0;
        for (int i = 0; i < record[5] && i < MAX_ENEMIES; i++)
            spawn(i % 2 == 1 && record[7] > 0 ? record[7] : record[6], false);
        for (int i = 0; i < 3; i++)
            itemCodes[i] = record[9 + i];
        ammo = gunAmmo();
        activeRow = -1;
        syncWeapon();
        reset();
        message(data.textLines[6]);
        secondPassed = false;
        loopOn = true;
        game.playSfxVariant(2);
        blinkOn = true;
        ready = true;
        phase = 4;
        exitCode = 4;
        busy = false;
    }

    // Takes the fire rate of the active row when the item menu changes it.
    private void syncWeapon() {
        if (weaponRow == activeRow)
            return;
        activeRow = weaponRow;
        fireInterval = fireDelay(GameData.weaponTable[weaponRow][2]);
    }

    // The full ammo of the carried gun: hand slot 1 when two weapons are carried, else slot 0.
    private int gunAmmo() {
        return fullAmmo(handSlots[handSlots[1] >= 0 ? 1 : 0]);
    }

    private static int fullAmmo(int row) {
        return GameData.ammoCapacity[GameData.weaponTable[row][1]];
    }

    // Frames between shots by weapon item code: knife, shotgun, sub-machine gun, revolver, others.
    private static int fireDelay(int code) {
        return code == 50 ? 6 : code == 2 ? 12 : code == 3 ? 2 : code == 1 ? 8 : 5;
    }

    private void movePlayer(int held) {
        int up = 0x1000 | 0x4;
        int down = 0x8000 | 0x100;
        int left = 0x2000 | 0x10;
        int right = 0x4000 | 0x40;
        if (controlLayout == 1) {
            // Strafe: the joystick only turns, 2/4/6/8 only move.
            if ((held & 0x1000) != 0)
                facing = 0;
            else if ((held & 0x4000) != 0)
                facing = 1;
            else if ((held & 0x8000) != 0)
                facing = 2;
            else if ((held & 0x2000) != 0)
                facing = 3;
            up = 0x4;
            down = 0x100;
            left = 0x10;
            right = 0x40;
        }
        int dx = (held & left) != 0 ? -1 : (held & right) != 0 ? 1 : 0;
        int dy = (held & up) != 0 ? -1 : (held & down) != 0 ? 1 : 0;
        if (controlLayout == 0) {
            if (dx != 0)
                facing = dx > 0 ? 1 : 3;
            else if (dy != 0)
                facing = dy > 0 ? 2 : 0;
        }
        walking = dx != 0 || dy != 0;
        if (!walking) {
            walkStep = 0;
            return;
        }
        if (frameIndex % 4 == 0)
            walkStep ^= 1;
        int speed = buffs[0] == 11 ? 4 : 3;
        if (!blocked(px + dx * speed, py, 12))
            px += dx * speed;
        if (!blocked(px, py + dy * speed, 12))
            py += dy * speed;
    }

    // Walks enemy i towards the player and hurts on contact every 20 frames.
    private void moveEnemy(int i, boolean invincible) {
        short[] row = GameData.monsterTable[erow[i]];
        int s = size(i);
        if (overlaps(px, py, 12, ex[i], ey[i], s, s)) {
            if (ehit[i] == 0) {
                ehit[i] = 20;
                if (blinkTicks == 0 && !invincible)
                    hurt(row[4] / 2, row[0] == 4);
            }
            return;
        }
        int step = (Math.max(1, row[6]) + (frameIndex & 1)) / 2;
        int dx = px + 6 - ex[i] - s / 2;
        int dy = py + 6 - ey[i] - s / 2;
        dx = dx > 0 ? Math.min(step, dx) : Math.max(-step, dx);
        dy = dy > 0 ? Math.min(step, dy) : Math.max(-step, dy);
        if (!blocked(ex[i] + dx, ey[i], s))
            ex[i] += dx;
        if (!blocked(ex[i], ey[i] + dy, s))
            ey[i] += dy;
    }

    private void hurt(int damage, boolean poison) {
        if (buffs[0] == 10)
            damage /= 2;
        health[0] -= damage;
        blinkOn = true;
        blinkTicks = 20;
        sound(3);
        if (poison && buffs[0] != 16 && condition != 4 && health[0] > 0) {
            condition = 4;
            message(status(3));
        }
    }

    private void fire() {
        int code = GameData.weaponTable[weaponRow][2];
        boolean melee = fullAmmo(weaponRow) == 0;
        if (!melee && ammo <= 0) {
            message(status(4));
            sound(5);
            fireWait = 10;
            return;
        }
        if (!melee && !game.cheatEnabled[2])
            ammo--;
        fireWait = fireInterval;
        sound(code == 50 ? 11 : code == 2 ? 13 : code == 3 ? 14 : 12);
        int damage = code == 50 ? 12 : code == 2 ? 45 : code == 3 ? 8 : code == 1 ? 40 : 20;
        if (buffs[0] == 13)
            damage *= 2;
        // The knife and the shotgun hit everything in reach; bullets hit the nearest enemy in line.
        boolean spread = code == 50 || code == 2;
        int reach = code == 50 ? 20 : code == 2 ? 90 : 240;
        int band = code == 50 ? 8 : code == 2 ? 16 : 6;
        int cx = px + 6;
        int cy = py + 6;
        int nearest = -1;
        int nearestAlong = reach + 1;
        for (int i = enemyCount - 1; i >= 0; i--) {
            int h = size(i) / 2;
            int rx = ex[i] + h - cx;
            int ry = ey[i] + h - cy;
            int along = rx * DIR_X[facing] + ry * DIR_Y[facing];
            int side = Math.abs(rx * DIR_Y[facing] - ry * DIR_X[facing]);
            if (along < -h || along - h > reach || side > band + h)
                continue;
            if (spread) {
                hit(i, damage);
            } else if (along < nearestAlong) {
                nearest = i;
                nearestAlong = along;
            }
        }
        shotLen = reach;
        if (nearest >= 0) {
            shotLen = nearestAlong;
            hit(nearest, damage);
        }
        shotCode = code;
        shotFlash[0] = 2;
        shotFlash[1] = 3;
    }

    private void hit(int i, int damage) {
        ehp[i] -= damage;
        if (ehp[i] > 0) {
            // A hit pushes the enemy back.
            int s = size(i);
            if (!blocked(ex[i] + DIR_X[facing] * 8, ey[i] + DIR_Y[facing] * 8, s)) {
                ex[i] += DIR_X[facing] * 8;
                ey[i] += DIR_Y[facing] * 8;
            }
            sound(0);
            return;
        }
        sound(1);
        kills++;
        enemyCount--;
        ex[i] = ex[enemyCount];
        ey[i] = ey[enemyCount];
        ehp[i] = ehp[enemyCount];
        erow[i] = erow[enemyCount];
        ehit[i] = ehit[enemyCount];
    }

    private void drawShot(Graphics g) {
        int cx = px + 6;
        int cy = py + 6;
        int fx = DIR_X[facing];
        int fy = DIR_Y[facing];
        g.setColor(0xffe040);
        if (shotCode == 50) {
            g.drawLine(cx + fx * 14 - fy * 8, cy + fy * 14 - fx * 8, cx + fx * 14 + fy * 8, cy + fy * 14 + fx * 8);
            return;
        }
        g.drawLine(cx, cy, cx + fx * shotLen, cy + fy * shotLen);
        if (shotCode == 2) {
            g.drawLine(cx, cy, cx + fx * shotLen - fy * 16, cy + fy * shotLen - fx * 16);
            g.drawLine(cx, cy, cx + fx * shotLen + fy * 16, cy + fy * shotLen + fx * 16);
        }
    }

    // Places an enemy of monsterTable row: at the top edge when it comes in later, otherwise in
    // the upper part of the room. Health is column 1, softened above 100.
    private void spawn(int row, boolean later) {
        int i = enemyCount;
        erow[i] = row;
        int s = size(i);
        int x = 0;
        int y = TOP + 2;
        for (int tries = 0; tries < 10; tries++) {
            x = 4 + Math.abs(game.random.nextInt() % (232 - s));
            if (!later)
                y = TOP + 4 + Math.abs(game.random.nextInt() % 100);
            if (!blocked(x, y, s))
                break;
        }
        ex[i] = x;
        ey[i] = y;
        int hp = GameData.monsterTable[row][1];
        ehp[i] = hp <= 100 ? Math.max(1, hp) : 100 + (hp - 100) / 4;
        ehit[i] = 0;
        enemyCount++;
    }

    // Kind 3 enemies (column 0) are bigger.
    private int size(int i) {
        return GameData.monsterTable[erow[i]][0] == 3 ? 20 : 14;
    }

    private boolean blocked(int x, int y, int s) {
        if (x < 0 || y < TOP || x + s > 240 || y + s > BOTTOM)
            return true;
        short[] walls = LAYOUTS[layout];
        for (int i = 0; i < walls.length; i += 4) {
            if (overlaps(x, y, s, walls[i], walls[i + 1], walls[i + 2], walls[i + 3]))
                return true;
        }
        return false;
    }

    private static boolean overlaps(int x, int y, int s, int x2, int y2, int w2, int h2) {
        return x < x2 + w2 && x2 < x + s && y < y2 + h2 && y2 < y + s;
    }

    // Plays a sound: the weapon sounds (above 10) follow the weapon group.
    private void sound(int id) {
        if (id > 10)
            game.playSfxVariant(id);
        else
            game.playSfx(id);
        loopWait = 12;
    }

    private String status(int id) {
        return data.getLabel(1, (byte) id, 0, 0);
    }

    // Shows s in the HUD from its start.
    private void message(String s) {
        hudMessage = s;
        messageShown = s != null;
        game.endScroll = -10;
        game.messageDone = false;
    }

    // Shows the status message msg, then ends the mission about 1.5 seconds later.
    private void end(boolean won, int msg) {
        cleared = won;
        endTimer = 26;
        message(status(msg));
        loopOn = false;
        game.stopSound();
        game.playSfx(won ? 6 : 7);
        exitCode = 5;
    }
}
