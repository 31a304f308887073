package unnamed;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements CanvasListener, Runnable, PlayerListener {
    private int mode;
    private int pendingAction;
    public int bestCount;

    public GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
            boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16,
            boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        short[][][] ss = new short[2][][];
        short[][] ss0 = new short[5][];
        ss0[0] = parseShortArray(304, "");
        ss0[1] = parseShortArray(313, "");
        ss0[2] = parseShortArray(324, "");
        ss0[3] = parseShortArray(317, "");
        ss0[4] = parseShortArray(299, "");
        ss[0] = ss0;
        short[][] ss1 = new short[5][];
        ss1[0] = parseShortArray(304, "");
        ss1[1] = parseShortArray(313, "");
        ss1[2] = parseShortArray(320, "");
        ss1[3] = parseShortArray(308, "");
        ss1[4] = parseShortArray(327, "");
        ss[1] = ss1;
    }
}
