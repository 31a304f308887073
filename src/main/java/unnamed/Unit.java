/*
 * Holds one game object whose state lives mostly in a per-instance Object array of slots and an
 * int array of fixed-index fields, read and written through typed accessors. Its constructors
 * differ by argument count, and each one fills slots with whatever arrays, images or child units
 * that kind of object needs. Static helpers cover seeded random ranges, rectangle sums, tile-table
 * offsets, colour blending and resource loading. A per-instance Vector collects pending records
 * behind a lock.
 */
package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Game object with shared tables, slot-based state, drawing helpers and a queue of pending records.
public final class Unit implements Renderable {

	/**
	 * lookupFlag reads four entries per mode, starting at mode times four.
	 */
	public static final short[] frameTable;


	private static Vector pendingQueue;


	/**
	 * Created on first use by randomInRange with seed 0, so the sequence of values is the same on
	 * every run.
	 */
	private static Random rng;


	private static short[] shortBuffer;


	private static int[] intTable;


	private static Hashtable cache;


	/**
	 * Starts at -1 from the static initializer. setActiveIndex changes it and getActiveIndex reads
	 * it.
	 */
	private static int counter;


	private static char[][] textLines;
	private static char[] charBuffer;


	private static char[][][] chunks;


	private static short[] shortTable;


	public static MIDlet midlet;


	public static short[][] tables;


	public static String appProperty;


	/**
	 * Shared by every instance: getScratchInts overwrites the first four entries on each call, so
	 * the returned array must be read before the next call.
	 */
	public static int[] intBuffer;


	public static short[] cellIndex;
	public static short[] lookupShorts;
	public static short[] extraShorts;


	public static short[] spriteData = decodeShorts(14, "");


	/**
	 * Must be set before distanceTo or the template constructor runs, because both read from it.
	 */
	public static GameEngine engine;


	public static int[] hitBox;

	/**
	 * Created only by the seventeen-flag constructor; addItem locks on it.
	 */
	private Vector items;
	public int firstValue;
	public int secondValue;
	public String[] labels;
	public int[] params;
	/**
	 * Per-instance fields at fixed positions: 0 is the mode, 1 the current step, 2 the level, 4
	 * the timer, 30 the layer, 14 and 15 the position, and 59 the last computed distance.
	 */
	public int[] direction;
	public String[] texts;
	/**
	 * What each index holds depends on the constructor: slot 0 is an Image, a stats int[], a tile
	 * short[] or an Object[]. Slot 1 is read as a child Unit, frames or tile data, so a slot must
	 * only be read through the accessor that matches how it was filled.
	 */
	public Object[] slots;

	static {
		frameTable = decodeShorts(27, "");
		appProperty = "";
		counter = -1;
	}

	/**
	 * Class.getResourceAsStream is called on String's class here, so a relative name resolves
	 * against that class's package and resource names should be absolute.
	 */
	public static DataInputStream openResource(String resourceId) {
		InputStream resourceAsStream = resourceId.getClass().getResourceAsStream(resourceId);
		return new DataInputStream(resourceAsStream);
	}

	/**
	 * Moves x one step right before delegating. It then clears fields 87 and 24 and starts action
	 * 3 with step 1.
	 */
	public Unit(int flags, int x, int y, boolean flag) {
		this(flags, 1 + x, 0 + y, false, false);
		direction[87] = 0;
		direction[24] = 0;
		setAction(3, 1, 0);
	}

	public int distanceTo(int x, int y) {
		// Adds the offset to the stored position, measures to the engine focus with the engine's
		// vertical focus offset applied, and caches the result in field 59.
		direction[59] = GameEngine.distance(engine.getFocusX() - (direction[14] + x), engine.getFocusY() - (direction[15] + y) + GameEngine.getFocusOffsetY());
		return direction[59];
	}

	public int indexAt(int x, int y) {
		return getTileAt(x, y, 0);
	}

	/**
	 * Locks the vector so an append cannot interleave with another thread that locks the same
	 * vector while it reads.
	 */
	private void addItem(Object item) {
		synchronized (items) {
			items.addElement(item);
		}
	}

