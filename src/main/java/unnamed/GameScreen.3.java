/*
 * A game canvas that holds most game and level state in public fields and reaches a second
 * GameScreen through parent for much of its logic. buildMenu and showLabels assemble menu sprites,
 * prompts and alerts from numbered character blocks and the menuLabels table. handleCommand and
 * changeState react to commands and to moves from a previous state to a new one by queueing
 * resource ids, clearing groups and resetting items. scroll, resetLevel and checkEvent move a
 * fixed-point scroll position through a ring buffer of tile columns and a flat event table. The
 * combat methods scale values by upgrades, and applyHit can drive setMoveMode, setFormation and
 * setAiMode in turn, so parent must be set before any of them runs.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The canvas is also a Runnable and a media PlayerListener, so some fields may be touched from
 * more than one thread.
 */
public final class GameScreen extends GameCanvas implements Renderable, Runnable, PlayerListener {

    public transient boolean paused;
    /**
     * Volatile, so a write made on one thread is seen by the others without extra locking.
     */
    private volatile int state;
    public short[] attackPower;    // used while deathCount is not 11
    public short[] attackPowerAlt; // used when deathCount is 11
    /**
     * Upper caps: pickWeapon caps weaponAmmo[weaponType] here, and addGauge caps gaugeA at index 6
     * and gaugeB at index 7.
     */
    public short[] maxValues;
    /**
     * Unscaled values that getPower reads by index before it applies upgrade boosts and halving.
     */
    public short[] basePower;
    /**
     * Indexed labels: 0 to 6 feed sounds and item picks, 9 to 26 are shown as a group, and 27 and
     * 28 are chosen by difficulty in showLabels.
     */
    public String[] menuLabels;
    private int frameCount;
    private Player[] players;
    private long elapsedTicks;
    private long startTime;
    private char[][] textLines;
    private int delay;
    private long elapsedMillis;
    private boolean active;
    private StringBuffer inputBuffer;
    private int menuCursor;
    private Vector pendingEvents;
    private Object lock;
    private boolean animating;
    private int[] bestTimes;
    private int activeKeyIndex;
    private int itemTotal;
    private int count;
    private boolean moveFlag;
    private int animStep;
    private int cursorY;
    private int lives;
    private int currentSlot;
    private int dashTime;
    private int animTick;
    private int baseTime;
    /**
     * Counts up by one on each return to state 9 from states 10 or 11, and once it reaches 15 it
     * is replaced by 16 plus Sprite.randomUpTo(15).
     */
    private int bulletCount;
    /**
     * Lets the first clear in game mode 0 skip the bulletCount step; it is only ever set to true
     * here.
     */
    private boolean firstClearDone;
    private int[] fxTable;
    private int fxIndex;
    private int cameraZoom;
    /**
     * Slot 6 is loaded on entry to states 10 and 11 and set to null on return to state 9.
     */
    public Sprite[] sprites;
    public int cameraTick;
    public int cameraX;
    public int cameraY;
    public int chapter;
    public char[][] helpLines;
    public int moveCooldown;
    public int heroX;
    public int screenId;
    public int scrollX;
    public boolean alerted;
    public Image backgroundImage2;
    public char[] backButton;
    public char[] infoChars;
    public char[] confirmChars;
    public int gems;
    public boolean forceRedraw;
    public int yOffset;
    public int selectedStage;
    public int bonusTotal;
    public int[] dropRates;
    public int activeItem;
    public boolean introActive;
    public Sprite[] enemies;
    public int[] dropTable;
    public int gameMode;
    public int deathCount;
    public int scrollPos;
    public int targetX;
    public int targetY;
    public int heroState;
    public int heroFrame;
    public int heroDir;
    public int ambientTimer;
    public int cellCount;
    public int heroSpeed;
    public int scoreBonus;
    public boolean dragging;
    public int bonusA;
    public int bonusB;
    public int spriteCount;
    public Sprite[] actors;
    public Graphics graphics;
    public int tileColumn;
    /**
     * Sub-tile scroll remainder; scroll keeps it below 12 << 12 in size and turns whole tiles into
     * tileShift.
     */
    public int tileOffset;
    public int tileShift;
    /**
     * Ring-buffer start, in steps of 12 per tile, always brought back into 0 up to bufferTiles *
     * 12 - 1.
     */
    public int bufferStart;
    public int bufferTiles;
    public int stageBonus;
    public int upgradeLevel;
    public byte[] levelData;
    public short[] laneIds;
    public int lowerLayerMode;
    public int upperLayerMode;
    public byte[] tileFlags;
    public int eventIndex;
    public int eventCount;
    /**
     * Flat event table read five ints at a time by checkEvent from eventIndex onward.
     */
    public int[] events;
    public int eventType;
    public int eventStart;
    public int eventLead;
    public int eventParam;
    public int eventCounter;
    public int eventValue;
    public int eventReset;
    public boolean musicEnabled;
    public int aimTarget;
    public int levelValue;
    public boolean noDamage;
    public boolean stageCleared;
    public int cameraX4;
    public int bannerTime;
    public int layerCount;
    public boolean blocked;
    public boolean warningShown;
    public boolean timeUp;
    public boolean gameStarted;
    public int ceilingHits;
    public int heroY;
    public int weaponType;
    public int weaponSwitches;
    public boolean retreating;
    public int heroHeight;
    public Sprite[] effects;
    public boolean crouching;
    public boolean advancing;
    public boolean charged;
    public int aiMode;
    public int aiTimer;
    public int armorValue;
    public int recoverTime;
    public int moveTimer;
    public int ammoCurrent;
    public int aiMode2;
    public int formationSlot;
    public int formationWidth;
    public int formationOffset;
    public int formationSize;
    public int formationDepth;
    public int linkState;
    /**
     * Ammo per weapon type; zero or less marks a type that pickWeapon may switch to.
     */
    public int[] weaponAmmo;
    public int gaugeA;
    public int shotsFired;
    public int gaugeB;
    public boolean bonusEarned;
    public int difficultyLevel;
    /**
     * Most combat and AI methods act on this instance rather than on this, so it must be non-null
     * before they are called.
     */
    public GameScreen parent;
    public char[] currentText;
    public char[] caption;

