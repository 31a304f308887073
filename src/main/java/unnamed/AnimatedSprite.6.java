/*
 * Runs one sprite entity per tick, keeping its data in the int array state with fixed slots. Slot
 * 0 holds an action kind, where -1 means finished. Slots 14/15 hold position, 26/16 the x/y
 * velocity, 20 a phase or countdown and 27 the motion state that changeState sets. think drives
 * the motion-state chain. moveOnTerrain drops a terrain item onto tiles and applies its effect on
 * overlap. steerTowardTarget saves the old position into slots 22/23 and integrates velocity, so
 * it must run before moveAndCollide: that method restores 22/23 and replays the same step against
 * tiles, ending in performAction. Every instance shares the static world and the static flags
 * rectangle.
 */
package unnamed;
import java.util.Hashtable;

public final class AnimatedSprite implements Renderable {
    public static final short[] frameTable;
    private static int[] buffer;
    private static Hashtable cache;
    private static char[] charBuf;
    public static int[] counters;
    public static String gameName;
    /**
     * Shared by every instance; all tile queries, messages, scoring and spawning go through this
     * one screen.
     */
    public static GameScreen world;
    /**
     * Scratch rectangle shared by every instance: index 0 and 1 are x and y, and index 2 is read
     * as a width in moveOnTerrain. It is translated into world coordinates before overlap tests,
     * so its contents are only valid within one call.
     */
    public static int[] flags;
    public int frameCounter;
    /**
     * Slot storage, with some slots reused by different code paths: slot 26 is a facing flag in
     * changeState and think but an x velocity elsewhere, and slot 22 is the saved x in the
     * steering code but an amount in moveOnTerrain.
     */
    public int[] state;

    /**
     * Stores newState in slot 27 first, then maps it to a motion index and flag and passes them to
     * setMotion. newState 0 is only stored. Values above 12 are stored and then return without
     * calling setMotion. Example: newState 3 sets facing 1, clears slot 28 and calls setMotion(2,
     * 1, 0, true).
     */
    private void changeState(int newState) {
        int moveFlag;
        int next;
        int flag;
        this.state[27] = newState;
        if (newState != 0) {
            if (newState != 1) {
                if (newState == 2) {
                    next = 1;
                    flag = 0;
                    this.state[26] = 0;
                } else if (newState != 3) {
                    if (newState == 4) {
                        int[] state = this.state;
                        int value;
                        // Facing depends on which side of world.getBaseY() the x position lies:
                        // past it gives 0, otherwise 1.
                        if (this.state[14] > world.getBaseY()) {
                            value = 0;
                        } else {
                            value = 1;
                        }
                        state[26] = value;
                        world.onTargetReached();
                        world.showMessage(19);
                        next = 3;
                        flag = 0;
                    } else if (newState == 5) {
                        // Slot 24 above -1 marks a pending hit. Resetting it to -1 after spawnHit
                        // means a repeated entry into state 5 spawns nothing.
                        if (this.state[24] > -1) {
                            if (this.state[26] != 0) {
                            }
                            world.spawnHit(this.state[14], this.state[15], this.state[24]);
                            this.state[24] = -1;
                        }
                        next = 4;
                        flag = 0;
                    } else if (newState == 6) {
                        flag = 0;
                        next = 5;
                    } else if (newState != 7) {
                        if (newState == 8) {
                            next = 7;
                            flag = 1;
                        } else if (newState == 9) {
                            next = 8;
                            flag = 0;
                            world.drawFrame(9, this.state[14], this.state[15] - 23, GameScreen.scaleToScreen(35), GameScreen.scaleToScreen(35), 6);
                        } else if (newState == 10) {
                            next = 10;
                            startSpriteAnim(1, world.spriteSheets[29]);
                            flag = 1;
                        } else if (newState == 11) {
                            startSpriteAnim(1, world.spriteSheets[29]);
                            next = 11;
                            flag = 1;
                        } else if (newState == 12) {
                            startSpriteAnim(1, world.spriteSheets[29]);
                            next = 6;
                            flag = 1;
                        } else {
                            return;
                        }
                    } else {
                        this.state[26] = 0;
                        next = 6;
                        flag = 1;
                    }
                } else {
                    this.state[26] = 1;
                    this.state[28] = 0;
                    next = 2;
                    flag = 1;
                }
            } else {
                next = 0;
                this.state[26] = 0;
                flag = 1;
            }
            // Copies flag into moveFlag unchanged, so setMotion receives the flag chosen by the
            // branch above.
            if (flag == 0) {
                moveFlag = 0;
            } else {
                moveFlag = 1;
            }
            setMotion(next, moveFlag, 0, true);
        }
    }

