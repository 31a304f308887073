/*
 * Draws each frame of a game canvas screen. The value from getCurrentIndex() picks the layout: a
 * loading view with a progress bar and rotating prompts, a panel view shaped by currentPanel's
 * type and flag bits, or an overlay chosen by overlayMode. Every layout uses the same metric
 * fields (borderSize, gap, hudHeight, hudWidth, areaHeight) and the same fonts. Overlay modes
 * borrow the splash, header and framed-box painters of the parent screen. After the chosen view, a
 * sliding transition wipe and up to three debug text lines are checked and drawn on top, so they
 * cover whatever the state painted.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * A GameCanvas that does all of its rendering in paint. In state 9 it can stack on a parent
 * GameScreen, whose splash, title and framed boxes are drawn under this screen's own text.
 */
public final class GameScreen extends GameCanvas implements Renderable, Runnable, PlayerListener
{
    /**
     * Score needed for each rank. The level-up summary indexes it by rank and reads up to index 5,
     * so it needs at least six entries. The rank list indexes it by row instead.
     */
    public int[] levelThresholds;
    private int screenId;
    private int[] cellIndices;
    /**
     * Seven shorts per menu entry. For entry menuIndex, slot 0 decides whether the text panel
     * shows its up arrow, and slot 4 gives the arrow count passed to drawArrows.
     */
    private short[] animFrames;
    private long lastTick;
    /**
     * Number printed below the bonus text in overlay mode 7.
     */
    private int bonusA;
    /**
     * Three optional debug rows drawn at the top-left over every frame. A null row draws nothing
     * but still takes its height.
     */
    private char[][] debugLines;
    /**
     * Shown in the type 16 list panel, where negative values print as 0.
     */
    private int ammoCount;
    private boolean active;
    private int scrollX;
    private int scrollY;
    private int cursorY;
    /**
     * -1 means there is no current entry, which hides the text panel's up arrow.
     */
    private int menuIndex;
    private int animStep;
    /**
     * Picks the rotating loading prompt as 1 + frameCounter % 16.
     */
    private int frameCounter;
    /**
     * While false and loadStage is 0, the loading screens keep showing prompt block 17.
     */
    private boolean loadingFinished;
    private boolean showFooterText;
    private Image backgroundImage3;
    public Sprite countFont;
    public Sprite font;
    public Image backgroundImage;
    /**
     * Gates the caption text on panel types 32, 64 and 128.
     */
    public boolean exitRequested;
    public Sprite[] sprites;
    /**
     * Zero and nonzero pick opposite tile orders and opposite black fills in the transition wipe
     * drawn at the end of paint.
     */
    public int transitionDirection;
    public int transitionX;
    public int transitionStep;
    /**
     * Vertical step of the transition tiles. It must be positive, or the tile loop never advances.
     */
    public int transitionTileHeight;
    /**
     * Drawn under the list panels when flag 131072 is set.
     */
    public char[][] helpLines;
    public int overlayMode;
    public int lives;
    public int chapter;
    public Sprite labelFont;
    public Sprite scoreFont;
    public Image backgroundImage2;
    public Image banner;
    public int screenType;
    public int pendingAction;
    /**
     * Height of the content area below the header, shared by all panel layouts.
     */
    public int areaHeight;
    public int[] counts;
    public int loadStage;
    public int animRate;
    /**
     * Per-item values. The first three are summed as the score in the level-up summary, and each
     * one feeds the rating drawn in the score table.
     */
    public short[] animSteps;
    /**
     * Current rank. The level-up summary lists only the ranks above it.
     */
    public int activeState;
    /**
     * Number of lines reserved for the description in the rank list. The list height therefore
     * stays the same whichever row is selected.
     */
    public int descriptionLineCount;
    public int borderSize;
    public int gap;
    public int hudWidth;
    public int hudHeight;
    /**
     * 1-based highlight for paged lists. The value 0 matches no row.
     */
    public int selectedEntry;
    /**
     * Drives the downward slide of the label in overlay mode 9.
     */
    public long elapsedTime;
    public int animCount;
    public int bestCount;
    public int charge;
    public int bulletCount;
    public boolean invincible;
    public int charStart;
    public int cellSize;
    public int panelOffset;
    public Sprite currentPanel;
    /**
     * Scratch arrays reused every frame. readEntry overwrites them, so a value read in one case
     * never carries into another.
     */
    public int[] bounds;
    public int[] extraBounds;
    /**
     * Screen drawn beneath this one in overlay modes. Its splash, title and framed boxes are used
     * there.
     */
    public GameScreen parent;
    /**
     * Passed with caption to drawLabel at the start of each panel frame.
     */
    public char[] currentText;
    public char[] caption;
    public Sprite debugFont;
    public int width;
    public int height;

