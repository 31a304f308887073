package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The third program: Engine opens GameWorld, which loads and shows its menus. */
public class GameWorldMenuTest {
    @BeforeClass
    public static void recordStoreOfItsOwn() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
    }

    @Test
    public void bootLoadsToTheSoundQuestionAndTheMainMenu() throws Exception {
        Phone phone = Phone.startWorld("memory");
        assertEquals("nothing left to load", 0, phone.world("queueSize"));
    }

    @Test
    public void optionsChangeAndSurviveARestartAndExitAsksFirst() throws Exception {
        Phone phone = Phone.startWorld("file");
        // Options, counted from the menu's end (Exit, Help, More games, Options), as a saved game
        // adds a Continue row at its top.
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/7");
        int sound = (Integer) phone.world("optionFlags") & 1;
        phone.press(Phone.FIRE);
        phone.waitFor("sound toggled", () -> ((Integer) phone.world("optionFlags") & 1) != sound);
        phone.waitForWorld("6/7");
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("setting 1", () -> (Integer) phone.world("ammoClip") == 1);
        phone.waitForWorld("6/7");
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("extra on", () -> (Boolean) phone.world("flagJ"));
        phone.waitForWorld("6/7");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForWorld("6/6");
        // Exit is the last entry: up wraps to it.
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/20");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForWorld("6/6");
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/20");
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("destroyed", phone::destroyed);

        Phone again = Phone.start("unnamed.Engine", "file", "src/main/jad/gameworld.jad");
        again.waitForWorld("6/1");
        assertEquals(1, again.world("ammoClip"));
        assertTrue((Boolean) again.world("flagJ"));
    }

    @Test
    public void resetDataAsksThenClearsTheProgress() throws Exception {
        Phone phone = Phone.startWorld("memory");
        // The code that opens every stage, typed on About, where its digits move and pick nothing.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitFor("help", () -> (Integer) phone.world("lastKey") != 6 && (Long) phone.world("elapsedMs") > 200);
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/19");
        phone.press('#', '2', '5', '5', '7');
        phone.waitFor("all stages", () -> (Integer) phone.world("bestRank") == 5);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("help", () -> (Integer) phone.world("lastKey") != 19 && (Long) phone.world("elapsedMs") > 200);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForWorld("6/6");
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/7");
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/12");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForWorld("6/7");
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/12");
        phone.press(Phone.LEFT_SOFT);
        phone.waitForWorld("6/6");
        assertEquals(0, phone.world("bestRank"));
    }

    @Test
    public void aboutShowsTheDescriptorsNameVersionAndVendor() throws Exception {
        Phone phone = Phone.startWorld("memory");
        // Help is the second entry from the end.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitFor("help", () -> (Integer) phone.world("lastKey") != 6 && (Long) phone.world("elapsedMs") > 200);
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/19");
        String lines = Phone.lines(phone.world("activeMenu"));
        assertTrue(lines, lines.contains("Game Suite Three") && lines.contains("1.0.0") && lines.contains("Unnamed"));
    }

    @Test
    public void theStoreLinkOpensTheCatalogAndEnds() throws Exception {
        Phone phone = Phone.startWorld("memory");
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/13");
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("destroyed", phone::destroyed);
    }

    @Test
    public void theEmulatorPausesAndResumesTheGameThread() throws Exception {
        Phone phone = Phone.startWorld("memory");
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        access.pauseApp();
        phone.waitFor("parked", () -> (Integer) phone.world("loadState") == 2);
        access.startApp();
        phone.waitFor("running", () -> (Integer) phone.world("loadState") == 0);
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/20");
    }
}
