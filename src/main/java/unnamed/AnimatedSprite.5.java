/*
 * Drives one game sprite from two arrays: an int array `state` whose indices hold positions,
 * timers and frame-table fields, and an Object array `slots`, with static tables and one
 * `GameScreen` shared by every sprite. `loadFrame` copies a table of six-short entries into slot 2
 * and resets the entry cursor in state 68–76. When the first entry applies at once, `loadFrame`
 * hands over to `advanceState`, which moves the cursor in state 75 and dispatches on `getType()`
 * and the entry command. `onEvent` maps incoming event codes to actions and timed actions per
 * type. `paintCursor` spawns the pending effect in state 77, and `setup` places and initialises a
 * sprite by type.
 */
package unnamed;
import java.util.Hashtable;

/**
 * Sprite whose behaviour is driven by an int state array and a per-sprite frame table.
 */
public final class AnimatedSprite implements GameObject {

	private static int[] buffer;

	private static Hashtable lookupTable;

	private static char[] charBuf;

	private static int counter;

	/** Frame tables, six shorts per entry. */
	public static short[][] frames;

	/** Angle lookup indexed by a state value. */
	public static short[] palette;

	public static short[] altPalette;

	public static short[] extraPalette;

	/** Shared game screen used for spawning, sounds and lookups. */
	public static GameScreen mathHelper;

	/** Per-sprite int state; the meaning of each index depends on the sprite type. */
	public int[] state;

	/** Per-sprite object storage. */
	public Object[] slots;

	/**
	 * Loads a frame table of {@code segCount} six-short entries and starts it.
	 * If the first entry does not start at once, the value in state 72 is refreshed
	 * when {@code palette} is set.
	 */
	public void loadFrame(boolean palette, short[] frames, int segCount)
	{

		// Clears the cursor fields first so nothing from a previous table survives; state[75] is
		// the current entry index and state[76] becomes the entry count that `advanceState` uses
		// as its bound.
		state[75] = 0;
		state[76] = 0;
		state[68] = 0;
		state[69] = 0;
		state[70] = 0;
		state[71] = 0;
		state[72] = 0;
		state[73] = 0;
		state[74] = 0;
		
		// Slot 2 gets a fresh array of segCount*6 shorts filled from the start of `frames`, so
		// `frames` must hold at least that many shorts or arraycopy throws; segCount 3, for
		// example, copies 18 shorts.
		setSlot(2, new short[segCount * 6]);
		state[76] = segCount;
		System.arraycopy(frames, 0, (short[])getSlot(2), 0, segCount * 6);
		// Reads the attributes of entry state[75], which is 0 here; only a zero result applies the
		// entry at once.
		int num = loadAttributes(state[75], 1);
		if(num == 0)
		{
			// Applies the entry's frame from state[71], mirrors it into state[51], and copies
			// state[74] into state[50].
			setFrameIndex(state[71]);
			state[51] = state[71];
			state[50] = state[74];
			// For type 9, state[92] is derived first from state[23] and then from state[48], each
			// 8 when nonzero and 0 otherwise, with a jump-speed action after each; state[93] keeps
			// the value taken from state[23].
			if (getType() == 9)
			{
				AnimatedSprite _flame = (AnimatedSprite) this;
				_flame.state[92] = ((_flame.state[23] != 0) ? 8 : 0);
				_flame.state[93] = _flame.state[92];
				_flame.state[91] = 0;
				_flame.setAction(_flame.getJumpSpeed(), 1, 0);
				_flame.state[92] = ((_flame.state[48] != 0) ? 8 : 0);
				_flame.state[91] = 0;
				_flame.setAction(_flame.getJumpSpeed(), 1, 0);
			}
			// Type 10 follows the same pattern using state[23] only and the run speed.
			if (getType() == 10)
			{
				AnimatedSprite _flame = (AnimatedSprite) this;
				_flame.state[92] = ((_flame.state[23] != 0) ? 8 : 0);
				_flame.state[93] = _flame.state[92];
				_flame.state[91] = 0;
				_flame.setAction(_flame.getRunSpeed(), 1, 0);
			}
			advanceState();
		}
		else if (palette)
		{
			state[72] = GameScreen.sameValue(state[72]);
		}
	}

