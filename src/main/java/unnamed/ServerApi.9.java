/*
 * Runs one short-lived moving object whose whole state lives in the state2 int array, with [0]
 * holding its kind, [20] its sub-state, and -1 in [0] (together with setting game.entitiesChanged)
 * marking it as removed. reset picks the kind, starting frame and speeds. tick applies per-kind
 * steering and moves the object each frame. moveAndCollide then rewinds that move and redoes it
 * against the tile map, drops the object once it is off screen, and calls finishAction, which
 * steps each kind through its contact stages until removal. stepAlongPath is a separate tile
 * walker that moves a point with wall, step-up and floor handling and adds gravity.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public class ServerApi implements TaskListener {

    public static final short[] spriteTable;
    /**
     * Indexed by the wrapAngle(angle, 4) result in reset; kinds 2 and 4 replace their angle with
     * this entry, so they only travel along one of these stored headings.
     */
    private static short[] scaleTable;
    private static Hashtable cache;
    public static byte[][] tileData;
    public static GameScreen screen;
    public static int[] scratchInts;
    public static String label;
    public static short[] frameTable;
    public static short[] animTable;
    public static short[] angleTable;
    public static GameScreen game;
    public static int[] counts;

    private int baseX2;
    private int phase;
    private Vector eventQueue;
    public String[] labels;
    public int count2;
    public String[] names;
    public int state;
    public int type;
    // [14], [15]: position; [26], [16]: horizontal and vertical speed; [19]: vertical acceleration
    public int[] state2;
    public boolean visible;
    public int baseX;
    public int level;
    public int endTime;

    /**
     * Restarts this object as the given kind at (x, y). Sub-state [20] and the context switch [29]
     * are cleared so a reused object starts at its first stage, and [28] records the start tick.
     */
    public void reset(int kind, int x, int y, int angle, int power) {
        resetAttackState();
        state2[0] = kind;
        state2[20] = 0;
        state2[29] = 0;
        state2[25] = angle;
        state2[30] = power;
        state2[14] = x;
        state2[15] = y;
        state2[28] = game.getTickCount();
        // Each kind sets its starting frame through resetPhase and splits its speed into
        // horizontal [26] and vertical [16] parts with cos and sin of [25]; the sine part is
        // negated, so a positive sine gives a negative vertical speed, which moves up because
        // gravity adds to [16] to move down.
        switch (kind) {
            case 0:
                // Kind 0 has four frames: wrapAngle(angle, 8) is folded by % 4, so for example a
                // result of 6 gives frame 2.
                resetPhase(0 + wrapAngle(angle, 8) % 4, true);
                state2[26] = GameScreen.fixedMul(GameScreen.cos(state2[25]), game.scaleVelocity(81920));
                state2[16] = GameScreen.fixedMul(GameScreen.sin(state2[25]), game.scaleVelocity(-81920));
                break;
            case 1:
                resetPhase(22 + wrapAngle(state2[25], 16), true);
                state2[26] = GameScreen.fixedMul(GameScreen.cos(state2[25]), game.scaleVelocity(98304));
                state2[16] = GameScreen.fixedMul(GameScreen.sin(state2[25]), game.scaleVelocity(-98304));
                break;
            case 2: {
                // Kind 2 snaps to one of the scaleTable headings and keeps it in [25], which tick
                // later uses to keep accelerating it along that same heading.
                int direction = wrapAngle(angle, 4);
                resetPhase(direction + 4, true);
                state2[25] = scaleTable[direction];
                state2[26] = GameScreen.fixedMul(GameScreen.cos(state2[25]), game.scaleVelocity(12288));
                state2[16] = GameScreen.fixedMul(GameScreen.sin(state2[25]), -game.scaleVelocity(12288));
                // These step values and the frames array only configure the attached object stored
                // in slot 3; finishAction releases it with setDelay(0) both when this object
                // explodes and when it is removed without a hit.
                int largeStep = GameScreen.toFixed(16384);
                int smallStep = GameScreen.toFixed(4096);
                int[] frames = {-74160, -995240};
                int midStep = GameScreen.toFixed(8192);
                // the attached part kept in slot 3
                setSlot(3, new ServerApi(0, 0, 100, state2[14], state2[15], frames, 1075847200, false, 5, smallStep, largeStep, midStep, midStep));
                break;
            }
            case 3:
                if (kind == 3) {
                    resetPhase(9 + wrapAngle(angle, 4), false);
                }
                break;
            case 4: {
                // Kind 4 gets a vertical acceleration in [19], which moveAndCollide adds to [16]
                // every frame.
                state2[19] = game.scaleGravity(-2048);
                int direction = wrapAngle(angle, 4);
                resetPhase(direction + 13, true);
                state2[25] = scaleTable[direction];
                state2[26] = GameScreen.fixedMul(GameScreen.cos(state2[25]), game.scaleVelocity(57344));
                state2[16] = GameScreen.fixedMul(GameScreen.sin(state2[25]), -game.scaleVelocity(57344));
                break;
            }
            case 6:
                // Kind 6 ignores the angle: its horizontal speed is fixed and mirrored when
                // game.facingRight is false, and [33] = 1 allows one floor bounce in
                // moveAndCollide, which restores the launch vertical speed kept in [34].
                state2[0] = 6;
                resetPhase(21, true);
                state2[19] = game.scaleGravity(16384);
                state2[26] = game.scaleVelocity(36864);
                if (!game.facingRight) {
                    state2[26] *= -1;
                }
                state2[15] = y;
                state2[16] = game.scaleVelocity(-49152);
                state2[33] = 1;
                state2[34] = game.scaleVelocity(-49152);
                break;
            case 7:
                // Kind 7 always starts at angle 1608 with different horizontal and vertical
                // magnitudes; tick later chooses its frame from the actual heading while the
                // sub-state is 0.
                state2[25] = 1608;
                state2[19] = game.scaleGravity(11264);
                resetPhase(40, true);
                state2[26] = GameScreen.fixedMul(GameScreen.cos(state2[25]), game.scaleVelocity(53248));
                state2[16] = GameScreen.fixedMul(GameScreen.sin(state2[25]), game.scaleVelocity(-40960));
                break;
            case 20:
                // Kind 20 moves like kind 0 but takes one of the frames from 24 up, chosen by
                // wrapAngle(state2[25], 16).
                resetPhase(24 + wrapAngle(state2[25], 16), true);
                state2[26] = GameScreen.fixedMul(GameScreen.cos(state2[25]), game.scaleVelocity(81920));
                state2[16] = GameScreen.fixedMul(GameScreen.sin(state2[25]), game.scaleVelocity(-81920));
                break;
            default:
                break;
        }
        // [17] holds the previous vertical speed; seeding it with the start speed makes the first
        // averaged step in tick and moveAndCollide use only that speed instead of a stale value.
        state2[17] = state2[16];
        getFrameOffset();
    }

    /**
     * Advances this object's current stage after a contact (hit true) or removes it without any
     * effect (hit false). Callers here pass reason 5 for tile contacts and 6 for timers, animation
     * ends and leaving the screen. Several kinds move through sub-states in [20], one step per
     * call, and most of them are removed only on a later call once hasTimer() is true.
     */
    public void finishAction(boolean hit, int reason, int offsetX, int offsetY, int context) {
        if (hit) {
            int[] frame = getFrameData();
            int effectX;
            int effectY;
            // Picks the frame corner on the leading side: the left edge frame[0] unless moving
            // right, and the bottom edge only when moving down; for example [26] = 5 and [16] = -3
            // give getRight(frame) and frame[1].
            if (state2[26] <= 0) {
                if (state2[16] > 0) {
                    effectX = frame[0];
                    effectY = getBottom(frame);
                } else {
                    effectX = frame[0];
                    effectY = frame[1];
                }
            } else if (state2[16] > 0) {
                effectX = getRight(frame);
                effectY = getBottom(frame);
            } else {
                effectX = getRight(frame);
                effectY = frame[1];
            }
            // Kinds 6 and 7 stop in place on the first contact, take a recomputed power and action
            // 25, 7, and give back their counter (game.shotCount or game.specialState). They are
            // removed only on a later call in sub-state 1 once hasTimer() is true.
            if (state2[0] == 6 || state2[0] == 7) {
                if (state2[20] == 0) {
                    state2[30] = game.computePower(8);
                    state2[19] = 0;
                    state2[28] = 0;
                    state2[26] = 0;
                    state2[16] = 0;
                    // Only this branch applies offsetX and offsetY; every call in this class
                    // passes 0 for both.
                    state2[14] += offsetX;
                    state2[15] += offsetY;
                    state2[20] = 1;
                    startAction(25, 7, false);
                    if (state2[0] == 6) {
                        game.shotCount--;
                    } else {
                        game.specialState = 0;
                    }
                    if (game.vibrationEnabled()) {
                        GameScreen.vibrate(300);
                    }

                    game.shakeScreen(10);
                    if (reason == 5) {
                        int[] particles = {-802148304, -801880804, -800242384, -797611694, -805306368};
                        game.spawnParticles(state2[14], state2[15], particles, 15, 16);
                    }
                    return;
                }
                if (state2[20] == 1 && hasTimer()) {
                    state2[0] = -1;
                    game.entitiesChanged = true;
                }
                return;
            }
            // Kind 2 first moves on by one frame's travel, then stops, spawns a 24 by 24 explosion
            // at its pixel position and releases the object in slot 3. It is removed later, in
            // sub-state 2, once hasTimer() is true.
            if (state2[0] == 2) {
                if (state2[20] == 0) {
                    state2[30] = game.computePower(7);
                    state2[14] += GameScreen.perFrame(state2[26]);
                    state2[15] += GameScreen.perFrame(state2[16]);
                    state2[26] = 0;
                    state2[16] = 0;
                    state2[20] = 2;
                    resetPhase(8, false);
                    game.spawnExplosion(2, GameScreen.toPixel(state2[14]), GameScreen.toPixel(state2[15]), GameScreen.toFixed(24), GameScreen.toFixed(24), 2);
                    if (game.vibrationEnabled()) {
                        GameScreen.vibrate(300);
                    }
                    ((ServerApi) getSlot(3)).setDelay(0);
                    return;
                }
                if (state2[20] == 2 && hasTimer()) {
                    state2[0] = -1;
                    game.entitiesChanged = true;
                }
                return;
            }
            if (state2[0] == 3) {
                if (hasTimer()) {
                    state2[0] = -1;
                    game.entitiesChanged = true;
                }
                return;
            }
            // Kind 4 is removed once hasTimer() is true. On a reason 5 or 7 contact while its
            // extent is 13 to 16, it stops and switches to frame extent + 4 (13 gives 17, 16 gives
            // 20), moving one more frame first for reason 7; any other extent just calls
            // advance().
            if (state2[0] == 4) {
                if (hasTimer()) {
                    state2[0] = -1;
                    game.entitiesChanged = true;
                    return;
                }
                if (reason == 5 || reason == 7) {
                    if (getExtent() == 13 || getExtent() == 15 || getExtent() == 16 || getExtent() == 14) {
                        if (reason == 7) {
                            state2[14] += GameScreen.perFrame(state2[26]);
                            state2[15] += GameScreen.perFrame(state2[16]);
                        }
                        state2[26] = 0;
                        state2[16] = 0;
                        state2[19] = 0;
                        resetPhase((17 + getExtent()) - 13, false);
                        return;
                    }
                    advance();
                }
                return;
            }
            // Kind 18 runs a fixed sequence: the first contact stops it with frame 26 and
            // sub-state 4, the next sets frame 27 and sub-state 5, where tick counts [34] down,
            // and a call in any other sub-state tests the hit box and removes the object.
            if (state2[0] == 18) {
                if (state2[20] == 0) {
                    state2[26] = 0;
                    state2[16] = 0;
                    state2[19] = 0;
                    resetPhase(26, false);
                    state2[20] = 4;
                    return;
                }

                if (state2[20] != 4) {
                    // getFrameData() is passed to getEntry(105, ...) and then shifted by this
                    // object's pixel position before the overlap test, which damages the target in
                    // target mode and the player otherwise.
                    getChild().getEntry(105, getFrameData());
                    getFrameData()[0] += GameScreen.toPixel(state2[14]);
                    getFrameData()[1] += GameScreen.toPixel(state2[15]);
                    if (!game.isTargetMode()) {
                        if (intersects(game.playerBounds, getFrameData())) {
                            game.damagePlayer(state2[30]);
                        }
                    } else if (intersects(game.targetBounds, getFrameData())) {
                        game.damageTarget();
                    }
                    game.spawnEffect(effectX, effectY, 1);
                    state2[0] = -1;
                    game.entitiesChanged = true;
                    int[] particles = {-802148304, -801880804, -800242384, -797611694, -805306368};
                    // Starts a separate particle object at once with setDelay(0), using the same
                    // particle table as kinds 6 and 7; no reference to it is kept here.
                    new ServerApi(
                            1, 50, 50, state2[14], state2[15], particles, 809517120,
                            true,
                            11,
                            GameScreen.toFixed(8192),
                            GameScreen.toFixed(12288),
                            GameScreen.toFixed(40960),
                            GameScreen.toFixed(49152)
                    ).setDelay(0);
                    return;
                }

                resetPhase(27, true);
                state2[20] = 5;
                return;
            }
            // Kind 29 reacts only to a reason 5 contact in sub-state 0: it stops, shows frame 28
            // and enters sub-state 9, where tick counts [34] down. Once hasTimer() is true it
            // turns into kind 30 with action 25, 10, and kind 30 is removed on a later call.
            if (state2[0] == 29) {
                if (state2[20] == 0 && reason == 5) {
                    state2[26] = 0;
                    state2[16] = 0;
                    state2[19] = 0;
                    resetPhase(28, false);
                    state2[20] = 9;
                    return;
                }
                if (state2[20] == 9 && hasTimer()) {
                    state2[0] = 30;
                    state2[19] = 0;
                    state2[28] = 0;
                    state2[26] = 0;
                    state2[16] = 0;
                    startAction(25, 10, false);
                    return;
                }
                return;
            }
            if (state2[0] == 30) {
                if (hasTimer()) {
                    state2[0] = -1;
                    game.entitiesChanged = true;
                }
                return;
            }
            // Every other kind ends at its first contact: kinds 0, 1, 20 and 8 leave an impact and
            // the listed kinds leave effect 1 at the leading corner, while the remaining kinds
            // vanish with no effect.
            int kind = state2[0];
            if (kind == 0 || kind == 1 || kind == 20 || kind == 8) {
                game.spawnImpact(effectX, effectY);
            } else if (kind == 10 || kind == 9 || kind == 11 || kind == 12 || kind == 13 || kind == 15 || kind == 16 || kind == 17 || kind == 19 || kind == 21 || kind == 22 || kind == 24 || kind == 25 || kind == 28) {
                game.spawnEffect(effectX, effectY, 1);
            }
            state2[0] = -1;
            game.entitiesChanged = true;
        } else {
            // Without a hit, kinds 6 and 7 still in sub-state 0 give back their counter here,
            // because the hit path that normally does so never ran; from sub-state 1 on it has
            // already been given back.
            if (state2[0] == 6 && state2[20] == 0) {
                game.shotCount--;
            } else if (state2[0] == 7 && state2[20] == 0) {
                game.specialState = 0;
            }
            if (state2[0] == 2) {
                ((ServerApi) getSlot(3)).setDelay(0);
            }
            state2[0] = -1;
            game.entitiesChanged = true;
        }
    }

    /**
     * Runs once per frame for an active object ([27] non-zero): it applies per-kind speed changes,
     * saves the old position in [22] and [23], moves, and then handles per-kind frame choice and
     * countdowns. moveAndCollide rewinds to [22] and [23] and redoes the move, so this has to run
     * before it each frame.
     */
    public void tick(int context) {
        if (state2[27] != 0) {
            int kind = state2[0];
            switch (kind) {

                case 15: {
                    // [33] accumulates a braking amount, so the horizontal speed falls steadily
                    // from scaleVelocity(49152) and turns negative once [33] exceeds it.
                    state2[33] += GameScreen.perFrame(game.scaleVelocity(2048));
                    state2[26] = game.scaleVelocity(49152) - state2[33];
                    // Vertical speed only ever pulls down toward the target row: it equals the
                    // gap, capped at toFixed(8192), and is 0 when the target is above; a gap
                    // larger than the cap gives the cap.
                    int distance = game.getTargetY() - state2[15];
                    if (distance != 0) {
                        int speed = GameScreen.toFixed(8192);
                        if (Math.abs(distance) < GameScreen.toFixed(8192)) {
                            speed = Math.abs(distance);
                        }
                        if (distance < 0) {
                            speed = 0;
                        }
                        state2[16] = speed;
                    } else {
                        state2[16] = 0;
                    }
                    break;
                }
                case 21: {
                    // [33] is the trail length. Entries shift one place back, dropping the last,
                    // and the position from before this frame's move goes into entry 0; with
                    // length 3, entry 2 takes entry 1 and entry 1 takes entry 0.
                    if (state2[33] > 0) {
                        int x = state2[14];
                        int y = state2[15];
                        int trail[][] = getTable();
                        for (int index = state2[33] - 1; index > 0; index--) {
                            trail[index][0] = trail[index - 1][0];
                            trail[index][1] = trail[index - 1][1];
                        }
                        trail[0][0] = x;
                        trail[0][1] = y;
                    }
                    break;
                }
                case 2: {
                    // Until it explodes (sub-state 2), kind 2 keeps speeding up along its stored
                    // heading [25], with the sine part negated as in reset.
                    if (state2[20] != 2) {
                        state2[26] += GameScreen.fixedMul(GameScreen.cos(state2[25]), GameScreen.perFrame(game.scaleGravity(8192)));
                        state2[16] += -GameScreen.fixedMul(GameScreen.sin(state2[25]), GameScreen.perFrame(game.scaleGravity(8192)));
                    }
                    break;
                }
                case 7: {
                    if (kind == 7) {
                        if (state2[20] == 0) {
                        }
                    }
                    break;
                }
                case 19: {
                    // [33] toggles between 0 and 1 every frame. While [21] is above 0, both [21]
                    // and [34] count down by the frame time, and steerTowardTarget runs whenever
                    // [34] runs out, after which [34] is reloaded from framesToTime(0).
                    state2[33] = (state2[33] + 1) % 2;
                    if (state2[21] > 0) {
                        state2[21] -= GameScreen.frameDelta();
                        state2[34] -= GameScreen.frameDelta();
                        if (state2[34] <= 0) {
                            steerTowardTarget(game.scaleVelocity(20480), 502, 1, context);
                            state2[34] = GameScreen.framesToTime(0);
                        }
                    }
                    break;
                }
                case 24: {
                    // Same countdown as kind 19, but [33] counts up every frame instead of
                    // toggling, and the steering uses other arguments.
                    state2[33]++;
                    if (state2[21] > 0) {
                        state2[21] -= GameScreen.frameDelta();
                        state2[34] -= GameScreen.frameDelta();
                        if (state2[34] <= 0) {
                            steerTowardTarget(game.scaleVelocity(24576), 1005, 15, context);
                            state2[34] = GameScreen.framesToTime(0);
                        }
                    }
                    break;
                }
            }
            // Drops the stored previous vertical speed once vertical speed is 0, so an object that
            // has stopped vertically does not keep drifting on half of the old speed.
            if (state2[16] == 0 && state2[17] != 0) {
                state2[17] = 0;
            }
            state2[22] = state2[14];
            state2[23] = state2[15];
            state2[14] += GameScreen.perFrame(state2[26]);
            // Vertical movement uses the average of this frame's and the previous frame's vertical
            // speed; for example [16] = 100 and [17] = 60 move by perFrame(80).
            state2[15] += GameScreen.perFrame((state2[16] + state2[17]) / 2);
            if (kind == 7) {
                if (state2[20] == 0) {
                    // pick the frame from the direction of travel
                    int heading = GameScreen.angleOf(state2[14] - state2[22], state2[15] - state2[23]);
                    // Headings from 0 to 12867 and above 24929 use frame 40. Between them, each
                    // band of about 804 moves one frame further down: 24126 to 24929 gives 41,
                    // 22000 gives 44, and 20104 or less, as well as any negative heading, gives
                    // 47.
                    if (heading < 0 || heading > 12867) {
                        if (heading > 24929) {
                            resetPhase(40, true);
                        } else if (heading <= 24125) {
                            if (heading <= 23321) {
                                if (heading <= 22517) {
                                    if (heading <= 21713) {
                                        if (heading <= 20908) {
                                            if (heading <= 20104) {
                                                resetPhase(47, true);
                                            } else {
                                                resetPhase(46, true);
                                            }
                                        } else {
                                            resetPhase(45, true);
                                        }
                                    } else {
                                        resetPhase(44, true);
                                    }
                                } else {
                                    resetPhase(43, true);
                                }
                            } else {
                                resetPhase(42, true);
                            }
                        } else {
                            resetPhase(41, true);
                        }
                    } else {
                        resetPhase(40, true);
                    }
                }
                return;
            }
            if (kind == 16) {
                // Headings below 6433 use frame 5 and those above 19300 use frame 12; anything in
                // between takes whatever interpolate(4, 12, 6433, heading, 19300) returns.
                int heading = GameScreen.angleOf(state2[14] - state2[22], state2[15] - state2[23]);
                if (heading < 6433) {
                    resetPhase(5, true);
                } else if (heading > 19300) {
                    resetPhase(12, true);
                } else {
                    int frameIndex = interpolate(4, 12, 6433, heading, 19300);
                    resetPhase(frameIndex, true);
                }
                return;
            }
            if (kind == 29) {
                // In sub-state 9, [34] counts down each frame and finishAction runs once it
                // reaches 0 or less; that call advances only when hasTimer() is also true, so it
                // may repeat on later frames.
                if (state2[20] == 9) {
                    state2[34] -= GameScreen.frameDelta();
                    if (state2[34] > 0) {
                        return;
                    }
                    finishAction(true, 6, 0, 0, context);
                }
                return;
            }
            if (kind == 18) {
                // In sub-state 5, the frame switches to 28 once [34] drops to framesToTime(16) or
                // less; later frames skip the switch as long as getExtent() reports 28.
                // finishAction runs once [34] reaches 0.
                if (state2[20] == 5) {
                    state2[34] -= GameScreen.frameDelta();
                    if (state2[34] > GameScreen.framesToTime(16) || getExtent() == 28) {
                        if (state2[34] <= 0) {
                            finishAction(true, 6, 0, 0, context);
                        }
                        return;
                    }
                    resetPhase(28, true);
                }
                return;
            }
            if (kind == 22) {
                // Sub-state 6 waits until the object moves down and reaches game.groundY. It then
                // snaps to the ground, also in [23] so the rewind in moveAndCollide keeps it
                // there, stops, loads a 20-frame wait and enters sub-state 7, which keeps it
                // pinned to the ground until the wait runs out.
                if (state2[20] == 6) {
                    if (state2[16] < 0 || state2[15] < game.groundY) {
                        return;
                    }
                    state2[15] = game.groundY;
                    state2[23] = state2[15];
                    state2[19] = 0;
                    state2[16] = 0;
                    state2[26] = 0;
                    state2[34] = GameScreen.framesToTime(20);
                    resetPhase(7, false);
                    state2[20] = 7;
                } else if (state2[20] == 7) {
                    state2[15] = game.groundY;
                    state2[23] = game.groundY;
                    state2[34] -= GameScreen.frameDelta();
                    if (state2[34] > 0) {
                        return;
                    }
                    finishAction(true, 6, 0, 0, context);
                }
                return;
            }
        }
    }

    /**
     * Moves the point (x, y) by (dx, dy) and stores the result in [14] and [15]. When [19] is 1,
     * the move is split into stepCount(dx, dy) equal steps checked against game.tileAt: walls stop
     * x, step-up tiles lift y, and in mode -1 floors stop the fall; gravity is then added to [16].
     * Returns 1 on landing, 0 when moving down in mode -1 without finding a floor, and -1
     * otherwise.
     */
    public int stepAlongPath(boolean markClimb, int x, int y, int mode, int dx, int dy, int extra) {
        int result = -1;
        // A move with no vertical part clears [16] and [17], so the gravity added below builds up
        // from zero again.
        if (dy == 0) {
            state2[16] = 0;
            state2[17] = 0;
        }
        if (state2[19] == 1) {
            int steps = GameScreen.stepCount(dx, dy);
            // Integer division drops any remainder, so the total move can fall short of dx or dy
            // by up to steps - 1 units.
            int stepX = dx / steps;
            int stepY = dy / steps;
            int column = GameScreen.tileX(x);
            int row = GameScreen.tileY(y);
            boolean blocked = false;
            for (int step = 0; step < steps; step++) {
                int newColumn = column;
                // Once a wall is hit, x stays frozen for the remaining steps while y keeps moving,
                // so the point slides along the wall.
                if (!blocked) {
                    x += stepX;
                    if (x < 0) {
                        x = 0;
                    }
                    newColumn = GameScreen.tileX(x);
                }
                y += stepY;
                int newRow = GameScreen.tileY(y);
                // In mode -1, entering a lower row whose tile is solid (20 to 39, or 40 and up
                // when game.altTileMode is 0 or more) puts y one unit before tileEdge of that row
                // and keeps the old row.
                if (mode == -1 && newRow - row > 0) {
                    int floorTile = game.tileAt(newColumn, newRow);
                    if (floorTile >= 20 && (floorTile < 40 || game.altTileMode >= 0)) {
                        y = GameScreen.tileEdge(newRow) - 1;
                        newRow--;
                    }
                }
                row = newRow;
                if (column != newColumn) {
                    int tile = game.tileAt(newColumn, row);
                    // Moving right into tile 20, 26 or, in alt mode, 40 blocks the move and puts x
                    // one unit before the next column's edge; moving left does the mirror, one
                    // unit past the current column's edge.
                    if (newColumn - column > 0) {
                        if (tile == 20 || tile == 26 || game.altTileMode >= 0 && tile == 40) {
                            blocked = true;
                            x = GameScreen.columnEdge(column + 1) - 1;
                            // With markClimb, counts the non-zero tiles stacked above in the
                            // blocking column. [43] records the side (1 for right, 0 for left),
                            // and a wall 15 or more tiles high changes it to 3 or 2 and sets [44]
                            // to 1; for example a left wall with 14 filled tiles above gives
                            // height 15 and [43] = 2.
                            if (markClimb) {
                                int side = 1;
                                // height of the wall beside the blocked column
                                int height = 1;
                                for (int scanRow = row - 1; scanRow >= 0; scanRow--) {
                                    if (game.tileAt(column + 1, scanRow) == 0) {
                                        break;
                                    }
                                    height++;
                                }

                                state2[43] = side;
                                if (height >= 15) {
                                    state2[43] = side == 0 ? 2 : 3;
                                    state2[44] = 1;
                                }
                            }
                        } else {
                            column = newColumn;
                        }
                    } else if (tile == 20 || tile == 26 || game.altTileMode >= 0 && tile == 40) {
                        x = GameScreen.columnEdge(column) + 1;
                        blocked = true;
                        if (markClimb) {
                            int side = 0;
                            int height = 1;
                            for (int scanRow = row - 1; scanRow >= 0; scanRow--) {
                                if (game.tileAt(column - 1, scanRow) == 0) {
                                    break;
                                }
                                height++;
                            }

                            state2[43] = side;
                            if (height >= 15) {
                                state2[43] = side == 0 ? 2 : 3;
                                state2[44] = 1;
                            }
                        }
                    } else {
                        column = newColumn;
                    }
                    // Tiles 21, 27 and, in alt mode, 41 lift the point: the column is scanned
                    // upward for the first open tile, and y is put one unit before the edge below
                    // it. Without markClimb and outside alt mode, tiles 40 and 27 also count as
                    // open.
                    if (tile == 21 || tile == 27 || game.altTileMode >= 0 && tile == 41) {
                        if (!markClimb && game.altTileMode < 0) {
                            for (int scanRow = row - 1; scanRow >= 0; scanRow--) {
                                int aboveTile = game.tileAt(column, scanRow);
                                if (aboveTile == 0 || aboveTile == 40 || aboveTile == 27) {
                                    y = GameScreen.tileEdge(scanRow + 1) - 1;
                                    row = scanRow;
                                    break;
                                }
                            }

                        } else {
                            for (int scanRow = row - 1; scanRow >= 0; scanRow--) {
                                if (game.tileAt(column, scanRow) == 0) {
                                    row = scanRow;
                                    y = GameScreen.tileEdge(scanRow + 1) - 1;
                                    break;
                                }
                            }

                        }
                    }
                }
            }

            // While moving down in mode -1, it checks up to two tiles below the final row. The
            // first solid one sets y to tileEdge(row + 1) - 1, clears both vertical speeds and
            // makes the result 1; tiles of 40 and up count only in alt mode, otherwise the search
            // moves on to the next tile down.
            if (state2[16] > 0 && mode == -1) {
                result = 0;
                for (int below = 1; below <= 2; below++) {
                    int tile = game.tileAt(column, row + below);
                    if (tile >= 20) {
                        if (tile < 40) {
                            result = 1;
                            state2[17] = 0;
                            state2[16] = 0;
                            y = GameScreen.tileEdge(row + 1) - 1;
                            break;
                        }
                        if (game.altTileMode >= 0) {
                            state2[17] = 0;
                            state2[16] = 0;
                            y = GameScreen.tileEdge(row + 1) - 1;
                            result = 1;
                            break;
                        }
                    }
                }

            }
            // Gravity is added even after a landing, so [16] leaves this call at one frame's
            // gravity rather than 0; it is capped at scaleVelocity(73728).
            state2[16] += GameScreen.perFrame(game.scaleGravity(12288));
            if (state2[16] > game.scaleVelocity(73728)) {
                state2[16] = game.scaleVelocity(73728);
            }
        } else {
            // When [19] is not 1, the point moves freely, with no tile checks and no gravity.
            y += dy;
            x += dx;
        }
        state2[14] = x;
        state2[15] = y;
        return result;
    }

    /**
     * Performs the real per-frame move of an active object. It redoes the move with tile checks
     * when lookupFrame(2) is 1 and the sub-state is 0, applies vertical acceleration, drags the
     * object in slot 3 along for kind 2, and then removes or re-stages the object by screen bounds
     * and animation. Whenever [29] is non-zero, alternate replaces context in the finishAction
     * calls.
     */
    public void moveAndCollide(int alternate, int context) {
        if (state2[27] == 0) {
            return;
        }

        if (state2[29] != 0) {
            context = alternate;
        }

        // Rewinds to the position tick stored before its own move, so the move below is not
        // applied twice.
        state2[14] = state2[22];
        state2[15] = state2[23];
        int x = state2[14];
        int y = state2[15];
        if (lookupFrame(2) == 1 && state2[20] == 0) {
            boolean landed = false;
            int dx = GameScreen.perFrame(state2[26]);
            int dy = GameScreen.perFrame((state2[16] + state2[17]) / 2);
            int steps = GameScreen.stepCount(dx, dy);
            int stepX = dx / steps;
            int column = GameScreen.tileX(x);
            int stepY = dy / steps;
            // The move is walked in stepCount(dx, dy) pieces so that a fast object meets every
            // tile it crosses during the frame.
            for (int step = 0; step < steps; step++) {
                x += stepX;
                int newColumn = GameScreen.tileX(x);
                y += stepY;
                int row = GameScreen.tileY(y);
                int tile = game.tileAt(newColumn, row);
                // Tiles 26 to 39 are floor, and the object is placed one unit before
                // tileEdge(row). Kind 6 with bounces left in [33] instead takes [34] as its new
                // vertical speed and recomputes the step, so the rest of the walk follows the
                // bounce; any other kind counts as landed.
                if (tile >= 26 && tile < 40) {
                    state2[14] = x;
                    state2[15] = GameScreen.tileEdge(row) - 1;
                    if (state2[0] == 6 && state2[33] > 0) {
                        // bounce off the floor once more
                        y = state2[15];
                        row = GameScreen.tileY(y);
                        state2[16] = state2[34];
                        stepY = state2[16] / steps;
                        state2[33]--;
                    } else {
                        landed = true;
                    }
                }
                // Crossing into tile 26 or 27 sideways ends the object with a reason 5 contact at
                // the wall; this runs before the landing check, so a step that does both reports
                // the wall position.
                if (column != newColumn) {
                    int sideTile = game.tileAt(newColumn, row);
                    if (newColumn - column > 0) {
                        if (sideTile == 26 || sideTile == 27) {
                            state2[14] = GameScreen.tileEdge(column + 1) - 1;
                            state2[15] = y;
                            finishAction(true, 5, 0, 0, context);
                            return;
                        }
                    } else if (sideTile == 26 || sideTile == 27) {
                        state2[14] = GameScreen.tileEdge(column) + 1;
                        state2[15] = y;
                        finishAction(true, 5, 0, 0, context);
                        return;
                    }
                }
                if (landed) {
                    finishAction(true, 5, 0, 0, context);
                    return;
                }
                column = newColumn;
            }

        } else {
            x = state2[14] + GameScreen.perFrame(state2[26]);
            y = state2[15] + GameScreen.perFrame((state2[16] + state2[17]) / 2);
        }
        state2[14] = x;
        state2[15] = y;
        // [17] keeps this frame's speed for the next average, and then [19] is added as
        // acceleration. Kind 9 uses the lower cap scaleVelocity(3072) instead of 73728.
        state2[17] = state2[16];
        state2[16] += GameScreen.perFrame(state2[19]);
        if (state2[0] != 9) {
            if (state2[16] > game.scaleVelocity(73728)) {
                state2[16] = game.scaleVelocity(73728);
            }
        } else if (state2[16] > game.scaleVelocity(3072)) {
            state2[16] = game.scaleVelocity(3072);
        }
        // Moves the object in slot 3 to this object's new position every frame, so kind 2 relies
        // on reset having created it.
        if (state2[0] == 2) {
            ((ServerApi) getSlot(3)).moveAttached(context, state2[14], state2[15], true, -1);
        }
        // Only the horizontal position is shifted by game.scrollX; the vertical one is used as is.
        int screenX = GameScreen.toPixel(state2[14] - game.scrollX);
        int screenY = GameScreen.toPixel(state2[15]);
        // The object stays while kind 15 moves right, while [21] is above 0, or while it is on
        // screen. Horizontally, only the edge it moves toward is checked, with offset[2] of slack
        // beyond 0 and 240. The top edge at -offset[3] is checked only when [19] is 0, and y must
        // be 224 or less. For example, moving left with offset[2] = 20, screenX = -21 removes it
        // and -20 keeps it.
        int offset[] = getFrameOffset();
        // still on screen
        if (state2[0] == 15 && state2[26] > 0 || state2[21] > 0 || (state2[26] >= 0 || screenX >= -offset[2]) && (state2[26] <= 0 || screenX <= 240 + offset[2]) && (state2[19] != 0 || screenY >= -offset[3]) && screenY <= 224) {
            // When advance() returns true and getLayer() is not 1, kind 22 on extent 7 continues
            // with frame 9, kind 4 on extents 13 to 16 continues with frames 17 to 20 as in
            // finishAction, and every other case ends with reason 6.
            if (advance() && getLayer() != 1) {
                if (state2[0] == 22 && getExtent() == 7) {
                    resetPhase(9, true);
                } else if (state2[0] == 4) {
                    if (getExtent() == 14) {
                        resetPhase(18, false);
                    } else if (getExtent() == 16) {
                        resetPhase(20, false);
                    } else if (getExtent() == 15) {
                        resetPhase(19, false);
                    } else if (getExtent() == 13) {
                        resetPhase(17, false);
                    } else {
                        finishAction(true, 6, 0, 0, context);
                    }
                } else {
                    finishAction(true, 6, 0, 0, context);
                }
            }
        } else {
            // Leaving the screen removes the object through the no-hit path, which also gives back
            // the counters of kinds 6 and 7 and releases kind 2's attached object.
            finishAction(false, 6, 0, 0, context);
        }
    }

}