    /**
     * Holds this object's lock for the whole frame, so other synchronized methods of this screen
     * cannot change the many fields read here partway through a frame.
     */
    public final synchronized void paint(Graphics graphics)
    {
        // 1 to 5 and 10 to 13 are loading views, 6 to 8 and 14 are panel views, and 9 is the
        // overlay view. Any other value draws only the transition and debug layers.
        int screenState = getCurrentIndex();
        switch (screenState) {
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
                    // State 1 clears to white (RGB 0xFFFFFF) and centers backgroundImage2 (anchor
                    // 3 is HCENTER|VCENTER). The other loading states start from the splash
                    // painter instead.
                    if (screenState == 1) {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, width, this.height);
                        if (backgroundImage2 != null) {
                            graphics.drawImage(backgroundImage2, width / 2, this.height / 2, 3);
                        }
                    } else {
                        paintSplash(graphics);
                    }
                    // heightPermille is ten times the height, so barTop ends up at 85% of the
                    // height. With height 320, heightPermille is 3200 and barTop is 3200 * 85 /
                    // 1000 = 272.
                    int heightPermille = this.height * 1000 / 100;
                    int barTop = heightPermille * 85 / 1000;
                    int promptLimit = this.height;
                    Sprite mainFont = this.countFont;
                    int promptY;
                    // Only states 10 and 11 make room for the footer. The prompt is raised by one
                    // countFont line per footer line, and promptLimit keeps it above the footer
                    // plus one resolveCell(384, 384) margin.
                    if (screenState != 10 && screenState != 11) {
                        promptY = barTop;
                    } else {
                        // The footer is wrapped with labelFont at full width only to count its
                        // lines. The heights are then taken from countFont's header value.
                        char[][] footerLines = layoutText(labelFont, Sprite.getCharBlock(18), width, (char[][]) null);
                        promptY = barTop - this.countFont.getHeaderValue() * footerLines.length;
                        promptLimit = this.height - mainFont.getHeaderValue() * footerLines.length - resolveCell(384, 384);
                    }
                    // Any progress other than -4096 draws the title and bar and ends the state
                    // here. The value -4096 skips the bar and goes on to the prompt and the
                    // optional footer below.
                    int progress = getLoadProgress();
                    if (progress != -4096) {
                        if (screenState != 1) {
                            char[] title = Sprite.getCharBlock(0);
                            graphics.setColor(0);
                            this.countFont.drawTextWidth(graphics, title, width / 2, barTop, 33);
                        }
                        if (screenState == 10 || screenState == 11) {
                            int promptId;
                            // Block 17 stays up until loading moves past stage 0 or finishes.
                            // After that the prompt cycles through blocks 1 to 16; for example,
                            // frameCounter 37 gives 37 % 16 = 5, which shows block 6.
                            if (loadStage == 0 && !loadingFinished) {
                                promptId = 17;
                            } else {
                                promptId = 1 + frameCounter % 16;
                            }
                            // Math.min keeps the higher of the two positions, so the prompt never
                            // sinks below promptLimit into the footer.
                            drawWrappedText(graphics, Sprite.getCharBlock(promptId), width / 2, Math.min(promptLimit, promptY));
                        }
                        // Loading progress bar, progress is in 1/4096 units
                        int widthPermille = width * 1000 / 100;
                        // The bar is 70% of the width, starts 15% in and is 4% of the height tall.
                        // On a 240x320 screen: barWidth 168, barX 36, barHeight 12, barY 273.
                        int barWidth = widthPermille * 70 / 1000;
                        int barHeight = heightPermille * 4 / 1000 + 0;
                        int barY = barTop + 1;
                        int barX = widthPermille * 15 / 1000;
                        graphics.setColor(0);
                        graphics.drawRect(barX, barY, barWidth, barHeight);
                        graphics.setColor(11206665);
                        // The fill sits 2 pixels inside the outline and is scaled by progress /
                        // 4096. With barWidth 168 and progress 2048 it is 165 * 2048 / 4096 = 82
                        // pixels. It stays inside the outline only for progress 0 to 4096.
                        graphics.fillRect(barX + 2, barY + 2, (barWidth - 3) * progress / 4096, barHeight - 3);
                        break;
                    }
                    // Without a bar, the remaining states draw nothing more, not even the title
                    // block.
                    if (screenState != 10 && screenState != 11) {
                        break;
                    }
                    int promptId;
                    if (loadStage == 0 && !loadingFinished) {
                        promptId = 17;
                    } else {
                        promptId = 1 + frameCounter % 16;
                    }
                    drawWrappedText(graphics, Sprite.getCharBlock(promptId), width / 2, Math.min(promptLimit, promptY));
                    if (showFooterText) {
                        char[][] footerLines = layoutText(labelFont, Sprite.getCharBlock(18), width, (char[][]) null);
                        for (int line = 0; line < footerLines.length; line++) {
                            int lineY = barTop - (footerLines.length - (line + 1)) * countFont.getHeaderValue();
                            countFont.drawTextWidth(graphics, footerLines[line], width / 2, lineY, 33);
                        }
                    }
                    break;
                }
            case 6:
            case 7:
            case 8:
            case 14:
                {
                    Sprite panel = this.currentPanel;
                    // Setting the clip to the whole screen makes the panel drawing independent of
                    // the clip the Graphics arrived with.
                    graphics.setClip(0, 0, width, this.height);
                    int panelType = panel.getIndexMasked();
                    int panelFlags = panel.getStat1();
                    // Flag 524288 in stat1 skips the splash, so the panel draws over whatever the
                    // buffer already holds.
                    if (!Sprite.hasFlags(524288, panelFlags)) {
                        paintSplash(graphics);
                    }
                    int top = 0;
                    // Flag 32768 adds a header graphic. Entry 0 of sprites[0] is centered using
                    // frame[2] as its width, backgroundImage3 is centered on it, and top moves
                    // down by frame[1] + frame[3] so the content starts below it.
                    if (Sprite.hasFlags(32768, panelFlags)) {
                        int[] frame = Sprite.newFourInts();
                        sprites[0].readEntry(0, frame);
                        int headerHeight = frame[3] + frame[1];
                        sprites[0].paint(graphics, 0, -1, width / 2 - frame[2] / 2, 0, 0);
                        if (backgroundImage3 != null) {
                            graphics.drawImage(backgroundImage3, width / 2, 0 + headerHeight / 2, 3);
                        }
                        top = 0 + headerHeight;
                    }
                    // The label uses currentText as it stood when the frame began. The 1024 case
                    // assigns currentText later, and that change shows only on the next repaint.
                    drawLabel(graphics, currentText, caption);
                    switch (panelType) {
                        case 1:
                        case 4:
                        case 8:
                        case 16:
                        case 256:
                            {
                                // The return value of drawCenteredLines is added to top, so
                                // contentY is the first free row after the header lines plus gap.
                                int contentY = top + drawCenteredLines(graphics, top, panel.getHeaderLines(), panelFlags, false, false) + gap;
                                int available = this.areaHeight;
                                // Type 16 puts a message with the clamped ammo count as argument 0
                                // in the upper half. It then gives only the lower half to the
                                // list. Message 65626 replaces 65625 when flag 1 is set.
                                if (panelType == 16) {
                                    char[][] args = new char[1][];
                                    int count;
                                    if (ammoCount < 0) {
                                        count = 0;
                                    } else {
                                        count = ammoCount;
                                    }
                                    args[0] = Integer.toString(count).toCharArray();
                                    int messageId;
                                    if (hasFlagSet(1)) {
                                        messageId = 65626;
                                    } else {
                                        messageId = 65625;
                                    }
                                    int line = 0;
                                    char[][] messageLines = wrapText(Sprite.getCharBlock(messageId), args, 16385, 1, -1, false);
                                    // The message sits near the quarter mark, raised one line for
                                    // each extra line. For available 200 with 2 lines of height
                                    // 12, it starts at contentY + 50 - 12, and each further line
                                    // steps by lineHeight plus hudHeight.
                                    int lineY = contentY + (available / 4 - (messageLines.length - 1) * labelFont.getHeaderValue());
                                    while (line < messageLines.length) {
                                        labelFont.drawTextWidth(graphics, messageLines[line], width / 2, lineY, 3);
                                        line++;
                                        lineY += labelFont.getHeaderValue() + hudHeight;
                                    }
                                    contentY += available / 2;
                                    available /= 2;
                                }
                                if (panel.getFrames() != null) {
                                    int reachedEnd = 0;
                                    int lineHeight = labelFont.getHeaderValue();
                                    int itemCount = panel.getFrames().length;
                                    int listType = panel.getIndexMasked();
                                    char[][][] items = panel.getFrames();
                                    int first;
                                    int visible;
                                    int usedHeight;
                                    // All types except 256 fill the list from index 0. They drop
                                    // items off the top only while the selection would otherwise
                                    // land below the visible area.
                                    if (listType != 256) {
                                        // Scroll so that the selected item stays in view
                                        first = 0;
                                        visible = itemCount;
                                        usedHeight = 0;
                                        int index = 0;
                                        int selectionSeen = 0;
                                        // usedHeight holds the height of the kept items. total
                                        // adds the current item, plus a hudHeight gap before every
                                        // item except the first.
                                        while (index < items.length) {
                                            int withGap;
                                            if (index > 0) {
                                                withGap = usedHeight + hudHeight;
                                            } else {
                                                withGap = usedHeight;
                                            }
                                            int total = withGap + lineHeight * items[index].length;
                                            int remaining = available - total;
                                            // Once the running height passes the area, the heights
                                            // of the later items are summed until they exceed what
                                            // is left. If the selection has not been reached and
                                            // they overflow, the first kept item is removed and
                                            // first advances, so the window slides toward the
                                            // selection.
                                            if ((usedHeight + total) / 2 > available / 2) {
                                                int following = 0;
                                                for (int next = index + 1; next < items.length; next++) {
                                                    following += lineHeight * items[next].length + hudHeight;
                                                    if (following > remaining) {
                                                        break;
                                                    }
                                                }
                                                if (selectionSeen == 0 && following > remaining) {
                                                    total -= lineHeight * items[first].length + hudHeight;
                                                    first++;
                                                }
                                            }
                                            // After the selection is placed, the first item that
                                            // overflows ends the window. Before that point,
                                            // overflow only shifts first.
                                            if (remaining < 0 && selectionSeen != 0) {
                                                visible = index - first;
                                                break;
                                            }
                                            if (index == panel.getStat2()) {
                                                selectionSeen = 1;
                                            }
                                            // visible counts the items from first up to this index
                                            // inclusive. If the loop runs out of items, the whole
                                            // tail stays visible.
                                            visible = index + 1 - first;
                                            index++;
                                            usedHeight = total;
                                        }
                                    } else {
                                        // Paged list: fill from the current index, stepping back while there is room
                                        pageLoop: while (true) {
                                            usedHeight = 0;
                                            first = panel.getStat2();
                                            int index = first;
                                            while (true) {
                                                // An index past the list length gives a page with no
                                                // visible items. An item that does not fit ends the
                                                // page just before it.
                                                if (index <= items.length) {
                                                    if (index != items.length) {
                                                        int withGap;
                                                        if (index > 0) {
                                                            withGap = usedHeight + hudHeight;
                                                        } else {
                                                            withGap = usedHeight;
                                                        }
                                                        int total = withGap + lineHeight * items[index].length;
                                                        if (total < available) {
                                                            index++;
                                                            usedHeight = total;
                                                            continue;
                                                        }
                                                    } else {
                                                        if (first > 0 && usedHeight + (lineHeight * items[first - 1].length + hudHeight) < available) {
                                                            panel.setFrameIndex(panel.getStat2() - 1);
                                                            break;
                                                        }
                                                        // The page includes the last item, which later hides
                                                        // the down arrow.
                                                        reachedEnd = 1;
                                                    }
                                                }
                                                visible = index - first;
                                                break pageLoop;
                                            }
                                        }
                                    }
                                    int hasMore;
                                    if (visible != itemCount) {
                                        hasMore = 1;
                                    } else {
                                        hasMore = 0;
                                    }
                                    // The block is centered vertically on usedHeight. textX is the
                                    // midpoint between the borders: width 240 with border 8 gives
                                    // 112 + 8 = 120.
                                    int lineY = contentY + (available - usedHeight) / 2;
                                    int textX = (width - this.borderSize * 2) / 2 + this.borderSize;
                                    for (int index = first; index < first + visible; index++) {
                                        if (index < items.length) {
                                            int highlighted;
                                            // Types 1, 4, 8 and 16 highlight the panel's current
                                            // index. Type 256 highlights selectedEntry - 1
                                            // instead.
                                            if (panel.getStat2() == index && (listType == 1 || listType == 16 || listType == 4 || listType == 8)) {
                                                highlighted = 1;
                                            } else {
                                                highlighted = 0;
                                            }
                                            if (listType == 256) {
                                                if (index == selectedEntry - 1) {
                                                    highlighted = 1;
                                                } else {
                                                    highlighted = 0;
                                                }
                                            }
                                            int maxWidth = 0;
                                            for (int part = 0; part < items[index].length; part++) {
                                                maxWidth = Math.max(maxWidth, labelFont.getCharWidth(items[index][part]));
                                            }
                                            // The highlight uses sprites[0] entry 9 for one-line
                                            // items and entry 10 for longer items, with the text
                                            // height doubled for the latter. It is centered
                                            // horizontally, and vertically over the item's rows.
                                            if (highlighted != 0) {
                                                int[] frame = this.bounds;
                                                int textHeight = labelFont.getHeaderValue();
                                                int frameId = 9;
                                                if (items[index].length > 1) {
                                                    frameId = 10;
                                                    textHeight = 2 * labelFont.getHeaderValue();
                                                }
                                                sprites[0].readEntry(frameId, frame);
                                                sprites[0].paint(graphics, frameId, -1, width / 2 - frame[2] / 2, lineY - (frame[3] - textHeight) / 2,
                                                        0);
                                            }
                                            graphics.setColor(0);
                                            for (int part = 0; part < items[index].length; part++) {
                                                // Each part of an item is one text row. Rows advance
                                                // by lineHeight and a hudHeight gap follows each
                                                // item, matching the heights measured above.
                                                labelFont.drawTextWidth(graphics, items[index][part], textX, lineY, 17);
                                                lineY += lineHeight;
                                            }
                                            lineY += hudHeight;
                                        }
                                    }
                                    boolean showUp = false;
                                    boolean showDown = false;
                                    // Paged lists show the up arrow only when not on the first
                                    // entry, and the down arrow only when the page did not reach
                                    // the end. Other lists show both arrows whenever some items
                                    // are hidden.
                                    if (listType == 256) {
                                        if (hasMore != 0) {
                                            if (panel.getStat2() > 0) {
                                                showUp = true;
                                            }
                                            if (reachedEnd == 0) {
                                                showDown = true;
                                            }
                                        }
                                    } else if (hasMore != 0) {
                                        showUp = true;
                                        showDown = true;
                                    }
                                    // With flag 262144 set, drawArrows receives a count of 0
                                    // instead of the item count.
                                    if (Sprite.hasFlags(262144, panel.getStat1())) {
                                        itemCount = 0;
                                    }
                                    drawArrows(graphics, showUp, showDown, itemCount);
                                    graphics.setColor(0);
                                }
                                // Flag 131072 draws helpLines in countFont at areaHeight plus
                                // hudHeight below contentY. For type 16, contentY has already
                                // moved down by half the area.
                                if (Sprite.hasFlags(131072, panelFlags)) {
                                    graphics.setColor(0);
                                    int helpY = contentY + (this.areaHeight + hudHeight);
                                    drawWrappedLines(graphics, helpLines, 0, helpLines.length, this.countFont, width / 2, helpY, hudHeight, 273);
                                }
                                break;
                            }
                        case 2:
                        case 512:
                            {
                                graphics.setColor(0);
                                // Types 2 and 512 show a window of the first frame's lines. The
                                // window starts at getAnimRow() and holds at most getAnimFrame()
                                // lines.
                                int contentY = top + (drawCenteredLines(graphics, top, panel.getHeaderLines(), panelFlags, false, false) + hudHeight);
                                int noEntry;
                                // The up arrow needs a menuIndex other than -1 and a nonzero slot
                                // 0 in that entry's seven-short record. The down arrow shows while
                                // isReady() returns false.
                                if (menuIndex != -1) {
                                    if (animFrames[menuIndex * 7 + 0] != 0) {
                                        noEntry = 0;
                                    } else {
                                        noEntry = 1;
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
                                if (!isReady()) {
                                    showDown = true;
                                } else {
                                    showDown = false;
                                }
                                int lineCount = Math.min(panel.getFrames()[0].length, getAnimFrame());
                                int border = this.borderSize;
                                int textWidth = width - border * 2;
                                // When either arrow is shown, the text column narrows by hudWidth
                                // but keeps its left edge, so its center moves left. Width 240,
                                // border 8 and hudWidth 16 give textWidth 208 and center x 112.
                                if (showUp || showDown) {
                                    textWidth -= 0 + hudWidth;
                                }
                                int textY = contentY + this.areaHeight / 2;
                                int firstLine = getAnimRow();
                                drawWrappedLines(graphics, panel.getFrames()[0], firstLine, firstLine + lineCount, this.countFont, border + textWidth / 2, textY, hudHeight, 3);
                                short arrowCount;
                                // Without flag 262144, the arrow count is slot 4 of the same
                                // animFrames record.
                                if (!Sprite.hasFlags(262144, panelFlags)) {
                                    arrowCount = animFrames[menuIndex * 7 + 4];
                                } else {
                                    arrowCount = 0;
                                }
                                drawArrows(graphics, showUp, showDown, arrowCount);
                                break;
                            }
                        case 32:
                        case 64:
                            {
                                // Types 32 and 64 clear to white and reserve a bottom caption
                                // band: one countFont line per text line plus two resolveCell(384,
                                // 384) margins. Type 64 also centers backgroundImage and fills the
                                // band with black (RGB 0).
                                int captionY = this.height - 2 * resolveCell(384, 384) - this.countFont.getHeaderValue() * panel.getFrames()[0].length;
                                Image image;
                                if (panelType == 64) {
                                    image = backgroundImage;
                                } else {
                                    image = null;
                                }
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, width, this.height);
                                if (image != null) {
                                    graphics.drawImage(image, width / 2, this.height / 2, 3);
                                }
                                if (panelType == 64) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0, captionY, width, this.height - captionY);
                                }
                                // The caption text starts one margin into the band and is drawn
                                // only while exitRequested is set.
                                if (exitRequested) {
                                    int textY = captionY + resolveCell(384, 384);
                                    graphics.setColor(0);
                                    int firstLine = getAnimRow();
                                    int lastLine = firstLine + getAnimFrame();
                                    drawWrappedLines(graphics, panel.getFrames()[0], firstLine, lastLine, this.countFont, width / 2, textY, hudHeight, 17);
                                }
                                break;
                            }
                        case 128:
                            {
                                // The banner is centered in the space between top and the bottom
                                // of the screen. The caption sits one margin plus one countFont
                                // line per text line above the bottom.
                                int imageY = (this.height + top) / 2;
                                graphics.drawImage(banner, width / 2, imageY, 3);
                                banner.getHeight();
                                if (exitRequested) {
                                    graphics.setColor(0);
                                    int textY = this.height - resolveCell(384, 384) - this.countFont.getHeaderValue() * panel.getFrames()[0].length;
                                    int firstLine = getAnimRow();
                                    int lastLine = firstLine + getAnimFrame();
                                    drawWrappedLines(graphics, panel.getFrames()[0], firstLine, lastLine, this.countFont, width / 2, textY, hudHeight, 17);
                                }
                                break;
                            }
                        case 1024:
                            {
                                // Slot panel: each entry is a slot the size of sprites[1] entry 2,
                                // and slots are separated by resolveCell(112, 112).
                                int contentY = top + drawCenteredLines(graphics, top, panel.getHeaderLines(), panelFlags, false, false) + gap;
                                if (panel.getFrames() != null) {
                                    int maxTextWidth = 0;
                                    int available = this.areaHeight;
                                    int lineHeight = this.countFont.getHeaderValue();
                                    int[] frame = this.bounds;
                                    int[] extra = this.extraBounds;
                                    int centerX = width / 2;
                                    sprites[1].readEntry(2, frame);
                                    int slotHeight = frame[3];
                                    int slotGap = resolveCell(112, 112);
                                    char[][][] items = panel.getFrames();
                                    int visible = 0;
                                    int totalHeight = 0;
                                    int fittedHeight = 0;
                                    int slotStep = slotHeight + slotGap;
                                    // One pass finds the widest label and how many whole slots
                                    // fit. visible and fittedHeight stop growing once the total
                                    // passes available; for example, slots of 40 with gaps of 8 in
                                    // 150 pixels give 40, 88, 136, so 3 slots and fittedHeight
                                    // 136. totalHeight keeps growing to give the full height used
                                    // for the arrow test.
                                    for (int index = 0; index < items.length; index++) {
                                        for (int part = 0; part < items[index].length; part++) {
                                            maxTextWidth = Math.max(maxTextWidth, this.font.getCharWidth(items[index][0]));
                                        }
                                        int spacing;
                                        if (index <= 0) {
                                            spacing = 0;
                                        } else {
                                            spacing = slotGap;
                                        }
                                        totalHeight += slotHeight + spacing;
                                        if (totalHeight <= available) {
                                            fittedHeight = totalHeight;
                                            visible = index + 1;
                                        }
                                    }
                                    // Every label shares one x so their left edges line up. The
                                    // widest label is centered inside the slot frame, which is
                                    // offset by frame[0] from the screen center.
                                    int textX = centerX + frame[0] + (frame[2] - maxTextWidth) / 2;
                                    int slotY = contentY + (available - fittedHeight) / 2;
                                    // The window is centered on the selection and then clamped to
                                    // the list end. With 10 items and 4 visible, index 7 gives
                                    // first 5, while index 9 gives 7, clamped to 6.
                                    int first = 0;
                                    if (panel.getStat2() >= visible / 2) {
                                        first = panel.getStat2() - visible / 2;
                                    }
                                    if (first + visible > items.length) {
                                        first = items.length - visible;
                                    }
                                    sprites[1].readEntry(8, extra);
                                    char[] softKey;
                                    // currentText becomes the panel's char buffer only when
                                    // getCurrentStat() is 0, and null otherwise.
                                    if (panel.getCurrentStat() != 0) {
                                        softKey = null;
                                    } else {
                                        softKey = panel.getCharBuffer();
                                    }
                                    int index = first;
                                    currentText = softKey;
                                    for (; index < first + visible; index++) {
                                        int selected;
                                        if (panel.getStat2() != index) {
                                            selected = 0;
                                        } else {
                                            selected = 1;
                                        }
                                        graphics.setColor(0);
                                        Sprite frameSprite = sprites[1];
                                        // Slot i uses sprites[1 + i] as its icon, so sprites needs
                                        // an entry beyond the highest visible slot index.
                                        Sprite iconSprite = sprites[1 + index];
                                        // Stat 0 draws icon frame 0 with labels in font. Stat 1
                                        // draws icon frame 1 plus overlay frame 5 with labels in
                                        // countFont. Any other stat leaves the slot blank, though
                                        // its space is still skipped. Frame 2 marks the selected
                                        // slot and frame 3 marks the others.
                                        if (panel.getStat(index) != 0) {
                                            if (panel.getStat(index) == 1) {
                                                iconSprite.paint(graphics, 1, -1, centerX, slotY, 0);
                                                frameSprite.paint(graphics, 5, -1, centerX, slotY, 0);
                                                if (selected != 0) {
                                                    frameSprite.paint(graphics, 2, -1, centerX, slotY, 0);
                                                } else {
                                                    frameSprite.paint(graphics, 3, -1, centerX, slotY, 0);
                                                }
                                                // Labels are centered on the middle of the slot.
                                                // With frame[3] 40 and 2 lines of height 12, the
                                                // first line is at slotY + 20 - 6.
                                                int textY = slotY + frame[3] / 2 - (items[index].length - 1) * lineHeight / 2;
                                                int part = 0;
                                                while (part < items[index].length) {
                                                    this.countFont.drawTextWidth(graphics, items[index][part], textX, textY, 6);
                                                    part++;
                                                    textY += lineHeight;
                                                }
                                            }
                                        } else {
                                            iconSprite.paint(graphics, 0, -1, centerX, slotY, 0);
                                            if (selected != 0) {
                                                frameSprite.paint(graphics, 2, -1, centerX, slotY, 0);
                                            } else {
                                                frameSprite.paint(graphics, 3, -1, centerX, slotY, 0);
                                            }
                                            int textY = slotY + frame[3] / 2 - (items[index].length - 1) * lineHeight / 2;
                                            int part = 0;
                                            while (part < items[index].length) {
                                                this.font.drawTextWidth(graphics, items[index][part], textX, textY, 6);
                                                part++;
                                                textY += lineHeight;
                                            }
                                        }
                                        slotY += slotStep;
                                    }
                                    // Arrows appear, with a fixed count of 3, whenever the full
                                    // list is taller than the area.
                                    if (totalHeight > available) {
                                        drawArrows(graphics, true, true, 3);
                                    }
                                }
                                break;
                            }
                        case 4096:
                            {
                                // Rank list: rows fill the top, and a band of descriptionLineCount
                                // lines at the bottom holds the selected row's description.
                                int contentY = top + drawCenteredLines(graphics, top, panel.getHeaderLines(), panelFlags, true, true) + gap;
                                int available = this.areaHeight;
                                int[] frame = this.bounds;
                                Sprite.resetBounds(frame);
                                sprites[0].readEntry(40, frame);
                                int listTop = contentY + gap;
                                int border = this.borderSize;
                                char[][][] items = panel.getFrames();
                                int itemCount = items.length;
                                int lineHeight = this.countFont.getHeaderValue();
                                int rowHeight;
                                // Rows take one text line when there are at least getItemLimit()
                                // items and two lines otherwise. A row is never shorter than
                                // marker frame 40 of sprites[0].
                                if (itemCount >= panel.getItemLimit()) {
                                    rowHeight = lineHeight;
                                } else {
                                    rowHeight = 2 * lineHeight;
                                }
                                if (rowHeight <= frame[3]) {
                                    rowHeight = frame[3];
                                }
                                int rowStep = rowHeight + gap;
                                int selected = panel.getStat2();
                                int listWidth = width - 2 * this.borderSize - 0;
                                // The description is block 71 + selected, the same block the
                                // level-up summary uses for a rank's details.
                                char[][] descriptionLines = layoutText(this.countFont, Sprite.getCharBlock(71 + selected), listWidth, (char[][]) null);
                                int descriptionHeight = descriptionLineCount * lineHeight;
                                int listHeight = available - descriptionHeight - hudHeight - 2 * gap;
                                // The description is centered in its band but is never placed
                                // above the list bottom plus 1.
                                int descriptionY = Math.max(contentY + available - descriptionHeight + (descriptionHeight - descriptionLines.length * lineHeight) / 2, listTop + listHeight + 1);
                                drawLines(graphics, this.countFont, descriptionLines, 0, (width - 0) / 2, descriptionY, 17);
                                int visibleRows;
                                // If all rows plus the 4-pixel box border fit, every item gets a
                                // row. Otherwise the list shows as many whole rowSteps as fit.
                                if (itemCount * rowStep + 4 >= listHeight) {
                                    visibleRows = (listHeight - 4) / rowStep;
                                } else {
                                    visibleRows = itemCount;
                                }
                                // rowPitch spreads the rows over the whole list height. For
                                // example, listHeight 164 with 5 rows gives (164 - 4) / 5 = 32.
                                // Any remainder is split above and below the box.
                                int rowPitch = (listHeight - 4) / visibleRows;
                                int rowY = listTop + (listHeight - visibleRows * rowPitch - 4) / 2;
                                int boxHeight = visibleRows * rowPitch + 4;
                                for (int row = 0; row < visibleRows; row++) {
                                    graphics.setColor(11976694);
                                    int lineY = rowY + 2 + row * rowPitch;
                                    graphics.drawLine(border + 2, lineY, border + listWidth - 4, lineY);
                                }
                                int highlightX = border + 2;
                                int first = 0;
                                int highlightWidth = listWidth - 4;
                                drawFramedBox(graphics, border, rowY, listWidth, boxHeight);
                                int textX = border + this.borderSize;
                                rowY += 2;
                                // Same window rule as the slot panel: centered on the selection
                                // and clamped so the last row is the last item.
                                if (selected >= visibleRows / 2) {
                                    first = selected - visibleRows / 2;
                                }
                                int index;
                                if (first + visibleRows > items.length) {
                                    first = items.length - visibleRows;
                                    index = first;
                                } else {
                                    index = first;
                                }
                                while (index < first + visibleRows) {
                                    int item = index % items.length;
                                    graphics.setColor(11976694);
                                    int textY = rowY + rowPitch / 2 - items[item].length * lineHeight / 2;
                                    // Selection is normally shown by switching to font. When font
                                    // and countFont are the same sprite that switch cannot be
                                    // seen, so a filled bar is drawn behind the row instead.
                                    if (this.font == this.countFont && selected == item) {
                                        graphics.setColor(2065488);
                                        graphics.fillRect(highlightX, rowY + 1, highlightWidth, rowPitch - 1);
                                    }
                                    Sprite rowFont;
                                    if (selected == item) {
                                        rowFont = this.font;
                                    } else {
                                        rowFont = this.countFont;
                                    }
                                    drawLines(graphics, rowFont, items[item], 0, textX, textY, 20);
                                    boolean enabled;
                                    if (panel.getStat(item) == 1) {
                                        enabled = false;
                                    } else {
                                        enabled = true;
                                    }
                                    boolean isSelected;
                                    if (selected == item) {
                                        isSelected = true;
                                    } else {
                                        isSelected = false;
                                    }
                                    index++;
                                    // drawRowMarker receives the row's threshold from
                                    // levelThresholds, and enabled is false when the row's stat is
                                    // 1.
                                    drawRowMarker(graphics, rowY, rowPitch, frame, enabled, isSelected, levelThresholds[item]);
                                    rowY += rowPitch;
                                }
                                drawArrows(graphics, true, true, itemCount);
                                break;
                            }
                        case 8192:
                            {
                                int contentY = top + drawCenteredLines(graphics, top, panel.getHeaderLines(), panelFlags, true, true) + gap;
                                if (panel.getFrames() != null) {
                                    // Score table of at most three entries. Each entry needs two
                                    // label lines, hudHeight and a 1-pixel separator.
                                    int visibleRows = 3;
                                    int available = this.areaHeight;
                                    int lineHeight = labelFont.getHeaderValue();
                                    int entryHeight = lineHeight + hudHeight + lineHeight + 1;
                                    int listHeight = available - 2 * gap;
                                    int listWidth = width - 2 * this.borderSize;
                                    int neededHeight = entryHeight * 3 + 4;
                                    // With lineHeight 12 and hudHeight 4, an entry is 29 high and
                                    // three entries need 91. A listHeight of 80 therefore holds
                                    // (80 - 4) / 29 = 2 rows.
                                    if (neededHeight >= listHeight) {
                                        visibleRows = (listHeight - 4) / entryHeight;
                                    }
                                    // Rows share the inner height after one separator each, capped
                                    // at the entry height plus two gaps. In the example, (80 - 4 -
                                    // 2) / 2 = 37, and the cap is 37 when gap is 4.
                                    int rowHeight = (listHeight - 4 - visibleRows * 1) / visibleRows;
                                    if (rowHeight > entryHeight + 2 * gap) {
                                        rowHeight = entryHeight + 2 * gap;
                                    }
                                    int innerWidth = listWidth - 4;
                                    int innerHeight = listHeight - 4;
                                    int boxHeight = visibleRows * (rowHeight + 1) + 4;
                                    int boxY = contentY + gap + (listHeight - boxHeight) / 2;
                                    int border = this.borderSize;
                                    drawFramedBox(graphics, border, boxY, listWidth, boxHeight);
                                    int innerX = border + 2;
                                    char[][][] items = panel.getFrames();
                                    int rowY = boxY + 2;
                                    int index;
                                    int first;
                                    // The table scrolls to start at the current index only when
                                    // fewer than three rows fit. A full three-row table always
                                    // starts at entry 0.
                                    if (visibleRows != 3) {
                                        index = panel.getStat2();
                                        first = index;
                                    } else {
                                        first = 0;
                                        index = 0;
                                    }
                                    while (index < first + visibleRows) {
                                        int item = index % items.length;
                                        graphics.setColor(11976694);
                                        // A separator goes under each row, except the last row of
                                        // a full three-row table, which rests on the box edge.
                                        if (index != first + visibleRows - 1 || visibleRows != 3) {
                                            graphics.drawLine(innerX, rowY + (rowHeight + 1), innerX + innerWidth, rowY + (rowHeight + 1));
                                        }
                                        int textX = innerX + hudWidth;
                                        int textY = rowY + rowHeight / 2;
                                        // The value from getItemValue is right-aligned at width -
                                        // textX, mirroring the label's left margin.
                                        scoreFont.drawString(graphics, new StringBuffer().append("").append(getItemValue(item)).toString(),
                                                width - textX, rowY + rowHeight / 2, 10);
                                        for (int part = 0; part < items[item].length; part++) {
                                            if (part > 0) {
                                                rowY += lineHeight;
                                            }
                                            labelFont.drawTextWidth(graphics, items[item][part], textX, textY, 36);
                                        }
                                        index++;
                                        int ratingY = textY + hudHeight;
                                        rowY += rowHeight + 1;
                                        // The rating uses the same item's animSteps value and sits
                                        // hudHeight below the label row.
                                        drawRating(graphics, animSteps[item], textX, ratingY, 20);
                                    }
                                    if (neededHeight > innerHeight) {
                                        drawArrows(graphics, true, true, 3);
                                    }
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                }
            case 9:
                switch (overlayMode) {
                    case 1:
                        paintOverlay(graphics, true);
                        break;
                    case 5:
                        paintDialog(graphics, false);
                        break;
                    case 6:
                        paintDialog(graphics, true);
                        break;
                    case 7:
                        {
                            // Level-up summary: the space under the parent's title and this
                            // screen's label is shared between a rank box and a bonus box.
                            parent.paintSplash(graphics);
                            int screenHeight = this.height;
                            char[][] titleLines = {Sprite.getCharBlock(131249)};
                            int top = 0 + parent.drawCenteredLines(graphics, 0, titleLines, 0, false, false) + gap;
                            int available = screenHeight - top - drawLabel(graphics, currentText, caption);
                            int boxWidth = width - 2 * this.borderSize;
                            int border = this.borderSize;
                            char[][] noLines = (char[][]) null;
                            char[][] rankLines = layoutText(this.countFont, Sprite.getCharBlock(131250), boxWidth, noLines);
                            char[][] bonusLines = layoutText(this.countFont, Sprite.getCharBlock(131251), boxWidth, noLines);
                            int showDetails = 1;
                            int attempt = 0;
                            // Second attempt drops the detail lines if everything does not fit
                            while (attempt <= 1) {
                                int bonusHeight = 0;
                                int rankHeight = 0;
                                int score = 0;
                                // The score is animSteps[0] + [1] + [2]. Ranks above activeState
                                // are listed while their threshold is reached, up to rank 5. With
                                // activeState 1, thresholds 100 and 250 for ranks 2 and 3, and a
                                // score of 180, only rank 2 is listed.
                                if (canLevelUp()) {
                                    rankHeight = 4 + 2 * gap + measureHeight(this.countFont, rankLines, 0) + gap;
                                    for (int slot = 0; slot < 3; slot++) {
                                        score += animSteps[slot];
                                    }
                                    for (int rank = activeState + 1; rank < 6 && levelThresholds[rank] <= score; rank++) {
                                        char[][] nameLines = layoutText(this.font, Sprite.getCharBlock(64 + rank), boxWidth, noLines);
                                        // This measurement mirrors the drawing loop further down,
                                        // with name block 64 + rank and detail block 71 + rank.
                                        // Both must change together, or the box height will not
                                        // match the drawn text.
                                        int nextHeight = rankHeight + measureHeight(this.font, nameLines, 0);
                                        if (showDetails != 0) {
                                            char[][] detailLines = layoutText(this.countFont, Sprite.getCharBlock(71 + rank), boxWidth, noLines);
                                            nextHeight += measureHeight(this.countFont, detailLines, 0);
                                        }
                                        rankHeight = nextHeight + gap;
                                    }
                                }
                                if (hasSelection()) {
                                    // The bonus box height is its border, the wrapped text and one
                                    // labelFont line for bonusA.
                                    bonusHeight = 4 + 2 * gap + measureHeight(this.countFont, bonusLines, 0) + gap + labelFont.getHeaderValue();
                                }
                                if (rankHeight + gap + bonusHeight > available) {
                                    attempt++;
                                    showDetails = 0;
                                    continue;
                                }
                                // Leftover height is split into thirds: one above the rank box,
                                // one between the boxes and one below.
                                int spacing = (available - (rankHeight + gap + bonusHeight)) / 3;
                                int y = top + spacing;
                                int rankBottom;
                                if (canLevelUp()) {
                                    // The return value of drawFramedBox offsets the first text
                                    // row. drawLines returns the y after its last line, which
                                    // chains each block below the previous one.
                                    int textY = y + parent.drawFramedBox(graphics, border, y, boxWidth, rankHeight) + gap;
                                    rankBottom = y + rankHeight;
                                    y = drawLines(graphics, this.countFont, rankLines, 0, width / 2, textY, 17) + gap;
                                    int rank = activeState + 1;
                                    while (rank < 6 && levelThresholds[rank] <= score) {
                                        char[][] nameLines = layoutText(this.font, Sprite.getCharBlock(64 + rank), boxWidth, noLines);
                                        int nextY = drawLines(graphics, this.font, nameLines, 0, width / 2, y, 17);
                                        if (showDetails != 0) {
                                            char[][] detailLines = layoutText(this.countFont, Sprite.getCharBlock(71 + rank), boxWidth, noLines);
                                            nextY = drawLines(graphics, this.countFont, detailLines, 0, width / 2, nextY, 17);
                                        }
                                        rank++;
                                        y = nextY + gap;
                                    }
                                } else {
                                    rankBottom = y;
                                }
                                int bonusY = y + spacing;
                                // The bonus box stays at least scaleHeight(4) below the bottom of
                                // the rank box, even when spacing is smaller.
                                if (bonusY < rankBottom + scaleHeight(4)) {
                                    bonusY = rankBottom + scaleHeight(4);
                                }
                                if (hasSelection()) {
                                    parent.drawFramedBox(graphics, border, bonusY, boxWidth, bonusHeight);
                                    int textY = bonusY + 1 + gap;
                                    int valueY = drawLines(graphics, this.countFont, bonusLines, 0, width / 2, textY, 17);
                                    labelFont.drawString(graphics, new StringBuffer().append("").append(bonusA).toString(), width / 2, valueY, 17);
                                }
                                // Leaves the attempt loop once drawing is done. The break after it
                                // leaves the overlay switch.
                                break;
                            }
                            break;
                        }
                    case 8:
                        {
                            // Message box: a heading in font and a body in countFont, both wrapped
                            // to the box width minus its 4-pixel border. The box is centered in
                            // the space left under the title and label.
                            int screenHeight = this.height;
                            int lineHeight = this.countFont.getHeaderValue();
                            parent.paintSplash(graphics);
                            char[][] titleLines = {Sprite.getCharBlock(131253)};
                            int top = 0 + parent.drawCenteredLines(graphics, 0, titleLines, 0, false, false) + gap;
                            int available = screenHeight - top - drawLabel(graphics, currentText, caption);
                            int boxWidth = width - 2 * this.borderSize;
                            char[][] headingLines = layoutText(this.countFont, Sprite.getCharBlock(131254), boxWidth - 4, (char[][]) null);
                            int headingHeight = headingLines.length * lineHeight + 2 + 2 * gap;
                            char[][] bodyLines = layoutText(this.countFont, Sprite.getCharBlock(131255), boxWidth - 4, (char[][]) null);
                            int boxHeight = headingHeight + (bodyLines.length * lineHeight + 2 * gap);
                            int boxY = top + (available - boxHeight) / 2;
                            parent.drawFramedBox(graphics, this.borderSize, boxY, boxWidth, boxHeight);
                            int lineY = boxY + (1 + hudHeight);
                            for (int line = 0; line < headingLines.length; line++) {
                                this.font.drawTextWidth(graphics, headingLines[line], width / 2, lineY, 17);
                                lineY += lineHeight;
                            }
                            int bodyY = lineY + 2 * gap;
                            for (int line = 0; line < bodyLines.length; line++) {
                                this.countFont.drawTextWidth(graphics, bodyLines[line], width / 2, bodyY, 17);
                                bodyY += lineHeight;
                            }
                            break;
                        }
                    case 9:
                        {
                            // Draws the overlay and then a ground band from panelOffset + 168 to
                            // the bottom edge.
                            paintOverlay(graphics, false);
                            int groundTop = panelOffset + 168;
                            graphics.setColor(1578249);
                            graphics.fillRect(0, groundTop, width, this.height - groundTop);
                            parent.drawCenteredLines(graphics, 0, null, 0, false, false);
                            // The label slides down by 45 * elapsedTime / 500 pixels, so
                            // elapsedTime 1000 gives 90. The cast applies to the long product
                            // before the division, so the product must fit in an int.
                            drawLabelAt(graphics, 0, 0 + (int) (45 * elapsedTime) / 500, currentText, caption);
                            int boxWidth = width - 2 * this.borderSize;
                            char[][] messageLines = layoutText(this.countFont, Sprite.getCharBlock(131252), boxWidth, (char[][]) null);
                            int[] frame = Sprite.newFourInts();
                            Sprite frameSprite = parent.sprites[0];
                            frameSprite.readEntry(9, frame);
                            // Frame 9 of the parent's first sprite is centered on screen as the
                            // message background, and the message lines are drawn at its center.
                            frameSprite.paint(graphics, 9, -1, width / 2 - frame[2] / 2, this.height / 2 - frame[3] / 2, 0);
                            for (int line = 0; line < messageLines.length; line++) {
                                labelFont.drawTextWidth(graphics, messageLines[line], width / 2, this.height / 2, 3);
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
        // Screen transition: a column of edge tiles followed by a black fill
        if (isTransitioning()) {
            // Seven tile columns trail behind transitionX, stepping left by transitionStep each
            // and repeating down the screen. The direction picks frames 32 to 38 or 38 down to 32.
            // With transitionX 200 and step 10, the columns sit at 190 down to 130.
            for (int column = 0; column < 7; column++) {
                for (int tileY = 0; tileY < this.height; tileY += transitionTileHeight) {
                    int frameId;
                    if (transitionDirection != 0) {
                        frameId = 32 + column;
                    } else {
                        frameId = 38 - column;
                    }
                    sprites[0].paint(graphics, frameId, -1, transitionX - (column + 1) * transitionStep, tileY, 0);
                }
            }
            int fillWidth;
            int fillX;
            // A nonzero direction blacks out everything left of the tiles, from 0 to 130 in the
            // example. Zero blacks out from transitionX rightwards, using width as the rectangle
            // width.
            if (transitionDirection != 0) {
                fillWidth = transitionX - 7 * transitionStep;
                graphics.setColor(0);
                fillX = 0;
            } else {
                graphics.setColor(0);
                fillX = transitionX;
                fillWidth = width;
            }
            graphics.fillRect(fillX, 0, fillWidth, this.height);
        }
        // Debug text lines drawn on a magenta background
        if (this.debugLines[0] != null || this.debugLines[2] != null && debugFont != null) {
            graphics.setClip(0, 0, width, this.height);
            int lineY = 0;
            // Each row is one font height plus 1, and each text gets a background exactly as wide
            // as its measured width.
            int lineHeight = debugFont.getHeaderValue() + 1;
            int line = 0;
            while (line < 3) {
                char[] text = this.debugLines[line];
                if (text != null) {
                    int textWidth = debugFont.measureText(text, 0, text.length);
                    graphics.setColor(16711935);
                    graphics.fillRect(0, lineY, textWidth, lineHeight);
                    graphics.setColor(0);
                    debugFont.drawChars(graphics, text, 0, text.length, 0, lineY, 20);
                }
                line++;
                lineY += lineHeight;
            }
        }
    }
}