	/**
	 * Steps to the next entry of the frame table and runs the type-specific
	 * handling of that entry's command (state 68).
	 */
	public void advanceState()
	{
		int i;
		// At the last entry the cursor does not advance: types 9, 10 and 11 jump back to entry 2,
		// while other types stay put and reload the same entry. With state[76]=5 and state[75]=4,
		// type 10 goes to 2 and type 0 stays at 4.
		if (state[75] + 1 >= state[76])
		{
			if (state[24] == 0)
			{
				// The end-of-table flag in state[42] is raised only when state[24] is zero.
				state[42] = 1;
			}
			// these types loop back to the third entry
			if (getType() == 9 || getType() == 10 || getType() == 11)
			{
				state[75] = 2;
			}
		}
		else
		{
			state[75] = state[75] + 1;
		}
		// The reload comes before the type switch so the command in state[68] and its fields
		// belong to the new entry.
		loadAttributes(state[75], 1);
		switch (getType())
		{
			case 0:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				switch (player.state[68])
				{
					// Commands 1, 9 and 10 choose action 3 when state[62] is 0 and action 7
					// otherwise; command 9 first toggles state[62], so the action matches its new
					// value.
					case 1:
						if (player.state[62] == 0)
						{
							i = 3;
							player.setFacing(player.state[29]);
						}
						else
						{
							i = 7;
						}
						player.setAction(i, 1, 0);
						break;
					case 2:
						if (player.state[62] == 0)
						{
							player.setFrameIndex(player.state[71]);
						}
						break;
					// A positive state[72] becomes a negative fixed value in state[41]; 4, for
					// example, gives toFixed12(-4). state[72] is then forced to 1 before the frame
					// is applied and reset() runs. Types 5, 6, 7 and 13 repeat this pattern.
					case 3:
						if (player.state[72] > 0)
						{
							player.state[41] = GameScreen.toFixed12(-player.state[72]);
						}
						player.state[72] = 1;
						player.state[62] = 0;
						player.setFrameIndex(player.state[71]);
						player.reset();
						break;
					case 4:
						// Command 4 reads value 1 of the current entry and stores it, passed
						// through sameValue, in state[70].
						player.state[70] = GameScreen.sameValue(player.readFrameValue(player.state[75], 1));
						break;
					case 5:
						player.state[62] = 0;
						player.setFacing(player.state[29]);
						player.setAction(11, 0, 0);
						mathHelper.showMessage(18);
						break;
					case 6:
						player.state[62] = 0;
						player.state[50] = player.state[74];
						i = 0;
						player.setAction(i, 1, 0);
						break;
					case 7:
						// Acts only when state[69] differs from the command. XOR with 1 flips
						// facing 0 to 1 and 1 to 0, and state[51] becomes 12867 only when
						// state[48] is 0.
						if (player.state[69] != player.state[68])
						{
							player.state[87] = 0;
							player.state[62] = 0;
							player.state[50] = player.state[74];
							player.setFacing(player.state[29] ^ 1);
							player.state[51] = 0;
							if (player.state[48] == 0)
							{
								player.state[51] = 12867;
							}
							player.setAction(12, 1, 0);
						}
						break;
					case 9:
						if (player.state[62] != 0)
						{
							player.state[62] = 0;
							i = 3;
						}
						else
						{
							player.state[62] = 1;
							i = 7;
						}
						player.setAction(i, 1, 0);
						break;
					case 10:
						if (player.state[62] == 0)
						{
							i = 3;
							player.setFrameIndex(player.state[71]);
						}
						else
						{
							i = 7;
						}
						player.setAction(i, 1, 0);
						break;
					case 11:
						player.setAction(5, 1, 0);
						break;
				}
				break;
			}
			// Type 3 reacts only to command 4.
			case 3:
			{
				AnimatedSprite boss = (AnimatedSprite) this;
				switch (boss.state[68])
				{
					case 4:
						boss.state[70] = GameScreen.sameValue(boss.readFrameValue(boss.state[75], 1));
						break;

					default:
						break;
				}
				break;
			}
			case 5:
			{
				AnimatedSprite boss = (AnimatedSprite) this;
				switch (boss.state[68])
				{
					case 1:
						if (boss.state[62] == 0)
						{
							boss.setFacing(boss.state[29]);
							boss.setAction(5, 1, 0);
						}
						break;
					case 2:
						boss.state[62] = 0;
						break;
					case 3:
						if (boss.state[72] > 0)
						{
							boss.state[41] = GameScreen.toFixed12(-boss.state[72]);
						}
						boss.state[72] = 1;
						boss.state[62] = 0;
						boss.setFrameIndex(boss.state[71]);
						boss.reset();
						break;
					case 4:
						boss.state[70] = GameScreen.sameValue(boss.readFrameValue(boss.state[75], 1));
						break;
					case 6:
						boss.state[62] = 0;
						boss.state[50] = boss.state[74];
						boss.setAction(0, 1, 0);
						break;
					case 7:
						// Spawns bullet kind 9 at the sprite's position converted out of fixed
						// point, then restarts from the first three entries of frames[1]. That
						// call may run advanceState again, so frames[1] needs at least 18 shorts.
						boss.state[62] = 0;
						boss.startIdle();
						mathHelper.spawnBullet(GameScreen.fromFixed(boss.state[14]), GameScreen.fromFixed(boss.state[15]), 9);
						boss.loadFrame(false, frames[1], 3);
						break;
					case 9:
						boss.state[62] = 1;
						boss.setAction(4, 1, 0);
						break;
				}
				break;
			}
			case 6:
			case 7:
			{
				// Types 6 and 7 share one handler; their command 7 spawns bullet kind 10 before
				// going idle, where type 5 spawns after.
				AnimatedSprite sprite = (AnimatedSprite) this;
				switch (sprite.state[68])
				{
					case 1:
						sprite.setFacing(sprite.state[29]);
						sprite.setAction(20, 1, 0);
						break;
					case 3:
						if (sprite.state[72] > 0)
						{
							sprite.state[41] = GameScreen.toFixed12(-sprite.state[72]);
						}
						sprite.state[72] = 1;
						sprite.setFrameIndex(sprite.state[71]);
						sprite.reset();
						break;
					case 6:
						sprite.state[50] = sprite.state[74];
						sprite.setAction(17, 1, 0);
						break;
					case 7:
						mathHelper.spawnBullet(GameScreen.fromFixed(sprite.state[14]), GameScreen.fromFixed(sprite.state[15]), 10);
						sprite.startIdle();
						sprite.loadFrame(false, frames[1], 3);
						break;
				}
				break;
			}
			case 9:
			{
				AnimatedSprite individual = (AnimatedSprite) this;
				switch (individual.state[68])
				{

					// Besides reading the entry value, type 9 clears state[46] and state[90].
					case 4:
						individual.state[46] = 0;
						individual.state[90] = 0;
						individual.state[70] = GameScreen.sameValue(individual.readFrameValue(individual.state[75], 1));
						break;
				}
				break;
			}
			case 10:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				switch (player.state[68])
				{
					// Sets state[93] to 0 when state[29] is nonzero and to 8 otherwise; state[90]
					// is raised only if that differs from state[92].
					case 2:
						if (player.state[29] != 0)
						{
							player.state[93] = 0;
							i = 90;
							if (player.state[93] != player.state[92])
							{
								player.state[i] = 1;
							}
						}
						else
						{
							player.state[93] = 8;
							i = 90;
							if (player.state[93] != player.state[92])
							{
								player.state[i] = 1;
							}
						}
						break;
					case 4:
						player.state[46] = 0;
						player.state[90] = 0;
						player.state[70] = GameScreen.sameValue(player.readFrameValue(player.state[75], 1));
						break;
				}
				break;
			}
			case 12:
			{
				// Type 12 ignores the command and, on every step, copies state 72–74 into 92–94,
				// passing the first and last through sameValue.
				AnimatedSprite footprint = (AnimatedSprite) this;
				footprint.state[92] = GameScreen.sameValue(footprint.state[72]);
				footprint.state[93] = footprint.state[73];
				footprint.state[94] = GameScreen.sameValue(footprint.state[74]);
				break;
			}
			case 13:
			{
				AnimatedSprite biker = (AnimatedSprite) this;
				switch (biker.state[68])
				{
					case 3:
						if (biker.state[72] > 0)
						{
							biker.state[41] = GameScreen.toFixed12(biker.state[72] * -1);
						}
						biker.state[72] = 1;
						biker.reset();
						break;
				}
				break;
			}
		}
		// Runs after every type's handling, including types with no case here.
		state[72] = GameScreen.sameValue(state[72]);
	}

	/**
	 * Handles an event sent to this sprite; the reaction depends on the sprite type.
	 *
	 * @param eventFact
	 *            the event code
	 */
	public void onEvent(int eventFact)
	{
		// Every event marks state[63]; types 8 and 14 clear it again.
		state[63] = 1;
		int event;
		int counterArrayPerType;
		int i;
		int i8;
		switch (getType())
		{
			case 0:
				{
					AnimatedSprite player = (AnimatedSprite) this;
					// For type 0, only events 8 and 9 start timed actions, using action 6, or 9
					// when state[62] is 1. Any other code clears state[81] and plays action 13.
					if (eventFact != 8)
					{
						if (eventFact != 9)
						{
							player.state[81] = 0;
							player.setAction(13, 0, 1);
						}
						else
						{
							if (player.state[62] != 1)
							{
								i8 = 6;
							}
							else
							{
								i8 = 9;
							}
							player.setAction(i8, 0, 0);
							// Event 9 passes 12867, or 0 when state[29] is 1, to timed action 9.
							player.state[45] = 12867;
							if (player.state[29] == 1)
							{
								player.state[45] = 0;
							}
							player.startTimedAction(9, player.state[45], 32768, 108);
						}
						return;
					}
					if (player.state[62] != 1)
					{
						i8 = 6;
					}
					else
					{
						i8 = 9;
					}
					player.setAction(i8, 0, 0);
					// Event 8 uses 8041, or 4825 when state[48] is 1.
					player.state[45] = 8041;
					if (player.state[48] == 1)
					{
						player.state[45] = 4825;
					}
					player.startTimedAction(11, player.state[45], 40960, 108);
					return;
				}
			case 5:
			{
				int action = 0;
				AnimatedSprite player = (AnimatedSprite) this;
				// While state[62] is 1, every event is handled as event 3.
				if (player.state[62] == 1)
				{
					eventFact = 3;
				}
				if (eventFact == 0)
				{
					// Locates anchor 20 for the current direction and maps its fixed-point y
					// through slotValue into state[45]. The bands below are contiguous, so 5000
					// lands in 4825 up to 8041, giving facing 0 and action 10. Values under 1608
					// or from 24125 up reach the final branch.
					player.getSprite().locate(mathHelper.anchorPoints, player.getDirection(), 20);
					player.state[45] = player.slotValue(0, GameScreen.toFixed(mathHelper.anchorPoints[1]));
					// pick the action and facing from the angle's range
					if (player.state[45] >= 1608 && player.state[45] < 4825)
					{
						action = 9;
						player.setFacing(1);
					}
					else if (player.state[45] >= 4825 && player.state[45] < 8041)
					{
						player.setFacing(0);
						action = 10;
					}
					else if (player.state[45] >= 8041 && player.state[45] < 11258)
					{
						player.setFacing(0);
						action = 9;
					}
					else if (player.state[45] >= 11258 && player.state[45] < 14475)
					{
						player.setFacing(0);
						action = 6;
					}
					else if (player.state[45] >= 14475 && player.state[45] < 17692)
					{
						player.setFacing(0);
						action = 7;
					}
					else if (player.state[45] >= 17692 && player.state[45] < 20908)
					{
						player.setFacing(0);
						action = 8;
					}
					else if (player.state[45] >= 20908 && player.state[45] < 24125)
					{
						player.setFacing(1);
						action = 7;
					}
					else
					{
						player.setFacing(1);
						action = 6;
					}
				}
				else if (eventFact == 1)
				{
					player.state[45] = 6433;
					player.setFacing(0);
					action = 10;
				}
				else if (eventFact == 2)
				{
					player.state[45] = 0;
					if (player.state[29] == 0)
					{
						player.state[45] = 12867;
					}
					action = 6;
					player.setFacing(player.state[29]);
				}
				else if (eventFact == 4)
				{
					action = 8;
					player.state[45] = 19300;
					player.setFacing(0);
				}
				else if (eventFact == 3)
				{
					player.state[45] = 0;
					if (player.state[29] == 0)
					{
						player.state[45] = 12867;
					}
					action = 4;
					player.setFacing(player.state[29]);
				}
				if (action >= 0)
				{
					player.setAction(action, 0, 1);
				}
				// Every path ends in timed action 10 using state[45]; codes outside 0–4 keep
				// action 0 and whatever state[45] already held.
				player.startTimedAction(10, player.state[45], 24576, 21);
				return;
			}
			case 6:
			case 7:
			{
				AnimatedSprite sprite = (AnimatedSprite) this;
				// An attacking sprite plays action 21 and starts timed action 8 with 0x3243 when
				// state[48] is 0 and 0 otherwise; a sprite that cannot attack plays action 22 with
				// no timer.
				if (sprite.canAttack())
				{
					int angle;
					event = 21;
					if (sprite.state[48] == 0)
					{
						angle = 0x3243;
					}
					else
					{
						angle = 0;
					}
					sprite.startTimedAction(8, angle, 24576, 108);
				}
				else
				{
					event = 22;
				}
				sprite.setAction(event, 0, 0);
				return;
			}
			case 8:
			{
				AnimatedSprite sprite = (AnimatedSprite) this;
				sprite.state[63] = 0;
				// state[65] works as a latch: the first event sets it, starts timed action 17 and
				// spawns the pending effect, and later events do nothing while it stays 1.
				if (sprite.state[65] != 1)
				{
					sprite.state[65] = 1;
					sprite.startTimedAction(17, 19300, 0, 15);
					sprite.paintCursor();
				}
				break;
			}
			case 9:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				// Type 9 reacts only to event 15; the value passed to the timer is 0 with action 9
				// when state[48] is nonzero, and 12867 with action 10 otherwise.
				if (eventFact == 15)
				{
					int action;
					if (player.state[48] != 0)
					{
						action = 0;
						player.setAction(9, 0, 1);
					}
					else
					{
						action = 12867;
						player.setAction(10, 0, 1);
					}
					player.startTimedAction(14, action, 24576, 9);
					return;
				}
				break;
			}
			case 10:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				if (eventFact == 15)
				{
					// The shown code sets state[92] only to 0 or 8, so palette is read at one of
					// those indices.
					player.state[45] = palette[player.state[92]];
					player.startTimedAction(13, player.state[45], 24576, 10);
					return;
				}
				break;
			}
			case 11:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				// Types 11 and 12 start their timed action on any event code.
				player.startTimedAction(19, 8041, 24576, 6);
				return;
			}
			case 12:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				player.startTimedAction(12, 0x4B63, 0, 5);
				return;
			}
			case 14:
			{
				// Spawns kind 15 at the sprite's fixed-point position plus anchor 7 converted to
				// fixed point, with the pickup count for 12.
				AnimatedSprite owner = (AnimatedSprite) this;
				int reshuffle = 7;
				owner.state[63] = 0;
				AnimatedSprite animatedSprite2 = owner;
				animatedSprite2.getSprite().locate(mathHelper.anchorPoints, animatedSprite2.getDirection(), reshuffle);
				i = animatedSprite2.state[14];
				event = GameScreen.toFixed(mathHelper.anchorPoints[0]);
				counterArrayPerType = animatedSprite2.state[15];
				int offsetY = GameScreen.toFixed(mathHelper.anchorPoints[1]);
				int pickup = mathHelper.getPickupCount(12);
				mathHelper.spawnSprite(15, i + event, counterArrayPerType + offsetY, 0, 0, 0, 0, pickup);
				return;
			}
		}
	}
	
	/**
	 * Spawns the effect stored in state 77 at the located anchor point and clears it.
	 */
	public void paintCursor()
	{
		// A negative state[77] means no effect is pending; the -1 written at the end makes each
		// effect spawn once.
		if (state[77] < 0)
		{
			return;
		}
		int facing = getDirection();
		// If locating the anchor fails, the method returns before the reset, so state[77] stays
		// pending for a later call.
		if (getSprite().locate(mathHelper.anchorPoints, facing, state[80]) == null)
		{
			return;
		}
		// Defaults to pickup count 1; the switch maps effect kinds to other counts, so kind 12
		// uses 11 and kind 15 uses 12, and unlisted kinds keep the default.
		int i = mathHelper.getPickupCount(1);
		switch (state[77])
		{
			case 12:
				i = mathHelper.getPickupCount(11);
				break;
			case 15:
				i = mathHelper.getPickupCount(12);
				break;
			case 11:
				i = mathHelper.getPickupCount(2);
				break;
			case 9:
				i = mathHelper.getPickupCount(3);
				break;
			case 18:
				i = mathHelper.getPickupCount(5);
				break;
			case 17:
				i = mathHelper.getPickupCount(7);
				break;
			case 13:
				i = mathHelper.getPickupCount(8);
				break;
			case 14:
				i = mathHelper.getPickupCount(9);
				break;
			case 19:
				i = mathHelper.getPickupCount(10);
				break;
		}
		// mirror the horizontal offset
		boolean hasShield = (state[48] != 0) && (getType() != 10) && (getType() != 9);
		int offset = 0;
		if (hasShield)
		{
			offset = -mathHelper.anchorPoints[0];
		}
		else
		{
			offset = mathHelper.anchorPoints[0];
		}
		int offsetXfixed = GameScreen.toFixed(offset);
		int offsetYfixed = GameScreen.toFixed(mathHelper.anchorPoints[1]);
		int x = state[14] + offsetXfixed;
		int y = state[15] + offsetYfixed;
		// Type 12 adds a random horizontal jitter from -12 to 12, converted by toFixed12.
		if (getType() == 12)
		{
			x += GameScreen.toFixed12(randomInRange(-12, 12));
		}
		// Type 3 passes state 78, 79, 25 and 26 with pickup count 4 and also fires bullet kind 4
		// from its own position. Type 5 passes state[45] and count 6; other types use the mapped
		// count.
		if (getType() == 3)
		{
			mathHelper.spawnSprite(state[77], x, y, state[78], state[79], state[25], state[26], mathHelper.getPickupCount(4));
			mathHelper.spawnBullet(GameScreen.fromFixed(state[14]), GameScreen.fromFixed(state[15]), 4);
		}
		else if (getType() == 5)
		{
			mathHelper.spawnSprite(state[77], x, y, state[45], state[79], 0, 0, mathHelper.getPickupCount(6));
		}
		else
		{
			mathHelper.spawnSprite(state[77], x, y, state[78], state[79], 0, 0, i);
		}
		state[77] = -1;
	}
	
	/**
	 * Resets this sprite and places it at the given position.
	 */
	public void setup(int x, int y, int stateOptions, int invu)
	{
		// startDying runs first, and the fields below are then overwritten. x is stored unchanged
		// while y goes through toFixed.
		startDying();
		state[0] = stateOptions;
		state[14] = x;
		state[15] = GameScreen.toFixed(y);
		// The later checks for a zero state[21] depend on what GameScreen.one() returns.
		state[21] = GameScreen.one();
		// Types 9, 10 and 11 get a template in slot 1, a fixed pose and a random value from -4 to
		// 4, keeping -6 for the vertical value. Other types from 6 up draw from wider ranges and
		// take pose 3+(type-6), so type 7 gets pose 4.
		if (getType() >= 6)
		{
			int rand1F = -6;
			boolean preset = false;
			int randSpriteDirection = 0;
			if (getType() == 9)
			{
				setSlot(1, mathHelper.templates[5]);
				preset = true;
				randSpriteDirection = randomInRange(-4, 4);
				setPose(11);
			}
			if (getType() == 10)
			{
				preset = true;
				randSpriteDirection = randomInRange(-4, 4);
				setSlot(1, mathHelper.templates[0]);
				setPose(31);
			}
			if (getType() == 11)
			{
				preset = true;
				setSlot(1, mathHelper.templates[3]);
				randSpriteDirection = randomInRange(-4, 4);
				setPose(2);
			}
			if (!preset)
			{
				state[22] = 1;
				randSpriteDirection = randomInRange(-6, 6);
				rand1F = randomInRange(-18, -10);
				setPose(3 + (getType() - 6));
				if (state[21] == 0)
				{
					mathHelper.showMessage(randomInRange(0, 1) > 0 ? 10 : 12);
				}
			}
			// The vertical value goes into both state[16] and state[17], and the random value into
			// state[20].
			state[16] = GameScreen.toFixed12(rand1F);
			state[17] = state[16];
			state[20] = randSpriteDirection;
			return;
		}
		else if (getType() == 1)
		{
			state[22] = 1;
			setPose(2);
			if (state[21] == 0)
			{
				// The vibration needs the flag, an edge index for minRows and stateId 2 together;
				// the message is shown regardless.
				boolean shouldVibrate = (mathHelper.isFlagSet() && mathHelper.isEdgeIndex(mathHelper.minRows) && mathHelper.stateId == 2);

				if (shouldVibrate)
				{
					mathHelper.vibrate(300);
				}
				mathHelper.showMessage(randomInRange(0, 1) > 0 ? 11 : 12);
				return;
			}
		}
		else if (getType() == 0)
		{
			// Type 0 only takes pose 0, and type 4 takes template 3 and pose 3; types 2, 3 and 5
			// get just the common fields.
			setPose(0);
		}
		else if (getType() == 4)
		{
			setSlot(1, mathHelper.templates[3]);
			setPose(3);
		}
	}

	
}
