package unnamed;
import javax.microedition.lcdui.Image;

/**
 * Static animation and stat tables, plus the per-step update for the player and the 8 actor slots.
 */
public final class BoardRenderer {
    public static final int[] projectileVelX;
    public static final int[] projectileVelY;
    public static final byte[] kindAnimation;
    public static final int[] colorTable;
    public static final int[][] bonusTable;
    public static final int[] kindTable;
    public static final int[] widthTable;
    public static final int[] altTable;
    public static final int[] heightTable;
    public static final int[] badgeTable;
    public static final byte[] fallFrames;
    public static final int[] animDelayTable;
    public static final byte[] fallAnimation;
    public static final int[] animStartTable;
    public static final byte[] attackAnimation;
    public static final byte[] fireAnimation;
    public static final int[] indexTable;
    public static final byte[] throwAnimation;
    public static final byte[] chargeStartAnimation;
    public static final int[] activeByType;
    public static final byte[] walkAnimation;
    public static final int[] maxByType;
    public static final byte[] heavyPunchAnimation;
    public static final byte[] jumpAnimation;
    public static final byte[] shotOffsetY;
    public static final int[] levelTable;
    public static final byte[] aimAnimation;
    public static final int[] scoreTable;
    public static final int[] durationTable;
    public static final byte[] idleAnimation;
    public static final byte[] hurtAnimation;
    public static final byte[] deathAnimation;
    public static final byte[] shotOffsetX;
    public static final byte[] punchAnimation;
    public static final byte[] chargeAnimation;
    public static final int shotSpeed;
    public static final int scaleX;
    public static final int throwRise;
    public static final int scaleY;
    public static final int throwSpeed;
    private static short[] cells;
    private static Image spriteSheet;
    private static boolean[] collisionFlags;
    private static Sprite[] effectPool;
    private static String[] labels;
    private static Sprite[] enemySprites;
    private static String[] animNames;
    private static boolean paused;
    private static Sprite[] effectSprites;
    private static boolean dirty;
    private static byte[] frameDelays;
    private static String[] labelTexts;
    private static boolean flagSet;
    private static int bottomLimit2;
    public static Sprite player;
    public static Sprite[] actors;
    public static boolean bossDefeated;

