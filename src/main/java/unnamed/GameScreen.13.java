/*
 * Paints menu and summary panels from sprite sheet entries: readEntry fills a four-int array whose
 * elements 2 and 3 are used as an entry's width and height, and paint draws an entry at a
 * position. drawSummary is the main composite; it calls parent's paintSplash, drawCenteredLines,
 * drawFramedBox and drawStars, then fills a grid of counters, a hint row, a rating row and a score
 * row. The scratch arrays bounds and extraBounds are refilled by most helpers, so a value read
 * from them must be used before the next helper call. All layout derives from width, height,
 * borderSize, spacing, lineSpacing and hudWidth, which must be set before any drawing.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * Game canvas. Draws the summary panel, title strips, value rows, wrapped
 * text, framed boxes, star ratings, the soft-key bar and arrow hints.
 */
public final class GameScreen extends GameCanvas implements Renderable, Runnable, PlayerListener {
    private int mode;
    private char[][] textLines;
    private int ammo3;
    private int pendingAction;
    public Sprite font;
    public Sprite textFont;
    public Sprite[] sprites;
    public Sprite[] buttons;
    public int totalScore;
    public int bonusCount;
    public Sprite countFont;
    public Sprite labelFont;
    public int viewMode;
    public int borderSize;
    public int spacing;
    public int hudWidth;
    public int lineSpacing;
    /**
     * drawSummary reads indices 0 to 4: two first-row counts, two star-row counts and the star
     * rating, so the array needs at least five entries.
     */
    public int[] counterValues;
    /**
     * In drawSummary's hint row this picks entry 5 when true and entry 4 when false.
     */
    public boolean lastSoundState;
    public int tick;
    public Sprite iconSprite;
    public int cursor;
    public int roundScore;
    /**
     * Scratch four-int array refilled by readEntry in several draw methods and passed to
     * measureRange in searchGlyph; its contents hold only until the next such call.
     */
    public int[] bounds;
    /**
     * Second scratch array: validatedArray and readEntry both write into it in drawCenteredLines,
     * and drawValueRow reuses it for the entry 42 bounds.
     */
    public int[] extraBounds;
    /**
     * drawSummary and drawFramedBox route splash, title, frame, star drawing, sprites and
     * scaleWidth through this reference, so it must be set before either is called.
     */
    public GameScreen parent;
    public char[] currentText;
    public char[] caption;
    public int width;
    public int height;

