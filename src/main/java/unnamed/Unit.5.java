/*
 * Units keep almost all their data in the flat int array state, read by fixed slot numbers, with
 * static tables and the static engine shared by every instance. createUnit picks a constructor by
 * type, then sets position, owner, base value, side and frames. initUnit and configureAction both
 * start with initDefaults, then set kind, position and angle, derive velocity from the angle and
 * start an animation, with per-kind overrides. attackTarget resolves a hit on another unit,
 * branching on the mode the target had before moving. applyPendingCommand fires the projectile
 * queued in state[77] and then clears the queue.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

final public class Unit implements Renderable {
	public static final short[] frameTable;
	private static Vector pendingQueue;
	// direction angles, indexed by quadrant
	private static short[] shortBuffer;
	private static Hashtable unitCache;
	private static int unitBirthCounter;
	private static char[] charBuffer;
	private static short[] cellIndex;
	/**
	 * Row 0 is the frame set applied when a shield breaks in attackTarget.
	 */
	public static short[][] tables1;
	/**
	 * Every method here dereferences this, so it must be assigned before any unit is created,
	 * configured or updated.
	 */
	public static GameEngine engine;
	public static int[] sharedValues;
	/**
	 * Slots seen here: 0 kind, 14 and 15 position in fixed point, 25 angle, 26 and 16 velocity
	 * from the angle's cosine and negated sine, 17 a copy of 16, 30 owner or team, 77 the queued
	 * projectile code (negative means none).
	 */
	public int[] state;
	public Object[] slots;

/**
 * Fires only when getChild().validateBuffer(...) returns non-null for the current step and
 * state[80]; if it returns null, state[77] stays set and the shot is retried on the next call.
 */
public void applyPendingCommand() {
int step;
int distance;
int startX;
int startY;
if (state[77] >= 0) {
    step = getCurrentStep();
    if (getChild().validateBuffer(engine.spawnOffset, step, state[80]) != null) {
        // Codes not in the switch keep ownerFor(1); for example, state[77] = 9 gives ownerFor(3),
        // and 15 and 27 both give ownerFor(12).
        int owner = engine.ownerFor(1);
        switch (state[77]) {
            case 12:
                owner = engine.ownerFor(11);
                break;
            case 15:
                owner = engine.ownerFor(12);
                break;
            case 11:
                owner = engine.ownerFor(2);
                break;
            case 9:
                owner = engine.ownerFor(3);
                break;
            case 18:
                owner = engine.ownerFor(5);
                break;
            case 17:
                owner = engine.ownerFor(7);
                break;
            case 13:
                owner = engine.ownerFor(8);
                break;
            case 14:
                owner = engine.ownerFor(9);
                break;
            case 19:
                owner = engine.ownerFor(10);
                break;
            case 27:
                owner = engine.ownerFor(12);
                break;
            default:
                break;
        }
        
        // the spawn offset is mirrored when facing the other way
        boolean mirrored = state[48] != 0 && getMode() != 10 && getMode() != 9;
        
        // Only the X offset flips with facing; the Y offset is always added as is.
        distance = mirrored ? -engine.spawnOffset[0] : engine.spawnOffset[0];
        
        // Offsets are converted with toFixed because the position slots hold fixed point, as the
        // fromFixed calls on them show.
        startX = state[14] + GameEngine.toFixed(distance);
        startY = state[15] + GameEngine.toFixed(engine.spawnOffset[1]);
        
        if (getMode() == 12) {
            // Mode 12 adds a random horizontal spread of -12 to 12 before scaling, so repeated
            // shots fan out.
            startX += GameEngine.scaleToFixed(randomInRange(-12, 12));
        }
        
        if (getMode() == 3) {
            // Mode 3 passes the unit's own angle and horizontal velocity, and places its effect at
            // the unit's position, not at the spawn point.
            engine.spawnProjectile(state[77], startX, startY, state[78], state[79], state[25], state[26], engine.ownerFor(4));
            engine.spawnEffect(GameEngine.fromFixed(state[14]), GameEngine.fromFixed(state[15]), 4);
        } else {
            if (getMode() == 5) {
                // Mode 5 uses state[45] instead of state[78], zero motion and ownerFor(6); the
                // owner picked by the switch is ignored in modes 3 and 5.
                engine.spawnProjectile(state[77], startX, startY, state[45], state[79], 0, 0, engine.ownerFor(6));
            } else {
                engine.spawnProjectile(state[77], startX, startY, state[78], state[79], 0, 0, owner);
            }
        }
        
        // Clearing to -1 makes each queued command fire once; without it every later call would
        // spawn another projectile.
        state[77] = -1;
    }
}
}

