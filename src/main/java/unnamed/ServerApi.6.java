/*
 * Handles per-sprite motion, hit and timer rules, pattern stepping, text and language lookup, and
 * resource loading. Instance data lives mostly in the int array state, read at fixed positions: 14
 * and 15 for position, 16 for vertical speed, 22 for health, 27 for kind, and 68 to 75 for the
 * current pattern. Tables and text sit in the Object array slots and are cast back on read. Motion
 * code scales through the static game reference and GameCanvas.perFrame, so game must be set
 * before any update runs. Names starting with '?' resolve to packed entries; all other names go to
 * plain resources.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// One part of the ServerApi class: sprite motion, hit handling, text lookup and resource helpers.
// The other parts declare the rest of its members.
public class ServerApi implements TaskListener {
	public static final short[] spriteTable;
	private static ServerApi[] activeSprites;
	private static int[] groundLevels;
	private static int[] pixelBuffer;
	private static int[] indexTable;
	private static Random random;
	private static short[] scaleTable;
	private static Hashtable cache;
	private static int counter;
	private static int[] bufferInts;
	private static char[][] charRows;
	private static char[] charBuffer;
	private static char[][][] charCache;
	public static byte[][] dataBlocks;
	public static GameCanvas screen;
	public static MIDlet midlet;
	public static short[][] shortTables;
	public static int[] scratchInts;
	public static String label;
	public static short[] frameTable;
	public static short[] animTable;
	public static short[] angleTable;
	public static GameCanvas game;
	public static int[] attackRect;
	private int originX;
	private int cellWidth;
	private int gravity;
	private int maxFallSpeed;
	private Vector queue;
	public int count;
	public String[] names;
	public int selectedIndex;
	public int[] offsets;
	public String[] labels;
	public int mode;
	public int type;
	/**
	 * Fixed-position integer record shared by the motion, pattern and hit methods; each
	 * constructor or caller decides its length.
	 */
	public int[] state;
	public boolean visible;
	/**
	 * Holds text, tables and images by position; getSlot returns Object, so every reader casts to
	 * the type its writer stored.
	 */
	public Object[] slots;
	public boolean enabled;
	public int cooldown;
	public int level;
	public int anchorY;
	public int columns;
	public int facing;
	public int alpha;
	public int ammo;
	public int depth;
	public int baseX;
	public int anchorX;
	public int endTime;
	public boolean locked;
	public boolean clampToGround;
	public ServerApi[] children;

	/**
	 * bind passes the other sprite's value here to this sprite's onTimerTick as the damage amount.
	 */
	public int frameDelay() {
		return this.state[30];
	}
	public final void setSlot(int var_0, Object var_1) {
		this.slots[var_0] = var_1;
	}
	public void setCache(int slot, Object value) {
		this.setSlot(slot, value);
	}
	public static int[] newIntQuad() {
		return new int[4];
	}
	public static int getCounter() {
		return counter;
	}
	/**
	 * Counts the glyph rows of every entry by passing the full array length to countCharsBefore.
	 */
	public int getTotalCharCount() {
		return countCharsBefore(getGlyphs().length);
	}
	public int getFlagBits() {
		// Keeps only the low 14 bits of header word 1.
		return getHeader()[1] & 0x3fff;
	}
	/**
	 * Any failure, including a missing resource, yields null, so callers must check the result.
	 */
	public static Image loadImage(String s) {
		try {
			return Image.createImage(s);
		} catch(Exception ex) {
			return null;
		}
	}
	/**
	 * Locking on the queue stops adds from several threads from interleaving in the Vector.
	 */
	private void enqueue(Object value) {
		synchronized (this.queue) {
			this.queue.addElement(value);
		}
	}
	/**
	 * Reports one language until loadLanguage has filled charRows.
	 */
	public static int getLangCount() {
		if (charRows != null) {
			return charRows.length;
		}
		return 1;
	}
	/**
	 * Compares by reference, not content. Only the exact arrays stored by setText or setAltText
	 * match, giving header[3] or header[4]; any other array gives -3.
	 */
	public int indexOfText(char[] text) {
		int[] header = getHeader();
		Object first = getSlot(4);
		Object second = getSlot(5);
		int index;
		if (first != text) {
			if (second != text) {
				return -3;
			}
			index = 4;
		} else {
			index = 3;
		}
		return header[index];
	}
	/**
	 * The first call creates the table; later calls empty it. GameCanvas caches are cleared in
	 * both cases.
	 */
	public static void resetCache() {
		if (cache == null) {
			cache = new Hashtable();
		} else {
			cache.clear();
		}
		GameCanvas.clearCaches();
	}
	/**
	 * Starts at the highest multiple of four below the last cell and clears four ints per step.
	 * For width 5 and height 3, the last index is 14, so entries 0 to 15 are cleared and
	 * pixelBuffer needs at least 16 entries.
	 */
	private static void clearBuffer(int width, int height) {
		for (int i = (height * width - 1) / 4 * 4; i >= 0; i -= 4) {
			pixelBuffer[i] = 0;
			pixelBuffer[i + 1] = 0;
			pixelBuffer[i + 2] = 0;
			pixelBuffer[i + 3] = 0;
		}
	}
	/**
	 * Copies state[82..85] into the shared scratchInts and returns it, so the next call overwrites
	 * the previous result.
	 */
	public int[] getRect() {
		System.arraycopy(state, 82, scratchInts, 0, 4);
		return scratchInts;
	}
	public void setLabels(char[][] labels) {
		setSlot(6, labels);
	}
	public void setPayload(Object payload) {
		setSlot(7, payload);
	}
	/**
	 * header[3] goes with slot 4; indexOfText reads the two back as a pair.
	 */
	public void setText(char[] text, int extra) {
		getHeader()[3] = extra;
		setSlot(4, text);
	}
	public void setAltText(char[] text, int extra) {
		getHeader()[4] = extra;
		setSlot(5, text);
	}
	/**
	 * Only the width is converted to fixed point; x, y and height are stored as given.
	 */
	public void setBounds(int x, int y, int width, int height) {
		state[77] = x;
		state[78] = y;
		state[79] = GameCanvas.toFixed(width);
		state[80] = height;
	}
	public ServerApi(int slotCount) {
		slots = new Object[slotCount];
	}
	/**
	 * Replaces the whole slots array with a single slot, so any earlier slot contents are dropped.
	 */
	private void setImage(Image image) {
		slots = new Object[1];
		setSlot(0, image);
	}
	/**
	 * spriteTable holds four entries per row, and state[0] selects the row.
	 */
	public int lookupFrame(int index) {
		return spriteTable[state[0] * 4 + index];
	}
	public boolean isVisibleState() {
		// Returns false for anchors 18 and 29, and for anchor 22 when state[20] is 6.
		if (getAnchor() != 18 && getAnchor() != 29 && (getAnchor() != 22 || state[20] != 6)) {
			return true;
		} else {
			return false;
		}
	}
	public boolean isAlive() {
		if (state[0] >= 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Edges are inclusive, so a point lying on the right or bottom edge counts as inside.
	 */
	public static boolean contains(int left, int top, int right, int bottom, int x, int y) {
		return left <= x && top <= y && right >= x && bottom >= y;
	}
	public static boolean containsPoint(int[] rect, int x, int y) {
		// rect is x, y, width, height; for example, {10,10,5,5} contains (15,15).
		return contains(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3], x, y);
	}
	/**
	 * Touching edges count as overlap: {0,0,10,10} and {10,0,5,5} intersect. A rectangle whose
	 * width or height is zero or negative never intersects.
	 */
	public static boolean intersects(int[] first, int[] second) {
		return first[0] <= second[0] + second[2] && first[0] + first[2] >= second[0]
				&& first[1] <= second[1] + second[3] && first[1] + first[3] >= second[1]
				&& first[2] > 0 && first[3] > 0 && second[2] > 0 && second[3] > 0;
	}
	public static DataInputStream openResponse(HttpConnection connection) {
		try {
			int responseCode;
			try {
				// If the response code cannot be read, it is treated as 0, so the method returns
				// null rather than throwing.
				responseCode = connection.getResponseCode();
			} catch(IOException ex) {
				responseCode = 0;
			}
			if (responseCode == 200) {
				DataInputStream stream = connection.openDataInputStream();
				// skip the leading header fields of the response
				stream.readLong();
				stream.readInt();
				stream.readUTF();
				stream.readInt();
				return stream;
			}
			return null;
		} catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	public static byte[] loadBytes(String name) {
		int id = parseResourceId(name);
		if (id != -1) {
			// Packed ids from parseResourceId are served by loadPacked; any other name is read
			// directly.
			return loadPacked(id);
		}
		return readBytes(name);
	}
	public static DataInputStream openStream(String name) {
		int id = parseResourceId(name);
		if (id != -1) {
			byte[] bytes = loadPacked(id);
			return new DataInputStream(new ByteArrayInputStream(bytes));
		}
		return openResource(name);
	}
	public static Image loadResourceImage(String name) {
		int id = parseResourceId(name);
		if (id != -1) {
			byte[] bytes = loadPacked(id);
			// Unlike loadImage, a decode failure here is not caught and propagates to the caller.
			return Image.createImage(bytes, 0, bytes.length);
		}
		return loadImage(name);
	}
	/**
	 * Both paths clear locked; only a nonzero delay sets endTime to baseX plus the delay.
	 */
	public void release(int delay) {
		if (delay == 0) {
			locked = false;
			return;
		}
		locked = false;
		endTime = delay + baseX;
	}
	public void applyLift(int power) {
		// Subtracts a scaled lift from state[16], then floors the result at limitScaled(-40960).
		int speed = state[16] - GameCanvas.perFrame(game.gravityScaled(32768));
		if (speed < game.limitScaled(-40960)) {
			speed = game.limitScaled(-40960);
		}
		state[16] = speed;
	}
	public void updateMotion(int frame) {
		int delay = state[21];
		// While state[21] is positive, it counts down by frame time and motion is skipped; the
		// frame on which it reaches zero or below goes on to move.
		if (delay > 0) {
			int remaining = delay - GameCanvas.frameTime();
			state[21] = remaining;
			if (remaining > 0) {
				return;
			}
		}
		// The old speed is kept so the vertical step uses the average of the old and new speeds.
		int oldSpeed = state[16];
		if (getAnchor() >= 6) {
			// Anchors 6 and above fall under gravity and are marked dead once below world y 224.
			state[16] += GameCanvas.perFrame(game.gravityScaled(9216));
			if (state[15] > GameCanvas.toWorld(224)) {
				markDead();
			}
		}
		state[14] += GameCanvas.perFrame(state[20]);
		state[15] += GameCanvas.perFrame((oldSpeed + state[16]) / 2);
		if (advance()) {
			markDead();
		}
	}
	/**
	 * Uses a seven-int record at state[base]: +0 alive mark, +1 x, +2 y, +3 x speed, +4 y speed,
	 * +5 previous y speed, +6 time compared with baseX. Every failing path zeroes +0 and returns
	 * false.
	 */
	private boolean updateParticle(int index, int base) {
		if (state[base + 6] >= baseX) {
			state[base + 1] += GameCanvas.perFrame(state[base + 3]);
			if (visible) {
				// The new fall speed is capped at maxFallSpeed before the averaged step is
				// applied.
				int speed = state[base + 4] + gravity;
				if (speed > maxFallSpeed) {
					speed = maxFallSpeed;
				}
				state[base + 2] += GameCanvas.perFrame((state[base + 5] + speed) / 2);
				state[base + 5] = state[base + 4];
				state[base + 4] = speed;
				// The column comes from x relative to originX; for example, originX 0, cellWidth
				// 16 and x 40 give column 2. A column outside groundLevels removes the particle.
				int column = (state[base + 1] - originX) / cellWidth;
				if (column >= 0 && column < groundLevels.length) {
					if (state[base + 2] > groundLevels[column]) {
						// Below ground, the particle is removed unless clampToGround is set; then
						// it is placed one unit below the ground level.
						if (!clampToGround) {
							state[base + 0] = 0;
							return false;
						}
						state[base + 2] = groundLevels[column] + 1;
					}
					return true;
				}
				state[base + 0] = 0;
				return false;
			}
			// Without visible, the particle moves straight by its y speed, with no gravity and no
			// ground test.
			state[base + 2] += GameCanvas.perFrame(state[base + 4]);
			return true;
		}
		state[base + 0] = 0;
		return false;
	}
	/**
	 * Health in state[22] is clamped at 0. At zero, kind 1 enters phase 2 and, during the final
	 * wave, game state 11. Kind 8 enters phase 9. Kinds 10 and 11 spawn an effect 20 pixels above
	 * the sprite, kind 12 spawns it 40 above, and each then resets its stance. Other kinds do
	 * nothing.
	 */
	public void onTimerTick(int damage, int points) {
		game.registerHit(points);
		state[22] -= damage;
		if (state[22] <= 0) {
			state[22] = 0;
			if (state[27] != 1) {
				if (state[27] == 8) {
					setPhase(9);
					return;
				}
				int lift;
				if (state[27] == 10 || state[27] == 11) {
					lift = 20;
				} else if (state[27] == 12) {
					lift = 40;
				} else {
					return;
				}
				game.spawnEffect(GameCanvas.toPixels(state[14]), GameCanvas.toPixels(state[15]) - lift, 3, 3);
				resetStance();
			} else {
				setPhase(2);
				if (game.finalWave) {
					game.setState(11);
					game.transition = true;
				}
			}
		}
	}
	private void approachTarget(int speed, int turnRate, int phaseBase, int extra) {
		this.state[24] = speed;
		int missing = GameCanvas.angleOf(game.targetX() - this.state[14], game.targetY() - this.state[15]) - this.state[25];

		// The turn per frame is limited to perFrame(turnRate) and never overshoots the remaining
		// gap.
		int deltaMax = GameCanvas.perFrame(turnRate);
		if (Math.abs(missing) < deltaMax) {
			deltaMax = Math.abs(missing);
		}
		// turn the shorter way round; 25735 is a full turn, 12867 half of it
		if (missing >= 0) {
			// For example, heading 0 and target angle 20000: the gap exceeds 12867, so the turn
			// goes negative and wraps toward 25735.
			if (missing > 0 && missing > 12867) {
				deltaMax *= -1;
			}
		} else if (missing > -12867) {
			deltaMax *= -1;
		}

		// Adding a full turn before the modulo keeps the heading non-negative when the delta is
		// negative.
		this.state[25] = (this.state[25] + deltaMax + 25735) % 25735;
		// Splits the speed in state[24] along the heading into state[26] and state[16]; the
		// vertical part uses the negated speed.
		this.state[26] =
				GameCanvas.mulFixed(GameCanvas.cos(this.state[25]), this.state[24]);
		this.state[16] =
				GameCanvas.mulFixed(GameCanvas.sin(this.state[25]), -this.state[24]);

		// Chooses one of 16 directional phases after phaseBase according to the new heading.
		this.resetPhase(phaseBase + angleToSector(this.state[25], 16), true);
	}

	public void updateAiming(boolean autoAim) {
		// Acts only when the player and this sprite overlap and the game is neither holding nor
		// frozen.
		if (!game.inHoldMode() && !game.frozen && intersects(game.playerRect, getRect())) {
			if (!game.armed) {
				// Unarmed, the player is hurt when state[28] is positive, or when state[28] is
				// negative and the target lies left of the sprite.
				if ((game.targetX() >= this.state[14] || this.state[28] >= 0) && this.state[28] <= 0) {
					return;
				}
				game.hurtPlayer(game.damageFor(0));
			} else if (game.charge > 0) {
				// Armed with charge, the player is pushed, with 64 extra damage when autoAim is
				// set.
				game.push(true, GameCanvas.toFixed(-65536));
				if (autoAim) {
					game.hurtPlayer(64);
				}
			}
		}
	}

	/**
	 * Sums the row counts of the first length glyph entries; a length beyond the array throws.
	 */
	private int countCharsBefore(int length) {
		int total = 0;
		char[][][] glyphs = this.getGlyphs();
		int i = 0;
		while (i < length) {
			total += glyphs[i].length;
			++i;
		}
		return total;
	}

	/**
	 * The char at offset gives the count, and each following char is cast to a short. For example,
	 * a count of 2 followed by 'A' and 'B' gives {65, 66}; chars above 0x7FFF become negative.
	 */
	public static short[] readShortArray(int offset, String encoded) {
		int length = encoded.charAt(offset);
		short[] result = new short[length];
		int index = offset + 1;
		for (int i = 0; i < length; ++i) {
			result[i] = (short)encoded.charAt(index++);
		}
		return result;
	}

	/**
	 * Maps value linearly from minValue..maxValue to startValue..endValue; for example, 0, 100,
	 * 10, 15, 20 gives 50. Equal bounds return startValue and avoid division by zero.
	 */
	public static int interpolate(int startValue, int endValue, int minValue, int value, int maxValue) {
		if (maxValue != minValue) {
			return startValue + (endValue - startValue) * (value - minValue) / (maxValue - minValue);
		}
		return startValue;
	}

	/**
	 * Seeded with 0, so the sequence repeats on every run. The 24-bit mask keeps the number
	 * non-negative before the modulo, and both bounds are inclusive.
	 */
	public static int randomInRange(int minValue, int maxValue) {
		if (random == null) {
			random = new Random(0L);
		}
		if (maxValue + 1 - minValue != 0) {
			return (random.nextInt() & 0xFFFFFF) % (maxValue + 1 - minValue) +
			       minValue;
		}
		return minValue;
	}

	// names of the form "?<digit><number>?<number>" refer to packed entries; others return -1
	private static int parseResourceId(String value) {
		if (value.charAt(0) == '?') {
			// The digit becomes the low bits, and the id is the number between index 2 and the
			// last '?', plus an optional number after it. For example, "?312?5" gives flags 3 and
			// id 17, so the result is 17<<16|3 = 1114115. The name must contain that second '?'.
			int flags = value.charAt(1) - '0';
			int separator = value.lastIndexOf(63);
			int id = Integer.parseInt(value.substring(2, separator));
			if (separator + 1 < value.length()) {
				id += Integer.parseInt(value.substring(separator + 1));
			}
			return flags | id << 16;
		}
		return -1;
	}

	/**
	 * Uses two slots and a 12-int state. Slot 1 gets six shorts per entry, with capacity raised to
	 * at least 1.
	 */
	public ServerApi(int capacity, boolean first, boolean second, boolean third) {
		this(2);
		this.state = new int[12];
		if (capacity < 1) {
			capacity = 1;
		}
		setSlot(1, new short[capacity * 6]);
		this.state[10] = 1;
	}

	/**
	 * Pattern mode 2 loops. When tickPattern reports no finish, modes other than 1 that are 2 or
	 * equal to direction reload state[28] from state[74], negated when the angle is a half turn.
	 */
	public boolean stepPattern(boolean countDown, boolean resetFall, int direction, int extra) {
		boolean looping;
		if (state[68] == 2) {
			looping = true;
		} else {
			looping = false;
		}
		if (!tickPattern(countDown, looping, extra)) {
			if (state[68] != 1 && (state[68] == 2 || state[68] == direction)) {
				state[28] = GameCanvas.toFixed(GameCanvas.toWorld(state[74]));
				if (state[71] == 12867) {
					state[28] *= -1;
				}
				if (resetFall) {
					state[16] = 0;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Only kinds 1, 8, 10, 11 and 12 react. When the other sprite's frame overlaps attackRect,
	 * this sprite takes the other's state[30] as damage for 100 points.
	 */
	public void bind(ServerApi other, int index) {
		getAdjustedPosition();
		if ((this.state[27] == 1 || this.state[27] == 8 || this.state[27] == 10 || this.state[27] == 11 ||
				this.state[27] == 12) && other.checkAndFire(attackRect, index, false)) {
			onTimerTick(other.frameDelay(), 100);
		}
	}

	/**
	 * Each chunk is a size int, an id int, the body and four more bytes, so the next offset is
	 * offset + 12 + size; for example, 0 with size 20 gives 32. The result is -1 once past the
	 * data.
	 */
	private static int findChunk(byte[] data, int offset, int id) {
		while (readInt(data, offset + 4) != id) {
			offset = offset + 4 + 4 + readChunkSize(data, offset) + 4;
			if (offset >= data.length) {
				offset = -1;
			}
			if (offset == -1) {
				break;
			}
		}
		return offset;
	}

	/**
	 * Returns the right edge for value 1, otherwise the negated left x of the transformed rect.
	 */
	public int getAttackDamage(int value) {
		this.transform(game.tempRect, 0);
		if (value == 1) {
			return getRight(game.tempRect);
		}
		return -game.tempRect[0];
	}

	/**
	 * randomInRange(0, 9) gives ten outcomes, so 3 gives a 30% chance; 10 or more is always true
	 * and 0 or less is never true.
	 */
	public static boolean rollChance(int n2) {
		return randomInRange(0, 9) < n2;
	}

	public boolean hasTimer() {
		if (this.state[12] == 0) {
			return false;
		}
		return true;
	}

	private boolean isStateSeven() {
		if (state[0] != 7) {
			return false;
		}
		return true;
	}

	/**
	 * True when every bit of mask is set in value; a mask of 0 is always true.
	 */
	public static boolean hasFlag(int mask, int value) {
		return (mask & value) == mask;
	}
	public static boolean isValidKey(int key) {
		return key == 2 || key == 4 || key == 1 || key == 0 || key == 3 || key == 5 || key == 6 || key == 7 || key == 8 || key == 9 || key == 10 || key == 11 || key == 12 || key == 13 || key == 14 || key == 16;
	}
	/**
	 * Only single-bit codes are mapped; any other value, including combined bits, gives 0.
	 */
	public static int mapKeyToDirection(int key) {
		switch (key) {
			case 2:
				return 5;
			case 4:
				return 3;
			case 8:
				return 6;
			case 16:
				return 2;
			case 32:
				return 7;
			case 64:
				return 1;
			case 128:
				return 4;
			default:
				return 0;
		}
	}
	/**
	 * Kinds 0 to 4 read an unsigned byte, unsigned short, signed byte, short or int; any other
	 * kind reads nothing and returns 0.
	 */
	public static int readValue(DataInputStream stream, int kind) throws IOException {
		switch (kind) {
			case 0:
				return stream.readUnsignedByte();
			case 1:
				return stream.readUnsignedShort();
			case 2:
				return stream.readByte();
			case 3:
				return stream.readShort();
			case 4:
				return stream.readInt();
			default:
				return 0;
		}
	}
	public static void setMidlet(MIDlet app) {
		midlet = app;
		// The application property is trimmed; a missing property becomes the empty string.
		label = midlet.getAppProperty("UNITYLANGUAGE");
		if (label != null) {
			label = label.trim();
		} else {
			label = "";
		}
	}
	/**
	 * Slot 2 holds six shorts per row; an index past the end gives 0.
	 */
	public short getShortAt(int row, int col) {
		short[] array = (short[])getSlot(2);
		int index = row * 6 + col;
		if (index < array.length) {
			return array[index];
		}
		return 0;
	}
	public int[] findIndex(int[] array, int from, int count) {
		if (findFrameIndex(array, from, count, 0) >= 0) {
			return array;
		}
		return null;
	}
	/**
	 * The high 16 bits pick the charCache block, and the low 16 bits minus that block's base in
	 * bufferInts pick the row. For example, 0x00010005 with bufferInts[1] = 3 gives row 2 of block
	 * 1. Negative or out-of-range indexes give null.
	 */
	public static char[] getCharsAt(int index) {
		if (index >= 0) {
			int hi = index >>> 16;
			int lo = (index & 0xFFFF) - bufferInts[hi];
			char[][] row = charCache[hi];
			if (lo >= 0 && lo < row.length) {
				return row[lo];
			}
		}
		return null;
	}
	public static char[] getLangPair(int index) {
		// Each language owns two consecutive chars of charBuffer.
		if (charBuffer != null) {
			return new char[] { charBuffer[index * 2], charBuffer[index * 2 + 1] };
		}
		return null;
	}
	public static void loadLanguage() {
		try {
			// The stream begins with a short count, then count/2 pairs of UTF strings: a name row
			// and a string whose first two chars go into charBuffer. Any exception is swallowed,
			// leaving whatever had been assigned before it.
			DataInputStream is = openResource("/langs.utf8");
			try {
				short count = is.readShort();
				charRows = new char[count / 2][];
				charBuffer = new char[count];
				int i = 0;
				while (i < charRows.length) {
					charRows[i] = is.readUTF().toCharArray();
					System.arraycopy(is.readUTF().toCharArray(), 0, charBuffer, i++ * 2, 2);
				}
			} finally {
				is.close();
			}
		} catch(Exception ex) {}
	}
	/**
	 * Registers in the first free activeSprites entry; with none free, the sprite is still
	 * initialized but not registered. It starts locked, with baseX 1, until release.
	 */
	private void init(int x, int y, int width, int offsets2[], int mode, boolean visible, int type, int cooldown, int level) {
		int i = 0;
		while (i < activeSprites.length) {
			if (activeSprites[i] == null) {
				activeSprites[i] = this;
				break;
			}
			i++;
		}
		enabled = true;
		this.cooldown = cooldown;
		columns = width;
		this.level = level;
		baseX = 1;
		locked = true;
		anchorX = x;
		anchorY = y;
		offsets = offsets2;
		this.mode = mode;
		this.visible = visible;
		this.type = type;
	}

	public int frameIndexAt(int x, int y) {
		return findFrameIndex(null, x, y, 0);
	}

	public int cellAt(int x, int y) {
		return getCell(x, y, 0);
	}

	// maps an angle (25735 per full turn) to one of the given number of sectors
	private static int angleToSector(int angle, int sectors) {
		// Adding half a sector rounds to the nearest sector. With 16 sectors, half a sector is
		// 804, so angle 25000 gives (25000 + 804) % 25735 = 69, which is sector 0.
		return (angle + 25735 / sectors / 2 + 25735) % 25735 * sectors / 25735;
	}

	public static boolean isSupported(String name) {
		name.length();
		return false;
	}

	public final Object getSlot(int index) {
		return slots[index];
	}

	public int angleToTarget(int dx, int dy) {
		// The aim offset is added to the vertical difference, and the result is also kept in
		// state[59].
		state[59] = GameCanvas.angleOf(game.targetX() - (state[14] + dx), game.targetY() - (state[15] + dy) + GameCanvas.aimOffset());
		return state[59];
	}

	public static char[] getLangName(int index) {
		return charRows[index];
	}

	public static int randomUpTo(int max) {
		return randomInRange(0, max);
	}

	private static int readChunkSize(byte[] data, int offset) {
		return readInt(data, offset);
	}

	public int getSlotInt(int index) {
		return ((int[])getSlot(2))[index];
	}

	/**
	 * Slot 1 lines and slot 2 widths share the index; both arrays come from initTables.
	 */
	public void setEntry(int index, char[][] lines, int width) {
		((char[][][])getSlot(1))[index] = lines;
		((int[])getSlot(2))[index] = width;
	}

	public void setMapping(int index, int value) {
		((int[])getSlot(3))[index] = value;
	}

	/**
	 * Three header shorts, then record[1] blocks of seven and record[2] pairs. For example, 2 and
	 * 3 give 3 + 14 + 6 = 23; headerSize leaves out the pairs.
	 */
	public static int recordSize(short[] record) {
		return 3 + record[1] * 7 + record[2] * 2;
	}

	public static int headerSize(short[] record) {
		return 3 + record[1] * 7;
	}

	public static char[] getSymbol(int index) {
		return new char[] { "\u2564\u2565\u2190\u2563\u2566\u2567\u2191\u2193".charAt(index) };
	}

	public int measureText(char[] text) {
		// Measures by calling drawText with no Graphics at the origin.
		return drawText(null, text, 0, text.length, 0, 0, 0);
	}

	public int measureText(char[] text, int from, int to) {
		return drawText(null, text, from, to, 0, 0, 0);
	}

	public void setFrameRecord(byte index, short s0, short s1, short s2, short s3, short s4, short s5) {
		// Six shorts per record, starting at index * 6.
		int base = index * 6;
		getTable()[base + 0] = s0;
		getTable()[base + 1] = s1;
		getTable()[base + 2] = s2;
		getTable()[base + 3] = s3;
		getTable()[base + 4] = s4;
		getTable()[base + 5] = s5;
	}

	public void drawString(Graphics graphics, String s, int x, int y, int flags) {
		char[] chars = s.toCharArray();
		drawChars(graphics, chars, 0, chars.length, x, y, flags);
	}

	public int drawChars(Graphics graphics, char[] text, int x, int y, int flags) {
		return drawText(graphics, text, 0, text.length, x, y, flags);
	}

	/**
	 * Counts state[8] down and reloads it from state[7] on expiry; with state[7] = 3, it returns
	 * true on every third call.
	 */
	public boolean tickCounter() {
		state[8]--;
		if (state[8] <= 0) {
			state[8] = state[7];
			return true;
		}
		return false;
	}

	/**
	 * While state[6] stays positive, a state[0] of 0 moves to 1; at zero or below, state[0]
	 * becomes 2.
	 */
	public int tickLife() {
		state[6]--;
		if (state[6] > 0) {
			if (state[0] == 0) {
				state[0] = 1;
			}
		} else {
			state[0] = 2;
		}
		return state[0];
	}

	public void toScreen(int[] point) {
		int x;
		// When state[48] is nonzero, the point is mirrored, with x measured back from the sprite
		// by the point's right edge.
		if (state[48] == 0) {
			x = GameCanvas.toPixels(state[14]) + point[0];
		} else {
			x = GameCanvas.toPixels(state[14]) - getRight(point);
		}
		point[0] = x;
		point[1] += GameCanvas.toPixels(state[15]);
	}

	public void initTables(int count) {
		setSlot(1, new char[count][0][0]);
		setSlot(2, new int[count]);
		// Every link starts at -1 until setMapping stores a value.
		int[] links = new int[count];
		for (int i = 0; i < count; i++) {
			links[i] = -1;
		}
		setSlot(3, links);
	}

	// sets a bit in state[31] (bits 0-31) or state[32] (bits 32-63); returns true if it was newly set
	public boolean toggleFlag(int bit, boolean clear) {
		int word;
		if (bit >= 32) {
			bit -= 32;
			word = 32;
		} else {
			word = 31;
		}
		if (!clear) {
			if ((state[word] & 1 << bit) == 0) {
				state[word] |= 1 << bit;
				return true;
			}
			return false;
		}
		// Clearing a bit always returns false.
		state[word] &= ~(1 << bit);
		return false;
	}

	public int loadPattern(int row, int loadDuration) {
		// Keeps the previous mode in state[69]. The raw angle is scaled so 128 becomes a half
		// turn, 12867; raw 64 gives 6433.
		state[69] = state[68];
		state[68] = getShortAt(row, 0);
		if (loadDuration == 1) {
			state[70] = GameCanvas.toFrames(getShortAt(row, 1));
		}
		state[71] = getShortAt(row, 2) * 12867 / 128;
		state[73] = getShortAt(row, 3);
		state[72] = getShortAt(row, 4);
		state[74] = getShortAt(row, 5);
		return state[68];
	}

	/**
	 * The countdown in state[72] runs only when countDown is set. At zero, a remaining repeat in
	 * state[73] reloads the timer from row state[75], and mode 4 also reloads state[70]. When the
	 * repeats run out, step is called, and true is returned only with stopAtEnd.
	 */
	public boolean tickPattern(boolean countDown, boolean stopAtEnd, int extra) {
		if (countDown) {
			state[72] -= GameCanvas.frameTime();
		}
		if (state[72] <= 0) {
			state[73]--;
			if (state[73] > 0) {
				state[72] = GameCanvas.toFrames(getShortAt(state[75], 4));
				if (state[68] == 4) {
					state[70] = GameCanvas.toFrames(getShortAt(state[75], 1));
				}
			} else {
				step();
				if (stopAtEnd) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean checkAndFire(int[] rect, int index, boolean strong) {
		if (intersects(getFrameData(), rect)) {
			int kind;
			if (!strong) {
				kind = 0;
			} else {
				kind = 7;
			}
			// Kind 7 is used when strong is set, otherwise 0; half of each reversed velocity is
			// passed on.
			finishAction(true, kind, -state[26] / 2, -state[16] / 2, index);
			return true;
		}
		return false;
	}
}
