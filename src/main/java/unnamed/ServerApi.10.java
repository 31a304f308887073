/*
 * Advances one actor by one tick. The actor reads the player and target positions from the shared
 * game, caches distances, sides and rows into state2, and then runs the behaviour block that
 * getAnchor() selects. That block sets the x velocity (state2[28]) and the y velocity (state2[16])
 * and chooses animations through jump, pushTimer and onEvent. After the switch, the common code
 * moves the actor along the averaged velocities and handles take-off, landing, off-screen and
 * fall-out removal, and the death countdown. Last, it refreshes the cached bounding box in
 * state2[82..85] and runs the player-contact checks for that type.
 */
package unnamed;
import java.util.Vector;

/**
 * Each instance keeps nearly all of its per-actor state as indexed ints in state2, while the
 * static fields are shared by every actor and by each call to update.
 */
public class ServerApi implements TaskListener {
	public static final short[] spriteTable;

	private static int[] cachedIndices;

	private static int[] indexTable;

	private static Vector actorList;

	private static int counter;

	private static int[] bufferInts;

	private static char[] charBuffer;

	private static char[][][] charTables;

	private static short[] shortBuffer;

	public static byte[][] tileData;

	public static GameScreen screen;

	public static short[][] shortRows;

	/**
	 * Shared output buffer for transform, used by every actor in turn, so its contents hold only
	 * until the next actor's update writes to it.
	 */
	public static int[] scratchInts;

	public static String label;

	public static short[] frameTable;

	public static short[] animTable;

	public static short[] angleTable;

	/**
	 * The running game that every actor queries for the player, the tiles, platforms, damage,
	 * sounds and effects.
	 */
	public static GameScreen game;

	/**
	 * Shared scratch rectangle: getChild().setPosition fills it and applyOffset shifts it before
	 * it is tested against the player rectangle.
	 */
	public static int[] counts;

	private int tickCount;

	private Vector eventQueue;

	public int count;

	public String[] labels;

	public int typeId;

	public int[] extraValues;

	public String[] messages;

	public int frame;

	public int timer;

	/**
	 * Per-actor state addressed by fixed indices. From its use here: 14/15 hold the position,
	 * 28/16 the x and y velocity, 27/17 last tick's velocities, 29 the facing, 61 the airborne
	 * flag, 68 the current mode, 70 a hold timer and 55 the destroyed state.
	 */
	public int[] state2;

	public boolean visible;

	public Object[] slots;

	public int baseX;

	public int baseY;

	public int spanX;

	public int spanY;

	public int shiftX;

	public int shiftY;

	public int order;

