/*
 * Drives one game unit whose data lives in the int array state, using the shared static engine for
 * tiles, sounds, effects and spawning. onEvent reads an event according to the current mode and
 * picks an action and a rectangle; setMode records a mode and starts its animation; update runs
 * each tick to check visibility, pace, detect player contact and chain modes when an animation
 * ends. moveWithCollision handles a hit or removal by unit type, marking the unit dead with
 * state[0] = -1 and engine.needsCleanup; moveAlongPath steps the position through the tile map
 * with wall, floor and slope checks plus gravity. Slots 14 and 15 hold position, 16 vertical
 * velocity, 26 facing or horizontal velocity and 27 the mode set by setMode.
 */
package unnamed;
import java.util.Vector;

public final class Unit implements Renderable {
    /**
     * Per-unit data indexed by fixed slots; besides position and velocity, 20 is a phase or
     * countdown, 28 the pacing offset, 30 damage and 45 the value handed to setRect.
     */
    public int[] state;
    public static GameEngine engine;
    private static Vector pendingQueue;
    private static char[] charBuffer;
    private static int counter;
    /**
     * Static, so one array serves every unit; update reads it right after calling computeHitBox.
     */
    public static int[] hitBox;
    public static final short[] frameTable;
    /**
     * Indexed by state[92] in mode 10 to give the value stored in state[45].
     */
    public static short[] lookupShorts;

