/*
 * Renders the game's screens onto a MIDP GameCanvas. These are a results page showing four
 * two-digit values, word-wrapped text blocks, a row marker made of a box, a star and a level
 * number, and a tile map drawn in 8x8 pixel cells cut from one sprite sheet. A cache of run-length
 * decoded rows is kept in glyphTable, and scrollTo refills it only when the scroll position moves
 * 8 or more columns ahead or falls behind the cached start. updateMode picks the player sprite's
 * animation from the mode, currentDir and focus. Several draw paths go through owner, so owner
 * must be set before any of them run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, MessageHandler {
    private volatile int phase;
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
    public short[] glyphWidths;
    public int introTimer;
    /**
     * Decoded cache of introTimer rows, each difficulty entries wide, starting at i * difficulty;
     * entry k holds the value at column animationFrame + k.
     */
    public byte[] glyphTable;
    public int difficulty;
    public int alignX;

    public char[] captionA;
    public char[] captionB;
    public int highlightValue;
    public int mapRows;
    public int baseAlpha;
    private int baseIndex;
    public int state;
    public GameActor headerFont;
    public int comboCount;
    public GameActor bodyFont;
    public GameActor bottomBar;
    public int currentDir;
    public int focus;
    public GameActor playerSprite;
    /**
     * Sequence last passed to setAnimation by updateMode; asking for it again changes nothing.
     */
    private int index;
    public int introTimer2;
    public short[] iconIds;
    public int canvasWidth;
    public boolean busy;
    /**
     * When set, updateMode returns before changing the animation; it is set when a directional
     * (non-resting) sequence starts.
     */
    private boolean busy2;
    public GameActor activeSprite;
    private int activeSlot;
    public int bonusZ;
    public int canvasHeight;
    public int[] counts;
    public int lineGap;
    public int fullRedraw;
    public int animFrame;

    public int bonusTimer2;
    public int cursorX2;
    public int boardWidth;
    private int cameraOffset;
    /**
     * Column that glyphTable's first cached entry corresponds to.
     */
    public int animationFrame;
    public int bumps;
    public int frameCount;
    public int frameCount2;
    public int[] colorTableA;
    private int checksum;
    public int margin;
    /**
     * Source of the gradient background, the title lines in draw and the effectSprites sheet used
     * for map tiles.
     */
    public GameWorld owner;

    /**
     * flag chooses the title text and which four fields fill the body. The body is centred between
     * the title's height and buttonY; for example, with canvasHeight 320, a 20 px title and a 30
     * px label pair, buttonY = 270 and the body is drawn at (20 + 270) / 2 = 145.
     */
    public final void draw(Graphics graphics, boolean flag) {
        final int finalDrawHeight = canvasHeight;
        final int bodyWidth = canvasWidth - 2 * margin;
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
        this.drawTextLines(graphics, wrappedLines, 0, wrappedLines.length, this.bodyFont, margin, (overTopHeight + buttonY) / 2, 0, 6);
    }

    /**
     * The three empty arguments let formatArgs fill any placeholders with nothing before wrapping.
     */
    private final void drawText(Graphics g, char[] array, int x, int height) {
        GameActor font = bottomBar;
        final int width = canvasWidth - 2 * margin;
        final char[][] emptyArgs = new char[3][1];
        emptyArgs[0] = "".toCharArray();
        emptyArgs[1] = "".toCharArray();
        emptyArgs[2] = "".toCharArray();
        final char[][] wrapped = GameActor.wrapTextFor(font, new String(GameActor.formatArgs(array, emptyArgs)).toCharArray(),
                width);
        // Centres the block vertically in height, counting lineGap after every line. Example:
        // height 100, box count 12, lineGap 2 and 3 lines gives (100 - 42) / 2 = 29, with lines at
        // 29, 43 and 57.
        int lineY = (height - (font.getBoxCount() + lineGap) * wrapped.length) / 2;
        for (int i = 0; i < wrapped.length; ++i) {
            font.drawLine(g, wrapped[i], x, lineY, 17);
            lineY += font.getBoxCount() + lineGap;
        }
    }

    /**
     * Picks a font and wrap width, then delegates to buildWrapped. width is only compared with -1.
     * Example: canvasWidth 240 and margin 4 give 232 normally and 224 when forceWrap is set.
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
                wrapWidth = drawRow(null, 0, font.getBoxCount(), true, true, 99);
            } else {
                if (!isFixedWidth && width != -1) {
                    // Leaves room for alignX and checksum as well, unless the 65536 flag is set or
                    // width is -1.
                    wrapWidth = canvasWidth - 2 * margin - alignX - checksum;
                } else {
                    wrapWidth = canvasWidth - 2 * margin;
                }
                if (alignment == 17 || alignment == 18 || alignment == 19) {
                    font = headerFont;
                } else {
                    font = bodyFont;
                }
            }
        } else {
            wrapWidth = canvasWidth - 4 * margin;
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
                        startY += bodyFont.getBoxCount() + lineGap + 2;
                    }
                    bodyFont.drawLine(graphics, lines[i], canvasWidth / 2, startY, 0x11 | anchorStyle);
                }
                lineHeight = lines.length * bodyFont.getBoxCount() + (lines.length - 1) * lineGap;
            } else {
                for (int j = 0; j < lines.length; ++j) {
                    if (j > 0) {
                        startY += bodyFont.getBoxCount() + lineGap;
                    }
                    bodyFont.drawLine(graphics, lines[j], canvasWidth / 2, startY, 17);
                }
                lineHeight = lines.length * bodyFont.getBoxCount();
            }
            // The arrows frame the first line's width but are drawn at startY, which by now is the
            // last line's position.
            if (drawLeftArrow || drawRightArrow) {
                animFrame++;
                // animFrame advances on every call that draws arrows, so the arrows move 2 px out
                // and back on alternate frames.
                final int animOffset = (animFrame % 2) * 2;
                final int textExtent = bodyFont.measureText(lines[0]);
                final int arrowExtent = bodyFont.measureText("W".toCharArray());
                // Example: canvasWidth 240, text 100 wide, "W" 10 wide, alignX 4 and offset 0 give
                // leftX = 70 - 10 - 4 = 56 and rightX = 10 + 170 + 4 = 184.
                final int leftX = (canvasWidth - textExtent) / 2 - arrowExtent - alignX - animOffset;
                final int rightX = arrowExtent + (canvasWidth + textExtent) / 2 + alignX + animOffset;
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
        int doubleMargin = margin + margin;
        int rowRight = canvasWidth - doubleMargin - checksum;
        int boxSize = headerFont.getBoxCount();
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
        int starX = boxX - (margin + bottomBar.measureText("*".toCharArray()));
        int centerY = rowY + rowHeight / 2;
        bottomBar.drawString(graphics, "*", starX, rowY + rowHeight / 2, 6);
        int levelX = starX - alignX;
        GameActor font = highlighted ? bottomBar : headerFont;
        font.drawString(graphics, "" + level, levelX, centerY, 10);
        // Example: canvasWidth 240, margin 4, checksum 0 and box 12 give boxX 220. With a star 6
        // wide, starX = 210 and levelX = 210 - alignX; the result subtracts the level's width and
        // another 8.
        return levelX - headerFont.measureText(("" + level).toCharArray()) - doubleMargin;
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
                while (row < startRow + rowCount && row < mapRows) {
                    int col = startCol;
                    int drawX = x;
                    while (col < startCol + colCount && col < baseAlpha) {
                        // Grid cells are stored row-major with baseAlpha columns, and walking
                        // stops at mapRows and baseAlpha.
                        int tileValue = readPacked(layer, row * baseAlpha + col);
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
                            owner.effectSprites[27].drawSprite(g, 2 + sheet, -1, drawX - subCol * 8, y - subRow * 8, 0);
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
            while (col < startCol + colCount && col < baseAlpha) {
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
                    owner.effectSprites[27].drawSprite(g, 0 + subRow, -1, x - subCol * 8, drawY, 0);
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
                int rowStart = i * difficulty;
                int firstFreePos = 0;
                int destPos = 0;
                if (delta > 0) {
                    firstFreePos = difficulty - delta;
                    // Shifts the entries still in view to the row's front; firstFreePos marks
                    // where decoding resumes.
                    System.arraycopy(glyphTable, rowStart + delta, glyphTable, rowStart, difficulty - delta);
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
                        for (; firstFreePos != difficulty; firstFreePos++) {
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
                    int testFrame = actor.getWorld().findDuration(seqTable, spriteLevel, seqIdx, colorTableA, 0, 0);
                    if (testFrame >= 0 && startFrame > testFrame) {
                        targetSeq = seqIdx;
                        startFrame = testFrame;
                    }
                }
            } else {
                startFrame = actor.getWorld().findDuration(seqTable, spriteLevel, targetSeq, colorTableA, 0, 0);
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
}
