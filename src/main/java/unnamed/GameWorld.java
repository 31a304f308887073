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

/**
 * Most world state is in public fields, so actors can reach it directly; drawBox reads some of it
 * through the owner reference and some through this instance.
 */
public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, GameEventListener {
    public transient boolean suspended;
    private volatile int loopState;
    public volatile boolean running;
    public short[] tileIds;
    public short[] tileFlags;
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
    private int[] keyStates;
    private Player[] players;
    private byte[] saveData;
    private int[][] animFrames;
    private Thread gameThread;
    private boolean threadStarted;
    private short[] soundIds;
    private String[] soundFiles;
    private int currentSound;
    private int[] keyCodes;
    private byte[] recordData;
    private int tickCount;
    private boolean soundEnabled;
    private long lastTickTime;
    private int frameCounter;
    private byte[] levelData;
    private boolean vibrationEnabled;
    private long[] timingStarts;
    private boolean[] soundLoaded;
    private long startTime;
    private int[] timingTotals;
    private char[][] textLines;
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
    private int messageIndex;
    private boolean initialized;
    private int loadStep;
    private Object soundLock;
    private int releasedKey;
    private boolean shown;
    private int menuIndex;
    private boolean menuOpen;
    private int menuTop;
    private int menuCount;
    private int scrollY;
    private int scrollMax;
    private int textPage;
    private int textPageCount;
    private int fadeLevel;
    private int fadeStep;
    private int[] keyMap;
    private int volume;
    private int lastKey;
    private int keyDelay;
    private int[] clipStack;
    private int clipDepth;
    private int screenMode;
    private int nextScreenMode;
    private int transitionTimer;
    private boolean transitioning;
    private long lastPaintTime;
    private boolean sizeChanged;
    public int worldWidth;
    public GameActor titleFont;
    public GameActor bottomBar;
    public Image splashImage;
    public boolean soundOn;
    public GameActor[] fonts;
    public char[][] dialogLines;
    public int dialogLineCount;
    public int dialogIndex;
    public int gameStage;
    public GameActor[] effectSprites;
    public boolean dialogActive;
    public int aiMode;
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
    public int score;
    public GameActor menuFont;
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
    public int spawnCount;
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
    public int[][] gridData;
    public short[] hudLayout;
    /**
     * Element [0] is the top of the play area clip, [1] the height of the top band, and [6],[7]
     * the position of the full-repaint frame.
     */
    public int[] clipRows;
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
    public int[] playerBox;
    public GameActor playerSprite;
    public int cameraX;
    public int cameraY;
    public int cameraTargetX;
    public int cameraTargetY;
    public int activeBullets;
    public boolean cameraLocked;
    public GameActor[] bullets;
    public GameActor[] particles;
    public GameActor[] backgroundLayers;
    public GameActor[] effects;
    public boolean backBufferReady;
    public Graphics backGraphics;
    public Image backBuffer;
    public int cursorX;
    public int cursorY2;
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
    public int menuTimer;
    public int menuState;
    public int[] colorTableA;
    public int[] colorTableB;
    public int colorIndex;
    public int iconVariant;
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
    public int totalCoins;
    public int totalKills;
    public int totalTime;
    public GameActor pointerSprite;
    public int pointerX;
    public long lastInputTime;
    public int canvasWidth;
    public int canvasHeight;
    public GameSession session;
    public GameEventListener listener;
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
        g.setClip(0, clipRows[0], 120, 112 - clipRows[0]);

        markTime(0);

        // The background image is rows*8 pixels wide and wraps. Example: rows 20 gives bgWidth
        // 160. With bgPhase 10 and cursorY2>>12 equal to 50, sx is (10+8+50)%160, which is 68.
        // segment2 is 92 and visibleWidth is 92.
        int bgWidth = rows * 8;
        int sx = (bgPhase + 8 + (cursorY2 >> 12)) % bgWidth;
        int segment2 = bgWidth - sx;
        int visibleWidth = segment2 > 120 ? 120 : segment2;

        // This holds only when scale120(24) is below 8. The two tile layers then fill an 8-pixel
        // strip at the top. Example: cameraOffset>>12 of 37 starts at column 4 with an x offset of
        // -5.
        if (1 > scale120(24) / 8) {
            pushClip(g);
            g.setClip(0, 0, 120, 8);
            drawTileLayer(g, 0, (cameraOffset >> 12) / 8, 0, 16, 1, -((cameraOffset >> 12) % 8), scale120(24),
                    8 - scale120(24));
            drawTileLayer(g, 1, (cameraOffset >> 12) / 8, 0, 16, 1, -((cameraOffset >> 12) % 8), scale120(24),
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
            if (backgroundLayers[i].isAlive()) {
                backgroundLayers[i].drawMid(g, owner.cameraOffset);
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
            playerSprite.drawAt(g, (playerX >> 12) - (frames() >> 12), playerY >> 12, drawn ? 0 : 2);
        }

        recordTiming(5);
        markTime(7);

        // Effects are a fixed 8 and particles a fixed 40. Bullets run up to activeBullets.
        // Particles call drawSelf with no liveness check.
        for (int i = 0; i < 8; ++i) {
            if (effects[i].isAlive()) {
                effects[i].drawFront(g, owner.cameraOffset);
            }
        }

        for (int i = 0; i < activeBullets; ++i) {
            if (bullets[i].isAlive()) {
                bullets[i].drawActor(g);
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
                bonusIcon.drawFrame(g, 18, -1, 120, owner.clipRows[0], 0);
            }
        }

        if (hasPendingMessage()) {
            // The message stays steady while blinkTimer is 12 or less. Above that, it shows only
            // when blinkTimer%4 is 2 or 3, centred near the middle of the panel.
            if (blinkTimer <= 12 || blinkTimer % 4 >= 2) {
                activeSprite.drawString(g, lastText, 60, 56, 1);
            }
        }

        recordTiming(4);

        // Undoing the translation before the clip reset puts the HUD in whole-canvas coordinates.
        g.translate(-panelX, -bottomY);
        g.setClip(0, 0, canvasWidth, canvasHeight);
        markTime(8);
        g.setColor(0);
        // The margins to the right of the panel and to the left of panelX are cleared to black
        // every frame.
        g.fillRect(panelX + 120, 0, canvasWidth - (panelX + 120), canvasHeight);
        g.fillRect(0, 0, panelX, canvasHeight);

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
        int bonusValue = mode != 1 ? bonusA : bonusA + aiMode;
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
            g.fillRect(0, 0, canvasWidth, clipRows[1]);
            g.fillRect(0, bottomY + 112, canvasWidth, canvasHeight - (bottomY + 112));
        }

        if (drawFlags == -1) {
            hudSprite.drawFrame(g, 0, -1, clipRows[6], clipRows[7], 0);
        }

        // Four corner frames are drawn every frame, at the left and right canvas edges along the
        // panel's top and bottom.
        hudSprite.drawFrame(g, -1, -1, 0, clipRows[0] + bottomY, 0);
        hudSprite.drawFrame(g, -1, -1, canvasWidth, clipRows[0] + bottomY, 0);
        hudSprite.drawFrame(g, -1, -1, 0, bottomY + 112 - 0, 0);
        hudSprite.drawFrame(g, -1, -1, canvasWidth, bottomY + 112 - 0, 0);

        for (int i = 0; i < 14; ++i) {
            int[] cell = gridData[i];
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
                        int[] barCell = gridData[14];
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
                        currentFont.drawChars(g, labelChars, 0, length, GameActor.getRight(cell), cell[1], Graphics.RIGHT | Graphics.TOP);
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
                        bottomBar.drawChars(g, labelChars, 0, length, GameActor.getCenterX(cell), cell[1], Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                    case 7: {
                        // Cell 7 shows frame 3 when iconVariant is 0 and frame 4 otherwise.
                        int frame = iconVariant == 0 ? 3 : 4;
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
            hudSprite.drawFrame(g, 19, -1, canvasWidth, canvasHeight, 0);

            // In stage 9 captionA keeps its previous value. Otherwise it is text 131231 when
            // currentLevel2 is positive, or null.
            if (gameStage != 9) {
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

}
