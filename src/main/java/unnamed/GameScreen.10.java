/*
 * Moves a sprite through a tile map using 12-bit fixed-point coordinates and then scrolls the view
 * to follow it. movePlayer may first snap to a floor. It then stops against blocking door sprites
 * and walks the path in equal steps, checking tiles for walls, floors and steps. After that it
 * checks for landing, clamps the on-screen offset while passing any overflow to the parent's
 * track, and finally grows the vertical speed. checkCollision tests the sprite's box against the
 * parent's door and ally sprites. Nearly all map, sprite and scroll state is read through
 * `parent`, another GameScreen, so the two instances must stay consistent.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The x position is held in cameraX4 and the y position in bannerTime, both shifted left by 12
 * bits. The vertical move for a call is the average of goalTime and cameraTick.
 */
public final class GameScreen extends GameCanvas implements Renderable, Runnable, PlayerListener {

    private int mode;
    private Player[] players; // audio players
    private long elapsedMillis;
    private long lastTick;
    private int pendingAction;
    private long elapsedTicks;
    private boolean paused2;
    private Vector pendingEvents;
    private int currentPlayerIdx;
    private boolean paused3;
    private int activeKeyIndex;
    private int frameCounter;
    public Image baseSurface;
    public int count;
    public int choice;
    public int lastIndex;
    public int mapHeight;
    public boolean dragging;
    public char[] charBuffer;
    public int menuSelection;
    public int[] intTable;
    public char[] buttonChars;
    public int entityCount;
    public int healthMax;
    public boolean frozen;
    public Sprite[] enemies;
    public int cameraX2;
    public int bonusTime;
    public int activeItem;
    public int activeEnemy;
    public int bestCount;
    public int bonusA3;
    public boolean bossFight;
    public int activeSprites;
    public Sprite[] doorSprites;
    public int cycleIndex;
    public byte[] tileData;
    public int animOffset;
    public int animBase;
    public boolean airborne;
    public boolean hitWall;
    public int animStep;
    public Sprite current;
    public int cameraX4;
    public int bannerTime;
    public int cameraTick;
    public int goalTime;
    public boolean drawingMenu;
    public boolean frozen2;
    public boolean alerted;
    public int jumpState; // -1 = unset, 0 = landed, 1 = falling
    public boolean gameStarted;
    public int[] bounds;
    public int difficultyLevel;
    public GameScreen parent;

