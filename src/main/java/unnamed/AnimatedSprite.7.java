/*
 * Moves and retires one sprite whose whole state lives in the int array state, kept in fixed
 * slots: position in 14 and 15, horizontal velocity in 26, vertical velocity in 16 with a copy in
 * 17, a per-kind counter in 18 and a done flag in 55. startAction and startDirectional reset that
 * array, store position, angle and tag, derive velocity from the cosine and sine of the angle,
 * then choose and start an animation for the kind. moveWithCollision advances a position through
 * the tiles of the shared static world and writes the result back into slots 14 and 15. tick takes
 * damage off slot 18 and, once it reaches zero, runs a finishing sequence for the current kind and
 * sets slot 55 so that later calls do nothing.
 */
package unnamed;
import java.util.Hashtable;

public final class AnimatedSprite implements Renderable {
    public static final short[] frameTable;
    private static Hashtable cache;
    private static int counter;
    private static int[] buffer;
    private static short[] shortBuf;
    private static char[] charBuf;
    private static short[] speedTable;
    /**
     * Shared scratch rectangle for tick kind 14: transform fills it, its first two entries are
     * then shifted by the sprite's pixel position, and the result is passed to originX, originY
     * and drawFrame.
     */
    public static int[] flags;
    /**
     * Shared by every instance; all tile lookups, unit conversions, messages and drawing go
     * through it, so it must be set before any method here runs.
     */
    public static GameScreen world;
    /**
     * Slot array read and written by index throughout; the same slot can mean different things per
     * kind (slot 19 is a tile-stepping switch in moveWithCollision but gets world-scaled values in
     * startAction).
     */
    public int[] state;