    /**
     * Paints the end-of-round summary panel. With {@code hasError} set the
     * panel uses the other title and shows the extra hint and star rows.
     */
    public final void drawSummary(Graphics g, boolean hasError) {
        // Font height is the fallback cell height when the buttons[32] sheet is absent; it is
        // overwritten later with the star entry height when buttons[30] exists.
        int jHeight = font.getHeaderValue();
        int tHeight = countFont.getHeaderValue();

        int scr_h = height;
        int scr_w = width;
        parent.paintSplash(g);
        // A one-line title with flags 0 makes drawCenteredLines take the banner branch with the
        // single-line entries.
        char[][] title = new char[1][];
        int titleId;
        if (!hasError) {
            titleId = 131247;
        } else {
            titleId = 131246;
        }
        title[0] = Sprite.getCharBlock(titleId);
        // The returned banner height becomes the top of the area below the title.
        int y = 0 + parent.drawCenteredLines(g, 0, title, 0, false, false);
        // The label's returned height is taken off the bottom, leaving the height left for the
        // panel.
        int remainingH = scr_h - y - drawLabel(g, currentText, caption);
        int y2 = y + this.spacing;
        // The panel keeps one spacing gap above and one below.
        int rowsH = remainingH - 2 * this.spacing;
        int rowH = tHeight + lineSpacing;
        int hintRowH = 0;
        int extraRowH;
        if (!hasError) {
            extraRowH = 0;
        } else {
            // Only the hasError layout reserves a row for the rating stars.
            extraRowH = rowH;
        }
        // Each cell keeps its own bounds array because the values are needed again when icons are
        // placed, long after the sizing pass.
        final int[] bnd = Sprite.newFourInts();
        final int[] bnd1 = Sprite.newFourInts();
        final int[] bnd2 = Sprite.newFourInts();
        final int[] bnd3 = Sprite.newFourInts();
        final int[] bnd4 = Sprite.newFourInts();
        final int[] bnd5 = Sprite.newFourInts();

        int iconBase;
        int iconPad;
        if (buttons[32] != null) {
            buttons[32].readEntry(3, bnd);
            iconBase = bnd[3];
            iconPad = this.spacing;
        } else {
            iconBase = jHeight;
            iconPad = lineSpacing;
        }
        // Each cell height is the entry height plus spacing with the sheet, or the font height
        // plus lineSpacing without it.
        int iconH = iconBase + iconPad;
        int costBase;
        int costPad;
        if (buttons[32] != null) {
            buttons[32].readEntry(1, bnd1);
            costBase = bnd1[3];
            costPad = this.spacing;
        } else {
            costPad = lineSpacing;
            costBase = jHeight;
        }
        int costH = costBase + costPad;
        int eventBase;
        int eventPad;
        if (buttons[32] != null) {
            buttons[32].readEntry(0, bnd2);
            eventBase = bnd2[3];
            eventPad = this.spacing;
        } else {
            eventPad = lineSpacing;
            eventBase = jHeight;
        }
        int eventH = eventBase + eventPad;
        int jewelH = 0;
        // The jewel row and the hint entry 5 height exist only in the hasError layout.
        if (hasError) {
            if (buttons[32] != null) {
                buttons[32].readEntry(2, bnd3);
                jewelH = bnd3[3] + this.spacing;
                buttons[32].readEntry(5, bnd4);
                hintRowH = bnd4[3] + this.spacing;
            } else {
                jewelH = jHeight + lineSpacing;
            }
        }
        int starPad;
        if (buttons[30] != null) {
            buttons[30].readEntry(15, bnd5);
            jHeight = bnd5[3];
            starPad = this.spacing;
        } else {
            starPad = lineSpacing;
        }
        int topH = rowH + extraRowH;
        int starH = jHeight + starPad;
        int firstRowH;
        // The two cells of the first row share one height, the taller of the two; for example
        // costH 20 and eventH 24 give 24.
        if (costH > eventH) {
            firstRowH = costH;
        } else {
            firstRowH = eventH;
        }
        int gridH = topH + firstRowH;
        int secondRowH;
        if (iconH > starH) {
            secondRowH = iconH;
        } else {
            secondRowH = starH;
        }
        boolean showJewelIcon = true;
        // The extra 4 covers the 2-pixel frame inset on each side that drawFramedBox returns.
        int totalH = gridH + secondRowH + jewelH + 4;
        // The hint text is wrapped to the inner width minus the entry 5 width, and the jewel row
        // takes the larger of hintRowH and the wrapped text height; for example 3 lines at tHeight
        // 10 against hintRowH 18 give 30.
        if (totalH > rowsH) {
            // Not enough room: drop the jewel icon and size the row by the wrapped hint text
            int hintParts = width - 2 * borderSize - bnd4[2];
            char[][] hintStr = layoutText(countFont, Sprite.getCharBlock(88), hintParts, (char[][]) null);
            showJewelIcon = false;
            int withoutJewel = totalH - jewelH;
            if (hintStr.length * tHeight > hintRowH) {
                hintRowH = hintStr.length * tHeight;
            }
            jewelH = hintRowH;
            totalH = withoutJewel + jewelH;
        }
        int listBase = 0 + borderSize;
        int col2Start = width - 2 * borderSize;
        // Counts the rows that share the spare height; this count is the divisor below.
        int emptyCols = 0;
        if (costH != 0 || iconH != 0) {
            emptyCols = 0 + 1;
        }
        if (eventH != 0 || starH != 0) {
            emptyCols++;
        }
        if (jewelH != 0) {
            emptyCols++;
        }
        int rowPart;
        // Spare height is spread evenly and capped at twice the spacing, and the panel is then
        // shrunk and centered; for example rowsH 200, totalH 140, three rows and spacing 4 give a
        // share of 20, capped to 8, so y2 moves down (200-140-24)/2 = 18 and rowsH becomes 164.
        if (totalH <= rowsH) {
            rowPart = (rowsH - totalH) / emptyCols;
        } else {
            rowPart = 0;
        }
        if (rowPart > 2 * this.spacing) {
            rowPart = 2 * this.spacing;
            y2 += (rowsH - totalH - emptyCols * rowPart) / 2;
            rowsH = totalH + emptyCols * rowPart;
        }
        // Inner area inside the 2-pixel frame inset on each side.
        int rowsInner = rowsH - 4;
        int gridBase = y2 + 2;
        int col1Start = listBase + 2;
        g.setColor(11976694);
        // From here col2Start holds the inner width, which is halved below to place the column
        // split.
        col2Start -= 4;
        int rightX2 = costH + rowPart;
        int rightY2 = eventH + rowPart;
        int span;
        // The first row's height with its share is the larger of the two cells plus rowPart.
        if (rightY2 <= rightX2) {
            span = rightX2;
        } else {
            span = rightY2;
        }
        g.drawLine(col1Start, gridBase + span, col1Start + col2Start, gridBase + span);
        int rightY3 = starH + rowPart;
        int rightX3 = gridBase + span;
        // The vertical line splits only the first row, at half the inner width.
        g.drawLine(col1Start + col2Start / 2, gridBase, col1Start + col2Start / 2, gridBase + span);
        int leftY2 = iconH + rowPart;
        int span2;
        if (leftY2 <= rightY3) {
            span2 = rightY3;
        } else {
            span2 = leftY2;
        }
        // The second row's bottom divider always sits at the taller cell height plus share; its
        // vertical split is drawn only when the star sheet exists.
        g.drawLine(col1Start, rightX3 + span2, col1Start + col2Start, rightX3 + span2);
        if (buttons[30] != null) {
            g.drawLine(col1Start + col2Start / 2, rightX3, col1Start + col2Start / 2, rightX3 + span2);
        }
        int lineY = rightX3 + span2;
        parent.drawFramedBox(g, listBase, y2, col2Start + 4, rowsInner + 4);
        if (hasError) {
            // The jewel row also receives its share of the spare height before its bottom divider
            // is drawn.
            jewelH += rowPart;
            g.drawLine(col1Start, lineY + jewelH, col1Start + col2Start, lineY + jewelH);
            lineY += jewelH;
        }
        // With extraRowH zero this line lands on the previous divider.
        g.drawLine(col1Start, lineY + extraRowH, col1Start + col2Start, lineY + extraRowH);
        int left = listBase + 2;
        int top = y2 + 2;
        int jRow;
        if (rightY2 > rightX2) {
            jRow = rightY2;
        } else {
            jRow = rightX2;
        }
        // Icons sit at their entry offset plus borderSize from the left, centered vertically in
        // the row; for example jRow 30 with an entry height of 20 places the icon 5 pixels below
        // the row top.
        int jIconCX = left + bnd2[0] + borderSize;
        int jIconCY = top + bnd2[1] + (jRow - bnd2[3]) / 2;
        buttons[32].paint(g, 0, -1, jIconCX, jIconCY, 0);
        int jNumX = left + col2Start / 2 - borderSize;
        int jNumY = top + jRow / 2;
        String jNums = padNumber("", counterValues[0], 2);
        countFont.drawString(g, jNums, jNumX, jNumY, 10);
        // The "x " prefix is drawn just left of the measured count, so it ends where the number
        // begins.
        int jXX = jNumX - countFont.measureText(jNums.toCharArray());
        font.drawString(g, "x ", jXX, jNumY, 10);
        int jIconCX2 = left + bnd1[0] + col2Start / 2 + borderSize;
        int jIconCY2 = top + bnd1[1] + (jRow - bnd1[3]) / 2;
        buttons[32].paint(g, 1, -1, jIconCX2, jIconCY2, 0);
        int jNumX2 = left + col2Start - borderSize;
        String jNums2 = padNumber("", counterValues[1], 2);
        // rowTop tracks the top of the next row and advances only past rows that were drawn.
        int rowTop = top + jRow;
        int jNumY2 = top + jRow / 2;
        countFont.drawString(g, jNums2, jNumX2, jNumY2, 10);
        int jRawX = jNumX2 - countFont.measureText(jNums2.toCharArray());
        font.drawString(g, "x ", jRawX, jNumY2, 10);
        if (buttons[30] != null) {
            int jRow2;
            if (leftY2 <= rightY3) {
                jRow2 = rightY3;
            } else {
                jRow2 = leftY2;
            }
            // The second row pairs entry 3 of buttons[32] on the left with star entry 15 of
            // buttons[30] on the right.
            int iStarRawY = rowTop + jRow2 / 2;
            int iStarCX = left + bnd[0] + borderSize;
            int iStarCY = rowTop + bnd[1] + (jRow2 - bnd[3]) / 2;
            buttons[32].paint(g, 3, -1, iStarCX, iStarCY, 0);
            int iStarNumX = left + col2Start / 2 - borderSize;
            String jStarNums = padNumber("", counterValues[2], 2);
            countFont.drawString(g, jStarNums, iStarNumX, iStarRawY, 10);
            int iStarPrefixX = iStarNumX - countFont.measureText(jStarNums.toCharArray());
            font.drawString(g, "x ", iStarPrefixX, iStarRawY, 10);
            int iStarIconCX = left + col2Start / 2 + borderSize;
            int iStarIconCY = rowTop + (jRow2 - bnd5[3]) / 2;
            buttons[30].paint(g, 15, -1, iStarIconCX, iStarIconCY, 0);
            int iStarNumX2 = left + col2Start - borderSize;
            int iStarRawY2 = rowTop + jRow2 / 2;
            String jStarNums2 = padNumber("", counterValues[3], 2);
            countFont.drawString(g, jStarNums2, iStarNumX2, iStarRawY2, 10);
            rowTop += jRow2;
            jRawX = iStarNumX2 - countFont.measureText(jStarNums2.toCharArray());
            font.drawString(g, "x ", jRawX, iStarRawY2, 10);
        }
        if (hasError) {
            // The jewel icon is left out when the overflow fallback above dropped it.
            if (showJewelIcon) {
                jRawX = left + bnd3[0] + borderSize;
                int jJewelCY = rowTop + bnd3[1] + (jewelH - bnd3[3]) / 2;
                buttons[32].paint(g, 2, -1, jRawX, jJewelCY, 0);
            }
            int jTextCY = rowTop + jewelH / 2;
            int availW = col2Start - 2 * borderSize;
            int jewelW;
            if (showJewelIcon) {
                jewelW = bnd3[2];
            } else {
                jewelW = 0;
            }
            // Text width leaves room for the jewel icon, if shown, and the entry 5 width on the
            // right.
            int jTextW = availW - jewelW - bnd4[2];
            // The hint is wrapped again here with the final width, so its line count can differ
            // from the sizing pass.
            char[][] hintStr = layoutText(countFont, Sprite.getCharBlock(88), jTextW, (char[][]) null);
            padNumber("", bonusCount, 2);
            int jTextOffset;
            // The text is centered in the space after the icon; without the icon it starts at the
            // left border.
            if (showJewelIcon) {
                jTextOffset = bnd3[2] + jTextW / 2;
            } else {
                jRawX = left + borderSize;
                jTextOffset = jTextW / 2;
            }
            int jTextCX = jRawX + jTextOffset;
            // The first line starts half the block height above the row center; for example 3
            // lines at tHeight 10 around center 100 start at 90.
            int jRawX2 = jTextCY - (hintStr.length - 1) * tHeight / 2;
            for (int iTextCX = 0; iTextCX < hintStr.length; iTextCX++) {
                if (iTextCX > 0) {
                    jRawX2 += tHeight;
                }
                countFont.drawTextWidth(g, hintStr[iTextCX], jTextCX, jRawX2, 3);
            }
            // The entry 4 or 5 icon is right-aligned and centered vertically, using entry 5's
            // width and height for both.
            int iMeasureX = left + col2Start - borderSize - bnd4[2];
            int iMeasureY = rowTop + jewelH / 2 - bnd4[3] / 2;
            if (!lastSoundState) {
                buttons[32].paint(g, 4, -1, iMeasureX, iMeasureY, 0);
            } else {
                buttons[32].paint(g, 5, -1, iMeasureX, iMeasureY, 0);
            }
            rowTop += jewelH;
        }
        int labelGap;
        // The rating row shows a label on the left and the right-aligned stars, centered in
        // extraRowH.
        if (hasError) {
            int jQuestX = left + borderSize;
            textFont.drawTextWidth(g, Sprite.getCharBlock(131257), jQuestX, rowTop + extraRowH / 2, 6);
            int jStarsX = left + col2Start - borderSize;
            parent.drawStars(g, counterValues[4], jStarsX, rowTop + extraRowH / 2, 10);
            labelGap = extraRowH + lineSpacing;
        } else {
            labelGap = lineSpacing;
        }
        int scoreLabelX = left + borderSize;
        int scoreRowY = rowTop + labelGap;
        textFont.drawTextWidth(g, Sprite.getCharBlock(131256), scoreLabelX, scoreRowY + rowH / 2, 6);
        int scoreX = left + col2Start - borderSize;
        int scoreY = scoreRowY + rowH / 2;
        int score;
        // hasError shows totalScore; otherwise the round score is shown.
        if (hasError) {
            score = totalScore;
        } else {
            score = roundScore;
        }
        countFont.drawTextWidth(g, new StringBuffer().append("").append(score).toString().toCharArray(), scoreX, scoreY, 10);
        // Restores the full-screen clip, since helpers such as drawFramedBox change the clip
        // during drawing.
        g.setClip(0, 0, this.width, this.height);
    }