    /**
     * Per-tick update: first a removal or timeout check, then the motion of states 3 and 7, then
     * the next state once advanceFrames() reports true.
     */
    public void think(int tick) {
        getWorldPos();
        // Off-area test: x at or below zero, the flags rectangle's facing edge left of
        // world.scrollX, or its y at or below 168 after toFixed on both sides.
        if (this.state[14] <= 0 || GameScreen.toFixed(facingX(flags)) < world.scrollX || GameScreen.toFixed(flags[1]) >= GameScreen.toFixed(168)) {
            // Off-area sprites are cleared only when the world is not valid, the action kind is
            // nonzero, or the motion state is 7; otherwise they are left alone this tick.
            if (!world.valid || this.state[0] != 0 || this.state[27] == 7) {
                clearAction();
            }
        } else if (this.state[20] > 0) {
            this.state[20] = this.state[20] - 1;
            if (this.state[20] <= 0) {
                clearAction();
            }
        }
        // State 3 patrols: slot 28 sums the signed distance travelled and its sign picks the
        // direction. When the sum passes +scaled 16384 it becomes -1, which turns the sprite left;
        // below -scaled 16384 it becomes 0, which turns it right. Facing slot 26 is 1 going left
        // and 0 going right.
        if (this.state[27] == 3) {
            int scaled = GameScreen.scaleToScreen(512);
            int[] state;
            int value;
            if (this.state[28] < 0) {
                this.state[26] = 1;
                int[] state2 = this.state;
                state2[14] = state2[14] - scaled;
                int[] state3 = this.state;
                state3[28] = state3[28] - scaled;
                if (this.state[28] < GameScreen.scaleToScreen(-16384)) {
                    value = 0;
                    state = this.state;
                    state[28] = value;
                }
            } else {
                this.state[26] = 0;
                int[] state4 = this.state;
                state4[14] = state4[14] + scaled;
                int[] state5 = this.state;
                state5[28] = state5[28] + scaled;
                if (this.state[28] > GameScreen.scaleToScreen(16384)) {
                    value = -1;
                    state = this.state;
                    state[28] = value;
                }
            }
            // Touching world.paletteCache ends the patrol through state 4, which sets facing,
            // notifies the world and shows message 19.
            if (overlaps(world.paletteCache, flags)) {
                changeState(4);
            }
        } else if (this.state[27] == 7) {
            // State 7 fires a projectile every tick, using a fixed leftward speed and the current
            // vertical velocity.
            int speedX = GameScreen.same(GameScreen.scaleToScreen(-32768));
            int speedY = GameScreen.same(this.state[16]);
            spawnProjectile(false, this.state[14], this.state[15], -1, speedX, speedY, tick);
        }
        // When advanceFrames() returns true, the current animation picks the next state: 1 leads
        // to 3, 3 to 5, 4 to 6, 5 to 7, and 8 clears the action.
        if (advanceFrames()) {
            int anim = getAnimation();
            if (anim == 1) {
                changeState(3);
            } else if (anim == 3) {
                changeState(5);
            } else if (anim == 4) {
                changeState(6);
            } else if (anim == 5) {
                changeState(7);
            } else if (anim == 8) {
                clearAction();
            }
        }
    }

