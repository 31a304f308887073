/*
 * Runs a per-actor frame animation from a flat short table of six shorts per frame, kept in slot
 * 2, with the current index in state[75] and the count in state[76]. loadBuffer installs a table
 * and loads frame 0. step then advances the index, reloads the frame through loadAnim and reacts
 * to the event code in state[68] by getType(). Some event handlers call loadBuffer again, which
 * can re-enter step.
 */
package unnamed;

public class Actor {
	public static final short[] shortTable;

	private static int[] blockBase;

	private static char[] charBuffer;

	private static char[][][] glyphs;
	/**
	 * Row 1 is installed as a three-frame table on event 7 for types 5, 6 and 7, so it must hold
	 * at least 18 shorts.
	 */
	public static short[][] animFrames;

	/**
	 * Static canvas that step uses for hints and smoke spawns.
	 */
	public static GameCanvas world;

	// ---- COMMON FIELDS ----
	public int[] state;
	/**
	 * Slot 2 holds the current frame table.
	 */
	public Object[] slots;

	// =================================================================
	// Resets state 68-76, allocates a new short[frameCount * 6] in slot 2
	// and copies src into it.
	// =================================================================
	public void loadBuffer(boolean flipped, short[] src, int frameCount) {
		// Reset animation state fields
		state[75] = 0;
		state[76] = 0;
		state[68] = 0;
		state[69] = 0;
		state[70] = 0;
		state[71] = 0;
		state[72] = 0;
		state[73] = 0;
		state[74] = 0;

		// Allocate new buffer in slot 2 (anim frame table)
		setSlot(2, new short[frameCount * 6]);
		// src must hold at least frameCount * 6 shorts or the arraycopy throws; a negative
		// frameCount already fails at the allocation.
		state[76] = frameCount;

		// Copy source data into the new buffer
		System.arraycopy(src, 0, (short[]) getSlot(2), 0, frameCount * 6);

		// Load the first frame
		if (loadAnim(state[75], 1) == 0) {
			// Only a zero result from loading frame 0 seeds the zone, state[51] and state[50] and
			// takes the first step.
			applyZone(state[71]);
			state[51] = state[71];
			state[50] = state[74];

			// Extra init for type 10
			if (getType() == 10) {
				Actor a = this;
				int val = 0;
				// state[92] and state[93] start equal, so step flags state[90] only after
				// state[29] changes the target.
				if (a.state[23] != 0) {
					val = 8;
				}
				a.state[92] = val;
				a.state[93] = a.state[92];
				a.state[91] = 0;
				int animType = a.computeStep();
				a.setAction(animType, 1, 0);
			}

			step();
		} else {
			if (flipped) {
				state[72] = GameCanvas.identityRight(state[72]);
			}
		}
	}

