/*
 * Holds one game object's integer state and slot objects, together with static text tables and
 * shared rectangle buffers that every instance uses through the shared GameCanvas in world.
 * Pickups are driven by updatePickup and projectiles by updateShot; the projectile path ends in
 * finishShot, which spawns effects and removes the actor. Removal sets state[0] to -1, and
 * finishShot also raises world.listDirty. Positions in state[14] and state[15] are fixed-point
 * world coordinates converted with GameCanvas.toPixels. Results written into static hitRect and
 * rectBuffer are overwritten by the next call, so callers must use them first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class Actor {
    /**
     * Four entries per actor type, read by getTypeProperty at state[0] * 4 + index; updateShot
     * treats entry 2 equal to 1 as a request for tile-stepped movement.
     */
    public static final short[] TYPE_PROPERTIES;
    /**
     * First entry number of each text group, which getText subtracts from the low 16 bits of an
     * id.
     */
    private static int[] textOffsets;
    private static short[] baseShorts;
    /**
     * Created on the first resetCache call and cleared on later ones.
     */
    private static Hashtable cache;
    private static Random random;
    private static int mode;
    /**
     * getLineCount reports its length, or 1 while it is null.
     */
    private static char[][] lines;
    private static int[] intTable;
    /**
     * Two chars per index, read by getCharPair at index * 2 and index * 2 + 1.
     */
    private static char[] charPairs;
    private static char[][][] textGroups;
    public static short[][] shortTables;
    public static MIDlet midlet;
    /**
     * Shared by all actors: getExtraRect copies into it and returns it, so each call overwrites
     * the previous result.
     */
    public static int[] rectBuffer;
    public static String appInfo;
    public static short[] frameShorts;
    public static short[] auxShorts;
    /**
     * The canvas every actor consults for tiles, the player rectangle, camera, scoring, damage and
     * sounds.
     */
    public static GameCanvas world;
    /**
     * Scratch rectangle that updatePickup fills with bounds and then shifts to world pixels before
     * the overlap test.
     */
    public static int[] hitRect;
    /**
     * Slot 0 is the actor type, with -1 meaning removed. Slots 14 and 15 hold the fixed-point
     * position, 26 and 16 the horizontal and vertical speed, 17 the previous vertical speed, 19
     * the vertical acceleration, 20 a phase and 21 a timer.
     */
    public int[] state;
    public Object[] slots;

    public void updatePickup(int time) {
        // Types 8 and above advance their animation on every update.
        if (this.state[0] >= 8) {
            advance();
        }
        fillBounds(hitRect, 0);
        if (this.state[21] <= 0) {
            // state[20] is the vertical speed, raised each frame by a scaled gravity amount while
            // the timer in state[21] is not running.
            this.state[20] += GameCanvas.scaleStep(Actor.world.scaleSpeed(4096));
            int step;
            // The probe step has the sign of the speed, so the loop below tests one fixed unit at
            // a time in the direction of travel.
            if (this.state[20] <= 0) {
                step = -4096;
            } else {
                step = 4096;
            }
            // Falling below pixel row 168 or passing the camera's left edge marks the pickup
            // removed, but the rest of this frame still runs.
            if (GameCanvas.toPixels(this.state[15]) > 168
                    || GameCanvas.toPixels(this.state[14] - Actor.world.cameraX) + hitRect[2] < 0) {
                this.state[0] = -1;
            }
            int offset;
            // fall until a solid tile is reached
            for (offset = 0; Math.abs(offset) <= Math.abs(this.state[20]); offset += step) {
                int tile = Actor.world.tileAt(GameCanvas.toTileX(this.state[14]),
                        GameCanvas.toTileY(this.state[15] + offset + step));
                // Tiles numbered 20 or more are candidates. While world.holdState is non-negative
                // all of them stop the fall; otherwise only 20 to 39 do, and tiles from 40 up are
                // fallen through. Breaking keeps offset at the last free position.
                if (tile >= 20) {
                    if (Actor.world.holdState >= 0) {
                        this.state[20] = 0;
                        break;
                    }
                    if (tile < 40) {
                        this.state[20] = 0;
                        break;
                    }
                }
            }
            this.state[15] += offset;
            // Collection needs an unblocked, idle world and a pickup that is not moving up.
            if (!Actor.world.blocked && !Actor.world.isBusy() && this.state[20] >= 0) {
                // Converts the bounds to world pixels so they can be compared with
                // world.playerRect.
                hitRect[0] += GameCanvas.toPixels(this.state[14]);
                hitRect[1] += GameCanvas.toPixels(this.state[15]);
                int hit = 0;
                if (intersects(Actor.world.playerRect, hitRect)) {
                    hit = 1;
                }
                if (hit == 1) {
                    // The reward comes from the world for this type. Types 0 to 4 play sound 20
                    // plus the type, type 5 plays 13, and every other type plays 9.
                    this.state[22] = Actor.world.itemValue(this.state[0]);
                    this.state[20] = 0;
                    GameCanvas canvas;
                    int sound;
                    if (this.state[0] >= 0 && this.state[0] <= 4) {
                        canvas = Actor.world;
                        sound = 20 + (this.state[0] - 0);
                    } else if (this.state[0] == 5) {
                        canvas = Actor.world;
                        sound = 13;
                    } else {
                        sound = 9;
                        canvas = Actor.world;
                    }
                    canvas.playSound(sound);
                    // Types 0 to 4 add gems, 5 adds health and 6 grants a power-up. Type 7 forces
                    // a score of 1000 and sets a 16-tick timer; types above 7 add their own value
                    // as score.
                    if (this.state[0] > 4) {
                        if (this.state[0] != 5) {
                            if (this.state[0] != 6) {
                                if (this.state[0] == 7) {
                                    this.state[22] = 1000;
                                    this.state[21] = GameCanvas.toTicks(16);
                                }
                                Actor.world.addScore(this.state[22]);
                            } else {
                                Actor.world.grantPowerUp();
                            }
                        } else {
                            int amount = this.state[22];
                            Actor.world.addHealth(amount);
                        }
                    } else {
                        Actor.world.addGems(this.state[22]);
                    }
                    int[] target;
                    int index;
                    int value;
                    // Types above 7 start a 16-tick timer that switches them to the rising branch
                    // below. All lower types, including 7 whose timer was just set, are removed at
                    // once.
                    if (this.state[0] > 7) {
                        target = this.state;
                        index = 21;
                        value = GameCanvas.toTicks(16);
                    } else {
                        value = -1;
                        target = this.state;
                        index = 0;
                    }
                    target[index] = value;
                    return;
                }
            }
            return;
        }
        // Rising phase: the timer counts down by the frame delta while y decreases by a scaled
        // 8192 each frame, and the pickup is removed when the timer runs out.
        this.state[21] -= GameCanvas.frameDelta();
        this.state[15] -= GameCanvas.scaleStep(Actor.world.scaleSpeed(8192));
        if (this.state[21] <= 0) {
            this.state[0] = -1;
        }
    }

    /**
     * With hit false the actor is just removed. With hit true an impact point is taken from the
     * bounds corner facing the motion: the right edge when state[26] > 0, otherwise the left, and
     * the bottom when state[16] > 0, otherwise the top. Types 6, 2, 4 and 18 move through phases
     * over several calls and return early until their animation ends; other types spawn a spark or
     * effect and are removed immediately.
     */
    public void finishShot(boolean hit, int cause, int offsetX, int offsetY, int arg) {
        if (hit) {
            int[] bounds = getBounds();
            int x;
            int y;
            if (state[26] <= 0) {
                if (state[16] > 0) {
                    x = bounds[0];
                    y = bottom(bounds);
                } else {
                    x = bounds[0];
                    y = bounds[1];
                }
            } else if (state[16] > 0) {
                x = right(bounds);
                y = bottom(bounds);
            } else {
                x = right(bounds);
                y = bounds[1];
            }
            if (state[0] != 6) {
                if (state[0] != 2) {
                    if (state[0] != 4) {
                        GameCanvas canvas;
                        // Type 18 needs three calls. Phase 0 stops it and sets animation -1
                        // unlooped, phase 4 sets the same animation looped, and the next call
                        // hurts the player with state[30] if its world bounds overlap the player
                        // rectangle.
                        if (state[0] == 18) {
                            if (state[20] == 0) {
                                state[26] = 0;
                                state[16] = 0;
                                state[19] = 0;
                                setAnimation(-1, false);
                                state[20] = 4;
                                return;
                            }
                            if (state[20] == 4) {
                                setAnimation(-1, true);
                                state[20] = 5;
                                return;
                            }
                            getSprite().computeBounds(-1, getBounds());
                            getBounds()[0] += GameCanvas.toPixels(state[14]);
                            getBounds()[1] += GameCanvas.toPixels(state[15]);
                            if (intersects(Actor.world.playerRect, getBounds())) {
                                Actor.world.hurtPlayer(state[30]);
                            }
                            canvas = Actor.world;
                            canvas.spawnEffect(x, y, 1);
                        } else {
                            int kind = state[0];
                            // Types 0, 1 and 8 get a spark and the listed types get effect 1; any
                            // other type is removed without a visual.
                            if (kind == 0 || kind == 1 || kind == 8) {
                                Actor.world.spawnSpark(x, y);
                            } else if (kind == 10 || kind == 9 || kind == 11 || kind == 13 || kind == 17 || kind == 24
                                    || kind == 25) {
                                canvas = Actor.world;
                                canvas.spawnEffect(x, y, 1);
                            }
                        }
                    } else if (!isAnimationFinished()) {
                        // Before its animation ends, type 4 reacts only to causes 5 and 7.
                        // Variants 9 to 12 stop and play animations 13 to 16 (variant 11 gives
                        // 15); other variants just advance.
                        if (cause != 5 && cause != 7) {
                            return;
                        }
                        if (getVariant() != 9 && getVariant() != 11 && getVariant() != 12 && getVariant() != 10) {
                            advance();
                            return;
                        }
                        // Cause 7 commits the last frame's movement before the speeds are zeroed.
                        if (cause == 7) {
                            state[14] += GameCanvas.scaleStep(state[26]);
                            state[15] += GameCanvas.scaleStep(state[16]);
                        }
                        state[26] = 0;
                        state[16] = 0;
                        state[19] = 0;
                        setAnimation(13 + (getVariant() - 9), false);
                        return;
                    }
                } else {
                    // First impact of type 2: it takes damage value 7, applies its pending move,
                    // stops, plays animation 8 and emits particles at its pixel position. Removal
                    // waits until phase 2's animation finishes.
                    if (state[20] == 0) {
                        state[30] = Actor.world.getDamage(7);
                        state[14] += GameCanvas.scaleStep(state[26]);
                        state[15] += GameCanvas.scaleStep(state[16]);
                        state[26] = 0;
                        state[16] = 0;
                        state[20] = 2;
                        setAnimation(8, false);
                        Actor.world.spawnParticles(2, GameCanvas.toPixels(state[14]), GameCanvas.toPixels(state[15]),
                                GameCanvas.toFixed(24), GameCanvas.toFixed(24), 2);
                        return;
                    }
                    if (state[20] != 2 || !isAnimationFinished()) {
                        return;
                    }
                }
            } else {
                // First impact of a bomb: it takes damage value 8, clears its speeds and
                // acceleration, shifts by the given offset, enters phase 1, stores
                // world.actors[25] in slot 1, starts action 6 and plays sound 10. It is removed on
                // a later call once the animation ends.
                if (state[20] == 0) {
                    state[30] = Actor.world.getDamage(8);
                    state[19] = 0;
                    state[28] = 0;
                    state[26] = 0;
                    state[16] = 0;
                    state[14] += offsetX;
                    state[15] += offsetY;
                    state[20] = 1;
                    setSlot(1, Actor.world.actors[25]);
                    int variant;
                    if (0 == 0) {
                        variant = 0;
                    } else {
                        variant = 1;
                    }
                    startAction(6, variant, 0, true);
                    if (state[0] == 6) {
                        Actor.world.bombCount--;
                    }
                    Actor.world.playSound(10);
                    return;
                }
                if (state[20] != 1 || !isAnimationFinished()) {
                    return;
                }
            }
            // Reached when an impact sequence is complete; listDirty tells the world its actor
            // list changed.
            state[0] = -1;
            Actor.world.listDirty = true;
            return;
        }
        // A bomb leaving without exploding is still in phase 0, so world.bombCount drops exactly
        // once on whichever path runs first.
        if (state[0] == 6 && state[20] == 0) {
            Actor.world.bombCount--;
        }
        state[0] = -1;
        Actor.world.listDirty = true;
    }

    public void updateShot(int primary, int secondary) {
        // Only actors with state[27] set move. When state[29] is set, primary replaces secondary
        // in every finishShot call.
        if (this.state[27] != 0) {
            if (this.state[29] != 0) {
                secondary = primary;
            }
            // Each frame starts from the position saved in state[22] and state[23].
            this.state[14] = this.state[22];
            this.state[15] = this.state[23];
            int x = this.state[14];
            int y = this.state[15];
            if (getTypeProperty(2) == 1 && this.state[20] == 0) {
                // walk the movement in small steps and stop at solid tiles
                int moveX = GameCanvas.scaleStep(this.state[26]);
                // Vertical motion uses the average of the current and previous vertical speed.
                int moveY = GameCanvas.scaleStep((this.state[16] + this.state[17]) / 2);
                int steps = GameCanvas.stepCount(moveX, moveY);
                int totalY = moveY;
                int stopped = 0;
                int step = 0;
                // The move is split into steps equal parts by integer division, so any remainder
                // is dropped; steps must not be zero.
                int stepX = moveX / steps;
                int tileX = GameCanvas.toTileX(x);
                int stepY = totalY / steps;
                while (true) {
                    int prevTileX = tileX;
                    if (step >= steps) {
                        break;
                    }
                    x += stepX;
                    tileX = GameCanvas.toTileX(x);
                    y += stepY;
                    int tileY = GameCanvas.toTileY(y);
                    int tile = Actor.world.tileAt(tileX, tileY);
                    // Tiles 26 to 39 act as ground: y is set one unit above the tile's coordinate.
                    // A type 6 actor with bounces left in state[33] takes state[34] as its new
                    // vertical speed and continues, using one bounce; anything else is marked
                    // stopped.
                    if (tile >= 26 && tile < 40) {
                        this.state[14] = x;
                        this.state[15] = GameCanvas.tileToCoord(tileY) - 1;
                        if (this.state[0] == 6 && this.state[33] > 0) {
                            // bounce off the ground
                            y = this.state[15];
                            tileY = GameCanvas.toTileY(y);
                            this.state[16] = this.state[34];
                            stepY = this.state[16] / steps;
                            this.state[33]--;
                        } else {
                            stopped = 1;
                        }
                    }
                    // Only when the step enters a new column are tiles 26 and 27 treated as walls.
                    // x is clamped just inside the old column on the side of travel, and the shot
                    // finishes with cause 5.
                    if (prevTileX != tileX) {
                        int sideTile = Actor.world.tileAt(tileX, tileY);
                        if (tileX - prevTileX <= 0) {
                            if (sideTile == 26 || sideTile == 27) {
                                this.state[14] = GameCanvas.tileToCoord(prevTileX) + 1;
                                this.state[15] = y;
                                finishShot(true, 5, 0, 0, secondary);
                                return;
                            }
                        } else if (sideTile == 26 || sideTile == 27) {
                            this.state[14] = GameCanvas.tileToCoord(prevTileX + 1) - 1;
                            this.state[15] = y;
                            finishShot(true, 5, 0, 0, secondary);
                            return;
                        }
                    }
                    // Landing is acted on after the wall test, so a wall hit in the same step
                    // takes precedence.
                    if (stopped == 1) {
                        finishShot(true, 5, 0, 0, secondary);
                        return;
                    }
                    step++;
                }
            } else {
                // Shots without tile stepping move freely through tiles.
                x = this.state[14] + GameCanvas.scaleStep(this.state[26]);
                y = this.state[15] + GameCanvas.scaleStep((this.state[16] + this.state[17]) / 2);
            }
            this.state[14] = x;
            this.state[15] = y;
            // The old vertical speed is saved before acceleration is applied, so the next frame
            // can average the two.
            this.state[17] = this.state[16];
            this.state[16] += GameCanvas.scaleStep(this.state[19]);
            int[] target;
            GameCanvas canvas;
            int limit;
            // Vertical speed is capped at the scaled value of 73728, or 3072 for type 9.
            if (this.state[0] != 9) {
                if (this.state[16] > Actor.world.scaleSpeed(73728)) {
                    target = this.state;
                    canvas = Actor.world;
                    limit = 73728;
                    target[16] = canvas.scaleSpeed(limit);
                }
            } else if (this.state[16] > Actor.world.scaleSpeed(3072)) {
                limit = 3072;
                target = this.state;
                canvas = Actor.world;
                target[16] = canvas.scaleSpeed(limit);
            }
            int screenX = GameCanvas.toPixels(this.state[14] - Actor.world.cameraX);
            int screenY = GameCanvas.toPixels(this.state[15]);
            int[] area = getWorldBounds();
            // Unless it is type 15 moving right, a shot whose timer has expired is removed
            // silently when it is past the left edge while moving left, past 180 plus its width
            // while moving right, above the top with zero acceleration, or below row 168.
            if ((this.state[0] != 15 || this.state[26] <= 0) && this.state[21] <= 0
                    && (this.state[26] < 0 && screenX < -area[2]
                    || this.state[26] > 0 && screenX > area[2] + 180 || this.state[19] == 0 && screenY < -area[3]
                    || screenY > 168)) {
                finishShot(false, 6, 0, 0, secondary);
                return;
            }
            // When the animation completes and the loop mode is not 1, type 4 variants 9 to 12
            // switch to their closing animations 13 to 16; every other case finishes as a hit with
            // cause 6.
            if (advance() && getLoopMode() != 1) {
                if (this.state[0] == 4) {
                    if (getVariant() == 10) {
                        setAnimation(14, false);
                        return;
                    }
                    if (getVariant() == 12) {
                        setAnimation(16, false);
                        return;
                    }
                    if (getVariant() == 11) {
                        setAnimation(15, false);
                        return;
                    }
                    if (getVariant() == 9) {
                        setAnimation(13, false);
                        return;
                    }
                }
                finishShot(true, 6, 0, 0, secondary);
                return;
            }
        }
    }

    public static void loadDefaultTable() {
        loadShorts(201,
                "");
    }

    public static void setMode(int mode) {
        Actor.mode = mode;
    }

    public Actor() {}

    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        this();
    }

    public Actor(Actor source, int index, boolean flag) {
        this();
        initFrom(source, index, flag, 0, 0, null);
    }

    /**
     * Copies from the world actor at sourceIndex, shifting the offsets by 7 and 2.
     */
    public Actor(int sourceIndex, int offsetX, int offsetY) {
        this(false, false, false, false, false, false, false, false, false, false);
        initFrom(world.actors[sourceIndex], 0, true, 7 + offsetX, 2 + offsetY, null);
    }

    public Actor(int type, int offsetX, int offsetY, boolean flag) {
        this(type, 1 + offsetX, 0 + offsetY, false, false);
        state[87] = 0;
        state[24] = 0;
        initAction(3, 1, 0);
    }

    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        this(10, 7, 3, false, false);
        state[24] = 1;
        state[60] = 0;
        initAction(pickAction(), 1, 0);
    }

    public Actor(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9) {
        this(8, 0, 0, false, false);
        state[24] = 0;
        state[19] = 0;
        initAction(0, 1, 0);
    }

    public Actor(boolean flag1, boolean flag2) {
        this(0, 0, 0, false);
        state[24] = 0;
        state[52] = world.lookupValue(0);
        state[18] = 1;
        initAction(-1, 1, 0);
    }

    public Actor(boolean flag1, boolean flag2, boolean flag3) {
        this(5, 0, 0, false);
        state[24] = 0;
        initAction(3, 1, 0);
    }

    /**
     * Table layout: 3 header shorts, then data[1] records of 7 shorts, then two shorts per frame
     * (a part offset and a part count), with parts of 3 shorts each. With data[1] = 2, frame 1's
     * pair starts at 19, and part 2 field 1 lies at that offset plus 7.
     */
    public int getFrameValue(int frame, int part, int field) {
        short[] data = getAngleTable();
        return data[data[indexOffset(data) + frame * 2 + 0] + part * 3 + field];
    }

    public int getFrameCount(int frame) {
        short[] data = getAngleTable();
        return data[indexOffset(data) + frame * 2 + 1];
    }

    /**
     * Requires state[0] to be non-negative, since removed actors with -1 would index before the
     * table.
     */
    public int getTypeProperty(int index) {
        return TYPE_PROPERTIES[state[0] * 4 + index];
    }

    /**
     * Keeps the previous state in state[37] and stores the duration as ticks in state[38].
     */
    public void changeState(int newState, int duration) {
        state[37] = state[36];
        state[36] = newState;
        state[38] = GameCanvas.toTicks(duration);
    }

    public void setMovement(int kind, int param, int distance, int extra) {
        state[77] = kind;
        state[78] = param;
        state[79] = GameCanvas.toFixed(distance);
        state[80] = extra;
    }

    /**
     * Two-deep history: the current phase moves to state[49] before the new one is stored.
     */
    public void pushPosHistory(int phase) {
        state[49] = state[48];
        state[48] = phase;
    }

    /**
     * Allocates only the slots; state stays null until a caller assigns it.
     */
    public Actor(int arraySize) {
        slots = new Object[arraySize];
    }

    /**
     * Measuring runs the same renderText routine with null graphics and a zero position, returning
     * its result.
     */
    public int measureText(char[] text) {
        return renderText(null, text, 0, text.length, 0, 0, 0);
    }

    public int measureText(char[] text, int start, int length) {
        return renderText(null, text, start, length, 0, 0, 0);
    }

    public int drawText(ScaledGraphics graphics, char[] text, int x, int y, int anchor) {
        return renderText(graphics, text, 0, text.length, x, y, anchor);
    }

    public void drawText(ScaledGraphics graphics, String text, int x, int y, int anchor) {
        char[] chars = text.toCharArray();
        drawText(graphics, chars, 0, chars.length, x, y, anchor);
    }

    public void drawText(ScaledGraphics graphics, char[] text, int start, int length, int x, int y, int anchor) {
        renderText(graphics, text, start, length, x, y, anchor);
    }

    public void drawSprite(ScaledGraphics graphics, int x, int y, int anchor) {
        getSprite().drawFrame(graphics, getFrame(), -1, x, y, anchor);
    }

    /**
     * Six shorts per box starting at index * 6; the byte index limits addressable boxes to 0
     * through 127.
     */
    public void setBox(byte index, short first, short second, short third, short fourth, short fifth, short sixth) {
        int base = index * 6;
        getBoxData()[base + 0] = first;
        getBoxData()[base + 1] = second;
        getBoxData()[base + 2] = third;
        getBoxData()[base + 3] = fourth;
        getBoxData()[base + 4] = fifth;
        getBoxData()[base + 5] = sixth;
    }

    /**
     * Slot 1 holds the texts and slot 2 their values as parallel arrays sharing one index.
     */
    public void setTextEntry(int index, char[][] text, int value) {
        ((char[][][]) getSlot(1))[index] = text;
        ((int[]) getSlot(2))[index] = value;
    }

    public void setIndexValue(int index, int value) {
        ((int[]) getSlot(3))[index] = value;
    }

    public int getEntryValue(int index) {
        return ((int[]) getSlot(2))[index];
    }

    public int getCurrentEntryValue() {
        return ((int[]) getSlot(2))[getCurrentIndex()];
    }

    /**
     * Expects slots[0] to be an Object[] whose first element is an int[].
     */
    public int getFirstValue() {
        return ((int[]) ((Object[]) slots[0])[0])[0];
    }

    /**
     * Keeps the low 14 bits of the second primary int.
     */
    public int getFrameId() {
        return getPrimaryInts()[1] & 0x3fff;
    }

    public int getTableIndex() {
        return indexWithin(getGlyphPages().length);
    }

    /**
     * Rectangles are {x, y, width, height}. The shift halves and rounds down, so {0, 4, 0, 7}
     * gives 4 + 3 = 7.
     */
    public static int centerY(int[] rect) {
        return rect[1] + (rect[3] >> 1);
    }

    public static int centerX(int[] rect) {
        return rect[0] + (rect[2] >> 1);
    }

    public static int right(int[] rect) {
        return rect[0] + rect[2];
    }

    public static int bottom(int[] rect) {
        return rect[1] + rect[3];
    }

    public static int top(int[] rect) {
        return rect[1];
    }

    public static int left(int[] rect) {
        return rect[0];
    }

    public static int getMode() {
        return mode;
    }

    public static int[] newRect() {
        return new int[4];
    }

    public int[] getExtraRect() {
        // Copies state[82] through state[85].
        System.arraycopy(state, 82, rectBuffer, 0, 4);
        return rectBuffer;
    }

    /**
     * Returns the same array getBounds supplies, rewritten in place into world pixels.
     */
    private int[] getWorldBounds() {
        int[] bounds = getBounds();
        fillBounds(bounds, 0);
        int[] result = bounds;
        result[0] += GameCanvas.toPixels(state[14]);
        result[1] += GameCanvas.toPixels(state[15]);
        return result;
    }

    public int aimAt(int offsetX, int offsetY) {
        // The angle runs from the actor's position plus the offset to the world target, with an
        // extra vertical offset, and is cached in state[59].
        state[59] = GameCanvas.angleTo(world.targetX() - (state[14] + offsetX),
                world.targetY() - (state[15] + offsetY) + GameCanvas.targetOffsetY());
        return state[59];
    }

    public int getFrameValue(int frame, int part) {
        return getFrameValue(frame, part, 0);
    }

    public static void init(MIDlet midlet, String appInfo) {
        Actor.midlet = midlet;
        Actor.appInfo = appInfo;
    }

    public Actor(short[] data, int[] values, Sprite[] frames) {
        this(data, values, frames, false);
    }

    public static int indexOffset(short[] data) {
        // Skips the 3 header shorts and data[1] records of 7 shorts to reach the per-frame index
        // pairs.
        return 3 + data[1] * 7;
    }

    public static int dataOffset(short[] data) {
        // Also skips data[2] index pairs of 2 shorts.
        return 3 + data[1] * 7 + data[2] * 2;
    }

    public static int indexOfChars(char[] chars) {
        return "".indexOf(new String(chars));
    }

    public static char[] charArrayAt(int index) {
        return new char[]{"".charAt(index)};
    }

    public static int getLineCount() {
        if (lines != null) {
            return lines.length;
        }
        return 1;
    }

    public static void resetCache() {
        // Creates the table lazily the first time, then reuses it; the canvas cache is cleared in
        // both cases.
        if (cache == null) {
            cache = new Hashtable<>();
        } else {
            cache.clear();
        }
        GameCanvas.clearCache();
    }

    public void resetAnimState() {
        // Clears entries 2 and 7 of the primary int array.
        int[] animState = getPrimaryInts();
        animState[2] = 0;
        animState[7] = 0;
    }

    public static char[] getCharPair(int index) {
        // Returns a new two-char array each call, or null before the pairs are loaded.
        if (charPairs != null) {
            return new char[]{charPairs[index * 2], charPairs[index * 2 + 1]};
        }
        return null;
    }

    // the high 16 bits select the group, the low 16 bits the entry
    public static char[] getText(int id) {
        // Negative ids and entries outside the group return null. For id 0x00020005 with
        // textOffsets[2] = 3, group 2, entry 2 is returned.
        if (id >= 0) {
            int group = id >>> 16;
            int entry = (id & 0xffff) - textOffsets[group];
            char[][] texts = textGroups[group];
            if (entry >= 0 && entry < texts.length) {
                return texts[entry];
            }
        }
        return null;
    }

    /**
     * Uses two slots and twelve state ints; count is raised to at least 1, so slot 1 always has
     * room for one six-short box.
     */
    public Actor(int count, boolean flag1, boolean flag2) {
        this(2);
        state = new int[12];
        if (count < 1) {
            count = 1;
        }
        setSlot(1, new short[count * 6]);
        state[10] = 1;
    }

    public static void repaintNow(Canvas canvas) {
        // Any Throwable from the canvas is swallowed, so a failed repaint never reaches the
        // caller.
        try {
            if (canvas.isShown()) {
                canvas.serviceRepaints();
            }
            return;
        } catch (Throwable ignored) {
            return;
        }
    }

    public static boolean exists(String name) {
        name.length();
        return false;
    }

    // blends two packed RGB colours by the position of value between min and max
    public static int blendColor(int from, int to, int min, int value, int max) {
        // weight runs from 0 to 256 for values between min and max; max must differ from min. With
        // min 0, value 5 and max 10, weight is 128, giving the midpoint.
        int weight = 256 * (value - min) / (max - min);
        // Two channels share each masked word, 8 bits apart, so multiplying by a weight up to 256
        // cannot spill into the neighbouring channel. The shifted word carries alpha and green,
        // the plain one red and blue.
        int fromHigh = from >> 8 & 0xff00ff;
        int fromLow = from & 0xff00ff;
        return (fromHigh + (((to >> 8 & 0xff00ff) - fromHigh) * weight >> 8) & 0xff00ff) << 8
                | fromLow + (((to & 0xff00ff) - fromLow) * weight >> 8) & 0xff00ff;
    }

    private static int wrapAngle(int angle, int steps) {
        // Adds half a sector and one full period before the modulo so small negative angles wrap,
        // then scales to a sector number from 0 to steps - 1.
        return (angle + 25735 / steps / 2 + 25735) % 25735 * steps / 25735;
    }

    public static DataInputStream openResource(String path) {
        // A missing resource leaves a wrapper around null, which fails only when read.
        InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
        return new DataInputStream(resourceAsStream);
    }

    public static HttpConnection openConnection() throws IOException {
        return (HttpConnection) Connector.open(midlet.getAppProperty("").trim());
    }

    public static Asset loadAsset(String path) {
        // Any exception while loading yields null.
        try {
            return Asset.load(path);
        } catch (Exception e) {
            return null;
        }
    }

    public int getVariant() {
        return state[4];
    }

    public final Object getSlot(int index) {
        return slots[index];
    }

    public static int randomBelow(int limit) {
        return randomBetween(0, limit);
    }

    public static char[] getLine(int index) {
        // Unlike getLineCount, this does not check for null lines.
        return lines[index];
    }

    public char[] getPrimaryChars() {
        return (char[]) getSlot(4);
    }

    public char[] getSecondaryChars() {
        return (char[]) getSlot(5);
    }

    public int[] getIndexValues() {
        return (int[]) getSlot(3);
    }
}
