/*
 * Advances one unit by one tick, keeping all of its values in numbered slots of its state array
 * and reading the player, the selected unit and the level through the shared static engine. It
 * first stores player-relative values in the state slots, then runs the branch for getMode(),
 * which rolls random choices, sets the velocities state[28] (horizontal) and state[16] (vertical)
 * and picks actions. It then moves the unit with engine.collide and moveAlongPath, removes units
 * that leave the screen, advances the animation and rebuilds the bounds. Last, it checks contact
 * with the player for the modes that need it. The steps must run in this order, because later
 * steps read the velocities, flags and busy state that earlier ones wrote.
 */
package unnamed;
import java.util.Vector;

/**
 * Each instance keeps its values in the state array. The static fields are shared by every unit,
 * so the scratch buffers are overwritten by whichever unit ran last.
 */
public final class Unit implements Renderable {
	public static final short[] frameTable;
	private static Vector pendingQueue;
	private static int counter;
	private static char[] charBuffer;
	/**
	 * Scratch array that getBoundsBox fills on every update. Its four values are copied into the
	 * state array at once, because the next unit to update overwrites them.
	 */
	public static int[] intBuffer;
	/**
	 * Shared by all units and read on every tick, so it must be set before any updateState call.
	 */
	public static GameEngine engine;
	/**
	 * Scratch box that findFrameBox fills before it is moved into world space and tested against
	 * the player.
	 */
	public static int[] hitBox;
	public int[] state;
	public String[] labels2;
	public Object[] slots;

