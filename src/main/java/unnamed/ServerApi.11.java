/*
 * Applies a hit of a given amount to one game object and, when its counter runs out, runs the
 * object's destruction sequence. The object's live values sit in the int array state2, and
 * takeDamage picks a branch from the value getAnchor returns. Most branches subtract the hit from
 * state2[18] and, once it reaches zero or below, play effects, debris or sounds through the static
 * GameCanvas held in game. Branches 9 and 10 hand the whole hit to playAttackOne and
 * playAttackTwo, which follow the same pattern. Every finishing branch except 12 sets state2[55]
 * to 1, which blocks any later hits.
 */
package unnamed;
import java.util.Random;
import java.util.Vector;

/**
 * Each instance keeps its own values in state2. The static fields are shared by all instances, so
 * one instance's changes to them are seen by the rest.
 */
public class ServerApi implements TaskListener {
    public int type;
    public int count2;
    public int offsets;
    public int baseX;
    public int ammo;

    /**
     * Slots used here: 14 and 15 hold the position (converted with GameCanvas.toPixel), 18 is the
     * counter that hits reduce, 55 and 19 are set to 1 on destruction, 57 is a flag set on one
     * sound path, 87 and 88 arm the one-shot slot actions, and 96 gates branch 12.
     */
    public int[] state2;
    public int[] facing2;
    public String[] labels;

    public static int[] indexTable;

    private Vector eventQueue;

    public static short[][] shortRows;

    public static short[] animTable;
    public static short[] angleTable;
    /**
     * Every damage path below calls into this one static canvas, so it must be set before any hit
     * is applied.
     */
    public static GameCanvas game;

    public static final short[] spriteTable;

    public static GameCanvas screen;

    public static byte[][] tileData;

    private static Random random;

    private static int[] scratchInts;
    /**
     * Static scratch rectangle that branch 14 fills and reads within one call. Because it is
     * shared, two instances using it at the same time would overwrite each other's values.
     */
    public static int[] counts;

