/*
 * Holds the MIDlet and its GameCanvas in statics set by the constructor, so other code reaches
 * them through getInstance and getCanvas. startApp, pauseApp and destroyApp forward to the canvas.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet
{
    public static GameMidlet getInstance()
    {
        return instance;
    }
    
    public static GameCanvas getCanvas()
    {
        return canvas;
    }
    
    public void destroyApp(boolean unconditional)
    {
        canvas.exit(true);
    }

    public GameMidlet(GameCanvas canvas)
    {
        GameMidlet.instance = this;
        GameMidlet.canvas = canvas;
    }
    
    public void pauseApp()
    {
        canvas.hideNotify();
    }

    public void startApp()
    {
        canvas.start(this);
    }
    
    private static GameMidlet instance;
    private static GameCanvas canvas;
}
