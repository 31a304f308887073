/*
 * Holds the state of a running game on a MIDP GameCanvas and offers the helpers that gameplay,
 * menus and saving call into. Positions and ratios use 12-bit fixed point: 4096 stands for 1.0,
 * and fixedDivide and fixedMultiply do the scaling. A stack of state ids, read with currentState,
 * decides which actor events onActorEvent forwards to postEvent. Bullets, objects, particles and
 * effects live in fixed pools, and each spawn call reuses the first slot that is not alive. Key
 * presses are stored as flag bytes under a lock, and settings and progress go to record stores "a"
 * and "b" as DataOutputStream records. Many methods act on owner, a second GameWorld, rather than
 * on this one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, GameEventListener {
    /**
     * Declared volatile so a write from one thread is seen by another, such as the game thread and
     * the event thread.
     */
    private volatile int loadState;
    public short[] primaryValues;
    public short[] secondaryValues;
    public short[] extraValues;
    /**
     * Monitor that guards fileBuffer in setKeyFlag; initBuffers creates it, and synchronizing on
     * it while it is still null throws NullPointerException.
     */
    private Object lock;
    private int[] mixLevels;
    private Player[] players;
    /**
     * Rows of 7 shorts; tableRow picks the row that getRowFirst and getRowSecond read.
     */
    private short[] rowTable;
    private String[] labels;
    private int[] slotValues;
    /**
     * One flag byte per mapped key index (0 to 22), written by setKeyFlag.
     */
    private byte[] fileBuffer;
    private int cursor;
    private byte[] channelTypes;
    private long[] lastTimes;
    private byte[][] dataChunks;
    private GameActor currentActor;
    private int[] playerIds;
    private Vector storage;
    private boolean lowerCaseInput;
    private boolean ready;
    private int counter;
    private int timer;
    private boolean bossSpawned;
    private int focusIndex2;
    private boolean canSaveB;
    private int tableRow;
    private int mode;
    private int selection;
    private int step;
    private int progressDone;
    private int progressTotal;
    // state stack, top at stackTop
    private int[] dropChances;
    /**
     * Index of the current top entry in dropChances; pushValue raises it, pushState overwrites the
     * entry in place.
     */
    private int stackTop;
    private int coinCount2;
    private boolean firstRun;
    public int state;
    public boolean paused;
    public int gameMode;
    public boolean flagJ;
    public int aiMode;
    public int currentMusic;
    public int bestRank;
    public int gridRows;
    public boolean bossDefeated;
    public int maxHealth;
    public int cursorX2;
    public int lives;
    public int boardWidth;
    public int boardHeight;
    public int highlightValue;
    public int hitCount;
    public short[] bestScores;
    public int currentLevel;
    public char[] displayName;
    public int[] weights;
    public char[][] extraNames;
    public int scrollY;
    public int scoreTotal;
    public int spawnCount;
    public int comboCount;
    public int comboTimer;
    public int enemyCount;
    /**
     * Object pool of 20 slots; enemyCount marks how far into it loops need to scan.
     */
    public GameActor[] activeObjects;
    public int levelWidth;
    public int levelHeight;
    public int tileCols;
    public int tileRows;
    public int killCount;
    public int shotCount;
    public int bonusTimer;
    public int bonusValue;
    public int flashTimer;
    public int shakeTimer;
    public boolean soundOn;
    public boolean vibrationOn;
    public GameActor activeMenu;
    public int[][] gridData;
    public short[] queueData;
    public char[] statusText;
    public boolean fullScreen;
    /**
     * Packs two values as slot * 3 + sub; currentSlot and currentSubSlot split it again.
     */
    public int slotCode;
    public int cameraOffset;
    /**
     * In 12-bit fixed point; checkCollision turns it into pixels with >> 12.
     */
    public int playerX;
    public int playerY;
    public int spawnX;
    public boolean levelDone;
    public boolean drawn;
    public boolean hudVisible;
    public boolean menuVisible;
    public int currentDir;
    public int respawnTimer;
    public GameActor playerSprite;
    public int waveIndex;
    /**
     * High-water mark of used bullet slots, never lowered by spawnSprite.
     */
    public int activeBullets;
    public GameActor[] bullets;
    public GameActor[] particles;
    public GameActor[] effects;
    public int enemyLimit;
    public int bulletLimit;
    public int selectedItem;
    public short[] pathData;
    public byte[] levelFlags;
    /**
     * Reused by checkCollision as the four-int hit box, so its contents are overwritten on every
     * call.
     */
    public int[] colorTableA;
    public int ammoClip;
    public int cursorY3;
    public int[] cmValues;
    /**
     * Four ints per saved clip rectangle, so nesting depth is limited to clipStack.length / 4.
     */
    public int[] clipStack;
    public int clipTop;
    public int[] buffBonuses;
    public int menuIndex;
    public boolean musicOn;
    public boolean popupOpen;
    public int[] scratch;
    public int bumps;
    public int canvasWidth;
    public int canvasHeight;
    public char[] messageText;
    public int messageParam;
    public int keepAc;
    public GameActor dialogActor;
    public int pendingEvent;
    public char[] editBuffer;
    public GameWorld owner;

    /**
     * Ignores all 24 arguments and delegates to the 38-argument constructor with every flag false.
     */
    public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false);
    }

    /**
     * Ignores its arguments and delegates to the 24-argument constructor.
     */
    public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false);
    }

    /**
     * Records the wall-clock time in milliseconds into slot index of lastTimes.
     */
    public final void markTime(int index) {
        lastTimes[index] = System.currentTimeMillis();
    }

    /**
     * Shifts value up 12 bits in long arithmetic before dividing, so the result keeps 12
     * fractional bits without overflowing: fixedDivide(8192, 4096) gives 8192 (2.0). A zero
     * divisor throws ArithmeticException.
     */
    public static final int fixedDivide(int value, int divisor) {
        return (int) (((long) value << 12) / divisor);
    }

    /**
     * Chebyshev length divided by 8192: dx = 20000 and dy = -5000 give 20000 / 8192 = 2, then 3.
     */
    public static int computeScale(int dx, int dy) {
        return Math.max(Math.abs(dx), Math.abs(dy)) / 8192 + 1; // to not get 0
    }

    /**
     * The product is formed in int before the shift, so a * b must fit in 32 bits; 8192 * 6144 >>
     * 12 gives 12288 (2.0 * 1.5 = 3.0).
     */
    public static final int fixedMultiply(int a, int b) {
        return a * b >> 12;
    }

    /**
     * Loads text bank index from the resource "/text_.utf8".
     */
    public static void loadText(int index) {
        GameActor.loadTextBank(index, "/text_.utf8");
    }

    /**
     * Pushes a new state above the current one and tells enterState the old and new ids;
     * dropChances must have room above stackTop.
     */
    public final void pushValue(int value) {
        int previous = dropChances[stackTop];
        stackTop++;
        dropChances[stackTop] = value;
        enterState(previous, value);
    }

    /**
     * Replaces the top state rather than pushing, so the stack depth stays the same.
     */
    public final void pushState(int value) {
        int previous = dropChances[this.stackTop];
        dropChances[this.stackTop] = value;
        enterState(previous, value);
    }

    /**
     * Stores alt in mixLevels at index.
     */
    public final void setPair(int index, int alt) {
        mixLevels[index] = alt;
    }

    /**
     * Reads the camera offset from owner, not from this instance.
     */
    public final int frames() {
        return owner.cameraOffset;
    }

    public final int drawLabelPair(Graphics graphics, char[] labelA, char[] labelB) {
        return drawFooterLabels(graphics, labelA, labelB);
    }

    /**
     * Returns its argument unchanged.
     */
    public static final int keepIntA(int value) {
        return value;
    }

    public static final int keepIntB(int value) {
        return value;
    }

    public static boolean isDemoMode() {
        return false;
    }

    public static boolean isTrial() {
        return false;
    }

    public static final int getUnit() {
        return 1;
    }

    /**
     * 0x14 >> 12 is 0, so this always returns 0.
     */
    public static int getOffsetConstant() {
        return -(0x14 >> 12);
    }

    /**
     * Digit codes 48 to 57 map to indexes 0 to 9, '*' (42) to 10, '#' (35) to 11, and the listed
     * negative device key codes to 14 through 22; any other code leaves index at -1 and nothing is
     * stored.
     */
    private void setKeyFlag(int keyCode, int val) {
        int index = -1;
        if (keyCode >= 48 && keyCode <= 57) {
            index = keyCode - 48;
        } else {
            switch (keyCode) {
                case -11:
                    index = 20;
                    break;
                case -8:
                    index = 19;
                    break;
                case -7:
                    index = 22;
                    break;
                case -6:
                    index = 21;
                    break;
                case -5:
                    index = 14;
                    break;
                case -4:
                    index = 18;
                    break;
                case -3:
                    index = 17;
                    break;
                case -2:
                    index = 16;
                    break;
                case -1:
                    index = 15;
                    break;
                case 35:
                    index = 11;
                    break;
                case 42:
                    index = 10;
                    break;
            }
        }

        // Under the lock, val 1 is stored as is; any other val is ORed into a slot only if the
        // slot is already non-zero, e.g. stored 1 with val 2 becomes 3, while stored 0 is left
        // untouched.
        synchronized (lock) {
            if (index != -1) {
                if (val != 1) {
                    if (fileBuffer[index] == 0) {
                        return;
                    }

                    val |= fileBuffer[index];
                }

                fileBuffer[index] = (byte) val;
            }
        }
    }

    public final int getAngleOf(int index) {
        return scale120(index);
    }

    public static int shiftDown13(int value) {
        return value >> 13;
    }

    private boolean checkCollision(boolean fire) {
        int[] box = colorTableA;
        // Fills box with the player frame's box; when drawn is false the x origin is mirrored to
        // the negative of the box's right edge.
        playerSprite.getWorld().getFrameBox(box, 8, 56);
        if (!drawn) {
            box[0] = -GameActor.getRight(box);
        }

        // The + binds before >>, so this adds (playerX + 0) >> 12, moving the box from fixed point
        // into pixel space.
        box[0] += playerX + 0 >> 12;
        box[1] += playerY >> 12;

        int m = 0;

        // Only objects that are alive, whose attributes[55] is not 1 and whose attributes[60] is
        // not 0 can be hit; the first match ends the search, so at most one target is touched per
        // call.
        for (; m < owner.enemyCount; ++m) {
            GameActor object;
            if ((object = owner.activeObjects[m]) != null && object.isAlive() && object.attributes[55] != 1 && object.attributes[60] != 0 && GameActor.intersects(box, object.getViewBox())) {
                // With fire set, the hit object takes getStatValue(9) damage and owner gains a
                // weighted score of 500; without it the call is only a test.
                if (fire) {
                    object.applyDamage(getStatValue(9), 2);
                    owner.addWeightedScore(500);
                }

                return true;
            }
        }

        // Falls back to the four background layers of owner, counting only those whose
        // attributes[27] is 1.
        for (int k = 0; k < 4; k++) {
            if (owner.backgroundLayers[k].isAlive() && owner.backgroundLayers[k].attributes[27] == 1 && GameActor.intersects(box, owner.backgroundLayers[k].getHitBox())) {
                if (fire) {
                    owner.backgroundLayers[k].takeDamage(getStatValue(9), 500);
                    return true;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * With anyDirection set, any live object whose attributes[55] is not 1 counts. Otherwise the
     * angle from the player to the object must fall in the window for currentDir: (4825, 8041) for
     * 0, (17692, 20908) for 4, and for other directions a window chosen by drawn.
     */
    public final boolean hasNearbyEnemy(boolean anyDirection) {
        int distance;
        for (int i = 0; i < owner.enemyCount; ++i) {
            if (owner.activeObjects[i] != null && owner.activeObjects[i].isAlive() && owner.activeObjects[i].attributes[55] != 1) {
                if (anyDirection) {
                    return true;
                }

                distance = angleBetween(owner.activeObjects[i].attributes[14] - playerX, owner.activeObjects[i].attributes[15] - playerY);
                switch (currentDir) {
                    case 0:
                        if (4825 < distance && distance < 8041) {
                            return true;
                        }
                        break;
                    case 4:
                        if (17692 < distance && distance < 20908) {
                            return true;
                        }
                        break;
                    default:
                        if (drawn) {
                            // The two ranges together form one window that wraps across 0 at the
                            // top of the range.
                            if (0 <= distance && distance < 4825 || 20908 < distance && distance <= 25735) {
                                return true;
                            }
                        } else if (8041 < distance && distance < 17692) {
                            return true;
                        }
                        break;
                }
            }
        }

        // When no object lies in a window, the result comes from the player's hit box touching an
        // enemy or background layer, without dealing damage.
        if (checkCollision(false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cast throws ClassCastException unless array is a GameActor[]; a null array is ignored,
     * and every slot ends null whether or not it held an actor.
     */
    public static void releaseAll(Object[] array) {
        GameActor[] objects = (GameActor[]) array;
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != null) {
                    objects[i].release();
                }
                objects[i] = null;
            }
        }
    }

    /**
     * Uses the first of 30 bullet slots that is not alive; reusing slot 4, for example, makes
     * activeBullets at least 5. Returns -1 when all 30 are busy.
     */
    public final int spawnSprite(int x, int y, int dx, int dy, int w, int h, int dir, int type) {
        for (int slot = 0; slot < 30; slot++) {
            if (!bullets[slot].isAlive()) {
                bullets[slot].startHit(x, y, dx, dy, w, type);
                activeBullets = Math.max(activeBullets, slot + 1);
                return slot;
            }
        }

        return -1;
    }

    /**
     * Scans 20 slots for one that is empty or dead. If GameActor.create returns null for that
     * slot, the scan stops and -1 is returned without trying later slots.
     */
    public final int spawnSpriteWithFrames(int x, int y, int dx, int dy, int slot, int index, int magnitude, short[] mask, int variantFlag) {
        int i = 0;
        while (i < 20) {
            if (activeObjects[i] != null && activeObjects[i].isAlive()) {
                ++i;
            } else {
                activeObjects[i] = GameActor.create(x, y, dx, dy, slot, index, mask, variantFlag);
                if (activeObjects[i] != null) {
                    // enemyCount only grows, so loops over activeObjects reach every slot ever
                    // filled.
                    enemyCount = Math.max(enemyCount, i + 1);
                    ++spawnCount;
                    return i;
                }

                break;
            }
        }

        return -1;
    }

    /**
     * Opens an existing store without creating it and reads record 1; any failure yields null. If
     * opening failed, store is still null, and the close in finally throws and is caught, which
     * again returns null.
     */
    public static byte[] loadBytes(String name) {
        byte[] result = null;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(name, false);
            result = store.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                return null;
            }
        }

        return result;
    }

    /**
     * Deletes the store first, ignoring failure, so a fresh store is empty and addRecord creates
     * record 1, the record loadBytes reads.
     */
    public static boolean saveRecord(byte[] data, String name) {
        RecordStore store = null;

        try {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            } // exception -> handled
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() != 0) {
                store.setRecord(1, data, 0, data.length); // overwrite
            } else {
                store.addRecord(data, 0, data.length); // create record
            }
            return true;
        } catch (Exception e) {
            return false; // error
        } finally {
            // A return inside finally overrides the earlier true, so a failed close reports false.
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Reads the whole resource at path into dataChunks[index] and stores name in labels[index].
     * Success needs isLoadable(index) and a non-null chunk; if readAll throws, the label is left
     * unchanged and false is returned.
     */
    public final boolean loadImage(String path, String name, int index) {
        boolean success = false;
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(GameActor.readBytes(path));
            if (!isLoadable(index)) {
                return false;
            }

            if (hasItem(index)) {
                success = false;
            }

            try {
                dataChunks[index] = GameActor.readAll(stream);
                success = dataChunks[index] != null;
                labels[index] = name;
            } catch (Exception e) {
            }

            return success;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes only when flags is at most 3 and bossSpawned is set. The write order (two upgrade
     * bits around flagJ, then ammo, language index and fullScreen) is the layout of record "b", so
     * a reader must use the same order.
     */
    public final boolean saveStateB(int flags) {
        if (flags <= 3 && bossSpawned) {
            ByteArrayOutputStream arr = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(arr);
            boolean saved;

            try {
                out.writeBoolean(hasUpgradeFlagBit(2));
                out.writeBoolean(flagJ);
                out.writeBoolean(hasUpgradeFlagBit(1));
                out.writeInt(ammoClip);

                out.writeInt(GameActor.getLanguageIndex());

                out.writeBoolean(fullScreen);
                out.flush();
                saved = saveRecord(arr.toByteArray(), "b");
            } catch (Exception e) {
                try {
                    out.close();
                } catch (Exception e1) {
                }
                return false;
            }

            try {
                out.close();
            } catch (Exception e) {
            }
            return saved;
        }

        return false;
    }

    /**
     * Writes only when flags is at most 3 and canSaveB is set. The sequence of fields below is the
     * layout of record "a".
     */
    public final boolean saveStateA(int flags) {
        if (flags <= 3 && canSaveB) {
            ByteArrayOutputStream arr = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(arr);
            boolean saved;

            try {
                out.writeBoolean(firstRun);
                out.writeInt(coinCount2);
                out.writeInt(bestRank);

                out.writeInt(currentMusic);

                out.writeInt(gridRows);
                out.writeInt(aiMode);

                out.writeInt(currentLevel);
                out.writeInt(maxHealth);

                out.writeInt(cursorX2);
                out.writeInt(lives);
                out.writeInt(boardWidth);
                out.writeInt(boardHeight);

                out.writeInt(highlightValue);
                out.writeInt(hitCount);
                out.writeInt(state);

                // A null displayName throws NullPointerException, which the catch turns into
                // false.
                out.writeUTF(new String(displayName));
                // Writes the count first, then a name and weight per entry; extraNames needs at
                // least as many entries as weights, and a null weights array writes a count of 0.
                int len = weights != null ? weights.length : 0;
                out.writeInt(len);

                for (int i = 0; i < len; i++) {
                    out.writeUTF(new String(extraNames[i]));
                    out.writeInt(weights[i]);
                }

                out.writeUTF(new String(getDisplayText(false)));

                out.writeInt(keepAc);

                for (int i = 0; i < 10; i++) {
                    out.writeInt(buffBonuses[i]);
                }

                // Two slot entries, each an int id followed by a short best score.
                for (int i = 0; i < 2; i++) {
                    out.writeInt(getSlotId(i));
                    out.writeShort(bestScores[i]);
                }

                out.writeBoolean(bossDefeated);
                out.flush();
                saved = saveRecord(arr.toByteArray(), "a");
            } catch (Exception e) {
                try {
                    out.close();
                } catch (Exception e1) {
                }
                return false;
            }

            try {
                out.close();
            } catch (Exception e) {
            }
            return saved;
        }

        return false;
    }

    /**
     * Linear search by equals. Returns the slot index, or playerIds[i] when returnId is set, and
     * -1 when no match is found. A stored id of -1 lets the loop continue past a match.
     */
    private int indexOfPlayer(Player player, boolean returnId) {
        int idx = -1;
        for (int i = 0; i < players.length && idx == -1; i++) {
            if (players[i] != null && players[i].equals(player)) {
                if (returnId) {
                    idx = playerIds[i];
                } else {
                    idx = i;
                }
            }
        }

        return idx;
    }

    /**
     * Counts the leading non-null extraNames, up to 9, stopping at the first null, then queues one
     * numbered line per name with its weight. extraNames needs 9 entries or a null before its end.
     */
    public final GameActor buildLabel(int id, char[] a, int ai, char[] b, int bi) {
        showFormDialog(id, 256, GameActor.getText(45), a, ai, b, bi);

        int labelCount = 0;
        for (int i = 0; i < 9; i++) {
            if (extraNames[i] == null) {
                break;
            }
            labelCount = i + 1;
        }

        for (int i = 0; i < labelCount; i++) {
            queueText(id, i + 1, formatLine(i + 1, extraNames[i], weights[i]), (char[][]) null, -1);
        }

        return getActor();
    }

    /**
     * The chained assignment sets both pendingEvent and focusIndex2 to 0; the dialog actor's
     * texts, positions, step and frames are then cleared.
     */
    public final void resetDisplay() {
        storage = null;
        pendingEvent = 0;
        focusIndex2 = pendingEvent;
        dialogActor.setStep(0);
        dialogActor.setTexts((char[][]) null);
        dialogActor.setTextX((char[]) null, -3);
        dialogActor.setTextY((char[]) null, -3);
        dialogActor.setX(-1);
        dialogActor.setZ(-1);
        dialogActor.resetFrames();
    }

    public final void bumpCounter() {
        bumps++;
    }

    public final int getCenterY() {
        // -16 << 12 is -65536, so the result sits 16 pixels above playerY in fixed point.
        return playerY + (-16 << 12);
    }

    public final void playTick() {
        // Shows the slot 1-based, e.g. slotCode 7 gives slot 2 and the text "3"; only the first
        // wrapped line of text 131232 is queued.
        char[][] args = {Integer.toString(owner.currentSlot() + 1).toCharArray()};
        char[][] lines = buildWrapped(owner.bodyFont, GameActor.getText(131232), 120, args);
        owner.queueMessage(lines[0], false);
    }

    /**
     * Canvas callback when the screen is hidden; pauses the game.
     */
    public final void hideNotify() {
        onPause();
    }

    /**
     * Canvas callback when the screen is shown again; wakes the game thread.
     */
    public final void showNotify() {
        wakeThread();
    }

    public static char[] loadChars(int id) {
        return GameActor.getText(id);
    }

    /**
     * Must run before any key handling: 23 bytes cover setKeyFlag's highest index, 22, and the
     * lock is created here.
     */
    public final void initBuffers() {
        fileBuffer = new byte[23];
        channelTypes = new byte[23];
        lock = new Object();
    }

    public static final void runGc() {
        System.gc();
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public static int measureLines(GameActor actor, char[][] lines, int extraSpacing) {
        // Height is the line count times the actor's box count plus spacing, e.g. 3 lines, 10 and
        // 2 give 36.
        return lines.length * (actor.getBoxCount() + extraSpacing);
    }

    /**
     * Fills the arguments into fmt first, then wraps the result to maxWidth for the actor.
     */
    public static char[][] buildWrapped(GameActor actor, char[] fmt, int maxWidth, char[][] args) {
        return GameActor.wrapTextFor(actor, GameActor.formatArgs(fmt, args), maxWidth);
    }

    public final void setPhaseSpeed(int speed) {
        // One call sets both fields to the same value.
        this.cursorY3 = speed;
        this.gridRows = speed;
    }

    /**
     * Canvas callback; keeps the new size for layout code.
     */
    public final void sizeChanged(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    public final void selectIndex(int index, int type) {
        controlPlayer(8, index, type);
    }

    public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27, boolean flag28, boolean flag29, boolean flag30, boolean flag31, boolean flag32, boolean flag33) {
        // Passing false to GameCanvas keeps normal key events delivered to the key callbacks.
        super(false);

        setFullScreenMode(true);
    }

    /**
     * Ignores its arguments and delegates to the 20-argument constructor.
     */
    public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Ignores its arguments and delegates to the 36-argument constructor.
     */
    public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false);
    }

    /**
     * Saves the current clip as four ints; every push needs a matching popClip in reverse order.
     */
    public final void pushClip(Graphics graphics) {
        clipStack[clipTop + 0] = graphics.getClipX();
        clipStack[clipTop + 1] = graphics.getClipY();
        clipStack[clipTop + 2] = graphics.getClipWidth();
        clipStack[clipTop + 3] = graphics.getClipHeight();
        clipTop += 4;
    }

    public final void popClip(Graphics graphics) {
        // Steps back one four-int entry and restores that rectangle, undoing the most recent
        // pushClip.
        clipTop -= 4;
        graphics.setClip(clipStack[clipTop + 0], clipStack[clipTop + 1], clipStack[clipTop + 2], clipStack[clipTop + 3]);
    }

    // share of the work still left, in 12-bit fixed point
    private int loadProgress() {
        if (progressTotal != 0) {
            // Both operands are shifted up 12 bits, so the ratio is remaining / total in 12-bit
            // fixed point: total 10 and done 4 give 2457, about 0.6. With no total the method
            // returns -4096.
            int ratio = fixedDivide(progressTotal - progressDone << 12, progressTotal << 12);
            if (0 != 0) {
                if (0 == 0) {
                    return 0 + fixedProduct(4096 - 0, ratio);
                }
                return 0;
            }
            return ratio;
        }
        return -4096;
    }

    private int currentState() {
        return dropChances[stackTop];
    }

    public final void showOverlay() {
        owner.setOverlay(true);
    }

    public final void closePopup() {
        popupOpen = false;
        owner.pushState(10);
    }

    public final void previousRow() {
        tableRow = Math.max(tableRow - 1, 0);
    }

    public final int getRowSecond() {
        // Column 1 of the current 7-wide row.
        return rowTable[tableRow * 7 + 1];
    }

    public final int getRowFirst() {
        int i = tableRow * 7 + 0;
        return rowTable[i];
    }

    public final int currentSlot() {
        // slotCode 7 gives slot 2 here and sub-slot 1 below.
        return slotCode / 3;
    }

    public final int currentSubSlot() {
        return slotCode % 3;
    }

    public final int getPlayerX() {
        return playerX + 0;
    }

    public final void onActorEvent(GameActor actor, int event) {
        int current = currentState();
        // States 1 to 7 forward events 14, 15, 17, 18 and 19 and the message events listed below;
        // states 8 and 10 forward only 17 and 18; any other state drops the event.
        if (current != 1 && current != 2 && current != 3 && current != 4 && current != 5 && current != 6 && current != 7) {
            if ((current == 8 || current == 10) && (event == 18 || event == 17)) {
                postEvent(event);
            }
        } else {
            if (event == 18 || event == 17 || event == 19 || event == 14 || event == 15) {
                postEvent(event);
                return;
            }
            if (event == 35 || event == 36 || event == 37 || event == 42 || event == 52 || event == 53) {
                postEvent(event);
                return;
            }
        }
    }

    /**
     * Stores the parameter and text before posting event 35; a null text becomes an empty char
     * array.
     */
    public final void showMessage(int id, String text, int messageParam) {
        this.messageParam = messageParam;
        if (text == null) {
            text = "";
        }
        messageText = text.toCharArray();
        postEvent(35);
    }

    /**
     * Overwrites the last character of editBuffer, so the buffer must not be empty; the character
     * is upper-cased unless lowerCaseInput is set.
     */
    private void typeChar(char c) {
        char[] buffer = this.editBuffer;
        int last = this.editBuffer.length - 1;
        if (!lowerCaseInput) {
            c = Character.toUpperCase(c);
        }
        buffer[last] = c;
        refreshInput();
    }

    /**
     * Starts at most one particle in the first free slot of 40, offset by a random amount between
     * -4 and 4 on each axis; when no slot is free, nothing happens.
     */
    public final void spawnParticleNear(int x, int y) {
        for (int i = 0; i < 40; i++) {
            if (!particles[i].isAlive()) {
                int px = x + GameActor.randomBetween(-4, 4);
                int py = y + GameActor.randomBetween(-4, 4);
                particles[i].startParticle(px, py, 0, 0);
                break;
            }
        }
    }

    /**
     * Same pool as spawnParticleNear, placed exactly at x and y.
     */
    public final void spawnParticle(int x, int y, int z) {
        for (int i = 0; i < 40; i++) {
            if (!particles[i].isAlive()) {
                particles[i].startParticle(x, y, z, 0);
                break;
            }
        }
    }

    public final void spawnEffect(int x, int y, int z) {
        // Effects use their own pool of 8 slots; when all are busy the request is dropped.
        for (int i = 0; i < 8; i++) {
            if (!effects[i].isAlive()) {
                effects[i].startEffect(x, y, z);
                break;
            }
        }
    }

    public final int getCmValue(int index) {
        return cmValues[index];
    }

    public final int getSecondaryValue(int index) {
        return secondaryValues[index];
    }

    public final int getPrimaryValue(int index) {
        return primaryValues[index];
    }

    /**
     * Posts the fixed event id 40.
     */
    public final void raiseEvent40(int unused) {
        postEvent(40);
    }

    /**
     * Posts the fixed event id 52.
     */
    public final void raiseEvent52(int unused) {
        postEvent(52);
    }

    /**
     * Posts the fixed event id 46.
     */
    public final void raiseEvent46(int unused) {
        postEvent(46);
    }
}