	/**
	 * anchorX is the left edge, in fixed units, of the visible span, and the off-screen tests and
	 * type 14 measure x from it; dt is passed on to the phase and movement helpers, and type 12
	 * also subtracts it from its carry timer.
	 */
	public void update(int anchorX, int dt) {
		// Taken before any behaviour runs, so the facing and distance below use the actor's x from
		// the start of this tick.
		int prevTile = this.state2[14];
		// Cooldown timers 35 and 38 count down only while positive; one large step can take 38
		// below zero, while 35 stops at zero.
		if (this.state2[35] > 0) {
			this.state2[35] -= GameScreen.tickStep();
		}
		if (this.state2[35] < 0) {
			this.state2[35] = 0;
		}
		if (this.state2[38] > 0) {
			this.state2[38] -= GameScreen.tickStep();
		}
		this.state2[29] = this.state2[30];

		// face the player
		this.state2[29] = 0;
		// state2[29] becomes 1 only when the player's x is strictly greater, so an equal x counts
		// as facing 0.
		if (prevTile < game.getPlayerX()) {
			this.state2[29] = 1;
		}
		// state2[31] is the horizontal distance to the player in whole units, and every range
		// check below compares it against GameScreen.scaled thresholds.
		this.state2[31] = Math.abs(GameScreen.fromFixed(prevTile - game.getPlayerX()));
		this.state2[32] = GameScreen.toTileY(game.getPlayerY());
		this.state2[33] = game.playerJumping ? 1 : 0;
		// state2[32] and state2[39] are the tile rows of the player and of the actor, and
		// state2[33] is 1 while the player is jumping; the row difference limits when lunges and
		// leaps are allowed.
		this.state2[39] = GameScreen.toTileY(this.state2[15]);

		// side of the current target
		this.state2[34] = -1;
		// With no target, state2[34] stays -1, and an exact tie in x also leaves it -1, which
		// never matches a facing of 0 or 1.
		if (game.targetIndex >= 0) {
			int targetX = game.actors[game.targetIndex].state2[14];
			if (this.state2[14] >= targetX) {
				if (this.state2[14] > targetX)
					this.state2[34] = 0;
			} else {
				this.state2[34] = 1;
			}
		}

		// dx and dy are the start position handed to the platform check and path step after the
		// behaviour switch; no behaviour changes them, and only a platform hit overwrites dy.
		int dx = this.state2[14];
		int dy = this.state2[15];

		// The x velocity starts from zero each tick, so any behaviour that wants motion must set
		// it again, while the y velocity is cleared only when state2[19] is 0.
		this.state2[28] = 0;
		if (this.state2[19] == 0)
			this.state2[16] = 0;

		// The tile under the actor picks the extra action bit below: tile 10 enables bit 4 and
		// tile 13 enables bit 32, the latter only when the target is on the side the actor faces.
		int collision = game.tileAt(GameScreen.toTileX(dx), GameScreen.toTileY(dy));

		// Each case casts this to ServerApi under its own name; the cast has no effect on
		// behaviour because update is already an instance method of that class.
		switch (getAnchor()) {
		case 0: {
			// Bits of pursuerAction: 1 lunge, 2 ranged event, 4 and 32 tile-based moves, 64 set
			// when state2[43] is 0 or 1. Bits 4, 32 and 64 are assigned rather than ORed, so at
			// most one of them is set.
			int pursuerAction = 0;
			ServerApi me = (ServerApi) this;
			if (me.state2[55] != 1) {
				if (me.state2[63] != 1) {
					if (me.state2[70] <= 0) {
						// In mode 5 the actor does nothing more this tick until canAct() allows
						// it.
						if (me.state2[68] == 5 && !me.canAct()) {
							break;
						}
						if (me.state2[61] == 0) {
							if (me.state2[43] != 0 && me.state2[43] != 1) {
								if (collision != 10) {
									if (collision == 13 && game.targetIndex >= 0 && me.state2[34] == me.state2[29])
										pursuerAction = 32;
								} else {
									pursuerAction = 4;
								}
							} else {
								pursuerAction = 64;
							}
						}
						// run tick for current state
						me.tickPhase(me.state2[61] == 0, false, dt);
						int nextMode;
						// The mode in state2[68] decides the motion. Mode 1 waits to land and then
						// plays 3, 2 flies along angle 71 at speed 74, 3 moves only horizontally,
						// 6 makes the pursuit decisions and 7 reacts to state2[43].
						if (me.state2[68] != 1) {
							if (me.state2[68] != 2) {
								if (me.state2[68] == 3) {
									me.state2[28] = GameScreen.scaled(GameScreen.cos(me.state2[71]) * me.state2[74]);
									break;
								}
								if (me.state2[68] == 6) {
									// pick a pursuing action
									if (me.state2[35] == 0) {
										if (me.state2[87] != 3) {
											if (!game.isMounted() && me.state2[31] <= GameScreen.scaled(40)
													&& Math.abs(me.state2[39] - me.state2[32]) <= 4 && me.state2[61] == 0
													&& me.state2[62] == 0)
												pursuerAction |= 1;
											// Bit 2 is allowed at any distance when state2[44] is
											// 1.
											if ((me.state2[31] <= GameScreen.scaled(80) || me.state2[44] == 1) && me.state2[61] == 0)
												pursuerAction |= 2;
										} else if (me.state2[31] <= GameScreen.scaled(60) && me.state2[61] == 0 && me.state2[62] == 0) {
											pursuerAction |= 1;
										}
									}
									// A new decision is made only once timer 38 has expired and
									// the actor is on the ground; otherwise the current sub-action
									// in state2[36] just continues.
									if (me.state2[38] <= 0 && me.state2[61] == 0) {
										if ((pursuerAction & 1) != 0 && rollChance(8)) {
											me.pushPreviousX(me.state2[29]);
											if (me.state2[87] == 3) {
												me.state2[35] = GameScreen.ticks(80);
												me.onEvent(16);
											} else {
												me.state2[35] = GameScreen.ticks(16);
												me.jump(4, 0, 1);
											}
											me.pushTimer(0, 0);
											me.state2[63] = 1;
										} else {
											int mode;
											int timerLimit;
											// Each branch that commits to an action sets mode and
											// timerLimit and breaks out of the labelled block.
											// Falling through reaches the distance-based defaults,
											// so both values are always assigned before pushTimer.
											choose: {
												if ((pursuerAction & 2) != 0) {
													if (rollChance(me.state2[44] != 1 ? 4 : 6)) {
														mode = 1;
														me.pushPreviousX(me.state2[29]);
														me.state2[35] = GameScreen.ticks(32);
														me.onEvent(8);
														timerLimit = 0;
														break choose;
													}
												}
												// Because this is an else-if chain, only the branch
												// of the one bit that is set gets its roll; when
												// that roll fails, control drops to the defaults.
												if ((pursuerAction & 32) != 0 && me.state2[37] != 2) {
													if (rollChance(5)) {
														me.updateAction();
														me.pushPreviousX(me.state2[29]);
														me.state2[51] = me.state2[29] != 1 ? 12867 : 0;
														mode = 2;
														me.state2[40] = game.adjustSpeed(4);
														timerLimit = 0;
														break choose;
													}
												} else if ((pursuerAction & 4) != 0 && me.state2[37] != 2) {
													if (me.state2[33] == 0 && me.state2[39] - me.state2[32] >= 2 && rollChance(5)) {
														me.updateAction();
														me.pushPreviousX(me.state2[29]);
														if (me.state2[31] > GameScreen.scaled(28)) {
															me.state2[51] = me.state2[29] == 1 ? 0 : 12867;
															me.state2[40] = game.adjustSpeed(4);
														} else {
															me.state2[51] = 6433;
															me.state2[40] = 0;
														}
														timerLimit = 0;
														mode = 2;
														break choose;
													}
												} else if ((pursuerAction & 64) != 0 && rollChance(8)) {
													me.updateAction();
													me.state2[40] = game.adjustSpeed(4);
													me.state2[51] = 0;
													if (me.state2[43] == 0)
														me.state2[51] = 12867;
													mode = 2;
													timerLimit = 0;
													break choose;
												}
												// With state2[43] at -1, the roll value is 4 when
												// state2[44] is 1, otherwise 9 at scaled(80) or more
												// and 7 when closer. Within scaled(8) the roll then
												// picks mode 6 (a hop set toward the facing) or mode
												// 5, each with limit 12; farther away it picks mode
												// 4 with limit 4.
												if (me.state2[43] == -1) {
													int chance;
													if (me.state2[44] != 1) {
														chance = me.state2[31] >= GameScreen.scaled(80) ? 9 : 7;
													} else {
														chance = 4;
													}
													if (rollChance(chance)) {
														if (me.state2[31] <= GameScreen.scaled(8)) {
															if (!rollChance(5)) {
																me.state2[51] = 0;
																me.pushPreviousX(me.state2[29]);
																if (me.state2[29] == 0)
																	me.state2[51] = 12867;
																mode = 6;
																timerLimit = 12;
																break choose;
															}
															mode = 5;
															timerLimit = 12;
															break choose;
														}
														mode = 4;
														timerLimit = 4;
														break choose;
													}
												}
												// Final defaults: for state2[43] below 2, mode 5
												// with limit 6 or mode 7 with limit 3; for 2 and
												// above, mode 5 with a limit drawn from
												// randomInRange(6, 18).
												if (me.state2[43] < 2) {
													if (rollChance(3)) {
														mode = 5;
														timerLimit = 6;
													} else {
														mode = 7;
														timerLimit = 3;
													}
												} else {
													mode = 5;
													timerLimit = randomInRange(6, 18);
												}
											}
											me.pushTimer(mode, timerLimit);
										}
									}

									// The sub-action in state2[36] turns into motion. 4 hops
									// toward the facing, 5 hops away with the facing flipped, 6
									// repeats the stored angle, 7 plays 3 once state2[62] is 0,
									// and 2 walks at speed 40 without any new animation.
									if (me.state2[36] != 4) {
										if (me.state2[36] == 5) {
											me.state2[51] = 12867;
											me.pushPreviousX(me.state2[29] ^ 1);
											if (me.state2[29] == 0)
												me.state2[51] = 0;
											me.state2[28] = GameScreen.scaled(GameScreen.cos(me.state2[51]) * me.state2[50]);
											// The y impulse is subtracted from state2[16] and
											// added to what is already there, because the y
											// velocity is kept from earlier ticks unless
											// state2[19] is 0.
											me.state2[16] += -GameScreen.scaled(GameScreen.sin(me.state2[51]) * me.state2[50]);
											nextMode = 0;
										} else if (me.state2[36] == 6) {
											me.state2[28] = GameScreen.scaled(GameScreen.cos(me.state2[51]) * me.state2[50]);
											me.state2[16] += -GameScreen.scaled(GameScreen.sin(me.state2[51]) * me.state2[50]);
											nextMode = 0;
										} else {
											// Sub-action 2 and any unlisted value leave by break,
											// so jump(nextMode) below runs only for 4, 5, 6 and 7,
											// the paths that assign nextMode.
											if (me.state2[36] != 7) {
												if (me.state2[36] == 2)
													me.state2[28] = GameScreen.scaled(GameScreen.cos(me.state2[51]) * me.state2[40]);
												break;
											}
											if (me.state2[62] != 0)
												break;
											nextMode = 3;
											me.pushPreviousX(me.state2[29]);
										}
									} else {
										me.state2[51] = 0;
										me.pushPreviousX(me.state2[29]);
										if (me.state2[29] == 0)
											me.state2[51] = 12867;
										nextMode = 0;
										me.state2[28] = GameScreen.scaled(GameScreen.cos(me.state2[51]) * me.state2[50]);
										me.state2[16] += -GameScreen.scaled(GameScreen.sin(me.state2[51]) * me.state2[50]);
									}
								} else {
									if (me.state2[68] != 7)
										break;
									if (me.state2[43] != 0 && me.state2[43] != 2) {
										if (me.state2[43] == 1 || me.state2[43] == 3) {
											me.state2[51] = 12867;
											me.state2[48] = 0;
										}
									} else {
										me.state2[51] = 0;
										me.state2[48] = 1;
									}
									me.state2[28] = GameScreen.scaled(GameScreen.cos(me.state2[51]) * me.state2[50]);
									nextMode = 14;
									me.state2[16] += -GameScreen.scaled(GameScreen.sin(me.state2[51]) * me.state2[50]);
								}
							} else {
								me.state2[28] = GameScreen.scaled(GameScreen.cos(me.state2[71]) * me.state2[74]);
								me.state2[16] += -GameScreen.scaled(GameScreen.sin(me.state2[71]) * me.state2[74]);
								nextMode = me.state2[62] == 0 ? 0 : 8;
							}
						} else {
							if (me.state2[62] != 0)
								break;
							nextMode = 3;
							me.pushPreviousX(me.state2[29]);
						}
						// Reached only from branches that assigned nextMode; the flag pattern (1,
						// 0) differs from the (0, 1) used when starting a lunge.
						me.jump(nextMode, 1, 0);
						break;
					}
					// Hold timer 70 is running. Mode 10 keeps refreshing the facing, and when the
					// timer runs out in mode 4 the actor fires event 9 or 8 according to
					// state2[87] instead of replaying the idle frame.
					me.state2[70] -= GameScreen.tickStep();
					if (me.state2[68] == 10)
						me.pushPreviousX(me.state2[29]);
					if (me.state2[70] <= 0 && me.state2[68] == 4) {
						if (me.state2[87] == 2) {
							me.onEvent(9);
							break;
						}
						me.onEvent(8);
						break;
					}
					me.jump(me.state2[62] == 0 ? 3 : 7, 1, 0);
					break;
				}
				// Busy (state2[63] == 1) with state2[87] at most 1: point 106 of the child sprite
				// gives a hit box in counts, and the player is damaged when it overlaps
				// playerRect. The check is skipped while the player is mounted.
				if (me.state2[87] <= 1) {
					// detect overlap with the player
					if (!game.isMounted()) {
						int x = me.getPosX();
						if (me.getChild().setPosition(counts, x, 106) != null) {
							me.applyOffset(counts);
							if (intersects(game.playerRect, counts)) {
								game.damagePlayer(game.hitDamage(0));
							}
						}
					}
					break;
				}
				// state2[81] makes the setBounds call happen once per busy period, when getExtent
				// reaches 15; type 3 clears it again when it starts a new attack.
				if (me.getExtent() == 15 && me.state2[81] == 0) {
					me.state2[81] = 1;
					me.setBounds(18, 0, 0, 107);
				}
				break;
			}
			// In the destroyed state the actor only drifts when state2[57] is 1, and a set mirror
			// flag state2[48] sends it the other way.
			if (me.state2[57] == 1) {
				me.state2[28] = game.adjustSpeed(16384);
				if (me.state2[48] == 1)
					me.state2[28] *= -1;
			}
			break;
		}
		case 3: {
			ServerApi me3 = (ServerApi) this;
			if (me3.state2[55] != 1) {
				if (me3.state2[63] != 1) {
					me3.jump(0, 1, 0);
					// Type 3 plays frame 0 every free tick. When hold timer 70 expires in mode 4,
					// it records the player position in 25/26, becomes busy in mode 1 and re-arms
					// its bounds.
					if (me3.state2[70] > 0) {
						me3.state2[70] -= GameScreen.tickStep();
						if (me3.state2[70] <= 0 && me3.state2[68] == 4) {
							me3.state2[63] = 1;
							// The player position is captured once here, so later movement of the
							// player does not change these recorded values.
							me3.state2[25] = game.getPlayerX();
							me3.state2[26] = game.getPlayerY();
							me3.jump(1, 0, 0);
							me3.state2[81] = 0;
							me3.setBounds(16, 9047, 49152, 7);
						}
						break;
					}
					// run tick for current state
					me3.tickPhase(me3.state2[61] == 0, false, dt);
				}
				break;
			}
			if (me3.state2[57] == 1) {
				me3.state2[28] = game.adjustSpeed(16384);
				if (me3.state2[48] == 1)
					me3.state2[28] *= -1;
			}
			break;
		}
		case 5: {
			ServerApi me5 = (ServerApi) this;
			int pursuerAction = 0;
			// Type 5 uses the same decision tree as case 0 but without the lunge and with event 2
			// for the ranged bit; every outcome of a sub-action plays frame 0, and landing plays
			// 5.
			if (me5.state2[55] != 1 && me5.state2[63] != 1) {
				if (me5.state2[70] <= 0) {
					if (me5.state2[61] == 0) {
						if (me5.state2[43] != 0 && me5.state2[43] != 1) {
							if (collision != 10) {
								if (collision == 13 && game.targetIndex >= 0 && me5.state2[34] == me5.state2[29])
									pursuerAction = 32;
							} else {
								pursuerAction = 4;
							}
						} else {
							pursuerAction = 64;
						}
					}
					boolean isGrounded = me5.state2[61] == 0;
					// Gravity is passed to tickPhase as off when state2[0] is 5.
					boolean gravity = me5.state2[0] != 5;
					// tickPhase returning true skips all mode handling for this tick.
					if (!me5.tickPhase(isGrounded, gravity, dt)) {
						if (me5.state2[68] != 1) {
							if (me5.state2[68] != 2) {
								if (me5.state2[68] != 3) {
									if (me5.state2[68] == 6) {
										if (me5.state2[35] == 0 && me5.state2[31] <= GameScreen.scaled(80) && me5.state2[61] == 0)
											pursuerAction |= 2;
										if (me5.state2[38] <= 0 && me5.state2[61] == 0) {
											if ((pursuerAction & 2) != 0 && rollChance(4)) {
												me5.state2[35] = GameScreen.ticks(32);
												me5.pushTimer(1, 0);
												me5.onEvent(2);
											} else {
												int nextMode;
												int timerLimit;
												choose: {
													if ((pursuerAction & 32) != 0 && me5.state2[37] != 2) {
														if (rollChance(5)) {
															me5.updateAction();
															me5.pushPreviousX(me5.state2[29]);
															me5.state2[40] = game.adjustSpeed(4);
															me5.state2[51] = me5.state2[29] == 1 ? 0 : 12867;
															nextMode = 2;
															timerLimit = 0;
															break choose;
														}
													} else if ((pursuerAction & 4) != 0 && me5.state2[37] != 2) {
														if (me5.state2[33] == 0 && me5.state2[39] - me5.state2[32] >= 2 && rollChance(5)) {
															me5.updateAction();
															me5.pushPreviousX(me5.state2[29]);
															if (me5.state2[31] > GameScreen.scaled(28)) {
																me5.state2[51] = me5.state2[29] == 1 ? 0 : 12867;
																me5.state2[40] = game.adjustSpeed(4);
															} else {
																me5.state2[51] = 6433;
																me5.state2[40] = 0;
															}
															nextMode = 2;
															timerLimit = 0;
															break choose;
														}
													} else if ((pursuerAction & 64) != 0 && rollChance(8)) {
														me5.updateAction();
														me5.state2[40] = game.adjustSpeed(4);
														me5.state2[51] = 0;
														if (me5.state2[43] == 0)
															me5.state2[51] = 12867;
														timerLimit = 0;
														nextMode = 2;
														break choose;
													}
													if (me5.state2[43] == -1) {
														int chance;
														if (me5.state2[44] != 1) {
															chance = me5.state2[31] >= GameScreen.scaled(80) ? 9 : 7;
														} else {
															chance = 4;
														}
														if (rollChance(chance)) {
															if (me5.state2[31] <= GameScreen.scaled(8)) {
																if (!rollChance(5)) {
																	me5.pushPreviousX(me5.state2[29]);
																	me5.state2[51] = 0;
																	if (me5.state2[29] == 0)
																		me5.state2[51] = 12867;
																	timerLimit = 12;
																	nextMode = 6;
																	break choose;
																}
																timerLimit = 12;
																nextMode = 5;
																break choose;
															}
															nextMode = 4;
															timerLimit = 4;
															break choose;
														}
													}
													if (me5.state2[43] < 2) {
														if (!rollChance(3)) {
															nextMode = 7;
															timerLimit = 3;
														} else {
															timerLimit = 6;
															nextMode = 5;
														}
													} else {
														nextMode = 5;
														timerLimit = randomInRange(6, 18);
													}
												}
												me5.pushTimer(nextMode, timerLimit);
											}
										}

										if (me5.state2[36] == 4) {
											me5.state2[51] = 0;
											me5.pushPreviousX(me5.state2[29]);
											if (me5.state2[29] == 0)
												me5.state2[51] = 12867;
											me5.state2[28] = GameScreen.scaled(GameScreen.cos(me5.state2[51]) * me5.state2[50]);
											me5.state2[16] -= GameScreen.scaled(GameScreen.sin(me5.state2[51]) * me5.state2[50]);
											me5.jump(0, 1, 0);
										} else if (me5.state2[36] == 5) {
											me5.state2[51] = 12867;
											me5.pushPreviousX(me5.state2[29] ^ 1);
											if (me5.state2[29] == 0)
												me5.state2[51] = 0;
											me5.state2[28] = GameScreen.scaled(GameScreen.cos(me5.state2[51]) * me5.state2[50]);
											me5.state2[16] -= GameScreen.scaled(GameScreen.sin(me5.state2[51]) * me5.state2[50]);
											me5.jump(0, 1, 0);
										} else if (me5.state2[36] == 6) {
											me5.state2[28] = GameScreen.scaled(GameScreen.cos(me5.state2[51]) * me5.state2[50]);
											me5.state2[16] -= GameScreen.scaled(GameScreen.sin(me5.state2[51]) * me5.state2[50]);
											me5.jump(0, 1, 0);
										} else if (me5.state2[36] == 7) {
											if (me5.state2[62] == 0) {
												me5.pushPreviousX(me5.state2[29]);
												me5.jump(5, 1, 0);
											}
										} else if (me5.state2[36] == 2) {
											me5.state2[28] = GameScreen.scaled(GameScreen.cos(me5.state2[51]) * me5.state2[40]);
										}
									}
								} else {
									me5.state2[28] = GameScreen.scaled(GameScreen.cos(me5.state2[71]) * me5.state2[74]);
								}
							} else {
								me5.state2[28] = GameScreen.scaled(GameScreen.cos(me5.state2[71]) * me5.state2[74]);
								me5.state2[16] += -GameScreen.scaled(GameScreen.sin(me5.state2[71]) * me5.state2[74]);
								me5.setTileMode(me5.state2[71]);
								me5.jump(0, 1, 0);
							}
						} else if (me5.state2[62] == 0) {
							me5.pushPreviousX(me5.state2[29]);
							me5.jump(5, 1, 0);
						}
						// Runs after whichever mode branch ran, so state2[62] == 1 always ends on
						// animation 4 and overrides the frame chosen above.
						if (me5.state2[62] == 1)
							me5.jump(4, 1, 0);
					}
					break;
				}
				me5.state2[70] -= GameScreen.tickStep();
				if (me5.state2[70] <= 0 && me5.state2[68] == 4) {
					me5.onEvent(0);
					break;
				}
				if (me5.state2[62] == 0)
					me5.jump(5, 1, 0);
			}
			break;
		}
		case 6:
		case 7: {
			ServerApi me6 = (ServerApi) this;
			int pursuerAction = 0;
			if (me6.state2[55] != 1) {
				if (me6.state2[63] != 1) {
					// state2[64] is 1 while the actor is free and goes back to 0 once it becomes
					// busy.
					me6.state2[64] = 1;
					// While burrow timer 53 is positive, every tick plays animation 22, and in
					// mode 4 the isState7 variant also counts down hold timer 70, but never below
					// 1 from this path.
					if (me6.state2[53] <= 0) {
						if (me6.state2[70] <= 0) {
							if (me6.state2[61] == 0) {
								if (me6.state2[43] != 0 && me6.state2[43] != 1) {
									if (collision != 10) {
										if (collision == 13 && game.targetIndex >= 0 && me6.state2[34] == me6.state2[29])
											pursuerAction = 32;
									} else {
										pursuerAction = 4;
									}
								} else {
									pursuerAction = 64;
								}
							}
							boolean isGrounded = me6.state2[61] == 0;
							// Gravity is passed to tickPhase as off for state2[0] values 6 and 7.
							boolean gravity = me6.state2[0] != 6 && me6.state2[0] != 7;
							if (!me6.tickPhase(isGrounded, gravity, dt)) {
								if (me6.state2[68] != 1) {
									if (me6.state2[68] != 2) {
										if (me6.state2[68] != 3) {
											if (me6.state2[68] != 6)
												break;
											// isState7 selects the variant: the ranged one only
											// sets bit 2 within scaled(140), and the other only
											// sets bit 1 within scaled(48) and four rows.
											if (!me6.isState7()) {
												if (me6.state2[35] == 0 && me6.state2[31] <= GameScreen.scaled(48)
														&& Math.abs(me6.state2[39] - me6.state2[32]) <= 4 && me6.state2[61] == 0)
													pursuerAction |= 1;
											} else if (me6.state2[35] == 0 && me6.state2[31] <= GameScreen.scaled(140) && me6.state2[61] == 0) {
												pursuerAction |= 2;
											}
											if (me6.state2[38] <= 0 && me6.state2[61] == 0) {
												int nextMode;
												int timerLimit;
												choose: {
													// The lunge branch assigns nextMode 0 and limit 0
													// only so that pushTimer below still runs; it also
													// locks the actor as busy and starts animation 24.
													if (me6.isState7()) {
														if ((pursuerAction & 2) != 0 && rollChance(5)) {
															nextMode = 1;
															me6.state2[35] = GameScreen.ticks(32);
															me6.onEvent(8);
															timerLimit = 0;
															break choose;
														}
													} else if ((pursuerAction & 1) != 0 && rollChance(8)) {
														nextMode = 0;
														timerLimit = 0;
														me6.state2[63] = 1;
														me6.state2[35] = GameScreen.ticks(14);
														me6.jump(24, 0, 1);
														break choose;
													}
													if ((pursuerAction & 32) != 0 && me6.state2[37] != 2) {
														if (rollChance(5)) {
															me6.updateAction();
															me6.pushPreviousX(me6.state2[29]);
															me6.state2[51] = me6.state2[29] != 1 ? 12867 : 0;
															nextMode = 2;
															timerLimit = 0;
															me6.state2[40] = game.adjustSpeed(4);
															break choose;
														}
													} else if ((pursuerAction & 4) != 0 && me6.state2[37] != 2) {
														if (me6.state2[33] == 0 && me6.state2[39] - me6.state2[32] >= 2 && rollChance(5)) {
															me6.updateAction();
															me6.pushPreviousX(me6.state2[29]);
															if (me6.state2[31] > GameScreen.scaled(28)) {
																me6.state2[51] = me6.state2[29] == 1 ? 0 : 12867;
																me6.state2[40] = game.adjustSpeed(4);
															} else {
																me6.state2[51] = 6433;
																me6.state2[40] = 0;
															}
															timerLimit = 0;
															nextMode = 2;
															break choose;
														}
													} else if ((pursuerAction & 64) != 0 && rollChance(8)) {
														me6.updateAction();
														me6.state2[40] = game.adjustSpeed(4);
														me6.state2[51] = 0;
														if (me6.state2[43] == 0)
															me6.state2[51] = 12867;
														nextMode = 2;
														timerLimit = 0;
														break choose;
													}
													// Default for the close variant: mode 4 when
													// state2[43] is -1, the distance is beyond a random
													// threshold of 30 to 46 scaled, and the roll
													// succeeds; otherwise mode 7, with limit 4 in both
													// cases. The ranged variant uses 70 to 130 and gives
													// mode 4 a limit of 6.
													if (!me6.isState7()) {
														if (me6.state2[43] == -1 && me6.state2[31] > GameScreen.scaled(randomInRange(30, 46)) && rollChance(8)) {
															nextMode = 4;
														} else {
															nextMode = 7;
														}
														timerLimit = 4;
													} else if (me6.state2[43] == -1 && me6.state2[31] > GameScreen.scaled(randomInRange(70, 130))
															&& rollChance(8)) {
														nextMode = 4;
														timerLimit = 6;
													} else {
														nextMode = 7;
														timerLimit = 4;
													}
												}
												me6.pushTimer(nextMode, timerLimit);
											}
											// Sub-actions 4 and 6 end on animation 19, 7 ends on
											// 22, and 2 only walks.
											if (me6.state2[36] == 4) {
												me6.state2[51] = 0;
												me6.pushPreviousX(me6.state2[29]);
												if (me6.state2[29] == 0)
													me6.state2[51] = 12867;
												me6.state2[28] = GameScreen.scaled(GameScreen.cos(me6.state2[51]) * me6.state2[50]);
												me6.state2[16] -= GameScreen.scaled(GameScreen.sin(me6.state2[51]) * me6.state2[50]);
												me6.jump(19, 1, 0);
												break;
											}
											if (me6.state2[36] == 6) {
												me6.state2[28] = GameScreen.scaled(GameScreen.cos(me6.state2[51]) * me6.state2[50]);
												me6.state2[16] -= GameScreen.scaled(GameScreen.sin(me6.state2[51]) * me6.state2[50]);
												me6.jump(19, 1, 0);
												break;
											}
											if (me6.state2[36] == 7) {
												me6.pushPreviousX(me6.state2[29]);
												me6.jump(22, 1, 0);
												break;
											}
											if (me6.state2[36] != 2)
												break;
											me6.state2[28] = GameScreen.scaled(GameScreen.cos(me6.state2[51]) * me6.state2[40]);
										} else {
											me6.state2[28] = GameScreen.scaled(GameScreen.cos(me6.state2[71]) * me6.state2[74]);
										}
										break;
									}
									me6.state2[28] = GameScreen.scaled(GameScreen.cos(me6.state2[71]) * me6.state2[74]);
									me6.state2[16] += -GameScreen.scaled(GameScreen.sin(me6.state2[71]) * me6.state2[74]);
									me6.setTileMode(me6.state2[71]);
									me6.jump(19, 1, 0);
									break;
								}
								me6.pushPreviousX(me6.state2[29]);
								me6.jump(22, 1, 0);
							}
							break;
						}
						me6.state2[70] -= GameScreen.tickStep();
						if (me6.isState7() && me6.state2[70] <= 0 && me6.state2[68] == 4) {
							me6.onEvent(8);
							break;
						}
						me6.jump(22, 1, 0);
						break;
					}
					// still burrowed
					me6.state2[53] -= GameScreen.tickStep();
					// The burrowed loop is replayed each tick so the animation stays on 22 until
					// timer 53 runs out.
					me6.jump(22, 1, 0);
					if (me6.isState7() && me6.state2[68] == 4 && me6.state2[70] > 1)
						me6.state2[70] -= GameScreen.tickStep();
					break;
				}
				// Busy state: state2[64] is cleared, and only the non-ranged variant deals contact
				// damage from child point 106.
				me6.state2[64] = 0;
				// detect overlap with the player
				if (!game.isMounted() && !me6.isState7() && me6.getChild().setPosition(counts, me6.getPosX(), 106) != null) {
					me6.applyOffset(counts);
					if (intersects(game.playerRect, counts))
						game.damagePlayer(game.hitDamage(0));
				}
			}
			break;
		}
		case 8: {
			ServerApi me8 = (ServerApi) this;
			if (me8.state2[55] != 1) {
				// Type 8 runs its transition with both flags true and -1; in mode 2, any change of
				// facing away from state2[30] fires event 0.
				me8.checkTransition(true, true, -1, dt);
				// state2[30] is never written in this method, so the comparison is with a facing
				// stored elsewhere.
				if (me8.state2[68] == 2 && me8.state2[29] != me8.state2[30])
					me8.onEvent(0);
			}
			break;
		}
		case 9: {
			ServerApi me9 = (ServerApi) this;
			if (me9.state2[55] == 1 && me9.state2[63] == 1)
				break;
			// A volley runs while state2[87] is 1: timer 88 sets its length, the three child
			// actors in slots 3 to 5 advance every tick, and playAttackOne repeats whenever timer
			// 89 drops below zero, reloading it to ticks(10).
			if (me9.state2[87] == 1) {
				me9.state2[88] -= GameScreen.tickStep();
				if (me9.state2[88] >= 0) {
					((ServerApi) me9.getSlot(3)).advance();
					((ServerApi) me9.getSlot(4)).advance();
					((ServerApi) me9.getSlot(5)).advance();
					me9.state2[89] -= GameScreen.tickStep();
					if (me9.state2[89] < 0) {
						me9.state2[89] = GameScreen.ticks(10);
						me9.playAttackOne(64, 2);
					}
				} else {
					me9.state2[87] = 0;
				}
			}
			// turning animation
			if (me9.state2[90] == 1) {
				// The turn counter state2[92] moves one step per tick toward 0 (direction 1) or 8
				// (direction 2). Starting at 0 with direction 2, it reaches 8 after eight ticks,
				// and then state2[90] and state2[91] clear.
				if (me9.state2[91] != 1) {
					if (me9.state2[91] == 2) {
						me9.state2[92]++;
						if (me9.state2[92] >= 8) {
							me9.state2[92] = 8;
							me9.state2[91] = 0;
							me9.state2[90] = 0;
						}
					}
				} else {
					me9.state2[92]--;
					if (me9.state2[92] <= 0) {
						me9.state2[92] = 0;
						me9.state2[91] = 0;
						me9.state2[90] = 0;
					}
				}
				// While the turn is still in progress the case stops here, so the hold timer does
				// not count down during a turn.
				me9.jump(me9.turnFrame(), 1, 0);
				if (me9.state2[90] == 1)
					break;
			}
			// The timer keeps counting while it is at zero or above, so it can end one step below
			// zero, and expiry fires event 15 only in mode 4.
			if (me9.state2[70] >= 0) {
				me9.state2[70] -= GameScreen.tickStep();
				if (me9.state2[70] >= 0 || me9.state2[68] != 4) {
					// In mode 4, the first tick of a hold (state2[46] still 0) starts a turn when
					// the facing differs from the mirror flag state2[48]: direction 1 from 8 when
					// facing 0, direction 2 from 0 when facing 1.
					if (me9.state2[46] == 0 && me9.state2[68] == 4 && me9.state2[29] != me9.state2[48]) {
						if (me9.state2[29] == 0 && me9.state2[48] == 1) {
							me9.state2[91] = 1;
							me9.state2[92] = 8;
						} else if (me9.state2[29] == 1 && me9.state2[48] == 0) {
							me9.state2[91] = 2;
							me9.state2[92] = 0;
						}
						me9.state2[90] = 1;
					}
					// state2[46] marks that the turn check was done, so it happens once until
					// something clears it.
					me9.state2[46] = 1;
					break;
				}
				me9.onEvent(15);
			}
			me9.checkTransition(true, true, -1, dt);
			break;
		}
		case 10: {
			ServerApi me7 = (ServerApi) this;
			if (me7.state2[55] != 1) {
				if (me7.state2[87] == 1) {
					me7.state2[88] -= GameScreen.tickStep();
					if (me7.state2[88] >= 0) {
						((ServerApi) me7.getSlot(3)).advance();
						((ServerApi) me7.getSlot(4)).advance();
						((ServerApi) me7.getSlot(5)).advance();
						me7.state2[89] -= GameScreen.tickStep();
						if (me7.state2[89] < 0) {
							me7.state2[89] = GameScreen.ticks(10);
							me7.playAttackTwo(64, 2);
						}
					} else {
						me7.state2[87] = 0;
					}
				}
				// move the aim towards its target frame
				if (me7.state2[90] == 1) {
					// The aim frame in 92 steps by one per tick toward target 93, and when they
					// are equal the aim stops.
					if (me7.state2[93] != me7.state2[92]) {
						if (me7.state2[93] <= me7.state2[92]) {
							if (me7.state2[93] < me7.state2[92])
								me7.state2[92]--;
						} else {
							me7.state2[92]++;
						}
					} else {
						me7.state2[91] = 0;
						me7.state2[90] = 0;
					}
					// In mode 4 the hold timer waits while the aim is still moving.
					me7.jump(me7.aimFrame(), 1, 0);
					if (me7.state2[68] == 4 && me7.state2[90] == 1)
						break;
				}
				if (me7.state2[70] >= 0) {
					me7.state2[70] -= GameScreen.tickStep();
					if (me7.state2[70] >= 0 || me7.state2[68] != 4) {
						// The target aim frame comes from the player distance in scaled steps of
						// 10. Under 10 gives 4; at 10 to 20 it gives 3 facing right or 5 facing
						// left, then 2 or 6, then 1 or 7, and 40 or more gives 0 or 8. For
						// example, a distance between scaled(20) and scaled(30) while facing 1
						// gives 2.
						if (me7.state2[46] == 0 && me7.state2[68] == 4) {
							int shift;
							if (GameScreen.scaled(10) <= me7.state2[31]) {
								if (GameScreen.scaled(20) <= me7.state2[31]) {
									if (GameScreen.scaled(30) <= me7.state2[31]) {
										if (GameScreen.scaled(40) <= me7.state2[31]) {
											shift = (me7.state2[29] != 0) ? 0 : 8;
										} else {
											shift = (me7.state2[29] == 0) ? 7 : 1;
										}
									} else {
										shift = (me7.state2[29] != 0) ? 2 : 6;
									}
								} else {
									shift = (me7.state2[29] != 0) ? 3 : 5;
								}
							} else {
								shift = 4;
							}
							// When the target already equals the current aim, state2[90] stays
							// clear and no aim motion starts.
							me7.state2[93] = shift;
							if (me7.state2[93] != me7.state2[92]) {
								me7.state2[90] = 1;
							}
						}
						me7.state2[46] = 1;
						break;
					}
					me7.onEvent(15);
					me7.state2[63] = 0;
				}
				me7.checkTransition(true, true, -1, dt);
				// state2[47] grows by a speed-adjusted amount every tick this case reaches its
				// end, as a running accumulator.
				me7.state2[47] += GameScreen.perTick(game.adjustSpeed(4096));
			}
			break;
		}
		case 11: {
			ServerApi me7b = (ServerApi) this;
			if (me7b.state2[55] != 1) {
				// Type 11 only waits out hold timer 70 (firing event 0 at expiry in mode 4) and
				// skips the accumulator and transition while the timer is still positive.
				if (me7b.state2[70] > 0) {
					me7b.state2[70] -= GameScreen.tickStep();
					if (me7b.state2[70] > 0 || me7b.state2[68] != 4)
						break;
					me7b.onEvent(0);
					me7b.state2[63] = 0;
				}
				me7b.state2[47] += GameScreen.perTick(game.adjustSpeed(4096));
				me7b.checkTransition(true, true, -1, dt);
			}
			break;
		}
		case 12: {
			ServerApi me12 = (ServerApi) this;
			if (me12.state2[55] != 1) {
				// state2[95] accumulates every tick for type 12, whether it is carrying or not.
				me12.state2[95] += GameScreen.perTick(game.adjustSpeed(4096));
				if (me12.state2[96] > 0) {
					// carrying the cargo
					me12.state2[87] += GameScreen.perTick(game.adjustSpeed(1024));
					// Carrying: speeds 87 and 88 ramp up each tick to caps of scaled(24576) and
					// scaled(16384), and they drive the x velocity negated and the y velocity
					// directly.
					if (me12.state2[87] > GameScreen.scaled(24576))
						me12.state2[87] = GameScreen.scaled(24576);
					me12.state2[88] += GameScreen.perTick(game.adjustSpeed(2048));
					if (me12.state2[88] > GameScreen.scaled(16384))
						me12.state2[88] = GameScreen.scaled(16384);
					me12.state2[28] = -me12.state2[87];
					me12.state2[16] = me12.state2[88];
					int oldX = me12.state2[14];
					int oldY = me12.state2[15];
					// Child point 11 gives the cargo offset in whole units, which is converted to
					// fixed and added to the position from before this tick, so the cargo in slot
					// 3 follows the carrier.
					me12.getChild().setPosition(game.tempPoint, me12.getPosX(), 11);
					int cargoX = oldX + GameScreen.toFixed(game.tempPoint[0]);
					int cargoY = oldY + GameScreen.toFixed(game.tempPoint[1]);
					((ServerApi) me12.getSlot(3)).moveTo(dt, cargoX, cargoY, true, -1);
					// Carrying continues while time remains in 96 and the carrier is still at or
					// above groundY; running out of time or dropping below ground releases the
					// cargo.
					me12.state2[96] -= dt;
					if (me12.state2[96] > 0 && me12.state2[15] <= game.groundY(me12.state2[14], 0))
						break;
					((ServerApi) me12.getSlot(3)).setMode(0);
					// The cargo is switched to mode 0 before its slot is cleared, so it stops
					// following before the reference is lost.
					me12.setSlot(3, (Object) null);
					me12.getChild().fillRect(0, game.tempPoint);
					// The drop effect spawns only when the point below the child's rectangle
					// bottom is not solid.
					if (!game.isSolid(me12.state2[14], me12.state2[15] + GameScreen.toFixed(rectBottom(game.tempPoint)))) {
						game.spawnEffect(10, GameScreen.fromFixed(me12.state2[14]), GameScreen.fromFixed(me12.state2[15]) + rectBottom(game.tempPoint),
								GameScreen.scaled(35), GameScreen.scaled(35), 8);
					}
					me12.onDestroyed(1);
					me12.state2[55] = 1;
					game.playSound(12);
					game.spawnParts(me12.getChild(), 9, 10, me12.state2[14], me12.state2[15]);
					break;
				}
				// Attack cycle: state2[89] is an initial delay and state2[91] the interval between
				// event-13 shots. state2[90] counts the shots left; when it reaches 0 the cycle
				// ends, otherwise 91 is reloaded from 94.
				if (me12.state2[89] <= 0) {
					me12.state2[91] -= GameScreen.tickStep();
					if (me12.state2[91] <= 0) {
						me12.onEvent(13);
						me12.state2[63] = 0;
						me12.state2[90]--;
						if (me12.state2[90] <= 0) {
							me12.endAttackCycle();
						} else {
							me12.state2[91] = me12.state2[94];
						}
					}
				} else {
					me12.state2[89] -= GameScreen.tickStep();
				}
				// follow the player horizontally
				int playerX = game.getPlayerX();
				// Before accelerating toward the player, the next velocity is tested for
				// overshooting, and on an overshoot the speed is halved instead. For example, a
				// player just left of the actor with state2[87] already negative halves it toward
				// zero rather than pushing further.
				if (playerX - me12.state2[14] < 0) {
					int nextVx = me12.state2[87] - GameScreen.scaled(2048);
					if (nextVx < GameScreen.scaled(-24576))
						nextVx = GameScreen.scaled(-24576);
					if (playerX - (me12.state2[14] + nextVx) > 0) {
						// The shift keeps the sign of negative speeds, so halving never reverses
						// the direction.
						me12.state2[87] = me12.state2[87] >> 1;
					} else {
						me12.state2[87] -= GameScreen.perTick(game.adjustSpeed(2048));
						if (me12.state2[87] < GameScreen.scaled(-24576))
							me12.state2[87] = GameScreen.scaled(-24576);
					}
				} else {
					int nextVx = me12.state2[87] + GameScreen.scaled(1024);
					if (nextVx > GameScreen.scaled(24576))
						nextVx = GameScreen.scaled(24576);
					if (playerX - (me12.state2[14] + nextVx) < 0) {
						me12.state2[87] = me12.state2[87] >> 1;
					} else {
						me12.state2[87] += GameScreen.perTick(game.adjustSpeed(1024));
						if (me12.state2[87] > GameScreen.scaled(24576))
							me12.state2[87] = GameScreen.scaled(24576);
					}
				}
				// Tilt frame: 2 below -scaled(8192), 0 at scaled(4096) or more, otherwise 1. While
				// frame 0 or 2 shows, state2[88] is nudged by the vertical velocity only while it
				// is above 0 or below scaled(106496).
				me12.state2[16] = 0;
				int tiltFrame;
				if (me12.state2[87] > GameScreen.scaled(-8192)) {
					if (me12.state2[87] >= GameScreen.scaled(4096)) {
						if (me12.state2[88] > 0) {
							me12.state2[16] = GameScreen.scaled(-2048);
							me12.state2[88] += me12.state2[16];
						}
						tiltFrame = 0;
					} else {
						tiltFrame = 1;
					}
				} else {
					if (me12.state2[88] < GameScreen.scaled(106496)) {
						me12.state2[16] = GameScreen.scaled(3072);
						me12.state2[88] += me12.state2[16];
					}
					tiltFrame = 2;
				}
				me12.jump(tiltFrame, 1, 0);
				me12.state2[28] = me12.state2[87];
			}
			break;
		}
		case 13: {
			ServerApi me13 = (ServerApi) this;
			if (me13.state2[55] != 1) {
				// Type 13 is a contact hazard: any overlap with the player or the mount ends its
				// update with update2(131072, 2) and a return, so the movement code below does not
				// run that tick.
				int[] rect = me13.getRect();
				if (!game.isMounted()) {
					int[] playerRect = game.playerRect;
					// player comes down on top of it
					boolean stomped = footY(playerRect) < (rectBottom(rect) + rect[1]) / 2 && rect[0] < centerX(playerRect)
							&& rectRight(rect) > centerX(playerRect) && game.playerVelocityY > 0;
					// A stomp needs the player's foot above the midpoint of the rectangle, the
					// player's centre x inside it and a positive vertical velocity; it calls
					// handlePlayerContact and scores 500, while any other overlap damages the
					// player.
					if (intersects(playerRect, rect)) {
						if (!stomped) {
							game.damagePlayer(game.hitDamage(0));
						} else {
							me13.handlePlayerContact(false);
							game.addScore(500);
						}
						me13.update2(131072, 2);
						return;
					}
				} else {
					int[] mountRect = game.mountRect;
					// While mounted, a stomp scores nothing and only avoids damage to the mount.
					boolean stomped = footY(mountRect) < (rectBottom(rect) + rect[1]) / 2 && rect[0] < centerX(mountRect)
							&& rectRight(rect) > centerX(mountRect) && game.playerVelocityY > 0;
					if (intersects(mountRect, rect)) {
						if (!stomped) {
							game.damageMount();
						}
						me13.update2(131072, 2);
						return;
					}
				}
				me13.checkTransition(me13.state2[61] == 0, false, 3, dt);
			}
			break;
		}
		case 14: {
			ServerApi me14 = (ServerApi) this;
			if (me14.state2[55] != 1) {
				// state2[90] accumulates each tick; while state2[88] is 0 the actor flies at speed
				// 6, and once x drops below state2[91] its angle and animation switch.
				me14.state2[90] += GameScreen.perTick(game.adjustSpeed(4096));
				if (me14.state2[88] == 0) {
					if (me14.state2[14] < me14.state2[91]) {
						me14.state2[71] = 13671;
						me14.jump(me14.state2[87] == 1 ? 2 : 3, 1, 0);
					}
					me14.state2[28] = GameScreen.scaled(GameScreen.cos(me14.state2[71]) * 6);
					me14.state2[16] -= GameScreen.scaled(GameScreen.sin(me14.state2[71]) * 6);
				} else {
					me14.state2[28] = GameScreen.scaled(GameScreen.cos(me14.state2[71]) * 4);
					me14.state2[16] -= GameScreen.scaled(GameScreen.sin(me14.state2[71]) * 4);
				}
				// Event 14 fires once, when the actor comes within half of the 240-unit view width
				// right of anchorX; clearing state2[87] keeps it from firing again.
				if (me14.state2[14] - anchorX <= GameScreen.toFixed(240) / 2 && me14.state2[87] == 1) {
					me14.onEvent(14);
					me14.state2[87] = 0;
				}
			}
			break;
		}
		case 16: {
			ServerApi me0 = (ServerApi) this;
			// Type 16 skips everything while state2[66] is 1; that flag is cleared when advance()
			// reports true near the end of update, which also flips the mirror flag and plays
			// frame 1.
			if (me0.state2[55] != 1 && me0.state2[66] != 1) {
				if (me0.state2[87] == 1) {
					me0.state2[88] -= GameScreen.tickStep();
					// Same volley timing as types 9 and 10, but nothing is played when timer 89
					// wraps.
					if (me0.state2[88] >= 0) {
						((ServerApi) me0.getSlot(3)).advance();
						((ServerApi) me0.getSlot(4)).advance();
						((ServerApi) me0.getSlot(5)).advance();
						me0.state2[89] -= GameScreen.tickStep();
						if (me0.state2[89] < 0)
							me0.state2[89] = GameScreen.ticks(10);
					} else {
						me0.state2[87] = 0;
					}
				}
				if (me0.state2[70] > 0) {
					me0.state2[70] -= GameScreen.tickStep();
					if (me0.state2[70] > 0 || me0.state2[68] != 4)
						break;
					me0.onEvent(15);
				}
				// When checkTransition returns false in mode 2, the actor moves horizontally at
				// toVelocity(state2[74]), reversed when the angle is 12867, with no vertical
				// motion.
				if (!me0.checkTransition(true, true, -1, dt)) {
					if (me0.state2[68] == 2) {
						me0.state2[28] = GameScreen.toVelocity(me0.state2[74]);
						if (me0.state2[71] == 12867)
							me0.state2[28] *= -1;
						me0.state2[16] = 0;
					}
					// While the player is mounted and the actor is moving, touching the mount
					// damages it and ends the update early, like type 13.
					if (game.isMounted() && me0.state2[28] != 0) {
						int[] shotBounds = me0.getRect();
						if (intersects(game.mountRect, shotBounds)) {
							game.damageMount();
							me0.update2(131072, 2);
							return;
						}
					}
				}
			}
			break;
		}
		default:
			break;
		}

		// The step uses the average of this tick's and last tick's velocity; for example, 28 = 100
		// and 27 = 60 give (100 + 60) / 2 = 80 before perTick.
		int dv_x = GameScreen.perTick((this.state2[28] + this.state2[27]) / 2);
		int dv_y = GameScreen.perTick((this.state2[16] + this.state2[17]) / 2);

		int ti_x = -1; // no platform landed on
		// Any result other than the marker 0xcccccccc counts as a platform hit: the vertical
		// motion and the airborne flag are cleared and the actor snaps to the returned y.
		int ti_y = game.findPlatformY(dx, dy, dv_x, dv_y);
		// The marker is compared exactly, so a platform at that very value cannot be told apart
		// from no hit.
		if (ti_y != 0xcccccccc) {
			dv_y = 0;
			this.state2[16] = 0;
			this.state2[17] = 0;
			this.state2[61] = 0;
			ti_x = 0;
			dy = ti_y;
		}

		// Cleared before each step so that state2[43] holds only what this tick's stepAlongPath
		// leaves; the behaviours read it on the next tick.
		this.state2[43] = -1;
		// attempt movement
		int moveState = stepAlongPath(true, dx, dy, ti_x, dv_x, dv_y, dt);
		// Saved after the step, so the next tick's average uses this tick's velocities.
		this.state2[27] = this.state2[28];
		this.state2[17] = this.state2[16];

		// stepAlongPath returning 1 means grounded and 0 means the ground was lost; any other
		// value leaves the airborne flag as it is.
		if (moveState != 1) {
			if (moveState == 0) {
				// left the ground
				this.state2[61] = 1;
				this.state2[43] = -1;

				// Take-off animations for each type; types 3 and 13 keep their current frame, and
				// the default clears the airborne flag again, so other types never stay marked
				// airborne.
				switch (getAnchor()) {
				case 0: {
					ServerApi me = (ServerApi) this;
					if (me.state2[55] != 1) {
						me.state2[62] = 0;
						me.jump(me.state2[87] != 1 ? 2 : 18, 0, 0);
					}
					break;
				}
				case 3:
				case 13:
					break;
				case 5: {
					ServerApi me = (ServerApi) this;
					if (me.state2[55] != 1)
						me.jump(2, 0, 0);
					break;
				}
				case 6:
				case 7: {
					ServerApi me = (ServerApi) this;
					if (me.state2[55] != 1)
						me.jump(21, 0, 0);
					break;
				}
				default:
					this.state2[61] = 0;
					break;
				}
			}
		} else if (this.state2[61] == 1) {
			// landed
			if (getAnchor() == 0) {
				ServerApi me = (ServerApi) this;
				// Landing with state2[87] == 1 plays animation 16 and marks the actor busy; all
				// other landings return to the frame stored in state2[67].
				if (me.state2[87] == 1) {
					me.jump(16, 0, 1);
					me.state2[63] = 1;
				} else {
					me.jump(me.state2[67], 1, 0);
				}
			} else {
				jump(this.state2[67], 1, 0);
			}
			// Cleared after the landing animation is chosen, so the airborne check above sees the
			// flag from before the step.
			this.state2[61] = 0;
		}

		// remove off-screen
		if (this.state2[68] == 7 || this.state2[42] == 1 || this.state2[0] == 16) {
			// offset3 is the actor's x relative to the view's left edge, and offset4 a margin from
			// scaleLength(48) converted to fixed.
			int offset3 = this.state2[14] - anchorX;
			int offset4 = GameScreen.toFixed(scaleLength(48));
			// Removal happens at x <= 0 or when the actor is more than the margin plus
			// scaled(32768) beyond either edge of the 240-unit view, and only for mode 7, flag 42
			// or state2[0] == 16.
			if (this.state2[14] <= 0 || offset3 <= 0 - offset4 - GameScreen.scaled(32768)
					|| offset3 >= GameScreen.toFixed(240) + offset4 + GameScreen.scaled(32768)) {
				onDestroyed(0);
				return;
			}
		}
		// Every type is removed once it falls past y = 224 + scaled(60) in whole units, whatever
		// its mode.
		if (this.state2[15] >= GameScreen.toFixed(224 + GameScreen.scaled(60))) {
			onDestroyed(0);
			return;
		}

		// state2[56] is a death countdown: while positive it counts down by one per update and
		// destroys at zero, so a value of 12 removes the actor on the 12th later update.
		if (this.state2[56] <= 0) {
			// advance() runs only while no countdown is active, and its true result triggers the
			// end-of-animation handling, which is skipped on layer 1.
			if (advance()) {
				this.state2[57] = 0;
				if (getLayer() != 1) {
					if (getAnchor() != 16) {
						if (this.state2[55] != 1) {
							if (this.state2[63] == 1) {
								this.state2[63] = 0;
								if (this.state2[0] == 9) {
									ServerApi me = (ServerApi) this;
									me.jump(me.state2[48] != 0 ? 8 : 0, 1, 0);
								}
							}
						} else if (getAnchor() == 8 && getExtent() == 1) {
							// Destroyed actors of anchor 8 with extent 1 go away at once; any
							// other destroyed actor starts the 12-update countdown.
							onDestroyed(1);
						} else {
							this.state2[56] = 12;
						}
					} else {
						// For type 16, the end of an animation releases the pause flag 66, flips
						// the mirror flag and replays frame 1.
						ServerApi me6 = (ServerApi) this;
						me6.state2[66] = 0;
						me6.state2[48] ^= 1;
						me6.jump(1, 1, 0);
					}
				}
			}
		} else {
			this.state2[56]--;
			if (this.state2[56] <= 0)
				onDestroyed(1);
		}

		updateFrame();
		// The frame's box is mirrored when state2[48] is set, then moved to the actor's whole-unit
		// position before being cached.
		transform(scratchInts, this.state2[48] != 0 ? 2 : 0);
		scratchInts[0] += GameScreen.fromFixed(this.state2[14]);
		scratchInts[1] += GameScreen.fromFixed(this.state2[15]);

		// The cached box in 82..85 is this actor's own copy, because scratchInts is overwritten by
		// the next actor.
		this.state2[82] = scratchInts[0];
		this.state2[83] = scratchInts[1];
		this.state2[84] = scratchInts[2];
		this.state2[85] = scratchInts[3];

		// Contact handling runs only for actors whose state2[0] is not negative and that are not
		// destroyed.
		if (this.state2[0] >= 0 && this.state2[55] == 0) {
			switch (getAnchor()) {
			case 6:
			case 7: {
				ServerApi me5 = (ServerApi) this;
				if (me5.state2[63] == 0 && !game.playerLocked) {
					// The strip is scaled(14) tall and spans the bottom of the player's rectangle,
					// or of the mount's while mounted.
					int conveyorWth = GameScreen.scaled(14);
					// strip along the bottom of the player
					int[] playerRect;
					if (!game.isMounted()) {
						playerRect = game.playerRect;
					} else {
						playerRect = game.mountRect;
					}
					game.tempRect[0] = playerRect[0];
					game.tempRect[1] = playerRect[1] + playerRect[3] - conveyorWth;
					game.tempRect[2] = playerRect[2];
					game.tempRect[3] = conveyorWth;
					// When the strip overlaps the actor, x is moved back by one tick of its x
					// velocity and update ends; this only applies while the actor is free and the
					// player is not locked.
					if (intersects(game.tempRect, me5.getRect())) {
						me5.state2[14] -= GameScreen.perTick(me5.state2[28]);
						return;
					}
				}
				break;
			}
			case 9: {
				ServerApi me = (ServerApi) this;
				// Types 9, 10 and 16 always end here after contact handling, and for types 9 and
				// 10 the flag passed is true only during a volley.
				me.handlePlayerContact(me.state2[87] == 1);
				return;
			}
			case 10: {
				ServerApi me = (ServerApi) this;
				me.handlePlayerContact(me.state2[87] == 1);
				return;
			}
			case 16:
				((ServerApi) this).handlePlayerContact(false);
				return;
			default:
				break;
			}
		}
	}
}
