/*
 * Switches the game canvas between numbered screen states, building the panel shown for each state
 * and sizing its content area. enterScreen records the outgoing state and uses getCurrentIndex to
 * choose one of three state tables. For most states it builds a new panel by calling buildMessage,
 * then queueText once per entry, then finishBuild; on re-entry it instead keeps the current panel
 * and only swaps its text. After the switch it computes areaHeight from the panel's flag bits,
 * font heights and sprite bounds, and writes a scroll record into animFrames when the panel type
 * changes. It then installs the panel and its text blocks, and calls handleKey only when the state
 * actually changed.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the screen-state machine's shared state in fields. enterScreen reads and rewrites many of
 * them on every transition, among them actionCode, ammo3, currentPanel, areaHeight, animFrames,
 * menuIndex, helpLines and bonusA2.
 */
public final class GameScreen extends GameCanvas implements Renderable, Runnable, PlayerListener {
   private int tickCount;
   private boolean active;
   private int[] counts;
   /**
    * Scroll records of seven shorts each; the record for level n starts at n*7, and with menuIndex
    * capped at 4 the array needs at least 35 entries. Slots 1 to 4 take visible lines, line count
    * minus visible lines, line height and line count; slots 0, 5 and 6 start at zero.
    */
   private short[] animFrames;
   private long lastTick;
   private boolean extraEntryEnabled;
   private byte[] inputBytes;
   /**
    * Carried over into elapsedMillis, and then cleared, when state 3, 4 or 5 is entered while this
    * value is positive.
    */
   private long frameTimer;
   private int pendingAction;
   private long elapsedMillis;
   private Sprite hudLayer;
   private long pauseStart;
   private int activeSlot;
   private Vector pendingEvents;
   private boolean fadeOutPending;
   private boolean bossActive;
   private int bandStart;
   private int bandEnd;
   private int busyCount;
   /**
    * State that was active before the latest enterScreen call. It is compared with the new state
    * to decide whether panels are rebuilt and whether handleKey runs.
    */
   private int ammo3;
   private int baseTime;
   /**
    * Level used to index animFrames records. It is raised by one, up to a maximum of 4, each time
    * enterScreen moves to a panel whose type needs a record.
    */
   private int menuIndex;
   private int activeState;
   public Sprite countFont;
   public Sprite[] sprites;
   public int cursorX;
   /**
    * Wrapped lines built for state 42. Their count times the countFont line height is reserved at
    * the bottom when the panel carries flag bit 131072.
    */
   public char[][] helpLines;
   public int choice;
   public boolean musicOn;
   public int currentLevel;
   public int maxIndex;
   public Sprite bodyFont;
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
   public int scrollX;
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
   public int marginY;
   public int hudHeight;
   public int cameraX;
   public int cameraTick;
   public int bgColor;
   public int bossHealth;
   public int screenWidth;
   public int cursorY;
   public short[] laneIds;
   public int bestCount;
   public int buttonHold;
   public int charge;
   public int counter;
   public int creditsOffset;
   public int lineSpacing;
   public boolean onlineEntryHidden;
   public char[] dialogChars;
   /**
    * Chooses the confirm target on state 35: values from -39 to 0 go to state 3, and all other
    * values go to 33.
    */
   public int messageId;
   public Sprite fontSelected;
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
   public Sprite currentPanel;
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
   public char[] catalogUrl;
   /**
    * Second text field, edited on state 34 and shown only when inputMode is 2. It gets the
    * trailing marker only while shorter than creditsX.
    */
   public char[] catalogToken;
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
      // States 3, 4 and 5 inherit a running frameTimer, so frameTimer 1500 becomes elapsedMillis
      // 1500 and frameTimer 0. Every other state, or a timer already at 0, restarts elapsedMillis
      // from 0.
      if ((nextState == 3 || nextState == 5 || nextState == 4) && this.frameTimer > 0L) {
         this.elapsedMillis = this.frameTimer;
         this.frameTimer = 0L;
      } else {
         this.elapsedMillis = 0L;
      }

