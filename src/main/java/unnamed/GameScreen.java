/*
 * A game canvas that holds the state for play, the player character, enemies, the boss, menus and
 * the HUD as plain fields, and also acts as a Runnable and a media PlayerListener. The methods
 * shown work on the player: resetPlayer puts the character back at the spawn point with cleared
 * flags, while loseLife and takeDamage change lives, health and the count of remaining players.
 * Those counters, the round-ended flag and the sprite templates are always read through the `game`
 * reference rather than through `this`, so that instance is the shared scoreboard. keyPressed
 * first feeds a cheat-code buffer and then always passes the key to handleKey.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements TaskListener, Runnable, PlayerListener {
	public transient boolean suspended;
	/**
	 * Volatile, so a key stored by one thread is seen by another thread without locking.
	 */
	private volatile int pendingKey;
	/**
	 * Volatile for the same reason: a flag like this can be cleared from one thread and polled by
	 * the game loop on another.
	 */
	public volatile boolean threadActive;
	public int[] tileMap;
	public int[] tileColors;
	public int[][] waveTable;
	public int[] waveCounts;
	public short[] enemyTypes;
	public short[] enemyHealth;
	public short[] enemyX;
	public short[] enemyY;
	public short[] enemySpeedX;
	public short[] enemySpeedY;
	public short[] enemyTimers;
	public String[] menuLabels;
	public short[] itemTypes;
	public short[] itemX;
	public short[][] pathPoints;
	public short[] itemY;
	public short[] itemTimers;
	public short[] itemFlags;
	private int frameCount;
	private Object paintLock;
	private Player[] soundPlayers;
	private byte[] saveData;
	private Thread gameThread;
	private boolean soundEnabled;
	private int[] keyBuffer;
	private long lastFrameTime;
	private short[] soundIds;
	private long startTime;
	private int[] scoreTable;
	private byte[] levelBytes;
	private boolean loaded;
	private int loadStep;
	private char[][] textLines;
	private int textLineCount;
	private byte[] resourceData;
	private boolean[] soundLoaded;
	private boolean vibrationEnabled;
	private long pauseTime;
	private int screenState;
	private long sleepTime;
	private byte[] settings;
	private boolean stateFlag;
	private boolean holdingItem;
	private String[] textStrings;
	private int currentSound;
	private AnimatedSprite cursorSprite;
	private long lastKeyTime;
	/**
	 * Null while no cheat entry is in progress; keyPressed creates it on '#' and drops it again on
	 * a match or on any key that is not allowed.
	 */
	private StringBuffer cheatBuffer;
	private int fps;
	private long levelStartTime;
	private int[] clipRect;
	private boolean needsRedraw;
	private Vector eventQueue;
	/**
	 * Holds the code strings that keyPressed matches with indexOf, which compares by equals; the
	 * index found becomes awaitCount.
	 */
	private int[] soundVolumes;
	private int menuIndex;
	private boolean attacking;
	private boolean paused;
	private int pausedState;
	private boolean shown;
	private boolean sizeChanged;
	private int[] palette;
	private int keyState;
	private boolean moving;
	private int[] menuOffsets;
	private int menuCount;
	private boolean menuVisible;
	private int menuScroll;
	private boolean soundOn;
	private boolean musicOn;
	private int musicTrack;
	private boolean loopMusic;
	private int loadingProgress;
	private int messageTimer;
	private int state;
	private int stateTimer;
	private int scrollOffset;
	private int textScroll;
	private int heldObject;
	private long blinkTimer;
	/**
	 * Set to 30 by loseLife when the last life is lost.
	 */
	private int deathTimer;
	private int nextState;
	private int softKeyLeft;
	private int softKeyRight;
	private int fontHeight;
	/**
	 * Limits only digit keys in the cheat buffer; '*' and '#' are appended at any length.
	 */
	private int cheatMode;
	private int hudX;
	private int hudY;
	private boolean hudVisible;
	private long hudTimer;
	private boolean hudDirty;
	private int[] digitWidths;
	private int digitHeight;
	private int scoreX;
	private int scoreY;
	private int[] popupTimes;
	private int popupCount;
	private Image hudImage;
	private int hudHeight;
	public int worldWidth;
	public AnimatedSprite playerSprite;
	public AnimatedSprite shadowSprite;
	public Image logoImage;
	public boolean introDone;
	public AnimatedSprite[] digitSprites;
	public int cameraX;
	public int cameraY;
	public int cameraTargetX;
	public int cameraTargetY;
	public char[][] dialogLines;
	public int dialogIndex;
	public int dialogTimer;
	public int dialogSpeaker;
	public boolean dialogActive;
	public int levelNumber;
	public int difficulty;
	public int score;
	public boolean newHighScore;
	public boolean bonus;
	public int timeLeft;
	public int worldHeight;
	public int tileWidth;
	public int tileHeight;
	public AnimatedSprite arrowSprite;
	public AnimatedSprite iconSprite;
	public char[] titleText;
	public char[] pressKeyText;
	public char[] pausedText;
	public char[] gameOverText;
	public char[] levelText;
	public char[] scoreText;
	public char[] livesText;
	public char[] timeText;
	public char[] bonusText;
	public char[] yesText;
	public Image splashImage;
	public int timeCounter;
	public int tick;
	public boolean countdownActive;
	public int countdown;
	public int[] laneX;
	public char[][] helpText;
	public int helpPage;
	public int helpPageCount;
	public int helpScroll;
	public int[] bonusValues;
	public int[][] spawnTable;
	public short[] spawnTimes;
	public int[] spawnCounts;
	public char[] numberBuffer;
	public int comboCount;
	public int comboTimer;
	public boolean bossActive;
	public boolean bossDefeated;
	public boolean bossWarning;
	public char[] bossName;
	public AnimatedSprite[] bossSprites;
	public int bossX;
	public int bossY;
	public int bossHealth;
	public int bossMaxHealth;
	public int bossState;
	public int bossAttack;
	public boolean commandSet;
	public int bossFlash;
	public int bossSpeed;
	public int effectCount;
	public int effectTimer;
	public short[] effectFrames;
	public short effectType;
	public int viewLeft;
	public int viewTop;
	public int viewRight;
	public int viewBottom;
	public int mapColumns;
	public int mapRows;
	public int mapOffsetX;
	public int mapOffsetY;
	public boolean scrollLocked;
	public boolean roundEnded;
	public int roundTimer;
	public int roundNumber;
	public int roundCount;
	public char[] roundText;
	public int starCount;
	public boolean starCollected;
	public AnimatedSprite starSprite;
	public long elapsedTime;
	public long bestTime;
	public int[] bestTimes;
	public int[] bestScores;
	public boolean recordSaved;
	public int recordTime;
	public int menuSelection;
	public int menuItemCount;
	public boolean menuConfirmed;
	public int menuTop;
	public boolean menuAnimating;
	public AnimatedSprite[] menuSprites;
	public AnimatedSprite[] panelSprites;
	public AnimatedSprite[] frameSprites;
	public boolean doubleBuffered;
	public int panelX;
	public int panelY;
	public int panelWidth;
	public int panelHeight;
	public int titleX;
	public int titleY;
	public int footerY;
	public int contentY;
	public short[] animFrames;
	public int animIndex;
	public int animTimer;
	public byte[] animDelays;
	public short[] animSequence;
	public boolean shielded;
	public int shieldTimer;
	public AnimatedSprite[] shieldSprites;
	public int weaponType;
	public int weaponLevel;
	public int maxAmmo;
	public int reloadTimer;
	public short[] bulletTypes;
	public int[] bulletX;
	public AnimatedSprite[] bulletSprites;
	public byte[] bulletStates;
	public int bulletCount;
	public int fireDelay;
	public int[] bulletY;
	public int[] bulletSpeeds;
	public int targetX;
	public int targetY;
	public int[] targetList;
	public int pickupX;
	public int pickupY;
	public int pickupType;
	public int pickupTimer;
	public int coins;
	public int coinTarget;
	public int keys;
	public boolean jumping;
	public boolean falling;
	public boolean climbing;
	public int speed;
	public int currentSpeed;
	public int acceleration;
	public int runTimer;
	public int direction;
	public int targetIndex;
	public short[] hitbox;
	public int spawnPoint;
	public int rangeEnd;
	public int rangeMid;
	public int rangeStart;
	public int jumpHeight;
	public int jumpTimer;
	public int fallSpeed;
	public int climbSpeed;
	public int swimSpeed;
	public int airTime;
	/**
	 * loseLife sets it to 28 after a non-fatal hit and ignores further hits until it drops to zero
	 * or below.
	 */
	public int invulnerableTimer;
	public int blinkPhase;
	public int respawnX;
	public int respawnY;
	public boolean dying;
	public boolean vulnerable;
	public int powerType;
	public int hitState;
	public AnimatedSprite powerSprite;
	public int powerTimer;
	public int powerLevel;
	public int powerCharge;
	public int[] inventory;
	public int[] inventoryCounts;
	public boolean inventoryOpen;
	/**
	 * Three animation frame ids, picked in resetPlayer by characterType.
	 */
	public short[] frameIds;
	public int velocityX;
	public int velocityY;
	public boolean visible;
	public boolean landed;
	public int landTimer;
	public int attackX;
	public int attackY;
	public int attackWidth;
	public int attackHeight;
	public int attackTimer;
	public short[] attackPower;
	public int attackType;
	public int[] attackFrames;
	public int comboStep;
	public int comboWindow;
	public int health;
	public int maxHealth;
	/**
	 * Decremented on the `game` instance by loseLife and clamped at zero.
	 */
	public int lives;
	public int extraLifeScore;
	public int lifeBonus;
	public boolean gameWon;
	public int endTimer;
	public int endState;
	public int spriteFrame;
	public int spriteFrameCount;
	public boolean flipped;
	public int offsetX;
	public int offsetY;
	public int layer;
	public AnimatedSprite headSprite;
	public AnimatedSprite armSprite;
	public AnimatedSprite legSprite;
	public AnimatedSprite[] partSprites;
	public boolean showHud;
	public boolean showMap;
	public boolean showTimer;
	public int mapX;
	public int mapY;
	public int mapWidth;
	public int mapHeight;
	public int mapScale;
	public int markerX;
	public int markerY;
	public int markerType;
	public int exitX;
	public int exitY;
	public int checkpointIndex;
	public short[] checkpointData;
	public int[] levelTimes;
	public int levelCount;
	public char[] levelName;
	public boolean levelLoaded;
	public BaseMidlet engine;
	public TaskListener listener;
	public char[] messageText;
	public int messageTimeout;
	public AnimatedSprite messageSprite;
	public String[] messages;
	public int messageX;
	public int messageY;
	public int messageWidth;
	public AnimatedSprite pointerSprite;
	public int pointerFrame;
	public int pointerX;
	public int pointerY;
	public int[] colorTable;
	public int textColor;
	public int shadowColor;
	public int highlightColor;
	public int backgroundColor;
	public int borderColor;
	public int barColor;
	public int barWidth;
	public int barHeight;
	public int barX;
	public int barY;
	public int progressStep;
	public boolean progressVisible;
	public int[] particleX;
	public int[] particleY;
	public int particleCount;
	public int[] particleLife;
	public char[][] creditLines;
	public char[] creditTitle;
	public char[] versionText;
	public char[] footerText;
	public boolean creditsShown;
	/**
	 * The instance that owns the shared lives, playersLeft, roundEnded and spriteTemplates; it
	 * must be set before resetPlayer, loseLife or takeDamage run, or they throw a
	 * NullPointerException.
	 */
	public GameScreen game;
	public char[] promptText;
	public int promptX;
	public int promptY;
	public AnimatedSprite promptSprite;
	public int promptState;
	public int lastKey;
	public int keyRepeat;

	/**
	 * Always returns 0: 20 >> 12 is 0 because 20 is below 4096, and -0 is 0.
	 */
	public static int getNeutralOffset() {
		return -(20 >> 12);
	}

	/**
	 * Puts the player back at the spawn point with zero velocity, on the ground, with no target,
	 * held object or action in progress, and with a new body sprite, fresh frame data and state 0.
	 */
	public final void resetPlayer() {
		targetIndex = -1;
		// X is spawnX() plus scaleToFixed(-30), an offset from the spawn point, while Y below
		// comes from groundYAt at spawnX() itself, not at that offset X.
		cameraX4 = scaleToFixed(-30) + spawnX();
		bannerTime = findLineEnd(spawnX(), 0);
		velocityY = 0;
		velocityX = 0;
		// Builds a new sprite from template 23 of the shared game, so spriteTemplates must already
		// be loaded there.
		playerSprite = new AnimatedSprite(game.stagePacks[23], 0, true);
		gameStarted = true;
		nextState = -1;
		attacking = false;
		stateFlag = false;
		moveState = 0;
		setTarget(-1);
		setDirection(0);
		blocked = false;
		deathAnimStarted = false;
		respawnTimer = 0;
		heldObject = -1;
		speed = 2;
		// The current speed starts equal to the base speed of 2.
		currentSpeed = speed;
		runTimer = 0;
		setMoving(false);
		holdingItem = false;
		// animation frame ids depend on the character type
		short[] frames;
		int lastFrame;
		if (difficultyLevel == 1) {
			frames = new short[3];
			frames[0] = 79;
			frames[1] = 80;
			lastFrame = 81;
		} else {
			frames = new short[3];
			frames[0] = 61;
			frames[1] = 62;
			lastFrame = 63;
		}
		frames[2] = (short) lastFrame;
		frameIds = frames;
		visible = true;
		frozen2 = false;
		landed = false;
		jumping = false;
		falling = false;
		climbing = false;
		frozen2 = true;
		// Frame data is created before setState runs, so that call sees the new data.
		playerBox = AnimatedSprite.newRect();
		state = 0;
		// Cleared after setState, so the timer starts at zero whatever setState leaves in it.
		stateTimer = 0;
	}

	/**
	 * Takes one life unless the player is not vulnerable, already dying, shielded, still
	 * invulnerable, in a hit state other than 0, or the round has ended.
	 */
	public final void loseLife() {
		if (vulnerable && !dying && !shielded && invulnerableTimer <= 0 && hitState == 0 && !this.game.roundEnded) {
			GameScreen game = this.game;
			int outOfLives;
			// Example: with 2 lives the count drops to 1, so the player gets 28 ticks of
			// invulnerability and action 11; with 1 life it drops to 0, so the player starts dying
			// with deathTimer 30 and action 0.
			if (--game.lives <= 0) {
				outOfLives = 1;
				game.lives = 0;
			} else {
				outOfLives = 0;
			}
			if (outOfLives == 0) {
				invulnerableTimer = 28;
				startAction(11);
				return;
			}
			// Setting dying here makes later loseLife calls do nothing while the death runs.
			dying = true;
			deathTimer = 30;
			startAction(0);
		}
	}

	/**
	 * Subtracts the amount from health, clamps it at zero, and on zero health stops the player and
	 * counts one player fewer on the shared game.
	 */
	public final void takeDamage(int amount) {
		if (!blocked && powerTimer <= 0 && !this.game.roundEnded) {
			// Example: health 3 and amount 5 gives -2, which is clamped to 0, so the player is
			// defeated.
			health -= amount;
			if (health < 0) {
				health = 0;
			}
			int alive;
			if (health > 0) {
				alive = 1;
			} else {
				alive = 0;
			}
			if (alive == 0) {
				setTarget(-1);
				runTimer = 0;
				setMoving(false);
				GameScreen game = this.game;
				// With playersLeft at 1 this takes it to 0, clamps it and sets allDefeated; with 2
				// it only goes to 1.
				if (--game.lives <= 0) {
					game.lives = 0;
					game.noLivesLeft = true;
				}
				// The defeated flag makes the guard above reject later hits, so each defeat lowers
				// playersLeft only once until resetPlayer clears the flag.
				blocked = true;
			}
		}
	}

	/**
	 * '#' always starts a new buffer, so every cheat code begins with '#'. For example, '#' and
	 * then '1' build "#1", which is then looked up in cheatCodes.
	 */
	public final void keyPressed(int keyCode) {
		// '#' starts a new cheat-code entry
		if (keyCode == 35) {
			cheatBuffer = new StringBuffer();
		}
		if (cheatBuffer != null) {
			// && binds tighter than ||, so a digit is accepted only while the buffer is below
			// cursorA, but '*' (42) and '#' (35) are accepted at any length.
			if (cheatBuffer.length() < cursorA && keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
				cheatBuffer.append((char) keyCode);
				// The buffer is checked after every accepted key, so a code that is a prefix of a
				// longer one matches first and ends the entry.
				int codeIndex = pendingEvents.indexOf(cheatBuffer.toString());
				if (codeIndex != -1) {
					cheatBuffer = null;
					awaitCount = codeIndex;
				}
			} else {
				// Any key that is not accepted ends the entry, so a mistyped code has to be
				// restarted with '#'.
				cheatBuffer = null;
			}
		}
		System.currentTimeMillis();
		// Runs for every key, cheat or not, with 1 as the second argument.
		setKeyState(keyCode, 1);
	}
   private int tickCount;
   private boolean active;
   private int[] counts;
   private long lastTick;
   private byte[] inputBytes;
   private int pendingAction;
   private AnimatedSprite hudLayer;
   private long pauseStart;
   private int activeSlot;
   private Vector pendingEvents;
   private boolean fadeOutPending;
   private int bandStart;
   private int bandEnd;
   /**
    * State that was active before the latest enterScreen call. It is compared with the new state
    * to decide whether panels are rebuilt and whether handleKey runs.
    */
   private int ammo3;
   private int baseTime;
   private int activeState;
   public AnimatedSprite countFont;
   public AnimatedSprite[] sprites;
   public int cursorX;
   /**
    * Wrapped lines built for state 42. Their count times the countFont line height is reserved at
    * the bottom when the panel carries flag bit 131072.
    */
   public char[][] helpLines;
   public int choice;
   public int currentLevel;
   public AnimatedSprite bodyFont;
   public char[] titleChars;
   public char[] backButton;
   public char[] hintChars;
   public char[] hintChars2;
   public char[] alternateText;
   public char[] exitButton;
   public char[] codeChars;
   public char[] errorChars;
   public char[] skipButton;
   public char[] buttonChars;
   public int scrollY;
   /**
    * Height left for panel content after subtracting the top reserve, the bottom bar, help lines
    * and two vertical margins. It is recomputed on every transition.
    */
   public int areaHeight;
   public boolean finished;
   public int creditsUnlocked;
   /**
    * Largest wrapped line count among the six descriptions on state 10. enterScreen only ever
    * raises it.
    */
   public int bonusA2;
   public int borderSize;
   public int cameraTick;
   public int bgColor;
   public int cursorY;
   public short[] laneIds;
   public int bestCount;
   public int buttonHold;
   public int charge;
   public int counter;
   public int creditsOffset;
   public char[] dialogChars;
   /**
    * Chooses the confirm target on state 35: values from -39 to 0 go to state 3, and all other
    * values go to 33.
    */
   public int messageId;
   public AnimatedSprite fontSelected;
   public String[] messageStrings;
   /**
    * Selects text blocks and entry sets across the upgrade states. The value 2 adds the second
    * input field and extra menu entries; the value 1 shortens the help list on state 38.
    */
   public int inputMode;
   /**
    * Panel being shown. enterScreen reads it as the outgoing panel and replaces it only at the
    * very end, after sizing is done.
    */
   public AnimatedSprite currentPanel;
   /**
    * Current screen state; enterScreen moves the old value into ammo3 before storing the new one.
    */
   public int actionCode;
   public int creditsX;
   /**
    * Reusable buffer filled by readEntry; its elements 1 and 3 are summed to get vertical extents.
    */
   public int[] bounds;
   public int cachedRows;
   /**
    * Text entered on states 24 and 33; its length decides whether those panels offer the confirm
    * and edit labels.
    */
   /**
    * Second text field, edited on state 34 and shown only when inputMode is 2. It gets the
    * trailing marker only while shorter than creditsX.
    */
   public boolean ready;
   public GameScreen parent;
   public char[] currentText;
   public char[] caption;
   public int width;
   public int height;

   /**
    * Moves to nextState: chooses or builds its panel, recomputes the content area, writes a scroll
    * record when needed, then installs the panel. Passing the current state again is allowed;
    * several states then keep their panel and only refresh its text instead of rebuilding it.
    */
   public void enterScreen(int nextState) {
      // Must run before actionCode is overwritten, because ammo3 is the only record of the
      // outgoing state used later in this method.
      this.ammo3 = this.actionCode;
      this.actionCode = nextState;
      // States 3, 4 and 5 inherit a running menuMarkTime, so menuMarkTime 1500 becomes menuTime
      // 1500 and menuMarkTime 0. Every other state, or a timer already at 0, restarts menuTime
      // from 0.
      if ((nextState == 3 || nextState == 5 || nextState == 4) && this.menuMarkTime > 0L) {
         this.menuTime = this.menuMarkTime;
         this.menuMarkTime = 0L;
      } else {
         this.menuTime = 0L;
      }

      AnimatedSprite newMenu = null;
      // pauseStart is cleared on every transition, whatever the state.
      this.pauseStart = 0L;
      // Local copy, so that state 50 can overwrite it without touching ammo3.
      int previousState = this.ammo3;
      // A help or about page that is built again (handleKey reopens it) keeps its back target.
      if (previousState == nextState && nextState >= 17 && nextState <= 19) {
         previousState = this.currentPanel.getProperties()[4];
      }
      // Decides which state table applies: indices 1 to 7 use the full table, 8 and 10 the options
      // table, and 14 a single fixed message. The value is checked again at the end before
      // setScreen(6).
      int currentScreen = this.getCurrentIndex();
      if (currentScreen != 1 && currentScreen != 2 && currentScreen != 3 && currentScreen != 4 && currentScreen != 5 && currentScreen != 6 && currentScreen != 7) {
         if (currentScreen != 8 && currentScreen != 10) {
            if (currentScreen == 14) {
               // Index 14 ignores nextState and always builds the same message for state 2. Every
               // build follows one order: buildMessage opens it with state, flag bits, title and
               // two labels with their numbers; queueText adds one indexed entry per call;
               // finishBuild returns the panel.
               this.buildMessage(2, 2, AnimatedSprite.lookupChars(26), (char[])null, -3, null, -3);
               this.queueText(2, 0, AnimatedSprite.lookupChars(18), (char[][])null, -1);
               newMenu = this.finishBuild();
            }
         } else {
            // Kept so that unknown states, and re-entry to state 47, can reuse the outgoing panel.
            AnimatedSprite oldPanel = this.currentPanel;
            switch (nextState) {
               case 17:
               case 18:
                  // States 17 and 18 are built by the parent screen's buildMenu, which is given
                  // the outgoing state.
                  newMenu = this.parent.buildMenu(nextState, previousState);
                  break;
               case 47:
                  this.buildMessage(47, 1, AnimatedSprite.lookupChars(26), this.hintChars, -2, this.backButton, -1);
                  this.queueText(47, 0, AnimatedSprite.lookupChars(25), (char[][])null, -1);
                  // Entries 1, 5 and 6 carry 48, 50 and 49, which are states this switch also
                  // builds; the other entries pass -1.
                  this.queueText(47, 1, AnimatedSprite.lookupChars(61), (char[][])null, 48);
                  // Entries 2, 3 and 4 show one of two text blocks, chosen by flags 1 and 2 and
                  // the parent's musicOn. Rebuilding the panel is therefore what refreshes their
                  // text.
                  this.queueText(47, 2, AnimatedSprite.lookupChars(this.hasFlagSet(1) ? 39 : 40), (char[][])null, -1);
                  this.queueText(47, 3, AnimatedSprite.lookupChars(this.hasFlagSet(2) ? 43 : 44), (char[][])null, -1);
                  this.queueText(47, 4, AnimatedSprite.lookupChars(!this.parent.musicOn ? 46 : 45), (char[][])null, -1);
                  this.queueText(47, 5, AnimatedSprite.lookupChars(36), (char[][])null, 50);
                  this.queueText(47, 6, AnimatedSprite.lookupChars(24), (char[][])null, 49);
                  newMenu = this.finishBuild();
                  // When 47 is entered again from 47, the outgoing panel's getStat2 value becomes
                  // the new panel's frame index, so the rebuild carries that value over.
                  if (previousState == 47) {
                     newMenu.setLayer(oldPanel.getProgress());
                  }
                  break;
               case 48:
                  this.buildMessage(48, 2, AnimatedSprite.lookupChars(61), this.hintChars2, -2, this.alternateText, 47);
                  this.queueText(48, 0, AnimatedSprite.lookupChars(62), (char[][])null, -1);
                  newMenu = this.finishBuild();
                  break;
               case 49:
                  this.buildMessage(49, 2, AnimatedSprite.lookupChars(24), this.hintChars2, -2, this.alternateText, 47);
                  this.queueText(49, 0, AnimatedSprite.lookupChars(60), (char[][])null, -1);
                  newMenu = this.finishBuild();
                  break;
               case 50:
                  // State 50 always reports 47 as its origin to buildMenu, whatever state was
                  // left.
                  previousState = 47;
                  newMenu = this.parent.buildMenu(nextState, previousState);
                  break;
               default:
                  // Any other state keeps the outgoing panel unchanged.
                  newMenu = oldPanel;
                  break;
            }
         }
      } else {
         AnimatedSprite oldPanel = this.currentPanel;
         // The label lets inner cases of the default branch leave the whole switch and skip the
         // shared finishBuild call near its end.
         screens:
         switch (nextState) {
            case 0:
               // Built only when isNetworked is true, with one entry per row from
               // AnimatedSprite.getCharRowCount and getCharRow; otherwise the old panel stays.
               if (this.isNetworked()) {
                  this.buildMessage(0, 1, AnimatedSprite.lookupChars(65632), this.hintChars, -2, null, -3);
                  for (int i = 0; i < AnimatedSprite.getLanguageCount(); ++i) {
                     this.queueText(0, i, AnimatedSprite.getLanguageName(i), (char[][])null, -1);
                  }

                  newMenu = this.finishBuild();
               } else {
                  newMenu = oldPanel;
               }
               break;
            case 1:
               this.buildMessage(1, 16400, AnimatedSprite.lookupChars(65679), this.hintChars, -2, null, -3);
               this.queueText(1, 0, AnimatedSprite.lookupChars(27), (char[][])null, -1);
               this.queueText(1, 1, AnimatedSprite.lookupChars(28), (char[][])null, -1);
               newMenu = this.finishBuild();
               // Frame index is 0 when flag 1 is set and 1 when it is not; stat6 is then fixed at
               // 1000.
               newMenu.setLayer(!this.hasFlagSet(1) ? 1 : 0);
               newMenu.setMode(1000);
               break;
            case 3:
               this.buildMessage(3, 589888, null, null, -3, null, -3);
               this.queueText(3, 0, AnimatedSprite.lookupChars(18), (char[][])null, -1);
               newMenu = this.finishBuild();
               // States 3 and 5 share the layout and a stat6 of 600 but differ in stat5: 2000 here
               // and 10000 for state 5.
               newMenu.setMode(600);
               newMenu.setOffset(2000);
               break;
            case 4:
            case 11:
            case 21:
               // These states keep the outgoing panel as it is.
               newMenu = oldPanel;
               break;
            case 5:
               this.buildMessage(5, 65664, null, null, -3, null, -3);
               this.queueText(5, 0, AnimatedSprite.lookupChars(18), (char[][])null, -1);
               newMenu = this.finishBuild();
               newMenu.setMode(600);
               newMenu.setOffset(10000);
               break;
            case 6:
               // Entries are queued out of index order, and several are conditional. Entry 0
               // appears only when currentLevel is not -1; entry 43 only with a pending upgrade
               // and the offline flag bossDefeated false; entry 5 only when hasCatalog; entry 8 only
               // without a pending upgrade.
               this.buildMessage(6, 32769, null, this.hintChars, -2, this.exitButton, 20);
               if (this.currentLevel != -1) {
                  this.queueText(6, 0, AnimatedSprite.lookupChars(65636), (char[][])null, -1);
               }

               this.queueText(6, 1, AnimatedSprite.lookupChars(65681), (char[][])null, 27);
               this.queueText(6, 2, AnimatedSprite.lookupChars(65680), (char[][])null, 25);
               if (this.hasPendingUpgrade() && !this.bossDefeated) {
                  // The block chosen for this entry depends on whether inputMode is 2.
                  this.queueText(6, 43, AnimatedSprite.lookupChars(this.inputMode == 2 ? 65640 : 65660), (char[][])null, 43);
               }

               this.queueText(8, 4, AnimatedSprite.lookupChars(65694), (char[][])null, 9);
               this.queueText(6, 3, AnimatedSprite.lookupChars(65635), (char[][])null, 7);
               if (this.hasCatalog) {
                  this.queueText(6, 5, AnimatedSprite.lookupChars(65637), (char[][])null, 13);
               }

               if (!this.hasPendingUpgrade()) {
                  this.queueText(6, 8, AnimatedSprite.lookupChars(50), (char[][])null, 14);
               }

               this.queueText(6, 7, AnimatedSprite.lookupChars(36), (char[][])null, 16);
               this.queueText(6, 9, AnimatedSprite.lookupChars(37), (char[][])null, 20);
               newMenu = this.finishBuild();
               break;
            case 7:
               this.buildMessage(7, 1, AnimatedSprite.lookupChars(65635), this.hintChars, -2, this.backButton, 6);
               this.queueText(7, 1, AnimatedSprite.lookupChars(!this.hasFlagSet(1) ? 40 : 39), (char[][])null, -1);
               this.queueText(7, 2, AnimatedSprite.lookupChars(!this.hasFlagSet(2) ? 44 : 43), (char[][])null, -1);
               // levelIndex 0, 1 and 2 map to blocks 47, 48 and 49; for any other value, null is
               // what gets queued.
               char[] difficultyText = null;
               if (this.levelIndex == 0) {
                  difficultyText = AnimatedSprite.lookupChars(47);
               }

               if (this.levelIndex == 1) {
                  difficultyText = AnimatedSprite.lookupChars(48);
               }

               if (this.levelIndex == 2) {
                  difficultyText = AnimatedSprite.lookupChars(49);
               }

               this.queueText(7, 4, difficultyText, (char[][])null, -1);
               this.queueText(7, 5, AnimatedSprite.lookupChars(!this.musicOn ? 46 : 45), (char[][])null, -1);
               // The text of entry 8 depends on the parent's finished flag.
               this.queueText(7, 8, AnimatedSprite.lookupChars(!this.parent.tutorialEnabled ? 65705 : 65704), (char[][])null, -1);
               // Entry 0 is added last, and only when hasLanguageChoice holds. Entry 6 is added
               // only when isNotUpgraded is false.
               if (this.hasLanguageChoice()) {
                  this.queueText(7, 0, AnimatedSprite.lookupChars(65632), (char[][])null, -1);
               }

               if (!this.isNotUpgraded()) {
                  this.queueText(7, 6, AnimatedSprite.lookupChars(65692), (char[][])null, 12);
               }

               newMenu = this.finishBuild();
               // Same carry-over of getStat2 as state 47 when this state is re-entered.
               if (previousState == 7) {
                  newMenu.setLayer(oldPanel.getProgress());
               }
               break;
            case 9:
               this.buildMessage(8, 8192, AnimatedSprite.lookupChars(65695), null, -3, this.backButton, 6);
               // One array is reused: its only element becomes "1", "2" and then "3" before each
               // of the three queueText calls.
               char[][] levelArgs = new char[1][];
               for (int i = 0; i < 3; ++i) {
                  levelArgs[0] = Integer.toString(i + 1).toCharArray();
                  this.queueText(9, 0, AnimatedSprite.lookupChars(79), levelArgs, -1);
               }

               newMenu = this.finishBuild();
               break;
            case 10:
               this.buildMessage(10, 4096, AnimatedSprite.lookupChars(65696), null, -2, this.backButton, 6);
               for (int i = 0; i < 6; ++i) {
                  // Entries up to creditsUnlocked get index 0 and later ones get 1; with
                  // creditsUnlocked 2, entries 0 to 2 get 0 and entries 3 to 5 get 1.
                  this.queueText(10, i > this.creditsUnlocked ? 1 : 0, AnimatedSprite.lookupChars(64 + i), (char[][])null, -1);
                  // Each description block, 71 to 76, is wrapped to width minus borderSize only to
                  // measure it. bonusA2 keeps the largest line count seen and is never lowered
                  // here.
                  char[][] textLines = this.wrapText(this.bodyFont, AnimatedSprite.lookupChars(71 + i), this.width - this.borderSize, (char[][])null);
                  if (textLines.length > this.bonusA2) {
                     this.bonusA2 = textLines.length;
                  }
               }

               newMenu = this.finishBuild();
               break;
            case 12:
               this.buildMessage(12, 2, AnimatedSprite.lookupChars(65692), this.hintChars2, -2, this.alternateText, 7);
               this.queueText(12, 0, AnimatedSprite.lookupChars(65693), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 13:
               this.buildMessage(13, 2, AnimatedSprite.lookupChars(65637), this.hintChars2, -1, this.alternateText, 6);
               this.queueText(13, 0, AnimatedSprite.lookupChars(65627), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 14:
               // A fresh panel is built only when arriving from another state; re-entering 14
               // keeps the panel and clears its text with -3.
               if (previousState != nextState) {
                  newMenu = this.buildPanel(14, null, -2, this.backButton, 6);
               } else {
                  newMenu = this.currentPanel;
                  newMenu.setPrimaryText((char[])null, -3);
               }
               break;
            case 15:
               if (previousState != nextState) {
                  newMenu = this.buildPanel(15, this.buttonChars, -2, null, -3);
               } else {
                  newMenu = this.currentPanel;
                  // On re-entry the panel text switches between titleChars and buttonChars
                  // according to isReady.
                  if (this.isReady()) {
                     newMenu.setPrimaryText(this.titleChars, -2);
                  } else {
                     newMenu.setPrimaryText(this.buttonChars, -2);
                  }
               }
               break;
            case 16:
               newMenu = this.buildMenu(nextState, 6);
               break;
            case 17:
            case 18:
               newMenu = this.buildMenu(nextState, previousState);
               break;
            case 19:
               char[][] infoData = new char[3][];
               // Reads the standard MIDlet-Name, MIDlet-Version and MIDlet-Vendor application
               // properties of the running MIDlet, using placeholders when an attribute is absent.
               String infoText = ((MIDlet)BaseMidlet.getInstance()).getAppProperty("MIDlet-Name");
               if (infoText == null) {
                  infoText = "??";
               }

               infoData[0] = infoText.toCharArray();
               infoText = ((MIDlet)BaseMidlet.getInstance()).getAppProperty("MIDlet-Version");
               if (infoText == null) {
                  infoText = "?.?.?";
               }

               infoData[1] = infoText.toCharArray();
               infoText = ((MIDlet)BaseMidlet.getInstance()).getAppProperty("MIDlet-Vendor");
               if (infoText == null) {
                  infoText = "??";
               }

               infoData[2] = infoText.toCharArray();
               // previousState is passed on to buildInfo.
               newMenu = this.createPrompt(19, 512, 65634, AnimatedSprite.lookupChars(65633), infoData, previousState);
               break;
            case 20:
               this.buildMessage(20, 2, AnimatedSprite.lookupChars(37), this.hintChars2, -1, this.alternateText, 6);
               this.queueText(20, 0, AnimatedSprite.lookupChars(65631), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 22:
               this.buildMessage(22, 1, AnimatedSprite.lookupChars(65632), this.hintChars, -2, this.backButton, 7);
               for (int i = 0; i < AnimatedSprite.getLanguageCount(); ++i) {
                  this.queueText(22, i, AnimatedSprite.getLanguageName(i), (char[][])null, -1);
               }

               newMenu = this.finishBuild();
               break;
            case 23:
               this.buildMessage(23, 2, AnimatedSprite.lookupChars(65680), this.hintChars2, -1, this.alternateText, 25);
               this.queueText(23, 0, AnimatedSprite.lookupChars(65690), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 24:
               char[] shownName;
               if (this.canAddChar()) {
                  // The name is shown with a trailing cursor character.
                  shownName = new char[this.nameChars.length + 1];
                  System.arraycopy(this.nameChars, 0, shownName, 0, this.nameChars.length);
                  // The appended character is '*' when ready is true and a space otherwise.
                  // Without canAddChar the text is shown as it is, with nothing appended.
                  shownName[this.nameChars.length] = (char)(!this.ready ? 32 : 42);
               } else {
                  shownName = this.nameChars;
               }

               // An empty catalogUrl drops both labels, passing null with -3 and null. Otherwise
               // hintChars with -1 and codeChars with -1 are offered.
               this.buildMessage(24, 4, AnimatedSprite.lookupChars(65682), this.nameChars.length != 0 ? this.hintChars : null, this.nameChars.length == 0 ? -3 : -1, this.nameChars.length == 0 ? null : this.menuText, -1);
               this.queueText(24, 0, AnimatedSprite.lookupChars(65628), (char[][])null, -3);
               this.queueText(24, 1, shownName, (char[][])null, -3);
               newMenu = this.finishBuild();
               // Frame index 1 is set on every build of this state.
               newMenu.setLayer(1);
               break;
            case 25:
               this.buildMessage(25, 1024, AnimatedSprite.lookupChars(78), this.hintChars, -2, this.backButton, 6);
               // The three-element argument array is reused for each band. All three elements are
               // reset at the top of each pass, so nothing carries over from the previous band.
               char[][] levelDataNext = new char[3][];

               for (int i = 0; i < 3; ++i) {
                  levelDataNext[0] = Integer.toString(i + 1).toCharArray();
                  levelDataNext[1] = "".toCharArray();
                  levelDataNext[2] = "".toCharArray();
                  // Bands 0 to bonusLevel / 4 are open; bonusLevel 5, for example, opens bands 0 and
                  // 1, while band 2 is queued with index 1 and -3.
                  if (i <= this.bonusLevel / 4) {
                     // The score is currentLevel % 4 times 100, divided by the number of non-edge
                     // indices from 0 to 11 that fall in this band. currentLevel 6 gives 200, and
                     // with 4 such indices the result is 50.
                     int score = this.currentLevel % 4 * 100;
                     int levelsInBand = 0;

                     for (int j = 0; j <= 11; ++j) {
                        if (j / 4 == i && !this.parent.isEdgeIndex(j)) {
                           ++levelsInBand;
                        }
                     }

                     int percentage = score / levelsInBand;
                     int textIndex;
                     // Only the band holding currentLevel, with a positive result, shows the
                     // number and the "~1" marker using block 80. Other open bands use block 79
                     // with empty fields.
                     if (i == this.currentLevel / 4 && percentage > 0) {
                        levelDataNext[2] = "~1".toCharArray();
                        if (this.currentLevel == -1) {
                           percentage = 0;
                        }

                        textIndex = 80;
                        levelDataNext[1] = Integer.toString(percentage).toCharArray();
                     } else {
                        textIndex = 79;
                     }

                     this.queueText(25, 0, AnimatedSprite.lookupChars(textIndex), levelDataNext, -1);
                  } else {
                     this.queueText(25, 1, AnimatedSprite.lookupChars(79), levelDataNext, -3);
                  }
               }

               newMenu = this.finishBuild();
               // The frame index points at currentLevel's band unless arriving from state 6.
               // Arriving from 51, 52 or 53 also plays sound 0.
               if (previousState != 6) {
                  newMenu.setLayer(this.currentLevel / 4);
               }

               if (previousState == 51 || previousState == 52 || previousState == 53) {
                  this.playSound(0, 0);
               }
               break;
            case 26:
               this.buildMessage(26, 1, AnimatedSprite.lookupChars(78), this.hintChars, -2, this.backButton, 25);
               this.queueText(26, 0, AnimatedSprite.lookupChars(65702), (char[][])null, -1);
               this.queueText(26, 1, AnimatedSprite.lookupChars(65703), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 27:
               this.buildMessage(27, 1, AnimatedSprite.lookupChars(81), this.hintChars, -2, this.backButton, 6);
               char[][] serverPortData = new char[2][];

               // One entry per non-edge index from 0 to bonusLevel, labelled with band and position,
               // both counted from 1: index 6 gives "2" and "3".
               for (int i = 0; i <= this.bonusLevel; ++i) {
                  if (!this.isEdgeIndex(i)) {
                     serverPortData[0] = Integer.toString(i / 4 + 1).toCharArray();
                     serverPortData[1] = Integer.toString(i % 4 + 1).toCharArray();
                     this.queueText(27, 0, AnimatedSprite.lookupChars(82), serverPortData, -1);
                  }
               }

               newMenu = this.finishBuild();
               break;
            case 28:
               this.buildMessage(28, 1, AnimatedSprite.lookupChars(85), this.hintChars, -2, this.backButton, -1);
               this.queueText(28, 0, AnimatedSprite.lookupChars(86), (char[][])null, -1);
               this.queueText(28, 1, AnimatedSprite.lookupChars(87), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 29:
               this.buildMessage(29, 2, AnimatedSprite.lookupChars(65699), this.titleChars, -2, null, -3);
               this.queueText(29, 0, AnimatedSprite.lookupChars(65630), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            default:
               // States from 30 upward are built only while hasPendingUpgrade is true; otherwise
               // the old panel stays.
               if (this.hasPendingUpgrade()) {
                  // Preset to the current panel so that the re-entry branches below can call
                  // setText on it directly.
                  newMenu = this.currentPanel;
                  switch (nextState) {
                     case 30:
                        this.buildMessage(30, 2, AnimatedSprite.lookupChars(65697), null, -3, this.skipButton, -1);
                        this.queueText(30, 0, AnimatedSprite.lookupChars(65666), (char[][])null, -3);
                        newMenu = this.finishBuild();
                        newMenu.setOffset(60000);
                        // break screens skips the shared finishBuild at the end of this inner
                        // switch. Cases that call finishBuild themselves, or that only update
                        // text, use it; a plain break falls through to that call.
                        break screens;
                     case 31:
                        this.buildMessage(31, 2, AnimatedSprite.lookupChars(65675), this.errorChars, -2, null, -3);
                        this.queueText(31, 0, this.getName(true), (char[][])null, -1);
                        break;
                     case 32:
                        this.buildMessage(32, 1, AnimatedSprite.lookupChars(65674), this.hintChars, -1, null, -3);
                        this.queueText(32, 0, AnimatedSprite.lookupChars(this.inputMode == 2 ? 65642 : 65661), (char[][])null, -1);
                        this.queueText(32, 1, AnimatedSprite.lookupChars(65676), (char[][])null, -1);
                        break;
                     case 33:
                     case 34:
                        char[] nameText = this.nameChars;
                        char[] tokenText = this.codeChars;
                        boolean hasInput;
                        // State 33 edits catalogUrl and 34 edits catalogToken; only the field
                        // being edited gets the trailing marker and decides hasInput. The token is
                        // padded only while shorter than creditsX, the name only while canAddChar
                        // holds.
                        if (nextState != 33) {
                           if (this.codeChars.length < this.creditsX) {
                              char[] padded = new char[tokenText.length + 1];
                              System.arraycopy(tokenText, 0, padded, 0, tokenText.length);
                              padded[tokenText.length] = (char)(!this.ready ? 32 : 42);
                              tokenText = padded;
                           }

                           hasInput = this.codeChars.length != 0;
                        } else {
                           if (this.canAddChar()) {
                              char[] padded = new char[nameText.length + 1];
                              System.arraycopy(nameText, 0, padded, 0, nameText.length);
                              padded[nameText.length] = (char)(!this.ready ? 32 : 42);
                              nameText = padded;
                           }

                           hasInput = this.nameChars.length != 0;
                        }

                        // The confirm label needs a non-empty catalogUrl, and when inputMode is 2
                        // also a non-empty catalogToken. In mode 2 with a name but no token, for
                        // example, no titleChars label is offered.
                        boolean isValid = this.nameChars.length > 0 && (this.inputMode != 2 || this.codeChars.length > 0);
                        int screenType = nextState == 33 ? 4 : 8;
                        // With input present the second label is codeChars; otherwise it is
                        // backButton.
                        this.buildMessage(nextState, screenType, AnimatedSprite.lookupChars(65667), isValid ? this.titleChars : null, hasInput ? -1 : -3, hasInput ? this.menuText : this.backButton, -1);
                        this.queueText(nextState, 0, AnimatedSprite.lookupChars(65668), (char[][])null, -3);
                        this.queueText(nextState, 1, nameText, (char[][])null, -3);
                        // The token caption and field appear only when inputMode is 2.
                        if (this.inputMode == 2) {
                           this.queueText(nextState, 2, AnimatedSprite.lookupChars(65669), (char[][])null, -3);
                           this.queueText(nextState, 3, tokenText, (char[][])null, -3);
                        }

                        newMenu = this.finishBuild();
                        // Frame index 1 is used for state 33 and 3 for state 34.
                        newMenu.setLayer(nextState == 33 ? 1 : 3);
                        break screens;
                     case 35:
                        char[] messageText = this.dialogChars;
                        int confirmTarget = 33;
                        // A messageId from -39 to 0 switches the confirm target to 3 and uses a
                        // fixed text block chosen by inputMode. For example, -5 goes to 3, while
                        // -40 or 1 keeps 33 with dialogChars.
                        if (this.messageId <= 0 && this.messageId > -40) {
                           confirmTarget = 3;
                           messageText = AnimatedSprite.lookupChars(this.inputMode == 2 ? 65639 : 65662);
                        }

                        // First arrival builds the message. Re-entry only swaps the current
                        // panel's text, and passes confirmTarget once isReady holds.
                        if (previousState != nextState) {
                           this.buildMessage(35, 2, AnimatedSprite.lookupChars(65698), null, -3, null, -3);
                           this.queueText(35, 0, messageText, (char[][])null, -1);
                           newMenu = this.finishBuild();
                           break screens;
                        }

                        newMenu = this.currentPanel;
                        if (this.isReady()) {
                           newMenu.setPrimaryText(this.titleChars, confirmTarget);
                           break screens;
                        }

                        newMenu.setPrimaryText(this.buttonChars, -2);
                        break screens;
                     case 36:
                        // States 36, 37, 52 and 53 follow one pattern: arriving from elsewhere
                        // builds the message and falls through to finishBuild. Re-entry updates
                        // the preset panel's text according to isReady and leaves the switch.
                        if (previousState != nextState) {
                           this.buildMessage(36, 2, AnimatedSprite.lookupChars(65698), null, -3, null, -3);
                           this.queueText(36, 0, AnimatedSprite.lookupChars(this.inputMode != 2 ? 65663 : 65638), (char[][])null, -1);
                           break;
                        }

                        if (this.isReady()) {
                           newMenu.setPrimaryText(this.titleChars, 3);
                           break screens;
                        }

                        newMenu.setPrimaryText(this.buttonChars, -2);
                        break screens;
                     case 37:
                        if (previousState != nextState) {
                           this.buildMessage(37, 2, AnimatedSprite.lookupChars(65700), null, -3, null, -3);
                           this.queueText(37, 0, this.dialogChars, (char[][])null, -1);
                           break;
                        }

                        if (this.isReady()) {
                           newMenu.setPrimaryText(this.titleChars, 3);
                           break screens;
                        }

                        newMenu.setPrimaryText(this.buttonChars, -2);
                        break screens;
                     case 38:
                        this.buildMessage(38, 1, AnimatedSprite.lookupChars(65665), this.hintChars, -2, this.backButton, 43);
                        int lastEntry;
                        // The help entries differ between input modes.
                        if (this.inputMode != 1) {
                           this.queueText(38, 0, AnimatedSprite.lookupChars(65650), (char[][])null, -1);
                           this.queueText(38, 1, AnimatedSprite.lookupChars(65651), (char[][])null, -1);
                           this.queueText(38, 2, AnimatedSprite.lookupChars(65652), (char[][])null, -1);
                           this.queueText(38, 3, AnimatedSprite.lookupChars(65653), (char[][])null, -1);
                           this.queueText(38, 4, AnimatedSprite.lookupChars(65654), (char[][])null, -1);
                           this.queueText(38, 5, AnimatedSprite.lookupChars(65655), (char[][])null, -1);
                           this.queueText(38, 6, AnimatedSprite.lookupChars(65656), (char[][])null, -1);
                           this.queueText(38, 7, AnimatedSprite.lookupChars(65657), (char[][])null, -1);
                           this.queueText(38, 8, AnimatedSprite.lookupChars(65658), (char[][])null, -1);
                           lastEntry = 65659;
                        } else {
                           // Mode 1 queues only entries 5 to 8 here; both paths end with entry 9.
                           this.queueText(38, 5, AnimatedSprite.lookupChars(65685), (char[][])null, -1);
                           this.queueText(38, 6, AnimatedSprite.lookupChars(65686), (char[][])null, -1);
                           this.queueText(38, 7, AnimatedSprite.lookupChars(65687), (char[][])null, -1);
                           this.queueText(38, 8, AnimatedSprite.lookupChars(65688), (char[][])null, -1);
                           lastEntry = 65689;
                        }

                        this.queueText(38, 9, AnimatedSprite.lookupChars(lastEntry), (char[][])null, -1);
                        break;
                     case 39:
                        // The help text is chosen from choice. Outside mode 2 the index is lowered
                        // by 5 and based at 65685, so choice 7 picks block 65687; in mode 2,
                        // choice is added to 65650 directly.
                        int helpIndex = this.choice;
                        char[][] diffData2 = new char[1][];
                        int firstEntry;
                        if (this.inputMode != 2) {
                           firstEntry = 65685;
                           helpIndex -= 5;
                        } else {
                           firstEntry = 65650;
                        }

                        diffData2[0] = AnimatedSprite.lookupChars(firstEntry + helpIndex);
                        this.buildMessage(39, 2, AnimatedSprite.lookupChars(65665), this.errorChars, -2, this.backButton, 38);
                        this.queueText(39, 0, AnimatedSprite.lookupChars(65647), diffData2, 43);
                        break;
                     case 40:
                        this.buildMessage(40, 2, AnimatedSprite.lookupChars(65698), this.titleChars, -2, null, -3);
                        this.queueText(40, 0, AnimatedSprite.lookupChars(65672), (char[][])null, 43);
                        break;
                     case 41:
                        this.buildMessage(41, 2, AnimatedSprite.lookupChars(65698), this.titleChars, -2, null, -3);
                        this.queueText(41, 0, AnimatedSprite.lookupChars(65671), (char[][])null, 43);
                        break;
                     case 42:
                        if (previousState != nextState) {
                           this.buildMessage(42, 131328, AnimatedSprite.lookupChars(50), null, -3, this.backButton, 43);
                           // One entry per fontSelected record, numbered from 1 and formatted from
                           // its name and state. With no records, a single entry 0 shows a fixed
                           // block.
                           if (this.fontSelected.entryCount != 0) {
                              int entryCount = this.fontSelected.entryCount;

                              for (int i = 0; i < entryCount; ++i) {
                                 this.queueText(42, i + 1, this.formatLabel(i + 1, this.fontSelected.names[i].toCharArray(), this.fontSelected.state[i]), (char[][])null, -1);
                              }
                           } else {
                              this.queueText(42, 0, AnimatedSprite.lookupChars(65673), (char[][])null, -1);
                           }

                           // helpLines is rebuilt here at full width with countFont, and a nonzero
                           // fileVersion is passed in as the text argument. The flag value 131328
                           // given above contains bit 131072, which reserves room for these lines
                           // during sizing.
                           if (this.fontSelected.frameCounter != 0) {
                              char[][] helpTexts = new char[1][];
                              helpTexts[0] = (new StringBuffer()).append("").append(this.fontSelected.frameCounter).toString().toCharArray();
                              this.helpLines = this.wrapText(this.countFont, AnimatedSprite.lookupChars(65677), this.width, helpTexts);
                           } else {
                              this.helpLines = this.wrapText(this.countFont, AnimatedSprite.lookupChars(65678), this.width, (char[][])null);
                           }
                           break;
                        }

                        // Re-entry keeps the panel and clears its text.
                        newMenu.setPrimaryText((char[])null, -3);
                        break screens;
                     case 43:
                        char[][] optionChars = (char[][])null;
                        this.buildMessage(43, 1, AnimatedSprite.lookupChars(this.inputMode != 2 ? 65660 : 65640), this.hintChars, -2, this.backButton, 6);
                        this.queueText(43, 0, AnimatedSprite.lookupChars(65670), optionChars, -1);
                        this.queueText(43, 1, AnimatedSprite.lookupChars(65644), optionChars, -1);
                        // Mode 2 adds entries 3 and 2, queued in that order.
                        if (this.inputMode == 2) {
                           this.queueText(43, 3, AnimatedSprite.lookupChars(65643), optionChars, -1);
                           this.queueText(43, 2, AnimatedSprite.lookupChars(65641), optionChars, -1);
                        }
                        break;
                     case 44:
                        this.buildMessage(44, 2, AnimatedSprite.lookupChars(65643), null, -3, this.backButton, -2);
                        this.queueText(44, 0, AnimatedSprite.lookupChars(65691), (char[][])null, 43);
                        break;
                     case 45:
                        this.buildMessage(45, 2, AnimatedSprite.lookupChars(65643), null, -3, this.backButton, -2);
                        // Builds block 65645, a blank line, then the messageStrings joined with a
                        // leading space and commas; ["a", "b"] yields " a,b" after the blank line.
                        StringBuffer desc = new StringBuffer();
                        desc.insert(0, AnimatedSprite.lookupChars(65645));
                        desc.append("\n\n");

                        for (int i = 0; i < this.messageStrings.length; ++i) {
                           String entry = this.messageStrings[i];
                           desc.append(i == 0 ? ' ' : ',');
                           desc.append(entry);
                        }

                        // Copied into a char array because queueText takes char[].
                        char[] descChars = new char[desc.length()];
                        desc.getChars(0, desc.length(), descChars, 0);
                        this.queueText(45, 0, descChars, (char[][])null, 43);
                        break;
                     case 46:
                        this.buildMessage(46, 2, AnimatedSprite.lookupChars(65698), this.titleChars, 43, null, -3);
                        this.queueText(46, 0, AnimatedSprite.lookupChars(65646), (char[][])null, 43);
                        break;
                     case 51:
                        this.buildMessage(51, 2, AnimatedSprite.lookupChars(65701), this.hintChars2, -1, this.alternateText, -1);
                        this.queueText(51, 0, AnimatedSprite.lookupChars(65664), (char[][])null, -1);
                        break;
                     case 52:
                        if (previousState != nextState) {
                           this.buildMessage(52, 2, AnimatedSprite.lookupChars(65698), null, -3, null, -3);
                           this.queueText(52, 0, AnimatedSprite.lookupChars(65648), (char[][])null, -1);
                           break;
                        }

                        if (!this.isReady()) {
                           newMenu.setPrimaryText(this.buttonChars, -2);
                           break screens;
                        }

                        newMenu.setPrimaryText(this.titleChars, -2);
                        break screens;
                     case 53:
                        if (previousState != nextState) {
                           this.buildMessage(53, 2, AnimatedSprite.lookupChars(65700), this.buttonChars, -2, null, -3);
                           char[] errorText = this.dialogChars != null ? this.dialogChars : AnimatedSprite.lookupChars(65649);
                           this.queueText(53, 0, errorText, (char[][])null, -1);
                           break;
                        }

                        if (this.isReady()) {
                           newMenu.setPrimaryText(this.titleChars, -2);
                           break screens;
                        }

                        newMenu.setPrimaryText(this.buttonChars, -2);
                        break screens;
                     default:
                        // Unlisted upgrade states keep the panel preset from currentPanel and skip
                        // finishBuild.
                        break screens;
                  }

                  // Reached only by cases that ended with a plain break, and completes the build
                  // they opened.
                  newMenu = this.finishBuild();
               } else {
                  newMenu = oldPanel;
               }
               break;
         }
      }

      // The sizing below uses the flag bits from getStat1 and the new panel's labels.
      int maxLines = newMenu.getFlagsWord();
      // Two margins, one above and one below the content area.
      int hudHeight2 = this.gap + this.gap;
      char[][] allText = newMenu.getLines();
      int top = 0;
      // With bit 32768 set, the top reserve is the bounds of entry 0 (elements 1 plus 3) plus one
      // bodyFont line per label; state 6 passes 32769, which contains this bit. Without it, the
      // bounds of entry 1 are used only when labels exist; otherwise top stays 0.
      if (AnimatedSprite.hasFlags(32768, maxLines)) {
         int[] messageBounds = AnimatedSprite.newRect();
         this.sprites[0].getFrameRect(0, messageBounds);
         top = messageBounds[3] + messageBounds[1];
         if (allText != null) {
            top += allText.length * (this.bodyFont.getFirstValue() + this.hudHeight);
         }
      } else if (allText != null) {
         this.sprites[0].getFrameRect(1, this.bounds);
         top = this.bounds[3] + this.bounds[1];
      }

      int bottomOffset = 0;
      if (AnimatedSprite.hasFlags(131072, maxLines)) {
         // Only panels with bit 131072 reserve the helpLines height; helpLines must then be
         // non-null.
         bottomOffset = this.helpLines.length * (this.countFont.getFirstValue() + this.hudHeight);
      }

      this.sprites[0].getFrameRect(11, this.bounds);
      int bottom = this.bounds[3] + this.hudHeight;
      // Example: height 320, top 60, bottom 30, bottomOffset 0 and gap 5 give areaHeight 320 -
      // 60 - 30 - 0 - 10 = 220.
      this.areaHeight = this.height - top - bottom - bottomOffset - hudHeight2;
      // Scroll bookkeeping changes only when the new panel's getStat0 differs from that of the
      // current one.
      if (newMenu.getKind() != this.currentPanel.getKind()) {
         int oldType = this.currentPanel.getFlagsValue();
         // Leaving a panel whose masked type is outside 0, 1, 4, 8, 16, 1024 and 4096 clears all
         // flags.
         if (oldType != 0 && oldType != 1 && oldType != 4 && oldType != 8 && oldType != 16 && oldType != 1024 && oldType != 4096) {
            this.decayLevel();
         }

         int newType = newMenu.getFlagsValue();
         if (newType != 0 && newType != 1 && newType != 4 && newType != 8 && newType != 16 && newType != 1024 && newType != 4096) {
            // Set up the scroll state for the new panel.
            int visibleHeight = this.areaHeight + this.hudHeight;
            int lineCount = newMenu.pickBlock();
            int lineHeight = this.countFont.getFirstValue() + this.hudHeight;
            // Each such change raises menuIndex by one, capped at 4, and overwrites that level's
            // seven-short record.
            int level = Math.min(this.menuIndex + 1, 4);
            int arrayOffset = level * 7;
            this.menuIndex = level;
            if (lineHeight != 0) {
               // Example: visibleHeight 230 and lineHeight 20 give 11 visible lines, and with 30
               // lines slot 2 gets 19. Slot 2 goes negative when all lines fit. A zero lineHeight
               // skips the division and zeroes both slots.
               short visibleLines = (short)(visibleHeight / lineHeight);
               this.animFrames[arrayOffset + 1] = visibleLines;
               this.animFrames[arrayOffset + 2] = (short)(lineCount - visibleLines);
            } else {
               this.animFrames[arrayOffset + 2] = 0;
               this.animFrames[arrayOffset + 1] = 0;
            }

            this.animFrames[arrayOffset + 3] = (short)lineHeight;
            this.animFrames[arrayOffset + 4] = (short)lineCount;
            this.animFrames[arrayOffset + 0] = 0;
            this.animFrames[arrayOffset + 6] = (short)0;
            this.animFrames[arrayOffset + 5] = (short)0;
         }
      }

      // setScreen(6) runs only on a move into state 6 from a screen index other than 6, and
      // before the new panel is installed.
      if (nextState == 6 && currentScreen != 6) {
         this.setScreen(6);
      }

      // The panel and its two text blocks are installed only after sizing, because sizing compares
      // against the outgoing currentPanel.
      this.currentPanel = newMenu;
      this.currentText = this.currentPanel.getPrimaryText();
      this.caption = this.currentPanel.getSecondaryText();
      // handleKey is skipped when the state is re-entered, so refreshing a panel does not repeat
      // it.
      if (nextState != this.ammo3) {
         this.handleKey(this.currentPanel, nextState);
      }

   }    // used while deathCount is not 11
    public short[] attackPowerAlt; // used when deathCount is 11
    /**
     * Upper caps: pickWeapon caps counters[weaponType] here, and addGauge caps gaugeA at index 6
     * and gaugeB at index 7.
     */
    public short[] maxValues;
    /**
     * Unscaled values that getPower reads by index before it applies upgrade boosts and halving.
     */
    private Player[] players;
    private long elapsedTicks;
    private int delay;
    private StringBuffer inputBuffer;
    private int menuCursor;
    private Object lock;
    private boolean animating;
    private int activeKeyIndex;
    private int count;
    private boolean moveFlag;
    private int animStep;
    private int currentSlot;
    private int dashTime;
    private int animTick;
    /**
     * Lets the first clear in game mode 0 skip the bulletCount step; it is only ever set to true
     * here.
     */
    private boolean firstClearDone;
    private int cameraZoom;
    public int moveCooldown;
    public int screenId;
    public Image backgroundImage2;
    public char[] confirmChars;
    public int gems;
    public boolean forceRedraw;
    public int yOffset;
    public int selectedStage;
    public int bonusTotal;
    public int[] dropRates;
    public int activeItem;
    public boolean introActive;
    public AnimatedSprite[] enemies;
    public int gameMode;
    public int deathCount;
    public int scrollPos;
    public int heroState;
    public int heroFrame;
    public int heroDir;
    public int ambientTimer;
    public int cellCount;
    public int heroSpeed;
    public int scoreBonus;
    public int bonusA;
    public int bonusB;
    public Graphics graphics;
    public int tileColumn;
    /**
     * Sub-tile scroll remainder; scroll keeps it below 12 << 12 in size and turns whole tiles into
     * tileShift.
     */
    public int tileOffset;
    public int tileShift;
    /**
     * Ring-buffer start, in steps of 12 per tile, always brought back into 0 up to tileCols *
     * 12 - 1.
     */
    public int bufferStart;
    public int stageBonus;
    public int upgradeLevel;
    public short[] levelData;
    public byte[] tileFlags;
    public int eventIndex;
    /**
     * Flat event table read five ints at a time by checkEvent from eventIndex onward.
     */
    public int[] events;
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
    public boolean retreating;
    public int heroHeight;
    public boolean crouching;
    /** Set when the boss is beaten (setAiMode 2); the player's crouch is crouching. */
    public boolean bossBeaten;
    public boolean advancing;
    public boolean charged;
    public int aiMode;
    public int aiTimer;
    public int armorValue;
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
    public int gaugeA;
    public int shotsFired;
    public int gaugeB;
    public boolean bonusEarned;
    public int difficultyLevel;

    /**
     * Builds the sprite for a menu kind: kinds 16 and 50 give a message with a back button and
     * queued text lines, kinds 17 and 18 give a three-line prompt, and any other kind returns
     * null.
     */
    public final AnimatedSprite buildMenu(int kind, int singlePlayer) {
        char[][] options;
        switch (kind) {
            case 16:
            case 50:
                // The message must be built before the queueText calls, because they add lines to
                // the same kind and finishBuild then closes it.
                buildMessage(kind, 1, AnimatedSprite.lookupChars(36), hintChars, -2, backButton, singlePlayer);

                queueText(kind, 0, AnimatedSprite.lookupChars(52), (char[][]) null, 17);
                queueText(kind, 1, AnimatedSprite.lookupChars(51), (char[][]) null, 18);

                // Only kind 16 gets a third line; kind 50 shows just two.
                if (kind == 16) {
                    queueText(kind, 2, AnimatedSprite.lookupChars(65634), (char[][]) null, 19);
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
                    AnimatedSprite.releaseCharBlock(2);
                    releaseResources(true);
                    enemies = null;
                    hintShown = null;
                    bestTimes = null;
                    resetState2();
                    System.gc();
                }
                currentText = null;
                caption = null;
                loadRemaining = 0;
                loadSteps = null;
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
                    // AnimatedSprite.getSelectedIndex() at -1 and multiplayer not ready.
                    if (((isNetworked() && AnimatedSprite.getSelectedIndex() == -1) && !hasLanguageChoice()) || (!isNetworked())) {
                        restoreSlot(0);
                    }
                    if (isNetworked() && AnimatedSprite.getSelectedIndex() == -1) {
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
                setMode(51);
                queueState(selectedStage);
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
                    // From state 10, savedVersion steps and timers reset with false; for example
                    // savedVersion 14 becomes 15, and 15 becomes 16 plus AnimatedSprite.randomInt(15).
                    selectActiveItem();
                    sprites[6] = null;
                    // the first clear in game mode 0 leaves the bullet count unchanged
                    if (gameMode == 0 && !firstClearDone) {
                        firstClearDone = true;
                    } else {
                        savedVersion = (savedVersion >= 15) ? (16 + AnimatedSprite.randomInt(15)) : (savedVersion + 1);
                    }
                    resetTimers(false);
                    return;
                }
                if (previous == 11) {
                    // From state 11 the count always steps, even before the first clear, and
                    // timers reset with true.
                    selectActiveItem();
                    sprites[6] = null;
                    savedVersion = (savedVersion >= 15) ? (16 + AnimatedSprite.randomInt(15)) : (savedVersion + 1);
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
                    setState(playState);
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
                    sprites[6] = AnimatedSprite.loadSprite("?229?", "?314?,?315?");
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
                    sprites[6] = AnimatedSprite.loadSprite("?229?", "?314?,?315?");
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
            if (markers[i].advanceFrames()) {
                int frame = markers[i].getTimer();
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
        int value = baseStats[index];
        if (index == 0 && parent.hasUpgrade(2)) {
            value += value * 5 / 10;
        }
        if ((index == 6 || index == 2) && parent.hasUpgrade(6)) {
            value += value * 5 / 10;
        }
        if (parent.isEdgeIndex(parent.deathCount) && (index == 6 || index == 8)) {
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
        stageShotsHit++;
        if (this.weapon != weaponType && counters[weaponType] <= 0) {
            this.weapon = weaponType;
            weaponsOwned++;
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
        if (counters[weaponType] > 0) {
            counters[weaponType] += amount;
            if (counters[weaponType] > maxValues[weaponType]) {
                counters[weaponType] = maxValues[weaponType];
            }
        } else {
            counters[weaponType] = amount;
            parent.gaugeDecay = 0;
        }
        // Tested on the current weapon, which may not be the one just refilled.
        if (this.weapon != 1) {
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
                    // Setting bossBeaten here makes setMoveMode ignore every mode but 4 and makes
                    // applyHit reject hits from now on.
                    bossBeaten = true;
                    GameScreen parent = this.parent;
                    int startX = this.parent.bossX;
                    for (int index = 0; index < parent.bulletCount; index++) {
                        // Only active actors whose state[29] is not zero get the action call.
                        if (parent.bullets[index].isActive() && parent.bullets[index].state[29] != 0) {
                            parent.bullets[index].performAction(false, 6, 0, 0, 80);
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
                        this.parent.startTicker(AnimatedSprite.lookupChars(131245), true);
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
     * Once bossBeaten is set only mode 4 gets through, and every other call is ignored.
     */
    public final void setMoveMode(int armorValue, int moveTimer) {
        if (!bossBeaten || armorValue == 4) {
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
                        int roll = AnimatedSprite.randomInt(0, 9);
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
                    // Mode 4 is the only mode accepted once bossBeaten, and it sets a recovery
                    // time of 10.
                    advancing = false;
                    bossBlasts = 10;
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
        scrollRows(row, false);
        // redraw the columns that scrolled into the tile buffer
        if (tileShift != 0) {
            int offsetX = toTwelfths(24);
            int column;
            int start;
            if (tileShift > 0) {
                // Forward: the new column is the last one the buffer covers. It is drawn at the
                // old start, and the start then moves past it.
                column = tileColumn + (tileCols - 1);
                start = this.bufferStart;
                this.bufferStart += tileShift * 12;
                // Adding the buffer length before % keeps the result non-negative after a backward
                // step. For example 20 tiles, start 0 and shift -1 give (-12 + 240) % 240 = 228.
                this.bufferStart = (this.bufferStart + tileCols * 12) % (tileCols * 12);
            } else {
                // Backward: the start moves back first and the new left column is drawn at the new
                // start.
                column = tileColumn - 2;
                this.bufferStart += tileShift * 12;
                this.bufferStart = (this.bufferStart + tileCols * 12) % (tileCols * 12);
                start = this.bufferStart;
            }
            // Layers 0 and 1 are drawn with the horizontal offset and layers 2 and 3 without it.
            // Each pair is skipped when its layer mode is 1 or the column is negative.
            if (heightLayerOff != 1 && column >= 0) {
                drawTiles(graphics, 0, column, 1, Math.abs(tileShift), 14, start, offsetX, 0);
                drawTiles(graphics, 1, column, 1, Math.abs(tileShift), 14, start, offsetX, 0);
            }
            if (tileLayerOff != 1 && column >= 0) {
                drawTiles(graphics, 2, column, 1, Math.abs(tileShift), 14, start, 0, 0);
                drawTiles(graphics, 3, column, 1, Math.abs(tileShift), 14, start, 0, 0);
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
        // Steps through parent.events five ints at a time; eventIndex goes to the first entry whose
        // position lies beyond scrollPos, the next one that checkEvent loads.
        for (; i < parent.events.length; i += 5) {
            if (scrollPos < toFixed(parent.events[i + 1])) {
                parent.eventIndex = i;
                break;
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
        scrollRows(row, true);
        buildScreen(false);
        spawnObjects();
        flush();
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
        if (eventIndex < pathCount * 5) {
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
                // A type-2 entry is never loaded: the index moves past it and delta is returned
                // whole.
                if (events[eventIndex + 0] != 2) {
                    levelEndType = events[eventIndex + 0];
                    animOffset = toFixed(events[eventIndex + 1]);
                    // The lead point is clamped so it never goes below 0.
                    animBase = animOffset - toFixed(events[eventIndex + 2]);
                    if (animBase < 0) {
                        animBase = 0;
                    }
                    endMode = events[eventIndex + 3];
                    eventValue = events[eventIndex + 4];
                    // Counter and reset both start from the event value.
                    eventCounter = eventValue;
                    eventReset = eventValue;
                    paused = false;
                    eventIndex += 5;
                    return delta - (scrollPos + delta - animOffset);
                }
                eventIndex += 5;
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
        if ((isEdgeIndex(deathCount)) && (menuLabels[6] != "")) {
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
                    if ((isEdgeIndex(deathCount)) && (menuLabels[6] != "")) {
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
        for (int index = 0; index < parent.enemyCount; index++) {
            // Sprites whose state[55] is 1 are never counted.
            if (parent.enemies[index] != null && parent.enemies[index].isActive() && parent.enemies[index].state[55] != 1) {
                if (isFinished) {
                    return true;
                }
                int angle = fixedAngle(parent.enemies[index].state[14] - cameraX4, parent.enemies[index].state[15] - bannerTime);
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
            if (parent.isEdgeIndex(parent.deathCount) && !bossBeaten) {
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
     * Returns false and changes nothing when parent is blocked, when bossBeaten, or when the
     * attacker is in state 3, 4, 6 or 7 and setFlagBit(63, false) returns false. setFlagBit is
     * called only for those states. Any other hit returns true, even when no ammo is taken.
     */
    public final boolean applyHit(int damage, AnimatedSprite attacker) {
        if (parent.blocked || bossBeaten || (attacker != null && (attacker.getStateId() == 3 || attacker.getStateId() == 4 || attacker.getStateId() == 6 || attacker.getStateId() == 7) && !(attacker.setFlagBit(63, false)))) {
            return false;
        }

        // Damage is taken only when activeMode is 2, and never while parent is in move mode 3 with
        // formation 1.
        if (activeMode == 2 && !(parent.armorValue == 3 && parent.aiMode2 == 1)) {
            parent.ammoCurrent -= damage;
            // The burst fires once, the first time progress is 4 or below; charged then blocks it
            // from firing again.
            if (parent.charged == false && parent.getProgressPercent() <= 4) {
                parent.charged = true;
                // + binds tighter than >>, so bossY + heroHeight is summed before the shift. The
                // burst is sent two parent levels up.
                parent.parent.spawnExplosion(18, (parent.bossX >> 12) - 8, (parent.bossY + parent.heroHeight >> 12) - 36, toTwelfths(111), toTwelfths(77), 8);
            }

            // The value is clamped, for example 5 - 8 gives 0. Then displays reset, move mode 4
            // runs before aiMode 2 sets bossBeaten, and the formation is cleared.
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
    private int value;
    public int ammo2;
    public int bonusH;
    public GameScreen(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false, false);
        savedState = new int[10];
        levelData = parseShortArray(68,  
            SHORT_TABLES);
        levelThresholds = (new int[] {
            1, 2, 6, 8, 10, 12, 15
        });
        cellBase = (new int[][]{});
        cellBonus = (new int[] {
            7, 5, 3
        });
        chestOpened = 0;
        counters = new int[5];
        // Frames between shots per weapon type 0-5.
        fireRates = new int[] {3, 2, 5, 6, 4, 3};
        // Health units per difficulty (easy, normal, hard) and character; lives and a stat per
        // character.
        baseHealth = new int[][] {{5, 5}, {4, 4}, {3, 3}};
        baseLives = new int[] {3, 3};
        characterStats = new short[] {0, 0};
        bonusB3 = 0;
        actionCount2 = 0;
        bonusD2 = 0;
        bonusE2 = 0;
        bonusF = 0;
        bonusG = 0;
        bonusH = 0;
        ammo2 = 0;
        fleeRange = 0;
        aggressive = false;
        bounds = AnimatedSprite.newRect();
        extraBounds = AnimatedSprite.newRect();
        parseShortArray(203,  
            SHORT_TABLES);
        levelIndex = 0;
        difficultyLevel = 0;
        animSeqA = parseShortArray(99, 
            SHORT_TABLES);
        animSeqB = parseShortArray(234, 
            SHORT_TABLES);
        flags2 = new int[17];
        animFrames2 = (new short[][] {
            parseShortArray(281,  
                SHORT_TABLES), parseShortArray(238,  
                SHORT_TABLES), parseShortArray(216,  
                SHORT_TABLES)
        });
        nivelDades = parseShortArray(198,  
            SHORT_TABLES);
        nivelDades2 = parseShortArray(72,  
            SHORT_TABLES);
        nivelDades3 = parseShortArray(77,  
            SHORT_TABLES);
        attackPower = parseShortArray(207,  
            SHORT_TABLES);
        attackPowerAlt = parseShortArray(47,  
            SHORT_TABLES);
        maxValues = parseShortArray(90,  
            SHORT_TABLES);
        startCoords = parseShortArray(40, 
            SHORT_TABLES);
        baseStats = parseShortArray(56, 
            SHORT_TABLES);
        frameHeights = parseShortArray(130,  
            SHORT_TABLES);
        effectData = parseShortArray(103,  
            SHORT_TABLES);
        entryTable = parseShortArray(182,  
            SHORT_TABLES);
        bossInts = new int[40];
    }

    public int[] levelThresholds;
    public int[][] cellBase;
    public int[] cellBonus;
    public int chestOpened;
    public int[] counters;
    public int bonusB3;
    public int actionCount2;
    public int bonusD2;
    public int bonusE2;
    public int bonusF;
    public int bonusG;

    public int fleeRange;
    public boolean aggressive;
    public int[] extraBounds;

    public int levelIndex;

    public int[] flags2;
    public short[] baseStats;
    public short[] frameHeights;
    public short[] effectData;
    public short[] entryTable;
    public short[] animSeqA;
    public short[] animSeqB;
    public short[][] animFrames2;
    public short[] startCoords;

    public int[] bossInts;
    private int mode;

    public GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
            boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16,
            boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        short[][][] ss = new short[2][][];
        short[][] ss0 = new short[5][];
        ss0[0] = parseShortArray(304, SHORT_TABLES);
        ss0[1] = parseShortArray(313, SHORT_TABLES);
        ss0[2] = parseShortArray(324, SHORT_TABLES);
        ss0[3] = parseShortArray(317, SHORT_TABLES);
        ss0[4] = parseShortArray(299, SHORT_TABLES);
        ss[0] = ss0;
        short[][] ss1 = new short[5][];
        ss1[0] = parseShortArray(304, SHORT_TABLES);
        ss1[1] = parseShortArray(313, SHORT_TABLES);
        ss1[2] = parseShortArray(320, SHORT_TABLES);
        ss1[3] = parseShortArray(308, SHORT_TABLES);
        ss1[4] = parseShortArray(327, SHORT_TABLES);
        ss[1] = ss1;
    }

	public volatile boolean running;
	private Object bufferLock;
	private byte[] keyStates;
	private byte[] frameLock;
	private int[] indexCache;
	private Vector itemList;
	private int cursorA;
	public boolean exitRequested;
	public int anchorX;
	public int anchorY;
	public int lastIndex;
	public int cellSize;
	public short[] labels;
	public int[] intTable;
	public char[] charBuffer2;
	public int cellWidth;
	public int cellHeight;
	public int activeEnemy;
	public int entityCount;
	public int bonusB2;
	public int coinTotal;
	public short[] attributeTable;
	public boolean confirmPending;
	public boolean hitWall;
	public int aimCurrent;
	public int aimSlot;
	public int cycleIndex;
	public int dangerTimer;
	public int blinkTime;
	public AnimatedSprite focusSprite;
	public int[] cellX;
	public int[] cellY;
	public boolean drawingMenu;
	public int countA;
	public int bombsLeft;
	public boolean canScroll;
	public int bossIndex;
	public int currentState;


	public final void startThread( )
	{
		synchronized( frameLock )
		{
			if( gameThread == null && running )
			{
				state = 0;
				gameThread = new Thread( this );
				gameThread.start( );
			} else
			{
				release( );
			}
		}
	}

	public final void stopThread( boolean wait )
	{
		running = false;
		release( );
		if( Thread.currentThread( ) != gameThread )
		{
			try
			{
				gameThread.join( );
			} catch( Exception e )
			{
			}
		}
	}

	/**
	 * Applies the player operations selected by the bits of mode:
	 * 1 prefetch, 2 realize, 0x10 stop, 4 deallocate, 8 close.
	 */
	private static void realizePlayer( Player player, int mode )
	{
		try {
		if( ( mode & 1 ) > 0 )
		{
			player.prefetch( );
		}
		if( ( mode & 2 ) > 0 )
		{
			player.realize( );
		}
		if( ( mode & 0x10 ) > 0 )
		{
			player.stop( );
		}
		if( ( mode & 4 ) > 0 )
		{
			player.deallocate( );
		}
		if( ( mode & 8 ) > 0 )
		{
			player.close( );
		}
		} catch( Exception x ) {
		}
	}

	public final void openUrl( String url )
	{
		try {
			((MIDlet) BaseMidlet.getInstance( )).platformRequest( url );
			stopThread(false);
		} catch( Exception e ) {
		}
	}

	public final int resolveCell( int size, int fill )
	{
		return size == fill ? scaleHeight( fill / 16 ) : size;
	}

	public final int resolveRow( int size, int fill )
	{
		return size == fill ? scaleWidth( fill / 16 ) : size;
	}

	public static short lookupDelay( int type )
	{
			switch( type )
	{
		case 0:
			return -1;
		case 1:
			return 60;

	}

	return 0;
	}

	public final boolean tickCounter( )
	{
	if( parent.isSupported( ) )
	{
		countA++;
		if( countA > bombsLeft )
		{
			countA = bombsLeft;
		}

		return true;
	}
		return false;
	}

	public final int getPhase( )
	{
		if( aimTarget == 0 )
		{
			return 2;
		} else if( aimTarget != 4 )
		{
			return gameStarted ? 1 : 0;
		} else
			return 3;
	}

	private int computeFixedRatio( )
	{
		int ratio = 0;

		if( frameCount != 0 )
		{
			ratio = fixedDiv( frameCount - loadRemaining << 12, frameCount << 12 );
			if( 0 != 0 )
			{
				if( 0 == 0 )
				{
					return 0 + fixedMul2( 4096 - 0, ratio );
				}
				return 0;
			}
		} else
		{
			ratio = -4096;
		}

		return ratio;
	}

	// little-endian
	private static int readInt( DataInputStream din ) throws IOException
	{
		int ch1 = din.read( );
		int ch2 = din.read( );
		int ch3 = din.read( );
		int ch4 = din.read( );
		if( ( ch1 | ch2 | ch3 | ch4 ) < 0 )
		{
			throw new EOFException( );
		}
		return ( ( ch4 & 0xff ) << 24 ) + ( ( ch3 & 0xff ) << 16 ) + ( ( ch2 & 0xff ) << 8 ) + ( ( ch1 & 0xff ) << 0 );
	}

	// little-endian
	private static int readShort( DataInputStream din ) throws IOException
	{
		int ch1 = din.read( );
		int ch2 = din.read( );
		if( ( ch1 | ch2 ) < 0 )
		{
			throw new EOFException( );
		}
		return ( short ) ( ( ( ch2 & 0xff ) << 8 ) + ( ( ch1 & 0xff ) << 0 ) );
	}

	public final void clampStat( )
	{
		int idx = menuIndex * 7;
		short val = animFrames[idx + 0];
		short upper = animFrames[idx + 4];
		short delta = animFrames[idx + 1];
		if( val < upper - delta )
		{
			val = ( short ) Math.min( val + delta, upper - delta );
		}
		animFrames[idx + 0] = val;
	}

	public final void decayLevel( )
	{
		this.menuIndex = Math.max( this.menuIndex - 1 , 0 ) ;
	}

	public final void resetState2( )
	{
		itemList = null;
		actionCode = 0;
		ammo3 = actionCode;
		currentPanel.setFlagsWord( 0 );
		currentPanel.setLines( (char[][]) null );
		currentPanel.setPrimaryText( (char[])null , -3 );
		currentPanel.setSecondaryText( (char[])null , -3 );
		currentPanel.setOffset( -1 );
		currentPanel.setMode( -1 );
		currentPanel.resetProgress( );
	}

	public final void initState( )
	{
		gameStarted = true;
		cycleIndex = 0;
		hitWall = false;
		setDelay( false, toTwelfths( -( 10 << 12 ) ) );
		setActive( true );
		setAlignment( 3 );
	}

	public final void allocBuffers( )
	{
		keyStates = new byte[23];
		inputBytes = new byte[23];
		bufferLock = new Object( );
	}

	public final void hideNotify( )
	{
		onPause( );
	}

	public final void showNotify( )
	{
		release( );
	}

	public static char[] loadChars( int offset )
	{
		return AnimatedSprite.lookupChars( offset );
	}

	public final static int echoFirst( int i )
	{
		return i;
	}
	
	public final static int echoValue( int i )
	{
		return i;
	}

	public static boolean isSupported( )
	{
		return false;
	}

	public static final int getSlotCount( )
	{
		return 1;
	}

	public static AnimatedSprite getEmptySprite( )
	{
		return null;
	}

	public static char[][] wrapText( AnimatedSprite f, char[] text, int width, char[][] delims )
	{
		return AnimatedSprite.wrapText( f, AnimatedSprite.formatArgs( text, delims ), width );
	}

	/**
	 * The canvas is set to full screen mode.
	 */
	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
			boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27,
			boolean flag28, boolean flag29, boolean flag30, boolean flag31, boolean flag32 )
	{
		super( false );
		parent = screen = game = this;
		AnimatedSprite.world = AnimatedSprite.mathHelper = this;
		setFullScreenMode( true );
	}

	public final void setViewScale( int scale )
	{
		difficultyLevel = scale;
		cellSize = scale;
	}

	public final void popClip( Graphics g )
	{
		bossIndex -= 4;
		g.setClip( bossInts[bossIndex + 0], bossInts[bossIndex + 1], bossInts[bossIndex + 2], bossInts[bossIndex + 3] );
	}

	public final void pushClip( Graphics g )
	{
		bossInts[bossIndex + 0] = g.getClipX( );
		bossInts[bossIndex + 1] = g.getClipY( );
		bossInts[bossIndex + 2] = g.getClipWidth( );
		bossInts[bossIndex + 3] = g.getClipHeight( );
		bossIndex += 4;
	}

	public final void addLine( String line )
	{
		pendingEvents.addElement( line );
		cursorA = Math.max( line.length( ), cursorA );
	}

	public final int getEntry( int level )
	{
	return entryTable[ level*3 + levelIndex ];
	}

	public static int mixHash( int x )
	{
		int x2 = fixedMul( x, x );
		return fixedMul( fixedMul( fixedMul( fixedMul( fixedMul( 85, x2 ) - 348, x2 ) + 737, x2 ) - 1352, x2 ) + 4095, x );
	}

	public static int scaleToFixed( int value )
	{
		return ( int ) ( ( long ) value * 4096 * 12 / 16 );
	}
	
	public final static int fixedMul2( int a, int b )
	{
		return ( int ) ( ( ( ( long ) a ) * b ) >> 12 );
	}

	public final static int fixedDiv( int x, int y )
	{
		return ( int ) ( ( ( ( ( long ) ( x ) ) << ( 12 ) ) ) / ( ( long ) ( y ) ) );
	}
	
	public static int measureHeight( AnimatedSprite f, char[][] words, int mspc )
	{
		return words.length * ( f.getFirstValue( ) + mspc );
	}
	
	public final int drawLabel( Graphics g, char[] word, char[] delims )
	{
		return drawSoftKeys( g, 0, 0, word, delims );
	}

	private int getCurrentIndex( )
	{
		return bestScores[difficulty];
	}
	
	public final boolean isPaused( )
	{
		return hasFlagSet( 2 );
	}

	public final void onSelect( int index, int id, String label )
	{
		currentState = -1;
	}

	private Player findPlayer( int id )
	{
		int i = 0;
		Player p = null;
		while( i < players.length && p == null )
		{
			if( indexCache[i] == id )
			{
				p = players[i];
			}
			i++;
		}
		return p;
	}

	public final int[] getViewOffset( )
	{
		focusSprite.transform( cellX, gameStarted ? 0 : 2 );
		cellX[0] += blinkTime >> 12;
		cellX[1] += charge >> 12;
		return cellX;
	}
	
	public static int drawTextBlock( Graphics g, AnimatedSprite f, char[][] words, int mspc, int viewport, int i1, int anchor )
	{
		int totalHeight = words.length * ( f.getFirstValue( ) + mspc );
		if( ( anchor & 2 ) != 0 )
		{
			anchor = anchor & ~2 | 16;
			totalHeight /= 2;
			i1 -= totalHeight;
		} else if( ( anchor & 32 ) != 0 )
		{
			anchor = anchor & ~32 | 16;
			i1 -= totalHeight;
		}

		for( int i = 0; i < words.length; i++ )
		{
			f.drawText( g, words[i], viewport, i1, anchor );
			i1 += f.getFirstValue( ) + mspc;
		}
		return i1;
	}

	public static int drawTextRange( Graphics g, char[][] lines, int from, int to, AnimatedSprite f, int x, int y, int spacing, int anchor )
	{
		if( to > lines.length )
		{
			to = lines.length;
		}
		int vertical = anchor & 0x32;
		int horizontal = anchor & 0xd;
		int lineHeight = f.getFirstValue( ) + spacing;
		int totalHeight = ( to - from ) * lineHeight - spacing;
		if( vertical == 32 )
		{
			y -= totalHeight;
		} else if( vertical == 2 )
		{
			y -= totalHeight / 2;
		}
		while( from < to )
		{
			f.drawText( g, lines[from], x, y, horizontal | 0x10 );
			from++;
			y += lineHeight;
		}
		return totalHeight;
	}

	/**
	 * Reads a length-prefixed run of chars from text, starting at offset,
	 * as signed shorts (values above 32767 map to negatives).
	 */
	public static short[] parseShortArray( int offset, String text )
	{
		int pos = offset + 1;
		char count = text.charAt( offset );
		short[] values = new short[count];
		for( int i = 0; i < count; i++ )
		{
			int value = text.charAt( pos );
			pos++;
			if( value > 32767 )
			{
				value = 32767 - value;
			}
			values[i] = ( short ) value;
		}
		return values;
	}

	public void playerUpdate( Player player, String status, Object event )
	{
		if( status == PlayerListener.END_OF_MEDIA )
		{
			findPlayerIndex( player, true );
			findPlayerIndex( player, false );
		}
	}

	public static String getMimeType( int soundId )
	{
		if( soundId >= 0 && soundId < 1 || 
			soundId >= 1 && soundId < 2 || 
			soundId >= 2 && soundId < 9 )
				return "audio/midi";

		else if ( soundId < 9 ) return null;

		return "audio/x-wav";
	}

	public final void disableScroll( )
	{
		canScroll = false;
		parent.setScreen( 10 );
	}

	public final void flushParent( )
	{
		parent.flush( );
	}

	public final void openCurrentAction( )
	{
		resetItem( actionCode );
	}

	public final void onDataLoaded( int index, AnimatedSprite fontSelected, String label, int extra )
	{
		this.fontSelected = fontSelected;
		resetItem( lastIndex );
	}

	public GameScreen( boolean border, boolean needStringWidth, boolean enableMapCtx, boolean avState, boolean mimic, boolean hp, boolean ability, boolean charging, boolean enableItem, boolean critical )
	{
		this( false, false, false, false, false, false, false, false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
			boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27,
			boolean flag28, boolean flag29, boolean flag30, boolean flag31, boolean flag32, boolean flag33, boolean flag34,
			boolean flag35, boolean flag36, boolean flag37, boolean flag38 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
			boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27,
			boolean flag28, boolean flag29 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false );
		laneIds = parseShortArray( 256,
				SHORT_TABLES);
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11 )
	{
		this( false, false, false, false, false, false );
		bossPath = parseShortArray( 0,
				SHORT_TABLES);
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
			boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27,
			boolean flag28, boolean flag29, boolean flag30, boolean flag31, boolean flag32, boolean flag33, boolean flag34 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false );
		counter = 0;
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false );
	}

	public GameScreen( boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13,
			boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
			boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27,
			boolean flag28, boolean flag29, boolean flag30, boolean flag31 )
	{
		this( false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
				false );
	}
    private Object pendingObject;
    /**
     * Raw bytes kept by the screen; no method in this class reads them.
     */
    private byte[] dataBuffer;
    private boolean jumpPressed;
    private int frameDelay;
    private byte[][] chunks;
    private StringBuffer textBuffer;
    private boolean bossFight;
    private int[] cameraOffset;
    private int angle;
    private boolean bonusOn;
    private int commandState;
    private int introStep;
    private int stateIndex;
    private int waitTime;
    private int layerDepth;
    private int actionCount;
    public char[] labelChars;
    public int targetSlot;
    public boolean bossFight2;
    public int[] rowOffsets;
    public boolean airborne;
    public boolean canFire;
    public int focusedItem;
    public int charStart;
    public TaskQueue dispatcher;

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24, boolean bl25, boolean bl26, boolean bl27, boolean bl28, boolean bl29, boolean bl30, boolean bl31) {
        // Ignores every argument and passes all-false flags to the 38-flag constructor, so the
        // flag values never change what gets built.
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24, boolean bl25, boolean bl26, boolean bl27, boolean bl28, boolean bl29, boolean bl30, boolean bl31, boolean bl32, boolean bl33, boolean bl34, boolean bl35, boolean bl36, boolean bl37, boolean bl38) {
        // The delegated call has to come first, as Java requires, so the two assignments below run
        // after the chained constructor has finished.
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.lastTick = 0L;
        this.bonusOn = false;
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24, boolean bl25, boolean bl26, boolean bl27, boolean bl28, boolean bl29, boolean bl30, boolean bl31, boolean bl32, boolean bl33, boolean bl34, boolean bl35, boolean bl36, boolean bl37) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24, boolean bl25, boolean bl26, boolean bl27, boolean bl28, boolean bl29, boolean bl30, boolean bl31, boolean bl32, boolean bl33, boolean bl34, boolean bl35, boolean bl36) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20, boolean bl21, boolean bl22, boolean bl23, boolean bl24, boolean bl25) {
        // Like the other flag-only constructors, it ignores its arguments. Only the number of
        // parameters decides which constructor is called next.
        this(false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17, boolean bl18, boolean bl19, boolean bl20) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5) {
        this(false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7) {
        this(false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9) {
        this(false, false, false, false, false, false, false);
    }

    /**
     * Sets jumpPressed but clears airborne and focusedItem before the overlay changes, so the new
     * overlay begins with no item focused.
     */
    public final void restart(int n, boolean bl) {
        this.jumpPressed = true;
        this.airborne = false;
        this.focusedItem = -1;
        this.setOverlay(n);
    }

    public final void paintSplash(Graphics graphics) {
        // Clears the whole canvas to black first, so nothing from the last frame shows around the
        // centred image.
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.width, this.height);
        int[] nArray = this.bounds;
        // Fills bounds with the size of entry 17; slots 2 and 3 are its width and height. The
        // centring below relies on these values.
        this.sprites[0].getFrameRect(17, nArray);
        // Centres the image on both axes. For example, width 240 and an entry 100 wide give x =
        // 120 - 50 = 70.
        this.sprites[0].drawFrame(graphics, 17, -1, this.width / 2 - nArray[2] / 2, this.height / 2 - nArray[3] / 2, 0);
    }

    public final void showPageNumber() {
        // Turns the zero-based cell index into a one-based label, so index 0 shows as "1".
        char[][] cArrayArray = new char[][]{Integer.toString(this.parent.getCellIndex() + 1).toCharArray()};
        // Wraps the label to a width of 180 in the body font, then hands the first line to the
        // parent's text input.
        cArrayArray = this.wrapText(this.parent.bodyFont, AnimatedSprite.lookupChars(131244), 180, cArrayArray);
        this.parent.startTextInput(cArrayArray[0], false);
    }

    public static final void collectGarbage() {
        System.gc();
    }

    public final void initPalette(AnimatedSprite sprite, int n, int n2, int n3, int n4) {
        int[] nArray = new int[]{-13095896, -9603706, -11579585};
    }

    public final void setOffset(int n, int n2) {
        // Shifting by 12 scales each coordinate by 4096. For example, setOffset(3, 5) stores 12288
        // and 20480.
        this.bossX = n << 12;
        this.bossY = n2 << 12;
    }

    public final void setup(int n, int n2, int n3, boolean bl) {
        this.bossFight = false;
        // The focus sprite is built once and kept for later setups, so only the first call reads
        // parent.buttons[20].
        if (this.focusSprite == null) {
            this.focusSprite = new AnimatedSprite(this.parent.stagePacks[20], 0, true);
        }
        this.canFire = bl;
        this.animating = false;
        this.actionCount = 0;
        this.jumpPressed = false;
        this.airborne = false;
        this.focusedItem = -1;
        this.cachedRows = 0;
        this.bossFight2 = false;
        this.climbing = false;
        this.menuSelection = 0;
        // New four-int arrays replace the old ones, so no state from an earlier run carries over.
        this.cameraOffset = AnimatedSprite.newRect();
        this.cellX = AnimatedSprite.newRect();
        this.cellY = AnimatedSprite.newRect();
        this.pendingAction = 0;
        this.charStart = 0;
        this.blinkTime = n2;
        this.charge = n3;
        // Stored in the same fixed point as the positions; zero stays zero after the shift.
        this.angle = 0 << 12;
        this.introStep = 1;
        // Press state is cleared before the menu state is set, so a key held from the previous run
        // can't act on the new menu.
        this.clearPressState();
        this.setMenuState(n);
    }

    public final void buildMessage(int n, int n2, char[] cArray, char[] cArray2, int n3, char[] cArray3, int n4) {
        // A new panel replaces the old one on every call, which drops any text queued on the
        // previous panel.
        this.hudLayer = new AnimatedSprite(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        int[] nArray = this.hudLayer.getProperties();
        nArray[0] = n;
        nArray[1] = n2;
        // Slots 5 and 6 start at -1, while slots 0 and 1 hold the two sizes that were passed in.
        nArray[5] = -1;
        nArray[6] = -1;
        this.hudLayer.resetProgress();
        // Body text is optional. With null, no char blocks are split and the panel gets null
        // blocks.
        this.hudLayer.setLines(cArray == null ? null : this.splitLines(cArray, null, n2, n, -1, true));
        this.hudLayer.setPrimaryText(cArray2, n3);
        this.hudLayer.setSecondaryText(cArray3, n4);
        this.hudLayer.setUserData(null);
    }

    public final void queueText(int n, int n2, char[] cArray, char[][] cArrayArray, int n3) {
        // Wraps using the current panel's stat as a width, so buildMessage must have been called
        // before this; if it hasn't, hudLayer is null.
        cArrayArray = this.splitLines(cArray, cArrayArray == null ? null : cArrayArray, this.hudLayer.getFlagsWord(), n, n2, false);
        if (this.itemList == null) {
            // The list is created lazily with room for one line-and-pair entry.
            this.itemList = new Vector(2);
        }
        this.itemList.addElement(cArrayArray);
        // The pair stored after the lines keeps n2 and n3 for whoever later reads them.
        this.itemList.addElement(new int[]{n2, n3});
    }

    public final void handleKey(AnimatedSprite sprite, int n) {
        int n2 = this.getCurrentIndex();
        // On screens 1 to 7, only the listed key codes reopen an item; every other code does
        // nothing.
        if (n2 == 1 || n2 == 2 || n2 == 3 || n2 == 4 || n2 == 5 || n2 == 6 || n2 == 7) {
            if (n == 18 || n == 17 || n == 19 || n == 14 || n == 15) {
                this.resetItem(n);
                return;
            }
            if (n == 35 || n == 36 || n == 37 || n == 42 || n == 52 || n == 53) {
                this.resetItem(n);
                return;
            }
        } else if ((n2 == 8 || n2 == 10) && (n == 18 || n == 17)) {
            this.resetItem(n);
        }
    }

    public final int findLineEnd(int n, int n2) {
        int n3;
        // The incoming x is fixed point and is turned into a tile column before any tile is read.
        n = GameScreen.fromFixed(n);
        if (this.parent.activeEnemy >= 0) {
            // Scans upward from the bottom row, four rows per map-height unit, and stops at row 1
            // because each test also reads the row above.
            for (n3 = this.parent.mapHeight * 4 - 1; n3 > 0; --n3) {
                int n4 = this.parent.getTile(n, n3);
                // With an active enemy, tiles 40 and 41 also count as floor, but only a row above
                // equal to 0 counts as empty.
                if ((n4 == 26 || n4 == 27 || n4 == 20 || n4 == 21 || n4 == 40 || n4 == 41) && 0 == this.parent.getTile(n, n3 - 1)) {
                    // Returns the first match from the bottom, turned into fixed point one unit
                    // before the row plus n2.
                    return GameScreen.toFixed(n3 + n2) - 1;
                }
            }
        } else {
            for (n3 = this.parent.mapHeight * 4 - 1; n3 > 0; --n3) {
                int n5 = this.parent.getTile(n, n3);
                if (n5 == 26 || n5 == 27 || n5 == 20 || n5 == 21) {
                    int n6 = this.parent.getTile(n, n3 - 1);
                    // With no active enemy, tiles 40 and 41 count as open space above a floor tile
                    // rather than as floor.
                    if (n6 == 0 || n6 == 40 || n6 == 41) {
                        return GameScreen.toFixed(n3 + n2) - 1;
                    }
                }
            }
        }
        // Returns 0 when no column entry matches, so callers can't tell that result apart from a
        // real hit at fixed value 1.
        return 0;
    }

    // Appends to a ring buffer that grows by ten slots when full.
    private void enqueue(int n) {
        int n2;
        // A count of zero rebuilds the buffer at ten slots and resets the head and frameCount,
        // which throws away the old array.
        if (this.loadRemaining == 0) {
            this.loadSteps = new int[10];
            this.loadIndex = 0;
            this.frameCount = 0;
        }
        // When full, the live entries are copied out in order from the head. For example, length
        // 10 with head 3 copies slots 3 to 9 to 0 to 6, then slots 0 to 2 to 7 to 9.
        if (this.loadRemaining == (n2 = this.loadSteps.length)) {
            int[] nArray = new int[n2 + 10];
            int n3 = n2 - this.loadIndex;
            System.arraycopy(this.loadSteps, this.loadIndex, nArray, 0, n3);
            System.arraycopy(this.loadSteps, 0, nArray, n3, this.loadIndex);
            this.loadSteps = nArray;
            n2 += 10;
            this.loadIndex = 0;
        }
        // New entries go count slots after the head, wrapping around. After the growth above, head
        // 0 and count 10 in 20 slots writes to slot 10.
        int n4 = (this.loadIndex + this.loadRemaining) % n2;
        this.loadSteps[n4] = n;
        ++this.loadRemaining;
        // frameCount goes up with every enqueue and is only reset when the buffer is rebuilt.
        ++this.frameCount;
    }

    private void setCommand(int n) {
        if (this.blocked) {
            // While blocked, every command is turned into -1, which takes the clearing path below.
            n = -1;
        }
        this.comboCount = n;
        this.commandSet = true;
        if (this.comboCount == -1) {
            this.commandSet = false;
            // A command of -1 clears armorValue and moves the scroll position to 2.
            this.setScrollPos(2, true);
        }
    }

    // Returns -858993460 when no region is hit.
    public final int hitTestRegion(int n, int n2, int n3, int n4) {
        int[] nArray = this.bounds;
        int n5 = 0;
        // Cell index 1 checks only group-0 checkpoints, and indexes 2 and 3 allow groups up to 1.
        // Any other index ends the test at once.
        if (this.parent.getCellIndex() != 1) {
            if (this.parent.getCellIndex() == 2 || this.parent.getCellIndex() == 3) {
                n5 = 1;
            } else {
                return -858993460;
            }
        }
        for (int i = 0; i < this.objectCount; ++i) {
            // Skips checkpoints whose slot 7, 0 or 5 is zero, and those whose group is higher than
            // the current limit.
            if (this.objectData[i * 8 + 7] == 0 || this.objectData[i * 8 + 0] == 0 || this.objectData[i * 8 + 5] == 0 || this.objectData[i * 8 + 2] > n5) continue;
            int n6 = n2 + n4;
            int n7 = this.objectData[i * 8 + 2] * 4;
            // The + is evaluated before the <<, so the base and offset are added first and then
            // shifted. For example, 10 + 2 gives 12 << 12 = 49152.
            nArray[0] = this.objectData[i * 8 + 3] + this.objectBoxes[n7 + 0] << 12;
            nArray[1] = this.objectData[i * 8 + 4] + this.objectBoxes[n7 + 1] << 12;
            nArray[2] = this.objectBoxes[n7 + 2] << 12;
            nArray[3] = this.objectBoxes[n7 + 3] << 12;
            int n8 = n + n3;
            // Hits need the probe x, n + n3, within the rectangle's horizontal span, and the top
            // edge between n2 and n2 + n4.
            if (n8 < AnimatedSprite.getLeft(nArray) || n8 > AnimatedSprite.getRight(nArray) || n2 > AnimatedSprite.getTop(nArray) || n6 < AnimatedSprite.getTop(nArray)) continue;
            // Returns one fixed-point unit above the rectangle's top edge, from the first
            // checkpoint that matches in index order.
            return AnimatedSprite.getTop(nArray) - 1;
        }
        return -858993460;
    }

    private void processScript() {
        // The stat chosen by the panel's stat2 index decides the path: -3 does nothing, -1
        // dispatches on actionCode, and any other value opens that item directly.
        int n = this.currentPanel.getParams()[this.currentPanel.getProgress()];
        if (n == -3) {
            return;
        }
        if (n != -1) {
            this.resetItem(n);
            return;
        }
        AnimatedSprite sprite = this.currentPanel;
        int n2 = this.actionCode;
        int n3 = this.getCurrentIndex();
        // Screens 6 and 7 share one command table, in which n4 is the panel's current stat, used
        // as the highlighted option.
        if (n3 == 6 || n3 == 7) {
            int n4 = sprite.getCurrentSlot();
            switch (n2) {
                case 6: {
                    if (n4 == 0) {
                        this.gameMode = 1;
                        this.deathCount = this.currentLevel;
                        this.difficultyLevel = this.cellSize;
                        this.resumeGame();
                    }
                    return;
                }
                case 12: {
                    this.initGame();
                    this.saveSlotB(-1);
                    this.saveSlotA(-1);
                    this.resetItem(6);
                    return;
                }
                case 25: {
                    this.gameMode = 1;
                    // Group indexes cover four levels each. For example, stat2 2 gives 8; with
                    // currentLevel 9 it opens 26, with 8 it opens 28, and with 13 it opens 23.
                    this.deathCount = sprite.getProgress() * 4;
                    // With no current level, item 28 is opened without any group check.
                    if (this.currentLevel == -1) {
                        this.resetItem(28);
                    } else if (this.deathCount / 4 == this.currentLevel / 4) {
                        if (this.deathCount == this.currentLevel) {
                            this.deathCount = this.currentLevel;
                            this.resetItem(28);
                        } else {
                            this.resetItem(26);
                        }
                    } else {
                        this.resetItem(23);
                    }
                    return;
                }
                case 26: {
                    if (n4 == 0) {
                        this.gameMode = 1;
                        this.deathCount = this.currentLevel;
                        this.difficultyLevel = this.cellSize;
                        this.resetCursor();
                        this.parent.setScreen(10);
                    } else if (n4 == 1) {
                        this.resetItem(23);
                    }
                    return;
                }
                case 27: {
                    if (n4 != 1) {
                        this.gameMode = 0;
                        int n5 = sprite.getProgress();
                        int n6 = 0;
                        int n7 = 0;
                        // Picks the n5-th index from 0 to 11 that isn't an edge. If only 0 and 1
                        // are edges, n5 = 2 stops at 4. If nothing matches, the loop leaves n6 at
                        // 12.
                        while (n6 <= 11) {
                            if (!this.parent.isEdgeIndex(n6)) {
                                if (n7 == n5) {
                                    break;
                                }
                                ++n7;
                            }
                            ++n6;
                        }
                        this.deathCount = n6;
                        this.resetItem(28);
                    }
                    return;
                }
                case 28: {
                    // Chapter 1 treats stat2 as a view scale; otherwise it sets the difficulty
                    // level.
                    if (this.gameMode == 1) {
                        this.setViewScale(sprite.getProgress());
                    } else {
                        this.difficultyLevel = sprite.getProgress();
                    }
                    if (this.gameMode == 1 && this.hasPendingUpgrade() && !this.bossDefeated) {
                        this.labelChars = this.getName(false);
                    }
                    if (this.gameMode == 1) {
                        // Only gameMode 1 makes the chosen deathCount the current level, and this
                        // happens before the game resumes.
                        this.currentLevel = this.deathCount;
                    }
                    this.resetCursor();
                    this.resumeGame();
                    return;
                }
                case 22: {
                    if (this.isNetworked()) {
                        // Only runs when networked. The slot is restored before the screen changes
                        // and before settings are saved.
                        GameScreen.restoreSlot(n4);
                        this.parent.setScreen(12);
                        this.saveSlotB(-1);
                    }
                    return;
                }
                case 0: {
                    if (this.isNetworked()) {
                        GameScreen.restoreSlot(n4);
                        this.saveSlotB(-1);
                        this.parent.setScreen(13);
                    }
                    return;
                }
                case 3: 
                case 4: 
                case 5: {
                    this.handleCommand(n2);
                    return;
                }
                case 7: {
                    if (this.isNetworked() && n4 == 0) {
                        this.resetItem(22);
                        return;
                    }
                    if (n4 == 1) {
                        // Each toggle is saved and then the same item is reopened, so the menu
                        // shows the new value.
                        this.setFlag1(!this.hasFlagSet(1));
                        if (this.hasFlagSet(1)) {
                            // When the flag ends up set, sound 0 plays if menuLabels[0] and entry
                            // 0 allow it, otherwise sound 1 if menuLabels[1] allows it. When
                            // cleared, item 0 is refreshed.
                            if (this.menuLabels[0] != "" && this.hasEntry(0)) {
                                this.playSound(0, 0);
                            } else if (this.menuLabels[1] != "") {
                                this.playSound(1, 1);
                            }
                        } else {
                            this.refreshItem(0);
                        }
                        this.saveSlotB(-1);
                        this.resetItem(n2);
                        return;
                    }
                    if (n4 == 2) {
                        this.setFlag2(!this.hasFlagSet(2));
                        if (this.hasFlagSet(2)) {
                            this.vibrate(200);
                        }
                        this.saveSlotB(-1);
                        this.resetItem(n2);
                        return;
                    }
                    if (n4 == 3) {
                        return;
                    }
                    if (n4 == 4) {
                        // Cycles through three levels, so 2 goes back to 0.
                        this.levelIndex = (this.levelIndex + 1) % 3;
                        this.saveSlotB(-1);
                        this.resetItem(n2);
                        return;
                    }
                    if (n4 == 5) {
                        this.musicOn = !this.musicOn;
                        this.saveSlotB(-1);
                        this.resetItem(n2);
                        return;
                    }
                    if (n4 == 8) {
                        this.tutorialEnabled = !this.tutorialEnabled;
                        this.saveSlotB(-1);
                        this.resetItem(n2);
                        return;
                    }
                    return;
                }
                case 1: {
                    this.setFlag1(n4 == 0);
                    // The && skips saveSlotB when saveSlotA fails, and either failure opens item
                    // 29.
                    if (this.saveSlotA(-1) && this.saveSlotB(-1)) {
                        if (this.hasPendingUpgrade()) {
                            this.resetItem(31);
                            // With no stored name, a text entry for item 30 is started. lastIndex
                            // records 30 before the dispatcher starts.
                            if (this.getName(false) == null || this.getName(false).length == 0) {
                                this.selectOption(30, true);
                                this.lastIndex = 30;
                                this.dispatcher.queueNicknameFetch(this.listener);
                                return;
                            }
                            return;
                        } else {
                            this.resetItem(3);
                            return;
                        }
                    } else {
                        this.resetItem(29);
                        return;
                    }
                }
                case 29: {
                    if (this.hasPendingUpgrade()) {
                        if (this.getName(false).length == 0) {
                            this.setMode(31);
                            this.dispatcher.queueNicknameFetch(this.listener);
                        } else {
                            this.resetItem(31);
                        }
                    } else {
                        this.resetItem(3);
                    }
                    return;
                }
                case 14: 
                case 17: 
                case 18: 
                case 19: {
                    return;
                }
                case 15: {
                    // When ready, the target slot is cleared and item 25 opens; otherwise the stat
                    // is clamped and the same item reopens.
                    if (this.isReady()) {
                        this.targetSlot = -1;
                        this.resetItem(25);
                        return;
                    }
                    this.clampStat();
                    this.resetItem(n2);
                    return;
                }
                default: {
                    // Every other command needs a pending upgrade; without one the method only
                    // returns.
                    if (!this.hasPendingUpgrade()) break;
                    switch (n2) {
                        case 31: {
                            n2 = 3;
                            this.bossDefeated = false;
                            break;
                        }
                        case 32: {
                            if (n4 == 0) {
                                n2 = 33;
                                break;
                            }
                            this.resetItem(3);
                            this.bossDefeated = true;
                            return;
                        }
                        case 38: {
                            this.sendPending();
                            this.choice = n4;
                            // Stores the option, then fetches with 10 - n4, so option 0 asks for
                            // 10 and option 3 asks for 7.
                            this.dispatcher.queueLookup(10 - n4, null, this.listener);
                            this.setMode(38);
                            return;
                        }
                        case 43: {
                            if (n4 == 1) {
                                n2 = 38;
                                break;
                            }
                            if (n4 == 0) {
                                this.sendPending();
                                this.dispatcher.queueDataLoad("", 0, this.listener);
                                this.setMode(42);
                                return;
                            }
                            if (n4 == 3) {
                                this.sendPending();
                                this.dispatcher.queueRecommendList(this.listener);
                                this.setMode(45);
                                return;
                            }
                            if (n4 != 2) return;
                            StringBuffer stringBuffer = new StringBuffer();
                            // Builds one address from two application properties joined in order,
                            // then opens it.
                            stringBuffer.append(((MIDlet)BaseMidlet.getInstance()).getAppProperty("PCS-Game-Lobby-URI"));
                            stringBuffer.append(((MIDlet)BaseMidlet.getInstance()).getAppProperty("PCS-Game-Main"));
                            this.openUrl(stringBuffer.toString());
                            return;
                        }
                        case 52: 
                        case 53: {
                            // When ready, 52 and 53 open item 25. Otherwise they fall through and
                            // clamp the stat like the cases below.
                            if (this.isReady()) {
                                n2 = 25;
                                break;
                            }
                        }
                        case 35: 
                        case 36: 
                        case 37: 
                        case 42: {
                            this.clampStat();
                            break;
                        }
                        default: {
                            return;
                        }
                    }
                    // Commands that reach this point reopen n2, which may have been changed to 3,
                    // 33, 38 or 25 above.
                    this.resetItem(n2);
                    return;
                }
            }
            return;
        }
        // Screen 8 has its own table. Settings changes there keep n2 at 47 so the same menu
        // reopens after saving.
        if (n3 == 8) {
            int n4 = sprite.getCurrentSlot();
            switch (n2) {
                case 17: 
                case 18: {
                    this.clampStat();
                    break;
                }
                case 47: {
                    if (n4 == 0) {
                        this.pollEvents();
                        return;
                    }
                    if (n4 == 2) {
                        this.setFlag1(!this.hasFlagSet(1));
                        if (this.hasFlagSet(1) && this.menuLabels[1] != "") {
                            this.playSound(1, 0);
                        }
                        n2 = 47;
                        this.saveSlotB(-1);
                        break;
                    }
                    if (n4 == 4) {
                        // On this screen the music toggle flips the parent's flag instead of this
                        // object's.
                        this.parent.musicOn = !this.parent.musicOn;
                        this.saveSlotB(-1);
                        n2 = 47;
                        break;
                    }
                    if (n4 == 3) {
                        this.setFlag2(!this.hasFlagSet(2));
                        if (this.hasFlagSet(2)) {
                            this.vibrate(200);
                        }
                        this.saveSlotB(-1);
                        n2 = 47;
                        break;
                    }
                    return;
                }
                case 48: {
                    this.parent.popStack(false);
                    this.parent.resetCursor();
                    this.parent.setScreen(11);
                    return;
                }
                case 49: {
                    this.resetState2();
                    this.decayLevel();
                    this.parent.forceRedraw = true;
                    this.parent.popStack(true);
                    GameScreen gameScreen = this.parent;
                    // The old best-score entry for the parent's difficulty is read before it is
                    // overwritten with 2, so changeState gets both the old and new values.
                    int n8 = gameScreen.bestScores[gameScreen.difficulty];
                    gameScreen.bestScores[gameScreen.difficulty] = 2;
                    gameScreen.changeState(n8, 2);
                    return;
                }
                default: {
                    return;
                }
            }
            this.resetItem(n2);
            return;
        }
        // Screen 14 has no command table and only updates its frame.
        if (n3 == 14) {
            this.updateFrame();
        }
    }

    /**
     * initRound reads only element 0 of nivelDades and nivelDades2, while nivelDades3 is indexed
     * level * 4 + mode, so it needs four entries per level.
     */
    public short[] nivelDades;
    public short[] nivelDades2;
    public short[] nivelDades3;
    private int timer;
    private int activeMode;
    private int phase;
    private int step;
    private int offset;
    private int frameIndex;
    private int pendingValue;
    public int selection;
    public char[] currentName;
    public int status;
    public int ticks;
    public int menuType;
    public int savedSelection;
    public int startOffset;
    public int itemCount;
    public int itemIndex;
    public int extraValue;
    public boolean specialMode;
    public int playerCount;
    public AnimatedSprite[] playerPool;
    public AnimatedSprite[] bonusPool;
    public int frameCounter;
    public short[] extraData;
    public int bonusCount;
    public int startHeight;
    public int startDistance;
    public int accel;
    public int bounce;
    public int hitCount;
    public int missCount;
    public int bestCombo;
    public int bonusPoints;
    public int penaltyPoints;
    public int roundTime;
    public int roundBonus;
    public int ovalScale;
    public int[] flags;
    public long elapsed;
    public int streak;
    public int bestStreak;
    public int cellValue;
    public AnimatedSprite baseSprite;
    public AnimatedSprite[] markers;
    public int targetSpeed;
    public TaskQueue service;
    public GameScreen screen;

    // Commands are told apart by their id and by the label array of the pressed soft key.
    public final void handleCommand(AnimatedSprite sprite, int i, Object obj) {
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
                    resetItem(7);
                    return;
                case 13:
                    // Labels are compared by reference, so obj must be the very array stored in
                    // the label field; an equal copy does not match.
                    if (obj == hintChars2) {
                        // Both soft keys are cleared with -1 before the URL from the application
                        // property is opened.
                        saveSlotB(-1);
                        saveSlotA(-1);
                        openUrl(((MIDlet) BaseMidlet.getInstance()).getAppProperty("UNITYGAMECATALOGURL"));
                        return;
                    }
                    break;
                case 20:
                    if (obj == hintChars2) {
                        stopThread(false);
                    }
                    break;
                case 23:
                    if (obj == hintChars2) {
                        resetItem(28);
                        return;
                    }
                    if (obj == alternateText) {
                        resetItem(6);
                        return;
                    }
                    break;
                case 24:
                    if (obj == hintChars) {
                        // An empty name is refused; control falls to the break and the screen
                        // stays as it is.
                        if (nameChars.length > 0) {
                            currentName = nameChars;
                            // The entered name is stored together with the current score before
                            // screen 15 is shown.
                            setInputName(currentName, score);
                            resetItem(15);
                            return;
                        }
                        break;
                    }
                    if (obj == menuText) {
                        backspace();
                        return;
                    }
                    break;
                case 28:
                    if (obj == backButton) {
                        if (menuType == 1) {
                            resetItem(25);
                            return;
                        }
                        resetItem(27);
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
                    if (hasPendingUpgrade()) {
                        // Inner cases that end in a plain break leave the chosen screen here, and
                        // it is shown after the inner switch.
                        int nextScreen;
                        switch (i) {
                            case 30:
                                processCommand(i);
                                return;
                            case 31:
                                nextScreen = 3;
                                bossDefeated = false;
                                break;
                            case 32:
                                if (obj == hintChars) {
                                    int target;
                                    // List index 0 goes to screen 33 with bossDefeated (offline) left as
                                    // it was; any other index sets it and goes to screen 3,
                                    // while command 31 clears it before going to screen 3.
                                    if (sprite.getSelectedIndex() == 0) {
                                        target = 33;
                                    } else {
                                        bossDefeated = true;
                                        target = 3;
                                    }
                                    resetItem(target);
                                    return;
                                }
                                break commands;
                            case 33:
                            case 34:
                                {
                                    if (obj == titleChars) {
                                        String password;
                                        // The password field is sent only when inputMode is 2;
                                        // otherwise null is passed with the name.
                                        if (inputMode == 2) {
                                            password = new String(codeChars);
                                        } else {
                                            password = null;
                                        }
                                        dispatcher.queueTextPair(new String(nameChars), password, listener);
                                        // The mode is set to the command id, 33 or 34, so the
                                        // submit can be told apart later.
                                        setMode(i);
                                        return;
                                    }
                                    if (obj != menuText) {
                                        if (obj == backButton) {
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
                                if (obj == hintChars) {
                                    // The rating counts down from the top of the list: index 0
                                    // gives 10 and index 3 gives 7.
                                    int rating = 10 - sprite.getSelectedIndex();
                                    sendPending();
                                    dispatcher.queueLookup(rating, null, listener);
                                    setMode(38);
                                    return;
                                }
                                nextScreen = 43;
                                break;
                            case 51:
                                // Any key but Yes returns to screen 25; Yes sets mode 51 and
                                // queues the current score instead of changing screens.
                                if (obj != hintChars2) {
                                    nextScreen = 25;
                                    break;
                                }
                                setMode(51);
                                queueState(score);
                                return;
                            default:
                                break commands;
                        }
                        resetItem(nextScreen);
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
        this.activeMode = -1;
        // activeMode equals modeIndex only when stage is 3 and modeIndex is 0 to 3; for example (2,
        // 3) gives mode 2, while (2, 1) or (5, 3) give -1 and clear specialMode.
        if (modeIndex == 0 && stage == 3) {
            this.activeMode = 0;
        } else if (modeIndex == 1 && stage == 3) {
            this.activeMode = 1;
        } else if (modeIndex == 2 && stage == 3) {
            this.activeMode = 2;
        } else if (modeIndex == 3 && stage == 3) {
            this.activeMode = 3;
        } else {
            specialMode = false;
        }
        effectCount = 0;
        // Every call allocates fresh pools of 30, 4, 8 and 40 sprites and resets their counters,
        // so objects from an earlier round are dropped rather than reused.
        bullets = new AnimatedSprite[30];
        for (int i = 0; i < 30; i++) {
            bullets[i] = new AnimatedSprite(false, false, false, false, false, false, false, false, false, false, false);
        }
        playerCount = 0;
        playerPool = new AnimatedSprite[4];
        for (int i = 0; i < 4; i++) {
            playerPool[i] = new AnimatedSprite(false, false, false, false, false, false, false, false);
        }
        bonusPool = new AnimatedSprite[8];
        for (int i = 0; i < 8; i++) {
            bonusPool[i] = new AnimatedSprite(false, false, false, false, false, false, false, false, false);
        }
        particles = new AnimatedSprite[40];
        for (int i = 0; i < 40; i++) {
            particles[i] = new AnimatedSprite(false, false, false, false, false, false, false, false, false, false);
        }
        itemCount = 0;
        itemIndex = 0;
        targetIndex = -1;
        // The 20-slot active list and its count are reset before resetObjects runs.
        enemies = new AnimatedSprite[20];
        enemyCount = 0;
        resetObjects();
        startOffset = 0;
        if (extended) {
            // An extended start begins toFixed(648) further along; otherwise startOffset stays at
            // plain 0.
            startOffset = toFixed(648);
        }
        bonusTime = toFixed(56);
        int mode = this.activeMode;
        finished = false;
        elapsed = 0;
        // The -1 check below decides whether any mode sprites or
        // speed are set up.
        this.activeMode = mode;
        int secondFlag;
        int firstFlag;
        if (this.activeMode != -1) {
            // The cursor and base sprite come from screen.sprites[33] and the shadow from index
            // 29, so that array needs at least 34 entries.
            cursorSprite = new AnimatedSprite(this.screen.stagePacks[33], 0, true);
            baseSprite = this.screen.stagePacks[33];
            shadowSprite = this.screen.stagePacks[29];
            // Mode 2 also places the view at startCoords, builds three markers, zeroes every round
            // counter and stores the cell at (0, 0), all on the `screen` instance.
            if (this.activeMode == 2) {
                GameScreen screen = this.screen;
                screen.setOffset(toTwelfths(screen.startCoords[0]), toTwelfths(screen.startCoords[1]));
                screen.markers = new AnimatedSprite[3];
                screen.markers[0] = new AnimatedSprite(screen.baseSprite, 1, true);
                screen.markers[1] = new AnimatedSprite(screen.baseSprite, 5, true);
                screen.markers[2] = new AnimatedSprite(screen.baseSprite, 7, true);
                screen.missCount = 0;
                screen.comboCount = 0;
                screen.hitCount = 0;
                screen.bestCombo = 0;
                screen.bonusPoints = 0;
                screen.penaltyPoints = 0;
                screen.roundTime = 0;
                screen.bonusA4 = 0;
                screen.roundBonus = 0;
                screen.streak = 0;
                screen.bestStreak = 0;
                // Markers 0, 1 and 2 get the values 0, 4 and 7, and setSelection(-1, 0) starts the
                // round with nothing chosen.
                screen.setDisplayValue(0, 0);
                screen.setDisplayValue(1, 4);
                screen.setDisplayValue(2, 7);
                screen.setSelection(-1, 0);
                screen.cellValue = screen.screen.getTile(0, 0);
            }
            GameScreen screen = this.screen;
            int activeMode = this.activeMode;
            // targetSpeed is the table entry scaled by 256; for example, level 2 in mode 1 reads
            // index 9, and an entry of 5 gives 1280.
            targetSpeed = screen.nivelDades3[screen.levelIndex * 4 + activeMode] * 256;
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
        // With a mode, the round gets 3 lives, zero velocity and acceleration, and bonusTime and
        // the extra term from the level tables; without one, bonusTime stays toFixed(56) and the
        // extra term is toFixed(32).
        if (this.activeMode >= 0) {
            // The edge round's boss starts at full health, forty shots of 256 (a bullet's step
            // value); applyHit and the HUD read both. It is not beaten yet.
            ammoMax = 40 * 256;
            ammoCurrent = ammoMax;
            bossBeaten = false;
            lives = 3;
            startHeight = toFixed(32);
            startDistance = toFixed(0);
            velocityX = 0;
            accel = 0;
            velocityY = 0;
            bonusTime = toFixed(this.screen.nivelDades2[0]);
            total = startOffset + bonusTime;
            extra = toFixed(this.screen.nivelDades[0]);
        } else {
            total = startOffset + bonusTime;
            extra = toFixed(32);
        }
        // bonusA3 is the sum of startOffset, bonusTime and the extra term chosen above.
        bonusA3 = total + extra;
    }
    /**
     * Latch for the level-end countdown. It is set the first frame cheering is seen after all
     * enemies and bosses are gone, so endTimer is loaded with 120 only once rather than reloaded
     * every frame.
     */
    public transient boolean endTimerStarted;
    /**
     * Medal totals needed for each rank. In playState 7 rank rises through indexes up to 5 while
     * levelThresholds[k] is at most the sum of animSteps.
     */
    /**
     * Default values restored on respawn; index 6 is copied into grenades when a life is lost and
     * play resumes.
     */
    /**
     * Position within the letters of activeKey during multi-tap entry. It wraps modulo that key's
     * letter count and resets to 0 when the key times out.
     */
    private int charIndex;
    /**
     * One byte per hint, 23 in all, freshly allocated by load step 37 for every level so hint
     * progress never carries over between stages.
     */
    private byte[] hintShown;
    /**
     * Set when tutorial hint 9 fires, together with tutorialTimer = 1000. With endMode 1, the wave
     * ends once that timer runs out, and then the flag is cleared.
     */
    private boolean tutorialEnding;
    private int[] spareInts;
    private long spareTime;
    /**
     * Slider table of 7 shorts per slider, 35 in all so five sliders: value at 0, page step at 1,
     * upper limit for single steps at 2, size for paging at 4, horizontal flag at 5 and paged flag
     * at 6.
     */
    /**
     * Delay in ms passed to scheduleHint when a pending hint finally shows; it is cleared to 0
     * right after, and load step 37 zeroes it per level.
     */
    private long pendingDelay;
    private boolean hasCatalog;
    private int spareCount;
    /**
     * Continue-screen choice: -1 while undecided, 1 to continue and 0 to quit. It is set by the
     * soft keys but acted on only once the fade has stopped.
     */
    private int continueChoice;
    /**
     * Vehicle crouch flag. While it is set, holding down with left or right gives the crawl
     * animations 8 or 7. Releasing down clears it and plays animation 5.
     */
    private boolean vehicleCrouched;
    /**
     * Copy of menuTime taken before this frame's increase while menuId is 3, 4 or 5, so it holds
     * the time as it was at the start of the frame.
     * Carried over into menuTime, and then cleared, when state 3, 4 or 5 is entered while this
     * value is positive.
     */
    private long menuMarkTime;
    /**
     * Key whose letters are being cycled in name entry, or -1 when no letter is still open to
     * change.
     */
    private int activeKey;
    /**
     * Milliseconds spent on the current menu, increased by delta each frame on screens 6, 7, 8 and
     * 14. It is compared against menu.getDuration() for the timeout.
     */
    private long menuTime;
    private boolean animLoop;
    /**
     * When true, the on-foot jump, crouch and walk block is skipped even if canAct is set. Several
     * tutorial steps clear it once the wanted action is done.
     */
    private boolean controlsLocked;
    /**
     * Ticks left before menu 1 moves on by itself. Step 5 starts it at 10, and each interval tick
     * of menu 1 takes one away. Below zero, the save and next-menu sequence runs.
     */
    private int demoCountdown;
    /**
     * Accumulator for menu.getInterval(). Each tick subtracts the interval instead of resetting,
     * so leftover milliseconds count toward the next tick.
     */
    private long tickTime;
    /**
     * Scroll position that a scripted scroll ends near. When scrollRemaining overshoots zero,
     * scrollPos snaps to scrollGoal - scrollSpeed.
     */
    private int scrollGoal;
    /**
     * Sound id per media player, -1 when none is set; step 2 fills the single slot with -1.
     */
    private boolean downHeld;
    /**
     * Loop count per sound id, all set to 1 in step 2.
     */
    private int scrollRemaining;
    private boolean runBoost;
    /**
     * Point buffer for vehicle frame point 47. It is filled by findPoint and then offset by the
     * gun point from tmpRect before a vehicle shot spawns.
     */
    private int[] muzzlePoint;
    private boolean demoMode;
    /**
     * Milliseconds left before a pending hint may show; lowered by delta each tutorial frame while
     * positive.
     */
    private int hintDelay;
    /**
     * True while the last letter of the name can still change on a repeat press. The caret blink
     * stops while it is set.
     */
    private boolean composing;
    /**
     * Second argument passed to showHint together with pendingHint.
     */
    private int pendingHintArg;
    private boolean lowerCase;
    /**
     * Per-hint countdown in ms for 12 hint sprites. While a count is positive, the sprite animates
     * if its bit is set in hintMask. At zero or below, the bit is cleared.
     */
    private int[] hintCooldowns;
    /**
     * Vehicle gun angle kept in 0..65535, with 4096 units per sector, so aimAngle >> 12 gives a
     * sector from 0 to 15. Sector 0 is the aim for right, 4 for up, 8 for left and 12 for down.
     */
    private int aimAngle;
    /**
     * Bit k set means hint sprite k is animating while hintCooldowns[k] is positive.
     */
    private int hintMask;
    private boolean grounded;
    private boolean hintActive;
    private int hintIndex;
    private boolean settingsLoaded;
    /**
     * When true, resetHint is called right after a delayed hint shows.
     */
    private boolean hintAutoAdvance;
    /**
     * Milliseconds until the caret blink next toggles; reloaded with 500.
     */
    private int caretTimer;
    private boolean progressLoaded;
    /**
     * Sector the gun was in before its last turn. It breaks ties when the target is exactly eight
     * sectors away, where both ways round are the same length.
     */
    private int lastAimSector;
    /**
     * Vehicle ride mode; 0 skips the vehicle update and leaves moved at 0.
     */
    private int rideState;
    private int moveState;
    /**
     * Touch-driven fire bits tested against 0xa and 0x280. They are zeroed on every frame where
     * tryAutoFire did not report a shot.
     */
    private int touchKeys;
    private int spareOffset;
    /**
     * Countdown used when endMode is 1. It drops by a fixed 80 per frame, so 1000 runs out on the
     * 13th frame (1000 - 13 * 80 = -40).
     */
    private int tutorialTimer;
    /**
     * Hint id waiting for hintDelay to run out, -1 when none.
     */
    private int pendingHint;
    /**
     * Frames left before a parked vehicle is torn down or its rider forced off.
     */
    private int exitTimer;
    private int lastAnim;
    private int selectedSlider;
    /**
     * Milliseconds before the open multi-tap letter commits. Keys with several letters set 1000,
     * and single-letter keys set 1 so they commit next frame.
     */
    private int keyTimeout;
    private int scrollSpeed;
    /**
     * Frames before the next vehicle machine-gun shot may fire; set to 2 per shot.
     */
    private int fireCooldown;
    private int spareDelay;
    private int spareStep;
    private int savedVersion;
    private boolean savedFlag;
    private boolean blinkOn;
    /**
     * Circular queue of load step ids. loadIndex is the next one to run and loadRemaining how many
     * are still to run. The queue is nulled once it is empty.
     */
    private int[] loadSteps;
    private int loadIndex;
    private int loadRemaining;
    /**
     * Reset to 0 on frames when nothing is queued and the splash screen is not showing.
     */
    private int loadProgress;
    public AnimatedSprite whiteFont;
    public AnimatedSprite yellowFont;
    public Image licensorImage;
    /**
     * Flipped on each interval tick of menus 3 and 5.
     */
    public boolean flashToggle;
    /**
     * Slide animation phase: -1 idle, 0 sliding out until slideX passes width + 7 *
     * slideWidth, 1 sliding in until the same bound, and 2 finished, which lets a queued state
     * start.
     */
    public int slidePhase;
    /**
     * Menu scroll applied once the slide reaches phase 2.
     */
    public int pendingScroll;
    /**
     * Current x of the sliding panel; screen 0 starts it at slideWidth.
     */
    public int slideX;
    public int slideWidth;
    public int slideHeight;
    public int menuKey;
    /**
     * Play sub-state while on screen 9. The values used here are: 1 playing, 4 after a stage
     * clear, 5 and 6 results, 7 rank, 8 finale, 9 continue and 13 after rank or finale.
     */
    public int playState;
    /**
     * AnimatedSprite packs for the level, by slot. Slots 0-14 are enemy kinds, 20 the vehicle, 23 the
     * player, 27 tiles, 29 objects, 30 the HUD buttons, 31 icons, 33 the boss extra pack and 34
     * the tutorial hints.
     */
    public AnimatedSprite[] stagePacks;
    /**
     * The record fields below are read in order from record "a" in load step 14,
     * alongside score, rank and the high score table.
     */
    public int savedStage;
    public boolean finaleShown;
    public AnimatedSprite bigFont;
    public AnimatedSprite scoreFont;
    public Image iplayImage;
    public char[] pauseText;
    public char[] menuText;
    /**
     * State entered through enterState(0) once a slide reaches phase 2; a value above -1 means one
     * is queued.
     */
    public int queuedState;
    public int stateArg;
    public boolean optionFlag;
    public int menuValue;
    public char[][] highScoreNames;
    public int rowOffset;
    public int fadeDirection;
    public int activeMessage;
    /**
     * Touch slot ids, each reset to -1 when a level is set up.
     */
    public int[] touchSlots;
    /**
     * Per HUD button: x, y, width and height after anchoring, the anchor x and y at 4 and 5, and
     * at 6 the row, 0 for upper and 1 for lower.
     */
    public int[][] buttonRects;
    public short[] buttonFrames;
    /**
     * HUD anchor points. Slots 6 and 7 are the upper row centre, slots 8 and 9 the lower row
     * centre. Slot 0 is the HUD top relative to baseY and slot 1 the panel top.
     */
    /**
     * Milliseconds a message has been shown; -1 means idle. It stops growing once it passes 2000.
     */
    public int messageTime;
    public int messageIndex;
    public boolean tutorialEnabled;
    public boolean tutorialActive;
    public boolean tutorialStage2;
    /**
     * Twelve hint sprites built from pack 34 for stages 0 and 1 only.
     */
    public AnimatedSprite[] hintSprites;
    public int[] hintStates;
    public int playMode;
    /**
     * Counts of live enemies and bosses. Both must reach zero before level-end types 0 and 1 can
     * finish.
     */
    public int enemiesAlive;
    public int bossesAlive;
    /**
     * Boss slot filled by the last trigger of type 22 or above.
     */
    public int activeBossSlot;
    public int triggerCount;
    public AnimatedSprite[] triggers;
    public int recordBonus;
    public int rank;
    public int shownRank;
    /**
     * Grows by a fixed 80 each play frame, whatever delta is.
     */
    public int scrollTicks;
    /**
     * Frames the fully shown ticker has been held; after more than 12 it resets and the ticker may
     * end the stage.
     */
    public int tickerHold;
    /**
     * Fixed-point reveal position of the ticker; each new character pulls it back by the width of
     * "M ".
     */
    public int tickerScroll;
    public int tickerChars;
    public char[] tickerText;
    public int tickerSpeed;
    /**
     * When true, a finished ticker sets stageCleared if levelDone is also set.
     */
    public boolean tickerEndsStage;
    public AnimatedSprite tickerFont;
    public int[] itemCounts;
    /**
     * Continue-screen fade time in ms, kept within 0..500 by fadeDirection.
     */
    public long fadeTime;
    /**
     * Fixed-point player x that fires the scroll event for level-end type 3; scrollEvent becomes
     * -1 once it has fired.
     */
    public int scrollTrigger;
    public int scrollEvent;
    /**
     * Request to trim bulletCount past trailing dead slots at the end of the frame.
     */
    public boolean bulletsCompacted;
    public AnimatedSprite[] bullets;
    /**
     * Four boss slots; a boss trigger takes the first slot that is not alive.
     */
    /**
     * Eight cheer sprites; cheering is true while any of them is alive.
     */
    public boolean cheering;
    /**
     * Off-screen tile surface of 17 x 13 tiles at 12 px, that is 204 x 156 px. It is created once
     * and reused across levels.
     */
    public int tileCols;
    public int tileRows;
    public int touchTimer;
    /**
     * Tile index table read from the map; its count comes first in the stream.
     */
    public short[] tileIndex;
    public int rowBytes;
    public byte[] tileBuffer;
    /**
     * Frame table handed to pickFrame for the vehicle throw animations.
     */
    public boolean vehicleDriving;
    /**
     * One past the highest enemy slot that may be alive; it shrinks when trailing enemies die.
     */
    public int enemyCount;
    public int tileLayerOff;
    /**
     * Header bytes of the map for each layer. A value of 1 means the layer is absent, and every
     * layer defaults to 1 before parsing.
     */
    public int heightLayerOff;
    public int objectLayerOff;
    public int triggerLayerOff;
    public int pathLayerOff;
    /**
     * Height per map column, rebuilt from two little-endian bytes each after the map stream
     * closes.
     */
    public short[] heights;
    public AnimatedSprite[] objectSprites;
    /**
     * Collision block copied as read from the map, with its length stored just before it.
     */
    public byte[] collision;
    public int spawnPointCount;
    public int objectCount;
    /**
     * Eight ints per map object: 0 alive, 1 always 0 here, 2 type, 3 and 4 scaled x and y, 5
     * hittable, 6 hit points times 256 and 7 on-screen this frame.
     */
    public int[] objectData;
    /**
     * Four ints per object type (x offset, y offset, width, height), sized for the largest type
     * present plus one.
     */
    public int[] objectBoxes;
    public int pathIndex;
    public int pathCount;
    /**
     * Five ints per path read from the map, with the first short stored at slot 1 plus a 16 or 32
     * offset.
     */
    /**
     * How the level ends: 0 when a wave is cleared, 1 after everything is dead and the cheer
     * countdown ends, 3 when the player passes scrollTrigger.
     */
    public int levelEndType;
    public int endMode;
    public int endX;
    public int skipTimer;
    public boolean crouchBlocked;
    public boolean deathAnimStarted;
    public boolean canBoard;
    /**
     * Current and wanted gun frames; the current one moves one step toward the target per frame.
     */
    public int gunFrame;
    public int gunTarget;
    /**
     * Remaining burst steps; each frame without the fire key held fires on odd counts only.
     */
    public int burstCount;
    /**
     * Frames until respawn or game over.
     */
    public int respawnTimer;
    public int poseState;
    /**
     * Player hit box in pixels, rebuilt each frame from sprite bounds mirrored for facing and
     * shifted by position.
     */
    public int[] playerBox;
    /**
     * Boss path points as x, y pairs, indexed by point number up to 11.
     */
    public short[] bossPath;
    public int bossFrame;
    /**
     * Frames left in the current boss glide.
     */
    public int bossMoveSteps;
    public int bossFromPoint;
    public int bossToPoint;
    public int bossStartX;
    public int bossStartY;
    public int bossTargetX;
    public int bossTargetY;
    /**
     * Per-frame boss move, (target - start) / steps. Integer division drops any remainder, so for
     * example 40960 over 12 steps gives 3413 per frame.
     */
    public int bossStepX;
    public int bossStepY;
    public int vehicleCooldown;
    public int vehicleX;
    public int vehicleY;
    public int vehicleVy;
    public boolean vehicleParked;

    /**
     * Advances everything by delta ms. Loading, screen logic and gameplay all run here, so their
     * order within the frame matters. For example, bullets are tested against enemies only after
     * enemies have moved, and postUpdate runs after all hits.
     */
    private synchronized void updateGame(int delta) {
        if (0L > 0L && System.currentTimeMillis() <= 0L) {}
        // Rebuilds both masks from scratch each frame: bit k is set when key k was pressed or is
        // down. Keys stop at 22, so every bit fits in an int.
        pressedMask = 0;
        heldMask = 0;
        for (int key = 0; key < 23; key++) {
            if (wasPressed(key)) {
                pressedMask |= 1 << key;
            }
            if (isDown(key)) {
                heldMask |= 1 << key;
            }
        }
        // elapsed counts all frame time, transitions included.
        elapsed += delta;
        // While a transition runs, only the slide animation in the else branch advances; loading
        // and screen logic wait.
        if (!isTransitioning()) {
            // The splash screen, screen 8, holds back the loading queue.
            boolean splashWait = getCurrentIndex() == 8;
            if (!splashWait && loadRemaining > 0) {
                // Time budget for this frame's loading. Steps run one after another until about
                // 100 ms have passed or the queue is empty.
                long startTime = System.currentTimeMillis();
                // Runs queued loading steps until the queue is empty or 100 ms have passed
                while (true) {
                    int step = loadSteps[loadIndex];
                    loadStep: switch (step) {
                        // Each step number is one unit of loading; the queue in loadSteps sets
                        // which run and in what order.
                        case 0:
                            loadText(0);
                            break;
                        // Step 1 sets up the base state: splash image, sound off, resource
                        // registrations, key-letter tables and initGame().
                        case 1:
                            new Random();
                            splashImage = AnimatedSprite.loadImage("/splash.png");
                            setFlag1(false);
                            addLine("#3000");
                            addLine("#6736");
                            addLine("#3484");
                            addLine("#3855");
                            addLine("#3468");
                            addLine("#2552");
                            addLine("#2557");
                            addLine("#2559");
                            // Digit entry appends digitChars[k] when key k is pressed, so key 3
                            // appends '3'.
                            digitChars = "0123456789".toCharArray();
                            charBuffer2 = "1234567890*#".toCharArray();
                            // Multi-tap letters per key index. Slot 10 is null, but the name-entry
                            // loop only runs when key 10 was not pressed (that key toggles case
                            // first), so the null is never indexed.
                            keyChars = new char[][]{"0".toCharArray(), "1".toCharArray(), "abc2".toCharArray(),
                                    "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(),
                                    "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(),
                                    "wxyz9".toCharArray(), null, "_".toCharArray()};
                            nameChars = new char[0];
                            codeChars = new char[0];
                            activeKey = -1;
                            // The second cursorA assignment overrides the first, so names
                            // are capped at 8 characters and codes at 10.
                            creditsX = 10;
                            cursorA = 15;
                            cursorA = 8;
                            initGame();
                            break;
                        case 2:
                            {
                                // Step 2 builds the audio tables for one player and 29 sound ids.
                                // Each paused flag starts false and each loop count starts at 1.
                                this.players = new Player[1];
                                indexCache = new int[1];
                                dataBlocks = new byte[29][];
                                labelStrings = new String[29];
                                for (int k = 0; k < 1; k++) {
                                    indexCache[k] = -1;
                                }
                                hitCounts = new int[29];
                                for (int k = 0; k < 29; k++) {
                                    hitCounts[k] = 1;
                                }
                                levelCounts = new int[this.players.length];
                                playerDone = new boolean[this.players.length];
                                for (int k = 0; k < this.players.length; k++) {
                                    playerDone[k] = false;
                                }
                                this.lock = new Object();
                                break;
                            }
                        // Steps 3 and 4 load sounds; step 4 loads id 1 again after ids 2 and 3.
                        case 3:
                            showLabels(0);
                            showLabels(1);
                            break;
                        case 4:
                            showLabels(2);
                            showLabels(3);
                            showLabels(1);
                            break;
                        case 5:
                            licensorImage = AnimatedSprite.loadImage("/licensor.png");
                            // hasCatalog records only whether the named app property exists, not
                            // its value.
                            hasCatalog = ((MIDlet) BaseMidlet.getInstance()).getAppProperty("UNITYGAMECATALOGURL") != null;
                            // Menu 1 will count down from 10 interval ticks before moving on.
                            demoCountdown = 10;
                            borderSize = resolveRow(5, 160);
                            gap = scaleX(3, 80);
                            hudWidth = resolveRow(3, 48);
                            hudHeight = scaleX(2, 48);
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            // Steps 6 to 9 share one case and each does its own part: 6 loads
                            // texts, the title and the main menu pack, 7 loads three icon packs, 9
                            // loads pack 6 and 8 does nothing.
                            if (step == 6) {
                                loadText(1);
                                backgroundImage3 = AnimatedSprite.loadImage("/title.png");
                                sprites[0] = AnimatedSprite.loadSprite("/menu.uspac",
                                        "/menu.png,/menu0metalplate.png,/menu0darkmetal.png,/menu0transitionpattern.png");
                            }
                            if (step == 7) {
                                sprites[1] = AnimatedSprite.loadSprite("?225?", "?76?,/stage01icon.png,/stage01icongrey.png");
                                sprites[2] = AnimatedSprite.loadSprite("?226?", "?76?,?64?,?65?");
                                sprites[3] = AnimatedSprite.loadSprite("?227?", "?76?,?77?,?78?");
                            }
                            if (step == 9) {
                                sprites[6] = AnimatedSprite.loadSprite("?229?", "?314?,?315?");
                            }
                            break;
                        case 10:
                            this.currentPanel = new AnimatedSprite(false, false, false, false, false, false, false, false, false, false,
                                    false, false, false, false, false, false, false);
                            selectedSlider = -1;
                            // Room for five sliders of 7 shorts each; selectedSlider -1 means none
                            // is active.
                            animFrames = new short[35];
                            break;
                        // Steps 11 and 19-37 go through the nested switch. Every inner case leaves
                        // with break loadStep, and step 11 hits its default, so it does no work.
                        case 11:
                        case 19:
                        case 20:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                            switch (step) {
                                // Step 19 drops cached images and menu packs before the level
                                // loads, so both sets of graphics are never held at once.
                                case 19:
                                    AnimatedSprite.resetCache();
                                    this.screen.iplayImage = null;
                                    freeMenus();
                                    System.gc();
                                    break loadStep;
                                case 20:
                                    System.gc();
                                    loadText(2);
                                    break loadStep;
                                // Step 22 parses the level map. Every field is reset first, so a
                                // missing or short map leaves empty layers instead of leftovers
                                // from the last level.
                                case 22:
                                    {
                                        int fontHeight = this.screen.whiteFont.getFirstValue();
                                        // The map view is 180 x 168 px, centred horizontally and
                                        // placed vertically above a 24-unit HUD and a text line.
                                        // For example, width 240 gives hudOffsetX 30.
                                        hudOffsetX = (width - 180) / 2;
                                        baseY = (height - toTwelfths(24) - fontHeight - 168) / 2;
                                        // 1 is the "layer absent" marker; it stays if the header
                                        // cannot be read.
                                        tileLayerOff = 1;
                                        heightLayerOff = 1;
                                        objectLayerOff = 1;
                                        heights = null;
                                        mapWidth = 0;
                                        mapHeight = 0;
                                        tileMap = null;
                                        collision = null;
                                        spawnPointCount = 0;
                                        objectCount = 0;
                                        objectData = null;
                                        triggerCount = 0;
                                        triggers = null;
                                        this.events = null;
                                        eventIndex = 0;
                                        pathCount = 0;
                                        nextPath();
                                        int stage = this.deathCount;
                                        String mapName;
                                        // Map name from the stage index: world stage / 4, then
                                        // position stage % 4. For example, stage 6 gives "/map12"
                                        // and stage 12 gives "/map30". Any other index leaves
                                        // mapName null.
                                        switch (stage) {
                                            case 0:
                                                mapName = "/map00";
                                                break;
                                            case 1:
                                                mapName = "/map01";
                                                break;
                                            case 2:
                                                mapName = "/map02";
                                                break;
                                            case 3:
                                                mapName = "/map03";
                                                break;
                                            case 4:
                                                mapName = "/map10";
                                                break;
                                            case 5:
                                                mapName = "/map11";
                                                break;
                                            case 6:
                                                mapName = "/map12";
                                                break;
                                            case 7:
                                                mapName = "/map13";
                                                break;
                                            case 8:
                                                mapName = "/map20";
                                                break;
                                            case 9:
                                                mapName = "/map21";
                                                break;
                                            case 10:
                                                mapName = "/map22";
                                                break;
                                            case 11:
                                                mapName = "/map23";
                                                break;
                                            case 12:
                                                mapName = "/map30";
                                                break;
                                            case 13:
                                                mapName = "/map31";
                                                break;
                                            case 14:
                                                mapName = "/map32";
                                                break;
                                            case 15:
                                                mapName = "/map33";
                                                break;
                                            default:
                                                mapName = null;
                                                break;
                                        }
                                        objectBoxes = null;
                                        // Any exception while parsing is swallowed. Fields parsed
                                        // before the failure keep their values, and later ones
                                        // stay at the reset values above.
                                        try {
                                            byte[] heightBytes = null;
                                            DataInputStream stream = AnimatedSprite.openStream(mapName);
                                            try {
                                                // Header: five single bytes giving the layer
                                                // markers, then width and height through readInt.
                                                tileLayerOff = stream.read();
                                                heightLayerOff = stream.read();
                                                objectLayerOff = stream.read();
                                                triggerLayerOff = stream.read();
                                                pathLayerOff = stream.read();
                                                mapWidth = readInt(stream);
                                                mapHeight = readInt(stream);
                                                // Each cell is four little-endian bytes, joined into
                                                // two 16-bit halves. Bytes 01 02 03 04 become 0x0201
                                                // | (0x0403 << 16) = 0x04030201, since the addition
                                                // binds tighter than the shift.
                                                if (tileLayerOff != 1) {
                                                    int pos = 0;
                                                    byte[] raw = new byte[mapWidth * mapHeight * 4];
                                                    stream.read(raw);
                                                    tileMap = new int[mapWidth * mapHeight];
                                                    for (int k = 0; k < tileMap.length; k++) {
                                                        tileMap[k] = (raw[pos + 0] & 0xff)
                                                                + ((raw[pos + 1] & 0xff) << 8);
                                                        tileMap[k] |= (raw[pos + 2] & 0xff)
                                                                + ((raw[pos + 3] & 0xff) << 8) << 16;
                                                        pos += 4;
                                                    }
                                                }
                                                // The collision block and the tile index table are
                                                // always present, with their lengths stored just
                                                // before them.
                                                int collisionSize = readInt(stream);
                                                collision = null;
                                                collision = new byte[collisionSize];
                                                stream.read(collision, 0, collisionSize);
                                                int tileCount = readInt(stream);
                                                tileIndex = new short[tileCount];
                                                for (int k = 0; k < tileCount; k++) {
                                                    tileIndex[k] = (short) readShort(stream);
                                                }
                                                // The tile window starts at column 0 with 100
                                                // columns. For example, mapHeight 14 gives rowBytes2
                                                // 56 rows of rowBytes 100 and a 5600-byte buffer.
                                                bufferStart = 0;
                                                rowBytes = 100;
                                                rowBytes2 = mapHeight * 4;
                                                tileBuffer = new byte[rowBytes2 * rowBytes];
                                                scrollRows(0, true);
                                                // Height bytes are kept raw here and decoded only
                                                // after the stream is closed below.
                                                if (heightLayerOff != 1) {
                                                    heightBytes = new byte[mapWidth * 2];
                                                    stream.read(heightBytes);
                                                }
                                                // Spawn points take 8 shorts each and are read only
                                                // to skip past them.
                                                if (objectLayerOff != 1) {
                                                    spawnPointCount = readShort(stream);
                                                    for (int k = 0; k < spawnPointCount; k++) {
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                        readShort(stream);
                                                    }
                                                    // Objects take 7 shorts each: type, x and y run
                                                    // through scale, hittable flag and hit points.
                                                    // Stages 12-15 carry one extra short, which is
                                                    // skipped.
                                                    objectCount = readShort(stream);
                                                    this.objectSprites = new AnimatedSprite[objectCount];
                                                    objectData = new int[objectCount * 8];
                                                    int boxCount = 0;
                                                    int k = 0;
                                                    while (k < objectCount) {
                                                        int base = k * 8;
                                                        // Every object starts alive and not on screen.
                                                        objectData[base + 0] = 1;
                                                        objectData[base + 1] = 0;
                                                        objectData[base + 2] = readShort(stream);
                                                        objectData[base + 3] = toTwelfths(readShort(stream));
                                                        objectData[base + 4] = toTwelfths(readShort(stream));
                                                        objectData[base + 5] = readShort(stream);
                                                        // Hit points are stored times 256 and lowered by
                                                        // bullet power on each hit.
                                                        objectData[base + 6] = readShort(stream) * 256;
                                                        if (stage / 4 == 3) {
                                                            readShort(stream);
                                                        }
                                                        k++;
                                                        // Box slots must cover the largest type number. For
                                                        // example, types 0 and 3 give boxCount 4, so 16
                                                        // ints.
                                                        boxCount = Math.max(boxCount, objectData[base + 2] + 1);
                                                    }
                                                    // Stage 0 reserves two extra box slots beyond its
                                                    // map objects.
                                                    if (this.deathCount == 0) {
                                                        boxCount += 2;
                                                    }
                                                    objectBoxes = new int[4 * boxCount];
                                                    // Boxes can be filled only once the object pack
                                                    // exists. Step 24 calls initObjectBoxes again after
                                                    // loading it, so either order of these steps works.
                                                    if (stagePacks[29] != null) {
                                                        initObjectBoxes();
                                                    }
                                                }
                                                // Triggers: three ints for type, x and y, six
                                                // unsigned bytes, then entryCount entries of six
                                                // bytes each.
                                                if (triggerLayerOff != 1) {
                                                    triggerCount = readInt(stream);
                                                    triggers = new AnimatedSprite[triggerCount];
                                                    for (int k = 0; k < triggerCount; k++) {
                                                        int triggerType = readInt(stream);
                                                        int rawX = readInt(stream);
                                                        int rawY = readInt(stream);
                                                        int mode = stream.readUnsignedByte();
                                                        int param1 = stream.readUnsignedByte();
                                                        int param2 = stream.readUnsignedByte();
                                                        int param3 = stream.readUnsignedByte();
                                                        int param4 = stream.readUnsignedByte();
                                                        int entryCount = stream.readUnsignedByte();
                                                        if (mode == 1) {
                                                            rawX -= 0;
                                                        }
                                                        int offset;
                                                        // The x offset added before scaling is 4096, or 8192
                                                        // at resolution 2.
                                                        if (getResolution() != 2) {
                                                            offset = 4096;
                                                        } else {
                                                            offset = 8192;
                                                        }
                                                        // The product is taken in 64-bit arithmetic before
                                                        // dividing by 256, so 4096 times a scaled coordinate
                                                        // does not overflow an int.
                                                        int posX = (int) ((long) 4096 * toTwelfths(rawX + offset) / 256);
                                                        int posY = toTwelfths(4096 * rawY);
                                                        triggers[k] = new AnimatedSprite(entryCount, false, false, false);
                                                        triggers[k].setBounds(triggerType, posX, posY, mode, param1, param2,
                                                                param3, param4, entryCount);
                                                        for (int e = 0; e < entryCount; e++) {
                                                            short value1 = (short) stream.readUnsignedByte();
                                                            short value2 = (short) stream.readUnsignedByte();
                                                            short value3 = (short) stream.readUnsignedByte();
                                                            short value4 = (short) stream.readUnsignedByte();
                                                            short value5 = (short) stream.readUnsignedByte();
                                                            short value6 = (short) stream.readUnsignedByte();
                                                            triggers[k].setFrameData((byte) e, value1, value2, value3, value4,
                                                                    value5, value6);
                                                        }
                                                    }
                                                    // The path layer and the stats that follow are read
                                                    // only inside the trigger block, so a map without
                                                    // triggers also gets no paths and no stats.
                                                    if (pathLayerOff != 1) {
                                                        eventIndex = 0;
                                                        nextPath();
                                                        // Five shorts per path. The first short goes to slot
                                                        // 1 with a 16 offset, or 32 at resolution 2, and the
                                                        // second to slot 0.
                                                        pathCount = readShort(stream);
                                                        int k = 0;
                                                        this.events = new int[pathCount * 5];
                                                        while (k < pathCount) {
                                                            int base = k * 5;
                                                            int offset;
                                                            if (getResolution() == 2) {
                                                                offset = 32;
                                                            } else {
                                                                offset = 16;
                                                            }
                                                            this.events[base + 1] = offset + readShort(stream);
                                                            this.events[base + 0] = readShort(stream);
                                                            this.events[base + 2] = readShort(stream);
                                                            k++;
                                                            this.events[base + 3] = readShort(stream);
                                                            this.events[base + 4] = readShort(stream);
                                                        }
                                                    }
                                                    // Stats 0 to 14 come straight from the map; stat 14
                                                    // is stored plus one and stat 16 is always 5.
                                                    setStat(0, readShort(stream));
                                                    setStat(1, readShort(stream));
                                                    setStat(2, readShort(stream));
                                                    setStat(3, readShort(stream));
                                                    setStat(4, readShort(stream));
                                                    setStat(5, readShort(stream));
                                                    setStat(6, readShort(stream));
                                                    setStat(7, readShort(stream));
                                                    setStat(8, readShort(stream));
                                                    setStat(9, readShort(stream));
                                                    setStat(10, readShort(stream));
                                                    setStat(11, readShort(stream));
                                                    setStat(12, readShort(stream));
                                                    setStat(13, readShort(stream));
                                                    setStat(14, readShort(stream) + 1);
                                                    setStat(16, 5);
                                                }
                                            } finally {
                                                // The stream closes even when parsing throws; the
                                                // catch below then ignores the error.
                                                stream.close();
                                            }
                                            if (heights != null) {
                                                heights = null;
                                            }
                                            // Each column height is two little-endian bytes. For
                                            // example, 0x10 then 0x01 gives 272. This runs only
                                            // when heightBytes was read above.
                                            if (heightLayerOff != 1) {
                                                heights = new short[mapWidth];
                                                int pos = 0;
                                                for (int k = 0; k < mapWidth; k++) {
                                                    heights[k] = (short) (heightBytes[pos + 0] & 0xff);
                                                    heights[k] |= (short) (heightBytes[pos + 1] & 0xff) << 8;
                                                    pos += 2;
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        break loadStep;
                                    }
                                case 23:
                                    // The tile surface is made once: 17 x 13 tiles of 12 px,
                                    // cleared to black, and kept for later levels.
                                    if (graphics == null) {
                                        tileCols = 17;
                                        tileRows = 13;
                                        backBuffer = Image.createImage(tileCols * 12, tileRows * 12);
                                        graphics = backBuffer.getGraphics();
                                        graphics.setColor(0);
                                        graphics.fillRect(0, 0, tileCols * 12, tileRows * 12);
                                    }
                                    break loadStep;
                                // Steps 24 to 31 load level graphics. The pack names depend on
                                // world = stage / 4 and on whether the stage is a boss stage.
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                    {
                                        int stage = this.deathCount;
                                        String objectImages = "";
                                        String extraPack = "";
                                        String tilePack = "/stagetiles.dat";
                                        int world = stage / 4;
                                        String extraImages = "";
                                        String objectPack = "";
                                        String tileImages = "/stagetiles.png";
                                        // Normal stages in worlds 0 to 2 get tile and object
                                        // packs, and world 3 gets none. Among boss stages only
                                        // world 2 sets packs, including the extra pack.
                                        if (!isBossStage(stage)) {
                                            if (world != 0) {
                                                if (world != 1) {
                                                    if (world == 2) {
                                                        objectPack = "?223?";
                                                        tileImages = "?70?,?71?";
                                                        objectImages = "?74?,?75?";
                                                        tilePack = "?219?";
                                                    }
                                                } else {
                                                    objectImages = "?63?";
                                                    tilePack = "?218?";
                                                    tileImages = "?60?,?61?,?62?";
                                                    objectPack = "?222?";
                                                }
                                            } else {
                                                objectPack = "?221?";
                                                tilePack = "?217?";
                                                objectImages = "?53?,?54?";
                                                tileImages = "?50?,?51?,?52?";
                                            }
                                        } else {
                                            extraPack = "?228?";
                                            extraImages = "?79?,?710?";
                                            if (world == 2) {
                                                tileImages = "?72?,?73?";
                                                objectPack = "?223?";
                                                tilePack = "?220?";
                                                objectImages = "?74?,?75?";
                                            }
                                        }
                                        // Step 24 loads tiles, then objects when the world has
                                        // them, and rebuilds the object boxes from the new pack.
                                        if (step == 24) {
                                            stagePacks[27] = AnimatedSprite.loadSprite(tilePack, tileImages);
                                            if (objectPack.length() > 0) {
                                                stagePacks[29] = AnimatedSprite.loadSprite(objectPack, objectImages);
                                                initObjectBoxes();
                                            }
                                        }
                                        if (step == 25) {
                                            // Pack 30 holds the HUD buttons. It is loaded once and
                                            // kept across levels, and step 37 reads its frames.
                                            if (stagePacks[30] == null) {
                                                stagePacks[30] = AnimatedSprite.loadSprite("?224?", "?316?");
                                            }
                                            String iconImages = "?76?,/stage01icon.png,/stage01icongrey.png";
                                            String iconPack = "?225?";
                                            if (world != 1) {
                                                if (world == 2) {
                                                    iconImages = "?76?,?77?,?78?";
                                                    iconPack = "?227?";
                                                }
                                            } else {
                                                iconPack = "?226?";
                                                iconImages = "?76?,?64?,?65?";
                                            }
                                            stagePacks[31] = AnimatedSprite.loadSprite(iconPack, iconImages);
                                        }
                                        // Step 26 picks the player sprite sheet by
                                        // playerCharacter: 1 selects the second sheet, any other
                                        // value the first.
                                        if (step == 26) {
                                            if (difficultyLevel == 1) {
                                                stagePacks[23] = AnimatedSprite.loadSprite("?22?", "/player2.png");
                                            } else {
                                                stagePacks[23] = AnimatedSprite.loadSprite("?21?", "/player1.png");
                                            }
                                        }
                                        if (step == 27) {
                                            stagePacks[20] = AnimatedSprite.loadSprite("?23?",
                                                    "/metalslug00vehicle.png,/metalslug00bullet.png");
                                        }
                                        // Step 28 loads the extra pack only on a boss stage whose
                                        // world set one.
                                        if (step == 28 && isBossStage(stage) && extraPack.length() > 0) {
                                            stagePacks[33] = AnimatedSprite.loadSprite(extraPack, extraImages);
                                        }
                                        if (step == 29) {
                                            stagePacks[24] = AnimatedSprite.loadSprite("?215?", "?38?,?39?,?310?");
                                            stagePacks[25] = AnimatedSprite.loadSprite("?216?", "?311?,?312?");
                                        }
                                        if (step == 30) {
                                            stagePacks[21] = AnimatedSprite.loadSprite("?213?", "?35?,?36?");
                                            stagePacks[26] = AnimatedSprite.loadSprite("?214?", "?37?");
                                            // Only stages 0 and 1 load pack 34, which holds the
                                            // tutorial hint sprites built in step 37.
                                            if (stage == 0 || stage == 1) {
                                                stagePacks[34] = AnimatedSprite.loadSprite("?229?", "?314?,?315?");
                                            }
                                        }
                                        break loadStep;
                                    }
                                case 32:
                                case 33:
                                case 34:
                                case 35:
                                case 36:
                                    // Steps 32 to 36 load enemy packs only for enemy kinds the
                                    // level uses. A null check stops a pack already held from
                                    // being reloaded.
                                    if (step == 32 && (enemyCount(0) > 0 || enemyCount(1) > 0 || enemyCount(2) > 0
                                            || enemyCount(3) > 0 || enemyCount(4) > 0 || enemyCount(5) > 0
                                            || enemyCount(6) > 0 || enemyCount(7) > 0)) {
                                        if (stagePacks[0] == null) {
                                            stagePacks[0] = AnimatedSprite.loadSprite("?20?", "?30?,?31?,?32?,?33?");
                                        }
                                        if (enemyCount(3) > 0 && stagePacks[3] == null) {
                                            stagePacks[3] = AnimatedSprite.loadSprite("?25?", "?40?");
                                        }
                                        if (enemyCount(5) > 0 && stagePacks[5] == null) {
                                            stagePacks[5] = AnimatedSprite.loadSprite("?24?", "?34?");
                                        }
                                    }
                                    if (step == 33) {
                                        if (enemyCount(8) > 0 && stagePacks[8] == null) {
                                            stagePacks[8] = AnimatedSprite.loadSprite("?29?", "?42?");
                                        }
                                        if (enemyCount(9) > 0 && stagePacks[9] == null) {
                                            stagePacks[9] = AnimatedSprite.loadSprite("?26?", "?41?");
                                        }
                                    }
                                    if (step == 34) {
                                        if (enemyCount(10) > 0 && stagePacks[10] == null) {
                                            stagePacks[10] = AnimatedSprite.loadSprite("?27?", "?313?");
                                        }
                                        if (enemyCount(11) > 0 && stagePacks[11] == null) {
                                            stagePacks[11] = AnimatedSprite.loadSprite("?28?", "?43?");
                                        }
                                    }
                                    if (step == 35) {
                                        if (enemyCount(12) > 0 && stagePacks[12] == null) {
                                            stagePacks[12] = AnimatedSprite.loadSprite("?210?", "?45?,?46?");
                                        }
                                        if (enemyCount(13) > 0 && stagePacks[13] == null) {
                                            stagePacks[13] = AnimatedSprite.loadSprite("?212?", "?47?");
                                        }
                                    }
                                    if (step == 36 && enemyCount(14) > 0 && stagePacks[14] == null) {
                                        stagePacks[14] = AnimatedSprite.loadSprite("?211?", "?44?");
                                    }
                                    break loadStep;
                                // Step 37 finishes the level: HUD reset, tutorial flags, hint
                                // tables and HUD button placement.
                                case 37:
                                    {
                                        resetHud(true);
                                        int stage = this.deathCount;
                                        tutorialStage2 = false;
                                        // The tutorial runs in stage 0 as tutorialActive and in
                                        // stage 1 as tutorialStage2; both follow tutorialEnabled.
                                        // Other stages turn both off.
                                        if (stage != 0 && stage != 1) {
                                            this.tutorialActive = false;
                                            tutorialStage2 = false;
                                        } else {
                                            this.tutorialActive = tutorialEnabled;
                                            hintSprites = new AnimatedSprite[12];
                                            for (int k = 0; k < 12; k++) {
                                                hintSprites[k] = new AnimatedSprite(stagePacks[34], 0 + k, true);
                                            }
                                            hintStates = new int[13];
                                            hintCooldowns = new int[12];
                                            if (stage == 1) {
                                                this.tutorialActive = false;
                                                tutorialStage2 = tutorialEnabled;
                                            }
                                        }
                                        hintMask = 0;
                                        this.pendingHint = -1;
                                        hintDelay = 0;
                                        hintIndex = -1;
                                        hintAutoAdvance = true;
                                        // All hint state starts clear for every level, so hint ids
                                        // are never carried over.
                                        hintShown = new byte[23];
                                        hintActive = false;
                                        this.pendingDelay = 0L;
                                        setScroll(scrollPos);
                                        AnimatedSprite.resetCache();
                                        // Fresh 7-int rectangles for every button. Slot 6 picks
                                        // the row: 0 upper, 1 lower.
                                        for (int k = 0; k < buttonRects.length; k++) {
                                            buttonRects[k] = new int[7];
                                        }
                                        int hudHeight = toTwelfths(24);
                                        int[] rect = this.bounds;
                                        for (int k = 0; k <= 14; k++) {
                                            buttonRects[k][6] = 0;
                                        }
                                        // Buttons 8 to 13 and button 15 sit on the lower row; the
                                        // rest stay on the upper row.
                                        for (int k = 8; k <= 13; k++) {
                                            buttonRects[k][6] = 1;
                                        }
                                        buttonRects[14][6] = 0;
                                        buttonRects[15][6] = 1;
                                        // Frame 0 of pack 30 gives the upper row size. top keeps
                                        // the HUD below the map top and at least one frame tall.
                                        stagePacks[30].getFrameRect(0, rect);
                                        int top = Math.max(hudHeight + baseY, rect[3]);
                                        int panelTop = Math.max(top, rect[3]);
                                        int centerX = width / 2;
                                        // Upper row centre, placed midway in the space above the
                                        // HUD line and clamped at 0. For example, baseY 40 with
                                        // hud 24 and height 20 gives 64 / 2 - 10 = 22.
                                        int upperY = Math.max((baseY + hudHeight) / 2 - rect[3] / 2, 0);
                                        stagePacks[30].getFrameRect(1, rect);
                                        int mapBottom = baseY + 168;
                                        int fontHeight = this.screen.whiteFont.getFirstValue();
                                        // Lower row centre, midway between the map bottom and the
                                        // text line, no lower than screenHeight.
                                        int lowerY = Math.min(height,
                                                (mapBottom + (height - fontHeight)) / 2 + rect[3] / 2);
                                        this.intTable[6] = centerX;
                                        this.intTable[7] = upperY;
                                        this.intTable[8] = centerX;
                                        this.intTable[9] = lowerY;
                                        this.intTable[1] = panelTop;
                                        this.intTable[0] = top - baseY;
                                        // This second write to slot 9 wins, moving the lower
                                        // anchor down by the bottom of frame 1's rectangle.
                                        this.intTable[9] = lowerY + AnimatedSprite.getBottom(rect);
                                        for (int k = 0; k < 16; k++) {
                                            // Each button rect comes from pack 30 in its row's
                                            // frame and is then moved from row-relative to screen
                                            // coordinates.
                                            stagePacks[30].readFrameRect(buttonRects[k], buttonRects[k][6], buttonFrames[k]);
                                            // Lower-row buttons anchor to layout slots 8/9, upper-row ones to 6/7
                                            if (buttonRects[k][6] != 0) {
                                                buttonRects[k][0] += this.intTable[8];
                                                buttonRects[k][1] += this.intTable[9];
                                                buttonRects[k][4] = this.intTable[8];
                                                buttonRects[k][5] = this.intTable[9];
                                            } else {
                                                buttonRects[k][0] += this.intTable[6];
                                                buttonRects[k][1] += this.intTable[7];
                                                buttonRects[k][4] = this.intTable[6];
                                                buttonRects[k][5] = this.intTable[7];
                                            }
                                        }
                                        for (int k = 0; k < touchSlots.length; k++) {
                                            touchSlots[k] = -1;
                                        }
                                        // touchTimer -1 means no touch countdown is running.
                                        touchTimer = -1;
                                        break loadStep;
                                    }
                                default:
                                    break loadStep;
                            }
                        // Step 12 saves progress.
                        case 12:
                            saveSlotA(-1);
                            break;
                        case 13:
                            {
                                // Demo mode and operator handling depend only on app properties.
                                // "IPC" gives operator 1, "SPR" gives 2, and a missing or other
                                // value gives -1.
                                demoMode = ((MIDlet) BaseMidlet.getInstance()).getAppProperty("UNITYDEMOMODE") != null;
                                listener = new AnimatedSprite(false, false, false, false, false, false, false, false, false,
                                        false, false, false, false, false, false, false);
                                String community = ((MIDlet) BaseMidlet.getInstance()).getAppProperty("OPERATORCOMMUNITY");
                                int operatorId = -1;
                                if (community != null) {
                                    if (!community.equals("IPC")) {
                                        if (community.equals("SPR")) {
                                            operatorId = 2;
                                        }
                                    } else {
                                        operatorId = 1;
                                    }
                                }
                                inputMode = operatorId;
                                // The upgrade menu is created at most once, and only when
                                // hasPendingUpgrade() holds.
                                if (hasPendingUpgrade() && dispatcher == null) {
                                    dispatcher = new TaskQueue();
                                }
                                upgradeReady = true;
                                break;
                            }
                        case 14:
                            {
                                // Record "a" must be read in the exact order it was written. A
                                // short or old record throws partway, keeps the fields read so
                                // far, and is otherwise ignored.
                                byte[] record = readRecord("a");
                                if (record != null) {
                                    ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                                    DataInputStream in = new DataInputStream(bytes);
                                    try {
                                        try {
                                            savedFlag = in.readBoolean();
                                            savedVersion = in.readInt();
                                            bonusLevel = in.readInt();
                                            currentLevel = in.readInt();
                                            setCredits(in.readInt());
                                            score = in.readInt();
                                            rank = in.readInt();
                                            bonusA = in.readInt();
                                            bonusB = in.readInt();
                                            bonusC = in.readInt();
                                            bonusD = in.readInt();
                                            bonusE = in.readInt();
                                            recordTime = in.readInt();
                                            recordBonus = in.readInt();
                                            bonusCount = in.readInt();
                                            labelChars = in.readUTF().toCharArray();
                                            // A count comes first, and the name and score tables
                                            // are rebuilt to exactly that size.
                                            int count = in.readInt();
                                            highScoreNames = new char[count][];
                                            setHighScoreTable(new int[count]);
                                            for (int k = 0; k < count; k++) {
                                                highScoreNames[k] = in.readUTF().toCharArray();
                                                cellIndices[k] = in.readInt();
                                            }
                                            bossChars = in.readUTF().toCharArray();
                                            currentState = in.readInt();
                                            // Ten stage result ints, then three pairs of an int
                                            // passed to setMedal and a short medal count.
                                            for (int k = 0; k < 10; k++) {
                                                this.savedState[k] = in.readInt();
                                            }
                                            for (int k = 0; k < 3; k++) {
                                                setValue(k, in.readInt());
                                                animSteps[k] = in.readShort();
                                            }
                                            finaleShown = in.readBoolean();
                                        } finally {
                                            in.close();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Marked loaded even when the record was missing or broken, so
                                // later code sees the defaults as the loaded progress.
                                progressLoaded = true;
                                break;
                            }
                        // Step 15 reads the settings from record "b" in fixed order: music,
                        // auto-fire, sound, difficulty, controls, tutorial.
                        case 15:
                            {
                                byte[] record = readRecord("b");
                                if (record != null) {
                                    ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                                    DataInputStream in = new DataInputStream(bytes);
                                    try {
                                        try {
                                            setFlag2(in.readBoolean());
                                            musicOn = in.readBoolean();
                                            setFlag1(in.readBoolean());
                                            levelIndex = in.readInt();
                                            setControls(in.readInt());
                                            tutorialEnabled = in.readBoolean();
                                        } finally {
                                            in.close();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Also set when the record was absent or failed to parse.
                                settingsLoaded = true;
                                break;
                            }
                        // Step 16 sets the soft key labels from text ids. Several labels share id
                        // 0 or 1.
                        case 16:
                            titleChars = AnimatedSprite.lookupChars(0);
                            backButton = AnimatedSprite.lookupChars(3);
                            hintChars = AnimatedSprite.lookupChars(0);
                            hintChars2 = AnimatedSprite.lookupChars(0);
                            alternateText = AnimatedSprite.lookupChars(1);
                            exitButton = AnimatedSprite.lookupChars(1);
                            pauseText = AnimatedSprite.lookupChars(4);
                            menuText = AnimatedSprite.lookupChars(2);
                            errorChars = AnimatedSprite.lookupChars(0);
                            skipButton = AnimatedSprite.lookupChars(1);
                            buttonChars = AnimatedSprite.lookupChars(7);
                            AnimatedSprite.lookupChars(6);
                            AnimatedSprite.lookupChars(7);
                            break;
                        case 17:
                            // Step 17 sets up the fonts. White and yellow each list the other as
                            // fallback, and yellow becomes the active font.
                            AnimatedSprite.initFonts();
                            AnimatedSprite.cacheImageData(new int[]{74}, "/fontmetalyellow.font", "/fontmetalyellow.png");
                            AnimatedSprite.cacheImageData(new int[]{73}, "/fontmetalwhite.font", "/fontmetalwhite.png");
                            AnimatedSprite.cacheImageData(new int[]{81}, "/fontmetalwhitebig.font", "/fontmetalwhitebig.png");
                            AnimatedSprite.cacheImageData(new int[]{82}, "/fontscorewhitebig.font", "/fontscorewhitebig.png");
                            yellowFont = new AnimatedSprite(74, false, false);
                            whiteFont = new AnimatedSprite(73, false, false);
                            whiteFont.setChildren(new AnimatedSprite[]{yellowFont});
                            yellowFont.setChildren(new AnimatedSprite[]{whiteFont});
                            this.bigFont = new AnimatedSprite(81, false, false);
                            scoreFont = new AnimatedSprite(82, false, false);
                            countFont = yellowFont;
                            bodyFont = yellowFont;
                            labelFont = yellowFont;
                            font = yellowFont;
                            textFont = yellowFont;
                            break;
                        case 18:
                            try {
                                // Step 18 blocks the thread for a full second, so the frame that
                                // runs it always goes past the 100 ms budget.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            break;
                        default:
                            break;
                    }
                    // The index wraps around the queue. For example, with steps of 30 ms each,
                    // four run in one frame: the budget check sees 30, 60 and 90, then stops at
                    // 120.
                    loadIndex = (loadIndex + 1) % loadSteps.length;
                    if (--loadRemaining > 0) {
                        if (System.currentTimeMillis() - startTime < 100) {
                            continue;
                        }
                        break;
                    }
                    // Queue finished; loadSteps is dropped, so a new queue must be built before
                    // more steps can run, and the progress total goes back to 0 (no loading).
                    frameCount = 0;
                    loadSteps = null;
                    break;
                }
            } else if (!splashWait) {
                loadProgress = 0;
            }
            // The upgrade handler runs every frame once it exists, before the screen logic.
            if (hasPendingUpgrade() && listener instanceof AnimatedSprite) {
                ((AnimatedSprite) listener).dispatch(this);
            }
            // Each screen id gets its own logic. Returning early skips the rest of the frame after
            // a screen change.
            screenSwitch: switch (getCurrentIndex()) {
                case 0:
                    // Screen 0 loads its image once. When its transition reports -4096, it
                    // prepares the slide from frame 32 of the main menu pack and moves to screen
                    // 1.
                    if (iplayImage == null) {
                        iplayImage = AnimatedSprite.loadImage("/iplay.png");
                    }
                    if (computeFixedRatio() == -4096) {
                        AnimatedSprite.resetCache();
                        int[] rect = this.bounds;
                        if (sprites[0] == null) {
                            sprites[0] = AnimatedSprite.loadSprite("/menu.uspac",
                                    "/menu.png,/menu0metalplate.png,/menu0darkmetal.png,/menu0transitionpattern.png");
                        }
                        sprites[0].getFrameRect(32, rect);
                        slideWidth = rect[2];
                        slideHeight = rect[3];
                        slideX = slideWidth;
                        slidePhase = -1;
                        pendingScroll = 0;
                        setScreen(1);
                        return;
                    }
                    break;
                // Screens 1, 2 and 12 go to menu screen 6 when their transition ends, screen 3
                // goes to 7, and screens 4 and 5 first open menus 27 and 25.
                case 1:
                case 2:
                case 12:
                    if (computeFixedRatio() == -4096) {
                        setScreen(6);
                        return;
                    }
                    break;
                case 3:
                    if (computeFixedRatio() == -4096) {
                        setScreen(7);
                        return;
                    }
                    break;
                case 4:
                    if (computeFixedRatio() == -4096) {
                        enterScreen(27);
                        setScreen(6);
                        return;
                    }
                    break;
                case 5:
                    if (computeFixedRatio() == -4096) {
                        enterScreen(25);
                        setScreen(6);
                        return;
                    }
                    break;
                case 6:
                case 7:
                case 8:
                case 14:
                    {
                        // Input is handled only if menuTime was already above zero before this
                        // frame, so a menu's first frame only starts its clock.
                        long previousMenuTime = this.menuTime;
                        if (this.actionCode == 3 || this.actionCode == 4 || this.actionCode == 5) {
                            menuMarkTime = this.menuTime;
                        }
                        this.menuTime += (long) delta;
                        tickTime += (long) delta;
                        if (previousMenuTime > 0L) {
                            // Input type 1 skips only the slider step; list navigation and the
                            // soft keys below still run.
                            int inputType = this.currentPanel.getFlagsValue();
                            if (inputType != 1) {
                                boolean changed = false;
                                // The active slider moves by one per press and clamps to 0..limit.
                                // When paged, one key jumps by pageStep up to size - 1. For
                                // example, size 20, step 5 and value 12 give 17, but value 16
                                // stays, since 16 >= 15.
                                if (selectedSlider != -1) {
                                    int base = selectedSlider * 7;
                                    boolean horizontal = animFrames[base + 5] == 1;
                                    short value = animFrames[base + 0];
                                    int limit = animFrames[base + 2];
                                    short size = animFrames[base + 4];
                                    short pageStep = animFrames[base + 1];
                                    boolean paged = animFrames[base + 6] == 1;
                                    short newValue;
                                    if (!keyHit(horizontal ? 262208 : 65792)) {
                                        if (keyHit(horizontal ? 131088 : 32772)) {
                                            newValue = (short) Math.max(value - 1, 0);
                                        } else if (!paged) {
                                            newValue = value;
                                        } else if (!keyHit(16416) || value >= size - pageStep) {
                                            newValue = value;
                                        } else {
                                            newValue = (short) Math.min(value + pageStep, size - 1);
                                        }
                                    } else if (value >= limit) {
                                        newValue = value;
                                    } else {
                                        newValue = (short) Math.min(value + 1, limit);
                                    }
                                    animFrames[base + 0] = newValue;
                                    changed = value != newValue;
                                }
                                // The menu redraws only when the slider value really changed.
                                if (changed) {
                                    repaintMenu();
                                }
                            }
                            // Text-entry menus use a separate key set for navigation and back
                            boolean textEntry = inputType == 4 || inputType == 8;
                            if (inputType != 4) {
                                if (inputType != 8) {
                                    if (textEntry && keyHit(65536) || !textEntry && keyHit(65792)) {
                                        this.currentPanel.nextLayer();
                                    } else if (textEntry && keyHit(32768) || !textEntry && keyHit(32772)) {
                                        // Menus 14, 15 and 42 do not move back past the first
                                        // item; others call previous() freely.
                                        if (this.actionCode != 14 && this.actionCode != 15 && this.actionCode != 42) {
                                            this.currentPanel.prevLayer();
                                        } else if (this.currentPanel.getProgress() > 0) {
                                            this.currentPanel.prevLayer();
                                        }
                                    } else if (keyHit(131088) || keyHit(262208)) {
                                        int id = this.actionCode;
                                        int current = getCurrentIndex();
                                        if (current == 1 || current == 2 || current == 3 || current == 4 || current == 5
                                                || current == 6 || current == 7) {
                                            if (id == 9) {
                                                enterScreen(10);
                                            } else if (id == 10) {
                                                enterScreen(9);
                                            }
                                        }
                                    }
                                } else {
                                    // Digit entry: the caret blinks every 500 ms. Keys 15 and 16
                                    // cancel, key 17 deletes, and digits append until
                                    // maxCodeLength is reached.
                                    if (!this.composing && (caretTimer -= delta) < 0) {
                                        caretTimer = 500;
                                        ready = !ready;
                                        repaintMenu();
                                    }
                                    if (wasPressed(15)) {
                                        cancelInput();
                                    } else if (wasPressed(16)) {
                                        cancelInput();
                                    } else if (wasPressed(17)) {
                                        deleteCodeChar();
                                    } else if (codeChars.length < creditsX) {
                                        for (int k = 0; k < digitChars.length; k++) {
                                            if (wasPressed(0 + k)) {
                                                char digit = digitChars[k];
                                                // The code grows one character at a time into a new,
                                                // longer array.
                                                char[] longer = new char[codeChars.length + 1];
                                                System.arraycopy(codeChars, 0, longer, 0, codeChars.length);
                                                longer[codeChars.length] = digit;
                                                codeChars = longer;
                                                repaintMenu();
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!this.composing && (caretTimer -= delta) < 0) {
                                    caretTimer = 500;
                                    ready = !ready;
                                    repaintMenu();
                                }
                                // Key 10 toggles case. If a letter is still open it is rewritten,
                                // and its timeout restarts at 1000 ms.
                                if (wasPressed(10)) {
                                    lowerCase = !lowerCase;
                                    if (this.composing) {
                                        replaceLastChar(keyChars[this.activeKey][this.charIndex]);
                                    }
                                    keyTimeout = 1000;
                                } else if (wasPressed(15)) {
                                    cancelInput();
                                } else if (wasPressed(16)) {
                                    cancelInput();
                                } else if (wasPressed(17)) {
                                    deleteNameChar();
                                } else {
                                    // Multi-tap entry: repeated presses of a key cycle through its letters
                                    for (int k = 0; k < keyChars.length; k++) {
                                        if (wasPressed(0 + k)) {
                                            // A repeat press of the same key while its letter is
                                            // still open moves to the next letter. For example,
                                            // key 2 runs a, b, c, 2 and back to a, and the last
                                            // name character is replaced each time.
                                            if (this.activeKey == k && keyChars[k].length > 1) {
                                                this.charIndex = (this.charIndex + 1) % keyChars[k].length;
                                                replaceLastChar(keyChars[k][this.charIndex]);
                                            } else if (nameChars.length < cursorA) {
                                                this.activeKey = k;
                                                this.charIndex = 0;
                                                this.composing = true;
                                                char letter = keyChars[k][0];
                                                char[] longer = new char[nameChars.length + 1];
                                                System.arraycopy(nameChars, 0, longer, 0, nameChars.length);
                                                int length = nameChars.length;
                                                if (!lowerCase) {
                                                    letter = Character.toUpperCase(letter);
                                                }
                                                longer[length] = letter;
                                                nameChars = longer;
                                                repaintMenu();
                                            }
                                            // Keys with one character, such as 0, 1 and 11, get a
                                            // 1 ms timeout, so their letter commits on the next
                                            // frame.
                                            if (keyChars[k].length > 1) {
                                                keyTimeout = 1000;
                                            } else {
                                                keyTimeout = 1;
                                            }
                                        }
                                    }
                                    // When the timeout runs out, the open letter commits:
                                    // activeKey becomes -1, composing ends and the caret shows at
                                    // once.
                                    if (keyTimeout > 0) {
                                        keyTimeout -= delta;
                                        if (keyTimeout <= 0) {
                                            keyTimeout = 0;
                                            this.activeKey = -1;
                                            caretTimer = 500;
                                            ready = true;
                                            this.charIndex = 0;
                                            this.composing = false;
                                            repaintMenu();
                                        }
                                    }
                                }
                            }
                            // pick() results: -3 means nothing, -2 go back, -1 handle the item in
                            // this menu, and any other value is a menu id to open.
                            if (textEntry && keyHit(16384) || !textEntry && keyHit(16416)) {
                                processScript();
                            } else if (!keyHit(2097152)) {
                                if (keyHit(4194304)) {
                                    char[] label = this.caption;
                                    int choice = this.currentPanel.getTextOffset(label);
                                    if (choice != -3) {
                                        if (choice != -2) {
                                            if (choice != -1) {
                                                enterScreen(choice);
                                            } else {
                                                handleCommand(this.currentPanel, this.actionCode, label);
                                            }
                                        } else {
                                            processScript();
                                        }
                                    }
                                }
                            } else {
                                char[] label = this.currentText;
                                int choice = this.currentPanel.getTextOffset(label);
                                if (choice != -3) {
                                    if (choice != -2) {
                                        if (choice == -1) {
                                            handleCommand(this.currentPanel, this.actionCode, label);
                                        } else {
                                            enterScreen(choice);
                                        }
                                    } else {
                                        processScript();
                                    }
                                }
                            }
                        }
                        // Once menuTime passes the menu's duration, onMenuTimeout runs on every
                        // later frame on screens 6 and 7, not just once.
                        int duration = this.currentPanel.getOffset();
                        if (duration != -1 && this.menuTime > duration) {
                            int id = this.actionCode;
                            int current = getCurrentIndex();
                            if (current == 6 || current == 7) {
                                handleCommand(id);
                            }
                        }
                        int interval = this.currentPanel.getMode();
                        if (interval != -1 && tickTime > interval) {
                            // Subtracting rather than resetting keeps the extra time. For example,
                            // interval 500 with tickTime 530 leaves 30 toward the next tick.
                            tickTime -= (long) interval;
                            int id = this.actionCode;
                            int current = getCurrentIndex();
                            if (current != 6 && current != 7) {
                                break;
                            }
                            // Menus 3 and 5 flip flashToggle each tick; menu 1 counts
                            // demoCountdown down from 10, so it acts on the 11th tick.
                            if (id != 3 && id != 5) {
                                if (id == 1) {
                                    demoCountdown--;
                                    if (demoCountdown < 0) {
                                        demoCountdown = 0;
                                        // Settings are saved only if progress saved. Either
                                        // failure opens menu 29, and success leads to the upgrade
                                        // menus or menu 3.
                                        if (saveSlotA(-1) && saveSlotB(-1)) {
                                            if (hasPendingUpgrade()) {
                                                // With no unlocks, the upgrade menu is prepared and
                                                // attached to the handler instead of being opened.
                                                if (getName(false).length == 0) {
                                                    prepareMenu(31);
                                                    dispatcher.queueNicknameFetch(listener);
                                                } else {
                                                    enterScreen(31);
                                                }
                                            } else {
                                                enterScreen(3);
                                            }
                                        } else {
                                            enterScreen(29);
                                        }
                                        demoCountdown = 0;
                                        return;
                                    }
                                }
                                break;
                            }
                            flashToggle = !flashToggle;
                            return;
                        }
                        break;
                    }
                case 9:
                    switch (playState) {
                        case 1:
                            {
                                // playState 1 is live play; the blocks below run in order: input,
                                // scrolling, objects, player or vehicle, level end, triggers,
                                // boss, enemies, bullets, effects, ticker, hints and respawn.
                                scrollTicks += 80;
                                // The left soft key during the tutorial ends it and turns it off
                                // for later stages.
                                if (this.screen.tutorialActive && keyHit(2097152)) {
                                    endTutorial();
                                    this.screen.tutorialEnabled = false;
                                    this.currentText = null;
                                    activeMessage = -1;
                                }
                                if (keyHit(4194304) && !keyHit(2097152)) {
                                    openPause(false);
                                }
                                if (keyHit(2097152)) {
                                    resetWeapon(true);
                                }
                                // scrollSpeed is per second. For example, delta 80 at speed 250
                                // scrolls 20 per frame. scrollRemaining is signed; on overshoot
                                // scrollPos snaps to scrollGoal - scrollSpeed.
                                int scrollStep = delta * scrollSpeed / 1000;
                                if (scrollRemaining > 0) {
                                    scrollRemaining -= scrollStep;
                                    scrollPos -= scrollStep;
                                    if (scrollRemaining < 0) {
                                        scrollRemaining = 0;
                                        scrollPos = scrollGoal - scrollSpeed;
                                    }
                                }
                                if (scrollRemaining < 0) {
                                    scrollRemaining += scrollStep;
                                    scrollPos += scrollStep;
                                    if (scrollRemaining > 0) {
                                        scrollRemaining = 0;
                                        scrollPos = scrollGoal - scrollSpeed;
                                    }
                                }
                                frameCounter++;
                                // Objects whose box overlaps the 180 px view get a sprite and
                                // on-screen flag 7; sprites outside the view are dropped and
                                // rebuilt later.
                                if (this.screen.stagePacks[29] != null) {
                                    int viewRight = scrollPos + 15 * (12 << 12);
                                    for (int k = 0; k < objectCount; k++) {
                                        int base = k * 8;
                                        objectData[base + 7] = 0;
                                        if (objectData[base + 0] == 1) {
                                            int type = objectData[base + 2];
                                            int left = objectData[base + 3] + objectBoxes[type * 4 + 0];
                                            // The addition binds before the shift, so the object's
                                            // right edge in pixels is turned to fixed point before
                                            // it is compared with scrollPos.
                                            if (left + objectBoxes[type * 4 + 2] << 12 >= scrollPos && left << 12 <= viewRight) {
                                                objectData[base + 7] = 1;
                                                int resolution = this.screen.getResolution();
                                                if (this.objectSprites[k] == null) {
                                                    this.objectSprites[k] = new AnimatedSprite(this.screen.stagePacks[29], 0, true);
                                                    // Some types start on animation variant 1 depending
                                                    // on resolution: type 4 at resolution 2, and types 0
                                                    // and 1 at resolution 3.
                                                    if (resolution == 2 && type == 4
                                                            || resolution == 3 && (type == 0 || type == 1)) {
                                                        this.objectSprites[k].setMotion(0 + type, 1, 0, true);
                                                    } else {
                                                        this.objectSprites[k].setMotion(0 + type, 0, 0, true);
                                                    }
                                                } else if (resolution != 2 || type != 5
                                                        || getPlayerX() >= objectData[base + 3] << 12) {
                                                    // At resolution 2, type 5 objects animate only once
                                                    // the player reaches their x; everything else
                                                    // animates every visible frame.
                                                    this.objectSprites[k].advanceFrames();
                                                }
                                            } else if (this.objectSprites[k] != null) {
                                                this.objectSprites[k] = null;
                                            }
                                        } else {
                                            this.objectSprites[k] = null;
                                        }
                                    }
                                }
                                // On-foot branch. The player moves, the gun is handled and shots
                                // spawn here; moved feeds scrollBy below.
                                if (!isRiding()) {
                                    int oldPose = this.poseState;
                                    int moveX = 0;
                                    int moved;
                                    if (!isDying()) {
                                        updateFall();
                                        // The death animation starts once, on the first frame dead
                                        // is set while not jumping.
                                        if (blocked && !jumping && !deathAnimStarted) {
                                            this.playerSprite.setAnimation(40);
                                            deathAnimStarted = true;
                                        }
                                        // Power types react on countdown: type 2 starts flashing
                                        // as it crosses 30 frames, and type 1 holds at 1 when it
                                        // runs out and arms a 12-frame respawnTimer.
                                        if (!isDying() && this.powerTimer > 0) {
                                            int oldTimer = this.powerTimer;
                                            this.powerTimer--;
                                            if (this.powerTimer > 0) {
                                                switch (powerType) {
                                                    case 2:
                                                        if (oldTimer > 30 && this.powerTimer <= 30) {
                                                            setFlashing(true);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                switch (powerType) {
                                                    case 1:
                                                        this.powerTimer = 1;
                                                        if (respawnTimer == 0) {
                                                            respawnTimer = 12;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                        // fireDelay counts down to -1 and then stops.
                                        if (fireDelay >= 0) {
                                            fireDelay--;
                                        }
                                        boolean tutorial = this.screen.tutorialActive;
                                        boolean fired = false;
                                        boolean burstFired = false;
                                        boolean canAct = false;
                                        boolean autoShot = false;
                                        // When the player has fallen, or the level is done and no
                                        // ticker shows, control is taken away and the player walks
                                        // right at 20480, 5 px in fixed point.
                                        if (!grounded && !blocked && !isDying()
                                                && (frozen2 || drawingMenu && !this.screen.isTickerShown())) {
                                            moveX = toTwelfths(20480);
                                            gameStarted = true;
                                            setPose(1, true);
                                        } else if (grounded && keyHeld(25677823)) {
                                            if (!this.stunned && !blocked) {
                                                canAct = true;
                                                if (this.screen.musicOn && !tutorial) {
                                                    autoShot = isThreatNear(false);
                                                }
                                            }
                                        } else {
                                            // With no key held, the player stands unless mid-jump,
                                            // and crouch is released.
                                            if (!jumping && !blocked) {
                                                setPose(0, true);
                                            }
                                            crouching = false;
                                            if (this.screen.musicOn && !tutorial) {
                                                autoShot = isThreatNear(false);
                                            }
                                        }
                                        // Touch fire bits stay only on frames where tryAutoFire
                                        // reported a shot.
                                        if (!autoShot) {
                                            touchKeys = 0;
                                        }
                                        if (canAct || autoShot) {
                                            // A fresh press of key 1 calls shoot(true). In the
                                            // tutorial this also completes hint 10 and unlocks the
                                            // controls.
                                            if (keyHit(1) && !wasHeld(1L)) {
                                                shoot(true);
                                                if (this.screen.tutorialActive && !this.screen.isHintDone(10)
                                                        && this.screen.canShowHint(9)) {
                                                    this.screen.markHint(10);
                                                    this.screen.showHint(-1, 0);
                                                    this.controlsLocked = false;
                                                    this.screen.hintStates[11] = 0;
                                                    pauseHints();
                                                }
                                            } else {
                                                // A fresh fire press or an auto shot calls
                                                // shoot(false). The first time in the tutorial it
                                                // completes hint 2, shows hint 5 with a very long
                                                // duration and schedules the next hint.
                                                if (keyHeld(16416) && !wasHeld(16416) || autoShot) {
                                                    shoot(false);
                                                    if (this.screen.tutorialActive && !this.screen.isHintDone(2)) {
                                                        this.screen.showHint(-1, 0);
                                                        this.screen.markHint(2);
                                                        this.screen.showHint(5, 2147473647);
                                                        this.controlsLocked = false;
                                                        scheduleHint((long) 17067);
                                                    }
                                                }
                                                // Keys 2 and 8 or touch bits 0xa fire straight with
                                                // gun pose 0. facingRight is set from a fresh key 8
                                                // press, and crouch ends.
                                                if (keyHeld(2) && !wasHeld(2) || keyHeld(8) && !wasHeld(8)
                                                        || (touchKeys & 0xa) != 0) {
                                                    gameStarted = keyHeld(8) && !wasHeld(8);
                                                    shoot(false);
                                                    fired = true;
                                                    setGunPose(0, weapon == 2 || weapon == 3);
                                                    crouching = false;
                                                } else if (keyHeld(128) && !wasHeld(128) || keyHeld(512) && !wasHeld(512)
                                                        || (touchKeys & 0x280) != 0) {
                                                    // Keys 128 and 512 fire with gun pose 4. Facing
                                                    // changes only when touch bits were not the trigger.
                                                    if ((touchKeys & 0x280) == 0) {
                                                        gameStarted = keyHeld(512) && !wasHeld(512);
                                                    }
                                                    shoot(false);
                                                    fired = true;
                                                    setGunPose(4, weapon == 2 || weapon == 3);
                                                }
                                            }
                                        }
                                        // The tutorial chain: each step needs the previous hint
                                        // done and a marker or key. It marks its hint, clears the
                                        // current one, shows the next, resets the hint state and
                                        // sets the key it expects.
                                        if (this.screen.tutorialActive) {
                                            if (!this.screen.isHintDone(4) && this.screen.canShowHint(2) && keyHeld(8)
                                                    && !wasHeld(8)) {
                                                this.screen.markHint(4);
                                                this.screen.showHint(-1, 0);
                                                this.screen.showHint(10, -2147473647);
                                                this.screen.resetHint();
                                                expectKey(8);
                                            }
                                            if (this.screen.isHintDone(4) && !this.screen.isHintDone(5)
                                                    && this.screen.reachedHintPoint(14)) {
                                                this.screen.markHint(5);
                                                this.screen.showHint(-1, 0);
                                                this.screen.showHint(0, -2147473647);
                                                this.screen.resetHint();
                                                expectKey(2);
                                            }
                                            if (!this.screen.isHintDone(6) && this.screen.canShowHint(0)
                                                    && this.screen.reachedHintPoint(13)) {
                                                this.screen.markHint(6);
                                                this.screen.showHint(-1, 0);
                                                this.screen.showHint(8, -2147473647);
                                                this.screen.resetHint();
                                                expectKey(512);
                                            }
                                            if (!this.screen.isHintDone(7) && this.screen.canShowHint(8)
                                                    && this.screen.reachedHintPoint(12)) {
                                                this.screen.markHint(7);
                                                this.screen.showHint(-1, 0);
                                                this.screen.showHint(11, -2147473647);
                                                this.screen.resetHint();
                                                expectKey(512);
                                            }
                                            if (this.screen.isHintDone(7) && !this.screen.isHintDone(8)
                                                    && this.screen.reachedHintPoint(11)) {
                                                this.screen.markHint(8);
                                                this.screen.showHint(-1, 0);
                                                this.screen.showHint(6, -2147473647);
                                                this.screen.resetHint();
                                                expectKey(128);
                                            }
                                            // The last step unlocks the controls, schedules the
                                            // next hint and starts the 1000 ms timer that ends the
                                            // wave in endMode 1.
                                            if (!this.screen.isHintDone(9) && this.screen.canShowHint(6)
                                                    && this.screen.reachedHintPoint(10)) {
                                                this.screen.markHint(9);
                                                this.screen.showHint(-1, 0);
                                                this.controlsLocked = false;
                                                pauseHints();
                                                scheduleHint((long) 17067);
                                                GameScreen game = this.screen;
                                                game.tutorialEnding = true;
                                                game.tutorialTimer = 1000;
                                            }
                                        }
                                        // The gun frame steps one frame per tick toward gunTarget.
                                        // Each step fires one burst bullet while the fire key is
                                        // released.
                                        if (gunFrame != gunTarget) {
                                            int nextFrame;
                                            if (gunFrame > gunTarget) {
                                                nextFrame = gunFrame - 1;
                                            } else {
                                                nextFrame = gunFrame + 1;
                                            }
                                            setGunFrame(nextFrame);
                                            if (burstCount > 0 && !keyHeld(16416)) {
                                                fireBullet();
                                                burstFired = true;
                                                burstCount--;
                                            }
                                        }
                                        // Jumping, crouching and walking need canAct and unlocked
                                        // controls. Jumps and crouches react only to fresh
                                        // presses.
                                        if (canAct && !this.controlsLocked) {
                                            if (keyHeld(32772) && !wasHeld(32772L)) {
                                                jump(false, toTwelfths(-65536));
                                                if (this.screen.tutorialActive && !this.screen.isHintDone(3)
                                                        && this.screen.canShowHint(1)) {
                                                    this.screen.showHint(-1, 0);
                                                    this.screen.markHint(3);
                                                }
                                            }
                                            if (keyHeld(65792) && !wasHeld(65792L)) {
                                                // Pressing down mid-jump aims the gun down with pose
                                                // 4; on the ground it crouches once and cancels any
                                                // burst.
                                                if (!jumping) {
                                                    if (!crouching && !jumping) {
                                                        crouching = true;
                                                        burstCount = 0;
                                                        setGunPose(2, true);
                                                        setPose(4, false);
                                                    }
                                                } else {
                                                    fired = true;
                                                    setGunPose(4, true);
                                                }
                                            } else {
                                                crouching = false;
                                            }
                                            // Walking moves 20480 (5 px), crawling 8192 (2 px). A
                                            // blocked crawl moves 0, and moveState other than 1
                                            // drops runBoost.
                                            if (keyHeld(131088) && !wasHeld(131088L)) {
                                                moveX = toTwelfths(-20480);
                                                gameStarted = false;
                                                if (!jumping) {
                                                    if (crouching) {
                                                        if (crouchBlocked) {
                                                            moveX = 0;
                                                            setPose(4, true);
                                                        } else {
                                                            setPose(5, true);
                                                            moveX = toTwelfths(-8192);
                                                        }
                                                    } else {
                                                        if (moveState != 1) {
                                                            runBoost = false;
                                                        }
                                                        setPose(1, true);
                                                    }
                                                }
                                            } else if (keyHeld(262208) && !wasHeld(262208L)) {
                                                // The first step right after hint 2 shows hints 5
                                                // and 3 for 2000 ms each and marks hints 0 and 1.
                                                if (this.screen.tutorialActive && !this.screen.isHintDone(0)
                                                        && this.screen.isHintDone(2)) {
                                                    this.screen.showHint(5, 2000);
                                                    this.screen.markHint(0);
                                                    this.screen.showHint(3, 2000);
                                                    this.screen.markHint(1);
                                                }
                                                moveX = toTwelfths(20480);
                                                gameStarted = true;
                                                if (!jumping) {
                                                    if (crouching) {
                                                        if (crouchBlocked) {
                                                            moveX = 0;
                                                            setPose(4, true);
                                                        } else {
                                                            setPose(5, true);
                                                            moveX = toTwelfths(8192);
                                                        }
                                                    } else {
                                                        if (moveState != 1) {
                                                            runBoost = false;
                                                        }
                                                        setPose(1, true);
                                                    }
                                                }
                                            } else if (!jumping && !crouching) {
                                                setPose(0, true);
                                            } else if (crouching) {
                                                setPose(4, true);
                                            }
                                        }
                                        // A burst not handled by a gun step fires on odd counts
                                        // only. For example, count 4 fires at 3 and at 1, so two
                                        // shots.
                                        if (burstCount > 0 && !keyHeld(16416) && !burstFired) {
                                            if ((burstCount & 1) == 1) {
                                                fireBullet();
                                            }
                                            burstCount--;
                                        }
                                        if (this.poseState == 2) {
                                            checkCollision(true);
                                        }
                                        // The gun returns to pose 2 unless it fired this frame and
                                        // gunFrame is below 5.
                                        if (!fired || gunFrame >= 5) {
                                            setGunPose(2, false);
                                        }
                                        // The animation restarts only when the pose changed this
                                        // frame.
                                        if (this.poseState != oldPose) {
                                            setAnimation(moveState, animLoop, false);
                                        }
                                        // Bounds flag 2 mirrors the box for a left-facing sprite,
                                        // and the box is moved to the position after this frame's
                                        // step.
                                        this.playerSprite.transform(this.playerBox, !gameStarted ? 2 : 0);
                                        this.playerBox[0] += this.cameraX4 + moveX + 0 >> 12;
                                        this.playerBox[1] += this.bannerTime >> 12;
                                        // move() resolves the step against the map and returns how
                                        // far the player went, which scrollBy uses.
                                        moved = movePlayer(moveX, delta, true, this.playerBox, false);
                                        // A pending shot spawns only on a frame whose player frame
                                        // has the muzzle point, 62 or 80 by character. Until then
                                        // weaponType stays set.
                                        if (this.weaponType >= 0) {
                                            int muzzleTag;
                                            if (difficultyLevel != 1) {
                                                muzzleTag = 62;
                                            } else {
                                                muzzleTag = 80;
                                            }
                                            if (this.playerSprite.getTemplate().readFrameRect(this.bounds,
                                                    this.playerSprite.getSubState(), muzzleTag) != null) {
                                                GameScreen game = this.screen;
                                                fireDelay = game.fireRates[game.weapon];
                                                int startX = this.cameraX4;
                                                int offsetX;
                                                if (!gameStarted) {
                                                    offsetX = -this.bounds[0];
                                                } else {
                                                    offsetX = this.bounds[0];
                                                }
                                                boolean aimed = false;
                                                int angle = 0;
                                                int shotY = this.bannerTime + (this.bounds[1] << 12);
                                                int shotX = startX + (offsetX << 12);
                                                // Two frame points give the barrel direction for
                                                // angleOf. For a left-facing player the angle is
                                                // reflected as 12867 - angle.
                                                if (difficultyLevel == 1
                                                        ? this.playerSprite.getTemplate().readFrameRect(this.bounds,
                                                                this.playerSprite.getSubState(), 80) != null
                                                        && this.playerSprite.getTemplate().readFrameRect(extraBounds,
                                                                this.playerSprite.getSubState(), 79) != null
                                                        : this.playerSprite.getTemplate().readFrameRect(this.bounds,
                                                                this.playerSprite.getSubState(), 62) != null
                                                        && this.playerSprite.getTemplate().readFrameRect(extraBounds,
                                                                this.playerSprite.getSubState(), 61) != null) {
                                                    aimed = true;
                                                }
                                                if (aimed) {
                                                    angle = fixedAngle(this.bounds[0] - extraBounds[0],
                                                            this.bounds[1] - extraBounds[1]);
                                                    if (!gameStarted) {
                                                        angle = 12867 - angle;
                                                    }
                                                }
                                                // Weapon 1 adds a random spread from
                                                // AnimatedSprite.randomInt(402) and wraps it into 0..25734.
                                                if (this.screen.weapon == 1) {
                                                    angle = (angle + AnimatedSprite.randomInt(402) + 25735) % 25735;
                                                }
                                                boolean allowed = true;
                                                // Weapon types 2, 3 and 4 refuse angles in four
                                                // bands of 3216 each. A refused shot keeps
                                                // weaponType set, so it is tried again on the next
                                                // frame with the muzzle point.
                                                if (this.weaponType == 4 || this.weaponType == 2 || this.weaponType == 3) {
                                                    angle = (angle + 25735) % 25735;
                                                    if (1608 < angle && angle < 4824 || 14472 < angle && angle < 17688) {
                                                        allowed = false;
                                                    } else if (8040 < angle && angle < 11256
                                                            || 20904 < angle && angle < 24120) {
                                                        allowed = false;
                                                    }
                                                }
                                                if (allowed) {
                                                    if (spawnBullet(this.weaponType, shotX, shotY, angle,
                                                            this.screen.getPower(this.weaponType)) >= 0) {
                                                        // Weapons 0 and 5 never spend ammo. Others spend one
                                                        // per shot and reset the weapon when empty. Type 6
                                                        // spends a bomb instead.
                                                        if (this.weaponType != 6) {
                                                            if (weapon != 0 && weapon != 5) {
                                                                counters[weapon]--;
                                                                if (counters[weapon] <= 0) {
                                                                    burstCount = 0;
                                                                    weaponsOwned--;
                                                                    this.screen.activeMessage = -1;
                                                                    resetWeapon(false);
                                                                }
                                                            }
                                                        } else {
                                                            bombsThrown++;
                                                            grenades--;
                                                        }
                                                    }
                                                    this.weaponType = -1;
                                                }
                                            }
                                        }
                                        // Ground type 1 forces pose 3 while the player is alive.
                                        if (jumpState == 1 && !blocked) {
                                            setPose(3, false);
                                        }
                                    } else {
                                        // While dying, only the fall runs; the pose returns to 0
                                        // when updateFall reports true, and there is no horizontal
                                        // move.
                                        if (updateFall()) {
                                            setPose(0, true);
                                        }
                                        moved = 0;
                                    }
                                    scroll(moved);
                                    // An empty vehicle is handled even while on foot. It is
                                    // dropped once fully scrolled off the left on normal stages,
                                    // and a parked one is removed when exitTimer runs out.
                                    if (canFire) {
                                        if (!this.screen.isBossStage(this.screen.deathCount)) {
                                            this.focusSprite.transform(this.cellX, gameStarted ? 0 : 2);
                                            if (this.vehicleX + (AnimatedSprite.getRight(this.cellX) << 12) < this.screen.scrollPos) {
                                                canFire = false;
                                            }
                                        }
                                        if (vehicleParked && exitTimer > 0 && --exitTimer <= 0) {
                                            destroyVehicle();
                                            canFire = false;
                                        }
                                        if (vehicleDriving) {
                                            handleInput();
                                            int[] hitbox = getViewOffset();
                                            boolean hitBoss;
                                            // A driven vehicle ramming a type 2 boss checks frames
                                            // 36 and 37 shifted to the boss's pixel position. A
                                            // hit scores 100 if hitBoss reports true and destroys
                                            // the vehicle.
                                            if (activeMode != -1 && activeMode == 2) {
                                                GameScreen game = this.screen;
                                                int bossLeft = game.bossX >> 12;
                                                int bossTop = game.bossY + game.heroHeight >> 12;
                                                game.bounds = game.baseSprite.getFrameRect(36, game.bounds);
                                                game.bounds[0] += bossLeft;
                                                game.bounds[1] += bossTop;
                                                boolean touching = AnimatedSprite.intersects(game.bounds, hitbox);
                                                if (!touching) {
                                                    game.bounds = game.baseSprite.getFrameRect(37, game.bounds);
                                                    game.bounds[0] += bossLeft;
                                                    game.bounds[1] += bossTop;
                                                    if (AnimatedSprite.intersects(game.bounds, hitbox)) {
                                                        touching = true;
                                                    }
                                                }
                                                if (touching) {
                                                    if (game.applyHit(game.screen.getPower(10), (AnimatedSprite) null)) {
                                                        game.screen.addScore(100);
                                                    }
                                                    hitBoss = true;
                                                } else {
                                                    hitBoss = false;
                                                }
                                            } else {
                                                hitBoss = false;
                                            }
                                            if (hitBoss) {
                                                destroyVehicle();
                                            }
                                            // Only the first live, hittable enemy it touches is
                                            // damaged each frame, for 100 points; the vehicle is
                                            // destroyed when that enemy's data[60] is 0.
                                            int k = 0;
                                            while (k < this.screen.enemyCount) {
                                                AnimatedSprite enemy = this.screen.enemies[k];
                                                if (enemy == null || !enemy.isValid() || enemy.state[55] == 1
                                                        || !AnimatedSprite.intersects(hitbox, enemy.getBounds())) {
                                                    k++;
                                                    continue;
                                                }
                                                enemy.tick(getPower(10), 2);
                                                addScore(100);
                                                if (enemy.state[60] == 0) {
                                                    destroyVehicle();
                                                }
                                                break;
                                            }
                                            // The vehicle reuses the player physics. Player
                                            // position and speeds are saved, the vehicle's values
                                            // are put in, move() runs and the results are copied
                                            // back. All four player values must be restored or the
                                            // player would jump to the vehicle.
                                            int speed = toTwelfths(65536);
                                            this.focusSprite.transform(this.cellX, !gameStarted ? 2 : 0);
                                            this.cellX[0] += this.vehicleX + speed + 0 >> 12;
                                            this.cellX[1] += vehicleY >> 12;
                                            int savedX = this.cameraX4;
                                            int savedY = this.bannerTime;
                                            int savedVy = this.goalTime;
                                            int savedPrevVy = this.cameraTick;
                                            this.cameraX4 = this.vehicleX;
                                            this.bannerTime = vehicleY;
                                            this.cameraTick = vehicleVy;
                                            this.goalTime = vehicleVy;
                                            movePlayer(speed, delta, false, this.cellX, false);
                                            this.vehicleX = this.cameraX4;
                                            vehicleY = this.bannerTime;
                                            vehicleVy = this.goalTime;
                                            this.cameraX4 = savedX;
                                            this.bannerTime = savedY;
                                            this.goalTime = savedVy;
                                            this.cameraTick = savedPrevVy;
                                            // A driven vehicle cannot go past 180 px right of
                                            // scrollPos; reaching that edge clamps it and destroys
                                            // it.
                                            if (vehicleDriving && this.vehicleX >= (180 << 12) + this.screen.scrollPos) {
                                                this.vehicleX = (180 << 12) + this.screen.scrollPos;
                                                destroyVehicle();
                                            }
                                        }
                                    }
                                } else {
                                    // Riding branch. While riding, the player coordinates stand
                                    // for the vehicle and are copied into the vehicle fields after
                                    // moving.
                                    int moved;
                                    ride: {
                                        if (this.rideState != 0) {
                                            downHeld = keyHeld(65792);
                                            handleInput();
                                            if (isRiding()) {
                                                // Cannon action 4 fires when the frame shows point
                                                // 45. A spawned shot marks cannonBusy and spends one
                                                // cannon round.
                                                if (focusedItem == 4 && this.focusSprite.getTemplate().readFrameRect(this.bounds,
                                                        this.focusSprite.getSubState(), 45) != null) {
                                                    focusedItem = -1;
                                                    int startX = this.vehicleX;
                                                    int offsetX;
                                                    if (!gameStarted) {
                                                        offsetX = -this.bounds[0];
                                                    } else {
                                                        offsetX = this.bounds[0];
                                                    }
                                                    if (spawnBullet(7, startX + (offsetX << 12),
                                                            vehicleY + (this.bounds[1] << 12), 0, getPower(6)) >= 0) {
                                                        this.cannonBusy = 1;
                                                        specialCharges--;
                                                    }
                                                }
                                                if (vehicleCooldown > 0) {
                                                    vehicleCooldown--;
                                                }
                                                if (fireCooldown > 0) {
                                                    fireCooldown--;
                                                }
                                                // Key 1024 queues a vehicle jump when not boarding
                                                // and not driving.
                                                if ((this.rideState != 1 || boardingState != 0) && !vehicleDriving
                                                        && boardingState == 0 && keyHeld(1024)) {
                                                    jumpQueued = true;
                                                }
                                                int moveX = 0;
                                                boolean stunnedNow = this.stunned;
                                                // Controls apply only to a vehicle that is neither
                                                // parked nor driving itself.
                                                if (!vehicleParked && !vehicleDriving) {
                                                    boolean autoShot = false;
                                                    if (this.screen.musicOn) {
                                                        autoShot = isThreatNear(true);
                                                    }
                                                    aim: {
                                                        // Animation 11 ignores all controls. A fallen or
                                                        // finished level walks right instead.
                                                        if ((this.rideState != 1 || boardingState != 0)
                                                                && this.focusSprite.getTimer() != 11) {
                                                            if (!frozen2 && (!drawingMenu || this.screen.isTickerShown())) {
                                                                // Key 2048 leaves the vehicle when not stunned, not
                                                                // jumping and fully boarded.
                                                                if (!stunnedNow && keyHeld(2048) && !jumping
                                                                        && boardingState == 0) {
                                                                    leaveVehicle(3);
                                                                }
                                                                if (!vehicleDriving) {
                                                                    if (boardingState == 0 && !jumping) {
                                                                        // Without a queued jump, fresh up input starts a
                                                                        // vehicle jump with animation 9. A queued jump goes
                                                                        // through vehicleJump; either way the queue clears.
                                                                        if (!keyHeld(1024) && !jumpQueued) {
                                                                            if (!stunnedNow && keyHeld(32772) && !jumping) {
                                                                                jumping = true;
                                                                                vehicleCrouched = false;
                                                                                focusedItem = -1;
                                                                                this.goalTime = toTwelfths(-65536);
                                                                                setVehicleAnim(9);
                                                                            }
                                                                        } else {
                                                                            vehicleJump();
                                                                        }
                                                                        jumpQueued = false;
                                                                    }
                                                                    // The cannon starts a throw matching the current
                                                                    // motion: walking animations 2 and 3 pick frames
                                                                    // from ranges 16-19 and 20-23, and standing uses
                                                                    // animation 15. pickFrame returns animation << 16 |
                                                                    // frame.
                                                                    if (boardingState == 0) {
                                                                        if (!stunnedNow && keyHeld(1) && !isFiring()
                                                                                && specialCharges > 0 && this.cannonBusy == 0) {
                                                                            if (this.focusSprite.getTimer() != 2) {
                                                                                if (this.focusSprite.getTimer() != 3) {
                                                                                    if (this.focusSprite.getTimer() == 0) {
                                                                                        this.focusSprite.setMotion(15, 0, 0, true);
                                                                                    }
                                                                                } else {
                                                                                    int frame = searchGlyph(this.focusSprite, 20,
                                                                                            23, true, laneIds, 1);
                                                                                    this.focusSprite.setMotion(frame >> 16, 0,
                                                                                            frame & 0xffff, true);
                                                                                }
                                                                            } else {
                                                                                int frame = searchGlyph(this.focusSprite, 16, 19,
                                                                                        true, laneIds, 1);
                                                                                this.focusSprite.setMotion(frame >> 16, 0,
                                                                                        frame & 0xffff, true);
                                                                            }
                                                                            focusedItem = 4;
                                                                        }
                                                                        // Any fire input refills the machine-gun burst to 6
                                                                        // shots.
                                                                        if (!stunnedNow && (autoShot || keyHeld(16416)
                                                                                || keyHeld(10) || keyHeld(640))) {
                                                                            pendingAction = 6;
                                                                            burstDelay = 0;
                                                                        }
                                                                        // Shots leave at most once per two frames.
                                                                        // burstShots drops even when the muzzle point is
                                                                        // missing and nothing spawns.
                                                                        if (fireCooldown <= 0 && pendingAction > 0
                                                                                && --burstDelay <= 0) {
                                                                            burstDelay = 1;
                                                                            fireCooldown = 2;
                                                                            if (this.focusSprite.getTemplate().readFrameRect(
                                                                                    muzzlePoint, this.focusSprite.getSubState(),
                                                                                    47) != null) {
                                                                                // The gun frame index is 50 plus the aim sector. Its
                                                                                // points 43 and 44 give the barrel angle, which is
                                                                                // mirrored for left and jittered by up to 321 either
                                                                                // way.
                                                                                int gunFrameIndex = 50 + (this.aimAngle >> 12);
                                                                                if (this.focusSprite.getTemplate().readFrameRect(
                                                                                        this.bounds, gunFrameIndex, 43) != null
                                                                                        && this.focusSprite.getTemplate()
                                                                                                .readFrameRect(extraBounds,
                                                                                                        gunFrameIndex, 44)
                                                                                        != null) {
                                                                                    int angle = fixedAngle(
                                                                                            this.bounds[0] - extraBounds[0],
                                                                                            this.bounds[1] - extraBounds[1]);
                                                                                    if (!gameStarted) {
                                                                                        angle = 12867 - angle;
                                                                                    }
                                                                                    int spreadAngle = (angle + 25735
                                                                                            + AnimatedSprite.randomInt(-321, 321))
                                                                                            % 25735;
                                                                                    muzzlePoint[0] += this.bounds[0];
                                                                                    muzzlePoint[1] += this.bounds[1];
                                                                                    int startX = this.vehicleX;
                                                                                    int offsetX;
                                                                                    if (gameStarted) {
                                                                                        offsetX = muzzlePoint[0];
                                                                                    } else {
                                                                                        offsetX = -muzzlePoint[0];
                                                                                    }
                                                                                    int shotY = vehicleY + (muzzlePoint[1] << 12);
                                                                                    // The muzzle is point 47 of the vehicle frame plus
                                                                                    // point 43 of the gun frame, mirrored when facing
                                                                                    // left; each shot is type 20 with power 256.
                                                                                    this.screen.spawnBullet(20,
                                                                                            startX + (offsetX << 12), shotY,
                                                                                            spreadAngle, 256);
                                                                                }
                                                                            }
                                                                            pendingAction--;
                                                                        }
                                                                    }
                                                                    if (boardingState == 0) {
                                                                        // Down while idle enters crouch through
                                                                        // restart(4, false). While crouched, left
                                                                        // and right crawl at 6 px with animations 8 and 7.
                                                                        if (!stunnedNow && !jumping && !isFiring()
                                                                                && keyHeld(65792)) {
                                                                            if (vehicleCrouched) {
                                                                                if (!keyHeld(131088)) {
                                                                                    if (keyHeld(262208)) {
                                                                                        moveX = toFixed(6);
                                                                                        setVehicleAnim(7);
                                                                                    } else {
                                                                                        setVehicleAnim(6);
                                                                                    }
                                                                                } else {
                                                                                    moveX = toFixed(-6);
                                                                                    setVehicleAnim(8);
                                                                                }
                                                                            } else {
                                                                                restart(4, false);
                                                                            }
                                                                        } else if (!vehicleCrouched) {
                                                                            // Uncrouched, left and right move 6 px with walk
                                                                            // animations 3 and 2 unless jumping; otherwise the
                                                                            // vehicle idles on animation 0.
                                                                            if (!stunnedNow && keyHeld(131088)) {
                                                                                moveX = toFixed(-6);
                                                                                if (!jumping) {
                                                                                    setVehicleAnim(3);
                                                                                }
                                                                            } else if (!stunnedNow && keyHeld(262208)) {
                                                                                moveX = toFixed(6);
                                                                                if (!jumping) {
                                                                                    setVehicleAnim(2);
                                                                                }
                                                                            } else if (!isFiring() && !jumping) {
                                                                                setVehicleAnim(0);
                                                                            }
                                                                        } else {
                                                                            vehicleCrouched = false;
                                                                            setVehicleAnim(5);
                                                                        }
                                                                    }
                                                                    // Target sectors: up 4, down 12, down-left 10,
                                                                    // down-right 14, left 8, right 0. With no direction
                                                                    // held, aiming is skipped. Straight up and down turn
                                                                    // one sector per frame; the others turn three.
                                                                    if (boardingState == 0) {
                                                                        boolean up = keyHeld(10);
                                                                        boolean down = keyHeld(640);
                                                                        boolean left = keyHeld(131088);
                                                                        boolean right = keyHeld(262208);
                                                                        int targetSector;
                                                                        boolean fast;
                                                                        if (!up) {
                                                                            if (down) {
                                                                                if (!left) {
                                                                                    if (!right) {
                                                                                        fast = false;
                                                                                        targetSector = 12;
                                                                                    } else {
                                                                                        targetSector = 14;
                                                                                        fast = true;
                                                                                    }
                                                                                } else {
                                                                                    targetSector = 10;
                                                                                    fast = true;
                                                                                }
                                                                            } else {
                                                                                if (!left) {
                                                                                    if (!right) {
                                                                                        break aim;
                                                                                    }
                                                                                    targetSector = 0;
                                                                                } else {
                                                                                    targetSector = 8;
                                                                                }
                                                                                fast = true;
                                                                            }
                                                                        } else {
                                                                            targetSector = 4;
                                                                            fast = false;
                                                                        }
                                                                        // Turn the gun toward the target sector along the shorter way round
                                                                        int sector = this.aimAngle >> 12;
                                                                        // Worked turns: from 0 toward 4, fast, the gun moves
                                                                        // 3 sectors, then 1. From 4 toward 0, base is
                                                                        // aimAngle - 12288 and 65536 is added, so the modulo
                                                                        // keeps it non-negative.
                                                                        if (sector != targetSector) {
                                                                            int diff = targetSector - sector;
                                                                            int distance = Math.abs(diff);
                                                                            int turn;
                                                                            if (fast) {
                                                                                turn = 12288;
                                                                            } else {
                                                                                turn = 4096;
                                                                            }
                                                                            int base;
                                                                            // More than 8 sectors apart the turn goes the other
                                                                            // way round, capped at 16 - distance. From 14 toward
                                                                            // 0 that adds 8192 and wraps to 0 through sector 15.
                                                                            if (distance >= 8) {
                                                                                if (distance > 8) {
                                                                                    if (turn > 16 - distance << 12) {
                                                                                        turn = 16 - distance << 12;
                                                                                    }
                                                                                    if (diff < 0) {
                                                                                        base = this.aimAngle;
                                                                                    } else {
                                                                                        base = this.aimAngle - turn;
                                                                                        turn = 65536;
                                                                                    }
                                                                                } else if (lastAimSector != 15) {
                                                                                    // Exactly 8 apart, direction follows the previous
                                                                                    // sector: from 15 it turns down, from 1 it turns up,
                                                                                    // otherwise up only when sector < lastAimSector.
                                                                                    if (lastAimSector == 1) {
                                                                                        base = this.aimAngle;
                                                                                    } else if (sector < lastAimSector) {
                                                                                        base = this.aimAngle;
                                                                                    } else {
                                                                                        base = this.aimAngle - turn;
                                                                                        turn = 65536;
                                                                                    }
                                                                                } else {
                                                                                    base = this.aimAngle - turn;
                                                                                    turn = 65536;
                                                                                }
                                                                            } else {
                                                                                if (turn > distance << 12) {
                                                                                    turn = distance << 12;
                                                                                }
                                                                                if (diff >= 0) {
                                                                                    base = this.aimAngle;
                                                                                } else {
                                                                                    base = this.aimAngle - turn;
                                                                                    turn = 65536;
                                                                                }
                                                                            }
                                                                            this.aimAngle = (base + turn) % 65536;
                                                                            lastAimSector = sector;
                                                                        }
                                                                    }
                                                                }
                                                            } else if (!jumping) {
                                                                // When the level is done or the player has fallen,
                                                                // the vehicle walks right on its own.
                                                                moveX = toFixed(6);
                                                                setVehicleAnim(2);
                                                            }
                                                        }
                                                    }
                                                    // A moving vehicle in a walk or crawl animation rams
                                                    // the first live enemy whose data[60] is not 0, for
                                                    // 500 points, plus 300 bonus with power 2.
                                                    int anim = this.focusSprite.getTimer();
                                                    if (moveX != 0
                                                            && (anim == 2 || anim == 3 || anim == 7 || anim == 8 || anim == 10)) {
                                                        int[] hitbox = getViewOffset();
                                                        for (int k = 0; k < this.screen.enemyCount; k++) {
                                                            AnimatedSprite enemy = this.screen.enemies[k];
                                                            if (enemy != null && enemy.isValid() && enemy.state[55] != 1
                                                                    && enemy.state[60] != 0
                                                                    && AnimatedSprite.intersects(hitbox, enemy.getBounds())) {
                                                                enemy.tick(getPower(9), 2);
                                                                this.screen.addScore(500);
                                                                if (hasPower(2)) {
                                                                    addBonus(300);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else if (vehicleParked) {
                                                    // A parked vehicle first serves a queued jump; each
                                                    // branch that breaks out of ride leaves moved at 0.
                                                    if (!jumping && jumpQueued) {
                                                        moved = 0;
                                                        vehicleJump();
                                                        break ride;
                                                    }
                                                    if (exitTimer > 0 && !jumping) {
                                                        // When exitTimer runs out while riding, the player
                                                        // is forced out and hurt before the vehicle is
                                                        // destroyed.
                                                        if (--exitTimer <= 0) {
                                                            if (isRiding()) {
                                                                setRiding(false);
                                                                this.vehicleX = this.cameraX4;
                                                                vehicleY = this.bannerTime;
                                                                this.cameraX4 = this.vehicleX;
                                                                this.bannerTime = vehicleY;
                                                                takeDamage(this.screen.hitDamage(1));
                                                            }
                                                            moved = 0;
                                                            destroyVehicle();
                                                            canFire = false;
                                                            break ride;
                                                        }
                                                        // In ride mode 2, key 1024 ejects from a parked
                                                        // vehicle.
                                                        if (isRiding() && this.rideState == 2 && keyHeld(1024)) {
                                                            moved = 0;
                                                            setRiding(false);
                                                            ejectVehicle();
                                                            break ride;
                                                        }
                                                    }
                                                }
                                                // The step uses the player coordinates, then the
                                                // result is copied into vehicleX, vehicleY and
                                                // vehicleVy.
                                                this.focusSprite.transform(this.cellX, !gameStarted ? 2 : 0);
                                                this.cellX[0] += this.cameraX4 + moveX + 0 >> 12;
                                                this.cellX[1] += this.bannerTime >> 12;
                                                moved = movePlayer(moveX, delta, true, this.cellX, false);
                                                // Ground type 1 switches the vehicle to animation 10
                                                // unless it is parked, in mode 1 or already on 11.
                                                if (this.focusSprite.getTimer() != 11 && jumpState == 1
                                                        && this.rideState != 1 && !vehicleParked) {
                                                    setVehicleAnim(10);
                                                }
                                                this.vehicleX = this.cameraX4;
                                                vehicleY = this.bannerTime;
                                                vehicleVy = this.goalTime;
                                            } else {
                                                moved = 0;
                                            }
                                        } else {
                                            moved = 0;
                                        }
                                    }
                                    scroll(moved);
                                }
                                if (this.screen.isRiding()) {
                                    // The seat box comes from point 48, mirrored for left facing
                                    // and shifted by vehicle position. Without the point, the seat
                                    // becomes a zero-size box at the vehicle origin.
                                    if (this.focusSprite.getTemplate().readFrameRect(this.cellY,
                                            this.focusSprite.getSubState(), 48) != null) {
                                        if (!gameStarted) {
                                            this.cellY[0] = -AnimatedSprite.getRight(this.cellY);
                                        }
                                        this.cellY[0] += this.vehicleX >> 12;
                                        this.cellY[1] = this.cellY[1] + (vehicleY >> 12);
                                    } else {
                                        this.cellY[0] = this.vehicleX >> 12;
                                        this.cellY[1] = vehicleY >> 12;
                                        this.cellY[2] = 0;
                                        this.cellY[3] = 0;
                                    }
                                    getViewOffset();
                                } else {
                                    this.playerSprite.transform(this.playerBox, gameStarted ? 0 : 2);
                                    this.playerBox[0] += this.cameraX4 + 0 >> 12;
                                    this.playerBox[1] += this.bannerTime >> 12;
                                }
                                boolean board;
                                // Boarding needs the player's feet inside the hatch at point 49,
                                // horizontally within it and vertically between its top and the
                                // vehicle's y. The player must also be allowed to board, alive and
                                // not stunned.
                                if (canFire && this.focusSprite.getTemplate().readFrameRect(this.bounds,
                                        this.focusSprite.getSubState(), 49) != null) {
                                    this.bounds[0] += this.vehicleX >> 12;
                                    this.bounds[1] += vehicleY >> 12;
                                    int footX = this.cameraX4 + 0 >> 12;
                                    int footY = this.bannerTime >> 12;
                                    if (footX > AnimatedSprite.getLeft(this.bounds) && footX < AnimatedSprite.getRight(this.bounds)
                                            && footY > AnimatedSprite.getTop(this.bounds) && footY <= vehicleY >> 12 && canBoard
                                            && !blocked && !this.stunned) {
                                        // Boarding then happens on the way down from a jump or on
                                        // a fresh press of key 1024.
                                        board = this.goalTime > 0 && jumping || keyHit(1024);
                                    } else {
                                        board = false;
                                    }
                                } else {
                                    board = false;
                                }
                                // Standing over the hatch without boarding shows hint 1; stepping
                                // away clears it.
                                if (!board) {
                                    if (!isRiding() && canFire && this.focusSprite.getTemplate().readFrameRect(
                                            this.bounds, this.focusSprite.getSubState(), 49) != null) {
                                        this.bounds[0] += this.vehicleX >> 12;
                                        int footX = this.cameraX4 + 0 >> 12;
                                        if (footX > AnimatedSprite.getLeft(this.bounds) && footX < AnimatedSprite.getRight(this.bounds)) {
                                            this.screen.showHint(1, 0);
                                        } else {
                                            this.screen.showHint(-1, 0);
                                        }
                                    }
                                } else {
                                    // Boarding puts the player at the vehicle, clears jump, crouch
                                    // and burst, and starts boarding state 2 with animation 12.
                                    // The first boarding ends the stage 1 tutorial.
                                    setRiding(true);
                                    boardVehicle();
                                    this.cannonBusy = 0;
                                    setLifeState(0);
                                    gameStarted = true;
                                    this.cameraX4 = this.screen.vehicleX;
                                    this.bannerTime = this.screen.vehicleY;
                                    jumping = false;
                                    crouching = false;
                                    burstCount = 0;
                                    boardingState = 2;
                                    vehicleCrouched = false;
                                    jumping = false;
                                    setVehicleAnim(12);
                                    if (this.screen.tutorialStage2) {
                                        this.screen.showHint(-1, 0);
                                        this.screen.tutorialStage2 = false;
                                        this.screen.tutorialEnabled = false;
                                    }
                                }
                                touchTimer -= delta;
                                if (endMode == 0) {
                                    if (this.levelEndType != 0) {
                                        // Level-end type 1 starts once no enemies or bosses
                                        // remain. The stage then ends when endTimer runs out, or
                                        // 20 frames after the last frame any key is down during
                                        // cheering.
                                        if (this.levelEndType == 1 && !drawingMenu) {
                                            if (enemiesAlive <= 0 && bossesAlive <= 0) {
                                                if (cheering && !endTimerStarted) {
                                                    endTimerStarted = true;
                                                    endTimer = 120;
                                                }
                                                if (cheering) {
                                                    boolean anyKey = false;
                                                    for (int key = 0; key < 23; key++) {
                                                        if (isDown(key)) {
                                                            anyKey = true;
                                                            break;
                                                        }
                                                    }
                                                    if (anyKey) {
                                                        skipTimer = 20;
                                                    }
                                                }
                                                // Both counters fall every frame in this state, so a
                                                // stale skipTimer at or below zero ends the stage at
                                                // once.
                                                skipTimer--;
                                                endTimer--;
                                                if (endTimer <= 0 || skipTimer <= 0) {
                                                    setFlashing(false);
                                                    // The first clear of a stage in play mode 1 starts
                                                    // the ticker in the big font, or yellow when the big
                                                    // font is the same object as white.
                                                    if (this.screen.playMode == 1
                                                            && this.screen.isFirstClear(this.deathCount)) {
                                                        this.screen.clearTicker();
                                                        if (this.screen.bigFont != this.screen.whiteFont) {
                                                            this.screen.tickerFont = this.screen.bigFont;
                                                        } else {
                                                            this.screen.tickerFont = this.screen.yellowFont;
                                                        }
                                                        this.screen.startTicker(AnimatedSprite.lookupChars(131245), true);
                                                    }
                                                    drawingMenu = true;
                                                }
                                            }
                                        } else if (scrollEvent >= 0 && this.levelEndType == 3
                                                && getPlayerX() >= scrollTrigger) {
                                            // Level-end type 3 fires once when the player passes
                                            // scrollTrigger, waking boss type 2 with
                                            // setMoveMode(0, 0).
                                            if (activeMode == 2) {
                                                this.screen.setMoveMode(0, 0);
                                            }
                                            scrollEvent = -1;
                                        }
                                    } else if (enemiesAlive <= 0 && bossesAlive <= 0) {
                                        // Level-end type 0 ends the wave and moves to the next
                                        // path on every frame where nothing is left alive.
                                        setTimerDone();
                                        nextPath();
                                    }
                                } else if (endMode == 1) {
                                    // endMode 1 ends the wave once the tutorial timer set by hint
                                    // 9 runs out.
                                    tutorialTimer -= 80;
                                    if (tutorialEnding && tutorialTimer <= 0) {
                                        setTimerDone();
                                        nextPath();
                                        tutorialEnding = false;
                                    }
                                }
                                // Trigger state in data[0]: 0 waits until scrollPos reaches data[2]
                                // and then spawns, 1 retries failed spawns until scrollPos passes
                                // data[5], and 2 is finished and skipped.
                                for (int k = 0; k < triggerCount; k++) {
                                    AnimatedSprite trigger = triggers[k];
                                    int state = trigger.state[0];
                                    if (state != 2) {
                                        int alive;
                                        if (state != 1) {
                                            if (state != 0 || scrollPos < trigger.state[2]) {
                                                continue;
                                            }
                                            boolean spawned = false;
                                            // Type 20 drops a pickup 31 px beyond the right edge
                                            // of the view; type 21 and above spawns a boss; lower
                                            // types spawn enemies.
                                            if (trigger.state[1] != 20) {
                                                if (trigger.state[1] >= 21) {
                                                    if (registerDrop(trigger.getFrameData()[5] - 1)) {
                                                        stageShotsFired++;
                                                    }
                                                    // A boss spawns 180 px right of the trigger in the
                                                    // first free of four slots. With no free slot it is
                                                    // not spawned, and bossesAlive does not change.
                                                    int spawnX = trigger.state[2] + (180 << 12);
                                                    int spawnY = trigger.state[3];
                                                    int bossKind = trigger.state[1] - 21;
                                                    short drop = trigger.getFrameData()[5];
                                                    int slot = 0;
                                                    short param = trigger.getFrameData()[1];
                                                    while (true) {
                                                        if (slot >= 4) {
                                                            slot = -1;
                                                            break;
                                                        }
                                                        if (playerPool[slot].isValid()) {
                                                            slot++;
                                                            continue;
                                                        }
                                                        if (bossKind == 0) {
                                                            stageEnemyCount++;
                                                        }
                                                        playerPool[slot].setup(spawnX, spawnY, bossKind, drop - 1, param);
                                                        break;
                                                    }
                                                    spawned = slot >= 0;
                                                    if (trigger.state[1] >= 22 && slot >= 0) {
                                                        this.activeBossSlot = slot;
                                                    }
                                                } else {
                                                    // Drop value 100 makes the trigger's own index the
                                                    // spawn index, with no drop, and clears the retry
                                                    // flag data[10].
                                                    int drop = trigger.state[9];
                                                    int index = -1;
                                                    if (drop == 100) {
                                                        index = k;
                                                        drop = 0;
                                                        trigger.state[10] = 0;
                                                    }
                                                    if (registerDrop(drop - 1)) {
                                                        stageShotsFired++;
                                                    }
                                                    // Triggers with data[7] of 1275 wait for isReady
                                                    // before spawning. A failed spawn sets data[10] to 1
                                                    // so the active state tries again.
                                                    if (trigger.state[7] == 1275) {
                                                        if (trigger.tickDelay()) {
                                                            loadEnemy(trigger.state[1]);
                                                            int result = spawnEnemy(index, trigger.state[1], drop,
                                                                    trigger.state[4], trigger.state[2], trigger.state[3], 1,
                                                                    trigger.getFrameData(), trigger.state[11]);
                                                            spawned = result >= 0;
                                                            if (result < 0) {
                                                                trigger.state[10] = 1;
                                                            }
                                                        }
                                                    } else {
                                                        loadEnemy(trigger.state[1]);
                                                        int result = spawnEnemy(index, trigger.state[1], drop,
                                                                trigger.state[4], trigger.state[2], trigger.state[3], 1,
                                                                trigger.getFrameData(), trigger.state[11]);
                                                        spawned = result >= 0;
                                                        if (result < 0) {
                                                            trigger.state[10] = 1;
                                                        }
                                                    }
                                                }
                                            } else {
                                                spawned = true;
                                                spawnPickup(1, trigger.state[2] + (180 << 12) + toFixed(31),
                                                        trigger.state[3], true);
                                            }
                                            // A boss spawned from group 1 adds one to bossesAlive.
                                            int group = trigger.countdown();
                                            if (!spawned || group != 1) {
                                                continue;
                                            }
                                            alive = bossesAlive + 1;
                                        } else if (scrollPos < trigger.state[5]) {
                                            // While active, a failed enemy spawn is tried again at
                                            // the current scrollPos once the trigger is ready; group
                                            // 2 boss triggers then take one from bossesAlive.
                                            if (!trigger.tickDelay() || trigger.state[10] != 1) {
                                                continue;
                                            }
                                            if (trigger.state[1] < 21) {
                                                int drop = trigger.state[9];
                                                int index = -1;
                                                if (drop == 100) {
                                                    drop = 0;
                                                    index = k;
                                                    trigger.state[10] = 0;
                                                }
                                                if (registerDrop(drop - 1)) {
                                                    stageShotsFired++;
                                                }
                                                loadEnemy(trigger.state[1]);
                                                spawnEnemy(index, trigger.state[1], drop, trigger.state[4], scrollPos,
                                                        trigger.state[3], 1, trigger.getFrameData(), trigger.state[11]);
                                            }
                                            if (trigger.countdown() != 2 || !AnimatedSprite.isBoss(trigger.state[1])) {
                                                continue;
                                            }
                                            alive = bossesAlive - 1;
                                        } else {
                                            // Past data[5] the trigger closes for good, and
                                            // closing a boss trigger takes one from bossesAlive.
                                            trigger.state[0] = 2;
                                            if (!AnimatedSprite.isBoss(trigger.state[1])) {
                                                continue;
                                            }
                                            alive = bossesAlive - 1;
                                        }
                                        bossesAlive = alive;
                                    }
                                }
                                // The type 2 boss bobs and moves through phases: 1 counts down to
                                // state 2, moving phases glide between path points, 2 waits and
                                // then starts moving, 3 attacks and 4 explodes.
                                if (isBossStage(this.deathCount) && activeMode != -1 && activeMode == 2) {
                                    GameScreen game = this.screen;
                                    game.animTick++;
                                    game.bossPrevX = game.bossX;
                                    game.bossPrevY = game.bossY;
                                    game.bossSway = toFixed(60);
                                    // The bob angle grows 2144 per frame and the vertical offset
                                    // is twice its sine.
                                    game.bossWave += 2144;
                                    game.heroHeight = sinFixed(game.bossWave) * 2;
                                    if (game.armorValue != -1) {
                                        if (game.armorValue == 1) {
                                            game.moveTimer--;
                                            if (game.moveTimer <= 0) {
                                                game.setMoveMode(2, 8);
                                            }
                                        }
                                        if (game.advancing) {
                                            // After a glide ends, the boss waits bossWait ms and
                                            // then either rests, entering state 3, or glides
                                            // again; phase 0 instead starts phase 1 with 10.
                                            if (game.bossMoveSteps <= 0) {
                                                game.bossWait -= delta;
                                                if (game.bossWait <= 0) {
                                                    if (game.armorValue != 0) {
                                                        // The rest chance rises with each glide, since
                                                        // bossRests grows up to 3 and random(0, 0) always
                                                        // returns 0. So after three glides it rests next,
                                                        // unless it has just rested.
                                                        if (!game.bossRested && 0 == AnimatedSprite.randomInt(0, 3 - game.bossRests)) {
                                                            game.bossRests = 0;
                                                            game.setMoveMode(3, 0);
                                                        } else {
                                                            // Glide to a random path point other than the current one
                                                            int steps = AnimatedSprite.randomInt(10, 20);
                                                            game.bossRested = false;
                                                            game.bossRests++;
                                                            if (game.bossRests > 3) {
                                                                game.bossRests = 3;
                                                            }
                                                            int count = 0;
                                                            int[] points = new int[12];
                                                            game.bossRested = false;
                                                            game.bossMoveSteps = steps;
                                                            game.bossFromPoint = game.bossToPoint;
                                                            game.bossStartX = game.bossTargetX;
                                                            game.bossStartY = game.bossTargetY;
                                                            int from = game.bossFromPoint;
                                                            // Candidates are path points 1 to 11 other than the
                                                            // current one, and the pick uses AnimatedSprite.randomInt(0,
                                                            // 9).
                                                            for (int point = 1; point < 12; point++) {
                                                                if (point != from) {
                                                                    points[count] = point;
                                                                    count++;
                                                                }
                                                            }
                                                            int next = points[AnimatedSprite.randomInt(0, 9)];
                                                            game.bossToPoint = next;
                                                            game.bossTargetX = toFixed(game.bossPath[next * 2 + 0]);
                                                            game.bossTargetY = toFixed(game.bossPath[next * 2 + 1]);
                                                            // For example, going from 0 to 40960 over 10 steps
                                                            // moves 4096 per frame, and bossWait is then 2 ms.
                                                            game.bossStepX = (game.bossTargetX - game.bossStartX) / steps;
                                                            game.bossStepY = (game.bossTargetY - game.bossStartY) / steps;
                                                            game.bossWait = 2;
                                                        }
                                                    } else {
                                                        game.setMoveMode(1, 10);
                                                    }
                                                }
                                            } else {
                                                game.bossX += game.bossStepX;
                                                game.bossY += game.bossStepY;
                                                game.bossMoveSteps--;
                                            }
                                        }
                                        if (game.armorValue != 2) {
                                            if (game.armorValue == 3) {
                                                if (game.aiMode2 != 0) {
                                                    if (game.aiMode2 == 1) {
                                                        // Attack pattern 1: the boss closes on a target
                                                        // point relative to the view, then sweeps left
                                                        // firing every formationDepth frames while on screen,
                                                        // then pauses 12 frames.
                                                        int targetX = toTwelfths(925696);
                                                        int targetY = toTwelfths(106496);
                                                        if (game.formationSlot == 0) {
                                                            int relX = game.bossX - game.screen.scrollPos;
                                                            int bossY = game.bossY;
                                                            // Each axis steps toward its target and snaps to it
                                                            // when a step would overshoot, so the two equality
                                                            // tests below can be met exactly.
                                                            if (relX >= targetX) {
                                                                if (relX > targetX) {
                                                                    relX -= toTwelfths(24576);
                                                                    if (relX < targetX) {
                                                                        game.bossX = targetX + game.screen.scrollPos;
                                                                        relX = targetX;
                                                                    } else {
                                                                        game.bossX = game.bossX - toTwelfths(24576);
                                                                    }
                                                                }
                                                            } else {
                                                                relX += toTwelfths(24576);
                                                                if (relX > targetX) {
                                                                    game.bossX = targetX + game.screen.scrollPos;
                                                                    relX = targetX;
                                                                } else {
                                                                    game.bossX = game.bossX + toTwelfths(24576);
                                                                }
                                                            }
                                                            if (bossY >= targetY) {
                                                                if (bossY > targetY) {
                                                                    bossY -= toTwelfths(36864);
                                                                    if (bossY < targetY) {
                                                                        game.bossY = targetY;
                                                                    } else {
                                                                        game.bossY = game.bossY - toTwelfths(36864);
                                                                    }
                                                                }
                                                            } else {
                                                                bossY += toTwelfths(36864);
                                                                if (bossY > targetY) {
                                                                    game.bossY = targetY;
                                                                } else {
                                                                    game.bossY = game.bossY + toTwelfths(36864);
                                                                }
                                                            }
                                                            // Firing starts only once part 1 shows animation 6
                                                            // and both axes sit on target.
                                                            if (game.markers[1].getTimer() == 6 && relX == targetX
                                                                    && bossY == targetY) {
                                                                game.formationSlot = 2;
                                                                game.bossFire();
                                                            }
                                                        } else if (game.formationSlot == 2) {
                                                            game.bossX -= toTwelfths(36864);
                                                            int relX = game.bossX - game.screen.scrollPos;
                                                            // The sweep stops once the boss is more than 270 px
                                                            // (toFixed(-90), 3-px units) past the left edge of the view.
                                                            if (relX > toFixed(-90)) {
                                                                if (relX > 0) {
                                                                    game.formationSize--;
                                                                    if (game.formationSize <= 0) {
                                                                        game.formationSize = game.formationDepth;
                                                                        game.bossFire();
                                                                    }
                                                                }
                                                            } else {
                                                                game.formationSlot = 3;
                                                                game.formationSize = 12;
                                                            }
                                                        } else if (game.formationSlot == 3) {
                                                            game.formationSize--;
                                                            if (game.formationSize <= 0) {
                                                                // After the pause, part 1 switches to animation 4,
                                                                // the screen shakes and the boss goes to state 2.
                                                                game.setDisplayValue(1, 4);
                                                                game.startShake(1, 0, 20);
                                                                game.setMoveMode(2, 1);
                                                            }
                                                        }
                                                        game.updateEffects();
                                                    } else if (game.aiMode2 == 2) {
                                                        // Pattern 2 fires alongside its animation whenever
                                                        // part 2 shows animations 8 to 10.
                                                        game.bossFrame = game.markers[2].getSubState();
                                                        if (game.markers[2].getTimer() != 8 && game.markers[2].getTimer() != 9
                                                                && game.markers[2].getTimer() != 10) {
                                                            game.updateEffects();
                                                        } else {
                                                            game.updateEffects();
                                                            game.bossFire();
                                                        }
                                                    }
                                                } else {
                                                    // Pattern 0 fires during part 0's animation 2. Every
                                                    // third shot waits 22 frames instead of
                                                    // formationDepth, and after formationWidth shots part 0
                                                    // moves to animation 3.
                                                    if (game.markers[0].getTimer() == 2) {
                                                        game.formationSize--;
                                                        if (game.formationSize <= 0) {
                                                            game.bossFire();
                                                            if (++game.formationOffset < game.formationWidth) {
                                                                if (game.formationOffset % 3 == 0) {
                                                                    game.formationSize = 22;
                                                                } else {
                                                                    game.formationSize = game.formationDepth;
                                                                }
                                                            } else {
                                                                game.setDisplayValue(0, 3);
                                                            }
                                                        }
                                                    }
                                                    game.updateEffects();
                                                }
                                            } else if (game.armorValue == 4 && game.bossBlasts > 0) {
                                                // Phase 4 counts down blasts. After each decrement,
                                                // 9 to 6 give small blasts every 6 frames, 5 to 3
                                                // medium every 4, 2 a large one for 3 frames, 1 a
                                                // large one for 12 frames that clears debris, and 0
                                                // drops the remains.
                                                game.moveTimer--;
                                                if (game.moveTimer <= 0) {
                                                    game.baseSprite.getFrameRect(37, game.bounds);
                                                    int blastX = game.bounds[0] + (game.bossX >> 12);
                                                    int blastY = game.bounds[1] + (game.bossY + game.heroHeight >> 12);
                                                    int blastWidth = game.bounds[2];
                                                    int blastHeight = game.bounds[3];
                                                    switch (--game.bossBlasts) {
                                                        case 0:
                                                            game.setAiMode(3, game.bossDebris);
                                                            break;
                                                        case 1:
                                                            game.bossDebris = 0;
                                                            game.moveTimer = 12;
                                                            game.screen.spawnExplosion(36, blastX, blastY, blastWidth,
                                                                    blastHeight, game.moveTimer);
                                                            break;
                                                        case 2:
                                                            game.moveTimer = 3;
                                                            game.screen.spawnExplosion(36, blastX, blastY, blastWidth,
                                                                    blastHeight, game.moveTimer);
                                                            AnimatedSprite.randomInt(blastX, blastX + blastWidth);
                                                            AnimatedSprite.randomInt(blastY, blastY + blastHeight);
                                                            break;
                                                        case 3:
                                                        case 4:
                                                        case 5:
                                                            game.moveTimer = 4;
                                                            game.screen.spawnExplosion(18, blastX, blastY, blastWidth,
                                                                    blastHeight, game.moveTimer);
                                                            AnimatedSprite.randomInt(blastX, blastX + blastWidth);
                                                            AnimatedSprite.randomInt(blastY, blastY + blastHeight);
                                                            break;
                                                        case 6:
                                                        case 7:
                                                        case 8:
                                                        case 9:
                                                            game.moveTimer = 6;
                                                            game.screen.spawnExplosion(9, blastX, blastY, blastWidth,
                                                                    blastHeight, game.moveTimer);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                        } else if (game.moveTimer > 0) {
                                            // Phase 2 waits out moveTimer and then lets the boss
                                            // start moving.
                                            game.moveTimer--;
                                            if (game.moveTimer <= 0) {
                                                game.advancing = true;
                                            }
                                        }
                                    }
                                }
                                for (int k = 0; k < 4; k++) {
                                    if (playerPool[k].isValid()) {
                                        playerPool[k].think(delta);
                                    }
                                }
                                // cheering is worked out again each frame from the eight cheer
                                // sprites.
                                cheering = false;
                                for (int k = 0; k < 8; k++) {
                                    if (bonusPool[k].isValid()) {
                                        cheering = true;
                                        bonusPool[k].moveOnTerrain(delta);
                                    }
                                }
                                // Dead enemies are disposed and their slots nulled; enemyCount
                                // then trims trailing empty slots. For example, count 5 with slots
                                // 3 and 4 dead becomes 3.
                                for (int k = 0; k < enemyCount; k++) {
                                    if (enemies[k] != null) {
                                        if (enemies[k].isValid()) {
                                            enemies[k].update(scrollPos, delta);
                                        }
                                        if (!enemies[k].isValid()) {
                                            enemies[k].dispose();
                                            enemies[k] = null;
                                            for (int last = enemyCount - 1; last >= 0
                                                    && (enemies[last] == null || !enemies[last].isValid()); last--) {
                                                enemyCount = last;
                                            }
                                        }
                                    }
                                }
                                boolean bossStage = this.screen.isBossStage(this.screen.deathCount);
                                // Bullets are handled after enemies, so hits use this frame's
                                // enemy positions.
                                for (int k = 0; k < bulletCount; k++) {
                                    AnimatedSprite bullet = bullets[k];
                                    if (bullet.isValid()) {
                                        bullet.steerTowardTarget(delta);
                                        if (bullet.isValid()) {
                                            int[] box = bullet.getRect();
                                            if (bullet.state[29] != 0) {}
                                            // Bullets with data[27] set have their box moved by
                                            // data[26] and data[16] in pixels.
                                            if (bullet.state[27] != 0) {
                                                box[0] += bullet.state[26] >> 12;
                                                box[1] += bullet.state[16] >> 12;
                                            }
                                            int kind = bullet.getKind();
                                            // When data[29] is 0 the bullet belongs to the player.
                                            // An enemy hit shows as a change in getKind(), which
                                            // stops the enemy scan.
                                            if (bullet.state[29] == 0) {
                                                boolean hit = false;
                                                for (int e = 0; e < enemyCount; e++) {
                                                    if (enemies[e] != null && enemies[e].isValid()
                                                            && enemies[e].state[55] != 1) {
                                                        enemies[e].interactWith(bullet, delta, e);
                                                        if (bullet.getKind() != kind) {
                                                            hit = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!hit) {
                                                    // Bullets with flag 1 also hit enemy bullets with
                                                    // flag 0. Kind 9 is deflected; others lose bullet
                                                    // power from data[18] and explode at zero or below.
                                                    // The hitting bullet then explodes too.
                                                    if (bullet.getTableValue(1) == 1) {
                                                        for (int o = 0; o < bulletCount; o++) {
                                                            AnimatedSprite other = bullets[o];
                                                            if (other.isValid() && other.getTableValue(0) != 0 && other != bullet
                                                                    && AnimatedSprite.intersects(box, other.getRect())) {
                                                                if (other.getKind() != 9) {
                                                                    other.state[18] -= bullet.getStepValue();
                                                                    if (other.state[18] <= 0) {
                                                                        other.performAction(true, 2, other.state[26] / 2,
                                                                                other.state[16] / 2, delta);
                                                                    }
                                                                } else {
                                                                    other.deflect(delta);
                                                                }
                                                                bullet.performAction(true, 2, bullet.state[26] / 2,
                                                                        bullet.state[16] / 2, delta);
                                                                if (!bullet.isValid()) {
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (bullet.isValid()) {
                                                        // On stage kind 1 the boss is tested next, and a
                                                        // bullet it destroys skips the object check.
                                                        if (aiMode == 1) {
                                                            this.screen.hitBossWith(bullet, delta);
                                                            if (!bullet.isValid()) {
                                                                continue;
                                                            }
                                                        }
                                                        // Only visible, alive, hittable objects are tested.
                                                        // Hits explode the bullet and score 100, objects
                                                        // with points lose them, and objects with 0 hit
                                                        // points are never destroyed.
                                                        if (this.screen.stagePacks[29] != null) {
                                                            for (int o = 0; o < objectCount; o++) {
                                                                int base = o * 8;
                                                                if (objectData[base + 7] != 0 && objectData[base + 0] != 0
                                                                        && objectData[base + 5] != 0) {
                                                                    int[] rect = this.bounds;
                                                                    int boxBase = objectData[base + 2] * 4;
                                                                    rect[0] = objectData[base + 3] + objectBoxes[boxBase + 0];
                                                                    rect[1] = objectData[base + 4] + objectBoxes[boxBase + 1];
                                                                    rect[2] = objectBoxes[boxBase + 2];
                                                                    rect[3] = objectBoxes[boxBase + 3];
                                                                    if (AnimatedSprite.intersects(bullet.getRect(), rect)) {
                                                                        bullet.performAction(true, 3, 0, 0, delta);
                                                                        addScaledScore(100, bullet.getKind());
                                                                        if (objectData[base + 6] > 0) {
                                                                            objectData[base + 6] -= bullet.getStepValue();
                                                                            if (objectData[base + 6] <= 0) {
                                                                                objectData[base + 0] = 0;
                                                                                spawnExplosion(9, objectData[base + 3],
                                                                                        objectData[base + 4],
                                                                                        objectBoxes[boxBase + 2],
                                                                                        objectBoxes[boxBase + 3], 4);
                                                                                // The object scan stops only when an object is
                                                                                // destroyed.
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Any bullet still alive is offered to every live
                                                        // boss slot.
                                                        if (bullet.isValid()) {
                                                            for (int b = 0; b < 4; b++) {
                                                                if (playerPool[b].isValid()) {
                                                                    playerPool[b].notifyChild(bullet, delta);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // Player bullets never go on to the hostile-bullet
                                                // checks below.
                                                continue;
                                            }
                                            if (!blocked) {
                                                hitPlayer: {
                                                    // While riding, a hostile bullet hits if it touches
                                                    // the seat or the vehicle box; on foot it hurts the
                                                    // player by its power. Either way it then explodes.
                                                    if (bullet.isHostile()) {
                                                        if (this.screen.isRiding()) {
                                                            if (!AnimatedSprite.intersects(box, this.cellY)
                                                                    && !AnimatedSprite.intersects(box, this.cellX)) {
                                                                break hitPlayer;
                                                            }
                                                            this.screen.onVehicleHit();
                                                        } else {
                                                            if (!AnimatedSprite.intersects(box, this.playerBox)) {
                                                                break hitPlayer;
                                                            }
                                                            takeDamage(bullet.getStepValue());
                                                        }
                                                        bullet.performAction(true, 1, bullet.state[26] / 2, bullet.state[16] / 2,
                                                                delta);
                                                    }
                                                }
                                                // On boss stages of stage kind 1, bullets of kind 11
                                                // also hit the boss.
                                                if (bossStage && kind == 11 && aiMode == 1) {
                                                    this.screen.hitBossWith(bullet, delta);
                                                }
                                            }
                                        }
                                    }
                                }
                                // postUpdate runs only after every bullet's collisions are
                                // resolved.
                                for (int k = 0; k < bulletCount; k++) {
                                    if (bullets[k].isValid()) {
                                        bullets[k].moveAndCollide(delta, delta);
                                    }
                                }
                                if (bulletsCompacted) {
                                    bulletsCompacted = false;
                                    // As with enemies, bulletCount drops past trailing dead
                                    // bullets.
                                    for (int last = bulletCount - 1; last >= 0 && !bullets[last].isValid(); last--) {
                                        bulletCount = last;
                                    }
                                }
                                for (int k = 0; k < 40; k++) {
                                    if (particles[k].isValid()) {
                                        particles[k].updateMotion(delta);
                                    }
                                }
                                boolean tickerDone;
                                if (isTickerShown()) {
                                    // Reveals the ticker text one character at a time
                                    int spaceWidth = tickerFont.measureText("M ".toCharArray());
                                    int fullWidth = tickerFont.measureText(tickerText);
                                    int shownWidth = tickerFont.measureText(tickerText, 0, tickerChars);
                                    // The text is centred in the 180 px view. The next character
                                    // is revealed once the scroll position passes the start plus
                                    // the width already shown.
                                    int start = 90 - fullWidth / 2;
                                    this.tickerScroll += toTwelfths(65536);
                                    int position = this.tickerScroll >> 12;
                                    if (tickerChars < tickerText.length) {
                                        if (position >= start + shownWidth) {
                                            tickerChars++;
                                            this.tickerScroll -= spaceWidth << 12;
                                        }
                                    } else {
                                        // Once every character shows, the ticker holds for 13
                                        // frames before counting as done.
                                        tickerHold++;
                                    }
                                    if (tickerHold <= 12) {
                                        tickerDone = false;
                                    } else {
                                        tickerHold = 0;
                                        tickerDone = tickerEndsStage;
                                    }
                                } else {
                                    tickerDone = false;
                                }
                                // The stage is cleared only when the ticker meant to end the stage
                                // has finished and the level is done.
                                if (tickerDone && drawingMenu) {
                                    stageCleared = true;
                                }
                                if (messageTime <= 2000 && messageTime != -1) {
                                    messageTime += delta;
                                }
                                // Hint cooldowns run only while a tutorial is on. A pending hint
                                // shows once hintDelay runs out, and hintAutoAdvance decides
                                // whether resetHint follows.
                                if (this.tutorialActive || tutorialStage2) {
                                    for (int k = 0; k < 12; k++) {
                                        if (hintCooldowns[k] > 0) {
                                            hintCooldowns[k] -= delta;
                                            if ((hintMask & 1 << k) != 0) {
                                                hintSprites[k].advanceFrames();
                                            }
                                        } else {
                                            hintMask &= ~(1 << k);
                                        }
                                    }
                                    if (hintDelay <= 0) {
                                        if (this.pendingHint != -1) {
                                            showHint(this.pendingHint, pendingHintArg);
                                            this.pendingHint = -1;
                                            hintActive = false;
                                            pauseHints();
                                            scheduleHint(this.pendingDelay);
                                            this.pendingDelay = 0L;
                                            if (hintAutoAdvance) {
                                                resetHint();
                                            }
                                        }
                                    } else {
                                        hintDelay -= delta;
                                    }
                                }
                                boolean gameOver;
                                // When respawnTimer reaches 0, the game is over if no lives are
                                // left. Otherwise a life is spent and the player is restored at
                                // the checkpoint on the ground.
                                if (respawnTimer > 0) {
                                    respawnTimer--;
                                    if (respawnTimer <= 0) {
                                        if (this.screen.noLivesLeft) {
                                            gameOver = true;
                                        } else {
                                            this.screen.resetCursor();
                                            // Bombs and health are refilled and all movement and
                                            // animation state is reset before playing animation 0.
                                            grenades = attackPower[6];
                                            health = maxHealth;
                                            gameStarted = true;
                                            blocked = false;
                                            deathAnimStarted = false;
                                            respawnTimer = 0;
                                            jumping = false;
                                            lastAnim = -1;
                                            runBoost = false;
                                            animLoop = false;
                                            moveState = 0;
                                            this.playerSprite.setAnimation(0);
                                            setCommand(-1);
                                            this.cameraX4 = this.screen.respawnX + getParentCount();
                                            this.bannerTime = findLineEnd(this.cameraX4, -1);
                                            setLifeState(2);
                                            gameOver = false;
                                        }
                                    } else {
                                        gameOver = false;
                                    }
                                } else {
                                    gameOver = false;
                                }
                                int nextState;
                                if (!gameOver) {
                                    // With no game over and no clear, the frame ends here.
                                    if (!stageCleared) {
                                        break screenSwitch;
                                    }
                                    // If the next stage is an open boss stage, the player leaves
                                    // the vehicle before the results.
                                    if (this.screen.isRiding() && isBossStage(this.deathCount + 1)
                                            && isStageOpen(this.deathCount + 1)) {
                                        if (!this.screen.vehicleParked) {
                                            this.screen.leaveVehicle(1);
                                            this.screen.vehicleLeft = true;
                                        }
                                        this.screen.setRiding(false);
                                    }
                                    // savedState slots: 0-4 ammo per weapon, 5 stage score, 6
                                    // weapon, 7 riding, 8 grenades, 9 cannon ammo.
                                    this.savedState[7] = isRiding() ? 1 : 0;
                                    this.savedState[5] = bonusA4;
                                    this.savedState[6] = weapon;
                                    this.savedState[8] = grenades;
                                    this.savedState[9] = specialCharges;
                                    for (int k = 0; k < 5; k++) {
                                        this.savedState[k] = counters[k];
                                    }
                                    stageCleared = false;
                                    // A clear goes to state 4 and a game over to the continue
                                    // state 9.
                                    nextState = 4;
                                } else {
                                    nextState = 9;
                                }
                                setState(nextState);
                                break screenSwitch;
                            }
                        // playState 5 shows results and returns to screen 4 on a confirm key.
                        case 5:
                            updateTally(false, delta);
                            if (keyHit(2113568)) {
                                System.gc();
                                this.screen.setScreen(4);
                                return;
                            }
                            break screenSwitch;
                        case 6:
                            updateTally(true, delta);
                            if (keyHit(2113568)) {
                                System.gc();
                                // Final results: an incomplete game saves and then goes to rank
                                // (7), the finale once after stage 11 (8), or screen 5. A complete
                                // game goes to screen 2.
                                if (!isCancelled()) {
                                    saveSlotA(-1);
                                    if (!isNewRecord() && !canLevelUp()) {
                                        if (this.deathCount == 11 && !finaleShown) {
                                            setState(8);
                                            finaleShown = true;
                                            return;
                                        }
                                        this.screen.setScreen(5);
                                        return;
                                    }
                                    setState(7);
                                    return;
                                }
                                this.screen.setScreen(2);
                                return;
                            }
                            break screenSwitch;
                        case 7:
                            if (keyHit(2113568)) {
                                int total = 0;
                                for (int k = 0; k < 3; k++) {
                                    total += animSteps[k];
                                }
                                // Rank climbs one step at a time and stops at the first threshold
                                // not met. For example, rank 1 with 12 medals and thresholds 10
                                // and 20 at 2 and 3 gives rank 2.
                                for (int k = rank + 1; k < 6 && levelThresholds[k] <= total; k++) {
                                    rank = k;
                                }
                                // The finale shows once, after stage 11, and finaleShown keeps it
                                // from showing again.
                                if (this.deathCount == 11 && !finaleShown) {
                                    setState(8);
                                    finaleShown = true;
                                    return;
                                }
                                setState(13);
                                return;
                            }
                            break screenSwitch;
                        case 8:
                            if (keyHit(2113568)) {
                                setState(13);
                                return;
                            }
                            break screenSwitch;
                        case 9:
                            {
                                boolean fading;
                                // fadeDirection 1 fades in to 500 ms, 0 fades out to 0 and -1 is
                                // idle. A choice takes effect only once fading has stopped.
                                if (fadeDirection != 1) {
                                    if (fadeDirection == 0) {
                                        if (fadeTime - delta <= 0L) {
                                            fadeTime = 0L;
                                            fadeDirection = -1;
                                        } else {
                                            fadeTime -= (long) delta;
                                        }
                                        fading = true;
                                    } else {
                                        fading = false;
                                    }
                                } else {
                                    if (fadeTime + delta < 500) {
                                        fadeTime += (long) delta;
                                    } else {
                                        fadeTime = 500;
                                        fadeDirection = -1;
                                    }
                                    fading = true;
                                }
                                if (!fading) {
                                    if (continueChoice == 1) {
                                        // Continuing adds one to continues and restarts the level
                                        // from scroll 0 in live play.
                                        continues++;
                                        continueChoice = -1;
                                        noLivesLeft = false;
                                        resetLevel();
                                        setScroll(0);
                                        setState(1);
                                    }
                                    if (continueChoice == 0) {
                                        continueChoice = -1;
                                        this.screen.setScreen(2);
                                    }
                                }
                                // Each choice is taken only while still undecided; the quit choice
                                // returns at once.
                                if (keyHit(2097152) && continueChoice == -1) {
                                    playEffect(1);
                                    continueChoice = 1;
                                }
                                if (keyHit(4194304) && continueChoice == -1) {
                                    playEffect(1);
                                    continueChoice = 0;
                                    return;
                                }
                                break screenSwitch;
                            }
                        default:
                            break screenSwitch;
                    }
                case 10:
                case 11:
                    // Screens 10 and 11 blink their prompt every 500 ms until the fire key starts
                    // play on screen 9.
                    if (computeFixedRatio() == -4096) {
                        if (!keyHit(16416)) {
                            blinkTimer += (long) delta;
                            if (blinkTimer >= 500) {
                                blinkOn = !blinkOn;
                                blinkTimer = 0L;
                                return;
                            }
                            break;
                        }
                        this.currentText = null;
                        setScreen(9);
                        return;
                    }
                    break;
                case 13:
                    if (computeFixedRatio() == -4096) {
                        setScreen(6);
                        return;
                    }
                    break;
                default:
                    break;
            }
        } else {
            activeMessage = -1;
            // Once the slide is finished, any pending menu scroll is applied and the menu offset
            // reset.
            if (slidePhase == 2 && pendingScroll > 0) {
                scrollMenu(pendingScroll);
                setMenuOffset(0, 0);
            }
            if (slidePhase == 0) {
                if (slideX < width + 7 * slideWidth) {
                    // The slide covers width + 7 * slideWidth in about 250 ms. For example,
                    // 240 + 7 * 32 = 464 at delta 50 moves 464 / 5 = 92 px per frame.
                    slideX += (width + 7 * slideWidth) / (250 / delta);
                } else {
                    slidePhase = -1;
                }
            }
            if (slidePhase == 1) {
                if (slideX - 7 * slideWidth < width) {
                    slideX += (width + 7 * slideWidth) / (250 / delta);
                } else {
                    slidePhase = 2;
                }
            }
            // A queued state starts only after the slide in has finished.
            if (slidePhase == 2 && this.queuedState > -1) {
                enterState(0);
                return;
            }
        }
    }
    private boolean paused2;
    private int currentPlayerIdx;
    public Image baseSurface;
    public char[] charBuffer;
    public int healthMax;
    public int bonusTime;
    public int bonusA3;
    public int animOffset;
    public int animBase;
    public int goalTime;
    public boolean frozen2;
    public int jumpState;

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
            playerSprite.getTemplate().readFrameRect(bounds, 11, 63);
        } else {
            playerSprite.getTemplate().readFrameRect(bounds, 11, 81);
        }
        if (!gameStarted) bounds[0] = -AnimatedSprite.getRight(bounds);
        // Because + binds tighter than >>, the sum is shifted; for example cameraX4 = 40960 adds
        // 10 whole units to bounds[0].
        bounds[0] += cameraX4 + 0 >> 12;
        bounds[1] += bannerTime >> 12;
        AnimatedSprite bq1;
        for (int i1 = 0; i1 < parent.enemyCount; i1++) {
            bq1 = parent.enemies[i1];
            // A door sprite counts only when it is non-null and active, its state[55] is not 1,
            // and its state[60] is nonzero.
            if (bq1 != null && bq1.isActive() && bq1.state[55] != 1 && bq1.state[60] != 0 && AnimatedSprite.intersects(bounds, bq1.getBounds())) {
                if (!collect) {
                    return true;
                }
                bq1.tick(getPower(9), 2);
                parent.addScore(500);
                return true;
            }
        }
        AnimatedSprite bq2;
        // Exactly four ally slots are read with no null check, so all four parent.allySprites
        // entries must be set.
        for (int i1 = 0; i1 < 4; i1++) {
            bq2 = parent.playerPool[i1];
            if (bq2.isActive() && bq2.state[27] == 1 && AnimatedSprite.intersects(bounds, bq2.getWorldPos())) {
                if (collect) {
                    bq2.tick(getPower(9), 500);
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
        for (int i = 0; i < parent.enemyCount; i++) {
            AnimatedSprite bq1 = parent.enemies[i];
            if (bq1 != null && bq1.isActive()) {
                // A door sprite blocks only if its getState() bit is set in the 0x12ec0 mask and
                // it overlaps coordinates. xDelta is zeroed only when the sprite's state[14] lies
                // on the side of the motion, and the first such sprite ends the loop.
                if (bq1.state[55] == 1 || (1L << bq1.getStateId() & 0x12ec0L) == 0L || !AnimatedSprite.intersects(coordinates, bq1.getBounds())) continue;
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
            int steps = fixedLength(xDelta, i2);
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
                                if (!isSupported()) {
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
                                if (!isSupported()) {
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
            // Each trigger below runs at most once: it is guarded by parent.isHintDone(n), and the
            // later two also by paused2, which they set. The x windows are 168 to 204, 240 to 252
            // (with y at most 108) and 348 to 360 units.
            if (parent.tutorialActive && !parent.isHintDone(3)) {
                if (parent.canShowHint(-1) || parent.canShowHint(1)) {
                    if (cameraX4 >= 168 << 12 && cameraX4 <= 204 << 12) {
                        if (!parent.canShowHint(1)) {
                            parent.showHint(-1, 0);
                            parent.showHint(1, 2147473647);
                        }
                    } else if (parent.canShowHint(1)) {
                        parent.showHint(-1, 0);
                    }
                }
            }
            if (parent.tutorialActive && !parent.isHintDone(7) && cameraX4 >= 240 << 12 && cameraX4 <= 252 << 12 && bannerTime >> 12 <= 108 && !paused2) {
                paused2 = true;
                parent.showHint(-1, 0);
                parent.showHint(2, 2147473647);
                parent.stepPath();
                expectKey(8);
            }
            if (parent.tutorialActive && !parent.isHintDone(10) && cameraX4 >= 348 << 12 && cameraX4 <= 360 << 12 && !paused2) {
                paused2 = true;
                parent.showHint(-1, 0);
                parent.showHint(9, 2147473647);
                expectKey(1);
            }
            if (xDelta > 0) {
                if (!frozen2) {
                    if (drawingMenu) {
                        // With drawingMenu set, the cap is 180 units plus scaleToFixed(32), and
                        // reaching it (the player has walked out of the view) clears the stage.
                        if (offset >= (180 << 12) + scaleToFixed(32)) {
                            offset = (180 << 12) + scaleToFixed(32);
                            stageCleared = true;
                        }
                    } else if (parent.animOffset >= 0 && parent.scrollPos >= parent.animOffset) {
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
                        scrolled = parent.scrollBy(excess);
                    }
                } else {
                    // While frozen, the whole overflow scrolls. Once offset plus parent.scrollPos
                    // reaches bonusA3, normal movement resumes.
                    if (offset > parent.bonusTime) {
                        int i6 = offset - parent.bonusTime;
                        offset = parent.bonusTime;
                        scrolled = parent.scrollBy(i6);
                    }
                    if (offset + parent.scrollPos >= parent.bonusA3) {
                        frozen2 = false;
                        setFlashing(true);
                        if (parent.tutorialActive && !parent.isHintDone(2)) {
                            parent.showHint(4, 2147473647);
                            parent.clearSlot(11);
                            paused2 = true;
                            expectKey(16416);
                        }
                    }
                }
            } else if (xDelta < 0) { // going left
                // Scrolling left keeps offset at bonusTime without letting parent.scrollPos fall
                // below animBase; for example scrollPos 100, animBase 90 and overflow -20 give
                // scrolled -10 and offset bonusTime + 10.
                if (parent.animBase >= 0 && parent.scrollPos > parent.animBase){
                    if (offset < parent.bonusTime) {
                        scrolled = offset - parent.bonusTime;
                        if (parent.scrollPos + scrolled < parent.animBase) {
                            scrolled = parent.animBase - parent.scrollPos;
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

  public AnimatedSprite font;
  public AnimatedSprite labelFont;
  public int activeMenu;
  /**
   * Rectangles as {x, y, width, height}, one per HUD slot. Rows 11, 14 and 15 also serve as the
   * label and bar areas used by slots 10, 1 and 13.
   */
  public boolean menuOpen;
  public int activeCount;
  public AnimatedSprite[] particles;
  public Image backBuffer;
  public int animFrame2;
  public int burstTimer;
  public int hudOffsetX;
  public int baseY;
  public int ammoMax;
  public int bonusA4;

  // Draws the play field, its sprites and the HUD around it.
  private final void drawScreen(Graphics renderer, boolean showSoftKeys) {
    // The full screen is cleared before translating, so the margins outside the field start black.
    renderer.setColor(0);
    renderer.fillRect(0, 0, width, height);
    renderer.setColor(0);
    // All field drawing below is relative to the field's top-left corner. The translate is undone
    // before the HUD is drawn.
    renderer.translate(hudOffsetX, baseY);
    renderer.setClip(0, intTable[0], 180, 168 - intTable[0]);
    int stripWidth = tileCols * 12;
    // Example: tileCols 20 gives a 240-pixel strip. With bufferStart 0 and bgColor>>12 equal to
    // 200, the offset is 212. Only 28 pixels remain before the strip's end.
    int stripOffset = (bufferStart + 12 + (bgColor >> 12)) % stripWidth;
    int firstWidth = stripWidth - stripOffset;
    if (firstWidth > 180) {
      firstWidth = 180;
    }
    if (1 > toTwelfths(24) / 12) {
      pushClip(renderer);
      renderer.setClip(0, 0, 180, 12);
      drawTiles(renderer, 0, (scrollPos >> 12) / 12, 0, 16, 1, -((scrollPos >> 12) % 12), toTwelfths(24), 12 - toTwelfths(24));
      drawTiles(renderer, 1, (scrollPos >> 12) / 12, 0, 16, 1, -((scrollPos >> 12) % 12), toTwelfths(24), 12 - toTwelfths(24));
      popClip(renderer);
    }
    pushClip(renderer);
    renderer.clipRect(0, 0, firstWidth, 168);
    renderer.drawImage(backBuffer, 0 - stripOffset, 12, 0);
    popClip(renderer);
    // the background strip wraps around: draw its start after its end
    if (firstWidth < 180) {
      // Continuing the example, 28 + 212 exceeds 180, so the wrapped piece is cut to 152 pixels.
      // The two pieces then exactly fill the 180-pixel field.
      if (firstWidth + stripOffset > 180) {
        stripOffset = 180 - firstWidth;
      }
      pushClip(renderer);
      renderer.clipRect(firstWidth, 0, stripOffset, 168);
      renderer.drawImage(backBuffer, firstWidth - 0, 12, 0);
      popClip(renderer);
    }
    drawSideWidgets(renderer, 2);
    for (int ally = 0; ally < 4; ally++) {
      if (playerPool[ally].isActive()) {
        playerPool[ally].renderSelection(renderer, parent.scrollPos);
      }
    }
    // The local parent shadows the field. Hero coordinates come from parent, and the camera comes
    // from parent.parent.
    if (isEdgeIndex(deathCount) && aiMode != 0 && activeMode == 2) {
      GameScreen parent = this.parent;
      int x = (parent.bossX >> 12) - (parent.parent.scrollPos >> 12);
      int y = parent.bossY + parent.heroHeight >> 12;
      parent.baseSprite.drawFrame(renderer, 5 + parent.animFrame2 % 4, -1, x, y, 0);
      parent.baseSprite.drawFrame(renderer, 1 + parent.animFrame2 % 4, -1, x, y, 0);
      parent.bounds = parent.baseSprite.getFrameRect(37, parent.bounds);
      parent.baseSprite.drawFrame(renderer, parent.charged ? 38 : 37, -1, x, y, 0);
      parent.baseSprite.drawFrame(renderer, 36, -1, x, y, 0);
      parent.markers[0].paint(renderer, x, y, 0);
      // The predecrement spends burstTimer during drawing. The flash only shows on even
      // frameCounter values.
      if (--parent.burstTimer >= 0 && parent.parent.frameCounter % 2 * 1 < 1) {
        int flashFrame = -1;
        // Widget frames 25, 26 and 27 map to flash frames 28, 29 and 30. Any other frame leaves
        // -1.
        if (parent.markers[0].getSubState() == 25) {
          flashFrame = 28;
        }
        if (parent.markers[0].getSubState() == 26) {
          flashFrame = 29;
        }
        if (parent.markers[0].getSubState() == 27) {
          flashFrame = 30;
        }
        parent.baseSprite.drawFrame(renderer, flashFrame, -1, x, y, 0);
      }
      parent.markers[1].paint(renderer, x, y, 0);
      parent.markers[2].paint(renderer, x, y, 0);
      if (parent.aiMode2 == 2) {
        int delay = parent.markers[2].getTimer();
        if (delay == 8 || delay == 9 || delay == 10) {
          int frame = parent.markers[2].getSubState();
          if (parent.baseSprite.readFrameRect(parent.bounds, frame, 53) != null) {
            parent.baseSprite.drawFrame(renderer, 39 + (parent.animFrame2 & 1), -1, x + parent.bounds[0], y + parent.bounds[1], 0);
          }
        }
      }
    }
    // Two passes give a layer order. Doors whose state[24] is not 0 are drawn first, then those
    // whose state[24] is not 1. A door with 1 therefore sits beneath a door with 0.
    for (int door = 0; door < enemyCount; door++) {
      if (enemies[door] != null && enemies[door].isActive() && enemies[door].state[24] != 0) {
        enemies[door].render(renderer, scrollPos);
      }
    }
    for (int door = 0; door < enemyCount; door++) {
      if (enemies[door] != null && enemies[door].isActive() && enemies[door].state[24] != 1) {
        enemies[door].render(renderer, scrollPos);
      }
    }
    // While actionCount is positive and the focus is grounded, the focus only shows on odd counts.
    // For example, 3 is drawn and 2 is skipped, which makes it blink.
    if (canFire && (actionCount <= 0 || airborne || actionCount % 2 >= 1)) {
      int focusX = (blinkTime >> 12) - (getParentCount() >> 12);
      int focusY = charge >> 12;
      focusSprite.paint(renderer, focusX, focusY, 0);
      if (actionCount <= 0) {
        if (!bossFight && !isSupported()) {
          focusSprite.getTemplate().drawFrame(renderer, 24, -1, focusX, focusY + (parent.frameCounter % 2 < 1 ? 1 : 0), 0);
        }
      } else {
        focusSprite.getTemplate().drawFrame(renderer, 25, -1, focusX, focusY, 0);
      }
      if (focusSprite.getTemplate().readFrameRect(bounds, focusSprite.getSubState(), 47) != null) {
        focusSprite.getTemplate().drawFrame(renderer, 50 + (angle >> 12), -1, focusX + bounds[0], focusY + bounds[1], 0);
      }
    }
    // Outside demo mode the player follows the same odd-count flicker rule, using powerTimer.
    if (!isSupported() && (isNotBusy() || powerTimer <= 0 || powerTimer % 2 >= 1)) {
      int playerX = (cameraX4 >> 12) - (getParentCount() >> 12);
      int playerY = bannerTime >> 12;
      playerSprite.paint(renderer, playerX, playerY, gameStarted ? 0 : 2);
    }
    for (int button = 0; button < 8; button++) {
      if (bonusPool[button].isActive()) {
        bonusPool[button].paintAt(renderer, parent.scrollPos);
      }
    }
    for (int effect = 0; effect < bulletCount; effect++) {
      if (bullets[effect].isValid()) {
        bullets[effect].paintDecorated(renderer);
      }
    }
    if (isSupported()) {
      int markerX = (blinkTime - getParentCount() >> 12) + cameraOffset[0];
      int markerY = (charge >> 12) + cameraOffset[1];
      if (pendingAction > 0) {
        // The marker alternates between frames 66 and 67 as pendingAction changes parity.
        int markerFrame = 66 + pendingAction / 1 % 2;
        focusSprite.getTemplate().drawFrame(renderer, markerFrame, -1, markerX, markerY, 0);
      }
    }
    // Every one of the 40 particles gets drawBody, with no active check here.
    for (int particle = 0; particle < 40; particle++) {
      particles[particle].paint(renderer);
    }
    drawSideWidgets(renderer, 3);
    int blinkOn;
    // The warning shows for the first half of each 1000 steps of bandStart. For example, 1200
    // leaves 200 and is shown, while 1700 leaves 700 and is hidden. A negative bandStart hides it.
    if (bandStart >= 0) {
      if (bandStart % 1000 >= 500) {
        blinkOn = 0;
      } else {
        blinkOn = 1;
      }
    } else {
      blinkOn = 0;
    }
    if (blinkOn != 0) {
      AnimatedSprite warning = parent.stagePacks[30];
      if (warning != null) {
        warning.drawFrame(renderer, 22, -1, 180, parent.intTable[0], 0);
      }
    }
    // The first tickerChars characters are drawn centred at x 90. Each remaining character is then
    // placed one "M " width further left of tailX, so the tail runs right to left.
    if (hasPending()) {
      int charWidth = tickerFont.measureText("M ".toCharArray());
      int textX = 90 - tickerFont.measureText(tickerText) / 2;
      int tailX = tickerScroll >> 12;
      if (activeCount <= 1 || activeCount % 4 >= 2) {
        tickerFont.drawChars(renderer, tickerText, 0, tickerChars, textX, 84, 0);
        for (int n = 0; tickerChars + n < tickerText.length; n++) {
          tickerFont.drawChars(renderer, tickerText, tickerChars + n, 1, tailX - n * charWidth, 84, 0);
        }
      }
    }
    renderer.translate(-hudOffsetX, -baseY);
    renderer.setClip(0, 0, width, height);
    renderer.setColor(0);
    // The field is 180 wide, so these two fills black out the strips left and right of it.
    int fieldRight = hudOffsetX + 180;
    renderer.fillRect(fieldRight, 0, width - fieldRight, height);
    renderer.fillRect(0, 0, hudOffsetX, height);
    int[] hudBounds = bounds;
    AnimatedSprite hud = stagePacks[30];
    int menuFlags = activeMenu;
    // Chapter 1 adds score to bonusA4; other chapters show bonusA4 alone.
    int scoreValue = (gameMode == 1 ? score + bonusA4 : bonusA4);
    int progress = -1;
    int ammoLevel = -1;
    if (!isEdgeIndex(deathCount)) {
      if (!drawingMenu) {
        // Progress scales the camera's pixel x to 0–128 over the scrollable width. Example:
        // mapWidth 100 gives 1200 pixels; a width of 240 leaves 960; a camera at 480 gives 64.
        progress = 128 * (scrollPos >> 12) / (mapWidth * 12 - width);
      } else {
        progress = 128;
      }
    } else {
      // Health and ammo are scaled to 128 by integer division, so hpMax, ammoMax and bombsLeft
      // must be above zero when their branch runs.
      ammoLevel = 128 * ammoCurrent / ammoMax;
    }
    int lane;
    int level;
    int hp;
    int laneCount;
    int altCount;
    if (!isSupported()) {
      lane = weapon;
      level = grenades;
      hp = 128 * health / maxHealth;
      laneCount = counters[weapon];
      altCount = 0;
    } else {
      level = gems;
      lane = 0;
      // Demo mode stores -1 as the lane count; slot 4 later draws it as an infinity sign.
      laneCount = -1;
      altCount = 1;
      hp = 128 * countA / bombsLeft;
    }
    // Hearts never go below 0; depth 1 or less shows 0.
    int hearts = Math.max(0, parent.lives - 1);
    if (colorTable[0] != hearts) {
      colorTable[0] = hearts;
    }
    if (colorTable[1] != hp) {
      colorTable[1] = hp;
    }
    if (colorTable[2] != scoreValue) {
      colorTable[2] = scoreValue;
    }
    if (colorTable[3] != lane) {
      colorTable[3] = lane;
    }
    if (colorTable[4] != laneCount) {
      colorTable[4] = laneCount;
    }
    if (colorTable[5] != altCount) {
      colorTable[5] = altCount;
    }
    if (colorTable[6] != level) {
      colorTable[6] = level;
    }
    if (colorTable[9] != bonusE2) {
      colorTable[9] = bonusE2;
    }
    if (colorTable[10] != progress) {
      colorTable[10] = progress;
    }
    if (colorTable[13] != ammoLevel) {
      colorTable[13] = ammoLevel;
    }
    activeMenu = menuFlags | 0xffffffff;
    hud.getFrameRect(0, hudBounds);
    renderer.setColor(1578249);
    renderer.fillRect(0, 0, width, intTable[1]);
    int panelBottom = baseY + 168;
    renderer.fillRect(0, panelBottom, width, height - panelBottom);
    if (activeMenu == -1) {
      hud.drawFrame(renderer, 0, -1, intTable[6], intTable[7], 0);
      renderer.setColor(1578249);
      renderer.fillRect(0, intTable[9], width, height - intTable[9]);
      hud.drawFrame(renderer, 1, -1, intTable[8], intTable[9], 0);
    }
    hud.drawFrame(renderer, 2, -1, 0, intTable[0] + baseY, 0);
    hud.drawFrame(renderer, 3, -1, width, intTable[0] + baseY, 0);
    hud.drawFrame(renderer, 4, -1, 0, baseY + 168, 0);
    hud.drawFrame(renderer, 5, -1, width, baseY + 168, 0);
    for (int entry = 0; entry < 14; entry++) {
      int[] rect = buttonRects[entry];
      int value = colorTable[entry];
      // Health below 50 of 128 counts as low and makes its icon blink.
      boolean low = (entry == 1 ? value < 50 : false);
      // Slots 11 and 12 hold no value of their own; row 11 is only a label area for slot 10.
      if (entry != 11 && entry != 12) {
        String text = "" + value;
        int length = text.length();
        charBuffer = text.toCharArray();
        AnimatedSprite textFont;
        char[] chars;
        int textX;
        int textY;
        int anchor;
        switch (entry) {
          case 1: {
            int frame = (!isSupported() ? 9 : 10);
            hud.drawFrame(renderer, frame, -1, rect[0], rect[1], 0);
            // The low-health overlay appears on frameCounter values 5, 6 and 7 of every 8.
            if (value > 0 && low && frameCounter % 8 > 4) {
              hud.drawFrame(renderer, 11, -1, rect[0], rect[1], 0);
            }
            int[] barRect = buttonRects[14];
            renderer.setColor(1578249);
            if (value < 128) {
              // The bar is hidden from its right end in proportion to what is missing. Example:
              // width 64 and value 96 cover 16 pixels.
              int cover = barRect[2] * (128 - value) / 128;
              renderer.fillRect(AnimatedSprite.getRight(barRect) - cover, barRect[1], cover, barRect[3]);
            }
            continue;
          }
          case 2:
            textFont = labelFont;
            chars = charBuffer;
            textX = AnimatedSprite.getRight(rect);
            textY = rect[1];
            anchor = 24;
            break;
          case 3:
            hud.drawFrame(renderer, 14 + value, -1, rect[0], rect[1], 0);
            continue;
          case 4:
            if (value == -1) {
              // Slot 4 then continues into the default text drawing, now with one character in
              // place of "-1".
              charBuffer[0] = '\u221e';
              length = 1;
            }
            // falls through
          default:
            // The default case handles slots 0, 4, 6 and 9 as centred text in the font.
            textFont = font;
            chars = charBuffer;
            anchor = 17;
            textX = AnimatedSprite.getCenterX(rect);
            textY = rect[1];
            break;
          case 5:
            hud.drawFrame(renderer, 12 + value, -1, rect[0], rect[1], 0);
            continue;
          case 7:
            hud.drawFrame(renderer, (difficultyLevel != 0 ? 7 : 6), -1, rect[0], rect[1], 0);
            continue;
          case 8:
            hud.drawFrame(renderer, 20, -1, rect[0], rect[1], 0);
            continue;
          case 10:
            if (value >= 0 && stagePacks[31] != null) {
              AnimatedSprite volume = stagePacks[31];
              hud.drawFrame(renderer, 24, -1, rect[0], rect[1], 0);
              // The filled frame 6 is clipped to value/128 of the width over the empty frame 7.
              int fill = rect[2] * value / 128;
              volume.drawFrame(renderer, 7, -1, rect[0], rect[1], 0);
              pushClip(renderer);
              renderer.clipRect(rect[0], rect[1], fill, rect[3]);
              volume.drawFrame(renderer, 6, -1, rect[0], rect[1], 0);
              popClip(renderer);
              int[] labelRect = buttonRects[11];
              // Cell index and offset are shown counting from 1.
              char[][] args = {Integer.toString(getCellIndex() + 1).toCharArray(), Integer.toString(getCellOffsetX() + 1).toCharArray()};
              charBuffer = wrapText(font, AnimatedSprite.lookupChars(82), width, args)[0];
              length = charBuffer.length;
              textFont = font;
              chars = charBuffer;
              textX = AnimatedSprite.getCenterX(labelRect);
              textY = AnimatedSprite.getCenterY(labelRect);
              anchor = 3;
              break;
            }
            // Slot 10 draws nothing when progress is -1 or buttons[31] is missing.
            continue;
          case 13:
            if (value >= 0) {
              int labelWidth = font.measureText(AnimatedSprite.lookupChars(131243));
              hud.drawFrame(renderer, 19, -1, rect[0], rect[1], 0);
              int[] barRect = buttonRects[15];
              int cover = barRect[2] * (128 - value) / 128;
              renderer.fillRect(AnimatedSprite.getRight(barRect) - cover, barRect[1], cover, barRect[3]);
              // The label is drawn only when it fits inside the bar.
              if (labelWidth < barRect[2]) {
                font.drawText(renderer, AnimatedSprite.lookupChars(131243), AnimatedSprite.getCenterX(rect), AnimatedSprite.getCenterY(rect), 3);
              }
            }
            continue;
        }
        textFont.drawChars(renderer, chars, 0, length, textX, textY, anchor);
      }
    }
    // activeMenu is cleared after each HUD pass.
    activeMenu = 0;
    if (showSoftKeys) {
      hud.drawFrame(renderer, 21, -1, width, height, 0);
      if (parent.tutorialActive) {
        font.drawText(renderer, AnimatedSprite.lookupChars(131259), 1, height, 36);
      }
      int bottomY = height;
      AnimatedSprite softKeys = parent.stagePacks[30];
      if (softKeys != null) {
        if (chestOpened > 0 && !isSupported() && !parent.tutorialActive) {
          // Up to healthMax 2000, the soft-key frame switches between 25 and 26 every 250 units.
          // For example, 600 gives frame 25 and 800 gives frame 26. Above 2000 it stays at 25.
          softKeys.drawFrame(renderer, 25 + (healthMax <= 2000 ? healthMax / 250 % 2 : 0), -1, 0, bottomY, 0);
        }
      } else if (playState != 9) {
        // Without the HUD sheet, the label text is chosen here and drawn by drawLabel below.
        char[] label = (chestOpened > 0 && !isSupported() && !parent.tutorialActive ? AnimatedSprite.lookupChars(131242) : null);
        currentText = label;
      }
    }
    if (showSoftKeys) {
      drawLabel(renderer, currentText, caption);
    }
    if ((tutorialActive || menuOpen) && currentSlot != 0) {
      int originX = (getScrollY() - parent.scrollPos >> 12) + hudOffsetX;
      int originY = (getScrollX() >> 12) + baseY;
      for (int key = 0; key < 12; key++) {
        // Each set bit places enemies[key] at the bottom centre of its slot in buttons[34]. The
        // matching charBuffer2[key] character is drawn at the extra offset from that point.
        if ((currentSlot & 1 << key) != 0) {
          stagePacks[34].findCell(bounds, 18, 10, key);
          bounds[0] += originX;
          bounds[1] += originY;
          bounds[0] += bounds[2] / 2;
          bounds[1] += bounds[3];
          enemies[key].paint(renderer, bounds[0], bounds[1], 0);
          extraBounds = stagePacks[34].readFrameRect(extraBounds, enemies[key].getSubState(), 11);
          extraBounds[0] += bounds[0];
          extraBounds[1] += bounds[1];
          labelFont.drawChars(renderer, charBuffer2, key, 1, extraBounds[0], extraBounds[1], 33);
        }
      }
    }
  }
    private int[] cellIndices;
    /**
     * Shown in the type 16 list panel, where negative values print as 0.
     */
    private int ammoCount;
    /**
     * While false and loadStage is 0, the loading screens keep showing prompt block 17.
     */
    private boolean loadingFinished;
    private boolean showFooterText;
    private Image backgroundImage3;
    public int overlayMode;
    public int screenType;
    public int loadStage;
    public int animRate;
    /**
     * Per-item values. The first three are summed as the score in the level-up summary, and each
     * one feeds the rating drawn in the score table.
     */
    public short[] animSteps;
    /**
     * Number of lines reserved for the description in the rank list. The list height therefore
     * stays the same whichever row is selected.
     */
    public int descriptionLineCount;
    public int gap;
    public int hudWidth;
    /**
     * 1-based highlight for paged lists. The value 0 matches no row.
     */
    public int selectedEntry;
    public int animCount;
    public boolean invincible;
    public int panelOffset;
    public AnimatedSprite debugFont;

    /**
     * Holds this object's lock for the whole frame, so other synchronized methods of this screen
     * cannot change the many fields read here partway through a frame.
     */
    public final synchronized void paint(Graphics graphics)
    {
        // 1 to 5 and 10 to 13 are loading views, 6 to 8 and 14 are panel views, and 9 is the
        // overlay view. Any other value draws only the transition and debug layers.
        int screenState = getCurrentIndex();
        switch (screenState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 13:
                {
                    // State 1 clears to white (RGB 0xFFFFFF) and centers backgroundImage2 (anchor
                    // 3 is HCENTER|VCENTER). The other loading states start from the splash
                    // painter instead.
                    if (screenState == 1) {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, width, this.height);
                        if (backgroundImage2 != null) {
                            graphics.drawImage(backgroundImage2, width / 2, this.height / 2, 3);
                        }
                    } else {
                        paintSplash(graphics);
                    }
                    // heightPermille is ten times the height, so barTop ends up at 85% of the
                    // height. With height 320, heightPermille is 3200 and barTop is 3200 * 85 /
                    // 1000 = 272.
                    int heightPermille = this.height * 1000 / 100;
                    int barTop = heightPermille * 85 / 1000;
                    int promptLimit = this.height;
                    AnimatedSprite mainFont = this.countFont;
                    int promptY;
                    // Only states 10 and 11 make room for the footer. The prompt is raised by one
                    // countFont line per footer line, and promptLimit keeps it above the footer
                    // plus one resolveCell(384, 384) margin.
                    if (screenState != 10 && screenState != 11) {
                        promptY = barTop;
                    } else {
                        // The footer is wrapped with labelFont at full width only to count its
                        // lines. The heights are then taken from countFont's header value.
                        char[][] footerLines = wrapText(labelFont, AnimatedSprite.lookupChars(18), width, (char[][]) null);
                        promptY = barTop - this.countFont.getFirstValue() * footerLines.length;
                        promptLimit = this.height - mainFont.getFirstValue() * footerLines.length - resolveCell(384, 384);
                    }
                    // Any progress other than -4096 draws the title and bar and ends the state
                    // here. The value -4096 skips the bar and goes on to the prompt and the
                    // optional footer below.
                    int progress = computeFixedRatio();
                    if (progress != -4096) {
                        if (screenState != 1) {
                            char[] title = AnimatedSprite.lookupChars(0);
                            graphics.setColor(0);
                            this.countFont.drawText(graphics, title, width / 2, barTop, 33);
                        }
                        if (screenState == 10 || screenState == 11) {
                            int promptId;
                            // Block 17 stays up until loading moves past stage 0 or finishes.
                            // After that the prompt cycles through blocks 1 to 16; for example,
                            // frameCounter 37 gives 37 % 16 = 5, which shows block 6.
                            if (loadStage == 0 && !loadingFinished) {
                                promptId = 17;
                            } else {
                                promptId = 1 + frameCounter % 16;
                            }
                            // Math.min keeps the higher of the two positions, so the prompt never
                            // sinks below promptLimit into the footer.
                            drawWrappedText(graphics, AnimatedSprite.lookupChars(promptId), width / 2, Math.min(promptLimit, promptY));
                        }
                        // Loading progress bar, progress is in 1/4096 units
                        int widthPermille = width * 1000 / 100;
                        // The bar is 70% of the width, starts 15% in and is 4% of the height tall.
                        // On a 240x320 screen: barWidth 168, barX 36, barHeight 12, barY 273.
                        int barWidth = widthPermille * 70 / 1000;
                        int barHeight = heightPermille * 4 / 1000 + 0;
                        int barY = barTop + 1;
                        int barX = widthPermille * 15 / 1000;
                        graphics.setColor(0);
                        graphics.drawRect(barX, barY, barWidth, barHeight);
                        graphics.setColor(11206665);
                        // The fill sits 2 pixels inside the outline and is scaled by progress /
                        // 4096. With barWidth 168 and progress 2048 it is 165 * 2048 / 4096 = 82
                        // pixels. It stays inside the outline only for progress 0 to 4096.
                        graphics.fillRect(barX + 2, barY + 2, (barWidth - 3) * progress / 4096, barHeight - 3);
                        break;
                    }
                    // Without a bar, the remaining states draw nothing more, not even the title
                    // block.
                    if (screenState != 10 && screenState != 11) {
                        break;
                    }
                    int promptId;
                    if (loadStage == 0 && !loadingFinished) {
                        promptId = 17;
                    } else {
                        promptId = 1 + frameCounter % 16;
                    }
                    drawWrappedText(graphics, AnimatedSprite.lookupChars(promptId), width / 2, Math.min(promptLimit, promptY));
                    if (showFooterText) {
                        char[][] footerLines = wrapText(labelFont, AnimatedSprite.lookupChars(18), width, (char[][]) null);
                        for (int line = 0; line < footerLines.length; line++) {
                            int lineY = barTop - (footerLines.length - (line + 1)) * countFont.getFirstValue();
                            countFont.drawText(graphics, footerLines[line], width / 2, lineY, 33);
                        }
                    }
                    break;
                }
            case 6:
            case 7:
            case 8:
            case 14:
                {
                    AnimatedSprite panel = this.currentPanel;
                    // Setting the clip to the whole screen makes the panel drawing independent of
                    // the clip the Graphics arrived with.
                    graphics.setClip(0, 0, width, this.height);
                    int panelType = panel.getFlagsValue();
                    int panelFlags = panel.getFlagsWord();
                    // Flag 524288 in stat1 skips the splash, so the panel draws over whatever the
                    // buffer already holds.
                    if (!AnimatedSprite.hasFlags(524288, panelFlags)) {
                        paintSplash(graphics);
                    }
                    int top = 0;
                    // Flag 32768 adds a header graphic. Entry 0 of sprites[0] is centered using
                    // frame[2] as its width, backgroundImage3 is centered on it, and top moves
                    // down by frame[1] + frame[3] so the content starts below it.
                    if (AnimatedSprite.hasFlags(32768, panelFlags)) {
                        int[] frame = AnimatedSprite.newRect();
                        sprites[0].getFrameRect(0, frame);
                        int headerHeight = frame[3] + frame[1];
                        sprites[0].drawFrame(graphics, 0, -1, width / 2 - frame[2] / 2, 0, 0);
                        if (backgroundImage3 != null) {
                            graphics.drawImage(backgroundImage3, width / 2, 0 + headerHeight / 2, 3);
                        }
                        top = 0 + headerHeight;
                    }
                    // The label uses currentText as it stood when the frame began. The 1024 case
                    // assigns currentText later, and that change shows only on the next repaint.
                    drawLabel(graphics, currentText, caption);
                    switch (panelType) {
                        case 1:
                        case 4:
                        case 8:
                        case 16:
                        case 256:
                            {
                                // The return value of drawCenteredLines is added to top, so
                                // contentY is the first free row after the header lines plus gap.
                                int contentY = top + drawCenteredLines(graphics, top, panel.getLines(), panelFlags, false, false) + gap;
                                int available = this.areaHeight;
                                // Type 16 puts a message with the clamped ammo count as argument 0
                                // in the upper half. It then gives only the lower half to the
                                // list. Message 65626 replaces 65625 when flag 1 is set.
                                if (panelType == 16) {
                                    char[][] args = new char[1][];
                                    int count;
                                    if (ammoCount < 0) {
                                        count = 0;
                                    } else {
                                        count = ammoCount;
                                    }
                                    args[0] = Integer.toString(count).toCharArray();
                                    int messageId;
                                    if (hasFlagSet(1)) {
                                        messageId = 65626;
                                    } else {
                                        messageId = 65625;
                                    }
                                    int line = 0;
                                    char[][] messageLines = splitLines(AnimatedSprite.lookupChars(messageId), args, 16385, 1, -1, false);
                                    // The message sits near the quarter mark, raised one line for
                                    // each extra line. For available 200 with 2 lines of height
                                    // 12, it starts at contentY + 50 - 12, and each further line
                                    // steps by lineHeight plus hudHeight.
                                    int lineY = contentY + (available / 4 - (messageLines.length - 1) * labelFont.getFirstValue());
                                    while (line < messageLines.length) {
                                        labelFont.drawText(graphics, messageLines[line], width / 2, lineY, 3);
                                        line++;
                                        lineY += labelFont.getFirstValue() + hudHeight;
                                    }
                                    contentY += available / 2;
                                    available /= 2;
                                }
                                if (panel.getCharBlocks() != null) {
                                    int reachedEnd = 0;
                                    int lineHeight = labelFont.getFirstValue();
                                    int itemCount = panel.getCharBlocks().length;
                                    int listType = panel.getFlagsValue();
                                    char[][][] items = panel.getCharBlocks();
                                    int first;
                                    int visible;
                                    int usedHeight;
                                    // All types except 256 fill the list from index 0. They drop
                                    // items off the top only while the selection would otherwise
                                    // land below the visible area.
                                    if (listType != 256) {
                                        // Scroll so that the selected item stays in view
                                        first = 0;
                                        visible = itemCount;
                                        usedHeight = 0;
                                        int index = 0;
                                        int selectionSeen = 0;
                                        // usedHeight holds the height of the kept items. total
                                        // adds the current item, plus a hudHeight gap before every
                                        // item except the first.
                                        while (index < items.length) {
                                            int withGap;
                                            if (index > 0) {
                                                withGap = usedHeight + hudHeight;
                                            } else {
                                                withGap = usedHeight;
                                            }
                                            int total = withGap + lineHeight * items[index].length;
                                            int remaining = available - total;
                                            // Once the running height passes the area, the heights
                                            // of the later items are summed until they exceed what
                                            // is left. If the selection has not been reached and
                                            // they overflow, the first kept item is removed and
                                            // first advances, so the window slides toward the
                                            // selection.
                                            if ((usedHeight + total) / 2 > available / 2) {
                                                int following = 0;
                                                for (int next = index + 1; next < items.length; next++) {
                                                    following += lineHeight * items[next].length + hudHeight;
                                                    if (following > remaining) {
                                                        break;
                                                    }
                                                }
                                                if (selectionSeen == 0 && following > remaining) {
                                                    total -= lineHeight * items[first].length + hudHeight;
                                                    first++;
                                                }
                                            }
                                            // After the selection is placed, the first item that
                                            // overflows ends the window. Before that point,
                                            // overflow only shifts first.
                                            if (remaining < 0 && selectionSeen != 0) {
                                                visible = index - first;
                                                break;
                                            }
                                            if (index == panel.getProgress()) {
                                                selectionSeen = 1;
                                            }
                                            // visible counts the items from first up to this index
                                            // inclusive. If the loop runs out of items, the whole
                                            // tail stays visible.
                                            visible = index + 1 - first;
                                            index++;
                                            usedHeight = total;
                                        }
                                    } else {
                                        // Paged list: fill from the current index, stepping back while there is room
                                        pageLoop: while (true) {
                                            usedHeight = 0;
                                            first = panel.getProgress();
                                            int index = first;
                                            while (true) {
                                                // An index past the list length gives a page with no
                                                // visible items. An item that does not fit ends the
                                                // page just before it.
                                                if (index <= items.length) {
                                                    if (index != items.length) {
                                                        int withGap;
                                                        if (index > 0) {
                                                            withGap = usedHeight + hudHeight;
                                                        } else {
                                                            withGap = usedHeight;
                                                        }
                                                        int total = withGap + lineHeight * items[index].length;
                                                        if (total < available) {
                                                            index++;
                                                            usedHeight = total;
                                                            continue;
                                                        }
                                                    } else {
                                                        if (first > 0 && usedHeight + (lineHeight * items[first - 1].length + hudHeight) < available) {
                                                            panel.setLayer(panel.getProgress() - 1);
                                                            break;
                                                        }
                                                        // The page includes the last item, which later hides
                                                        // the down arrow.
                                                        reachedEnd = 1;
                                                    }
                                                }
                                                visible = index - first;
                                                break pageLoop;
                                            }
                                        }
                                    }
                                    int hasMore;
                                    if (visible != itemCount) {
                                        hasMore = 1;
                                    } else {
                                        hasMore = 0;
                                    }
                                    // The block is centered vertically on usedHeight. textX is the
                                    // midpoint between the borders: width 240 with border 8 gives
                                    // 112 + 8 = 120.
                                    int lineY = contentY + (available - usedHeight) / 2;
                                    int textX = (width - this.borderSize * 2) / 2 + this.borderSize;
                                    for (int index = first; index < first + visible; index++) {
                                        if (index < items.length) {
                                            int highlighted;
                                            // Types 1, 4, 8 and 16 highlight the panel's current
                                            // index. Type 256 highlights selectedEntry - 1
                                            // instead.
                                            if (panel.getProgress() == index && (listType == 1 || listType == 16 || listType == 4 || listType == 8)) {
                                                highlighted = 1;
                                            } else {
                                                highlighted = 0;
                                            }
                                            if (listType == 256) {
                                                if (index == selectedEntry - 1) {
                                                    highlighted = 1;
                                                } else {
                                                    highlighted = 0;
                                                }
                                            }
                                            int maxWidth = 0;
                                            for (int part = 0; part < items[index].length; part++) {
                                                maxWidth = Math.max(maxWidth, labelFont.measureText(items[index][part]));
                                            }
                                            // The highlight uses sprites[0] entry 9 for one-line
                                            // items and entry 10 for longer items, with the text
                                            // height doubled for the latter. It is centered
                                            // horizontally, and vertically over the item's rows.
                                            if (highlighted != 0) {
                                                int[] frame = this.bounds;
                                                int textHeight = labelFont.getFirstValue();
                                                int frameId = 9;
                                                if (items[index].length > 1) {
                                                    frameId = 10;
                                                    textHeight = 2 * labelFont.getFirstValue();
                                                }
                                                sprites[0].getFrameRect(frameId, frame);
                                                sprites[0].drawFrame(graphics, frameId, -1, width / 2 - frame[2] / 2, lineY - (frame[3] - textHeight) / 2,
                                                        0);
                                            }
                                            graphics.setColor(0);
                                            for (int part = 0; part < items[index].length; part++) {
                                                // Each part of an item is one text row. Rows advance
                                                // by lineHeight and a hudHeight gap follows each
                                                // item, matching the heights measured above.
                                                labelFont.drawText(graphics, items[index][part], textX, lineY, 17);
                                                lineY += lineHeight;
                                            }
                                            lineY += hudHeight;
                                        }
                                    }
                                    boolean showUp = false;
                                    boolean showDown = false;
                                    // Paged lists show the up arrow only when not on the first
                                    // entry, and the down arrow only when the page did not reach
                                    // the end. Other lists show both arrows whenever some items
                                    // are hidden.
                                    if (listType == 256) {
                                        if (hasMore != 0) {
                                            if (panel.getProgress() > 0) {
                                                showUp = true;
                                            }
                                            if (reachedEnd == 0) {
                                                showDown = true;
                                            }
                                        }
                                    } else if (hasMore != 0) {
                                        showUp = true;
                                        showDown = true;
                                    }
                                    // With flag 262144 set, drawArrows receives a count of 0
                                    // instead of the item count.
                                    if (AnimatedSprite.hasFlags(262144, panel.getFlagsWord())) {
                                        itemCount = 0;
                                    }
                                    drawArrows(graphics, showUp, showDown, itemCount);
                                    graphics.setColor(0);
                                }
                                // Flag 131072 draws helpLines in countFont at areaHeight plus
                                // hudHeight below contentY. For type 16, contentY has already
                                // moved down by half the area.
                                if (AnimatedSprite.hasFlags(131072, panelFlags)) {
                                    graphics.setColor(0);
                                    int helpY = contentY + (this.areaHeight + hudHeight);
                                    drawTextRange(graphics, helpLines, 0, helpLines.length, this.countFont, width / 2, helpY, hudHeight, 273);
                                }
                                break;
                            }
                        case 2:
                        case 512:
                            {
                                graphics.setColor(0);
                                // Types 2 and 512 show a window of the first frame's lines. The
                                // window starts at getAnimRow() and holds at most getAnimFrame()
                                // lines.
                                int contentY = top + (drawCenteredLines(graphics, top, panel.getLines(), panelFlags, false, false) + hudHeight);
                                int noEntry;
                                // The up arrow needs a menuIndex other than -1 and a nonzero slot
                                // 0 in that entry's seven-short record. The down arrow shows while
                                // isReady() returns false.
                                if (menuIndex != -1) {
                                    if (animFrames[menuIndex * 7 + 0] != 0) {
                                        noEntry = 0;
                                    } else {
                                        noEntry = 1;
                                    }
                                } else {
                                    noEntry = 1;
                                }
                                boolean showUp;
                                if (noEntry != 0) {
                                    showUp = false;
                                } else {
                                    showUp = true;
                                }
                                boolean showDown;
                                if (!isReady()) {
                                    showDown = true;
                                } else {
                                    showDown = false;
                                }
                                int lineCount = Math.min(panel.getCharBlocks()[0].length, getAnimFrame());
                                int border = this.borderSize;
                                int textWidth = width - border * 2;
                                // When either arrow is shown, the text column narrows by hudWidth
                                // but keeps its left edge, so its center moves left. Width 240,
                                // border 8 and hudWidth 16 give textWidth 208 and center x 112.
                                if (showUp || showDown) {
                                    textWidth -= 0 + hudWidth;
                                }
                                int textY = contentY + this.areaHeight / 2;
                                int firstLine = getAnimRow();
                                drawTextRange(graphics, panel.getCharBlocks()[0], firstLine, firstLine + lineCount, this.countFont, border + textWidth / 2, textY, hudHeight, 3);
                                short arrowCount;
                                // Without flag 262144, the arrow count is slot 4 of the same
                                // animFrames record.
                                if (!AnimatedSprite.hasFlags(262144, panelFlags)) {
                                    arrowCount = animFrames[menuIndex * 7 + 4];
                                } else {
                                    arrowCount = 0;
                                }
                                drawArrows(graphics, showUp, showDown, arrowCount);
                                break;
                            }
                        case 32:
                        case 64:
                            {
                                // Types 32 and 64 clear to white and reserve a bottom caption
                                // band: one countFont line per text line plus two resolveCell(384,
                                // 384) margins. Type 64 also centers backgroundImage and fills the
                                // band with black (RGB 0).
                                int captionY = this.height - 2 * resolveCell(384, 384) - this.countFont.getFirstValue() * panel.getCharBlocks()[0].length;
                                Image image;
                                if (panelType == 64) {
                                    image = splashImage;
                                } else {
                                    image = null;
                                }
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, width, this.height);
                                if (image != null) {
                                    graphics.drawImage(image, width / 2, this.height / 2, 3);
                                }
                                if (panelType == 64) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0, captionY, width, this.height - captionY);
                                }
                                // The caption text starts one margin into the band and is drawn
                                // only while exitRequested is set.
                                if (exitRequested) {
                                    int textY = captionY + resolveCell(384, 384);
                                    graphics.setColor(0);
                                    int firstLine = getAnimRow();
                                    int lastLine = firstLine + getAnimFrame();
                                    drawTextRange(graphics, panel.getCharBlocks()[0], firstLine, lastLine, this.countFont, width / 2, textY, hudHeight, 17);
                                }
                                break;
                            }
                        case 128:
                            {
                                // The banner is centered in the space between top and the bottom
                                // of the screen. The caption sits one margin plus one countFont
                                // line per text line above the bottom.
                                int imageY = (this.height + top) / 2;
                                graphics.drawImage(licensorImage, width / 2, imageY, 3);
                                licensorImage.getHeight();
                                if (exitRequested) {
                                    graphics.setColor(0);
                                    int textY = this.height - resolveCell(384, 384) - this.countFont.getFirstValue() * panel.getCharBlocks()[0].length;
                                    int firstLine = getAnimRow();
                                    int lastLine = firstLine + getAnimFrame();
                                    drawTextRange(graphics, panel.getCharBlocks()[0], firstLine, lastLine, this.countFont, width / 2, textY, hudHeight, 17);
                                }
                                break;
                            }
                        case 1024:
                            {
                                // Slot panel: each entry is a slot the size of sprites[1] entry 2,
                                // and slots are separated by resolveCell(112, 112).
                                int contentY = top + drawCenteredLines(graphics, top, panel.getLines(), panelFlags, false, false) + gap;
                                if (panel.getCharBlocks() != null) {
                                    int maxTextWidth = 0;
                                    int available = this.areaHeight;
                                    int lineHeight = this.countFont.getFirstValue();
                                    int[] frame = this.bounds;
                                    int[] extra = this.extraBounds;
                                    int centerX = width / 2;
                                    sprites[1].getFrameRect(2, frame);
                                    int slotHeight = frame[3];
                                    int slotGap = resolveCell(112, 112);
                                    char[][][] items = panel.getCharBlocks();
                                    int visible = 0;
                                    int totalHeight = 0;
                                    int fittedHeight = 0;
                                    int slotStep = slotHeight + slotGap;
                                    // One pass finds the widest label and how many whole slots
                                    // fit. visible and fittedHeight stop growing once the total
                                    // passes available; for example, slots of 40 with gaps of 8 in
                                    // 150 pixels give 40, 88, 136, so 3 slots and fittedHeight
                                    // 136. totalHeight keeps growing to give the full height used
                                    // for the arrow test.
                                    for (int index = 0; index < items.length; index++) {
                                        for (int part = 0; part < items[index].length; part++) {
                                            maxTextWidth = Math.max(maxTextWidth, this.font.measureText(items[index][0]));
                                        }
                                        int spacing;
                                        if (index <= 0) {
                                            spacing = 0;
                                        } else {
                                            spacing = slotGap;
                                        }
                                        totalHeight += slotHeight + spacing;
                                        if (totalHeight <= available) {
                                            fittedHeight = totalHeight;
                                            visible = index + 1;
                                        }
                                    }
                                    // Every label shares one x so their left edges line up. The
                                    // widest label is centered inside the slot frame, which is
                                    // offset by frame[0] from the screen center.
                                    int textX = centerX + frame[0] + (frame[2] - maxTextWidth) / 2;
                                    int slotY = contentY + (available - fittedHeight) / 2;
                                    // The window is centered on the selection and then clamped to
                                    // the list end. With 10 items and 4 visible, index 7 gives
                                    // first 5, while index 9 gives 7, clamped to 6.
                                    int first = 0;
                                    if (panel.getProgress() >= visible / 2) {
                                        first = panel.getProgress() - visible / 2;
                                    }
                                    if (first + visible > items.length) {
                                        first = items.length - visible;
                                    }
                                    sprites[1].getFrameRect(8, extra);
                                    char[] softKey;
                                    // currentText becomes the panel's char buffer only when
                                    // getCurrentStat() is 0, and null otherwise.
                                    if (panel.getCurrentSlot() != 0) {
                                        softKey = null;
                                    } else {
                                        softKey = panel.getPrimaryText();
                                    }
                                    int index = first;
                                    currentText = softKey;
                                    for (; index < first + visible; index++) {
                                        int selected;
                                        if (panel.getProgress() != index) {
                                            selected = 0;
                                        } else {
                                            selected = 1;
                                        }
                                        graphics.setColor(0);
                                        AnimatedSprite frameSprite = sprites[1];
                                        // Slot i uses sprites[1 + i] as its icon, so sprites needs
                                        // an entry beyond the highest visible slot index.
                                        AnimatedSprite iconSprite = sprites[1 + index];
                                        // Stat 0 draws icon frame 0 with labels in font. Stat 1
                                        // draws icon frame 1 plus overlay frame 5 with labels in
                                        // countFont. Any other stat leaves the slot blank, though
                                        // its space is still skipped. Frame 2 marks the selected
                                        // slot and frame 3 marks the others.
                                        if (panel.getStat(index) != 0) {
                                            if (panel.getStat(index) == 1) {
                                                iconSprite.drawFrame(graphics, 1, -1, centerX, slotY, 0);
                                                frameSprite.drawFrame(graphics, 5, -1, centerX, slotY, 0);
                                                if (selected != 0) {
                                                    frameSprite.drawFrame(graphics, 2, -1, centerX, slotY, 0);
                                                } else {
                                                    frameSprite.drawFrame(graphics, 3, -1, centerX, slotY, 0);
                                                }
                                                // Labels are centered on the middle of the slot.
                                                // With frame[3] 40 and 2 lines of height 12, the
                                                // first line is at slotY + 20 - 6.
                                                int textY = slotY + frame[3] / 2 - (items[index].length - 1) * lineHeight / 2;
                                                int part = 0;
                                                while (part < items[index].length) {
                                                    this.countFont.drawText(graphics, items[index][part], textX, textY, 6);
                                                    part++;
                                                    textY += lineHeight;
                                                }
                                            }
                                        } else {
                                            iconSprite.drawFrame(graphics, 0, -1, centerX, slotY, 0);
                                            if (selected != 0) {
                                                frameSprite.drawFrame(graphics, 2, -1, centerX, slotY, 0);
                                            } else {
                                                frameSprite.drawFrame(graphics, 3, -1, centerX, slotY, 0);
                                            }
                                            int textY = slotY + frame[3] / 2 - (items[index].length - 1) * lineHeight / 2;
                                            int part = 0;
                                            while (part < items[index].length) {
                                                this.font.drawText(graphics, items[index][part], textX, textY, 6);
                                                part++;
                                                textY += lineHeight;
                                            }
                                        }
                                        slotY += slotStep;
                                    }
                                    // Arrows appear, with a fixed count of 3, whenever the full
                                    // list is taller than the area.
                                    if (totalHeight > available) {
                                        drawArrows(graphics, true, true, 3);
                                    }
                                }
                                break;
                            }
                        case 4096:
                            {
                                // Rank list: rows fill the top, and a band of descriptionLineCount
                                // lines at the bottom holds the selected row's description.
                                int contentY = top + drawCenteredLines(graphics, top, panel.getLines(), panelFlags, true, true) + gap;
                                int available = this.areaHeight;
                                int[] frame = this.bounds;
                                AnimatedSprite.clearRect(frame);
                                sprites[0].getFrameRect(40, frame);
                                int listTop = contentY + gap;
                                int border = this.borderSize;
                                char[][][] items = panel.getCharBlocks();
                                int itemCount = items.length;
                                int lineHeight = this.countFont.getFirstValue();
                                int rowHeight;
                                // Rows take one text line when there are at least getItemLimit()
                                // items and two lines otherwise. A row is never shorter than
                                // marker frame 40 of sprites[0].
                                if (itemCount >= panel.pickBlock()) {
                                    rowHeight = lineHeight;
                                } else {
                                    rowHeight = 2 * lineHeight;
                                }
                                if (rowHeight <= frame[3]) {
                                    rowHeight = frame[3];
                                }
                                int rowStep = rowHeight + gap;
                                int selected = panel.getProgress();
                                int listWidth = width - 2 * this.borderSize - 0;
                                // The description is block 71 + selected, the same block the
                                // level-up summary uses for a rank's details.
                                char[][] descriptionLines = wrapText(this.countFont, AnimatedSprite.lookupChars(71 + selected), listWidth, (char[][]) null);
                                int descriptionHeight = descriptionLineCount * lineHeight;
                                int listHeight = available - descriptionHeight - hudHeight - 2 * gap;
                                // The description is centered in its band but is never placed
                                // above the list bottom plus 1.
                                int descriptionY = Math.max(contentY + available - descriptionHeight + (descriptionHeight - descriptionLines.length * lineHeight) / 2, listTop + listHeight + 1);
                                drawTextBlock(graphics, this.countFont, descriptionLines, 0, (width - 0) / 2, descriptionY, 17);
                                int visibleRows;
                                // If all rows plus the 4-pixel box border fit, every item gets a
                                // row. Otherwise the list shows as many whole rowSteps as fit.
                                if (itemCount * rowStep + 4 >= listHeight) {
                                    visibleRows = (listHeight - 4) / rowStep;
                                } else {
                                    visibleRows = itemCount;
                                }
                                // rowPitch spreads the rows over the whole list height. For
                                // example, listHeight 164 with 5 rows gives (164 - 4) / 5 = 32.
                                // Any remainder is split above and below the box.
                                int rowPitch = (listHeight - 4) / visibleRows;
                                int rowY = listTop + (listHeight - visibleRows * rowPitch - 4) / 2;
                                int boxHeight = visibleRows * rowPitch + 4;
                                for (int row = 0; row < visibleRows; row++) {
                                    graphics.setColor(11976694);
                                    int lineY = rowY + 2 + row * rowPitch;
                                    graphics.drawLine(border + 2, lineY, border + listWidth - 4, lineY);
                                }
                                int highlightX = border + 2;
                                int first = 0;
                                int highlightWidth = listWidth - 4;
                                drawFramedBox(graphics, border, rowY, listWidth, boxHeight);
                                int textX = border + this.borderSize;
                                rowY += 2;
                                // Same window rule as the slot panel: centered on the selection
                                // and clamped so the last row is the last item.
                                if (selected >= visibleRows / 2) {
                                    first = selected - visibleRows / 2;
                                }
                                int index;
                                if (first + visibleRows > items.length) {
                                    first = items.length - visibleRows;
                                    index = first;
                                } else {
                                    index = first;
                                }
                                while (index < first + visibleRows) {
                                    int item = index % items.length;
                                    graphics.setColor(11976694);
                                    int textY = rowY + rowPitch / 2 - items[item].length * lineHeight / 2;
                                    // Selection is normally shown by switching to font. When font
                                    // and countFont are the same sprite that switch cannot be
                                    // seen, so a filled bar is drawn behind the row instead.
                                    if (this.font == this.countFont && selected == item) {
                                        graphics.setColor(2065488);
                                        graphics.fillRect(highlightX, rowY + 1, highlightWidth, rowPitch - 1);
                                    }
                                    AnimatedSprite rowFont;
                                    if (selected == item) {
                                        rowFont = this.font;
                                    } else {
                                        rowFont = this.countFont;
                                    }
                                    drawTextBlock(graphics, rowFont, items[item], 0, textX, textY, 20);
                                    boolean enabled;
                                    if (panel.getStat(item) == 1) {
                                        enabled = false;
                                    } else {
                                        enabled = true;
                                    }
                                    boolean isSelected;
                                    if (selected == item) {
                                        isSelected = true;
                                    } else {
                                        isSelected = false;
                                    }
                                    index++;
                                    // drawRowMarker receives the row's threshold from
                                    // levelThresholds, and enabled is false when the row's stat is
                                    // 1.
                                    drawValueRow(graphics, rowY, rowPitch, frame, enabled, isSelected, levelThresholds[item]);
                                    rowY += rowPitch;
                                }
                                drawArrows(graphics, true, true, itemCount);
                                break;
                            }
                        case 8192:
                            {
                                int contentY = top + drawCenteredLines(graphics, top, panel.getLines(), panelFlags, true, true) + gap;
                                if (panel.getCharBlocks() != null) {
                                    // Score table of at most three entries. Each entry needs two
                                    // label lines, hudHeight and a 1-pixel separator.
                                    int visibleRows = 3;
                                    int available = this.areaHeight;
                                    int lineHeight = labelFont.getFirstValue();
                                    int entryHeight = lineHeight + hudHeight + lineHeight + 1;
                                    int listHeight = available - 2 * gap;
                                    int listWidth = width - 2 * this.borderSize;
                                    int neededHeight = entryHeight * 3 + 4;
                                    // With lineHeight 12 and hudHeight 4, an entry is 29 high and
                                    // three entries need 91. A listHeight of 80 therefore holds
                                    // (80 - 4) / 29 = 2 rows.
                                    if (neededHeight >= listHeight) {
                                        visibleRows = (listHeight - 4) / entryHeight;
                                    }
                                    // Rows share the inner height after one separator each, capped
                                    // at the entry height plus two gaps. In the example, (80 - 4 -
                                    // 2) / 2 = 37, and the cap is 37 when gap is 4.
                                    int rowHeight = (listHeight - 4 - visibleRows * 1) / visibleRows;
                                    if (rowHeight > entryHeight + 2 * gap) {
                                        rowHeight = entryHeight + 2 * gap;
                                    }
                                    int innerWidth = listWidth - 4;
                                    int innerHeight = listHeight - 4;
                                    int boxHeight = visibleRows * (rowHeight + 1) + 4;
                                    int boxY = contentY + gap + (listHeight - boxHeight) / 2;
                                    int border = this.borderSize;
                                    drawFramedBox(graphics, border, boxY, listWidth, boxHeight);
                                    int innerX = border + 2;
                                    char[][][] items = panel.getCharBlocks();
                                    int rowY = boxY + 2;
                                    int index;
                                    int first;
                                    // The table scrolls to start at the current index only when
                                    // fewer than three rows fit. A full three-row table always
                                    // starts at entry 0.
                                    if (visibleRows != 3) {
                                        index = panel.getProgress();
                                        first = index;
                                    } else {
                                        first = 0;
                                        index = 0;
                                    }
                                    while (index < first + visibleRows) {
                                        int item = index % items.length;
                                        graphics.setColor(11976694);
                                        // A separator goes under each row, except the last row of
                                        // a full three-row table, which rests on the box edge.
                                        if (index != first + visibleRows - 1 || visibleRows != 3) {
                                            graphics.drawLine(innerX, rowY + (rowHeight + 1), innerX + innerWidth, rowY + (rowHeight + 1));
                                        }
                                        int textX = innerX + hudWidth;
                                        int textY = rowY + rowHeight / 2;
                                        // The value from getItemValue is right-aligned at width -
                                        // textX, mirroring the label's left margin.
                                        scoreFont.drawString(graphics, new StringBuffer().append("").append(getValue(item)).toString(),
                                                width - textX, rowY + rowHeight / 2, 10);
                                        for (int part = 0; part < items[item].length; part++) {
                                            if (part > 0) {
                                                rowY += lineHeight;
                                            }
                                            labelFont.drawText(graphics, items[item][part], textX, textY, 36);
                                        }
                                        index++;
                                        int ratingY = textY + hudHeight;
                                        rowY += rowHeight + 1;
                                        // The rating uses the same item's animSteps value and sits
                                        // hudHeight below the label row.
                                        drawStars(graphics, animSteps[item], textX, ratingY, 20);
                                    }
                                    if (neededHeight > innerHeight) {
                                        drawArrows(graphics, true, true, 3);
                                    }
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                }
            case 9:
                switch (playState) {
                    case 1:
                        drawScreen(graphics, true);
                        break;
                    case 5:
                        drawSummary(graphics, false);
                        break;
                    case 6:
                        drawSummary(graphics, true);
                        break;
                    case 7:
                        {
                            // Level-up summary: the space under the parent's title and this
                            // screen's label is shared between a rank box and a bonus box.
                            parent.paintSplash(graphics);
                            int screenHeight = this.height;
                            char[][] titleLines = {AnimatedSprite.lookupChars(131249)};
                            int top = 0 + parent.drawCenteredLines(graphics, 0, titleLines, 0, false, false) + gap;
                            int available = screenHeight - top - drawLabel(graphics, currentText, caption);
                            int boxWidth = width - 2 * this.borderSize;
                            int border = this.borderSize;
                            char[][] noLines = (char[][]) null;
                            char[][] rankLines = wrapText(this.countFont, AnimatedSprite.lookupChars(131250), boxWidth, noLines);
                            char[][] bonusLines = wrapText(this.countFont, AnimatedSprite.lookupChars(131251), boxWidth, noLines);
                            int showDetails = 1;
                            int attempt = 0;
                            // Second attempt drops the detail lines if everything does not fit
                            while (attempt <= 1) {
                                int bonusHeight = 0;
                                int rankHeight = 0;
                                int score = 0;
                                // The score is animSteps[0] + [1] + [2]. Ranks above activeState
                                // are listed while their threshold is reached, up to rank 5. With
                                // activeState 1, thresholds 100 and 250 for ranks 2 and 3, and a
                                // score of 180, only rank 2 is listed.
                                if (canLevelUp()) {
                                    rankHeight = 4 + 2 * gap + measureHeight(this.countFont, rankLines, 0) + gap;
                                    for (int slot = 0; slot < 3; slot++) {
                                        score += animSteps[slot];
                                    }
                                    for (int rank = this.rank + 1; rank < 6 && levelThresholds[rank] <= score; rank++) {
                                        char[][] nameLines = wrapText(this.font, AnimatedSprite.lookupChars(64 + rank), boxWidth, noLines);
                                        // This measurement mirrors the drawing loop further down,
                                        // with name block 64 + rank and detail block 71 + rank.
                                        // Both must change together, or the box height will not
                                        // match the drawn text.
                                        int nextHeight = rankHeight + measureHeight(this.font, nameLines, 0);
                                        if (showDetails != 0) {
                                            char[][] detailLines = wrapText(this.countFont, AnimatedSprite.lookupChars(71 + rank), boxWidth, noLines);
                                            nextHeight += measureHeight(this.countFont, detailLines, 0);
                                        }
                                        rankHeight = nextHeight + gap;
                                    }
                                }
                                if (hasSelection()) {
                                    // The bonus box height is its border, the wrapped text and one
                                    // labelFont line for bonusA.
                                    bonusHeight = 4 + 2 * gap + measureHeight(this.countFont, bonusLines, 0) + gap + labelFont.getFirstValue();
                                }
                                if (rankHeight + gap + bonusHeight > available) {
                                    attempt++;
                                    showDetails = 0;
                                    continue;
                                }
                                // Leftover height is split into thirds: one above the rank box,
                                // one between the boxes and one below.
                                int spacing = (available - (rankHeight + gap + bonusHeight)) / 3;
                                int y = top + spacing;
                                int rankBottom;
                                if (canLevelUp()) {
                                    // The return value of drawFramedBox offsets the first text
                                    // row. drawLines returns the y after its last line, which
                                    // chains each block below the previous one.
                                    int textY = y + parent.drawFramedBox(graphics, border, y, boxWidth, rankHeight) + gap;
                                    rankBottom = y + rankHeight;
                                    y = drawTextBlock(graphics, this.countFont, rankLines, 0, width / 2, textY, 17) + gap;
                                    int rank = this.rank + 1;
                                    while (rank < 6 && levelThresholds[rank] <= score) {
                                        char[][] nameLines = wrapText(this.font, AnimatedSprite.lookupChars(64 + rank), boxWidth, noLines);
                                        int nextY = drawTextBlock(graphics, this.font, nameLines, 0, width / 2, y, 17);
                                        if (showDetails != 0) {
                                            char[][] detailLines = wrapText(this.countFont, AnimatedSprite.lookupChars(71 + rank), boxWidth, noLines);
                                            nextY = drawTextBlock(graphics, this.countFont, detailLines, 0, width / 2, nextY, 17);
                                        }
                                        rank++;
                                        y = nextY + gap;
                                    }
                                } else {
                                    rankBottom = y;
                                }
                                int bonusY = y + spacing;
                                // The bonus box stays at least scaleHeight(4) below the bottom of
                                // the rank box, even when spacing is smaller.
                                if (bonusY < rankBottom + scaleHeight(4)) {
                                    bonusY = rankBottom + scaleHeight(4);
                                }
                                if (hasSelection()) {
                                    parent.drawFramedBox(graphics, border, bonusY, boxWidth, bonusHeight);
                                    int textY = bonusY + 1 + gap;
                                    int valueY = drawTextBlock(graphics, this.countFont, bonusLines, 0, width / 2, textY, 17);
                                    labelFont.drawString(graphics, new StringBuffer().append("").append(bonusA).toString(), width / 2, valueY, 17);
                                }
                                // Leaves the attempt loop once drawing is done. The break after it
                                // leaves the overlay switch.
                                break;
                            }
                            break;
                        }
                    case 8:
                        {
                            // Message box: a heading in font and a body in countFont, both wrapped
                            // to the box width minus its 4-pixel border. The box is centered in
                            // the space left under the title and label.
                            int screenHeight = this.height;
                            int lineHeight = this.countFont.getFirstValue();
                            parent.paintSplash(graphics);
                            char[][] titleLines = {AnimatedSprite.lookupChars(131253)};
                            int top = 0 + parent.drawCenteredLines(graphics, 0, titleLines, 0, false, false) + gap;
                            int available = screenHeight - top - drawLabel(graphics, currentText, caption);
                            int boxWidth = width - 2 * this.borderSize;
                            char[][] headingLines = wrapText(this.countFont, AnimatedSprite.lookupChars(131254), boxWidth - 4, (char[][]) null);
                            int headingHeight = headingLines.length * lineHeight + 2 + 2 * gap;
                            char[][] bodyLines = wrapText(this.countFont, AnimatedSprite.lookupChars(131255), boxWidth - 4, (char[][]) null);
                            int boxHeight = headingHeight + (bodyLines.length * lineHeight + 2 * gap);
                            int boxY = top + (available - boxHeight) / 2;
                            parent.drawFramedBox(graphics, this.borderSize, boxY, boxWidth, boxHeight);
                            int lineY = boxY + (1 + hudHeight);
                            for (int line = 0; line < headingLines.length; line++) {
                                this.font.drawText(graphics, headingLines[line], width / 2, lineY, 17);
                                lineY += lineHeight;
                            }
                            int bodyY = lineY + 2 * gap;
                            for (int line = 0; line < bodyLines.length; line++) {
                                this.countFont.drawText(graphics, bodyLines[line], width / 2, bodyY, 17);
                                bodyY += lineHeight;
                            }
                            break;
                        }
                    case 9:
                        {
                            // Draws the overlay and then a ground band from panelOffset + 168 to
                            // the bottom edge.
                            drawScreen(graphics, false);
                            int groundTop = panelOffset + 168;
                            graphics.setColor(1578249);
                            graphics.fillRect(0, groundTop, width, this.height - groundTop);
                            parent.drawCenteredLines(graphics, 0, null, 0, false, false);
                            // The label slides down by 45 * elapsedTime / 500 pixels, so
                            // elapsedTime 1000 gives 90. The cast applies to the long product
                            // before the division, so the product must fit in an int.
                            drawSoftKeys(graphics, 0, 0 + (int) (45 * elapsedTime) / 500, currentText, caption);
                            int boxWidth = width - 2 * this.borderSize;
                            char[][] messageLines = wrapText(this.countFont, AnimatedSprite.lookupChars(131252), boxWidth, (char[][]) null);
                            int[] frame = AnimatedSprite.newRect();
                            AnimatedSprite frameSprite = parent.sprites[0];
                            frameSprite.getFrameRect(9, frame);
                            // Frame 9 of the parent's first sprite is centered on screen as the
                            // message background, and the message lines are drawn at its center.
                            frameSprite.drawFrame(graphics, 9, -1, width / 2 - frame[2] / 2, this.height / 2 - frame[3] / 2, 0);
                            for (int line = 0; line < messageLines.length; line++) {
                                labelFont.drawText(graphics, messageLines[line], width / 2, this.height / 2, 3);
                            }
                            break;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Screen transition: a column of edge tiles followed by a black fill
        if (isTransitioning()) {
            // Seven tile columns trail behind slideX, stepping left by slideWidth each
            // and repeating down the screen. The direction picks frames 32 to 38 or 38 down to 32.
            // With slideX 200 and step 10, the columns sit at 190 down to 130.
            for (int column = 0; column < 7; column++) {
                for (int tileY = 0; tileY < this.height; tileY += slideHeight) {
                    int frameId;
                    if (slidePhase != 0) {
                        frameId = 32 + column;
                    } else {
                        frameId = 38 - column;
                    }
                    sprites[0].drawFrame(graphics, frameId, -1, slideX - (column + 1) * slideWidth, tileY, 0);
                }
            }
            int fillWidth;
            int fillX;
            // A nonzero direction blacks out everything left of the tiles, from 0 to 130 in the
            // example. Zero blacks out from slideX rightwards, using width as the rectangle
            // width.
            if (slidePhase != 0) {
                fillWidth = slideX - 7 * slideWidth;
                graphics.setColor(0);
                fillX = 0;
            } else {
                graphics.setColor(0);
                fillX = slideX;
                fillWidth = width;
            }
            graphics.fillRect(fillX, 0, fillWidth, this.height);
        }
        // Debug text lines drawn on a magenta background
        if (this.textLines[0] != null || this.textLines[2] != null && debugFont != null) {
            graphics.setClip(0, 0, width, this.height);
            int lineY = 0;
            // Each row is one font height plus 1, and each text gets a background exactly as wide
            // as its measured width.
            int lineHeight = debugFont.getFirstValue() + 1;
            int line = 0;
            while (line < 3) {
                char[] text = this.textLines[line];
                if (text != null) {
                    int textWidth = debugFont.measureText(text, 0, text.length);
                    graphics.setColor(16711935);
                    graphics.fillRect(0, lineY, textWidth, lineHeight);
                    graphics.setColor(0);
                    debugFont.drawChars(graphics, text, 0, text.length, 0, lineY, 20);
                }
                line++;
                lineY += lineHeight;
            }
        }
    }
    public AnimatedSprite textFont;
    public int viewMode;
    public int spacing;
    /**
     * drawSummary reads indices 0 to 4: two first-row counts, two star-row counts and the star
     * rating, so the array needs at least five entries.
     */
    public int[] counterValues;
    /**
     * In drawSummary's hint row this picks entry 5 when true and entry 4 when false.
     */
    public boolean lastSoundState;
    public int cursor;

    /**
     * Paints the end-of-round summary panel. With {@code hasError} set the
     * panel uses the other title and shows the extra hint and star rows.
     */
    public final void drawSummary(Graphics g, boolean hasError) {
        // Font height is the fallback cell height when the buttons[32] sheet is absent; it is
        // overwritten later with the star entry height when buttons[30] exists.
        int jHeight = font.getFirstValue();
        int tHeight = countFont.getFirstValue();

        int scr_h = height;
        int scr_w = width;
        parent.paintSplash(g);
        // A one-line title with flags 0 makes drawCenteredLines take the banner branch with the
        // single-line entries.
        char[][] title = new char[1][];
        int titleId;
        if (!hasError) {
            titleId = 131247;
        } else {
            titleId = 131246;
        }
        title[0] = AnimatedSprite.lookupChars(titleId);
        // The returned banner height becomes the top of the area below the title.
        int y = 0 + parent.drawCenteredLines(g, 0, title, 0, false, false);
        // The label's returned height is taken off the bottom, leaving the height left for the
        // panel.
        int remainingH = scr_h - y - drawLabel(g, currentText, caption);
        int y2 = y + this.spacing;
        // The panel keeps one spacing gap above and one below.
        int rowsH = remainingH - 2 * this.spacing;
        int rowH = tHeight + hudHeight;
        int hintRowH = 0;
        int extraRowH;
        if (!hasError) {
            extraRowH = 0;
        } else {
            // Only the hasError layout reserves a row for the rating stars.
            extraRowH = rowH;
        }
        // Each cell keeps its own bounds array because the values are needed again when icons are
        // placed, long after the sizing pass.
        final int[] bnd = AnimatedSprite.newRect();
        final int[] bnd1 = AnimatedSprite.newRect();
        final int[] bnd2 = AnimatedSprite.newRect();
        final int[] bnd3 = AnimatedSprite.newRect();
        final int[] bnd4 = AnimatedSprite.newRect();
        final int[] bnd5 = AnimatedSprite.newRect();

        int iconBase;
        int iconPad;
        if (stagePacks[32] != null) {
            stagePacks[32].getFrameRect(3, bnd);
            iconBase = bnd[3];
            iconPad = this.spacing;
        } else {
            iconBase = jHeight;
            iconPad = hudHeight;
        }
        // Each cell height is the entry height plus spacing with the sheet, or the font height
        // plus hudHeight without it.
        int iconH = iconBase + iconPad;
        int costBase;
        int costPad;
        if (stagePacks[32] != null) {
            stagePacks[32].getFrameRect(1, bnd1);
            costBase = bnd1[3];
            costPad = this.spacing;
        } else {
            costPad = hudHeight;
            costBase = jHeight;
        }
        int costH = costBase + costPad;
        int eventBase;
        int eventPad;
        if (stagePacks[32] != null) {
            stagePacks[32].getFrameRect(0, bnd2);
            eventBase = bnd2[3];
            eventPad = this.spacing;
        } else {
            eventPad = hudHeight;
            eventBase = jHeight;
        }
        int eventH = eventBase + eventPad;
        int jewelH = 0;
        // The jewel row and the hint entry 5 height exist only in the hasError layout.
        if (hasError) {
            if (stagePacks[32] != null) {
                stagePacks[32].getFrameRect(2, bnd3);
                jewelH = bnd3[3] + this.spacing;
                stagePacks[32].getFrameRect(5, bnd4);
                hintRowH = bnd4[3] + this.spacing;
            } else {
                jewelH = jHeight + hudHeight;
            }
        }
        int starPad;
        if (stagePacks[30] != null) {
            stagePacks[30].getFrameRect(15, bnd5);
            jHeight = bnd5[3];
            starPad = this.spacing;
        } else {
            starPad = hudHeight;
        }
        int topH = rowH + extraRowH;
        int starH = jHeight + starPad;
        int firstRowH;
        // The two cells of the first row share one height, the taller of the two; for example
        // costH 20 and eventH 24 give 24.
        if (costH > eventH) {
            firstRowH = costH;
        } else {
            firstRowH = eventH;
        }
        int gridH = topH + firstRowH;
        int secondRowH;
        if (iconH > starH) {
            secondRowH = iconH;
        } else {
            secondRowH = starH;
        }
        boolean showJewelIcon = true;
        // The extra 4 covers the 2-pixel frame inset on each side that drawFramedBox returns.
        int totalH = gridH + secondRowH + jewelH + 4;
        // The hint text is wrapped to the inner width minus the entry 5 width, and the jewel row
        // takes the larger of hintRowH and the wrapped text height; for example 3 lines at tHeight
        // 10 against hintRowH 18 give 30.
        if (totalH > rowsH) {
            // Not enough room: drop the jewel icon and size the row by the wrapped hint text
            int hintParts = width - 2 * borderSize - bnd4[2];
            char[][] hintStr = wrapText(countFont, AnimatedSprite.lookupChars(88), hintParts, (char[][]) null);
            showJewelIcon = false;
            int withoutJewel = totalH - jewelH;
            if (hintStr.length * tHeight > hintRowH) {
                hintRowH = hintStr.length * tHeight;
            }
            jewelH = hintRowH;
            totalH = withoutJewel + jewelH;
        }
        int listBase = 0 + borderSize;
        int col2Start = width - 2 * borderSize;
        // Counts the rows that share the spare height; this count is the divisor below.
        int emptyCols = 0;
        if (costH != 0 || iconH != 0) {
            emptyCols = 0 + 1;
        }
        if (eventH != 0 || starH != 0) {
            emptyCols++;
        }
        if (jewelH != 0) {
            emptyCols++;
        }
        int rowPart;
        // Spare height is spread evenly and capped at twice the spacing, and the panel is then
        // shrunk and centered; for example rowsH 200, totalH 140, three rows and spacing 4 give a
        // share of 20, capped to 8, so y2 moves down (200-140-24)/2 = 18 and rowsH becomes 164.
        if (totalH <= rowsH) {
            rowPart = (rowsH - totalH) / emptyCols;
        } else {
            rowPart = 0;
        }
        if (rowPart > 2 * this.spacing) {
            rowPart = 2 * this.spacing;
            y2 += (rowsH - totalH - emptyCols * rowPart) / 2;
            rowsH = totalH + emptyCols * rowPart;
        }
        // Inner area inside the 2-pixel frame inset on each side.
        int rowsInner = rowsH - 4;
        int gridBase = y2 + 2;
        int col1Start = listBase + 2;
        g.setColor(11976694);
        // From here col2Start holds the inner width, which is halved below to place the column
        // split.
        col2Start -= 4;
        int rightX2 = costH + rowPart;
        int rightY2 = eventH + rowPart;
        int span;
        // The first row's height with its share is the larger of the two cells plus rowPart.
        if (rightY2 <= rightX2) {
            span = rightX2;
        } else {
            span = rightY2;
        }
        g.drawLine(col1Start, gridBase + span, col1Start + col2Start, gridBase + span);
        int rightY3 = starH + rowPart;
        int rightX3 = gridBase + span;
        // The vertical line splits only the first row, at half the inner width.
        g.drawLine(col1Start + col2Start / 2, gridBase, col1Start + col2Start / 2, gridBase + span);
        int leftY2 = iconH + rowPart;
        int span2;
        if (leftY2 <= rightY3) {
            span2 = rightY3;
        } else {
            span2 = leftY2;
        }
        // The second row's bottom divider always sits at the taller cell height plus share; its
        // vertical split is drawn only when the star sheet exists.
        g.drawLine(col1Start, rightX3 + span2, col1Start + col2Start, rightX3 + span2);
        if (stagePacks[30] != null) {
            g.drawLine(col1Start + col2Start / 2, rightX3, col1Start + col2Start / 2, rightX3 + span2);
        }
        int lineY = rightX3 + span2;
        parent.drawFramedBox(g, listBase, y2, col2Start + 4, rowsInner + 4);
        if (hasError) {
            // The jewel row also receives its share of the spare height before its bottom divider
            // is drawn.
            jewelH += rowPart;
            g.drawLine(col1Start, lineY + jewelH, col1Start + col2Start, lineY + jewelH);
            lineY += jewelH;
        }
        // With extraRowH zero this line lands on the previous divider.
        g.drawLine(col1Start, lineY + extraRowH, col1Start + col2Start, lineY + extraRowH);
        int left = listBase + 2;
        int top = y2 + 2;
        int jRow;
        if (rightY2 > rightX2) {
            jRow = rightY2;
        } else {
            jRow = rightX2;
        }
        // Icons sit at their entry offset plus borderSize from the left, centered vertically in
        // the row; for example jRow 30 with an entry height of 20 places the icon 5 pixels below
        // the row top.
        int jIconCX = left + bnd2[0] + borderSize;
        int jIconCY = top + bnd2[1] + (jRow - bnd2[3]) / 2;
        stagePacks[32].drawFrame(g, 0, -1, jIconCX, jIconCY, 0);
        int jNumX = left + col2Start / 2 - borderSize;
        int jNumY = top + jRow / 2;
        String jNums = padNumber("", tallyValues[0], 2);
        countFont.drawString(g, jNums, jNumX, jNumY, 10);
        // The "x " prefix is drawn just left of the measured count, so it ends where the number
        // begins.
        int jXX = jNumX - countFont.measureText(jNums.toCharArray());
        font.drawString(g, "x ", jXX, jNumY, 10);
        int jIconCX2 = left + bnd1[0] + col2Start / 2 + borderSize;
        int jIconCY2 = top + bnd1[1] + (jRow - bnd1[3]) / 2;
        stagePacks[32].drawFrame(g, 1, -1, jIconCX2, jIconCY2, 0);
        int jNumX2 = left + col2Start - borderSize;
        String jNums2 = padNumber("", tallyValues[1], 2);
        // rowTop tracks the top of the next row and advances only past rows that were drawn.
        int rowTop = top + jRow;
        int jNumY2 = top + jRow / 2;
        countFont.drawString(g, jNums2, jNumX2, jNumY2, 10);
        int jRawX = jNumX2 - countFont.measureText(jNums2.toCharArray());
        font.drawString(g, "x ", jRawX, jNumY2, 10);
        if (stagePacks[30] != null) {
            int jRow2;
            if (leftY2 <= rightY3) {
                jRow2 = rightY3;
            } else {
                jRow2 = leftY2;
            }
            // The second row pairs entry 3 of buttons[32] on the left with star entry 15 of
            // buttons[30] on the right.
            int iStarRawY = rowTop + jRow2 / 2;
            int iStarCX = left + bnd[0] + borderSize;
            int iStarCY = rowTop + bnd[1] + (jRow2 - bnd[3]) / 2;
            stagePacks[32].drawFrame(g, 3, -1, iStarCX, iStarCY, 0);
            int iStarNumX = left + col2Start / 2 - borderSize;
            String jStarNums = padNumber("", tallyValues[2], 2);
            countFont.drawString(g, jStarNums, iStarNumX, iStarRawY, 10);
            int iStarPrefixX = iStarNumX - countFont.measureText(jStarNums.toCharArray());
            font.drawString(g, "x ", iStarPrefixX, iStarRawY, 10);
            int iStarIconCX = left + col2Start / 2 + borderSize;
            int iStarIconCY = rowTop + (jRow2 - bnd5[3]) / 2;
            stagePacks[30].drawFrame(g, 15, -1, iStarIconCX, iStarIconCY, 0);
            int iStarNumX2 = left + col2Start - borderSize;
            int iStarRawY2 = rowTop + jRow2 / 2;
            String jStarNums2 = padNumber("", tallyValues[3], 2);
            countFont.drawString(g, jStarNums2, iStarNumX2, iStarRawY2, 10);
            rowTop += jRow2;
            jRawX = iStarNumX2 - countFont.measureText(jStarNums2.toCharArray());
            font.drawString(g, "x ", jRawX, iStarRawY2, 10);
        }
        if (hasError) {
            // The jewel icon is left out when the overflow fallback above dropped it.
            if (showJewelIcon) {
                jRawX = left + bnd3[0] + borderSize;
                int jJewelCY = rowTop + bnd3[1] + (jewelH - bnd3[3]) / 2;
                stagePacks[32].drawFrame(g, 2, -1, jRawX, jJewelCY, 0);
            }
            int jTextCY = rowTop + jewelH / 2;
            int availW = col2Start - 2 * borderSize;
            int jewelW;
            if (showJewelIcon) {
                jewelW = bnd3[2];
            } else {
                jewelW = 0;
            }
            // Text width leaves room for the jewel icon, if shown, and the entry 5 width on the
            // right.
            int jTextW = availW - jewelW - bnd4[2];
            // The hint is wrapped again here with the final width, so its line count can differ
            // from the sizing pass.
            char[][] hintStr = wrapText(countFont, AnimatedSprite.lookupChars(88), jTextW, (char[][]) null);
            padNumber("", bonusCount, 2);
            int jTextOffset;
            // The text is centered in the space after the icon; without the icon it starts at the
            // left border.
            if (showJewelIcon) {
                jTextOffset = bnd3[2] + jTextW / 2;
            } else {
                jRawX = left + borderSize;
                jTextOffset = jTextW / 2;
            }
            int jTextCX = jRawX + jTextOffset;
            // The first line starts half the block height above the row center; for example 3
            // lines at tHeight 10 around center 100 start at 90.
            int jRawX2 = jTextCY - (hintStr.length - 1) * tHeight / 2;
            for (int iTextCX = 0; iTextCX < hintStr.length; iTextCX++) {
                if (iTextCX > 0) {
                    jRawX2 += tHeight;
                }
                countFont.drawText(g, hintStr[iTextCX], jTextCX, jRawX2, 3);
            }
            // The entry 4 or 5 icon is right-aligned and centered vertically, using entry 5's
            // width and height for both.
            int iMeasureX = left + col2Start - borderSize - bnd4[2];
            int iMeasureY = rowTop + jewelH / 2 - bnd4[3] / 2;
            if (!lastSoundState) {
                stagePacks[32].drawFrame(g, 4, -1, iMeasureX, iMeasureY, 0);
            } else {
                stagePacks[32].drawFrame(g, 5, -1, iMeasureX, iMeasureY, 0);
            }
            rowTop += jewelH;
        }
        int labelGap;
        // The rating row shows a label on the left and the right-aligned stars, centered in
        // extraRowH.
        if (hasError) {
            int jQuestX = left + borderSize;
            textFont.drawText(g, AnimatedSprite.lookupChars(131257), jQuestX, rowTop + extraRowH / 2, 6);
            int jStarsX = left + col2Start - borderSize;
            parent.drawStars(g, tallyValues[4], jStarsX, rowTop + extraRowH / 2, 10);
            labelGap = extraRowH + hudHeight;
        } else {
            labelGap = hudHeight;
        }
        int scoreLabelX = left + borderSize;
        int scoreRowY = rowTop + labelGap;
        textFont.drawText(g, AnimatedSprite.lookupChars(131256), scoreLabelX, scoreRowY + rowH / 2, 6);
        int scoreX = left + col2Start - borderSize;
        int scoreY = scoreRowY + rowH / 2;
        int score;
        // hasError shows score; otherwise the round score is shown.
        if (hasError) {
            score = this.score;
        } else {
            score = bonusA4;
        }
        countFont.drawText(g, new StringBuffer().append("").append(score).toString().toCharArray(), scoreX, scoreY, 10);
        // Restores the full-screen clip, since helpers such as drawFramedBox change the clip
        // during drawing.
        g.setClip(0, 0, this.width, this.height);
    }

    /**
     * Draws a centered title: either a sprite banner behind the text or plain
     * text lines, optionally flanked by left and right arrow icons.
     *
     * @param g graphics context
     * @param y top y
     * @param txt text lines
     * @param valAdj flags; bit 0x8000 selects plain lines without banner
     * @return height of the drawn title
     */
    public final int drawCenteredLines(Graphics g, int y, char[][] txt, int valAdj, boolean showLeftCrystal, boolean showRightCrystal) {
        // Entry 0 of sprites is the sheet used for all banner, cap, tile and crystal entries here.
        AnimatedSprite spr = sprites[0];
        if (txt != null) {
            int charLen;
            if (!AnimatedSprite.hasFlags(32768, valAdj)) {
                int[] bnd = this.bounds;
                int valCut;
                int valEnd;
                int valTile;
                // Multi-line titles use banner 2, caps 4 and 8, tile 6 and slot 24; single-line
                // titles use banner 1, caps 3 and 7, tile 5 and slot 23.
                if (txt.length > 1) {
                    valCut = 4;
                    valEnd = 8;
                    spr.getFrameRect(2, bnd);
                    spr.drawFrame(g, 2, -1, width / 2 - bnd[2] / 2, y, 0);
                    valTile = 6;
                    spr.readFrameRect(this.extraBounds, 2, 24);
                } else {
                    spr.getFrameRect(1, bnd);
                    spr.drawFrame(g, 1, -1, width / 2 - bnd[2] / 2, y, 0);
                    valEnd = 7;
                    valCut = 3;
                    valTile = 5;
                    spr.readFrameRect(this.extraBounds, 1, 23);
                }
                // The text band top is read from extraBounds before readEntry reuses the same
                // array for the tile bounds.
                int charY = this.extraBounds[1];
                int[] chHei = this.extraBounds;
                spr.getFrameRect(valTile, chHei);
                int textW = countFont.measureText(txt[0]);
                int tileW = chHei[2];
                // Whole tiles cover the text width, and one more tile is drawn flush with the
                // right end to fill the remainder; for example textW 50 and tileW 16 draw 3 tiles
                // over 48 pixels and a last one at offset 34.
                int valCnt = textW / tileW;
                for (int tile = 0; tile < valCnt; tile++) {
                    spr.drawFrame(g, valTile, -1, width / 2 - textW / 2 + tile * tileW, charY, 0);
                }
                spr.drawFrame(g, valTile, -1, width / 2 + textW / 2 - tileW, charY, 0);
                spr.getFrameRect(valCut, chHei);
                int capW = chHei[2];
                // y becomes the vertical middle of the band and is used both for the text and for
                // the crystals below.
                y = charY + chHei[3] / 2;
                spr.drawFrame(g, valCut, -1, width / 2 - textW / 2 - capW, charY, 0);
                spr.drawFrame(g, valEnd, -1, width / 2 + textW / 2, charY, 0);
                drawTextBlock(g, countFont, txt, 0, width / 2, y, 3);
                // The returned height is the banner entry's y offset plus its height, taken from
                // bounds as filled by the banner read.
                charLen = bnd[3] + bnd[1];
            } else {
                // Plain lines are stacked header height plus hudHeight apart, but the returned
                // height counts only the header heights, not the gaps.
                for (int longId = 0; longId < txt.length; longId++) {
                    if (longId > 0) {
                        y += countFont.getFirstValue() + hudHeight;
                    }
                    countFont.drawText(g, txt[longId], width / 2, y, 17);
                }
                charLen = txt.length * countFont.getFirstValue();
            }
            // Crystals sit outside the first line's width, beyond a cap of entry 3's width and
            // hudWidth, raised by half a font height from y.
            if (showLeftCrystal || showRightCrystal) {
                int lSize = countFont.measureText(txt[0]);
                int[] leftBnd = this.extraBounds;
                spr.getFrameRect(15, leftBnd);
                int[] capBnd = this.bounds;
                spr.getFrameRect(3, capBnd);
                int sPadX = (width - lSize) / 2 - leftBnd[2] - capBnd[2] - hudWidth;
                int sPadX2 = (width + lSize) / 2 + capBnd[2] + hudWidth;
                int sCryY = y - countFont.getFirstValue() / 2;
                if (showLeftCrystal) {
                    spr.drawFrame(g, 15, -1, sPadX, sCryY, 0);
                }
                if (showRightCrystal) {
                    spr.drawFrame(g, 16, -1, sPadX2, sCryY, 0);
                }
            }
            return charLen;
        }
        // A null text draws nothing and reports zero height.
        return 0;
    }

    /**
     * Paints the right-aligned check box, icon and value of one row and
     * returns the x left of them. With a null graphics only the value is
     * passed to the font.
     */
    public final int drawValueRow(Graphics g, int depth, int hud_posx, int[] row_height_new, boolean hint_spawned,
                                  boolean show_star, int bonus_d3) {
        int margin = borderSize + borderSize;
        // The box is right-aligned at twice borderSize from the right edge and centered vertically
        // in the row from depth with height hud_posx; its size comes from the caller's array.
        int x = width - margin - 0 - row_height_new[2];
        int y = depth + (hud_posx - row_height_new[3]) / 2;
        if (g != null) {
            if (!hint_spawned) {
                sprites[0].drawFrame(g, 39, -1, x, y, 0);
            } else {
                sprites[0].drawFrame(g, 40, -1, x, y, 0);
            }
        }
        int[] bnd = this.extraBounds;
        sprites[0].getFrameRect(42, bnd);
        // The entry 42 icon sits borderSize left of the box.
        int posx = x - (borderSize + bnd[2]);
        int posy = depth + (hud_posx - bnd[3]) / 2;
        if (g != null) {
            sprites[0].drawFrame(g, 42, -1, posx, posy, 0);
        }
        int f5_posy = depth + hud_posx / 2;
        // The value's right edge is hudWidth left of the icon.
        int textX = posx - hudWidth;
        AnimatedSprite rowFont;
        StringBuffer buffer;
        if (!show_star) {
            rowFont = this.font;
            buffer = new StringBuffer();
        } else {
            rowFont = textFont;
            buffer = new StringBuffer();
        }
        rowFont.drawString(g, buffer.append("").append(bonus_d3).toString(), textX, f5_posy, 10);
        // The returned x is always measured with font even when textFont drew the value; for
        // example textX 100, value width 18 and borderSize 3 return 76.
        return textX - this.font.measureText(new StringBuffer().append("").append(bonus_d3).toString().toCharArray()) - margin;
    }

    /**
     * Draws wrapped text vertically centered. A part enclosed in `%` is shown
     * as single letters on letter tiles, one row per line; commas and spaces
     * in it are dropped.
     */
    private final void drawWrappedText(Graphics g, char[] chr, int x, int y) {
        AnimatedSprite spriteSmall = textFont;
        AnimatedSprite spriteBig = labelFont;
        AnimatedSprite spriteLetters = sprites[6];
        char[][] args = new char[3][1];
        args[0][0] = '%';
        args[1][0] = '%';
        args[2][0] = '\n';
        String s = new String(AnimatedSprite.formatArgs(chr, args));

        int j = s.indexOf('%');
        int[] bnd = bounds;

        // Returns without drawing when the letter-tile part is not at the start and the tile sheet
        // is missing.
        if (j > 0 && spriteLetters == null) {
            return;
        }

        String letters = null;
        char[][] a1 = null;
        char[][] a2 = null;

        if (j >= 0) {
            int j2 = s.indexOf('%', j + 1);
            // An unmatched '%' draws nothing.
            if (j2 < 0) {
                return;
            }
            letters = s.substring(j + 1, j2);
            if (j > 0) {
                a1 = AnimatedSprite.wrapText(spriteSmall, s.substring(0, j).toCharArray(),
                        width - 2 * borderSize);
            }
            if (j2 < s.length()) {
                a2 = AnimatedSprite.wrapText(spriteSmall, s.substring(j2 + 1).toCharArray(),
                        width - 2 * borderSize);
            }
            // Each newline in the tile part after its first character reserves another tile row,
            // moving the start up by that row's height.
            int j1 = -1;
            spriteLetters.getFrameRect(1, bnd);
            while (j1 < letters.length()) {
                j1 = letters.indexOf('\n', j1 + 1);
                if (j1 <= 0) {
                    break;
                }
                y -= spacing + spriteBig.getFirstValue() + bnd[3];
            }
            // Commas and spaces are removed only after the rows are counted, so they take no tile.
            while (true) {
                int k = letters.indexOf(',');
                if (k < 0) {
                    break;
                }
                letters = letters.substring(0, k) + letters.substring(k + 1);
            }
            while (true) {
                int k = letters.indexOf(' ');
                if (k < 0) {
                    break;
                }
                letters = letters.substring(0, k) + letters.substring(k + 1);
            }
        } else {
            a1 = AnimatedSprite.wrapText(spriteSmall, s.toCharArray(),
                    width - 2 * borderSize);
        }

        // y comes in as the available height; content heights are subtracted and the rest halved,
        // which gives the top that centers the block. For example y 300 with 180 of content starts
        // at 60.
        if (a1 != null) {
            y -= (spriteSmall.getFirstValue() + hudHeight) * a1.length;
        }
        if (j >= 0) {
            y -= spacing;
        }
        if (a2 != null) {
            // After the tiles, two big-font heights and one spacing are reserved whatever the
            // number of tile rows.
            y = y - (spriteBig.getFirstValue() + spriteBig.getFirstValue()) - spacing
                    - (spriteSmall.getFirstValue() + hudHeight) * a2.length;
        }

        y /= 2;
        if (a1 != null) {
            for (int i = 0; i < a1.length; i++) {
                spriteSmall.drawText(g, a1[i], x, y, 17);
                y += spriteSmall.getFirstValue() + hudHeight;
            }
            y += spacing;
        }

        if (j >= 0) {
            int j1 = -1;
            // Each pass takes the text up to the next newline as one row; j1 is that row's letter
            // count, or the remaining length on the last row.
            while (j1 != letters.length()) {
                if (j1 < letters.length()) {
                    letters = letters.substring(j1 + 1);
                    j1 = letters.indexOf('\n');
                    if (j1 < 0) {
                        j1 = letters.length();
                    }
                }
                // The row is centered on x; for example 4 letters with tile width 20 and
                // borderSize 2 step 22 apart, starting 33 left of x.
                int x1 = x - (j1 - 1) * (bnd[2] + borderSize) / 2;
                for (int i = 0; i < j1; i++) {
                    spriteBig.drawString(g, letters.substring(i, i + 1), x1, y, 17);
                    // Each tile is placed one big-font height below its letter's y.
                    spriteLetters.drawFrame(g, 1, -1, x1, y
                            + spriteBig.getFirstValue() + bnd[3], 0);
                    x1 += bnd[2] + borderSize;
                }
                y += spacing + spriteBig.getFirstValue() + bnd[3];
            }
        }

        if (a2 != null) {
            for (int i = 0; i < a2.length; i++) {
                spriteSmall.drawText(g, a2[i], x, y, 17);
                y += spriteSmall.getFirstValue() + hudHeight;
            }
        }
    }

    /**
     * Draws a rounded framed panel filled with a repeated tile.
     *
     * @param g graphics context
     * @param x origin x
     * @param y origin y
     * @param w frame width
     * @param h frame height
     * @return frame inset
     */
    public final int drawFramedBox(Graphics g, int x, int y, int w, int h) {
        int[] bnd = bounds;
        parent.sprites[0].getFrameRect(43, bnd);
        // The tiled fill is inset 2 pixels from the frame origin.
        int innerH = h - 2;
        // The clip is saved and narrowed so the tiles may overrun the inner area and are cut at
        // its edge.
        pushClip(g);
        int innerX = x + 2;
        int innerW = w - 2;
        int innerY = y + 2;
        g.clipRect(innerX, innerY, innerW, innerH);
        // The <= bounds draw one extra tile in each direction to cover a partial remainder; for
        // example innerW 50 and tile width 16 draw 4 tiles across 64 pixels.
        for (int i = 0; i <= innerH / bnd[3]; i++) {
            for (int j = 0; j <= innerW / bnd[2]; j++) {
                parent.sprites[0].drawFrame(g, 43, -1, innerX + j * bnd[2],
                        innerY + i * bnd[3], 0);
            }
        }
        popClip(g);

        // The corner radius scales with the screen through parent.scaleWidth.
        int r = parent.scaleWidth(10);
        g.setColor(9675250);
        for (int i = 0; i < 1; i++) {
            g.drawRoundRect(x + i, y + i, w - i, h - i, r, r);
        }

        g.setColor(11976694);
        g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, r, r);
        // The returned inset 2 matches the offset used for the fill.
        return 2;
    }

    /**
     * Draws a row of five star icons, the first {@code n} of them filled,
     * placed by the given anchor flags.
     */
    public final void drawStars(Graphics g, int n, int x,
                                int y, int anchor) {
        countFont.measureText("W".toCharArray());
        int[] bnd = bounds;
        sprites[0].getFrameRect(42, bnd);

        // The row is five icons wide, measured from the filled entry 42.
        int jx = 5 * bnd[2];
        // Anchor bits follow MIDP Graphics: 1 centers horizontally, 8 aligns right, 2 centers
        // vertically and 0x20 aligns to the bottom; otherwise x and y are the left and top.
        if ((anchor & 1) == 0) {
            if ((anchor & 8) != 0) {
                x -= jx;
            }
        } else {
            x -= jx / 2;
        }
        int sy = bnd[3];
        if ((anchor & 2) != 0) {
            y -= sy / 2;
        } else if ((anchor & 0x20) != 0) {
            y -= sy;
        }
        for (int i = 0; i < 5; i++) {
            // The first n icons use entry 42 and the rest entry 41, so n of zero or less draws all
            // five with 41 and n of five or more draws all with 42.
            if (i <= n - 1) {
                sprites[0].drawFrame(g, 42, -1, x + i
                        * bnd[2], y, 0);
            } else {
                sprites[0].drawFrame(g, 41, -1, x + i
                        * bnd[2], y, 0);
            }
        }
    }

    /**
     * Draws the soft-key bar with its key symbols at the bottom edge.
     *
     * @return drawn soft-key height, or zero when nothing is drawn
     */
    public final int drawSoftKeys(Graphics g, int x, int y, char[] softKey1, char[] softKey2) {
        // Nothing is drawn and zero is returned when both keys are null, unless the current index
        // is 6 or 8, in which case the empty bar is still drawn.
        if (softKey1 == null && softKey2 == null
                && getCurrentIndex() != 6
                && getCurrentIndex() != 8) {
            return 0;
        }
        int[] bnd = AnimatedSprite.newRect();
        sprites[0].getFrameRect(11, bnd);
        // The bar is centered horizontally and bottom-aligned, then shifted by x and y.
        int sx = width / 2 - bnd[2] / 2 + x;
        int sy = height - bnd[3] + y;
        sprites[0].drawFrame(g, 11, -1, sx, sy, 0);

        if (softKey1 != null) {
            // Key glyph entries start at 18 plus the symbol index and are placed at slot 20 of
            // entry 11 for the first key and slot 21 for the second.
            int glyph = 18 + AnimatedSprite.indexOfChars(softKey1);
            int[] softKeyArea = AnimatedSprite.newRect();
            sprites[0].readFrameRect(softKeyArea, 11, 20);
            if (glyph != -1) {
                int softKeyX = sx + softKeyArea[0];
                int softKeyY = sy + softKeyArea[1];
                sprites[0].drawFrame(g, glyph,
                        -1, softKeyX, softKeyY, 0);
            }
        }
        if (softKey2 != null) {
            int glyph = 18 + AnimatedSprite.indexOfChars(softKey2);
            int[] softKeyArea = AnimatedSprite.newRect();
            sprites[0].readFrameRect(softKeyArea, 11, 21);
            if (glyph != -1) {
                int softKeyX = sx + softKeyArea[0];
                int softKeyY = sy + softKeyArea[1];
                sprites[0].drawFrame(g, glyph,
                        -1, softKeyX, softKeyY, 0);
            }
        }
        // The bar height is returned whether or not a key glyph was painted.
        return bnd[3];
    }

    /**
     * Draws the left/right arrow hint graphic at the bottom edge.
     */
    public final void drawArrows(Graphics g, boolean show_arrow_l, boolean show_arrow_r, int disable_borders) {
        // Draws nothing unless at least one arrow is shown and disable_borders is nonzero.
        if (!(show_arrow_l || show_arrow_r) || disable_borders == 0) {
            return;
        }
        int[] bnd = bounds;
        sprites[0].getFrameRect(12, bnd);
        int sy = height - bnd[3];
        int sX = (width - bnd[2]) / 2;
        // Entry 12 is the base, and entries 14 and 13 are overlaid at the same origin for the
        // right and left arrows.
        sprites[0].drawFrame(g, 12, -1, sX, sy, 0);
        if (show_arrow_r) {
            sprites[0].drawFrame(g, 14, -1, sX, sy, 0);
        }
        if (show_arrow_l) {
            sprites[0].drawFrame(g, 13, -1, sX, sy, 0);
        }
    }

    /**
     * Searches the given range of codes for the smallest non-negative result
     * of the sprite owner's lookup.
     *
     * @return best code in the high 16 bits, its size in the low 16 bits
     */
    public final int searchGlyph(AnimatedSprite sprite, int min_best_code_,
                                 int max_best_code, boolean case_insensitive, short[] metadata_matches, int p) {
        int loop_start = min_best_code_;
        // 0xFFFF marks that no size was found yet; it also caps the usable size.
        int last_best = 0xFFFF;
        int size;
        int frame = sprite.getSubState();
        if (max_best_code != -1) {
            // Scans codes from min to max, skipping negative results; the strict comparison keeps
            // the earliest code among equal sizes, and loop_start stays at the minimum if nothing
            // is found.
            for (int i = loop_start; i <= max_best_code; i++) {
                int size_new = sprite.getTemplate().findMatch(
                        metadata_matches, frame, i, bounds, 0,
                        p);
                if (size_new < 0) {
                    continue;
                }
                if (last_best > size_new) {
                    last_best = size_new;
                    loop_start = i;
                }
            }
            size = last_best;
        } else {
            size = sprite.getTemplate().findMatch(
                    metadata_matches, frame, loop_start, bounds, 0,
                    p);
        }
        // A negative or never-set size reports 0; otherwise case_insensitive adds 1.
        if (size < 0 || size == 0xFFFF) {
            size = 0;
        } else if (case_insensitive) {
            size++;
        }

        // The code is packed above the size; for example code 5 with size 12 gives 0x5000C.
        size = loop_start << 16 | size;
        return size;
    }
    private int[] levelCounts;
    private boolean[] playerDone;
    private byte[][] dataBlocks;
    private String[] labelStrings;
    private long frameTime;
    private int[] hitCounts;
    private boolean busy;
    private boolean capsLock;
    private int[] buffer;
    private boolean active2;
    private int currentAnim;
    private int avatarId;
    /**
     * One-shot debug command consumed by run(). -1 means none, 0 and 1 toggle readouts, and any
     * other value indexes a code string in pendingEvents.
     */
    private int awaitCount;
    public int bonusC;
    public int bonusLevel;
    public int bonusD;
    public int bonusE;
    public boolean fading;
    public boolean exiting;
    public int rowBytes2;
    public boolean bossPhase2;
    public short[] cpTable;
    public int frameDelta;
    public char[] bossChars;
    public int lastIndex3;

    /**
     * Stops the player in a slot only if it is in state 400, which is Player.STARTED. With reset
     * false, its media time is stored through accessGameVar(6, slot, …) and playerDone is set so
     * the slot can be resumed later. With reset true, the stored time is zeroed and the done flag
     * is cleared.
     */
    private void stopPlayer(int slot, boolean reset) {
        Player player = findPlayer(slot);
        if (player != null) {
            int pidx = findPlayerIndex(player, false);
            if (player.getState() == 400) {
                if (!reset) {
                    // The media time must be read before realizePlayer(player, 16) runs, because
                    // that call comes next and may change it.
                    accessGameVar(6, slot, player.getMediaTime());
                }
                realizePlayer(player, 16);
                if (reset) {
                    accessGameVar(6, slot, 0L);
                    playerDone[pidx] = false;
                } else {
                    playerDone[pidx] = true;
                }
            }
        }
    }

    /**
     * Plays a sound only while flag 1 is set, and holds lock so the slot arrays change together.
     * The first slot that is empty, not started, or started at a lower priority wins. For example,
     * with slots [started priority 5, started priority 2] and priority 3, slot 1 is taken. An
     * equal priority never replaces a sound, and if no slot qualifies the request is dropped.
     */
    public final void playSound(int sound, int priority) {
        if (hasFlagSet(1)) {
            synchronized (lock) {
                if (isValidIndex(sound)) {
                    // find slot
                    int slot = -1;
                    for (int i = 0; i < players.length && slot == -1; i++) {
                        if (players[i] == null) {
                            slot = i;
                        } else if (players[i].getState() == 400) {
                            if (levelCounts[i] < priority) {
                                slot = i;
                            }
                        } else {
                            slot = i;
                        }
                    }
                    Player p = null;
                    // A missing data block leaves the chosen slot untouched, and nothing plays.
                    if (slot != -1 && dataBlocks[sound] != null) {
                        if (players[slot] != null) {
                            // The old player, found by its sound id, is stopped with reset so that
                            // its saved media time and done flag do not carry over to the new
                            // sound, and is then released.
                            stopPlayer(indexCache[slot], true);
                            realizePlayer(players[slot], 12);
                        }
                        levelCounts[slot] = priority;
                        indexCache[slot] = sound;
                        Player created;
                        try {
                            // The player is built from the in-memory bytes, with
                            // labelStrings[sound] as the content type. Any failure stores null, so
                            // the slot counts as free on the next search.
                            created = Manager.createPlayer(
                                    new ByteArrayInputStream(dataBlocks[sound]),
                                    labelStrings[sound]);
                            realizePlayer(created, 1);
                        } catch (Exception e) {
                            created = null;
                        }
                        players[slot] = created;
                        p = players[slot];
                    }
                    if (p != null) {
                        try {
                            realizePlayer(p, 2);
                            // hitCounts gives the loop count for each sound. Errors while starting
                            // are swallowed, so a failed sound just stays silent.
                            p.setLoopCount(hitCounts[sound]);
                            p.start();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    public final void run() {
        int fpsFrames = 0;
        // Buffers are allocated before the first tick; elapsedTicks starts the 80 ms pacing and
        // fpsLastTime starts the one-second rate window.
        allocBuffers();
        elapsedTicks = System.currentTimeMillis();
        long fpsLastTime = System.currentTimeMillis();
        while (this.running) {
            // A pending debug command is applied once and then cleared to -1 at the end of this
            // block. An empty "#6736" branch consumes that code with no effect.
            if (awaitCount != -1) {
                if (awaitCount != 0) {
                    if (awaitCount != 1) {
                        String key = (String) pendingEvents.elementAt(awaitCount);
                        if (key.equals("#3000")) {
                            bossChars = null;
                            saveSlotA(-1);
                        } else if (key.equals("#6736")) {
                        } else if (key.equals("#3484")) {
                            stageCleared = true;
                        } else if (key.equals("#3855")) {
                            fading = !fading;
                        } else if (key.equals("#3468")) {
                            exiting = !exiting;
                        } else if (key.equals("#2552")) {
                            rank = 6;
                        } else if (key.equals("#2557")) {
                            bonusLevel = 11;
                        } else if (key.equals("#2559")) {
                            for (int f = 1; f < 5; ++f) {
                                counters[f] = 100;
                            }
                            chestOpened = 4;
                        }
                    } else {
                        // toggles the memory readouts in slots 1 and 2
                        textLines[2] = textLines[1] = textLines[2]
                                != null ? null
                                : "N/A".toCharArray();
                    }
                } else {
                    // toggles the frame counter in slot 0
                    textLines[0] = textLines[0] != null
                            ? null : "N/A".toCharArray();
                }
                awaitCount = -1;
            }
            // Under bufferLock, the raw states are copied to inputBytes first and then aged.
            // Values 3 and 7 drop to 0, and any other non-zero value gets bit 4 set, so 1 becomes
            // 5 while 5 stays 5. The game thus sees this frame's snapshot while the stored state
            // records that a key was already seen.
            synchronized (this.bufferLock) {
                System.arraycopy(keyStates, 0, inputBytes, 0, 23);
                int ki = 0;
                while (ki < 23) {
                    if (keyStates[ki] == 7 || keyStates[ki] == 3) {
                        keyStates[ki] = 0;
                    } else if (keyStates[ki] != 0) {
                        keyStates[ki] = (byte) (keyStates[ki] | 4);
                    }
                    ++ki;
                }
            }
            // One fixed 80 ms step. serviceRepaints blocks until the paint completes, so drawing
            // never overlaps the next update.
            updateGame(80);
            repaint();
            serviceRepaints();
            ++avatarId;
            // Pause handshake. In state 1, the loop marks everything seen, sets state 2 and runs
            // checkPhase, then waits on frameLock until notified. State 3 does the same work
            // without waiting and returns to 0. Both then call update() with frameTime and the
            // time elapsed since it, reset frameTime to -1 and resume players.
            synchronized (frameLock) {
                ++fpsFrames;
                if (state == 1) {
                    markAllSeen();
                    this.state = 2;
                    checkPhase();
                    try {
                        frameLock.wait();
                    } catch (Exception ignored) {
                    }
                    update(frameTime,
                            System.currentTimeMillis() - frameTime);
                    frameTime = -1L;
                    resumePlayers();
                } else if (state == 3) {
                    markAllSeen();
                    checkPhase();
                    update(frameTime,
                            System.currentTimeMillis() - frameTime);
                    frameTime = -1L;
                    resumePlayers();
                    state = 0;
                }
            }
            // Sleeps until 80 ms have passed since the last tick, sleeping again if a sleep
            // returns early. The first check sleeps at least 1 ms even when the frame ran late, so
            // the thread always yields once. For example, 30 ms of work gives a 50 ms sleep, and
            // then the loop breaks.
            boolean firstCheck = true;
            long nowTs;
            while (true) {
                nowTs = System.currentTimeMillis();
                int delay = (int) (80L - (nowTs - elapsedTicks));
                if (firstCheck) {
                    delay = Math.max(1, delay);
                    firstCheck = false;
                }
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (Exception ignored) {
                    }
                } else {
                    break;
                }
            }
            elapsedTicks = nowTs;
            char[][] dbgTexts = textLines;
            long fpsElapsed = elapsedTicks - fpsLastTime;
            // Once more than one second has passed, the frame count is published if readout 0 is
            // shown, and the window restarts at this tick.
            if (fpsElapsed > 1000L) {
                if (dbgTexts[0] != null) {
                    dbgTexts[0] = Integer.toString(fpsFrames).toCharArray();
                }
                fpsFrames = 0;
                fpsLastTime = elapsedTicks;
            }
            if (dbgTexts[2] != null) {
                dbgTexts[2] = Integer.toString(
                        (int) Runtime.getRuntime().totalMemory()).toCharArray();
                dbgTexts[1] = Integer.toString(
                        (int) Runtime.getRuntime().freeMemory()).toCharArray();
            }
        }
        // On exit both records are written, and the MIDlet is destroyed only if BaseMidlet has an
        // instance.
        saveSlotA(-1);
        saveSlotB(-1);
        if (BaseMidlet.getInstance() != null) {
            ((MIDlet) BaseMidlet.getInstance()).notifyDestroyed();
        }
    }

    /**
     * Writes the settings record "b" when slot is at most 4 and settingsLoaded is set. It writes flag 2,
     * musicOn, flag 1, levelIndex, AnimatedSprite.getSelectedIndex() and finished, in that order, which any reader
     * must match. Any exception makes it return false, and the stream is always closed.
     */
    public final boolean saveSlotB(int slot) {
        boolean result = false;
        if (slot <= 4 && this.settingsLoaded) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeBoolean(hasFlagSet(2));
                dos.writeBoolean(musicOn);
                dos.writeBoolean(hasFlagSet(1));
                dos.writeInt(levelIndex);
                dos.writeInt(AnimatedSprite.getSelectedIndex());
                dos.writeBoolean(tutorialEnabled);
                if (true) {
                    dos.flush();
                    result = saveRecord(bos.toByteArray(), "b");
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    dos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Writes the progress record "a" when slot is at most 4 and progressLoaded is set. It writes a fixed
     * sequence of booleans, ints and UTF strings, and returns false on any exception.
     */
    public final boolean saveSlotA(int slot) {
        boolean result = false;
        if (slot <= 4 && this.progressLoaded) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeBoolean(savedFlag);
                dos.writeInt(savedVersion);
                dos.writeInt(bonusLevel);
                dos.writeInt(currentLevel);
                dos.writeInt(cellSize);
                dos.writeInt(score);
                dos.writeInt(rank);
                dos.writeInt(bonusA);
                dos.writeInt(bonusB);
                dos.writeInt(bonusC);
                dos.writeInt(bonusD);
                dos.writeInt(bonusE);
                dos.writeInt(recordTime);
                dos.writeInt(recordBonus);
                dos.writeInt(bonusCount);
                dos.writeUTF(new String(labelChars));
                // The name/score table is written with its length first. Each name comes from
                // highScoreNames at the same index as its cellIndices entry, and a null
                // cellIndices writes a count of 0.
                int scoreLen = cellIndices != null
                        ? cellIndices.length : 0;
                dos.writeInt(scoreLen);
                for (int sb = 0; sb < scoreLen; ++sb) {
                    dos.writeUTF(new String(highScoreNames[sb]));
                    dos.writeInt(cellIndices[sb]);
                }
                dos.writeUTF(new String(getName(false)));
                dos.writeInt(currentState);
                // After the table come exactly 10 savedState entries, then 3 pairs of getValue(p)
                // and animSteps[p].
                int p = 0;
                while (p < 10) {
                    dos.writeInt(savedState[p]);
                    ++p;
                }
                p = 0;
                while (p < 3) {
                    dos.writeInt(getValue(p));
                    dos.writeShort(animSteps[p]);
                    ++p;
                }
                dos.writeBoolean(finaleShown);
                if (true) {
                    dos.flush();
                    result = saveRecord(bos.toByteArray(), "a");
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    dos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Sets armorValue to a total, or to -1 when there is none. A score above the stored value for
     * the current cell replaces it, saves record "a" and sums the three values. Without a pending
     * upgrade, the sum is recomputed with the live score in the current cell, and it is kept only
     * if it reaches some cellIndices entry. For example, values [100, 200, 50] with cell 1 and
     * score 300 give 450, which becomes -1 if every threshold is higher.
     */
    private void computeTotal() {
        this.entrySlot = -1;
        if (score > getValue(getCellIndex())) {
            this.entrySlot = 0;
            setValue(getCellIndex(), score);
            saveSlotA(-1);
            for (int level = 0; level < 3; ++level) {
                this.entrySlot += getValue(level);
            }
        } else if (currentState != -1) {
            this.entrySlot = currentState;
        }
        if (!hasPendingUpgrade()) {
            this.entrySlot = 0;
            boolean qualifies = false;
            for (int i = 0; i < 3; ++i) {
                this.entrySlot += i != getCellIndex()
                        ? getValue(i) : score;
            }
            for (int i = 0; i < cellIndices.length && !qualifies;
                 ++i) {
                if (entrySlot >= cellIndices[i]) {
                    qualifies = true;
                }
            }
            if (!qualifies) {
                this.entrySlot = -1;
            }
        }
    }

    /**
     * Resets to a fresh profile. The 9-entry name table and score table are created first, then nine
     * default name/score pairs are inserted in descending score order through addSortedKey.
     * Counters, the three per-cell values and animSteps are cleared, and finished starts as true.
     */
    public final void initGame() {
        highScoreNames = new char[9][];
        setPath(new int[9]);
        addSortedKey("ACE".toCharArray(), 1125000);
        addSortedKey("BOX".toCharArray(), 1080000);
        addSortedKey("CUBE".toCharArray(), 1050000);
        addSortedKey("DOTS".toCharArray(), 975000);
        addSortedKey("ELF".toCharArray(), 900000);
        addSortedKey("FOX".toCharArray(), 825000);
        addSortedKey("GEMS".toCharArray(), 555000);
        addSortedKey("HUB".toCharArray(), 345000);
        addSortedKey("IVYS".toCharArray(), 150000);
        labelChars = new char[0];
        currentState = -1;
        lastIndex3 = -1;
        resetSelection();
        savedVersion = 0;
        bonusLevel = 0;
        currentLevel = -1;
        cellSize = 0;
        rank = -1;
        int p = 0;
        while (p < 3) {
            setValue(p, 0);
            animSteps[p] = 0;
            ++p;
        }
        setFlag2(false);
        musicOn = false;
        setFlag1(false);
        levelIndex = 0;
        tutorialEnabled = true;
        finaleShown = false;
    }

    /**
     * Acts only when activeState is non-zero and focusSprite.advanceFrames() returns true, and
     * branches on the sprite's delay value. For delays 16–19 and 20–23, searchGlyph returns a
     * packed int whose high 16 bits are the target for moveTo and whose low 16 bits are the frame
     * offset. For example, 0x00050003 becomes setMotion(5, 1, 3, true).
     */
    private final void handleInput() {
        if (activeState != 0 && this.focusSprite.advanceFrames()) {
            int fd = this.focusSprite.getTimer();
            if (fd == 16 || fd == 17 || fd == 18
                    || fd == 19) {
                final int found = searchGlyph(this.focusSprite, 2, -1, true, this
                        .laneIds, 1);
                this.focusSprite.setMotion(found >> 16, 1, found & 0xffff, true);
            } else if (fd == 20 || fd == 21 || fd == 22
                    || fd == 23) {
                final int found = searchGlyph(this.focusSprite, 3, -1, true, this
                        .laneIds, 1);
                this.focusSprite.setMotion(found >> 16, 1, found & 0xffff, true);
            } else if (fd == 15) {
                this.focusSprite.setMotion(0, 1, 0, true);
            } else if (fd == 12) {
                this.setMenuState(2);
            } else if (fd == 13) {
                this.initState();
                this.setMenuState(1);
            } else if (fd == 5) {
                this.setOverlay(0);
            } else if (fd == 4) {
                this.setOverlay(6);
            } else if (fd == 11) {
                this.setOverlay(0);
            }
        }
    }

    /**
     * Picks an animation number from kind and aimTarget. If comboCount is -1 and the aim is one of
     * the simple cases, a plain animation is used. Otherwise the choice is marked holding and
     * reverse is forced off. An aimTarget outside 0..6 leaves desired at -1, so nothing changes.
     */
    private void setAnimation(int kind, boolean reverse, boolean check) {
        int phase = -1;
        boolean holding = false;
        int desired = -1;
        switch (kind) {
            case 0:
                if (comboCount == -1
                        && (this.aimTarget == 2 || this.aimTarget == 0)) {
                    if (this.aimTarget == 2) {
                        desired = 2;
                        break;
                    }
                    desired = 1;
                    break;
                }
                holding = true;
                reverse = false;
                if (this.aimTarget == 0) {
                    desired = 4;
                }
                if (this.aimTarget == 1) {
                    desired = 5;
                }
                if (this.aimTarget == 2) {
                    desired = 6;
                }
                if (this.aimTarget == 3) {
                    desired = 7;
                }
                if (this.aimTarget == 4) {
                    desired = 8;
                }
                if (this.aimTarget == 5) {
                    desired = 3;
                }
                if (this.aimTarget == 6) {
                    desired = 9;
                }
                break;
            case 1:
                if (comboCount == -1
                        && (this.aimTarget == 2 || this.aimTarget == 0)) {
                    if (this.aimTarget == 2) {
                        desired = 10;
                        break;
                    }
                    desired = 10;
                    break;
                }
                reverse = false;
                holding = true;
                if (this.aimTarget == 0) {
                    phase = 13;
                    desired = 11;
                }
                if (this.aimTarget == 1) {
                    desired = 14;
                }
                if (this.aimTarget == 2) {
                    phase = 17;
                    desired = 15;
                }
                if (this.aimTarget == 3) {
                    desired = 18;
                }
                if (this.aimTarget == 4) {
                    desired = 18;
                }
                if (this.aimTarget == 5) {
                    desired = 22;
                    phase = 24;
                }
                if (this.aimTarget == 6) {
                    phase = 21;
                    desired = 19;
                }
                break;
            case 2:
            case 3:
                if (comboCount == -1 && this.aimTarget == 2) {
                    desired = 38;
                    break;
                }
                reverse = false;
                holding = true;
                if (this.aimTarget == 0) {
                    desired = 30;
                }
                if (this.aimTarget == 1) {
                    desired = 31;
                }
                if (this.aimTarget == 2) {
                    desired = 32;
                }
                if (this.aimTarget == 3) {
                    desired = 33;
                }
                if (this.aimTarget == 4) {
                    desired = 34;
                }
                if (this.aimTarget == 5) {
                    desired = 35;
                    phase = 36;
                }
                if (this.aimTarget == 6) {
                    desired = 37;
                }
                break;
            // Kind 4 reaches 26 without holding only when comboCount is -1 and aimTarget is 2.
            // Otherwise it is held, and aims 5 and 6 or bossPhase2 pick 25, 29 or 28 first.
            case 4:
                if (comboCount != -1 || this.aimTarget != 2) {
                    holding = true;
                    reverse = false;
                    if (this.aimTarget == 5) {
                        desired = 25;
                        break;
                    }
                    if (this.aimTarget == 6) {
                        desired = 29;
                        break;
                    }
                    if (this.bossPhase2) {
                        desired = 28;
                        break;
                    }
                }
                desired = 26;
                break;
            case 5:
                desired = 27;
                break;
            default:
                break;
        }
        // A switch happens only if the animation differs and no held one is running. busy takes
        // the new holding value and nothing here clears it, so a held animation blocks later
        // changes until busy is reset.
        if (desired >= 0 && desired != this.currentAnim && !this.busy) {
            this.currentAnim = desired;
            this.busy = holding;
            int frameOffset = 0;
            // Kinds 1–3 look the choice up in cpTable, with phase passed as a second key. The
            // result is split like in handleInput: the high half is the animation and the low half
            // is the start frame. Other kinds start at frame 0.
            if (kind == 1 || kind == 2 || kind == 3) {
                final int found = searchGlyph(this.playerSprite, desired, phase, check,
                        this.cpTable, 0);
                frameOffset = found & 0xFFFF;
                desired = found >> 16;
            }
            this.playerSprite.setMotion(desired, reverse ? 1 : 0, frameOffset, true);
        }
    }

    /**
     * Refills tileBuffer so that row n shows columns bandEnd to bandEnd + rowBytes - 1. Unless
     * instant, targets from bandEnd to bandEnd + 7 are ignored. For example, with bandEnd 100, 105
     * does nothing, 108 gives step 8 and 99 gives step -1. A step that is zero or negative
     * repaints whole rows.
     */
    public final void scrollRows(final int scrollTarget, boolean instant) {
        if (instant || this.bandEnd + 8 <= scrollTarget || this.bandEnd > scrollTarget) {
            int scrollStep;
            if (!instant) {
                scrollStep = scrollTarget - this.bandEnd;
            } else {
                scrollStep = 0;
            }
            this.bandEnd = scrollTarget;
            for (int n = 0; n < this.rowBytes2; ++n) {
                final int headerBase = this.tileIndex[n];
                final short headerEnd = this.tileIndex[n + 1];
                final int bufferBase = n * this.rowBytes;
                int j = 0;
                int lastFilledByte = 0;
                // On a forward step, the still-valid bytes are shifted left, and filling starts at
                // rowBytes - scrollStep, so only the newly exposed columns are decoded.
                if (scrollStep > 0) {
                    j = this.rowBytes - scrollStep;
                    System.arraycopy(this.tileBuffer, bufferBase + scrollStep,
                            this.tileBuffer, bufferBase,
                            this.rowBytes - scrollStep);
                }
                // lastFilledByte is the end column of each run. Runs ending at or before the first
                // column to fill are skipped. A run fills while j + bandEnd is below its end and
                // then moves to the next run, and the row stops once j reaches rowBytes. For
                // example, with rowBytes 4 and bandEnd 0, runs (A,2) and (B,5) give A A B B.
                final int visibleEdge = j + this.bandEnd;
                outer:
                for (int pos = headerBase; pos < headerEnd; pos += 2) {
                    lastFilledByte += (this.collision[pos + 1] & 0xFF);
                    if (visibleEdge < lastFilledByte) {
                        final byte fillByte = this.collision[pos];
                        while (j != this.rowBytes) {
                            if (j + this.bandEnd >= lastFilledByte) {
                                continue outer;
                            }
                            this.tileBuffer[bufferBase + j] = fillByte;
                            ++j;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs after each pause or resume. It restarts players first, then requests a redraw for
     * screen indices 9–11. On screen 6 with actionCode 3 or 5, or actionCode 1 with anchorY 0, it
     * keeps actionCode in cameraZoom and pushes screen 14.
     */
    public final void checkPhase() {
        restartPlayers();
        int currentIndex = getCurrentIndex();
        if (currentIndex == 10 || currentIndex == 9
                || currentIndex == 11) {
            openPause(true);
        } else if (currentIndex == 6
                && (this.actionCode == 3 || this.actionCode == 5
                || (this.actionCode == 1 && this.anchorY == 0
                && this.anchorY != 1))) {
            this.cameraZoom = this.actionCode;
            pushScreen(14, true);
        }
    }

    /**
     * Only in inputMode 2: action 33 resets item 34 and action 34 resets item 33, so the pair
     * works as a toggle. Other actions are ignored.
     */
    private final void handleMode() {
        if (this.inputMode == 2) {
            int keep;
            if (this.actionCode == 33) {
                keep = 34;
            } else if (this.actionCode == 34) {
                keep = 33;
            } else {
                return;
            }
            resetItem(keep);
        }
    }

    /**
     * Marks the five trackers as unset with -1. parent must be non-null, because fadeOutPending
     * copies the negation of its finished flag.
     */
    public final void resetSelection() {
        this.levelEndType = -1;
        this.animOffset = -1;
        this.animBase = -1;
        this.endMode = -1;
        this.eventCounter = -1;
        this.fadeOutPending = !this.parent.finished;
    }

    /**
     * Each call flips active2, so only every second call does work. That call moves the stat for
     * buffer[count] back by 2 from its base, then advances count up to 5 and moves the new entry's
     * stat 2 above its base. The base is objectData[id * 8 + 2], so id 3 reads entry 26. Errors
     * on the advanced entry are swallowed.
     */
    public final void stepPath() {
        if (this.active2) {
            if (this.count >= 0) {
                this.setStat(this.buffer[this.count],
                        this.objectData[this.buffer[this.count] * 8 + 2] - 2);
            }
            if (this.count < 5) {
                ++this.count;
                try {
                    this.setStat(this.buffer[this.count],
                            this.objectData[this.buffer[this.count] * 8 + 2]
                                    + 2);
                } catch (Exception ex) {
                }
            }
            this.active2 = false;
        } else {
            this.active2 = true;
        }
    }

    /**
     * Spawns the effect for aiMode2 when baseSprite.validatedArray fills bounds for the given
     * frame and key. Positions add bounds shifted by 12 to bossX and bossY, putting whole
     * units into the 12-bit fraction scale. In mode 0, animTick % 3 cycles the key 55–57 and the
     * speed value 8041, 6433, 4825.
     */
    public final void updateEnemies() {
        if (this.aiMode2 == 0) {
            final int scanId = this.animTick % 3;
            if (this.baseSprite.readFrameRect(this.bounds, 27, 55 + scanId) != null) {
                this.parent.spawnEffect(24, this.bossX + (this.bounds[0] << 12), this.bossY
                        + (this.bounds[1] << 12), 8041 - scanId * 1608, toTwelfths(24576),
                        0, 0, this.getTableA(30 + this.levelIndex));
            }
        } else if (this.aiMode2 == 1) {
            if (this.baseSprite.readFrameRect(this.bounds, 35, 52) != null) {
                this.parent.spawnEffect(25, this.bossX + (this.bounds[0] << 12), this.bossY
                        + (this.bounds[1] << 12), 19300, 0, 0, 0, this.getTableA(30 + this.levelIndex));
            }
        } else if (this.aiMode2 == 2) {
            // Mode 2 needs two points from the current frame of buttonWidgets[2], and skips frames
            // equal to dangerTimer. It follows the slope between the points down to frameDelta and
            // clamps x to 0 through ((mapWidth - 1) * 12) << 12, which is 442368 for a width of
            // 10. findLineEnd then supplies the y for the effect.
            final int frameIndex = this.markers[2].getSubState();
            if (this.dangerTimer != frameIndex
                    && this.baseSprite.readFrameRect(this.bounds, frameIndex, 53) != null
                    && this.baseSprite.readFrameRect(this.extraBounds, frameIndex, 54) != null) {
                final int baseY = this.bossY + (this.extraBounds[1] << 12);
                int hitX = this.bossX + ((this.frameDelta - baseY) * (this.bounds[0] - this.extraBounds[0])
                        / (this.bounds[1] - this.extraBounds[1]));
                hitX = Math.max(hitX, 0);
                hitX = Math.min(hitX, (this.parent.parent.mapWidth - 1) * 12 << 12);
                final int lineEnd = this.parent.findLineEnd(hitX, 0);
                this.parent.spawnEffect(26, hitX, lineEnd, 0, 0, 0, 0,
                        this.getTableA(36 + this.levelIndex));
            }
        }
    }
  private int stateValue;
  private int[] slotValues;
  private long lastTime;
  private Object lockObject;
  private int[] intArray;
  private int currentX3;
  private int cameraX1;
  private int cameraX3;
  public int killCount;
  public int stateParam;
  public int stageProgress;
  public int timeBonus;
  public int gradientStep;
  public AnimatedSprite[] extraBlocks;
  public short[] moveX;
  public int selectedSlot;
  public int slotOffset;
  public boolean transitionActive;
  public boolean transitionDone;
  public int pathStep;
  public long endTime;
  public boolean timing;
  public AnimatedSprite[] menuBlocks;
  public int color1;
  public int color2;
  public int color3;
  public int color4;
  public boolean highlighted;
  public int cheatIndex;
  public char[] defaultText;

  public GameScreen(boolean flag1, boolean flag2) {
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
       false, false, false, false, false, false, false, false);
    this.stagePacks = new AnimatedSprite[35];
    this.musicOn = false;
    this.slotValues = new int[3];
    this.currentLevel = -1;
    this.bonusCount = 0;
    this.recordBonus = 0;
    this.comboCount = 0;
    this.hitCount = 0;
    this.killCount = 0;
    this.itemCount = 0;
    this.bonusPoints = 0;
    this.timeBonus = 0;
    this.lifeBonus = 0;
    this.stageBonus = 0;
    this.moveX = new short[3];
    this.selectedSlot = -1;
    this.slotOffset = 0;
    this.healthMax = -1;
    this.transitionActive = false;
    this.transitionDone = false;
    this.startTime = 0L;
    this.endTime = 0L;
    this.timing = false;
    this.elapsed = 0L;
    this.gradientStep = -1;
    this.counters = new int[14];
    this.buttonRects = new int[16][];
    // Step 37 finds button k in pack 30 as the cell of module buttonFrames[k] (modules 0 and 1
    // are the two rows); touchSlots keeps one slot per button.
    this.buttonFrames = new short[] {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
    this.touchSlots = new int[16];
    short[] hudStart = this.parseShortArray(264,
      SHORT_TABLES);
    this.colorTable = new int[hudStart.length];
    for (int i = 0; i < hudStart.length; i++) this.colorTable[i] = hudStart[i];
    this.intTable = new int[11];
    this.airTime = -1;
    this.activeSlot = -1;
    this.bonus = true;
    this.counts = new int[3];
    this.intArray = new int[]{};
    this.currentX3 = -1;
    this.active2 = true;
  }

  public final void resetStage() {
    resetCursor();
    stageProgress = 0;
    comboCount = 0;
    hitCount = 0;
    killCount = 0;
    itemCount = 0;
    bonusPoints = 0;
    timeBonus = 0;
    lifeBonus = 0;
    stageBonus = 0;
    stageCleared = false;
  }

  public final void resetOffsets() {
    offsetX = 0;
    offsetY = 0;
  }

  /** A prisoner was freed. */
  public final void incrementTick() {
    stageEnemiesDefeated++;
  }

  public final int getX1() {
    // bannerTime (player y) is fixed point with 12 fractional bits
    return bannerTime + (-16 << 12);
  }

  public final int getAnimFrame() {
    return animFrames[menuIndex * 7 + 1];
  }

  public final int getAnimRow() {
    int index = menuIndex * 7 + 0;
    return animFrames[index];
  }

  public final int getProgressPercent() {
    return ammoCurrent * 8 / ammoMax;
  }

  public final int getX2() {
    return cameraX4 + 0;
  }

  public final int getCellOffsetX() {
    return deathCount % 4;
  }

  public final int getCellIndex() {
    return deathCount / 4;
  }

  public static void loadText(int index) {
    AnimatedSprite.loadStrings(index, "/text_.utf8");
  }

  public static void vibrate(int time) {
    Display.getDisplay(BaseMidlet.getInstance()).vibrate(time);
  }

  public final void enterCountState(int value) {
    stateParam = value;
    setState(30);
  }

  public final void onLookupFailed(int value) {
    resetItem(41);
  }

  public final void onScoreSubmitFailed(int value) {
    resetItem(40);
  }

  public final void onRecommendFailed(int value) {
    resetItem(46);
  }

  public final void onLoadFailed(int value) {
    resetItem(52);
  }

  public final void onNicknameFailed(int value, int value2) {
    if (value2 != -40) {
      resetItem(36);
      bossDefeated = true;
      return;
    }
    resetItem(32);
  }

  public final void onNicknameReady(int id, String message) {
    bossChars = message.toCharArray();
    saveSlotB(-1);
    saveSlotA(-1);
    resetItem(31);
  }

  public final void onTextPairOk(int id, String title, String prompt) {
    bossChars = nameChars;
    saveSlotB(-1);
    saveSlotA(-1);
    dialogChars = prompt.toCharArray();
    resetItem(37);
    bossDefeated = false;
  }

  public final void setPath(int[] path) {
    this.cellIndices = path;
    pathIndex = 0;
    pathStep = 0;
  }

  public final void addSmallRect(int x, int y, int value1, int value2) {
    addRect(x, y, 12, 12, value1, value2, -16);
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
    this(false, false, false, false, false, false, false, false, false, false, false);
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
                    boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
                    boolean flag13) {
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    menuLabels = new String[]{"/musicStageSelect.mid", "/ding.mid", "/musicStage1.mid", "/musicStage2.mid",
      "/musicStage3.mid", "", "/musicBossLevel.mid", "/musicStageClear.mid", "/ding.mid", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
  }

  public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
    this(false, false, false, false, false);
    byte[][] buffers = {};
  }
    public int stepCount;
    public AnimatedSprite[] entities;
    public int flagA;
    public int flagC;
    public int flagD;

    // ---- constructors ----

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.gameMode = 0;
        this.deathCount = 0;
        this.cameraX3 = 0;
        this.bufferStart = 0;
        this.bandStart = -1;
        short[][] ss = new short[][]{parseShortArray(35, SHORT_TABLES),parseShortArray(25, SHORT_TABLES),parseShortArray(30, SHORT_TABLES),parseShortArray(25, SHORT_TABLES)};
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.awaitCount = -1;
        this.cursorA = 0;
        this.pendingEvents = new Vector();
        this.textLines = new char[3][];
        this.allocBuffers();
        this.addLine("");
        this.addLine("");
        this.running = true;
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.frameLock = new byte[0];
        this.frameTime = (long)-1;
        this.state = 0;
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27, boolean flag28) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27, boolean flag28, boolean flag29, boolean flag30, boolean flag31, boolean flag32, boolean flag33, boolean flag34) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.width = ((Displayable)this).getWidth();
        this.height = ((Displayable)this).getHeight();
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21, boolean flag22, boolean flag23, boolean flag24, boolean flag25, boolean flag26, boolean flag27, boolean flag28, boolean flag29) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3) {
        this(false);
        this.exitRequested = true;
        this.sprites = new AnimatedSprite[8];
        this.anchorX = -1;
    }

    public GameScreen(boolean flag1) {
        this(false, false);
    }

    // ---- methods ----

    public final void setFlag1(boolean on) {
        setFlagsAndVibrate(1, on);
    }

    public final void setFlag2(boolean on) {
        setFlagsAndVibrate(2, on);
    }

    public final void resetItem(int i) {
        selectOption(i, false);
    }

    public final void refreshItem(int i) {
        handleSlotEvent(i, true);
    }

    public final void keyReleased(int code) {
        this.setKeyState(code, 2);
    }

    public final void clearSlot(int i) {
        this.hintShown[i] = 1;
    }

    public final void setValue(int i, int v) {
        this.counts[i] = v;
    }

    public final void applyItems() {
        this.releaseArray(this.stagePacks);
    }

    public final int getParentCount() {
        return this.parent.scrollPos;
    }

    public final void setTimerDone() {
        this.bandStart = 2999;
    }

    /**
     * Scales by 12/16.
     *
     * @param v input value
     * @return v*12/16
     */
    public static int toTwelfths(int v) {
        return v * 12 / 16;
    }

    /**
     * Scales by 12/4 and shifts into 12-bit fixed point.
     *
     * @param v input value
     * @return (v*12/4) &lt;&lt; 12
     */
    public static int toFixed(int v) {
        return v * 12 / 4 << 12;
    }

    /**
     * Identical to {@link #toFixed(int)}.
     *
     * @param v input value
     * @return (v*12/4) &lt;&lt; 12
     */
    public static int toFixedAlt(int v) {
        return v * 12 / 4 << 12;
    }

    /**
     * Scales by 4/12 and shifts out of 12-bit fixed point.
     *
     * @param v input value
     * @return (v*4/12) &gt;&gt; 12
     */
    public static int fromFixed(int v) {
        return v * 4 / 12 >> 12;
    }

    /**
     * Identical to {@link #fromFixed(int)}.
     *
     * @param v input value
     * @return (v*4/12) &gt;&gt; 12
     */
    public static int fromFixedAlt(int v) {
        return v * 4 / 12 >> 12;
    }

    public static final int fixedToInt(int v) {
        return v >> 12;
    }

    public static final int intToFixed(int v) {
        return v << 12;
    }

    public final int scaleX(int v) {
        return toTwelfths(v);
    }

    public final int scaleXAlt(int v) {
        return toTwelfths(v);
    }

    public final int scaleHeight(int v) {
        return (v * this.height + 0) / 320;
    }

    public final int scaleWidth(int v) {
        return (v * this.width + 0) / 240;
    }

    public final int getTableB(int i) {
        return this.effectData[i];
    }

    public final int getTableA(int i) {
        return this.frameHeights[i];
    }

    public final int getChar(int i) {
        return this.flags2[i];
    }

    public final int getValue(int i) {
        return this.counts[i];
    }

    public static final int fixedMul(int a, int b) {
        return a * b >> 12;
    }

    public static int fixedLength(int dx, int dy) {
        return Math.max(Math.abs(dx), Math.abs(dy)) / 12288 + 1;
    }

    // Angle of (x, -y); a full turn is 25735 in 12-bit fixed point.
    public static int fixedAngle(int x, int y) {
        int neg_y = -y;
        if(x == 0 && neg_y == 0) {
            return 0;
        }
        if(Math.abs(x) >= Math.abs(neg_y)) {
            int angle = mixHash(fixedDiv(neg_y, x));
            if(x > 0) {
                return neg_y >= 0?angle:25735 + angle;
            } else {
                return 12867 + angle;
            }
        } else {
            int angle = mixHash(fixedDiv(x, neg_y));
            return neg_y > 0?6433 - angle:19299 - angle;
        }
    }

    // Polynomial sine approximation; the angle is folded into the first quadrant.
    public static int sinFixed(int v) {
        int angle = (v + 25735000) % 25735;
        int sign = 1;
        if(angle > 6433 && angle <= 12867) {
            angle = 12867 - angle;
        } else if(angle > 12867 && angle <= 19300) {
            sign = -1;
            angle -= 12867;
        } else if(angle > 19300) {
            sign = -1;
            angle = 25734 - angle;
        }

        int square = fixedMul(angle, angle);
        return sign * fixedMul(fixedMul(fixedMul(31, square) - 680, square) + 4096, angle);
    }

    // Polynomial cosine approximation; the angle is folded into the first quadrant.
    public static int cosFixed(int v) {
        int sign = 1;
        int angle = (v + 25735000) % 25735;
        if(angle > 6433 && angle <= 12867) {
            angle = 12867 - angle;
            sign = -1;
        } else if(angle > 6433 && angle <= 19300) {
            sign = -1;
            angle -= 12867;
        } else if(angle > 19300) {
            angle = 25734 - angle;
        }

        int square = fixedMul(angle, angle);
        return (fixedMul(fixedMul(145, square) - 2034, square) + 4096) * sign;
    }

    public final int findFreeSlot(int i) {
        for(i = i + 1; this.isEdgeIndex(i); ++i) {
            if(i >= 11) {
                return -1;
            }
        }

        return i;
    }

    private void clearGroup(int group) {
        int slot;
        switch(group) {
            case 0:
                for(slot = 0; slot < 1; ++slot) {
                    if(this.hasEntry(slot)) {
                        this.unloadSlot(slot);
                    }
                }
                return;
            case 1:
                for(slot = 1; slot < 2; ++slot) {
                    if(this.hasEntry(slot)) {
                        this.unloadSlot(slot);
                    }
                }
                return;
            case 2:
                for(slot = 2; slot < 9; ++slot) {
                    if(this.hasEntry(slot)) {
                        this.unloadSlot(slot);
                    }
                }
                return;
            case 3:
                for(slot = 9; slot < 29; ++slot) {
                    if(this.hasEntry(slot)) {
                        this.unloadSlot(slot);
                    }
                }
                return;
            default:
        }
    }

    public final char[] getName(boolean shorten) {
        if(this.bossChars == null) {
            this.bossChars = new char[0];
        }

        char[] name = this.bossChars;
        if(shorten && name.length > 12) {
            name = new char[12];
            System.arraycopy(this.bossChars, 0, name, 0, 12);
            System.arraycopy("".toCharArray(), 0, name, 9, 3);
        }

        return name;
    }

    public final void update(long first, long second) {
        if(this.getCurrentIndex() == 6 && this.actionCode > 5 && (this.actionCode < 30 || this.actionCode > 37) && this.menuLabels[0] != "" && this.hasEntry(0)) {
            this.playSound(0, 0);
        }

    }

    public final void release() {
        synchronized(this.frameLock) {
            switch(this.state) {
                case 1:
                    this.state = 3;
                    return;
                case 3:
                    return;
                default:
                    this.state = 0;
                    this.frameLock.notifyAll();
                    return;
            }
        }
    }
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
    /**
     * Slot 8 is the sound played and loaded for the results tally.
     */
    public short[] characterStats;
    private int entrySlot;
    private int attackMode;
    public AnimatedSprite firstCharacter;
    public AnimatedSprite secondCharacter;
    public int inputKeys;
    /**
     * Never lowered; raised whenever currentLevel or level moves past it during gameMode 1
     * progression.
     */
    public int shotsHit;
    public int enemiesDefeated;
    public int itemsCollected;
    public AnimatedSprite selectedCharacter;
    public char[] nameChars;
    public int selectedItem;
    public boolean tutorialShown;
    public boolean hintsEnabled;
    public int menuState;
    public int hostageCount;
    public int hostagesSaved;
    /**
     * Best rank per stage, indexed by getStage(); only replaced by a strictly higher rank.
     */
    public int stageTimer;
    public AnimatedSprite activeCharacter;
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
    public int viewWidth;
    public int viewHeight;
    public int paletteIndex;
    public int weaponCount;
    public boolean resultsReady;
    public int partnerX;
    public int partnerY;
    public int hitFlash;
    /**
     * Area carry-over: entries 0 to 4 ammo, 5 checkpoint, 6 weapon, 7 boost flag (nonzero means
     * on), 8 grenades, 9 special charges.
     */
    public int[] savedState;
    public int checkpoint;
    public int maxLives;
    public boolean stageStarted;
    public int weapon;
    public int weaponsOwned;
    public int heightOffset;
    public AnimatedSprite[] weaponSprites;
    public boolean onlineRanking;
    public int grenades;
    public int stageShotsFired;
    public int stageShotsHit;
    public int stageEnemyCount;
    public int enemyTotal;
    public int stageEnemiesDefeated;
    public int stageItemCount;
    public int stageItemsCollected;
    public int stageHostageCount;
    public int stageHostagesSaved;
    public int specialCharges;
    public boolean tallyBonusReady;
    /**
     * Scratch box reused by getFrameBox; entries 0 and 1 receive the x and y that get shifted to
     * world pixels.
     */
    public int[] hitBox;

    /**
     * Acts only in attackMode 2 and uses the body frame, hit box and score of parent rather than
     * this instance. Box ids 62, 60, 61 and 63 are tried in that order. Each one that overlaps the
     * enemy reacts the enemy and deals damage, and the method returns true on the first hit that
     * damageEnemy reports true for. A hit that returns false leaves the adjusted damage in place
     * for the next box.
     */
    public final boolean checkMeleeHit(AnimatedSprite enemy, int frame) {
        if (attackMode != -1 && attackMode == 2) {
            GameScreen owner = this.parent;
            // positions are 20.12 fixed point
            int offsetX = owner.cameraX4 >> 12;
            // heightOffset is added before the shift so that it stays in the same fixed-point
            // units as posY.
            int offsetY = owner.bannerTime + owner.heightOffset >> 12;
            int damage = enemy.state[30];
            int[] boxIds = new int[4];
            boxIds[0] = 62;
            boxIds[1] = 60;
            boxIds[2] = 61;
            boxIds[3] = 63;
            for (int i = 0; i < boxIds.length; i++) {
                if (owner.playerSprite.getTemplate().readFrameRect(owner.hitBox, 0, boxIds[i]) != null) {
                    // The frame box is relative to the sprite, so the owner's pixel position moves
                    // it into the same space as the enemy bounds.
                    owner.hitBox[0] += offsetX;
                    owner.hitBox[1] += offsetY;
                    if (AnimatedSprite.intersects(owner.hitBox, enemy.getBounds())) {
                        int multiplier = 1;
                        // Box 62 with a weapon of type 25, 26 or 27 scales damage by 5/2 and score
                        // by 5, e.g. damage 8 becomes 20 and the kill scores 500. Any other hit
                        // halves damage, so 8 becomes 4 and a kill scores 100.
                        if (boxIds[i] == 62 && (owner.weaponSprites[0].getStateId() == 25 || owner.weaponSprites[0].getStateId() == 26 || owner.weaponSprites[0].getStateId() == 27)) {
                            owner.hitFlash = 10;
                            damage = 5 * damage / 2;
                            multiplier = 5;
                        } else {
                            damage /= 2;
                        }
                        // The reaction takes half of enemy attributes 26 and 16 and is started
                        // before damage is applied, whether or not the hit kills.
                        enemy.performAction(true, 4, enemy.state[26] >> 1, enemy.state[16] >> 1, frame);
                        if (owner.damageEnemy(damage, enemy)) {
                            owner.parent.addScaledScore(multiplier * 100, enemy.getKind());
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
     * score or bonusA4 and whether the 100000 bonus can be paid.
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
                score += 100000;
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
                score += 100000;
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
                    score += 10000;
                } else {
                    bonusA4 += 10000;
                }
            }
            if (menuLabels[8] != "") {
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
        playState = newState;
        // The switch works on a local copy because the recursive setState calls below overwrite
        // state.
        int current = playState;
        GameScreen target;
        int screen;
        switch (current) {
            case 0:
            case 2:
                {
                    stageTimer = 0;
                    AnimatedSprite nextCharacter;
                    // If the player picked the first character, the active one is the second;
                    // otherwise it is the selection itself.
                    if (parent.selectedCharacter == parent.firstCharacter) {
                        nextCharacter = parent.secondCharacter;
                    } else {
                        nextCharacter = parent.selectedCharacter;
                    }
                    activeCharacter = nextCharacter;
                    if (deathCount % 4 == 0) {
                        if (parent.hintsEnabled) {
                            startTicker(AnimatedSprite.lookupChars(131258), false);
                        } else if (gameMode == 1) {
                            showStageIntro();
                        }
                    }
                    // A restart keeps maxHealth and maxLives as computed before and only refills
                    // health, lives and supplies.
                    if (stageStarted && current == 2) {
                        // restart of a stage already in progress
                        parent.setRiding(false);
                        weapon = getStartWeapon();
                        health = maxHealth;
                        lives = maxLives;
                        comboCount = 0;
                        counters[weapon] = getInitialAmmo(weapon);
                        grenades = attackPower[6];
                        specialCharges = attackPower[7];
                    } else {
                        stageStarted = true;
                        // Progress and statistics reset only on area 0, so later areas of a stage
                        // keep what earlier ones gathered.
                        if (getArea() == 0) {
                            resetSelection();
                            resetState2();
                        }
                        parent.setRiding(false);
                        weapon = getStartWeapon();
                        initWeapons();
                        int healthBase = baseHealth[levelIndex][difficultyLevel];
                        int healthBonus;
                        if (!parent.hasUpgrade(1)) {
                            healthBonus = 0;
                        } else {
                            healthBonus = 1;
                        }
                        maxHealth = (healthBase + healthBonus) * 256;
                        health = maxHealth;
                        int livesBase = baseLives[difficultyLevel];
                        int livesBonus;
                        if (parent.hasUpgrade(5)) {
                            livesBonus = 1;
                        } else {
                            livesBonus = 0;
                        }
                        maxLives = livesBase + livesBonus;
                        lives = maxLives;
                        short characterStat = characterStats[difficultyLevel];
                        noLivesLeft = false;
                        comboCount = 0;
                        counters[weapon] = getInitialAmmo(weapon);
                        grenades = attackPower[6];
                        specialCharges = attackPower[7];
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
                        setRiding(boost);
                        checkpoint = savedState[5];
                        weapon = savedState[6];
                        grenades = savedState[8];
                        if (hasPartner()) {
                            specialCharges = savedState[9];
                        }
                        for (int i = 0; i < 5; i++) {
                            counters[i] = savedState[i];
                            if (i != 0 && counters[i] > 0) {
                                // weaponsOwned is only increased here, once per nonzero saved ammo
                                // slot other than slot 0.
                                weaponsOwned++;
                            }
                        }
                    }
                    initRound(getStage(), getArea(), false);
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
                    if (!tutorialShown && deathCount == 0) {
                        showTutorial();
                    }
                    // Passing through 3 into 1 leaves the canvas in state 1 with no item selected
                    // and both soft keys cleared.
                    setState(3);
                    return;
                }
            case 1:
                selectedItem = -1;
                caption = null;
                currentText = null;
                return;
            case 3:
                setState(1);
                return;
            case 4:
                // Only gameMode 1 tracks progress; other modes go straight to the results state 5.
                if (gameMode == 1) {
                    score += bonusA4;
                    shotsFired += stageShotsFired;
                    shotsHit += stageShotsHit;
                    enemyTotal += stageEnemyCount;
                    enemiesDefeated += stageEnemiesDefeated;
                    itemCount += stageItemCount;
                    itemsCollected += stageItemsCollected;
                    hostageCount += stageHostageCount;
                    hostagesSaved += stageHostagesSaved;
                    if (isEdgeIndex(deathCount)) {
                        // Once currentLevel has reached 11 it becomes -1, so no continue point
                        // remains after the last level.
                        if (currentLevel < 11) {
                            currentLevel = nextLevel(currentLevel);
                            if (currentLevel != -1 && currentLevel > bonusLevel) {
                                bonusLevel = currentLevel;
                            }
                        } else {
                            currentLevel = -1;
                        }
                        int enemyRatio;
                        // An empty denominator counts as a perfect 100 so that stages with no
                        // enemies, shots, items or hostages do not lower the rank.
                        if (enemyTotal != 0) {
                            enemyRatio = enemiesDefeated * 100 / enemyTotal;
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
                        if (rank > animSteps[getStage()]) {
                            animSteps[getStage()] = (short) rank;
                        }
                        saveSlotA(-1);
                        // The offscreen buffer is released before the results state, which loads
                        // its own sprites.
                        backBuffer = null;
                        graphics = null;
                        setState(6);
                        return;
                    }
                    // A nextLevel result of -1 pins level at 11. At 11 or above level is not
                    // advanced.
                    if (deathCount < 11) {
                        deathCount = nextLevel(deathCount);
                        if (deathCount != -1) {
                            if (gameMode == 1) {
                                currentLevel = deathCount;
                                if (deathCount > bonusLevel) {
                                    bonusLevel = deathCount;
                                }
                            }
                        } else {
                            deathCount = 11;
                        }
                    }
                    saveSlotA(-1);
                    setPaused(false);
                    // Screen 10 is chosen when the next level has a cutscene, otherwise screen 11;
                    // both are changed on parent.
                    if (!hasCutscene(deathCount)) {
                        target = parent;
                        screen = 11;
                        break;
                    }
                    backBuffer = null;
                    graphics = null;
                    target = parent;
                    screen = 10;
                    break;
                }
                backBuffer = null;
                graphics = null;
                setState(5);
                return;
            case 5:
                // The results sprite in stagePacks[32] is loaded only once and kept for later visits;
                // state 6 does the same.
                if (stagePacks[32] == null) {
                    stagePacks[32] = AnimatedSprite.loadSprite("/results.uspac", "/results01icons.png");
                }
                if (menuLabels[8] != "") {
                    loadSound(menuLabels[8], getMimeType(8), 8);
                }
                restartPlayers();
                showResults(false);
                currentText = titleChars;
                caption = null;
                return;
            case 6:
                if (stagePacks[32] == null) {
                    stagePacks[32] = AnimatedSprite.loadSprite("/results.uspac", "/results01icons.png");
                }
                if (menuLabels[8] != "") {
                    loadSound(menuLabels[8], getMimeType(8), 8);
                }
                restartPlayers();
                // True here marks the results reached from the final-level path in state 4; state
                // 5 passes false.
                showResults(true);
                currentText = titleChars;
                caption = null;
                return;
            case 7:
                currentText = titleChars;
                caption = null;
                return;
            case 8:
                currentText = titleChars;
                caption = null;
                return;
            case 9:
                resetCursor(0);
                currentText = titleChars;
                caption = hintChars;
                return;
            case 10:
            case 12:
                currentText = titleChars;
                caption = null;
            // States 10 and 12 fall through into default, which only returns after the soft keys
            // are set.
            default:
                return;
            case 11:
                prepareEnding();
                currentText = titleChars;
                caption = null;
                return;
            case 13:
                // Cancel goes to screen 2. Confirm without a new record stores entrySlot as
                // selectedSlot and goes to screen 3. Leaving without confirming goes to screen 5.
                // A new record goes to screen 5 when onlineRanking is on, after storing
                // it in currentState and saving; otherwise the name is submitted and the screen is 3.
                if (!isCancelled()) {
                    if (isConfirmed()) {
                        if (isNewRecord()) {
                            if (onlineRanking) {
                                currentState = entrySlot;
                                saveSlotA(-1);
                                target = parent;
                                screen = 5;
                                break;
                            }
                            addSortedKey(nameChars, entrySlot);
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
        target.setScreen(screen);
    }


  public final void onRecommendList(int id, String[] list) {
    messageStrings = list;
    resetItem(45);
  }

  public final void onTextPairFail(int id, String text, int result) {
    messageId = result;
    dialogChars = text.toCharArray();
    resetItem(35);
  }

  public final void onScoreSubmitOk(int id, int key, String info) {
    dialogChars = info.toCharArray();
    resetItem(53);
  }

  public final void onAccountOk(int id, int key, String info) {
    currentState = -1;
  }

  public final void onLookupOk(int id, int key) {
    resetItem(39);
  }

  public final void onNickname(String nickname) {
    bossChars = nickname.toCharArray();
  }


    public GameScreen() {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false);
        bestScores = new int[10];
        animSteps = new short[3];
        muzzlePoint = AnimatedSprite.newRect();
        hitBox = AnimatedSprite.newRect();
        slidePhase = -1;
        AnimatedSprite.initTables();
        AnimatedSprite.loadShortData();
        AnimatedSprite.loadLanguages();
    }


    /**
     * True when a key of the mask was newly pressed this frame; bit k is key slot k, as updateGame
     * builds pressedMask. Example: 16416 is FIRE (14) or '5' (5).
     */
    public final boolean keyHit(int mask) {
        return (pressedMask & mask) != 0;
    }


    // scaleX(v, default): two-argument layout value.
    /**
     * Layout value: the first argument as is, unless it equals the default, which is then scaled
     * to the screen height. Example: scaleX(3, 80) gives 3, scaleX(80, 80) gives scaleHeight(5).
     */
    public final int scaleX(int v, int base) {
        if (v == base) {
            return scaleHeight(base / 16);
        }
        return v;
    }


    /**
     * Score for the current difficulty: points times levelData[levelIndex] / 10, capped at
     * 99999999 (GameWorld.addWeightedScore; bonusA4 is the score shown in the HUD).
     */
    public final void addScore(int points) {
        bonusA4 = points * levelData[levelIndex] / 10 + bonusA4;
        if (bonusA4 > 99999999) {
            bonusA4 = 99999999;
        }
    }

    /**
     * Damage of hazard kind k for the current difficulty; the table holds three entries per kind
     * (the boss attacks use getTableA(30 + levelIndex) and getTableA(36 + levelIndex) the same way).
     */
    public final int getPickupCount(int k) {
        return getTableA(k * 3 + levelIndex);
    }

    /**
     * Amount a pickup of the given kind gives (weapon type for kinds 0-4, gauge for 5, points above).
     */
    public final int getItemLimit(int kind) {
        return getTableB(kind);
    }

    /**
     * Starts effect kind at (x, y) in the first free slot of the 4-slot effect pool; dropped when
     * all are busy (GameWorld.spawnEffect).
     */
    public final void spawnHit(int x, int y, int kind) {
        for (int i = 0; i < 8; i++) {
            if (!bonusPool[i].isValid()) {
                bonusPool[i].setPosition(x, y, kind);
                break;
            }
        }
    }

    /**
     * Starts particle kind at (x, y) in the first free slot of the particle pool (GameWorld.spawnParticle).
     */
    public final void spawnBullet(int x, int y, int kind) {
        for (int i = 0; i < 40; i++) {
            if (!particles[i].isValid()) {
                particles[i].setup(x, y, kind, 0);
                break;
            }
        }
    }

    /**
     * Same pool as spawnBullet, kind 0, placed at a random offset of -4 to 4 on each axis
     * (GameWorld.spawnParticleNear).
     */
    public final void spawnParticle(int x, int y) {
        for (int i = 0; i < 40; i++) {
            if (!particles[i].isValid()) {
                particles[i].setup(x + AnimatedSprite.randomInt(-4, 4), y + AnimatedSprite.randomInt(-4, 4), 0, 0);
                break;
            }
        }
    }

    /** Counts a finished enemy of the given kind. */
    public final void handleKeyRelease(int kind) {
        if (kind < 9 || kind > 16) {
            stageItemsCollected++;
            return;
        }
        stageHostagesSaved++;
    }

    /** True while the player cannot collect pickups; nothing in this build disables the player. */
    public final boolean isIdle() {
        return false;
    }

    /** Set while off-area sprites of kind 0 may stay alive; nothing in this build sets it. */
    public boolean valid;


    public int pressedMask;

    public int heldMask;


    /** Operator from OPERATORCOMMUNITY: 1 "IPC", 2 "SPR", -1 otherwise. */
    /** Set once loading step 13 has run. */
    public boolean upgradeReady;
    public int gaugeDecay;
    public int spreadTimer;
    public boolean introShown;
    public int introIndex;
    /** Rope point (x, y, fixed point) and its width; read by isThreatNear, assigned nowhere. */
    public int ropeCount;
    public int vineCount;
    public int waterCount;


    /**
     * Hands over the panel built by buildMessage/queueText: each queued (lines, {index, target}) pair
     * becomes one entry. Clears hudLayer, so a second call returns null.
     */
    public final AnimatedSprite finishBuild() {
        AnimatedSprite panel = this.hudLayer;
        this.hudLayer = null;
        if (this.itemList != null) {
            panel.allocateLayers(this.itemList.size() / 2);
            for (int i = 0; i < this.itemList.size(); i += 2) {
                int[] pair = (int[]) this.itemList.elementAt(i + 1);
                panel.setGlyphs(i / 2, (char[][]) this.itemList.elementAt(i), pair[0]);
                panel.setValue(i / 2, pair[1]);
            }
            this.itemList = null;
        }
        return panel;
    }

    /**
     * Wraps text for a panel: font and width follow the panel type. Type 10
     * leaves room for the row marker, 17-19 use countFont, forceWrap uses four borders.
     */
    public final char[][] splitLines(char[] text, char[][] args, int flags, int type, int index, boolean forceWrap) {
        int wrapWidth;
        AnimatedSprite f;
        if (!forceWrap) {
            if (type == 10) {
                f = this.countFont;
                this.sprites[0].getFrameRect(39, this.bounds);
                wrapWidth = this.drawValueRow(null, 0, f.getFirstValue(), this.bounds, true, true, 99);
            } else {
                if (!AnimatedSprite.hasFlags(65536, flags) && index != -1) {
                    wrapWidth = this.width - 2 * this.borderSize - this.hudWidth;
                } else {
                    wrapWidth = this.width - 2 * this.borderSize;
                }
                if (type == 17 || type == 18 || type == 19) {
                    f = this.countFont;
                } else {
                    f = this.bodyFont;
                }
            }
        } else {
            wrapWidth = this.width - 4 * this.borderSize;
            f = this.bodyFont;
        }
        return this.wrapText(f, text, wrapWidth, args);
    }

    /** High-score panel: one numbered row per stored name and score. */
    public final AnimatedSprite buildPanel(int id, char[] label, int labelTarget, char[] label2, int label2Target) {
        this.buildMessage(id, 256, AnimatedSprite.lookupChars(50), label, labelTarget, label2, label2Target);
        int count = 0;
        for (int i = 0; i < 9 && this.highScoreNames != null && i < this.highScoreNames.length; i++) {
            if (this.highScoreNames[i] == null) {
                break;
            }
            count = i + 1;
        }
        for (int i = 0; i < count; i++) {
            this.queueText(id, i + 1, this.formatLabel(i + 1, this.highScoreNames[i], this.cellIndices[i]), (char[][]) null, -1);
        }
        return this.finishBuild();
    }

    /**
     * "rank, name cut to three letters (plus text 56 when cut), score"; text ids 65684/65683 are
     * GameWorld's 65675/65674 in this build's numbering.
     */
    public final char[] formatLabel(int rank, char[] name, int value) {
        StringBuffer sb = new StringBuffer();
        sb.append(rank);
        sb.append(AnimatedSprite.lookupChars(65684));
        sb.append(" ");
        StringBuffer shortName = new StringBuffer();
        if (name.length > 3) {
            shortName.append(name, 0, 3);
            shortName.append(AnimatedSprite.lookupChars(56));
        } else if (name.length != 0) {
            shortName.append(name, 0, name.length);
        }
        sb.append(shortName.toString().toCharArray());
        sb.append(" ");
        sb.append(AnimatedSprite.lookupChars(65683));
        sb.append(" ");
        sb.append(value);
        return sb.toString().toCharArray();
    }

    /** One-entry text panel: title text id, body text (with $n arguments), back target (GameWorld showPanel). */
    public final AnimatedSprite createPrompt(int id, int flags, int titleId, char[] text, char[][] args, int backTarget) {
        this.buildMessage(id, flags, AnimatedSprite.lookupChars(titleId), null, -3, this.backButton, backTarget);
        this.queueText(id, 0, text, args, -1);
        return this.finishBuild();
    }

    /** Option bit test (sound 1, vibration 2); the bits are kept by setFlagsAndVibrate. */
    public final boolean hasFlagSet(int bit) {
        return (this.flagA & bit) > 0;
    }

    /** Online menus exist in any positive input mode unless the game is the upgraded build. */
    public final boolean hasPendingUpgrade() {
        return this.inputMode > 0 && !this.isNotUpgraded();
    }

    /** Demo build that has not been upgraded. */
    public final boolean isNotUpgraded() {
        return this.demoMode && !AnimatedSprite.isAvailable("bce_isUpgraded");
    }

    /** True when the scroll record of the current menu level is at its end. */
    public final boolean isReady() {
        if (this.menuIndex != -1) {
            int i = this.menuIndex * 7;
            if (this.animFrames[i + 0] < this.animFrames[i + 4] - this.animFrames[i + 1]) {
                return false;
            }
            return true;
        }
        return true;
    }

    /** More than one language is available. */
    public final boolean isNetworked() {
        return AnimatedSprite.getLanguageCount() > 1;
    }

    /** Language entry in the options menu. */
    public final boolean hasLanguageChoice() {
        return this.isNetworked() && this.inputMode != 2;
    }

    /** A name character may still be typed. */
    public final boolean canAddChar() {
        return !this.composing && this.nameChars.length < this.cursorA;
    }

    /** Pops the screen stack; with restore the enter code of the uncovered screen runs. */
    public final int popStack(boolean restore) {
        this.difficulty--;
        if (restore) {
            this.changeState(this.bestScores[this.difficulty + 1], this.bestScores[this.difficulty]);
        }
        return this.bestScores[this.difficulty];
    }

    /** Pause menu "resume": leave the pause screen. */
    public final void pollEvents() {
        this.popStack(true);
    }

    /** Screen 14 selection: back to the screen below. */
    public final void updateFrame() {
        this.popStack(true);
    }

    /** Shows the online progress screen 30 and remembers which menu follows. */
    public final void setMode(int next) {
        this.lastIndex = next;
        this.resetItem(30);
    }

    /** Sends a stored score that is still waiting for the server. */
    public final void sendPending() {
        if (this.currentState != -1) {
            this.dispatcher.queueAccountOp(this.currentState, "", this.listener);
        }
    }

    /** Submits a score to the server. */
    public final void queueState(int value) {
        this.dispatcher.queueScoreSubmit(value, "", null, this.listener);
    }

    /** Language choice: select it and load its texts. */
    public static void restoreSlot(int index) {
        AnimatedSprite.setSelectedIndex(index);
        if (index != -1) {
            char[] code = AnimatedSprite.getLanguageCode(index);
            if (code != null) {
                AnimatedSprite.setup((MIDlet) BaseMidlet.getInstance(), new String(code));
                return;
            }
            AnimatedSprite.setup((MIDlet) BaseMidlet.getInstance());
        }
    }


    /** Starts the chosen level: the level screen 10 goes on the stack. */
    public final void resumeGame() {
        this.setScreen(10);
    }

    /**
     * Resets the weapon slots before a level: slot 0 is the unlimited gun (-1), slot 1 the upgrade-4
     * weapon with 60 rounds.
     */
    public final void resetCursor() {
        for (int i = 0; i < 5; i++) {
            this.counters[i] = 0;
        }
        this.counters[0] = -1;
        this.weapon = this.hasUpgrade(4) ? 1 : 0;
        this.counters[this.weapon] = this.weapon == 1 ? 60 : -1;
    }

    /** Upgrades are unlocked in order: n holds for every n up to creditsUnlocked. */
    public final boolean hasUpgrade(int n) {
        return n <= this.creditsUnlocked;
    }

    /** Boss stage: the last of the four stages of a world (boss music 6, halved powers, edge of stage lists). */
    public final boolean isEdgeIndex(int stage) {
        return stage % 4 == 3;
    }

    /** Online command on a screen that only the online menus handle. */
    public final void onEvent(int command) {
        this.processCommand(command);
    }

    /** Connecting screen (30) left by its soft key: continue offline with menu 3 (GameWorld handleOnlineScreen). */
    public final void processCommand(int id) {
        if (id == 30) {
            this.resetItem(3);
        }
    }

    /** Inserts a name and score into the high-score table (kept sorted, highest first) and saves it. */
    public final void setInputName(char[] name, int value) {
        if (this.cellIndices == null || this.highScoreNames == null) {
            return;
        }
        int n = Math.min(this.cellIndices.length, this.highScoreNames.length);
        int pos = n;
        while (pos > 0 && value > this.cellIndices[pos - 1]) {
            pos--;
        }
        if (pos >= n) {
            return;
        }
        for (int i = n - 1; i > pos; i--) {
            this.cellIndices[i] = this.cellIndices[i - 1];
            this.highScoreNames[i] = this.highScoreNames[i - 1];
        }
        this.cellIndices[pos] = value;
        this.highScoreNames[pos] = name;
        this.saveSlotA(-1);
    }

    /** Deletes the last name character. */
    public final boolean backspace() {
        if (this.nameChars.length != 0) {
            char[] shorter = new char[this.nameChars.length - 1];
            System.arraycopy(this.nameChars, 0, shorter, 0, shorter.length);
            this.nameChars = shorter;
            this.repaintMenu();
            return true;
        }
        return false;
    }

    /** Deletes the last character of the second (password) field and ends multi-tap. */
    public final boolean backspaceSecondField() {
        if (this.codeChars.length != 0) {
            char[] shorter = new char[this.codeChars.length - 1];
            System.arraycopy(this.codeChars, 0, shorter, 0, shorter.length);
            this.codeChars = shorter;
            this.repaintMenu();
            this.activeKey = -1;
            this.composing = false;
            return true;
        }
        return false;
    }

    /** Clears key states so a key held before a menu change does not act on the new menu. */
    public final void clearPressState() {
        if (this.keyStates != null) {
            for (int i = 0; i < this.keyStates.length; i++) {
                this.keyStates[i] = 0;
            }
        }
        if (this.inputBytes != null) {
            for (int i = 0; i < this.inputBytes.length; i++) {
                this.inputBytes[i] = 0;
            }
        }
        this.pressedMask = 0;
        this.heldMask = 0;
    }

    /** Shows a one-line message unless one is already showing. */
    public final void startTextInput(char[] text, boolean confirm) {
        if (this.messageTimeout <= 0) {
            this.messageTimeout = 1;
            this.messageText = text;
        }
    }

    /** Record store "name", record 1, or null. */
    public static byte[] readRecord(String name) {
        byte[] result = null;
        javax.microedition.rms.RecordStore store = null;
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            result = store.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /** Saved difficulty of the continue entry (record "a", written as cellSize). */
    public final void setCredits(int value) {
        this.cellSize = value;
    }

    /** High-score table of the record "a" reader (written from cellIndices). */
    public final void setHighScoreTable(int[] table) {
        this.cellIndices = table;
    }

    /**
     * Language index from record "b" (written as AnimatedSprite.getSelectedIndex()), restored as the
     * language list does, so that the online requests have the MIDlet and the language code.
     */
    public final void setControls(int index) {
        restoreSlot(index);
    }

    /** Slot of a player, or its sound id with returnId. */
    private int findPlayerIndex(Player player, boolean returnId) {
        int idx = -1;
        for (int i = 0; i < this.players.length && idx == -1; i++) {
            if (this.players[i] != null && this.players[i].equals(player)) {
                idx = returnId ? this.indexCache[i] : i;
            }
        }
        return idx;
    }

    /** Stops every player that has a sound and clears its resume flag. */
    public final void restartPlayers() {
        if (this.players != null) {
            for (int i = 0; i < this.players.length; i++) {
                this.playerDone[i] = false;
                if (this.indexCache[i] != -1) {
                    this.handleSlotEvent(this.indexCache[i], true);
                }
            }
        }
    }

    /** Loads a sound file into its slot with its MIME type. */
    public final boolean padNumber(String path, String mime, int index) {
        try {
            byte[] data = AnimatedSprite.readStreamBytes(path);
            if (!this.isValidIndex(index)) {
                return false;
            }
            this.dataBlocks[index] = data;
            this.labelStrings[index] = mime;
            return this.dataBlocks[index] != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Loop count of a loaded sound. */
    public final void showAlert(int index, int loops) {
        this.accessGameVar(8, index, (long) loops);
    }

    /**
     * pauseApp: notes the pause time once, stops the playing sounds (they resume later), and asks a
     * running loop to park unless it is stopping.
     */
    public final void onPause() {
        synchronized (this.frameLock) {
            if (this.frameTime == -1L) {
                this.frameTime = System.currentTimeMillis();
            }
            if (this.lock != null && this.players != null) {
                synchronized (this.lock) {
                    for (int i = 0; i < this.players.length; i++) {
                        if (this.indexCache[i] != -1) {
                            this.stopPlayer(this.indexCache[i], false);
                        }
                    }
                }
            }
            if (this.running && this.state != 2) {
                this.state = 1;
            }
        }
    }


    public final int spawnX() {
        return this.respawnX;
    }

    public final void setTarget(int index) {
        this.targetIndex = index;
    }

    public final void setDirection(int dir) {
        this.direction = dir;
    }

    public final void setMoving(boolean on) {
        this.moving = on;
    }

    /** Next player action (11 hurt, 0 death), taken up by the state code. */
    public final void startAction(int action) {
        this.nextState = action;
    }

    /** Vertical start speed of the player (initState: -10 px scaled) and the jump flag. */
    public final void setDelay(boolean jump, int vy) {
        this.jumping = jump;
        this.goalTime = vy;
    }

    /** Aim direction 0..6 (initState: 3). */
    public final void setAlignment(int aim) {
        this.aimTarget = aim;
    }

    /** Shows animation value on boss effect sprite slot (0..2). */
    public final void setDisplayValue(int slot, int value) {
        this.markers[slot].setAnimation(value);
    }

    /** Starts boss effect slot with an animation; the third value (20) is not kept. */
    public final void startEffect(int slot, int value, int time) {
        this.setDisplayValue(slot, value);
    }

    /** Boss stages fill gauge B and count as cleared when the boss falls. */
    public final boolean usesAltGauge() {
        return this.isEdgeIndex(this.deathCount);
    }

    /** Player control on or off (the same switch as setFlashing). */
    public final void setAlertMode(boolean on) {
        setFlashing(on);
    }

    /** Boss health: ammoCurrent, which applyHit lowers by each hit. */
    public final int getHealth() {
        return this.ammoCurrent;
    }

    /** Camera placed for a player facing left (gameStarted is the facing-right flag of the aim code). */
    public final boolean isMirrored() {
        return !this.gameStarted;
    }

    /** Fixed-point position to map grid row/column (3-px units, MC fromFixed). */
    public final int toTileIndex(int pos) {
        return GameScreen.fromFixed(pos);
    }

    /** Redraws every buffered tile column of the four layers from the ring start (as scroll does per column). */
    public final void buildScreen(boolean all) {
        this.bufferStart = 0;
        int offsetX = toTwelfths(24);
        int column = this.tileColumn - 1;
        if (column < 0) {
            column = 0;
        }
        if (this.heightLayerOff != 1) {
            this.drawTiles(this.graphics, 0, column, 1, this.tileCols, 14, 0, offsetX, 0);
            this.drawTiles(this.graphics, 1, column, 1, this.tileCols, 14, 0, offsetX, 0);
        }
        if (this.tileLayerOff != 1) {
            this.drawTiles(this.graphics, 2, column, 1, this.tileCols, 14, 0, 0, 0);
            this.drawTiles(this.graphics, 3, column, 1, this.tileCols, 14, 0, 0, 0);
        }
    }

    /** Map objects start hidden and without sprites; the per-frame pass shows those in view. */
    public final void spawnObjects() {
        if (this.objectData != null) {
            for (int base = 0; base + 7 < this.objectData.length; base += 8) {
                this.objectData[base + 7] = 0;
            }
        }
        if (this.objectSprites != null) {
            for (int i = 0; i < this.objectSprites.length; i++) {
                this.objectSprites[i] = null;
            }
        }
    }

    /** The parent redraws everything on its next frame. */
    public final void flush() {
        this.forceRedraw = true;
    }

    public final void startAmbient() {
        this.ambientTimer = 1;
    }

    /** Drops level data and sprites; with all also the stage packs not kept between levels. */
    public final void releaseResources(boolean all) {
        this.enemies = null;
        this.objectSprites = null;
        this.objectData = null;
        this.triggers = null;
        this.events = null;
        if (all) {
            this.freeMenus();
        }
    }

    /** Stage packs outside the kept set 21, 23-26, 30, 33, 34 are dropped. */
    public final void freeMenus() {
        if (this.stagePacks != null) {
            for (int i = 0; i < this.stagePacks.length; i++) {
                if ((1L << i & 0x4c7a00000L) == 0L) {
                    this.stagePacks[i] = null;
                }
            }
        }
    }

    /**
     * Leaving the main menu for a level: the menu packs and title (reloaded by steps 6-9) are
     * dropped, all but pack 0, which the loading screens draw.
     */
    public final void releaseAll() {
        if (this.sprites != null) {
            for (int i = 1; i < this.sprites.length; i++) {
                this.sprites[i] = null;
            }
        }
        this.backgroundImage3 = null;
    }

    /** Play -> pause: the playing sounds stop and keep their position for the resume. */
    public final void storeResults() {
        if (this.lock != null && this.players != null) {
            synchronized (this.lock) {
                for (int i = 0; i < this.players.length; i++) {
                    if (this.indexCache[i] != -1) {
                        this.stopPlayer(this.indexCache[i], false);
                    }
                }
            }
        }
    }

    /** Back to play after a level intro: state 2 after a restart, 0 otherwise. */
    public final void resetTimers(boolean restart) {
        bonusA4 = 0;
        stageShotsFired = 0;
        stageShotsHit = 0;
        stageEnemyCount = 0;
        stageEnemiesDefeated = 0;
        stageItemCount = 0;
        stageItemsCollected = 0;
        stageHostageCount = 0;
        stageHostagesSaved = 0;
        this.setState(restart ? 2 : 0);
    }

    /** Level header value i (15 values per map, 14 stored +1, 16 fixed 5). */
    public final void setStat(int index, int value) {
        if (this.spawnCounts == null) {
            this.spawnCounts = new int[17];
        }
        this.spawnCounts[index] = value;
    }

    /** Count of enemies of a type in the level header; selects which enemy packs steps 32/33 load. */
    public final int enemyCount(int type) {
        if (this.spawnCounts == null || type >= this.spawnCounts.length) {
            return 0;
        }
        return this.spawnCounts[type];
    }

    /** Object collision boxes: frame rect of each object type in the object pack. */
    public final void initObjectBoxes() {
        int[] rect = new int[4];
        for (int type = 0; type < this.objectBoxes.length / 4; type++) {
            this.stagePacks[29].getFrameRect(type, rect);
            System.arraycopy(rect, 0, this.objectBoxes, type * 4, 4);
        }
    }

    /** Map variant of the current world (stage / 4): world 2 maps use the wider trigger/path offsets. */
    public final int getResolution() {
        return this.deathCount / 4;
    }

    public final void resetHud(boolean redraw) {
        this.forceRedraw = redraw;
    }

    /** Active objects list of a new round starts empty. */
    public final void resetObjects() {
        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i] = null;
        }
        this.enemyCount = 0;
        this.enemiesAlive = 0;
    }

    public final void setSelection(int current, int saved) {
        this.selection = current;
        this.savedSelection = saved;
    }


    /** Multi-tap letters per key index; step 1 fills it (keys 0-9, 11). */
    public char[][] keyChars;
    /** Digit per key index for numeric entry; step 1 fills it with "0123456789". */
    public char[] digitChars;
    /** Frames (80 ms each) the player needs between shots, per weapon. */
    public int[] fireRates;
    /** Grenades thrown this stage (GameWorld: specialShots). */
    public int bombsThrown;
    /** While set, the player cannot act (no walk, jump or fire). */
    public boolean stunned;
    /** Vehicle boarding: 0 seated, 2 boarding animation running. */
    public int boardingState;
    /** A vehicle jump (key 1024) waiting for the next update. */
    public boolean jumpQueued;
    /** 1 while a fired cannon shell is in the air. */
    public int cannonBusy;
    /** Frames before the next machine-gun shot of the vehicle burst. */
    public int burstDelay;
    /** Boss glide: frames to wait between glides, rests taken, and whether it just rested. */
    public int bossWait;
    public int bossRests;
    public boolean bossRested;
    /** Boss bobbing: phase angle and the last frame's position and sway. */
    public int bossWave;
    public int bossPrevX;
    public int bossPrevY;
    public int bossSway;


    /**
     * New press of key index k in this frame's snapshot: bit 1 set and not yet seen (bit 4 clear).
     */
    public final boolean wasPressed(int k) {
        return (inputBytes[k] & 1) != 0 && (inputBytes[k] & 4) == 0;
    }

    /**
     * Key index k is down in this frame's snapshot; 7 (seen, then released) is not.
     */
    public final boolean isDown(int k) {
        return inputBytes[k] != 7 && ((inputBytes[k] & 4) != 0 || (inputBytes[k] & 1) != 0);
    }

    /**
     * Any key of the mask (bit k = key index k) is down this frame.
     */
    public final boolean keyHeld(int mask) {
        return (heldMask & mask) != 0;
    }

    /**
     * Any key of the mask is locked: its byte in hintShown is 1.
     */
    public final boolean wasHeld(long mask) {
        if (hintShown == null) {
            return false;
        }
        long bits = 0L;
        for (int k = hintShown.length - 1; k >= 0; k--) {
            if (hintShown[k] == 1) {
                bits |= (long) (1 << k);
            }
        }
        return (bits & mask) != 0L;
    }


    /** Rebuilds the current menu so its text shows the new input. */
    public final void repaintMenu() {
        enterScreen(this.actionCode);
    }

    /** Switches between the name field (33) and the code field (34) in input mode 2. */
    public final void cancelInput() {
        if (this.inputMode != 2) {
            return;
        }
        if (this.actionCode == 33) {
            enterScreen(34);
        } else if (this.actionCode == 34) {
            enterScreen(33);
        }
    }

    /** Removes the last digit of the code being typed. */
    public final void deleteCodeChar() {
        if (codeChars.length != 0) {
            char[] shorter = new char[codeChars.length - 1];
            System.arraycopy(codeChars, 0, shorter, 0, shorter.length);
            codeChars = shorter;
            repaintMenu();
        }
    }

    /** Removes the last letter of the name and ends any open multi-tap letter. */
    public final void deleteNameChar() {
        if (nameChars.length != 0) {
            char[] shorter = new char[nameChars.length - 1];
            System.arraycopy(nameChars, 0, shorter, 0, shorter.length);
            nameChars = shorter;
            repaintMenu();
            this.activeKey = -1;
            this.composing = false;
        }
    }

    /** Remembers the menu to open afterwards and shows the connecting screen 30. */
    public final void prepareMenu(int id) {
        this.lastIndex = id;
        enterScreen(30);
    }


    /**
     * Shows hint sprite id (0 to 11) for about |ms| milliseconds, 0 meaning this frame only, and
     * hides the hint shown before. id -1 only hides.
     */
    public final void showHint(int id, int ms) {
        if (hintCooldowns != null && hintIndex >= 0 && hintIndex < hintCooldowns.length) {
            hintMask &= ~(1 << hintIndex);
            hintCooldowns[hintIndex] = 0;
        }
        hintIndex = id;
        if (hintCooldowns != null && id >= 0 && id < hintCooldowns.length) {
            hintCooldowns[id] = ms == 0 ? 1 : Math.abs(ms);
            hintMask |= 1 << id;
        }
    }

    /** Tutorial step k has been completed. */
    public final boolean isHintDone(int k) {
        return hintStates != null && hintStates[k] != 0;
    }

    /** Marks tutorial step k as completed. */
    public final void markHint(int k) {
        if (hintStates != null) {
            hintStates[k] = 1;
        }
    }

    /** Hint sprite id is the one currently shown, so the step that follows it may run. */
    public final boolean canShowHint(int id) {
        return hintIndex == id;
    }

    /** Drops a queued hint, so the next tutorial step starts clean. */
    public final void resetHint() {
        this.pendingHint = -1;
        pendingHintArg = 0;
    }

    /** Stops the wait for a delayed hint. */
    public final void pauseHints() {
        hintActive = false;
        hintDelay = 0;
    }

    /** No delayed hint shows before ms milliseconds have passed. */
    public final void scheduleHint(long ms) {
        hintDelay = (int) ms;
    }

    /** Unlocks the keys of the mask (clears their lock byte, see wasHeld(long)). */
    public final void expectKey(int mask) {
        if (hintShown != null) {
            for (int k = 0; k < hintShown.length; k++) {
                if ((mask & 1 << k) != 0) {
                    hintShown[k] = 0;
                }
            }
        }
    }

    /** The player has reached level trigger k (it has left its waiting state 0). */
    public final boolean reachedHintPoint(int k) {
        return k < triggerCount && triggers[k] != null && triggers[k].state[0] != 0;
    }

    /** Ends the tutorial: hides the hint, unlocks the controls and every key. */
    public final void endTutorial() {
        this.tutorialActive = false;
        this.controlsLocked = false;
        showHint(-1, 0);
        resetHint();
        pauseHints();
        if (hintShown != null) {
            for (int k = 0; k < hintShown.length; k++) {
                hintShown[k] = 0;
            }
        }
    }


    /** Dead and the death animation has started: only the fall runs. */
    public final boolean isDying() {
        return blocked && deathAnimStarted && playerSprite.getTimer() == 0;
    }

    /** Reports whether the player stands on the ground (not in a jump or fall). */
    public final boolean updateFall() {
        boolean finished = playerSprite.advanceFrames();
        if (finished && powerTimer <= 0 && playerSprite.getTimer() == 40) {
            setLifeState(1);
        }
        return finished;
    }

    /** Body pose; a melee pose (2) is only replaced when forced. */
    public final void setPose(int pose, boolean force) {
        if (force || this.poseState != 2) {
            this.poseState = pose;
        }
    }

    /** Current gun frame; the update moves it one step per frame toward gunTarget. */
    public final void setGunFrame(int frame) {
        gunFrame = frame;
    }

    /** Wanted gun pose; applied at once when now is set or the gun is in a high pose. */
    public final void setGunPose(int target, boolean now) {
        gunTarget = target;
        if (now || gunFrame >= 5) {
            setGunFrame(target);
        }
    }

    /** Queues a shot of the current weapon once the fire delay is over. */
    public final void fireBullet() {
        setPose(0, false);
        if (fireDelay < 0) {
            this.weaponType = weapon;
        }
    }

    /**
     * Fire (false) or grenade (true). Fire stabs when something is in
     * reach, and weapon 1 starts a burst of 6.
     */
    public final void shoot(boolean grenade) {
        burstCount = 0;
        if (blocked) {
            return;
        }
        if (!grenade) {
            if (checkCollision(false)) {
                setGunPose(5, true);
                setPose(2, true);
                return;
            }
            if (weapon == 1) {
                burstCount = 6;
            }
            fireBullet();
        } else if (grenades > 0 && fireDelay < 0) {
            setPose(3, true);
            setGunPose(6, true);
            this.weaponType = 6;
        }
    }

    /** Control flag of the player; it stays off while the player auto-walks. */
    public final void setFlashing(boolean on) {
        if (on && frozen2) {
            on = false;
        }
        grounded = on;
    }

    /** Next (next) or previous usable weapon; 0 always has ammo. */
    public final void resetWeapon(boolean next) {
        int index;
        do {
            index = 0;
            if (next) {
                weapon++;
                index += weapon % 5;
            } else {
                weapon--;
                if (weapon > 0) {
                    continue;
                }
            }
            weapon = index;
        } while (counters[weapon] <= 0 && weapon != 0);
    }

    /** Player x, fixed point. */
    public final int getPlayerX() {
        return cameraX4;
    }

    /** Starts bullet kind at (x, y) in the first free slot; returns the slot or -1. */
    public final int spawnBullet(int kind, int x, int y, int angle, int power) {
        for (int k = 0; k < bullets.length; k++) {
            if (!bullets[k].isValid()) {
                bullets[k].startDirectional(kind, x, y, angle, power);
                bulletCount = Math.max(bulletCount, k + 1);
                return k;
            }
        }
        return -1;
    }

    /** Damage the player takes from hazard k. */
    public final int hitDamage(int k) {
        return k;
    }

    /** Upgrade k is owned. */
    public final boolean hasPower(int k) {
        return hasUpgrade(k);
    }

    /** Extra points. */
    public final void addBonus(int points) {
        addScore(points);
    }

    /** Opens the pause screen. */
    public final void openPause(boolean victorious) {
        // Pushed over play, so that resume (popStack) uncovers screen 9.
        pushScreen(8, true);
    }


    /** The player sits in the vehicle. */
    public final boolean isRiding() {
        return rideState != 0;
    }

    public final void setRiding(boolean riding) {
        rideState = riding ? 2 : 0;
    }

    /** The cannon throw (vehicle action 4) is running. */
    public final boolean isFiring() {
        return this.focusedItem == 4;
    }

    /** Starts vehicle animation anim unless it already runs. */
    public final void setVehicleAnim(int anim) {
        if (this.focusSprite.getTimer() != anim) {
            this.focusSprite.setMotion(anim, 0, 0, true);
        }
    }

    /** Key 1024 while riding: the player jumps out of the vehicle. */
    public final void vehicleJump() {
        setRiding(false);
        ejectVehicle();
    }

    /** The vehicle stays parked where it is and the player jumps out of it. */
    public final void ejectVehicle() {
        this.vehicleX = this.cameraX4;
        this.vehicleY = this.bannerTime;
        this.vehicleVy = 0;
        this.vehicleParked = true;
        this.focusedItem = -1;
        this.pendingAction = 0;
        jumping = true;
        this.goalTime = toTwelfths(-65536);
        this.cameraTick = this.goalTime;
        setPose(0, true);
    }

    /** Resets the vehicle controls when the player gets in. */
    public final void boardVehicle() {
        this.vehicleParked = false;
        exitTimer = 0;
        this.focusedItem = -1;
        this.pendingAction = 0;
        burstDelay = 0;
        showHint(-1, 0);
    }

    /** Blows the vehicle up; a rider is thrown out. */
    public final void destroyVehicle() {
        if (isRiding()) {
            setRiding(false);
            this.vehicleX = this.cameraX4;
            this.vehicleY = this.bannerTime;
            jumping = true;
            this.goalTime = toTwelfths(-65536);
        }
        int[] box = getViewOffset();
        spawnExplosion(9, box[0], box[1], box[2], box[3], 4);
        this.vehicleDriving = false;
        this.vehicleParked = false;
        this.canFire = false;
        this.focusedItem = -1;
        this.pendingAction = 0;
    }


    /** The last stage of each group of four is the boss stage. */
    public final boolean isBossStage(int stage) {
        return stage % 4 == 3;
    }

    /** Stage is the last of its world, so clearing it moves on to the next world. */
    public final boolean isFirstClear(int stage) {
        return stage / 4 != (stage + 1) / 4;
    }

    /** Drops 0 to 4 are counted. */
    public final boolean registerDrop(int item) {
        return item >= 0 && item <= 4;
    }

    /** A ticker text is on screen. */
    public final boolean isTickerShown() {
        return tickerText != null;
    }

    /** Removes the ticker text. */
    public final void clearTicker() {
        tickerText = null;
        tickerChars = 0;
        tickerHold = 0;
        this.tickerScroll = 0;
    }

    /** Clears the current path limits so the next one applies. */
    public final void nextPath() {
        resetSelection();
    }

    /** Screen shake / effect (same call as setMoveMode case 0: startEffect(1, 0, 20)). */
    public final void startShake(int kind, int from, int frames) {
        startEffect(kind, from, frames);
    }


    /** Remaining death blasts in boss phase 4 and the debris count dropped at the end. */
    public int bossBlasts;
    public int bossDebris;
    /** 1 on stages whose boss is hit-tested by hitBossWith. */
    public boolean vehicleLeft;
    /** Set when the last life is gone; cleared by a continue. */
    public boolean noLivesLeft;
    public int continues;


    /** Replaces the top of the screen stack and runs the transition (GW pushState). */
    public final void setScreen(int value) {
        int previous = bestScores[difficulty];
        bestScores[difficulty] = value;
        changeState(previous, value);
    }

    /** Pushes a screen above the current one (GW pushValue). */
    public final void pushScreen(int value, boolean push) {
        int previous = bestScores[difficulty];
        if (push) {
            difficulty++;
        }
        bestScores[difficulty] = value;
        changeState(previous, value);
    }

    /** Opens a menu state (GW changeState). */
    public final void selectOption(int id, boolean force) {
        enterScreen(id);
    }

    /** Sound data for this id is loaded (GW hasItem). */
    public final boolean hasEntry(int id) {
        return dataBlocks[id] != null;
    }

    /** Stops the sound and drops its data (GW releaseItem). */
    public final void unloadSlot(int id) {
        synchronized (lock) {
            if (isValidIndex(id)) {
                handleSlotEvent(id, true);
                if (dataBlocks[id] != null) {
                    dataBlocks[id] = null;
                }
            }
        }
    }

    /** Only negatives are invalid (GW isValidIndex). */
    private static boolean isValidIndex(int id) {
        return id >= 0;
    }

    /** Stops the player of a sound id under the sound lock (GW setPlayerActive). */
    public final void handleSlotEvent(int id, boolean reset) {
        if (isValidIndex(id)) {
            synchronized (lock) {
                stopPlayer(id, reset);
            }
        }
    }

    /** Player control dispatcher (GW controlPlayer): 7 reads and 8 sets the loop count. */
    public final long accessGameVar(int action, int id, long value) {
        if (isValidIndex(id)) {
            try {
                switch (action) {
                    case 7:
                        return hitCounts[id];
                    case 8:
                        if (value == 0L) {
                            value = 1L;
                        }
                        hitCounts[id] = (int) value;
                        break;
                    case 101: {
                        Player player = findPlayer(id);
                        if (player == null || player.getState() != 400) {
                            return 0L;
                        }
                        break;
                    }
                    default:
                        return -1L;
                }
                return 1L;
            } catch (Exception e) {
            }
        }
        return -1L;
    }

    /** Reads a sound file into memory with its content type (GW loadImage). */
    public final boolean loadSound(String path, String mime, int id) {
        try {
            byte[] data = AnimatedSprite.readStreamBytes(path);
            if (!isValidIndex(id)) {
                return false;
            }
            dataBlocks[id] = data;
            labelStrings[id] = mime;
            return data != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Marks every non-zero key slot as released (GW clearFlags). */
    public final void markAllSeen() {
        for (int i = 0; i < 23; i++) {
            if (keyStates[i] != 0) {
                keyStates[i] = (byte) (keyStates[i] | 2);
            }
        }
    }

    /** Restarts the players stopped by a pause, once each (GW resumePlayers/setVisible(false)). */
    public final void resumePlayers() {
        if (lock != null) {
            synchronized (lock) {
                if (players != null) {
                    for (int i = 0; i < players.length; i++) {
                        if (playerDone[i]) {
                            playerDone[i] = false;
                            if (players[i] != null) {
                                try {
                                    players[i].start();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Writes data as record 1 of a fresh store. */
    public static boolean saveRecord(byte[] data, String name) {
        javax.microedition.rms.RecordStore store = null;
        try {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
            store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() != 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                return false;
            }
        }
    }

    /** Key code to slot (GW setKeyFlag): 1 stores a press, other values OR into a held slot. */
    public final void setKeyState(int keyCode, int value) {
        int index = -1;
        if (keyCode >= 48 && keyCode <= 57) {
            index = keyCode - 48;
        } else {
            switch (keyCode) {
                case -11: index = 20; break;
                case -8: index = 19; break;
                case -7: index = 22; break;
                case -6: index = 21; break;
                case -5: index = 14; break;
                case -4: index = 18; break;
                case -3: index = 17; break;
                case -2: index = 16; break;
                case -1: index = 15; break;
                case 35: index = 11; break;
                case 42: index = 10; break;
                default: break;
            }
        }
        synchronized (bufferLock) {
            if (index != -1) {
                if (value != 1) {
                    if (keyStates[index] == 0) {
                        return;
                    }
                    value |= keyStates[index];
                }
                keyStates[index] = (byte) value;
            }
        }
    }

    /** Option flag bits (1 sound, 2 vibration); sound off stops the players (GW setOptionFlag). */
    public final void setFlagsAndVibrate(int mask, boolean on) {
        if (on) {
            flagA |= mask;
        } else {
            flagA &= ~mask;
        }
        if ((mask & 1) > 0) {
            restartPlayers();
        }
        if ((mask & 2) > 0) {
            vibrate(0);
        }
    }

    /** Releases and clears every sprite of the array (GW releaseAll). */
    public final void releaseArray(AnimatedSprite[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    array[i].dispose();
                }
                array[i] = null;
            }
        }
    }

    /** Inserts a name and score into the descending high-score table (GW addSortedText). */
    public final int addSortedKey(char[] name, int value) {
        for (int index = 0; index < cellIndices.length; index++) {
            if (value > cellIndices[index]) {
                System.arraycopy(highScoreNames, index, highScoreNames, index + 1, highScoreNames.length - index - 1);
                System.arraycopy(cellIndices, index, cellIndices, index + 1, cellIndices.length - index - 1);
                highScoreNames[index] = name;
                cellIndices[index] = value;
                return index + 1;
            }
        }
        return -1;
    }

    /** Map cell of the decoded tile window, -1 outside it (GW getTileAt). */
    public final int getTile(int x, int y) {
        int localX = x - bandEnd;
        if (localX < 0 || y < 0 || localX >= rowBytes || y >= rowBytes2) {
            return -1;
        }
        return tileBuffer[localX + y * rowBytes];
    }

    /** Draws one map layer cell by cell (GW drawBox), 12-pixel cells from stagePacks[27]. */
    public final void drawTiles(Graphics g, int layer, int startCol, int startRow, int colCount, int rowCount,
                                int x, int y, int clipHeight) {
        if (clipHeight <= 0) {
            clipHeight = 168;
        }
        AnimatedSprite sheet = stagePacks[27];
        if (sheet == null) {
            return;
        }
        int minClipY = toTwelfths(24) - 12;
        pushClip(g);
        if (layer != 0 && layer != 1) {
            int row = startRow;
            while (row < startRow + rowCount && row < mapHeight) {
                int col = startCol;
                int drawX = x;
                while (col < startCol + colCount && col < mapWidth) {
                    int packed = tileMap[row * mapWidth + col];
                    int tile = layer == 2 ? (packed & 0xFFFF0000) >> 16 : packed & 0xFFFF;
                    if (tile > 0) {
                        int cell = tile & 0xff;
                        int clipY = y > minClipY ? y : minClipY;
                        g.setClip(drawX, clipY, 12, 12);
                        sheet.drawFrame(g, 2 + (tile >> 8), -1, drawX - (cell & 0xf) * 12, y - ((cell & 0xf0) >> 4) * 12, 0);
                    }
                    drawX += 12;
                    col++;
                }
                row++;
                y += 12;
            }
        } else {
            int col = startCol;
            while (col < startCol + colCount && col < mapWidth) {
                int tile = layer == 0 ? (heights[col] & 0xFF00) >> 8 : heights[col] & 0xFF;
                if (tile > 0) {
                    int drawY = y - startRow * 12;
                    int index = tile - 1;
                    int clipY = drawY <= minClipY ? minClipY : drawY;
                    g.setClip(x, clipY, 12, clipHeight);
                    sheet.drawFrame(g, index >> 4, -1, x - (index & 0xf) * 12, drawY, 0);
                }
                col++;
                x += 12;
            }
        }
        popClip(g);
    }

    /** Draws map layer 2 (behind the actors) or 3 (in front) across the play field. */
    public final void drawSideWidgets(Graphics g, int layer) {
        int camera = parent.scrollPos >> 12;
        drawTiles(g, layer, camera / 12, 0, 16, mapHeight, -(camera % 12), 12, 0);
    }

    /** Movement stopped early: the fall speed still steps as at the end of movePlayer. */
    public final void drawCursor() {
        cameraTick = goalTime;
        goalTime += toTwelfths(12288);
        if (goalTime > toTwelfths(73728)) {
            goalTime = toTwelfths(73728);
        }
    }

    /** Requests a player animation set (GW requestRate(rate, reset)). */
    public final void setScrollPos(int rate, boolean reset) {
        setAnimation(rate, false, reset);
    }

    public final void setActive(boolean on) {
        active = on;
    }

    public final void setMenuState(int state) {
        menuSelection = state;
    }

    public final void setOverlay(int mode) {
        overlayMode = mode;
    }

    /** Invulnerability blink after a life change (GW setMode): 0 none, 1 12, 2 36, 3 16 frames. */
    public final void setLifeState(int mode) {
        powerType = mode;
        int frames;
        switch (mode) {
            case 0: frames = 0; break;
            case 1: frames = 12; break;
            case 2: frames = 36; break;
            case 3: frames = 16; break;
            default: return;
        }
        powerTimer = frames;
    }

    /** Player is drawn without blinking while no action is running (GW isShopEmpty). */
    public final boolean isNotBusy() {
        return playerSprite.getTimer() == 0;
    }

    /** A banner message is showing (GW hasPendingMessage). */
    public final boolean hasPending() {
        return isTickerShown();
    }

    public final int getScrollY() {
        return cameraX4;
    }

    public final int getScrollX() {
        return bannerTime;
    }

    /** Slide transition running: -1 is idle. */
    public final boolean isTransitioning() {
        return slidePhase != -1;
    }

    /** Once covered, switches to a queued screen and starts uncovering. */
    public final void enterState(int start) {
        if (queuedState > -1) {
            int next = queuedState;
            queuedState = -1;
            setScreen(next);
        }
        slideX = start;
        slidePhase = 0;
    }

    public final void scrollMenu(int amount) {
        pendingScroll -= amount;
        if (pendingScroll < 0) {
            pendingScroll = 0;
        }
    }

    public final void setMenuOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** Rank can rise: the medal total reaches the next threshold (GW canLevelUp). */
    public final boolean canLevelUp() {
        int total = 0;
        for (int i = 0; i < 3; i++) {
            total += animSteps[i];
        }
        return rank < 5 && levelThresholds[rank + 1] <= total;
    }

    public final boolean hasSelection() {
        return bonusA > 0;
    }

    public final String padNumber(String prefix, int value, int digits) {
        String text = String.valueOf(value);
        while (text.length() < digits) {
            text = "0" + text;
        }
        return prefix + text;
    }

    public final void playEffect(int sound) {
        playSound(sound, 1);
    }

    public final void setScroll(int value) {
        comboCount = value;
    }

    public final void addRect(int x, int y, int w, int h, int value1, int value2, int group) {
        for (int i = 0; i < buttonRects.length; i++) {
            if (buttonRects[i] == null || buttonRects[i][2] == 0) {
                buttonRects[i] = new int[] {x, y, w, h, value1, value2, group};
                return;
            }
        }
    }

    /** Takes damage from an enemy's health (state[18]); true when it dies. */
    public final boolean damageEnemy(int damage, AnimatedSprite enemy) {
        enemy.state[18] -= damage;
        if (enemy.state[18] <= 0) {
            enemy.state[18] = 0;
            return true;
        }
        return false;
    }

    /** Fills the first free bullet slot (GW spawnSprite); returns the slot or -1. */
    public final int spawnEffect(int kind, int x, int y, int angle, int speed, int targetX, int targetY, int tag) {
        for (int slot = 0; slot < bullets.length; slot++) {
            if (!bullets[slot].isValid()) {
                bullets[slot].startAction(kind, x, y, angle, speed, targetX, targetY, tag);
                bulletCount = Math.max(bulletCount, slot + 1);
                return slot;
            }
        }
        return -1;
    }

    /**
     * Debris burst (GW spawnParticles). Bits 1/2/4 of kind give 2, 4-8 or 8-10 small particles,
     * bits 8/16/32 give 2, 2-4 or 4-6 of a type 6-8; positions scatter over w x h around x, y.
     */
    public final void spawnExplosion(int kind, int x, int y, int w, int h, int spread) {
        int small = 0;
        int large = 0;
        int halfW = w / 2;
        int halfH = h / 2;
        if ((kind & 1) != 0) {
            small = 2;
        } else if ((kind & 2) != 0) {
            small = AnimatedSprite.randomInt(4, 8);
        } else if ((kind & 4) != 0) {
            small = AnimatedSprite.randomInt(8, 10);
        }
        if ((kind & 8) != 0) {
            large = 2;
        } else if ((kind & 16) != 0) {
            large = AnimatedSprite.randomInt(2, 4);
        } else if ((kind & 32) != 0) {
            large = AnimatedSprite.randomInt(4, 6);
        }
        int range = 1;
        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].isValid()) {
                small--;
                if (small >= 0) {
                    particles[i].setup(x + AnimatedSprite.randomInt(-halfW, halfW), y + AnimatedSprite.randomInt(-halfH, halfH), 1, AnimatedSprite.randomInt(0, range));
                } else {
                    large--;
                    if (large < 0) {
                        return;
                    }
                    particles[i].setup(x + AnimatedSprite.randomInt(-halfW, halfW), y + AnimatedSprite.randomInt(-halfH, halfH), AnimatedSprite.randomInt(6, 8), AnimatedSprite.randomInt(0, range));
                }
                if (spread <= 0) {
                    range = AnimatedSprite.randomInt(spread, -spread);
                } else {
                    range = spread;
                }
                if (range == 0) {
                    range = 1;
                }
            }
        }
    }

    /** Boss shot aimed at the player. */
    public final void bossFire() {
        int angle = fixedAngle(cameraX4 - bossX, bannerTime - bossY);
        spawnEffect(24, bossX, bossY, angle, toTwelfths(24576), 0, 0, 0);
    }

    /** Player bullet against the boss body (frame box 37 of baseSprite at bossX/bossY). */
    public final void hitBossWith(AnimatedSprite bullet, int delta) {
        if (baseSprite == null) {
            return;
        }
        int[] rect = bounds;
        baseSprite.getFrameRect(37, rect);
        rect[0] += bossX >> 12;
        rect[1] += bossY + heroHeight >> 12;
        if (AnimatedSprite.intersects(bullet.getRect(), rect)) {
            bullet.performAction(true, 3, 0, 0, delta);
            applyHit(bullet.getStepValue(), (AnimatedSprite) null);
        }
    }

    /** A hostile bullet hit the vehicle: it is wrecked after a short delay. */
    public final void onVehicleHit() {
        if (exitTimer <= 0) {
            exitTimer = 20;
        }
    }

    public final void leaveVehicle(int state) {
        boardingState = state;
    }

    public final boolean isStageOpen(int stage) {
        return stage >= 0 && stage <= 11;
    }

    // ---- level flow ----
    public final int getStage() {
        return deathCount / 4;
    }

    public final int getArea() {
        return deathCount % 4;
    }

    public final int nextLevel(int current) {
        return current + 1 <= 11 ? current + 1 : -1;
    }

    /** A new world or its boss stage (which loads its own packs) starts with the full intro screen 10. */
    public final boolean hasCutscene(int next) {
        return next % 4 == 0 || isBossStage(next);
    }

    public final int getStartWeapon() {
        return 0;
    }

    /** Weapon 0 has unlimited ammo (-1); others start with the stage parameter. */
    public final int getInitialAmmo(int weaponIndex) {
        return weaponIndex == 0 ? -1 : attackPower[weaponIndex];
    }

    public final void initWeapons() {
        for (int i = 0; i < 5; i++) {
            counters[i] = 0;
        }
        weaponsOwned = 0;
    }

    /** The previous area ended while riding the vehicle (savedState[7]). */
    public final boolean hasPartner() {
        return savedState[7] != 0;
    }

    public final void placePartner(int mode, int x, int y, boolean with) {
        if (with) {
            vehicleX = x;
            vehicleY = y;
        }
    }

    public final void prepareStage() {
        resetLevel();
        resetPlayer();
    }

    public final void showTutorial() {
        tutorialShown = true;
    }

    public final void showStageIntro() {
        introActive = true;
    }

    public final void setPaused(boolean on) {
        paused = on;
    }

    /**
     * Starts the results tally (GameWorld's states 5/6 pay TargetsHit * 10000 at once; here counter
     * 2 pays per step). Counters: enemies finished, weapon pickups taken, prisoners freed, kinds 9-16
     * finished, and the rank stars (final results only, which count the mission totals).
     */
    public final void showResults(boolean all) {
        tallyTime = 0L;
        tallyValues = new int[5];
        tallyTargets = all ? new int[] {itemsCollected, shotsHit, enemiesDefeated, hostagesSaved, rank}
                : new int[] {stageItemsCollected, stageShotsHit, stageEnemiesDefeated, stageHostagesSaved, 0};
    }

    /** The score to enter in the table (GW updateSlot/availableHeight). */
    public final void prepareEnding() {
        computeTotal();
    }

    /** Continue prompt starts fading in from the given time. */
    public final void resetCursor(int time) {
        continueChoice = -1;
        fadeTime = (long) time;
        fadeDirection = 1;
    }

    /** Demo build that was upgraded (GW isFinished). */
    public final boolean isCancelled() {
        return demoMode && !isNotUpgraded();
    }

    /** Trial build (GW isTrial): never. */
    public static boolean isConfirmed() {
        return false;
    }

    /** Campaign mode outside a finished demo (GW isInDifficultyMode). */
    public final boolean isNewRecord() {
        return gameMode > 0 && !isCancelled();
    }

    /** Tables read by parseShortArray(offset, SHORT_TABLES): a char count, then the values (chars above 32767 stand for 32767 - char). Plain values, see each comment. */
    private static final String SHORT_TABLES =
        // @0, 24: aimTable -> bossPath: 12 boss glide points (x, y) in 3-px units (toFixed); a glide moves by the difference of two points: 0-5 at (0, 0), 6-11 at (100, 0)
        "\u0018\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0064\u0000\u0064\u0000\u0064\u0000\u0064\u0000\u0064\u0000\u0064\u0000"
        // @25, 4: local ss[1]/ss[3] (unused): 0..3
        + "\u0004\u0000\u0001\u0002\u0003"
        // @30, 4: local ss[2] (unused): 0..3
        + "\u0004\u0000\u0001\u0002\u0003"
        // @35, 4: local ss[0] (unused): 0..3
        + "\u0004\u0000\u0001\u0002\u0003"
        // @40, 6: startCoords: world-2 boss start (x, y) in design px ([0], [1] read by initRound), then 1s
        + "\u0006\u0320\u0028\u0001\u0001\u0001\u0001"
        // @47, 8: attackPowerAlt: pickWeapon amount per type when deathCount == 11, 6 grenades, 7 specials
        + "\u0008\u0064\u0064\u0064\u0064\u0064\u0064\n\u0003"
        // @56, 11: baseStats -> basePower/getPower(0..8): shot damage, 256 = one health unit
        + "\u000b\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100"
        // @68, 3: levelData: score weight in tenths per difficulty (i * w / 10)
        + "\u0003\n\u000f\u0014"
        // @72, 4: nivelDades2: edge-round bonusTime in px ([0] read by initRound), as the normal 56
        + "\u0004\u0038\u0038\u0038\u0038"
        // @77, 12: legData (no reader found, fits nivelDades3[level * 4 + mode] * 256)
        + "\u000c\u0004\u0004\u0004\u0004\u0005\u0005\u0005\u0005\u0006\u0006\u0006\u0006"
        // @90, 8: backgroundData -> maxValues: ammo caps per type, 6 gaugeA, 7 gaugeB
        + "\u0008\u03e7\u03e7\u03e7\u03e7\u03e7\u03e7\u0063\u0009"
        // @99, 3: animSeqA: attack value per difficulty
        + "\u0003\u0001\u0002\u0003"
        // @103, 26: effectData (getTableB, no caller): item amounts per kind
        + "\u001a\u0001\u0002\u0003\u0004\u0005\n\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064"
        // @130, 51: frameHeights (getTableA): damage of attack kind k at [k * 3 + levelIndex]
        + "\u0033\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180\u0080\u0100\u0180"
        // @182, 15: entryTable (getEntry): health per kind/level and difficulty, never 0
        + "\u000f\u0300\u0400\u0500\u0300\u0400\u0500\u0300\u0400\u0500\u0300\u0400\u0500\u0300\u0400\u0500"
        // @198, 4: nivelDades: edge-round extra scroll length in px ([0] read by initRound), as the normal 32
        + "\u0004\u0020\u0020\u0020\u0020"
        // @203, 3: discarded read: 0..2
        + "\u0003\u0000\u0001\u0002"
        // @207, 8: attackPower: pickWeapon amount per type, 6 grenades, 7 specials
        + "\u0008\u0064\u0064\u0064\u0064\u0064\u0064\n\u0003"
        // @216, 17: animFrames2[2]: per-difficulty offset, hard +2
        + "\u0011\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002"
        // @234, 3: animSeqB (no reader found): 0..2
        + "\u0003\u0000\u0001\u0002"
        // @238, 17: animFrames2[1]: per-difficulty offset, normal +1
        + "\u0011\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
        // @256, 7: laneIds: module ids skipped by searchGlyph/measureRange
        + "\u0007\u0000\u0001\u0002\u0003\u0004\u0005\u0006"
        // @264, 16: colorTable: HUD value cache, starts at 0
        + "\u0010\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        // @281, 17: animFrames2[0]: per-difficulty offset, easy +0
        + "\u0011\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        // @299, 4: ss0[4] (unused)
        + "\u0004\u0000\u0001\u0002\u0003"
        // @304, 3: ss0[0], ss1[0] (unused)
        + "\u0003\u0000\u0001\u0002"
        // @308, 4: ss1[3] (unused)
        + "\u0004\u0000\u0001\u0002\u0003"
        // @313, 3: ss0[1], ss1[1] (unused)
        + "\u0003\u0000\u0001\u0002"
        // @317, 2: ss0[3] (unused)
        + "\u0002\u0000\u0001"
        // @320, 3: ss1[2] (unused)
        + "\u0003\u0000\u0001\u0002"
        // @324, 2: ss0[2] (unused)
        + "\u0002\u0000\u0001"
        // @327, 4: ss1[4] (unused)
        + "\u0004\u0000\u0001\u0002\u0003";


    /** Starts the centred ticker with text; endsStage clears the stage once it has shown. */
    public final void startTicker(char[] text, boolean endsStage) {
        this.tickerText = text;
        this.tickerChars = 0;
        this.tickerHold = 0;
        this.tickerScroll = 0;
        this.tickerEndsStage = endsStage;
        if (this.tickerFont == null) {
            this.tickerFont = this.yellowFont;
        }
    }

    /** Multi-tap: replaces the open (last) name letter, upper case unless lowerCase. */
    public final void replaceLastChar(char c) {
        if (nameChars.length > 0) {
            if (!lowerCase) {
                c = Character.toUpperCase(c);
            }
            nameChars[nameChars.length - 1] = c;
            repaintMenu();
        }
    }

    /** Starts a jump with vertical speed vy (goalTime), as the vehicle jump does. The flag is false at every call; its meaning is unknown. */
    public final void jump(boolean flag, int vy) {
        jumping = true;
        this.goalTime = vy;
    }

    /** Guess (no sibling): views the respawn point a quarter in from the side the player faces; snap stops a running scroll. */
    public final void placeCamera(int stage, boolean mirrored, boolean snap) {
        scrollPos = respawnX - GameScreen.intToFixed(mirrored ? 135 : 45);
        if (scrollPos < 0) {
            scrollPos = 0;
        }
        if (snap) {
            scrollRemaining = 0;
        }
    }

    /**
     * Counts an enemy kind met in this round; kinds 9 to 16 count apart, as in tallyHit.
     */
    public final void loadEnemy(int kind) {
        if (kind != 3 && kind != 6 && kind != 7 && kind != 9 && kind != 11 && kind != 12 && kind != 14 && kind != 13
                && kind != 16 && kind != 8) {
            if (kind >= 9 && kind <= 16) {
                stageHostageCount++;
            } else {
                stageItemCount++;
            }
        }
    }

    /** New enemy from createSprite in the first empty or dead slot; slot or -1. */
    public final int spawnEnemy(int source, int kind, int drop, int facing, int x, int y, int magnitude, short[] frames, int variant) {
        if (enemies == null) {
            enemies = new AnimatedSprite[20];
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] == null || !enemies[i].isValid()) {
                enemies[i] = AnimatedSprite.createSprite(source, kind, drop, facing, x, y, frames, variant);
                if (enemies[i] == null) {
                    return -1;
                }
                enemyCount = Math.max(enemyCount, i + 1);
                ++enemiesAlive;
                return i;
            }
        }
        return -1;
    }

    /** Drops an item of the given kind in the first free slot of the pool that setup starts (the particles). */
    public final void spawnPickup(int kind, int x, int y, boolean fromTrigger) {
        if (particles == null) {
            return;
        }
        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].isValid()) {
                particles[i].setup(x, GameScreen.fixedToInt(y), kind, 0);
                return;
            }
        }
    }


    public final int scrollBy(int delta) {
        // Distance the view can scroll right by delta (fixed point); the caller applies it with
        // scroll(). It stops at the right scroll limit animOffset when that is set, the mirror of
        // the animBase clamp for leftward moves in movePlayer. checkEvent first takes the next map event that delta
        // reaches.
        delta = checkEvent(delta);
        if (this.animOffset >= 0 && this.scrollPos + delta > this.animOffset) {
            delta = this.animOffset - this.scrollPos;
        }
        return delta;
    }


    /** Remains of a destroyed object: a burst of debris at its fixed-point position. */
    public final void drawPlaceholder(AnimatedSprite template, int first, int last, int x, int y) {
        spawnExplosion(2, fixedToInt(x), fixedToInt(y), toTwelfths(24), toTwelfths(24), 2);
    }
}
