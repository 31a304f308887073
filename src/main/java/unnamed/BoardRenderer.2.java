package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static-only menu and screen renderer. buildScreen lays out a screen's contents, and paint2 draws
 * them from the same static state. Calls are expected to come from one thread, since every field
 * is shared.
 */
public final class BoardRenderer {
    public static final int[] unitHeights;
    public static final int[][] dataRows;
    public static final int[] offsetsX;
    public static final int[] offsetsY;
    public static final int[] widths;
    public static final int[] heights;
    public static final byte[] typeCodes;
    public static final int[] startValues;
    public static final int[] endValues;
    public static final int[] stepValues;
    public static final byte[] flagBytes;
    public static final byte[] levelBytes;
    public static final byte[] layoutBytes;
    public static final int buttonHeight;
    /**
     * Read once, when the class is initialised, so GameCanvas.screenWidth must already hold its
     * final value by then. Later changes to the screen width are not seen here.
     */
    public static final int gridWidth = GameCanvas.screenWidth - 10;
    private static int bgFillColor;
    private static int bgLineColor;
    private static int bgOffsetX;
    private static int maxScroll;
    private static int bgTileWidth;
    private static int fgTileWidth;
    private static int bgHeight;
    private static int bgOffsetY;
    private static int fgOffsetY;
    private static Image titleImage;
    private static short menuPosition;
    private static Image bgImage;
    private static String[] itemLabels;
    private static boolean bgFlipped;
    private static short[] tileIds;
    private static String[] animNames;
    private static byte[] mapBytes;
    private static Image backgroundImage;
    private static String[] labelTexts;
    private static String[] imageNames;
    private static String[] labels;
    private static boolean dirty;
    private static boolean listAtEnd;
    private static boolean overflowed;
    private static boolean centerText;
    private static boolean itemCentered;
    private static int[] lineStarts;
    private static int frameCounter;
    private static int tickCounter;
    private static int textWidth;
    private static int areaLeft;
    private static int optionTop;
    private static int linesPerPage;
    private static int lineTotal;
    private static int messageHeight;
    private static int cursorY;
    private static int bottomLimit;
    private static int cursorLimit;
    private static int areaHeight;
    private static int lastLineIndex;
    private static int messageTop;
    private static int scrollOffset;
    private static int centerX;
    private static int optionsHeight;
    private static int lastVisible;
    public static Sprite playerSprite;
    public static String[] messageTexts;
    public static Sprite[] actors;
    public static short[][] tileMaps;
    public static byte arrowHeight;
    public static boolean pendingRedraw;
    public static boolean bossDefeated;
    public static int baseTime;
    public static boolean pendingTopItems;
    public static boolean pendingMidItems;
    public static int[] buttonIds;
    public static int[] itemKinds;
    public static int[] lineWidths;
    public static int[] itemSizes;
    public static int[] commandIds;
    public static int[] flagsCache;
    public static int drawDelay;
    public static int firstLine;
    public static int cursorIndex;
    public static int screenId;
    public static int historyCount;
    public static int bottomCursor;

    /**
     * Lowers a unit's health, which is kept in the low byte of scale, by the size of sign. Both
     * branches subtract: health 10 with sign 3 or sign -3 gives 7.
     */
    private static void stepUnit(int slot, int sign) {
        Sprite s = actors[slot];
        int health = s.scale & 255;
        int result = (sign >= 0) ? (health - sign) : (health + sign);
        // Only the low 8 bits are replaced, so the upper bits of scale are kept.
        s.scale &= ~0xff;
        s.scale |= result & 0xff;
        // The check uses the unmasked result, so a hit that takes health past zero still counts as
        // a kill. A positive sign adds the unitHeights entry for the unit's repeat index to
        // baseTime; a negative sign adds a fixed 50.
        if (result <= 0) {
            if (sign >= 0) {
                baseTime += unitHeights[s.repeat];
            } else {
                baseTime += 50;
            }
            updateState(slot);
        }
    }