    /**
     * Returns -1 unless tile stepping is on, mode is -1 and slot 16 is positive after the loop;
     * then it returns 1 if ground lies one or two rows below the last row, else 0.
     */
    public int moveWithCollision(boolean checkWall, int x, int y, int mode, int dx, int dy, int extra) {
      int result = -1;
      // With no vertical move the vertical velocity and its copy are cleared, so the fall speed
      // built up below restarts from zero.
      if(dy == 0) {
         this.state[16] = 0;
         this.state[17] = 0;
      }

      // Only slot 19 equal to exactly 1 turns on tile stepping; any other value just adds dx and
      // dy with no collision.
      if(this.state[19] == 1) {
         // move in small steps so that no tile is skipped
         int steps = GameScreen.getDistanceLevel(dx, dy);
         // Integer division drops the remainder: dx 10 over 3 steps moves 3 per step, 9 in total.
         int stepX = dx / steps;
         int column = GameScreen.unitsFromScaled(x);
         int row = GameScreen.unitsFromScaledAlt(y);
         int stepY = dy / steps;
         int step = 0;
         boolean blocked = false;
         int lastRow;
         // Runs steps times; lastRow keeps the row from before this step's vertical move and is
         // read again after the loop.
         while(true) {
            lastRow = row;
            if(step >= steps) {
               break;
            }

            int nextColumn;
            // Once a wall has blocked the sprite, x stops changing for the remaining steps and
            // only y advances.
            if(!blocked) {
               x += stepX;
               if(x < 0) {
                  x = 0;
               }

               nextColumn = GameScreen.unitsFromScaled(x);
            } else {
               nextColumn = column;
            }

            y += stepY;
            row = GameScreen.unitsFromScaledAlt(y);
            // When falling into a new row, a tile of 20 or more stops the fall, but tiles of 40 or
            // more do so only while world.endY is non-negative; y becomes one less than
            // scaledToFixed(row) and row steps back one.
            if(mode == -1 && row - lastRow > 0) {
               int tile = world.getTileAt(nextColumn, row);
               if(tile >= 20 && (tile < 40 || world.endY >= 0)) {
                  y = GameScreen.scaledToFixed(row) - 1;
                  --row;
               }
            }

            // Entering a new column is blocked by tiles 20 and 26, and by 40 only while world.endY
            // is non-negative.
            if(column != nextColumn) {
               int tile = world.getTileAt(nextColumn, row);
               wall: {
                  boolean towardRight;
                  if(nextColumn - column <= 0) {
                     if(tile != 20 && tile != 26 && (world.endY < 0 || tile != 40)) {
                        column = nextColumn;
                        break wall;
                     }

                     // Moving left, x is pinned one unit past the start of the current column.
                     x = GameScreen.scaledToFixedAlt(column) + 1;
                     blocked = true;
                     // Without checkWall the sprite is only stopped; slots 43 and 44 are left
                     // unchanged.
                     if(!checkWall) {
                        break wall;
                     }

                     towardRight = false;
                  } else {
                     if(tile != 20 && tile != 26 && (world.endY < 0 || tile != 40)) {
                        column = nextColumn;
                        break wall;
                     }

                     blocked = true;
                     // Moving right, x is pinned one unit before the start of the next column.
                     x = GameScreen.scaledToFixedAlt(column + 1) - 1;
                     if(!checkWall) {
                        break wall;
                     }

                     towardRight = true;
                  }

                  // measure how high the wall beside the sprite is
                  int height = 1;
                  // height starts at 1 for the blocking tile and grows for each non-zero tile
                  // stacked above it in the neighbouring column, stopping at the first 0 or at row
                  // 0.
                  int probeRow = row - 1;
                  while(probeRow >= 0) {
                     if(world.getTileAt(column + (towardRight ? 1 : -1), probeRow) == 0) {
                        break;
                     }

                     --probeRow;
                     ++height;
                  }

                  this.state[43] = towardRight ? 1 : 0;
                  // Slot 43 ends as 0 for left or 1 for right, or 2 or 3 with slot 44 set once
                  // height reaches 15; for example 14 solid tiles above a right-hand wall give
                  // height 15 and slot 43 becomes 3.
                  if(height >= 15) {
                     this.state[43] = !towardRight ? 2 : 3;
                     this.state[44] = 1;
                  }
               }

               // After a block column is unchanged, so nextColumn stays on the current column; a
               // blocking tile is never 21, 27 or 41, so the lift below then does nothing.
               nextColumn = column;
               // These tiles lift the sprite: the column is scanned upward for the first open row,
               // row moves there and y is set one below scaledToFixed of the row beneath it.
               if(tile == 21 || tile == 27 || world.endY >= 0 && tile == 41) {
                  // Without checkWall and while world.endY is negative, rows holding 40 or 27 also
                  // count as open; otherwise only tile 0 does.
                  if(!checkWall && world.endY < 0) {
                     for(int probeRow = row - 1; probeRow >= 0; --probeRow) {
                        int probeTile = world.getTileAt(nextColumn, probeRow);
                        if(probeTile == 0 || probeTile == 40 || probeTile == 27) {
                           row = probeRow;
                           y = GameScreen.scaledToFixed(probeRow + 1) - 1;
                           break;
                        }
                     }
                  } else {
                     for(int probeRow = row - 1; probeRow >= 0; --probeRow) {
                        if(world.getTileAt(nextColumn, probeRow) == 0) {
                           row = probeRow;
                           y = GameScreen.scaledToFixed(probeRow + 1) - 1;
                           break;
                        }
                     }
                  }
               }
            }

            ++step;
            column = nextColumn;
         }

         // Landing check for a sprite still moving down: a tile of 20 to 39 one or two rows below
         // lastRow always lands it, and 40 or more lands it only while world.endY is non-negative,
         // clearing both vertical slots and snapping y onto that row.
         if(this.state[16] > 0 && mode == -1) {
            result = 0;
            for(int below = 1; below <= 2; ++below) {
               int tile = world.getTileAt(column, lastRow + below);
               if(tile >= 20) {
                  if(tile < 40) {
                     result = 1;
                     this.state[17] = 0;
                     this.state[16] = 0;
                     y = GameScreen.scaledToFixed(lastRow + 1) - 1;
                     break;
                  }

                  if(world.endY >= 0) {
                     this.state[17] = 0;
                     this.state[16] = 0;
                     y = GameScreen.scaledToFixed(lastRow + 1) - 1;
                     result = 1;
                     break;
                  }
               }
            }
         }

         // Gravity is added after the landing check, even right after a landing, and capped at
         // getHeightUnits(73728).
         this.state[16] += GameScreen.same(world.getWidthUnits(12288));
         if(this.state[16] > world.getHeightUnits(73728)) {
            this.state[16] = world.getHeightUnits(73728);
         }
      } else {
         x += dx;
         y += dy;
      }

      // Written in both branches, so slots 14 and 15 always hold the final position.
      this.state[14] = x;
      this.state[15] = y;
      return result;
   }

