package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class MenuCanvas extends GameCanvas implements CanvasListener, Runnable, PlayerListener {

    // ---- instance fields ----
    private volatile int state;
    public volatile boolean running;
    public short[] frameHeights;
    public short[] effectData;
    public String[] menuLabels;
    private int mode;
    private int[] counts;
    private long lastTick;
    private char[][] textLines;
    private byte[] frameLock;
    private boolean paused2;
    private long frameTime;
    private Vector pendingEvents;
    private Object lock;
    private boolean capsLock;
    private int count;
    private boolean active2;
    private boolean paused3;
    private int pendingAction;
    private int cursorA;
    private int avatarId;
    private int awaitCount;
    public Image backgroundImage;
    public boolean exitRequested;
    public Sprite[] sprites;
    public int anchorX;
    public int baseX;
    public int cameraY;
    public int cameraX;
    public Sprite[] buttons;
    public int scrollY;
    public int stepCount;
    public int[] cellIndices;
    public int activeMenu;
    public int[][] colorGrid;
    public int[] intTable;
    public char[] charBuffer;
    public int healthMax;
    public int activeItem;
    public int[] dropTable;
    public int chapter;
    public int deathCount;
    public int mapHeight;
    public int cellWidth;
    public int cellHeight;
    public int activeEnemy;
    public Sprite[] entities;
    public int bonusA2;
    public char[] bannerChars;
    public int bonusB2;
    public int cameraX3;
    public int laneOffset;
    public int bandStart;
    public int bestCount;
    public int flagA;
    public int coinTotal;
    public int flagC;
    public int flagD;
    public short[] attributeTable;
    public int[] flags;
    public int airTime;
    public int animOffset;
    public int aimCurrent;
    public Sprite current;
    public boolean drawingMenu;
    public char[] bossChars;
    public int actionCode;
    public int[] flags2;
    public MenuCanvas parent;
    public int width;
    public int height;

    // ---- constructors ----

    public MenuCanvas(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.chapter = 0;
        this.deathCount = 0;
        this.cameraX3 = 0;
        this.laneOffset = 0;
        this.bandStart = -1;
        short[][] ss = new short[][]{parseShortArray(35, ""),parseShortArray(25, ""),parseShortArray(30, ""),parseShortArray(25, "")};
    }

    public MenuCanvas(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.awaitCount = -1;
        this.cursorA = 0;
        this.pendingEvents = new Vector();
        this.textLines = new char[3][];
        this.allocBuffers();
        this.addLine("");
        this.addLine("");
        this.running = true;
    }

    public MenuCanvas(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.frameLock = new byte[0];
        this.frameTime = (long)-1;
        this.state = 0;
    }

    public MenuCanvas(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27, boolean flag28) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MenuCanvas(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27, boolean flag28, boolean flag29, boolean flag30, boolean flag31, boolean flag32, boolean flag33, boolean flag34) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.width = ((Displayable)this).getWidth();
        this.height = ((Displayable)this).getHeight();
    }

    public MenuCanvas(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27, boolean flag28, boolean flag29) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MenuCanvas(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public MenuCanvas(boolean flag1, boolean flag2, boolean flag3) {
        this(false);
        this.exitRequested = true;
        this.sprites = new Sprite[8];
        this.anchorX = -1;
    }

    public MenuCanvas(boolean flag1) {
        this(false, false);
    }

    // ---- methods ----

    public final void setFlag1(boolean on) {
        setFlagsAndVibrate(1, on);
    }

    public final void setFlag2(boolean on) {
        setFlagsAndVibrate(2, on);
    }

    public final void resetItem(int i) {
        selectOption(i, false);
    }

    public final void refreshItem(int i) {
        handleSlotEvent(i, true);
    }

    public final void keyReleased(int code) {
        this.setKeyState(code, 2);
    }

    public final void clearSlot(int i) {
        this.dropTable[i] = 1;
    }

    public final void setValue(int i, int v) {
        this.counts[i] = v;
    }

    public final void applyItems() {
        this.releaseArray(this.buttons);
    }

    public final int getParentCount() {
        return this.parent.cameraX2;
    }

    public final void setTimerDone() {
        this.bandStart = 2999;
    }

    /**
     * Scales by 12/16.
     *
     * @param v input value
     * @return v*12/16
     */
    public static int toTwelfths(int v) {
        return v * 12 / 16;
    }

    /**
     * Scales by 12/4 and shifts into 12-bit fixed point.
     *
     * @param v input value
     * @return (v*12/4) &lt;&lt; 12
     */
    public static int toFixed(int v) {
        return v * 12 / 4 << 12;
    }

    /**
     * Identical to {@link #toFixed(int)}.
     *
     * @param v input value
     * @return (v*12/4) &lt;&lt; 12
     */
    public static int toFixedAlt(int v) {
        return v * 12 / 4 << 12;
    }

    /**
     * Scales by 4/12 and shifts out of 12-bit fixed point.
     *
     * @param v input value
     * @return (v*4/12) &gt;&gt; 12
     */
    public static int fromFixed(int v) {
        return v * 4 / 12 >> 12;
    }

    /**
     * Identical to {@link #fromFixed(int)}.
     *
     * @param v input value
     * @return (v*4/12) &gt;&gt; 12
     */
    public static int fromFixedAlt(int v) {
        return v * 4 / 12 >> 12;
    }

    public static final int fixedToInt(int v) {
        return v >> 12;
    }

    public static final int intToFixed(int v) {
        return v << 12;
    }

    public final int scaleX(int v) {
        return toTwelfths(v);
    }

    public final int scaleXAlt(int v) {
        return toTwelfths(v);
    }

    public final int scaleHeight(int v) {
        return (v * this.height + 0) / 320;
    }

    public final int scaleWidth(int v) {
        return (v * this.width + 0) / 240;
    }

    public final int getTableB(int i) {
        return this.effectData[i];
    }

    public final int getTableA(int i) {
        return this.frameHeights[i];
    }

    public final int getChar(int i) {
        return this.flags2[i];
    }

    public final int getValue(int i) {
        return this.counts[i];
    }

    public static final int fixedMul(int a, int b) {
        return a * b >> 12;
    }

    public static int fixedLength(int dx, int dy) {
        return Math.max(Math.abs(dx), Math.abs(dy)) / 12288 + 1;
    }

    // Angle of (x, -y); a full turn is 25735 in 12-bit fixed point.
    public static int fixedAngle(int x, int y) {
        int neg_y = -y;
        if(x == 0 && neg_y == 0) {
            return 0;
        }
        if(Math.abs(x) >= Math.abs(neg_y)) {
            int angle = mixHash(fixedDiv(neg_y, x));
            if(x > 0) {
                return neg_y >= 0?angle:25735 + angle;
            } else {
                return 12867 + angle;
            }
        } else {
            int angle = mixHash(fixedDiv(x, neg_y));
            return neg_y > 0?6433 - angle:19299 - angle;
        }
    }

    // Polynomial sine approximation; the angle is folded into the first quadrant.
    public static int sinFixed(int v) {
        int angle = (v + 25735000) % 25735;
        int sign = 1;
        if(angle > 6433 && angle <= 12867) {
            angle = 12867 - angle;
        } else if(angle > 12867 && angle <= 19300) {
            sign = -1;
            angle -= 12867;
        } else if(angle > 19300) {
            sign = -1;
            angle = 25734 - angle;
        }

        int square = fixedMul(angle, angle);
        return sign * fixedMul(fixedMul(fixedMul(31, square) - 680, square) + 4096, angle);
    }

    // Polynomial cosine approximation; the angle is folded into the first quadrant.
    public static int cosFixed(int v) {
        int sign = 1;
        int angle = (v + 25735000) % 25735;
        if(angle > 6433 && angle <= 12867) {
            angle = 12867 - angle;
            sign = -1;
        } else if(angle > 6433 && angle <= 19300) {
            sign = -1;
            angle -= 12867;
        } else if(angle > 19300) {
            angle = 25734 - angle;
        }

        int square = fixedMul(angle, angle);
        return (fixedMul(fixedMul(145, square) - 2034, square) + 4096) * sign;
    }

    public final int findFreeSlot(int i) {
        for(i = i + 1; this.isEdgeIndex(i); ++i) {
            if(i >= 11) {
                return -1;
            }
        }

        return i;
    }

    private void clearGroup(int group) {
        int slot;
        switch(group) {
            case 0:
                for(slot = 0; slot < 1; ++slot) {
                    if(this.hasEntry(slot)) {
                        this.unloadSlot(slot);
                    }
                }
                return;
            case 1:
                for(slot = 1; slot < 2; ++slot) {
                    if(this.hasEntry(slot)) {
                        this.unloadSlot(slot);
                    }
                }
                return;
            case 2:
                for(slot = 2; slot < 9; ++slot) {
                    if(this.hasEntry(slot)) {
                        this.unloadSlot(slot);
                    }
                }
                return;
            case 3:
                for(slot = 9; slot < 29; ++slot) {
                    if(this.hasEntry(slot)) {
                        this.unloadSlot(slot);
                    }
                }
                return;
            default:
        }
    }

    public final char[] getName(boolean shorten) {
        if(this.bossChars == null) {
            this.bossChars = new char[0];
        }

        char[] name = this.bossChars;
        if(shorten && name.length > 12) {
            name = new char[12];
            System.arraycopy(this.bossChars, 0, name, 0, 12);
            System.arraycopy("".toCharArray(), 0, name, 9, 3);
        }

        return name;
    }

    public final void update(long first, long second) {
        if(this.currentScreen() == 6 && this.actionCode > 5 && (this.actionCode < 30 || this.actionCode > 37) && this.menuLabels[0] != "" && this.hasEntry(0)) {
            this.playSound(0, 0);
        }

    }

    public final void release() {
        synchronized(this.frameLock) {
            switch(this.state) {
                case 1:
                    this.state = 3;
                    return;
                case 3:
                    return;
                default:
                    this.state = 0;
                    this.frameLock.notifyAll();
                    return;
            }
        }
    }
}
