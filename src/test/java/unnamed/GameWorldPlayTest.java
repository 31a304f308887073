package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The third program's play: the first stage of free play, from the keys. */
public class GameWorldPlayTest {
    /** Options' reset data from the main menu (counted from its end, so a Continue row does not matter). */
    private static void resetProfile(Phone phone) throws Exception {
        // Exit, Help, More games, Options.
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/7");
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitForWorld("6/12");
        phone.press(Phone.LEFT_SOFT);
        phone.waitForWorld("6/6");
        assertEquals("no saved stage", -1, phone.worldInt("currentMusic"));
    }

    /** From the load screen's "press 5" to the player taking the keys on the given stage. */
    static void playStage(Phone phone, int stage) throws Exception {
        phone.waitFor("play", 30000, () -> {
            if (phone.worldState().startsWith("10/") || phone.worldState().startsWith("11/")) {
                phone.press(Phone.FIRE);
            }
            return phone.worldState().startsWith("9/");
        });
        phone.waitFor("control", () -> (Boolean) phone.world("paused"));
        assertEquals(stage, phone.worldInt("activeStage"));
    }

    /** From play: the pause menu's Quit (its last entry), then yes, to the main menu. */
    private static void quitToMainMenu(Phone phone) throws Exception {
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForWorld("8/47");
        // Quit is the last entry.
        phone.press(Phone.UP, Phone.FIRE);
        phone.waitForWorld("8/49");
        phone.press(Phone.LEFT_SOFT);
        phone.waitForWorld("6/6");
    }

    /**
     * From a fresh profile: Campaign, world 1 (nothing saved starts stage 1-1), the stage code that
     * clears it, stage 1-2 saved and loaded, then the pause menu's Quit to the main menu.
     */
    private static void clearTheFirstCampaignStageAndQuit(Phone phone) throws Exception {
        resetProfile(phone);
        // Free play, Campaign.
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForWorld("6/25");
        phone.press(Phone.FIRE);
        playStage(phone, 0);
        phone.press('#', '3', '4', '8', '4');
        playStage(phone, 1);
        assertEquals("saved stage", 1, phone.worldInt("currentMusic"));
        quitToMainMenu(phone);
    }

    @Test
    public void theCampaignUnlocksTheNextStageAndTheMainMenuContinuesItAfterARestart() throws Exception {
        Phone phone = Phone.startWorld("file");
        clearTheFirstCampaignStageAndQuit(phone);
        phone.exitWorld();

        Phone again = Phone.startWorld("file");
        assertEquals(1, again.worldInt("bestRank"));
        // Continue is the first entry now.
        again.press(Phone.FIRE);
        playStage(again, 1);
    }

    @Test
    public void theWorldListContinuesOrRestartsTheSavedStageAfterTheOverwriteQuestion() throws Exception {
        Phone phone = Phone.startWorld("memory");
        clearTheFirstCampaignStageAndQuit(phone);
        // Continue, Free play, Campaign; world 1 holds the saved stage 1-2: continue or restart.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForWorld("6/25");
        phone.press(Phone.FIRE);
        phone.waitForWorld("6/26");
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForWorld("6/23");
        // No goes back to the world list.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForWorld("6/25");
        phone.press(Phone.FIRE);
        phone.waitForWorld("6/26");
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForWorld("6/23");
        phone.press(Phone.LEFT_SOFT);
        playStage(phone, 0);
        assertEquals("saved stage", 0, phone.worldInt("currentMusic"));
    }

    /**
     * Free play, stage 1-1, the load screen's "press 5", then the walk-in until the player takes the
     * keys. Free play is the first row, after the Continue row of a saved game.
     */
    private static Phone toPlay() throws Exception {
        Phone phone = Phone.startWorld("memory");
        if (phone.worldInt("currentMusic") != -1) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        phone.waitForWorld("6/27");
        phone.press(Phone.FIRE);
        playStage(phone, 0);
        return phone;
    }