    /**
     * Builds the sprite's box with validatedArray, using 63 or 81 depending on difficultyLevel,
     * then converts it to world units. Door sprites are checked before allies, so when both
     * overlap only the door hit counts. The method returns true on the first overlap. With collect
     * set it also applies the effect: for a door, a timer update plus 500 score; for an ally, a
     * tick.
     */
    private boolean checkCollision(boolean collect) {
        // The shared bounds array is overwritten on every call, so a caller must not hold its
        // contents across calls.
        int[] bounds = this.bounds;
        if (difficultyLevel != 1) {
            current.getOwner().validatedArray(bounds, 11, 63);
        } else {
            current.getOwner().validatedArray(bounds, 11, 81);
        }
        if (!gameStarted) bounds[0] = -Sprite.rightEdge(bounds);
        // Because + binds tighter than >>, the sum is shifted; for example cameraX4 = 40960 adds
        // 10 whole units to bounds[0].
        bounds[0] += cameraX4 + 0 >> 12;
        bounds[1] += bannerTime >> 12;
        Sprite bq1;
        for (int i1 = 0; i1 < parent.activeSprites; i1++) {
            bq1 = parent.doorSprites[i1];
            // A door sprite counts only when it is non-null and active, its state[55] is not 1,
            // and its state[60] is nonzero.
            if (bq1 != null && bq1.isActive() && bq1.state[55] != 1 && bq1.state[60] != 0 && Sprite.intersects(bounds, bq1.copyBounds())) {
                if (!collect) {
                    return true;
                }
                bq1.updateTimer(getStat(9), 2);
                parent.addScore(500);
                return true;
            }
        }
        Sprite bq2;
        // Exactly four ally slots are read with no null check, so all four parent.allySprites
        // entries must be set.
        for (int i1 = 0; i1 < 4; i1++) {
            bq2 = parent.allySprites[i1];
            if (bq2.isActive() && bq2.state[27] == 1 && Sprite.intersects(bounds, bq2.getScratchPosition())) {
                if (collect) {
                    bq2.tick(getStat(9), 500);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the scroll amount for this call, or 0 on the early boss-fight return. The
     * coordinates box is tested against door sprites. When ignoreOrientationCheck is set, x may
     * not pass 180 units (737280 fixed) beyond getParentCount().
     */
    public final int movePlayer(int xDelta, int yDelta, boolean visible, int[] coordinates, boolean ignoreOrientationCheck) {
        // Resetting to -1 lets the landing code tell whether a floor snap already set the state
        // this call; only an unset state becomes falling.
        jumpState = -1;
        int cq = cameraX4;
        int cr = bannerTime;
        if (visible) {
            int floorY = parent.hitTestRegion(cq + 0,
                cr,
                xDelta,
                (goalTime + cameraTick) / 2);
            // -858993460 means no hit
            if (floorY != -858993460) {
                goalTime = 0;
                cameraTick = 0;
                jumpState = 0;
                airborne = false;
                cr = floorY;
            }
        }
        for (int i = 0; i < parent.activeSprites; i++) {
            Sprite bq1 = parent.doorSprites[i];
            if (bq1 != null && bq1.isActive()) {
                // A door sprite blocks only if its getState() bit is set in the 0x12ec0 mask and
                // it overlaps coordinates. xDelta is zeroed only when the sprite's state[14] lies
                // on the side of the motion, and the first such sprite ends the loop.
                if (bq1.state[55] == 1 || (1L << bq1.getState() & 0x12ec0L) == 0L || !Sprite.intersects(coordinates, bq1.copyBounds())) continue;
                if (xDelta < 0 && bq1.state[14] < cameraX4 + 0) xDelta = 0;
                else if (xDelta > 0 && bq1.state[14] > cameraX4 + 0) xDelta = 0;
                else continue;
                break;
            }
        }
        if (!frozen2) {
            if (ignoreOrientationCheck && cq + xDelta > getParentCount() + (180 << 12)) {
                xDelta = 0;
            }
            int i2 = (goalTime + cameraTick) / 2;
            // Integer division drops remainders; for example xDelta 10000 over 3 steps moves 3333
            // per step, 9999 in total. stepCount must not return 0.
            int steps = stepCount(xDelta, i2);
            int stepX = xDelta / steps;
            int cx2 = fromFixed(cq + 0);
            int cy2 = fromFixedAlt(cr);
            boolean contact = false;
            int stepY = i2 / steps;
            // Step through the full path
            for (int i = 0; i < steps; i++) {
                int cx3;
                // After hitting a wall, x stays fixed for the remaining steps while y keeps
                // stepping.
                if (!contact) {
                    cq += stepX;
                    if (cq < getParentCount()) {
                        cq = getParentCount();
                    }
                    cx3 = fromFixed(cq + 0);
                } else {
                    cx3 = cx2;
                }
                cr += stepY;
                int cy = fromFixedAlt(cr);
                // Entering a lower row: tiles 20 to 39 are always solid, and 40 and up are solid
                // only while parent.activeEnemy >= 0. y is then clamped to the last fixed unit
                // above that row.
                if (cy - cy2 > 0) {
                    int tile = parent.getTile(cx3, cy);
                    if (tile >= 20 && (tile < 40 || parent.activeEnemy >= 0)) {
                        cr = toFixed(cy) - 1;
                        cy--;
                    }
                }
                if (cx2 != cx3) {
                    int tile = parent.getTile(cx3, cy);
                    if (cx3 - cx2 > 0) {
                        // Wall tiles are 20, 26, and 40 while an enemy is active. Moving right
                        // places x one unit before the next column; moving left places it one unit
                        // into the current column.
                        if (tile == 20 || tile == 26 || (parent.activeEnemy >= 0 && tile == 40)) {
                            contact = true;
                            cq = toFixedAlt(cx2 + 1) - 1 - 0;
                            // Hidden movement during a boss fight stores only x and returns at
                            // once, leaving bannerTime and scrolling untouched.
                            if (!visible && parent.bossFight) {
                                cameraX4 = cq;
                                parent.drawCursor();
                                return 0;
                            }
                        } else {
                            cx2 = cx3;
                        }
                    } else if (tile == 20 || tile == 26 || (parent.activeEnemy >= 0 && tile == 40)) {
                        cq = toFixedAlt(cx2) + 1 - 0;
                        contact = true;
                        if (!visible && parent.bossFight) {
                            cameraX4 = cq;
                            parent.drawCursor();
                            return 0;
                        }
                    } else {
                        cx2 = cx3;
                    }
                    cx3 = cx2;
                    // Tiles 21, 27 and 41 act as steps: the search goes upward for the first open
                    // row and lifts y to the bottom of that row. With no active enemy, tiles 0, 40
                    // and 27 count as open; otherwise only 0 does. If no open row is found, y
                    // stays as it was.
                    if (tile == 21 || tile == 27 || (parent.activeEnemy >= 0 && tile == 41)) {
                        if (parent.activeEnemy < 0) {
                            for (int i4 = cy - 1; i4 >= 0; i4--) {
                                int above = parent.getTile(cx3, i4);
                                if (above == 0 || above == 40 || above == 27) {
                                    cy = i4;
                                    cr = toFixed(i4 + 1) - 1;
                                    break;
                                }
                            }
                        } else {
                            for (int i4 = cy - 1; i4 >= 0; i4--) {
                                int above = parent.getTile(cx3, i4);
                                if (above == 0) {
                                    cr = toFixed(i4 + 1) - 1;
                                    cy = i4;
                                    break;
                                }
                            }
                        }
                    }
                }
                cx2 = cx3;
                cy2 = cy;
            }
            // When moving downward, the code looks one and two rows below using the same solidity
            // rule as the descent check. On ground it zeroes goalTime, snaps y and sets hitWall.
            // It also ends airborne with setScrollPos(2, true) outside demo mode.
            if (goalTime > 0) {
                int i5 = 0;
                for (int i = 1; i <= 2; i++) {
                    int tile = parent.getTile(cx2, cy2 + i);
                    if (tile >= 20) {
                        if (tile < 40) {
                            goalTime = 0;
                            cr = toFixed(cy2 + 1) - 1;
                            if (visible && airborne) {
                                airborne = false;
                                if (!isDemoMode()) {
                                    setScrollPos(2, true);
                                    animStep = 0;
                                }
                            }
                            i5 = 1;
                        } else if (parent.activeEnemy >= 0) {
                            goalTime = 0;
                            cr = toFixed(cy2 + 1) - 1;
                            if (visible && airborne) {
                                airborne = false;
                                if (!isDemoMode()) {
                                    setScrollPos(2, true);
                                    animStep = 0;
                                }
                            }
                            i5 = 1;
                        }
                    }
                    if (i5 != 0) {
                        hitWall = true;
                        break;
                    }
                }
                // No ground was found within two rows and nothing else set jumpState, so the
                // sprite is marked as falling.
                if (i5 == 0 && visible && jumpState == -1) {
                    airborne = true;
                    jumpState = 1;
                }
            }
        } else {
            // While frozen2 is set, x moves freely with no tile tests.
            cq += xDelta;
        }
        int scrolled = 0;
        cameraX4 = cq;
        bannerTime = cr;
        int excess = 0;
        if (visible) {
            // offset is the x position relative to getParentCount(), and it is clamped below
            // before the world x is rebuilt.
            int offset = cameraX4 - getParentCount();
            // Each trigger below runs at most once: it is guarded by parent.isDone(n), and the
            // later two also by paused2, which they set. The x windows are 168 to 204, 240 to 252
            // (with y at most 108) and 348 to 360 units.
            if (parent.frozen && !parent.isDone(3)) {
                if (parent.isKeyPressed(-1) || parent.isKeyPressed(1)) {
                    if (cameraX4 >= 168 << 12 && cameraX4 <= 204 << 12) {
                        if (!parent.isKeyPressed(1)) {
                            parent.activateSlot(-1, 0);
                            parent.activateSlot(1, 2147473647);
                        }
                    } else if (parent.isKeyPressed(1)) {
                        parent.activateSlot(-1, 0);
                    }
                }
            }
            if (parent.frozen && !parent.isDone(7) && cameraX4 >= 240 << 12 && cameraX4 <= 252 << 12 && bannerTime >> 12 <= 108 && !paused2) {
                paused2 = true;
                parent.activateSlot(-1, 0);
                parent.activateSlot(2, 2147473647);
                parent.stepPath();
                clearBits(8);
            }
            if (parent.frozen && !parent.isDone(10) && cameraX4 >= 348 << 12 && cameraX4 <= 360 << 12 && !paused2) {
                paused2 = true;
                parent.activateSlot(-1, 0);
                parent.activateSlot(9, 2147473647);
                clearBits(1L);
            }
            if (xDelta > 0) {
                if (!frozen2) {
                    if (drawingMenu) {
                        // With drawingMenu set, the cap is 180 units plus scaleToFixed(32), and
                        // reaching it sets alerted.
                        if (offset >= (180 << 12) + scaleToFixed(32)) {
                            offset = (180 << 12) + scaleToFixed(32);
                            alerted = true;
                        }
                    } else if (parent.animOffset >= 0 && parent.cameraX2 >= parent.animOffset) {
                        if (offset > 180 << 12) {
                            offset = 180 << 12;
                        }
                    } else if (offset > parent.bonusTime) {
                        if (offset - parent.bonusTime <= scaleToFixed(4)) {
                            excess = offset - parent.bonusTime;
                            offset = parent.bonusTime;
                        } else {
                            excess = scaleToFixed(4);
                            offset -= excess;
                        }
                        scrolled = parent.advanceTrack(excess);
                    }
                } else {
                    // While frozen, the whole overflow scrolls. Once offset plus parent.cameraX2
                    // reaches bonusA3, normal movement resumes.
                    if (offset > parent.bonusTime) {
                        int i6 = offset - parent.bonusTime;
                        offset = parent.bonusTime;
                        scrolled = parent.advanceTrack(i6);
                    }
                    if (offset + parent.cameraX2 >= parent.bonusA3) {
                        frozen2 = false;
                        setActive(true);
                        if (parent.frozen && !parent.isDone(2)) {
                            parent.activateSlot(4, 2147473647);
                            parent.clearSlot(11);
                            paused2 = true;
                            clearBits(16416);
                        }
                    }
                }
            } else if (xDelta < 0) { // going left
                // Scrolling left keeps offset at bonusTime without letting parent.cameraX2 fall
                // below animBase; for example cameraX2 100, animBase 90 and overflow -20 give
                // scrolled -10 and offset bonusTime + 10.
                if (parent.animBase >= 0 && parent.cameraX2 > parent.animBase){
                    if (offset < parent.bonusTime) {
                        scrolled = offset - parent.bonusTime;
                        if (parent.cameraX2 + scrolled < parent.animBase) {
                            scrolled = parent.animBase - parent.cameraX2;
                            offset = parent.bonusTime - scrolled;
                        } else {
                            offset = parent.bonusTime;
                        }
                    }
                } else if (offset < 0) {
                    offset = 0;
                }
            }
            // An overflow smaller than one toTwelfths(49152) chunk scrolls whole, since the
            // quotient is 0 and the remainder is the overflow itself. This replaces any earlier
            // advanceTrack result.
            if (parent.animOffset < 0 && offset > parent.bonusTime) {
                int i7 = offset - parent.bonusTime;
                scrolled = toTwelfths(49152);
                if (i7 / scrolled <= 0) scrolled = i7 % scrolled;
                offset -= scrolled - excess;
            }
            cameraX4 = offset + getParentCount() + scrolled;
        }
        // cameraTick keeps the previous goalTime, and goalTime grows by toTwelfths(12288) up to
        // toTwelfths(73728). The average of the two sets the next call's vertical move.
        if (!frozen2) {
            cameraTick = goalTime;
            goalTime += toTwelfths(12288);
            if (goalTime > toTwelfths(73728)) goalTime = toTwelfths(73728);
        }
        return scrolled;
    }
}
