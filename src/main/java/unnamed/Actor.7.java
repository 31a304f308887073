/*
 * Advances one actor by one frame. It first refreshes derived slots in `state` that describe where
 * the actor stands relative to the shared `world`, such as side, distance, heights and the
 * reference sprite. A type-specific block then reads those slots and the tile underfoot to pick
 * actions and set the velocity slots. After that it resolves collision through `findCollisionTile`
 * and `advanceCursor`, and handles culling, timers and bounds, then contact with the world for
 * types 6, 7 and 10. All per-actor data lives in the `state` int array, indexed by slot. The
 * static `world`, `position`, `levelCounters` and `world.hitBounds` are shared by every instance,
 * so each call overwrites what the previous actor left there.
 */
package unnamed;

/**
 * Holds one actor's data as numbered slots in `state`, plus static scratch arrays shared by all
 * actors; `update` is the per-frame entry point and does every derivation in place on those
 * arrays.
 */
public class Actor {
    public static final short[] shortTable;
    private static int[] blockBase;
    private static char[] charBuffer;
    /**
     * Shared four-entry scratch rectangle: `update` fills it through `fillBounds`, offsets it by
     * the actor's integer position and copies it into slots 82 to 85, so its contents only stay
     * valid until the next actor's update.
     */
    public static int[] levelCounters;
    /**
     * Shared world every actor reads and writes during `update`: base position, tiles, collision
     * lookup, damage, the effect sprite list and the `costValues` and `hitBounds` rectangles.
     */
    public static GameCanvas world;
    /**
     * Shared scratch filled by `validateArray` and then shifted by `offsetByPos` before it is
     * tested against `world.costValues`; a non-null return from `validateArray` is the only case
     * in which it is used.
     */
    public static int[] position;
    /**
     * Per-actor slot array. Slot 14 is the x position and 15 the y position, 28 and 16 are the
     * current horizontal and vertical steps, and 27 and 17 hold the previous frame's steps. Slot
     * 29 holds the side flag and 31 the distance that `update` recomputes each frame.
     */
    public int[] state;
    public Object[] slots;