    /**
     * Builds the sprite for a menu kind: kinds 16 and 50 give a message with a back button and
     * queued text lines, kinds 17 and 18 give a three-line prompt, and any other kind returns
     * null.
     */
    public final Sprite buildMenu(int kind, int singlePlayer) {
        char[][] options;
        switch (kind) {
            case 16:
            case 50:
                // The message must be built before the queueText calls, because they add lines to
                // the same kind and finishBuild then closes it.
                buildMessage(kind, 1, Sprite.getCharBlock(36), infoChars, -2, backButton, singlePlayer);

                queueText(kind, 0, Sprite.getCharBlock(52), (char[][]) null, 17);
                queueText(kind, 1, Sprite.getCharBlock(51), (char[][]) null, 18);

                // Only kind 16 gets a third line; kind 50 shows just two.
                if (kind == 16) {
                    queueText(kind, 2, Sprite.getCharBlock(65634), (char[][]) null, 19);
                }

                return finishBuild();

            case 18:
                // The second option is the literal "~1", kept as it stands.
                options = new char[][]{(char[]) confirmChars, "~1".toCharArray()};
                String line1 = new StringBuffer().append(new String(loadChars(57))).append("\n").toString();
                // Lines are joined in the order 57, 59, 58, each followed by a newline except the
                // last.
                String line2 = new StringBuffer().append(line1).append(new String(loadChars(59))).append("\n").toString();
                return createPrompt(kind, 512, 51, new StringBuffer().append(line2).append(new String(loadChars(58))).toString().toCharArray(), options, singlePlayer);

            case 17:
                // Same three-line layout as kind 18, from blocks 53, 54 and 55, but with no
                // options passed.
                String line1_ = new StringBuffer().append("").append(new String(loadChars(53))).append("\n").toString();
                String line2_ = new StringBuffer().append(line1_).append(new String(loadChars(54))).append("\n").toString();
                return createPrompt(kind, 512, 52, new StringBuffer().append(line2_).append(new String(loadChars(55))).toString().toCharArray(), (char[][]) null, singlePlayer);
        }

        return null;
    }

    /**
     * Commands 21 and 4 do nothing, 3 resets item 5, and 5 resumes or resets item 6. Every other
     * command reaches onEvent only while an upgrade is pending.
     */
    public final void handleCommand(int command) {
        switch (command) {
            case 21:
            case 4:
                break;
            case 3:
                resetItem(5);
                return;
            case 5:
                // When not upgraded, the game resumes and item 6 is left alone; otherwise players
                // restart and sound 0 plays, if entry 0 exists, before item 6 is reset.
                if (isNotUpgraded()) {
                    resumeGame();
                } else {
                    if (menuLabels[0] != "") {
                        if (hasEntry(0)) {
                            restartPlayers();
                            playSound(0, 0);
                        }
                    }

                    resetItem(6);
                    return;
                }
                break;
            default:
                if (hasPendingUpgrade()) {
                    onEvent(command);
                    return;
                }

                break;
        }
    }

