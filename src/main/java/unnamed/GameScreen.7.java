/*
 * Drives a game screen canvas: it resets per-run state, lays out HUD messages, answers map queries
 * and turns menu choices into actions. Map positions are stored in 12-bit fixed point, as
 * setOffset and hitTestRegion show, while the tile scans work in whole rows. Menu input goes from
 * handleKey or processScript into resetItem, which reopens a menu by id, often after a settings
 * change has been saved with saveSlotB. Many calls go through parent, another GameScreen, for
 * tiles, screen changes and stacks. The shared bounds array is scratch space for both painting and
 * hit testing, so its contents last only until the next such call.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameScreen
extends GameCanvas
implements Renderable, Runnable, PlayerListener {
    public String[] menuLabels;
    private int count;
    private Object pendingObject;
    private long lastTick;
    /**
     * Raw bytes kept by the screen; no method in this class reads them.
     */
    private byte[] dataBuffer;
    private boolean jumpPressed;
    private int frameDelay;
    private byte[][] chunks;
    private boolean ready;
    /**
     * Holds the message panel that buildMessage creates. queueText reads its stat, so buildMessage
     * must have run before queueText is called.
     */
    private Sprite hudLayer;
    private StringBuffer textBuffer;
    private boolean bossFight;
    /**
     * Grows two elements at a time: a wrapped line array, then its int pair, so readers must take
     * the entries in pairs.
     */
    private Vector itemList;
    private Vector eventQueue;
    private int[] cameraOffset;
    private int angle;
    private boolean bonusOn;
    private int commandState;
    private boolean paused;
    private boolean running;
    private int introStep;
    private int stateIndex;
    private int tickCount;
    private int waitTime;
    private int layerDepth;
    private int actionCount;
    private int pendingAction;
    /**
     * Storage for enqueue. dropCount is the head slot and fxIndex is the number of live entries.
     */
    private int[] fxTable;
    private int dropCount;
    private int fxIndex;
    private int frameCount;
    private int[] bestScores;
    private int difficulty;
    public int levelIndex;
    public Sprite[] sprites;
    public int lastScore;
    public int choice;
    public int lastIndex;
    public Sprite[] buttons;
    public boolean musicOn;
    public int currentLevel;
    public int cellSize;
    public char[] labelChars;
    public int scrollX;
    public int scrollY;
    public boolean forceRedraw;
    public int cameraX;
    public int targetSlot;
    public int areaHeight;
    public boolean finished;
    public int chapter;
    public int deathCount;
    public int yOffset;
    public int moveCooldown;
    public Graphics graphics;
    public int busyCount;
    public int spriteCount;
    public short[] frameShorts;
    public byte[] byteTable;
    public boolean bossFight2;
    public int bgColor;
    public int checkpointCount;
    /**
     * Holds eight ints per checkpoint. Slot 2 selects a group of four values in checkpointY, and
     * slots 3 and 4 give the base position.
     */
    public int[] checkpointX;
    /**
     * Stores offset x, offset y, width and height for each group, read four at a time from slot 2
     * of checkpointX multiplied by four.
     */
    public int[] checkpointY;
    public int[] rowOffsets;
    public int bestCount;
    public int dashTime;
    public int ceilingHits;
    public int activeItem;
    public int actionCount2;
    public boolean airborne;
    public boolean bossPhase;
    public int comboCount;
    public Sprite current;
    public int cachedRows;
    public int blinkTime;
    public int charge;
    public boolean animating;
    public boolean canFire;
    public int focusedItem;
    public int charStart;
    public Sprite focusSprite;
    public int menuSelection;
    public int[] cellX;
    public int[] cellY;
    public boolean climbing;
    public int cursorX;
    public boolean blocked;
    /**
     * Fixed-point position with 12 fractional bits, as written by setOffset.
     */
    public int heroX;
    public int heroY;
    public boolean bossDefeated;
    public Menu dispatcher;
    public Renderable listener;
    public Sprite currentPanel;
    public int actionCode;
    /**
     * Four-int scratch rectangle shared by paintSplash and hitTestRegion. Both overwrite it, so
     * don't keep values in it across calls.
     */
    public int[] bounds;
    public int soundLevel;
    public int difficultyLevel;
    public GameScreen parent;
    public int width;
    public int height;

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24, boolean bl25, boolean bl26, boolean bl27, boolean bl28, boolean bl29, boolean bl30, boolean bl31) {
        // Ignores every argument and passes all-false flags to the 38-flag constructor, so the
        // flag values never change what gets built.
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24, boolean bl25, boolean bl26, boolean bl27, boolean bl28, boolean bl29, boolean bl30, boolean bl31, boolean bl32, boolean bl33, boolean bl34, boolean bl35, boolean bl36, boolean bl37, boolean bl38) {
        // The delegated call has to come first, as Java requires, so the two assignments below run
        // after the chained constructor has finished.
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.lastTick = 0L;
        this.bonusOn = false;
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24, boolean bl25, boolean bl26, boolean bl27, boolean bl28, boolean bl29, boolean bl30, boolean bl31, boolean bl32, boolean bl33, boolean bl34, boolean bl35, boolean bl36, boolean bl37) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24, boolean bl25, boolean bl26, boolean bl27, boolean bl28, boolean bl29, boolean bl30, boolean bl31, boolean bl32, boolean bl33, boolean bl34, boolean bl35, boolean bl36) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24, boolean bl25) {
        // Like the other flag-only constructors, it ignores its arguments. Only the number of
        // parameters decides which constructor is called next.
        this(false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5) {
        this(false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7) {
        this(false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9) {
        this(false, false, false, false, false, false, false);
    }

    /**
     * Sets jumpPressed but clears airborne and focusedItem before the overlay changes, so the new
     * overlay begins with no item focused.
     */
    public final void restart(int n, boolean bl) {
        this.jumpPressed = true;
        this.airborne = false;
        this.focusedItem = -1;
        this.setOverlay(n);
    }

    public final void paintSplash(Graphics graphics) {
        // Clears the whole canvas to black first, so nothing from the last frame shows around the
        // centred image.
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.width, this.height);
        int[] nArray = this.bounds;
        // Fills bounds with the size of entry 17; slots 2 and 3 are its width and height. The
        // centring below relies on these values.
        this.sprites[0].readEntry(17, nArray);
        // Centres the image on both axes. For example, width 240 and an entry 100 wide give x =
        // 120 - 50 = 70.
        this.sprites[0].paint(graphics, 17, -1, this.width / 2 - nArray[2] / 2, this.height / 2 - nArray[3] / 2, 0);
    }

    public final void showPageNumber() {
        // Turns the zero-based cell index into a one-based label, so index 0 shows as "1".
        char[][] cArrayArray = new char[][]{Integer.toString(this.parent.getCellIndex() + 1).toCharArray()};
        // Wraps the label to a width of 180 in the body font, then hands the first line to the
        // parent's text input.
        cArrayArray = this.layoutText(this.parent.bodyFont, Sprite.getCharBlock(131244), 180, cArrayArray);
        this.parent.startTextInput(cArrayArray[0], false);
    }

    public static final void collectGarbage() {
        System.gc();
    }

    public final void initPalette(Sprite sprite, int n, int n2, int n3, int n4) {
        int[] nArray = new int[]{-13095896, -9603706, -11579585};
    }

    public final void setOffset(int n, int n2) {
        // Shifting by 12 scales each coordinate by 4096. For example, setOffset(3, 5) stores 12288
        // and 20480.
        this.heroX = n << 12;
        this.heroY = n2 << 12;
    }

    public final void setup(int n, int n2, int n3, boolean bl) {
        this.bossFight = false;
        // The focus sprite is built once and kept for later setups, so only the first call reads
        // parent.buttons[20].
        if (this.focusSprite == null) {
            this.focusSprite = new Sprite(this.parent.buttons[20], 0, true);
        }
        this.canFire = bl;
        this.animating = false;
        this.actionCount = 0;
        this.jumpPressed = false;
        this.airborne = false;
        this.focusedItem = -1;
        this.cachedRows = 0;
        this.bossFight2 = false;
        this.climbing = false;
        this.menuSelection = 0;
        // New four-int arrays replace the old ones, so no state from an earlier run carries over.
        this.cameraOffset = Sprite.newFourInts();
        this.cellX = Sprite.newFourInts();
        this.cellY = Sprite.newFourInts();
        this.pendingAction = 0;
        this.charStart = 0;
        this.blinkTime = n2;
        this.charge = n3;
        // Stored in the same fixed point as the positions; zero stays zero after the shift.
        this.angle = 0 << 12;
        this.introStep = 1;
        // Press state is cleared before the menu state is set, so a key held from the previous run
        // can't act on the new menu.
        this.clearPressState();
        this.setMenuState(n);
    }

    public final void buildMessage(int n, int n2, char[] cArray, char[] cArray2, int n3, char[] cArray3, int n4) {
        // A new panel replaces the old one on every call, which drops any text queued on the
        // previous panel.
        this.hudLayer = new Sprite(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        int[] nArray = this.hudLayer.getHeader();
        nArray[0] = n;
        nArray[1] = n2;
        // Slots 5 and 6 start at -1, while slots 0 and 1 hold the two sizes that were passed in.
        nArray[5] = -1;
        nArray[6] = -1;
        this.hudLayer.resetCounters();
        // Body text is optional. With null, no char blocks are split and the panel gets null
        // blocks.
        this.hudLayer.setCharBlocks(cArray == null ? null : this.splitLines(cArray, null, n2, n, -1, true));
        this.hudLayer.setPrimaryText(cArray2, n3);
        this.hudLayer.setSecondaryText(cArray3, n4);
        this.hudLayer.setExtra(null);
    }

    public final void queueText(int n, int n2, char[] cArray, char[][] cArrayArray, int n3) {
        // Wraps using the current panel's stat as a width, so buildMessage must have been called
        // before this; if it hasn't, hudLayer is null.
        cArrayArray = this.splitLines(cArray, cArrayArray == null ? null : cArrayArray, this.hudLayer.getStat1(), n, n2, false);
        if (this.itemList == null) {
            // The list is created lazily with room for one line-and-pair entry.
            this.itemList = new Vector(2);
        }
        this.itemList.addElement(cArrayArray);
        // The pair stored after the lines keeps n2 and n3 for whoever later reads them.
        this.itemList.addElement(new int[]{n2, n3});
    }

    public final void handleKey(Sprite sprite, int n) {
        int n2 = this.getCurrentIndex();
        // On screens 1 to 7, only the listed key codes reopen an item; every other code does
        // nothing.
        if (n2 == 1 || n2 == 2 || n2 == 3 || n2 == 4 || n2 == 5 || n2 == 6 || n2 == 7) {
            if (n == 18 || n == 17 || n == 19 || n == 14 || n == 15) {
                this.resetItem(n);
                return;
            }
            if (n == 35 || n == 36 || n == 37 || n == 42 || n == 52 || n == 53) {
                this.resetItem(n);
                return;
            }
        } else if ((n2 == 8 || n2 == 10) && (n == 18 || n == 17)) {
            this.resetItem(n);
        }
    }

    public final int findLineEnd(int n, int n2) {
        int n3;
        // The incoming x is fixed point and is turned into a tile column before any tile is read.
        n = GameScreen.fromFixed(n);
        if (this.parent.activeEnemy >= 0) {
            // Scans upward from the bottom row, four rows per map-height unit, and stops at row 1
            // because each test also reads the row above.
            for (n3 = this.parent.mapHeight * 4 - 1; n3 > 0; --n3) {
                int n4 = this.parent.getTile(n, n3);
                // With an active enemy, tiles 40 and 41 also count as floor, but only a row above
                // equal to 0 counts as empty.
                if ((n4 == 26 || n4 == 27 || n4 == 20 || n4 == 21 || n4 == 40 || n4 == 41) && 0 == this.parent.getTile(n, n3 - 1)) {
                    // Returns the first match from the bottom, turned into fixed point one unit
                    // before the row plus n2.
                    return GameScreen.toFixed(n3 + n2) - 1;
                }
            }
        } else {
            for (n3 = this.parent.mapHeight * 4 - 1; n3 > 0; --n3) {
                int n5 = this.parent.getTile(n, n3);
                if (n5 == 26 || n5 == 27 || n5 == 20 || n5 == 21) {
                    int n6 = this.parent.getTile(n, n3 - 1);
                    // With no active enemy, tiles 40 and 41 count as open space above a floor tile
                    // rather than as floor.
                    if (n6 == 0 || n6 == 40 || n6 == 41) {
                        return GameScreen.toFixed(n3 + n2) - 1;
                    }
                }
            }
        }
        // Returns 0 when no column entry matches, so callers can't tell that result apart from a
        // real hit at fixed value 1.
        return 0;
    }

    // Appends to a ring buffer that grows by ten slots when full.
    private void enqueue(int n) {
        int n2;
        // A count of zero rebuilds the buffer at ten slots and resets the head and frameCount,
        // which throws away the old array.
        if (this.fxIndex == 0) {
            this.fxTable = new int[10];
            this.dropCount = 0;
            this.frameCount = 0;
        }
        // When full, the live entries are copied out in order from the head. For example, length
        // 10 with head 3 copies slots 3 to 9 to 0 to 6, then slots 0 to 2 to 7 to 9.
        if (this.fxIndex == (n2 = this.fxTable.length)) {
            int[] nArray = new int[n2 + 10];
            int n3 = n2 - this.dropCount;
            System.arraycopy(this.fxTable, this.dropCount, nArray, 0, n3);
            System.arraycopy(this.fxTable, 0, nArray, n3, this.dropCount);
            this.fxTable = nArray;
            n2 += 10;
            this.dropCount = 0;
        }
        // New entries go count slots after the head, wrapping around. After the growth above, head
        // 0 and count 10 in 20 slots writes to slot 10.
        int n4 = (this.dropCount + this.fxIndex) % n2;
        this.fxTable[n4] = n;
        ++this.fxIndex;
        // frameCount goes up with every enqueue and is only reset when the buffer is rebuilt.
        ++this.frameCount;
    }

    private void setCommand(int n) {
        if (this.blocked) {
            // While blocked, every command is turned into -1, which takes the clearing path below.
            n = -1;
        }
        this.comboCount = n;
        this.bossPhase = true;
        if (this.comboCount == -1) {
            this.bossPhase = false;
            // A command of -1 clears bossPhase and moves the scroll position to 2.
            this.setScrollPos(2, true);
        }
    }

    // Returns -858993460 when no region is hit.
    public final int hitTestRegion(int n, int n2, int n3, int n4) {
        int[] nArray = this.bounds;
        int n5 = 0;
        // Cell index 1 checks only group-0 checkpoints, and indexes 2 and 3 allow groups up to 1.
        // Any other index ends the test at once.
        if (this.parent.getCellIndex() != 1) {
            if (this.parent.getCellIndex() == 2 || this.parent.getCellIndex() == 3) {
                n5 = 1;
            } else {
                return -858993460;
            }
        }
        for (int i = 0; i < this.checkpointCount; ++i) {
            // Skips checkpoints whose slot 7, 0 or 5 is zero, and those whose group is higher than
            // the current limit.
            if (this.checkpointX[i * 8 + 7] == 0 || this.checkpointX[i * 8 + 0] == 0 || this.checkpointX[i * 8 + 5] == 0 || this.checkpointX[i * 8 + 2] > n5) continue;
            int n6 = n2 + n4;
            int n7 = this.checkpointX[i * 8 + 2] * 4;
            // The + is evaluated before the <<, so the base and offset are added first and then
            // shifted. For example, 10 + 2 gives 12 << 12 = 49152.
            nArray[0] = this.checkpointX[i * 8 + 3] + this.checkpointY[n7 + 0] << 12;
            nArray[1] = this.checkpointX[i * 8 + 4] + this.checkpointY[n7 + 1] << 12;
            nArray[2] = this.checkpointY[n7 + 2] << 12;
            nArray[3] = this.checkpointY[n7 + 3] << 12;
            int n8 = n + n3;
            // Hits need the probe x, n + n3, within the rectangle's horizontal span, and the top
            // edge between n2 and n2 + n4.
            if (n8 < Sprite.getX(nArray) || n8 > Sprite.rightEdge(nArray) || n2 > Sprite.getY(nArray) || n6 < Sprite.getY(nArray)) continue;
            // Returns one fixed-point unit above the rectangle's top edge, from the first
            // checkpoint that matches in index order.
            return Sprite.getY(nArray) - 1;
        }
        return -858993460;
    }

    private void processScript() {
        // The stat chosen by the panel's stat2 index decides the path: -3 does nothing, -1
        // dispatches on actionCode, and any other value opens that item directly.
        int n = this.currentPanel.getStats()[this.currentPanel.getStat2()];
        if (n == -3) {
            return;
        }
        if (n != -1) {
            this.resetItem(n);
            return;
        }
        Sprite sprite = this.currentPanel;
        int n2 = this.actionCode;
        int n3 = this.getCurrentIndex();
        // Screens 6 and 7 share one command table, in which n4 is the panel's current stat, used
        // as the highlighted option.
        if (n3 == 6 || n3 == 7) {
            int n4 = sprite.getCurrentStat();
            switch (n2) {
                case 6: {
                    if (n4 == 0) {
                        this.chapter = 1;
                        this.deathCount = this.currentLevel;
                        this.difficultyLevel = this.cellSize;
                        this.resumeGame();
                    }
                    return;
                }
                case 12: {
                    this.initGame();
                    this.saveSlotB(-1);
                    this.saveSlotA(-1);
                    this.resetItem(6);
                    return;
                }
                case 25: {
                    this.chapter = 1;
                    // Group indexes cover four levels each. For example, stat2 2 gives 8; with
                    // currentLevel 9 it opens 26, with 8 it opens 28, and with 13 it opens 23.
                    this.deathCount = sprite.getStat2() * 4;
                    // With no current level, item 28 is opened without any group check.
                    if (this.currentLevel == -1) {
                        this.resetItem(28);
                    } else if (this.deathCount / 4 == this.currentLevel / 4) {
                        if (this.deathCount == this.currentLevel) {
                            this.deathCount = this.currentLevel;
                            this.resetItem(28);
                        } else {
                            this.resetItem(26);
                        }
                    } else {
                        this.resetItem(23);
                    }
                    return;
                }
                case 26: {
                    if (n4 == 0) {
                        this.chapter = 1;
                        this.deathCount = this.currentLevel;
                        this.difficultyLevel = this.cellSize;
                        this.resetCursor();
                        this.parent.replaceScreen(10);
                    } else if (n4 == 1) {
                        this.resetItem(23);
                    }
                    return;
                }
                case 27: {
                    if (n4 != 1) {
                        this.chapter = 0;
                        int n5 = sprite.getStat2();
                        int n6 = 0;
                        int n7 = 0;
                        // Picks the n5-th index from 0 to 11 that isn't an edge. If only 0 and 1
                        // are edges, n5 = 2 stops at 4. If nothing matches, the loop leaves n6 at
                        // 12.
                        while (n6 <= 11) {
                            if (!this.parent.isEdgeIndex(n6)) {
                                if (n7 == n5) {
                                    break;
                                }
                                ++n7;
                            }
                            ++n6;
                        }
                        this.deathCount = n6;
                        this.resetItem(28);
                    }
                    return;
                }
                case 28: {
                    // Chapter 1 treats stat2 as a view scale; otherwise it sets the difficulty
                    // level.
                    if (this.chapter == 1) {
                        this.setViewScale(sprite.getStat2());
                    } else {
                        this.difficultyLevel = sprite.getStat2();
                    }
                    if (this.chapter == 1 && this.hasPendingUpgrade() && !this.bossDefeated) {
                        this.labelChars = this.getName(false);
                    }
                    if (this.chapter == 1) {
                        // Only chapter 1 makes the chosen deathCount the current level, and this
                        // happens before the game resumes.
                        this.currentLevel = this.deathCount;
                    }
                    this.resetCursor();
                    this.resumeGame();
                    return;
                }
                case 22: {
                    if (this.isNetworked()) {
                        // Only runs when networked. The slot is restored before the screen changes
                        // and before settings are saved.
                        GameScreen.restoreSlot(n4);
                        this.parent.replaceScreen(12);
                        this.saveSlotB(-1);
                    }
                    return;
                }
                case 0: {
                    if (this.isNetworked()) {
                        GameScreen.restoreSlot(n4);
                        this.saveSlotB(-1);
                        this.parent.replaceScreen(13);
                    }
                    return;
                }
                case 3: 
                case 4: 
                case 5: {
                    this.handleCommand(n2);
                    return;
                }
                case 7: {
                    if (this.isNetworked() && n4 == 0) {
                        this.resetItem(22);
                        return;
                    }
                    if (n4 == 1) {
                        // Each toggle is saved and then the same item is reopened, so the menu
                        // shows the new value.
                        this.setFlag1(!this.hasFlagSet(1));
                        if (this.hasFlagSet(1)) {
                            // When the flag ends up set, sound 0 plays if menuLabels[0] and entry
                            // 0 allow it, otherwise sound 1 if menuLabels[1] allows it. When
                            // cleared, item 0 is refreshed.
                            if (this.menuLabels[0] != "" && this.hasEntry(0)) {
                                this.playSound(0, 0);
                            } else if (this.menuLabels[1] != "") {
                                this.playSound(1, 1);
                            }
                        } else {
                            this.refreshItem(0);
                        }
                        this.saveSlotB(-1);
                        this.resetItem(n2);
                        return;
                    }
                    if (n4 == 2) {
                        this.setFlag2(!this.hasFlagSet(2));
                        if (this.hasFlagSet(2)) {
                            this.vibrate2(200);
                        }
                        this.saveSlotB(-1);
                        this.resetItem(n2);
                        return;
                    }
                    if (n4 == 3) {
                        return;
                    }
                    if (n4 == 4) {
                        // Cycles through three levels, so 2 goes back to 0.
                        this.soundLevel = (this.soundLevel + 1) % 3;
                        this.saveSlotB(-1);
                        this.resetItem(n2);
                        return;
                    }
                    if (n4 == 5) {
                        this.musicOn = !this.musicOn;
                        this.saveSlotB(-1);
                        this.resetItem(n2);
                        return;
                    }
                    if (n4 == 8) {
                        this.finished = !this.finished;
                        this.saveSlotB(-1);
                        this.resetItem(n2);
                        return;
                    }
                    return;
                }
                case 1: {
                    this.setFlag1(n4 == 0);
                    // The && skips saveSlotB when saveSlotA fails, and either failure opens item
                    // 29.
                    if (this.saveSlotA(-1) && this.saveSlotB(-1)) {
                        if (this.hasPendingUpgrade()) {
                            this.resetItem(31);
                            // With no stored name, a text entry for item 30 is started. lastIndex
                            // records 30 before the dispatcher starts.
                            if (this.getName(false) == null || this.getName(false).length == 0) {
                                this.selectOption(30, true);
                                this.lastIndex = 30;
                                this.dispatcher.begin(this.listener);
                                return;
                            }
                            return;
                        } else {
                            this.resetItem(3);
                            return;
                        }
                    } else {
                        this.resetItem(29);
                        return;
                    }
                }
                case 29: {
                    if (this.hasPendingUpgrade()) {
                        if (this.getName(false).length == 0) {
                            this.setMode(31);
                            this.dispatcher.begin(this.listener);
                        } else {
                            this.resetItem(31);
                        }
                    } else {
                        this.resetItem(3);
                    }
                    return;
                }
                case 14: 
                case 17: 
                case 18: 
                case 19: {
                    return;
                }
                case 15: {
                    // When ready, the target slot is cleared and item 25 opens; otherwise the stat
                    // is clamped and the same item reopens.
                    if (this.isReady()) {
                        this.targetSlot = -1;
                        this.resetItem(25);
                        return;
                    }
                    this.clampStat();
                    this.resetItem(n2);
                    return;
                }
                default: {
                    // Every other command needs a pending upgrade; without one the method only
                    // returns.
                    if (!this.hasPendingUpgrade()) break;
                    switch (n2) {
                        case 31: {
                            n2 = 3;
                            this.bossDefeated = false;
                            break;
                        }
                        case 32: {
                            if (n4 == 0) {
                                n2 = 33;
                                break;
                            }
                            this.resetItem(3);
                            this.bossDefeated = true;
                            return;
                        }
                        case 38: {
                            this.sendPending();
                            this.choice = n4;
                            // Stores the option, then fetches with 10 - n4, so option 0 asks for
                            // 10 and option 3 asks for 7.
                            this.dispatcher.fetch(10 - n4, null, this.listener);
                            this.setMode(38);
                            return;
                        }
                        case 43: {
                            if (n4 == 1) {
                                n2 = 38;
                                break;
                            }
                            if (n4 == 0) {
                                this.sendPending();
                                this.dispatcher.send("", 0, this.listener);
                                this.setMode(42);
                                return;
                            }
                            if (n4 == 3) {
                                this.sendPending();
                                this.dispatcher.query(this.listener);
                                this.setMode(45);
                                return;
                            }
                            if (n4 != 2) return;
                            StringBuffer stringBuffer = new StringBuffer();
                            // Builds one address from two application properties joined in order,
                            // then opens it.
                            stringBuffer.append(((MIDlet)AppContext.getMidlet()).getAppProperty("PCS-Game-Lobby-URI"));
                            stringBuffer.append(((MIDlet)AppContext.getMidlet()).getAppProperty("PCS-Game-Main"));
                            this.openUrl(stringBuffer.toString());
                            return;
                        }
                        case 52: 
                        case 53: {
                            // When ready, 52 and 53 open item 25. Otherwise they fall through and
                            // clamp the stat like the cases below.
                            if (this.isReady()) {
                                n2 = 25;
                                break;
                            }
                        }
                        case 35: 
                        case 36: 
                        case 37: 
                        case 42: {
                            this.clampStat();
                            break;
                        }
                        default: {
                            return;
                        }
                    }
                    // Commands that reach this point reopen n2, which may have been changed to 3,
                    // 33, 38 or 25 above.
                    this.resetItem(n2);
                    return;
                }
            }
            return;
        }
        // Screen 8 has its own table. Settings changes there keep n2 at 47 so the same menu
        // reopens after saving.
        if (n3 == 8) {
            int n4 = sprite.getCurrentStat();
            switch (n2) {
                case 17: 
                case 18: {
                    this.clampStat();
                    break;
                }
                case 47: {
                    if (n4 == 0) {
                        this.pollEvents();
                        return;
                    }
                    if (n4 == 2) {
                        this.setFlag1(!this.hasFlagSet(1));
                        if (this.hasFlagSet(1) && this.menuLabels[1] != "") {
                            this.playSound(1, 0);
                        }
                        n2 = 47;
                        this.saveSlotB(-1);
                        break;
                    }
                    if (n4 == 4) {
                        // On this screen the music toggle flips the parent's flag instead of this
                        // object's.
                        this.parent.musicOn = !this.parent.musicOn;
                        this.saveSlotB(-1);
                        n2 = 47;
                        break;
                    }
                    if (n4 == 3) {
                        this.setFlag2(!this.hasFlagSet(2));
                        if (this.hasFlagSet(2)) {
                            this.vibrate2(200);
                        }
                        this.saveSlotB(-1);
                        n2 = 47;
                        break;
                    }
                    return;
                }
                case 48: {
                    this.parent.popStack(false);
                    this.parent.resetCursor();
                    this.parent.replaceScreen(11);
                    return;
                }
                case 49: {
                    this.resetState2();
                    this.decayLevel();
                    this.parent.forceRedraw = true;
                    this.parent.popStack(true);
                    GameScreen gameScreen = this.parent;
                    // The old best-score entry for the parent's difficulty is read before it is
                    // overwritten with 2, so changeState gets both the old and new values.
                    int n8 = gameScreen.bestScores[gameScreen.difficulty];
                    gameScreen.bestScores[gameScreen.difficulty] = 2;
                    gameScreen.changeState(n8, 2);
                    return;
                }
                default: {
                    return;
                }
            }
            this.resetItem(n2);
            return;
        }
        // Screen 14 has no command table and only updates its frame.
        if (n3 == 14) {
            this.updateFrame();
        }
    }
}
