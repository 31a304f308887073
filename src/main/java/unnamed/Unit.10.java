/*
 * Runs a unit's timed modes: every update subtracts the elapsed milliseconds from the countdown in
 * state[18], and once that reaches zero or less, the mode returned by getMode runs its one-shot
 * ending. An ending may pick a final action and sound, spawn particles, an effect or a child unit,
 * and release. Most endings set state[55]. Later updates then return at once, and update reports
 * the ended mode to the shared engine through onUnitFinished. Modes 9 and 10 hand the whole step
 * to attack and defend, which work on the same state array and completion flags.
 */
package unnamed;
import java.util.Vector;

public final class Unit implements Renderable {

    public static final short[] frameTable;

    private static Vector pendingQueue;
    private static char[] charBuffer;
    /**
     * Static, so all units share one engine, and it must be assigned before any update runs.
     */
    public static GameEngine engine;
    /**
     * Static scratch box that decodeSegment fills in mode 14; every unit shares it, so its
     * contents hold only until the next decode.
     */
    public static int[] hitBox;
    /**
     * Per-unit slots read here: 14 and 15 are the coordinates passed to toPixels, 18 is the
     * countdown in ms, 55 is the finished gate, 19 is set beside it by most endings, 57 marks the
     * action-11 ending, and 87 guards the one-time burst that also writes 88.
     */
    public int[] state;
    public String[] labels2;

