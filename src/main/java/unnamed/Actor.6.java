/*
 * Keeps each actor's integer state array and object slots, and moves them through action changes,
 * timers, frame stepping, collisions and damage, reaching the shared GameCanvas through the static
 * world field. The constructors choose a state and slot layout and seed a few state indices. Later
 * methods read and write fixed indices: 0 is the current action (-1 for none), 14 and 15 are
 * fixed-point coordinates, 16 is the speed added into 15, and 22 holds hit points that 27 sorts by
 * kind. updateState, onInput and updateAction branch on getType(). Static helpers parse chunked
 * byte data, test rectangle overlap and clear shared caches.
 */
package unnamed;

import java.util.Vector;

public class Actor {

    public static final short[] shortTable;
    private static int[] blockBase;
    /**
     * Each element is an Object[] whose element 3 is an int[] of ids; the (int, boolean)
     * constructor searches them.
     */
    private static Vector entries;
    private static int frameCount;
    private static char[][] cachedStrings;
    private static char[] charBuffer;
    private static char[][][] glyphs;
    public static short[] cellData;
    public static short[] stepTable;
    /**
     * The shared canvas that every instance reads animations, bounds, monsters and counters from;
     * it must be set before most methods run.
     */
    public static GameCanvas world;
    /**
     * Shared scratch rectangle filled by computeWorldPos; every call overwrites it, so callers
     * must use it before the next call.
     */
    public static int[] position;
    /**
     * Indexed by fixed positions; initFrom allocates 13 plus the extra count and also stores the
     * array in slot 0.
     */
    public int[] state;
    public Object[] slots;

    /**
     * Stores the table, the int array and the sprite array in slots 0, 1 and 2, in that order.
     */
    public Actor(short[] ret, int[] ret2, Sprite[] ret3, boolean b) {
        this(3);
        setSlot(0, ret);
        setSlot(1, ret2);
        setSlot(2, ret3);
    }

    public Actor(boolean ai, boolean avoids, boolean active, boolean byHero, boolean away, boolean canJump, boolean canFollowup, boolean justAttacked, boolean dead, boolean plays, boolean isBoss) {
        // Slot 0 gets a fresh ten-element int array.
        this(8);
        setSlot(0, new int[10]);
    }

    /**
     * Scans entries in order and keeps the first entry whose id list contains i, so on duplicate
     * ids the earliest entry wins; slot 0 is null when nothing matches.
     */
    public Actor(int i, boolean ret) {
        this(1);
        int size = entries.size();
        for (int e = 0; e < size; e++) {
            Object[] array = (Object[]) entries.elementAt(e);
            int[] ids = (int[]) array[3];
            for (int n = 0; n < ids.length; n++) {
                if (ids[n] == i) {
                    setSlot(0, array);
                    return;
                }
            }
        }
        setSlot(0, null);
    }

    public Actor(boolean bitLock, boolean music, boolean battle, boolean speak, boolean shoot, boolean dead) {
        this(26, 3, 0);
        // Starts with no current action.
        state[0] = -1;
    }

    public Actor(boolean ok, boolean ok2, boolean ok3, boolean ok4, boolean ok5) {
        // Begins with no action and flag 19 set, and takes animation 21 from world, so world must
        // already hold its animations.
        this(21, 9, 0);
        state[0] = -1;
        state[19] = 1;
        setSlot(1, world.animations[21]);
    }

    public Actor(int sliderId, int tiles, int animIndex, boolean jumpActive, boolean withoutShadow) {
        // The third argument is animIndex + 1, so animIndex 4 passes 5; the state size grows with
        // tiles.
        this(sliderId, 67 + tiles, animIndex + 3 - 2);
        state[77] = -1;
        state[19] = 1;
        state[24] = 0;
        state[40] = 0;
        // Kept as the starting speed; updateState later copies it into state[16] and state[17].
        state[41] = GameCanvas.toFixedScaled(-16);
        state[60] = 1;
        state[56] = -1;
        state[43] = -1;
    }