    /**
     * Must run after the labels, message and options are set, because each of them takes height
     * away from the list area. It also clears bossDefeated, so buildScreen sets up each screen's
     * contents only on the first call after the flag is raised.
     */
    private static void layoutLines() {
        bossDefeated = false;
        wrapText();
        // Rows per page, for example (200 - (8 + 2) - 30) / (12 + 4) = 10 with areaHeight 200,
        // arrowHeight 8, messageHeight 30 and lineHeight 12.
        linesPerPage = areaHeight - (arrowHeight + 2);
        if (animNames != null) linesPerPage -= optionsHeight;
        if (labelTexts != null) linesPerPage -= messageHeight;
        linesPerPage /= (GameCanvas.lineHeight + 4);
        // Trims the per-entry arrays to exactly lineTotal entries, and lineStarts to lineTotal + 1
        // so the last entry has an end index. The old arrays must be at least that long, or
        // arraycopy throws.
        if (commandIds != null) {
            int[] graph = commandIds;
            commandIds = new int[lineTotal];
            System.arraycopy(graph, 0, commandIds, 0, lineTotal);
            graph = lineWidths;
            lineWidths = new int[lineTotal];
            System.arraycopy(graph, 0, lineWidths, 0, lineTotal);
            graph = lineStarts;
            lineStarts = new int[lineTotal + 1];
            System.arraycopy(graph, 0, lineStarts, 0, lineTotal + 1);
            lastLineIndex = lineTotal;
        }
    }

    /**
     * Drops all menu content and puts the layout back to its empty state. Clearing drawDelay and
     * bottomCursor to -1 stops paint2 from drawing either corner label.
     */
    public static void resetMenu() {
        optionTop = 5;
        cursorY = 0;
        cursorLimit = 0;
        int rand;
        if (animNames != null) {
            // Each element is nulled before the array is dropped. The same pattern is repeated for
            // each string array below.
            for (rand = 0; rand < animNames.length; rand++) {
                animNames[rand] = null;
            }
            animNames = null;
        }
        optionsHeight = 0;
        if (labelTexts != null) {
            for (rand = 0; rand < labelTexts.length; rand++) {
                labelTexts[rand] = null;
            }
            labelTexts = null;
        }
        if (imageNames != null) {
            for (rand = 0; rand < imageNames.length; rand++) {
                imageNames[rand] = null;
            }
            imageNames = null;
        }
        if (labels != null) {
            for (rand = 0; rand < labels.length; rand++) {
                labels[rand] = null;
            }
            labels = null;
        }
        messageHeight = 0;
        centerText = true;
        lineStarts = null;
        commandIds = null;
        lineWidths = null;
        firstLine = 0;
        cursorIndex = 0;
        lastVisible = 0;
        lineTotal = 0;
        menuPosition = 0;
        itemCentered = false;
        if (itemLabels != null) {
            for (rand = 0; rand < itemLabels.length; rand++) {
                itemLabels[rand] = null;
            }
            itemLabels = null;
        }
        drawDelay = -1;
        bottomCursor = -1;
    }

    // Records the wrapped line count before each label, then wraps all labels together
    private static void wrapText() {
        StringBuffer temp = new StringBuffer();
        if (labels != null) {
            // Runs lineTotal + 1 times, so lineStarts[r]..lineStarts[r + 1] gives the wrapped-line
            // range of entry r, and the last slot holds the total. lineStarts must therefore hold
            // lineTotal + 1 ints. The whole buffer is re-wrapped on every pass, so the cost grows
            // with the square of the label count.
            for (int r = 0; r <= lineTotal; r++) {
                String[] wrapped = GameCanvas.wrapText(temp.toString(), textWidth, null);
                // An empty buffer is forced to 0 lines, whatever wrapText returns for it.
                int lines = !temp.toString().equals("") ? wrapped.length : 0;
                lineStarts[r] = lines;
                if (r < lineTotal) {
                    // The trailing newline makes every label start on a fresh wrapped line.
                    temp.append(new StringBuffer().append(labels[r]).append("\n").toString());
                }
            }
            imageNames = GameCanvas.wrapText(temp.toString(), textWidth, null);
        }
    }