    /**
     * Moves a terrain item. While the timer in slot 21 is zero or less, the item falls under
     * gravity in slot 20 and can be taken on overlap. Once the timer is positive, it rises each
     * tick until the timer runs out and then marks itself finished.
     */
    public void moveOnTerrain(int tick) {
        if (this.state[0] >= 8) {
            advanceFrames();
        }
        transform(flags, 0);
        if (this.state[21] <= 0) {
            // Slot 20 is the fall speed and grows by a world-scaled gravity step each tick.
            this.state[20] = this.state[20] + GameScreen.same(AnimatedSprite.world.getHeightUnits(4096));
            int step;
            if (this.state[20] > 0) {
                step = 4096;
            } else {
                step = -4096;
            }
            // Falling below 168 or leaving past the left scroll edge marks the item finished, but
            // the rest of this tick still runs.
            if (GameScreen.fromFixed(this.state[15]) > 168 || GameScreen.fromFixed(this.state[14] - AnimatedSprite.world.scrollX) + flags[2] < 0) {
                this.state[0] = -1;
            }
            int offset = 0;
            // Probes tiles one step ahead of the current offset until the offset exceeds the
            // speed. A blocking tile stops the loop before the offset advances, so the item rests
            // in the last free cell. Example with speed 10000: probes at 4096 and 8192 are free
            // and 12288 blocks, so y moves 8192. If all are free, y moves 12288, up to one step
            // more than the speed.
            while (Math.abs(offset) <= Math.abs(this.state[20])) {
                int tile = AnimatedSprite.world.getTileAt(GameScreen.unitsFromScaled(this.state[14]), GameScreen.unitsFromScaledAlt(this.state[15] + offset + step));
                // Tiles of 20 or more block the fall. When world.endY is negative, only tiles
                // below 40 block, so tiles of 40 and above let the item through.
                if (tile >= 20) {
                    if (AnimatedSprite.world.endY >= 0) {
                        this.state[20] = 0;
                        break;
                    }
                    if (tile < 40) {
                        this.state[20] = 0;
                        break;
                    }
                }
                offset += step;
            }
            this.state[15] = this.state[15] + offset;
            // The item can only be taken while the world is neither dying nor idle and the item is
            // not moving up.
            if (!AnimatedSprite.world.dying && !AnimatedSprite.world.isIdle() && this.state[20] >= 0) {
                flags[0] = flags[0] + GameScreen.fromFixed(this.state[14]);
                flags[1] = flags[1] + GameScreen.fromFixed(this.state[15]);
                boolean overlaps = false;
                if (overlaps(AnimatedSprite.world.paletteCache, flags)) {
                    overlaps = true;
                }
                if (overlaps) {
                    // Slot 22 is reused to hold the amount that world.getItemLimit returns for
                    // this kind.
                    this.state[22] = AnimatedSprite.world.getItemLimit(this.state[0]);
                    this.state[20] = 0;
                    GameScreen screen;
                    int msg;
                    // Message choice: kinds 0 to 4 show 20 plus the kind (kind 3 shows 23), kind 5
                    // shows 13, and any other kind shows 9.
                    if (this.state[0] < 0 || this.state[0] > 4) {
                        if (this.state[0] != 5) {
                            screen = AnimatedSprite.world;
                            msg = 9;
                        } else {
                            screen = AnimatedSprite.world;
                            msg = 13;
                        }
                    } else {
                        screen = AnimatedSprite.world;
                        msg = (this.state[0] - 0) + 20;
                    }
                    screen.showMessage(msg);
                    // Effect dispatch: kinds up to 4 use a skill, kind 5 adds points, kind 6
                    // boosts a slot, and the rest add score. Kind 7 first forces the amount to
                    // 1000.
                    if (this.state[0] <= 4) {
                        AnimatedSprite.world.useSkill(this.state[22]);
                    } else if (this.state[0] == 5) {
                        AnimatedSprite.world.addPoints(this.state[22]);
                    } else if (this.state[0] == 6) {
                        AnimatedSprite.world.boostSlot();
                    } else {
                        if (this.state[0] == 7) {
                            this.state[22] = 1000;
                            this.state[21] = GameScreen.sameValue(16);
                        }
                        AnimatedSprite.world.addScore(this.state[22]);
                    }
                    // Kinds up to 7 finish at once. Higher kinds instead start the rising timer in
                    // slot 21 and stay visible until it expires.
                    if (this.state[0] <= 7) {
                        this.state[0] = -1;
                    } else {
                        this.state[21] = GameScreen.sameValue(16);
                    }
                }
            }
        } else {
            // Rising phase: the timer counts down by GameScreen.one() while the item moves up by a
            // world-scaled step.
            this.state[21] = this.state[21] - GameScreen.one();
            this.state[15] = this.state[15] - GameScreen.same(AnimatedSprite.world.getHeightUnits(8192));
            if (this.state[21] <= 0) {
                this.state[0] = -1;
            }
        }
    }

