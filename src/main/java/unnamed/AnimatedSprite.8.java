/*
 * Runs one step of a game object per call to update, keeping all of its per-instance data in the
 * int array state at fixed indices and reaching the shared GameScreen through the static world,
 * which must be assigned before the first update. Each call first refreshes derived values such as
 * cooldowns, which side of world.getBaseY() the object is on and its distance from it. It then
 * dispatches on getType() to a branch that chooses actions, speed types and the velocity pair
 * state[28] and state[16]. Those velocities are averaged with the previous step's state[27] and
 * state[17] and resolved through findCollision and moveWithCollision, and the result drives
 * landing and airborne actions. Finally, objects that are off screen or have fallen are finished,
 * frames advance, and transformed bounds pass through the static counters array into
 * state[82..85]; counters, flags and world are shared by every instance, so their contents are
 * only valid until the next update call.
 */
package unnamed;
import java.util.Hashtable;

/**
 * Every instance writes the same static scratch arrays (counters, flags, and world.altBounds
 * inside update), so updates of two instances run at the same time would overwrite each other's
 * results.
 */
public final class AnimatedSprite implements Renderable {

    public static final short[] frameTable;

    private static int[] buffer;

    private static char[] charBuf;

    private static short[] shortBuf;

    /**
     * Scratch output of transform inside update; once the position is added, elements 0 to 3 are
     * copied into state[82..85], so per-object bounds should be read from those copies and not
     * from this shared array.
     */
    public static int[] counters;

    private static short[] speedTable;

    public static short[] moveTable;

    /**
     * Scratch rectangle that getOwner().findSlot fills for slot 109 and offsetRect shifts before
     * it is tested against world.paletteCache; every instance shares it.
     */
    public static int[] flags;

    private static int counter;

    /**
     * Shared scene used for the base position, tiles, collision, damage, scoring and drawing;
     * update dereferences it on its first lines, so it must be assigned before any object updates.
     */
    public static GameScreen world;

    private static Hashtable cache;


    /**
     * Indexed per-object data. update relies on 14 and 15 (fixed-point position), 28 and 16
     * (velocity this step), 27 and 17 (velocity last step), 29 (side of the base), 31 (distance
     * from it), 35 and 38 (cooldowns), 55, 61 and 63 (flags that select branches), and 68 and 70
     * (mode and its countdown).
     */
    public int[] state;
    public Object[] slots;

