package unnamed;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

/**
 * 游戏主画布类
 */
public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, MessageHandler {
    /** 音频资源路径，按索引取用 */
    public String[] soundPaths;
    private Object monitor;
    private int[] mixLevels;
    private int depth;
    public int state;
    public GameActor[] effectSprites;
    public boolean flagJ;
    public int currentMusic;
    public int bestRank;
    public int gridRows;
    public int gridPlayer;
    public int cursorX2;
    public int cursorY;
    public int boardWidth;
    public int boardHeight;
    public int highlightValue;
    public int hitCount;
    public short[] bestScores;
    public int cursorX;
    public int currentLevel;
    public boolean dirtyFlag;
    public boolean finished;
    public GameActor activeSprite;
    public int[] boundsX;
    public int[][] costTable;
    public short[] labelShortTable;
    public int[] clipRows;
    public int choice;
    public int selectedIndex;
    public long frameStamp;
    public boolean fullScreen;
    public int frameCounter;
    public int[] labelArray;

    // 构造函数之间只靠参数个数区分，参数本身不使用
    public GameWorld(boolean dummy0, boolean dummy1, boolean dummy2, boolean dummy3, boolean dummy4, boolean dummy5,
            boolean dummy6, boolean dummy7, boolean dummy8, boolean dummy9, boolean dummy10, boolean dummy11,
            boolean dummy12, boolean dummy13, boolean dummy14, boolean dummy15, boolean dummy16, boolean dummy17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false);
        soundPaths = new String[] {
                "/musicMenuTheme.mid",
                "/sfxItem.mid",
                "/musicMenuTheme.mid",
                "",
                "/musicMenuTheme.mid",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        };
    }

    public GameWorld(
            boolean dummy0, boolean dummy1, boolean dummy2, boolean dummy3,
            boolean dummy4, boolean dummy5, boolean dummy6, boolean dummy7,
            boolean dummy8, boolean dummy9, boolean dummy10, boolean dummy11,
            boolean dummy12) {
        this(
                false, false, false, false,
                false, false, false, false,
                false, false, false, false);
        effectSprites = new GameActor[35];
        flagJ = false;
        mixLevels = new int[2];
        currentMusic = -1;
        bestRank = 0;
        gridRows = 0;
        gridPlayer = 0;
        cursorX2 = 0;
        cursorY = 0;
        boardWidth = 0;
        boardHeight = 0;
        highlightValue = 0;
        hitCount = 0;
        state = 0;
        bestScores = new short[2];
        cursorX = -1;
        currentLevel = 0;
        depth = -1;
        dirtyFlag = false;
        finished = false;
        boundsX = new int[14];
        costTable = new int[16][];
        labelShortTable = readShortTable(315,
                "");
        clipRows = new int[11];
        choice = -1;
        selectedIndex = -1;
        frameStamp = 0L;
        fullScreen = true;
        char[] emptyChars = {};
        int[] emptyInts = {};
    }
}
