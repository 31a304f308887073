package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the single running MIDlet and its canvas in statics. The constructor overwrites both, so
 * only one instance may exist.
 */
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
        canvas.destroy(true);
    }

    public GameMidlet(GameCanvas canvas)
    {
        GameMidlet.instance = this;
        GameMidlet.canvas = canvas;
        
        Display.getDisplay(this).setCurrent(canvas);
    }
    
    /**
     * Lifecycle calls are forwarded straight to the canvas.
     */
    public void pauseApp()
    {
        canvas.pause();
    }

    public void startApp()
    {
        canvas.resume();
    }
    
    private static GameMidlet instance;
    private static GameCanvas canvas;
}
