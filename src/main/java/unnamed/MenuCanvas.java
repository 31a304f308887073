/*
 * Runs a game on a MIDP GameCanvas. run() is the frame loop: it applies one-shot debug commands,
 * copies and ages the 23 key states under bufferLock, updates and repaints, handles the pause
 * handshake through state and frameLock, and paces frames to 80 ms. playSound and stopPlayer share
 * a fixed pool of MMAPI Player slots, ranked by priority and guarded by lock. saveSlotA and
 * saveSlotB write progress and settings into records "a" and "b". computeTotal, initGame and the
 * motion helpers (setAnimation, scrollRows, updateEnemies, stepPath) change the public fields
 * those saves write out, and both records are saved again when the loop ends.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends GameCanvas implements CanvasListener, Runnable, PlayerListener {

    /**
     * Pause handshake value read by run() under frameLock. A value of 1 makes the loop set it to 2
     * and wait on frameLock, and 3 resumes without waiting and sets it back to 0. It is volatile
     * so that a write from another thread is seen by the loop.
     */
    private volatile int state;
    /**
     * The frame loop in run() repeats while this is true; once it is cleared, run() saves both
     * records and calls notifyDestroyed.
     */
    public volatile boolean running;
    private int mode;
    private Object bufferLock;
    /**
     * Sound slot pool, where a null entry is a free slot. levelCounts and indexCache hold each
     * slot's priority and sound index at the same position.
     */
    private Player[] players;
    private boolean fadeOutPending;
    private long elapsedTicks;
    private long lastTick;
    private int[] levelCounts;
    /**
     * One byte per key for 23 keys. Each frame run() copies them into inputBytes and then ages
     * them in place, so game code reads a stable snapshot.
     */
    private byte[] keyStates;
    private int bossPhase;
    /**
     * Debug readouts: entry 0 is frames per second, 1 is free memory and 2 is total memory. A null
     * entry means that readout is hidden, and run() refreshes only the non-null ones.
     */
    private char[][] textLines;
    private byte[] inputBytes;
    private boolean[] playerDone;
    private int activeKeyIndex;
    private byte[][] dataBlocks;
    private byte[] frameLock;
    private boolean paused2;
    private String[] labelStrings;
    private StringBuffer inputBuffer;
    private long frameTime;
    private int[] indexCache;
    private Vector pendingEvents;
    private int[] hitCounts;
    private boolean busy;
    private Object lock;
    private boolean active;
    private boolean capsLock;
    private int[] buffer;
    private int count;
    private boolean initDone;
    private boolean active2;
    private boolean paused3;
    private int activeState;
    private int cursorX;
    private int lives;
    private int actionCount;
    private int currentAnim;
    private int menuIndex;
    private int pendingAction;
    private int cursorA;
    private int avatarId;
    /**
     * One-shot debug command consumed by run(). -1 means none, 0 and 1 toggle readouts, and any
     * other value indexes a code string in pendingEvents.
     */
    private int awaitCount;
    private int bulletCount;
    private boolean doubleJump;
    private int cameraZoom;
    public int bonusC;
    public int anchorY;
    public int cameraX;
    public boolean musicOn;
    public int score;
    public int currentLevel;
    public int bonusLevel;
    public int cellSize;
    public boolean dragging;
    public int bonusA;
    public int bonusB;
    public int bonusD;
    public int bonusE;
    public int bonus;
    public char[] labelChars;
    public int scrollX;
    public int scrollY;
    public int[] cellIndices;
    public char[][] highScoreNames;
    public int activeMenu;
    public boolean finished;
    public int activeEnemy;
    public int ammo;
    public int bonusCount;
    public short[] animSteps;
    public int bossHealth;
    public boolean fading;
    public boolean exiting;
    public int activeSlot;
    public int bandStart;
    public int bandEnd;
    /**
     * Row n's run pairs in tileData lie from frameShorts[n] up to frameShorts[n + 1], so this
     * needs rowBytes2 + 1 entries.
     */
    public short[] frameShorts;
    public int rowBytes;
    public int rowBytes2;
    /**
     * Holds rowBytes2 rows of rowBytes bytes each, which scrollRows fills starting at column
     * bandEnd.
     */
    public byte[] byteTable;
    public short[] laneIds;
    public int bestCount;
    public Sprite[] bossSprites;
    /**
     * Run-length pairs: the fill byte, then its length read as unsigned (0..255).
     */
    public byte[] tileData;
    public int[] checkpointX;
    public int[] checkpointY;
    public int airTime;
    public int animOffset;
    public int animBase;
    public int lastScore;
    public int busyCount;
    public int dashTime;
    public int moveCooldown;
    public boolean airborne;
    public boolean bossPhase2;
    public int aimTarget;
    public int comboCount;
    public Sprite current;
    public int dangerTimer;
    public Sprite focusSprite;
    public short[] cpTable;
    public int cameraTick;
    public boolean drawingMenu;
    public boolean frozen2;
    public boolean alerted;
    public boolean gameStarted;
    public int ceilingHits;
    public int heroY;
    public int[] highScores;
    public int chestOpened;
    public int frameDelta;
    public Sprite baseSprite;
    public Sprite[] buttonWidgets;
    public int aiMode2;
    public int animTick;
    public char[] bossChars;
    public int currentState;
    public int lastIndex3;
    public int inputMode;
    public int actionCode;
    public int[] counters;
    public int[] bounds;
    public int[] extraBounds;
    public int levelIndex;
    public MenuCanvas parent;

    /**
     * Stops the player in a slot only if it is in state 400, which is Player.STARTED. With reset
     * false, its media time is stored through accessGameVar(6, slot, …) and playerDone is set so
     * the slot can be resumed later. With reset true, the stored time is zeroed and the done flag
     * is cleared.
     */
    private void stopPlayer(int slot, boolean reset) {
        Player player = findPlayer(slot);
        if (player != null) {
            int pidx = findPlayerIndex(player, false);
            if (player.getState() == 400) {
                if (!reset) {
                    // The media time must be read before realizePlayer(player, 16) runs, because
                    // that call comes next and may change it.
                    accessGameVar(6, slot, player.getMediaTime());
                }
                realizePlayer(player, 16);
                if (reset) {
                    accessGameVar(6, slot, 0L);
                    playerDone[pidx] = false;
                } else {
                    playerDone[pidx] = true;
                }
            }
        }
    }

    /**
     * Plays a sound only while flag 1 is set, and holds lock so the slot arrays change together.
     * The first slot that is empty, not started, or started at a lower priority wins. For example,
     * with slots [started priority 5, started priority 2] and priority 3, slot 1 is taken. An
     * equal priority never replaces a sound, and if no slot qualifies the request is dropped.
     */
    public final void playSound(int sound, int priority) {
        if (hasFlagSet(1)) {
            synchronized (lock) {
                if (isValidIndex(sound)) {
                    // find slot
                    int slot = -1;
                    for (int i = 0; i < players.length && slot == -1; i++) {
                        if (players[i] == null) {
                            slot = i;
                        } else if (players[i].getState() == 400) {
                            if (levelCounts[i] < priority) {
                                slot = i;
                            }
                        } else {
                            slot = i;
                        }
                    }
                    Player p = null;
                    // A missing data block leaves the chosen slot untouched, and nothing plays.
                    if (slot != -1 && dataBlocks[sound] != null) {
                        if (players[slot] != null) {
                            // The old player is stopped with reset so that its saved media time
                            // and done flag do not carry over to the new sound.
                            stopPlayer(slot, true);
                        }
                        levelCounts[slot] = priority;
                        indexCache[slot] = sound;
                        Player created;
                        try {
                            // The player is built from the in-memory bytes, with
                            // labelStrings[sound] as the content type. Any failure stores null, so
                            // the slot counts as free on the next search.
                            created = Manager.createPlayer(
                                    new ByteArrayInputStream(dataBlocks[sound]),
                                    labelStrings[sound]);
                            realizePlayer(created, 1);
                        } catch (Exception e) {
                            created = null;
                        }
                        players[slot] = created;
                        p = players[slot];
                    }
                    if (p != null) {
                        try {
                            realizePlayer(p, 2);
                            // hitCounts gives the loop count for each sound. Errors while starting
                            // are swallowed, so a failed sound just stays silent.
                            p.setLoopCount(hitCounts[sound]);
                            p.start();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    public final void run() {
        int fpsFrames = 0;
        // Buffers are allocated before the first tick; elapsedTicks starts the 80 ms pacing and
        // fpsLastTime starts the one-second rate window.
        allocBuffers();
        elapsedTicks = System.currentTimeMillis();
        long fpsLastTime = System.currentTimeMillis();
        while (this.running) {
            // A pending debug command is applied once and then cleared to -1 at the end of this
            // block. An empty "#6736" branch consumes that code with no effect.
            if (awaitCount != -1) {
                if (awaitCount != 0) {
                    if (awaitCount != 1) {
                        String key = (String) pendingEvents.elementAt(awaitCount);
                        if (key.equals("#3000")) {
                            bossChars = null;
                            saveSlotA(-1);
                        } else if (key.equals("#6736")) {
                        } else if (key.equals("#3484")) {
                            alerted = true;
                        } else if (key.equals("#3855")) {
                            fading = !fading;
                        } else if (key.equals("#3468")) {
                            exiting = !exiting;
                        } else if (key.equals("#2552")) {
                            bossHealth = 6;
                        } else if (key.equals("#2557")) {
                            bonusLevel = 11;
                        } else if (key.equals("#2559")) {
                            for (int f = 1; f < 5; ++f) {
                                counters[f] = 100;
                            }
                            chestOpened = 4;
                        }
                    } else {
                        // toggles the memory readouts in slots 1 and 2
                        textLines[2] = textLines[1] = textLines[2]
                                != null ? null
                                : "N/A".toCharArray();
                    }
                } else {
                    // toggles the frame counter in slot 0
                    textLines[0] = textLines[0] != null
                            ? null : "N/A".toCharArray();
                }
                awaitCount = -1;
            }
            // Under bufferLock, the raw states are copied to inputBytes first and then aged.
            // Values 3 and 7 drop to 0, and any other non-zero value gets bit 4 set, so 1 becomes
            // 5 while 5 stays 5. The game thus sees this frame's snapshot while the stored state
            // records that a key was already seen.
            synchronized (this.bufferLock) {
                System.arraycopy(keyStates, 0, inputBytes, 0, 23);
                int ki = 0;
                while (ki < 23) {
                    if (keyStates[ki] == 7 || keyStates[ki] == 3) {
                        keyStates[ki] = 0;
                    } else if (keyStates[ki] != 0) {
                        keyStates[ki] = (byte) (keyStates[ki] | 4);
                    }
                    ++ki;
                }
            }
            // One fixed 80 ms step. serviceRepaints blocks until the paint completes, so drawing
            // never overlaps the next update.
            updateGame(80);
            repaint();
            serviceRepaints();
            ++avatarId;
            // Pause handshake. In state 1, the loop marks everything seen, sets state 2 and runs
            // checkPhase, then waits on frameLock until notified. State 3 does the same work
            // without waiting and returns to 0. Both then call update() with frameTime and the
            // time elapsed since it, reset frameTime to -1 and resume players.
            synchronized (frameLock) {
                ++fpsFrames;
                if (state == 1) {
                    markAllSeen();
                    this.state = 2;
                    checkPhase();
                    try {
                        frameLock.wait();
                    } catch (Exception ignored) {
                    }
                    update(frameTime,
                            System.currentTimeMillis() - frameTime);
                    frameTime = -1L;
                    resumePlayers();
                } else if (state == 3) {
                    markAllSeen();
                    checkPhase();
                    update(frameTime,
                            System.currentTimeMillis() - frameTime);
                    frameTime = -1L;
                    resumePlayers();
                    state = 0;
                }
            }
            // Sleeps until 80 ms have passed since the last tick, sleeping again if a sleep
            // returns early. The first check sleeps at least 1 ms even when the frame ran late, so
            // the thread always yields once. For example, 30 ms of work gives a 50 ms sleep, and
            // then the loop breaks.
            boolean firstCheck = true;
            long nowTs;
            while (true) {
                nowTs = System.currentTimeMillis();
                int delay = (int) (80L - (nowTs - elapsedTicks));
                if (firstCheck) {
                    delay = Math.max(1, delay);
                    firstCheck = false;
                }
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (Exception ignored) {
                    }
                } else {
                    break;
                }
            }
            elapsedTicks = nowTs;
            char[][] dbgTexts = textLines;
            long fpsElapsed = elapsedTicks - fpsLastTime;
            // Once more than one second has passed, the frame count is published if readout 0 is
            // shown, and the window restarts at this tick.
            if (fpsElapsed > 1000L) {
                if (dbgTexts[0] != null) {
                    dbgTexts[0] = Integer.toString(fpsFrames).toCharArray();
                }
                fpsFrames = 0;
                fpsLastTime = elapsedTicks;
            }
            if (dbgTexts[2] != null) {
                dbgTexts[2] = Integer.toString(
                        (int) Runtime.getRuntime().totalMemory()).toCharArray();
                dbgTexts[1] = Integer.toString(
                        (int) Runtime.getRuntime().freeMemory()).toCharArray();
            }
        }
        // On exit both records are written, and the MIDlet is destroyed only if AppContext has an
        // instance.
        saveSlotA(-1);
        saveSlotB(-1);
        if (AppContext.getInstance() != null) {
            ((MIDlet) AppContext.getInstance()).notifyDestroyed();
        }
    }

    /**
     * Writes the settings record "b" when slot is at most 4 and initDone is set. It writes flag 2,
     * musicOn, flag 1, levelIndex, Sprite.getCount() and finished, in that order, which any reader
     * must match. Any exception makes it return false, and the stream is always closed.
     */
    public final boolean saveSlotB(int slot) {
        boolean result = false;
        if (slot <= 4 && this.initDone) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeBoolean(hasFlagSet(2));
                dos.writeBoolean(musicOn);
                dos.writeBoolean(hasFlagSet(1));
                dos.writeInt(levelIndex);
                dos.writeInt(Sprite.getCount());
                dos.writeBoolean(finished);
                if (true) {
                    dos.flush();
                    result = saveRecord(bos.toByteArray(), "b");
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    dos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Writes the progress record "a" when slot is at most 4 and paused3 is set. It writes a fixed
     * sequence of booleans, ints and UTF strings, and returns false on any exception.
     */
    public final boolean saveSlotA(int slot) {
        boolean result = false;
        if (slot <= 4 && this.paused3) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeBoolean(doubleJump);
                dos.writeInt(bulletCount);
                dos.writeInt(bonusLevel);
                dos.writeInt(currentLevel);
                dos.writeInt(cellSize);
                dos.writeInt(score);
                dos.writeInt(bossHealth);
                dos.writeInt(bonusA);
                dos.writeInt(bonusB);
                dos.writeInt(bonusC);
                dos.writeInt(bonusD);
                dos.writeInt(bonusE);
                dos.writeInt(bonus);
                dos.writeInt(ammo);
                dos.writeInt(bonusCount);
                dos.writeUTF(new String(labelChars));
                // The name/score table is written with its length first. Each name comes from
                // highScoreNames at the same index as its cellIndices entry, and a null
                // cellIndices writes a count of 0.
                int scoreLen = cellIndices != null
                        ? cellIndices.length : 0;
                dos.writeInt(scoreLen);
                for (int sb = 0; sb < scoreLen; ++sb) {
                    dos.writeUTF(new String(highScoreNames[sb]));
                    dos.writeInt(cellIndices[sb]);
                }
                dos.writeUTF(new String(getName(false)));
                dos.writeInt(currentState);
                // After the table come exactly 10 highScores entries, then 3 pairs of getValue(p)
                // and animSteps[p].
                int p = 0;
                while (p < 10) {
                    dos.writeInt(highScores[p]);
                    ++p;
                }
                p = 0;
                while (p < 3) {
                    dos.writeInt(getValue(p));
                    dos.writeShort(animSteps[p]);
                    ++p;
                }
                dos.writeBoolean(dragging);
                if (true) {
                    dos.flush();
                    result = saveRecord(bos.toByteArray(), "a");
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    dos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Sets bossPhase to a total, or to -1 when there is none. A score above the stored value for
     * the current cell replaces it, saves record "a" and sums the three values. Without a pending
     * upgrade, the sum is recomputed with the live score in the current cell, and it is kept only
     * if it reaches some cellIndices entry. For example, values [100, 200, 50] with cell 1 and
     * score 300 give 450, which becomes -1 if every threshold is higher.
     */
    private void computeTotal() {
        this.bossPhase = -1;
        if (score > getValue(getCellIndex())) {
            this.bossPhase = 0;
            setValue(getCellIndex(), score);
            saveSlotA(-1);
            for (int level = 0; level < 3; ++level) {
                this.bossPhase += getValue(level);
            }
        } else if (currentState != -1) {
            this.bossPhase = currentState;
        }
        if (!hasPendingUpgrade()) {
            this.bossPhase = 0;
            boolean qualifies = false;
            for (int i = 0; i < 3; ++i) {
                this.bossPhase += i != getCellIndex()
                        ? getValue(i) : score;
            }
            for (int i = 0; i < cellIndices.length && !qualifies;
                 ++i) {
                if (bossPhase >= cellIndices[i]) {
                    qualifies = true;
                }
            }
            if (!qualifies) {
                this.bossPhase = -1;
            }
        }
    }

    /**
     * Resets to a fresh profile. The 9-entry name table and path are created first, then nine
     * default name/score pairs are inserted in descending score order through addSortedKey.
     * Counters, the three per-cell values and animSteps are cleared, and finished starts as true.
     */
    public final void initGame() {
        highScoreNames = new char[9][];
        setPath(new int[9]);
        addSortedKey("ACE".toCharArray(), 1125000);
        addSortedKey("BOX".toCharArray(), 1080000);
        addSortedKey("CUBE".toCharArray(), 1050000);
        addSortedKey("DOTS".toCharArray(), 975000);
        addSortedKey("ELF".toCharArray(), 900000);
        addSortedKey("FOX".toCharArray(), 825000);
        addSortedKey("GEMS".toCharArray(), 555000);
        addSortedKey("HUB".toCharArray(), 345000);
        addSortedKey("IVYS".toCharArray(), 150000);
        labelChars = new char[0];
        currentState = -1;
        lastIndex3 = -1;
        resetRound();
        bulletCount = 0;
        bonusLevel = 0;
        currentLevel = -1;
        cellSize = 0;
        bossHealth = -1;
        int p = 0;
        while (p < 3) {
            setValue(p, 0);
            animSteps[p] = 0;
            ++p;
        }
        setFlag2(false);
        musicOn = false;
        setFlag1(false);
        levelIndex = 0;
        finished = true;
        dragging = false;
    }

    /**
     * Acts only when activeState is non-zero and focusSprite.stepFrames() returns true, and
     * branches on the sprite's delay value. For delays 16–19 and 20–23, searchGlyph returns a
     * packed int whose high 16 bits are the target for moveTo and whose low 16 bits are the frame
     * offset. For example, 0x00050003 becomes moveTo(5, 1, 3, true).
     */
    private final void handleInput() {
        if (activeState != 0 && this.focusSprite.stepFrames()) {
            int fd = this.focusSprite.getDelay();
            if (fd == 16 || fd == 17 || fd == 18
                    || fd == 19) {
                final int found = searchGlyph(this.focusSprite, 2, -1, true, this
                        .laneIds, 1);
                this.focusSprite.moveTo(found >> 16, 1, found & 0xffff, true);
            } else if (fd == 20 || fd == 21 || fd == 22
                    || fd == 23) {
                final int found = searchGlyph(this.focusSprite, 3, -1, true, this
                        .laneIds, 1);
                this.focusSprite.moveTo(found >> 16, 1, found & 0xffff, true);
            } else if (fd == 15) {
                this.focusSprite.moveTo(0, 1, 0, true);
            } else if (fd == 12) {
                this.setMenuState(2);
            } else if (fd == 13) {
                this.initState();
                this.setMenuState(1);
            } else if (fd == 5) {
                this.setOverlay(0);
            } else if (fd == 4) {
                this.setOverlay(6);
            } else if (fd == 11) {
                this.setOverlay(0);
            }
        }
    }

    /**
     * Picks an animation number from kind and aimTarget. If comboCount is -1 and the aim is one of
     * the simple cases, a plain animation is used. Otherwise the choice is marked holding and
     * reverse is forced off. An aimTarget outside 0..6 leaves desired at -1, so nothing changes.
     */
    private void setAnimation(int kind, boolean reverse, boolean check) {
        int phase = -1;
        boolean holding = false;
        int desired = -1;
        switch (kind) {
            case 0:
                if (comboCount == -1
                        && (this.aimTarget == 2 || this.aimTarget == 0)) {
                    if (this.aimTarget == 2) {
                        desired = 2;
                        break;
                    }
                    desired = 1;
                    break;
                }
                holding = true;
                reverse = false;
                if (this.aimTarget == 0) {
                    desired = 4;
                }
                if (this.aimTarget == 1) {
                    desired = 5;
                }
                if (this.aimTarget == 2) {
                    desired = 6;
                }
                if (this.aimTarget == 3) {
                    desired = 7;
                }
                if (this.aimTarget == 4) {
                    desired = 8;
                }
                if (this.aimTarget == 5) {
                    desired = 3;
                }
                if (this.aimTarget == 6) {
                    desired = 9;
                }
                break;
            case 1:
                if (comboCount == -1
                        && (this.aimTarget == 2 || this.aimTarget == 0)) {
                    if (this.aimTarget == 2) {
                        desired = 10;
                        break;
                    }
                    desired = 10;
                    break;
                }
                reverse = false;
                holding = true;
                if (this.aimTarget == 0) {
                    phase = 13;
                    desired = 11;
                }
                if (this.aimTarget == 1) {
                    desired = 14;
                }
                if (this.aimTarget == 2) {
                    phase = 17;
                    desired = 15;
                }
                if (this.aimTarget == 3) {
                    desired = 18;
                }
                if (this.aimTarget == 4) {
                    desired = 18;
                }
                if (this.aimTarget == 5) {
                    desired = 22;
                    phase = 24;
                }
                if (this.aimTarget == 6) {
                    phase = 21;
                    desired = 19;
                }
                break;
            case 2:
            case 3:
                if (comboCount == -1 && this.aimTarget == 2) {
                    desired = 38;
                    break;
                }
                reverse = false;
                holding = true;
                if (this.aimTarget == 0) {
                    desired = 30;
                }
                if (this.aimTarget == 1) {
                    desired = 31;
                }
                if (this.aimTarget == 2) {
                    desired = 32;
                }
                if (this.aimTarget == 3) {
                    desired = 33;
                }
                if (this.aimTarget == 4) {
                    desired = 34;
                }
                if (this.aimTarget == 5) {
                    desired = 35;
                    phase = 36;
                }
                if (this.aimTarget == 6) {
                    desired = 37;
                }
                break;
            // Kind 4 reaches 26 without holding only when comboCount is -1 and aimTarget is 2.
            // Otherwise it is held, and aims 5 and 6 or bossPhase2 pick 25, 29 or 28 first.
            case 4:
                if (comboCount != -1 || this.aimTarget != 2) {
                    holding = true;
                    reverse = false;
                    if (this.aimTarget == 5) {
                        desired = 25;
                        break;
                    }
                    if (this.aimTarget == 6) {
                        desired = 29;
                        break;
                    }
                    if (this.bossPhase2) {
                        desired = 28;
                        break;
                    }
                }
                desired = 26;
                break;
            case 5:
                desired = 27;
                break;
            default:
                break;
        }
        // A switch happens only if the animation differs and no held one is running. busy takes
        // the new holding value and nothing here clears it, so a held animation blocks later
        // changes until busy is reset.
        if (desired >= 0 && desired != this.currentAnim && !this.busy) {
            this.currentAnim = desired;
            this.busy = holding;
            int frameOffset = 0;
            // Kinds 1–3 look the choice up in cpTable, with phase passed as a second key. The
            // result is split like in handleInput: the high half is the animation and the low half
            // is the start frame. Other kinds start at frame 0.
            if (kind == 1 || kind == 2 || kind == 3) {
                final int found = searchGlyph(this.current, desired, phase, check,
                        this.cpTable, 0);
                frameOffset = found & 0xFFFF;
                desired = found >> 16;
            }
            this.current.moveTo(desired, reverse ? 1 : 0, frameOffset, true);
        }
    }

    /**
     * Refills byteTable so that row n shows columns bandEnd to bandEnd + rowBytes - 1. Unless
     * instant, targets from bandEnd to bandEnd + 7 are ignored. For example, with bandEnd 100, 105
     * does nothing, 108 gives step 8 and 99 gives step -1. A step that is zero or negative
     * repaints whole rows.
     */
    public final void scrollRows(final int scrollTarget, boolean instant) {
        if (instant || this.bandEnd + 8 <= scrollTarget || this.bandEnd > scrollTarget) {
            int scrollStep;
            if (!instant) {
                scrollStep = scrollTarget - this.bandEnd;
            } else {
                scrollStep = 0;
            }
            this.bandEnd = scrollTarget;
            for (int n = 0; n < this.rowBytes2; ++n) {
                final int headerBase = this.frameShorts[n];
                final short headerEnd = this.frameShorts[n + 1];
                final int bufferBase = n * this.rowBytes;
                int j = 0;
                int lastFilledByte = 0;
                // On a forward step, the still-valid bytes are shifted left, and filling starts at
                // rowBytes - scrollStep, so only the newly exposed columns are decoded.
                if (scrollStep > 0) {
                    j = this.rowBytes - scrollStep;
                    System.arraycopy(this.byteTable, bufferBase + scrollStep,
                            this.byteTable, bufferBase,
                            this.rowBytes - scrollStep);
                }
                // lastFilledByte is the end column of each run. Runs ending at or before the first
                // column to fill are skipped. A run fills while j + bandEnd is below its end and
                // then moves to the next run, and the row stops once j reaches rowBytes. For
                // example, with rowBytes 4 and bandEnd 0, runs (A,2) and (B,5) give A A B B.
                final int visibleEdge = j + this.bandEnd;
                outer:
                for (int pos = headerBase; pos < headerEnd; pos += 2) {
                    lastFilledByte += (this.tileData[pos + 1] & 0xFF);
                    if (visibleEdge < lastFilledByte) {
                        final byte fillByte = this.tileData[pos];
                        while (j != this.rowBytes) {
                            if (j + this.bandEnd >= lastFilledByte) {
                                continue outer;
                            }
                            this.byteTable[bufferBase + j] = fillByte;
                            ++j;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs after each pause or resume. It restarts players first, then requests a redraw for
     * screen indices 9–11. On screen 6 with actionCode 3 or 5, or actionCode 1 with anchorY 0, it
     * keeps actionCode in cameraZoom and pushes screen 14.
     */
    public final void checkPhase() {
        restartPlayers();
        int currentIndex = getCurrentIndex();
        if (currentIndex == 10 || currentIndex == 9
                || currentIndex == 11) {
            requestRedraw(true);
        } else if (currentIndex == 6
                && (this.actionCode == 3 || this.actionCode == 5
                || (this.actionCode == 1 && this.anchorY == 0
                && this.anchorY != 1))) {
            this.cameraZoom = this.actionCode;
            pushScreen(14, true);
        }
    }

    /**
     * Only in inputMode 2: action 33 resets item 34 and action 34 resets item 33, so the pair
     * works as a toggle. Other actions are ignored.
     */
    private final void handleMode() {
        if (this.inputMode == 2) {
            int keep;
            if (this.actionCode == 33) {
                keep = 34;
            } else if (this.actionCode == 34) {
                keep = 33;
            } else {
                return;
            }
            resetItem(keep);
        }
    }

    /**
     * Marks the five trackers as unset with -1. parent must be non-null, because fadeOutPending
     * copies the negation of its finished flag.
     */
    public final void resetSelection() {
        this.airTime = -1;
        this.animOffset = -1;
        this.animBase = -1;
        this.lastScore = -1;
        this.busyCount = -1;
        this.fadeOutPending = !this.parent.finished;
    }

    /**
     * Each call flips active2, so only every second call does work. That call moves the stat for
     * buffer[count] back by 2 from its base, then advances count up to 5 and moves the new entry's
     * stat 2 above its base. The base is checkpointX[id * 8 + 2], so id 3 reads entry 26. Errors
     * on the advanced entry are swallowed.
     */
    public final void stepPath() {
        if (this.active2) {
            if (this.count >= 0) {
                this.setStat(this.buffer[this.count],
                        this.checkpointX[this.buffer[this.count] * 8 + 2] - 2);
            }
            if (this.count < 5) {
                ++this.count;
                try {
                    this.setStat(this.buffer[this.count],
                            this.checkpointX[this.buffer[this.count] * 8 + 2]
                                    + 2);
                } catch (Exception ex) {
                }
            }
            this.active2 = false;
        } else {
            this.active2 = true;
        }
    }

    /**
     * Spawns the effect for aiMode2 when baseSprite.validatedArray fills bounds for the given
     * frame and key. Positions add bounds shifted by 12 to ceilingHits and heroY, putting whole
     * units into the 12-bit fraction scale. In mode 0, animTick % 3 cycles the key 55–57 and the
     * speed value 8041, 6433, 4825.
     */
    public final void updateEnemies() {
        if (this.aiMode2 == 0) {
            final int scanId = this.animTick % 3;
            if (this.baseSprite.validatedArray(this.bounds, 27, 55 + scanId) != null) {
                this.parent.spawnEffect(24, this.ceilingHits + (this.bounds[0] << 12), this.heroY
                        + (this.bounds[1] << 12), 8041 - scanId * 1608, toTwelfths(24576),
                        0, 0, this.getTableA(30 + this.levelIndex));
            }
        } else if (this.aiMode2 == 1) {
            if (this.baseSprite.validatedArray(this.bounds, 35, 52) != null) {
                this.parent.spawnEffect(25, this.ceilingHits + (this.bounds[0] << 12), this.heroY
                        + (this.bounds[1] << 12), 19300, 0, 0, 0, this.getTableA(30 + this.levelIndex));
            }
        } else if (this.aiMode2 == 2) {
            // Mode 2 needs two points from the current frame of buttonWidgets[2], and skips frames
            // equal to dangerTimer. It follows the slope between the points down to frameDelta and
            // clamps x to 0 through ((mapWidth - 1) * 12) << 12, which is 442368 for a width of
            // 10. findLineEnd then supplies the y for the effect.
            final int frameIndex = this.buttonWidgets[2].getFrame();
            if (this.dangerTimer != frameIndex
                    && this.baseSprite.validatedArray(this.bounds, frameIndex, 53) != null
                    && this.baseSprite.validatedArray(this.extraBounds, frameIndex, 54) != null) {
                final int baseY = this.heroY + (this.extraBounds[1] << 12);
                int hitX = this.ceilingHits + ((this.frameDelta - baseY) * (this.bounds[0] - this.extraBounds[0])
                        / (this.bounds[1] - this.extraBounds[1]));
                hitX = Math.max(hitX, 0);
                hitX = Math.min(hitX, (this.parent.parent.mapWidth - 1) * 12 << 12);
                final int lineEnd = this.parent.findLineEnd(hitX, 0);
                this.parent.spawnEffect(26, hitX, lineEnd, 0, 0, 0, 0,
                        this.getTableA(36 + this.levelIndex));
            }
        }
    }
}
