/*
 * Implements one multipurpose game object whose behaviour is held in the integer array `state` and
 * the object slots set through `setSlot`. Different constructors configure it as a moving actor,
 * an animation-data holder, a layer list or a plain item list. For actors, `setAction` and
 * `setMotion` choose an action, start frame, play mode and timing base. `advanceFrames` then steps
 * frames against the current `GameScreen`'s `shakeTimer`, while `updateMotion` integrates
 * fixed-point position and velocity. The paint methods turn `state[14]`/`state[15]` into screen
 * coordinates using `world.scrollX`. The static helpers load streams and images either from a
 * plain path or from a packed chunk reference, and `world` and `flags` are shared by every
 * instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite implements Renderable {

    private Vector items;

    private static int[] buffer;

    public static final short[] frameTable;

    private static Hashtable cache;

    private static Vector entries;

    private static int counter;

    private static char[] charBuf;

    private static short[] shortBuf;

    /**
     * Indexed by `state[92]` in `getRunSpeed`; the entry becomes an action id.
     */
    public static short[] moveTable;

    /**
     * Indexed by `state[92]` in `getJumpSpeed`; the entry becomes an action id.
     */
    public static short[] extents;

    public static int[] counters;

    public static GameScreen world;

    public int[] state;

    public Object[] slots;

    /**
     * Shared scratch rectangle that `getWorldPos` fills and returns, so each call overwrites the
     * previous result.
     */
    public static int[] flags;

    /**
     * An `n` of 0 sets `state[87]` to 4096 and starts action 0, and an `n` of 1 sets -8192 and
     * starts action 2. Any other value returns before `setAction`, leaving the state as
     * `initState` left it.
     */
    public AnimatedSprite(int n, boolean bl) {
        this(12, 10, 1, false, false);
        this.state[24] = 0;
        this.state[60] = 0;
        this.state[19] = 0;
        this.state[88] = 0;
        this.initState();
        switch (n) {
            case 0: {
                this.state[87] = 4096;
                n = 0;
                break;
            }
            case 1: {
                this.state[87] = -8192;
                n = 2;
                break;
            }
            default: {
                return;
            }
        }
        this.setAction(n, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5) {
        this(10, 7, 3, false, false);
        this.state[24] = 1;
        this.state[60] = 0;
        // `getRunSpeed` also writes the facing flag `state[48]` before its table entry is used as
        // the action id.
        this.setAction(this.getRunSpeed(), 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7) {
        this(9, 7, 3, false, false);
        this.state[24] = 1;
        this.state[60] = 0;
        this.setAction(this.getJumpSpeed(), 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6) {
        this(11, 0, 0, false, false);
        this.state[24] = 1;
        this.state[60] = 0;
        this.setAction(0, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13) {
        this(8, 0, 0, false, false);
        this.state[24] = 0;
        this.state[19] = 0;
        this.setAction(0, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12) {
        this(13, 0, 0, false, false);
        this.state[24] = 0;
        this.state[19] = 1;
        this.state[60] = 0;
        this.setAction(0, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2) {
        this(0, 0, 0, false);
        this.state[24] = 0;
        // Stores the spawn count reported by the world at creation time and starts action 20
        // looping.
        this.state[52] = world.getSpawnCount(0);
        this.state[18] = 1;
        this.setAction(20, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3) {
        this(5, 0, 0, false);
        this.state[24] = 0;
        this.setAction(5, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14) {
        this(3, 0, 0, false);
        this.state[24] = 0;
        this.setAction(0, 1, 0);
    }

    /**
     * Passes `n2 + 1` to the five-argument constructor, then starts action 3 looping.
     */
    public AnimatedSprite(int n, int n2, int n3, boolean bl) {
        this(n, n2 + 1, n3 + 0, false, false);
        this.state[87] = 0;
        this.state[24] = 0;
        this.setAction(3, 1, 0);
    }

    /**
     * Deactivates the object (`state[0] = -1`) and zeroes its position, velocity, timer and flag
     * fields. It sets `state[30]` to 256, clears the four entries of the array returned by
     * `getAttackRect`, and switches slot 1 to sprite sheet 24.
     */
    private void resetState() {
        this.state[0] = -1;
        this.state[20] = 0;
        this.state[21] = 0;
        this.state[34] = GameScreen.sameValue(32);
        this.state[33] = 0;
        this.state[34] = 0;
        this.state[33] = 0;
        this.state[31] = 0;
        this.state[32] = 0;
        this.state[14] = 0;
        this.state[15] = 0;
        this.state[22] = 0;
        this.state[23] = 0;
        this.state[26] = 0;
        this.state[16] = 0;
        this.state[17] = 0;
        this.state[27] = 0;
        this.state[28] = 0;
        this.state[29] = 0;
        this.state[18] = 0;
        this.state[19] = 0;
        this.state[30] = 256;
        this.state[33] = 0;
        this.state[24] = 0;
        this.state[25] = 0;
        this.getAttackRect()[0] = 0;
        this.getAttackRect()[1] = 0;
        this.getAttackRect()[2] = 0;
        this.getAttackRect()[3] = 0;
        this.setSlot(1, world.spriteSheets[24]);
    }

    /**
     * Deactivates the object, clears position, both velocities and the delay counter `state[21]`,
     * and switches slot 1 to sprite sheet 25. Fields such as `state[26]` and `state[30]` keep
     * their values.
     */
    private void startDying() {
        this.state[0] = -1;
        this.state[23] = 0;
        this.state[22] = 0;
        this.state[14] = 0;
        this.state[15] = 0;
        this.state[20] = 0;
        this.state[16] = 0;
        this.state[21] = 0;
        this.setSlot(1, world.spriteSheets[25]);
    }

    /**
     * Sets phase 0 and switches slot 1 to sprite sheet 0.
     */
    public void startIdle() {
        this.state[0] = 0;
        this.setSlot(1, world.spriteSheets[0]);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8) {
        this(21, 9, 0);
        this.state[0] = -1;
        this.state[19] = 1;
        this.setSlot(1, world.spriteSheets[21]);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9) {
        this(26, 3, 0);
        this.state[0] = -1;
    }

    public AnimatedSprite(int n, int n2, int n3, boolean bl, boolean bl2) {
        // Offsets `n2` by 67 and `n3` by 1 before passing them on, then marks `state[77]`,
        // `state[56]` and `state[43]` as -1.
        this(n, n2 + 67, n3 + 3 - 2);
        this.state[77] = -1;
        this.state[19] = 1;
        this.state[24] = 0;
        this.state[40] = 0;
        this.state[41] = GameScreen.toFixed12(-16);
        this.state[60] = 1;
        this.state[56] = -1;
        this.state[43] = -1;
    }

    public AnimatedSprite(int n, boolean bl, boolean bl2, boolean bl3) {
        // Replaces the state array with a fresh 12-entry one. Slot 1 gets six shorts per record,
        // with at least one record: `n` of 0 gives 6 shorts and `n` of 4 gives 24.
        this(2);
        this.state = new int[12];
        int n2 = n;
        if (n < 1) {
            n2 = 1;
        }
        this.setSlot(1, new short[n2 * 6]);
        this.state[10] = 1;
    }

    public AnimatedSprite(int n, boolean bl, boolean bl2) {
        this(1);
        // Each entry is an `Object[]` whose element 3 is an `int[]` of ids. The first entry
        // listing `n` becomes slot 0, so duplicates resolve to the earliest entry, and slot 0 is
        // null when nothing matches.
        int n2 = entries.size();
        int n3 = 0;
        while (n3 < n2) {
            Object[] arrobject = (Object[])entries.elementAt(n3);
            int[] arrn = (int[])arrobject[3];
            for (int i = 0; i < arrn.length; ++i) {
                if (arrn[i] != n) continue;
                this.setSlot(0, (Object)arrobject);
                return;
            }
            ++n3;
        }
        this.setSlot(0, (Object)null);
    }

    private void clearAction() {
        // Only phases of 1 or more reset the world's `endY` before deactivating.
        if (this.state[0] >= 1) {
            world.endY = -1;
        }
        this.state[0] = -1;
    }

    // Decodes a packed reference of the form "?<digit><index>[?<offset>]"; -1 for a plain path.
    private static int parseRef(String string) {
        // Worked example: for "?312?5" the digit is 3, the last '?' is at index 4 and the base is
        // 12. Adding the offset 5 gives 17, so the result is `3 | 17 << 16`. Without digits after
        // the last '?', the base alone is used. A second '?' must follow the digit, otherwise the
        // substring call throws.
        if (string.charAt(0) == '?') {
            int n = string.charAt(1) - 48;
            int n2 = string.lastIndexOf(63);
            int n3 = Integer.parseInt(string.substring(2, n2));
            int n4 = n3;
            if (n2 + 1 < string.length()) {
                n4 = n3 + Integer.parseInt(string.substring(n2 + 1));
            }
            return n | n4 << 16;
        }
        return -1;
    }

    /**
     * Returns the number of rows in all layers before layer `n`. With layer lengths 3, 5 and 2,
     * `rowStart(2)` is 8. `n` may not exceed the layer count.
     */
    private int rowStart(int n) {
        char[][][] arrarrc = this.getLayers();
        int n2 = 0;
        int n3 = 0;
        while (n3 < n) {
            n2 += arrarrc[n3].length;
            ++n3;
        }
        return n2;
    }

    /**
     * The char at `n` is the count, and the following count chars are cast one by one to shorts.
     * For example, the chars 2, 7, 9 yield {7, 9}.
     */
    public static short[] readShorts(int n, String string) {
        char c = string.charAt(n);
        short[] arrs = new short[c];
        ++n;
        for (int i = 0; i < c; ++i) {
            int n2 = n + 1;
            arrs[i] = (short)string.charAt(n);
            n = n2;
        }
        return arrs;
    }

    public int tileAt(int n, int n2, int n3) {
        short[] arrs = this.getFrameData();
        // `tableStart` locates an offset table with two shorts per action. The offset found there
        // points at that action's frame records of three shorts each, from which field `n3` of
        // frame `n2` is read; `advanceFrames` reads field 1 as a duration.
        return (int)arrs[(int)arrs[AnimatedSprite.tableStart(arrs) + n * 2 + 0] + n2 * 3 + n3];
    }

    public AnimatedSprite(short[] arrs, int[] arrn, AnimatedSprite[] arranimatedSprite, boolean bl) {
        this(3);
        this.setSlot(0, arrs);
        this.setSlot(1, arrn);
        this.setSlot(2, arranimatedSprite);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17) {
        this(8);
        this.setSlot(0, (Object)new int[10]);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16) {
        // Only the item list is created, so `state` and `slots` stay null in objects built this
        // way.
        this.items = new Vector();
    }

    /**
     * Slot 1 holds `n` empty layers, slot 2 holds `n` zeroed ints, and slot 3 holds `n` entries
     * preset to -1.
     */
    public void allocateLayers(int n) {
        this.setSlot(1, (Object)new char[n][0][0]);
        this.setSlot(2, (Object)new int[n]);
        int[] arrn = new int[n];
        for (int i = 0; i < n; ++i) {
            arrn[i] = -1;
        }
        this.setSlot(3, (Object)arrn);
    }

    public int[] getFrameRect(int n, int[] arrn) {
        if (arrn == null) {
            arrn = new int[4];
        }
        short[] arrs = this.getFrameData();
        // `arrs[1]` is the frame count, and frame records of seven shorts start at index 3, so
        // frame 2 begins at index 17. An out-of-range frame returns a new zero rectangle and
        // leaves the caller's array untouched.
        if (n < 0 || n >= arrs[1]) {
            return new int[]{0, 0, 0, 0};
        }
        int n2 = 3 + n * 7;
        arrn[0] = (int)arrs[n2 + 0];
        arrn[1] = (int)arrs[n2 + 1];
        arrn[2] = (int)arrs[n2 + 2];
        arrn[3] = (int)arrs[n2 + 3];
        return arrn;
    }

    public static DataInputStream openResource(String string) {
        // A plain path is read directly, while a packed reference is read from a chunk copied into
        // memory.
        int n = AnimatedSprite.parseRef(string);
        if (n == -1) {
            return AnimatedSprite.openStream(string);
        }
        byte[] arrby = AnimatedSprite.loadPakChunk(n);
        return new DataInputStream(new ByteArrayInputStream(arrby));
    }

    public void setBounds(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9) {
        // The value 255 is special: it stores 1275 in `state[7]` and the integer half, 637, in
        // `state[8]`. Any other value is stored in both.
        int n10 = n7 == 255 ? 1 : 0;
        this.state[0] = 0;
        this.state[1] = n;
        this.state[2] = n2;
        this.state[3] = n3;
        this.state[4] = n4;
        // `state[5]` is `state[2]` plus `n5 * 4` converted to fixed point.
        this.state[5] = this.state[2] + GameScreen.toFixed(n5 * 4);
        this.state[6] = n6;
        int[] arrn = this.state;
        int n11 = n10 != 0 ? 1275 : n7;
        arrn[7] = n11;
        arrn = this.state;
        int n12 = n10 != 0 ? this.state[7] / 2 : this.state[7];
        arrn[8] = n12;
        this.state[9] = n8;
        this.state[10] = 1;
        this.state[11] = n9;
    }

    public static Image loadImage(String string) {
        // Chooses the image source the same way `openResource` does, decoding packed chunk bytes
        // with `Image.createImage`.
        int n = AnimatedSprite.parseRef(string);
        if (n == -1) {
            return AnimatedSprite.loadRawImage(string);
        }
        byte[] arrby = AnimatedSprite.loadPakChunk(n);
        return Image.createImage(arrby, 0, arrby.length);
    }

    public int direction(int n) {
        // Loads the current frame rectangle, unmirrored, into the world's shared `anchorPoints`.
        // `n == 1` returns the right edge, and any other value returns the negated left x.
        this.transform(world.anchorPoints, 0);
        if (n == 1) {
            return AnimatedSprite.rightEdge(world.anchorPoints);
        }
        return -world.anchorPoints[0];
    }

    /**
     * The rectangle belongs to the current frame of the current animation. Mode 2 mirrors it by
     * replacing x with the negated right edge. A null `arrn` makes `getFrameRect` allocate a new
     * array.
     */
    public int[] transform(int[] arrn, int n) {
        int n2 = this.getCurrentFrame();
        arrn = this.getAnimation().getFrameRect(n2, arrn);
        if (n == 2) {
            arrn[0] = -AnimatedSprite.rightEdge(arrn);
        }
        return arrn;
    }

    public void setLayer(int n) {
        // In the layer state array, entry 2 is the layer index, entry 1 the mode and entry 7 the
        // starting row. In mode 2 the row is left unchanged.
        int[] arrn = this.getLayerState();
        arrn[2] = n;
        if (arrn[1] != 2) {
            arrn[7] = this.rowStart(arrn[2]);
        }
    }

    public void prevLayer() {
        char[][][] arrarrc = this.getLayers();
        int[] arrn = this.getLayerState();
        int n = arrn[2];
        // Outside mode 2 the index wraps from 0 to the last layer and the row is recomputed. In
        // mode 2 `arrn[7]` becomes `arrn[2] - 1`, clamped at 0, while `arrn[2]` stays unchanged.
        if (arrn[1] != 2) {
            int n2 = n;
            if (n - 1 < 0) {
                n2 = arrarrc.length;
            }
            arrn[2] = n2 - 1;
            n = this.rowStart(arrn[2]);
        } else {
            n = Math.max(0, n - 1);
        }
        arrn[7] = n;
    }

    public void nextLayer() {
        char[][][] arrarrc = this.getLayers();
        int[] arrn = this.getLayerState();
        int n = arrn[2];
        // Outside mode 2 the index wraps from the last layer back to 0. In mode 2 `arrn[7]`
        // becomes `arrn[2] + 1`, clamped to the last item index.
        if (arrn[1] != 2) {
            int n2 = n + 1 >= arrarrc.length ? 0 : n + 1;
            arrn[2] = n2;
            n = this.rowStart(arrn[2]);
        } else {
            n = Math.min(this.getItemCount() - 1, n + 1);
        }
        arrn[7] = n;
    }

    private void setFinished(boolean bl) {
        int[] arrn = this.state;
        int n = bl ? 1 : 0;
        arrn[12] = n;
    }

    /**
     * Indices up to 4 clear `state[48]` and higher ones set it. `getRunSpeed` tests `>= 4` the
     * other way round, so at exactly 4 both clear it.
     */
    private int getJumpSpeed() {
        int[] arrn;
        int n;
        if (this.state[92] <= 4) {
            arrn = this.state;
            n = 0;
        } else {
            arrn = this.state;
            n = 1;
        }
        arrn[48] = n;
        return extents[this.state[92]];
    }

    private int getRunSpeed() {
        int[] arrn;
        int n;
        if (this.state[92] >= 4) {
            arrn = this.state;
            n = 0;
        } else {
            arrn = this.state;
            n = 1;
        }
        arrn[48] = n;
        return moveTable[this.state[92]];
    }

    /**
     * Decrements the timer `state[6]`. While it stays positive, phase 0 advances to 1 and other
     * phases are kept; at zero or below the phase becomes 2. A timer of 1 therefore returns 2.
     */
    public int countdown() {
        --this.state[6];
        if (this.state[6] > 0) {
            if (this.state[0] == 0) {
                this.state[0] = 1;
            }
        } else {
            this.state[0] = 2;
        }
        return this.state[0];
    }

    public void applyOffset(int[] arrn) {
        // When `state[48]` is set, the rectangle is mirrored around the pixel x of `state[14]` by
        // subtracting its right edge; otherwise its x is added. In both cases the pixel y of
        // `state[15]` is added.
        int n = this.state[48] != 0 ? GameScreen.fromFixed(this.state[14]) - AnimatedSprite.rightEdge(arrn) : GameScreen.fromFixed(this.state[14]) + arrn[0];
        arrn[0] = n;
        arrn[1] = arrn[1] + GameScreen.fromFixed(this.state[15]);
    }

    public int[] getWorldPos() {
        int[] arrn = flags;
        // Mirrored mode 2 is used when `state[26]` is nonzero.
        int n = this.state[26] != 0 ? 2 : 0;
        this.transform(arrn, n);
        flags[0] = flags[0] + GameScreen.fromFixed(this.state[14]);
        arrn = flags;
        arrn[1] = arrn[1] + GameScreen.fromFixed(this.state[15]);
        return flags;
    }

    public int loadAttributes(int n, int n2) {
        // The previous `state[68]` is kept in `state[69]`. `state[70]` is only reloaded when `n2`
        // is 1.
        this.state[69] = this.state[68];
        this.state[68] = this.getAttribute(n, 0);
        if (n2 == 1) {
            this.state[70] = GameScreen.sameValue(this.getAttribute(n, 1));
        }
        // Integer scaling: an attribute of 10 gives 128670 / 128 = 1005.
        this.state[71] = this.getAttribute(n, 2) * 12867 / 128;
        this.state[73] = this.getAttribute(n, 3);
        this.state[72] = this.getAttribute(n, 4);
        this.state[74] = this.getAttribute(n, 5);
        return this.state[68];
    }

    public boolean tickAnimation(boolean bl, boolean bl2, int n) {
        // When `bl` is true the timer `state[72]` drops by one unit. Once it is at or below zero,
        // each call consumes one repeat from `state[73]` and reloads the timer from the entry in
        // `state[75]`. When the repeats run out, `advanceState` runs and the result is true only
        // if `bl2` is set.
        if (bl) {
            int[] arrn = this.state;
            int n2 = arrn[72];
            arrn[72] = n2 - GameScreen.one();
        }
        if (this.state[72] <= 0) {
            int[] arrn = this.state;
            int n3 = arrn[73];
            arrn[73] = n3 - 1;
            if (this.state[73] > 0) {
                this.state[72] = GameScreen.sameValue(this.getAttribute(this.state[75], 4));
                if (this.state[68] == 4) {
                    this.state[70] = GameScreen.sameValue(this.getAttribute(this.state[75], 1));
                }
            } else {
                this.advanceState();
                if (bl2) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean checkHit(int[] arrn, int n, boolean bl) {
        if (this.intersects(this.getAttackRect(), arrn)) {
            int n2 = bl ? 7 : 0;
            // The arguments passed are halves of the negated `state[26]` and `state[16]`, so a
            // `state[16]` of 10 gives -5.
            this.performAction(true, n2, -this.state[26] / 2, -this.state[16] / 2, n);
            return true;
        }
        return false;
    }

    public void setAction(int n, int n2, int n3) {
        // Ignored for negative ids or while `state[55]` is 1. Re-requesting the current action
        // does nothing unless `n3` is nonzero, which forces a restart. Any nonzero `n2` becomes
        // mode 1 (loop), otherwise mode 0. The motion starts at frame 0 immediately.
        if (n >= 0 && this.state[55] != 1 && (n != this.getCurrentAction() || n3 != 0)) {
            this.state[67] = n;
            int n4 = n2 == 0 ? 0 : 1;
            this.setMotion(n, n4, 0, true);
        }
    }

    public void setPosition(int n, int n2, int n3) {
        // Kind 4 is folded into 3. A kind of 8 or more starts action `kind - 8` looping.
        if (n3 == 4) {
            n3 = 3;
        }
        this.state[14] = n;
        this.state[15] = n2;
        this.state[0] = n3;
        this.state[20] = world.getHeightUnits(-32768);
        this.state[21] = 0;
        this.state[22] = 0;
        if (this.state[0] >= 8) {
            this.setMotion(this.state[0] - 8, 1, 0, true);
        }
    }

    public void finishAction(int n) {
        this.state[0] = -1;
        --world.activeCount;
        // Kind 1 spawns a hit using index `state[22] - 1` when `state[22]` is positive.
        // `state[21]` must be a valid `decorList` index whenever it is non-negative.
        if (n == 1 && this.state[22] > 0) {
            world.spawnHit(this.state[14], this.state[15], this.state[22] - 1);
        }
        if (this.state[21] >= 0 && world.decorList[this.state[21]].state[0] == 1) {
            world.decorList[this.state[21]].state[10] = 1;
        }
    }

    public void decelerate(int n) {
        // Lowers `state[16]` by a fixed step but never below the floor given by
        // `getHeightUnits(-40960)`. The parameter is not used.
        int n2 = this.state[16] - GameScreen.same(world.getWidthUnits(32768));
        if (n2 < world.getHeightUnits(-40960)) {
            n2 = world.getHeightUnits(-40960);
        }
        this.state[16] = n2;
    }

    public void updateMotion(int n) {
        // A positive `state[21]` works as a start delay: no movement happens until it counts down
        // to zero.
        if (this.state[21] > 0) {
            this.state[21] -= GameScreen.one();
            if (this.state[21] > 0) {
                return;
            }
        }
        // The incoming parameter is overwritten with the velocity from before this tick.
        n = this.state[16];
        if (this.getPhase() >= 6) {
            int[] arrn = this.state;
            arrn[16] = arrn[16] + GameScreen.same(world.getWidthUnits(9216));
            if (this.state[15] > GameScreen.toFixed(168)) {
                this.startDying();
            }
        }
        int[] arrn = this.state;
        arrn[14] = arrn[14] + GameScreen.same(this.state[20]);
        arrn = this.state;
        // Adds the average of the old and new vertical velocity, so a change from 4 to 6 moves by
        // 5 units.
        arrn[15] = arrn[15] + GameScreen.same((n + this.state[16]) / 2);
        if (this.advanceFrames()) {
            this.startDying();
        }
    }

    public void attemptAttack(boolean bl) {
        // Nothing happens when the flag is off, when `paletteCache` is set or when the rectangles
        // do not overlap.
        if (GameScreen.isOtherFlagOff() || world.paletteCache || !this.intersects(world.playerRect, this.getBodyRect())) {
            return;
        }
        if (!world.airborne) {
            // On the ground, damage applies only if `state[28]` is positive, or if it is negative
            // while `getBaseY()` is below `state[14]`.
            if ((world.getBaseY() >= this.state[14] || this.state[28] >= 0) && this.state[28] <= 0) {
                return;
            }
            world.takeDamage(world.getPickupCount(0));
        } else {
            // In the air, `cameraY` must be positive for `setChoice` to run, and damage follows
            // only when `bl` is true.
            if (world.cameraY <= 0) return;
            world.setChoice(true, GameScreen.scaleToScreen(-65536));
            if (!bl) return;
            world.takeDamage(64);
        }
    }

    public void setMotion(int n, int n2, int n3, boolean bl) {
        if (n < 0) {
            return;
        }
        this.setFinished(false);
        // The start frame wraps modulo the action's frame count, which must be nonzero.
        n3 %= this.getAnimation().getFrameCount(n);
        // With `bl` false the motion is only queued in `state[5]`, `state[3]` and `state[7]`.
        // `advanceFrames` starts it when the current motion reaches an end or wrap.
        if (!bl) {
            this.state[5] = n;
            this.state[3] = n2;
            this.state[7] = n3;
            return;
        }
        // Starting now clears any queued motion and takes the current `shakeTimer` as the timing
        // base.
        this.state[5] = -1;
        this.state[4] = n;
        this.state[6] = n3;
        this.state[8] = ((GameScreen)AppHolder.getCurrent()).shakeTimer;
        this.state[2] = n2;
        this.state[9] = 0;
        // Modes 0 to 2 step forward and modes 3 and 4 step backward. Any other mode gets a step of
        // 0.
        switch (n2) {
            case 3: 
            case 4: {
                this.state[9] = -1;
                break;
            }
            case 0: 
            case 1: 
            case 2: {
                this.state[9] = 1;
                break;
            }
            default: 
        }
        this.setCurrentFrame(this.getAnimation().getFrameId(this.state[4], n3));
    }

    // Steps through every frame whose scaled duration has already elapsed.
    public boolean advanceFrames() {
        boolean bl = false;
        if (this.state[10] != 0) {
            int now = ((GameScreen)AppHolder.getCurrent()).shakeTimer;
            int n2 = this.getAnimation().getFrameCount(this.state[4]);
            int n3 = this.state[6];
            int n;
            // A frame's duration is field 1 scaled to 80 percent, so 100 becomes 80. A zero
            // duration ends the loop and holds the frame.
            while ((n = this.getAnimation().tileAt(this.state[4], n3, 1) * 80 / 100) != 0) {
                int n4 = this.state[8] + n;
                // The subtraction keeps the comparison correct across timer wraparound. Several
                // frames may be passed in one call if time has built up.
                if (n4 - now > 0) break;
                // Only the last step decides the return value.
                bl = false;
                n3 += this.state[9];
                switch (this.state[2]) {
                    // Mode 0 stops on the last frame and sets the finished flag, and mode 3 does
                    // the same on the first frame. Mode 1 wraps from the end back to the start,
                    // and mode 4 wraps the other way.
                    case 0: {
                        if (n3 < n2) break;
                        n3 = n2 - 1;
                        bl = true;
                        this.setFinished(true);
                        break;
                    }
                    case 1: {
                        if (n3 < n2) break;
                        n3 = 0;
                        bl = true;
                        break;
                    }
                    case 3: {
                        if (n3 >= 0) break;
                        n3 = 0;
                        bl = true;
                        this.setFinished(true);
                        break;
                    }
                    case 4: {
                        if (n3 >= 0) break;
                        n3 = n2 - 1;
                        bl = true;
                        break;
                    }
                    // Mode 2 reverses direction at each end.
                    case 2: {
                        if (n3 <= 0) {
                            n3 = 0;
                            this.state[9] = 1;
                            bl = true;
                            break;
                        }
                        if (n3 < n2 - 1) break;
                        this.state[9] = -1;
                        n3 = n2 - 1;
                        bl = true;
                        break;
                    }
                    // An unknown mode treats every step as a boundary.
                    default: {
                        bl = true;
                    }
                }
                // A queued motion replaces the current one at the first boundary.
                if (bl && this.state[5] != -1) {
                    this.setMotion(this.state[5], this.state[3], this.state[7], true);
                    return bl;
                }
                // The base advances by the duration rather than jumping to now, so timing does not
                // drift.
                this.state[8] = n4;
            }
            // The frame is reapplied even when no step occurred.
            this.state[6] = n3;
            this.setCurrentFrame(this.getAnimation().getFrameId(this.state[4], n3));
            return bl;
        }
        return false;
    }

    public void paint(Graphics graphics) {
        // Nothing is drawn while hidden or while the start delay `state[21]` is positive.
        if (!this.isVisible() || this.state[21] > 0) {
            return;
        }
        int n = this.state[14] - GameScreen.fromFixed(world.scrollX);
        int n2 = GameScreen.fromFixed(this.state[15]);
        // `drawFrame` receives 2 when `state[23]` is set, and 0 otherwise.
        int n3 = this.state[23] == 0 ? 0 : 2;
        this.drawFrame(graphics, n, n2, n3);
    }

    public void paintAt(Graphics graphics, int n) {
        // `n` is a fixed-point scroll offset that is converted to pixels along with the position.
        int n2 = GameScreen.fromFixed(this.state[14]) - GameScreen.fromFixed(n);
        n = GameScreen.fromFixed(this.state[15]);
        if (this.state[21] > 0) {
            return;
        }
        // Below phase 8, the phase value itself is passed to `drawAnimation` as the animation id.
        if (this.state[0] < 8) {
            this.getAnimation().drawAnimation(graphics, this.state[0], -1, n2, n, 0);
            return;
        }
        this.drawFrame(graphics, n2, n, 0);
    }

    public void paintDecorated(Graphics graphics) {
        // Sets `state[27]` on every call.
        this.state[27] = 1;
        int n = GameScreen.fromFixed(this.state[14]) - GameScreen.fromFixed(world.scrollX);
        int n2 = GameScreen.fromFixed(this.state[15]);
        // The overlay is drawn only in phase 24 and only when the current frame has anchor 58. It
        // alternates between animations 61 and 62 with the parity of `state[33]`, is placed at the
        // anchor relative to the sprite, and is drawn before the body so the body appears on top.
        if ((this.state[0] != 19 || this.state[33] != 0) && this.state[0] == 24 && this.getAnimation().findAnchor(world.anchorPoints, this.getCurrentFrame(), 58) != null) {
            this.getAnimation().drawAnimation(graphics, 61 + this.state[33] % 2, -1, world.anchorPoints[0] + n, world.anchorPoints[1] + n2, 0);
        }
        this.drawFrame(graphics, n, n2, 0);
    }

}