    /**
     * i is the amount taken off state2[18]. gfxIndex picks the finishing variant: 1 arms the slot
     * actions in branch 16 and both helpers, 2 picks the alternate sound path, and 3 acts like 0
     * but skips registerKill.
     */
    public void takeDamage(int i, int gfxIndex) {
        int radius;
        GameCanvas obj;
        // Once state2[55] is 1 the object is finished, and later hits do nothing, not even
        // lowering the counter.
        if (this.state2[55] != 1) {
            boolean flag = true;
            // transition starts at 16, but every path that reads it first overwrites it with
            // randomInRange.
            int transition = 16;
            if (gfxIndex == 3) {
                flag = false;
                gfxIndex = 0;
            }
            // Branches 9 and 10 do their own subtraction in helpers. Anchors with no case take no
            // damage at all.
            int anchor = getAnchor();
            switch (anchor) {
                case 8:
                    this.state2[18] = this.state2[18] - i;
                    // Example: state2[18] = 5 and i = 7 leaves -2, which finishes the object. With
                    // i = 4 it leaves 1, and nothing else happens.
                    if (this.state2[18] <= 0) {
                        onEvent(0);
                        jump(1, 0, 0);
                        this.state2[55] = 1;
                        game.playSound(17);
                        break;
                    }
                    break;
                case 10:
                    playAttackTwo(i, gfxIndex);
                    break;
                case 11:
                    this.state2[18] = this.state2[18] - i;
                    if (this.state2[18] <= 0) {
                        getChild().setAnimation(0, game.areaRect);
                        game.spawnDebris(getChild(), 20, 24, this.state2[14], this.state2[15]);
                        // The y passed to isBlocked and the y passed to addEffectArea are the same
                        // point in two units: fromPixel of the rect's centre is added to the
                        // position, while toPixel of the position is added to the centre in
                        // pixels.
                        if (!game.isBlocked(this.state2[14], this.state2[15] + GameCanvas.fromPixel(getCenterY(game.areaRect)))) {
                            game.addEffectArea(10, GameCanvas.toPixel(this.state2[14]), GameCanvas.toPixel(this.state2[15]) + getCenterY(game.areaRect), GameCanvas.scale(35), GameCanvas.scale(35), 8);
                        }
                        game.findTarget(false, this.state2[14], this.state2[15]);
                        onDestroyed(1);
                        this.state2[55] = 1;
                        this.state2[19] = 1;
                        break;
                    }
                    break;
                case 12:
                    this.state2[18] = this.state2[18] - i;
                    // Branch 12 finishes only when state2[96] is also zero or below. It then sets
                    // 96 to toTicks(15), so hits inside that window just lower the counter. This
                    // branch never sets state2[55], so the object can be hit again and no kill is
                    // registered.
                    if (this.state2[18] <= 0 && this.state2[96] <= 0) {
                        this.state2[88] = 0;
                        this.state2[96] = GameCanvas.toTicks(15);
                        onLookupOk(3, game.findTarget(true, this.state2[14], this.state2[15]));
                        break;
                    }
                    break;
                case 6:
                case 7:
                    this.state2[18] = this.state2[18] - i;
                    if (this.state2[18] <= 0) {
                        idle();
                        game.spawnEffect(GameCanvas.toPixel(this.state2[14]), GameCanvas.toPixel(this.state2[15]), 10);
                        if (gfxIndex == 2) {
                            // radius is reused: first as the argument to jump (11 when
                            // rollChance(5) is false, which also sets state2[57], otherwise 10),
                            // then as the sound id.
                            if (!rollChance(5)) {
                                this.state2[57] = 1;
                                radius = 11;
                            } else {
                                radius = 10;
                            }
                            jump(radius, 0, 0);
                            // On the gfxIndex 2 path the sound id is 14 plus randomInRange(0, 1).
                            // Every other path plays sound 16 after jump(12, 0, 0).
                            transition = randomInRange(0, 1);
                            obj = game;
                            radius = 14 + transition;
                        } else {
                            jump(12, 0, 0);
                            obj = game;
                            radius = 16;
                        }
                        obj.playSound(radius);
                        this.state2[55] = 1;
                        this.state2[19] = 1;
                        break;
                    }
                    break;
                case 13:
                    this.state2[18] = this.state2[18] - i;
                    if (this.state2[18] <= 0) {
                        int[] rect = getRect();
                        game.addEffectArea(10, GameCanvas.toPixel(this.state2[14]), GameCanvas.toPixel(this.state2[15]), rect[2], rect[3], 8);
                        onDestroyed(1);
                        this.state2[55] = 1;
                        break;
                    }
                    break;
                case 14:
                    this.state2[18] = this.state2[18] - i;
                    if (this.state2[18] <= 0) {
                        // transform fills counts as x, y, width, height relative to the object.
                        // Adding the pixel position makes the rectangle absolute before its centre
                        // and size go to addEffectArea.
                        transform(counts, 0);
                        counts[0] += GameCanvas.toPixel(this.state2[14]);
                        counts[1] += GameCanvas.toPixel(this.state2[15]);
                        game.addEffectArea(10, getCenterX(counts), getCenterY(counts), counts[2], counts[3], 10);
                        onDestroyed(1);
                        this.state2[55] = 1;
                        game.spawnDebris(getChild(), 10, 11, this.state2[14], this.state2[15]);
                        break;
                    }
                    break;
                case 16:
                    this.state2[18] = this.state2[18] - i;
                    // The slot actions start only once per object: state2[87] stays 1 after the
                    // first gfxIndex 1 hit, even if that hit doesn't finish the object.
                    if (gfxIndex == 1 && this.state2[87] == 0) {
                        this.state2[87] = 1;
                        this.state2[88] = GameCanvas.toTicks(500);
                        ((ServerApi) getSlot(3)).startAction(9, 1, 0, true);
                        ((ServerApi) getSlot(4)).startAction(9, 1, 1, true);
                        ((ServerApi) getSlot(5)).startAction(9, 1, 2, true);
                    }
                    if (this.state2[18] <= 0) {
                        game.findTarget(false, this.state2[14], this.state2[15]);
                        if (!game.isBlocked(this.state2[14], this.state2[15] + GameCanvas.fromPixel(getCenterY(game.areaRect)))) {
                            game.addEffectArea(10, GameCanvas.toPixel(this.state2[14]), GameCanvas.toPixel(this.state2[15]) + getCenterY(game.areaRect), GameCanvas.scale(35), GameCanvas.scale(35), 8);
                        }
                        onDestroyed(1);
                        this.state2[55] = 1;
                        break;
                    }
                    break;
                case 9:
                    playAttackOne(i, gfxIndex);
                    break;
                case 5:
                    this.state2[18] = this.state2[18] - i;
                    if (this.state2[18] <= 0) {
                        // Same as branches 6 and 7 apart from spawnEffect id 9.
                        idle();
                        game.spawnEffect(GameCanvas.toPixel(this.state2[14]), GameCanvas.toPixel(this.state2[15]), 9);
                        if (gfxIndex == 2) {
                            if (!rollChance(5)) {
                                this.state2[57] = 1;
                                radius = 11;
                            } else {
                                radius = 10;
                            }
                            jump(radius, 0, 0);
                            transition = randomInRange(0, 1);
                            obj = game;
                            radius = 14 + transition;
                        } else {
                            jump(12, 0, 0);
                            obj = game;
                            radius = 16;
                        }
                        obj.playSound(radius);
                        this.state2[55] = 1;
                        this.state2[19] = 1;
                        break;
                    }
                    break;
                case 3:
                    this.state2[18] = this.state2[18] - i;
                    if (this.state2[18] <= 0) {
                        // Same as branches 6 and 7 apart from spawnEffect id 11.
                        idle();
                        game.spawnEffect(GameCanvas.toPixel(this.state2[14]), GameCanvas.toPixel(this.state2[15]), 11);
                        if (gfxIndex == 2) {
                            if (!rollChance(5)) {
                                radius = 11;
                                this.state2[57] = 1;
                            } else {
                                radius = 10;
                            }
                            jump(radius, 0, 0);
                            transition = randomInRange(0, 1);
                            obj = game;
                            radius = 14 + transition;
                        } else {
                            radius = 16;
                            jump(12, 0, 0);
                            obj = game;
                        }
                        obj.playSound(radius);
                        this.state2[55] = 1;
                        this.state2[19] = 1;
                        break;
                    }
                    break;
                // Unlike branches 3, 5, 6 and 7, this branch calls neither idle nor spawnEffect
                // before the jump and sound.
                case 0:
                    this.state2[18] = this.state2[18] - i;
                    if (this.state2[18] <= 0) {
                        if (gfxIndex == 2) {
                            if (!rollChance(5)) {
                                this.state2[57] = 1;
                                radius = 11;
                            } else {
                                radius = 10;
                            }
                            jump(radius, 0, 0);
                            transition = randomInRange(0, 1);
                            obj = game;
                            radius = 14 + transition;
                        } else {
                            jump(12, 0, 0);
                            obj = game;
                            radius = 16;
                        }
                        obj.playSound(radius);
                        this.state2[55] = 1;
                        this.state2[19] = 1;
                        break;
                    }
                    break;
                default:
                    break;
            }
            // The method returns at the top if state2[55] was already 1, so reaching here with it
            // set means this call set it (directly or in a helper), and each destruction is
            // counted once.
            if (flag && this.state2[55] == 1) {
                game.registerKill(anchor);
            }
        }
    }

