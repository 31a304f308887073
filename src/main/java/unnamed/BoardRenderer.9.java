package unnamed;
import javax.microedition.lcdui.Image;

public final class BoardRenderer
{
    public static final int[][] frameTable2;
    public static final int[] animDelayTable;
    public static final int[] mode1Offsets2;
    public static final int[] mode1Offsets5;
    public static final int[] mode1Offsets1;
    public static final int[] mode1Offsets3;
    public static final int[] mode1Offsets8;
    public static final int[] mode0Frames2;
    public static final int[] mode0Frames5;
    public static final int[] mode0Frames3;
    public static final int[] mode0Frames1;
    public static final int[] mode0Frames;
    public static final int[] stoppedFrames5;
    public static final int[] stoppedFrames1;
    public static final int[] stoppedFrames3;
    public static final int[] actionFrames5;
    public static final int[] actionFrames8;
    public static final int[] actionFrames9;
    public static final int[] actionFrames3;
    public static final byte[] byteTable;
    public static final int[] actionFrames1;
    public static final int[] sharedFrames4;
    public static final int[] actionFrames2;
    public static final int[] frameLengths;
    public static final int[] angleTable;
    public static final int[] stoppedFrames;
    private static int cursorBaseX;
    private static int ceilingLimit;
    private static int gridRows;
    private static int bottomLimit2;
    private static int bgOffsetX;
    private static int maxScroll;
    private static int entryCount;
    private static int cameraTile;
    private static int viewHeight;
    private static short[] delays;
    private static byte[] groupIds;
    private static Image tileImage;
    private static short menuPosition;
    private static byte[] tileBytes;
    private static boolean[] collisionFlags;
    private static Image overlayImage;
    private static String[] itemLabels;
    private static Sprite[] effectPool;
    private static short[] codeTable;
    private static Sprite[] effectSprites;
    private static byte[] objectTypes;
    private static short[] positions;
    private static Image backgroundImage;
    private static boolean enemyCleanupFrame;
    private static Sprite[] enemySprites;
    private static byte[] bufferBytes;
    private static boolean paused;
    private static byte[] colorData;
    private static boolean listAtEnd;
    private static int bottomLimit;
    private static int defaultMaxTime;
    private static int lastActionTime;
    private static int savedValue;
    private static int hintY;
    private static int pendingKey;
    private static int stageCounter;
    private static int cameraLockX;
    private static int linesPerPage;
    private static int lastLineIndex;
    private static int lastVisible;
    public static boolean[] itemEnabled;
    public static byte arrowWidth;
    public static Sprite player;
    public static boolean cameraFollowing;
    public static StringBuffer textBuffer;
    public static int maxHeight;
    public static Sprite[] actors;
    public static byte arrowHeight;
    public static StringBuffer altTextBuffer;
    public static int activeCount;
    public static int visibleColumns;
    public static Image arrowImage;
    public static int attackCombo;
    public static int baseTime;
    public static int gameState;
    public static int scrollOffset2;
    public static int collected;
    public static int bonusCount;
    public static int lastKey;
    public static int animMode;
    public static int attackType;
    public static int animTick;
    public static int animPeriod;
    public static int attackCooldown;
    public static int animSpeed;
    public static int offsetY;
    public static int hoverIndex;
    public static int animIndex;
    public static int aimIndex;
    public static int[] entryOffsets;
    public static int[] commandArgs;
    public static int[] entryLengths;
    public static int[] commandIds;
    public static int[] entryFlags;
    public static int firstLine;
    public static int selectedLine;
    public static int historyCount;
    public static int queueCount;

