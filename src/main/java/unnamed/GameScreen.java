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
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Main game canvas.
public final class GameScreen extends GameCanvas implements Renderable, Runnable, PlayerListener {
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
	public short[] tileMap;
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
	private byte[][] soundData;
	private long sleepTime;
	private byte[] settings;
	private boolean stateFlag;
	private boolean holdingItem;
	private String[] textStrings;
	private int currentSound;
	private Sprite cursorSprite;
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
	 * index found becomes activeCheat.
	 */
	private Vector cheatCodes;
	private int[] soundVolumes;
	private int menuIndex;
	private boolean attacking;
	private Object soundLock;
	private int[] highScores;
	private boolean paused;
	private int pausedState;
	private boolean shown;
	private int screenWidth;
	private boolean sizeChanged;
	private int[] palette;
	private int screenHeight;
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
	private int blinkTimer;
	/**
	 * Set to 30 by loseLife when the last life is lost.
	 */
	private int deathTimer;
	private int nextState;
	private int softKeyLeft;
	private int softKeyRight;
	private int fontHeight;
	private int lineSpacing;
	/**
	 * Limits only digit keys in the cheat buffer; '*' and '#' are appended at any length.
	 */
	private int cheatMaxLength;
	private int cheatMode;
	private int activeCheat;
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
	public Sprite playerSprite;
	public Sprite shadowSprite;
	public Image logoImage;
	public boolean introDone;
	public Sprite[] digitSprites;
	public int cameraX;
	public int cameraY;
	public int cameraTargetX;
	public int cameraTargetY;
	public int shakeTimer;
	public char[][] dialogLines;
	public int dialogIndex;
	public int dialogTimer;
	public int dialogSpeaker;
	public Sprite[] spriteTemplates;
	public boolean dialogActive;
	public int levelNumber;
	public int chapter;
	public int difficulty;
	public int score;
	public boolean newHighScore;
	public int bonus;
	public int timeLeft;
	public int worldHeight;
	public int tileWidth;
	public int tileHeight;
	public Sprite arrowSprite;
	public Sprite iconSprite;
	public Image backgroundImage;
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
	public char[] noText;
	public char[] backText;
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
	public Sprite[] bossSprites;
	public int[] bossParts;
	public int bossX;
	public int bossY;
	public int bossHealth;
	public int bossMaxHealth;
	public int bossState;
	public int bossTimer;
	public int bossAttack;
	public int bossPhase;
	public int bossFlash;
	public int bossSpeed;
	public Sprite[] effectSprites;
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
	public Sprite starSprite;
	public long elapsedTime;
	public long bestTime;
	public int[] bestTimes;
	public int[] bestScores;
	public boolean recordSaved;
	public long recordTime;
	public int menuSelection;
	public int menuItemCount;
	public boolean menuConfirmed;
	public int menuTop;
	public boolean menuAnimating;
	public Sprite[] menuSprites;
	public Sprite[] buttonSprites;
	public Sprite[] panelSprites;
	public Sprite[] frameSprites;
	public boolean doubleBuffered;
	public Graphics bufferGraphics;
	public Image bufferImage;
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
	public Sprite[] shieldSprites;
	public int weaponType;
	public int weaponLevel;
	public int ammo;
	public int maxAmmo;
	public int reloadTimer;
	public short[] bulletTypes;
	public int[] bulletX;
	public Sprite[] bulletSprites;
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
	public boolean swimming;
	public boolean controllable;
	public int speed;
	public int currentSpeed;
	public int acceleration;
	public int runTimer;
	public int direction;
	/**
	 * takeDamage ignores all hits while this is above zero.
	 */
	public int hurtCooldown;
	public int hitCounter;
	public int targetIndex;
	public int[] frameData;
	public Sprite bodySprite;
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
	public Sprite powerSprite;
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
	public int posX;
	public int posY;
	public int velocityX;
	public int velocityY;
	public boolean defeated;
	public boolean blinking;
	public boolean visible;
	public boolean landed;
	public int landTimer;
	public boolean onGround;
	public int attackX;
	public int attackY;
	public int attackWidth;
	public int attackHeight;
	public int attackTimer;
	public int attackPower;
	public int attackType;
	public int[] attackFrames;
	public int comboStep;
	public int comboWindow;
	/**
	 * Decremented on the `game` instance by takeDamage each time a player's health reaches zero,
	 * and clamped at zero.
	 */
	public int playersLeft;
	public int health;
	public int maxHealth;
	/**
	 * Decremented on the `game` instance by loseLife and clamped at zero.
	 */
	public int lives;
	public int extraLifeScore;
	public int lifeBonus;
	/**
	 * Set by takeDamage once playersLeft reaches zero; nothing shown here clears it.
	 */
	public boolean allDefeated;
	public boolean gameWon;
	public int endTimer;
	public int endState;
	public int spriteFrame;
	public int spriteFrameCount;
	public boolean flipped;
	public int offsetX;
	public int offsetY;
	public int layer;
	public Sprite headSprite;
	public Sprite armSprite;
	public Sprite legSprite;
	public Sprite[] partSprites;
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
	public int checkpointX;
	public int checkpointY;
	public int checkpointIndex;
	public short[] checkpointData;
	public int[] levelTimes;
	public int levelCount;
	public char[] levelName;
	public boolean levelLoaded;
	public Engine engine;
	public Renderable listener;
	public char[] messageText;
	public int messageTimeout;
	public Sprite messageSprite;
	public String[] messages;
	public int messageX;
	public int messageY;
	public int messageWidth;
	public Sprite pointerSprite;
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
	public int progress;
	public int progressMax;
	public int progressStep;
	public boolean progressVisible;
	public int[] particleX;
	public int[] particleY;
	public int particleCount;
	/**
	 * resetPlayer chooses the frame set 79, 80, 81 when this is 1 and 61, 62, 63 for any other
	 * value.
	 */
	public int characterType;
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
	public char[] confirmText;
	public int promptX;
	public int promptY;
	public Sprite promptSprite;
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
		posX = scaleToFixed(-30) + spawnX();
		posY = groundYAt(spawnX(), 0);
		velocityY = 0;
		velocityX = 0;
		// Builds a new sprite from template 23 of the shared game, so spriteTemplates must already
		// be loaded there.
		bodySprite = new Sprite(game.spriteTemplates[23], 0, true);
		onGround = true;
		nextState = -1;
		attacking = false;
		stateFlag = false;
		state = 0;
		setTarget(-1);
		setDirection(0);
		defeated = false;
		swimming = false;
		hitCounter = 0;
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
		if (characterType == 1) {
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
		blinking = false;
		landed = false;
		jumping = false;
		falling = false;
		climbing = false;
		controllable = true;
		// Frame data is created before setState runs, so that call sees the new data.
		frameData = Sprite.newFrameData();
		setState(0, true);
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
		if (!defeated && hurtCooldown <= 0 && !this.game.roundEnded) {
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
				if (--game.playersLeft <= 0) {
					game.playersLeft = 0;
					game.allDefeated = true;
				}
				// The defeated flag makes the guard above reject later hits, so each defeat lowers
				// playersLeft only once until resetPlayer clears the flag.
				defeated = true;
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
			// cheatMaxLength, but '*' (42) and '#' (35) are accepted at any length.
			if (cheatBuffer.length() < cheatMaxLength && keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
				cheatBuffer.append((char) keyCode);
				// The buffer is checked after every accepted key, so a code that is a prefix of a
				// longer one matches first and ends the entry.
				int codeIndex = cheatCodes.indexOf(cheatBuffer.toString());
				if (codeIndex != -1) {
					cheatBuffer = null;
					activeCheat = codeIndex;
				}
			} else {
				// Any key that is not accepted ends the entry, so a mistyped code has to be
				// restarted with '#'.
				cheatBuffer = null;
			}
		}
		System.currentTimeMillis();
		// Runs for every key, cheat or not, with 1 as the second argument.
		handleKey(keyCode, 1);
	}
}
