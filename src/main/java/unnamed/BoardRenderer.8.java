package unnamed;

import com.ixtatec.game.metalslug4.MainMidlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class BoardRenderer {
    public static final byte[] kindAnimation;
    public static final byte[] initialTargetTable;
    public static final int[][] frameTable2;
    public static final int[] frameTable;
    public static final int[] paletteIndexTable;
    public static final int[] animStartTable;
    public static final int[] animDelayTable;
    public static final byte[] kindDamage;
    public static final int[] widthTable;
    public static final int[] heightTable;
    public static final int[] kindTable;
    public static final byte[] animIndexTable;
    public static final int[] badgeTable;
    public static final int[] ammoTable;
    public static final int[] jumpTable;
    public static final byte[] deathAnimation;
    public static final int[] bonusTable;
    public static final int[] defaultTable;
    public static final int[] heightTable2;
    public static final int[] indexTable;
    public static final int[] offsetTable;
    public static final byte[] levelData;
    public static final byte[] byteData;
    public static final int[] angleTable;
    public static final int amountConst;
    public static final int avConst;
    private static int cursorBaseX;
    private static int gridCols;
    private static int gridRows;
    private static int layerCount;
    private static int layerTotal;
    private static int bgFillColor;
    private static int bgLineColor;
    private static int bgOffsetX;
    private static int maxScroll;
    private static int vx;
    private static int vy;
    private static int bossTimerLimit;
    private static int bgTileWidth;
    private static int fgTileWidth;
    private static int bgHeight;
    private static int bgOffsetY;
    private static int fgOffsetY;
    private static int entryCount;
    private static int triggerCount;
    private static int finishX;
    private static int hudX;
    private static short[] cells;
    private static byte[] objectTypes;
    private static Image spriteSheet;
    private static byte[] groupIds;
    private static boolean[] collisionFlags;
    private static Image bgImage;
    private static boolean bgFlipped;
    private static Sprite[] effectPool;
    private static short[] codeTable;
    private static Sprite[] effectSprites;
    private static byte[] bufferBytes;
    private static short[] delays;
    private static Image backgroundImage;
    private static String[] labels;
    private static boolean flagSet;
    private static Sprite[] enemySprites;
    private static byte[] colorData;
    private static String[] messages;
    private static boolean paused;
    private static byte[] frameDelays;
    private static String[] captions;
    private static boolean hudVisible;
    private static int bottomLimit2;
    private static int defaultMaxTime;
    private static int maxScroll2;
    private static int levelPixelWidth;
    private static int animFrame;
    private static int hudStep;
    private static int barX;
    private static int barY;
    private static int hudOffsetB;
    private static int hintY;
    private static int pendingKey;
    private static int moveStep;
    private static int cameraLockX;
    private static int levelIndex;
    private static int cameraOffsetX;
    private static int cameraOffsetY;
    public static boolean[] itemEnabled;
    public static Sprite player;
    public static boolean cameraFollowing;
    public static String[] counters;
    public static Sprite[] actors;
    public static short[][] levelTable;
    public static StringBuffer debugBuffer;
    public static int activeCount;
    public static int comboIndex;
    public static int attackCombo;
    public static int baseTime;
    public static int gameState;
    public static int savedStage;
    public static int lastKey;
    public static int animMode;
    public static int attackType;
    public static int attackCooldown;
    public static int animSpeed;
    public static int attackReady;
    public static int cursor;
    public static int hoverIndex;

    /**
     * Any exception thrown during a frame silently abandons the rest of that frame.
     */
    public static final void update() {

        try {
            switch (gameState) {
                //<editor-fold defaultstate="collapsed" desc="ST_INGAME">
                case 0:
                    assignCells();
                    boolean locked = false;
                    // Input is locked when not paused. When paused, it is also locked while any
                    // active actor has a repeat other than 17.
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
                        // -2 marks the key as consumed this frame. It is set back to -1 at the end
                        // of the state-0 branch.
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
                        // Once started, pendingKey counts frames. After angleTable.length + 20
                        // frames it leaves state 0: it moves to state 5 and decrements savedSlot
                        // if savedSlot is nonzero; otherwise it moves to state 4 with a 3000
                        // timer.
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
                                // Skips the rest of player movement for this frame.
                                break playerUpdate;
                            }
                        }
                        // Jump phases by speed: up to 5 the player rises (tick 1), 6 is a
                        // one-frame apex (tick 2), above 6 it falls (tick 3). Speed grows by one
                        // each frame.
                        if (player.tick != 0) {
                            if (player.speed <= 6) {
                                if (player.speed <= 5) {
                                    player.tick = 1;
                                    // A tile with bit 0x2000 a quarter of the frame height above
                                    // the player stops the rise and jumps straight to the apex.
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
                            // The constant selector always takes case 3. An airborne player not
                            // yet ended starts falling at speed 6.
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
                        // In animMode 7 the landing row is ignored, so the player cannot land on
                        // tiles.
                        if (animMode == 7) {
                            y = -1;
                        }
                        // Above bottomLimit2 with nothing below: a standing player starts falling
                        // at speed 8, and a falling one drops by frameTicks. At or below the limit
                        // the player is clamped to it.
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
                        // The landing row is checked again because the position may have changed
                        // above.
                        int xy = getLandingRow();
                        if (xy != -1) {
                            if (player.tick != 1) {
                                resetPlayer(xy);
                            }
                        }
                        // Type 0 matches only pooled sprites whose delay is 1.
                        if ((xy = findTarget(player, 0)) != -1) {
                            tickTimer(kindAnimation[effectPool[xy].repeat]);
                        }
                    }
                    player.frame = getItemValue();
                    if (attackCooldown == attackReady && animSpeed != 0) {
                        // Fires on every third combo step. The x offset cycles with attackCombo /
                        // 3 % 3: 3 gives -2, 6 gives +2, 9 gives 0, 12 gives -2.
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
                                    createPrayProjectile(comboIndex,
                                            player.horizontalCenter(fr, 0) + add,
                                            player.topEdgeSwapped(fr, 0) - 12,
                                            0, -avConst, true);
                                    break;
                                case 4:
                                    fr = getItemValue();
                                    createPrayProjectile(comboIndex,
                                            player.horizontalCenter(fr, 0) + add,
                                            player.bottomEdgeSwapped(fr, 0),
                                            0, avConst, true);
                                    break;
                                case 5:
                                    fr = getItemValue();
                                    createPrayProjectile(comboIndex,
                                            player.facingEdge(fr, 0)
                                            + ((player.flipped) ? -12 : 12),
                                            player.verticalCenter(fr, 0) + add - 5,
                                            ((player.flipped) ? -amountConst : amountConst), 0, true);
                                    break;
                            }
                        }
                        // The combo keeps running only for combo index 1 and fire types other than
                        // 1, 6 and 7. It also needs a moving player unless firing sideways. It
                        // wraps at 15 steps, which is five shots.
                        if (comboIndex == 1
                                && attackType != 1
                                && attackType != 6
                                && attackType != 7
                                && (!player.stopped || attackType == 5)) {
                            attackCombo++;
                            if (attackCombo >= 15) {
                                attackCombo = 0;
                            } else {
                                // Setting the cooldown one below ready makes the next frame fire
                                // again.
                                attackCooldown = attackReady - 1;
                            }
                        } else {
                            attackCombo = 0;
                        }
                    }
                    updateSprites();
                    updateEnemies();
                    updateEffects();
                    collectPickups();
                    if (bgTileWidth > 0) {
                        // With no fixed speed the background tracks the camera at half speed in
                        // 8.8 fixed point. For example, width 100 and camera 300 give -(38400 %
                        // 25600) = -12800, which is -50 px.
                        if (vx == 0) {
                            bgOffsetX = -((GameCanvas.spareCounter << 7) % (bgTileWidth << 8));
                        } else {
                            bgOffsetX += vx;
                            // Java % keeps the dividend's sign, so a negative speed wraps within
                            // (-width*256, 0].
                            bgOffsetX %= (bgTileWidth << 8);
                        }
                        // The foreground offset is only updated while a background is present.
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
                    // The camera shakes until stepCounter passes cameraLockX.
                    if (cameraLockX >= GameCanvas.stepCounter) {
                        cameraOffsetX = -nextRandom(initialTargetTable[0]);
                        cameraOffsetY = -nextRandom(initialTargetTable[0]);
                    }
                    // The panel opens within half a screen of the right edge, once no actors are
                    // active or every active one has repeat 17.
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
                    updateEnemies();
                    updateEffects();
                    collectPickups();
                    player.advanceFrame();
                    // When timer 3 reaches 0, state 9 drops the background and returns to state 2.
                    // State 4 either reloads the level or fails it, depending on savedSlot.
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
                // levelTable row: [0] sprite sheet name index, [1] level file index, [2]
                // background index or -1, [3] foreground index or -1.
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
                    // Any negative value other than -1 is a flipped foreground, so -2 loads name
                    // index 2 mirrored.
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
                // hudX is screenHeight - bgHeight - 16; a 208 px screen with no background gives
                // 192.
                hudX = GameCanvas.screenHeight - bgHeight - 20 + 4;
                // On a 176 px wide screen, animFrame is 95 and hudOffsetB is 97.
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
                    // The array is sized from the first header, so every later layer must have the
                    // same column and row counts.
                    cells = new short[layerCount * gridCols * gridRows];
                    short lcl_cell_5;
                    int acol_5 = 0;
                    for (int lcl_i_5 = 0; lcl_i_5 < layerCount; lcl_i_5++) { //layers
                        // Every layer after the first repeats its two size shorts. They are read
                        // only to keep the stream aligned.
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
                    // Scroll speeds are signed shorts, negated and scaled by 10, so a stored 3
                    // becomes -30 per frame.
                    int hvx = - ((int)
                            (((short) dis.readShort()) * 10));
                    int hvy = - ((int)
                            (((short) dis.readShort()) * 10));
                    vx = hvx;
                    vy = hvy;
                    
                    byte byte_5_0 = dis.readByte();
                    byte byte_5_1 = dis.readByte();
                    // With bit 7 set and a background image loaded, the low seven bits count up
                    // from the bottom of the level instead of down from the top. For example, 24
                    // rows (240 px), a 100 px image and byte 0x85 give 240 - 100 - 5 = 135; byte
                    // 0x05 gives 5. With no image loaded, bit 7 is ignored.
                    int counter = (byte_5_0 & 128) != 0 && bgImage != null ? ((gridRows * 10) - bgImage.getHeight()) - (byte_5_0 & 127) : (byte_5_0 & 127);
                    bgOffsetY = counter;
                    int counter2 = (byte_5_1 & 128) != 0 && backgroundImage != null ? ((gridRows * 10) - backgroundImage.getHeight()) - (byte_5_1 & 127) : (byte_5_1 & 127);
                    fgOffsetY = counter2;
                    // Cells are 10 px wide. With 100 columns and a 176 px screen, maxScroll2 is
                    // 980 - 176 = 804 and levelPixelWidth is 1000.
                    maxScroll2 = ((gridCols - 2) * 10) - GameCanvas.screenWidth;
                    levelPixelWidth = gridCols * 10;
                    // Masking keeps counts in 0..255 instead of going negative for bytes over 127.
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
                    // spareByte ends up as the highest group id found among the entries.
                    GameCanvas.spareByte = 0;
                    for (int lcl_i_5 = 0; lcl_i_5 < entryCount; lcl_i_5++) {
                        int lcl_model5 = dis.readInt();
                        // Each entry is one packed int: bits 27-31 type, 19-26 code, 14-18 the
                        // value stored in delays, bit 13 the collision flag, 10-12 group, 5-9 size
                        // data, 0-4 frame delay. Every field is masked after the shift, so the
                        // sign bit of the int does not leak in.
                        int objectType = lcl_model5 >> 27 & 31;
                        int delay = lcl_model5 & 31;
                        int posX = lcl_model5 >> 14 & 31;
                        int flippedByte = lcl_model5 >> 13 & 1;
                        int codeLookup = lcl_model5 >> 19 & 255;
                        int groupEntry = lcl_model5 >> 10 & 7;
                        int dataByte = lcl_model5 >> 5 & 0x1f;
                        byte height, width;
                        // Bit 4 of the size field picks the form. When it is clear, height is 127
                        // and width is the low four bits (0x0A gives width 10). When it is set,
                        // height is the low four bits and width is 0 (0x1A gives height 10).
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
                        // Any type above 3 that is not listed is stored as 0; types 0-3 are always
                        // kept.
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
                    // Trigger records are consumed and discarded so the stream is fully read.
                    triggerCount = dis.readByte() & 0xFF;
                    for (int int_i_0 = 0; int_i_0 < triggerCount; int_i_0++) {
                        dis.readInt();
                    }
                    cursorBaseX = !ifContainsTargetRef(25) ? 110 : 50;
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
                    if (ifContainsTargetRef(0) || ifContainsTargetRef(1) || ifContainsTargetRef(2) || ifContainsTargetRef(3)) {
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
                    if (ifContainsTargetRef(6)) {
                        GameCanvas.loadSpriteSheet(4, "tank", true, 68, 72);
                    }
                    if (ifContainsTargetRef(16) || ifContainsTargetRef(23)) {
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
                    if (ifContainsTargetRef(17)) {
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
                // Integer arithmetic gives 40000 / 100 / 100 = 4. This is the pixels the player
                // rises per frame while jumping.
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
                // Pool sizes here must match the hard-coded loop bounds: 8 actors in update, 6 in
                // findTarget and 10 in updateEffects.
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
        // Each phase adds 6 to the progress value and forces an immediate repaint so the loading
        // screen advances.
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
        // Scans from index 5 down to 0 and returns the first match, so higher slots win.
        while (deep != 0) {
            deep--;
            Sprite whitActor = effectPool[deep];
            if (whitActor != of && whitActor.active && whitActor.visible) {
                int j = findOverlap(whitActor, of);
                if (j != -1) {
                    // The overlap result is stored even when the type check below rejects the
                    // sprite.
                    whitActor.tick = j;
                    // Type 0 hits only sprites with delay 1, and type 1 only those with delay 0.
                    if ((type == 0 && whitActor.delay == 1)
                            || (type == 1 && whitActor.delay == 0)) {
                        // Repeats 4 and 5 stay visible after a hit; 3 and 8 also set the other
                        // sprite's loopCount when its repeat is 0.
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
                        // Repeats 2, 8, 9, 11 and 13 spawn a projectile at the hit sprite's screen
                        // position.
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
                // Positions are in world space; the camera offset is subtracted only for the drawn
                // position.
                effect.posX += effect.extents[0];
                effect.posY += effect.extents[1];
                effect.setX(effect.posX - GameCanvas.spareCounter);
                effect.setY(effect.posY - GameCanvas.spareValue);
                switch (effect.repeat) {
                    case 11:
                    case 12:
                    case 13:
                        // Repeats 11-13 gain avConst / 800 downward speed each frame.
                        effect.extents[1] += avConst / 800;
                        break;
                }
                effect.advanceFrame();
                // An effect ends when its sequence finishes or stepCounter passes lastSeq; a
                // lastSeq of -1 means no time limit.
                if (effect.currentSeq == -1
                        || (GameCanvas.stepCounter > effect.lastSeq
                        && effect.lastSeq != -1)) {
                    effect.active = false;
                }
            }
        }
    }

}