	// The char at the offset holds the length; the following chars hold the values.
	public static short[] decodeShorts(int offset, String packed) {
		int len = packed.charAt(offset++);
		short[] out = new short[len];
		// For offset 2 with a length char of 3, the values come from positions 3, 4 and 5.
		for (int i = 0; i < len; i++) {
			out[i] = (short) packed.charAt(offset++);
		}
		return out;
	}

	// Returns the stored value for the name or label array, or -3 if the array is neither.
	public int findCharIndex(char[] target) {
		int[] data = getStats();
		Object slot = getSlot(4);
		Object slot2 = getSlot(5);
		int index;
		// Compares object identity, not contents, so only the exact arrays stored by setNameChars
		// (stats index 3) or setLabelChars (stats index 4) match.
		if (slot != target) {
			if (slot2 != target) {
				return -3;
			}
			index = 4;
		} else {
			index = 3;
		}
		return data[index];
	}

	public static int randomInRange(int min, int max) {
		if (rng == null) {
			rng = new Random(0L);
		}
		// Both ends are inclusive. Masking to 24 bits makes the random value non-negative before
		// the modulo, and when max + 1 equals min the span is zero, so min is returned instead of
		// dividing by zero. For min 2 and max 5 the span is 4 and the result lies in 2..5.
		return (max + 1 - min) != 0 ? (rng.nextInt() & 0xffffff) % ((max + 1) - min) + min : min;
	}

	public void setSlot(int a, Object b) {
		slots[a] = b;
	}

	/**
	 * With s as {x, y, w, h} = {10, 20, 30, 40}, these give state_sum 60 (y + h), cfg_sum 40 (x +
	 * w), table_sum 25 (x + w/2) and getL2B 40 (y + h/2).
	 */
	public static int state_sum(int[] s) {
		return s[1] + s[3];
	}

	public static int cfg_sum(int[] s) {
		return s[0] + s[2];
	}

	public static int table_sum(int[] s) {
		return s[0] + (s[2] >> 1);
	}

	public static int getL2B(int[] s) {
		return s[1] + (s[3] >> 1);
	}

	public int countFrames() {
		return countChars(getFrames().length);
	}

	public int getTileIndex() {
		// Keeps only the low 14 bits of stats entry 1, so 16385 gives 1.
		return getStats()[1] & 16383;
	}

	public int scoreInt() {
		return getStats()[6];
	}

	public int getLayer() {
		return direction[30];
	}
	public int getCurrentStep() {
		return direction[1];
	}
	public int getMode() {
		return direction[0];
	}

	public int getTimer() {
		return direction[4];
	}

	public int getLevel() {
		return direction[2];
	}

	public int getCount() {
		return getStats()[2];
	}

	public int getFrameWidth() {
		return getStats()[5];
	}

	public int getKind() {
		return getStats()[0];
	}

	public int getSize() {
		return getStats()[1];
	}

	public Unit getChild() {
		return (Unit) getSlot(1);
	}

	public char[] getLabelChars() {
		return (char[]) ((char[]) getSlot(5));
	}

	public char[] getNameChars() {
		return (char[]) ((char[]) getSlot(4));
	}

	private int[][] getPalette() {
		return (int[][]) ((int[][]) getSlot(3));
	}

	/**
	 * Slot 1 is also read as tile data and as a child Unit, so only one of these accessors fits a
	 * given object.
	 */
	public char[][][] getFrames() {
		return (char[][][]) ((char[][][]) getSlot(1));
	}

	public short[] getTileData() {
		return (short[]) ((short[]) getSlot(1));
	}

	public short[] getTileTable() {
		return (short[]) ((short[]) getSlot(0));
	}

	public int[] getIndexTable() {
		return (int[]) ((int[]) getSlot(2));
	}

	public int[] getStats() {
		return (int[]) ((int[]) getSlot(0));
	}

	public int[] getRowIndex() {
		return (int[]) ((int[]) getSlot(3));
	}

	public void setRowIndex(int index, int value) {
		((int[]) ((int[]) getSlot(3)))[index] = value;
	}

	public void setFrame(int index, char[][] frame, int extra) {
		((char[][][]) ((char[][][]) getSlot(1)))[index] = frame;
		((int[]) ((int[]) getSlot(2)))[index] = extra;
	}

	public int getIndexAt(int index) {
		return ((int[]) ((int[]) getSlot(2)))[index];
	}

	public int getCurrentIndex() {
		return ((int[]) ((int[]) getSlot(2)))[getCount()];
	}