    /**
     * Runs the work for moving from previous to newState. Cases 10 and 11 break out to the shared
     * tail that refreshes item 0 and clears the text; every other case returns on its own.
     */
    private void changeState(int previous, int newState) {
        switch (newState) {
            // State 1 queues fifteen resource ids, always in this order.
            case 1:
                enqueue(17);
                enqueue(13);
                enqueue(5);
                enqueue(1);
                enqueue(15);
                enqueue(14);
                enqueue(0);
                enqueue(16);
                enqueue(10);
                enqueue(2);
                enqueue(3);
                enqueue(6);
                enqueue(7);
                enqueue(8);
                enqueue(9);
                return;

            case 2:
            case 3:
            case 4:
            case 5:
                // Leaving any of the play states 8 to 11 frees level data, enemies, drop tables
                // and best times before the GC hint, so menus do not hold them.
                if (previous == 8 || previous == 9 || previous == 10 || previous == 11) {
                    Sprite.clearCharBlock(2);
                    releaseResources(true);
                    enemies = null;
                    dropTable = null;
                    bestTimes = null;
                    resetState2();
                    System.gc();
                }
                currentText = null;
                caption = null;
                fxIndex = 0;
                fxTable = null;
                // Id 18 is queued both first and last in this batch.
                enqueue(18);
                enqueue(3);
                enqueue(6);
                enqueue(7);
                enqueue(8);
                enqueue(9);
                enqueue(18);
                restartPlayers();
                backgroundImage2 = null;
                return;

            case 6:
                // Coming from 5 or 4, only the sound plays; no later branch matches those values,
                // so the case then returns.
                if (previous == 5 || previous == 4) {
                    playSound(0, 0);
                }
                if (previous == 7) {
                    resetItem(6);
                    return;
                }
                if (previous == 2) {
                    playSound(0, 0);
                    resetItem(6);
                    return;
                }
                if (previous == 1) {
                    // Slot 0 is restored when not networked, or when networked with
                    // Sprite.getCount() at -1 and multiplayer not ready.
                    if (((isNetworked() && Sprite.getCount() == -1) && !isMultiplayerReady()) || (!isNetworked())) {
                        restoreSlot(0);
                    }
                    if (isNetworked() && Sprite.getCount() == -1) {
                        resetItem(0);
                    } else {
                        resetItem(1);
                    }
                    return;
                }
                if (previous == 12) {
                    if (menuLabels[0] != "") {
                        playSound(0, 0);
                    }
                    resetItem(7);
                    return;
                }
                if (previous == 13) {
                    resetItem(1);
                    return;
                }
                if (previous == 14) {
                    // The value of cameraZoom is used directly as the item id to reset.
                    resetItem(cameraZoom);
                    return;
                }
                return;

            case 7:
                // With no pending upgrade item 24 is reset; with one, linkState 2 selects item 51
                // and starts selectedStage, and any other linkState only resets item 51.
                if (!hasPendingUpgrade()) {
                    resetItem(24);
                    return;
                }
                if (linkState != 2) {
                    resetItem(51);
                    return;
                }
                selectItem(51);
                startStage(selectedStage);
                return;

            case 8:
                if (previous == 9 || previous == 10 || previous == 11) {
                    // Results are stored only when leaving state 9; states 10 and 11 go straight
                    // to item 47.
                    if (previous == 9) {
                        storeResults();
                    }
                    resetItem(47);
                }
                return;

            case 9:
                if (previous == 10) {
                    // From state 10, bulletCount steps and timers reset with false; for example
                    // bulletCount 14 becomes 15, and 15 becomes 16 plus Sprite.randomUpTo(15).
                    selectActiveItem();
                    sprites[6] = null;
                    // the first clear in game mode 0 leaves the bullet count unchanged
                    if (gameMode == 0 && !firstClearDone) {
                        firstClearDone = true;
                    } else {
                        bulletCount = (bulletCount >= 15) ? (16 + Sprite.randomUpTo(15)) : (bulletCount + 1);
                    }
                    resetTimers(false);
                    return;
                }
                if (previous == 11) {
                    // From state 11 the count always steps, even before the first clear, and
                    // timers reset with true.
                    selectActiveItem();
                    sprites[6] = null;
                    bulletCount = (bulletCount >= 15) ? (16 + Sprite.randomUpTo(15)) : (bulletCount + 1);
                    resetTimers(true);
                    return;
                }
                if (previous == 8) {
                    // A pending forceRedraw skips the item pick once; the flag is cleared before
                    // enterState(screenId) runs.
                    if (!forceRedraw) {
                        selectActiveItem();
                    }
                    forceRedraw = false;
                    enterState(screenId);
                }
                return;

            case 10:
                // A return from the pause state 8 skips setup, so the level stays as it was; any
                // other entry rebuilds it and queues its resources.
                if (previous != 8) {
                    resetState2();
                    decayLevel();
                    if (previous == 6) {
                        releaseAll();
                    }
                    enqueue(12);
                    enqueue(19);
                    enqueue(22);
                    enqueue(23);
                    enqueue(24);
                    enqueue(25);
                    enqueue(26);
                    enqueue(27);
                    enqueue(29);
                    enqueue(30);
                    enqueue(31);
                    enqueue(28);
                    enqueue(32);
                    enqueue(33);
                    enqueue(34);
                    enqueue(35);
                    enqueue(36);
                    enqueue(37);
                    enqueue(20);
                    clearGroup(0);
                    clearGroup(2);
                    clearGroup(3);
                    enqueue(4);
                    enqueue(18);
                }
                // Loaded only when missing, so coming back from state 8 keeps the sprite that is
                // already there.
                if (sprites[6] == null) {
                    sprites[6] = Sprite.load("?229?", "?314?,?315?");
                }
                break;

            case 11:
                if (previous != 8) {
                    resetState2();
                    decayLevel();
                    if (previous == 6) {
                        releaseAll();
                    }
                    clearGroup(0);
                    clearGroup(1);
                    clearGroup(2);
                    clearGroup(3);
                    enqueue(4);
                }
                if (sprites[6] == null) {
                    sprites[6] = Sprite.load("?229?", "?314?,?315?");
                }
                // Unlike state 10, these ids are queued on every entry, including a return from
                // state 8.
                enqueue(12);
                enqueue(22);
                enqueue(32);
                enqueue(33);
                enqueue(34);
                enqueue(35);
                enqueue(36);
                enqueue(37);
                enqueue(18);
                break;

            case 12:
            // States 12 and 13 queue the same batch, and refresh item 0 only while label 0 passes
            // the check.
            case 13:
                enqueue(0);
                enqueue(3);
                enqueue(6);
                enqueue(7);
                enqueue(8);
                enqueue(9);
                enqueue(18);
                if (menuLabels[0] != "") {
                    refreshItem(0);
                }
                return;

            case 14:
                resetItem(2);
                return;

            default:
                return;
        }
        // Reached only by states 10 and 11, which break out of the switch instead of returning.
        refreshItem(0);
        currentText = null;
        caption = null;
    }

