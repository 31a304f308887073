package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite drawn from a registered sheet (an image plus a frame table loaded by addSprite), with
 * its position, animation state and the scratch fields the game logic keeps per sprite.
 *
 * Positions are world coordinates: whole pixels, or 20.12 fixed point when relative is set.
 * getX/getY/setX/setY work in screen pixels, which are world pixels minus the scroll held in
 * GameCanvas.spareCounter and GameCanvas.spareValue.
 *
 * A frame is a sheet frame, unless indexMap is set: then frame is a logical frame made of one
 * sheet frame per indexMap entry j, namely frame * stride + partFrames[j], drawn in list order.
 * partFrames[j] starts out as indexMap[j] and may be stepped by the caller to animate one part.
 */
public final class Sprite
{

    /** Sheet slots; the game uses ids up to 27. */
    private static final int SHEET_SLOTS = 32;
    /** Shorts per frame in a sheet's frame table: srcX, srcY, width, height, offsetX, offsetY. */
    private static final int FRAME_STRIDE = 6;
    /** Shorts per frame in one box table: x, y, width, height. */
    private static final int BOX_STRIDE = 4;
    private static final int MIRROR = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
    private static final int NO_TRANSFORM = javax.microedition.lcdui.game.Sprite.TRANS_NONE;

    private static final Image[] sheetImages = new Image[SHEET_SLOTS];
    private static final short[][] sheetFrames = new short[SHEET_SLOTS][];
    /** Per sheet, [box][frame * 4 + k] with k = x, y, width, height relative to the position. */
    private static final short[][][] sheetBoxes = new short[SHEET_SLOTS][][];
    private static final int[] sheetWidths = new int[SHEET_SLOTS];
    private static final int[] sheetHeights = new int[SHEET_SLOTS];

    /** True while the sprite is in use in its pool. */
    public boolean active;
    /** paint skips the sprite while this is false. */
    public boolean visible;
    public boolean alive;
    /** Drawn mirrored horizontally; boxes are mirrored too. */
    public boolean flipped;
    /** When flipped, mirror about the sprite's position instead of the frame's own centre. */
    public boolean flipOrigin;
    /** posX and posY are 20.12 fixed point instead of whole pixels. */
    public boolean relative;
    public boolean stopped;
    /** Affected by gravity in the game logic. */
    public boolean playing;
    public boolean ended;

    /** Frame to draw (a logical frame when indexMap is set); negative draws nothing. */
    public int frame;
    /** World position (see relative). */
    public int posX;
    public int posY;

    /** Id of the running animation, or -1 once a non-looping one has ended (or none runs). */
    public int currentSeq;
    /** Index within the running animation of the entry being shown. */
    public int seqFrame;

    /** Sheet frames per logical frame when indexMap is set. */
    public int stride;
    /** Part variants drawn for each logical frame, in drawing order; null for a plain sprite. */
    public byte[] indexMap;
    /** Per indexMap entry, the offset within the logical frame's group of sheet frames. */
    public byte[] partFrames;

    /** Box tables of the current sheet, one array per box index (see addSprite). */
    public short[][] collisionBoxes;

    // Fields below are kept for the game logic; the sprite itself only resets them.
    public int repeat;
    public int duration;
    public int anchor;
    public int scale;
    public int lastSeq;
    public int lastFrame;
    public int tick;
    public int speed;
    public int delay;
    public int blend;
    public int loopCount;
    public int subFrame;
    public int pivot;
    public int priority;
    public int behaviorFlags;
    public int actionCode;
    public int[] extents;
    public int[] hitY;
    public int[] hitboxes;
    public int[] frameFlags;
    public int[] frameEvents;
    public byte[] layer;

    private int sheetId = -1;
    private Image sheetImage;
    private short[] frameData;
    private int nominalWidth;
    private int nominalHeight;

    private byte[] seqFrames;
    private int seqStart;
    private int seqLength;
    private boolean seqLoop;
    /** Advance calls each animation entry is held for (setStep), and the calls counted so far. */
    private int holdTicks = 1;
    private int heldTicks;