    /**
     * Slot 29 is set to 1 here, where startDirectional sets it to 0; slot 19 starts at 0 and
     * several kinds replace it below.
     */
    public void startAction(int kind, int x, int y, int angle, int speed, int targetX, int targetY, int tag) {
      this.resetState();
      this.state[0] = kind;
      this.state[29] = 1;
      this.state[14] = x;
      this.state[15] = y;
      this.state[25] = angle;
      this.state[24] = speed;
      this.state[19] = 0;
      this.state[28] = 0;
      this.state[26] = GameScreen.mulFixed2(GameScreen.cosFixed(this.state[25]), this.state[24]);
      // The sine term is negated, so the angle's sine gives slot 16 the opposite sign of the
      // horizontal cosine term.
      this.state[16] = GameScreen.mulFixed2(GameScreen.sinFixed(this.state[25]), -this.state[24]);
      this.state[17] = this.state[16];
      this.state[30] = tag;
      boolean looping = true;
      int animation;
      // Each kind adjusts velocity and picks an animation; kinds 14 and 27 start their own
      // animation and return early, and unknown kinds start none.
      switch(kind) {
      case 8:
         this.state[24] = speed;
         // Angles at or above 12867 face left: slot 28 becomes 0 and the horizontal speed is
         // negated.
         if(this.state[25] >= 12867) {
            this.state[28] = 0;
            this.state[26] = -this.state[24];
         } else {
            this.state[28] = 1;
            this.state[26] = this.state[24];
         }

         this.state[16] = 0;
         animation = 28;
         break;
      case 9:
         this.state[19] = world.getWidthUnits(7168);
         if(this.state[25] >= 12867) {
            this.state[28] = 0;
            animation = 29;
         } else {
            this.state[28] = 1;
            animation = 30;
         }
         break;
      case 10:
         animation = 12;
         break;
      case 11:
         this.state[19] = world.getWidthUnits(5120);
         animation = 27;
         break;
      case 12:
         // Slot 18 is seeded from angles at an offset from world.anchorIndex; kinds 15, 19 and 25
         // use other offsets.
         this.state[18] = angles[world.anchorIndex + 0];
         this.state[19] = world.getWidthUnits(3072);
         this.state[26] = 0;
         this.state[16] = world.getHeightUnits(1024);
         animation = 3;
         break;
      case 13:
         this.state[19] = world.getWidthUnits(2048);
         animation = 11;
         break;
      case 14:
         this.state[24] = speed;
         if(this.state[25] < 12867) {
            this.state[28] = 1;
            this.state[26] = this.state[24];
            animation = 12;
         } else {
            this.state[28] = 0;
            this.state[26] = -this.state[24];
            animation = 11;
         }

         this.beginState(animation, true);
         this.state[16] = 0;
         this.state[17] = this.state[16];
         return;
      case 15:
         this.state[18] = angles[world.anchorIndex + 3];
         this.state[33] = 0;
         animation = 4;
         break;
      case 16:
         this.state[19] = world.getWidthUnits(6144);
         int distanceX = targetX - this.state[14];
         // A random offset of randRange(-4, 4) is added, and the result is capped at
         // toFixed12(-30), so the sprite always heads left by at least that much.
         distanceX += GameScreen.toFixed(randRange(-4, 4));
         if(distanceX > GameScreen.toFixed12(-30)) {
            distanceX = GameScreen.toFixed12(-30);
         }

         // Spreads the distance over 24 steps.
         this.state[26] = distanceX / 24;
         int distanceY = targetY - this.state[15];
         // Subtracts slot19 times 24 times 24 halved, the displacement a constant per-step change
         // of slot 19 gives over 24 steps; with slot 19 at 100 that is 28800.
         distanceY -= this.state[19] * 24 * 24 >> 1;
         this.state[16] = distanceY / 24;
         animation = 5;
         break;
      case 17:
         this.state[19] = world.getWidthUnits(6144);
         this.state[26] = 0;
         this.state[16] = 0;
         animation = 2;
         break;
      case 18:
         this.state[20] = 0;
         this.state[19] = world.getWidthUnits(12288);
         this.state[26] = 0;
         this.state[16] = 0;
         animation = 23;
         break;
      case 19:
         this.state[18] = angles[world.anchorIndex + 6];
         this.state[21] = GameScreen.sameValue(40);
         this.state[34] = GameScreen.sameValue(8);
         // quantize splits the angle into 16 buckets added to base animation 1; kind 24 uses base
         // 15.
         animation = 1 + quantize(this.state[25], 16);
         break;
      case 24:
         this.state[18] = 256;
         this.state[21] = GameScreen.sameValue(28);
         this.state[34] = GameScreen.sameValue(6);
         animation = 15 + quantize(this.state[25], 16);
         break;
      case 25:
         this.state[18] = angles[world.anchorIndex + 9];
         this.state[19] = world.getWidthUnits(7168);
         this.state[26] = 0;
         this.state[16] = world.getHeightUnits(2048);
         animation = 13;
         break;
      case 26:
         this.state[26] = 0;
         this.state[16] = 0;
         animation = 14;
         // The only kind whose animation does not loop.
         looping = false;
         break;
      case 27:
         // Faces left only when the angle equals 12867 exactly, not when it is at or above it.
         if(this.state[25] == 12867) {
            this.state[28] = 0;
            this.state[26] = -speed;
         } else {
            this.state[28] = 1;
            this.state[26] = speed;
         }

         // Starts with animation -1 rather than a numbered one.
         this.beginState(-1, true);
         this.state[16] = 0;
         this.state[17] = this.state[16];
         return;
      default:
         this.state[17] = this.state[16];
         return;
      }

      this.beginState(animation, looping);
      // Slot 17 mirrors slot 16 as it stands after the kind's changes.
      this.state[17] = this.state[16];
   }

