/*
 * Renders every frame of a MIDP GameCanvas. paint picks a branch from currentScreen(), and on menu
 * screens from the active menu's type, then draws loading pages with a progress bar, list and text
 * menus, picture pages or result pages, followed by two optional overlays: per-slot timing
 * averages and up to three debug text lines. Layout is computed on every call from shared
 * measurements such as screenWidth, screenHeight, horizontalMargin, verticalGap, lineSpacing,
 * contentHeight and the font elements, so these must be set before the first paint. Menu redraws
 * are gated by menuDirty, which paint clears, and the two framed list menus record their title
 * height in contentClipHeight so that later frames can repaint only the title strip. paint is
 * synchronized, so it holds this canvas's monitor for the whole frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * The canvas is also a Runnable, a media PlayerListener and a GameEventListener, so one object
 * serves as screen, thread body and listener.
 */
public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, GameEventListener {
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
    private char[][] debugLines;
    private byte[][] byteTables;
    /**
     * Per-slot switch for the timing overlay. It is read for every slot index of timingSamples, so
     * it must be at least as long.
     */
    private boolean[] timingVisible;
    private int scoreTotal;
    private int auxIndex;
    /**
     * Index of the current record in entryData, or -1 when there is none.
     */
    private int selectedEntry;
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
    private boolean loadingTextVisible;
    public int auxCount;
    public UiElement mainFont;
    public UiElement highlightFont;
    public Image continueImage;
    public boolean captionVisible;
    public char[][] footerLines;
    public int screenId;
    public int auxState;
    /**
     * Star count for each row of the 8192 list. The first two values are also summed to decide
     * which unlock levels the result page lists.
     */
    public short[] ratings;
    /**
     * Highest unlock level already reached; the unlock page starts checking at the next level.
     */
    public int unlockedIndex;
    public UiElement textFont;
    public UiElement numberFont;
    public Image splashImage;
    public char[] charBuffer;
    public char[] charScratch;
    public Image pictureImage;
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
    public int columnGap;
    public int lineSpacing;
    public UiElement auxElement;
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
     * Filled by UiElement.fillMetrics before the 4096 list is laid out. Entry 3 is used as the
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
    public UiElement debugFont;
    public int screenWidth;
    public int screenHeight;
    public UiElement activeMenu;
    /**
     * Set when the active menu must be repainted. paint clears it, so one mark yields one full
     * redraw.
     */
    public boolean menuDirty;
    /**
     * Canvas whose drawBackground, drawTitle, drawFrame, textFont, panelX and panelY the screen 9
     * pages use for their layout.
     */
    public GameWorld hostCanvas;
    public UiElement statsFont;
    /**
     * Softkey labels passed to drawSoftkeys and drawSoftkeysOverlay together with rightLabel.
     */
    public char[] leftLabel;
    public char[] rightLabel;

    // Draws the current screen (loading, menus or result pages), then the optional debug overlays.
    public final synchronized void paint(Graphics graphics) {
        // Every branch below depends on this value. Screens that are not listed draw nothing
        // except the two overlays at the end.
        int screen = currentScreen();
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
                        drawBackground(graphics);
                    }
                    // The layout is percent based. heightPermille is ten times the height, so x *
                    // heightPermille / 1000 gives x percent of it. On a 320 pixel tall screen it
                    // is 3200, which puts the bar line at 272 (85 percent) and gives a bar 12
                    // pixels high (4 percent).
                    int heightPermille = this.screenHeight * 1000 / 100;
                    int barY = heightPermille * 85 / 1000;
                    int hintMaxY = this.screenHeight;
                    UiElement font = this.mainFont;
                    int hintY;
                    // On screens 10 and 11 the wrapped text 13 is stacked so that its last line
                    // ends at barY. The hint therefore moves up by that many line heights, and
                    // hintMaxY keeps it above the block's height plus a scaled gap from the screen
                    // bottom.
                    if (screen != 10 && screen != 11) {
                        hintY = barY;
                    } else {
                        char[][] lines = wrapText(textFont, UiElement.getText(13), this.screenWidth, (char[][]) null);
                        hintY = barY - this.mainFont.getLineHeight() * lines.length;
                        hintMaxY = this.screenHeight - font.getLineHeight() * lines.length - scaleValue(384, 384);
                    }
                    // -4096 means no progress is known; otherwise 0..4096 fills the bar
                    int progress = loadProgress();
                    // With known progress, the title (text 0) is drawn at barY on every screen
                    // except the splash screen. The wrapped text 13 is then never drawn, even on
                    // screens 10 and 11.
                    if (progress != -4096) {
                        if (screen != 1) {
                            char[] title = UiElement.getText(0);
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
                            drawHint(graphics, UiElement.getText(hintId), this.screenWidth / 2, Math.min(hintMaxY, hintY));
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
                    drawHint(graphics, UiElement.getText(hintId), this.screenWidth / 2, Math.min(hintMaxY, hintY));
                    if (loadingTextVisible) {
                        char[][] lines = wrapText(textFont, UiElement.getText(13), this.screenWidth, (char[][]) null);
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
                    UiElement menu = this.activeMenu;
                    // dirty keeps the flag's value from before it is cleared below. The 4096 and
                    // 8192 lists need that value later to decide whether to redraw their bodies.
                    boolean dirty = this.menuDirty;
                    int clipWidth;
                    int clipHeight;
                    // Menus other than the two framed lists are repainted only when menuDirty is
                    // set. On a clean frame this branch leaves without drawing anything, so the
                    // previous frame, softkeys included, stays on screen.
                    if (menu.getType() != 8192 && menu.getType() != 4096) {
                        if (!this.menuDirty) {
                            break;
                        }
                        this.menuDirty = false;
                        clipWidth = this.screenWidth;
                        clipHeight = this.screenHeight;
                    } else {
                        // The framed lists redraw the whole screen once after each dirty mark. On
                        // clean frames they clip to the title strip stored in contentClipHeight,
                        // so only the title area is refreshed while the list body stays as it was
                        // drawn.
                        if (this.menuDirty) {
                            this.menuDirty = false;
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
                    int type = menu.getType();
                    int flags = menu.getFlags();
                    // Flag 524288 skips the background, so the menu is drawn over whatever is
                    // already on screen.
                    if (!UiElement.hasFlag(524288, flags)) {
                        drawBackground(graphics);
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
                                int top = gap + drawTitle(graphics, gap, menu.getTitle(), flags, false, false) + this.verticalGap;
                                int areaHeight = this.contentHeight;
                                // Type 16 uses the upper half of the content area for a count
                                // message and lays out its list in the lower half. The message is
                                // text 65617 or 65616, depending on checkOption(1), with the count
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
                                    if (checkOption(1)) {
                                        textId = 65617;
                                    } else {
                                        textId = 65616;
                                    }
                                    char[][] countLines = formatText(UiElement.getText(textId), args, 16385, 1, -1, false);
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
                                if (menu.getItems() != null) {
                                    // Each item is an array of wrapped lines. Items after index 0
                                    // are preceded by lineSpacing, and usedHeight ends up as the
                                    // height of the visible block, which is later used to centre
                                    // that block.
                                    int lineHeight = textFont.getLineHeight() + 0;
                                    int itemCount = menu.getItems().length;
                                    int menuType = menu.getType();
                                    char[][][] items = menu.getItems();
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
                                            if (item == menu.getSelectedIndex()) {
                                                selectionShown = 1;
                                            }
                                            usedHeight = end;
                                            visibleCount = item + 1 - first;
                                        }
                                    } else {
                                        // page mode: fill from the selected item, stepping back while the previous one still fits
                                        pageLoop: while (true) {
                                            first = menu.getSelectedIndex();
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
                                                            menu.setSelectedIndex(menu.getSelectedIndex() - 1);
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
                                            if (menu.getSelectedIndex() == item && (menuType == 1 || menuType == 16 || menuType == 4 || menuType == 8)) {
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
                                                maxWidth = Math.max(maxWidth, textFont.charsWidth(items[item][line]));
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
                                            if (menu.getSelectedIndex() > 0) {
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
                                    if (UiElement.hasFlag(262144, menu.getFlags())) {
                                        itemCount = 0;
                                    }
                                    drawScrollBar(graphics, this.screenWidth - scrollBarWidth, top, scrollBarWidth, areaHeight, showUp, showDown, first, visibleCount, itemCount);
                                    graphics.setColor(0);
                                }
                                // Flag 131072 draws footerLines centred below the content area,
                                // starting lineSpacing after its bottom.
                                if (UiElement.hasFlag(131072, flags)) {
                                    graphics.setColor(0);
                                    int footerY = top + (this.contentHeight + lineSpacing);
                                    drawLines(graphics, footerLines, 0, footerLines.length, this.mainFont, this.screenWidth / 2, footerY, lineSpacing, 273);
                                }
                                break;
                            }
                        case 2:
                        case 512:
                            {
                                graphics.setColor(0);
                                int top = gap + (drawTitle(graphics, gap, menu.getTitle(), flags, false, false) + lineSpacing);
                                int noEntry;
                                // An entry exists only when selectedEntry is not -1 and field 0 of
                                // its seven-short record is non-zero. In that case the up arrow is
                                // shown; the down arrow depends only on atLastPage().
                                if (selectedEntry != -1) {
                                    if (entryData[selectedEntry * 7 + 0] == 0) {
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
                                if (atLastPage()) {
                                    showDown = false;
                                } else {
                                    showDown = true;
                                }
                                // At most visibleLineCount() lines of the first item are drawn,
                                // starting at firstVisibleLine(), and they are centred on the
                                // middle of the content area.
                                int visibleLines = Math.min(menu.getItems()[0].length, visibleLineCount());
                                int margin = this.horizontalMargin;
                                int textWidth = this.screenWidth - margin * 2;
                                // When either arrow is shown, the text column narrows by the
                                // scroll bar width plus columnGap, and the bar is drawn just to
                                // the right of the column.
                                if (showUp || showDown) {
                                    textWidth -= scrollBarWidth + columnGap;
                                }
                                int areaHeight = this.contentHeight;
                                int centerY = top + areaHeight / 2;
                                int firstLine = firstVisibleLine();
                                drawLines(graphics, menu.getItems()[0], firstLine, firstLine + visibleLines, this.mainFont, margin + textWidth / 2, centerY, lineSpacing, 3);
                                short total;
                                // Field 4 of the entry record is the total given to the scroll
                                // bar, unless flag 262144 is set, in which case 0 is passed.
                                if (!UiElement.hasFlag(262144, flags)) {
                                    total = entryData[selectedEntry * 7 + 4];
                                } else {
                                    total = 0;
                                }
                                drawScrollBar(graphics, margin + textWidth + columnGap, top, scrollBarWidth, areaHeight, showUp, showDown, firstLine, visibleLines, total);
                                break;
                            }
                        case 32:
                        case 64:
                            {
                                // The caption block's top lies above the screen bottom by the
                                // caption's line count times the line height plus two scaled gaps.
                                int textTop = this.screenHeight - 2 * scaleValue(384, 384) - this.mainFont.getLineHeight() * menu.getItems()[0].length;
                                Image image;
                                if (type != 64) {
                                    image = null;
                                } else {
                                    image = continueImage;
                                }
                                // The page is cleared to white and the image is drawn centred,
                                // continueImage for type 64. Type 64 also fills a black band from
                                // textTop to the bottom behind the caption.
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                graphics.drawImage(image, this.screenWidth / 2, this.screenHeight / 2, 3);
                                if (type == 64) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0, textTop, this.screenWidth, this.screenHeight - textTop);
                                }
                                if (captionVisible) {
                                    int textY = textTop + scaleValue(384, 384);
                                    graphics.setColor(0);
                                    int firstLine = firstVisibleLine();
                                    int lastLine = firstLine + visibleLineCount();
                                    drawLines(graphics, menu.getItems()[0], firstLine, lastLine, this.mainFont, this.screenWidth / 2, textY, lineSpacing, 17);
                                }
                                break;
                            }
                        case 128:
                            {
                                // Picture pages centre pictureImage in the space below the first
                                // gap. The caption is placed so that it starts its line count of
                                // line heights plus one scaled gap above the bottom.
                                int imageY = (this.screenHeight + gap) / 2;
                                graphics.drawImage(this.pictureImage, this.screenWidth / 2, imageY, 3);
                                this.pictureImage.getHeight();
                                if (captionVisible) {
                                    graphics.setColor(0);
                                    int textY = this.screenHeight - scaleValue(384, 384) - this.mainFont.getLineHeight() * menu.getItems()[0].length;
                                    int firstLine = firstVisibleLine();
                                    int lastLine = firstLine + visibleLineCount();
                                    drawLines(graphics, menu.getItems()[0], firstLine, lastLine, this.mainFont, this.screenWidth / 2, textY, lineSpacing, 17);
                                }
                                break;
                            }
                        case 4096:
                            {
                                // The title strip height is stored in contentClipHeight here, and
                                // the next clean frame uses it as its clip height.
                                int top = (contentClipHeight = gap + drawTitle(graphics, gap, menu.getTitle(), flags, true, true)) + this.verticalGap;
                                // The list body is drawn only on the frame that consumed the dirty
                                // mark; clean frames leave it untouched.
                                if (dirty) {
                                    int areaHeight = this.contentHeight;
                                    int[] metrics = this.fontMetrics;
                                    UiElement.fillMetrics(metrics);
                                    int listTop = top + this.verticalGap;
                                    int margin = this.horizontalMargin;
                                    char[][][] items = menu.getItems();
                                    int itemCount = items.length;
                                    int lineHeight = this.mainFont.getLineHeight();
                                    int minRowHeight;
                                    // Rows are one line high when the menu holds its full capacity
                                    // and two lines high otherwise, but never less than
                                    // metrics[3]. rowStep adds verticalGap between rows.
                                    if (itemCount >= menu.getCapacity()) {
                                        minRowHeight = lineHeight;
                                    } else {
                                        minRowHeight = 2 * lineHeight;
                                    }
                                    if (minRowHeight <= metrics[3]) {
                                        minRowHeight = metrics[3];
                                    }
                                    int rowStep = minRowHeight + this.verticalGap;
                                    int selected = menu.getSelectedIndex();
                                    int listWidth = this.screenWidth - 2 * this.horizontalMargin - scrollBarWidth;
                                    // The description is text 66 + selected, except that index 2
                                    // uses text 79. It is wrapped to the list width and centred in
                                    // the footer area, but placed no higher than one pixel below
                                    // the list.
                                    int descriptionId = 66 + selected;
                                    if (descriptionId == 68) {
                                        descriptionId = 79;
                                    }
                                    char[][] description = wrapText(this.mainFont, UiElement.getText(descriptionId), listWidth, (char[][]) null);
                                    int footerHeight = footerRows * lineHeight;
                                    int listHeight = areaHeight - footerHeight - lineSpacing - 2 * this.verticalGap;
                                    int descriptionY = Math.max(top + areaHeight - footerHeight + (footerHeight - description.length * lineHeight) / 2, listTop + listHeight + 1);
                                    drawTextBlock(graphics, this.mainFont, description, 0, (this.screenWidth - scrollBarWidth) / 2, descriptionY, 17);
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
                                    drawFrame(graphics, margin, frameTop, listWidth, frameHeight);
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
                                        UiElement rowFont;
                                        if (selected == index) {
                                            rowFont = this.highlightFont;
                                        } else {
                                            rowFont = this.mainFont;
                                        }
                                        drawTextBlock(graphics, rowFont, items[index], 0, textX, textY, 20);
                                        boolean active;
                                        // drawRowState receives three values: whether the item's
                                        // state is anything other than 1, whether the row is the
                                        // selected one, and the unlock score at that index.
                                        if (menu.getItemState(index) == 1) {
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
                                        drawRowState(graphics, rowY, rowHeight, active, isSelected, unlockScores[index]);
                                        rowY += rowHeight;
                                    }
                                    drawScrollBar(graphics, this.screenWidth - scrollBarWidth, top, scrollBarWidth, areaHeight, true, true, firstRow, rows, itemCount);
                                }
                                break;
                            }
                        case 8192:
                            {
                                int top = (contentClipHeight = gap + drawTitle(graphics, gap, menu.getTitle(), flags, true, true)) + this.verticalGap;
                                if (menu.getItems() != null && dirty) {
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
                                    drawFrame(graphics, margin, frameTop, listWidth, frameHeight);
                                    int innerWidth = listWidth - 4;
                                    char[][][] items = menu.getItems();
                                    int firstRow;
                                    int row;
                                    // With two rows the list always starts at item 0; with fewer
                                    // rows it starts at the selected item. The index wraps with %
                                    // items.length.
                                    if (rows != 2) {
                                        firstRow = menu.getSelectedIndex();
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
                                        int textX = innerX + columnGap;
                                        // The entry's score is drawn in numberFont at x =
                                        // screenWidth - textX, mirroring the text's left inset
                                        // from the right edge, at the row's middle height.
                                        numberFont.drawString(graphics, new StringBuffer().append("").append(entryScore(index)).toString(),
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
                                        short stars = ratings[index];
                                        int starWidth = textFont.charsWidth("W".toCharArray());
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
                                            UiElement starFont = this.highlightFont;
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
                    drawSoftkeys(graphics, leftLabel, rightLabel);
                    break;
                }
            case 9:
                // Screen 9 pages are chosen by screenId. Ids 5 and 6 both call drawSummary, with
                // false and true respectively.
                switch (screenId) {
                    case 1:
                        drawScene(graphics, true);
                        break;
                    case 5:
                        drawSummary(graphics, false);
                        break;
                    case 6:
                        drawSummary(graphics, true);
                        break;
                    case 7:
                        {
                            hostCanvas.drawBackground(graphics);
                            int bottom = this.screenHeight;
                            char[][] title = {UiElement.getText(131237)};
                            int top = 0 + hostCanvas.drawTitle(graphics, 0, title, 0, false, false) + this.verticalGap;
                            int attempt = 0;
                            int withDescriptions = 1;
                            // available is the height between the title and the softkey bar;
                            // drawSoftkeys returns the bar's height.
                            int available = bottom - top - drawSoftkeys(graphics, leftLabel, rightLabel);
                            char[][] noLines = (char[][]) null;
                            int textWidth = this.screenWidth - 2 * this.horizontalMargin;
                            int margin = this.horizontalMargin;
                            UiElement.setCurrent(UiElement.getCurrent());
                            char[][] unlockHeader = wrapText(this.mainFont, UiElement.getText(131238), textWidth, noLines);
                            char[][] recordHeader = wrapText(this.mainFont, UiElement.getText(131239), textWidth, noLines);
                            // second attempt drops the descriptions if everything does not fit
                            while (attempt <= 1) {
                                // Heights are measured before drawing. The unlock frame holds its
                                // header, and for each level the ratings' sum reaches, the level's
                                // name and optionally its description. The record frame holds its
                                // header plus one line for the score.
                                int unlockHeight = 0;
                                int scoreSum = 0;
                                int recordHeight = 0;
                                if (hasUnlocks()) {
                                    unlockHeight = 4 + 2 * this.verticalGap + textHeight(this.mainFont, unlockHeader, 0) + this.verticalGap;
                                    for (int slot = 0; slot < 2; slot++) {
                                        scoreSum += ratings[slot];
                                    }
                                    // Levels are checked in order from unlockedIndex + 1 up to 4,
                                    // and the walk stops at the first threshold not met. Example:
                                    // unlockedIndex 1, ratings 3 and 4, and thresholds 5, 7 and 12
                                    // for levels 2 to 4. The sum 7 unlocks levels 2 and 3 and
                                    // stops at level 4.
                                    for (int level = unlockedIndex + 1; level < 5 && unlockScores[level] <= scoreSum; level++) {
                                        // Level names are text 59 + level, with level 0 mapped to
                                        // text 58.
                                        int nameId = 59 + level;
                                        if (nameId == 59) {
                                            nameId = 58;
                                        }
                                        char[][] name = wrapText(this.highlightFont, UiElement.getText(nameId), textWidth, noLines);
                                        int height = unlockHeight + textHeight(this.highlightFont, name, 0);
                                        if (withDescriptions != 0) {
                                            char[][] description = wrapText(this.mainFont, UiElement.getText(66 + level), textWidth, noLines);
                                            height += textHeight(this.mainFont, description, 0);
                                        }
                                        unlockHeight = height + this.verticalGap;
                                    }
                                }
                                if (hasRecord()) {
                                    recordHeight = 4 + 2 * this.verticalGap + textHeight(this.mainFont, recordHeader, 0) + this.verticalGap + textFont.getLineHeight();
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
                                if (hasUnlocks()) {
                                    int headerY = y + hostCanvas.drawFrame(graphics, margin, y, textWidth, unlockHeight) + this.verticalGap;
                                    unlockBottom = y + unlockHeight;
                                    y = drawTextBlock(graphics, this.mainFont, unlockHeader, 0, this.screenWidth / 2, headerY, 17) + this.verticalGap;
                                    int level = unlockedIndex + 1;
                                    while (level < 5 && unlockScores[level] <= scoreSum) {
                                        int nameId = 59 + level;
                                        if (nameId == 59) {
                                            nameId = 58;
                                        }
                                        char[][] name = wrapText(this.highlightFont, UiElement.getText(nameId), textWidth, noLines);
                                        int nextY = drawTextBlock(graphics, this.highlightFont, name, 0, this.screenWidth / 2, y, 17);
                                        if (withDescriptions != 0) {
                                            char[][] description = wrapText(this.mainFont, UiElement.getText(66 + level), textWidth, noLines);
                                            nextY = drawTextBlock(graphics, this.mainFont, description, 0, this.screenWidth / 2, nextY, 17);
                                        }
                                        level++;
                                        y = nextY + this.verticalGap;
                                    }
                                } else {
                                    unlockBottom = y;
                                }
                                int recordY = y + spacing;
                                // The record frame always starts at least scaledGap(4) below the
                                // unlock frame's bottom, even when spacing is smaller.
                                if (recordY < unlockBottom + scaledGap(4)) {
                                    recordY = unlockBottom + scaledGap(4);
                                }
                                if (hasRecord()) {
                                    hostCanvas.drawFrame(graphics, margin, recordY, textWidth, recordHeight);
                                    int textY = recordY + 1 + this.verticalGap;
                                    int valueY = drawTextBlock(graphics, this.mainFont, recordHeader, 0, this.screenWidth / 2, textY, 17);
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
                            hostCanvas.drawBackground(graphics);
                            char[][] title = {UiElement.getText(131241)};
                            int top = 0 + hostCanvas.drawTitle(graphics, 0, title, 0, false, false) + this.verticalGap;
                            int available = bottom - top - drawSoftkeys(graphics, leftLabel, rightLabel);
                            int line = 0;
                            int frameWidth = this.screenWidth - 2 * this.horizontalMargin;
                            // Headline and body are wrapped 4 pixels narrower than the frame. The
                            // frame's height covers both blocks plus a 2 pixel border and four
                            // gaps, and the frame is centred vertically in the space between the
                            // title and the softkeys.
                            char[][] headline = wrapText(this.mainFont, UiElement.getText(131242), frameWidth - 4, (char[][]) null);
                            int headlineHeight = headline.length * lineHeight + 2 + 2 * this.verticalGap;
                            char[][] body = wrapText(this.mainFont, UiElement.getText(131243), frameWidth - 4, (char[][]) null);
                            int totalHeight = headlineHeight + (body.length * lineHeight + 2 * this.verticalGap);
                            int frameTop = top + (available - totalHeight) / 2;
                            hostCanvas.drawFrame(graphics, this.horizontalMargin, frameTop, frameWidth, totalHeight);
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
                            drawScene(graphics, true);
                            drawScene(graphics, false);
                            int overlayTop = panelY + 112;
                            graphics.setColor(1578249);
                            graphics.fillRect(0, overlayTop, this.screenWidth, this.screenHeight - overlayTop);
                            hostCanvas.drawTitle(graphics, 0, null, 0, false, false);
                            drawSoftkeysOverlay(graphics, leftLabel, rightLabel);
                            int textWidth = this.screenWidth - 2 * this.horizontalMargin;
                            char[][] lines = wrapText(this.mainFont, UiElement.getText(131240), textWidth, (char[][]) null);
                            int titleHeight = scaleY(24);
                            int frameX = hostCanvas.panelX + this.horizontalMargin;
                            // The frame lies inside a panel 120 pixels wide and 112 high. It is
                            // inset by the margins, starts below a title of scaleY(24) plus one
                            // gap, and leaves room for two gaps and one line of
                            // hostCanvas.textFont.
                            int frameWidth = 120 - 2 * this.horizontalMargin;
                            int frameY = hostCanvas.panelY + titleHeight + this.verticalGap;
                            int frameHeight = 112 - titleHeight - 2 * this.verticalGap - hostCanvas.textFont.getLineHeight();
                            hostCanvas.drawFrame(graphics, frameX, frameY, frameWidth, frameHeight);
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
                    int boxWidth = statsFont.rangeWidth(text, 0, text.length) + 2;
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
        if (debugLines[0] != null || debugLines[2] != null && debugFont != null) {
            int y = 0;
            int line = 0;
            // The clip is reset to the full screen because the timing overlay leaves it set to its
            // last box.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Rows are one pixel taller than a text line. Each line gets a solid background
            // exactly as wide as its text, drawn before the text.
            int rowHeight = debugFont.getLineHeight() + 1;
            while (line < 3) {
                char[] text = debugLines[line];
                if (text != null) {
                    int width = debugFont.rangeWidth(text, 0, text.length);
                    graphics.setColor(16711935);
                    graphics.fillRect(0, y, width, rowHeight);
                    graphics.setColor(0);
                    debugFont.drawCharRange(graphics, text, 0, text.length, 0, y, 20);
                }
                line++;
                y += rowHeight;
            }
        }
    }
}
