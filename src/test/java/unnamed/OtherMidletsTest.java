package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The main engine's two other MIDlets run GameCanvas through its start, pause and exit. */
public class OtherMidletsTest {
    private static void playsPausesResumesAndExits(String midletClass) throws Exception {
        Phone phone = Phone.start(midletClass);
        phone.toMainMenu();
        phone.newGame();
        phone.hold('6', 500);
        assertTrue(phone.playerX() > 40);

        // The emulator pauses the MIDlet: the game loop ends. On resume play waits in its pause
        // menu.
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        access.pauseApp();
        phone.waitFor("loop ended", () -> phone.get("unnamed.GameCanvas", "thread") == null);
        access.startApp();
        phone.waitForMenu(1);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("playing", () -> phone.canvasInt("screenState") == 5 && phone.get("unnamed.GameCanvas", "thread") != null);

        phone.quitToMainMenu();
        phone.exit();
        assertNull(phone.get("unnamed.GameCanvas", "hudState"));
    }

    @Test
    public void appMidletSubclassM() throws Exception {
        playsPausesResumesAndExits("com.ixtatec.game.metalslug4.M");
    }

    @Test
    public void gameMidletSubclass() throws Exception {
        playsPausesResumesAndExits("com.ixtatec.game.metalslug4.MetalSlug4Midlet");
    }
}