    /**
     * refX is the reference x for the on-screen tests in type 14 and after the move; step is
     * forwarded to tickAnimation, tickMovement and moveWithCollision and is subtracted from
     * state[96] in type 12. Only type 13 returns before the collision step; the later returns skip
     * only the frame or bounds work.
     */
    public void update(int refX, int step)
        {
        // Captured before anything below changes state[14], so side and distance describe the
        // position at the start of the step, not the one after this step's move.
        int oldX = state[14];

        // Both cooldowns drop by GameScreen.one() only while positive; the decision code later
        // requires state[35] to be exactly zero but state[38] only to be at or below zero.
        if (state[35] > 0) {
            state[35] -= GameScreen.one();
        }

        if (state[38] > 0) {
            state[38] -= GameScreen.one();
        }
        state[29] = state[30];

        // The result is 1 when the start position is less than world.getBaseY() and 0 otherwise;
        // it is the facing passed to setFacing and the side compared with state[34] and state[48].
        state[29] = 0;
        if (oldX < world.getBaseY()) {
            state[29] = 1;
        }

        // Only the magnitude is kept, with direction in state[29]; the branches compare it with
        // GameScreen.scaleToScreen values such as 8, 28, 40, 48, 80 and 140.
        state[31] = Math.abs(GameScreen.fromFixed(oldX - world.getBaseY()));

        // state[32] and state[39] are the world centre and this object's state[15] in the same
        // units, so their difference (tested against 2 and 4 below) is a unit count rather than a
        // fixed-point value.
        state[32] = GameScreen.unitsFromScaledAlt(world.getCenterX());

        // The tile-10 jump choice below needs this to be 0, meaning world.airborne was false.
        state[33] = world.airborne ? 1 : 0;
        state[39] = GameScreen.unitsFromScaledAlt(state[15]);

        // state[34] stays -1 when world.endY is negative or when the positions are equal. It
        // becomes 0 when state[14] is beyond the converted position of the bullet at world.endY,
        // and 1 when it is short of it; for example, a converted target of 100 and a state[14] of
        // 90 give 1. Tile 13 reactions happen only when this equals state[29].
        state[34] = -1;
        if (world.endY >= 0)
            {
            int targetX = GameScreen.toFixed(world.bulletList[world.endY].state[14]);
            if (state[14] >= targetX)
                {
                if (state[14] > targetX) {
                    state[34] = 0;
                }
            }
            else {
                state[34] = 1;
            }
        }

        // Snapshot taken before the branch changes velocities; collision starts from these values,
        // and worldY may be replaced by a landing position.
        int worldX = state[14];
        int worldY = state[15];

        // Horizontal velocity is rebuilt every step, so a branch that sets nothing gives zero
        // horizontal speed before the averaging below.
        state[28] = 0;

        // With state[19] zero, vertical velocity also starts from zero; otherwise branches add to
        // the previous state[16], which accumulates.
        if (state[19] == 0) {
            state[16] = 0;
        }

        // The tile under the object; types 0, 5, 6 and 7 turn tile 10 into flag 4 and tile 13 into
        // flag 32.
        int tileType = world.getTileAt(GameScreen.unitsFromScaled(worldX), GameScreen.unitsFromScaledAlt(worldY));

        // Each case reads and writes state directly; a break in any case continues to the shared
        // move, frame and bounds code below.
        switch (getType())
            {
            case 0:
                {
                // Bits for this step: 64 when state[43] is 0 or 1, 4 for tile 10, 32 for tile 13
                // with the target on the same side, and 1 and 2 from the distance checks in mode
                // 6. The first three are assigned rather than or-ed, so at most one of them is
                // set.
                int attackFlags = 0;
                // The order of the nesting matters. state[55] == 1 jumps to the block at the end
                // of the case, state[63] == 1 jumps to the locked block, and a positive state[70]
                // jumps to the countdown block, so only an object with none of these reaches the
                // decision logic.
                if (state[55] != 1)
                    {
                    if (state[63] != 1)
                        {
                        if (state[70] <= 0)
                            {
                            // In mode 5 the rest of the case is skipped unless canAct() returns
                            // true.
                            if (state[68] == 5 && !canAct()) {
                                break;
                            }
                            if (state[61] == 0) {
                                if (state[43] == 0 || state[43] == 1) {
                                    attackFlags = 64;
                                } else if (tileType == 10) {
                                    attackFlags = 4;
                                } else if (tileType == 13 && world.endY >= 0 && state[34] == state[29]) {
                                    attackFlags = 32;
                                }
                            }

                            // The first flag is true only while state[61] is zero; the return
                            // value is ignored here, unlike in types 5, 6 and 7.
                            tickAnimation((state[61] != 0) ? false : true, false, step);

                            // Modes 1, 2, 6 and 7 reach setAction(newAction, 1, 0) at the end of
                            // the chain; mode 3 and unlisted modes break out first, and several
                            // inner paths break without choosing an action.
                            int newAction;
                            if (state[68] == 1) {
                                if (state[62] != 0) {
                                    break;
                                }
                                setFacing(state[29]);
                                newAction = 3;
                            } else if (state[68] == 2) {
                                // Velocity follows the angle state[71] at speed state[74]: the
                                // cosine term replaces the horizontal value while the negated sine
                                // term is added to the vertical one, so vertical speed builds over
                                // consecutive steps.
                                state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[71]) * state[74]);
                                state[16] += -GameScreen.scaleToScreen(GameScreen.sinFixed(state[71]) * state[74]);
                                newAction = (state[62] != 0) ? 8 : 0;
                            } else if (state[68] == 3) {
                                state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[71]) * state[74]);
                                break;
                            } else if (state[68] == 6) {
                                if (state[35] == 0) {
                                    if (state[87] != 3) {
                                        // Bit 1 needs all of these: GameScreen.isOtherFlagOff()
                                        // returning false, a distance within scaled 40, at most 4
                                        // units between state[39] and state[32], and state[61] and
                                        // state[62] both zero.
                                        if (!GameScreen.isOtherFlagOff() && (state[31] <= GameScreen.scaleToScreen(40)) && Math.abs(state[39] - state[32]) <= 4 && state[61] == 0 && state[62] == 0) {
                                            attackFlags |= 1;
                                        }

                                        // Bit 2 is granted within scaled 80, or at any distance
                                        // when state[44] is 1, but still only while state[61] is
                                        // zero.
                                        if (((state[31] <= GameScreen.scaleToScreen(80)) || state[44] == 1) && state[61] == 0) {
                                            attackFlags |= 2;
                                        }
                                    } else if ((state[31] <= GameScreen.scaleToScreen(60)) && state[61] == 0 && state[62] == 0) {
                                        // When state[87] is 3 only bit 1 is possible, with a wider
                                        // range of scaled 60 and no unit-difference check.
                                        attackFlags |= 1;
                                    }
                                }

                                // Choices are made only after the state[38] cooldown has run out
                                // and while state[61] is zero; otherwise control goes straight to
                                // the state[36] handling below.
                                if (state[38] <= 0 && state[61] == 0) {
                                    // A bit-1 attack sets the state[35] cooldown, stops movement
                                    // with setSpeed(0, 0) and sets state[63]. That sends later
                                    // updates of this type into the locked block until
                                    // advanceFrames reports a finished sequence and the frame code
                                    // clears it.
                                    if ((attackFlags & 1) != 0 && roll(8)) {
                                        setFacing(state[29]);

                                        // With state[87] other than 3 the attack is setAction(4,
                                        // 0, 1) with a cooldown from sameValue(16); with 3 it is
                                        // onEvent(16) with a longer cooldown from sameValue(80).
                                        if (state[87] != 3) {
                                            state[35] = GameScreen.sameValue(16);
                                            setAction(4, 0, 1);
                                        } else {
                                            state[35] = GameScreen.sameValue(80);
                                            onEvent(16);
                                        }

                                        setSpeed(0, 0);
                                        state[63] = 1;
                                    } else {
                                        int action;
                                        int speedType;
                                        // Labelled block: every successful choice assigns both
                                        // action and speedType and then breaks out, so setSpeed
                                        // below always receives a complete pair. Checks run in
                                        // priority order: bit 2, then 32, 4 or 64, then the
                                        // state[43] == -1 speed roll, and finally the default at
                                        // the end.
                                        chooseMove:
                                        {
                                        // The roll is 4 normally and 6 when state[44] is 1; a hit
                                        // also sets a cooldown, calls onEvent(8) and ends in
                                        // setSpeed(1, 0).
                                        if ((attackFlags & 2) != 0 && roll((state[44] != 1) ? 4 : 6)) {
                                            speedType = 0;
                                            setFacing(state[29]);
                                            state[35] = GameScreen.sameValue(32);
                                            onEvent(8);
                                            action = 1;
                                            break chooseMove;
                                        }

                                        if ((attackFlags & 32) != 0 && state[37] != 2) {
                                            if (roll(5)) {
                                                reset();
                                                setFacing(state[29]);
                                                // Angle 0 when state[29] is 1 and 12867 otherwise,
                                                // paired with a height from world.getHeightUnits(4)
                                                // in state[40]; action 2 later uses state[40] for
                                                // its horizontal speed.
                                                state[51] = (state[29] == 1) ? 0 : 12867;
                                                speedType = 0;
                                                action = 2;
                                                state[40] = world.getHeightUnits(4);
                                                break chooseMove;
                                            }
                                        } else if ((attackFlags & 4) != 0 && state[37] != 2) {
                                            // Also needs state[33] to be zero and state[39] to be
                                            // at least 2 units past state[32]. If any of these or
                                            // the roll fails, the else-if chain skips the 64
                                            // branch and control falls to the state[43] checks.
                                            if (state[33] == 0 && state[39] - state[32] >= 2 && roll(5)) {
                                                reset();
                                                setFacing(state[29]);

                                                // Beyond scaled 28 the angle depends on the side and
                                                // state[40] gets a height; closer than that, angle
                                                // 6433 with a zero state[40] is used whatever the
                                                // side.
                                                if (state[31] > GameScreen.scaleToScreen(28)) {
                                                    state[51] = (state[29] == 1) ? 0 : 12867;
                                                    state[40] = world.getHeightUnits(4);
                                                } else {
                                                    state[51] = 6433;
                                                    state[40] = 0;
                                                }
                                                speedType = 0;
                                                action = 2;
                                                break chooseMove;
                                            }
                                        } else if ((attackFlags & 64) != 0 && roll(8)) {
                                            // Reached only when state[43] is 0 or 1: a state[43]
                                            // of 0 ends with angle 12867 and a state[43] of 1
                                            // keeps 0.
                                            reset();
                                            state[40] = world.getHeightUnits(4);
                                            state[51] = 0;

                                            if (state[43] == 0) {
                                                state[51] = 12867;
                                            }
                                            speedType = 0;
                                            action = 2;
                                            break chooseMove;
                                        }

                                        // Only when state[43] is -1. speedChance is 9 at scaled
                                        // distance 80 or more, 7 below that, and 4 when state[44]
                                        // is 1. Within scaled 8, a failed roll(5) turns toward the
                                        // side with action 6 and a passed one takes action 5, both
                                        // with speed type 12; farther away the result is action 4
                                        // with speed type 4.
                                        if (state[43] == -1) {
                                            int speedChance;
                                            if (state[44] != 1) {
                                                speedChance = (state[31] >= GameScreen.scaleToScreen(80)) ? 9 : 7;
                                            } else {
                                                speedChance = 4;
                                            }

                                            if (roll(speedChance)) {
                                                if (state[31] <= GameScreen.scaleToScreen(8)) {
                                                    if (!roll(5)) {
                                                        state[51] = 0;
                                                        setFacing(state[29]);

                                                        if (state[29] == 0) {
                                                            state[51] = 12867;
                                                        }
                                                        speedType = 12;
                                                        action = 6;
                                                        break chooseMove;
                                                    }
                                                    action = 5;
                                                    speedType = 12;
                                                    break chooseMove;
                                                }
                                                action = 4;
                                                speedType = 4;
                                                break chooseMove;
                                            }
                                        }

                                        // Default when nothing broke out earlier: a state[43]
                                        // below 2 (including -1) gives action 5 with speed 6 when
                                        // roll(3) passes, or action 7 with speed 3 when it fails;
                                        // any other value gives action 5 with a speed type from
                                        // pickRandom(6, 18).
                                        if (state[43] < 2) {
                                            if (roll(3)) {
                                                action = 5;
                                                speedType = 6;
                                            } else {
                                                speedType = 3;
                                                action = 7;
                                            }
                                        } else {
                                            action = 5;
                                            speedType = pickRandom(6, 18);
                                        }
                                        }
                                        setSpeed(action, speedType);
                                    }
                                }

                                // state[36] is read after any setSpeed call above, so a choice
                                // made this step acts in the same step. Value 4 faces state[29]
                                // and moves along state[50] at angle 0 for side 1 or 12867 for
                                // side 0; value 5 mirrors this; 6 keeps the stored angle; 7 faces
                                // and takes action 3; value 2 sets only horizontal speed from
                                // state[40] and keeps the current action.
                                if (state[36] == 4) {
                                    state[51] = 0;
                                    setFacing(state[29]);

                                    if (state[29] == 0) {
                                        state[51] = 12867;
                                    }

                                    state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[50]);
                                    state[16] += -GameScreen.scaleToScreen(GameScreen.sinFixed(state[51]) * state[50]);
                                    newAction = 0;
                                } else if (state[36] == 5) {
                                    state[51] = 12867;

                                    // Here the facing is the opposite of state[29] and the angle
                                    // is the reverse of the one case 4 uses.
                                    setFacing(state[29] ^ 1);

                                    if (state[29] == 0) {
                                        state[51] = 0;
                                    }

                                    state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[50]);
                                    newAction = 0;
                                    state[16] += -GameScreen.scaleToScreen(GameScreen.sinFixed(state[51]) * state[50]);
                                } else if (state[36] == 6) {
                                    state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[50]);
                                    state[16] += -GameScreen.scaleToScreen(GameScreen.sinFixed(state[51]) * state[50]);
                                    newAction = 0;
                                } else if (state[36] == 7) {
                                    // With state[62] set, the case ends without choosing an
                                    // action.
                                    if (state[62] != 0) {
                                        break;
                                    }
                                    newAction = 3;
                                    setFacing(state[29]);
                                } else {
                                    if (state[36] == 2) {
                                        state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[40]);
                                    }
                                    break;
                                }
                            } else if (state[68] == 7) {
                                // A state[43] of 0 or 2 sets angle 0 with state[48] 1, and 1 or 3
                                // sets 12867 with state[48] 0; any other value, such as -1, keeps
                                // the previous angle and state[48], so motion continues along the
                                // old direction.
                                if ((state[43] != 0) && (state[43] != 2)) {
                                    if ((state[43] == 1) || (state[43] == 3)) {
                                        state[51] = 12867;
                                        state[48] = 0;
                                    }
                                } else {
                                    state[51] = 0;
                                    state[48] = 1;
                                }

                                state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[50]);
                                state[16] += -GameScreen.scaleToScreen(GameScreen.sinFixed(state[51]) * state[50]);

                                newAction = 12;
                            } else {
                                break;
                            }

                            setAction(newAction, 1, 0);
                            break;
                            }

                        // Countdown block, reached while state[70] is positive; each update takes
                        // GameScreen.one() off it.
                        state[70] -= GameScreen.one();

                        if (state[68] == 10) {
                            setFacing(state[29]);
                        }

                        // When the countdown expires in mode 4, onEvent(9) fires if state[87] is 2
                        // and onEvent(8) fires otherwise, in place of the setAction below.
                        if (state[70] <= 0 && state[68] == 4) {
                            if (state[87] != 2) {
                                onEvent(8);
                                break;
                            }
                            onEvent(9);
                            break;
                        }

                        // While counting down, the object holds action 7 when state[62] is set and
                        // action 3 when it is not.
                        setAction((state[62] != 0) ? 7 : 3, 1, 0);
                        break;
                        }

                    // Locked block (state[63] == 1). When state[87] is at most 1 it tests hits:
                    // findSlot fills flags for slot 109, offsetRect moves the rectangle, and an
                    // overlap with world.paletteCache calls world.takeDamage. The test is skipped
                    // while GameScreen.isOtherFlagOff() returns true.
                    if (state[87] <= 1)
                        {
                        if (!GameScreen.isOtherFlagOff())
                            {
                            int index = getIndex();
                            if (getOwner().findSlot(flags, index, 109) != null)
                                {
                                offsetRect(flags);
                                if (intersectRect(world.paletteCache, flags)) {
                                    world.takeDamage(world.getPickupCount(0));
                                }
                                }
                            }
                        break;
                        }

                    // state[81] is a latch, so setTimed(18, 0, 0, 110) runs only once while it
                    // stays 1; type 3 clears it before its own setTimed.
                    if (getAnimState() == 13 && state[81] == 0)
                        {
                        state[81] = 1;
                        setTimed(18, 0, 0, 110);
                        }
                    break;
                    }

                // Block for state[55] == 1: while state[57] is set, horizontal speed is a fixed
                // world.getHeightUnits(16384), negated when state[48] is 1; the frame code clears
                // state[57] once advanceFrames returns true.
                if (state[57] == 1)
                    {
                    state[28] = world.getHeightUnits(16384);
                    if (state[48] == 1) {
                        state[28] *= -1;
                    }
                    }
                break;
                }

            case 3:
                {
                if (state[55] != 1)
                    {
                    if (state[63] != 1)
                        {
                        // Action 0 is requested on every free step before the countdown check, so
                        // the expiry path replaces it in the same call.
                        setAction(0, 1, 0);

                        if (state[70] > 0) {
                            state[70] -= GameScreen.one();

                            // On expiry in mode 4 the object locks with state[63], stores
                            // world.getBaseY() and world.getCenterX() in state[25] and state[26],
                            // restarts with action 1, clears the state[81] latch and calls
                            // setTimed; the constants passed are not interpreted here.
                            if (state[70] <= 0 && state[68] == 4) {
                                state[63] = 1;
                                state[25] = world.getBaseY();
                                state[26] = world.getCenterX();
                                setAction(1, 0, 0);
                                state[81] = 0;
                                setTimed(16, 9047, 49152, 4);
                            }
                            break;
                        }

                        // Reached only when state[70] is zero or below.
                        tickAnimation((state[61] != 0) ? false : true, false, step);
                        }
                    break;
                    }

                if (state[57] == 1)
                    {
                    state[28] = world.getHeightUnits(16384);
                    if (state[48] == 1) {
                        state[28] *= -1;
                    }
                    }
                break;
                }

            case 5:
                {
                // Same flag rules as type 0, except that bit 1 is never set and the choices are
                // acted on only when tickAnimation returns false.
                int attackFlags = 0;
                if (state[55] != 1 && state[63] != 1)
                    {
                    if (state[70] <= 0) {
                        if (state[61] == 0) {
                            if (state[43] == 0 || state[43] == 1) {
                                attackFlags = 64;
                            } else if (tileType == 10) {
                                attackFlags = 4;
                            } else if (tileType == 13 && world.endY >= 0 && state[34] == state[29]) {
                                attackFlags = 32;
                            }
                        }

                        // The second argument is true only when state[0] is not 5; a true return
                        // skips every decision this step, including the state[62] override at the
                        // end.
                        if (!tickAnimation((state[61] != 0) ? false : true, (state[0] != 5) ? true : false, step)) {
                            if (state[68] == 1) {
                                if (state[62] == 0) {
                                    setFacing(state[29]);
                                    setAction(5, 1, 0);
                                }
                            } else if (state[68] == 2) {
                                state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[71]) * state[74]);
                                state[16] += -GameScreen.scaleToScreen(GameScreen.sinFixed(state[71]) * state[74]);
                                // Mode 2 here also passes the angle to applyHit and then falls
                                // back to action 0.
                                applyHit(state[71]);
                                setAction(0, 1, 0);
                            } else if (state[68] == 3) {
                                state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[71]) * state[74]);
                            } else if (state[68] == 6) {
                                if (state[35] == 0 && state[31] <= GameScreen.scaleToScreen(80) && state[61] == 0) {
                                    attackFlags |= 2;
                                }

                                if (state[38] <= 0 && state[61] == 0) {
                                    // Bit 2 with a passed roll(4) sets the cooldown, calls
                                    // setSpeed(1, 0) and onEvent(2) in place of the move choice.
                                    if ((attackFlags & 2) != 0 && roll(4)) {
                                        state[35] = GameScreen.sameValue(32);
                                        setSpeed(1, 0);
                                        onEvent(2);
                                    } else {
                                        int action;
                                        int speedType;
                                        chooseMove:
                                        {
                                        if ((attackFlags & 32) != 0 && state[37] != 2) {
                                            if (roll(5)) {
                                                reset();
                                                setFacing(state[29]);
                                                state[40] = world.getHeightUnits(4);
                                                state[51] = (state[29] == 1) ? 0 : 12867;
                                                speedType = 0;
                                                action = 2;
                                                break chooseMove;
                                            }
                                        } else if ((attackFlags & 4) != 0 && state[37] != 2) {
                                            if (state[33] == 0 && state[39] - state[32] >= 2 && roll(5)) {
                                                reset();
                                                setFacing(state[29]);

                                                if (state[31] > GameScreen.scaleToScreen(28)) {
                                                    // The same choice as type 0 written with the test
                                                    // inverted: side 1 gives angle 0 and side 0 gives
                                                    // 12867.
                                                    state[51] = (state[29] != 1) ? 12867 : 0;
                                                    state[40] = world.getHeightUnits(4);
                                                } else {
                                                    state[51] = 6433;
                                                    state[40] = 0;
                                                }
                                                action = 2;
                                                speedType = 0;
                                                break chooseMove;
                                            }
                                        } else if ((attackFlags & 64) != 0 && roll(8)) {
                                            reset();
                                            state[40] = world.getHeightUnits(4);
                                            state[51] = 0;

                                            if (state[43] == 0) {
                                                state[51] = 12867;
                                            }
                                            action = 2;
                                            speedType = 0;
                                            break chooseMove;
                                        }

                                        // The speed roll and its thresholds match type 0: 9 or 7
                                        // by distance, 4 when state[44] is 1.
                                        if (state[43] == -1) {
                                            int speedChance;
                                            if (state[44] != 1) {
                                                speedChance = (state[31] >= GameScreen.scaleToScreen(80)) ? 9 : 7;
                                            } else {
                                                speedChance = 4;
                                            }

                                            if (roll(speedChance)) {
                                                if (state[31] <= GameScreen.scaleToScreen(8)) {
                                                    if (!roll(5)) {
                                                        setFacing(state[29]);
                                                        state[51] = 0;

                                                        if (state[29] == 0) {
                                                            state[51] = 12867;
                                                        }
                                                        action = 6;
                                                        speedType = 12;
                                                        break chooseMove;
                                                    }
                                                    action = 5;
                                                    speedType = 12;
                                                    break chooseMove;
                                                }
                                                action = 4;
                                                speedType = 4;
                                                break chooseMove;
                                            }
                                        }

                                        // A passed roll(3) gives action 5 with speed 6 and a
                                        // failed one gives action 7 with speed 3, the same outcome
                                        // as type 0.
                                        if (state[43] < 2) {
                                            if (!roll(3)) {
                                                speedType = 3;
                                                action = 7;
                                            } else {
                                                speedType = 6;
                                                action = 5;
                                            }
                                        } else {
                                            action = 5;
                                            speedType = pickRandom(6, 18);
                                        }
                                        }
                                        setSpeed(action, speedType);
                                    }
                                }

                                // Unlike type 0, cases 4, 5 and 6 each end in setAction(0, 1, 0)
                                // directly and use a plain subtraction for the vertical term.
                                if (state[36] == 4) {
                                    state[51] = 0;
                                    setFacing(state[29]);

                                    if (state[29] == 0) {
                                        state[51] = 12867;
                                    }

                                    state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[50]);
                                    state[16] -= GameScreen.scaleToScreen(GameScreen.sinFixed(state[51]) * state[50]);
                                    setAction(0, 1, 0);

                                } else if (state[36] == 5) {
                                    state[51] = 12867;

                                    setFacing(state[29] ^ 1);

                                    if (state[29] == 0) {
                                        state[51] = 0;
                                    }

                                    state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[50]);
                                    state[16] -= GameScreen.scaleToScreen(GameScreen.sinFixed(state[51]) * state[50]);
                                    setAction(0, 1, 0);

                                } else if (state[36] == 6) {
                                    state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[50]);
                                    state[16] -= GameScreen.scaleToScreen(GameScreen.sinFixed(state[51]) * state[50]);

                                    setAction(0, 1, 0);
                                } else if (state[36] == 7) {
                                    if (state[62] == 0) {
                                        setFacing(state[29]);
                                        setAction(5, 1, 0);
                                    }

                                } else if (state[36] == 2) {
                                    state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[40]);
                                }
                            }

                            // Applied last, so when state[62] is 1 action 4 replaces any action
                            // chosen above in this step.
                            if (state[62] == 1) {
                                setAction(4, 1, 0);
                            }
                        }
                        break;
                    }

                    // On expiry in mode 4, onEvent(0) fires; otherwise action 5 is held unless
                    // state[62] is set.
                    state[70] -= GameScreen.one();
                    if (state[70] <= 0 && state[68] == 4) {
                        onEvent(0);
                        break;
                    }
                    if (state[62] == 0) {
                        setAction(5, 1, 0);
                    }
                    }
                break;
                }

            case 6:
            case 7:
                {
                int attackFlags = 0;
                if (state[55] != 1) {
                    if (state[63] != 1) {
                        // state[64] is 1 while the object is not locked; the locked path below
                        // sets it back to 0.
                        state[64] = 1;
                        // state[53] is an extra delay ahead of both the countdown and the
                        // decisions; while it is positive the object holds action 20.
                        if (state[53] <= 0) {
                            if (state[70] <= 0) {
                                if (state[61] == 0) {
                                    if (state[43] == 0 || state[43] == 1) {
                                        attackFlags = 64;
                                    } else if (tileType == 10) {
                                        attackFlags = 4;
                                    } else if (tileType == 13 && world.endY >= 0 && state[34] == state[29]) {
                                        attackFlags = 32;
                                    }
                                }

                                // The second argument is true only when state[0] is neither 6 nor
                                // 7.
                                if (!tickAnimation((state[61] != 0) ? false : true, (state[0] != 6 && state[0] != 7) ? true : false, step)) {
                                    if (state[68] == 1) {
                                        setFacing(state[29]);
                                        setAction(20, 1, 0);
                                    } else if (state[68] == 2) {
                                        state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[71]) * state[74]);
                                        state[16] += -GameScreen.scaleToScreen(GameScreen.sinFixed(state[71]) * state[74]);

                                        applyHit(state[71]);
                                        setAction(17, 1, 0);
                                    } else if (state[68] == 3) {
                                        state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[71]) * state[74]);
                                    } else if (state[68] == 6) {
                                        // In the air only bit 1 is possible (within scaled 48 and
                                        // at most 4 units apart); on the ground only bit 2 is
                                        // possible (within scaled 140).
                                        if (!isOnGround()) {
                                            if (state[35] == 0 && state[31] <= GameScreen.scaleToScreen(48) && Math.abs(state[39] - state[32]) <= 4 && state[61] == 0) {
                                                attackFlags |= 1;
                                            }
                                        } else if (state[35] == 0 && state[31] <= GameScreen.scaleToScreen(140) && state[61] == 0) {
                                            attackFlags |= 2;
                                        }

                                        if (state[38] <= 0 && state[61] == 0) {
                                            int action;
                                            int speedType;
                                            chooseMove:
                                            {
                                            if (!isOnGround()) {
                                                // An airborne attack with roll(8) locks through
                                                // state[63], sets state[35] from sameValue(14) and
                                                // starts action 22; the pair (0, 0) then goes to
                                                // setSpeed.
                                                if ((attackFlags & 1) != 0 && roll(8)) {
                                                    speedType = 0;
                                                    action = 0;
                                                    state[63] = 1;
                                                    state[35] = GameScreen.sameValue(14);
                                                    setAction(22, 0, 1);
                                                    break chooseMove;
                                                }
                                            } else if ((attackFlags & 2) != 0 && roll(5)) {
                                                action = 1;
                                                speedType = 0;
                                                state[35] = GameScreen.sameValue(32);
                                                onEvent(8);
                                                break chooseMove;
                                            }

                                            if ((attackFlags & 32) != 0 && state[37] != 2) {
                                                if (roll(5)) {
                                                    reset();
                                                    setFacing(state[29]);
                                                    state[51] = (state[29] != 1) ? 12867 : 0;
                                                    state[40] = world.getHeightUnits(4);
                                                    speedType = 0;
                                                    action = 2;
                                                    break chooseMove;
                                                }
                                            } else if ((attackFlags & 4) != 0 && state[37] != 2) {
                                                if (state[33] == 0 && state[39] - state[32] >= 2 && roll(5)) {
                                                    reset();
                                                    setFacing(state[29]);

                                                    if (state[31] > 28) {
                                                        state[51] = (state[29] == 1) ? 0 : 12867;
                                                        state[40] = world.getHeightUnits(4);
                                                    } else {
                                                        state[51] = 6433;
                                                        state[40] = 0;
                                                    }
                                                    action = 2;
                                                    speedType = 0;
                                                    break chooseMove;
                                                }
                                            } else if ((attackFlags & 64) != 0 && roll(8)) {
                                                reset();
                                                state[40] = world.getHeightUnits(4);
                                                state[51] = 0;

                                                if (state[43] == 0) {
                                                    state[51] = 12867;
                                                }
                                                speedType = 0;
                                                action = 2;
                                                break chooseMove;
                                            }

                                            // Fallback: when state[43] is -1 and the distance is
                                            // beyond a threshold drawn again by pickRandom on each
                                            // step (30 to 46 in the air, 70 to 130 on the ground,
                                            // both scaled), roll(8) picks action 4; otherwise
                                            // action 7. Speed type is 4, except 6 for the grounded
                                            // action 4.
                                            if (!isOnGround()) {
                                                if ((state[43] == -1) && state[31] > GameScreen.scaleToScreen(pickRandom(30, 46)) && roll(8)) {
                                                    action = 4;
                                                } else {
                                                    action = 7;
                                                }

                                                speedType = 4;
                                            } else if ((state[43] == -1) && state[31] > GameScreen.scaleToScreen(pickRandom(70, 130)) && roll(8)) {
                                                speedType = 6;
                                                action = 4;
                                            } else {
                                                action = 7;
                                                speedType = 4;
                                            }
                                            }

                                            setSpeed(action, speedType);
                                        }

                                        // Unlike type 0 there is no state[36] value 5 here; values
                                        // 4 and 6 both end in action 17, and 7 faces the side and
                                        // holds action 20.
                                        if (state[36] == 4) {
                                            state[51] = 0;
                                            setFacing(state[29]);

                                            if (state[29] == 0) {
                                                state[51] = 12867;
                                            }

                                            state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[50]);
                                            state[16] -= GameScreen.scaleToScreen(GameScreen.sinFixed(state[51]) * state[50]);

                                            setAction(17, 1, 0);
                                        } else if (state[36] == 6) {
                                            state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[50]);
                                            state[16] -= GameScreen.scaleToScreen(GameScreen.sinFixed(state[51]) * state[50]);

                                            setAction(17, 1, 0);
                                        } else if (state[36] == 7) {
                                            setFacing(state[29]);
                                            setAction(20, 1, 0);
                                        } else if (state[36] == 2) {
                                            state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[51]) * state[40]);
                                        }
                                    }
                                }
                                break;
                            }

                            // Expiry in mode 4 fires onEvent(8) only on the ground; in the air the
                            // countdown simply reaches zero and the decision path runs on the next
                            // update.
                            state[70] -= GameScreen.one();
                            if (isOnGround() && state[70] <= 0 && state[68] == 4) {
                                onEvent(8);
                                break;
                            }
                            setAction(20, 1, 0);
                            break;
                        }

                        // While state[53] delays, an object on the ground in mode 4 also shortens
                        // state[70], but only while state[70] is above 1.
                        state[53] -= GameScreen.one();
                        setAction(20, 1, 0);

                        if (isOnGround() && state[68] == 4 && state[70] > 1) {
                            state[70] -= GameScreen.one();
                        }
                        break;
                    }

                    // Locked path: state[64] is cleared, and the hit test against
                    // world.paletteCache runs only while the object is in the air.
                    state[64] = 0;

                    if (!GameScreen.isOtherFlagOff() && !isOnGround() && getOwner().findSlot(flags, getIndex(), 109) != null)
                        {
                        offsetRect(flags);
                        if (intersectRect(world.paletteCache, flags)) {
                            world.takeDamage(world.getPickupCount(0));
                        }
                        }
                }
                break;
                }

            case 8:

                if (state[55] != 1) {
                    // Moves every step; in mode 2, a state[29] different from state[30] fires
                    // onEvent(0).
                    tickMovement(true, true, -1, step);

                    if (state[68] == 2 && state[29] != state[30]) {
                        onEvent(0);
                    }
                }

                break;

            case 9:

                // The type is idle only when both state[55] and state[63] are set; either one
                // alone still runs the code below.
                if (state[55] == 1 && state[63] == 1)
                    break;

                // Turning: state[92] is a frame between 0 and 8 that moves by one each update,
                // down when state[91] is 1 and up when it is 2, and reaching the end clears
                // state[90] and state[91]. For example, starting at 8 with state[91] 1 takes eight
                // updates.
                if (state[90] == 1)
                    {
                    if (state[91] == 1)
                        {
                        state[92]--;
                        if (state[92] <= 0)
                            {
                            state[92] = 0;
                            state[91] = 0;
                            state[90] = 0;
                            }

                        }
                    else if (state[91] == 2)
                        {
                        state[92]++;
                        if (state[92] >= 8)
                            {
                            state[92] = 8;
                            state[91] = 0;
                            state[90] = 0;
                            }

                        }

                    // The action comes from getJumpSpeed() on every turning step; while the turn
                    // is still running nothing else happens in this update.
                    setAction(getJumpSpeed(), 1, 0);
                    if (state[90] == 1) {
                        break;
                    }

                    }

                // Countdown that also runs from zero. While it has not gone negative, or the mode
                // is not 4, the first pass with state[46] zero may start a turn.
                if (state[70] >= 0)
                    {
                    state[70] -= GameScreen.one();
                    if (state[70] >= 0 || state[68] != 4)
                        {
                        // A turn starts at most once, because state[46] latches to 1, and only
                        // when state[29] differs from state[48]: side 0 against 1 starts at frame
                        // 8 going down, and side 1 against 0 starts at frame 0 going up.
                        if (state[46] == 0 && state[68] == 4 && state[29] != state[48])
                            {
                            if (state[29] == 0 && state[48] == 1)
                                {
                                state[91] = 1;
                                state[92] = 8;
                                }
                            else if (state[29] == 1 && state[48] == 0)
                                {
                                state[91] = 2;
                                state[92] = 0;
                                }
                            state[90] = 1;
                            }
                        state[46] = 1;
                        break;
                        }
                    // Once the countdown has gone below zero in mode 4, onEvent(15) fires and
                    // movement follows in the same update.
                    onEvent(15);
                    }

                tickMovement(true, true, -1, step);

                break;

            case 10:
                if (state[55] != 1)
                    {
                    // Turning moves state[92] one frame toward the target state[93] on each update
                    // and ends the turn on the update after it arrives; in mode 4 nothing else
                    // runs until then.
                    if (state[90] == 1)
                        {
                        if (state[93] == state[92]) {
                            state[91] = 0;
                            state[90] = 0;
                        } else if (state[93] > state[92]) {
                            state[92]++;
                        } else if (state[93] < state[92]) {
                            state[92]--;
                        }
                        setAction(getRunSpeed(), 1, 0);
                        if (state[68] == 4 && state[90] == 1)
                            break;
                        }
                    if (state[70] >= 0)
                        {
                        state[70] -= GameScreen.one();
                        if (state[70] >= 0 || state[68] != 4)
                            {
                            if (state[46] == 0 && state[68] == 4)
                                {
                                // pick a target frame from the distance band and facing
                                if (GameScreen.scaleToScreen(10) <= state[31])
                                    {
                                    // The bands give 4 below scaled 10, then 3 or 5, 2 or 6, 1 or
                                    // 7, and from scaled 40 up 0 or 8, where the first value
                                    // applies when state[29] is non-zero.
                                    if (GameScreen.scaleToScreen(20) <= state[31])
                                        {
                                        if (GameScreen.scaleToScreen(30) <= state[31])
                                            {
                                            if (GameScreen.scaleToScreen(40) <= state[31])
                                                {
                                                state[93] = (state[29] != 0) ? 0 : 8;
                                                }
                                            else
                                                {
                                                state[93] = (state[29] == 0) ? 7 : 1;
                                                }
                                            }
                                        else
                                            {
                                            state[93] = (state[29] != 0) ? 2 : 6;
                                            }
                                        }
                                    else
                                        {
                                        state[93] = (state[29] != 0) ? 3 : 5;
                                        }
                                    }
                                else
                                    {
                                    state[93] = 4;
                                    }

                                // A turn starts only when the target differs from the current
                                // frame. Example: a distance of scaled 25 with state[29] 0 gives
                                // target 6; from frame 4 it takes two updates to arrive and a
                                // third to clear state[90].
                                if (state[93] != state[92])
                                    {
                                    state[90] = 1;
                                    }

                                }

                            state[46] = 1;
                            break;
                            }
                        // On expiry in mode 4, onEvent(15) fires, the lock is released, and
                        // movement continues in the same update.
                        onEvent(15);
                        state[63] = 0;
                        }

                    tickMovement(true, true, -1, step);
                    state[47] += GameScreen.same(world.getHeightUnits(4096));
                    }

                break;

            case 11:

                if (state[55] != 1)
                    {
                    // Only a positive countdown is ticked, and no movement happens while it runs.
                    // Expiry in mode 4 fires onEvent(0), clears state[63], and movement resumes in
                    // the same step.
                    if (state[70] > 0) {
                        state[70] -= GameScreen.one();
                        if (state[70] > 0 || state[68] != 4) {
                            break;
                        }
                        onEvent(0);
                        state[63] = 0;
                        }

                    state[47] += GameScreen.same(world.getHeightUnits(4096));
                    tickMovement(true, true, -1, step);
                    }

                break;

            case 12:

                if (state[55] != 1) {
                    // state[96] splits two phases. While it is zero or below, the object keeps
                    // steering toward world.getBaseY(). While it is positive, the object moves
                    // along state[87] and state[88] until state[96] runs out or state[15] passes
                    // world.findLineStart.
                    state[95] += GameScreen.same(world.getHeightUnits(4096));
                    if (state[96] <= 0)
                        {
                        // state[89] delays the repeat counter. When state[91] runs out,
                        // onEvent(13) fires and the lock clears, and state[90] counts the
                        // remaining repeats: at zero resetPhase() runs, otherwise state[91]
                        // reloads from state[94].
                        if (state[89] <= 0) {
                            state[91] -= GameScreen.one();
                            if (state[91] <= 0) {
                                onEvent(13);

                                state[63] = 0;

                                state[90]--;
                                if (state[90] <= 0) {
                                    resetPhase();

                                } else {
                                    state[91] = state[94];
                                }
                            }
                        } else {
                            state[89] -= GameScreen.one();
                        }

                        // state[87] is a horizontal speed that accelerates toward the base,
                        // clamped to scaled 24576 either way. If the predicted next position would
                        // cross the base, the speed is halved instead: with 60 left to the base
                        // and a speed of 100, the prediction passes it, so the speed becomes 50.
                        int baseY = world.getBaseY();
                        if (baseY - state[14] < 0) {
                            int newVelocityY = state[87] - GameScreen.scaleToScreen(2048);

                            if (newVelocityY < GameScreen.scaleToScreen(-24576)) {
                                newVelocityY = GameScreen.scaleToScreen(-24576);
                            }

                            if (baseY - (state[14] + newVelocityY) > 0) {
                                state[87] = state[87] >> 1;
                            } else {
                                state[87] -= GameScreen.same(world.getHeightUnits(2048));

                                if (state[87] < GameScreen.scaleToScreen(-24576)) {
                                    state[87] = GameScreen.scaleToScreen(-24576);
                                }

                            }
                        } else {
                            int newVelocityY = state[87] + GameScreen.scaleToScreen(1024);

                            if (newVelocityY > GameScreen.scaleToScreen(24576)) {
                                newVelocityY = GameScreen.scaleToScreen(24576);
                            }

                            if (baseY - (state[14] + newVelocityY) < 0) {
                                state[87] = state[87] >> 1;
                            } else {
                                state[87] += GameScreen.same(world.getHeightUnits(1024));

                                if (state[87] > GameScreen.scaleToScreen(24576)) {
                                    state[87] = GameScreen.scaleToScreen(24576);
                                }

                            }

                        }

                        // Vertical step depends on state[87]. At scaled 4096 or more, while
                        // state[88] is positive the object moves by scaled -2048 and takes that
                        // off state[88], with action 0. Between scaled -8192 and 4096 it takes
                        // action 1. At or below -8192 it moves by scaled 3072 while state[88] is
                        // under scaled 106496, with action 2.
                        state[16] = 0;
                        int newAction;

                        if (state[87] > GameScreen.scaleToScreen(-8192)) {
                            if (state[87] >= GameScreen.scaleToScreen(4096)) {
                                if (state[88] > 0) {
                                    state[16] = GameScreen.scaleToScreen(-2048);
                                    state[88] += state[16];
                                }
                                newAction = 0;
                            } else {
                                newAction = 1;
                            }
                        } else {

                            if (state[88] < GameScreen.scaleToScreen(106496)) {
                                state[16] = GameScreen.scaleToScreen(3072);
                                state[88] += state[16];

                            }

                            newAction = 2;

                        }

                        setAction(newAction, 1, 0);
                        state[28] = state[87];
                        break;
                        }

                    // Second phase: both speeds grow each step up to their caps, horizontal speed
                    // is the negated state[87], and vertical speed is state[88].
                    state[87] += GameScreen.same(world.getHeightUnits(1024));
                    if (state[87] > GameScreen.scaleToScreen(24576)) {
                        state[87] = GameScreen.scaleToScreen(24576);
                    }
                    state[88] += GameScreen.same(world.getHeightUnits(2048));

                    if (state[88] > GameScreen.scaleToScreen(16384)) {
                        state[88] = GameScreen.scaleToScreen(16384);
                    }

                    state[28] = -state[87];
                    state[16] = state[88];
                    state[96] -= step;

                    // Continues while state[96] is positive and state[15] is at most
                    // world.findLineStart(state[14], 0). Otherwise it draws frame 10 at its
                    // position unless GameScreen.isFlagOff() is true, then calls finishAction(1),
                    // sets state[55] and calls world.handleKeyRelease(12).
                    if (state[96] > 0 && state[15] <= world.findLineStart(state[14], 0))
                        {
                        break;
                        }

                    getOwner().getRect(0, world.anchorPoints);
                    if (!GameScreen.isFlagOff()) {
                        world.drawFrame(10, GameScreen.fromFixed(state[14]), GameScreen.fromFixed(state[15]) + topEdge(world.anchorPoints), GameScreen.scaleToScreen(35), GameScreen.scaleToScreen(35), 8);
                    }

                    finishAction(1);
                    state[55] = 1;
                    world.handleKeyRelease(12);
                }

                break;

            case 13:

                if (state[55] != 1)
                    {
                    int[] a = getHitBox();
                    int[] b = world.paletteCache;
                    // flag holds when the bottom edge of world.paletteCache is less than the
                    // midpoint of topEdge(a) and a[1], the rectangle's centre x lies strictly
                    // inside a's horizontal span, and world.cameraY is positive.
                    boolean flag = bottomEdge(b) < (topEdge(a) + a[1]) / 2 && a[0] < centerX(b) && rightEdge(a) > centerX(b) && world.cameraY > 0;
                    // Without overlap the object keeps moving. With overlap it calls takeDamage
                    // unless flag holds, in which case it calls attemptAttack(false) and adds 500
                    // points; in both cases tick(0x20000, 2) runs and update returns before
                    // collision, frames and bounds.
                    if (!intersectRect(b, a))
                        {
                        tickMovement((state[61] != 0) ? false : true, false, 3, step);
                        }

                    else
                        {
                        if (!flag) {
                            world.takeDamage(world.getPickupCount(0));
                        } else {
                            attemptAttack(false);
                            world.addScore(500);
                        }

                        tick(0x20000, 2);
                        return;
                        }

                    }

                break;

            case 14:

                if (state[55] != 1)
                    {
                    // While state[88] is zero it travels at speed 6 along state[71]; on each step
                    // where state[14] is below state[91], it switches to angle 13671 and to action
                    // 2 or 3 according to state[87]. When state[88] is non-zero it uses speed 4.
                    // The vertical term accumulates through the subtraction.
                    state[90] += GameScreen.same(world.getHeightUnits(4096));

                    if (state[88] == 0)
                        {
                        if (state[14] < state[91])
                            {
                            state[71] = 13671;
                            int newAction;
                            if (state[87] != 1) {
                                newAction = 3;
                            } else {
                                newAction = 2;
                            }
                            setAction(newAction, 1, 0);
                            }

                        state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[71]) * 6);
                        state[16] -= GameScreen.scaleToScreen(GameScreen.sinFixed(state[71]) * 6);
                        }
                    else
                        {
                        state[28] = GameScreen.scaleToScreen(GameScreen.cosFixed(state[71]) * 4);
                        state[16] -= GameScreen.scaleToScreen(GameScreen.sinFixed(state[71]) * 4);
                        }

                    // Within half of toFixed(216) past refX, and only while state[87] is 1,
                    // onEvent(14) fires; clearing state[87] makes it fire once and makes later
                    // steps choose action 3 instead of 2.
                    if (state[14] - refX <= GameScreen.toFixed(216) / 2 && state[87] == 1)
                        {
                        onEvent(14);

                        state[87] = 0;
                        }
                    }

                break;

            default:
                break;
            }

        // The move uses the average of this step's and last step's velocity, which smooths
        // changes: a state[28] of 8 with a state[27] of 4 gives 6 before GameScreen.same.
        int newX = GameScreen.same((state[28] + state[27]) / 2);
        int newY = GameScreen.same((state[16] + state[17]) / 2);

        // A landing position replaces worldY, zeroes both vertical speeds, clears state[61], drops
        // the vertical step, and passes groundFlag 0 instead of -1 to moveWithCollision.
        int foundY = world.findCollision(worldX, worldY, newX, newY);
        int groundFlag = -1;

        // -858993460 means no landing position was found
        if (foundY != -858993460)
            {
            groundFlag = 0;
            state[16] = 0;
            state[17] = 0;
            worldY = foundY;

            state[61] = 0;
            newY = 0;
            }

        // Cleared before the move on every update; the branches above treat -1 separately from the
        // values 0 to 3.
        state[43] = -1;
        int result = moveWithCollision(true, worldX, worldY, groundFlag, newX, newY, step);

        // Stored after the move so that this step's raw velocities, not the averaged ones, feed
        // the next average.
        state[27] = state[28];
        state[17] = state[16];

        // A result of 0 sets state[61] and picks a per-type action; a result of 1 while state[61]
        // is set clears it and restores an action; any other result changes nothing here.
        if (result != 1) {
            if (result == 0) {
                state[61] = 1;
                state[43] = -1;
                switch (getType())
                    {
                    case 0:

                        if (state[55] != 1) {
                            state[62] = 0;

                            int newAction;

                            // A state[87] of 1 selects action 16 and any other value selects 2;
                            // state[62] is cleared first.
                            if (state[87] != 1) {
                                newAction = 2;
                            } else {
                                newAction = 16;
                            }

                            setAction(newAction, 0, 0);
                        }
                        break;

                    case 3:
                    case 13:

                        break;

                    case 5:

                        if (state[55] != 1) {
                            setAction(2, 0, 0);
                        }
                        break;

                    case 6:
                    case 7:

                        if (state[55] != 1) {
                            setAction(19, 0, 0);
                        }
                        break;

                    // Types without their own case here do not keep state[61] set after a result
                    // of 0.
                    default:
                        state[61] = 0;
                        break;
                    }
            }

        } else if (state[61] == 1) {
            // Type 0 with state[87] 1 plays action 14 and locks through state[63]; every other
            // case resumes the action saved in state[67].
            if (getType() == 0) {
                if (state[87] == 1) {
                    setAction(14, 0, 1);
                    state[63] = 1;
                } else {
                    setAction(state[67], 1, 0);
                }

            } else {
                setAction(state[67], 1, 0);
            }

            state[61] = 0;
        }

        // Removal test for mode 7, state[42] 1 or state[0] 16. The object is finished when
        // state[14] is not positive, or when its offset from refX lies beyond the margin plus
        // scaled 32768 on either side of the toFixed(216) span; finishAction(0) and the return
        // skip everything after.
        if (state[68] == 7 || state[42] == 1 || state[0] == 16) {
            int offsetX = state[14] - refX;
            int margin = GameScreen.toFixed(scaledSize(48));
            if (state[14] <= 0 || offsetX <= 0 - margin - GameScreen.scaleToScreen(32768) || offsetX >= GameScreen.toFixed(216) + margin + GameScreen.scaleToScreen(32768)) {
                finishAction(0);
                return;
            }
        }

        // Falling to toFixed(168 + scaled 60) or below also ends the object through
        // finishAction(0).
        if (state[15] >= GameScreen.toFixed(168 + GameScreen.scaleToScreen(60)))
            {
            finishAction(0);
            return;
            }
        // state[56] is a delay before finishing, and frames advance only while it is zero or
        // below. When a sequence completes while state[55] is 1, type 8 in animation state 1
        // finishes at once and the others set the delay to 12.
        if (state[56] <= 0)
            {
            if (advanceFrames())
                {
                state[57] = 0;
                if (getPhase() != 1) {
                    if (state[55] != 1) {
                        // A completed sequence releases the lock; when state[0] is 9 the object
                        // then picks action 0 or 8 from state[48].
                        if (state[63] == 1) {

                            state[63] = 0;

                            if (state[0] == 9) {
                                int newAction;

                                if (state[48] == 0) {
                                    newAction = 0;
                                } else {
                                    newAction = 8;
                                }

                                setAction(newAction, 1, 0);
                            }

                        }
                    } else if (getType() == 8 && getAnimState() == 1) {
                        finishAction(1);
                    } else {
                        state[56] = 12;
                    }
                }
                }
            }
        else
            {
            // Delay countdown: from 12 it reaches zero on the twelfth update, and finishAction(1)
            // runs in that same call.
            state[56]--;
            if (state[56] <= 0) {
                finishAction(1);
            }
            }

        paintCursor();

        // Bounds are produced in the shared counters array, using transform mode 2 when state[48]
        // is non-zero and mode 0 otherwise, and then shifted to the object's position.
        transform(counters, (state[48] == 0) ? 0 : 2);

        counters[0] += GameScreen.fromFixed(state[14]);
        counters[1] += GameScreen.fromFixed(state[15]);
        // Copied out because the next object's update overwrites counters.
        state[82] = counters[0];
        state[83] = counters[1];
        state[84] = counters[2];
        state[85] = counters[3];
        // Only objects with a non-negative state[0] and a state[55] of zero interact after moving.
        if (state[0] >= 0 && state[55] == 0)
            {
            switch (getType()) {
                case 6:
                case 7:

                    if (state[63] == 0 && world.dying == false) {
                        // A strip of scaled height 14 along the bottom of world.paletteCache is
                        // built in the shared world.altBounds. A free type 6 or 7 touching it gets
                        // GameScreen.same(state[28]) taken back off state[14] and returns, but
                        // only while world.dying is false.
                        int margin = GameScreen.scaleToScreen(0xe);
                        int[] cameraBounds = world.paletteCache;
                        int[] area = world.altBounds;
                        area[0] = cameraBounds[0];
                        area[1] = (cameraBounds[1] + cameraBounds[3]) - margin;
                        area[2] = cameraBounds[2];
                        area[3] = margin;
                        if (intersectRect(area, getHitBox())) {
                            state[14] -= GameScreen.same(state[28]);
                            return;
                        }
                    }

                    break;

                case 9:

                    // Types 9 and 10 call attemptAttack on every update that reaches here, with
                    // true only while state[87] is 1, and return.
                    attemptAttack(state[87] == 1);
                    return;

                case 10:

                    attemptAttack(state[87] == 1);
                    return;

                default:
                    break;
                }
            }
        }
}
