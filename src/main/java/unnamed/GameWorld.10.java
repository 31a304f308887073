/*
 * Runs a fixed-step game loop on a GameCanvas. Each frame of run() applies at most one pending
 * command, copies and ages a 23-entry flag table under lock, calls update(160) and repaints
 * synchronously. It then handles pause and resume through a wait on rawBuffer and sleeps out the
 * rest of the 160 ms frame. Sounds play through a pool of Player slots guarded by playerLock,
 * where a new sound takes a free or idle slot or evicts a lower-priority one. The boolean
 * constructors ignore their arguments and only delegate to one another, so setup comes from the
 * chain of bodies that runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, GameEventListener {
    /**
     * Pause handshake read by run(). A value of 1 makes the loop set it to 2 and wait on
     * rawBuffer. A value of 3 resumes without waiting and resets it to 0. It is volatile so writes
     * from other threads reach the loop.
     */
    private volatile int loadState;
    /**
     * Loop condition of run(). Once it is false, the loop finishes its current frame, saves state
     * and ends the MIDlet.
     */
    public volatile boolean running;
    /**
     * Monitor held by run() while it copies and rewrites fileBuffer. Code that writes fileBuffer
     * during a frame needs it too, or the copy in channelTypes can mix old and new entries.
     */
    private Object lock;
    /**
     * Sound slot pool; a null or non-started entry counts as free in playSound. cellData and
     * playerIds run parallel to it and hold each slot's priority and sound index.
     */
    private Player[] players;
    /**
     * Content type handed to Manager.createPlayer, indexed by sound index like dataChunks and
     * itemCounts.
     */
    private String[] labels;
    private int[] cellData;
    /**
     * Flag table of at least 23 entries that run() ages once per frame.
     */
    private byte[] fileBuffer;
    private long lastFrameTime;
    private int cursor;
    /**
     * Copy of the first 23 fileBuffer entries, taken before they are rewritten, so a frame sees
     * the values as they were set.
     */
    private byte[] channelTypes;
    /**
     * Three readouts: 0 is frame rate, 1 is free memory and 2 is total memory. A null entry means
     * that readout is off, and run() only refreshes non-null ones.
     */
    private char[][] messages;
    /**
     * Encoded sound data per sound index. A null entry makes playSound do nothing for that sound.
     */
    private byte[][] dataChunks;
    /**
     * Parallel to names; run() flips an entry when a command is the same String object as that
     * name.
     */
    private boolean[] slotFlags;
    /**
     * Empty array used only as a monitor. run() reads the pause state inside its lock and waits on
     * it while paused.
     */
    private byte[] rawBuffer;
    private GameActor menu;
    private String[] names;
    private int[] playerIds;
    private int[] itemCounts;
    /**
     * Commands in the order addCommand received them; delayTicks indexes into this list.
     */
    private Vector commandList;
    /**
     * Monitor for the whole slot search and player creation in playSound, so two calls cannot
     * claim the same slot at once.
     */
    private Object playerLock;
    private int blinkTimer2;
    private int cursorPos;
    private int scrollOffset;
    private int phase;
    /**
     * Length of the longest command added, kept by addCommand.
     */
    private int maxDigits;
    /**
     * Index into commandList of the command run() applies at the start of the next frame, or -1
     * for none.
     */
    private int delayTicks;
    public int state;
    public Image background;
    public int cursorX;
    public int aiMode;
    public int bestRank;
    public int maxHealth;
    public int cursorX2;
    public int extraCount;
    public int boardWidth;
    public int boardHeight;
    public int highlightValue;
    public int hitCount;
    public short damage;
    public int currentLevel;
    public int[] weights;
    public int yOffset;
    public int contentHeight;
    public GameActor[] enemies;
    public GameActor[] activeObjects;
    public short[] paletteIndexes;
    public int[] bulletTable;
    public int armor;
    public int activeLayerIndex;
    public boolean dirtyFlag;
    public boolean finished;
    public GameActor activeSprite;
    public int mode;
    public boolean exitRequested;
    public int keepR;
    public int delay;
    public int[] ammoCounts;
    public GameActor playerSprite;
    public int animTick2;
    public GameActor[] bullets;
    public GameActor[] particles;
    public GameActor[] backgroundLayers;
    public GameActor[] effects;
    public int baseIndex;
    public int bonusTimer;
    public char[] titleText;
    public int currentLevel2;
    public int[] counts;
    public int fontSize;
    /**
     * Time the current pause began, or -1 when not paused. On resume, run() passes it and the
     * elapsed time to tickTimer.
     */
    public long pauseStartTime;
    public int screenWidth;
    public int screenHeight;
    public int lastKey;

    /**
     * Releases each actor array and the player sprite, then drops the references so later code
     * sees null. Text state is reset first. When releaseSprites is true, releaseUnusedSprites runs
     * last, after every reference held here has been cleared.
     */
    private final void releaseResources(boolean releaseSprites) {
        GameActor.resetTextState();
        releaseAll(enemies);
        enemies = null;
        releaseAll(activeObjects);
        activeObjects = null;
        paletteIndexes = null;
        bulletTable = null;
        releaseAll(bullets);
        bullets = null;
        releaseAll(particles);
        particles = null;
        releaseAll(backgroundLayers);
        backgroundLayers = null;
        releaseAll(effects);
        effects = null;
        releaseObject((Object) null);
        releaseObject((Object) null);
        releaseObject((Object) null);
        releaseAll((Object[]) null);
        releaseObject(playerSprite);
        playerSprite = null;
        if (releaseSprites) {
            releaseUnusedSprites();
        }
    }

    /**
     * Plays a sound only when upgrade flag bit 1 is set and isValidSlot accepts the index. Errors
     * while creating or starting the player are swallowed, so a failed sound is silent.
     */
    public final void playSound(int soundIndex, int priority) {
        if (hasUpgradeFlagBit(1)) {
            synchronized (playerLock) {
                if (isValidSlot(soundIndex)) {
                    // pick a free slot, or a playing one with lower priority
                    int slot = -1;
                    // Takes the first slot that is empty, holds a player not in state 400
                    // (Player.STARTED), or is playing at a strictly lower priority; the loop stops
                    // at the first match. Example: slots playing at priorities 5 and 2, request at
                    // 3, gives slot 1. If every slot plays at 3 or more, slot stays -1 and nothing
                    // plays.
                    for (int slotIndex = 0; slotIndex < players.length && slot == -1; slotIndex++) {
                        if (players[slotIndex] != null) {
                            if (players[slotIndex].getState() == 400) {
                                if (cellData[slotIndex] < priority) {
                                    slot = slotIndex;
                                }
                            } else {
                                slot = slotIndex;
                            }
                        } else {
                            slot = slotIndex;
                        }
                    }
                    Player player = null;
                    // Nothing changes unless a slot was found and the sound has data. The old
                    // player in the chosen slot is only closed once both conditions hold.
                    if (slot != -1 && (dataChunks[soundIndex] != null)) {
                        if (players[slot] != null) {
                            closePlayer(slot, true);
                        }
                        // Priority and sound index are recorded before creation, so they stay set
                        // even if creation fails.
                        cellData[slot] = priority;
                        playerIds[slot] = soundIndex;
                        Player created;
                        try {
                            // The sound's bytes are wrapped in a stream with labels[soundIndex] as
                            // content type; applyPlayerActions with 1 runs before the player is
                            // stored.
                            created = Manager.createPlayer(new ByteArrayInputStream(dataChunks[soundIndex]), labels[soundIndex]);
                            applyPlayerActions(created, 1);
                        } catch (Exception e) {
                            created = null;
                        }
                        // On failure the slot holds null, so the next search treats it as free.
                        players[slot] = created;
                        player = players[slot];
                    }
                    if (player != null) {
                        try {
                            applyPlayerActions(player, 3);
                            // Each sound's loop count comes straight from itemCounts.
                            player.setLoopCount(itemCounts[soundIndex]);
                            player.start();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Main loop. Buffers are set up again, then each 160 ms frame runs in this order: pending
     * command, flag aging, update and synchronous repaint, pause check, then frame pacing and
     * readout refresh.
     */
    public final void run() {
        initBuffers();
        lastFrameTime = System.currentTimeMillis();
        int frameCount = 0;
        long fpsStart = System.currentTimeMillis();
        while (running) {
            // Index 0 and 1 are readout toggles. Any other index names a registered command.
            if (delayTicks != -1) {
                if (delayTicks == 0) {
                    // toggle the frame rate readout
                    char[] c = null;
                    // Turning a readout on shows N/A until the next refresh puts a number there.
                    if (messages[0] == null) {
                        c = "N/A".toCharArray();
                    }
                    char[][] tx = messages;
                    tx[0] = c;
                } else if (delayTicks == 1) {
                    // toggle the memory readouts
                    char[][] tx = messages;
                    char[] c = null;
                    // Free and total memory switch together, keyed off entry 2, so both are on or
                    // both are off.
                    if (messages[2] == null) {
                        c = "N/A".toCharArray();
                    }
                    messages[1] = c;
                    tx[2] = c;
                } else {
                    // elementAt throws if delayTicks is past the end of commandList.
                    String command = (String) (commandList.elementAt(delayTicks));
                    for (int i2 = 0; i2 < names.length; i2++) {
                        // Compares by reference, not equals(), so only a names entry that is the
                        // very String object in commandList flips its slotFlags entry.
                        if ((names[i2] == command)) {
                            boolean[] ztmp = slotFlags;
                            ztmp[i2] = !(slotFlags[i2]);
                        }
                    }
                    // Known command strings set game fields directly. Any other command has only
                    // the slot-flag effect above.
                    if (command.equals("#3000")) {
                        titleText = null;
                        saveStateA(-1);
                    } else if (command.equals("#3468")) {
                        finished = !finished;
                    } else if (command.equals("#3484")) {
                        exitRequested = true;
                    } else if (command.equals("#3855")) {
                        dirtyFlag = !(dirtyFlag);
                    } else if (command.equals("#2559")) {
                        int hint = 4;
                        // Sets counts[1] through counts[4] to 100, leaves counts[0] as it is, and
                        // sets currentLevel2 to 4.
                        for (int i = 1; i < 5; i++) {
                            counts[i] = 100;
                        }
                        currentLevel2 = hint;
                    } else if (command.equals("#2557")) {
                        bestRank = 5;
                    } else if (command.equals("#2552")) {
                        currentLevel = 6;
                    }
                }
                // Cleared after handling, so a request applies to one frame only.
                delayTicks = -1;
            }
            synchronized (lock) {
                // The copy is taken before the rewrite below, so channelTypes keeps this frame's
                // values.
                System.arraycopy(fileBuffer, 0, channelTypes, 0, 23);
                // Entries equal to 7 or 3 become 0, zero stays zero, and any other value gets bit
                // 4 set. For example 1 becomes 5, 2 becomes 6, and 5 or 6 stay as they are.
                for (int i3 = 0; i3 < 23; i3++) {
                    if (fileBuffer[i3] != 7 && fileBuffer[i3] != 3) {
                        if (fileBuffer[i3] == 0) {
                            continue;
                        }
                        byte[] bArr = fileBuffer;
                        bArr[i3] = (byte) (bArr[i3] | 4);
                    } else {
                        fileBuffer[i3] = 0;
                    }
                }
            }
            // Advances the game one 160 ms step. serviceRepaints blocks until paint has run, so
            // drawing never overlaps the next update.
            update(160);
            repaint();
            serviceRepaints();
            phase++;
            synchronized (rawBuffer) {
                frameCount++;
                // With state 1 the loop marks it 2 and blocks on rawBuffer until another thread
                // notifies it. On waking it reports the pause length to tickTimer and resumes
                // players. This branch does not reset loadState after waking.
                if (loadState == 1) {
                    clearFlags();
                    loadState = 2;
                    updateState();
                    try {
                        rawBuffer.wait(); // wait for notify
                    } catch (Exception e) {
                    }
                    tickTimer(pauseStartTime, System.currentTimeMillis() - pauseStartTime);
                    pauseStartTime = -1;
                    resumePlayers();
                } else if (loadState == 3) {
                    // State 3 resumes without waiting. Example: pauseStartTime 1000 and now 4000
                    // gives tickTimer(1000, 3000).
                    clearFlags();
                    updateState();
                    tickTimer(pauseStartTime, System.currentTimeMillis() - pauseStartTime);
                    pauseStartTime = -1;
                    resumePlayers();
                    loadState = 0;
                }
            }
            while (true) {
                long now = System.currentTimeMillis();
                // Example: if the frame began at 1000 and now is 1100, remaining is 60, so the
                // thread sleeps 60 ms and checks again. An overrun frame gives 0 or less and moves
                // on at once.
                int remaining = (int) (160 - (now - lastFrameTime));
                if (remaining <= 0) {
                    // The next frame is timed from when this wait ended, so time spent past 160 ms
                    // is not made up later.
                    lastFrameTime = now;
                    char[][] tx = messages;
                    // After more than a second, the frame count is shown if the rate readout is
                    // on, and the count restarts. At 160 ms per frame that is about 6.
                    if (now - fpsStart > 1000) {
                        if (tx[0] != null) {
                            tx[0] = Integer.toString(frameCount).toCharArray();
                        }
                        frameCount = 0;
                        fpsStart = now;
                    }
                    if (tx[2] != null) {
                        // Both memory figures are cast from long to int before display.
                        tx[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
                        tx[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                    }
                    break;
                }
                try {
                    Thread.sleep(remaining);
                } catch (Exception e) {
                }
            }
        }
        // Once running is false, both saves run with -1 before the MIDlet is told to end.
        // notifyDestroyed is skipped when Engine.getInstance() is null.
        saveStateA(-1);
        saveStateB(-1);
        if (Engine.getInstance() != null) {
            ((MIDlet) Engine.getInstance()).notifyDestroyed();
        }
    }

    /**
     * Appends to commandList, so a command's index is its order of addition. maxDigits keeps the
     * longest length; "#7377" makes it at least 5.
     */
    public final void addCommand(String command) {
        commandList.addElement(command);
        maxDigits = Math.max(command.length(), maxDigits);
    }

    public final void setScreen(int screen) {
        setPlayerActive(screen, true);
    }

    /**
     * MIDP key release callback; records the key with flag value 2.
     */
    public final void keyReleased(int key) {
        setKeyFlag(key, 2);
    }

    public final void setFirstOption(boolean flag) {
        setOptionFlag(1, flag);
    }

    public final void setSecondOption(boolean flag) {
        setOptionFlag(2, flag);
    }

    /**
     * Re-applies the state for the stored lastKey through changeState.
     */
    public final void refresh() {
        changeState(lastKey);
    }

    public final void resetCommandTimeout() {
        bonusTimer = 2999;
    }

    public final void resetCounters() {
        // advance() runs before the fields are zeroed, so it still sees their old values.
        advance();
        aiMode = 0;
        maxHealth = 0;
        cursorX2 = 0;
        extraCount = 0;
        boardWidth = 0;
        boardHeight = 0;
        highlightValue = 0;
        hitCount = 0;
        state = 0;
    }

    /**
     * Keeps the caller's array itself, so later changes by the caller show here. Scroll position
     * and content height restart at 0.
     */
    public final void setSliderData(int[] weights) {
        this.weights = weights;
        yOffset = 0;
        contentHeight = 0;
    }

    /**
     * Every constructor ignores its arguments and delegates by argument count. Each body runs
     * after the one it calls returns, so in a chain the innermost body runs first.
     */
    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6) {
        this(false, false, false, false, false, false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9) {
        this(false, false, false, false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27, boolean option28, boolean option29, boolean option30, boolean option31, boolean option32,
            boolean option33, boolean option34, boolean option35, boolean option36, boolean option37, boolean option38, boolean option39) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false);
        // Runs after the 32-argument body, which sets up the pause state.
        fontSize = 0;
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27, boolean option28, boolean option29, boolean option30) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27, boolean option28, boolean option29, boolean option30, boolean option31, boolean option32,
            boolean option33) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false);
        playerLock = null;
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27, boolean option28, boolean option29, boolean option30, boolean option31, boolean option32,
            boolean option33, boolean option34, boolean option35, boolean option36, boolean option37) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false);
        // No command is pending until one is requested.
        delayTicks = -1;
        maxDigits = 0;
        commandList = new Vector();
        messages = new char[3][];
        // initBuffers runs here and again at the start of run().
        initBuffers();
        // entries 0 and 1 toggle the frame rate and memory readouts in run()
        addCommand("#7377");
        addCommand("#2006");
        // The loop in run() runs only while this stays true.
        running = true;
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27, boolean option28, boolean option29, boolean option30, boolean option31, boolean option32) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false);
        // The empty array serves only as the pause monitor. The pause state starts idle: loadState
        // 0 and pauseStartTime -1.
        rawBuffer = new byte[0];
        pauseStartTime = -1;
        loadState = 0;
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27, boolean option28, boolean option29, boolean option30, boolean option31, boolean option32,
            boolean option33, boolean option34, boolean option35) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27, boolean option28, boolean option29, boolean option30, boolean option31, boolean option32,
            boolean option33, boolean option34, boolean option35, boolean option36) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false);
        // Screen size is read once here; later size changes are not picked up by these fields.
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27, boolean option28, boolean option29, boolean option30, boolean option31) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27, boolean option28, boolean option29) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false);
    }

    public GameWorld(boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8,
            boolean option9, boolean option10, boolean option11, boolean option12, boolean option13, boolean option14, boolean option15, boolean option16,
            boolean option17, boolean option18, boolean option19, boolean option20, boolean option21, boolean option22, boolean option23, boolean option24,
            boolean option25, boolean option26, boolean option27, boolean option28, boolean option29, boolean option30, boolean option31, boolean option32,
            boolean option33, boolean option34, boolean option35, boolean option36, boolean option37, boolean option38) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false);
    }
}
