/*
 * Renders one frame of the game screen. It clears the display and shifts the origin to a 180 by
 * 168 play field at (hudOffsetX, baseY). It then draws a wrapping background strip and layers
 * allies, a linked hero, doors, the focus marker, the player, buttons, effects and particles, each
 * offset by a horizontal camera kept in fixed point with 12 fraction bits. After restoring the
 * origin it fills the margins and copies game state into colorTable slots. It paints each slot
 * into its colorGrid rectangle, then the soft keys and a key overlay. Drawing also changes state:
 * burstTimer, activeMenu, charBuffer, bounds, extraBounds and currentText.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * Screen canvas whose drawing reads much of its state through parent and parent.parent, such as
 * the camera, the frame counter, the hero and the HUD sprite sheet in buttons[30].
 */
public final class GameScreen extends GameCanvas implements Renderable, Runnable, PlayerListener {

  private int mode;
  private long elapsedTicks;
  private long lastTick;
  private char[][] textLines;
  private long frameTimer;
  private int activeKeyIndex;
  private long elapsedMillis;
  private boolean paused2;
  private StringBuffer inputBuffer;
  /**
   * Pixel offset added to the demo-mode marker; index 0 is x and index 1 is y.
   */
  private int[] cameraOffset;
  private int angle;
  private int currentSlot;
  private int itemTotal;
  private int ammo3;
  private int actionCount;
  private int pendingAction;

