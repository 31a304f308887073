package unnamed;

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

    /** Free play, stage 1-1, the load screen's "press 5", then the walk-in until the player takes the keys. */
    private static Phone toPlay() throws Exception {
        Phone phone = Phone.start("unnamed.Engine", "memory", "src/main/jad/gameworld.jad");
        waitForMenu(phone, "6/1");
        phone.press(Phone.FIRE);
        phone.waitFor("main menu", () -> {
            if (!state(phone).equals("6/6")) {
                phone.press(Phone.FIRE);
            }
            return state(phone).equals("6/6");
        });
        waitForMenu(phone, "6/6");
        phone.press(Phone.FIRE);
        waitForMenu(phone, "6/27");
        phone.press(Phone.FIRE);
        phone.waitFor("play", 30000, () -> {
            if (state(phone).startsWith("10/")) {
                phone.press(Phone.FIRE);
            }
            return state(phone).startsWith("9/");
        });
        phone.waitFor("control", () -> (Boolean) world(phone, "paused"));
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
        phone.press(Phone.RIGHT_SOFT);
        waitForMenu(phone, "8/47");
        // Quit is the last entry.
        phone.press(Phone.UP, Phone.FIRE);
        waitForMenu(phone, "8/49");
        phone.press(Phone.LEFT_SOFT);
        waitForMenu(phone, "6/6");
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
