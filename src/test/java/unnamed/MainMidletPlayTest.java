package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** MainMidlet's game play through MicroEmulator, driven by key events. */
public class MainMidletPlayTest {
    private Phone phone;

    @Before
    public void startANewGame() throws Exception {
        phone = Phone.start("com.ixtatec.game.metalslug4.MainMidlet");
        phone.toMainMenu();
        phone.newGame();
        assertEquals(1, phone.canvasInt("level"));
    }

    /** Walks right and fires until the check holds, for at most 60 rounds. */
    private void fightUntil(String what, Phone.Check check) throws Exception {
        for (int round = 0; round < 60 && !check.holds(); round++) {
            phone.hold('6', 250);
            phone.press('5', '5', '5', '5');
        }
        assertTrue(what, check.holds());
    }

    /** The key that walks the player toward the dropped item: right only while it lies to the right. */
    private char towardTheDrop() throws Exception {
        Object player = phone.get("unnamed.BoardRenderer", "player");
        for (Object pickup : (Object[]) phone.get("unnamed.BoardRenderer", "enemySprites")) {
            if (pickup != null && (Boolean) Phone.field(pickup, "active")) {
                Method getX = pickup.getClass().getMethod("getX");
                return (Integer) getX.invoke(pickup) > (Integer) getX.invoke(player) ? '6' : '4';
            }
        }
        return '4';
    }

    @Test
    public void thePlayerWalksFiresAndKillsEnemies() throws Exception {
        phone.hold('6', 1500);
        assertTrue(phone.playerX() > 40);
        assertTrue(phone.canvasInt("spareCounter") > 0);
        fightUntil("an enemy killed", () -> phone.rendererInt("baseTime") > 0);
    }

    @Test
    public void aFreedPrisonerLeavesItsWeapon() throws Exception {
        fightUntil("prisoner freed", () -> phone.rendererInt("collected") == 1);
        for (int round = 0; round < 30 && phone.rendererInt("comboIndex") == 0; round++) {
            phone.hold(towardTheDrop(), 250);
        }
        // The first prisoner of level 1 leaves item kind 1: weapon 2 with its ammo.
        assertEquals(2, phone.rendererInt("comboIndex"));
        assertTrue(phone.rendererInt("bonusCounter") > 0);
    }

    @Test
    public void aHitShowsInTheEnergyBar() throws Exception {
        phone.waitFor("under control", () -> !(Boolean) phone.get("unnamed.BoardRenderer", "cameraFollowing")
                && (Boolean) phone.get("unnamed.BoardRenderer", "flagSet"));
        int full = phone.rendererInt("energy");
        phone.midlet.getClass().getClassLoader().loadClass("unnamed.BoardRenderer").getMethod("tickTimer", int.class)
                .invoke(null, full / 3);
        assertEquals(full - full / 3, phone.rendererInt("energy"));
        Image screen = Image.createImage(phone.canvasInt("screenWidth"), phone.canvasInt("screenHeight"));
        Object canvas = Display.getDisplay(phone.midlet).getCurrent();
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, screen.getGraphics());
        // The bar's 34 px from barX + 2: two thirds of the energy left keep its left end orange,
        // and the lost third blacks out its right end.
        int[] ends = new int[34];
        screen.getRGB(ends, 0, 34, phone.rendererInt("barX") + 2, phone.rendererInt("barY") + 2, 34, 1);
        assertEquals(0xff8800, ends[0] & 0xffffff);
        assertEquals(0x000000, ends[33] & 0xffffff);
    }

    @Test
    public void aGrenadeIsThrownFromTheStock() throws Exception {
        int grenades = phone.rendererInt("level");
        // A throw waits out its cooldown from the level's first frame, and the player lands.
        phone.waitFor("landed", () -> phone.canvasInt("stepCounter") > 20);
        phone.press('0');
        phone.waitFor("grenade thrown", () -> phone.rendererInt("level") == grenades - 1);
    }

    @Test
    public void deathsUseTheContinuesThenTheGameIsOver() throws Exception {
        for (int left = 2; left >= 0; left--) {
            phone.cheat("5455");
            phone.waitFor("continue prompt", () -> phone.rendererInt("gameState") == 5);
            assertEquals(left, phone.canvasInt("savedSlot"));
            phone.press(Phone.LEFT_SOFT);
            phone.waitFor("playing again", () -> phone.rendererInt("gameState") == 0);
        }
        phone.cheat("5455");
        phone.waitForMenu(17);
    }

    @Test
    public void aClearedLevelShowsItsSummaryThenTheNextLevel() throws Exception {
        phone.clearLevel();
        assertEquals(2, phone.canvasInt("savedLevel"));
    }

    @Test
    public void theLastLevelEndsWithTheScrollerThenTheMenu() throws Exception {
        phone.cheat("946");
        phone.waitFor("summary", () -> phone.rendererInt("gameState") == 2);
        Thread.sleep(3200);
        phone.press('5');
        phone.waitForMenu(16);
        assertEquals(5, phone.canvasInt("maxLevel"));
        // Finishing on normal unlocks the third difficulty and moves to it.
        assertEquals(2, phone.canvasInt("difficulty"));
        phone.press(Phone.LEFT_SOFT);
        phone.waitForMenu(3);
        // Play, then Select level (the last entry) lists the five levels reached.
        phone.press(Phone.LEFT_SOFT);
        phone.waitForMenu(4);
        phone.press(Phone.UP, Phone.LEFT_SOFT);
        phone.waitForMenu(10);
        assertEquals(5, phone.rendererInt("lineTotal"));
    }

    @Test
    public void thePauseMenuResumesPlay() throws Exception {
        phone.press(Phone.LEFT_SOFT);
        phone.waitForMenu(1);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("playing", () -> phone.canvasInt("screenState") == 5);
    }
}