  public Sprite font;
  public Sprite[] sprites;
  public int screenId;
  public Sprite[] buttons;
  public int score;
  public int bonus;
  public Sprite labelFont;
  public int scrollX;
  public int areaHeight;
  public int activeMenu;
  /**
   * HUD values indexed by slot, refreshed from game state on every draw. 0 is hearts, 1 is health
   * out of 128, 2 is score, 3 is lane, 4 is lane count, 5 is the alternate flag, 6 is level, 9 is
   * bonusE2, 10 is progress and 13 is ammo. A value of -1 hides the progress and ammo slots.
   */
  public int[] colorTable;
  /**
   * Rectangles as {x, y, width, height}, one per HUD slot. Rows 11, 14 and 15 also serve as the
   * label and bar areas used by slots 10, 1 and 13.
   */
  public int[][] colorGrid;
  /**
   * Layout values: 0 is the top of the field clip, 1 is the header height, and 6 to 9 are the
   * panel positions.
   */
  public int[] intTable;
  public char[] charBuffer;
  public int healthMax;
  public boolean frozen;
  public boolean menuOpen;
  public char[] charBuffer2;
  public Sprite[] enemies;
  public int chapter;
  public int deathCount;
  public int cameraX2;
  public int mapWidth;
  public int mapHeight;
  public int cellWidth;
  public int cellHeight;
  public int activeEnemy;
  public int frameCounter;
  public int activeCount;
  public int activeSlot;
  public int cheatCode;
  public char[] bannerChars;
  public Sprite activeImage;
  public int spriteCount;
  public Sprite[] effectSprites;
  public Sprite[] particles;
  public Sprite[] allySprites;
  public Sprite[] buttonSprites;
  public Image backBuffer;
  public int bgColor;
  public int laneOffset;
  public int bufferCols;
  public int bandStart;
  public boolean bossFight;
  public int activeSprites;
  public Sprite[] doorSprites;
  public int bestCount;
  /**
   * Bit i selects overlay key i, for keys 0 to 11; see the last loop of drawScreen.
   */
  public short[] attributeTable;
  public byte[] tileData;
  public boolean airborne;
  public int hurtTimer;
  public Sprite current;
  public int blinkTime;
  public int charge;
  public boolean canFire;
  public Sprite focusSprite;
  public int cameraX4;
  public int bannerTime;
  public int cameraTick;
  public boolean drawingMenu;
  public boolean gameStarted;
  public int animFrame2;
  public int burstTimer;
  public int ceilingHits;
  public int heroY;
  public int hudOffsetX;
  public int baseY;
  public int depth;
  public int hpCurrent;
  public int hpMax;
  public int countA;
  public int bombsLeft;
  public int activeLane;
  public int chestOpened;
  public int heroHeight;
  public Sprite baseSprite;
  public Sprite[] buttonWidgets;
  public boolean charged;
  public int aiParam;
  public int ammoCurrent;
  public int ammoMax;
  public int aiMode2;
  public int[] counters;
  public int cursorSlot;
  public int bonusA4;
  public int bonusE2;
  public int gems;
  public int[] bounds;
  public int[] extraBounds;
  public int difficultyLevel;
  public GameScreen parent;
  public char[] currentText;
  public char[] caption;
  public int width;
  public int height;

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
    int stripWidth = bufferCols * 12;
    // Example: bufferCols 20 gives a 240-pixel strip. With laneOffset 0 and bgColor>>12 equal to
    // 200, the offset is 212. Only 28 pixels remain before the strip's end.
    int stripOffset = (laneOffset + 12 + (bgColor >> 12)) % stripWidth;
    int firstWidth = stripWidth - stripOffset;
    if (firstWidth > 180) {
      firstWidth = 180;
    }
    if (1 > toTwelfths(24) / 12) {
      pushClip(renderer);
      renderer.setClip(0, 0, 180, 12);
      drawTiles(renderer, 0, (cameraX2 >> 12) / 12, 0, 16, 1, -((cameraX2 >> 12) % 12), toTwelfths(24), 12 - toTwelfths(24));
      drawTiles(renderer, 1, (cameraX2 >> 12) / 12, 0, 16, 1, -((cameraX2 >> 12) % 12), toTwelfths(24), 12 - toTwelfths(24));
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
      if (allySprites[ally].isActive()) {
        allySprites[ally].drawOverlay(renderer, parent.cameraX2);
      }
    }
    // The local parent shadows the field. Hero coordinates come from parent, and the camera comes
    // from parent.parent.
    if (isDefeated(deathCount) && aiParam != 0 && itemTotal == 2) {
      GameScreen parent = this.parent;
      int x = (parent.ceilingHits >> 12) - (parent.parent.cameraX2 >> 12);
      int y = parent.heroY + parent.heroHeight >> 12;
      parent.baseSprite.paint(renderer, 5 + parent.animFrame2 % 4, -1, x, y, 0);
      parent.baseSprite.paint(renderer, 1 + parent.animFrame2 % 4, -1, x, y, 0);
      parent.bounds = parent.baseSprite.readEntry(37, parent.bounds);
      parent.baseSprite.paint(renderer, parent.charged ? 38 : 37, -1, x, y, 0);
      parent.baseSprite.paint(renderer, 36, -1, x, y, 0);
      parent.buttonWidgets[0].paintAt(renderer, x, y, 0);
      // The predecrement spends burstTimer during drawing. The flash only shows on even
      // frameCounter values.
      if (--parent.burstTimer >= 0 && parent.parent.frameCounter % 2 * 1 < 1) {
        int flashFrame = -1;
        // Widget frames 25, 26 and 27 map to flash frames 28, 29 and 30. Any other frame leaves
        // -1.
        if (parent.buttonWidgets[0].getFrame() == 25) {
          flashFrame = 28;
        }
        if (parent.buttonWidgets[0].getFrame() == 26) {
          flashFrame = 29;
        }
        if (parent.buttonWidgets[0].getFrame() == 27) {
          flashFrame = 30;
        }
        parent.baseSprite.paint(renderer, flashFrame, -1, x, y, 0);
      }
      parent.buttonWidgets[1].paintAt(renderer, x, y, 0);
      parent.buttonWidgets[2].paintAt(renderer, x, y, 0);
      if (parent.aiMode2 == 2) {
        int delay = parent.buttonWidgets[2].getDelay();
        if (delay == 8 || delay == 9 || delay == 10) {
          int frame = parent.buttonWidgets[2].getFrame();
          if (parent.baseSprite.validatedArray(parent.bounds, frame, 53) != null) {
            parent.baseSprite.paint(renderer, 39 + (parent.animFrame2 & 1), -1, x + parent.bounds[0], y + parent.bounds[1], 0);
          }
        }
      }
    }
    // Two passes give a layer order. Doors whose state[24] is not 0 are drawn first, then those
    // whose state[24] is not 1. A door with 1 therefore sits beneath a door with 0.
    for (int door = 0; door < activeSprites; door++) {
      if (doorSprites[door] != null && doorSprites[door].isActive() && doorSprites[door].state[24] != 0) {
        doorSprites[door].draw(renderer, cameraX2);
      }
    }
    for (int door = 0; door < activeSprites; door++) {
      if (doorSprites[door] != null && doorSprites[door].isActive() && doorSprites[door].state[24] != 1) {
        doorSprites[door].draw(renderer, cameraX2);
      }
    }
    // While actionCount is positive and the focus is grounded, the focus only shows on odd counts.
    // For example, 3 is drawn and 2 is skipped, which makes it blink.
    if (canFire && (actionCount <= 0 || airborne || actionCount % 2 >= 1)) {
      int focusX = (blinkTime >> 12) - (getParentCount() >> 12);
      int focusY = charge >> 12;
      focusSprite.paintAt(renderer, focusX, focusY, 0);
      if (actionCount <= 0) {
        if (!bossFight && !isDemoMode()) {
          focusSprite.getOwner().paint(renderer, 24, -1, focusX, focusY + (parent.frameCounter % 2 < 1 ? 1 : 0), 0);
        }
      } else {
        focusSprite.getOwner().paint(renderer, 25, -1, focusX, focusY, 0);
      }
      if (focusSprite.getOwner().validatedArray(bounds, focusSprite.getFrame(), 47) != null) {
        focusSprite.getOwner().paint(renderer, 50 + (angle >> 12), -1, focusX + bounds[0], focusY + bounds[1], 0);
      }
    }
    // Outside demo mode the player follows the same odd-count flicker rule, using hurtTimer.
    if (!isDemoMode() && (isNotBusy() || hurtTimer <= 0 || hurtTimer % 2 >= 1)) {
      int playerX = (cameraX4 >> 12) - (getParentCount() >> 12);
      int playerY = bannerTime >> 12;
      current.paintAt(renderer, playerX, playerY, gameStarted ? 0 : 2);
    }
    for (int button = 0; button < 8; button++) {
      if (buttonSprites[button].isActive()) {
        buttonSprites[button].renderAt(renderer, parent.cameraX2);
      }
    }
    for (int effect = 0; effect < spriteCount; effect++) {
      if (effectSprites[effect].isActive()) {
        effectSprites[effect].drawSelected(renderer);
      }
    }
    if (isDemoMode()) {
      int markerX = (blinkTime - getParentCount() >> 12) + cameraOffset[0];
      int markerY = (charge >> 12) + cameraOffset[1];
      if (pendingAction > 0) {
        // The marker alternates between frames 66 and 67 as pendingAction changes parity.
        int markerFrame = 66 + pendingAction / 1 % 2;
        focusSprite.getOwner().paint(renderer, markerFrame, -1, markerX, markerY, 0);
      }
    }
    // Every one of the 40 particles gets drawBody, with no active check here.
    for (int particle = 0; particle < 40; particle++) {
      particles[particle].drawBody(renderer);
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
      Sprite warning = parent.buttons[30];
      if (warning != null) {
        warning.paint(renderer, 22, -1, 180, parent.intTable[0], 0);
      }
    }
    // The first cheatCode characters are drawn centred at x 90. Each remaining character is then
    // placed one "M " width further left of tailX, so the tail runs right to left.
    if (hasPending()) {
      int charWidth = activeImage.measureText("M ".toCharArray());
      int textX = 90 - activeImage.measureText(bannerChars) / 2;
      int tailX = activeSlot >> 12;
      if (activeCount <= 1 || activeCount % 4 >= 2) {
        activeImage.drawText(renderer, bannerChars, 0, cheatCode, textX, 84, 0);
        for (int n = 0; cheatCode + n < bannerChars.length; n++) {
          activeImage.drawText(renderer, bannerChars, cheatCode + n, 1, tailX - n * charWidth, 84, 0);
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
    Sprite hud = buttons[30];
    int menuFlags = activeMenu;
    // Chapter 1 adds score to bonusA4; other chapters show bonusA4 alone.
    int scoreValue = (chapter == 1 ? score + bonusA4 : bonusA4);
    int progress = -1;
    int ammoLevel = -1;
    if (!isDefeated(deathCount)) {
      if (!drawingMenu) {
        // Progress scales the camera's pixel x to 0–128 over the scrollable width. Example:
        // mapWidth 100 gives 1200 pixels; a width of 240 leaves 960; a camera at 480 gives 64.
        progress = 128 * (cameraX2 >> 12) / (mapWidth * 12 - width);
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
    if (!isDemoMode()) {
      lane = activeLane;
      level = cursorSlot;
      hp = 128 * hpCurrent / hpMax;
      laneCount = counters[activeLane];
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
    int hearts = Math.max(0, parent.depth - 1);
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
    hud.readEntry(0, hudBounds);
    renderer.setColor(1578249);
    renderer.fillRect(0, 0, width, intTable[1]);
    int panelBottom = baseY + 168;
    renderer.fillRect(0, panelBottom, width, height - panelBottom);
    if (activeMenu == -1) {
      hud.paint(renderer, 0, -1, intTable[6], intTable[7], 0);
      renderer.setColor(1578249);
      renderer.fillRect(0, intTable[9], width, height - intTable[9]);
      hud.paint(renderer, 1, -1, intTable[8], intTable[9], 0);
    }
    hud.paint(renderer, 2, -1, 0, intTable[0] + baseY, 0);
    hud.paint(renderer, 3, -1, width, intTable[0] + baseY, 0);
    hud.paint(renderer, 4, -1, 0, baseY + 168, 0);
    hud.paint(renderer, 5, -1, width, baseY + 168, 0);
    for (int entry = 0; entry < 14; entry++) {
      int[] rect = colorGrid[entry];
      int value = colorTable[entry];
      // Health below 50 of 128 counts as low and makes its icon blink.
      boolean low = (entry == 1 ? value < 50 : false);
      // Slots 11 and 12 hold no value of their own; row 11 is only a label area for slot 10.
      if (entry != 11 && entry != 12) {
        String text = "" + value;
        int length = text.length();
        charBuffer = text.toCharArray();
        Sprite textFont;
        char[] chars;
        int textX;
        int textY;
        int anchor;
        switch (entry) {
          case 1: {
            int frame = (!isDemoMode() ? 9 : 10);
            hud.paint(renderer, frame, -1, rect[0], rect[1], 0);
            // The low-health overlay appears on frameCounter values 5, 6 and 7 of every 8.
            if (value > 0 && low && frameCounter % 8 > 4) {
              hud.paint(renderer, 11, -1, rect[0], rect[1], 0);
            }
            int[] barRect = colorGrid[14];
            renderer.setColor(1578249);
            if (value < 128) {
              // The bar is hidden from its right end in proportion to what is missing. Example:
              // width 64 and value 96 cover 16 pixels.
              int cover = barRect[2] * (128 - value) / 128;
              renderer.fillRect(Sprite.rightEdge(barRect) - cover, barRect[1], cover, barRect[3]);
            }
            continue;
          }
          case 2:
            textFont = labelFont;
            chars = charBuffer;
            textX = Sprite.rightEdge(rect);
            textY = rect[1];
            anchor = 24;
            break;
          case 3:
            hud.paint(renderer, 14 + value, -1, rect[0], rect[1], 0);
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
            textX = Sprite.centerX(rect);
            textY = rect[1];
            break;
          case 5:
            hud.paint(renderer, 12 + value, -1, rect[0], rect[1], 0);
            continue;
          case 7:
            hud.paint(renderer, (difficultyLevel != 0 ? 7 : 6), -1, rect[0], rect[1], 0);
            continue;
          case 8:
            hud.paint(renderer, 20, -1, rect[0], rect[1], 0);
            continue;
          case 10:
            if (value >= 0 && buttons[31] != null) {
              Sprite volume = buttons[31];
              hud.paint(renderer, 24, -1, rect[0], rect[1], 0);
              // The filled frame 6 is clipped to value/128 of the width over the empty frame 7.
              int fill = rect[2] * value / 128;
              volume.paint(renderer, 7, -1, rect[0], rect[1], 0);
              pushClip(renderer);
              renderer.clipRect(rect[0], rect[1], fill, rect[3]);
              volume.paint(renderer, 6, -1, rect[0], rect[1], 0);
              popClip(renderer);
              int[] labelRect = colorGrid[11];
              // Cell index and offset are shown counting from 1.
              char[][] args = {Integer.toString(getCellIndex() + 1).toCharArray(), Integer.toString(getCellOffsetX() + 1).toCharArray()};
              charBuffer = layoutText(font, Sprite.getCharBlock(82), width, args)[0];
              length = charBuffer.length;
              textFont = font;
              chars = charBuffer;
              textX = Sprite.centerX(labelRect);
              textY = Sprite.centerY(labelRect);
              anchor = 3;
              break;
            }
            // Slot 10 draws nothing when progress is -1 or buttons[31] is missing.
            continue;
          case 13:
            if (value >= 0) {
              int labelWidth = font.measureText(Sprite.getCharBlock(131243));
              hud.paint(renderer, 19, -1, rect[0], rect[1], 0);
              int[] barRect = colorGrid[15];
              int cover = barRect[2] * (128 - value) / 128;
              renderer.fillRect(Sprite.rightEdge(barRect) - cover, barRect[1], cover, barRect[3]);
              // The label is drawn only when it fits inside the bar.
              if (labelWidth < barRect[2]) {
                font.drawTextWidth(renderer, Sprite.getCharBlock(131243), Sprite.centerX(rect), Sprite.centerY(rect), 3);
              }
            }
            continue;
        }
        textFont.drawText(renderer, chars, 0, length, textX, textY, anchor);
      }
    }
    // activeMenu is cleared after each HUD pass.
    activeMenu = 0;
    if (showSoftKeys) {
      hud.paint(renderer, 21, -1, width, height, 0);
      if (parent.frozen) {
        font.drawTextWidth(renderer, Sprite.getCharBlock(131259), 1, height, 36);
      }
      int bottomY = height;
      Sprite softKeys = parent.buttons[30];
      if (softKeys != null) {
        if (chestOpened > 0 && !isDemoMode() && !parent.frozen) {
          // Up to healthMax 2000, the soft-key frame switches between 25 and 26 every 250 units.
          // For example, 600 gives frame 25 and 800 gives frame 26. Above 2000 it stays at 25.
          softKeys.paint(renderer, 25 + (healthMax <= 2000 ? healthMax / 250 % 2 : 0), -1, 0, bottomY, 0);
        }
      } else if (screenId != 9) {
        // Without the HUD sheet, the label text is chosen here and drawn by drawLabel below.
        char[] label = (chestOpened > 0 && !isDemoMode() && !parent.frozen ? Sprite.getCharBlock(131242) : null);
        currentText = label;
      }
    }
    if (showSoftKeys) {
      drawLabel(renderer, currentText, caption);
    }
    if ((frozen || menuOpen) && currentSlot != 0) {
      int originX = (getScrollY() - parent.cameraX2 >> 12) + hudOffsetX;
      int originY = (getScrollX() >> 12) + baseY;
      for (int key = 0; key < 12; key++) {
        // Each set bit places enemies[key] at the bottom centre of its slot in buttons[34]. The
        // matching charBuffer2[key] character is drawn at the extra offset from that point.
        if ((currentSlot & 1 << key) != 0) {
          buttons[34].findSlot(bounds, 18, 10, key);
          bounds[0] += originX;
          bounds[1] += originY;
          bounds[0] += bounds[2] / 2;
          bounds[1] += bounds[3];
          enemies[key].paintAt(renderer, bounds[0], bounds[1], 0);
          extraBounds = buttons[34].validatedArray(extraBounds, enemies[key].getFrame(), 11);
          extraBounds[0] += bounds[0];
          extraBounds[1] += bounds[1];
          labelFont.drawText(renderer, charBuffer2, key, 1, extraBounds[0], extraBounds[1], 33);
        }
      }
    }
  }
}