    /**
     * Runs the whole frame for this actor in a fixed order: derived slots, then the type block,
     * collision and movement, removal checks, timers, bounds, and contact. `cameraX` is used only
     * for the off-screen test near the end, and `tick` is handed to the animation calls and to
     * `advanceCursor`.
     */
    public void update(int cameraX, int tick) {
        int[] state = this.state;
        // Captures x before anything changes it this frame, so the side and distance slots below
        // describe the position the actor started the frame at.
        int _sx1 = state[14];
        // Slots 35 and 38 are countdowns reduced by `GameCanvas.one()` only while positive. Later
        // decision code requires slot 35 to be exactly 0 before it sets movement bits 1 or 2, and
        // slot 38 to be 0 or less before any choice is made.
        if (state[35] > 0) {
            int[] state2 = this.state;
            state2[35] = state2[35] - GameCanvas.one();
        }
        if (this.state[38] > 0) {
            int[] state3 = this.state;
            state3[38] = state3[38] - GameCanvas.one();
        }
        this.state[29] = this.state[30];
        this.state[29] = 0;
        // Slot 29 ends as 1 when the actor is left of `world.getBaseX()` and 0 otherwise; every
        // facing-dependent choice below reads this value, so it must be set before the type
        // switch.
        if (_sx1 < Actor.world.getBaseX()) {
            this.state[29] = 1;
        }
        // Slot 31 is the horizontal gap to the world base as a non-negative integer, and slot 32
        // is the world's adjusted y. The distance thresholds below, such as
        // `scaleThreeQuarters(80)`, compare against slot 31.
        this.state[31] = Math.abs(GameCanvas.fixedToInt(_sx1 - Actor.world.getBaseX()));
        this.state[32] = GameCanvas.fromFixedSpan(Actor.world.getAdjustedY());
        this.state[33] = Actor.world.running ? 1 : 0;
        // Slot 39 is the actor's own y converted the same way as slot 32, so the `state[39] -
        // state[32]` tests compare like with like. Slot 34 starts at -1 and stays there when
        // `heightUnits` is negative.
        this.state[39] = GameCanvas.fromFixedSpan(this.state[15]);
        this.state[34] = -1;
        // When a reference sprite exists, slot 34 becomes 1 if this actor is left of that sprite's
        // x and 0 if right of it, and it stays -1 when they are equal. The tile-13 movement check
        // below fires only when slot 34 matches the side flag in slot 29.
        if (Actor.world.heightUnits >= 0) {
            Actor[] sprites = Actor.world.effectSprites;
            int _h = Actor.world.heightUnits;
            int _targetX = sprites[_h].state[14];
            if (this.state[14] < _targetX) {
                this.state[34] = 1;
            } else if (this.state[14] > _targetX) {
                this.state[34] = 0;
            }
        }
        int _sx2 = this.state[14];
        int _sy = this.state[15];
        // The horizontal step starts at 0 every frame, so only a branch that sets slot 28 this
        // frame moves the actor sideways. The vertical step in slot 16 carries over unless slot 19
        // is 0.
        this.state[28] = 0;
        if (this.state[19] == 0) {
            this.state[16] = 0;
        }
        // `_sx` keeps the pre-branch x for `findCollisionTile` and `advanceCursor`, even if a
        // branch below changes slot 14.
        int _sx = _sx2;
        int _srcX = GameCanvas.fromFixedUnits(_sx2);
        int _srcY = GameCanvas.fromFixedSpan(_sy);
        // The tile under the actor is looked up once. Codes 10 and 13 are the only values the
        // movement checks react to, and any other tile adds no movement bit.
        int _tile = Actor.world.tileAt(_srcX, _srcY);
        // Only types 0, 5, 6, 7, 8 and 10 have a decision block; every other type goes straight to
        // collision and movement with whatever steps are already in its slots.
        switch (getType()) {
            case 0: {
                int _movement = 0;
                Actor ptrPlayer = (Actor) this;
                // Type 0 does nothing here while slot 55 is 1, except that slot 57 set to 1 gives
                // it a fixed horizontal step, which is mirrored when slot 48 is 1.
                if (ptrPlayer.state[55] != 1) {
                    // With slot 63 set, a slot-87 value of 0 or 1 runs the contact test through
                    // the shared `position` array. Larger values run a one-shot `setRect`, which
                    // is guarded by slot 81 so it happens at most once and only when `getKind()`
                    // is -1.
                    if (ptrPlayer.state[63] == 1) {
                        if (ptrPlayer.state[87] <= 1) {
                            if (!GameCanvas.isDebugOff()) {
                                int _child = ptrPlayer.getIndex();
                                // `validateArray` writes into the shared `position`, which is then
                                // shifted by this actor's offset. Damage is applied only when the
                                // shifted rectangle overlaps `world.costValues`, and a null return
                                // skips the test.
                                if (ptrPlayer.getChild().validateArray(Actor.position, _child, 59) != null) {
                                    ptrPlayer.offsetByPos(Actor.position);
                                    if (intersects(Actor.world.costValues, Actor.position)) {
                                        Actor.world.applyDamage(Actor.world.getFrameX(0));
                                    }
                                }
                            }
                        } else if (ptrPlayer.getKind() == -1 && ptrPlayer.state[81] == 0) {
                            ptrPlayer.state[81] = 1;
                            ptrPlayer.setRect(18, 0, 0, 60);
                        }
                    } else if (ptrPlayer.state[70] > 0) {
                        ptrPlayer.state[70] = ptrPlayer.state[70] - GameCanvas.one();
                        if (ptrPlayer.state[68] == 10) {
                            ptrPlayer.pushPosHistory(ptrPlayer.state[29]);
                        }
                        if (ptrPlayer.state[70] > 0 || ptrPlayer.state[68] != 4) {
                            ptrPlayer.setAction(ptrPlayer.state[62] != 0 ? 7 : 3, 1, 0);
                        } else {
                            if (ptrPlayer.state[87] == 2) {
                                ptrPlayer.onInput(9);
                            } else {
                                ptrPlayer.onInput(8);
                            }
                        }
                    } else {
                        if (ptrPlayer.state[68] != 5 || ptrPlayer.isActive2()) {
                            if (ptrPlayer.state[61] == 0) {
                                // Movement bits are exclusive at this point: 64 when slot 43 is 0
                                // or 1, else 4 on tile 10, else 32 on tile 13 when slot 34 matches
                                // slot 29. Bits 1 and 2 may be OR-ed in later by the slot-68 value
                                // 6 branch.
                                if (ptrPlayer.state[43] == 0 || ptrPlayer.state[43] == 1) {
                                    _movement = 64;
                                } else if (_tile == 10) {
                                    _movement = 4;
                                } else if (_tile == 13) {
                                    if (Actor.world.heightUnits >= 0) {
                                        if (ptrPlayer.state[34] == ptrPlayer.state[29]) {
                                            _movement = 32;
                                        }
                                    }
                                }
                            }
                            // Type 0 ignores the return value of `advanceAnim` and always
                            // continues to the slot-68 dispatch, whereas types 5, 6 and 7 run
                            // their dispatch only when it returns false.
                            ptrPlayer.advanceAnim(ptrPlayer.state[61] == 0, false, tick);
                            if (ptrPlayer.state[68] == 1) {
                                if (ptrPlayer.state[62] == 0) {
                                    ptrPlayer.pushPosHistory(ptrPlayer.state[29]);
                                    ptrPlayer.setAction(3, 1, 0);
                                }
                            } else if (ptrPlayer.state[68] == 2) {
                                // Slot 71 gives the angle and slot 74 the magnitude. The sine part
                                // replaces the horizontal step, and the cosine part is subtracted
                                // from the accumulated vertical step, so a positive cosine moves
                                // the actor toward smaller y.
                                ptrPlayer.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer.state[71]) * ptrPlayer.state[74]);
                                ptrPlayer.state[16] = ptrPlayer.state[16] + (-GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer.state[71]) * ptrPlayer.state[74]));
                                ptrPlayer.setAction(ptrPlayer.state[62] != 0 ? 8 : 0, 1, 0);
                            } else if (ptrPlayer.state[68] == 3) {
                                ptrPlayer.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer.state[71]) * ptrPlayer.state[74]);
                            } else if (ptrPlayer.state[68] == 6) {
                                // Bits 1 and 2 are set only while the slot-35 countdown is 0. With
                                // slot 87 at 3 only bit 1 is possible, within
                                // `scaleThreeQuarters(60)` and with slots 61 and 62 both clear.
                                // Otherwise bit 1 needs the closer range of 40 and a height gap of
                                // at most 4, and bit 2 needs a range of 80 or slot 44 set to 1.
                                if (ptrPlayer.state[35] == 0) {
                                    if (ptrPlayer.state[87] == 3) {
                                        if (ptrPlayer.state[31] <= GameCanvas.scaleThreeQuarters(60) && ptrPlayer.state[61] == 0 && ptrPlayer.state[62] == 0) {
                                            _movement |= 1;
                                        }
                                    } else {
                                        if (!GameCanvas.isDebugOff() && ptrPlayer.state[31] <= GameCanvas.scaleThreeQuarters(40) && Math.abs(ptrPlayer.state[39] - ptrPlayer.state[32]) <= 4 && ptrPlayer.state[61] == 0 && ptrPlayer.state[62] == 0) {
                                            _movement |= 1;
                                        }
                                        if ((ptrPlayer.state[31] <= GameCanvas.scaleThreeQuarters(80) || ptrPlayer.state[44] == 1) && ptrPlayer.state[61] == 0) {
                                            _movement |= 2;
                                        }
                                    }
                                }
                                if (ptrPlayer.state[38] <= 0 && ptrPlayer.state[61] == 0) {
                                    // Bit 1 wins outright when `isUnderLimit(8)` passes. It
                                    // reloads the slot-35 countdown, which is longer when slot 87
                                    // is 3, sets slot 63 and records state (0, 0); none of the
                                    // later candidates is tried on that frame.
                                    if ((_movement & 1) != 0 && isUnderLimit(8)) {
                                        ptrPlayer.pushPosHistory(ptrPlayer.state[29]);
                                        if (ptrPlayer.state[87] == 3) {
                                            ptrPlayer.state[35] = GameCanvas.identityRight(80);
                                            ptrPlayer.onInput(16);
                                        } else {
                                            ptrPlayer.state[35] = GameCanvas.identityRight(16);
                                            ptrPlayer.setAction(4, 0, 1);
                                        }
                                        ptrPlayer.pushStateHistory(0, 0);
                                        ptrPlayer.state[63] = 1;
                                    } else {
                                        // `_next` stays -1 until a candidate claims the frame, and
                                        // every later test starts with `_next < 0`. At most one
                                        // choice is made, in the order bit 2, bit 32, bit 4, bit
                                        // 64, then the slot-43 value -1 case, then the fallback.
                                        int _next = -1;
                                        int _nextCount = 0;
                                        if ((_movement & 2) != 0) {
                                            // The chance passed to `isUnderLimit` is 6 when slot
                                            // 44 is 1 and 4 otherwise. If it fails, `_next` stays
                                            // -1 and the bit-32 check still runs.
                                            int i = ptrPlayer.state[44] == 1 ? 6 : 4;
                                            if (isUnderLimit(i)) {
                                                _next = 1;
                                                ptrPlayer.pushPosHistory(ptrPlayer.state[29]);
                                                ptrPlayer.state[35] = GameCanvas.identityRight(32);
                                                ptrPlayer.onInput(8);
                                            }
                                        }
                                        if (_next < 0 && (_movement & 32) != 0 && ptrPlayer.state[37] != 2) {
                                            if (isUnderLimit(5)) {
                                                _next = 2;
                                                ptrPlayer.updateState();
                                                ptrPlayer.pushPosHistory(ptrPlayer.state[29]);
                                                // Slot 51 receives 0 when the side flag is 1 and
                                                // 12867 when it is 0, and slot 40 gets the magnitude
                                                // from `getDefenseValue(4)`. When slot 36 is 2,
                                                // these two values produce the horizontal step.
                                                ptrPlayer.state[51] = ptrPlayer.state[29] == 1 ? 0 : 12867;
                                                ptrPlayer.state[40] = Actor.world.getDefenseValue(4);
                                            }
                                        }
                                        if (_next < 0 && (_movement & 4) != 0 && ptrPlayer.state[37] != 2) {
                                            // Tile 10 counts only when slot 33 is 0 and the
                                            // actor's converted y is at least 2 above the world's.
                                            // With slot 39 at 7 and slot 32 at 5, the gap is 2 and
                                            // passes, while a gap of 1 skips the choice.
                                            if (ptrPlayer.state[33] == 0 && ptrPlayer.state[39] - ptrPlayer.state[32] >= 2) {
                                                if (isUnderLimit(5)) {
                                                    _next = 2;
                                                    ptrPlayer.updateState();
                                                    ptrPlayer.pushPosHistory(ptrPlayer.state[29]);
                                                    // Beyond `scaleThreeQuarters(28)` the direction and
                                                    // magnitude follow the side flag. Closer in, slot 51
                                                    // gets 6433 and slot 40 gets 0, so the slot-36 value
                                                    // 2 step multiplies by zero.
                                                    if (ptrPlayer.state[31] > GameCanvas.scaleThreeQuarters(28)) {
                                                        ptrPlayer.state[51] = ptrPlayer.state[29] == 1 ? 0 : 12867;
                                                        ptrPlayer.state[40] = Actor.world.getDefenseValue(4);
                                                    } else {
                                                        ptrPlayer.state[51] = 6433;
                                                        ptrPlayer.state[40] = 0;
                                                    }
                                                }
                                            }
                                        }
                                        // Bit 64 needs only `isUnderLimit(8)`. Slot 51 defaults to
                                        // 0 and becomes 12867 only when slot 43 is 0, so a slot-43
                                        // value of 1 keeps 0.
                                        if (_next < 0 && (_movement & 64) != 0) {
                                            if (isUnderLimit(8)) {
                                                _next = 2;
                                                ptrPlayer.updateState();
                                                ptrPlayer.state[51] = 0;
                                                ptrPlayer.state[40] = Actor.world.getDefenseValue(4);
                                                if (ptrPlayer.state[43] == 0) {
                                                    ptrPlayer.state[51] = 12867;
                                                }
                                            }
                                        }
                                        // Reached only when slot 43 is -1. On success the default
                                        // choice is 4 with count 4, and within
                                        // `scaleThreeQuarters(8)` it becomes either 5 with count
                                        // 12 or 6 with count 12.
                                        if (_next < 0 && ptrPlayer.state[43] == -1) {
                                            int _chance;
                                            if (ptrPlayer.state[44] == 1) {
                                                _chance = 4;
                                            } else {
                                                _chance = ptrPlayer.state[31] >= GameCanvas.scaleThreeQuarters(80) ? 9 : 7;
                                            }
                                            if (isUnderLimit(_chance)) {
                                                _next = 4;
                                                _nextCount = 4;
                                                if (ptrPlayer.state[31] <= GameCanvas.scaleThreeQuarters(8)) {
                                                    if (isUnderLimit(5)) {
                                                        _next = 5;
                                                        _nextCount = 12;
                                                    } else {
                                                        // Slot 51 is cleared before `pushPosHistory` and
                                                        // chosen again afterwards from the side flag, which
                                                        // now gives 12867 for side 0 and 0 for side 1. That
                                                        // is the reverse of the mapping used at the bit-32
                                                        // choice.
                                                        ptrPlayer.state[51] = 0;
                                                        ptrPlayer.pushPosHistory(ptrPlayer.state[29]);
                                                        ptrPlayer.state[51] = ptrPlayer.state[29] == 0 ? 12867 : 0;
                                                        _next = 6;
                                                        _nextCount = 12;
                                                    }
                                                }
                                            }
                                        }
                                        // Fallback when nothing claimed the frame. If slot 43 is
                                        // below 2, `isUnderLimit(3)` picks 5 with count 6, or 7
                                        // with count 3 when it fails; larger values always give 5
                                        // with a count from `randomRange(6, 18)`.
                                        if (_next < 0) {
                                            if (ptrPlayer.state[43] < 2) {
                                                if (isUnderLimit(3)) {
                                                    _next = 5;
                                                    _nextCount = 6;
                                                } else {
                                                    _next = 7;
                                                    _nextCount = 3;
                                                }
                                            } else {
                                                _next = 5;
                                                _nextCount = randomRange(6, 18);
                                            }
                                        }
                                        // Every decision path except the bit-1 path, which pushed
                                        // (0, 0), ends with exactly one `pushStateHistory`
                                        // carrying the chosen pair, even when that is the
                                        // fallback.
                                        ptrPlayer.pushStateHistory(_next, _nextCount);
                                    }
                                }
                                // Acts on slot 36 as read after the push. Value 2 uses slots 51
                                // and 40, values 4, 5 and 6 use slots 51 and 50 for both axes, and
                                // value 7 only refreshes the side history and action when slot 62
                                // is 0.
                                if (ptrPlayer.state[36] == 2) {
                                    ptrPlayer.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer.state[51]) * ptrPlayer.state[40]);
                                } else if (ptrPlayer.state[36] == 4) {
                                    ptrPlayer.state[51] = 0;
                                    ptrPlayer.pushPosHistory(ptrPlayer.state[29]);
                                    ptrPlayer.state[51] = ptrPlayer.state[29] == 0 ? 12867 : 0;
                                    ptrPlayer.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer.state[51]) * ptrPlayer.state[50]);
                                    ptrPlayer.state[16] = ptrPlayer.state[16] + (-GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer.state[51]) * ptrPlayer.state[50]));
                                    ptrPlayer.setAction(0, 1, 0);
                                } else if (ptrPlayer.state[36] == 5) {
                                    ptrPlayer.state[51] = 12867;
                                    // `state[29] ^ 1` passes the opposite side flag, so 0 becomes
                                    // 1 and 1 becomes 0. Slot 51 is then chosen with the same
                                    // polarity as at the bit-32 choice, 0 for side 0 and 12867 for
                                    // side 1.
                                    ptrPlayer.pushPosHistory(ptrPlayer.state[29] ^ 1);
                                    ptrPlayer.state[51] = ptrPlayer.state[29] == 0 ? 0 : 12867;
                                    ptrPlayer.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer.state[51]) * ptrPlayer.state[50]);
                                    ptrPlayer.state[16] = ptrPlayer.state[16] + (-GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer.state[51]) * ptrPlayer.state[50]));
                                    ptrPlayer.setAction(0, 1, 0);
                                } else if (ptrPlayer.state[36] == 6) {
                                    ptrPlayer.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer.state[51]) * ptrPlayer.state[50]);
                                    ptrPlayer.state[16] = ptrPlayer.state[16] + (-GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer.state[51]) * ptrPlayer.state[50]));
                                    ptrPlayer.setAction(0, 1, 0);
                                } else if (ptrPlayer.state[36] == 7) {
                                    if (ptrPlayer.state[62] == 0) {
                                        ptrPlayer.pushPosHistory(ptrPlayer.state[29]);
                                        ptrPlayer.setAction(3, 1, 0);
                                    }
                                }
                            } else if (ptrPlayer.state[68] == 7) {
                                if (ptrPlayer.state[43] == 0 || ptrPlayer.state[43] == 2) {
                                    ptrPlayer.state[51] = 0;
                                    ptrPlayer.state[48] = 1;
                                } else if (ptrPlayer.state[43] == 1 || ptrPlayer.state[43] == 3) {
                                    ptrPlayer.state[51] = 12867;
                                    ptrPlayer.state[48] = 0;
                                }
                                ptrPlayer.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer.state[51]) * ptrPlayer.state[50]);
                                ptrPlayer.state[16] = ptrPlayer.state[16] + (-GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer.state[51]) * ptrPlayer.state[50]));
                                ptrPlayer.setAction(12, 1, 0);
                            }
                        }
                    }
                } else if (ptrPlayer.state[57] == 1) {
                    ptrPlayer.state[28] = Actor.world.getDefenseValue(16384);
                    if (ptrPlayer.state[48] == 1) {
                        ptrPlayer.state[28] = ptrPlayer.state[28] * -1;
                    }
                }
                break;
            }
            default:
                break;
            case 5: {
                int _movement2 = 0;
                Actor ptrPlayer2 = (Actor) this;
                // Type 5 skips its block when slot 55 is 1 or slot 63 is set. It then follows the
                // type-0 pattern, except that only bit 2 can be raised and the slot-68 dispatch
                // runs only when `advanceAnim` returns false.
                if (ptrPlayer2.state[55] != 1 && ptrPlayer2.state[63] != 1) {
                    if (ptrPlayer2.state[70] > 0) {
                        ptrPlayer2.state[70] = ptrPlayer2.state[70] - GameCanvas.one();
                        // As with type 0, the counter holds the action until it runs out while
                        // slot 68 is 4. Here the switch uses `onInput(0)`, and the hold refreshes
                        // action 3 only when slot 62 is 0.
                        if (ptrPlayer2.state[70] <= 0 && ptrPlayer2.state[68] == 4) {
                            ptrPlayer2.onInput(0);
                        } else if (ptrPlayer2.state[62] == 0) {
                            ptrPlayer2.setAction(3, 1, 0);
                        }
                    } else {
                        if (ptrPlayer2.state[61] == 0) {
                            if (ptrPlayer2.state[43] == 0 || ptrPlayer2.state[43] == 1) {
                                _movement2 = 64;
                            } else if (_tile == 10) {
                                _movement2 = 4;
                            } else if (_tile == 13) {
                                if (Actor.world.heightUnits >= 0) {
                                    if (ptrPlayer2.state[34] == ptrPlayer2.state[29]) {
                                        _movement2 = 32;
                                    }
                                }
                            }
                        }
                        // The second argument is true unless slot 0 equals 5. A true result from
                        // `advanceAnim` skips the whole dispatch, including the forced action at
                        // the end.
                        if (!ptrPlayer2.advanceAnim(ptrPlayer2.state[61] == 0, ptrPlayer2.state[0] != 5, tick)) {
                            if (ptrPlayer2.state[68] == 1) {
                                if (ptrPlayer2.state[62] == 0) {
                                    ptrPlayer2.pushPosHistory(ptrPlayer2.state[29]);
                                    ptrPlayer2.setAction(3, 1, 0);
                                }
                            } else if (ptrPlayer2.state[68] == 2) {
                                ptrPlayer2.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer2.state[71]) * ptrPlayer2.state[74]);
                                ptrPlayer2.state[16] = ptrPlayer2.state[16] + (-GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer2.state[71]) * ptrPlayer2.state[74]));
                                // Unlike type 0, this case also passes the slot-71 angle to
                                // `applyZone` after setting both steps.
                                ptrPlayer2.applyZone(ptrPlayer2.state[71]);
                                ptrPlayer2.setAction(0, 1, 0);
                            } else if (ptrPlayer2.state[68] == 3) {
                                ptrPlayer2.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer2.state[71]) * ptrPlayer2.state[74]);
                            } else if (ptrPlayer2.state[68] == 6) {
                                if (ptrPlayer2.state[35] == 0 && ptrPlayer2.state[31] <= GameCanvas.scaleThreeQuarters(80) && ptrPlayer2.state[61] == 0) {
                                    _movement2 |= 2;
                                }
                                if (ptrPlayer2.state[38] <= 0 && ptrPlayer2.state[61] == 0) {
                                    // Bit 2 with `isUnderLimit(4)` reloads slot 35 from
                                    // `identityRight(32)`, records state (1, 0) and switches
                                    // through `onInput(2)`. The rest of the chain starts at bit 32
                                    // because bits 1 and 2 are handled here.
                                    if ((_movement2 & 2) != 0 && isUnderLimit(4)) {
                                        ptrPlayer2.state[35] = GameCanvas.identityRight(32);
                                        ptrPlayer2.pushStateHistory(1, 0);
                                        ptrPlayer2.onInput(2);
                                    } else {
                                        int _next2 = -1;
                                        int _nextCount2 = 0;
                                        if (_next2 < 0 && (_movement2 & 32) != 0 && ptrPlayer2.state[37] != 2) {
                                            if (isUnderLimit(5)) {
                                                _next2 = 2;
                                                ptrPlayer2.updateState();
                                                ptrPlayer2.pushPosHistory(ptrPlayer2.state[29]);
                                                ptrPlayer2.state[51] = ptrPlayer2.state[29] == 1 ? 0 : 12867;
                                                ptrPlayer2.state[40] = Actor.world.getDefenseValue(4);
                                            }
                                        }
                                        if (_next2 < 0 && (_movement2 & 4) != 0 && ptrPlayer2.state[37] != 2) {
                                            if (ptrPlayer2.state[33] == 0 && ptrPlayer2.state[39] - ptrPlayer2.state[32] >= 2) {
                                                if (isUnderLimit(5)) {
                                                    _next2 = 2;
                                                    ptrPlayer2.updateState();
                                                    ptrPlayer2.pushPosHistory(ptrPlayer2.state[29]);
                                                    if (ptrPlayer2.state[31] > GameCanvas.scaleThreeQuarters(28)) {
                                                        ptrPlayer2.state[51] = ptrPlayer2.state[29] == 1 ? 0 : 12867;
                                                        ptrPlayer2.state[40] = Actor.world.getDefenseValue(4);
                                                    } else {
                                                        ptrPlayer2.state[51] = 6433;
                                                        ptrPlayer2.state[40] = 0;
                                                    }
                                                }
                                            }
                                        }
                                        if (_next2 < 0 && (_movement2 & 64) != 0 && isUnderLimit(8)) {
                                            _next2 = 2;
                                            ptrPlayer2.updateState();
                                            ptrPlayer2.state[40] = Actor.world.getDefenseValue(4);
                                            ptrPlayer2.state[51] = 0;
                                            if (ptrPlayer2.state[43] == 0) {
                                                ptrPlayer2.state[51] = 12867;
                                            }
                                        }
                                        if (_next2 < 0 && ptrPlayer2.state[43] == -1) {
                                            int _chance2;
                                            if (ptrPlayer2.state[44] == 1) {
                                                _chance2 = 4;
                                            } else {
                                                // The chance is 7 when the actor is closer than
                                                // `scaleThreeQuarters(80)` and 9 at that distance or
                                                // beyond; slot 44 set to 1 overrides it with 4.
                                                _chance2 = ptrPlayer2.state[31] < GameCanvas.scaleThreeQuarters(80) ? 7 : 9;
                                            }
                                            if (isUnderLimit(_chance2)) {
                                                _next2 = 4;
                                                _nextCount2 = 4;
                                                if (ptrPlayer2.state[31] <= GameCanvas.scaleThreeQuarters(8)) {
                                                    if (isUnderLimit(5)) {
                                                        _next2 = 5;
                                                        _nextCount2 = 12;
                                                    } else {
                                                        ptrPlayer2.state[51] = 0;
                                                        ptrPlayer2.pushPosHistory(ptrPlayer2.state[29]);
                                                        ptrPlayer2.state[51] = ptrPlayer2.state[29] == 0 ? 12867 : 0;
                                                        _next2 = 6;
                                                        _nextCount2 = 12;
                                                    }
                                                }
                                            }
                                        }
                                        if (_next2 < 0) {
                                            if (ptrPlayer2.state[43] < 2) {
                                                if (isUnderLimit(3)) {
                                                    _next2 = 5;
                                                    _nextCount2 = 6;
                                                } else {
                                                    _next2 = 7;
                                                    _nextCount2 = 3;
                                                }
                                            } else {
                                                _next2 = 5;
                                                _nextCount2 = randomRange(6, 18);
                                            }
                                        }
                                        ptrPlayer2.pushStateHistory(_next2, _nextCount2);
                                    }
                                }
                                if (ptrPlayer2.state[36] == 4) {
                                    ptrPlayer2.state[51] = 0;
                                    ptrPlayer2.pushPosHistory(ptrPlayer2.state[29]);
                                    ptrPlayer2.state[51] = ptrPlayer2.state[29] == 0 ? 12867 : 0;
                                    ptrPlayer2.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer2.state[51]) * ptrPlayer2.state[50]);
                                    ptrPlayer2.state[16] = ptrPlayer2.state[16] - GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer2.state[51]) * ptrPlayer2.state[50]);
                                    ptrPlayer2.setAction(0, 1, 0);
                                } else if (ptrPlayer2.state[36] == 5) {
                                    ptrPlayer2.state[51] = 12867;
                                    ptrPlayer2.pushPosHistory(ptrPlayer2.state[29] ^ 1);
                                    ptrPlayer2.state[51] = ptrPlayer2.state[29] == 0 ? 0 : 12867;
                                    ptrPlayer2.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer2.state[51]) * ptrPlayer2.state[50]);
                                    ptrPlayer2.state[16] = ptrPlayer2.state[16] - GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer2.state[51]) * ptrPlayer2.state[50]);
                                    ptrPlayer2.setAction(0, 1, 0);
                                } else if (ptrPlayer2.state[36] == 6) {
                                    ptrPlayer2.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer2.state[51]) * ptrPlayer2.state[50]);
                                    ptrPlayer2.state[16] = ptrPlayer2.state[16] - GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer2.state[51]) * ptrPlayer2.state[50]);
                                    ptrPlayer2.setAction(0, 1, 0);
                                } else if (ptrPlayer2.state[36] == 7) {
                                    if (ptrPlayer2.state[62] == 0) {
                                        ptrPlayer2.pushPosHistory(ptrPlayer2.state[29]);
                                        ptrPlayer2.setAction(3, 1, 0);
                                    }
                                } else if (ptrPlayer2.state[36] == 2) {
                                    ptrPlayer2.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer2.state[51]) * ptrPlayer2.state[40]);
                                }
                            }
                            // Slot 62 set to 1 forces `setAction(-1, 1, 0)` after all the branches
                            // above, replacing any action they chose this frame.
                            if (ptrPlayer2.state[62] == 1) {
                                ptrPlayer2.setAction(-1, 1, 0);
                            }
                        }
                    }
                }
                break;
            }
            case 6:
            case 7: {
                int _movement3 = 0;
                Actor ptrPlayer3 = (Actor) this;
                // For types 6 and 7, slot 64 mirrors slot 63 inverted: it is 0 while slot 63 is
                // set and 1 otherwise. The contact test through `position` runs only while
                // `isMoving()` is false.
                if (ptrPlayer3.state[55] != 1) {
                    if (ptrPlayer3.state[63] == 1) {
                        ptrPlayer3.state[64] = 0;
                        if (!GameCanvas.isDebugOff()
                                && !ptrPlayer3.isMoving()
                                && ptrPlayer3.getChild().validateArray(Actor.position, ptrPlayer3.getIndex(), 59) != null) {
                            ptrPlayer3.offsetByPos(Actor.position);
                            if (intersects(Actor.world.costValues, Actor.position)) {
                                Actor.world.applyDamage(Actor.world.getFrameX(0));
                            }
                        }
                    } else {
                        ptrPlayer3.state[64] = 1;
                        // While slot 53 is positive it counts down and the actor only refreshes
                        // its action. In that phase slot 70 is reduced only while above 1, only
                        // while moving and only with slot 68 at 4, so this phase never runs it
                        // out.
                        if (ptrPlayer3.state[53] > 0) {
                            ptrPlayer3.state[53] = ptrPlayer3.state[53] - GameCanvas.one();
                            ptrPlayer3.setAction(-1, 1, 0);
                            if (ptrPlayer3.isMoving()) {
                                if (ptrPlayer3.state[68] == 4) {
                                    if (ptrPlayer3.state[70] > 1) {
                                        ptrPlayer3.state[70] = ptrPlayer3.state[70] - GameCanvas.one();
                                    }
                                }
                            }
                        } else {
                            // Once slot 53 is spent, slot 70 counts down. Reaching 0 or less while
                            // moving with slot 68 at 4 switches the action through `onInput(8)`;
                            // every other frame of the countdown refreshes the action.
                            if (ptrPlayer3.state[70] > 0) {
                                ptrPlayer3.state[70] = ptrPlayer3.state[70] - GameCanvas.one();
                                if (ptrPlayer3.isMoving() && ptrPlayer3.state[70] <= 0 && ptrPlayer3.state[68] == 4) {
                                    ptrPlayer3.onInput(8);
                                } else {
                                    ptrPlayer3.setAction(-1, 1, 0);
                                }
                            } else {
                                if (ptrPlayer3.state[61] == 0) {
                                    if (ptrPlayer3.state[43] == 0 || ptrPlayer3.state[43] == 1) {
                                        _movement3 = 64;
                                    } else if (_tile == 10) {
                                        _movement3 = 4;
                                    } else if (_tile == 13) {
                                        if (Actor.world.heightUnits >= 0) {
                                            if (ptrPlayer3.state[34] == ptrPlayer3.state[29]) {
                                                _movement3 = 32;
                                            }
                                        }
                                    }
                                }
                                // The second argument is false only when slot 0 is 6 or 7. As in
                                // type 5, the dispatch below runs only when `advanceAnim` returns
                                // false.
                                if (!ptrPlayer3.advanceAnim(ptrPlayer3.state[61] == 0, (ptrPlayer3.state[0] != 6 && ptrPlayer3.state[0] != 7), tick)) {
                                    if (ptrPlayer3.state[68] == 1) {
                                        ptrPlayer3.pushPosHistory(ptrPlayer3.state[29]);
                                        ptrPlayer3.setAction(-1, 1, 0);
                                    } else if (ptrPlayer3.state[68] == 2) {
                                        ptrPlayer3.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer3.state[71]) * ptrPlayer3.state[74]);
                                        ptrPlayer3.state[16] = ptrPlayer3.state[16] + (-GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer3.state[71]) * ptrPlayer3.state[74]));
                                        ptrPlayer3.applyZone(ptrPlayer3.state[71]);
                                        ptrPlayer3.setAction(-1, 1, 0);
                                    } else if (ptrPlayer3.state[68] == 3) {
                                        ptrPlayer3.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer3.state[71]) * ptrPlayer3.state[74]);
                                    } else if (ptrPlayer3.state[68] == 6) {
                                        // A moving actor can raise only bit 2, within
                                        // `scaleThreeQuarters(140)`. A standing actor can raise
                                        // only bit 1, within 48 and with a height gap of at most
                                        // 4; both need the slot-35 countdown at 0.
                                        if (ptrPlayer3.isMoving()) {
                                            if (ptrPlayer3.state[35] == 0 && ptrPlayer3.state[31] <= GameCanvas.scaleThreeQuarters(140) && ptrPlayer3.state[61] == 0) {
                                                _movement3 |= 2;
                                            }
                                        } else {
                                            if (ptrPlayer3.state[35] == 0 && ptrPlayer3.state[31] <= GameCanvas.scaleThreeQuarters(48) && Math.abs(ptrPlayer3.state[39] - ptrPlayer3.state[32]) <= 4 && ptrPlayer3.state[61] == 0) {
                                                _movement3 |= 1;
                                            }
                                        }
                                        if (ptrPlayer3.state[38] <= 0 && ptrPlayer3.state[61] == 0) {
                                            int _next3 = -1;
                                            int _nextCount3 = 0;
                                            // Standing actors try bit 1 with `isUnderLimit(8)`,
                                            // which sets slot 63 and a short countdown. Moving
                                            // actors try bit 2 with `isUnderLimit(5)`, which
                                            // reloads the countdown and switches through
                                            // `onInput(8)`.
                                            if (!ptrPlayer3.isMoving()) {
                                                if ((_movement3 & 1) != 0 && isUnderLimit(8)) {
                                                    _next3 = 0;
                                                    ptrPlayer3.state[63] = 1;
                                                    ptrPlayer3.state[35] = GameCanvas.identityRight(14);
                                                    ptrPlayer3.setAction(-1, 0, 1);
                                                }
                                            } else if ((_movement3 & 2) != 0 && isUnderLimit(5)) {
                                                _next3 = 1;
                                                ptrPlayer3.state[35] = GameCanvas.identityRight(32);
                                                ptrPlayer3.onInput(8);
                                            }
                                            if (_next3 < 0) {
                                                // The bit tests here form an else-if chain, so only
                                                // the first bit present is tried. If bit 32 is set
                                                // but `isUnderLimit(5)` fails, bits 4 and 64 are not
                                                // tried on this frame, which differs from types 0
                                                // and 5.
                                                if ((_movement3 & 32) != 0 && ptrPlayer3.state[37] != 2) {
                                                    if (isUnderLimit(5)) {
                                                        _next3 = 2;
                                                        ptrPlayer3.updateState();
                                                        ptrPlayer3.pushPosHistory(ptrPlayer3.state[29]);
                                                        ptrPlayer3.state[51] = ptrPlayer3.state[29] == 1 ? 0 : 12867;
                                                        ptrPlayer3.state[40] = Actor.world.getDefenseValue(4);
                                                    }
                                                } else if ((_movement3 & 4) != 0 && ptrPlayer3.state[37] != 2) {
                                                    if (ptrPlayer3.state[33] == 0 && ptrPlayer3.state[39] - ptrPlayer3.state[32] >= 2) {
                                                        if (isUnderLimit(5)) {
                                                            _next3 = 2;
                                                            ptrPlayer3.updateState();
                                                            ptrPlayer3.pushPosHistory(ptrPlayer3.state[29]);
                                                            if (ptrPlayer3.state[31] > GameCanvas.scaleThreeQuarters(28)) {
                                                                ptrPlayer3.state[51] = ptrPlayer3.state[29] == 1 ? 0 : 12867;
                                                                ptrPlayer3.state[40] = Actor.world.getDefenseValue(4);
                                                            } else {
                                                                ptrPlayer3.state[51] = 6433;
                                                                ptrPlayer3.state[40] = 0;
                                                            }
                                                        }
                                                    }
                                                } else if ((_movement3 & 64) != 0) {
                                                    if (isUnderLimit(8)) {
                                                        _next3 = 2;
                                                        ptrPlayer3.updateState();
                                                        ptrPlayer3.state[40] = Actor.world.getDefenseValue(4);
                                                        ptrPlayer3.state[51] = 0;
                                                        if (ptrPlayer3.state[43] == 0) {
                                                            ptrPlayer3.state[51] = 12867;
                                                        }
                                                    }
                                                }
                                            }
                                            // Fallback: a moving actor takes 4 with count 6 when
                                            // slot 43 is -1, the distance exceeds a threshold
                                            // drawn by `randomRange(70, 130)` and
                                            // `isUnderLimit(8)` passes; otherwise it takes 7 with
                                            // count 4. Standing actors use a 30 to 46 range and
                                            // count 4 either way.
                                            if (_next3 < 0) {
                                                if (ptrPlayer3.isMoving()) {
                                                    if (ptrPlayer3.state[43] == -1 && ptrPlayer3.state[31] > GameCanvas.scaleThreeQuarters(randomRange(70, 130)) && isUnderLimit(8)) {
                                                        _next3 = 4;
                                                        _nextCount3 = 6;
                                                    } else {
                                                        _next3 = 7;
                                                        _nextCount3 = 4;
                                                    }
                                                } else {
                                                    if (ptrPlayer3.state[43] == -1 && ptrPlayer3.state[31] > GameCanvas.scaleThreeQuarters(randomRange(30, 46))
                                                            && isUnderLimit(8)) {
                                                        _next3 = 4;
                                                    } else {
                                                        _next3 = 7;
                                                    }
                                                    _nextCount3 = 4;
                                                }
                                            }
                                            ptrPlayer3.pushStateHistory(_next3, _nextCount3);
                                        }
                                        // Unlike types 0 and 5, there is no slot-36 value 5 branch
                                        // here. Every branch that acts refreshes the action with
                                        // -1, so the current action is kept.
                                        if (ptrPlayer3.state[36] == 4) {
                                            ptrPlayer3.state[51] = 0;
                                            ptrPlayer3.pushPosHistory(ptrPlayer3.state[29]);
                                            ptrPlayer3.state[51] = ptrPlayer3.state[29] == 0 ? 12867 : 0;
                                            ptrPlayer3.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer3.state[51]) * ptrPlayer3.state[50]);
                                            ptrPlayer3.state[16] = ptrPlayer3.state[16] - GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer3.state[51]) * ptrPlayer3.state[50]);
                                            ptrPlayer3.setAction(-1, 1, 0);
                                        } else if (ptrPlayer3.state[36] == 6) {
                                            ptrPlayer3.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer3.state[51]) * ptrPlayer3.state[50]);
                                            ptrPlayer3.state[16] = ptrPlayer3.state[16] - GameCanvas.scaleThreeQuarters(GameCanvas.cosFixed(ptrPlayer3.state[51]) * ptrPlayer3.state[50]);
                                            ptrPlayer3.setAction(-1, 1, 0);
                                        } else if (ptrPlayer3.state[36] == 7) {
                                            ptrPlayer3.pushPosHistory(ptrPlayer3.state[29]);
                                            ptrPlayer3.setAction(-1, 1, 0);
                                        } else if (ptrPlayer3.state[36] == 2) {
                                            ptrPlayer3.state[28] = GameCanvas.scaleThreeQuarters(GameCanvas.sinFixed(ptrPlayer3.state[51]) * ptrPlayer3.state[40]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 8:
                // Type 8 only animates. It switches through `onInput(0)` when slot 68 is 2 and the
                // side flag in slot 29, recomputed this frame, differs from slot 30, which this
                // method never writes.
                Actor ptrPlayer8 = (Actor) this;
                if (ptrPlayer8.state[55] != 1) {
                    ptrPlayer8.updateAnim(true, true, -1, tick);
                    if (ptrPlayer8.state[68] == 2 && ptrPlayer8.state[29] != ptrPlayer8.state[30]) {
                        ptrPlayer8.onInput(0);
                    }
                }
                break;
            case 10: {
                Actor ptrPlayer10 = (Actor) this;
                if (ptrPlayer10.state[55] != 1) {
                    // While slot 90 is 1, slot 92 steps one unit per frame toward slot 93. With 92
                    // at 2 and 93 at 5, it takes three frames to reach 5, and the fourth frame
                    // clears slots 90 and 91 and stops stepping.
                    if (ptrPlayer10.state[90] == 1) {
                        if (ptrPlayer10.state[93] != ptrPlayer10.state[92]) {
                            if (ptrPlayer10.state[93] > ptrPlayer10.state[92]) {
                                ptrPlayer10.state[92] = ptrPlayer10.state[92] + 1;
                            } else if (ptrPlayer10.state[93] < ptrPlayer10.state[92]) {
                                ptrPlayer10.state[92] = ptrPlayer10.state[92] - 1;
                            }
                        } else {
                            ptrPlayer10.state[91] = 0;
                            ptrPlayer10.state[90] = 0;
                        }
                        ptrPlayer10.setAction(ptrPlayer10.computeStep(), 1, 0);
                        // While still stepping with slot 68 at 4, the `break` leaves the type
                        // switch. The counter, animation and slot-47 update are skipped, but
                        // collision, movement and the rest of `update` still run.
                        if (ptrPlayer10.state[68] == 4 && ptrPlayer10.state[90] == 1) {
                            break;
                        }
                    }
                    // This counter is tested with `>= 0`, unlike the `> 0` used by the other
                    // types. A value of 0 therefore still enters, drops below 0, and triggers
                    // `onInput(15)` when slot 68 is 4.
                    if (ptrPlayer10.state[70] >= 0) {
                        ptrPlayer10.state[70] = ptrPlayer10.state[70] - GameCanvas.one();
                        if (ptrPlayer10.state[70] >= 0 || ptrPlayer10.state[68] != 4) {
                            // The target in slot 93 is picked from distance bands of 10, 20, 30
                            // and 40 after `scaleThreeQuarters`. Pairs mirror around 4 by side:
                            // side 0 gives 5, 6, 7 or 8 and side 1 gives 3, 2, 1 or 0. For
                            // example, a distance in the 20 to 30 band gives 6 on side 0 and 2 on
                            // side 1.
                            if (ptrPlayer10.state[46] == 0 && ptrPlayer10.state[68] == 4) {
                                if (GameCanvas.scaleThreeQuarters(10) <= ptrPlayer10.state[31]) {
                                    if (GameCanvas.scaleThreeQuarters(20) <= ptrPlayer10.state[31]) {
                                        if (GameCanvas.scaleThreeQuarters(30) <= ptrPlayer10.state[31]) {
                                            if (GameCanvas.scaleThreeQuarters(40) <= ptrPlayer10.state[31]) {
                                                ptrPlayer10.state[93] = ptrPlayer10.state[29] == 0 ? 8 : 0;
                                            } else {
                                                ptrPlayer10.state[93] = ptrPlayer10.state[29] == 0 ? 7 : 1;
                                            }
                                        } else {
                                            ptrPlayer10.state[93] = ptrPlayer10.state[29] == 0 ? 6 : 2;
                                        }
                                    } else {
                                        ptrPlayer10.state[93] = ptrPlayer10.state[29] == 0 ? 5 : 3;
                                    }
                                } else {
                                    ptrPlayer10.state[93] = 4;
                                }
                                // Stepping starts only when the new target differs from the
                                // current slot 92, so an unchanged band leaves slot 90 untouched.
                                if (ptrPlayer10.state[93] != ptrPlayer10.state[92]) {
                                    ptrPlayer10.state[90] = 1;
                                }
                            }
                            // Setting slot 46 means the band choice above runs at most once while
                            // it stays 1. The `break` then skips the animation and the slot-47
                            // accumulation for this frame.
                            ptrPlayer10.state[46] = 1;
                            break;
                        }
                        // Reached when the counter has gone below 0 with slot 68 at 4; slot 63 is
                        // cleared together with the input so the next frame starts without that
                        // flag.
                        ptrPlayer10.onInput(15);
                        ptrPlayer10.state[63] = 0;
                    }
                    ptrPlayer10.updateAnim(true, true, -1, tick);
                    // Slot 47 grows by `identityLeft(getDefenseValue(4096))` on every frame that
                    // reaches this line, which excludes frames that left early through either
                    // `break` above.
                    ptrPlayer10.state[47] = ptrPlayer10.state[47] + GameCanvas.identityLeft(Actor.world.getDefenseValue(4096));
                }
                break;
            }
        }
        int _v = -1;
        // The step handed to collision is the average of this frame's and last frame's step on
        // each axis. With slot 28 at 6 and slot 27 at 2, `identityLeft` receives 4; the
        // previous-step slots are overwritten only after `advanceCursor`, so this order must be
        // kept.
        int _iax = GameCanvas.identityLeft((this.state[28] + this.state[27]) / 2);
        int _iay = GameCanvas.identityLeft((this.state[16] + this.state[17]) / 2);
        // `_sx` and `_sy` are the pre-branch x and the y from the start of this section, so the
        // tile search starts where the actor began the frame.
        int _hit = Actor.world.findCollisionTile(_sx, _sy, _iax, _iay);
        // -858993460 marks "no collision"
        if (_hit != -858993460) {
            // On a hit, the vertical step and its previous value are zeroed, slot 61 is cleared,
            // `_v` becomes 0 instead of -1, and `_sy` snaps to the returned position before
            // movement runs.
            _iay = 0;
            _v = 0;
            this.state[16] = 0;
            this.state[17] = 0;
            this.state[61] = 0;
            _sy = _hit;
        }
        // Slot 43 is reset to -1 before movement. The type blocks read it on the next frame, where
        // the value -1 selects the slot-43 case in the decision chain.
        this.state[43] = -1;
        int _r = advanceCursor(true, _sx, _sy, _v, _iax, _iay, tick);
        // The current steps become the previous steps only after `advanceCursor`, so the next
        // frame's averaging pairs them with fresh values.
        this.state[27] = this.state[28];
        this.state[17] = this.state[16];
        // A result of 0 sets slot 61 and lets the type choose its action; the default case clears
        // slot 61 again, so only types 0, 3, 5, 6, 7 and 13 keep it. A result of 1 with slot 61
        // already set picks an action and clears slot 61; other results change nothing.
        if (_r != 1) {
            if (_r == 0) {
                this.state[61] = 1;
                this.state[43] = -1;
                switch (getType()) {
                    default:
                        this.state[61] = 0;
                        break;
                    case 0: {
                        Actor ptr = (Actor) this;
                        if (ptr.state[55] != 1) {
                            ptr.state[62] = 0;
                            // Type 0 clears slot 62 and picks action 15 when slot 87 is 1, or
                            // action 2 otherwise, but only when slot 55 is not 1.
                            ptr.setAction(ptr.state[87] == 1 ? 15 : 2, 0, 0);
                        }
                        break;
                    }
                    case 3:
                    case 13:
                        break;
                    case 5: {
                        Actor ptr2 = (Actor) this;
                        if (ptr2.state[55] != 1) {
                            ptr2.setAction(2, 0, 0);
                        }
                        break;
                    }
                    case 6:
                    case 7: {
                        Actor ptr3 = (Actor) this;
                        if (ptr3.state[55] != 1) {
                            ptr3.setAction(-1, 0, 0);
                        }
                        break;
                    }
                }
            }
        } else if (this.state[61] == 1) {
            // Type 0 with slot 87 at 1 takes action 13 and sets slot 63. Every other case restores
            // the action stored in slot 67.
            if (getType() == 0) {
                Actor ptr4 = (Actor) this;
                if (ptr4.state[87] == 1) {
                    ptr4.setAction(13, 0, 1);
                    ptr4.state[63] = 1;
                } else {
                    ptr4.setAction(ptr4.state[67], 1, 0);
                }
            } else {
                setAction(this.state[67], 1, 0);
            }
            this.state[61] = 0;
        }
        // Culling applies only when slot 68 is 7, slot 42 is 1 or slot 0 is 16. The window runs
        // from `-(flash + scaleThreeQuarters(32768))` to `intToFixed(180) + flash +
        // scaleThreeQuarters(32768)` relative to `cameraX`, where `flash` comes from
        // `rollDice(48)` each frame; an x at or below 0 is removed regardless.
        if ((this.state[68] == 7) || this.state[42] == 1 || this.state[0] == 16) {
            int _vx = this.state[14] - cameraX;
            int _flashRange = GameCanvas.intToFixed(rollDice(48));
            if (this.state[14] <= 0
                    || _vx <= (0 - _flashRange - GameCanvas.scaleThreeQuarters(32768))
                    || _vx >= (GameCanvas.intToFixed(180) + _flashRange + GameCanvas.scaleThreeQuarters(32768))) {
                // `finish(0)` is followed by `return`, so a removed actor skips its timers, bounds
                // and contact checks for this frame.
                finish(0);
                return;
            }
        }
        // Removal by y: once slot 15 reaches `intToFixed(168 + scaleThreeQuarters(60))` or more,
        // the actor finishes with 0, whatever its type.
        if (this.state[15] >= GameCanvas.intToFixed(168 + GameCanvas.scaleThreeQuarters(60))) {
            finish(0);
            return;
        }
        // A positive slot 56 is a removal countdown that runs before `advance()` is consulted.
        // When it reaches 0 it calls `finish(1)`; while it is running, `advance()` is not called
        // at all.
        if (this.state[56] > 0) {
            this.state[56]--;
            if (this.state[56] <= 0) {
                finish(1);
            }
        } else if (advance()) {
            this.state[57] = 0;
            if (getFlags() != 1) {
                if (this.state[55] == 1) {
                    if (getType() == 8 && getKind() == 1) {
                        finish(1);
                    } else {
                        this.state[56] = 12;
                    }
                } else {
                    if (this.state[63] == 1) {
                        this.state[63] = 0;
                    }
                }
            }
        }
        spawnEffect();
        // `fillBounds` writes a rectangle into the shared `levelCounters`, taking index 0 or 4 by
        // slot 48. Adding the integer position moves it to world space, and slots 82 to 85 keep a
        // per-actor copy because the shared array is overwritten by the next actor.
        fillBounds(Actor.levelCounters, this.state[48] == 0 ? 0 : 4);
        Actor.levelCounters[0] = Actor.levelCounters[0] + GameCanvas.fixedToInt(this.state[14]);
        Actor.levelCounters[1] = Actor.levelCounters[1] + GameCanvas.fixedToInt(this.state[15]);
        this.state[82] = Actor.levelCounters[0];
        this.state[83] = Actor.levelCounters[1];
        this.state[84] = Actor.levelCounters[2];
        this.state[85] = Actor.levelCounters[3];
        // The contact checks below run only when slot 0 is non-negative and slot 55 is exactly 0.
        if (this.state[0] < 0) {
            return;
        }
        if (this.state[55] != 0) {
            return;
        }
        switch (getType()) {
            case 6:
            case 7: {
                Actor ptr5 = (Actor) this;
                // For types 6 and 7 with slot 63 clear, a strip `scaleThreeQuarters(14)` tall is
                // cut from the bottom of `world.costValues` into the shared `hitBounds`. With
                // `costValues` y at 100, height at 40 and a strip height of 10, the strip spans y
                // 130 with height 10.
                if (ptr5.state[63] == 0) {
                    if (!Actor.world.hitsBlocked) {
                        int _height = GameCanvas.scaleThreeQuarters(14);
                        Actor.world.hitBounds[0] = Actor.world.costValues[0];
                        Actor.world.hitBounds[1] = (Actor.world.costValues[1] + Actor.world.costValues[3]) - _height;
                        Actor.world.hitBounds[2] = Actor.world.costValues[2];
                        Actor.world.hitBounds[3] = _height;
                        // Overlap with the strip subtracts this frame's horizontal step from x
                        // again, so the actor ends no further along than before the step.
                        if (intersects(Actor.world.hitBounds, ptr5.getRect())) {
                            ptr5.state[14] -= GameCanvas.identityLeft(ptr5.state[28]);
                        }
                    }
                }
                break;
            }
            case 10: {
                boolean _trap = false;
                Actor ptr7 = (Actor) this;
                // Slot 87 at 1 marks the extra-damage case used below, when `applyDamage(64)` is
                // added on top of the pending state.
                if (ptr7.state[87] == 1) {
                    _trap = true;
                }
                // The test runs only when `isDebugOff()` returns false and `hitsBlocked` is clear,
                // and it needs this actor's rectangle to overlap `world.costValues`.
                if (!GameCanvas.isDebugOff()) {
                    if (!Actor.world.hitsBlocked) {
                        if (intersects(Actor.world.costValues, ptr7.getRect())) {
                            // While the world is running, a positive `damageTaken` sets the
                            // pending state with `scaleThreeQuarters(-65536)`. Otherwise damage
                            // from `getFrameX(0)` applies only when the horizontal step is
                            // positive, or negative while the actor is right of the world base.
                            if (Actor.world.running) {
                                if (Actor.world.damageTaken > 0) {
                                    Actor.world.setPendingState(true, GameCanvas.scaleThreeQuarters(-65536));
                                    if (_trap) {
                                        Actor.world.applyDamage(64);
                                    }
                                }
                            } else if (((Actor.world.getBaseX() < ptr7.state[14] && ptr7.state[28] < 0) || ptr7.state[28] > 0)) {
                                Actor.world.applyDamage(Actor.world.getFrameX(0));
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