    @Test
    public void thePlayerWalksJumpsAndFires() throws Exception {
        Phone phone = toPlay();
        int x = phone.worldInt("playerX");
        phone.hold(-4, 1000);
        assertTrue("walked right", phone.worldInt("playerX") > x);
        int y = phone.worldInt("playerY");
        phone.press(Phone.UP);
        phone.waitFor("jumped", () -> phone.worldInt("playerY") != y);
        phone.waitFor("landed", () -> phone.worldInt("playerY") == y);
        phone.press(Phone.FIRE);
        phone.waitFor("a shot", () -> phone.worldInt("bulletCount") > 0 || phone.worldInt("bonusA") > 0);
        // Map events are five ints each; a type-2 event is passed over whole, so the next one loads.
        Object world = phone.world("owner");
        Phone.set(world, "bulletTable", new int[] {2, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        Phone.set(world, "itemCount", 2);
        Phone.set(world, "alpha", 0);
        world.getClass().getMethod("processEvents", int.class).invoke(world, 0);
        world.getClass().getMethod("processEvents", int.class).invoke(world, 0);
        assertEquals(10, phone.worldInt("alpha"));
    }

    @Test
    public void aSoldierShotDownDropsAPickupThatThePlayerCollects() throws Exception {
        Phone phone = toPlay();
        // A soldier ahead carries an item (its spawn record's last parameter): walk and fire
        // until it drops and the player walks into it, which addToSlot counts in comboCount.
        phone.waitFor("a pickup taken", 40000, () -> {
            phone.hold(-4, 300);
            phone.press(Phone.FIRE);
            return phone.worldInt("comboCount") > 0;
        });
        assertTrue("points for the soldier", phone.worldInt("bonusA") > 0);
    }

    @Test
    public void aSoldiersGrenadeHurtsAndLosingTheLastLifeEndsAtTheRetryPrompt() throws Exception {
        Phone phone = toPlay();
        // Standing still: the soldier behind the player throws grenades until one lands on him.
        int full = phone.worldInt("energyMax");
        phone.waitFor("a grenade hit", 60000, () -> phone.worldInt("energy") < full);
        assertEquals("lives", 5, phone.worldInt("attackPower"));
        // Each life's energy lost at once, through the call that the grenades make.
        Object world = phone.get("unnamed.Engine", "world");
        for (int life = 5; life > 0; life--) {
            phone.waitFor("alive", () -> !(Boolean) phone.world("frozen") && phone.worldInt("delay") == 0 && phone.worldInt("phase") == 1);
            world.getClass().getMethod("takeDamage", int.class).invoke(world, phone.worldInt("energy"));
            assertEquals("lives", life - 1, phone.worldInt("attackPower"));
        }
        phone.waitFor("retry prompt", 30000, () -> phone.worldInt("phase") == 9);
        phone.press(Phone.LEFT_SOFT);
        playStage(phone, 0);
        assertEquals("retries", 1, phone.worldInt("retries"));
    }

    @Test
    public void thePauseMenuTogglesSoundAndTheExtraRestartsTheStageResumesAndQuits() throws Exception {
        Phone phone = toPlay();
        phone.hold(-4, 1000);
        int walked = phone.worldInt("playerX");
        int sound = (Integer) phone.world("optionFlags") & 1;
        boolean extra = (Boolean) phone.world("flagJ");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForWorld("8/47");
        // Resume, Restart, Sound, Extra, Help, Quit; a toggle redraws the menu on its own row.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitFor("sound toggled", () -> ((Integer) phone.world("optionFlags") & 1) != sound);
        phone.waitForWorld("8/47");
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitFor("extra toggled", () -> (Boolean) phone.world("flagJ") != extra);
        phone.waitForWorld("8/47");
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        phone.waitForWorld("8/48");
        phone.press(Phone.LEFT_SOFT);
        playStage(phone, 0);
        assertTrue("back at the start", phone.worldInt("playerX") < walked);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForWorld("8/47");
        phone.press(Phone.FIRE);
        phone.waitFor("resumed", () -> phone.worldState().startsWith("9/"));
        quitToMainMenu(phone);
    }

    @Test
    public void theCodesFillTheAmmunitionThatTheWeaponCycleNeedsSetTheCounterAndShowTheReadouts() throws Exception {
        Phone phone = toPlay();
        phone.press(Phone.LEFT_SOFT);
        assertEquals("weapons without ammunition are skipped", 0, phone.worldInt("selectedSlot"));
        phone.press('#', '2', '5', '5', '9');
        phone.waitFor("ammunition", () -> ((int[]) phone.world("counts"))[1] == 100);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("the next weapon", () -> phone.worldInt("selectedSlot") == 1);
        phone.press('#', '2', '5', '5', '2');
        phone.waitFor("stage counter", () -> phone.worldInt("currentLevel") == 6);
        phone.press('#', '7', '3', '7', '7');
        phone.waitFor("frame rate", () -> ((char[][]) phone.world("messages"))[0] != null);
        phone.press('#', '2', '0', '0', '6');
        phone.waitFor("memory", () -> ((char[][]) phone.world("messages"))[2] != null);
    }

    /** From a cleared stage through its result pages (5 each) back to Free play's stage list. */
    private static void toStageList(Phone phone) throws Exception {
        phone.waitFor("stage list", 30000, () -> {
            if (phone.worldState().startsWith("9/")) {
                phone.press(Phone.FIRE);
            }
            return phone.worldState().equals("6/27");
        });
        phone.waitForWorld("6/27");
    }

    @Test
    public void theStageCodeClearsTheStageBackToTheStageList() throws Exception {
        Phone phone = toPlay();
        phone.press('#', '3', '4', '8', '4');
        phone.waitFor("stage clear", () -> phone.worldInt("phase") == 5);
        toStageList(phone);
    }

    @Test
    public void shootingEverySoldierAndWalkingOnClearsTheStageAndItsNextStartTheSameWay() throws Exception {
        Phone phone = toPlay();
        for (int start = 1; start <= 2; start++) {
            // At the stage's right stop with no soldier left, the player walks out by himself.
            phone.waitFor("stage clear", 90000, () -> {
                if (phone.worldState().startsWith("9/") && phone.worldInt("phase") == 1) {
                    phone.hold(-4, 300);
                    phone.press(Phone.FIRE);
                }
                return phone.worldInt("phase") == 5;
            });
            toStageList(phone);
            if (start == 1) {
                phone.press(Phone.FIRE);
                playStage(phone, 0);
            }
        }
    }
}
