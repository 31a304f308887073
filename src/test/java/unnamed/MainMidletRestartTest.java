/*
 * Runs MainMidlet twice in each test on a "file" record store, so the second run reads back what
 * the first one saved. The first run is driven by keys and ended through the main menu's Exit,
 * which waits until the emulator has destroyed it. A new start then checks GameCanvas and
 * BoardRenderer state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** MainMidlet keeps its options and progress in its record store from one run to the next. */
public class MainMidletRestartTest {
    @BeforeClass
    public static void recordStoreOfItsOwn() throws Exception {
        // A folder of this class's own: the "file" store lives under user.home, so these saves sit
        // apart from any other store there.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
    }

    @Test
    public void optionsSurviveARestart() throws Exception {
        Phone phone = Phone.start("com.ixtatec.game.metalslug4.MainMidlet", "file");
        phone.toMainMenu();
        phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        phone.waitForMenu(5);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("difficulty easy", () -> phone.canvasInt("difficulty") == 0);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForMenu(3);
        phone.exit();

        Phone again = Phone.start("com.ixtatec.game.metalslug4.MainMidlet", "file");
        // Only as far as the start-up sound prompt (menu 19): difficulty 0 there comes from the
        // first run's record.
        again.waitForMenu(19);
        assertEquals(0, again.canvasInt("difficulty"));
    }

    @Test
    public void progressContinuesAfterARestart() throws Exception {
        Phone phone = Phone.start("com.ixtatec.game.metalslug4.MainMidlet", "file");
        phone.toMainMenu();
        phone.newGame();
        phone.clearLevel();
        phone.quitToMainMenu();
        phone.exit();

        Phone again = Phone.start("com.ixtatec.game.metalslug4.MainMidlet", "file");
        again.toMainMenu();
        again.press(Phone.LEFT_SOFT);
        again.waitForMenu(4);
        // New game, Continue, Select level.
        assertEquals(3, again.rendererInt("lineTotal"));
        // Down to Continue, the second of the three entries, resumes on level 2, where clearLevel
        // left the first run.
        again.press(Phone.DOWN, Phone.LEFT_SOFT);
        again.waitFor("level 2", () -> again.canvasInt("screenState") == 5 && again.rendererInt("gameState") == 0);
        assertEquals(2, again.canvasInt("level"));
    }
}