    /**
     * Polls the first three effects and acts only on one whose animation has finished, using its
     * last frame to choose the next display value. effects must hold at least three non-null
     * sprites.
     */
    public final void updateEffects() {
        for (int i = 0; i < 3; i++) {
            if (effects[i].isAnimationDone()) {
                int frame = effects[i].getFrame();
                if (i == 0) {
                    // Effect 0 finishing on frame 3 also puts the movement into mode 2 with a
                    // timer of 4.
                    if (frame == 1) {
                        setDisplayValue(0, 2);
                    } else if (frame == 3) {
                        setDisplayValue(0, 0);
                        setMoveMode(2, 4);
                    }
                } else if (i == 1) {
                    if (frame == 5) {
                        setDisplayValue(1, 6);
                    }
                } else if (i == 2) {
                    // Effect 2 ending on frame 8, 9 or 10 goes to display 11, and once that ends
                    // on frame 11 it goes to display 7 with movement mode 2.
                    if (frame == 8 || frame == 9 || frame == 10) {
                        setDisplayValue(2, 11);
                    } else if (frame == 11) {
                        setDisplayValue(2, 7);
                        setMoveMode(2, 4);
                    }
                }
            }
        }
    }

    /**
     * Reads basePower[index] from this instance but tests upgrades on parent. Each boost adds
     * half, cut down by integer division, and the 6 and 8 values are halved on the last in a row.
     * For example index 6 with base 21 and upgrade 6 gives 21 + 105 / 10 = 31, then 15 when
     * halved.
     */
    public final int getPower(int index) {
        int value = basePower[index];
        if (index == 0 && parent.hasUpgrade(2)) {
            value += value * 5 / 10;
        }
        if ((index == 6 || index == 2) && parent.hasUpgrade(6)) {
            value += value * 5 / 10;
        }
        if (parent.isLastInRow(parent.deathCount) && (index == 6 || index == 8)) {
            return value / 2;
        }
        return value;
    }

    /**
     * Uses the same boosts as getPower but never halves, then passes the result to addScore.
     */
    public final void addScaledScore(int amount, int index) {
        if (index == 0 && parent.hasUpgrade(2)) {
            amount += amount * 5 / 10;
        }
        if ((index == 6 || index == 2) && parent.hasUpgrade(6)) {
            amount += amount * 5 / 10;
        }
        addScore(amount);
    }

    /**
     * Upgrade 3 adds half again, then the amount goes to gaugeA or gaugeB according to
     * parent.usesAltGauge(). Only the upper cap is applied, so a negative amount can take a gauge
     * below zero.
     */
    public final void addGauge(int amount) {
        if (parent.hasUpgrade(3)) {
            amount += amount * 5 / 10;
        }
        if (!parent.usesAltGauge()) {
            gaugeA += amount;
            if (gaugeA > maxValues[6]) {
                gaugeA = maxValues[6];
                return;
            }
        } else {
            gaugeB += amount;
            if (gaugeB > maxValues[7]) {
                gaugeB = maxValues[7];
            }
        }
    }

