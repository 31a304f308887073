package unnamed;

public final class BoardRenderer {

    public static final int[] itemValues;
    public static final byte[][] pickupFrames;
    public static final int[][] frameTable;
    public static final int[] bonusTable;
    public static final int[] limits;
    public static final int[] lengths;
    public static final int[] baseValues;
    public static final int horizontalBoost;
    public static final int fallSpeedLimit;
    public static final int bounceSpeedX;
    public static final int verticalBoost;
    public static final int bounceFallLimit;
    private static byte[] objectTypes;
    private static Sprite[] projectiles;
    private static Sprite[] pickups;
    private static int bottomLimit;
    private static int reserveAmmo;
    public static Sprite player;
    public static int weaponType;
    public static int score;
    public static int ammo;
    public static int lives;
    public static int playerState;

    private static final void updatePickups() {
        // Walks exactly two pickup slots, so the pickups array must hold at least two.
        int index = 2;
        while (index != 0) {
            index--;
            Sprite pickup = pickups[index];
            if (pickup.inUse) {
                pickup.nextFrame();
                if (pickup.falling) {
                    if (!pickup.landed) {
                        // Tests both bottom corners one pixel down, taking X as the horizontal
                        // center.
                        if (isSolidAt(pickup.getX() - (pickup.getFrameWidth() >> 1), pickup.getY() + 1)
                                || isSolidAt(pickup.getX() + (pickup.getFrameWidth() >> 1), pickup.getY() + 1)) {
                            // Snap onto the ground row below
                            pickup.landed = true;
                            // Turns the screen Y one pixel below into world Y and rounds it down
                            // to a multiple of 10. For example, getY 37 with cameraY 100 gives 138
                            // / 10 * 10 = 130.
                            pickup.posY = (pickup.getY() + 1 + GameCanvas.cameraY) / 10 * 10;
                        } else if (pickup.posY >= bottomLimit) {
                            pickup.landed = true;
                            pickup.posY = bottomLimit;
                        }
                    }
                    if (!pickup.landed) {
                        pickup.posY += 8;
                    }
                } else {
                    // Rise until the peak height is reached, then start falling
                    pickup.ticks += 8;
                    pickup.posY -= 8;
                    pickup.landed = false;
                    if (pickup.getY() < pickup.peakY) {
                        pickup.falling = true;
                    }
                }

                int playerBoxes = 1;
                Sprite hero = player;
                int pickupBoxes = 1;
                // A sprite without hit boxes is tested as a single box, box 0.
                if (pickup.hitBoxes != null) {
                    pickupBoxes = pickup.hitBoxes.length;
                }
                if (hero.hitBoxes != null) {
                    playerBoxes = hero.hitBoxes.length;
                }
                int pickupFrame = pickup.frameIndex;
                int playerFrame = hero.frameIndex;

                // Index of the first player hit box touching any pickup hit box, or -1
                int hitBox = -1;
                search:
                for (int box = 0; box < pickupBoxes; box++) {
                    // Each pickup box is grown by 2 pixels per side, so near contact counts.
                    int left = pickup.hitLeft(box, pickupFrame) - 2;
                    int right = pickup.hitRight(box, pickupFrame) + 2;
                    int top = pickup.hitTop(box, pickupFrame) - 2;
                    int bottom = pickup.hitBottom(box, pickupFrame) + 2;
                    for (int other = playerBoxes - 1; other >= 0; other--) {
                        int otherLeft = hero.hitLeft(other, playerFrame);
                        int otherRight = hero.hitRight(other, playerFrame);
                        int otherTop = hero.hitTop(other, playerFrame);
                        int otherBottom = hero.hitBottom(other, playerFrame);
                        if (left <= otherRight && right >= otherLeft && top <= otherBottom && bottom >= otherTop) {
                            hitBox = other;
                            break search;
                        }
                    }
                }

                boolean touched = hitBox > 0;
                // Collection needs the pickup to be landed or falling and the player not in state
                // 7. Frame ids 31 and -1 mean it is already collected, which stops a second
                // collection.
                if (touched && (pickup.landed || pickup.falling) && playerState != 7
                        && pickup.frameId != 31 && pickup.frameId != -1) {
                    pickup.setAnimation(31, pickupFrames[pickup.kind], pickupFrames[pickup.kind].length, false);
                    int sound;
                    switch (pickup.kind) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Weapon kinds 0 to 4 map to weaponType 1 to 5, with 0 meaning no
                            // weapon. The same weapon tops up ammo to its limit, while a different
                            // one replaces ammo with that kind's bonus.
                            if (weaponType == pickup.kind + 1) {
                                ammo += bonusTable[pickup.kind];
                                if (ammo > limits[pickup.kind]) {
                                    ammo = limits[pickup.kind];
                                }
                            } else {
                                ammo = bonusTable[pickup.kind];
                            }
                            weaponType = pickup.kind + 1;
                            sound = 1;
                            break;
                        case 5:
                            reserveAmmo += bonusTable[5];
                            if (reserveAmmo > limits[5]) {
                                reserveAmmo = limits[5];
                            }
                            sound = 1;
                            break;
                        case 6:
                            // Refills the current weapon and does nothing when there is none.
                            if (weaponType > 0) {
                                ammo += bonusTable[weaponType - 1];
                                if (ammo > limits[weaponType - 1]) {
                                    ammo = limits[weaponType - 1];
                                }
                            }
                            sound = 1;
                            break;
                        case 27:
                            lives++;
                            sound = 2;
                            break;
                        default:
                            // Any other kind scores itemValues[kind], so itemValues must cover it.
                            score += itemValues[pickup.kind];
                            sound = 2;
                            break;
                    }
                    if (sound > -1) {
                        GameCanvas.playSound(sound);
                    }
                }
                // The slot frees once the collect animation ends.
                if (pickup.frameId == -1) {
                    pickup.inUse = false;
                }
            }
            // Also frees the slot once the pickup scrolls fully past the left edge.
            if (pickup.inUse && pickup.getX() < -pickup.getFrameWidth()) {
                pickup.inUse = false;
            }
        }
    }

    private static final void updateProjectiles() {
        // Walks exactly six projectile slots.
        int index = 6;
        while (index != 0) {
            index--;
            boolean move = true;
            Sprite shot = projectiles[index];
            if (shot.inUse) {
                shot.nextFrame();
                int x = shot.getX();
                int y = shot.getY();
                int centerX = x + shot.getFrameWidth() / 2;
                boolean checkTerrain = true;
                int centerY = y + shot.getFrameHeight() / 2;
                // Kinds 3, 4 and 8 ignore the generic terrain test. Kind 8 does its own below.
                switch (shot.kind) {
                    case 3:
                    case 4:
                    case 8:
                        checkTerrain = false;
                        break;
                    default:
                        break;
                }
                if (checkTerrain) {
                    // A center up to 9 pixels above the top edge samples row 0 instead.
                    if (centerY < 0 && centerY > -10) {
                        centerY = 0;
                    }
                    int tile = tileAt(centerX, centerY);
                    // && binds tighter than ||, so the shot dies on a tile with flag 0x4000 or
                    // once its center passes bottomLimit in world coordinates.
                    if (tile != 0 && (tile & 0x4000) != 0 || centerY + GameCanvas.cameraY > bottomLimit) {
                        shot.alive = false;
                        switch (shot.kind) {
                            case 2:
                            case 13:
                                // Kinds 2 and 13 leave a kind 0 projectile where they hit.
                                spawnProjectile(0, x, y, true);
                                break;
                            default:
                                break;
                        }
                    }
                }

                switch (shot.kind) {
                    case 2:
                        shot.nextFrame();
                        shot.stepCount++;
                        // Accelerate briefly along the direction of travel
                        if (shot.stepCount > 3 && shot.stepCount < 6) {
                            if (shot.velocity[0] == 0) {
                                if (shot.velocity[1] <= 0) {
                                    shot.velocity[1] -= verticalBoost / 2;
                                } else {
                                    shot.velocity[1] += verticalBoost / 2;
                                }
                            } else if (shot.flipped) {
                                shot.velocity[0] -= horizontalBoost / 2;
                            } else {
                                shot.velocity[0] += horizontalBoost / 2;
                            }
                        }
                        break;
                    case 3:
                        shot.setStep(15);
                        shot.nextFrame();
                        // Kind 3 lives exactly as long as its animation.
                        if (shot.frameId == -1) {
                            shot.alive = false;
                        }
                        break;
                    case 4:
                        // Kind 4 stays in place and dies after lifetime frames.
                        move = false;
                        shot.ticks++;
                        shot.lifetime--;
                        if (shot.lifetime <= 0) {
                            shot.alive = false;
                        }
                        break;
                    case 8: {
                        shot.nextFrame();
                        int shotY = shot.getY();
                        int tile = tileAt(x, shotY - 10);
                        if (shotY + GameCanvas.cameraY >= bottomLimit) {
                            // The first landing always bounces, since stepCount starts at or below
                            // zero. A later landing bounces only while the shot is not falling.
                            // Otherwise the shot bursts into a kind 0 projectile and dies.
                            if (shot.velocity[1] <= 0 || shot.stepCount <= 0) {
                                // Bounce off the bottom
                                shot.velocity[1] = -(GameCanvas.toFixed(GameCanvas.scrollStep) << 1);
                                // Starts the bounce scrollStep above bottomLimit so the shot is
                                // clear of the bottom.
                                shot.posY = GameCanvas.toFixed(bottomLimit - GameCanvas.scrollStep);
                                shot.stepCount++;
                                if (shot.flipped) {
                                    // Two thirds of bounceSpeedX, with the sign set by flipped.
                                    // For example, 320 gives 213. Division truncates toward zero,
                                    // so both directions have the same magnitude.
                                    shot.velocity[0] = -(bounceSpeedX * 2) / 3;
                                } else {
                                    shot.velocity[0] = bounceSpeedX * 2 / 3;
                                }
                            } else {
                                spawnProjectile(0, shot.getX(), shot.getY(), true);
                                shot.alive = false;
                            }
                        } else if ((tile & 0x1000) != 0 && shot.velocity[0] != 0) {
                            spawnProjectile(0, shot.getX(), shot.getY(), true);
                            shot.alive = false;
                        }
                        // Gravity
                        shot.velocity[1] += 7680;
                        if (shot.velocity[1] > bounceFallLimit) {
                            shot.velocity[1] = bounceFallLimit;
                        }
                        // Horizontal drag towards zero
                        if (shot.velocity[0] > 0) {
                            // Drag is 1/16 of bounceSpeedX per frame and is clamped so the sign
                            // never flips. With 320, a 213 bounce speed reaches zero after 11
                            // frames.
                            shot.velocity[0] -= bounceSpeedX >> 4;
                            if (shot.velocity[0] < 0) {
                                shot.velocity[0] = 0;
                            }
                        } else if (shot.velocity[0] < 0) {
                            shot.velocity[0] += bounceSpeedX >> 4;
                            if (shot.velocity[0] > 0) {
                                shot.velocity[0] = 0;
                            }
                        }
                        break;
                    }
                    case 9:
                        shot.nextFrame();
                        shot.velocity[1] += 7680;
                        if (shot.velocity[1] > fallSpeedLimit) {
                            shot.velocity[1] = fallSpeedLimit;
                        }
                        // Kind 9 turns into kind 0 within 20 pixels of the screen bottom, but only
                        // while descending.
                        if (y >= GameCanvas.screenHeight - 20 && shot.velocity[1] > 0) {
                            spawnProjectile(0, x, y, false);
                            shot.alive = false;
                        }
                        break;
                    default:
                        break;
                }

                if (move) {
                    shot.posX += shot.velocity[0];
                    shot.posY += shot.velocity[1];
                    // Falling shots also drift with the scroll.
                    if (shot.falling) {
                        shot.posY += GameCanvas.toFixed(GameCanvas.scrollStep);
                    }
                }

                // Drop projectiles that left the screen
                int screenX = shot.getX();
                int screenY = shot.getY();
                // The frame-size margin drops a shot only once it is a full frame past an edge.
                if (screenX < -shot.getFrameWidth() || screenX > GameCanvas.screenWidth + shot.getFrameWidth()
                        || screenY < -shot.getFrameHeight() || screenY > GameCanvas.screenHeight + shot.getFrameHeight()) {
                    shot.alive = false;
                }
            }
        }
    }
}
