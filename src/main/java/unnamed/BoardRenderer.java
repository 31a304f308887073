/*
 * Runs a side-scrolling level and its menu screens, with all state in static fields. Menu screens
 * are laid out by buildScreen into wrapped title, message and list arrays and drawn by paint2.
 * Input bindings stored through addSlot are turned by matchAndTrigger into runCommand and
 * handleCommand calls. Play is loaded phase by phase in loadStage, advanced by update and drawn by
 * paint. Update reads input in updateState, then moves the actors, shots, effects and pickups held
 * in fixed Sprite pools, testing positions against 10-pixel tiles through tileAt and the scroll in
 * GameCanvas.spareCounter and spareValue.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import com.ixtatec.game.metalslug4.MainMidlet;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;

public final class BoardRenderer
{

	/**
	 * Single generator behind nextRandom, so enemy decisions, spawn offsets and the shake offsets
	 * drawn in update all come from one sequence.
	 */
	private static final Random random = new Random();

	// Y coordinate 10 pixels above the screen bottom
	public static final int bottomY = GameCanvas.screenHeight - 10;

	private static int cursorXA, cursorXB, cursorXC, cursorXD, cursorXE, cursorXF, cursorXG, cursorXH;
	// General state integer fields
	private static int stateI, stateJ, stateK, stateL, stateM, stateN, stateO, stateP, stateQ, stateR, stateS, stateT, stateU, stateV, stateW, stateX, stateY, stateZ;
	// Buffer and array state fields
	private static short[] shortTableA;
	private static byte[] byteBufferA;
	private static Image imageA;
	private static short shortValueA;
	private static char[] charBufferA;
	private static byte[] byteBufferB;
	private static boolean[] flagArrayB;
	private static Image imageB;
	private static String[] stringArrayB;
	private static boolean flagB;
	private static Sprite[] entryArrayB;
	private static short[] shortTableB;
	private static String[] stringArrayC;
	private static Sprite[] entryArrayC;
	private static byte[] byteBufferC;
	private static short[] shortTableC;
	private static Image imageC;
	private static String[] stringArrayD;
	private static boolean flagD;
	private static Sprite[] entryArrayD;
	private static byte[] byteBufferD;
	private static String[] stringArrayE;
	private static boolean flagE;
	private static byte[] byteBufferE;
	private static String[] stringArrayF;
	private static boolean flagG, flagH, flagI, flagJ, flagK;
	private static int stateY3;
	private static int stateZ3;
	private static int stateAA3;
	private static int[] intArrayAB;
	private static int stateAB3;
	private static int stateAC2;
	private static int stateAD2;
	private static int stateAE2;
	private static int stateAF;
	private static int stateAG;
	private static int stateAH;
	private static int stateAI;
	private static int stateAJ;
	private static int stateAK;
	private static int stateAL;
	private static int stateAM;
	private static int stateAN;
	private static int stateAP;
	private static int stateAQ;
	private static int stateAR;
	private static int stateAZ;
	private static int stateBA;
	private static int stateBB;
	private static int stateBE;
	private static int stateBH;
	private static int stateBI;
	private static int stateBJ;
	private static int stateBK;
	private static int stateBL;
	private static int stateBN;
	private static int stateBO;
	private static int stateBQ;
	private static int stateBS;
	private static int stateBU;
	private static int stateBV;
	private static int stateBW;
	public static boolean[] flagArrayA;
	public static byte byteA;
	public static Sprite entryA;
	public static boolean flagA;
	public static StringBuffer textBufferA;
	public static String[] stringArrayA;
	public static int intA;
	public static Sprite[] entryArrayA;
	public static short[][] shortMatrixA;
	public static byte byteB;
	public static StringBuffer textBufferB;
	public static int intB;
	public static boolean flagC;
	public static int intC;
	public static Image imageD;
	public static int intD;
	public static int intE;
	public static boolean flagF;
	public static int intF;
	public static int intG;
	public static int intH;
	public static int intI;
	public static int intJ;
	public static int intK;
	public static boolean flagL;
	public static int intL;
	public static int intM;
	public static boolean flagM;
	public static int intN;
	public static int intO;
	public static int intP;
	public static int intQ;
	public static int intR;
	public static int intS;
	public static int intT;
	public static int intU;
	public static int intV;
	public static int intW;
	public static int intX;
	public static int[] intArrayAC;
	public static int[] intArrayAD;
	public static int[] intArrayAE;
	public static int[] intArrayAF;
	public static int[] intArrayAG;
	public static int[] intArrayAH;
	public static int intBC;
	public static int intBF;
	public static int intBG;
	public static int intBM;
	public static int intBP;
	public static int intBR;
	public static int intBX;
	public static int intBY;
    /**
     * Points added to baseTime when a shot or blast drains an actor's health, indexed by the
     * actor's repeat kind. It has 28 entries, covering kinds 0 to 27.
     */
    public static final int[] unitHeights = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
    /**
     * Area height handed to startRound by every menu screen, so menu text stops 30 pixels above
     * the screen bottom, where drawLabel and the arrows draw.
     */
    public static final int buttonHeight = GameCanvas.screenHeight - 30;
    /**
     * Text width for menu screens; paired with areaLeft 5 it leaves 5 pixels on each side. It is
     * also the wrap width of the summary's blinking message.
     */
    public static final int gridWidth = GameCanvas.screenWidth - 10;
    /**
     * Level colour read from the level file. It fills the space above the background strip, and
     * the whole screen when no background image is loaded.
     */
    private static int bgFillColor;
    /**
     * Level colour read from the level file that fills everything below the background strip.
     */
    private static int bgLineColor;
    /**
     * Horizontal position of the background tiles with 8 fractional bits; drawBackground uses
     * bgOffsetX >> 8 as whole pixels, so -2560 draws the first tile at x -10.
     */
    private static int bgOffsetX;
    /**
     * Horizontal position of the foreground tiles, in the same 8.8 form as bgOffsetX. Update
     * recomputes it on each play step.
     */
    private static int maxScroll;
    /**
     * Width of the background image. A value of 0 makes drawBackground fill the screen flat and
     * stops update from moving either layer.
     */
    private static int bgTileWidth;
    private static int fgTileWidth;
    /**
     * Height of the background image. It is used to find where the lower fill starts and to place
     * hudX.
     */
    private static int bgHeight;
    /**
     * World Y of the background strip, taken from the level file; drawBackground subtracts the
     * vertical scroll from it.
     */
    private static int bgOffsetY;
    private static int fgOffsetY;
    private static Image titleImage;
    /**
     * Index of the first itemLabels line shown on text screens. Commands 5 and 6 step it by one.
     */
    private static short menuPosition;
    private static Image bgImage;
    /**
     * Wrapped body text of text screens, set by the three-argument setMessage. paint2 pages
     * through it starting at menuPosition.
     */
    private static String[] itemLabels;
    /**
     * Set when the level gives a negative foreground index; drawBackground then skips the
     * foreground layer.
     */
    private static boolean bgFlipped;
    private static short[] tileIds;
    /**
     * Wrapped title lines from loadText, drawn centred with an underline by drawOptions.
     */
    private static String[] animNames;
    private static byte[] mapBytes;
    /**
     * Foreground layer image, tiled across the screen by drawBackground using maxScroll and
     * fgTileWidth.
     */
    private static Image backgroundImage;
    /**
     * Wrapped message lines from the four-argument setMessage, drawn by drawMessage starting at
     * cursorLimit.
     */
    private static String[] labelTexts;
    /**
     * Wrapped lines of all list labels joined together; lineStarts gives the index in it where
     * each label's lines begin.
     */
    private static String[] imageNames;
    /**
     * Raw list label texts, up to 30 of them, filled by registerString and rewritten in place by
     * setString.
     */
    private static String[] labels;
    /**
     * Screen 3 clears it and screen 1 sets it. Screen 6 reads it to decide whether to show its
     * fourth entry and which screen its back input returns to.
     */
    private static boolean dirty;
    /**
     * Set by paint2 once the last itemLabels line has been drawn. Commands 2 and 5 then stop
     * moving further down.
     */
    private static boolean listAtEnd;
    /**
     * Set by paint2 when the scrolling text of screens 16 and 17 has moved entirely above cursorY;
     * buildScreen then runs command 136.
     */
    private static boolean overflowed;
    private static boolean centerText;
    private static boolean itemCentered;
    /**
     * lineStarts[r] is the number of wrapped lines before label r, and one extra slot holds the
     * total. Label r therefore covers imageNames indexes from lineStarts[r] up to, but not
     * including, lineStarts[r+1].
     */
    private static int[] lineStarts;
    private static int frameCounter;
    private static int tickCounter;
    private static int textWidth;
    private static int areaLeft;
    /**
     * Y of the first title line. loadText sets it to areaTop and resetMenu sets it to 5.
     */
    private static int optionTop;
    /**
     * How many wrapped list lines fit on one page, computed by layoutLines.
     */
    private static int linesPerPage;
    /**
     * Number of labels registered so far, which is also the next free index in labels, commandIds
     * and lineWidths.
     */
    private static int lineTotal;
    private static int messageHeight;
    /**
     * Y where the list or body text starts, 8 pixels below the title or message block.
     */
    private static int cursorY;
    /**
     * Written by paint2 as the lowest Y for menu text, and by resetMenu2 as 10 pixels above the
     * level floor. The projectile and pickup updates compare world Y against it, so the value in
     * force is whichever of the two wrote it last.
     */
    private static int bottomLimit;
    /**
     * Y of the message block. setMessage falls back to messageTop when no title has set it.
     */
    private static int cursorLimit;
    private static int areaHeight;
    /**
     * Number of list entries after layoutLines. runCommand and paint2 treat it as the end of the
     * list.
     */
    private static int lastLineIndex;
    private static int messageTop;
    /**
     * Pixel offset added to the text of screens 16 and 17. It starts at the gap between
     * bottomLimit and cursorY and drops by one on each buildScreen call, so the text scrolls
     * upward.
     */
    private static int scrollOffset;
    /**
     * Horizontal centre of the text area: areaLeft plus half of textWidth.
     */
    private static int centerX;
    private static int optionsHeight;
    /**
     * Last list entry fully drawn on the current page. paint2 sets it, and the down command uses
     * it to decide when to scroll.
     */
    private static int lastVisible;
    public static Sprite playerSprite;
    public static String[] messageTexts;
    public static Sprite[] actors;
    public static short[][] tileMaps;
    /**
     * Height of the menu arrow image; paint2 and layoutLines reserve arrowHeight + 2 pixels at the
     * bottom of the screen for it.
     */
    public static byte arrowHeight;
    /**
     * Asks buildScreen to append the text-screen bindings for commands 6 and 5; buildScreen clears
     * it once they are added.
     */
    public static boolean pendingRedraw;
    /**
     * buildScreen lays out a screen's content only while this is true. layoutLines clears it, so
     * later calls only refresh timers, labels and bindings.
     */
    public static boolean bossDefeated;
    /**
     * Running score. Kills and pickups add to it, the HUD prints it with six digits, and the
     * summary adds the collection and bonus points on top.
     */
    public static int baseTime;
    /**
     * Asks buildScreen to append the three bindings of command 3, which runs the highlighted
     * entry.
     */
    public static boolean pendingTopItems;
    /**
     * Asks buildScreen to append the four bindings of commands 1 and 2, which move the highlight.
     */
    public static boolean pendingMidItems;
    /**
     * Label indexes returned by registerString on screens 5 and 1, kept so those labels can be
     * rewritten in place by setString on later calls.
     */
    public static int[] buttonIds = new int[2];
    /**
     * Input kind of each of the 32 binding slots. matchAndTrigger also treats 127 as a kind that
     * matches any input.
     */
    public static int[] itemKinds;
    /**
     * Argument passed with each list entry's command when command 3 runs it. It is filled in step
     * with commandIds.
     */
    public static int[] lineWidths;
    /**
     * Command number of each binding slot, passed to runCommand.
     */
    public static int[] itemSizes;
    /**
     * Command number of each list entry, run by command 3 for the highlighted entry.
     */
    public static int[] commandIds;
    /**
     * Argument of each binding slot, passed to runCommand together with its command.
     */
    public static int[] flagsCache;
    /**
     * Text id of the left soft-key label; -1 hides it.
     */
    public static int drawDelay;
    /**
     * First list entry drawn by paint2.
     */
    public static int firstLine;
    public static int cursorIndex;
    public static int screenId;
    /**
     * Number of binding slots in use; addSlot appends at this index.
     */
    public static int historyCount;
    /**
     * Text id of the right soft-key label; -1 hides it.
     */
    public static int bottomCursor;
        /**
         * Points for each repeat-17 actor collected, indexed by difficulty. Both the summary
         * display and the total stored by updateState multiply collected by it.
         */
        public static final int[] multipliers = {100, 200, 300};
        /**
         * Single-frame animation for each pickup kind, passed to setAnimation by spawnEffect and
         * indexed by the kind number.
         */
        public static final byte[][] frameTable = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19}, {20}, {21}, {22}, {23}, {24}, {25}, {26}, {27}, {28}, {29}, {30}, {31}};
        /**
         * Entries 0 to 4 are the ammo a weapon pickup gives for weapon kinds 0 to 4. Entry 5 is
         * what a kind 5 pickup adds to level, and is also the value resetStats starts level at.
         */
        public static final int[] bonusTable = {30, 20, 10, 15, 5, 10};
        public static final int[] colorTable = new int[4];
        /**
         * Caps for the bonusTable values at the same indexes, applied when pickups add to
         * bonusCounter or level.
         */
        public static final int[] limits = {99, 60, 30, 45, 15, 20};
        public static final byte[] dropFrames = {0, 1};
        public static final byte[] animSpeedTable = {12, 13};
        /**
         * Entry 0 is the player's standing frame, used on landing and for the first summary icon.
         */
        public static final int[] defaultTable = {0};
        public static final int[] animDelayTable = {2, 3, 4, 5, 6, 7};
        public static final byte[] byteData = {8, 9};
        public static final byte[] climbAnim = {1, 2, 1, 2, 1, 3, 1, 3};
        /**
         * Tile grid size read from the level file. Each layer in cells holds gridCols × gridRows
         * entries, stored row by row.
         */
        private static int gridCols;
        private static int gridRows;
        /**
         * Number of tile layers in cells. paint draws only layers below both layerCount and
         * layerTotal, and loadStage sets the two to the same value.
         */
        private static int layerCount;
        private static int layerTotal;
        /**
         * Energy at or below which the empty part of the energy bar flashes red; it is a third of
         * baseSpeed.
         */
        private static int halfSpeed;
        /**
         * Maximum energy for the current difficulty, taken from speedTable.
         */
        private static int baseSpeed;
        /**
         * Step until which paint makes the player blink. update clears cameraFollowing once
         * stepCounter reaches it, which ends the time in which tickTimer ignores damage.
         */
        private static int finishX;
        /**
         * Tile rows drawn per layer: two more than fit on screen, so partly visible rows at both
         * edges are covered.
         */
        private static int viewHeight;
        /**
         * Tiles of every layer. The low byte is the tile image (0 means empty), and the high bits
         * are read as follows: 0x1000 blocks sideways moves, 0x2000 stops a jump, 0x4000 stops
         * shots, and 0x8000 can be stood on. loadStage sets 0x8000 on each layer's last row.
         */
        private static short[] cells;
        /**
         * Tile image: 10 × 10 tiles stacked in one column, with tile n at source Y (n − 1) × 10.
         */
        private static Image spriteSheet;
        private static char[] hudText;
        /**
         * Six shot sprites claimed by spawnCreature, moved by updateProjectiles, and tested
         * against actors and the player by findTarget.
         */
        private static Sprite[] effectPool;
        /**
         * Ten short-lived effect sprites claimed by spawnProjectile and advanced by updateEffects.
         */
        private static Sprite[] effectSprites;
        /**
         * Set by each play step of update. paint draws states 0, 4 and 5 only once it is set.
         */
        private static boolean flagSet;
        /**
         * Two pickup sprites claimed by spawnEffect, then moved and collected by updatePickups.
         */
        private static Sprite[] enemySprites;
        /**
         * Set by assignCells when it stops scanning, either because an entry belongs to another
         * group while one is locked or because every entry has spawned. update releases a lock
         * only while it is set.
         */
        private static boolean paused;
        /**
         * Per level entry, the pickup kind stored in the actor's pivot and dropped when the actor
         * is destroyed.
         */
        private static byte[] frameDelays;
        /**
         * Player energy. tickTimer subtracts damage from it, and the HUD bar shows it against
         * baseSpeed.
         */
        private static int energy;
        private static int itemCount;
        /**
         * Left X of the 80-pixel weapon box in the HUD.
         */
        private static int hudOffsetB;
        /**
         * Top Y of the HUD boxes.
         */
        private static int hudStep;
        /**
         * Top-left corner of the 40 × 6 energy bar.
         */
        private static int barX;
        private static int barY;
        /**
         * Step until which the go image may show; paint shows it while stepCounter is below hintY
         * + 20. update sets it to -1 to hide the image while a group is being fought.
         */
        private static int hintY;
        private static int goImageTime;
        private static int cameraOffsetX;
        private static int cameraOffsetY;
        public static Sprite player;
        public static String[] messages;
        public static int topOffset;
        /**
         * Current weapon as kind + 1, with 0 meaning none. It picks the HUD icon frame, the
         * cooldownTable entry and the shot kind that spawnCreature fires.
         */
        public static int comboIndex;
        /**
         * Ammo of the current weapon. Each player shot except kind 8 spends one, and dropping
         * below 0 also drops the weapon.
         */
        public static int bonusCounter;
        /**
         * Play state: 0 playing, 2 score summary, 4 lost with a 3-second timer, 5 continue prompt,
         * 9 level end with a 3-second timer.
         */
        public static int gameState;
        /**
         * Number of repeat-17 entries in the level, drawn in the HUD as one square each.
         */
        public static int scrollOffset2;
        /**
         * Repeat-17 actors freed in this attempt, counted by updateState(int) and reset when a
         * continue is taken.
         */
        public static int collected;
        /**
         * Kind 27 pickups collected; each is worth 500 points on the summary.
         */
        public static int bonusCount;
        /**
         * Actor slot used as the summary's second icon, or -1 before it is spawned.
         */
        public static int animIndex;
        /**
         * Pickup slot used as the summary's third icon, or -1 before it is spawned.
         */
        public static int aimIndex;

    /**
     * Points for the pickup kinds that the cases in updatePickups do not handle.
     */
    public static final int[] itemValues = {500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500};
    /**
     * Animation played while a pickup is being collected, started as sequence 31 and indexed by
     * pickup kind.
     */
    public static final byte[][] pickupFrames = {{0, 0}, {1, 1}, {2, 2}, {3, 3}, {4, 4}, {5, 5}, {6, 6}, {7, 7}, {8, 8}, {9, 9}, {10, 10}, {11, 11}, {12, 12}, {13, 13}, {14, 14}, {15, 15}, {16, 16}, {17, 17}, {18, 18}, {19, 19}, {20, 20}, {21, 21}, {22, 22}, {23, 23}, {24, 24}, {25, 25}, {26, 26}, {27, 27}, {28, 28}, {29, 29}, {30, 30}, {31, 31}};
    /**
     * Shot speeds and limits in the units of Sprite.extents, which updateProjectiles adds to posX
     * and posY on each step.
     */
    public static final int horizontalBoost = 1024;
    public static final int fallSpeedLimit = 16384;
    public static final int bounceSpeedX = 12288;
    public static final int verticalBoost = 1024;
    public static final int bounceFallLimit = 12288;
    /**
     * Type of each level entry after loadStage's remapping.
     */
    private static byte[] objectTypes;
    private static Sprite[] projectiles;
    private static Sprite[] pickups;
    private static int reserveAmmo;
    public static int weaponType;
    public static int score;
    public static int ammo;
    public static int lives;
    public static int playerState;
    /**
     * Velocity of an aimed enemy shot for each direction code from computeDirection: 0 up, 1 up
     * diagonal, 2 level, 3 down diagonal, 4 down. Negative Y points up.
     */
    public static final int[] projectileVelX = {0, 0, 16384, 12288, 0};
    public static final int[] projectileVelY = {-16384, -12288, 0, 12288, 16384};
    /**
     * Damage a shot of each effectPool kind deals, indexed by the shot's repeat. stepUnit and
     * tickTimer receive it through findTarget's result.
     */
    public static final byte[] kindAnimation = {1, 2, 3, 2, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static final byte[] fallFrames = {12, 13};
    public static final byte[] fallAnimation = {12};
    public static final byte[] attackAnimation = {8, 9, 8};
    public static final byte[] fireAnimation = {10, 11, 10};
    public static final byte[] throwAnimation = {8, 9};
    public static final byte[] chargeStartAnimation = {6};
    public static final byte[] walkAnimation = {4, 2, 3, 4, 5, 4, 2, 3, 4, 5, 4, 2, 3, 4, 5, 4, 2, 3, 4, 5};
    public static final byte[] heavyPunchAnimation = {8, 9, 9};
    public static final byte[] jumpAnimation = {2, 6, 7, 2, 6, 7, 2, 6, 7, 2, 6, 7};
    /**
     * Offset from an enemy to where its aimed shot starts, indexed by the same direction code as
     * projectileVelX.
     */
    public static final byte[] shotOffsetY = {40, 30, 20, 10, 0};
    /**
     * One row per level: the tile image index, the level file index, the background image index
     * (-1 for none) and the foreground image index (-1 for none; negative sets bgFlipped, so no
     * foreground is drawn). All are indexes into counters, and levelIndex picks the row.
     */
    public static short[][] levelTable = {{0, 1, 6, -1}, {0, 2, 6, -1}, {0, 3, 6, -1}, {0, 4, 6, -1}, {0, 5, 6, -1}};
    public static final byte[] aimAnimation = {1, 10, 1, 10, 1, 10, 1, 10, 1, 11};
    public static final byte[] idleAnimation = {2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1};
    public static final byte[] shotOffsetX = {0, 10, 12, 10, 0};
    public static final byte[] punchAnimation = {8, 9};
    public static final byte[] chargeAnimation = {6, 7};
    /**
     * Speeds of enemy shots and throws. scaleX and scaleY multiply the -1, 0 or 1 direction from
     * computeDirection to give the velocity of kind 16 shots.
     */
    public static final int shotSpeed = 12288;
    public static final int scaleX = 8192;
    public static final int throwRise = 8192;
    public static final int scaleY = 8192;
    public static final int throwSpeed = 12288;
    /**
     * Per level entry: true spawns the actor past the right edge facing left, false spawns it just
     * off the left edge.
     */
    private static boolean[] collisionFlags;
    /**
     * Level floor in world Y, gridRows × 10; actors and the player are clamped to it.
     */
    private static int bottomLimit2;
    public static final byte[] animSpin = {1, 14, 1, 14, 1, 15, 1, 15};

    public static final byte[] animBounce = {1, 6, 1, 6, 1, 7, 1, 7};

    /**
     * Animation of effect id 0, started by spawnProjectile.
     */
    public static final byte[] spawnData = {4, 5, 6, 7};

    public static final int[] spriteIds = {2, 3, 3, 4, 1, 1, 20, 1, 1, 1, 1, 1, 2, 1, 1, 1, 6, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    public static final byte[] bulletData = {0, 1};

    /**
     * Sideways wobble in pixels given to kind 1 shots at spawn, picked by stepCounter.
     */
    public static final byte[] walkFrames = {1, 0, -1, 0};



    public static final byte[] deathFrames = {2, 12, 13, 2, 12, 13, 2, 12, 13, 2, 12, 13};

    public static final byte[] walkAnim = {0, 1};

    public static final byte[] jumpAnim = {10, 11};


    public static final byte[] flyAnim = {2, 3};

    public static final byte[] hurtAnim = {3, 2};

    public static final byte[] attackAnim = {0, 1};

    public static final byte[] spinAnim = {0, 2};

    /**
     * Animation started when a repeat-17 actor is freed.
     */
    public static final byte[] aeTable = {2, 3, 4, 5};

    /**
     * Menu arrow image. drawClippedImage shows its left half for up and its right half for down.
     */
    public static Image arrowImage;

    public static byte arrowWidth;

    /**
     * Number of spawned actors still active. spawnSprite increments it and deactivate decrements
     * it; the level-end check and assignCells both read it.
     */
    public static int activeCount;

    /**
     * Group that is currently locked, stored as group id − 1, or -1 when none is. While it is set,
     * only that group's entries spawn.
     */
    public static int hoverIndex;

    /**
     * Per level entry, whether it has spawned.
     */
    public static boolean[] itemEnabled;

    /**
     * Number of level entries.
     */
    private static int entryCount;

    /**
     * Per level entry, the tile row; multiplying by 10 gives its spawn Y.
     */
    private static short[] delays;

    /**
     * Per level entry, the group id plus 1, with 0 meaning no group.
     */
    private static byte[] groupIds;

    /**
     * Per level entry, the seconds that must pass since the last spawn before it spawns in a
     * locked group. timers[5] counts milliseconds, so the check multiplies this by 1000.
     */
    private static byte[] bufferBytes;

    /**
     * First level entry not yet spawned in order; every entry before it has spawned.
     */
    public static int cursor;

    /**
     * X of the entry that locked the current group. It is -1 when none is locked and -2 on the
     * step the lock is released.
     */
    public static int lastKey;

    private static String[] messageLines;

    /**
     * Resource base names indexed through levelTable; loadStage appends .png or .lvl.
     */
    public static String[] counters = {"tiles", "level1", "level2", "level3", "level4", "level5", "hills"};

    /**
     * Per level entry, the tile column; multiplying by 10 gives its world X.
     */
    private static short[] codeTable;

    /**
     * Per level entry, the largest activeCount at which it may spawn in a locked group. It is 127
     * for entries that use a time delay.
     */
    private static byte[] colorData;
    /**
     * Maximum energy by difficulty, so halfSpeed becomes 50, 33 or 20.
     */
    public static final int[] speedTable = {150, 100, 60};
    // Continues per difficulty, and the ammo that the weapon cheat gives.
    public static final int[] levelStarts = {5, 3, 2};
    public static final int[] stageStarts = {99};
    /**
     * Minimum steps between shots, indexed by comboIndex (0 for no weapon); entry 8 is the minimum
     * between throws.
     */
    public static final byte[] cooldownTable = {3, 2, 4, 4, 6, 4, 4, 4, 6};
    /**
     * Player frames of the hurt reaction. Its length, 4, is how many steps tickTimer makes the
     * reaction last.
     */
    public static final int[] frameLengths = {34, 35, 34, 35};
    /**
     * Player frames for dying. Its length, 8, sets the death action's length, and update waits
     * angleTable.length + 20 steps before taking a life.
     */
    public static final int[] angleTable = {36, 36, 37, 37, 38, 38, 39, 39};
    /**
     * Speed of player shots: amountConst sideways and avConst up or down. Throws start at −2.5 ×
     * avConst vertically.
     */
    public static final int amountConst = 40960;
    public static final int avConst = 40960;
    /**
     * Screen Y at which the vertical scroll holds the player, a quarter of the screen height.
     */
    private static int ceilingLimit;
    private static int hudX;
    /**
     * Player start X, and the reference X beyond which walking right scrolls the view; loadStage
     * sets it to 40.
     */
    private static int defaultMaxTime;
    /**
     * Largest horizontal scroll: the level width less two columns and one screen. For example, 100
     * columns on a 240-pixel screen give 980 − 240 = 740.
     */
    private static int maxScroll2;
    /**
     * Step of the last player shot or throw, used by the cooldown checks.
     */
    private static int lastActionTime;
    private static int level; // projectile ammo
    private static int animFrame;
    /**
     * -1 while the player is alive. tickTimer sets it to 1 on death, and update counts it up on
     * each step.
     */
    private static int pendingKey;
    /**
     * Pixels the player moves per step: 3 while crouched (stopped), otherwise 6.
     */
    private static int moveStep;
    private static int areaTop;
    /**
     * While true, tickTimer ignores damage. It is set on a continue and at level end, and cleared
     * when stepCounter reaches finishX.
     */
    public static boolean cameraFollowing;
    /**
     * Largest vertical scroll (spareValue): the level floor minus the screen height. resetMenu2
     * starts the view there and updateState clamps the scroll to it.
     */
    public static int maxHeight; // combo step index
    /**
     * Step counter of the repeating shots of comboIndex 1; a shot fires when it is a multiple of
     * 3.
     */
    public static int attackCombo;
    /**
     * Score handed on when the level is left: the summary total, or baseTime when play is quit or
     * lost.
     */
    public static int savedStage;
    /**
     * Player movement animation mode: 0 standing, 1 walking, 2 crouched.
     */
    public static int animMode;
    /**
     * Player action: 0 none, 1 melee, 2 shooting up, 3 throwing, 4 shooting down, 5 shooting
     * forward, 6 hurt, 7 dying. getItemValue picks frames from it.
     */
    public static int attackType;
    /**
     * Walking or standing animation step, wrapped at animPeriod.
     */
    public static int animTick;
    public static int animPeriod;
    /**
     * Frame index within the current action, counted up on each step until it reaches animSpeed.
     */
    public static int attackCooldown;
    /**
     * Length in steps of the current action; 0 means no action is running.
     */
    public static int animSpeed;
    /**
     * Frame of the action at which update spawns the shot, half of animSpeed.
     */
    public static int attackReady;
    /**
     * Screen requested through setStage.
     */
    public static int hudB;
    /**
     * Bound for the random shake offsets drawn while cameraLockX has not passed.
     */
    public static final byte[] initialTargetTable = {4};
    private static int cursorBaseX;
    /**
     * Per-step drift of the background (vx) and foreground (vy) in 8.8 form, read from the level
     * file. A value of 0 makes that layer follow half the horizontal scroll instead.
     */
    private static int vx;
    private static int vy;
    /**
     * Pixels the player rises per jump step; loadStage phase 14 sets it to 500 × 80 / 100 / 100 =
     * 4.
     */
    private static int bossTimerLimit;
    private static int triggerCount;
    private static String[] captions;
    private static boolean hudVisible;
    /**
     * Level width in pixels, gridCols × 10.
     */
    private static int levelPixelWidth;
    /**
     * Step until which update draws shake offsets.
     */
    private static int cameraLockX;
    /**
     * Row of levelTable for the current level, level − 1.
     */
    private static int levelIndex;
    public static StringBuffer debugBuffer;
    /**
     * Frame tables read by getItemValue; each four-entry table is indexed by attackCooldown, which
     * stays below animSpeed 4. mode1Offsets* give the first walking frame of an attack, and
     * animTick is added to it. mode0Frames* are standing attacks, stoppedFrames* are crouched
     * attacks, and actionFrames* are attacks in the air.
     */
    public static final int[] mode1Offsets2 = {20, 20, 20, 20};
    public static final int[] mode1Offsets5 = {14, 14, 14, 14};
    public static final int[] mode1Offsets1 = {14, 14, 14, 14};
    public static final int[] mode1Offsets3 = {14, 14, 14, 14};
    public static final int[] mode1Offsets8 = {20, 20, 20, 20};
    public static final int[] mode0Frames2 = {12, 13, 13, 12};
    public static final int[] mode0Frames5 = {10, 11, 11, 10};
    public static final int[] mode0Frames3 = {10, 11, 11, 10};
    public static final int[] mode0Frames1 = {10, 11, 11, 10};
    public static final int[] mode0Frames = {0, 0, 1, 1, 0, 0};
    public static final int[] stoppedFrames5 = {28, 29, 29, 28};
    public static final int[] stoppedFrames1 = {28, 29, 29, 28};
    public static final int[] stoppedFrames3 = {28, 29, 29, 28};
    public static final int[] actionFrames5 = {30, 31, 31, 30};
    public static final int[] actionFrames8 = {32, 33, 33, 32};
    public static final int[] actionFrames9 = {26, 27, 27, 26};
    public static final int[] actionFrames3 = {30, 31, 31, 30};
    public static final int[] actionFrames1 = {30, 31, 31, 30};
    public static final int[] sharedFrames4 = {26, 27, 27, 26};
    public static final int[] actionFrames2 = {32, 33, 33, 32};
    public static final int[] stoppedFrames = {8, 8, 9, 9, 8, 8};
    private static int cameraTile;
    private static Image tileImage;
    private static byte[] tileBytes;
    private static Image overlayImage;
    private static short[] positions;
    private static boolean enemyCleanupFrame;
    private static int savedValue;
    private static int stageCounter;
    public static StringBuffer textBuffer;
    public static StringBuffer altTextBuffer;
    /**
     * Tile columns drawn: two more than fit on screen.
     */
    public static int visibleColumns;
    public static int offsetY;
    public static int[] entryOffsets;
    public static int[] commandArgs;
    public static int[] entryLengths;
    public static int[] entryFlags;
    public static int selectedLine;
    public static int queueCount;


    /**
     * Lowers an actor's health, kept in the low byte of scale, by the magnitude of sign. When
     * health reaches zero it adds score and runs updateState(slot) for the actor's death. Shots
     * and blasts pass positive damage, and melee passes a negative value.
     */
    private static void stepUnit(int slot, int sign) {
        Sprite s = actors[slot];
        // Only the low byte of scale is health; the masking below keeps the upper bits untouched.
        int health = s.scale & 255;
        // Either sign lowers health by its magnitude: 4 from a blast turns 10 into 6, and -15 from
        // a melee hit turns 20 into 5.
        int result = (sign >= 0) ? (health - sign) : (health + sign);
        s.scale &= ~0xff;
        s.scale |= result & 0xff;
        // The kill is decided from the unmasked result, while only its low byte is stored, so a
        // result of -5 is written back as 251.
        if (result <= 0) {
            // Shots and blasts award the kind's unitHeights score; melee hits award a flat 50.
            if (sign >= 0) {
                baseTime += unitHeights[s.repeat];
            } else {
                baseTime += 50;
            }
            updateState(slot);
        }
    }

    /**
     * Finishes a menu layout. It wraps the labels, works out how many wrapped lines fit between
     * the title and message above and the arrow row below, and trims the list arrays to the label
     * count.
     */
    private static void layoutLines() {
        // Cleared here so buildScreen stops rebuilding the layout on later calls.
        bossDefeated = false;
        wrapText();
        // Free height in pixels, turned into lines below. For example, areaHeight 290 with an
        // 8-pixel arrow leaves 280; a 30-pixel title leaves 250; at lineHeight 12 each line takes
        // 16, giving 15 lines.
        linesPerPage = areaHeight - (arrowHeight + 2);
        if (animNames != null) linesPerPage -= optionsHeight;
        if (labelTexts != null) linesPerPage -= messageHeight;
        linesPerPage /= (GameCanvas.lineHeight + 4);
        // registerString allocates 30-slot arrays; copying them down to lineTotal entries
        // (lineTotal + 1 for lineStarts) makes the lengths match the labels. wrapText runs first,
        // while lineStarts still has room. lastLineIndex is updated only here.
        if (commandIds != null) {
            int[] graph = commandIds;
            commandIds = new int[lineTotal];
            System.arraycopy(graph, 0, commandIds, 0, lineTotal);
            graph = lineWidths;
            lineWidths = new int[lineTotal];
            System.arraycopy(graph, 0, lineWidths, 0, lineTotal);
            graph = lineStarts;
            lineStarts = new int[lineTotal + 1];
            System.arraycopy(graph, 0, lineStarts, 0, lineTotal + 1);
            lastLineIndex = lineTotal;
        }
    }

    /**
     * Clears every menu layout field so the next buildScreen starts from an empty screen. Each
     * string array is emptied element by element before being dropped.
     */
    public static void resetMenu() {
        optionTop = 5;
        cursorY = 0;
        cursorLimit = 0;
        int rand;
        if (animNames != null) {
            for (rand = 0; rand < animNames.length; rand++) {
                animNames[rand] = null;
            }
            animNames = null;
        }
        optionsHeight = 0;
        if (labelTexts != null) {
            for (rand = 0; rand < labelTexts.length; rand++) {
                labelTexts[rand] = null;
            }
            labelTexts = null;
        }
        if (imageNames != null) {
            for (rand = 0; rand < imageNames.length; rand++) {
                imageNames[rand] = null;
            }
            imageNames = null;
        }
        if (labels != null) {
            for (rand = 0; rand < labels.length; rand++) {
                labels[rand] = null;
            }
            labels = null;
        }
        messageHeight = 0;
        // Messages are centred unless setMessage says otherwise.
        centerText = true;
        lineStarts = null;
        commandIds = null;
        lineWidths = null;
        firstLine = 0;
        cursorIndex = 0;
        lastVisible = 0;
        lineTotal = 0;
        menuPosition = 0;
        itemCentered = false;
        if (itemLabels != null) {
            for (rand = 0; rand < itemLabels.length; rand++) {
                itemLabels[rand] = null;
            }
            itemLabels = null;
        }
        // -1 hides both soft-key labels until the screen sets its own text ids.
        drawDelay = -1;
        bottomCursor = -1;
    }

    // Records the wrapped line count before each label, then wraps all labels together
    private static void wrapText() {
        StringBuffer temp = new StringBuffer();
        if (labels != null) {
            // Runs lineTotal + 1 times. The extra pass records the total wrapped line count as
            // lineStarts[lineTotal], which marks the end of the last label.
            for (int r = 0; r <= lineTotal; r++) {
                // The whole prefix is rewrapped on each pass, so the counts include labels that
                // wrap onto several lines.
                String[] wrapped = GameCanvas.wrapText(temp.toString(), textWidth, null);
                // An empty prefix counts as 0 lines, whatever the wrapped array's length.
                int lines = !temp.toString().equals("") ? wrapped.length : 0;
                lineStarts[r] = lines;
                if (r < lineTotal) {
                    temp.append(new StringBuffer().append(labels[r]).append("\n").toString());
                }
            }
            // imageNames holds the same wrapped lines that were counted, so lineStarts indexes
            // straight into it.
            imageNames = GameCanvas.wrapText(temp.toString(), textWidth, null);
        }
    }

    /**
     * Builds or refreshes the menu screen chosen by screenId. While bossDefeated is set, each case
     * lays out its title, message or list and calls layoutLines. On every call it sets the
     * soft-key text ids and appends bindings with addSlot, whose second and third arguments are
     * the command and its argument. The pending flags then queue the navigation bindings.
     */
    public static void buildScreen() {
        drawDelay = -1;
        bottomCursor = -1;

        switch (screenId) {
            case 12:
                if (bossDefeated) {
                    // Every screen's text area starts at (5, 5) and spans gridWidth ×
                    // buttonHeight.
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(22), null);
                    setMessage(GameCanvas.getText(23), null, false);
                    layoutLines();
                }
                drawDelay = -1;
                bottomCursor = 13;
                pendingRedraw = true;
                // Input 7 runs command 4 with argument 6, which is setStage(6).
                addSlot(7, 4, 6);
                break;
            case 19: {
                String[] lines = new String[1];
                if (bossDefeated) {
                    // On the first build the countdown is set to 10999 ms, so the seconds shown
                    // start at 10999 / 1000 = 10.
                    GameCanvas.timers[0] = 10999;
                }
                int seconds = GameCanvas.timers[0] / 1000;
                lines[0] = new StringBuffer().append("").append(Integer.toString(seconds)).toString();
                String stateText = GameCanvas.getText(GameCanvas.soundOn ? 3 : 2);
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(24), null);
                    setMessage(stateText, lines, true, false);
                    setMessage("", null, true);
                    layoutLines();
                }
                // When the countdown reaches 0 the screen moves on to screenState 1 without any
                // input.
                if (GameCanvas.timers[0] == 0) {
                    GameCanvas.screenState = 1;
                }
                // Rewrapped on every call, so the shown seconds follow the timer; this redoes
                // setMessage's placement with the fresh number.
                labelTexts = GameCanvas.wrapText(stateText, textWidth, lines);
                messageHeight = labelTexts.length * (GameCanvas.lineHeight + 2);
                cursorY = cursorLimit + messageHeight + 8;
                centerText = true;
                drawDelay = 10;
                bottomCursor = 11;
                // Inputs 6 and 7 run commands 101 and 102, which turn sound on or off, save, and
                // move on.
                addSlotDefault(6, 101);
                addSlotDefault(7, 102);
                pendingRedraw = true;
                break;
            }
            case 5: {
                String[] stateText = new String[1];
                // Difficulty names are consecutive texts starting at id 42.
                stateText[0] = GameCanvas.getText(42 + GameCanvas.difficulty);
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(20), null);
                    // registerString returns the label's index; buttonIds keeps it so the else
                    // branch can rewrite these two labels in place.
                    buttonIds[0] = registerString(GameCanvas.getText(41), 123, -1, stateText);
                    stateText[0] = GameCanvas.getText(GameCanvas.soundOn ? 34 : 35);
                    buttonIds[1] = registerString(new StringBuffer().append(GameCanvas.getText(24)).append(" ").append(stateText[0]).toString(), 124, -1, null);
                    // The language entry is offered only when more than one language exists; it
                    // runs setStage(2).
                    if (GameCanvas.isMultiLanguage()) {
                        registerTextSimple(GameCanvas.getText(7), 4, 2);
                    }
                    registerTextSimple(GameCanvas.getText(26), 4, 24);
                    layoutLines();
                } else {
                    // Refresh path: setString rewrites the label and rewraps every label, keeping
                    // lineStarts in step with the new text.
                    setString(buttonIds[0], GameCanvas.getText(41), stateText, 123, -1);
                    stateText[0] = GameCanvas.getText(GameCanvas.soundOn ? 34 : 35);
                    setString(buttonIds[1], new StringBuffer().append(GameCanvas.getText(24)).append(" ").append(stateText[0]).toString(), null, 124, -1);
                }
                drawDelay = 12;
                bottomCursor = 13;
                pendingMidItems = true;
                pendingTopItems = true;
                addSlot(7, 4, 3);
                break;
            }
            case 8:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(38), null);
                    setMessage(GameCanvas.getText(54), null, true, true);
                    layoutLines();
                }
                drawDelay = 10;
                bottomCursor = 11;
                // Input 6 runs command 135, which starts a new game; input 7 returns to screen 4.
                addSlot(6, 135, -1);
                addSlot(7, 4, 4);
                break;
            case 16:
            case 17:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, false);
                    int lim;
                    if (screenId != 16) {
                        loadText(GameCanvas.getText(6), null);
                        lim = 53;
                    } else {
                        lim = 52;
                        loadText(GameCanvas.getText(51), null);
                    }
                    setMessage(GameCanvas.getText(lim), null, false);
                    layoutLines();
                    // The text starts at the bottom of the area: scrollOffset is the gap between
                    // bottomLimit and cursorY, and paint2 adds it to each line's Y.
                    scrollOffset = bottomLimit - cursorY;
                    overflowed = false;
                }
                // Moves the text up one pixel per call.
                scrollOffset--;
                drawDelay = 12;
                addSlotDefault(6, 136);
                // Once paint2 reports the text has scrolled out, command 136 leaves the screen,
                // and the return skips the pending bindings below.
                if (overflowed) {
                    handleCommand(136, -1);
                    return;
                }
                break;
            case 10:
                if (bossDefeated) {
                    int lim = 0;
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(45), null);
                    String[] levelArr = new String[1];
                    // One entry per unlocked level. Each runs command 130 with the 1-based level
                    // number, formatted into text 29.
                    for (; lim < GameCanvas.maxLevel; lim++) {
                        levelArr[0] = new StringBuffer().append("").append(lim + 1).toString();
                        registerString(GameCanvas.getText(29), 130, lim + 1, levelArr);
                    }
                    layoutLines();
                }
                drawDelay = 12;
                bottomCursor = 13;
                pendingMidItems = true;
                pendingTopItems = true;
                addSlot(7, 4, 4);
                break;
            case 13:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(21), null);
                    String[] flag = new String[]{GameCanvas.getText(47)};
                    setMessage(GameCanvas.getText(49), flag, false);
                    layoutLines();
                }
                drawDelay = -1;
                bottomCursor = 13;
                pendingRedraw = true;
                addSlot(7, 4, 6);
                break;
            case 15:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(19), null);
                    // Application name and version are the format arguments of text 8.
                    String[] appInfo = new String[]{GameCanvas.appName, GameCanvas.version};
                    setMessage(GameCanvas.getText(8), appInfo, false);
                    layoutLines();
                }
                drawDelay = -1;
                bottomCursor = 13;
                pendingRedraw = true;
                addSlot(7, 4, 6);
                break;
            case 14:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(46), null);
                    setMessage(GameCanvas.getText(50), null, false);
                    layoutLines();
                }
                drawDelay = -1;
                bottomCursor = 13;
                pendingRedraw = true;
                addSlot(7, 4, 6);
                break;
            case 4:
                if (bossDefeated) {
                    // Saved progress is loaded first, so savedSlot decides whether the continue
                    // entry appears.
                    GameCanvas.restoreProgress();
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(40), null);
                    registerTextSimple(GameCanvas.getText(25), 120, -1);
                    if (GameCanvas.savedSlot != -1) {
                        registerTextSimple(GameCanvas.getText(30), 121, -1);
                    }
                    // The level-select entry runs setStage(10).
                    registerTextSimple(GameCanvas.getText(45), 4, 10);
                    layoutLines();
                }
                drawDelay = 12;
                bottomCursor = 13;
                pendingMidItems = true;
                pendingTopItems = true;
                addSlot(7, 4, 3);
                break;
            case 7:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(17), null);
                    setMessage(GameCanvas.getText(38), null, true, true);
                    layoutLines();
                }
                drawDelay = 10;
                bottomCursor = 11;
                addSlot(6, 133, -1);
                addSlot(7, 4, 3);
                break;
            case 3:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(4), null);
                    registerTextSimple(GameCanvas.getText(40), 4, 4);
                    registerTextSimple(GameCanvas.getText(20), 4, 5);
                    // With dirty false, screen 6 shows its fourth entry and sends input 7 back to
                    // screen 3.
                    dirty = false;
                    registerTextSimple(GameCanvas.getText(16), 4, 6);
                    registerTextSimple(GameCanvas.getText(17), 4, 7);
                    layoutLines();
                    // Sound 0 starts when this screen is first laid out.
                    GameCanvas.playSound(0);
                }
                drawDelay = 12;
                bottomCursor = 17;
                pendingMidItems = true;
                pendingTopItems = true;
                addSlot(7, 4, 7);
                break;
            case 1: {
                String[] stateText = new String[1];
                stateText[0] = "" + GameCanvas.getText(GameCanvas.soundOn ? 34 : 35);
                String stats = new StringBuffer().append(GameCanvas.getText(24)).append(" ").append(stateText[0]).toString();
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, false);
                    loadText(GameCanvas.getText(9), null);
                    registerTextSimple(GameCanvas.getText(33), 131, -1);
                    buttonIds[0] = registerString(stats, 124, -1, null);
                    // With dirty true, screen 6 hides its fourth entry and sends input 7 back to
                    // screen 1.
                    dirty = true;
                    registerTextSimple(GameCanvas.getText(16), 4, 6);
                    registerTextSimple(GameCanvas.getText(17), 4, 21);
                    layoutLines();
                }
                // The sound label is rewritten on every call, so it follows the current setting.
                setString(buttonIds[0], stats, null, 124, -1);
                drawDelay = 12;
                bottomCursor = 13;
                pendingMidItems = true;
                pendingTopItems = true;
                // Input 7 runs command 131, which sets screenState 5 and stamps stateStartTime.
                addSlotDefault(7, 131);
                break;
            }
            case 2:
                // Without more than one language this case sets nothing, not even labels or
                // bindings.
                if (GameCanvas.isMultiLanguage()) {
                    if (bossDefeated) {
                        startRound(5, 5, gridWidth, buttonHeight, true);
                        loadText(GameCanvas.getText(7), null);
                        // Each language name runs command 112 with its 1-based number, which
                        // handleCommand stores as savedLanguage.
                        registerTextSimple(new String(GameCanvas.langStrings[0]), 112, 1);
                        registerTextSimple(new String(GameCanvas.langStrings[1]), 112, 2);
                        registerTextSimple(new String(GameCanvas.langStrings[2]), 112, 3);
                        registerTextSimple(new String(GameCanvas.langStrings[3]), 112, 4);
                        registerTextSimple(new String(GameCanvas.langStrings[4]), 112, 5);
                        layoutLines();
                    }
                    drawDelay = 12;
                    // While the intro is pending no back binding is added, so a language has to be
                    // picked.
                    if (!GameCanvas.introPending) {
                        bottomCursor = 13;
                        addSlot(7, 4, 5);
                    }
                    pendingMidItems = true;
                    pendingTopItems = true;
                }
                break;
            case 6:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(16), null);
                    registerTextSimple(GameCanvas.getText(22), 4, 12);
                    registerTextSimple(GameCanvas.getText(21), 4, 13);
                    registerTextSimple(GameCanvas.getText(46), 4, 14);
                    // The fourth entry (text 19, setStage(15)) appears only when reached from
                    // screen 3.
                    if (!dirty) {
                        registerTextSimple(GameCanvas.getText(19), 4, 15);
                    }
                    layoutLines();
                }
                drawDelay = 12;
                bottomCursor = 13;
                pendingMidItems = true;
                pendingTopItems = true;
                if (!dirty) {
                    addSlot(7, 4, 3);
                } else {
                    addSlot(7, 4, 1);
                }
                break;
            case 24:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(26), null);
                    setMessage(GameCanvas.getText(27), null, true, true);
                    layoutLines();
                }
                drawDelay = 10;
                bottomCursor = 11;
                addSlot(6, 138, -1);
                addSlot(7, 4, 5);
                break;
            case 21:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(38), null);
                    setMessage(GameCanvas.getText(39), null, true, true);
                    layoutLines();
                }
                drawDelay = 10;
                bottomCursor = 11;
                addSlot(6, 110, -1);
                addSlot(7, 4, 1);
                break;
            case 22: {
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(28), null);
                    setMessage(GameCanvas.getText(5), null, false);
                    layoutLines();
                }
                drawDelay = 12;
                bottomCursor = -1;
                pendingRedraw = true;
                int lim;
                // When a language still has to be chosen, input 6 goes to screen 2. Otherwise the
                // countdown starts at 10999 ms and input 6 goes to screen 19.
                if (GameCanvas.isMultiLanguage() && GameCanvas.savedLanguage == -1) {
                    lim = 2;
                } else {
                    GameCanvas.timers[0] = 10999;
                    lim = 19;
                }
                addSlot(6, 4, lim);
                break;
            }
            default:
                break;
        }
        
        // Queue entries for each pending flag
        if (pendingTopItems) {
            pendingTopItems = false;
            // Inputs 6, 5 and 16 run command 3, which runs the highlighted entry's own command.
            itemKinds[historyCount] = 6; itemSizes[historyCount] = 3; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 5; itemSizes[historyCount] = 3; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 16; itemSizes[historyCount] = 3; flagsCache[historyCount++] = 0;
        }
        
        if (pendingMidItems) {
            pendingMidItems = false;
            // Inputs 1 and 13 run command 1 (highlight up); inputs 2 and 19 run command 2
            // (highlight down).
            itemKinds[historyCount] = 1; itemSizes[historyCount] = 1; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 13; itemSizes[historyCount] = 1; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 2; itemSizes[historyCount] = 2; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 19; itemSizes[historyCount] = 2; flagsCache[historyCount++] = 0;
        }
        
        if (pendingRedraw) {
            pendingRedraw = false;
            // For text screens, inputs 1 and 13 run command 6 (page up) and inputs 2 and 19 run
            // command 5 (page down).
            itemKinds[historyCount] = 1; itemSizes[historyCount] = 6; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 13; itemSizes[historyCount] = 6; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 2; itemSizes[historyCount] = 5; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 19; itemSizes[historyCount] = 5; flagsCache[historyCount++] = 0;
        }
    }

    /**
     * Wraps a message into labelTexts and places it. It goes below the title (cursorLimit from
     * loadText), or at messageTop when no title set cursorLimit, and can be centred vertically in
     * what remains. The list then starts 8 pixels below it.
     */
    private static void setMessage(String text, String[] args, boolean centered, boolean yCenter) {
        labelTexts = GameCanvas.wrapText(text, textWidth, args);
        messageHeight = labelTexts.length * (GameCanvas.lineHeight + 2);
        if (cursorLimit == 0) {
            cursorLimit = messageTop;
        }
        if (yCenter) {
            // For example, cursorLimit 50, areaHeight 290 and messageHeight 42 add (290 − 50 − 42)
            // >> 1 = 99, giving 149, so cursorY becomes 149 + 42 + 8 = 199.
            cursorLimit += (areaHeight - cursorLimit - messageHeight) >> 1;
        }
        cursorY = cursorLimit + messageHeight + 8;
        centerText = centered;
    }

    /**
     * Draws labelTexts from cursorLimit downward, lineHeight + 2 apart, either centred on centerX
     * or left-aligned at areaLeft. labelTexts must be non-null.
     */
    private static void drawMessage(Graphics g) {
        int y = cursorLimit;
        int i = 0;
        while (i < labelTexts.length) {
            if (centerText) {
                GameCanvas.drawText(g, labelTexts[i], centerX, y);
            } else {
                GameCanvas.drawDebugText(g, labelTexts[i], areaLeft, y);
            }
            i++;
            y += GameCanvas.lineHeight + 2;
        }
    }

    /**
     * Draws the title lines centred, then a two-pixel underline as wide as the widest line: orange
     * on top and black below.
     */
    private static void drawOptions(Graphics g) {
        int y = optionTop;
        int maxWidth = 0;
        int i = 0;
        while (i < animNames.length) {
            GameCanvas.drawText(g, animNames[i], centerX, y);
            int width = GameCanvas.stringWidth(animNames[i]);
            if (width > maxWidth) {
                maxWidth = width;
            }
            y += GameCanvas.lineHeight + 2;
            i++;
        }
        if (animNames.length > 0) {
            // For example, centerX 120 with a widest line of 60 gives left 89, and the underline
            // runs to 149.
            int left = centerX - (maxWidth >> 1) - 1;
            g.setClip(0, y, GameCanvas.screenWidth, y + 3);
            g.setColor(0xFFBB22);
            g.drawLine(left, y, left + maxWidth, y);
            g.setColor(0);
            y++;
            g.drawLine(left, y, left + maxWidth, y);
        }
    }

    /**
     * Draws the current menu screen: a black background, title, message and soft-key labels. List
     * screens then draw their paged selectable entries; text screens draw paged or scrolling
     * itemLabels. Up and down arrows show when there is more.
     */
    public static void paint2(Graphics g) {
        boolean up = false;
        boolean down = false;
        
        if (!bossDefeated) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        
        // Recomputed on every paint as the lowest Y above the arrow row.
        bottomLimit = GameCanvas.screenHeight - (arrowHeight + 2);
        
        switch (screenId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 20:
            case 21:
            case 23:
            case 24:
                if (animNames != null) {
                    drawOptions(g);
                }
                if (labelTexts != null) {
                    drawMessage(g);
                }
                if (drawDelay >= 0) {
                    drawLabel(g, true);
                }
                if (bottomCursor >= 0) {
                    drawLabel(g, false);
                }
                
                int usedLines = 0;
                int y = cursorY;
                if (imageNames != null && imageNames.length > 0) {
                    // Whole entries are drawn from firstLine while their wrapped lines fit in
                    // linesPerPage; an entry that would overflow sets lastVisible to the one
                    // before it and stops. For example, with 5 lines per page and entries of 2
                    // lines each, two entries are drawn.
                    int entry = firstLine;
                    while (entry < lastLineIndex) {
                        int start = lineStarts[entry];
                        int end = lineStarts[entry + 1];
                        int count = end - start;
                        
                        if (usedLines + count > linesPerPage) {
                            lastVisible = entry - 1;
                            break;
                        }
                        
                        usedLines += count;
                        
                        if (entry == cursorIndex) {
                            // The highlight box starts 3 pixels above the text and is lineHeight +
                            // 3 tall plus lineHeight + 2 per extra line; at lineHeight 12 a
                            // two-line entry gets 15 + 14 = 29.
                            int boxHeight = GameCanvas.lineHeight + 3;
                            boxHeight += (count - 1) * (GameCanvas.lineHeight + 2);
                            g.setClip(areaLeft, y - 3, textWidth, boxHeight);
                            g.setColor(0x225533);
                            g.fillRect(areaLeft, y - 3, textWidth, boxHeight);
                        }
                        
                        int line = start;
                        while (line < end) {
                            if (entry == cursorIndex) {
                                GameCanvas.stringWidth(imageNames[line]);
                            }
                            GameCanvas.drawText(g, imageNames[line], centerX, y);
                            y += GameCanvas.lineHeight + 2;
                            line++;
                        }
                        
                        if (entry == cursorIndex) {
                            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        }
                        
                        // A 2-pixel gap separates entries.
                        y += 2;
                        entry++;
                        // Set to the last entry while drawing continues, so only a break leaves a
                        // smaller value.
                        lastVisible = lastLineIndex - 1;
                    }
                    
                    // Up shows when the list is scrolled and down when entries remain below the
                    // page.
                    boolean up2 = firstLine > 0;
                    boolean down2 = lastVisible < lastLineIndex - 1;
                    drawClippedImage(g, down2, up2);
                }
                break;
            
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 22:
                if (animNames != null) {
                    drawOptions(g);
                }
                if (labelTexts != null) {
                    drawMessage(g);
                }
                if (drawDelay >= 0) {
                    drawLabel(g, true);
                }
                if (bottomCursor >= 0) {
                    drawLabel(g, false);
                }
                
                int yPos = cursorY;
                if (screenId == 16 || screenId == 17) {
                    yPos += scrollOffset;
                }
                
                // Paging starts at menuPosition, showing the up arrow when it is above 0. The down
                // arrow shows until the loop reaches the last line.
                int n = menuPosition;
                listAtEnd = false;
                if (n > 0) {
                    up = true;
                }
                down = true;
                int limY = bottomLimit - GameCanvas.lineHeight;
                
                if (screenId == 16 || screenId == 17) {
                    // Scrolling screens use almost the full screen height, 5 pixels above the last
                    // text line.
                    limY = GameCanvas.screenHeight - (GameCanvas.lineHeight + 2);
                    limY -= 5;
                }
                
                while (n < itemLabels.length && yPos + GameCanvas.lineHeight < limY) {
                    // Scrolling screens skip lines that are still above the text area
                    if (screenId == 16 || screenId == 17) {
                        // Lines still above the text area are counted and skipped, not drawn.
                        if (yPos < cursorY) {
                            yPos += GameCanvas.lineHeight + 2;
                            n++;
                            continue;
                        }
                    }
                    
                    if (itemCentered) {
                        GameCanvas.drawText(g, itemLabels[n], centerX, yPos);
                    } else {
                        GameCanvas.drawDebugText(g, itemLabels[n], areaLeft, yPos);
                    }
                    
                    n++;
                    yPos += GameCanvas.lineHeight + 2;
                }
                
                // After the loop, yPos still above cursorY means every line was skipped, so the
                // text has scrolled out; buildScreen reads this through overflowed.
                if (yPos < cursorY) {
                    overflowed = true;
                }
                if (n == itemLabels.length) {
                    down = false;
                    listAtEnd = true;
                }
                
                // Scrolling screens draw no arrows.
                if (screenId == 16 || screenId == 17) {
                    break;
                }
                
                drawClippedImage(g, down, up);
                break;
        }
    }

    /**
     * Tiles the background image across the screen from bgOffsetX, fills the sky above and the
     * ground below with the level colours, then tiles the foreground layer. Without a background
     * it fills the whole screen with bgFillColor.
     */
    private static final void drawBackground(Graphics g) {
        int clipHeight = GameCanvas.screenHeight - 0 - 0;
        g.setClip(0, 0, GameCanvas.screenWidth, clipHeight);
        
        if (bgTileWidth != 0 && bgImage != null) {
            // A positive offset is moved back one tile so the left edge is covered; for example, x
            // 15 with a 100-pixel tile starts at −85.
            int x = bgOffsetX >> 8;
            if (x > 0) {
                x -= bgTileWidth;
            }
            // World Y minus the vertical scroll gives the screen Y of the strip.
            int y = bgOffsetY - GameCanvas.spareValue;
            if (y > 0) {
                g.setColor(bgFillColor);
                g.fillRect(0, 0, GameCanvas.screenWidth, y);
            }
            while (x < GameCanvas.screenWidth) {
                g.drawImage(bgImage, x, y, Graphics.TOP | Graphics.LEFT);
                x += bgTileWidth;
            }
            // Below the strip, bgLineColor fills down to the screen bottom.
            if (y + bgHeight < GameCanvas.screenHeight - 0 - 0) {
                g.setColor(bgLineColor);
                g.fillRect(0, y + bgHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - 0 - 0);
            }
            if (!bgFlipped && fgTileWidth != 0) {
                x = maxScroll >> 8;
                if (x > 0) {
                    x -= fgTileWidth;
                }
                y = fgOffsetY - GameCanvas.spareValue;
                while (x < GameCanvas.screenWidth) {
                    g.drawImage(backgroundImage, x, y, Graphics.TOP | Graphics.LEFT);
                    x += fgTileWidth;
                }
            }
        } else {
            g.setColor(bgFillColor);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

        /**
         * Draws the in-game frame. State 2 shows the score summary. States 0, 4 and 5 (once update
         * has run) and state 9 draw the background, tile layers, actors, player, shots, effects,
         * pickups, HUD and state messages. Each part sits in its own try block, so an exception
         * ends that part silently.
         */
        public static void paint(Graphics g) {
            int layerIdx;
            try {
                int sx;
                int sy;
                if (0 == 0) {
                    sx = -g.getTranslateX();
                    sy = -g.getTranslateY();
                } else {
                    sx = cameraOffsetX;
                    sy = cameraOffsetY;
                }
                // Translating by minus the current translation puts g back at the origin before
                // drawing.
                g.translate(sx, sy);
                switch (gameState) {
                    case 0:
                    case 4:
                    case 5:
                        // Nothing is drawn in these states until update's play step has set
                        // flagSet.
                        if (flagSet) break;
                        return;
                    case 2:
                        {
                            // score summary screen
                            drawBackground(g);
                            // Milliseconds since the summary began; each line appears at its own
                            // threshold. With repeat-17 entries present: score from 500,
                            // collection icon at 1000 and points at 1500, pickup icon at 2000 and
                            // points at 2500, header at 3000, total and message at 3500. Without
                            // them each later line comes 1000 earlier.
                            int bonusDelay = GameCanvas.timers[6];
                            // The panel is four fifths of the screen, centred. On 240 × 320 it is
                            // 192 × 256 at (24, 32), with icons at x 72, numbers at x 120 and rows
                            // 51 pixels apart.
                            int px = GameCanvas.screenWidth / 5 * 4;
                            int py = GameCanvas.screenHeight / 5 * 4;
                            int x1 = (GameCanvas.screenWidth - px) >> 1;
                            int x2 = x1 + 0 + (px >> 2);
                            int y1 = (GameCanvas.screenHeight - py) >> 1;
                            int yDelta = py / 5;
                            int y2 = y1 + yDelta;
                            int ihx = x1 + px - (px / 2);
                            int ihy = y1 + yDelta;
                            y2 += yDelta / 2;
                            int step = 1;
                            g.setColor(0x5d0000);
                            g.fillRect(x1 + 2, y1 + 2, px, py);
                            g.setColor(0xac2626);
                            g.fillRect(x1, y1, px, py);
                            g.setColor(0x5d0000);
                            g.drawRect(x1, y1, px, py);
                            g.drawRect(x1 + 1, y1 + 1, px - 2, py - 2);
                            // On the first summary frame of a level with repeat-17 entries, the
                            // last actor slot is freed and respawned as the icon; spawnSprite
                            // searches from the top, so it takes that slot.
                            if (animIndex < 0 && countTiles() > 0) {
                                actors[actors.length - 1].active = false;
                                animIndex = spawnSprite(0, 17, 0, 0);
                                actors[actors.length - 1].setAnimation(0, dropFrames, dropFrames.length, false);
                                actors[actors.length - 1].active = true;
                            }
                            // Pickup slot 0 is freed so spawnEffect has room for the kind 27 icon.
                            if (aimIndex < 0) {
                                enemySprites[0].active = false;
                                aimIndex = spawnEffect(27, 0, 0, 0);
                            }
                            if (bonusDelay > 0) {
                                // The player's standing frame is the first icon, beside the level
                                // score.
                                player.frame = defaultTable[0];
                                player.setX(x2);
                                player.setY(y2);
                                player.paint(g);
                                if (bonusDelay > 500) {
                                    GameCanvas.drawDebugText(g, GameCanvas.padNumber(baseTime, 6), ihx, ihy);
                                    ihy += yDelta;
                                }
                                player.advanceFrame();
                                y2 += yDelta;
                            }
                            if (animIndex > -1 && bonusDelay > 1000) {
                                actors[animIndex].draw(g, x2, y2);
                                if (bonusDelay > 1500) {
                                    GameCanvas.drawDebugText(g, GameCanvas.padNumber(collected * multipliers[GameCanvas.difficulty], 6), ihx, ihy);
                                    ihy += yDelta;
                                }
                                step = 1 + 1;
                                y2 += yDelta;
                                actors[animIndex].advanceFrame();
                            }
                            if (bonusDelay > 1000 * step) {
                                if (aimIndex != -1) {
                                    enemySprites[aimIndex].draw(g, x2, y2);
                                    enemySprites[aimIndex].advanceFrame();
                                }
                                if (bonusDelay > 1000 * step + 500) {
                                    GameCanvas.drawDebugText(g, GameCanvas.padNumber(bonusCount * 500, 6), ihx, ihy);
                                    ihy += yDelta;
                                }
                                step++;
                            }
                            if (bonusDelay > 1000 * step) {
                                GameCanvas.drawDebugText(g, GameCanvas.getText(36), x2 - (GameCanvas.stringWidth(GameCanvas.getText(36)) >> 1), ihy);
                                if (bonusDelay > 1000 * step + 500) {
                                    // The total shown equals what updateState stores in savedStage
                                    // when the summary is left.
                                    GameCanvas.drawDebugText(g, GameCanvas.padNumber(baseTime + (bonusCount * 500) + (collected * multipliers[GameCanvas.difficulty]), 6), ihx, ihy);
                                    String[] msgTemp = GameCanvas.wrapText(GameCanvas.getText(1), gridWidth, null);
                                    // blinking message at the bottom of the screen
                                    if (System.currentTimeMillis() % 1000 < 500) {
                                        for (int i = 0; i < msgTemp.length; i++) {
                                            GameCanvas.drawCenteredText(g, msgTemp[i], GameCanvas.screenHeight - GameCanvas.lineHeight * (msgTemp.length - i));
                                        }
                                    }
                                }
                            }
                            return;
                        }
                    case 9:
                        break;
                    default:
                        return;
                }
                drawBackground(g);
                layerIdx = 0;
            } catch (Throwable e) {
                return;
            }
            try {
                for (; layerIdx < layerTotal; layerIdx++) {
                    if (layerIdx < layerCount) {
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 0 - 0);
                        // Layers are stored one after another, each gridCols × gridRows cells.
                        int layerOffset2 = layerIdx * gridCols * gridRows;
                        // The vertical scroll is split into a first tile row and a pixel offset;
                        // for example, spareValue 137 starts at row 13, drawn 7 pixels above the
                        // top.
                        int startTY = GameCanvas.spareValue / 10;
                        int offsetY = GameCanvas.spareValue % 10;
                        int my = 0;
                        // Rows above the level start (negative startTY) are skipped by starting
                        // the loop lower.
                        if (startTY < 0) {
                            my = -startTY;
                        }
                        int tilesY = viewHeight;
                        // Clamped so drawing stops at the level's last row.
                        if (startTY + tilesY > gridRows) {
                            tilesY = gridRows - startTY;
                        }
                        int dy = my * 10 - offsetY;
                        int cIdx = (startTY + my) * gridCols + layerOffset2;
                        for (; my < tilesY; my++) {
                            int x = 0;
                            // The same split is applied to the horizontal scroll in spareCounter.
                            int startTX = GameCanvas.spareCounter / 10;
                            int offsetX = GameCanvas.spareCounter % 10;
                            if (startTX < 0) {
                                x = -startTX;
                            }
                            int tilesX = visibleColumns;
                            if (startTX + tilesX > gridCols) {
                                tilesX = gridCols - startTX;
                            }
                            int dx = x * 10 - offsetX;
                            while (x < tilesX) {
                                // Tile n is read from source Y (n − 1) × 10, so tile 3 starts at
                                // 20; anchor 20 is TOP | LEFT.
                                int tileIndex = cells[cIdx + (startTX + x)] & 0xff;
                                if (tileIndex != 0)
                                    GameCanvas.drawImageRegion(g,
                                        spriteSheet,
                                        0, (tileIndex - 1) * 10,
                                        10, 10,
                                        dx, dy,
                                        20);
                                x++; dx += 10;
                            }
                            dy += 10;
                            cIdx += gridCols;
                        }
                    }
                }
            } catch (Throwable e) {
            }
            try {
                // Actors are drawn from slot 7 down to 0, so lower slots end up on top.
                for (int i = 8; i != 0;) {
                    final Sprite sitem = actors[--i];
                    if (sitem.active && 0 == 0) {
                        sitem.posX = sitem.posX;
                        sitem.posY = sitem.posY;
                        sitem.paint(g);
                    }
                }
                // Before finishX the player is drawn only on odd steps, which makes it blink.
                if (finishX <= GameCanvas.stepCounter ||
                        GameCanvas.stepCounter % 2 != 0) {
                    player.paint(g);
                }
                for (int i = 6; i != 0;) {
                    Sprite sitem = effectPool[--i];
                    if (sitem.active) {
                        // updateProjectiles hides a finished shot with visible = false. Here it is
                        // freed and visible is reset for its next use, and it is still drawn one
                        // last time below.
                        if (sitem.visible == false) {
                            sitem.active = false;
                            sitem.visible = true;
                        }
                        switch (sitem.repeat) {
                            case 4:
                                {
                                    sitem.draw(g, sitem.getX(), sitem.getY());
                                    // Colours come from the low three bits of lastSeq, which
                                    // updateProjectiles increments each step: bit 0 red, bit 1
                                    // green, bit 2 blue, at 255, 224 and 192. For example, lastSeq
                                    // 5 gives 0xFF00FF, 0xE000E0 and 0xC000C0.
                                    int r = sitem.lastSeq & 1;
                                    int gg = (sitem.lastSeq & 2) >> 1;
                                    int b = (sitem.lastSeq & 4) >> 2;
                                    int[] colors = {
                                        (r * 255 << 16) + (gg * 255 << 8) + (b * 255),
                                        (r * 224 << 16) + (gg * 224 << 8) + (b * 224),
                                        (r * 192 << 16) + (gg * 192 << 8) + (b * 192)
                                    };
                                    int cx = sitem.getX();
                                    int cy = sitem.getY();
                                    // spawnCreature stores the beam's length and thickness in
                                    // extents. A leftward or upward beam has a negative length,
                                    // which the min/max swap below handles.
                                    int w = GameCanvas.fromFixed(sitem.extents[0]);
                                    int h = GameCanvas.fromFixed(sitem.extents[1]);
                                    int controlState = 1;
                                    int ci = 0;
                                    int inv = 1;
                                    int rsw;
                                    int rsh;
                                    if (sitem.subFrame == 0) { // split into vertical steps
                                        h /= sitem.frameEvents[1];
                                        rsh = h;
                                        cy -= (h >> 1) + 0;
                                        rsw = 0;
                                    } else if (sitem.subFrame == 1) { // split into horizontal steps
                                        rsh = 0;
                                        w /= sitem.frameEvents[1];
                                        cx -= (w >> 1) + 0;
                                        rsw = w;
                                    } else { // lines shifted horizontally
                                        rsh = 0;
                                        cx -= (GameCanvas.fromFixed(sitem.extents[0]) >> 1) + 0;
                                        rsw = 1;
                                    }
                                    int ex = cx + w, ey = cy + h;
                                    for (int strip = 0; strip < sitem.frameEvents[1]; strip++) {
                                        int minx = cx, maxx = ex;
                                        int miny = cy, maxy = ey;
                                        if (cx > ex) {
                                            maxx = cx;
                                            minx = ex;
                                        }
                                        if (cy > ey) {
                                            maxy = cy;
                                            miny = ey;
                                        }
                                        g.setColor(colors[ci]);
                                        if (sitem.subFrame == 2) {
                                            if (minx < 0) minx = 0; if (miny < 0) miny = 0;
                                            g.setClip(minx, miny, maxx + (maxy - miny), maxy);
                                            g.drawLine(cx, cy, ex, ey);
                                        } else {
                                            g.setClip(minx, miny, maxx, maxy);
                                            g.fillRect(minx, miny, maxx - minx, maxy - miny);
                                        }
                                        // Strips land at 0, +1, −1, +2 and −2 steps from the
                                        // centre with colours 0, 1, 1, 2, 2, so the band is
                                        // brightest in the middle. For example, a horizontal beam
                                        // 5 pixels thick is split into 1-pixel strips at those
                                        // offsets.
                                        cy += inv * rsh;
                                        ex += inv * rsw;
                                        cx += inv * rsw;
                                        ey += inv * rsh;
                                        // offsets alternate in direction and grow each step
                                        int next = inv + controlState;
                                        if (controlState == 1 && ci < colors.length - 1) ci++;
                                        inv = -next;
                                        controlState = -controlState;
                                    }
                                    break;
                                }
                            default:
                                try {
                                    sitem.draw(g, sitem.getX(), sitem.getY());
                                } catch (Throwable e) {
                                }
                        }
                    }
                }
                // Effect sprites, then pickups, are drawn over the shots.
                for (int i = 10; i != 0;) {
                    final Sprite sitem = effectSprites[--i];
                    if (sitem.active) {
                        sitem.paint(g);
                    }
                }
                for (int i = 2; i != 0;) {
                    final Sprite sitem = enemySprites[--i];
                    if (sitem.active) {
                        sitem.paint(g);
                    }
                }
                // The HUD is drawn in screen coordinates, so the translation is removed here and
                // restored before the state messages.
                int cx = g.getTranslateX();
                int cy = g.getTranslateY();
                g.translate(-cx, -cy);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // The go image shows from step 21 to step hintY + 19, and is visible on three of
                // every four steps.
                if (GameCanvas.stepCounter > 20 &&
                        GameCanvas.stepCounter < hintY + 20 &&
                        GameCanvas.stepCounter % 4 < 3) {
                    g.drawImage(GameCanvas.goImage,
                        (GameCanvas.screenWidth - GameCanvas.goImage.getWidth()) - 10, hudStep + GameCanvas.spriteSheet.getHeight() + 10, 20);
                }
                // Energy bar frame: a 40 × 6 bevel with light top and left edges and dark bottom
                // and right edges around a 34 × 2 orange fill.
                g.setColor(0xdddddd);
                g.drawLine(barX + 0x1, barY, barX + 0x1, barY);
                g.drawLine(barX, barY + 0x1, barX, barY + 0x1);
                g.setColor(0xbbbbbb);
                g.drawLine(barX + 2, barY, barX + 40 - 3, barY);
                g.drawLine(barX, barY + 2, barX, barY + 6 - 2); // left line
                g.setColor(0x506070);
                g.drawLine(barX + 1, barY + 6 - 1, barX + 40 - 3, barY + 6 - 1);
                g.drawLine(barX + 40 - 2, barY + 1, barX + 40 - 2, barY + 6 - 2);
                g.setColor(0xff8800);
                g.fillRect(barX + 2, barY + 2, 34, 2);
                // Black covers the 34 px orange bar from the right in proportion to energy /
                // baseSpeed. For example, with baseSpeed 100 and energy 50, 17 px stay orange.
                // energy 0 blacks it out entirely, and baseSpeed 0 throws and ends the paint.
                int mana = 34 - 34 * energy / baseSpeed;
                int mf = barY + 2;
                int mx = barX + 2;
                // At or below halfSpeed, the empty part flashes red on odd steps.
                g.setColor(energy <= halfSpeed && GameCanvas.stepCounter % 2 != 0 ? 0xff0000 : 0x000000);
                g.fillRect(mx + (34 - mana), mf, mana, 2);
                g.setColor(0xdddddd);
                // Weapon box frame, 80 × 18, drawn with the same bevel.
                g.drawLine(hudOffsetB + 1, hudStep, hudOffsetB + 1, hudStep);
                g.drawLine(hudOffsetB, hudStep + 0x1, hudOffsetB, hudStep + 0x1);
                g.setColor(0xbbbbbb);
                g.drawLine(hudOffsetB + 2, hudStep, hudOffsetB + 80 - 2, hudStep);
                g.drawLine(hudOffsetB, hudStep + 2, hudOffsetB, hudStep + 18 - 2); // left line
                g.setColor(0x506070);
                g.drawLine(hudOffsetB + 1, hudStep + 18 - 1, hudOffsetB + 80 - 2, hudStep + 18 - 1);
                g.drawLine(hudOffsetB + 80 - 1, hudStep + 1, hudOffsetB + 80 - 1, hudStep + 18 - 2);
                // Icon frame comboIndex + 1 shows the current weapon, so no weapon uses frame 1.
                GameCanvas.spriteSheet.frame = comboIndex + 1;
                // The weapon icon, its ammo and the grenades sit inside the box drawn above.
                GameCanvas.spriteSheet.setX(hudOffsetB + 2);
                // Centres the icon between hudStep and 18; hudStep 1 with a 10-pixel frame gives 1
                // + (7 >> 1) = 4.
                int gfly = hudStep + ((18 - hudStep - GameCanvas.spriteSheet.getFrameHeight()) >> 1);
                GameCanvas.spriteSheet.setY(gfly);
                GameCanvas.spriteSheet.paint(g);
                int rx = hudOffsetB + 2 + GameCanvas.spriteSheet.getWidth2();
                // Without a weapon, frame 0 is drawn where the ammo count would be. Otherwise
                // toDigits prints the count with three digits, or "+999" above 999.
                if (comboIndex == 0) {
                    GameCanvas.spriteSheet.frame = 0;
                    GameCanvas.spriteSheet.setX(rx);
                    GameCanvas.spriteSheet.setY(gfly);
                    GameCanvas.spriteSheet.paint(g);
                } else {
                    hudText = toDigits(bonusCounter, 3);
                    GameCanvas.drawTextLeft(g, hudText, rx + 1, 6);
                }
                // The next icon starts three character widths later. Frame 6 is centred against
                // the weapon frame's height and followed by the two-digit level count.
                rx += GameCanvas.charWidthTimes(3) + 1;
                int rh = GameCanvas.spriteSheet.getFrameHeight();
                GameCanvas.spriteSheet.frame = 6;
                gfly += (rh - GameCanvas.spriteSheet.getFrameHeight()) >> 1;
                GameCanvas.spriteSheet.setX(rx);
                GameCanvas.spriteSheet.setY(gfly);
                GameCanvas.spriteSheet.paint(g);
                rx += GameCanvas.spriteSheet.getFrameWidth() + 1;
                hudText = toDigits(level, 2);
                GameCanvas.drawTextLeft(g, hudText, rx, 6);
                // Score in six digits at the top-left corner.
                hudText = toDigits(baseTime, 6);
                GameCanvas.drawTextLeft(g, hudText, 1, 1);
                // While timers[1] is 0, outside states 4, 5 and 9, this draws the left label (text
                // 15), and one 3-pixel square per repeat-17 entry, 5 pixels apart and green for
                // those collected. savedSlot is drawn with icon frame 7 at the bottom right.
                if (GameCanvas.timers[1] == 0 && gameState != 5 && gameState != 4 && gameState != 9) {
                    drawDelay = 15;
                    drawLabel(g, true);
                    mx = 0;
                    int sx = 2;
                    int sy = GameCanvas.getBottomTextY() - 5;
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    while (mx < scrollOffset2) {
                        g.setColor(mx < collected ? 0x00ff00 : 0xffffff);
                        mx++;
                        g.fillRect(sx, sy, 3, 3);
                        sx += 5;
                    }
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    String clevel = Integer.toString(GameCanvas.savedSlot);
                    int slotX = GameCanvas.screenWidth - GameCanvas.stringWidth(clevel) - 2;
                    int slotY = GameCanvas.getBottomTextY() - GameCanvas.getFontHeight();
                    GameCanvas.drawDebugText(g, clevel, slotX, slotY);
                    slotX -= GameCanvas.spriteSheet.getFrameWidth() + 1;
                    GameCanvas.spriteSheet.frame = 7;
                    GameCanvas.spriteSheet.setY(slotY);
                    GameCanvas.spriteSheet.setX(slotX);
                    GameCanvas.spriteSheet.paint(g);
                }
                String[] msgTemp = null;
                // The state messages are drawn back in the translated space.
                g.translate(cx, cy);
                int textY = GameCanvas.screenHeight / 3;
                int msgId;
                switch (gameState) {
                    case 0:
                        // The first 15 steps of play show text 31 with the level number; after
                        // that, text 32 shows while timers[1] runs, and nothing once it is 0.
                        if (GameCanvas.stepCounter < 15) {
                            msgId = 31;
                            msgTemp = new String[] {
                                    "" + GameCanvas.level
                            };
                            break;
                        }
                        if (GameCanvas.timers[1] != 0) {
                            msgId = 32;
                            break;
                        }
                        return;
                    case 4:
                        msgId = 6;
                        break;
                    // Continue prompt: text 30 plus both soft-key labels, whose ids updateState
                    // sets to 12 and 17.
                    case 5:
                        GameCanvas.drawCenteredText(g, GameCanvas.getText(30), textY);
                        drawLabel(g, true);
                        drawLabel(g, false);
                        return;
                    case 9:
                        msgId = 32;
                        break;
                    default:
                        return;
                }
                String[] text = GameCanvas.wrapText(GameCanvas.getText(msgId), GameCanvas.screenWidth - 2, msgTemp);
                for (int i = 0; i < text.length; i++) {
                    GameCanvas.drawCenteredText(g, text[i], textY);
                    // Lines are spaced one and a half line heights apart.
                    textY += (GameCanvas.lineHeight * 3 / 2);
                }
            } catch (Throwable e) {
                return;
            }
        }

        /** Checks whether the player may move 10 pixels sideways without running into a type 6 actor. */
        private static boolean canMove(boolean left) {
            // Tiles are checked first; a wall tile in the 10-pixel step ends the check without
            // looking at the actors.
            boolean free = canStep(player, left);
            if (free) {
                // The player is moved to the trial position, and every exit path puts it back at
                // oldX.
                int oldX = player.getX();
                Sprite target;
                int newX;
                if (!left) {
                    target = player;
                    newX = oldX + 10;
                } else {
                    target = player;
                    newX = oldX - 10;
                }
                target.setX(newX);
                // Bounding box of all the player's hit boxes at the trial position, starting from
                // the extremes 9999 and 0.
                int pTop = 9999;
                int pRight = 0;
                int pBottom = 0;
                int pLeft = 9999;
                for (int box = 0; box < player.collisionBoxes.length; box++) {
                    int boxLeft = player.getBoxLeft(box, player.frame);
                    if (boxLeft < pLeft) pLeft = boxLeft;
                    int boxRight = player.getBoxRight(box, player.frame);
                    if (boxRight > pRight) pRight = boxRight;
                    int boxTop = player.getBoxTop(box, player.frame);
                    if (boxTop < pTop) pTop = boxTop;
                    int boxBottom = player.getBoxBottom(box, player.frame);
                    if (boxBottom > pBottom) pBottom = boxBottom;
                }
                for (int i = 8; i != 0;) {
                    Sprite other = actors[--i];
                    if (other != null && other.active && other.repeat == 6) {
                        int oRight = 0;
                        int oBottom = 0;
                        int oLeft = 9999;
                        int oTop = 9999;
                        for (int box = 0; box < other.collisionBoxes.length; box++) {
                            int boxLeft = other.getBoxLeft(box, other.frame);
                            if (boxLeft < oLeft) oLeft = boxLeft;
                            int boxRight = other.getBoxRight(box, other.frame);
                            if (boxRight > oRight) oRight = boxRight;
                            int boxTop = other.getBoxTop(box, other.frame);
                            if (boxTop < oTop) oTop = boxTop;
                            int boxBottom = other.getBoxBottom(box, other.frame);
                            if (boxBottom > oBottom) oBottom = boxBottom;
                        }
                        if (pLeft <= oRight && pRight >= oLeft && pTop <= oBottom && pBottom >= oTop) {
                            // an overlap that already existed before the move does not block it
                            int dx = player.getX() - oldX;
                            // Moving the box back by dx (±10) tests the old position, so a player
                            // already touching the actor is never held against it.
                            if (pLeft - dx <= oRight && pRight - dx >= oLeft && pTop <= oBottom && pBottom >= oTop) {
                                continue;
                            }
                            player.setX(oldX);
                            return false;
                        }
                    }
                }
                player.setX(oldX);
                return true;
            }
            return free;
        }

        /** Returns the index of the second sprite's box that overlaps a box of the first one, or -1. */
        private static final int findCollidingBox(Sprite first, Sprite second) {
            // A sprite without collisionBoxes is still tested once, with box index 0.
            int firstCount = 1;
            int secondCount = 1;
            if (first.collisionBoxes != null) {
                firstCount = first.collisionBoxes.length;
            }
            if (second.collisionBoxes != null) {
                secondCount = second.collisionBoxes.length;
            }
            int firstFrame = first.frame;
            int secondFrame = second.frame;
            for (int i = 0; i < firstCount; i++) {
                int left1 = first.getBoxLeft(i, firstFrame);
                int right1 = first.getBoxRight(i, firstFrame);
                int top1 = first.getBoxTop(i, firstFrame);
                int bottom1 = first.getBoxBottom(i, firstFrame);
                // The second sprite's boxes are tried from last to first, so for the first
                // overlapping box of first the highest matching index is returned. For example,
                // overlaps with boxes 1 and 2 return 2.
                for (int j = secondCount - 1; j >= 0; j--) {
                    int left2 = second.getBoxLeft(j, secondFrame);
                    int right2 = second.getBoxRight(j, secondFrame);
                    int top2 = second.getBoxTop(j, secondFrame);
                    int bottom2 = second.getBoxBottom(j, secondFrame);
                    // Edges are inclusive, so boxes that only touch count as overlapping.
                    if (left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2) {
                        return j;
                    }
                }
            }
            return -1;
        }

    /**
     * Moves, collects and expires the two pickups. A pickup rises 8 pixels per step until it is
     * above blend (32 pixels above the player when spawned), then falls 8 pixels per step until it
     * lands on ground or the floor line. Touching the player starts its collect animation once and
     * applies its reward.
     */
    private static final void updatePickups() {
        // Walks exactly two pickup slots, so enemySprites must hold at least two.
        int index = 2;
        while (index != 0) {
            index--;
            Sprite pickup = enemySprites[index];
            if (pickup.active) {
                pickup.nextFrame();
                // playing marks the falling phase; the else branch below is the rise.
                if (pickup.playing) {
                    if (!pickup.ended) {
                        // Tests the ground bit under both bottom corners, one pixel below the
                        // pickup.
                        if (isSolidAt(pickup.getX() - (pickup.getFrameWidth() >> 1), pickup.getY() + 1)
                                || isSolidAt(pickup.getX() + (pickup.getFrameWidth() >> 1), pickup.getY() + 1)) {
                            // Snap onto the ground row below
                            pickup.ended = true;
                            // Turns the screen Y one pixel below into world Y and rounds it down
                            // to a multiple of 10. For example, getY 37 with spareValue 100 gives 138
                            // / 10 * 10 = 130.
                            pickup.posY = (pickup.getY() + 1 + GameCanvas.spareValue) / 10 * 10;
                        } else if (pickup.posY >= bottomLimit) {
                            // A pickup that reaches the shared bottomLimit also stops there.
                            pickup.ended = true;
                            pickup.posY = bottomLimit;
                        }
                    }
                    if (!pickup.ended) {
                        pickup.posY += 8;
                    }
                } else {
                    // Rise until the peak height is reached, then start falling
                    pickup.lastSeq += 8;
                    pickup.posY -= 8;
                    pickup.ended = false;
                    // Once the pickup is above its peak Y it switches to falling.
                    if (pickup.getY() < pickup.blend) {
                        pickup.playing = true;
                    }
                }

                int playerBoxes = 1;
                Sprite hero = player;
                int pickupBoxes = 1;
                if (pickup.collisionBoxes != null) {
                    pickupBoxes = pickup.collisionBoxes.length;
                }
                if (hero.collisionBoxes != null) {
                    playerBoxes = hero.collisionBoxes.length;
                }
                int pickupFrame = pickup.frame;
                int playerFrame = hero.frame;

                // Index of the first player hit box touching any pickup hit box, or -1
                int hitBox = -1;
                search:
                for (int box = 0; box < pickupBoxes; box++) {
                    // Each pickup box is widened by 2 pixels on every side, so nearly touching
                    // counts.
                    int left = pickup.getBoxLeft(box, pickupFrame) - 2;
                    int right = pickup.getBoxRight(box, pickupFrame) + 2;
                    int top = pickup.getBoxTop(box, pickupFrame) - 2;
                    int bottom = pickup.getBoxBottom(box, pickupFrame) + 2;
                    for (int other = playerBoxes - 1; other >= 0; other--) {
                        int otherLeft = hero.getBoxLeft(other, playerFrame);
                        int otherRight = hero.getBoxRight(other, playerFrame);
                        int otherTop = hero.getBoxTop(other, playerFrame);
                        int otherBottom = hero.getBoxBottom(other, playerFrame);
                        if (left <= otherRight && right >= otherLeft && top <= otherBottom && bottom >= otherTop) {
                            hitBox = other;
                            break search;
                        }
                    }
                }

                boolean touched = hitBox >= 0;
                // Collected only when landed or falling, while the player is not dying, and only
                // once: sequence 31 is the collect animation and -1 means it has finished.
                if (touched && (pickup.ended || pickup.playing) && attackType != 7
                        && pickup.currentSeq != 31 && pickup.currentSeq != -1) {
                    pickup.setAnimation(31, pickupFrames[pickup.repeat], pickupFrames[pickup.repeat].length, false);
                    int sound;
                    switch (pickup.repeat) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Weapon kinds 0 to 4 map to comboIndex 1 to 5, with 0 meaning no
                            // weapon. The same weapon tops up bonusCounter to its limit, while a different
                            // one replaces bonusCounter with that kind's bonus.
                            if (comboIndex == pickup.repeat + 1) {
                                // The same weapon adds its bonus up to the cap. For example,
                                // holding comboIndex 2 with 50 ammo, another kind 1 pickup adds 20
                                // and is capped at 60.
                                bonusCounter += bonusTable[pickup.repeat];
                                if (bonusCounter > limits[pickup.repeat]) {
                                    bonusCounter = limits[pickup.repeat];
                                }
                            } else {
                                bonusCounter = bonusTable[pickup.repeat];
                            }
                            comboIndex = pickup.repeat + 1;
                            sound = 1;
                            break;
                        case 5:
                            // A kind 5 pickup adds 10 to level, capped at 20.
                            level += bonusTable[5];
                            if (level > limits[5]) {
                                level = limits[5];
                            }
                            sound = 1;
                            break;
                        case 6:
                            // A kind 6 pickup refills the current weapon by its bonus up to its
                            // cap, and does nothing without a weapon.
                            if (comboIndex > 0) {
                                bonusCounter += bonusTable[comboIndex - 1];
                                if (bonusCounter > limits[comboIndex - 1]) {
                                    bonusCounter = limits[comboIndex - 1];
                                }
                            }
                            sound = 1;
                            break;
                        case 27:
                            bonusCount++;
                            sound = 2;
                            break;
                        default:
                            // Every other kind adds its itemValues points to the score.
                            baseTime += itemValues[pickup.repeat];
                            sound = 2;
                            break;
                    }
                    if (sound > -1) {
                        GameCanvas.playSound(sound);
                    }
                }
                // The pickup is freed when its collect animation ends.
                if (pickup.currentSeq == -1) {
                    pickup.active = false;
                }
            }
            // Pickups that scroll past the left edge are freed.
            if (pickup.active && pickup.getX() < -pickup.getFrameWidth()) {
                pickup.active = false;
            }
        }
    }

    /**
     * Moves each active shot in effectPool. It tests terrain for most kinds and applies each
     * kind's own motion: a short boost, a lifetime, bouncing, or gravity. It then adds the
     * velocity in extents to the position and hides shots that leave the screen. Hidden shots are
     * freed by paint.
     */
    private static final void updateProjectiles() {
        int index = 6;
        while (index != 0) {
            index--;
            boolean move = true;
            Sprite shot = effectPool[index];
            if (shot.active) {
                shot.nextFrame();
                int x = shot.getX();
                int y = shot.getY();
                int centerX = x + shot.getFrameWidth() / 2;
                // Kinds 3, 4 and 8 skip this terrain test; kind 8 does its own below.
                boolean checkTerrain = true;
                int centerY = y + shot.getFrameHeight() / 2;
                switch (shot.repeat) {
                    case 3:
                    case 4:
                    case 8:
                        checkTerrain = false;
                        break;
                    default:
                        break;
                }
                if (checkTerrain) {
                    // A centre up to 9 pixels above the top edge is clamped to 0, so a shot
                    // leaving upward still tests the top visible tile.
                    if (centerY < 0 && centerY > -10) {
                        centerY = 0;
                    }
                    int tile = tileAt(centerX, centerY);
                    // A shot-stopping tile (0x4000) or passing below bottomLimit hides the shot;
                    // kinds 2 and 13 leave a damaging blast.
                    if (tile != 0 && (tile & 0x4000) != 0 || centerY + GameCanvas.spareValue > bottomLimit) {
                        shot.visible = false;
                        switch (shot.repeat) {
                            case 2:
                            case 13:
                                spawnProjectile(0, x, y, true);
                                break;
                            default:
                                break;
                        }
                    }
                }

                switch (shot.repeat) {
                    case 2:
                        // Kind 2 calls nextFrame a second time on each step.
                        shot.nextFrame();
                        shot.loopCount++;
                        // Accelerate briefly along the direction of travel
                        if (shot.loopCount > 3 && shot.loopCount < 6) {
                            // Applied only on its 4th and 5th steps: verticalBoost / 2 or
                            // horizontalBoost / 2 = 512 per step, away from zero, along its axis
                            // of travel.
                            if (shot.extents[0] == 0) {
                                if (shot.extents[1] <= 0) {
                                    shot.extents[1] -= verticalBoost / 2;
                                } else {
                                    shot.extents[1] += verticalBoost / 2;
                                }
                            } else if (shot.flipped) {
                                shot.extents[0] -= horizontalBoost / 2;
                            } else {
                                shot.extents[0] += horizontalBoost / 2;
                            }
                        }
                        break;
                    case 3:
                        // Kind 3 hides itself when its animation ends.
                        shot.setStep(15);
                        shot.nextFrame();
                        if (shot.currentSeq == -1) {
                            shot.visible = false;
                        }
                        break;
                    case 4:
                        // Kind 4 beam stays in place. lastSeq steps its colour cycle and scale
                        // counts down its life; spawnCreature sets scale to 1, so the beam is
                        // hidden after its first update.
                        move = false;
                        shot.lastSeq++;
                        shot.scale--;
                        if (shot.scale <= 0) {
                            shot.visible = false;
                        }
                        break;
                    case 8: {
                        shot.nextFrame();
                        int shotY = shot.getY();
                        int tile = tileAt(x, shotY - 10);
                        if (shotY + GameCanvas.spareValue >= bottomLimit) {
                            // The first floor contact, or any contact while rising, bounces the
                            // shot. A contact after a bounce while falling leaves a blast and
                            // hides it.
                            if (shot.extents[1] <= 0 || shot.loopCount <= 0) {
                                // Bounce off the bottom
                                shot.extents[1] = -(GameCanvas.toFixed(GameCanvas.frameTicks) << 1);
                                // Starts the bounce frameTicks above bottomLimit so the shot is
                                // clear of the bottom.
                                shot.posY = GameCanvas.toFixed(bottomLimit - GameCanvas.frameTicks);
                                // loopCount counts bounces, so a second floor contact explodes.
                                shot.loopCount++;
                                if (shot.flipped) {
                                    // The bounce sends it sideways at two thirds of bounceSpeedX,
                                    // 8192, in its facing direction.
                                    shot.extents[0] = -(bounceSpeedX * 2) / 3;
                                } else {
                                    shot.extents[0] = bounceSpeedX * 2 / 3;
                                }
                            } else {
                                spawnProjectile(0, shot.getX(), shot.getY(), true);
                                shot.visible = false;
                            }
                        } else if ((tile & 0x1000) != 0 && shot.extents[0] != 0) {
                            // A wall tile 10 pixels above its position stops a shot that is still
                            // moving sideways.
                            spawnProjectile(0, shot.getX(), shot.getY(), true);
                            shot.visible = false;
                        }
                        // Gravity
                        shot.extents[1] += 7680;
                        // Fall speed is capped at bounceFallLimit.
                        if (shot.extents[1] > bounceFallLimit) {
                            shot.extents[1] = bounceFallLimit;
                        }
                        // Horizontal drag towards zero
                        if (shot.extents[0] > 0) {
                            // Drag of bounceSpeedX >> 4 = 768 per step, clamped at zero, so 8192
                            // reaches zero after 11 steps.
                            shot.extents[0] -= bounceSpeedX >> 4;
                            if (shot.extents[0] < 0) {
                                shot.extents[0] = 0;
                            }
                        } else if (shot.extents[0] < 0) {
                            shot.extents[0] += bounceSpeedX >> 4;
                            if (shot.extents[0] > 0) {
                                shot.extents[0] = 0;
                            }
                        }
                        break;
                    }
                    // Kind 9 falls under the same gravity, capped at fallSpeedLimit. Once it is
                    // falling within 20 pixels of the screen bottom it leaves a blast that deals
                    // no damage and is hidden.
                    case 9:
                        shot.nextFrame();
                        shot.extents[1] += 7680;
                        if (shot.extents[1] > fallSpeedLimit) {
                            shot.extents[1] = fallSpeedLimit;
                        }
                        if (y >= GameCanvas.screenHeight - 20 && shot.extents[1] > 0) {
                            spawnProjectile(0, x, y, false);
                            shot.visible = false;
                        }
                        break;
                    default:
                        break;
                }

                if (move) {
                    shot.posX += shot.extents[0];
                    shot.posY += shot.extents[1];
                    // Shots with playing set also fall by frameTicks each step.
                    if (shot.playing) {
                        shot.posY += GameCanvas.toFixed(GameCanvas.frameTicks);
                    }
                }

                // Drop projectiles that left the screen
                int screenX = shot.getX();
                int screenY = shot.getY();
                // A shot is hidden once it is more than one frame size outside the screen on any
                // side.
                if (screenX < -shot.getFrameWidth() || screenX > GameCanvas.screenWidth + shot.getFrameWidth()
                        || screenY < -shot.getFrameHeight() || screenY > GameCanvas.screenHeight + shot.getFrameHeight()) {
                    shot.visible = false;
                }
            }
        }
    }

    /**
     * Runs each actor's step. It removes actors scrolled off the left, applies gravity to falling
     * actors and removes actors whose subFrame idle counter passes 80, then runs the behaviour for
     * the actor's kind. Kind 0 is a ground enemy acting on its behaviorFlags; kind 6 moves and
     * fires with three part frames; kind 16 hovers near the player and fires at it; kind 17 waits
     * to be freed, then walks away. Any exception ends the pass silently.
     */
    private static final void updateSprites() {
        try {
            // remove actors that have scrolled off the left edge
            int index = 8;
            while (index != 0) {
                index--;
                Sprite sprite = actors[index];
                if (sprite != null && sprite.active && 0 == 0 && sprite.repeat != 26 && sprite.repeat != 25 && sprite.repeat != 23) {
                    // Actors facing right keep an extra 30-pixel margin before removal.
                    int margin = 30;
                    int x = sprite.posX;
                    if (sprite.flipped) {
                        margin = 0;
                    }
                    // Compares world X with the scroll; for example, with spareCounter 200 and
                    // width2 20, an unflipped actor is removed once posX is below 150.
                    if (x < GameCanvas.spareCounter - (margin + sprite.getWidth2())) {
                        deactivate(index);
                    }
                }
            }
            for (int i = 0; i < 8; i++) {
                Sprite sprite = actors[i];
                if (sprite != null && sprite.active && 0 == 0) {
                    // playing marks actors under gravity: with no ground below they fall by
                    // frameTicks, otherwise they are lifted out of the ground row.
                    if (sprite.playing) {
                        int groundOffset = getGroundRow(sprite);
                        boolean onGround;
                        if (groundOffset == -1) {
                            onGround = false;
                            sprite.setY(sprite.getY() + GameCanvas.frameTicks);
                        } else {
                            sprite.setY(sprite.getY() - Math.abs(groundOffset));
                            onGround = true;
                        }
                        sprite.ended = onGround;
                        if (sprite.posY >= bottomLimit2) {
                            sprite.posY = bottomLimit2;
                            sprite.ended = true;
                        }
                    }
                    // actors that stay too long without being reset are removed
                    if (sprite.repeat != 26 && sprite.repeat != 25 && sprite.repeat != 23) {
                        // Behaviours reset subFrame while the actor is in play, so more than 80
                        // steps without a reset removes it. The return that follows leaves the
                        // later actors waiting until the next step.
                        sprite.subFrame++;
                        if (sprite.subFrame > 80) {
                            deactivate(i);
                            return;
                        }
                    }
                    switch (sprite.repeat) {
                        case 0:
                            {
                                Sprite enemy = actors[i];
                                if (enemy.currentSeq != 2) {
                                    int hit = findTarget(enemy, 1);
                                    if (hit != -1) {
                                        // findTarget returns an index into effectPool or -1. The hit
                                        // shot's repeat selects the entry of kindAnimation passed
                                        // to stepUnit.
                                        Sprite shot = effectPool[hit];
                                        stepUnit(i, kindAnimation[shot.repeat]);
                                    }
                                }
                                // Sequence 2 is dying. A loopCount of 1, set by findTarget when a
                                // kind 3 or 8 shot hits, suspends all decisions.
                                if (enemy.currentSeq != 2 && enemy.loopCount != 1) {
                                    // behaviour bits from the enemy's flags
                                    int firesShots;
                                    if ((enemy.behaviorFlags & 1) == 1) {
                                        firesShots = 1;
                                    } else {
                                        firesShots = 0;
                                    }
                                    int melee;
                                    if ((enemy.behaviorFlags & 2) != 2) {
                                        melee = 0;
                                    } else {
                                        melee = 1;
                                    }
                                    int throwsObjects;
                                    if ((enemy.behaviorFlags & 4) == 4) {
                                        throwsObjects = 1;
                                    } else {
                                        throwsObjects = 0;
                                    }
                                    int heavyHitter;
                                    if ((enemy.behaviorFlags & 8) != 8) {
                                        heavyHitter = 0;
                                    } else {
                                        heavyHitter = 1;
                                    }
                                    int aimsShots;
                                    if ((enemy.behaviorFlags & 0x10) == 16) {
                                        aimsShots = 1;
                                    } else {
                                        aimsShots = 0;
                                    }
                                    int throwsAlt;
                                    if ((enemy.behaviorFlags & 0x20) == 32) {
                                        throwsAlt = 1;
                                    } else {
                                        throwsAlt = 0;
                                    }
                                    // The 0x20 bit also makes the enemy a thrower, and bit 1 also
                                    // makes it a heavy hitter.
                                    if (throwsAlt != 0) {
                                        throwsObjects = 1;
                                    }
                                    if (firesShots != 0) {
                                        heavyHitter = 1;
                                    }
                                    int speed = directionOf(enemy.behaviorFlags);
                                    int screenX = enemy.getX();
                                    // Near the right edge the enemy walks left (state 1); near the
                                    // left edge it walks right (state 2). Either way the next
                                    // decision comes 2 steps later.
                                    if (screenX > GameCanvas.screenWidth - enemy.getWidth2()) {
                                        enemy.duration = 1;
                                        enemy.anchor = GameCanvas.stepCounter + 2;
                                    }
                                    if (screenX < enemy.getWidth2()) {
                                        enemy.duration = 2;
                                        enemy.anchor = GameCanvas.stepCounter + 2;
                                    }
                                    // Being well inside the screen resets the idle timer.
                                    if (screenX > 10 && screenX < GameCanvas.screenWidth - 10) {
                                        enemy.subFrame = 0;
                                    }
                                    // Decision time. The aimsShots, throwsObjects, firesShots and
                                    // melee bits are checked in that order, and the first one set
                                    // picks the behaviour.
                                    if (GameCanvas.stepCounter > enemy.anchor) {
                                        if (aimsShots != 0) {
                                            enemy.currentSeq = -1;
                                            enemy.setAnimation(9, idleAnimation, -speed, true);
                                            enemy.duration = 0;
                                            updateVisibility(i);
                                            // Aimers have a 25% chance per decision to aim at the
                                            // player. Level or downward directions (codes 2 to 4)
                                            // fire a kind 12 shot; upward ones just retry on the
                                            // next step.
                                            if (nextRandom(100) < 25) {
                                                enemy.duration = 10;
                                                int[] direction = colorTable;
                                                computeDirection(direction, 0, 0, player.posX - enemy.posX, player.posY - enemy.posY);
                                                int dirIndex = direction[2];
                                                if (dirIndex > 1) {
                                                    enemy.setAnimation(15, aimAnimation, -dirIndex, false);
                                                    enemy.anchor = GameCanvas.stepCounter + 3;
                                                    int shotX = enemy.getX() - shotOffsetX[dirIndex];
                                                    int shotY = enemy.getY() - shotOffsetY[dirIndex];
                                                    int velX = -projectileVelX[dirIndex];
                                                    int velY = projectileVelY[dirIndex];
                                                    // The tables are laid out for a left-facing enemy.
                                                    // Facing right negates the velocity and moves the
                                                    // start point to the other side, so direction 3
                                                    // starts at x + 10 instead of x − 10.
                                                    if (!enemy.flipped) {
                                                        velX = -velX;
                                                        shotX += shotOffsetX[dirIndex] << 1;
                                                    }
                                                    spawnCreature(12, shotX, shotY, velX, velY, false);
                                                } else {
                                                    enemy.anchor = GameCanvas.stepCounter + 1;
                                                }
                                            }
                                        } else if (throwsObjects == 0) {
                                            if (firesShots == 0) {
                                                if (melee != 0) {
                                                    // Melee enemies punch within 32 × 20 pixels (state
                                                    // 3). Within 80 pixels, when not heavy, they charge
                                                    // (state 4) 70% of the time and otherwise close in
                                                    // (state 5). Farther away they wander.
                                                    int dx = Math.abs(player.posX - enemy.posX);
                                                    int dy = Math.abs(player.posY - enemy.posY);
                                                    if (dx < 32 && dy < 20) {
                                                        enemy.duration = 3;
                                                        enemy.anchor = GameCanvas.stepCounter + 5;
                                                    } else if (dx < 80 && dy < 20 && heavyHitter == 0) {
                                                        if (nextRandom(100) >= 30) {
                                                            enemy.duration = 4;
                                                            enemy.setAnimation(3, chargeStartAnimation, chargeStartAnimation.length, false);
                                                            enemy.anchor = GameCanvas.stepCounter + 999;
                                                        } else {
                                                            enemy.duration = 5;
                                                            enemy.anchor = GameCanvas.stepCounter + 999;
                                                        }
                                                    } else {
                                                        // A roll of 0 walks in state 1, 1 walks in state 2,
                                                        // and 2 idles in state 0. assignLabel is called in
                                                        // all three cases.
                                                        int roll = nextRandom(3);
                                                        int nextState;
                                                        if (roll != 0) {
                                                            if (roll != 1) {
                                                                nextState = 0;
                                                                enemy.currentSeq = -1;
                                                                enemy.setAnimation(9, idleAnimation, -speed, true);
                                                            } else {
                                                                nextState = 2;
                                                            }
                                                        } else {
                                                            nextState = 1;
                                                        }
                                                        enemy.duration = nextState;
                                                        assignLabel(i);
                                                    }
                                                }
                                            } else {
                                                // A roll of 50 or more out of 100 picks state 8 with
                                                // fire animation 7, otherwise state 7 with attack
                                                // animation 6. The animation starts only if
                                                // isOnScreen allows it, but the state is set either
                                                // way.
                                                int nextState;
                                                if (nextRandom(100) >= 50) {
                                                    nextState = 8;
                                                } else {
                                                    nextState = 7;
                                                }
                                                enemy.duration = nextState;
                                                byte[] frames;
                                                byte[] framesForLength;
                                                int animId;
                                                if (enemy.duration != 7) {
                                                    if (isOnScreen(i)) {
                                                        frames = fireAnimation;
                                                        framesForLength = fireAnimation;
                                                        animId = 7;
                                                        enemy.setAnimation(animId, frames, framesForLength.length, false);
                                                    }
                                                } else if (isOnScreen(i)) {
                                                    frames = attackAnimation;
                                                    framesForLength = attackAnimation;
                                                    animId = 6;
                                                    enemy.setAnimation(animId, frames, framesForLength.length, false);
                                                }
                                                enemy.anchor = GameCanvas.stepCounter + nextRandom(20);
                                            }
                                        } else {
                                            // Throwers face the player and roll. Below 35 they
                                            // walk left or right for 2 to 11 steps, from 35 to 54
                                            // they throw (state 6), and from 55 up they idle. The
                                            // idle anchor of 5 is already behind stepCounter, so
                                            // the next step decides again.
                                            enemy.currentSeq = -1;
                                            enemy.actionCode = 4;
                                            enemy.duration = 0;
                                            updateVisibility(i);
                                            int roll = nextRandom(100);
                                            int nextTime;
                                            if (roll >= 35) {
                                                if (roll < 55) {
                                                    enemy.duration = 6;
                                                    enemy.setAnimation(5, throwAnimation, throwAnimation.length, false);
                                                    nextTime = GameCanvas.stepCounter + nextRandom(10) + 15;
                                                } else {
                                                    enemy.duration = 0;
                                                    enemy.currentSeq = -1;
                                                    enemy.setAnimation(9, idleAnimation, -speed, true);
                                                    nextTime = 5;
                                                }
                                            } else if (nextRandom(100) < 50) {
                                                enemy.duration = 1;
                                                nextTime = GameCanvas.stepCounter + nextRandom(10) + 2;
                                            } else {
                                                enemy.duration = 2;
                                                nextTime = GameCanvas.stepCounter + nextRandom(10) + 2;
                                            }
                                            enemy.anchor = nextTime;
                                        }
                                    }
                                    // Sequence 3 is the charge start, which only advances until it
                                    // ends.
                                    if (enemy.currentSeq != 3) {
                                        switch (enemy.duration) {
                                            case 0:
                                                enemy.currentSeq = -1;
                                                enemy.setAnimation(9, idleAnimation, -speed, true);
                                                enemy.duration = 0;
                                                break;
                                            case 1:
                                                if (moveEntity(i, true, false, 3)) {
                                                    enemy.setAnimation(0, walkAnimation, -speed, true);
                                                    break;
                                                }
                                                enemy.duration = 2;
                                                assignLabel(i);
                                                break;
                                            case 2:
                                                if (!moveEntity(i, false, false, 3)) {
                                                    // When blocked while more than half its width off
                                                    // the left edge, the enemy is lifted 10 pixels at a
                                                    // time until canStep reports the spot free, and then
                                                    // the move is retried.
                                                    if (screenX < -(enemy.getWidth2() >> 1)) {
                                                        boolean placed;
                                                        for (placed = false; !placed; placed = canStep(enemy, false)) {
                                                            enemy.posY -= 10;
                                                        }
                                                        if (!placed) {
                                                            enemy.setAnimation(2, jumpAnimation, -speed, false);
                                                            break;
                                                        }
                                                        moveEntity(i, false, false, 3);
                                                        break;
                                                    }
                                                    enemy.duration = 1;
                                                    assignLabel(i);
                                                    break;
                                                }
                                                enemy.setAnimation(0, walkAnimation, -speed, true);
                                                break;
                                            case 3:
                                            case 5:
                                                {
                                                    // States 3 and 5 compare the two sprites' centres.
                                                    int distance = Math.abs(enemy.posX + enemy.getWidth2() / 2 - (player.posX + player.getWidth2() / 2));
                                                    if (distance < 32) {
                                                        if (nextRandom(100) < 20) {
                                                            enemy.duration = 3;
                                                            enemy.anchor = GameCanvas.stepCounter + punchAnimation.length + 2;
                                                            byte[] punch;
                                                            byte[] punchForLength;
                                                            // Within 32 pixels there is a 20% chance per step to
                                                            // punch, using the heavy punch for heavy hitters,
                                                            // turned toward the player.
                                                            if (heavyHitter != 0) {
                                                                punch = heavyPunchAnimation;
                                                                punchForLength = heavyPunchAnimation;
                                                            } else {
                                                                punch = punchAnimation;
                                                                punchForLength = punchAnimation;
                                                            }
                                                            enemy.setAnimation(1, punch, punchForLength.length, false);
                                                            boolean faceLeft;
                                                            if (enemy.posX <= player.posX) {
                                                                if (enemy.posX < player.posX) {
                                                                    faceLeft = false;
                                                                    enemy.flipped = faceLeft;
                                                                }
                                                            } else {
                                                                faceLeft = true;
                                                                enemy.flipped = faceLeft;
                                                            }
                                                        }
                                                        // The punch connects only on frame 5 of sequence 1,
                                                        // taking 10 energy through tickTimer.
                                                        if (enemy.currentSeq == 1 && enemy.seqFrame == 5 && findCollidingBox(enemy, player) != -1) {
                                                            tickTimer(10);
                                                        }
                                                    } else {
                                                        int nextState;
                                                        // Farther away the enemy walks toward the player; if
                                                        // it is blocked it turns to walk the other way and
                                                        // waits 5 to 14 steps.
                                                        if (enemy.posX + enemy.getWidth2() / 2 >= player.posX + player.getWidth2() / 2) {
                                                            if (moveEntity(i, true, false, 3)) {
                                                                enemy.setAnimation(0, walkAnimation, -speed, true);
                                                            } else {
                                                                nextState = 2;
                                                                enemy.duration = nextState;
                                                                assignLabel(i);
                                                            }
                                                        } else if (moveEntity(i, false, false, 3)) {
                                                            enemy.setAnimation(0, walkAnimation, -speed, true);
                                                        } else {
                                                            nextState = 1;
                                                            enemy.duration = nextState;
                                                            assignLabel(i);
                                                        }
                                                    }
                                                    // Beyond 80 pixels the next decision comes at once.
                                                    if (distance > 80) {
                                                        enemy.anchor = GameCanvas.stepCounter;
                                                    }
                                                    break;
                                                }
                                            case 4:
                                                // The charge moves 4 pixels per step toward the
                                                // player; if blocked it switches to walking right
                                                // (state 2).
                                                if (enemy.posX < player.posX) {
                                                    if (moveEntity(i, true, false, 4)) {
                                                        enemy.setAnimation(4, chargeAnimation, chargeAnimation.length, true);
                                                        break;
                                                    }
                                                    enemy.duration = 2;
                                                    assignLabel(i);
                                                    break;
                                                }
                                                if (moveEntity(i, false, false, 4)) {
                                                    enemy.setAnimation(4, chargeAnimation, chargeAnimation.length, true);
                                                    break;
                                                }
                                                enemy.duration = 2;
                                                assignLabel(i);
                                                break;
                                            case 6:
                                                // The throw is released on frame 4 of sequence 5,
                                                // from 2/3 across the frame in the facing direction.
                                                if (enemy.currentSeq == 5 && enemy.seqFrame == 4) {
                                                    int throwY = enemy.getY() - enemy.getFrameHeight() / 2;
                                                    int range;
                                                    if (Math.abs(enemy.posX + enemy.getFrameWidth() / 2 - (player.posX + player.getFrameWidth() / 2)) <= 50) {
                                                        range = throwSpeed;
                                                    } else {
                                                        range = throwSpeed * 2;
                                                    }
                                                    // Sideways speed is a third of the range: 4096
                                                    // within 50 pixels, 8192 beyond. Upward speed is
                                                    // −(8192 × 7) / 4 = −14336.
                                                    int velX = range / 3;
                                                    int velY = -(throwRise * 7) / 4;
                                                    int throwX;
                                                    if (!enemy.flipped) {
                                                        throwX = enemy.getX() + enemy.getFrameWidth() * 2 / 3;
                                                    } else {
                                                        throwX = enemy.getX() + enemy.getFrameWidth() / 3;
                                                        velX = -velX;
                                                    }
                                                    // Throwers with the 0x20 bit throw kind 20 instead
                                                    // of kind 9.
                                                    if (throwsAlt == 0) {
                                                        spawnCreature(9, throwX, throwY, velX, velY, false);
                                                        break;
                                                    }
                                                    spawnCreature(20, throwX, throwY, velX, velY, false);
                                                }
                                                break;
                                            case 7:
                                                if (enemy.currentSeq != -1) {
                                                    // State 7 fires a kind 10 shot on frame 1 of
                                                    // sequence 6, from 10 pixels to the side and 14 up.
                                                    if (enemy.currentSeq == 6 && enemy.seqFrame == 1) {
                                                        int shotX = enemy.getX() - 10;
                                                        int shotY = enemy.getY() - 14;
                                                        int velX = -shotSpeed;
                                                        if (!enemy.flipped) {
                                                            shotX += 20;
                                                            velX = shotSpeed;
                                                        }
                                                        spawnCreature(10, shotX, shotY, velX, 0, false);
                                                    }
                                                    break;
                                                }
                                                // When the attack animation has ended, the enemy
                                                // faces the player and records actionCode 18.
                                                updateVisibility(i);
                                                enemy.actionCode = 18;
                                                break;
                                            case 8:
                                                if (enemy.currentSeq == -1) {
                                                    updateVisibility(i);
                                                    enemy.actionCode = 14;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        enemy.advanceFrame();
                                    }
                                    enemy.advanceFrame();
                                }
                                // Dying (sequence 2) or sequence 8 actors are freed when their
                                // animation ends.
                                if (enemy.currentSeq != 2) {
                                    if (enemy.currentSeq != 8) {
                                        break;
                                    }
                                    enemy.advanceFrame();
                                    if (enemy.currentSeq != -1) {
                                        break;
                                    }
                                } else {
                                    enemy.subFrame = 0;
                                    enemy.advanceFrame();
                                    if (enemy.currentSeq != -1) {
                                        break;
                                    }
                                }
                                deactivate(i);
                                break;
                            }
                        case 5:
                        case 7:
                        case 10:
                        case 14:
                        case 15:
                        case 23:
                        case 25:
                        case 26:
                            break;
                        case 6:
                            {
                                int canFire = 1;
                                Sprite sprite2 = actors[i];
                                // Once updateState has set extents[0] to 1 on destruction, it
                                // counts steps. Each step drops a blast at a random point of the
                                // sprite, and at 10 the actor is freed, nine blasts in all. While
                                // it is -1 the actor can still be hit.
                                if (sprite2.extents[0] != -1) {
                                    sprite2.extents[0]++;
                                    int width = sprite2.getFrameWidth();
                                    spawnProjectile(0, sprite2.getX() + nextRandom(width) - (width >> 1), sprite2.getY() - nextRandom(sprite2.getFrameHeight()), false);
                                    canFire = 0;
                                    if (sprite2.extents[0] >= 10) {
                                        deactivate(i);
                                        break;
                                    }
                                } else {
                                    int hit = findTarget(sprite2, 1);
                                    if (hit != -1) {
                                        Sprite shot = effectPool[hit];
                                        stepUnit(i, kindAnimation[shot.repeat]);
                                    }
                                }
                                // At decision time: more than 10 pixels past the right edge walks
                                // left, past the left edge walks right, and otherwise there is a
                                // 15% chance to fire unless exploding. Each choice sets the next
                                // decision 2 to 11 steps ahead.
                                if (GameCanvas.stepCounter > sprite2.anchor) {
                                    int nextState;
                                    if (sprite2.getX() <= GameCanvas.screenWidth - 10) {
                                        if (sprite2.getX() >= 10) {
                                            if (nextRandom(100) < 15 && canFire != 0) {
                                                nextState = 7;
                                                sprite2.duration = nextState;
                                                sprite2.anchor = GameCanvas.stepCounter + nextRandom(10) + 2;
                                            }
                                        } else {
                                            nextState = 2;
                                            sprite2.duration = nextState;
                                            sprite2.anchor = GameCanvas.stepCounter + nextRandom(10) + 2;
                                        }
                                    } else {
                                        nextState = 1;
                                        sprite2.duration = nextState;
                                        sprite2.anchor = GameCanvas.stepCounter + nextRandom(10) + 2;
                                    }
                                }
                                int nextTime;
                                switch (sprite2.duration) {
                                    case 1:
                                        if (moveEntity(i, true, false, 1)) {
                                            sprite2.advanceFrame();
                                            sprite2.subFrame = 0;
                                            if (sprite2.repeat == 6) {
                                                // While moving, part frames 1 and 2 step by 3 modulo
                                                // 9.
                                                sprite2.partFrames[1] += 3;
                                                sprite2.partFrames[1] %= 9;
                                                sprite2.partFrames[2] += 3;
                                                sprite2.partFrames[2] %= 9;
                                                // continue moves on to the next actor, skipping the
                                                // anchor update after the switch.
                                                continue;
                                            }
                                            if (sprite2.repeat == 7) {}
                                            continue;
                                        }
                                        sprite2.duration = 0;
                                        nextTime = GameCanvas.stepCounter;
                                        break;
                                    case 2:
                                        if (moveEntity(i, false, false, 1)) {
                                            sprite2.advanceFrame();
                                            sprite2.subFrame = 0;
                                            if (sprite2.repeat == 6) {
                                                sprite2.partFrames[1] += 3;
                                                sprite2.partFrames[1] %= 9;
                                                sprite2.partFrames[2] += 3;
                                                sprite2.partFrames[2] %= 9;
                                                continue;
                                            }
                                            if (sprite2.repeat == 7) {}
                                            continue;
                                        }
                                        sprite2.duration = 0;
                                        nextTime = GameCanvas.stepCounter;
                                        break;
                                    case 7:
                                        sprite2.subFrame = 0;
                                        if (sprite2.repeat == 6) {
                                            // Firing steps part frame 0 by 3 modulo 9 each step.
                                            // When it reads 8, a kind 11 shot leaves from 14
                                            // pixels to the side and 22 up, and the actor waits 2
                                            // to 6 steps in state 0.
                                            byte frame = sprite2.partFrames[0];
                                            if (frame == 8) {
                                                int shotX = sprite2.getX() - 14;
                                                int shotY = sprite2.getY() - 22;
                                                int velX = -shotSpeed;
                                                if (!sprite2.flipped) {
                                                    velX = shotSpeed;
                                                    shotX += 28;
                                                }
                                                spawnCreature(11, shotX, shotY, velX, 0, false);
                                                sprite2.duration = 0;
                                                nextTime = GameCanvas.stepCounter + nextRandom(5) + 2;
                                                break;
                                            }
                                            byte nextFrame = (byte) ((frame + 3) % 9);
                                            sprite2.partFrames[0] = nextFrame;
                                            continue;
                                        }
                                        if (sprite2.repeat != 7) {}
                                        continue;
                                    default:
                                        continue;
                                }
                                sprite2.anchor = nextTime;
                                break;
                            }
                        case 16:
                            {
                                Sprite sprite0 = actors[i];
                                sprite0.subFrame = 0;
                                // States 2 and 3 (destroyed) can no longer be hit.
                                if (sprite0.duration != 2 && sprite0.duration != 3) {
                                    int hit = findTarget(sprite0, 1);
                                    if (hit != -1) {
                                        stepUnit(i, kindAnimation[effectPool[hit].repeat]);
                                    }
                                }
                                sprite0.advanceFrame();
                                if (sprite0.duration == 1) {
                                    // Hovering: until the anchor step it accelerates toward the
                                    // player's position plus the hitY offset, on each axis
                                    // separately.
                                    if (GameCanvas.stepCounter < sprite0.anchor) {
                                        int targetX = player.posX + sprite0.hitY[0];
                                        int targetY = player.posY + sprite0.hitY[1];
                                        int spriteX;
                                        if (0 == 0) {
                                            spriteX = sprite0.posX;
                                        } else {
                                            spriteX = GameCanvas.fromFixed(sprite0.posX);
                                        }
                                        int spriteY;
                                        if (0 == 0) {
                                            spriteY = sprite0.posY;
                                        } else {
                                            spriteY = GameCanvas.fromFixed(sprite0.posY);
                                        }
                                        if (1 != 0) {
                                            // When the speed points away from the target,
                                            // frameFlags first adds an extra push. frameEvents
                                            // then accelerates toward it, and addScaledDelta caps
                                            // the speed at hitboxes.
                                            sprite0.layer[0] = 0;
                                            if (spriteX >= targetX) {
                                                if (spriteX > targetX) {
                                                    sprite0.layer[0] = -1;
                                                    if (sprite0.extents[0] > -1) {
                                                        addScaledDelta(sprite0.extents, sprite0.hitboxes[0], sprite0.frameFlags[0], sprite0.layer[0], 0);
                                                    }
                                                }
                                            } else {
                                                sprite0.layer[0] = 1;
                                                if (sprite0.extents[0] < 1) {
                                                    addScaledDelta(sprite0.extents, sprite0.hitboxes[0], sprite0.frameFlags[0], sprite0.layer[0], 0);
                                                }
                                            }
                                            addScaledDelta(sprite0.extents, sprite0.hitboxes[0], sprite0.frameEvents[0], sprite0.layer[0], 0);
                                            int baseX;
                                            int deltaX;
                                            if (0 == 0) {
                                                baseX = sprite0.posX;
                                                // extents holds velocity in the unit that
                                                // GameCanvas.fromFixed converts. The position moves by the
                                                // converted value each step.
                                                deltaX = GameCanvas.fromFixed(sprite0.extents[0]);
                                            } else {
                                                baseX = sprite0.posX;
                                                deltaX = sprite0.extents[0];
                                            }
                                            sprite0.posX = baseX + deltaX;
                                        }
                                        if (1 != 0) {
                                            sprite0.layer[1] = 0;
                                            if (spriteY <= targetY) {
                                                if (spriteY < targetY) {
                                                    sprite0.layer[1] = 1;
                                                    if (sprite0.extents[1] > 1) {
                                                        addScaledDelta(sprite0.extents, sprite0.hitboxes[1], sprite0.frameFlags[1], sprite0.layer[1], 1);
                                                    }
                                                }
                                            } else {
                                                sprite0.layer[1] = -1;
                                                if (sprite0.extents[1] < -1) {
                                                    addScaledDelta(sprite0.extents, sprite0.hitboxes[1], sprite0.frameFlags[1], sprite0.layer[1], 1);
                                                }
                                            }
                                            addScaledDelta(sprite0.extents, sprite0.hitboxes[1], sprite0.frameEvents[1], sprite0.layer[1], 1);
                                            int baseY;
                                            int deltaY;
                                            if (0 != 0) {
                                                baseY = sprite0.posY;
                                                deltaY = sprite0.extents[1];
                                            } else {
                                                baseY = sprite0.posY;
                                                deltaY = GameCanvas.fromFixed(sprite0.extents[1]);
                                            }
                                            sprite0.posY = baseY + deltaY;
                                        }
                                        break;
                                    }
                                    // At the anchor step it fires a kind 13 shot toward the
                                    // player, with each −1/0/1 direction scaled by 8192. It picks
                                    // a new offset up to 29 pixels either side.
                                    computeDirection(colorTable, sprite0.posX, sprite0.posY, player.posX, player.posY);
                                    spawnCreature(13, sprite0.getX(), sprite0.getY(), colorTable[0] * scaleX, colorTable[1] * scaleY, false);
                                    int[] offset = sprite0.hitY;
                                    int spread = nextRandom(30);
                                    int sign;
                                    if (GameCanvas.stepCounter % 2 != 0) {
                                        sign = -1;
                                    } else {
                                        sign = 1;
                                    }
                                    offset[0] = spread * sign;
                                    int[] offsetY = sprite0.hitY;
                                    // nextRandom(1) is always 0, so the new offset is exactly 50
                                    // pixels above, and the next shot comes exactly 40 steps
                                    // later.
                                    int spreadY = nextRandom(1);
                                    int signY;
                                    if (GameCanvas.stepCounter % 2 != 0) {
                                        signY = -1;
                                    } else {
                                        signY = 1;
                                    }
                                    offsetY[1] = -(50 + spreadY * signY);
                                    sprite0.anchor = GameCanvas.stepCounter + 40 + nextRandom(1);
                                    break;
                                }
                                if (sprite0.duration != 2) {
                                    if (sprite0.duration != 3) {
                                        // Entering (state 0): it waits until getGroundRow finds
                                        // ground or 10 steps have passed. It then hovers with an
                                        // offset up to 39 pixels either side and 31 to 69 pixels
                                        // above.
                                        if (sprite0.duration == 0) {
                                            sprite0.loopCount++;
                                            int groundOffset = getGroundRow(sprite0);
                                            if (sprite0.loopCount < 10 && groundOffset <= -1) {
                                                break;
                                            }
                                            sprite0.setY(sprite0.getY() + groundOffset);
                                            sprite0.duration = 1;
                                            int[] offset = sprite0.hitY;
                                            int spread = nextRandom(40);
                                            int sign;
                                            if (GameCanvas.stepCounter % 2 != 0) {
                                                sign = -1;
                                            } else {
                                                sign = 1;
                                            }
                                            offset[0] = spread * sign;
                                            int[] offsetY = sprite0.hitY;
                                            int spreadY = nextRandom(20);
                                            int signY;
                                            if (GameCanvas.stepCounter % 2 != 0) {
                                                signY = -1;
                                            } else {
                                                signY = 1;
                                            }
                                            offsetY[1] = -(50 + spreadY * signY);
                                        }
                                        break;
                                    }
                                    // Exploding (state 3): one random blast per step, and the
                                    // actor is freed after the fifth.
                                    sprite0.loopCount++;
                                    int width = sprite0.getFrameWidth();
                                    spawnProjectile(0, sprite0.getX() + nextRandom(width) - (width >> 1), sprite0.getY() - nextRandom(sprite0.getFrameHeight()), false);
                                    if (sprite0.loopCount >= 5) {
                                        deactivate(i);
                                    }
                                    break;
                                }
                                // Destroyed and falling (state 2): a blast each step until ground
                                // is found, then it settles on the ground and starts exploding.
                                int width = sprite0.getFrameWidth();
                                spawnProjectile(0, sprite0.getX() + nextRandom(width) - (width >> 1), sprite0.getY() - nextRandom(sprite0.getFrameHeight()), false);
                                int landing = getGroundRow(sprite0);
                                if (landing > -1) {
                                    sprite0.ended = true;
                                    sprite0.setY(sprite0.getY() + landing);
                                    sprite0.duration = 3;
                                    sprite0.loopCount = 0;
                                }
                                break;
                            }
                        case 17:
                            {
                                Sprite sprite1 = actors[i];
                                sprite1.advanceFrame();
                                sprite1.subFrame = 0;
                                // State 0 waits here until updateState frees the actor into state
                                // 1.
                                if (sprite1.duration != 0) {
                                    if (sprite1.duration != 1) {
                                        if (sprite1.duration != 2) {
                                            if (sprite1.duration == 3) {
                                                // State 3 walks 4 pixels left per step, kept on the
                                                // ground or falling by frameTicks and clamped at the
                                                // floor, until it is removed past the left edge.
                                                sprite1.posX -= 4;
                                                int groundOffset = getGroundRow(sprite1);
                                                int newY;
                                                if (groundOffset != -1) {
                                                    newY = sprite1.getY() - Math.abs(groundOffset);
                                                } else {
                                                    newY = sprite1.getY() + GameCanvas.frameTicks;
                                                }
                                                sprite1.setY(newY);
                                                if (sprite1.posY >= bottomLimit2) {
                                                    sprite1.posY = bottomLimit2;
                                                }
                                            }
                                            break;
                                        }
                                        // State 2: touching the player drops its pivot pickup and
                                        // starts the walk away.
                                        if (findCollidingBox(sprite1, player) != -1) {
                                            spawnEffect(sprite1.pivot, 0, sprite1.getX(), sprite1.getY());
                                            sprite1.setAnimation(3, fallAnimation, fallAnimation.length, true);
                                            sprite1.duration = 3;
                                        }
                                        break;
                                    }
                                    // State 1: when the freeing animation ends, fallFrames plays
                                    // as sequence 2.
                                    if (sprite1.currentSeq == -1) {
                                        sprite1.setAnimation(2, fallFrames, fallFrames.length, true);
                                        sprite1.duration = 2;
                                    }
                                }
                                break;
                            }
                        default:
                            // Other kinds only reset their idle counter, so they never time out.
                            sprite.subFrame = 0;
                            break;
                    }
                }
            }
            return;
        } catch (Throwable ignored) {
            return;
        }
    }

    /**
     * Claims a free pickup slot, searching from index 1 down to 0, and returns -1 when both are
     * active. The pickup shows frameTable[i], keeps kind i in repeat and j in delay, and starts
     * rising toward blend, 32 pixels above the player's current Y.
     */
    private static final int spawnEffect(int i, int j, int k, int l) {
        int n = 2;

        do {
            if (n == 0) {
                n = -1;
                break;
            }

            n--;
        } while (enemySprites[n].active);

        if (n != -1) {
            enemySprites[n].active = true;
            enemySprites[n].lastSeq = 0;
            enemySprites[n].blend = player.getY() - 32;
            enemySprites[n].repeat = i;
            enemySprites[n].delay = j;
            enemySprites[n].ended = false;
            enemySprites[n].setAnimation(i, frameTable[i], frameTable[i].length, true);
            enemySprites[n].frame = frameTable[i][0];
            enemySprites[n].setX(k);
            enemySprites[n].setY(l);
            // playing false selects updatePickups' rising phase.
            enemySprites[n].playing = false;
        }

        return n;
    }

    /**
     * Claims a free actor slot (searching 7 down to 0), resets it and configures it for a level
     * entry type. It returns the slot, or -1 when no slot is free or the type is not set up. id is
     * the level entry index, used to read frameDelays; updateState passes -1.
     */
    private static int spawnSprite(int id, int type, int x, int y) {
        int found = 8;

        do {
            if (found == 0) {
                found = -1;
                break;
            }

            found--;
        } while (actors[found].active);

        if (found != -1) {
            Sprite sprite = actors[found];
            sprite.resetState();

            // Types 0 to 3, 12 and 13 get their own poses and part maps, but all become kind 0 and
            // share the ground-enemy behaviour in updateSprites.
            switch (type) {
                case 0:
                    sprite.setPose(8, 0, GameCanvas.stepCounter + 1, spriteIds[type], 4, 4);
                    sprite.flipOrigin = true;
                    sprite.stride = 3;
                    sprite.indexMap = new byte[1];
                    sprite.indexMap[0] = 0;
                    type = 0;
                    break;

                case 1:
                    sprite.setPose(8, 0, GameCanvas.stepCounter + 1, spriteIds[type], 4, 16);
                    sprite.flipOrigin = true;
                    sprite.stride = 3;
                    type = 0;
                    sprite.indexMap = new byte[2];
                    sprite.indexMap[0] = 0;
                    sprite.indexMap[1] = 2;
                    break;

                case 2:
                    sprite.setPose(8, 0, GameCanvas.stepCounter + 1, spriteIds[type], 4, 10);
                    sprite.flipOrigin = true;
                    sprite.stride = 3;
                    sprite.indexMap = new byte[2];
                    sprite.indexMap[0] = 0;
                    sprite.indexMap[1] = 1;
                    type = 0;
                    break;

                case 3:
                    sprite.setPose(8, 0, GameCanvas.stepCounter + 1, spriteIds[type], 4, 9);
                    sprite.flipOrigin = true;
                    sprite.stride = 3;
                    sprite.indexMap = new byte[2];
                    sprite.indexMap[0] = 0;
                    sprite.indexMap[1] = 1;
                    type = 0;
                    break;

                case 5:
                case 7:
                case 10:
                case 14:
                case 15:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    break;

                case 6:
                    sprite.setPose(4, 0, GameCanvas.stepCounter + 1, spriteIds[type], 0, 4);
                    sprite.flipOrigin = true;
                    sprite.stride = 3;
                    sprite.indexMap = new byte[3];
                    sprite.indexMap[0] = 2;
                    sprite.indexMap[1] = 1;
                    sprite.indexMap[2] = 0;
                    sprite.pivot = frameDelays[id];
                    type = 6;
                    break;

                case 12:
                    sprite.setPose(8, 0, GameCanvas.stepCounter + 1, spriteIds[type], 4, 32);
                    type = 0;
                    sprite.flipOrigin = true;
                    sprite.stride = 3;
                    sprite.indexMap = new byte[2];
                    sprite.indexMap[0] = 0;
                    sprite.indexMap[1] = 2;
                    break;

                case 13:
                    sprite.setPose(8, 0, GameCanvas.stepCounter + 1, spriteIds[type], 4, 2);
                    type = 0;
                    sprite.flipOrigin = true;
                    sprite.stride = 3;
                    sprite.indexMap = new byte[1];
                    sprite.indexMap[0] = 0;
                    break;

                case 16:
                    sprite.setPose(27, 0, GameCanvas.stepCounter + 1, spriteIds[type], 0, 0);
                    sprite.setSequence(1);
                    sprite.setAnimation(0, bulletData, bulletData.length, true);
                    if (id > -1) {
                        sprite.pivot = frameDelays[id];
                    }
                    break;

                case 17:
                    sprite.setPose(10, 0, GameCanvas.stepCounter + 1, spriteIds[type], 0, 0);
                    sprite.setAnimation(0, dropFrames, dropFrames.length, true);
                    sprite.pivot = frameDelays[id];
                    sprite.flipOrigin = true;
                    sprite.flipped = true;
                    break;

                default:
                    return -1;
            }

            GameCanvas.timers[5] = 0;
            activeCount++;
            sprite.repeat = type;
            sprite.active = true;
            sprite.posX = x;
            sprite.posY = y;
        }

        return found;
    }

    private static final int spawnProjectile(int id, int x, int y, boolean flag) {
        int i = 10;

        do {
            if (i == 0) {
                i = -1;
                break;
            }
            i--;
        } while (effectSprites[i].active);

        if (i != -1) {
            (effectSprites[i]).frame = 0;
            (effectSprites[i]).active = true;
            (effectSprites[i]).setX(x);
            (effectSprites[i]).setY(y);
            (effectSprites[i]).extents[0] = 0;
            (effectSprites[i]).extents[1] = 0;
            (effectSprites[i]).repeat = id;
            (effectSprites[i]).lastSeq = -1;
            (effectSprites[i]).selectSprite(15);

            if (id == 0) {
                (effectSprites[i]).setAnimation(id, spawnData, spawnData.length, false);
            }

            if (flag && id == 0) {
                Sprite sprite = effectSprites[i];

                for (int k = 0; k < 8; k++) {
                    Sprite sprite1 = actors[k];

                    if (sprite1.active && id == 0 && sprite1.repeat == 0 && sprite1.lastFrame == -1) {
                        int l = Math.abs(
                            (sprite1.getX() + sprite1.getFrameWidth() / 2)
                            - (sprite.getX() + sprite.getWidth2() / 2)
                        );
                        int i1 = Math.abs(
                            (sprite1.getY() + sprite1.getFrameHeight() / 2)
                            - (sprite.getY() + sprite.getHeight() / 2)
                        );
                        if (l < 20 && i1 < 20) {
                            sprite1.lastFrame = GameCanvas.stepCounter + 4;
                            stepUnit(k, 4);
                        }
                    }
                }
            }
        }

        return i;
    }

    private static final int spawnCreature(int id, int x, int y, int vx, int vy, boolean flag) {
        int result = 6;

        do {
            if (result == 0) {
                result = -1;
                break;
            }
            result--;
        } while (effectPool[result].active);

        if (result != -1) {
            (effectPool[result]).relative = true;
            (effectPool[result]).repeat = id;
            (effectPool[result]).active = true;
            (effectPool[result]).frame = 0;
            (effectPool[result]).flipped = false;
            (effectPool[result]).playing = false;
            (effectPool[result]).loopCount = 0;
            (effectPool[result]).currentSeq = -1;
            (effectPool[result]).scale = 0;
            (effectPool[result]).visible = true;
            (effectPool[result]).selectSprite(15);
            (effectPool[result]).extents[0] = vx;
            (effectPool[result]).extents[1] = vy;
            (effectPool[result]).frameEvents = null;
            computeDirection(colorTable, 0, 0, effectPool[result].extents[0], effectPool[result].extents[1]);
            effectPool[result].flipped = colorTable[3] != 0;
            int dx = colorTable[2];
            int dy = dx > 0 ? dx - 1 : dx;
            if (dy > 1) {
                dy--;
            }

            switch (effectPool[result].repeat) {
                case 0:
                    effectPool[result].setAnimation(0, walkAnim, walkAnim.length, true);
                    break;

                case 1:
                    effectPool[result].setAnimation(2, climbAnim, -dx, true);
                    if (vx == 0) {
                        effectPool[result].posX += GameCanvas.toFixed(walkFrames[GameCanvas.stepCounter % walkFrames.length]);
                    } else {
                        effectPool[result].posY += GameCanvas.toFixed(walkFrames[GameCanvas.stepCounter % walkFrames.length]);
                    }
                    break;

                case 2:
                    effectPool[result].setAnimation(4, animBounce, -dy, true);
                    (effectPool[result]).extents[0] >>= 4;
                    (effectPool[result]).extents[1] >>= 4;
                    break;

                case 3:
                    (effectPool[result]).loopCount = GameCanvas.stepCounter;
                    (effectPool[result]).speed = 0;
                    effectPool[result].extents[0] *= 2;
                    effectPool[result].extents[1] *= 2;
                    effectPool[result].setAnimation(9, jumpAnim, jumpAnim.length, false);
                    break;

                case 4:
                    (effectPool[result]).frame = -1;
                    (effectPool[result]).frameEvents = new int[2];
                    if (vx != 0) {
                        (effectPool[result]).subFrame = 0;
                        (effectPool[result]).extents[1] = GameCanvas.toFixed(5);
                        if (vx < 0) {
                            (effectPool[result]).extents[0] = -GameCanvas.toFixed(x);
                        } else {
                            (effectPool[result]).extents[0] = GameCanvas.toFixed(GameCanvas.screenWidth - x);
                        }
                    } else {
                        (effectPool[result]).subFrame = 1;
                        (effectPool[result]).extents[0] = GameCanvas.toFixed(5);
                        if (vy < 0) {
                            (effectPool[result]).extents[1] = -GameCanvas.toFixed(y);
                        } else {
                            (effectPool[result]).extents[1] = GameCanvas.toFixed(GameCanvas.screenHeight - y);
                        }
                    }

                    (effectPool[result]).frameEvents[1] = 5;
                    (effectPool[result]).scale = 1;
                    (effectPool[result]).lastSeq = GameCanvas.stepCounter;
                    break;

                case 8:
                    (effectPool[result]).playing = true;
                    effectPool[result].setAnimation(7, flyAnim, flyAnim.length, true);
                    break;

                case 9:
                    (effectPool[result]).flipped = !effectPool[result].flipped;
                    (effectPool[result]).playing = true;
                    effectPool[result].setAnimation(6, spinAnim, spinAnim.length, true);
                    break;

                case 10:
                    effectPool[result].setAnimation(11, hurtAnim, hurtAnim.length, true);
                    break;

                case 11:
                    effectPool[result].setAnimation(8, byteData, byteData.length, true);
                    break;

                case 12:
                    effectPool[result].setAnimation(15, attackAnim, attackAnim.length, true);
                    break;

                case 13:
                    effectPool[result].setAnimation(12, animSpin, -dx, true);
                    break;

                case 16:
                    effectPool[result].setAnimation(16, animSpeedTable, animSpeedTable.length, true);
                    break;

                default:
                    break;
            }

            (effectPool[result]).posX = GameCanvas.toFixed(x + GameCanvas.spareCounter);
            (effectPool[result]).posY = GameCanvas.toFixed(y + GameCanvas.spareValue);
            if (flag) {
                (effectPool[result]).delay = 0;
                if (0 == 0 && (effectPool[result]).repeat != 8) {
                    bonusCounter--;
                    if (bonusCounter < 0) {
                        bonusCounter = 0;
                        comboIndex = 0;
                    }
                }
            } else {
                (effectPool[result]).delay = 1;
            }
        }

        return result;
    }

    // Spawns the queued entries from the cursor onwards once they are due.
    private static void assignCells() {
        if (entryCount == 0) {
            return;
        }
        boolean flag = true;
        boolean canSpawn = true;
        int i = cursor;

        if (i >= itemEnabled.length) {
            if (lastKey == -1 || lastKey == -2) {
                return;
            }
            paused = true;
            return;
        }

        do {
            if (!flag) {
                break;
            }

            if (!itemEnabled[i]) {
                canSpawn = false;
                int x = codeTable[i] * 10;
                int y = delays[i] * 10;
                boolean isVisible = hoverIndex != -1 || x < GameCanvas.spareCounter + GameCanvas.screenWidth;

                if (isVisible && hoverIndex != -1) {
                    if (groupIds[i] - 1 == hoverIndex) {
                        if (bufferBytes[i] * 1000 <= GameCanvas.timers[5] && colorData[i] >= activeCount) {
                            isVisible = true;
                        } else {
                            isVisible = false;
                        }
                    } else {
                        isVisible = false;
                        flag = false;
                        paused = true;
                    }
                }

                if (isVisible) {
                    int unit = groupIds[i] - 1;
                    // The first grouped entry to spawn while no group is locked becomes the lock.
                    // The scroll position at that moment is recorded in spareNumber.
                    if ((lastKey == -1 || lastKey == -2) && unit != -1) {
                        lastKey = x;
                        hoverIndex = unit;
                        paused = false;
                        GameCanvas.spareNumber = GameCanvas.spareCounter;
                    }

                    int z = spawnSprite(i, objectTypes[i], x, y);

                    if (z != -1) {
                        Sprite sprite = actors[z];
                        int width2 = sprite.getWidth2();
                        boolean facingLeft;
                        if (collisionFlags[i]) {
                            facingLeft = true;
                            sprite.posX = GameCanvas.spareCounter + GameCanvas.screenWidth + width2;
                        } else {
                            facingLeft = false;
                            sprite.posX = GameCanvas.spareCounter - width2;
                        }

                        sprite.flipped = facingLeft;

                        while (((tileAt(sprite.getX(), sprite.getY() - 10)
                                | tileAt(sprite.getX() - 10, sprite.getY() - 10)
                                | tileAt(sprite.getX() + 10, sprite.getY() - 10)) & 0x1000) != 0) {
                            sprite.posY -= 10;
                        }

                        itemEnabled[i] = true;
                        sprite.blend = unit;

                        if (i == cursor) {
                            cursor++;
                        }
                    }
                } else {
                    int unit = groupIds[i] - 1;
                    if (unit != hoverIndex) {
                        flag = false;
                    }
                }
            } else if (canSpawn) {
                cursor++;
            }

            i++;
        } while (i != entryCount);
    }

    public static byte[] readBytes(int n, String s) {
        int i = 0;
        byte abyte0[] = new byte[s.charAt(n)];
        for (n++; i < abyte0.length; n++) {
            abyte0[i] = (byte) s.charAt(n);
            i++;
        }

        return abyte0;
    }

    public static int[] readInts(int n, String s) {
        int ai[] = new int[s.charAt(n)];
        int count = ai.length;
        for (int j = n + 1; count > 0; j++) {
            ai[ai.length - count] = s.charAt(j);
            count--;
        }

        return ai;
    }

    private static final int getGroundRow(Sprite sprite) {
        int x = sprite.getX() - 5;
        int y = sprite.getY();

        int t1 = tileAt(x, y);
        int t2 = tileAt(x + 10, y);
        if (((t1 == 0 || (t1 & 32768) == 0) && (t2 == 0 || (t2 & 32768) == 0))) {
            return -1;
        }

        return (y + GameCanvas.spareValue) % 10;
    }

    private static final boolean canStep(Sprite sprite, boolean flipped) {
        int yTop = sprite.getY() - 10;
        int yBottom = sprite.getY() - 1;
        int x = sprite.getX();

        if (flipped) {
            x -= 10;
        } else {
            x += 10;
        }

        int topTile = tileAt(x, yTop);
        int bottomTile = tileAt(x, yBottom);

        return ((topTile & 4096) == 0 && (bottomTile & 4096) == 0);
    }

    private static void addScaledDelta(int[] arr, int cap, int value, byte sign, int idx) {
        int target = cap * sign;
        arr[idx] += sign * GameCanvas.fixedMul(value, GameCanvas.frameDelta);

        if (sign > 0) {
            if (value < 0 && arr[idx] < 0) {
                target = 0;
            } else if (value <= 0 || arr[idx] <= target) {
                return;
            }
        } else if (sign < 0) {
            if (value < 0 && arr[idx] > 0) {
                target = 0;
            } else if (value <= 0 || arr[idx] >= target) {
                return;
            }
        } else {
            return;
        }

        arr[idx] = target;
    }

    private static final void computeDirection(int output[], int srcX, int srcY, int dstX, int dstY) {
        output[0] = srcX < dstX - 15 ? 1 : ((srcX > dstX + 15) ? -1 : 0); // dx -1,0,1
        output[1] = srcY < dstY - 15 ? 1 : ((srcY > dstY + 15) ? -1 : 0); // dy -1,0,1

        // direction
        if (output[1] < 0) {
            output[2] = output[0] != 0 ? 1 : 0;
        } else if (output[1] > 0) {
            output[2] = output[0] != 0 ? 3 : 4;
        } else {
            output[2] = 2;
        }

        // flipped
        output[3] = (output[0] < 0) ? 1 : 0;
    }

    private static void drawClippedImage(Graphics g, boolean flag, boolean flag1) {
        int x = GameCanvas.screenWidth - arrowWidth >> 1;
        int y = GameCanvas.screenHeight - (arrowHeight + 2);

        if (flag1 && flag) {
            g.setClip(x, y, arrowWidth, arrowHeight);
        } else if (flag1) {
            x = (GameCanvas.screenWidth >> 1) - (arrowWidth >> 2);
            g.setClip(x, y, arrowWidth >> 1, arrowHeight);
        } else if (flag) {
            int clipX = (GameCanvas.screenWidth >> 1) - (arrowWidth >> 2);
            g.setClip(clipX, y, arrowWidth >> 1, arrowHeight);
            x = clipX - (arrowWidth >> 1);
        }

        if (flag1 || flag) {
            g.drawImage(arrowImage, x, y, 20);
        }
    }

    public static int drawLabel(Graphics g, boolean flag) {
        int y = GameCanvas.getBottomTextY() - g.getTranslateY();
        int x = 2 - g.getTranslateX();
        int id = flag ? drawDelay : bottomCursor;

        if (!flag) {
            x = GameCanvas.screenWidth - 2 - GameCanvas.stringWidth(GameCanvas.getText(id)) - g.getTranslateX();
        }

        GameCanvas.drawDebugText(g, GameCanvas.getText(id), x, y);
        return y - 1;
    }

    private static void setMessage(String s, String[] params, boolean flag) {
        itemLabels = GameCanvas.wrapText(s, textWidth, params);
        itemCentered = flag;
    }

    private static void updateState(int id) {
        Sprite sprite = actors[id];
        int repeat = sprite.repeat;
        if (repeat != 6) {
            if (repeat == 0) {
                sprite.currentSeq = -1;
                int value = directionOf(sprite.priority);
                sprite.setAnimation(2, deathFrames, -value, false);

                if (value == 3) {
                    sprite.indexMap = null;
                    sprite.indexMap = new byte[1];
                    sprite.indexMap[0] = 2;
                    int obj = spawnSprite(-1, 0, sprite.posX, sprite.posY);

                    if (obj != -1) {
                        updateState(obj);
                    }
                } else if (value == 2) {
                    sprite.indexMap = null;
                    sprite.indexMap = new byte[1];
                    sprite.indexMap[0] = 1;
                    spawnSprite(-1, 13, sprite.posX, sprite.posY);
                }

                GameCanvas.playSound(10);
            } else if (repeat != 17) {
                if (repeat == 16) {
                    sprite.duration = 2;
                } else if (repeat != 23) {
                    if (repeat == 25) {
                        sprite.duration = 13;
                        sprite.loopCount = 0;
                    } else if (repeat == 26) {
                        sprite.duration = 33;
                        sprite.indexMap[0] = 4;
                        sprite.indexMap[1] = 5;
                        sprite.indexMap[2] = 6;
                        sprite.indexMap[3] = 7;
                    }
                } else {
                    sprite.duration = 3;
                }
            } else if (sprite.duration == 0) {
                sprite.duration = 1;
                collected++;
                sprite.setAnimation(1, aeTable, aeTable.length, false);
                GameCanvas.playSound(4);
            }
        } else {
            sprite.duration = 0;
            sprite.extents[0] = 1;
        }

        if (sprite.repeat == 23 || sprite.repeat == 25 || sprite.repeat == 26) {
            spawnEffect(27, 0, sprite.getX(), sprite.getY());
        } else if (sprite.repeat == 15 || sprite.repeat == 16 || sprite.repeat == 5 || sprite.repeat == 6 || sprite.repeat == 7) {
            spawnEffect(sprite.pivot, 0, sprite.getX(), sprite.getY());
        } else {
            return;
        }

        GameCanvas.playSound(12);
    }

    private static final char[] toDigits(int n, int len) {
        char[] result = new char[len];
        if (n < power(10, len)) {
            for (int i = len - 1; i >= 0; i--) {
                int divisor = power(10, i);
                int quotient = n / divisor;
                n -= quotient * divisor;
                result[len - 1 - i] = (char) (quotient + 48);
            }
        } else {
            result = new char[len + 1];
            result[0] = '+';
            for (int i = len; i > 0; i--) {
                result[i] = '9';
            }
        }

        return result;
    }

	public static boolean matchAndTrigger(int kind) {
        boolean found = false;
        if (itemKinds != null) {
            // 127 matches any kind
            for (int slot = 0; slot < itemKinds.length && !found; ++slot) {
                if (kind == itemKinds[slot] || itemKinds[slot] == 127) {
                    found = true;
                    runCommand(kind, itemSizes[slot], flagsCache[slot]);
                }
            }
        }
		return found;
	}

    private static int countTiles() {
        int total = 0;
        int i = 0;
        while (i < objectTypes.length) {
            if (objectTypes[i++] == 17) total++;
        }
        return total;
    }


    public static void clearSlots() {
        historyCount = 0;
        for(int index = 0; index < 32; ++index) {
            itemKinds[index] = 0;
            itemSizes[index] = 0;
            flagsCache[index] = 0;
        }
    }
	private static void addSlot(int kind, int size, int flags) {
		int slot;
		if (historyCount < 32) {
			slot = historyCount++;
			itemKinds[slot] = kind;
			itemSizes[slot] = size;
			flagsCache[slot] = flags;
		}

	}

    private static void addSlotDefault(int kind, int size) {
        addSlot(kind, size, 0);
    }
    private static int registerString(String text, int command, int width, String[] args) {
        if (labels == null) {
            labels = new String[30];
            commandIds = new int[30];
            lineWidths = new int[30];
            lineStarts = new int[31];
            lineTotal = 0;
        }

        labels[lineTotal] = GameCanvas.formatText(text, args);
        commandIds[lineTotal] = (short)command;
        lineWidths[lineTotal++] = (short)width;
        return lineTotal - 1;
    }


    private static int registerTextSimple(String text, int command, int width) {
        return registerString(text, command, width, (String[])null);
    }


    private static void loadText(String text, String[] args) {
        animNames = GameCanvas.wrapText(text, textWidth, args);
        optionTop = areaTop;
        optionsHeight = (GameCanvas.lineHeight + 2) * animNames.length + 2;
        cursorLimit = optionTop + optionsHeight + 8;
        cursorY = cursorLimit;
    }

    private static void setString(int index, String text, String[] args, int command, int width) {
        labels[index] = GameCanvas.formatText(text, args);
        commandIds[index] = (short)command;
        lineWidths[index] = (short)width;
        wrapText();
    }


    private static boolean moveEntity(int index, boolean checkCollision, boolean collisionOff, int v) {
        Sprite actor = actors[index];
        boolean move = canStep(actor, checkCollision);

        int dir = v * (checkCollision ? -1 : 1);
        if (move && collisionOff && !isSolidAt(actor.getX() + dir, actor.getY())) {
            move = false;
        }

        if (move) {
            actor.flipped = checkCollision;
            actor.posX += dir;
            return true;
        }

        return false;
    }

    private static void updateVisibility(int index) {
        Sprite actor = actors[index];
        boolean facingLeft;
        if (actor.posX <= player.posX + player.getFrameWidth()) {
            if (actor.posX + actor.getFrameWidth() >= player.posX) {
                return;
            }

            facingLeft = false;
        } else {
            facingLeft = true;
        }

        actor.flipped = facingLeft;
    }

    private static final void deactivate(int index) {
        Sprite actor = actors[index];
        --activeCount;
        actor.active = false;
    }

    private static void assignLabel(int index) {
        actors[index].anchor = GameCanvas.stepCounter + nextRandom(10) + 5;
    }

    private static final void resetPlayer(int amount) {
        player.setY(player.getY() - amount);
        player.tick = 0;
        player.speed = 0;
        player.ended = true;
    }

    private static void startRound(int left, int top, int width, int height, boolean unused) {
        areaLeft = left;
        areaTop = top;
        textWidth = width;
        areaHeight = height;
        centerX = left + (textWidth >> 1);
        cursorY = areaTop;
        resetMenu();


    }
    public static void setStage(int stage) {
        GameCanvas.pendingReset = true;
        hudB = stage;
    }


    /**
     * Play has been left for the level list: its music starts as the main menu's does.
     */
    public static void beginStage() {
        GameCanvas.playSound(0);
    }

    /**
     * The level has been left after its last continue: the death count and game state start
     * again from play.
     */
    private static void initState() {
        pendingKey = -1;
        gameState = 0;
    }

    public static void setNextStage(int stage) {
        setStage(stage);
    }


    public static void endRound() {
        resetMenu();
        GameCanvas.screenState = 6;
    }


    public static void releaseImages() {
        flagsCache = null;
        itemSizes = null;
        itemKinds = null;
        arrowImage = null;

    }

    public static final void startStage() {
        // Stats are reset before the score is captured as baseTime, and resetMenu2 runs last.
        resetStats();
        baseTime = GameCanvas.subLevel;
        savedStage = 0;
        resetMenu2();
    }

    public static final void resetStats() {
        baseSpeed = speedTable[GameCanvas.difficulty];
        halfSpeed = baseSpeed / 3;
        energy = baseSpeed;
        comboIndex = 0;
        bonusCounter = 0;
        level = bonusTable[5];
    }


    private static boolean isActive() {
        return attackType != 7 && attackType != 6 && attackType != 1;
    }

    private static final boolean checkClearance() {
        if(player.stopped) {
        int y = player.getY() - 10;
        int x = player.getX() - 5;
        int leftTile = tileAt(x, y);
        int rightTile = tileAt(x + 10, y);
        if ((leftTile & 8192) != 0 || (leftTile & 4096) != 0) {
            player.stopped = true;
            return false;
        }

        if ((rightTile & 8192) != 0 || (rightTile & 4096) != 0) {
            player.stopped = true;
            return false;
        }

        player.stopped = false;
        return true;
        }

        else {
        return true;
        }

    }

    public BoardRenderer() {
        releaseResources();
    }


    private static int nextRandom(int bound /* bound */) {
        if (bound > 0) {
            int value;
            int result;

            if ((bound & -bound) == bound) {
                return (int) ((long) bound * (long) (random.nextInt() >>> 1) >> 31);
            } else {
                do {
                    value = random.nextInt();
                    result = value % bound;
                } while (value - result + (bound - 1) < 0);

                return result;
            }
        } else {
            throw new IllegalArgumentException("n must be positive");
        }
    }


    private static int directionOf(int flags) {
        if ((flags & 1) == 0) {
            if ((flags & 8) == 0) {
                return (flags & 16) != 0 ? 3 : 0;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    private static final int power(int base, int exponent) {
        int result = 1;

        for (int i = 0; i < exponent; ++i) {
            result *= base;
        }

        return result;
    }


    private static final int getLandingRow() {
        int x = player.getX();
        int y = player.getY();
        return (tileAt(x, y) & '耀') != 0 ? (y + GameCanvas.spareValue) % 10 : -1;
    }

    private static final int tileAt(int x, int y) {
        int col = (x + GameCanvas.spareCounter) / 10;
        int row = (y + GameCanvas.spareValue) / 10;

        return col >= 0 && col < gridCols && row >= 0 && row < gridRows ? cells[col + row * gridCols] : (row >= gridRows ? '耀' : 0);
    }

    private static final boolean isSolidAt(int x, int y) {
        int tileBits = tileAt(x, y);
        return tileBits == 0 ? false : (tileBits & '耀') != 0;
    }

    private static final boolean hasObjectType(int type) {
        for (int i = 0; i < entryCount; i++) {
            if (type == objectTypes[i]) {
                return true;
            }
        }
        return false;
    }

    private static final boolean isOnScreen(int index) {
        Sprite actor = actors[index];
        int x = actor.getX();
        int center = x + actor.getFrameWidth() / 2;
        return center > 0 && center < GameCanvas.screenWidth;
    }

    public static void tickTimer(int amount) {
        if (!cameraFollowing && !GameCanvas.options[1] && pendingKey == -1) {
            energy -= amount;
            if (energy >= 0) {
                attackType = 6;
                attackCooldown = 0;
                animSpeed = frameLengths.length;
                attackCombo = 0;
                lastActionTime = 0;
            } else {
                energy = 0;
                pendingKey = 1;
                attackType = 7;
                attackCooldown = 0;
                animSpeed = angleTable.length;
                GameCanvas.playSound(3);
            }
        }
    }
    private static final void updateState() {
        drawDelay = -1;
        bottomCursor = -1;
        switch (gameState) {
            case 2:
                if (GameCanvas.timers[6] > 3000 && GameCanvas.consumeFlag(16)) {
                    savedStage = baseTime + multipliers[GameCanvas.difficulty] * collected + 500 * bonusCount;
                    GameCanvas.nextLevel();
                }
                break;
            case 5:
                drawDelay = 12;
                bottomCursor = 17;
                if (GameCanvas.consumeFlag(6)) {
                    pendingKey = -1;
                    bonusCounter = 0;
                    level = bonusTable[5];
                    comboIndex = 0;
                    gameState = 0;
                    cameraFollowing = true;
                    player.visible = true;
                    player.stopped = false;
                    energy = baseSpeed;
                    collected = 0;
                    finishX = GameCanvas.stepCounter + 30;
                } else if (GameCanvas.consumeFlag(7)) {
                    GameCanvas.timers[3] = 3000;
                    gameState = 4;
                }
                break;
            case 9:
                break;
            default:
                drawDelay = 15;
                if (GameCanvas.consumeFlag(6)) {
                    GameCanvas.stopSound();
                    savedStage = baseTime;
                    resetMenu();
                    setStage(1);
                    GameCanvas.screenState = 3;
                    GameCanvas.clearKeyFlags();
                } else {
                    try {
                        int movingRight = 0;
                        int movingLeft = 0;
                        animTick++;
                        if (animSpeed != 0) {
                            ++attackCooldown;
                            if (attackCooldown >= animSpeed) {
                                if (pendingKey == -1) {
                                    attackType = 0;
                                    animSpeed = 0;
                                    attackCooldown = 0;
                                    attackCombo = 0;
                                    attackReady = -1;
                                } else {
                                    attackCooldown = animSpeed - 1;
                                }
                            }
                        }

                        if (pendingKey == -1) {
                            if (GameCanvas.isFlagSet(3) || GameCanvas.isFlagSet(15)) {
                                player.flipped = true;
                                boolean canMove = canMove(true);
                                movingLeft = 1;
                                if (canMove) {
                                    int newX = player.getX() - moveStep;
                                    if (newX >= 20) {
                                        player.setX(newX);
                                    }
                                }

                                if (!canMove) {
                                    int landingRow = getLandingRow();
                                    if (landingRow != -1) {
                                        resetPlayer(landingRow);
                                        animMode = 0;
                                        animPeriod = 4;
                                    }
                                }
                            }

                            if (GameCanvas.isFlagSet(4) || GameCanvas.isFlagSet(17)) {
                                player.flipped = false;
                                boolean canMove = canMove(false);
                                movingRight = 1;
                                if (canMove) {
                                    int newX = player.getX() + moveStep;
                                    if (newX <= GameCanvas.screenWidth - 20) {
                                        player.setX(newX);
                                    }
                                }

                                if (!canMove) {
                                    int landingRow = getLandingRow();
                                    movingRight = 0;
                                    if (landingRow != -1) {
                                        resetPlayer(landingRow);
                                        animMode = 0;
                                        animPeriod = 4;
                                    }
                                }
                            }

                            if (GameCanvas.consumeFlag(1) || GameCanvas.consumeFlag(13)) {
                                if (checkClearance()) {
                                    if (player.tick == 0) {
                                        player.tick = 1;
                                        player.speed = 0;
                                    }
                                }
                            }

                            if (GameCanvas.consumeFlag(2) || GameCanvas.consumeFlag(19)) {
                                if (!player.stopped) {
                                    player.stopped = true;
                                } else {
                                    checkClearance();
                                }
                            }

                            // The player's screen y is held at ceilingLimit by moving the vertical
                            // scroll by the excess (sprites keep world positions), with hudX moving
                            // the opposite way.
                            // Downward scrolling stops at maxHeight, where hudX is set to a fixed
                            // position.
                            if (player.getY() >= ceilingLimit) {
                                if (player.getY() > ceilingLimit && GameCanvas.spareValue < maxHeight) {
                                    int delta = player.getY() - ceilingLimit;
                                    GameCanvas.spareValue += delta;
                                    hudX -= delta;
                                    if (GameCanvas.spareValue > maxHeight) {
                                        GameCanvas.spareValue = maxHeight;
                                        hudX = GameCanvas.screenHeight - bgHeight - 20 + 4;
                                    }
                                }
                            } else {
                                int delta = -(ceilingLimit - player.getY());
                                GameCanvas.spareValue += delta;
                                hudX = hudX - delta;
                            }
                            if (GameCanvas.spareValue > maxHeight) {
                                GameCanvas.spareValue = maxHeight;
                            }

                            int playerX = player.getX();
                            if (!player.flipped) {
                                int rightLimit = GameCanvas.screenWidth - 30;
                                if (lastKey == -1) {
                                    int scroll = 0;
                                    if (playerX > defaultMaxTime + 40) {
                                        scroll = moveStep + 6;
                                    } else if (playerX > defaultMaxTime + 10) {
                                        scroll = moveStep;
                                    }

                                    GameCanvas.spareCounter += scroll;
                                    if (GameCanvas.spareCounter > maxScroll2) {
                                        GameCanvas.spareCounter = maxScroll2;
                                        if (player.getX() > rightLimit) {
                                            player.setX(rightLimit);
                                        }
                                    }
                                } else if (player.getX() > rightLimit) {
                                    player.setX(rightLimit);
                                }
                            } else if (lastKey == -1 && playerX < defaultMaxTime) {
                                // Scrolling back is limited to how far spareCounter is above
                                // spareNumber. With spareCounter 50, spareNumber 40 and a distance
                                // of 15, it scrolls by 10 and stops at 40.
                                int scroll = GameCanvas.spareCounter - GameCanvas.spareNumber;
                                int distance = defaultMaxTime - playerX;
                                if (distance <= scroll) {
                                    scroll = distance;
                                }

                                GameCanvas.spareCounter -= scroll;
                            }

                            if (player.stopped && movingLeft == 0 && movingRight == 0) {
                                animMode = 2;
                                animPeriod = 2;
                                animTick = 0;
                            } else {
                                if (movingLeft != 0) {
                                    if (player.stopped) {
                                        animMode = 2;
                                        animPeriod = 2;
                                    } else {
                                        animMode = 1;
                                        animPeriod = 6;
                                    }

                                    animTick %= animPeriod;
                                } else if (movingRight != 0) {
                                    if (player.stopped) {
                                        animMode = 2;
                                        animPeriod = 2;
                                    } else {
                                        animMode = 1;
                                        animPeriod = 6;
                                    }

                                    animTick %= animPeriod;
                                } else if (pendingKey == -1) {
                                    animMode = 0;
                                    animPeriod = 4;
                                    animTick %= animPeriod;
                                }
                            }

                            if (GameCanvas.isFlagSet(5) || GameCanvas.isFlagSet(8) || GameCanvas.isFlagSet(12) || GameCanvas.isFlagSet(14)) {
                                int hit = 0;
                                if (isActive()) {
                                    int lastHit = -1;

                                    for (int index = 0; index < 8; ++index) {
                                        Sprite actor = actors[index];
                                        if (actor.active) {
                                            boolean hittable = false;
                                            if (actor.repeat != 14) {
                                                if (actor.repeat == 17) {
                                                    hittable = actor.duration == 0;
                                                } else {
                                                    hittable = actor.repeat == 0 && actor.currentSeq != 2 && actor.currentSeq != 8 && actor.loopCount != -1;
                                                }
                                            } else {
                                                hittable = actor.currentSeq != 3;
                                            }

                                            if (hittable && findCollidingBox(actor, player) != -1) {
                                                lastHit = index;
                                                stepUnit(index, -15);
                                            }
                                        }
                                    }

                                    if (lastHit != -1) {
                                        GameCanvas.clearKeyFlag(5);
                                        GameCanvas.clearKeyFlag(8);
                                        GameCanvas.clearKeyFlag(12);
                                        hit = 1;
                                        GameCanvas.clearKeyFlag(14);
                                    }

                                    if (hit != 0) {
                                        attackType = 1;
                                        animSpeed = 4;
                                        attackCooldown = 0;
                                        return;
                                    }
                                }
                            }

                            if ((GameCanvas.isFlagSet(5) || GameCanvas.isFlagSet(8)) && isActive()) {
                                if (attackCombo == 0) {
                                    if (GameCanvas.stepCounter >= lastActionTime + cooldownTable[comboIndex]) {
                                        lastActionTime = GameCanvas.stepCounter;
                                        attackCombo = 0;
                                        if (attackType == 5) {
                                            if (attackCooldown > attackReady) {
                                                attackCooldown = attackReady;
                                            }
                                        } else {
                                            attackType = 5;
                                            animSpeed = 4;
                                            attackCooldown = 0;
                                            attackReady = animSpeed >> 1;
                                        }
                                    }
                                } else {
                                    attackType = 5;
                                }
                            } else if ((GameCanvas.isFlagSet(12) || GameCanvas.isFlagSet(14)) && isActive()) {
                                if (attackCombo == 0) {
                                    if (checkClearance() && GameCanvas.stepCounter >= lastActionTime + cooldownTable[comboIndex]) {
                                        lastActionTime = GameCanvas.stepCounter;
                                        attackCombo = 0;
                                        player.stopped = false;
                                        if (attackType != 2 && attackType != 8) {
                                            animSpeed = 4;
                                            attackReady = animSpeed >> 1;
                                            attackCooldown = 0;
                                        } else if (attackCooldown > attackReady) {
                                            attackCooldown = attackReady;
                                        }

                                        attackType = 2;
                                    }
                                } else {
                                    attackType = 2;
                                }
                            } else if ((GameCanvas.consumeFlag(18) || GameCanvas.consumeFlag(20)) && isActive() && GameCanvas.stepCounter >= lastActionTime + cooldownTable[comboIndex]) {
                                lastActionTime = GameCanvas.stepCounter;
                                if (attackType != 4 && attackType != 9) {
                                    animSpeed = 4;
                                    attackReady = animSpeed >> 1;
                                    attackCooldown = 0;
                                } else if (attackCooldown > attackReady) {
                                    attackCooldown = attackReady;
                                }

                                attackType = 4;
                            }

                            if (GameCanvas.isFlagSet(11) && attackType == 0) {
                                if (GameCanvas.stepCounter > lastActionTime + cooldownTable[8]) {
                                    lastActionTime = GameCanvas.stepCounter;
                                    attackCombo = 0;
                                    int spawnX = player.getX();
                                    int spawnY = player.getY() - (player.getHeight() >> 1);
                                    int velocityX;
                                    if (player.flipped) {
                                        velocityX = -amountConst;
                                    } else {
                                        velocityX = amountConst;
                                    }

                                    int velocityY = -(avConst * 5) / 2;
                                    if (level > 0) {
                                        spawnCreature(8, spawnX, spawnY, velocityX, velocityY, true);
                                        --level;
                                        attackType = 3;
                                        animSpeed = 3;
                                        attackCooldown = 0;
                                    }
                                }
                            }

                            if (animMode != 0 && movingLeft == 0 && movingRight == 0 && attackType == 0) {
                                animMode = 0;
                                animPeriod = 4;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
        }
    }

    public static final void update() {

        try {
            switch (gameState) {
                //<editor-fold defaultstate="collapsed" desc="ST_INGAME">
                case 0:
                    assignCells();
                    boolean locked = false;
                    if (paused) {
                        if (activeCount != 0) {
                            for (int x = 0; x < 8; x++) {
                                if (actors[x].active && actors[x].repeat != 17) {
                                    hintY = -1;
                                    locked = true;
                                }
                            }
                        }
                    } else {
                        hintY = -1;
                        locked = true;
                    }
                    if (!locked && lastKey != -1) {
                        if (cursor != itemEnabled.length) {
                            hintY = GameCanvas.stepCounter + 20;
                        } else {
                            hintY = -1;
                        }
                        lastKey = -2;
                        hoverIndex = -1;
                    }
                    updateState();
                    if (GameCanvas.stepCounter >= finishX) {
                        cameraFollowing = false;
                    }
                    if (player.stopped) {
                        moveStep = 3;
                    } else {
                        moveStep = 6;
                    }
                    playerUpdate:
                    {
                        if (pendingKey != -1) {
                            pendingKey++;
                            if (pendingKey > angleTable.length + 20) {
                                if (gameState != 4) {
                                    if (GameCanvas.savedSlot != 0) {
                                        GameCanvas.savedSlot--;
                                        gameState = 5;
                                    } else {
                                        GameCanvas.timers[3] = 3000;
                                        gameState = 4;
                                    }
                                }
                                break playerUpdate;
                            }
                        }
                        if (player.tick != 0) {
                            if (player.speed <= 6) {
                                if (player.speed <= 5) {
                                    player.tick = 1;
                                    if ((tileAt(player.getX(), player.getY() - player.getFrameHeight() / 4) & 0x2000) == 0) {
                                        player.setY(player.getY() - bossTimerLimit);
                                    } else {
                                        player.speed = 5;
                                        player.tick = 2;
                                    }
                                } else {
                                    player.tick = 2;
                                }
                            } else {
                                player.tick = 3;
                            }
                            player.speed++;
                        } else if (!player.ended) {
                            switch (3) {
                                case 1:
                                    player.speed = 4;
                                    break;
                                case 2:
                                    player.speed = 5;
                                    break;
                                case 3:
                                    player.speed = 6;
                                    break;
                                default:
                                    break;
                            }
                            player.tick = 3;
                        }
                        int y = getLandingRow();
                        if (animMode == 7) {
                            y = -1;
                        }
                        if (player.posY < bottomLimit2) {
                            if (y == -1 && player.tick == 0) {
                                player.tick = 3;
                                player.speed = 8;
                            } else if (y == -1 && player.tick != 1) {
                                if (player.posY < bottomLimit2) {
                                    player.setY(player.getY() + GameCanvas.frameTicks);
                                }
                            }
                        } else {
                            player.posY = bottomLimit2;
                            if (player.tick > 0) {
                                resetPlayer(0);
                                if (pendingKey == -1) {
                                    player.currentSeq = -1;
                                    player.frame = defaultTable[0];
                                }
                            }
                            player.ended = true;
                        }
                        int xy = getLandingRow();
                        if (xy != -1) {
                            if (player.tick != 1) {
                                resetPlayer(xy);
                            }
                        }
                        if ((xy = findTarget(player, 0)) != -1) {
                            tickTimer(kindAnimation[effectPool[xy].repeat]);
                        }
                    }
                    player.frame = getItemValue();
                    if (attackCooldown == attackReady && animSpeed != 0) {
                        if (attackCombo % 3 == 0) {
                            int add;
                            if (attackCombo == 0) {
                                add = 0;
                            } else {
                                add = attackCombo / 3 % 3;
                                if (add != 0) {
                                    add = (add * 2 - 3) * 2;
                                }
                            }
                            switch (attackType) {
                                case 2:
                                    int fr = getItemValue();
                                    spawnCreature(comboIndex,
                                            player.horizontalCenter(fr, 0) + add,
                                            player.getBoxTop(0, fr) - 12,
                                            0, -avConst, true);
                                    break;
                                case 4:
                                    fr = getItemValue();
                                    spawnCreature(comboIndex,
                                            player.horizontalCenter(fr, 0) + add,
                                            player.getBoxBottom(0, fr),
                                            0, avConst, true);
                                    break;
                                case 5:
                                    fr = getItemValue();
                                    spawnCreature(comboIndex,
                                            player.facingEdge(fr, 0)
                                            + ((player.flipped) ? -12 : 12),
                                            player.verticalCenter(fr, 0) + add - 5,
                                            ((player.flipped) ? -amountConst : amountConst), 0, true);
                                    break;
                            }
                        }
                        if (comboIndex == 1
                                && attackType != 1
                                && attackType != 6
                                && attackType != 7
                                && (!player.stopped || attackType == 5)) {
                            attackCombo++;
                            if (attackCombo >= 15) {
                                attackCombo = 0;
                            } else {
                                attackCooldown = attackReady - 1;
                            }
                        } else {
                            attackCombo = 0;
                        }
                    }
                    updateSprites();
                    updateProjectiles();
                    updateEffects();
                    updatePickups();
                    if (bgTileWidth > 0) {
                        if (vx == 0) {
                            bgOffsetX = -((GameCanvas.spareCounter << 7) % (bgTileWidth << 8));
                        } else {
                            bgOffsetX += vx;
                            bgOffsetX %= (bgTileWidth << 8);
                        }
                        if (fgTileWidth != 0) {
                            if (vy == 0) {
                                maxScroll = -((GameCanvas.spareCounter << 7) % (fgTileWidth << 8));
                            } else {
                                maxScroll += vy;
                                maxScroll %= (fgTileWidth << 8);
                            }
                        }
                    }
                    player.advanceFrame();
                    if (cameraLockX >= GameCanvas.stepCounter) {
                        cameraOffsetX = -nextRandom(initialTargetTable[0]);
                        cameraOffsetY = -nextRandom(initialTargetTable[0]);
                    }
                    if (player.posX >= levelPixelWidth - (GameCanvas.screenWidth >> 1)) {
                        if (activeCount == 0) {
                            openPanel();
                        } else {
                            int planes = 0;
                            for (int p = 0; p < 8; p++) {
                                if (actors[p].active && actors[p].repeat == 17) {
                                    planes++;
                                }
                            }
                            if (activeCount == planes) {
                                openPanel();
                            }
                        }
                    }
                    flagSet = true;
                    if (0 != GameCanvas.spareFlag) {
                        GameCanvas.spareFlag--;
                    }
                    if (lastKey == -2) {
                        lastKey = -1;
                        return;
                    }
                    break;
                //</editor-fold>
                //<editor-fold defaultstate="collapsed" desc="ST_LEVEL ANIMATION">
                case 2:
                case 5:
                    updateState();
                    return;
                //</editor-fold>
                //<editor-fold defaultstate="collapsed" desc="ST_DEAD & ST_USED SUPER">
                case 4:
                case 9:
                    updateSprites();
                    updateProjectiles();
                    updateEffects();
                    updatePickups();
                    player.advanceFrame();
                    if (GameCanvas.timers[3] == 0) {
                        if (gameState == 9) {
                            GameCanvas.timers[6] = 0;
                            bgTileWidth = 0;
                            bgImage = null;
                            gameState = 2;
                        } else if (gameState == 4) {
                            savedStage = baseTime;
                            if (GameCanvas.savedSlot != 0) {
                                GameCanvas.reloadLevel();
                                initState();
                            } else {
                                GameCanvas.failLevel();
                            }
                        }
                    }
                    break;
                //</editor-fold>
            }
        } catch (Throwable ignored) {
        }
    }

    public static final void loadStage() {
        System.gc();
        switch (GameCanvas.phase) {
            case 3:
                //<editor-fold defaultstate="collapsed" desc="Case 3 estructuras de juego">
                levelIndex = GameCanvas.level - 1;
                short systemT = levelTable[levelIndex][2];
                if (systemT != -1) {
                    bgImage = GameCanvas.loadImageSafe(counters[systemT] + ".png", null);
                    bgTileWidth = bgImage.getWidth();
                    bgHeight = bgImage.getHeight();
                } else {
                    bgTileWidth = bgHeight = 0;
                }
                int fgIndex = levelTable[levelIndex][3];
                bgFlipped = false;
                if (fgIndex != -1) {
                    if (fgIndex < 0) {
                        bgFlipped = true;
                        fgIndex = -fgIndex;
                    }
                    backgroundImage = GameCanvas.loadImageSafe(
                            counters[fgIndex] + ".png", null);
                    fgTileWidth = backgroundImage.getWidth();
                    backgroundImage.getHeight();
                } else {
                    fgTileWidth = 0;
                }
                hudX = GameCanvas.screenHeight - bgHeight - 20 + 4;
                animFrame = GameCanvas.screenWidth - 80 - 1;
                hudStep = 1;
                barY = hudStep + GameCanvas.getFontHeight();
                barX = 1;
                hudOffsetB = animFrame + 2;
                //</editor-fold>
                break;
            case 4:
                //<editor-fold defaultstate="collapsed" desc="4 Sprites">
                spriteSheet = GameCanvas.loadImageSafe(counters[levelTable[levelIndex][0]] + ".png", null);
                //</editor-fold>
                break;
            case 5:
                //<editor-fold defaultstate="collapsed" desc="5 Coliciones">
                DataInputStream dis = null;
                try {
                    dis = GameCanvas.openStream(counters[levelTable[levelIndex][1]] + ".lvl");
                    layerTotal = (layerCount = dis.readByte()); // layers of the collisions
                    gridCols = dis.readShort(); // width of the collisions
                    gridRows = dis.readShort(); // height of the collisions
                    cells = new short[layerCount * gridCols * gridRows];
                    short lcl_cell_5;
                    int acol_5 = 0;
                    for (int lcl_i_5 = 0; lcl_i_5 < layerCount; lcl_i_5++) { //layers
                        if (lcl_i_5 != 0) {
                            dis.readShort();
                            dis.readShort();
                        }
                        // normal
                        for (int y_row = 0; y_row < gridRows - 1; y_row++) {
                            for (int x_col = 0; x_col < gridCols; x_col++) {
                                lcl_cell_5 = dis.readShort();
                                cells[acol_5++] = lcl_cell_5;
                            }
                        }
                        // the last row is marked with the high bit
                        for (int x_col = 0; x_col < gridCols; x_col++) {
                            lcl_cell_5 = dis.readShort();
                            lcl_cell_5 |=  0x8000;
                            cells[acol_5++] = lcl_cell_5;
                        }
                    }
                    final int readInt = dis.readInt();
                    bgFillColor = readInt;
                    final int readInt2 = dis.readInt();
                    bgLineColor = readInt2;
                    int hvx = - ((int)
                            (((short) dis.readShort()) * 10));
                    int hvy = - ((int)
                            (((short) dis.readShort()) * 10));
                    vx = hvx;
                    vy = hvy;
                    
                    byte byte_5_0 = dis.readByte();
                    byte byte_5_1 = dis.readByte();
                    int counter = (byte_5_0 & 128) != 0 && bgImage != null ? ((gridRows * 10) - bgImage.getHeight()) - (byte_5_0 & 127) : (byte_5_0 & 127);
                    bgOffsetY = counter;
                    int counter2 = (byte_5_1 & 128) != 0 && backgroundImage != null ? ((gridRows * 10) - backgroundImage.getHeight()) - (byte_5_1 & 127) : (byte_5_1 & 127);
                    fgOffsetY = counter2;
                    maxScroll2 = ((gridCols - 2) * 10) - GameCanvas.screenWidth;
                    levelPixelWidth = gridCols * 10;
                    entryCount = dis.readByte() & 0xFF;
                    objectTypes = new byte[entryCount];
                    codeTable = new short[entryCount];
                    delays = new short[entryCount];
                    groupIds = new byte[entryCount];
                    bufferBytes = new byte[entryCount];
                    colorData = new byte[entryCount];
                    itemEnabled = new boolean[entryCount];
                    collisionFlags = new boolean[entryCount];
                    frameDelays = new byte[entryCount];
                    int objAt = 0;
                    GameCanvas.spareByte = 0;
                    for (int lcl_i_5 = 0; lcl_i_5 < entryCount; lcl_i_5++) {
                        int lcl_model5 = dis.readInt();
                        int objectType = lcl_model5 >> 27 & 31;
                        int delay = lcl_model5 & 31;
                        int posX = lcl_model5 >> 14 & 31;
                        int flippedByte = lcl_model5 >> 13 & 1;
                        int codeLookup = lcl_model5 >> 19 & 255;
                        int groupEntry = lcl_model5 >> 10 & 7;
                        int dataByte = lcl_model5 >> 5 & 0x1f;
                        byte height, width;
                        if ((dataByte & 16) == 0) {
                            height = 127;
                            width = (byte) (dataByte & 15);
                        } else {
                            height = (byte) (dataByte & 15);
                            width = 0;
                        }
                        if (groupEntry > GameCanvas.spareByte) {
                            GameCanvas.spareByte = (byte) groupEntry;
                        }
                        // some object types are replaced by others
                        if (objectType == 15) {
                            objectType = 16;
                        }
                        if (objectType == 5) {
                            objectType = 16;
                        }
                        if (objectType == 7) {
                            objectType = 6;
                        }
                        if (objectType == 10) {
                            objectType = 0;
                        }
                        objectTypes[objAt] = (byte) objectType;
                        if (objectType > 3
                                && objectType != 17
                                && objectType != 23
                                && objectType != 25
                                && objectType != 26
                                && objectType != 6
                                && objectType != 7
                                && objectType != 15
                                && objectType != 10
                                && objectType != 5
                                && objectType != 14
                                && objectType != 16) {
                            objectTypes[objAt] = 0;
                        }
                        codeTable[objAt] = (short) codeLookup;
                        delays[objAt] = (short) posX;
                        groupIds[objAt] = (byte) groupEntry;
                        itemEnabled[objAt] = false;
                        bufferBytes[objAt] = width;
                        colorData[objAt] = height;
                        collisionFlags[objAt] = (flippedByte == 1);
                        frameDelays[objAt] = (byte) delay;
                        objAt++;
                    }
                    triggerCount = dis.readByte() & 0xFF;
                    for (int int_i_0 = 0; int_i_0 < triggerCount; int_i_0++) {
                        dis.readInt();
                    }
                    cursorBaseX = !hasObjectType(25) ? 110 : 50;
                    defaultMaxTime = 40;
                } catch (Throwable throwable_5) {
                    try {
                        dis.close();
                        throw throwable_5;
                    } catch (Throwable throwable_63) {
                    }
                    break;
                }
                try {
                    dis.close();
                    System.gc();
                } catch (Throwable throwable_7) {
                }
                //</editor-fold>
                break;
            case 6:
                try {
                    GameCanvas.loadSpriteSheet(2, "allen", true, 54, 50);
                } catch (IOException ex) {
                }
                break;
            case 7:
                try {
                    if (hasObjectType(0) || hasObjectType(1) || hasObjectType(2) || hasObjectType(3)) {
                        GameCanvas.loadSpriteSheet(8, "soldier", true, 42, 42);
                    }
                    ((Canvas) MainMidlet.engine).repaint();
                    ((Canvas) MainMidlet.engine).serviceRepaints();
                } catch (IOException ex) {
                }
                break;
            case 8:
                ((Canvas) MainMidlet.engine).repaint();
                ((Canvas) MainMidlet.engine).serviceRepaints();
                break;
            case 9:
                try {
                    if (hasObjectType(6)) {
                        GameCanvas.loadSpriteSheet(4, "tank", true, 68, 72);
                    }
                    if (hasObjectType(16) || hasObjectType(23)) {
                        GameCanvas.loadSpriteSheet(27, "ufo", false, 33, 40);
                    }
                    ((Canvas) MainMidlet.engine).repaint();
                    ((Canvas) MainMidlet.engine).serviceRepaints();
                } catch (IOException ex) {
                }
                break;
            case 10:
                ((Canvas) MainMidlet.engine).repaint();
                ((Canvas) MainMidlet.engine).serviceRepaints();
                break;
            case 11:
                ((Canvas) MainMidlet.engine).repaint();
                ((Canvas) MainMidlet.engine).serviceRepaints();
                break;
            case 12:
                try {
                    GameCanvas.loadSpriteSheet(15, "bullet", false, 30, 30);
                    if (hasObjectType(17)) {
                        GameCanvas.loadSpriteSheet(10, "prisoner", false, 44, 44);
                    }
                    ((Canvas) MainMidlet.engine).repaint();
                    ((Canvas) MainMidlet.engine).serviceRepaints();
                } catch (IOException ex) {
                }
                break;
            case 13:
                ((Canvas) MainMidlet.engine).repaint();
                ((Canvas) MainMidlet.engine).serviceRepaints();
                break;
            case 14:
                gameState = 0;
                bossTimerLimit = 500 * 80 / 100 / 100;
                GameCanvas.options[1] = false;
                break;
            case 15:
                //<editor-fold defaultstate="collapsed" desc="Case 15 Initial">
                player = new Sprite(2);
                player.flipOrigin = true;
                player.stride = 3;
                player.indexMap = new byte[3];
                player.indexMap[0] = 0;
                player.indexMap[1] = 1;
                player.indexMap[2] = 2;
                for (int int_i_5 = 0; int_i_5 < entryCount; int_i_5++) {
                    itemEnabled[int_i_5] = false;
                }
                actors = new Sprite[8];
                activeCount = 0;
                for (int int_i_5 = 0; int_i_5 < actors.length; int_i_5++) {
                    actors[int_i_5] = new Sprite(8);
                    actors[int_i_5].resetState();
                    actors[int_i_5].active = false;
                }
                effectPool = new Sprite[6];
                for (int int_i_5 = 0; int_i_5 < effectPool.length; int_i_5++) {
                    effectPool[int_i_5] = new Sprite(15);
                    effectPool[int_i_5].active = false;
                }
                effectSprites = new Sprite[10];
                for (int int_i_5 = 0; int_i_5 < effectSprites.length; int_i_5++) {
                    effectSprites[int_i_5] = new Sprite(15);
                    effectSprites[int_i_5].active = false;
                }
                enemySprites
                        = new Sprite[2];
                for (int int_i_5 = 0; int_i_5 < enemySprites.length; int_i_5++) {
                    enemySprites[int_i_5] = new Sprite(14);
                    enemySprites[int_i_5].active = false;
                }
                //</editor-fold>
                break;
            default:
                break;
        }
        GameCanvas.progress += 6;
        ((Canvas) MainMidlet.engine).repaint();
        ((Canvas) MainMidlet.engine).serviceRepaints();
    }

    /**
     * Looks for an active, visible sprite of the effect pool that overlaps the given one;
     * returns its index or -1.
     */
    private static final int findTarget(Sprite of, int type) {
        // checks all of the pooled sprites if they can crash with this one.
        int deep = 6;
        while (deep != 0) {
            deep--;
            Sprite whitActor = effectPool[deep];
            if (whitActor != of && whitActor.active && whitActor.visible) {
                int j = findCollidingBox(whitActor, of);
                if (j != -1) {
                    whitActor.tick = j;
                    if ((type == 0 && whitActor.delay == 1)
                            || (type == 1 && whitActor.delay == 0)) {
                        switch (whitActor.repeat) {
                            case 3:
                                if (of.repeat == 0) {
                                    of.loopCount = 1;
                                }
                                break;
                            case 4:
                            case 5:
                                break;
                            case 8:
                                whitActor.visible = false;
                                if (of.repeat == 0) {
                                    of.loopCount = 1;
                                }
                                break;
                            default:
                                if (type != 3) {
                                    whitActor.visible = false;
                                }
                                break;
                        }
                        switch (whitActor.repeat) {
                            case 2:
                            case 8:
                            case 11:
                            case 13:
                                spawnProjectile(0, whitActor.getX(), whitActor.getY(), true);
                                break;
                            case 9:
                                spawnProjectile(0, whitActor.getX(), whitActor.getY(), true);
                                return deep;
                            default:
                                break;
                        }
                        return deep;
                    }
                }
            }
        }
        return -1;
    }

    private static final void updateEffects() {
        int index = 10;
        while (index != 0) {
            index--;
            Sprite effect = effectSprites[index];
            if (effect.active) {
                effect.posX += effect.extents[0];
                effect.posY += effect.extents[1];
                effect.setX(effect.posX - GameCanvas.spareCounter);
                effect.setY(effect.posY - GameCanvas.spareValue);
                switch (effect.repeat) {
                    case 11:
                    case 12:
                    case 13:
                        effect.extents[1] += avConst / 800;
                        break;
                }
                effect.advanceFrame();
                if (effect.currentSeq == -1
                        || (GameCanvas.stepCounter > effect.lastSeq
                        && effect.lastSeq != -1)) {
                    effect.active = false;
                }
            }
        }
    }

    private static void runCommand(int context, int command, int arg) {
        switch (command) {
            case 0:
                break;
            case 1: { // Up command
                if (cursorIndex > 0) {
                    cursorIndex--;
                    if (cursorIndex < firstLine) {
                        firstLine = firstLine - 1;
                    }
                } else { // wrap to the end of the lines
                    cursorIndex = lastLineIndex - 1;
                    firstLine = lastLineIndex - linesPerPage;
                    if (firstLine < 0) {
                        firstLine = 0;
                    }
                }
                if (queueCount > 0) {
                    queueCount--;
                    return;
                }
                break;
            }
            case 2: { // Down command
                if (cursorIndex < lastLineIndex - 1) {
                    cursorIndex++;
                    if (cursorIndex > lastVisible) {
                        firstLine++;
                    }
                } else { // wrap to the first line
                    cursorIndex = 0;
                    firstLine = 0;
                    lastVisible = firstLine + linesPerPage;
                }
                if (!listAtEnd && queueCount < 0 - 1) {
                    queueCount++;
                    return;
                }
                break;
            }
            case 3: { // OK on the selected item
                if (commandIds != null) {
                    // Runs the command stored for the highlighted line with its stored argument.
                    // commandIds and lineWidths are read at the same index, so both must hold an
                    // entry for every selectable line.
                    runCommand(context, commandIds[cursorIndex], lineWidths[cursorIndex]);
                    return;
                }
                break;
            }
            case 4: { // Set stage
                setStage(arg);
                return;
            }
            case 5: { // Moves down the highlighted item
                if (!listAtEnd && menuPosition < itemLabels.length - 1) {
                    menuPosition++;
                    return;
                }
                break;
            }
            case 6: { // Moves up the highlighted item
                if (menuPosition > 0) {
                    menuPosition--;
                    return;
                }
                break;
            }
            case 7: {
                resetMenu();
                GameCanvas.screenState = arg;
                break;
            }
            case 134: {
                if (0 == 0) {
                    textBuffer.toString();
                    return;
                }
                altTextBuffer.toString();
                return;
            }
            default:
                handleCommand(command, arg);
                return;
        }
    }

    public BoardRenderer(byte stage) {
        if (itemKinds == null) {
            itemKinds = new int[32];
            itemSizes = new int[32];
            flagsCache = new int[32];
            historyCount = 0;
        }
        arrowImage = GameCanvas.loadImage("menuArrows.png");
        if (arrowImage != null) {
            arrowWidth = (byte) arrowImage.getWidth();
            arrowHeight = (byte) arrowImage.getHeight();
        }
        GameCanvas.clearKeyFlags();
        GameCanvas.loadLanguage();
        setStage(stage);
    }

    public static final void resetMenu2() {
        enemyCleanupFrame = false;
        animMode = 0;
        attackType = 0;
        animTick = 0;
        animPeriod = 0;
        attackCooldown = 0;
        animSpeed = 0;
        attackCombo = 0;
        activeCount = 0;
        offsetY = 0;
        hoverIndex = -1;
        paused = false;
        bottomLimit2 = gridRows * 10;
        maxHeight = bottomLimit2 - (GameCanvas.screenHeight - 0);
        GameCanvas.spareCounter = 0;
        bottomLimit = bottomLimit2 - 10;
        ceilingLimit = (GameCanvas.screenHeight - 0 - 0) / 4 + 0;
        bgOffsetX = 0;
        maxScroll = 0;
        GameCanvas.spareNumber = 0;
        GameCanvas.spareValue = maxHeight;
        visibleColumns = GameCanvas.screenWidth / 10 + 2;
        viewHeight = (GameCanvas.screenHeight - 0 - 0) / 10 + 2;
        player.alive = true;
        cameraTile = -1;
        cameraFollowing = false;
        player.flipped = false;
        player.stopped = false;
        stageCounter = 6;
        pendingKey = -1;
        player.visible = true;
        player.frame = 0;
        player.currentSeq = -1;
        player.posX = defaultMaxTime;
        player.posY = cursorBaseX;
        lastActionTime = 0;
        gameState = 0;
        GameCanvas.spareFlag = 2;
        scrollOffset2 = countTiles();
        collected = 0;
        bonusCount = 0;
        baseTime = GameCanvas.subLevel;
        animIndex = -1;
        aimIndex = -1;
        GameCanvas.stepCounter = 0;
        GameCanvas.clearKeyFlags();
        cameraLockX = -1;
        GameCanvas.timers[1] = 0;
        hintY = 20;
        lastKey = -1;

        for (int i = 0; i < 6; i++) {
            effectPool[i].active = false;
        }

        for (int i = 0; i < 10; i++) {
            effectSprites[i].active = false;
        }

        for (int i = 0; i < 8; i++) {
            actors[i].active = false;
            actors[i].lastFrame = -1;
        }

        for (int i = 0; i < 2; i++) {
            enemySprites[i].active = false;
        }

        // Every entry of the level waits to be spawned again, from the first one.
        cursor = 0;
        for (int i = 0; i < entryCount; i++) {
            itemEnabled[i] = false;
        }

        assignCells();
    }

    public static final void releaseResources() {
        // release all the resources
        try {
            if (enemySprites != null) {
                for (int i = 1; i >= 0; i--) {
                    enemySprites[i].release();
                    enemySprites[i] = null;
                }

                enemySprites = null;
            }

            if (effectSprites != null) {
                for (int i = 9; i >= 0; i--) {
                    effectSprites[i].release();
                    effectSprites[i] = null;
                }

                effectSprites = null;
            }

            if (effectPool != null) {
                for (int i = 5; i >= 0; i--) {
                    effectPool[i].release();
                    effectPool[i] = null;
                }

                effectPool = null;
            }

            if (actors != null) {
                for (int i = 7; i >= 0; i--) {
                    actors[i].release();
                    actors[i] = null;
                }

                actors = null;
            }

            Sprite.removeSprite(10);
            Sprite.removeSprite(27);
            Sprite.removeSprite(4);
            Sprite.removeSprite(8);
            Sprite.removeSprite(2);
            Sprite.removeSprite(15);
            colorData = null;
            collisionFlags = null;
            itemEnabled = null;
            bufferBytes = null;
            objectTypes = null;
            tileBytes = null;
            positions = null;
            codeTable = null;
            groupIds = null;
            delays = null;
            tileImage = null;
            backgroundImage = null;
            overlayImage = null;

            if (player != null) {
                player.release();
                player = null;
            }
            System.gc();
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void handleCommand(int command, int value) {
        switch (command) {
            case 101:
            case 102: {
                GameCanvas.soundOn = true;
                if (command == 102) {
                    GameCanvas.soundOn = false;
                }
                GameCanvas.saveRecord();
                resetMenu();
                GameCanvas.screenState = 1;
                GameCanvas.splashImage = GameCanvas.loadImageSafe("snk.png", (String) null);
                GameCanvas.timers[2] = 2000;
                return;
            }
            case 110:
                GameCanvas.advanceToNextStage();
                return;
            case 112:
                // switch the language if another one was chosen
                if (GameCanvas.savedLanguage != value) {
                    GameCanvas.clearTexts();
                    GameCanvas.savedLanguage = value;
                    GameCanvas.loadLanguage();
                    GameCanvas.saveRecord();
                }
                if (!GameCanvas.introPending) {
                    setStage(5);
                    return;
                }
                setStage(19);
                return;
            case 120:
                if (GameCanvas.savedLevel != -1) {
                    setStage(8);
                    return;
                }
                GameCanvas.startNewGame();
                return;
            case 121:
                GameCanvas.retryLevel();
                return;
            case 123: {
                // cycle through the option values
                GameCanvas.difficulty++;
                if (GameCanvas.bonusFlag && GameCanvas.difficulty > 2 || GameCanvas.difficulty > 1 && !GameCanvas.bonusFlag) {
                    GameCanvas.difficulty = 0;
                }
                GameCanvas.saveRecord();
                return;
            }
            case 124: {
                GameCanvas.soundOn = !GameCanvas.soundOn;
                GameCanvas.saveRecord();
                if (GameCanvas.soundOn) {
                    GameCanvas.playSound(1);
                    return;
                }
                GameCanvas.stopSound();
                break;
            }
            case 130:
                GameCanvas.startLevel((byte) value);
                return;
            case 131:
                GameCanvas.clearKeyFlags();
                resetMenu();
                GameCanvas.screenState = 5;
                GameCanvas.stateStartTime = System.currentTimeMillis();
                return;
            case 133:
                GameCanvas.requestExit();
                return;
            case 135:
                GameCanvas.startNewGame();
                return;
            case 136:
                GameCanvas.goToMenu();
                return;
            case 138: {
                GameCanvas.resetSettings();
                GameCanvas.saveRecord();
                setStage(3);
                return;
            }
            default:
                break;
        }
    }

    public static final void openPanel() {
        gameState = 9;
        GameCanvas.timers[3] = 3000; // 3 seconds
        cameraFollowing = true;
        GameCanvas.playSound(11);
    }

    // Returns the player's frame for the current action and animation state.
    private static final int getItemValue() {
        int frame = player.frame;

        if (attackType != 6) {
            if (attackType == 7) {
                return angleTable[attackCooldown];
            }

            if (player.tick == 0) {
                int[] table;
                int index;

                if (!player.stopped) {
                    if (animMode != 1) {
                        if (animMode != 0) {
                            return frame;
                        }
                        switch (attackType) {
                            case 1:
                                table = mode0Frames1;
                                index = attackCooldown;
                                break;
                            case 2:
                                table = mode0Frames2;
                                index = attackCooldown;
                                break;
                            case 3:
                                table = mode0Frames3;
                                index = attackCooldown;
                                break;
                            case 4:
                                table = sharedFrames4;
                                index = attackCooldown;
                                break;
                            case 5:
                                table = mode0Frames5;
                                index = attackCooldown;
                                break;
                            default:
                                table = mode0Frames;
                                index = animTick;
                                break;
                        }
                    } else {
                        switch (attackType) {
                            case 1:
                                return mode1Offsets1[attackCooldown] + animTick;
                            case 2:
                                return mode1Offsets2[attackCooldown] + animTick;
                            case 3:
                                return mode1Offsets3[attackCooldown] + animTick;
                            case 4:
                                table = sharedFrames4;
                                index = attackCooldown;
                                break;
                            case 5:
                                return mode1Offsets5[attackCooldown] + animTick;
                            case 8:
                                return mode1Offsets8[attackCooldown] + animTick;
                            default:
                                table = animDelayTable;
                                index = animTick;
                                break;
                        }
                    }
                } else {
                    switch (attackType) {
                        case 1:
                            table = stoppedFrames1;
                            index = attackCooldown;
                            break;
                        case 3:
                            table = stoppedFrames3;
                            index = attackCooldown;
                            break;
                        case 5:
                            table = stoppedFrames5;
                            index = attackCooldown;
                            break;
                        default:
                            table = stoppedFrames;
                            index = animTick;
                            break;
                    }
                }
                return table[index];
            }

            int[] table;
            switch (attackType) {
                case 1:
                    table = actionFrames1;
                    break;
                case 2:
                    table = actionFrames2;
                    break;
                case 3:
                    table = actionFrames3;
                    break;
                case 5:
                    table = actionFrames5;
                    break;
                case 8:
                    table = actionFrames8;
                    break;
                case 9:
                    table = actionFrames9;
                    break;
                default:
                    return 37;
            }
            return table[attackCooldown] + 0;
        }

        return frameLengths[attackCooldown];
    }
}