/**
 * Returns false only when target.tryMove rejects the move; every other path returns true,
 * including a failed setFlagBit check. The target's mode is read before tryMove, so the branch
 * follows its pre-move mode.
 */
public boolean attackTarget(Unit target, int mode, int param) {
boolean burst;

int otherLayer = 0;
int pre = target.getMode();
int[] scratch = getScratchInts();

// Bits 12 to 14 of 0x7000 mean modes 12, 13 and 14 always burst; for example, mode 13 gives
// 0x2000, which is non-zero.
burst = state[24] == 1 || (1 << getMode() & 0x7000) != 0;

if (target.tryMove(scratch, mode, burst)) {
    // This post-move value from the target is what update receives and what the shield subtracts
    // below.
    otherLayer = target.getLayer();
} else {
    return false;
}

switch (pre) {
    case 4:
        if (!target.setFlagBit(param, false)) {
            break;
        }
        // A non-zero effectLock only suppresses the effect; the hit is still applied.
        if (engine.effectLock == 0) {
            engine.playEffect(100, pre);
        }
        
        // Pre-move mode 4 passes 1 to update, modes 6 and 7 pass 0, and all other modes pass 2.
        update(otherLayer, 1);
        
        // The early return gives the same true result as breaking to the end; both restore the
        // flag.
        if (state[55] == 1) {
            target.setFlagBit(param, true);
            return true;
        }
        break;
    case 6:
    case 7:
        if (!target.setFlagBit(param, false)) {
            break;
        }
        if (engine.effectLock == 0) {
            engine.playEffect(100, pre);
        }
        
        update(otherLayer, 0);
        
        if (state[55] == 1) {
            target.setFlagBit(param, true);
        }
        break;
    case 2:
        if (engine.effectLock == 0) {
            engine.playEffect(100, pre);
        }
        update(otherLayer, 2);
        
        // Only modes 2 and 3 and the unshielded default copy target.state[26] into state[28];
        // modes 4, 6 and 7 leave it unchanged.
        state[28] = target.state[26];
        return true;
    case 3:
        if (!target.setFlagBit(param, false)) {
            break;
        }
        if (engine.effectLock == 0) {
            engine.playEffect(100, pre);
        }
        update(otherLayer, 2);
        
        if (state[55] == 1) {
            target.setFlagBit(param, true);
        }
        
        state[28] = target.state[26];
        return true;
        
    default:
        // a shielded unit absorbs hits from the other side first
        if (state[64] == 1 && state[48] != target.state[28]) {
            if (engine.effectLock == 0) {
                engine.playEffect(100, pre);
            }
            
            // The shield path skips update entirely. For example, state[52] = 5 and a hit of 3
            // leaves 2 and refreshes state[53]; a second hit of 3 gives -1, so the shield drops,
            // the unit resets and the break frames are applied.
            state[52] -= otherLayer;
            if (state[52] > 0) {
                state[53] = GameEngine.ticks(1);
            } else {
                state[64] = 0;
                resetToIdle();
                engine.spawnEffect(GameEngine.fromFixed(state[14]),
                        GameEngine.fromFixed(state[15]), 10);
                setFrames(true, tables1[0], 3);
            }
            return true;
        }
        
        // Normal damage
        if (engine.effectLock == 0) {
            engine.playEffect(100, pre);
        }
        
        update(otherLayer, 2);
        state[28] = target.state[26];
        return true;
}

// Reached when a setFlagBit(param, false) check fails, or after the break in modes 4, 6 and 7.
return true;
}

