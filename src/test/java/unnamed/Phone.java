package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Runs one MIDlet in MicroEmulator without a window, sends it key events and reads the game's own
 * static state, which lives in the classes that the emulator's MIDlet class loader made.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    static Phone start(String midletClass) throws Exception {
        return start(midletClass, "memory");
    }

    /**
     * A "file" record store lives under user.home, which the caller points at a folder of its
     * own; "memory" ends with the emulator.
     */
    static Phone start(String midletClass, String recordStore) throws Exception {
        return start(midletClass, recordStore, "src/main/jad/suite.jad");
    }

    static Phone start(String midletClass, String recordStore, String jad) throws Exception {
        System.setProperty("java.awt.headless", "true");
        endLastStart();
        Headless.main(new String[] {"--rms", recordStore, midletClass, "--propertiesjad", jad});
        MIDlet midlet = (MIDlet) MIDletBridge.getCurrentMIDlet();
        assertTrue("started " + midlet, midlet.getClass().getName().equals(midletClass));
        return new Phone(midlet);
    }

    /**
     * The last start's MIDlet is ended, unless it ended itself, as a phone runs one at a time: its
     * game loop stops taking the machine's time. Returns false when nothing was started yet.
     */
    static boolean endLastStart() throws Exception {
        MIDlet last = (MIDlet) MIDletBridge.getCurrentMIDlet();
        if (last != null && MIDletBridge.getMIDletContext(last) != null) {
            MIDletBridge.getMIDletAccess(last).destroyApp(true);
        }
        return last != null;
    }

    /** The second program: the BaseMidlet subclass with its own descriptor. */
    static Phone startScreen(String recordStore) throws Exception {
        return start("com.ixtatec.game.metalslug4.MetalSlugMidlet", recordStore, "src/main/jad/gamescreen.jad");
    }

    /** A field of the GameScreen instance that BaseMidlet shows. */
    Object screen(String name) throws Exception {
        Object screen = get("unnamed.BaseMidlet", "screen");
        Class<?> c = screen.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    int screenInt(String name) throws Exception {
        return ((Number) screen(name)).intValue();
    }

    /** Calls a method of the GameScreen instance that BaseMidlet shows. */
    Object callScreen(String name, Object... args) throws Exception {
        Object screen = get("unnamed.BaseMidlet", "screen");
        for (Method m : screen.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // A method handle: Method.invoke, called often, would define its accessor class in
                // the MIDlet's class loader, which refuses it.
                try {
                    return MethodHandles.lookup().unreflect(m).bindTo(screen).invokeWithArguments(args);
                } catch (Throwable t) {
                    throw new AssertionError(name, t);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    interface Step {
        void run() throws Exception;
    }

    /** The step runs between two of GameScreen's frames: its loop waits for bufferLock at the top of the next one. */
    void betweenFrames(Step step) throws Exception {
        Thread loop = (Thread) screen("gameThread");
        synchronized (screen("bufferLock")) {
            waitFor("the game loop waiting", () -> loop.getState() == Thread.State.BLOCKED
                    && loop.getStackTrace()[0].getMethodName().equals("run"));
            step.run();
        }
    }

    /** The lines of the panel GameScreen shows: its entries, then its title. */
    String panelLines() throws Exception {
        return lines(screen("currentPanel"));
    }

    /** The lines that a menu sprite (AnimatedSprite or GameActor) holds in its slots. */
    static String lines(Object menu) throws Exception {
        StringBuilder lines = new StringBuilder();
        for (Object slot : (Object[]) field(menu, "slots")) {
            if (slot instanceof char[][][]) {
                for (char[][] block : (char[][][]) slot) {
                    for (int i = 0; block != null && i < block.length; i++) {
                        lines.append(block[i]).append('|');
                    }
                }
            } else if (slot instanceof char[][]) {
                for (char[] line : (char[][]) slot) {
                    lines.append(line).append('|');
                }
            }
        }
        return lines.toString();
    }

    /** GameScreen shows the given menu panel and takes keys there. */
    void waitForPanel(int id) throws Exception {
        try {
            waitFor("panel " + id, () -> screenInt("actionCode") == id && screenInt("menuTime") > 200);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (on panel " + screenInt("actionCode") + ")");
        }
    }

    /**
     * From start-up: the first language (asked until one is saved), no sound, through the online
     * start, past the timed splash panel to the main menu.
     */
    void toScreenMainMenu() throws Exception {
        startUp();
        fromOnlineToMainMenu();
    }

    /** The first language (asked until one is saved), then no sound: the nickname fetch starts. */
    void startUp() throws Exception {
        waitFor("language or sound", () -> (screenInt("actionCode") == 0 || screenInt("actionCode") == 1)
                && screenInt("menuTime") > 200);
        if (screenInt("actionCode") == 0) {
            press(FIRE);
            waitForPanel(1);
        }
        press(FIRE);
    }

    /** From 31 (saved or fetched name), 32 (no account: play offline) or 36 (no server) to the main menu. */
    void fromOnlineToMainMenu() throws Exception {
        waitFor("31, 32 or 36", () -> screenInt("menuTime") > 200 && (screenInt("actionCode") == 31
                || screenInt("actionCode") == 32 || screenInt("actionCode") == 36));
        int panel = screenInt("actionCode");
        if (panel == 32) {
            press(DOWN, FIRE);
        } else if (panel == 31) {
            press(FIRE);
        } else {
            press(FIRE, LEFT_SOFT);
        }
        waitForPanel(5);
        press(FIRE);
        waitForPanel(6);
    }

    /** A copy of the descriptor with another OPERATORCOMMUNITY, such as "SPR" (the build with passwords and the lobby link). */
    static String withOperator(String jad, String operator) throws Exception {
        Path copy = Files.createTempFile("operator", ".jad");
        Files.write(copy, new String(Files.readAllBytes(Paths.get(jad)), "UTF-8")
                .replace("OPERATORCOMMUNITY: IPC", "OPERATORCOMMUNITY: " + operator).getBytes("UTF-8"));
        return copy.toString();
    }

    /** From now on, the MIDlet's platformRequest calls are kept in the list returned, not made. */
    List<String> keepPlatformRequests() {
        List<String> urls = new ArrayList<String>();
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        urls.add((String) args[0]);
                        return false;
                    }
                    return method.invoke(emulator, args);
                }));
        return urls;
    }

    /**
     * A name entry: "AD" by multi-tap (2, then 3), and "1" on the password row below when there is
     * one; each key held for the given time (GameWorld reads its keys once a 160 ms frame).
     */
    void typeNameAD(boolean password, int millis) throws Exception {
        for (int key : password ? new int[] {'2', '3', DOWN, '1'} : new int[] {'2', '3'}) {
            // The password row takes a digit in the frame that sees it held, so that one is held
            // over a whole frame; then past the letter's multi-tap time and a new row's first frame.
            hold(key, key == '1' ? 400 : millis);
            Thread.sleep(1200);
        }
    }

    /**
     * GameWorld's clear soft key takes the last character of the field being edited, which then
     * holds left; the key (held past the entry's first frame) types it again.
     */
    void clearAndRetype(String field, String left, int key) throws Exception {
        press(RIGHT_SOFT);
        waitFor("cleared", () -> new String((char[]) world(field)).equals(left));
        Thread.sleep(500);
        hold(key, 400);
        Thread.sleep(1200);
    }

    /** A field of the GameWorld instance that Engine shows. */
    Object world(String name) throws Exception {
        return field(get("unnamed.Engine", "world"), name);
    }

    int worldInt(String name) throws Exception {
        return ((Number) world(name)).intValue();
    }

    /** The screen on top of GameWorld's stack and the menu state it shows, as "6/1". */
    String worldState() throws Exception {
        return ((int[]) world("dropChances"))[worldInt("stackTop")] + "/" + world("lastKey");
    }

    /** GameWorld shows the state, past the first frame, in which its menus ignore keys. */
    void waitForWorld(String state) throws Exception {
        try {
            waitFor(state, () -> worldState().equals(state) && (Long) world("elapsedMs") > 200);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (on " + worldState() + ")");
        }
    }

    /** The third program from start-up through the sound question, to the online start. */
    static Phone startWorldToOnline(String recordStore, String jad) throws Exception {
        Phone phone = start("unnamed.Engine", recordStore, jad);
        phone.waitForWorld("6/1");
        phone.press(FIRE);
        return phone;
    }

    /** The third program from start-up to the main menu: {@link #startWorldToOnline}, then {@link #toWorldMainMenu}. */
    static Phone startWorld(String recordStore, String jad) throws Exception {
        Phone phone = startWorldToOnline(recordStore, jad);
        phone.toWorldMainMenu();
        return phone;
    }

    /**
     * From the online start (a known name's welcome 31, play offline on 32, no server on 36, a new
     * account on 37) through the timed pages to GameWorld's main menu.
     */
    void toWorldMainMenu() throws Exception {
        waitFor("main menu", () -> {
            String state = worldState();
            if (!state.equals("6/6") && !state.equals("6/30") && (Long) world("elapsedMs") > 200) {
                if (state.equals("6/32")) {
                    press(DOWN, FIRE);
                } else {
                    press(state.matches("6/3[167]") ? LEFT_SOFT : FIRE);
                }
            }
            return state.equals("6/6");
        });
        waitForWorld("6/6");
    }

    static Phone startWorld(String recordStore) throws Exception {
        return startWorld(recordStore, "src/main/jad/gameworld.jad");
    }

    Object get(String className, String field) throws Exception {
        Field f = midlet.getClass().getClassLoader().loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object field(Object object, String name) throws Exception {
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
    }

    static void set(Object object, String name, Object value) throws Exception {
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(object, value);
    }

    /** The emulator has dropped the MIDlet's context, as it does once the MIDlet is destroyed. */
    boolean destroyed() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** From the main menu: Exit, then yes. */
    void exit() throws Exception {
        press(RIGHT_SOFT);
        waitForMenu(7);
        press(LEFT_SOFT);
        waitFor("destroyed", this::destroyed);
    }

    /** The second program, from its main menu: the exit question (20), then yes. */
    void exitScreen() throws Exception {
        press(RIGHT_SOFT);
        waitForPanel(20);
        press(LEFT_SOFT);
        waitFor("destroyed", this::destroyed);
    }

    /** The third program, from its main menu: Exit (the last entry, up wraps to it), then yes. */
    void exitWorld() throws Exception {
        press(UP, FIRE);
        waitForWorld("6/20");
        press(LEFT_SOFT);
        waitFor("destroyed", this::destroyed);
    }

    int canvasInt(String field) throws Exception {
        return ((Number) get("unnamed.GameCanvas", field)).intValue();
    }

    int rendererInt(String field) throws Exception {
        return ((Number) get("unnamed.BoardRenderer", field)).intValue();
    }

    /** Presses and releases keys on the current screen, as the phone's keypad does. */
    void press(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            hold(keyCode, 150);
        }
    }

    void hold(int keyCode, int millis) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(millis);
        display.keyReleased(keyCode);
        Thread.sleep(150);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    void waitFor(String what, Check check) throws Exception {
        waitFor(what, 20000, check);
    }

    void waitFor(String what, int millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** On screen 3, the menu screens, showing the given menu. */
    void waitForMenu(int screenId) throws Exception {
        waitFor("menu " + screenId, () -> canvasInt("screenState") == 3 && rendererInt("screenId") == screenId
                && !(Boolean) get("unnamed.BoardRenderer", "bossDefeated"));
    }

    int playerX() throws Exception {
        return (Integer) field(get("unnamed.BoardRenderer", "player"), "posX");
    }

    /** From the main menu, Play, New game, yes to replacing the save, into level 1. */
    void newGame() throws Exception {
        press(LEFT_SOFT);
        waitForMenu(4);
        press(LEFT_SOFT);
        waitForMenu(8);
        press(LEFT_SOFT);
        waitFor("play", () -> canvasInt("screenState") == 5 && rendererInt("gameState") == 0);
    }

    /** A cheat code: the '*' key (action 10), then its digits. */
    void cheat(String digits) throws Exception {
        press('*');
        for (char digit : digits.toCharArray()) {
            press(digit);
        }
    }

    /** Clears the level with its cheat code, then leaves its summary for the next level. */
    void clearLevel() throws Exception {
        int next = canvasInt("level") + 1;
        cheat("3585");
        waitFor("summary", () -> rendererInt("gameState") == 2);
        // The summary takes the key once it has been shown for 3 s.
        Thread.sleep(3200);
        press('5');
        waitFor("next level", () -> canvasInt("screenState") == 5 && canvasInt("level") == next);
    }

    /** From play: pause, Quit (the pause menu's last entry), yes, to the main menu. */
    void quitToMainMenu() throws Exception {
        press(LEFT_SOFT);
        waitForMenu(1);
        press(UP, LEFT_SOFT);
        waitForMenu(21);
        press(LEFT_SOFT);
        waitForMenu(3);
    }

    /** From start-up through the sound prompt (answered no) and the splash to the main menu. */
    void toMainMenu() throws Exception {
        waitForMenu(19);
        press(RIGHT_SOFT);
        waitFor("splash", () -> canvasInt("screenState") == 2);
        press('5');
        waitForMenu(3);
    }
}
