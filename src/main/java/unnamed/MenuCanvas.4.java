/*
 * A GameCanvas that holds one play session's data (character, health, lives, ammo, per-stage and
 * running statistics, ranks and result counters) and steps it through numbered states. setState is
 * the hub. States 0 and 2 build or rebuild a stage and then chain through 3 into 1. State 4 folds
 * the stage statistics into the running totals and leads either to a results state (5 or 6) or to
 * a screen change on parent. State 13 routes the outcome of name entry. checkMeleeHit tests the
 * hit boxes of the current body frame against an enemy during play. updateTally animates the five
 * result counters one after another, driven by elapsed time. Much of the work reads or writes
 * fields through parent, another MenuCanvas, so the shared session data may sit on a different
 * instance from the one whose method runs.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class MenuCanvas extends GameCanvas implements CanvasListener, Runnable, PlayerListener {
    /**
     * Indexed as [difficulty][character]; holds the base health in whole units before the 256
     * scaling in setState.
     */
    public int[][] baseHealth;
    /**
     * Base lives per character; setState adds 1 when upgrade 5 is owned.
     */
    public int[] baseLives;
    /**
     * Index 6 gives the starting grenade count and index 7 the starting special charges on every
     * stage start or restart.
     */
    public short[] stageParams;
    /**
     * Slot 8 is the sound played and loaded for the results tally.
     */
    public String[] soundFiles;
    public short[] characterStats;
    private int frameCount;
    private long startTime;
    private int entrySlot;
    private char[][] textLines;
    private long lastFrameTime;
    private boolean running;
    private Vector events;
    private boolean suspended;
    private int keyState;
    private int attackMode;
    private int menuIndex;
    private int scrollOffset;
    private int animTick;
    private int timer;
    /**
     * Running total of enemies across stages; stageEnemyCount is added to it when a stage ends in
     * gameMode 1.
     */
    public int enemyCount;
    public Sprite firstCharacter;
    public Sprite secondCharacter;
    public Image backgroundImage;
    public Sprite[] effectSprites;
    public int frameDelay;
    public int inputKeys;
    /**
     * Current state number; setState can recurse, so after a call to states 0 or 2 it holds 1, not
     * the number passed in.
     */
    public int state;
    public Sprite[] sprites;
    public int totalScore;
    public int continueLevel;
    /**
     * Never lowered; raised whenever continueLevel or level moves past it during gameMode 1
     * progression.
     */
    public int highestLevel;
    public int screenWidth;
    public boolean soundEnabled;
    public int shotsFired;
    public int shotsHit;
    public int enemiesDefeated;
    public int itemCount;
    public int itemsCollected;
    public Sprite selectedCharacter;
    public char[] okLabel;
    public char[] backLabel;
    public char[] nameChars;
    public int tick;
    public boolean demoMode;
    public int selectedSlot;
    public int selectedItem;
    public boolean tutorialShown;
    public boolean hintsEnabled;
    public int gameMode;
    public int level;
    public int menuState;
    public int hostageCount;
    public int hostagesSaved;
    /**
     * Best rank per stage, indexed by getStage(); only replaced by a strictly higher rank.
     */
    public short[] bestRanks;
    /**
     * Rank from 1 to 5 computed at the end of the final level; left unchanged when the weighted
     * average exceeds 100.
     */
    public short rank;
    public int stageTimer;
    public int cameraX;
    public int cameraY;
    public Sprite activeCharacter;
    /**
     * Milliseconds accumulated by updateTally; tallyStepTime records the value of tallyTime at the
     * last counter step or bonus award.
     */
    public long tallyTime;
    public long tallyStepTime;
    /**
     * Five displayed counters, each stepped toward the matching entry in tallyTargets, in index
     * order.
     */
    public int[] tallyValues;
    public int[] tallyTargets;
    /**
     * The bonus is paid once each time this differs from tallyBonusReady, and copying
     * tallyBonusReady into it stops repeats.
     */
    public boolean tallyBonusFlag;
    public int loadProgress;
    public Graphics bufferGraphics;
    public Image bufferImage;
    public int viewWidth;
    public int viewHeight;
    public int paletteIndex;
    public byte[] saveData;
    public int weaponCount;
    public int bossIndex;
    public boolean resultsReady;
    public int partnerX;
    public int partnerY;
    public int hitFlash;
    public int posX;
    public int posY;
    /**
     * Area carry-over: entries 0 to 4 ammo, 5 checkpoint, 6 weapon, 7 boost flag (nonzero means
     * on), 8 grenades, 9 special charges.
     */
    public int[] savedState;
    public int checkpoint;
    public int health;
    /**
     * Health scaled by 256, e.g. base 3 plus an upgrade gives 1024.
     */
    public int maxHealth;
    public int lives;
    public int maxLives;
    public boolean hurt;
    public boolean stageStarted;
    public int weapon;
    public int weaponsOwned;
    public int heightOffset;
    public Sprite bodySprite;
    public Sprite[] weaponSprites;
    public boolean onlineRanking;
    public int rankingSlot;
    /**
     * One entry per weapon slot, five in all; slot 0 is not counted toward weaponsOwned.
     */
    public int[] ammo;
    public int grenades;
    public int stageScore;
    public int stageShotsFired;
    public int stageShotsHit;
    public int stageEnemyCount;
    public int stageEnemiesDefeated;
    public int stageItemCount;
    public int stageItemsCollected;
    public int stageHostageCount;
    public int stageHostagesSaved;
    public int specialCharges;
    public int comboCount;
    public boolean tallyBonusReady;
    /**
     * Scratch box reused by getFrameBox; entries 0 and 1 receive the x and y that get shifted to
     * world pixels.
     */
    public int[] hitBox;
    public int character;
    public int difficulty;
    public MenuCanvas parent;
    /**
     * Null means the soft key shows no label; okLabel and backLabel are the labels assigned.
     */
    public char[] leftSoftKey;
    public char[] rightSoftKey;

    /**
     * Acts only in attackMode 2 and uses the body frame, hit box and score of parent rather than
     * this instance. Box ids 62, 60, 61 and 63 are tried in that order. Each one that overlaps the
     * enemy reacts the enemy and deals damage, and the method returns true on the first hit that
     * damageEnemy reports true for. A hit that returns false leaves the adjusted damage in place
     * for the next box.
     */
    public final boolean checkMeleeHit(Sprite enemy, int frame) {
        if (attackMode != -1 && attackMode == 2) {
            MenuCanvas owner = this.parent;
            // positions are 20.12 fixed point
            int offsetX = owner.posX >> 12;
            // heightOffset is added before the shift so that it stays in the same fixed-point
            // units as posY.
            int offsetY = owner.posY + owner.heightOffset >> 12;
            int damage = enemy.attributes[30];
            int[] boxIds = new int[4];
            boxIds[0] = 62;
            boxIds[1] = 60;
            boxIds[2] = 61;
            boxIds[3] = 63;
            for (int i = 0; i < boxIds.length; i++) {
                if (owner.bodySprite.getFrameBox(owner.hitBox, 0, boxIds[i]) != null) {
                    // The frame box is relative to the sprite, so the owner's pixel position moves
                    // it into the same space as the enemy bounds.
                    owner.hitBox[0] += offsetX;
                    owner.hitBox[1] += offsetY;
                    if (Sprite.intersects(owner.hitBox, enemy.getBounds())) {
                        int multiplier = 1;
                        // Box 62 with a weapon of type 25, 26 or 27 scales damage by 5/2 and score
                        // by 5, e.g. damage 8 becomes 20 and the kill scores 500. Any other hit
                        // halves damage, so 8 becomes 4 and a kill scores 100.
                        if (boxIds[i] == 62 && (owner.weaponSprites[0].getType() == 25 || owner.weaponSprites[0].getType() == 26 || owner.weaponSprites[0].getType() == 27)) {
                            owner.hitFlash = 10;
                            damage = 5 * damage / 2;
                            multiplier = 5;
                        } else {
                            damage /= 2;
                        }
                        // The reaction takes half of enemy attributes 26 and 16 and is started
                        // before damage is applied, whether or not the hit kills.
                        enemy.startHitReaction(true, 4, enemy.attributes[26] >> 1, enemy.attributes[16] >> 1, frame);
                        if (owner.damageEnemy(damage, enemy)) {
                            owner.parent.addScore(multiplier * 100, enemy.getKind());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counters fill in order, each given about one second, since each step waits 1000 / target ms.
     * For a target of 50 the wait is 20 ms; if 45 ms elapsed in one call, the value rises by 45 /
     * 20 + 1 = 3 and is clamped to the target. playerTally chooses whether counter 2 pays into
     * totalScore or stageScore and whether the 100000 bonus can be paid.
     */
    public final void updateTally(boolean playerTally, int elapsed) {
        tallyTime += (long) elapsed;
        // find the first counter that has not yet reached its target
        int index = 0;
        // A counter already at or above its target is treated as done, so a target of 0 with value
        // 0 is skipped.
        while (index < 5 && tallyValues[index] >= tallyTargets[index]) {
            index++;
        }
        if (index >= 5) {
            // With every counter full, the bonus waits more than a second after the last step
            // before it is paid, so it shows as a separate beat.
            if (playerTally && tallyBonusFlag != tallyBonusReady && tallyTime - tallyStepTime > 1000) {
                tallyStepTime = tallyTime;
                tallyBonusFlag = tallyBonusReady;
                totalScore += 100000;
            }
            return;
        }
        int stepTime = 1000 / tallyTargets[index];
        if (tallyTime - tallyStepTime >= stepTime) {
            tallyStepTime = tallyTime;
            // On counter 4 the bonus takes the step in place of an increment; the counter resumes
            // on the next step.
            if (playerTally && index == 4 && tallyBonusFlag != tallyBonusReady) {
                tallyBonusFlag = tallyBonusReady;
                totalScore += 100000;
                return;
            }
            // When the frame took longer than one step, several units are added at once so the
            // counter keeps roughly to its one-second pace.
            if (stepTime < elapsed) {
                tallyValues[index] += elapsed / stepTime + 1;
                if (tallyValues[index] > tallyTargets[index]) {
                    tallyValues[index] = tallyTargets[index];
                }
            } else {
                tallyValues[index]++;
            }
            // Each step of counter 2 adds 10000 points, so the score grows along with the
            // displayed value.
            if (index == 2) {
                if (playerTally) {
                    totalScore += 10000;
                } else {
                    stageScore += 10000;
                }
            }
            if (soundFiles[8] != "") {
                // The tally sound plays once per counter step; the return only ends the method.
                playSound(8, 1);
                return;
            }
        }
    }

    /**
     * Chained states end in other setState calls. Each break stores a target and a screen number
     * for the single changeScreen call at the end, and every return skips that call.
     */
    private void setState(int newState) {
        state = newState;
        // The switch works on a local copy because the recursive setState calls below overwrite
        // state.
        int current = state;
        MenuCanvas target;
        int screen;
        switch (current) {
            case 0:
            case 2:
                {
                    stageTimer = 0;
                    Sprite nextCharacter;
                    // If the player picked the first character, the active one is the second;
                    // otherwise it is the selection itself.
                    if (parent.selectedCharacter == parent.firstCharacter) {
                        nextCharacter = parent.secondCharacter;
                    } else {
                        nextCharacter = parent.selectedCharacter;
                    }
                    activeCharacter = nextCharacter;
                    if (level % 4 == 0) {
                        if (parent.hintsEnabled) {
                            showHint(Sprite.getText(131258), false);
                        } else if (gameMode == 1) {
                            showStageIntro();
                        }
                    }
                    // A restart keeps maxHealth and maxLives as computed before and only refills
                    // health, lives and supplies.
                    if (stageStarted && current == 2) {
                        // restart of a stage already in progress
                        parent.setBoost(false);
                        weapon = getStartWeapon();
                        health = maxHealth;
                        lives = maxLives;
                        comboCount = 0;
                        ammo[weapon] = getInitialAmmo(weapon);
                        grenades = stageParams[6];
                        specialCharges = stageParams[7];
                    } else {
                        stageStarted = true;
                        // Progress and statistics reset only on area 0, so later areas of a stage
                        // keep what earlier ones gathered.
                        if (getArea() == 0) {
                            resetProgress();
                            resetStats();
                        }
                        parent.setBoost(false);
                        weapon = getStartWeapon();
                        initWeapons();
                        int healthBase = baseHealth[difficulty][character];
                        int healthBonus;
                        if (!parent.hasUpgrade(1)) {
                            healthBonus = 0;
                        } else {
                            healthBonus = 1;
                        }
                        maxHealth = (healthBase + healthBonus) * 256;
                        health = maxHealth;
                        int livesBase = baseLives[character];
                        int livesBonus;
                        if (parent.hasUpgrade(5)) {
                            livesBonus = 1;
                        } else {
                            livesBonus = 0;
                        }
                        maxLives = livesBase + livesBonus;
                        lives = maxLives;
                        short characterStat = characterStats[character];
                        hurt = false;
                        comboCount = 0;
                        ammo[weapon] = getInitialAmmo(weapon);
                        grenades = stageParams[6];
                        specialCharges = stageParams[7];
                    }
                    // In gameMode 1 on a later area, saved values replace the starting weapon,
                    // grenades and ammo just set. Special charges are restored only with a
                    // partner.
                    if (gameMode == 1 && getArea() != 0) {
                        // restore the state saved at the end of the previous area
                        boolean boost;
                        if (savedState[7] == 0) {
                            boost = false;
                        } else {
                            boost = true;
                        }
                        setBoost(boost);
                        checkpoint = savedState[5];
                        weapon = savedState[6];
                        grenades = savedState[8];
                        if (hasPartner()) {
                            specialCharges = savedState[9];
                        }
                        for (int i = 0; i < 5; i++) {
                            ammo[i] = savedState[i];
                            if (i != 0 && ammo[i] > 0) {
                                // weaponsOwned is only increased here, once per nonzero saved ammo
                                // slot other than slot 0.
                                weaponsOwned++;
                            }
                        }
                    }
                    loadStage(getStage(), getArea(), false);
                    prepareStage();
                    boolean withPartner;
                    int x;
                    int y;
                    int partnerMode;
                    // Without a partner the placement uses mode 0 at 0,0; with one it uses mode 4
                    // at the stored partner position.
                    if (!hasPartner()) {
                        withPartner = false;
                        x = 0;
                        y = 0;
                        partnerMode = 0;
                    } else {
                        x = partnerX;
                        y = partnerY;
                        partnerMode = 4;
                        withPartner = true;
                    }
                    placePartner(partnerMode, x, y, withPartner);
                    if (!tutorialShown && level == 0) {
                        showTutorial();
                    }
                    // Passing through 3 into 1 leaves the canvas in state 1 with no item selected
                    // and both soft keys cleared.
                    setState(3);
                    return;
                }
            case 1:
                selectedItem = -1;
                rightSoftKey = null;
                leftSoftKey = null;
                return;
            case 3:
                setState(1);
                return;
            case 4:
                // Only gameMode 1 tracks progress; other modes go straight to the results state 5.
                if (gameMode == 1) {
                    totalScore += stageScore;
                    shotsFired += stageShotsFired;
                    shotsHit += stageShotsHit;
                    enemyCount += stageEnemyCount;
                    enemiesDefeated += stageEnemiesDefeated;
                    itemCount += stageItemCount;
                    itemsCollected += stageItemsCollected;
                    hostageCount += stageHostageCount;
                    hostagesSaved += stageHostagesSaved;
                    if (isFinalLevel(level)) {
                        // Once continueLevel has reached 11 it becomes -1, so no continue point
                        // remains after the last level.
                        if (continueLevel < 11) {
                            continueLevel = nextLevel(continueLevel);
                            if (continueLevel != -1 && continueLevel > highestLevel) {
                                highestLevel = continueLevel;
                            }
                        } else {
                            continueLevel = -1;
                        }
                        int enemyRatio;
                        // An empty denominator counts as a perfect 100 so that stages with no
                        // enemies, shots, items or hostages do not lower the rank.
                        if (enemyCount != 0) {
                            enemyRatio = enemiesDefeated * 100 / enemyCount;
                        } else {
                            enemyRatio = 100;
                        }
                        int shotRatio;
                        if (shotsFired != 0) {
                            shotRatio = shotsHit * 100 / shotsFired;
                        } else {
                            shotRatio = 100;
                        }
                        int itemRatio;
                        if (itemCount != 0) {
                            itemRatio = itemsCollected * 100 / itemCount;
                        } else {
                            itemRatio = 100;
                        }
                        int hostageRatio;
                        if (hostageCount != 0) {
                            hostageRatio = hostagesSaved * 100 / hostageCount;
                        } else {
                            hostageRatio = 100;
                        }
                        // weighted average of the percentages gives a rank from 1 to 5
                        int average = (enemyRatio * 30 + shotRatio * 20 + itemRatio * 30 + hostageRatio * 20) / 100;
                        if (average <= 60) {
                            rank = 1;
                        } else if (average <= 70) {
                            rank = 2;
                        } else if (average <= 80) {
                            rank = 3;
                        } else if (average <= 90) {
                            rank = 4;
                        } else if (average <= 100) {
                            rank = 5;
                        }
                        if (rank > bestRanks[getStage()]) {
                            bestRanks[getStage()] = rank;
                        }
                        saveRecord(-1);
                        // The offscreen buffer is released before the results state, which loads
                        // its own sprites.
                        bufferImage = null;
                        bufferGraphics = null;
                        setState(6);
                        return;
                    }
                    // A nextLevel result of -1 pins level at 11. At 11 or above level is not
                    // advanced.
                    if (level < 11) {
                        level = nextLevel(level);
                        if (level != -1) {
                            if (gameMode == 1) {
                                continueLevel = level;
                                if (level > highestLevel) {
                                    highestLevel = level;
                                }
                            }
                        } else {
                            level = 11;
                        }
                    }
                    saveRecord(-1);
                    setPaused(false);
                    // Screen 10 is chosen when the next level has a cutscene, otherwise screen 11;
                    // both are changed on parent.
                    if (!hasCutscene(level)) {
                        target = parent;
                        screen = 11;
                        break;
                    }
                    bufferImage = null;
                    bufferGraphics = null;
                    target = parent;
                    screen = 10;
                    break;
                }
                bufferImage = null;
                bufferGraphics = null;
                setState(5);
                return;
            case 5:
                // The results sprite in sprites[32] is loaded only once and kept for later visits;
                // state 6 does the same.
                if (sprites[32] == null) {
                    sprites[32] = Sprite.load("/results.uspac", "/results01icons.png");
                }
                if (soundFiles[8] != "") {
                    loadSound(soundFiles[8], getMimeType(8), 8);
                }
                prepareResults();
                showResults(false);
                leftSoftKey = okLabel;
                rightSoftKey = null;
                return;
            case 6:
                if (sprites[32] == null) {
                    sprites[32] = Sprite.load("/results.uspac", "/results01icons.png");
                }
                if (soundFiles[8] != "") {
                    loadSound(soundFiles[8], getMimeType(8), 8);
                }
                prepareResults();
                // True here marks the results reached from the final-level path in state 4; state
                // 5 passes false.
                showResults(true);
                leftSoftKey = okLabel;
                rightSoftKey = null;
                return;
            case 7:
                leftSoftKey = okLabel;
                rightSoftKey = null;
                return;
            case 8:
                leftSoftKey = okLabel;
                rightSoftKey = null;
                return;
            case 9:
                resetCursor(0);
                leftSoftKey = okLabel;
                rightSoftKey = backLabel;
                return;
            case 10:
            case 12:
                leftSoftKey = okLabel;
                rightSoftKey = null;
            // States 10 and 12 fall through into default, which only returns after the soft keys
            // are set.
            default:
                return;
            case 11:
                prepareEnding();
                leftSoftKey = okLabel;
                rightSoftKey = null;
                return;
            case 13:
                // Cancel goes to screen 2. Confirm without a new record stores entrySlot as
                // selectedSlot and goes to screen 3. Leaving without confirming goes to screen 5.
                // A new record goes to screen 5 when onlineRanking is on, after storing
                // rankingSlot and saving; otherwise the name is submitted and the screen is 3.
                if (!isCancelled()) {
                    if (isConfirmed()) {
                        if (isNewRecord()) {
                            if (onlineRanking) {
                                rankingSlot = entrySlot;
                                saveRecord(-1);
                                target = parent;
                                screen = 5;
                                break;
                            }
                            submitName(nameChars, entrySlot);
                            target = parent;
                            screen = 3;
                            break;
                        }
                        selectedSlot = entrySlot;
                        target = parent;
                        screen = 3;
                        break;
                    }
                    screen = 5;
                    target = parent;
                    break;
                }
                target = parent;
                screen = 2;
                break;
        }
        // Reached only through a break, and every break path has set both target and screen.
        target.changeScreen(screen);
    }
}
