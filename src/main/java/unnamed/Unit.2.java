/*
 * Holds shared static lookup tables, text chunks and a cache, plus per-instance state arrays and
 * helpers that read game data from bundled resources or HTTP streams. The static loaders fill the
 * tables before instance methods index into them. Instance methods read and write numbered cells
 * of the state array to track timers, flags, cursors and countdowns. Resource names go through
 * parseFileRef, which picks a packed entry read as bytes or a plain resource. HTTP replies are
 * accepted only on status 200, and a fixed header is consumed before the stream is handed back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Unit implements Renderable {

    private static short[] shortBuffer;
    public static int[] intBuffer;
    public static short[][] tables;
    public static int[] hitBox;
    public static short[] dirX, dirY, lookupShorts;
    private static short[] cellIndex;

    public static GameEngine engine;
    private static int counter;
    public static MIDlet midlet;
    public static String appProperty;
    private static char[][] textLines;
    private static Hashtable cache;
    private static Vector pendingQueue;
    public static final short[] frameTable;
    private static char[] charBuffer;
    /**
     * Text entries grouped by chunk; getText picks the chunk from the high 16 bits of an id.
     */
    private static char[][][] chunks;
    /**
     * Per-chunk base subtracted from the low 16 bits of a text id before indexing into that chunk.
     */
    private static int[] chunkOffsets;

    public int[] state;
    public Object[] slots;
    public int frameCount;

    public String[] labels;

    /**
     * Must run before pickDirectionX and pickDirectionY, which index dirY and dirX by state[92];
     * hitBox and intBuffer get four cells each, matching the fixed loop in clearArray.
     */
    public static void loadTables() {
        dirX = loadShortArray(200, "");
        lookupShorts = loadShortArray(171, "");
        dirY = loadShortArray(200, "");
        hitBox = new int[4];
        intBuffer = new int[4];
        tables = new short[][]{loadShortArray(152, ""), loadShortArray(181, "")};
    }

    public static void loadScratch() {
        cellIndex = loadShortArray(0, "");
    }

    public static void loadLevelData() {
        shortBuffer = loadShortArray(9, "");
    }

    /**
     * Creates the table on the first call and clears it on later ones, so repeated calls keep
     * reusing one table before the engine caches are reset.
     */
    public static void resetCache() {
        if (cache == null) cache = new Hashtable();
        else cache.clear();
        GameEngine.resetCaches();
    }

    public void updateMode(final int n) {
        // Pushes 1 when n lies outside 6433..19299 inclusive and 0 inside it, so 6433 pushes 0 and
        // 6432 pushes 1.
        pushValue((n < 6433 || n > 19299) ? 1 : 0);
    }

    public static void clearChunk(final int n) {
        // Tolerates chunks never having been allocated, but n must be a valid chunk index once
        // they exist.
        final boolean hasChunk = chunks != null && chunks[n] != null;
        if (hasChunk) chunks[n] = null;
    }

    public static char[] getText(final int n) {
        if (n >= 0) {
            // high 16 bits select the chunk, low 16 bits the entry within it
            final int n2 = n >>> 16;
            final int n3 = (n & 0xFFFF) - chunkOffsets[n2];
            final char[][] array = chunks[n2];
            if (n3 >= 0 && n3 < array.length) return array[n3];
        }
        return null;
    }

    public static char[] getGlyphPair(final int n) {
        char[] array = null;
        // Entry n occupies two consecutive chars, so n = 3 reads positions 6 and 7; without a
        // loaded buffer the result is null.
        if (charBuffer != null) array = new char[]{charBuffer[n * 2], charBuffer[n * 2 + 1]};
        return array;
    }

    public boolean tickTimer() {
        int[] state = this.state;
        // state[8] counts down and reloads from state[7] once it reaches zero or below; starting
        // at 3 with state[7] = 3, true comes on calls 3, 6, 9.
        --state[8];
        if (this.state[8] <= 0) {
            this.state[8] = this.state[7];
            return true;
        }
        return false;
    }

    /**
     * Bits 0-31 live in state[31] and 32-63 in state[32] (n = 35 is bit 3 of state[32]); with b
     * false the bit is set and true is returned only if it was clear before, and with b true it is
     * cleared and false returned.
     */
    public boolean setFlagBit(int n, final boolean b) {
        if (n < 32) {
            if (!b) {
                if ((this.state[31] & 1 << n) == 0x0) {
                    this.state[31] |= 1 << n;
                    return true;
                }
            } else {
                this.state[31] &= ~(1 << n);
            }
            return false;
        }
        n -= 32;
        if (!b) {
            if ((this.state[32] & 1 << n) == 0x0) {
                this.state[32] |= 1 << n;
                return true;
            }
        } else {
            this.state[32] &= ~(1 << n);
        }
        return false;
    }

    public int[] validateBuffer(final int[] array, final int n, final int n2) {
        // Returns the same array only when findEntry gives a non-negative result searching from
        // position 0, otherwise null.
        return (findEntry(array, n, n2, 0) >= 0) ? array : null;
    }

    public int[] decodeSegment(final int[] array, final int n) {
        final int currentStep = getCurrentStep();
        final int[] frameBox = this.getChild().getFrameBox(currentStep, array);
        // Mode 2 overwrites slot 0 with the negated sum from sumEvenSlots over the same box.
        if (n == 2) frameBox[0] = -sumEvenSlots(frameBox);
        return frameBox;
    }

    public void setCursor(final int n) {
        final int[] stats = this.getStats();
        stats[2] = n;
        // In mode 2 (stats[1] == 2) stats[7] keeps its previous value.
        if (stats[1] != 2) stats[7] = this.countChars(stats[2]);
    }

    public void advanceCursor() {
        final char[][][] frames = this.getFrames();
        final int[] stats = this.getStats();
        final int n = stats[2];
        int count;
        if (stats[1] != 2) {
            // Outside mode 2 the index wraps, so with 5 frames index 4 becomes 0; in mode 2
            // stats[2] stays put and only stats[7] rises, capped at countFrames() - 1.
            stats[2] = ((n + 1 >= frames.length) ? 0 : (n + 1));
            count = this.countChars(stats[2]);
        } else count = Math.min(this.countFrames() - 1, n + 1);
        stats[7] = count;
    }

    public void retreatCursor() {
        final char[][][] frames = this.getFrames();
        final int[] stats = this.getStats();
        final int n = stats[2];
        int count;
        if (stats[1] != 2) {
            // Wraps backwards, so index 0 with 5 frames becomes 4; in mode 2 stats[7] drops but
            // never below 0.
            stats[2] = ((n - 1 < 0) ? frames.length : n) - 1;
            count = this.countChars(stats[2]);
        } else count = Math.max(0, n - 1);
        stats[7] = count;
    }

    private void setPaused(final boolean b) {
        this.state[12] = (b ? 1 : 0);
    }

    private void resetState() {
        // Clears the engine selection only when state[0] was 1 or more before this unit is marked
        // -1.
        if (this.state[0] >= 1) engine.selectedIndex = -1;
        this.state[0] = -1;
    }

    public void release() {
        state = null;
        if (slots != null) {
            // Each slot is nulled before the array is dropped, so any other holder of the same
            // array sees it emptied.
            for (int i = 0; i < slots.length; ++i) slots[i] = null;
        }
        slots = null;
    }

    public static void clearArray(final int[] array) {
        // Touches exactly four cells: a shorter array throws, a longer one keeps its remaining
        // values.
        for (int i = 0; i < 4; ++i) array[i] = 0;
    }

    public int computeAxis(final int n) {
        // Fills the engine's shared scratchBox; axis 1 returns the sum of even slots, any other
        // axis the negated slot 0.
        decodeSegment(engine.scratchBox, 0);
        if (n != 1) return -engine.scratchBox[0];
        return sumEvenSlots(engine.scratchBox);
    }

    public static Image loadImage(final String s) {
        final int parseFileRef = parseFileRef(s);
        // A result of -1 means the name is not a packed reference, so the plain resource is loaded
        // instead.
        if (parseFileRef == -1) return loadResourceImage(s);
        final byte[] pakEntry = readPakEntry(parseFileRef);
        return Image.createImage(pakEntry, 0, pakEntry.length);
    }

    public static DataInputStream openStream(final String s) {
        final int parseFileRef = parseFileRef(s);
        if (parseFileRef != -1) {
            final byte[] pakEntry = readPakEntry(parseFileRef);
            return new DataInputStream(new ByteArrayInputStream(pakEntry));
        }
        return openResource(s);
    }

    public static int readValue(final DataInputStream dataInputStream, final int n) throws IOException {
        // Type codes: 0 unsigned byte, 1 unsigned short, 2 signed byte, 3 signed short, 4 int; any
        // other code consumes nothing and yields 0.
        switch (n) {
            case 0: {
                return dataInputStream.readUnsignedByte();
            }
            case 1: {
                return dataInputStream.readUnsignedShort();
            }
            case 2: {
                return dataInputStream.readByte();
            }
            case 3: {
                return dataInputStream.readShort();
            }
            case 4: {
                return dataInputStream.readInt();
            }
            default: {
                return 0;
            }
        }
    }

    public static int bitToIndex(final int n) {
        // Maps single-bit values 2 through 128 to indices; 0, 1, combined bits such as 6 and any
        // other value give 0.
        switch (n) {
            case 2: {
                return 5;
            }
            case 4: {
                return 3;
            }
            case 8: {
                return 6;
            }
            case 16: {
                return 2;
            }
            case 32: {
                return 7;
            }
            case 64: {
                return 1;
            }
            case 128: {
                return 4;
            }
            default: {
                return 0;
            }
        }
    }

    public static DataInputStream openHttpStream(final HttpConnection httpConnection) {
        try {
            int responseCode = 0;
            try {
                // A failure reading the status leaves the code at 0, which is handled like any
                // non-200 reply.
                responseCode = httpConnection.getResponseCode();
            } catch (IOException ex) {
            }
            if (responseCode != 200) return null;
            final DataInputStream dataInputStream = httpConnection.openDataInputStream();
            // skip the fixed response header
            dataInputStream.readLong();
            dataInputStream.readInt();
            dataInputStream.readUTF();
            dataInputStream.readInt();
            return dataInputStream;
        } catch (Throwable thrown) {
            // Any other failure is passed to sneakyThrow and its result thrown, so callers see it
            // without a declared exception.
            throw sneakyThrow(thrown);
        }
    }

    public static void closeQuietly(final DataInputStream dataInputStream, final DataOutputStream dataOutputStream, final HttpConnection httpConnection) {
        // Output, input and connection are each closed in their own try block, so one failure does
        // not stop the rest; null arguments are skipped.
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (IOException ex) {
            }
        }
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (IOException ex2) {
            }
        }
        if (httpConnection != null) {
            try {
                httpConnection.close();
            } catch (IOException ex3) {
            }
        }
    }

    public static void setMidlet(final MIDlet midlet) {
        Unit.midlet = midlet;
        Unit.appProperty = Unit.midlet.getAppProperty("");
        // A missing property becomes an empty string, so appProperty is never null after this
        // call.
        if (Unit.appProperty != null) Unit.appProperty = Unit.appProperty.trim();
        else Unit.appProperty = "";
    }

    public short getShort(final int n, final int n2) {
        final short[] array = (short[]) getSlot(2);
        // Slot 2 holds rows of six shorts, so (2, 3) reads index 15; positions past the end read
        // as 0.
        final int n3 = n * 6 + n2;
        return (n3 < array.length) ? array[n3] : 0;
    }

    public static int getPageCount() {
        // With no text lines loaded, a single page is reported.
        return (textLines != null) ? textLines.length : 1;
    }

    public static boolean hasBits(final int n, final int n2) {
        // True when every bit of n is also set in n2: hasBits(5, 7) is true, hasBits(5, 4) false,
        // and n = 0 is always true.
        return (n & n2) == n;
    }

    public static boolean isValidCommand(final int n) {
        // Accepts 0 through 14 and 16; 15 and every other value are rejected.
        return n == 2 || n == 4 || n == 1 || n == 0 || n == 3 || n == 5 || n == 6 || n == 7 || n == 8 || n == 9 || n == 10 || n == 11 || n == 12 || n == 13 || n == 14 || n == 16;
    }

    public int updateCountdown() {
        final int[] state = this.state;
        final int n = 6;
        --state[n];
        // While state[6] stays positive, status 0 moves to 1 and other statuses are kept; at zero
        // or below status becomes 2.
        if (this.state[6] > 0) {
            if (this.state[0] == 0) this.state[0] = 1;
        } else this.state[0] = 2;
        return this.state[0];
    }

    private int pickDirectionX() {
        // The flag is 1 for state[92] above 4, while pickDirectionY flags values below 4; index 4
        // leaves 0 in both.
        this.state[48] = ((this.state[92] > 4) ? 1 : 0);
        return dirY[this.state[92]];
    }

    private int pickDirectionY() {
        this.state[48] = (this.state[92] < 4) ? 1 : 0;
        return dirX[this.state[92]];
    }

    public void handleCollision(final Unit unit, final int n) {
        this.getScreenPosition();
        // Short-circuit evaluation means tryMove on the other unit runs only when state[27] is 1,
        // 8, 10, 11 or 12, and damage of 100 follows only when it returns true.
        if ((this.state[27] == 1 || this.state[27] == 8 || this.state[27] == 10 || this.state[27] == 11 || this.state[27] == 12) && unit.tryMove(Unit.hitBox, n, false)) takeDamage(unit.getLayer(), 100);
    }
}
