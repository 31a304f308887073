/*
 * Combines three jobs around one shared set of static fields. It reads bundled resource files: a
 * language table, whole named files, and numbered entries inside chunk files. It talks to a remote
 * score and user service over HTTP POST. It also creates and animates game actors whose
 * per-instance data lives in the int array state. Each network call follows the same order:
 * openConnection, openRequestStream writes the common header, the command and its arguments
 * follow, openResponseStream checks the status and skips the reply header, then closeQuietly
 * releases everything. The static midlet must be set before any request, and world before
 * createState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.midlet.MIDlet;

public class Actor {
    public static final short[] sinTable;
    private static int[] blockBase;
    private static Vector entries;
    private static short[] angleSteps;
    private static Hashtable archiveCache;
    private static Random random;
    private static int frameCount;
    private static char[][] cachedStrings;
    private static char[] charBuffer;
    private static char[][][] glyphs;
    public static short[][] animFrames;
    public static MIDlet midlet;
    public static int[] levelCounters;
    public static String appName;
    public static short[] cellData;
    public static short[] amplitudes;
    /**
     * Static field initializers and the static block run in source order, so this table is read
     * before sinTable below; both come from readShortArray.
     */
    public static short[] secondaryTable = readShortArray(63, "");
    public static GameCanvas world;
    public static int[] posCache;
    /**
     * Slots used here: 0 kind, 2 playback mode, 3/5/7 queued mode, sequence and frame (5 is -1
     * when nothing is queued), 4 current sequence, 6 current frame, 8 start time of the current
     * frame, 9 frame step, 10 nonzero enables advance, 14/15 position, 18 row flag, 21 slot, 22
     * variant, 29/30 side-of-base flag, 87 subtype.
     */
    public int[] state;
    public Object[] objects;

    static {
        sinTable = readShortArray(76, "");
        appName = "";
        frameCount = -1;
    }

    // Parses "?<slot digit><value>?<offset>" into slot | (value + offset) << 16.
    private static int findResource(String line) {
        // Only lines starting with '?' are references; any other text yields -1. A reference needs
        // a second '?' after the digits, because lastIndexOf otherwise finds the leading one and
        // substring(2, 0) throws. Example: "?312?5" gives slot 3 and value 12 + 5 = 17, so the
        // result is 3 | 17 << 16 = 1114115.
        if (line.charAt(0) == '?') {
            int slot = line.charAt(1) - '0';
            int mid = line.lastIndexOf(63);
            int value = Integer.parseInt(line.substring(2, mid));
            if (mid + 1 < line.length()) {
                value += Integer.parseInt(line.substring(mid + 1));
            }
            // The slot is one decimal digit, so it fits the low 16 bits that readResource reads
            // back as the chunk id; value becomes the entry index in the high bits.
            return slot | (value << 16);
        }
        return -1;
    }

    // Opens the response body and skips its header; null unless the server answered 200.
    public static DataInputStream openResponseStream(HttpConnection conn) {
        try {
            int result = 0;
            try {
                // An IOException here leaves result at 0, so a failed status read is treated like
                // any non-200 answer and null is returned.
                result = conn.getResponseCode();
            } catch (IOException e) {
            }
            if (result == 200) {
                InputConnection conx = (InputConnection) conn;
                DataInputStream dataIn = conx.openDataInputStream();
                // The reply starts with a long, an int, a UTF string and an int; their values are
                // discarded, and reading them positions the stream at the payload each caller
                // reads next.
                dataIn.readLong();
                dataIn.readInt();
                dataIn.readUTF();
                dataIn.readInt();
                return dataIn;
            }
            return null;
        } catch (Throwable e2) {
            throw rethrow(e2);
        }
    }

    public static void closeQuietly(DataInputStream in, DataOutputStream out, HttpConnection conn) {
        // Closes output first, then input, then the connection; null arguments are skipped and
        // close failures are ignored, so callers can pass whatever they managed to open before an
        // error.
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e2) {
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e3) {
            }
        }
    }

    public static void loadLanguages() {
        DataInputStream stream = null;
        try {
            DataInputStream dIn = openResource2("/langs.utf8");
            stream = dIn;
            // The leading short is the total char count; the table holds half that many entries,
            // with two chars per entry in charBuffer. Example: 6 gives 3 strings and a 6-char
            // buffer.
            short length = dIn.readShort();
            cachedStrings = new char[length / 2][];
            charBuffer = new char[length];
            for (int i = 0; i < cachedStrings.length; i++) {
                cachedStrings[i] = dIn.readUTF().toCharArray();
                // Each entry is two UTF strings: the first is kept whole, and the first two chars
                // of the second go to charBuffer at i * 2. A second string shorter than two chars
                // makes arraycopy throw; the handler below swallows that and leaves later entries
                // null.
                System.arraycopy(dIn.readUTF().toCharArray(), 0, charBuffer, i * 2, 2);
            }
            dIn.close();
        } catch (Exception e) {
            try {
                // If openResource2 threw, stream is still null; this close then throws and the
                // inner catch absorbs it.
                stream.close();
            } catch (Exception e2) {
            }
        } catch (Throwable th) {
            try {
                stream.close();
            } catch (Exception e3) {
            }
            throw th;
        }
    }

    public static byte[] readNamedBytes(String name) {
        // Stays null when the resource cannot be opened or read, so callers must check the result.
        byte[] retArray = null;
        DataInputStream in = null;
        try {
            DataInputStream dIn = openResource2(name);
            in = dIn;
            retArray = readAll(dIn);
            in.close();
        } catch (Exception e) {
            try {
                in.close();
            } catch (Exception e2) {
            }
        } catch (Throwable th) {
            try {
                in.close();
            } catch (Exception e3) {
            }
            throw th;
        }
        return retArray;
    }

    public static int rateGame(int rating, String name) {
        DataOutputStream dataOut = null;
        HttpConnection conn = null;
        DataInputStream dataIn = null;
        int result;
        try {
            // A non-200 reply makes openResponseStream return null, so the readInt below throws
            // and the Exception handler returns 0 after closing.
            conn = openConnection();
            dataOut = openRequestStream(conn, 1);
            dataOut.writeUTF("RATEGAME");
            dataOut.writeInt(rating);
            // The name is optional: when it is null nothing is written, so the request carries
            // only the rating.
            if (name != null) {
                dataOut.writeUTF(name);
            }
            dataIn = openResponseStream(conn);
            result = dataIn.readInt();
        } catch (Exception e) {
            closeQuietly(dataIn, dataOut, conn);
            return 0;
        } catch (Throwable th) {
            closeQuietly(dataIn, dataOut, conn);
            throw th;
        }
        closeQuietly(dataIn, dataOut, conn);
        return result;
    }

    public static int lookupUserProp(String propName, StringBuffer propValue) {
        DataOutputStream dataOut = null;
        HttpConnection conn = null;
        DataInputStream dataIn = null;
        int result = 0;
        try {
            conn = openConnection();
            dataOut = openRequestStream(conn, 1);
            dataOut.writeUTF("LookupUserProp");
            dataOut.writeUTF(propName);
            dataIn = openResponseStream(conn);
            // If readInt succeeds but readUTF then fails, the catch returns the status already
            // read while propValue stays unchanged.
            result = dataIn.readInt();
            propValue.append(dataIn.readUTF());
        } catch (Exception e) {
            closeQuietly(dataIn, dataOut, conn);
            return result;
        } catch (Throwable th) {
            closeQuietly(dataIn, dataOut, conn);
            throw th;
        }
        closeQuietly(dataIn, dataOut, conn);
        return result;
    }

    public static int registerUser(String username, String password, StringBuffer email) {
        DataOutputStream dataOut = null;
        HttpConnection conn = null;
        DataInputStream dataIn = null;
        int result = 0;
        try {
            conn = openConnection();
            dataOut = openRequestStream(conn, 1);
            dataOut.writeUTF("REGISTERUSER");
            dataOut.writeUTF(username);
            // When password is null no field is sent at all, so the request holds only the
            // username after the command.
            if (password != null) {
                dataOut.writeUTF(password);
            }
            dataIn = openResponseStream(conn);
            result = dataIn.readInt();
            // The reply string is appended after whatever email already holds; the buffer is not
            // cleared first.
            email.append(dataIn.readUTF());
        } catch (Exception e) {
            closeQuietly(dataIn, dataOut, conn);
            return result;
        } catch (Throwable th) {
            closeQuietly(dataIn, dataOut, conn);
            throw th;
        }
        closeQuietly(dataIn, dataOut, conn);
        return result;
    }

    public static int addHighScore(int level, String name, String userId, StringBuffer who) {
        DataInputStream dataIn = null;
        HttpConnection conn = null;
        // -1 is returned for any failure that happens before the status int is read.
        int result = -1;
        DataOutputStream dataOut = null;
        try {
            conn = openConnection();
            dataOut = openRequestStream(conn, 1);
            dataOut.writeUTF("addHighScore");
            dataOut.writeInt(level);
            // Unlike rateGame and registerUser, absent strings are sent as empty, so this request
            // always carries both fields.
            if (name == null) {
                name = "";
            }
            dataOut.writeUTF(name);
            if (userId == null) {
                userId = "";
            }
            dataOut.writeUTF(userId);
            dataIn = openResponseStream(conn);
            result = dataIn.readInt();
            who.append(dataIn.readUTF());
        } catch (Exception e) {
            closeQuietly(dataIn, dataOut, conn);
            return result;
        } catch (Throwable th) {
            closeQuietly(dataIn, dataOut, conn);
            throw th;
        }
        closeQuietly(dataIn, dataOut, conn);
        return result;
    }

    // Returns the open response stream positioned after the status, or null on failure.
    public static DataInputStream openHighScores(int numScores, int gameId, String userId) {
        DataOutputStream dataOut = null;
        DataInputStream dataIn = null;
        HttpConnection conn = null;
        try {
            conn = openConnection();
            dataOut = openRequestStream(conn, 1);
            dataOut.writeUTF("getHighScore");
            dataOut.writeInt(numScores);
            dataOut.writeInt(gameId);
            if (userId == null) {
                userId = "";
            }
            dataOut.writeUTF(userId);
            dataIn = openResponseStream(conn);
            // A negative status means no scores: the stream is closed and null is returned.
            if (dataIn.readInt() < 0) {
                dataIn.close();
                dataIn = null;
            }
        } catch (Exception e) {
            closeQuietly(dataIn, dataOut, conn);
            return null;
        } catch (Throwable th) {
            closeQuietly((DataInputStream) null, dataOut, conn);
            throw th;
        }
        // Only output and connection are closed here; the input stream is returned open, and the
        // caller must close it after reading the scores.
        closeQuietly((DataInputStream) null, dataOut, conn);
        return dataIn;
    }

    public static DataOutputStream openRequestStream(HttpConnection conn, int messageId) {
        String userId;
        try {
            conn.setRequestMethod("POST");
            String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
            if (contentType != null) {
                contentType.trim();
                if ("NONE".equals(contentType)) {
                    contentType = null;
                }
            } else {
                contentType = "*/*";
            }
            if (contentType != null) {
                conn.setRequestProperty("content-type", contentType);
            }
            conn.setRequestProperty("accept", "*/*");
            DataOutputStream dataOut = new DataOutputStream(conn.openOutputStream());
            // The property named by UNITYUSERTAG, or UNITYUSERID when that tag is absent, supplies
            // the user id string written below.
            if (midlet.getAppProperty("UNITYUSERTAG") != null) {
                userId = midlet.getAppProperty("UNITYUSERTAG").trim();
            } else {
                userId = "UNITYUSERID";
            }
            // Header fields go out in a fixed order: int 90001, user id, device id, game id,
            // appName, int 0, message id; each caller's command string follows directly after.
            dataOut.writeInt(90001);
            dataOut.writeUTF(midlet.getAppProperty(userId).trim());
            // The device id is required: a missing or non-numeric value throws and goes to
            // rethrow, while a bad game id only falls back to -1.
            int deviceId = Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim());
            int gameId = -1;
            dataOut.writeInt(deviceId);
            try {
                String raw = midlet.getAppProperty("UNITYGAMEID");
                if (raw != null) {
                    gameId = Integer.parseInt(raw.trim());
                }
            } catch (Exception e) {
                gameId = -1;
            }
            dataOut.writeInt(gameId);
            dataOut.writeUTF(appName);
            dataOut.writeInt(0);
            dataOut.writeInt(messageId);
            return dataOut;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // The low 16 bits name the chunk file, the high 16 bits the entry to read from it.
    private static byte[] readResource(int packed) {
        int chunkId = packed & 0xffff;
        int wantedIdx = packed >>> 16;
        byte[] buf = null;
        DataInputStream stream = null;
        try {
            // The chunk id becomes the file name, so id 3 opens "/3".
            DataInputStream dIn = openResource2(new StringBuffer("/").append(chunkId).append("").toString());
            stream = dIn;
            int curIdx = -1;
            int skip = 0;
            // The file is a run of entries, each an int length followed by that many bytes. The
            // loop reads a length, returns that body if its index matches, and otherwise skips it,
            // repeating skip because it may move fewer bytes than asked. Example: wanted 2 reads
            // and skips entries 0 and 1, then reads entry 2. Running out of entries throws
            // EOFException, and null is returned.
            while (true) {
                if (skip <= 0) {
                    skip = dIn.readInt();
                    if (wantedIdx == ++curIdx) {
                        buf = new byte[skip];
                        dIn.readFully(buf);
                        break;
                    }
                } else {
                    skip = (int) (skip - dIn.skip(skip));
                }
            }
            dIn.close();
        } catch (Exception e) {
            try {
                stream.close();
            } catch (Exception e2) {
            }
        } catch (Throwable th) {
            try {
                stream.close();
            } catch (Exception e3) {
            }
            throw th;
        }
        return buf;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        int read = 0;
        int amount = 0;
        Vector list = new Vector();
        byte[] buf = new byte[1024];
        // Data accumulates in 1024-byte chunks: amount counts bytes in the current chunk, and a
        // full chunk is parked in list and replaced. Reading stops when read returns 0 or -1.
        // Example: 2500 bytes read 1024 at a time leave two parked chunks plus amount 452, giving
        // a 2500-byte result.
        do {
            amount += read;
            if (amount == 1024) {
                list.addElement(buf);
                buf = new byte[1024];
                amount = 0;
            }
            read = in.read(buf, amount, 1024 - amount);
        } while (read > 0);
        int size = list.size();
        byte[] jointArray = new byte[(size * 1024) + amount];
        for (int i = 0; i < size; i++) {
            System.arraycopy(list.elementAt(i), 0, jointArray, i * 1024, 1024);
        }
        if (amount > 0) {
            System.arraycopy(buf, 0, jointArray, size * 1024, amount);
        }
        return jointArray;
    }

    public static Actor createState(int slot, int kind, int variant, int side, int x, int y, short[] array, int index) {
        Actor retActor = null;
        // Kinds 0, 1, 2 and 4 share one constructor and differ only in state[87] (0, 1, 2, 3);
        // their kind is then reset to 0. Kinds 5, 6, 7, 8 and 10 use other constructors, and any
        // other kind returns null.
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 4:
                retActor = new Actor(true);
                switch (kind) {
                    case 1:
                        retActor.state[0] = 0;
                        retActor.state[87] = 1;
                        break;
                    case 2:
                        retActor.state[0] = 0;
                        retActor.state[87] = 2;
                        break;
                    default:
                        retActor.state[0] = 0;
                        retActor.state[87] = 0;
                        break;
                    case 4:
                        retActor.state[0] = 0;
                        retActor.state[87] = 3;
                        break;
                }
                kind = retActor.state[0];
                break;
            case 5:
                retActor = new Actor(true, false, false);
                break;
            case 6:
            case 7:
                retActor = new Actor(true, false);
                break;
            case 8:
                retActor = new Actor(true, false, false, false, false, false, false, false, false);
                break;
            case 10:
                retActor = new Actor(true, false, false, false);
                break;
        }
        if (retActor != null) {
            retActor.state[0] = kind;
            retActor.state[22] = variant;
            // kind is already 0 for the shared group, so those actors all get the row flag of kind
            // 0.
            retActor.state[18] = world.getRowFlag(kind);
            retActor.state[21] = slot;
            retActor.state[14] = x;
            retActor.state[15] = y;
            // Side 0 moves the start left by intToFixed(rollDice(1)), side 1 moves it right by
            // intToFixed(180 + rollDice(0)), and any other side keeps x.
            switch (side) {
                case 0:
                    retActor.state[14] = x - GameCanvas.intToFixed(retActor.rollDice(1));
                    break;
                case 1:
                    retActor.state[14] = x + GameCanvas.intToFixed(180 + retActor.rollDice(0));
                    break;
            }
            retActor.state[29] = 0;
            // state[29] is 1 when the start lies left of world.getBaseX() and 0 otherwise;
            // state[30] starts equal to it.
            if (retActor.state[14] < world.getBaseX()) {
                retActor.state[29] = 1;
            }
            retActor.state[30] = retActor.state[29];
            // These run last, after kind, slot and position are stored in state.
            retActor.loadBuffer(true, array, index);
            retActor.computeDistance(0, 0);
        }
        return retActor;
    }

    // Steps the current sequence forward for every frame whose time has elapsed.
    public boolean advance() {
        boolean result = false;
        // Only actors with state[10] nonzero animate; all others return false.
        if (this.state[10] != 0) {
            // The canvas scrollSpeed value serves as the current time and is compared with
            // state[8], the time the current frame began.
            int delay = ((GameCanvas) AppHolder.getCanvas()).scrollSpeed;
            int length = getChild().getAttribute(this.state[4]);
            int nextFrame = this.state[6];
            while (true) {
                // Each frame's stored duration is scaled to 80%, so 50 becomes 40. A zero duration
                // holds the frame indefinitely.
                int duration = (getChild().getTile(this.state[4], nextFrame, 1) * 80) / 100;
                if (duration == 0) {
                    break;
                }
                int endTime = this.state[8] + duration;
                // Frames are consumed while their end time has passed, and state[8] advances by
                // the duration rather than jumping to now, so a late call can step several frames.
                // Example: start 100, now 190, durations 40: frames end at 140 and 180, both pass,
                // and 220 does not, so two steps are taken.
                if (endTime - delay > 0) {
                    break;
                }
                // Reset on every step, so the returned value tells only whether the last consumed
                // step reached an end.
                result = false;
                nextFrame += this.state[9];
                // state[2] selects the mode. Mode 0 plays forward once and holds the last frame; 1
                // loops forward; 2 bounces by flipping state[9]. Mode 3 plays backward once and
                // holds frame 0; 4 loops backward. Modes 0 and 3 also call setActive(true), and
                // any other mode flags an end on every step.
                switch (this.state[2]) {
                    case 0:
                        if (nextFrame >= length) {
                            nextFrame = length - 1;
                            result = true;
                            setActive(true);
                        }
                        break;
                    case 1:
                        if (nextFrame >= length) {
                            nextFrame = 0;
                            result = true;
                        }
                        break;
                    case 2:
                        if (nextFrame <= 0) {
                            this.state[9] = 1;
                            nextFrame = 0;
                            result = true;
                        } else if (nextFrame >= length - 1) {
                            this.state[9] = -1;
                            nextFrame = length - 1;
                            result = true;
                        }
                        break;
                    case 3:
                        if (nextFrame < 0) {
                            nextFrame = 0;
                            result = true;
                            setActive(true);
                        }
                        break;
                    case 4:
                        if (nextFrame < 0) {
                            nextFrame = length - 1;
                            result = true;
                        }
                        break;
                    default:
                        result = true;
                        break;
                }
                // A queued sequence in state[5] starts as soon as the current one reaches an end,
                // and its timing begins afresh from now rather than carrying over leftover time.
                if (result && this.state[5] != -1) {
                    setSequence(this.state[5], this.state[3], this.state[7], true);
                    return result;
                }
                this.state[8] = endTime;
            }
            // The frame index and its tile are written once after the loop, not on each step.
            this.state[6] = nextFrame;
            setIndex(getChild().getTileAt(this.state[4], nextFrame));
            return result;
        }
        return false;
    }

    // Starts the sequence now, or queues it to follow the current one.
    public void setSequence(int cols, int flags, int frame, boolean useCost) {
        // A negative sequence id is ignored entirely.
        if (cols >= 0) {
            setActive(false);
            int attr = getChild().getAttribute(cols);
            // The frame wraps modulo the sequence length, so frame 7 in a 5-frame sequence starts
            // at 2; a zero length would throw ArithmeticException.
            int index = frame % attr;
            // With useCost false nothing visible changes now: sequence, mode and frame wait in
            // state[5], [3] and [7] until advance reaches an end.
            if (!useCost) {
                this.state[5] = cols;
                this.state[3] = flags;
                this.state[7] = index;
                return;
            }
            this.state[5] = -1;
            this.state[4] = cols;
            this.state[6] = index;
            // Starting now clears the queue and stamps the start time, so advance measures the
            // first frame from this moment.
            this.state[8] = ((GameCanvas) AppHolder.getCanvas()).scrollSpeed;
            this.state[2] = flags;
            // Modes 0 to 2 step forward and 3 and 4 step backward; any other mode steps 0, so the
            // frame never moves.
            switch (flags) {
                case 0:
                case 1:
                case 2:
                    this.state[9] = 1;
                    break;
                case 3:
                case 4:
                    this.state[9] = -1;
                    break;
                default:
                    this.state[9] = 0;
                    break;
            }
            setIndex(getChild().getTileAt(this.state[4], index));
        }
    }

}
