package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The third program: Engine opens GameWorld, which loads and shows its menus. */
public class GameWorldMenuTest {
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

    @Test
    public void bootLoadsToTheSoundQuestionAndTheMainMenu() throws Exception {
        Phone phone = Phone.start("unnamed.Engine", "memory", "src/main/jad/gameworld.jad");
        phone.waitFor("sound question", () -> state(phone).equals("6/1"));
        phone.press(Phone.FIRE);
        phone.waitFor("main menu", () -> {
            if (!state(phone).equals("6/6")) {
                phone.press(Phone.FIRE);
            }
            return state(phone).equals("6/6");
        });
        assertEquals("nothing left to load", 0, world(phone, "queueSize"));
    }
}
