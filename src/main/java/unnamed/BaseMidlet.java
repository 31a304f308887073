/*
 * Keeps the running MIDlet and its single GameScreen in static fields that showScreen sets, and
 * passes MIDlet lifecycle calls on to that screen. startApp needs showScreen to have run first,
 * because screen is null until then. Pause and destroy are skipped until started is set.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet {
    private static BaseMidlet instance = null;
    private static GameScreen screen = null;
    public boolean started = false;

    public static BaseMidlet getInstance() {
        return instance;
    }

    public static GameScreen getScreen() {
        return screen;
    }

    public void destroyApp(boolean unconditional) {
        if (!started) return;
        screen.stopThread(true);
    }

    public void pauseApp() {
        if (!started) return;
        screen.onPause();
    }

    public void startApp() {
        screen.startThread();
    }

    public void showScreen(unnamed.GameScreen screen) {
        instance = this;
        BaseMidlet.screen = screen;
        Display.getDisplay(this).setCurrent(screen);
    }
}
