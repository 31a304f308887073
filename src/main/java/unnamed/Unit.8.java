/*
 * Simulates game objects, one per Unit, keeping each one's state in a flat int array of numbered
 * slots. Three per-frame methods tick a unit, using the shared static engine for tiles, camera,
 * players and scaling. updateBehavior applies type-specific steering, saves the old position in
 * slots 22 and 23, integrates the position and drives animation and timed phases. move then
 * restores that saved position and redoes the step with tile collision, gravity, a speed cap and
 * off-screen culling, so it must run after updateBehavior in the same frame. moveAndCollide is a
 * separate path for pickup units that fall onto tiles, test the player boxes and award their
 * value; units end through moveWithCollision or by setting slot 0 to -1.
 */
package unnamed;
import java.util.Vector;

/**
 * Slots as the code uses them: 0 type, 14 and 15 position, 16 vertical speed, 17 the previous
 * frame's vertical speed, 19 vertical acceleration, 26 horizontal speed, 22 and 23 previous
 * position, 20 phase, 21 and 34 countdowns, 25 heading angle, 27 active flag, 33 a per-type
 * counter; moveAndCollide reuses slot 20 as vertical speed and slot 22 as the awarded value.
 */
public final class Unit implements Renderable {
    // shared engine used to look up level data and scaling
    public static GameEngine engine;

    // data structure to store all necessary data
    public int[] state;

    // general data that can be used by all of the units
    private static char[] charBuffer;
    private static Vector pendingQueue;
    private static short[] cellIndex;
    public static final short[] frameTable;
    /**
     * Scratch rectangle shared by every unit: decodeSegment refills it and moveAndCollide shifts
     * it to pixel coordinates, so its contents only hold within one call.
     */
    public static int[] hitBox;

