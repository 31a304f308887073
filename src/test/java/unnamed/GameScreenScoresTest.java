package unnamed;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameScreen's local high-score table (Scores) and its name entry, kept in record store "a". */
public class GameScreenScoresTest {
    @BeforeClass
    public static void recordStoreOfItsOwn() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
    }

    /** Without the online operator: language, sound and the timed pages, with fire, to the main menu. */
    static void toOfflineMainMenu(Phone phone) throws Exception {
        phone.waitFor("main menu", () -> {
            if (phone.screenInt("actionCode") != 6 && phone.screenInt("menuTime") > 200) {
                phone.press(Phone.FIRE);
            }
            return phone.screenInt("actionCode") == 6;
        });
        phone.waitForPanel(6);
    }

    /** The main menu's Scores, the local table (panel 14). */
    static String scores(Phone phone) throws Exception {
        int index = java.util.Arrays.asList(phone.panelLines().split("\\|")).indexOf("Scores");
        for (int i = 0; i < index; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        phone.waitForPanel(14);
        return phone.panelLines();
    }

    /**
     * Behind the trial check (isConfirmed(), which this build answers no): the last stage of a
     * mission band ends with a score that makes the table, and what the check's branch opens for a
     * new record without online ranking (a descriptor without the online operator): the name entry
     * 24, the table, and record "a".
     */
    @Test
    public void behindTheTrialCheckTheNameEntryPutsTheNameAndScoreInTheScoresAndRecordA() throws Exception {
        String jad = Phone.withOperator("src/main/jad/gamescreen.jad", "NONE");
        Phone phone = Phone.start("com.ixtatec.game.metalslug4.MetalSlugMidlet", "file", jad);
        toOfflineMainMenu(phone);
        // Missions, the first band: stages 0 to 3, each cleared by #3484.
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(25);
        phone.press(Phone.FIRE);
        phone.waitForPanel(28);
        phone.press(Phone.FIRE);
        for (int stage = 0; stage < 4; stage++) {
            GameScreenPlayTest.intoPlay(phone, stage);
            phone.press('#', '3', '4', '8', '4');
        }
        // The final results, then the rank page (7), whose fire goes to state 13 and its check.
        phone.waitFor("final results", () -> phone.screenInt("playState") == 6);
        Thread.sleep(1000);
        phone.press(Phone.FIRE);
        phone.waitFor("rank", () -> phone.screenInt("playState") == 7);
        phone.betweenFrames(() -> {
            // A score above the table's last entry (IVYS, 150000); the stage code scores nothing.
            Phone.set(phone.get("unnamed.BaseMidlet", "screen"), "score", 200000);
            // State 13 with the check's branch taken: addSortedKey(nameChars, entrySlot), screen 3.
            Phone.set(phone.get("unnamed.BaseMidlet", "screen"), "playState", 13);
            phone.callScreen("addSortedKey", phone.screen("nameChars"), phone.screen("entrySlot"));
            phone.callScreen("setScreen", 3);
        });
        phone.waitForPanel(24);
        phone.typeNameAD(false, 150);
        phone.press(Phone.LEFT_SOFT);
        phone.waitForPanel(15);
        phone.press(Phone.LEFT_SOFT);
        phone.waitForPanel(25);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForPanel(6);
        assertTrue(scores(phone).contains("AD - 200000|"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForPanel(6);
        phone.exitScreen();

        Phone again = Phone.start("com.ixtatec.game.metalslug4.MetalSlugMidlet", "file", jad);
        toOfflineMainMenu(again);
        String lines = scores(again);
        assertTrue(lines, lines.contains("AD - 200000|"));
    }
}
