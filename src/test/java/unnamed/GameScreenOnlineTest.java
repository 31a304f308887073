package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import scoreserver.ScoreServer;

/** The second program's online menus against the stand-in score server, started in each test. */
public class GameScreenOnlineTest {
    static final String JAD = "src/main/jad/gamescreen.jad";

    /** Starts the second program with the given descriptor, through the language and sound questions. */
    static Phone startOnline(String jad) throws Exception {
        Phone phone = Phone.start("com.ixtatec.game.metalslug4.MetalSlugMidlet", "memory", jad);
        phone.startUp();
        return phone;
    }

    /** A player with no saved name: a first start to the main menu, then the name cleared and a new start. */
    static Phone asNewPlayer(String jad) throws Exception {
        Phone first = startOnline(jad);
        first.fromOnlineToMainMenu();
        return newPlayer(first, jad);
    }

    /** From the main menu (Play, Missions, Online) to the online menu 43. */
    static void toOnlineMenu(Phone phone) throws Exception {
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForPanel(43);
    }

    /** The record store outlives a run: "#3000" clears the saved name, then exit and start again as a new player. */
    static Phone newPlayer(Phone phone, String jad) throws Exception {
        phone.press('#', '3', '0', '0', '0');
        // getName turns the cleared (null) name into an empty one.
        phone.waitFor("name cleared", () -> phone.screen("bossChars") == null || ((char[]) phone.screen("bossChars")).length == 0);
        phone.exitScreen();
        return startOnline(jad);
    }

    /** Unknown player (32): sign up as "AD" (multi-tap 2, 3), with a password "1" when SPR asks one; then to the main menu. */
    static void signUp(Phone phone) throws Exception {
        phone.waitForPanel(32);
        phone.press(Phone.FIRE);
        phone.waitForPanel(33);
        phone.typeNameAD(phone.screenInt("inputMode") == 2, 150);
        phone.press(Phone.LEFT_SOFT);
        phone.waitForPanel(37);
        phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        phone.waitForPanel(5);
        phone.press(Phone.FIRE);
        phone.waitForPanel(6);
    }

    @Test
    public void aNewPlayerSignsUpAndTheNextStartFetchesTheNicknameFromTheServer() throws Exception {
        HttpServer server = ScoreServer.start(8080, new String[] {"Game One", "Game Two"});
        try {
            Phone phone = asNewPlayer(JAD);
            // The server knows no nickname for this user (-40): sign up.
            signUp(phone);
            assertEquals("AD", new String((char[]) phone.screen("bossChars")));
            assertTrue(phone.panelLines(), phone.panelLines().contains("|Online|"));
            // Forget the name on the phone: the next start fetches it from the server into 31.
            Phone again = newPlayer(phone, JAD);
            again.waitForPanel(31);
            assertTrue(again.panelLines(), again.panelLines().startsWith("AD|") && again.panelLines().contains("|Welcome|"));
            assertEquals("AD", new String((char[]) again.screen("bossChars")));
        } finally {
            ScoreServer.stop(server);
        }
    }

    @Test
    public void ratingTheGameIsSentAndConfirmed() throws Exception {
        HttpServer server = ScoreServer.start(8080, new String[] {"Game One", "Game Two"});
        try {
            Phone phone = asNewPlayer(JAD);
            signUp(phone);
            // Online; then its second entry (38), then the second rating.
            toOnlineMenu(phone);
            phone.press(Phone.DOWN, Phone.FIRE);
            phone.waitForPanel(38);
            phone.press(Phone.DOWN, Phone.FIRE);
            // The server answered RATEGAME with a positive status: 39 shows the choice.
            phone.waitForPanel(39);
            assertTrue(phone.panelLines(), phone.panelLines().contains("Rating 9"));
            phone.press(Phone.FIRE);
            phone.waitForPanel(43);
        } finally {
            ScoreServer.stop(server);
        }
    }

    @Test
    public void theRecommendedGamesListShowsTheServersList() throws Exception {
        HttpServer server = ScoreServer.start(8080, new String[] {"Game One", "Game Two"});
        try {
            String jad = Phone.withOperator(JAD, "SPR");
            Phone phone = asNewPlayer(jad);
            signUp(phone);
            toOnlineMenu(phone);
            // Rankings, Rate game, Tips (entry 3).
            phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
            phone.waitForPanel(45);
            assertTrue(phone.panelLines(), phone.panelLines().contains("Game One,Game Two"));
        } finally {
            ScoreServer.stop(server);
        }
    }