    /**
     * Draws a centered title: either a sprite banner behind the text or plain
     * text lines, optionally flanked by left and right arrow icons.
     *
     * @param g graphics context
     * @param y top y
     * @param txt text lines
     * @param valAdj flags; bit 0x8000 selects plain lines without banner
     * @return height of the drawn title
     */
    public final int drawCenteredLines(Graphics g, int y, char[][] txt, int valAdj, boolean showLeftCrystal, boolean showRightCrystal) {
        // Entry 0 of sprites is the sheet used for all banner, cap, tile and crystal entries here.
        Sprite spr = sprites[0];
        if (txt != null) {
            int charLen;
            if (!Sprite.hasFlags(32768, valAdj)) {
                int[] bnd = this.bounds;
                int valCut;
                int valEnd;
                int valTile;
                // Multi-line titles use banner 2, caps 4 and 8, tile 6 and slot 24; single-line
                // titles use banner 1, caps 3 and 7, tile 5 and slot 23.
                if (txt.length > 1) {
                    valCut = 4;
                    valEnd = 8;
                    spr.readEntry(2, bnd);
                    spr.paint(g, 2, -1, width / 2 - bnd[2] / 2, y, 0);
                    valTile = 6;
                    spr.validatedArray(this.extraBounds, 2, 24);
                } else {
                    spr.readEntry(1, bnd);
                    spr.paint(g, 1, -1, width / 2 - bnd[2] / 2, y, 0);
                    valEnd = 7;
                    valCut = 3;
                    valTile = 5;
                    spr.validatedArray(this.extraBounds, 1, 23);
                }
                // The text band top is read from extraBounds before readEntry reuses the same
                // array for the tile bounds.
                int charY = this.extraBounds[1];
                int[] chHei = this.extraBounds;
                spr.readEntry(valTile, chHei);
                int textW = countFont.measureText(txt[0]);
                int tileW = chHei[2];
                // Whole tiles cover the text width, and one more tile is drawn flush with the
                // right end to fill the remainder; for example textW 50 and tileW 16 draw 3 tiles
                // over 48 pixels and a last one at offset 34.
                int valCnt = textW / tileW;
                for (int tile = 0; tile < valCnt; tile++) {
                    spr.paint(g, valTile, -1, width / 2 - textW / 2 + tile * tileW, charY, 0);
                }
                spr.paint(g, valTile, -1, width / 2 + textW / 2 - tileW, charY, 0);
                spr.readEntry(valCut, chHei);
                int capW = chHei[2];
                // y becomes the vertical middle of the band and is used both for the text and for
                // the crystals below.
                y = charY + chHei[3] / 2;
                spr.paint(g, valCut, -1, width / 2 - textW / 2 - capW, charY, 0);
                spr.paint(g, valEnd, -1, width / 2 + textW / 2, charY, 0);
                drawLines(g, countFont, txt, 0, width / 2, y, 3);
                // The returned height is the banner entry's y offset plus its height, taken from
                // bounds as filled by the banner read.
                charLen = bnd[3] + bnd[1];
            } else {
                // Plain lines are stacked header height plus lineSpacing apart, but the returned
                // height counts only the header heights, not the gaps.
                for (int longId = 0; longId < txt.length; longId++) {
                    if (longId > 0) {
                        y += countFont.getHeaderValue() + lineSpacing;
                    }
                    countFont.drawTextWidth(g, txt[longId], width / 2, y, 17);
                }
                charLen = txt.length * countFont.getHeaderValue();
            }
            // Crystals sit outside the first line's width, beyond a cap of entry 3's width and
            // hudWidth, raised by half a font height from y.
            if (showLeftCrystal || showRightCrystal) {
                int lSize = countFont.measureText(txt[0]);
                int[] leftBnd = this.extraBounds;
                spr.readEntry(15, leftBnd);
                int[] capBnd = this.bounds;
                spr.readEntry(3, capBnd);
                int sPadX = (width - lSize) / 2 - leftBnd[2] - capBnd[2] - hudWidth;
                int sPadX2 = (width + lSize) / 2 + capBnd[2] + hudWidth;
                int sCryY = y - countFont.getHeaderValue() / 2;
                if (showLeftCrystal) {
                    spr.paint(g, 15, -1, sPadX, sCryY, 0);
                }
                if (showRightCrystal) {
                    spr.paint(g, 16, -1, sPadX2, sCryY, 0);
                }
            }
            return charLen;
        }
        // A null text draws nothing and reports zero height.
        return 0;
    }

