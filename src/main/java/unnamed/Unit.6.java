/*
 * Keeps one game object's state in the int array state and its linked objects in slots, and draws
 * and animates that object against the shared static engine. paint, paintLayer and paintOverlay
 * each turn the position in state[14] and state[15] into screen coordinates, shifting only x by
 * the camera, and then pick a drawing path from state[0] or getMode(). initState and begin fill in
 * the starting state. setFrames loads a table of six-short frame entries into slot 2, and update
 * steps state[75] through those entries, acting on each entry's code in state[68]. engine must be
 * assigned before any call, because every method reads it.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Unit implements Renderable {

    public static final short[] DEFAULT_TABLE;

    public static Vector pendingQueue;
    private static int counter;

    private static char[] charBuffer;

    private static short[] cellIndex;

    /**
     * update passes tables[1] to setFrames with a count of 3, so tables[1] must hold at least 18
     * shorts or the copy in setFrames throws.
     */
    public static short[][] tables;

    public static int[] intBuffer;

    /**
     * This is shared by every Unit: camera offset, sprites, sounds, and the scratch array
     * pointBuffer. pointBuffer is overwritten by each validateBuffer call on it, so each offset
     * must be used before the next call.
     */
    public static GameEngine engine;

        /**
         * Fixed index roles, as the code uses them: 0 is the unit type, 14 and 15 the position, 68
         * the current entry's code, 75 the current entry index, and 76 the number of entries
         * loaded by setFrames.
         */
        public int[] state;
    /**
     * Slot 1 holds a sprite chosen in initState or begin, and slot 2 holds the short[] frame
     * table. paintLayer casts slots 3 to 5 to Unit when state[87] is 1.
     */
    public Object[] slots;


        /**
         * Marks the unit as painted by setting state[27] to 1 on every call. Type 24 draws an
         * extra frame at an offset, and type 21 with state[33] above 0 draws a trail of frames and
         * returns early. Every other case, including type 19 with state[33] at 0, falls through to
         * the single drawFrame at the end.
         */
        public void paint(Graphics g) {
        
        state[27] = 1;
        
        // Each value is converted with fromFixed before the subtraction, so the camera shift is
        // made in converted units. The y value is never shifted.
        int drawX = GameEngine.fromFixed(state[14]) - GameEngine.fromFixed(engine.cameraX);
        int drawY = GameEngine.fromFixed(state[15]);
        
        if (!(state[0] == 19 && state[33] == 0)) {
            
            if (state[0] == 24) {
                
                // validateBuffer writes the frame offset into pointBuffer. A null return skips
                // type 24's draw entirely, because this branch never reaches the base drawFrame.
                if (getChild().validateBuffer(engine.pointBuffer, getCurrentStep(), 61) != null) {
                    // The frame alternates between 61 and 62 with the parity of state[33]. For
                    // example, state[33] = 5 gives frame 62.
                    getChild().drawFrame(g, 61 + (state[33] % 2), -1,
                                             drawX + engine.pointBuffer[0], drawY + engine.pointBuffer[1],
                                             0);
                }
            } else if (state[0] == 21 && state[33] > 0) {
                
                // Row k holds a stored position for trail frame k, as an x and y pair in the same
                // units as state[14] and state[15].
                int[][] cellPositions = getPalette();
                int step = getCurrentStep();
                
                // trail frames, drawn from the oldest stored position down to index 1
                for (int k = state[33] - 1; k > 0; k--) {
                    // Here the camera is subtracted before fromFixed, unlike in the base path, so
                    // the rounding can differ by one.
                    int cx = GameEngine.fromFixed(cellPositions[k][0] - engine.cameraX);
                    int cy = GameEngine.fromFixed(cellPositions[k][1]);
                    
                    // With state[33] = 4, this draws frames step+3, step+2 and step+1 at rows 3, 2
                    // and 1. Row 0 is never drawn, and the return below skips the unit's own
                    // frame.
                    getChild().drawFrame(g, step + k, -1, cx, cy, 0);
                }
                return;
            }
        }
        
        drawFrame(g, drawX, drawY, 0);
    }

            /**
             * Draws when state[56] is 0 or less, 8 or more, or odd. While it sits between 1 and 7,
             * the even values 2, 4 and 6 skip drawing, so the unit blinks as that counter changes.
             * The mode then selects which extra frames and parts go with the body.
             */
            public void paintLayer(Graphics g, int cameraX) {
        
        if (state[56] <= 0 || state[56] >= 8 || state[56] % 2 >= 1) {
            
            int drawX = GameEngine.fromFixed(state[14]) - GameEngine.fromFixed(cameraX);
            int drawY = GameEngine.fromFixed(state[15]);
            
            // Modes 9, 10 and 16 place the Units in slots 3 to 5 at offsets read per slot. Each
            // validateBuffer call must come right before its own slot's draw, because it
            // overwrites the shared pointBuffer.
            switch (getMode()) {
                case 8: {
                    Unit t = (Unit) this;
                    if (t.state[65] == 0) {
                        t.getChild().drawFrame(g, 11, -1, drawX, drawY, 0);
                    }
                    t.drawFrame(g, drawX, drawY, 0);
                    break;
                }
                case 9: {
                    Unit t = (Unit) this;
                    int step;
                    if (t.state[87] == 1) {
                        int[] buf = engine.pointBuffer;
                        step = t.getCurrentStep();
                        t.getChild().validateBuffer(buf, step, 12);
                        ((Unit) t.getSlot(3)).drawFrame(g, drawX + buf[0], drawY + buf[1], 0);
                        t.getChild().validateBuffer(buf, step, 13);
                        ((Unit) t.getSlot(4)).drawFrame(g, drawX + buf[0], drawY + buf[1], 0);
                        t.getChild().validateBuffer(buf, step, 14);
                        ((Unit) t.getSlot(5)).drawFrame(g, drawX + buf[0], drawY + buf[1], 0);
                    }
                    t.drawFrame(g, drawX, drawY, 0);
                    t.drawHealthBar(g, drawX, drawY);
                    break;
                }
                case 10: {
                    Unit t = (Unit) this;
                    int step;
                    // The step cycles 0 to 5 while state[47] is non-negative. The same step both
                    // looks up the part offsets and picks the overlay frame below.
                    step = 0 + (GameEngine.fromFixed(t.state[47]) % 6);
                    if (t.state[87] == 1) {
                        int[] buf = engine.pointBuffer;
                        t.getChild().validateBuffer(buf, step, 15);
                        ((Unit) t.getSlot(3)).drawFrame(g, drawX + buf[0], drawY + buf[1], 0);
                        t.getChild().validateBuffer(buf, step, 16);
                        ((Unit) t.getSlot(4)).drawFrame(g, drawX + buf[0], drawY + buf[1], 0);
                        t.getChild().validateBuffer(buf, step, 17);
                        ((Unit) t.getSlot(5)).drawFrame(g, drawX + buf[0], drawY + buf[1], 0);
                    }
                    t.drawFrame(g, drawX, drawY, 0);
                    t.getChild().drawFrame(g, step, -1, drawX, drawY, 0);
                    t.drawHealthBar(g, drawX, drawY);
                    break;
                }
                case 11: {
                    Unit t = (Unit) this;
                    t.drawFrame(g, drawX, drawY, 0);
                    Unit childUnit = t;
                    int step = GameEngine.fromFixed(childUnit.state[47]);
                    // This picks frames 1 to 3 from the converted state[47]. For example, a value
                    // of 7 gives 1 + 1 = 2.
                    childUnit.getChild().drawFrame(g, 1 + step % 3, -1, drawX, drawY, 0);
                    childUnit.drawHealthBar(g, drawX, drawY);
                    break;
                }
                case 12: {
                    Unit t = (Unit) this;
                    t.drawFrame(g, drawX, drawY, 0);
                    int step = GameEngine.fromFixed(t.state[95]);
                    // This picks frames 3 to 6. The health bar is shown only when state[96] is 0
                    // or less.
                    t.getChild().drawFrame(g, 3 + step % 4, -1, drawX, drawY, 0);
                    if (t.state[96] <= 0) {
                        t.drawHealthBar(g, drawX, drawY);
                    }
                    break;
                }
                case 14: {
                    Unit t = (Unit) this;
                    t.drawFrame(g, drawX, drawY, 0);
                    Unit childUnit = t;
                    int step = GameEngine.fromFixed(childUnit.state[90]);
                    // This picks frames 4 to 7 from the converted state[90]; this mode draws no
                    // health bar.
                    childUnit.getChild().drawFrame(g, 4 + step % 4, -1, drawX, drawY, 0);
                    break;
                }
                case 16: {
                    Unit t = (Unit) this;
                    int step;                    int sign;
                    if (t.state[87] == 1) {
                        int[] buf = engine.pointBuffer;
                        step = t.getCurrentStep();
                        // When state[48] is nonzero, the x offsets of the parts are negated. The
                        // body draw then passes 2 instead of 0 under the same test, so parts and
                        // body flip together.
                        sign = (t.state[48] == 0) ? 1 : -1;
                        t.getChild().validateBuffer(buf, step, 10);
                        ((Unit) t.getSlot(3)).drawFrame(g, drawX + sign * buf[0], drawY + buf[1], 0);
                        t.getChild().validateBuffer(buf, step, 11);
                        ((Unit) t.getSlot(4)).drawFrame(g, drawX + sign * buf[0], drawY + buf[1], 0);
                        t.getChild().validateBuffer(buf, step, 12);
                        ((Unit) t.getSlot(5)).drawFrame(g, drawX + sign * buf[0], drawY + buf[1], 0);
                    }
                    t.drawFrame(g, drawX, drawY, (t.state[48] == 0) ? 0 : 2);
                    t.drawHealthBar(g, drawX, drawY);
                    break;
                }
                default: {
                    // Every mode not listed above, including mode 0, draws only the body, with the
                    // last argument 2 when state[48] is nonzero.
                    drawFrame(g, drawX, drawY, (state[48] == 0) ? 0 : 2);
                    break;
                }
            }
        }
    }

            /**
             * Skips drawing only when state[20] is an odd value from 1 to 7, so the -1 set by
             * initState always draws. The overlay sprite and label are drawn on top of the unit
             * when the engine allows.
             */
            public void paintOverlay(Graphics g, int cameraX) {
        
        if (state[20] < 0 || state[20] > 8 || (state[20] & 1) == 0) {
            
            int drawX = GameEngine.fromFixed(state[14]) - GameEngine.fromFixed(cameraX);
            int drawY = GameEngine.fromFixed(state[15]);
            
            drawFrame(g, drawX, drawY, (state[26] == 0) ? 0 : 2);
            
            // This needs overlayVisible set and engine flag 11 clear.
            if (engine.overlayVisible && !engine.isFlagSet(11)) {
                
                engine.overlayUnits[4].advanceAnimation();
                // This loads the overlay anchor into pointBuffer. The two additions below turn it
                // from an offset into an absolute screen point.
                engine.sprites[34].loadPoint(engine.pointBuffer, 18, 10, 4);
                
                engine.pointBuffer[0] += drawX;
                engine.pointBuffer[1] += drawY;
                engine.overlayUnits[4].drawFrame(g, engine.pointBuffer[0], engine.pointBuffer[1], 0);
                
                // The label offset depends on the overlay unit's current step, as advanced just
                // above. It is added to the overlay's absolute point, so the text follows the
                // animated overlay.
                engine.labelPoint = engine.sprites[34].validateBuffer(engine.labelPoint, engine.overlayUnits[4].getCurrentStep(), 11);
                
                engine.labelPoint[0] += engine.pointBuffer[0];
                engine.labelPoint[1] += engine.pointBuffer[1];
                
                engine.font.drawText(g, engine.overlayLabel, 4, 1, engine.labelPoint[0], engine.labelPoint[1], 33);
            }
        }
    }

            /**
             * Fills in state for a new unit without clearing other indices, then sets the mode
             * from the type. Types 0 to 4 map to modes 1, 8, 10, 11 and 12. Any other type leaves
             * mode 0 and sets state[0] to -1.
             */
            public void initState(int x, int y, int unitType, int facing, int side) {
        
        state[0] = unitType;
        
        setSlot(1, engine.sprites[21]);
        
        state[14] = x;
        state[15] = y;
        
        state[16] = 0;
        state[20] = -1;
        state[26] = 0;
        state[28] = 0;
        
        // A facing of 4 is stored as 3, so state[24] never holds 4 from this path.
        if (facing == 4) facing = 3;
        
        state[24] = facing;
        state[25] = side;
        state[21] = 0;
        state[22] = engine.typeValue(state[0]);
        
        setMode(0);
        
        switch (state[0]) {
            case 0: setMode(1); break;
            case 1: setMode(8); break;
            case 2: setMode(10); break;
            case 3: setMode(11); break;
            case 4: setMode(12); break;
            default: state[0] = -1; break;
        }
    }

        /**
         * Starts from clearState, so nothing from earlier use survives. Only y passes through
         * toWorldY; x is stored as given. state[21] gets the spawn mode, and sound or vibration
         * happen only when it is 0.
         */
        public void begin(int x, int y, int unitType, int fromTop) {
        
        clearState();
        
        state[0] = unitType;
        state[14] = x;
        
        y = GameEngine.toWorldY(y);
        
        state[15] = y;
        
        state[21] = GameEngine.getSpawnMode();
        
        // Modes 9, 10 and 11 set their own sprite and pick an x from randomInRange(-4, 4). Every
        // other mode of 6 or above takes the non-falling path.
        if (getMode() >= 6) {
            
            int startY;
            boolean falling = false;
            
            int startX = 0;
            startY = -6;
            
            if (getMode() == 9) {
                falling = true;
                setSlot(1, Unit.engine.sprites[5]);
                startX = randomInRange(-4, 4);
                select(11);
            }
            
            if (getMode() == 10) {
                startX = randomInRange(-4, 4);
                setSlot(1, Unit.engine.sprites[0]);
                falling = true;
                select(33);
            }
            
            if (getMode() == 11) {
                setSlot(1, Unit.engine.sprites[3]);
                startX = randomInRange(-4, 4);
                select(2);
                falling = true;
            }
            
            // Non-falling modes draw startX from -6 to 6 and startY from -18 to -10, and select
            // entry 3 + (mode - 6). For example, mode 8 selects 5.
            if (!falling) {
                
                state[22] = 1;
                startX = randomInRange(-6, 6);
                startY = randomInRange(-9 * 2, -10);
                select(3 + (getMode() - 6));
                
                if (state[21] == 0) {
                    GameEngine gameEngine = Unit.engine;
                                        int i = 10;
                    // Sound 12 replaces the default 10 when randomInRange(0, 1) returns 0 or less.
                    if (randomInRange(0, 1) <= 0) {
                        i = 12;
                    }
                    gameEngine.playSound(i);
                }
            }
            
            // Both state[16] and state[17] get the start y through toFixed, but state[20] stores
            // startX unconverted. Falling modes keep startY at -6.
            state[16] = GameEngine.toFixed(startY);
            state[17] = state[16];
            state[20] = startX;
            
        } else if (getMode() == 1) {
            
            state[22] = 1;
            select(2);
            
            if (state[21] == 0) {
                
                // Vibration needs three things together: the device can vibrate, the engine's
                // active state passes checkState, and gameMode is 2.
                if (Unit.engine.canVibrate() && Unit.engine.checkState(Unit.engine.activeState) &&
                    Unit.engine.gameMode == 2) {
                    GameEngine.vibrate(300);
                }
                
                GameEngine gameEngine2 = Unit.engine;
                                int i2 = 11;
                if (randomInRange(0, 1) <= 0) {
                    i2 = 12;
                }
                gameEngine2.playSound(i2);
            }
            
        } else if (getMode() == 0) {
            select(0);
        } else if (getMode() == 4) {
            setSlot(1, Unit.engine.sprites[3]);
            select(3);
        }
    }

        /**
         * Resets the entry indices 68 to 76, then copies count entries of six shorts into a new
         * array in slot 2. table must hold at least count*6 shorts. If setState on entry 0 returns
         * 0, the entry's values are applied and update moves on to entry 1. Otherwise, when flag
         * is set, only state[72] is stepped.
         */
        public void setFrames(boolean flag, short[] table, int count) {
        
        state[75] = 0;
        state[76] = 0;
        state[68] = 0;
        state[69] = 0;
        state[70] = 0;
        state[71] = 0;
        state[72] = 0;
        state[73] = 0;
        state[74] = 0;
        
        // each frame entry holds six shorts
        setSlot(2, new short[count * 6]);
        
        state[76] = count;
        System.arraycopy(table, 0, (short[]) getSlot(2), 0, state[76] * 6);
        
        if (setState(state[75], 1) == 0) {
            
            // updateMode uses state[71] as read for entry 0, and state[51] is given that same
            // value.
            updateMode(state[71]);
            state[51] = state[71];
            state[50] = state[74];
            
            if (getMode() == 9) {
                Unit t9 = (Unit) this;
                // state[93] keeps the value based on state[23]. state[92] ends with the value
                // based on state[48], set just before the second setAction.
                t9.state[92] = (t9.state[23] == 0) ? 0 : 8;
                t9.state[93] = t9.state[92];
                t9.state[91] = 0;
                t9.setAction(t9.pickDirectionX(), 1, 0);
                t9.state[92] = (t9.state[48] == 0) ? 0 : 8;
                t9.state[91] = 0;
                t9.setAction(t9.pickDirectionX(), 1, 0);
            }
            
            if (getMode() == 10) {
                Unit t10 = (Unit) this;
                t10.state[92] = (t10.state[23] == 0) ? 0 : 8;
                t10.state[93] = t10.state[92];
                t10.state[91] = 0;
                t10.setAction(t10.pickDirectionY(), 1, 0);
            }
            
            if (getMode() == 16) {
                ((Unit) this).setAction(1, 1, 0);
            }
            
            // This moves the sequence forward right away. A caller sees state[75] at 1, or at 0 if
            // count is 1 and the mode does not loop.
            update();
            
        } else if (flag) {
            state[72] = GameEngine.stepValue(state[72]);
        }
    }

        /**
         * Moves to the next frame entry, reloads it with setState, and then acts on the entry code
         * in state[68] according to the mode. On reaching the last entry, modes 9, 10, 11 and 16
         * jump back to entry 2. Other modes stay on the last entry and apply it again on each
         * call.
         */
        public void update() {
        
        // advance to the next frame entry; looping modes restart at entry 2
        if (state[75] + 1 >= state[76]) {
            // state[42] is set only when the end is reached and state[24] is 0. For example, with
            // state[76] = 5 and state[75] = 4, mode 9 goes back to entry 2.
            if (state[24] == 0) {
                state[42] = 1;
            }
            
            if (getMode() == 9 || getMode() == 10 || getMode() == 11 || getMode() == 16) {
                state[75] = 2;
            }
        } else {
            state[75]++;
        }
        
        setState(state[75], 1);
        
        switch (getMode()) {
            case 0: {
                Unit t0 = (Unit) this;
                                switch (t0.state[68]) {
                    case 1:
                        // When state[62] is 0, the value of state[29] is pushed and action 3 is
                        // used; otherwise the action is 7.
                        if (t0.state[62] == 0) {
                            t0.pushValue(t0.state[29]);
                        }
                        t0.setAction((t0.state[62] == 0) ? 3 : 7, 1, 0);
                        break;
                    case 2:
                        if (t0.state[62] == 0) {
                            t0.updateMode(t0.state[71]);
                        }
                        break;
                    case 3:
                        // A positive state[72] becomes a negative amount in state[41]. For
                        // example, 3 gives toFixed(-3). state[72] is then reset to 1 and stepped
                        // again at the end of update.
                        if (t0.state[72] > 0) {
                            t0.state[41] = GameEngine.toFixed(-t0.state[72]);
                        }
                        t0.state[72] = 1;
                        t0.state[62] = 0;
                        t0.updateMode(t0.state[71]);
                        t0.updateState();
                        break;
                    case 4:
                        t0.state[70] = GameEngine.stepValue(t0.getShort(t0.state[75], 1));
                        break;
                    case 5:
                        t0.state[62] = 0;
                        t0.pushValue(t0.state[29]);
                        t0.setAction(13, 0, 0);
                        engine.playSound(18);
                        break;
                    case 6:
                        t0.state[62] = 0;
                        t0.state[50] = t0.state[74];
                        t0.setAction(0, 1, 0);
                        break;
                    case 7:
                        // This runs only when state[68] differs from state[69]. It pushes
                        // state[29] with its lowest bit flipped, and sets state[51] to 12867 only
                        // when state[48] is 0.
                        if (t0.state[69] != t0.state[68]) {
                            t0.state[87] = 0;
                            t0.state[62] = 0;
                            t0.state[50] = t0.state[74];
                            t0.pushValue(t0.state[29] ^ 1);
                            t0.state[51] = 0;
                            if (t0.state[48] == 0) {
                                t0.state[51] = 12867;
                            }
                            t0.setAction(14, 1, 0);
                        }
                        break;
                    case 9:
                        // This toggles state[62] between 0 and 1 and picks action 7 or 3 to match.
                        if (t0.state[62] == 0) {
                            t0.state[62] = 1;
                            t0.setAction(7, 1, 0);
                        } else {
                            t0.state[62] = 0;
                            t0.setAction(3, 1, 0);
                        }
                        break;
                    case 10:
                        if (t0.state[62] == 0) {
                            t0.updateMode(t0.state[71]);
                        }
                        t0.setAction((t0.state[62] == 0) ? 3 : 7, 1, 0);
                        break;
                    case 11:
                        t0.setAction(5, 1, 0);
                        break;
                }
                break;
            }
            case 3: {
                Unit t3 = (Unit) this;
                if (t3.state[68] == 4) {
                    t3.state[70] = GameEngine.stepValue(t3.getShort(t3.state[75], 1));
                }
                break;
            }
            case 5: {
                Unit t5 = (Unit) this;
                switch (t5.state[68]) {
                    case 1:
                        if (t5.state[62] == 0) {
                            t5.pushValue(t5.state[29]);
                            t5.setAction(5, 1, 0);
                        }
                        break;
                    case 2:
                        t5.state[62] = 0;
                        break;
                    case 3:
                        if (t5.state[72] > 0) {
                            t5.state[41] = GameEngine.toFixed(-t5.state[72]);
                        }
                        t5.state[72] = 1;
                        t5.state[62] = 0;
                        t5.updateMode(t5.state[71]);
                        t5.updateState();
                        break;
                    case 4:
                        t5.state[70] = GameEngine.stepValue(t5.getShort(t5.state[75], 1));
                        break;
                    case 6:
                        t5.state[62] = 0;
                        t5.state[50] = t5.state[74];
                        t5.setAction(0, 1, 0);
                        break;
                    case 7:
                        t5.state[62] = 0;
                        // This resets the unit, spawns effect 9 at its converted position, and
                        // restarts the sequence from tables[1]. Through setFrames, that restart
                        // can call update again inside this call.
                        t5.resetToIdle();
                        engine.spawnEffect(GameEngine.fromFixed(t5.state[14]),
                                                        GameEngine.fromFixed(t5.state[15]), 9);
                        t5.setFrames(false, tables[1], 3);
                        break;
                    case 9:
                        t5.state[62] = 1;
                        t5.setAction(4, 1, 0);
                        break;
                }
                break;
            }
            case 6:
            case 7: {
                Unit t67 = (Unit) this;
                switch (t67.state[68]) {
                    case 1:
                        t67.pushValue(t67.state[29]);
                        t67.setAction(22, 1, 0);
                        break;
                    case 3:
                        if (t67.state[72] > 0) {
                            t67.state[41] = GameEngine.toFixed(-t67.state[72]);
                        }
                        t67.state[72] = 1;
                        t67.updateMode(t67.state[71]);
                        t67.updateState();
                        break;
                    case 6:
                        t67.state[50] = t67.state[74];
                        t67.setAction(19, 1, 0);
                        break;
                    case 7:
                        // The effect is spawned before resetToIdle, here with effect id 10, and
                        // the same restart from tables[1] follows.
                        engine.spawnEffect(GameEngine.fromFixed(t67.state[14]),
                                                        GameEngine.fromFixed(t67.state[15]), 10);
                        t67.resetToIdle();
                        t67.setFrames(false, tables[1], 3);
                        break;
                }
                break;
            }
            case 9: {
                Unit t9 = (Unit) this;
                if (t9.state[68] == 4) {
                    t9.state[46] = 0;
                    t9.state[90] = 0;
                    t9.state[70] = GameEngine.stepValue(t9.getShort(t9.state[75], 1));
                }
                break;
            }
            case 10: {
                Unit t10 = (Unit) this;
                switch (t10.state[68]) {
                    case 2:
                        // Sets the target state[93] to 0 when state[29] is nonzero and to 8
                        // otherwise. state[90] is set to 1 only when that target differs from
                        // state[92].
                        if (t10.state[29] != 0) {
                            t10.state[93] = 0;
                            if (t10.state[93] != t10.state[92]) {
                                t10.state[90] = 1;
                            }
                        } else {
                            t10.state[93] = 8;
                            if (t10.state[93] != t10.state[92]) {
                                t10.state[90] = 1;
                            }
                        }
                        break;
                    case 4:
                        t10.state[46] = 0;
                        t10.state[90] = 0;
                        t10.state[70] = GameEngine.stepValue(t10.getShort(t10.state[75], 1));
                        break;
                }
                break;
            }
            case 12: {
                Unit t12 = (Unit) this;
                // Copies entry values 72 to 74 into 92 to 94, stepping the first and the last.
                t12.state[92] = GameEngine.stepValue(t12.state[72]);
                t12.state[93] = t12.state[73];
                t12.state[94] = GameEngine.stepValue(t12.state[74]);
                break;
            }
            case 13: {
                Unit t13 = (Unit) this;
                if (t13.state[68] == 3) {
                    if (t13.state[72] > 0) {
                        t13.state[41] = GameEngine.toFixed(t13.state[72] * -1);
                    }
                    t13.state[72] = 1;
                    t13.updateState();
                }
                break;
            }
            case 16: {
                Unit t16 = (Unit) this;
                switch (t16.state[68]) {
                    // Sets state[66] and switches to action 2 with a second argument of 0.
                    case 14:
                        t16.state[66] = 1;
                        t16.setAction(2, 0, 0);
                        break;
                    case 4:
                        t16.state[46] = 0;
                        t16.state[70] = GameEngine.stepValue(t16.getShort(t16.state[75], 1));
                        break;
                }
                break;
            }
        }
        
        // Runs after every mode branch, so values just written to state[72], such as the 1 from
        // the code 3 cases, are stepped once more.
        state[72] = GameEngine.stepValue(state[72]);
    }
}
