/*
 * Game canvas that also serves as runnable and media-player listener: it holds game rules, audio
 * player control, text helpers, and fixed-point and binary-reading maths. Many instance methods
 * read and write fields through owner, another GameWorld, so damage, scoring and slot costs change
 * that world's counters as well as this one's. Audio lives in parallel arrays guarded by
 * playerLock. Pause and resume steer a worker thread through loadState under the rawBuffer
 * monitor, taking rawBuffer before playerLock when both are held. Angles are integers with 25735
 * units to a full turn.
 */
package unnamed;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, MessageHandler {

    /**
     * Bits 1, 2 and 4 of i pick how many type-1 particles start: 2, randomRange(4,8) or
     * randomRange(8,10), with the lowest set bit winning. Bits 8, 16 and 32 pick how many of a
     * type drawn from randomRange(6,8) follow: 2, randomRange(2,4) or randomRange(4,6). Positions
     * scatter by up to half of i4 and i5 around (i2, i3). Only dead slots of the 40-entry pool are
     * reused, so a crowded pool yields fewer. Example: i = 9 spawns two type-1 particles, then two
     * of the second kind, and returns at the fifth dead slot.
     */
    public final void spawnParticles(int i, int i2, int i3, int i4, int i5, int i6) {
        int i7 = 0;
        int i8 = i4 / 2;
        int i9 = i5 / 2;
        int i10 = 0;
        if ((i & 1) != 0) {
            i7 = 2;
        } else if ((i & 2) != 0) {
            i7 = GameActor.randomRange(4, 8);
        } else if ((i & 4) != 0) {
            i7 = GameActor.randomRange(8, 10);
        }
        if ((i & 8) != 0) {
            i10 = 2;
        } else if ((i & 16) != 0) {
            i10 = GameActor.randomRange(2, 4);
        } else if ((i & 32) != 0) {
            i10 = GameActor.randomRange(4, 6);
        }
        int range = 1;
        // i7 drops on every dead slot, so once it is negative the remaining dead slots feed the
        // second group until i10 runs out.
        for (int i11 = 0; i11 < 40; i11++) {
            if (!particles[i11].isAlive()) {
                i7--;
                if (i7 >= 0) {
                    particles[i11].spawn(i2 + GameActor.randomRange(-i8, i8), i3 + GameActor.randomRange(-i9, i9), 1, GameActor.randomRange(0, range));
                } else {
                    i10--;
                    if (i10 < 0) {
                        return;
                    }
                    particles[i11].spawn(i2 + GameActor.randomRange(-i8, i8), i3 + GameActor.randomRange(-i9, i9), GameActor.randomRange(6, 8), GameActor.randomRange(0, range));
                }
                // The first spawn always gets 1 as its last argument. Later spawns use the value
                // worked out here after the previous spawn. A non-positive i6 gives a random value
                // between i6 and -i6, a positive i6 is used as is, and zero becomes 1.
                if (i6 <= 0) {
                    range = GameActor.randomRange(i6, -i6);
                } else {
                    range = i6;
                }
                if (range == 0) {
                    range = 1;
                }
            }
        }
    }

    /**
     * While frozen, every request collapses to -1. Any other state marks busy. State -1 clears
     * busy and calls requestRate(2, true).
     */
    private void setLevelState(int i) {
        if (this.frozen) {
            i = -1;
        }
        this.focus = i;
        this.busy = true;
        if (this.focus == -1) {
            this.busy = false;
            requestRate(2, true);
        }
    }

    /**
     * Always clears dragStartY first, and does nothing more while frozen or when currentDir is 5
     * or above. With false, it calls requestRate(5, true) when checkCollision(false) reports a
     * hit, then resets state, setting dragStartY to 6 when the owner's selectedSlot is 1. With
     * true, it acts only when the owner has no coins or a hitStreak below 2: it switches to state
     * 3 with requestRate(6, true), and only the streak case records lastChoice 6.
     */
    public final void setActive(boolean z) {
        this.dragStartY = 0;
        if (this.frozen || this.currentDir >= 5) {
            return;
        }
        if (!z) {
            if (checkCollision(false)) {
                requestRate(5, true);
            }
            if (this.currentDir == 5) {
                this.dragStartY = 0;
                setLevelState(2);
                return;
            } else {
                if (this.owner.selectedSlot == 1) {
                    this.dragStartY = 6;
                }
                resetState();
                return;
            }
        }
        if (this.owner.coinCount <= 0) {
            setLevelState(3);
            requestRate(6, true);
        } else if (this.owner.hitStreak < 2) {
            setLevelState(3);
            requestRate(6, true);
            this.lastChoice = 6;
        }
    }

    /**
     * Ignored while frozen, while delay is positive, or once the owner is finished. Energy is
     * clamped at zero. Reaching zero drops the level state to -1, unpauses, and takes one point of
     * the owner's attackPower; that is clamped at zero, which also sets the owner's fadeOut. It
     * then freezes this world so later hits are ignored, and plays owner label 27 + cursorY3.
     * Example: energy 5 hit for 7 becomes 0 and triggers all of this.
     */
    public final void takeDamage(int i) {
        if (this.frozen || this.delay > 0 || this.owner.finished) {
            return;
        }
        this.energy -= i;
        if (this.energy < 0) {
            this.energy = 0;
        }
        if ((this.energy > 0 ? 1 : 0) == 0) {
            setLevelState(-1);
            this.dragStartY = 0;
            setPaused(false);
            GameWorld target = this.owner;
            int i2 = target.attackPower - 1;
            target.attackPower = i2;
            if (i2 <= 0) {
                this.owner.attackPower = 0;
                this.owner.fadeOut = true;
            }
            this.frozen = true;
            this.owner.playLabel(27 + this.owner.cursorY3);
        }
    }

    /**
     * Releases loaded items by index range. Group 0 is index 0, group 1 is index 1, group 2 is
     * indexes 2 to 8, and group 3 is indexes 9 to 28; other values do nothing. Groups 0 to 2 cover
     * exactly the indexes getAudioMimeType maps to MIDI, and group 3 lies in its WAV range.
     */
    private void releaseGroup(int i) {
        switch (i) {
            case 0:
                for (int i3 = 0; i3 < 1; i3++) {
                    if (hasItem(i3)) {
                        releaseItem(i3);
                    }
                }
                return;
            case 1:
                for (int i4 = 1; i4 < 2; i4++) {
                    if (hasItem(i4)) {
                        releaseItem(i4);
                    }
                }
                return;
            case 2:
                for (int i5 = 2; i5 < 9; i5++) {
                    if (hasItem(i5)) {
                        releaseItem(i5);
                    }
                }
                return;
            case 3:
                for (int i6 = 9; i6 < 29; i6++) {
                    if (hasItem(i6)) {
                        releaseItem(i6);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only in gameMode 2: a last key of 33 switches to state 34, 34 switches back to 33, and any
     * other key is ignored.
     */
    private final void handleToggleKey() {
        int i;
        if (this.gameMode != 2) {
            return;
        }
        switch (this.lastKey) {
            case 33:
                i = 34;
                break;
            case 34:
                i = 33;
                break;
            default:
                return;
        }
        changeState(i);
    }

    /**
     * Puts the five cursor-related fields at the -1 sentinel and makes isTouching the opposite of
     * the owner's fullScreen.
     */
    public final void resetCursor() {
        this.bulletSpeed = -1;
        this.damageBonus = -1;
        this.armor = -1;
        this.activeLayerIndex = -1;
        this.animTick2 = -1;
        this.isTouching = !this.owner.fullScreen;
    }

    /**
     * hasFlag(0) holds whenever the owner's currentLevel is zero or more, and in that case the
     * attack is the base value for the current ammoClip plus one.
     */
    public final void updateAttack() {
        this.attackPower = this.baseValues[this.ammoClip] + (!this.owner.hasFlag(0) ? 0 : 1);
    }

    /**
     * Boosts by half with integer maths: stat 0 when the owner has flag 2, stats 2 and 6 when it
     * has flag 6. Example: a stored 7 becomes 7 + 35/10 = 10. No index can receive both boosts.
     */
    public final int getStatValue(int i) {
        int i2 = this.statValues[i];
        if (i == 0 && this.owner.hasFlag(2)) {
            i2 += (i2 * 5) / 10;
        }
        if ((i == 6 || i == 2) && this.owner.hasFlag(6)) {
            i2 += (i2 * 5) / 10;
        }
        return i2;
    }

    /**
     * Applies the same half boosts as getStatValue before weighting, with i2 naming the stat the
     * points come from.
     */
    public final void addScore(int i, int i2) {
        if (i2 == 0 && this.owner.hasFlag(2)) {
            i += (i * 5) / 10;
        }
        if ((i2 == 6 || i2 == 2) && this.owner.hasFlag(6)) {
            i += (i * 5) / 10;
        }
        addWeightedScore(i);
    }

    /**
     * Adds to coinCount. The amount gains half when the owner has flag 3, and the total is capped
     * at maxCosts[6].
     */
    public final void addHealth(int i) {
        if (this.owner.hasFlag(3)) {
            i += (i * 5) / 10;
        }
        this.coinCount += i;
        if (this.coinCount > this.maxCosts[6]) {
            this.coinCount = this.maxCosts[6];
        }
    }

    /**
     * Clears the five counts, marks slot 0 with -1, then picks the slot through computeSlot and
     * stores its cost. counts ends as {-1,0,0,0,0} for slot 0 or {-1,60,0,0,0} for slot 1, so it
     * needs at least five entries.
     */
    public final void advance() {
        for (int i = 0; i < 5; i++) {
            this.counts[i] = 0;
        }
        this.counts[0] = -1;
        this.selectedSlot = computeSlot();
        this.counts[this.selectedSlot] = getCost(this.selectedSlot);
    }

    /**
     * Sets the bit of value 2 in each non-zero byte among the first 23 of fileBuffer. Zero bytes
     * stay zero, and a second call changes nothing more.
     */
    public final void clearFlags() {
        for (int i = 0; i < 23; i++) {
            if (this.fileBuffer[i] != 0) {
                byte[] bArr = this.fileBuffer;
                bArr[i] = (byte) (bArr[i] | 2);
            }
        }
    }

    /**
     * Frees the bank-1 data, display and text state, drops both background images, and releases
     * and nulls every button except indexes 0, 6 and 7.
     */
    public final void releaseResources() {
        GameActor.clearBank(1);
        resetDisplay();
        GameActor.resetTextState();
        this.background = null;
        this.owner.backgroundImage2 = null;
        for (int i = 0; i < this.buttons.length; i++) {
            if (i != 0 && i != 6 && i != 7) {
                releaseObject(this.buttons[i]);
                this.buttons[i] = null;
            }
        }
    }

    /**
     * Sprites whose index bit is set in the 64-bit mask are kept; every other slot is released and
     * nulled. The 1L shift keeps the test valid for indexes up to 63.
     */
    public final void releaseUnusedSprites() {
        for (int i = 0; i < this.effectSprites.length; i++) {
            if ((1L << i & 0x4c7a00000L) == 0L) {
                releaseObject(this.effectSprites[i]);
                this.effectSprites[i] = null;
            }
        }
    }

    /**
     * For every player slot, clears the resume flag and closes players that have a real id through
     * setPlayerActive(id, true). Because flags2 is cleared, a later resumePlayers restarts
     * nothing.
     */
    public final void clearMenu() {
        if (this.players != null) {
            for (int i = 0; i < this.players.length; i++) {
                this.flags2[i] = false;
                if (this.playerIds[i] != -1) {
                    setPlayerActive(this.playerIds[i], true);
                }
            }
        }
    }

    /**
     * true closes every player that has an id through setPlayerActive(id, false). false resumes
     * only the slots flagged in flags2, passing the matching cellData entry, and clears each flag
     * so a slot resumes once. Both do nothing when players is null.
     */
    private final void setVisible(boolean z) {
        if (!z) {
            if (this.players != null) {
                for (int i = 0; i < this.players.length; i++) {
                    if (this.flags2[i]) {
                        resumePlayer(this.playerIds[i], this.cellData[i]);
                        this.flags2[i] = false;
                    }
                }
                return;
            }
            return;
        }
        if (this.players != null) {
            for (int i2 = 0; i2 < this.players.length; i2++) {
                if (this.playerIds[i2] != -1) {
                    setPlayerActive(this.playerIds[i2], false);
                }
            }
        }
    }

    /**
     * Linear scan of the parallel playerIds and players arrays that stops at the first match.
     * Returns null when no slot has the id. players must be non-null.
     */
    private Player findPlayer(int i) {
        Player player = null;
        for (int i2 = 0; i2 < this.players.length && player == null; i2++) {
            if (this.playerIds[i2] == i) {
                player = this.players[i2];
            }
        }
        return player;
    }

    /**
     * Under playerLock, a non-negative index goes to setScreen and then its data chunk is dropped,
     * after which hasItem reports false. Negative indexes are ignored.
     */
    public final void releaseItem(int i) {
        synchronized (this.playerLock) {
            if (isValidIndex(i)) {
                setScreen(i);
                if (this.dataChunks[i] != null) {
                    this.dataChunks[i] = null;
                }
            }
        }
    }

    /**
     * Negative ids skip the call; otherwise closePlayer runs under playerLock. Java monitors are
     * reentrant, so calling this while already holding playerLock does not block.
     */
    private void setPlayerActive(int i, boolean z) {
        if (isValidIndex(i)) {
            synchronized (this.playerLock) {
                closePlayer(i, z);
            }
        }
    }

    /**
     * Resumes flagged players, and does nothing while playerLock is null.
     */
    public final void resumePlayers() {
        if (this.playerLock != null) {
            synchronized (this.playerLock) {
                setVisible(false);
            }
        }
    }

    /**
     * Under rawBuffer, records only the first pause time, because pauseStartTime is written only
     * while it is -1. It then stops audio under playerLock, and asks a running loop to pause
     * through loadState 1 unless the state is 2.
     */
    public final void onPause() {
        synchronized (this.rawBuffer) {
            if (this.pauseStartTime == -1) {
                this.pauseStartTime = System.currentTimeMillis();
            }
            if (this.playerLock != null) {
                synchronized (this.playerLock) {
                    setVisible(true);
                }
            }
            if (this.running && this.loadState != 2) {
                this.loadState = 1;
            }
        }
    }

    /**
     * Starts a new worker only when none exists and running is set, with loadState reset to 0
     * first. In every other case it defers to wakeThread.
     */
    public final void onResume() {
        synchronized (this.rawBuffer) {
            if (this.gameThread == null && this.running) {
                this.loadState = 0;
                this.gameThread = new Thread(this);
                this.gameThread.start();
            } else {
                wakeThread();
            }
        }
    }

    /**
     * A wake that arrives while a pause is still requested (state 1) becomes state 3 without
     * notifying. State 3 is left alone. Any other state returns to 0 and wakes every thread
     * waiting on rawBuffer.
     */
    public final void wakeThread() {
        synchronized (this.rawBuffer) {
            int i = this.loadState;
            if (i != 1) {
                if (i != 3) {
                    this.loadState = 0;
                    this.rawBuffer.notifyAll();
                }
            } else {
                this.loadState = 3;
            }
        }
    }

    /**
     * Creates an empty title lazily, so callers never get null. With z set and more than 12 chars,
     * it returns a new 12-char copy whose last three chars are dots, e.g. ABCDEFGHIJKLMN becomes
     * ABCDEFGHI.... Otherwise it returns the titleText array itself, not a copy.
     */
    public final char[] getDisplayText(boolean z) {
        if (this.titleText == null) {
            this.titleText = new char[0];
        }
        char[] cArr = this.titleText;
        if (z && cArr.length > 12) {
            char[] cArr2 = new char[12];
            System.arraycopy(this.titleText, 0, cArr2, 0, 12);
            System.arraycopy("...".toCharArray(), 0, cArr2, 9, 3);
            cArr = cArr2;
        }
        return cArr;
    }

    /**
     * Hands over the actor being built and clears menu, so a second call returns null. eventQueue
     * holds pairs: a char[][] text followed by an int[] whose [0] goes to setFrameText and whose
     * [1] goes to setFrameValue. Six elements make three frames, and the queue is dropped
     * afterwards.
     */
    public final GameActor finishText() {
        GameActor gameActor = this.menu;
        this.menu = null;
        if (this.eventQueue != null) {
            gameActor.allocFrames(this.eventQueue.size() / 2);
            for (int i = 0; i < this.eventQueue.size(); i += 2) {
                int[] iArr = (int[]) this.eventQueue.elementAt(i + 1);
                gameActor.setFrameText(i / 2, (char[][]) this.eventQueue.elementAt(i + 0), iArr[0]);
                gameActor.setFrameValue(i / 2, iArr[1]);
            }
            this.eventQueue = null;
        }
        return gameActor;
    }

    /**
     * Builds i, text 65675, a space, at most three chars of cArr (followed by text 50 when cut), a
     * space, text 65674, a space and i2. Example: ABCDE contributes ABC plus text 50, while an
     * empty cArr contributes nothing and leaves two spaces together.
     */
    public final char[] formatLine(int i, char[] cArr, int i2) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(i);
        stringBuffer.append(GameActor.getText(65675));
        stringBuffer.append(" ");
        StringBuffer stringBuffer2 = new StringBuffer();
        if (cArr.length > 3) {
            stringBuffer2.append(cArr, 0, 3);
            stringBuffer2.append(GameActor.getText(50));
        } else if (cArr.length != 0) {
            stringBuffer2.append(cArr, 0, cArr.length);
        }
        stringBuffer.append(stringBuffer2.toString().toCharArray());
        stringBuffer.append(" ");
        stringBuffer.append(GameActor.getText(65674));
        stringBuffer.append(" ");
        stringBuffer.append(i2);
        return stringBuffer.toString().toCharArray();
    }

    /**
     * Prefixes str to i written with leading zeros up to i2 digits; longer numbers are not cut.
     * Example: ("T", 7, 3) gives T007 and ("T", 1234, 3) gives T1234.
     */
    public static String padWithZeros(String str, int i, int i2) {
        String str2 = new StringBuffer().append("").append(i).toString();
        int length = str2.length();
        while (length < i2) {
            str2 = new StringBuffer().append('0').append(str2).toString();
            length++;
        }
        return new StringBuffer().append(str).append(str2).toString();
    }

    // The first char holds the count; values above 32767 are stored as negatives.
    public static short[] readShortTable(int i, String str) {
        // Reads the count plus that many chars starting at i, so the string must hold them all.
        // Examples: char 32768 becomes -1, 40000 becomes -7233, and 65535 becomes -32768.
        char charAt3 = str.charAt(i);
        int i2 = i + 1;
        short[] sArr = new short[charAt3];
        char c = 0;
        while (c < charAt3) {
            int charAt2 = str.charAt(i2);
            i2++;
            if (charAt2 > 32767) {
                charAt2 = 32767 - charAt2;
            }
            sArr[c] = (short) charAt2;
            c++;
        }
        return sArr;
    }

    // Fixed point: a full turn is 25735 units, 4096 stands for 1.0.
    public static int sinTable(int i) {
        // Adding 1000 full turns makes inputs down to -25735000 non-negative before the remainder.
        // Example: -100 maps to 25635.
        int i2 = (i + 25735000) % 25735;
        int i3 = i2;
        int i4 = 1;
        // Folds the angle into the first quarter turn (0 to 6433) and picks the sign: the middle
        // half of the turn is negative, and the first and last quarters are positive.
        if (i3 > 6433 && i3 <= 12867) {
            i4 = -1;
            i3 = 12867 - i3;
        } else if (i3 > 6433 && i3 <= 19300) {
            i3 -= 12867;
            i4 = -1;
        } else if (i3 > 19300) {
            i3 = 25734 - i3;
        }
        // Only the square of the folded angle enters the polynomial, with the 4096 constant added
        // last, so folding needs just a sign.
        int square = fixedMultiply(i3, i3);
        int fixedMultiply2 = fixedMultiply(fixedMultiply(145, square) - 2034, square);
        return (fixedMultiply2 + 4096) * i4;
    }

    public static int cosTable(int i) {
        int i2 = (i + 25735000) % 25735;
        int i3 = i2;
        int i4 = 1;
        // Folds into the first quarter like sinTable, but here the sign is negative over the whole
        // second half turn, because the polynomial below is odd in the folded angle.
        if (i3 > 6433 && i3 <= 12867) {
            i3 = 12867 - i3;
        } else {
            if (i3 > 12867 && i3 <= 19300) {
                i3 -= 12867;
                i4 = -1;
            } else if (i3 > 19300) {
                i3 = 25734 - i3;
                i4 = -1;
            }
        }
        int square = fixedMultiply(i3, i3);
        // The bracket in the square is finally multiplied by the folded angle itself.
        int fixedMultiply2 = fixedMultiply(fixedMultiply(fixedMultiply(31, square) - 680, square) + 4096, i3);
        return i4 * fixedMultiply2;
    }

    /**
     * Gives the direction of (i, i2) in 25735-unit turns, with i2 negated first; the zero vector
     * gives 0. computeChecksum always receives the smaller component divided by the larger.
     * Shallow vectors pointing right use that value directly, adding a full turn when i5 is
     * negative. Shallow vectors pointing left add a half turn (12867). Steep vectors subtract it
     * from a quarter (6433) or three quarters (19299).
     */
    public static int angleBetween(int i, int i2) {
        int i4;
        int i5 = -i2;
        if (i == 0 && i5 == 0) {
            return 0;
        }
        if (Math.abs(i) >= Math.abs(i5)) {
            int computeChecksum = computeChecksum(fixedDivide(i5, i));
            if (i > 0) {
                if (i5 < 0) {
                    i4 = 25735 + computeChecksum;
                } else {
                    i4 = computeChecksum;
                }
            } else {
                i4 = 12867 + computeChecksum;
            }
        } else {
            int computeChecksum2 = computeChecksum(fixedDivide(i, i5));
            if (i5 > 0) {
                i4 = 6433 - computeChecksum2;
            } else {
                i4 = 19299 - computeChecksum2;
            }
        }
        return i4;
    }

    /**
     * Only when both arguments are equal is the value replaced by scaleX of a sixteenth of it,
     * e.g. (320, 320) gives scaleX(20). Otherwise i is returned untouched.
     */
    public final int resolveSlot(int i, int i2) {
        if (i == i2) {
            return scaleX(i2 / 16);
        }
        return i;
    }

    /**
     * Same rule as resolveSlot, but scaled through scaleY.
     */
    public final int resolveSlotAlt(int i, int i2) {
        if (i == i2) {
            return scaleY(i2 / 16);
        }
        return i;
    }

    // Little-endian signed 16-bit value.
    private static int readByte(DataInputStream dataInputStream) throws IOException {
        int read = dataInputStream.read();
        int read2 = dataInputStream.read();
        // read() returns -1 at end of stream, so the OR is negative if either byte is missing and
        // no partial value is ever built.
        if ((read | read2) < 0) {
            throw new EOFException();
        }
        // The cast to short sign-extends: bytes 0x34, 0x12 give 0x1234, while 0xFF, 0xFF give -1.
        return (short) (((read2 & 255) << 8) + (read << 0));
    }

    // Little-endian 32-bit value.
    private static int readInt(DataInputStream dataInputStream) throws IOException {
        int read = dataInputStream.read();
        int read2 = dataInputStream.read();
        int read3 = dataInputStream.read();
        int read4 = dataInputStream.read();
        if ((read | read2 | read3 | read4) < 0) {
            throw new EOFException();
        }
        // Bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678; a last byte of 0x80 or more yields a
        // negative int.
        return ((read4 & 255) << 24) + ((read3 & 255) << 16) + ((read2 & 255) << 8) + ((read & 255) << 0);
    }

    /**
     * Each slot owns seven shorts in enemyData. Entry [0] is raised by [1], but never past [4] -
     * [1]. Example with step 8 and limit 50: 10 becomes 18, 40 becomes 42, and 45 stays 45.
     */
    public final void clampMeter() {
        int i = this.activeSlot * 7;
        short s = this.enemyData[i + 0];
        short s2 = this.enemyData[i + 4];
        short s3 = this.enemyData[i + 1];
        if (s < s2 - s3) {
            s = (short) Math.min(s + s3, s2 - s3);
        }
        this.enemyData[i + 0] = s;
    }

    /**
     * Stores the milliseconds since lastTimes[i] in row i of levelGrid at that row's history
     * position. The position then cycles from 0 to 9, so each row keeps the last ten timings and
     * needs at least ten columns.
     */
    public final void recordTiming(int i) {
        this.levelGrid[i][this.historyIndex[i]] = (int) (System.currentTimeMillis() - this.lastTimes[i]);
        int[] iArr = this.historyIndex;
        int i2 = this.historyIndex[i];
        iArr[i] = i2 != 9 ? i2 + 1 : 0;
    }

    /**
     * Indexes 0 to 8 are MIDI, 9 and above are WAV, and negatives give null.
     */
    public static String getAudioMimeType(int i) {
        if ((i >= 0 && i < 1) || ((i >= 1 && i < 2) || (i >= 2 && i < 9))) {
            return "audio/midi";
        }
        if (i >= 9) {
            return "audio/x-wav";
        }
        return null;
    }

    /**
     * Slot 0 costs -1, slot 1 costs 60, and everything else costs 0; advance stores these in
     * counts.
     */
    public static short getCost(int i) {
        switch (i) {
            case 0:
                return (short) -1;
            case 1:
                return (short) 60;
            default:
                return (short) 0;
        }
    }

    /**
     * A channel is active when its type has bit 4 or bit 1 set, except for the exact value 7. So 5
     * is active, while 2 and 7 are not.
     */
    public final boolean isChannelActive(int i) {
        return this.channelTypes[i] != 7 && ((this.channelTypes[i] & 4) != 0 || (this.channelTypes[i] & 1) != 0);
    }

    /**
     * On end of media, the player is passed to indexOfPlayer twice, first with true and then with
     * false.
     */
    public void playerUpdate(Player player, String str, Object obj) {
        if (str == "endOfMedia") {
            indexOfPlayer(player, true);
            indexOfPlayer(player, false);
        }
    }

    /**
     * True when advanceIndex moves i into another group of three; for example, 2 and 3 fall in
     * groups 0 and 1.
     */
    public final boolean crossesTier(int i) {
        return (i / 3) != (advanceIndex(i) / 3);
    }

    public static boolean isBasicTier(int i) {
        return i >= 0 && i <= 4;
    }

    /**
     * Inclusive range. Together with isBasicTier, this leaves 5 to 8 in neither tier.
     */
    public static boolean isAdvancedTier(int i) {
        return i >= 9 && i <= 16;
    }

    /**
     * Checks only for negatives; there is no upper bound.
     */
    private static boolean isValidIndex(int i) {
        if (i < 0) {
            return false;
        }
        return true;
    }

    public static boolean hasExtraSlots() {
        return GameActor.bankCount() > 1;
    }

    public final boolean hasPendingMessage() {
        return this.blinkTimer > 0;
    }

    /**
     * True only when demoMode2 is set and GameActor.isEmpty reports the bce_isUpgraded entry as
     * non-empty.
     */
    public final boolean isFinished() {
        return this.demoMode2 && !GameActor.isEmpty("bce_isUpgraded");
    }

    public final boolean isShopEmpty() {
        return this.playerSprite.getOwnAction() == 0;
    }

    /**
     * Difficulty mode is any positive gameMode, unless isFinished holds.
     */
    public final boolean isInDifficultyMode() {
        return this.gameMode > 0 && !isFinished();
    }

    public final boolean hasMultiSlot() {
        return hasExtraSlots() && this.gameMode != 2;
    }

    /**
     * A threshold test, not a bit test: hasFlag(n) holds for every n up to currentLevel, so
     * raising the level turns on all lower flags.
     */
    public final boolean hasFlag(int i) {
        return i <= this.currentLevel;
    }

    public final boolean hasUpgradeFlagBit(int i) {
        return (this.fontSize & i) > 0;
    }

    public final boolean hasFlagA(int i) {
        return (this.flagsA & i) != 0;
    }

    public final boolean canUse(int i) {
        return (this.flagsB & i) != 0;
    }

    public final boolean hasItem(int i) {
        return this.dataChunks[i] != null;
    }

    /**
     * No active slot counts as full. Otherwise the meter is full once [0] reaches [4] - [1], the
     * same cap at which clampMeter stops.
     */
    public final boolean isMeterFull() {
        if (this.activeSlot != -1) {
            int i = this.activeSlot * 7;
            if (this.enemyData[i + 0] < this.enemyData[i + 4] - this.enemyData[i + 1]) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Drops the final char of nameText and refreshes; returns false, with no refresh, when the
     * text is already empty.
     */
    public final boolean removeLastChar() {
        if (this.nameText.length != 0) {
            char[] cArr = new char[this.nameText.length - 1];
            System.arraycopy(this.nameText, 0, cArr, 0, this.nameText.length - 1);
            this.nameText = cArr;
            refresh();
            return true;
        }
        return false;
    }

    /**
     * Removes only the last char of inputText, then resets scrolling, the cursor and composing.
     * When the text is empty, it returns false and leaves those fields untouched.
     */
    public final boolean clearInputText() {
        if (this.inputText.length != 0) {
            char[] cArr = new char[this.inputText.length - 1];
            System.arraycopy(this.inputText, 0, cArr, 0, this.inputText.length - 1);
            this.inputText = cArr;
            refresh();
            this.scrollOffset = 0;
            this.cursorPos = -1;
            this.composing = false;
            return true;
        }
        return false;
    }

    /**
     * actionCode serves as the input length limit, and nothing is appended mid-composition.
     */
    public final boolean canAppendChar() {
        return !this.composing && this.inputText.length < this.actionCode;
    }

    public final boolean hasFocus() {
        return this.focusIndex != -1;
    }

    /**
     * Maps currentDir 0 to 2 and 4 to 3. Any other direction gives 1 when drawn and 0 otherwise.
     */
    public final int getStateCode() {
        int i = 0;
        switch (this.currentDir) {
            case 0:
                i = 2;
                break;
            case 4:
                i = 3;
                break;
            default:
                if (this.drawn) {
                    i = 1;
                    break;
                } else {
                    i = 0;
                    break;
                }
        }
        return i;
    }

    /**
     * Returns 1 when the owner's level reaches 4, else 0, and stores the result in currentLevel2.
     * owner.drawFlags is set to -1 only when the result differs from the stored value.
     */
    public final int computeSlot() {
        if (this.owner.hasFlag(4)) {
            if (this.currentLevel2 != 1) {
                this.owner.drawFlags = -1;
            }
            this.currentLevel2 = 1;
            return 1;
        } else {
            if (this.currentLevel2 != 0) {
                this.owner.drawFlags = -1;
            }
            this.currentLevel2 = 0;
            return 0;
        }
    }

    /**
     * Zeroes the phase speed before advance recomputes counts and pressRight runs. In mode 1
     * during difficulty play, when not armed, displayName takes the full untruncated title array.
     */
    private final void resetGame() {
        setPhaseSpeed(0);
        if (this.mode == 1 && isInDifficultyMode() && !this.armed) {
            this.displayName = getDisplayText(false);
        }
        advance();
        pressRight();
    }

    /**
     * choice -1 means no slot is held, so repeated calls reach setScreen at most once.
     */
    public final void releaseActiveSlot() {
        if (this.choice >= 0) {
            setScreen(this.choice);
        }
        this.choice = -1;
    }

    /**
     * Returns to state 0 (or -1 when frozen). When dragStartX is negative, it also copies the
     * owner's selected slot into lastChoice.
     */
    private void resetState() {
        setLevelState(0);
        if (this.dragStartX < 0) {
            this.lastChoice = this.owner.selectedSlot;
        }
    }

    /**
     * Grows the selected slot's count by half its base cost, capped at the slot maximum; a base of
     * 30 adds 15.
     */
    public final void addSlotGrowth() {
        this.counts[this.selectedSlot] = this.counts[this.selectedSlot] + ((this.baseCosts[this.selectedSlot] * 5) / 10);
        if (this.counts[this.selectedSlot] > this.maxCosts[this.selectedSlot]) {
            this.counts[this.selectedSlot] = this.maxCosts[this.selectedSlot];
        }
    }

    /**
     * Multiplying before dividing keeps the fraction: 150 points at weight 12 adds 1800/10 = 180.
     * The total is capped at 99999999.
     */
    public final void addWeightedScore(int i) {
        this.bonusA = i * this.menuData[this.ammoClip] / 10 + this.bonusA;
        if (this.bonusA > 99999999) {
            this.bonusA = 99999999;
        }
    }

    /**
     * null is ignored; any other object must be a GameActor, or the cast throws
     * ClassCastException.
     */
    public static void releaseObject(Object obj) {
        if (obj != null) {
            ((GameActor) obj).release();
        }
    }

    /**
     * A new message is dropped while one is pending. Otherwise it is stored with its confirmation
     * flag, and blinkTimer 1 makes hasPendingMessage true.
     */
    public final void queueMessage(char[] cArr, boolean z) {
        if (!hasPendingMessage()) {
            this.blinkTimer = 1;
            this.lastText = cArr;
            this.confirmed = z;
        }
    }

    public transient boolean redrawPending;
    /**
     * Worker state shared between threads. onResume sets 0, onPause requests 1 unless the state is
     * 2, and wakeThread turns 1 into 3. All these changes happen under the rawBuffer monitor.
     */
    private volatile int loadState;
    /**
     * Read by onPause and onResume; a worker is only started while this is true.
     */
    public volatile boolean running;
    public short[] baseValues;
    public short[] baseCosts;
    public short[] maxCosts;
    public short[] statValues;
    public short[] menuData;
    private Object lock;
    private int[] mixLevels;
    /**
     * players, playerIds, flags2 and cellData are parallel arrays indexed by slot, and an id of -1
     * marks a slot with no player.
     */
    private Player[] players;
    /**
     * One row per timer, filled in a ten-column cycle by recordTiming.
     */
    private int[][] levelGrid;
    private Thread gameThread;
    /**
     * Seven shorts per slot, found at activeSlot * 7.
     */
    private short[] enemyData;
    private int[] cellData;
    private byte[] fileBuffer;
    private int index;
    private byte[] channelTypes;
    private boolean isTouching;
    private long[] lastTimes;
    private boolean[] flags2;
    private int[] historyIndex;
    /**
     * A non-null entry means the item is loaded; releaseItem nulls it.
     */
    private byte[][] dataChunks;
    private boolean demoMode2;
    /**
     * Serves as the monitor for loadState changes and for waking the worker.
     */
    private byte[] rawBuffer;
    private GameActor menu;
    private int[] playerIds;
    /**
     * Holds pairs of text arrays and int[] parameters, consumed and dropped by finishText.
     */
    private Vector eventQueue;
    private int focusIndex;
    private boolean active;
    private boolean composing;
    private int lastChoice;
    /**
     * Guards player start, stop and release. It may be null, which resumePlayers and onPause
     * check.
     */
    private Object playerLock;
    private int cursorX;
    private int activeSlot;
    private int cursorPos;
    private int scrollOffset;
    private int cursorY2;
    public int weaponLevel;
    public Image background;
    public GameActor[] buttons;
    public char[][] textLines;
    public int enemyCount;
    public int availableHeight;
    public GameActor[] effectSprites;
    public int contentHeight;
    public int yOffset;
    public int hitCount;
    public short damage;
    /**
     * Threshold compared by hasFlag.
     */
    public int currentLevel;
    public char[] displayName;
    public boolean gameRunning;
    public int animFrame;
    public int[] weights;
    public char[][] extraNames;
    public int playerX;
    public int playerY;
    public int bonusPoints;
    public GameActor[] activeObjects;
    public int frameCount;
    public int cursorX2;
    public int animBase;
    public int animTick;
    public int[] packedData;
    public int bestRank;
    public int canContinue;
    public int bonusScore;
    public int[] buffBonuses;
    public int bulletSpeed;
    public int damageBonus;
    public int armor;
    public int activeLayerIndex;
    public int speedBonus;
    public int ammoCount;
    public boolean climbing;
    public boolean finished;
    /**
     * Positive while a queued message is pending.
     */
    public int blinkTimer;
    public char[] lastText;
    public boolean confirmed;
    public GameActor activeSprite;
    public int drawFlags;
    /**
     * -1 when no slot is held.
     */
    public int choice;
    public boolean fullScreen;
    public int mode;
    public int alpha;
    public int pendingReward;
    public int pendingBonus;
    public boolean frozen;
    public boolean flashing;
    public boolean drawn;
    public boolean exitRequested;
    public boolean busy;
    public int currentDir;
    public int dragStartX;
    public int dragStartY;
    public int delay;
    public int focus;
    public int[] rankStages;
    public GameActor playerSprite;
    public int animTick2;
    public int earnedBonus;
    /**
     * Pool scanned by spawnParticles, which assumes at least 40 entries.
     */
    public GameActor[] particles;
    public boolean dirtyFlag;
    public Graphics graphics;
    public int bonusStage;
    public int coins;
    public int drawState;
    public short[] glyphWidths;
    public int ammoClip;
    public int cursorY3;
    public char[] titleText;
    public boolean armed;
    public int[] slotValues;
    public int attackPower;
    public int energy;
    public boolean fadeOut;
    public int selectedSlot;
    public int currentLevel2;
    /**
     * Five entries, reset and filled by advance.
     */
    public int[] counts;
    public int coinCount;
    public int bonusA;
    public int fontSize;
    /**
     * -1 until a pause is recorded; onPause only writes it while it is -1.
     */
    public long pauseStartTime;
    public int gameMode;
    public int lastKey;
    public int actionCode;
    public char[] inputText;
    public char[] nameText;
    /**
     * Another GameWorld whose counters and flags the rule methods read and change.
     */
    public GameWorld owner;
    public int flagsA;
    public int flagsB;
}