    /**
     * Advances the countdown by deltaMs and, on expiry, runs the current mode's ending; force 2
     * selects the action-10/11 ending, 1 can trigger the burst in modes 9, 10 and 16, and anything
     * else falls to the default ending.
     */
    public void update(int deltaMs, int force) {
        // state[55] == 1 marks the unit as already finished
        if (((int[]) state)[55] == 1) return;

        // force 3 acts like force 0 but skips notifying the engine at the end
        boolean animationEnded = force == 3;
        // Force 3 therefore picks the same default ending as force 0 (action 12, sound 16), but it
        // clears animationEnded's gate so onUnitFinished is not called for this step.
        if (animationEnded) force = 0;

        // Captured before the switch, so onUnitFinished receives this mode even if setAction or
        // setPhase runs during the ending.
        int prevAction = getMode();

        switch (prevAction) {
            case 0:
                ((int[]) state)[18] -= deltaMs;
                // Example: with 100 left and deltaMs 40, calls leave 60, then 20, then -20, so the
                // ending fires on the third call and the overshoot is not carried anywhere.
                if (((int[]) state)[18] <= 0) {
                    int actionId, soundId;
                    // The same force-2-versus-default choice is repeated below for modes 3, 5, 6
                    // and 7; a change to one copy must be made to all four.
                    switch (force) {
                        case 2: {
                            actionId = 10;
                            // When flag 5 is absent, state[57] records that action 11 was chosen
                            // instead of 10. The sound id is 14 offset by randomInRange(0, 1).
                            if (!hasFlag(5)) {
                                ((int[]) state)[57] = 1;
                                actionId = 11;
                            }
                            setAction(actionId, 0, 0);
                            soundId = 14 + randomInRange(0, 1);
                            engine.playSound(soundId);
                            break;
                        }
                        default: {
                            setAction(12, 0, 0);
                            engine.playSound(16);
                            break;
                        }
                    }
                    ((int[]) state)[55] = 1;
                    ((int[]) state)[19] = 1;
                }
                break;
            // Modes 3, 5 and 6/7 end like mode 0 but first stop movement and spawn particles at
            // the unit's pixel position, with particle kinds 11, 9 and 10 respectively.
            case 3:
                ((int[]) state)[18] -= deltaMs;
                if (((int[]) state)[18] <= 0) {
                    stopMovement();
                    engine.spawnParticles(GameEngine.toPixels(((int[]) state)[14]), GameEngine.toPixels(((int[]) state)[15]), 11);
                    switch (force) {
                        case 2: {
                            int actionId = 10;
                            if (!hasFlag(5)) {
                                ((int[]) state)[57] = 1;
                                actionId = 11;
                            }
                            setAction(actionId, 0, 0);
                            int soundId = 14 + randomInRange(0, 1);
                            engine.playSound(soundId);
                            break;
                        }
                        default: {
                            setAction(12, 0, 0);
                            engine.playSound(16);
                            break;
                        }
                    }
                    ((int[]) state)[55] = 1;
                    ((int[]) state)[19] = 1;
                }
                break;
            case 5:
                ((int[]) state)[18] -= deltaMs;
                if (((int[]) state)[18] <= 0) {
                    stopMovement();
                    engine.spawnParticles(GameEngine.toPixels(((int[]) state)[14]), GameEngine.toPixels(((int[]) state)[15]), 9);
                    switch (force) {
                        case 2: {
                            int actionId = 10;
                            if (!hasFlag(5)) {
                                ((int[]) state)[57] = 1;
                                actionId = 11;
                            }
                            setAction(actionId, 0, 0);
                            int soundId = 14 + randomInRange(0, 1);
                            engine.playSound(soundId);
                            break;
                        }
                        default: {
                            setAction(12, 0, 0);
                            engine.playSound(16);
                            break;
                        }
                    }
                    ((int[]) state)[55] = 1;
                    ((int[]) state)[19] = 1;
                }
                break;
            case 6:
            case 7:
                ((int[]) state)[18] -= deltaMs;
                if (((int[]) state)[18] <= 0) {
                    stopMovement();
                    engine.spawnParticles(GameEngine.toPixels(((int[]) state)[14]), GameEngine.toPixels(((int[]) state)[15]), 10);
                    switch (force) {
                        case 2: {
                            int actionId = 10;
                            if (!hasFlag(5)) {
                                ((int[]) state)[57] = 1;
                                actionId = 11;
                            }
                            setAction(actionId, 0, 0);
                            int soundId = 14 + randomInRange(0, 1);
                            engine.playSound(soundId);
                            break;
                        }
                        default: {
                            setAction(12, 0, 0);
                            engine.playSound(16);
                            break;
                        }
                    }
                    ((int[]) state)[55] = 1;
                    ((int[]) state)[19] = 1;
                }
                break;
            // Unlike the other endings this one sets no state[19], resets the phase to 0 and
            // switches to action 1 with sound 17.
            case 8:
                ((int[]) state)[18] -= deltaMs;
                if (((int[]) state)[18] <= 0) {
                    setPhase(0);
                    setAction(1, 0, 0);
                    ((int[]) state)[55] = 1;
                    engine.playSound(17);
                }
                break;
            case 9:
                attack(deltaMs, force);
                break;
            case 10:
                defend(deltaMs, force);
                break;
            // Fills the child's slot 0 with the engine's shared frames before handing the child to
            // spawnAt, then shows a 35-by-35 scaled effect raised by computeSizeFull unless
            // effects are disabled.
            case 11:
                ((int[]) state)[18] -= deltaMs;
                if (((int[]) state)[18] <= 0) {
                    getChild().putSlot(0, engine.sharedFrames);
                    engine.spawnAt(getChild(), 20, 24, ((int[]) state)[14], ((int[]) state)[15]);
                    if (!GameEngine.isEffectsDisabled()) {
                        engine.addEffect(10, 
                                GameEngine.toPixels(((int[]) state)[14]), 
                                GameEngine.toPixels(((int[]) state)[15]) 
                                        + computeSizeFull(engine.sharedFrames), 
                                GameEngine.scaleSize(35), 
                                GameEngine.scaleSize(35), 
                                8);
                    }
                    release(1);
                    ((int[]) state)[55] = 1;
                    ((int[]) state)[19] = 1;
                }
                break;
            // Never sets state[55], so the unit stays active and notifies no one. After expiry it
            // only refreshes state[96] with randomInt(15) and clears state[88] while state[96] is
            // zero or below.
            case 12:
                ((int[]) state)[18] -= deltaMs;
                if (((int[]) state)[18] <= 0) {
                    if (((int[]) state)[96] <= 0) {
                        ((int[]) state)[96] = GameEngine.randomInt(15);
                        ((int[]) state)[88] = 0;
                        setFlagBit(3, GameEngine.getGlobalState());
                    }
                }
                break;
            // The effect's width and height come from entries 2 and 3 of getScratchInts rather
            // than from scaleSize.
            case 13:
                ((int[]) state)[18] -= deltaMs;
                if (((int[]) state)[18] <= 0) {
                    int[] scratch = getScratchInts();
                    engine.addEffect(10, 
                            GameEngine.toPixels(((int[]) state)[14]), 
                            GameEngine.toPixels(((int[]) state)[15]), 
                            scratch[2], 
                            scratch[3], 
                            8);
                    release(1);
                    ((int[]) state)[55] = 1;
                }
                break;
            case 14:
                ((int[]) state)[18] -= deltaMs;
                if (((int[]) state)[18] <= 0) {
                    // decodeSegment writes a box relative to the unit into the shared hitBox;
                    // adding the pixel position turns entries 0 and 1 into screen coordinates
                    // before midX and midY centre the effect.
                    decodeSegment(hitBox, 0);
                    int[] box = hitBox;
                    box[0] += GameEngine.toPixels(((int[]) state)[14]);
                    box[1] += GameEngine.toPixels(((int[]) state)[15]);
                    engine.addEffect(10, 
                            midX(box),
                            midY(box),
                            box[2],
                            box[3],
                            10);
                    release(1);
                    ((int[]) state)[55] = 1;
                    // The child is spawned after release(1) here, the reverse of the order used in
                    // modes 11, 9 and 10.
                    engine.spawnAt(getChild(), 10, 11, ((int[]) state)[14], ((int[]) state)[15]);
                }
                break;
            case 16:
                ((int[]) state)[18] -= deltaMs;
                // Mode 16 repeats the burst from attack and defend but, on expiry, only shows the
                // effect and releases, spawning no child and leaving state[19] unset.
                if (force == 1 && ((int[]) state)[87] == 0) {
                    ((int[]) state)[87] = 1;
                    ((int[]) state)[88] = GameEngine.randomInt(500);
                    ((Unit) ((Unit) getSlot(3))).startAnimation(9, 1, 0, true);
                    ((Unit) ((Unit) getSlot(4))).startAnimation(9, 1, 1, true);
                    ((Unit) ((Unit) getSlot(5))).startAnimation(9, 1, 2, true);
                }
                if (((int[]) state)[18] <= 0) {
                    if (!GameEngine.isEffectsDisabled()) {
                        engine.addEffect(10, 
                                GameEngine.toPixels(((int[]) state)[14]), 
                                GameEngine.toPixels(((int[]) state)[15]) 
                                        + computeSizeFull(engine.sharedFrames), 
                                GameEngine.scaleSize(35), 
                                GameEngine.scaleSize(35), 
                                8);
                    }
                    release(1);
                    ((int[]) state)[55] = 1;
                }
                break;
            default:
                break;
        }

        // The early return at the top means a unit that was finished before this call is not
        // reported again here.
        if (!animationEnded && ((int[]) state)[55] == 1) {
            engine.onUnitFinished(prevAction);
        }
    }