   /**
    * Angle-driven start: slot 28 comes from world.getPhaseIndex instead of the angle, and
    * refreshState runs last.
    */
   public void startDirectional(int kind, int x, int y, int angle, int tag) {
      this.resetState();
      this.state[0] = kind;
      this.state[20] = 0;
      this.state[29] = 0;
      this.state[25] = angle;
      this.state[30] = tag;
      this.state[14] = x;
      this.state[15] = y;
      this.state[28] = world.getPhaseIndex();
      int direction;
      switch(kind) {
      case 0:
         // Eight angle buckets fold onto four animations: bucket 5 gives 5 % 4 = 1.
         this.beginState(0 + quantize(angle, 8) % 4, true);
         this.state[26] = GameScreen.mulFixed2(GameScreen.cosFixed(this.state[25]), world.getHeightUnits(81920));
         this.state[16] = GameScreen.mulFixed2(GameScreen.sinFixed(this.state[25]), world.getHeightUnits(-81920));
         break;
      case 1:
         this.beginState(22 + quantize(this.state[25], 16), true);
         this.state[26] = GameScreen.mulFixed2(GameScreen.cosFixed(this.state[25]), world.getHeightUnits(98304));
         this.state[16] = GameScreen.mulFixed2(GameScreen.sinFixed(this.state[25]), world.getHeightUnits(-98304));
         break;
      case 2:
         direction = quantize(angle, 4);
         this.beginState(direction + 4, true);
         // Four angle buckets pick an angle from speedTable, and velocity is then derived from
         // that angle, not the given one.
         this.state[25] = speedTable[direction];
         this.state[26] = GameScreen.mulFixed2(GameScreen.cosFixed(this.state[25]), world.getHeightUnits(12288));
         this.state[16] = GameScreen.mulFixed2(GameScreen.sinFixed(this.state[25]), -world.getHeightUnits(12288));
         break;
      case 3:
         // Starts a non-looping animation only; velocity is left as resetState set it.
         if(kind == 3) {
            this.beginState(9 + quantize(angle, 4), false);
         }
         break;
      case 4:
         this.state[19] = world.getWidthUnits(-2048);
         direction = quantize(angle, 4);
         this.beginState(direction + 13, true);
         this.state[25] = speedTable[direction];
         this.state[26] = GameScreen.mulFixed2(GameScreen.cosFixed(this.state[25]), world.getHeightUnits(57344));
         this.state[16] = GameScreen.mulFixed2(GameScreen.sinFixed(this.state[25]), -world.getHeightUnits(57344));
         break;
      case 6:
         this.state[0] = 6;
         this.beginState(21, true);
         this.state[19] = world.getWidthUnits(16384);
         this.state[26] = world.getHeightUnits(36864);
         // Horizontal speed is negated when world is not facing left.
         if(!world.facingLeft) {
            this.state[26] *= -1;
         }

         this.state[15] = y;
         this.state[16] = world.getHeightUnits(-49152);
         this.state[33] = 1;
         // Slot 34 keeps the initial vertical velocity beside slot 16.
         this.state[34] = world.getHeightUnits(-49152);
         break;
      default:
         break;
      }

      // Copies the final vertical velocity into slot 17 before refreshState.
      this.state[17] = this.state[16];
      this.refreshState();
   }

