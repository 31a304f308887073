/*
 * Turns menu picks and soft-key commands into state changes, and runs the setup each state needs
 * when it is entered. handleSelection reads the action stored in the active menu's current frame.
 * A plain state number goes straight to changeState. The value -1 means the result depends on
 * lastKey (the menu id) and the chosen row's frame flag, within the screen group that
 * classifyState reports. onCommand does the same for command labels, matching them by identity
 * against the shared label arrays. enterState gets the state being left, queues or releases
 * resource groups, and may chain on to further states.
 */
package unnamed;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

// This file shows one part of the GameWorld class. This part handles menu selection, menu
// events, state changes and option flags. Members declared in other parts that this part uses:
//   public final void clearMenu()
//   private int classifyState()
//   public final void changeState(int dk)
//   public final void refreshMenu()
//   public final boolean hasUpgradeFlagBit(int i)
//   public final boolean hasItem(int i)
//   public final boolean saveStateA(int i)
//   public final boolean saveStateB(int i)
//   public final boolean isInDifficultyMode()
//   public final boolean canChooseLevel()
//   public final boolean hasMultiSlot()
//   public static boolean hasExtraSlots()
//   public static void showDialogText(int i)
//   public final void setFirstOption(boolean z)
//   public final void setSecondOption(boolean z)
//   public final void activate(int i, int i1)
//   public final void setScreen(int i)
//   public final int popValue(boolean z)
//   public final void advance()
//   public final void pushState(int i)
//   public final void freeMenus()
//   public final void resetDisplay()
//   public final void releaseResources(boolean z)
//   public final void leaveMenus()
//   public final void exitPauseMenu()
//   public final char[] getDisplayText(boolean z)
//   public final void handleKey(int i)
//   public final void startGame()
//   private void startSelectedStage()
//   public final void initGame()
//   public final void goToScreen(int i)
//   public final void playPending()
//   public final void openUrl(String s1)
//   public final void stopThread(boolean z)
//   public final void submitName(char[] name, int entry)
//   public final boolean removeLastChar()
//   public final boolean clearInputText()
//   public final void handleOnlineScreen(int i)
//   public final void setPendingTransition(int dh)
//   private void enqueue(int i)
//   private void releaseGroup(int i)
//   public final void resumeGame()
//   public final void chooseAnswer()
//   public final void resetStats(boolean z)
//   private void setState(int i)
public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, GameEventListener {
  public transient boolean transientFlag;
  public String[] labels2;
  private Object lock;
  private Player[] players;
  private int[] soundIds;
  private boolean audioBusy;
  private int loadStep;
  private byte[][] resourceData;
  private GameActor focusActor;
  private int[] frameData;
  private boolean threadRunning;
  private int tickCount;
  private int lastTick;
  private int frameDelay;
  private int screenWidth;
  private int screenHeight;
  private int originX;
  private int originY;
  private int repaintCount;
  private int[] cooldowns;
  private int cameraY;
  /**
   * Used as a stack of state numbers, indexed by stackTop, when the pause menu returns to an
   * earlier state in case 49 of handleSelection.
   */
  private int[] dropChances;
  private int stackTop;
  private int returnMenu;
  private int coinCount2;
  private boolean firstRun;
  public Image splashImage;
  public boolean needsRepaint;
  public GameActor[] buttons;
  public int scoreRange;
  public int pendingMenu;
  public int gameStage;
  public boolean extraOption;
  public int savedStage;
  public int menuDepth;
  public int savedStep;
  public short shortCounter;
  public Image backgroundImage;
  public char[] sendLabel;
  public char[] backLabel;
  public char[] okLabel;
  public char[] yesLabel;
  public char[] noLabel;
  public char[] moreLabel;
  public char[] clearLabel;
  public char[] playerName;
  public Image titleImage;
  public boolean canContinue;
  public int[] scoreTable;
  public int selectedEntry;
  public int scrollOffset;
  public int textLength;
  public int[] levelScores;
  public int animFrame;
  public int animTimer;
  public boolean menuVisible;
  public GameActor dialogActor;
  public int menuSelection;
  public int[] itemCounts;
  public int transitionDelay;
  public int mode;
  public int activeStage;
  public int bestScore;
  public int displayScore;
  public boolean keyLocked;
  public boolean inputActive;
  public GameActor cursorActor;
  public int bonusTimer;
  public int effectTimer;
  public GameActor[] menuActors;
  public boolean soundLoaded;
  public Graphics offscreenGraphics;
  public int levelCount;
  public int scoreBonus;
  public int livesLeft;
  public byte[] saveData;
  public int bonusScore;
  public int cursorY3;
  public boolean playOffline;
  public int stateTimer;
  public int selectedSlot;
  public int[] counts;
  /**
   * Bit mask kept by setOptionFlag; bits 1 and 2 also trigger side effects when set or cleared.
   */
  public int optionFlags;
  public DialogHost dialogHost;
  public GameEventListener listener;
  public int inputMode;
  public GameActor activeMenu;
  /**
   * Id of the menu whose row was picked; handleSelection switches on it.
   */
  public int lastKey;
  public char[] inputText;
  public char[] passwordText;
  public GameWorld owner;
  public char[] captionA;
  public char[] captionB;

  /**
   * Sets or clears every bit of mask i, then acts on bits 1 and 2 of the mask whatever z is. For
   * example, setOptionFlag(3, false) clears both bits, calls clearMenu and calls vibrate(0), which
   * in MIDP stops any running vibration.
   */
  public final void setOptionFlag(int i, boolean z) {
    if (z) {
      this.optionFlags |= i;
    } else {
      this.optionFlags &= ~i;
    }
    if ((i & 1) > 0) {
      clearMenu();
    }
    if ((i & 2) > 0) {
      Display.getDisplay(Engine.getMidlet()).vibrate(0);
    }
  }

  /**
   * Moves selectedSlot to the next slot whose count is positive, and always accepts slot 0.
   * Forward moves wrap modulo 5: from 4 the slot becomes 5 % 5 = 0 and the loop stops. Going back,
   * continue jumps to the while test with the decremented slot. From 3, with counts[2]=0 and
   * counts[1]>0, it stops at 1. Any value at or below 0 is pinned to 0. counts needs at least five
   * entries.
   */
  public final void cycleSelection(boolean next) {
    int index;
    do {
      index = 0;
      if (next) {
        selectedSlot++;
        index += selectedSlot % 5;
      } else {
        selectedSlot--;
        if (selectedSlot > 0) {
          continue;
        }
      }
      selectedSlot = index;
    } while (counts[selectedSlot] <= 0 && selectedSlot != 0);
  }

  private void handleSelection() {
    // The frame value is the row's action: -3 does nothing, -1 needs the menu-specific handling
    // below, and any other value is a state number entered directly.
    int action = this.activeMenu.getFrameValues()[this.activeMenu.getFrameIndex()];
    if (action == -3) {
      return;
    }

    if (action != -1) {
      changeState(action);
      return;
    }

    final GameActor menu = this.activeMenu;
    int key = this.lastKey;
    int screen = classifyState();

    // Screens 6 and 7 are the main menu group, 8 is the pause menu, and 14 only pops the value
    // stack.
    if (screen == 6 || screen == 7) {
      final int frame = menu.getFrameFlag();
      selection: switch (key) {
        case 0: {
          if (hasExtraSlots()) {
            showDialogText(frame);
            saveStateB(-1);
            this.owner.pushState(13);
            return;
          }
          break;
        }

        case 1: {
          // Row 0 turns the first option on, and any other row turns it off.
          setFirstOption(frame == 0);
          // Both saves must succeed before play continues; otherwise state 29 is entered. In
          // difficulty mode, state 31 is kept when display text exists. Without it, the code falls
          // back to state 30 and opens the home dialog.
          if (saveStateA(-1) && saveStateB(-1)) {
            if (isInDifficultyMode()) {
              changeState(31);
              if (getDisplayText(false) != null && getDisplayText(false).length != 0) {
                break;
              }
              changeState(30);
              this.pendingMenu = 30;
              this.dialogHost.showHome(this.listener);
              return;
            }
            changeState(3);
            return;
          }
          changeState(29);
          return;
        }

        case 3:
        case 4:
        case 5: {
          handleKey(key);
          return;
        }

        case 6: {
          // Row 0 continues the saved game: mode 1 with the stored stage and step.
          if (frame == 0) {
            this.mode = 1;
            this.activeStage = this.savedStage;
            this.cursorY3 = this.savedStep;
            startGame();
            return;
          }
          break;
        }

        case 7: {
          // Each toggle row saves with saveStateB and re-enters state 7 so the options menu
          // redraws with the new value.
          if (hasExtraSlots() && frame == 0) {
            changeState(22);
            return;
          }
          if (frame == 1) {
            boolean enable = !hasUpgradeFlagBit(1);
            setFirstOption(enable);
            // This test runs after setFirstOption, so it sees whatever state that call left bit 1
            // in.
            if (hasUpgradeFlagBit(1)) {
              if ((labels2[0] != "") && hasItem(0)) {
                activate(0, 0);
              } else {
                if (labels2[1] != "") {
                  activate(1, 1);
                }
              }
            } else {
              setScreen(0);
            }
            saveStateB(-1);
            changeState(7);
            return;
          }
          if (frame == 2) {
            boolean enable = !hasUpgradeFlagBit(2);
            setSecondOption(enable);
            if (hasUpgradeFlagBit(2)) {
              // A 200 ms pulse gives feedback that vibration was just enabled.
              Display.getDisplay(Engine.getMidlet()).vibrate(200);
            }
            saveStateB(-1);
            changeState(7);
            return;
          }
          if (frame == 4) {
            // Cycles 0, 1, 2, 0; for example 2 becomes (2+1) % 3 = 0.
            this.bonusScore = (this.bonusScore + 1) % 3;
            saveStateB(-1);
            changeState(7);
            return;
          }
          if (frame == 5) {
            this.extraOption = !this.extraOption;
            saveStateB(-1);
            changeState(7);
            return;
          }
          // Rows 3 and 8 leave through the switch with no action; any other row returns.
          if ((frame != 3) && (frame != 8)) {
            return;
          }
          break;
        }

        case 12: {
          // Resets the game, stores both save areas, then returns to state 6.
          initGame();
          saveStateB(-1);
          saveStateA(-1);
          changeState(6);
          return;
        }

        case 14:
        case 17:
        case 18:
        case 19:
        case 28:
          break;

        case 15: {
          if (canChooseLevel()) {
            // When a level can be chosen, selectedEntry is cleared to -1 before state 25;
            // otherwise the menu is refreshed and state 15 is re-entered.
            this.selectedEntry = -1;
            changeState(25);
            return;
          }
          refreshMenu();
          changeState(key);
          return;
        }

        case 22: {
          if (hasExtraSlots()) {
            showDialogText(frame);
            this.owner.pushState(12);
            saveStateB(-1);
            return;
          }
          break;
        }

        case 25: {
          this.mode = 1;
          // Each row covers three stages, so row 2 gives activeStage 6. A savedStage of -1 means
          // nothing is saved, and the stage starts at once. With savedStage 7, row 2 is in the
          // same group (7/3 = 2), so state 26 is entered; row 1 (stage 3, group 1) goes to the
          // state-23 confirmation.
          this.activeStage = menu.getFrameIndex() * 3;
          if (this.savedStage == -1) {
            startSelectedStage();
            return;
          }
          // A stage of another group than the saved one asks for confirmation first.
          if (this.activeStage / 3 != this.savedStage / 3) {
            changeState(23);
            return;
          }
          if (this.activeStage == this.savedStage) {
            startSelectedStage();
            return;
          }
          changeState(26);
          return;
        }

        case 26: {
          // Row 0 resumes the saved stage and step through state 10, and row 1 asks for
          // confirmation in state 23.
          if (frame == 0) {
            this.mode = 1;
            this.activeStage = this.savedStage;
            this.cursorY3 = this.savedStep;
            advance();
            this.owner.pushState(10);
            return;
          }
          if (frame == 1) {
            changeState(23);
            return;
          }
          break;
        }

        case 27: {
          if (frame != 1) {
            this.mode = 0;
            int index = menu.getFrameIndex();
            int stage = 0;
            int count = 0;
            // The loop makes stage equal to the row index for rows 0 to 5 and stops at 6 for any
            // later row. For example, index 7 runs out when stage reaches 6.
            for (; stage <= 5; stage++) {
              if (count == index) {
                break;
              }
              count++;
            }
            this.activeStage = stage;
            this.cursorY3 = 0;
            if (this.mode == 1 && isInDifficultyMode() && !this.playOffline) {
              this.playerName = getDisplayText(false);
            }
            advance();
            startGame();
            return;
          }
          break;
        }

        case 29: {
          // Reached after a failed save in case 1. With display text present, state 31 is entered;
          // otherwise the code shows screen 31 and opens the home dialog.
          if (isInDifficultyMode()) {
            if (getDisplayText(false).length != 0) {
              changeState(31);
              return;
            }
            goToScreen(31);
            this.dialogHost.showHome(this.listener);
            return;
          }
          changeState(3);
          return;
        }

        default: {
          // Only difficulty mode handles these ids. Each inner case either maps key to a new state
          // entered at the end, or returns after acting. break selection leaves the outer switch
          // with no change.
          if (isInDifficultyMode()) {
            switch (key) {
              case 31:
                key = 3;
                this.playOffline = false;
                break;
              case 32:
                // Row 0 goes on to the login state 33; any other row plays offline from state 3.
                if (frame == 0) {
                  key = 33;
                  break;
                }
                changeState(3);
                this.playOffline = true;
                return;
              case 52:
              case 53:
                // Ids 52 and 53 open level choice when it is allowed. Otherwise they fall through
                // to refresh the menu and re-enter the same state.
                if (canChooseLevel()) {
                  key = 25;
                  break;
                }
                // falls through
              case 35:
              case 36:
              case 37:
              case 42:
                refreshMenu();
                break;
              case 38:
                playPending();
                // The row flag is kept in scoreRange and the counter gets 10 minus it; for
                // example, row 2 asks for 8.
                this.scoreRange = frame;
                this.dialogHost.showCounter(10 - frame, null, this.listener);
                goToScreen(38);
                return;
              case 43:
                if (frame == 1) {
                  key = 38;
                  break;
                }
                if (frame == 0) {
                  playPending();
                  this.dialogHost.openPage("", 0, this.listener);
                  goToScreen(42);
                  return;
                }
                if (frame == 3) {
                  playPending();
                  this.dialogHost.showProfile(this.listener);
                  goToScreen(45);
                  return;
                }
                if (frame == 2) {
                  // The address is the two application properties joined with nothing between
                  // them.
                  StringBuffer buffer = new StringBuffer();
                  buffer.append(((MIDlet) Engine.getMidlet()).getAppProperty("PCS-Game-Lobby-URI"));
                  buffer.append(((MIDlet) Engine.getMidlet()).getAppProperty("PCS-Game-Main"));
                  openUrl(buffer.toString());
                  return;
                }
                break selection;
              default:
                break selection;
            }
            changeState(key);
            return;
          }
          break;
        }
      }
    } else if (screen == 8) {
      // Pause menu picks; the refresh and toggle cases break out of the switch to the shared
      // changeState(key) below.
      final int flag = menu.getFrameFlag();
      switch (key) {
        case 17:
        case 18:
          refreshMenu();
          break;

        case 47: {
          // Flag 0 leaves the pause menu, flag 2 toggles the first option and flag 4 toggles the
          // owner's extraOption. Both toggles save and re-enter state 47 to redraw; other flags do
          // nothing.
          if (flag == 0) {
            exitPauseMenu();
            return;
          }
          if (flag == 2) {
            boolean enable = !hasUpgradeFlagBit(1);
            setFirstOption(enable);
            if (hasUpgradeFlagBit(1) && labels2[1] != "") {
              activate(1, 0);
            }
            key = 47;
            saveStateB(-1);
            break;
          }
          if (flag != 4) {
            return;
          }
          this.owner.extraOption = !this.owner.extraOption;
          saveStateB(-1);
          key = 47;
          break;
        }

        case 48: {
          // Pops without the true flag, advances, then starts state 11 on the owner.
          this.owner.popValue(false);
          this.owner.advance();
          this.owner.pushState(11);
          return;
        }

        case 49: {
          freeMenus();
          resetDisplay();
          this.owner.canContinue = true;
          this.owner.popValue(true);
          // Returns to the state stored at the top of the owner's stack. It reads that state,
          // writes 2 into the slot, and runs enterState with the old state as prev. Coming from
          // states 8 to 11, that frees the in-game resources. canContinue is set first so
          // enterState can see it.
          final GameWorld world = this.owner;
          final int oldState = world.dropChances[world.stackTop];
          world.dropChances[world.stackTop] = 2;
          world.enterState(oldState, 2);
          return;
        }

        default: {
          return;
        }
      }
      changeState(key);
    } else if (screen == 14) {
      popValue(true);
    }
  }

  /**
   * Handles command labels for the menu source with id menuId. Commands are compared with ==
   * against yesLabel, okLabel and the others, so only those exact arrays match. Outside screens 6
   * and 7, only the pause menu's 47 reacts, by leaving the pause menu.
   */
  public final void onCommand(GameActor source, int menuId, Object command) {
    int screen = classifyState();
    if (screen != 6 && screen != 7) {
      if (screen == 8) {
        switch (menuId) {
          case 47:
            exitPauseMenu();
            return;
          default:
            break;
        }
      }
      return;
    }

    events: switch (menuId) {
      case 11:
        changeState(7);
        return;

      case 13:
        // Yes stores both save areas before opening the address from the application property, so
        // progress is kept if the page leaves the game.
        if (command == this.yesLabel) {
          saveStateB(-1);
          saveStateA(-1);
          openUrl(((MIDlet) Engine.getMidlet()).getAppProperty("UNITYGAMECATALOGURL"));
          return;
        }
        break;

      case 20:
        if (command == this.yesLabel) {
          stopThread(false);
          return;
        }
        break;

      case 23:
        // Yes adopts the chosen stage as the saved one and starts it, and No returns to state 6.
        // Any other command is ignored.
        if (command != this.yesLabel) {
          if (command == this.noLabel) {
            changeState(6);
          }
          break;
        }
        this.savedStage = this.activeStage;
        startSelectedStage();
        return;

      case 24:
        if (command == this.okLabel) {
          // OK with empty input is ignored. Otherwise the text becomes playerName, is submitted
          // for selectedEntry, and state 15 follows. Clear removes one character.
          if (this.inputText.length > 0) {
            this.playerName = this.inputText;
            submitName(this.playerName, this.selectedEntry);
            changeState(15);
            return;
          }
          break;
        }
        if (command == this.clearLabel) {
          removeLastChar();
          return;
        }
        break;

      case 28:
        break;

      default: {
        if (isInDifficultyMode()) {
          int next;
          switch (menuId) {
            case 30:
              handleOnlineScreen(menuId);
              return;
            case 31:
              this.playOffline = false;
              next = 3;
              break;
            case 32:
              if (command == this.okLabel) {
                int target;
                // The source row decides: flag 0 goes to login state 33, and any other flag plays
                // offline from state 3.
                if (source.getFrameFlag() == 0) {
                  target = 33;
                } else {
                  this.playOffline = true;
                  target = 3;
                }
                changeState(target);
                return;
              }
              break events;
            case 33:
            case 34: {
              if (command == this.sendLabel) {
                String password;
                // A password is sent only in input mode 2; other modes pass null.
                if (this.inputMode == 2) {
                  password = new String(this.passwordText);
                } else {
                  password = null;
                }
                this.dialogHost.submitCredentials(new String(this.inputText), password, this.listener);
                goToScreen(menuId);
                return;
              }
              if (command != this.clearLabel) {
                if (command == this.backLabel) {
                  next = 32;
                  break;
                }
                break events;
              }
              // Clear removes one character in state 33 but wipes the whole input in state 34.
              if (menuId != 34) {
                removeLastChar();
                return;
              }
              clearInputText();
              return;
            }
            case 38:
              if (command == this.okLabel) {
                // Same counter request as the menu path: flag 1 gives a range of 9.
                int range = 10 - source.getFrameFlag();
                playPending();
                this.dialogHost.showCounter(range, null, this.listener);
                goToScreen(38);
                return;
              }
              next = 43;
              break;
            case 51:
              // Any answer but Yes returns to level choice 25. Yes shows screen 51 and hands
              // selectedEntry to setPendingTransition.
              if (command != this.yesLabel) {
                next = 25;
                break;
              }
              goToScreen(51);
              setPendingTransition(this.selectedEntry);
              return;
            default:
              break events;
          }
          changeState(next);
          return;
        }
        break;
      }
    }
  }

  // prev is the state being left, state the one being entered.
  private void enterState(int prev, int state) {
    // Most cases return early; only states 10 and 11 break to the tail, which resets the screen
    // and captions.
    switch (state) {
      case 1: {
        // Entering state 1 queues a fixed list of resource ids through enqueue, in this order.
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
        enqueue(25);
        enqueue(26);
        enqueue(27);
        enqueue(29);
        enqueue(30);
        enqueue(31);
        return;
      }

      case 2:
      case 3:
      case 4:
      case 5: {
        // Coming back from the in-game states 8 to 11, bank 2, resources and menus are freed
        // before System.gc, so the menu resources queued below fit in memory.
        if ((prev == 8) || (prev == 9) || (prev == 10) || (prev == 11)) {
          GameActor.clearBank(2);
          releaseResources(true);
          freeMenus();
          System.gc();
        }

        this.captionA = null;
        this.captionB = null;

        cameraY = 0;
        cooldowns = null;

        // Id 18 is queued both first and last.
        enqueue(18);
        enqueue(3);
        enqueue(6);
        enqueue(7);
        enqueue(8);
        enqueue(9);
        enqueue(18);
        clearMenu();
        this.backgroundImage = null;
        return;
      }

      case 6: {
        // Coming from 5 or 4 only runs activate(0, 0), since none of the later prev tests match.
        if (prev == 5 || prev == 4) {
          activate(0, 0);
        }
        if (prev == 7) {
          changeState(6);
          return;
        }
        if (prev == 2) {
          activate(0, 0);
          changeState(6);
          return;
        }
        if (prev == 1) {
          // Dialog text 0 is shown when there are no extra slots, or when extra slots exist with
          // no language chosen (-1) and no multi slot. With extra slots and no language, state 0
          // follows; otherwise state 1.
          if ((hasExtraSlots() && GameActor.getLanguageIndex() == -1 && !hasMultiSlot())
              || !hasExtraSlots()) {
            showDialogText(0);
          }
          if (hasExtraSlots() && GameActor.getLanguageIndex() == -1) {
            changeState(0);
            return;
          }
          changeState(1);
          return;
        }
        if (prev == 12) {
          if (labels2[0] != "") {
            activate(0, 0);
          }
          changeState(7);
          return;
        }
        if (prev == 13) {
          changeState(1);
          return;
        }
        if (prev == 14) {
          // Leaving state 14 returns to the menu stored in returnMenu.
          changeState(this.returnMenu);
        }
        return;
      }

      case 7: {
        // In difficulty mode, input mode 2 goes straight to screen 51 with a pending transition,
        // other modes enter state 51, and outside difficulty mode state 24 is entered.
        if (isInDifficultyMode()) {
          if (this.inputMode == 2) {
            goToScreen(51);
            setPendingTransition(this.selectedEntry);
            return;
          }
          changeState(51);
          return;
        }
        changeState(24);
        return;
      }

      case 8: {
        // Pause is only set up from the play states 9 to 11. Coming from 9 also resumes the game
        // before the pause menu 47 opens.
        if ((prev != 9) && (prev != 10) && (prev != 11)) {
          return;
        }
        if (prev == 9) {
          resumeGame();
        }
        changeState(47);
        return;
      }

      case 9: {
        if (prev == 10) {
          chooseAnswer();
          this.buttons[6] = null;

          // The first entry in mode 0 only sets firstRun. Later entries step coinCount2 up to 10,
          // and once it is 10 it becomes 11 plus GameActor.randomUpTo(10).
          if ((this.mode == 0) && !this.firstRun) {
            this.firstRun = true;
          } else {
            if (this.coinCount2 < 10) {
              this.coinCount2 += 1;
            } else {
              this.coinCount2 = 11 + GameActor.randomUpTo(10);
            }
          }

          resetStats(false);
          return;
        }
        if (prev == 11) {
          chooseAnswer();
          this.buttons[6] = null;

          if (this.coinCount2 < 10) {
            this.coinCount2 += 1;
          } else {
            this.coinCount2 = 11 + GameActor.randomUpTo(10);
          }

          resetStats(true);
          return;
        }
        if (prev == 8) {
          // chooseAnswer is skipped when case 49 of handleSelection set canContinue; the flag is
          // cleared either way before the saved gameStage is restored.
          if (!this.canContinue) {
            chooseAnswer();
          }
          this.canContinue = false;
          setState(this.gameStage);
        }
        return;
      }

      case 10: {
        // A fresh entry (not from pause) tears down menus and display and queues the play
        // resources. Coming from pause, only the tail below runs.
        if (prev != 8) {
          freeMenus();
          resetDisplay();
          if ((prev == 6) || (prev == 7)) {
            leaveMenus();
          }
          enqueue(12);
          enqueue(19);
          enqueue(22);
          enqueue(23);
          enqueue(24);
          enqueue(28);
          enqueue(32);
          enqueue(33);
          enqueue(34);
          enqueue(35);
          enqueue(36);
          enqueue(37);
          enqueue(20);
          releaseGroup(0);
          releaseGroup(2);
          releaseGroup(3);
          enqueue(4);
          enqueue(18);
        }
        break;
      }

      case 11: {
        if (prev != 8) {
          freeMenus();
          resetDisplay();
          if ((prev == 6) || (prev == 7)) {
            leaveMenus();
          }
          releaseGroup(0);
          releaseGroup(1);
          releaseGroup(2);
          releaseGroup(3);
          enqueue(4);
        }
        // Unlike state 10, this second list is queued even when returning from pause.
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
      }

      case 12:
      case 13: {
        enqueue(0);
        enqueue(3);
        enqueue(6);
        enqueue(7);
        enqueue(8);
        enqueue(9);
        enqueue(18);
        if (labels2[0] != "") {
          setScreen(0);
        }
        return;
      }

      case 14: {
        // State 14 only hands over to state 2.
        changeState(2);
        return;
      }

      default: {
        return;
      }
    }

    // Reached only from states 10 and 11.
    setScreen(0);
    this.captionA = null;
    this.captionB = null;
  }

}
