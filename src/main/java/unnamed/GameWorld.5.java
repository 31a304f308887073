package unnamed;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, GameEventListener {
    private Object lock;
    public GameActor activeSprite;
    public int baseIndex;

    // Overload that delegates to the primary constructor; its flags are not used.
    public GameWorld(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false, false, false);
        short[][][] shortTables = new short[][][]{{this.readShortTable(256, ""), this.readShortTable(265, ""), this.readShortTable(286, ""), this.readShortTable(283, ""), this.readShortTable(260, "")}, {this.readShortTable(256, ""), this.readShortTable(265, ""), this.readShortTable(279, ""), this.readShortTable(274, ""), this.readShortTable(269, "")}};
    }

}