      Sprite newMenu = null;
      // pauseStart is cleared on every transition, whatever the state.
      this.pauseStart = 0L;
      // Local copy, so that state 50 can overwrite it without touching ammo3.
      int previousState = this.ammo3;
      // Decides which state table applies: indices 1 to 7 use the full table, 8 and 10 the options
      // table, and 14 a single fixed message. The value is checked again at the end before
      // replaceScreen(6).
      int currentScreen = this.getCurrentIndex();
      if (currentScreen != 1 && currentScreen != 2 && currentScreen != 3 && currentScreen != 4 && currentScreen != 5 && currentScreen != 6 && currentScreen != 7) {
         if (currentScreen != 8 && currentScreen != 10) {
            if (currentScreen == 14) {
               // Index 14 ignores nextState and always builds the same message for state 2. Every
               // build follows one order: buildMessage opens it with state, flag bits, title and
               // two labels with their numbers; queueText adds one indexed entry per call;
               // finishBuild returns the panel.
               this.buildMessage(2, 2, Sprite.getCharBlock(26), (char[])null, -3, null, -3);
               this.queueText(2, 0, Sprite.getCharBlock(18), (char[][])null, -1);
               newMenu = this.finishBuild();
            }
         } else {
            // Kept so that unknown states, and re-entry to state 47, can reuse the outgoing panel.
            Sprite oldPanel = this.currentPanel;
            switch (nextState) {
               case 17:
               case 18:
                  // States 17 and 18 are built by the parent screen's buildMenu, which is given
                  // the outgoing state.
                  newMenu = this.parent.buildMenu(nextState, previousState);
                  break;
               case 47:
                  this.buildMessage(47, 1, Sprite.getCharBlock(26), this.hintChars, -2, this.backButton, -1);
                  this.queueText(47, 0, Sprite.getCharBlock(25), (char[][])null, -1);
                  // Entries 1, 5 and 6 carry 48, 50 and 49, which are states this switch also
                  // builds; the other entries pass -1.
                  this.queueText(47, 1, Sprite.getCharBlock(61), (char[][])null, 48);
                  // Entries 2, 3 and 4 show one of two text blocks, chosen by flags 1 and 2 and
                  // the parent's musicOn. Rebuilding the panel is therefore what refreshes their
                  // text.
                  this.queueText(47, 2, Sprite.getCharBlock(this.hasFlagSet(1) ? 39 : 40), (char[][])null, -1);
                  this.queueText(47, 3, Sprite.getCharBlock(this.hasFlagSet(2) ? 43 : 44), (char[][])null, -1);
                  this.queueText(47, 4, Sprite.getCharBlock(!this.parent.musicOn ? 46 : 45), (char[][])null, -1);
                  this.queueText(47, 5, Sprite.getCharBlock(36), (char[][])null, 50);
                  this.queueText(47, 6, Sprite.getCharBlock(24), (char[][])null, 49);
                  newMenu = this.finishBuild();
                  // When 47 is entered again from 47, the outgoing panel's getStat2 value becomes
                  // the new panel's frame index, so the rebuild carries that value over.
                  if (previousState == 47) {
                     newMenu.setFrameIndex(oldPanel.getStat2());
                  }
                  break;
               case 48:
                  this.buildMessage(48, 2, Sprite.getCharBlock(61), this.hintChars2, -2, this.alternateText, 47);
                  this.queueText(48, 0, Sprite.getCharBlock(62), (char[][])null, -1);
                  newMenu = this.finishBuild();
                  break;
               case 49:
                  this.buildMessage(49, 2, Sprite.getCharBlock(24), this.hintChars2, -2, this.alternateText, 47);
                  this.queueText(49, 0, Sprite.getCharBlock(60), (char[][])null, -1);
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
         Sprite oldPanel = this.currentPanel;
         // The label lets inner cases of the default branch leave the whole switch and skip the
         // shared finishBuild call near its end.
         screens:
         switch (nextState) {
            case 0:
               // Built only when isNetworked is true, with one entry per row from
               // Sprite.getCharRowCount and getCharRow; otherwise the old panel stays.
               if (this.isNetworked()) {
                  this.buildMessage(0, 1, Sprite.getCharBlock(65632), this.hintChars, -2, null, -3);
                  for (int i = 0; i < Sprite.getCharRowCount(); ++i) {
                     this.queueText(0, i, Sprite.getCharRow(i), (char[][])null, -1);
                  }

                  newMenu = this.finishBuild();
               } else {
                  newMenu = oldPanel;
               }
               break;
            case 1:
               this.buildMessage(1, 16400, Sprite.getCharBlock(65679), this.hintChars, -2, null, -3);
               this.queueText(1, 0, Sprite.getCharBlock(27), (char[][])null, -1);
               this.queueText(1, 1, Sprite.getCharBlock(28), (char[][])null, -1);
               newMenu = this.finishBuild();
               // Frame index is 0 when flag 1 is set and 1 when it is not; stat6 is then fixed at
               // 1000.
               newMenu.setFrameIndex(!this.hasFlagSet(1) ? 1 : 0);
               newMenu.setStat6(1000);
               break;
            case 3:
               this.buildMessage(3, 589888, null, null, -3, null, -3);
               this.queueText(3, 0, Sprite.getCharBlock(18), (char[][])null, -1);
               newMenu = this.finishBuild();
               // States 3 and 5 share the layout and a stat6 of 600 but differ in stat5: 2000 here
               // and 10000 for state 5.
               newMenu.setStat6(600);
               newMenu.setStat5(2000);
               break;
            case 4:
            case 11:
            case 21:
               // These states keep the outgoing panel as it is.
               newMenu = oldPanel;
               break;
            case 5:
               this.buildMessage(5, 65664, null, null, -3, null, -3);
               this.queueText(5, 0, Sprite.getCharBlock(18), (char[][])null, -1);
               newMenu = this.finishBuild();
               newMenu.setStat6(600);
               newMenu.setStat5(10000);
               break;
            case 6:
               // Entries are queued out of index order, and several are conditional. Entry 0
               // appears only when currentLevel is not -1; entry 43 only with a pending upgrade
               // and onlineEntryHidden false; entry 5 only when extraEntryEnabled; entry 8 only
               // without a pending upgrade.
               this.buildMessage(6, 32769, null, this.hintChars, -2, this.exitButton, 20);
               if (this.currentLevel != -1) {
                  this.queueText(6, 0, Sprite.getCharBlock(65636), (char[][])null, -1);
               }

               this.queueText(6, 1, Sprite.getCharBlock(65681), (char[][])null, 27);
               this.queueText(6, 2, Sprite.getCharBlock(65680), (char[][])null, 25);
               if (this.hasPendingUpgrade() && !this.onlineEntryHidden) {
                  // The block chosen for this entry depends on whether inputMode is 2.
                  this.queueText(6, 43, Sprite.getCharBlock(this.inputMode == 2 ? 65640 : 65660), (char[][])null, 43);
               }

               this.queueText(8, 4, Sprite.getCharBlock(65694), (char[][])null, 9);
               this.queueText(6, 3, Sprite.getCharBlock(65635), (char[][])null, 7);
               if (this.extraEntryEnabled) {
                  this.queueText(6, 5, Sprite.getCharBlock(65637), (char[][])null, 13);
               }

               if (!this.hasPendingUpgrade()) {
                  this.queueText(6, 8, Sprite.getCharBlock(50), (char[][])null, 14);
               }

               this.queueText(6, 7, Sprite.getCharBlock(36), (char[][])null, 16);
               this.queueText(6, 9, Sprite.getCharBlock(37), (char[][])null, 20);
               newMenu = this.finishBuild();
               break;
            case 7:
               this.buildMessage(7, 1, Sprite.getCharBlock(65635), this.hintChars, -2, this.backButton, 6);
               this.queueText(7, 1, Sprite.getCharBlock(!this.hasFlagSet(1) ? 40 : 39), (char[][])null, -1);
               this.queueText(7, 2, Sprite.getCharBlock(!this.hasFlagSet(2) ? 44 : 43), (char[][])null, -1);
               // cachedRows 0, 1 and 2 map to blocks 47, 48 and 49; for any other value, null is
               // what gets queued.
               char[] difficultyText = null;
               if (this.cachedRows == 0) {
                  difficultyText = Sprite.getCharBlock(47);
               }

               if (this.cachedRows == 1) {
                  difficultyText = Sprite.getCharBlock(48);
               }

               if (this.cachedRows == 2) {
                  difficultyText = Sprite.getCharBlock(49);
               }

               this.queueText(7, 4, difficultyText, (char[][])null, -1);
               this.queueText(7, 5, Sprite.getCharBlock(!this.musicOn ? 46 : 45), (char[][])null, -1);
               // The text of entry 8 depends on the parent's finished flag.
               this.queueText(7, 8, Sprite.getCharBlock(!this.parent.finished ? 65705 : 65704), (char[][])null, -1);
               // Entry 0 is added last, and only when hasLanguageChoice holds. Entry 6 is added
               // only when isNotUpgraded is false.
               if (this.hasLanguageChoice()) {
                  this.queueText(7, 0, Sprite.getCharBlock(65632), (char[][])null, -1);
               }

               if (!this.isNotUpgraded()) {
                  this.queueText(7, 6, Sprite.getCharBlock(65692), (char[][])null, 12);
               }

               newMenu = this.finishBuild();
               // Same carry-over of getStat2 as state 47 when this state is re-entered.
               if (previousState == 7) {
                  newMenu.setFrameIndex(oldPanel.getStat2());
               }
               break;
            case 9:
               this.buildMessage(8, 8192, Sprite.getCharBlock(65695), null, -3, this.backButton, 6);
               // One array is reused: its only element becomes "1", "2" and then "3" before each
               // of the three queueText calls.
               char[][] levelArgs = new char[1][];
               for (int i = 0; i < 3; ++i) {
                  levelArgs[0] = Integer.toString(i + 1).toCharArray();
                  this.queueText(9, 0, Sprite.getCharBlock(79), levelArgs, -1);
               }

               newMenu = this.finishBuild();
               break;
            case 10:
               this.buildMessage(10, 4096, Sprite.getCharBlock(65696), null, -2, this.backButton, 6);
               for (int i = 0; i < 6; ++i) {
                  // Entries up to creditsUnlocked get index 0 and later ones get 1; with
                  // creditsUnlocked 2, entries 0 to 2 get 0 and entries 3 to 5 get 1.
                  this.queueText(10, i > this.creditsUnlocked ? 1 : 0, Sprite.getCharBlock(64 + i), (char[][])null, -1);
                  // Each description block, 71 to 76, is wrapped to width minus borderSize only to
                  // measure it. bonusA2 keeps the largest line count seen and is never lowered
                  // here.
                  char[][] textLines = this.layoutText(this.bodyFont, Sprite.getCharBlock(71 + i), this.width - this.borderSize, (char[][])null);
                  if (textLines.length > this.bonusA2) {
                     this.bonusA2 = textLines.length;
                  }
               }

               newMenu = this.finishBuild();
               break;
            case 12:
               this.buildMessage(12, 2, Sprite.getCharBlock(65692), this.hintChars2, -2, this.alternateText, 7);
               this.queueText(12, 0, Sprite.getCharBlock(65693), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 13:
               this.buildMessage(13, 2, Sprite.getCharBlock(65637), this.hintChars2, -1, this.alternateText, 6);
               this.queueText(13, 0, Sprite.getCharBlock(65627), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 14:
               // A fresh panel is built only when arriving from another state; re-entering 14
               // keeps the panel and clears its text with -3.
               if (previousState != nextState) {
                  newMenu = this.buildPanel(14, null, -2, this.backButton, 6);
               } else {
                  newMenu = this.currentPanel;
                  newMenu.setText((char[])null, -3);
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
                     newMenu.setText(this.titleChars, -2);
                  } else {
                     newMenu.setText(this.buttonChars, -2);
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
               String infoText = ((MIDlet)AppContext.getMidlet()).getAppProperty("MIDlet-Name");
               if (infoText == null) {
                  infoText = "??";
               }

               infoData[0] = infoText.toCharArray();
               infoText = ((MIDlet)AppContext.getMidlet()).getAppProperty("MIDlet-Version");
               if (infoText == null) {
                  infoText = "?.?.?";
               }

               infoData[1] = infoText.toCharArray();
               infoText = ((MIDlet)AppContext.getMidlet()).getAppProperty("MIDlet-Vendor");
               if (infoText == null) {
                  infoText = "??";
               }

               infoData[2] = infoText.toCharArray();
               // previousState is passed on to buildInfo.
               newMenu = this.buildInfo(19, 512, 65634, Sprite.getCharBlock(65633), infoData, previousState);
               break;
            case 20:
               this.buildMessage(20, 2, Sprite.getCharBlock(37), this.hintChars2, -1, this.alternateText, 6);
               this.queueText(20, 0, Sprite.getCharBlock(65631), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 22:
               this.buildMessage(22, 1, Sprite.getCharBlock(65632), this.hintChars, -2, this.backButton, 7);
               for (int i = 0; i < Sprite.getCharRowCount(); ++i) {
                  this.queueText(22, i, Sprite.getCharRow(i), (char[][])null, -1);
               }

               newMenu = this.finishBuild();
               break;
            case 23:
               this.buildMessage(23, 2, Sprite.getCharBlock(65680), this.hintChars2, -1, this.alternateText, 25);
               this.queueText(23, 0, Sprite.getCharBlock(65690), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 24:
               char[] shownName;
               if (this.canAddChar()) {
                  // The name is shown with a trailing cursor character.
                  shownName = new char[this.catalogUrl.length + 1];
                  System.arraycopy(this.catalogUrl, 0, shownName, 0, this.catalogUrl.length);
                  // The appended character is '*' when ready is true and a space otherwise.
                  // Without canAddChar the text is shown as it is, with nothing appended.
                  shownName[this.catalogUrl.length] = (char)(!this.ready ? 32 : 42);
               } else {
                  shownName = this.catalogUrl;
               }

               // An empty catalogUrl drops both labels, passing null with -3 and null. Otherwise
               // hintChars with -1 and codeChars with -1 are offered.
               this.buildMessage(24, 4, Sprite.getCharBlock(65682), this.catalogUrl.length != 0 ? this.hintChars : null, this.catalogUrl.length == 0 ? -3 : -1, this.catalogUrl.length == 0 ? null : this.codeChars, -1);
               this.queueText(24, 0, Sprite.getCharBlock(65628), (char[][])null, -3);
               this.queueText(24, 1, shownName, (char[][])null, -3);
               newMenu = this.finishBuild();
               // Frame index 1 is set on every build of this state.
               newMenu.setFrameIndex(1);
               break;
            case 25:
               this.buildMessage(25, 1024, Sprite.getCharBlock(78), this.hintChars, -2, this.backButton, 6);
               // The three-element argument array is reused for each band. All three elements are
               // reset at the top of each pass, so nothing carries over from the previous band.
               char[][] levelDataNext = new char[3][];

               for (int i = 0; i < 3; ++i) {
                  levelDataNext[0] = Integer.toString(i + 1).toCharArray();
                  levelDataNext[1] = "".toCharArray();
                  levelDataNext[2] = "".toCharArray();
                  // Bands 0 to maxIndex / 4 are open; maxIndex 5, for example, opens bands 0 and
                  // 1, while band 2 is queued with index 1 and -3.
                  if (i <= this.maxIndex / 4) {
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

                     this.queueText(25, 0, Sprite.getCharBlock(textIndex), levelDataNext, -1);
                  } else {
                     this.queueText(25, 1, Sprite.getCharBlock(79), levelDataNext, -3);
                  }
               }

               newMenu = this.finishBuild();
               // The frame index points at currentLevel's band unless arriving from state 6.
               // Arriving from 51, 52 or 53 also plays sound 0.
               if (previousState != 6) {
                  newMenu.setFrameIndex(this.currentLevel / 4);
               }

               if (previousState == 51 || previousState == 52 || previousState == 53) {
                  this.playSound(0, 0);
               }
               break;
            case 26:
               this.buildMessage(26, 1, Sprite.getCharBlock(78), this.hintChars, -2, this.backButton, 25);
               this.queueText(26, 0, Sprite.getCharBlock(65702), (char[][])null, -1);
               this.queueText(26, 1, Sprite.getCharBlock(65703), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 27:
               this.buildMessage(27, 1, Sprite.getCharBlock(81), this.hintChars, -2, this.backButton, 6);
               char[][] serverPortData = new char[2][];

               // One entry per non-edge index from 0 to maxIndex, labelled with band and position,
               // both counted from 1: index 6 gives "2" and "3".
               for (int i = 0; i <= this.maxIndex; ++i) {
                  if (!this.isEdgeIndex(i)) {
                     serverPortData[0] = Integer.toString(i / 4 + 1).toCharArray();
                     serverPortData[1] = Integer.toString(i % 4 + 1).toCharArray();
                     this.queueText(27, 0, Sprite.getCharBlock(82), serverPortData, -1);
                  }
               }

               newMenu = this.finishBuild();
               break;
            case 28:
               this.buildMessage(28, 1, Sprite.getCharBlock(85), this.hintChars, -2, this.backButton, -1);
               this.queueText(28, 0, Sprite.getCharBlock(86), (char[][])null, -1);
               this.queueText(28, 1, Sprite.getCharBlock(87), (char[][])null, -1);
               newMenu = this.finishBuild();
               break;
            case 29:
               this.buildMessage(29, 2, Sprite.getCharBlock(65699), this.titleChars, -2, null, -3);
               this.queueText(29, 0, Sprite.getCharBlock(65630), (char[][])null, -1);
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
                        this.buildMessage(30, 2, Sprite.getCharBlock(65697), null, -3, this.skipButton, -1);
                        this.queueText(30, 0, Sprite.getCharBlock(65666), (char[][])null, -3);
                        newMenu = this.finishBuild();
                        newMenu.setStat5(60000);
                        // break screens skips the shared finishBuild at the end of this inner
                        // switch. Cases that call finishBuild themselves, or that only update
                        // text, use it; a plain break falls through to that call.
                        break screens;
                     case 31:
                        this.buildMessage(31, 2, Sprite.getCharBlock(65675), this.errorChars, -2, null, -3);
                        this.queueText(31, 0, this.getName(true), (char[][])null, -1);
                        break;
                     case 32:
                        this.buildMessage(32, 1, Sprite.getCharBlock(65674), this.hintChars, -1, null, -3);
                        this.queueText(32, 0, Sprite.getCharBlock(this.inputMode == 2 ? 65642 : 65661), (char[][])null, -1);
                        this.queueText(32, 1, Sprite.getCharBlock(65676), (char[][])null, -1);
                        break;
                     case 33:
                     case 34:
                        char[] nameText = this.catalogUrl;
                        char[] tokenText = this.catalogToken;
                        boolean hasInput;
                        // State 33 edits catalogUrl and 34 edits catalogToken; only the field
                        // being edited gets the trailing marker and decides hasInput. The token is
                        // padded only while shorter than creditsX, the name only while canAddChar
                        // holds.
                        if (nextState != 33) {
                           if (this.catalogToken.length < this.creditsX) {
                              char[] padded = new char[tokenText.length + 1];
                              System.arraycopy(tokenText, 0, padded, 0, tokenText.length);
                              padded[tokenText.length] = (char)(!this.ready ? 32 : 42);
                              tokenText = padded;
                           }

                           hasInput = this.catalogToken.length != 0;
                        } else {
                           if (this.canAddChar()) {
                              char[] padded = new char[nameText.length + 1];
                              System.arraycopy(nameText, 0, padded, 0, nameText.length);
                              padded[nameText.length] = (char)(!this.ready ? 32 : 42);
                              nameText = padded;
                           }

                           hasInput = this.catalogUrl.length != 0;
                        }

                        // The confirm label needs a non-empty catalogUrl, and when inputMode is 2
                        // also a non-empty catalogToken. In mode 2 with a name but no token, for
                        // example, no titleChars label is offered.
                        boolean isValid = this.catalogUrl.length > 0 && (this.inputMode != 2 || this.catalogToken.length > 0);
                        int screenType = nextState == 33 ? 4 : 8;
                        // With input present the second label is codeChars; otherwise it is
                        // backButton.
                        this.buildMessage(nextState, screenType, Sprite.getCharBlock(65667), isValid ? this.titleChars : null, hasInput ? -1 : -3, hasInput ? this.codeChars : this.backButton, -1);
                        this.queueText(nextState, 0, Sprite.getCharBlock(65668), (char[][])null, -3);
                        this.queueText(nextState, 1, nameText, (char[][])null, -3);
                        // The token caption and field appear only when inputMode is 2.
                        if (this.inputMode == 2) {
                           this.queueText(nextState, 2, Sprite.getCharBlock(65669), (char[][])null, -3);
                           this.queueText(nextState, 3, tokenText, (char[][])null, -3);
                        }

                        newMenu = this.finishBuild();
                        // Frame index 1 is used for state 33 and 3 for state 34.
                        newMenu.setFrameIndex(nextState == 33 ? 1 : 3);
                        break screens;
                     case 35:
                        char[] messageText = this.dialogChars;
                        int confirmTarget = 33;
                        // A messageId from -39 to 0 switches the confirm target to 3 and uses a
                        // fixed text block chosen by inputMode. For example, -5 goes to 3, while
                        // -40 or 1 keeps 33 with dialogChars.
                        if (this.messageId <= 0 && this.messageId > -40) {
                           confirmTarget = 3;
                           messageText = Sprite.getCharBlock(this.inputMode == 2 ? 65639 : 65662);
                        }

                        // First arrival builds the message. Re-entry only swaps the current
                        // panel's text, and passes confirmTarget once isReady holds.
                        if (previousState != nextState) {
                           this.buildMessage(35, 2, Sprite.getCharBlock(65698), null, -3, null, -3);
                           this.queueText(35, 0, messageText, (char[][])null, -1);
                           newMenu = this.finishBuild();
                           break screens;
                        }

                        newMenu = this.currentPanel;
                        if (this.isReady()) {
                           newMenu.setText(this.titleChars, confirmTarget);
                           break screens;
                        }

                        newMenu.setText(this.buttonChars, -2);
                        break screens;
                     case 36:
                        // States 36, 37, 52 and 53 follow one pattern: arriving from elsewhere
                        // builds the message and falls through to finishBuild. Re-entry updates
                        // the preset panel's text according to isReady and leaves the switch.
                        if (previousState != nextState) {
                           this.buildMessage(36, 2, Sprite.getCharBlock(65698), null, -3, null, -3);
                           this.queueText(36, 0, Sprite.getCharBlock(this.inputMode != 2 ? 65663 : 65638), (char[][])null, -1);
                           break;
                        }

                        if (this.isReady()) {
                           newMenu.setText(this.titleChars, 3);
                           break screens;
                        }

                        newMenu.setText(this.buttonChars, -2);
                        break screens;
                     case 37:
                        if (previousState != nextState) {
                           this.buildMessage(37, 2, Sprite.getCharBlock(65700), null, -3, null, -3);
                           this.queueText(37, 0, this.dialogChars, (char[][])null, -1);
                           break;
                        }

                        if (this.isReady()) {
                           newMenu.setText(this.titleChars, 3);
                           break screens;
                        }

                        newMenu.setText(this.buttonChars, -2);
                        break screens;
                     case 38:
                        this.buildMessage(38, 1, Sprite.getCharBlock(65665), this.hintChars, -2, this.backButton, 43);
                        int lastEntry;
                        // The help entries differ between input modes.
                        if (this.inputMode != 1) {
                           this.queueText(38, 0, Sprite.getCharBlock(65650), (char[][])null, -1);
                           this.queueText(38, 1, Sprite.getCharBlock(65651), (char[][])null, -1);
                           this.queueText(38, 2, Sprite.getCharBlock(65652), (char[][])null, -1);
                           this.queueText(38, 3, Sprite.getCharBlock(65653), (char[][])null, -1);
                           this.queueText(38, 4, Sprite.getCharBlock(65654), (char[][])null, -1);
                           this.queueText(38, 5, Sprite.getCharBlock(65655), (char[][])null, -1);
                           this.queueText(38, 6, Sprite.getCharBlock(65656), (char[][])null, -1);
                           this.queueText(38, 7, Sprite.getCharBlock(65657), (char[][])null, -1);
                           this.queueText(38, 8, Sprite.getCharBlock(65658), (char[][])null, -1);
                           lastEntry = 65659;
                        } else {
                           // Mode 1 queues only entries 5 to 8 here; both paths end with entry 9.
                           this.queueText(38, 5, Sprite.getCharBlock(65685), (char[][])null, -1);
                           this.queueText(38, 6, Sprite.getCharBlock(65686), (char[][])null, -1);
                           this.queueText(38, 7, Sprite.getCharBlock(65687), (char[][])null, -1);
                           this.queueText(38, 8, Sprite.getCharBlock(65688), (char[][])null, -1);
                           lastEntry = 65689;
                        }

                        this.queueText(38, 9, Sprite.getCharBlock(lastEntry), (char[][])null, -1);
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

                        diffData2[0] = Sprite.getCharBlock(firstEntry + helpIndex);
                        this.buildMessage(39, 2, Sprite.getCharBlock(65665), this.errorChars, -2, this.backButton, 38);
                        this.queueText(39, 0, Sprite.getCharBlock(65647), diffData2, 43);
                        break;
                     case 40:
                        this.buildMessage(40, 2, Sprite.getCharBlock(65698), this.titleChars, -2, null, -3);
                        this.queueText(40, 0, Sprite.getCharBlock(65672), (char[][])null, 43);
                        break;
                     case 41:
                        this.buildMessage(41, 2, Sprite.getCharBlock(65698), this.titleChars, -2, null, -3);
                        this.queueText(41, 0, Sprite.getCharBlock(65671), (char[][])null, 43);
                        break;
                     case 42:
                        if (previousState != nextState) {
                           this.buildMessage(42, 131328, Sprite.getCharBlock(50), null, -3, this.backButton, 43);
                           // One entry per fontSelected record, numbered from 1 and formatted from
                           // its name and state. With no records, a single entry 0 shows a fixed
                           // block.
                           if (this.fontSelected.count != 0) {
                              int entryCount = this.fontSelected.count;

                              for (int i = 0; i < entryCount; ++i) {
                                 this.queueText(42, i + 1, this.formatLabel(i + 1, this.fontSelected.names[i].toCharArray(), this.fontSelected.state[i]), (char[][])null, -1);
                              }
                           } else {
                              this.queueText(42, 0, Sprite.getCharBlock(65673), (char[][])null, -1);
                           }

                           // helpLines is rebuilt here at full width with countFont, and a nonzero
                           // fileVersion is passed in as the text argument. The flag value 131328
                           // given above contains bit 131072, which reserves room for these lines
                           // during sizing.
                           if (this.fontSelected.fileVersion != 0) {
                              char[][] helpTexts = new char[1][];
                              helpTexts[0] = (new StringBuffer()).append("").append(this.fontSelected.fileVersion).toString().toCharArray();
                              this.helpLines = this.layoutText(this.countFont, Sprite.getCharBlock(65677), this.width, helpTexts);
                           } else {
                              this.helpLines = this.layoutText(this.countFont, Sprite.getCharBlock(65678), this.width, (char[][])null);
                           }
                           break;
                        }

                        // Re-entry keeps the panel and clears its text.
                        newMenu.setText((char[])null, -3);
                        break screens;
                     case 43:
                        char[][] optionChars = (char[][])null;
                        this.buildMessage(43, 1, Sprite.getCharBlock(this.inputMode != 2 ? 65660 : 65640), this.hintChars, -2, this.backButton, 6);
                        this.queueText(43, 0, Sprite.getCharBlock(65670), optionChars, -1);
                        this.queueText(43, 1, Sprite.getCharBlock(65644), optionChars, -1);
                        // Mode 2 adds entries 3 and 2, queued in that order.
                        if (this.inputMode == 2) {
                           this.queueText(43, 3, Sprite.getCharBlock(65643), optionChars, -1);
                           this.queueText(43, 2, Sprite.getCharBlock(65641), optionChars, -1);
                        }
                        break;
                     case 44:
                        this.buildMessage(44, 2, Sprite.getCharBlock(65643), null, -3, this.backButton, -2);
                        this.queueText(44, 0, Sprite.getCharBlock(65691), (char[][])null, 43);
                        break;
                     case 45:
                        this.buildMessage(45, 2, Sprite.getCharBlock(65643), null, -3, this.backButton, -2);
                        // Builds block 65645, a blank line, then the messageStrings joined with a
                        // leading space and commas; ["a", "b"] yields " a,b" after the blank line.
                        StringBuffer desc = new StringBuffer();
                        desc.insert(0, Sprite.getCharBlock(65645));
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
                        this.buildMessage(46, 2, Sprite.getCharBlock(65698), this.titleChars, 43, null, -3);
                        this.queueText(46, 0, Sprite.getCharBlock(65646), (char[][])null, 43);
                        break;
                     case 51:
                        this.buildMessage(51, 2, Sprite.getCharBlock(65701), this.hintChars2, -1, this.alternateText, -1);
                        this.queueText(51, 0, Sprite.getCharBlock(65664), (char[][])null, -1);
                        break;
                     case 52:
                        if (previousState != nextState) {
                           this.buildMessage(52, 2, Sprite.getCharBlock(65698), null, -3, null, -3);
                           this.queueText(52, 0, Sprite.getCharBlock(65648), (char[][])null, -1);
                           break;
                        }

                        if (!this.isReady()) {
                           newMenu.setText(this.buttonChars, -2);
                           break screens;
                        }

                        newMenu.setText(this.titleChars, -2);
                        break screens;
                     case 53:
                        if (previousState != nextState) {
                           this.buildMessage(53, 2, Sprite.getCharBlock(65700), this.buttonChars, -2, null, -3);
                           char[] errorText = this.dialogChars != null ? this.dialogChars : Sprite.getCharBlock(65649);
                           this.queueText(53, 0, errorText, (char[][])null, -1);
                           break;
                        }

                        if (this.isReady()) {
                           newMenu.setText(this.titleChars, -2);
                           break screens;
                        }

                        newMenu.setText(this.buttonChars, -2);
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
      int maxLines = newMenu.getStat1();
      // Two margins, one above and one below the content area.
      int hudHeight2 = this.marginY + this.marginY;
      char[][] allText = newMenu.getLabels();
      int top = 0;
      // With bit 32768 set, the top reserve is the bounds of entry 0 (elements 1 plus 3) plus one
      // bodyFont line per label; state 6 passes 32769, which contains this bit. Without it, the
      // bounds of entry 1 are used only when labels exist; otherwise top stays 0.
      if (Sprite.hasFlags(32768, maxLines)) {
         int[] messageBounds = Sprite.getTempBounds();
         this.sprites[0].readEntry(0, messageBounds);
         top = messageBounds[3] + messageBounds[1];
         if (allText != null) {
            top += allText.length * (this.bodyFont.getHeaderValue() + this.hudHeight);
         }
      } else if (allText != null) {
         this.sprites[0].readEntry(1, this.bounds);
         top = this.bounds[3] + this.bounds[1];
      }

      int bottomOffset = 0;
      if (Sprite.hasFlags(131072, maxLines)) {
         // Only panels with bit 131072 reserve the helpLines height; helpLines must then be
         // non-null.
         bottomOffset = this.helpLines.length * (this.countFont.getHeaderValue() + this.hudHeight);
      }

      this.sprites[0].readEntry(11, this.bounds);
      int bottom = this.bounds[3] + this.hudHeight;
      // Example: height 320, top 60, bottom 30, bottomOffset 0 and marginY 5 give areaHeight 320 -
      // 60 - 30 - 0 - 10 = 220.
      this.areaHeight = this.height - top - bottom - bottomOffset - hudHeight2;
      // Scroll bookkeeping changes only when the new panel's getStat0 differs from that of the
      // current one.
      if (newMenu.getStat0() != this.currentPanel.getStat0()) {
         int oldType = this.currentPanel.getIndexMasked();
         // Leaving a panel whose masked type is outside 0, 1, 4, 8, 16, 1024 and 4096 clears all
         // flags.
         if (oldType != 0 && oldType != 1 && oldType != 4 && oldType != 8 && oldType != 16 && oldType != 1024 && oldType != 4096) {
            this.clearAllFlags();
         }

         int newType = newMenu.getIndexMasked();
         if (newType != 0 && newType != 1 && newType != 4 && newType != 8 && newType != 16 && newType != 1024 && newType != 4096) {
            // Set up the scroll state for the new panel.
            int visibleHeight = this.areaHeight + this.hudHeight;
            int lineCount = newMenu.getLineCount();
            int lineHeight = this.countFont.getHeaderValue() + this.hudHeight;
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

      // replaceScreen(6) runs only on a move into state 6 from a screen index other than 6, and
      // before the new panel is installed.
      if (nextState == 6 && currentScreen != 6) {
         this.replaceScreen(6);
      }

      // The panel and its two text blocks are installed only after sizing, because sizing compares
      // against the outgoing currentPanel.
      this.currentPanel = newMenu;
      this.currentText = this.currentPanel.getMainCharBlock();
      this.caption = this.currentPanel.getAltCharBlock();
      // handleKey is skipped when the state is re-entered, so refreshing a panel does not repeat
      // it.
      if (nextState != this.ammo3) {
         this.handleKey(this.currentPanel, nextState);
      }

   }
}
