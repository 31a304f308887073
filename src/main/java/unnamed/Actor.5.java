/*
 * Actor keeps each game entity's numeric state in the int array state and its typed objects in
 * slots, alongside static tables, random and resource helpers, and a shared reference to the
 * world. setupEntity and setupProjectile fill the same state indices: type in 0, position in
 * 14/15, heading in 25, speed in 24, x velocity in 26, y velocity in 16 with a second y velocity
 * in 17, and owner in 30. update then steers some types, saves the old position into 22/23 and
 * moves the entity. Both spawn methods read the static world, and some types read angleSteps, so
 * these must be set or loaded before any spawn.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.midlet.MIDlet;

public class Actor {
    public static final short[] CONSTANT_SHORTS;
    private static int[] intCache;
    /**
     * Loaded by loadAngleTable; setupEntity types 2 and 4 index it with the wrapAngle result to
     * snap the heading to a table entry.
     */
    private static short[] angleSteps;
    /**
     * Created on first use in randomRange with seed 0, so the same sequence of values repeats on
     * every run.
     */
    private static Random random;
    private static char[][] textLines;
    private static char[] textBuffer;
    private static char[][][] textPages;
    public static short[][] animFrames;
    public static MIDlet midlet;
    public static int[] levelCounters;
    public static String appProperty;
    public static short[] amplitudes;
    public static short[] secondaryTable;
    public static GameCanvas world;
    public static int[] position;
    public int[] state;
    /**
     * The getters cast slots by index, and one slot can be read as different types: slot 0 as
     * int[] or short[], slot 1 as short[], char[][][] or Actor, slot 2 as int[] or short[].
     * Calling the wrong getter for what was stored throws ClassCastException.
     */
    public Object[] slots;

    public int[] getPrimaryInts() {
        return (int[]) getSlot(0);
    }

    public int[] getBounds() {
        return (int[]) getSlot(2);
    }

    public short[] getAngleTable() {
        return (short[]) getSlot(0);
    }

    public short[] getBoxData() {
        return (short[]) getSlot(1);
    }

    public char[][][] getGlyphPages() {
        return (char[][][]) getSlot(1);
    }

    public Actor getLinked() {
        return (Actor) getSlot(1);
    }

    public char[][] getGlyphRows() {
        return (char[][]) getSlot(6);
    }

    /**
     * Gives true for every type except 18, including negative types that isValid rejects.
     */
    public boolean isNotFireball() {
        if (getType() != 18) {
            return true;
        }
        return false;
    }

    /**
     * Zero counts as valid; only a negative state[0] gives false.
     */
    public boolean isValid() {
        if (state[0] >= 0) {
            return true;
        }
        return false;
    }

    // counts state[8] down; when it runs out it is reloaded from state[7]
    public boolean tickTimer() {
        // With state[7] = 3, this gives true on every third call. If state[7] is zero or negative,
        // it gives true on every call.
        state[8]--;
        if (state[8] <= 0) {
            state[8] = state[7];
            return true;
        }
        return false;
    }

    // table in slot 2 holds six entries per row
    public short getTableEntry(int row, int col) {
        // For example, row 2 and col 3 give index 15. An index past the end gives 0 instead of
        // throwing, but a negative index still throws.
        int index = row * 6 + col;
        short[] cells = (short[]) getSlot(2);
        if (index < cells.length) {
            return cells[index];
        }
        return 0;
    }

    // spawn
    public void setupEntity(int type, int x, int y, int angle, int owner) {
        enterGuard();
        state[0] = type;
        state[20] = 0;
        state[29] = 0;
        state[25] = angle;
        state[30] = owner;
        state[14] = x;
        state[15] = y;
        // The spawn time comes from the world clock; setupProjectile sets this field to 0 instead.
        state[28] = world.getTimeClock();
        switch (type) {
            case 0: {
                // Reduces the heading to one of four facings, using sprite offset 0.
                int dir = wrapAngle(angle, 8) % 4;
                int spawnOff = 0;
                setFacing(spawnOff + dir, true);
                // x velocity follows sin and y velocity follows cos with a negated speed. Heading
                // 0 therefore moves toward negative y, and the speed is scaled by the world's
                // defense value.
                state[26] = GameCanvas.fixedMulLong(GameCanvas.sinFixed(state[25]), world.getDefenseValue(81920));
                state[16] = GameCanvas.fixedMulLong(GameCanvas.cosFixed(state[25]), world.getDefenseValue(-81920));
                break;
            }
            case 1: {
                int wIdx = wrapAngle(state[25], 16);
                int spawnOff = 18;
                setFacing(spawnOff + wIdx, true);
                state[26] = GameCanvas.fixedMulLong(GameCanvas.sinFixed(state[25]), world.getDefenseValue(98304));
                state[16] = GameCanvas.fixedMulLong(GameCanvas.cosFixed(state[25]), world.getDefenseValue(-98304));
                break;
            }
            case 2: {
                int dirIdx = wrapAngle(angle, 4);
                int spawnOff = 4;
                setFacing(dirIdx + spawnOff, true);
                // The velocity below is computed from the snapped table angle rather than from the
                // raw angle argument.
                state[25] = angleSteps[dirIdx];
                state[26] = GameCanvas.fixedMulLong(GameCanvas.sinFixed(state[25]), world.getDefenseValue(12288));
                state[16] = GameCanvas.fixedMulLong(GameCanvas.cosFixed(state[25]), -world.getDefenseValue(12288));
                break;
            }
            case 3: {
                if (type == 3) {
                    int spawnOff = -1;
                    setFacing(spawnOff + wrapAngle(angle, 4), false);
                }
                break;
            }
            case 4: {
                state[19] = world.getAttackValue(-2048);
                int dirIdx = wrapAngle(angle, 4);
                int spawnOff = 9;
                setFacing(dirIdx + spawnOff, true);
                state[25] = angleSteps[dirIdx];
                state[26] = GameCanvas.fixedMulLong(GameCanvas.sinFixed(state[25]), world.getDefenseValue(57344));
                state[16] = GameCanvas.fixedMulLong(GameCanvas.cosFixed(state[25]), -world.getDefenseValue(57344));
                break;
            }
            case 6: {
                // The x velocity keeps the sign getDefenseValue returns when world.facingLeft is
                // set and is negated otherwise; state[34] keeps a copy of the initial y velocity.
                state[0] = 6;
                int spawnOff = 17;
                setFacing(spawnOff, true);
                state[19] = world.getAttackValue(16384);
                state[26] = world.getDefenseValue(36864);
                if (!world.facingLeft) state[26] *= -1;

                state[15] = y;
                state[16] = world.getDefenseValue(-49152);
                state[33] = 1;
                state[34] = world.getDefenseValue(-49152);
                break;
            }
            default:
                break;
        }
        // Seeding state[17] with the starting y velocity means update's first averaging step moves
        // by exactly that velocity.
        state[17] = state[16];
        getWorldBounds();
    }

    // projectile vel param set
    public void setupProjectile(int type, int x, int y, int dir, int speed, int owner) {

        enterGuard();
        state[0] = type;
        // state[29] is 1 for projectiles and 0 for entities from setupEntity.
        state[29] = 1;
        state[14] = x;
        state[15] = y;
        state[25] = dir;
        state[24] = speed;
        state[19] = 0;
        state[28] = 0;
        // A velocity is first built from direction and speed for every type; some cases below
        // replace it.
        state[26] = GameCanvas.fixedMulLong(GameCanvas.sinFixed(state[25]), state[24]);
        state[16] = GameCanvas.fixedMulLong(GameCanvas.cosFixed(state[25]), -state[24]);
        state[17] = state[16];
        state[30] = owner;

        // type-specific velX/velY param
        switch (type) {
            case 8:
                state[24] = speed;
                // 12867 is half of 25735, the full-turn modulus used in update. Headings in the
                // second half of the turn travel toward negative x with state[28] = 0, and the
                // others travel toward positive x with state[28] = 1. Either way, y velocity is
                // zeroed.
                if (state[25] >= 12867) {
                    state[28] = 0;
                    state[26] = -state[24];
                    state[16] = 0;
                    setFacing(-1, true);
                } else {
                    state[28] = 1;
                    state[26] = state[24];
                    state[16] = 0;
                    setFacing(-1, true);
                }

                break;

            case 9:
                // Unlike type 8, this keeps the velocity computed above and only records the
                // half-turn side in state[28].
                state[19] = world.getAttackValue(7168);
                if (state[25] >= 12867) {
                    state[28] = 0;
                    setFacing(-1, true);
                } else {
                    state[28] = 1;
                    setFacing(-1, true);
                }
                break;

            case 10:
                setFacing(12, true);
                break;

            case 11:
                state[19] = world.getAttackValue(5120);
                setFacing(16, true);
                break;

            case 13:
                state[19] = world.getAttackValue(2048);
                setFacing(11, true);
                break;

            // Types 17, 18 and 26 start with zero velocity in both axes.
            case 17:
                state[19] = world.getAttackValue(6144);
                state[26] = 0;
                state[16] = 0;
                setFacing(2, true);
                break;

            case 18:
                state[20] = 0;
                state[19] = world.getAttackValue(12288);
                state[26] = 0;
                state[16] = 0;
                setFacing(-1, true);
                break;
            case 24:
                state[18] = 256;
                state[21] = GameCanvas.identityRight(28);
                state[34] = GameCanvas.identityRight(6);
                setFacing(15 + wrapAngle(state[25], 16), true);
                break;
            case 25:
                // Type 25 takes a per-level gravityTable entry and starts with only a y velocity.
                state[18] = gravityTable[9 + world.level];
                state[19] = world.getAttackValue(7168);
                state[26] = 0;
                state[16] = world.getDefenseValue(2048);
                setFacing(13, true);
                break;

            case 26:
                state[26] = 0;
                state[16] = 0;
                setFacing(14, false);
                break;
            default:
                break;
        }
        // Repeated after the switch because several cases replace state[16].
        state[17] = state[16];
    }

    // ---- core update ----
    /** Per-frame update: type-specific steering, movement, and the thrown-ball countdown. */
    public void update(int stage) {
        // When state[27] is zero, the actor skips steering, movement and its countdown for the
        // frame.
        if (state[27] == 0) return;
        int type = state[0];

        switch (type) {
            case 2:
                // Type 2 keeps accelerating along its heading until state[20] reaches 2.
                if (state[20] != 2) {
                    state[26] += GameCanvas.fixedMulLong(GameCanvas.sinFixed(state[25]), GameCanvas.identityLeft(world.getAttackValue(8192)));
                    state[16] += -GameCanvas.fixedMulLong(GameCanvas.cosFixed(state[25]), GameCanvas.identityLeft(world.getAttackValue(8192)));
                }
                break;
            case 24:
                // homing: turn towards the target a limited step at a time
                state[33]++;
                // state[21] bounds how long homing lasts; once it runs out, the projectile keeps
                // its last velocity. state[34] spaces out the steering corrections.
                if (state[21] > 0) {
                    state[21] -= GameCanvas.frameDelta();
                    state[34] -= GameCanvas.frameDelta();
                    if (state[34] <= 0) {
                        int steer = world.getDefenseValue(24576);
                        state[24] = steer;
                        // The wanted heading points from the projectile toward the world's base
                        // point; angleDiff is measured against the current heading.
                        int angleDiff = GameCanvas.computeAngleIndex(world.getBaseX() - state[14], world.getAdjustedY() - state[15]) - state[25];
                        int delta = GameCanvas.identityLeft(1005);
                        // Caps the turn so the heading never overshoots a target closer than one
                        // step.
                        if (Math.abs(angleDiff) < delta) delta = Math.abs(angleDiff);
                        // Picks the shorter way around. For example, heading 1000 and target 25000
                        // give a diff of 24000, which is above 12867, so delta becomes -1005. The
                        // new heading is (1000 - 1005 + 25735) % 25735 = 25730.
                        if (angleDiff >= 0 ? angleDiff > 0 && angleDiff > 12867 : angleDiff > -12867) delta *= -1;
                        // Adding 25735 before the modulus keeps the heading non-negative when
                        // delta is negative.
                        state[25] = (state[25] + delta + 25735) % 25735;
                        state[26] = GameCanvas.fixedMulLong(GameCanvas.sinFixed(state[25]), state[24]);
                        state[16] = GameCanvas.fixedMulLong(GameCanvas.cosFixed(state[25]), -state[24]);
                        setFacing(15 + wrapAngle(state[25], 16), true);
                        state[34] = GameCanvas.identityRight(0);
                    }
                }
                break;
            default:
                break;
        }
        // Once the y velocity becomes zero, the second y value is cleared too, so the average on
        // the next line does not keep moving the actor.
        if (state[16] == 0 && state[17] != 0) state[17] = 0;
        // The old position is saved before moving and stays readable in 22/23 after the step.
        state[22] = state[14];
        state[23] = state[15];
        state[14] += GameCanvas.identityLeft(state[26]);
        // y advances by the mean of the two y values; for example, -4 and -2 move it by -3 before
        // identityLeft.
        state[15] += GameCanvas.identityLeft((state[16] + state[17]) / 2);

        // per-frame animation update, event dispatch
        switch (type) {
            case 18:
                // In phase 5 the countdown in state[34] runs down. The first branch ends the frame
                // once the countdown passes the identityRight(16) threshold while a sprite is set.
                // So applyAction is reached only on a frame where that branch was not taken.
                if (state[20] == 5) {
                    state[34] -= GameCanvas.frameDelta();
                    if (state[34] <= GameCanvas.identityRight(16) && getSprite() != -1) {
                        setFacing(-1, true);
                        break;
                    }
                    if (state[34] <= 0) {
                        applyAction(true, 6, 0, 0, stage);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }


    public static void loadAngleTable() {
        // Reads a length-prefixed table starting at character offset 0 of the packed string.
        angleSteps = readShortArray(0,
                "");
    }


    public static void loadTables() {
        // Each table sits at its own offset inside its packed string; the first character at that
        // offset gives the table's length.
        secondaryTable = readShortArray(53,
                "");
        amplitudes = readShortArray(43,
                "");

        short[] raw = new short[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 };

        // position and levelCounters are newly allocated with four zeroed ints each, so any values
        // they held before this call are dropped.
        position = new int[4];
        levelCounters = new int[4];
        animFrames = new short[][] {readShortArray(24,
                ""),
                readShortArray(5,
                "")};
    }



    /** Converts a single-bit flag (2..128) to its bit index; anything else gives 0. */
    public static int flagToIndex(int flag) {
        // Values that are not single flags, such as 1, 6 or 0, all give 0.
        switch (flag) {
            case 2: return 1;
            case 4: return 2;
            case 8: return 3;
            case 16: return 4;
            case 32: return 5;
            case 64: return 6;
            case 128: return 7;
            default: return 0;
        }
    }





    /** Read a value from DataInputStream.
     *    0 = readUnsignedByte()      1 = readUnsignedShort()
     *    2 = readByte()              3 = readShort()
     *                4 = readInt()                                        */
   public static int readPacked(DataInputStream stream, int valType) throws IOException {
        // An unknown valType returns 0 without reading, so the stream does not advance; a short
        // stream throws EOFException.
        switch (valType) {
            case 0: return stream.readUnsignedByte();
            case 1: return stream.readUnsignedShort();
            case 2: return stream.readByte();
            case 3: return stream.readShort();
            case 4: return stream.readInt();
            default: return 0;
        }
    }

    /** Static utility: returns a random int in [lo, hi].
     *  hi+1-lo != 0 ? (rand.nextInt()&0xFFFFFF)%(hi+1-lo)+lo : lo */
    public static int randomRange(int lo, int hi) {
        if (random == null) random = new Random(0L);
        if (hi + 1 - lo != 0) {
            // The mask keeps 24 non-negative bits, so the remainder is never negative when the
            // span is positive. For example, lo = 3 and hi = 5 give a span of 3 and results from 3
            // to 5.
            return (random.nextInt() & 0xffffff) % (hi + 1 - lo) + lo;
        }
        return lo;
    }

    /** Read a short array from charData at the given offset.
     *  length = charData[offset];
     *  data[i] = (short)charData[offset + 1 + i];                         */
    public static short[] readShortArray(int charOffset, String charData) {
        int pos = charOffset + 1;
        // Each char carries one 16-bit value, and the cast to short makes chars above 0x7FFF
        // negative. For example, at offset 5 the length is read from index 5 and the values from
        // index 6 onward.
        char len = charData.charAt(charOffset);
        short[] arr = new short[len];
        for (int i = 0; i < len; i++, pos++)
            arr[i] = (short) charData.charAt(pos);
        return arr;
    }

    // total length of the glyph pages before the given page
    private int offsetOf(int page) {
        // For pages of lengths 3 and 4, offsetOf(2) gives 7; a page number above the page count
        // throws.
        char[][][] pages = getGlyphPages();
        int total = 0;
        for (int i = 0; i < page; i++) {
            total += pages[i].length;
        }
        return total;
    }

    public int computeValue(int mode) {
        // Fills the shared world.valueBuffer with mode 0, so resolveFor applies no negation. Each
        // call overwrites the result of the previous one.
        resolveFor(world.valueBuffer, 0);
        if (mode != 1) {
            return -world.valueBuffer[0];
        }
        return right(world.valueBuffer);
    }

    public int[] resolveFor(int[] values, int mode) {
        int index = getIndex();
        // Delegates to the linked actor in slot 1, passing this actor's index from state[1].
        int[] result = getLinked().resolve(index, values);
        if (mode == 4) {
            // With mode 4, the first entry is overwritten by the negated right() of the array.
            result[0] = -right(result);
        }
        return result;
    }

    public int[] evaluateOrNull(int[] values, int first, int second) {
        // A negative evaluate result becomes null; otherwise the caller gets back the same array
        // it passed in.
        if (evaluate(values, first, second, 0) < 0) {
            return null;
        }
        return values;
    }

    public static DataInputStream openData(String name) {
        // An index of -1 means the name was not found among the embedded resources, so the name is
        // opened directly instead.
        int index = findResource(name);
        if (index != -1) {
            byte[] bytes = readResource(index);
            return new DataInputStream(new ByteArrayInputStream(bytes));
        }
        return openResource(name);
    }

    /**
     * Same lookup order as openData: an embedded resource first, otherwise loadBlockDirect.
     */
    public static DataBlock loadBlock(String name) {
        int index = findResource(name);
        if (index == -1) {
            return loadBlockDirect(name);
        }
        byte[] bytes = readResource(index);
        return DataBlock.create(bytes, 0, bytes.length);
    }

    public static void init(MIDlet midlet) {
        Actor.midlet = midlet;
        // After init, appProperty is never null: it holds the trimmed property, or an empty string
        // when the property is absent.
        appProperty = Actor.midlet.getAppProperty("");
        if (appProperty != null) {
            appProperty = appProperty.trim();
            return;
        }
        appProperty = "";
    }

    public int getIndex() {
        return state[1];
    }

    public int getType() {
        return state[0];
    }

    public int getFlags() {
        return state[2];
    }

    public int getThirdAttr() {
        // The primary int array holds attributes at indices 0, 1, 2, 5 and 6 here; indices 3 and 4
        // are written by the text setters below.
        return getPrimaryInts()[2];
    }

    public int getFirstAttr() {
        return getPrimaryInts()[0];
    }

    public int getSecondAttr() {
        return getPrimaryInts()[1];
    }

    public int getSixthAttr() {
        return getPrimaryInts()[5];
    }

    public int getSeventhAttr() {
        return getPrimaryInts()[6];
    }

    public int getOwner() {
        return state[30];
    }

    public final void setSlot(int index, Object value) {
        slots[index] = value;
    }

    public void setSecondaryText(char[] text, int value) {
        // Index 4 of the primary ints pairs with the text in slot 5, just as setPrimaryText pairs
        // index 3 with slot 4.
        getPrimaryInts()[4] = value;
        setSlot(5, text);
    }

    public void setPrimaryText(char[] text, int value) {
        getPrimaryInts()[3] = value;
        setSlot(4, text);
    }

    public void setAttachment(Object value) {
        setSlot(7, value);
    }

    public void setGlyphRows(char[][] rows) {
        setSlot(6, rows);
    }

    public void setIndex(int index) {
        state[1] = index;
    }

    public void setSixthAttr(int value) {
        getPrimaryInts()[5] = value;
    }

    public void setSecondAttr(int value) {
        getPrimaryInts()[1] = value;
    }

    public void setSeventhAttr(int value) {
        getPrimaryInts()[6] = value;
    }

    public void respawn(int newType) {
        // Passes newType to setSequence with both following arguments zero.
        setSequence(newType, 0, 0, true);
    }

    public Actor(boolean dummy) {
        // The flag is ignored; this delegates to the four-argument constructor with zeros and
        // false.
        this(0, 0, 0, false);
    }

    public Actor(
            boolean dummy, boolean con, boolean cd, boolean sw,
            boolean sBank, boolean world, boolean loopBGM)
    {
        // Every flag is ignored; this delegates to the three-argument constructor.
        this(25, 4, 0);
    }

    public Actor(boolean d1, boolean d2, boolean d3, boolean d4,
                 boolean d5, boolean d6, boolean d7, boolean d8) {
        this(24, 15, 2);
        // Slot 2 becomes a four-int array. For this actor getBounds works, but getTableEntry,
        // which casts slot 2 to short[], would throw.
        this.setSlot(2, new int[4]);
        // enterGuard runs only after slot 2 is replaced.
        enterGuard();
    }
}