    /**
     * Every call counts as a shot. The weapon switches only when the requested type is different
     * and has no ammo left; a type that still has ammo gets topped up without becoming current.
     */
    public final void pickWeapon(int weaponType) {
        shotsFired++;
        if (this.weaponType != weaponType && weaponAmmo[weaponType] <= 0) {
            this.weaponType = weaponType;
            weaponSwitches++;
        }
        short[] power;
        // A deathCount of 11 on parent picks the alternate table.
        if (parent.deathCount != 11) {
            power = this.attackPower;
        } else {
            power = attackPowerAlt;
        }
        short amount = power[weaponType];
        // A compound assignment, so the int result is cast back to short; for example 10 becomes
        // 15.
        if (parent.hasUpgrade(3)) {
            amount += amount * 5 / 10;
        }
        // A type with ammo is refilled up to its cap, for example 95 plus 15 with a cap of 100
        // gives 100. An empty type is set straight to the amount with no cap, and parent's
        // gaugeDecay is cleared.
        if (weaponAmmo[weaponType] > 0) {
            weaponAmmo[weaponType] += amount;
            if (weaponAmmo[weaponType] > maxValues[weaponType]) {
                weaponAmmo[weaponType] = maxValues[weaponType];
            }
        } else {
            weaponAmmo[weaponType] = amount;
            parent.gaugeDecay = 0;
        }
        // Tested on the current weapon, which may not be the one just refilled.
        if (this.weaponType != 1) {
            parent.spreadTimer = 0;
        }
    }

    /**
     * Stores the mode and, in modes 0 to 3, the timer. Mode 2 ends play for the parent's actors,
     * and mode 3 either shows a one-time warning or sets timeUp.
     */
    public final void setAiMode(int aiMode, int aiTimer) {
        this.aiMode = aiMode;
        switch (this.aiMode) {
            case 0:
                this.aiTimer = aiTimer;
                return;
            case 1:
                this.aiTimer = aiTimer;
                return;
            case 2:
                {
                    // Setting crouching here makes setMoveMode ignore every mode but 4 and makes
                    // applyHit reject hits from now on.
                    crouching = true;
                    GameScreen parent = this.parent;
                    int startX = this.parent.heroX;
                    for (int index = 0; index < parent.spriteCount; index++) {
                        // Only active actors whose state[29] is not zero get the action call.
                        if (parent.actors[index].isActive() && parent.actors[index].state[29] != 0) {
                            parent.actors[index].startAction(false, 6, 0, 0, 80);
                        }
                    }
                    // In alternate-gauge play the stage is marked cleared, and the bonus is given
                    // only while parent.noDamage is false.
                    if (this.parent.usesAltGauge()) {
                        if (!this.parent.noDamage) {
                            this.parent.bonusEarned = true;
                        }
                        this.parent.stageCleared = true;
                    }
                    this.parent.setAlertMode(false);
                    this.aiTimer = aiTimer;
                    return;
                }
            case 3:
                this.aiTimer = aiTimer;
                if (this.parent.gameMode == 1) {
                    // In game mode 1 the message is shown once, guarded by warningShown, and
                    // timeUp is not set; in any other mode timeUp is set.
                    if (!this.parent.warningShown) {
                        this.parent.warningShown = true;
                        this.parent.showMessage(Sprite.getCharBlock(131245), true);
                    }
                    break;
                }
                this.parent.timeUp = true;
                return;
            default:
                break;
        }
    }

