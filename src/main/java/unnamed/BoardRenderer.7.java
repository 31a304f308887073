package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Static state and per-frame logic for the play screen: the tile map, actors, menu text lines and
 * player input. The constructor resets resources.
 */
public final class BoardRenderer {
    private static final Random random;
    public static final int[] speedTable;
    public static final byte[] cooldownTable; // attack cooldown by combo index
    public static final int[] multipliers;
    public static final byte[][] frameTable;
    public static final int[][] frameTable2;
    public static final int[] bonusTable;
    public static final int[] limits;
    public static final int[] animDelayTable;
    public static final int[] animStartTable;
    public static final int[] widthTable;
    public static final byte[] deathAnimation;
    public static final byte[] fallAnimation;
    public static final int[] heightTable2;
    public static final int[] indexTable;
    public static final byte[] animIndexTable;
    public static final int[] jumpTable;
    public static final byte[] fallFrames;
    public static final int[] kindTable;
    public static final int[] lengths;
    public static final int[] ammoTable;
    public static final byte[] animSpeedTable;
    public static final int[] frameLengths;
    public static final byte[] climbAnim;
    public static final int[] angleTable;
    public static final byte[] adTable;
    public static final byte[] aeTable;
    public static final int amountConst;
    public static final int avConst;
    private static int ceilingLimit;
    private static int gridCols;
    private static int gridRows;
    private static int baseSpeed;
    private static int halfSpeed;
    private static int bgHeight;
    private static int entryCount;
    private static int finishX;
    private static int hudX;
    /**
     * Row-major tile bits, gridCols by gridRows, read through tileAt.
     */
    private static short[] cells;
    private static byte[] objectTypes;
    private static Image spriteSheet;
    private static short menuPosition;
    private static boolean[] collisionFlags;
    private static String[] animNames;
    private static Sprite[] effectSprites;
    private static String[] labelTexts;
    private static boolean flagSet;
    private static Sprite[] enemySprites;
    private static String[] imageNames;
    private static boolean paused;
    private static String[] labels;
    private static int defaultMaxTime;
    private static int maxScroll2;
    private static int[] lineStarts;
    private static int lastActionTime;
    private static int energy;
    private static int level; // projectile ammo
    private static int animFrame;
    private static int barX;
    private static int barY;
    private static int hudOffsetB;
    /**
     * -1 means input is enabled. tickTimer sets it to 1 when energy runs out.
     */
    private static int pendingKey;
    private static int moveStep;
    private static int textWidth;
    private static int areaLeft;
    private static int optionTop;
    private static int lineTotal;
    private static int cursorY;
    private static int cursorLimit;
    private static int areaHeight;
    private static int areaTop;
    private static int centerX;
    private static int optionsHeight;
    public static Sprite player;
    public static boolean cameraFollowing;
    public static String[] counters;
    public static int maxHeight;
    public static Sprite[] actors;
    public static int activeCount;
    public static Image arrowImage;
    public static int comboIndex; // combo step index
    public static int attackCombo;
    public static int baseTime;
    public static int bonusCounter;
    public static int gameState;
    public static int collected;
    public static int bonusCount;
    public static int savedStage;
    public static int lastKey;
    public static int animMode;
    public static int attackType;
    public static int animTick;
    public static int animPeriod;
    public static int attackCooldown;
    public static int animSpeed;
    public static int attackReady;
    public static int[] itemKinds;
    public static int[] lineWidths;
    public static int[] itemSizes;
    public static int[] commandIds;
    public static int[] flagsCache;
    public static int drawDelay;
    public static int hudB;
    public static int historyCount;
    public static int bottomCursor;