public void initUnit(int kind, int x, int y, int dir, int team) {
int type = 0;

// Runs first so any slot not set below keeps its default; state[29] is 0 here but 1 in
// configureAction.
initDefaults();

this.state[0] = kind;
state[20] = 0;

state[29] = 0;
state[25] = dir;
state[30] = team;
state[14] = x;
state[15] = y;

state[28] = engine.defaultSide();
switch (kind) {
    case 0:
        // Picks one of four animations 0 to 3; for example, scaleFixed returning 5 gives type 1.
        type = 0 + scaleFixed(dir, 8) % 4;
        playAnimation(type, true);
        state[26] = GameEngine.mulFixed(GameEngine.cos(state[25]), engine.scaleSpeed(81920));
        // The vertical speed is negated, the same sign rule configureAction applies to -state[24].
        state[16] = GameEngine.mulFixed(GameEngine.sin(state[25]), engine.scaleSpeed(-81920));
        break;
    case 1:
        // Kinds 1 and 20 differ only in animation base (22 versus 24) and speed (98304 versus
        // 81920).
        type = 22 + scaleFixed(state[25], 16);
        playAnimation(type, true);
        state[26] = GameEngine.mulFixed(GameEngine.cos(state[25]), engine.scaleSpeed(98304));
        state[16] = GameEngine.mulFixed(GameEngine.sin(state[25]), engine.scaleSpeed(-98304));
        break;
    case 2: {
        // The direction is snapped: scaleFixed(dir, 4) indexes shortBuffer, so it must be a valid
        // index, and the velocity then uses the table angle instead of dir.
        type = scaleFixed(dir, 4);
        playAnimation(type + 4, true);
        state[25] = shortBuffer[type];
        state[26] = GameEngine.mulFixed(GameEngine.cos(state[25]), engine.scaleSpeed(12288));
        state[16] = GameEngine.mulFixed(GameEngine.sin(state[25]), -engine.scaleSpeed(12288));
        break;
    }
    // Kind 3 only starts an animation; its velocity slots keep the values initDefaults left.
    case 3:
        if (kind == 3) {
            type = 9 + scaleFixed(dir, 4);
            playAnimation(type, false);
        }
        break;
    case 4:
        // Kind 4 uses the same snapping as kind 2, plus the value in state[19], animation base 13
        // and a higher speed.
        state[19] = engine.scaleAccel(-2048);
        type = scaleFixed(dir, 4);
        playAnimation(type + 13, true);
        state[25] = shortBuffer[type];
        state[26] = GameEngine.mulFixed(GameEngine.cos(state[25]), engine.scaleSpeed(57344));
        state[16] = GameEngine.mulFixed(GameEngine.sin(state[25]), -engine.scaleSpeed(57344));
        break;
    case 6:
        state[0] = 6;
        playAnimation(21, true);
        state[19] = engine.scaleAccel(16384);
        state[26] = engine.scaleSpeed(36864);
        // Kind 6 ignores dir; its horizontal sign comes from engine.facingRight, and state[34]
        // holds the same starting vertical speed as state[16].
        if (!engine.facingRight) {
            state[26] *= -1;
        }
        state[15] = y;
        state[16] = engine.scaleSpeed(-49152);
        state[33] = 1;
        state[34] = engine.scaleSpeed(-49152);
        break;
    case 7:
        // Kind 7 uses a fixed angle of 1608 in place of dir, with different horizontal and
        // vertical speed scales.
        state[25] = 1608;
        state[19] = engine.scaleAccel(11264);
        playAnimation(40, true);
        state[26] = GameEngine.mulFixed(GameEngine.cos(state[25]), engine.scaleSpeed(53248));
        state[16] = GameEngine.mulFixed(GameEngine.sin(state[25]), engine.scaleSpeed(-40960));
        break;
    case 20:
        type = 24 + scaleFixed(state[25], 16);
        playAnimation(type, true);
        state[26] = GameEngine.mulFixed(GameEngine.cos(state[25]), engine.scaleSpeed(81920));
        state[16] = GameEngine.mulFixed(GameEngine.sin(state[25]), engine.scaleSpeed(-81920));
        break;
    default:
        break;
}
// Done after the switch, so every kind, including those that leave state[16] alone, records its
// starting vertical speed.
state[17] = state[16];
computeOffsets();
}

