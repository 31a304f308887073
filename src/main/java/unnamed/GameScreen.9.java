/*
 * Runs one frame of the game canvas in the synchronized updateGame, moving everything forward by
 * delta milliseconds. Each call saves 23 keys into pressedMask and heldMask. Unless a transition
 * is running, it then spends up to about 100 ms on a circular queue of numbered loading steps that
 * build audio, fonts, menus, save data and a whole level from its map stream. After that it
 * switches on getScreen(): menu screens handle sliders, text entry and soft keys, and screen 9
 * drives playState through play, results, rank, finale and continue. The fields hold the state
 * carried between frames.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas for the game, and also Renderable, Runnable and a PlayerListener. Per-frame work
 * happens in updateGame, which reads and writes the fields below, so a field's meaning here is set
 * by how that method uses it.
 */
public final class GameScreen extends GameCanvas implements Renderable, Runnable, PlayerListener {
    /**
     * Latch for the level-end countdown. It is set the first frame cheering is seen after all
     * enemies and bosses are gone, so endTimer is loaded with 120 only once rather than reloaded
     * every frame.
     */
    public transient boolean endTimerStarted;
    /**
     * Medal totals needed for each rank. In playState 7 rank rises through indexes up to 5 while
     * rankThresholds[k] is at most the sum of medalCounts.
     */
    public int[] rankThresholds;
    /**
     * Default values restored on respawn; index 6 is copied into bombs when a life is lost and
     * play resumes.
     */
    public short[] startValues;
    /**
     * Position within the letters of activeKey during multi-tap entry. It wraps modulo that key's
     * letter count and resets to 0 when the key times out.
     */
    private int charIndex;
    /**
     * Media players; step 2 allocates exactly one. playerSounds, playerLoopCounts and playerPaused
     * are sized from its length, so they must be rebuilt if this array changes size.
     */
    private Player[] players;
    /**
     * One byte per hint, 23 in all, freshly allocated by load step 37 for every level so hint
     * progress never carries over between stages.
     */
    private byte[] hintShown;
    /**
     * Set when tutorial hint 9 fires, together with tutorialTimer = 1000. With endMode 1, the wave
     * ends once that timer runs out, and then the flag is cleared.
     */
    private boolean tutorialEnding;
    private int[] spareInts;
    private long spareTime;
    /**
     * Slider table of 7 shorts per slider, 35 in all so five sliders: value at 0, page step at 1,
     * upper limit for single steps at 2, size for paging at 4, horizontal flag at 5 and paged flag
     * at 6.
     */
    private short[] sliderData;
    /**
     * Delay in ms passed to scheduleHint when a pending hint finally shows; it is cleared to 0
     * right after, and load step 37 zeroes it per level.
     */
    private long pendingDelay;
    private int[] playerLoopCounts;
    private boolean hasCatalog;
    private int spareCount;
    private char[][] textLines;
    /**
     * Continue-screen choice: -1 while undecided, 1 to continue and 0 to quit. It is set by the
     * soft keys but acted on only once the fade has stopped.
     */
    private int continueChoice;
    private boolean[] playerPaused;
    /**
     * Vehicle crouch flag. While it is set, holding down with left or right gives the crawl
     * animations 8 or 7. Releasing down clears it and plays animation 5.
     */
    private boolean vehicleCrouched;
    /**
     * Copy of menuTime taken before this frame's increase while menuId is 3, 4 or 5, so it holds
     * the time as it was at the start of the frame.
     */
    private long menuMarkTime;
    /**
     * Key whose letters are being cycled in name entry, or -1 when no letter is still open to
     * change.
     */
    private int activeKey;
    /**
     * Raw sound data per sound id; step 2 sizes this, soundNames and soundLoops for 29 ids.
     */
    private byte[][] soundData;
    /**
     * Milliseconds spent on the current menu, increased by delta each frame on screens 6, 7, 8 and
     * 14. It is compared against menu.getDuration() for the timeout.
     */
    private long menuTime;
    private boolean animLoop;
    /**
     * When true, the on-foot jump, crouch and walk block is skipped even if canAct is set. Several
     * tutorial steps clear it once the wanted action is done.
     */
    private boolean controlsLocked;
    private String[] soundNames;
    /**
     * Ticks left before menu 1 moves on by itself. Step 5 starts it at 10, and each interval tick
     * of menu 1 takes one away. Below zero, the save and next-menu sequence runs.
     */
    private int demoCountdown;
    /**
     * Accumulator for menu.getInterval(). Each tick subtracts the interval instead of resetting,
     * so leftover milliseconds count toward the next tick.
     */
    private long tickTime;
    private StringBuffer textBuffer;
    /**
     * Scroll position that a scripted scroll ends near. When scrollRemaining overshoots zero,
     * scrollPos snaps to scrollGoal - scrollSpeed.
     */
    private int scrollGoal;
    /**
     * Sound id per media player, -1 when none is set; step 2 fills the single slot with -1.
     */
    private int[] playerSounds;
    private boolean downHeld;
    private Vector eventQueue;
    /**
     * Loop count per sound id, all set to 1 in step 2.
     */
    private int[] soundLoops;
    private int scrollRemaining;
    private boolean runBoost;
    private Object soundLock;
    /**
     * Point buffer for vehicle frame point 47. It is filled by findPoint and then offset by the
     * gun point from tmpRect before a vehicle shot spawns.
     */
    private int[] muzzlePoint;
    private boolean demoMode;
    /**
     * Milliseconds left before a pending hint may show; lowered by delta each tutorial frame while
     * positive.
     */
    private int hintDelay;
    /**
     * True while the last letter of the name can still change on a repeat press. The caret blink
     * stops while it is set.
     */
    private boolean composing;
    /**
     * Second argument passed to showHint together with pendingHint.
     */
    private int pendingHintArg;
    private boolean lowerCase;
    /**
     * Per-hint countdown in ms for 12 hint sprites. While a count is positive, the sprite animates
     * if its bit is set in hintMask. At zero or below, the bit is cleared.
     */
    private int[] hintCooldowns;
    /**
     * Vehicle gun angle kept in 0..65535, with 4096 units per sector, so aimAngle >> 12 gives a
     * sector from 0 to 15. Sector 0 is the aim for right, 4 for up, 8 for left and 12 for down.
     */
    private int aimAngle;
    /**
     * Bit k set means hint sprite k is animating while hintCooldowns[k] is positive.
     */
    private int hintMask;
    private boolean grounded;
    /**
     * Boss kind checked against 2 to turn on the gliding boss logic and the vehicle ram check
     * against that boss.
     */
    private int bossType;
    private boolean hintActive;
    private int hintIndex;
    private boolean settingsLoaded;
    /**
     * When true, resetHint is called right after a delayed hint shows.
     */
    private boolean hintAutoAdvance;
    /**
     * Milliseconds until the caret blink next toggles; reloaded with 500.
     */
    private int caretTimer;
    private boolean progressLoaded;
    /**
     * Sector the gun was in before its last turn. It breaks ties when the target is exactly eight
     * sectors away, where both ways round are the same length.
     */
    private int lastAimSector;
    /**
     * Vehicle ride mode; 0 skips the vehicle update and leaves moved at 0.
     */
    private int rideState;
    private int moveState;
    /**
     * Touch-driven fire bits tested against 0xa and 0x280. They are zeroed on every frame where
     * tryAutoFire did not report a shot.
     */
    private int touchKeys;
    private int spareOffset;
    /**
     * Countdown used when endMode is 1. It drops by a fixed 80 per frame, so 1000 runs out on the
     * 13th frame (1000 - 13 * 80 = -40).
     */
    private int tutorialTimer;
    /**
     * Pending shot type, -1 when none. When it is 0 or more, a shot spawns on the first frame
     * whose player frame carries the muzzle point. It is then cleared, but only when the angle
     * check allows the shot.
     */
    private int weaponType;
    /**
     * Hint id waiting for hintDelay to run out, -1 when none.
     */
    private int pendingHint;
    /**
     * Frames left before a parked vehicle is torn down or its rider forced off.
     */
    private int exitTimer;
    private int lastAnim;
    private int selectedSlider;
    /**
     * Milliseconds before the open multi-tap letter commits. Keys with several letters set 1000,
     * and single-letter keys set 1 so they commit next frame.
     */
    private int keyTimeout;
    private int scrollSpeed;
    /**
     * Frames before the next vehicle machine-gun shot may fire; set to 2 per shot.
     */
    private int fireCooldown;
    private int spareDelay;
    private int spareStep;
    /**
     * Total milliseconds passed to updateGame since the field was last reset.
     */
    private int elapsed;
    private int savedVersion;
    private boolean savedFlag;
    /**
     * Accumulated ms for the title blink on screens 10 and 11; blinkOn flips each time it reaches
     * 500.
     */
    private long blinkTime;
    private boolean blinkOn;
    /**
     * Circular queue of load step ids. loadIndex is the next one to run and loadRemaining how many
     * are still to run. The queue is nulled once it is empty.
     */
    private int[] loadSteps;
    private int loadIndex;
    private int loadRemaining;
    /**
     * Reset to 0 on frames when nothing is queued and the splash screen is not showing.
     */
    private int loadProgress;
    private Image titleImage;
    public int recordShots;
    public Element whiteFont;
    public Element yellowFont;
    public Image licensorImage;
    /**
     * Flipped on each interval tick of menus 3 and 5.
     */
    public boolean flashToggle;
    public Element[] menuPacks;
    /**
     * Slide animation phase: -1 idle, 0 sliding out until slideX passes screenWidth + 7 *
     * slideWidth, 1 sliding in until the same bound, and 2 finished, which lets a queued state
     * start.
     */
    public int slidePhase;
    /**
     * Menu scroll applied once the slide reaches phase 2.
     */
    public int pendingScroll;
    /**
     * Current x of the sliding panel; screen 0 starts it at slideWidth.
     */
    public int slideX;
    public int slideWidth;
    public int slideHeight;
    public int menuKey;
    /**
     * Play sub-state while on screen 9. The values used here are: 1 playing, 4 after a stage
     * clear, 5 and 6 results, 7 rank, 8 finale, 9 continue and 13 after rank or finale.
     */
    public int playState;
    /**
     * Sprite packs for the level, by slot. Slots 0-14 are enemy kinds, 20 the vehicle, 23 the
     * player, 27 tiles, 29 objects, 30 the HUD buttons, 31 icons, 33 the boss extra pack and 34
     * the tutorial hints.
     */
    public Element[] stagePacks;
    public boolean autoFireOn;
    public int score;
    public int currentLevel;
    /**
     * This field and the record fields below are read in order from record "a" in load step 14,
     * alongside score, rank and the high score table.
     */
    public int resumeRound;
    public int savedStage;
    public boolean finaleShown;
    public int recordKills;
    public int recordRescues;
    public int recordHits;
    public int recordDeaths;
    public int recordTime;
    public Element bigFont;
    public Element scoreFont;
    public Image iplayImage;
    public char[] okText;
    public char[] backText;
    public char[] selectText;
    public char[] confirmText;
    public char[] cancelText;
    public char[] noText;
    public char[] pauseText;
    public char[] menuText;
    public char[] continueText;
    public char[] exitText;
    public char[] skipText;
    public char[] playerName;
    public Image splashImage;
    /**
     * State entered through enterState(0) once a slide reaches phase 2; a value above -1 means one
     * is queued.
     */
    public int queuedState;
    public int stateArg;
    public boolean optionFlag;
    public int menuValue;
    /**
     * Scores paired by index with highScoreNames; both are rebuilt from record "a" with the stored
     * count.
     */
    public int[] highScores;
    public char[][] highScoreNames;
    public int rowOffset;
    public int fadeDirection;
    public int activeMessage;
    /**
     * Touch slot ids, each reset to -1 when a level is set up.
     */
    public int[] touchSlots;
    /**
     * Per HUD button: x, y, width and height after anchoring, the anchor x and y at 4 and 5, and
     * at 6 the row, 0 for upper and 1 for lower.
     */
    public int[][] buttonRects;
    public short[] buttonFrames;
    /**
     * HUD anchor points. Slots 6 and 7 are the upper row centre, slots 8 and 9 the lower row
     * centre. Slot 0 is the HUD top relative to mapTop and slot 1 the panel top.
     */
    public int[] panelLayout;
    /**
     * Milliseconds a message has been shown; -1 means idle. It stops growing once it passes 2000.
     */
    public int messageTime;
    public int messageIndex;
    public boolean tutorialEnabled;
    public boolean tutorialActive;
    public boolean tutorialStage2;
    public char[] messageText;
    /**
     * Twelve hint sprites built from pack 34 for stages 0 and 1 only.
     */
    public Element[] hintSprites;
    public int[] hintStates;
    public int playMode;
    public int stageIndex;
    /**
     * Left edge of the view in 12-bit fixed point. The view spans 15 tiles of 12 px, that is 180
     * px, from here.
     */
    public int scrollX;
    /**
     * Fixed-point x the player respawns at, before spawnOffset() is added.
     */
    public int checkpointX;
    /**
     * Map width and height in cells from the map header; width is also the length of heights.
     */
    public int mapWidth;
    public int mapHeight;
    /**
     * Counts of live enemies and bosses. Both must reach zero before level-end types 0 and 1 can
     * finish.
     */
    public int enemiesAlive;
    public int bossesAlive;
    /**
     * Boss slot filled by the last trigger of type 22 or above.
     */
    public int activeBossSlot;
    public int triggerCount;
    public Element[] triggers;
    public int recordBonus;
    public int recordPlays;
    /**
     * Three medal counters read from record "a"; their sum sets rank in playState 7.
     */
    public short[] medalCounts;
    public int rank;
    public int shownRank;
    public int frameCount;
    /**
     * Grows by a fixed 80 each play frame, whatever delta is.
     */
    public int scrollTicks;
    public int popupWidth;
    public int popupHeight;
    public int boxWidth;
    public int boxHeight;
    /**
     * Frames the fully shown ticker has been held; after more than 12 it resets and the ticker may
     * end the stage.
     */
    public int tickerHold;
    /**
     * Fixed-point reveal position of the ticker; each new character pulls it back by the width of
     * "M ".
     */
    public int tickerScroll;
    public int tickerChars;
    public char[] tickerText;
    public int tickerSpeed;
    /**
     * When true, a finished ticker sets stageCleared if levelDone is also set.
     */
    public boolean tickerEndsStage;
    public Element tickerFont;
    public int[] itemCounts;
    /**
     * Continue-screen fade time in ms, kept within 0..500 by fadeDirection.
     */
    public long fadeTime;
    /**
     * Fixed-point player x that fires the scroll event for level-end type 3; scrollEvent becomes
     * -1 once it has fired.
     */
    public int scrollTrigger;
    public int scrollEvent;
    public boolean scrollLocked;
    /**
     * One past the highest bullet slot that may be alive. It shrinks only when bulletsCompacted
     * asks for it.
     */
    public int bulletCount;
    /**
     * Request to trim bulletCount past trailing dead slots at the end of the frame.
     */
    public boolean bulletsCompacted;
    public Element[] bullets;
    /**
     * Forty effect slots, updated while alive.
     */
    public Element[] effects;
    /**
     * Four boss slots; a boss trigger takes the first slot that is not alive.
     */
    public Element[] bosses;
    /**
     * Eight cheer sprites; cheering is true while any of them is alive.
     */
    public Element[] cheerSprites;
    public boolean cheering;
    /**
     * Off-screen tile surface of 17 x 13 tiles at 12 px, that is 204 x 156 px. It is created once
     * and reused across levels.
     */
    public Graphics tileGraphics;
    public Image tileImage;
    public int tileCols;
    public int tileRows;
    public int touchTimer;
    /**
     * Window into the tile map that holds 100 map columns of rowBytes bytes each (mapHeight * 4),
     * filled through fillBuffer.
     */
    public int bufferStart;
    /**
     * Tile index table read from the map; its count comes first in the stream.
     */
    public short[] tileIndex;
    public int bufferRows;
    public int rowBytes;
    public byte[] tileBuffer;
    /**
     * Frame table handed to pickFrame for the vehicle throw animations.
     */
    public short[] throwFrames;
    public boolean vehicleDriving;
    /**
     * One past the highest enemy slot that may be alive; it shrinks when trailing enemies die.
     */
    public int enemyCount;
    public Element[] enemies;
    public int tileLayerOff;
    /**
     * Header bytes of the map for each layer. A value of 1 means the layer is absent, and every
     * layer defaults to 1 before parsing.
     */
    public int heightLayerOff;
    public int objectLayerOff;
    public int triggerLayerOff;
    public int pathLayerOff;
    /**
     * Height per map column, rebuilt from two little-endian bytes each after the map stream
     * closes.
     */
    public short[] heights;
    /**
     * Tile map of one int per cell, packed from four little-endian bytes.
     */
    public int[] tileMap;
    public Element[] objectSprites;
    /**
     * Collision block copied as read from the map, with its length stored just before it.
     */
    public byte[] collision;
    public int spawnPointCount;
    public int objectCount;
    /**
     * Eight ints per map object: 0 alive, 1 always 0 here, 2 type, 3 and 4 scaled x and y, 5
     * hittable, 6 hit points times 256 and 7 on-screen this frame.
     */
    public int[] objectData;
    /**
     * Four ints per object type (x offset, y offset, width, height), sized for the largest type
     * present plus one.
     */
    public int[] objectBoxes;
    public int pathIndex;
    public int pathCount;
    /**
     * Five ints per path read from the map, with the first short stored at slot 1 plus a 16 or 32
     * offset.
     */
    public int[] paths;
    /**
     * How the level ends: 0 when a wave is cleared, 1 after everything is dead and the cheer
     * countdown ends, 3 when the player passes scrollTrigger.
     */
    public int levelEndType;
    public int endMode;
    /**
     * Cheer countdown of 120 frames; skipTimer lets held keys end it 20 frames after the last key
     * is down.
     */
    public int endTimer;
    public int endX;
    public int skipTimer;
    public boolean jumping;
    public boolean crouchBlocked;
    public boolean crouching;
    public boolean deathAnimStarted;
    public boolean canBoard;
    /**
     * Current and wanted gun frames; the current one moves one step toward the target per frame.
     */
    public int gunFrame;
    public int gunTarget;
    public int fireDelay;
    /**
     * Remaining burst steps; each frame without the fire key held fires on odd counts only.
     */
    public int burstCount;
    public int powerType;
    /**
     * Frames left on the current power-up; type 1 holds at 1 on expiry and arms respawnTimer.
     */
    public int powerTimer;
    /**
     * Frames until respawn or game over.
     */
    public int respawnTimer;
    public int poseState;
    /**
     * Player hit box in pixels, rebuilt each frame from sprite bounds mirrored for facing and
     * shifted by position.
     */
    public int[] playerBox;
    public Element playerSprite;
    /**
     * Boss path points as x, y pairs, indexed by point number up to 11.
     */
    public short[] bossPath;
    public int bossFrame;
    /**
     * Frames left in the current boss glide.
     */
    public int bossMoveSteps;
    public int bossFromPoint;
    public int bossToPoint;
    public int bossStartX;
    public int bossStartY;
    public int bossTargetX;
    public int bossTargetY;
    /**
     * Per-frame boss move, (target - start) / steps. Integer division drops any remainder, so for
     * example 40960 over 12 steps gives 3413 per frame.
     */
    public int bossStepX;
    public int bossStepY;
    public int vehicleCooldown;
    public int vehicleX;
    public int vehicleY;
    public int vehicleVy;
    public boolean vehicleParked;