    /**
     * Does nothing while slot 27 is zero. The position step made here is provisional, because move
     * resets to slots 22 and 23 and recomputes it.
     */
    public void updateBehavior(int time) {
        if(this.state[27] != 0) {
            final int type = this.state[0];
            switch(type) {
                case 2:
                    if(this.state[20] != 2) {
                        // Steers along the heading in slot 25 unless in phase 2: the cosine feeds
                        // horizontal speed and the sine is subtracted, so vertical speed moves
                        // opposite to the sine.
                        this.state[26] += GameEngine.fixedMul(GameEngine.cosine(this.state[25]), GameEngine.scaleByFrame(engine.scaleSpeed(8192)));
                        this.state[16] += -GameEngine.fixedMul(GameEngine.sine(this.state[25]), GameEngine.scaleByFrame(engine.scaleSpeed(8192)));
                    }
                    break;
                case 7:
                    if(type == 7 && this.state[20] == 0) {
                        ;
                    }
                    break;
                case 15:
                    // Slot 33 grows every frame, so horizontal speed falls steadily from the
                    // scaled 49152 and eventually turns negative.
                    this.state[33] += GameEngine.scaleByFrame(engine.scaleValue(2048));
                    this.state[26] = engine.scaleValue(49152) - this.state[33];
                    final int distanceY = engine.targetY() - this.state[15];
                    if(distanceY != 0) {
                        int speed = GameEngine.speedOf(8192);
                        // Clamps the speed to the remaining distance so the unit never overshoots
                        // the target row; a gap of 3000 against a larger limit gives speed 3000.
                        if(Math.abs(distanceY) < GameEngine.speedOf(8192)) {
                            speed = Math.abs(distanceY);
                        }

                        // Only approaches downward: a target above the unit (negative distance)
                        // stops it instead.
                        if(distanceY < 0) {
                            speed = 0;
                        }

                        this.state[16] = speed;
                    } else {
                        this.state[16] = 0;
                    }
                    break;
                case 19:
                    // Slot 33 toggles between 0 and 1 each frame.
                    this.state[33] = (this.state[33] + 1) % 2;
                    // While slot 21 lasts, slot 34 counts down, fires aimAt each time it reaches
                    // zero and is reloaded from ticks(0).
                    if(this.state[21] > 0) {
                        this.state[21] -= GameEngine.frameDelta();
                        this.state[34] -= GameEngine.frameDelta();
                        if(this.state[34] <= 0) {
                            this.aimAt(engine.scaleValue(20480), 502, 1, time);
                            this.state[34] = GameEngine.ticks(0);
                        }
                    }
                    break;
                case 21:
                    if(this.state[33] > 0) {
                        // The head sample is taken before this frame's integration below, so the
                        // trail lags the unit by one frame.
                        final int headX = this.state[14];
                        final int headY = this.state[15];
                        final int[][] trail = this.getPalette();

                        // shift the trail positions back by one
                        for(int index = this.state[33] - 1; index > 0; --index) {
                            trail[index][0] = trail[index - 1][0];
                            trail[index][1] = trail[index - 1][1];
                        }

                        trail[0][0] = headX;
                        trail[0][1] = headY;
                    }
                    break;
                case 24:
                    // Counts frames without bound, then fires like type 19 with its own aimAt
                    // arguments.
                    ++this.state[33];
                    if(this.state[21] > 0) {
                        this.state[21] -= GameEngine.frameDelta();
                        this.state[34] -= GameEngine.frameDelta();
                        if(this.state[34] <= 0) {
                            this.aimAt(engine.scaleValue(24576), 1005, 15, time);
                            this.state[34] = GameEngine.ticks(0);
                        }
                    }
            }

            // A zero speed with a stale previous speed would keep the averaged step moving; 16 = 0
            // and 17 = 100 would still drift by 50.
            if(this.state[16] == 0 && this.state[17] != 0) {
                this.state[17] = 0;
            }

            // Saves the old position so move can undo this step and the angle checks below can
            // measure the displacement.
            this.state[22] = this.state[14];
            this.state[23] = this.state[15];
            this.state[14] += GameEngine.scaleByFrame(this.state[26]);
            // Uses the mean of this and last frame's speed: speeds 200 and 100 move by a scaled
            // 150.
            this.state[15] += GameEngine.scaleByFrame((this.state[16] + this.state[17]) / 2);
            int angle;
            switch(type) {
                case 7:
                    if(this.state[20] == 0) {
                        // Angles in (12867, 24929] pick 41 for the highest band down to 47; a
                        // negative angle fails every threshold and also lands on 47; other angles
                        // use 40.
                        angle = GameEngine.angleOf(this.state[14] - this.state[22], this.state[15] - this.state[23]);
                        if(angle < 0 || angle > 12867 && angle <= 24929) {
                            if(angle > 24125) {
                                this.playAnimation(41, true);
                            } else if(angle > 23321) {
                                this.playAnimation(42, true);
                            } else if(angle > 22517) {
                                this.playAnimation(43, true);
                            } else if(angle > 21713) {
                                this.playAnimation(44, true);
                            } else if(angle > 20908) {
                                this.playAnimation(45, true);
                            } else if(angle > 20104) {
                                this.playAnimation(46, true);
                            } else {
                                this.playAnimation(47, true);
                            }
                        } else {
                            this.playAnimation(40, true);
                        }
                    }
                    break;
                case 16:
                    // Below 6433 gives frame 5, above 19300 frame 12, and between them the frame
                    // is interpolated from 4 to 12 with integer division, so angle 12866 gives 4 +
                    // 8*6433/12867 = 7.
                    angle = GameEngine.angleOf(this.state[14] - this.state[22], this.state[15] - this.state[23]);
                    if(angle < 6433) {
                        this.playAnimation(5, true);
                    } else if(angle > 19300) {
                        this.playAnimation(12, true);
                    } else {
                        int frame = 4;
                        if(19300 != 6433) {
                            frame = 4 + (12 - 4) * (angle - 6433) / (19300 - 6433);
                        }

                        this.playAnimation(frame, true);
                    }
                    break;
                case 18:
                    if(this.state[20] == 5) {
                        // Phase 5 waits while the countdown exceeds ticks(16) or getTimer()
                        // reports 28, ending the unit once the countdown reaches zero; otherwise
                        // animation 28 is started.
                        this.state[34] -= GameEngine.frameDelta();
                        if(this.state[34] > GameEngine.ticks(16) || this.getTimer() == 28) {
                            if(this.state[34] > 0) {
                                return;
                            }

                            this.moveWithCollision(true, 6, 0, 0, time);
                        } else {
                            this.playAnimation(28, true);
                        }
                    }
                    break;
                case 22:
                    if(this.state[20] == 6) {
                        // Once the unit is falling or still and at or below the ground line, it
                        // snaps there. The previous y is set too, so move does not restore a point
                        // under ground. Gravity and speeds are cleared, and phase 7 starts with a
                        // ticks(20) countdown.
                        if(this.state[16] >= 0 && this.state[15] >= engine.groundY) {
                            this.state[15] = engine.groundY;
                            this.state[23] = this.state[15];
                            this.state[19] = 0;
                            this.state[16] = 0;
                            this.state[26] = 0;
                            this.state[34] = GameEngine.ticks(20);
                            this.playAnimation(7, false);
                            this.state[20] = 7;
                        }
                    } else if(this.state[20] == 7) {
                        // Phase 7 pins the unit to the ground every frame until its countdown ends
                        // it.
                        this.state[15] = engine.groundY;
                        this.state[23] = engine.groundY;
                        this.state[34] -= GameEngine.frameDelta();
                        if(this.state[34] > 0) {
                            return;
                        }

                        this.moveWithCollision(true, 6, 0, 0, time);
                    }
                    break;
                case 29:
                    if(this.state[20] == 9) {
                        // Phase 9 is a plain countdown that ends the unit at zero.
                        this.state[34] -= GameEngine.frameDelta();
                        if(this.state[34] > 0) {
                            return;
                        }

                        this.moveWithCollision(true, 6, 0, 0, time);
                    }
            }

        }
    }

