// Stand-in for the game's online score server, written for this project (the real service cannot
// be had). It speaks the protocol that the client code (AnimatedSprite openRequest/openResponse and
// the command methods, TaskQueue) writes and reads, and keeps everything in memory.
package scoreserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer implements HttpHandler {
    /** First int of every request body (openRequest). */
    public static final int MAGIC = 90001;

    private final String[] games;
    /** user id -> registered name, user id -> password (null when none was sent) */
    private final Map<String, String> names = new HashMap<String, String>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** "gameId/userId" -> rating; "gameId/userId" -> comment */
    private final Map<String, Integer> ratings = new HashMap<String, Integer>();
    private final Map<String, String> comments = new HashMap<String, String>();
    /** "gameId/board name" -> entries, best first; one entry per user, keeping the best score */
    private final Map<String, List<Entry>> boards = new HashMap<String, List<Entry>>();

    private static final class Entry {
        String userId, name, text;
        int score;
    }

    private ScoreServer(String[] games) {
        this.games = games == null ? new String[0] : (String[]) games.clone();
    }

    public static HttpServer start(int port, String[] games) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new ScoreServer(games));
        server.start();
        return server;
    }

    public static void stop(HttpServer server) {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String[] games = new String[Math.max(0, args.length - 1)];
        System.arraycopy(args, Math.min(1, args.length), games, 0, games.length);
        HttpServer server = start(port, games);
        System.out.println("ScoreServer listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            reply = answer(readAll(exchange.getRequestBody()));
        } catch (IOException e) {   // a body too short for what its command needs
            reply = null;
        }
        // Anything but 200 makes openResponse return null, which every client command treats as
        // a failure.
        if (reply == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream os = exchange.getResponseBody();
            os.write(reply);
            os.close();
        }
        exchange.close();
    }

    private synchronized byte[] answer(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        // Header, in the order openRequest writes it.
        if (in.readInt() != MAGIC) {
            return null;
        }
        String userId = in.readUTF();
        in.readInt();                       // device id
        int gameId = in.readInt();
        in.readUTF();                       // label: the game's language code (UNITYLANGUAGE)
        in.readInt();                       // always 0
        int requestType = in.readInt();
        String command = in.readUTF();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // openResponse skips long, int, UTF, int before the command's own reply.
        out.writeLong(System.currentTimeMillis());
        out.writeInt(MAGIC);
        out.writeUTF(command);
        out.writeInt(requestType);

        if ("LookupUserProp".equals(command)) {
            // read by lookupUserProp: int status (> 0 ok for TaskQueue), UTF text
            String key = in.readUTF();
            String name = names.get(userId);
            if (!"nickname".equals(key)) {
                out.writeInt(-1);
                out.writeUTF("Unknown property " + key);
            } else if (name == null) {
                // -40: no account yet; the game then offers to sign up (menu 32), while any other
                // failure sends it offline (GameWorld.12 onDialogResult).
                out.writeInt(-40);
                out.writeUTF("No nickname registered");
            } else {
                out.writeInt(1);
                out.writeUTF(name);
            }
        } else if ("REGISTERUSER".equals(command)) {
            // read by registerUser: int status (> 0 ok), UTF text; the password is optional
            String name = in.readUTF().trim();
            String password = in.available() > 0 ? in.readUTF() : null;
            String owner = ownerOf(name);
            if (name.length() == 0) {
                out.writeInt(-1);
                out.writeUTF("The name is empty");
            } else if (owner != null && !owner.equals(userId)) {
                out.writeInt(-1);
                out.writeUTF("The name " + name + " is already taken");
            } else {
                names.put(userId, name);
                passwords.put(userId, password);
                out.writeInt(1);
                out.writeUTF("Registered as " + name);
            }
        } else if ("RATEGAME".equals(command)) {
            // read by rateGame: int status (> 0 ok)
            int rating = in.readInt();
            String comment = in.available() > 0 ? in.readUTF() : null;
            ratings.put(gameId + "/" + userId, Integer.valueOf(rating));
            comments.put(gameId + "/" + userId, comment);
            out.writeInt(1);
        } else if ("addHighScore".equals(command)) {
            // read by addHighScore: int status (>= 0 ok, here the rank), UTF text
            int score = in.readInt();
            String board = in.readUTF();
            String text = in.readUTF();
            if (score < 0) {
                out.writeInt(-1);
                out.writeUTF("Negative score " + score);
            } else {
                List<Entry> list = board(gameId, board);
                Entry e = find(list, userId);
                if (e == null) {
                    e = new Entry();
                    e.userId = userId;
                    e.score = score;
                    list.add(e);
                }
                String name = names.get(userId);
                e.name = name != null ? name : text.length() > 0 ? text : userId;
                if (score >= e.score) {
                    e.score = score;
                    e.text = text;
                }
                // highest first; the sort is stable, so equal scores keep the order reached
                Collections.sort(list, (a, b) -> Integer.compare(b.score, a.score));
                int rank = list.indexOf(e) + 1;
                out.writeInt(rank);
                out.writeUTF(e.name + ": best " + e.score + ", rank " + rank + " of " + list.size());
            }
        } else if ("getHighScore".equals(command)) {
            // getHighScores checks int status >= 0, then readEntries reads UTF, int, int (kept,
            // shown when not 0), int, int count, count x (int state, UTF name, int value, UTF text)
            int boardNo = in.readInt();
            int count = in.readInt();
            String board = in.readUTF();
            List<Entry> list = board(gameId, board);
            Entry mine = find(list, userId);
            int n = Math.max(0, Math.min(count, list.size()));
            out.writeInt(n);
            out.writeUTF(board);
            out.writeInt(boardNo);
            out.writeInt(mine == null ? 0 : list.indexOf(mine) + 1);
            out.writeInt(list.size());
            out.writeInt(n);
            for (int i = 0; i < n; i++) {
                Entry e = list.get(i);
                // GameScreen shows the state field (the first int), GameWorld the value field (the
                // third): both carry the score.
                String name = names.get(e.userId);
                out.writeInt(e.score);
                out.writeUTF(name != null ? name : e.name);
                out.writeInt(e.score);
                out.writeUTF(e.text);
            }
        } else if ("M7RecommendGame".equals(command)) {
            // read by TaskQueue: int status (> 0 ok), then int n and n x UTF
            List<String> list = new ArrayList<String>();
            for (String game : games) {
                list.add(game);
            }
            out.writeInt(list.isEmpty() ? 0 : 1);
            if (!list.isEmpty()) {
                out.writeInt(list.size());
                for (String game : list) {
                    out.writeUTF(game);
                }
            }
        } else {
            return null;
        }
        out.flush();
        return bytes.toByteArray();
    }

    private String ownerOf(String name) {
        for (Map.Entry<String, String> e : names.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) {
                return e.getKey();
            }
        }
        return null;
    }

    private List<Entry> board(int gameId, String name) {
        return boards.computeIfAbsent(gameId + "/" + name, k -> new ArrayList<Entry>());
    }

    private static Entry find(List<Entry> list, String userId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).userId.equals(userId)) {
                return list.get(i);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