    public static void buildScreen() {
        // Screens that do not set these themselves get no corner labels.
        drawDelay = -1;
        bottomCursor = -1;

        switch (screenId) {
            case 12:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(22), null);
                    setItemText(GameCanvas.getText(23), null, false);
                    layoutLines();
                }
                drawDelay = -1;
                bottomCursor = 13;
                pendingRedraw = true;
                addSlot(7, 4, 6);
                break;
            case 19: {
                String[] lines = new String[1];
                if (bossDefeated) {
                    // 10999 ms shows as 10 seconds after the integer division below.
                    GameCanvas.counters[0] = 10999;
                }
                int seconds = GameCanvas.counters[0] / 1000;
                lines[0] = new StringBuffer().append("").append(Integer.toString(seconds)).toString();
                String stateText = GameCanvas.getText(GameCanvas.soundOn ? 3 : 2);
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(24), null);
                    setMessage(stateText, lines, true, false);
                    setItemText("", null, true);
                    layoutLines();
                }
                // When the counter reaches 0, the screen state changes. The message is still
                // re-wrapped below so the shown seconds follow the counter on every call.
                if (GameCanvas.counters[0] == 0) {
                    GameCanvas.screenState = 1;
                }
                labelTexts = GameCanvas.wrapText(stateText, textWidth, lines);
                messageHeight = labelTexts.length * (GameCanvas.lineHeight + 2);
                cursorY = cursorLimit + messageHeight + 8;
                centerText = true;
                drawDelay = 10;
                bottomCursor = 11;
                addSlotDefault(6, 101);
                addSlotDefault(7, 102);
                pendingRedraw = true;
                break;
            }
            case 5: {
                String[] stateText = new String[1];
                stateText[0] = GameCanvas.getText(42 + GameCanvas.difficulty);
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(20), null);
                    // The returned ids are kept so later calls can rewrite these two entries
                    // through setString without rebuilding the list.
                    buttonIds[0] = registerString(GameCanvas.getText(41), 123, -1, stateText);
                    stateText[0] = GameCanvas.getText(GameCanvas.soundOn ? 34 : 35);
                    buttonIds[1] = registerString(new StringBuffer().append(GameCanvas.getText(24)).append(" ").append(stateText[0]).toString(), 124, -1, null);
                    if (GameCanvas.isMultiLanguage()) {
                        registerTextSimple(GameCanvas.getText(7), 4, 2);
                    }
                    registerTextSimple(GameCanvas.getText(26), 4, 24);
                    layoutLines();
                } else {
                    setString(buttonIds[0], GameCanvas.getText(41), stateText, 123, -1);
                    stateText[0] = GameCanvas.getText(GameCanvas.soundOn ? 34 : 35);
                    setString(buttonIds[1], new StringBuffer().append(GameCanvas.getText(24)).append(" ").append(stateText[0]).toString(), null, 124, -1);
                }
                drawDelay = 12;
                bottomCursor = 13;
                pendingMidItems = true;
                pendingTopItems = true;
                addSlot(7, 4, 3);
                break;
            }
            case 8:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(38), null);
                    setMessage(GameCanvas.getText(54), null, true, true);
                    layoutLines();
                }
                drawDelay = 10;
                bottomCursor = 11;
                addSlot(6, 135, -1);
                addSlot(7, 4, 4);
                break;
            case 16:
            case 17:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, false);
                    int lim;
                    if (screenId != 16) {
                        loadText(GameCanvas.getText(6), null);
                        lim = 53;
                    } else {
                        lim = 52;
                        loadText(GameCanvas.getText(51), null);
                    }
                    setItemText(GameCanvas.getText(lim), null, false);
                    layoutLines();
                    // bottomLimit comes from the last paint2 call, so the text starts at the
                    // bottom of the area. The decrement below then moves it up one pixel per call.
                    scrollOffset = bottomLimit - cursorY;
                    overflowed = false;
                }
                scrollOffset--;
                drawDelay = 12;
                addSlotDefault(6, 136);
                // overflowed is set by paint2 once every line has passed above the text area. The
                // command is dispatched and the return skips the entry queue below.
                if (overflowed) {
                    dispatchCommand(136, -1);
                    return;
                }
                break;
            case 10:
                if (bossDefeated) {
                    int lim = 0;
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(45), null);
                    String[] levelArr = new String[1];
                    // One entry per level from 1 to maxLevel. All entries share command 130 and
                    // take the 1-based level as their argument. levelArr is reused for each
                    // formatted label.
                    for (; lim < GameCanvas.maxLevel; lim++) {
                        levelArr[0] = new StringBuffer().append("").append(lim + 1).toString();
                        registerString(GameCanvas.getText(29), 130, lim + 1, levelArr);
                    }
                    layoutLines();
                }
                drawDelay = 12;
                bottomCursor = 13;
                pendingMidItems = true;
                pendingTopItems = true;
                addSlot(7, 4, 4);
                break;
            case 13:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(21), null);
                    String[] flag = new String[]{GameCanvas.getText(47)};
                    setItemText(GameCanvas.getText(49), flag, false);
                    layoutLines();
                }
                drawDelay = -1;
                bottomCursor = 13;
                pendingRedraw = true;
                addSlot(7, 4, 6);
                break;
            case 15:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(19), null);
                    String[] appInfo = new String[]{GameCanvas.appName, GameCanvas.version};
                    setItemText(GameCanvas.getText(8), appInfo, false);
                    layoutLines();
                }
                drawDelay = -1;
                bottomCursor = 13;
                pendingRedraw = true;
                addSlot(7, 4, 6);
                break;
            case 14:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(46), null);
                    setItemText(GameCanvas.getText(50), null, false);
                    layoutLines();
                }
                drawDelay = -1;
                bottomCursor = 13;
                pendingRedraw = true;
                addSlot(7, 4, 6);
                break;
            case 4:
                if (bossDefeated) {
                    GameCanvas.restoreProgress();
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(40), null);
                    registerTextSimple(GameCanvas.getText(25), 120, -1);
                    if (GameCanvas.savedSlot != -1) {
                        registerTextSimple(GameCanvas.getText(30), 121, -1);
                    }
                    registerTextSimple(GameCanvas.getText(45), 4, 10);
                    layoutLines();
                }
                drawDelay = 12;
                bottomCursor = 13;
                pendingMidItems = true;
                pendingTopItems = true;
                addSlot(7, 4, 3);
                break;
            case 7:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(17), null);
                    setMessage(GameCanvas.getText(38), null, true, true);
                    layoutLines();
                }
                drawDelay = 10;
                bottomCursor = 11;
                addSlot(6, 133, -1);
                addSlot(7, 4, 3);
                break;
            case 3:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(4), null);
                    registerTextSimple(GameCanvas.getText(40), 4, 4);
                    registerTextSimple(GameCanvas.getText(20), 4, 5);
                    // Screen 3 clears dirty and screen 1 sets it, so screen 6 can tell which of
                    // the two led to it. Screen 6 adds an extra entry and a different back slot
                    // based on this.
                    dirty = false;
                    registerTextSimple(GameCanvas.getText(16), 4, 6);
                    registerTextSimple(GameCanvas.getText(17), 4, 7);
                    layoutLines();
                    GameCanvas.playSound(0);
                }
                drawDelay = 12;
                bottomCursor = 17;
                pendingMidItems = true;
                pendingTopItems = true;
                addSlot(7, 4, 7);
                break;
            case 1: {
                String[] stateText = new String[1];
                stateText[0] = "" + GameCanvas.getText(GameCanvas.soundOn ? 34 : 35);
                String stats = new StringBuffer().append(GameCanvas.getText(24)).append(" ").append(stateText[0]).toString();
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, false);
                    loadText(GameCanvas.getText(9), null);
                    registerTextSimple(GameCanvas.getText(33), 131, -1);
                    buttonIds[0] = registerString(stats, 124, -1, null);
                    dirty = true;
                    registerTextSimple(GameCanvas.getText(16), 4, 6);
                    registerTextSimple(GameCanvas.getText(17), 4, 21);
                    layoutLines();
                }
                setString(buttonIds[0], stats, null, 124, -1);
                drawDelay = 12;
                bottomCursor = 13;
                pendingMidItems = true;
                pendingTopItems = true;
                addSlotDefault(7, 131);
                break;
            }
            case 2:
                if (GameCanvas.isMultiLanguage()) {
                    if (bossDefeated) {
                        startRound(5, 5, gridWidth, buttonHeight, true);
                        loadText(GameCanvas.getText(7), null);
                        registerTextSimple(new String(GameCanvas.langStrings[0]), 112, 1);
                        registerTextSimple(new String(GameCanvas.langStrings[1]), 112, 2);
                        registerTextSimple(new String(GameCanvas.langStrings[2]), 112, 3);
                        registerTextSimple(new String(GameCanvas.langStrings[3]), 112, 4);
                        registerTextSimple(new String(GameCanvas.langStrings[4]), 112, 5);
                        layoutLines();
                    }
                    drawDelay = 12;
                    // While the intro is pending, this screen gets no bottom label and no back
                    // slot.
                    if (!GameCanvas.introPending) {
                        bottomCursor = 13;
                        addSlot(7, 4, 5);
                    }
                    pendingMidItems = true;
                    pendingTopItems = true;
                }
                break;
            case 6:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(16), null);
                    registerTextSimple(GameCanvas.getText(22), 4, 12);
                    registerTextSimple(GameCanvas.getText(21), 4, 13);
                    registerTextSimple(GameCanvas.getText(46), 4, 14);
                    if (!dirty) {
                        registerTextSimple(GameCanvas.getText(19), 4, 15);
                    }
                    layoutLines();
                }
                drawDelay = 12;
                bottomCursor = 13;
                pendingMidItems = true;
                pendingTopItems = true;
                if (!dirty) {
                    addSlot(7, 4, 3);
                } else {
                    addSlot(7, 4, 1);
                }
                break;
            case 24:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(26), null);
                    setMessage(GameCanvas.getText(27), null, true, true);
                    layoutLines();
                }
                drawDelay = 10;
                bottomCursor = 11;
                addSlot(6, 138, -1);
                addSlot(7, 4, 5);
                break;
            case 21:
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(38), null);
                    setMessage(GameCanvas.getText(39), null, true, true);
                    layoutLines();
                }
                drawDelay = 10;
                bottomCursor = 11;
                addSlot(6, 110, -1);
                addSlot(7, 4, 1);
                break;
            case 22: {
                if (bossDefeated) {
                    startRound(5, 5, gridWidth, buttonHeight, true);
                    loadText(GameCanvas.getText(28), null);
                    setItemText(GameCanvas.getText(5), null, false);
                    layoutLines();
                }
                drawDelay = 12;
                bottomCursor = -1;
                pendingRedraw = true;
                int lim;
                if (GameCanvas.isMultiLanguage() && GameCanvas.savedLanguage == -1) {
                    lim = 2;
                } else {
                    // Starts the same 10999 ms counter that screen 19 counts down.
                    GameCanvas.counters[0] = 10999;
                    lim = 19;
                }
                addSlot(6, 4, lim);
                break;
            }
            default:
                break;
        }
        
        // Queue entries for each pending flag
        if (pendingTopItems) {
            pendingTopItems = false;
            itemKinds[historyCount] = 6; itemSizes[historyCount] = 3; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 5; itemSizes[historyCount] = 3; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 16; itemSizes[historyCount] = 3; flagsCache[historyCount++] = 0;
        }
        
        if (pendingMidItems) {
            pendingMidItems = false;
            itemKinds[historyCount] = 1; itemSizes[historyCount] = 1; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 13; itemSizes[historyCount] = 1; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 2; itemSizes[historyCount] = 2; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 19; itemSizes[historyCount] = 2; flagsCache[historyCount++] = 0;
        }
        
        if (pendingRedraw) {
            pendingRedraw = false;
            itemKinds[historyCount] = 1; itemSizes[historyCount] = 6; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 13; itemSizes[historyCount] = 6; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 2; itemSizes[historyCount] = 5; flagsCache[historyCount++] = 0;
            itemKinds[historyCount] = 19; itemSizes[historyCount] = 5; flagsCache[historyCount++] = 0;
        }
    }

    private static void setMessage(String text, String[] args, boolean centered, boolean yCenter) {
        labelTexts = GameCanvas.wrapText(text, textWidth, args);
        messageHeight = labelTexts.length * (GameCanvas.lineHeight + 2);
        // A cursorLimit of 0 means the message has not been placed yet, so it starts at
        // messageTop.
        if (cursorLimit == 0) {
            cursorLimit = messageTop;
        }
        if (yCenter) {
            // Centres the message in the space left below it. With areaHeight 200, cursorLimit 20
            // and messageHeight 40, cursorLimit becomes 20 + 70 = 90.
            cursorLimit += (areaHeight - cursorLimit - messageHeight) >> 1;
        }
        // The list starts 8 px below the message.
        cursorY = cursorLimit + messageHeight + 8;
        centerText = centered;
    }

    private static void drawMessage(Graphics g) {
        int y = cursorLimit;
        int i = 0;
        while (i < labelTexts.length) {
            if (centerText) {
                GameCanvas.drawText(g, labelTexts[i], centerX, y);
            } else {
                GameCanvas.drawDebugText(g, labelTexts[i], areaLeft, y);
            }
            i++;
            // The step must match the lineHeight + 2 used to compute messageHeight, or the list
            // placed at cursorY would overlap the message.
            y += GameCanvas.lineHeight + 2;
        }
    }

    private static void drawOptions(Graphics g) {
        int y = optionTop;
        int maxWidth = 0;
        int i = 0;
        while (i < animNames.length) {
            GameCanvas.drawText(g, animNames[i], centerX, y);
            int width = GameCanvas.stringWidth(animNames[i]);
            if (width > maxWidth) {
                maxWidth = width;
            }
            y += GameCanvas.lineHeight + 2;
            i++;
        }
        // Underlines the block under its widest option with a coloured line and a black line 1 px
        // below it. With centerX 120 and maxWidth 60, the lines run from x 89 to x 149.
        if (animNames.length > 0) {
            int left = centerX - (maxWidth >> 1) - 1;
            g.setClip(0, y, GameCanvas.screenWidth, y + 3);
            g.setColor(0xFFBB22);
            g.drawLine(left, y, left + maxWidth, y);
            g.setColor(0);
            y++;
            g.drawLine(left, y, left + maxWidth, y);
        }
    }

    public static void paint2(Graphics g) {
        boolean up = false;
        boolean down = false;
        
        if (!bossDefeated) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        
        // Computed on every paint. buildScreen reads the latest value to start screens 16 and 17
        // scrolling.
        bottomLimit = GameCanvas.screenHeight - (arrowHeight + 2);
        
        switch (screenId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 20:
            case 21:
            case 23:
            case 24:
                if (animNames != null) {
                    drawOptions(g);
                }
                if (labelTexts != null) {
                    drawMessage(g);
                }
                if (drawDelay >= 0) {
                    drawLabel(g, true);
                }
                if (bottomCursor >= 0) {
                    drawLabel(g, false);
                }
                
                int usedLines = 0;
                int y = cursorY;
                if (imageNames != null && imageNames.length > 0) {
                    int entry = firstLine;
                    // Shows whole entries only, starting at firstLine, while their wrapped lines
                    // fit in linesPerPage. lastVisible ends as the last fully shown entry, and the
                    // arrows are based on it.
                    while (entry < lastLineIndex) {
                        int start = lineStarts[entry];
                        int end = lineStarts[entry + 1];
                        int count = end - start;
                        
                        if (usedLines + count > linesPerPage) {
                            lastVisible = entry - 1;
                            break;
                        }
                        
                        usedLines += count;
                        
                        if (entry == cursorIndex) {
                            // The highlight starts 3 px above the text and covers every line of
                            // the entry. Two lines with lineHeight 12 give 15 + 14 = 29 px.
                            int boxHeight = GameCanvas.lineHeight + 3;
                            boxHeight += (count - 1) * (GameCanvas.lineHeight + 2);
                            g.setClip(areaLeft, y - 3, textWidth, boxHeight);
                            g.setColor(0x225533);
                            g.fillRect(areaLeft, y - 3, textWidth, boxHeight);
                        }
                        
                        int line = start;
                        while (line < end) {
                            if (entry == cursorIndex) {
                                GameCanvas.stringWidth(imageNames[line]);
                            }
                            GameCanvas.drawText(g, imageNames[line], centerX, y);
                            y += GameCanvas.lineHeight + 2;
                            line++;
                        }
                        
                        // The clip was narrowed for the highlight and is widened again before the
                        // next entry is drawn.
                        if (entry == cursorIndex) {
                            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        }
                        
                        y += 2;
                        entry++;
                        lastVisible = lastLineIndex - 1;
                    }
                    
                    boolean up2 = firstLine > 0;
                    boolean down2 = lastVisible < lastLineIndex - 1;
                    // The argument order is down, then up.
                    drawClippedImage(g, down2, up2);
                }
                break;
            
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 22:
                if (animNames != null) {
                    drawOptions(g);
                }
                if (labelTexts != null) {
                    drawMessage(g);
                }
                if (drawDelay >= 0) {
                    drawLabel(g, true);
                }
                if (bottomCursor >= 0) {
                    drawLabel(g, false);
                }
                
                int yPos = cursorY;
                if (screenId == 16 || screenId == 17) {
                    yPos += scrollOffset;
                }
                
                // Draws fixed lines from menuPosition down until the next line would cross limY.
                // The up arrow shows only when the list does not start at its first line.
                int n = menuPosition;
                listAtEnd = false;
                if (n > 0) {
                    up = true;
                }
                down = true;
                int limY = bottomLimit - GameCanvas.lineHeight;
                
                // The scrolling screens use nearly the full screen height and draw no arrows.
                if (screenId == 16 || screenId == 17) {
                    limY = GameCanvas.screenHeight - (GameCanvas.lineHeight + 2);
                    limY -= 5;
                }
                
                while (n < itemLabels.length && yPos + GameCanvas.lineHeight < limY) {
                    // Scrolling screens skip lines that are still above the text area
                    if (screenId == 16 || screenId == 17) {
                        if (yPos < cursorY) {
                            yPos += GameCanvas.lineHeight + 2;
                            n++;
                            continue;
                        }
                    }
                    
                    if (itemCentered) {
                        GameCanvas.drawText(g, itemLabels[n], centerX, yPos);
                    } else {
                        GameCanvas.drawDebugText(g, itemLabels[n], areaLeft, yPos);
                    }
                    
                    n++;
                    yPos += GameCanvas.lineHeight + 2;
                }
                
                // yPos still above cursorY means every line has scrolled out of view. buildScreen
                // acts on this flag.
                if (yPos < cursorY) {
                    overflowed = true;
                }
                // The down arrow is dropped once the last label has been reached. listAtEnd
                // records the same fact.
                if (n == itemLabels.length) {
                    down = false;
                    listAtEnd = true;
                }
                
                if (screenId == 16 || screenId == 17) {
                    break;
                }
                
                drawClippedImage(g, down, up);
                break;
        }
    }

    private static final void drawBackground(Graphics g) {
        int clipHeight = GameCanvas.screenHeight - 0 - 0;
        g.setClip(0, 0, GameCanvas.screenWidth, clipHeight);
        
        if (bgTileWidth != 0 && bgImage != null) {
            // bgOffsetX and maxScroll are 8-bit fixed point, so 0x1280 becomes x 18. A positive
            // start is moved back one tile so the left edge is covered too.
            int x = bgOffsetX >> 8;
            if (x > 0) {
                x -= bgTileWidth;
            }
            // Any gap above the tiled strip is filled with bgFillColor, and any gap below it with
            // bgLineColor. The fill heights are larger than needed and are cut by the clip.
            int y = bgOffsetY - GameCanvas.spareValue;
            if (y > 0) {
                g.setColor(bgFillColor);
                g.fillRect(0, 0, GameCanvas.screenWidth, y);
            }
            while (x < GameCanvas.screenWidth) {
                g.drawImage(bgImage, x, y, Graphics.TOP | Graphics.LEFT);
                x += bgTileWidth;
            }
            if (y + bgHeight < GameCanvas.screenHeight - 0 - 0) {
                g.setColor(bgLineColor);
                g.fillRect(0, y + bgHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - 0 - 0);
            }
            // The second tiled layer is skipped when bgFlipped is set or its tile width is 0.
            if (!bgFlipped && fgTileWidth != 0) {
                x = maxScroll >> 8;
                if (x > 0) {
                    x -= fgTileWidth;
                }
                y = fgOffsetY - GameCanvas.spareValue;
                while (x < GameCanvas.screenWidth) {
                    g.drawImage(backgroundImage, x, y, Graphics.TOP | Graphics.LEFT);
                    x += fgTileWidth;
                }
            }
        } else {
            // Without a tile width or an image, the whole screen gets the plain fill colour.
            g.setColor(bgFillColor);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }
    
}
