package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import scoreserver.ScoreServer;

/** GameScreen keeps its settings in its record store "b" from one run to the next. */
public class GameScreenRestartTest {
    @BeforeClass
    public static void recordStoreOfItsOwn() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
    }

    @Test
    public void optionsToggleAndSurviveARestart() throws Exception {
        Phone phone = Phone.startScreen("file");
        phone.toScreenMainMenu();
        // Play, Missions, Records, Options.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(7);
        // Each toggle rebuilds the panel, whose first frame takes no keys: waitForPanel waits past it.
        phone.press(Phone.FIRE);
        phone.waitFor("sound on", () -> phone.screenInt("flagA") == 1);
        phone.waitForPanel(7);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("vibration on", () -> phone.screenInt("flagA") == 3);
        phone.waitForPanel(7);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("difficulty 1", () -> phone.screenInt("levelIndex") == 1);
        phone.waitForPanel(7);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("auto-fire on", () -> (Boolean) phone.screen("musicOn"));
        phone.waitForPanel(7);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("tutorial off", () -> !(Boolean) phone.screen("tutorialEnabled"));
        phone.waitForPanel(7);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForPanel(6);
        phone.exitScreen();

        Phone again = Phone.startScreen("file");
        // The saved language skips the language list.
        again.waitForPanel(1);
        assertEquals(3, again.screenInt("flagA"));
        assertEquals(1, again.screenInt("levelIndex"));
        assertTrue((Boolean) again.screen("musicOn"));
        assertTrue(!(Boolean) again.screen("tutorialEnabled"));
    }

    @Test
    public void aClearedMissionStageUnlocksTheNextAndTheProgressSurvivesARestart() throws Exception {
        Phone phone = Phone.startScreen("file");
        phone.toScreenMainMenu();
        // Missions, the first band; with no saved level the character choice follows.
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(25);
        phone.press(Phone.FIRE);
        phone.waitForPanel(28);
        phone.press(Phone.FIRE);
        phone.waitFor("level intro", () -> GameScreenPlayTest.current(phone) == 10 && phone.screen("loadSteps") == null);
        phone.press(Phone.FIRE);
        phone.waitFor("play", () -> GameScreenPlayTest.current(phone) == 9 && phone.screenInt("playState") == 1);
        // The cheat code #3484 clears the stage; the campaign moves on to stage 2 and saves.
        phone.press('#', '3', '4', '8', '4');
        phone.waitFor("next stage", () -> phone.screenInt("currentLevel") == 1 && phone.screenInt("deathCount") == 1);

        Phone again = Phone.startScreen("file");
        again.waitForPanel(1);
        assertEquals(1, again.screenInt("currentLevel"));
        assertTrue(again.screenInt("bonusLevel") >= 1);
    }

    @Test
    public void aStartWithTheSavedLanguageReachesTheScoreServer() throws Exception {
        Phone phone = Phone.startScreen("file");
        phone.toScreenMainMenu();
        phone.exitScreen();

        HttpServer server = ScoreServer.start(8080, new String[] {"Game One", "Game Two"});
        try {
            Phone again = Phone.startScreen("file");
            again.startUp();
            // No language list: the server is asked for the nickname, knows none, and sign-up is offered.
            again.waitForPanel(32);
        } finally {
            ScoreServer.stop(server);
        }
    }
}
