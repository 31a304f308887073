package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, MessageHandler
{
	public transient boolean flashing;
	private volatile int loadState;
	public volatile boolean running;



	public short animationSets[][];
	public short animSequences[];
	public int colorPalette[];
	private int mixLevels[];
	private Object lock;
	private Player[] players;
	private byte[] flags;
	private Thread gameThread;
	private boolean paused;
	private int[] slotTable;
	private byte[] fileBuffer;
	private int cursor;
	private byte[] channelTypes;
	private boolean[] flags2;
	private GameActor menu;
	private int[] playerIds;
	private Vector eventQueue;
	private boolean active2;
	private int[] itemCounts;
	private int activeSlot;
	private int blinkTimer2;
	private int frameCount2;
	private int scrollOffset;
	private int phase;
	private int maxDigits;
	private int delayTicks;
	private int[] dropChances;
	private int stackTop;
	public int state;
	public boolean demoMode;
	public GameActor[] buttons;
	public int cursorX;
	public int aiMode;
	public int boardWidth;
	public short[] bestScores;
	public int currentLevel;
	public char[] backLabel;
	public char[] cancelLabel;
	public char[] helpText2;
	public Image image;
	public boolean canContinue;
	public int[] weights;
	public char[][] extraNames;
	public int mapWidth;
	public int frameCount;
	public byte[] tileFlags;
	public int alpha;
	public int bonusPoints;
	public int[] bulletTable;
	public int bulletSpeed;
	public int damageBonus;
	public int armor;
	public int activeLayerIndex;
	public int eventAnchor;
	public int alignX;
	public int lineGap;
	public char[] lastText;
	public GameActor activeSprite;
	public short[] costTable;
	public int[] clipRows;
	public int elapsedPhase;
	public int mode;
	public int activeStage;
	public int cameraOffset;
	public boolean hasPendingPaint;
	public boolean autoScroll;
	public int transitionMode;
	public int delay;
	public int animTick2;
	public int animBase;
	public int animLimit;
	public Graphics graphics;
	public int cursorX4;
	public int cursorY2;
	public int baseIndex;
	public int bgPhase;
	public int rows;
	public int cols;
	public int animationFrame;
	public short[] glyphWidths;
	public int difficulty;
	public int introTimer;
	public byte[] glyphTable;
	public int bonusTimer2;
	public int bonusY;
	public int bonusZ;
	public int ammoClip;
	public int[] levelScales;
	public char[] titleText;
	public boolean armed;
	public int[] buffBonuses;
	public int[] counts;
	public int bonusA;
	public int blockedTicks;
	public int comboCount;
	public int hitCount3;
	public int bumps;
	public int comboTimer;
	public int canvasWidth;
	public int canvasHeight;
	public Scene dialogHost;
	public MessageHandler listener;
	public char[] displayChars;
	public GameActor infoPanel;
	public String[] itemLabels;
	public int pendingScreen;
	public int choiceIndex;
	public char[] inputText;
	public GameWorld owner;
	/** Open the options/settings sub-menu for the given index. */
	public final void openOptions(int index) {
		changeState(41);
	}
	/** Show the help/credits screen at the given position. */
	public final void openHelp(int x, int y) {
		changeState(39);
	}
	/** Update the title text for the given id and show the info panel. */
	public final void setText(int id, String text) {
		titleText = text.toCharArray();
		saveStateB(-1);
		saveStateA(-1);
		changeState(31);
	}
	/** Display a prompt panel for the given id with label and default text. */
	public final void showPrompt(int id, String label, String text) {
		titleText = inputText;
		saveStateB(-1);
		saveStateA(-1);
		displayChars = text.toCharArray();
		changeState(37);
		armed = false;
	}
	/**
	 * Get the physical slot ID for a logical player index.
	 */
	public final int getSlotId(int index) {
		return mixLevels[index];
	}
	/**
	 * Get the tile value at the given map coordinates.
	 * Returns -1 for out of bounds.
	 */
	public final int getTileAt(int x, int y) {
		int localX = x - animationFrame;
		if (localX < 0 || y < 0 || localX >= difficulty || y >= introTimer) {
			return -1;
		}
		return glyphTable[localX + y * difficulty];
	}
	/**
	 * Insert a key-value pair into the sorted arrays.
	 * Arrays are sorted by value in descending order.
	 */
	public final int addSortedText(char[] key, int value) {
		int index = 0;
		while (index < weights.length) {
			if (value <= weights[index]) {
				index++;
				continue;
			}
			System.arraycopy(extraNames, index, extraNames, index + 1, extraNames.length - index - 1);
			System.arraycopy(weights, index, weights, index + 1, weights.length - index - 1);
			extraNames[index] = key;
			weights[index] = value;
			return index + 1;
		}
		return -1;
	}
	/**
	 * Check if the player can level up.
	 */
	public final boolean canLevelUp() {
		int total = 0;
		for (int idx = 0; idx < 2; idx++) {
			total += bestScores[idx];
		}
		return currentLevel < 6 && colorPalette[currentLevel + 1] <= total;
	}
	/**
	 * Store a value scaled by 256, offset by the table entry for the current set.
	 */
	public final void setLevelScale(int index, int value) {
		if (value > 0) {
			value += animationSets[ammoClip][index];
			if (value <= 0) {
				value = 1;
			}
		}
		levelScales[index] = value * 256;
	}
	/**
	 * Callback when the confirmation dialog is dismissed.
	 * @param id original dialog action ID
	 * @param result dialog result
	 */
	public final void onDialogResult(int id, int result) {
		if (result != -40) {
			changeState(36);
			armed = true;
			return;
		}
		changeState(32);
	}
	/**
	 * Set the option strings and show them.
	 * If the array is empty, an empty-list screen is shown instead.
	 */
	public final void setOptions(int id, String[] options) {
		int next;
		if (options.length == 0) {
			next = 44;
		} else {
			next = 45;
			this.itemLabels = options;
		}
		changeState(next);
	}
	/**
	 * Set the transition effect.
	 */
	public final void setMode(int mode) {
		this.transitionMode = mode;
		int delayValue;
		switch (this.transitionMode) {
			case 0:
				delayValue = 0;
				break;
			case 1:
				delayValue = 12;
				break;
			case 2:
				delayValue = 36;
				break;
			case 3:
				delayValue = 16;
				break;
			default:
				return;
		}
		delay = delayValue;
	}
	/**
	 * Set the paused state. Auto-scroll and custom painting cannot co-exist with pause
	 */
	public final void setPaused(boolean paused) {
		if (paused && (autoScroll || hasPendingPaint || 0 != 0)) {
			paused = false;
		}
		this.paused = paused;
	}
	/**
	 * Reset all internal stats to zero, optionally using a debounced transition.
	 */
	public final void resetStats(boolean full) {
		bonusA = 0;
		blockedTicks = 0;
		comboCount = 0;
		hitCount3 = 0;
		bumps = 0;
		comboTimer = 0;
		bonusTimer2 = 0;
		bonusY = 0;
		bonusZ = 0;
		int flag;
		if (full) {
			flag = 2;
		} else {
			flag = 0;
		}
		setState(flag);
	}
	/**
	 * Reset animation state and redraw the four panels.
	 */
	public final void drawCursor(boolean reset) {
		if (reset) {
			cursorX4 = 0;
			cursorY2 = 0;
			baseIndex = 0;
		}
		bgPhase = 0;
		drawBox(graphics, 0, cursorX4, 1, rows, cols, bgPhase, scale120(24), 0);
		drawBox(graphics, 1, cursorX4, 1, rows, cols, bgPhase, scale120(24), 0);
		drawBox(graphics, 2, cursorX4, 1, rows, cols, bgPhase, 0, 0);
		drawBox(graphics, 3, cursorX4, 1, rows, cols, bgPhase, 0, 0);
		bgPhase = (rows - 1) * 8;
	}
	/**
	 * Pop a value from the internal stack (LIFO).
	 */
	public final int popValue(boolean restore) {
		stackTop--;
		if (restore) {
			restorePair(dropChances[stackTop + 1], dropChances[stackTop]);
		}
		return dropChances[stackTop];
	}
	/**
	 * Take the next pending event once the camera reaches its position.
	 * @param step distance to advance
	 * @return the step, shortened so that it ends at a newly taken event
	 */
	public final int processEvents(int step) {
		if (alpha < bonusPoints * 5
				&& cameraOffset + step >= levelCost(bulletTable[alpha + 1])) {
			if (bulletTable[alpha + 0] != 2) {
				bulletSpeed = bulletTable[alpha + 0];
				damageBonus = levelCost(bulletTable[alpha + 1]);
				armor = damageBonus - levelCost(bulletTable[alpha + 2]);
				if (armor < 0) {
					armor = 0;
				}
				activeLayerIndex = bulletTable[alpha + 3];
				animBase = bulletTable[alpha + 4];
				animTick2 = animBase;
				animLimit = animBase;
				flashing = false;
				alpha += 5;
				return step - (cameraOffset + step - damageBonus);
			}
			alpha++;
		}
		return step;
	}
	/**
	 * Query the bit flags for a given slot index.
	 * Bit 27 of the index selects the second table.
	 */
	public final boolean isFlagSet(int i) {
		int fromB;
		if ((i & 0x8000000) != 0) {
			fromB = 1;
		} else {
			fromB = 0;
		}
		i &= 0xf7ffffff;
		byte[] table;
		if (fromB == 0) {
			table = this.channelTypes;
		} else {
			table = fileBuffer;
		}
		if (fromB != 0 && isFlagSet(i)) {
			return true;
		}
		boolean result;
		if ((table[i] & 1) != 0 && (table[i] & 4) == 0) {
			result = true;
		} else {
			result = false;
		}
		if (fromB != 0 && result) {
			fileBuffer[i] |= 2;
		}
		return result;
	}
	/**
	 * Scan a column of the owner's map from the bottom upward for a solid tile
	 * with an open tile above it. Returns 0 if none is found.
	 */
	public final int findPrevBreak(int pos, int offset) {
		int tileX = pos >> 13;
		for (int row = owner.columnWidth * 4 - 1; row > 0; row--) {
			int tile = owner.getTileAt(tileX, row);
			if (tile == 26 || tile == 27 || tile == 20 || tile == 21) {
				int prev = owner.getTileAt(tileX, row - 1);
				if (prev == 0 || prev == 40 || prev == 41) {
					return (row + offset << 13) - 1;
				}
			}
		}
		return 0;
	}
	/**
	 * Check if any of the requested bit flags is currently active.
	 */
	public final boolean hasFlag(long mask) {
		int idx = flags.length - 1;
		long bits = 0L;
		for (; idx >= 0; idx--) {
			int set;
			if (flags[idx] == 1) {
				set = 1;
			} else {
				set = 0;
			}
			if (set != 0) {
				bits |= (long)(1 << idx);
			}
		}
		if ((bits & mask) == 0L) {
			return false;
		}
		return true;
	}
	/**
	 * Generic player control dispatcher.
	 */
	public final long controlPlayer(int action, int id, long channel) {
		if (isValidSlot(id)) {
			try {
				switch (action) {
					case 7:
						return itemCounts[id];
					case 8:
						if (channel == 0L) {
							channel = 1L;
						}
						itemCounts[id] = (int)channel;
						break;
					case 101: {
						Player player = findPlayer(id);
						if (player != null && player.getState() != 400) {
							player = null;
						}
						if (player == null) {
							return 0L;
						}
						break;
					}
					default:
						return -1L;
				}
				return 1L;
			} catch (Exception e) {}
		}
		return -1L;
	}
	/**
	 * Dispatch a delayed action associated with a screen state.
	 */
	public final void onScreenChange(int screen) {
		switch (screen) {
			case 30:
				dialogHost.dispose();
				dialogHost = new Scene();
				switch (cursorX) {
					case 33:
					case 34:
						setDisplayText(-1, (String)null, -1);
						return;
					case 38:
						fireRocket(-1);
						return;
					case 42:
						openOptions(-1);
						return;
					case 45:
						fireBomb(-1);
						return;
					case 51:
						fireMissile(-1);
						return;
					default:
						onDialogResult(-1, -1);
						return;
				}
			default:
				return;
		}
	}
	/**
	 * Replace the title text if it differs from the current one.
	 */
	public final void setTitle(String text) {
		if (text == null || !new String(getDisplayText(false)).equals(text)) {
			titleText = text.toCharArray();
			saveStateA(-1);
		}
	}
	/**
	 * Select the language with the given id and apply it to the midlet.
	 *
	 * @param id language id, or -1 for none
	 */
	public static void showDialogText(int id) {
		GameActor.setLanguageIndex(id);
		if (id != -1) {
			char[] text = GameActor.getLangChars(id);
			if (text != null) {
				GameActor.setMidletAndLanguage(Engine.getMidlet(), new String(text));
				return;
			}
			GameActor.setMidlet(Engine.getMidlet());
		}
	}
	/**
	 * Convert a tile index to a fixed-point coordinate.
	 */
	public static int toTileCoord(int v) {
		return v << 13;
	}
	/**
	 * Return the index after the given one.
	 *
	 * @param index current index
	 * @return next index
	 */
	public final int advanceIndex(int index) {
		index++;
		while (true) {
			if (0 == 0) {
				return index;
			}
			if (index >= 5) {
				break;
			}
			index++;
		}
		return -1;
	}
	/**
	 * Increment the bonus counter matching the tier range returned
	 * by {@link #isAdvancedTier}.
	 */
	public final void tallyHit(int tier) {
		if (!isAdvancedTier(tier)) {
			bonusTimer2++;
			return;
		}
		bonusZ++;
	}
	/**
	 * Request a screen from the dialog host. If a request is already pending,
	 * the new choice is kept in choiceIndex and the pending one is sent again.
	 * @see #requestScreen(int, int, String)
	 */
	public final void setPendingTransition(int choice) {
		if (pendingScreen != -1) {
			this.choiceIndex = choice;
			dialogHost.open(pendingScreen, "", null, listener);
			return;
		}
		pendingScreen = choice;
		dialogHost.open(choice, "", null, listener);
	}
	/**
	 * Finish the pending screen request. If another choice is queued, it is requested next;
	 * otherwise the given text is stored for display and state 53 is entered.
	 */
	public final void requestScreen(int id, int flag, String text) {
		if (choiceIndex != -1) {
			pendingScreen = choiceIndex;
			choiceIndex = -1;
			dialogHost.open(pendingScreen, "", null, listener);
			return;
		}
		pendingScreen = -1;
		char[] chars;
		if (text != null) {
			chars = text.toCharArray();
		} else {
			chars = null;
		}
		displayChars = chars;
		changeState(53);
	}
	/**
	 * Show a dialog with custom title, lines and optional prompt.
	 */
	public final void showFormDialog(int id, int kind, char[] title, char[] text, int textX, char[] hint, int hintY) {
		menu = new GameActor(false, false, false, false, false, false, false, false, false);
		int[] stats = menu.getStats();
		stats[0] = id;
		stats[1] = kind;
		stats[5] = -1;
		stats[6] = -1;
		menu.resetFrames();
		char[][] lines;
		if (title == null) {
			lines = (char[][])null;
		} else {
			lines = wrapLines(title, (char[][])null, kind, id, -1, true);
		}
		menu.setTexts(lines);
		menu.setTextX(text, textX);
		menu.setTextY(hint, hintY);
		menu.setData((Object)null);
	}
	/**
	 * Look up a unit's entry in the sequence table for the current set.
	 */
	public final int getUnitStat(int unit) {
		return animSequences[unit * 3 + ammoClip];
	}
	/** Evaluates a fixed polynomial in fixed-point arithmetic. */
	public static int computeChecksum(int seed) {
		int mixed = fixedMultiply(seed, seed);
		return fixedMultiply(fixedMultiply(fixedMultiply(fixedMultiply(fixedMultiply(85, mixed) - 348, mixed) + 737, mixed) - 1352, mixed) + 4095, seed);
	}
	public final int scaleX(int value) {
		return (value * canvasHeight + 0) / 320;
	}
	public final int scaleY(int value) {
		return (value * canvasWidth + 0) / 240;
	}
	public static int scale120(int value) {
		return value * 120 / 240;
	}
	public static int levelCost(int value) {
		return (int)((long)value * 4096L * (long) 120 / (long) 240);
	}
	public final void drawBorder(GameActor target, int x, int y, int w, int h) {
		int[] colors = {-13095896, -9603706, -11579585};
	}
	public GameWorld(boolean enabled) {
		this(false, false, false);
		demoMode = true;
		buttons = new GameActor[8];
	}

	public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11,
		boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
		this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
	}

	public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
		this(false, false, false, false, false, false);
		readShortTable(307, "");
	}

	public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
		this(false, false, false, false);
		readShortTable(15, "");
	}

	public GameWorld(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
		this(false, false, false, false, false, false, false);
	}
	/**
	 * Remember the screen to show next and enter state 30.
	 *
	 * @param screen next screen
	 */
	public final void goToScreen(int screen) {
		cursorX = screen;
		changeState(30);
	}
	/**
	 * Store the given item and re-enter the current screen.
	 */
	public final void onCommand(int id, GameActor item, String text, int value) {
		this.infoPanel = item;
		changeState(cursorX);
	}
	/**
	 * Open the given URL in the platform's browser.
	 */
	public final void openUrl(String url) {
		try {
			((MIDlet) Engine.getMidlet()).platformRequest(url);
			stopThread(false);
			return;
		} catch (Exception e) {
			return;
		}
	}
	private static void applyPlayerActions(Player player, int actions) {
		try {
			if ((actions & 1) > 0) {
				player.prefetch();
			}
			if ((actions & 2) > 0) {
				player.realize();
			}
			if ((actions & 0x10) > 0) {
				player.stop();
			}
			if ((actions & 4) > 0) {
				player.deallocate();
			}
			if ((actions & 8) > 0) {
				player.close();
			}
			return;
		} catch (Exception e) {
			return;
		}
	}
	/**
	 * Stop the main loop and wait for its thread to end, unless called from that thread.
	 */
	public final void stopThread(boolean wait) {
		running = false;
		wakeThread();
		if (Thread.currentThread() != gameThread) {
			try {
				gameThread.join();
				return;
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Cancel the pending transition.
	 */
	public final void clearTransition(int id, int flag, String text) {
		pendingScreen = -1;
	}
	public GameWorld(boolean z, boolean z1) {
		this(false);
	}
	/**
	 * Queue wrapped text together with its kind and value.
	 */
	public final void queueText(int id, int kind, char[] text, char[][] lines, int value) {
		if (lines == null) {
			lines = (char[][])null;
		}
		char[][] wrapped = wrapLines(text, lines, menu.getY(), id, kind, false);
		if (eventQueue == null) {
			eventQueue = new Vector(2);
		}
		eventQueue.addElement(wrapped);
		eventQueue.addElement(new int[]{kind, value});
	}
	/**
	 * Close the player with the given id if it is started.
	 */
	private void closePlayer(int id, boolean hasTime) {
		Player player = findPlayer(id);
		if (player != null) {
			int slot = indexOfPlayer(player, false);
			if (player.getState() == 400) {
				if (!hasTime) {
					controlPlayer(6, id, player.getMediaTime());
				}
				applyPlayerActions(player, 28);
				players[slot] = null;
				boolean value;
				boolean[] slotFlags;
				if (hasTime) {
					value = false;
					controlPlayer(6, id, 0L);
					slotFlags = flags2;
				} else {
					value = true;
					slotFlags = flags2;
				}
				slotFlags[slot] = value;
			}
		}
	}
	/**
	 * Create the dialog for the given ID, or null if there is none.
	 */
	public final GameActor createDialog(int id, int arg) {
		switch (id) {
			case 16:
			case 50: {
				showFormDialog(id, 1, GameActor.getText(31), cancelLabel, -2, backLabel, arg);
				queueText(id, 0, GameActor.getText(47), (char[][])null, 17);
				queueText(id, 1, GameActor.getText(46), (char[][])null, 18);
				if (id == 16) {
					queueText(id, 2, GameActor.getText(65625), (char[][])null, 19);
				}
				return finishText();
			}
			case 17: {
				String first = new StringBuffer().append("").append(new String(loadChars(48))).append("\n").toString();
				return showPanel(id, 512, 47, new StringBuffer()
					.append(first)
					.append(new String(loadChars(49))).toString().toCharArray(), (char[][])null, arg);
			}
			case 18: {
				char[][] noLines = {};
				String first = new StringBuffer().append(new String(loadChars(51))).append("\n").toString();
				String second = new StringBuffer().append(first)
					.append(new String(loadChars(53))).append("\n").toString();
				return showPanel(id, 512, 46, new StringBuffer()
					.append(second)
					.append(new String(loadChars(52))).toString().toCharArray(), noLines, arg);
			}
			default: {
				return null;
			}
		}
	}
}
