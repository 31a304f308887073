package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

/** MainMidlet's options are kept in its record store from one run to the next. */
public class MainMidletRestartTest {
    @Test
    public void optionsSurviveARestart() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        Phone phone = Phone.start("com.ixtatec.game.metalslug4.MainMidlet", "file");
        phone.toMainMenu();
        phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        phone.waitForMenu(5);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("difficulty easy", () -> phone.canvasInt("difficulty") == 0);
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        phone.waitForMenu(7);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("destroyed", () -> phone.get("com.ixtatec.game.metalslug4.MainMidlet", "engine") == null);

        Phone again = Phone.start("com.ixtatec.game.metalslug4.MainMidlet", "file");
        again.waitForMenu(19);
        assertEquals(0, again.canvasInt("difficulty"));
    }
}
