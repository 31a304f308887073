/*
 * Draws a unit's frames from a packed short table, where each seven-short frame record names an
 * optional linked frame and a run of four-short parts that point at five-short cells; each cell is
 * drawn as an image region, a rectangle outline or a fill. Per-unit values live in the int array
 * state at fixed indexes, with state[14] and state[15] holding a fixed-point position, while
 * images, children and spawn records sit in slots. Constructors chain into shared base
 * constructors, set a few state fields and start an action. The timer methods count state[72] down
 * and reload it from the shorts of the current state record. Queued messages in items are drained
 * under the items lock and passed to a Renderable dispatcher.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

// Game unit: draws sprite frames and health bars, moves, runs state timers and dispatches queued messages.
public final class Unit implements Renderable {
    public static final short[] frameTable;
    private static Vector pendingQueue;
    private static Hashtable cache;
    private static int sharedCount;
    private static char[][] charRows;
    private static char[] charBuffer;
    // Maps a drawRegion transform to its mirrored form.
    private static short[] cellIndex;
    /**
     * Shared by every unit; constructors read sprites and player position from it, so it must be
     * set before any Unit is built.
     */
    public static GameEngine engine;
    /**
     * Shared scratch box that getScreenPosition fills and returns, so each call overwrites the
     * previous result.
     */
    public static int[] hitBox;
    /**
     * Pending messages, each an Object[] whose element 0 is an Integer type; dispatchMessages
     * removes them from the front while holding this vector's lock.
     */
    private Vector items;
    /**
     * Per-unit values addressed by fixed index, many of them fixed-point and converted through
     * GameEngine helpers.
     */
    public int[] state;
    public Object[] slots;

    /**
     * Returns a bit set: 1 when at least one image part was drawn and 2 when a part's image slot
     * was null. A negative index returns 2 without drawing, and the bits from linked frames are
     * ORed in.
     */
    public int drawFrame(Graphics graphics, int index, int palette, int x, int y, int mode) {
        if (index >= 0) {
            short[] table = getTileTable();
            int result = 0;

            // Palette -1 means "use the frame number".
            if (palette == -1) {
                palette = index;
            }

            // Draw the linked frame first.
            int base = 3 + index * 7;
            short sub = table[base + 4];
            if (sub != -1) {
                // The linked frame is drawn before this frame's own parts, so the own parts paint
                // over it.
                result |= drawFrame(graphics, sub, palette, x, y, mode);
            }

            short first = table[base + 5];
            short count = table[base + 6];
            Unit[] images = (Unit[]) getSlot(2);
            // Start of the five-short cell records; a part's short 0 is a cell number, multiplied
            // by 5 from this base.
            int sizeBase = computeSizeFull(table);

            for (int k = 0; k < count; k++) {
                // Parts are four shorts: cell number, x offset, y offset and drawRegion transform;
                // part k of a frame whose first offset is 100 starts at 100 + 4k.
                int rec = first + k * 4;
                short srcIndex = table[rec + 3];
                int entry = sizeBase + table[rec + 0] * 5;
                short sx = table[entry + 1];
                short sy = table[entry + 2];
                short sw = table[entry + 3];
                short sh = table[entry + 4];
                short kind = table[entry + 0];
                int dx;
                int dy;

                // Mirrored render modes flip the x offset and the transform.
                if (mode == 2 || mode == 3 || mode == 7 || mode == 4) {
                    // Mirrored x is measured from the part's far edge: offset 10 and width 16 at x
                    // 50 give 50 - 26 = 24, so the part covers 24..40, the reflection of 60..76
                    // about x.
                    dx = x - (table[rec + 1] + sw);
                    dy = table[rec + 2] + y;
                    srcIndex = cellIndex[srcIndex];
                } else {
                    dx = x + table[rec + 1];
                    dy = y + table[rec + 2];
                }

                // Small ids pick an image slot, 0xFE is a rect outline, and 0xFD is a fill.
                if (kind < 240) {
                    // A slot id past the image array ends the whole frame, returning the bits
                    // gathered so far and skipping the remaining parts.
                    if (kind >= images.length) {
                        return result;
                    }

                    Unit image = images[kind];
                    if (image != null) {
                        result |= 1;
                        try {
                            // Anchor 20 is TOP|LEFT in MIDP, so dx, dy is the part's top-left
                            // corner. Exceptions such as a source region outside the image are
                            // swallowed, so one bad part doesn't stop the frame.
                            graphics.drawRegion(image.getImage(), sx, sy, sw, sh, srcIndex, dx, dy, 20);
                        } catch (Exception ignored) {
                        }
                    } else {
                        result |= 2;
                    }
                } else if (kind == 254) {
                    // For shape parts the cell's sx supplies the low 16 bits of the color and sy
                    // the high bits: sx 0x00FF with sy 0x0080 gives 0x8000FF.
                    graphics.setColor((sx & 0xFFFF) | (sy << 16));
                    graphics.drawRect(dx, dy, sw, sh);
                } else if (kind == 253) {
                    graphics.setColor((sx & 0xFFFF) | (sy << 16));
                    graphics.fillRect(dx, dy, sw, sh);
                }
            }

            return result;
        }

        return 2;
    }

    /**
     * Draws a bar of scaled size 25 by 3 over the unit, with a black outline, a dark red back and
     * a bright red fill proportional to state[18] over the mode's maximum health.
     */
    public void drawHealthBar(Graphics graphics, int x, int y) {
        int[] box = getScratchInts();
        int width = GameEngine.scale(25);
        int height = GameEngine.scale(3);
        int margin = GameEngine.scale(6);
        int outline = GameEngine.scale(1);
        // Moves the scratch box by the draw origin and subtracts the unit's own position in whole
        // pixels, taken from the fixed-point state[14] and state[15].
        box[0] = box[0] + x - GameEngine.fixedToInt(state[14]);
        box[1] = box[1] + y - GameEngine.fixedToInt(state[15]);
        // Centers the bar on midX of the box: with an unscaled width of 25 and midX 100, the bar
        // runs from 88 to 113.
        int barX = midX(box) - (width / 2);
        int barY = box[1] - margin - height;

        // When the bar would start above scaled y 24, it is placed below instead, margin pixels
        // past the value sumOddSlots returns.
        if (barY < GameEngine.scale(24)) {
            barY = sumOddSlots(box) + margin;
        }

        // The outline is skipped when scale(1) yields 0 or less.
        if (outline > 0) {
            graphics.setColor(0);
            graphics.fillRect(barX - outline, barY - outline, width + (outline * 2), height + (outline * 2));
        }

        graphics.setColor(0x800000);
        graphics.fillRect(barX, barY, width, height);
        graphics.setColor(0xff0000);
        // Fill width uses integer math, width * current / max: 25 * 30 / 100 gives 7. A maximum of
        // zero from maxHealth would throw ArithmeticException.
        graphics.fillRect(barX, barY, width * state[18] / engine.maxHealth(getMode()), height);
    }

    /**
     * Returns false without moving unless the index table box overlaps target; otherwise it calls
     * moveWithCollision with half of state[26] and state[16], negated, using mode 7 when lowMask
     * is set.
     */
    public boolean tryMove(int[] target, int frame, boolean lowMask) {
        if (!rectIntersects(getIndexTable(), target)) {
            return false;
        }

        int mode = 0;
        if (lowMask) {
            mode = 7;
        }
        moveWithCollision(true, mode, -state[26] / 2, -state[16] / 2, frame);
        return true;
    }

    /**
     * Copies the four box shorts of a frame record into box, allocating one when box is null. An
     * index outside 0..table[1]-1 returns a fresh zero array and leaves the caller's box
     * untouched, so callers must use the return value.
     */
    public int[] getFrameBox(int index, int[] box) {
        if (box == null) {
            box = new int[4];
        }

        short[] table = getTileTable();
        if (index < 0 || index >= table[1]) {
            return new int[] {0, 0, 0, 0};
        }

        int base = 3 + index * 7;
        box[0] = table[base + 0];
        box[1] = table[base + 1];
        box[2] = table[base + 2];
        box[3] = table[base + 3];
        return box;
    }

    /**
     * Runs the timer and returns true only when tickTimer does. Otherwise, when the state is 2 or
     * resetState but never 1, it reloads speed state[28] from state[74].
     */
    public boolean updateState(boolean advance, boolean flipVelocity, int resetState, int stopState) {
        boolean stopped = state[68] == 2;
        if (tickTimer(advance, stopped, stopState)) {
            return true;
        }

        if (state[68] != 1 && (state[68] == 2 || state[68] == resetState)) {
            state[28] = GameEngine.scale(GameEngine.intToFixed(state[74]));
            // A heading of exactly 12867, which setState stores when record short 2 is 128,
            // reverses the sign of the speed.
            if (state[71] == 12867) {
                state[28] = -state[28];
            }
            // When the flag is set, state[16] is cleared to zero.
            if (flipVelocity) {
                state[16] = 0;
            }
        }

        return false;
    }

    /**
     * state[72] counts down by frame time only when advance is set. At zero, the repeat count
     * state[73] drops and the timer reloads from short 4 of record state[75] while repeats remain.
     * When the last repeat ends update() runs, and the method returns true only then and only if
     * reset was passed.
     */
    public boolean tickTimer(boolean advance, boolean reset, int stopState) {
        if (advance) {
            state[72] -= GameEngine.frameTime();
        }

        if (state[72] <= 0) {
            state[73]--;
            if (state[73] > 0) {
                state[72] = GameEngine.toTime(getShort(state[75], 4));
                if (state[68] == 4) {
                    // In state 4 the secondary timer state[70] is also reloaded, from short 1.
                    state[70] = GameEngine.toTime(getShort(state[75], 1));
                }
            } else {
                // Unless update changes state[72], later calls keep finding it at or below zero,
                // so state[73] keeps falling and update runs again.
                update();
                if (reset) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Loads state record index and returns the new state. The previous state is saved in
     * state[69]; shorts 0..5 give the state, the optional secondary timer, the heading, the repeat
     * count, the timer and the speed.
     */
    public int setState(int index, int chainToNext) {
        state[69] = state[68];
        state[68] = getShort(index, 0);

        if (chainToNext == 1) {
            state[70] = GameEngine.toTime(getShort(index, 1));
        }

        // Multiplying before dividing keeps precision: short 64 gives 12867 * 64 / 128 = 6433.
        state[71] = 12867 * getShort(index, 2) / 128;
        state[73] = getShort(index, 3);
        state[72] = GameEngine.toTime(getShort(index, 4));
        state[74] = getShort(index, 5);
        return state[68];
    }

    /**
     * Chains to the five-argument base. Kind 0 sets state[87] to 4096 and starts action 0, and
     * kind 1 sets -8192 and starts action 2. Any other kind returns before an action is started.
     */
    public Unit(int kind, boolean particle) {
        this(12, 10, 1, false, false);
        state[24] = 0;
        state[60] = 0;
        state[19] = 0;
        state[88] = 0;

        // Runs before the kind checks, so every kind shifts history.
        shiftHistory();
        int anim;
        if (kind != 0) {
            if (kind != 1) {
                return;
            }
            state[87] = -8192;
            anim = 2;
        } else {
            anim = 0;
            state[87] = 4096;
        }

        setAction(anim, 1, 0);
    }

    public Unit(boolean kunai, boolean spawnAtOrigin, boolean primary, boolean vertical, boolean lockDirection, boolean ownerOnLeft) {
        this(14, 5, 0, false, false);
        state[87] = 1;
        state[24] = 0;
        state[60] = 0;
        state[19] = 0;
        state[88] = 0;
        // By operator precedence only engine.playerX() is divided by 3: with playerX 90 and
        // state[91] 40 the result is 90 + (40 - 30) = 100.
        state[91] = engine.playerX() + (state[91] - engine.playerX() / 3);
        int anim;
        if (state[87] != 1) {
            anim = 1;
        } else {
            anim = 0;
        }
        setAction(anim, 1, 0);
    }

    public Unit(boolean kunai, boolean spawnAtOrigin, boolean primary) {
        this(9, 7, 3, false, false);
        state[24] = 1;
        state[60] = 0;
        setAction(pickDirectionX(), 1, 0);
        // Slots 3, 4 and 5 each get a separate child built from sprite 25 with arguments 9 and
        // true.
        putSlot(3, new Unit(engine.sprites[25], 9, true));
        putSlot(4, new Unit(engine.sprites[25], 9, true));
        putSlot(5, new Unit(engine.sprites[25], 9, true));
    }

    public Unit(boolean kunai, boolean spawnAtOrigin) {
        this(10, 7, 3, false, false);
        state[24] = 1;
        state[60] = 0;
        // The starting action comes from pickDirectionY here rather than pickDirectionX.
        setAction(pickDirectionY(), 1, 0);
        putSlot(3, new Unit(engine.sprites[25], 9, true));
        putSlot(4, new Unit(engine.sprites[25], 9, true));
        putSlot(5, new Unit(engine.sprites[25], 9, true));
    }

    public Unit(boolean dart) {
        this(16, 3, 3, false, false);
        state[24] = 1;
        state[60] = 0;
        setAction(0, 1, 0);
        putSlot(3, new Unit(engine.sprites[25], 9, true));
        putSlot(4, new Unit(engine.sprites[25], 9, true));
        putSlot(5, new Unit(engine.sprites[25], 9, true));
    }

    /**
     * Java picks this overload by its count of boolean arguments, nine here; the result is a 13,
     * 0, 0 base with state[19] set to 1.
     */
    public Unit(boolean pistol, boolean tracker, boolean sniper, boolean freeze, boolean fire, boolean heat, boolean stun, boolean poison, boolean con) {
        this(13, 0, 0, false, false);
        state[24] = 0;
        state[19] = 1;
        state[60] = 0;
        setAction(0, 1, 0);
    }

    public Unit(boolean pistol, boolean tracker, boolean sniper, boolean freeze, boolean fire, boolean heat, boolean stun, boolean poison) {
        this(11, 0, 0, false, false);
        state[24] = 1;
        state[60] = 0;
        setAction(0, 1, 0);
    }

    /**
     * Fifteen booleans select this overload, which builds an 8, 0, 0 base and starts action 0.
     */
    public Unit(boolean pistol, boolean tracker, boolean sniper, boolean freeze, boolean fire, boolean heat, boolean stun, boolean poison, boolean con, boolean dash,
            boolean archive, boolean chipPlus2, boolean str, boolean dex, boolean mpMax) {
        this(8, 0, 0, false, false);
        state[24] = 0;
        state[19] = 0;
        setAction(0, 1, 0);
    }

    /**
     * The four-argument base is used here, and the unit starts on action 5.
     */
    public Unit(boolean pistol, boolean tracker, boolean sniper, boolean freeze, boolean fire, boolean heat, boolean stun) {
        this(5, 0, 0, false);
        state[24] = 0;
        setAction(5, 1, 0);
    }

    public Unit(boolean pistol, boolean tracker, boolean sniper, boolean freeze, boolean fire, boolean heat, boolean stun, boolean poison, boolean con, boolean dash,
            boolean archive, boolean chipPlus2, boolean str, boolean dex) {
        this(3, 0, 0, false);
        state[24] = 0;
        setAction(0, 1, 0);
    }

    /**
     * Health state[52] starts at the mode-0 maximum, state[18] starts at 1, and action 22 is
     * started.
     */
    public Unit(boolean pistol, boolean tracker, boolean sniper, boolean freeze, boolean fire) {
        this(0, 0, 0, false);
        state[24] = 0;
        state[52] = engine.maxHealth(0);
        state[18] = 1;
        setAction(22, 1, 0);
    }

    public Unit(int chipId, int panelCol, int panelRow, boolean spawnSfx, boolean forcedTied) {
        // The column is shifted by 67 and the row by 1, so column 2 row 0 becomes 69 and 1.
        this(chipId, 67 + panelCol, panelRow + 1);
        state[77] = -1;
        state[19] = 1;
        state[24] = 0;
        state[40] = 0;
        // Starts with a scaled speed of -16 in state[41], with state[56] and state[43] at -1.
        state[41] = GameEngine.scaleSpeed(-16);

        state[60] = 1;
        state[56] = -1;
        state[43] = -1;
    }

    public Unit(boolean navi, boolean player, boolean freeze, boolean water, boolean magicArrow, boolean holyArrow, boolean wood, boolean electric, boolean smoke,
            boolean iaiDebuffOnly, boolean iaiBuffAndDebuff) {
        this(26, 3, 0);
        state[0] = -1;
    }

    public Unit(boolean navi, boolean player, boolean freeze, boolean water, boolean magicArrow, boolean holyArrow, boolean wood, boolean electric, boolean smoke,
            boolean iaiBuffAndDebuff) {
        this(21, 9, 0);
        state[0] = -1;
        state[19] = 1;
        // Unlike the previous overload, this one also sets state[19] and puts sprite 21 into slot
        // 1.
        setSlot(1, engine.sprites[21]);
    }

    public void resetToIdle() {
        state[0] = 0;
        setSlot(1, engine.sprites[0]);
    }

    /**
     * Marks the unit inactive with state[0] -1, zeroes position, velocity and pause fields, and
     * swaps slot 1 to sprite 25. updateMotion calls it when the unit passes y 224 or its animation
     * ends.
     */
    private void clearState() {
        state[0] = -1;
        state[23] = 0;
        state[22] = 0;
        state[14] = 0;
        state[15] = 0;
        state[20] = 0;
        state[16] = 0;
        state[21] = 0;
        setSlot(1, engine.sprites[25]);
    }

    /**
     * Zeroes the motion, timer and flag fields and the four-entry index table; state[30] is the
     * one field left nonzero, at 256.
     */
    private void initDefaults() {
        state[0] = -1;
        state[20] = 0;
        state[21] = 0;
        state[34] = GameEngine.toTime(32);
        state[33] = 0;
        state[34] = 0;
        state[33] = 0;
        state[31] = 0;
        state[32] = 0;
        state[14] = 0;
        state[15] = 0;
        state[22] = 0;
        state[23] = 0;
        state[26] = 0;
        state[16] = 0;
        state[17] = 0;
        state[27] = 0;
        state[28] = 0;
        state[29] = 0;
        state[18] = 0;
        state[19] = 0;
        state[30] = 256;
        state[33] = 0;
        state[24] = 0;
        state[25] = 0;
        getIndexTable()[0] = 0;
        getIndexTable()[1] = 0;
        getIndexTable()[2] = 0;
        getIndexTable()[3] = 0;
        setSlot(1, engine.sprites[24]);
    }

    /**
     * Decodes segment 2 when state[26] is nonzero, otherwise segment 0, into the shared hitBox and
     * offsets it by the unit's pixel position. The array is shared, so copy it before calling
     * again.
     */
    public int[] getScreenPosition() {
        decodeSegment(Unit.hitBox, state[26] != 0 ? 2 : 0);
        Unit.hitBox[0] += GameEngine.fixedToInt(state[14]);
        Unit.hitBox[1] += GameEngine.fixedToInt(state[15]);
        return Unit.hitBox;
    }

    public void adjustForCamera(int[] position) {
        // With state[48] at 0 the pixel x is added; otherwise x is mirrored as pixel x minus
        // sumEvenSlots(position), which reads position before it is overwritten.
        position[0] = state[48] == 0 ? (position[0] + GameEngine.fixedToInt(state[14])) : (GameEngine.fixedToInt(state[14]) - sumEvenSlots(position));
        position[1] += GameEngine.fixedToInt(state[15]);
    }

    public void drawAt(Graphics graphics, int cameraX) {
        // cameraX is fixed-point here and converted the same way as the unit's position.
        int x = GameEngine.fixedToInt(state[14]) - GameEngine.fixedToInt(cameraX);
        int y = GameEngine.fixedToInt(state[15]);

        // Nothing is drawn while state[21] is positive. Poses below 8 draw a frame from the
        // child's table, and other poses draw through drawSprite.
        if (state[21] <= 0) {
            if (state[0] < 8) {
                getChild().drawFrame(graphics, state[0], -1, x, y, 0);
            } else {
                drawSprite(graphics, x, y, 0);
            }
        }
    }

    public void draw(Graphics graphics) {
        if (!isValid() || state[21] > 0) {
            return;
        }

        int x = state[14] - GameEngine.fixedToInt(engine.cameraX);
        int y = GameEngine.fixedToInt(state[15]);
        // Nonzero state[23] passes mode 2, which drawFrame treats as a mirrored mode.
        int mode = state[23] != 0 ? 2 : 0;
        drawSprite(graphics, x, y, mode);
    }

    /**
     * Unlike setAnimationState, the sprite index comes from lookupFlag(3) rather than from the
     * caller.
     */
    private void playAnimation(int action, boolean oneShot) {
        int token = lookupFlag(3);
        setSlot(1, engine.sprites[token]);
        startAnimation(action, oneShot ? 1 : 0, 0, true);
    }

    private void setAnimationState(int token, int action, boolean oneShot) {
        setSlot(1, engine.sprites[token]);
        startAnimation(action, oneShot ? 1 : 0, 0, true);
    }

    public void setAction(int action, int oneShot, int force) {
        // Ignores negative actions and every request while state[55] is 1. Repeating the current
        // action is ignored unless force is nonzero, so the animation is not restarted each frame.
        if (action < 0 || state[55] == 1) {
            return;
        }
        if (action == getTimer() && force == 0) {
            return;
        }

        state[67] = action;
        startAnimation(action, oneShot == 0 ? 0 : 1, 0, true);
    }

    public void placeAt(int x, int y, int pose) {
        // Pose 4 is stored as 3. Poses 8 and up start animation pose - 8, so pose 10 starts action
        // 2.
        if (pose == 4) {
            pose = 3;
        }

        state[14] = x;
        state[15] = y;
        state[0] = pose;
        state[20] = engine.scaleVelocity(-32768);
        state[21] = 0;
        state[22] = 0;

        if (state[0] >= 8) {
            startAnimation(state[0] - 8, 1, 0, true);
        }
    }

    /**
     * Each call decrements engine.activeCount.
     */
    public void release(int popGreen) {
        state[0] = -1;
        engine.activeCount--;

        // With popGreen 1 and state[22] at 3, spawnAt receives 2; zero or less spawns nothing.
        if (popGreen == 1 && state[22] > 0) {
            engine.spawnAt(state[14], state[15], state[22] - 1);
        }

        // state[21] is read as an index into engine.units here; a negative value skips the
        // notification.
        if (state[21] >= 0 && engine.units[state[21]].state[0] == 1) {
            engine.units[state[21]].state[10] = 1;
        }
    }

    public void applyGravity(int deltaTime) {
        int speed = state[16];
        // Speed falls by scaled acceleration each call and is clamped at scaled -40960, so it
        // never drops past that limit.
        speed -= GameEngine.timeScaled(engine.scaleAcceleration(32768));
        if (speed < engine.scaleVelocity(-40960)) {
            speed = engine.scaleVelocity(-40960);
        }
        state[16] = speed;
    }

    public void updateMotion(int deltaTime) {
        int pause = state[21];
        // A positive pause counts down by frame time and freezes the unit; the frame on which it
        // reaches zero goes on to move.
        if (pause > 0) {
            pause -= GameEngine.frameTime();
            state[21] = pause;
            if (pause > 0) {
                return;
            }
        }

        int initialVelocity = state[16];
        // Modes 6 and up gain speed in state[16] and are cleared once y passes fixed 224.
        if (getMode() >= 6) {
            state[16] += GameEngine.timeScaled(engine.scaleAcceleration(9216));
            if (state[15] > GameEngine.intToFixed(224)) {
                clearState();
            }
        }

        state[14] += GameEngine.timeScaled(state[20]);
        // The vertical step uses the average of the old and new speed: old 100 and new 140 move by
        // timeScaled(120).
        state[15] += GameEngine.timeScaled((initialVelocity + state[16]) / 2);
        // A true result from advanceAnimation also clears the unit.
        if (advanceAnimation()) {
            clearState();
        }
    }

    /**
     * Turns heading state[25] toward the player by at most timeScaled(turnStep) and wraps it in
     * 0..25734. It then sets velocities state[26] and state[16] from cos and negated sin times
     * speed state[24], and plays poseOffset plus scaleFixed(heading, 16).
     */
    private void aimAt(int pose, int turnStep, int poseOffset, int unused) {
        state[24] = pose;
        int angle = GameEngine.angleOf(engine.playerX() - state[14], engine.playerY() - state[15]);
        int delta = angle - state[25];
        int step = GameEngine.timeScaled(turnStep);
        // Caps the step at the remaining difference so the heading does not overshoot the target
        // angle.
        if (Math.abs(delta) < step) {
            step = Math.abs(delta);
        }
        // The turn reverses when delta is above 12867, or when it lies between -12867 and 0. For
        // example, delta 20000 turns by -step and delta -500 turns by -step, while delta -20000
        // turns by +step.
        if (delta >= 0 ? delta > 0 && delta > 12867 : delta > -12867) {
            step = -step;
        }

        // Adding 25735 before the modulo keeps a one-step underflow non-negative: heading 10 with
        // step -50 gives (10 - 50 + 25735) % 25735 = 25695.
        state[25] = (state[25] + step + 25735) % 25735;
        state[26] = GameEngine.mulFixed(GameEngine.cosFixed(state[25]), state[24]);
        state[16] = GameEngine.mulFixed(GameEngine.sinFixed(state[25]), -state[24]);
        playAnimation(poseOffset + scaleFixed(state[25], 16), true);
    }

    /**
     * Returns early when the engine is blocked or locked, or when the player box misses the unit's
     * scratch box.
     */
    public void handleInteraction(boolean allowChip) {
        if (Unit.engine.isBlocked() || Unit.engine.locked || !rectIntersects(Unit.engine.playerBox, getScratchInts())) {
            return;
        }

        if (!Unit.engine.specialMode) {
            // The player is hurt when state[28] is positive, or when it is negative and the
            // player's x is below state[14]; zero speed never hurts.
            if ((Unit.engine.playerX() >= state[14] || state[28] >= 0) && state[28] <= 0) {
                return;
            }
            Unit.engine.hurtPlayer(Unit.engine.damageAmount(0));
            return;
        }

        // Special mode needs a positive specialCount. It then applies the hit, and hurts the
        // player by 64 only when allowChip is set.
        if (Unit.engine.specialCount <= 0) {
            return;
        }

        Unit.engine.applyHit(true, GameEngine.scale(-65536));
        if (allowChip) {
            Unit.engine.hurtPlayer(64);
        }
    }

    /**
     * Stores in slot 0 the first queued spawn record, in queue order, whose int array at element 3
     * contains pattern.
     */
    public Unit(int pattern, boolean flipped, boolean inverted) {
        // Looks up the queued spawn record by pattern id.
        this(1);
        int size = pendingQueue.size();
        int i;
        Object[] spawn;
        for (i = 0; i < size; i++) {
            spawn = (Object[]) pendingQueue.elementAt(i);
            int[] patterns = (int[]) spawn[3];
            for (int j = 0; j < patterns.length; j++) {
                if (patterns[j] == pattern) {
                    setSlot(0, spawn);
                    return;
                }
            }
        }

        // No matching record stores null.
        spawn = null;
        setSlot(0, spawn);
    }

    /**
     * Starts with type -1 so the switch does nothing on entry. Each pass pulls one message under
     * the items lock and handles it on the next pass, outside the lock, so other threads can queue
     * messages while handlers run.
     */
    public void dispatchMessages(Renderable dispatcher) {
        Object[] message = null;
        int type = -1;

        do {
            // Element 0 holds the type and later elements the arguments in handler order; a record
            // with another layout throws ClassCastException.
            switch (type) {
                case 0:
                    dispatcher.handleText(((Integer) message[1]).intValue(), ((Integer) message[2]).intValue(), (String) message[3]);
                    break;
                case 1:
                    dispatcher.handleAltText(((Integer) message[1]).intValue(), ((Integer) message[2]).intValue(), (String) message[3]);
                    break;
                case 2:
                    dispatcher.handleCode((Integer) message[1]);
                    break;
                case 3:
                    dispatcher.handleUnit(((Integer) message[1]).intValue(), (Unit) message[2], (String) message[3], ((Integer) message[4]).intValue());
                    break;
                case 4:
                    dispatcher.handleId((Integer) message[1]);
                    break;
                case 5:
                    dispatcher.handleLabel(((Integer) message[1]).intValue(), (String) message[2]);
                    break;
                case 6:
                    dispatcher.handlePair((Integer) message[1], (Integer) message[2]);
                    break;
                case 7:
                    dispatcher.handleAltPair((Integer) message[1], (Integer) message[2]);
                    break;
                case 8:
                    dispatcher.handleIndex((Integer) message[1]);
                    break;
                case 9:
                    dispatcher.handleList(((Integer) message[1]).intValue(), (String[]) message[2]);
                    break;
                case 10:
                    dispatcher.handleValue((Integer) message[1]);
                    break;
                case 11:
                    dispatcher.handleTextPair(((Integer) message[1]).intValue(), (String) message[2], (String) message[3]);
                    break;
                case 12:
                    dispatcher.handleTextValue(((Integer) message[1]).intValue(), (String) message[2], ((Integer) message[3]).intValue());
                    break;
                case 13:
                    dispatcher.handleMessage((String) message[1]);
                    // Types outside 0..13 match no case, so the message is dropped and the loop
                    // fetches the next one.
                    break;
            }

            // Fetch the next queued dispatch under the queue lock.
            synchronized (items) {
                if (items.size() > 0) {
                    message = (Object[]) items.elementAt(0);
                    items.removeElementAt(0);
                    type = (Integer) message[0];
                } else {
                    type = -1;
                }
            }
        }
        while (type != -1);
    }

    /**
     * Plays deathFx on every hit, before the health check. At zero health, kind state[27] 1 goes
     * to mode 2 and may fire trigger 11, and kind 8 goes to mode 9. Kinds 10, 11 and 12 spawn
     * effect 3, 3 above the unit and reset, and any other kind does nothing more.
     */
    public void takeDamage(int amount, int deathFx) {
        Unit.engine.playEffect(deathFx);
        state[22] -= amount;
        if (state[22] <= 0) {
            // Health is clamped at 0, so overkill never leaves it negative.
            state[22] = 0;
            if (state[27] == 1) {
                setMode(2);
                if (Unit.engine.eventEnabled) {
                    Unit.engine.trigger(11);
                }
                return;
            }

            if (state[27] == 8) {
                setMode(9);
                return;
            }

            int x;
            int y;
            int offset;
            if (state[27] == 10) {
                x = GameEngine.fixedToInt(state[14]);
                y = GameEngine.fixedToInt(state[15]);
                // Kinds 10 and 11 spawn 20 pixels up and kind 12 spawns 40 pixels up: a kind 12
                // unit at pixel y 100 gets its effect at y 60.
                offset = 20;
            } else {
                if (state[27] == 11) {
                    x = GameEngine.fixedToInt(state[14]);
                    y = GameEngine.fixedToInt(state[15]);
                    offset = 20;
                    // Kind 11 runs the shared spawn and reset inline and returns.
                    Unit.engine.spawnEffect(x, y - offset, 3, 3);
                    resetState();
                    return;
                }

                if (state[27] == 12) {
                    x = GameEngine.fixedToInt(state[14]);
                    y = GameEngine.fixedToInt(state[15]);
                    offset = 40;

                }else {
                    return;
                }
            }

            Unit.engine.spawnEffect(x, y - offset, 3, 3);
            resetState();
        }
    }

}
