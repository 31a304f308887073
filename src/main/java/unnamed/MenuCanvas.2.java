package unnamed;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class MenuCanvas extends GameCanvas
  implements Renderable, Runnable, PlayerListener {
  public String[] musicFiles;
  private int stateValue;
  private int[] slotValues;
  private short[] animFrames;
  private long lastTime;
  private int healthMax;
  private Object lockObject;
  private int[] intArray;
  private int currentX3;
  private boolean active2;
  private boolean paused2;
  private int menuIndex;
  private int pauseY;
  private int cameraX1;
  private int cameraX2;
  private int cameraX3;
  private int cameraX4;
  public int killCount;
  public int stateParam;
  public TextBlock[] textBlocks;
  public boolean musicOn;
  public int stageProgress;
  public int currentLevel;
  public int bonusCount;
  public int ammo;
  public int comboCount;
  public int hitCount;
  public int itemCount;
  public int bonusPoints;
  public int timeBonus;
  public int[] path;
  public int pathIndex;
  public int gradientStep;
  public int[] counters;
  public int[][] tables;
  public short[] colorTable;
  public int[] pauseAnim;
  public int airTime;
  public int activeSlot;
  public boolean bonus;
  public char[] counts;
  public TextBlock[] extraBlocks;
  public int deathCount;
  public int cursorX;
  public int cursorY;
  public int lifeBonus;
  public int stageBonus;
  public short[] moveX;
  public int selectedSlot;
  public int slotOffset;
  public boolean transitionActive;
  public boolean transitionDone;
  public int titleX;
  public int titleY;
  public int pathStep;
  public long startTime;
  public long endTime;
  public boolean timing;
  public long elapsed;
  public TextBlock[] menuBlocks;
  public int bannerTime;
  public int yOffset;
  public int color1;
  public int color2;
  public int color3;
  public int color4;
  public boolean highlighted;
  public int cheatIndex;
  public int offsetX;
  public int offsetY;
  public int baseX;
  public int positionX;
  public int progress;
  public int progressMax;
  public char[] messageText;
  public boolean promptAnswered;
  public char[] promptText;
  public int tickCount;
  public boolean stageCleared;
  public char[] defaultText;

  public MenuCanvas(boolean flag1, boolean flag2) {
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
       false, false, false, false, false, false, false, false);
    this.textBlocks = new TextBlock[35];
    this.musicOn = false;
    this.slotValues = new int[3];
    this.currentLevel = -1;
    this.bonusCount = 0;
    this.ammo = 0;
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
    this.tables = new int[16][];
    this.colorTable = this.parseShortArray(264,
      "");
    this.pauseAnim = new int[11];
    this.airTime = -1;
    this.activeSlot = -1;
    this.bonus = true;
    this.counts = new char[]{};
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

  public final void incrementTick() {
    tickCount++;
  }

  public final int getX1() {
    // positionX is fixed point with 12 fractional bits
    return positionX + (-16 << 12);
  }

  public final int getAnimFrame() {
    return animFrames[pauseY * 7 + 1];
  }

  public final int getAnimRow() {
    int index = pauseY * 7 + 0;
    return animFrames[index];
  }

  public final int getProgressPercent() {
    return progress * 8 / progressMax;
  }

  public final int getX2() {
    return baseX + 0;
  }

  public final int getCellOffsetX() {
    return deathCount % 4;
  }

  public final int getCellIndex() {
    return deathCount / 4;
  }

  public static void loadText(int index) {
    TextBlock.load(index, "/text_.utf8");
  }

  public static void vibrate(int time) {
    Display.getDisplay(MainMidlet.getInstance()).vibrate(time);
  }

  public final void enterCountState(int value) {
    stateParam = value;
    setState(30);
  }

  public final void showPanel(int value) {
    setState(41);
  }

  public final void showList(int value) {
    setState(40);
  }

  public final void showNotice(int value) {
    setState(46);
  }

  public final void showSummary(int value) {
    setState(52);
  }

  public final void showChoice(int value, int value2) {
    setState(39);
  }

  public final void showMessage(int id, String message) {
    messageText = message.toCharArray();
    clearPrimaryText(-1);
    clearSecondaryText(-1);
    setState(31);
  }

  public final void showPrompt(int id, String title, String prompt) {
    messageText = defaultText;
    clearPrimaryText(-1);
    clearSecondaryText(-1);
    promptText = prompt.toCharArray();
    setState(37);
    promptAnswered = false;
  }

  public final void setPath(int[] path) {
    this.path = path;
    pathIndex = 0;
    pathStep = 0;
  }

  public final void addSmallRect(int x, int y, int value1, int value2) {
    addRect(x, y, 12, 12, value1, value2, -16);
  }

  public MenuCanvas(boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
    this(false, false, false, false, false, false, false, false, false, false, false);
  }

  public MenuCanvas(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
                    boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
                    boolean flag13) {
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    musicFiles = new String[]{"/musicStageSelect.mid", "/ding.mid", "/musicStage1.mid", "/musicStage2.mid",
      "/musicStage3.mid", "", "/musicBossLevel.mid", "/musicStageClear.mid", "/ding.mid", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
  }

  public MenuCanvas(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
    this(false, false, false, false, false);
    byte[][] buffers = {};
  }
}
