/*
 * GameScreen is a game canvas that turns soft-key commands into screen changes and service calls,
 * and sets up the object pools, speed and starting offsets for a round. handleCommand reads the
 * current screen index and only acts on screens 6, 7 and 8, telling commands apart by id and by
 * which label array the pressed key carries. initRound picks a mode from its arguments, rebuilds
 * every pool, and then reads the level tables and sprites through the `screen` field. That field,
 * with its sprites, startCoords and nivelDades arrays, must be set before initRound is called with
 * arguments that resolve to a mode.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Most state is public and initRound writes part of it through the `screen` reference rather than
 * through this, so which instance a field change lands on depends on what `screen` points to.
 */
public final class GameScreen extends GameCanvas implements Renderable, Runnable, PlayerListener {

    /**
     * initRound reads only element 0 of nivelDades and nivelDades2, while nivelDades3 is indexed
     * level * 4 + mode, so it needs four entries per level.
     */
    public short[] nivelDades;
    public short[] nivelDades2;
    public short[] nivelDades3;
    private int counter;
    private int timer;
    private int activeMode;
    private int phase;
    private int step;
    private int delay;
    private int offset;
    private int frameIndex;
    private int pendingValue;
    public Sprite[] sprites;
    public int selection;
    public char[] labelSubmit;
    public char[] labelBack;
    public char[] labelOk;
    public char[] labelYes;
    public char[] labelNo;
    public char[] labelClear;
    public char[] currentName;
    public int status;
    public int ticks;
    public int value;
    public int score;
    public int menuType;
    public int savedSelection;
    public int startOffset;
    public int baseOffset;
    public int itemCount;
    public int itemIndex;
    public int targetIndex;
    public int extraValue;
    public int totalOffset;
    public int gameMode;
    public boolean specialMode;
    public int playerCount;
    public Sprite[] effectPool;
    public Sprite[] itemPool;
    public Sprite[] playerPool;
    public Sprite[] bonusPool;
    public Graphics graphics;
    public int frameCounter;
    public short[] extraData;
    public int activeObjectCount;
    public Sprite[] activeObjects;
    public int bonusCount;
    public int lives;
    public int startHeight;
    public int startDistance;
    public int velocityX;
    public int velocityY;
    public int accel;
    public int bounce;
    public short[] startCoords;
    public int hitCount;
    public int missCount;
    public int comboCount;
    public int bestCombo;
    public int bonusPoints;
    public int penaltyPoints;
    public int roundTime;
    public int roundScore;
    public int roundBonus;
    public int ovalScale;
    public int[] flags;
    public int elapsed;
    public int streak;
    public int bestStreak;
    public int cellValue;
    public Sprite cursorSprite;
    public Sprite shadowSprite;
    public Sprite baseSprite;
    public Sprite[] markers;
    public boolean finished;
    public int currentSpeed;
    public int targetSpeed;
    public boolean useAccount;
    public Menu service;
    public Renderable callback;
    public int inputMode;
    public int effectCount;
    public int level;
    public char[] nameInput;
    public char[] passwordInput;
    public GameScreen screen;