    @Test
    public void theLobbyLinkIsOpenedThroughPlatformRequest() throws Exception {
        HttpServer server = ScoreServer.start(8080, new String[] {"Game One", "Game Two"});
        try {
            String jad = Phone.withOperator(JAD, "SPR");
            Phone phone = asNewPlayer(jad);
            List<String> urls = phone.keepPlatformRequests();
            signUp(phone);
            toOnlineMenu(phone);
            // The last entry (2): PCS-Game-Lobby-URI + PCS-Game-Main; openUrl then ends the game.
            phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
            phone.waitFor("platformRequest", () -> !urls.isEmpty());
            assertEquals(Arrays.asList("http://localhost:8080/lobby/game-two"), urls);
        } finally {
            ScoreServer.stop(server);
        }
    }

    @Test
    public void withTheServerStoppedTheFailureScreensShowAndTheMainMenuStaysReachable() throws Exception {
        // Nothing listens: the nickname fetch fails (status 0), 36 shows, and the game goes on offline.
        Phone phone = asNewPlayer(JAD);
        phone.waitForPanel(36);
        assertTrue(phone.panelLines(), phone.panelLines().contains("No connection.|Online|"));
        phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        phone.waitForPanel(5);
        phone.press(Phone.FIRE);
        phone.waitForPanel(6);
        assertTrue(phone.panelLines(), !phone.panelLines().contains("|Online|"));
        phone.exitScreen();

        // The server runs for the nickname fetch, then stops: sign-up, tips and rating fail to their own screens.
        HttpServer server = ScoreServer.start(8080, new String[] {"Game One", "Game Two"});
        Phone spr = startOnline(Phone.withOperator(JAD, "SPR"));
        // No saved name (cleared above): the fetch reaches the server, which knows no nickname.
        spr.waitForPanel(32);
        ScoreServer.stop(server);
        spr.press(Phone.FIRE);
        spr.waitForPanel(33);
        spr.typeNameAD(true, 150);
        spr.press(Phone.LEFT_SOFT);
        spr.waitForPanel(35);
        spr.press(Phone.FIRE, Phone.LEFT_SOFT);
        spr.waitForPanel(5);
        spr.press(Phone.FIRE);
        spr.waitForPanel(6);
        toOnlineMenu(spr);
        spr.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        spr.waitForPanel(46);
        assertTrue(spr.panelLines(), spr.panelLines().contains("No reply. Tips not loaded.|Online|"));
        spr.press(Phone.FIRE);
        spr.waitForPanel(43);
        spr.press(Phone.DOWN, Phone.FIRE);
        spr.waitForPanel(38);
        spr.press(Phone.FIRE);
        spr.waitForPanel(41);
        assertTrue(spr.panelLines(), spr.panelLines().contains("No reply. Rating not sent.|Online|"));
        spr.press(Phone.FIRE);
        spr.waitForPanel(43);
        spr.press(Phone.RIGHT_SOFT);
        spr.waitForPanel(6);
    }

    /** One request of the given game to the stand-in in the client's own format (AnimatedSprite.openRequest), the reply after the skipped header. */
    static DataInputStream post(int game, String user, String command, int score, String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(90001); out.writeUTF(user); out.writeInt(1); out.writeInt(game); out.writeUTF("");
        out.writeInt(0); out.writeInt(1); out.writeUTF(command);
        if (command.equals("REGISTERUSER")) { out.writeUTF(name); } else { out.writeInt(score); out.writeUTF(""); out.writeUTF(""); }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/").openConnection();
        c.setRequestMethod("POST"); c.setDoOutput(true);
        c.getOutputStream().write(bytes.toByteArray()); c.getOutputStream().close();
        assertEquals(200, c.getResponseCode());
        DataInputStream in = new DataInputStream(c.getInputStream());
        in.readLong(); in.readInt(); in.readUTF(); in.readInt();
        return in;
    }

    @Test
    public void theOnlineRankingsListTheScoresOnTheServerBestFirst() throws Exception {
        HttpServer server = ScoreServer.start(8080, new String[]{"Game One", "Game Two"});
        try {
            // This player's nickname, and two other players' scores submitted before.
            post(2, "player-one", "REGISTERUSER", 0, "ONE");
            post(2, "u3", "REGISTERUSER", 0, "CAT");
            post(2, "u3", "addHighScore", 100, null);
            post(2, "u2", "REGISTERUSER", 0, "BOB");
            post(2, "u2", "addHighScore", 3000, null);
            // The nickname fetched from the server (menu 31), then the main menu.
            Phone phone = asNewPlayer(JAD);
            phone.waitForPanel(31);
            phone.fromOnlineToMainMenu();
            // Online; its first entry sends any pending score and loads the rankings.
            toOnlineMenu(phone);
            phone.press(Phone.FIRE);
            phone.waitForPanel(42);
            assertTrue(phone.panelLines(), phone.panelLines().startsWith("1. BOB - 3000|2. CAT - 100|Scores|"));
        } finally {
            ScoreServer.stop(server);
        }
    }
}