    /**
     * Advances everything by delta ms. Loading, screen logic and gameplay all run here, so their
     * order within the frame matters. For example, bullets are tested against enemies only after
     * enemies have moved, and postUpdate runs after all hits.
     */
    private synchronized void updateGame(int delta) {
        if (0L > 0L && System.currentTimeMillis() <= 0L) {}
        // Rebuilds both masks from scratch each frame: bit k is set when key k was pressed or is
        // down. Keys stop at 22, so every bit fits in an int.
        pressedMask = 0;
        heldMask = 0;
        for (int key = 0; key < 23; key++) {
            if (wasPressed(key)) {
                pressedMask |= 1 << key;
            }
            if (isDown(key)) {
                heldMask |= 1 << key;
            }
        }
        // elapsed counts all frame time, transitions included.
        elapsed += delta;
        // While a transition runs, only the slide animation in the else branch advances; loading
        // and screen logic wait.
        if (!isTransitioning()) {
            // The splash screen, screen 8, holds back the loading queue.
            boolean splashWait = getScreen() == 8;
            if (!splashWait && loadRemaining > 0) {
                // Time budget for this frame's loading. Steps run one after another until about
                // 100 ms have passed or the queue is empty.
                long startTime = System.currentTimeMillis();
                // Runs queued loading steps until the queue is empty or 100 ms have passed
                while (true) {
                    int step = loadSteps[loadIndex];
                    loadStep: switch (step) {
                        // Each step number is one unit of loading; the queue in loadSteps sets
                        // which run and in what order.
                        case 0:
                            loadTexts(0);
                            break;
                        // Step 1 sets up the base state: splash image, sound off, resource
                        // registrations, key-letter tables and initGame().
                        case 1:
                            new Random();
                            splashImage = Element.loadImageDirect("/splash.png");
                            setSound(false);
                            addResource("#3000");
                            addResource("#6736");
                            addResource("#3484");
                            addResource("#3855");
                            addResource("#3468");
                            addResource("#2552");
                            addResource("#2557");
                            addResource("#2559");
                            // Digit entry appends digitChars[k] when key k is pressed, so key 3
                            // appends '3'.
                            digitChars = "0123456789".toCharArray();
                            // Multi-tap letters per key index. Slot 10 is null, but the name-entry
                            // loop only runs when key 10 was not pressed (that key toggles case
                            // first), so the null is never indexed.
                            keyChars = new char[][]{"0".toCharArray(), "1".toCharArray(), "abc2".toCharArray(),
                                    "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(),
                                    "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(),
                                    "wxyz9".toCharArray(), null, "_".toCharArray()};
                            nameChars = new char[0];
                            codeChars = new char[0];
                            activeKey = -1;
                            // The second maxNameLength assignment overrides the first, so names
                            // are capped at 8 characters and codes at 10.
                            maxCodeLength = 10;
                            maxNameLength = 15;
                            maxNameLength = 8;
                            initGame();
                            break;
                        case 2:
                            {
                                // Step 2 builds the audio tables for one player and 29 sound ids.
                                // Each paused flag starts false and each loop count starts at 1.
                                this.players = new Player[1];
                                playerSounds = new int[1];
                                soundData = new byte[29][];
                                soundNames = new String[29];
                                for (int k = 0; k < 1; k++) {
                                    playerSounds[k] = -1;
                                }
                                soundLoops = new int[29];
                                for (int k = 0; k < 29; k++) {
                                    soundLoops[k] = 1;
                                }
                                playerLoopCounts = new int[this.players.length];
                                playerPaused = new boolean[this.players.length];
                                for (int k = 0; k < this.players.length; k++) {
                                    playerPaused[k] = false;
                                }
                                this.soundLock = new Object();
                                break;
                            }
                        // Steps 3 and 4 load sounds; step 4 loads id 1 again after ids 2 and 3.
                        case 3:
                            loadSound(0);
                            loadSound(1);
                            break;
                        case 4:
                            loadSound(2);
                            loadSound(3);
                            loadSound(1);
                            break;
                        case 5:
                            licensorImage = Element.loadImage("/licensor.png");
                            // hasCatalog records only whether the named app property exists, not
                            // its value.
                            hasCatalog = ((MIDlet) AppContext.getMidlet()).getAppProperty("UNITYGAMECATALOGURL") != null;
                            // Menu 1 will count down from 10 interval ticks before moving on.
                            demoCountdown = 10;
                            popupWidth = scaleY(5, 160);
                            popupHeight = scaleX(3, 80);
                            boxWidth = scaleY(3, 48);
                            boxHeight = scaleX(2, 48);
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            // Steps 6 to 9 share one case and each does its own part: 6 loads
                            // texts, the title and the main menu pack, 7 loads three icon packs, 9
                            // loads pack 6 and 8 does nothing.
                            if (step == 6) {
                                loadTexts(1);
                                titleImage = Element.loadImage("/title.png");
                                menuPacks[0] = Element.loadPack("/menu.uspac",
                                        "/menu.png,/menu0metalplate.png,/menu0darkmetal.png,/menu0transitionpattern.png");
                            }
                            if (step == 7) {
                                menuPacks[1] = Element.loadPack("?225?", "?76?,/stage01icon.png,/stage01icongrey.png");
                                menuPacks[2] = Element.loadPack("?226?", "?76?,?64?,?65?");
                                menuPacks[3] = Element.loadPack("?227?", "?76?,?77?,?78?");
                            }
                            if (step == 9) {
                                menuPacks[6] = Element.loadPack("?229?", "?314?,?315?");
                            }
                            break;
                        case 10:
                            this.menu = new Element(false, false, false, false, false, false, false, false, false, false,
                                    false, false, false, false, false, false, false);
                            selectedSlider = -1;
                            // Room for five sliders of 7 shorts each; selectedSlider -1 means none
                            // is active.
                            sliderData = new short[35];
                            break;
                        // Steps 11 and 19-37 go through the nested switch. Every inner case leaves
                        // with break loadStep, and step 11 hits its default, so it does no work.
                        case 11:
                        case 19:
                        case 20:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                            switch (step) {
                                // Step 19 drops cached images and menu packs before the level
                                // loads, so both sets of graphics are never held at once.
                                case 19:
                                    Element.clearCache();
                                    this.screen.iplayImage = null;
                                    freeMenus();
                                    System.gc();
                                    break loadStep;
                                case 20:
                                    System.gc();
                                    loadTexts(2);
                                    break loadStep;
                                // Step 22 parses the level map. Every field is reset first, so a
                                // missing or short map leaves empty layers instead of leftovers
                                // from the last level.
                                case 22:
                                    {
                                        int fontHeight = this.screen.whiteFont.getHeight();
                                        // The map view is 180 x 168 px, centred horizontally and
                                        // placed vertically above a 24-unit HUD and a text line.
                                        // For example, screenWidth 240 gives mapLeft 30.
                                        mapLeft = (screenWidth - 180) / 2;
                                        mapTop = (screenHeight - scale(24) - fontHeight - 168) / 2;
                                        // 1 is the "layer absent" marker; it stays if the header
                                        // cannot be read.
                                        tileLayerOff = 1;
                                        heightLayerOff = 1;
                                        objectLayerOff = 1;
                                        heights = null;
                                        mapWidth = 0;
                                        mapHeight = 0;
                                        tileMap = null;
                                        collision = null;
                                        spawnPointCount = 0;
                                        objectCount = 0;
                                        objectData = null;
                                        triggerCount = 0;
                                        triggers = null;
                                        this.paths = null;
                                        pathIndex = 0;
                                        pathCount = 0;
                                        nextPath();
                                        int stage = this.stageIndex;
                                        String mapName;
                                        // Map name from the stage index: world stage / 4, then
                                        // position stage % 4. For example, stage 6 gives "/map12"
                                        // and stage 12 gives "/map30". Any other index leaves
                                        // mapName null.
                                        switch (stage) {
                                            case 0:
                                                mapName = "/map00";
                                                break;
                                            case 1:
                                                mapName = "/map01";
                                                break;
                                            case 2:
                                                mapName = "/map02";
                                                break;
                                            case 3:
                                                mapName = "/map03";
                                                break;
                                            case 4:
                                                mapName = "/map10";
                                                break;
                                            case 5:
                                                mapName = "/map11";
                                                break;
                                            case 6:
                                                mapName = "/map12";
                                                break;
                                            case 7:
                                                mapName = "/map13";
                                                break;
                                            case 8:
                                                mapName = "/map20";
                                                break;
                                            case 9:
                                                mapName = "/map21";
                                                break;
                                            case 10:
                                                mapName = "/map22";
                                                break;
                                            case 11:
                                                mapName = "/map23";
                                                break;
                                            case 12:
                                                mapName = "/map30";
                                                break;
                                            case 13:
                                                mapName = "/map31";
                                                break;
                                            case 14:
                                                mapName = "/map32";
                                                break;
                                            case 15:
                                                mapName = "/map33";
                                                break;
                                            default:
                                                mapName = null;
                                                break;
                                        }
                                        objectBoxes = null;
                                        // Any exception while parsing is swallowed. Fields parsed
                                        // before the failure keep their values, and later ones
                                        // stay at the reset values above.
                                        try {
                                            byte[] heightBytes = null;
                                            DataInputStream stream = Element.openStream(mapName);
                                            try {
                                                // Header: five single bytes giving the layer
                                                // markers, then width and height through readInt.
                                                tileLayerOff = stream.read();
                                                heightLayerOff = stream.read();
                                                objectLayerOff = stream.read();
                                                triggerLayerOff = stream.read();
                                                pathLayerOff = stream.read();
                                                mapWidth = readInt(stream);
                                                mapHeight = readInt(stream);
                                                // Each cell is four little-endian bytes, joined into
                                                // two 16-bit halves. Bytes 01 02 03 04 become 0x0201
                                                // | (0x0403 << 16) = 0x04030201, since the addition
                                                // binds tighter than the shift.
                                                if (tileLayerOff != 1) {
                                                    int pos = 0;
                                                    byte[] raw = new byte[mapWidth * mapHeight * 4];
                                                    stream.read(raw);
                                                    tileMap = new int[mapWidth * mapHeight];
                                                    for (int k = 0; k < tileMap.length; k++) {
                                                        tileMap[k] = (raw[pos + 0] & 0xff)
                                                                + ((raw[pos + 1] & 0xff) << 8);
                                                        tileMap[k] |= (raw[pos + 2] & 0xff)
                                                                + ((raw[pos + 3] & 0xff) << 8) << 16;
                                                        pos += 4;
                                                    }
                                                }
                                                // The collision block and the tile index table are
                                                // always present, with their lengths stored just
                                                // before them.
                                                int collisionSize = readInt(stream);
                                                collision = null;
                                                collision = new byte[collisionSize];
                                                stream.read(collision, 0, collisionSize);
                                                int tileCount = readInt(stream);
                                                tileIndex = new short[tileCount];
                                                for (int k = 0; k < tileCount; k++) {
                                                    tileIndex[k] = (short) readShort(stream);
                                                }
                                                // The tile window starts at column 0 with 100
                                                // columns. For example, mapHeight 14 gives rowBytes
                                                // 56 and a 5600-byte buffer.
                                                bufferStart = 0;
                                                bufferRows = 100;
                                                rowBytes = mapHeight * 4;
                                                tileBuffer = new byte[rowBytes * bufferRows];
                                                fillBuffer(0, true);
                                                // Height bytes are kept raw here and decoded only
                                                // after the stream is closed below.
                                                if (heightLayerOff != 1) {
                                                    heightBytes = new byte[mapWidth * 2];
                                                    stream.read(heightBytes);
                                                }
                                                // Spawn points take 8 shorts each and are read only
                                                // to skip past them.
                                                if (objectLayerOff != 1) {
                                                    spawnPointCount = readShort(stream);
                                                    for (int k = 0; k < spawnPointCount; k++) {
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                    }
                                                    // Objects take 7 shorts each: type, x and y run
                                                    // through scale, hittable flag and hit points.
                                                    // Stages 12-15 carry one extra short, which is
                                                    // skipped.
                                                    objectCount = readShort(stream);
                                                    this.objectSprites = new Element[objectCount];
                                                    objectData = new int[objectCount * 8];
                                                    int boxCount = 0;
                                                    int k = 0;
                                                    while (k < objectCount) {
                                                        int base = k * 8;
                                                        // Every object starts alive and not on screen.
                                                        objectData[base + 0] = 1;
                                                        objectData[base + 1] = 0;
                                                        objectData[base + 2] = readShort(stream);
                                                        objectData[base + 3] = scale(readShort(stream));
                                                        objectData[base + 4] = scale(readShort(stream));
                                                        objectData[base + 5] = readShort(stream);
                                                        // Hit points are stored times 256 and lowered by
                                                        // bullet power on each hit.
                                                        objectData[base + 6] = readShort(stream) * 256;
                                                        if (stage / 4 == 3) {
                                                            readShort(stream);
                                                        }
                                                        k++;
                                                        // Box slots must cover the largest type number. For
                                                        // example, types 0 and 3 give boxCount 4, so 16
                                                        // ints.
                                                        boxCount = Math.max(boxCount, objectData[base + 2] + 1);
                                                    }
                                                    // Stage 0 reserves two extra box slots beyond its
                                                    // map objects.
                                                    if (this.stageIndex == 0) {
                                                        boxCount += 2;
                                                    }
                                                    objectBoxes = new int[4 * boxCount];
                                                    // Boxes can be filled only once the object pack
                                                    // exists. Step 24 calls initObjectBoxes again after
                                                    // loading it, so either order of these steps works.
                                                    if (stagePacks[29] != null) {
                                                        initObjectBoxes();
                                                    }
                                                }
                                                // Triggers: three ints for type, x and y, six
                                                // unsigned bytes, then entryCount entries of six
                                                // bytes each.
                                                if (triggerLayerOff != 1) {
                                                    triggerCount = readInt(stream);
                                                    triggers = new Element[triggerCount];
                                                    for (int k = 0; k < triggerCount; k++) {
                                                        int triggerType = readInt(stream);
                                                        int rawX = readInt(stream);
                                                        int rawY = readInt(stream);
                                                        int mode = stream.readUnsignedByte();
                                                        int param1 = stream.readUnsignedByte();
                                                        int param2 = stream.readUnsignedByte();
                                                        int param3 = stream.readUnsignedByte();
                                                        int param4 = stream.readUnsignedByte();
                                                        int entryCount = stream.readUnsignedByte();
                                                        if (mode == 1) {
                                                            rawX -= 0;
                                                        }
                                                        int offset;
                                                        // The x offset added before scaling is 4096, or 8192
                                                        // at resolution 2.
                                                        if (getResolution() != 2) {
                                                            offset = 4096;
                                                        } else {
                                                            offset = 8192;
                                                        }
                                                        // The product is taken in 64-bit arithmetic before
                                                        // dividing by 256, so 4096 times a scaled coordinate
                                                        // does not overflow an int.
                                                        int posX = (int) ((long) 4096 * scale(rawX + offset) / 256);
                                                        int posY = scale(4096 * rawY);
                                                        triggers[k] = new Element(entryCount, false, false, false);
                                                        triggers[k].setup(triggerType, posX, posY, mode, param1, param2,
                                                                param3, param4, entryCount);
                                                        for (int e = 0; e < entryCount; e++) {
                                                            short value1 = (short) stream.readUnsignedByte();
                                                            short value2 = (short) stream.readUnsignedByte();
                                                            short value3 = (short) stream.readUnsignedByte();
                                                            short value4 = (short) stream.readUnsignedByte();
                                                            short value5 = (short) stream.readUnsignedByte();
                                                            short value6 = (short) stream.readUnsignedByte();
                                                            triggers[k].setEntry((byte) e, value1, value2, value3, value4,
                                                                    value5, value6);
                                                        }
                                                    }
                                                    // The path layer and the stats that follow are read
                                                    // only inside the trigger block, so a map without
                                                    // triggers also gets no paths and no stats.
                                                    if (pathLayerOff != 1) {
                                                        pathIndex = 0;
                                                        nextPath();
                                                        // Five shorts per path. The first short goes to slot
                                                        // 1 with a 16 offset, or 32 at resolution 2, and the
                                                        // second to slot 0.
                                                        pathCount = readShort(stream);
                                                        int k = 0;
                                                        this.paths = new int[pathCount * 5];
                                                        while (k < pathCount) {
                                                            int base = k * 5;
                                                            int offset;
                                                            if (getResolution() == 2) {
                                                                offset = 32;
                                                            } else {
                                                                offset = 16;
                                                            }
                                                            this.paths[base + 1] = offset + readShort(stream);
                                                            this.paths[base + 0] = readShort(stream);
                                                            this.paths[base + 2] = readShort(stream);
                                                            k++;
                                                            this.paths[base + 3] = readShort(stream);
                                                            this.paths[base + 4] = readShort(stream);
                                                        }
                                                    }
                                                    // Stats 0 to 14 come straight from the map; stat 14
                                                    // is stored plus one and stat 16 is always 5.
                                                    setStat(0, readShort(stream));
                                                    setStat(1, readShort(stream));
                                                    setStat(2, readShort(stream));
                                                    setStat(3, readShort(stream));
                                                    setStat(4, readShort(stream));
                                                    setStat(5, readShort(stream));
                                                    setStat(6, readShort(stream));
                                                    setStat(7, readShort(stream));
                                                    setStat(8, readShort(stream));
                                                    setStat(9, readShort(stream));
                                                    setStat(10, readShort(stream));
                                                    setStat(11, readShort(stream));
                                                    setStat(12, readShort(stream));
                                                    setStat(13, readShort(stream));
                                                    setStat(14, readShort(stream) + 1);
                                                    setStat(16, 5);
                                                }
                                            } finally {
                                                // The stream closes even when parsing throws; the
                                                // catch below then ignores the error.
                                                stream.close();
                                            }
                                            if (heights != null) {
                                                heights = null;
                                            }
                                            // Each column height is two little-endian bytes. For
                                            // example, 0x10 then 0x01 gives 272. This runs only
                                            // when heightBytes was read above.
                                            if (heightLayerOff != 1) {
                                                heights = new short[mapWidth];
                                                int pos = 0;
                                                for (int k = 0; k < mapWidth; k++) {
                                                    heights[k] = (short) (heightBytes[pos + 0] & 0xff);
                                                    heights[k] |= (short) (heightBytes[pos + 1] & 0xff) << 8;
                                                    pos += 2;
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        break loadStep;
                                    }
                                case 23:
                                    // The tile surface is made once: 17 x 13 tiles of 12 px,
                                    // cleared to black, and kept for later levels.
                                    if (tileGraphics == null) {
                                        tileCols = 17;
                                        tileRows = 13;
                                        tileImage = Image.createImage(tileCols * 12, tileRows * 12);
                                        tileGraphics = tileImage.getGraphics();
                                        tileGraphics.setColor(0);
                                        tileGraphics.fillRect(0, 0, tileCols * 12, tileRows * 12);
                                    }
                                    break loadStep;
                                // Steps 24 to 31 load level graphics. The pack names depend on
                                // world = stage / 4 and on whether the stage is a boss stage.
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                    {
                                        int stage = this.stageIndex;
                                        String objectImages = "";
                                        String extraPack = "";
                                        String tilePack = "";
                                        int world = stage / 4;
                                        String extraImages = "";
                                        String objectPack = "";
                                        String tileImages = "";
                                        // Normal stages in worlds 0 to 2 get tile and object
                                        // packs, and world 3 gets none. Among boss stages only
                                        // world 2 sets packs, including the extra pack.
                                        if (!isBossStage(stage)) {
                                            if (world != 0) {
                                                if (world != 1) {
                                                    if (world == 2) {
                                                        objectPack = "?223?";
                                                        tileImages = "?70?,?71?";
                                                        objectImages = "?74?,?75?";
                                                        tilePack = "?219?";
                                                    }
                                                } else {
                                                    objectImages = "?63?";
                                                    tilePack = "?218?";
                                                    tileImages = "?60?,?61?,?62?";
                                                    objectPack = "?222?";
                                                }
                                            } else {
                                                objectPack = "?221?";
                                                tilePack = "?217?";
                                                objectImages = "?53?,?54?";
                                                tileImages = "?50?,?51?,?52?";
                                            }
                                        } else if (world == 2) {
                                            tileImages = "?72?,?73?";
                                            objectPack = "?223?";
                                            tilePack = "?220?";
                                            extraPack = "?228?";
                                            objectImages = "?74?,?75?";
                                            extraImages = "?79?,?710?";
                                        }
                                        // Step 24 loads tiles, then objects when the world has
                                        // them, and rebuilds the object boxes from the new pack.
                                        if (step == 24) {
                                            stagePacks[27] = Element.loadPack(tilePack, tileImages);
                                            if (objectPack.length() > 0) {
                                                stagePacks[29] = Element.loadPack(objectPack, objectImages);
                                                initObjectBoxes();
                                            }
                                        }
                                        if (step == 25) {
                                            // Pack 30 holds the HUD buttons. It is loaded once and
                                            // kept across levels, and step 37 reads its frames.
                                            if (stagePacks[30] == null) {
                                                stagePacks[30] = Element.loadPack("?224?", "?316?");
                                            }
                                            String iconImages = "?76?,/stage01icon.png,/stage01icongrey.png";
                                            String iconPack = "?225?";
                                            if (world != 1) {
                                                if (world == 2) {
                                                    iconImages = "?76?,?77?,?78?";
                                                    iconPack = "?227?";
                                                }
                                            } else {
                                                iconPack = "?226?";
                                                iconImages = "?76?,?64?,?65?";
                                            }
                                            stagePacks[31] = Element.loadPack(iconPack, iconImages);
                                        }
                                        // Step 26 picks the player sprite sheet by
                                        // playerCharacter: 1 selects the second sheet, any other
                                        // value the first.
                                        if (step == 26) {
                                            if (playerCharacter == 1) {
                                                stagePacks[23] = Element.loadPack("?22?", "/player2.png");
                                            } else {
                                                stagePacks[23] = Element.loadPack("?21?", "/player1.png");
                                            }
                                        }
                                        if (step == 27) {
                                            stagePacks[20] = Element.loadPack("?23?",
                                                    "/metalslug00vehicle.png,/metalslug00bullet.png");
                                        }
                                        // Step 28 loads the extra pack only on a boss stage whose
                                        // world set one.
                                        if (step == 28 && isBossStage(stage) && extraPack.length() > 0) {
                                            stagePacks[33] = Element.loadPack(extraPack, extraImages);
                                        }
                                        if (step == 29) {
                                            stagePacks[24] = Element.loadPack("?215?", "?38?,?39?,?310?");
                                            stagePacks[25] = Element.loadPack("?216?", "?311?,?312?");
                                        }
                                        if (step == 30) {
                                            stagePacks[21] = Element.loadPack("?213?", "?35?,?36?");
                                            stagePacks[26] = Element.loadPack("?214?", "?37?");
                                            // Only stages 0 and 1 load pack 34, which holds the
                                            // tutorial hint sprites built in step 37.
                                            if (stage == 0 || stage == 1) {
                                                stagePacks[34] = Element.loadPack("?229?", "?314?,?315?");
                                            }
                                        }
                                        break loadStep;
                                    }
                                case 32:
                                case 33:
                                case 34:
                                case 35:
                                case 36:
                                    // Steps 32 to 36 load enemy packs only for enemy kinds the
                                    // level uses. A null check stops a pack already held from
                                    // being reloaded.
                                    if (step == 32 && (enemyCount(0) > 0 || enemyCount(1) > 0 || enemyCount(2) > 0
                                            || enemyCount(3) > 0 || enemyCount(4) > 0 || enemyCount(5) > 0
                                            || enemyCount(6) > 0 || enemyCount(7) > 0)) {
                                        if (stagePacks[0] == null) {
                                            stagePacks[0] = Element.loadPack("?20?", "?30?,?31?,?32?,?33?");
                                        }
                                        if (enemyCount(3) > 0 && stagePacks[3] == null) {
                                            stagePacks[3] = Element.loadPack("?25?", "?40?");
                                        }
                                        if (enemyCount(5) > 0 && stagePacks[5] == null) {
                                            stagePacks[5] = Element.loadPack("?24?", "?34?");
                                        }
                                    }
                                    if (step == 33) {
                                        if (enemyCount(8) > 0 && stagePacks[8] == null) {
                                            stagePacks[8] = Element.loadPack("?29?", "?42?");
                                        }
                                        if (enemyCount(9) > 0 && stagePacks[9] == null) {
                                            stagePacks[9] = Element.loadPack("?26?", "?41?");
                                        }
                                    }
                                    if (step == 34) {
                                        if (enemyCount(10) > 0 && stagePacks[10] == null) {
                                            stagePacks[10] = Element.loadPack("?27?", "?313?");
                                        }
                                        if (enemyCount(11) > 0 && stagePacks[11] == null) {
                                            stagePacks[11] = Element.loadPack("?28?", "?43?");
                                        }
                                    }
                                    if (step == 35) {
                                        if (enemyCount(12) > 0 && stagePacks[12] == null) {
                                            stagePacks[12] = Element.loadPack("?210?", "?45?,?46?");
                                        }
                                        if (enemyCount(13) > 0 && stagePacks[13] == null) {
                                            stagePacks[13] = Element.loadPack("?212?", "?47?");
                                        }
                                    }
                                    if (step == 36 && enemyCount(14) > 0 && stagePacks[14] == null) {
                                        stagePacks[14] = Element.loadPack("?211?", "?44?");
                                    }
                                    break loadStep;
                                // Step 37 finishes the level: HUD reset, tutorial flags, hint
                                // tables and HUD button placement.
                                case 37:
                                    {
                                        resetHud(true);
                                        int stage = this.stageIndex;
                                        tutorialStage2 = false;
                                        // The tutorial runs in stage 0 as tutorialActive and in
                                        // stage 1 as tutorialStage2; both follow tutorialEnabled.
                                        // Other stages turn both off.
                                        if (stage != 0 && stage != 1) {
                                            this.tutorialActive = false;
                                            tutorialStage2 = false;
                                        } else {
                                            this.tutorialActive = tutorialEnabled;
                                            hintSprites = new Element[12];
                                            for (int k = 0; k < 12; k++) {
                                                hintSprites[k] = new Element(stagePacks[34], 0 + k, true);
                                            }
                                            hintStates = new int[13];
                                            hintCooldowns = new int[12];
                                            if (stage == 1) {
                                                this.tutorialActive = false;
                                                tutorialStage2 = tutorialEnabled;
                                            }
                                        }
                                        hintMask = 0;
                                        this.pendingHint = -1;
                                        hintDelay = 0;
                                        hintIndex = -1;
                                        hintAutoAdvance = true;
                                        // All hint state starts clear for every level, so hint ids
                                        // are never carried over.
                                        hintShown = new byte[23];
                                        hintActive = false;
                                        this.pendingDelay = 0L;
                                        setScroll(scrollPos);
                                        Element.clearCache();
                                        // Fresh 7-int rectangles for every button. Slot 6 picks
                                        // the row: 0 upper, 1 lower.
                                        for (int k = 0; k < buttonRects.length; k++) {
                                            buttonRects[k] = new int[7];
                                        }
                                        int hudHeight = scale(24);
                                        int[] rect = this.tmpRect;
                                        for (int k = 0; k <= 14; k++) {
                                            buttonRects[k][6] = 0;
                                        }
                                        // Buttons 8 to 13 and button 15 sit on the lower row; the
                                        // rest stay on the upper row.
                                        for (int k = 8; k <= 13; k++) {
                                            buttonRects[k][6] = 1;
                                        }
                                        buttonRects[14][6] = 0;
                                        buttonRects[15][6] = 1;
                                        // Frame 0 of pack 30 gives the upper row size. top keeps
                                        // the HUD below the map top and at least one frame tall.
                                        stagePacks[30].getFrameRect(0, rect);
                                        int top = Math.max(hudHeight + mapTop, rect[3]);
                                        int panelTop = Math.max(top, rect[3]);
                                        int centerX = screenWidth / 2;
                                        // Upper row centre, placed midway in the space above the
                                        // HUD line and clamped at 0. For example, mapTop 40 with
                                        // hud 24 and height 20 gives 64 / 2 - 10 = 22.
                                        int upperY = Math.max((mapTop + hudHeight) / 2 - rect[3] / 2, 0);
                                        stagePacks[30].getFrameRect(1, rect);
                                        int mapBottom = mapTop + 168;
                                        int fontHeight = this.screen.whiteFont.getHeight();
                                        // Lower row centre, midway between the map bottom and the
                                        // text line, no lower than screenHeight.
                                        int lowerY = Math.min(screenHeight,
                                                (mapBottom + (screenHeight - fontHeight)) / 2 + rect[3] / 2);
                                        this.panelLayout[6] = centerX;
                                        this.panelLayout[7] = upperY;
                                        this.panelLayout[8] = centerX;
                                        this.panelLayout[9] = lowerY;
                                        this.panelLayout[1] = panelTop;
                                        this.panelLayout[0] = top - mapTop;
                                        // This second write to slot 9 wins, moving the lower
                                        // anchor down by the bottom of frame 1's rectangle.
                                        this.panelLayout[9] = lowerY + Element.bottom(rect);
                                        for (int k = 0; k < 16; k++) {
                                            // Each button rect comes from pack 30 in its row's
                                            // frame and is then moved from row-relative to screen
                                            // coordinates.
                                            stagePacks[30].getButtonRect(buttonRects[k], buttonRects[k][6], buttonFrames[k]);
                                            // Lower-row buttons anchor to layout slots 8/9, upper-row ones to 6/7
                                            if (buttonRects[k][6] != 0) {
                                                buttonRects[k][0] += this.panelLayout[8];
                                                buttonRects[k][1] += this.panelLayout[9];
                                                buttonRects[k][4] = this.panelLayout[8];
                                                buttonRects[k][5] = this.panelLayout[9];
                                            } else {
                                                buttonRects[k][0] += this.panelLayout[6];
                                                buttonRects[k][1] += this.panelLayout[7];
                                                buttonRects[k][4] = this.panelLayout[6];
                                                buttonRects[k][5] = this.panelLayout[7];
                                            }
                                        }
                                        for (int k = 0; k < touchSlots.length; k++) {
                                            touchSlots[k] = -1;
                                        }
                                        // touchTimer -1 means no touch countdown is running.
                                        touchTimer = -1;
                                        break loadStep;
                                    }
                                default:
                                    break loadStep;
                            }
                        // Step 12 saves progress.
                        case 12:
                            saveProgress(-1);
                            break;
                        case 13:
                            {
                                // Demo mode and operator handling depend only on app properties.
                                // "IPC" gives operator 1, "SPR" gives 2, and a missing or other
                                // value gives -1.
                                demoMode = ((MIDlet) AppContext.getMidlet()).getAppProperty("UNITYDEMOMODE") != null;
                                upgradeHandler = new Element(false, false, false, false, false, false, false, false, false,
                                        false, false, false, false, false, false, false);
                                String community = ((MIDlet) AppContext.getMidlet()).getAppProperty("OPERATORCOMMUNITY");
                                int operatorId = -1;
                                if (community != null) {
                                    if (!community.equals("IPC")) {
                                        if (community.equals("SPR")) {
                                            operatorId = 2;
                                        }
                                    } else {
                                        operatorId = 1;
                                    }
                                }
                                operator = operatorId;
                                // The upgrade menu is created at most once, and only when
                                // hasUpgrade() holds.
                                if (hasUpgrade() && upgradeMenu == null) {
                                    upgradeMenu = new Menu();
                                }
                                upgradeReady = true;
                                break;
                            }
                        case 14:
                            {
                                // Record "a" must be read in the exact order it was written. A
                                // short or old record throws partway, keeps the fields read so
                                // far, and is otherwise ignored.
                                byte[] record = readRecord("a");
                                if (record != null) {
                                    ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                                    DataInputStream in = new DataInputStream(bytes);
                                    try {
                                        try {
                                            savedFlag = in.readBoolean();
                                            savedVersion = in.readInt();
                                            resumeRound = in.readInt();
                                            currentLevel = in.readInt();
                                            setCredits(in.readInt());
                                            score = in.readInt();
                                            rank = in.readInt();
                                            recordKills = in.readInt();
                                            recordRescues = in.readInt();
                                            recordShots = in.readInt();
                                            recordHits = in.readInt();
                                            recordDeaths = in.readInt();
                                            recordTime = in.readInt();
                                            recordBonus = in.readInt();
                                            recordPlays = in.readInt();
                                            playerName = in.readUTF().toCharArray();
                                            // A count comes first, and the name and score tables
                                            // are rebuilt to exactly that size.
                                            int count = in.readInt();
                                            highScoreNames = new char[count][];
                                            setHighScoreTable(new int[count]);
                                            for (int k = 0; k < count; k++) {
                                                highScoreNames[k] = in.readUTF().toCharArray();
                                                highScores[k] = in.readInt();
                                            }
                                            lastName = in.readUTF().toCharArray();
                                            lastScore = in.readInt();
                                            // Ten stage result ints, then three pairs of an int
                                            // passed to setMedal and a short medal count.
                                            for (int k = 0; k < 10; k++) {
                                                this.stageResults[k] = in.readInt();
                                            }
                                            for (int k = 0; k < 3; k++) {
                                                setMedal(k, in.readInt());
                                                medalCounts[k] = in.readShort();
                                            }
                                            finaleShown = in.readBoolean();
                                        } finally {
                                            in.close();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Marked loaded even when the record was missing or broken, so
                                // later code sees the defaults as the loaded progress.
                                progressLoaded = true;
                                break;
                            }
                        // Step 15 reads the settings from record "b" in fixed order: music,
                        // auto-fire, sound, difficulty, controls, tutorial.
                        case 15:
                            {
                                byte[] record = readRecord("b");
                                if (record != null) {
                                    ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                                    DataInputStream in = new DataInputStream(bytes);
                                    try {
                                        try {
                                            setMusic(in.readBoolean());
                                            autoFireOn = in.readBoolean();
                                            setSound(in.readBoolean());
                                            difficulty = in.readInt();
                                            setControls(in.readInt());
                                            tutorialEnabled = in.readBoolean();
                                        } finally {
                                            in.close();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Also set when the record was absent or failed to parse.
                                settingsLoaded = true;
                                break;
                            }
                        // Step 16 sets the soft key labels from text ids. Several labels share id
                        // 0 or 1.
                        case 16:
                            okText = Element.getText(0);
                            backText = Element.getText(3);
                            selectText = Element.getText(0);
                            confirmText = Element.getText(0);
                            cancelText = Element.getText(1);
                            noText = Element.getText(1);
                            pauseText = Element.getText(4);
                            menuText = Element.getText(2);
                            continueText = Element.getText(0);
                            exitText = Element.getText(1);
                            skipText = Element.getText(7);
                            Element.getText(6);
                            Element.getText(7);
                            break;
                        case 17:
                            // Step 17 sets up the fonts. White and yellow each list the other as
                            // fallback, and yellow becomes the active font.
                            Element.initFonts();
                            Element.registerFont(new int[]{74}, "/fontmetalyellow.font", "/fontmetalyellow.png");
                            Element.registerFont(new int[]{73}, "/fontmetalwhite.font", "/fontmetalwhite.png");
                            Element.registerFont(new int[]{81}, "/fontmetalwhitebig.font", "/fontmetalwhitebig.png");
                            Element.registerFont(new int[]{82}, "/fontscorewhitebig.font", "/fontscorewhitebig.png");
                            yellowFont = new Element(74, false, false);
                            whiteFont = new Element(73, false, false);
                            whiteFont.setFallbacks(new Element[]{yellowFont});
                            yellowFont.setFallbacks(new Element[]{whiteFont});
                            this.bigFont = new Element(81, false, false);
                            scoreFont = new Element(82, false, false);
                            activeFont = yellowFont;
                            break;
                        case 18:
                            try {
                                // Step 18 blocks the thread for a full second, so the frame that
                                // runs it always goes past the 100 ms budget.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            break;
                        default:
                            break;
                    }
                    // The index wraps around the queue. For example, with steps of 30 ms each,
                    // four run in one frame: the budget check sees 30, 60 and 90, then stops at
                    // 120.
                    loadIndex = (loadIndex + 1) % loadSteps.length;
                    if (--loadRemaining > 0) {
                        if (System.currentTimeMillis() - startTime < 100) {
                            continue;
                        }
                        break;
                    }
                    // Queue finished; loadSteps is dropped, so a new queue must be built before
                    // more steps can run.
                    loadRemaining = 0;
                    loadSteps = null;
                    break;
                }
            } else if (!splashWait) {
                loadProgress = 0;
            }
            // The upgrade handler runs every frame once it exists, before the screen logic.
            if (hasUpgrade() && upgradeHandler instanceof Element) {
                ((Element) upgradeHandler).update(this);
            }
            // Each screen id gets its own logic. Returning early skips the rest of the frame after
            // a screen change.
            screenSwitch: switch (getScreen()) {
                case 0:
                    // Screen 0 loads its image once. When its transition reports -4096, it
                    // prepares the slide from frame 32 of the main menu pack and moves to screen
                    // 1.
                    if (iplayImage == null) {
                        iplayImage = Element.loadImage("/iplay.png");
                    }
                    if (getTransition() == -4096) {
                        Element.clearCache();
                        int[] rect = this.tmpRect;
                        if (menuPacks[0] == null) {
                            menuPacks[0] = Element.loadPack("/menu.uspac",
                                    "/menu.png,/menu0metalplate.png,/menu0darkmetal.png,/menu0transitionpattern.png");
                        }
                        menuPacks[0].getFrameRect(32, rect);
                        slideWidth = rect[2];
                        slideHeight = rect[3];
                        slideX = slideWidth;
                        slidePhase = -1;
                        pendingScroll = 0;
                        setScreen(1);
                        return;
                    }
                    break;
                // Screens 1, 2 and 12 go to menu screen 6 when their transition ends, screen 3
                // goes to 7, and screens 4 and 5 first open menus 27 and 25.
                case 1:
                case 2:
                case 12:
                    if (getTransition() == -4096) {
                        setScreen(6);
                        return;
                    }
                    break;
                case 3:
                    if (getTransition() == -4096) {
                        setScreen(7);
                        return;
                    }
                    break;
                case 4:
                    if (getTransition() == -4096) {
                        openMenu(27);
                        setScreen(6);
                        return;
                    }
                    break;
                case 5:
                    if (getTransition() == -4096) {
                        openMenu(25);
                        setScreen(6);
                        return;
                    }
                    break;
                case 6:
                case 7:
                case 8:
                case 14:
                    {
                        // Input is handled only if menuTime was already above zero before this
                        // frame, so a menu's first frame only starts its clock.
                        long previousMenuTime = this.menuTime;
                        if (this.menuId == 3 || this.menuId == 4 || this.menuId == 5) {
                            menuMarkTime = this.menuTime;
                        }
                        this.menuTime += (long) delta;
                        tickTime += (long) delta;
                        if (previousMenuTime > 0L) {
                            // Input type 1 skips only the slider step; list navigation and the
                            // soft keys below still run.
                            int inputType = this.menu.getInputType();
                            if (inputType != 1) {
                                boolean changed = false;
                                // The active slider moves by one per press and clamps to 0..limit.
                                // When paged, one key jumps by pageStep up to size - 1. For
                                // example, size 20, step 5 and value 12 give 17, but value 16
                                // stays, since 16 >= 15.
                                if (selectedSlider != -1) {
                                    int base = selectedSlider * 7;
                                    boolean horizontal = sliderData[base + 5] == 1;
                                    short value = sliderData[base + 0];
                                    int limit = sliderData[base + 2];
                                    short size = sliderData[base + 4];
                                    short pageStep = sliderData[base + 1];
                                    boolean paged = sliderData[base + 6] == 1;
                                    short newValue;
                                    if (!keyPressed(horizontal ? 262208 : 65792)) {
                                        if (keyPressed(horizontal ? 131088 : 32772)) {
                                            newValue = (short) Math.max(value - 1, 0);
                                        } else if (!paged) {
                                            newValue = value;
                                        } else if (!keyPressed(16416) || value >= size - pageStep) {
                                            newValue = value;
                                        } else {
                                            newValue = (short) Math.min(value + pageStep, size - 1);
                                        }
                                    } else if (value >= limit) {
                                        newValue = value;
                                    } else {
                                        newValue = (short) Math.min(value + 1, limit);
                                    }
                                    sliderData[base + 0] = newValue;
                                    changed = value != newValue;
                                }
                                // The menu redraws only when the slider value really changed.
                                if (changed) {
                                    refreshMenu(this.menu, this.menuId);
                                }
                            }
                            // Text-entry menus use a separate key set for navigation and back
                            boolean textEntry = inputType == 4 || inputType == 8;
                            if (inputType != 4) {
                                if (inputType != 8) {
                                    if (textEntry && keyPressed(65536) || !textEntry && keyPressed(65792)) {
                                        this.menu.next();
                                    } else if (textEntry && keyPressed(32768) || !textEntry && keyPressed(32772)) {
                                        // Menus 14, 15 and 42 do not move back past the first
                                        // item; others call previous() freely.
                                        if (this.menuId != 14 && this.menuId != 15 && this.menuId != 42) {
                                            this.menu.previous();
                                        } else if (this.menu.getCursor() > 0) {
                                            this.menu.previous();
                                        }
                                    } else if (keyPressed(131088) || keyPressed(262208)) {
                                        int id = this.menuId;
                                        int current = getScreen();
                                        if (current == 1 || current == 2 || current == 3 || current == 4 || current == 5
                                                || current == 6 || current == 7) {
                                            if (id == 9) {
                                                openMenu(10);
                                            } else if (id == 10) {
                                                openMenu(9);
                                            }
                                        }
                                    }
                                } else {
                                    // Digit entry: the caret blinks every 500 ms. Keys 15 and 16
                                    // cancel, key 17 deletes, and digits append until
                                    // maxCodeLength is reached.
                                    if (!this.composing && (caretTimer -= delta) < 0) {
                                        caretTimer = 500;
                                        caretVisible = !caretVisible;
                                        repaintMenu();
                                    }
                                    if (wasPressed(15)) {
                                        cancelInput();
                                    } else if (wasPressed(16)) {
                                        cancelInput();
                                    } else if (wasPressed(17)) {
                                        deleteCodeChar();
                                    } else if (codeChars.length < maxCodeLength) {
                                        for (int k = 0; k < digitChars.length; k++) {
                                            if (wasPressed(0 + k)) {
                                                char digit = digitChars[k];
                                                // The code grows one character at a time into a new,
                                                // longer array.
                                                char[] longer = new char[codeChars.length + 1];
                                                System.arraycopy(codeChars, 0, longer, 0, codeChars.length);
                                                longer[codeChars.length] = digit;
                                                codeChars = longer;
                                                repaintMenu();
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!this.composing && (caretTimer -= delta) < 0) {
                                    caretTimer = 500;
                                    caretVisible = !caretVisible;
                                    repaintMenu();
                                }
                                // Key 10 toggles case. If a letter is still open it is rewritten,
                                // and its timeout restarts at 1000 ms.
                                if (wasPressed(10)) {
                                    lowerCase = !lowerCase;
                                    if (this.composing) {
                                        replaceLastChar(keyChars[this.activeKey][this.charIndex]);
                                    }
                                    keyTimeout = 1000;
                                } else if (wasPressed(15)) {
                                    cancelInput();
                                } else if (wasPressed(16)) {
                                    cancelInput();
                                } else if (wasPressed(17)) {
                                    deleteNameChar();
                                } else {
                                    // Multi-tap entry: repeated presses of a key cycle through its letters
                                    for (int k = 0; k < keyChars.length; k++) {
                                        if (wasPressed(0 + k)) {
                                            // A repeat press of the same key while its letter is
                                            // still open moves to the next letter. For example,
                                            // key 2 runs a, b, c, 2 and back to a, and the last
                                            // name character is replaced each time.
                                            if (this.activeKey == k && keyChars[k].length > 1) {
                                                this.charIndex = (this.charIndex + 1) % keyChars[k].length;
                                                replaceLastChar(keyChars[k][this.charIndex]);
                                            } else if (nameChars.length < maxNameLength) {
                                                this.activeKey = k;
                                                this.charIndex = 0;
                                                this.composing = true;
                                                char letter = keyChars[k][0];
                                                char[] longer = new char[nameChars.length + 1];
                                                System.arraycopy(nameChars, 0, longer, 0, nameChars.length);
                                                int length = nameChars.length;
                                                if (!lowerCase) {
                                                    letter = Character.toUpperCase(letter);
                                                }
                                                longer[length] = letter;
                                                nameChars = longer;
                                                repaintMenu();
                                            }
                                            // Keys with one character, such as 0, 1 and 11, get a
                                            // 1 ms timeout, so their letter commits on the next
                                            // frame.
                                            if (keyChars[k].length > 1) {
                                                keyTimeout = 1000;
                                            } else {
                                                keyTimeout = 1;
                                            }
                                        }
                                    }
                                    // When the timeout runs out, the open letter commits:
                                    // activeKey becomes -1, composing ends and the caret shows at
                                    // once.
                                    if (keyTimeout > 0) {
                                        keyTimeout -= delta;
                                        if (keyTimeout <= 0) {
                                            keyTimeout = 0;
                                            this.activeKey = -1;
                                            caretTimer = 500;
                                            caretVisible = true;
                                            this.charIndex = 0;
                                            this.composing = false;
                                            repaintMenu();
                                        }
                                    }
                                }
                            }
                            // pick() results: -3 means nothing, -2 go back, -1 handle the item in
                            // this menu, and any other value is a menu id to open.
                            if (textEntry && keyPressed(16384) || !textEntry && keyPressed(16416)) {
                                goBack();
                            } else if (!keyPressed(2097152)) {
                                if (keyPressed(4194304)) {
                                    char[] label = this.rightSoftKey;
                                    int choice = this.menu.pick(label);
                                    if (choice != -3) {
                                        if (choice != -2) {
                                            if (choice != -1) {
                                                openMenu(choice);
                                            } else {
                                                handleMenu(this.menu, this.menuId, label);
                                            }
                                        } else {
                                            goBack();
                                        }
                                    }
                                }
                            } else {
                                char[] label = this.leftSoftKey;
                                int choice = this.menu.pick(label);
                                if (choice != -3) {
                                    if (choice != -2) {
                                        if (choice == -1) {
                                            handleMenu(this.menu, this.menuId, label);
                                        } else {
                                            openMenu(choice);
                                        }
                                    } else {
                                        goBack();
                                    }
                                }
                            }
                        }
                        // Once menuTime passes the menu's duration, onMenuTimeout runs on every
                        // later frame on screens 6 and 7, not just once.
                        int duration = this.menu.getDuration();
                        if (duration != -1 && this.menuTime > duration) {
                            int id = this.menuId;
                            int current = getScreen();
                            if (current == 6 || current == 7) {
                                onMenuTimeout(id);
                            }
                        }
                        int interval = this.menu.getInterval();
                        if (interval != -1 && tickTime > interval) {
                            // Subtracting rather than resetting keeps the extra time. For example,
                            // interval 500 with tickTime 530 leaves 30 toward the next tick.
                            tickTime -= (long) interval;
                            int id = this.menuId;
                            int current = getScreen();
                            if (current != 6 && current != 7) {
                                break;
                            }
                            // Menus 3 and 5 flip flashToggle each tick; menu 1 counts
                            // demoCountdown down from 10, so it acts on the 11th tick.
                            if (id != 3 && id != 5) {
                                if (id == 1) {
                                    demoCountdown--;
                                    if (demoCountdown < 0) {
                                        demoCountdown = 0;
                                        // Settings are saved only if progress saved. Either
                                        // failure opens menu 29, and success leads to the upgrade
                                        // menus or menu 3.
                                        if (saveProgress(-1) && saveSettings(-1)) {
                                            if (hasUpgrade()) {
                                                // With no unlocks, the upgrade menu is prepared and
                                                // attached to the handler instead of being opened.
                                                if (getUnlocks(false).length == 0) {
                                                    prepareMenu(31);
                                                    upgradeMenu.attach(upgradeHandler);
                                                } else {
                                                    openMenu(31);
                                                }
                                            } else {
                                                openMenu(3);
                                            }
                                        } else {
                                            openMenu(29);
                                        }
                                        demoCountdown = 0;
                                        return;
                                    }
                                }
                                break;
                            }
                            flashToggle = !flashToggle;
                            return;
                        }
                        break;
                    }
                case 9:
                    switch (playState) {
                        case 1:
                            {
                                // playState 1 is live play; the blocks below run in order: input,
                                // scrolling, objects, player or vehicle, level end, triggers,
                                // boss, enemies, bullets, effects, ticker, hints and respawn.
                                scrollTicks += 80;
                                // The left soft key during the tutorial ends it and turns it off
                                // for later stages.
                                if (this.screen.tutorialActive && keyPressed(2097152)) {
                                    endTutorial();
                                    this.screen.tutorialEnabled = false;
                                    this.leftSoftKey = null;
                                    activeMessage = -1;
                                }
                                if (keyPressed(4194304) && !keyPressed(2097152)) {
                                    openPause(false);
                                }
                                if (keyPressed(2097152)) {
                                    resetWeapon(true);
                                }
                                // scrollSpeed is per second. For example, delta 80 at speed 250
                                // scrolls 20 per frame. scrollRemaining is signed; on overshoot
                                // scrollPos snaps to scrollGoal - scrollSpeed.
                                int scrollStep = delta * scrollSpeed / 1000;
                                if (scrollRemaining > 0) {
                                    scrollRemaining -= scrollStep;
                                    scrollPos -= scrollStep;
                                    if (scrollRemaining < 0) {
                                        scrollRemaining = 0;
                                        scrollPos = scrollGoal - scrollSpeed;
                                    }
                                }
                                if (scrollRemaining < 0) {
                                    scrollRemaining += scrollStep;
                                    scrollPos += scrollStep;
                                    if (scrollRemaining > 0) {
                                        scrollRemaining = 0;
                                        scrollPos = scrollGoal - scrollSpeed;
                                    }
                                }
                                frameCount++;
                                // Objects whose box overlaps the 180 px view get a sprite and
                                // on-screen flag 7; sprites outside the view are dropped and
                                // rebuilt later.
                                if (this.screen.stagePacks[29] != null) {
                                    int viewRight = scrollX + 15 * (12 << 12);
                                    for (int k = 0; k < objectCount; k++) {
                                        int base = k * 8;
                                        objectData[base + 7] = 0;
                                        if (objectData[base + 0] == 1) {
                                            int type = objectData[base + 2];
                                            int left = objectData[base + 3] + objectBoxes[type * 4 + 0];
                                            // The addition binds before the shift, so the object's
                                            // right edge in pixels is turned to fixed point before
                                            // it is compared with scrollX.
                                            if (left + objectBoxes[type * 4 + 2] << 12 >= scrollX && left << 12 <= viewRight) {
                                                objectData[base + 7] = 1;
                                                int resolution = this.screen.getResolution();
                                                if (this.objectSprites[k] == null) {
                                                    this.objectSprites[k] = new Element(this.screen.stagePacks[29], 0, true);
                                                    // Some types start on animation variant 1 depending
                                                    // on resolution: type 4 at resolution 2, and types 0
                                                    // and 1 at resolution 3.
                                                    if (resolution == 2 && type == 4
                                                            || resolution == 3 && (type == 0 || type == 1)) {
                                                        this.objectSprites[k].setAnim(0 + type, 1, 0, true);
                                                    } else {
                                                        this.objectSprites[k].setAnim(0 + type, 0, 0, true);
                                                    }
                                                } else if (resolution != 2 || type != 5
                                                        || getPlayerX() >= objectData[base + 3] << 12) {
                                                    // At resolution 2, type 5 objects animate only once
                                                    // the player reaches their x; everything else
                                                    // animates every visible frame.
                                                    this.objectSprites[k].animate();
                                                }
                                            } else if (this.objectSprites[k] != null) {
                                                this.objectSprites[k] = null;
                                            }
                                        } else {
                                            this.objectSprites[k] = null;
                                        }
                                    }
                                }
                                // On-foot branch. The player moves, the gun is handled and shots
                                // spawn here; moved feeds scrollBy below.
                                if (!isRiding()) {
                                    int oldPose = this.poseState;
                                    int moveX = 0;
                                    int moved;
                                    if (!isDying()) {
                                        updateFall();
                                        // The death animation starts once, on the first frame dead
                                        // is set while not jumping.
                                        if (dead && !jumping && !deathAnimStarted) {
                                            this.playerSprite.playAnim(40);
                                            deathAnimStarted = true;
                                        }
                                        // Power types react on countdown: type 2 starts flashing
                                        // as it crosses 30 frames, and type 1 holds at 1 when it
                                        // runs out and arms a 12-frame respawnTimer.
                                        if (!isDying() && this.powerTimer > 0) {
                                            int oldTimer = this.powerTimer;
                                            this.powerTimer--;
                                            if (this.powerTimer > 0) {
                                                switch (powerType) {
                                                    case 2:
                                                        if (oldTimer > 30 && this.powerTimer <= 30) {
                                                            setFlashing(true);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                switch (powerType) {
                                                    case 1:
                                                        this.powerTimer = 1;
                                                        if (respawnTimer == 0) {
                                                            respawnTimer = 12;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                        // fireDelay counts down to -1 and then stops.
                                        if (fireDelay >= 0) {
                                            fireDelay--;
                                        }
                                        boolean tutorial = this.screen.tutorialActive;
                                        boolean fired = false;
                                        boolean burstFired = false;
                                        boolean canAct = false;
                                        boolean autoShot = false;
                                        // When the player has fallen, or the level is done and no
                                        // ticker shows, control is taken away and the player walks
                                        // right at 20480, 5 px in fixed point.
                                        if (!grounded && !dead && !isDying()
                                                && (fallen || levelDone && !this.screen.isTickerShown())) {
                                            moveX = scale(20480);
                                            facingRight = true;
                                            setPose(1, true);
                                        } else if (grounded && keyHeld(25677823)) {
                                            if (!this.stunned && !dead) {
                                                canAct = true;
                                                if (this.screen.autoFireOn && !tutorial) {
                                                    autoShot = tryAutoFire(false);
                                                }
                                            }
                                        } else {
                                            // With no key held, the player stands unless mid-jump,
                                            // and crouch is released.
                                            if (!jumping && !dead) {
                                                setPose(0, true);
                                            }
                                            crouching = false;
                                            if (this.screen.autoFireOn && !tutorial) {
                                                autoShot = tryAutoFire(false);
                                            }
                                        }
                                        // Touch fire bits stay only on frames where tryAutoFire
                                        // reported a shot.
                                        if (!autoShot) {
                                            touchKeys = 0;
                                        }
                                        if (canAct || autoShot) {
                                            // A fresh press of key 1 calls shoot(true). In the
                                            // tutorial this also completes hint 10 and unlocks the
                                            // controls.
                                            if (keyPressed(1) && !wasHeld(1L)) {
                                                shoot(true);
                                                if (this.screen.tutorialActive && !this.screen.isHintDone(10)
                                                        && this.screen.canShowHint(9)) {
                                                    this.screen.markHint(10);
                                                    this.screen.showHint(-1, 0);
                                                    this.controlsLocked = false;
                                                    this.screen.hintStates[11] = 0;
                                                    pauseHints();
                                                }
                                            } else {
                                                // A fresh fire press or an auto shot calls
                                                // shoot(false). The first time in the tutorial it
                                                // completes hint 2, shows hint 5 with a very long
                                                // duration and schedules the next hint.
                                                if (keyHeld(16416) && !wasHeld(16416) || autoShot) {
                                                    shoot(false);
                                                    if (this.screen.tutorialActive && !this.screen.isHintDone(2)) {
                                                        this.screen.showHint(-1, 0);
                                                        this.screen.markHint(2);
                                                        this.screen.showHint(5, 2147473647);
                                                        this.controlsLocked = false;
                                                        scheduleHint((long) 17067);
                                                    }
                                                }
                                                // Keys 2 and 8 or touch bits 0xa fire straight with
                                                // gun pose 0. facingRight is set from a fresh key 8
                                                // press, and crouch ends.
                                                if (keyHeld(2) && !wasHeld(2) || keyHeld(8) && !wasHeld(8)
                                                        || (touchKeys & 0xa) != 0) {
                                                    facingRight = keyHeld(8) && !wasHeld(8);
                                                    shoot(false);
                                                    fired = true;
                                                    setGunPose(0, weaponIndex == 2 || weaponIndex == 3);
                                                    crouching = false;
                                                } else if (keyHeld(128) && !wasHeld(128) || keyHeld(512) && !wasHeld(512)
                                                        || (touchKeys & 0x280) != 0) {
                                                    // Keys 128 and 512 fire with gun pose 4. Facing
                                                    // changes only when touch bits were not the trigger.
                                                    if ((touchKeys & 0x280) == 0) {
                                                        facingRight = keyHeld(512) && !wasHeld(512);
                                                    }
                                                    shoot(false);
                                                    fired = true;
                                                    setGunPose(4, weaponIndex == 2 || weaponIndex == 3);
                                                }
                                            }
                                        }
                                        // The tutorial chain: each step needs the previous hint
                                        // done and a marker or key. It marks its hint, clears the
                                        // current one, shows the next, resets the hint state and
                                        // sets the key it expects.
                                        if (this.screen.tutorialActive) {
                                            if (!this.screen.isHintDone(4) && this.screen.canShowHint(2) && keyHeld(8)
                                                    && !wasHeld(8)) {
                                                this.screen.markHint(4);
                                                this.screen.showHint(-1, 0);
                                                this.screen.showHint(10, -2147473647);
                                                this.screen.resetHint();
                                                expectKey(8);
                                            }
                                            if (this.screen.isHintDone(4) && !this.screen.isHintDone(5)
                                                    && this.screen.reachedHintPoint(14)) {
                                                this.screen.markHint(5);
                                                this.screen.showHint(-1, 0);
                                                this.screen.showHint(0, -2147473647);
                                                this.screen.resetHint();
                                                expectKey(2);
                                            }
                                            if (!this.screen.isHintDone(6) && this.screen.canShowHint(0)
                                                    && this.screen.reachedHintPoint(13)) {
                                                this.screen.markHint(6);
                                                this.screen.showHint(-1, 0);
                                                this.screen.showHint(8, -2147473647);
                                                this.screen.resetHint();
                                                expectKey(512);
                                            }
                                            if (!this.screen.isHintDone(7) && this.screen.canShowHint(8)
                                                    && this.screen.reachedHintPoint(12)) {
                                                this.screen.markHint(7);
                                                this.screen.showHint(-1, 0);
                                                this.screen.showHint(11, -2147473647);
                                                this.screen.resetHint();
                                                expectKey(512);
                                            }
                                            if (this.screen.isHintDone(7) && !this.screen.isHintDone(8)
                                                    && this.screen.reachedHintPoint(11)) {
                                                this.screen.markHint(8);
                                                this.screen.showHint(-1, 0);
                                                this.screen.showHint(6, -2147473647);
                                                this.screen.resetHint();
                                                expectKey(128);
                                            }
                                            // The last step unlocks the controls, schedules the
                                            // next hint and starts the 1000 ms timer that ends the
                                            // wave in endMode 1.
                                            if (!this.screen.isHintDone(9) && this.screen.canShowHint(6)
                                                    && this.screen.reachedHintPoint(10)) {
                                                this.screen.markHint(9);
                                                this.screen.showHint(-1, 0);
                                                this.controlsLocked = false;
                                                pauseHints();
                                                scheduleHint((long) 17067);
                                                GameScreen game = this.screen;
                                                game.tutorialEnding = true;
                                                game.tutorialTimer = 1000;
                                            }
                                        }
                                        // The gun frame steps one frame per tick toward gunTarget.
                                        // Each step fires one burst bullet while the fire key is
                                        // released.
                                        if (gunFrame != gunTarget) {
                                            int nextFrame;
                                            if (gunFrame > gunTarget) {
                                                nextFrame = gunFrame - 1;
                                            } else {
                                                nextFrame = gunFrame + 1;
                                            }
                                            setGunFrame(nextFrame);
                                            if (burstCount > 0 && !keyHeld(16416)) {
                                                fireBullet();
                                                burstFired = true;
                                                burstCount--;
                                            }
                                        }
                                        // Jumping, crouching and walking need canAct and unlocked
                                        // controls. Jumps and crouches react only to fresh
                                        // presses.
                                        if (canAct && !this.controlsLocked) {
                                            if (keyHeld(32772) && !wasHeld(32772L)) {
                                                jump(false, scale(-65536));
                                                if (this.screen.tutorialActive && !this.screen.isHintDone(3)
                                                        && this.screen.canShowHint(1)) {
                                                    this.screen.showHint(-1, 0);
                                                    this.screen.markHint(3);
                                                }
                                            }
                                            if (keyHeld(65792) && !wasHeld(65792L)) {
                                                // Pressing down mid-jump aims the gun down with pose
                                                // 4; on the ground it crouches once and cancels any
                                                // burst.
                                                if (!jumping) {
                                                    if (!crouching && !jumping) {
                                                        crouching = true;
                                                        burstCount = 0;
                                                        setGunPose(2, true);
                                                        setPose(4, false);
                                                    }
                                                } else {
                                                    fired = true;
                                                    setGunPose(4, true);
                                                }
                                            } else {
                                                crouching = false;
                                            }
                                            // Walking moves 20480 (5 px), crawling 8192 (2 px). A
                                            // blocked crawl moves 0, and moveState other than 1
                                            // drops runBoost.
                                            if (keyHeld(131088) && !wasHeld(131088L)) {
                                                moveX = scale(-20480);
                                                facingRight = false;
                                                if (!jumping) {
                                                    if (crouching) {
                                                        if (crouchBlocked) {
                                                            moveX = 0;
                                                            setPose(4, true);
                                                        } else {
                                                            setPose(5, true);
                                                            moveX = scale(-8192);
                                                        }
                                                    } else {
                                                        if (moveState != 1) {
                                                            runBoost = false;
                                                        }
                                                        setPose(1, true);
                                                    }
                                                }
                                            } else if (keyHeld(262208) && !wasHeld(262208L)) {
                                                // The first step right after hint 2 shows hints 5
                                                // and 3 for 2000 ms each and marks hints 0 and 1.
                                                if (this.screen.tutorialActive && !this.screen.isHintDone(0)
                                                        && this.screen.isHintDone(2)) {
                                                    this.screen.showHint(5, 2000);
                                                    this.screen.markHint(0);
                                                    this.screen.showHint(3, 2000);
                                                    this.screen.markHint(1);
                                                }
                                                moveX = scale(20480);
                                                facingRight = true;
                                                if (!jumping) {
                                                    if (crouching) {
                                                        if (crouchBlocked) {
                                                            moveX = 0;
                                                            setPose(4, true);
                                                        } else {
                                                            setPose(5, true);
                                                            moveX = scale(8192);
                                                        }
                                                    } else {
                                                        if (moveState != 1) {
                                                            runBoost = false;
                                                        }
                                                        setPose(1, true);
                                                    }
                                                }
                                            } else if (!jumping && !crouching) {
                                                setPose(0, true);
                                            } else if (crouching) {
                                                setPose(4, true);
                                            }
                                        }
                                        // A burst not handled by a gun step fires on odd counts
                                        // only. For example, count 4 fires at 3 and at 1, so two
                                        // shots.
                                        if (burstCount > 0 && !keyHeld(16416) && !burstFired) {
                                            if ((burstCount & 1) == 1) {
                                                fireBullet();
                                            }
                                            burstCount--;
                                        }
                                        if (this.poseState == 2) {
                                            applyPose(true);
                                        }
                                        // The gun returns to pose 2 unless it fired this frame and
                                        // gunFrame is below 5.
                                        if (!fired || gunFrame >= 5) {
                                            setGunPose(2, false);
                                        }
                                        // The animation restarts only when the pose changed this
                                        // frame.
                                        if (this.poseState != oldPose) {
                                            startAnim(moveState, animLoop, false);
                                        }
                                        // Bounds flag 2 mirrors the box for a left-facing sprite,
                                        // and the box is moved to the position after this frame's
                                        // step.
                                        this.playerSprite.getBounds(this.playerBox, !facingRight ? 2 : 0);
                                        this.playerBox[0] += this.playerX + moveX + 0 >> 12;
                                        this.playerBox[1] += this.playerY >> 12;
                                        // move() resolves the step against the map and returns how
                                        // far the player went, which scrollBy uses.
                                        moved = move(moveX, delta, true, this.playerBox, false);
                                        // A pending shot spawns only on a frame whose player frame
                                        // has the muzzle point, 62 or 80 by character. Until then
                                        // weaponType stays set.
                                        if (this.weaponType >= 0) {
                                            int muzzleTag;
                                            if (playerCharacter != 1) {
                                                muzzleTag = 62;
                                            } else {
                                                muzzleTag = 80;
                                            }
                                            if (this.playerSprite.getFrames().findPoint(this.tmpRect,
                                                    this.playerSprite.getFrame(), muzzleTag) != null) {
                                                GameScreen game = this.screen;
                                                fireDelay = game.fireRates[game.weaponIndex];
                                                int startX = this.playerX;
                                                int offsetX;
                                                if (!facingRight) {
                                                    offsetX = -this.tmpRect[0];
                                                } else {
                                                    offsetX = this.tmpRect[0];
                                                }
                                                boolean aimed = false;
                                                int angle = 0;
                                                int shotY = this.playerY + (this.tmpRect[1] << 12);
                                                int shotX = startX + (offsetX << 12);
                                                // Two frame points give the barrel direction for
                                                // angleOf. For a left-facing player the angle is
                                                // reflected as 12867 - angle.
                                                if (playerCharacter == 1
                                                        ? this.playerSprite.getFrames().findPoint(this.tmpRect,
                                                                this.playerSprite.getFrame(), 80) != null
                                                        && this.playerSprite.getFrames().findPoint(tmpRect2,
                                                                this.playerSprite.getFrame(), 79) != null
                                                        : this.playerSprite.getFrames().findPoint(this.tmpRect,
                                                                this.playerSprite.getFrame(), 62) != null
                                                        && this.playerSprite.getFrames().findPoint(tmpRect2,
                                                                this.playerSprite.getFrame(), 61) != null) {
                                                    aimed = true;
                                                }
                                                if (aimed) {
                                                    angle = angleOf(this.tmpRect[0] - tmpRect2[0],
                                                            this.tmpRect[1] - tmpRect2[1]);
                                                    if (!facingRight) {
                                                        angle = 12867 - angle;
                                                    }
                                                }
                                                // Weapon 1 adds a random spread from
                                                // Element.randomInt(402) and wraps it into 0..25734.
                                                if (this.screen.weaponIndex == 1) {
                                                    angle = (angle + Element.randomInt(402) + 25735) % 25735;
                                                }
                                                boolean allowed = true;
                                                // Weapon types 2, 3 and 4 refuse angles in four
                                                // bands of 3216 each. A refused shot keeps
                                                // weaponType set, so it is tried again on the next
                                                // frame with the muzzle point.
                                                if (this.weaponType == 4 || this.weaponType == 2 || this.weaponType == 3) {
                                                    angle = (angle + 25735) % 25735;
                                                    if (1608 < angle && angle < 4824 || 14472 < angle && angle < 17688) {
                                                        allowed = false;
                                                    } else if (8040 < angle && angle < 11256
                                                            || 20904 < angle && angle < 24120) {
                                                        allowed = false;
                                                    }
                                                }
                                                if (allowed) {
                                                    if (spawnBullet(this.weaponType, shotX, shotY, angle,
                                                            this.screen.damageOf(this.weaponType)) >= 0) {
                                                        // Weapons 0 and 5 never spend ammo. Others spend one
                                                        // per shot and reset the weapon when empty. Type 6
                                                        // spends a bomb instead.
                                                        if (this.weaponType != 6) {
                                                            if (weaponIndex != 0 && weaponIndex != 5) {
                                                                ammo[weaponIndex]--;
                                                                if (ammo[weaponIndex] <= 0) {
                                                                    burstCount = 0;
                                                                    weaponsLeft--;
                                                                    this.screen.activeMessage = -1;
                                                                    resetWeapon(false);
                                                                }
                                                            }
                                                        } else {
                                                            bombsThrown++;
                                                            bombs--;
                                                        }
                                                    }
                                                    this.weaponType = -1;
                                                }
                                            }
                                        }
                                        // Ground type 1 forces pose 3 while the player is alive.
                                        if (groundType == 1 && !dead) {
                                            setPose(3, false);
                                        }
                                    } else {
                                        // While dying, only the fall runs; the pose returns to 0
                                        // when updateFall reports true, and there is no horizontal
                                        // move.
                                        if (updateFall()) {
                                            setPose(0, true);
                                        }
                                        moved = 0;
                                    }
                                    scrollBy(moved);
                                    // An empty vehicle is handled even while on foot. It is
                                    // dropped once fully scrolled off the left on normal stages,
                                    // and a parked one is removed when exitTimer runs out.
                                    if (vehicleActive) {
                                        if (!this.screen.isBossStage(this.screen.stageIndex)) {
                                            this.vehicleSprite.getBounds(this.vehicleBox, facingRight ? 0 : 2);
                                            if (this.vehicleX + (Element.right(this.vehicleBox) << 12) < this.screen.scrollX) {
                                                vehicleActive = false;
                                            }
                                        }
                                        if (vehicleParked && exitTimer > 0 && --exitTimer <= 0) {
                                            destroyVehicle();
                                            vehicleActive = false;
                                        }
                                        if (vehicleDriving) {
                                            updateVehicle();
                                            int[] hitbox = getVehicleBox();
                                            boolean hitBoss;
                                            // A driven vehicle ramming a type 2 boss checks frames
                                            // 36 and 37 shifted to the boss's pixel position. A
                                            // hit scores 100 if hitBoss reports true and destroys
                                            // the vehicle.
                                            if (bossType != -1 && bossType == 2) {
                                                GameScreen game = this.screen;
                                                int bossLeft = game.bossX >> 12;
                                                int bossTop = game.bossY + game.bossOffset >> 12;
                                                game.tmpRect = game.bossSprite.getFrameRect(36, game.tmpRect);
                                                game.tmpRect[0] += bossLeft;
                                                game.tmpRect[1] += bossTop;
                                                boolean touching = Element.intersects(game.tmpRect, hitbox);
                                                if (!touching) {
                                                    game.tmpRect = game.bossSprite.getFrameRect(37, game.tmpRect);
                                                    game.tmpRect[0] += bossLeft;
                                                    game.tmpRect[1] += bossTop;
                                                    if (Element.intersects(game.tmpRect, hitbox)) {
                                                        touching = true;
                                                    }
                                                }
                                                if (touching) {
                                                    if (game.hitBoss(game.screen.damageOf(10), (Element) null)) {
                                                        game.screen.addScore(100);
                                                    }
                                                    hitBoss = true;
                                                } else {
                                                    hitBoss = false;
                                                }
                                            } else {
                                                hitBoss = false;
                                            }
                                            if (hitBoss) {
                                                destroyVehicle();
                                            }
                                            // Only the first live, hittable enemy it touches is
                                            // damaged each frame, for 100 points; the vehicle is
                                            // destroyed when that enemy's data[60] is 0.
                                            int k = 0;
                                            while (k < this.screen.enemyCount) {
                                                Element enemy = this.screen.enemies[k];
                                                if (enemy == null || !enemy.isAlive() || enemy.data[55] == 1
                                                        || !Element.intersects(hitbox, enemy.getHitbox())) {
                                                    k++;
                                                    continue;
                                                }
                                                enemy.damage(damageOf(10), 2);
                                                addScore(100);
                                                if (enemy.data[60] == 0) {
                                                    destroyVehicle();
                                                }
                                                break;
                                            }
                                            // The vehicle reuses the player physics. Player
                                            // position and speeds are saved, the vehicle's values
                                            // are put in, move() runs and the results are copied
                                            // back. All four player values must be restored or the
                                            // player would jump to the vehicle.
                                            int speed = scale(65536);
                                            this.vehicleSprite.getBounds(this.vehicleBox, !facingRight ? 2 : 0);
                                            this.vehicleBox[0] += this.vehicleX + speed + 0 >> 12;
                                            this.vehicleBox[1] += vehicleY >> 12;
                                            int savedX = this.playerX;
                                            int savedY = this.playerY;
                                            int savedVy = this.playerVy;
                                            int savedPrevVy = this.prevVy;
                                            this.playerX = this.vehicleX;
                                            this.playerY = vehicleY;
                                            this.prevVy = vehicleVy;
                                            this.playerVy = vehicleVy;
                                            move(speed, delta, false, this.vehicleBox, false);
                                            this.vehicleX = this.playerX;
                                            vehicleY = this.playerY;
                                            vehicleVy = this.playerVy;
                                            this.playerX = savedX;
                                            this.playerY = savedY;
                                            this.playerVy = savedVy;
                                            this.prevVy = savedPrevVy;
                                            // A driven vehicle cannot go past 180 px right of
                                            // scrollX; reaching that edge clamps it and destroys
                                            // it.
                                            if (vehicleDriving && this.vehicleX >= (180 << 12) + this.screen.scrollX) {
                                                this.vehicleX = (180 << 12) + this.screen.scrollX;
                                                destroyVehicle();
                                            }
                                        }
                                    }
                                } else {
                                    // Riding branch. While riding, the player coordinates stand
                                    // for the vehicle and are copied into the vehicle fields after
                                    // moving.
                                    int moved;
                                    ride: {
                                        if (this.rideState != 0) {
                                            downHeld = keyHeld(65792);
                                            updateVehicle();
                                            if (isRiding()) {
                                                // Cannon action 4 fires when the frame shows point
                                                // 45. A spawned shot marks cannonBusy and spends one
                                                // cannon round.
                                                if (vehicleAction == 4 && this.vehicleSprite.getFrames().findPoint(this.tmpRect,
                                                        this.vehicleSprite.getFrame(), 45) != null) {
                                                    vehicleAction = -1;
                                                    int startX = this.vehicleX;
                                                    int offsetX;
                                                    if (!facingRight) {
                                                        offsetX = -this.tmpRect[0];
                                                    } else {
                                                        offsetX = this.tmpRect[0];
                                                    }
                                                    if (spawnBullet(7, startX + (offsetX << 12),
                                                            vehicleY + (this.tmpRect[1] << 12), 0, damageOf(6)) >= 0) {
                                                        this.cannonBusy = 1;
                                                        cannonAmmo--;
                                                    }
                                                }
                                                if (vehicleCooldown > 0) {
                                                    vehicleCooldown--;
                                                }
                                                if (fireCooldown > 0) {
                                                    fireCooldown--;
                                                }
                                                // Key 1024 queues a vehicle jump when not boarding
                                                // and not driving.
                                                if ((this.rideState != 1 || boardingState != 0) && !vehicleDriving
                                                        && boardingState == 0 && keyHeld(1024)) {
                                                    jumpQueued = true;
                                                }
                                                int moveX = 0;
                                                boolean stunnedNow = this.stunned;
                                                // Controls apply only to a vehicle that is neither
                                                // parked nor driving itself.
                                                if (!vehicleParked && !vehicleDriving) {
                                                    boolean autoShot = false;
                                                    if (this.screen.autoFireOn) {
                                                        autoShot = tryAutoFire(true);
                                                    }
                                                    aim: {
                                                        // Animation 11 ignores all controls. A fallen or
                                                        // finished level walks right instead.
                                                        if ((this.rideState != 1 || boardingState != 0)
                                                                && this.vehicleSprite.getAnim() != 11) {
                                                            if (!fallen && (!levelDone || this.screen.isTickerShown())) {
                                                                // Key 2048 leaves the vehicle when not stunned, not
                                                                // jumping and fully boarded.
                                                                if (!stunnedNow && keyHeld(2048) && !jumping
                                                                        && boardingState == 0) {
                                                                    leaveVehicle(3);
                                                                }
                                                                if (!vehicleDriving) {
                                                                    if (boardingState == 0 && !jumping) {
                                                                        // Without a queued jump, fresh up input starts a
                                                                        // vehicle jump with animation 9. A queued jump goes
                                                                        // through vehicleJump; either way the queue clears.
                                                                        if (!keyHeld(1024) && !jumpQueued) {
                                                                            if (!stunnedNow && keyHeld(32772) && !jumping) {
                                                                                jumping = true;
                                                                                vehicleCrouched = false;
                                                                                vehicleAction = -1;
                                                                                this.playerVy = scale(-65536);
                                                                                setVehicleAnim(9);
                                                                            }
                                                                        } else {
                                                                            vehicleJump();
                                                                        }
                                                                        jumpQueued = false;
                                                                    }
                                                                    // The cannon starts a throw matching the current
                                                                    // motion: walking animations 2 and 3 pick frames
                                                                    // from ranges 16-19 and 20-23, and standing uses
                                                                    // animation 15. pickFrame returns animation << 16 |
                                                                    // frame.
                                                                    if (boardingState == 0) {
                                                                        if (!stunnedNow && keyHeld(1) && !isFiring()
                                                                                && cannonAmmo > 0 && this.cannonBusy == 0) {
                                                                            if (this.vehicleSprite.getAnim() != 2) {
                                                                                if (this.vehicleSprite.getAnim() != 3) {
                                                                                    if (this.vehicleSprite.getAnim() == 0) {
                                                                                        this.vehicleSprite.setAnim(15, 0, 0, true);
                                                                                    }
                                                                                } else {
                                                                                    int frame = pickFrame(this.vehicleSprite, 20,
                                                                                            23, true, throwFrames, 1);
                                                                                    this.vehicleSprite.setAnim(frame >> 16, 0,
                                                                                            frame & 0xffff, true);
                                                                                }
                                                                            } else {
                                                                                int frame = pickFrame(this.vehicleSprite, 16, 19,
                                                                                        true, throwFrames, 1);
                                                                                this.vehicleSprite.setAnim(frame >> 16, 0,
                                                                                        frame & 0xffff, true);
                                                                            }
                                                                            vehicleAction = 4;
                                                                        }
                                                                        // Any fire input refills the machine-gun burst to 6
                                                                        // shots.
                                                                        if (!stunnedNow && (autoShot || keyHeld(16416)
                                                                                || keyHeld(10) || keyHeld(640))) {
                                                                            burstShots = 6;
                                                                            burstDelay = 0;
                                                                        }
                                                                        // Shots leave at most once per two frames.
                                                                        // burstShots drops even when the muzzle point is
                                                                        // missing and nothing spawns.
                                                                        if (fireCooldown <= 0 && burstShots > 0
                                                                                && --burstDelay <= 0) {
                                                                            burstDelay = 1;
                                                                            fireCooldown = 2;
                                                                            if (this.vehicleSprite.getFrames().findPoint(
                                                                                    muzzlePoint, this.vehicleSprite.getFrame(),
                                                                                    47) != null) {
                                                                                // The gun frame index is 50 plus the aim sector. Its
                                                                                // points 43 and 44 give the barrel angle, which is
                                                                                // mirrored for left and jittered by up to 321 either
                                                                                // way.
                                                                                int gunFrameIndex = 50 + (this.aimAngle >> 12);
                                                                                if (this.vehicleSprite.getFrames().findPoint(
                                                                                        this.tmpRect, gunFrameIndex, 43) != null
                                                                                        && this.vehicleSprite.getFrames()
                                                                                                .findPoint(tmpRect2,
                                                                                                        gunFrameIndex, 44)
                                                                                        != null) {
                                                                                    int angle = angleOf(
                                                                                            this.tmpRect[0] - tmpRect2[0],
                                                                                            this.tmpRect[1] - tmpRect2[1]);
                                                                                    if (!facingRight) {
                                                                                        angle = 12867 - angle;
                                                                                    }
                                                                                    int spreadAngle = (angle + 25735
                                                                                            + Element.random(-321, 321))
                                                                                            % 25735;
                                                                                    muzzlePoint[0] += this.tmpRect[0];
                                                                                    muzzlePoint[1] += this.tmpRect[1];
                                                                                    int startX = this.vehicleX;
                                                                                    int offsetX;
                                                                                    if (facingRight) {
                                                                                        offsetX = muzzlePoint[0];
                                                                                    } else {
                                                                                        offsetX = -muzzlePoint[0];
                                                                                    }
                                                                                    int shotY = vehicleY + (muzzlePoint[1] << 12);
                                                                                    // The muzzle is point 47 of the vehicle frame plus
                                                                                    // point 43 of the gun frame, mirrored when facing
                                                                                    // left; each shot is type 20 with power 256.
                                                                                    this.screen.spawnBullet(20,
                                                                                            startX + (offsetX << 12), shotY,
                                                                                            spreadAngle, 256);
                                                                                }
                                                                            }
                                                                            burstShots--;
                                                                        }
                                                                    }
                                                                    if (boardingState == 0) {
                                                                        // Down while idle enters crouch through
                                                                        // setVehicleState(4, false). While crouched, left
                                                                        // and right crawl at 6 px with animations 8 and 7.
                                                                        if (!stunnedNow && !jumping && !isFiring()
                                                                                && keyHeld(65792)) {
                                                                            if (vehicleCrouched) {
                                                                                if (!keyHeld(131088)) {
                                                                                    if (keyHeld(262208)) {
                                                                                        moveX = toFixed(6);
                                                                                        setVehicleAnim(7);
                                                                                    } else {
                                                                                        setVehicleAnim(6);
                                                                                    }
                                                                                } else {
                                                                                    moveX = toFixed(-6);
                                                                                    setVehicleAnim(8);
                                                                                }
                                                                            } else {
                                                                                setVehicleState(4, false);
                                                                            }
                                                                        } else if (!vehicleCrouched) {
                                                                            // Uncrouched, left and right move 6 px with walk
                                                                            // animations 3 and 2 unless jumping; otherwise the
                                                                            // vehicle idles on animation 0.
                                                                            if (!stunnedNow && keyHeld(131088)) {
                                                                                moveX = toFixed(-6);
                                                                                if (!jumping) {
                                                                                    setVehicleAnim(3);
                                                                                }
                                                                            } else if (!stunnedNow && keyHeld(262208)) {
                                                                                moveX = toFixed(6);
                                                                                if (!jumping) {
                                                                                    setVehicleAnim(2);
                                                                                }
                                                                            } else if (!isFiring() && !jumping) {
                                                                                setVehicleAnim(0);
                                                                            }
                                                                        } else {
                                                                            vehicleCrouched = false;
                                                                            setVehicleAnim(5);
                                                                        }
                                                                    }
                                                                    // Target sectors: up 4, down 12, down-left 10,
                                                                    // down-right 14, left 8, right 0. With no direction
                                                                    // held, aiming is skipped. Straight up and down turn
                                                                    // one sector per frame; the others turn three.
                                                                    if (boardingState == 0) {
                                                                        boolean up = keyHeld(10);
                                                                        boolean down = keyHeld(640);
                                                                        boolean left = keyHeld(131088);
                                                                        boolean right = keyHeld(262208);
                                                                        int targetSector;
                                                                        boolean fast;
                                                                        if (!up) {
                                                                            if (down) {
                                                                                if (!left) {
                                                                                    if (!right) {
                                                                                        fast = false;
                                                                                        targetSector = 12;
                                                                                    } else {
                                                                                        targetSector = 14;
                                                                                        fast = true;
                                                                                    }
                                                                                } else {
                                                                                    targetSector = 10;
                                                                                    fast = true;
                                                                                }
                                                                            } else {
                                                                                if (!left) {
                                                                                    if (!right) {
                                                                                        break aim;
                                                                                    }
                                                                                    targetSector = 0;
                                                                                } else {
                                                                                    targetSector = 8;
                                                                                }
                                                                                fast = true;
                                                                            }
                                                                        } else {
                                                                            targetSector = 4;
                                                                            fast = false;
                                                                        }
                                                                        // Turn the gun toward the target sector along the shorter way round
                                                                        int sector = this.aimAngle >> 12;
                                                                        // Worked turns: from 0 toward 4, fast, the gun moves
                                                                        // 3 sectors, then 1. From 4 toward 0, base is
                                                                        // aimAngle - 12288 and 65536 is added, so the modulo
                                                                        // keeps it non-negative.
                                                                        if (sector != targetSector) {
                                                                            int diff = targetSector - sector;
                                                                            int distance = Math.abs(diff);
                                                                            int turn;
                                                                            if (fast) {
                                                                                turn = 12288;
                                                                            } else {
                                                                                turn = 4096;
                                                                            }
                                                                            int base;
                                                                            // More than 8 sectors apart the turn goes the other
                                                                            // way round, capped at 16 - distance. From 14 toward
                                                                            // 0 that adds 8192 and wraps to 0 through sector 15.
                                                                            if (distance >= 8) {
                                                                                if (distance > 8) {
                                                                                    if (turn > 16 - distance << 12) {
                                                                                        turn = 16 - distance << 12;
                                                                                    }
                                                                                    if (diff < 0) {
                                                                                        base = this.aimAngle;
                                                                                    } else {
                                                                                        base = this.aimAngle - turn;
                                                                                        turn = 65536;
                                                                                    }
                                                                                } else if (lastAimSector != 15) {
                                                                                    // Exactly 8 apart, direction follows the previous
                                                                                    // sector: from 15 it turns down, from 1 it turns up,
                                                                                    // otherwise up only when sector < lastAimSector.
                                                                                    if (lastAimSector == 1) {
                                                                                        base = this.aimAngle;
                                                                                    } else if (sector < lastAimSector) {
                                                                                        base = this.aimAngle;
                                                                                    } else {
                                                                                        base = this.aimAngle - turn;
                                                                                        turn = 65536;
                                                                                    }
                                                                                } else {
                                                                                    base = this.aimAngle - turn;
                                                                                    turn = 65536;
                                                                                }
                                                                            } else {
                                                                                if (turn > distance << 12) {
                                                                                    turn = distance << 12;
                                                                                }
                                                                                if (diff >= 0) {
                                                                                    base = this.aimAngle;
                                                                                } else {
                                                                                    base = this.aimAngle - turn;
                                                                                    turn = 65536;
                                                                                }
                                                                            }
                                                                            this.aimAngle = (base + turn) % 65536;
                                                                            lastAimSector = sector;
                                                                        }
                                                                    }
                                                                }
                                                            } else if (!jumping) {
                                                                // When the level is done or the player has fallen,
                                                                // the vehicle walks right on its own.
                                                                moveX = toFixed(6);
                                                                setVehicleAnim(2);
                                                            }
                                                        }
                                                    }
                                                    // A moving vehicle in a walk or crawl animation rams
                                                    // the first live enemy whose data[60] is not 0, for
                                                    // 500 points, plus 300 bonus with power 2.
                                                    int anim = this.vehicleSprite.getAnim();
                                                    if (moveX != 0
                                                            && (anim == 2 || anim == 3 || anim == 7 || anim == 8 || anim == 10)) {
                                                        int[] hitbox = getVehicleBox();
                                                        for (int k = 0; k < this.screen.enemyCount; k++) {
                                                            Element enemy = this.screen.enemies[k];
                                                            if (enemy != null && enemy.isAlive() && enemy.data[55] != 1
                                                                    && enemy.data[60] != 0
                                                                    && Element.intersects(hitbox, enemy.getHitbox())) {
                                                                enemy.damage(damageOf(9), 2);
                                                                this.screen.addScore(500);
                                                                if (hasPower(2)) {
                                                                    addBonus(300);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else if (vehicleParked) {
                                                    // A parked vehicle first serves a queued jump; each
                                                    // branch that breaks out of ride leaves moved at 0.
                                                    if (!jumping && jumpQueued) {
                                                        moved = 0;
                                                        vehicleJump();
                                                        break ride;
                                                    }
                                                    if (exitTimer > 0 && !jumping) {
                                                        // When exitTimer runs out while riding, the player
                                                        // is forced out and hurt before the vehicle is
                                                        // destroyed.
                                                        if (--exitTimer <= 0) {
                                                            if (isRiding()) {
                                                                setRiding(false);
                                                                this.vehicleX = this.playerX;
                                                                vehicleY = this.playerY;
                                                                this.playerX = this.vehicleX;
                                                                this.playerY = vehicleY;
                                                                hurt(this.screen.hitDamage(1));
                                                            }
                                                            moved = 0;
                                                            destroyVehicle();
                                                            vehicleActive = false;
                                                            break ride;
                                                        }
                                                        // In ride mode 2, key 1024 ejects from a parked
                                                        // vehicle.
                                                        if (isRiding() && this.rideState == 2 && keyHeld(1024)) {
                                                            moved = 0;
                                                            setRiding(false);
                                                            ejectVehicle();
                                                            break ride;
                                                        }
                                                    }
                                                }
                                                // The step uses the player coordinates, then the
                                                // result is copied into vehicleX, vehicleY and
                                                // vehicleVy.
                                                this.vehicleSprite.getBounds(this.vehicleBox, !facingRight ? 2 : 0);
                                                this.vehicleBox[0] += this.playerX + moveX + 0 >> 12;
                                                this.vehicleBox[1] += this.playerY >> 12;
                                                moved = move(moveX, delta, true, this.vehicleBox, false);
                                                // Ground type 1 switches the vehicle to animation 10
                                                // unless it is parked, in mode 1 or already on 11.
                                                if (this.vehicleSprite.getAnim() != 11 && groundType == 1
                                                        && this.rideState != 1 && !vehicleParked) {
                                                    setVehicleAnim(10);
                                                }
                                                this.vehicleX = this.playerX;
                                                vehicleY = this.playerY;
                                                vehicleVy = this.playerVy;
                                            } else {
                                                moved = 0;
                                            }
                                        } else {
                                            moved = 0;
                                        }
                                    }
                                    scrollBy(moved);
                                }
                                if (this.screen.isRiding()) {
                                    // The seat box comes from point 48, mirrored for left facing
                                    // and shifted by vehicle position. Without the point, the seat
                                    // becomes a zero-size box at the vehicle origin.
                                    if (this.vehicleSprite.getFrames().findPoint(this.vehicleSeat,
                                            this.vehicleSprite.getFrame(), 48) != null) {
                                        if (!facingRight) {
                                            this.vehicleSeat[0] = -Element.right(this.vehicleSeat);
                                        }
                                        this.vehicleSeat[0] += this.vehicleX >> 12;
                                        this.vehicleSeat[1] = this.vehicleSeat[1] + (vehicleY >> 12);
                                    } else {
                                        this.vehicleSeat[0] = this.vehicleX >> 12;
                                        this.vehicleSeat[1] = vehicleY >> 12;
                                        this.vehicleSeat[2] = 0;
                                        this.vehicleSeat[3] = 0;
                                    }
                                    getVehicleBox();
                                } else {
                                    this.playerSprite.getBounds(this.playerBox, facingRight ? 0 : 2);
                                    this.playerBox[0] += this.playerX + 0 >> 12;
                                    this.playerBox[1] += this.playerY >> 12;
                                }
                                boolean board;
                                // Boarding needs the player's feet inside the hatch at point 49,
                                // horizontally within it and vertically between its top and the
                                // vehicle's y. The player must also be allowed to board, alive and
                                // not stunned.
                                if (vehicleActive && this.vehicleSprite.getFrames().findPoint(this.tmpRect,
                                        this.vehicleSprite.getFrame(), 49) != null) {
                                    this.tmpRect[0] += this.vehicleX >> 12;
                                    this.tmpRect[1] += vehicleY >> 12;
                                    int footX = this.playerX + 0 >> 12;
                                    int footY = this.playerY >> 12;
                                    if (footX > Element.left(this.tmpRect) && footX < Element.right(this.tmpRect)
                                            && footY > Element.top(this.tmpRect) && footY <= vehicleY >> 12 && canBoard
                                            && !dead && !this.stunned) {
                                        // Boarding then happens on the way down from a jump or on
                                        // a fresh press of key 1024.
                                        board = this.playerVy > 0 && jumping || keyPressed(1024);
                                    } else {
                                        board = false;
                                    }
                                } else {
                                    board = false;
                                }
                                // Standing over the hatch without boarding shows hint 1; stepping
                                // away clears it.
                                if (!board) {
                                    if (!isRiding() && vehicleActive && this.vehicleSprite.getFrames().findPoint(
                                            this.tmpRect, this.vehicleSprite.getFrame(), 49) != null) {
                                        this.tmpRect[0] += this.vehicleX >> 12;
                                        int footX = this.playerX + 0 >> 12;
                                        if (footX > Element.left(this.tmpRect) && footX < Element.right(this.tmpRect)) {
                                            this.screen.showHint(1, 0);
                                        } else {
                                            this.screen.showHint(-1, 0);
                                        }
                                    }
                                } else {
                                    // Boarding puts the player at the vehicle, clears jump, crouch
                                    // and burst, and starts boarding state 2 with animation 12.
                                    // The first boarding ends the stage 1 tutorial.
                                    setRiding(true);
                                    boardVehicle();
                                    this.cannonBusy = 0;
                                    setLifeState(0);
                                    facingRight = true;
                                    this.playerX = this.screen.vehicleX;
                                    this.playerY = this.screen.vehicleY;
                                    jumping = false;
                                    crouching = false;
                                    burstCount = 0;
                                    boardingState = 2;
                                    vehicleCrouched = false;
                                    jumping = false;
                                    setVehicleAnim(12);
                                    if (this.screen.tutorialStage2) {
                                        this.screen.showHint(-1, 0);
                                        this.screen.tutorialStage2 = false;
                                        this.screen.tutorialEnabled = false;
                                    }
                                }
                                touchTimer -= delta;
                                if (endMode == 0) {
                                    if (this.levelEndType != 0) {
                                        // Level-end type 1 starts once no enemies or bosses
                                        // remain. The stage then ends when endTimer runs out, or
                                        // 20 frames after the last frame any key is down during
                                        // cheering.
                                        if (this.levelEndType == 1 && !levelDone) {
                                            if (enemiesAlive <= 0 && bossesAlive <= 0) {
                                                if (cheering && !endTimerStarted) {
                                                    endTimerStarted = true;
                                                    endTimer = 120;
                                                }
                                                if (cheering) {
                                                    boolean anyKey = false;
                                                    for (int key = 0; key < 23; key++) {
                                                        if (isDown(key)) {
                                                            anyKey = true;
                                                            break;
                                                        }
                                                    }
                                                    if (anyKey) {
                                                        skipTimer = 20;
                                                    }
                                                }
                                                // Both counters fall every frame in this state, so a
                                                // stale skipTimer at or below zero ends the stage at
                                                // once.
                                                skipTimer--;
                                                endTimer--;
                                                if (endTimer <= 0 || skipTimer <= 0) {
                                                    setFlashing(false);
                                                    // The first clear of a stage in play mode 1 starts
                                                    // the ticker in the big font, or yellow when the big
                                                    // font is the same object as white.
                                                    if (this.screen.playMode == 1
                                                            && this.screen.isFirstClear(this.stageIndex)) {
                                                        this.screen.clearTicker();
                                                        if (this.screen.bigFont != this.screen.whiteFont) {
                                                            this.screen.tickerFont = this.screen.bigFont;
                                                        } else {
                                                            this.screen.tickerFont = this.screen.yellowFont;
                                                        }
                                                        this.screen.startTicker(Element.getString(131245), true);
                                                    }
                                                    levelDone = true;
                                                }
                                            }
                                        } else if (scrollEvent >= 0 && this.levelEndType == 3
                                                && getPlayerX() >= scrollTrigger) {
                                            // Level-end type 3 fires once when the player passes
                                            // scrollTrigger, waking boss type 2 with
                                            // setBossState(0, 0).
                                            if (bossType == 2) {
                                                this.screen.setBossState(0, 0);
                                            }
                                            scrollEvent = -1;
                                        }
                                    } else if (enemiesAlive <= 0 && bossesAlive <= 0) {
                                        // Level-end type 0 ends the wave and moves to the next
                                        // path on every frame where nothing is left alive.
                                        endWave();
                                        nextPath();
                                    }
                                } else if (endMode == 1) {
                                    // endMode 1 ends the wave once the tutorial timer set by hint
                                    // 9 runs out.
                                    tutorialTimer -= 80;
                                    if (tutorialEnding && tutorialTimer <= 0) {
                                        endWave();
                                        nextPath();
                                        tutorialEnding = false;
                                    }
                                }
                                // Trigger state in data[0]: 0 waits until scrollX reaches data[2]
                                // and then spawns, 1 retries failed spawns until scrollX passes
                                // data[5], and 2 is finished and skipped.
                                for (int k = 0; k < triggerCount; k++) {
                                    Element trigger = triggers[k];
                                    int state = trigger.data[0];
                                    if (state != 2) {
                                        int alive;
                                        if (state != 1) {
                                            if (state != 0 || scrollX < trigger.data[2]) {
                                                continue;
                                            }
                                            boolean spawned = false;
                                            // Type 20 drops a pickup 31 px beyond the right edge
                                            // of the view; type 21 and above spawns a boss; lower
                                            // types spawn enemies.
                                            if (trigger.data[1] != 20) {
                                                if (trigger.data[1] >= 21) {
                                                    if (registerDrop(trigger.getParams()[5] - 1)) {
                                                        dropsCounted++;
                                                    }
                                                    // A boss spawns 180 px right of the trigger in the
                                                    // first free of four slots. With no free slot it is
                                                    // not spawned, and bossesAlive does not change.
                                                    int spawnX = trigger.data[2] + (180 << 12);
                                                    int spawnY = trigger.data[3];
                                                    int bossKind = trigger.data[1] - 21;
                                                    short drop = trigger.getParams()[5];
                                                    int slot = 0;
                                                    short param = trigger.getParams()[1];
                                                    while (true) {
                                                        if (slot >= 4) {
                                                            slot = -1;
                                                            break;
                                                        }
                                                        if (bosses[slot].isAlive()) {
                                                            slot++;
                                                            continue;
                                                        }
                                                        if (bossKind == 0) {
                                                            bossSpawnCount++;
                                                        }
                                                        bosses[slot].spawn(spawnX, spawnY, bossKind, drop - 1, param);
                                                        break;
                                                    }
                                                    spawned = slot >= 0;
                                                    if (trigger.data[1] >= 22 && slot >= 0) {
                                                        this.activeBossSlot = slot;
                                                    }
                                                } else {
                                                    // Drop value 100 makes the trigger's own index the
                                                    // spawn index, with no drop, and clears the retry
                                                    // flag data[10].
                                                    int drop = trigger.data[9];
                                                    int index = -1;
                                                    if (drop == 100) {
                                                        index = k;
                                                        drop = 0;
                                                        trigger.data[10] = 0;
                                                    }
                                                    if (registerDrop(drop - 1)) {
                                                        dropsCounted++;
                                                    }
                                                    // Triggers with data[7] of 1275 wait for isReady
                                                    // before spawning. A failed spawn sets data[10] to 1
                                                    // so the active state tries again.
                                                    if (trigger.data[7] == 1275) {
                                                        if (trigger.isReady()) {
                                                            loadEnemy(trigger.data[1]);
                                                            int result = spawnEnemy(index, trigger.data[1], drop,
                                                                    trigger.data[4], trigger.data[2], trigger.data[3], 1,
                                                                    trigger.getParams(), trigger.data[11]);
                                                            spawned = result >= 0;
                                                            if (result < 0) {
                                                                trigger.data[10] = 1;
                                                            }
                                                        }
                                                    } else {
                                                        loadEnemy(trigger.data[1]);
                                                        int result = spawnEnemy(index, trigger.data[1], drop,
                                                                trigger.data[4], trigger.data[2], trigger.data[3], 1,
                                                                trigger.getParams(), trigger.data[11]);
                                                        spawned = result >= 0;
                                                        if (result < 0) {
                                                            trigger.data[10] = 1;
                                                        }
                                                    }
                                                }
                                            } else {
                                                spawned = true;
                                                spawnPickup(1, trigger.data[2] + (180 << 12) + toFixed(31),
                                                        trigger.data[3], true);
                                            }
                                            // A boss spawned from group 1 adds one to bossesAlive.
                                            int group = trigger.getGroup();
                                            if (!spawned || group != 1) {
                                                continue;
                                            }
                                            alive = bossesAlive + 1;
                                        } else if (scrollX < trigger.data[5]) {
                                            // While active, a failed enemy spawn is tried again at
                                            // the current scrollX once the trigger is ready; group
                                            // 2 boss triggers then take one from bossesAlive.
                                            if (!trigger.isReady() || trigger.data[10] != 1) {
                                                continue;
                                            }
                                            if (trigger.data[1] < 21) {
                                                int drop = trigger.data[9];
                                                int index = -1;
                                                if (drop == 100) {
                                                    drop = 0;
                                                    index = k;
                                                    trigger.data[10] = 0;
                                                }
                                                if (registerDrop(drop - 1)) {
                                                    dropsCounted++;
                                                }
                                                loadEnemy(trigger.data[1]);
                                                spawnEnemy(index, trigger.data[1], drop, trigger.data[4], scrollX,
                                                        trigger.data[3], 1, trigger.getParams(), trigger.data[11]);
                                            }
                                            if (trigger.getGroup() != 2 || !Element.isBoss(trigger.data[1])) {
                                                continue;
                                            }
                                            alive = bossesAlive - 1;
                                        } else {
                                            // Past data[5] the trigger closes for good, and
                                            // closing a boss trigger takes one from bossesAlive.
                                            trigger.data[0] = 2;
                                            if (!Element.isBoss(trigger.data[1])) {
                                                continue;
                                            }
                                            alive = bossesAlive - 1;
                                        }
                                        bossesAlive = alive;
                                    }
                                }
                                // The type 2 boss bobs and moves through phases: 1 counts down to
                                // state 2, moving phases glide between path points, 2 waits and
                                // then starts moving, 3 attacks and 4 explodes.
                                if (isBossStage(this.stageIndex) && bossType != -1 && bossType == 2) {
                                    GameScreen game = this.screen;
                                    game.bossTicks++;
                                    game.bossPrevX = game.bossX;
                                    game.bossPrevY = game.bossY;
                                    game.bossSway = toFixed(60);
                                    // The bob angle grows 2144 per frame and the vertical offset
                                    // is twice its sine.
                                    game.bossWave += 2144;
                                    game.bossOffset = sine(game.bossWave) * 2;
                                    if (game.bossPhase != -1) {
                                        if (game.bossPhase == 1) {
                                            game.bossTimer--;
                                            if (game.bossTimer <= 0) {
                                                game.setBossState(2, 8);
                                            }
                                        }
                                        if (game.bossMoving) {
                                            // After a glide ends, the boss waits bossWait ms and
                                            // then either rests, entering state 3, or glides
                                            // again; phase 0 instead starts phase 1 with 10.
                                            if (game.bossMoveSteps <= 0) {
                                                game.bossWait -= delta;
                                                if (game.bossWait <= 0) {
                                                    if (game.bossPhase != 0) {
                                                        // The rest chance rises with each glide, since
                                                        // bossRests grows up to 3 and random(0, 0) always
                                                        // returns 0. So after three glides it rests next,
                                                        // unless it has just rested.
                                                        if (!game.bossRested && 0 == Element.random(0, 3 - game.bossRests)) {
                                                            game.bossRests = 0;
                                                            game.setBossState(3, 0);
                                                        } else {
                                                            // Glide to a random path point other than the current one
                                                            int steps = Element.random(10, 20);
                                                            game.bossRested = false;
                                                            game.bossRests++;
                                                            if (game.bossRests > 3) {
                                                                game.bossRests = 3;
                                                            }
                                                            int count = 0;
                                                            int[] points = new int[12];
                                                            game.bossRested = false;
                                                            game.bossMoveSteps = steps;
                                                            game.bossFromPoint = game.bossToPoint;
                                                            game.bossStartX = game.bossTargetX;
                                                            game.bossStartY = game.bossTargetY;
                                                            int from = game.bossFromPoint;
                                                            // Candidates are path points 1 to 11 other than the
                                                            // current one, and the pick uses Element.random(0,
                                                            // 9).
                                                            for (int point = 1; point < 12; point++) {
                                                                if (point != from) {
                                                                    points[count] = point;
                                                                    count++;
                                                                }
                                                            }
                                                            int next = points[Element.random(0, 9)];
                                                            game.bossToPoint = next;
                                                            game.bossTargetX = toFixed(game.bossPath[next * 2 + 0]);
                                                            game.bossTargetY = toFixed(game.bossPath[next * 2 + 1]);
                                                            // For example, going from 0 to 40960 over 10 steps
                                                            // moves 4096 per frame, and bossWait is then 2 ms.
                                                            game.bossStepX = (game.bossTargetX - game.bossStartX) / steps;
                                                            game.bossStepY = (game.bossTargetY - game.bossStartY) / steps;
                                                            game.bossWait = 2;
                                                        }
                                                    } else {
                                                        game.setBossState(1, 10);
                                                    }
                                                }
                                            } else {
                                                game.bossX += game.bossStepX;
                                                game.bossY += game.bossStepY;
                                                game.bossMoveSteps--;
                                            }
                                        }
                                        if (game.bossPhase != 2) {
                                            if (game.bossPhase == 3) {
                                                if (game.bossPattern != 0) {
                                                    if (game.bossPattern == 1) {
                                                        // Attack pattern 1: the boss closes on a target
                                                        // point relative to the view, then sweeps left
                                                        // firing every bossInterval frames while on screen,
                                                        // then pauses 12 frames.
                                                        int targetX = scale(925696);
                                                        int targetY = scale(106496);
                                                        if (game.bossStep == 0) {
                                                            int relX = game.bossX - game.screen.scrollX;
                                                            int bossY = game.bossY;
                                                            // Each axis steps toward its target and snaps to it
                                                            // when a step would overshoot, so the two equality
                                                            // tests below can be met exactly.
                                                            if (relX >= targetX) {
                                                                if (relX > targetX) {
                                                                    relX -= scale(24576);
                                                                    if (relX < targetX) {
                                                                        game.bossX = targetX + game.screen.scrollX;
                                                                        relX = targetX;
                                                                    } else {
                                                                        game.bossX = game.bossX - scale(24576);
                                                                    }
                                                                }
                                                            } else {
                                                                relX += scale(24576);
                                                                if (relX > targetX) {
                                                                    game.bossX = targetX + game.screen.scrollX;
                                                                    relX = targetX;
                                                                } else {
                                                                    game.bossX = game.bossX + scale(24576);
                                                                }
                                                            }
                                                            if (bossY >= targetY) {
                                                                if (bossY > targetY) {
                                                                    bossY -= scale(36864);
                                                                    if (bossY < targetY) {
                                                                        game.bossY = targetY;
                                                                    } else {
                                                                        game.bossY = game.bossY - scale(36864);
                                                                    }
                                                                }
                                                            } else {
                                                                bossY += scale(36864);
                                                                if (bossY > targetY) {
                                                                    game.bossY = targetY;
                                                                } else {
                                                                    game.bossY = game.bossY + scale(36864);
                                                                }
                                                            }
                                                            // Firing starts only once part 1 shows animation 6
                                                            // and both axes sit on target.
                                                            if (game.bossParts[1].getAnim() == 6 && relX == targetX
                                                                    && bossY == targetY) {
                                                                game.bossStep = 2;
                                                                game.bossFire();
                                                            }
                                                        } else if (game.bossStep == 2) {
                                                            game.bossX -= scale(36864);
                                                            int relX = game.bossX - game.screen.scrollX;
                                                            // The sweep stops once the boss is more than 90 px
                                                            // past the left edge of the view.
                                                            if (relX > toFixed(-90)) {
                                                                if (relX > 0) {
                                                                    game.bossCounter--;
                                                                    if (game.bossCounter <= 0) {
                                                                        game.bossCounter = game.bossInterval;
                                                                        game.bossFire();
                                                                    }
                                                                }
                                                            } else {
                                                                game.bossStep = 3;
                                                                game.bossCounter = 12;
                                                            }
                                                        } else if (game.bossStep == 3) {
                                                            game.bossCounter--;
                                                            if (game.bossCounter <= 0) {
                                                                // After the pause, part 1 switches to animation 4,
                                                                // the screen shakes and the boss goes to state 2.
                                                                game.setBossPart(1, 4);
                                                                game.startShake(1, 0, 20);
                                                                game.setBossState(2, 1);
                                                            }
                                                        }
                                                        game.bossAnimate();
                                                    } else if (game.bossPattern == 2) {
                                                        // Pattern 2 fires alongside its animation whenever
                                                        // part 2 shows animations 8 to 10.
                                                        game.bossFrame = game.bossParts[2].getFrame();
                                                        if (game.bossParts[2].getAnim() != 8 && game.bossParts[2].getAnim() != 9
                                                                && game.bossParts[2].getAnim() != 10) {
                                                            game.bossAnimate();
                                                        } else {
                                                            game.bossAnimate();
                                                            game.bossFire();
                                                        }
                                                    }
                                                } else {
                                                    // Pattern 0 fires during part 0's animation 2. Every
                                                    // third shot waits 22 frames instead of
                                                    // bossInterval, and after bossShotLimit shots part 0
                                                    // moves to animation 3.
                                                    if (game.bossParts[0].getAnim() == 2) {
                                                        game.bossCounter--;
                                                        if (game.bossCounter <= 0) {
                                                            game.bossFire();
                                                            if (++game.bossShots < game.bossShotLimit) {
                                                                if (game.bossShots % 3 == 0) {
                                                                    game.bossCounter = 22;
                                                                } else {
                                                                    game.bossCounter = game.bossInterval;
                                                                }
                                                            } else {
                                                                game.setBossPart(0, 3);
                                                            }
                                                        }
                                                    }
                                                    game.bossAnimate();
                                                }
                                            } else if (game.bossPhase == 4 && game.bossBlasts > 0) {
                                                // Phase 4 counts down blasts. After each decrement,
                                                // 9 to 6 give small blasts every 6 frames, 5 to 3
                                                // medium every 4, 2 a large one for 3 frames, 1 a
                                                // large one for 12 frames that clears debris, and 0
                                                // drops the remains.
                                                game.bossTimer--;
                                                if (game.bossTimer <= 0) {
                                                    game.bossSprite.getFrameRect(37, game.tmpRect);
                                                    int blastX = game.tmpRect[0] + (game.bossX >> 12);
                                                    int blastY = game.tmpRect[1] + (game.bossY + game.bossOffset >> 12);
                                                    int blastWidth = game.tmpRect[2];
                                                    int blastHeight = game.tmpRect[3];
                                                    switch (--game.bossBlasts) {
                                                        case 0:
                                                            game.bossDrop(3, game.bossDebris);
                                                            break;
                                                        case 1:
                                                            game.bossDebris = 0;
                                                            game.bossTimer = 12;
                                                            game.screen.spawnExplosion(36, blastX, blastY, blastWidth,
                                                                    blastHeight, game.bossTimer);
                                                            break;
                                                        case 2:
                                                            game.bossTimer = 3;
                                                            game.screen.spawnExplosion(36, blastX, blastY, blastWidth,
                                                                    blastHeight, game.bossTimer);
                                                            Element.random(blastX, blastX + blastWidth);
                                                            Element.random(blastY, blastY + blastHeight);
                                                            break;
                                                        case 3:
                                                        case 4:
                                                        case 5:
                                                            game.bossTimer = 4;
                                                            game.screen.spawnExplosion(18, blastX, blastY, blastWidth,
                                                                    blastHeight, game.bossTimer);
                                                            Element.random(blastX, blastX + blastWidth);
                                                            Element.random(blastY, blastY + blastHeight);
                                                            break;
                                                        case 6:
                                                        case 7:
                                                        case 8:
                                                        case 9:
                                                            game.bossTimer = 6;
                                                            game.screen.spawnExplosion(9, blastX, blastY, blastWidth,
                                                                    blastHeight, game.bossTimer);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                        } else if (game.bossTimer > 0) {
                                            // Phase 2 waits out bossTimer and then lets the boss
                                            // start moving.
                                            game.bossTimer--;
                                            if (game.bossTimer <= 0) {
                                                game.bossMoving = true;
                                            }
                                        }
                                    }
                                }
                                for (int k = 0; k < 4; k++) {
                                    if (bosses[k].isAlive()) {
                                        bosses[k].updateBoss(delta);
                                    }
                                }
                                // cheering is worked out again each frame from the eight cheer
                                // sprites.
                                cheering = false;
                                for (int k = 0; k < 8; k++) {
                                    if (cheerSprites[k].isAlive()) {
                                        cheering = true;
                                        cheerSprites[k].updateCheer(delta);
                                    }
                                }
                                // Dead enemies are disposed and their slots nulled; enemyCount
                                // then trims trailing empty slots. For example, count 5 with slots
                                // 3 and 4 dead becomes 3.
                                for (int k = 0; k < enemyCount; k++) {
                                    if (enemies[k] != null) {
                                        if (enemies[k].isAlive()) {
                                            enemies[k].updateEnemy(scrollX, delta);
                                        }
                                        if (!enemies[k].isAlive()) {
                                            enemies[k].dispose();
                                            enemies[k] = null;
                                            for (int last = enemyCount - 1; last >= 0
                                                    && (enemies[last] == null || !enemies[last].isAlive()); last--) {
                                                enemyCount = last;
                                            }
                                        }
                                    }
                                }
                                boolean bossStage = this.screen.isBossStage(this.screen.stageIndex);
                                // Bullets are handled after enemies, so hits use this frame's
                                // enemy positions.
                                for (int k = 0; k < bulletCount; k++) {
                                    Element bullet = bullets[k];
                                    if (bullet.isAlive()) {
                                        bullet.updateBullet(delta);
                                        if (bullet.isAlive()) {
                                            int[] box = bullet.getBox();
                                            if (bullet.data[29] != 0) {}
                                            // Bullets with data[27] set have their box moved by
                                            // data[26] and data[16] in pixels.
                                            if (bullet.data[27] != 0) {
                                                box[0] += bullet.data[26] >> 12;
                                                box[1] += bullet.data[16] >> 12;
                                            }
                                            int kind = bullet.getKind();
                                            // When data[29] is 0 the bullet belongs to the player.
                                            // An enemy hit shows as a change in getKind(), which
                                            // stops the enemy scan.
                                            if (bullet.data[29] == 0) {
                                                boolean hit = false;
                                                for (int e = 0; e < enemyCount; e++) {
                                                    if (enemies[e] != null && enemies[e].isAlive()
                                                            && enemies[e].data[55] != 1) {
                                                        enemies[e].checkHit(bullet, delta, e);
                                                        if (bullet.getKind() != kind) {
                                                            hit = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!hit) {
                                                    // Bullets with flag 1 also hit enemy bullets with
                                                    // flag 0. Kind 9 is deflected; others lose bullet
                                                    // power from data[18] and explode at zero or below.
                                                    // The hitting bullet then explodes too.
                                                    if (bullet.getFlag(1) == 1) {
                                                        for (int o = 0; o < bulletCount; o++) {
                                                            Element other = bullets[o];
                                                            if (other.isAlive() && other.getFlag(0) != 0 && other != bullet
                                                                    && Element.intersects(box, other.getBox())) {
                                                                if (other.getKind() != 9) {
                                                                    other.data[18] -= bullet.getPower();
                                                                    if (other.data[18] <= 0) {
                                                                        other.explode(true, 2, other.data[26] / 2,
                                                                                other.data[16] / 2, delta);
                                                                    }
                                                                } else {
                                                                    other.deflect(delta);
                                                                }
                                                                bullet.explode(true, 2, bullet.data[26] / 2,
                                                                        bullet.data[16] / 2, delta);
                                                                if (!bullet.isAlive()) {
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (bullet.isAlive()) {
                                                        // On stage kind 1 the boss is tested next, and a
                                                        // bullet it destroys skips the object check.
                                                        if (stageKind == 1) {
                                                            this.screen.hitBossWith(bullet, delta);
                                                            if (!bullet.isAlive()) {
                                                                continue;
                                                            }
                                                        }
                                                        // Only visible, alive, hittable objects are tested.
                                                        // Hits explode the bullet and score 100, objects
                                                        // with points lose them, and objects with 0 hit
                                                        // points are never destroyed.
                                                        if (this.screen.stagePacks[29] != null) {
                                                            for (int o = 0; o < objectCount; o++) {
                                                                int base = o * 8;
                                                                if (objectData[base + 7] != 0 && objectData[base + 0] != 0
                                                                        && objectData[base + 5] != 0) {
                                                                    int[] rect = this.tmpRect;
                                                                    int boxBase = objectData[base + 2] * 4;
                                                                    rect[0] = objectData[base + 3] + objectBoxes[boxBase + 0];
                                                                    rect[1] = objectData[base + 4] + objectBoxes[boxBase + 1];
                                                                    rect[2] = objectBoxes[boxBase + 2];
                                                                    rect[3] = objectBoxes[boxBase + 3];
                                                                    if (Element.intersects(bullet.getBox(), rect)) {
                                                                        bullet.explode(true, 3, 0, 0, delta);
                                                                        addHitScore(100, bullet.getKind());
                                                                        if (objectData[base + 6] > 0) {
                                                                            objectData[base + 6] -= bullet.getPower();
                                                                            if (objectData[base + 6] <= 0) {
                                                                                objectData[base + 0] = 0;
                                                                                spawnExplosion(9, objectData[base + 3],
                                                                                        objectData[base + 4],
                                                                                        objectBoxes[boxBase + 2],
                                                                                        objectBoxes[boxBase + 3], 4);
                                                                                // The object scan stops only when an object is
                                                                                // destroyed.
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Any bullet still alive is offered to every live
                                                        // boss slot.
                                                        if (bullet.isAlive()) {
                                                            for (int b = 0; b < 4; b++) {
                                                                if (bosses[b].isAlive()) {
                                                                    bosses[b].absorb(bullet, delta);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // Player bullets never go on to the hostile-bullet
                                                // checks below.
                                                continue;
                                            }
                                            if (!dead) {
                                                hitPlayer: {
                                                    // While riding, a hostile bullet hits if it touches
                                                    // the seat or the vehicle box; on foot it hurts the
                                                    // player by its power. Either way it then explodes.
                                                    if (bullet.isHostile()) {
                                                        if (this.screen.isRiding()) {
                                                            if (!Element.intersects(box, this.vehicleSeat)
                                                                    && !Element.intersects(box, this.vehicleBox)) {
                                                                break hitPlayer;
                                                            }
                                                            this.screen.onVehicleHit();
                                                        } else {
                                                            if (!Element.intersects(box, this.playerBox)) {
                                                                break hitPlayer;
                                                            }
                                                            hurt(bullet.getPower());
                                                        }
                                                        bullet.explode(true, 1, bullet.data[26] / 2, bullet.data[16] / 2,
                                                                delta);
                                                    }
                                                }
                                                // On boss stages of stage kind 1, bullets of kind 11
                                                // also hit the boss.
                                                if (bossStage && kind == 11 && stageKind == 1) {
                                                    this.screen.hitBossWith(bullet, delta);
                                                }
                                            }
                                        }
                                    }
                                }
                                // postUpdate runs only after every bullet's collisions are
                                // resolved.
                                for (int k = 0; k < bulletCount; k++) {
                                    if (bullets[k].isAlive()) {
                                        bullets[k].postUpdate(delta, delta);
                                    }
                                }
                                if (bulletsCompacted) {
                                    bulletsCompacted = false;
                                    // As with enemies, bulletCount drops past trailing dead
                                    // bullets.
                                    for (int last = bulletCount - 1; last >= 0 && !bullets[last].isAlive(); last--) {
                                        bulletCount = last;
                                    }
                                }
                                for (int k = 0; k < 40; k++) {
                                    if (effects[k].isAlive()) {
                                        effects[k].updateEffect(delta);
                                    }
                                }
                                boolean tickerDone;
                                if (isTickerShown()) {
                                    // Reveals the ticker text one character at a time
                                    int spaceWidth = tickerFont.textWidth("M ".toCharArray());
                                    int fullWidth = tickerFont.textWidth(tickerText);
                                    int shownWidth = tickerFont.prefixWidth(tickerText, 0, tickerChars);
                                    // The text is centred in the 180 px view. The next character
                                    // is revealed once the scroll position passes the start plus
                                    // the width already shown.
                                    int start = 90 - fullWidth / 2;
                                    this.tickerScroll += scale(65536);
                                    int position = this.tickerScroll >> 12;
                                    if (tickerChars < tickerText.length) {
                                        if (position >= start + shownWidth) {
                                            tickerChars++;
                                            this.tickerScroll -= spaceWidth << 12;
                                        }
                                    } else {
                                        // Once every character shows, the ticker holds for 13
                                        // frames before counting as done.
                                        tickerHold++;
                                    }
                                    if (tickerHold <= 12) {
                                        tickerDone = false;
                                    } else {
                                        tickerHold = 0;
                                        tickerDone = tickerEndsStage;
                                    }
                                } else {
                                    tickerDone = false;
                                }
                                // The stage is cleared only when the ticker meant to end the stage
                                // has finished and the level is done.
                                if (tickerDone && levelDone) {
                                    stageCleared = true;
                                }
                                if (messageTime <= 2000 && messageTime != -1) {
                                    messageTime += delta;
                                }
                                // Hint cooldowns run only while a tutorial is on. A pending hint
                                // shows once hintDelay runs out, and hintAutoAdvance decides
                                // whether resetHint follows.
                                if (this.tutorialActive || tutorialStage2) {
                                    for (int k = 0; k < 12; k++) {
                                        if (hintCooldowns[k] > 0) {
                                            hintCooldowns[k] -= delta;
                                            if ((hintMask & 1 << k) != 0) {
                                                hintSprites[k].animate();
                                            }
                                        } else {
                                            hintMask &= ~(1 << k);
                                        }
                                    }
                                    if (hintDelay <= 0) {
                                        if (this.pendingHint != -1) {
                                            showHint(this.pendingHint, pendingHintArg);
                                            this.pendingHint = -1;
                                            hintActive = false;
                                            pauseHints();
                                            scheduleHint(this.pendingDelay);
                                            this.pendingDelay = 0L;
                                            if (hintAutoAdvance) {
                                                resetHint();
                                            }
                                        }
                                    } else {
                                        hintDelay -= delta;
                                    }
                                }
                                boolean gameOver;
                                // When respawnTimer reaches 0, the game is over if no lives are
                                // left. Otherwise a life is spent and the player is restored at
                                // the checkpoint on the ground.
                                if (respawnTimer > 0) {
                                    respawnTimer--;
                                    if (respawnTimer <= 0) {
                                        if (this.screen.noLivesLeft) {
                                            gameOver = true;
                                        } else {
                                            this.screen.loseLife();
                                            // Bombs and health are refilled and all movement and
                                            // animation state is reset before playing animation 0.
                                            bombs = startValues[6];
                                            health = maxHealth;
                                            facingRight = true;
                                            dead = false;
                                            deathAnimStarted = false;
                                            respawnTimer = 0;
                                            jumping = false;
                                            lastAnim = -1;
                                            runBoost = false;
                                            animLoop = false;
                                            moveState = 0;
                                            this.playerSprite.playAnim(0);
                                            setBlink(-1);
                                            this.playerX = this.screen.checkpointX + spawnOffset();
                                            this.playerY = groundY(this.playerX, -1);
                                            setLifeState(2);
                                            gameOver = false;
                                        }
                                    } else {
                                        gameOver = false;
                                    }
                                } else {
                                    gameOver = false;
                                }
                                int nextState;
                                if (!gameOver) {
                                    // With no game over and no clear, the frame ends here.
                                    if (!stageCleared) {
                                        break screenSwitch;
                                    }
                                    // If the next stage is an open boss stage, the player leaves
                                    // the vehicle before the results.
                                    if (this.screen.isRiding() && isBossStage(this.stageIndex + 1)
                                            && isStageOpen(this.stageIndex + 1)) {
                                        if (!this.screen.vehicleParked) {
                                            this.screen.leaveVehicle(1);
                                            this.screen.vehicleLeft = true;
                                        }
                                        this.screen.setRiding(false);
                                    }
                                    // stageResults slots: 0-4 ammo per weapon, 5 stage score, 6
                                    // weapon, 7 riding, 8 bombs, 9 cannon ammo.
                                    this.stageResults[7] = isRiding() ? 1 : 0;
                                    this.stageResults[5] = stageScore;
                                    this.stageResults[6] = weaponIndex;
                                    this.stageResults[8] = bombs;
                                    this.stageResults[9] = cannonAmmo;
                                    for (int k = 0; k < 5; k++) {
                                        this.stageResults[k] = ammo[k];
                                    }
                                    stageCleared = false;
                                    // A clear goes to state 4 and a game over to the continue
                                    // state 9.
                                    nextState = 4;
                                } else {
                                    nextState = 9;
                                }
                                setPlayState(nextState);
                                break screenSwitch;
                            }
                        // playState 5 shows results and returns to screen 4 on a confirm key.
                        case 5:
                            updateResults(false, delta);
                            if (keyPressed(2113568)) {
                                System.gc();
                                this.screen.setScreen(4);
                                return;
                            }
                            break screenSwitch;
                        case 6:
                            updateResults(true, delta);
                            if (keyPressed(2113568)) {
                                System.gc();
                                // Final results: an incomplete game saves and then goes to rank
                                // (7), the finale once after stage 11 (8), or screen 5. A complete
                                // game goes to screen 2.
                                if (!isGameComplete()) {
                                    saveGame();
                                    if (!isNewRecord() && !hasNewUnlock()) {
                                        if (this.stageIndex == 11 && !finaleShown) {
                                            setPlayState(8);
                                            finaleShown = true;
                                            return;
                                        }
                                        this.screen.setScreen(5);
                                        return;
                                    }
                                    setPlayState(7);
                                    return;
                                }
                                this.screen.setScreen(2);
                                return;
                            }
                            break screenSwitch;
                        case 7:
                            if (keyPressed(2113568)) {
                                int total = 0;
                                for (int k = 0; k < 3; k++) {
                                    total += medalCounts[k];
                                }
                                // Rank climbs one step at a time and stops at the first threshold
                                // not met. For example, rank 1 with 12 medals and thresholds 10
                                // and 20 at 2 and 3 gives rank 2.
                                for (int k = rank + 1; k < 6 && rankThresholds[k] <= total; k++) {
                                    rank = k;
                                }
                                // The finale shows once, after stage 11, and finaleShown keeps it
                                // from showing again.
                                if (this.stageIndex == 11 && !finaleShown) {
                                    setPlayState(8);
                                    finaleShown = true;
                                    return;
                                }
                                setPlayState(13);
                                return;
                            }
                            break screenSwitch;
                        case 8:
                            if (keyPressed(2113568)) {
                                setPlayState(13);
                                return;
                            }
                            break screenSwitch;
                        case 9:
                            {
                                boolean fading;
                                // fadeDirection 1 fades in to 500 ms, 0 fades out to 0 and -1 is
                                // idle. A choice takes effect only once fading has stopped.
                                if (fadeDirection != 1) {
                                    if (fadeDirection == 0) {
                                        if (fadeTime - delta <= 0L) {
                                            fadeTime = 0L;
                                            fadeDirection = -1;
                                        } else {
                                            fadeTime -= (long) delta;
                                        }
                                        fading = true;
                                    } else {
                                        fading = false;
                                    }
                                } else {
                                    if (fadeTime + delta < 500) {
                                        fadeTime += (long) delta;
                                    } else {
                                        fadeTime = 500;
                                        fadeDirection = -1;
                                    }
                                    fading = true;
                                }
                                if (!fading) {
                                    if (continueChoice == 1) {
                                        // Continuing adds one to continues and restarts the level
                                        // from scroll 0 in live play.
                                        continues++;
                                        continueChoice = -1;
                                        noLivesLeft = false;
                                        restartLevel();
                                        setScroll(0);
                                        setPlayState(1);
                                    }
                                    if (continueChoice == 0) {
                                        continueChoice = -1;
                                        this.screen.setScreen(2);
                                    }
                                }
                                // Each choice is taken only while still undecided; the quit choice
                                // returns at once.
                                if (keyPressed(2097152) && continueChoice == -1) {
                                    playEffect(1);
                                    continueChoice = 1;
                                }
                                if (keyPressed(4194304) && continueChoice == -1) {
                                    playEffect(1);
                                    continueChoice = 0;
                                    return;
                                }
                                break screenSwitch;
                            }
                        default:
                            break screenSwitch;
                    }
                case 10:
                case 11:
                    // Screens 10 and 11 blink their prompt every 500 ms until the fire key starts
                    // play on screen 9.
                    if (getTransition() == -4096) {
                        if (!keyPressed(16416)) {
                            blinkTime += (long) delta;
                            if (blinkTime >= 500) {
                                blinkOn = !blinkOn;
                                blinkTime = 0L;
                                return;
                            }
                            break;
                        }
                        this.leftSoftKey = null;
                        setScreen(9);
                        return;
                    }
                    break;
                case 13:
                    if (getTransition() == -4096) {
                        setScreen(6);
                        return;
                    }
                    break;
                default:
                    break;
            }
        } else {
            activeMessage = -1;
            // Once the slide is finished, any pending menu scroll is applied and the menu offset
            // reset.
            if (slidePhase == 2 && pendingScroll > 0) {
                scrollMenu(pendingScroll);
                setMenuOffset(0, 0);
            }
            if (slidePhase == 0) {
                if (slideX < screenWidth + 7 * slideWidth) {
                    // The slide covers screenWidth + 7 * slideWidth in about 250 ms. For example,
                    // 240 + 7 * 32 = 464 at delta 50 moves 464 / 5 = 92 px per frame.
                    slideX += (screenWidth + 7 * slideWidth) / (250 / delta);
                } else {
                    slidePhase = -1;
                }
            }
            if (slidePhase == 1) {
                if (slideX - 7 * slideWidth < screenWidth) {
                    slideX += (screenWidth + 7 * slideWidth) / (250 / delta);
                } else {
                    slidePhase = 2;
                }
            }
            // A queued state starts only after the slide in has finished.
            if (slidePhase == 2 && this.queuedState > -1) {
                enterState(0);
                return;
            }
        }
    }
}