    public void setIdle() {
        state[0] = 0;
        setSlot(1, world.animations[0]);
    }

    /**
     * Stops all motion and also zeroes coordinates 14 and 15 before switching to animation 25;
     * tickTimer calls it when the actor drops too low or advance() reports an end.
     */
    private void enterRest() {
        state[0] = -1;
        state[23] = 0;
        state[22] = 0;
        state[14] = 0;
        state[15] = 0;
        state[20] = 0;
        state[16] = 0;
        state[21] = 0;
        setSlot(1, world.animations[25]);
    }

    /**
     * Resets nearly every motion, flag and timer word, sets state[30] to 256, and zeroes the first
     * four words of the waypoint rectangle that tryMove tests against, then shows animation 24.
     */
    private void enterGuard() {
        state[0] = -1;
        state[20] = 0;
        state[21] = 0;
        state[34] = GameCanvas.identityRight(32);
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
        getWaypoints()[0] = 0;
        getWaypoints()[1] = 0;
        getWaypoints()[2] = 0;
        getWaypoints()[3] = 0;
        setSlot(1, world.animations[24]);
    }

    /**
     * When an action was running (1 or above), world.heightUnits is reset to -1 before the actor
     * is marked idle.
     */
    private void finishAction() {
        if (state[0] >= 1) {
            world.heightUnits = -1;
        }
        state[0] = -1;
    }