    /**
     * Mode 9 step: the same countdown as update, with a one-time burst on force 1 and, on expiry,
     * a child filled at slot 0 and spawned with 21 and 11.
     */
    public void attack(int deltaMs, int force) {
        ((int[]) state)[18] -= deltaMs;
        // state[87] makes the burst happen at most once per unit; state[88] gets randomInt(500),
        // and slots 3, 4 and 5 each start animation 9, with 0, 1 and 2 as the third argument.
        if (force == 1 && ((int[]) state)[87] == 0) {
            ((int[]) state)[87] = 1;
            ((int[]) state)[88] = GameEngine.randomInt(500);
            ((Unit) ((Unit) getSlot(3))).startAnimation(9, 1, 0, true);
            ((Unit) ((Unit) getSlot(4))).startAnimation(9, 1, 1, true);
            ((Unit) ((Unit) getSlot(5))).startAnimation(9, 1, 2, true);
        }
        if (((int[]) state)[18] <= 0) {
            // The child's slot gets the shared frames before spawnAt, so the spawned child already
            // carries them.
            getChild().putSlot(0, engine.sharedFrames);
            engine.spawnAt(getChild(), 21, 11, ((int[]) state)[14], ((int[]) state)[15]);
            if (!GameEngine.isEffectsDisabled()) {
                engine.addEffect(10, 
                        GameEngine.toPixels(((int[]) state)[14]), 
                        GameEngine.toPixels(((int[]) state)[15]) 
                                + computeSizeFull(engine.sharedFrames), 
                        GameEngine.scaleSize(35), 
                        GameEngine.scaleSize(35), 
                        8);
            }
            // release(1) comes after the effect, which uses this unit's own position from
            // state[14] and state[15].
            release(1);
            ((int[]) state)[55] = 1;
            ((int[]) state)[19] = 1;
        }
    }

    /**
     * Mode 10 step, identical to attack except that the shared frames go into child slot 14 and
     * spawnAt is passed 17 and 14.
     */
    public void defend(int deltaMs, int force) {
        ((int[]) state)[18] -= deltaMs;
        if (force == 1 && ((int[]) state)[87] == 0) {
            ((int[]) state)[87] = 1;
            ((int[]) state)[88] = GameEngine.randomInt(500);
            ((Unit) ((Unit) getSlot(3))).startAnimation(9, 1, 0, true);
            ((Unit) ((Unit) getSlot(4))).startAnimation(9, 1, 1, true);
            ((Unit) ((Unit) getSlot(5))).startAnimation(9, 1, 2, true);
        }
        if (((int[]) state)[18] <= 0) {
            getChild().putSlot(14, engine.sharedFrames);
            engine.spawnAt(getChild(), 17, 14, ((int[]) state)[14], ((int[]) state)[15]);
            if (!GameEngine.isEffectsDisabled()) {
                engine.addEffect(10, 
                        GameEngine.toPixels(((int[]) state)[14]), 
                        GameEngine.toPixels(((int[]) state)[15]) 
                                + computeSizeFull(engine.sharedFrames), 
                        GameEngine.scaleSize(35), 
                        GameEngine.scaleSize(35), 
                        8);
            }
            // Sets both state[55] and state[19], so the caller's update reports mode 10 as
            // finished unless force was 3.
            release(1);
            ((int[]) state)[55] = 1;
            ((int[]) state)[19] = 1;
        }
    }
}
