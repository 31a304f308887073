package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import scoreserver.ScoreServer;

/** The third program's online menus against the stand-in score server, started in each test. */
public class GameWorldOnlineTest {
    static final String JAD = "src/main/jad/gameworld.jad";

    /**
     * The next start finds no saved name: the last start's MIDlet is ended (it saves its profile
     * then), and the profile record store "a" is deleted, as the memory stores outlive a start.
     */
    @Before
    public void forgetTheName() throws Exception {
        if (Phone.endLastStart()) {
            Thread.sleep(500);
            try {
                RecordStore.deleteRecordStore("a");
            } catch (RecordStoreNotFoundException none) {
                // nothing saved yet
            }
        }
    }

    static String lines(Phone phone) throws Exception {
        return Phone.lines(phone.world("activeMenu"));
    }

    /** An unknown player (32) signs up as "AD" (multi-tap 2, 3), with a password "1" in an SPR build. */
    static void signUp(Phone phone) throws Exception {
        phone.waitForWorld("6/32");
        phone.press(Phone.FIRE);
        phone.waitForWorld("6/33");
        boolean password = phone.worldInt("gameMode") == 2;
        phone.typeNameAD(password, 400);
        // Clear takes the last character of the field being edited (the password, after the
        // name), and the key types it again.
        phone.clearAndRetype(password ? "nameText" : "inputText", password ? "" : "A", password ? '1' : '3');
        phone.press(Phone.LEFT_SOFT);
        phone.waitForWorld("6/37");
        assertTrue(lines(phone), lines(phone).contains("AD"));
        phone.toWorldMainMenu();
    }

    /** The main menu's Online entry (Free play, Campaign, Online) opens the online menu 43. */
    static void toOnlineMenu(Phone phone) throws Exception {
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForWorld("6/43");
    }

    @Test
    public void aNewPlayerSignsUpAndTheNextStartFetchesTheNickname() throws Exception {
        HttpServer server = ScoreServer.start(8080, new String[] {"Game One", "Game Two"});
        try {
            signUp(Phone.startWorldToOnline("memory", JAD));
            // A phone with no saved name: the server knows this user's nickname (31).
            forgetTheName();
            Phone again = Phone.startWorldToOnline("memory", JAD);
            again.waitForWorld("6/31");
            assertTrue(lines(again), lines(again).startsWith("AD|"));
        } finally {
            ScoreServer.stop(server);
        }
    }

    @Test
    public void theRankingsListTheServersScoresBestFirstAndARatingIsSent() throws Exception {
        HttpServer server = ScoreServer.start(8080, new String[] {"Game One", "Game Two"});
        try {
            GameScreenOnlineTest.post(3, "player-one", "REGISTERUSER", 0, "ONE");
            GameScreenOnlineTest.post(3, "u3", "REGISTERUSER", 0, "CAT");
            GameScreenOnlineTest.post(3, "u3", "addHighScore", 100, null);
            GameScreenOnlineTest.post(3, "u2", "REGISTERUSER", 0, "BOB");
            GameScreenOnlineTest.post(3, "u2", "addHighScore", 3000, null);
            Phone phone = Phone.startWorldToOnline("memory", JAD);
            phone.waitForWorld("6/31");
            phone.toWorldMainMenu();
            toOnlineMenu(phone);
            phone.press(Phone.FIRE);
            phone.waitFor("rankings", () -> lines(phone).contains("BOB"));
            assertTrue(lines(phone), lines(phone).startsWith("1. BOB - 3000|2. CAT - 100|"));
            phone.press(Phone.RIGHT_SOFT);
            phone.waitForWorld("6/43");
            // Rate game, then its first row: the server's positive answer shows the choice (39).
            phone.press(Phone.DOWN, Phone.FIRE);
            phone.waitForWorld("6/38");
            phone.press(Phone.FIRE);
            phone.waitForWorld("6/39");
        } finally {
            ScoreServer.stop(server);
        }
    }

    @Test
    public void anSprBuildListsTheRecommendedGamesAndOpensTheLobbyLink() throws Exception {
        HttpServer server = ScoreServer.start(8080, new String[] {"Game One", "Game Two"});
        try {
            Phone phone = Phone.startWorldToOnline("memory", Phone.withOperator(JAD, "SPR"));
            List<String> urls = phone.keepPlatformRequests();
            signUp(phone);
            toOnlineMenu(phone);
            // Rankings, Rate game, Games (the recommended list, 45), Lobby.
            phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
            phone.waitForWorld("6/45");
            assertTrue(lines(phone), lines(phone).contains("Game One"));
            phone.press(Phone.RIGHT_SOFT);
            phone.waitForWorld("6/43");
            phone.press(Phone.UP, Phone.FIRE);
            phone.waitFor("platformRequest", () -> !urls.isEmpty());
            assertEquals(Arrays.asList("http://localhost:8080/lobby/game-three"), urls);
        } finally {
            ScoreServer.stop(server);
        }
    }

    @Test
    public void withoutTheServerTheFailureRepliesShowAndPlayGoesOn() throws Exception {
        // Nothing listens: the nickname fetch fails (36) and the main menu offers no Online entry.
        Phone offline = Phone.startWorldToOnline("memory", JAD);
        offline.waitForWorld("6/36");
        offline.toWorldMainMenu();
        assertTrue(lines(offline), !lines(offline).contains("Online"));

        // The server stops after the sign-up: the rankings request fails to its reply (52).
        HttpServer server = ScoreServer.start(8080, new String[] {"Game One", "Game Two"});
        forgetTheName();
        Phone phone = Phone.startWorldToOnline("memory", JAD);
        signUp(phone);
        ScoreServer.stop(server);
        toOnlineMenu(phone);
        phone.press(Phone.FIRE);
        phone.waitForWorld("6/52");
        assertTrue(lines(phone), lines(phone).startsWith("No reply."));
    }
}
