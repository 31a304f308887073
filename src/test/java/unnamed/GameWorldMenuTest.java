package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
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

    private static Object world(Phone phone, String name) throws Exception {
        Object world = phone.get("unnamed.Engine", "world");
        Field f = world.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(world);
    }

    /** The screen on top of GameWorld's stack, and the menu state it shows. */
    private static String state(Phone phone) throws Exception {
        return ((int[]) world(phone, "dropChances"))[(Integer) world(phone, "stackTop")] + "/" + world(phone, "lastKey");
    }

    /** Menu state on screen 6, once its first frame has passed and it takes keys. */
    private static void waitForMenu(Phone phone, int menu) throws Exception {
        phone.waitFor("menu " + menu, () -> state(phone).equals("6/" + menu) && (Long) world(phone, "elapsedMs") > 200);
    }

    private static Phone toMainMenu(String recordStore) throws Exception {
        Phone phone = Phone.start("unnamed.Engine", recordStore, "src/main/jad/gameworld.jad");
        waitForMenu(phone, 1);
        // The sound question's preselected answer, then the two timed pages.
        phone.press(Phone.FIRE);
        phone.waitFor("main menu", () -> {
            if (!state(phone).equals("6/6")) {
                phone.press(Phone.FIRE);
            }
            return state(phone).equals("6/6");
        });
        waitForMenu(phone, 6);
        return phone;
    }

    @Test
    public void bootLoadsToTheSoundQuestionAndTheMainMenu() throws Exception {
        Phone phone = toMainMenu("memory");
        assertEquals("nothing left to load", 0, world(phone, "queueSize"));
    }

    @Test
    public void optionsChangeAndSurviveARestartAndExitAsksFirst() throws Exception {
        Phone phone = toMainMenu("file");
        // Options, counted from the menu's end (Exit, Help, Scores, More games, Options), as a saved
        // game adds a Continue row at its top.
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        waitForMenu(phone, 7);
        int sound = (Integer) world(phone, "optionFlags") & 1;
        phone.press(Phone.FIRE);
        phone.waitFor("sound toggled", () -> ((Integer) world(phone, "optionFlags") & 1) != sound);
        waitForMenu(phone, 7);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("setting 1", () -> (Integer) world(phone, "ammoClip") == 1);
        waitForMenu(phone, 7);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("extra on", () -> (Boolean) world(phone, "flagJ"));
        waitForMenu(phone, 7);
        phone.press(Phone.RIGHT_SOFT);
        waitForMenu(phone, 6);
        // Exit is the last entry: up wraps to it.
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, 20);
        phone.press(Phone.RIGHT_SOFT);
        waitForMenu(phone, 6);
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, 20);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("destroyed", phone::destroyed);

        Phone again = Phone.start("unnamed.Engine", "file", "src/main/jad/gameworld.jad");
        waitForMenu(again, 1);
        assertEquals(1, world(again, "ammoClip"));
        assertTrue((Boolean) world(again, "flagJ"));
    }

    @Test
    public void resetDataAsksThenClearsTheProgress() throws Exception {
        Phone phone = toMainMenu("memory");
        // The code that opens every stage, typed on About, where its digits move and pick nothing.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitFor("help", () -> (Integer) world(phone, "lastKey") != 6 && (Long) world(phone, "elapsedMs") > 200);
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, 19);
        phone.press('#', '2', '5', '5', '7');
        phone.waitFor("all stages", () -> (Integer) world(phone, "bestRank") == 5);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("help", () -> (Integer) world(phone, "lastKey") != 19 && (Long) world(phone, "elapsedMs") > 200);
        phone.press(Phone.RIGHT_SOFT);
        waitForMenu(phone, 6);
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        waitForMenu(phone, 7);
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, 12);
        phone.press(Phone.RIGHT_SOFT);
        waitForMenu(phone, 7);
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, 12);
        phone.press(Phone.LEFT_SOFT);
        waitForMenu(phone, 6);
        assertEquals(0, world(phone, "bestRank"));
    }

    @Test
    public void aboutShowsTheDescriptorsNameVersionAndVendor() throws Exception {
        Phone phone = toMainMenu("memory");
        // Help is the second entry from the end.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitFor("help", () -> (Integer) world(phone, "lastKey") != 6 && (Long) world(phone, "elapsedMs") > 200);
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, 19);
        String lines = Phone.lines(world(phone, "activeMenu"));
        assertTrue(lines, lines.contains("Game Suite Three") && lines.contains("1.0.0") && lines.contains("Unnamed"));
    }

    @Test
    public void theStoreLinkOpensTheCatalogAndEnds() throws Exception {
        Phone phone = toMainMenu("memory");
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        waitForMenu(phone, 13);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("destroyed", phone::destroyed);
    }

    @Test
    public void theEmulatorPausesAndResumesTheGameThread() throws Exception {
        Phone phone = toMainMenu("memory");
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        access.pauseApp();
        phone.waitFor("parked", () -> (Integer) world(phone, "loadState") == 2);
        access.startApp();
        phone.waitFor("running", () -> (Integer) world(phone, "loadState") == 0);
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, 20);
    }
}
