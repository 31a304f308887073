package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet of the GameWorld program: it creates the one GameWorld, shows it and hands the
 * emulator's start, pause and destroy on to it.
 */
public class Engine extends MIDlet {
    private static Engine instance;
    private static GameWorld world;

    public static MIDlet getInstance() {
        return instance;
    }

    public static MIDlet getMidlet() {
        return instance;
    }

    public static GameWorld getWorld() {
        return world;
    }

    public Engine() {
        instance = this;
    }

    protected void startApp() {
        if (world == null) {
            world = new GameWorld();
            Display.getDisplay(this).setCurrent(world);
        }
        world.onResume();
    }

    protected void pauseApp() {
        world.onPause();
    }

    protected void destroyApp(boolean unconditional) {
        world.stopThread(true);
    }
}