/**
 * Velocity is first derived from dir and speed, and each kind below may then override it;
 * state[28] starts at 0.
 */
public void configureAction(int kind, int x, int y, int dir, int speed, int targetX, int targetY, int owner) {
int type;

initDefaults();

state[0] = kind;
state[29] = 1;
state[14] = x;
state[15] = y;
state[25] = dir;
state[24] = speed;

state[19] = 0;
state[28] = 0;
state[26] = GameEngine.mulFixed(GameEngine.cos(state[25]), state[24]);
state[16] = GameEngine.mulFixed(GameEngine.sin(state[25]), -state[24]);
state[17] = state[16];
state[30] = owner;

// 12867 is the half-turn angle in fixed point
switch (kind) {
    case 4:
        state[0] = 4;
        state[19] = engine.scaleAccel(-2048);
        if (state[28] == 0) {
            playAnimation(15, false);
            state[26] = engine.scaleSpeed(-57344);
        } else if (state[28] == 1) {
            playAnimation(13, false);
            state[26] = engine.scaleSpeed(57344);
        } else if (state[28] == 2) {
            playAnimation(14, false);
            state[16] = engine.scaleSpeed(-57344);
        } else {
            playAnimation(16, false);
            state[16] = engine.scaleSpeed(57344);
        }
        break;
    case 8:
        state[24] = speed;
        // Kinds 8, 9 and 14 split on the angle: dir 1000 gives state[28] = 1 and +speed, while dir
        // 20000 gives 0 and -speed. Kind 27 tests != instead, so only exactly 12867 moves
        // negative.
        if (state[25] < 12867) {
            state[28] = 1;
            state[26] = state[24];
        } else {
            state[28] = 0;
            state[26] = -state[24];
        }
        state[16] = 0;
        playAnimation(30, true);
        break;
    case 9:
        state[19] = engine.scaleAccel(7168);
        if (state[25] < 12867) {
            state[28] = 1;
            type = 32;
        } else {
            type = 31;
            state[28] = 0;
        }
        playAnimation(type, true);
        break;
    case 10:
        type = 12;
        playAnimation(type, true);
        break;
    case 11:
        state[19] = engine.scaleAccel(5120);
        type = 29;
        playAnimation(type, true);
        break;
    case 12:
        type = 3;
        // Offsets 0, 3, 6 and 9 give kinds 12, 15, 19 and 25 their own group of three tierValues
        // entries, chosen by engine.tier.
        state[18] = tierValues[0 + engine.tier];
        state[19] = engine.scaleAccel(3072);
        state[26] = 0;
        state[16] = engine.scaleSpeed(1024);
        playAnimation(type, true);
        break;
    case 13:
        state[19] = engine.scaleAccel(2048);
        type = 11;
        playAnimation(type, true);
        break;
    case 14:
        state[24] = speed;
        if (state[25] >= 12867) {
            state[28] = 0;
            state[26] = -state[24];
            type = 11;
        } else {
            type = 12;
            state[28] = 1;
            state[26] = state[24];
        }
        this.playAnimation(type, true);
        state[16] = 0;
        break;
    case 15:
        state[18] = tierValues[3 + engine.tier];
        state[33] = 0;
        type = 4;
        playAnimation(type, true);
        break;
    case 16: {
        state[19] = engine.scaleAccel(6144);
        // Adds a random error of -4 to 4 units, then clamps so the shot always travels at least 30
        // scaled units in the negative X direction.
        int diffX = targetX - state[14] + GameEngine.toFixed(randomInRange(-4, 4));
        if (diffX > GameEngine.scaleToFixed(-30)) {
            diffX = GameEngine.scaleToFixed(-30);
        }
        type = 5;
        state[26] = diffX / 24;
        int diffY = targetY - state[15];
        // Solves dy = vy*t + a*t*t/2 for a 24-step flight. For example, dy = 0 and a = 100 gives
        // vy = -(100*576/2)/24 = -1200, so the arc lands back at the start height; integer
        // division truncates.
        state[16] = (diffY - (state[19] * 24 * 24 >> 1)) / 24;
        playAnimation(type, true);
        break;
    }
    case 17:
        state[19] = engine.scaleAccel(6144);
        state[26] = 0;
        type = 2;
        state[16] = 0;
        playAnimation(type, true);
        break;
    case 18:
        state[20] = 0;
        state[19] = engine.scaleAccel(12288);
        state[26] = 0;
        state[16] = 0;
        type = 25;
        playAnimation(type, true);
        break;
    case 19:
        state[18] = tierValues[6 + engine.tier];
        state[21] = GameEngine.ticks(40);
        state[34] = GameEngine.ticks(8);
        type = 1 + scaleFixed(state[25], 16);
        this.playAnimation(type, true);
        break;
    case 21: {
        // Gives the unit a 5-by-2 grid whose five rows all hold the start position, with state[33]
        // = 5 as the row count.
        setRowIndex(3, new int[5][2]);
        state[33] = 0;
        int[][] base = getGrid();
        for (type = 0; type < 5; ++type) {
            base[type][0] = 0;
            base[type][1] = 0;
        }
        int diffX = state[14];
        int diffY = state[15];
        base = getGrid();

        for (state[33] = 5, type = 0; type < state[33]; ++type) {
            base[type][0] = diffX;
            base[type][1] = diffY;
        }
        state[19] = engine.scaleAccel(2048);
        // Same ballistic solve as kind 16, over 38 steps and with no clamp; for example, a
        // distance of 380 gives 10 per step.
        type = (targetX - state[14]) / 38;
        state[26] = type;
        diffY = targetY - state[15];
        state[16] = (diffY - (state[19] * 38 * 38 >> 1)) / 38;
        type = 6;
        playAnimation(type, true);
        break;
    }
    case 22:
        state[20] = 6;
        state[19] = engine.scaleAccel(2048);
        type = 8;
        playAnimation(type, true);
        break;
    case 23:
        state[25] = 0;
        state[24] = 0;
        state[19] = 0;
        state[28] = 0;
        state[26] = 0;
        state[16] = 0;
        type = 10;
        playAnimation(type, false);
        break;
    case 24:
        // Uses a fixed 256 instead of a tierValues entry.
        state[18] = 256;
        state[21] = GameEngine.ticks(28);
        state[34] = GameEngine.ticks(6);
        type = 15 + scaleFixed(state[25], 16);
        playAnimation(type, true);
        break;
    case 25:
        type = 13;
        state[18] = tierValues[9 + engine.tier];
        state[19] = engine.scaleAccel(7168);
        state[26] = 0;
        state[16] = engine.scaleSpeed(2048);
        playAnimation(type, true);
        break;
    case 26:
        state[26] = 0;
        state[16] = 0;
        type = 14;
        playAnimation(type, false);
        break;
    case 27:
        if (state[25] != 12867) {
            state[28] = 1;
            type = 4;
            state[26] = speed;
        } else {
            state[28] = 0;
            state[26] = -speed;
            type = 3;
        }
        playAnimation(type, true);
        state[16] = 0;
        break;
    case 28:
        type = 26;
        playAnimation(type, true);
        break;
    case 29: {
        state[19] = engine.scaleAccel(2048);
        state[34] = GameEngine.ticks(6);
        // A 24-step solve like kind 16, with no jitter or clamp, so it can move either way.
        state[26] = (targetX - state[14]) / 24;
        int diffY = targetY - state[15];
        state[16] = (diffY - (state[19] * 24 * 24 >> 1)) / 24;
        type = 27;
        playAnimation(type, true);
        break;
    }
    default:
        break;
}

// Matches initUnit: state[17] keeps the starting vertical speed after any per-kind override.
state[17] = state[16];
}