    /**
     * Uses altTime in place of time when slot 29 is zero; whichever is chosen is passed on to
     * moveWithCollision.
     */
    public void move(int time, int altTime) {
        if(this.state[27] != 0) {
            if(this.state[29] == 0) {
                time = altTime;
            }

            // Undoes the provisional step from updateBehavior so the move is applied once, with
            // collisions; this relies on slots 22 and 23 being saved this frame.
            this.state[14] = this.state[22];
            this.state[15] = this.state[23];
            int x = this.state[14];
            int y = this.state[15];
            // Tile collision applies only when lookupFlag(2) is 1 and the unit is in phase 0;
            // otherwise the step is integrated directly below.
            if(this.lookupFlag(2) == 1 && this.state[20] == 0) {
                int deltaX = GameEngine.scaleByFrame(this.state[26]);
                int deltaY = GameEngine.scaleByFrame((this.state[16] + this.state[17]) / 2);
                // Splits the displacement into equal sub-steps; stepCount must return at least 1
                // or the division throws, and the remainder is dropped, so 10 over 3 steps moves
                // 9.
                int steps = GameEngine.stepCount(deltaX, deltaY);
                int stepX = deltaX / steps;
                int stepY = deltaY / steps;
                int tileX = GameEngine.toTileX(x);
                int landed = 0;
                int step = 0;

                // walk the movement in small steps to detect floors and walls
                while(true) {
                    // Captured before x advances so a column change in this sub-step can be
                    // detected.
                    int previousTileX = tileX;
                    if(step >= steps) {
                        break;
                    }

                    x += stepX;
                    tileX = GameEngine.toTileX(x);
                    y += stepY;
                    int tileY = GameEngine.toTileY(y);
                    int tile = engine.tileAt(tileX, tileY);
                    // Tiles 26 to 39 act as floor: y snaps to one unit above the position
                    // tileToPosition gives for that row.
                    if(tile >= 26 && tile < 40) {
                        this.state[14] = x;
                        this.state[15] = GameEngine.tileToPosition(tileY) - 1;
                        // Type 6 bounces while slot 33 is positive: vertical speed reloads from
                        // slot 34, later sub-steps use it and the count drops by one; otherwise
                        // the unit is marked landed.
                        if(this.state[0] == 6 && this.state[33] > 0) {
                            y = this.state[15];
                            tileY = GameEngine.toTileY(y);
                            this.state[16] = this.state[34];
                            stepY = this.state[16] / steps;
                            --this.state[33];
                        } else {
                            landed = 1;
                        }
                    }

                    // Walls are checked only on a column change. Tiles 26 and 27 stop the unit one
                    // unit inside the previous column, and this runs before the landing check so a
                    // wall hit wins.
                    if(previousTileX != tileX) {
                        int wall = engine.tileAt(tileX, tileY);
                        if(tileX - previousTileX > 0) {
                            if(wall == 26 || wall == 27) {
                                this.state[14] = GameEngine.tileToPosition(previousTileX + 1) - 1;
                                this.state[15] = y;
                                this.moveWithCollision(true, 5, 0, 0, time);
                                return;
                            }
                        } else if(wall == 26 || wall == 27) {
                            this.state[14] = GameEngine.tileToPosition(previousTileX) + 1;
                            this.state[15] = y;
                            this.moveWithCollision(true, 5, 0, 0, time);
                            return;
                        }
                    }

                    if(landed == 1) {
                        this.moveWithCollision(true, 5, 0, 0, time);
                        return;
                    }

                    ++step;
                }
            } else {
                x = this.state[14] + GameEngine.scaleByFrame(this.state[26]);
                y = this.state[15] + GameEngine.scaleByFrame((this.state[16] + this.state[17]) / 2);
            }

            this.state[14] = x;
            this.state[15] = y;
            // Keeps this frame's speed as the previous one before slot 19 is added, for next
            // frame's averaged step.
            this.state[17] = this.state[16];
            this.state[16] += GameEngine.scaleByFrame(this.state[19]);
            // Caps only downward speed: type 9 at the scaled 3072, all others at the scaled 73728.
            if(this.state[0] == 9) {
                if(this.state[16] > engine.scaleValue(3072)) {
                    this.state[16] = engine.scaleValue(3072);
                }
            } else if(this.state[16] > engine.scaleValue(73728)) {
                this.state[16] = engine.scaleValue(73728);
            }

            int screenX = GameEngine.toPixels(this.state[14] - engine.cameraX);
            int screenY = GameEngine.toPixels(this.state[15]);
            int[] anchor = this.getAnchorOffset();
            // Once slot 21 is spent, culls a unit that passed an edge in its direction of travel
            // by more than its anchor extent, rose above the top with no gravity, or went below
            // 224; type 15 moving right is exempt.
            if((this.state[0] != 15 || this.state[26] <= 0) && this.state[21] <= 0
                    && (this.state[26] < 0 && screenX < -anchor[2] || this.state[26] > 0 && screenX > anchor[2] + 240
                    || this.state[19] == 0 && screenY < -anchor[3] || screenY > 224)) {
                this.moveWithCollision(false, 6, 0, 0, time);
                return;
            }

            // Skipped when getLevel() is 1. Otherwise type 22 goes from animation 7 to 9, type 4
            // chains 13 to 17, 14 to 18, 15 to 19 and 16 to 20, and any other ending removes the
            // unit.
            if(this.advanceAnimation() && this.getLevel() != 1) {
                if(this.state[0] == 22 && this.getTimer() == 7) {
                    this.playAnimation(9, true);
                    return;
                }

                if(this.state[0] == 4) {
                    if(this.getTimer() == 14) {
                        this.playAnimation(18, false);
                        return;
                    }

                    if(this.getTimer() == 16) {
                        this.playAnimation(20, false);
                        return;
                    }

                    if(this.getTimer() == 15) {
                        this.playAnimation(19, false);
                        return;
                    }

                    if(this.getTimer() == 13) {
                        this.playAnimation(17, false);
                        return;
                    }
                }

                this.moveWithCollision(true, 6, 0, 0, time);
            }
        }
    }