	/**
	 * Treats slot 0 as an Object array whose first element is an int array. setChildren writes
	 * element 6 of that same array.
	 */
	public int getRootValue() {
		return ((int[]) ((Object[]) slots[0])[0])[0];
	}

	private Image getImage() {
		return (Image) slots[0];
	}

	public char[][] getTextLines() {
		return (char[][]) ((char[][]) getSlot(6));
	}

	public void resetCounters() {
		// Clears stats entry 2, which getCount returns, so getCurrentIndex then reads the index
		// table at position 0.
		int[] data = getStats();
		data[2] = 0;
		data[7] = 0;
	}

	private void shiftHistory() {
		// Copies fields 92 to 94 into 89 to 91, keeping one earlier copy of that triple.
		direction[89] = direction[92];
		direction[90] = direction[93];
		direction[91] = direction[94];
	}

	public void pushValue(int value) {
		// Keeps a two-deep history: the value being replaced moves to field 49.
		direction[49] = direction[48];
		direction[48] = value;
	}

	public void setTarget(int x, int y) {
		// The old x stays in field 37. Only y goes through the engine's conversion.
		direction[37] = direction[36];
		direction[36] = x;
		direction[38] = GameEngine.convertTarget(y);
	}

	public void setRect(int x1, int y1, int x2, int y2) {
		direction[77] = x1;
		direction[78] = y1;
		// Only the third coordinate is converted by the engine; the other three are stored as
		// given.
		direction[79] = GameEngine.convertExtent(x2);
		direction[80] = y2;
	}

	public Unit(short[] tileTable, int[] stats, Unit[] children, boolean flip) {
		// Lays out three slots: tile table in 0, stats in 1 and children in 2.
		this(3);
		setSlot(0, tileTable);
		setSlot(1, stats);
		setSlot(2, children);
	}

	private static int scaleFixed(int i, int i2) {
		// Maps i on a 25735-unit cycle onto 0..i2, rounding by half a bucket. For i = 12867 and i2
		// = 100: 12867 + 128 + 25735 = 38730, then mod 25735 gives 12995, times 100 divided by
		// 25735 gives 50. Adding 25735 keeps results non-negative for i above -25735.
		return ((i + (25735 / i2) / 2) + 25735) % 25735 * i2 / 25735;
	}

	public Unit(int i) {
		this.slots = new Object[i];
	}

	public void drawAt(Graphics g, int frame, int x, int y, int type) {
		// Hands drawing to the child unit in slot 1, passing -1 as the second index.
		getChild().drawFrame(g, frame, -1, x, y, type);
	}

	public void drawCurrent(Graphics g, int x, int y, int type) {
		getChild().drawFrame(g, getCurrentStep(), -1, x, y, type);
	}

	public void queueLabel(int x, String s, int dur) {
		addItem(new Object[]{});
	}

	public void queueUnit(int x, Unit u, String s, int dur) {
		addItem(new Object[]{});
	}

