package unnamed;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, GameEventListener {

    public short[] baseValues, mapTileFlags, enemyData2, frameDelays, frameIndexes, animSequences, menuData,
            baseCosts, altCosts, maxCosts, effectData;
    public short[][] animationSets;
    public int[] bonusTable[], chestContents, buffBonuses, colorPalette, counts, colorTableA, colorTableB, stateFlags;
    private Object monitor;
    public GameMenu menu;
    public int baseIndex, bonusTimer2, bonusY, bonusZ, cursorX3, cursorY3, deathCount, blockedTicks, comboTimer,
            comboCount, hitCount3, bumps;
    public int currentLevel2;

    public GameWorld(boolean flag, boolean flag1, boolean flag2, boolean flag3,
                     boolean flag4, boolean flag5, boolean flag6) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        buffBonuses = new int[10];
        menuData = readShortTable(180, "");
        colorPalette = new int[]{1, 2, 6, 8, 10, 12, 15};

        bonusTable = new int[][]{
        };
        int[] unusedSteps = {7, 5, 3};
        currentLevel2 = 0;
        counts = new int[5];
        blockedTicks = 0;
        comboCount = 0;
        hitCount3 = 0;
        bumps = 0;
        comboTimer = 0;
        bonusTimer2 = 0;
        bonusY = 0;
        bonusZ = 0;
        deathCount = 0;
        colorTableA = GameMenu.newBox();
        colorTableB = GameMenu.newBox();

        readShortTable(176, "");
        cursorX3 = 0;
        cursorY3 = 0;
        baseValues = readShortTable(220, "");
        mapTileFlags = readShortTable(172, "");
        stateFlags = new int[17];
        animationSets = new short[][]{
                readShortTable(289, ""),
                readShortTable(238, ""),
                readShortTable(40, "")
        };
        readShortTable(233, "");
        readShortTable(90, "");
        readShortTable(65, "");
        baseCosts = readShortTable(95, "");
        altCosts = readShortTable(224, "");
        maxCosts = readShortTable(211, "");
        effectData = readShortTable(58, "");
        enemyData2 = readShortTable(78, "");
        frameDelays = readShortTable(104, "");
        frameIndexes = readShortTable(184, "");
        animSequences = readShortTable(156, "");
        chestContents = new int[40];
    }

}
