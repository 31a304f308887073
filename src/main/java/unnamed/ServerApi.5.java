/*
 * Acts as a general-purpose container with three roles. Some constructors build effect state in
 * `state2`, a flat array holding `count` entries of `count2` ints each. Others fill the `slots`
 * array, which the typed getters below cast to whatever the building constructor stored there. The
 * TaskListener callbacks wrap each server result in an Object[] led by an Integer code and hand it
 * to `enqueue`. Static tables come from `readShortArray` and must be loaded by `initTables`,
 * `initShortBuffer` or `initScaleTable` before anything reads them.
 */
package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ServerApi implements TaskListener {
	public static final short[] spriteTable;
	private static short[] scaleTable;
	private static Hashtable cache;
	private static int counter;
	private static short[] shortBuffer;
	public static byte[][] tileData;
	public static GameScreen screen;
	public static MIDlet midlet;
	public static short[][] shortRows;
	public static int[] scratchInts;
	public static String label;
	public static short[] frameTable;
	public static short[] animTable;
	public static short[] angleTable;
	public static GameScreen game;
	public static int[] counts;
	/**
	 * Assigned only by the seventeen-boolean constructor; every other constructor shown here
	 * leaves it null.
	 */
	private Vector eventQueue;
	public int count;
	public String[] labels;
	public int count2;
	public int[] offsets;
	public String[] names;
	public int state;
	public int type;
	/**
	 * Entry i starts at index i * count2, so reading field k of entry i means state2[i * count2 +
	 * k].
	 */
	public int[] state2;
	public boolean visible;
	public Object[] slots;
	public boolean enabled;
	public int anchorX2;
	public int anchorY2;
	public int attackTimer;
	public int cooldown;
	public int columns;
	public int baseX;
	public int level;
	public boolean locked;
	public boolean dirty;
	public ServerApi[] children;

	/**
	 * `level` is read only after `init` returns, so the value `init` stores there decides whether
	 * the child effects are built. Either way, each entry uses 8 ints.
	 */
	public ServerApi(final int originX, final int size, final int count, final int width, int height, final int[] palette, final int color, final boolean flag, final int lod, final int y, final int depth, final int extraA, final int extraB) {
		this.init(originX, width, height, palette, color, flag, lod, extraA, extraB);
		this.count2 = 8;
		if (this.level == 4) {
			this.count2 = 8;
		}
		this.count = count;
		this.state2 = new int[this.count2 * this.count];
		this.anchorX2 = y;
		this.anchorY2 = depth;
		this.attackTimer = GameScreen.scaleFixed(10240);
		if (this.level == 4) {
			// The height cap leaves a margin of 4096 below the scaled screen limit minus the
			// depth. For example, with a limit of 200000 and a depth of 50000, any height above
			// 145904 is cut to 145904.
			final int maxHeight = GameScreen.scaleToScreen(224);
			// keep the height inside the screen area left above the depth
			if (height > maxHeight - depth - 4096) {
				height = maxHeight - depth - 4096;
			}
			final int bufA = GameScreen.scaleFixed(16384);
			final int bufB = GameScreen.scaleFixed(8192);
			final int[] tint = new int[2];
			tint[0] = -74160;
			tint[1] = -995240;
			final int bufC = GameScreen.scaleFixed(12288);
			// One child per ten units of size, with integer division: a size of 35 gives 3
			// children, and any size under 10 gives none. Each child gets 20 entries and the
			// two-colour tint.
			this.children = new ServerApi[size / 10];
			for (int i = 0; i < this.children.length; ++i) {
				this.children[i] = new ServerApi(0, 0, 20, width, height, tint, 538976288, false, 7, bufB, bufA, bufC, bufC);
			}
		}
		// Runs after the children exist, with whatever `locked` value `init` left. `dirty` is set
		// only once this call has finished.
		this.advance(0, width, height, this.locked, size);
		this.dirty = true;
	}
	
	/**
	 * Each rect is {x, y, w, h}, as `getRight` and `getBottom` read it. Every rect becomes two
	 * triangle entries of 13 ints, so n rects give 2n entries.
	 */
	public ServerApi(final int layer, final int originX, final int originY, final int[] palette, final int extraA, final int extraB, final int lod, final int[][] rects) {
		this.init(layer, originX, originY, palette, 0, true, extraA, extraB, lod);
		this.locked = false;
		this.count = rects.length * 2;
		this.count2 = 13;
		this.state2 = new int[this.count2 * this.count];
		// Entry field 6 is `baseX` plus 80 per unit of `type`; field 0 is the plain `baseX`.
		final int span = 80 * this.type;
		// each rect gives two triangles; entries 7..12 hold the corners relative to the centroid
		for (int i = 0; i < this.count; ++i) {
			final int base = i * this.count2;
			// Fields 3 and 4 are random starting offsets from `randomInRange`: one between
			// -cooldown and cooldown, the other between -columns and 0.
			this.state2[base + 3] = randomInRange(-this.cooldown, this.cooldown);
			this.state2[base + 4] = randomInRange(-this.columns, 0);
			this.state2[base] = this.baseX;
			this.state2[base + 6] = this.baseX + span;
			int a0;
			int a1;
			// Both triangles share the top-right corner (right, y) and the bottom-left corner (x,
			// bottom). The even entry adds the top-left corner and the odd entry adds the
			// bottom-right, so the pair splits the rect along its diagonal.
			if (i % 2 == 0) {
				a0 = rects[i / 2][0];
				a1 = rects[i / 2][1];
			}
			else {
				a0 = getRight(rects[i / 2]);
				a1 = getBottom(rects[i / 2]);
			}
			final int right = getRight(rects[i / 2]);
			final int bottomY = rects[i / 2][1];
			final int left = rects[i / 2][0];
			final int bottom = getBottom(rects[i / 2]);
			// For the rect {0,0,30,60}, the even triangle has corners (0,0), (30,0) and (0,60).
			// Its centroid is (10,20), and its corner offsets are (-10,-20), (20,-20) and
			// (-10,40). The odd triangle's centroid is (20,40).
			final int cx = (a0 + right + left) / 3;
			// The centroid is multiplied by 4096, a shift of 12 bits, before the origin is added.
			// This puts positions on the same scale as the other fixed-point values here, while
			// the corner offsets in fields 7 to 12 stay unscaled.
			this.state2[base + 1] = cx * 4096 + originX;
			final int cy = (a1 + bottomY + bottom) / 3;
			this.state2[base + 2] = cy * 4096 + originY;
			this.state2[base + 7] = a0 - cx;
			this.state2[base + 8] = a1 - cy;
			this.state2[base + 9] = right - cx;
			this.state2[base + 10] = bottomY - cy;
			this.state2[base + 11] = left - cx;
			this.state2[base + 12] = bottom - cy;
		}
	}

	public ServerApi(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17) {
		this.eventQueue = new Vector<Object>();
	}

	public ServerApi(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18) {
		this(8);
		this.setSlot(0, (Object) new int[10]);
	}

	/**
	 * Slot 0 gets the short[] (read back by `getOffsets`), slot 1 the int[], and slot 2 the parts
	 * array.
	 */
	public ServerApi(final short[] values, final int[] ints, final ServerApi[] parts, final boolean flag) {
		this(3);
		this.setSlot(0, values);
		this.setSlot(1, (Object) ints);
		this.setSlot(2, parts);
	}

	/**
	 * Copies a template from `game.templates`, so `game` must be assigned first. The offsets are
	 * shifted by 7 and 2 before they are passed on.
	 */
	public ServerApi(final int index, final int offsetX, final int offsetY) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
		this.initFrom(ServerApi.game.templates[index], 0, true, 7 + offsetX, 2 + offsetY, null);
	}

	public ServerApi(final ServerApi source, final int index, final boolean flag) {
		this();
		this.initFrom(source, index, flag, 0, 0, null);
	}

	/**
	 * After the three-int constructor, slot 2 is replaced by a fresh int[4] and the attack state
	 * is reset.
	 */
	public ServerApi(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13) {
		this(24, 15, 2);
		this.setSlot(2, new int[4]);
		this.resetAttackState();
	}

	
	/**
	 * Every call reloads all five tables and replaces `counts` and `scratchInts` with new zeroed
	 * int[4] arrays. `animTable` and `angleTable` come from the same id but are read separately.
	 */
	public static void initTables() {
		ServerApi.animTable = readShortArray(138, "");
		ServerApi.frameTable = readShortArray(186, "");
		ServerApi.angleTable = readShortArray(138, "");
		ServerApi.counts = new int[4];
		ServerApi.scratchInts = new int[4];
		ServerApi.shortRows = new short[][] {readShortArray(167, ""), readShortArray(148, "") };
	}

	public static void initShortBuffer() {
		ServerApi.shortBuffer = readShortArray(201, "");
	}

	public static void initScaleTable() {
		ServerApi.scaleTable = readShortArray(196, "");
	}

	public static void setMode(final int mode) {
		ServerApi.counter = mode;
	}

	public ServerApi(final boolean a, final boolean b, final boolean c, final boolean d, final boolean e, final boolean f, final boolean g, final boolean h, final boolean i, final boolean j, final boolean k, final boolean l, final boolean m, final boolean n, final boolean o, final boolean p16) {
		this();
	}

	public ServerApi(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18, final boolean b19) {

	}

	public ServerApi() {
	}

	public static int getY(final int[] is) {
		return is[1];
	}

	/**
	 * Uses the frame number in header[2] as the index into the int[] held in slot 2.
	 */
	public int getFrameValue() {
		return ((int[]) this.getSlot(2))[this.getFrameNumber()];
	}

	public int[] getFrameData() {
		return (int[]) this.getSlot(2);
	}

	public int[] getAux() {
		return (int[]) this.getSlot(3);
	}

	/**
	 * Slot 0 is cast to int[] here, to short[] by `getOffsets`, to Object[] by `getFirstValue`,
	 * and to Image by `getImage`. Only the getter matching what the constructor stored there will
	 * work; any other throws ClassCastException.
	 */
	public int[] getHeader() {
		return (int[]) this.getSlot(0);
	}

	public short[] getOffsets() {
		return (short[]) this.getSlot(0);
	}

	public short[] getTable() {
		return (short[]) this.getSlot(1);
	}

	/**
	 * Here slot 0 holds an Object[] whose element 0 is an int[]; element 6 of that array receives
	 * the parts in `setChildren`.
	 */
	public int getFirstValue() {
		return ((int[]) ((Object[]) this.slots[0])[0])[0];
	}

	public void setChildren(final ServerApi[] parts) {
		((Object[]) this.slots[0])[6] = parts;
	}

	public char[][][] getGlyphs() {
		return (char[][][]) this.getSlot(1);
	}

	private int[][] getMatrix() {
		return (int[][]) this.getSlot(3);
	}

	public char[] getTextA() {
		return (char[]) this.getSlot(4);
	}

	public char[] getTextB() {
		return (char[]) this.getSlot(5);
	}

	public ServerApi getChild() {
		return (ServerApi) this.getSlot(1);
	}

	public char[][] getLines() {
		return (char[][]) this.getSlot(6);
	}

	private Image getImage() {
		return (Image)this.slots[0];
	}

	/**
	 * Zeroing header[2] sends `getFrameNumber`, and therefore `getFrameValue`, back to frame 0.
	 */
	public void clearOffsets() {
		final int[] header = this.getHeader();
		header[2] = 0;
		header[7] = 0;
	}

	public static int getX(final int[] is) {
		return is[0];
	}

	public static int getRight(final int[] is) {
		return is[0] + is[2];
	}

	public static int getBottom(final int[] is) {
		return is[1] + is[3];
	}

	/**
	 * The halving uses a right shift, so with y=10 and h=7 the centre is 13; for an odd negative
	 * height it rounds toward minus infinity.
	 */
	public static int getCenterY(final int[] is) {
		return is[1] + (is[3] >> 1);
	}

	public static int getCenterX(final int[] is) {
		return is[0] + (is[2] >> 1);
	}

	public static DataInputStream openResource(final String path) {
		// `path.getClass()` is String's class, so names without a leading '/' resolve relative to
		// that class's package. If no resource is found, the stream is null, and the first read on
		// the returned DataInputStream throws NullPointerException.
		final InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
		return new DataInputStream(resourceAsStream);
	}

	public static HttpConnection openConnection() throws IOException {
		// The URL comes from an application property of `midlet`, trimmed, so `setApp` must run
		// first.
		return (HttpConnection)Connector.open(ServerApi.midlet.getAppProperty("").trim());
	}

	
	public static ServerApi loadSprite(final String name, final String path) {
		return loadFrames(name, path, (byte[][])null, null, 0, 0, 0, 0, 0, null, 0, 0, (int[])null);
	}

	public static ServerApi loadSpriteWithFrames(final String name, final String path, final int lowBits, final int highBits, final int[] extra) {
		// Packs two halves into one int: lowBits 5 and highBits 3 give 0x30005, which is 196613.
		// lowBits must lie in 0..65535, because a negative value sign-extends and sets every upper
		// bit.
		return loadFrames(name, path, (byte[][])null, null, 0, 0, 0, 0, 0, null, 0, highBits << 16 | lowBits, extra);
	}

	/**
	 * Writes big-endian bytes: 0x01020304 becomes {1,2,3,4} at out[offset..offset+3]. The array
	 * needs four bytes of room from offset, or the write throws ArrayIndexOutOfBoundsException.
	 */
	public static void writeInt(final int value, final byte[] out, final int offset) {
		out[offset] = (byte)(value >> 24);
		final int next = offset + 1;
		out[next] = (byte)(value >> 16);
		final int next2 = next + 1;
		out[next2] = (byte)(value >> 8);
		out[next2 + 1] = (byte)(value >> 0);
	}

	public static void setApp(final MIDlet app, final String appLabel) {
		ServerApi.midlet = app;
		ServerApi.label = appLabel;
	}

	/**
	 * Each of the fourteen callbacks uses its own code from 0 to 13 in element 0, so the code
	 * alone tells which callback produced the record and how to read the rest.
	 */
	public void onNickname(final String text) {
		this.enqueue(new Object[] { new Integer(13), text });
	}

	public void onLoadFailed(final int id) {
		this.enqueue(new Object[] { new Integer(4), new Integer(id) });
	}

	public void onScoreSubmitFailed(final int id) {
		this.enqueue(new Object[] { new Integer(2), new Integer(id) });
	}

	public void onRecommendFailed(final int id) {
		this.enqueue(new Object[] { new Integer(10), new Integer(id) });
	}

	public void onLookupFailed(final int id) {
		this.enqueue(new Object[] { new Integer(8), new Integer(id) });
	}

	public void onNicknameReady(final int id, final String text) {
		this.enqueue(new Object[] { new Integer(5), new Integer(id), text });
	}

	public void onRecommendList(final int id, final String[] list) {
		this.enqueue(new Object[] { new Integer(9), new Integer(id), list });
	}

	public void onNicknameFailed(final int id, final int profileId) {
		this.enqueue(new Object[] { new Integer(6), new Integer(id), new Integer(profileId) });
	}

	public void onLookupOk(final int id, final int count) {
		this.enqueue(new Object[] { new Integer(7), new Integer(id), new Integer(count) });
	}

	public void onAccountOk(final int id, final int level, final String name) {
		this.enqueue(new Object[] { new Integer(1), new Integer(id), new Integer(level), name });
	}

	public void onScoreSubmitOk(final int id, final int score, final String playerName) {
		this.enqueue(new Object[] { new Integer(0), new Integer(id), new Integer(score), playerName });
	}

	/**
	 * Puts the name before the score, the reverse of `onScoreSubmitOk`, so the record's fields
	 * must be read according to its code.
	 */
	public void onTextPairFail(final int id, final String playerName, final int score) {
		this.enqueue(new Object[] { new Integer(12), new Integer(id), playerName, new Integer(score) });
	}

	public void onTextPairOk(final int id, final String playerName, final String date) {
		this.enqueue(new Object[] { new Integer(11), new Integer(id), playerName, date });
	}

	/**
	 * The only record that carries an object besides strings and numbers: the loaded data,
	 * followed by its url and index.
	 */
	public void onDataLoaded(final int id, final ServerApi data, final String url, final int index) {
		this.enqueue(new Object[] { new Integer(3), new Integer(id), data, url, new Integer(index) });
	}

	public void paintAt(final Graphics graphics, final int a, final int n, final int index) {
		// Draws the child in slot 1 at this object's own x, taken from state2[1]; `paintSized`
		// passes the caller's x instead. Both pass -1 as the second coordinate.
		this.getChild().paintFrame(graphics, this.getPosX(), -1, a, n, index);
	}

	public void paintSized(final Graphics graphics, final int a, final int n, final int n2, final int n3) {
		this.getChild().paintFrame(graphics, a, -1, n, n2, n3);
	}

	public void drawChars(final Graphics graphics, final char[] text, final int offset, final int maxLen, final int lead, final int x, final int y) {
		this.drawText(graphics, text, offset, maxLen, lead, x, y);
	}

	/**
	 * These read fields of entry 0 only; later entries of `state2` have no accessor here.
	 */
	public int getPosX() {
		return this.state2[1];
	}

	public int getAnchor() {
		return this.state2[0];
	}

	public int getExtent() {
		return this.state2[4];
	}

	public int getLayer() {
		return this.state2[2];
	}

	/**
	 * Header layout as read here: [0] width, [1] height, [2] frame number, [5] flags, [6] depth.
	 */
	public int getFrameNumber() {
		return this.getHeader()[2];
	}

	public int getFlags() {
		return this.getHeader()[5];
	}

	public int getHeight2() {
		return this.getHeader()[1];
	}

	public int getWidth2() {
		return this.getHeader()[0];
	}

	public int getDepth() {
		return this.getHeader()[6];
	}

	
}