	public Unit(Unit source, int fields, boolean deep) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false);
		// The nineteen-flag constructor sets nothing, so initialize alone fills this object from
		// source.
		initialize(source, fields, deep, 0, 0, null);
	}

	public Unit(int templateIndex, int typeId, int param) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false);
		// Offsets the type by 7 and the param by 2 before initializing from the engine's template
		// table.
		initialize(engine.templates[templateIndex], 0, true, 7 + typeId, 2 + param, null);
	}

	public Unit(byte[] data) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false);
		// Image.createImage throws IllegalArgumentException when the bytes are not a decodable
		// image. On success, slots is replaced by a one-element array holding the image.
		Image image = Image.createImage(data, 0, data.length);
		this.slots = new Object[1];
		setSlot(0, image);
	}

	public void setExtra(Object value) {
		setSlot(7, value);
	}

	public void setTextLines(char[][] lines) {
		setSlot(6, lines);
	}

	public void setFrameWidth(int value) {
		getStats()[5] = value;
	}

	public void setSize(int value) {
		getStats()[1] = value;
	}

	public void setCurrentStep(int value) {
		direction[1] = value;
	}

	public void setDelay(int value) {
		getStats()[6] = value;
	}

	public void select(int index) {
		startAnimation(index, 0, 0, true);
	}

	public Unit(boolean flagA, boolean flagB, boolean flagC, boolean flagD) {
		this(0, 0, 0, false);
	}

	public Unit(short[] a, int[] b, Unit[] c) {
		this(a, b, c, false);
	}

	public Unit(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagF, boolean flagG, boolean flagH, boolean flagI, boolean flagJ, boolean flagK, boolean flagL) {
		// Builds from template 25, so initialize gets 11 and 2.
		this(25, 4, 0);
	}

	public Unit(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagF, boolean flagG, boolean flagH, boolean flagI, boolean flagJ, boolean flagK, boolean flagL, boolean flagM) {
		// Builds from template 24 with 22 and 4, then gives slot 2 a fresh four-int array before
		// initDefaults runs.
		this(24, 15, 2);
		putSlot(2, new int[4]);
		initDefaults();
	}

	public Unit(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagF, boolean flagG, boolean flagH, boolean flagI, boolean flagJ, boolean flagK, boolean flagL, boolean flagM, boolean flagN, boolean flagO, boolean flagP, boolean flagQ, boolean flagR) {
		// Eight slots, with a ten-int stats array in slot 0, enough for the stats indices up to 7
		// used above.
		this(8);
		setSlot(0, new int[10]);
	}

	public Unit(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagF, boolean flagG, boolean flagH, boolean flagI, boolean flagJ, boolean flagK, boolean flagL, boolean flagM, boolean flagN, boolean flagO, boolean flagP) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false);
	}

	public int getTileAt(int j, int p, int q) {
		// The table starts with a 3-short header, followed by d[1] records of 7 shorts and then
		// 2-short entries. The first short of each entry is an offset into d to rows of three
		// values, and the second is metadata. With d[1] = 2 the entries begin at 17, so for j = 1
		// the offset is at 19 and the metadata at 20.
		short[] d = getTileTable();
		int e = computeSizeBase(d);
		return d[d[e + j * 2 + 0] + p * 3 + q];
	}

	public int getTileMeta(int j) {
		short[] d = getTileTable();
		int e = computeSizeBase(d);
		return d[e + j * 2 + 1];
	}

	public int lookupFlag(int j) {
		return frameTable[direction[0] * 4 + j];
	}

	public static int computeSizeFull(short[] d) {
		// Adds d[2] two-short entries to the base, giving the position just past the entry
		// section.
		int z = d[1];
		int y = d[2];
		return 3 + z * 7 + y * 2;
	}

	public static int computeSizeBase(short[] d) {
		int z = d[1];
		return 3 + z * 7;
	}

	public static void setup(MIDlet midlet, String text) {
		// Must run before openConnection, which reads the MIDlet's application properties.
		Unit.midlet = midlet;
		appProperty = text;
	}

	public void setChildren(Unit[] units) {
		((Object[]) ((Object[]) slots[0]))[6] = units;
	}

	public void drawChars(Graphics graphics, char[] line, int startIdx, int endIdx, int x, int y, int mode) {
		renderChars(graphics, line, startIdx, endIdx, x, y, mode);
	}

	public int drawCharsWidth(Graphics graphics, char[] line, int x, int y, int mode) {
		return this.renderChars(graphics, line, 0, line.length, x, y, mode);
	}

	public void drawString(Graphics gfx, String line, int x, int y, int mode) {
		char[] buf = line.toCharArray();
		drawChars(gfx, buf, 0, buf.length, x, y, mode);
	}

	public void setNameChars(char[] val, int data) {
		// Stats entry 3 holds the value that findCharIndex returns for this array.
		getStats()[3] = data;
		setSlot(4, val);
	}

	public void setLabelChars(char[] val, int data) {
		getStats()[4] = data;
		setSlot(5, val);
	}

	public void putSlot(int index, Object obj) {
		setSlot(index, obj);
	}

	public static boolean checkString(String s) {
		s.length();
		return false;
	}

	public static void setActiveIndex(int index) {
		counter = index;
	}

	public Unit() {
	}

	public Unit(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagF, boolean flagG, boolean flagH, boolean flagI, boolean flagJ, boolean flagK, boolean flagL, boolean flagM, boolean flagN, boolean flagO, boolean flagP, boolean flagQ, boolean flagR, boolean flagS) {
	}

	public Unit(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagF, boolean flagG, boolean flagH, boolean flagI, boolean flagJ, boolean flagK, boolean flagL, boolean flagM, boolean flagN, boolean flagO, boolean flagP, boolean flagQ) {
		this.items = new Vector();
	}

	public void setTileEntry(byte index, short status, short typeByte, short tileIndex, short framesByte, short dirFlags, short lockByte) {
		// Each entry takes six shorts. The index is a signed byte, so only entries 0 to 127 can be
		// reached.
		int base = index * 6;
		getTileData()[base + 0] = status;
		getTileData()[base + 1] = typeByte;
		getTileData()[base + 2] = tileIndex;
		getTileData()[base + 3] = framesByte;
		getTileData()[base + 4] = dirFlags;
		getTileData()[base + 5] = lockByte;
	}

	public int measureRange(char[] buf, int start, int len) {
		// Calls renderChars with a null Graphics and position 0,0, so the result is the value
		// renderChars returns for that span.
		return renderChars(null, buf, start, len, 0, 0, 0);
	}

	public int measureText(char[] buf) {
		return renderChars(null, buf, 0, buf.length, 0, 0, 0);
	}

	public static int indexOfString(char[] buf) {
		return "".indexOf(new String(buf));
	}

	public static int getSecondInt(int[] data) {
		return data[1];
	}

	public static int getFirstInt(int[] data) {
		return data[0];
	}

	public static int randomBelow(int bound) {
		// The bound is inclusive: the result ranges over 0..bound.
		return randomInRange(0, bound);
	}

	public static char[] getTextLine(int index) {
		return textLines[index];
	}

	public static char[] getCharAtIndex(int index) {
		return new char[]{"".charAt(index)};
	}

	public int[] getScratchInts() {
		// Copies fields 82 to 85 into the shared static buffer.
		System.arraycopy(direction, 82, intBuffer, 0, 4);
		return intBuffer;
	}

	public static HttpConnection openConnection() throws IOException {
		return (HttpConnection) Connector.open(midlet.getAppProperty("").trim());
	}

	public Object getSlot(int idx) {
		return slots[idx];
	}

	public static int getActiveIndex() {
		return counter;
	}

	public static int[] createStats() {
		return new int[4];
	}

	public static Image loadImage(String resourceId) {
		try {
			// Any exception, including a missing resource, yields null, so callers must check for
			// it.
			return Image.createImage(resourceId);
		} catch (Exception e) {
			return null;
		}
	}

	// Blends two packed RGB colours by the position of val between lo and hi.
	public static int blendColor(int c1, int c2, int lo, int val, int hi) {
		// t runs from 0 at lo to 256 at hi, and hi equal to lo divides by zero. Masking with
		// 0x00FF00FF splits the colour into two lanes of two bytes each, so one multiply blends
		// two channels. The shift by 8 and the mask after adding keep each channel's result from
		// spilling into its neighbour.
		int t = (256 * (val - lo)) / (hi - lo);
		int r1 = c1 >> 8 & 16711935;
		int g1 = c1 & 16711935;
		int r2 = c2 >> 8 & 16711935;
		int g2 = c2 & 16711935;
		return (r1 + (((r2 - r1) * t) >> 8) & 16711935) << 8 | (g1 + (((g2 - g1) * t) >> 8) & 16711935);
	}

	public void queueMessage(int categoryId, String message, String aux) {
		addItem(new Object[]{});
	}

	public void queueNumbered(int sender, int type, String payload) {
		addItem(new Object[]{});
	}

	public void queueRecord(int sender, int recipient, String body) {
		addItem(new Object[]{});
	}

	public void queueTimed(int sender, int timestamp) {
		addItem(new Object[]{});
	}

	public void queueMarker(int oldIdx, int newIdx) {
		addItem(new Object[]{});
	}

	public void queueNamed(int idx, String name) {
		addItem(new Object[]{});
	}

	public void queueList(int count, String[] items) {
		addItem(new Object[]{});
	}

	public void queueEntry(String label) {
		addItem(new Object[]{});
	}

	public void queueBank(int count) {
		addItem(new Object[]{});
	}

	public void queuePage(int index) {
		addItem(new Object[]{});
	}

	public void queueBlock(int index) {
		addItem(new Object[]{});
	}

	public void queueBuffer(int count) {
		addItem(new Object[]{});
	}

}
