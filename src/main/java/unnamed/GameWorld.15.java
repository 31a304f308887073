/*
 * Drives the game canvas one frame at a time. update first copies 23 input bits into the flagsA
 * and flagsB masks. It then works through a queue of numbered loading steps for up to 100 ms per
 * frame, and dispatches on classifyState to run a menu, the play loop or a transition screen.
 * Loading fills shared fields such as texts, fonts, sprites, the level map, the profile and the
 * settings, so later steps and the play loop read what earlier steps stored. During play the
 * player moves in sub-steps against the tile map, the camera scrolls a wrapping back buffer, spawn
 * points release enemies, and bullets, big enemies, effects and particles are updated and tested
 * for hits. Outcomes leave through setState, pushState and changeState, which choose the next
 * screen.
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
 * A GameCanvas that also acts as a Runnable, a PlayerListener and a MessageHandler. update holds
 * the frame logic, and it is synchronized, so its field changes happen under this object's
 * monitor.
 */
public final class GameWorld
        extends GameCanvas
        implements Runnable, PlayerListener, MessageHandler {
    /**
     * Set once, the first frame after a mode-1 level end begins while effects are still alive, so
     * endTimer is loaded with 120 only once per level end.
     */
    public transient boolean    levelEndStarted;
    private volatile int        requestedState;
    /**
     * Element 6 gives the grenade count restored when the player respawns after a fade.
     */
    public short[]              startValues;
    /**
     * Rank thresholds for levels 1 to 4. On the result screen the two scores are summed and rank
     * rises past every threshold the sum reaches, always upward.
     */
    public int[]                rankThresholds;
    private Object              renderLock;
    private int[]               tempValues;
    /**
     * Load step 2 creates exactly one slot. cellData and flags are sized from this array, so they
     * always match its length.
     */
    private Player[]            players;
    /**
     * Created in load step 37 with 23 entries, the same count as the input bits sampled at the top
     * of every frame.
     */
    private byte[]              keyStates;
    private int[][]             animTable;
    private Thread              gameThread;
    private boolean             paused;
    /**
     * Despite the name, this array holds slider records of 7 shorts each, selected by cameraBaseX.
     * Load step 10 allocates 35 shorts, which is room for five records.
     */
    private short[]             enemyData;
    /**
     * 29 entries, kept parallel with soundData and itemCounts, which load step 2 also sizes at 29.
     */
    private String[]            soundNames;
    /**
     * Pixel width of leftLabel in headerFont, measured in load step 10. Steps 16 and 17 must have
     * run earlier in the queue, or that step dereferences null.
     */
    private int                 labelWidth;
    /**
     * One int per player slot, sized from players in load step 2.
     */
    private int[]               cellData;
    private byte[]              recordBuffer;
    private int                 soundIndex;
    /**
     * True when the MIDlet has a UNITYGAMECATALOGURL application property. Load step 5 sets it.
     */
    private boolean             hasStoreUrl;
    private long                lastTick;
    /**
     * Starts at 10 in load step 5. Menu 1 lowers it once per menu interval, and going below zero
     * triggers the save and the screen change.
     */
    private int                 countdown;
    private byte[]              saveBuffer;
    /**
     * True while exitMode 1 counts exitTimer down. It is cleared when the timer expires and the
     * command state is reset.
     */
    private boolean             waitingExit;
    /**
     * One flag per player slot, all false after load step 2.
     */
    private boolean[]           flags;
    private long                lastTimeStamp;
    /**
     * 29 sound byte slots, allocated empty in load step 2.
     */
    private byte[][]            soundData;
    /**
     * True when the MIDlet has a UNITYDEMOMODE application property. Load step 13 sets it.
     */
    private boolean             demoMode;
    /**
     * Choice on game-over screen 9: -1 means none, 1 means retry and 0 means leave. A choice set
     * by a soft key is acted on in the following frame.
     */
    private int                 confirmChoice;
    /**
     * Milliseconds spent in the current menu. While it is still 0, input is ignored for one frame,
     * and it is compared with the menu's timeout from getWidth2.
     */
    private long                elapsedMs;
    private byte[]              loadBuffer;
    private GameActor           overlay;
    /**
     * Accumulates frame time for the menu's periodic event. Each firing subtracts one interval, so
     * the remainder carries into the next period.
     */
    private long                localEventBus;
    /**
     * Lowered by 160 every play frame in exitMode 1. At zero or below, the command state is reset.
     */
    private int                 exitTimer;
    /**
     * Cleared whenever horizontal movement starts while moveMode is not 1, and on respawn.
     */
    private boolean             runBoost;
    /**
     * One entry per player slot, initialised to -1 in load step 2.
     */
    private int[]               playerIds;
    private Vector              eventQueue;
    private StringBuffer        textBuffer;
    /**
     * Passed to updateMode whenever the pose changes; respawn clears it.
     */
    private boolean             altMode;
    /**
     * Toggled by input bit 10 in text entry. While it is false, the first letter of a newly
     * pressed key is uppercased.
     */
    private boolean             lowerCase;
    /**
     * 29 counters, each set to 1 in load step 2.
     */
    private int[]               itemCounts;
    /**
     * Passed to updateMode. runBoost is cleared on movement unless this is 1, and respawn resets
     * it to 0.
     */
    private int                 moveMode;
    /**
     * True while a multi-tap key is waiting for more taps. While it is set the caret blink is
     * suspended.
     */
    private boolean             composing;
    /**
     * Shot type waiting for the muzzle marker in the current animation frame, or -1 for none. Type
     * 2 rejects some directions and type 6 uses grenades.
     */
    private int                 pendingShot;
    private Object              playerLock;
    private int                 lockedTarget;
    /**
     * Set after load step 15 whether or not settings bytes existed or parsed.
     */
    private boolean             settingsLoaded;
    private int                 scrollOffset;
    /**
     * Set after load step 14 whether or not the profile existed or parsed.
     */
    private boolean             profileLoaded;
    /**
     * Index of the active slider record in enemyData, or -1 when the menu has no slider; load step
     * 10 sets -1.
     */
    private int                 cameraBaseX;
    /**
     * Caret blink period in ms. Each time it runs out it is reset to 500 and capsLock flips, so
     * the caret toggles twice a second.
     */
    private int                 blinkTimer;
    /**
     * Row of keypadTable currently being composed, or -1 when no key is active. A repeat press
     * only cycles letters when it hits this row.
     */
    private int                 cursorPos;
    /**
     * Window for another tap on the same key. It is 1000 ms for multi-letter rows and 1 for
     * single-character rows, so those commit on the next frame.
     */
    private int                 tapTimer;
    /**
     * Position inside the composing keypad row; it wraps by the row length.
     */
    private int                 tapIndex;
    private int                 pageIndex;
    private int                 rowIndex;
    private int                 spacing;
    /**
     * Queue of load-step numbers that update walks. cameraX is the read position and cameraY
     * counts steps still to run.
     */
    private int[]               cooldowns;
    /**
     * Read index into the load queue. It advances modulo the queue length after each completed
     * step.
     */
    private int                 cameraX;
    /**
     * Number of load steps still pending. When it reaches 0 the queue is released and loading
     * stops.
     */
    private int                 cameraY;
    /**
     * Cleared on every unsuspended frame with no loading pending.
     */
    private int                 dragSpan;
    /**
     * Sum of all frame deltas passed to update.
     */
    private int                 reloadTicks;
    /**
     * Read from the profile record, second field after profileValid.
     */
    private int                 profileVersion;
    private boolean             profileValid;
    /**
     * Accumulates ms on screens 10 and 11 while the confirm mask is not held. At 500 it flips
     * active and restarts.
     */
    private long                menuTimer;
    /**
     * Blink flag toggled every 500 ms on screens 10 and 11.
     */
    private boolean             active;
    public int                  totalItems;
    public GameActor            bodyFont;
    public GameActor            defaultFont;
    public Image                background;
    public boolean              flashOn;
    public char[][]             menuLines;
    public int                  gridSize;
    /**
     * Selects the play sub-state inside state 9: 1 runs the game, 5 to 8 are result screens and 9
     * is the retry prompt.
     */
    public int                  gameStage;
    public GameActor[]          sprites;
    public boolean              autoAim;
    /**
     * Profile counters from playCount to totalCoins are read in declaration order from record "a",
     * so the reader and writer must keep the same order.
     */
    public int                  playCount;
    public int                  bestLevel;
    public int                  totalScore;
    public boolean              endingShown;
    public int                  totalKills;
    public int                  totalShots;
    public int                  totalHits;
    public int                  totalDeaths;
    public int                  totalTime;
    public int                  totalBonus;
    public int                  totalCoins;
    /**
     * Two per-slot scores read as shorts from the profile. Their sum drives rank promotion.
     */
    public short[]              scores;
    public short                bonusLevel;
    /**
     * Rank index. The result screen only raises it and never past 4, because the promotion loop
     * stops at level 5.
     */
    public int                  rank;
    public GameActor            headerFont;
    public GameActor            titleFont;
    public Image                backgroundImage;
    public char[]               acceptLabel;
    public char[]               backLabel;
    public char[]               cancelLabel;
    public char[]               cancelLabel2;
    public char[]               cancelLabel3;
    public char[]               helpText;
    public char[]               helpText2;
    public char[]               actionText;
    public char[]               exitLabel;
    public char[]               buttonText;
    public char[]               errorText;
    public char[]               leftLabel;
    public char[]               cancelText;
    public char[]               playerName;
    public Image                backgroundImage2;
    public boolean              soundEnabled;
    public int                  volume;
    /**
     * Parallel with highScoreNames. Both are sized from the entry count stored in the profile.
     */
    public int[]                highScores;
    public char[][]             highScoreNames;
    public int                  menuY;
    public int                  menuX;
    /**
     * Player offset from the view's left edge at which the camera starts to follow. Respawn also
     * places the player here.
     */
    public int                  scrollMargin;
    /**
     * Map size in tiles, read from the map header. Together with mapHeight it sizes packedData and
     * fileBuffer.
     */
    public int                  mapWidth;
    public int                  mapHeight;
    /**
     * Together with activeAttackers this must be at most 0 before any level-end logic starts.
     */
    public int                  pendingSpawns;
    /**
     * Raised when a spawn point's first step reports 1 and lowered when an attack-kind spawn
     * finishes. It gates the level end.
     */
    public int                  activeAttackers;
    /**
     * Count of spawn records loaded from the map, used as the length of enemies in the spawn loop.
     */
    public int                  cursorY;
    /**
     * One actor per map spawn record. state[0] holds its phase: 0 waiting, 1 active or 2 finished.
     */
    public GameActor[]          enemies;
    /**
     * One past the last possibly live entry in activeObjects. It is trimmed back over trailing
     * dead or empty slots.
     */
    public int                  enemyCount;
    public GameActor[]          activeObjects;
    /**
     * The five skip fields hold the map's layer flags; 1 means that layer is absent from the file
     * and is not read or drawn.
     */
    public int                  skipTiles;
    public int                  skipHeights;
    public int                  skipTriggers;
    public int                  skipSpawns;
    public int                  skipItems;
    /**
     * One value per map column, built from two little-endian bytes each after the map stream is
     * closed.
     */
    public short[]              columnHeights;
    /**
     * One int per map cell: the cell's first 16-bit little-endian pair goes in the low half and
     * the second pair in the high half.
     */
    public int[]                packedData;
    /**
     * Raw attribute bytes from the map, sized by the count stored in the file.
     */
    public byte[]               tileFlags;
    public int                  triggerCount;
    public int                  itemIndex;
    public int                  itemCount;
    /**
     * Five ints per map item record. The first byte read is stored in slot 1 plus a scale offset
     * of 16 or 32, and the next four go to slots 0, 2, 3 and 4.
     */
    public int[]                bulletTable;
    /**
     * 0 resets the commands as soon as spawns and attackers are cleared. 1 waits for end and idle
     * timers and may show a message first.
     */
    public int                  levelEndMode;
    /**
     * Right scroll stop in camera units. A negative value switches to chunked free scrolling.
     */
    public int                  scrollMaxLimit;
    /**
     * Left scroll stop in camera units; a negative value forbids scrolling back.
     */
    public int                  scrollMinLimit;
    public int                  exitMode;
    public int                  frameCounter;
    /**
     * Advanced by 160 every play frame, not by the real delta.
     */
    public int                  gameTime;
    public int                  margin;
    public int                  eventAnchor;
    public int                  alignX;
    public int                  lineGap;
    public boolean              hintShown;
    public boolean              vibrate;
    public int                  pollTicks;
    public boolean              confirmExit;
    public GameActor            currentFont;
    public int                  selectedWeapon;
    /**
     * Touch slot assignments; load step 37 clears every slot to -1.
     */
    public int[]                touchSlots;
    /**
     * Seven ints per button. [6] picks the anchor group (0 upper, 1 lower), [4] and [5] hold that
     * anchor, and [0] and [1] are shifted by it.
     */
    public int[][]              buttonRects;
    public short[]              buttonFrames;
    public int[]                layout;
    /**
     * -1 stops the timer. Otherwise it grows by delta until it passes 2000 and then stops growing.
     */
    public int                  messageTimer;
    public boolean              vibrationOn;
    public int                  gameType;
    /**
     * Level index. Values 0 to 5 pick a map file, and activeStage / 3 picks the sprite set.
     */
    public int                  activeStage;
    /**
     * Camera x in the same fixed-point units as playerX; shifting it right by 13 gives the map
     * column.
     */
    public int                  cameraOffset;
    /**
     * Player position in fixed point. Shifting right by 12 gives pixel values for boxes, and
     * shifting right by 13 gives map columns and rows.
     */
    public int                  playerX;
    public int                  playerY;
    /**
     * Fall speed of the previous frame. It is averaged with fallSpeed so each frame's vertical
     * step uses the mean of both.
     */
    public int                  prevFallSpeed;
    public int                  fallSpeed;
    public boolean              frozen;
    public boolean              levelEnding;
    public boolean              autoScroll;
    /**
     * Set when the player walks far enough past an ending level or a message confirms. It ends the
     * play frame through setState(4).
     */
    public boolean              levelComplete;
    /**
     * Reset to -1 every frame and set to 1 when no ground is found under a falling player. That
     * triggers applyFlag(3).
     */
    public int                  fallState;
    /**
     * True after movement toward positive x. It picks frame info 0 or 2, the sign of the muzzle
     * offset, and whether the shot angle is mirrored.
     */
    public boolean              drawn;
    /**
     * Set when a falling player finds no ground within two rows, and cleared on landing.
     */
    public boolean              climbing;
    public boolean              crawlBlocked;
    public boolean              crouching;
    public boolean              bossDefeated;
    /**
     * Moves one step per frame toward aimTarget through setLevel. Values of 5 or more keep
     * requestRate(2, false) firing every frame.
     */
    public int                  aimLevel;
    public int                  aimTarget;
    /**
     * Counts down by one each frame while nonnegative. It is reloaded from weaponCooldowns[weapon]
     * whenever a shot marker appears.
     */
    public int                  dragStartX;
    /**
     * Remaining burst shots. An odd count calls resetState before decrementing, so a count of 4
     * fires on 3 and 1.
     */
    public int                  burstShots;
    public int                  effectType;
    public int                  delay;
    /**
     * Frames left in the fade after losing. When it reaches 0 the player respawns or the game
     * ends.
     */
    public int                  fadeTimer;
    public int                  focus;
    /**
     * Used as the player's hit box in pixels, built from frame info plus the position.
     */
    public int[]                ammoCounts;
    public GameActor            playerSprite;
    /**
     * Frames allowed for a mode-1 level end, set to 120 when it starts.
     */
    public int                  endTimer;
    public int                  bonusCount;
    /**
     * Reset to 20 whenever any channel is active during a level end, so the end waits for 20
     * silent frames.
     */
    public int                  idleTimer;
    public int                  scrollEnd;
    /**
     * One past the highest bullet slot ever launched, capped by the 30 slots. It is trimmed back
     * over dead tail slots when bulletsDirty is set.
     */
    public int                  bulletCount;
    public boolean              bulletsDirty;
    public GameActor[]          bullets;
    public GameActor[]          particles;
    public GameActor[]          bigEnemies;
    public GameActor[]          effects;
    public boolean              effectsActive;
    public Graphics             graphics;
    /**
     * Wrapping background image of rows*8 by cols*8 pixels, 136 by 104 with the values set in load
     * step 23.
     */
    public Image                backBuffer;
    /**
     * Map column shown at the back buffer's wrap origin. It moves by tileShift whenever whole
     * columns scroll.
     */
    public int                  tileColumn;
    /**
     * Scroll distance not yet worth a whole 8-pixel column, in fixed units, so scrolling stays
     * exact across frames.
     */
    public int                  scrollRemainder;
    public int                  tileShift;
    /**
     * Horizontal pixel offset of the wrap point in the back buffer, kept between 0 and rows*8 - 1.
     */
    public int                  bgPhase;
    /**
     * rows sets the back buffer width in 8-pixel cells and cols sets its height; load step 23 sets
     * 17 and 13.
     */
    public int                  rows;
    public int                  cols;
    public int                  hintTimer;
    /**
     * Map streaming buffer: bufferRows is mapHeight*4 and bufferSize is 100, so fileBuffer holds
     * bufferRows*bufferSize bytes.
     */
    public int                  bufferStart;
    public short[]              tileSet;
    public int                  bufferSize;
    public int                  bufferRows;
    public byte[]               fileBuffer;
    public int                  specialShots;
    public int                  retries;
    /**
     * Scratch boxes reused for frame bounds and animation markers, so no array is allocated per
     * frame.
     */
    public int[]                rectA;
    public int[]                rectB;
    public int                  volumeLevel;
    public short[]              weaponCooldowns;
    public char[]               lastName;
    public boolean              systemReady;
    /**
     * Level carry-over filled when a level completes: [0..4] ammo, [5] score, [6] weapon, [8]
     * grenades. The profile reads 10 entries.
     */
    public int[]                savedState;
    public int                  startX;
    public int                  startY;
    public int                  score;
    public int                  lives;
    public int                  startLives;
    public boolean              outOfLives;
    public int                  weapon;
    public int                  weaponCount;
    /**
     * Ammo per weapon. Weapons 0 and 5 never consume it; any other weapon is dropped from the
     * count when it runs out.
     */
    public int[]                ammo;
    public int                  grenades;
    public int                  comboCount;
    public int                  bonusCollected;
    /**
     * Counts big enemies of type 0 activated from spawn points.
     */
    public int                  bossesSpawned;
    public GameActor            menuFont;
    public int                  canvasWidth;
    public int                  canvasHeight;
    public Scene                dialogHost;
    public MessageHandler       listener;
    public int                  lastLevel;
    /**
     * -1 when OPERATORCOMMUNITY is absent or unrecognised, 1 for "IPC" and 2 for "SPR".
     */
    public int                  operatorCommunity;
    public GameActor            activeMenu;
    /**
     * Current menu number. It chooses slider, countdown, flash and timeout behaviour in the menu
     * states.
     */
    public int                  menuId;
    /**
     * Set on the owner whenever menu or text input changes something visible.
     */
    public boolean              dirtyFlag2;
    /**
     * Caps numeric entry into nameText at 10 characters.
     */
    public int                  maxLength;
    /**
     * Caps letter entry into inputText; of its two assignments in load step 1 the later one holds,
     * giving 8.
     */
    public int                  maxDigits;
    /**
     * Twelve keypad rows whose characters cycle on repeated taps. Row 10 is null, and input bit 10
     * is handled by the case toggle before the key loop runs, so that row is never read.
     */
    public char[][]             keypadTable;
    /**
     * Characters used for numeric entry, one per key index 0 to 9.
     */
    public char[]               bannerText;
    public char[]               inputText;
    public char[]               nameText;
    public boolean              capsLock;
    /**
     * Play code reaches world-wide state such as weapons, bullets and scroll limits through this
     * reference.
     */
    public GameWorld            owner;
    public GameActor            hudFont;

    // Runs one frame: samples the keys, works through the loading queue and updates the current screen.
    private synchronized void update( int delta ) {
        // Both masks are cleared and rebuilt each frame from bits 0 to 22, so a bit not reported
        // this frame never lingers. flagsA takes isFlagSet and flagsB takes isChannelActive.
        int bit = 0;
        flagsA = 0;
        flagsB = 0;
        for ( ; bit < 23; bit++ ) {
            if ( isFlagSet( bit ) ) {
                flagsA |= 1 << bit;
            }
            if ( isChannelActive( bit ) ) {
                flagsB |= 1 << bit;
            }
        }
        reloadTicks += delta;
        // Screen 8 halts loading entirely and also skips the dragSpan reset below.
        boolean suspended = classifyState() == 8;
        if ( !suspended && cameraY > 0 ) {
            // The loop runs at least one step and keeps going until 100 ms have passed. Cheap
            // steps batch together, while a slow step such as the map load or the 1-second sleep
            // ends the frame's loading.
            long startMillis = System.currentTimeMillis();
            // Each queued step is retried until it reports completion; at most 100 ms per frame.
            do {
                // Only steps that can fail clear this flag; a cleared flag leaves cameraX on the
                // same step for the next frame.
                int stepDone = 1;
                int step = cooldowns[ cameraX ];
                loadStep:
                switch ( step ) {
                case 0:
                    loadText( 0 );
                    break;
                case 1:
                    new Random();
                    // Step 1 loads the splash image, registers eight command strings, builds the
                    // keypad tables and entry limits, and then calls initGame, so those tables
                    // exist before the game initialises.
                    backgroundImage2 = GameActor.loadImageFromBytes( "/splash.png" );
                    setFirstOption( false );
                    addCommand( "#3000" );
                    addCommand( "#6736" );
                    addCommand( "#3484" );
                    addCommand( "#3855" );
                    addCommand( "#3468" );
                    addCommand( "#2552" );
                    addCommand( "#2557" );
                    addCommand( "#2559" );
                    bannerText = "0123456789".toCharArray();
                    keypadTable = new char[][] { "0".toCharArray(), "1".toCharArray(), "abc2".toCharArray(),
                            "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(),
                            "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(),
                            "wxyz9".toCharArray(), null, "_".toCharArray() };
                    inputText = new char[ 0 ];
                    nameText = new char[ 0 ];
                    // -1 marks no key as composing, so the first press of any key starts a new
                    // character.
                    cursorPos = -1;
                    maxLength = 10;
                    maxDigits = 15;
                    maxDigits = 8;
                    initGame();
                    break;
                case 2: {
                    // Every per-player array below is sized from players.length, so changing this
                    // one size keeps them aligned.
                    players = new Player[ 1 ];
                    this.playerIds = new int[ 1 ];
                    this.soundData = new byte[ 29 ][];
                    int index = 0;
                    soundNames = new String[ 29 ];
                    for ( ; index < 1; index++ ) {
                        this.playerIds[ index ] = -1;
                    }
                    itemCounts = new int[ 29 ];
                    for ( int sound = 0; sound < 29; sound++ ) {
                        itemCounts[ sound ] = 1;
                    }
                    this.cellData = new int[ players.length ];
                    flags = new boolean[ players.length ];
                    for ( int player = 0; player < players.length; player++ ) {
                        flags[ player ] = false;
                    }
                    playerLock = new Object();
                    break;
                }
                case 3:
                    // Steps 3 and 4 call runStep in this fixed order; step 4 runs runStep(1) again
                    // after 2 and 3.
                    runStep( 0 );
                    runStep( 1 );
                    break;
                case 4:
                    runStep( 2 );
                    runStep( 3 );
                    runStep( 1 );
                    break;
                case 5:
                    background = GameActor.loadImage( "?00?" );
                    // The string is the property key looked up; only whether it is present matters
                    // here.
                    hasStoreUrl = ( (MIDlet) Engine.getMidlet() ).getAppProperty( "UNITYGAMECATALOGURL" ) != null;
                    this.countdown = 10;
                    // Each layout value is resolved by passing the same number twice to
                    // resolveSlotAlt or resolveSlot.
                    margin = resolveSlotAlt( 160, 160 );
                    eventAnchor = resolveSlot( 80, 80 );
                    alignX = resolveSlotAlt( 48, 48 );
                    lineGap = resolveSlot( 48, 48 );
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    // Steps 6 to 9 share this case, but only step 6 loads text block 1; the others
                    // finish at once.
                    if ( step == 6 ) {
                        loadText( 1 );
                    }
                    stepDone = 1;
                    break;
                case 10:
                    this.activeMenu = new GameActor( false, false, false, false, false, false, false, false, false );
                    // Uses headerFont and leftLabel, so steps 17 and 16 must precede this one in
                    // the queue.
                    labelWidth = headerFont.stringWidth( leftLabel, 0, leftLabel.length );
                    cameraBaseX = -1;
                    enemyData = new short[ 35 ];
                    break;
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
                    // Steps 11, 21 and 35 to 36 have no inner case and only reach the final
                    // stepDone = 1. The cases that use break loadStep keep their own stepDone.
                    switch ( step ) {
                    case 19:
                        // Step 19 drops the text state, the owner's background image and unused
                        // sprites before asking for garbage collection.
                        GameActor.resetTextState();
                        this.owner.backgroundImage = null;
                        releaseUnusedSprites();
                        System.gc();
                        break;
                    case 20:
                        System.gc();
                        loadText( 2 );
                        break;
                    case 22: {
                        // Centres a 120-pixel-wide view and puts its top 112 pixels above the
                        // bottom; on a 240 by 320 canvas that gives startX 60 and startY 208.
                        startX = ( canvasWidth - 120 ) / 2;
                        startY = canvasHeight - 112;
                        // Layer flags start at 1 and the map arrays start null, so a map that
                        // cannot be opened or read leaves every layer marked absent.
                        skipTiles = 1;
                        skipHeights = 1;
                        skipTriggers = 1;
                        columnHeights = null;
                        mapWidth = 0;
                        mapHeight = 0;
                        packedData = null;
                        tileFlags = null;
                        cursorY = 0;
                        enemies = null;
                        this.bulletTable = null;
                        itemIndex = 0;
                        itemCount = 0;
                        resetCursor();
                        // Only stages 0 to 5 have a map path. Any other stage gives null, the open
                        // fails inside the try, and the reset state above stays in place.
                        int stage = this.activeStage;
                        String mapPath;
                        switch ( stage ) {
                        case 0:
                            mapPath = "/map00";
                            break;
                        case 1:
                            mapPath = "/map01";
                            break;
                        case 2:
                            mapPath = "/map02";
                            break;
                        case 3:
                            mapPath = "/map20";
                            break;
                        case 4:
                            mapPath = "/map21";
                            break;
                        case 5:
                            mapPath = "/map22";
                            break;
                        default:
                            mapPath = null;
                            break;
                        }
                        // Map file: five layer flags (1 = layer absent), width, height, then the present layers.
                        try {
                            byte[] heightBytes = null;
                            DataInputStream stream = GameActor.openStream( mapPath );
                            boolean interrupted = false;
                            try {
                                readMap: {
                                    // Header: five layer flags (1 means absent), then width and
                                    // height read with readInt.
                                    skipTiles = stream.read();
                                    skipHeights = stream.read();
                                    skipTriggers = stream.read();
                                    skipSpawns = stream.read();
                                    skipItems = stream.read();
                                    mapWidth = readInt( stream );
                                    mapHeight = readInt( stream );
                                    if ( skipTiles != 1 ) {
                                        // Four bytes per cell, read in one call. A short read
                                        // would leave the tail of tileBytes zero.
                                        byte[] tileBytes = new byte[ mapWidth * mapHeight * 4 ];
                                        stream.read( tileBytes );
                                        int offset = 0;
                                        packedData = new int[ mapWidth * mapHeight ];
                                        for ( int index = 0; index < packedData.length; index++ ) {
                                            // Every 1024 cells the parse checks
                                            // GameActor.isPaused. When paused it abandons the
                                            // parse, the finally closes the stream, and the whole
                                            // step restarts next frame.
                                            if ( ( index & 0x3ff ) == 0 && GameActor.isPaused() ) {
                                                interrupted = true;
                                                break readMap;
                                            }
                                            // Bytes 0x34 0x12 0x78 0x56 give 0x1234 in the low
                                            // half and 0x5678 shifted into the high half, so the
                                            // cell becomes 0x56781234.
                                            packedData[ index ] = ( tileBytes[ offset + 0 ] & 0xff )
                                                    + ( ( tileBytes[ offset + 1 ] & 0xff ) << 8 );
                                            packedData[ index ] |= ( tileBytes[ offset + 2 ] & 0xff )
                                                    + ( ( tileBytes[ offset + 3 ] & 0xff ) << 8 ) << 16;
                                            offset += 4;
                                        }
                                    }
                                    // The attribute count comes from readInt and sizes tileFlags
                                    // exactly.
                                    int attributeCount = readInt( stream );
                                    tileFlags = null;
                                    tileFlags = new byte[ attributeCount ];
                                    stream.read( tileFlags, 0, attributeCount );
                                    // Each tileSet entry is one value from readByte, widened to
                                    // short.
                                    int tileCount = readInt( stream );
                                    tileSet = new short[ tileCount ];
                                    for ( int index = 0; index < tileCount; index++ ) {
                                        tileSet[ index ] = (short) readByte( stream );
                                    }
                                    bufferStart = 0;
                                    bufferSize = 100;
                                    // A map 13 tiles high gives 52 buffer rows of 100 bytes, so
                                    // fileBuffer is 5200 bytes.
                                    bufferRows = mapHeight * 4;
                                    fileBuffer = new byte[ bufferRows * bufferSize ];
                                    // Called only after packedData, tileSet and fileBuffer exist,
                                    // starting from column 0 with the second argument true.
                                    setScreen( 0, true );
                                    if ( skipHeights != 1 ) {
                                        // Heights are read raw here and decoded only after the
                                        // stream is closed and the interrupted check has passed.
                                        heightBytes = new byte[ mapWidth * 2 ];
                                        stream.read( heightBytes );
                                    }
                                    if ( skipTriggers != 1 ) {
                                        // Trigger records are skipped, eight bytes each. Only
                                        // triggerCount is kept.
                                        triggerCount = readByte( stream );
                                        int index = 0;
                                        while ( index < triggerCount ) {
                                            index++;
                                            readByte( stream );
                                            readByte( stream );
                                            readByte( stream );
                                            readByte( stream );
                                            readByte( stream );
                                            readByte( stream );
                                            readByte( stream );
                                            readByte( stream );
                                        }
                                        // The second list has five bytes per record, and one more
                                        // when activeStage / 3 is 3, so the reader stays aligned
                                        // with the file.
                                        int count = readByte( stream );
                                        for ( int entry = 0; entry < count; entry++ ) {
                                            readByte( stream );
                                            readByte( stream );
                                            readByte( stream );
                                            readByte( stream );
                                            readByte( stream );
                                            if ( stage / 3 == 3 ) {
                                                readByte( stream );
                                            }
                                        }
                                    }
                                    // The item records and the 15 flag bytes are read only inside
                                    // the spawn block, so a map without spawns also keeps the
                                    // flags unchanged.
                                    if ( skipSpawns != 1 ) {
                                        cursorY = readInt( stream );
                                        enemies = new GameActor[ cursorY ];
                                        for ( int index = 0; index < cursorY; index++ ) {
                                            // Each spawn record holds three ints, six unsigned
                                            // bytes, and then frameCount rows of six unsigned
                                            // bytes.
                                            int kind = readInt( stream );
                                            int posX = readInt( stream );
                                            int posY = readInt( stream );
                                            int param1 = stream.readUnsignedByte();
                                            int param2 = stream.readUnsignedByte();
                                            int param3 = stream.readUnsignedByte();
                                            int param4 = stream.readUnsignedByte();
                                            int param5 = stream.readUnsignedByte();
                                            int frameCount = stream.readUnsignedByte();
                                            int baseOffset;
                                            // The x base offset depends on scale mode: 8192 in
                                            // mode 1, 4096 otherwise.
                                            if ( getScaleMode() == 1 ) {
                                                baseOffset = 8192;
                                            } else {
                                                baseOffset = 4096;
                                            }
                                            // 4096 / 256 is 16, so spawnX is 16 times scale120 of
                                            // posX plus the base offset. The long cast keeps the
                                            // product from overflowing an int before the division.
                                            int spawnX = (int) ( (long) 4096 * scale120( posX + baseOffset ) / 256 );
                                            int spawnY = scale120( 4096 * posY );
                                            // The actor gets frameCount rows, so the setFrameRow
                                            // loop below fills exactly the rows it allocated.
                                            enemies[ index ] = new GameActor( frameCount, false, false );
                                            enemies[ index ].setFrameData( kind, spawnX, spawnY, param1,
                                                    param2, param3, param4, param5, frameCount );
                                            for ( int frame = 0; frame < frameCount; frame++ ) {
                                                short x11 = (short) stream.readUnsignedByte();
                                                short y11 = (short) stream.readUnsignedByte();
                                                short x12 = (short) stream.readUnsignedByte();
                                                short y12 = (short) stream.readUnsignedByte();
                                                short x21 = (short) stream.readUnsignedByte();
                                                short y21 = (short) stream.readUnsignedByte();
                                                enemies[ index ].setFrameRow( (byte) frame, x11, y11, x12, y12, x21, y21 );
                                            }
                                        }
                                        if ( skipItems != 1 ) {
                                            int index = 0;
                                            itemIndex = 0;
                                            resetCursor();
                                            itemCount = readByte( stream );
                                            // Five ints per item. The index is reset along with
                                            // the cursor before the table is refilled.
                                            this.bulletTable = new int[ itemCount * 5 ];
                                            for ( ; index < itemCount; index++ ) {
                                                int base = index * 5;
                                                int offset;
                                                if ( getScaleMode() == 1 ) {
                                                    offset = 32;
                                                } else {
                                                    offset = 16;
                                                }
                                                // The first byte of a record goes to slot 1, shifted
                                                // by 16 or by 32 in scale mode 1; the next byte goes
                                                // to slot 0.
                                                this.bulletTable[ base + 1 ] = offset + readByte( stream );
                                                this.bulletTable[ base + 0 ] = readByte( stream );
                                                this.bulletTable[ base + 2 ] = readByte( stream );
                                                this.bulletTable[ base + 3 ] = readByte( stream );
                                                this.bulletTable[ base + 4 ] = readByte( stream );
                                            }
                                        }
                                        // Fifteen flag bytes fill flags 0 to 14. Flag 14 stores
                                        // the value plus one, and flag 16 is always set to 5.
                                        setFlag( 0, readByte( stream ) );
                                        setFlag( 1, readByte( stream ) );
                                        setFlag( 2, readByte( stream ) );
                                        setFlag( 3, readByte( stream ) );
                                        setFlag( 4, readByte( stream ) );
                                        setFlag( 5, readByte( stream ) );
                                        setFlag( 6, readByte( stream ) );
                                        setFlag( 7, readByte( stream ) );
                                        setFlag( 8, readByte( stream ) );
                                        setFlag( 9, readByte( stream ) );
                                        setFlag( 10, readByte( stream ) );
                                        setFlag( 11, readByte( stream ) );
                                        setFlag( 12, readByte( stream ) );
                                        setFlag( 13, readByte( stream ) );
                                        setFlag( 14, readByte( stream ) + 1 );
                                        setFlag( 16, 5 );
                                    }
                                }
                            } finally {
                                // The stream closes on every path, including the interrupted exit
                                // and exceptions.
                                stream.close();
                            }
                            if ( interrupted ) {
                                // Loading was interrupted; the step is retried next frame.
                                stepDone = 0;
                                break loadStep;
                            }
                            // Height data is decoded outside the stream's try, so an interrupted
                            // parse never builds a partial columnHeights.
                            if ( columnHeights != null ) {
                                columnHeights = null;
                            }
                            if ( skipHeights != 1 ) {
                                int offset = 0;
                                int column = 0;
                                columnHeights = new short[ mapWidth ];
                                while ( column < mapWidth ) {
                                    // Little-endian pairs: bytes 0x10 then 0x01 give 0x0110, which
                                    // is 272.
                                    columnHeights[ column ] = (short) ( heightBytes[ offset + 0 ] & 0xff );
                                    columnHeights[ column ] |= (short) ( heightBytes[ offset + 1 ] & 0xff ) << 8;
                                    column++;
                                    offset += 2;
                                }
                            }
                        } catch ( Exception e ) {
                        }
                        // Any exception during the map load is swallowed, and the step still
                        // counts as done with whatever fields were reached.
                        stepDone = 1;
                        break loadStep;
                    }
                    case 23:
                        // The back buffer is created only once and then reused by later levels. It
                        // is filled with colour 0 so undrawn columns show that colour.
                        if ( graphics == null ) {
                            this.rows = 17;
                            cols = 13;
                            backBuffer = Image.createImage( this.rows * 8, cols * 8 );
                            graphics = backBuffer.getGraphics();
                            graphics.setColor( 0 );
                            graphics.fillRect( 0, 0, this.rows * 8, cols * 8 );
                        }
                        stepDone = 1;
                        break loadStep;
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31: {
                        // Steps 24 to 31 load sprite sets picked by activeStage / 3. World 0 and
                        // worlds 1 and 2 have names; any other world gets empty names.
                        String spriteName = "";
                        int world = this.activeStage / 3;
                        stepDone = 1;
                        String frameNames = "";
                        if ( world != 0 ) {
                            if ( world == 1 || world == 2 ) {
                                frameNames = "?32?,?33?";
                                spriteName = "?18?";
                            }
                        } else {
                            spriteName = "?17?";
                            frameNames = "?30?,?31?";
                        }
                        if ( step == 24 ) {
                            sprites[ 27 ] = GameActor.loadSprite( spriteName, frameNames );
                            // stepDone becomes 0 when the load returns null, so the same step is
                            // retried next frame until the sprite loads.
                            stepDone = 1 & ( sprites[ 27 ] != null ? 1 : 0 );
                            if ( "".length() > 0 ) {
                                sprites[ 29 ] = GameActor.loadSprite( "", "" );
                                stepDone &= sprites[ 29 ] == null ? 0 : 1;
                            }
                        }
                        // sprites[30] is loaded only when still null, and load step 37 reads its
                        // frame bounds to lay out buttons.
                        if ( step == 25 && sprites[ 30 ] == null ) {
                            sprites[ 30 ] = GameActor.loadSprite( "?19?", "?27?" );
                            stepDone &= sprites[ 30 ] != null ? 1 : 0;
                        }
                        if ( step == 26 ) {
                            sprites[ 23 ] = GameActor.loadSprite( "?11?", "/player1.png" );
                            stepDone &= sprites[ 23 ] != null ? 1 : 0;
                        }
                        if ( step == 29 ) {
                            sprites[ 24 ] = GameActor.loadSprite( "?15?", "?23?" );
                            // Both sprites must load for the step to complete; either failing
                            // retries the step, which loads both again.
                            int first = sprites[ 24 ] == null ? 0 : 1;
                            sprites[ 25 ] = GameActor.loadSprite( "?16?", "?24?,?25?" );
                            stepDone = stepDone & first & ( sprites[ 25 ] != null ? 1 : 0 );
                        }
                        if ( step == 30 ) {
                            sprites[ 21 ] = GameActor.loadSprite( "?13?", "?21?" );
                            int first = sprites[ 21 ] == null ? 0 : 1;
                            sprites[ 26 ] = GameActor.loadSprite( "?14?", "?22?" );
                            stepDone = stepDone & first & ( sprites[ 26 ] == null ? 0 : 1 );
                        }
                        break loadStep;
                    }
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                        stepDone = 1;
                        // sprites[0] is loaded only when item counts 0 to 7 show at least one item
                        // and it is not yet present.
                        if ( step == 32 && ( getItemCount( 0 ) > 0 || getItemCount( 1 ) > 0 || getItemCount( 2 ) > 0
                                || getItemCount( 3 ) > 0 || getItemCount( 4 ) > 0 || getItemCount( 5 ) > 0
                                || getItemCount( 6 ) > 0 || getItemCount( 7 ) > 0 ) && sprites[ 0 ] == null ) {
                            sprites[ 0 ] = GameActor.loadSprite( "?10?", "?20?" );
                            stepDone = 1 & ( sprites[ 0 ] != null ? 1 : 0 );
                        }
                        // Step 34 loads sprites[10] only for levels that have item 10.
                        if ( step == 34 && getItemCount( 10 ) > 0 && sprites[ 10 ] == null ) {
                            sprites[ 10 ] = GameActor.loadSprite( "?12?", "?26?" );
                            stepDone &= sprites[ 10 ] == null ? 0 : 1;
                        }
                        break loadStep;
                    case 37: {
                        // Lay out the on-screen buttons around the play field.
                        int index = 0;
                        // Step 37 resets key states and text state and then rebuilds every button
                        // rectangle. buttonRects needs at least 16 entries.
                        setTouchMode( true );
                        keyStates = new byte[ 23 ];
                        GameActor.resetTextState();
                        for ( ; index < buttonRects.length; index++ ) {
                            buttonRects[ index ] = new int[ 7 ];
                        }
                        int tileSize = scale120( 24 );
                        int[] box = this.rectA;
                        // Buttons 8 to 13 and 15 anchor to the lower group and all others to the
                        // upper group; [6] holds the group.
                        for ( int button = 0; button <= 14; button++ ) {
                            buttonRects[ button ][ 6 ] = 0;
                        }
                        for ( int button = 8; button <= 13; button++ ) {
                            buttonRects[ button ][ 6 ] = 1;
                        }
                        buttonRects[ 14 ][ 6 ] = 0;
                        buttonRects[ 15 ][ 6 ] = 1;
                        // Frame 0 of sprites[30] is the upper panel; box[3] is its height and sets
                        // the top of the play area.
                        sprites[ 30 ].getFrameBounds( 0, box );
                        // top is at least the panel height, and at least one tile below the view's
                        // top edge.
                        int top = Math.max( tileSize + startY, box[ 3 ] );
                        int topLimit = Math.max( top, box[ 3 ] );
                        int centerX = canvasWidth / 2;
                        // Centres the upper panel above startY + tileSize, clamped at 0. With
                        // startY 208, tileSize 24 and height 40, it gives 116 - 20 = 96.
                        int upperY = Math.max( ( startY + tileSize ) / 2 - box[ 3 ] / 2, 0 );
                        sprites[ 30 ].getFrameBounds( 1, box );
                        int viewBottom = startY + 112;
                        int fontHeight = this.owner.bodyFont.getFontHeight();
                        // Places the lower panel halfway between the view bottom and the font row,
                        // plus half its height, capped at the canvas height. Canvas 320, view
                        // bottom 320, font 16 and height 40 give 312 + 20, clamped to 320.
                        int lowerY = Math.min( canvasHeight, ( viewBottom + ( canvasHeight - fontHeight ) ) / 2 + box[ 3 ] / 2 );
                        this.layout[ 6 ] = centerX;
                        this.layout[ 7 ] = upperY;
                        this.layout[ 8 ] = centerX;
                        this.layout[ 9 ] = lowerY;
                        this.layout[ 1 ] = topLimit;
                        this.layout[ 0 ] = top - startY;
                        // layout[9] is overwritten here with the frame height added, so
                        // lower-group buttons are offset from the panel's bottom edge.
                        this.layout[ 9 ] = lowerY + GameActor.frameHeight( box );
                        // placeElement fills each rectangle relative to its anchor. The anchor
                        // origin is then added to [0] and [1] and stored in [4] and [5].
                        for ( int button = 0; button < 16; button++ ) {
                            sprites[ 30 ].placeElement( buttonRects[ button ], buttonRects[ button ][ 6 ], buttonFrames[ button ] );
                            if ( buttonRects[ button ][ 6 ] != 0 ) {
                                buttonRects[ button ][ 0 ] += this.layout[ 8 ];
                                buttonRects[ button ][ 1 ] += this.layout[ 9 ];
                                buttonRects[ button ][ 4 ] = this.layout[ 8 ];
                                buttonRects[ button ][ 5 ] = this.layout[ 9 ];
                            } else {
                                buttonRects[ button ][ 0 ] += this.layout[ 6 ];
                                buttonRects[ button ][ 1 ] += this.layout[ 7 ];
                                buttonRects[ button ][ 4 ] = this.layout[ 6 ];
                                buttonRects[ button ][ 5 ] = this.layout[ 7 ];
                            }
                        }
                        // -1 marks each touch slot as unassigned.
                        for ( int slot = 0; slot < touchSlots.length; slot++ ) {
                            touchSlots[ slot ] = -1;
                        }
                        hintTimer = -1;
                        break;
                    }
                    default:
                        break;
                    }
                    // Inner steps that fall through here always count as done, whatever their
                    // calls returned.
                    stepDone = 1;
                    break;
                case 12:
                    // Step 12 calls saveStateA(-1) and ignores the result.
                    saveStateA( -1 );
                    break;
                case 13: {
                    demoMode = ( (MIDlet) Engine.getMidlet() ).getAppProperty( "UNITYDEMOMODE" ) != null;
                    int operator = -1;
                    listener = new GameActor( false, false, false, false, false, false, false, false );
                    // The operator code is matched exactly: "IPC" gives 1, "SPR" gives 2, anything
                    // else leaves -1.
                    String operatorName = ( (MIDlet) Engine.getMidlet() ).getAppProperty( "OPERATORCOMMUNITY" );
                    if ( operatorName != null ) {
                        if ( !operatorName.equals( "IPC" ) ) {
                            if ( operatorName.equals( "SPR" ) ) {
                                operator = 2;
                            }
                        } else {
                            operator = 1;
                        }
                    }
                    operatorCommunity = operator;
                    // dialogHost is created once, only in difficulty mode; the menu countdown uses
                    // it for screen 31.
                    if ( isInDifficultyMode() && dialogHost == null ) {
                        dialogHost = new Scene();
                    }
                    systemReady = true;
                    break;
                }
                case 14: {
                    // Step 14 reads profile record "a". When it is absent, every field keeps its
                    // value. A read that fails partway keeps the fields read so far, and the
                    // exception is swallowed.
                    byte[] profile = loadBytes( "a" );
                    if ( profile != null ) {
                        ByteArrayInputStream bytes = new ByteArrayInputStream( profile );
                        DataInputStream in = new DataInputStream( bytes );
                        try {
                            try {
                                profileValid = in.readBoolean();
                                profileVersion = in.readInt();
                                totalScore = in.readInt();
                                bestLevel = in.readInt();
                                setDifficulty( in.readInt() );
                                playCount = in.readInt();
                                rank = in.readInt();
                                totalKills = in.readInt();
                                totalShots = in.readInt();
                                totalHits = in.readInt();
                                totalDeaths = in.readInt();
                                totalTime = in.readInt();
                                totalBonus = in.readInt();
                                totalCoins = in.readInt();
                                totalItems = in.readInt();
                                playerName = in.readUTF().toCharArray();
                                // The entry count sizes both highScoreNames and the array passed
                                // to setHighScores. Each entry is a UTF name followed by an int
                                // score.
                                int entryCount = in.readInt();
                                this.highScoreNames = new char[ entryCount ][];
                                int entry = 0;
                                setHighScores( new int[ entryCount ] );
                                for ( ; entry < entryCount; entry++ ) {
                                    this.highScoreNames[ entry ] = in.readUTF().toCharArray();
                                    this.highScores[ entry ] = in.readInt();
                                }
                                int value = 0;
                                lastName = in.readUTF().toCharArray();
                                lastLevel = in.readInt();
                                // Exactly 10 ints go into savedState, so that array must hold at
                                // least 10 entries.
                                for ( ; value < 10; value++ ) {
                                    savedState[ value ] = in.readInt();
                                }
                                // Per slot the record stores a best score as an int followed by a
                                // score as a short.
                                for ( int slot = 0; slot < 2; slot++ ) {
                                    setBestScore( slot, in.readInt() );
                                    scores[ slot ] = in.readShort();
                                }
                                endingShown = in.readBoolean();
                            } finally {
                                in.close();
                            }
                        } catch ( Exception e ) {
                        }
                    }
                    // The flag is set even when no profile existed or parsing failed, so callers
                    // learn only that the step ran.
                    profileLoaded = true;
                    break;
                }
                case 15: {
                    // Step 15 reads settings record "b" in a fixed order: sound, auto aim, first
                    // option, volume level, volume and vibration.
                    byte[] settings = loadBytes( "b" );
                    if ( settings != null ) {
                        ByteArrayInputStream bytes = new ByteArrayInputStream( settings );
                        DataInputStream in = new DataInputStream( bytes );
                        try {
                            try {
                                setSoundOn( in.readBoolean() );
                                autoAim = in.readBoolean();
                                setFirstOption( in.readBoolean() );
                                volumeLevel = in.readInt();
                                setVolume( in.readInt() );
                                vibrationOn = in.readBoolean();
                            } finally {
                                in.close();
                            }
                        } catch ( Exception e ) {
                        }
                    }
                    settingsLoaded = true;
                    break;
                }
                case 16:
                    // Step 16 copies label texts by index; several labels share the same index and
                    // so the same text.
                    acceptLabel = GameActor.getText( 0 );
                    backLabel = GameActor.getText( 3 );
                    cancelLabel = GameActor.getText( 0 );
                    cancelLabel2 = GameActor.getText( 0 );
                    cancelLabel3 = GameActor.getText( 1 );
                    helpText = GameActor.getText( 1 );
                    helpText2 = GameActor.getText( 4 );
                    this.actionText = GameActor.getText( 2 );
                    exitLabel = GameActor.getText( 0 );
                    buttonText = GameActor.getText( 1 );
                    errorText = GameActor.getText( 7 );
                    leftLabel = GameActor.getText( 6 );
                    this.cancelText = GameActor.getText( 7 );
                    break;
                case 17:
                    GameActor.clearFonts();
                    // Step 17 clears the fonts and loads font id 74; every font field then points
                    // to one shared instance.
                    GameActor.loadFonts( new int[] { 74 }, "/fontmetalyellow.font", "/fontmetalyellow.png" );
                    this.defaultFont = new GameActor( 74, false );
                    bodyFont = this.defaultFont;
                    headerFont = bodyFont;
                    titleFont = headerFont;
                    menuFont = this.defaultFont;
                    hudFont = this.defaultFont;
                    break;
                case 18:
                    try {
                        // Step 18 sleeps a full second on the calling thread and then advances the
                        // scene. This exceeds the 100 ms budget, so loading stops for this frame.
                        Thread.sleep( 1000 );
                    } catch ( InterruptedException e ) {
                    }
                    advanceScene();
                    break;
                default:
                    break;
                }
                // When the queue has 5 entries and cameraX is 4, the next index is (4 + 1) % 5 =
                // 0.
                if ( stepDone != 0 ) {
                    cameraX = ( cameraX + 1 ) % cooldowns.length;
                    // When the last step completes the queue is released and the loop exits at
                    // once, leaving no steps pending.
                    if ( --cameraY <= 0 ) {
                        cameraY = 0;
                        cooldowns = null;
                        break;
                    }
                }
            } while ( System.currentTimeMillis() - startMillis < 100 );
        } else if ( !suspended ) {
            // With nothing queued and not suspended, dragSpan is cleared every frame.
            dragSpan = 0;
        }
        // In difficulty mode a GameActor listener is asked to dispatch to this world every frame.
        if ( isInDifficultyMode() && listener instanceof GameActor ) {
            ( (GameActor) listener ).dispatchTo( this );
        }
        stateSwitch:
        switch ( classifyState() ) {
        // Screen 0 loads its background once. When computeAngle reports -4096 it clears text state
        // and pushes state 1.
        case 0:
            if ( backgroundImage == null ) {
                backgroundImage = GameActor.loadImage( "?01?" );
            }
            if ( computeAngle() == -4096 ) {
                GameActor.resetTextState();
                pushState( 1 );
                return;
            }
            break;
        // Screens 1, 2 and 12 push state 6 once computeAngle reports -4096.
        case 1:
        case 2:
        case 12:
            if ( computeAngle() == -4096 ) {
                pushState( 6 );
                return;
            }
            break;
        case 3:
            if ( computeAngle() == -4096 ) {
                pushState( 7 );
                return;
            }
            break;
        // Screens 4 and 5 first change to screen 27 or 25 and then push state 6.
        case 4:
            if ( computeAngle() == -4096 ) {
                changeState( 27 );
                pushState( 6 );
                return;
            }
            break;
        case 5:
            if ( computeAngle() == -4096 ) {
                changeState( 25 );
                pushState( 6 );
                return;
            }
            break;
        case 6:
        case 7:
        case 8:
        case 14: {
            // previousTime is the elapsed time before this frame. It stays 0 on the first menu
            // frame, so that frame only advances the clocks and ignores input.
            long previousTime = this.elapsedMs;
            // Menus 3, 4 and 5 record the time reached before this frame's delta is added.
            if ( this.menuId == 3 || this.menuId == 4 || this.menuId == 5 ) {
                lastTimeStamp = this.elapsedMs;
            }
            this.elapsedMs += (long) delta;
            localEventBus += (long) delta;
            if ( previousTime > 0L ) {
                // getMenuState gives the input mode. 1 skips slider handling, 4 is multi-tap text,
                // 8 is numeric entry, and other values navigate the list.
                int inputMode = this.activeMenu.getMenuState();
                if ( inputMode != 1 ) {
                    boolean changed = false;
                    if ( cameraBaseX != -1 ) {
                        // Slider items use 7 shorts: value, step, maximum, -, size, horizontal, paged.
                        int base = cameraBaseX * 7;
                        // Record layout: value, page step, maximum, an unused slot, size, a
                        // horizontal flag and a paged flag.
                        boolean horizontal = enemyData[ base + 5 ] == 1;
                        short value = enemyData[ base + 0 ];
                        int maximum = enemyData[ base + 2 ];
                        short size = enemyData[ base + 4 ];
                        short pageStep = enemyData[ base + 1 ];
                        boolean paged = enemyData[ base + 6 ] == 1;
                        // The increase and decrease masks depend on the slider's orientation.
                        int increaseKeys = horizontal ? 262208 : 65792;
                        short newValue;
                        // Increase is tested first, then decrease, then paging, so holding both
                        // keys only increases.
                        if ( !hasFlagA( increaseKeys ) ) {
                            int decreaseKeys = horizontal ? 131088 : 32772;
                            if ( hasFlagA( decreaseKeys ) ) {
                                // Decreasing stops at 0, so a value of 0 stays 0.
                                newValue = (short) Math.max( value - 1, 0 );
                                this.owner.dirtyFlag2 = true;
                            } else if ( !paged ) {
                                newValue = value;
                            } else if ( !hasFlagA( 16416 ) || value >= size - pageStep ) {
                                newValue = value;
                            } else {
                                // With value 3, pageStep 4 and size 10, 3 is below 6, so the value
                                // becomes min(7, 9), which is 7.
                                newValue = (short) Math.min( value + pageStep, size - 1 );
                                this.owner.dirtyFlag2 = true;
                            }
                        } else if ( value >= maximum ) {
                            newValue = value;
                        } else {
                            // Increasing stops at maximum; with value 8 and maximum 9 it becomes 9
                            // and then stays there.
                            newValue = (short) Math.min( value + 1, maximum );
                            this.owner.dirtyFlag2 = true;
                        }
                        enemyData[ base + 0 ] = newValue;
                        // The menu is refreshed only when the value actually moved, not on every
                        // key press.
                        changed = value != newValue;
                    }
                    if ( changed ) {
                        refreshMenu( this.activeMenu, this.menuId );
                    }
                }
                // Text and numeric modes use narrower navigation masks than list menus, so digit
                // keys are not also read as moves.
                boolean editing = inputMode == 4 || inputMode == 8;
                if ( inputMode == 4 ) {
                    // Multi-tap text entry.
                    if ( !composing && ( this.blinkTimer -= delta ) < 0 ) {
                        // The caret toggles only while no key is composing, every 500 ms.
                        this.blinkTimer = 500;
                        capsLock = !capsLock;
                        refresh();
                    }
                    // Bit 10 flips case. While composing, the current tap character is passed to
                    // appendChar again, and the tap window restarts at 1000 ms.
                    if ( isFlagSet( 10 ) ) {
                        lowerCase = !lowerCase;
                        if ( composing ) {
                            appendChar( keypadTable[ cursorPos ][ tapIndex ] );
                        }
                        tapTimer = 1000;
                    } else if ( isFlagSet( 15 ) ) {
                        // Bits 15 and 16 both call handleToggleKey, and bit 17 clears the text;
                        // they take priority over letter keys.
                        handleToggleKey();
                        this.owner.dirtyFlag2 = true;
                    } else if ( isFlagSet( 16 ) ) {
                        handleToggleKey();
                        this.owner.dirtyFlag2 = true;
                    } else if ( isFlagSet( 17 ) ) {
                        clearInputText();
                        this.owner.dirtyFlag2 = true;
                    } else {
                        // Every pressed key in the table is handled, in index order, within the
                        // same frame.
                        for ( int key = 0; key < keypadTable.length; key++ ) {
                            if ( isFlagSet( 0 + key ) ) {
                                // A repeat press of the composing key cycles its row. For "abc2",
                                // three presses give a, then b at index 1, then c at index 2.
                                if ( cursorPos == key && keypadTable[ key ].length > 1 ) {
                                    tapIndex = ( tapIndex + 1 ) % keypadTable[ key ].length;
                                    appendChar( keypadTable[ key ][ tapIndex ] );
                                    this.owner.dirtyFlag2 = true;
                                } else if ( inputText.length < maxDigits ) {
                                    // A new key appends its first character only while inputText
                                    // is shorter than maxDigits; beyond that a new key does
                                    // nothing.
                                    cursorPos = key;
                                    tapIndex = 0;
                                    composing = true;
                                    char letter = keypadTable[ key ][ 0 ];
                                    char[] text = new char[ inputText.length + 1 ];
                                    System.arraycopy( inputText, 0, text, 0, inputText.length );
                                    int length = inputText.length;
                                    if ( !lowerCase ) {
                                        letter = Character.toUpperCase( letter );
                                    }
                                    text[ length ] = letter;
                                    inputText = text;
                                    refresh();
                                    this.owner.dirtyFlag2 = true;
                                }
                                // Single-character rows get a window of 1 ms, so they commit on
                                // the next frame instead of waiting for more taps.
                                tapTimer = keypadTable[ key ].length <= 1 ? 1 : 1000;
                            }
                        }
                        // The tap window only counts down on frames when no case, toggle or clear
                        // key was handled.
                        if ( tapTimer > 0 ) {
                            tapTimer -= delta;
                            // When the window expires the character is committed: no key is
                            // composing, the caret restarts lit, and the tap index resets.
                            if ( tapTimer <= 0 ) {
                                tapTimer = 0;
                                cursorPos = -1;
                                this.blinkTimer = 500;
                                capsLock = true;
                                tapIndex = 0;
                                composing = false;
                                refresh();
                                this.owner.dirtyFlag2 = true;
                            }
                        }
                    }
                } else if ( inputMode == 8 ) {
                    // Numeric entry.
                    if ( !composing && ( this.blinkTimer -= delta ) < 0 ) {
                        // Numeric entry uses the same caret blink as text entry.
                        this.blinkTimer = 500;
                        capsLock = !capsLock;
                        refresh();
                    }
                    // Numeric entry maps bit 17 to deleteDigit rather than clearing the whole
                    // text.
                    if ( isFlagSet( 15 ) ) {
                        handleToggleKey();
                    } else if ( isFlagSet( 16 ) ) {
                        handleToggleKey();
                    } else if ( isFlagSet( 17 ) ) {
                        deleteDigit();
                    } else if ( nameText.length < maxLength ) {
                        // Each pressed digit key appends its character while nameText is below
                        // maxLength. Several keys pressed together can push it past that limit
                        // within one frame.
                        for ( int key = 0; key < bannerText.length; key++ ) {
                            if ( isFlagSet( 0 + key ) ) {
                                char digit = bannerText[ key ];
                                char[] text = new char[ nameText.length + 1 ];
                                System.arraycopy( nameText, 0, text, 0, nameText.length );
                                text[ nameText.length ] = digit;
                                nameText = text;
                                refresh();
                            }
                        }
                    }
                } else if ( editing && hasFlagA( 65536 ) || !editing && hasFlagA( 65792 ) ) {
                    // Parsed as (editing and A) or (not editing and B), so each mode has its own
                    // next-item mask.
                    this.activeMenu.selectNext();
                    this.owner.dirtyFlag2 = true;
                } else if ( editing && hasFlagA( 32768 ) || !editing && hasFlagA( 32772 ) ) {
                    // Menus 14 and 15 stop at the first entry; other menus always pass the move to
                    // selectPrevious.
                    if ( this.menuId != 14 && this.menuId != 15 ) {
                        this.activeMenu.selectPrevious();
                        this.owner.dirtyFlag2 = true;
                    } else if ( this.activeMenu.getSelectedIndex() > 0 ) {
                        this.activeMenu.selectPrevious();
                        this.owner.dirtyFlag2 = true;
                    }
                } else if ( hasFlagA( 131088 ) || hasFlagA( 262208 ) ) {
                    // In screens 1 to 7 the side keys switch between menus 9 and 10 in either
                    // direction; other menus only get marked dirty.
                    int currentMenu = this.menuId;
                    int state = classifyState();
                    if ( state == 1 || state == 2 || state == 3 || state == 4 || state == 5 || state == 6 || state == 7 ) {
                        if ( currentMenu == 9 ) {
                            changeState( 10 );
                        } else if ( currentMenu == 10 ) {
                            changeState( 9 );
                        }
                    }
                    this.owner.dirtyFlag2 = true;
                }
                // Selection is tested independently of the navigation chain above, so one frame
                // can both move and select.
                if ( editing && hasFlagA( 16384 ) || !editing && hasFlagA( 16416 ) ) {
                    handleSelection();
                    this.owner.dirtyFlag2 = true;
                } else if ( hasFlagA( 2097152 ) ) {
                    // indexOfText answers -3 for no match, -2 to select, -1 to pass the caption to
                    // onMenuEvent, and otherwise a state to change to.
                    char[] caption = this.captionA;
                    int result = this.activeMenu.indexOfText( caption );
                    if ( result != -3 ) {
                        if ( result == -2 ) {
                            handleSelection();
                        } else if ( result == -1 ) {
                            onMenuEvent( this.activeMenu, this.menuId, caption );
                        } else {
                            changeState( result );
                        }
                        this.owner.dirtyFlag2 = true;
                    }
                } else if ( hasFlagA( 4194304 ) ) {
                    char[] caption = this.captionB;
                    int result = this.activeMenu.indexOfText( caption );
                    if ( result != -3 ) {
                        if ( result == -2 ) {
                            handleSelection();
                        } else if ( result == -1 ) {
                            onMenuEvent( this.activeMenu, this.menuId, caption );
                        } else {
                            changeState( result );
                        }
                        this.owner.dirtyFlag2 = true;
                    }
                }
            }
            // getWidth2 gives the menu timeout in ms, or -1 for none. Once it passes, screens 6
            // and 7 call handleKey with the menu number on every later frame.
            int timeout = this.activeMenu.getWidth2();
            if ( timeout != -1 && this.elapsedMs > timeout ) {
                this.owner.dirtyFlag2 = true;
                int currentMenu = this.menuId;
                int state = classifyState();
                if ( state == 6 || state == 7 ) {
                    handleKey( currentMenu );
                }
            }
            // getHeight2 gives the periodic interval, or -1 for none. Subtracting one interval
            // keeps the remainder, so the period does not drift.
            int interval = this.activeMenu.getHeight2();
            if ( interval != -1 && localEventBus > interval ) {
                localEventBus -= (long) interval;
                int currentMenu = this.menuId;
                int state = classifyState();
                if ( state == 6 || state == 7 ) {
                    // Menus 3 and 5 flip flashOn once per interval.
                    if ( currentMenu == 3 || currentMenu == 5 ) {
                        flashOn = !flashOn;
                    } else if ( currentMenu == 1 ) {
                        // countdown starts at 10 and fires when it drops below 0, so the save runs
                        // on the eleventh interval.
                        this.countdown--;
                        if ( this.countdown < 0 ) {
                            this.countdown = 0;
                            // Both saves must succeed. The second save runs only if the first
                            // succeeded, and any failure goes to state 29.
                            if ( saveStateA( -1 ) && saveStateB( -1 ) ) {
                                if ( isInDifficultyMode() ) {
                                    // In difficulty mode an empty display text shows screen 31
                                    // through the dialog host, which handles the listener;
                                    // otherwise it changes to 31 directly.
                                    if ( getDisplayText( false ).length == 0 ) {
                                        goToScreen( 31 );
                                        dialogHost.handleEvent( listener );
                                    } else {
                                        changeState( 31 );
                                    }
                                } else {
                                    changeState( 3 );
                                }
                            } else {
                                changeState( 29 );
                            }
                            this.countdown = 0;
                        }
                    }
                }
                this.owner.dirtyFlag2 = true;
                // A periodic firing ends the frame early, so nothing after this switch runs on
                // that frame.
                return;
            }
            break;
        }
        case 9: {
            int nextState;
            switch ( gameStage ) {
            case 1: {
                gameTime += 160;
                // Soft key B alone calls markDirty(false); soft key A cycles the selection.
                if ( hasFlagA( 4194304 ) && !hasFlagA( 2097152 ) ) {
                    markDirty( false );
                }
                if ( hasFlagA( 2097152 ) ) {
                    cycleSelection( true );
                }
                frameCounter++;
                // markTime and recordTiming pairs bracket sections by id; both 14 calls come
                // together, so that section measures nothing in between.
                markTime( 14 );
                recordTiming( 14 );
                markTime( 11 );
                // The pose at frame start is kept so updateMode runs only when focus changed
                // during the frame.
                int previousPose = this.focus;
                int moveX = 0;
                int scrollDelta;
                // isShopEmpty chooses the path. When it is false the full player update runs; when
                // it is true only applyFlag(0) runs, if isReady allows.
                if ( !isShopEmpty() ) {
                    isReady();
                    // When frozen and not airborne, the idle animation 40 starts once;
                    // bossDefeated guards against restarting it.
                    if ( frozen && !this.climbing && !bossDefeated ) {
                        this.playerSprite.startIdle( 40 );
                        bossDefeated = true;
                    }
                    // Effect 2 calls setPaused(true) as delay crosses 30. Effect 1 holds delay at
                    // 1 when it expires and starts a 12-frame fade once.
                    if ( !isShopEmpty() && this.delay > 0 ) {
                        int previousDelay = this.delay;
                        this.delay--;
                        if ( this.delay > 0 ) {
                            switch ( effectType ) {
                            case 2:
                                if ( previousDelay > 30 && this.delay <= 30 ) {
                                    setPaused( true );
                                }
                                break;
                            default:
                                break;
                            }
                        } else {
                            switch ( effectType ) {
                            case 1:
                                this.delay = 1;
                                if ( fadeTimer == 0 ) {
                                    fadeTimer = 12;
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    // Counts down while nonnegative; it is reloaded from the weapon cooldown
                    // whenever a shot fires.
                    if ( dragStartX >= 0 ) {
                        dragStartX--;
                    }
                    boolean targetFound = false;
                    int aimed = 0;
                    int controllable = 0;
                    int firing = 0;
                    // The player walks toward positive x by itself when autoScroll is on, or when
                    // the level is ending and no message is pending.
                    if ( !paused && !frozen && !isShopEmpty() && ( autoScroll || levelEnding && !this.owner.hasPendingMessage() ) ) {
                        moveX = scale120( 20480 );
                        this.drawn = true;
                        applyFlag( 1, true );
                    } else if ( paused && isKeyHeld( 25677823 ) ) {
                        if ( 0 == 0 && !frozen ) {
                            // Direct control applies only while paused is set and a key in the
                            // held mask is down, and never while frozen.
                            controllable = 1;
                            if ( this.owner.autoAim ) {
                                targetFound = hasNearbyEnemy( false );
                            }
                        }
                    } else {
                        // With no control, the idle flag is set unless airborne or frozen, and
                        // crouching ends.
                        if ( !this.climbing && !frozen ) {
                            applyFlag( 0, true );
                        }
                        crouching = false;
                        if ( this.owner.autoAim ) {
                            targetFound = hasNearbyEnemy( false );
                        }
                    }
                    // Controls run when the player has control or auto aim found a nearby enemy. A
                    // found target alone calls setActive(false).
                    if ( controllable != 0 || targetFound ) {
                        // A key counts as pressed when isKeyHeld reports it and the matching
                        // wasPressed check does not.
                        if ( hasFlagA( 1 ) && !wasPressedMask( 1L ) ) {
                            setActive( true );
                        } else {
                            if ( isKeyHeld( 16416 ) && !wasPressed( 16416 ) || targetFound ) {
                                setActive( false );
                            }
                            // Each of two fire key pairs sets facing from whichever key in the
                            // pair was pressed. The first pair requests rate 0, the second rate 4,
                            // and both pass whether the weapon is 2.
                            if ( isKeyHeld( 2 ) && !wasPressed( 2 ) || isKeyHeld( 8 ) && !wasPressed( 8 ) || ( 0 & 0xa ) != 0 ) {
                                boolean facing = isKeyHeld( 8 ) && !wasPressed( 8 );
                                firing = 1;
                                this.drawn = facing;
                                setActive( false );
                                requestRate( 0, weapon == 2 );
                                crouching = false;
                            } else if ( isKeyHeld( 128 ) && !wasPressed( 128 ) || isKeyHeld( 512 ) && !wasPressed( 512 ) || ( 0 & 0x280 ) != 0 ) {
                                // The second fire pair sets the same facing and firing flags but
                                // requests rate 4.
                                boolean facing = isKeyHeld( 512 ) && !wasPressed( 512 );
                                this.drawn = facing;
                                setActive( false );
                                firing = 1;
                                requestRate( 4, weapon == 2 );
                            }
                        }
                    }
                    if ( aimLevel != aimTarget ) {
                        // Aim moves one step per frame toward its target, so going from 2 to 5
                        // takes three frames.
                        setLevel( aimLevel <= aimTarget ? aimLevel + 1 : aimLevel - 1 );
                        // While the aim is moving and the fire mask is up, one burst shot is
                        // spent, and the later burst check is skipped for this frame.
                        if ( burstShots > 0 && !isKeyHeld( 16416 ) ) {
                            aimed = 1;
                            resetState();
                            burstShots--;
                        }
                    }
                    if ( controllable != 0 && 0 == 0 ) {
                        // This key passes scale120(-65536) to requestValue with false.
                        if ( isKeyHeld( 32772 ) && !wasPressedMask( 32772L ) ) {
                            requestValue( false, scale120( -65536 ) );
                        }
                        if ( isKeyHeld( 65792 ) && !wasPressedMask( 65792L ) ) {
                            if ( !this.climbing ) {
                                // Crouching starts once: it clears the burst, requests rate 2 and
                                // sets flag 4. When airborne, the same key fires at rate 4
                                // instead.
                                if ( !crouching && !this.climbing ) {
                                    crouching = true;
                                    burstShots = 0;
                                    requestRate( 2, true );
                                    applyFlag( 4, false );
                                }
                            } else {
                                firing = 1;
                                requestRate( 4, true );
                            }
                        } else {
                            crouching = false;
                        }
                        if ( isKeyHeld( 131088 ) && !wasPressedMask( 131088L ) ) {
                            // Moving toward negative x uses scale120(-20480), or scale120(-8192)
                            // when crawling. A blocked crawl stops horizontal movement but sets
                            // flag 4.
                            moveX = scale120( -20480 );
                            this.drawn = false;
                            if ( !this.climbing ) {
                                if ( crouching ) {
                                    if ( this.crawlBlocked ) {
                                        applyFlag( 4, true );
                                        moveX = 0;
                                    } else {
                                        applyFlag( 5, true );
                                        moveX = scale120( -8192 );
                                    }
                                } else {
                                    if ( moveMode != 1 ) {
                                        runBoost = false;
                                    }
                                    applyFlag( 1, true );
                                }
                            }
                        } else if ( isKeyHeld( 262208 ) && !wasPressedMask( 262208L ) ) {
                            // The positive-x branch mirrors the negative-x one, with the same
                            // speeds and the same crawl and blocked rules.
                            moveX = scale120( 20480 );
                            this.drawn = true;
                            if ( !this.climbing ) {
                                if ( crouching ) {
                                    if ( !this.crawlBlocked ) {
                                        applyFlag( 5, true );
                                        moveX = scale120( 8192 );
                                    } else {
                                        moveX = 0;
                                        applyFlag( 4, true );
                                    }
                                } else {
                                    if ( moveMode != 1 ) {
                                        runBoost = false;
                                    }
                                    applyFlag( 1, true );
                                }
                            }
                        } else if ( !this.climbing && !crouching ) {
                            // With no horizontal key held, the standing idle flag or the crouch
                            // flag is set.
                            applyFlag( 0, true );
                        } else if ( crouching ) {
                            applyFlag( 4, true );
                        }
                    }
                    if ( burstShots > 0 && !isKeyHeld( 16416 ) && aimed == 0 ) {
                        // Odd counts call resetState, so a burst of 3 acts on 3 and 1 while
                        // counting down to 0.
                        if ( ( burstShots & 1 ) == 1 ) {
                            resetState();
                        }
                        burstShots--;
                    }
                    if ( this.focus == 2 ) {
                        checkCollision( true );
                    }
                    // The rate 2 request with false is sent whenever the frame did not fire, or
                    // aim is at level 5 or above.
                    if ( firing == 0 || aimLevel >= 5 ) {
                        requestRate( 2, false );
                    }
                    if ( this.focus != previousPose ) {
                        updateMode( moveMode, altMode, false );
                    }
                    // Builds the player's box in pixels from frame info 0 or 2 plus the position
                    // shifted right by 12, with this frame's intended x move included.
                    this.playerSprite.getFrameInfo( this.ammoCounts, this.drawn ? 0 : 2 );
                    this.ammoCounts[ 0 ] += this.playerX + moveX + 0 >> 12;
                    this.ammoCounts[ 1 ] += this.playerY >> 12;
                    int[] box = this.ammoCounts;
                    // fallState restarts at -1 every frame, so only a fall detected this frame
                    // sets it.
                    fallState = -1;
                    int newX = this.playerX;
                    int newY = this.playerY;
                    // A live enemy of a kind whose bit is set in the mask, overlapping the box and
                    // lying in the direction of travel, cancels horizontal movement this frame.
                    for ( int index = 0; index < this.owner.enemyCount; index++ ) {
                        GameActor enemy = this.owner.activeObjects[ index ];
                        if ( enemy != null && enemy.isAlive() && enemy.state[ 55 ] != 1
                                && ( 1L << enemy.getKind() & 0x12ec0L ) != 0L && GameActor.intersects( box, enemy.getViewBox() )
                                && ( moveX < 0 && enemy.state[ 14 ] < this.playerX + 0
                                     || moveX > 0 && enemy.state[ 14 ] > this.playerX + 0 ) ) {
                            moveX = 0;
                            break;
                        }
                    }
                    if ( !autoScroll ) {
                        if ( 0 != 0 && newX + moveX > frames() + ( 120 << 12 ) ) {
                            moveX = 0;
                        }
                        // Move in small steps so the player cannot pass through solid tiles.
                        int blocked = 0;
                        // The vertical step is the mean of the current and previous fall speeds.
                        int fallStep = ( this.fallSpeed + prevFallSpeed ) / 2;
                        // computeScale gives the number of sub-steps. Both axes are divided evenly
                        // and the remainders dropped, so a move of 20480 over 4 steps goes 5120
                        // per step.
                        int steps = computeScale( moveX, fallStep );
                        int stepX = moveX / steps;
                        int stepY = fallStep / steps;
                        int stepIndex = 0;
                        // Map cells are 1 << 13 fixed units, so shifting a coordinate right by 13
                        // gives its column or row.
                        int column = newX + 0 >> 13;
                        int row = newY >> 13;
                        int previousRow;
                        while ( true ) {
                            previousRow = row;
                            if ( stepIndex >= steps ) {
                                break;
                            }
                            int nextColumn;
                            // Once a wall blocks movement, later sub-steps only move vertically.
                            if ( blocked == 0 ) {
                                newX += stepX;
                                // The player can never go past frames(), the view's left edge.
                                if ( newX < frames() ) {
                                    newX = frames();
                                }
                                nextColumn = newX + 0 >> 13;
                            } else {
                                nextColumn = column;
                            }
                            newY += stepY;
                            row = newY >> 13;
                            // Moving down into a tile from 20 to 39 snaps the player one unit
                            // above that row, so the next shift by 13 lands on the row above.
                            if ( row - previousRow > 0 ) {
                                int tile = this.owner.getTileAt( nextColumn, row );
                                if ( tile >= 20 && tile < 40 ) {
                                    newY = ( row << 13 ) - 1;
                                    row--;
                                }
                            }
                            // Entering a new column tests its tile. Tiles 20 and 26 are walls and
                            // clamp x to the inside edge of the current column.
                            if ( column != nextColumn ) {
                                int tile = this.owner.getTileAt( nextColumn, row );
                                if ( nextColumn - column <= 0 ) {
                                    if ( tile == 20 || tile == 26 ) {
                                        // (column << 13) + 1 is the first unit of the current
                                        // column, so a negative-x move stops just inside it.
                                        int edge = ( column << 13 ) + 1;
                                        blocked = 1;
                                        nextColumn = column;
                                        newX = edge - 0;
                                    }
                                } else if ( tile == 20 || tile == 26 ) {
                                    // Moving toward positive x stops one unit before the next
                                    // column begins.
                                    int edge = ( column + 1 << 13 ) - 1;
                                    blocked = 1;
                                    nextColumn = column;
                                    newX = edge - 0;
                                }
                                // Tiles 21 and 27 lift the player: the scan goes up until it finds
                                // tile 0, 40 or 27, and the feet are placed at the bottom of that
                                // row.
                                if ( tile == 21 || tile == 27 ) {
                                    for ( int above = row - 1; above >= 0; above-- ) {
                                        int upper = this.owner.getTileAt( nextColumn, above );
                                        if ( upper == 0 || upper == 40 || upper == 27 ) {
                                            row = above;
                                            newY = ( above + 1 << 13 ) - 1;
                                            break;
                                        }
                                    }
                                }
                            }
                            stepIndex++;
                            column = nextColumn;
                        }
                        // After moving down, the two rows below the last row are checked for
                        // ground in tiles 20 to 39. Landing zeroes fallSpeed and snaps y.
                        if ( this.fallSpeed > 0 ) {
                            int below = 1;
                            int landed = 0;
                            while ( below <= 2 ) {
                                int tile = this.owner.getTileAt( column, previousRow + below );
                                if ( tile < 20 || tile >= 40 ) {
                                    below++;
                                    continue;
                                }
                                this.fallSpeed = 0;
                                newY = ( previousRow + 1 << 13 ) - 1;
                                // Landing while airborne ends the airborne state, requests rate 2
                                // and clears any burst.
                                if ( 1 != 0 && this.climbing ) {
                                    this.climbing = false;
                                    requestRate( 2, true );
                                    burstShots = 0;
                                }
                                landed = 1;
                                break;
                            }
                            // With no ground within two rows the player is marked airborne, and
                            // fallState 1 makes applyFlag(3) run later this frame.
                            if ( landed == 0 && 1 != 0 && fallState == -1 ) {
                                this.climbing = true;
                                fallState = 1;
                            }
                        }
                    } else {
                        // Under autoScroll, x moves with no tile or wall checks.
                        newX += moveX;
                    }
                    this.playerX = newX;
                    this.playerY = newY;
                    int edgeShift = 0;
                    scrollDelta = 0;
                    if ( 1 != 0 ) {
                        // offsetX is the player's position relative to the view's left edge; the
                        // scroll code below works on it before the absolute x is rebuilt.
                        int offsetX = this.playerX - frames();
                        if ( moveX > 0 ) {
                            if ( !autoScroll ) {
                                if ( !levelEnding ) {
                                    // When the right stop has been reached, the player can walk on
                                    // only up to 120 << 12 from the view's left edge.
                                    if ( this.owner.scrollMaxLimit >= 0 && this.owner.cameraOffset >= this.owner.scrollMaxLimit ) {
                                        if ( offsetX > 120 << 12 ) {
                                            offsetX = 120 << 12;
                                        }
                                    } else if ( offsetX > this.owner.scrollMargin ) {
                                        // Past the margin the camera follows by at most
                                        // scaleTile(4) per frame. A larger excess leaves the
                                        // player beyond the margin until later frames catch up.
                                        if ( offsetX - this.owner.scrollMargin <= scaleTile( 4 ) ) {
                                            edgeShift = offsetX - this.owner.scrollMargin;
                                            offsetX = this.owner.scrollMargin;
                                        } else {
                                            edgeShift = scaleTile( 4 );
                                            offsetX -= edgeShift;
                                        }
                                        // scrollBy returns the distance actually scrolled, and
                                        // that becomes this frame's scrollDelta.
                                        scrollDelta = this.owner.scrollBy( edgeShift );
                                    }
                                } else if ( offsetX >= ( 120 << 12 ) + scaleTile( 32 ) ) {
                                    // An ending level lets the player walk out to 120 << 12 plus
                                    // scaleTile(32) and then marks the level complete.
                                    offsetX = ( 120 << 12 ) + scaleTile( 32 );
                                    levelComplete = true;
                                }
                            } else {
                                // Under autoScroll the camera takes the whole excess. Reaching
                                // scrollEnd advances the scene, stops autoScroll and pauses.
                                if ( offsetX > this.owner.scrollMargin ) {
                                    int excess = offsetX - this.owner.scrollMargin;
                                    offsetX = this.owner.scrollMargin;
                                    scrollDelta = this.owner.scrollBy( excess );
                                }
                                if ( offsetX + this.owner.cameraOffset >= this.owner.scrollEnd ) {
                                    this.owner.advanceScene();
                                    autoScroll = false;
                                    setPaused( true );
                                }
                            }
                        } else if ( moveX < 0 ) {
                            // Backward scrolling only happens while the camera is above a
                            // nonnegative left stop.
                            if ( this.owner.scrollMinLimit >= 0 && this.owner.cameraOffset > this.owner.scrollMinLimit ) {
                                if ( offsetX < this.owner.scrollMargin ) {
                                    scrollDelta = offsetX - this.owner.scrollMargin;
                                    // The step back is clamped at the stop. With the camera at
                                    // 100, the stop at 80 and a step of -30, the delta becomes -20
                                    // and the player keeps the leftover offset.
                                    if ( this.owner.cameraOffset + scrollDelta < this.owner.scrollMinLimit ) {
                                        scrollDelta = this.owner.scrollMinLimit - this.owner.cameraOffset;
                                        offsetX = this.owner.scrollMargin - scrollDelta;
                                    } else {
                                        offsetX = this.owner.scrollMargin;
                                    }
                                }
                            } else if ( offsetX < 0 ) {
                                // With no backward scrolling allowed, the player is held at the
                                // view's left edge.
                                offsetX = 0;
                            }
                        }
                        // With no right stop, the camera follows in chunks of scale120(49152); an
                        // excess smaller than one chunk is taken exactly through the modulo.
                        if ( this.owner.scrollMaxLimit < 0 && offsetX > this.owner.scrollMargin ) {
                            int excess = offsetX - this.owner.scrollMargin;
                            scrollDelta = scale120( 49152 );
                            if ( excess / scrollDelta <= 0 ) {
                                scrollDelta = excess % scrollDelta;
                            }
                            offsetX -= scrollDelta - edgeShift;
                        }
                        // The absolute x is rebuilt from the adjusted screen offset, the view edge
                        // and this frame's scroll.
                        this.playerX = offsetX + frames() + scrollDelta;
                    }
                    if ( !autoScroll ) {
                        prevFallSpeed = this.fallSpeed;
                        // Gravity adds scale120(12288) per frame, capped at scale120(73728); it is
                        // not applied under autoScroll.
                        this.fallSpeed = this.fallSpeed + scale120( 12288 );
                        if ( this.fallSpeed > scale120( 73728 ) ) {
                            this.fallSpeed = scale120( 73728 );
                        }
                    }
                    // A shot leaves only on a frame whose animation has marker 55, the muzzle.
                    // Marker 54 supplies a second point for the aim direction.
                    if ( this.pendingShot >= 0
                            && this.playerSprite.getAnimation().getMarker( this.rectA, this.playerSprite.getFrame(), 55 ) != null ) {
                        GameWorld world = this.owner;
                        // The owner's current weapon sets the cooldown whenever a shot frame is
                        // reached, even if the shot is later rejected.
                        dragStartX = world.weaponCooldowns[ world.weapon ];
                        int originX = this.playerX;
                        int offset;
                        // The muzzle offset is mirrored when the player faces negative x.
                        if ( this.drawn ) {
                            offset = this.rectA[ 0 ];
                        } else {
                            offset = -this.rectA[ 0 ];
                        }
                        int shotY = this.playerY + ( this.rectA[ 1 ] << 12 );
                        int direction = 0;
                        int hasAim = 0;
                        int shotX = originX + ( offset << 12 );
                        if ( this.playerSprite.getAnimation().getMarker( this.rectA, this.playerSprite.getFrame(), 55 ) != null
                                && this.playerSprite.getAnimation().getMarker( rectB, this.playerSprite.getFrame(), 54 ) != null ) {
                            hasAim = 1;
                        }
                        if ( hasAim != 0 ) {
                            // The direction is the angle of the vector from marker 54 to marker
                            // 55, mirrored by subtracting from 12867 when facing negative x.
                            direction = angle( this.rectA[ 0 ] - rectB[ 0 ], this.rectA[ 1 ] - rectB[ 1 ] );
                            if ( !this.drawn ) {
                                direction = 12867 - direction;
                            }
                        }
                        if ( this.owner.weapon == 1 ) {
                            // Weapon 1 adds randomInt(402) and wraps the sum into 0 to 25734 by
                            // modulo.
                            direction = ( direction + GameActor.randomInt( 402 ) + 25735 ) % 25735;
                        }
                        int allowed = 1;
                        // Shot type 2 rejects four direction bands; for example 3000, inside 1608
                        // to 4824, is dropped.
                        if ( this.pendingShot == 2 ) {
                            direction = ( direction + 25735 ) % 25735;
                            if ( 1608 < direction && direction < 4824 || 14472 < direction && direction < 17688 ) {
                                allowed = 0;
                            } else if ( 8040 < direction && direction < 11256 || 20904 < direction && direction < 24120 ) {
                                allowed = 0;
                            }
                        }
                        if ( allowed != 0 ) {
                            int shotType = this.pendingShot;
                            // Damage is looked up on the owner from the shot type before a bullet
                            // slot is claimed.
                            int damage = this.owner.shotDamage( this.pendingShot );
                            int launchX = shotX + 0;
                            int slot = 0;
                            // The first dead slot of the 30 bullets is reused; -1 means every slot
                            // is busy and the shot is lost.
                            while ( true ) {
                                if ( slot >= 30 ) {
                                    slot = -1;
                                    break;
                                }
                                if ( !this.owner.bullets[ slot ].isAlive() ) {
                                    this.owner.bullets[ slot ].launch( shotType, launchX, shotY, direction, damage );
                                    // bulletCount only grows here, covering the highest slot used.
                                    this.owner.bulletCount = Math.max( this.owner.bulletCount, slot + 1 );
                                    break;
                                }
                                slot++;
                            }
                            if ( slot >= 0 ) {
                                if ( this.pendingShot != 6 ) {
                                    // Weapons 0 and 5 never use ammo. Emptying any other weapon
                                    // ends the burst, drops it from weaponCount and cycles to
                                    // another selection.
                                    if ( weapon != 0 && weapon != 5 ) {
                                        this.ammo[ weapon ]--;
                                        if ( this.ammo[ weapon ] <= 0 ) {
                                            burstShots = 0;
                                            weaponCount--;
                                            this.owner.selectedWeapon = -1;
                                            cycleSelection( false );
                                        }
                                    }
                                } else {
                                    // Shot type 6 spends a grenade and counts a special shot, even
                                    // though it did not use ammo.
                                    specialShots++;
                                    grenades--;
                                }
                            }
                            // pendingShot is cleared only when the direction was allowed, so a
                            // rejected type-2 shot waits for a later shot frame.
                            this.pendingShot = -1;
                        }
                    }
                    // A fall detected this frame sets flag 3 unless the player is frozen.
                    if ( fallState == 1 && !frozen ) {
                        applyFlag( 3, false );
                    }
                } else {
                    // In this branch the player only gets the idle flag, and the camera does not
                    // move this frame.
                    if ( isReady() ) {
                        applyFlag( 0, true );
                    }
                    scrollDelta = 0;
                }
                scrollRemainder += scrollDelta;
                // Whole 8-pixel columns scrolled: a remainder of 35000 with 8 << 12 = 32768 gives
                // a shift of 1 and keeps 2232. Division truncates toward zero, so backward shifts
                // need a full -32768.
                tileShift = scrollRemainder / ( 8 << 12 );
                if ( tileShift != 0 ) {
                    scrollRemainder %= 8 << 12;
                }
                this.cameraOffset += scrollDelta;
                // Streaming starts 24 columns before the camera's column, but never below column
                // 0.
                int firstColumn = ( this.cameraOffset >> 13 ) - 24;
                if ( firstColumn < 0 ) {
                    firstColumn = 0;
                }
                setScreen( firstColumn, false );
                if ( tileShift != 0 ) {
                    // Redraw the newly exposed columns of the wrapping back buffer.
                    int tileSize = scale120( 24 );
                    // The column entering view is drawn at the wrap point. Going back, the phase
                    // moves before it is read; going forward, it is read first and then moved.
                    int drawColumn;
                    int phase;
                    if ( tileShift <= 0 ) {
                        drawColumn = tileColumn - 2;
                        this.bgPhase += tileShift * 8;
                        // Adding rows*8 before the modulo keeps the phase nonnegative: with rows
                        // 17, a phase of 0 moved by -8 becomes 128.
                        this.bgPhase = ( this.bgPhase + this.rows * 8 ) % ( this.rows * 8 );
                        phase = this.bgPhase;
                    } else {
                        drawColumn = tileColumn + ( this.rows - 1 );
                        phase = this.bgPhase;
                        this.bgPhase += tileShift * 8;
                        this.bgPhase = ( this.bgPhase + this.rows * 8 ) % ( this.rows * 8 );
                    }
                    // Height layers 0 and 1 are drawn with the tile size, and map layers 2 and 3
                    // without it; absent layers and negative columns are skipped.
                    if ( skipHeights != 1 && drawColumn >= 0 ) {
                        drawBox( graphics, 0, drawColumn, 1, Math.abs( tileShift ), 14, phase, tileSize, 0 );
                        drawBox( graphics, 1, drawColumn, 1, Math.abs( tileShift ), 14, phase, tileSize, 0 );
                    }
                    if ( skipTiles != 1 && drawColumn >= 0 ) {
                        drawBox( graphics, 2, drawColumn, 1, Math.abs( tileShift ), 14, phase, 0, 0 );
                        drawBox( graphics, 3, drawColumn, 1, Math.abs( tileShift ), 14, phase, 0, 0 );
                    }
                    // tileColumn follows the scroll, and tileShift is cleared so the next frame
                    // starts fresh.
                    tileColumn += tileShift;
                    tileShift = 0;
                }
                // The box is rebuilt from the final position so enemy shots test against where the
                // player ended up.
                this.playerSprite.getFrameInfo( this.ammoCounts, this.drawn ? 0 : 2 );
                this.ammoCounts[ 0 ] += this.playerX + 0 >> 12;
                this.ammoCounts[ 1 ] += this.playerY >> 12;
                recordTiming( 11 );
                markTime( 9 );
                hintTimer -= delta;
                if ( this.exitMode == 0 ) {
                    if ( levelEndMode != 0 ) {
                        // Level-end mode 1 starts only once spawns and attackers are cleared and
                        // the level is not already ending.
                        if ( levelEndMode == 1 && !levelEnding && pendingSpawns <= 0 && activeAttackers <= 0 ) {
                            // While effects are alive, the end gets up to 120 frames, and
                            // idleTimer is reset to 20 whenever a channel plays.
                            if ( effectsActive && !levelEndStarted ) {
                                levelEndStarted = true;
                                endTimer = 120;
                            }
                            if ( effectsActive ) {
                                boolean playing = false;
                                for ( int channel = 0; channel < 23; channel++ ) {
                                    if ( isChannelActive( channel ) ) {
                                        playing = true;
                                        break;
                                    }
                                }
                                if ( playing ) {
                                    idleTimer = 20;
                                }
                            }
                            // Both timers count down every frame. The level ends on whichever
                            // reaches 0 first.
                            idleTimer--;
                            endTimer--;
                            if ( endTimer <= 0 || idleTimer <= 0 ) {
                                setPaused( false );
                                // In game type 1, when crossesTier holds for this stage, the owner
                                // releases its slot, plays label 7 and queues message 131233.
                                if ( this.owner.gameType == 1 && this.owner.crossesTier( this.activeStage ) ) {
                                    this.owner.releaseActiveSlot();
                                    this.owner.playLabel( 7 );
                                    GameWorld world;
                                    GameActor font;
                                    // When header and body fonts are the same instance, the
                                    // message uses defaultFont; otherwise it uses headerFont.
                                    if ( this.owner.headerFont == this.owner.bodyFont ) {
                                        world = this.owner;
                                        font = this.owner.defaultFont;
                                    } else {
                                        world = this.owner;
                                        font = this.owner.headerFont;
                                    }
                                    world.currentFont = font;
                                    this.owner.queueMessage( GameActor.getMessage( 131233 ), true );
                                }
                                // Once levelEnding is set, the player auto-walks out and this
                                // block no longer runs.
                                levelEnding = true;
                            }
                        }
                    } else if ( pendingSpawns <= 0 && activeAttackers <= 0 ) {
                        // Mode 0 resets the command timeout and cursor every frame once spawns and
                        // attackers are cleared.
                        resetCommandTimeout();
                        resetCursor();
                    }
                } else if ( this.exitMode == 1 ) {
                    waitingExit = true;
                    // exitMode 1 lowers exitTimer by 160 per frame and resets the commands once it
                    // reaches 0.
                    exitTimer -= 160;
                    if ( waitingExit && exitTimer <= 0 ) {
                        resetCommandTimeout();
                        resetCursor();
                        waitingExit = false;
                    }
                }
                markTime( 15 );
                // Spawn points: state 0 waits for the camera, 1 is active, 2 is finished.
                for ( int index = 0; index < cursorY; index++ ) {
                    // state[0] holds the spawn phase. A waiting spawn wakes once cameraOffset
                    // reaches state[2].
                    GameActor spawn = enemies[ index ];
                    int spawnPhase = spawn.state[ 0 ];
                    if ( spawnPhase != 2 ) {
                        int attackers;
                        if ( spawnPhase != 1 ) {
                            if ( spawnPhase != 0 || this.cameraOffset < spawn.state[ 2 ] ) {
                                continue;
                            }
                            int spawned = 0;
                            // Kinds 21 and above become big enemies of type kind - 21, placed 120
                            // << 12 beyond the trigger x, in the first of four free slots.
                            if ( spawn.state[ 1 ] >= 21 ) {
                                // Row 5 of the frame data gives the item, with 1 subtracted before
                                // isBasicTier; a basic tier counts a bonus.
                                if ( isBasicTier( spawn.getFrameRows()[ 5 ] - 1 ) ) {
                                    bonusCollected++;
                                }
                                int bossX = spawn.state[ 2 ] + ( 120 << 12 );
                                int bossY = spawn.state[ 3 ];
                                int bossType = spawn.state[ 1 ] - 21;
                                short item = spawn.getFrameRows()[ 5 ];
                                short health = spawn.getFrameRows()[ 1 ];
                                int slot = 0;
                                while ( true ) {
                                    if ( slot >= 4 ) {
                                        slot = -1;
                                        break;
                                    }
                                    if ( bigEnemies[ slot ].isAlive() ) {
                                        slot++;
                                        continue;
                                    }
                                    // Only big-enemy type 0 raises bossesSpawned, and only when a
                                    // free slot was found.
                                    if ( bossType == 0 ) {
                                        bossesSpawned++;
                                    }
                                    bigEnemies[ slot ].activate( bossX, bossY, bossType, item - 1, health );
                                    break;
                                }
                                spawned = slot >= 0 ? 1 : 0;
                            } else {
                                int source = -1;
                                int tier = spawn.state[ 9 ];
                                // Tier 100 marks the spawn as the source, passing its own index,
                                // and is treated as tier 0.
                                if ( tier == 100 ) {
                                    spawn.state[ 10 ] = 0;
                                    tier = 0;
                                    source = index;
                                }
                                if ( isBasicTier( tier - 1 ) ) {
                                    bonusCollected++;
                                }
                                // state[7] equal to 1275 delays the first spawn until tickTimer
                                // fires. A failed spawn sets state[10] to 1 so the active phase
                                // retries.
                                if ( spawn.state[ 7 ] == 1275 ) {
                                    if ( spawn.tickTimer() ) {
                                        countHit( spawn.state[ 1 ] );
                                        int result = spawnSpriteWithFrames( source, spawn.state[ 1 ], tier, spawn.state[ 4 ],
                                                spawn.state[ 2 ], spawn.state[ 3 ], 1, spawn.getFrameRows(), spawn.state[ 11 ] );
                                        spawned = result >= 0 ? 1 : 0;
                                        if ( result < 0 ) {
                                            spawn.state[ 10 ] = 1;
                                        }
                                    }
                                } else {
                                    countHit( spawn.state[ 1 ] );
                                    int result = spawnSpriteWithFrames( source, spawn.state[ 1 ], tier, spawn.state[ 4 ],
                                            spawn.state[ 2 ], spawn.state[ 3 ], 1, spawn.getFrameRows(), spawn.state[ 11 ] );
                                    spawned = result >= 0 ? 1 : 0;
                                    if ( result < 0 ) {
                                        spawn.state[ 10 ] = 1;
                                    }
                                }
                            }
                            // A spawn that succeeded and whose tickStep returns 1 adds one
                            // attacker.
                            int stepResult = spawn.tickStep();
                            if ( spawned == 0 || stepResult != 1 ) {
                                continue;
                            }
                            attackers = activeAttackers + 1;
                        } else if ( this.cameraOffset < spawn.state[ 5 ] ) {
                            // Active spawns repeat while the camera is before state[5]. Each
                            // repeat needs the timer to fire and state[10] to be 1.
                            if ( !spawn.tickTimer() || spawn.state[ 10 ] != 1 ) {
                                continue;
                            }
                            // Repeats only spawn ordinary kinds below 21, at the camera's current
                            // offset rather than the trigger x.
                            if ( spawn.state[ 1 ] < 21 ) {
                                int source = -1;
                                int tier = spawn.state[ 9 ];
                                if ( tier == 100 ) {
                                    source = index;
                                    spawn.state[ 10 ] = 0;
                                    tier = 0;
                                }
                                if ( isBasicTier( tier - 1 ) ) {
                                    bonusCollected++;
                                }
                                countHit( spawn.state[ 1 ] );
                                spawnSpriteWithFrames( source, spawn.state[ 1 ], tier, spawn.state[ 4 ], this.cameraOffset,
                                        spawn.state[ 3 ], 1, spawn.getFrameRows(), spawn.state[ 11 ] );
                            }
                            // An attack kind whose tickStep returns 2 gives back its attacker.
                            if ( spawn.tickStep() != 2 || !GameActor.isAttackKind( spawn.state[ 1 ] ) ) {
                                continue;
                            }
                            attackers = activeAttackers - 1;
                        } else {
                            // Once the camera passes state[5], the spawn is finished for good, and
                            // attack kinds give back their attacker.
                            spawn.state[ 0 ] = 2;
                            if ( !GameActor.isAttackKind( spawn.state[ 1 ] ) ) {
                                continue;
                            }
                            attackers = activeAttackers - 1;
                        }
                        activeAttackers = attackers;
                    }
                }
                recordTiming( 15 );
                for ( int index = 0; index < 4; index++ ) {
                    if ( bigEnemies[ index ].isAlive() ) {
                        bigEnemies[ index ].updatePhysics( delta );
                    }
                }
                // effectsActive is recomputed every frame from the eight effect slots and feeds
                // the level-end wait.
                effectsActive = false;
                for ( int index = 0; index < 8; index++ ) {
                    if ( effects[ index ].isAlive() ) {
                        effectsActive = true;
                        effects[ index ].updateMove( delta );
                    }
                }
                recordTiming( 9 );
                markTime( 10 );
                for ( int index = 0; index < enemyCount; index++ ) {
                    if ( activeObjects[ index ] != null ) {
                        if ( activeObjects[ index ].isAlive() ) {
                            activeObjects[ index ].update( this.cameraOffset, delta );
                        }
                        // Dead objects are released and nulled. enemyCount then drops over every
                        // trailing dead or empty slot.
                        if ( !activeObjects[ index ].isAlive() ) {
                            activeObjects[ index ].release();
                            activeObjects[ index ] = null;
                            // With a count of 5, slot 4 dying and slot 3 already null, the count
                            // becomes 3.
                            for ( int last = enemyCount - 1; last >= 0 && ( activeObjects[ last ] == null || !activeObjects[ last ].isAlive() ); last-- ) {
                                enemyCount = last;
                            }
                        }
                    }
                }
                recordTiming( 10 );
                markTime( 12 );
                for ( int index = 0; index < bulletCount; index++ ) {
                    GameActor bullet = bullets[ index ];
                    if ( bullet.isAlive() ) {
                        bullet.applyVelocity( delta );
                        if ( bullet.isAlive() ) {
                            // The bullet's box can be offset by its velocity-like fields 26 and 16
                            // in pixels when state[27] is set.
                            int[] box = bullet.getBoxValues();
                            if ( bullet.state[ 27 ] != 0 ) {
                                box[ 0 ] += bullet.state[ 26 ] >> 12;
                                box[ 1 ] += bullet.state[ 16 ] >> 12;
                            }
                            int kind = bullet.getKind();
                            // state[29] equal to 0 marks a player shot, and only player shots test
                            // against enemies.
                            if ( bullet.state[ 29 ] == 0 ) {
                                // Player shot: test against enemies, enemy shots and big enemies.
                                int hit = 0;
                                for ( int target = 0; target < enemyCount; target++ ) {
                                    if ( activeObjects[ target ] != null && activeObjects[ target ].isAlive() && activeObjects[ target ].state[ 55 ] != 1 ) {
                                        activeObjects[ target ].attack( bullet, delta, target );
                                        // A target that absorbs the shot changes the bullet's
                                        // kind; that change is the hit signal that stops further
                                        // tests.
                                        if ( bullet.getKind() != kind ) {
                                            hit = 1;
                                            break;
                                        }
                                    }
                                }
                                if ( hit != 1 ) {
                                    // Shots with action byte 1 set can hit enemy bullets that have
                                    // action byte 0 set. The target's health in state[18] drops by
                                    // the shot's damage.
                                    if ( bullet.actionByte( 1 ) == 1 ) {
                                        for ( int other = 0; other < bulletCount; other++ ) {
                                            GameActor target = bullets[ other ];
                                            if ( target.isAlive() && target.actionByte( 0 ) != 0 && target != bullet
                                                    && GameActor.intersects( box, target.getBoxValues() ) ) {
                                                target.state[ 18 ] -= bullet.getDamage();
                                                if ( target.state[ 18 ] <= 0 ) {
                                                    target.kill( true, target.state[ 26 ] / 2, target.state[ 16 ] / 2, delta );
                                                }
                                                // The shot is killed after each bullet hit, passing
                                                // half its velocity fields; the loop stops once it
                                                // is dead.
                                                bullet.kill( true, bullet.state[ 26 ] / 2, bullet.state[ 16 ] / 2, delta );
                                                if ( !bullet.isAlive() ) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Big enemies are tested only if the shot survived the earlier
                                    // checks.
                                    if ( bullet.isAlive() ) {
                                        for ( int boss = 0; boss < 4; boss++ ) {
                                            if ( bigEnemies[ boss ].isAlive() ) {
                                                bigEnemies[ boss ].checkHit( bullet, delta );
                                            }
                                        }
                                    }
                                }
                            } else if ( !frozen && GameActor.alwaysTrue() && GameActor.intersects( box, this.ammoCounts ) ) {
                                // Enemy shots hurt the player only while not frozen and only when
                                // overlapping the player box, then they are killed.
                                takeHit( bullet.getDamage() );
                                bullet.kill( true, bullet.state[ 26 ] / 2, bullet.state[ 16 ] / 2, delta );
                            }
                        }
                    }
                }
                // Movement runs in a second pass, so every hit test this frame used positions from
                // before moving.
                for ( int index = 0; index < bulletCount; index++ ) {
                    if ( bullets[ index ].isAlive() ) {
                        bullets[ index ].moveAndCollide( delta, delta );
                    }
                }
                if ( bulletsDirty ) {
                    bulletsDirty = false;
                    // bulletCount shrinks over dead tail slots only when a kill marked the list
                    // dirty.
                    for ( int last = bulletCount - 1; last >= 0 && !bullets[ last ].isAlive(); last-- ) {
                        bulletCount = last;
                    }
                }
                recordTiming( 12 );
                markTime( 13 );
                for ( int index = 0; index < 40; index++ ) {
                    if ( particles[ index ].isAlive() ) {
                        particles[ index ].updateFall( delta );
                    }
                }
                boolean messageDone;
                if ( hasPendingMessage() ) {
                    pollTicks++;
                    // A pending message is polled every 25 frames; only then does confirmExit
                    // decide whether it is done.
                    if ( pollTicks <= 24 ) {
                        messageDone = false;
                    } else {
                        pollTicks = 0;
                        messageDone = confirmExit;
                    }
                } else {
                    messageDone = false;
                }
                // A confirmed message during a level end also completes the level.
                if ( messageDone && levelEnding ) {
                    levelComplete = true;
                }
                recordTiming( 13 );
                // The timer grows only while at most 2000, so it settles just past that value.
                if ( messageTimer <= 2000 && messageTimer != -1 ) {
                    messageTimer += delta;
                }
                int gameOver;
                if ( fadeTimer > 0 ) {
                    fadeTimer--;
                    if ( fadeTimer <= 0 ) {
                        // When the fade ends with no lives left the game is over; otherwise the
                        // player is fully reset.
                        if ( this.owner.outOfLives ) {
                            gameOver = 1;
                        } else {
                            // Respawn the player at the left edge of the view.
                            this.owner.advance();
                            // Respawn restores grenades and lives and clears facing, freeze,
                            // airborne, lock and movement modes.
                            grenades = startValues[ 6 ];
                            lives = this.startLives;
                            this.drawn = true;
                            frozen = false;
                            bossDefeated = false;
                            fadeTimer = 0;
                            this.climbing = false;
                            this.lockedTarget = -1;
                            runBoost = false;
                            altMode = false;
                            moveMode = 0;
                            this.playerSprite.startIdle( 0 );
                            setLevelState( -1 );
                            // The player reappears at scrollMargin from the view's left edge;
                            // setState2 gives the matching height.
                            this.playerX = this.owner.scrollMargin + frames();
                            this.playerY = setState2( this.playerX, -1 );
                            setMode( 2 );
                            gameOver = 0;
                        }
                    } else {
                        gameOver = 0;
                    }
                } else {
                    gameOver = 0;
                }
                int resultState;
                if ( gameOver == 0 ) {
                    // Without game over or a completed level, the play frame ends here.
                    if ( !levelComplete ) {
                        break stateSwitch;
                    }
                    if ( 1 != 0 ) {
                        // The level result is stored before leaving: score, weapon, grenades and
                        // the five ammo counts.
                        savedState[ 5 ] = score;
                    }
                    savedState[ 6 ] = weapon;
                    savedState[ 8 ] = grenades;
                    for ( int slot = 0; slot < 5; slot++ ) {
                        savedState[ slot ] = this.ammo[ slot ];
                    }
                    // levelComplete is cleared so the next level does not end at once.
                    levelComplete = false;
                    resultState = 4;
                } else {
                    // Game over leads to play stage 9, the retry prompt; a completed level leads
                    // to stage 4.
                    resultState = 9;
                }
                setState( resultState );
                return;
            }
            case 5:
                // Stage 5 waits for the continue mask, then collects garbage and pushes state 4.
                if ( hasFlagA( 2113568 ) ) {
                    System.gc();
                    this.owner.pushState( 4 );
                    return;
                }
                break stateSwitch;
            case 6:
                if ( hasFlagA( 2113568 ) ) {
                    System.gc();
                    // Only when isLastLevel is false is progress committed and the record checks
                    // made; the last level pushes state 2 instead.
                    if ( !isLastLevel() ) {
                        commitProgress();
                        if ( !isHighScore() && !isUnlocked() ) {
                            // After a new high score or unlock the flow goes to stage 7. On stage
                            // 5 the ending screen 8 is shown once first.
                            if ( this.activeStage == 5 && !endingShown ) {
                                setState( 8 );
                                endingShown = true;
                                return;
                            }
                            this.owner.pushState( 5 );
                            return;
                        }
                        nextState = 7;
                        break;
                    }
                    this.owner.pushState( 2 );
                    return;
                }
                break stateSwitch;
            case 7:
                if ( hasFlagA( 2113568 ) ) {
                    // Rank promotion: with rank 1, thresholds 0, 100, 250, 500, 900 and a total of
                    // 600, rank rises to 2 and then 3, and stops because 900 is above 600.
                    int total = 0;
                    for ( int slot = 0; slot < 2; slot++ ) {
                        total += scores[ slot ];
                    }
                    for ( int level = rank + 1; level < 5 && rankThresholds[ level ] <= total; level++ ) {
                        rank = level;
                    }
                    // The ending shows once per profile, since endingShown is saved.
                    if ( this.activeStage == 5 && !endingShown ) {
                        setState( 8 );
                        endingShown = true;
                        return;
                    }
                    nextState = 13;
                    break;
                }
                break stateSwitch;
            case 8:
                if ( !hasFlagA( 2113568 ) ) {
                    break stateSwitch;
                }
                nextState = 13;
                break;
            case 9:
                // Retry counts the attempt, clears the out-of-lives flag, resets the level and
                // combo, and restarts at stage 1.
                if ( confirmChoice == 1 ) {
                    retries++;
                    confirmChoice = -1;
                    outOfLives = false;
                    resetLevel();
                    comboCount = 0;
                    setState( 1 );
                }
                if ( confirmChoice == 0 ) {
                    confirmChoice = -1;
                    this.owner.pushState( 2 );
                }
                // Choices are applied before new input is read, so a soft-key choice takes effect
                // one frame later.
                if ( hasFlagA( 2097152 ) && confirmChoice == -1 ) {
                    confirmChoice = 1;
                }
                if ( hasFlagA( 4194304 ) && confirmChoice == -1 ) {
                    confirmChoice = 0;
                    return;
                }
                break stateSwitch;
            default:
                break stateSwitch;
            }
            setState( nextState );
            return;
        }
        case 10:
        case 11:
            if ( computeAngle() == -4096 ) {
                // Until the confirm mask is held, active flips every 500 ms of accumulated time.
                if ( !hasFlagA( 16416 ) ) {
                    menuTimer += (long) delta;
                    if ( menuTimer >= 500 ) {
                        active = !active;
                        menuTimer = 0L;
                        return;
                    }
                    break;
                }
                // Confirming clears captionA before pushing state 9.
                this.captionA = null;
                pushState( 9 );
                return;
            }
            break;
        case 13:
            // Screen 13 pushes state 6 once computeAngle reports -4096.
            if ( computeAngle() == -4096 ) {
                pushState( 6 );
                return;
            }
            break;
        default:
            break;
        }
    }
}