    /**
     * Per-step actor update. It culls actors behind the scroll position, applies gravity and the
     * timeout, and then runs the behaviour for each kind held in repeat. For actors, duration
     * holds the current state and anchor holds the step of the next decision.
     */
    private static final void updateSprites() {
        try {
            // remove actors that have scrolled off the left edge
            int index = 8;
            while (index != 0) {
                index--;
                Sprite sprite = actors[index];
                if (sprite != null && sprite.active && 0 == 0 && sprite.repeat != 26 && sprite.repeat != 25 && sprite.repeat != 23) {
                    // An unflipped actor gets a 30-pixel margin and a flipped one gets none. With
                    // spareCounter 100 and width 20, it is culled when x < 50 unflipped, or x < 80
                    // flipped.
                    int margin = 30;
                    int x = sprite.posX;
                    if (sprite.flipped) {
                        margin = 0;
                    }
                    if (x < gc.spareCounter - (margin + sprite.getWidth2())) {
                        deactivate(index);
                    }
                }
            }
            // This is the second pass, in ascending slot order. Null and inactive slots are
            // skipped.
            for (int i = 0; i < 8; i++) {
                Sprite sprite = actors[i];
                if (sprite != null && sprite.active && 0 == 0) {
                    // Playing actors fall by frameTicks per step while getGroundRow reports -1.
                    // Otherwise they are pushed up by the absolute offset and marked ended.
                    if (sprite.playing) {
                        int groundOffset = getGroundRow(sprite);
                        boolean onGround;
                        if (groundOffset == -1) {
                            onGround = false;
                            sprite.setY(sprite.getY() + gc.frameTicks);
                        } else {
                            sprite.setY(sprite.getY() - Math.abs(groundOffset));
                            onGround = true;
                        }
                        sprite.ended = onGround;
                        // Clamping at bottomLimit2 also counts as landed.
                        if (sprite.posY >= bottomLimit2) {
                            sprite.posY = bottomLimit2;
                            sprite.ended = true;
                        }
                    }
                    // actors that stay too long without being reset are removed
                    if (sprite.repeat != 26 && sprite.repeat != 25 && sprite.repeat != 23) {
                        sprite.subFrame++;
                        if (sprite.subFrame > 80) {
                            deactivate(i);
                            // Returning here ends the whole pass, not just this slot, so the slots
                            // after this one get no update until the next call.
                            return;
                        }
                    }
                    switch (sprite.repeat) {
                        case 0:
                            {
                                Sprite enemy = actors[i];
                                // While currentSeq is 2 the enemy takes no hits and makes no
                                // decisions. That sequence only plays out and then frees the slot.
                                if (enemy.currentSeq != 2) {
                                    int hit = findHit(enemy, 1);
                                    if (hit != -1) {
                                        // findHit returns an index into effectPool or -1. The hit
                                        // shot's repeat selects the entry of kindAnimation passed
                                        // to stepUnit.
                                        Sprite shot = effectPool[hit];
                                        stepUnit(i, kindAnimation[shot.repeat]);
                                    }
                                }
                                if (enemy.currentSeq != 2 && enemy.loopCount != 1) {
                                    // behaviour bits from the enemy's flags
                                    int firesShots;
                                    if ((enemy.behaviorFlags & 1) == 1) {
                                        firesShots = 1;
                                    } else {
                                        firesShots = 0;
                                    }
                                    int melee;
                                    if ((enemy.behaviorFlags & 2) != 2) {
                                        melee = 0;
                                    } else {
                                        melee = 1;
                                    }
                                    int throwsObjects;
                                    if ((enemy.behaviorFlags & 4) == 4) {
                                        throwsObjects = 1;
                                    } else {
                                        throwsObjects = 0;
                                    }
                                    int heavyHitter;
                                    if ((enemy.behaviorFlags & 8) != 8) {
                                        heavyHitter = 0;
                                    } else {
                                        heavyHitter = 1;
                                    }
                                    int aimsShots;
                                    if ((enemy.behaviorFlags & 0x10) == 16) {
                                        aimsShots = 1;
                                    } else {
                                        aimsShots = 0;
                                    }
                                    int throwsAlt;
                                    if ((enemy.behaviorFlags & 0x20) == 32) {
                                        throwsAlt = 1;
                                    } else {
                                        throwsAlt = 0;
                                    }
                                    // Flag 0x20 implies throwing and flag 1 implies heavy hitting.
                                    // The order of checks below is aim, then throw, then fire,
                                    // then melee. For flags 0x21 the enemy throws, and it never
                                    // fires.
                                    if (throwsAlt != 0) {
                                        throwsObjects = 1;
                                    }
                                    if (firesShots != 0) {
                                        heavyHitter = 1;
                                    }
                                    int speed = speedForFlags(enemy.behaviorFlags);
                                    int screenX = enemy.getX();
                                    // Near the right edge the state becomes 1 and near the left
                                    // edge it becomes 2, so the enemy walks back inward. The next
                                    // decision is held off for two steps.
                                    if (screenX > gc.screenWidth - enemy.getWidth2()) {
                                        enemy.duration = 1;
                                        enemy.anchor = gc.stepCounter + 2;
                                    }
                                    if (screenX < enemy.getWidth2()) {
                                        enemy.duration = 2;
                                        enemy.anchor = gc.stepCounter + 2;
                                    }
                                    if (screenX > 10 && screenX < gc.screenWidth - 10) {
                                        enemy.subFrame = 0;
                                    }
                                    // anchor is the step after which a new decision may be made.
                                    // Until then the current state in duration keeps running.
                                    if (gc.stepCounter > enemy.anchor) {
                                        if (aimsShots != 0) {
                                            enemy.currentSeq = -1;
                                            enemy.setAnimation(9, idleAnimation, -speed, true);
                                            enemy.duration = 0;
                                            stopUnit(i);
                                            // A roll below 25 out of 100 tries an aimed shot.
                                            // computeDirection fills direction[0..2], and
                                            // direction[2] indexes the shot offset and velocity
                                            // tables.
                                            if (nextRandom(100) < 25) {
                                                enemy.duration = 10;
                                                int[] direction = colorTable;
                                                computeDirection(direction, 0, 0, player.posX - enemy.posX, player.posY - enemy.posY);
                                                int dirIndex = direction[2];
                                                // A direction index of 0 or 1 fires nothing and
                                                // retries one step later.
                                                if (dirIndex > 1) {
                                                    enemy.setAnimation(15, aimAnimation, -dirIndex, false);
                                                    enemy.anchor = gc.stepCounter + 3;
                                                    int shotX = enemy.getX() - shotOffsetX[dirIndex];
                                                    int shotY = enemy.getY() - shotOffsetY[dirIndex];
                                                    int velX = -projectileVelX[dirIndex];
                                                    int velY = projectileVelY[dirIndex];
                                                    // When unflipped the x velocity is negated and the
                                                    // spawn point is mirrored. shotX = x - off + 2 * off
                                                    // = x + off.
                                                    if (!enemy.flipped) {
                                                        velX = -velX;
                                                        shotX += shotOffsetX[dirIndex] << 1;
                                                    }
                                                    spawnCreature(12, shotX, shotY, velX, velY, false);
                                                } else {
                                                    enemy.anchor = gc.stepCounter + 1;
                                                }
                                            }
                                        } else if (throwsObjects == 0) {
                                            if (firesShots == 0) {
                                                if (melee != 0) {
                                                    int dx = Math.abs(player.posX - enemy.posX);
                                                    int dy = Math.abs(player.posY - enemy.posY);
                                                    // Within 32 by 20 pixels the enemy attacks (state
                                                    // 3). Within 80 horizontally and not a heavy hitter,
                                                    // a roll of 30 or more out of 100 charges (state 4),
                                                    // otherwise state 5.
                                                    if (dx < 32 && dy < 20) {
                                                        enemy.duration = 3;
                                                        enemy.anchor = gc.stepCounter + 5;
                                                    } else if (dx < 80 && dy < 20 && heavyHitter == 0) {
                                                        if (nextRandom(100) >= 30) {
                                                            enemy.duration = 4;
                                                            enemy.setAnimation(3, chargeStartAnimation, chargeStartAnimation.length, false);
                                                            // The +999 anchor stops re-deciding. In states 3 and
                                                            // 5 the anchor is reset to the current step once the
                                                            // player is more than 80 pixels away.
                                                            enemy.anchor = gc.stepCounter + 999;
                                                        } else {
                                                            enemy.duration = 5;
                                                            enemy.anchor = gc.stepCounter + 999;
                                                        }
                                                    } else {
                                                        // A roll of 0 walks in state 1, 1 walks in state 2,
                                                        // and 2 idles in state 0. reverseUnit is called in
                                                        // all three cases.
                                                        int roll = nextRandom(3);
                                                        int nextState;
                                                        if (roll != 0) {
                                                            if (roll != 1) {
                                                                nextState = 0;
                                                                enemy.currentSeq = -1;
                                                                enemy.setAnimation(9, idleAnimation, -speed, true);
                                                            } else {
                                                                nextState = 2;
                                                            }
                                                        } else {
                                                            nextState = 1;
                                                        }
                                                        enemy.duration = nextState;
                                                        reverseUnit(i);
                                                    }
                                                }
                                            } else {
                                                // A roll of 50 or more out of 100 picks state 8 with
                                                // fire animation 7, otherwise state 7 with attack
                                                // animation 6. The animation starts only if
                                                // canAttack allows it, but the state is set either
                                                // way.
                                                int nextState;
                                                if (nextRandom(100) >= 50) {
                                                    nextState = 8;
                                                } else {
                                                    nextState = 7;
                                                }
                                                enemy.duration = nextState;
                                                byte[] frames;
                                                byte[] framesForLength;
                                                int animId;
                                                if (enemy.duration != 7) {
                                                    if (canAttack(i)) {
                                                        frames = fireAnimation;
                                                        framesForLength = fireAnimation;
                                                        animId = 7;
                                                        enemy.setAnimation(animId, frames, framesForLength.length, false);
                                                    }
                                                } else if (canAttack(i)) {
                                                    frames = attackAnimation;
                                                    framesForLength = attackAnimation;
                                                    animId = 6;
                                                    enemy.setAnimation(animId, frames, framesForLength.length, false);
                                                }
                                                enemy.anchor = gc.stepCounter + nextRandom(20);
                                            }
                                        } else {
                                            // Throwers stop first and set actionCode 4. A roll
                                            // below 35 walks one way or the other for 2 to 11 more
                                            // steps, and a roll of 35 to 54 starts the throw
                                            // state.
                                            enemy.currentSeq = -1;
                                            enemy.actionCode = 4;
                                            enemy.duration = 0;
                                            stopUnit(i);
                                            int roll = nextRandom(100);
                                            int nextTime;
                                            if (roll >= 35) {
                                                if (roll < 55) {
                                                    enemy.duration = 6;
                                                    enemy.setAnimation(5, throwAnimation, throwAnimation.length, false);
                                                    // The next decision after a throw comes 15 to 24
                                                    // steps later, if nextRandom(10) yields 0 to 9.
                                                    nextTime = gc.stepCounter + nextRandom(10) + 15;
                                                } else {
                                                    enemy.duration = 0;
                                                    enemy.currentSeq = -1;
                                                    enemy.setAnimation(9, idleAnimation, -speed, true);
                                                    // This is an absolute value, not an offset from
                                                    // stepCounter, so once stepCounter exceeds 5 the
                                                    // next step decides again.
                                                    nextTime = 5;
                                                }
                                            } else if (nextRandom(100) < 50) {
                                                enemy.duration = 1;
                                                nextTime = gc.stepCounter + nextRandom(10) + 2;
                                            } else {
                                                enemy.duration = 2;
                                                nextTime = gc.stepCounter + nextRandom(10) + 2;
                                            }
                                            enemy.anchor = nextTime;
                                        }
                                    }
                                    if (enemy.currentSeq != 3) {
                                        switch (enemy.duration) {
                                            case 0:
                                                enemy.currentSeq = -1;
                                                enemy.setAnimation(9, idleAnimation, -speed, true);
                                                enemy.duration = 0;
                                                break;
                                            case 1:
                                                // moveEntity returns false when the move is blocked,
                                                // and the enemy then turns to state 2.
                                                if (moveEntity(i, true, false, 3)) {
                                                    enemy.setAnimation(0, walkAnimation, -speed, true);
                                                    break;
                                                }
                                                enemy.duration = 2;
                                                reverseUnit(i);
                                                break;
                                            case 2:
                                                if (!moveEntity(i, false, false, 3)) {
                                                    // When blocked while more than half its width off
                                                    // the left edge, the enemy is lifted 10 pixels at a
                                                    // time until isClear reports the spot free, and then
                                                    // the move is retried.
                                                    if (screenX < -(enemy.getWidth2() >> 1)) {
                                                        boolean placed;
                                                        for (placed = false; !placed; placed = isClear(enemy, false)) {
                                                            enemy.posY -= 10;
                                                        }
                                                        if (!placed) {
                                                            enemy.setAnimation(2, jumpAnimation, -speed, false);
                                                            break;
                                                        }
                                                        moveEntity(i, false, false, 3);
                                                        break;
                                                    }
                                                    enemy.duration = 1;
                                                    reverseUnit(i);
                                                    break;
                                                }
                                                enemy.setAnimation(0, walkAnimation, -speed, true);
                                                break;
                                            case 3:
                                            case 5:
                                                {
                                                    // Distance is between horizontal centres. An enemy
                                                    // at 100 with width 40 has centre 120, a player at
                                                    // 140 with width 20 has centre 150, and the distance
                                                    // 30 is within punch range.
                                                    int distance = Math.abs(enemy.posX + enemy.getWidth2() / 2 - (player.posX + player.getWidth2() / 2));
                                                    if (distance < 32) {
                                                        // A roll below 20 out of 100 starts a punch. The
                                                        // anchor covers the punch length plus two steps.
                                                        if (nextRandom(100) < 20) {
                                                            enemy.duration = 3;
                                                            enemy.anchor = gc.stepCounter + punchAnimation.length + 2;
                                                            byte[] punch;
                                                            byte[] punchForLength;
                                                            if (heavyHitter != 0) {
                                                                punch = heavyPunchAnimation;
                                                                punchForLength = heavyPunchAnimation;
                                                            } else {
                                                                punch = punchAnimation;
                                                                punchForLength = punchAnimation;
                                                            }
                                                            enemy.setAnimation(1, punch, punchForLength.length, false);
                                                            boolean faceLeft;
                                                            // The enemy faces the player. At equal x the facing
                                                            // is left unchanged.
                                                            if (enemy.posX <= player.posX) {
                                                                if (enemy.posX < player.posX) {
                                                                    faceLeft = false;
                                                                    enemy.flipped = faceLeft;
                                                                }
                                                            } else {
                                                                faceLeft = true;
                                                                enemy.flipped = faceLeft;
                                                            }
                                                        }
                                                        // Damage lands only on frame 5 of sequence 1, and
                                                        // only while the two sprites overlap.
                                                        if (enemy.currentSeq == 1 && enemy.seqFrame == 5 && findOverlap(enemy, player) != -1) {
                                                            hurtPlayer(10);
                                                        }
                                                    } else {
                                                        int nextState;
                                                        if (enemy.posX + enemy.getWidth2() / 2 >= player.posX + player.getWidth2() / 2) {
                                                            if (moveEntity(i, true, false, 3)) {
                                                                enemy.setAnimation(0, walkAnimation, -speed, true);
                                                            } else {
                                                                nextState = 2;
                                                                enemy.duration = nextState;
                                                                reverseUnit(i);
                                                            }
                                                        } else if (moveEntity(i, false, false, 3)) {
                                                            enemy.setAnimation(0, walkAnimation, -speed, true);
                                                        } else {
                                                            nextState = 1;
                                                            enemy.duration = nextState;
                                                            reverseUnit(i);
                                                        }
                                                    }
                                                    // Beyond 80 pixels the anchor is reset to now, so
                                                    // the enemy decides again on the next step.
                                                    if (distance > 80) {
                                                        enemy.anchor = gc.stepCounter;
                                                    }
                                                    break;
                                                }
                                            case 4:
                                                if (enemy.posX < player.posX) {
                                                    // A charge moves at rate 4 instead of 3. When
                                                    // blocked the enemy drops to state 2 and turns.
                                                    if (moveEntity(i, true, false, 4)) {
                                                        enemy.setAnimation(4, chargeAnimation, chargeAnimation.length, true);
                                                        break;
                                                    }
                                                    enemy.duration = 2;
                                                    reverseUnit(i);
                                                    break;
                                                }
                                                if (moveEntity(i, false, false, 4)) {
                                                    enemy.setAnimation(4, chargeAnimation, chargeAnimation.length, true);
                                                    break;
                                                }
                                                enemy.duration = 2;
                                                reverseUnit(i);
                                                break;
                                            case 6:
                                                // The object is released on frame 4 of sequence 5,
                                                // from half the frame height above the base.
                                                if (enemy.currentSeq == 5 && enemy.seqFrame == 4) {
                                                    int throwY = enemy.getY() - enemy.getFrameHeight() / 2;
                                                    int range;
                                                    // Within 50 pixels of centres the range is
                                                    // throwSpeed, otherwise it is doubled. velX is a
                                                    // third of the range, so throwSpeed 9 gives 3 or 6.
                                                    // velY is -(throwRise * 7) / 4, negative like the
                                                    // upward body offsets.
                                                    if (Math.abs(enemy.posX + enemy.getFrameWidth() / 2 - (player.posX + player.getFrameWidth() / 2)) <= 50) {
                                                        range = throwSpeed;
                                                    } else {
                                                        range = throwSpeed * 2;
                                                    }
                                                    int velX = range / 3;
                                                    int velY = -(throwRise * 7) / 4;
                                                    int throwX;
                                                    // Unflipped, the object starts two thirds across the
                                                    // frame. Flipped, it starts one third across and
                                                    // velX is negated.
                                                    if (!enemy.flipped) {
                                                        throwX = enemy.getX() + enemy.getFrameWidth() * 2 / 3;
                                                    } else {
                                                        throwX = enemy.getX() + enemy.getFrameWidth() / 3;
                                                        velX = -velX;
                                                    }
                                                    if (throwsAlt == 0) {
                                                        spawnCreature(9, throwX, throwY, velX, velY, false);
                                                        break;
                                                    }
                                                    spawnCreature(20, throwX, throwY, velX, velY, false);
                                                }
                                                break;
                                            case 7:
                                                if (enemy.currentSeq != -1) {
                                                    // The shot spawns on frame 1 of sequence 6, 10
                                                    // pixels to the side and 14 pixels up, and travels
                                                    // flat at shotSpeed.
                                                    if (enemy.currentSeq == 6 && enemy.seqFrame == 1) {
                                                        int shotX = enemy.getX() - 10;
                                                        int shotY = enemy.getY() - 14;
                                                        int velX = -shotSpeed;
                                                        if (!enemy.flipped) {
                                                            shotX += 20;
                                                            velX = shotSpeed;
                                                        }
                                                        spawnCreature(10, shotX, shotY, velX, 0, false);
                                                    }
                                                    break;
                                                }
                                                // Once the attack sequence has ended, the enemy
                                                // stops with actionCode 18. State 8 ends the same
                                                // way with actionCode 14.
                                                stopUnit(i);
                                                enemy.actionCode = 18;
                                                break;
                                            case 8:
                                                if (enemy.currentSeq == -1) {
                                                    stopUnit(i);
                                                    enemy.actionCode = 14;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        // While currentSeq is 3 the frame is advanced here and
                                        // again below, so that sequence runs two frames per step.
                                        enemy.advanceFrame();
                                    }
                                    enemy.advanceFrame();
                                }
                                // Sequences 2 and 8 are played out here even when the AI was
                                // skipped, and the slot is freed once currentSeq returns to -1.
                                // Sequence 8 gets one extra advanceFrame per step.
                                if (enemy.currentSeq != 2) {
                                    if (enemy.currentSeq != 8) {
                                        break;
                                    }
                                    enemy.advanceFrame();
                                    if (enemy.currentSeq != -1) {
                                        break;
                                    }
                                } else {
                                    enemy.subFrame = 0;
                                    enemy.advanceFrame();
                                    if (enemy.currentSeq != -1) {
                                        break;
                                    }
                                }
                                deactivate(i);
                                break;
                            }
                        // These kinds get no per-step behaviour here. Their subFrame is not reset,
                        // but kinds 23, 25 and 26 are exempt from the timeout and the culling.
                        case 5:
                        case 7:
                        case 10:
                        case 14:
                        case 15:
                        case 23:
                        case 25:
                        case 26:
                            break;
                        case 6:
                            {
                                int canFire = 1;
                                Sprite sprite2 = actors[i];
                                // extents[0] other than -1 marks this actor as dying. Each step
                                // emits a pivot effect at a random point within the frame, and the
                                // slot is freed once the counter reaches 10. No firing happens
                                // meanwhile.
                                if (sprite2.extents[0] != -1) {
                                    sprite2.extents[0]++;
                                    int width = sprite2.getFrameWidth();
                                    setPivot(0, sprite2.getX() + nextRandom(width) - (width >> 1), sprite2.getY() - nextRandom(sprite2.getFrameHeight()), false);
                                    canFire = 0;
                                    if (sprite2.extents[0] >= 10) {
                                        deactivate(i);
                                        break;
                                    }
                                } else {
                                    int hit = findHit(sprite2, 1);
                                    if (hit != -1) {
                                        Sprite shot = effectPool[hit];
                                        stepUnit(i, kindAnimation[shot.repeat]);
                                    }
                                }
                                if (gc.stepCounter > sprite2.anchor) {
                                    int nextState;
                                    // Past screenWidth - 10 the state becomes 1 and below 10 it
                                    // becomes 2. In between, a roll below 15 out of 100 starts
                                    // firing. Each choice sets the next decision 2 to 11 steps
                                    // later.
                                    if (sprite2.getX() <= gc.screenWidth - 10) {
                                        if (sprite2.getX() >= 10) {
                                            if (nextRandom(100) < 15 && canFire != 0) {
                                                nextState = 7;
                                                sprite2.duration = nextState;
                                                sprite2.anchor = gc.stepCounter + nextRandom(10) + 2;
                                            }
                                        } else {
                                            nextState = 2;
                                            sprite2.duration = nextState;
                                            sprite2.anchor = gc.stepCounter + nextRandom(10) + 2;
                                        }
                                    } else {
                                        nextState = 1;
                                        sprite2.duration = nextState;
                                        sprite2.anchor = gc.stepCounter + nextRandom(10) + 2;
                                    }
                                }
                                int nextTime;
                                switch (sprite2.duration) {
                                    case 1:
                                        if (moveEntity(i, true, false, 1)) {
                                            sprite2.advanceFrame();
                                            sprite2.subFrame = 0;
                                            if (sprite2.repeat == 6) {
                                                // Parts 1 and 2 also step by 3 modulo 9 while
                                                // moving: 7 becomes 10 % 9 = 1.
                                                sprite2.partFrames[1] += 3;
                                                sprite2.partFrames[1] %= 9;
                                                sprite2.partFrames[2] += 3;
                                                sprite2.partFrames[2] %= 9;
                                                // The continue resumes the outer slot loop, so the
                                                // anchor assignment after the switch is skipped
                                                // while the move succeeds.
                                                continue;
                                            }
                                            if (sprite2.repeat == 7) {}
                                            continue;
                                        }
                                        // When blocked the actor idles, and setting the anchor to
                                        // now forces a new choice next step.
                                        sprite2.duration = 0;
                                        nextTime = gc.stepCounter;
                                        break;
                                    case 2:
                                        if (moveEntity(i, false, false, 1)) {
                                            sprite2.advanceFrame();
                                            sprite2.subFrame = 0;
                                            if (sprite2.repeat == 6) {
                                                sprite2.partFrames[1] += 3;
                                                sprite2.partFrames[1] %= 9;
                                                sprite2.partFrames[2] += 3;
                                                sprite2.partFrames[2] %= 9;
                                                continue;
                                            }
                                            if (sprite2.repeat == 7) {}
                                            continue;
                                        }
                                        sprite2.duration = 0;
                                        nextTime = gc.stepCounter;
                                        break;
                                    case 7:
                                        sprite2.subFrame = 0;
                                        if (sprite2.repeat == 6) {
                                            byte frame = sprite2.partFrames[0];
                                            if (frame == 8) {
                                                int shotX = sprite2.getX() - 14;
                                                int shotY = sprite2.getY() - 22;
                                                int velX = -shotSpeed;
                                                if (!sprite2.flipped) {
                                                    velX = shotSpeed;
                                                    shotX += 28;
                                                }
                                                spawnCreature(11, shotX, shotY, velX, 0, false);
                                                sprite2.duration = 0;
                                                // After firing, the next decision waits 2 to 6
                                                // steps, if nextRandom(5) yields 0 to 4.
                                                nextTime = gc.stepCounter + nextRandom(5) + 2;
                                                break;
                                            }
                                            // Part 0 steps by 3 modulo 9 each step and fires on
                                            // reaching 8. From 2 it goes 5, then 8; from 0 it goes
                                            // 3, 6, 0 and never reaches 8.
                                            byte nextFrame = (byte) ((frame + 3) % 9);
                                            sprite2.partFrames[0] = nextFrame;
                                            continue;
                                        }
                                        if (sprite2.repeat != 7) {}
                                        continue;
                                    default:
                                        continue;
                                }
                                sprite2.anchor = nextTime;
                                break;
                            }
                        case 16:
                            {
                                Sprite sprite0 = actors[i];
                                sprite0.subFrame = 0;
                                // Hits are ignored in states 2 and 3.
                                if (sprite0.duration != 2 && sprite0.duration != 3) {
                                    int hit = findHit(sprite0, 1);
                                    if (hit != -1) {
                                        stepUnit(i, kindAnimation[effectPool[hit].repeat]);
                                    }
                                }
                                sprite0.advanceFrame();
                                // State 1 steers toward the player plus the offset held in hitY
                                // until the anchor step, then fires and picks a new offset.
                                if (sprite0.duration == 1) {
                                    if (gc.stepCounter < sprite0.anchor) {
                                        int targetX = player.posX + sprite0.hitY[0];
                                        int targetY = player.posY + sprite0.hitY[1];
                                        int spriteX;
                                        if (0 == 0) {
                                            spriteX = sprite0.posX;
                                        } else {
                                            spriteX = gc.fromFixed(sprite0.posX);
                                        }
                                        int spriteY;
                                        if (0 == 0) {
                                            spriteY = sprite0.posY;
                                        } else {
                                            spriteY = gc.fromFixed(sprite0.posY);
                                        }
                                        if (1 != 0) {
                                            // layer[axis] holds the steering sign -1, 0 or +1.
                                            // When the velocity in extents points away from the
                                            // target, an extra frameFlags-scaled step is added
                                            // before the regular frameEvents-scaled one, so
                                            // reversing is faster.
                                            sprite0.layer[0] = 0;
                                            if (spriteX >= targetX) {
                                                if (spriteX > targetX) {
                                                    sprite0.layer[0] = -1;
                                                    if (sprite0.extents[0] > -1) {
                                                        addScaledDelta(sprite0.extents, sprite0.hitboxes[0], sprite0.frameFlags[0], sprite0.layer[0], 0);
                                                    }
                                                }
                                            } else {
                                                sprite0.layer[0] = 1;
                                                if (sprite0.extents[0] < 1) {
                                                    addScaledDelta(sprite0.extents, sprite0.hitboxes[0], sprite0.frameFlags[0], sprite0.layer[0], 0);
                                                }
                                            }
                                            addScaledDelta(sprite0.extents, sprite0.hitboxes[0], sprite0.frameEvents[0], sprite0.layer[0], 0);
                                            int baseX;
                                            int deltaX;
                                            if (0 == 0) {
                                                baseX = sprite0.posX;
                                                // extents holds velocity in the unit that
                                                // gc.fromFixed converts. The position moves by the
                                                // converted value each step.
                                                deltaX = gc.fromFixed(sprite0.extents[0]);
                                            } else {
                                                baseX = sprite0.posX;
                                                deltaX = sprite0.extents[0];
                                            }
                                            sprite0.posX = baseX + deltaX;
                                        }
                                        if (1 != 0) {
                                            sprite0.layer[1] = 0;
                                            if (spriteY <= targetY) {
                                                if (spriteY < targetY) {
                                                    sprite0.layer[1] = 1;
                                                    // For y the extra step applies when heading down
                                                    // with extents[1] above 1, or heading up with
                                                    // extents[1] below -1.
                                                    if (sprite0.extents[1] > 1) {
                                                        addScaledDelta(sprite0.extents, sprite0.hitboxes[1], sprite0.frameFlags[1], sprite0.layer[1], 1);
                                                    }
                                                }
                                            } else {
                                                sprite0.layer[1] = -1;
                                                if (sprite0.extents[1] < -1) {
                                                    addScaledDelta(sprite0.extents, sprite0.hitboxes[1], sprite0.frameFlags[1], sprite0.layer[1], 1);
                                                }
                                            }
                                            addScaledDelta(sprite0.extents, sprite0.hitboxes[1], sprite0.frameEvents[1], sprite0.layer[1], 1);
                                            int baseY;
                                            int deltaY;
                                            if (0 != 0) {
                                                baseY = sprite0.posY;
                                                deltaY = sprite0.extents[1];
                                            } else {
                                                baseY = sprite0.posY;
                                                deltaY = gc.fromFixed(sprite0.extents[1]);
                                            }
                                            sprite0.posY = baseY + deltaY;
                                        }
                                        break;
                                    }
                                    computeDirection(colorTable, sprite0.posX, sprite0.posY, player.posX, player.posY);
                                    // The shot's velocity is the direction computed into
                                    // colorTable, scaled by scaleX and scaleY.
                                    spawnCreature(13, sprite0.getX(), sprite0.getY(), colorTable[0] * scaleX, colorTable[1] * scaleY, false);
                                    int[] offset = sprite0.hitY;
                                    int spread = nextRandom(30);
                                    int sign;
                                    // The sign alternates with stepCounter parity rather than a
                                    // roll. An odd step puts the offset on the negative side.
                                    if (gc.stepCounter % 2 != 0) {
                                        sign = -1;
                                    } else {
                                        sign = 1;
                                    }
                                    offset[0] = spread * sign;
                                    int[] offsetY = sprite0.hitY;
                                    int spreadY = nextRandom(1);
                                    int signY;
                                    if (gc.stepCounter % 2 != 0) {
                                        signY = -1;
                                    } else {
                                        signY = 1;
                                    }
                                    // The target height is about 50 pixels above the player, give
                                    // or take the rolled spread.
                                    offsetY[1] = -(50 + spreadY * signY);
                                    // The next shot comes at least 40 steps later.
                                    sprite0.anchor = gc.stepCounter + 40 + nextRandom(1);
                                    break;
                                }
                                if (sprite0.duration != 2) {
                                    if (sprite0.duration != 3) {
                                        if (sprite0.duration == 0) {
                                            // State 0 waits up to 10 steps for ground. After that
                                            // it switches state anyway, and the offset from
                                            // getGroundRow, possibly negative, is still added to
                                            // y.
                                            sprite0.loopCount++;
                                            int groundOffset = getGroundRow(sprite0);
                                            if (sprite0.loopCount < 10 && groundOffset <= -1) {
                                                break;
                                            }
                                            sprite0.setY(sprite0.getY() + groundOffset);
                                            sprite0.duration = 1;
                                            int[] offset = sprite0.hitY;
                                            // The first target offset is up to 40 pixels either
                                            // side of the player, and 50 give or take 20 pixels
                                            // above.
                                            int spread = nextRandom(40);
                                            int sign;
                                            if (gc.stepCounter % 2 != 0) {
                                                sign = -1;
                                            } else {
                                                sign = 1;
                                            }
                                            offset[0] = spread * sign;
                                            int[] offsetY = sprite0.hitY;
                                            int spreadY = nextRandom(20);
                                            int signY;
                                            if (gc.stepCounter % 2 != 0) {
                                                signY = -1;
                                            } else {
                                                signY = 1;
                                            }
                                            offsetY[1] = -(50 + spreadY * signY);
                                        }
                                        break;
                                    }
                                    // State 3 emits effects for 5 steps and then frees the slot.
                                    sprite0.loopCount++;
                                    int width = sprite0.getFrameWidth();
                                    setPivot(0, sprite0.getX() + nextRandom(width) - (width >> 1), sprite0.getY() - nextRandom(sprite0.getFrameHeight()), false);
                                    if (sprite0.loopCount >= 5) {
                                        deactivate(i);
                                    }
                                    break;
                                }
                                // State 2 emits effects while falling. On landing it snaps to the
                                // ground, enters state 3 and restarts the step count.
                                int width = sprite0.getFrameWidth();
                                setPivot(0, sprite0.getX() + nextRandom(width) - (width >> 1), sprite0.getY() - nextRandom(sprite0.getFrameHeight()), false);
                                int landing = getGroundRow(sprite0);
                                if (landing > -1) {
                                    sprite0.ended = true;
                                    sprite0.setY(sprite0.getY() + landing);
                                    sprite0.duration = 3;
                                    sprite0.loopCount = 0;
                                }
                                break;
                            }
                        case 17:
                            {
                                Sprite sprite1 = actors[i];
                                sprite1.advanceFrame();
                                sprite1.subFrame = 0;
                                // Kind 17 does nothing in state 0. State 1 waits for its sequence
                                // to end, then plays fallFrames and enters state 2.
                                if (sprite1.duration != 0) {
                                    if (sprite1.duration != 1) {
                                        if (sprite1.duration != 2) {
                                            if (sprite1.duration == 3) {
                                                // State 3 slides 4 pixels left per step under the
                                                // same gravity and floor clamp as playing actors.
                                                sprite1.posX -= 4;
                                                int groundOffset = getGroundRow(sprite1);
                                                int newY;
                                                if (groundOffset != -1) {
                                                    newY = sprite1.getY() - Math.abs(groundOffset);
                                                } else {
                                                    newY = sprite1.getY() + gc.frameTicks;
                                                }
                                                sprite1.setY(newY);
                                                if (sprite1.posY >= bottomLimit2) {
                                                    sprite1.posY = bottomLimit2;
                                                }
                                            }
                                            break;
                                        }
                                        // In state 2, touching the player spawns this actor's
                                        // pivot effect and switches to the falling animation in
                                        // state 3.
                                        if (findOverlap(sprite1, player) != -1) {
                                            spawnEffect(sprite1.pivot, 0, sprite1.getX(), sprite1.getY());
                                            sprite1.setAnimation(3, fallAnimation, fallAnimation.length, true);
                                            sprite1.duration = 3;
                                        }
                                        break;
                                    }
                                    if (sprite1.currentSeq == -1) {
                                        sprite1.setAnimation(2, fallFrames, fallFrames.length, true);
                                        sprite1.duration = 2;
                                    }
                                }
                                break;
                            }
                        default:
                            // Other kinds reset subFrame every step, so the 80-step timeout never
                            // frees them.
                            sprite.subFrame = 0;
                            break;
                    }
                }
            }
            return;
        } catch (Throwable ignored) {
            return;
        }
    }
}