    /**
     * Runs its body once, until state[61] is cleared elsewhere. It also clears state[62]. Types 0,
     * 5, 6 and 7 copy the starting speed in state[41] into both speed words and start an action.
     * Type 0 picks action 14 when state[87] is 1 and action 1 otherwise, type 5 always picks 1,
     * and types 6 and 7 pick -1.
     */
    public void updateState() {
        if (state[61] != 1) {
            state[61] = 1;
            state[62] = 0;
            switch (getType()) {
                case 0: {
                    Actor mob = (Actor) this;
                    mob.state[16] = mob.state[41];
                    mob.state[17] = mob.state[16];
                    mob.setAction(mob.state[87] == 1 ? 14 : 1, 0, 0);
                }
                break;

                case 5: {
                    Actor slider = (Actor) this;
                    slider.state[16] = slider.state[41];
                    slider.state[17] = slider.state[16];
                    slider.setAction(1, 0, 0);
                }
                break;

                case 6:
                case 7: {
                    Actor warrior = (Actor) this;
                    warrior.state[16] = warrior.state[41];
                    warrior.state[17] = warrior.state[16];
                    warrior.setAction(-1, 0, 0);
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * A slope from 6433 to 19299 inclusive pushes 0 and anything else pushes 1; for example 10000
     * pushes 0 and 20000 pushes 1.
     */
    public void applyZone(int slope) {
        pushPosHistory((slope >= 6433 && slope <= 19299) ? 0 : 1);
    }

    public static void clearGlyphs(int index) {
        // Both the cache and the entry may be null; index must still be within the cache length.
        if (glyphs != null && glyphs[index] != null) {
            glyphs[index] = null;
        }
    }

    /**
     * Only the first four entries are zeroed, so rect needs at least four elements.
     */
    public static void clearRect(int[] rect) {
        for (int i = 0; i < 4; i++) {
            rect[i] = 0;
        }
    }

    /**
     * Drops the state array and every slot reference; any later call that reads state fails, so
     * this must be the last call on the instance.
     */
    public final void release() {
        state = null;
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                slots[i] = null;
            }
        }
        slots = null;
    }

    /**
     * Lowers the speed in state[16] by the tick-scaled step from world.tickSpeed, then clamps it
     * so it never goes below world.speedLimit(-40960).
     */
    public void reduceEnergy(int n) {
        int value = state[16] - GameCanvas.identityLeft(world.tickSpeed(32768));
        if (value < world.speedLimit(-40960)) {
            value = world.speedLimit(-40960);
        }
        state[16] = value;
    }

    public void tickTimer(int n) {
        // A positive state[21] acts as a delay that counts down by one unit per call; the method
        // returns while time remains, and on the call where it reaches zero it falls through and
        // moves the actor.
        if (state[21] > 0) {
            if ((state[21] -= GameCanvas.one()) > 0) {
                return;
            }
        }
        int previousSpeed = state[16];
        int ret = getType();
        // Types 6 and above gain speed every tick and fall back to rest once their vertical
        // coordinate passes 168 in fixed-point units.
        if (ret >= 6) {
            state[16] += GameCanvas.identityLeft(world.tickSpeed(9 * 1024));
            if (state[15] > GameCanvas.intToFixed(168)) {
                enterRest();
            }
        }
        state[14] += GameCanvas.identityLeft(state[20]);

        // Uses the mean of the old and new speed, so a speed going from 100 to 300 moves the
        // coordinate by 200 this tick.
        state[15] += GameCanvas.identityLeft((previousSpeed + state[16]) / 2);
        if (advance()) {
            enterRest();
        }
    }

    /**
     * Clears the action and decrements world.activeCount. For n equal to 1 with hit points left,
     * world.operateArray gets the coordinates and points minus one. state[21] is read as an index
     * into world.monsters; when it is not negative and that monster is in action 1, its state[10]
     * is set.
     */
    public void finish(int n) {
        state[0] = -1;
        world.activeCount--;
        if (n == 1 && state[22] > 0) {
            world.operateArray(state[14], state[15], state[22] - 1);
        }
        if (state[21] >= 0 && world.monsters[state[21]].state[0] == 1) {
            world.monsters[state[21]].state[10] = 1;
        }
    }

    /**
     * Only kinds 1, 8, 10, 11 and 12 can be hit. The shared position rectangle is refreshed first
     * so that the target's tryMove sees this actor's current box, and damage equals the target's
     * getExtra() with 100 score.
     */
    public void attackTarget(Actor ret4, int n) {
        computeWorldPos();
        if (state[27] == 1 || state[27] == 8 || state[27] == 10 || state[27] == 11 || state[27] == 12) {
            if (ret4.tryMove(position, n, false)) {
                takeDamage(ret4.getExtra(), 100);
            }
        }

    }

    public void takeDamage(int f, int n2) {
        // Score is added on every hit, including hits that do not bring points to zero.
        Actor.world.addScore(n2);
        state[22] -= f;
        if (state[22] > 0) {
            return;
        }
        // Points are clamped at zero, so a hit larger than the remaining points never leaves a
        // negative value.
        state[22] = 0;
        // Kinds 1 and 8 change mode and return without finishAction; kinds 10 to 12 spawn a burst
        // above the actor (40 pixels up for kind 12, 20 otherwise) and then finish; other kinds
        // keep zero points and do nothing more.
        if (state[27] == 1) {
            setMode(2);
            if (Actor.world.battleMode) {
                Actor.world.markFlag(11);
            }
            return;
        } else if (state[27] == 8) {
            setMode(9);
            return;
        } else if (state[27] == 10) {
            Actor.world.spawnBurst(GameCanvas.fixedToInt(state[14]), GameCanvas.fixedToInt(state[15]) - 20, 3, 3);
        } else if (state[27] == 11) {
            Actor.world.spawnBurst(GameCanvas.fixedToInt(state[14]), GameCanvas.fixedToInt(state[15]) - 20, 3, 3);
        } else if (state[27] == 12) {
            Actor.world.spawnBurst(GameCanvas.fixedToInt(state[14]), GameCanvas.fixedToInt(state[15]) - 40, 3, 3);
        } else {
            return;
        }
        finishAction();
    }

    /**
     * Bits 0 to 31 live in state[31] and bits 32 to 63 in state[32]; for example bit 35 becomes
     * bit 3 of state[32]. With left2 set, the bit is cleared and false is returned. Otherwise the
     * bit is set, and true is returned only when it was clear before, so a second call reports
     * false.
     */
    public boolean toggleFlag(int ret, boolean left2) {
        int array = 31;
        if (ret >= 32) {
            array = 32;
            ret -= 32;
        }
        if (left2) {
            state[array] &= (-1 ^ (1 << ret));
            return false;
        }
        if ((state[array] & (1 << ret)) == 0) {
            state[array] |= (1 << ret);
            return true;
        }
        return false;
    }

    /**
     * Compares by reference, not by content: only the exact arrays held in slots 4 and 5 match,
     * mapping to state words 3 and 4; any other array returns -3.
     */
    public int findIndex(char[] string) {
        int ret;
        int[] array = getStateArray();
        Object textId = getSlot(4);
        Object textIdTill = getSlot(5);
        if (textId == string) {
            ret = 3;
        } else if (textIdTill == string) {
            ret = 4;
        } else {
            return -3;
        }

        return array[ret];
    }


    /**
     * True when the value from randomRange(0, 9) is below up, so a larger up makes true more
     * likely.
     */
    public static boolean isUnderLimit(int up) {
        if (randomRange(0, 9) < up) {
            return true;
        }
        return false;
    }

    public boolean isActive2() {
        if (state[12] == 0) {
            return false;
        }
        return true;
    }

    /**
     * Action 7 counts as moving; onInput checks it for types 6 and 7.
     */
    private boolean isMoving() {
        if (state[0] != 7) {
            return false;
        }
        return true;
    }

    /**
     * Codes 3 and 9 are rejected, as is every code above 10 or below 0.
     */
    public static boolean isValidCommand(int c) {
        if (c == 2 || c == 4 || c == 1 || c == 0 || c == 5 || c == 6 || c == 7 || c == 8 || c == 10) {
            return true;
        }

        return false;
    }

    /**
     * Rectangles are x, y, width, height. Touching edges count as overlap because the tests use
     * <=, so [0,0,10,10] and [10,0,5,5] intersect; a rectangle with zero or negative width or
     * height never intersects.
     */
    public static boolean intersects(int[] r11, int[] r12) {
        if (r11[0] <= r12[0] + r12[2] && r11[0] + r11[2] >= r12[0]
                && r11[1] <= r12[1] + r12[3] && r11[1] + r11[3] >= r12[1]) {
            if (r11[2] > 0 && r11[3] > 0 && r12[2] > 0 && r12[3] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * On overlap with this actor's waypoint rectangle, applyAction pushes it back with half of
     * each speed negated (a state[16] of 400 gives -200) and uses action 7 when run is set, 0
     * otherwise.
     */
    public boolean tryMove(int[] r, int n, boolean run) {
        if (intersects(getWaypoints(), r)) {
            applyAction(true, run ? 7 : 0, -state[26] / 2, -state[16] / 2, n);

            return true;
        }
        return false;
    }

    /**
     * The angle table holds the frame count at index 1 and seven shorts per frame from index 3,
     * the first four being the rectangle; frame 2 reads indices 17 to 20. An out-of-range frame
     * returns a new zero rectangle and leaves the caller's array untouched.
     */
    public int[] getFrameRect(int frame, int[] ret) {
        if (ret == null) {
            ret = new int[4];
        }
        short[] lineHeight = getAngleTable();
        if (frame >= 0 && frame < lineHeight[1]) {
            frame *= 7;
            frame += 3;
            ret[0] = lineHeight[frame + 0];
            ret[1] = lineHeight[frame + 1];
            ret[2] = lineHeight[frame + 2];
            ret[3] = lineHeight[frame + 3];
            return ret;
        }

        return new int[]{0, 0, 0, 0};
    }

    /**
     * Slot 3 starts with every entry at -1, one per tile.
     */
    public void allocateTiles(int nr) {
        setSlot(1, new char[nr][0][0]);
        setSlot(2, new int[nr]);
        int[] glen = new int[nr];
        for (int i = 0; i < nr; i++) {
            glen[i] = -1;
        }
        setSlot(3, glen);
    }

    public void setFrame(int frame) {
        int[] MA = getStateArray();
        MA[2] = frame;
        // Outside mode 2 the segment offset in MA[7] is recomputed from the new frame.
        if (MA[1] != 2) {
            MA[7] = getSegmentOffset(MA[2]);
        }
    }

    public void nextFrame() {
        char[][][] array = getSegments();
        int[] MA = getStateArray();
        int frame = MA[2];
        int off = -1;
        // Outside mode 2 the frame wraps from the last segment back to 0 and its offset is stored.
        if (MA[1] != 2) {
            if (frame + 1 >= array.length) {
                frame = 0;
            } else {
                frame++;
            }
            MA[2] = frame;
            MA[7] = getSegmentOffset(MA[2]);
            off = MA[7];
        } else {
            // In mode 2 the frame stops at getMeshSize() - 1 and the frame number itself goes into
            // MA[7].
            if (MA[2] + 1 >= getMeshSize()) {
                frame = getMeshSize() - 1;
            } else {
                frame++;
            }
            off = frame;
        }
        MA[7] = off;
    }

    public void prevFrame() {
        char[][][] array = getSegments();
        int[] MA = getStateArray();
        int frame = MA[2];
        int off = -1;
        if (MA[1] != 2) {
            // Going back from frame 0 wraps to the last segment, array.length - 1, because frame
            // is set to the length and then decremented.
            if (frame - 1 < 0) {
                frame = array.length;
            }
            frame--;
            MA[2] = frame;
            MA[7] = getSegmentOffset(MA[2]);
            off = MA[7];
        } else {
            // In mode 2 the frame stops at 0.
            if (MA[2] - 1 < 0) {
                frame = 0;
            } else {
                frame--;
            }
            off = frame;
        }
        MA[7] = off;
    }

    private void setActive(boolean b) {
        state[12] = b ? 1 : 0;
    }

    /**
     * state[48] is set to 1 when state[92] is below 4; state[92] must be a valid index into
     * stepTable.
     */
    private int computeStep() {
        state[48] = state[92] < 4 ? 1 : 0;
        return stepTable[state[92]];
    }

    /**
     * Counts state[6] down. While it stays positive, an action of 0 is promoted to 1; at zero or
     * below the action becomes 2. Returns the resulting action.
     */
    public int tickCounter() {
        state[6]--;
        if (state[6] > 0) {
            if (state[0] == 0) {
                state[0] = 1;
            }
        } else {
            state[0] = 2;
        }
        return state[0];
    }

    public void offsetByPos(int[] array) {
        int ret = -1;
        // With state[48] at 0 the offset is added to x; otherwise the box is mirrored by
        // subtracting right(array), and y is always shifted by the actor's position.
        if (state[48] == 0) {
            ret = GameCanvas.fixedToInt(state[14]) + array[0];
        } else {
            ret = GameCanvas.fixedToInt(state[14]) - right(array);
        }
        int startTime = ret;
        array[0] = startTime;
        array[1] += GameCanvas.fixedToInt(state[15]);
    }

    /**
     * Fills the shared position array from the rectangle selected by rollArray (4 when state[26]
     * is non-zero, 0 otherwise), then shifts it to the actor's world position; it returns that
     * same shared array.
     */
    public int[] computeWorldPos() {
        int[] array = Actor.position;
        rollArray(array, state[26] != 0 ? 4 : 0);
        position[0] += GameCanvas.fixedToInt(state[14]);
        position[1] += GameCanvas.fixedToInt(state[15]);
        return position;
    }

    /**
     * Reads one table row: column 0 is the new animation kind (the old one moves to state[69]),
     * column 1 goes to state[70] only when f is 1, column 2 is scaled by 12867/128 (so 128 gives
     * 12867), column 3 is a repeat count, column 4 the timer and column 5 goes to state[74].
     */
    public int loadAnim(int actionIndex, int f) {
        state[69] = state[68];
        state[68] = getTableEntry(actionIndex, 0);
        if (f == 1) {
            state[70] = GameCanvas.identityRight(getTableEntry(actionIndex, 1));
        }
        state[71] = getTableEntry(actionIndex, 2) * 12867 / 128;
        state[73] = getTableEntry(actionIndex, 3);
        state[72] = getTableEntry(actionIndex, 4);
        state[74] = getTableEntry(actionIndex, 5);
        return state[68];
    }

    public boolean advanceAnim(boolean onGround, boolean playOnce, int ret) {
        // The timer runs down only on ground. When it expires, one repeat is used up: with repeats
        // left the timer is reloaded from row state[75] (kind 4 also reloads column 1), and
        // without repeats step() moves on and playOnce decides the return value.
        if (onGround) {
            state[72] -= GameCanvas.one();
        }
        if (state[72] <= 0) {
            state[73]--;
            if (state[73] > 0) {
                state[72] = GameCanvas.identityRight(getTableEntry(state[75], 4));
                if (state[68] == 4) {
                    state[70] = GameCanvas.identityRight(getTableEntry(state[75], 1));
                }
            } else {
                step();
                if (playOnce) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean updateAnim(boolean onGround, boolean okTurn, int ret, int index2) {
        // Kind 2 is played once, so its end is reported as true to the caller.
        boolean ret2 = state[68] == 2;
        if (advanceAnim(onGround, ret2, index2)) {
            return true;
        }
        if (state[68] != 1) {
            // For kind 2 or the caller's kind, state[28] becomes three quarters of column 5 in
            // fixed point, negated when column 2 held 128 (scaled to 12867); okTurn also stops the
            // speed in state[16].
            if (state[68] == 2 || state[68] == ret) {
                state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.intToFixed(state[74]));
                if (state[71] == 12867) {
                    state[28] *= -1;
                }
                if (okTurn) {
                    state[16] = 0;
                }
            }
        }
        return false;
    }

    public void initFrom(Actor ret, int m, boolean animQuery, int n2, int n3, Object[] array) {
        // Allocates two slots plus n3 extras and 13 state words plus n2. The state array itself is
        // slot 0. With animQuery a sequence starts at m; otherwise state[4] is cleared to -1 and m
        // is treated as an index. The actor is marked active last.
        slots = new Object[2 + n3];
        state = new int[13 + n2];
        setSlot(0, state);
        if (ret != null) {
            setSlot(1, ret);
        }
        state[10] = animQuery ? 1 : 0;
        state[11] = 1;
        if (!animQuery) {
            state[4] = -1;
            setIndex(m);
        } else {
            setSequence(m, 1, 0, true);
        }

        state[12] = 1;
    }

    public void onInput(int n) {
        // state[63] is set for every type; type 8 clears it again.
        state[63] = 1;
        switch (getType()) {
            case 0: {
                Actor mob = (Actor) this;
                // Inputs 8 and 9 choose action 9 when state[62] is 1 and action 6 otherwise, then
                // store an angle in state[45] that depends on facing before setting the hit
                // rectangle; any other input clears state[81] and drops the action.
                if (n == 8) {
                    mob.setAction(mob.state[62] != 1 ? 6 : 9, 0, 0);
                    mob.state[45] = 8041;
                    if (mob.state[48] == 1) {
                        mob.state[45] = 4825;
                    }
                    mob.setRect(11, mob.state[45], 40960, 58);
                } else if (n == 9) {
                    mob.setAction(mob.state[62] != 1 ? 6 : 9, 0, 0);
                    mob.state[45] = 12867;
                    if (mob.state[29] == 1) {
                        mob.state[45] = 0;
                    }
                    mob.setRect(9, mob.state[45], 32768, 58);
                } else {
                    mob.state[81] = 0;
                    mob.setAction(-1, 0, 1);
                }
            }
            break;

            case 5: {
                int action = 0;
                Actor slider = (Actor) this;
                // While state[62] is 1, every input is treated as 3.
                if (slider.state[62] == 1) {
                    n = 3;
                }
                // Input 0 aims at world.bounds after the child fills it: the angle from angleTo
                // falls into bands about 3217 wide that choose the action and facing. For example
                // 5000 lies in 4825 to 8041, giving action 10 and facing 0; below 1608 or from
                // 24125 up gives action 6 and facing 1.
                if (n == 0) {
                    slider.getChild().fillRect(world.bounds, slider.getFrameIndex(), 34);
                    slider.state[45] = slider.angleTo(0, GameCanvas.intToFixed(world.bounds[1]));
                    if (slider.state[45] >= 1608 && slider.state[45] < 4825) {
                        action = 9;
                        slider.pushPosHistory(1);
                    } else if (slider.state[45] >= 4825 && slider.state[45] < 8041) {
                        action = 10;
                        slider.pushPosHistory(0);
                    } else if (slider.state[45] >= 8041 && slider.state[45] < 11258) {
                        slider.pushPosHistory(0);
                        action = 9;
                    } else if (slider.state[45] >= 11258 && slider.state[45] < 14475) {
                        slider.pushPosHistory(0);
                        action = 6;
                    } else if (slider.state[45] >= 14475 && slider.state[45] < 17692) {
                        action = 7;
                        slider.pushPosHistory(0);
                    } else if (slider.state[45] >= 17692 && slider.state[45] < 20908) {
                        action = 8;
                        slider.pushPosHistory(0);
                    } else if (slider.state[45] >= 20908 && slider.state[45] < 24125) {
                        action = 7;
                        slider.pushPosHistory(1);
                    } else {
                        slider.pushPosHistory(1);
                        action = 6;
                    }
                } else if (n == 1) {
                    slider.state[45] = 6433;
                    slider.pushPosHistory(0);
                    action = 10;
                } else if (n == 2) {
                    slider.state[45] = 0;
                    if (slider.state[29] == 0) {
                        slider.state[45] = 12867;
                    }
                    action = 6;
                    slider.pushPosHistory(slider.state[29]);
                } else if (n == 4) {
                    action = 8;
                    slider.state[45] = 19300;
                    slider.pushPosHistory(0);
                } else if (n == 3) {
                    slider.state[45] = 0;
                    if (slider.state[29] == 0) {
                        slider.state[45] = 12867;
                    }
                    // Input 3 keeps the angle and facing but starts no action, though the
                    // rectangle below is still set.
                    action = -1;
                    slider.pushPosHistory(slider.state[29]);
                }
                if (action >= 0) {
                    slider.setAction(action, 0, 1);
                }
                slider.setRect(10, slider.state[45], 24576, 35);
            }
            break;

            case 6:
            case 7: {
                Actor warrior = (Actor) this;
                // Types 6 and 7 set the rectangle only while in action 7, with the angle chosen by
                // state[48].
                if (warrior.isMoving()) {
                    warrior.setRect(8, warrior.state[48] == 0 ? 12867 : 0, 24576, 58);
                }
                warrior.setAction(-1, 0, 0);
            }
            break;

            case 8: {
                Actor trigger = (Actor) this;
                trigger.state[63] = 0;
                // state[65] makes the rectangle and effect fire only once per trigger.
                if (trigger.state[65] != 1) {
                    trigger.state[65] = 1;
                    trigger.setRect(17, 19300, 0, 9);
                    trigger.spawnEffect();
                }
            }
            break;

            case 10: {
                Actor ctl = (Actor) this;
                if (n == 15) {
                    // state[92] must be a valid index into cellData.
                    ctl.state[45] = cellData[ctl.state[92]];
                    ctl.setRect(13, ctl.state[45], 24576, 8);
                }
            }
            break;

            default:
                break;
        }
    }

    public void updateAction(int ret, int difficulty) {
        // After the first defeat sets state[55], further calls do nothing.
        if (state[55] != 1) {
            boolean extra = true;
            // Difficulty 3 suppresses only the world.countGuard call at the end.
            if (difficulty == 3) {
                extra = false;
            }
            int type = getType();

            switch (type) {
                case 0: {
                    Actor mob = (Actor) this;
                    // state[18] holds hit points, reduced by ret; defeat at zero or below plays
                    // hint 14 or 15.
                    mob.state[18] -= ret;
                    if (mob.state[18] <= 0) {
                        mob.state[57] = 1;
                        mob.setAction(10, 0, 0);
                        int p = 14 + randomRange(0, 1);
                        world.playHint(p);

                        mob.state[55] = 1;
                        mob.state[19] = 1;
                    }
                }
                break;
                case 5: {
                    Actor ctl = (Actor) this;
                    ctl.state[18] -= ret;
                    if (ctl.state[18] <= 0) {
                        ctl.setIdle();
                        world.spawnSmoke(GameCanvas.fixedToInt(ctl.state[14]), GameCanvas.fixedToInt(ctl.state[15]), 9);
                        ctl.state[57] = 1;
                        ctl.setAction(10, 0, 0);
                        int p = 14 + randomRange(0, 1);
                        world.playHint(p);

                        ctl.state[55] = 1;
                        ctl.state[19] = 1;
                    }
                }
                break;
                case 6:
                case 7: {
                    Actor ctl = (Actor) this;
                    ctl.state[18] -= ret;
                    if (ctl.state[18] <= 0) {
                        ctl.setIdle();
                        world.spawnSmoke(GameCanvas.fixedToInt(ctl.state[14]), GameCanvas.fixedToInt(ctl.state[15]), 10);
                        ctl.state[57] = 1;
                        ctl.setAction(10, 0, 0);
                        int p = 14 + randomRange(0, 1);
                        world.playHint(p);

                        ctl.state[55] = 1;
                        ctl.state[19] = 1;
                    }
                }
                break;
                case 8: {
                    Actor ctl = (Actor) this;
                    ctl.state[18] -= ret;
                    if (ctl.state[18] <= 0) {
                        // Type 8 fires its own input handler on defeat and plays hint 17, without
                        // setting state[19].
                        ctl.onInput(0);
                        ctl.setAction(1, 0, 0);
                        ctl.state[55] = 1;
                        world.playHint(17);
                    }
                }
                break;
                case 10: {
                    Actor ctl = (Actor) this;
                    ctl.state[18] -= ret;
                    if (ctl.state[18] <= 0) {
                        // Loads child frame 11 into world.bounds so the burst is placed at the
                        // vertical centre of that frame; finish(1) then also releases the world
                        // array using the remaining points.
                        ctl.getChild().getFrameRect(11, world.bounds);
                        world.drawFrame(ctl.getChild(), -1, -1, ctl.state[14], ctl.state[15]);
                        if (!GameCanvas.isCheatOff()) {
                            world.spawnRandomBurst(10, GameCanvas.fixedToInt(ctl.state[14]), GameCanvas.fixedToInt(ctl.state[15]) + centerY(world.bounds), GameCanvas.scaleThreeQuarters(35), GameCanvas.scaleThreeQuarters(35), 8);
                        }
                        ctl.finish(1);
                        ctl.state[55] = 1;
                        ctl.state[19] = 1;
                    }
                }
                break;
                default:
                    break;
            }
            if (extra && state[55] == 1) {
                world.countGuard(type);
            }
        }
    }

}