    /**
     * The armorValue parameter picks a movement mode and is stored in the field of the same name.
     * While crouching only mode 4 gets through, so every other call is ignored until then.
     */
    public final void setMoveMode(int armorValue, int moveTimer) {
        if (!crouching || armorValue == 4) {
            this.armorValue = armorValue;
            switch (armorValue) {
                case 0:
                    retreating = false;
                    advancing = true;
                    this.moveTimer = 0;
                    // Mode 0 starts advancing and begins effect 1.
                    startEffect(1, 0, 20);
                    return;
                case 1:
                    advancing = false;
                    this.moveTimer = moveTimer;
                    break;
                case 2:
                    // Mode 2 changes only the timer and leaves both the advancing and retreating
                    // flags as they are.
                    this.moveTimer = moveTimer;
                    return;
                case 3:
                    {
                        retreating = true;
                        advancing = false;
                        this.moveTimer = 0;
                        // Rolls below 5 always give formation 0. For the higher rolls the
                        // low-health branch swaps formations 1 and 2: a roll of 6 gives formation
                        // 1 at low health and formation 2 otherwise.
                        int roll = Sprite.randomRange(0, 9);
                        int formation;
                        // at low health formation 1 is more likely than formation 2
                        if (parent.getHealth() <= toTwelfths(696320)) {
                            if (roll < 5) {
                                formation = 0;
                            } else if (roll >= 8) {
                                formation = 2;
                            } else {
                                formation = 1;
                            }
                        } else if (roll < 5) {
                            formation = 0;
                        } else if (roll < 8) {
                            formation = 2;
                        } else {
                            formation = 1;
                        }
                        setFormation(formation);
                        return;
                    }
                case 4:
                    // Mode 4 is the only mode accepted while crouching, and it sets a recovery
                    // time of 10.
                    advancing = false;
                    recoverTime = 10;
                    this.moveTimer = 0;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Sets formation fields from the mode and from getProgressPercent(), then shows one display
     * value. Mode -1 clears everything and returns without a display call, and unknown modes
     * change nothing but aiMode2.
     */
    public final void setFormation(int aiMode2) {
        this.aiMode2 = aiMode2;
        int progress = getProgressPercent();
        int slot;
        int value;
        switch (this.aiMode2) {
            case -1:
                formationSlot = -1;
                formationWidth = 0;
                formationOffset = 0;
                formationDepth = 0;
                formationSize = 0;
                return;
            case 0:
                {
                    // Mode 0 does not touch formationSlot, so it keeps its old value.
                    formationDepth = 3;
                    formationSize = formationDepth;
                    int width;
                    // The width is 6 up to progress 4, and 3 above it.
                    if (progress <= 4) {
                        width = 6;
                    } else {
                        width = 3;
                    }
                    slot = 0;
                    value = 1;
                    formationWidth = width;
                    formationOffset = 0;
                    break;
                }
            case 1:
                {
                    formationSlot = 0;
                    formationWidth = 0;
                    formationOffset = 0;
                    int depth;
                    // The depth rises with progress: up to 2 gives 3, 3 or 4 gives 5, and above 4
                    // gives 8.
                    if (progress > 2) {
                        if (progress > 4) {
                            depth = 8;
                        } else {
                            depth = 5;
                        }
                    } else {
                        depth = 3;
                    }
                    slot = 1;
                    value = 5;
                    formationDepth = depth;
                    formationSize = formationDepth;
                    break;
                }
            case 2:
                // Mode 2 sets no formation fields and only chooses the display value: up to 2
                // gives 8, 3 or 4 gives 9, and above 4 gives 10.
                if (progress > 2) {
                    if (progress <= 4) {
                        value = 9;
                        slot = 2;
                        break;
                    }
                    value = 10;
                    slot = 2;
                    break;
                }
                slot = 2;
                value = 8;
                break;
            default:
                return;
        }
        setDisplayValue(slot, value);
    }

    /**
     * Moves the scroll by a signed delta and redraws only the tile columns that entered the ring
     * buffer.
     */
    public final void scroll(int delta) {
        tileOffset += delta;
        // Integer division truncates toward zero, so only whole tiles count. For example offset
        // 49000 plus 500 is 49500, which gives a shift of 1 and leaves 348. A small negative
        // offset stays negative, because Java % keeps the sign.
        tileShift = tileOffset / (12 << 12);
        if (tileShift != 0) {
            tileOffset %= 12 << 12;
        }
        scrollPos += delta;
        // The target row is clamped so it never goes below 0.
        int row = toTileIndex(scrollPos) - 24;
        if (row < 0) {
            row = 0;
        }
        scrollTo(row, false);
        // redraw the columns that scrolled into the tile buffer
        if (tileShift != 0) {
            int offsetX = toTwelfths(24);
            int column;
            int start;
            if (tileShift > 0) {
                // Forward: the new column is the last one the buffer covers. It is drawn at the
                // old start, and the start then moves past it.
                column = tileColumn + (bufferTiles - 1);
                start = this.bufferStart;
                this.bufferStart += tileShift * 12;
                // Adding the buffer length before % keeps the result non-negative after a backward
                // step. For example 20 tiles, start 0 and shift -1 give (-12 + 240) % 240 = 228.
                this.bufferStart = (this.bufferStart + bufferTiles * 12) % (bufferTiles * 12);
            } else {
                // Backward: the start moves back first and the new left column is drawn at the new
                // start.
                column = tileColumn - 2;
                this.bufferStart += tileShift * 12;
                this.bufferStart = (this.bufferStart + bufferTiles * 12) % (bufferTiles * 12);
                start = this.bufferStart;
            }
            // Layers 0 and 1 are drawn with the horizontal offset and layers 2 and 3 without it.
            // Each pair is skipped when its layer mode is 1 or the column is negative.
            if (upperLayerMode != 1 && column >= 0) {
                drawScreen(graphics, 0, column, 1, Math.abs(tileShift), 14, start, offsetX, 0);
                drawScreen(graphics, 1, column, 1, Math.abs(tileShift), 14, start, offsetX, 0);
            }
            if (lowerLayerMode != 1 && column >= 0) {
                drawScreen(graphics, 2, column, 1, Math.abs(tileShift), 14, start, 0, 0);
                drawScreen(graphics, 3, column, 1, Math.abs(tileShift), 14, start, 0, 0);
            }
            // The column is advanced only after drawing, because the draw positions above depend
            // on its old value.
            tileColumn += tileShift;
            tileShift = 0;
        }
    }

    /**
     * Rebuilds the whole view from the current scrollPos after a restart: camera, event position,
     * tile buffer, objects and layers.
     */
    public final void resetLevel() {
        int i = 0;
        introActive = false;
        ambientTimer = 0;
        placeCamera(getCellIndex(), isMirrored(), true);
        // Steps through parent.events five ints at a time. There is no break, so eventIndex ends
        // on the last entry whose position lies beyond scrollPos.
        for (; i < parent.events.length; i += 5) {
            if (scrollPos < toFixed(parent.events[i + 1])) {
                parent.eventIndex = i;
            }
        }
        int tileSize = 12 << 12;
        // Same tile size as scroll; the column and the remainder are taken straight from the
        // absolute position.
        tileOffset = scrollPos % tileSize;
        tileColumn = scrollPos / tileSize;
        int row = toTileIndex(scrollPos) - 24;
        if (row < 0) {
            row = 0;
        }
        scrollTo(row, true);
        buildScreen(false);
        spawnObjects();
        refreshLayers();
        // Ambient starts only in game mode 1 when deathCount is a multiple of 4.
        if (gameMode == 1 && deathCount % 4 == 0) {
            startAmbient();
        }
    }

    /**
     * Returns how far the scroll may move this step. When it reaches the next event it loads that
     * event and shortens delta to end exactly on it. For example scrollPos 1000, delta 300 and an
     * event at 1200 give 300 - (1300 - 1200) = 200.
     */
    public final int checkEvent(int delta) {
        if (eventIndex < eventCount * 5) {
            // Crossing this point ends the intro on parent and starts ambient under the same rule
            // as resetLevel.
            if (parent.introActive && scrollPos + delta > toFixed(648)) {
                parent.introShown = false;
                parent.introActive = false;
                if (gameMode == 1 && deathCount % 4 == 0) {
                    parent.startAmbient();
                }
                parent.introIndex = -1;
            }
            // each event takes five entries: type, position, lead, parameter, value
            if (scrollPos + delta >= toFixed(events[eventIndex + 1])) {
                // A type-2 entry is never loaded: the index moves by one instead of five and delta
                // is returned whole.
                if (events[eventIndex + 0] != 2) {
                    eventType = events[eventIndex + 0];
                    eventStart = toFixed(events[eventIndex + 1]);
                    // The lead point is clamped so it never goes below 0.
                    eventLead = eventStart - toFixed(events[eventIndex + 2]);
                    if (eventLead < 0) {
                        eventLead = 0;
                    }
                    eventParam = events[eventIndex + 3];
                    eventValue = events[eventIndex + 4];
                    // Counter and reset both start from the event value.
                    eventCounter = eventValue;
                    eventReset = eventValue;
                    paused = false;
                    eventIndex += 5;
                    return delta - (scrollPos + delta - eventStart);
                }
                eventIndex++;
            }
        }
        return delta;
    }

    /**
     * Item 2 is the default. Last in row takes item 6, and otherwise cell index 1, 2 or 3 maps to
     * items 3, 4 or 5. The sound plays only when an item was chosen and its entry exists.
     */
    public final void selectActiveItem() {
        activeItem = -1;
        if (menuLabels[2] != "") {
            activeItem = 2;
        }
        if ((isLastInRow(deathCount)) && (menuLabels[6] != "")) {
            activeItem = 6;
        } else if (getCellIndex() == 1 && (menuLabels[3] != "")) {
            activeItem = 3;
        } else if (getCellIndex() == 2 && (menuLabels[4] != "")) {
            activeItem = 4;
        } else if (getCellIndex() == 3 && (menuLabels[5] != "")) {
            activeItem = 5;
        }
        if (activeItem != -1) {
            if (hasEntry(activeItem)) {
                restartPlayers();
                playSound(activeItem, 0);
            }
        }
    }

    /**
     * Shows alerts for one label group; each shown label is padded to its MIME type first.
     */
    private void showLabels(int kind) {
        switch (kind) {
            case 1:
                // Each of these loops covers a single index, 1 here and 0 below, and skips labels
                // whose entry already exists.
                for (int index = 1; index < 2; index++) {
                    if (menuLabels[index] != "" && !(hasEntry(index))) {
                        padNumber(menuLabels[index], getMimeType(index), index);
                        showAlert(index, 1);
                    }
                }
                break;

            case 0:
                for (int index = 0; index < 1; index++) {
                    if (menuLabels[index] != "" && !(hasEntry(index))) {
                        padNumber(menuLabels[index], getMimeType(index), index);
                        showAlert(index, 1);
                    }
                }
                break;

            case 3:
                {
                    // Labels 9 to 26 are shown whether or not their entries exist.
                    for (int i = 9; i < 27; i++) {
                        if (menuLabels[i] != "") {
                            padNumber(menuLabels[i], getMimeType(i), i);
                            showAlert(i, 1);
                        }
                    }
                    int i;
                    // Label 28 replaces 27 on difficulty 1 when it is set. If neither is available
                    // the method returns without a last alert.
                    if (difficultyLevel == 1 && (menuLabels[28] != "")) {
                        padNumber(menuLabels[28], getMimeType(28), 28);
                        i = 28;
                    } else if (menuLabels[27] != "") {
                        padNumber(menuLabels[27], getMimeType(27), 27);
                        i = 27;
                    } else {
                        return;
                    }

                    showAlert(i, 1);
                    break;
                }

            case 2:
                {
                    // Picks the same item as selectActiveItem, but shows its alert with -1 instead
                    // of 1.
                    int i = -1;
                    if (menuLabels[2] != "")
                        i = 2;
                    if ((isLastInRow(deathCount)) && (menuLabels[6] != "")) {
                        i = 6;
                    } else if (getCellIndex() == 1 && (menuLabels[3] != "")) {
                        i = 3;
                    } else if (getCellIndex() == 2 && (menuLabels[4] != "")) {
                        i = 4;
                    } else if (getCellIndex() == 3 && (menuLabels[5] != "")) {
                        i = 5;
                    }
                    if (i != -1) {
                        padNumber(menuLabels[i], getMimeType(i), i);
                        showAlert(i, -1);
                    }
                    break;
                }

        }
    }

    /**
     * Reports whether a threat lies in the current aim window. Door sprites on parent are checked
     * first, then collision, then a rope position on parent for the last in a row. With isFinished
     * the first candidate found counts at once, with no angle test. cursorY is set only on some
     * rope paths.
     */
    public final boolean isThreatNear(boolean isFinished) {
        for (int index = 0; index < parent.activeSprites; index++) {
            // Sprites whose state[55] is 1 are never counted.
            if (parent.doorSprites[index] != null && parent.doorSprites[index].isActive() && parent.doorSprites[index].state[55] != 1) {
                if (isFinished) {
                    return true;
                }
                int angle = fixedAngle(parent.doorSprites[index].state[14] - cameraX4, parent.doorSprites[index].state[15] - bannerTime);
                // the angle window depends on the aim direction
                if (aimTarget != 0
                        ? aimTarget != 4
                                ? gameStarted
                                        ? 0 <= angle && angle < 4825 || 20908 < angle && angle <= 25735
                                        : 8041 < angle && angle < 17692
                                : 17692 < angle && angle < 20908
                        : 4825 < angle && angle < 8041) {
                    return true;
                }
            }
        }

        // A collision returns true at once and leaves cursorY unchanged; the rope checks run only
        // when there is no collision.
        if (!checkCollision(false)) {
            cursorY = 0;
            if (parent.isLastInRow(parent.deathCount) && !crouching) {
                if (isFinished) {
                    return true;
                }
                // deathCount 4 to 7 gives a quotient of 1, which counts as a threat with no angle
                // test.
                if ((parent.deathCount / 4) == 1) {
                    cursorY = 640;
                    return true;
                }
                int angle = fixedAngle(parent.ropeCount - cameraX4, parent.vineCount - bannerTime);
                // The two vertical windows also set cursorY, to 10 or to 640.
                if (4825 < angle && angle < 8041) {
                    cursorY = 10;
                    return true;
                }
                if (17692 < angle && angle < 20908) {
                    cursorY = 640;
                    return true;
                }
                // A hit when cameraX4 lies strictly inside ropeCount plus or minus half of
                // waterCount.
                if ((parent.ropeCount - parent.waterCount / 2 < cameraX4) && (parent.ropeCount + parent.waterCount / 2 > cameraX4)) {
                    return true;
                }
                // The last windows depend on gameStarted, as in the door-sprite test.
                if (gameStarted) {
                    if ((0 <= angle && angle < 4825)) {
                        return true;
                    }
                    if ((20908 < angle)) {
                        if ((angle > 25735)) {
                            return false;
                        }
                        return true;
                    }
                } else if (8041 < angle && angle < 17692) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns false and changes nothing when parent is blocked, when crouching, or when the
     * attacker is in state 3, 4, 6 or 7 and setFlagBit(63, false) returns false. setFlagBit is
     * called only for those states. Any other hit returns true, even when no ammo is taken.
     */
    public final boolean applyHit(int damage, Sprite attacker) {
        if (parent.blocked || crouching || (attacker != null && (attacker.getState() == 3 || attacker.getState() == 4 || attacker.getState() == 6 || attacker.getState() == 7) && !(attacker.setFlagBit(63, false)))) {
            return false;
        }

        // Damage is taken only when itemTotal is 2, and never while parent is in move mode 3 with
        // formation 1.
        if (itemTotal == 2 && !(parent.armorValue == 3 && parent.aiMode2 == 1)) {
            parent.ammoCurrent -= damage;
            // The burst fires once, the first time progress is 4 or below; charged then blocks it
            // from firing again.
            if (parent.charged == false && parent.getProgressPercent() <= 4) {
                parent.charged = true;
                // + binds tighter than >>, so heroY + heroHeight is summed before the shift. The
                // burst is sent two parent levels up.
                parent.parent.emitBurst(18, (parent.ceilingHits >> 12) - 8, (parent.heroY + parent.heroHeight >> 12) - 36, toTwelfths(111), toTwelfths(77), 8);
            }

            // The value is clamped, for example 5 - 8 gives 0. Then displays reset, move mode 4
            // runs before aiMode 2 sets crouching, and the formation is cleared.
            if (parent.ammoCurrent <= 0) {
                parent.ammoCurrent = 0;
                parent.setDisplayValue(0, 0);
                parent.setDisplayValue(1, 4);
                parent.setDisplayValue(2, 7);
                parent.setMoveMode(4, 0);
                parent.setFormation(-1);
                parent.setAiMode(2, 1);
            }
        }
        return true;
    }

}