	/**
	 * mode is subtracted from the x position to give the unit's offset on the screen, and modeArg
	 * is passed on to the timer and movement calls and subtracted from state[96] in mode 12.
	 */
	public void updateState(int mode,int modeArg){
		// Both this copy and polyX below take the x position from before this tick's movement, so
		// all player-relative values use the old position.
		int prevX=state[14];

		// state[38] can fall below zero, because tickDelta is subtracted without a floor, while
		// state[35] stops at zero.
		if(state[35]>0) state[35]-=GameEngine.tickDelta();
		if(state[35]<0) state[35]=0;
		if(state[38]>0) state[38]-=GameEngine.tickDelta();

		state[29]=state[30];
		state[29]=0;
		// state[29] is 1 when the unit is left of the player and 0 otherwise, equal positions
		// included. For example, a unit at 300 with the player at 500 gives 1.
		if(prevX<engine.getPlayerX()){
			state[29]=1;
		}

		state[31]=Math.abs(GameEngine.unscale(prevX-engine.getPlayerX()));
		state[32]=GameEngine.toTileY(engine.getPlayerY());

		if(!engine.playerJumping) state[33]=0;
		else state[33]=1;

		state[39]=GameEngine.toTileY(state[15]);

		// state[34] stays -1 when there is no selected unit or the x values are equal. Otherwise
		// it is 1 when this unit is left of the selected unit's screen-scaled x and 0 when it is
		// right of it.
		state[34]=-1;
		if(engine.selectedIndex>=0){
			int targetX=GameEngine.scaleScreen(engine.units[engine.selectedIndex].state[14]);

			if(state[14]<targetX) state[34]=1;
			else if(state[14]>targetX) state[34]=0;
		}

		final int polyX=state[14];
		int polyY=state[15];

		// The horizontal velocity is cleared on every tick, so a mode branch that breaks without
		// setting it leaves the unit with no horizontal movement.
		state[28]=0;

		if(state[19]==0) state[16]=0;

		// This tile under the unit's own position feeds the jump flags 4 (tile 10) and 32 (tile
		// 13) in modes 0, 5, 6 and 7.
		final int surfaceTile=engine.getTile(GameEngine.toTileX(polyX),GameEngine.toTileY(polyY));

		switch(getMode()){
		case 0:{
			int flags=0;
			// While state[55] is 1, the unit only drifts sideways, and only while state[57] is 1.
			// The sign of the drift comes from state[48], and all other behaviour for the tick is
			// skipped.
			if(state[55]==1){
				if(state[57]==1){
					state[28]=engine.timeScaled(16384);
					if(state[48]==1) state[28]*=-1;
				}
				break;
			}
			// state[63] marks the unit as busy with an action. For sub-values up to 1 of
			// state[87], each tick tests the current frame's box 106 against the player box and
			// deals damage on overlap.
			if(state[63]==1){
				if(state[87]<=1){
					if(!engine.isAltPlayer()){
						int frame=getFrameIndex();
						if(getOwner().findFrameBox(hitBox,frame,106)!=null){
							toWorldBox(hitBox);
							if(rectsOverlap(engine.playerBox,hitBox)) engine.damagePlayer(engine.getDamage(0));
						}
					}
					break;
				}
				// state[81] latches, so setRect runs only once per attack in stage 15.
				if(getStage()==15 && state[81]==0){
					state[81]=1;
					setRect(18,0,0,107);
				}
				break;
			}
			// When the state[70] countdown ends in sub-state 4, the unit fires event 8, or event 9
			// when state[87] is 2. Until then it holds action 7 or 3.
			if(state[70]>0){
				state[70]-=GameEngine.tickDelta();
				if(state[68]==10) setDirection(state[29]);
				if(state[70]<=0 && state[68]==4){
					if(state[87]!=2) onEvent(8);
					else onEvent(9);
					break;
				}
				setAction(state[62]!=0? 7 : 3,1,0);
				break;
			}
			if(state[68]==5 && !isReady()) break;

			// Jump flags are only gathered while state[61] is 0. state[43] is reset to -1 before
			// every moveAlongPath call below, so only a value set during that call reaches this
			// test.
			if(state[61]==0){
				if(state[43]==0 || state[43]==1) flags=64;
				else if(surfaceTile==10) flags=4;
				else if(surfaceTile==13 && engine.selectedIndex>=0 && state[34]==state[29]) flags=32;
			}
			tickTimer(state[61]==0,false,modeArg);

			int action;
			// state[68] selects the sub-state. Only sub-states that assign action fall through to
			// the shared setAction at the end of this case.
			if(state[68]==1){
				if(state[62]!=0) break;
				action=3;
				setDirection(state[29]);
			} else if(state[68]==2){
				// The angle state[71] and the speed state[74] give both velocities. The sine term
				// is subtracted, so the vertical velocity has the opposite sign of the sine.
				state[28]=GameEngine.scale(GameEngine.cos(state[71])*state[74]);
				state[16]-=GameEngine.scale(GameEngine.sin(state[71])*state[74]);
				if(state[62]!=0) action=8;
				else action=0;
			} else if(state[68]==3){
				state[28]=GameEngine.scale(GameEngine.cos(state[71])*state[74]);
				break;
			} else if(state[68]==6){
				// Bit 1 asks for a close attack and bit 2 for the other attack. Both need the
				// state[35] cooldown to be exactly 0. When state[87] is 3, only bit 1 is tested,
				// with a 60 range instead of 40.
				if(state[35]==0){
					if(state[87]!=3){
						if(!engine.isAltPlayer() && state[31]<=GameEngine.scale(40)
								&& Math.abs(state[39]-state[32])<=4
								&& state[61]==0 && state[62]==0) flags|=1;
						if((state[31]<=GameEngine.scale(80) || state[44]==1) && state[61]==0) flags|=2;
					} else if(state[31]<=GameEngine.scale(60) && state[61]==0 && state[62]==0) flags|=1;
				}
				// New decisions are made only after the state[38] delay has run out and while
				// state[61] is 0. The movement for state[36] below is still applied on every tick.
				if(state[38]<=0 && state[61]==0){
					if((flags&1)!=0 && chance(8)){
						setDirection(state[29]);
						if(state[87]!=3){
							// Setting state[63] routes the next ticks through the busy branch
							// above until the animation ends and clears it.
							state[35]=GameEngine.toTicks(16);
							setAction(4,0,1);
						} else {
							state[35]=GameEngine.toTicks(80);
							onEvent(16);
						}
						setTarget(0,0);
						state[63]=1;
					} else {
						int targetMode=0;
						int targetParam=0;
						boolean chosen=false;
						// Choices are tried in priority order: the bit 2 attack, then one jump
						// kind, then pursuit, then the fallback. Each later step runs only if
						// chosen is still false.
						if((flags&2)!=0 && chance(state[44]!=1? 4 : 6)){
							targetParam=0;
							setDirection(state[29]);
							state[35]=GameEngine.toTicks(32);
							onEvent(8);
							targetMode=1;
							chosen=true;
						}
						if(!chosen){
							// Because this is an else-if chain, only the first jump flag that is
							// set is tried. A failed roll on flag 32 does not fall through to
							// flags 4 or 64.
							if((flags&0x20)!=0 && state[37]!=2){
								if(chance(5)){
									prepareJump();
									setDirection(state[29]);
									// The angle is 0 when the player is to the right (state[29] is
									// 1) and 12867 otherwise. state[40] holds the horizontal speed
									// that sub-state 2 uses.
									if(state[29]==1) state[51]=0;
									else state[51]=12867;
									state[40]=engine.timeScaled(4);
									targetMode=2;
									targetParam=0;
									chosen=true;
								}
							} else if((flags&4)!=0 && state[37]!=2){
								// Needs the player on the ground and the unit's tile row at least
								// two rows greater than the player's. For example, row 10 against
								// row 7 gives 3 and passes.
								if(state[33]==0 && state[39]-state[32]>=2 && chance(5)){
									prepareJump();
									setDirection(state[29]);
									if(state[31]>GameEngine.scale(28)){
										if(state[29]!=1) state[51]=12867;
										else state[51]=0;
										state[40]=engine.timeScaled(4);
									} else {
										// With state[40] set to 0, the horizontal velocity that
										// sub-state 2 derives from state[40] is zero, and only the
										// angle changes.
										state[51]=6433;
										state[40]=0;
									}
									targetParam=0;
									targetMode=2;
									chosen=true;
								}
							} else if((flags&0x40)!=0 && chance(8)){
								prepareJump();
								state[40]=engine.timeScaled(4);
								state[51]=0;
								if(state[43]==0) state[51]=12867;
								targetMode=2;
								targetParam=0;
								chosen=true;
							}
						}
						// Pursuit is only rolled when state[43] is -1. The odds value is 7 within
						// 80, 9 beyond it, and 4 when state[44] is 1.
						if(!chosen && state[43]==-1){
							int odds;
							if(state[44]!=1) odds=state[31]<GameEngine.scale(80)? 7 : 9;
							else odds=4;
							if(chance(odds)){
								// Within 8, a failed roll sets target mode 6 facing the player,
								// with the angle set as for jumps. A successful roll sets mode 5.
								// Farther away, the target is mode 4 with parameter 4.
								if(state[31]<=GameEngine.scale(8)){
									if(!chance(5)){
										state[51]=0;
										setDirection(state[29]);
										if(state[29]==0) state[51]=12867;
										targetParam=12;
										targetMode=6;
									} else {
										targetMode=5;
										targetParam=12;
									}
								} else {
									targetMode=4;
									targetParam=4;
								}
								chosen=true;
							}
						}
						// The fallback always sets a target. For state[43] below 2, including -1,
						// a failed roll gives mode 7 with parameter 3 and a successful one gives
						// mode 5 with parameter 6. Otherwise it is mode 5 with a random parameter
						// from randomRange(6,18).
						if(!chosen){
							if(state[43]<2){
								if(!chance(3)){
									targetMode=7;
									targetParam=3;
								} else {
									targetMode=5;
									targetParam=6;
								}
							} else {
								targetMode=5;
								targetParam=randomRange(6,18);
							}
						}
						setTarget(targetMode,targetParam);
					}
				}
				// state[36] picks this tick's movement. 4 moves along the angle toward the player,
				// 5 uses the swapped angle and the opposite facing, 6 keeps the current angle, and
				// 7 faces the player with action 3. Any other value skips setAction, and value 2
				// also sets a horizontal-only velocity from state[40].
				if(state[36]==4){
					state[51]=0;
					setDirection(state[29]);
					if(state[29]==0) state[51]=12867;
					state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[50]);
					state[16]-=GameEngine.scale(GameEngine.sin(state[51])*state[50]);
					action=0;
				} else if(state[36]==5){
					state[51]=12867;
					setDirection(state[29]^1);
					if(state[29]==0) state[51]=0;
					state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[50]);
					state[16]-=GameEngine.scale(GameEngine.sin(state[51])*state[50]);
					action=0;
				} else if(state[36]==6){
					state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[50]);
					action=0;
					state[16]-=GameEngine.scale(GameEngine.sin(state[51])*state[50]);
				} else if(state[36]==7){
					if(state[62]!=0) break;
					setDirection(state[29]);
					action=3;
				} else {
					if(state[36]==2) state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[40]);
					break;
				}
			} else if(state[68]==7){
				// The heading comes from state[43]: 0 or 2 gives angle 0 and state[48] 1, while 1
				// or 3 gives 12867 and 0. Other values keep the previous angle. Units in this
				// sub-state are also removed once they leave the screen further down.
				if(state[43]==0 || state[43]==2){
					state[51]=0;
					state[48]=1;
				} else if(state[43]==1 || state[43]==3){
					state[51]=12867;
					state[48]=0;
				}
				action=14;
				state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[50]);
				state[16]-=GameEngine.scale(GameEngine.sin(state[51])*state[50]);
			} else break;
			setAction(action,1,0);
			break;
		}
		case 3:{
			if(state[55]==1){
				if(state[57]==1){
					state[28]=engine.timeScaled(16384);
					if(state[48]==1) state[28]*=-1;
				}
				break;
			}
			// Mode 3 shows action 0 while it is not busy. When state[70] ends in sub-state 4, it
			// stores the player's current position in state[25] and state[26], goes busy and
			// restarts the state[81] latch before setRect.
			if(state[63]!=1){
				setAction(0,1,0);
				if(state[70]>0){
					state[70]-=GameEngine.tickDelta();
					if(state[70]<=0 && state[68]==4){
						state[63]=1;
						state[25]=engine.getPlayerX();
						state[26]=engine.getPlayerY();
						setAction(1,0,0);
						state[81]=0;
						setRect(16,9047,49152,7);
					}
					break;
				}
				tickTimer(state[61]==0,false,modeArg);
			}
			break;
		}
		// Mode 5 follows the same decision order as mode 0, without the close attack. Its attack
		// fires event 2, and tickTimer gets true as its second argument whenever state[0] is not
		// 5. A true return from tickTimer skips the sub-state logic.
		case 5:{
			int flags=0;
			if(state[55]!=1 && state[63]!=1){
				if(state[70]<=0){
					if(state[61]==0){
						if(state[43]==0 || state[43]==1) flags=64;
						else if(surfaceTile==10) flags=4;
						else if(surfaceTile==13 && engine.selectedIndex>=0 && state[34]==state[29]) flags=32;
					}
					if(!tickTimer(state[61]==0,state[0]!=5,modeArg)){
						if(state[68]==1){
							if(state[62]==0){
								setDirection(state[29]);
								setAction(5,1,0);
							}
						} else if(state[68]==2){
							state[28]=GameEngine.scale(GameEngine.cos(state[71])*state[74]);
							state[16]-=GameEngine.scale(GameEngine.sin(state[71])*state[74]);
							setAngle(state[71]);
							setAction(0,1,0);
						} else if(state[68]==3){
							state[28]=GameEngine.scale(GameEngine.cos(state[71])*state[74]);
						} else if(state[68]==6){
							if(state[35]==0 && state[31]<=GameEngine.scale(80) && state[61]==0) flags|=2;
							if(state[38]<=0 && state[61]==0){
								if((flags&2)!=0 && chance(4)){
									state[35]=GameEngine.toTicks(32);
									setTarget(1,0);
									onEvent(2);
								} else {
									int targetMode=0;
									int targetParam=0;
									boolean chosen=false;
									if((flags&0x20)!=0 && state[37]!=2){
										if(chance(5)){
											prepareJump();
											setDirection(state[29]);
											state[40]=engine.timeScaled(4);
											if(state[29]==1) state[51]=0;
											else state[51]=12867;
											targetParam=0;
											targetMode=2;
											chosen=true;
										}
									} else if((flags&4)!=0 && state[37]!=2){
										if(state[33]==0 && state[39]-state[32]>=2 && chance(5)){
											prepareJump();
											setDirection(state[29]);
											if(state[31]>GameEngine.scale(28)){
												if(state[29]==1) state[51]=0;
												else state[51]=12867;
												state[40]=engine.timeScaled(4);
											} else {
												state[51]=6433;
												state[40]=0;
											}
											targetParam=0;
											targetMode=2;
											chosen=true;
										}
									} else if((flags&0x40)!=0 && chance(8)){
										prepareJump();
										state[40]=engine.timeScaled(4);
										state[51]=0;
										if(state[43]==0) state[51]=12867;
										targetMode=2;
										targetParam=0;
										chosen=true;
									}
									if(!chosen && state[43]==-1){
										int odds;
										if(state[44]!=1) odds=state[31]<GameEngine.scale(80)? 7 : 9;
										else odds=4;
										if(chance(odds)){
											if(state[31]<=GameEngine.scale(8)){
												if(!chance(5)){
													setDirection(state[29]);
													state[51]=0;
													if(state[29]==0) state[51]=12867;
													targetParam=12;
													targetMode=6;
												} else {
													targetMode=5;
													targetParam=12;
												}
											} else {
												targetParam=4;
												targetMode=4;
											}
											chosen=true;
										}
									}
									if(!chosen){
										if(state[43]<2){
											// Unlike mode 0, a successful roll here picks mode 5,
											// so mode 7 is the more frequent fallback only if
											// chance returns true less than half the time.
											if(chance(3)){
												targetParam=6;
												targetMode=5;
											} else {
												targetParam=3;
												targetMode=7;
											}
										} else {
											targetMode=5;
											targetParam=randomRange(6,18);
										}
									}
									setTarget(targetMode,targetParam);
								}
							}
							if(state[36]==4){
								state[51]=0;
								setDirection(state[29]);
								if(state[29]==0) state[51]=12867;
								state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[50]);
								state[16]-=GameEngine.scale(GameEngine.sin(state[51])*state[50]);
								setAction(0,1,0);
							} else if(state[36]==5){
								state[51]=12867;
								setDirection(state[29]^1);
								if(state[29]==0) state[51]=0;
								state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[50]);
								state[16]-=GameEngine.scale(GameEngine.sin(state[51])*state[50]);
								setAction(0,1,0);
							} else if(state[36]==6){
								state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[50]);
								state[16]-=GameEngine.scale(GameEngine.sin(state[51])*state[50]);
								setAction(0,1,0);
							} else if(state[36]==7){
								if(state[62]==0){
									setDirection(state[29]);
									setAction(5,1,0);
								}
							} else if(state[36]==2){
								state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[40]);
							}
						}
						// This runs after the sub-state code, so when state[62] is 1, action 4
						// replaces any action chosen above.
						if(state[62]==1) setAction(4,1,0);
					}
					break;
				}
				// This is reached only while state[70] is positive. It counts down, and on expiry
				// in sub-state 4 it fires event 0, otherwise it holds action 5 unless state[62] is
				// set.
				state[70]-=GameEngine.tickDelta();
				if(state[70]<=0 && state[68]==4){
					onEvent(0);
					break;
				}
				if(state[62]==0) setAction(5,1,0);
			}
			break;
		}
		// Modes 6 and 7 share one branch. isVariant() chooses between a close attack (bit 1, range
		// 48, same tile-row band) and the other attack (bit 2, range 140).
		case 6:
		case 7:{
			int flags=0;
			if(state[55]==1) break;
			if(state[63]==1){
				// state[64] is 0 while the unit is busy and 1 otherwise.
				state[64]=0;
				if(!engine.isAltPlayer() && !isVariant() && getOwner().findFrameBox(hitBox,getFrameIndex(),106)!=null){
					toWorldBox(hitBox);
					if(rectsOverlap(engine.playerBox,hitBox)) engine.damagePlayer(engine.getDamage(0));
				}
				break;
			}
			state[64]=1;
			// While state[53] counts down, the unit holds action 22. Variant units also run down
			// state[70] in sub-state 4, but only while it is above 1, so that countdown cannot
			// expire here.
			if(state[53]>0){
				state[53]-=GameEngine.tickDelta();
				setAction(22,1,0);
				if(isVariant() && state[68]==4 && state[70]>1) state[70]-=GameEngine.tickDelta();
				break;
			}
			if(state[70]>0){
				state[70]-=GameEngine.tickDelta();
				if(isVariant() && state[70]<=0 && state[68]==4){
					onEvent(8);
					break;
				}
				setAction(22,1,0);
				break;
			}
			if(state[61]==0){
				if(state[43]==0 || state[43]==1) flags=64;
				else if(surfaceTile==10) flags=4;
				else if(surfaceTile==13 && engine.selectedIndex>=0 && state[34]==state[29]) flags=32;
			}
			// A true return from tickTimer ends this mode's work for the tick.
			if(tickTimer(state[61]==0,state[0]!=6 && state[0]!=7,modeArg)) break;
			if(state[68]==1){
				setDirection(state[29]);
				setAction(22,1,0);
				break;
			}
			if(state[68]==2){
				state[28]=GameEngine.scale(GameEngine.cos(state[71])*state[74]);
				state[16]-=GameEngine.scale(GameEngine.sin(state[71])*state[74]);
				setAngle(state[71]);
				setAction(19,1,0);
				break;
			}
			if(state[68]==3){
				state[28]=GameEngine.scale(GameEngine.cos(state[71])*state[74]);
				break;
			}
			if(state[68]!=6) break;

			if(!isVariant()){
				if(state[35]==0 && state[31]<=GameEngine.scale(48)
						&& Math.abs(state[39]-state[32])<=4
						&& state[61]==0) flags|=1;
			} else if(state[35]==0 && state[31]<=GameEngine.scale(140) && state[61]==0) flags|=2;

			if(state[38]<=0 && state[61]==0){
				int targetMode=0;
				int targetParam=0;
				boolean chosen=false;
				if(!isVariant()){
					if((flags&1)!=0 && chance(8)){
						// The close attack marks the unit busy before the target is set, so the
						// hitbox check at the top of this case takes over on the next tick.
						state[63]=1;
						state[35]=GameEngine.toTicks(14);
						targetMode=0;
						targetParam=0;
						setAction(24,0,1);
						chosen=true;
					}
				} else if((flags&2)!=0 && chance(5)){
					targetParam=0;
					state[35]=GameEngine.toTicks(32);
					onEvent(8);
					targetMode=1;
					chosen=true;
				}
				if(!chosen){
					if((flags&0x20)!=0 && state[37]!=2){
						if(chance(5)){
							prepareJump();
							setDirection(state[29]);
							if(state[29]!=1) state[51]=12867;
							else state[51]=0;
							targetMode=2;
							targetParam=0;
							state[40]=engine.timeScaled(4);
							chosen=true;
						}
					} else if((flags&4)!=0 && state[37]!=2){
						if(state[33]==0 && state[39]-state[32]>=2 && chance(5)){
							prepareJump();
							setDirection(state[29]);
							if(state[31]>GameEngine.scale(28)){
								if(state[29]!=1) state[51]=12867;
								else state[51]=0;
								state[40]=engine.timeScaled(4);
							} else {
								state[51]=6433;
								state[40]=0;
							}
							targetMode=2;
							targetParam=0;
							chosen=true;
						}
					} else if((flags&0x40)!=0 && chance(8)){
						prepareJump();
						state[40]=engine.timeScaled(4);
						state[51]=0;
						if(state[43]==0) state[51]=12867;
						targetParam=0;
						targetMode=2;
						chosen=true;
					}
				}
				if(!chosen){
					if(isVariant()){
						// If nothing else was chosen, a variant pursues (mode 4, parameter 6) only
						// when farther than a random threshold from scale(70) to scale(130) and a
						// roll succeeds. Otherwise it gets mode 7 with parameter 4.
						if(state[43]==-1 && state[31]>GameEngine.scale(randomRange(70,130)) && chance(8)){
							targetParam=6;
							targetMode=4;
						} else {
							targetMode=7;
							targetParam=4;
						}
					} else {
						// Non-variant units use the same rule with a threshold from scale(30) to
						// scale(46), and always use parameter 4.
						if(state[43]==-1 && state[31]>GameEngine.scale(randomRange(30,46)) && chance(8)) targetMode=4;
						else targetMode=7;
						targetParam=4;
					}
				}
				setTarget(targetMode,targetParam);
			}
			if(state[36]==4){
				state[51]=0;
				setDirection(state[29]);
				if(state[29]==0) state[51]=12867;
				state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[50]);
				state[16]-=GameEngine.scale(GameEngine.sin(state[51])*state[50]);
				setAction(19,1,0);
				break;
			}
			if(state[36]==6){
				state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[50]);
				state[16]-=GameEngine.scale(GameEngine.sin(state[51])*state[50]);
				setAction(19,1,0);
				break;
			}
			if(state[36]==7){
				setDirection(state[29]);
				setAction(22,1,0);
				break;
			}
			if(state[36]==2) state[28]=GameEngine.scale(GameEngine.cos(state[51])*state[40]);
			break;
		}
		// In sub-state 2, mode 8 fires event 0 whenever the side of the player in state[29]
		// differs from state[30].
		case 8:
			if(state[55]!=1){
				tickTimerOnLayer(true,true,-1,modeArg);
				if(state[68]==2 && state[29]!=state[30]) onEvent(0);
			}
			break;
		case 9:{
			if(state[55]==1 && state[63]==1) break;
			// While state[87] is 1, state[88] is a duration. Each tick advances the animations of
			// the units in slots 3 to 5, which must hold Unit objects or the cast fails, and every
			// 10 ticks emits an effect. When the duration passes below zero, state[87] is cleared.
			if(state[87]==1){
				state[88]-=GameEngine.tickDelta();
				if(state[88]>=0){
					((Unit)getSlot(3)).advanceAnimation();
					((Unit)getSlot(4)).advanceAnimation();
					((Unit)getSlot(5)).advanceAnimation();
					state[89]-=GameEngine.tickDelta();
					if(state[89]<0){
						state[89]=GameEngine.toTicks(10);
						emitEffect(64,2);
					}
				} else state[87]=0;
			}
			// state[90] marks a turn in progress. state[91] is 1 when counting state[92] down to 0
			// and 2 when counting it up to 8. While the turn is unfinished, the rest of the mode
			// is skipped.
			if(state[90]==1){
				// turning: step state[92] towards 0 or 8
				if(state[91]==1){
					state[92]--;
					if(state[92]<=0){
						state[92]=0;
						state[91]=0;
						state[90]=0;
					}
				} else if(state[91]==2){
					state[92]++;
					if(state[92]>=8){
						state[92]=8;
						state[91]=0;
						state[90]=0;
					}
				}
				setAction(turnAction(),1,0);
				if(state[90]==1) break;
			}
			// While the state[70] countdown runs, the first tick (state[46] still 0) in sub-state
			// 4 starts a turn if state[29] differs from the facing in state[48]. For example,
			// state[29] 0 with state[48] 1 starts at 8 and counts down over eight ticks.
			if(state[70]>=0){
				state[70]-=GameEngine.tickDelta();
				if(state[70]>=0 || state[68]!=4){
					if(state[46]==0 && state[68]==4 && state[29]!=state[48]){
						if(state[29]==0 && state[48]==1){
							state[91]=1;
							state[92]=8;
						} else if(state[29]==1 && state[48]==0){
							state[91]=2;
							state[92]=0;
						}
						state[90]=1;
					}
					state[46]=1;
					break;
				}
				// Only the tick on which the countdown drops below zero in sub-state 4 fires event
				// 15, and it then falls through to movement.
				onEvent(15);
			}
			tickTimerOnLayer(true,true,-1,modeArg);
			break;
		}
		case 10:{
			if(state[55]!=1){
				if(state[87]==1){
					state[88]-=GameEngine.tickDelta();
					if(state[88]>=0){
						((Unit)getSlot(3)).advanceAnimation();
						((Unit)getSlot(4)).advanceAnimation();
						((Unit)getSlot(5)).advanceAnimation();
						state[89]-=GameEngine.tickDelta();
						if(state[89]<0){
							state[89]=GameEngine.toTicks(10);
							emitSparks(64,2);
						}
					} else state[87]=0;
				}
				if(state[90]==1){
					// aiming: step state[92] towards state[93]
					if(state[93]==state[92]){
						state[91]=0;
						state[90]=0;
					} else if(state[93]>state[92]) state[92]++;
					else state[92]--;
					setAction(aimAction(),1,0);
					if(state[68]==4 && state[90]==1) break;
				}
				if(state[70]>=0){
					state[70]-=GameEngine.tickDelta();
					if(state[70]>=0 || state[68]!=4){
						if(state[46]==0 && state[68]==4){
							int aimStep;
							// Each band of scale(10) distance moves the goal one step from the
							// centre value 4 toward 0 or 8, depending on the player's side. For
							// example, a distance of scale(25) with the player to the right
							// (state[29] is 1) gives 2.
							if(GameEngine.scale(10)>state[31]) aimStep=4;
							else if(GameEngine.scale(20)>state[31]) aimStep=state[29]==0? 5 : 3;
							else if(GameEngine.scale(30)>state[31]) aimStep=state[29]==0? 6 : 2;
							else if(GameEngine.scale(40)>state[31]) aimStep=state[29]!=0? 1 : 7;
							else aimStep=state[29]!=0? 0 : 8;
							state[93]=aimStep;
							if(state[93]!=state[92]) state[90]=1;
						}
						state[46]=1;
						break;
					}
					onEvent(15);
					state[63]=0;
				}
				tickTimerOnLayer(true,true,-1,modeArg);
				// state[47] grows by one frame of timeScaled(4096) on every tick the unit is
				// active.
				state[47]+=GameEngine.perFrame(engine.timeScaled(4096));
			}
			break;
		}
		case 11:
			if(state[55]!=1){
				if(state[70]>0){
					state[70]-=GameEngine.tickDelta();
					// Mode 11 stops here until the state[70] countdown ends in sub-state 4. On
					// that tick it fires event 0 and clears busy, then continues into movement.
					if(state[70]>0 || state[68]!=4) break;
					onEvent(0);
					state[63]=0;
				}
				state[47]+=GameEngine.perFrame(engine.timeScaled(4096));
				tickTimerOnLayer(true,true,-1,modeArg);
			}
			break;
		case 12:{
			if(state[55]!=1){
				// Mode 12 has two phases. While state[96] is at most 0, it chases the player and
				// counts shots. While state[96] is positive, it flies off and finally releases
				// itself.
				state[95]+=GameEngine.perFrame(engine.timeScaled(4096));
				if(state[96]<=0){
					// state[89] is a delay before firing starts. Then state[91] counts down to
					// each event 13, reloading from state[94], and state[90] counts the events
					// left until onCountdownEnd.
					if(state[89]<=0){
						state[91]-=GameEngine.tickDelta();
						if(state[91]<=0){
							onEvent(13);
							state[63]=0;
							state[90]--;
							if(state[90]<=0) onCountdownEnd();
							else state[91]=state[94];
						}
					} else state[89]-=GameEngine.tickDelta();

					int playerX=engine.getPlayerX();
					if(playerX-state[14]>=0){
						// The lead is the current horizontal speed plus a step, capped at
						// scale(24576). If the point that far ahead has already passed the player,
						// the speed is halved with a shift; otherwise it speeds up toward the same
						// cap.
						int lead=state[87]+GameEngine.scale(1024);
						if(lead>GameEngine.scale(24576)) lead=GameEngine.scale(24576);
						if(playerX-(state[14]+lead)<0) state[87]>>=1;
						else {
							state[87]+=GameEngine.perFrame(engine.timeScaled(1024));
							if(state[87]>GameEngine.scale(24576)) state[87]=GameEngine.scale(24576);
						}
					} else {
						// Chasing to the left uses a step of 2048 instead of 1024, capped at
						// scale(-24576). A right shift of a negative speed rounds toward negative
						// infinity, so it settles at -1 rather than 0.
						int lead=state[87]-GameEngine.scale(2048);
						if(lead<GameEngine.scale(-24576)) lead=GameEngine.scale(-24576);
						if(playerX-(state[14]+lead)>0) state[87]>>=1;
						else {
							state[87]-=GameEngine.perFrame(engine.timeScaled(2048));
							if(state[87]<GameEngine.scale(-24576)) state[87]=GameEngine.scale(-24576);
						}
					}
					state[16]=0;
					int action;
					// Speeds from scale(4096) upward give action 0 and, while state[88] is
					// positive, a vertical velocity of scale(-2048) that also reduces state[88].
					// Speeds between scale(-8192) and scale(4096) give action 1. Speeds at or
					// below scale(-8192) give action 2 and a vertical velocity of scale(3072)
					// until state[88] reaches scale(106496).
					if(state[87]>GameEngine.scale(-8192)){
						if(state[87]>=GameEngine.scale(4096)){
							if(state[88]>0){
								state[16]=GameEngine.scale(-2048);
								state[88]+=state[16];
							}
							action=0;
						} else action=1;
					} else {
						if(state[88]<GameEngine.scale(106496)){
							state[16]=GameEngine.scale(3072);
							state[88]+=state[16];
						}
						action=2;
					}
					setAction(action,1,0);
					state[28]=state[87];
					break;
				}
				// In the exit phase both speeds grow with caps, the horizontal velocity is the
				// negated state[87], and state[96] drains by modeArg. The phase ends when
				// state[96] runs out or the unit drops below the ground height.
				state[87]+=GameEngine.perFrame(engine.timeScaled(1024));
				if(state[87]>GameEngine.scale(24576)) state[87]=GameEngine.scale(24576);
				state[88]+=GameEngine.perFrame(engine.timeScaled(2048));
				if(state[88]>GameEngine.scale(16384)) state[88]=GameEngine.scale(16384);
				state[28]=-state[87];
				state[16]=state[88];
				state[96]-=modeArg;
				if(state[96]>0 && state[15]<=engine.getGroundY(state[14],0)) break;
				getOwner().getFrameBox(0,engine.frameBox);
				// The effect is skipped in low-effects mode, but the release, the state[55] flag
				// and the sound always follow.
				if(!GameEngine.isLowEffects()) engine.spawnEffect(10,GameEngine.unscale(state[14]),GameEngine.unscale(state[15])+midY(engine.frameBox),GameEngine.scale(35),GameEngine.scale(35),8);
				release(1);
				state[55]=1;
				engine.playSound(12);
			}
			break;
		}
		case 13:{
			if(state[55]!=1){
				int[] box=getHitBox();
				if(engine.isAltPlayer()){
					int[] playerBox=engine.altPlayerBox;
					// The stomp test needs the unit's box to span the player's centre x and a
					// positive player vertical velocity. The height threshold is the mean of
					// midY(box) and the box top; for example, 120 and 100 give 110.
					boolean stomped=maxY(playerBox)<(midY(box)+box[1])/2 && box[0]<midX(playerBox) && maxX(box)>midX(playerBox) && engine.playerVelocityY>0;
					if(rectsOverlap(playerBox,box)){
						if(!stomped) engine.hitAltPlayer();
						knockBack(131072,2);
						return;
					}
				} else {
					int[] playerBox=engine.playerBox;
					boolean stomped=maxY(playerBox)<(midY(box)+box[1])/2 && box[0]<midX(playerBox) && maxX(box)>midX(playerBox) && engine.playerVelocityY>0;
					if(rectsOverlap(playerBox,box)){
						// A stomp ends the interaction and scores 500, while any other overlap
						// damages the player. Both knock the unit back and return before movement.
						if(!stomped) engine.damagePlayer(engine.getDamage(0));
						else {
							handleInteraction(false);
							engine.addScore(500);
						}
						knockBack(131072,2);
						return;
					}
				}
				tickTimerOnLayer(state[61]==0,false,3,modeArg);
			}
			break;
		}
		case 14:{
			if(state[55]!=1){
				state[90]+=GameEngine.perFrame(engine.timeScaled(4096));
				int speed;
				// When state[88] is 0, the unit moves at speed 6, and once its x is below
				// state[91] it takes angle 13671 and action 2 or 3. Otherwise it moves at speed 4.
				if(state[88]==0){
					if(state[14]<state[91]){
						state[71]=13671;
						setAction(state[87]!=1? 3 : 2,1,0);
					}
					speed=6;
				} else speed=4;
				state[28]=GameEngine.scale(GameEngine.cos(state[71])*speed);
				state[16]-=GameEngine.scale(GameEngine.sin(state[71])*speed);
				// Event 14 fires once, when the unit is within half the scaled screen width of the
				// offset in mode and state[87] is 1. Clearing state[87] stops it from repeating.
				if(state[14]-mode<=GameEngine.scaleScreen(240)/2 && state[87]==1){
					onEvent(14);
					state[87]=0;
				}
			}
			break;
		}
		case 16:{
			// state[66] pauses mode 16 until the end of an animation clears it further down.
			if(state[55]!=1 && state[66]!=1){
				if(state[87]==1){
					state[88]-=GameEngine.tickDelta();
					if(state[88]>=0){
						((Unit)getSlot(3)).advanceAnimation();
						((Unit)getSlot(4)).advanceAnimation();
						((Unit)getSlot(5)).advanceAnimation();
						state[89]-=GameEngine.tickDelta();
						if(state[89]<0) state[89]=GameEngine.toTicks(10);
					} else state[87]=0;
				}
				if(state[70]>0){
					state[70]-=GameEngine.tickDelta();
					if(state[70]>0 || state[68]!=4) break;
					onEvent(15);
				}
				if(!tickTimerOnLayer(true,true,-1,modeArg)){
					if(state[68]==2){
						// Sub-state 2 moves only horizontally. The speed is negated when the angle
						// is exactly 12867.
						state[28]=GameEngine.toVelocity(state[74]);
						if(state[71]==12867) state[28]*=-1;
						state[16]=0;
					}
					if(engine.isAltPlayer() && state[28]!=0){
						int[] box=getHitBox();
						if(rectsOverlap(engine.altPlayerBox,box)){
							engine.hitAltPlayer();
							knockBack(131072,2);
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

		int layer=-1;
		// Each step uses the mean of this tick's and last tick's velocity. For example, a current
		// horizontal velocity of 10 and a stored previous value of 6 step by perFrame(8).
		int stepX=GameEngine.perFrame((state[28]+state[27])/2);
		int stepY=GameEngine.perFrame((state[16]+state[17])/2);
		int hitY=engine.collide(polyX,polyY,stepX,stepY);
		// -858993460 is returned when nothing was hit
		if(hitY!=-858993460){
			// On a collision hit, vertical motion stops, the unit counts as grounded (state[61] is
			// 0), and the y position snaps to the hit height before the path move.
			stepY=0;
			state[16]=0;
			state[17]=0;
			state[61]=0;
			layer=0;
			polyY=hitY;
		}

		state[43]=-1;
		int result=moveAlongPath(true,polyX,polyY,layer,stepX,stepY,modeArg);

		// Velocities are saved only after the step is computed, so the next tick averages against
		// this tick's values.
		state[27]=state[28];
		state[17]=state[16];

		// Result 1 ends a fall. In mode 0 with state[87] set, the landing plays action 16 and
		// marks the unit busy; otherwise the action stored in state[67] is restored.
		if(result==1){
			if(state[61]==1){
				if(getMode()==0){
					if(state[87]==1){
						setAction(16,0,1);
						state[63]=1;
					} else setAction(state[67],1,0);
				} else setAction(state[67],1,0);
				state[61]=0;
			}
		} else if(result==0){
			state[61]=1;
			state[43]=-1;
			switch(getMode()){
			case 0:
				if(state[55]!=1){
					state[62]=0;
					setAction(state[87]==1? 18 : 2,0,0);
				}
				break;
			case 3:
			case 13:
				break;
			case 5:
				if(state[55]!=1) setAction(2,0,0);
				break;
			case 6:
			case 7:
				if(state[55]!=1) setAction(21,0,0);
				break;
			default:
				state[61]=0;
				break;
			}
		}

		// leaves the visible area
		if(state[68]==7 || state[42]==1 || state[0]==16){
			// These units are removed once x is at or below 0, or once their screen offset passes
			// either edge of the 240-wide scaled screen by the margin plus scale(32768).
			int offsetX=state[14]-mode;
			int margin=GameEngine.scaleScreen(scaledExtent(48));
			if(state[14]<=0 || offsetX<=0-margin-GameEngine.scale(32768) || offsetX>=GameEngine.scaleScreen(240)+margin+GameEngine.scale(32768)){
				release(0);
				return;
			}
		}
		// Every unit is removed once it falls below the scaled screen height of 224 plus
		// scale(60).
		if(state[15]>=GameEngine.scaleScreen(224+GameEngine.scale(60))){
			release(0);
			return;
		}

		// When state[56] is positive, it is a countdown to release(1). When an animation ends on a
		// dying unit (state[55] is 1), it starts a 12-tick countdown, except in mode 8 stage 1,
		// which releases at once.
		if(state[56]<=0){
			if(advanceAnimation()){
				state[57]=0;
				if(getLifeState()!=1){
					if(getMode()!=16){
						if(state[55]!=1){
							if(state[63]==1){
								state[63]=0;
								// Only state 9 picks a new action when a busy animation ends,
								// choosing 8 or 0 from the facing in state[48].
								if(state[0]==9) setAction(state[48]!=0? 8 : 0,1,0);
							}
						} else if(getMode()==8 && getStage()==1) release(1);
						else state[56]=12;
					} else {
						// In mode 16 the end of each animation resumes movement, flips the facing
						// and restarts action 1.
						state[66]=0;
						state[48]^=1;
						setAction(1,1,0);
					}
				}
			}
		} else {
			state[56]--;
			if(state[56]<=0) release(1);
		}

		updateFrame();
		int[] bounds=intBuffer;
		// The bounds variant follows the facing, 0 or 2. The box is shifted into world space by
		// the unscaled position and cached in state[82] to state[85].
		getBoundsBox(bounds,state[48]==0? 0 : 2);
		intBuffer[0]+=GameEngine.unscale(state[14]);
		intBuffer[1]+=GameEngine.unscale(state[15]);
		state[82]=intBuffer[0];
		state[83]=intBuffer[1];
		state[84]=intBuffer[2];
		state[85]=intBuffer[3];

		// Contact checks run only for units with a non-negative state[0] that are not dying.
		if(state[0]>=0 && state[55]==0){
			switch(getMode()){
			case 6:
			case 7:
				if(state[63]==0 && !engine.playerShielded){
					// strip along the bottom edge of the player's box
					int edge=GameEngine.scale(14);
					int[] playerBox;
					if(!engine.isAltPlayer()) playerBox=engine.playerBox;
					else playerBox=engine.altPlayerBox;
					engine.tempBox[0]=playerBox[0];
					engine.tempBox[1]=playerBox[1]+playerBox[3]-edge;
					engine.tempBox[2]=playerBox[2];
					engine.tempBox[3]=edge;
					if(rectsOverlap(engine.tempBox,getHitBox())){
						// On overlap, one frame of the current horizontal velocity is taken back
						// from the position, and the tick ends.
						state[14]-=GameEngine.perFrame(state[28]);
						return;
					}
				}
				break;
			case 9:
				// Modes 9 and 10 pass whether the state[87] effect is active, mode 16 always
				// passes false, and all three end the tick here.
				handleInteraction(state[87]==1);
				return;
			case 10:
				handleInteraction(state[87]==1);
				return;
			case 16:
				handleInteraction(false);
				return;
			default:
				break;
			}
		}
	}
}
