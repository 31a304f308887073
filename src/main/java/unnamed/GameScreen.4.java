package unnamed;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas
    implements Renderable, Runnable, PlayerListener {
    private int value;
    private int pendingAction;
    public int screenState;
    public int[] highScores;
    public int ammo2;
    public int bonusH;
    public GameScreen(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false, false);
        highScores = new int[10];
        levelData = parseShortArray(68,  
            "");
        levelThresholds = (new int[] {
            1, 2, 6, 8, 10, 12, 15
        });
        cellBase = (new int[][]{});
        cellBonus = (new int[] {
            7, 5, 3
        });
        chestOpened = 0;
        counters = new int[5];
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
        bounds = Sprite.newFourInts();
        extraBounds = Sprite.newFourInts();
        parseShortArray(203,  
            "");
        levelIndex = 0;
        difficultyLevel = 0;
        animSeqA = parseShortArray(99, 
            "");
        animSeqB = parseShortArray(234, 
            "");
        flags2 = new int[17];
        animFrames2 = (new short[][] {
            parseShortArray(281,  
                ""), parseShortArray(238,  
                ""), parseShortArray(216,  
                "")
        });
        headData = parseShortArray(198,  
            "");
        bodyData = parseShortArray(72,  
            "");
        legData = parseShortArray(77,  
            "");
        attackPower = parseShortArray(207,  
            "");
        attackPowerAlt = parseShortArray(47,  
            "");
        backgroundData = parseShortArray(90,  
            "");
        bossShorts = parseShortArray(40, 
            "");
        baseStats = parseShortArray(56, 
            "");
        frameHeights = parseShortArray(130,  
            "");
        effectData = parseShortArray(103,  
            "");
        entryTable = parseShortArray(182,  
            "");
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
    public int[] bounds;
    public int[] extraBounds;

    public int levelIndex;
    public int difficultyLevel;

    public int[] flags2;

    
    public short[] levelData;
    
    public short[] attackPower;
    public short[] attackPowerAlt;
    public short[] backgroundData;
    public short[] baseStats;
    public short[] frameHeights;
    public short[] effectData;
    public short[] entryTable;
    public short[] animSeqA;
    public short[] animSeqB;
    public short[][] animFrames2;
    public short[] headData;
    public short[] bodyData;
    public short[] legData;
    public short[] bossShorts;

    public int[] bossInts;
}