	public static boolean matchAndTrigger(int kind) {
        boolean found = false;
        if (itemKinds != null) {
            // 127 matches any kind
            for (int slot = 0; slot < itemKinds.length && !found; ++slot) {
                if (kind == itemKinds[slot] || itemKinds[slot] == 127) {
                    found = true;
                    // Passes the requested kind, not the stored one, so a 127 slot runs the
                    // command for whatever kind was asked. Only the first matching slot runs,
                    // because the loop stops on found. Returns false while itemKinds is null.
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
        // The slot arrays must be allocated with at least 32 entries. releaseImages leaves them
        // null.
        for(int index = 0; index < 32; ++index) {
            itemKinds[index] = 0;
            itemSizes[index] = 0;
            flagsCache[index] = 0;
        }
    }
	private static void addSlot(int kind, int size, int flags) {
		int slot;
		// At most 32 slots are kept. Later adds are dropped.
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
    /**
     * Tables of 30 lines are made on first use. A 31st call before they are reset overruns them.
     * Command and width are cut to short, so 40000 is stored as -25536. Returns the new line's
     * index.
     */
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
        // Each wrapped line takes lineHeight + 2 pixels, plus 2 for the box. With lineHeight 12
        // and 3 lines this gives 44. The cursor starts 8 pixels below the box.
        optionsHeight = (GameCanvas.lineHeight + 2) * animNames.length + 2;
        cursorLimit = optionTop + optionsHeight + 8;
        cursorY = cursorLimit;
    }

    /**
     * Overwrites a line that already exists, so registerString must have created the tables and
     * the index must be below 30. The same short truncation applies here.
     */
    private static void setString(int index, String text, String[] args, int command, int width) {
        labels[index] = GameCanvas.formatText(text, args);
        commandIds[index] = (short)command;
        lineWidths[index] = (short)width;
        wrapText();
    }


    private static boolean moveEntity(int index, boolean checkCollision, boolean collisionOff, int v) {
        Sprite actor = actors[index];
        boolean move = canStep(actor, checkCollision);

        // A true checkCollision moves left and flips the actor. With v 2 the step is -2. When
        // collisionOff is set, the step happens only if the destination tile is solid.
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
        // The actor turns toward the player, and keeps its facing while it overlaps the player's
        // frame horizontally.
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
        // activeCount is decremented without checking actor.active, so this must run only once per
        // active actor.
        --activeCount;
        actor.active = false;
    }

    private static void assignLabel(int index) {
        // nextRandom(10) yields 0 to 9, so anchor falls 5 to 14 steps ahead.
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
        // Left 10 and width 100 give a center of 60. The last parameter is ignored.
        centerX = left + (textWidth >> 1);
        cursorY = areaTop;
        resetMenu();


    }
    public static void setStage(int stage) {
        GameCanvas.pendingReset = true;
        hudB = stage;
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
        // Stats are reset before the score is captured as baseTime, and prepareStage runs last.
        resetStats();
        baseTime = GameCanvas.score;
        savedStage = 0;
        prepareStage();
    }

    public static final void resetStats() {
        baseSpeed = speedTable[GameCanvas.difficulty];
        // Integer third, so a baseSpeed of 100 gives 33. GameCanvas.difficulty must index
        // speedTable.
        halfSpeed = baseSpeed / 3;
        energy = baseSpeed;
        comboIndex = 0;
        bonusCounter = 0;
        level = bonusTable[5];
    }


    private static boolean isActive() {
        // The hurt, final and just-hit states (6, 7 and 1) block attacks and hits.
        return attackType != 7 && attackType != 6 && attackType != 1;
    }

    private static final boolean checkClearance() {
        // The tiles are checked only while the player is stopped. Two points 10 pixels above the
        // feet, 5 to each side, are tested. If either has bit 8192 or 4096, the player stays
        // stopped.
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

            // Power-of-two bounds take the product shifted down by 31 instead of looping.
            if ((bound & -bound) == bound) {
                return (int) ((long) bound * (long) random.nextInt() >> 31);
            } else {
                // The loop rejects draws until the remainder is usable, so for other bounds the
                // result is 0 to bound - 1. Bounds of 0 or less throw IllegalArgumentException.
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
        // Bit 1 has priority over 8, and 8 over 16. Flags 9 give 1; no bit set gives 0.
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

        // An exponent of 0 or less gives 1. Overflow wraps, and power(10, 3) is 1000.
        for (int i = 0; i < exponent; ++i) {
            result *= base;
        }

        return result;
    }


    private static final int getLandingRow() {
        int x = player.getX();
        int y = player.getY();
        // Gives the player's depth inside the solid tile under it. With y 47 and spareValue 0 this
        // is 7, and resetPlayer(7) lifts the player to y 40, the top of that tile. Returns -1 when
        // the tile has no '耀' bit.
        return (tileAt(x, y) & '耀') != 0 ? (y + GameCanvas.spareValue) % 10 : -1;
    }

    private static final int tileAt(int x, int y) {
        int col = (x + GameCanvas.spareCounter) / 10;
        int row = (y + GameCanvas.spareValue) / 10;

        // Tiles are 10 pixels square and the scroll offsets are added first, so x 25 with
        // spareCounter 30 reads column 5. Below the bottom row the '耀' bit is returned, so
        // everything under the map reads as solid; off the top or sides reads as 0. Sums from -9
        // to -1 divide to 0 and read as the first row or column.
        return col >= 0 && col < gridCols && row >= 0 && row < gridRows ? cells[col + row * gridCols] : (row >= gridRows ? '耀' : 0);
    }

    private static final boolean isSolidAt(int x, int y) {
        int tileBits = tileAt(x, y);
        return tileBits == 0 ? false : (tileBits & '耀') != 0;
    }

    private static final boolean hasObjectType(int type) {
        // Only the first entryCount entries count. countTiles scans the whole array.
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
        // Only the horizontal center is tested, strictly inside the screen.
        return center > 0 && center < GameCanvas.screenWidth;
    }

    public static void tickTimer(int amount) {
        // Damage only lands while the camera isn't following, options[1] is off and pendingKey is
        // -1. Setting pendingKey to 1 below disables input in updateState and blocks further
        // damage.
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
        // Both default to -1 every frame, and only states 5 and the default branch set them.
        drawDelay = -1;
        bottomCursor = -1;
        switch (gameState) {
            case 2:
                if (GameCanvas.timers[6] > 3000 && GameCanvas.consumeFlag(16)) {
                    // For example, baseTime 1000, multiplier 10, collected 7 and bonusCount 2 give
                    // 1000 + 70 + 1000 = 2070. The flag is consumed only after timers[6] passes
                    // 3000, because of the short-circuit.
                    savedStage = baseTime + multipliers[GameCanvas.difficulty] * collected + 500 * bonusCount;
                    GameCanvas.nextLevel();
                }
                break;
            case 5:
                drawDelay = 12;
                bottomCursor = 17;
                // Flag 6 is tested first. If both are set, flag 7 stays pending for a later frame.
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
                    // Any Throwable ends the rest of this frame's input handling silently.
                    try {
                        int movingRight = 0;
                        int movingLeft = 0;
                        animTick++;
                        if (animSpeed != 0) {
                            ++attackCooldown;
                            // Once the attack timer runs out, play returns to idle only while
                            // input is enabled. After tickTimer sets pendingKey, the counter is
                            // pinned at animSpeed - 1, so the final animation holds on its last
                            // frame.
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
                                boolean canMove = canMoveCursor(true);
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
                                boolean canMove = canMoveCursor(false);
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
                                    // A jump starts only from tick 0, so pressing again mid-jump
                                    // does nothing.
                                    if (player.tick == 0) {
                                        player.tick = 1;
                                        player.speed = 0;
                                    }
                                }
                            }

                            if (GameCanvas.consumeFlag(2) || GameCanvas.consumeFlag(19)) {
                                // When already stopped, the player leaves that state only if
                                // checkClearance finds room.
                                if (!player.stopped) {
                                    player.stopped = true;
                                } else {
                                    checkClearance();
                                }
                            }

                            // The player's screen y is held at ceilingLimit and the excess goes
                            // into the vertical scroll, with hudX moving the opposite way.
                            // Downward scrolling stops at maxHeight, where hudX is set to a fixed
                            // position.
                            if (player.getY() >= ceilingLimit) {
                                if (player.getY() > ceilingLimit && GameCanvas.spareValue < maxHeight) {
                                    int delta = player.getY() - ceilingLimit;
                                    player.setY(ceilingLimit);
                                    GameCanvas.spareValue += delta;
                                    hudX -= delta;
                                    if (GameCanvas.spareValue > maxHeight) {
                                        GameCanvas.spareValue = maxHeight;
                                        hudX = GameCanvas.screenHeight - bgHeight - 20 + 4;
                                    }
                                }
                            } else {
                                int delta = -(ceilingLimit - player.getY());
                                player.setY(ceilingLimit);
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
                                    // Scrolling speeds up further past the anchor: with moveStep
                                    // 4, more than 40 pixels past defaultMaxTime scrolls 10 per
                                    // frame, and more than 10 past scrolls 4.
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
                                // spareIndex. With spareCounter 50, spareIndex 40 and a distance
                                // of 15, it scrolls by 10 and stops at 40.
                                int scroll = GameCanvas.spareCounter - GameCanvas.spareIndex;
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

                                    // Keeps the tick inside the new period. Tick 5 becomes 1 when
                                    // switching to period 2.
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
                                            // Actors with repeat 14 are hittable unless on
                                            // sequence 3, repeat 17 only when duration is 0, and
                                            // repeat 0 only outside sequences 2 and 8 with
                                            // loopCount not -1. No other repeat value is ever hit.
                                            if (actor.repeat != 14) {
                                                if (actor.repeat == 17) {
                                                    hittable = actor.duration == 0;
                                                } else {
                                                    hittable = actor.repeat == 0 && actor.currentSeq != 2 && actor.currentSeq != 8 && actor.loopCount != -1;
                                                }
                                            } else {
                                                hittable = actor.currentSeq != 3;
                                            }

                                            // Every overlapping hittable actor is hit, not just
                                            // the first one found. The scan assumes actors holds
                                            // at least 8 entries.
                                            if (hittable && findOverlap(actor, player) != -1) {
                                                lastHit = index;
                                                stepUnit(index, -15);
                                            }
                                        }
                                    }

                                    // All four attack keys are cleared so no normal attack also
                                    // starts from them. The early return skips the rest of the
                                    // frame, including the idle reset at the end. Type 1 makes
                                    // isActive() false, so no new hit can start until the 4-frame
                                    // timer ends.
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

                            if (GameCanvas.isFlagSet(5) || GameCanvas.isFlagSet(8) && isActive()) {
                                if (attackCombo == 0) {
                                    if (GameCanvas.stepCounter >= lastActionTime + cooldownTable[comboIndex]) {
                                        lastActionTime = GameCanvas.stepCounter;
                                        attackCombo = 0;
                                        if (attackType == 5) {
                                            // A repeat press during a running attack rewinds the
                                            // counter to attackReady instead of 0. With animSpeed
                                            // 4, attackReady 2 and the counter at 3, it drops to
                                            // 2, so there are two more frames before idle.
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
                                    // checkClearance runs before the timer test, so a press can
                                    // clear player.stopped even when the cooldown hasn't elapsed
                                    // yet.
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
                                // This uses cooldownTable[8] and a strict comparison, not the
                                // combo entry. lastActionTime is reset even when no ammo is left,
                                // so a dry press still restarts the wait.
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

                                    // With avConst 4 the upward speed is -10. Horizontal speed
                                    // follows the facing.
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
}