    /**
     * Ends or advances the current action. Multi-phase kinds return early and keep running; every
     * other path marks slot 0 as -1 and sets world.connected. mode 5 comes from the tile
     * collisions in moveAndCollide and mode 6 from expiry or animation end. Inactive calls skip
     * all effects.
     */
    public void performAction(boolean active, int mode, int dx, int dy, int tick) {
        if (active) {
            int[] counts = counterValues();
            int x;
            int y;
            // Picks the effect origin from the counterValues rectangle: the facing edge when slot
            // 26 is positive, otherwise index 0. It uses facingY when moving down, otherwise index
            // 1.
            if (this.state[26] <= 0) {
                if (this.state[16] > 0) {
                    x = counts[0];
                    y = facingY(counts);
                } else {
                    x = counts[0];
                    y = counts[1];
                }
            } else if (this.state[16] > 0) {
                x = facingX(counts);
                y = facingY(counts);
            } else {
                x = facingX(counts);
                y = counts[1];
            }
            // Kind 6 in phase 0 stores its damage, stops all motion, shifts by dx/dy, enters phase
            // 1 and starts the sprite animation, then returns. A later call in phase 1 finishes
            // only once hasLanded() is true; any other phase returns.
            if (this.state[0] == 6) {
                if (this.state[20] == 0) {
                    this.state[30] = AnimatedSprite.world.getDamage(8);
                    this.state[19] = 0;
                    this.state[28] = 0;
                    this.state[26] = 0;
                    this.state[16] = 0;
                    this.state[14] = this.state[14] + dx;
                    this.state[15] = this.state[15] + dy;
                    this.state[20] = 1;
                    startSpriteAnim(1, AnimatedSprite.world.spriteSheets[25]);
                    int moveFlag = 0;
                    if (0 == 0) {
                        moveFlag = 0;
                    } else {
                        moveFlag = 1;
                    }
                    setMotion(7, moveFlag, 0, true);
                    if (this.state[0] == 6) {
                        AnimatedSprite.world.duration--;
                    }
                    if (AnimatedSprite.world.isFlagSet()) {
                        AnimatedSprite.world.vibrate(300);
                    }
                    AnimatedSprite.world.showMessage(10);
                    return;
                } else if (this.state[20] != 1 || !hasLanded()) {
                    return;
                }
            } else {
                // Kind 2 in phase 0 applies one last velocity step, stops, draws an impact frame
                // and enters phase 2. A later call finishes only in phase 2 after hasLanded().
                if (this.state[0] == 2) {
                    if (this.state[20] == 0) {
                        this.state[30] = AnimatedSprite.world.getDamage(7);
                        this.state[14] = this.state[14] + GameScreen.same(this.state[26]);
                        this.state[15] = this.state[15] + GameScreen.same(this.state[16]);
                        this.state[26] = 0;
                        this.state[16] = 0;
                        this.state[20] = 2;
                        setAnimation(8, false);
                        AnimatedSprite.world.drawFrame(2, GameScreen.fromFixed(this.state[14]), GameScreen.fromFixed(this.state[15]), GameScreen.scaleToScreen(24), GameScreen.scaleToScreen(24), 2);
                        if (AnimatedSprite.world.isFlagSet()) {
                            AnimatedSprite.world.vibrate(300);
                            return;
                        }
                        return;
                    } else if (this.state[20] != 2) {
                        return;
                    } else {
                        if (!hasLanded()) {
                            return;
                        }
                    }
                } else if (this.state[0] == 3) {
                    if (!hasLanded()) {
                        return;
                    }
                } else if (this.state[0] != 4) {
                    // Kind 18 advances one phase per call: phase 0 plays animation 24 and sets
                    // phase 4, phase 4 loops animation 25 and sets phase 5, and any later call
                    // tests rectangle 84 against the world for damage, spawns a bullet and
                    // finishes.
                    if (this.state[0] == 18) {
                        if (this.state[20] == 0) {
                            this.state[26] = 0;
                            this.state[16] = 0;
                            this.state[19] = 0;
                            setAnimation(24, false);
                            this.state[20] = 4;
                            return;
                        } else if (this.state[20] == 4) {
                            setAnimation(25, true);
                            this.state[20] = 5;
                            return;
                        } else {
                            // Fills counterValues with rectangle 84 and then shifts it by the
                            // position, so the overlap test runs in world coordinates.
                            getOwner().getRect(84, counterValues());
                            counterValues()[0] += GameScreen.fromFixed(this.state[14]);
                            counterValues()[1] += GameScreen.fromFixed(this.state[15]);
                            if (overlaps(AnimatedSprite.world.paletteCache, counterValues())) {
                                AnimatedSprite.world.takeDamage(this.state[30]);
                            }
                            AnimatedSprite.world.spawnBullet(x, y, 1);
                        }
                    } else if (this.state[0] == 0 || this.state[0] == 1 || this.state[0] == 8) {
                        AnimatedSprite.world.spawnParticle(x, y);
                    } else if (this.state[0] == 10 || this.state[0] == 9 || this.state[0] == 11 || this.state[0] == 12 || this.state[0] == 13 || this.state[0] == 15 || this.state[0] == 16 || this.state[0] == 17 || this.state[0] == 19 || this.state[0] == 24 || this.state[0] == 25) {
                        AnimatedSprite.world.spawnBullet(x, y, 1);
                    }
                } else if (!hasLanded()) {
                    if (mode != 5) {
                        if (mode != 7) {
                            return;
                        }
                    }
                    if (getAnimation() == 13 || getAnimation() == 15 || getAnimation() == 16 || getAnimation() == 14) {
                        if (mode == 7) {
                            this.state[14] = this.state[14] + GameScreen.same(this.state[26]);
                            this.state[15] = this.state[15] + GameScreen.same(this.state[16]);
                        }
                        this.state[26] = 0;
                        this.state[16] = 0;
                        this.state[19] = 0;
                        setAnimation((getAnimation() - 13) + 17, false);
                        return;
                    }
                    advanceFrames();
                    return;
                }
            }
            this.state[0] = -1;
            AnimatedSprite.world.connected = true;
            return;
        }
        // An inactive kind 6 still in phase 0 never reached its active branch, so world.duration
        // is decremented here instead.
        if (this.state[0] == 6 && this.state[20] == 0) {
            AnimatedSprite.world.duration--;
        }
        this.state[0] = -1;
        AnimatedSprite.world.connected = true;
    }

