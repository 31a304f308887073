package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardRenderer {
        public static final int[] multipliers;
        public static final int[] jumpTable;
        public static final byte[][] frameTable;
        public static final int[][] frameTable2;
        public static final int[] bonusTable;
        public static final int[] colorTable;
        public static final int[] paletteIndexTable;
        public static final int[] limits;
        public static final int[] widthTable;
        public static final byte[] levelData;
        public static final int[] heightTable2;
        public static final byte[] dropFrames;
        public static final int[] indexTable;
        public static final int[] kindTable;
        public static final int[] animStartTable;
        public static final byte[] animSpeedTable;
        public static final int[] defaultTable;
        public static final int[] animDelayTable;
        public static final byte[] byteData;
        public static final byte[] deathAnimation;
        public static final byte[] climbAnim;
        public static final int gridWidth = GameCanvas.screenWidth - 10;
        private static int gridCols;
        private static int gridRows;
        private static int layerCount;
        private static int layerTotal;
        private static int halfSpeed;
        private static int baseSpeed;
        private static int finishX;
        private static int viewHeight;
        private static short[] cells;
        private static Image spriteSheet;
        private static char[] hudText;
        private static String[] itemLabels;
        private static Sprite[] effectPool;
        private static Sprite[] effectSprites;
        private static boolean flagSet;
        private static Sprite[] enemySprites;
        private static String[] labels;
        private static boolean paused;
        private static byte[] frameDelays;
        private static String[] imageNames;
        private static boolean dirty;
        private static int energy;
        private static int itemCount;
        private static int hudOffsetB;
        private static int hudStep;
        private static int barX;
        private static int barY;
        private static int hintY;
        private static int goImageTime;
        private static int cameraOffsetX;
        private static int cameraOffsetY;
        public static Sprite player;
        public static String[] messages;
        public static Sprite[] actors;
        public static int topOffset;
        public static int comboIndex;
        public static int baseTime;
        public static int bonusCounter;
        public static int gameState;
        public static int scrollOffset2;
        public static int collected;
        public static int bonusCount;
        public static int animIndex;
        public static int aimIndex;
        public static int drawDelay;

        /**
         * A failure during setup skips the frame. A failure in the tile pass only skips the tiles,
         * and sprites and HUD are still drawn.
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
                // translate is cumulative. Adding the negated current translation brings the
                // origin back to (0,0) before anything is drawn.
                g.translate(sx, sy);
                // States 0, 4 and 5 draw only while flagSet is true, 2 draws the summary screen
                // alone, 9 always draws, and any other state draws nothing.
                switch (gameState) {
                    case 0:
                    case 4:
                    case 5:
                        if (flagSet) break;
                        return;
                    case 2:
                        {
                            // score summary screen
                            drawBackground(g);
                            // timers[6] drives the staged reveal: each row appears 1000 ms after
                            // the previous one, and its number 500 ms after its icon. With a
                            // collected-item sprite the rows start at >0, >1000, >2000 and >3000
                            // ms. Without one, step stays 1, and the bonus row and total start at
                            // >1000 and >2000 ms.
                            int bonusDelay = GameCanvas.timers[6];
                            // The panel covers 4/5 of the screen and is centred. For a 240 px wide
                            // screen, px is 192, x1 is 24, the icon column x2 is 72 and the number
                            // column ihx is 120.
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
                            // The shadow is drawn first, 2 px down and right, so the panel and its
                            // two-pixel border cover all of it except the lower right edge.
                            g.fillRect(x1 + 2, y1 + 2, px, py);
                            g.setColor(0xac2626);
                            g.fillRect(x1, y1, px, py);
                            g.setColor(0x5d0000);
                            g.drawRect(x1, y1, px, py);
                            g.drawRect(x1 + 1, y1 + 1, px - 2, py - 2);
                            // This spawns only while animIndex is negative and tiles remain. It
                            // repeats on every paint until spawnSprite stores a non-negative
                            // index. The last actor slot stays inactive while its animation is
                            // replaced.
                            if (animIndex < 0 && countTiles() > 0) {
                                actors[actors.length - 1].active = false;
                                animIndex = spawnSprite(0, 17, 0, 0);
                                actors[actors.length - 1].setAnimation(0, dropFrames, dropFrames.length, false);
                                actors[actors.length - 1].active = true;
                            }
                            // This is the same lazy spawn for the bonus-row sprite. Line 150
                            // treats only -1 as missing.
                            if (aimIndex < 0) {
                                enemySprites[0].active = false;
                                aimIndex = spawnEffect(27, 0, 0, 0);
                            }
                            if (bonusDelay > 0) {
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
                                    // The total is the sum of the three rows above: base time,
                                    // bonusCount * 500, and collected times the difficulty
                                    // multiplier.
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
                        // Layers are stored one after another in cells, each gridCols * gridRows
                        // entries long. Only layers below layerCount are drawn, even though the
                        // loop runs to layerTotal.
                        int layerOffset2 = layerIdx * gridCols * gridRows;
                        // spareValue is the vertical scroll in pixels and tiles are 10 px, so /10
                        // gives the first tile row and %10 the sub-tile offset. For example, 37
                        // gives row 3, drawn at dy -7. Java division truncates toward zero, so -5
                        // gives row 0 shifted down 5 px.
                        int startTY = GameCanvas.spareValue / 10;
                        int offsetY = GameCanvas.spareValue % 10;
                        int my = 0;
                        // Rows above the grid are skipped by starting the row counter past them.
                        // tilesY is clamped so that no row past gridRows is read.
                        if (startTY < 0) {
                            my = -startTY;
                        }
                        int tilesY = viewHeight;
                        if (startTY + tilesY > gridRows) {
                            tilesY = gridRows - startTY;
                        }
                        int dy = my * 10 - offsetY;
                        int cIdx = (startTY + my) * gridCols + layerOffset2;
                        for (; my < tilesY; my++) {
                            int x = 0;
                            int startTX = GameCanvas.spareCounter / 10;
                            int offsetX = GameCanvas.spareCounter % 10;
                            if (startTX < 0) {
                                x = -startTX;
                            }
                            int tilesX = topOffset;
                            if (startTX + tilesX > gridCols) {
                                tilesX = gridCols - startTX;
                            }
                            int dx = x * 10 - offsetX;
                            while (x < tilesX) {
                                // Only the low byte of a cell is the tile number. 0 means empty,
                                // and tile n sits at y = (n - 1) * 10 in a single 10 px column of
                                // the sheet. Anchor 20 is TOP | LEFT.
                                int tileIndex = cells[cIdx + (startTX + x)] & 0xff;
                                if (tileIndex != 0)
                                    GameCanvas.drawImageClipped(g,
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
                // Actors are painted from the last slot down to slot 0, so lower slots end up on
                // top. The player is then drawn over all actors.
                for (int i = 8; i != 0;) {
                    final Sprite sitem = actors[--i];
                    if (sitem.active && 0 == 0) {
                        sitem.posX = sitem.posX;
                        sitem.posY = sitem.posY;
                        sitem.paint(g);
                    }
                }
                // Before stepCounter reaches finishX, the player is drawn only on odd steps and
                // therefore blinks.
                if (finishX <= GameCanvas.stepCounter ||
                        GameCanvas.stepCounter % 2 != 0) {
                    player.paint(g);
                }
                for (int i = 6; i != 0;) {
                    Sprite sitem = effectPool[--i];
                    if (sitem.active) {
                        // An effect marked invisible is deactivated and reset here, but it is
                        // still drawn once more below in this frame.
                        if (sitem.visible == false) {
                            sitem.active = false;
                            sitem.visible = true;
                        }
                        switch (sitem.repeat) {
                            case 4:
                                {
                                    sitem.draw(g, sitem.getX(), sitem.getY());
                                    // Bits 0, 1 and 2 of lastSeq switch the red, green and blue
                                    // channels on, each in three falling shades. For example,
                                    // lastSeq 5 gives 0xFF00FF, 0xE000E0 and 0xC000C0.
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
                                    int w = GameCanvas.fromFixed(sitem.extents[0]);
                                    int h = GameCanvas.fromFixed(sitem.extents[1]);
                                    int controlState = 1;
                                    int ci = 0;
                                    int inv = 1;
                                    int rsw;
                                    int rsh;
                                    // frameEvents[1] is the strip count and must be nonzero for
                                    // subFrame 0 or 1. A zero divisor throws, and the outer catch
                                    // then ends the paint before the HUD is drawn.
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
                                        // The corners are normalised because the negative offsets
                                        // can carry the start point past the end point.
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
                                // Draw errors are caught per effect so the remaining effects and
                                // the HUD still get drawn.
                                try {
                                    sitem.draw(g, sitem.getX(), sitem.getY());
                                } catch (Throwable e) {
                                }
                        }
                    }
                }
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
                // The translation is removed so the HUD uses screen coordinates. It is restored
                // before the centred messages.
                int cx = g.getTranslateX();
                int cy = g.getTranslateY();
                g.translate(-cx, -cy);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // The go image shows from step 21 to step goImageTime + 19, and is visible on
                // three of every four steps.
                if (GameCanvas.stepCounter > 20 &&
                        GameCanvas.stepCounter < goImageTime + 20 &&
                        GameCanvas.stepCounter % 4 < 3) {
                    g.drawImage(GameCanvas.goImage,
                        (GameCanvas.screenWidth - GameCanvas.goImage.getWidth()) - 10, hudStep + GameCanvas.spriteSheet.getHeight() + 10, 20);
                }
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
                // halfSpeed. For example, with halfSpeed 100 and energy 50, 17 px stay orange.
                // energy 0 blacks it out entirely, and halfSpeed 0 throws and ends the paint.
                int mana = 34 - 34 * energy / halfSpeed;
                int mf = barY + 2;
                int mx = barX + 2;
                // At or below baseSpeed, the empty part flashes red on odd steps.
                g.setColor(energy <= baseSpeed && GameCanvas.stepCounter % 2 != 0 ? 0xff0000 : 0x000000);
                g.fillRect(mx + (34 - mana), mf, mana, 2);
                g.setColor(0xdddddd);
                g.drawLine(hudOffsetB + 1, hudStep, hudOffsetB + 1, hudStep);
                g.drawLine(hudOffsetB, hudStep + 0x1, hudOffsetB, hudStep + 0x1);
                g.setColor(0xbbbbbb);
                g.drawLine(hudOffsetB + 2, hudStep, hudOffsetB + 80 - 2, hudStep);
                g.drawLine(hudOffsetB, hudStep + 2, hudOffsetB, hudStep + 18 - 2); // left line
                g.setColor(0x506070);
                g.drawLine(hudOffsetB + 1, hudStep + 18 - 1, hudOffsetB + 80 - 2, hudStep + 18 - 1);
                g.drawLine(hudOffsetB + 80 - 1, hudStep + 1, hudOffsetB + 80 - 1, hudStep + 18 - 2);
                GameCanvas.spriteSheet.frame = comboIndex + 1;
                GameCanvas.spriteSheet.setX(hintY);
                int gfly = hudStep + ((18 - hudStep - GameCanvas.spriteSheet.getFrameHeight()) >> 1);
                GameCanvas.spriteSheet.setY(gfly);
                GameCanvas.spriteSheet.paint(g);
                int rx = hintY + GameCanvas.spriteSheet.getWidth2();
                // With comboIndex 0, frame 0 is drawn in place of the counter. The next item still
                // moves right by three character widths either way.
                if (comboIndex == 0) {
                    GameCanvas.spriteSheet.frame = 0;
                    GameCanvas.spriteSheet.setX(rx);
                    GameCanvas.spriteSheet.setY(gfly);
                    GameCanvas.spriteSheet.paint(g);
                } else {
                    hudText = toDigits(bonusCounter, 3);
                    GameCanvas.drawTextLeft(g, hudText, rx + 1, 6);
                }
                rx += GameCanvas.charWidthTimes(3) + 1;
                int rh = GameCanvas.spriteSheet.getFrameHeight();
                GameCanvas.spriteSheet.frame = 6;
                gfly += (rh - GameCanvas.spriteSheet.getFrameHeight()) >> 1;
                GameCanvas.spriteSheet.setX(rx);
                GameCanvas.spriteSheet.setY(gfly);
                GameCanvas.spriteSheet.paint(g);
                rx += GameCanvas.spriteSheet.getFrameWidth() + 1;
                hudText = toDigits(itemCount, 2);
                GameCanvas.drawTextLeft(g, hudText, rx, 6);
                hudText = toDigits(baseTime, 6);
                GameCanvas.drawTextLeft(g, hudText, 1, 1);
                // The bottom row is drawn only while timers[1] is 0 and not in states 4, 5 or 9.
                if (GameCanvas.timers[1] == 0 && gameState != 5 && gameState != 4 && gameState != 9) {
                    drawDelay = 15;
                    drawLabel(g, true);
                    mx = 0;
                    int sx = 2;
                    int sy = GameCanvas.getBottomY() - 5;
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // This draws one 3 px square every 5 px for each of the scrollOffset2 entries,
                    // green for those already collected. For example, 5 entries with 2 collected
                    // give two green and three white squares spanning x 2 to 24.
                    while (mx < scrollOffset2) {
                        g.setColor(mx < collected ? 0x00ff00 : 0xffffff);
                        mx++;
                        g.fillRect(sx, sy, 3, 3);
                        sx += 5;
                    }
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    String clevel = Integer.toString(GameCanvas.savedSlot);
                    // The slot number is right-aligned 2 px from the edge, and the frame-7 icon
                    // sits one pixel to its left.
                    int slotX = GameCanvas.screenWidth - GameCanvas.stringWidth(clevel) - 2;
                    int slotY = GameCanvas.getBottomY() - GameCanvas.getFontHeight();
                    GameCanvas.drawDebugText(g, clevel, slotX, slotY);
                    slotX -= GameCanvas.spriteSheet.getFrameWidth() + 1;
                    GameCanvas.spriteSheet.frame = 7;
                    GameCanvas.spriteSheet.setY(slotY);
                    GameCanvas.spriteSheet.setX(slotX);
                    GameCanvas.spriteSheet.paint(g);
                }
                String[] msgTemp = null;
                g.translate(cx, cy);
                int textY = GameCanvas.screenHeight / 3;
                int msgId;
                switch (gameState) {
                    case 0:
                        // For the first 15 steps, text 31 is shown with the level number passed to
                        // wrapText. After that, text 32 shows while timers[1] is nonzero, and then
                        // nothing is shown.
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
                    // Message lines are spaced 1.5 line heights apart, starting a third of the way
                    // down the screen.
                    textY += (GameCanvas.lineHeight * 3 / 2);
                }
            } catch (Throwable e) {
                return;
            }
        }

        /** Checks whether the player may move 10 pixels sideways without running into a type 6 actor. */
        private static boolean canMove(boolean left) {
            boolean free = canMoveSprite(player, left);
            if (free) {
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
                // The player is moved for the test, and every return path below puts it back at
                // oldX.
                target.setX(newX);
                // The 9999 and 0 seeds assume box coordinates lie between 0 and 9999. All boxes
                // are merged into one bounding rectangle, so gaps between boxes also count as
                // solid.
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
                    // Only active actors with repeat 6 can block the move. Empty slots are
                    // skipped.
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
                            // dx is ±10. The box is shifted back to where it was before the move,
                            // and only the horizontal extent changes.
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
            int firstCount = 1;
            int secondCount = 1;
            // A sprite without a collisionBoxes array is still tested once, with box index 0.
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
                // The second sprite's boxes are scanned from the last index down, so the result is
                // the highest-index box that overlaps the lowest-index box of the first sprite.
                // Edges are inclusive, so boxes that only touch count as overlapping.
                for (int j = secondCount - 1; j >= 0; j--) {
                    int left2 = second.getBoxLeft(j, secondFrame);
                    int right2 = second.getBoxRight(j, secondFrame);
                    int top2 = second.getBoxTop(j, secondFrame);
                    int bottom2 = second.getBoxBottom(j, secondFrame);
                    if (left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2) {
                        return j;
                    }
                }
            }
            return -1;
        }
}