   /**
    * damage comes off slot 18 for every listed kind; once slot 55 is 1 the whole method does
    * nothing.
    */
   public void tick(int damage, int source) {
      if(this.state[55] != 1) {
         boolean notify = true;
         // Source 3 still applies damage but skips the handleKeyRelease notice at the end.
         if(source == 3) {
            notify = false;
         }

         int kind = this.currentKind();
         switch(kind) {
         case 0:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.state[57] = 1;
               this.setAction(10, 0, 0);
               // Message is 14 plus randRange(0, 1).
               int message = 14 + randRange(0, 1);
               world.showMessage(message);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 3:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.startIdle();
               // Kinds 3, 5 and 6 or 7 spawn at the pixel position with types 11, 9 and 10.
               world.spawnBullet(GameScreen.fromFixed(this.state[14]), GameScreen.fromFixed(this.state[15]), 11);
               this.state[57] = 1;
               this.setAction(10, 0, 0);
               int message = 14 + randRange(0, 1);
               world.showMessage(message);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 5:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.startIdle();
               world.spawnBullet(GameScreen.fromFixed(this.state[14]), GameScreen.fromFixed(this.state[15]), 9);
               this.state[57] = 1;
               this.setAction(10, 0, 0);
               int message = 14 + randRange(0, 1);
               world.showMessage(message);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 6:
         case 7:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.startIdle();
               world.spawnBullet(GameScreen.fromFixed(this.state[14]), GameScreen.fromFixed(this.state[15]), 10);
               this.state[57] = 1;
               this.setAction(10, 0, 0);
               int message = 14 + randRange(0, 1);
               world.showMessage(message);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 8:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               // Kind 8 ends through onEvent and setAction(1, ...) rather than setAction(10, ...),
               // with message 17.
               this.onEvent(0);
               this.setAction(1, 0, 0);
               this.state[55] = 1;
               world.showMessage(17);
            }
            break;
         case 9:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               // Fills world.anchorPoints from rect 0 of the linked sprite so originY can offset
               // the frame drawn below; kind 10 uses rect 11.
               this.getLinked().getRect(0, world.anchorPoints);
               world.drawPlaceholder(this.getLinked(), -1, -1, this.state[14], this.state[15]);
               if(!GameScreen.isFlagOff()) {
                  world.drawFrame(10, GameScreen.fromFixed(this.state[14]), GameScreen.fromFixed(this.state[15]) + originY(world.anchorPoints), GameScreen.scaleToScreen(35), GameScreen.scaleToScreen(35), 8);
               }

               this.finishAction(1);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 10:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.getLinked().getRect(11, world.anchorPoints);
               world.drawPlaceholder(this.getLinked(), -1, -1, this.state[14], this.state[15]);
               if(!GameScreen.isFlagOff()) {
                  world.drawFrame(10, GameScreen.fromFixed(this.state[14]), GameScreen.fromFixed(this.state[15]) + originY(world.anchorPoints), GameScreen.scaleToScreen(35), GameScreen.scaleToScreen(35), 8);
               }

               this.finishAction(1);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 11:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.getLinked().getRect(0, world.anchorPoints);
               world.drawPlaceholder(this.getLinked(), -1, -1, this.state[14], this.state[15]);
               if(!GameScreen.isFlagOff()) {
                  world.drawFrame(10, GameScreen.fromFixed(this.state[14]), GameScreen.fromFixed(this.state[15]) + originY(world.anchorPoints), GameScreen.scaleToScreen(35), GameScreen.scaleToScreen(35), 8);
               }

               this.finishAction(1);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 12:
            this.state[18] -= damage;
            // Kind 12 never sets slot 55: it restarts child 3 whenever slot 18 is spent and slot
            // 96 is zero or less, then sets slot 96 to sameValue(15), so it can fire again later.
            if(this.state[18] <= 0 && this.state[96] <= 0) {
               this.state[96] = GameScreen.sameValue(15);
               this.state[88] = 0;
               this.startChild(3, GameScreen.emptySprite());
            }
            break;
         case 13:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               // Frame size comes from this sprite's own box, entries 2 and 3.
               int[] box = this.getBox();
               world.drawFrame(10, GameScreen.fromFixed(this.state[14]), GameScreen.fromFixed(this.state[15]), box[2], box[3], 8);
               this.finishAction(1);
               this.state[55] = 1;
            }
            break;
         case 14:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.transform(flags, 0);
               flags[0] += GameScreen.fromFixed(this.state[14]);
               flags[1] += GameScreen.fromFixed(this.state[15]);
               world.drawFrame(10, originX(flags), originY(flags), flags[2], flags[3], 10);
               this.finishAction(1);
               this.state[55] = 1;
               world.drawPlaceholder(this.getLinked(), -1, -1, this.state[14], this.state[15]);
            }
            break;
         default:
            break;
         }

         // The guard at the top means slot 55 can only be 1 here if this call set it, so the
         // notice goes out once per sprite.
         if(notify && this.state[55] == 1) {
            world.handleKeyRelease(kind);
         }

      }
   }
}