    /**
     * state[63] is set to 1 first; modes 14 and 8 clear it again. The mode from getMode decides
     * how the event is read, and most branches end in setAction and setRect, whose second argument
     * is usually the value just kept in state[45].
     */
    public void onEvent(int event) {
        state[63] = 1;
        switch (getMode()) {
            case 0:
            {
                if (event == 8) {
                    // state[62] equal to 1 selects action 9, any other value action 6; event 9
                    // makes the same choice.
                    int i = this.state[62] != 1 ? 6 : 9;
                    setAction(i, 0, 0);
                    this.state[45] = 8041;
                    if (this.state[48] == 1)
                        this.state[45] = 4825;
                    setRect(11, this.state[45], 40960, 105);
                } else if (event == 9) {
                    int i = this.state[62] != 1 ? 6 : 9;
                    setAction(i, 0, 0);
                    this.state[45] = 12867;
                    if (this.state[29] == 1)
                        this.state[45] = 0;
                    setRect(9, this.state[45], 32768, 105);
                } else {
                    // Any event other than 8 or 9 clears state[81] and starts action 15.
                    this.state[81] = 0;
                    setAction(15, 0, 1);
                }
            }
            break;

            case 5:
            {
                int i = 0;
                // With state[62] at 1 every event is handled as event 3, so the angle lookup below
                // is skipped.
                if (this.state[62] == 1)
                    event = 3;

                if (event == 0) {
                    // pick the action from the angle to the target frame point
                    getChild().loadFrameData(engine.frameData, this.getCurrentStep(), 20);
                    this.state[45] = this.distanceTo(0, GameEngine.toWorld(engine.frameData[1]));
                    // The bands are about 3216 wide, starting at 1608; for example 10000 falls in
                    // [8041, 11258) and gives action 9 with pushValue(0). Values under 1608 or
                    // from 24125 up take the final branch.
                    if (this.state[45] >= 1608 && this.state[45] < 4825) {
                        i = 9;
                        pushValue(1);
                    } else if (this.state[45] >= 4825 && this.state[45] < 8041) {
                        i = 10;
                        pushValue(0);
                    } else if (this.state[45] >= 8041 && this.state[45] < 11258) {
                        pushValue(0);
                        i = 9;
                    } else if (this.state[45] >= 11258 && this.state[45] < 14475) {
                        i = 6;
                        pushValue(0);
                    } else if (this.state[45] >= 14475 && this.state[45] < 17692) {
                        pushValue(0);
                        i = 7;
                    } else if (this.state[45] >= 17692 && this.state[45] < 20908) {
                        i = 8;
                        pushValue(0);
                    } else if (this.state[45] >= 20908 && this.state[45] < 24125) {
                        pushValue(1);
                        i = 7;
                    } else {
                        pushValue(1);
                        i = 6;
                    }
                } else if (event == 1) {
                    this.state[45] = 6433;
                    i = 10;
                    pushValue(0);
                } else if (event == 2) {
                    this.state[45] = 0;
                    if (this.state[29] == 0)
                        this.state[45] = 12867;
                    i = 6;
                    pushValue(this.state[29]);
                } else if (event == 4) {
                    i = 8;
                    this.state[45] = 19300;
                    pushValue(0);
                } else if (event == 3) {
                    this.state[45] = 0;
                    if (this.state[29] == 0)
                        this.state[45] = 12867;
                    i = 4;
                    pushValue(this.state[29]);
                }
                // i starts at 0, so an event matched by no branch still calls setAction(0, 0, 1).
                if (i >= 0) {
                    setAction(i, 0, 1);
                }
                // Runs for every event in this mode, using whatever state[45] holds; for an
                // unmatched event that is its earlier value.
                setRect(10, this.state[45], 24576, 21);
            }
            break;

            case 6, 7:
            {
                int i;
                // Once finished, action 23 plays and a rectangle is set whose angle depends on
                // state[48]; before that only action 24 plays.
                if (this.isFinished()) {
                    i = 23;
                    int j;
                    if (this.state[48] != 0)
                        j = 0;
                    else
                        j = 12867;
                    setRect(8, j, 24576, 105);
                } else {
                    i = 24;
                }
                setAction(i, 0, 0);
            }
            break;

            case 12:
                setRect(12, 19299, 0, 7);
                break;

            case 16:
                setRect(27, this.state[48] == 0 ? 12867 : 0, 32768, 8);
                break;

            case 11:
                setRect(19, 8041, 24576, 4);
                break;

            case 14:
                this.state[63] = 0;
                this.getChild().loadFrameData(engine.frameData, this.getCurrentStep(), 10);
                // The spawn point is the unit's position plus the first two frame-data values
                // converted to world units.
                engine.spawnObject(15, this.state[14] + GameEngine.toWorld(engine.frameData[0]), this.state[15] + GameEngine.toWorld(engine.frameData[1]), 0, 0, 0, 0, engine.getTemplate(12));
                break;

            case 8:
            {
                // runs only once per unit
                this.state[63] = 0;
                // state[65] stays 1 after the first pass, so the rectangle and applyPendingCommand
                // happen at most once.
                if (this.state[65] == 1)
                    return;
                this.state[65] = 1;
                setRect(17, 19300, 0, 15);
                applyPendingCommand();
            }
            break;

            case 9:
            {
                // Only event 15 is handled; state[48] at 0 picks action 10 with 12867, otherwise
                // action 9 with 0.
                if (event == 15) {
                    int i;
                    if (this.state[48] == 0) {
                        setAction(10, 0, 1);
                        i = 12867;
                    } else {
                        i = 0;
                        setAction(9, 0, 1);
                    }
                    setRect(14, i, 24576, 10);
                }
            }
            break;

            case 10:
                if (event == 15) {
                    this.state[45] = lookupShorts[this.state[92]];
                    setRect(13, this.state[45], 24576, 13);
                }
                break;
        }
    }

    /**
     * state[27] is written before the switch, so an unknown mode still changes it but returns
     * without starting an animation. n3 is the animation number and n2 the flag passed as 1 or 0;
     * n2 stays 1 unless a case clears it.
     */
    private void setMode(int n) {
        this.state[27] = n;
        int n2 = 1;
        int n3 = 0;
        switch (n) {
            case 2 -> {
                this.state[26] = 0;
                n3 = 1;
                n2 = 0;
            }
            case 3 -> {
                n3 = 2;
                this.state[26] = 1;
                // Clearing the pacing offset makes mode 3 start by moving right from 0 in update.
                this.state[28] = 0;
            }
            case 1 -> {
                this.state[26] = 0;
                n3 = 0;
            }
            case 8 -> n3 = 7;
            case 4 -> {
                n3 = 3;
                n2 = 0;
                // Faces the player: 1 when the unit's x is at or left of the player's x, else 0.
                this.state[26] = this.state[14] <= engine.getPlayerX() ? 1 : 0;
                engine.releaseControl();
                engine.playSound(19);
            }
            case 5 -> {
                // state[24] holds the value passed to dropItem, -1 for none; clearing it
                // afterwards means the drop happens once.
                if (this.state[24] > -1) {
                    if (this.state[26] != 0) {

                    }
                    engine.dropItem(this.state[14], this.state[15], this.state[24]);
                    this.state[24] = -1;
                }
                n2 = 0;
                n3 = 4;
            }
            case 6 -> {
                n3 = 5;
                n2 = 0;
            }
            case 7 -> {
                this.state[26] = 0;
                n3 = 6;
            }
            case 10 -> {
                n3 = 10;
                setSlot(1, engine.sharedObjects[29]);
            }
            case 11 -> {
                n3 = 11;
                setSlot(1, engine.sharedObjects[29]);
            }
            case 12 -> {
                n3 = 6;
                setSlot(1, engine.sharedObjects[29]);
            }
            case 9 -> {
                // The effect is placed 23 units above the unit's y.
                engine.addEffect(9, this.state[14], this.state[15] - 23, GameEngine.scaleUnits(35), GameEngine.scaleUnits(35), 6);
                n2 = 0;
                n3 = 8;
            }
            default -> {
                return;
            }
        }
        startAnimation(n3, n2 != 0 ? 1 : 0, 0, true);
    }