/**
 * Types that no case matches, such as 15, return null; callers must check. Constructor arity
 * varies by type, and type 12 passes side as its first argument.
 */
public static Unit createUnit(int unitId, int type, int owner, int side, int x, int y, short[] model, int variation) {
Unit unit = null;

switch (type) {
    case 0:
    case 1:
    case 2:
    case 4:
        unit = new Unit(true, false, false, false);
        unit.state[0] = 0;
        // Types 0, 1, 2 and 4 share kind 0, with the variant kept in state[87]: 0 to 0, 1 to 1, 2
        // to 2 and 4 to 3.
        unit.state[87] = type == 2 ? 2 : type == 1 ? 1 : type == 4 ? 3 : 0;
        // Resetting type makes the assignment to state[0] and the baseValueFor lookup below use 0
        // for all four.
        type = unit.state[0];
        break;
    case 3:
        unit = new Unit(true, false, false, false, false, false, false, false, false, false, false, false, false,
                        false);
        break;
    case 5:
        unit = new Unit(true, false, false, false, false, false, false);
        break;
    case 6:
    case 7:
        unit = new Unit(true, false, false, false, false);
        break;
    case 8:
        unit = new Unit(true, false, false, false, false, false, false, false, false, false, false, false, false,
                        false, false);
        break;
    case 9:
        unit = new Unit(true, false, false);
        break;
    case 10:
        unit = new Unit(true, false);
        break;
    case 11:
        unit = new Unit(true, false, false, false, false, false, false, false);
        break;
    case 12:
        unit = new Unit(side, false);
        break;
    case 13:
        unit = new Unit(true, false, false, false, false, false, false, false, false);
        break;
    case 14:
        unit = new Unit(true, false, false, false, false, false);
        break;
    case 16:
        unit = new Unit(true);
        break;
    default:
        break;
}

if (unit != null) {
    unit.state[0] = type;
    unit.state[22] = owner;
    unit.state[18] = engine.baseValueFor(type);
    unit.state[21] = unitId;
    unit.state[14] = x;
    unit.state[15] = y;
 
    // Side 0 shifts left by computeAxis(1); side 1 shifts right by 240 plus computeAxis(0). For
    // example, computeAxis(0) = 16 gives x + toFixed(256). Any other side keeps x.
    switch (side) {
        case 0:
            unit.state[14] = x - GameEngine.toFixed(unit.computeAxis(1));
            break;
        case 1:
            unit.state[14] = x + GameEngine.toFixed(240 + unit.computeAxis(0));
            break;
    }
    
    unit.state[29] = 0;
    // Set to 1 only when the adjusted start lies left of engine.leftEdge(), and copied to
    // state[30].
    if (unit.state[14] < engine.leftEdge()) {
        unit.state[29] = 1;
    }
    
    unit.state[30] = unit.state[29];
    
    // Frames are set only after position and side are final, then distanceTo(0, 0) runs last.
    unit.setFrames(true, model, variation);
    
    unit.distanceTo(0, 0);
}
return unit;
}
}