    /**
     * Paints the right-aligned check box, icon and value of one row and
     * returns the x left of them. With a null graphics only the value is
     * passed to the font.
     */
    public final int drawValueRow(Graphics g, int depth, int hud_posx, int[] row_height_new, boolean hint_spawned,
                                  boolean show_star, int bonus_d3) {
        int margin = borderSize + borderSize;
        // The box is right-aligned at twice borderSize from the right edge and centered vertically
        // in the row from depth with height hud_posx; its size comes from the caller's array.
        int x = width - margin - 0 - row_height_new[2];
        int y = depth + (hud_posx - row_height_new[3]) / 2;
        if (g != null) {
            if (!hint_spawned) {
                sprites[0].paint(g, 39, -1, x, y, 0);
            } else {
                sprites[0].paint(g, 40, -1, x, y, 0);
            }
        }
        int[] bnd = this.extraBounds;
        sprites[0].readEntry(42, bnd);
        // The entry 42 icon sits borderSize left of the box.
        int posx = x - (borderSize + bnd[2]);
        int posy = depth + (hud_posx - bnd[3]) / 2;
        if (g != null) {
            sprites[0].paint(g, 42, -1, posx, posy, 0);
        }
        int f5_posy = depth + hud_posx / 2;
        // The value's right edge is hudWidth left of the icon.
        int textX = posx - hudWidth;
        Sprite rowFont;
        StringBuffer buffer;
        if (!show_star) {
            rowFont = this.font;
            buffer = new StringBuffer();
        } else {
            rowFont = textFont;
            buffer = new StringBuffer();
        }
        rowFont.drawString(g, buffer.append("").append(bonus_d3).toString(), textX, f5_posy, 10);
        // The returned x is always measured with font even when textFont drew the value; for
        // example textX 100, value width 18 and borderSize 3 return 76.
        return textX - this.font.measureText(new StringBuffer().append("").append(bonus_d3).toString().toCharArray()) - margin;
    }