    /**
     * Called once per tick with the elapsed time dt, which only mode 7 passes on to moveAlongPath.
     */
    public void update(int dt) {
        computeHitBox();
        // The unit counts as on screen when x is positive, the sumEvenSlots value of hitBox
        // reaches engine.viewLeft and hitBox[1] is above 224 in world units. On screen, a positive
        // state[20] counts down and resets the unit on reaching 0; off screen it resets only when
        // the engine is stopped, state[0] is not 0, or the mode is 7.
        if (this.state[14] > 0 && GameEngine.toWorld(sumEvenSlots(hitBox)) >= engine.viewLeft && GameEngine.toWorld(hitBox[1]) < GameEngine.toWorld(224)) {
            if (this.state[20] > 0) {
                this.state[20]--;
                if (this.state[20] <= 0)
                    this.resetState();
            }
        } else if (!engine.running || this.state[0] != 0 || this.state[27] == 7) {
            this.resetState();
        }

        if (this.state[27] == 3) {
            // pace back and forth, turning around at the range limits
            int n = GameEngine.scaleUnits(512);
            // The sign of state[28] is the direction. With unscaled values, 512 per step and a
            // limit of 16384, a rightward leg from 0 flips to -1 on the 33rd step at 16896, and a
            // leftward leg flips back to 0 once below -16384.
            if (this.state[28] < 0) {
                this.state[26] = 0;
                this.state[14] -= n;
                this.state[28] -= n;
                if (this.state[28] < GameEngine.scaleUnits(-16384))
                    this.state[28] = 0;
            } else {
                this.state[26] = 1;
                this.state[14] += n;
                this.state[28] += n;
                if (this.state[28] > GameEngine.scaleUnits(16384))
                    this.state[28] = -1;
            }

            // Contact with the player, or with the mount while the player is mounted, switches to
            // mode 4.
            if (!engine.isMounted()) {
                if (rectIntersects(engine.playerBox, hitBox)) {
                    this.setMode(4);
                }
            } else if (rectIntersects(engine.mountBox, hitBox)) {
                this.setMode(4);
            }
        } else if (this.state[27] == 7) {
            // Mode 7 moves by a fixed leftward step and the vertical velocity in state[16]; n4 of
            // -1 turns on the floor checks.
            this.moveAlongPath(false, this.state[14], this.state[15], -1, GameEngine.scaleVelocity(GameEngine.scaleUnits(-32768)), GameEngine.scaleVelocity(this.state[16]), dt);
        }

        if (advanceAnimation()) {
            // These cases match the animation numbers setMode starts for modes 2, 4, 5, 6 and 9,
            // giving the chains 2 to 3, 4 to 5 to 6 to 7, and 9 to reset.
            switch (getTimer()) {
                case 1 -> this.setMode(3);
                case 3 -> this.setMode(5);
                case 4 -> this.setMode(6);
                case 5 -> this.setMode(7);
                case 8 -> this.resetState();
            }
        }
    }

