package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardRenderer {
    public static final byte[] animSpin;

    public static final byte[] animBounce;

    public static final byte[] spawnData;

    public static final int[] spriteIds;

    public static final byte[] bulletData;

    public static final byte[] walkFrames;

    public static final int[][] levelRows;

    public static final int[] colorTable;

    public static final byte[][] frameTable;

    public static final int[][] frameTable2;

    public static final int[] bonusTable;

    public static final int[] limits;

    public static final int[] animDelayTable;

    public static final int[] animStartTable;

    public static final int[] widthTable;

    public static final byte[] deathAnimation;

    public static final byte[] fallAnimation;

    public static final byte[] dropFrames;

    public static final int[] jumpTable;

    public static final byte[] fallFrames;

    public static final int[] kindTable;

    public static final int[] ammoTable;

    public static final byte[] deathFrames;

    public static final int[] altTable;

    public static final int[] baseValues;

    public static final byte[] walkAnim;

    public static final byte[] jumpAnim;

    public static final int[] cellSizes;

    public static final byte[] flyAnim;

    public static final byte[] byteData;

    public static final byte[] hurtAnim;

    public static final byte[] attackAnim;

    public static final byte[] animSpeedTable;

    public static final byte[] climbAnim;

    public static final byte[] spinAnim;

    public static final byte[] aeTable;

    public static Image arrowImage;

    public static byte arrowWidth;

    public static byte arrowHeight;

    public static Sprite player;

    /**
     * Eight slots, scanned from index 7 downwards by spawnSprite.
     */
    public static Sprite[] actors;

    public static int activeCount;

    public static int collected;

    /**
     * Only slots 0 and 1 are used by spawnEffect.
     */
    private static Sprite[] enemySprites;

    /**
     * Ten slots, scanned from index 9 downwards by spawnProjectile.
     */
    private static Sprite[] effectSprites;

    public static int hoverIndex;

    /**
     * Six slots, scanned from index 5 downwards by spawnCreature.
     */
    private static Sprite[] effectPool;

    public static int comboIndex;

    public static int bonusCounter;

    public static boolean[] itemEnabled;

    private static int entryCount;

    private static short[] cells;

    private static short[] delays;

    private static byte[] objectTypes;

    private static byte[] groupIds;

    private static byte[] bufferBytes;

    private static boolean[] collisionFlags;

    public static int cursor;

    public static int lastKey;

    private static String[] labels;

    private static String[] messageLines;

    public static int drawDelay;

    public static int bottomCursor;

    public static String[] counters;

    private static short[] codeTable;

    private static byte[] colorData;

    private static byte[] frameDelays;

    private static boolean paused;

    private static boolean dirty;



    private static boolean itemCentered;



    private static int textWidth;

    private static String[] itemLabels;

    private static final int spawnEffect(int i, int j, int k, int l) {
        int n = 2;

        // Scans slots 1 then 0 from the top and returns -1 when both are active, so at most two of
        // these effects exist at once.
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
            enemySprites[n].playing = false;
        }

        return n;
    }

    private static int spawnSprite(int id, int type, int x, int y) {
        int found = 8;

        // Scans the 8 actor slots from 7 down to 0, taking the highest free one.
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

            // Cases 0-3, 12 and 13 all collapse to kind 0 after setting their pose, and 6, 16 and
            // 17 keep their own kind. Listed kinds with no setup keep their number and whatever
            // resetState left.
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
                    // frameDelays is indexed only for a real entry. Cases 6 and 17 index it
                    // unguarded, so they need id >= 0.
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

                // Unlisted kinds fail after resetState has already run. The slot stays inactive
                // and activeCount is unchanged.
                default:
                    return -1;
            }

            // Resetting this timer restarts the delay that assignCells checks before the next
            // spawn of a locked group.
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

            // A type-0 projectile stuns nearby kind-0 actors that are not already stunned
            // (lastFrame == -1), marking them for 4 steps. Both center distances must be under 20
            // pixels, so the test is a 40×40 box, not a circle.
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
            // colorTable is used as shared scratch output here. Its four slots are overwritten on
            // every call, so read them before computeDirection is called again.
            computeDirection(colorTable, 0, 0, effectPool[result].extents[0], effectPool[result].extents[1]);
            effectPool[result].flipped = colorTable[3] != 0;
            int dx = colorTable[2];
            // Maps the direction code from computeDirection to a smaller index: 0→0, 1→0, 2→1,
            // 3→1, 4→2. For example, 4 becomes 3 and then 2.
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
                    // A nonzero vx wins over vy. The extent along the travel axis becomes the
                    // fixed-point distance from the spawn point to the screen edge (negative
                    // toward left or top). The other axis is fixed at 5.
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
                // Every flagged spawn except kind 8 uses up one bonus. Once the counter would go
                // below zero it is held at 0 and the combo index is reset.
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

        // Past the last entry: if no group is locked there is nothing to wait for, otherwise
        // pause.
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

            // Entries are expected in spawn order. Once an unspawned entry is passed, canSpawn
            // stays false, so the cursor advances only over an unbroken run of spawned entries at
            // its front.
            if (!itemEnabled[i]) {
                canSpawn = false;
                // Stored coordinates are in units of 10 pixels, so a stored value of 25 gives x =
                // 250.
                int x = codeTable[i] * 10;
                int y = delays[i] * 10;
                boolean isVisible = hoverIndex != -1 || x < GameCanvas.spareCounter + GameCanvas.screenWidth;

                // While a group is locked (hoverIndex != -1), only entries of that group may
                // spawn. Each must wait bufferBytes[i] seconds' worth of timers[5], which every
                // spawn resets to 0, and needs colorData[i] to be at least the current
                // activeCount. The first entry of a different group stops the scan and pauses.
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
                    // The scroll position at that moment is recorded in spawnCameraX.
                    if ((lastKey == -1 || lastKey == -2) && unit != -1) {
                        lastKey = x;
                        hoverIndex = unit;
                        paused = false;
                        GameCanvas.spawnCameraX = GameCanvas.spareCounter;
                    }

                    int z = spawnSprite(i, objectTypes[i], x, y);

                    if (z != -1) {
                        Sprite sprite = actors[z];
                        int width2 = sprite.getWidth2();
                        boolean facingLeft;
                        // The stored x only decides when the entry spawns. The sprite is always
                        // placed just off the visible edge: off the right edge facing left when
                        // collisionFlags is set, otherwise off the left edge.
                        if (collisionFlags[i]) {
                            facingLeft = true;
                            sprite.posX = GameCanvas.spareCounter + GameCanvas.screenWidth + width2;
                        } else {
                            facingLeft = false;
                            sprite.posX = GameCanvas.spareCounter - width2;
                        }

                        sprite.flipped = facingLeft;

                        // Lifts the sprite 10 pixels at a time while any of the three tiles 10
                        // pixels above its feet (at x-10, x and x+10) has bit 0x1000 set.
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
                    // Ungrouped entries (groupIds 0, so unit -1) match an unlocked hoverIndex of
                    // -1, and the scan continues past them. An out-of-range entry of another group
                    // ends this pass.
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
        // The char at n holds the count, and the following chars hold the values. Each value keeps
        // only its low 8 bits, so chars 3, 10, 20, 300 give {10, 20, 44}.
        byte abyte0[] = new byte[s.charAt(n)];
        for (n++; i < abyte0.length; n++) {
            abyte0[i] = (byte) s.charAt(n);
            i++;
        }

        return abyte0;
    }

    public static int[] readInts(int n, String s) {
        // Same layout as readBytes, but every value keeps its full unsigned 16-bit char range.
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
        // Probes the tiles under x-5 and x+5. Only bit 0x8000 counts as ground.
        if (((t1 == 0 || (t1 & 32768) == 0) && (t2 == 0 || (t2 & 32768) == 0))) {
            return -1;
        }

        // Returns the offset within a 10-pixel row in scrolled coordinates. For example, 137 gives
        // 7.
        return (y + GameCanvas.spareValue) % 10;
    }

    /**
     * Probes the column 10 pixels ahead in the facing direction (left when flipped), at the head
     * and foot rows. Bit 0x1000 blocks, the same bit the spawn lift checks.
     */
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

    /**
     * Adds sign * value * frameDelta and caps the result at cap * sign while accelerating. A
     * negative value that pushes past zero stops at 0, with no reversal. With cap 100, arr 95 and
     * an increment of 10, the result is 100. A sign of 0 changes nothing.
     */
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
        // Differences of 15 pixels or less count as 0. A target 20 pixels to the right gives 1.
        output[0] = srcX < dstX - 15 ? 1 : ((srcX > dstX + 15) ? -1 : 0); // dx -1,0,1
        output[1] = srcY < dstY - 15 ? 1 : ((srcY > dstY + 15) ? -1 : 0); // dy -1,0,1

        // direction
        if (output[1] < 0) {
            // Codes: 0 straight up, 1 diagonal up, 2 level, 3 diagonal down, 4 straight down.
            output[2] = output[0] != 0 ? 1 : 0;
        } else if (output[1] > 0) {
            output[2] = output[0] != 0 ? 3 : 4;
        } else {
            output[2] = 2;
        }

        // flipped
        output[3] = (output[0] < 0) ? 1 : 0;
    }

    /**
     * Both flags draw the whole image centered. flag1 alone shows its left half and flag alone its
     * right half, through the same half-width window. The clip is left set afterwards.
     */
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
            // 20 is Graphics.TOP | Graphics.LEFT.
            g.drawImage(arrowImage, x, y, 20);
        }
    }

    public static int drawLabel(Graphics g, boolean flag) {
        // Subtracting the translation draws at absolute screen positions whatever translation the
        // caller set.
        int y = GameCanvas.getBottomY() - g.getTranslateY();
        int x = 2 - g.getTranslateX();
        int id = flag ? drawDelay : bottomCursor;

        if (!flag) {
            // The right-hand label is right-aligned with a 2-pixel margin.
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

                // Direction 3 splits the sprite: a second type-0 sprite is spawned at the same
                // spot and updated the same way. The recursion stops once spawnSprite finds no
                // free slot, so the depth is bounded by the 8 actor slots.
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

        // Only these kinds leave an effect and play sound 12. Kinds 23, 25 and 26 use effect 27,
        // the others use their own pivot. Kinds that collapsed to 0 return here.
        if (sprite.repeat == 23 || sprite.repeat == 25 || sprite.repeat == 26) {
            spawnEffect(27, 0, sprite.getX(), sprite.getY());
        } else if (sprite.repeat == 15 || sprite.repeat == 16 || sprite.repeat == 5 || sprite.repeat == 6 || sprite.repeat == 7) {
            spawnEffect(sprite.pivot, 0, sprite.getX(), sprite.getY());
        } else {
            return;
        }

        GameCanvas.playSound(12);
    }

    /**
     * Zero-pads to len digits: 42 with len 4 gives "0042". Values too large for len digits give
     * '+' followed by len nines, so 12345 with len 4 gives "+9999", one char longer. Expects n >=
     * 0.
     */
    private static final char[] toDigits(int n, int len) {
        char[] result = new char[len];
        if (n < power(10, len)) {
            for (int i = len - 1; i >= 0; i--) {
                int divisor = power(10, i);
                int quotient = n / divisor;
                n -= quotient * divisor;
                // 48 is the char code of '0'.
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
}
