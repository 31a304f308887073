package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The Class AppMidlet.
 */
public abstract class AppMidlet extends MIDlet {

    /**
     * The instance.
     */
    private static AppMidlet    instance;

    /**
     * The Game Canvas.
     */
    private static GameCanvas   gameCanvas;

    /**
     * Note: This is default method from MIDlet.
     * 
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    @Override
    public void destroyApp(boolean unconditional) {
        // The unconditional flag is ignored, and exit always receives true.
        gameCanvas.exit(true);
    }

    /**
     * Gets the instance.
     * 
     * @return the instance
     */
    public static AppMidlet getInstance() {
        // This is static, so it returns the most recently constructed midlet, or null before any
        // constructor runs.
        return instance;
    }

    /**
     * Gets the game canvas.
     * 
     * @return the game canvas
     */
    public static GameCanvas getGameCanvas() {
        return gameCanvas;
    }

    /**
     * Instantiates a new app midlet.
     * 
     * @param gameCanvas
     *            the game canvas
     */
    public AppMidlet(GameCanvas gameCanvas) {
        // Default gán
        instance = this;
        // Set GameCanvas cho lớp ứng dụng
        AppMidlet.gameCanvas = gameCanvas;
    }

    /**
     * Note: This is default method from MIDlet.
     * 
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    @Override
    public void pauseApp() {
        // On resume the platform calls startApp again, which reaches start.
        gameCanvas.hideNotify();
    }

    /**
     * Note: This is default method from MIDlet.
     * 
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    @Override
    public void startApp() {
        // MIDP may call startApp again after pauseApp, so start can run more than once.
        gameCanvas.start(this);
    }
}