    /** indexMap as it was when partFrames was last seeded from it. */
    private byte[] seededMap;
    private byte[] partSeed;

    /** Bounds of the last frame measured by measure(): left, top, right and bottom (exclusive). */
    private int boundLeft;
    private int boundTop;
    private int boundRight;
    private int boundBottom;

    public Sprite(byte[] spritedata)
    {
        image = CachedImage.loadFromBytes(spritedata, 0, spritedata.length);
    }

    /**
     * A sprite on the sheet registered under id. The sheet may be added later; it is looked up
     * again on first use.
     */
    public Sprite(int id) {
        resetState();
        selectSprite(id);
    }
    
    /**
     * Draws the source rectangle by clipping to the destination and offsetting the whole image,
     * then restores the previous clip. Anchor 20 is TOP|LEFT.
     */
    public final void drawClipped(ScaledGraphics g, int srcX, int srcY, int width, int height, int x, int y)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 20);
        g.setClip(clipX, clipY, clipW, clipH);
    }
    
    public CachedImage image;

    /**
     * Registers a sheet under id, replacing any sheet there. frameWidth and frameHeight are the
     * sheet's nominal frame size (getWidth2, getHeight); 0 means "use the current frame's size".
     *
     * The .dat stream is big-endian:
     *   u2 frameCount
     *   u1 boxCount     boxes per frame; 0 makes each frame's own rectangle its single box
     *   frameCount times:
     *     s2 srcX, s2 srcY, s2 width, s2 height   source rectangle in the image
     *     s2 offsetX, s2 offsetY                  top-left of the frame relative to the position
     *     boxCount times: s2 x, s2 y, s2 width, s2 height   relative to the position
     * Offsets and boxes are given for the unflipped frame.
     */
    public static void addSprite(int id, Image img, DataInputStream in, int frameWidth, int frameHeight) throws IOException {
        int count = in.readUnsignedShort();
        int boxCount = in.readUnsignedByte();
        short[] frames = new short[count * FRAME_STRIDE];
        short[][] boxes = new short[boxCount > 0 ? boxCount : 1][count * BOX_STRIDE];

        for (int f = 0; f < count; f++) {
            int o = f * FRAME_STRIDE;
            for (int k = 0; k < FRAME_STRIDE; k++) {
                frames[o + k] = in.readShort();
            }
            if (img != null) {
                clampToImage(frames, o, img.getWidth(), img.getHeight());
            }
            int b = f * BOX_STRIDE;
            if (boxCount == 0) {
                boxes[0][b] = frames[o + 4];
                boxes[0][b + 1] = frames[o + 5];
                boxes[0][b + 2] = frames[o + 2];
                boxes[0][b + 3] = frames[o + 3];
            } else {
                for (int box = 0; box < boxCount; box++) {
                    for (int k = 0; k < BOX_STRIDE; k++) {
                        boxes[box][b + k] = in.readShort();
                    }
                }
            }
        }

        sheetImages[id] = img;
        sheetFrames[id] = frames;
        sheetBoxes[id] = boxes;
        sheetWidths[id] = frameWidth;
        sheetHeights[id] = frameHeight;
    }

    /** Drops the sheet under id. Sprites already using it keep it until release. */
    public static void removeSprite(int id) {
        if (id >= 0 && id < sheetFrames.length) {
            sheetImages[id] = null;
            sheetFrames[id] = null;
            sheetBoxes[id] = null;
            sheetWidths[id] = 0;
            sheetHeights[id] = 0;
        }
    }

    /** Shrinks a source rectangle so drawRegion never reads outside the image. */
    private static void clampToImage(short[] frames, int o, int imageWidth, int imageHeight) {
        int x = frames[o];
        int y = frames[o + 1];
        int w = frames[o + 2];
        int h = frames[o + 3];
        if (x < 0) {
            w += x;
            x = 0;
        }
        if (y < 0) {
            h += y;
            y = 0;
        }
        if (x + w > imageWidth) {
            w = imageWidth - x;
        }
        if (y + h > imageHeight) {
            h = imageHeight - y;
        }
        if (w < 0 || h < 0) {
            w = 0;
            h = 0;
        }
        frames[o] = (short) x;
        frames[o + 1] = (short) y;
        frames[o + 2] = (short) w;
        frames[o + 3] = (short) h;
    }

    /** Switches to the sheet registered under id, keeping frame and animation state. */
    public void selectSprite(int id) {
        sheetId = id;
        if (id >= 0 && id < sheetFrames.length) {
            sheetImage = sheetImages[id];
            frameData = sheetFrames[id];
            collisionBoxes = sheetBoxes[id];
            nominalWidth = sheetWidths[id];
            nominalHeight = sheetHeights[id];
        } else {
            sheetImage = null;
            frameData = null;
            collisionBoxes = null;
            nominalWidth = 0;
            nominalHeight = 0;
        }
    }

    /** Picks up a sheet that was added after selectSprite; false while there is none. */
    private boolean hasSheet() {
        if (frameData == null && sheetId >= 0 && sheetId < sheetFrames.length && sheetFrames[sheetId] != null) {
            selectSprite(sheetId);
        }
        return frameData != null;
    }

    /**
     * Sets up a game actor: sheet, state (duration), step of its next decision (anchor), health
     * (low byte of scale), actionCode and behaviorFlags.
     */
    public void setPose(int sheet, int state, int nextDecision, int health, int action, int flags) {
        selectSprite(sheet);
        duration = state;
        anchor = nextDecision;
        scale = health & 0xff;
        actionCode = action;
        behaviorFlags = flags;
    }

    /**
     * Puts the sprite back to its defaults for reuse: no animation, frame 0, unflipped, a plain
     * (non-composite) sprite, all counters zero. The sheet and active are kept. extents[0] and
     * lastFrame start at -1, which the game logic reads as "not dying" and "not stunned".
     */
    public void resetState() {
        visible = true;
        alive = true;
        playing = true;
        flipped = false;
        flipOrigin = false;
        relative = false;
        stopped = false;
        ended = false;

        frame = 0;
        posX = 0;
        posY = 0;
        currentSeq = -1;
        seqFrame = 0;
        seqFrames = null;
        seqStart = 0;
        seqLength = 0;
        seqLoop = false;
        holdTicks = 1;
        heldTicks = 0;

        stride = 1;
        indexMap = null;
        seededMap = null;
        partFrames = clear(partFrames, 4);
        partSeed = null;

        repeat = 0;
        duration = 0;
        anchor = 0;
        scale = 0;
        lastSeq = 0;
        lastFrame = -1;
        tick = 0;
        speed = 0;
        delay = 0;
        blend = 0;
        loopCount = 0;
        subFrame = 0;
        pivot = 0;
        priority = 0;
        behaviorFlags = 0;
        actionCode = 0;

        extents = clear(extents, 2);
        extents[0] = -1;
        hitY = clear(hitY, 2);
        // A flying actor steers per axis with these, in 20.12 fixed point: its top speed in pixels
        // per step, its acceleration and the extra acceleration when turning, per second.
        hitboxes = clear(hitboxes, 2);
        // Vertically it has to beat gravity, which pulls up to 10 pixels per step.
        hitboxes[0] = GameCanvas.toFixed(4);
        hitboxes[1] = GameCanvas.toFixed(12);
        frameEvents = clear(frameEvents, 2);
        frameEvents[0] = GameCanvas.toFixed(10);
        frameEvents[1] = GameCanvas.toFixed(40);
        frameFlags = clear(frameFlags, 2);
        frameFlags[0] = GameCanvas.toFixed(10);
        frameFlags[1] = GameCanvas.toFixed(40);
        layer = clear(layer, 2);
    }

    private static int[] clear(int[] values, int size) {
        if (values == null || values.length < size) {
            return new int[size];
        }
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
        return values;
    }

    private static byte[] clear(byte[] values, int size) {
        if (values == null || values.length < size) {
            return new byte[size];
        }
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
        return values;
    }

    /** Drops the sheet and all arrays; the sprite is not used again afterwards. */
    public void release() {
        active = false;
        sheetId = -1;
        sheetImage = null;
        frameData = null;
        collisionBoxes = null;
        image = null;
        seqFrames = null;
        indexMap = null;
        seededMap = null;
        partFrames = null;
        partSeed = null;
        extents = null;
        hitY = null;
        hitboxes = null;
        frameFlags = null;
        frameEvents = null;
        layer = null;
    }

    /** Screen x: the world x minus the horizontal scroll. */
    public int getX() {
        return (relative ? GameCanvas.fromFixed(posX) : posX) - GameCanvas.spareCounter;
    }

    /** Screen y: the world y minus the vertical scroll. */
    public int getY() {
        return (relative ? GameCanvas.fromFixed(posY) : posY) - GameCanvas.spareValue;
    }

    /** Places the sprite at screen x. */
    public void setX(int x) {
        int worldX = x + GameCanvas.spareCounter;
        posX = relative ? worldX << 12 : worldX;
    }

    /** Places the sprite at screen y. */
    public void setY(int y) {
        int worldY = y + GameCanvas.spareValue;
        posY = relative ? worldY << 12 : worldY;
    }

    /**
     * Starts animation id unless it is already running with the same entries. A positive count
     * plays frames[0 .. count-1]. A count of 0 or less, -k, plays group k of a length-prefixed
     * table {n0, n0 entries, n1, n1 entries, ...}, so a table of one-entry groups picks a single
     * frame by index (callers pass -index, and index 0 gives 0). Each entry is a frame number. A
     * looping animation starts over after its last entry; any other stops there, holding its last
     * frame, and sets currentSeq to -1. Setting currentSeq to -1 beforehand forces a
     * restart.
     */
    public void setAnimation(int id, byte[] frames, int count, boolean loop) {
        int start = 0;
        int length = count;
        if (count <= 0) {
            length = 0;
            int group = -count;
            int at = 0;
            while (frames != null && at < frames.length) {
                int size = frames[at] & 0xff;
                if (group == 0) {
                    start = at + 1;
                    length = size;
                    break;
                }
                group--;
                at += size + 1;
            }
        }
        if (frames == null) {
            length = 0;
        } else if (start + length > frames.length) {
            length = frames.length - start;
        }
        if (length < 0) {
            length = 0;
        }

        if (currentSeq == id && currentSeq != -1 && seqFrames == frames && seqStart == start && seqLength == length) {
            return;
        }
        currentSeq = id;
        seqFrames = frames;
        seqStart = start;
        seqLength = length;
        seqLoop = loop;
        seqFrame = 0;
        heldTicks = 0;
        if (length > 0) {
            frame = frames[start];
        }
    }

    /**
     * Moves the running animation to entry index (clamped to its length) and shows that entry.
     */
    public void setSequence(int index) {
        if (currentSeq == -1 || seqLength == 0) {
            return;
        }
        if (index < 0) {
            index = 0;
        } else if (index >= seqLength) {
            index = seqLength - 1;
        }
        seqFrame = index;
        heldTicks = 0;
        frame = seqFrames[seqStart + index];
    }

    /** Holds each animation entry for ticks advance calls (1, the default, moves every call). */
    public void setStep(int ticks) {
        holdTicks = ticks < 1 ? 1 : ticks;
    }

    /** Moves the running animation on by one call; does nothing while none runs. */
    public void advanceFrame() {
        if (currentSeq == -1 || seqFrames == null) {
            currentSeq = -1;
            return;
        }
        if (++heldTicks < holdTicks) {
            return;
        }
        heldTicks = 0;
        int next = seqFrame + 1;
        if (next >= seqLength) {
            if (!seqLoop || seqLength == 0) {
                currentSeq = -1;
                return;
            }
            next = 0;
        }
        seqFrame = next;
        frame = seqFrames[seqStart + next];
    }

    /** Same as advanceFrame. */
    public void nextFrame() {
        advanceFrame();
    }

    /** Draws the current frame at the sprite's screen position, unless it is invisible. */
    public void paint(Graphics g) {
        if (visible) {
            draw(g, getX(), getY());
        }
    }

    /** Draws the current frame with its position at screen (x, y), whether visible or not. */
    public void draw(Graphics g, int x, int y) {
        if (frame < 0 || !hasSheet() || sheetImage == null) {
            return;
        }
        int axis = mirrorAxis(frame);
        if (indexMap == null) {
            drawPart(g, frame, x, y, axis);
            return;
        }
        syncParts();
        int base = frame * groupSize();
        for (int j = 0; j < indexMap.length; j++) {
            drawPart(g, base + partFrames[j], x, y, axis);
        }
    }

    private void drawPart(Graphics g, int sheetFrame, int x, int y, int axis) {
        if (sheetFrame < 0 || sheetFrame >= frameData.length / FRAME_STRIDE) {
            return;
        }
        int o = sheetFrame * FRAME_STRIDE;
        int w = frameData[o + 2];
        int h = frameData[o + 3];
        if (w <= 0 || h <= 0) {
            return;
        }
        int dx = frameData[o + 4];
        int transform = NO_TRANSFORM;
        if (flipped) {
            dx = axis - dx - w;
            transform = MIRROR;
        }
        // As GameCanvas.drawImageRegion does, the clip is set to the drawn rectangle and stays.
        g.setClip(x + dx, y + frameData[o + 5], w, h);
        g.drawRegion(sheetImage, frameData[o], frameData[o + 1], w, h, transform,
                x + dx, y + frameData[o + 5], Graphics.TOP | Graphics.LEFT);
    }

    private int groupSize() {
        return stride < 1 ? 1 : stride;
    }

    /**
     * Seeds partFrames[j] with indexMap[j] for every entry that is new: all of them when indexMap
     * was replaced, otherwise only the entries that were changed in place.
     */
    private void syncParts() {
        byte[] map = indexMap;
        if (map == null) {
            return;
        }
        int n = map.length;
        if (partFrames == null || partFrames.length < n) {
            byte[] grown = new byte[n < 4 ? 4 : n];
            if (partFrames != null) {
                System.arraycopy(partFrames, 0, grown, 0, partFrames.length);
            }
            partFrames = grown;
        }
        boolean all = map != seededMap;
        if (partSeed == null || partSeed.length < n) {
            partSeed = new byte[n < 4 ? 4 : n];
            all = true;
        }
        for (int j = 0; j < n; j++) {
            if (all || partSeed[j] != map[j]) {
                partSeed[j] = map[j];
                partFrames[j] = map[j];
            }
        }
        seededMap = map;
    }

    /**
     * Measures frame f into the bound fields, relative to the position and unflipped. A logical
     * frame measures the union of its parts. Returns false when there is nothing to measure.
     */
    private boolean measure(int f) {
        boundLeft = 0;
        boundTop = 0;
        boundRight = 0;
        boundBottom = 0;
        if (f < 0 || !hasSheet()) {
            return false;
        }
        if (indexMap == null) {
            return addBounds(f, true);
        }
        syncParts();
        int base = f * groupSize();
        boolean first = true;
        for (int j = 0; j < indexMap.length; j++) {
            if (addBounds(base + partFrames[j], first)) {
                first = false;
            }
        }
        return !first;
    }

    private boolean addBounds(int sheetFrame, boolean first) {
        if (sheetFrame < 0 || sheetFrame >= frameData.length / FRAME_STRIDE) {
            return false;
        }
        int o = sheetFrame * FRAME_STRIDE;
        int left = frameData[o + 4];
        int top = frameData[o + 5];
        int right = left + frameData[o + 2];
        int bottom = top + frameData[o + 3];
        if (first) {
            boundLeft = left;
            boundTop = top;
            boundRight = right;
            boundBottom = bottom;
        } else {
            if (left < boundLeft) boundLeft = left;
            if (top < boundTop) boundTop = top;
            if (right > boundRight) boundRight = right;
            if (bottom > boundBottom) boundBottom = bottom;
        }
        return true;
    }

    /**
     * Twice the x, relative to the position, of the vertical axis a flipped frame f is mirrored
     * about: the position itself with flipOrigin, otherwise the centre of the frame.
     */
    private int mirrorAxis(int f) {
        if (flipOrigin || !measure(f)) {
            return 0;
        }
        return boundLeft + boundRight;
    }

    /** Width of the current frame. */
    public int getFrameWidth() {
        measure(frame);
        return boundRight - boundLeft;
    }

    /** Height of the current frame. */
    public int getFrameHeight() {
        measure(frame);
        return boundBottom - boundTop;
    }

    /** The sheet's nominal frame width, or the current frame's width if the sheet has none. */
    public int getWidth2() {
        hasSheet();
        return nominalWidth > 0 ? nominalWidth : getFrameWidth();
    }

    /** The sheet's nominal frame height, or the current frame's height if the sheet has none. */
    public int getHeight() {
        hasSheet();
        return nominalHeight > 0 ? nominalHeight : getFrameHeight();
    }

    /**
     * Loads box number box of frame f into the bound fields as left, top, right, bottom (all
     * inclusive) in screen coordinates, mirrored when flipped. A logical frame uses the boxes of
     * its first sheet frame, f * stride. Without box data the frame's own bounds are used.
     */
    private void box(int box, int f) {
        short[][] boxes = hasSheet() ? collisionBoxes : null;
        int sheetFrame = indexMap == null ? f : f * groupSize();
        int x;
        int y;
        int w;
        int h;
        if (boxes != null && box >= 0 && box < boxes.length && sheetFrame >= 0
                && (sheetFrame + 1) * BOX_STRIDE <= boxes[box].length) {
            int b = sheetFrame * BOX_STRIDE;
            x = boxes[box][b];
            y = boxes[box][b + 1];
            w = boxes[box][b + 2];
            h = boxes[box][b + 3];
        } else {
            measure(f);
            x = boundLeft;
            y = boundTop;
            w = boundRight - boundLeft;
            h = boundBottom - boundTop;
        }
        if (flipped) {
            x = mirrorAxis(f) - x - w;
        }
        boundLeft = getX() + x;
        boundTop = getY() + y;
        boundRight = boundLeft + w - 1;
        boundBottom = boundTop + h - 1;
    }

    /** Screen x of the left edge of box number box in frame f. */
    public int getBoxLeft(int box, int f) {
        box(box, f);
        return boundLeft;
    }

    /** Screen x of the right edge (inclusive) of box number box in frame f. */
    public int getBoxRight(int box, int f) {
        box(box, f);
        return boundRight;
    }

    /** Screen y of the top edge of box number box in frame f. */
    public int getBoxTop(int box, int f) {
        box(box, f);
        return boundTop;
    }

    /** Screen y of the bottom edge (inclusive) of box number box in frame f. */
    public int getBoxBottom(int box, int f) {
        box(box, f);
        return boundBottom;
    }

    /** Screen x of the side of box number box in frame f that the sprite faces. */
    public int facingEdge(int f, int box) {
        box(box, f);
        return flipped ? boundLeft : boundRight;
    }

    /** Screen x of the middle of box number box in frame f. */
    public int horizontalCenter(int f, int box) {
        box(box, f);
        return (boundLeft + boundRight) / 2;
    }

    /** Screen y of the middle of box number box in frame f. */
    public int verticalCenter(int f, int box) {
        box(box, f);
        return (boundTop + boundBottom) / 2;
    }
}
