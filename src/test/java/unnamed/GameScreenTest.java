/*
 * Each test starts GameScreen through Phone, moves through the menus with key presses, and waits
 * for panel numbers or reads screen fields by name before asserting. The "file" start relies on
 * the class-wide home directory being empty, so the language list comes first. The other tests use
 * the "memory" start and begin from the main menu. Options, About, the catalog link and the
 * emulator's pause and resume are each checked in turn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The second program, GameScreen under the BaseMidlet subclass: start-up and its menus. */
public class GameScreenTest {
    /**
     * Runs once before all the tests, so every "file" start in this class shares the one new
     * directory.
     */
    @BeforeClass
    public static void recordStoreOfItsOwn() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
    }

    @Test
    public void startsThroughLanguageAndSoundToTheMainMenuAndExits() throws Exception {
        // A record store of its own: the first run asks for the language.
        Phone phone = Phone.startScreen("file");
        phone.waitForPanel(0);
        phone.toScreenMainMenu();
        // 6 is the action code that toOfflineMainMenu also waits for as the main menu.
        assertEquals(6, phone.screenInt("actionCode"));
        phone.exitScreen();
    }

    @Test
    public void helpPagesAndAboutGoBackWhereTheyCameFrom() throws Exception {
        Phone phone = Phone.startScreen("memory");
        phone.toScreenMainMenu();
        // Play, Missions, Records, Options, More games, Help (Scores only without the online menus).
        for (int i = 0; i < 5; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        phone.waitForPanel(16);
        // Fire takes Help's first entry, the controls page (panel 17).
        phone.press(Phone.FIRE);
        phone.waitForPanel(17);
        assertTrue(phone.panelLines(), phone.panelLines().startsWith("2 4 6 8: move|5: fire|"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForPanel(16);
        // Two rows down from that first entry is About, panel 19.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(19);
        // The descriptor's name, version and vendor.
        assertEquals("Game Suite Two|Version 1.0.0|Unnamed|About|", phone.panelLines());
        // Each right soft key goes back one level: About to Help, then Help to the main menu.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForPanel(16);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForPanel(6);
    }

    @Test
    public void languageChangesTheTextsAndResetRestoresTheDefaults() throws Exception {
        Phone phone = Phone.startScreen("memory");
        phone.toScreenMainMenu();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(7);
        // Only bit 0 is sound; in the restart test vibration adds bit 1, taking flagA from 1 to 3.
        int sound = phone.screenInt("flagA") & 1;
        phone.press(Phone.FIRE);
        phone.waitFor("sound toggled", () -> (phone.screenInt("flagA") & 1) != sound);
        phone.waitForPanel(7);
        // Sound, Vibra, Level, Auto-fire, Tutorial, Language.
        for (int i = 0; i < 5; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        phone.waitForPanel(22);
        assertEquals("English|Français|Italiano|Deutsch|Español|Language|", phone.panelLines());
        // The second row is Français, so the Options texts are now French: a sound that started
        // off (0) was toggled on and reads "Son: oui".
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(7);
        assertTrue(phone.panelLines(), phone.panelLines().startsWith(sound == 0 ? "Son: oui|" : "Son: non|"));

        // Reset data, then yes: the options go back to initGame's values.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(12);
        // The left soft key answers yes on panel 12, which leaves flagA at 0, clearing both sound
        // and vibration.
        phone.press(Phone.LEFT_SOFT);
        phone.waitForPanel(6);
        assertEquals(0, phone.screenInt("flagA"));
    }

    @Test
    public void moreGamesOpensTheCatalogLinkAndEnds() throws Exception {
        Phone phone = Phone.startScreen("memory");
        phone.toScreenMainMenu();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(13);
        // Accepting the catalog link ends the MIDlet instead of going back to a menu.
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("destroyed", phone::destroyed);
    }

    @Test
    public void theEmulatorPausesAndResumesTheGameThread() throws Exception {
        Phone phone = Phone.startScreen("memory");
        phone.toScreenMainMenu();
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        access.pauseApp();
        // The loop parks on its frame lock.
        phone.waitFor("parked", () -> phone.screenInt("state") == 2);
        access.startApp();
        phone.waitFor("running", () -> phone.screenInt("state") == 0);
        // A key answered after the resume shows that input is handled again.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForPanel(20);
    }
}