    /**
     * Applies per-kind steering, then moves the sprite by its velocity; nothing happens while
     * motion state 27 is 0. Because the old position is saved into slots 22/23 before the move,
     * moveAndCollide can undo and replay the step.
     */
    public void steerTowardTarget(int tick) {
        if (this.state[27] != 0) {
            int action = this.state[0];
            boolean turn = false;
            int speed = 0;
            int animBase = 0;
            int turnRate = 0;
            switch (action) {
                // Kind 2 accelerates along heading slot 25 until phase 2, the phase in which
                // performAction has stopped it.
                case 2:
                    if (this.state[20] != 2) {
                        this.state[26] += GameScreen.mulFixed2(GameScreen.cosFixed(this.state[25]), GameScreen.same(world.getWidthUnits(8192)));
                        this.state[16] += -GameScreen.mulFixed2(GameScreen.sinFixed(this.state[25]), GameScreen.same(world.getWidthUnits(8192)));
                    }
                    break;
                // Kind 15: slot 33 grows each tick, so the x speed falls linearly from a
                // world-scaled start. The y speed closes the gap to world.getCenterX(), capped at
                // scaled 8192, and is 0 whenever that gap is negative.
                case 15: {
                    this.state[33] += GameScreen.same(world.getHeightUnits(2048));
                    this.state[26] = world.getHeightUnits(49152) - this.state[33];
                    int centerX = world.getCenterX() - this.state[15];
                    int vy = 0;
                    if (centerX != 0) {
                        int scaleToScreen = GameScreen.scaleToScreen(8192);
                        if (Math.abs(centerX) < GameScreen.scaleToScreen(8192)) {
                            scaleToScreen = Math.abs(centerX);
                        }
                        if (centerX < 0) {
                            scaleToScreen = 0;
                        }
                        vy = scaleToScreen;
                    }
                    this.state[16] = vy;
                    break;
                }
                // Kinds 19 and 24 use slot 21 as a lifetime and slot 34 as a retarget delay. When
                // the delay runs out they set the speed and turn rate for the homing step below.
                // Kind 19 toggles slot 33 between 0 and 1, while kind 24 counts it up.
                case 19:
                    this.state[33] = (this.state[33] + 1) % 2;
                    if (this.state[21] > 0) {
                        this.state[21] = this.state[21] - GameScreen.one();
                        this.state[34] = this.state[34] - GameScreen.one();
                        if (this.state[34] <= 0) {
                            speed = world.getHeightUnits(20480);
                            animBase = 1;
                            turnRate = 502;
                            turn = true;
                        }
                    }
                    break;
                case 24:
                    this.state[33] = this.state[33] + 1;
                    if (this.state[21] > 0) {
                        this.state[21] = this.state[21] - GameScreen.one();
                        this.state[34] = this.state[34] - GameScreen.one();
                        if (this.state[34] <= 0) {
                            animBase = 15;
                            turnRate = 1005;
                            speed = world.getHeightUnits(24576);
                            turn = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            if (turn) {
                this.state[24] = speed;
                // turn the heading toward the target by at most turnRate, wrapping at a full circle (25735)
                int diff = GameScreen.atan2Fixed(world.getBaseY() - this.state[14], world.getCenterX() - this.state[15]) - this.state[25];
                int turnStep = GameScreen.same(turnRate);
                // The clamp keeps the last turn from overshooting the target heading.
                if (Math.abs(diff) < turnStep) {
                    turnStep = Math.abs(diff);
                }
                // 12867 is half of the 25735 wrap. A difference between 0 and that half turns
                // positive, a larger positive one turns negative, and differences down to minus
                // that half turn negative, so the turn takes the shorter way. Example: a
                // difference of 20000 turns negative and wraps.
                if (diff >= 0 ? diff > 0 && diff > 12867 : diff > -12867) {
                    turnStep *= -1;
                }
                this.state[25] = (this.state[25] + turnStep + 25735) % 25735;
                // Velocity is rebuilt from the new heading and slot 24 speed. The y component is
                // negated, so a positive angle moves up.
                this.state[26] = GameScreen.mulFixed2(GameScreen.cosFixed(this.state[25]), this.state[24]);
                this.state[16] = GameScreen.mulFixed2(GameScreen.sinFixed(this.state[25]), -this.state[24]);
                setAnimation(animBase + scaleAngle(this.state[25], 16), true);
                // Restarts the retarget delay so the next homing turn waits until slot 34 counts
                // down again.
                this.state[34] = GameScreen.sameValue(0);
            }
            // Slot 17 holds the previous y speed; zeroing it once the y speed is zero keeps the
            // average below from carrying old motion.
            if (this.state[16] == 0 && this.state[17] != 0) {
                this.state[17] = 0;
            }
            // The saved position is what moveAndCollide restores before it replays this step
            // against tiles.
            this.state[22] = this.state[14];
            this.state[23] = this.state[15];
            this.state[14] = this.state[14] + GameScreen.same(this.state[26]);
            // Vertical movement uses the mean of the current and previous y speed; for example 100
            // and 60 move by the same() of 80.
            this.state[15] = this.state[15] + GameScreen.same((this.state[16] + this.state[17]) / 2);
            switch (action) {
                case 16:
                    // Kind 16 picks its animation from the direction of travel: 5 below 6433, 12
                    // above 19300, and a linear share in between. Example: an angle of 12866 gives
                    // 4 + 8*6433/12867 = 4 + 3 = 7.
                    int atan2Fixed = GameScreen.atan2Fixed(this.state[14] - this.state[22], this.state[15] - this.state[23]);
                    if (atan2Fixed < 6433) {
                        setAnimation(5, true);
                        return;
                    } else if (atan2Fixed > 19300) {
                        setAnimation(12, true);
                        return;
                    } else {
                        int anim = 4;
                        if (19300 != 6433) {
                            anim = 4 + (12 - 4) * (atan2Fixed - 6433) / (19300 - 6433);
                        }
                        setAnimation(anim, true);
                        return;
                    }
                case 18:
                    // Kind 18 in phase 5 counts slot 34 down, switching once to animation 26 at
                    // sameValue(16). At zero it calls performAction, which in phase 5 does the hit
                    // test and finishes.
                    if (this.state[20] == 5) {
                        this.state[34] = this.state[34] - GameScreen.one();
                        if (this.state[34] <= GameScreen.sameValue(16) && getAnimation() != 26) {
                            setAnimation(26, true);
                            return;
                        } else if (this.state[34] <= 0) {
                            performAction(true, 6, 0, 0, tick);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Undoes the move made by steerTowardTarget and redoes it. Sprites with attribute 2 equal to 1
     * in phase 0 step through tiles; all others take one plain step. It then updates gravity and
     * the speed cap, removes sprites that leave the screen, and resolves the action when the
     * animation ends.
     */
    public void moveAndCollide(int altTick, int tick) {
        if (this.state[27] != 0) {
            if (this.state[29] != 0) {
                // A nonzero slot 29 makes the collision callbacks use altTick instead of tick.
                tick = altTick;
            }
            this.state[14] = this.state[22];
            this.state[15] = this.state[23];
            int x = this.state[14];
            int y = this.state[15];
            if (getAttribute(2) == 1 && this.state[20] == 0) {
                int stepX = GameScreen.same(this.state[26]);
                int stepY = GameScreen.same((this.state[16] + this.state[17]) / 2);
                // The step splits into getDistanceLevel() equal parts; integer division drops the
                // remainder, so stepX 1000 over 3 parts moves 999.
                int steps = GameScreen.getDistanceLevel(stepX, stepY);
                int dx = stepX / steps;
                int prevColumn = GameScreen.unitsFromScaled(x);
                int dy = stepY / steps;
                boolean hitFloor = false;
                for (int i = 0; i < steps; i++) {
                    y += dy;
                    x += dx;
                    int column = GameScreen.unitsFromScaled(x);
                    int row = GameScreen.unitsFromScaledAlt(y);
                    int tile = AnimatedSprite.world.getTileAt(column, row);
                    // Tiles 26 to 39 are floor: the sprite snaps to one unit above the top of the
                    // row. Kind 6 with bounces left in slot 33 instead takes slot 34 as its new y
                    // speed, spends one bounce and keeps stepping.
                    if (tile >= 26 && tile < 40) {
                        this.state[14] = x;
                        this.state[15] = GameScreen.scaledToFixed(row) - 1;
                        if (this.state[0] != 6 || this.state[33] <= 0) {
                            hitFloor = true;
                        } else {
                            y = this.state[15];
                            row = GameScreen.unitsFromScaled(y);
                            this.state[16] = this.state[34];
                            dy = this.state[16] / steps;
                            int[] state = this.state;
                            state[33] = state[33] - 1;
                        }
                    }
                    // On entering a new column, tiles 26 or 27 act as walls. Moving right snaps
                    // just left of the next column boundary, moving left just right of the current
                    // one, and the action resolves with mode 5.
                    if (prevColumn != column) {
                        int sideTile = AnimatedSprite.world.getTileAt(column, row);
                        if (column - prevColumn > 0) {
                            if (sideTile == 26 || sideTile == 27) {
                                this.state[14] = GameScreen.scaledToFixed(prevColumn + 1) - 1;
                                this.state[15] = y;
                                performAction(true, 5, 0, 0, tick);
                                return;
                            }
                        } else if (sideTile == 26 || sideTile == 27) {
                            this.state[14] = GameScreen.scaledToFixed(prevColumn) + 1;
                            this.state[15] = y;
                            performAction(true, 5, 0, 0, tick);
                            return;
                        }
                    }
                    // The floor hit resolves only after the wall test, so a wall snap takes
                    // priority within the same substep.
                    if (hitFloor) {
                        performAction(true, 5, 0, 0, tick);
                        return;
                    }
                    prevColumn = column;
                }
            } else {
                x = this.state[14] + GameScreen.same(this.state[26]);
                y = this.state[15] + GameScreen.same((this.state[16] + this.state[17]) / 2);
            }
            this.state[14] = x;
            this.state[15] = y;
            // Keeps the old y speed for the averaging, then adds gravity slot 19. Kind 9 has a
            // much lower fall-speed cap than the other kinds.
            this.state[17] = this.state[16];
            this.state[16] = this.state[16] + GameScreen.same(this.state[19]);
            if (this.state[0] == 9) {
                if (this.state[16] > AnimatedSprite.world.getHeightUnits(3072)) {
                    int[] state2 = this.state;
                    state2[16] = AnimatedSprite.world.getHeightUnits(3072);
                }
            } else if (this.state[16] > AnimatedSprite.world.getHeightUnits(73728)) {
                this.state[16] = AnimatedSprite.world.getHeightUnits(73728);
            }
            int screenX = GameScreen.fromFixed(this.state[14] - AnimatedSprite.world.scrollX);
            int screenY = GameScreen.fromFixed(this.state[15]);
            int[] bounds = bounds();
            // Off-screen removal is skipped while slot 21 is positive and for kind 15 moving
            // right. Otherwise it triggers on leaving left while moving left, passing 216 plus the
            // width while moving right, rising above the top only when gravity is zero, or falling
            // below 168. The inactive call finishes without effects.
            if (((this.state[0] != 15 || this.state[26] <= 0) && this.state[21] <= 0 && ((this.state[26] < 0 && screenX < -bounds[2]) || ((this.state[26] > 0 && screenX > bounds[2] + 216) || ((this.state[19] == 0 && screenY < (-bounds[3])) || screenY > 168))))) {
                performAction(false, 6, 0, 0, tick);
            } else if (advanceFrames() && getSubState() != 1) {
                if (this.state[0] != 4) {
                    performAction(true, 6, 0, 0, tick);
                } else if (getAnimation() == 14) {
                    setAnimation(18, false);
                } else if (getAnimation() == 16) {
                    setAnimation(20, false);
                } else if (getAnimation() == 15) {
                    setAnimation(19, false);
                } else if (getAnimation() == 13) {
                    setAnimation(17, false);
                } else {
                    performAction(true, 6, 0, 0, tick);
                }
            }
        }
    }
}
