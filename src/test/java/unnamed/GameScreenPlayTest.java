package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The second program's play: a stage loads from its map, the player walks, jumps and fires, and play pauses. */
public class GameScreenPlayTest {
    static final int RIGHT = -4;

    /** From the main menu: Play, the first stage, the first character, then fire past the level intro. */
    static void startFirstStage(Phone phone) throws Exception {
        phone.press(Phone.FIRE);
        phone.waitForPanel(27);
        phone.press(Phone.FIRE);
        phone.waitForPanel(28);
        phone.press(Phone.FIRE);
        // Screen 10 shows the level intro while the stage loads; fire then starts play (screen 9).
        phone.waitFor("level intro", () -> current(phone) == 10 && phone.screen("loadSteps") == null);
        phone.press(Phone.FIRE);
        phone.waitFor("play", () -> current(phone) == 9 && phone.screenInt("playState") == 1);
    }

    static int current(Phone phone) throws Exception {
        // The screen stack: its pointer is -1 for a moment while a screen is popped.
        int top = phone.screenInt("difficulty");
        return top < 0 ? -1 : ((int[]) phone.screen("bestScores"))[top];
    }

    @Test
    public void aStageStartsAndThePlayerWalksJumpsAndFires() throws Exception {
        Phone phone = Phone.startScreen("memory");
        phone.toScreenMainMenu();
        startFirstStage(phone);
        // The map's first event (the wave stop) is still ahead of the camera.
        assertEquals(0, phone.screenInt("eventIndex"));
        // The player walks in from the left edge and takes the keys at the scroll end.
        phone.waitFor("control", () -> (Boolean) phone.screen("grounded"));
        int x = phone.screenInt("cameraX4");
        phone.hold(RIGHT, 1500);
        assertTrue("walked right", phone.screenInt("cameraX4") > x);
        int floor = phone.screenInt("bannerTime");
        phone.press(Phone.UP);
        phone.waitFor("jump", () -> phone.screenInt("bannerTime") < floor);
        phone.waitFor("landed", () -> phone.screenInt("bannerTime") == floor);
        phone.press(Phone.FIRE);
        phone.waitFor("a shot", () -> phone.screenInt("bulletCount") > 0);
        // Map events are five ints each; a type-2 event is passed over whole, so the next one loads.
        phone.betweenFrames(() -> {
            Object screen = phone.get("unnamed.BaseMidlet", "screen");
            Phone.set(screen, "events", new int[] {2, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            Phone.set(screen, "pathCount", 2);
            Phone.set(screen, "eventIndex", 0);
            phone.callScreen("checkEvent", 0);
            phone.callScreen("checkEvent", 0);
            assertEquals(10, phone.screenInt("eventIndex"));
        });
    }

    @Test
    public void theRightSoftKeyPausesAndResumeGoesBackToPlay() throws Exception {
        Phone phone = Phone.startScreen("memory");
        phone.toScreenMainMenu();
        startFirstStage(phone);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForPanel(47);
        assertTrue(phone.panelLines(), phone.panelLines().startsWith("Resume|Restart|Sound: "));
        phone.press(Phone.FIRE);
        phone.waitFor("play again", () -> current(phone) == 9 && phone.screenInt("playState") == 1);
    }

    @Test
    public void enemyHitsCostHealthThenALifeAndThePlayerComesBack() throws Exception {
        Phone phone = Phone.startScreen("memory");
        phone.toScreenMainMenu();
        startFirstStage(phone);
        phone.waitFor("control", () -> (Boolean) phone.screen("grounded"));
        // Into the first enemies, then stand still without firing.
        phone.hold(RIGHT, 2500);
        int full = phone.screenInt("maxHealth");
        phone.waitFor("a hit", () -> phone.screenInt("health") < full);
        phone.waitFor("a life lost", 60000, () -> phone.screenInt("lives") == 2);
        phone.waitFor("back with full health", () -> phone.screenInt("health") == full);
    }

    /** From the stage's level intro into play. */
    static void intoPlay(Phone phone, int stage) throws Exception {
        phone.waitFor("level intro " + stage, 60000, () -> current(phone) >= 10 && phone.screen("loadSteps") == null
                && phone.screenInt("deathCount") == stage);
        phone.press(Phone.FIRE);
        phone.waitFor("play " + stage, () -> current(phone) == 9 && phone.screenInt("playState") == 1);
    }

    @Test
    public void theLastBossWakesTakesHitsAndItsDefeatLeadsToTheResultsAndTheFinale() throws Exception {
        Phone phone = Phone.startScreen("memory");
        phone.toScreenMainMenu();
        // Missions; #2557 opens every band, which the list shows once it is built again.
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(25);
        phone.press('#', '2', '5', '5', '7');
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForPanel(6);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(25);
        // The third band, stages 8 to 11; its first three stages are cleared by #3484.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(28);
        phone.press(Phone.FIRE);
        for (int stage = 8; stage < 11; stage++) {
            intoPlay(phone, stage);
            phone.press('#', '3', '4', '8', '4');
        }
        intoPlay(phone, 11);
        // The player walks in and fires until the map event wakes the boss.
        phone.waitFor("the boss awake", 90000, () -> {
            phone.hold(RIGHT, 300);
            phone.press(Phone.FIRE);
            return (Boolean) phone.screen("advancing") || phone.screenInt("armorValue") != 0;
        });
        // Shots of 256 each, as a bullet's step value; they take health outside attack pattern 1.
        phone.waitFor("the boss beaten", 120000, () -> {
            phone.betweenFrames(() -> phone.callScreen("applyHit", 256, null));
            Thread.sleep(100);
            return (Boolean) phone.screen("bossBeaten");
        });
        assertEquals(0, phone.screenInt("ammoCurrent"));
        // The player's frames go on (standing clears the crouch), and the beaten boss takes no hit.
        Thread.sleep(1000);
        phone.betweenFrames(() -> assertEquals(false, phone.callScreen("applyHit", 256, null)));
        phone.waitFor("the results, then the finale", 120000, () -> {
            if (phone.screenInt("playState") == 6 || phone.screenInt("playState") == 7) {
                phone.press(Phone.FIRE);
            }
            return phone.screenInt("playState") == 8;
        });
    }
}
