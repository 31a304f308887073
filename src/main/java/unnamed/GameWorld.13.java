/*
 * Holds the running state of a side-scrolling game: level setup, the player and actor pools,
 * per-slot item counts, round and total statistics, high scores and short sound samples. setState
 * is the central state machine. It chains setup states, for example 0 or 2 to 3 to 1, folds round
 * statistics into totals and picks the next screen. Many methods also write fields on the `owner`
 * GameWorld and call its requestState or switchScreen, so two instances share control. Samples are
 * named in labels2 by index, loaded with loadImage and played with activate. Static helpers
 * convert between integers and fixed-point values with 12 and 13 fractional bits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, GameEventListener {

	public short[] shieldValues;
	public short[] baseCosts;
	public short[] altCosts;
	public short[] maxCosts;
	public int[][] energyTable;
	/**
	 * Sample names indexed by sample id (0 to 28 are used); an entry equal to "" means that sample
	 * is not available.
	 */
	public String[] labels2;
	private Object lock;
	/**
	 * One entry per key, 23 in all, cleared when stage 0 is built.
	 */
	private byte[] keyStates;
	private int[] scratchValues;
	private int frameCounter;
	private byte[][] levelData;
	private GameActor overlaySprite;
	private boolean jumping;
	private int[] offsets;
	private boolean moving;
	/**
	 * Result of updateSlot: a score sum to report, or -1 when there is nothing to report.
	 */
	private int availableHeight;
	private boolean paused;
	private int moveMode;
	private boolean shown;
	private int lastChoice;
	private int targetIndex;
	private int tickCount;
	private int lastTick;
	private int frameTime;
	private int sleepTime;
	private int loopCount;
	/**
	 * subState saved by updateState just before requesting state 14.
	 */
	private int returnSubState;
	private int resumeCount;
	public int totalBossesBeaten;
	public GameActor defaultBackground;
	public GameActor fallbackBackground;
	public Image splashImage;
	public GameActor[] menuItems;
	public char[][] menuTexts;
	public int phase;
	public boolean gameSaved;
	public int totalScore;
	public int currentLevel;
	public int bestRank;
	public int bonusLevel;
	public boolean gameOver;
	public int totalPickupsSeen;
	public int totalPickupsTaken;
	public int totalTargets;
	public int totalTargetsHit;
	public int totalEnemiesMet;
	public int totalEnemiesBeaten;
	public int totalBossesMet;
	/**
	 * Best rating reached so far, one entry per slot, written only when a new rating beats it.
	 */
	public short[] bestScores;
	/**
	 * Rating from 1 to 5, computed from the weighted statistics at the end of the final stage.
	 */
	public short rating;
	public int lastUnlocked;
	public GameActor currentBackground;
	public char[] acceptLabel;
	public char[] boxTitle;
	public char[] cancelLabel;
	public char[] boxText;
	public char[] displayName;
	public Image titleImage;
	public boolean soundEnabled;
	public int volume;
	/**
	 * Thresholds for updateSlot; a score sum is kept only if it reaches at least one of them.
	 */
	public int[] weights;
	public char[][] highScoreNames;
	public int lastScore;
	public int selectedItem;
	public int mapWidth;
	public int activeParticles;
	public int activeEffects;
	public int scrollSpeed;
	public GameActor[] decorations;
	public int enemyCount;
	public GameActor[] enemies;
	public int menuIndex;
	public int menuCount;
	public short[] paletteIndexes;
	public int[] packedData;
	public int checkpointIndex;
	/**
	 * Groups of five ints per checkpoint; the value at offset 1 of each group is compared with the
	 * camera position.
	 */
	public int[] checkpoints;
	public int shakeTimer;
	public int bonusTimer;
	public int elapsedTicks;
	public boolean lowMemory;
	public GameActor background;
	public int selectedEntry;
	public int[][] tileMap;
	public short[] tileFlags;
	public char[] inputText;
	public int choice;
	/**
	 * Time in milliseconds of the last sample played by playLabel, used to space plays at least
	 * 300 ms apart.
	 */
	public long handlerCounter;
	public boolean firstRun;
	public int gameMode;
	public int stage;
	public int cameraOffset;
	public short[] mapTileFlags;
	public int playerX;
	public int playerY;
	public int velocityX;
	public int velocityY;
	public boolean frozen;
	public boolean autoScroll;
	public boolean hasPendingPaint;
	public boolean exitRequested;
	public boolean drawn;
	public boolean climbing;
	public boolean busy;
	public boolean blinking;
	public boolean bossDefeated;
	public int currentRate;
	public int requestedRate;
	public int ammoClip;
	public int fadeTimer;
	public int pendingCommand;
	public int[] ammoCounts;
	public GameActor playerSprite;
	public int bonusCount;
	public int bonusValue;
	public int barHeight;
	public int bulletCount;
	public GameActor[] bullets;
	public GameActor[] particles;
	public GameActor[] bonuses;
	public GameActor[] effects;
	public Graphics backGraphics;
	public Image backBuffer;
	public int scrollTile;
	public int scrollOffset;
	public int viewX;
	public int viewY;
	public int viewWidth;
	public short[] tileIds;
	public int roundEnemiesBeaten;
	public int roundBossesMet;
	public int roundBossesBeaten;
	public int hitStreak;
	public int characterIndex;
	public int difficulty;
	public boolean armed;
	/**
	 * Saved values restored at level start: indices 0 to 4 are slot counts, 5 is attackPower, 6 is
	 * selectedSlot and 8 is coinCount.
	 */
	public int[] buffBonuses;
	public int attackPower;
	/**
	 * Fixed point with 8 fractional bits, since energyMax is a table value times 256.
	 */
	public int energy;
	public int energyMax;
	public boolean fadeOut;
	public boolean animating2;
	public int selectedSlot;
	public int slotSwitches;
	/**
	 * Item count per slot, raised by addToSlot and capped by maxCosts.
	 */
	public int[] counts;
	public int coinCount;
	public int roundScore;
	public int roundPickupsSeen;
	public int roundPickupsTaken;
	public int roundTargets;
	public int roundTargetsHit;
	public int roundEnemiesMet;
	public DialogHost dialogHost;
	public GameEventListener listener;
	public int keepAc;
	public int pendingRank;
	public GameActor sharedBox;
	public int subState;
	public boolean dirtyFlag2;
	public GameWorld owner;
	public char[] captionA;
	public char[] captionB;

	// Builds a new box unless the requested one is already shown, in which case the shared box is reset.
	public final GameActor buildBox(int boxId, int row, int style, char[] text, char[][] lines, int previousId) {
		// When the same box is requested again, the existing sharedBox is reused after
		// setChars(null, -3). Otherwise setupBox, fillBox and finishBox run in that order to build
		// a fresh one.
		if (previousId != boxId) {
			setupBox(boxId, row, GameActor.styleFor(style), boxText, -2, boxTitle, previousId);
			fillBox(boxId, 0, text, lines, -1);
			return finishBox();
		}
		GameActor box = this.sharedBox;
		box.setChars((char[]) null, -3);
		return box;
	}

	public final void countHit(int score) {
		// The listed codes are not counted at all. Any other code counts as a boss encounter when
		// isSpecialHit accepts it, otherwise as an enemy encounter, and both feed the totals added
		// in state 4.
		if (score != 3 && score != 6 && score != 7 && score != 9 &&
		    score != 11 && score != 12 && score != 14 && score != 13 &&
		    score != 16 && score != 8) {
			if (isSpecialHit(score)) {
				this.roundBossesMet += 1;
			} else {
				this.roundEnemiesMet += 1;
			}
		}
	}

	public final void markDirty(boolean victorious) {
		this.dirtyFlag2 = true;
		int state = this.phase;
		// In these phases only this instance is marked dirty. In any other phase the owner is also
		// marked dirty, its selection is cleared and it is asked for state 8.
		if (state == 5 || state == 6 || state == 7
		    || state == 13 || state == 10
		    || state == 11 || state == 12) {
			return;
		}
		this.owner.dirtyFlag2 = true;
		this.selectedEntry = -1;
		this.owner.requestState(8);
	}

	public final void updateState() {
		this.clearMenu();
		int state = this.classifyState();
		// Classes 9 to 11 go through markDirty. Class 6 with subState 1, 3 or 5 remembers that
		// subState and requests state 14. Every path leaves dirtyFlag2 set.
		if (state == 10 || state == 9 || state == 11) {
			this.markDirty(true);
			return;
		} else {
			if (state != 6) {
				this.dirtyFlag2 = true;
				return;
			}
			this.dirtyFlag2 = true;
			if (this.subState != 3 && this.subState != 5 && this.subState != 1) {
				this.dirtyFlag2 = true;
				return;
			}
			this.returnSubState = this.subState;
			this.requestState(14);
			this.dirtyFlag2 = true;
			return;
		}
	}

	public final void tickTimer(long tickStart, long tickEnd) {
		if(this.classifyState() == 6) {
			// Sample 0 plays only while subState is above 5 and outside 30 to 37, and only when it
			// is already loaded, since hasItem is checked before activate.
			if(subState > 5 && (subState < 30 || subState > 37) && labels2[0] != "" && hasItem(0)) {
				this.activate(0, 0);
			}
		}
		this.dirtyFlag2 = true;
	}

	public final void handleKey(int key) {
		// Key 3 opens state 5, and keys 4 and 21 do nothing. Key 5 plays sample 0 and moves to
		// state 6 unless the game is finished, in which case it calls pressRight. Other keys reach
		// onScreenChange only in difficulty mode.
		switch (key) {
		case 3:
			this.changeState(5);
			return;

		case 4:
		case 21:
			break;

		case 5:
			if (!this.isFinished()) {
				if (labels2[0] != ""
				    && hasItem(0)
				   ) {
					this.clearMenu();
					this.activate(0, 0);
				}
				this.changeState(6);
				return;
			}
			this.pressRight();
			break;

		default:
			if (this.isInDifficultyMode()) {
				this.onScreenChange(key);
				return;
			}
			break;
		}
	}

	public final void chooseAnswer() {
		// Sample 2 is the default. Slot -1 prefers 3 and otherwise 5, and slot 1 prefers 4. For
		// example, with slot -1, labels2[3] empty and labels2[5] set, the choice is 5. Nothing
		// plays unless the chosen sample is already loaded.
		choice = -1;
		if(labels2[2] != "") choice = 2;

		if(this.currentSlot() == -1 && labels2[3] != "") {
			choice = 3;
		} else if(this.currentSlot() == 1 && labels2[4] != "") {
			choice = 4;
		} else if(this.currentSlot() == -1 && labels2[5] != "") {
			choice = 5;
		}
		if(choice != -1 && hasItem(choice)) {
			clearMenu();
			activate(choice, 0);
		}
	}

	private void runStep(int idx) {
		// Preloads a group of samples without playing them: step 0 loads sample 0, step 1 loads
		// sample 1, step 2 makes the same choice as chooseAnswer, and step 3 loads the 9 to 26
		// range.
		switch(idx) {
		case 0:
			for(int i = 0; i < 1; i++) {
				if(labels2[i] != "" && !hasItem(i)) {
					loadImage(labels2[i], labelText(i), i);
					selectIndex(i, 1);
				}
			}
			break;
		case 1:
			for(int i = 1; i < 2; i++) {
				if(labels2[i] != "" && !hasItem(i)) {
					loadImage(labels2[i], labelText(i), i);
					selectIndex(i, 1);
				}
			}
			break;
		case 2:
			int c = -1;
			if(labels2[2] != "") c = 2;

			if(this.currentSlot() == -1 && labels2[3] != "") {
				c = 3;
			} else if(this.currentSlot() == 1 && labels2[4] != "") {
				c = 4;
			} else if(this.currentSlot() == -1 && labels2[5] != "") {
				c = 5;
			}
			// Unlike chooseAnswer, this loads the chosen sample whether or not hasItem reports it,
			// and passes -1 to selectIndex.
			if(c != -1) {
				loadImage(labels2[c], labelText(c), c);
				selectIndex(c, -1);
			}
			break;
		case 3:
			for(int i = 9; i < 27; i++) {
				if(labels2[i] != "") {
					loadImage(labels2[i], labelText(i), i);
					selectIndex(i, 1);
				}
			}
			// Sample 28 replaces 27 on difficulty 1 when present. Otherwise 27 is loaded if it is
			// set.
			if(difficulty == 1 && labels2[28] != "") {
				loadImage(labels2[28], labelText(28), 28);
				selectIndex(28, 1);
			} else if(labels2[27] != "") {
				loadImage(labels2[27], labelText(27), 27);
				selectIndex(27, 1);
			}
			break;
		}
	}

	public final void playLabel(int reinforcementText) {
		if(labels2[7] != "" && reinforcementText == 7) {
			// The language code comes from GameActor; when it is null, "en" is used. The three
			// spellings compared below are treated as English.
			char[] lang = GameActor.languageCode(GameActor.languageSource());
			String code;
			if(lang != null) code = new String(lang);
			else code = "en";
			boolean lang2en = code.compareTo("EN") == 0 || code.compareTo("en") == 0 || code.compareTo("En") == 0;
			if(lang2en || reinforcementText != 19) {
				// Fall back to a related sample when this one is missing or not available in the current language
				if(labels2[reinforcementText] == "" || (!lang2en && reinforcementText >= 20 && reinforcementText <= 24)) {
					// Samples 15 to 17 fall back to 14, 20 to 24 fall back to 9, 11 and 12 fall
					// back to 10, and 28 falls back to 27 only when 28 itself is empty.
					if((reinforcementText == 16 || reinforcementText == 15 || reinforcementText == 17) && labels2[14] != "") {
						reinforcementText = 14;
					} else if(reinforcementText >= 20 && reinforcementText <= 24 && labels2[9] != "") {
						reinforcementText = 9;
					} else if((reinforcementText == 11 || reinforcementText == 12) && labels2[10] != "") {
						reinforcementText = 10;
					} else if(reinforcementText == 28) {
						if(labels2[28] == "") reinforcementText = 27;
					}
				}

				if(labels2[reinforcementText] != "") {
					// If the sound sample is not loaded, load it
					if(!hasItem(reinforcementText)) loadImage(labels2[reinforcementText], labelText(reinforcementText), reinforcementText);
					// Play sound sample, at most once every 300 ms
					if((System.currentTimeMillis() - handlerCounter) >= 300) {
						handlerCounter = System.currentTimeMillis();
						activate(reinforcementText, 1);
					}
				}
			}
		}
	}

	public final void initGame() {
		// The name array is sized for nine entries before the score table is created. The nine
		// seeded scores follow in descending order.
		this.highScoreNames = new char[9][];
		setScoreTable(new int[9]);

		addHighScore("AAA".toCharArray(), 500000);
		addHighScore("BBB".toCharArray(), 450000);
		addHighScore("CCC".toCharArray(), 400000);
		addHighScore("DDD".toCharArray(), 320000);
		addHighScore("EEE".toCharArray(), 290000);
		addHighScore("FFF".toCharArray(), 240000);
		addHighScore("GGG".toCharArray(), 210000);
		addHighScore("HHH".toCharArray(), 160000);
		addHighScore("III".toCharArray(), 100000);

		// Erase a playername
		this.displayName = new char[0];
		this.keepAc = -1;
		this.pendingRank = -1;

		// Reset timers, initialize flags and initialize lists
		this.resetCursor();
		this.resumeCount = 0;
		this.bestRank = 0;
		this.currentLevel = -1;
		this.bonusLevel = 0;
		this.lastUnlocked = -1;
		// Two slots are reset, matching the two-slot loops in updateSlot.
		for(int i = 0; i < 2; i++) {
			setSlotScore(i, 0);
			bestScores[i] = 0;
		}
		enableMusic(false);
		this.gameSaved = false;
		enableSounds(false);

		this.characterIndex = 0;
		this.firstRun = true;
		this.gameOver = false;
	}

	public final void resetTurn() {
		// Reset initial game statistics
		this.pendingCommand = -1;
		// The player starts 30 units, converted with toWorldUnits, before the current frame
		// position, with Y taken from the ground level at that position.
		this.playerX = toWorldUnits(-30) + this.frameCount();
		this.playerY = groundLevelAt(this.frameCount(), 0);
		this.velocityY = 0;
		this.velocityX = 0;

		this.playerSprite = new GameActor(this.owner.resources[23], 0, true);
		this.drawn = true;
		this.targetIndex = -1;
		this.jumping = false;
		this.moving = false;
		this.moveMode = 0;
		this.setPendingCommand(-1);
		this.setScreen(0);
		this.frozen = false;
		this.bossDefeated = false;
		this.fadeTimer = 0;
		this.lastChoice = -1;
		// requestedRate is set equal to currentRate so that no rate change is pending after a
		// reset.
		this.currentRate = 2;
		this.requestedRate = this.currentRate;
		this.ammoClip = 0;
		this.setDisplayText(false);
		this.mapTileFlags = new short[] { 54, 55, 56 };
		this.hasPendingPaint = true;
		this.autoScroll = false;
		this.exitRequested = false;
		this.climbing = false;
		this.busy = false;
		this.blinking = false;
		this.ammoCounts = GameActor.createCounts();
		this.setMotion(0, true);
	}

	public final void initLevel(boolean restoreState) {

		this.hitStreak = 0;
		// Initialize various duplicate sets of fixed size actors
		this.bullets = new GameActor[30];
		for (int i = 0; i < 30; i++) {
			this.bullets[i] = new GameActor(false, false, false, false, false, false);
		}
		this.bulletCount = 0;

		this.bonuses = new GameActor[4];
		for (int i = 0; i < 4; i++) {
			this.bonuses[i] = new GameActor(false, false, false);
		}

		this.effects = new GameActor[8];
		for (int i = 0; i < 8; i++) {
			this.effects[i] = new GameActor(false, false, false, false);
		}

		this.particles = new GameActor[40];
		for (int i = 0; i < 40; i++) {
			this.particles[i] = new GameActor(false, false, false, false, false);
		}

		this.activeParticles = 0;
		this.activeEffects = 0;
		this.enemies = new GameActor[20];
		this.enemyCount = 0;
		this.resetState();
		this.cameraOffset = 0;

		if (restoreState) {
			// Restoring places the camera 648 converted units in. barHeight is then the camera
			// position plus the converted map width and 32 more converted units.
			this.cameraOffset = toWorldUnits(648);
		}

		this.mapWidth = toWorldUnits(56);
		this.barHeight = this.cameraOffset + this.mapWidth + toWorldUnits(32);
	}

	private void updateSlot() {
		this.availableHeight = -1;
		// Example: slot scores of 30000 and 50000, current slot 0 and a totalScore of 40000 store
		// 40000, save progress and give a sum of 90000. A score that is not a new best reuses
		// keepAc when it is set.
		if(this.totalScore > this.slotScore(this.currentSlot())) {
			// New best for this slot: store it and sum all slots
			this.availableHeight = 0;
			this.setSlotScore(this.currentSlot(), this.totalScore);
			this.saveProgress(-1);
			for(int i = 0; i < 2; i++) this.availableHeight += this.slotScore(i);
		} else {
			if(this.keepAc != -1) {
				this.availableHeight = this.keepAc;
			}
		}

		if(!isInDifficultyMode()) {
			// Outside difficulty mode the sum is always recomputed, counting totalScore for the
			// current slot and stored scores for the others.
			this.availableHeight = 0;
			for(int i = 0; i < 2; i++) {
				this.availableHeight += (i==this.currentSlot()) ? totalScore : slotScore(i);
			}

			// Read the thresholds
			int[] thresholds = weights;

			// Keep the sum only if it reaches one of the thresholds
			boolean overthreshold = false;
			for(int i = 0; i < thresholds.length && !overthreshold; i++)
				if(this.availableHeight >= thresholds[i]) overthreshold = true;

			if(!overthreshold) this.availableHeight = -1;
		}
	}

	public final void addToSlot(int slot) {
		this.roundPickupsTaken++;
		// Force change of current slot if the new slot is empty
		if ((this.selectedSlot != slot) && (this.counts[slot] <= 0)) {
			this.selectedSlot = slot;
			this.slotSwitches++;
		}

		short[] costTable;
		// The cost comes from altCosts when the owner is on stage 5, and from baseCosts otherwise.
		if(owner.stage != 5) {
			costTable = this.baseCosts;
		} else {
			costTable = altCosts;
		}
		short selectedCommandCost = costTable[slot];

		// Owner flag 3 raises the cost by half, using integer division: 20 becomes 30, while 7
		// becomes 7 + 35/10 = 10.
		if(owner.hasFlag(3)) selectedCommandCost += ((selectedCommandCost * 5)/10);

		// If the slot is already filled, add to it; otherwise set it to the new value
		if(this.counts[slot] > 0 ) {
			this.counts[slot] += selectedCommandCost;
			// Limit the slot to its upper limit
			if(this.counts[slot] > maxCosts[slot]) this.counts[slot] = this.maxCosts[slot];
		} else {
			// A first fill sets the cost directly and restarts the owner's slotTimer.
			this.counts[slot] = selectedCommandCost;
			this.owner.slotTimer = 0;
		}

		// The owner's clip is emptied whenever the selected slot is not 1.
		if (this.selectedSlot != 1)
			this.owner.ammoClip = 0;
	}

	private void setState(int newState) {
		this.phase = newState;
		int state = this.phase;
		int nextScreen;
		GameWorld target;

		// States 0 and 2 set up a level and then recurse into 3, which recurses into 1. State 4
		// ends a stage, states 5 to 12 set captions, and state 13 chooses the next screen.
		switch (state) {
		case 0:
		case 2:
			{
				this.elapsedTicks = 0;
				GameActor chosen;
				if (this.owner.currentBackground != this.owner.defaultBackground) {
					chosen = this.owner.currentBackground;
				} else {
					chosen = this.owner.fallbackBackground;
				}
				this.background = chosen;

				if ((this.stage % 3) == 0 && this.gameMode == 1) {
					this.saveCheckpoint();
				}

				// Re-entering state 2 after a first setup only refills energy and the selected
				// slot. The first setup also computes energyMax and the attack.
				if (this.animating2 && state == 2) {
					this.selectedSlot = this.getSlotId();
					this.energy = this.energyMax;
					this.hitStreak = 0;
					this.counts[this.selectedSlot] = getFrameValues(this.selectedSlot);
					this.coinCount = baseCosts[6];
				} else {
					this.animating2 = true;

					if (this.getSubIndex() == 0) {
						this.resetCursor();
						this.resetDisplay();
					}

					this.selectedSlot = this.getSlotId();
					this.updateAttack();

					int baseEnergy = this.energyTable[this.difficulty][this.characterIndex];
					int extraEnergy;
					if (owner.hasFlag(1)) {
						extraEnergy = 1;
					} else {
						extraEnergy = 0;
					}
					// Example: a table value of 3 with owner flag 1 gives (3 + 1) * 256 = 1024.
					this.energyMax = (baseEnergy + extraEnergy) * 256;
					this.energy = this.energyMax;

					short shield = this.shieldValues[this.characterIndex];
					this.fadeOut = false;

					this.hitStreak = 0;
					this.counts[this.selectedSlot] = getFrameValues(this.selectedSlot);
					this.coinCount = baseCosts[6];
				}

				// Restore the saved values
				if (this.gameMode == 1 && this.getSubIndex() != 0) {
					this.attackPower = buffBonuses[5];
					this.selectedSlot = buffBonuses[6];
					this.coinCount = buffBonuses[8];
					for (int i = 0; i < 5; i++) {
						this.counts[i] = this.buffBonuses[i];
						if (i != 0 && this.counts[i] > 0) {
							this.slotSwitches++;
						}
					}
				}

				this.initLevel(false);
				this.resetTurn();

				// Stage 0 is set up a second time with the restored camera position, then the
				// column buffers, view and player are rebuilt from it.
				if (this.stage == 0) {
					this.elapsedTicks = 0;
					this.initLevel(true);

					// The loop does not stop early, so the last group whose position lies ahead of
					// the camera becomes checkpointIndex.
					for (int i = 0; i < this.owner.checkpoints.length; i += 5) {
						if (this.cameraOffset < toWorldUnits(this.owner.checkpoints[i + 1])) {
							this.owner.checkpointIndex = i;
						}
					}

					// tileSize is 32768. Example: a camera of 100000 gives scrollTile 3,
					// scrollOffset 1696 and column (100000 >> 13) - 24 = -12, which is clamped to
					// 0.
					int tileSize = 8 << 12;
					this.scrollOffset = this.cameraOffset % tileSize;
					this.scrollTile = this.cameraOffset / tileSize;
					int column = (this.cameraOffset >> 13) - 24;
					if (column < 0) {
						column = 0;
					}
					this.buildColumns(column, true);
					this.refreshView(false);

					this.resetTurn();

					// Clear keystate
					for (int i = 0; i < 23; i++) {
						this.keyStates[i] = 0;
					}

					if (this.gameMode == 1 && (this.stage % 3) == 0) {
						this.saveCheckpoint();
					}
				}

				this.setState(3);
				return;
			}

		case 1:
			this.selectedEntry = -1;
			this.captionB = null;
			this.captionA = null;
			return;

		case 3:
			this.setState(1);
			return;

		case 4:
			{
				// Outside gameMode 1 the back buffer is dropped and the game goes straight to
				// state 5 without touching the totals.
				if (this.gameMode != 1) {
					this.backBuffer = null;
					this.backGraphics = null;
					this.setState(5);
					return;
				}

				// Add the round statistics to the totals
				this.totalScore += this.roundScore;
				this.totalPickupsSeen += this.roundPickupsSeen;
				this.totalPickupsTaken += this.roundPickupsTaken;
				this.totalTargets += this.roundTargets;
				this.totalTargetsHit += this.roundTargetsHit;
				this.totalEnemiesMet += this.roundEnemiesMet;
				this.totalEnemiesBeaten += this.roundEnemiesBeaten;
				this.totalBossesMet += this.roundBossesMet;
				this.totalBossesBeaten += this.roundBossesBeaten;

				if (this.isFinalStage(this.stage)) {

					// Below level 5 the next level is taken and bestRank raised if it is higher.
					// From level 5 upward currentLevel becomes -1.
					if (this.currentLevel < 5) {
						this.currentLevel = this.nextLevel(this.currentLevel);
						if ((this.currentLevel != -1) && this.currentLevel > this.bestRank) {
							this.bestRank = this.currentLevel;
						}
					} else {
						this.currentLevel = -1;
					}

					// Weighted percentage of the four statistics
					int targetRate;
					// A statistic with no occurrences counts as 100 percent.
					if (this.totalTargets != 0) {
						targetRate = this.totalTargetsHit * 100 / this.totalTargets;
					} else {
						targetRate = 100;
					}
					int pickupRate;
					if (this.totalPickupsSeen != 0) {
						pickupRate = this.totalPickupsTaken * 100 / this.totalPickupsSeen;
					} else {
						pickupRate = 100;
					}
					int enemyRate;
					if (this.totalEnemiesMet != 0) {
						enemyRate = this.totalEnemiesBeaten * 100 / this.totalEnemiesMet;
					} else {
						enemyRate = 100;
					}
					int bossRate;
					if (this.totalBossesMet != 0) {
						bossRate = this.totalBossesBeaten * 100 / this.totalBossesMet;
					} else {
						bossRate = 100;
					}
					// Example: rates of 80, 50, 90 and 100 give (2400 + 1000 + 2700 + 2000) / 100
					// = 81, which is rating 4. A result above 100 leaves the rating unchanged.
					int percent = (targetRate * 30 + pickupRate * 20 + enemyRate * 30 + bossRate * 20) / 100;

					if (percent > 60) {
						if (percent > 70) {
							if (percent > 80) {
								if (percent > 90) {
									if (percent <= 100) {
										this.rating = (short) 5;
									}
								} else {
									this.rating = (short) 4;
								}
							} else {
								this.rating = (short) 3;
							}
						} else {
							this.rating = (short) 2;
						}
					} else {
						this.rating = (short) 1;
					}
					if(this.rating > this.bestScores[this.currentSlot()]) {
						this.bestScores[this.currentSlot()] = this.rating;
					}

					this.saveProgress(-1);
					this.backBuffer = null;
					this.backGraphics = null;
					this.setState(6);
					return;
				}

				// When nextLevel returns -1 the stage is held at 5. In gameMode 1 the new stage
				// also becomes currentLevel and may raise bestRank.
				if (this.stage < 5) {
					this.stage = this.nextLevel(this.stage);
					if (this.stage != -1) {
						if (this.gameMode == 1) {
							this.currentLevel = this.stage;
							if (this.stage > this.bestRank) {
								this.bestRank = this.stage;
							}
						}
					} else {
						this.stage = 5;
					}
				}

				this.saveProgress(-1);
				this.setRunning(false);
				nextScreen = 11;
				target = this.owner;
				break;
			}

		// After setting captions this case continues into default and returns.
		case 5:
			if(this.labels2[8]!="") {
				this.loadImage(this.labels2[8], labelText(8), 8);
			}

			this.clearMenu();
			this.roundScore += this.totalTargetsHit * 10000;

			this.captionA = this.acceptLabel;
			this.captionB = null;
		default:
			return;

		case 6:
			{
				if(this.labels2[8]!="") {
					this.loadImage(this.labels2[8], labelText(8), 8);
				}

				this.clearMenu();
				int tmp = this.totalScore;
				if (0 != 0) {
					tmp += 100000;
				}
				this.totalScore = tmp + this.totalTargetsHit * 10000;

				this.captionA = this.acceptLabel;
				this.captionB = null;
				return;
			}

		case 7:
			this.captionA = this.acceptLabel;
			this.captionB = null;
			return;

		case 8:
			this.captionA = this.acceptLabel;
			this.captionB = null;
			return;

		case 9:
			this.captionA = this.acceptLabel;
			this.captionB = this.cancelLabel;
			return;

		case 10:
		case 12:
			this.captionA = this.acceptLabel;
			this.captionB = null;
			return;

		case 11:
			// updateSlot must run first, because the screen shown in this state reports
			// availableHeight.
			this.updateSlot();
			this.captionA = this.acceptLabel;
			this.captionB = null;
			return;

		case 13:
			// A finished game goes to screen 2 and a non-trial game to screen 5. In a trial
			// outside difficulty mode the sum is stored in lastScore; in difficulty mode it is
			// either kept in keepAc and saved (armed) or inserted with the player name.
			if (!this.isFinished()) {
				if(this.isTrial()) {
					if(this.isInDifficultyMode()) {
						if(this.armed) {
							this.keepAc = this.availableHeight;
							this.saveProgress(-1);
							target = this.owner;
							nextScreen = 5;
							break;
						}
						this.addSortedText(this.displayName, this.availableHeight);
						target = this.owner;
						nextScreen = 3;
						break;
					}
					this.lastScore = this.availableHeight;
					target = this.owner;
					nextScreen = 3;
					break;
				}
				target = this.owner;
				nextScreen = 5;
				break;
			}
			target = this.owner;
			nextScreen = 2;
			break;
		}
		// Only states 4 and 13 reach this call, through break; every other state returns first.
		target.switchScreen(nextScreen);
	}

	public final void playPending() {
			// A stored keepAc value is handed to the dialog host, while -1 shows nothing.
			if(this.keepAc != -1) {
				dialogHost.show(this.keepAc, "", this.listener);
			}
	}

	public final int readPacked(int idx, int pos) {
		// Sources 0 and 1 give the high and low byte of a paletteIndexes entry. Source 2 gives the
		// upper 16 bits of a packedData entry and any other source the lower 16 bits; for example
		// 0x00120034 yields 0x12 and 0x34.
		switch(idx) {
		case 1:
			return this.paletteIndexes[pos] & 0xFF;
		case 2:
			return (this.packedData[pos] & 0xFFFF0000)>>16;
		case 0:
			return (this.paletteIndexes[pos] & 0xFF00)>>8;
		default:
			return this.packedData[pos] & 0xFFFF;
		}
	}

	public final void requestRate(int newVal, boolean reset) {
		// While busy at a rate of 5 or more, requests are ignored. Otherwise the request is stored
		// and applied at once only when reset is set or the current rate is at least 5.
		if (!this.busy || this.currentRate < 5) {
			this.requestedRate = newVal;
			if (reset || this.currentRate >= 5) {
				this.applyRate(newVal);
			}
		}
	}

	/**
	 * Converts to 13 fractional bits; for example 3 becomes 24576.
	 */
	public static int toFixedShift(int val) {
		return val << 13;
	}

	public static int fromFixedShift(int val) {
		return val >> 13;
	}

	public static final int fixedToInt(int value) {
		return value >> 12;
	}

	/**
	 * Converts to 12 fractional bits, so 1.0 is 4096.
	 */
	public static final int intToFixed(int value) {
		return value << 12;
	}

	public static final int fixedMul(int a, int b) {
		// The product is formed in a long so that it does not overflow before rescaling. For
		// example, 8192 (2.0) times 6144 (1.5) gives 50331648 >> 12 = 12288, which is 3.0.
		return (int) (((long) a * b) >> 12);
	}

}
