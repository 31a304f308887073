/*
 * Turns a numeric game state into the on-screen menu widget and lays it out. changeState saves the
 * previous state, resumes or resets the timers, and asks classifyState which family of screens
 * applies. It then builds a fresh dialog through showFormDialog, one queueText call per row and
 * finishText, or reuses and retitles the existing menu. Some screens are built by the linked world
 * instead. Once the widget exists, the method works out the height left for the menu rows, pops or
 * pushes a scroll record in the shared short array when the menu kind changes, caches the captions
 * and passes the new state on to handleKey.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that also runs the menu state machine; its fields below hold the current and previous
 * state, the text buffers edited on name-entry screens and the stacked scroll records.
 */
public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, GameEventListener
{
	private Object lock;
	private Thread gameThread;
	private boolean gameRunning;
	/**
	 * Flat table of scroll records, seven shorts per slot, addressed as activeSlot times seven;
	 * slot 4 reaches index 34.
	 */
	private short[] enemyData;
	private int animTick;
	private boolean hasStoreUrl;
	private long lastFrameTime;
	private int displayMode;
	private boolean[] flags;
	/**
	 * Stashed elapsed time that changeState copies into elapsedMs when entering state 3, 4 or 5,
	 * then clears so it is used once.
	 */
	private long lastTimeStamp;
	private int bgPhase;
	/**
	 * Zeroed on every state change unless a stashed timestamp is resumed.
	 */
	private long elapsedMs;
	private Widget currentFont;
	private long elapsed;
	private int[] counts;
	private int index;
	/**
	 * Previous state: changeState copies lastKey here before overwriting it, then compares against
	 * it to detect re-entry of the same screen.
	 */
	private int focusIndex2;
	/**
	 * Topmost scroll slot in use; each push raises it by one, never past 4.
	 */
	private int activeSlot;
	private int lastAnswer;
	public Widget headerFont;
	public Image background;
	/**
	 * Wrapped header lines built for state 42; their count adds to the reserved height when the
	 * 131072 flag is found.
	 */
	public char[][] textLines;
	public int typeChoice;
	public boolean flagJ;
	public int currentMusic;
	public int bestRank;
	public int currentLevel;
	public Widget bodyFont;
	public Widget activeSprite;
	public char[] acceptLabel;
	public char[] backLabel;
	public char[] cancelLabel;
	public char[] cancelLabel2;
	public char[] cancelLabel3;
	public char[] helpText;
	public char[] actionText;
	public char[] continueLabel;
	public char[] buttonText;
	public char[] errorText;
	public char[] exitLabel;
	public char[] leftLabel;
	public Image backgroundImage2;
	/**
	 * Pixels left for menu rows after the rows, one footer row, any header lines and twice
	 * eventAnchor are taken from canvasHeight.
	 */
	public int availableHeight;
	public char[][] extraNames;
	public int playerX;
	public int baseIndex;
	public int footerRows;
	public int cursor;
	public int margin;
	public int eventAnchor;
	/**
	 * Added to every row height in the layout sums below.
	 */
	public int lineGap;
	public Widget overlay;
	public int depth;
	public boolean exitRequested;
	public boolean paused;
	public Graphics graphics;
	public int armor;
	public int scrollOffset;
	public short[] glyphWidths;
	public byte[] glyphTable;
	public int ammoClip;
	public boolean armed;
	public int[] playerIds;
	public int canvasWidth;
	public int canvasHeight;
	public char[] displayChars;
	public int dialogIndex;
	public Widget infoPanel;
	public String[] itemLabels;
	public int gameMode;
	public Widget activeMenu;
	/**
	 * Current state number; changeState overwrites it with the new state.
	 */
	public int lastKey;
	public boolean dirtyFlag2;
	public int maxLength;
	/**
	 * Text typed on states 24, 33 and 34; changeState only ever shows a copy with a cursor
	 * character appended, never this array itself.
	 */
	public char[] inputText;
	public char[] nameText;
	/**
	 * Picks the cursor character appended to edited text: '*' when set, a space otherwise.
	 */
	public boolean capsLock;
	/**
	 * Second world that builds the menus for states 17, 18 and 50 in the type 8 and 10 family, and
	 * is marked dirty when a type 1 to 7 state is entered.
	 */
	public GameWorld linkedWorld;
	/**
	 * Captions copied from the active menu at the end of every changeState.
	 */
	public char[] captionA;
	public char[] captionB;

	// Moves the game into a new state and rebuilds the active menu.
	public final void changeState(int newState) {
		// Order matters here: the old state is saved before lastKey takes the new one, and
		// classifyState only runs once lastKey already holds newState.
		this.dirtyFlag2 = true;
		this.dirtyFlag2 = true;
		this.focusIndex2 = this.lastKey;
		this.lastKey = newState;
		// Entering state 3, 4 or 5 with a stashed timestamp resumes from it and clears the stash;
		// every other entry restarts from zero. For example a stash of 4500 and newState 5 give
		// elapsedMs 4500 and a stash of 0.
		if ((newState == 3 || newState == 5 || newState == 4) && this.lastTimeStamp > 0L) {
			this.elapsedMs = this.lastTimeStamp;
			this.lastTimeStamp = 0L;
		} else {
			this.elapsedMs = 0L;
		}
		this.elapsed = 0L;
		int oldState = this.focusIndex2;
		Widget menu = null;
		// The type picks the branch: types 1 to 7 use the large switch below, 8 and 10 the smaller
		// one, and 14 a single fixed screen.
		int type = classifyState();
		Widget oldMenu = this.activeMenu;
		if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7) {
			// States of types 1 to 7 also mark linkedWorld dirty.
			this.linkedWorld.dirtyFlag2 = true;
			states:
			switch(newState) {
				case 0:
					// With extra slots available, one row is listed per char bank; otherwise the
					// previous menu stays on screen.
					if (hasExtraSlots()) {
						showFormDialog(0,
									   1,
									   Widget.getText(65623),
									   this.cancelLabel,
									   -2,
									   null,
									   -3);
						for (int i = 0; i < Widget.bankCount(); i++) {
							queueText(0, i, Widget.getCharBank(i), null, -1);
						}
						menu = finishText();
						break;
					}
					menu = oldMenu;
					break;
				case 1:
					showFormDialog(1,
								   16400,
								   Widget.getText(65670),
								   this.cancelLabel,
								   -2,
								   null,
								   -3);
					queueText(1, 0, Widget.getText(22), null, -1);
					queueText(1, 1, Widget.getText(23), null, -1);
					menu = finishText();
					menu.setFrame((this.hasUpgradeFlagBit(1) ? 0 : 1));
					menu.setStartDelay(1000);
					break;
				case 3:
					showFormDialog(3,
								   589888,
								   null,
								   null,
								   -3,
								   null,
								   -3);
					queueText(3, 0, Widget.getText(13), null, -1);
					menu = finishText();
					menu.setStartDelay(600);
					menu.setDuration(2000);
					break;
				// These states keep the existing menu; only the timers and the layout below are
				// refreshed.
				case 4:
				case 11:
				case 21:
				case 28:
					menu = oldMenu;
					break;
				// Same single row as state 3; only the second dialog argument and the duration of
				// 10000 instead of 2000 differ.
				case 5:
					showFormDialog(5,
								   65664,
								   null,
								   null,
								   -3,
								   null,
								   -3);
					queueText(5, 0, Widget.getText(13), null, -1);
					menu = finishText();
					menu.setStartDelay(600);
					menu.setDuration(10000);
					break;
				case 6:
					{
						showFormDialog(6,
									   1,
									   Widget.getText(65620),
									   this.cancelLabel,
									   -2,
									   this.helpText,
									   20);
						// Rows are conditional: the music row needs currentMusic other than -1,
						// the difficulty row needs difficulty mode with armed false, the store row
						// needs hasStoreUrl, and row 8 appears only outside difficulty mode. The
						// last argument of many rows is a state number with its own case here,
						// such as 27, 25 and 7.
						if (this.currentMusic != -1) {
							queueText(6, 0, Widget.getText(65627), null, -1);
						}
						char[][] m = null;
						queueText(6, 1, Widget.getText(65672), m, 27);
						queueText(6, 2, Widget.getText(65671), m, 25);
						if (isInDifficultyMode() && !this.armed)
							queueText(6, 43,
									  Widget.getText((this.gameMode == 2 ?
										65631 : 65651)),
										  m, 43);
						queueText(8, 4, Widget.getText(65685), m, 9);
						queueText(6, 3, Widget.getText(65626), m, 7);
						if (this.hasStoreUrl) {
							queueText(6, 5, Widget.getText(65628), m, 13);
						}
						if (!isInDifficultyMode())
							queueText(6, 8, Widget.getText(45), m, 14);
						queueText(6, 7, Widget.getText(31), m, 16);
						queueText(6, 9, Widget.getText(32), m, 20);
						menu = finishText();
					}
					break;
				case 7:
					{
						showFormDialog(7,
									   1,
									   Widget.getText(65626),
									   this.cancelLabel,
									   -2,
									   this.backLabel,
									   6);
						char[][] m = null;
						queueText(7, 1,
								  Widget.getText((this.hasUpgradeFlagBit(1) ? 34 : 35)),
								  m, -1);
						char[] t = null;
						// Only ammoClip values 0, 1 and 2 pick a text; any other value queues
						// null.
						if (this.ammoClip == 0)
							t = Widget.getText(42);
						if (this.ammoClip == 1)
							t = Widget.getText(43);
						if (this.ammoClip == 2)
							t = Widget.getText(44);
						queueText(7, 4, t, m, -1);
						queueText(7, 5, Widget.getText((!this.flagJ ? 41 : 40)),
								  m, -1);
						if (hasMultiSlot()) {
							queueText(7, 0, Widget.getText(65623), m, -1);
						}
						if (!isFinished()) {
							queueText(7, 6, Widget.getText(65683), m, 12);
						}
						menu = finishText();
						// Re-entering state 7 from itself carries over the old menu's frame index
						// instead of the default.
						if (oldState == 7) {
							menu.setFrame(oldMenu.getFrameIndex());
						}
					}
					break;
				case 9:
					{
						showFormDialog(8,
									   8192,
									   Widget.getText(65686),
									   null, -3,
									   this.backLabel, 6);
						// The single args slot is refilled on each pass, so the two rows receive
						// "1" and "2" as their argument.
						char[][] args = new char[1][];
						for (int i=0; i<2; ++i) {
							args[0] = Integer.toString(i+1).toCharArray();
							queueText(9, 0, Widget.getText(72), args, -1);
						}
						menu = finishText();
					}
					break;
				case 10:
					{
						showFormDialog(10,
									   4096,
									   Widget.getText(65687),
									   null,
									   -2,
									   this.backLabel,
									   6);
						// Five rows, one per level: rows past currentLevel get 1 as the second
						// argument, the others 0. The text id is i+59 except at i=0, where the
						// test yields 58; so i=0 uses 58, i=1 uses 60 and i=4 uses 63.
						for (int i = 0; i < 5; i++) {
							queueText(10,
									  i > this.currentLevel ? 1 : 0,
									  Widget.getText((i + 59) != 59 ? (i + 59) : 58),
									  null, -1);
							// Texts 66 to 70 are wrapped only to measure them; footerRows keeps
							// the largest line count seen and is never lowered here.
							char[][] m = buildWrapped(this.bodyFont,
								Widget.getText(66+i), this.canvasWidth-this.margin,
								null);
							if (m.length > this.footerRows)
								this.footerRows = m.length;
						}
						menu = finishText();
					}
					break;
				case 12:
					showFormDialog(12, 2, Widget.getText(65683),
										   this.cancelLabel2, -2,
										   this.cancelLabel3, 7);
					queueText(12, 0, Widget.getText(65684), null, -1);
					menu = finishText();
					break;
				case 13:
					showFormDialog(13, 2, Widget.getText(65628),
										   this.cancelLabel2, -1,
										   this.cancelLabel3, 6);
					queueText(13, 0, Widget.getText(65618), null, -1);
					menu = finishText();
					break;
				case 14:
					// Re-entering 14 keeps the existing widget and only swaps its soft text: none
					// while isMeterFull holds, errorText otherwise. A first entry builds a new
					// label.
					if (oldState == newState) {
						menu = this.activeMenu;
						if (isMeterFull())
							menu.setTextX(null, -3);
						else
							menu.setTextX(this.errorText, -2);
					} else
						menu = buildLabel(14, this.errorText, -2, this.backLabel, 6);
					break;
				case 15:
					// Like 14, but a full meter shows acceptLabel with -2 instead of removing the
					// text.
					if (oldState == newState) {
						menu = this.activeMenu;
						if (isMeterFull())
							menu.setTextX(this.acceptLabel, -2);
						else
							menu.setTextX(this.errorText, -2);
					} else
						menu = buildLabel(15, this.errorText, -2, null, -3);
					break;
				case 16:
					menu = createWidget(newState, 6);
					break;
				// States 17 and 18 hand the real previous state to createWidget, while 16 always
				// passes 6.
				case 17:
				case 18:
					menu = createWidget(newState, oldState);
					break;
				case 19: // about: name, version and vendor of the MIDlet
					{
						// getAppProperty returns null for a missing attribute, so each value falls
						// back to a placeholder before conversion; args 0 to 2 hold name, version
						// and vendor in that order.
						char[][] args = new char[3][];
						String str = ((MIDlet) engine.getInstance()).getAppProperty("MIDlet-Name");
						if (str == null) {
							str = "??";
						}
						args[0] = str.toCharArray();
						str = ((MIDlet) engine.getInstance()).getAppProperty("MIDlet-Version");
						if (str == null) {
							str = "?.?.?";
						}
						args[1] = str.toCharArray();
						str = ((MIDlet) engine.getInstance()).getAppProperty("MIDlet-Vendor");
						if (str == null) {
							str = "??";
						}
						args[2] = str.toCharArray();
						menu = showPanel(19,
												512,
												65625,
												Widget.getText(65624),
												args, oldState);
					}
					break;
				case 20:
					showFormDialog(20, 2, Widget.getText(32),
										   this.cancelLabel2, -1,
										   this.cancelLabel3, 6);
					queueText(20, 0, Widget.getText(65622), null, -1);
					menu = finishText();
					break;
				case 22:
					{
						showFormDialog(22,
									   1,
									   Widget.getText(65623),
									   this.cancelLabel,
									   -2,
									   this.backLabel,
									   7);
						for (int i = 0; i < Widget.bankCount(); i++) {
							queueText(22, i, Widget.getCharBank(i), null, -1);
						}
						menu = finishText();
					}
					break;
				case 23:
					showFormDialog(23,
									   2,
									   Widget.getText(65671),
									   this.cancelLabel2,
									   -1,
									   this.cancelLabel3,
									   25);
					queueText(23, 0, Widget.getText(65681), null, -1);
					menu = finishText();
					break;
				case 24:
					{
						char[] arg1 = this.inputText;
						// A cursor character is added only while canAppendChar allows another
						// character; the screen gets the copy and inputText is left unchanged.
						if (canAppendChar()) {
							char[] tmpChars = new char[arg1.length + 1];
							System.arraycopy(arg1, 0, tmpChars, 0, arg1.length);
							// trailing cursor: '*' or ' '
							tmpChars[arg1.length] = (char) (this.capsLock ? 42 : 32);
							arg1 = tmpChars;
						}
						// With empty input the first soft text is dropped (null with -3) and the
						// second is null; once text is typed, cancelLabel with -1 and actionText
						// appear.
						showFormDialog(24,
									   4,
									   Widget.getText(65673),
									   this.inputText.length != 0 ?
										   this.cancelLabel : null,
									   this.inputText.length != 0 ? -1
										   : -3,
									   this.inputText.length != 0 ? this.actionText
										   : null, -1);
						queueText(24, 0, Widget.getText(65619), null, -3);
						queueText(24, 1, arg1, null, -3);
						menu = finishText();
						// Frame 1 is the row queued with index 1, which holds the edited text.
						menu.setFrame(1);
					}
					break;
				case 25:
					{
						showFormDialog(25,
									   1,
									   Widget.getText(71),
									   this.cancelLabel,
									   -2,
									   this.backLabel,
									   6);
						char[][] args = new char[1][];
						// One row per group of three ranks, inclusive: bestRank 7 gives 7/3 = 2,
						// so three rows labelled 1, 2 and 3.
						for (int i=0; i<=(this.bestRank/3); ++i) {
							args[0] = Integer.toString(i+1).toCharArray();
							queueText(25, 0, Widget.getText(72), args, -1);
						}
						menu = finishText();
						// Arriving from any state but 6, the frame follows currentMusic/3; for
						// example currentMusic 5 gives frame 1.
						if (oldState != 6)
							menu.setFrame(this.currentMusic/3);
						// Coming back from one of the states 51 to 53 also calls setMode(0,0).
						if (oldState == 51 || oldState == 52 || oldState == 53) {
							setMode(0,0);
						}
					}
					break;
				case 26:
					showFormDialog(26,
									   1,
									   Widget.getText(71),
									   this.cancelLabel,
									   -2,
									   this.backLabel,
									   25);
					queueText(26, 0, Widget.getText(65693), null, -1);
					queueText(26, 1, Widget.getText(65694), null, -1);
					menu = finishText();
					break;
				case 27:
					{
						showFormDialog(27,
										   1,
										   Widget.getText(74),
										   this.cancelLabel,
										   -2,
										   this.backLabel,
										   6);
						char[][] args = new char[2][];
						// One row per rank from 0 to bestRank inclusive, each labelled with a
						// group and a position in it. Rank 4 gives "2" and "2"; rank 5 gives "2"
						// and "3".
						for (int i=0; i<=this.bestRank; ++i) {
							args[0] = Integer.toString(i / 3 + 1).toCharArray();
							args[1] = Integer.toString(i % 3 +1).toCharArray();
							queueText(27, 0, Widget.getText(75), args, -1);
						}
						menu = finishText();
					}
					break;
				case 29:
					showFormDialog(29, 2, Widget.getText(65690),
										   this.acceptLabel, -2,
										   null, -3);
					queueText(29, 0, Widget.getText(65621), null, -1);
					menu = finishText();
					break;
				default:
					// States from 30 up exist only in difficulty mode. menu starts as activeMenu
					// so the re-entry branches can update the current widget in place.
					if (isInDifficultyMode()) {
						menu = this.activeMenu;
						switch (newState) {
							// Inner cases ending in break states have already set menu and skip
							// the shared finishText; those ending in a plain break rely on the
							// finishText call after this switch.
							case 30:
								showFormDialog(30, 2, Widget.getText(65688),
													   null, -3, this.buttonText, -1);
								queueText(30, 0, Widget.getText(65657), null, -3);
								menu = finishText();
								menu.setDuration(60000);
								break states;
							case 31:
								showFormDialog(31, 2, Widget.getText(65666),
											   this.continueLabel,
											   -2,
											   null,
											   -3);
								queueText(31, 0,
										  getDisplayText(true),
										  null, -1);
								break;
							case 32:
								showFormDialog(32,
											   1,
											   Widget.getText(65665),
											   this.cancelLabel,
											   -1,
											   null,
											   -3);
								queueText(32,
										  0,
										  Widget.getText((this.gameMode==2 ? 65633 : 65652)),
										  null, -1);
								queueText(32,
										  1,
										  Widget.getText(65667),
										  null, -1);
								break;
							case 33:
							case 34:
								{
									char[] t1 = this.inputText;
									char[] t2 = this.nameText;
									boolean flag;
									// State 33 edits inputText and 34 edits nameText. Only the
									// edited field gets a cursor (nameText only while shorter than
									// maxLength), and flag records whether that field holds any
									// text.
									if (newState != 33) {
										if (this.nameText.length < this.maxLength) {
											char[] t = new char[t2.length+1];
											System.arraycopy(t2, 0, t, 0, t2.length);
											t[t2.length] = (char) (this.capsLock ? 42 : 32);
											t2 = t;
										}
										flag = (this.nameText.length != 0);
									} else {
										if (canAppendChar()) {
											char[] t = new char[t1.length+1];
											System.arraycopy(t1, 0, t, 0, t1.length);
											t[t1.length] = (char) (this.capsLock ? 42 : 32);
											t1 = t;
										}
										flag = (this.inputText.length != 0);
									}
									// Accept is offered only when inputText is non-empty and, in
									// gameMode 2, nameText is too; for example gameMode 2 with
									// input "AB" and an empty name hides acceptLabel.
									boolean flag2 = (this.inputText.length > 0
										&& (this.gameMode != 2
										|| this.nameText.length > 0));
									int frame = (newState != 33 ? 8 : 4);
									showFormDialog(newState, frame,
												   Widget.getText(65658),
												   (flag2 ? this.acceptLabel : null),
												   (flag ? -1 : -3),
												   (flag ? this.actionText : this.backLabel),
												   -1);

									queueText(newState, 0, Widget.getText(65659), null, -3);
									queueText(newState, 1, t1, null, -3);
									// Only gameMode 2 shows the second field, at rows 2 and 3;
									// setFrame then selects row 1 for state 33 and row 3 for state
									// 34, the row holding the edited field.
									if (this.gameMode==2) {
										queueText(newState, 2, Widget.getText(65660), null, -3);
										queueText(newState, 3, t2, null, -3);
									}

									menu = finishText();
									menu.setFrame(newState == 33 ? 1 : 3);
								}
								break states;
							case 35:
								{
									int softKey = 33;
									char[] t = this.displayChars;
									// A dialogIndex from -39 up to 0 switches to a fixed text and
									// soft key 3; for example -5 qualifies, while -40 and 1 keep
									// displayChars with soft key 33.
									if (this.dialogIndex <= 0 && this.dialogIndex > -40) {
										softKey = 3;
										t = Widget.getText(this.gameMode == 2 ? 65630 : 65653);
									}
									// Only the first entry builds the dialog; re-entry just
									// updates activeMenu's soft text according to isMeterFull.
									if (oldState != newState) {
										showFormDialog(35, 2, Widget.getText(65689),
													   null, -3, null, -3);
										queueText(35, 0, t, null, -1);
										menu = finishText();
										break states;
									}
									menu = this.activeMenu;
									if (!isMeterFull())
										menu.setTextX(this.errorText, -2);
									else
										menu.setTextX(this.acceptLabel, softKey);
								}
								break states;
							case 36:
								// First entry builds the dialog and falls through to the shared
								// finishText; re-entry only swaps activeMenu's soft text.
								if (oldState != newState) {
									showFormDialog(36, 2, Widget.getText(65689),
												   null, -3, null, -3);
									queueText(36, 0,
											  Widget.getText(this.gameMode==2 ? 65629 : 65654),
											  null, -1);
									break;
								}
								if (isMeterFull())
									menu.setTextX(this.acceptLabel, 3);
								else
									menu.setTextX(this.errorText, -2);
								break states;
							case 37:
								// Same first-entry and re-entry split as state 36, with
								// displayChars as the row text.
								if (oldState != newState) {
									showFormDialog(37,
												   2,
												   Widget.getText(65691),
												   null, -3, null, -3);
									queueText(37, 0,
											  this.displayChars,
											  null, -1);
									break;
								}
								if (!isMeterFull())
									menu.setTextX(this.errorText, -2);
								else
									menu.setTextX(this.acceptLabel, 3);
								break states;
							case 38:
								{
									showFormDialog(38, 1, Widget.getText(65656),
													   this.cancelLabel,
													   -2, this.backLabel, 43);
									int lastText;
									// Outside gameMode 1 the full list uses rows 0 to 9; gameMode
									// 1 keeps row numbers 5 to 9, so both lists share row indices,
									// and row 9 takes the closing text held in lastText.
									if (this.gameMode != 1) {
										queueText(38, 0, Widget.getText(65641), null, -1);
										queueText(38, 1, Widget.getText(65642), null, -1);
										queueText(38, 2, Widget.getText(65643), null, -1);
										queueText(38, 3, Widget.getText(65644), null, -1);
										queueText(38, 4, Widget.getText(65645), null, -1);
										queueText(38, 5, Widget.getText(65646), null, -1);
										queueText(38, 6, Widget.getText(65647), null, -1);
										queueText(38, 7, Widget.getText(65648), null, -1);
										lastText = 65650;
										queueText(38, 8, Widget.getText(65649), null, -1);
									} else {
										lastText = 65680;
										queueText(38, 5, Widget.getText(65676), null, -1);
										queueText(38, 6, Widget.getText(65677), null, -1);
										queueText(38, 7, Widget.getText(65678), null, -1);
										queueText(38, 8, Widget.getText(65679), null, -1);
									}
									queueText(38, 9, Widget.getText(lastText), null, -1);
								}
								break;
							case 39:
								{
									char[][] args = new char[1][];
									int choice = this.typeChoice;
									int firstText;
									// typeChoice is a row index from state 38. On the short list,
									// row 7 gives choice 2 and text 65676 + 2 = 65678, the same
									// text queued for row 7 there.
									if (this.gameMode == 2) {
										firstText = 65641;
									} else {
										// entries of the short list start at index 5
										choice -= 5;
										firstText = 65676;
									}
									args[0] = Widget.getText(firstText + choice);
									showFormDialog(39, 2, Widget.getText(65656),
																	   this.continueLabel,
																	   -2, this.backLabel, 38);
									queueText(39, 0, Widget.getText(65638), args, 43);
								}
								break;
							case 40:
								showFormDialog(40,
												   2,
												   Widget.getText(65689),
												   this.acceptLabel,
												   -2,
												   null,
												   -3);
								queueText(40,
										  0,
										  Widget.getText(65663),
										  null, 43);
								break;
							case 41:
								showFormDialog(41,
												   2,
												   Widget.getText(65689),
												   this.acceptLabel,
												   -2,
												   null,
												   -3);
								queueText(41,
										  0,
										  Widget.getText(65662),
										  null, 43);
								break;
							case 42:
								// When entries exist, rows start at 1 and each is formatted from a
								// name and a size; an empty panel gets a single row 0. Re-entry
								// only clears the soft text.
								if (oldState != newState) {
									showFormDialog(42,
													   131328,
													   Widget.getText(45),
													   null,
													   -3,
													   this.backLabel,
													   43);
									if (this.infoPanel.entryCount != 0) {
										int count = this.infoPanel.entryCount;
										for(int i=0; i<count; ++i) {
											queueText(42,
														  i+1,
													formatLine(i+1, this.infoPanel.names[i].toCharArray(), this.infoPanel.sizes[i]),
															  null, -1);
										}
									} else {
										queueText(42, 0,
												  Widget.getText(65664),
												  null, -1);
									}
									// textLines holds the header wrapped to canvasWidth, with
									// formatVersion as its argument when it is non-zero; the flags
									// 131328 include the 131072 bit that the height sum below
									// tests before counting these lines.
									if (this.infoPanel.formatVersion != 0) {
										char[][] m = new char[1][];
										m[0] = ("" + this.infoPanel.formatVersion).toCharArray();
										this.textLines = buildWrapped(this.headerFont,
											Widget.getText(65668), this.canvasWidth, m);
									} else {
										this.textLines = buildWrapped(this.headerFont,
											Widget.getText(65669), this.canvasWidth, null);
									}
									break;
								}
								menu.setTextX(null, -3);
								break states;
							case 43:
								showFormDialog(43,
												   1,
												   Widget.getText((this.gameMode != 2 ?
														65651 : 65631)),
												   this.cancelLabel,
												   -2,
												   this.backLabel, 6);
								queueText(43,
										  0,
										  Widget.getText(65661),
										  null, -1);
								queueText(43,
										  1,
										  Widget.getText(65635),
										  null, -1);
								if (this.gameMode==2) {
									queueText(43, 3,
											  Widget.getText(65634),
											  null, -1);
									queueText(43, 2,
											  Widget.getText(65632),
											  null, -1);
								}
								break;
							case 44:
								showFormDialog(44,
												   2,
												   Widget.getText(65634),
												   null, -3,
												   this.backLabel, -2);
								queueText(44,
										  0,
										  Widget.getText(65682),
										  null, 43);
								break;
							case 45:
								{
									showFormDialog(45,
												   2,
												   Widget.getText(65634),
												   null, -3,
												   this.backLabel, -2);
									// Builds one text: the lead text, a blank line, then the
									// labels with a space before the first and a comma before each
									// later one; labels "A" and "B" end the text with "\n\n A,B".
									StringBuffer concatItems = new StringBuffer();
									concatItems.insert(0, Widget.getText(65636));
									concatItems.append("\n\n");
									for (int this_count = 0; this_count < this.itemLabels.length; this_count++) {
										String tmp_item = this.itemLabels[this_count];
										concatItems.append((char) (this_count != 0 ? 44 : 32));
										concatItems.append(tmp_item);
									}
									// Copies the buffer into a char array, the form every
									// queueText call here receives.
									char[] txtitems = new char[concatItems.length()];
									concatItems.getChars(0, concatItems.length(), txtitems, 0);
									queueText(45,
											  0,
											  txtitems,
											  null, 43);
								}
								break;
							case 46:
								showFormDialog(46,
											   2,
											   Widget.getText(65689),
											   this.acceptLabel,
											   43,
											   null,
											   -3);
								queueText(46,
										  0,
										  Widget.getText(65637),
										  null, 43);
								break;
							case 51:
								showFormDialog(51,
										   2,
										   Widget.getText(65692),
										   this.cancelLabel2,
										   -1,
										   this.cancelLabel3,
										   -1);
								queueText(51, 0, Widget.getText(65655), null, -1);
								break;
							case 52:
								// Same first-entry and re-entry split as state 36; a full meter
								// shows acceptLabel with -2 instead of 3.
								if (oldState != newState) {
									showFormDialog(52,
													   2,
													   Widget.getText(65689),
													   null,
													   -3,
													   null,
													   -3);
									queueText(52, 0, Widget.getText(65639), null, -1);
									break;
								}
								if (isMeterFull())
									menu.setTextX(this.acceptLabel, -2);
								else
									menu.setTextX(this.errorText, -2);
								break states;
							case 53:
								// First entry falls back to a fixed text when displayChars is
								// null; re-entry only swaps the soft text as in state 52.
								if (oldState != newState) {
									showFormDialog(53,
													   2,
													   Widget.getText(65691),
													   this.errorText,
													   -2,
													   null,
													   -3);
									queueText(53, 0,
											  (this.displayChars != null ?
												   this.displayChars : Widget.getText(65640)),
											  null, -1);
									break;
								}
								if (!isMeterFull())
									menu.setTextX(this.errorText, -2);
								else
									menu.setTextX(this.acceptLabel, -2);
								break states;
							default:
								break states;
						}
						// Shared finish for inner cases that end with a plain break.
						menu = finishText();
						break;
					}
					// Outside difficulty mode these states keep the previous menu.
					menu = oldMenu;
					break;
			}
		} else if (type == 8 || type == 10) {
			// In this family, states 17, 18 and 50 are built by linkedWorld; 50 always passes 47
			// as the previous state.
			switch (newState) {
				case 17:
				case 18:
					menu = this.linkedWorld.createWidget(newState, oldState);
					break;
				case 47:
					showFormDialog(47, 1, Widget.getText(21),
								   this.cancelLabel,
								   -2, this.backLabel, -1);
					queueText(47, 0, Widget.getText(20), null, -1);
					queueText(47, 1, Widget.getText(55), null, 48);
					queueText(47, 2, Widget.getText(
						(this.hasUpgradeFlagBit(1) ? 34 : 35)), null, -1);
					queueText(47, 4, Widget.getText((this.linkedWorld.flagJ ? 40 : 41)), null, -1);
					queueText(47, 5, Widget.getText(31), null, 50);
					queueText(47, 6, Widget.getText(19), null, 49);
					menu = finishText();
					// Re-entering 47 from itself keeps the old menu's frame index.
					if (oldState == 47) {
						menu.setFrame(oldMenu.getFrameIndex());
					}
					break;
				case 48:
					showFormDialog(48,
									   2,
									   Widget.getText(55),
									   this.cancelLabel2,
									   -2,
									   this.cancelLabel3,
									   47);
					queueText(48, 0, Widget.getText(56), null, -1);
					menu = finishText();
					break;
				case 49:
					showFormDialog(49,
									   2,
									   Widget.getText(19),
									   this.cancelLabel2,
									   -2,
									   this.cancelLabel3,
									   47);
					queueText(49, 0, Widget.getText(54), null, -1);
					menu = finishText();
					break;
				case 50:
					menu = this.linkedWorld.createWidget(newState, 47);
					break;
				default:
					menu = oldMenu;
					break;
			}
		} else if (type == 14) {
			// Type 14 always shows the same dialog under id 2, whatever newState is.
			showFormDialog(2, 2, Widget.getText(21), null, -3, null, -3);
			queueText(2, 0, Widget.getText(13), null, -1);
			menu = finishText();
		}
		// Every row costs one body box plus lineGap. Example: canvasHeight 320, box 12, lineGap 2,
		// five rows, no header lines and eventAnchor 10 give 320 - 70 - 14 - 0 - 20 = 216.
		int newHeight = 0;
		int headerY = menu.getY();
		// eventAnchor is counted twice in the height taken away.
		int oldAnchor = this.eventAnchor + this.eventAnchor;
		char[][] textsOfMenu = menu.getTexts();
		if (textsOfMenu != null) {
			newHeight = ((this.bodyFont.getBoxCount() + this.lineGap)
			   * textsOfMenu.length);
		}
		int footerOffs = 0;
		// Header lines are counted only when the 131072 flag is found in the menu's getY value.
		if (Widget.hasFlag(131072, headerY)) {
			footerOffs = this.textLines.length * (this.headerFont.getBoxCount()
									  + this.lineGap);
		}
		// One further body row is always reserved on top of the menu rows.
		int footer = this.bodyFont.getBoxCount()
			+ this.lineGap;
		this.availableHeight = this.canvasHeight
			-  newHeight
			- footer - footerOffs - oldAnchor;
		// Scroll records change only when the new menu's getX differs from the old menu's.
		if (menu.getX() != oldMenu.getX()) {
			// Palettes 0, 1, 4, 8, 16, 1024 and 4096 take no scroll slot; any other palette on the
			// old menu releases its slot through popSlot.
			int key = oldMenu.getPalette();
			if(	key != 0
				&& key != 1
				&& key != 4
				&& key != 8
				&& key != 16
				&& key != 1024
				&& key != 4096)
			{
				popSlot();
			}
			key = menu.getPalette();
			// A new menu with any palette outside that set claims the next slot.
			if(key != 0
				&& key != 1
				&& key != 4
				&& key != 8
				&& key != 16
				&& key != 1024
				&& key != 4096)
			{
				// lineGap is added to the available height before it is divided by the row height.
				int availableHeight = this.availableHeight + this.lineGap;
				int frameCnt = menu.frameCount();
				int deltaHeight = this.headerFont.getBoxCount() + this.lineGap;
				// each slot holds 7 entries; at most 4 slots are stacked
				int k = (this.activeSlot = Math.min(this.activeSlot + 1, 4)) * 7;
				// A zero row height would divide by zero, so the record then gets zero rows and
				// zero offset. Example: 216 + 2 over a row height of 14 gives 15 rows; with 20
				// frames index 2 becomes 5, and it turns negative when every frame fits.
				if (deltaHeight != 0) {
					// number of visible rows and the first row
					short rows = (short) (availableHeight / deltaHeight);
					this.enemyData[k+1] = rows;
					this.enemyData[k+2] = (short) (frameCnt - rows);
				} else {
					this.enemyData[k+2] = 0;
					this.enemyData[k+1] = 0;
				}
				// Indices 3 and 4 keep the row height and frame count; indices 0, 5 and 6 start at
				// zero.
				this.enemyData[k+3] = (short) deltaHeight;
				this.enemyData[k+4] = (short) frameCnt;
				this.enemyData[k+0] = (short) 0;
				this.enemyData[k+6] = (short) 0;
				this.enemyData[k+5] = (short) 0;
			}
		}
		// State 6 is pushed only when classifyState did not already report type 6 for it.
		if (newState == 6 && type != 6) pushState(6);
		this.activeMenu = menu;
		this.captionA = this.activeMenu.getTextA();
		this.captionB = this.activeMenu.getTextB();
		// handleKey runs only on a real state change, so re-entering the same state updates the
		// menu without calling it.
		if(newState != this.focusIndex2) handleKey(this.activeMenu, newState);
	}
}
