package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The third program's play: the first stage of free play, from the keys. */
public class GameWorldPlayTest {
    private static Object world(Phone phone, String name) throws Exception {
        Object world = phone.get("unnamed.Engine", "world");
        Field f = world.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(world);
    }

    private static int number(Phone phone, String name) throws Exception {
        return ((Number) world(phone, name)).intValue();
    }

    /** The screen on top of GameWorld's stack, and the menu state. */
    private static String state(Phone phone) throws Exception {
        return ((int[]) world(phone, "dropChances"))[number(phone, "stackTop")] + "/" + world(phone, "lastKey");
    }

    private static void waitForMenu(Phone phone, String state) throws Exception {
        phone.waitFor(state, () -> state(phone).equals(state) && (Long) world(phone, "elapsedMs") > 200);
    }

    /** The main menu after the boot pages, on a record store that starts empty. */
    private static Phone toMainMenu(String recordStore) throws Exception {
        Phone phone = Phone.start("unnamed.Engine", recordStore, "src/main/jad/gameworld.jad");
        waitForMenu(phone, "6/1");
        phone.press(Phone.FIRE);
        phone.waitFor("main menu", () -> {
            if (!state(phone).equals("6/6")) {
                phone.press(Phone.FIRE);
            }
            return state(phone).equals("6/6");
        });
        waitForMenu(phone, "6/6");
        return phone;
    }

    /** Options' reset data from the main menu (counted from its end, so a Continue row does not matter). */
    private static void resetProfile(Phone phone) throws Exception {
        // Exit, Help, Scores, More games, Options.
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        waitForMenu(phone, "6/7");
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, "6/12");
        phone.press(Phone.LEFT_SOFT);
        waitForMenu(phone, "6/6");
        assertEquals("no saved stage", -1, number(phone, "currentMusic"));
    }

    /** From the load screen's "press 5" to the player taking the keys on the given stage. */
    private static void playStage(Phone phone, int stage) throws Exception {
        phone.waitFor("play", 30000, () -> {
            if (state(phone).startsWith("10/") || state(phone).startsWith("11/")) {
                phone.press(Phone.FIRE);
            }
            return state(phone).startsWith("9/");
        });
        phone.waitFor("control", () -> (Boolean) world(phone, "paused"));
        assertEquals(stage, number(phone, "activeStage"));
    }

    /** From play: the pause menu's Quit (its last entry), then yes, to the main menu. */
    private static void quitToMainMenu(Phone phone) throws Exception {
        phone.press(Phone.RIGHT_SOFT);
        waitForMenu(phone, "8/47");
        // Quit is the last entry.
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, "8/49");
        phone.press(Phone.LEFT_SOFT);
        waitForMenu(phone, "6/6");
    }

    /**
     * From a fresh profile: Campaign, world 1 (nothing saved starts stage 1-1), the stage code that
     * clears it, stage 1-2 saved and loaded, then the pause menu's Quit to the main menu.
     */
    private static void clearTheFirstCampaignStageAndQuit(Phone phone) throws Exception {
        resetProfile(phone);
        // Free play, Campaign.
        phone.press(Phone.DOWN, Phone.FIRE);
        waitForMenu(phone, "6/25");
        phone.press(Phone.FIRE);
        playStage(phone, 0);
        phone.press('#', '3', '4', '8', '4');
        playStage(phone, 1);
        assertEquals("saved stage", 1, number(phone, "currentMusic"));
        quitToMainMenu(phone);
    }

    @Test
    public void theCampaignUnlocksTheNextStageAndTheMainMenuContinuesItAfterARestart() throws Exception {
        Phone phone = toMainMenu("file");
        clearTheFirstCampaignStageAndQuit(phone);
        // Exit is the last entry.
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, "6/20");
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("destroyed", phone::destroyed);

        Phone again = toMainMenu("file");
        assertEquals(1, number(again, "bestRank"));
        // Continue is the first entry now.
        again.press(Phone.FIRE);
        playStage(again, 1);
    }

    @Test
    public void theWorldListContinuesOrRestartsTheSavedStageAfterTheOverwriteQuestion() throws Exception {
        Phone phone = toMainMenu("memory");
        clearTheFirstCampaignStageAndQuit(phone);
        // Continue, Free play, Campaign; world 1 holds the saved stage 1-2: continue or restart.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        waitForMenu(phone, "6/25");
        phone.press(Phone.FIRE);
        waitForMenu(phone, "6/26");
        phone.press(Phone.DOWN, Phone.FIRE);
        waitForMenu(phone, "6/23");
        // No goes back to the world list.
        phone.press(Phone.RIGHT_SOFT);
        waitForMenu(phone, "6/25");
        phone.press(Phone.FIRE);
        waitForMenu(phone, "6/26");
        phone.press(Phone.DOWN, Phone.FIRE);
        waitForMenu(phone, "6/23");
        phone.press(Phone.LEFT_SOFT);
        playStage(phone, 0);
        assertEquals("saved stage", 0, number(phone, "currentMusic"));
    }

    /**
     * Free play, stage 1-1, the load screen's "press 5", then the walk-in until the player takes the
     * keys. Free play is counted from the menu's end, as a saved game adds a Continue row at its top.
     */
    private static Phone toPlay() throws Exception {
        Phone phone = toMainMenu("memory");
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        waitForMenu(phone, "6/27");
        phone.press(Phone.FIRE);
        playStage(phone, 0);
        return phone;
    }

    @Test
    public void thePlayerWalksJumpsAndFires() throws Exception {
        Phone phone = toPlay();
        int x = number(phone, "playerX");
        phone.hold(-4, 1000);
        assertTrue("walked right", number(phone, "playerX") > x);
        int y = number(phone, "playerY");
        phone.press(Phone.UP);
        phone.waitFor("jumped", () -> number(phone, "playerY") != y);
        phone.waitFor("landed", () -> number(phone, "playerY") == y);
        phone.press(Phone.FIRE);
        phone.waitFor("a shot", () -> number(phone, "bulletCount") > 0 || number(phone, "bonusA") > 0);
    }

    @Test
    public void thePauseMenuResumesAndQuitsToTheMainMenu() throws Exception {
        Phone phone = toPlay();
        phone.press(Phone.RIGHT_SOFT);
        waitForMenu(phone, "8/47");
        phone.press(Phone.FIRE);
        phone.waitFor("resumed", () -> state(phone).startsWith("9/"));
        quitToMainMenu(phone);
    }

    @Test
    public void theStageCodeClearsTheStageBackToTheStageList() throws Exception {
        Phone phone = toPlay();
        phone.press('#', '3', '4', '8', '4');
        phone.waitFor("stage clear", () -> number(phone, "phase") == 5);
        phone.waitFor("stage list", 30000, () -> {
            if (state(phone).startsWith("9/")) {
                phone.press(Phone.FIRE);
            }
            return state(phone).equals("6/27");
        });
    }
}
