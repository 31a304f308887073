/*
 * Drives MainMidlet under MicroEmulator with key events, from a main menu that @Before reaches
 * anew for each test on a "memory" record store. The tests check GameCanvas's static fields, and
 * for options the saved record too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** MainMidlet through MicroEmulator: its menus, driven by key events. */
public class MainMidletTest {
    private Phone phone;

    @Before
    public void startToMainMenu() throws Exception {
        phone = Phone.start("com.ixtatec.game.metalslug4.MainMidlet");
        phone.toMainMenu();
    }

    @Test
    public void optionsChangeDifficultyAndSaveIt() throws Exception {
        assertEquals(1, phone.canvasInt("difficulty"));
        // Down, then left soft, opens Options (menu 5); its first entry turns the default
        // difficulty 1 into 0.
        phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        phone.waitForMenu(5);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("difficulty easy", () -> phone.canvasInt("difficulty") == 0);

        // The record: language byte, sound flag, then difficulty.
        RecordStore store = RecordStore.openRecordStore("MetalSlug3", false);
        // Opened without creating it, so a MIDlet that never saved makes openRecordStore throw and
        // the test fail.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(1, record.readByte());
        assertFalse(record.readBoolean());
        assertEquals(0, record.readInt());
    }

    @Test
    public void newGameAsksBeforeReplacingTheSave() throws Exception {
        phone.press(Phone.LEFT_SOFT);
        phone.waitForMenu(4);
        phone.press(Phone.LEFT_SOFT);
        // Menu 8 is the question before replacing the save; yes starts loading (screenState 4) at
        // level 1.
        phone.waitForMenu(8);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("level loading", () -> phone.canvasInt("screenState") == 4);
        assertEquals(1, phone.canvasInt("level"));
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        phone.exit();
        // Phone.exit has already waited for the destroyed context; exitRequested and a null
        // hudState are what that shutdown leaves.
        assertTrue((Boolean) phone.get("unnamed.GameCanvas", "exitRequested"));
        assertNull(phone.get("unnamed.GameCanvas", "hudState"));
    }
}
