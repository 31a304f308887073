/*
 * Combines one kind of game entity with a small client for an HTTP score service and helpers for
 * reading packed resources. As an entity, setup or init fills the state array, and state[0]
 * chooses which state changeState starts in. Later, interactWith and takeDamage change health and
 * state, and render, renderSelection and drawHealthBar draw it, all through the shared static
 * mathHelper. The network methods each open a connection and write the common header from
 * openRequest followed by a command string, then read an int status and usually a UTF message. The
 * resource loaders read length-prefixed pak entries, whole streams and grouped string tables into
 * the shared static glyphRows.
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
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuForm implements GameEntity {

    /**
     * Set from the third int of the header that readEntries reads.
     */
    public int frameCounter;
    /**
     * Number of valid rows in the parallel names, values, texts and state arrays; readEntries also
     * uses it as the starting capacity when it grows them.
     */
    public int entryCount;

    public String[] names;
    public int[] values;
    /**
     * Per-entity values at fixed indices: 14 and 15 hold the fixed-point position, 22 health, 27
     * the behaviour state. readEntries also writes entry states into it.
     */
    public int[] state;
    public String[] texts;
    /**
     * Slot 0 holds this object's own state array and slot 1 holds the parent or a sprite sheet.
     */
    public Object[] slots;

    public static short[][] frames;
    public static MIDlet midlet;
    public static String gameName;
    /**
     * Shared by every entity for scoring, spawning, sprite sheets and fonts, so it must be
     * assigned before any entity method runs.
     */
    public static GameMath mathHelper;
    /**
     * When not -1, loadStrings uses it as the file-name suffix.
     */
    private static int seed;
    private static int[] buffer;
    private static Random random;
    private static Hashtable cache;
    private static char[][][] glyphRows;
    private static char[] charBuf;
    private static short[] shortBuf;
    public static final short[] shortTable;

    /**
     * x and y are screen coordinates, so the bounds are moved by screen position minus world
     * position to turn them into screen space.
     */
    public void drawHealthBar(final Graphics graphics, final int x, final int y) {
        final int[] bounds = this.getBounds();
        final int barWidth = GameMath.scaleToScreen(25);
        final int barHeight = GameMath.scaleToScreen(3);
        final int gap = GameMath.scaleToScreen(6);
        final int border = GameMath.scaleToScreen(1);
        bounds[0] += x - GameMath.fromFixed(this.state[14]);
        bounds[1] += y - GameMath.fromFixed(this.state[15]);
        // The bar is centred on the sprite. Its top edge sits gap pixels above the bounds, or gap
        // pixels below them when that would leave it above the screen's top margin.
        final int barX = centerX(bounds) - barWidth / 2;
        int barY = bounds[1] - gap - barHeight;
        if (barY < GameMath.scaleToScreen(24)) {
            // no room above the sprite, draw the bar below it
            barY = bottom(bounds) + gap;
        }
        // On scales where the one-unit border rounds to zero pixels, the frame is left out.
        if (border > 0) {
            graphics.setColor(0);
            graphics.fillRect(barX - border, barY - border, barWidth + 2 * border, barHeight + 2 * border);
        }
        // First the whole bar is drawn as the empty background, then the filled part is drawn over
        // it.
        graphics.setColor(8388608);
        graphics.fillRect(barX, barY, barWidth, barHeight);
        graphics.setColor(16711680);
        // Integer division sizes the fill: if barWidth is 50 and state[18] is 3 out of a spawn
        // count of 6, the fill is 50*3/6 = 25 pixels. Because the multiplication happens first,
        // small ratios do not drop to zero too soon.
        graphics.fillRect(barX, barY, barWidth * this.state[18] / MenuForm.mathHelper.getSpawnCount(this.getType()), barHeight);
    }

    /**
     * The score is added on every hit, whether or not it kills. Health in state[22] is clamped at
     * 0, and the death handling below runs only when it reaches 0.
     */
    public void takeDamage(final int damage, final int points) {
        MenuForm.mathHelper.addScore(points);
        this.state[22] -= damage;
        if (this.state[22] > 0) {
            return;
        }
        this.state[22] = 0;
        // The death reaction follows the behaviour state that setup chose: 1 goes to 2, 8 goes to
        // 9, and 10 to 12 draw a cell above the entity and then clear the current action. Any
        // other state stays at zero health with no change.
        switch (this.state[27]) {
            case 1: {
                this.changeState(2);
                // In auto-play, item 11 is also marked dirty when this state dies. Either way the
                // method returns before clearAction.
                if (MenuForm.mathHelper.autoPlay) {
                    MenuForm.mathHelper.markDirty(11);
                    return;
                }
                return;
            }
            case 8: {
                this.changeState(9);
                return;
            }
            case 10: {
                MenuForm.mathHelper.drawCell(GameMath.fromFixed(this.state[14]), GameMath.fromFixed(this.state[15]) - 20, 3, 3);
                break;
            }
            case 11: {
                MenuForm.mathHelper.drawCell(GameMath.fromFixed(this.state[14]), GameMath.fromFixed(this.state[15]) - 20, 3, 3);
                break;
            }
            case 12: {
                // State 12 uses a higher offset than 10 and 11, 40 instead of 20.
                MenuForm.mathHelper.drawCell(GameMath.fromFixed(this.state[14]), GameMath.fromFixed(this.state[15]) - 40, 3, 3);
                break;
            }
            default: {
                return;
            }
        }
        this.clearAction();
    }

    /**
     * Returns true whenever the other entity's hit test passes, even if registerHit refuses the
     * hit and so no damage is done.
     */
    public boolean interactWith(final MenuForm other, final int area, final int hitId) {
        final int otherType = other.getType();
        final int[] bounds = this.getBounds();
        // Mask 0x7000 holds bits 12 to 14, so the flag is true when this entity is on side 1 or
        // its type is 12, 13 or 14.
        final boolean checkHit = other.checkHit(bounds, area, (this.state[24] == 1 || (1 << this.getType() & 0x7000) != 0x0));
        boolean hit = false;
        if (checkHit) {
            hit = true;
            final int damage = other.getDamage();
            switch (otherType) {
                // For types 4, 6 and 3, damage counts only when registerHit(hitId, false) accepts
                // it. The second argument given to tick differs by type: 1, 0 and 2.
                case 4: {
                    if (other.registerHit(hitId, false)) {
                        if (MenuForm.mathHelper.stateId == 0) {
                            MenuForm.mathHelper.addScore(100, otherType);
                        }
                        this.tick(damage, 1);
                        // When state[55] is 1, the hit is reported to the other entity a second
                        // time with true.
                        if (this.state[55] == 1) {
                            other.registerHit(hitId, true);
                        }
                    }
                    break;
                }
                case 6: {
                    if (other.registerHit(hitId, false)) {
                        if (MenuForm.mathHelper.stateId == 0) {
                            MenuForm.mathHelper.addScore(100, otherType);
                        }
                        this.tick(damage, 0);
                        if (this.state[55] == 1) {
                            other.registerHit(hitId, true);
                        }
                    }
                    break;
                }
                case 3: {
                    if (other.registerHit(hitId, false)) {
                        if (MenuForm.mathHelper.stateId == 0) {
                            MenuForm.mathHelper.addScore(100, otherType);
                        }
                        this.tick(damage, 2);
                        if (this.state[55] == 1) {
                            other.registerHit(hitId, true);
                        }
                        // The other entity's state[26] is copied to state[28], the same way as for
                        // types 2 and default.
                        this.state[28] = other.state[26];
                    }
                    break;
                }
                // Type 2 always applies damage, with no registerHit check.
                case 2: {
                    if (MenuForm.mathHelper.stateId == 0) {
                        MenuForm.mathHelper.addScore(100, otherType);
                    }
                    this.tick(damage, 2);
                    this.state[28] = other.state[26];
                    break;
                }
                default: {
                    // The entity is shielded only when state[64] is 1 and state[48] differs from
                    // the other's state[28]. Then damage goes to the shield pool in state[52] and
                    // health is left alone.
                    if (this.state[64] != 1 || this.state[48] == other.state[28]) {
                        if (MenuForm.mathHelper.stateId == 0) {
                            MenuForm.mathHelper.addScore(100, otherType);
                        }
                        this.tick(damage, 2);
                        this.state[28] = other.state[26];
                        break;
                    }
                    if (MenuForm.mathHelper.stateId == 0) {
                        MenuForm.mathHelper.addScore(100, otherType);
                    }
                    this.state[52] -= damage;
                    // When the shield pool is used up, the shield flag is cleared, the entity goes
                    // idle, a bullet of kind 10 spawns at its position and frame 3 of the first
                    // frame set loads. Otherwise state[53] is reset.
                    if (this.state[52] <= 0) {
                        this.state[64] = 0;
                        this.startIdle();
                        MenuForm.mathHelper.spawnBullet(GameMath.fromFixed(this.state[14]), GameMath.fromFixed(this.state[15]), 10);
                        this.loadFrame(true, MenuForm.frames[0], 3);
                    }
                    else {
                        this.state[53] = GameMath.sameValue(1);
                    }
                    break;
                }
            }
        }
        return hit;
    }

    public void render(final Graphics graphics, final int cameraX) {
        // blinks while state[56] counts its first frames
        if (this.state[56] <= 0 || this.state[56] >= 8 || this.state[56] % 2 >= 1) {
            // Only x is shifted by the camera, so the camera scrolls horizontally only.
            final int x = GameMath.fromFixed(this.state[14]) - GameMath.fromFixed(cameraX);
            final int y = GameMath.fromFixed(this.state[15]);
            switch (this.getType()) {
                case 12: {
                    this.paint(graphics, x, y, 0);
                    // The overlay frame cycles through 3 to 6 as the fixed-point counter in
                    // state[95] moves forward. The health bar shows only when state[96] is 0 or
                    // less.
                    this.getOverlay().drawFrame(graphics, 3 + GameMath.fromFixed(this.state[95]) % 4, -1, x, y, 0);
                    if (this.state[96] <= 0) {
                        this.drawHealthBar(graphics, x, y);
                        break;
                    }
                    break;
                }
                case 14: {
                    this.paint(graphics, x, y, 0);
                    this.getOverlay().drawFrame(graphics, 4 + GameMath.fromFixed(this.state[90]) % 4, -1, x, y, 0);
                    break;
                }
                // Type 16 draws nothing.
                case 16: {
                    break;
                }
                default: {
                    int palette;
                    // Palette 2 is chosen when state[48] is non-zero, which is the value
                    // interactWith compares against the other's state[28] for shielding.
                    if (this.state[48] == 0) {
                        palette = 0;
                    }
                    else {
                        palette = 2;
                    }
                    this.paint(graphics, x, y, palette);
                    break;
                }
                case 8: {
                    // Overlay frame 11 is drawn before the sprite, so it sits behind it, and only
                    // while state[65] is 0.
                    if (this.state[65] == 0) {
                        this.getOverlay().drawFrame(graphics, 11, -1, x, y, 0);
                    }
                    this.paint(graphics, x, y, 0);
                    break;
                }
                case 9: {
                    this.paint(graphics, x, y, 0);
                    this.drawHealthBar(graphics, x, y);
                    break;
                }
                case 10: {
                    this.paint(graphics, x, y, 0);
                    // Types 10 and 11 cycle three overlay frames from state[47], starting at 0 and
                    // 1.
                    this.getOverlay().drawFrame(graphics, 0 + GameMath.fromFixed(this.state[47]) % 3, -1, x, y, 0);
                    this.drawHealthBar(graphics, x, y);
                    break;
                }
                case 11: {
                    this.paint(graphics, x, y, 0);
                    this.getOverlay().drawFrame(graphics, 1 + GameMath.fromFixed(this.state[47]) % 3, -1, x, y, 0);
                    this.drawHealthBar(graphics, x, y);
                    break;
                }
            }
        }
    }

    public void renderSelection(final Graphics graphics, final int cameraX) {
        // It draws when state[20] is negative (setup sets -1), greater than 8, or even. So a
        // countdown from 8 skips the odd values 7, 5, 3, 1.
        if (this.state[20] < 0 || this.state[20] > 8 || (this.state[20] & 0x1) == 0x0) {
            final int x = GameMath.fromFixed(this.state[14]) - GameMath.fromFixed(cameraX);
            final int y = GameMath.fromFixed(this.state[15]);
            int palette;
            if (this.state[26] != 0) {
                palette = 2;
            }
            else {
                palette = 0;
            }
            this.paint(graphics, x, y, palette);
            // In auto-play, until item 11 is selected, a marker is drawn with actor 4. It is
            // anchored to cell 18 of sheet 34 at this entity's position, and a label is drawn at
            // anchor 11 of that actor's current frame.
            if (MenuForm.mathHelper.autoPlay && !MenuForm.mathHelper.isSelected(11)) {
                MenuForm.mathHelper.actors[4].advanceFrames();
                MenuForm.mathHelper.spriteSheets[34].findCell(MenuForm.mathHelper.anchorPoints, 18, 10, 4);
                // findCell writes into the shared anchorPoints array, which is then moved to
                // screen space. That shared buffer is reused for each entity drawn.
                MenuForm.mathHelper.anchorPoints[0] += x;
                MenuForm.mathHelper.anchorPoints[1] += y;
                MenuForm.mathHelper.actors[4].paint(graphics, MenuForm.mathHelper.anchorPoints[0], MenuForm.mathHelper.anchorPoints[1], 0);
                MenuForm.mathHelper.altBounds = MenuForm.mathHelper.spriteSheets[34].getAnchor(MenuForm.mathHelper.altBounds, MenuForm.mathHelper.actors[4].getPos(), 11);
                MenuForm.mathHelper.altBounds[0] += MenuForm.mathHelper.anchorPoints[0];
                MenuForm.mathHelper.altBounds[1] += MenuForm.mathHelper.anchorPoints[1];
                MenuForm.mathHelper.digitFont.drawChars(graphics, MenuForm.mathHelper.nameBuffer, 4, 1, MenuForm.mathHelper.altBounds[0], MenuForm.mathHelper.altBounds[1], 33);
            }
        }
    }

    /**
     * The state array must already hold at least 29 entries, because index 28 is written, so init
     * with enough extra values has to run first.
     */
    public void setup(final int x, final int y, final int kind, int side, final int variant) {
        this.state[0] = kind;
        this.setSlot(1, MenuForm.mathHelper.spriteSheets[21]);
        this.state[14] = x;
        this.state[15] = y;
        this.state[16] = 0;
        this.state[20] = -1;
        this.state[26] = 0;
        this.state[28] = 0;
        // Side 4 is stored as side 3.
        if (side == 4) {
            side = 3;
        }
        this.state[24] = side;
        this.state[25] = variant;
        this.state[21] = 0;
        // Starting health in state[22] comes from the item value for this kind.
        this.state[22] = MenuForm.mathHelper.getItemValue(this.state[0]);
        // Every kind passes through state 0 first. Kinds 0 to 4 then go to states 1, 8, 10, 11 and
        // 12, the states takeDamage reacts to. Any other kind is marked with state[0] = -1.
        this.changeState(0);
        if (this.state[0] == 0) {
            this.changeState(1);
        }
        else if (this.state[0] == 1) {
            this.changeState(8);
        }
        else if (this.state[0] == 2) {
            this.changeState(10);
        }
        else if (this.state[0] == 3) {
            this.changeState(11);
        }
        else if (this.state[0] == 4) {
            this.changeState(12);
        }
        else {
            this.state[0] = -1;
        }
    }

    /**
     * Allocates fresh state and slot arrays, 13 and 2 fixed entries plus the extras the caller
     * asks for, so any earlier values are thrown away.
     */
    public void init(final MenuForm parent, final int animation, final boolean moving, final int extraValues, final int extraSlots, final Object[] args) {
        this.slots = new Object[2 + extraSlots];
        this.state = new int[13 + extraValues];
        this.setSlot(0, this.state);
        if (parent != null) {
            this.setSlot(1, parent);
        }
        int movingFlag;
        if (moving) {
            movingFlag = 1;
        }
        else {
            movingFlag = 0;
        }
        this.state[10] = movingFlag;
        // state[11] is set before the animation starts and state[12] after.
        this.state[11] = 1;
        if (!moving) {
            // A still entity has state[4] set to -1 before its animation plays. A moving one hands
            // the animation to setMotion.
            this.state[4] = -1;
            this.playAnimation(animation);
        }
        else {
            this.setMotion(animation, 1, 0, true);
        }
        this.state[12] = 1;
    }

    /**
     * The midlet must be set. Missing user-id or device-id properties, or a device id that is not
     * a number, raise an exception, which is passed to sneakyThrow and its result thrown.
     */
    public static DataOutputStream openRequest(final HttpConnection connection, final int requestType) {
        try {
            connection.setRequestMethod("POST");
            String contentType = MenuForm.midlet.getAppProperty("UNITYCONTENTTYPE");
            if (contentType != null) {
                contentType.trim();
                if ("NONE".equals(contentType)) {
                    contentType = null;
                }
            }
            else {
                contentType = "*/*";
            }
            if (contentType != null) {
                connection.setRequestProperty("content-type", contentType);
            }
            connection.setRequestProperty("accept", "*/*");
            final DataOutputStream dataOutputStream = new DataOutputStream(((OutputConnection)connection).openOutputStream());
            String userKey;
            // The user-tag property, if present, names the property that holds the user id;
            // otherwise a fixed default property name is used.
            if (MenuForm.midlet.getAppProperty("UNITYUSERTAG") != null) {
                userKey = MenuForm.midlet.getAppProperty("UNITYUSERTAG").trim();
            }
            else {
                userKey = "UNITYUSERID";
            }
            // A game id that is missing or cannot be parsed is sent as -1 rather than failing the
            // request.
            int gameId = -1;
            // The header order is constant int, user id, device id, game id, game name, a zero
            // int, then the request type. Every command method depends on this exact sequence.
            dataOutputStream.writeInt(90001);
            dataOutputStream.writeUTF(MenuForm.midlet.getAppProperty(userKey).trim());
            dataOutputStream.writeInt(Integer.parseInt(MenuForm.midlet.getAppProperty("UNITYDEVICEID").trim()));
            try {
                final String gameIdProperty = MenuForm.midlet.getAppProperty("UNITYGAMEID");
                if (gameIdProperty != null) {
                    gameId = Integer.parseInt(gameIdProperty.trim());
                }
            }
            catch (Exception ex) {
                gameId = -1;
            }
            dataOutputStream.writeInt(gameId);
            dataOutputStream.writeUTF(MenuForm.gameName);
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(requestType);
            return dataOutputStream;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The stream starts with a UTF string and four ints, of which only the second int (into
     * frameCounter) and the fourth (the count) are kept. Then come count records of state, name,
     * value and text. Returns count, or -1 on an IOException, and always closes the stream.
     */
    public int readEntries(final DataInputStream dataInputStream) {
        int count;
        try {
            dataInputStream.readUTF();
            dataInputStream.readInt();
            this.frameCounter = dataInputStream.readInt();
            dataInputStream.readInt();
            count = dataInputStream.readInt();
            // arrays grow with the entries actually received, up to count
            int capacity = this.entryCount;
            for (int index = 0; index < count; ++index) {
                final int entryState = dataInputStream.readInt();
                final String entryName = dataInputStream.readUTF();
                final int entryValue = dataInputStream.readInt();
                final String entryText = dataInputStream.readUTF();
                if (index >= capacity) {
                    // Growth doubles but never goes past count. From entryCount 0 with count 5,
                    // capacity goes 1, 2, 4, 5. If existing capacity already covers count, the
                    // arrays are reused without reallocating.
                    capacity = Math.min(count, Math.max(index + 1, capacity * 2));
                    final int[] newState = new int[capacity];
                    final String[] newNames = new String[capacity];
                    final int[] newValues = new int[capacity];
                    final String[] newTexts = new String[capacity];
                    if (index > 0) {
                        System.arraycopy(this.state, 0, newState, 0, index);
                        System.arraycopy(this.names, 0, newNames, 0, index);
                        System.arraycopy(this.values, 0, newValues, 0, index);
                        System.arraycopy(this.texts, 0, newTexts, 0, index);
                    }
                    this.state = newState;
                    this.names = newNames;
                    this.values = newValues;
                    this.texts = newTexts;
                }
                this.state[index] = entryState;
                this.names[index] = entryName;
                this.values[index] = entryValue;
                this.texts[index] = entryText;
                // entryCount is updated after each record, so if reading fails halfway it still
                // describes the rows already stored.
                this.entryCount = index + 1;
            }
            this.entryCount = count;
        }
        catch (IOException ex) {
            count = -1;
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (IOException ex) {}
        }
        return count;
    }

    /**
     * Returns the server's int status and appends its message to sb. It returns 0 if the request
     * fails before the status is read.
     */
    public static int lookupUserProp(final String key, final StringBuffer sb) {
        int result = 0;
        DataOutputStream request = null;
        HttpConnection connection = null;
        DataInputStream response = null;
        try {
            connection = openConnection();
            request = openRequest(connection, 1);
            request.writeUTF("LookupUserProp");
            request.writeUTF(key);
            response = readResponse(connection);
            result = response.readInt();
            sb.append(response.readUTF());
        }
        catch (Exception ex) {
            // a failed request returns the result read so far
        }
        finally {
            closeAll(response, request, connection);
        }
        return result;
    }

    public static int registerUser(final String user, final String password, final StringBuffer sb) {
        int result = 0;
        DataInputStream response = null;
        HttpConnection connection = null;
        DataOutputStream request = null;
        try {
            connection = openConnection();
            request = openRequest(connection, 1);
            request.writeUTF("REGISTERUSER");
            request.writeUTF(user);
            // A null password is left out completely, so the server sees one fewer field.
            if (password != null) {
                request.writeUTF(password);
            }
            response = readResponse(connection);
            result = response.readInt();
            sb.append(response.readUTF());
        }
        catch (Exception ex) {
            // a failed request returns the result read so far
        }
        finally {
            closeAll(response, request, connection);
        }
        return result;
    }

    /**
     * Returns the server's status, or 0 on any failure. A null comment is left out of the request.
     */
    public static int rateGame(final int rating, final String comment) {
        int result = 0;
        DataOutputStream request = null;
        HttpConnection connection = null;
        DataInputStream response = null;
        try {
            connection = openConnection();
            request = openRequest(connection, 1);
            request.writeUTF("RATEGAME");
            request.writeInt(rating);
            if (comment != null) {
                request.writeUTF(comment);
            }
            response = readResponse(connection);
            result = response.readInt();
        }
        catch (Exception ex) {
            result = 0;
        }
        finally {
            closeAll(response, request, connection);
        }
        return result;
    }

    /**
     * On success it returns the response positioned just after a non-negative status, and the
     * caller must read and close it. It returns null on a negative status or any Exception. The
     * request stream and connection are closed before it returns.
     */
    public static DataInputStream getHighScores(final int board, final int count, String string) {
        DataOutputStream request = null;
        HttpConnection connection = null;
        DataInputStream response = null;
        try {
            connection = openConnection();
            request = openRequest(connection, 1);
            request.writeUTF("getHighScore");
            request.writeInt(board);
            request.writeInt(count);
            // A null filter is sent as an empty string so the field is always there.
            if (string == null) {
                string = "";
            }
            request.writeUTF(string);
            response = readResponse(connection);
            if (response.readInt() < 0) {
                response.close();
                response = null;
            }
        }
        catch (Exception ex) {
            closeAll(response, request, connection);
            closeAll((DataInputStream)null, (DataOutputStream)null, (HttpConnection)null);
            return null;
        }
        catch (Throwable thrown) {
            closeAll((DataInputStream)null, request, connection);
            throw thrown;
        }
        // the response stays open for the caller
        closeAll((DataInputStream)null, request, connection);
        return response;
    }

    /**
     * Starts from -1, so a request that fails before the status arrives returns -1 instead of the
     * 0 the other commands use. Null names are sent as empty strings.
     */
    public static int addHighScore(final int score, String string, String string2, final StringBuffer sb) {
        int result = -1;
        DataInputStream response = null;
        HttpConnection connection = null;
        DataOutputStream request = null;
        try {
            connection = openConnection();
            request = openRequest(connection, 1);
            request.writeUTF("addHighScore");
            request.writeInt(score);
            if (string == null) {
                string = "";
            }
            request.writeUTF(string);
            if (string2 == null) {
                string2 = "";
            }
            request.writeUTF(string2);
            response = readResponse(connection);
            result = response.readInt();
            sb.append(response.readUTF());
        }
        catch (Exception ex) {
            // a failed request returns the result read so far
        }
        finally {
            closeAll(response, request, connection);
        }
        return result;
    }

    /**
     * Example: id 0x00020005 selects entry 2 of "/5.pak". It returns null if the file cannot be
     * opened or ends before the entry is found.
     */
    private static byte[] loadPakChunk(final int id) {
        byte[] data = null;
        // high half selects the entry, low half the pak file
        final int entryIndex = id >>> 16;
        final int fileNumber = id & 0xFFFF;
        DataInputStream stream;
        try {
            stream = openResource(new StringBuffer().append("/").append(fileNumber).append(".pak").toString());
        }
        catch (Exception ex) {
            return null;
        }
        try {
            int remaining = 0;
            int entry = -1;
            // Each entry is an int length followed by that many bytes. Entries before the wanted
            // one are skipped, looping because skip may move fewer bytes than asked. A zero-length
            // entry makes the next pass read the following length straight away.
            while (true) {
                if (remaining <= 0) {
                    remaining = stream.readInt();
                    if (entryIndex == ++entry) {
                        data = new byte[remaining];
                        stream.readFully(data);
                        break;
                    }
                }
                else {
                    remaining = (int)(remaining - stream.skip(remaining));
                }
            }
        }
        catch (Exception ex) {
            // returns whatever was read
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception ex) {}
        }
        return data;
    }

    /**
     * Returns null if the resource cannot be opened or a read fails. The stream is always closed.
     */
    public static byte[] readStreamBytes(final String path) {
        InputStream stream;
        try {
            stream = openResource(path);
        }
        catch (Exception ex) {
            return null;
        }
        byte[] result = null;
        try {
            int offset = 0;
            int n = 0;
            final Vector vector = new Vector();
            byte[] chunk = new byte[1024];
            // Bytes fill 1024-byte chunks, and each full chunk is moved into the vector. For a
            // 2500-byte stream, two chunks are stored and offset ends at 452, giving a 2500-byte
            // result.
            do {
                offset += n;
                if (offset == 1024) {
                    vector.addElement(chunk);
                    offset = 0;
                    chunk = new byte[1024];
                }
                // The loop ends when read returns -1 at end of stream. It also ends on 0.
                n = stream.read(chunk, offset, 1024 - offset);
            } while (n > 0);
            final int size = vector.size();
            final byte[] array = new byte[size * 1024 + offset];
            for (int i = 0; i < size; ++i) {
                System.arraycopy((byte[])vector.elementAt(i), 0, array, i * 1024, 1024);
            }
            if (offset > 0) {
                System.arraycopy(chunk, 0, array, size * 1024, offset);
            }
            result = array;
        }
        catch (Exception ex) {
            result = null;
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception ex) {}
        }
        return result;
    }

    /**
     * Puts the lines of one group from a string-table file into glyphRows[group]. If the file
     * cannot be read, that slot gets null or a partly filled array.
     */
    public static void loadStrings(final int group, String path) {
        if (MenuForm.charBuf != null) {
            int suffix;
            if (MenuForm.seed != -1) {
                suffix = MenuForm.seed;
            }
            else {
                suffix = 0;
            }
            // The suffix digits go just before the last '.', so the extension stays last.
            path = new StringBuffer(path).insert(path.lastIndexOf(46), toDigits(suffix)).toString();
        }
        char[][] lines = null;
        DataInputStream stream = null;
        try {
            stream = openResource(path);
            // The header is an unsigned byte giving the group count, then one short line count per
            // group. buffer keeps their running totals, starting from 0.
            final int groupCount = stream.readUnsignedByte();
            MenuForm.buffer = new int[groupCount + 1];
            int total = 0;
            for (int i = 0; i < groupCount; ++i) {
                total += stream.readShort();
                MenuForm.buffer[i + 1] = total;
            }
            int filled = 0;
            final int start = MenuForm.buffer[group];
            final int end = MenuForm.buffer[group + 1];
            lines = new char[end - start][];
            int line = 0;
            while (line < end) {
                final String utf = stream.readUTF();
                if (utf == null) {
                    break;
                }
                if (line >= start) {
                    lines[filled++] = utf.toCharArray();
                }
                ++line;
            }
        }
        catch (Exception ex) {
            // keeps the lines read so far
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Exception ex) {}
            }
        }
        // glyphRows is allocated only once, sized by the group count of the first file loaded.
        // Later files reuse it, so a group index past that size throws.
        if (MenuForm.glyphRows == null) {
            int length;
            if (MenuForm.buffer != null) {
                length = MenuForm.buffer.length - 1;
            }
            else {
                length = 0;
            }
            MenuForm.glyphRows = new char[length][][];
        }
        MenuForm.glyphRows[group] = lines;
    }
}