	/**
	 * The index never wraps to 0. With 3 frames it goes 0, 1, 2; at 2, 2 + 1 >= 3 holds, so the
	 * index stays, or is set to 2 for type 10, and that frame is reloaded.
	 */
	public void step() {
		// Advance frame counter, handling wrap-around
		if (state[75] + 1 >= state[76]) {
			// Reached end of animation
			if (state[24] == 0) {
				// Set on every step that reaches the end while state[24] is zero.
				state[42] = 1;
			}
			// Type 10 loops from frame 2
			if (getType() == 10) {
				state[75] = 2;
			}
		} else {
			state[75]++;
		}

		// Load the new frame
		loadAnim(state[75], 1);

		// Per-type frame event handler
		switch (getType()) {
			case 0: {
				Actor a = this;
				// This is state[68] as left by the loadAnim call above.
				switch (a.state[68]) {
					case 6:
						a.state[62] = 0;
						a.state[50] = a.state[74];
						a.setAction(0, 1, 0);
						break;
					case 5:
						a.state[62] = 0;
						a.pushPosHistory(a.state[29]);
						a.setAction(11, 0, 0);
						world.playHint(18);
						break;
					case 4:
						a.state[70] = GameCanvas.identityRight(
								a.getTableEntry(a.state[75], 1));
						break;
					case 3:
						if (a.state[72] > 0) {
							a.state[41] = GameCanvas.toFixedScaled(-a.state[72]);
						}
						a.state[72] = 1;
						a.state[62] = 0;
						a.applyZone(a.state[71]);
						a.updateState();
						break;
					case 2:
						if (a.state[62] == 0) {
							a.applyZone(a.state[71]);
						}
						break;
					case 1:
						if (a.state[62] == 0) {
							a.pushPosHistory(a.state[29]);
							a.setAction(3, 1, 0);
						} else {
							a.setAction(7, 1, 0);
						}
						break;
					// Toggles state[62] on each firing, alternating actions 3 and 7.
					case 9:
						if (a.state[62] != 0) {
							a.state[62] = 0;
							a.setAction(3, 1, 0);
						} else {
							a.state[62] = 1;
							a.setAction(7, 1, 0);
						}
						break;
					case 7:
						// The history gets state[29] with its low bit flipped.
						if (a.state[69] != a.state[68]) {
							a.state[87] = 0;
							a.state[62] = 0;
							a.state[50] = a.state[74];
							a.pushPosHistory(a.state[29] ^ 1);

							int finalVal = 0;
							if (a.state[48] == 0) {
								finalVal = 12867;
							}
							a.state[51] = finalVal;
							a.setAction(12, 1, 0);
						}
						break;
					case 11:
						a.setAction(5, 1, 0);
						break;
					case 10:
						if (a.state[62] == 0) {
							a.applyZone(a.state[71]);
							a.setAction(3, 1, 0);
						} else {
							a.setAction(7, 1, 0);
						}
						break;
					default:
						break;
				}
				break;
			}
			case 5: {
				Actor a = this;
				switch (a.state[68]) {
					case 9:
						a.state[62] = 1;
						a.setAction(-1, 1, 0);
						break;
					case 7:
						a.state[62] = 0;
						a.setIdle();
						world.spawnSmoke(
								GameCanvas.fixedToInt(a.state[14]),
								GameCanvas.fixedToInt(a.state[15]), 9);
						// The nested loadBuffer may call step recursively, and this outer step
						// still runs its final state[72] update afterwards.
						a.loadBuffer(false, animFrames[1], 3);
						break;
					case 6:
						a.state[62] = 0;
						a.state[50] = a.state[74];
						a.setAction(0, 1, 0);
						break;
					case 4:
						a.state[70] = GameCanvas.identityRight(
								a.getTableEntry(a.state[75], 1));
						break;
					case 3:
						if (a.state[72] > 0) {
							a.state[41] = GameCanvas.toFixedScaled(-a.state[72]);
						}
						a.state[72] = 1;
						a.state[62] = 0;
						a.applyZone(a.state[71]);
						a.updateState();
						break;
					case 2:
						a.state[62] = 0;
						break;
					case 1:
						if (a.state[62] == 0) {
							a.pushPosHistory(a.state[29]);
							a.setAction(3, 1, 0);
						}
						break;
				}
				break;
			}
			case 6:
			case 7: {
				Actor a = this;
				switch (a.state[68]) {
					case 7:
						world.spawnSmoke(
								GameCanvas.fixedToInt(a.state[14]),
								GameCanvas.fixedToInt(a.state[15]), 10);
						a.setIdle();
						a.loadBuffer(false, animFrames[1], 3);
						break;
					case 6:
						a.state[50] = a.state[74];
						a.setAction(-1, 1, 0);
						break;
					case 3:
						if (a.state[72] > 0) {
							a.state[41] = GameCanvas.toFixedScaled(-a.state[72]);
						}
						a.state[72] = 1;
						a.applyZone(a.state[71]);
						a.updateState();
						break;
					case 1:
						a.pushPosHistory(a.state[29]);
						a.setAction(-1, 1, 0);
						break;
				}
				break;
			}
			case 10: {
				Actor a = this;
				switch (a.state[68]) {
					case 2:
						// The target is 0 when state[29] is set and 8 otherwise, and state[90] is
						// raised only when it differs from state[92].
						if (a.state[29] != 0) {
							a.state[93] = 0;
							if (a.state[93] != a.state[92]) {
								a.state[90] = 1;
							}
						} else {
							a.state[93] = 8;
							if (a.state[93] != a.state[92]) {
								a.state[90] = 1;
							}
						}
						break;
					case 4:
						a.state[46] = 0;
						a.state[90] = 0;
						a.state[70] = GameCanvas.identityRight(
								a.getTableEntry(a.state[75], 1));
						break;
				}
				break;
			}
		}

		// This runs after every step, whatever the type or event.
		state[72] = GameCanvas.identityRight(state[72]);
	}

}