    /**
     * Draws wrapped text vertically centered. A part enclosed in `%` is shown
     * as single letters on letter tiles, one row per line; commas and spaces
     * in it are dropped.
     */
    private final void drawWrappedText(Graphics g, char[] chr, int x, int y) {
        Sprite spriteSmall = textFont;
        Sprite spriteBig = labelFont;
        Sprite spriteLetters = sprites[6];
        char[][] args = new char[3][1];
        args[0][0] = '%';
        args[1][0] = '%';
        args[2][0] = '\n';
        String s = new String(Sprite.formatArgs(chr, args));

        int j = s.indexOf('%');
        int[] bnd = bounds;

        // Returns without drawing when the letter-tile part is not at the start and the tile sheet
        // is missing.
        if (j > 0 && spriteLetters == null) {
            return;
        }

        String letters = null;
        char[][] a1 = null;
        char[][] a2 = null;

        if (j >= 0) {
            int j2 = s.indexOf('%', j + 1);
            // An unmatched '%' draws nothing.
            if (j2 < 0) {
                return;
            }
            letters = s.substring(j + 1, j2);
            if (j > 0) {
                a1 = Sprite.wrapText(spriteSmall, s.substring(0, j).toCharArray(),
                        width - 2 * borderSize);
            }
            if (j2 < s.length()) {
                a2 = Sprite.wrapText(spriteSmall, s.substring(j2 + 1).toCharArray(),
                        width - 2 * borderSize);
            }
            // Each newline in the tile part after its first character reserves another tile row,
            // moving the start up by that row's height.
            int j1 = -1;
            spriteLetters.readEntry(1, bnd);
            while (j1 < letters.length()) {
                j1 = letters.indexOf('\n', j1 + 1);
                if (j1 <= 0) {
                    break;
                }
                y -= spacing + spriteBig.getHeaderValue() + bnd[3];
            }
            // Commas and spaces are removed only after the rows are counted, so they take no tile.
            while (true) {
                int k = letters.indexOf(',');
                if (k < 0) {
                    break;
                }
                letters = letters.substring(0, k) + letters.substring(k + 1);
            }
            while (true) {
                int k = letters.indexOf(' ');
                if (k < 0) {
                    break;
                }
                letters = letters.substring(0, k) + letters.substring(k + 1);
            }
        } else {
            a1 = Sprite.wrapText(spriteSmall, s.toCharArray(),
                    width - 2 * borderSize);
        }

        // y comes in as the available height; content heights are subtracted and the rest halved,
        // which gives the top that centers the block. For example y 300 with 180 of content starts
        // at 60.
        if (a1 != null) {
            y -= (spriteSmall.getHeaderValue() + lineSpacing) * a1.length;
        }
        if (j >= 0) {
            y -= spacing;
        }
        if (a2 != null) {
            // After the tiles, two big-font heights and one spacing are reserved whatever the
            // number of tile rows.
            y = y - (spriteBig.getHeaderValue() + spriteBig.getHeaderValue()) - spacing
                    - (spriteSmall.getHeaderValue() + lineSpacing) * a2.length;
        }

        y /= 2;
        if (a1 != null) {
            for (int i = 0; i < a1.length; i++) {
                spriteSmall.drawTextWidth(g, a1[i], x, y, 17);
                y += spriteSmall.getHeaderValue() + lineSpacing;
            }
            y += spacing;
        }

        if (j >= 0) {
            int j1 = -1;
            // Each pass takes the text up to the next newline as one row; j1 is that row's letter
            // count, or the remaining length on the last row.
            while (j1 != letters.length()) {
                if (j1 < letters.length()) {
                    letters = letters.substring(j1 + 1);
                    j1 = letters.indexOf('\n');
                    if (j1 < 0) {
                        j1 = letters.length();
                    }
                }
                // The row is centered on x; for example 4 letters with tile width 20 and
                // borderSize 2 step 22 apart, starting 33 left of x.
                int x1 = x - (j1 - 1) * (bnd[2] + borderSize) / 2;
                for (int i = 0; i < j1; i++) {
                    spriteBig.drawString(g, letters.substring(i, i + 1), x1, y, 17);
                    // Each tile is placed one big-font height below its letter's y.
                    spriteLetters.paint(g, 1, -1, x1, y
                            + spriteBig.getHeaderValue() + bnd[3], 0);
                    x1 += bnd[2] + borderSize;
                }
                y += spacing + spriteBig.getHeaderValue() + bnd[3];
            }
        }

        if (a2 != null) {
            for (int i = 0; i < a2.length; i++) {
                spriteSmall.drawTextWidth(g, a2[i], x, y, 17);
                y += spriteSmall.getHeaderValue() + lineSpacing;
            }
        }
    }