    /**
     * Does the same as playAttackOne, except that it sets animation 14 and passes debris arguments
     * 17 and 14.
     */
    public void playAttackTwo(int i, int gfxIndex) {
        this.state2[18] = this.state2[18] - i;
        if (gfxIndex == 1 && this.state2[87] == 0) {
            this.state2[87] = 1;
            this.state2[88] = GameCanvas.toTicks(500);
            ((ServerApi) getSlot(3)).startAction(9, 1, 0, true);
            ((ServerApi) getSlot(4)).startAction(9, 1, 1, true);
            ((ServerApi) getSlot(5)).startAction(9, 1, 2, true);
        }
        if (this.state2[18] <= 0) {
            // game.areaRect is passed to setAnimation here and read by getCenterY below, so keep
            // this order.
            getChild().setAnimation(14, game.areaRect);
            game.spawnDebris(getChild(), 17, 14, this.state2[14], this.state2[15]);
            if (!game.isBlocked(this.state2[14], this.state2[15] + GameCanvas.fromPixel(getCenterY(game.areaRect)))) {
                game.addEffectArea(10, GameCanvas.toPixel(this.state2[14]), GameCanvas.toPixel(this.state2[15]) + getCenterY(game.areaRect), GameCanvas.scale(35), GameCanvas.scale(35), 8);
            }
            game.findTarget(false, this.state2[14], this.state2[15]);
            onDestroyed(1);
            this.state2[55] = 1;
            this.state2[19] = 1;
        }
    }

    /**
     * Lowers state2[18] by i, arms the three slot actions on the first gfxIndex 1 hit, and when
     * the counter reaches zero plays animation 0, debris 21 and 11, an effect area unless the
     * point is blocked, a target search and onDestroyed(1).
     */
    public void playAttackOne(int i, int gfxIndex) {
        this.state2[18] = this.state2[18] - i;
        if (gfxIndex == 1 && this.state2[87] == 0) {
            this.state2[87] = 1;
            this.state2[88] = GameCanvas.toTicks(500);
            ((ServerApi) getSlot(3)).startAction(9, 1, 0, true);
            ((ServerApi) getSlot(4)).startAction(9, 1, 1, true);
            ((ServerApi) getSlot(5)).startAction(9, 1, 2, true);
        }
        if (this.state2[18] <= 0) {
            getChild().setAnimation(0, game.areaRect);
            game.spawnDebris(getChild(), 21, 11, this.state2[14], this.state2[15]);
            if (!game.isBlocked(this.state2[14], this.state2[15] + GameCanvas.fromPixel(getCenterY(game.areaRect)))) {
                game.addEffectArea(10, GameCanvas.toPixel(this.state2[14]), GameCanvas.toPixel(this.state2[15]) + getCenterY(game.areaRect), GameCanvas.scale(35), GameCanvas.scale(35), 8);
            }
            game.findTarget(false, this.state2[14], this.state2[15]);
            onDestroyed(1);
            this.state2[55] = 1;
            this.state2[19] = 1;
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without a throws clause at the
     * call site. The RuntimeException return type lets callers write throw rethrow(x), but the
     * method never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
