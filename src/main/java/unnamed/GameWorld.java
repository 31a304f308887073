/*
 * Draws one frame of the play screen: a 120 by 112 panel placed at panelX, bottomY, and the HUD
 * around it. drawBox first translates into the panel and draws a horizontally wrapping background
 * image, then draws actors in a fixed back-to-front order, timing each group with markTime and
 * recordTiming slots. It then restores the full canvas, blacks out the side margins and redraws
 * only the HUD cells whose cached values changed. boundsX keeps the last value drawn per cell, and
 * drawFlags holds one redraw bit per cell; drawFlags is cleared once the frame is done.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Display;
import java.util.Random;

/**
 * Most world state is in public fields, so actors can reach it directly; drawBox reads some of it
 * through the owner reference and some through this instance.
 */
public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, MessageHandler {


    public transient boolean suspended;
    private volatile int loopState;
    public volatile boolean running;
    public short[] tileIds;
    public short[][] mapLayers;
    public short[] enemyTypes;
    public short[] enemyXs;
    public short[] enemyYs;
    public short[] itemTypes;
    public short[] itemXs;
    public short[] itemYs;
    public short[] triggerIds;
    public short[] spawnTable;
    public int[] levelOffsets;
    public int[][] levelRects;
    public String[] menuLabels;
    private Object lock;
    private Player[] players;
    public byte[] saveData;
    private int[][] animFrames;
    private Thread gameThread;
    private boolean threadStarted;
    private short[] soundIds;
    private String[] soundFiles;
    private int currentSound;
    private int[] keyCodes;
    private byte[] recordData;
    private int tickCount;
    public boolean soundEnabled;
    private long lastTickTime;
    private byte[] levelData;
    private boolean vibrationEnabled;
    private long[] timingStarts;
    public boolean[] soundLoaded;
    private long startTime;
    private int[] timingTotals;
    public char[][] textLines;
    private byte[][] resourceData;
    private boolean[] keyPressed;
    private boolean loading;
    private int loadProgress;
    private long frameTime;
    private byte[] scoreData;
    private GameActor cursorSprite;
    private String[] resourceNames;
    private long pauseTime;
    private int pressedKey;
    private boolean interrupted;
    private int[] palette;
    private Vector eventQueue;
    private StringBuffer textBuffer;
    private boolean repaintNeeded;
    private int keyRepeat;
    private boolean keyHeld;
    private int[] scratchRect;
    private Vector messageQueue;
    public int messageIndex;
    private boolean initialized;
    private int loadStep;
    private Object soundLock;
    private int releasedKey;
    private boolean shown;
    public int menuIndex;
    private boolean menuOpen;
    private int menuTop;
    public int menuCount;
    public int scrollY;
    private int scrollMax;
    private int textPage;
    private int textPageCount;
    private int fadeLevel;
    private int fadeStep;
    private int[] keyMap;
    public int volume;
    public int lastKey;
    private int keyDelay;
    public int[] clipStack;
    private int clipDepth;
    private int screenMode;
    private int nextScreenMode;
    private int transitionTimer;
    private boolean transitioning;
    private long lastPaintTime;
    private boolean sizeChanged;
    public int worldWidth;
    public GameActor bottomBar;
    public Image splashImage;
    public boolean soundOn;
    public GameActor[] fonts;
    public char[][] dialogLines;
    public int dialogLineCount;
    public int dialogIndex;
    public GameActor[] effectSprites;
    public boolean dialogActive;
    public int worldHeight;
    public int levelIndex;
    public int levelCount;
    public boolean levelLoaded;
    public int checkpointX;
    public int checkpointY;
    public int spawnX;
    public int spawnY;
    public int exitX;
    public int exitY;
    public int levelTime;
    public short[] scoreTable;
    public short highScore;
    public GameActor currentFont;
    public Image logoImage;
    public char[] textOk;
    public char[] textBack;
    public char[] textYes;
    public char[] textNo;
    public char[] textPause;
    public char[] textResume;
    public char[] textMenu;
    public char[] textLoading;
    public char[] textGameOver;
    public char[] textLevel;
    public char[] textScore;
    public char[] textLives;
    public char[] textTime;
    public char[] textContinue;
    public Image backgroundImage;
    public boolean backgroundReady;
    public int backgroundColor;
    public int[] starField;
    public char[][] helpLines;
    public int helpScroll;
    public int helpLineCount;
    public int comboCount;
    public int comboTimer;
    public int hitCount;
    public int killCount;
    public int bonusCount;
    public int itemCount;
    public GameActor[] itemSprites;
    public int enemyCount;
    public GameActor[] activeObjects;
    public int scrollSpeed;
    public int scrollTarget;
    public int scrollAccel;
    public int shakeTimer;
    public int shakeAmount;
    public short[] waveTable;
    public int[] waveTimers;
    public byte[] waveFlags;
    public int waveIndex;
    public int waveCount;
    public int waveDelay;
    public int[] spawnQueue;
    public int bossHealth;
    public int bossMaxHealth;
    public int bossState;
    public int bossTimer;
    public int lives;
    public int continues;
    public int respawnTimer;
    public int invincibleTimer;
    public int weaponLevel;
    public int weaponType;
    public boolean bossActive;
    public boolean levelComplete;
    public int blinkTimer;
    public char[] lastText;
    public boolean messageVisible;
    public GameActor activeSprite;
    public int drawFlags;
    /**
     * Last value drawn in each HUD cell, indexed 0 to 13; a cell is redrawn when its new value
     * differs from the stored one.
     */
    public int[] boundsX;
    /**
     * Per HUD cell: x, y, width and height at [0..3], background frame position at [4],[5], and
     * frame index at [6] (negative for none); entry 14 is the energy bar rectangle.
     */
    public short[] hudLayout;
    /**
     * Element [0] is the top of the play area clip, [1] the height of the top band, and [6],[7]
     * the position of the full-repaint frame.
     */
    public char[] labelChars;
    public int hudX;
    public int hudY;
    public long levelStartTime;
    public boolean hudDirty;
    public int mode;
    public int subMode;
    public int cameraOffset;
    public short[] pathData;
    public int playerX;
    public int playerY;
    public int playerSpeedX;
    public int playerSpeedY;
    public boolean onGround;
    public boolean jumping;
    public boolean falling;
    public boolean shooting;
    public int shootTimer;
    public boolean drawn;
    public boolean moveLeft;
    public boolean moveRight;
    public boolean moveUp;
    public boolean moveDown;
    public int playerState;
    public int playerFrame;
    public int playerAnimTimer;
    public int playerWidth;
    public int playerHeight;
    public int delay;
    public int hurtTimer;
    public int deathTimer;
    public GameActor playerSprite;
    public int cameraX;
    public int cameraY;
    public int cameraTargetX;
    public int cameraTargetY;
    public int activeBullets;
    public boolean cameraLocked;
    public GameActor[] bullets;
    public GameActor[] particles;
    public GameActor[] effects;
    public boolean backBufferReady;
    public Image backBuffer;
    public int cursorX;
    public int columns;
    public int bgPhase;
    public int rows;
    public int tileSize;
    public int bonusTimer;
    public int nextStage;
    public short[] tileMap;
    public int mapWidth;
    public int mapHeight;
    public byte[] collisionMap;
    public int menuSelection;
    public int menuItemCount;
    public int menuScroll;
    public int menuState;
    public int[] colorTableA;
    public int[] colorTableB;
    public int colorIndex;
    public int[] slotItems;
    public short[] itemPrices;
    public int[] shopStock;
    public int shopIndex;
    public char[] shopText;
    public boolean shopOpen;
    public int[] upgradeLevels;
    public int panelX;
    public int bottomY;
    public int attackPower;
    public int energy;
    public int energyMax;
    public boolean energyRegen;
    public boolean powerUpActive;
    public int selectedSlot;
    public int currentLevel2;
    public int[] counts;
    public int coinCount;
    public int bonusA;
    public int bonusB;
    public int bonusC;
    public GameActor pointerSprite;
    public int pointerX;
    public long lastInputTime;
    public MessageHandler listener;
    public char[] promptText;
    public int promptTimer;
    public GameActor promptFont;
    public String[] optionLabels;
    public int optionIndex;
    public int optionCount;
    public int optionScroll;
    public GameActor optionSprite;
    public int optionTimer;
    public boolean optionsChanged;
    public int languageIndex;
    public int languageCount;
    public char[][] creditLines;
    public char[] titleText;
    public char[] subtitleText;
    public char[] footerText;
    public boolean footerVisible;
    public GameWorld owner;
    public GameActor captionFont;
    public char[] captionA;
    public char[] captionB;
    public int captionX;
    public int captionY;

    /**
     * Delegates straight to scale120, with the same input and result.
     */
    public final int scaledSize(int value) {
        return scale120(value);
    }

    /**
     * Must be called with a Graphics whose clip and translation can be overwritten, because the
     * method resets both to the whole canvas before it draws the HUD.
     */
    private final void drawBox(Graphics g, boolean showCaption) {
        g.setColor(0);
        g.translate(panelX, bottomY);
        // The panel clip starts at clipRows[0] and runs to y 112, so rows above clipRows[0] keep
        // whatever was drawn before.
        g.setClip(0, layout[0], 120, 112 - layout[0]);

        markTime(0);

        // The background image is rows*8 pixels wide and wraps. Example: rows 20 gives bgWidth
        // 160. With bgPhase 10 and scrollRemainder>>12 equal to 50, sx is (10+8+50)%160, which is 68.
        // segment2 is 92 and visibleWidth is 92.
        int bgWidth = rows * 8;
        int sx = (bgPhase + 8 + (scrollRemainder >> 12)) % bgWidth;
        int segment2 = bgWidth - sx;
        int visibleWidth = segment2 > 120 ? 120 : segment2;

        // This holds only when scale120(24) is below 8. The two tile layers then fill an 8-pixel
        // strip at the top. Example: cameraOffset>>12 of 37 starts at column 4 with an x offset of
        // -5.
        if (1 > scale120(24) / 8) {
            pushClip(g);
            g.setClip(0, 0, 120, 8);
            drawBox(g, 0, (cameraOffset >> 12) / 8, 0, 16, 1, -((cameraOffset >> 12) % 8), scale120(24),
                    8 - scale120(24));
            drawBox(g, 1, (cameraOffset >> 12) / 8, 0, 16, 1, -((cameraOffset >> 12) % 8), scale120(24),
                    8 - scale120(24));
            popClip(g);
        }

        pushClip(g);
        g.clipRect(0, 0, visibleWidth, 112);
        // First strip: the image is shifted left by sx and clipped to visibleWidth, so it shows
        // the image from column sx onward.
        g.drawImage(backBuffer, 0 - sx, 8, 0);
        popClip(g);

        // The wrap point falls inside the panel, so the start of the image is drawn again right
        // after it. With the numbers above, 92+68 is over 120, so sx drops to 28 and covers x 92
        // to 120.
        if (visibleWidth < 120) {
            if (visibleWidth + sx > 120) {
                sx = 120 - visibleWidth;
            }

            pushClip(g);
            g.clipRect(visibleWidth, 0, sx, 112);
            g.drawImage(backBuffer, visibleWidth - 0, 8, 0);
            popClip(g);
        }

        recordTiming(0);

        markTime(2);
        recordTiming(2);
        markTime(3);

        // There are always exactly four background layers; they are drawn with owner.cameraOffset,
        // while objects below use this instance's cameraOffset.
        for (int i = 0; i < 4; ++i) {
            if (bigEnemies[i].isAlive()) {
                bigEnemies[i].drawMid(g, owner.cameraOffset);
            }
        }

        recordTiming(3);
        markTime(6);

        // Objects are drawn in two passes on state[24]. A value of 1 is drawn only in this pass
        // and 0 only in the next; any other value is drawn in both.
        for (int i = 0; i < enemyCount; ++i) {
            if (activeObjects[i] != null && activeObjects[i].isAlive() && activeObjects[i].state[24] != 0) {
                activeObjects[i].drawBack(g, cameraOffset);
            }
        }

        for (int i = 0; i < enemyCount; ++i) {
            if (activeObjects[i] != null && activeObjects[i].isAlive() && activeObjects[i].state[24] != 1) {
                activeObjects[i].drawBack(g, cameraOffset);
            }
        }

        recordTiming(6);
        markTime(5);

        // The player flickers while delay is positive, showing only on odd delay values, unless
        // isShopEmpty() is true. X is playerX minus frames(), both shifted down by 12 bits.
        if (0 == 0 && (isShopEmpty() || delay <= 0 || delay % 2 >= 1)) {
            playerSprite.drawActor(g, (playerX >> 12) - (frames() >> 12), playerY >> 12, drawn ? 0 : 2);
        }

        recordTiming(5);
        markTime(7);

        // Effects are a fixed 8 and particles a fixed 40. Bullets run up to bulletCount.
        // Particles call drawSelf with no liveness check.
        for (int i = 0; i < 8; ++i) {
            if (effects[i].isAlive()) {
                effects[i].drawFront(g, owner.cameraOffset);
            }
        }

        for (int i = 0; i < bulletCount; ++i) {
            if (bullets[i].isAlive()) {
                bullets[i].drawActivated(g);
            }
        }

        recordTiming(7);
        markTime(4);

        for (int i = 0; i < 40; ++i) {
            particles[i].drawSelf(g);
        }

        // The bonus icon blinks in 500-unit halves of each 1000. Example: bonusTimer 1250 gives
        // remainder 250, so it is shown; 1700 gives 700, so it is hidden. A negative timer hides
        // it.
        boolean showBonusIcon = bonusTimer >= 0 ? (bonusTimer % 1000 >= 500 ? false : true) : false;
        if (showBonusIcon) {
            GameActor bonusIcon = owner.effectSprites[30];
            if (bonusIcon != null) {
                bonusIcon.drawFrame(g, 18, -1, 120, owner.layout[0], 0);
            }
        }

        if (hasPendingMessage()) {
            // The message stays steady while blinkTimer is 12 or less. Above that, it shows only
            // when blinkTimer%4 is 2 or 3, centred near the middle of the panel.
            if (blinkTimer <= 12 || blinkTimer % 4 >= 2) {
                activeSprite.drawChars(g, lastText, 60, 56, 1);
            }
        }

        recordTiming(4);

        // Undoing the translation before the clip reset puts the HUD in whole-canvas coordinates.
        g.translate(-panelX, -bottomY);
        g.setClip(0, 0, screenWidth, screenHeight);
        markTime(8);
        g.setColor(0);
        // The margins to the right of the panel and to the left of panelX are cleared to black
        // every frame.
        g.fillRect(panelX + 120, 0, screenWidth - (panelX + 120), screenHeight);
        g.fillRect(0, 0, panelX, screenHeight);

        int[] boxes = colorTableA;
        GameActor hudSprite = effectSprites[30];

        if (0 != 0) {
            drawFlags |= 0x00002000;
        }

        // Bits 8 and 9 are set every frame. Cell 8 is therefore repainted each frame; cell 9 is
        // skipped by the loop below.
        drawFlags |= 0x00000100;
        drawFlags |= 0x00000200;

        int flags = drawFlags;
        // In mode 1 the bonus cell shows bonusA plus aiMode; otherwise it shows bonusA alone.
        int bonusValue = mode != 1 ? bonusA : bonusA + totalScore;
        int slot = selectedSlot;
        int coins = coinCount;
        // Energy is scaled to 0..128; energyMax must be nonzero or this throws. Example: energy 30
        // of 120 gives 32.
        int energyBar = 128 * energy / energyMax;
        int slotCount = counts[selectedSlot];
        // Power is shown one below attackPower and never below 0.
        int power = Math.max(0, owner.attackPower - 1);

        // each HUD value that changed marks its own slot bit for redrawing
        int changed = 0;

        if (boundsX[0] != power) {
            boundsX[0] = power;
            changed = 1;
        }

        if (boundsX[1] != energyBar) {
            changed |= 2;
            boundsX[1] = energyBar;
        }

        if (boundsX[2] != bonusValue) {
            boundsX[2] = bonusValue;
            changed |= 4;
        }

        if (boundsX[3] != slot) {
            boundsX[3] = slot;
            changed |= 8;
        }

        if (boundsX[4] != slotCount) {
            changed |= 0x10;
            boundsX[4] = slotCount;
        }

        // Cell 5 always settles at 0. Its bit is raised only on the first frame after it held
        // something else.
        if (boundsX[5] != 0) {
            boundsX[5] = 0;
            changed |= 0x20;
        }

        if (boundsX[6] != coins) {
            changed |= 0x40;
            boundsX[6] = coins;
        }

        // Cells 10 and 13 are pinned at -1. They are flagged once, and the switch draws nothing
        // for them.
        if (boundsX[10] != -1) {
            boundsX[10] = -1;
            changed |= 0x400;
        }

        if (boundsX[13] != -1) {
            boundsX[13] = -1;
            changed |= 0x2000;
        }

        // Bits already in drawFlags, such as 8 and 9, survive alongside this frame's changes.
        drawFlags = flags | changed;
        hudSprite.getBox(0, boxes);

        // A drawFlags of -1 (every bit set) requests a full repaint. OR-ing in change bits keeps
        // it -1, so the top and bottom bands are refilled and frame 0 is drawn.
        if (drawFlags == -1) {
            g.setColor(0x181509);
            g.fillRect(0, 0, screenWidth, layout[1]);
            g.fillRect(0, bottomY + 112, screenWidth, screenHeight - (bottomY + 112));
        }

        if (drawFlags == -1) {
            hudSprite.drawFrame(g, 0, -1, layout[6], layout[7], 0);
        }

        // Four corner frames are drawn every frame, at the left and right canvas edges along the
        // panel's top and bottom.
        hudSprite.drawFrame(g, -1, -1, 0, layout[0] + bottomY, 0);
        hudSprite.drawFrame(g, -1, -1, screenWidth, layout[0] + bottomY, 0);
        hudSprite.drawFrame(g, -1, -1, 0, bottomY + 112 - 0, 0);
        hudSprite.drawFrame(g, -1, -1, screenWidth, bottomY + 112 - 0, 0);

        for (int i = 0; i < 14; ++i) {
            int[] cell = buttonRects[i];
            int forceRedraw = 0;
            int value = boundsX[i];

            // The energy cell is forced to redraw every frame while its value is below 50, even
            // when unchanged.
            if (i == 1) {
                if (value >= 50) {
                    forceRedraw = 0;
                } else {
                    forceRedraw = 1;
                }
            }

            // Cells 9, 11 and 12 are never drawn. During a full repaint the other cells skip the
            // clearing step and draw their contents directly.
            if (i != 11 && i != 12 && i != 9) {
                if (drawFlags != -1) {
                    if ((drawFlags & 1 << i) != 0 || forceRedraw != 0) {
                        pushClip(g);
                        if (i != 8 && i != 9) {
                            // Cell 8 is not cleared or clipped here, so only its background frame
                            // is drawn over the existing pixels.
                            g.clipRect(cell[0], cell[1], cell[2], cell[3]);
                            g.setColor(0x181509);
                            g.fillRect(cell[0], cell[1], cell[2], cell[3]);
                        }
                        if (cell[6] >= 0) {
                            hudSprite.drawFrame(g, cell[6], -1, cell[4], cell[5], 0);
                        }
                        popClip(g);
                    } else {
                        // A cell with no bit and no forced redraw keeps last frame's pixels.
                        continue;
                    }
                }

                // The value becomes decimal text. labelChars holds it for the font calls, and
                // length tracks how many characters to draw.
                String text = new StringBuffer().append("").append(value).toString();
                int length = text.length();
                labelChars = text.toCharArray();

                switch (i) {
                    case 1: {
                        // The bar background uses frame 9.
                        int frame = 0 == 0 ? 9 : 10;
                        hudSprite.drawFrame(g, frame, -1, cell[0], cell[1], 0);
                        int[] barCell = buttonRects[14];
                        g.setColor(0x181509);
                        if (value < 128) {
                            // The bar is cleared from its right edge by the missing share.
                            // Example: width 64 and value 32 give 64*96/128, so 48 pixels are
                            // cleared and 16 remain filled.
                            int emptyWidth = (barCell[2] * (128 - value)) / 128;
                            g.fillRect(GameActor.getRight(barCell) - emptyWidth, barCell[1], emptyWidth, barCell[3]);
                        }
                        break;
                    }
                    case 3: {
                        // The selected slot index picks frame 11 plus the slot.
                        hudSprite.drawFrame(g, 11 + value, -1, cell[0], cell[1], 0);
                        break;
                    }
                    case 5: {
                        hudSprite.drawFrame(g, 16 + value, -1, cell[0], cell[1], 0);
                        break;
                    }
                    case 2: {
                        // The bonus value is right-aligned against the cell's right edge in
                        // currentFont.
                        textFont.drawCharsRange(g, labelChars, 0, length, GameActor.getRight(cell), cell[1], Graphics.RIGHT | Graphics.TOP);
                        break;
                    }
                    case 4: {
                        // Case 4 falls through into default. A value of -1, whose text has length
                        // 2, is replaced by the single character 8734.
                        if (value == -1) {
                            length = 1;
                            labelChars[0] = 8734;
                        }
                    }
                    default: {
                        // Cells 0, 4 and 6 end here and are centred horizontally in the cell with
                        // bottomBar.
                        bottomBar.drawCharsRange(g, labelChars, 0, length, GameActor.getCenterX(cell), cell[1], Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                    case 7: {
                        // Cell 7 shows frame 3 when cursorY3 is 0 and frame 4 otherwise.
                        int frame = cursorY3 == 0 ? 3 : 4;
                        hudSprite.drawFrame(g, frame, -1, cell[0], cell[1], 0);
                        break;
                    }
                    // These cells show only their background frame; they have no text or icon.
                    case 8:
                    case 10:
                    case 13:
                        break;
                }
            }
        }

        // Clearing the flags means the next frame redraws only cells whose values change again,
        // plus any forced ones.
        drawFlags = 0;

        if (showCaption) {
            hudSprite.drawFrame(g, 19, -1, screenWidth, screenHeight, 0);

            // In stage 9 captionA keeps its previous value. Otherwise it is text 131231 when
            // currentLevel2 is positive, or null.
            if (phase != 9) {
                char[] caption = currentLevel2 > 0 && 0 == 0 ? GameActor.getText(131231) : null;
                captionA = caption;
            }
        }

        if (showCaption) {
            // Both captions are passed on, and either may be null.
            drawLabelPair(g, captionA, captionB);
        }

        recordTiming(8);
    }


/*
 * Renders every frame of a MIDP GameCanvas. paint picks a branch from currentState(), and on menu
 * screens from the active menu's type, then draws loading pages with a progress bar, list and text
 * menus, picture pages or result pages, followed by two optional overlays: per-slot timing
 * averages and up to three debug text lines. Layout is computed on every call from shared
 * measurements such as screenWidth, screenHeight, horizontalMargin, verticalGap, lineSpacing,
 * contentHeight and the font elements, so these must be set before the first paint. Menu redraws
 * are gated by menuDirty, which paint clears, and the two framed list menus record their title
 * height in contentClipHeight so that later frames can repaint only the title strip. paint is
 * synchronized, so it holds this canvas's monitor for the whole frame.
 */


/**
 * The canvas is also a Runnable, a media PlayerListener and a MessageHandler, so one object
 * serves as screen, thread body and listener.
 */

    /**
     * Score thresholds indexed by unlock level. The unlock page lists level n once the sum of the
     * first two ratings reaches unlockScores[n], and each row of the 4096 list passes its index's
     * entry to drawRowState.
     */
    public int[] unlockScores;
    private Object auxObject;
    /**
     * One array of samples per timing slot. The overlay shows each visible slot as "slot:value",
     * where value averages only the non-zero samples.
     */
    private int[][] timingSamples;
    /**
     * Flat records of seven shorts per entry. paint reads field 0 of record selectedEntry, where
     * zero means there is no entry, and field 4, which is the total passed to the scroll bar.
     */
    private short[] entryData;
    private int scrollBarWidth;
    private int[] auxValues;
    /**
     * Height of the title strip of the last drawn 4096 or 8192 list, stored while drawing it. When
     * it is positive and the menu is clean, the next frame clips to this strip; consuming
     * menuDirty resets it to 0, which restores a full-screen clip.
     */
    private int contentClipHeight;
    /**
     * Count inserted into the type 16 menu's message; negative values are shown as 0.
     */
    private int displayedCount;
    /**
     * Up to three overlay lines drawn from the top-left corner. Null entries are not drawn but
     * still keep their row, so each line has a fixed position.
     */
    private byte[][] byteTables;
    /**
     * Per-slot switch for the timing overlay. It is read for every slot index of timingSamples, so
     * it must be at least as long.
     */
    private boolean[] timingVisible;
    public int scoreTotal;
    private int auxIndex;
    /**
     * Index of the current record in entryData, or -1 when there is none.
     */
    public int selectedEntry;
    /**
     * Chooses the loading hint as 1 + hintCounter % 11 once the first-time hint is no longer
     * shown.
     */
    private int hintCounter;
    /**
     * While false and loadStage is 0, the loading screens show hint text 12 instead of cycling
     * hints.
     */
    private boolean hintsShown;
    /**
     * Enables the wrapped text 13 on screens 10 and 11 when no load progress is known.
     */
    public int auxCount;
    public GameActor mainFont;
    public GameActor highlightFont;
    public boolean captionVisible;
    public int auxState;
    /**
     * Star count for each row of the 8192 list. The first two values are also summed to decide
     * which unlock levels the result page lists.
     */
    /**
     * Highest unlock level already reached; the unlock page starts checking at the next level.
     */
    public GameActor textFont;
    public GameActor numberFont;
    public char[] charBuffer;
    public char[] charScratch;
    public boolean auxFlag;
    public int contentHeight;
    /**
     * Row highlighted in the type 256 list, counted from 1. Item indices start at 0, so a value of
     * 0 highlights no row.
     */
    public int markedRow;
    public int auxLevel;
    public int footerRows;
    public int horizontalMargin;
    public int verticalGap;
    public int lineSpacing;
    public GameActor auxElement;
    /**
     * Stage of loading; stage 0 together with hintsShown false selects the first-time hint.
     */
    public int loadStage;
    public int auxOffset;
    public int auxTimer;
    public int auxTotal;
    public boolean auxEnabled;
    public int auxStep;
    /**
     * Filled by GameActor.fillMetrics before the 4096 list is laid out. Entry 3 is used as the
     * minimum row height.
     */
    public int[] fontMetrics;
    /**
     * Top of the panel on the screen 9, id 9 page. Everything from 112 pixels below it down to the
     * screen bottom is covered.
     */
    public int panelY;
    public boolean auxVisible;
    public int[] extraValues;
    public GameActor debugFont;
    public int screenWidth;
    public int screenHeight;
    /**
     * Set when the active menu must be repainted. paint clears it, so one mark yields one full
     * redraw.
     */
    /**
     * Canvas whose drawBackground, drawTitle, drawFrame, textFont, panelX and panelY the screen 9
     * pages use for their layout.
     */
    public GameActor statsFont;
    /**
     * Softkey labels passed to drawSoftkeys and drawSoftkeysOverlay together with rightLabel.
     */
    public char[] leftLabel;

    // Draws the current screen (loading, menus or result pages), then the optional debug overlays.
    public final synchronized void paint(Graphics graphics) {
        // Every branch below depends on this value. Screens that are not listed draw nothing
        // except the two overlays at the end.
        int screen = currentState();
        switch (screen) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 13:
                {
                    // Screen 1 is cleared to white (0xFFFFFF) and splashImage is centred on it,
                    // anchor 3 being HCENTER | VCENTER. A null image leaves the page plain. All
                    // other loading screens use the shared background instead.
                    if (screen == 1) {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        if (splashImage != null) {
                            graphics.drawImage(splashImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                        }
                    } else {
                        drawGradientBackground(graphics);
                    }
                    // The layout is percent based. heightPermille is ten times the height, so x *
                    // heightPermille / 1000 gives x percent of it. On a 320 pixel tall screen it
                    // is 3200, which puts the bar line at 272 (85 percent) and gives a bar 12
                    // pixels high (4 percent).
                    int heightPermille = this.screenHeight * 1000 / 100;
                    int barY = heightPermille * 85 / 1000;
                    int hintMaxY = this.screenHeight;
                    GameActor font = this.mainFont;
                    int hintY;
                    // On screens 10 and 11 the wrapped text 13 is stacked so that its last line
                    // ends at barY. The hint therefore moves up by that many line heights, and
                    // hintMaxY keeps it above the block's height plus a scaled gap from the screen
                    // bottom.
                    if (screen != 10 && screen != 11) {
                        hintY = barY;
                    } else {
                        char[][] lines = buildWrapped(textFont, GameActor.getText(13), this.screenWidth, (char[][]) null);
                        hintY = barY - this.mainFont.getLineHeight() * lines.length;
                        hintMaxY = this.screenHeight - font.getLineHeight() * lines.length - resolveSlot(384, 384);
                    }
                    // -4096 means no progress is known; otherwise 0..4096 fills the bar
                    int progress = loadProgress();
                    // With known progress, the title (text 0) is drawn at barY on every screen
                    // except the splash screen. The wrapped text 13 is then never drawn, even on
                    // screens 10 and 11.
                    if (progress != -4096) {
                        if (screen != 1) {
                            char[] title = GameActor.getText(0);
                            graphics.setColor(0);
                            this.mainFont.drawChars(graphics, title, this.screenWidth / 2, barY, 33);
                        }
                        if (screen == 10 || screen == 11) {
                            int hintId;
                            // The first hint on stage 0 is text 12 until hintsShown is set. After
                            // that, a non-negative hintCounter cycles through texts 1 to 11; for
                            // example, hintCounter 14 gives 1 + 3 = 4.
                            if (loadStage == 0 && !hintsShown) {
                                hintId = 12;
                            } else {
                                hintId = 1 + hintCounter % 11;
                            }
                            if (hintId == -1) {
                                hintId++;
                            }
                            // Math.min takes the higher of the two positions, so the hint never
                            // drops into the text block or the bottom margin.
                            drawText(graphics, GameActor.getText(hintId), this.screenWidth / 2, Math.min(hintMaxY, hintY));
                        }
                        // The same percent scheme is used across the width. On a 240 pixel wide
                        // screen the bar starts at x 36 (15 percent) and is 168 pixels wide (70
                        // percent).
                        int widthPermille = this.screenWidth * 1000 / 100;
                        int barX = widthPermille * 15 / 1000;
                        graphics.setColor(0);
                        int barTop = barY + 1;
                        int barHeight = heightPermille * 4 / 1000 + 0;
                        int barWidth = widthPermille * 70 / 1000;
                        graphics.drawRect(barX, barTop, barWidth, barHeight);
                        graphics.setColor(11206665);
                        // The fill is inset two pixels inside the outline and its width scales by
                        // progress / 4096. With the 168 pixel bar, a progress of 2048 fills (168 -
                        // 3) * 2048 / 4096 = 82 pixels, and 4096 fills the whole inner width.
                        graphics.fillRect(barX + 2, barTop + 2, (barWidth - 3) * progress / 4096, barHeight - 3);
                        break;
                    }
                    // When no progress is known, only screens 10 and 11 draw anything more: the
                    // hint, and the wrapped text 13 if loadingTextVisible is set.
                    if (screen != 10 && screen != 11) {
                        break;
                    }
                    int hintId;
                    if (loadStage == 0 && !hintsShown) {
                        hintId = 12;
                    } else {
                        hintId = 1 + hintCounter % 11;
                    }
                    drawText(graphics, GameActor.getText(hintId), this.screenWidth / 2, Math.min(hintMaxY, hintY));
                    if (active) {
                        char[][] lines = buildWrapped(textFont, GameActor.getText(13), this.screenWidth, (char[][]) null);
                        for (int line = 0; line < lines.length; line++) {
                            // The lines are bottom-aligned to barY. The last line sits at barY and
                            // each earlier line one line height above it, so three lines of height
                            // 16 land at barY - 32, barY - 16 and barY.
                            int lineY = barY - (lines.length - (line + 1)) * font.getLineHeight();
                            font.drawChars(graphics, lines[line], this.screenWidth / 2, lineY, 33);
                        }
                    }
                    break;
                }
            case 6:
            case 7:
            case 8:
            case 14:
                {
                    GameActor menu = this.activeMenu;
                    // dirty keeps the flag's value from before it is cleared below. The 4096 and
                    // 8192 lists need that value later to decide whether to redraw their bodies.
                    boolean dirty = this.dirtyFlag2;
                    int clipWidth;
                    int clipHeight;
                    // Menus other than the two framed lists are repainted only when menuDirty is
                    // set. On a clean frame this branch leaves without drawing anything, so the
                    // previous frame, softkeys included, stays on screen.
                    if (menu.getPalette() != 8192 && menu.getPalette() != 4096) {
                        if (!this.dirtyFlag2) {
                            break;
                        }
                        this.dirtyFlag2 = false;
                        clipWidth = this.screenWidth;
                        clipHeight = this.screenHeight;
                    } else {
                        // The framed lists redraw the whole screen once after each dirty mark. On
                        // clean frames they clip to the title strip stored in contentClipHeight,
                        // so only the title area is refreshed while the list body stays as it was
                        // drawn.
                        if (this.dirtyFlag2) {
                            this.dirtyFlag2 = false;
                            contentClipHeight = 0;
                        }
                        if (contentClipHeight > 0) {
                            clipWidth = this.screenWidth;
                            clipHeight = contentClipHeight;
                        } else {
                            clipWidth = this.screenWidth;
                            clipHeight = this.screenHeight;
                        }
                    }
                    // The clip also limits the background, so on a clean framed-list frame even
                    // drawBackground touches only the title strip.
                    graphics.setClip(0, 0, clipWidth, clipHeight);
                    int type = menu.getPalette();
                    int flags = menu.getY();
                    // Flag 524288 skips the background, so the menu is drawn over whatever is
                    // already on screen.
                    if (!GameActor.hasFlag(524288, flags)) {
                        drawGradientBackground(graphics);
                    }
                    int gap = this.verticalGap;
                    switch (type) {
                        case 1:
                        case 4:
                        case 8:
                        case 16:
                        case 256:
                            {
                                // top is the first y below the title: the starting gap, the height
                                // returned by drawTitle, and one more verticalGap.
                                int top = gap + drawLines(graphics, gap, menu.getTexts(), flags, false, false) + this.verticalGap;
                                int areaHeight = this.contentHeight;
                                // Type 16 uses the upper half of the content area for a count
                                // message and lays out its list in the lower half. The message is
                                // text 65617 or 65616, depending on hasUpgradeFlagBit(1), with the count
                                // passed to formatText as its only argument.
                                if (type == 16) {
                                    char[][] args = new char[1][];
                                    int count;
                                    if (displayedCount < 0) {
                                        count = 0;
                                    } else {
                                        count = displayedCount;
                                    }
                                    args[0] = Integer.toString(count).toCharArray();
                                    int textId;
                                    if (hasUpgradeFlagBit(1)) {
                                        textId = 65617;
                                    } else {
                                        textId = 65616;
                                    }
                                    char[][] countLines = wrapLines(GameActor.getText(textId), args, 16385, 1, -1, false);
                                    // The message lines are placed from a quarter of the area
                                    // upward. With two lines of height 16 and an area 200 high,
                                    // the first line is at top + 50 - 16 and each next line is one
                                    // line height plus lineSpacing lower.
                                    int lineY = top + (areaHeight / 4 - (countLines.length - 1) * textFont.getLineHeight());
                                    for (int line = 0; line < countLines.length; line++) {
                                        textFont.drawChars(graphics, countLines[line], this.screenWidth / 2, lineY, 3);
                                        lineY += textFont.getLineHeight() + lineSpacing;
                                    }
                                    top += areaHeight / 2;
                                    areaHeight /= 2;
                                }
                                if (menu.getFrameBanks() != null) {
                                    // Each item is an array of wrapped lines. Items after index 0
                                    // are preceded by lineSpacing, and usedHeight ends up as the
                                    // height of the visible block, which is later used to centre
                                    // that block.
                                    int lineHeight = textFont.getLineHeight() + 0;
                                    int itemCount = menu.getFrameBanks().length;
                                    int menuType = menu.getPalette();
                                    char[][][] items = menu.getFrameBanks();
                                    int reachedEnd = 0;
                                    int usedHeight;
                                    int visibleCount;
                                    int first;
                                    if (menuType != 256) {
                                        // scroll so that the selected item stays visible
                                        usedHeight = 0;
                                        int selectionShown = 0;
                                        visibleCount = itemCount;
                                        first = 0;
                                        // Items are walked in order while tracking where each one
                                        // ends. Once an item's midpoint passes the middle of the
                                        // area and the selection has not been placed yet, the loop
                                        // checks whether the following items still fit below. If
                                        // they do not, the top item is dropped (first++) and its
                                        // height removed, so the window slides toward the
                                        // selection.
                                        for (int item = 0; item < items.length; item++) {
                                            int start;
                                            if (item > 0) {
                                                start = usedHeight + lineSpacing;
                                            } else {
                                                start = usedHeight;
                                            }
                                            int end = start + lineHeight * items[item].length;
                                            int remaining = areaHeight - end;
                                            // (usedHeight + end) / 2 is the vertical midpoint of
                                            // the current item within the list.
                                            if ((usedHeight + end) / 2 > areaHeight / 2) {
                                                int following = 0;
                                                for (int next = item + 1; next < items.length; next++) {
                                                    following += lineHeight * items[next].length + lineSpacing;
                                                    if (following > remaining) {
                                                        break;
                                                    }
                                                }
                                                if (selectionShown == 0 && following > remaining) {
                                                    end -= lineHeight * items[first].length + lineSpacing;
                                                    first++;
                                                }
                                            }
                                            // The window is never cut before the selected item has
                                            // been included. Any overflow before that point only
                                            // moves first down, and the first overflow after it
                                            // ends the window.
                                            if (remaining < 0 && selectionShown != 0) {
                                                visibleCount = item - first;
                                                break;
                                            }
                                            if (item == menu.getFrameIndex()) {
                                                selectionShown = 1;
                                            }
                                            usedHeight = end;
                                            visibleCount = item + 1 - first;
                                        }
                                    } else {
                                        // page mode: fill from the selected item, stepping back while the previous one still fits
                                        pageLoop: while (true) {
                                            first = menu.getFrameIndex();
                                            int item = first;
                                            usedHeight = 0;
                                            while (true) {
                                                // Items from first are added while each one still
                                                // ends above areaHeight. On reaching the end of the
                                                // list, if the item before first still fits, the
                                                // menu's selected index is moved back by one and the
                                                // page is rebuilt. Example: one-line items of height
                                                // 15, spacing 3, area 60, five items, selection 3.
                                                // Items 3 and 4 end at 36, and item 2 would add 18
                                                // for 54 < 60, so the selection becomes 2. The
                                                // rebuilt page holds items 2 to 4 and sets
                                                // reachedEnd. This loop changes the menu's selection
                                                // while painting.
                                                if (item <= items.length) {
                                                    if (item != items.length) {
                                                        int start;
                                                        if (item > 0) {
                                                            start = usedHeight + lineSpacing;
                                                        } else {
                                                            start = usedHeight;
                                                        }
                                                        int end = start + lineHeight * items[item].length;
                                                        if (end < areaHeight) {
                                                            item++;
                                                            usedHeight = end;
                                                            continue;
                                                        }
                                                    } else {
                                                        if (first > 0 && usedHeight + (lineHeight * items[first - 1].length + lineSpacing) < areaHeight) {
                                                            menu.setFrame(menu.getFrameIndex() - 1);
                                                            break;
                                                        }
                                                        reachedEnd = 1;
                                                    }
                                                }
                                                // This point is reached either when an item
                                                // overflows or when the list ends with no room to
                                                // back up. visibleCount counts the items from first
                                                // that fitted.
                                                visibleCount = item - first;
                                                break pageLoop;
                                            }
                                        }
                                    }
                                    int scrolls;
                                    // scrolls is set whenever at least one item is left out of the
                                    // window.
                                    if (visibleCount == itemCount) {
                                        scrolls = 0;
                                    } else {
                                        scrolls = 1;
                                    }
                                    // The visible block is centred vertically by splitting the
                                    // unused height equally above and below it.
                                    int itemY = top + (areaHeight - usedHeight) / 2;
                                    // This is the horizontal centre of the space between the two
                                    // horizontal margins.
                                    int centerX = (this.screenWidth - this.horizontalMargin * 2) / 2 + this.horizontalMargin;
                                    // Indices past the end of the item array are skipped, so a
                                    // window that reaches beyond the list draws only the existing
                                    // items.
                                    for (int item = first; item < first + visibleCount; item++) {
                                        if (item < items.length) {
                                            int highlighted;
                                            // Types 1, 4, 8 and 16 highlight the selected item. In
                                            // type 256 the highlight follows markedRow instead,
                                            // which counts rows from 1.
                                            if (menu.getFrameIndex() == item && (menuType == 1 || menuType == 16 || menuType == 4 || menuType == 8)) {
                                                highlighted = 1;
                                            } else {
                                                highlighted = 0;
                                            }
                                            if (menuType == 256) {
                                                if (item == this.markedRow - 1) {
                                                    highlighted = 1;
                                                } else {
                                                    highlighted = 0;
                                                }
                                            }
                                            int maxWidth = 0;
                                            for (int line = 0; line < items[item].length; line++) {
                                                maxWidth = Math.max(maxWidth, textFont.fullTextWidth(items[item][line]));
                                            }
                                            if (highlighted != 0) {
                                                int line = 0;
                                                graphics.setColor(8388608);
                                                // The highlight bar is 30 pixels wider than the
                                                // item's widest line. One bar of lineHeight is
                                                // filled per line, centred on centerX, before the
                                                // text is drawn over it.
                                                int barWidth = maxWidth + 30;
                                                int barY = itemY;
                                                while (line < items[item].length) {
                                                    line++;
                                                    graphics.fillRect(centerX - barWidth / 2, barY, barWidth, lineHeight);
                                                    barY += lineHeight;
                                                }
                                            }
                                            int line = 0;
                                            graphics.setColor(0);
                                            while (line < items[item].length) {
                                                textFont.drawChars(graphics, items[item][line], centerX, itemY, 17);
                                                line++;
                                                itemY += lineHeight;
                                            }
                                            // Items are separated by lineSpacing, which matches
                                            // the spacing assumed when measuring the window.
                                            itemY += lineSpacing;
                                        }
                                    }
                                    boolean showUp = false;
                                    boolean showDown = false;
                                    // Type 256 shows the up arrow only when the selection is not
                                    // at index 0 and the down arrow only when the last item is not
                                    // on the page. The other types show both arrows whenever
                                    // anything is hidden.
                                    if (menuType == 256) {
                                        if (scrolls != 0) {
                                            if (menu.getFrameIndex() > 0) {
                                                showUp = true;
                                            }
                                            if (reachedEnd == 0) {
                                                showDown = true;
                                            }
                                        }
                                    } else if (scrolls != 0) {
                                        showUp = true;
                                        showDown = true;
                                    }
                                    // Flag 262144 passes zero as the item count to drawScrollBar.
                                    if (GameActor.hasFlag(262144, menu.getY())) {
                                        itemCount = 0;
                                    }
                                    drawScrollBar(graphics, this.screenWidth - scrollBarWidth, top, scrollBarWidth, areaHeight, showUp, showDown, first, visibleCount, itemCount);
                                    graphics.setColor(0);
                                }
                                // Flag 131072 draws footerLines centred below the content area,
                                // starting lineSpacing after its bottom.
                                if (GameActor.hasFlag(131072, flags)) {
                                    graphics.setColor(0);
                                    int footerY = top + (this.contentHeight + lineSpacing);
                                    drawTextLines(graphics, textLines, 0, textLines.length, this.mainFont, this.screenWidth / 2, footerY, lineSpacing, 273);
                                }
                                break;
                            }
                        case 2:
                        case 512:
                            {
                                graphics.setColor(0);
                                int top = gap + (drawLines(graphics, gap, menu.getTexts(), flags, false, false) + lineSpacing);
                                int noEntry;
                                // An entry exists only when selectedEntry is not -1 and field 0 of
                                // its seven-short record is non-zero. In that case the up arrow is
                                // shown; the down arrow depends only on isMeterFull().
                                if (activeSlot != -1) {
                                    if (enemyData[activeSlot * 7 + 0] == 0) {
                                        noEntry = 1;
                                    } else {
                                        noEntry = 0;
                                    }
                                } else {
                                    noEntry = 1;
                                }
                                boolean showUp;
                                if (noEntry != 0) {
                                    showUp = false;
                                } else {
                                    showUp = true;
                                }
                                boolean showDown;
                                if (isMeterFull()) {
                                    showDown = false;
                                } else {
                                    showDown = true;
                                }
                                // At most getRowSecond() lines of the first item are drawn,
                                // starting at getRowFirst(), and they are centred on the
                                // middle of the content area.
                                int visibleLines = Math.min(menu.getFrameBanks()[0].length, getRowSecond());
                                int margin = this.horizontalMargin;
                                int textWidth = this.screenWidth - margin * 2;
                                // When either arrow is shown, the text column narrows by the
                                // scroll bar width plus columnGap, and the bar is drawn just to
                                // the right of the column.
                                if (showUp || showDown) {
                                    textWidth -= scrollBarWidth + alignX;
                                }
                                int areaHeight = this.contentHeight;
                                int centerY = top + areaHeight / 2;
                                int firstLine = getRowFirst();
                                drawTextLines(graphics, menu.getFrameBanks()[0], firstLine, firstLine + visibleLines, this.mainFont, margin + textWidth / 2, centerY, lineSpacing, 3);
                                short total;
                                // Field 4 of the entry record is the total given to the scroll
                                // bar, unless flag 262144 is set, in which case 0 is passed.
                                if (!GameActor.hasFlag(262144, flags)) {
                                    total = enemyData[activeSlot * 7 + 4];
                                } else {
                                    total = 0;
                                }
                                drawScrollBar(graphics, margin + textWidth + alignX, top, scrollBarWidth, areaHeight, showUp, showDown, firstLine, visibleLines, total);
                                break;
                            }
                        case 32:
                        case 64:
                            {
                                // The caption block's top lies above the screen bottom by the
                                // caption's line count times the line height plus two scaled gaps.
                                int textTop = this.screenHeight - 2 * resolveSlot(384, 384) - this.mainFont.getLineHeight() * menu.getFrameBanks()[0].length;
                                Image image;
                                if (type != 64) {
                                    image = null;
                                } else {
                                    image = backgroundImage2;
                                }
                                // The page is cleared to white and the image is drawn centred,
                                // continueImage for type 64. Type 64 also fills a black band from
                                // textTop to the bottom behind the caption.
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                if (image != null) graphics.drawImage(image, this.screenWidth / 2, this.screenHeight / 2, 3);
                                if (type == 64) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0, textTop, this.screenWidth, this.screenHeight - textTop);
                                }
                                if (captionVisible) {
                                    int textY = textTop + resolveSlot(384, 384);
                                    graphics.setColor(0);
                                    int firstLine = getRowFirst();
                                    int lastLine = firstLine + getRowSecond();
                                    drawTextLines(graphics, menu.getFrameBanks()[0], firstLine, lastLine, this.mainFont, this.screenWidth / 2, textY, lineSpacing, 17);
                                }
                                break;
                            }
                        case 128:
                            {
                                // Picture pages centre pictureImage in the space below the first
                                // gap. The caption is placed so that it starts its line count of
                                // line heights plus one scaled gap above the bottom.
                                int imageY = (this.screenHeight + gap) / 2;
                                graphics.drawImage(this.background, this.screenWidth / 2, imageY, 3);
                                this.background.getHeight();
                                if (captionVisible) {
                                    graphics.setColor(0);
                                    int textY = this.screenHeight - resolveSlot(384, 384) - this.mainFont.getLineHeight() * menu.getFrameBanks()[0].length;
                                    int firstLine = getRowFirst();
                                    int lastLine = firstLine + getRowSecond();
                                    drawTextLines(graphics, menu.getFrameBanks()[0], firstLine, lastLine, this.mainFont, this.screenWidth / 2, textY, lineSpacing, 17);
                                }
                                break;
                            }
                        case 4096:
                            {
                                // The title strip height is stored in contentClipHeight here, and
                                // the next clean frame uses it as its clip height.
                                int top = (contentClipHeight = gap + drawLines(graphics, gap, menu.getTexts(), flags, true, true)) + this.verticalGap;
                                // The list body is drawn only on the frame that consumed the dirty
                                // mark; clean frames leave it untouched.
                                if (dirty) {
                                    int areaHeight = this.contentHeight;
                                    int[] metrics = this.fontMetrics;
                                    GameActor.clearBox(metrics);
                                    int listTop = top + this.verticalGap;
                                    int margin = this.horizontalMargin;
                                    char[][][] items = menu.getFrameBanks();
                                    int itemCount = items.length;
                                    int lineHeight = this.mainFont.getLineHeight();
                                    int minRowHeight;
                                    // Rows are one line high when the menu holds its full capacity
                                    // and two lines high otherwise, but never less than
                                    // metrics[3]. rowStep adds verticalGap between rows.
                                    if (itemCount >= menu.frameCount()) {
                                        minRowHeight = lineHeight;
                                    } else {
                                        minRowHeight = 2 * lineHeight;
                                    }
                                    if (minRowHeight <= metrics[3]) {
                                        minRowHeight = metrics[3];
                                    }
                                    int rowStep = minRowHeight + this.verticalGap;
                                    int selected = menu.getFrameIndex();
                                    int listWidth = this.screenWidth - 2 * this.horizontalMargin - scrollBarWidth;
                                    // The description is text 66 + selected, except that index 2
                                    // uses text 79. It is wrapped to the list width and centred in
                                    // the footer area, but placed no higher than one pixel below
                                    // the list.
                                    int descriptionId = 66 + selected;
                                    if (descriptionId == 68) {
                                        descriptionId = 79;
                                    }
                                    char[][] description = buildWrapped(this.mainFont, GameActor.getText(descriptionId), listWidth, (char[][]) null);
                                    int footerHeight = footerRows * lineHeight;
                                    int listHeight = areaHeight - footerHeight - lineSpacing - 2 * this.verticalGap;
                                    int descriptionY = Math.max(top + areaHeight - footerHeight + (footerHeight - description.length * lineHeight) / 2, listTop + listHeight + 1);
                                    drawFittedLines(graphics, this.mainFont, description, 0, (this.screenWidth - scrollBarWidth) / 2, descriptionY, 17);
                                    int rows;
                                    // If every row plus the 4 pixel frame border does not fit,
                                    // only as many whole rows as fit are shown, and the height is
                                    // then split evenly among them. Example: listHeight 200,
                                    // rowStep 30 and 10 items give 304 >= 200, so rows = 196 / 30
                                    // = 6 and rowHeight = 196 / 6 = 32, and the frame is offset
                                    // (200 - 196) / 2 = 2 pixels.
                                    if (itemCount * rowStep + 4 >= listHeight) {
                                        rows = (listHeight - 4) / rowStep;
                                    } else {
                                        rows = itemCount;
                                    }
                                    int rowHeight = (listHeight - 4) / rows;
                                    int frameTop = listTop + (listHeight - rows * rowHeight - 4) / 2;
                                    int frameHeight = rows * rowHeight + 4;
                                    // A separator line is drawn at the top of each row slot, inset
                                    // 2 pixels on the left and 4 on the right of the frame, before
                                    // the frame itself is drawn.
                                    for (int row = 0; row < rows; row++) {
                                        graphics.setColor(11976694);
                                        int lineY = frameTop + 2 + row * rowHeight;
                                        graphics.drawLine(margin + 2, lineY, margin + listWidth - 4, lineY);
                                    }
                                    int rowY = frameTop + 2;
                                    int innerWidth = listWidth - 4;
                                    int firstRow = 0;
                                    int innerX = margin + 2;
                                    drawRoundedPanel(graphics, margin, frameTop, listWidth, frameHeight);
                                    int textX = margin + this.horizontalMargin;
                                    // keep the selected row near the middle of the list
                                    if (selected >= rows / 2) {
                                        firstRow = selected - rows / 2;
                                    }
                                    int row;
                                    // The window is clamped to the end of the list. With 10 items,
                                    // 6 rows and selection 9, firstRow would be 6, but 6 + 6 > 10
                                    // moves it back to 4, so rows 4 to 9 are shown.
                                    if (firstRow + rows <= items.length) {
                                        row = firstRow;
                                    } else {
                                        firstRow = items.length - rows;
                                        row = firstRow;
                                    }
                                    while (row < firstRow + rows) {
                                        int index = row % items.length;
                                        graphics.setColor(11976694);
                                        int textY = rowY + rowHeight / 2 - items[index].length * lineHeight / 2;
                                        // A filled highlight is drawn behind the selected row only
                                        // when highlightFont is the same element as mainFont.
                                        // Otherwise the selection is marked only by drawing its
                                        // text with highlightFont.
                                        if (this.highlightFont == this.mainFont && selected == index) {
                                            graphics.setColor(2065488);
                                            graphics.fillRect(innerX, rowY + 1, innerWidth, rowHeight - 1);
                                        }
                                        GameActor rowFont;
                                        if (selected == index) {
                                            rowFont = this.highlightFont;
                                        } else {
                                            rowFont = this.mainFont;
                                        }
                                        drawFittedLines(graphics, rowFont, items[index], 0, textX, textY, 20);
                                        boolean active;
                                        // drawRowState receives three values: whether the item's
                                        // state is anything other than 1, whether the row is the
                                        // selected one, and the unlock score at that index.
                                        if (menu.getFrameValue(index) == 1) {
                                            active = false;
                                        } else {
                                            active = true;
                                        }
                                        boolean isSelected;
                                        if (selected != index) {
                                            isSelected = false;
                                        } else {
                                            isSelected = true;
                                        }
                                        row++;
                                        drawRow(graphics, rowY, rowHeight, active, isSelected, unlockScores[index]);
                                        rowY += rowHeight;
                                    }
                                    drawScrollBar(graphics, this.screenWidth - scrollBarWidth, top, scrollBarWidth, areaHeight, true, true, firstRow, rows, itemCount);
                                }
                                break;
                            }
                        case 8192:
                            {
                                int top = (contentClipHeight = gap + drawLines(graphics, gap, menu.getTexts(), flags, true, true)) + this.verticalGap;
                                if (menu.getFrameBanks() != null && dirty) {
                                    int areaHeight = this.contentHeight;
                                    int lineHeight = textFont.getLineHeight();
                                    // An 8192 row needs room for two text lines, lineSpacing and a
                                    // one-pixel separator. neededHeight is two such rows plus the
                                    // 4 pixel frame border.
                                    int minRowHeight = lineHeight + lineSpacing + lineHeight + 1;
                                    int neededHeight = minRowHeight * 2 + 4;
                                    int listHeight = areaHeight - 2 * this.verticalGap;
                                    int listWidth = this.screenWidth - 2 * this.horizontalMargin;
                                    int rows = 2;
                                    // Two rows are shown when they fit; otherwise as many whole
                                    // minimum rows as fit, which is at most two. The row height is
                                    // the remaining height per row, capped at the minimum plus two
                                    // gaps. Example: lineHeight 14, spacing 2, gap 4 and
                                    // listHeight 200 give minRowHeight 31, rows 2, and rowHeight
                                    // (200 - 4 - 2) / 2 = 97, capped to 39. The frame is then 2 *
                                    // 40 + 4 = 84 high and centred in the list area.
                                    if (neededHeight >= listHeight) {
                                        rows = (listHeight - 4) / minRowHeight;
                                    }
                                    int rowHeight = (listHeight - 4 - rows * 1) / rows;
                                    if (rowHeight > minRowHeight + 2 * this.verticalGap) {
                                        rowHeight = minRowHeight + 2 * this.verticalGap;
                                    }
                                    int availableHeight = listHeight - 4;
                                    int frameHeight = rows * (rowHeight + 1) + 4;
                                    int frameTop = top + this.verticalGap + (listHeight - frameHeight) / 2;
                                    int rowY = frameTop + 2;
                                    int margin = this.horizontalMargin;
                                    int innerX = margin + 2;
                                    drawRoundedPanel(graphics, margin, frameTop, listWidth, frameHeight);
                                    int innerWidth = listWidth - 4;
                                    char[][][] items = menu.getFrameBanks();
                                    int firstRow;
                                    int row;
                                    // With two rows the list always starts at item 0; with fewer
                                    // rows it starts at the selected item. The index wraps with %
                                    // items.length.
                                    if (rows != 2) {
                                        firstRow = menu.getFrameIndex();
                                        row = firstRow;
                                    } else {
                                        firstRow = 0;
                                        row = 0;
                                    }
                                    for (; row < firstRow + rows; row++) {
                                        int index = row % items.length;
                                        graphics.setColor(11976694);
                                        // A separator follows each row except the last row of a
                                        // two-row list, where the frame border closes it.
                                        if (row != firstRow + rows - 1 || rows != 2) {
                                            graphics.drawLine(innerX, rowY + (rowHeight + 1), innerX + innerWidth, rowY + (rowHeight + 1));
                                        }
                                        int textX = innerX + alignX;
                                        // The entry's score is drawn in numberFont at x =
                                        // screenWidth - textX, mirroring the text's left inset
                                        // from the right edge, at the row's middle height.
                                        numberFont.drawString(graphics, new StringBuffer().append("").append(getSlotId(index)).toString(),
                                                this.screenWidth - textX, rowY + rowHeight / 2, 10);
                                        int textY = rowY + rowHeight / 2;
                                        for (int line = 0; line < items[index].length; line++) {
                                            if (line > 0) {
                                                rowY += lineHeight;
                                            }
                                            textFont.drawChars(graphics, items[index][line], textX, textY, 36);
                                        }
                                        // Five star slots, each as wide as a "W" in textFont,
                                        // start lineSpacing below the row's middle. Slots below
                                        // the rating get "*" and the rest an empty string, so a
                                        // rating of 3 fills slots 0 to 2.
                                        int starY = textY + lineSpacing;
                                        short stars = bestScores[index];
                                        int starWidth = textFont.fullTextWidth("W".toCharArray());
                                        int starsWidth = 5 * starWidth;
                                        // align the star row by the anchor bits 0x14 (TOP | LEFT)
                                        if ((0x14 & 1) == 0) {
                                            if ((0x14 & 8) != 0) {
                                                textX -= starsWidth;
                                            }
                                        } else {
                                            textX -= starsWidth / 2;
                                        }
                                        // None of the tested bits 1, 8, 2 or 0x20 is set in 0x14,
                                        // so neither adjustment moves the stars; they start at
                                        // textX and starY.
                                        if ((0x14 & 2) == 0) {
                                            if ((0x14 & 0x20) != 0) {
                                                starY -= starWidth;
                                            }
                                        } else {
                                            starY -= starWidth / 2;
                                        }
                                        for (int star = 0; star < 5; star++) {
                                            GameActor starFont = this.highlightFont;
                                            String mark;
                                            if (star > stars - 1) {
                                                mark = "";
                                            } else {
                                                mark = "*";
                                            }
                                            starFont.drawString(graphics, mark, textX + star * starWidth, starY, 20);
                                        }
                                        rowY += rowHeight + 1;
                                    }
                                    // The scroll bar appears only when two minimum rows do not fit
                                    // in the frame's inner height.
                                    if (neededHeight > availableHeight) {
                                        drawScrollBar(graphics, this.screenWidth - scrollBarWidth, top, scrollBarWidth, areaHeight, true, true, firstRow, rows, 2);
                                    }
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    // The softkey labels are drawn after every menu type that got past the dirty
                    // check.
                    drawLabelPair(graphics, captionA, captionB);
                    break;
                }
            case 9:
                // Screen 9 pages are chosen by screenId. Ids 5 and 6 both call drawSummary, with
                // false and true respectively.
                switch (phase) {
                    case 1:
                        drawBox(graphics, true);
                        break;
                    case 5:
                        draw(graphics, false);
                        break;
                    case 6:
                        draw(graphics, true);
                        break;
                    case 7:
                        {
                            owner.drawGradientBackground(graphics);
                            int bottom = this.screenHeight;
                            char[][] title = {GameActor.getText(131237)};
                            int top = 0 + owner.drawLines(graphics, 0, title, 0, false, false) + this.verticalGap;
                            int attempt = 0;
                            int withDescriptions = 1;
                            // available is the height between the title and the softkey bar;
                            // drawSoftkeys returns the bar's height.
                            int available = bottom - top - drawLabelPair(graphics, captionA, captionB);
                            char[][] noLines = (char[][]) null;
                            int textWidth = this.screenWidth - 2 * this.horizontalMargin;
                            int margin = this.horizontalMargin;
                            GameActor.setLanguageIndex(GameActor.getLanguageIndex());
                            char[][] unlockHeader = buildWrapped(this.mainFont, GameActor.getText(131238), textWidth, noLines);
                            char[][] recordHeader = buildWrapped(this.mainFont, GameActor.getText(131239), textWidth, noLines);
                            // second attempt drops the descriptions if everything does not fit
                            while (attempt <= 1) {
                                // Heights are measured before drawing. The unlock frame holds its
                                // header, and for each level the ratings' sum reaches, the level's
                                // name and optionally its description. The record frame holds its
                                // header plus one line for the score.
                                int unlockHeight = 0;
                                int scoreSum = 0;
                                int recordHeight = 0;
                                if (canLevelUp()) {
                                    unlockHeight = 4 + 2 * this.verticalGap + measureLines(this.mainFont, unlockHeader, 0) + this.verticalGap;
                                    for (int slot = 0; slot < 2; slot++) {
                                        scoreSum += bestScores[slot];
                                    }
                                    // Levels are checked in order from unlockedIndex + 1 up to 4,
                                    // and the walk stops at the first threshold not met. Example:
                                    // unlockedIndex 1, ratings 3 and 4, and thresholds 5, 7 and 12
                                    // for levels 2 to 4. The sum 7 unlocks levels 2 and 3 and
                                    // stops at level 4.
                                    for (int level = currentLevel + 1; level < 5 && unlockScores[level] <= scoreSum; level++) {
                                        // Level names are text 59 + level, with level 0 mapped to
                                        // text 58.
                                        int nameId = 59 + level;
                                        if (nameId == 59) {
                                            nameId = 58;
                                        }
                                        char[][] name = buildWrapped(this.highlightFont, GameActor.getText(nameId), textWidth, noLines);
                                        int height = unlockHeight + measureLines(this.highlightFont, name, 0);
                                        if (withDescriptions != 0) {
                                            char[][] description = buildWrapped(this.mainFont, GameActor.getText(66 + level), textWidth, noLines);
                                            height += measureLines(this.mainFont, description, 0);
                                        }
                                        unlockHeight = height + this.verticalGap;
                                    }
                                }
                                if (hasRecord()) {
                                    recordHeight = 4 + 2 * this.verticalGap + measureLines(this.mainFont, recordHeader, 0) + this.verticalGap + textFont.getLineHeight();
                                }
                                // If the frames and the gap between them exceed the available
                                // space, the measuring pass is repeated without descriptions. If
                                // that also fails, attempt reaches 2 and nothing is drawn below
                                // the title.
                                if (unlockHeight + this.verticalGap + recordHeight > available) {
                                    attempt++;
                                    withDescriptions = 0;
                                    continue;
                                }
                                // The spare height is split into thirds: one third above the
                                // unlock frame and one between the frames. For example, 300
                                // available and 240 used leaves 20 pixels for each.
                                int spacing = (available - (unlockHeight + this.verticalGap + recordHeight)) / 3;
                                int y = top + spacing;
                                int unlockBottom;
                                if (canLevelUp()) {
                                    int headerY = y + owner.drawRoundedPanel(graphics, margin, y, textWidth, unlockHeight) + this.verticalGap;
                                    unlockBottom = y + unlockHeight;
                                    y = drawFittedLines(graphics, this.mainFont, unlockHeader, 0, this.screenWidth / 2, headerY, 17) + this.verticalGap;
                                    int level = currentLevel + 1;
                                    while (level < 5 && unlockScores[level] <= scoreSum) {
                                        int nameId = 59 + level;
                                        if (nameId == 59) {
                                            nameId = 58;
                                        }
                                        char[][] name = buildWrapped(this.highlightFont, GameActor.getText(nameId), textWidth, noLines);
                                        int nextY = drawFittedLines(graphics, this.highlightFont, name, 0, this.screenWidth / 2, y, 17);
                                        if (withDescriptions != 0) {
                                            char[][] description = buildWrapped(this.mainFont, GameActor.getText(66 + level), textWidth, noLines);
                                            nextY = drawFittedLines(graphics, this.mainFont, description, 0, this.screenWidth / 2, nextY, 17);
                                        }
                                        level++;
                                        y = nextY + this.verticalGap;
                                    }
                                } else {
                                    unlockBottom = y;
                                }
                                int recordY = y + spacing;
                                // The record frame always starts at least scaleX(4) below the
                                // unlock frame's bottom, even when spacing is smaller.
                                if (recordY < unlockBottom + scaleX(4)) {
                                    recordY = unlockBottom + scaleX(4);
                                }
                                if (hasRecord()) {
                                    owner.drawRoundedPanel(graphics, margin, recordY, textWidth, recordHeight);
                                    int textY = recordY + 1 + this.verticalGap;
                                    int valueY = drawFittedLines(graphics, this.mainFont, recordHeader, 0, this.screenWidth / 2, textY, 17);
                                    // The score line shows scoreTotal centred directly below the
                                    // record header.
                                    textFont.drawString(graphics, new StringBuffer().append("").append(scoreTotal).toString(), this.screenWidth / 2,
                                            valueY, 17);
                                }
                                // This break leaves the measuring loop after a single drawing
                                // pass.
                                break;
                            }
                            break;
                        }
                    case 8:
                        {
                            int bottom = this.screenHeight;
                            int lineHeight = this.mainFont.getLineHeight();
                            owner.drawGradientBackground(graphics);
                            char[][] title = {GameActor.getText(131241)};
                            int top = 0 + owner.drawLines(graphics, 0, title, 0, false, false) + this.verticalGap;
                            int available = bottom - top - drawLabelPair(graphics, captionA, captionB);
                            int line = 0;
                            int frameWidth = this.screenWidth - 2 * this.horizontalMargin;
                            // Headline and body are wrapped 4 pixels narrower than the frame. The
                            // frame's height covers both blocks plus a 2 pixel border and four
                            // gaps, and the frame is centred vertically in the space between the
                            // title and the softkeys.
                            char[][] headline = buildWrapped(this.mainFont, GameActor.getText(131242), frameWidth - 4, (char[][]) null);
                            int headlineHeight = headline.length * lineHeight + 2 + 2 * this.verticalGap;
                            char[][] body = buildWrapped(this.mainFont, GameActor.getText(131243), frameWidth - 4, (char[][]) null);
                            int totalHeight = headlineHeight + (body.length * lineHeight + 2 * this.verticalGap);
                            int frameTop = top + (available - totalHeight) / 2;
                            owner.drawRoundedPanel(graphics, this.horizontalMargin, frameTop, frameWidth, totalHeight);
                            int y = frameTop + (1 + lineSpacing);
                            while (line < headline.length) {
                                // The headline is drawn in highlightFont and the body below it in
                                // mainFont, both centred, with two gaps between the blocks.
                                this.highlightFont.drawChars(graphics, headline[line], this.screenWidth / 2, y, 17);
                                line++;
                                y += lineHeight;
                            }
                            int bodyY = y + 2 * this.verticalGap;
                            for (int bodyLine = 0; bodyLine < body.length; bodyLine++) {
                                this.mainFont.drawChars(graphics, body[bodyLine], this.screenWidth / 2, bodyY, 17);
                                bodyY += lineHeight;
                            }
                            break;
                        }
                    case 9:
                        {
                            // The scene is drawn with both flag values. Then everything from
                            // panelY + 112 down is covered with a solid colour, and the title bar
                            // and softkey overlay are drawn on top.
                            drawBox(graphics, true);
                            drawBox(graphics, false);
                            int overlayTop = panelY + 112;
                            graphics.setColor(1578249);
                            graphics.fillRect(0, overlayTop, this.screenWidth, this.screenHeight - overlayTop);
                            owner.drawLines(graphics, 0, null, 0, false, false);
                            drawFooterLabels(graphics, captionA, captionB);
                            int textWidth = this.screenWidth - 2 * this.horizontalMargin;
                            char[][] lines = buildWrapped(this.mainFont, GameActor.getText(131240), textWidth, (char[][]) null);
                            int titleHeight = scaleY(24);
                            int frameX = owner.panelX + this.horizontalMargin;
                            // The frame lies inside a panel 120 pixels wide and 112 high. It is
                            // inset by the margins, starts below a title of scaleY(24) plus one
                            // gap, and leaves room for two gaps and one line of
                            // owner.textFont.
                            int frameWidth = 120 - 2 * this.horizontalMargin;
                            int frameY = owner.panelY + titleHeight + this.verticalGap;
                            int frameHeight = 112 - titleHeight - 2 * this.verticalGap - owner.textFont.getLineHeight();
                            owner.drawRoundedPanel(graphics, frameX, frameY, frameWidth, frameHeight);
                            for (int line = 0; line < lines.length; line++) {
                                textFont.drawChars(graphics, lines[line], this.screenWidth / 2, this.screenHeight / 2, 3);
                            }
                            break;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // timing overlay: per slot the average of its non-zero samples, right-aligned
        if (statsFont != null) {
            int lineHeight = statsFont.getLineHeight();
            int boxHeight = lineHeight + 2;
            int right = this.screenWidth;
            int y = 0;
            for (int slot = 0; slot < timingSamples.length; slot++) {
                if (timingVisible[slot]) {
                    int samples = 0;
                    int sum = 0;
                    // Zero samples add nothing to the sum and are not counted, so the samples {10,
                    // 0, 20} show 15. A slot with one non-zero sample shows that sample unchanged,
                    // and a slot with no non-zero samples shows 0.
                    for (int sample = 0; sample < timingSamples[slot].length; sample++) {
                        sum += timingSamples[slot][sample];
                        if (timingSamples[slot][sample] != 0) {
                            samples++;
                        }
                    }
                    if (samples != 0 && samples != 1) {
                        sum /= samples;
                    }
                    char[] text = new StringBuffer().append(slot).append(":").append(sum).toString().toCharArray();
                    // Each label is boxed in black with white text, right-aligned to the screen
                    // edge and clipped to its box. Boxes stack downward by lineHeight + 2, and
                    // only visible slots take a row.
                    int boxWidth = statsFont.textWidth(text, 0, text.length) + 2;
                    int boxX = right - boxWidth;
                    graphics.setClip(boxX, y, boxWidth, boxHeight);
                    int textX = boxX;
                    graphics.setColor(0);
                    graphics.fillRect(textX, y, boxWidth, boxHeight);
                    graphics.setColor(16777215);
                    statsFont.drawChars(graphics, text, textX + 1, y + 1, 20);
                    y += 2 + lineHeight;
                }
            }
        }
        if (messages[0] != null || messages[2] != null && debugFont != null) {
            int y = 0;
            int line = 0;
            // The clip is reset to the full screen because the timing overlay leaves it set to its
            // last box.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Rows are one pixel taller than a text line. Each line gets a solid background
            // exactly as wide as its text, drawn before the text.
            int rowHeight = debugFont.getLineHeight() + 1;
            while (line < 3) {
                char[] text = messages[line];
                if (text != null) {
                    int width = debugFont.textWidth(text, 0, text.length);
                    graphics.setColor(16711935);
                    graphics.fillRect(0, y, width, rowHeight);
                    graphics.setColor(0);
                    debugFont.drawCharsRange(graphics, text, 0, text.length, 0, y, 20);
                }
                line++;
                y += rowHeight;
            }
        }
    }

/*
 * Turns a numeric game state into the on-screen menu widget and lays it out. changeState saves the
 * previous state, resumes or resets the timers, and asks classifyState which family of screens
 * applies. It then builds a fresh dialog through showFormDialog, one queueText call per row and
 * finishText, or reuses and retitles the existing menu. Some screens are built by the linked world
 * instead. Once the widget exists, the method works out the height left for the menu rows, pops or
 * pushes a scroll record in the shared short array when the menu kind changes, caches the captions
 * and passes the new state on to handleKey.
 */


/**
 * Canvas that also runs the menu state machine; its fields below hold the current and previous
 * state, the text buffers edited on name-entry screens and the stacked scroll records.
 */

	public boolean gameRunning;
	/**
	 * Flat table of scroll records, seven shorts per slot, addressed as activeSlot times seven;
	 * slot 4 reaches index 34.
	 */
	private short[] enemyData;
	public int animTick;
	private boolean hasStoreUrl;
	private long lastFrameTime;
	private int displayMode;
	private boolean[] flags;
	/**
	 * Stashed elapsed time that changeState copies into elapsedMs when entering state 3, 4 or 5,
	 * then clears so it is used once.
	 */
	private long lastTimeStamp;
	/**
	 * Zeroed on every state change unless a stashed timestamp is resumed.
	 */
	private long elapsedMs;
	private long elapsed;
	private int index;
	/**
	 * Previous state: changeState copies lastKey here before overwriting it, then compares against
	 * it to detect re-entry of the same screen.
	 */
	private int focusIndex2;
	/**
	 * Topmost scroll slot in use; each push raises it by one, never past 4.
	 */
	private int activeSlot;
	private int lastAnswer;
	public Image background;
	/**
	 * Wrapped header lines built for state 42; their count adds to the reserved height when the
	 * 131072 flag is found.
	 */
	public int typeChoice;
	public boolean flagJ;
	public int currentMusic;
	public int bestRank;
	public int currentLevel;
	public char[] acceptLabel;
	public char[] backLabel;
	public char[] cancelLabel;
	public char[] cancelLabel2;
	public char[] cancelLabel3;
	public char[] helpText;
	public char[] actionText;
	public char[] continueLabel;
	public char[] buttonText;
	public char[] errorText;
	public Image backgroundImage2;
	/**
	 * Pixels left for menu rows after the rows, one footer row, any header lines and twice
	 * eventAnchor are taken from screenHeight.
	 */
	public int availableHeight;
	public char[][] extraNames;
	public int baseIndex;
	public int cursor;
	/**
	 * Added to every row height in the layout sums below.
	 */
	public int depth;
	public boolean exitRequested;
	public boolean paused;
	public Graphics graphics;
	public int armor;
	public int scrollOffset;
	public short[] glyphWidths;
	public byte[] glyphTable;
	public int ammoClip;
	public boolean armed;
	public int[] playerIds;
	public char[] displayChars;
	public String[] itemLabels;
	public int gameMode;
	/**
	 * Current state number; changeState overwrites it with the new state.
	 */
	public boolean dirtyFlag2;
	public int maxLength;
	/**
	 * Text typed on states 24, 33 and 34; changeState only ever shows a copy with a cursor
	 * character appended, never this array itself.
	 */
	public char[] inputText;
	public char[] nameText;
	/**
	 * Picks the cursor character appended to edited text: '*' when set, a space otherwise.
	 */
	public boolean capsLock;
	/**
	 * Second world that builds the menus for states 17, 18 and 50 in the type 8 and 10 family, and
	 * is marked dirty when a type 1 to 7 state is entered.
	 */
	/**
	 * Captions copied from the active menu at the end of every changeState.
	 */


	// Moves the game into a new state and rebuilds the active menu.
	public final void changeState(int newState) {
		// Order matters here: the old state is saved before lastKey takes the new one, and
		// classifyState only runs once lastKey already holds newState.
		this.dirtyFlag2 = true;
		this.dirtyFlag2 = true;
		this.focusIndex2 = this.lastKey;
		this.lastKey = newState;
		// Entering state 3, 4 or 5 with a stashed timestamp resumes from it and clears the stash;
		// every other entry restarts from zero. For example a stash of 4500 and newState 5 give
		// elapsedMs 4500 and a stash of 0.
		if ((newState == 3 || newState == 5 || newState == 4) && this.lastTimeStamp > 0L) {
			this.elapsedMs = this.lastTimeStamp;
			this.lastTimeStamp = 0L;
		} else {
			this.elapsedMs = 0L;
		}
		this.elapsed = 0L;
		int oldState = this.focusIndex2;
		GameActor menu = null;
		// The type picks the branch: types 1 to 7 use the large switch below, 8 and 10 the smaller
		// one, and 14 a single fixed screen.
		int type = currentState();
		GameActor oldMenu = this.activeMenu;
		if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7) {
			// States of types 1 to 7 also mark owner dirty.
			this.owner.dirtyFlag2 = true;
			states:
			switch(newState) {
				case 0:
					// With extra slots available, one row is listed per char bank; otherwise the
					// previous menu stays on screen.
					if (hasExtraSlots()) {
						showFormDialog(0,
									   1,
									   GameActor.getText(65623),
									   this.cancelLabel,
									   -2,
									   null,
									   -3);
						for (int i = 0; i < GameActor.bankCount(); i++) {
							queueText(0, i, GameActor.getCharBank(i), null, -1);
						}
						menu = finishText();
						break;
					}
					menu = oldMenu;
					break;
				case 1:
					showFormDialog(1,
								   16400,
								   GameActor.getText(65670),
								   this.cancelLabel,
								   -2,
								   null,
								   -3);
					queueText(1, 0, GameActor.getText(22), null, -1);
					queueText(1, 1, GameActor.getText(23), null, -1);
					menu = finishText();
					menu.setFrame((this.hasUpgradeFlagBit(1) ? 0 : 1));
					menu.setZ(1000);
					break;
				case 3:
					showFormDialog(3,
								   589888,
								   null,
								   null,
								   -3,
								   null,
								   -3);
					queueText(3, 0, GameActor.getText(13), null, -1);
					menu = finishText();
					menu.setZ(600);
					menu.setX(2000);
					break;
				// These states keep the existing menu; only the timers and the layout below are
				// refreshed.
				case 4:
				case 11:
				case 21:
				case 28:
					menu = oldMenu;
					break;
				// Same single row as state 3; only the second dialog argument and the duration of
				// 10000 instead of 2000 differ.
				case 5:
					showFormDialog(5,
								   65664,
								   null,
								   null,
								   -3,
								   null,
								   -3);
					queueText(5, 0, GameActor.getText(13), null, -1);
					menu = finishText();
					menu.setZ(600);
					menu.setX(10000);
					break;
				case 6:
					{
						showFormDialog(6,
									   1,
									   GameActor.getText(65620),
									   this.cancelLabel,
									   -2,
									   this.helpText,
									   20);
						// Rows are conditional: the music row needs currentMusic other than -1,
						// the difficulty row needs difficulty mode with armed false, the store row
						// needs hasStoreUrl, and row 8 appears only outside difficulty mode. The
						// last argument of many rows is a state number with its own case here,
						// such as 27, 25 and 7.
						if (this.currentMusic != -1) {
							queueText(6, 0, GameActor.getText(65627), null, -1);
						}
						char[][] m = null;
						queueText(6, 1, GameActor.getText(65672), m, 27);
						queueText(6, 2, GameActor.getText(65671), m, 25);
						if (isInDifficultyMode() && !this.armed)
							queueText(6, 43,
									  GameActor.getText((this.gameMode == 2 ?
										65631 : 65651)),
										  m, 43);
						queueText(8, 4, GameActor.getText(65685), m, 9);
						queueText(6, 3, GameActor.getText(65626), m, 7);
						if (this.hasStoreUrl) {
							queueText(6, 5, GameActor.getText(65628), m, 13);
						}
						if (!isInDifficultyMode())
							queueText(6, 8, GameActor.getText(45), m, 14);
						queueText(6, 7, GameActor.getText(31), m, 16);
						queueText(6, 9, GameActor.getText(32), m, 20);
						menu = finishText();
					}
					break;
				case 7:
					{
						showFormDialog(7,
									   1,
									   GameActor.getText(65626),
									   this.cancelLabel,
									   -2,
									   this.backLabel,
									   6);
						char[][] m = null;
						queueText(7, 1,
								  GameActor.getText((this.hasUpgradeFlagBit(1) ? 34 : 35)),
								  m, -1);
						char[] t = null;
						// Only ammoClip values 0, 1 and 2 pick a text; any other value queues
						// null.
						if (this.ammoClip == 0)
							t = GameActor.getText(42);
						if (this.ammoClip == 1)
							t = GameActor.getText(43);
						if (this.ammoClip == 2)
							t = GameActor.getText(44);
						queueText(7, 4, t, m, -1);
						queueText(7, 5, GameActor.getText((!this.flagJ ? 41 : 40)),
								  m, -1);
						if (hasMultiSlot()) {
							queueText(7, 0, GameActor.getText(65623), m, -1);
						}
						if (!isFinished()) {
							queueText(7, 6, GameActor.getText(65683), m, 12);
						}
						menu = finishText();
						// Re-entering state 7 from itself carries over the old menu's frame index
						// instead of the default.
						if (oldState == 7) {
							menu.setFrame(oldMenu.getFrameIndex());
						}
					}
					break;
				case 9:
					{
						showFormDialog(8,
									   8192,
									   GameActor.getText(65686),
									   null, -3,
									   this.backLabel, 6);
						// The single args slot is refilled on each pass, so the two rows receive
						// "1" and "2" as their argument.
						char[][] args = new char[1][];
						for (int i=0; i<2; ++i) {
							args[0] = Integer.toString(i+1).toCharArray();
							queueText(9, 0, GameActor.getText(72), args, -1);
						}
						menu = finishText();
					}
					break;
				case 10:
					{
						showFormDialog(10,
									   4096,
									   GameActor.getText(65687),
									   null,
									   -2,
									   this.backLabel,
									   6);
						// Five rows, one per level: rows past currentLevel get 1 as the second
						// argument, the others 0. The text id is i+59 except at i=0, where the
						// test yields 58; so i=0 uses 58, i=1 uses 60 and i=4 uses 63.
						for (int i = 0; i < 5; i++) {
							queueText(10,
									  i > this.currentLevel ? 1 : 0,
									  GameActor.getText((i + 59) != 59 ? (i + 59) : 58),
									  null, -1);
							// Texts 66 to 70 are wrapped only to measure them; footerRows keeps
							// the largest line count seen and is never lowered here.
							char[][] m = buildWrapped(this.bodyFont,
								GameActor.getText(66+i), this.screenWidth-this.horizontalMargin,
								null);
							if (m.length > this.footerRows)
								this.footerRows = m.length;
						}
						menu = finishText();
					}
					break;
				case 12:
					showFormDialog(12, 2, GameActor.getText(65683),
										   this.cancelLabel2, -2,
										   this.cancelLabel3, 7);
					queueText(12, 0, GameActor.getText(65684), null, -1);
					menu = finishText();
					break;
				case 13:
					showFormDialog(13, 2, GameActor.getText(65628),
										   this.cancelLabel2, -1,
										   this.cancelLabel3, 6);
					queueText(13, 0, GameActor.getText(65618), null, -1);
					menu = finishText();
					break;
				case 14:
					// Re-entering 14 keeps the existing widget and only swaps its soft text: none
					// while isMeterFull holds, errorText otherwise. A first entry builds a new
					// label.
					if (oldState == newState) {
						menu = this.activeMenu;
						if (isMeterFull())
							menu.setTextX(null, -3);
						else
							menu.setTextX(this.errorText, -2);
					} else
						menu = buildLabel(14, this.errorText, -2, this.backLabel, 6);
					break;
				case 15:
					// Like 14, but a full meter shows acceptLabel with -2 instead of removing the
					// text.
					if (oldState == newState) {
						menu = this.activeMenu;
						if (isMeterFull())
							menu.setTextX(this.acceptLabel, -2);
						else
							menu.setTextX(this.errorText, -2);
					} else
						menu = buildLabel(15, this.errorText, -2, null, -3);
					break;
				case 16:
					menu = createDialog(newState, 6);
					break;
				// States 17 and 18 hand the real previous state to createWidget, while 16 always
				// passes 6.
				case 17:
				case 18:
					menu = createDialog(newState, oldState);
					break;
				case 19: // about: name, version and vendor of the MIDlet
					{
						// getAppProperty returns null for a missing attribute, so each value falls
						// back to a placeholder before conversion; args 0 to 2 hold name, version
						// and vendor in that order.
						char[][] args = new char[3][];
						String str = ((MIDlet) Engine.getInstance()).getAppProperty("MIDlet-Name");
						if (str == null) {
							str = "??";
						}
						args[0] = str.toCharArray();
						str = ((MIDlet) Engine.getInstance()).getAppProperty("MIDlet-Version");
						if (str == null) {
							str = "?.?.?";
						}
						args[1] = str.toCharArray();
						str = ((MIDlet) Engine.getInstance()).getAppProperty("MIDlet-Vendor");
						if (str == null) {
							str = "??";
						}
						args[2] = str.toCharArray();
						menu = buildBox(19,
												512,
												65625,
												GameActor.getText(65624),
												args, oldState);
					}
					break;
				case 20:
					showFormDialog(20, 2, GameActor.getText(32),
										   this.cancelLabel2, -1,
										   this.cancelLabel3, 6);
					queueText(20, 0, GameActor.getText(65622), null, -1);
					menu = finishText();
					break;
				case 22:
					{
						showFormDialog(22,
									   1,
									   GameActor.getText(65623),
									   this.cancelLabel,
									   -2,
									   this.backLabel,
									   7);
						for (int i = 0; i < GameActor.bankCount(); i++) {
							queueText(22, i, GameActor.getCharBank(i), null, -1);
						}
						menu = finishText();
					}
					break;
				case 23:
					showFormDialog(23,
									   2,
									   GameActor.getText(65671),
									   this.cancelLabel2,
									   -1,
									   this.cancelLabel3,
									   25);
					queueText(23, 0, GameActor.getText(65681), null, -1);
					menu = finishText();
					break;
				case 24:
					{
						char[] arg1 = this.inputText;
						// A cursor character is added only while canAppendChar allows another
						// character; the screen gets the copy and inputText is left unchanged.
						if (canAppendChar()) {
							char[] tmpChars = new char[arg1.length + 1];
							System.arraycopy(arg1, 0, tmpChars, 0, arg1.length);
							// trailing cursor: '*' or ' '
							tmpChars[arg1.length] = (char) (this.capsLock ? 42 : 32);
							arg1 = tmpChars;
						}
						// With empty input the first soft text is dropped (null with -3) and the
						// second is null; once text is typed, cancelLabel with -1 and actionText
						// appear.
						showFormDialog(24,
									   4,
									   GameActor.getText(65673),
									   this.inputText.length != 0 ?
										   this.cancelLabel : null,
									   this.inputText.length != 0 ? -1
										   : -3,
									   this.inputText.length != 0 ? this.actionText
										   : null, -1);
						queueText(24, 0, GameActor.getText(65619), null, -3);
						queueText(24, 1, arg1, null, -3);
						menu = finishText();
						// Frame 1 is the row queued with index 1, which holds the edited text.
						menu.setFrame(1);
					}
					break;
				case 25:
					{
						showFormDialog(25,
									   1,
									   GameActor.getText(71),
									   this.cancelLabel,
									   -2,
									   this.backLabel,
									   6);
						char[][] args = new char[1][];
						// One row per group of three ranks, inclusive: bestRank 7 gives 7/3 = 2,
						// so three rows labelled 1, 2 and 3.
						for (int i=0; i<=(this.bestRank/3); ++i) {
							args[0] = Integer.toString(i+1).toCharArray();
							queueText(25, 0, GameActor.getText(72), args, -1);
						}
						menu = finishText();
						// Arriving from any state but 6, the frame follows currentMusic/3; for
						// example currentMusic 5 gives frame 1.
						if (oldState != 6)
							menu.setFrame(this.currentMusic/3);
						// Coming back from one of the states 51 to 53 also calls playSound(0,0).
						if (oldState == 51 || oldState == 52 || oldState == 53) {
							playSound(0,0);
						}
					}
					break;
				case 26:
					showFormDialog(26,
									   1,
									   GameActor.getText(71),
									   this.cancelLabel,
									   -2,
									   this.backLabel,
									   25);
					queueText(26, 0, GameActor.getText(65693), null, -1);
					queueText(26, 1, GameActor.getText(65694), null, -1);
					menu = finishText();
					break;
				case 27:
					{
						showFormDialog(27,
										   1,
										   GameActor.getText(74),
										   this.cancelLabel,
										   -2,
										   this.backLabel,
										   6);
						char[][] args = new char[2][];
						// One row per rank from 0 to bestRank inclusive, each labelled with a
						// group and a position in it. Rank 4 gives "2" and "2"; rank 5 gives "2"
						// and "3".
						for (int i=0; i<=this.bestRank; ++i) {
							args[0] = Integer.toString(i / 3 + 1).toCharArray();
							args[1] = Integer.toString(i % 3 +1).toCharArray();
							queueText(27, 0, GameActor.getText(75), args, -1);
						}
						menu = finishText();
					}
					break;
				case 29:
					showFormDialog(29, 2, GameActor.getText(65690),
										   this.acceptLabel, -2,
										   null, -3);
					queueText(29, 0, GameActor.getText(65621), null, -1);
					menu = finishText();
					break;
				default:
					// States from 30 up exist only in difficulty mode. menu starts as activeMenu
					// so the re-entry branches can update the current widget in place.
					if (isInDifficultyMode()) {
						menu = this.activeMenu;
						switch (newState) {
							// Inner cases ending in break states have already set menu and skip
							// the shared finishText; those ending in a plain break rely on the
							// finishText call after this switch.
							case 30:
								showFormDialog(30, 2, GameActor.getText(65688),
													   null, -3, this.buttonText, -1);
								queueText(30, 0, GameActor.getText(65657), null, -3);
								menu = finishText();
								menu.setX(60000);
								break states;
							case 31:
								showFormDialog(31, 2, GameActor.getText(65666),
											   this.continueLabel,
											   -2,
											   null,
											   -3);
								queueText(31, 0,
										  getDisplayText(true),
										  null, -1);
								break;
							case 32:
								showFormDialog(32,
											   1,
											   GameActor.getText(65665),
											   this.cancelLabel,
											   -1,
											   null,
											   -3);
								queueText(32,
										  0,
										  GameActor.getText((this.gameMode==2 ? 65633 : 65652)),
										  null, -1);
								queueText(32,
										  1,
										  GameActor.getText(65667),
										  null, -1);
								break;
							case 33:
							case 34:
								{
									char[] t1 = this.inputText;
									char[] t2 = this.nameText;
									boolean flag;
									// State 33 edits inputText and 34 edits nameText. Only the
									// edited field gets a cursor (nameText only while shorter than
									// maxLength), and flag records whether that field holds any
									// text.
									if (newState != 33) {
										if (this.nameText.length < this.maxLength) {
											char[] t = new char[t2.length+1];
											System.arraycopy(t2, 0, t, 0, t2.length);
											t[t2.length] = (char) (this.capsLock ? 42 : 32);
											t2 = t;
										}
										flag = (this.nameText.length != 0);
									} else {
										if (canAppendChar()) {
											char[] t = new char[t1.length+1];
											System.arraycopy(t1, 0, t, 0, t1.length);
											t[t1.length] = (char) (this.capsLock ? 42 : 32);
											t1 = t;
										}
										flag = (this.inputText.length != 0);
									}
									// Accept is offered only when inputText is non-empty and, in
									// gameMode 2, nameText is too; for example gameMode 2 with
									// input "AB" and an empty name hides acceptLabel.
									boolean flag2 = (this.inputText.length > 0
										&& (this.gameMode != 2
										|| this.nameText.length > 0));
									int frame = (newState != 33 ? 8 : 4);
									showFormDialog(newState, frame,
												   GameActor.getText(65658),
												   (flag2 ? this.acceptLabel : null),
												   (flag ? -1 : -3),
												   (flag ? this.actionText : this.backLabel),
												   -1);

									queueText(newState, 0, GameActor.getText(65659), null, -3);
									queueText(newState, 1, t1, null, -3);
									// Only gameMode 2 shows the second field, at rows 2 and 3;
									// setFrame then selects row 1 for state 33 and row 3 for state
									// 34, the row holding the edited field.
									if (this.gameMode==2) {
										queueText(newState, 2, GameActor.getText(65660), null, -3);
										queueText(newState, 3, t2, null, -3);
									}

									menu = finishText();
									menu.setFrame(newState == 33 ? 1 : 3);
								}
								break states;
							case 35:
								{
									int softKey = 33;
									char[] t = this.displayChars;
									// A dialogIndex from -39 up to 0 switches to a fixed text and
									// soft key 3; for example -5 qualifies, while -40 and 1 keep
									// displayChars with soft key 33.
									if (this.dialogIndex <= 0 && this.dialogIndex > -40) {
										softKey = 3;
										t = GameActor.getText(this.gameMode == 2 ? 65630 : 65653);
									}
									// Only the first entry builds the dialog; re-entry just
									// updates activeMenu's soft text according to isMeterFull.
									if (oldState != newState) {
										showFormDialog(35, 2, GameActor.getText(65689),
													   null, -3, null, -3);
										queueText(35, 0, t, null, -1);
										menu = finishText();
										break states;
									}
									menu = this.activeMenu;
									if (!isMeterFull())
										menu.setTextX(this.errorText, -2);
									else
										menu.setTextX(this.acceptLabel, softKey);
								}
								break states;
							case 36:
								// First entry builds the dialog and falls through to the shared
								// finishText; re-entry only swaps activeMenu's soft text.
								if (oldState != newState) {
									showFormDialog(36, 2, GameActor.getText(65689),
												   null, -3, null, -3);
									queueText(36, 0,
											  GameActor.getText(this.gameMode==2 ? 65629 : 65654),
											  null, -1);
									break;
								}
								if (isMeterFull())
									menu.setTextX(this.acceptLabel, 3);
								else
									menu.setTextX(this.errorText, -2);
								break states;
							case 37:
								// Same first-entry and re-entry split as state 36, with
								// displayChars as the row text.
								if (oldState != newState) {
									showFormDialog(37,
												   2,
												   GameActor.getText(65691),
												   null, -3, null, -3);
									queueText(37, 0,
											  this.displayChars,
											  null, -1);
									break;
								}
								if (!isMeterFull())
									menu.setTextX(this.errorText, -2);
								else
									menu.setTextX(this.acceptLabel, 3);
								break states;
							case 38:
								{
									showFormDialog(38, 1, GameActor.getText(65656),
													   this.cancelLabel,
													   -2, this.backLabel, 43);
									int lastText;
									// Outside gameMode 1 the full list uses rows 0 to 9; gameMode
									// 1 keeps row numbers 5 to 9, so both lists share row indices,
									// and row 9 takes the closing text held in lastText.
									if (this.gameMode != 1) {
										queueText(38, 0, GameActor.getText(65641), null, -1);
										queueText(38, 1, GameActor.getText(65642), null, -1);
										queueText(38, 2, GameActor.getText(65643), null, -1);
										queueText(38, 3, GameActor.getText(65644), null, -1);
										queueText(38, 4, GameActor.getText(65645), null, -1);
										queueText(38, 5, GameActor.getText(65646), null, -1);
										queueText(38, 6, GameActor.getText(65647), null, -1);
										queueText(38, 7, GameActor.getText(65648), null, -1);
										lastText = 65650;
										queueText(38, 8, GameActor.getText(65649), null, -1);
									} else {
										lastText = 65680;
										queueText(38, 5, GameActor.getText(65676), null, -1);
										queueText(38, 6, GameActor.getText(65677), null, -1);
										queueText(38, 7, GameActor.getText(65678), null, -1);
										queueText(38, 8, GameActor.getText(65679), null, -1);
									}
									queueText(38, 9, GameActor.getText(lastText), null, -1);
								}
								break;
							case 39:
								{
									char[][] args = new char[1][];
									int choice = this.typeChoice;
									int firstText;
									// typeChoice is a row index from state 38. On the short list,
									// row 7 gives choice 2 and text 65676 + 2 = 65678, the same
									// text queued for row 7 there.
									if (this.gameMode == 2) {
										firstText = 65641;
									} else {
										// entries of the short list start at index 5
										choice -= 5;
										firstText = 65676;
									}
									args[0] = GameActor.getText(firstText + choice);
									showFormDialog(39, 2, GameActor.getText(65656),
																	   this.continueLabel,
																	   -2, this.backLabel, 38);
									queueText(39, 0, GameActor.getText(65638), args, 43);
								}
								break;
							case 40:
								showFormDialog(40,
												   2,
												   GameActor.getText(65689),
												   this.acceptLabel,
												   -2,
												   null,
												   -3);
								queueText(40,
										  0,
										  GameActor.getText(65663),
										  null, 43);
								break;
							case 41:
								showFormDialog(41,
												   2,
												   GameActor.getText(65689),
												   this.acceptLabel,
												   -2,
												   null,
												   -3);
								queueText(41,
										  0,
										  GameActor.getText(65662),
										  null, 43);
								break;
							case 42:
								// When entries exist, rows start at 1 and each is formatted from a
								// name and a size; an empty panel gets a single row 0. Re-entry
								// only clears the soft text.
								if (oldState != newState) {
									showFormDialog(42,
													   131328,
													   GameActor.getText(45),
													   null,
													   -3,
													   this.backLabel,
													   43);
									if (this.infoPanel.entryCount != 0) {
										int count = this.infoPanel.entryCount;
										for(int i=0; i<count; ++i) {
											queueText(42,
														  i+1,
													formatLine(i+1, this.infoPanel.names[i].toCharArray(), this.infoPanel.sizes[i]),
															  null, -1);
										}
									} else {
										queueText(42, 0,
												  GameActor.getText(65664),
												  null, -1);
									}
									// textLines holds the header wrapped to screenWidth, with
									// formatVersion as its argument when it is non-zero; the flags
									// 131328 include the 131072 bit that the height sum below
									// tests before counting these lines.
									if (this.infoPanel.formatVersion != 0) {
										char[][] m = new char[1][];
										m[0] = ("" + this.infoPanel.formatVersion).toCharArray();
										this.textLines = buildWrapped(this.headerFont,
											GameActor.getText(65668), this.screenWidth, m);
									} else {
										this.textLines = buildWrapped(this.headerFont,
											GameActor.getText(65669), this.screenWidth, null);
									}
									break;
								}
								menu.setTextX(null, -3);
								break states;
							case 43:
								showFormDialog(43,
												   1,
												   GameActor.getText((this.gameMode != 2 ?
														65651 : 65631)),
												   this.cancelLabel,
												   -2,
												   this.backLabel, 6);
								queueText(43,
										  0,
										  GameActor.getText(65661),
										  null, -1);
								queueText(43,
										  1,
										  GameActor.getText(65635),
										  null, -1);
								if (this.gameMode==2) {
									queueText(43, 3,
											  GameActor.getText(65634),
											  null, -1);
									queueText(43, 2,
											  GameActor.getText(65632),
											  null, -1);
								}
								break;
							case 44:
								showFormDialog(44,
												   2,
												   GameActor.getText(65634),
												   null, -3,
												   this.backLabel, -2);
								queueText(44,
										  0,
										  GameActor.getText(65682),
										  null, 43);
								break;
							case 45:
								{
									showFormDialog(45,
												   2,
												   GameActor.getText(65634),
												   null, -3,
												   this.backLabel, -2);
									// Builds one text: the lead text, a blank line, then the
									// labels with a space before the first and a comma before each
									// later one; labels "A" and "B" end the text with "\n\n A,B".
									StringBuffer concatItems = new StringBuffer();
									concatItems.insert(0, GameActor.getText(65636));
									concatItems.append("\n\n");
									for (int this_count = 0; this_count < this.itemLabels.length; this_count++) {
										String tmp_item = this.itemLabels[this_count];
										concatItems.append((char) (this_count != 0 ? 44 : 32));
										concatItems.append(tmp_item);
									}
									// Copies the buffer into a char array, the form every
									// queueText call here receives.
									char[] txtitems = new char[concatItems.length()];
									concatItems.getChars(0, concatItems.length(), txtitems, 0);
									queueText(45,
											  0,
											  txtitems,
											  null, 43);
								}
								break;
							case 46:
								showFormDialog(46,
											   2,
											   GameActor.getText(65689),
											   this.acceptLabel,
											   43,
											   null,
											   -3);
								queueText(46,
										  0,
										  GameActor.getText(65637),
										  null, 43);
								break;
							case 51:
								showFormDialog(51,
										   2,
										   GameActor.getText(65692),
										   this.cancelLabel2,
										   -1,
										   this.cancelLabel3,
										   -1);
								queueText(51, 0, GameActor.getText(65655), null, -1);
								break;
							case 52:
								// Same first-entry and re-entry split as state 36; a full meter
								// shows acceptLabel with -2 instead of 3.
								if (oldState != newState) {
									showFormDialog(52,
													   2,
													   GameActor.getText(65689),
													   null,
													   -3,
													   null,
													   -3);
									queueText(52, 0, GameActor.getText(65639), null, -1);
									break;
								}
								if (isMeterFull())
									menu.setTextX(this.acceptLabel, -2);
								else
									menu.setTextX(this.errorText, -2);
								break states;
							case 53:
								// First entry falls back to a fixed text when displayChars is
								// null; re-entry only swaps the soft text as in state 52.
								if (oldState != newState) {
									showFormDialog(53,
													   2,
													   GameActor.getText(65691),
													   this.errorText,
													   -2,
													   null,
													   -3);
									queueText(53, 0,
											  (this.displayChars != null ?
												   this.displayChars : GameActor.getText(65640)),
											  null, -1);
									break;
								}
								if (!isMeterFull())
									menu.setTextX(this.errorText, -2);
								else
									menu.setTextX(this.acceptLabel, -2);
								break states;
							default:
								break states;
						}
						// Shared finish for inner cases that end with a plain break.
						menu = finishText();
						break;
					}
					// Outside difficulty mode these states keep the previous menu.
					menu = oldMenu;
					break;
			}
		} else if (type == 8 || type == 10) {
			// In this family, states 17, 18 and 50 are built by owner; 50 always passes 47
			// as the previous state.
			switch (newState) {
				case 17:
				case 18:
					menu = this.owner.createDialog(newState, oldState);
					break;
				case 47:
					showFormDialog(47, 1, GameActor.getText(21),
								   this.cancelLabel,
								   -2, this.backLabel, -1);
					queueText(47, 0, GameActor.getText(20), null, -1);
					queueText(47, 1, GameActor.getText(55), null, 48);
					queueText(47, 2, GameActor.getText(
						(this.hasUpgradeFlagBit(1) ? 34 : 35)), null, -1);
					queueText(47, 4, GameActor.getText((this.owner.flagJ ? 40 : 41)), null, -1);
					queueText(47, 5, GameActor.getText(31), null, 50);
					queueText(47, 6, GameActor.getText(19), null, 49);
					menu = finishText();
					// Re-entering 47 from itself keeps the old menu's frame index.
					if (oldState == 47) {
						menu.setFrame(oldMenu.getFrameIndex());
					}
					break;
				case 48:
					showFormDialog(48,
									   2,
									   GameActor.getText(55),
									   this.cancelLabel2,
									   -2,
									   this.cancelLabel3,
									   47);
					queueText(48, 0, GameActor.getText(56), null, -1);
					menu = finishText();
					break;
				case 49:
					showFormDialog(49,
									   2,
									   GameActor.getText(19),
									   this.cancelLabel2,
									   -2,
									   this.cancelLabel3,
									   47);
					queueText(49, 0, GameActor.getText(54), null, -1);
					menu = finishText();
					break;
				case 50:
					menu = this.owner.createDialog(newState, 47);
					break;
				default:
					menu = oldMenu;
					break;
			}
		} else if (type == 14) {
			// Type 14 always shows the same dialog under id 2, whatever newState is.
			showFormDialog(2, 2, GameActor.getText(21), null, -3, null, -3);
			queueText(2, 0, GameActor.getText(13), null, -1);
			menu = finishText();
		}
		// Every row costs one body box plus lineGap. Example: screenHeight 320, box 12, lineGap 2,
		// five rows, no header lines and eventAnchor 10 give 320 - 70 - 14 - 0 - 20 = 216.
		int newHeight = 0;
		int headerY = menu.getY();
		// eventAnchor is counted twice in the height taken away.
		int oldAnchor = this.verticalGap + this.verticalGap;
		char[][] textsOfMenu = menu.getTexts();
		if (textsOfMenu != null) {
			newHeight = ((this.bodyFont.getLineHeight() + this.lineSpacing)
			   * textsOfMenu.length);
		}
		int footerOffs = 0;
		// Header lines are counted only when the 131072 flag is found in the menu's getY value.
		if (GameActor.hasFlag(131072, headerY)) {
			footerOffs = this.textLines.length * (this.headerFont.getLineHeight()
									  + this.lineSpacing);
		}
		// One further body row is always reserved on top of the menu rows.
		int footer = this.bodyFont.getLineHeight()
			+ this.lineSpacing;
		this.contentHeight = this.screenHeight
			-  newHeight
			- footer - footerOffs - oldAnchor;
		// Scroll records change only when the new menu's getX differs from the old menu's.
		if (menu.getX() != oldMenu.getX()) {
			// Palettes 0, 1, 4, 8, 16, 1024 and 4096 take no scroll slot; any other palette on the
			// old menu releases its slot through popSlot.
			int key = oldMenu.getPalette();
			if(	key != 0
				&& key != 1
				&& key != 4
				&& key != 8
				&& key != 16
				&& key != 1024
				&& key != 4096)
			{
				previousRow();
			}
			key = menu.getPalette();
			// A new menu with any palette outside that set claims the next slot.
			if(key != 0
				&& key != 1
				&& key != 4
				&& key != 8
				&& key != 16
				&& key != 1024
				&& key != 4096)
			{
				// lineGap is added to the available height before it is divided by the row height.
				int availableHeight = this.contentHeight + this.lineSpacing;
				int frameCnt = menu.frameCount();
				int deltaHeight = this.headerFont.getLineHeight() + this.lineSpacing;
				// each slot holds 7 entries; at most 4 slots are stacked
				int k = (this.activeSlot = Math.min(this.activeSlot + 1, 4)) * 7;
				// A zero row height would divide by zero, so the record then gets zero rows and
				// zero offset. Example: 216 + 2 over a row height of 14 gives 15 rows; with 20
				// frames index 2 becomes 5, and it turns negative when every frame fits.
				if (deltaHeight != 0) {
					// number of visible rows and the first row
					short rows = (short) (availableHeight / deltaHeight);
					this.enemyData[k+1] = rows;
					this.enemyData[k+2] = (short) (frameCnt - rows);
				} else {
					this.enemyData[k+2] = 0;
					this.enemyData[k+1] = 0;
				}
				// Indices 3 and 4 keep the row height and frame count; indices 0, 5 and 6 start at
				// zero.
				this.enemyData[k+3] = (short) deltaHeight;
				this.enemyData[k+4] = (short) frameCnt;
				this.enemyData[k+0] = (short) 0;
				this.enemyData[k+6] = (short) 0;
				this.enemyData[k+5] = (short) 0;
			}
		}
		// State 6 is pushed only when classifyState did not already report type 6 for it.
		if (newState == 6 && type != 6) pushState(6);
		this.activeMenu = menu;
		this.captionA = this.activeMenu.getTextA();
		this.captionB = this.activeMenu.getTextB();
		// handleKey runs only on a real state change, so re-entering the same state updates the
		// menu without calling it.
		if(newState != this.focusIndex2) onActorEvent(this.activeMenu, newState);
	}

/*
 * Renders the game's screens onto a MIDP GameCanvas. These are a results page showing four
 * two-digit values, word-wrapped text blocks, a row marker made of a box, a star and a level
 * number, and a tile map drawn in 8x8 pixel cells cut from one sprite sheet. A cache of run-length
 * decoded rows is kept in glyphTable, and scrollTo refills it only when the scroll position moves
 * 8 or more columns ahead or falls behind the cached start. updateMode picks the player sprite's
 * animation from the mode, currentDir and focus. Several draw paths go through owner, so owner
 * must be set before any of them run.
 */

    public volatile int phase;
    private Object lockObject;
    private int[] cellData;
    /**
     * Run-length data read by scrollTo as byte pairs: the value to store, then the unsigned run
     * length.
     */
    public byte[] tileFlags;
    /**
     * Indexes into tileFlags, one per row: row i's runs lie in [glyphWidths[i], glyphWidths[i+1]),
     * so introTimer + 1 entries are needed.
     */

    public int introTimer;
    /**
     * Decoded cache of introTimer rows, each difficulty entries wide, starting at i * difficulty;
     * entry k holds the value at column animationFrame + k.
     */

    public int difficulty;
    public int alignX;
    public int highlightValue;
    public int state;
    public GameActor headerFont;
    public GameActor bodyFont;
    public int currentDir;
    public int focus;
    /**
     * Sequence last passed to setAnimation by updateMode; asking for it again changes nothing.
     */

    public int introTimer2;
    public short[] iconIds;
    public boolean busy;
    /**
     * When set, updateMode returns before changing the animation; it is set when a directional
     * (non-resting) sequence starts.
     */
    private boolean busy2;
    public int bonusZ;
    public int fullRedraw;
    public int animFrame;

    public int bonusTimer2;
    public int cursorX2;
    public int boardWidth;
    /**
     * Column that glyphTable's first cached entry corresponds to.
     */
    public int animationFrame;
    public int bumps;
    public int frameCount;
    public int frameCount2;
    private int checksum;
    /**
     * Source of the gradient background, the title lines in draw and the effectSprites sheet used
     * for map tiles.
     */


    /**
     * flag chooses the title text and which four fields fill the body. The body is centred between
     * the title's height and buttonY; for example, with screenHeight 320, a 20 px title and a 30
     * px label pair, buttonY = 270 and the body is drawn at (20 + 270) / 2 = 145.
     */
    public final void draw(Graphics graphics, boolean flag) {
        final int finalDrawHeight = screenHeight;
        final int bodyWidth = screenWidth - 2 * horizontalMargin;
        owner.drawGradientBackground(graphics);
        char[][] locAView = { flag ? GameActor.getText(131234) : GameActor.getText(131235) };
        int overTopHeight = owner.drawLines(graphics, 0, locAView, 0, false, false);
        int totalRightHeight = finalDrawHeight - overTopHeight;
        int buttonY = totalRightHeight - drawLabelPair(graphics, captionA, captionB);
        final char[][] arg = new char[5][];
        // Each value is passed through padWithZeros with width 2 and becomes one argument
        // substituted into the body text by wrapText.
        arg[0] = padWithZeros("", !flag ? bumps : boardWidth, 2).toCharArray();
        arg[1] = padWithZeros("", !flag ? bonusTimer2 : highlightValue, 2).toCharArray();
        arg[2] = padWithZeros("", !flag ? comboCount : cursorX2, 2).toCharArray();
        arg[3] = padWithZeros("", !flag ? bonusZ : state, 2).toCharArray();
        char[] ar_lines = GameActor.getText(131236);
        char[][] wrappedLines = bodyFont.wrapText(ar_lines, bodyWidth, arg);
        this.drawTextLines(graphics, wrappedLines, 0, wrappedLines.length, this.bodyFont, horizontalMargin, (overTopHeight + buttonY) / 2, 0, 6);
    }

    /**
     * The three empty arguments let formatArgs fill any placeholders with nothing before wrapping.
     */
    private final void drawText(Graphics g, char[] array, int x, int height) {
        GameActor font = bottomBar;
        final int width = screenWidth - 2 * horizontalMargin;
        final char[][] emptyArgs = new char[3][1];
        emptyArgs[0] = "".toCharArray();
        emptyArgs[1] = "".toCharArray();
        emptyArgs[2] = "".toCharArray();
        final char[][] wrapped = GameActor.wrapTextFor(font, new String(GameActor.formatArgs(array, emptyArgs)).toCharArray(),
                width);
        // Centres the block vertically in height, counting lineGap after every line. Example:
        // height 100, box count 12, lineGap 2 and 3 lines gives (100 - 42) / 2 = 29, with lines at
        // 29, 43 and 57.
        int lineY = (height - (font.getLineHeight() + lineSpacing) * wrapped.length) / 2;
        for (int i = 0; i < wrapped.length; ++i) {
            font.drawChars(g, wrapped[i], x, lineY, 17);
            lineY += font.getLineHeight() + lineSpacing;
        }
    }

    /**
     * Picks a font and wrap width, then delegates to buildWrapped. width is only compared with -1.
     * Example: screenWidth 240 and margin 4 give 232 normally and 224 when forceWrap is set.
     */
    public final char[][] wrapLines(char[] text, char[][] target, int constraint, int alignment, int width,
                              boolean forceWrap) {
        boolean isFixedWidth = GameActor.hasFlag(65536, constraint);
        int wrapWidth;
        GameActor font;
        if (!forceWrap) {
            if (alignment == 10) {
                font = headerFont;
                // Calling drawRow with null graphics skips the box and yields the width left of a
                // row marker holding level 99, so the text does not run under it.
                wrapWidth = drawRow(null, 0, font.getLineHeight(), true, true, 99);
            } else {
                if (!isFixedWidth && width != -1) {
                    // Leaves room for alignX and checksum as well, unless the 65536 flag is set or
                    // width is -1.
                    wrapWidth = screenWidth - 2 * horizontalMargin - alignX - checksum;
                } else {
                    wrapWidth = screenWidth - 2 * horizontalMargin;
                }
                if (alignment == 17 || alignment == 18 || alignment == 19) {
                    font = headerFont;
                } else {
                    font = bodyFont;
                }
            }
        } else {
            wrapWidth = screenWidth - 4 * horizontalMargin;
            font = bodyFont;
        }
        return buildWrapped(font, text, wrapWidth, target);
    }

    public final int drawLines(Graphics graphics, int startY, char[][] lines, int flags, boolean drawLeftArrow,
                          boolean drawRightArrow) {
        // A null lines array draws nothing and returns 0. When arrows are requested, lines must
        // hold at least one entry because lines[0] is measured.
        if (lines != null) {
            int lineHeight;
            if (!GameActor.hasFlag(32768, flags)) {
                final int anchorStyle = GameActor.hasFlag(16384, flags) ? 0 : 384;
                for (int i = 0; i < lines.length; ++i) {
                    if (i > 0) {
                        // In this mode lines step by box count + lineGap + 2, but the returned
                        // height counts only lineGap per gap. With 3 lines, box count 12 and
                        // lineGap 2, the last line starts 28 below the first and 40 is returned.
                        startY += bodyFont.getLineHeight() + lineSpacing + 2;
                    }
                    bodyFont.drawChars(graphics, lines[i], screenWidth / 2, startY, 0x11 | anchorStyle);
                }
                lineHeight = lines.length * bodyFont.getLineHeight() + (lines.length - 1) * lineSpacing;
            } else {
                for (int j = 0; j < lines.length; ++j) {
                    if (j > 0) {
                        startY += bodyFont.getLineHeight() + lineSpacing;
                    }
                    bodyFont.drawChars(graphics, lines[j], screenWidth / 2, startY, 17);
                }
                lineHeight = lines.length * bodyFont.getLineHeight();
            }
            // The arrows frame the first line's width but are drawn at startY, which by now is the
            // last line's position.
            if (drawLeftArrow || drawRightArrow) {
                animFrame++;
                // animFrame advances on every call that draws arrows, so the arrows move 2 px out
                // and back on alternate frames.
                final int animOffset = (animFrame % 2) * 2;
                final int textExtent = bodyFont.fullTextWidth(lines[0]);
                final int arrowExtent = bodyFont.fullTextWidth("W".toCharArray());
                // Example: screenWidth 240, text 100 wide, "W" 10 wide, alignX 4 and offset 0 give
                // leftX = 70 - 10 - 4 = 56 and rightX = 10 + 170 + 4 = 184.
                final int leftX = (screenWidth - textExtent) / 2 - arrowExtent - alignX - animOffset;
                final int rightX = arrowExtent + (screenWidth + textExtent) / 2 + alignX + animOffset;
                if (drawLeftArrow) {
                    bodyFont.drawString(graphics, "←", leftX, startY, 17);
                }
                if (drawRightArrow) {
                    bodyFont.drawString(graphics, "→", rightX, startY, 17);
                }
            }
            return lineHeight;
        }
        return 0;
    }

    // Draws the check box, star and level number at the right edge of a row; returns the width left of them
    public final int drawRow(Graphics graphics, int rowY, int rowHeight, boolean drawFill, boolean highlighted, int level) {
        int doubleMargin = horizontalMargin + horizontalMargin;
        int rowRight = screenWidth - doubleMargin - checksum;
        int boxSize = headerFont.getLineHeight();
        int boxX = rowRight - boxSize;
        int boxY = rowY + (rowHeight - boxSize) / 2;
        // A null graphics only skips the box; the measurement and the returned width still follow.
        // wrapLines relies on this.
        if (graphics != null) {
            graphics.setColor(0);
            graphics.fillRect(boxX, boxY, boxSize, boxSize);
            graphics.setColor(16777215);
            graphics.drawRect(boxX, boxY, boxSize, boxSize);
            if (drawFill) {
                graphics.setColor(65280);
                // Inset fill inside the outlined box.
                graphics.fillRect(boxX + 2, boxY + 2, boxSize - 3, boxSize - 3);
            }
        }
        int starX = boxX - (horizontalMargin + bottomBar.fullTextWidth("*".toCharArray()));
        int centerY = rowY + rowHeight / 2;
        bottomBar.drawString(graphics, "*", starX, rowY + rowHeight / 2, 6);
        int levelX = starX - alignX;
        GameActor font = highlighted ? bottomBar : headerFont;
        font.drawString(graphics, "" + level, levelX, centerY, 10);
        // Example: screenWidth 240, margin 4, checksum 0 and box 12 give boxX 220. With a star 6
        // wide, starX = 210 and levelX = 210 - alignX; the result subtracts the level's width and
        // another 8.
        return levelX - headerFont.fullTextWidth(("" + level).toCharArray()) - doubleMargin;
    }

    // 绘制关卡地图
    public final void drawBox(Graphics g, int layer, int startCol, int startRow, int colCount, int rowCount, int x, int y,
                        int clipHeight) {
        // A non-positive clipHeight falls back to 112. It only limits the single-row path.
        if (clipHeight <= 0) {
            clipHeight = 112;
        }
        // Cells are never clipped above this line; a cell starting higher keeps an 8 px clip from
        // minClipY, so only its lower part shows.
        int minClipY = scale120(24) - 8;
        // pushClip/popClip bracket the per-cell setClip calls so the caller's clip is restored
        // afterwards.
        this.pushClip(g);
        // Layers 0 and 1 take the single-row path unless fullRedraw is 1. In that case they reach
        // this branch, which only draws layers 2 and 3, so nothing is drawn for them.
        if (layer != 0 && layer != 1 || fullRedraw == 1) {
            if ((layer == 2 || layer == 3) && frameCount != 1) {
                int row = startRow;
                while (row < startRow + rowCount && row < mapHeight) {
                    int col = startCol;
                    int drawX = x;
                    while (col < startCol + colCount && col < mapWidth) {
                        // Grid cells are stored row-major with baseAlpha columns, and walking
                        // stops at mapRows and baseAlpha.
                        int tileValue = readPacked(layer, row * mapWidth + col);
                        if (tileValue > 0) {
                            // The high byte selects the sheet frame (2 + sheet); the low byte
                            // gives the column and row of an 8x8 cell in a 16-wide grid. Example:
                            // 0x0123 draws frame 3 shifted by (-24, -16), so cell (3, 2) falls
                            // inside the clip.
                            int sheet = tileValue >> 8;
                            int cell = tileValue & 0xff;
                            int subCol = cell & 0xf;
                            int subRow = (cell & 0xf0) >> 4;
                            int clipStartY = y > minClipY ? y : minClipY;
                            g.setClip(drawX, clipStartY, 8, 8);
                            owner.effectSprites[27].drawFrame(g, 2 + sheet, -1, drawX - subCol * 8, y - subRow * 8, 0);
                        }
                        drawX += 8;
                        col++;
                    }
                    row++;
                    y += 8;
                }
            }
        } else {
            int col = startCol;
            while (col < startCol + colCount && col < mapWidth) {
                // This layer is indexed by column only; startRow just shifts the drawing up by 8
                // px per row.
                int tileValue = readPacked(layer, col);
                if (tileValue > 0) {
                    int drawY = y - startRow * 8;
                    // Values are stored plus one so that 0 means empty. Example: value 0x25 gives
                    // index 0x24, which is column 4 of frame 0 + 2.
                    int subIndex = tileValue - 1;
                    int subCol = subIndex & 0xf;
                    int subRow = subIndex >> 4;
                    int clipStartY = drawY <= minClipY ? minClipY : drawY;
                    g.setClip(x, clipStartY, 8, clipHeight);
                    owner.effectSprites[27].drawFrame(g, 0 + subRow, -1, x - subCol * 8, drawY, 0);
                }
                col++;
                x += 8;
            }
        }
        popClip(g);
    }

    // Refills the cached run-length decoded rows when the scroll position leaves the cached window
    public final void scrollTo(int targetFrame, boolean ignoreCosts) {
        // Nothing is done while targetFrame stays within 7 columns ahead of the cached start.
        if (ignoreCosts || animationFrame + 8 <= targetFrame || animationFrame > targetFrame) {
            // A backward move or ignoreCosts gives delta 0 or less, which decodes each whole row.
            // A forward move keeps the surviving entries and decodes only the last delta entries.
            int delta = ignoreCosts ? 0 : targetFrame - animationFrame;
            animationFrame = targetFrame;
            for (int i = 0; i < introTimer; i++) {
                int runIndex = glyphWidths[i];
                int pointsOut = glyphWidths[i + 1];
                int rowStart = i * bufferSize;
                int firstFreePos = 0;
                int destPos = 0;
                if (delta > 0) {
                    firstFreePos = bufferSize - delta;
                    // Shifts the entries still in view to the row's front; firstFreePos marks
                    // where decoding resumes.
                    System.arraycopy(glyphTable, rowStart + delta, glyphTable, rowStart, bufferSize - delta);
                }
                int newPos = firstFreePos + animationFrame;
                runs:
                for (; runIndex < pointsOut; runIndex += 2) {
                    // destPos becomes the absolute end column of the current run; runs ending at
                    // or before the first needed column are skipped.
                    destPos += tileFlags[runIndex + 1] & 0xFF;
                    if (newPos < destPos) {
                        byte colorValue = tileFlags[runIndex];
                        // Fills until this run ends (then continues with the next run) or the row
                        // is full. Example: runs (5,3),(7,4), difficulty 4 and animationFrame 2
                        // fill entry 0 with 5 and entries 1 to 3 with 7.
                        for (; firstFreePos != bufferSize; firstFreePos++) {
                            if (firstFreePos + animationFrame >= destPos) {
                                continue runs;
                            }
                            glyphTable[rowStart + firstFreePos] = colorValue;
                        }
                        break;
                    }
                }
            }
        }
    }

    private void updateMode(int mode, boolean force, boolean toggleArm) {
        int targetSeq = -1;
        boolean newBusy2 = false;
        int maxExpectedSeq = -1;
        switch (mode) {
            case 0:
                // With no focus and currentDir 0 or 2, a resting sequence is picked and force is
                // kept; every other case sets busy2 and clears force.
                if (focus == -1 && (currentDir == 2 || currentDir == 0)) {
                    if (currentDir == 2) {
                        targetSeq = 2;
                    } else {
                        targetSeq = 1;
                    }
                } else {
                    targetSeq = -1;
                    newBusy2 = true;
                    force = false;
                    if (currentDir == 0) {
                        targetSeq = 4;
                    }
                    if (currentDir == 1) {
                        targetSeq = 5;
                    }
                    if (currentDir == 2) {
                        targetSeq = 6;
                    }
                    if (currentDir == 3) {
                        targetSeq = 7;
                    }
                    if (currentDir == 4) {
                        targetSeq = 8;
                    }
                    if (currentDir == 5) {
                        targetSeq = 3;
                    }
                    if (currentDir == 6) {
                        targetSeq = 9;
                    }
                }
                break;
            case 1:
                if (focus == -1 && (currentDir == 2 || currentDir == 0)) {
                    if (currentDir == 2) {
                        targetSeq = 10;
                    } else {
                        targetSeq = 10;
                    }
                } else {
                    targetSeq = -1;
                    newBusy2 = true;
                    force = false;
                    if (currentDir == 0) {
                        targetSeq = 11;
                        maxExpectedSeq = 13;
                    }
                    if (currentDir == 1) {
                        targetSeq = 14;
                    }
                    if (currentDir == 2) {
                        targetSeq = 15;
                        maxExpectedSeq = 17;
                    }
                    if (currentDir == 3) {
                        targetSeq = 18;
                    }
                    if (currentDir == 4) {
                        targetSeq = 18;
                    }
                    if (currentDir == 5) {
                        targetSeq = 22;
                        maxExpectedSeq = 24;
                    }
                    if (currentDir == 6) {
                        targetSeq = 19;
                        maxExpectedSeq = 21;
                    }
                }
                break;
            case 2:
            case 3:
                if (focus == -1 && currentDir == 2) {
                    targetSeq = 38;
                } else {
                    targetSeq = -1;
                    newBusy2 = true;
                    force = false;
                    if (currentDir == 0) {
                        targetSeq = 30;
                    }
                    if (currentDir == 1) {
                        targetSeq = 31;
                    }
                    if (currentDir == 2) {
                        targetSeq = 32;
                    }
                    if (currentDir == 3) {
                        targetSeq = 33;
                    }
                    if (currentDir == 4) {
                        targetSeq = 34;
                    }
                    if (currentDir == 5) {
                        targetSeq = 35;
                        maxExpectedSeq = 36;
                    }
                    if (currentDir == 6) {
                        targetSeq = 37;
                    }
                }
                break;
            case 4:
                if (focus == -1 && currentDir == 2) {
                    targetSeq = 26;
                } else {
                    targetSeq = -1;
                    newBusy2 = true;
                    force = false;
                    // In mode 4, currentDir 5 and 6 have their own sequences; any other direction
                    // chooses by the busy field.
                    if (currentDir == 5) {
                        targetSeq = 25;
                    } else if (currentDir == 6) {
                        targetSeq = 29;
                    } else if (busy) {
                        targetSeq = 28;
                    } else {
                        targetSeq = 26;
                    }
                }
                break;
            case 5:
                targetSeq = 27;
                break;
        }

        // Negative results, repeats of the current sequence and a set busy2 leave the animation
        // untouched.
        if (targetSeq < 0 || targetSeq == index || busy2) {
            return;
        }
        index = targetSeq;
        busy2 = newBusy2;
        if (mode == 1 || mode == 2 || mode == 3) {
            GameActor actor = playerSprite;
            short[] seqTable = iconIds;
            final int spriteLevel = actor.getLevel();
            int startFrame;
            // maxExpectedSeq marks an inclusive range of candidate sequences starting at
            // targetSeq; 65535 stays as the result when no candidate returns a frame of 0 or more.
            if (maxExpectedSeq != -1) {
                // Among the candidate sequences, take the one with the smallest non-negative frame
                startFrame = 65535;
                for (int seqIdx = targetSeq; seqIdx <= maxExpectedSeq; seqIdx++) {
                    int testFrame = actor.getWorld().findFrame(seqTable, spriteLevel, seqIdx, colorTableA, 0, 0);
                    if (testFrame >= 0 && startFrame > testFrame) {
                        targetSeq = seqIdx;
                        startFrame = testFrame;
                    }
                }
            } else {
                startFrame = actor.getWorld().findFrame(seqTable, spriteLevel, targetSeq, colorTableA, 0, 0);
            }
            // When no frame was found the animation starts at 0; otherwise toggleArm starts it one
            // frame later.
            if (startFrame >= 0 && startFrame != 65535) {
                if (toggleArm) {
                    startFrame++;
                }
            } else {
                startFrame = 0;
            }
            // sequence in the high half, frame in the low half
            int packed = targetSeq << 16 | startFrame;
            // Unpacking returns targetSeq and the low 16 bits of startFrame, and force is passed
            // as 1 or 0.
            playerSprite.setAnimation(packed >> 16, force ? 1 : 0, packed & 0xFFFF, true);
        } else {
            playerSprite.setAnimation(targetSeq, force ? 1 : 0, 0, true);
        }
    }



    // Overload that delegates to the primary constructor; its flags are not used.
    public GameWorld(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false, false, false);
        short[][][] shortTables = new short[][][]{{this.readShortTable(256, SHORT_TABLES), this.readShortTable(265, SHORT_TABLES), this.readShortTable(286, SHORT_TABLES), this.readShortTable(283, SHORT_TABLES), this.readShortTable(260, SHORT_TABLES)}, {this.readShortTable(256, SHORT_TABLES), this.readShortTable(265, SHORT_TABLES), this.readShortTable(279, SHORT_TABLES), this.readShortTable(274, SHORT_TABLES), this.readShortTable(269, SHORT_TABLES)}};
    }


/**
 * 游戏主画布类
 */

    /** 音频资源路径，按索引取用 */
    private Object monitor;
    private int[] mixLevels;
    public int gridRows;
    public int gridPlayer;
    public int cursorY;
    public int boardHeight;
    public short[] bestScores;
    public boolean dirtyFlag;
    public boolean finished;
    public short[] labelShortTable;
    public int choice;
    public int selectedIndex;
    public long frameStamp;
    public boolean fullScreen;
    public int[] labelArray;

    // 构造函数之间只靠参数个数区分，参数本身不使用
    public GameWorld(boolean dummy0, boolean dummy1, boolean dummy2, boolean dummy3, boolean dummy4, boolean dummy5,
            boolean dummy6, boolean dummy7, boolean dummy8, boolean dummy9, boolean dummy10, boolean dummy11,
            boolean dummy12, boolean dummy13, boolean dummy14, boolean dummy15, boolean dummy16, boolean dummy17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false);
        labels2 = new String[] {
                "/musicMenuTheme.mid",
                "/sfxItem.mid",
                "/musicMenuTheme.mid",
                "",
                "/musicMenuTheme.mid",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        };
    }

    public GameWorld(
            boolean dummy0, boolean dummy1, boolean dummy2, boolean dummy3,
            boolean dummy4, boolean dummy5, boolean dummy6, boolean dummy7,
            boolean dummy8, boolean dummy9, boolean dummy10, boolean dummy11,
            boolean dummy12) {
        this(
                false, false, false, false,
                false, false, false, false,
                false, false, false, false);
        effectSprites = new GameActor[35];
        flagJ = false;
        mixLevels = new int[2];
        currentMusic = -1;
        bestRank = 0;
        gridRows = 0;
        gridPlayer = 0;
        cursorX2 = 0;
        cursorY = 0;
        boardWidth = 0;
        boardHeight = 0;
        highlightValue = 0;
        hitCount = 0;
        state = 0;
        bestScores = new short[2];
        cursorX = -1;
        currentLevel = 0;
        depth = -1;
        dirtyFlag = false;
        finished = false;
        boundsX = new int[14];
        buttonRects = new int[16][];
        buttonFrames = new short[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
        touchSlots = new int[16];
        labelShortTable = readShortTable(315,
                SHORT_TABLES);
        layout = new int[11];
        choice = -1;
        selectedIndex = -1;
        frameStamp = 0L;
        fullScreen = true;
        char[] emptyChars = {};
        int[] emptyInts = {};
    }



    public short[] baseValues, mapTileFlags, enemyData2, frameDelays, frameIndexes, animSequences, menuData,
            baseCosts, altCosts, maxCosts, effectData;
    public short[][] animationSets;
    public int[][] bonusTable;
    public int[] buffBonuses;
    public int[] stateFlags;
    public int bonusY;
    public int cursorX3;
    public int cursorY3;
    public int deathCount;
    public int blockedTicks;
    public int hitCount3;

    public GameWorld(boolean flag, boolean flag1, boolean flag2, boolean flag3,
                     boolean flag4, boolean flag5, boolean flag6) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        buffBonuses = new int[10];
        menuData = readShortTable(180, SHORT_TABLES);
        unlockScores = new int[]{1, 2, 6, 8, 10, 12, 15};

        bonusTable = new int[][]{
        };
        int[] unusedSteps = {7, 5, 3};
        currentLevel2 = 0;
        counts = new int[5];
        weaponCooldowns = new short[]{3, 2, 5, 6, 4, 3};
        energyTable = new int[][]{{5, 5}, {4, 4}, {3, 3}};
        shieldValues = new short[]{0, 0};
        blockedTicks = 0;
        comboCount = 0;
        hitCount3 = 0;
        bumps = 0;
        comboTimer = 0;
        bonusTimer2 = 0;
        bonusY = 0;
        bonusZ = 0;
        deathCount = 0;
        colorTableA = GameActor.newBox();
        colorTableB = GameActor.newBox();

        readShortTable(176, SHORT_TABLES);
        cursorX3 = 0;
        cursorY3 = 0;
        baseValues = readShortTable(220, SHORT_TABLES);
        mapTileFlags = readShortTable(172, SHORT_TABLES);
        stateFlags = new int[17];
        animationSets = new short[][]{
                readShortTable(289, SHORT_TABLES),
                readShortTable(238, SHORT_TABLES),
                readShortTable(40, SHORT_TABLES)
        };
        readShortTable(233, SHORT_TABLES);
        readShortTable(90, SHORT_TABLES);
        readShortTable(65, SHORT_TABLES);
        baseCosts = readShortTable(95, SHORT_TABLES);
        altCosts = readShortTable(224, SHORT_TABLES);
        maxCosts = readShortTable(211, SHORT_TABLES);
        effectData = readShortTable(58, SHORT_TABLES);
        enemyData2 = readShortTable(78, SHORT_TABLES);
        frameDelays = readShortTable(104, SHORT_TABLES);
        frameIndexes = readShortTable(184, SHORT_TABLES);
        animSequences = readShortTable(156, SHORT_TABLES);
        clipStack = new int[40];
    }



    private volatile int loadState;
    private Object sync;
    
    private int[][] levelGrid;
    private int[] cooldowns;
    private int delayTicks;
    private long[] lastTimes;
    private byte[][] dataBlocks;
    private boolean[] slotFlags;
    public long menuTimer;
    private String[] names;
    private int[] frameData;
    private StringBuffer digitInput;
    private boolean animationLoops;
    private Vector commandList;
    private int animationId;
    private int countdown;
    public int maxDigits;

    // Ring buffer of queued values
    private int[] queueBuffer;
    private int queueHead;
    private int queueSize;
    private int queueTotal;

    private int[] dropChances;
    private int stackTop;
    private int coinCount2;
    public boolean firstRun;
    private boolean active;
    public char[] cancelText;
    public boolean canContinue;
    public int messageMode;
    public int selectedItem;
    public int cameraTop;
    public int popupTimer;
    public int popupDuration;
    public boolean frozen;
    public boolean popupShown;
    public boolean popupDismissed;
    public int frameDelay;
    public int yOffset;
    public int activeStage;
    
    public GameWorld(boolean flag1, boolean flag2, boolean flag3, boolean flag4)
    {
        this(false, false, false, false, false, false, false, false, false);
        byte[][] chunks = new byte[][] {};
    }

    public final int drawTextLines(Graphics graphics, char[][] lines, int first, int last, GameActor font, int x, int y, int lineGap, int flags) {
        if (last > lines.length) {
            last = lines.length;
        }

        int lineHeight = font.getLineHeight() + lineGap;
        int drawFlags = flags & 0xd;
        int height = (last - first) * lineHeight - lineGap;

        switch (flags & 0x32) {
            case 32:
                y -= height;
                break;
            case 2:
                y -= height / 2;
                break;
        }

        for (int i = first; i < last; i++) {
            font.drawChars(graphics, lines[i], x, y, drawFlags | 0x10);
            y += lineHeight;
        }

        return height;
    }

    public static int drawFittedLines(Graphics graphics, GameActor font, char[][] lines, int lineGap, int x, int y, int flags) {
        int totalHeight = lines.length * (font.getLineHeight() + lineGap);

        if ((flags & 2) != 0) {
            totalHeight /= 2;
            flags = (flags & ~2) | 0x10;
            y -= totalHeight;
        } else if ((flags & 32) != 0) {
            flags = (flags & ~0x20) | 0x10;
            y -= totalHeight;
        }

        for (int i = 0; i < lines.length; i++) {
            font.drawChars(graphics, lines[i], x, y, flags);
            y += font.getLineHeight() + lineGap;
        }

        return y;
    }

    public final void drawScrollBar(Graphics graphics, int x, int y, int width, int height, boolean hasUp, boolean hasDown, int total, int visible, int current) {
        if (hasUp) {
            this.headerFont.drawChars(graphics, this.leftLabel, x, y, 20);
        }

        if (hasDown) {
            this.headerFont.drawChars(graphics, this.cancelText, x, y + height, 36);
        }

        if ((hasUp || hasDown) && current != 0) {
            int margin = this.headerFont.getLineHeight();
            int barHeight = height - margin * 2;
            graphics.setColor(0);
            graphics.fillRect(x, y + margin, width, barHeight);
            graphics.setColor(0xffffff);
            graphics.fillRect(x, y + margin + barHeight * total / current, width, barHeight * (total + visible) / current - barHeight * total / current);
        }
    }

    public final int drawFooterLabels(Graphics graphics, char[] leftText, char[] rightText) {
        int margin = this.bodyFont.getLineHeight();
        int y = this.screenHeight - margin;
        graphics.setColor(0xffffff);

        if (leftText != null) {
            this.bodyFont.drawChars(graphics, leftText, 1, y, 20);
        }

        if (rightText != null) {
            this.bodyFont.drawChars(graphics, rightText, this.screenWidth - 1, y, 24);
        }

        return leftText != null || rightText != null ? margin : 0;
    }

    public final int drawRoundedPanel(Graphics graphics, int x, int y, int width, int height) {
        int innerHeight = height - 2;
        int innerWidth = width - 2;

        pushClip(graphics);
        graphics.clipRect(x + 2, y + 2, innerWidth, innerHeight);

        graphics.setColor(8402944);
        graphics.fillRect(x + 2, y + 2, innerWidth, innerHeight);

        popClip(graphics);

        int radius = this.owner.scaleY(10);
        graphics.setColor(9675250);

        for (int i = 0; i < 1; i++) {
            graphics.drawRoundRect(x + i, y + i, width - i, height - i, radius, radius);
        }

        graphics.setColor(11976694);
        graphics.drawRoundRect(x + 1, y + 1, width - 2, height - 2, radius, radius);
        return 2;
    }
    
    public GameWorld(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12)
    {
        this(false, false, false, false, false);
        cameraX = 0;
        cameraTop = 0;
        yOffset = 0;
        contentHeight = 0;
        choice = -1;
        short[][] tables = {readShortTable(0,
                SHORT_TABLES),
                readShortTable(5,
                SHORT_TABLES),
                readShortTable(10,
                SHORT_TABLES),
                readShortTable(5,
                SHORT_TABLES)};
    }
    
    public final void drawGradientBackground(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int rsx = screenWidth;
        int rsy = screenHeight;
        int s = rsy / 100;
        if (s < 1) {
            s = 1;
        }
        int freq = rsy / 2;
        
        for(int py = 0; py < freq; py += s){
            int iRGB = GameActor.blendColor(8323072, 0, 0, py, freq);
            graphics.setColor(iRGB);
            graphics.fillRect(0, py, rsx, s);
            graphics.fillRect(0, rsy - py - s, rsx, s);
        }
    }

    private void playAnimation(int animationId, boolean animationLoops) {
        if (!frozen) {
            this.animationId = animationId;
            this.animationLoops = animationLoops;
            updateMode(animationId, animationLoops, false);
        }
    }

    private void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
        if (playerSprite.getOwnAction() != 0 && !frozen) {
            updateMode(animationId, animationLoops, false);
        }
    }

    private final boolean updateAnimation() {
        boolean finished = playerSprite.updateAnimation();
        if (finished) {
            busy = false;
            index = -1;
            busy2 = false;
            if (animationLoops && !frozen) {
                updateMode(animationId, animationLoops, true);
            }
            busy2 = false;
            if (delay <= 0 && playerSprite.getOwnAction() == 40) {
                setMode(1);
            }
            focus = -1;
        }
        return finished;
    }

    public final void showPopup(boolean force, int duration) {
        if (!frozen && (force || !popupShown)) {
            this.popupDuration = duration;
            popupTimer = this.popupDuration;
            if (!popupShown) {
                popupShown = true;
                popupDismissed = false;
            }
            playAnimation(2, false);
        }
    }

    public final void setMessage(char[] text, int mode) {
        if (!isDemoMode()) {
            if (text == null || text.length == 0) {
                text = "".toCharArray();
            }
            messageIndex = addSortedText(text, mode);
            this.messageMode = mode;
            if (messageIndex != -1) {
                saveStateA(-1);
            }
            return;
        }
        this.messageMode = mode;
    }

    private void enqueue(int value) {
        if (queueSize == 0) {
            queueBuffer = new int[10];
            queueHead = 0;
            queueTotal = 0;
        }
        int length = queueBuffer.length;
        if (queueSize == length) {
            int[] grown = new int[length + 10];
            int tail = length - queueHead;
            length += 10;
            System.arraycopy(queueBuffer, queueHead, grown, 0, tail);
            System.arraycopy(queueBuffer, 0, grown, tail, queueHead);
            queueBuffer = grown;
            queueHead = 0;
        }
        int slot = (queueHead + queueSize) % length;
        queueBuffer[slot] = value;
        queueSize++;
        queueTotal++;
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == 35) {
            digitInput = new StringBuffer();
        }
        if (digitInput != null) {
            if (digitInput.length() < maxDigits && keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
                digitInput.append((char) keyCode);
                int indexOf = commandList.indexOf(digitInput.toString());
                if (indexOf != -1) {
                    digitInput = null;
                    delayTicks = indexOf;
                }
            } else {
                digitInput = null;
            }
        }
        System.currentTimeMillis();
        setKeyFlag(keyCode, 1);
    }
    
    public GameWorld()
    {
        this(false, false);
        dropChances = new int[10];
        stackTop = 0;
        coinCount2 = 0;
        firstRun = false;
        elapsedMs = 0L;
        active = true;
        canContinue = false;
        owner = this;
        GameActor.world = this;
        levelGrid = new int[16][10];
        historyIndex = new int[16];
        lastTimes = new long[16];
        slotFlags = new boolean[16];
        names = new String[16];
        
        for(int i = 0; i < 16; i++)
        {
            StringBuffer buffer = new StringBuffer();
            String str = i < 10 ? "" : "";
            names[i] = buffer.append(str).append(i).toString();
            addCommand(names[i]);
        }

        GameActor.initTextTable();
        GameActor.initTables();
        GameActor.initFlipTable();
    }
    

/*
 * Game canvas that also serves as runnable and media-player listener: it holds game rules, audio
 * player control, text helpers, and fixed-point and binary-reading maths. Many instance methods
 * read and write fields through owner, another GameWorld, so damage, scoring and slot costs change
 * that world's counters as well as this one's. Audio lives in parallel arrays guarded by
 * playerLock. Pause and resume steer a worker thread through loadState under the rawBuffer
 * monitor, taking rawBuffer before playerLock when both are held. Angles are integers with 25735
 * units to a full turn.
 */


    /**
     * Bits 1, 2 and 4 of i pick how many type-1 particles start: 2, randomRange(4,8) or
     * randomRange(8,10), with the lowest set bit winning. Bits 8, 16 and 32 pick how many of a
     * type drawn from randomRange(6,8) follow: 2, randomRange(2,4) or randomRange(4,6). Positions
     * scatter by up to half of i4 and i5 around (i2, i3). Only dead slots of the 40-entry pool are
     * reused, so a crowded pool yields fewer. Example: i = 9 spawns two type-1 particles, then two
     * of the second kind, and returns at the fifth dead slot.
     */
    public final void spawnParticles(int i, int i2, int i3, int i4, int i5, int i6) {
        int i7 = 0;
        int i8 = i4 / 2;
        int i9 = i5 / 2;
        int i10 = 0;
        if ((i & 1) != 0) {
            i7 = 2;
        } else if ((i & 2) != 0) {
            i7 = GameActor.randomRange(4, 8);
        } else if ((i & 4) != 0) {
            i7 = GameActor.randomRange(8, 10);
        }
        if ((i & 8) != 0) {
            i10 = 2;
        } else if ((i & 16) != 0) {
            i10 = GameActor.randomRange(2, 4);
        } else if ((i & 32) != 0) {
            i10 = GameActor.randomRange(4, 6);
        }
        int range = 1;
        // i7 drops on every dead slot, so once it is negative the remaining dead slots feed the
        // second group until i10 runs out.
        for (int i11 = 0; i11 < 40; i11++) {
            if (!particles[i11].isAlive()) {
                i7--;
                if (i7 >= 0) {
                    particles[i11].spawn(i2 + GameActor.randomRange(-i8, i8), i3 + GameActor.randomRange(-i9, i9), 1, GameActor.randomRange(0, range));
                } else {
                    i10--;
                    if (i10 < 0) {
                        return;
                    }
                    particles[i11].spawn(i2 + GameActor.randomRange(-i8, i8), i3 + GameActor.randomRange(-i9, i9), GameActor.randomRange(6, 8), GameActor.randomRange(0, range));
                }
                // The first spawn always gets 1 as its last argument. Later spawns use the value
                // worked out here after the previous spawn. A non-positive i6 gives a random value
                // between i6 and -i6, a positive i6 is used as is, and zero becomes 1.
                if (i6 <= 0) {
                    range = GameActor.randomRange(i6, -i6);
                } else {
                    range = i6;
                }
                if (range == 0) {
                    range = 1;
                }
            }
        }
    }

    /**
     * While frozen, every request collapses to -1. Any other state marks busy. State -1 clears
     * busy and calls requestRate(2, true).
     */
    private void setLevelState(int i) {
        if (this.frozen) {
            i = -1;
        }
        this.focus = i;
        this.busy = true;
        if (this.focus == -1) {
            this.busy = false;
            requestRate(2, true);
        }
    }

    /**
     * Always clears dragStartY first, and does nothing more while frozen or when currentDir is 5
     * or above. With false, it calls requestRate(5, true) when checkCollision(false) reports a
     * hit, then resets state, setting dragStartY to 6 when the owner's selectedSlot is 1. With
     * true, it acts only when the owner has no coins or a hitStreak below 2: it switches to state
     * 3 with requestRate(6, true), and only the streak case records pendingShot 6.
     */
    public final void setActive(boolean z) {
        this.dragStartY = 0;
        if (this.frozen || this.currentDir >= 5) {
            return;
        }
        if (!z) {
            if (checkCollision(false)) {
                requestRate(5, true);
            }
            if (this.currentDir == 5) {
                this.dragStartY = 0;
                setLevelState(2);
                return;
            } else {
                if (this.owner.selectedSlot == 1) {
                    this.dragStartY = 6;
                }
                resetState();
                return;
            }
        }
        if (this.owner.coinCount <= 0) {
            setLevelState(3);
            requestRate(6, true);
        } else if (this.owner.hitStreak < 2) {
            setLevelState(3);
            requestRate(6, true);
            this.pendingShot = 6;
        }
    }

    /**
     * Ignored while frozen, while delay is positive, or once the owner is finished. Energy is
     * clamped at zero. Reaching zero drops the level state to -1, unpauses, and takes one point of
     * the owner's attackPower; that is clamped at zero, which also sets the owner's outOfLives. It
     * then freezes this world so later hits are ignored, and plays owner label 27 + cursorY3.
     * Example: energy 5 hit for 7 becomes 0 and triggers all of this.
     */
    public final void takeDamage(int i) {
        if (this.frozen || this.delay > 0 || this.owner.finished) {
            return;
        }
        this.energy -= i;
        if (this.energy < 0) {
            this.energy = 0;
        }
        if ((this.energy > 0 ? 1 : 0) == 0) {
            setLevelState(-1);
            this.dragStartY = 0;
            setPaused(false);
            GameWorld target = this.owner;
            int i2 = target.attackPower - 1;
            target.attackPower = i2;
            if (i2 <= 0) {
                this.owner.attackPower = 0;
                this.owner.outOfLives = true;
            }
            this.frozen = true;
            this.owner.playLabel(27 + this.owner.cursorY3);
        }
    }

    /**
     * Sends the player up with the given fall speed (negative is up), as a jump does; without
     * force only a player standing on the ground leaves it.
     */
    public final void bouncePlayer(boolean force, int speed) {
        if (force || !this.climbing) {
            this.climbing = true;
            this.fallSpeed = speed;
        }
    }

    /**
     * Pickups test this with frozen; nothing in this build keeps a living player from collecting.
     */
    public final boolean isPlayerDisabled() {
        return false;
    }

    /**
     * Releases loaded items by index range. Group 0 is index 0, group 1 is index 1, group 2 is
     * indexes 2 to 8, and group 3 is indexes 9 to 28; other values do nothing. Groups 0 to 2 cover
     * exactly the indexes getAudioMimeType maps to MIDI, and group 3 lies in its WAV range.
     */
    private void releaseGroup(int i) {
        switch (i) {
            case 0:
                for (int i3 = 0; i3 < 1; i3++) {
                    if (hasItem(i3)) {
                        releaseItem(i3);
                    }
                }
                return;
            case 1:
                for (int i4 = 1; i4 < 2; i4++) {
                    if (hasItem(i4)) {
                        releaseItem(i4);
                    }
                }
                return;
            case 2:
                for (int i5 = 2; i5 < 9; i5++) {
                    if (hasItem(i5)) {
                        releaseItem(i5);
                    }
                }
                return;
            case 3:
                for (int i6 = 9; i6 < 29; i6++) {
                    if (hasItem(i6)) {
                        releaseItem(i6);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only in gameMode 2: a last key of 33 switches to state 34, 34 switches back to 33, and any
     * other key is ignored.
     */
    private final void handleToggleKey() {
        int i;
        if (this.gameMode != 2) {
            return;
        }
        switch (this.lastKey) {
            case 33:
                i = 34;
                break;
            case 34:
                i = 33;
                break;
            default:
                return;
        }
        changeState(i);
    }

    /**
     * Puts the five cursor-related fields at the -1 sentinel and makes isTouching the opposite of
     * the owner's fullScreen.
     */
    public final void resetCursor() {
        this.bulletSpeed = -1;
        this.damageBonus = -1;
        this.armor = -1;
        this.activeLayerIndex = -1;
        this.animTick2 = -1;
        this.isTouching = !this.owner.fullScreen;
    }

    /**
     * hasFlag(0) holds whenever the owner's currentLevel is zero or more, and in that case the
     * attack is the base value for the current ammoClip plus one.
     */
    public final void updateAttack() {
        this.attackPower = this.baseValues[this.ammoClip] + (!this.owner.hasFlag(0) ? 0 : 1);
    }

    /**
     * Boosts by half with integer maths: stat 0 when the owner has flag 2, stats 2 and 6 when it
     * has flag 6. Example: a stored 7 becomes 7 + 35/10 = 10. No index can receive both boosts.
     */
    public final int getStatValue(int i) {
        int i2 = this.enemyData2[i];
        if (i == 0 && this.owner.hasFlag(2)) {
            i2 += (i2 * 5) / 10;
        }
        if ((i == 6 || i == 2) && this.owner.hasFlag(6)) {
            i2 += (i2 * 5) / 10;
        }
        return i2;
    }

    /**
     * Applies the same half boosts as getStatValue before weighting, with i2 naming the stat the
     * points come from.
     */
    public final void addScore(int i, int i2) {
        if (i2 == 0 && this.owner.hasFlag(2)) {
            i += (i * 5) / 10;
        }
        if ((i2 == 6 || i2 == 2) && this.owner.hasFlag(6)) {
            i += (i * 5) / 10;
        }
        addWeightedScore(i);
    }

    /**
     * Adds to coinCount. The amount gains half when the owner has flag 3, and the total is capped
     * at maxCosts[6].
     */
    public final void addHealth(int i) {
        if (this.owner.hasFlag(3)) {
            i += (i * 5) / 10;
        }
        this.coinCount += i;
        if (this.coinCount > this.maxCosts[6]) {
            this.coinCount = this.maxCosts[6];
        }
    }

    /**
     * Clears the five counts, marks slot 0 with -1, then picks the slot through computeSlot and
     * stores its cost. counts ends as {-1,0,0,0,0} for slot 0 or {-1,60,0,0,0} for slot 1, so it
     * needs at least five entries.
     */
    public final void advance() {
        for (int i = 0; i < 5; i++) {
            this.counts[i] = 0;
        }
        this.counts[0] = -1;
        this.selectedSlot = computeSlot();
        this.counts[this.selectedSlot] = getCost(this.selectedSlot);
    }

    /**
     * Sets the bit of value 2 in each non-zero byte among the first 23 of fileBuffer. Zero bytes
     * stay zero, and a second call changes nothing more.
     */
    public final void clearFlags() {
        for (int i = 0; i < 23; i++) {
            if (this.fileBuffer[i] != 0) {
                byte[] bArr = this.fileBuffer;
                bArr[i] = (byte) (bArr[i] | 2);
            }
        }
    }

    /**
     * Frees the bank-1 data, display and text state, drops both background images, and releases
     * and nulls every button except indexes 0, 6 and 7.
     */
    public final void releaseResources() {
        GameActor.clearBank(1);
        resetDisplay();
        GameActor.resetTextState();
        this.background = null;
        this.owner.backgroundImage2 = null;
        for (int i = 0; i < this.buttons.length; i++) {
            if (i != 0 && i != 6 && i != 7) {
                releaseObject(this.buttons[i]);
                this.buttons[i] = null;
            }
        }
    }

    /**
     * Sprites whose index bit is set in the 64-bit mask are kept; every other slot is released and
     * nulled. The 1L shift keeps the test valid for indexes up to 63.
     */
    public final void releaseUnusedSprites() {
        for (int i = 0; i < this.effectSprites.length; i++) {
            if ((1L << i & 0x4c7a00000L) == 0L) {
                releaseObject(this.effectSprites[i]);
                this.effectSprites[i] = null;
            }
        }
    }

    /**
     * For every player slot, clears the resume flag and closes players that have a real id through
     * setPlayerActive(id, true). Because flags2 is cleared, a later resumePlayers restarts
     * nothing.
     */
    public final void clearMenu() {
        if (this.players != null) {
            for (int i = 0; i < this.players.length; i++) {
                this.flags2[i] = false;
                if (this.playerIds[i] != -1) {
                    setPlayerActive(this.playerIds[i], true);
                }
            }
        }
    }

    /**
     * true closes every player that has an id through setPlayerActive(id, false). false resumes
     * only the slots flagged in flags2, passing the matching cellData entry, and clears each flag
     * so a slot resumes once. Both do nothing when players is null.
     */
    private final void setVisible(boolean z) {
        if (!z) {
            if (this.players != null) {
                for (int i = 0; i < this.players.length; i++) {
                    if (this.flags2[i]) {
                        playSound(this.playerIds[i], this.cellData[i]);
                        this.flags2[i] = false;
                    }
                }
                return;
            }
            return;
        }
        if (this.players != null) {
            for (int i2 = 0; i2 < this.players.length; i2++) {
                if (this.playerIds[i2] != -1) {
                    setPlayerActive(this.playerIds[i2], false);
                }
            }
        }
    }

    /**
     * Linear scan of the parallel playerIds and players arrays that stops at the first match.
     * Returns null when no slot has the id. players must be non-null.
     */
    private Player findPlayer(int i) {
        Player player = null;
        for (int i2 = 0; i2 < this.players.length && player == null; i2++) {
            if (this.playerIds[i2] == i) {
                player = this.players[i2];
            }
        }
        return player;
    }

    /**
     * Under playerLock, a non-negative index goes to setScreen and then its data chunk is dropped,
     * after which hasItem reports false. Negative indexes are ignored.
     */
    public final void releaseItem(int i) {
        synchronized (this.playerLock) {
            if (isValidIndex(i)) {
                setScreen(i);
                if (this.dataChunks[i] != null) {
                    this.dataChunks[i] = null;
                }
            }
        }
    }

    /**
     * Negative ids skip the call; otherwise closePlayer runs under playerLock. Java monitors are
     * reentrant, so calling this while already holding playerLock does not block.
     */
    private void setPlayerActive(int i, boolean z) {
        if (isValidIndex(i)) {
            synchronized (this.playerLock) {
                closePlayer(i, z);
            }
        }
    }

    /**
     * Resumes flagged players, and does nothing while playerLock is null.
     */
    public final void resumePlayers() {
        if (this.playerLock != null) {
            synchronized (this.playerLock) {
                setVisible(false);
            }
        }
    }

    /**
     * Play to pause (enterState 8 from 9): the playing sounds stop and keep their position, as in
     * onPause; resumePlayers starts them again.
     */
    public final void resumeGame() {
        if (this.playerLock != null) {
            synchronized (this.playerLock) {
                setVisible(true);
            }
        }
    }

    /**
     * Under rawBuffer, records only the first pause time, because pauseStartTime is written only
     * while it is -1. It then stops audio under playerLock, and asks a running loop to pause
     * through loadState 1 unless the state is 2.
     */
    public final void onPause() {
        synchronized (this.rawBuffer) {
            if (this.pauseStartTime == -1) {
                this.pauseStartTime = System.currentTimeMillis();
            }
            if (this.playerLock != null) {
                synchronized (this.playerLock) {
                    setVisible(true);
                }
            }
            if (this.running && this.loadState != 2) {
                this.loadState = 1;
            }
        }
    }

    /**
     * Starts a new worker only when none exists and running is set, with loadState reset to 0
     * first. In every other case it defers to wakeThread.
     */
    public final void onResume() {
        synchronized (this.rawBuffer) {
            if (this.gameThread == null && this.running) {
                this.loadState = 0;
                this.gameThread = new Thread(this);
                this.gameThread.start();
            } else {
                wakeThread();
            }
        }
    }

    /**
     * A wake that arrives while a pause is still requested (state 1) becomes state 3 without
     * notifying. State 3 is left alone. Any other state returns to 0 and wakes every thread
     * waiting on rawBuffer.
     */
    public final void wakeThread() {
        synchronized (this.rawBuffer) {
            int i = this.loadState;
            if (i != 1) {
                if (i != 3) {
                    this.loadState = 0;
                    this.rawBuffer.notifyAll();
                }
            } else {
                this.loadState = 3;
            }
        }
    }

    /**
     * Creates an empty title lazily, so callers never get null. With z set and more than 12 chars,
     * it returns a new 12-char copy whose last three chars are dots, e.g. ABCDEFGHIJKLMN becomes
     * ABCDEFGHI.... Otherwise it returns the titleText array itself, not a copy.
     */
    public final char[] getDisplayText(boolean z) {
        if (this.titleText == null) {
            this.titleText = new char[0];
        }
        char[] cArr = this.titleText;
        if (z && cArr.length > 12) {
            char[] cArr2 = new char[12];
            System.arraycopy(this.titleText, 0, cArr2, 0, 12);
            System.arraycopy("...".toCharArray(), 0, cArr2, 9, 3);
            cArr = cArr2;
        }
        return cArr;
    }

    /**
     * Hands over the actor being built and clears menu, so a second call returns null. eventQueue
     * holds pairs: a char[][] text followed by an int[] whose [0] goes to setFrameText and whose
     * [1] goes to setFrameValue. Six elements make three frames, and the queue is dropped
     * afterwards.
     */
    public final GameActor finishText() {
        GameActor gameActor = this.menu;
        this.menu = null;
        if (this.eventQueue != null) {
            gameActor.allocFrames(this.eventQueue.size() / 2);
            for (int i = 0; i < this.eventQueue.size(); i += 2) {
                int[] iArr = (int[]) this.eventQueue.elementAt(i + 1);
                gameActor.setFrameText(i / 2, (char[][]) this.eventQueue.elementAt(i + 0), iArr[0]);
                gameActor.setFrameValue(i / 2, iArr[1]);
            }
            this.eventQueue = null;
        }
        return gameActor;
    }

    /**
     * Builds i, text 65675, a space, at most three chars of cArr (followed by text 50 when cut), a
     * space, text 65674, a space and i2. Example: ABCDE contributes ABC plus text 50, while an
     * empty cArr contributes nothing and leaves two spaces together.
     */
    public final char[] formatLine(int i, char[] cArr, int i2) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(i);
        stringBuffer.append(GameActor.getText(65675));
        stringBuffer.append(" ");
        StringBuffer stringBuffer2 = new StringBuffer();
        if (cArr.length > 3) {
            stringBuffer2.append(cArr, 0, 3);
            stringBuffer2.append(GameActor.getText(50));
        } else if (cArr.length != 0) {
            stringBuffer2.append(cArr, 0, cArr.length);
        }
        stringBuffer.append(stringBuffer2.toString().toCharArray());
        stringBuffer.append(" ");
        stringBuffer.append(GameActor.getText(65674));
        stringBuffer.append(" ");
        stringBuffer.append(i2);
        return stringBuffer.toString().toCharArray();
    }

    /**
     * Prefixes str to i written with leading zeros up to i2 digits; longer numbers are not cut.
     * Example: ("T", 7, 3) gives T007 and ("T", 1234, 3) gives T1234.
     */
    public static String padWithZeros(String str, int i, int i2) {
        String str2 = new StringBuffer().append("").append(i).toString();
        int length = str2.length();
        while (length < i2) {
            str2 = new StringBuffer().append('0').append(str2).toString();
            length++;
        }
        return new StringBuffer().append(str).append(str2).toString();
    }

    // The first char holds the count; values above 32767 are stored as negatives.
    public static short[] readShortTable(int i, String str) {
        // Reads the count plus that many chars starting at i, so the string must hold them all.
        // Examples: char 32768 becomes -1, 40000 becomes -7233, and 65535 becomes -32768.
        char charAt3 = str.charAt(i);
        int i2 = i + 1;
        short[] sArr = new short[charAt3];
        char c = 0;
        while (c < charAt3) {
            int charAt2 = str.charAt(i2);
            i2++;
            if (charAt2 > 32767) {
                charAt2 = 32767 - charAt2;
            }
            sArr[c] = (short) charAt2;
            c++;
        }
        return sArr;
    }

    // Fixed point: a full turn is 25735 units, 4096 stands for 1.0.
    public static int sinTable(int i) {
        // Adding 1000 full turns makes inputs down to -25735000 non-negative before the remainder.
        // Example: -100 maps to 25635.
        int i2 = (i + 25735000) % 25735;
        int i3 = i2;
        int i4 = 1;
        // Folds the angle into the first quarter turn (0 to 6433) and picks the sign: the middle
        // half of the turn is negative, and the first and last quarters are positive.
        if (i3 > 6433 && i3 <= 12867) {
            i4 = -1;
            i3 = 12867 - i3;
        } else if (i3 > 6433 && i3 <= 19300) {
            i3 -= 12867;
            i4 = -1;
        } else if (i3 > 19300) {
            i3 = 25734 - i3;
        }
        // Only the square of the folded angle enters the polynomial, with the 4096 constant added
        // last, so folding needs just a sign.
        int square = fixedMultiply(i3, i3);
        int fixedMultiply2 = fixedMultiply(fixedMultiply(145, square) - 2034, square);
        return (fixedMultiply2 + 4096) * i4;
    }

    public static int cosTable(int i) {
        int i2 = (i + 25735000) % 25735;
        int i3 = i2;
        int i4 = 1;
        // Folds into the first quarter like sinTable, but here the sign is negative over the whole
        // second half turn, because the polynomial below is odd in the folded angle.
        if (i3 > 6433 && i3 <= 12867) {
            i3 = 12867 - i3;
        } else {
            if (i3 > 12867 && i3 <= 19300) {
                i3 -= 12867;
                i4 = -1;
            } else if (i3 > 19300) {
                i3 = 25734 - i3;
                i4 = -1;
            }
        }
        int square = fixedMultiply(i3, i3);
        // The bracket in the square is finally multiplied by the folded angle itself.
        int fixedMultiply2 = fixedMultiply(fixedMultiply(fixedMultiply(31, square) - 680, square) + 4096, i3);
        return i4 * fixedMultiply2;
    }

    /**
     * Gives the direction of (i, i2) in 25735-unit turns, with i2 negated first; the zero vector
     * gives 0. computeChecksum always receives the smaller component divided by the larger.
     * Shallow vectors pointing right use that value directly, adding a full turn when i5 is
     * negative. Shallow vectors pointing left add a half turn (12867). Steep vectors subtract it
     * from a quarter (6433) or three quarters (19299).
     */
    public static int angleBetween(int i, int i2) {
        int i4;
        int i5 = -i2;
        if (i == 0 && i5 == 0) {
            return 0;
        }
        if (Math.abs(i) >= Math.abs(i5)) {
            int computeChecksum = computeChecksum(fixedDivide(i5, i));
            if (i > 0) {
                if (i5 < 0) {
                    i4 = 25735 + computeChecksum;
                } else {
                    i4 = computeChecksum;
                }
            } else {
                i4 = 12867 + computeChecksum;
            }
        } else {
            int computeChecksum2 = computeChecksum(fixedDivide(i, i5));
            if (i5 > 0) {
                i4 = 6433 - computeChecksum2;
            } else {
                i4 = 19299 - computeChecksum2;
            }
        }
        return i4;
    }

    /**
     * Only when both arguments are equal is the value replaced by scaleX of a sixteenth of it,
     * e.g. (320, 320) gives scaleX(20). Otherwise i is returned untouched.
     */
    public final int resolveSlot(int i, int i2) {
        if (i == i2) {
            return scaleX(i2 / 16);
        }
        return i;
    }

    /**
     * Same rule as resolveSlot, but scaled through scaleY.
     */
    public final int resolveSlotAlt(int i, int i2) {
        if (i == i2) {
            return scaleY(i2 / 16);
        }
        return i;
    }

    // Little-endian signed 16-bit value.
    private static int readByte(DataInputStream dataInputStream) throws IOException {
        int read = dataInputStream.read();
        int read2 = dataInputStream.read();
        // read() returns -1 at end of stream, so the OR is negative if either byte is missing and
        // no partial value is ever built.
        if ((read | read2) < 0) {
            throw new EOFException();
        }
        // The cast to short sign-extends: bytes 0x34, 0x12 give 0x1234, while 0xFF, 0xFF give -1.
        return (short) (((read2 & 255) << 8) + (read << 0));
    }

    // Little-endian 32-bit value.
    private static int readInt(DataInputStream dataInputStream) throws IOException {
        int read = dataInputStream.read();
        int read2 = dataInputStream.read();
        int read3 = dataInputStream.read();
        int read4 = dataInputStream.read();
        if ((read | read2 | read3 | read4) < 0) {
            throw new EOFException();
        }
        // Bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678; a last byte of 0x80 or more yields a
        // negative int.
        return ((read4 & 255) << 24) + ((read3 & 255) << 16) + ((read2 & 255) << 8) + ((read & 255) << 0);
    }

    /**
     * Each slot owns seven shorts in enemyData. Entry [0] is raised by [1], but never past [4] -
     * [1]. Example with step 8 and limit 50: 10 becomes 18, 40 becomes 42, and 45 stays 45.
     */
    public final void clampMeter() {
        int i = this.activeSlot * 7;
        short s = this.enemyData[i + 0];
        short s2 = this.enemyData[i + 4];
        short s3 = this.enemyData[i + 1];
        if (s < s2 - s3) {
            s = (short) Math.min(s + s3, s2 - s3);
        }
        this.enemyData[i + 0] = s;
    }

    /**
     * Stores the milliseconds since lastTimes[i] in row i of levelGrid at that row's history
     * position. The position then cycles from 0 to 9, so each row keeps the last ten timings and
     * needs at least ten columns.
     */
    public final void recordTiming(int i) {
        this.levelGrid[i][this.historyIndex[i]] = (int) (System.currentTimeMillis() - this.lastTimes[i]);
        int[] iArr = this.historyIndex;
        int i2 = this.historyIndex[i];
        iArr[i] = i2 != 9 ? i2 + 1 : 0;
    }

    /**
     * Indexes 0 to 8 are MIDI, 9 and above are WAV, and negatives give null.
     */
    public static String getAudioMimeType(int i) {
        if ((i >= 0 && i < 1) || ((i >= 1 && i < 2) || (i >= 2 && i < 9))) {
            return "audio/midi";
        }
        if (i >= 9) {
            return "audio/x-wav";
        }
        return null;
    }

    /**
     * Slot 0 costs -1, slot 1 costs 60, and everything else costs 0; advance stores these in
     * counts.
     */
    public static short getCost(int i) {
        switch (i) {
            case 0:
                return (short) -1;
            case 1:
                return (short) 60;
            default:
                return (short) 0;
        }
    }

    /**
     * A channel is active when its type has bit 4 or bit 1 set, except for the exact value 7. So 5
     * is active, while 2 and 7 are not.
     */
    public final boolean isChannelActive(int i) {
        return this.channelTypes[i] != 7 && ((this.channelTypes[i] & 4) != 0 || (this.channelTypes[i] & 1) != 0);
    }

    /**
     * On end of media, the player is passed to indexOfPlayer twice, first with true and then with
     * false.
     */
    public void playerUpdate(Player player, String str, Object obj) {
        if (str == "endOfMedia") {
            indexOfPlayer(player, true);
            indexOfPlayer(player, false);
        }
    }

    /**
     * True when advanceIndex moves i into another group of three; for example, 2 and 3 fall in
     * groups 0 and 1.
     */
    public final boolean crossesTier(int i) {
        return (i / 3) != (advanceIndex(i) / 3);
    }

    public static boolean isBasicTier(int i) {
        return i >= 0 && i <= 4;
    }

    /**
     * Inclusive range. Together with isBasicTier, this leaves 5 to 8 in neither tier.
     */
    public static boolean isAdvancedTier(int i) {
        return i >= 9 && i <= 16;
    }

    /**
     * Checks only for negatives; there is no upper bound.
     */
    private static boolean isValidIndex(int i) {
        if (i < 0) {
            return false;
        }
        return true;
    }

    public static boolean hasExtraSlots() {
        return GameActor.bankCount() > 1;
    }

    public final boolean hasPendingMessage() {
        return this.blinkTimer > 0;
    }

    /**
     * True only when demoMode2 is set and GameActor.isEmpty reports the bce_isUpgraded entry as
     * non-empty.
     */
    public final boolean isFinished() {
        return this.demoMode && !GameActor.isEmpty("bce_isUpgraded");
    }

    public final boolean isShopEmpty() {
        return this.playerSprite.getOwnAction() == 0;
    }

    /**
     * Difficulty mode is any positive gameMode, unless isFinished holds.
     */
    public final boolean isInDifficultyMode() {
        return this.gameMode > 0 && !isFinished();
    }

    public final boolean hasMultiSlot() {
        return hasExtraSlots() && this.gameMode != 2;
    }

    /**
     * A threshold test, not a bit test: hasFlag(n) holds for every n up to currentLevel, so
     * raising the level turns on all lower flags.
     */
    public final boolean hasFlag(int i) {
        return i <= this.currentLevel;
    }

    public final boolean hasUpgradeFlagBit(int i) {
        return (this.optionFlags & i) > 0;
    }

    public final boolean hasFlagA(int i) {
        return (this.flagsA & i) != 0;
    }

    public final boolean canUse(int i) {
        return (this.flagsB & i) != 0;
    }

    public final boolean hasItem(int i) {
        return this.dataChunks[i] != null;
    }

    /**
     * No active slot counts as full. Otherwise the meter is full once [0] reaches [4] - [1], the
     * same cap at which clampMeter stops.
     */
    public final boolean isMeterFull() {
        if (this.activeSlot != -1) {
            int i = this.activeSlot * 7;
            if (this.enemyData[i + 0] < this.enemyData[i + 4] - this.enemyData[i + 1]) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Drops the final char of nameText and refreshes; returns false, with no refresh, when the
     * text is already empty.
     */
    public final boolean removeLastChar() {
        if (this.nameText.length != 0) {
            char[] cArr = new char[this.nameText.length - 1];
            System.arraycopy(this.nameText, 0, cArr, 0, this.nameText.length - 1);
            this.nameText = cArr;
            refresh();
            return true;
        }
        return false;
    }

    /**
     * Removes only the last char of inputText, then resets scrolling, the cursor and composing.
     * When the text is empty, it returns false and leaves those fields untouched.
     */
    public final boolean clearInputText() {
        if (this.inputText.length != 0) {
            char[] cArr = new char[this.inputText.length - 1];
            System.arraycopy(this.inputText, 0, cArr, 0, this.inputText.length - 1);
            this.inputText = cArr;
            refresh();
            this.scrollOffset = 0;
            this.cursorPos = -1;
            this.composing = false;
            return true;
        }
        return false;
    }

    /**
     * actionCode serves as the input length limit, and nothing is appended mid-composition.
     */
    public final boolean canAppendChar() {
        return !this.composing && this.inputText.length < this.maxDigits;
    }

    public final boolean hasFocus() {
        return this.focusIndex != -1;
    }

    /**
     * Maps currentDir 0 to 2 and 4 to 3. Any other direction gives 1 when drawn and 0 otherwise.
     */
    public final int getStateCode() {
        int i = 0;
        switch (this.currentDir) {
            case 0:
                i = 2;
                break;
            case 4:
                i = 3;
                break;
            default:
                if (this.drawn) {
                    i = 1;
                    break;
                } else {
                    i = 0;
                    break;
                }
        }
        return i;
    }

    /**
     * Returns 1 when the owner's level reaches 4, else 0, and stores the result in currentLevel2.
     * owner.drawFlags is set to -1 only when the result differs from the stored value.
     */
    public final int computeSlot() {
        if (this.owner.hasFlag(4)) {
            if (this.currentLevel2 != 1) {
                this.owner.drawFlags = -1;
            }
            this.currentLevel2 = 1;
            return 1;
        } else {
            if (this.currentLevel2 != 0) {
                this.owner.drawFlags = -1;
            }
            this.currentLevel2 = 0;
            return 0;
        }
    }

    /**
     * Zeroes the phase speed before advance recomputes counts and pressRight runs. In mode 1
     * during difficulty play, when not armed, displayName takes the full untruncated title array.
     */
    private final void resetGame() {
        setPhaseSpeed(0);
        if (this.mode == 1 && isInDifficultyMode() && !this.armed) {
            this.displayName = getDisplayText(false);
        }
        advance();
        closePopup();
    }

    /**
     * choice -1 means no slot is held, so repeated calls reach setScreen at most once.
     */
    public final void releaseActiveSlot() {
        if (this.choice >= 0) {
            setScreen(this.choice);
        }
        this.choice = -1;
    }

    /**
     * Returns to state 0 (or -1 when frozen). When dragStartX is negative, it also copies the
     * owner's selected slot into pendingShot.
     */
    private void resetState() {
        setLevelState(0);
        if (this.dragStartX < 0) {
            this.pendingShot = this.owner.selectedSlot;
        }
    }

    /**
     * Grows the selected slot's count by half its base cost, capped at the slot maximum; a base of
     * 30 adds 15.
     */
    public final void addSlotGrowth() {
        this.counts[this.selectedSlot] = this.counts[this.selectedSlot] + ((this.baseCosts[this.selectedSlot] * 5) / 10);
        if (this.counts[this.selectedSlot] > this.maxCosts[this.selectedSlot]) {
            this.counts[this.selectedSlot] = this.maxCosts[this.selectedSlot];
        }
    }

    /**
     * Multiplying before dividing keeps the fraction: 150 points at weight 12 adds 1800/10 = 180.
     * The total is capped at 99999999.
     */
    public final void addWeightedScore(int i) {
        this.bonusA = i * this.menuData[this.ammoClip] / 10 + this.bonusA;
        if (this.bonusA > 99999999) {
            this.bonusA = 99999999;
        }
    }

    /**
     * null is ignored; any other object must be a GameActor, or the cast throws
     * ClassCastException.
     */
    public static void releaseObject(Object obj) {
        if (obj != null) {
            ((GameActor) obj).release();
        }
    }

    /**
     * A new message is dropped while one is pending. Otherwise it is stored with its confirmation
     * flag, and blinkTimer 1 makes hasPendingMessage true.
     */
    public final void queueMessage(char[] cArr, boolean z) {
        if (!hasPendingMessage()) {
            this.blinkTimer = 1;
            this.lastText = cArr;
            this.confirmed = z;
        }
    }

    public transient boolean redrawPending;
    /**
     * Worker state shared between threads. onResume sets 0, onPause requests 1 unless the state is
     * 2, and wakeThread turns 1 into 3. All these changes happen under the rawBuffer monitor.
     */

    /**
     * Read by onPause and onResume; a worker is only started while this is true.
     */

    /**
     * players, playerIds, flags2 and cellData are parallel arrays indexed by slot, and an id of -1
     * marks a slot with no player.
     */

    /**
     * One row per timer, filled in a ten-column cycle by recordTiming.
     */

    /**
     * Seven shorts per slot, found at activeSlot * 7.
     */

    public byte[] fileBuffer;
    private byte[] channelTypes;
    private boolean isTouching;
    private boolean[] flags2;
    private int[] historyIndex;
    /**
     * A non-null entry means the item is loaded; releaseItem nulls it.
     */
    private byte[][] dataChunks;
    /**
     * Serves as the monitor for loadState changes and for waking the worker.
     */
    private byte[] rawBuffer;
    public GameActor menu;
    /**
     * Holds pairs of text arrays and int[] parameters, consumed and dropped by finishText.
     */

    private int focusIndex;
    private boolean composing;
    /**
     * Guards player start, stop and release. It may be null, which resumePlayers and onPause
     * check.
     */
    private Object playerLock;
    private int cursorPos;
    public GameActor[] buttons;
    public short damage;
    /**
     * Threshold compared by hasFlag.
     */

    public char[] displayName;
    public int[] weights;
    public int animBase;
    public int[] packedData;
    public int bulletSpeed;
    public int damageBonus;
    public int activeLayerIndex;
    public int speedBonus;
    public int ammoCount;
    public boolean climbing;
    /**
     * Positive while a queued message is pending.
     */

    public boolean confirmed;
    /**
     * -1 when no slot is held.
     */

    public int alpha;
    public int pendingReward;
    public int pendingBonus;
    public transient boolean flashing;
    public int dragStartX;
    public int dragStartY;
    public int[] rankStages;
    public int animTick2;
    public int earnedBonus;
    /**
     * Pool scanned by spawnParticles, which assumes at least 40 entries.
     */

    public int bonusStage;
    public int coins;
    public int drawState;
    public int[] slotValues;
    /**
     * Five entries, reset and filled by advance.
     */

    /**
     * -1 until a pause is recorded; onPause only writes it while it is -1.
     */
    public long pauseStartTime;
    /**
     * Another GameWorld whose counters and flags the rule methods read and change.
     */

    public int flagsA;
    public int flagsB;

/*
 * Runs a fixed-step game loop on a GameCanvas. Each frame of run() applies at most one pending
 * command, copies and ages a 23-entry flag table under lock, calls update(160) and repaints
 * synchronously. It then handles pause and resume through a wait on rawBuffer and sleeps out the
 * rest of the 160 ms frame. Sounds play through a pool of Player slots guarded by playerLock,
 * where a new sound takes a free or idle slot or evicts a lower-priority one. The boolean
 * constructors ignore their arguments and only delegate to one another, so setup comes from the
 * chain of bodies that runs.
 */

    /**
     * Pause handshake read by run(). A value of 1 makes the loop set it to 2 and wait on
     * rawBuffer. A value of 3 resumes without waiting and resets it to 0. It is volatile so writes
     * from other threads reach the loop.
     */

    /**
     * Loop condition of run(). Once it is false, the loop finishes its current frame, saves state
     * and ends the MIDlet.
     */

    /**
     * Monitor held by run() while it copies and rewrites fileBuffer. Code that writes fileBuffer
     * during a frame needs it too, or the copy in channelTypes can mix old and new entries.
     */

    /**
     * Sound slot pool; a null or non-started entry counts as free in playSound. cellData and
     * playerIds run parallel to it and hold each slot's priority and sound index.
     */

    /**
     * Content type handed to Manager.createPlayer, indexed by sound index like dataChunks and
     * itemCounts.
     */
    private String[] labels;
    /**
     * Flag table of at least 23 entries that run() ages once per frame.
     */
    /**
     * Copy of the first 23 fileBuffer entries, taken before they are rewritten, so a frame sees
     * the values as they were set.
     */

    /**
     * Three readouts: 0 is frame rate, 1 is free memory and 2 is total memory. A null entry means
     * that readout is off, and run() only refreshes non-null ones.
     */
    private char[][] messages;
    /**
     * Encoded sound data per sound index. A null entry makes playSound do nothing for that sound.
     */

    /**
     * Parallel to names; run() flips an entry when a command is the same String object as that
     * name.
     */

    /**
     * Empty array used only as a monitor. run() reads the pause state inside its lock and waits on
     * it while paused.
     */

    public int[] itemCounts;
    /**
     * Commands in the order addCommand received them; delayTicks indexes into this list.
     */

    /**
     * Monitor for the whole slot search and player creation in playSound, so two calls cannot
     * claim the same slot at once.
     */

    private int blinkTimer2;
    private int frameTick;
    /**
     * Length of the longest command added, kept by addCommand.
     */
    /**
     * Index into commandList of the command run() applies at the start of the next frame, or -1
     * for none.
     */

    public int extraCount;
    public GameActor[] enemies;
    public int[] bulletTable;
    public int keepR;
    public int[] ammoCounts;
    /**
     * Time the current pause began, or -1 when not paused. On resume, run() passes it and the
     * elapsed time to tickTimer.
     */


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
        columnHeights = null;
        bulletTable = null;
        releaseAll(bullets);
        bullets = null;
        releaseAll(particles);
        particles = null;
        releaseAll(bigEnemies);
        bigEnemies = null;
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
                if (isValidIndex(soundIndex)) {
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
                    // player in the chosen slot is only closed once both conditions hold:
                    // closePlayer finds it by its sound id and closes it if started, and one that
                    // has finished is closed here.
                    if (slot != -1 && (dataChunks[soundIndex] != null)) {
                        if (players[slot] != null) {
                            closePlayer(playerIds[slot], true);
                            if (players[slot] != null) {
                                applyPlayerActions(players[slot], 12);
                            }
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
                        levelComplete = true;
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
            frameTick++;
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
        totalScore = 0;
        scoreTotal = 0;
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
        optionFlags = 0;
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

    /**
     * Declared volatile so a write from one thread is seen by another, such as the game thread and
     * the event thread.
     */

    /**
     * Monitor that guards fileBuffer in setKeyFlag; initBuffers creates it, and synchronizing on
     * it while it is still null throws NullPointerException.
     */

    /**
     * Rows of 7 shorts; tableRow picks the row that getRowFirst and getRowSecond read.
     */
    private short[] rowTable;
    /**
     * One flag byte per mapped key index (0 to 22), written by setKeyFlag.
     */
    private GameActor currentActor;
    private Vector storage;
    private boolean ready;
    private int counter;
    private int timer;
    private int tableRow;
    private int selection;
    private int step;
    // state stack, top at stackTop

    /**
     * Index of the current top entry in dropChances; pushValue raises it, pushState overwrites the
     * entry in place.
     */

    public boolean bossDefeated;
    /**
     * Object pool of 20 slots; enemyCount marks how far into it loops need to scan.
     */

    public int levelWidth;
    public int levelHeight;
    public int tileCols;
    public int tileRows;
    public int shotCount;
    public int bonusValue;
    public int flashTimer;
    public GameActor activeMenu;
    public short[] queueData;
    public char[] statusText;
    /**
     * Packs two values as slot * 3 + sub; currentSlot and currentSubSlot split it again.
     */
    /**
     * In 12-bit fixed point; checkCollision turns it into pixels with >> 12.
     */

    public boolean levelDone;
    public boolean hudVisible;
    public boolean menuVisible;
    /**
     * High-water mark of used bullet slots, never lowered by spawnSprite.
     */

    public int enemyLimit;
    public int bulletLimit;
    public byte[] levelFlags;
    /**
     * Reused by checkCollision as the four-int hit box, so its contents are overwritten on every
     * call.
     */

    public int[] cmValues;
    /**
     * Four ints per saved clip rectangle, so nesting depth is limited to clipStack.length / 4.
     */
    public int clipTop;
    public boolean musicOn;
    public boolean popupOpen;
    public int[] scratch;
    public int keepAc;
    public int pendingEvent;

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
            if ((object = owner.activeObjects[m]) != null && object.isAlive() && object.state[55] != 1 && object.state[60] != 0 && GameActor.intersects(box, object.getViewBox())) {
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
            if (owner.bigEnemies[k].isAlive() && owner.bigEnemies[k].state[27] == 1 && GameActor.intersects(box, owner.bigEnemies[k].getHitBox())) {
                if (fire) {
                    owner.bigEnemies[k].takeDamage(getStatValue(9), 500);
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
            if (owner.activeObjects[i] != null && owner.activeObjects[i].isAlive() && owner.activeObjects[i].state[55] != 1) {
                if (anyDirection) {
                    return true;
                }

                distance = angleBetween(owner.activeObjects[i].state[14] - playerX, owner.activeObjects[i].state[15] - playerY);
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
     * bulletCount at least 5. Returns -1 when all 30 are busy.
     */
    public final int spawnSprite(int x, int y, int dx, int dy, int w, int h, int dir, int type) {
        for (int slot = 0; slot < 30; slot++) {
            if (!bullets[slot].isAlive()) {
                bullets[slot].startHit(x, y, dx, dy, w, type);
                bulletCount = Math.max(bulletCount, slot + 1);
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
                    ++pendingSpawns;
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
            if (!isValidIndex(index)) {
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
        if (flags <= 3 && settingsLoaded) {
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
        if (flags <= 3 && profileLoaded) {
            ByteArrayOutputStream arr = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(arr);
            boolean saved;

            try {
                out.writeBoolean(firstRun);
                out.writeInt(coinCount2);
                out.writeInt(bestRank);

                out.writeInt(currentMusic);

                out.writeInt(gridRows);
                out.writeInt(totalScore);

                out.writeInt(currentLevel);
                out.writeInt(scoreTotal);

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

                out.writeBoolean(endingShown);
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

        return finishText();
    }

    /**
     * The chained assignment sets both pendingEvent and focusIndex2 to 0; the dialog actor's
     * texts, positions, step and frames are then cleared.
     */
    public final void resetDisplay() {
        storage = null;
        pendingEvent = 0;
        focusIndex2 = pendingEvent;
        activeMenu.setStep(0);
        activeMenu.setTexts((char[][]) null);
        activeMenu.setTextX((char[]) null, -3);
        activeMenu.setTextY((char[]) null, -3);
        activeMenu.setX(-1);
        activeMenu.setZ(-1);
        activeMenu.resetFrames();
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
        return lines.length * (actor.getLineHeight() + extraSpacing);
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
        screenWidth = width;
        screenHeight = height;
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
        if (queueTotal != 0) {
            // Both operands are shifted up 12 bits, so the ratio is remaining / total in 12-bit
            // fixed point: total 10 and done 4 give 2457, about 0.6. With no total the method
            // returns -4096.
            int ratio = fixedDivide(queueTotal - queueSize << 12, queueTotal << 12);
            if (0 != 0) {
                if (0 == 0) {
                    return 0 + fixedMultiply(4096 - 0, ratio);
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
        owner.setTouchMode(true);
    }

    public final void closePopup() {
        popupOpen = false;
        owner.pushState(10);
    }

    public final void previousRow() {
        activeSlot = Math.max(activeSlot - 1, 0);
    }

    public final int getRowSecond() {
        // Column 1 of the current 7-wide row.
        return enemyData[activeSlot * 7 + 1];
    }

    public final int getRowFirst() {
        int i = activeSlot * 7 + 0;
        return enemyData[i];
    }

    public final int currentSlot() {
        // slotCode 7 gives slot 2 here and sub-slot 1 below.
        return activeStage / 3;
    }

    public final int currentSubSlot() {
        return activeStage % 3;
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
                changeState(event);
            }
        } else {
            if (event == 18 || event == 17 || event == 19 || event == 14 || event == 15) {
                changeState(event);
                return;
            }
            if (event == 35 || event == 36 || event == 37 || event == 42 || event == 52 || event == 53) {
                changeState(event);
                return;
            }
        }
    }

    /**
     * Stores the parameter and text before posting event 35; a null text becomes an empty char
     * array.
     */
    public final void queueTwelve(int id, String text, int messageParam) {
        this.dialogIndex = messageParam;
        if (text == null) {
            text = "";
        }
        displayChars = text.toCharArray();
        changeState(35);
    }

    /**
     * Overwrites the last character of editBuffer, so the buffer must not be empty; the character
     * is upper-cased unless lowerCaseInput is set.
     */
    private void typeChar(char c) {
        char[] buffer = this.inputText;
        int last = this.inputText.length - 1;
        if (!lowerCase) {
            c = Character.toUpperCase(c);
        }
        buffer[last] = c;
        refresh();
    }

    /**
     * Starts at most one particle in the first free slot of 40, offset by a random amount between
     * -4 and 4 on each axis; when no slot is free, nothing happens.
     */
    public final void spawnParticleNear(int x, int y) {
        for (int i = 0; i < 40; i++) {
            if (!particles[i].isAlive()) {
                int px = x + GameActor.randomRange(-4, 4);
                int py = y + GameActor.randomRange(-4, 4);
                particles[i].spawn(px, py, 0, 0);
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
                particles[i].spawn(x, y, z, 0);
                break;
            }
        }
    }

    public final void spawnEffect(int x, int y, int z) {
        // Effects use their own pool of 8 slots; when all are busy the request is dropped.
        for (int i = 0; i < 8; i++) {
            if (!effects[i].isAlive()) {
                effects[i].place(x, y, z);
                break;
            }
        }
    }

    public final int getCmValue(int index) {
        return cmValues[index];
    }

    public final int getSecondaryValue(int index) {
        return frameIndexes[index];
    }

    public final int getPrimaryValue(int index) {
        return frameIndexes[index];
    }

    /**
     * Posts the fixed event id 40.
     */
    public final void queueTwo(int unused) {
        changeState(40);
    }

    /**
     * Posts the fixed event id 52.
     */
    public final void queueFour(int unused) {
        changeState(52);
    }

    /**
     * Posts the fixed event id 46.
     */
    public final void queueTen(int unused) {
        changeState(46);
    }




	private int[] slotTable;
	private boolean active2;
	public boolean demoMode;
	public char[] helpText2;
	public Image image;
	public int elapsedPhase;
	public boolean hasPendingPaint;
	public boolean autoScroll;
	public int transitionMode;
	public int animLimit;
	public int cols;
	public Scene dialogHost;
	public GameActor infoPanel;
	public int pendingScreen;
	public int choiceIndex;
	/** Open the options/settings sub-menu for the given index. */
	public final void queueEight(int index) {
		changeState(41);
	}
	/** Show the help/credits screen at the given position. */
	public final void queueSeven(int x, int y) {
		changeState(39);
	}
	/** Update the title text for the given id and show the info panel. */
	public final void queueFive(int id, String text) {
		titleText = text.toCharArray();
		saveStateB(-1);
		saveStateA(-1);
		changeState(31);
	}
	/** Display a prompt panel for the given id with label and default text. */
	public final void queueEleven(int id, String label, String text) {
		titleText = inputText;
		saveStateB(-1);
		saveStateA(-1);
		displayChars = text.toCharArray();
		changeState(37);
		armed = false;
	}
	/**
	 * Get the physical slot ID for a logical player index.
	 */
	public final int getSlotId(int index) {
		return mixLevels[index];
	}
	/**
	 * Get the tile value at the given map coordinates.
	 * Returns -1 for out of bounds.
	 */
	public final int getTileAt(int x, int y) {
		int localX = x - animationFrame;
		if (localX < 0 || y < 0 || localX >= bufferSize || y >= introTimer) {
			return -1;
		}
		return glyphTable[localX + y * bufferSize];
	}
	/**
	 * Insert a key-value pair into the sorted arrays.
	 * Arrays are sorted by value in descending order.
	 */
	public final int addSortedText(char[] key, int value) {
		int index = 0;
		while (index < weights.length) {
			if (value <= weights[index]) {
				index++;
				continue;
			}
			System.arraycopy(extraNames, index, extraNames, index + 1, extraNames.length - index - 1);
			System.arraycopy(weights, index, weights, index + 1, weights.length - index - 1);
			extraNames[index] = key;
			weights[index] = value;
			return index + 1;
		}
		return -1;
	}
	/**
	 * Check if the player can level up.
	 */
	public final boolean canLevelUp() {
		int total = 0;
		for (int idx = 0; idx < 2; idx++) {
			total += bestScores[idx];
		}
		return currentLevel < 6 && unlockScores[currentLevel + 1] <= total;
	}
	/**
	 * Store a value scaled by 256, offset by the table entry for the current set.
	 */
	public final void setLevelScale(int index, int value) {
		if (value > 0) {
			value += animationSets[ammoClip][index];
			if (value <= 0) {
				value = 1;
			}
		}
		stateFlags[index] = value * 256;
	}
	/**
	 * Callback when the confirmation dialog is dismissed.
	 * @param id original dialog action ID
	 * @param result dialog result
	 */
	public final void queueSix(int id, int result) {
		if (result != -40) {
			changeState(36);
			armed = true;
			return;
		}
		changeState(32);
	}
	/**
	 * Set the option strings and show them.
	 * If the array is empty, an empty-list screen is shown instead.
	 */
	public final void queueNine(int id, String[] options) {
		int next;
		if (options.length == 0) {
			next = 44;
		} else {
			next = 45;
			this.itemLabels = options;
		}
		changeState(next);
	}
	/**
	 * Set the transition effect.
	 */
	public final void setMode(int mode) {
		this.transitionMode = mode;
		int delayValue;
		switch (this.transitionMode) {
			case 0:
				delayValue = 0;
				break;
			case 1:
				delayValue = 12;
				break;
			case 2:
				delayValue = 36;
				break;
			case 3:
				delayValue = 16;
				break;
			default:
				return;
		}
		delay = delayValue;
	}
	/**
	 * Set the paused state. Auto-scroll and custom painting cannot co-exist with pause
	 */
	public final void setPaused(boolean paused) {
		if (paused && (autoScroll || hasPendingPaint || 0 != 0)) {
			paused = false;
		}
		this.paused = paused;
	}
	/**
	 * Reset all internal stats to zero, optionally using a debounced transition.
	 */
	public final void resetStats(boolean full) {
		bonusA = 0;
		blockedTicks = 0;
		comboCount = 0;
		hitCount3 = 0;
		bumps = 0;
		comboTimer = 0;
		bonusTimer2 = 0;
		bonusY = 0;
		bonusZ = 0;
		int flag;
		if (full) {
			flag = 2;
		} else {
			flag = 0;
		}
		setState(flag);
	}
	/**
	 * Reset animation state and redraw the four panels.
	 */
	public final void drawCursor(boolean reset) {
		if (reset) {
			tileColumn = 0;
			scrollRemainder = 0;
			baseIndex = 0;
		}
		bgPhase = 0;
		drawBox(graphics, 0, tileColumn, 1, rows, cols, bgPhase, scale120(24), 0);
		drawBox(graphics, 1, tileColumn, 1, rows, cols, bgPhase, scale120(24), 0);
		drawBox(graphics, 2, tileColumn, 1, rows, cols, bgPhase, 0, 0);
		drawBox(graphics, 3, tileColumn, 1, rows, cols, bgPhase, 0, 0);
		bgPhase = (rows - 1) * 8;
	}
	/**
	 * Pop a value from the internal stack (LIFO).
	 */
	public final int popValue(boolean restore) {
		stackTop--;
		if (restore) {
			enterState(dropChances[stackTop + 1], dropChances[stackTop]);
		}
		return dropChances[stackTop];
	}
	/**
	 * Pause menu "resume": pops the pause screen 8, and enterState returns to play.
	 */
	public final void exitPauseMenu() {
		popValue(true);
	}
	/**
	 * Take the next pending event once the camera reaches its position.
	 * @param step distance to advance
	 * @return the step, shortened so that it ends at a newly taken event
	 */
	public final int processEvents(int step) {
		if (alpha < itemCount * 5
				&& cameraOffset + step >= levelCost(bulletTable[alpha + 1])) {
			if (bulletTable[alpha + 0] != 2) {
				bulletSpeed = bulletTable[alpha + 0];
				damageBonus = levelCost(bulletTable[alpha + 1]);
				armor = damageBonus - levelCost(bulletTable[alpha + 2]);
				if (armor < 0) {
					armor = 0;
				}
				activeLayerIndex = bulletTable[alpha + 3];
				animBase = bulletTable[alpha + 4];
				animTick2 = animBase;
				animLimit = animBase;
				flashing = false;
				alpha += 5;
				return step - (cameraOffset + step - damageBonus);
			}
			alpha += 5;
		}
		return step;
	}
	/**
	 * Query the bit flags for a given slot index.
	 * Bit 27 of the index selects the second table.
	 */
	public final boolean isFlagSet(int i) {
		int fromB;
		if ((i & 0x8000000) != 0) {
			fromB = 1;
		} else {
			fromB = 0;
		}
		i &= 0xf7ffffff;
		byte[] table;
		if (fromB == 0) {
			table = this.channelTypes;
		} else {
			table = fileBuffer;
		}
		if (fromB != 0 && isFlagSet(i)) {
			return true;
		}
		boolean result;
		if ((table[i] & 1) != 0 && (table[i] & 4) == 0) {
			result = true;
		} else {
			result = false;
		}
		if (fromB != 0 && result) {
			fileBuffer[i] |= 2;
		}
		return result;
	}
	/**
	 * Scan a column of the owner's map from the bottom upward for a solid tile
	 * with an open tile above it. Returns 0 if none is found.
	 */
	public final int findPrevBreak(int pos, int offset) {
		int tileX = pos >> 13;
		for (int row = owner.mapHeight * 4 - 1; row > 0; row--) {
			int tile = owner.getTileAt(tileX, row);
			if (tile == 26 || tile == 27 || tile == 20 || tile == 21) {
				int prev = owner.getTileAt(tileX, row - 1);
				if (prev == 0 || prev == 40 || prev == 41) {
					return (row + offset << 13) - 1;
				}
			}
		}
		return 0;
	}
	/**
	 * Check if any of the requested bit flags is currently active.
	 */
	public final boolean wasPressed(long mask) {
		int idx = keyStates.length - 1;
		long bits = 0L;
		for (; idx >= 0; idx--) {
			int set;
			if (keyStates[idx] == 1) {
				set = 1;
			} else {
				set = 0;
			}
			if (set != 0) {
				bits |= (long)(1 << idx);
			}
		}
		if ((bits & mask) == 0L) {
			return false;
		}
		return true;
	}
	/**
	 * Generic player control dispatcher.
	 */
	public final long controlPlayer(int action, int id, long channel) {
		if (isValidIndex(id)) {
			try {
				switch (action) {
					case 7:
						return itemCounts[id];
					case 8:
						if (channel == 0L) {
							channel = 1L;
						}
						itemCounts[id] = (int)channel;
						break;
					case 101: {
						Player player = findPlayer(id);
						if (player != null && player.getState() != 400) {
							player = null;
						}
						if (player == null) {
							return 0L;
						}
						break;
					}
					default:
						return -1L;
				}
				return 1L;
			} catch (Exception e) {}
		}
		return -1L;
	}
	/**
	 * Dispatch a delayed action associated with a screen state.
	 */
	public final void onScreenChange(int screen) {
		switch (screen) {
			case 30:
				dialogHost.dispose();
				dialogHost = new Scene();
				switch (cursorX) {
					case 33:
					case 34:
						queueTwelve(-1, (String)null, -1);
						return;
					case 38:
						queueTwo(-1);
						return;
					case 42:
						queueEight(-1);
						return;
					case 45:
						queueTen(-1);
						return;
					case 51:
						queueFour(-1);
						return;
					default:
						queueSix(-1, -1);
						return;
				}
			default:
				return;
		}
	}
	/**
	 * Replace the title text if it differs from the current one; a null text clears it.
	 */
	public final void queueThirteen(String text) {
		if (text == null || !new String(getDisplayText(false)).equals(text)) {
			titleText = text == null ? null : text.toCharArray();
			saveStateA(-1);
		}
	}
	/**
	 * Select the language with the given id and apply it to the midlet.
	 *
	 * @param id language id, or -1 for none
	 */
	public static void showDialogText(int id) {
		GameActor.setLanguageIndex(id);
		if (id != -1) {
			char[] text = GameActor.getLangChars(id);
			if (text != null) {
				GameActor.setMidletAndLanguage(Engine.getMidlet(), new String(text));
				return;
			}
			GameActor.setMidlet(Engine.getMidlet());
		}
	}
	/**
	 * Convert a tile index to a fixed-point coordinate.
	 */
	public static int toTileCoord(int v) {
		return v << 13;
	}
	/**
	 * Return the index after the given one.
	 *
	 * @param index current index
	 * @return next index
	 */
	public final int advanceIndex(int index) {
		index++;
		while (true) {
			if (0 == 0) {
				return index;
			}
			if (index >= 5) {
				break;
			}
			index++;
		}
		return -1;
	}
	/**
	 * Increment the bonus counter matching the tier range returned
	 * by {@link #isAdvancedTier}.
	 */
	public final void tallyHit(int tier) {
		if (!isAdvancedTier(tier)) {
			bonusTimer2++;
			return;
		}
		bonusZ++;
	}
	/**
	 * Request a screen from the dialog host. If a request is already pending,
	 * the new choice is kept in choiceIndex and the pending one is sent again.
	 * @see #requestScreen(int, int, String)
	 */
	public final void setPendingTransition(int choice) {
		if (pendingScreen != -1) {
			this.choiceIndex = choice;
			dialogHost.open(pendingScreen, "", null, listener);
			return;
		}
		pendingScreen = choice;
		dialogHost.open(choice, "", null, listener);
	}
	/**
	 * Finish the pending screen request. If another choice is queued, it is requested next;
	 * otherwise the given text is stored for display and state 53 is entered.
	 */
	public final void queueZero(int id, int flag, String text) {
		if (choiceIndex != -1) {
			pendingScreen = choiceIndex;
			choiceIndex = -1;
			dialogHost.open(pendingScreen, "", null, listener);
			return;
		}
		pendingScreen = -1;
		char[] chars;
		if (text != null) {
			chars = text.toCharArray();
		} else {
			chars = null;
		}
		displayChars = chars;
		changeState(53);
	}
	/**
	 * Show a dialog with custom title, lines and optional prompt.
	 */
	public final void showFormDialog(int id, int kind, char[] title, char[] text, int textX, char[] hint, int hintY) {
		menu = new GameActor(false, false, false, false, false, false, false, false, false);
		int[] stats = menu.getStats();
		stats[0] = id;
		stats[1] = kind;
		stats[5] = -1;
		stats[6] = -1;
		menu.resetFrames();
		char[][] lines;
		if (title == null) {
			lines = (char[][])null;
		} else {
			lines = wrapLines(title, (char[][])null, kind, id, -1, true);
		}
		menu.setTexts(lines);
		menu.setTextX(text, textX);
		menu.setTextY(hint, hintY);
		menu.setData((Object)null);
	}
	/**
	 * Look up a unit's entry in the sequence table for the current set.
	 */
	public final int getUnitStat(int unit) {
		return animSequences[unit * 3 + ammoClip];
	}
	/**
	 * Damage of attack kind k for the current set: frameDelays holds three entries per kind, as
	 * animSequences does for getUnitStat.
	 */
	public final int damageFor(int kind) {
		return frameDelays[kind * 3 + ammoClip];
	}
	/** Evaluates a fixed polynomial in fixed-point arithmetic. */
	public static int computeChecksum(int seed) {
		int mixed = fixedMultiply(seed, seed);
		return fixedMultiply(fixedMultiply(fixedMultiply(fixedMultiply(fixedMultiply(85, mixed) - 348, mixed) + 737, mixed) - 1352, mixed) + 4095, seed);
	}
	public final int scaleX(int value) {
		return (value * screenHeight + 0) / 320;
	}
	public final int scaleY(int value) {
		return (value * screenWidth + 0) / 240;
	}
	public static int scale120(int value) {
		return value * 120 / 240;
	}
	public static int levelCost(int value) {
		return (int)((long)value * 4096L * (long) 120 / (long) 240);
	}
	public final void drawBorder(GameActor target, int x, int y, int w, int h) {
		int[] colors = {-13095896, -9603706, -11579585};
	}
	public GameWorld(boolean enabled) {
		this(false, false, false);
		captionVisible = true;
		buttons = new GameActor[8];
	}

	public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11,
		boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
	}

	public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
		this(false, false, false, false, false, false);
		iconIds = readShortTable(307, SHORT_TABLES);
	}

	public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
		this(false, false, false, false);
		readShortTable(15, SHORT_TABLES);
	}

	public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
		this(false, false, false, false, false, false, false);
	}
	/**
	 * Remember the screen to show next and enter state 30.
	 *
	 * @param screen next screen
	 */
	public final void goToScreen(int screen) {
		cursorX = screen;
		changeState(30);
	}
	/**
	 * Store the given item and re-enter the current screen.
	 */
	public final void queueThree(int id, GameActor item, String text, int value) {
		this.infoPanel = item;
		changeState(cursorX);
	}
	/**
	 * Open the given URL in the platform's browser.
	 */
	public final void openUrl(String url) {
		try {
			((MIDlet) Engine.getMidlet()).platformRequest(url);
			stopThread(false);
			return;
		} catch (Exception e) {
			return;
		}
	}
	private static void applyPlayerActions(Player player, int actions) {
		try {
			if ((actions & 1) > 0) {
				player.prefetch();
			}
			if ((actions & 2) > 0) {
				player.realize();
			}
			if ((actions & 0x10) > 0) {
				player.stop();
			}
			if ((actions & 4) > 0) {
				player.deallocate();
			}
			if ((actions & 8) > 0) {
				player.close();
			}
			return;
		} catch (Exception e) {
			return;
		}
	}
	/**
	 * Stop the main loop and wait for its thread to end, unless called from that thread.
	 */
	public final void stopThread(boolean wait) {
		running = false;
		wakeThread();
		if (Thread.currentThread() != gameThread) {
			try {
				gameThread.join();
				return;
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Cancel the pending transition.
	 */
	public final void queueOne(int id, int flag, String text) {
		pendingScreen = -1;
	}
	public GameWorld(boolean z, boolean z1) {
		this(false);
	}
	/**
	 * Queue wrapped text together with its kind and value.
	 */
	public final void queueText(int id, int kind, char[] text, char[][] lines, int value) {
		if (lines == null) {
			lines = (char[][])null;
		}
		char[][] wrapped = wrapLines(text, lines, menu.getY(), id, kind, false);
		if (eventQueue == null) {
			eventQueue = new Vector(2);
		}
		eventQueue.addElement(wrapped);
		eventQueue.addElement(new int[]{kind, value});
	}
	/**
	 * Close the player with the given id if it is started.
	 */
	private void closePlayer(int id, boolean hasTime) {
		Player player = findPlayer(id);
		if (player != null) {
			int slot = indexOfPlayer(player, false);
			if (player.getState() == 400) {
				if (!hasTime) {
					controlPlayer(6, id, player.getMediaTime());
				}
				applyPlayerActions(player, 28);
				players[slot] = null;
				boolean value;
				boolean[] slotFlags;
				if (hasTime) {
					value = false;
					controlPlayer(6, id, 0L);
					slotFlags = flags2;
				} else {
					value = true;
					slotFlags = flags2;
				}
				slotFlags[slot] = value;
			}
		}
	}
	/**
	 * Create the dialog for the given ID, or null if there is none.
	 */
	public final GameActor createDialog(int id, int arg) {
		switch (id) {
			case 16:
			case 50: {
				showFormDialog(id, 1, GameActor.getText(31), cancelLabel, -2, backLabel, arg);
				queueText(id, 0, GameActor.getText(47), (char[][])null, 17);
				queueText(id, 1, GameActor.getText(46), (char[][])null, 18);
				if (id == 16) {
					queueText(id, 2, GameActor.getText(65625), (char[][])null, 19);
				}
				return finishText();
			}
			case 17: {
				String first = new StringBuffer().append("").append(new String(loadChars(48))).append("\n").toString();
				return buildBox(id, 512, 47, new StringBuffer()
					.append(first)
					.append(new String(loadChars(49))).toString().toCharArray(), (char[][])null, arg);
			}
			case 18: {
				char[][] noLines = {};
				String first = new StringBuffer().append(new String(loadChars(51))).append("\n").toString();
				String second = new StringBuffer().append(first)
					.append(new String(loadChars(53))).append("\n").toString();
				return buildBox(id, 512, 46, new StringBuffer()
					.append(second)
					.append(new String(loadChars(52))).toString().toCharArray(), noLines, arg);
			}
			default: {
				return null;
			}
		}
	}

/*
 * Holds the running state of a side-scrolling game: level setup, the player and actor pools,
 * per-slot item counts, round and total statistics, high scores and short sound samples. setState
 * is the central state machine. It chains setup states, for example 0 or 2 to 3 to 1, folds round
 * statistics into totals and picks the next screen. Many methods also write fields on the `owner`
 * GameWorld and call its requestState or switchScreen, so two instances share control. Samples are
 * named in labels2 by index, loaded with loadImage and played with activate. Static helpers
 * convert between integers and fixed-point values with 12 and 13 fractional bits.
 */


	public short[] shieldValues;
	public int[][] energyTable;
	/**
	 * Sample names indexed by sample id (0 to 28 are used); an entry equal to "" means that sample
	 * is not available.
	 */
	public String[] labels2;
	/**
	 * One entry per key, 23 in all, cleared when stage 0 is built.
	 */
	private byte[] keyStates;
	private int[] scratchValues;
	private GameActor overlaySprite;
	private int[] offsets;
	private boolean moving;
	/**
	 * Result of updateSlot: a score sum to report, or -1 when there is nothing to report.
	 */
	private int lastTick;
	private int sleepTime;
	private int loopCount;
	/**
	 * subState saved by updateState just before requesting state 14.
	 */
	private int returnSubState;
	public int totalBossesBeaten;
	public GameActor defaultBackground;
	public GameActor fallbackBackground;
	public GameActor[] menuItems;
	public char[][] menuTexts;
	public boolean gameSaved;
	public int totalScore;
	public boolean gameOver;
	public int totalPickupsSeen;
	public int totalPickupsTaken;
	public int totalTargets;
	public int totalTargetsHit;
	public int totalEnemiesMet;
	public int totalEnemiesBeaten;
	public int totalBossesMet;
	/**
	 * Best rating reached so far, one entry per slot, written only when a new rating beats it.
	 */

	/**
	 * Rating from 1 to 5, computed from the weighted statistics at the end of the final stage.
	 */
	public short rating;
	public GameActor currentBackground;
	public char[] boxText;
	public Image titleImage;
	/**
	 * Thresholds for updateSlot; a score sum is kept only if it reaches at least one of them.
	 */

	public int lastScore;
	public int activeParticles;
	public int activeEffects;
	public GameActor[] decorations;
	/**
	 * Groups of five ints per checkpoint; the value at offset 1 of each group is compared with the
	 * camera position.
	 */
	public int elapsedTicks;
	public boolean lowMemory;
	/** setState's pick between the owner's current and fallback backgrounds. */
	public GameActor stageBackground;
	/** Restarted by addToSlot when an empty slot is filled (twin GameScreen gaugeDecay). */
	public int slotTimer;
	/**
	 * Time in milliseconds of the last sample played by playLabel, used to space plays at least
	 * 300 ms apart.
	 */
	public long handlerCounter;
	public int velocityX;
	public int velocityY;
	public boolean blinking;
	public int requestedRate;
	public int fadeTimer;
	public int pendingCommand;
	public int bulletCount;
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int hitStreak;
	public int characterIndex;
	/**
	 * Saved values restored at level start: indices 0 to 4 are slot counts, 5 is attackPower, 6 is
	 * selectedSlot and 8 is coinCount.
	 */
	/**
	 * Fixed point with 8 fractional bits, since energyMax is a table value times 256.
	 */

	public boolean animating2;
	public int slotSwitches;
	/**
	 * Item count per slot, raised by addToSlot and capped by maxCosts.
	 */

	public int pendingRank;

	// Builds a new box unless the requested one is already shown, in which case the shared box is reset.
	public final GameActor buildBox(int boxId, int row, int style, char[] text, char[][] lines, int previousId) {
		// When the same box is requested again, the existing sharedBox is reused after
		// setChars(null, -3). Otherwise setupBox, fillBox and finishBox run in that order to build
		// a fresh one.
		if (previousId != boxId) {
			showFormDialog(boxId, row, GameActor.getText(style), boxText, -2, backLabel, previousId);
			queueText(boxId, 0, text, lines, -1);
			return finishText();
		}
		GameActor box = this.activeMenu;
		box.setTextX((char[]) null, -3);
		return box;
	}

	public final void countHit(int score) {
		// The listed codes are not counted at all. Any other code counts as a boss encounter when
		// isSpecialHit accepts it, otherwise as an enemy encounter, and both feed the totals added
		// in state 4.
		if (score != 3 && score != 6 && score != 7 && score != 9 &&
		    score != 11 && score != 12 && score != 14 && score != 13 &&
		    score != 16 && score != 8) {
			if (isAdvancedTier(score)) {
				this.bonusY += 1;
			} else {
				this.comboTimer += 1;
			}
		}
	}

	public final void markDirty(boolean victorious) {
		this.dirtyFlag2 = true;
		int state = this.phase;
		// In these phases only this instance is marked dirty. In any other phase the owner is also
		// marked dirty, its selection is cleared and it is asked for state 8.
		if (state == 5 || state == 6 || state == 7
		    || state == 13 || state == 10
		    || state == 11 || state == 12) {
			return;
		}
		this.owner.dirtyFlag2 = true;
		this.drawFlags = -1;
		this.owner.pushValue(8);
	}

	public final void updateState() {
		this.clearMenu();
		int state = this.currentState();
		// Classes 9 to 11 go through markDirty. Class 6 with subState 1, 3 or 5 remembers that
		// subState and requests state 14. Every path leaves dirtyFlag2 set.
		if (state == 10 || state == 9 || state == 11) {
			this.markDirty(true);
			return;
		} else {
			if (state != 6) {
				this.dirtyFlag2 = true;
				return;
			}
			this.dirtyFlag2 = true;
			if (this.lastKey != 3 && this.lastKey != 5 && this.lastKey != 1) {
				this.dirtyFlag2 = true;
				return;
			}
			this.returnSubState = this.lastKey;
			this.pushValue(14);
			this.dirtyFlag2 = true;
			return;
		}
	}

	public final void tickTimer(long tickStart, long tickEnd) {
		if(this.currentState() == 6) {
			// Sample 0 plays only while subState is above 5 and outside 30 to 37, and only when it
			// is already loaded, since hasItem is checked before activate.
			if(lastKey > 5 && (lastKey < 30 || lastKey > 37) && labels2[0] != "" && hasItem(0)) {
				this.playSound(0, 0);
			}
		}
		this.dirtyFlag2 = true;
	}

	public final void handleKey(int key) {
		// Key 3 opens state 5, and keys 4 and 21 do nothing. Key 5 plays sample 0 and moves to
		// state 6 unless the game is finished, in which case it calls pressRight. Other keys reach
		// onScreenChange only in difficulty mode.
		switch (key) {
		case 3:
			this.changeState(5);
			return;

		case 4:
		case 21:
			break;

		case 5:
			if (!this.isFinished()) {
				if (labels2[0] != ""
				    && hasItem(0)
				   ) {
					this.clearMenu();
					this.playSound(0, 0);
				}
				this.changeState(6);
				return;
			}
			this.closePopup();
			break;

		default:
			if (this.isInDifficultyMode()) {
				this.onScreenChange(key);
				return;
			}
			break;
		}
	}

	public final void chooseAnswer() {
		// Sample 2 is the default. Slot -1 prefers 3 and otherwise 5, and slot 1 prefers 4. For
		// example, with slot -1, labels2[3] empty and labels2[5] set, the choice is 5. Nothing
		// plays unless the chosen sample is already loaded.
		choice = -1;
		if(labels2[2] != "") choice = 2;

		if(this.currentSlot() == -1 && labels2[3] != "") {
			choice = 3;
		} else if(this.currentSlot() == 1 && labels2[4] != "") {
			choice = 4;
		} else if(this.currentSlot() == -1 && labels2[5] != "") {
			choice = 5;
		}
		if(choice != -1 && hasItem(choice)) {
			clearMenu();
			playSound(choice, 0);
		}
	}

	private void runStep(int idx) {
		// Preloads a group of samples without playing them: step 0 loads sample 0, step 1 loads
		// sample 1, step 2 makes the same choice as chooseAnswer, and step 3 loads the 9 to 26
		// range.
		switch(idx) {
		case 0:
			for(int i = 0; i < 1; i++) {
				if(labels2[i] != "" && !hasItem(i)) {
					loadImage(labels2[i], getAudioMimeType(i), i);
					selectIndex(i, 1);
				}
			}
			break;
		case 1:
			for(int i = 1; i < 2; i++) {
				if(labels2[i] != "" && !hasItem(i)) {
					loadImage(labels2[i], getAudioMimeType(i), i);
					selectIndex(i, 1);
				}
			}
			break;
		case 2:
			int c = -1;
			if(labels2[2] != "") c = 2;

			if(this.currentSlot() == -1 && labels2[3] != "") {
				c = 3;
			} else if(this.currentSlot() == 1 && labels2[4] != "") {
				c = 4;
			} else if(this.currentSlot() == -1 && labels2[5] != "") {
				c = 5;
			}
			// Unlike chooseAnswer, this loads the chosen sample whether or not hasItem reports it,
			// and passes -1 to selectIndex.
			if(c != -1) {
				loadImage(labels2[c], getAudioMimeType(c), c);
				selectIndex(c, -1);
			}
			break;
		case 3:
			for(int i = 9; i < 27; i++) {
				if(labels2[i] != "") {
					loadImage(labels2[i], getAudioMimeType(i), i);
					selectIndex(i, 1);
				}
			}
			// Sample 28 replaces 27 on difficulty 1 when present. Otherwise 27 is loaded if it is
			// set.
			if(difficulty == 1 && labels2[28] != "") {
				loadImage(labels2[28], getAudioMimeType(28), 28);
				selectIndex(28, 1);
			} else if(labels2[27] != "") {
				loadImage(labels2[27], getAudioMimeType(27), 27);
				selectIndex(27, 1);
			}
			break;
		}
	}

	public final void playLabel(int reinforcementText) {
		if(labels2[7] != "" && reinforcementText == 7) {
			// The language code comes from GameActor; when it is null, "en" is used. The three
			// spellings compared below are treated as English.
			char[] lang = GameActor.getLangChars(GameActor.getLanguageIndex());
			String code;
			if(lang != null) code = new String(lang);
			else code = "en";
			boolean lang2en = code.compareTo("EN") == 0 || code.compareTo("en") == 0 || code.compareTo("En") == 0;
			if(lang2en || reinforcementText != 19) {
				// Fall back to a related sample when this one is missing or not available in the current language
				if(labels2[reinforcementText] == "" || (!lang2en && reinforcementText >= 20 && reinforcementText <= 24)) {
					// Samples 15 to 17 fall back to 14, 20 to 24 fall back to 9, 11 and 12 fall
					// back to 10, and 28 falls back to 27 only when 28 itself is empty.
					if((reinforcementText == 16 || reinforcementText == 15 || reinforcementText == 17) && labels2[14] != "") {
						reinforcementText = 14;
					} else if(reinforcementText >= 20 && reinforcementText <= 24 && labels2[9] != "") {
						reinforcementText = 9;
					} else if((reinforcementText == 11 || reinforcementText == 12) && labels2[10] != "") {
						reinforcementText = 10;
					} else if(reinforcementText == 28) {
						if(labels2[28] == "") reinforcementText = 27;
					}
				}

				if(labels2[reinforcementText] != "") {
					// If the sound sample is not loaded, load it
					if(!hasItem(reinforcementText)) loadImage(labels2[reinforcementText], getAudioMimeType(reinforcementText), reinforcementText);
					// Play sound sample, at most once every 300 ms
					if((System.currentTimeMillis() - handlerCounter) >= 300) {
						handlerCounter = System.currentTimeMillis();
						playSound(reinforcementText, 1);
					}
				}
			}
		}
	}

	public final void initGame() {
		// The name array is sized for nine entries before the score table is created. The nine
		// seeded scores follow in descending order.
		this.extraNames = new char[9][];
		setSliderData(new int[9]);

		addSortedText("AAA".toCharArray(), 500000);
		addSortedText("BBB".toCharArray(), 450000);
		addSortedText("CCC".toCharArray(), 400000);
		addSortedText("DDD".toCharArray(), 320000);
		addSortedText("EEE".toCharArray(), 290000);
		addSortedText("FFF".toCharArray(), 240000);
		addSortedText("GGG".toCharArray(), 210000);
		addSortedText("HHH".toCharArray(), 160000);
		addSortedText("III".toCharArray(), 100000);

		// Erase a playername
		this.displayName = new char[0];
		this.keepAc = -1;
		this.pendingRank = -1;

		// Reset timers, initialize flags and initialize lists
		this.resetCursor();
		this.coinCount2 = 0;
		this.bestRank = 0;
		this.currentMusic = -1;
		this.gridRows = 0;
		this.currentLevel = -1;
		// Two slots are reset, matching the two-slot loops in updateSlot.
		for(int i = 0; i < 2; i++) {
			setPair(i, 0);
			bestScores[i] = 0;
		}
		setSecondOption(false);
		this.gameSaved = false;
		setFirstOption(false);

		this.characterIndex = 0;
		this.firstRun = true;
		this.gameOver = false;
	}

	public final void resetTurn() {
		// Reset initial game statistics
		this.pendingCommand = -1;
		// The player starts 30 units, converted with toWorldUnits, before the current frame
		// position, with Y taken from the ground level at that position.
		this.playerX = levelCost(-30) + this.frames();
		this.playerY = findPrevBreak(this.frames(), 0);
		this.velocityY = 0;
		this.velocityX = 0;

		this.playerSprite = new GameActor(this.owner.effectSprites[23], 0, true);
		this.drawn = true;
		this.index = -1;
		this.jumping = false;
		this.moving = false;
		this.animationId = 0;
		this.setLevelState(-1);
		this.setScreen(0);
		this.frozen = false;
		this.bossDefeated = false;
		this.fadeTimer = 0;
		this.pendingShot = -1;
		// requestedRate is set equal to currentRate so that no rate change is pending after a
		// reset.
		this.currentDir = 2;
		this.requestedRate = this.currentDir;
		this.ammoClip = 0;
		this.setPaused(false);
		this.mapTileFlags = new short[] { 54, 55, 56 };
		this.autoScroll = true;
		this.hasPendingPaint = false;
		this.exitRequested = false;
		this.levelEnding = false;
		this.climbing = false;
		this.busy = false;
		this.blinking = false;
		this.ammoCounts = GameActor.newBox();
		this.playAnimation(0, true);
	}

	public final void initLevel(boolean restoreState) {

		this.hitStreak = 0;
		// Initialize various duplicate sets of fixed size actors
		this.bullets = new GameActor[30];
		for (int i = 0; i < 30; i++) {
			this.bullets[i] = new GameActor(false, false, false, false, false, false);
		}
		this.bulletCount = 0;

		this.bigEnemies = new GameActor[4];
		for (int i = 0; i < 4; i++) {
			this.bigEnemies[i] = new GameActor(false, false, false);
		}

		this.effects = new GameActor[8];
		for (int i = 0; i < 8; i++) {
			this.effects[i] = new GameActor(false, false, false, false);
		}

		this.particles = new GameActor[40];
		for (int i = 0; i < 40; i++) {
			this.particles[i] = new GameActor(false, false, false, false, false);
		}

		this.activeParticles = 0;
		this.activeEffects = 0;
		this.activeObjects = new GameActor[20];
		this.enemyCount = this.pendingSpawns = 0;
		this.resetState();
		this.cameraOffset = 0;

		if (restoreState) {
			// Restoring places the camera 648 converted units in. barHeight is then the camera
			// position plus the converted map width and 32 more converted units.
			this.cameraOffset = levelCost(648);
		}

		this.scrollMargin = levelCost(56);
		this.scrollEnd = this.cameraOffset + this.scrollMargin + levelCost(32);
	}

	private void updateSlot() {
		this.availableHeight = -1;
		// Example: slot scores of 30000 and 50000, current slot 0 and a totalScore of 40000 store
		// 40000, save progress and give a sum of 90000. A score that is not a new best reuses
		// keepAc when it is set.
		if(this.totalScore > this.getSlotId(this.currentSlot())) {
			// New best for this slot: store it and sum all slots
			this.availableHeight = 0;
			this.setPair(this.currentSlot(), this.totalScore);
			this.saveStateA(-1);
			for(int i = 0; i < 2; i++) this.availableHeight += this.getSlotId(i);
		} else {
			if(this.keepAc != -1) {
				this.availableHeight = this.keepAc;
			}
		}

		if(!isInDifficultyMode()) {
			// Outside difficulty mode the sum is always recomputed, counting totalScore for the
			// current slot and stored scores for the others.
			this.availableHeight = 0;
			for(int i = 0; i < 2; i++) {
				this.availableHeight += (i==this.currentSlot()) ? totalScore : getSlotId(i);
			}

			// Read the thresholds
			int[] thresholds = weights;

			// Keep the sum only if it reaches one of the thresholds
			boolean overthreshold = false;
			for(int i = 0; i < thresholds.length && !overthreshold; i++)
				if(this.availableHeight >= thresholds[i]) overthreshold = true;

			if(!overthreshold) this.availableHeight = -1;
		}
	}

	public final void addToSlot(int slot) {
		this.comboCount++;
		// Force change of current slot if the new slot is empty
		if ((this.selectedSlot != slot) && (this.counts[slot] <= 0)) {
			this.selectedSlot = slot;
			this.slotSwitches++;
		}

		short[] costTable;
		// The cost comes from altCosts when the owner is on stage 5, and from baseCosts otherwise.
		if(owner.activeStage != 5) {
			costTable = this.baseCosts;
		} else {
			costTable = altCosts;
		}
		short selectedCommandCost = costTable[slot];

		// Owner flag 3 raises the cost by half, using integer division: 20 becomes 30, while 7
		// becomes 7 + 35/10 = 10.
		if(owner.hasFlag(3)) selectedCommandCost += ((selectedCommandCost * 5)/10);

		// If the slot is already filled, add to it; otherwise set it to the new value
		if(this.counts[slot] > 0 ) {
			this.counts[slot] += selectedCommandCost;
			// Limit the slot to its upper limit
			if(this.counts[slot] > maxCosts[slot]) this.counts[slot] = this.maxCosts[slot];
		} else {
			// A first fill sets the cost directly and restarts the owner's slotTimer.
			this.counts[slot] = selectedCommandCost;
			this.owner.slotTimer = 0;
		}

		// The owner's clip is emptied whenever the selected slot is not 1.
		if (this.selectedSlot != 1)
			this.owner.ammoClip = 0;
	}

	private void setState(int newState) {
		this.phase = newState;
		int state = this.phase;
		int nextScreen;
		GameWorld target;

		// States 0 and 2 set up a level and then recurse into 3, which recurses into 1. State 4
		// ends a stage, states 5 to 12 set captions, and state 13 chooses the next screen.
		switch (state) {
		case 0:
		case 2:
			{
				this.elapsedTicks = 0;
				GameActor chosen;
				if (this.owner.currentBackground != this.owner.defaultBackground) {
					chosen = this.owner.currentBackground;
				} else {
					chosen = this.owner.fallbackBackground;
				}
				this.stageBackground = chosen;

				if ((this.activeStage % 3) == 0 && this.mode == 1) {
					this.playTick();
				}

				// Re-entering state 2 after a first setup only refills energy and the selected
				// slot. The first setup also computes energyMax and the attack.
				if (this.animating2 && state == 2) {
					this.selectedSlot = this.computeSlot();
					this.energy = this.energyMax;
					this.hitStreak = 0;
					this.counts[this.selectedSlot] = getCost(this.selectedSlot);
					this.coinCount = baseCosts[6];
				} else {
					this.animating2 = true;

					if (this.currentSubSlot() == 0) {
						this.resetCursor();
						this.resetDisplay();
					}

					this.selectedSlot = this.computeSlot();
					this.updateAttack();

					int baseEnergy = this.energyTable[this.difficulty][this.characterIndex];
					int extraEnergy;
					if (owner.hasFlag(1)) {
						extraEnergy = 1;
					} else {
						extraEnergy = 0;
					}
					// Example: a table value of 3 with owner flag 1 gives (3 + 1) * 256 = 1024.
					this.energyMax = (baseEnergy + extraEnergy) * 256;
					this.energy = this.energyMax;

					short shield = this.shieldValues[this.characterIndex];
					this.outOfLives = false;

					this.hitStreak = 0;
					this.counts[this.selectedSlot] = getCost(this.selectedSlot);
					this.coinCount = baseCosts[6];
				}

				// Restore the saved values
				if (this.mode == 1 && this.currentSubSlot() != 0) {
					this.attackPower = buffBonuses[5];
					this.selectedSlot = buffBonuses[6];
					this.coinCount = buffBonuses[8];
					for (int i = 0; i < 5; i++) {
						this.counts[i] = this.buffBonuses[i];
						if (i != 0 && this.counts[i] > 0) {
							this.slotSwitches++;
						}
					}
				}

				this.initLevel(false);
				this.resetTurn();

				// Stage 0 is set up a second time with the restored camera position, then the
				// column buffers, view and player are rebuilt from it.
				if (this.activeStage == 0) {
					this.elapsedTicks = 0;
					this.initLevel(true);

					// The loop does not stop early, so the last group whose position lies ahead of
					// the camera becomes checkpointIndex.
					for (int i = 0; i < this.owner.bulletTable.length; i += 5) {
						if (this.cameraOffset < levelCost(this.owner.bulletTable[i + 1])) {
							this.owner.alpha = i;
						}
					}

					this.resetLevel();

					// Clear keystate
					for (int i = 0; i < 23; i++) {
						this.keyStates[i] = 0;
					}

					if (this.mode == 1 && (this.activeStage % 3) == 0) {
						this.playTick();
					}
				}

				this.setState(3);
				return;
			}

		case 1:
			this.drawFlags = -1;
			this.captionB = null;
			this.captionA = null;
			return;

		case 3:
			this.setState(1);
			return;

		case 4:
			{
				// Outside gameMode 1 the back buffer is dropped and the game goes straight to
				// state 5 without touching the totals.
				if (this.mode != 1) {
					this.backBuffer = null;
					this.graphics = null;
					this.setState(5);
					return;
				}

				// Add the round statistics to the totals
				this.totalScore += this.bonusA;
				this.totalPickupsSeen += this.blockedTicks;
				this.totalPickupsTaken += this.comboCount;
				this.totalTargets += this.hitCount3;
				this.totalTargetsHit += this.bumps;
				this.totalEnemiesMet += this.comboTimer;
				this.totalEnemiesBeaten += this.bonusTimer2;
				this.totalBossesMet += this.bonusY;
				this.totalBossesBeaten += this.bonusZ;

				if (this.crossesTier(this.activeStage)) {

					// Below level 5 the next level is taken and bestRank raised if it is higher.
					// From level 5 upward currentLevel becomes -1.
					if (this.currentMusic < 5) {
						this.currentMusic = this.advanceIndex(this.currentMusic);
						if ((this.currentMusic != -1) && this.currentMusic > this.bestRank) {
							this.bestRank = this.currentMusic;
						}
					} else {
						this.currentMusic = -1;
					}

					// Weighted percentage of the four statistics
					int targetRate;
					// A statistic with no occurrences counts as 100 percent.
					if (this.totalTargets != 0) {
						targetRate = this.totalTargetsHit * 100 / this.totalTargets;
					} else {
						targetRate = 100;
					}
					int pickupRate;
					if (this.totalPickupsSeen != 0) {
						pickupRate = this.totalPickupsTaken * 100 / this.totalPickupsSeen;
					} else {
						pickupRate = 100;
					}
					int enemyRate;
					if (this.totalEnemiesMet != 0) {
						enemyRate = this.totalEnemiesBeaten * 100 / this.totalEnemiesMet;
					} else {
						enemyRate = 100;
					}
					int bossRate;
					if (this.totalBossesMet != 0) {
						bossRate = this.totalBossesBeaten * 100 / this.totalBossesMet;
					} else {
						bossRate = 100;
					}
					// Example: rates of 80, 50, 90 and 100 give (2400 + 1000 + 2700 + 2000) / 100
					// = 81, which is rating 4. A result above 100 leaves the rating unchanged.
					int percent = (targetRate * 30 + pickupRate * 20 + enemyRate * 30 + bossRate * 20) / 100;

					if (percent > 60) {
						if (percent > 70) {
							if (percent > 80) {
								if (percent > 90) {
									if (percent <= 100) {
										this.rating = (short) 5;
									}
								} else {
									this.rating = (short) 4;
								}
							} else {
								this.rating = (short) 3;
							}
						} else {
							this.rating = (short) 2;
						}
					} else {
						this.rating = (short) 1;
					}
					if(this.rating > this.bestScores[this.currentSlot()]) {
						this.bestScores[this.currentSlot()] = this.rating;
					}

					this.saveStateA(-1);
					this.backBuffer = null;
					this.graphics = null;
					this.setState(6);
					return;
				}

				// When nextLevel returns -1 the stage is held at 5. In gameMode 1 the new stage
				// also becomes currentLevel and may raise bestRank.
				if (this.activeStage < 5) {
					this.activeStage = this.advanceIndex(this.activeStage);
					if (this.activeStage != -1) {
						if (this.mode == 1) {
							this.currentMusic = this.activeStage;
							if (this.activeStage > this.bestRank) {
								this.bestRank = this.activeStage;
							}
						}
					} else {
						this.activeStage = 5;
					}
				}

				this.saveStateA(-1);
				this.setPaused(false);
				nextScreen = 11;
				target = this.owner;
				break;
			}

		// After setting captions this case continues into default and returns.
		case 5:
			if(this.labels2[8]!="") {
				this.loadImage(this.labels2[8], getAudioMimeType(8), 8);
			}

			this.clearMenu();
			this.bonusA += this.totalTargetsHit * 10000;

			this.captionA = this.acceptLabel;
			this.captionB = null;
		default:
			return;

		case 6:
			{
				if(this.labels2[8]!="") {
					this.loadImage(this.labels2[8], getAudioMimeType(8), 8);
				}

				this.clearMenu();
				int tmp = this.totalScore;
				if (0 != 0) {
					tmp += 100000;
				}
				this.totalScore = tmp + this.totalTargetsHit * 10000;

				this.captionA = this.acceptLabel;
				this.captionB = null;
				return;
			}

		case 7:
			this.captionA = this.acceptLabel;
			this.captionB = null;
			return;

		case 8:
			this.captionA = this.acceptLabel;
			this.captionB = null;
			return;

		case 9:
			this.confirmChoice = -1;
			this.captionA = this.acceptLabel;
			this.captionB = this.cancelLabel;
			return;

		case 10:
		case 12:
			this.captionA = this.acceptLabel;
			this.captionB = null;
			return;

		case 11:
			// updateSlot must run first, because the screen shown in this state reports
			// availableHeight.
			this.updateSlot();
			this.captionA = this.acceptLabel;
			this.captionB = null;
			return;

		case 13:
			// A finished game goes to screen 2 and a non-trial game to screen 5. In a trial
			// outside difficulty mode the sum is stored in lastScore; in difficulty mode it is
			// either kept in keepAc and saved (armed) or inserted with the player name.
			// updateSlot gives the sum that the branches below hand on, as state 11 would; nothing
			// enters state 11.
			this.updateSlot();
			if (!this.isFinished()) {
				if(this.isTrial()) {
					if(this.isInDifficultyMode()) {
						if(this.armed) {
							this.keepAc = this.availableHeight;
							this.saveStateA(-1);
							target = this.owner;
							nextScreen = 5;
							break;
						}
						this.addSortedText(this.displayName, this.availableHeight);
						target = this.owner;
						nextScreen = 3;
						break;
					}
					this.lastScore = this.availableHeight;
					target = this.owner;
					nextScreen = 3;
					break;
				}
				target = this.owner;
				nextScreen = 5;
				break;
			}
			target = this.owner;
			nextScreen = 2;
			break;
		}
		// Only states 4 and 13 reach this call, through break; every other state returns first.
		target.pushState(nextScreen);
	}

	public final void playPending() {
			// A stored keepAc value is handed to the dialog host, while -1 shows nothing.
			if(this.keepAc != -1) {
				dialogHost.show(this.keepAc, "", this.listener);
			}
	}

	public final int readPacked(int idx, int pos) {
		// Sources 0 and 1 give the high and low byte of a paletteIndexes entry. Source 2 gives the
		// upper 16 bits of a packedData entry and any other source the lower 16 bits; for example
		// 0x00120034 yields 0x12 and 0x34.
		switch(idx) {
		case 1:
			return this.columnHeights[pos] & 0xFF;
		case 2:
			return (this.packedData[pos] & 0xFFFF0000)>>16;
		case 0:
			return (this.columnHeights[pos] & 0xFF00)>>8;
		default:
			return this.packedData[pos] & 0xFFFF;
		}
	}

	public final void requestRate(int newVal, boolean reset) {
		// While busy at a rate of 5 or more, requests are ignored. Otherwise the request is stored
		// and applied at once only when reset is set or the current rate is at least 5.
		if (!this.busy || this.currentDir < 5) {
			this.requestedRate = newVal;
			if (reset || this.currentDir >= 5) {
				this.setLevel(newVal);
			}
		}
	}

	/**
	 * Converts to 13 fractional bits; for example 3 becomes 24576.
	 */
	public static int toFixedShift(int val) {
		return val << 13;
	}

	public static int fromFixedShift(int val) {
		return val >> 13;
	}

	public static final int fixedToInt(int value) {
		return value >> 12;
	}

	/**
	 * Converts to 12 fractional bits, so 1.0 is 4096.
	 */
	public static final int intToFixed(int value) {
		return value << 12;
	}

	public static final int fixedMul(int a, int b) {
		// The product is formed in a long so that it does not overflow before rescaling. For
		// example, 8192 (2.0) times 6144 (1.5) gives 50331648 >> 12 = 12288, which is 3.0.
		return (int) (((long) a * b) >> 12);
	}


/*
 * Turns menu picks and soft-key commands into state changes, and runs the setup each state needs
 * when it is entered. handleSelection reads the action stored in the active menu's current frame.
 * A plain state number goes straight to changeState. The value -1 means the result depends on
 * lastKey (the menu id) and the chosen row's frame flag, within the screen group that
 * classifyState reports. onCommand does the same for command labels, matching them by identity
 * against the shared label arrays. enterState gets the state being left, queues or releases
 * resource groups, and may chain on to further states.
 */

// This file shows one part of the GameWorld class. This part handles menu selection, menu
// events, state changes and option flags. Members declared in other parts that this part uses:
//   public final void clearMenu()
//   private int classifyState()
//   public final void changeState(int dk)
//   public final void refreshMenu()
//   public final boolean hasUpgradeFlagBit(int i)
//   public final boolean hasItem(int i)
//   public final boolean saveStateA(int i)
//   public final boolean saveStateB(int i)
//   public final boolean isInDifficultyMode()
//   public final boolean canChooseLevel()
//   public final boolean hasMultiSlot()
//   public static boolean hasExtraSlots()
//   public static void showDialogText(int i)
//   public final void setFirstOption(boolean z)
//   public final void setSecondOption(boolean z)
//   public final void activate(int i, int i1)
//   public final void setScreen(int i)
//   public final int popValue(boolean z)
//   public final void advance()
//   public final void pushState(int i)
//   public final void freeMenus()
//   public final void resetDisplay()
//   public final void releaseResources(boolean z)
//   public final void leaveMenus()
//   public final void exitPauseMenu()
//   public final char[] getDisplayText(boolean z)
//   public final void handleKey(int i)
//   public final void startGame()
//   private void startSelectedStage()
//   public final void initGame()
//   public final void goToScreen(int i)
//   public final void playPending()
//   public final void openUrl(String s1)
//   public final void stopThread(boolean z)
//   public final void submitName(char[] name, int entry)
//   public final boolean removeLastChar()
//   public final boolean clearInputText()
//   public final void handleOnlineScreen(int i)
//   public final void setPendingTransition(int dh)
//   private void enqueue(int i)
//   private void releaseGroup(int i)
//   public final void resumeGame()
//   public final void chooseAnswer()
//   public final void resetStats(boolean z)
//   private void setState(int i)

  public transient boolean transientFlag;
  private boolean audioBusy;
  private GameActor focusActor;
  private boolean threadRunning;
  private int originX;
  private int originY;
  private int repaintCount;
  /**
   * Used as a stack of state numbers, indexed by stackTop, when the pause menu returns to an
   * earlier state in case 49 of handleSelection.
   */

  public boolean needsRepaint;
  public int pendingMenu;
  public int menuDepth;
  public short shortCounter;
  public char[] moreLabel;
  public int textLength;
  public int[] levelScores;
  public int animTimer;
  public int transitionDelay;
  public int bestScore;
  public int displayScore;
  public boolean keyLocked;
  public boolean inputActive;
  public GameActor cursorActor;
  public int effectTimer;
  public GameActor[] menuActors;
  public Graphics offscreenGraphics;
  public int scoreBonus;
  public int livesLeft;
  public boolean playOffline;
  public int stateTimer;
  /**
   * Bit mask kept by setOptionFlag; bits 1 and 2 also trigger side effects when set or cleared.
   */
  public int optionFlags;
  /**
   * Id of the menu whose row was picked; handleSelection switches on it.
   */

  /**
   * Sets or clears every bit of mask i, then acts on bits 1 and 2 of the mask whatever z is. For
   * example, setOptionFlag(3, false) clears both bits, calls clearMenu and calls vibrate(0), which
   * in MIDP stops any running vibration.
   */
  public final void setOptionFlag(int i, boolean z) {
    if (z) {
      this.optionFlags |= i;
    } else {
      this.optionFlags &= ~i;
    }
    if ((i & 1) > 0) {
      clearMenu();
    }
    if ((i & 2) > 0) {
      Display.getDisplay(Engine.getMidlet()).vibrate(0);
    }
  }

  /**
   * Moves selectedSlot to the next slot whose count is positive, and always accepts slot 0.
   * Forward moves wrap modulo 5: from 4 the slot becomes 5 % 5 = 0 and the loop stops. Going back,
   * continue jumps to the while test with the decremented slot. From 3, with counts[2]=0 and
   * counts[1]>0, it stops at 1. Any value at or below 0 is pinned to 0. counts needs at least five
   * entries.
   */
  public final void cycleSelection(boolean next) {
    int index;
    do {
      index = 0;
      if (next) {
        selectedSlot++;
        index += selectedSlot % 5;
      } else {
        selectedSlot--;
        if (selectedSlot > 0) {
          continue;
        }
      }
      selectedSlot = index;
    } while (counts[selectedSlot] <= 0 && selectedSlot != 0);
  }

  private void handleSelection() {
    // The frame value is the row's action: -3 does nothing, -1 needs the menu-specific handling
    // below, and any other value is a state number entered directly.
    int action = this.activeMenu.getFrameValues()[this.activeMenu.getFrameIndex()];
    if (action == -3) {
      return;
    }

    if (action != -1) {
      changeState(action);
      return;
    }

    final GameActor menu = this.activeMenu;
    int key = this.lastKey;
    int screen = currentState();

    // Screens 6 and 7 are the main menu group, 8 is the pause menu, and 14 only pops the value
    // stack.
    if (screen == 6 || screen == 7) {
      final int frame = menu.getFrameFlag();
      selection: switch (key) {
        case 0: {
          if (hasExtraSlots()) {
            showDialogText(frame);
            saveStateB(-1);
            this.owner.pushState(13);
            return;
          }
          break;
        }

        case 1: {
          // Row 0 turns the first option on, and any other row turns it off.
          setFirstOption(frame == 0);
          // Both saves must succeed before play continues; otherwise state 29 is entered. In
          // difficulty mode, state 31 is kept when display text exists. Without it, the code falls
          // back to state 30 and opens the home dialog.
          if (saveStateA(-1) && saveStateB(-1)) {
            if (isInDifficultyMode()) {
              changeState(31);
              if (getDisplayText(false) != null && getDisplayText(false).length != 0) {
                break;
              }
              changeState(30);
              this.pendingMenu = 30;
              this.dialogHost.showHome(this.listener);
              return;
            }
            changeState(3);
            return;
          }
          changeState(29);
          return;
        }

        case 3:
        case 4:
        case 5: {
          handleKey(key);
          return;
        }

        case 6: {
          // Row 0 continues the saved game: mode 1 with the stored stage and step.
          if (frame == 0) {
            this.mode = 1;
            this.activeStage = this.currentMusic;
            this.cursorY3 = this.gridRows;
            closePopup();
            return;
          }
          break;
        }

        case 7: {
          // Each toggle row saves with saveStateB and re-enters state 7 so the options menu
          // redraws with the new value.
          if (hasExtraSlots() && frame == 0) {
            changeState(22);
            return;
          }
          if (frame == 1) {
            boolean enable = !hasUpgradeFlagBit(1);
            setFirstOption(enable);
            // This test runs after setFirstOption, so it sees whatever state that call left bit 1
            // in.
            if (hasUpgradeFlagBit(1)) {
              if ((labels2[0] != "") && hasItem(0)) {
                playSound(0, 0);
              } else {
                if (labels2[1] != "") {
                  playSound(1, 1);
                }
              }
            } else {
              setScreen(0);
            }
            saveStateB(-1);
            changeState(7);
            return;
          }
          if (frame == 2) {
            boolean enable = !hasUpgradeFlagBit(2);
            setSecondOption(enable);
            if (hasUpgradeFlagBit(2)) {
              // A 200 ms pulse gives feedback that vibration was just enabled.
              Display.getDisplay(Engine.getMidlet()).vibrate(200);
            }
            saveStateB(-1);
            changeState(7);
            return;
          }
          if (frame == 4) {
            // Cycles 0, 1, 2, 0; for example 2 becomes (2+1) % 3 = 0.
            this.ammoClip = (this.ammoClip + 1) % 3;
            saveStateB(-1);
            changeState(7);
            return;
          }
          if (frame == 5) {
            this.flagJ = !this.flagJ;
            saveStateB(-1);
            changeState(7);
            return;
          }
          // Rows 3 and 8 leave through the switch with no action; any other row returns.
          if ((frame != 3) && (frame != 8)) {
            return;
          }
          break;
        }

        case 12: {
          // Resets the game, stores both save areas, then returns to state 6.
          initGame();
          saveStateB(-1);
          saveStateA(-1);
          changeState(6);
          return;
        }

        case 14:
        case 17:
        case 18:
        case 19:
        case 28:
          break;

        case 15: {
          if (isMeterFull()) {
            // When a level can be chosen, selectedEntry is cleared to -1 before state 25;
            // otherwise the menu is refreshed and state 15 is re-entered.
            this.selectedEntry = -1;
            changeState(25);
            return;
          }
          clampMeter();
          changeState(key);
          return;
        }

        case 22: {
          if (hasExtraSlots()) {
            showDialogText(frame);
            this.owner.pushState(12);
            saveStateB(-1);
            return;
          }
          break;
        }

        case 25: {
          this.mode = 1;
          // Each row covers three stages, so row 2 gives activeStage 6. A savedStage of -1 means
          // nothing is saved, and the stage starts at once. With savedStage 7, row 2 is in the
          // same group (7/3 = 2), so state 26 is entered; row 1 (stage 3, group 1) goes to the
          // state-23 confirmation.
          this.activeStage = menu.getFrameIndex() * 3;
          if (this.currentMusic == -1) {
            resetGame();
            return;
          }
          // A stage of another group than the saved one asks for confirmation first.
          if (this.activeStage / 3 != this.currentMusic / 3) {
            changeState(23);
            return;
          }
          if (this.activeStage == this.currentMusic) {
            resetGame();
            return;
          }
          changeState(26);
          return;
        }

        case 26: {
          // Row 0 resumes the saved stage and step through state 10, and row 1 asks for
          // confirmation in state 23.
          if (frame == 0) {
            this.mode = 1;
            this.activeStage = this.currentMusic;
            this.cursorY3 = this.gridRows;
            advance();
            this.owner.pushState(10);
            return;
          }
          if (frame == 1) {
            changeState(23);
            return;
          }
          break;
        }

        case 27: {
          if (frame != 1) {
            this.mode = 0;
            int index = menu.getFrameIndex();
            int stage = 0;
            int count = 0;
            // The loop makes stage equal to the row index for rows 0 to 5 and stops at 6 for any
            // later row. For example, index 7 runs out when stage reaches 6.
            for (; stage <= 5; stage++) {
              if (count == index) {
                break;
              }
              count++;
            }
            this.activeStage = stage;
            this.cursorY3 = 0;
            if (this.mode == 1 && isInDifficultyMode() && !this.playOffline) {
              this.displayName = getDisplayText(false);
            }
            advance();
            closePopup();
            return;
          }
          break;
        }

        case 29: {
          // Reached after a failed save in case 1. With display text present, state 31 is entered;
          // otherwise the code shows screen 31 and opens the home dialog.
          if (isInDifficultyMode()) {
            if (getDisplayText(false).length != 0) {
              changeState(31);
              return;
            }
            goToScreen(31);
            this.dialogHost.showHome(this.listener);
            return;
          }
          changeState(3);
          return;
        }

        default: {
          // Only difficulty mode handles these ids. Each inner case either maps key to a new state
          // entered at the end, or returns after acting. break selection leaves the outer switch
          // with no change.
          if (isInDifficultyMode()) {
            switch (key) {
              case 31:
                key = 3;
                this.playOffline = false;
                break;
              case 32:
                // Row 0 goes on to the login state 33; any other row plays offline from state 3.
                if (frame == 0) {
                  key = 33;
                  break;
                }
                changeState(3);
                this.playOffline = true;
                return;
              case 52:
              case 53:
                // Ids 52 and 53 open level choice when it is allowed. Otherwise they fall through
                // to refresh the menu and re-enter the same state.
                if (isMeterFull()) {
                  key = 25;
                  break;
                }
                // falls through
              case 35:
              case 36:
              case 37:
              case 42:
                clampMeter();
                break;
              case 38:
                playPending();
                // The row flag is kept in scoreRange and the counter gets 10 minus it; for
                // example, row 2 asks for 8.
                this.typeChoice = frame;
                this.dialogHost.showCounter(10 - frame, null, this.listener);
                goToScreen(38);
                return;
              case 43:
                if (frame == 1) {
                  key = 38;
                  break;
                }
                if (frame == 0) {
                  playPending();
                  this.dialogHost.openPage("", 0, this.listener);
                  goToScreen(42);
                  return;
                }
                if (frame == 3) {
                  playPending();
                  this.dialogHost.showProfile(this.listener);
                  goToScreen(45);
                  return;
                }
                if (frame == 2) {
                  // The address is the two application properties joined with nothing between
                  // them.
                  StringBuffer buffer = new StringBuffer();
                  buffer.append(((MIDlet) Engine.getMidlet()).getAppProperty("PCS-Game-Lobby-URI"));
                  buffer.append(((MIDlet) Engine.getMidlet()).getAppProperty("PCS-Game-Main"));
                  openUrl(buffer.toString());
                  return;
                }
                break selection;
              default:
                break selection;
            }
            changeState(key);
            return;
          }
          break;
        }
      }
    } else if (screen == 8) {
      // Pause menu picks; the refresh and toggle cases break out of the switch to the shared
      // changeState(key) below.
      final int flag = menu.getFrameFlag();
      switch (key) {
        case 17:
        case 18:
          clampMeter();
          break;

        case 47: {
          // Flag 0 leaves the pause menu, flag 2 toggles the first option and flag 4 toggles the
          // owner's extraOption. Both toggles save and re-enter state 47 to redraw; other flags do
          // nothing.
          if (flag == 0) {
            exitPauseMenu();
            return;
          }
          if (flag == 2) {
            boolean enable = !hasUpgradeFlagBit(1);
            setFirstOption(enable);
            if (hasUpgradeFlagBit(1) && labels2[1] != "") {
              playSound(1, 0);
            }
            key = 47;
            saveStateB(-1);
            break;
          }
          if (flag != 4) {
            return;
          }
          this.owner.flagJ = !this.owner.flagJ;
          saveStateB(-1);
          key = 47;
          break;
        }

        case 48: {
          // Pops without the true flag, advances, then starts state 11 on the owner.
          this.owner.popValue(false);
          this.owner.advance();
          this.owner.pushState(11);
          return;
        }

        case 49: {
          resetDisplay();
          previousRow();
          this.owner.canContinue = true;
          this.owner.popValue(true);
          // Returns to the state stored at the top of the owner's stack. It reads that state,
          // writes 2 into the slot, and runs enterState with the old state as prev. Coming from
          // states 8 to 11, that frees the in-game resources. canContinue is set first so
          // enterState can see it.
          final GameWorld world = this.owner;
          final int oldState = world.dropChances[world.stackTop];
          world.dropChances[world.stackTop] = 2;
          world.enterState(oldState, 2);
          return;
        }

        default: {
          return;
        }
      }
      changeState(key);
    } else if (screen == 14) {
      popValue(true);
    }
  }

  /**
   * Handles command labels for the menu source with id menuId. Commands are compared with ==
   * against yesLabel, okLabel and the others, so only those exact arrays match. Outside screens 6
   * and 7, only the pause menu's 47 reacts, by leaving the pause menu.
   */
  public final void onCommand(GameActor source, int menuId, Object command) {
    int screen = currentState();
    if (screen != 6 && screen != 7) {
      if (screen == 8) {
        switch (menuId) {
          case 47:
            exitPauseMenu();
            return;
          default:
            break;
        }
      }
      return;
    }

    events: switch (menuId) {
      case 11:
        changeState(7);
        return;

      case 13:
        // Yes stores both save areas before opening the address from the application property, so
        // progress is kept if the page leaves the game.
        if (command == this.cancelLabel2) {
          saveStateB(-1);
          saveStateA(-1);
          openUrl(((MIDlet) Engine.getMidlet()).getAppProperty("UNITYGAMECATALOGURL"));
          return;
        }
        break;

      case 20:
        if (command == this.cancelLabel2) {
          stopThread(false);
          return;
        }
        break;

      case 23:
        // Yes adopts the chosen stage as the saved one and starts it, and No returns to state 6.
        // Any other command is ignored.
        if (command != this.cancelLabel2) {
          if (command == this.cancelLabel3) {
            changeState(6);
          }
          break;
        }
        this.currentMusic = this.activeStage;
        resetGame();
        return;

      case 24:
        if (command == this.cancelLabel) {
          // OK with empty input is ignored. Otherwise the text becomes playerName, is submitted
          // with lastScore, and state 15 follows. Clear removes one character.
          if (this.inputText.length > 0) {
            this.displayName = this.inputText;
            setMessage(this.displayName, this.lastScore);
            changeState(15);
            return;
          }
          break;
        }
        if (command == this.actionText) {
          clearInputText();
          return;
        }
        break;

      case 28:
        break;

      default: {
        if (isInDifficultyMode()) {
          int next;
          switch (menuId) {
            case 30:
              onScreenChange(menuId);
              return;
            case 31:
              this.playOffline = false;
              next = 3;
              break;
            case 32:
              if (command == this.cancelLabel) {
                int target;
                // The source row decides: flag 0 goes to login state 33, and any other flag plays
                // offline from state 3.
                if (source.getFrameFlag() == 0) {
                  target = 33;
                } else {
                  this.playOffline = true;
                  target = 3;
                }
                changeState(target);
                return;
              }
              break events;
            case 33:
            case 34: {
              if (command == this.acceptLabel) {
                String password;
                // A password is sent only in input mode 2; other modes pass null.
                if (this.gameMode == 2) {
                  password = new String(this.nameText);
                } else {
                  password = null;
                }
                this.dialogHost.submitCredentials(new String(this.inputText), password, this.listener);
                goToScreen(menuId);
                return;
              }
              if (command != this.actionText) {
                if (command == this.backLabel) {
                  next = 32;
                  break;
                }
                break events;
              }
              // Clear removes the last character of the field being edited: inputText in
              // state 33, nameText in state 34.
              if (menuId != 34) {
                clearInputText();
                return;
              }
              removeLastChar();
              return;
            }
            case 38:
              if (command == this.cancelLabel) {
                // Same counter request as the menu path: flag 1 gives a range of 9.
                int range = 10 - source.getFrameFlag();
                playPending();
                this.dialogHost.showCounter(range, null, this.listener);
                goToScreen(38);
                return;
              }
              next = 43;
              break;
            case 51:
              // Any answer but Yes returns to level choice 25. Yes shows screen 51 and hands
              // selectedEntry to setPendingTransition.
              if (command != this.cancelLabel2) {
                next = 25;
                break;
              }
              goToScreen(51);
              setPendingTransition(this.selectedEntry);
              return;
            default:
              break events;
          }
          changeState(next);
          return;
        }
        break;
      }
    }
  }

  // prev is the state being left, state the one being entered.
  private void enterState(int prev, int state) {
    // Most cases return early; only states 10 and 11 break to the tail, which resets the screen
    // and captions.
    switch (state) {
      case 1: {
        // Entering state 1 queues a fixed list of resource ids through enqueue, in this order.
        enqueue(17);
        enqueue(13);
        enqueue(5);
        enqueue(1);
        enqueue(15);
        enqueue(14);
        enqueue(0);
        enqueue(16);
        enqueue(10);
        enqueue(2);
        enqueue(3);
        enqueue(6);
        enqueue(7);
        enqueue(8);
        enqueue(9);
        enqueue(25);
        enqueue(26);
        enqueue(27);
        enqueue(29);
        enqueue(30);
        enqueue(31);
        return;
      }

      case 2:
      case 3:
      case 4:
      case 5: {
        // Coming back from the in-game states 8 to 11, bank 2, resources and menus are freed
        // before System.gc, so the menu resources queued below fit in memory.
        if ((prev == 8) || (prev == 9) || (prev == 10) || (prev == 11)) {
          GameActor.clearBank(2);
          releaseResources(true);
          resetDisplay();
          System.gc();
        }

        this.captionA = null;
        this.captionB = null;

        queueSize = 0;
        queueBuffer = null;

        // Id 18 is queued both first and last.
        enqueue(18);
        enqueue(3);
        enqueue(6);
        enqueue(7);
        enqueue(8);
        enqueue(9);
        enqueue(18);
        clearMenu();
        this.backgroundImage = null;
        return;
      }

      case 6: {
        // Coming from 5 or 4 only runs activate(0, 0), since none of the later prev tests match.
        if (prev == 5 || prev == 4) {
          playSound(0, 0);
        }
        if (prev == 7) {
          changeState(6);
          return;
        }
        if (prev == 2) {
          playSound(0, 0);
          changeState(6);
          return;
        }
        if (prev == 1) {
          // Dialog text 0 is shown when there are no extra slots, or when extra slots exist with
          // no language chosen (-1) and no multi slot. With extra slots and no language, state 0
          // follows; otherwise state 1.
          if ((hasExtraSlots() && GameActor.getLanguageIndex() == -1 && !hasMultiSlot())
              || !hasExtraSlots()) {
            showDialogText(0);
          }
          if (hasExtraSlots() && GameActor.getLanguageIndex() == -1) {
            changeState(0);
            return;
          }
          changeState(1);
          return;
        }
        if (prev == 12) {
          if (labels2[0] != "") {
            playSound(0, 0);
          }
          changeState(7);
          return;
        }
        if (prev == 13) {
          changeState(1);
          return;
        }
        if (prev == 14) {
          // Leaving state 14 returns to the menu stored in returnMenu.
          changeState(this.returnSubState);
        }
        return;
      }

      case 7: {
        // In difficulty mode, input mode 2 goes straight to screen 51 with a pending transition,
        // other modes enter state 51, and outside difficulty mode state 24 is entered.
        if (isInDifficultyMode()) {
          if (this.gameMode == 2) {
            goToScreen(51);
            setPendingTransition(this.selectedEntry);
            return;
          }
          changeState(51);
          return;
        }
        changeState(24);
        return;
      }

      case 8: {
        // Pause is only set up from the play states 9 to 11. Coming from 9 also resumes the game
        // before the pause menu 47 opens.
        if ((prev != 9) && (prev != 10) && (prev != 11)) {
          return;
        }
        if (prev == 9) {
          resumeGame();
        }
        changeState(47);
        return;
      }

      case 9: {
        if (prev == 10) {
          chooseAnswer();
          this.buttons[6] = null;

          // The first entry in mode 0 only sets firstRun. Later entries step coinCount2 up to 10,
          // and once it is 10 it becomes 11 plus GameActor.randomUpTo(10).
          if ((this.mode == 0) && !this.firstRun) {
            this.firstRun = true;
          } else {
            if (this.coinCount2 < 10) {
              this.coinCount2 += 1;
            } else {
              this.coinCount2 = 11 + GameActor.randomUpTo(10);
            }
          }

          resetStats(false);
          return;
        }
        if (prev == 11) {
          chooseAnswer();
          this.buttons[6] = null;

          if (this.coinCount2 < 10) {
            this.coinCount2 += 1;
          } else {
            this.coinCount2 = 11 + GameActor.randomUpTo(10);
          }

          resetStats(true);
          return;
        }
        if (prev == 8) {
          // chooseAnswer is skipped when case 49 of handleSelection set canContinue; the flag is
          // cleared either way before the saved gameStage is restored.
          if (!this.canContinue) {
            chooseAnswer();
          }
          this.canContinue = false;
          setState(this.phase);
        }
        return;
      }

      case 10: {
        // A fresh entry (not from pause) tears down menus and display and queues the play
        // resources. Coming from pause, only the tail below runs.
        if (prev != 8) {
          resetDisplay();
          previousRow();
          if ((prev == 6) || (prev == 7)) {
            releaseResources();
          }
          enqueue(12);
          enqueue(19);
          enqueue(22);
          enqueue(23);
          enqueue(24);
          enqueue(28);
          enqueue(32);
          enqueue(33);
          enqueue(34);
          enqueue(35);
          enqueue(36);
          enqueue(37);
          enqueue(20);
          releaseGroup(0);
          releaseGroup(2);
          releaseGroup(3);
          enqueue(4);
          enqueue(18);
        }
        break;
      }

      case 11: {
        if (prev != 8) {
          resetDisplay();
          previousRow();
          if ((prev == 6) || (prev == 7)) {
            releaseResources();
          }
          releaseGroup(0);
          releaseGroup(1);
          releaseGroup(2);
          releaseGroup(3);
          enqueue(4);
        }
        // Unlike state 10, this second list is queued even when returning from pause.
        enqueue(12);
        enqueue(22);
        enqueue(32);
        enqueue(33);
        enqueue(34);
        enqueue(35);
        enqueue(36);
        enqueue(37);
        enqueue(18);
        break;
      }

      case 12:
      case 13: {
        enqueue(0);
        enqueue(3);
        enqueue(6);
        enqueue(7);
        enqueue(8);
        enqueue(9);
        enqueue(18);
        if (labels2[0] != "") {
          setScreen(0);
        }
        return;
      }

      case 14: {
        // State 14 only hands over to state 2.
        changeState(2);
        return;
      }

      default: {
        return;
      }
    }

    // Reached only from states 10 and 11.
    setScreen(0);
    this.captionA = null;
    this.captionB = null;
  }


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


/**
 * A GameCanvas that also acts as a Runnable, a PlayerListener and a MessageHandler. update holds
 * the frame logic, and it is synchronized, so its field changes happen under this object's
 * monitor.
 */

    /**
     * Set once, the first frame after a mode-1 level end begins while effects are still alive, so
     * endTimer is loaded with 120 only once per level end.
     */
    public transient boolean    levelEndStarted;
    private volatile int        requestedState;
    /**
     * Element 6 gives the grenade count restored when the player respawns after a fade.
     */
    /**
     * Rank thresholds for levels 1 to 4. On the result screen the two scores are summed and rank
     * rises past every threshold the sum reaches, always upward.
     */
    private Object              renderLock;
    private int[]               tempValues;
    /**
     * Load step 2 creates exactly one slot. cellData and flags are sized from this array, so they
     * always match its length.
     */
    /**
     * Created in load step 37 with 23 entries, the same count as the input bits sampled at the top
     * of every frame.
     */
    private int[][]             animTable;
    /**
     * Despite the name, this array holds slider records of 7 shorts each, selected by cameraBaseX.
     * Load step 10 allocates 35 shorts, which is room for five records.
     */
    /**
     * 29 entries, kept parallel with dataChunks and itemCounts, which load step 2 also sizes at 29.
     */
    /**
     * Pixel width of leftLabel in headerFont, measured in load step 10. Steps 16 and 17 must have
     * run earlier in the queue, or that step dereferences null.
     */
    /**
     * One int per player slot, sized from players in load step 2.
     */
    private byte[]              recordBuffer;
    private int                 soundIndex;
    /**
     * True when the MIDlet has a UNITYGAMECATALOGURL application property. Load step 5 sets it.
     */
    /**
     * Starts at 10 in load step 5. Menu 1 lowers it once per menu interval, and going below zero
     * triggers the save and the screen change.
     */
    private byte[]              saveBuffer;
    /**
     * True while exitMode 1 counts exitTimer down. It is cleared when the timer expires and the
     * command state is reset.
     */
    private boolean             waitingExit;
    /**
     * One flag per player slot, all false after load step 2.
     */
    /**
     * 29 sound byte slots, allocated empty in load step 2.
     */
    /**
     * True when the MIDlet has a UNITYDEMOMODE application property. Load step 13 sets it.
     */
    /**
     * Choice on game-over screen 9: -1 means none, 1 means retry and 0 means leave. A choice set
     * by a soft key is acted on in the following frame.
     */
    private int                 confirmChoice;
    /**
     * Milliseconds spent in the current menu. While it is still 0, input is ignored for one frame,
     * and it is compared with the menu's timeout from getWidth2.
     */
    private byte[]              loadBuffer;
    public GameActor overlay;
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
    /**
     * Passed to updateMode whenever the pose changes; respawn clears it.
     */
    /**
     * Toggled by input bit 10 in text entry. While it is false, the first letter of a newly
     * pressed key is uppercased.
     */
    private boolean             lowerCase;
    /**
     * 29 counters, each set to 1 in load step 2.
     */
    /**
     * Passed to updateMode. runBoost is cleared on movement unless this is 1, and respawn resets
     * it to 0.
     */
    /**
     * True while a multi-tap key is waiting for more taps. While it is set the caret blink is
     * suspended.
     */
    /**
     * Shot type waiting for the muzzle marker in the current animation frame, or -1 for none. Type
     * 2 rejects some directions and type 6 uses grenades.
     */
    private int                 pendingShot;
    private int                 lockedTarget;
    /**
     * Set after load step 15 whether or not settings bytes existed or parsed.
     */
    private boolean             settingsLoaded;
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
    /**
     * Row of keypadTable currently being composed, or -1 when no key is active. A repeat press
     * only cycles letters when it hits this row.
     */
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
     * Queue of load-step numbers that update walks. queueHead is the read position and queueSize
     * counts steps still to run.
     */
    /**
     * Read index into the load queue. It advances modulo the queue length after each completed
     * step.
     */
    /**
     * Number of load steps still pending. When it reaches 0 the queue is released and loading
     * stops.
     */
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
    /**
     * Accumulates ms on screens 10 and 11 while the confirm mask is not held. At 500 it flips
     * active and restarts.
     */
    /**
     * Blink flag toggled every 500 ms on screens 10 and 11.
     */
    public GameActor            defaultFont;
    public boolean              flashOn;
    public char[][]             menuLines;
    public int                  gridSize;
    /**
     * Selects the play sub-state inside state 9: 1 runs the game, 5 to 8 are result screens and 9
     * is the retry prompt.
     */
    /**
     * Profile counters from playCount to totalCoins are read in declaration order from record "a",
     * so the reader and writer must keep the same order.
     */
    public boolean              endingShown;
    /**
     * Two per-slot scores read as shorts from the profile. Their sum drives rank promotion.
     */
    /**
     * Rank index. The result screen only raises it and never past 4, because the promotion loop
     * stops at level 5.
     */
    /**
     * Parallel with extraNames. Both are sized from the entry count stored in the profile.
     */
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
    /**
     * One actor per map spawn record. state[0] holds its phase: 0 waiting, 1 active or 2 finished.
     */
    /**
     * One past the last possibly live entry in activeObjects. It is trimmed back over trailing
     * dead or empty slots.
     */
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
    /**
     * Raw attribute bytes from the map, sized by the count stored in the file.
     */
    public int                  triggerCount;
    /**
     * Five ints per map item record. The first byte read is stored in slot 1 plus a scale offset
     * of 16 or 32, and the next four go to slots 0, 2, 3 and 4.
     */
    /**
     * 0 resets the commands as soon as spawns and attackers are cleared. 1 waits for end and idle
     * timers and may show a message first.
     */
    /**
     * Right scroll stop in camera units. A negative value switches to chunked free scrolling.
     */
    /**
     * Left scroll stop in camera units; a negative value forbids scrolling back.
     */
    public int                  exitMode;
    /**
     * Advanced by 160 every play frame, not by the real delta.
     */
    public int                  gameTime;
    public boolean              hintShown;
    public boolean              vibrate;
    public int                  pollTicks;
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
    public int                  gameType;
    /**
     * Level index. Values 0 to 5 pick a map file, and activeStage / 3 picks the sprite set.
     */
    /**
     * Camera x in the same fixed-point units as playerX; shifting it right by 13 gives the map
     * column.
     */
    /**
     * Player position in fixed point. Shifting right by 12 gives pixel values for boxes, and
     * shifting right by 13 gives map columns and rows.
     */
    /**
     * Fall speed of the previous frame. It is averaged with fallSpeed so each frame's vertical
     * step uses the mean of both.
     */
    public int                  prevFallSpeed;
    public int                  fallSpeed;
    public boolean              levelEnding;
    /**
     * Set when the player walks far enough past an ending level or a message confirms. It ends the
     * play frame through setState(4).
     */
    /**
     * Reset to -1 every frame and set to 1 when no ground is found under a falling player. That
     * triggers applyFlag(3).
     */
    public int                  fallState;
    /**
     * True after movement toward positive x. It picks frame info 0 or 2, the sign of the muzzle
     * offset, and whether the shot angle is mirrored.
     */
    /**
     * Set when a falling player finds no ground within two rows, and cleared on landing.
     */
    public boolean              crawlBlocked;
    public boolean              crouching;
    /**
     * Moves one step per frame toward aimTarget through setLevel. Values of 5 or more keep
     * requestRate(2, false) firing every frame.
     */
    /**
     * Counts down by one each frame while nonnegative. It is reloaded from weaponCooldowns[weapon]
     * whenever a shot marker appears.
     */
    /**
     * Remaining burst shots. An odd count calls resetState before decrementing, so a count of 4
     * fires on 3 and 1.
     */
    public int                  burstShots;
    /**
     * Frames left in the fade after losing. When it reaches 0 the player respawns or the game
     * ends.
     */
    /**
     * Used as the player's hit box in pixels, built from frame info plus the position.
     */
    /**
     * Frames allowed for a mode-1 level end, set to 120 when it starts.
     */
    public int                  endTimer;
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
    public boolean              bulletsDirty;
    public GameActor[]          bigEnemies;
    public boolean              effectsActive;
    /**
     * Wrapping background image of rows*8 by cols*8 pixels, 136 by 104 with the values set in load
     * step 23.
     */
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
    /**
     * rows sets the back buffer width in 8-pixel cells and cols sets its height; load step 23 sets
     * 17 and 13.
     */
    public int                  hintTimer;
    /**
     * Map streaming buffer: bufferRows is mapHeight*4 and bufferSize is 100, so fileBuffer holds
     * bufferRows*bufferSize bytes.
     */
    public int                  bufferSize;
    public int                  specialShots;
    public int                  retries;
    /**
     * Scratch boxes reused for frame bounds and animation markers, so no array is allocated per
     * frame.
     */
    public short[]              weaponCooldowns;
    public boolean              systemReady;
    /**
     * Level carry-over filled when a level completes: [0..4] ammo, [5] score, [6] weapon, [8]
     * grenades. The profile reads 10 entries.
     */
    public boolean              outOfLives;
    public int                  weaponCount;
    /**
     * Ammo per weapon. Weapons 0 and 5 never consume it; any other weapon is dropped from the
     * count when it runs out.
     */
    /**
     * Counts big enemies of type 0 activated from spawn points.
     */
    /**
     * -1 when OPERATORCOMMUNITY is absent or unrecognised, 1 for "IPC" and 2 for "SPR".
     */
    /**
     * Current menu number. It chooses slider, countdown, flash and timeout behaviour in the menu
     * states.
     */
    /**
     * Set on the owner whenever menu or text input changes something visible.
     */
    /**
     * Caps numeric entry into nameText at 10 characters.
     */
    /**
     * Caps letter entry into inputText; of its two assignments in load step 1 the later one holds,
     * giving 8.
     */
    /**
     * Twelve keypad rows whose characters cycle on repeated taps. Row 10 is null, and input bit 10
     * is handled by the case toggle before the key loop runs, so that row is never read.
     */
    public char[][]             keypadTable;
    /**
     * Characters used for numeric entry, one per key index 0 to 9.
     */
    public char[]               bannerText;
    /**
     * Play code reaches world-wide state such as weapons, bullets and scroll limits through this
     * reference.
     */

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
        boolean suspended = currentState() == 8;
        if ( !suspended && queueSize > 0 ) {
            // The loop runs at least one step and keeps going until 100 ms have passed. Cheap
            // steps batch together, while a slow step such as the map load or the 1-second sleep
            // ends the frame's loading.
            long startMillis = System.currentTimeMillis();
            // Each queued step is retried until it reports completion; at most 100 ms per frame.
            do {
                // Only steps that can fail clear this flag; a cleared flag leaves queueHead on the
                // same step for the next frame.
                int stepDone = 1;
                int step = queueBuffer[ queueHead ];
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
                    this.dataChunks = new byte[ 29 ][];
                    int index = 0;
                    labels = new String[ 29 ];
                    for ( ; index < 1; index++ ) {
                        this.playerIds[ index ] = -1;
                    }
                    itemCounts = new int[ 29 ];
                    for ( int sound = 0; sound < 29; sound++ ) {
                        itemCounts[ sound ] = 1;
                    }
                    this.cellData = new int[ players.length ];
                    flags2 = new boolean[ players.length ];
                    for ( int player = 0; player < players.length; player++ ) {
                        flags2[ player ] = false;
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
                    horizontalMargin = resolveSlotAlt( 160, 160 );
                    verticalGap = resolveSlot( 80, 80 );
                    alignX = resolveSlotAlt( 48, 48 );
                    lineSpacing = resolveSlot( 48, 48 );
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
                    scrollBarWidth = headerFont.textWidth( leftLabel, 0, leftLabel.length );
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
                        panelX = ( screenWidth - 120 ) / 2;
                        bottomY = screenHeight - 112;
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
                        alpha = 0;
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
                                    glyphWidths = new short[ tileCount ];
                                    for ( int index = 0; index < tileCount; index++ ) {
                                        glyphWidths[ index ] = (short) readByte( stream );
                                    }
                                    animationFrame = 0;
                                    bufferSize = 100;
                                    // A map 13 tiles high gives 52 buffer rows of 100 bytes, so
                                    // fileBuffer is 5200 bytes.
                                    introTimer = mapHeight * 4;
                                    glyphTable = new byte[ introTimer * bufferSize ];
                                    // Called only after packedData, tileSet and fileBuffer exist,
                                    // starting from column 0 with the second argument true.
                                    scrollTo( 0, true );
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
                                            if ( currentSlot() == 1 ) {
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
                                            alpha = 0;
                                            resetCursor();
                                            itemCount = readByte( stream );
                                            // Five ints per item. The index is reset along with
                                            // the cursor before the table is refilled.
                                            this.bulletTable = new int[ itemCount * 5 ];
                                            for ( ; index < itemCount; index++ ) {
                                                int base = index * 5;
                                                int offset;
                                                if ( currentSlot() == 1 ) {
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
                                        setLevelScale( 0, readByte( stream ) );
                                        setLevelScale( 1, readByte( stream ) );
                                        setLevelScale( 2, readByte( stream ) );
                                        setLevelScale( 3, readByte( stream ) );
                                        setLevelScale( 4, readByte( stream ) );
                                        setLevelScale( 5, readByte( stream ) );
                                        setLevelScale( 6, readByte( stream ) );
                                        setLevelScale( 7, readByte( stream ) );
                                        setLevelScale( 8, readByte( stream ) );
                                        setLevelScale( 9, readByte( stream ) );
                                        setLevelScale( 10, readByte( stream ) );
                                        setLevelScale( 11, readByte( stream ) );
                                        setLevelScale( 12, readByte( stream ) );
                                        setLevelScale( 13, readByte( stream ) );
                                        setLevelScale( 14, readByte( stream ) + 1 );
                                        setLevelScale( 16, 5 );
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
                            effectSprites[ 27 ] = GameActor.load( spriteName, frameNames );
                            // stepDone becomes 0 when the load returns null, so the same step is
                            // retried next frame until the sprite loads.
                            stepDone = 1 & ( effectSprites[ 27 ] != null ? 1 : 0 );
                            if ( "".length() > 0 ) {
                                effectSprites[ 29 ] = GameActor.load( "", "" );
                                stepDone &= effectSprites[ 29 ] == null ? 0 : 1;
                            }
                        }
                        // sprites[30] is loaded only when still null, and load step 37 reads its
                        // frame bounds to lay out buttons.
                        if ( step == 25 && effectSprites[ 30 ] == null ) {
                            effectSprites[ 30 ] = GameActor.load( "?19?", "?27?" );
                            stepDone &= effectSprites[ 30 ] != null ? 1 : 0;
                        }
                        if ( step == 26 ) {
                            effectSprites[ 23 ] = GameActor.load( "?11?", "/player1.png" );
                            stepDone &= effectSprites[ 23 ] != null ? 1 : 0;
                        }
                        if ( step == 29 ) {
                            effectSprites[ 24 ] = GameActor.load( "?15?", "?23?" );
                            // Both sprites must load for the step to complete; either failing
                            // retries the step, which loads both again.
                            int first = effectSprites[ 24 ] == null ? 0 : 1;
                            effectSprites[ 25 ] = GameActor.load( "?16?", "?24?,?25?" );
                            stepDone = stepDone & first & ( effectSprites[ 25 ] != null ? 1 : 0 );
                        }
                        if ( step == 30 ) {
                            effectSprites[ 21 ] = GameActor.load( "?13?", "?21?" );
                            int first = effectSprites[ 21 ] == null ? 0 : 1;
                            effectSprites[ 26 ] = GameActor.load( "?14?", "?22?" );
                            stepDone = stepDone & first & ( effectSprites[ 26 ] == null ? 0 : 1 );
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
                                || getItemCount( 6 ) > 0 || getItemCount( 7 ) > 0 ) && effectSprites[ 0 ] == null ) {
                            effectSprites[ 0 ] = GameActor.load( "?10?", "?20?" );
                            stepDone = 1 & ( effectSprites[ 0 ] != null ? 1 : 0 );
                        }
                        // Step 34 loads sprites[10] only for levels that have item 10.
                        if ( step == 34 && getItemCount( 10 ) > 0 && effectSprites[ 10 ] == null ) {
                            effectSprites[ 10 ] = GameActor.load( "?12?", "?26?" );
                            stepDone &= effectSprites[ 10 ] == null ? 0 : 1;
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
                        int[] box = this.colorTableA;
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
                        effectSprites[ 30 ].getBox( 0, box );
                        // top is at least the panel height, and at least one tile below the view's
                        // top edge.
                        int top = Math.max( tileSize + bottomY, box[ 3 ] );
                        int topLimit = Math.max( top, box[ 3 ] );
                        int centerX = screenWidth / 2;
                        // Centres the upper panel above startY + tileSize, clamped at 0. With
                        // startY 208, tileSize 24 and height 40, it gives 116 - 20 = 96.
                        int upperY = Math.max( ( bottomY + tileSize ) / 2 - box[ 3 ] / 2, 0 );
                        effectSprites[ 30 ].getBox( 1, box );
                        int viewBottom = bottomY + 112;
                        int fontHeight = this.owner.bodyFont.getLineHeight();
                        // Places the lower panel halfway between the view bottom and the font row,
                        // plus half its height, capped at the canvas height. Canvas 320, view
                        // bottom 320, font 16 and height 40 give 312 + 20, clamped to 320.
                        int lowerY = Math.min( screenHeight, ( viewBottom + ( screenHeight - fontHeight ) ) / 2 + box[ 3 ] / 2 );
                        this.layout[ 6 ] = centerX;
                        this.layout[ 7 ] = upperY;
                        this.layout[ 8 ] = centerX;
                        this.layout[ 9 ] = lowerY;
                        this.layout[ 1 ] = topLimit;
                        this.layout[ 0 ] = top - bottomY;
                        // layout[9] is overwritten here with the frame height added, so
                        // lower-group buttons are offset from the panel's bottom edge.
                        this.layout[ 9 ] = lowerY + GameActor.getBottom( box );
                        // placeElement fills each rectangle relative to its anchor. The anchor
                        // origin is then added to [0] and [1] and stored in [4] and [5].
                        for ( int button = 0; button < 16; button++ ) {
                            effectSprites[ 30 ].getFrameBox( buttonRects[ button ], buttonRects[ button ][ 6 ], buttonFrames[ button ] );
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
                    gameMode = operator;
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
                                firstRun = in.readBoolean();
                                coinCount2 = in.readInt();
                                bestRank = in.readInt();
                                currentMusic = in.readInt();
                                setPhaseSpeed( in.readInt() );
                                totalScore = in.readInt();
                                currentLevel = in.readInt();
                                scoreTotal = in.readInt();
                                cursorX2 = in.readInt();
                                lives = in.readInt();
                                boardWidth = in.readInt();
                                boardHeight = in.readInt();
                                highlightValue = in.readInt();
                                hitCount = in.readInt();
                                state = in.readInt();
                                displayName = in.readUTF().toCharArray();
                                // The entry count sizes both extraNames and the array passed
                                // to setHighScores. Each entry is a UTF name followed by an int
                                // score.
                                int entryCount = in.readInt();
                                this.extraNames = new char[ entryCount ][];
                                int entry = 0;
                                setSliderData( new int[ entryCount ] );
                                for ( ; entry < entryCount; entry++ ) {
                                    this.extraNames[ entry ] = in.readUTF().toCharArray();
                                    this.weights[ entry ] = in.readInt();
                                }
                                int value = 0;
                                titleText = in.readUTF().toCharArray();
                                keepAc = in.readInt();
                                // Exactly 10 ints go into savedState, so that array must hold at
                                // least 10 entries.
                                for ( ; value < 10; value++ ) {
                                    buffBonuses[ value ] = in.readInt();
                                }
                                // Per slot the record stores a best score as an int followed by a
                                // score as a short.
                                for ( int slot = 0; slot < 2; slot++ ) {
                                    setPair( slot, in.readInt() );
                                    bestScores[ slot ] = in.readShort();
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
                                setSecondOption( in.readBoolean() );
                                flagJ = in.readBoolean();
                                setFirstOption( in.readBoolean() );
                                ammoClip = in.readInt();
                                GameActor.setLanguageIndex( in.readInt() );
                                fullScreen = in.readBoolean();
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
                    continueLabel = GameActor.getText( 0 );
                    buttonText = GameActor.getText( 1 );
                    errorText = GameActor.getText( 7 );
                    leftLabel = GameActor.getText( 6 );
                    this.cancelText = GameActor.getText( 7 );
                    break;
                case 17:
                    GameActor.clearFonts();
                    // Step 17 clears the fonts and loads font id 74; every font field then points
                    // to one shared instance.
                    GameActor.loadSprite( new int[] { 74 }, "/fontmetalyellow.font", "/fontmetalyellow.png" );
                    this.defaultFont = new GameActor( 74, false );
                    bodyFont = this.defaultFont;
                    mainFont = headerFont = bodyFont;
                    textFont = headerFont;
                    highlightFont = numberFont = this.defaultFont;
                    bottomBar = debugFont = activeSprite = this.defaultFont;
                    break;
                case 18:
                    try {
                        // Step 18 sleeps a full second on the calling thread and then advances the
                        // scene. This exceeds the 100 ms budget, so loading stops for this frame.
                        Thread.sleep( 1000 );
                    } catch ( InterruptedException e ) {
                    }
                    runGc();
                    break;
                default:
                    break;
                }
                // When the queue has 5 entries and queueHead is 4, the next index is (4 + 1) % 5 =
                // 0.
                if ( stepDone != 0 ) {
                    queueHead = ( queueHead + 1 ) % queueBuffer.length;
                    // When the last step completes the queue is released and the loop exits at
                    // once, leaving no steps pending.
                    if ( --queueSize <= 0 ) {
                        queueTotal = 0;
                        queueBuffer = null;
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
            ( (GameActor) listener ).dispatch( this );
        }
        stateSwitch:
        switch ( currentState() ) {
        // Screen 0 loads its background once. When computeAngle reports -4096 it clears text state
        // and pushes state 1.
        case 0:
            if ( backgroundImage == null ) {
                backgroundImage = GameActor.loadImage( "?01?" );
            }
            if ( loadProgress() == -4096 ) {
                GameActor.resetTextState();
                pushState( 1 );
                return;
            }
            break;
        // Screens 1, 2 and 12 push state 6 once computeAngle reports -4096.
        case 1:
        case 2:
        case 12:
            if ( loadProgress() == -4096 ) {
                pushState( 6 );
                return;
            }
            break;
        case 3:
            if ( loadProgress() == -4096 ) {
                pushState( 7 );
                return;
            }
            break;
        // Screens 4 and 5 first change to screen 27 or 25 and then push state 6.
        case 4:
            if ( loadProgress() == -4096 ) {
                changeState( 27 );
                pushState( 6 );
                return;
            }
            break;
        case 5:
            if ( loadProgress() == -4096 ) {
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
            if ( this.lastKey == 3 || this.lastKey == 4 || this.lastKey == 5 ) {
                lastTimeStamp = this.elapsedMs;
            }
            this.elapsedMs += (long) delta;
            localEventBus += (long) delta;
            if ( previousTime > 0L ) {
                // getMenuState gives the input mode. 1 skips slider handling, 4 is multi-tap text,
                // 8 is numeric entry, and other values navigate the list.
                int inputMode = this.activeMenu.getPalette();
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
                        onActorEvent( this.activeMenu, this.lastKey );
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
                            typeChar( keypadTable[ cursorPos ][ tapIndex ] );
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
                                    typeChar( keypadTable[ key ][ tapIndex ] );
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
                        removeLastChar();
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
                    this.activeMenu.nextFrame();
                    this.owner.dirtyFlag2 = true;
                } else if ( editing && hasFlagA( 32768 ) || !editing && hasFlagA( 32772 ) ) {
                    // Menus 14 and 15 stop at the first entry; other menus always pass the move to
                    // selectPrevious.
                    if ( this.lastKey != 14 && this.lastKey != 15 ) {
                        this.activeMenu.prevFrame();
                        this.owner.dirtyFlag2 = true;
                    } else if ( this.activeMenu.getFrameIndex() > 0 ) {
                        this.activeMenu.prevFrame();
                        this.owner.dirtyFlag2 = true;
                    }
                } else if ( hasFlagA( 131088 ) || hasFlagA( 262208 ) ) {
                    // In screens 1 to 7 the side keys switch between menus 9 and 10 in either
                    // direction; other menus only get marked dirty.
                    int currentMenu = this.lastKey;
                    int state = currentState();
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
                            onCommand( this.activeMenu, this.lastKey, caption );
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
                            onCommand( this.activeMenu, this.lastKey, caption );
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
                int currentMenu = this.lastKey;
                int state = currentState();
                if ( state == 6 || state == 7 ) {
                    handleKey( currentMenu );
                }
            }
            // getHeight2 gives the periodic interval, or -1 for none. Subtracting one interval
            // keeps the remainder, so the period does not drift.
            int interval = this.activeMenu.getHeight2();
            if ( interval != -1 && localEventBus > interval ) {
                localEventBus -= (long) interval;
                int currentMenu = this.lastKey;
                int state = currentState();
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
                                        dialogHost.showHome( listener );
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
            switch ( phase ) {
            case 1: {
                gameTime += 160;
                // Soft key B alone calls markDirty(false); soft key A cycles the selection.
                if ( hasFlagA( 4194304 ) && !hasFlagA( 2097152 ) ) {
                    markDirty( false );
                }
                if ( hasFlagA( 2097152 ) ) {
                    cycleSelection( true );
                }
                hintCounter++;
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
                    updateAnimation();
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
                            switch ( transitionMode ) {
                            case 2:
                                if ( previousDelay > 30 && this.delay <= 30 ) {
                                    setPaused( true );
                                }
                                break;
                            default:
                                break;
                            }
                        } else {
                            switch ( transitionMode ) {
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
                        playAnimation( 1, true );
                    } else if ( paused && canUse( 25677823 ) ) {
                        if ( 0 == 0 && !frozen ) {
                            // Direct control applies only while paused is set and a key in the
                            // held mask is down, and never while frozen.
                            controllable = 1;
                            if ( this.owner.flagJ ) {
                                targetFound = hasNearbyEnemy( false );
                            }
                        }
                    } else {
                        // With no control, the idle flag is set unless airborne or frozen, and
                        // crouching ends.
                        if ( !this.climbing && !frozen ) {
                            playAnimation( 0, true );
                        }
                        crouching = false;
                        if ( this.owner.flagJ ) {
                            targetFound = hasNearbyEnemy( false );
                        }
                    }
                    // Controls run when the player has control or auto aim found a nearby enemy. A
                    // found target alone calls setActive(false).
                    if ( controllable != 0 || targetFound ) {
                        // A key counts as pressed when isKeyHeld reports it and the matching
                        // wasPressed check does not.
                        if ( hasFlagA( 1 ) && !wasPressed( 1L ) ) {
                            setActive( true );
                        } else {
                            if ( canUse( 16416 ) && !wasPressed( 16416 ) || targetFound ) {
                                setActive( false );
                            }
                            // Each of two fire key pairs sets facing from whichever key in the
                            // pair was pressed. The first pair requests rate 0, the second rate 4,
                            // and both pass whether the weapon is 2.
                            if ( canUse( 2 ) && !wasPressed( 2 ) || canUse( 8 ) && !wasPressed( 8 ) || ( 0 & 0xa ) != 0 ) {
                                boolean facing = canUse( 8 ) && !wasPressed( 8 );
                                firing = 1;
                                this.drawn = facing;
                                setActive( false );
                                requestRate( 0, selectedSlot == 2 );
                                crouching = false;
                            } else if ( canUse( 128 ) && !wasPressed( 128 ) || canUse( 512 ) && !wasPressed( 512 ) || ( 0 & 0x280 ) != 0 ) {
                                // The second fire pair sets the same facing and firing flags but
                                // requests rate 4.
                                boolean facing = canUse( 512 ) && !wasPressed( 512 );
                                this.drawn = facing;
                                setActive( false );
                                firing = 1;
                                requestRate( 4, selectedSlot == 2 );
                            }
                        }
                    }
                    if ( currentDir != requestedRate ) {
                        // Aim moves one step per frame toward its target, so going from 2 to 5
                        // takes three frames.
                        setLevel( currentDir <= requestedRate ? currentDir + 1 : currentDir - 1 );
                        // While the aim is moving and the fire mask is up, one burst shot is
                        // spent, and the later burst check is skipped for this frame.
                        if ( burstShots > 0 && !canUse( 16416 ) ) {
                            aimed = 1;
                            resetState();
                            burstShots--;
                        }
                    }
                    if ( controllable != 0 && 0 == 0 ) {
                        // This key passes scale120(-65536) to bouncePlayer with false.
                        if ( canUse( 32772 ) && !wasPressed( 32772L ) ) {
                            bouncePlayer( false, scale120( -65536 ) );
                        }
                        if ( canUse( 65792 ) && !wasPressed( 65792L ) ) {
                            if ( !this.climbing ) {
                                // Crouching starts once: it clears the burst, requests rate 2 and
                                // sets flag 4. When airborne, the same key fires at rate 4
                                // instead.
                                if ( !crouching && !this.climbing ) {
                                    crouching = true;
                                    burstShots = 0;
                                    requestRate( 2, true );
                                    playAnimation( 4, false );
                                }
                            } else {
                                firing = 1;
                                requestRate( 4, true );
                            }
                        } else {
                            crouching = false;
                        }
                        if ( canUse( 131088 ) && !wasPressed( 131088L ) ) {
                            // Moving toward negative x uses scale120(-20480), or scale120(-8192)
                            // when crawling. A blocked crawl stops horizontal movement but sets
                            // flag 4.
                            moveX = scale120( -20480 );
                            this.drawn = false;
                            if ( !this.climbing ) {
                                if ( crouching ) {
                                    if ( this.crawlBlocked ) {
                                        playAnimation( 4, true );
                                        moveX = 0;
                                    } else {
                                        playAnimation( 5, true );
                                        moveX = scale120( -8192 );
                                    }
                                } else {
                                    if ( animationId != 1 ) {
                                        runBoost = false;
                                    }
                                    playAnimation( 1, true );
                                }
                            }
                        } else if ( canUse( 262208 ) && !wasPressed( 262208L ) ) {
                            // The positive-x branch mirrors the negative-x one, with the same
                            // speeds and the same crawl and blocked rules.
                            moveX = scale120( 20480 );
                            this.drawn = true;
                            if ( !this.climbing ) {
                                if ( crouching ) {
                                    if ( !this.crawlBlocked ) {
                                        playAnimation( 5, true );
                                        moveX = scale120( 8192 );
                                    } else {
                                        moveX = 0;
                                        playAnimation( 4, true );
                                    }
                                } else {
                                    if ( animationId != 1 ) {
                                        runBoost = false;
                                    }
                                    playAnimation( 1, true );
                                }
                            }
                        } else if ( !this.climbing && !crouching ) {
                            // With no horizontal key held, the standing idle flag or the crouch
                            // flag is set.
                            playAnimation( 0, true );
                        } else if ( crouching ) {
                            playAnimation( 4, true );
                        }
                    }
                    if ( burstShots > 0 && !canUse( 16416 ) && aimed == 0 ) {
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
                    if ( firing == 0 || currentDir >= 5 ) {
                        requestRate( 2, false );
                    }
                    if ( this.focus != previousPose ) {
                        updateMode( animationId, animationLoops, false );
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
                                    if ( this.owner.damageBonus >= 0 && this.owner.cameraOffset >= this.owner.damageBonus ) {
                                        if ( offsetX > 120 << 12 ) {
                                            offsetX = 120 << 12;
                                        }
                                    } else if ( offsetX > this.owner.scrollMargin ) {
                                        // Past the margin the camera follows by at most
                                        // levelCost(4) per frame. A larger excess leaves the
                                        // player beyond the margin until later frames catch up.
                                        if ( offsetX - this.owner.scrollMargin <= levelCost( 4 ) ) {
                                            edgeShift = offsetX - this.owner.scrollMargin;
                                            offsetX = this.owner.scrollMargin;
                                        } else {
                                            edgeShift = levelCost( 4 );
                                            offsetX -= edgeShift;
                                        }
                                        // scrollBy returns the distance actually scrolled, and
                                        // that becomes this frame's scrollDelta.
                                        scrollDelta = this.owner.processEvents( edgeShift );
                                    }
                                } else if ( offsetX >= ( 120 << 12 ) + levelCost( 32 ) ) {
                                    // An ending level lets the player walk out to 120 << 12 plus
                                    // levelCost(32) and then marks the level complete.
                                    offsetX = ( 120 << 12 ) + levelCost( 32 );
                                    levelComplete = true;
                                }
                            } else {
                                // Under autoScroll the camera takes the whole excess. Reaching
                                // scrollEnd advances the scene, stops autoScroll and pauses.
                                if ( offsetX > this.owner.scrollMargin ) {
                                    int excess = offsetX - this.owner.scrollMargin;
                                    offsetX = this.owner.scrollMargin;
                                    scrollDelta = this.owner.processEvents( excess );
                                }
                                if ( offsetX + this.owner.cameraOffset >= this.owner.scrollEnd ) {
                                    this.owner.runGc();
                                    autoScroll = false;
                                    setPaused( true );
                                }
                            }
                        } else if ( moveX < 0 ) {
                            // Backward scrolling only happens while the camera is above a
                            // nonnegative left stop.
                            if ( this.owner.armor >= 0 && this.owner.cameraOffset > this.owner.armor ) {
                                if ( offsetX < this.owner.scrollMargin ) {
                                    scrollDelta = offsetX - this.owner.scrollMargin;
                                    // The step back is clamped at the stop. With the camera at
                                    // 100, the stop at 80 and a step of -30, the delta becomes -20
                                    // and the player keeps the leftover offset.
                                    if ( this.owner.cameraOffset + scrollDelta < this.owner.armor ) {
                                        scrollDelta = this.owner.armor - this.owner.cameraOffset;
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
                        if ( this.owner.damageBonus < 0 && offsetX > this.owner.scrollMargin ) {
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
                            && this.playerSprite.getWorld().getFrameBox( this.colorTableA, this.playerSprite.getLevel(), 55 ) != null ) {
                        GameWorld world = this.owner;
                        // The owner's current weapon sets the cooldown whenever a shot frame is
                        // reached, even if the shot is later rejected.
                        dragStartX = world.weaponCooldowns[ world.selectedSlot ];
                        int originX = this.playerX;
                        int offset;
                        // The muzzle offset is mirrored when the player faces negative x.
                        if ( this.drawn ) {
                            offset = this.colorTableA[ 0 ];
                        } else {
                            offset = -this.colorTableA[ 0 ];
                        }
                        int shotY = this.playerY + ( this.colorTableA[ 1 ] << 12 );
                        int direction = 0;
                        int hasAim = 0;
                        int shotX = originX + ( offset << 12 );
                        if ( this.playerSprite.getWorld().getFrameBox( this.colorTableA, this.playerSprite.getLevel(), 55 ) != null
                                && this.playerSprite.getWorld().getFrameBox( colorTableB, this.playerSprite.getLevel(), 54 ) != null ) {
                            hasAim = 1;
                        }
                        if ( hasAim != 0 ) {
                            // The direction is the angle of the vector from marker 54 to marker
                            // 55, mirrored by subtracting from 12867 when facing negative x.
                            direction = angleBetween( this.colorTableA[ 0 ] - colorTableB[ 0 ], this.colorTableA[ 1 ] - colorTableB[ 1 ] );
                            if ( !this.drawn ) {
                                direction = 12867 - direction;
                            }
                        }
                        if ( this.owner.selectedSlot == 1 ) {
                            // Weapon 1 adds randomInt(402) and wraps the sum into 0 to 25734 by
                            // modulo.
                            direction = ( direction + GameActor.randomUpTo( 402 ) + 25735 ) % 25735;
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
                            int damage = this.owner.getStatValue( this.pendingShot );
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
                                    this.owner.bullets[ slot ].startAction( shotType, launchX, shotY, direction, damage );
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
                                    if ( selectedSlot != 0 && selectedSlot != 5 ) {
                                        this.counts[ selectedSlot ]--;
                                        if ( this.counts[ selectedSlot ] <= 0 ) {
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
                                    coinCount--;
                                }
                            }
                            // pendingShot is cleared only when the direction was allowed, so a
                            // rejected type-2 shot waits for a later shot frame.
                            this.pendingShot = -1;
                        }
                    }
                    // A fall detected this frame sets flag 3 unless the player is frozen.
                    if ( fallState == 1 && !frozen ) {
                        playAnimation( 3, false );
                    }
                } else {
                    // In this branch the player only gets the idle flag, and the camera does not
                    // move this frame.
                    if ( updateAnimation() ) {
                        playAnimation( 0, true );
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
                scrollTo( firstColumn, false );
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
                    if ( bulletSpeed != 0 ) {
                        // Level-end mode 1 starts only once spawns and attackers are cleared and
                        // the level is not already ending.
                        if ( bulletSpeed == 1 && !levelEnding && pendingSpawns <= 0 && activeAttackers <= 0 ) {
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
                                    world.activeSprite = font;
                                    this.owner.queueMessage( GameActor.getText( 131233 ), true );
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
                                    blockedTicks++;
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
                                        hitCount3++;
                                    }
                                    bigEnemies[ slot ].reset( bossX, bossY, bossType, item - 1, health );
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
                                    blockedTicks++;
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
                                    blockedTicks++;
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
                                    if ( bullet.getActionByte( 1 ) == 1 ) {
                                        for ( int other = 0; other < bulletCount; other++ ) {
                                            GameActor target = bullets[ other ];
                                            if ( target.isAlive() && target.getActionByte( 0 ) != 0 && target != bullet
                                                    && GameActor.intersects( box, target.getBoxValues() ) ) {
                                                target.state[ 18 ] -= bullet.getDamage();
                                                if ( target.state[ 18 ] <= 0 ) {
                                                    target.applyMove( true, target.state[ 26 ] / 2, target.state[ 16 ] / 2, delta );
                                                }
                                                // The shot is killed after each bullet hit, passing
                                                // half its velocity fields; the loop stops once it
                                                // is dead.
                                                bullet.applyMove( true, bullet.state[ 26 ] / 2, bullet.state[ 16 ] / 2, delta );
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
                                takeDamage( bullet.getDamage() );
                                bullet.applyMove( true, bullet.state[ 26 ] / 2, bullet.state[ 16 ] / 2, delta );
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
                        messageDone = confirmed;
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
                            coinCount = baseCosts[ 6 ];
                            energy = this.energyMax;
                            this.drawn = true;
                            frozen = false;
                            bossDefeated = false;
                            fadeTimer = 0;
                            this.climbing = false;
                            this.lockedTarget = -1;
                            runBoost = false;
                            animationLoops = false;
                            animationId = 0;
                            this.playerSprite.startIdle( 0 );
                            setLevelState( -1 );
                            // The player reappears at scrollMargin from the view's left edge;
                            // setState2 gives the matching height.
                            this.playerX = this.owner.scrollMargin + frames();
                            this.playerY = findPrevBreak( this.playerX, -1 );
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
                        buffBonuses[ 5 ] = attackPower;
                    }
                    buffBonuses[ 6 ] = selectedSlot;
                    buffBonuses[ 8 ] = coinCount;
                    for ( int slot = 0; slot < 5; slot++ ) {
                        buffBonuses[ slot ] = this.counts[ slot ];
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
                    if ( !isFinished() ) {
                        saveStateA( -1 );
                        if ( !isInDifficultyMode() && !canLevelUp() ) {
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
                        total += bestScores[ slot ];
                    }
                    for ( int level = currentLevel + 1; level < 5 && unlockScores[ level ] <= total; level++ ) {
                        currentLevel = level;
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
            if ( loadProgress() == -4096 ) {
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
            if ( loadProgress() == -4096 ) {
                pushState( 6 );
                return;
            }
            break;
        default:
            break;
        }
    }


    public final boolean hasRecord() {
        return this.scoreTotal > 0;
    }


    /** Map tuning value type of the level header (load steps 32/34); setLevelScale stores it. */
    public final int getItemCount(int type) {
        return stateFlags[type];
    }

    /** Step 37 arms the flag that the pause-to-play entry reads (twin GameScreen.resetHud). */
    public final void setTouchMode(boolean on) {
        canContinue = on;
    }

    /** Aim step toward requestedRate (twin GameScreen.setGunFrame). */
    public final void setLevel(int level) {
        currentDir = level;
    }

    /**
     * Rebuilds the view at the camera and resets the player (twin GameScreen.resetLevel): the retry
     * and setState's stage-0 block. tileSize is 32768. Example: a camera of 100000 gives scrollTile
     * 3, scrollOffset 1696 and column (100000 >> 13) - 24 = -12, which is clamped to 0.
     */
    public final void resetLevel() {
        int tileSize = 8 << 12;
        this.scrollRemainder = this.cameraOffset % tileSize;
        this.tileColumn = this.cameraOffset / tileSize;
        int column = (this.cameraOffset >> 13) - 24;
        if (column < 0) {
            column = 0;
        }
        this.scrollTo(column, true);
        this.drawCursor(false);
        this.resetTurn();
    }

    /** Tables read by readShortTable(offset, SHORT_TABLES): a char count, then the values (chars above 32767 stand for 32767 - char). Plain values, see each comment. */
    private static final String SHORT_TABLES =
        // @0, 4: local tables[0] in the 12-arg constructor (unused)
        "\u0004\u0000\u0001\u0002\u0003"
        // @5, 4: local tables[1], tables[3] (unused)
        + "\u0004\u0000\u0001\u0002\u0003"
        // @10, 4: local tables[2] (unused)
        + "\u0004\u0000\u0001\u0002\u0003"
        // @15, 24: discarded read (twin: GameScreen bossPath): 12 points (x, y), a plain left-right sweep
        + "\u0018\u0000\u0000\n\u0000\u0014\u0000\u001e\u0000\u0014\u0000\n\u0000\u0000\u0000\u8009\u0000\u8013\u0000\u801d\u0000\u8013\u0000\u8009\u0000"
        // @40, 17: animationSets[2]: setLevelScale offset per index, hard +2
        + "\u0011\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002"
        // @58, 6: effectData (no reader; twin startCoords): zeros
        + "\u0006\u0000\u0000\u0000\u0000\u0000\u0000"
        // @65, 12: discarded read (twin nivelDades3, speed per level * 4 + mode, * 256)
        + "\u000c\u0004\u0004\u0004\u0004\u0005\u0005\u0005\u0005\u0006\u0006\u0006\u0006"
        // @78, 11: enemyData2 (= statValues of getStatValue / damageOf): shot damage per weapon 0..10, 256 = one health unit
        + "\u000b\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100"
        // @90, 4: discarded read (twin nivelDades2)
        + "\u0004\u0038\u0038\u0038\u0038"
        // @95, 8: baseCosts: addToSlot amount per slot 0..5, [6] coins (coinCount start, also startValues[6]), [7] specials
        + "\u0008\u0064\u0064\u0064\u0064\u0064\u0064\n\u0003"
        // @104, 51: frameDelays (= primaryValues / damageFor(k)): damage of kind k at [k * 3 + ammoClip], 256 = one health unit
        + "\u0033\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180"
        // @156, 15: animSequences: getUnitStat(unit) = [unit * 3 + ammoClip] (bonusValue): health of units 0..4, never 0
        + "\u000f\u0300\u0400\u0500\u0300\u0400\u0500\u0300\u0400\u0500\u0300\u0400\u0500\u0300\u0400\u0500"
        // @172, 3: mapTileFlags (no reader; reset sets its own three values)
        + "\u0003\u0000\u0001\u0002"
        // @176, 3: discarded read
        + "\u0003\u0000\u0001\u0002"
        // @180, 3: menuData: score weight in tenths per ammoClip (i * w / 10)
        + "\u0003\n\u000f\u0014"
        // @184, 26: frameIndexes (= secondaryValues / pickupValue, healthFor): per kind; kinds 0-4 a slot 1..4 for addToSlot, 5 coins, 6 special, 7 points (forced to 1000), 8+ points; all > 0 (safe as a health or a divisor)
        + "\u001a\u0001\u0002\u0003\u0004\u0004\n\u0001\u03e8\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064"
        // @211, 8: maxCosts: cap per slot 0..5, [6] coinCount cap, [7] specials cap
        + "\u0008\u03e7\u03e7\u03e7\u03e7\u03e7\u03e7\u0063\u0009"
        // @220, 3: baseValues: lives per ammoClip (updateAttack -> attackPower)
        + "\u0003\u0005\u0004\u0003"
        // @224, 8: altCosts: addToSlot amount on stage 5, as baseCosts
        + "\u0008\u0064\u0064\u0064\u0064\u0064\u0064\n\u0003"
        // @233, 4: discarded read (twin nivelDades)
        + "\u0004\u0020\u0020\u0020\u0020"
        // @238, 17: animationSets[1]: setLevelScale offset per index, normal +1
        + "\u0011\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
        // @256, 3: local shortTables[0][0], [1][0] (unused)
        + "\u0003\u0000\u0001\u0002"
        // @260, 4: local shortTables[0][4] (unused)
        + "\u0004\u0000\u0001\u0002\u0003"
        // @265, 3: local shortTables[0][1], [1][1] (unused)
        + "\u0003\u0000\u0001\u0002"
        // @269, 4: local shortTables[1][4] (unused)
        + "\u0004\u0000\u0001\u0002\u0003"
        // @274, 4: local shortTables[1][3] (unused)
        + "\u0004\u0000\u0001\u0002\u0003"
        // @279, 3: local shortTables[1][2] (unused)
        + "\u0003\u0000\u0001\u0002"
        // @283, 2: local shortTables[0][3] (unused)
        + "\u0002\u0000\u0001"
        // @286, 2: local shortTables[0][2] (unused)
        + "\u0002\u0000\u0001"
        // @289, 17: animationSets[0]: setLevelScale offset per index, easy +0
        + "\u0011\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        // @307, 7: discarded read (twin laneIds = module ids findDuration skips; fits iconIds): -1 = skip nothing
        + "\u0007\u8000\u8000\u8000\u8000\u8000\u8000\u8000"
        // @315, 16: labelShortTable (no reader; twin hudStart, 16 HUD cache cells): zeros
        + "\u0010\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000";
}
