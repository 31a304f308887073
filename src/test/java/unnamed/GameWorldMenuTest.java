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
        phone.exitWorld();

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

    /**
     * Behind the trial check (isTrial(), which this build answers no): a campaign world's end with
     * a score that makes the table, then what the check's branch opens outside difficulty mode (a
     * descriptor without the online operator): the name entry, the list, and record "a".
     */
    @Test
    public void behindTheTrialCheckTheNameEntryPutsTheNameAndScoreInTheScoresAndRecordA() throws Exception {
        String jad = Phone.withOperator("src/main/jad/gameworld.jad", "NONE");
        Phone phone = Phone.startWorld("file", jad);
        Object world = phone.get("unnamed.Engine", "world");
        // Campaign, world 1: its three stages cleared by the stage code, the last with a score that
        // beats the table's last entry (III, 100000).
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForWorld("6/25");
        phone.press(Phone.FIRE);
        for (int stage = 0; stage < 3; stage++) {
            GameWorldPlayTest.playStage(phone, stage);
            if (stage == 2) {
                Phone.set(world, "totalScore", 150000);
            }
            phone.press('#', '3', '4', '8', '4');
        }
        // The results and the rank page, then state 13, where the check sends the game to screen 5.
        phone.waitFor("the game's end", 60000, () -> {
            if (phone.worldState().startsWith("9/")) {
                phone.press(Phone.FIRE);
            }
            return phone.worldInt("phase") == 13 && phone.worldState().equals("6/25");
        });
        // The branch that the check keeps closed: lastScore = availableHeight, then screen 3.
        Phone.set(world, "lastScore", phone.worldInt("availableHeight"));
        world.getClass().getMethod("pushState", int.class).invoke(phone.world("owner"), 3);
        phone.waitForWorld("7/24");
        phone.typeNameAD(false, 400);
        // Clear takes the last letter, and the key types it again.
        phone.clearAndRetype("inputText", "A", '3');
        phone.press(Phone.LEFT_SOFT);
        phone.waitForWorld("7/15");
        phone.press(Phone.LEFT_SOFT);
        phone.waitForWorld("7/25");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForWorld("6/6");
        // Scores: the third entry from the end (Exit, Help, Scores).
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/14");
        String lines = Phone.lines(phone.world("activeMenu"));
        assertTrue(lines, lines.contains("9. AD - 150000|"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForWorld("6/6");
        phone.exitWorld();

        Phone again = Phone.startWorld("file", jad);
        again.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        again.waitForWorld("6/14");
        lines = Phone.lines(again.world("activeMenu"));
        assertTrue(lines, lines.contains("9. AD - 150000|"));
    }
}
