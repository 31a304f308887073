/*
 * Runs game objects from scripts of six-short steps, using static tables and buffers shared by all
 * objects and an int state array per object. create picks a constructor by type and sets position,
 * facing and group in state2. loadScript then copies the script into slot 2 and applies its first
 * step, and stepScript applies each later step by branching on getAnchor and the step kind in
 * state2[68]. Each tick, tickSprites updates every entry of the static instances array and drops
 * entries whose update returns true. initTables must run first, because it allocates instances,
 * groundSamples and rectBuffer.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Image;

public class ServerApi implements TaskListener
{
	public static final short[] PRESET_VALUES;
	private static ServerApi[] instances;
	private static int[] groundSamples;
	private static short[] sqrtTable;
	private static int[] pixelBuffer;
	private static int[] rectBuffer;
	private static int[] scratchInts;
	private static Random random;
	private static short[] scratchShorts;
	private static char[][] textLines;
	private static char[] textBuffer;
	private static char[][][] glyphCache;
	private static short[] shortData;
	public static byte[][] circleSpans;
	public static GameScreen canvas;
	public static short[][] scripts;
	public static int[] intData;
	public static short[] offsetTable;
	public static short[] secondaryAnims;
	public static short[] primaryAnims;
	public static GameScreen game;
	private int auxValue;
	public int count;
	public String[] texts;
	public int count2;
	public int[] params;
	public int originX;
	public int originY;
	public int[] state2;
	public boolean visible;
	public Object[] slots;
	public boolean enabled;
	public int depth;
	public int layer;
	public int timer;
	public int delay;
	public int flags;
	public boolean active;
	public ServerApi[] children;

	/**
	 * Walks count records of count2 ints each in state2. A record whose first int is non-negative
	 * is tested against targets as a box built from ints 1 and 2, with int 7 used for both
	 * remaining values, and a hit sets that first int to 0. The box is built in the shared static
	 * rectBuffer, which must already be allocated.
	 */
	public void checkHits(int[] targets)
	{
		for (int i = 0; i < count; i++)
		{
			int baseIdx = i * count2;
			if (state2[baseIdx + 0] >= 0)
			{
				rectBuffer[0] = state2[baseIdx + 1];
				rectBuffer[1] = state2[baseIdx + 2];
				rectBuffer[2] = state2[baseIdx + 7];
				rectBuffer[3] = state2[baseIdx + 7];
				if (intersects(rectBuffer, targets))
				{
					state2[baseIdx + 0] = 0;
				}
			}
		}
	}

	/**
	 * groundSamples, rectBuffer and instances are recreated on every call, which discards any
	 * registered instances. The sqrt table, pixel buffer and circle spans are built only once, and
	 * only when skipTables is false and pixelBuffer is still null.
	 */
	public static void initTables(boolean skipTables)
	{
		groundSamples = new int[60];
		rectBuffer = new int[4];
		instances = new ServerApi[30];
		if (!skipTables && pixelBuffer == null)
		{
			sqrtTable = new short[1600];
			for (int i = 0; i < sqrtTable.length; i++)
			{
				int root = GameScreen.sqrt(GameScreen.toFixed(i));
				sqrtTable[i] = (short) GameScreen.toInt(root);
			}

			pixelBuffer = new int[240 * 224];
			circleSpans = new byte[35][];

			// per-size offsets of the rows of a filled circle
			for (int size = 0; size < circleSpans.length; size++)
			{
				circleSpans[size] = new byte[size];
				int radius = GameScreen.toFixed(size - 1) / 2;
				int radiusSq = GameScreen.mul(radius, radius);
				for (int row = 0; row < size; row++)
				{
					int dist = radius - GameScreen.toFixed(row);
					int halfWidth = GameScreen.sqrt(radiusSq - GameScreen.mul(dist, dist));
					// Each entry is size/2 minus the rounded half-width of that row. For size 5
					// the radius is 2, so row 0 has dist 2, half-width 0 and value 2, while row 2
					// has dist 0, half-width 2 and value 0. Size 0 gives an empty array.
					circleSpans[size][row] = (byte) (size / 2 - GameScreen.toInt(GameScreen.round(halfWidth)));
				}
			}
		}
	}

	public static boolean tickSprites(int time)
	{
		// Sample i is taken at scrollX plus i times this spacing.
		int step = GameScreen.toFixed(16) / 4;
		boolean anyVisible = false;
		for (int i = 0; i < instances.length; i++)
		{
			if (instances[i] != null && instances[i].visible)
			{
				anyVisible = true;
				break;
			}
		}

		if (anyVisible)
		{
			// When the flag for levelId has value 1, every sample gets the same constant instead
			// of a height query.
			if (canvas.hasFlag(canvas.levelId) && GameScreen.flagValue(canvas.levelId) == 1)
			{
				for (int i = 0; i < groundSamples.length; i++)
				{
					groundSamples[i] = 4096 * 224;
				}
			}
			else
			{
				for (int i = 0; i < groundSamples.length; i++)
				{
					groundSamples[i] = canvas.groundHeightAt(canvas.scrollX + i * step, 0);
				}
			}
		}

		boolean found = false;
		for (int i = 0; i < instances.length; i++)
		{
			if (instances[i] != null)
			{
				// The level is read before update, so an instance that is removed this tick still
				// counts toward the returned flag.
				if (instances[i].level == 1 || instances[i].level == 2 || instances[i].level == 4 || instances[i].level == 6)
				{
					found = true;
				}
				// enabled is cleared before the slot is nulled, so other holders of the removed
				// object see it as disabled.
				if (instances[i].update(time, 0, 0, false, 0))
				{
					instances[i].enabled = false;
					instances[i] = null;
				}
			}
		}
		return found;
	}

	private void startStoredAction(int sequence, boolean flag)
	{
		// The stored value from getValue(3) indexes game.slots directly, so it must be in range.
		int slotIndex = getValue(3);
		setSlot(1, game.slots[slotIndex]);
		startSequence(sequence, flag ? 1 : 0, 0, true);
	}

	private void startAction(int slotIndex, int sequence, boolean flag)
	{
		// The game slot is placed in slot 1 before the sequence starts, and flag is passed to it
		// as 1 or 0.
		setSlot(1, game.slots[slotIndex]);
		startSequence(sequence, flag ? 1 : 0, 0, true);
	}

	public void placeAt(int x, int y, int type)
	{
		// Type 4 is stored as 3. Types 8 and above also start sequence type minus 8, so type 9
		// starts sequence 1.
		if (type == 4)
		{
			type = 3;
		}
		state2[14] = x;
		state2[15] = y;
		state2[0] = type;
		state2[20] = game.randomAngle(-32768);
		state2[21] = 0;
		state2[22] = 0;
		if (state2[0] >= 8)
		{
			startSequence(state2[0] - 8, 1, 0, true);
		}
	}

	public void stepScript()
	{
		// When the cursor is already on the last of state2[76] steps, it stays there unless the
		// anchor is 9, 10, 11 or 16, which rewinds it to step 2. With 4 steps, cursor 3 stays at 3
		// or becomes 2, and cursor 1 becomes 2.
		if (state2[75] + 1 >= state2[76])
		{
			if (state2[24] == 0)
			{
				state2[42] = 1;
			}
			if (getAnchor() == 9 || getAnchor() == 10 || getAnchor() == 11 || getAnchor() == 16)
			{
				state2[75] = 2;
			}
		}
		else
		{
			state2[75] = state2[75] + 1;
		}
		// The step is applied before the switch, so the branches below read whatever this call
		// writes into state2.
		applyScriptStep(state2[75], 1);

		switch (getAnchor())
		{
			case 0:
			{
				// -1 means no sequence is started for this step
				int sequence = -1;
				switch (state2[68])
				{
					case 1:
						if (state2[62] == 0)
						{
							sequence = 3;
							setFacing(state2[29]);
						}
						else
						{
							sequence = 7;
						}
						break;
					case 2:
						if (state2[62] == 0)
						{
							faceAngle(state2[71]);
						}
						break;
					case 3:
						// A positive state2[72] leaves its negated fixedSign in state2[41].
						// state2[72] is then forced to 1, and onEnter copies state2[41] into
						// state2[16] and state2[17] if it has not run yet.
						if (state2[72] > 0)
						{
							state2[41] = GameScreen.fixedSign(-state2[72]);
						}
						state2[72] = 1;
						state2[62] = 0;
						faceAngle(state2[71]);
						onEnter();
						break;
					case 4:
						state2[70] = GameScreen.fixedAbs(getShortAt(state2[75], 1));
						break;
					case 5:
						state2[62] = 0;
						setFacing(state2[29]);
						playSequence(13, 0, 0);
						game.playSound(18);
						break;
					case 6:
						state2[62] = 0;
						state2[50] = state2[74];
						sequence = 0;
						break;
					case 7:
						// This case acts only while state2[69] differs from the current kind in
						// state2[68]. The XOR below flips the stored facing between 0 and 1.
						if (state2[69] != state2[68])
						{
							state2[87] = 0;
							state2[62] = 0;
							state2[50] = state2[74];
							setFacing(state2[29] ^ 1);
							state2[51] = 0;
							if (state2[48] == 0)
							{
								state2[51] = 12867;
							}
							sequence = 14;
						}
						break;
					case 9:
						// state2[62] toggles on each pass, so repeated kind-9 steps alternate
						// between sequences 7 and 3.
						if (state2[62] != 0)
						{
							sequence = 3;
							state2[62] = 0;
						}
						else
						{
							sequence = 7;
							state2[62] = 1;
						}
						break;
					case 10:
						if (state2[62] == 0)
						{
							sequence = 3;
							faceAngle(state2[71]);
						}
						else
						{
							sequence = 7;
						}
						break;
					case 11:
						sequence = 5;
						break;
					default:
						break;
				}
				if (sequence >= 0)
				{
					playSequence(sequence, 1, 0);
				}
				break;
			}
			case 3:
				switch (state2[68])
				{
					case 4:
						state2[70] = GameScreen.fixedAbs(getShortAt(state2[75], 1));
						break;
					default:
						break;
				}
				break;
			case 5:
				switch (state2[68])
				{
					case 1:
						if (state2[62] == 0)
						{
							setFacing(state2[29]);
							playSequence(5, 1, 0);
						}
						break;
					case 2:
						state2[62] = 0;
						break;
					case 3:
						if (state2[72] > 0)
						{
							state2[41] = GameScreen.fixedSign(-state2[72]);
						}
						state2[72] = 1;
						state2[62] = 0;
						faceAngle(state2[71]);
						onEnter();
						break;
					case 4:
						state2[70] = GameScreen.fixedAbs(getShortAt(state2[75], 1));
						break;
					case 6:
						state2[62] = 0;
						state2[50] = state2[74];
						playSequence(0, 1, 0);
						break;
					case 7:
						state2[62] = 0;
						idle();
						game.spawnEffect(GameScreen.toInt(state2[14]), GameScreen.toInt(state2[15]), 9);
						// The running script is replaced by the first three steps of scripts[1].
						// loadScript resets the cursor, so the rest of this pass works on the new
						// script.
						loadScript(false, scripts[1], 3);
						break;
					case 9:
						state2[62] = 1;
						playSequence(4, 1, 0);
						break;
					default:
						break;
				}
				break;
			case 6:
			case 7:
				switch (state2[68])
				{
					case 1:
						setFacing(state2[29]);
						playSequence(22, 1, 0);
						break;
					case 3:
						if (state2[72] > 0)
						{
							state2[41] = GameScreen.fixedSign(-state2[72]);
						}
						state2[72] = 1;
						faceAngle(state2[71]);
						onEnter();
						break;
					case 6:
						state2[50] = state2[74];
						playSequence(19, 1, 0);
						break;
					case 7:
						game.spawnEffect(GameScreen.toInt(state2[14]), GameScreen.toInt(state2[15]), 10);
						idle();
						loadScript(false, scripts[1], 3);
						break;
					default:
						break;
				}
				break;
			case 9:
				switch (state2[68])
				{
					case 4:
						state2[46] = 0;
						state2[90] = 0;
						state2[70] = GameScreen.fixedAbs(getShortAt(state2[75], 1));
						break;
					default:
						break;
				}
				break;
			case 10:
				switch (state2[68])
				{
					case 2:
						// state2[93] becomes 0 when state2[29] is nonzero and 8 otherwise. Any
						// difference from state2[92] sets state2[90].
						if (state2[29] != 0)
						{
							state2[93] = 0;
						}
						else
						{
							state2[93] = 8;
						}
						if (state2[93] != state2[92])
						{
							state2[90] = 1;
						}
						break;
					case 4:
						state2[46] = 0;
						state2[90] = 0;
						state2[70] = GameScreen.fixedAbs(getShortAt(state2[75], 1));
						break;
					default:
						break;
				}
				break;
			case 12:
				state2[92] = GameScreen.fixedAbs(state2[72]);
				state2[93] = state2[73];
				state2[94] = GameScreen.fixedAbs(state2[74]);
				break;
			case 13:
				switch (state2[68])
				{
					case 3:
						if (state2[72] > 0)
						{
							state2[41] = GameScreen.fixedSign(state2[72] * -1);
						}
						state2[72] = 1;
						onEnter();
						break;
					default:
						break;
				}
				break;
			case 16:
				switch (state2[68])
				{
					case 4:
						state2[46] = 0;
						state2[70] = GameScreen.fixedAbs(getShortAt(state2[75], 1));
						break;
					case 14:
						state2[66] = 1;
						playSequence(2, 0, 0);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// Whatever branch ran, state2[72] leaves this method non-negative.
		state2[72] = GameScreen.fixedAbs(state2[72]);
	}

	/**
	 * Clears the cursor and step fields, copies steps six-short records into a fresh array in slot
	 * 2, and sets the step count in state2[76]. script must hold at least steps*6 shorts or
	 * arraycopy throws. When step 0 applies with result 0, the object takes facing and values from
	 * that step, primes its anchor's animation and runs stepScript at once, which moves the cursor
	 * to step 1.
	 */
	public void loadScript(boolean normalizeOnFail, short[] script, int steps)
	{
		state2[75] = 0;
		state2[76] = 0;
		state2[68] = 0;
		state2[69] = 0;
		state2[70] = 0;
		state2[71] = 0;
		state2[72] = 0;
		state2[73] = 0;
		state2[74] = 0;
		setSlot(2, new short[steps * 6]);
		state2[76] = steps;
		System.arraycopy(script, 0, (short[]) getSlot(2), 0, steps * 6);
		if (applyScriptStep(state2[75], 1) == 0)
		{
			faceAngle(state2[71]);
			state2[51] = state2[71];
			state2[50] = state2[74];
			// Anchor 9 plays the primary animation twice. The first pass takes its direction from
			// state2[23], and the second from state2[48], which the first selectPrimaryAnim call
			// has just set.
			if (getAnchor() == 9)
			{
				state2[92] = state2[23] == 0 ? 0 : 8;
				state2[93] = state2[92];
				state2[91] = 0;
				playSequence(selectPrimaryAnim(), 1, 0);
				state2[92] = state2[48] != 0 ? 8 : 0;
				state2[91] = 0;
				playSequence(selectPrimaryAnim(), 1, 0);
			}
			if (getAnchor() == 10)
			{
				state2[92] = state2[23] != 0 ? 8 : 0;
				state2[93] = state2[92];
				state2[91] = 0;
				playSequence(selectSecondaryAnim(), 1, 0);
			}
			if (getAnchor() == 16)
			{
				playSequence(1, 1, 0);
			}
			stepScript();
		}
		else if (normalizeOnFail)
		{
			state2[72] = GameScreen.fixedAbs(state2[72]);
		}
	}

	/**
	 * The boolean-count overloads only choose a constructor. Types 15, above 16 and negative types
	 * match no case and return null.
	 */
	public static ServerApi create(int group, int type, int variant, int side, int x, int y, short[] script, int scriptLength)
	{
		ServerApi sprite = null;
		switch (type)
		{
			case 0:
			case 1:
			case 2:
			case 4:
			{
				sprite = new ServerApi(true, false, false, false, false);
				sprite.state2[0] = 0;
				int style;
				if (type == 2)
				{
					style = 2;
				}
				else if (type == 1)
				{
					style = 1;
				}
				else if (type == 4)
				{
					style = 3;
				}
				else
				{
					style = 0;
				}
				sprite.state2[87] = style;
				// type is reset to 0 here, so the shared setup below stores type 0 and asks
				// speedForType for type 0, while state2[87] keeps the style: 1, 2 or 3 for types
				// 1, 2 or 4.
				type = sprite.state2[0];
				break;
			}
			case 3:
				sprite = new ServerApi(true, false, false, false, false, false, false, false, false, false, false, false, false,
				    false);
				break;
			case 5:
				sprite = new ServerApi(true, false, false, false, false, false, false, false);
				break;
			case 6:
			case 7:
				sprite = new ServerApi(true, false, false, false, false, false);
				break;
			case 8:
				sprite = new ServerApi(true, false, false, false, false, false, false, false, false, false, false, false, false,
				    false, false);
				break;
			case 9:
				sprite = new ServerApi(true, false, false);
				break;
			case 10:
				sprite = new ServerApi(true, false);
				break;
			case 11:
				sprite = new ServerApi(true, false, false, false, false, false, false);
				break;
			case 12:
				sprite = new ServerApi(side, false);
				break;
			case 13:
				sprite = new ServerApi(true, false, false, false, false, false, false, false, false);
				break;
			case 14:
				sprite = new ServerApi(true, false, false, false);
				break;
			case 16:
				sprite = new ServerApi(true);
				break;
			default:
				break;
		}
		if (sprite != null)
		{
			sprite.state2[0] = type;
			sprite.state2[22] = variant;
			sprite.state2[18] = game.speedForType(type);
			sprite.state2[21] = group;
			sprite.state2[14] = x;
			sprite.state2[15] = y;
			// Side 0 moves the object left of x by extent 1. Side 1 moves it right of x by 240
			// plus extent 0, and other sides keep x. Facing state2[29] becomes 1 when the
			// resulting x lies left of the focus.
			if (side == 0)
			{
				sprite.state2[14] = x - GameScreen.toFixed(sprite.getExtent(1));
			}
			else if (side == 1)
			{
				sprite.state2[14] = x + GameScreen.toFixed(240 + sprite.getExtent(0));
			}
			sprite.state2[29] = 0;
			if (sprite.state2[14] < game.getFocusX())
			{
				sprite.state2[29] = 1;
			}
			sprite.state2[30] = sprite.state2[29];
			// The script loads with normalizeOnFail true, and the bounds are computed only after
			// its first steps have run.
			sprite.loadScript(true, script, scriptLength);
			sprite.updateBounds(0, 0);
		}
		return sprite;
	}

	public ServerApi(int side, boolean flag)
	{
		this(12, 10, 1, false, false);
		state2[24] = 0;
		state2[60] = 0;
		state2[19] = 0;
		state2[88] = 0;
		resetAnimation();
		int sequence;
		// Side 0 stores 4096 and plays sequence 0, and side 1 stores -8192 and plays sequence 2.
		// Any other side returns before playing, so state2[87] keeps its earlier value.
		if (side == 0)
		{
			state2[87] = 4096;
			sequence = 0;
		}
		else if (side == 1)
		{
			state2[87] = -8192;
			sequence = 2;
		}
		else
		{
			return;
		}
		playSequence(sequence, 1, 0);
	}

	public ServerApi(boolean marker1, boolean marker2, boolean marker3, boolean marker4)
	{
		this(14, 5, 0, false, false);
		state2[87] = 1;
		state2[24] = 0;
		state2[60] = 0;
		state2[19] = 0;
		state2[88] = 0;
		// state2[91] becomes the focus plus its previous value minus a third of the focus. With
		// focus 300 and a previous value of 0, it becomes 300 + (0 - 100) = 200.
		state2[91] = game.getFocusX() + (state2[91] - game.getFocusX() / 3);

		// state2[87] was just set to 1, so this always plays sequence 0.
		playSequence(state2[87] != 1 ? 1 : 0, 1, 0);
	}

	public void onEnter()
	{
		// Acts only while state2[61] is not 1, so repeated calls do nothing until state2[61] is
		// changed. Anchor 0 plays 17 when style state2[87] is 1 and 1 otherwise.
		if (state2[61] != 1)
		{
			state2[61] = 1;
			state2[62] = 0;
			switch (getAnchor())
			{
				case 0:
					state2[16] = state2[41];
					state2[17] = state2[16];
					playSequence(state2[87] == 1 ? 17 : 1, 0, 0);
					break;
				case 5:
					state2[16] = state2[41];
					state2[17] = state2[16];
					playSequence(1, 0, 0);
					break;
				case 6:
				case 7:
					state2[16] = state2[41];
					state2[17] = state2[16];
					playSequence(20, 0, 0);
					break;
				case 13:
					state2[16] = state2[41];
					state2[17] = state2[16];
					break;
				default:
					break;
			}
		}
	}

	private void markDead()
	{
		// game.selectedIndex is cleared only for types 1 and above. The object's type is then set
		// to -1 in every case.
		if (state2[0] >= 1)
		{
			game.selectedIndex = -1;
		}
		state2[0] = -1;
	}

	public static void clearRect(int[] rect)
	{
		for (int i = 0; i < 4; i++)
		{
			rect[i] = 0;
		}
	}

	/**
	 * Releases children depth-first and nulls each child slot. The object's own state2 and params
	 * become null, so any later method that indexes them throws NullPointerException.
	 */
	public void release()
	{
		state2 = null;
		params = null;
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				if (children[i] != null)
				{
					children[i].release();
					children[i] = null;
				}
			}
		}
	}

	/**
	 * Every slot is nulled before the array itself is dropped.
	 */
	public final void releaseSlots()
	{
		state2 = null;
		if (slots != null)
		{
			for (int i = 0; i < slots.length; i++)
			{
				slots[i] = null;
			}
		}
		slots = null;
	}

	/**
	 * setFacing gets 0 for angles from 6433 to 19299 inclusive and 1 for anything else, so both 0
	 * and 20000 give 1.
	 */
	public void faceAngle(int angle)
	{
		// fixed-point angles from about pi/2 to 3pi/2 face the other way
		setFacing(angle >= 6433 && angle <= 19299 ? 0 : 1);
	}

	public static void unloadGlyphs(int index)
	{
		// Nothing happens when the cache or that entry is absent, but index must still lie within
		// the cache's length.
		if (glyphCache != null && glyphCache[index] != null)
		{
			glyphCache[index] = null;
		}
	}

	private void setFlag(boolean enabled)
	{
		state2[12] = enabled ? 1 : 0;
	}

	private int selectPrimaryAnim()
	{
		// state2[48] becomes 0 for directions up to 4 and 1 above. state2[92] then indexes
		// primaryAnims directly, so it must be in range.
		state2[48] = state2[92] <= 4 ? 0 : 1;
		return primaryAnims[state2[92]];
	}

	private int selectSecondaryAnim()
	{
		// This is the opposite split from selectPrimaryAnim: state2[48] is 0 for 4 and up.
		// Direction 4 therefore gives 0 in both methods.
		state2[48] = state2[92] >= 4 ? 0 : 1;
		return secondaryAnims[state2[92]];
	}

	public int[] transform(int[] args, int flags)
	{
		int x = getPosX();
		int[] transform = getFrameData().getEntry(x, args);

		// When flags is 2, the first value is replaced by the negated getRight of the entry.
		if (flags == 2)
			transform[0] = (-getRight(transform));
		return transform;
	}

	public void setRow(int frameRow)
	{
		int[] state = getFlagBits2();
		state[2] = frameRow;
		// In mode 2, stored in work slot 1, the frame in slot 7 is left as it was.
		if (state[1] != 2)
		{
			state[7] = resolveRowFrame(state[2]);
		}
	}

	public void prevRow2()
	{
		char[][][] rows = getGlyphs();
		int[] aiWork = getFlagBits2();

		int nRow = aiWork[2];
		int nCnt;
		// Outside mode 2, the row steps back and wraps from 0 to the last glyph row, so with 5
		// rows, row 0 becomes 4. In mode 2 the row stays put and slot 7 gets the row minus one,
		// floored at 0.
		if (aiWork[1] != 2)
		{
			if (nRow - 1 < 0)
			{
				nRow = rows.length;
			}
			aiWork[2] = nRow - 1;
			nCnt = resolveRowFrame(aiWork[2]);
		} else
		{
			nCnt = Math.max(0, nRow - 1);
		}

		aiWork[7] = nCnt;
	}

	public void nextRow2()
	{
		char[][][] rows = getGlyphs();
		int[] aiWork = getFlagBits2();

		int nRow = aiWork[2];
		int nCnt;
		if (aiWork[1] != 2)
		{
			// Outside mode 2, the row wraps to 0 after the last glyph row. In mode 2, slot 7 gets
			// the row plus one, capped at getFrameTotal minus 1.
			aiWork[2] = nRow + 1 >= rows.length ? 0 : nRow + 1;
			nCnt = resolveRowFrame(aiWork[2]);
		} else
		{
			nCnt = Math.min(getFrameTotal() - 1, nRow + 1);
		}

		aiWork[7] = nCnt;
	}

	public int[] getEntry(int index, int[] out) {
		if (out == null) {
			out = new int[4];
		}

		short[] table = this.getTable();
		// table[1] holds the entry count, and entries are seven shorts starting at index 3, of
		// which the first four are copied. Index 2 therefore reads table[17] to table[20]. An
		// out-of-range index returns a new zero array and leaves out untouched.
		if (index >= 0 && index < table[1]) {
			int base = 3 + index * 7;
			out[0] = table[base + 0];
			out[1] = table[base + 1];
			out[2] = table[base + 2];
			out[3] = table[base + 3];
			return out;
		} else {
			return new int[]{0, 0, 0, 0};
		}
	}

	public int getCell(int index, int row, int column) {
		short[] table = this.getTable();
		// readChunk gives the start of a list of two-short pairs. The first short of pair index
		// points at a block of three-short rows, so the cell sits at that pointer plus row*3 plus
		// column.
		return table[table[readChunk(table) + index * 2 + 0] + row * 3 + column];
	}

	public int getCount(int index) {
		short[] table = this.getTable();
		// The pair's second short is read here.
		return table[readChunk(table) + index * 2 + 1];
	}

	public ServerApi(byte[] data)
	{
		this();
		// Image data that cannot be decoded makes createImage throw before setImage runs.
		setImage(Image.createImage(data, 0, data.length));
	}

	public ServerApi(boolean marker1, boolean marker2, boolean marker3, boolean marker4, boolean marker5, boolean marker6,
	    boolean marker7, boolean marker8, boolean marker9, boolean marker10, boolean marker11)
	{
		this(26, 3, 0);
		// Right after delegation, the type in state2[0] is set to -1.
		state2[0] = -1;
	}

	public ServerApi(boolean marker1, boolean marker2, boolean marker3, boolean marker4, boolean marker5, boolean marker6,
	    boolean marker7, boolean marker8, boolean marker9, boolean marker10, boolean marker11, boolean marker12)
	{
		this(25, 4, 0);
	}

	public ServerApi(short[] table, int[] values, ServerApi[] parts)
	{
		// This overload delegates with the trailing flag false.
		this(table, values, parts, false);
	}
}