    /**
     * Dispatches one menu command id. Ids 1 to 7 move the list or menu cursor, set the stage or
     * leave the menu. 0 does nothing, and any other id goes to handleCommand with the same
     * argument.
     */
    private static void runCommand(int context, int command, int arg) {
        switch (command) {
            case 0:
                break;
            case 1: { // Up command
                if (selectedLine > 0) {
                    selectedLine--;
                    if (selectedLine < firstLine) {
                        firstLine = firstLine - 1;
                    }
                } else { // wrap to the end of the lines
                    // Wrapping up from the first line selects the last one and scrolls so it ends
                    // the page. For example, with 10 lines and 4 per page the selection becomes 9
                    // and firstLine becomes 6, which shows lines 6 to 9.
                    selectedLine = lastLineIndex - 1;
                    firstLine = lastLineIndex - linesPerPage;
                    // With fewer lines than a page, lastLineIndex - linesPerPage is negative, so
                    // the page is pinned to the top.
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
                if (selectedLine < lastLineIndex - 1) {
                    selectedLine++;
                    // The page scrolls by one line only when the selection passes the last visible
                    // line.
                    if (selectedLine > lastVisible) {
                        firstLine++;
                    }
                } else { // wrap to the first line
                    selectedLine = 0;
                    firstLine = 0;
                    // Wrapping down resets the page to the top, so the last visible line is one
                    // page below line 0.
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
                    // commandIds and commandArgs are read at the same index, so both must hold an
                    // entry for every selectable line.
                    runCommand(context, commandIds[selectedLine], commandArgs[selectedLine]);
                    return;
                }
                break;
            }
            case 4: { // Set stage
                setStage(arg);
                return;
            }
            case 5: { // Moves down the highlighted item
                // Unlike the line list, the highlighted item stops at the last label and does not
                // wrap.
                if (!listAtEnd && menuPosition < itemLabels.length - 1) {
                    menuPosition++;
                    return;
                }
                break;
            }
            case 6: { // Moves up the highlighted item
                // Stops at the first item and does not wrap.
                if (menuPosition > 0) {
                    menuPosition--;
                    return;
                }
                break;
            }
            case 7: {
                // The menu is left before the new screen state is set.
                leaveMenu();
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
        // The entry arrays are allocated only once and are shared by every later instance.
        // historyCount is reset only on that first allocation.
        if (entryOffsets == null) {
            entryOffsets = new int[32];
            entryLengths = new int[32];
            entryFlags = new int[32];
            historyCount = 0;
        }
        arrowImage = GameCanvas.loadImage("menuArrows.png");
        if (arrowImage != null) {
            // The sizes are stored as bytes, so an arrow image wider or taller than 127 pixels
            // would be read back as a negative value.
            arrowWidth = (byte) arrowImage.getWidth();
            arrowHeight = (byte) arrowImage.getHeight();
        }
        GameCanvas.clearKeyFlags();
        GameCanvas.loadLanguage();
        setStage(stage);
    }

    /**
     * Puts every per-level field back to its start value. It uses the sprite pools, player and
     * itemEnabled, so it needs them allocated and cannot follow releaseResources until they are
     * rebuilt.
     */
    public static final void resetMenu() {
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
        // Rows are 10 pixels high. For example, 30 rows give a level 300 pixels tall. On a
        // 240-pixel screen maxHeight is then 60, so the camera starts at the bottom of the level.
        bottomLimit2 = gridRows * 10;
        maxHeight = bottomLimit2 - (GameCanvas.screenHeight - 0);
        GameCanvas.cameraX = 0;
        // The bottom limit sits one 10-pixel row above the level's lower edge.
        bottomLimit = bottomLimit2 - 10;
        // The ceiling is a quarter of the screen height, for example 60 pixels on a 240-pixel
        // screen.
        ceilingLimit = (GameCanvas.screenHeight - 0 - 0) / 4 + 0;
        bgOffsetX = 0;
        maxScroll = 0;
        GameCanvas.cameraOffset = 0;
        GameCanvas.cameraY = maxHeight;
        // Two extra tiles cover the partly visible tiles at each edge. For example, a
        // 176-pixel-wide screen gives 176 / 10 + 2 = 19 columns.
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
        GameCanvas.levelPhase = 2;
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

        // These loop counts (6, 10, 8 and 2) must match the pool sizes, and releaseResources uses
        // the same counts.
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

        for (int i = 0; i < entryCount; i++) {
            itemEnabled[i] = false;
        }

        // Cells are assigned last, after all counters and pools have been cleared.
        assignCells();
    }

    public static final void releaseResources() {
        // release all the resources
        try {
            if (enemySprites != null) {
                // Each pool is emptied from its highest index down. Every entry is released before
                // the array reference is dropped.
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

            // Removes the shared sprite definitions under these ids after the sprite instances
            // that use them are gone.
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
            // The collector is run only after every reference above has been cleared.
            System.gc();
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void handleCommand(int command, int value) {
        switch (command) {
            case 101:
            // 101 turns sound on and 102 turns it off. Both save the setting and then show the
            // splash image for 2000 ms.
            case 102: {
                GameCanvas.soundEnabled = true;
                if (command == 102) {
                    GameCanvas.soundEnabled = false;
                }
                GameCanvas.saveSettings();
                leaveMenu();
                GameCanvas.screenState = 1;
                GameCanvas.splashAsset = GameCanvas.loadAsset("snk.png", (String) null);
                GameCanvas.timers[2] = 2000;
                return;
            }
            case 110:
                GameCanvas.handleMenuExit();
                return;
            case 112:
                // switch the language if another one was chosen
                if (GameCanvas.language != value) {
                    GameCanvas.unloadLanguage();
                    GameCanvas.language = value;
                    GameCanvas.loadLanguage();
                    GameCanvas.saveSettings();
                }
                // Stage 5 is used before the game has started, and stage 19 after it.
                if (!GameCanvas.started) {
                    setStage(5);
                    return;
                }
                setStage(19);
                return;
            case 120:
                // A saved level first leads to stage 8. Without one, a new game starts at once.
                if (GameCanvas.savedLevel != -1) {
                    setStage(8);
                    return;
                }
                GameCanvas.startGame();
                return;
            case 121:
                GameCanvas.continueGame();
                return;
            case 123: {
                // cycle through the option values
                GameCanvas.optionIndex++;
                // The option index cycles through 0 to 2 when extended options are on, and through
                // 0 to 1 otherwise.
                if (GameCanvas.extendedOptions && GameCanvas.optionIndex > 2 || GameCanvas.optionIndex > 1 && !GameCanvas.extendedOptions) {
                    GameCanvas.optionIndex = 0;
                }
                GameCanvas.saveSettings();
                return;
            }
            case 124: {
                GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                // The new sound setting is saved before the sound is played or stopped.
                GameCanvas.saveSettings();
                if (GameCanvas.soundEnabled) {
                    GameCanvas.playSound(1);
                    return;
                }
                GameCanvas.stopSound();
                break;
            }
            case 130:
                GameCanvas.applyOption((byte) value);
                return;
            case 131:
                GameCanvas.clearKeyFlags();
                leaveMenu();
                GameCanvas.screenState = 5;
                // The start time is recorded so that screen state 5 can be timed from this moment.
                GameCanvas.screenStartTime = System.currentTimeMillis();
                return;
            case 133:
                GameCanvas.openHighScores();
                return;
            case 135:
                GameCanvas.startGame();
                return;
            case 136:
                GameCanvas.resetScores();
                return;
            case 138: {
                // The defaults are saved at once so they persist, and then the menu goes back to
                // stage 3.
                GameCanvas.resetSettings();
                GameCanvas.saveSettings();
                setStage(3);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Sets game state 9 for 3 seconds with the camera following the player, and plays sound 11.
     */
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
                        // An animMode other than 0 or 1 keeps the current frame unchanged.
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
                                // Type 4 uses the same table in modes 0 and 1.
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
                                // In mode 1, attacks add animTick to a base frame. For example, a
                                // base of 12 with animTick 2 gives frame 14.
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