    // Commands are told apart by their id and by the label array of the pressed soft key.
    public final void handleCommand(Sprite sprite, int i, Object obj) {
        // Screens 6 and 7 share the full command switch, screen 8 reacts only to command 47, and
        // every other screen ignores all commands.
        int state = getCurrentIndex();
        if (state != 6 && state != 7) {
            if (state == 8) {
                switch (i) {
                    case 47:
                        pollEvents();
                        return;
                    default:
                        break;
                }
            }
        } else {
            // The switch is labelled so inner cases can use `break commands` to leave both
            // switches at once, which ends the method with no screen change.
            commands: switch (i) {
                case 11:
                    showScreen(7);
                    return;
                case 13:
                    // Labels are compared by reference, so obj must be the very array stored in
                    // the label field; an equal copy does not match.
                    if (obj == labelYes) {
                        // Both soft keys are cleared with -1 before the URL from the application
                        // property is opened.
                        setLeftSoftKey(-1);
                        setRightSoftKey(-1);
                        openUrl(((MIDlet) AppContext.getInstance()).getAppProperty("UNITYGAMECATALOGURL"));
                        return;
                    }
                    break;
                case 20:
                    if (obj == labelYes) {
                        setOptionEnabled(false);
                    }
                    break;
                case 23:
                    if (obj == labelYes) {
                        showScreen(28);
                        return;
                    }
                    if (obj == labelNo) {
                        showScreen(6);
                        return;
                    }
                    break;
                case 24:
                    if (obj == labelOk) {
                        // An empty name is refused; control falls to the break and the screen
                        // stays as it is.
                        if (nameInput.length > 0) {
                            currentName = nameInput;
                            // The entered name is stored together with the current score before
                            // screen 15 is shown.
                            setInputName(currentName, score);
                            showScreen(15);
                            return;
                        }
                        break;
                    }
                    if (obj == labelClear) {
                        backspace();
                        return;
                    }
                    break;
                case 28:
                    if (obj == labelBack) {
                        if (menuType == 1) {
                            showScreen(25);
                            return;
                        }
                        showScreen(27);
                        return;
                    }
                    // Any other key on command 28 restores savedSelection when menuType is 1 and
                    // does nothing otherwise.
                    if (menuType == 1) {
                        selection = savedSelection;
                        return;
                    }
                    break;
                default:
                    // The remaining commands need the online service.
                    if (isConnected()) {
                        // Inner cases that end in a plain break leave the chosen screen here, and
                        // it is shown after the inner switch.
                        int nextScreen;
                        switch (i) {
                            case 30:
                                processCommand(i);
                                return;
                            case 31:
                                nextScreen = 3;
                                useAccount = false;
                                break;
                            case 32:
                                if (obj == labelOk) {
                                    int target;
                                    // List index 0 goes to screen 33 with useAccount left as it
                                    // was; any other index sets useAccount and goes to screen 3,
                                    // while command 31 clears it before going to screen 3.
                                    if (sprite.getSelectedIndex() == 0) {
                                        target = 33;
                                    } else {
                                        useAccount = true;
                                        target = 3;
                                    }
                                    showScreen(target);
                                    return;
                                }
                                break commands;
                            case 33:
                            case 34:
                                {
                                    if (obj == labelSubmit) {
                                        String password;
                                        // The password field is sent only when inputMode is 2;
                                        // otherwise null is passed with the name.
                                        if (inputMode == 2) {
                                            password = new String(passwordInput);
                                        } else {
                                            password = null;
                                        }
                                        service.submitText(new String(nameInput), password, callback);
                                        // The mode is set to the command id, 33 or 34, so the
                                        // submit can be told apart later.
                                        setMode(i);
                                        return;
                                    }
                                    if (obj != labelClear) {
                                        if (obj == labelBack) {
                                            nextScreen = 32;
                                            break;
                                        }
                                        break commands;
                                    }
                                    // Clear deletes from the second field only for command 34;
                                    // command 33 deletes from the name field.
                                    if (i == 34) {
                                        backspaceSecondField();
                                        return;
                                    }
                                    backspace();
                                    return;
                                }
                            case 38:
                                if (obj == labelOk) {
                                    // The rating counts down from the top of the list: index 0
                                    // gives 10 and index 3 gives 7.
                                    int rating = 10 - sprite.getSelectedIndex();
                                    clearInput();
                                    service.submitValue(rating, null, callback);
                                    setMode(38);
                                    return;
                                }
                                nextScreen = 43;
                                break;
                            case 51:
                                // Any key but Yes returns to screen 25; Yes sets mode 51 and
                                // queues the current score instead of changing screens.
                                if (obj != labelYes) {
                                    nextScreen = 25;
                                    break;
                                }
                                setMode(51);
                                queueState(score);
                                return;
                            default:
                                break commands;
                        }
                        showScreen(nextScreen);
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Starts a round; modeIndex and stage choose the mode, and extended pushes the start offset
     * further.
     */
    public final void initRound(int modeIndex, int stage, boolean extended) {
        specialMode = true;
        this.gameMode = -1;
        // gameMode equals modeIndex only when stage is 3 and modeIndex is 0 to 3; for example (2,
        // 3) gives mode 2, while (2, 1) or (5, 3) give -1 and clear specialMode.
        if (modeIndex == 0 && stage == 3) {
            this.gameMode = 0;
        } else if (modeIndex == 1 && stage == 3) {
            this.gameMode = 1;
        } else if (modeIndex == 2 && stage == 3) {
            this.gameMode = 2;
        } else if (modeIndex == 3 && stage == 3) {
            this.gameMode = 3;
        } else {
            specialMode = false;
        }
        effectCount = 0;
        // Every call allocates fresh pools of 30, 4, 8 and 40 sprites and resets their counters,
        // so objects from an earlier round are dropped rather than reused.
        effectPool = new Sprite[30];
        for (int i = 0; i < 30; i++) {
            effectPool[i] = new Sprite(false, false, false, false, false, false, false, false, false, false, false, false);
        }
        playerCount = 0;
        playerPool = new Sprite[4];
        for (int i = 0; i < 4; i++) {
            playerPool[i] = new Sprite(false, false, false, false, false, false, false, false, false);
        }
        bonusPool = new Sprite[8];
        for (int i = 0; i < 8; i++) {
            bonusPool[i] = new Sprite(false, false, false, false, false, false, false, false, false, false);
        }
        itemPool = new Sprite[40];
        for (int i = 0; i < 40; i++) {
            itemPool[i] = new Sprite(false, false, false, false, false, false, false, false, false, false, false);
        }
        itemCount = 0;
        itemIndex = 0;
        targetIndex = -1;
        // The 20-slot active list and its count are reset before resetObjects runs.
        activeObjects = new Sprite[20];
        activeObjectCount = 0;
        resetObjects();
        startOffset = 0;
        if (extended) {
            // An extended start begins toFixed(648) further along; otherwise startOffset stays at
            // plain 0.
            startOffset = toFixed(648);
        }
        baseOffset = toFixed(56);
        int mode = this.gameMode;
        finished = false;
        elapsed = 0;
        // activeMode copies gameMode, and the -1 check below decides whether any mode sprites or
        // speed are set up.
        this.activeMode = mode;
        int secondFlag;
        int firstFlag;
        if (this.activeMode != -1) {
            // The cursor and base sprite come from screen.sprites[33] and the shadow from index
            // 29, so that array needs at least 34 entries.
            cursorSprite = new Sprite(this.screen.sprites[33], 0, true);
            baseSprite = this.screen.sprites[33];
            shadowSprite = this.screen.sprites[29];
            // Mode 2 also places the view at startCoords, builds three markers, zeroes every round
            // counter and stores the cell at (0, 0), all on the `screen` instance.
            if (this.activeMode == 2) {
                GameScreen screen = this.screen;
                screen.setOffset(toScaled(screen.startCoords[0]), toScaled(screen.startCoords[1]));
                screen.markers = new Sprite[3];
                screen.markers[0] = new Sprite(screen.baseSprite, 1, true);
                screen.markers[1] = new Sprite(screen.baseSprite, 5, true);
                screen.markers[2] = new Sprite(screen.baseSprite, 7, true);
                screen.missCount = 0;
                screen.comboCount = 0;
                screen.hitCount = 0;
                screen.bestCombo = 0;
                screen.bonusPoints = 0;
                screen.penaltyPoints = 0;
                screen.roundTime = 0;
                screen.roundScore = 0;
                screen.roundBonus = 0;
                screen.streak = 0;
                screen.bestStreak = 0;
                // Markers 0, 1 and 2 get the values 0, 4 and 7, and setSelection(-1, 0) starts the
                // round with nothing chosen.
                screen.setMarker(0, 0);
                screen.setMarker(1, 4);
                screen.setMarker(2, 7);
                screen.setSelection(-1, 0);
                screen.cellValue = screen.screen.getCell(0, 0);
            }
            GameScreen screen = this.screen;
            int activeMode = this.activeMode;
            // targetSpeed is the table entry scaled by 256; for example, level 2 in mode 1 reads
            // index 9, and an entry of 5 gives 1280.
            targetSpeed = screen.nivelDades3[screen.level * 4 + activeMode] * 256;
            secondFlag = 1;
            firstFlag = 1;
        } else {
            secondFlag = 0;
            firstFlag = 0;
            targetSpeed = 0;
        }
        // Both flags are 1 when a mode is active and 0 otherwise, so the two calls always match.
        setAiMode(firstFlag, secondFlag);
        // Speed starts at its target, so no ramp-up is needed at the beginning of a round.
        currentSpeed = targetSpeed;
        int total;
        int extra;
        // With a mode, the round gets 3 lives, zero velocity and acceleration, and baseOffset and
        // the extra term from the level tables; without one, baseOffset stays toFixed(56) and the
        // extra term is toFixed(32).
        if (this.gameMode >= 0) {
            lives = 3;
            startHeight = toFixed(32);
            startDistance = toFixed(0);
            velocityX = 0;
            accel = 0;
            velocityY = 0;
            baseOffset = toFixed(this.screen.nivelDades2[0]);
            total = startOffset + baseOffset;
            extra = toFixed(this.screen.nivelDades[0]);
        } else {
            total = startOffset + baseOffset;
            extra = toFixed(32);
        }
        // totalOffset is the sum of startOffset, baseOffset and the extra term chosen above.
        totalOffset = total + extra;
    }
}