    /**
     * Handles a hit or removal of this unit according to its type in state[0]; each call either
     * advances a phase and returns or ends by marking the unit dead.
     */
    public void moveWithCollision(boolean onTopOfCannon, int event, int n4, int n5, int n6) {
        int n7;
        int n8;
        if (!onTopOfCannon) {
            // Counters change only while state[20] is 0, and the first-hit branch below raises
            // state[20], so enemyCount and specialActive change once per unit.
            if (this.state[0] == 6 && this.state[20] == 0) {
                engine.enemyCount--;
            } else if (this.state[0] == 7 && this.state[20] == 0) {
                engine.specialActive = 0;
            }
            this.state[0] = -1;
            engine.needsCleanup = true;
            return;
        }
        int[] indexTable = this.getIndexTable();
        // Picks the point for smoke or debris: x is sumEvenSlots of the index table when state[26]
        // > 0, else slot 0; y is sumOddSlots when state[16] > 0, else slot 1.
        if (this.state[26] > 0) {
            if (this.state[16] > 0) {
                n7 = sumEvenSlots(indexTable);
                n8 = sumOddSlots(indexTable);
            } else {
                n7 = sumEvenSlots(indexTable);
                n8 = indexTable[1];
            }
        } else if (this.state[16] > 0) {
            n7 = indexTable[0];
            n8 = sumOddSlots(indexTable);
        } else {
            n7 = indexTable[0];
            n8 = indexTable[1];
        }
        if (this.state[0] == 6 || this.state[0] == 7) {
            // The first hit on types 6 and 7 sets damage, stops all motion, shifts the position by
            // n4 and n5 and enters phase 1.
            if (this.state[20] == 0) {
                this.state[30] = engine.computeDamage(8);
                this.state[19] = 0;
                this.state[28] = 0;
                this.state[26] = 0;
                this.state[16] = 0;
                this.state[14] += n4;
                this.state[15] += n5;
                this.state[20] = 1;
                this.setAnimationState(25, 7, false);
                if (this.state[0] == 6)
                    engine.enemyCount--;
                else
                    engine.specialActive = 0;
                if (engine.isVibrationEnabled())
                    GameEngine.vibrate(300);
                engine.playSound(10);
                return;
            }
            // Later calls remove the unit only in phase 1 once isReady is true.
            if (this.state[20] != 1 || !this.isReady())
                return;
        } else if (this.state[0] == 2) {
            // Type 2 takes one last step with its current velocity, stops, enters phase 2 and
            // places an effect at its pixel position.
            if (this.state[20] == 0) {
                this.state[30] = engine.computeDamage(7);
                this.state[14] += GameEngine.scaleVelocity(this.state[26]);
                this.state[15] += GameEngine.scaleVelocity(this.state[16]);
                this.state[26] = 0;
                this.state[16] = 0;
                this.state[20] = 2;
                this.playAnimation(8, false);
                engine.addEffect(2, GameEngine.toPixels(this.state[14]), GameEngine.toPixels(this.state[15]), GameEngine.scaleUnits(24), GameEngine.scaleUnits(24), 2);
                if (engine.isVibrationEnabled())
                    GameEngine.vibrate(300);
                return;
            }
            if (this.state[20] != 2 || !this.isReady())
                return;
        } else if (this.state[0] != 3) {
            if (this.state[0] != 4) {
                if (this.state[0] == 18) {
                    // Type 18 goes through phase 0 to 4 (animation 26), then 4 to 5 (animation 27,
                    // the true flag).
                    if (this.state[20] == 0) {
                        this.state[26] = 0;
                        this.state[16] = 0;
                        this.state[19] = 0;
                        this.playAnimation(26, false);
                        this.state[20] = 4;
                        return;
                    }
                    if (this.state[20] == 4) {
                        this.playAnimation(27, true);
                        this.state[20] = 5;
                        return;
                    }
                    // From phase 5 on, frame box 105 is moved into pixel space and tested against
                    // the player or the mount; after damage and debris the method falls through to
                    // the removal below.
                    this.getChild().getFrameBox(105, this.getIndexTable());
                    this.getIndexTable()[0] += GameEngine.toPixels(this.state[14]);
                    this.getIndexTable()[1] += GameEngine.toPixels(this.state[15]);
                    if (!engine.isMounted()) {
                        if (rectIntersects(engine.playerBox, this.getIndexTable()))
                            engine.damagePlayer(this.state[30]);
                    } else if (rectIntersects(engine.mountBox, this.getIndexTable()))
                        engine.damageMount();
                    engine.spawnDebris(n7, n8, 1);
                } else if (this.state[0] == 29) {
                    // Type 29 starts its animation only on event 5; when that finishes it turns
                    // into type 30 and returns without being removed.
                    if (this.state[20] == 0 && event == 5) {
                        this.state[26] = 0;
                        this.state[16] = 0;
                        this.state[19] = 0;
                        this.playAnimation(28, false);
                        this.state[20] = 9;
                        return;
                    }
                    if (this.state[20] == 9 && this.isReady()) {
                        this.state[0] = 30;
                        this.state[19] = 0;
                        this.state[28] = 0;
                        this.state[26] = 0;
                        this.state[16] = 0;
                        this.setAnimationState(25, 10, false);
                        return;
                    }
                    return;
                } else if (this.state[0] == 30) {
                    // Type 30 is removed as soon as isReady is true.
                    if (!this.isReady())
                        return;
                } else {
                    // Any other type spawns smoke or debris, or nothing, and is removed in the
                    // same call.
                    switch (this.state[0]) {
                        case 0:
                        case 1:
                        case 8:
                        case 20:
                            engine.spawnSmoke(n7, n8);
                            break;
                        case 9, 10, 11, 12, 13, 15, 16, 17, 19, 21, 24, 25, 28, 22:
                            engine.spawnDebris(n7, n8, 1);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Type 4 is removed once isReady is true; until then only events 5 and 7 do
                // anything.
                if (!this.isReady()) {
                    if (event == 5 || event == 7) {
                        if (this.getTimer() != 13 && this.getTimer() != 15 && this.getTimer() != 16 && this.getTimer() != 14) {
                            this.advanceAnimation();
                            return;
                        }
                        if (event == 7) {
                            this.state[14] += GameEngine.scaleVelocity(this.state[26]);
                            this.state[15] += GameEngine.scaleVelocity(this.state[16]);
                        }
                        this.state[26] = 0;
                        this.state[16] = 0;
                        this.state[19] = 0;
                        // Maps timers 13 to 16 onto animations 17 to 20; for example timer 15
                        // plays 19.
                        this.playAnimation(17 + (this.getTimer() - 13), false);
                        return;
                    }
                    return;
                }
            }
        } else if (!this.isReady())
            return;
        // Marks the unit dead; engine.needsCleanup asks the engine to clear dead units.
        this.state[0] = -1;
        engine.needsCleanup = true;
    }

    /**
     * Moves from (x, y) by (relX, relY) and stores the result in slots 14 and 15. Returns -1 when
     * no landing check ran, 0 when it ran without finding ground, and 1 after landing.
     */
    public int moveAlongPath(boolean wet, int x, int y, int n4, int relX, int relY, int dt) {
        int n5 = -1;
        // No vertical movement means no fall, so both vertical slots are cleared.
        if (relY == 0) {
            this.state[16] = 0;
            this.state[17] = 0;
        }
        if (this.state[19] == 1) {
            // move in small steps so that no tile is skipped
            int n6 = GameEngine.stepCount(relX, relY);
            int n7 = relX / n6;
            int lastTileX = GameEngine.toTileX(x);
            int n9 = GameEngine.toTileY(y);
            int n10 = relY / n6;
            // n11 becomes 1 once a wall is hit; after that x no longer advances and the column
            // stays lastTileX for the rest of the loop.
            int n11 = 0;
            for (int i = 0; i < n6; ++i) {
                int n12, n13;
                if (n11 == 0) {
                    x += n7;
                    if (x < 0) x = 0;
                    n12 = GameEngine.toTileX(x);
                } else {
                    n12 = lastTileX;
                }
                y += n10;
                n13 = GameEngine.toTileY(y);
                // When entering a lower row with floor checks on, a solid tile (20 up to 39, or 40
                // and up in platform mode) puts y on the last pixel of the row above.
                if (n4 == -1 && n13 - n9 > 0) {
                    int floorTile = engine.getTile(n12, n13);
                    if (floorTile >= 20 && (floorTile < 40 || engine.platformMode >= 0)) {
                        y = GameEngine.tileToY(n13) - 1;
                        --n13;
                    }
                }
                if (lastTileX != n12) {
                    int tile = engine.getTile(n12, n13);
                    if (n12 - lastTileX > 0) {
                        // Moving right into tile 20, 26, or 40 in platform mode stops x on the
                        // last pixel of the current column.
                        if (tile == 20 || tile == 26 || (engine.platformMode >= 0 && tile == 40)) {
                            n11 = 1;
                            x = GameEngine.tileToX(lastTileX + 1) - 1;
                            // Counts the column that blocked the move upward from the row above:
                            // n14 is 1 plus the run of non-zero tiles, so 14 such tiles give 15.
                            if (wet) {
                                final boolean b = true;
                                int n14 = 1;
                                for (int j = n13 - 1; j >= 0; --j) {
                                    if (engine.getTile(lastTileX + (b ? 1 : -1), j) == 0)
                                        break;
                                    ++n14;
                                }
                                this.state[43] = (b ? 1 : 0);
                                // State[43] keeps the side of the wall, 1 for right, raised to 3
                                // with state[44] set when the wall is 15 or more tall.
                                if (n14 >= 15) {
                                    this.state[43] = (b ? 3 : 2);
                                    this.state[44] = 1;
                                }
                            }
                        } else
                            lastTileX = n12;
                    } else {
                        if (tile == 20 || tile == 26 || (engine.platformMode >= 0 && tile == 40)) {
                            n11 = 1;
                            // Moving left stops x one pixel inside the current column; the wall
                            // check then records side 0, or 2 for a tall wall.
                            x = GameEngine.tileToX(lastTileX) + 1;
                            if (wet) {
                                final boolean b2 = false;
                                int n15 = 1;
                                for (int n16 = n13 - 1; n16 >= 0; --n16) {
                                    if (engine.getTile(lastTileX + (b2 ? 1 : -1), n16) == 0)
                                        break;
                                    ++n15;
                                }
                                this.state[43] = (b2 ? 1 : 0);
                                if (n15 >= 15) {
                                    this.state[43] = (b2 ? 3 : 2);
                                    this.state[44] = 1;
                                }
                            }
                        } else {
                            lastTileX = n12;
                        }
                    }
                    // sloped tiles lift the unit to the first free tile above
                    if (tile == 21 || tile == 27 || (engine.platformMode >= 0 && tile == 41)) {
                        // Wet or in platform mode, only an empty tile counts as free.
                        if (wet || engine.platformMode >= 0) {
                            for (int n17 = n13 - 1; n17 >= 0; --n17) {
                                if (engine.getTile(lastTileX, n17) == 0) {
                                    y = GameEngine.tileToY(n17 + 1) - 1;
                                    n13 = n17;
                                    break;
                                }
                            }
                        } else {
                            // Otherwise tiles 40 and 27 also count as free above a slope.
                            for (int n18 = n13 - 1; n18 >= 0; --n18) {
                                final int aboveTile = engine.getTile(lastTileX, n18);
                                if (aboveTile == 0 || aboveTile == 40 || aboveTile == 27) {
                                    y = GameEngine.tileToY(n18 + 1) - 1;
                                    n13 = n18;
                                    break;
                                }
                            }
                        }
                    }
                }
                // n9 carries the row reached, for the next sub-step's downward test and the
                // landing check after the loop.
                n9 = n13;
            }
            // While falling with floor checks on, the two rows below the final row are probed; the
            // first solid tile lands the unit on the last pixel of row n9.
            if (this.state[16] > 0) {
                if (n4 == -1) {
                    n5 = 0;
                    for (int n19 = 1; n19 <= 2; ++n19) {
                        final int belowTile = engine.getTile(lastTileX, n9 + n19);
                        if (belowTile >= 20) {
                            if (belowTile < 40) {
                                this.state[17] = 0;
                                n5 = 1;
                                this.state[16] = 0;
                                y = GameEngine.tileToY(n9 + 1) - 1;
                                break;
                            }
                            if (engine.platformMode >= 0) {
                                this.state[17] = 0;
                                n5 = 1;
                                this.state[16] = 0;
                                y = GameEngine.tileToY(n9 + 1) - 1;
                                break;
                            }
                        }
                    }
                }
            }
            // Gravity is added on every stepped call, including one that just landed, then capped
            // at maxFallSpeed(73728).
            this.state[16] += GameEngine.scaleVelocity(engine.scaleGravity(12288));
            if (this.state[16] > engine.maxFallSpeed(73728)) {
                this.state[16] = engine.maxFallSpeed(73728);
            }
        } else {
            // Without stepped movement the position moves freely, with no tile checks or gravity.
            y += relY;
            x += relX;
        }
        this.state[14] = x;
        this.state[15] = y;
        return n5;
    }

}