    /**
     * A positive slot 21 means the unit was collected and now only rises and expires; otherwise it
     * falls, lands and checks the players.
     */
    public void moveAndCollide(int time) {
        if(this.state[0] >= 8) {
            this.advanceAnimation();
        }

        // Refills the shared box first; the pixel offsets added below would otherwise pile up
        // across calls and units.
        decodeSegment(hitBox, 0);
        if(this.state[21] <= 0) {
            this.state[20] += GameEngine.scaleByFrame(engine.scaleValue(4096));
            int step;
            if(this.state[20] <= 0) {
                step = -4096;
            } else {
                step = 4096;
            }

            // Setting slot 0 to -1 does not stop this call; the fall and pickup checks still run
            // this frame.
            if(GameEngine.toPixels(this.state[15]) > 224 || GameEngine.toPixels(this.state[14] - engine.cameraX) + hitBox[2] < 0) {
                this.state[0] = -1;
            }

            int offset;
            int tile;
            // Probes in 4096 steps up to the current speed, stopping one step short of the first
            // blocking tile; with speed 10000 and nothing blocking, the unit moves 12288.
            for(offset = 0; Math.abs(offset) <= Math.abs(this.state[20]); offset += step) {
                tile = engine.tileAt(GameEngine.toTileX(this.state[14]), GameEngine.toTileY(this.state[15] + offset + step));
                // With a non-negative collisionMode any tile from 20 up blocks; with a negative
                // one only 20 to 39 do.
                if(tile >= 20) {
                    if(engine.collisionMode >= 0) {
                        this.state[20] = 0;
                        break;
                    }

                    if(tile < 40) {
                        this.state[20] = 0;
                        break;
                    }
                }
            }

            this.state[15] += offset;
            // Only a falling or resting unit can be collected, and not while the engine is frozen
            // or busy; in dual mode either player's box counts.
            if(!engine.frozen && !engine.isBusy() && this.state[20] >= 0) {
                int hit = 0;
                hitBox[0] += GameEngine.toPixels(this.state[14]);
                hitBox[1] += GameEngine.toPixels(this.state[15]);
                if(engine.isDualMode()
                        ? rectIntersects(engine.firstPlayerBox, hitBox) || rectIntersects(engine.secondPlayerBox, hitBox)
                        : rectIntersects(engine.playerBox, hitBox)) {
                    hit = 1;
                }

                if(hit == 1) {
                    this.state[22] = engine.pickupValue(this.state[0]);
                    this.state[20] = 0;
                    if(this.state[0] >= 0 && this.state[0] <= 4) {
                        // Types 0 to 4 play effect 20 plus the type, so type 3 plays 23.
                        engine.playEffect(20 + (this.state[0] - 0));
                    } else if(this.state[0] == 5) {
                        engine.playEffect(13);
                    } else {
                        engine.playEffect(9);
                    }

                    if(this.state[0] <= 4) {
                        engine.collectItem(this.state[22]);
                    } else if(this.state[0] == 5) {
                        engine.collectSpecial(this.state[22]);
                    } else if(this.state[0] == 6) {
                        engine.collectBonus();
                    } else if(this.state[0] == 7) {
                        // Type 7 awards 1000 points only while the bonus is not full; either way
                        // it is removed below.
                        if(!engine.isBonusFull()) {
                            this.state[22] = 1000;
                            this.state[21] = GameEngine.ticks(16);
                            engine.addPoints(this.state[22]);
                        }
                    } else {
                        engine.addPoints(this.state[22]);
                    }

                    int value;
                    int index;
                    // Types above 7 start a ticks(16) rising phase in slot 21; types up to 7 are
                    // removed at once by setting slot 0 to -1.
                    if(this.state[0] > 7) {
                        value = GameEngine.ticks(16);
                        index = 21;
                    } else {
                        value = -1;
                        index = 0;
                    }

                    this.state[index] = value;
                }
            }

        } else {
            // Rising phase: the unit climbs by a scaled 8192 per frame and is removed when slot 21
            // runs out.
            this.state[21] -= GameEngine.frameDelta();
            this.state[15] -= GameEngine.scaleByFrame(engine.scaleValue(8192));
            if(this.state[21] <= 0) {
                this.state[0] = -1;
            }

        }
    }
}