    /**
     * Draws a rounded framed panel filled with a repeated tile.
     *
     * @param g graphics context
     * @param x origin x
     * @param y origin y
     * @param w frame width
     * @param h frame height
     * @return frame inset
     */
    public final int drawFramedBox(Graphics g, int x, int y, int w, int h) {
        int[] bnd = bounds;
        parent.sprites[0].readEntry(43, bnd);
        // The tiled fill is inset 2 pixels from the frame origin.
        int innerH = h - 2;
        // The clip is saved and narrowed so the tiles may overrun the inner area and are cut at
        // its edge.
        pushClip(g);
        int innerX = x + 2;
        int innerW = w - 2;
        int innerY = y + 2;
        g.clipRect(innerX, innerY, innerW, innerH);
        // The <= bounds draw one extra tile in each direction to cover a partial remainder; for
        // example innerW 50 and tile width 16 draw 4 tiles across 64 pixels.
        for (int i = 0; i <= innerH / bnd[3]; i++) {
            for (int j = 0; j <= innerW / bnd[2]; j++) {
                parent.sprites[0].paint(g, 43, -1, innerX + j * bnd[2],
                        innerY + i * bnd[3], 0);
            }
        }
        popClip(g);

        // The corner radius scales with the screen through parent.scaleWidth.
        int r = parent.scaleWidth(10);
        g.setColor(9675250);
        for (int i = 0; i < 1; i++) {
            g.drawRoundRect(x + i, y + i, w - i, h - i, r, r);
        }

        g.setColor(11976694);
        g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, r, r);
        // The returned inset 2 matches the offset used for the fill.
        return 2;
    }

    /**
     * Draws a row of five star icons, the first {@code n} of them filled,
     * placed by the given anchor flags.
     */
    public final void drawStars(Graphics g, int n, int x,
                                int y, int anchor) {
        countFont.measureText("W".toCharArray());
        int[] bnd = bounds;
        sprites[0].readEntry(42, bnd);

        // The row is five icons wide, measured from the filled entry 42.
        int jx = 5 * bnd[2];
        // Anchor bits follow MIDP Graphics: 1 centers horizontally, 8 aligns right, 2 centers
        // vertically and 0x20 aligns to the bottom; otherwise x and y are the left and top.
        if ((anchor & 1) == 0) {
            if ((anchor & 8) != 0) {
                x -= jx;
            }
        } else {
            x -= jx / 2;
        }
        int sy = bnd[3];
        if ((anchor & 2) != 0) {
            y -= sy / 2;
        } else if ((anchor & 0x20) != 0) {
            y -= sy;
        }
        for (int i = 0; i < 5; i++) {
            // The first n icons use entry 42 and the rest entry 41, so n of zero or less draws all
            // five with 41 and n of five or more draws all with 42.
            if (i <= n - 1) {
                sprites[0].paint(g, 42, -1, x + i
                        * bnd[2], y, 0);
            } else {
                sprites[0].paint(g, 41, -1, x + i
                        * bnd[2], y, 0);
            }
        }
    }

    /**
     * Draws the soft-key bar with its key symbols at the bottom edge.
     *
     * @return drawn soft-key height, or zero when nothing is drawn
     */
    public final int drawSoftKeys(Graphics g, int x, int y, char[] softKey1, char[] softKey2) {
        // Nothing is drawn and zero is returned when both keys are null, unless the current index
        // is 6 or 8, in which case the empty bar is still drawn.
        if (softKey1 == null && softKey2 == null
                && getCurrentIndex() != 6
                && getCurrentIndex() != 8) {
            return 0;
        }
        int[] bnd = Sprite.newFourInts();
        sprites[0].readEntry(11, bnd);
        // The bar is centered horizontally and bottom-aligned, then shifted by x and y.
        int sx = width / 2 - bnd[2] / 2 + x;
        int sy = height - bnd[3] + y;
        sprites[0].paint(g, 11, -1, sx, sy, 0);

        if (softKey1 != null) {
            // Key glyph entries start at 18 plus the symbol index and are placed at slot 20 of
            // entry 11 for the first key and slot 21 for the second.
            int glyph = 18 + Sprite.symbolIndex(softKey1);
            int[] softKeyArea = Sprite.newFourInts();
            sprites[0].validatedArray(softKeyArea, 11, 20);
            if (glyph != -1) {
                int softKeyX = sx + softKeyArea[0];
                int softKeyY = sy + softKeyArea[1];
                sprites[0].paint(g, glyph,
                        -1, softKeyX, softKeyY, 0);
            }
        }
        if (softKey2 != null) {
            int glyph = 18 + Sprite.symbolIndex(softKey2);
            int[] softKeyArea = Sprite.newFourInts();
            sprites[0].validatedArray(softKeyArea, 11, 21);
            if (glyph != -1) {
                int softKeyX = sx + softKeyArea[0];
                int softKeyY = sy + softKeyArea[1];
                sprites[0].paint(g, glyph,
                        -1, softKeyX, softKeyY, 0);
            }
        }
        // The bar height is returned whether or not a key glyph was painted.
        return bnd[3];
    }

    /**
     * Draws the left/right arrow hint graphic at the bottom edge.
     */
    public final void drawArrows(Graphics g, boolean show_arrow_l, boolean show_arrow_r, int disable_borders) {
        // Draws nothing unless at least one arrow is shown and disable_borders is nonzero.
        if (!(show_arrow_l || show_arrow_r) || disable_borders == 0) {
            return;
        }
        int[] bnd = bounds;
        sprites[0].readEntry(12, bnd);
        int sy = height - bnd[3];
        int sX = (width - bnd[2]) / 2;
        // Entry 12 is the base, and entries 14 and 13 are overlaid at the same origin for the
        // right and left arrows.
        sprites[0].paint(g, 12, -1, sX, sy, 0);
        if (show_arrow_r) {
            sprites[0].paint(g, 14, -1, sX, sy, 0);
        }
        if (show_arrow_l) {
            sprites[0].paint(g, 13, -1, sX, sy, 0);
        }
    }

    /**
     * Searches the given range of codes for the smallest non-negative result
     * of the sprite owner's lookup.
     *
     * @return best code in the high 16 bits, its size in the low 16 bits
     */
    public final int searchGlyph(Sprite sprite, int min_best_code_,
                                 int max_best_code, boolean case_insensitive, short[] metadata_matches, int p) {
        int loop_start = min_best_code_;
        // 0xFFFF marks that no size was found yet; it also caps the usable size.
        int last_best = 0xFFFF;
        int size;
        int frame = sprite.getFrame();
        if (max_best_code != -1) {
            // Scans codes from min to max, skipping negative results; the strict comparison keeps
            // the earliest code among equal sizes, and loop_start stays at the minimum if nothing
            // is found.
            for (int i = loop_start; i <= max_best_code; i++) {
                int size_new = sprite.getOwner().measureRange(
                        metadata_matches, frame, i, bounds, 0,
                        p);
                if (size_new < 0) {
                    continue;
                }
                if (last_best > size_new) {
                    last_best = size_new;
                    loop_start = i;
                }
            }
            size = last_best;
        } else {
            size = sprite.getOwner().measureRange(
                    metadata_matches, frame, loop_start, bounds, 0,
                    p);
        }
        // A negative or never-set size reports 0; otherwise case_insensitive adds 1.
        if (size < 0 || size == 0xFFFF) {
            size = 0;
        } else if (case_insensitive) {
            size++;
        }

        // The code is packed above the size; for example code 5 with size 12 gives 0x5000C.
        size = loop_start << 16 | size;
        return size;
    }

}
