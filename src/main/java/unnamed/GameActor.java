package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameActor
        implements MessageHandler {
    public static final short[] stateActions;
    private static Vector spriteCache;
    private static Random random;
    private static int[] chunkOffsets;
    private static short[] speedTable;
    private static char[][] textBanks;
    private static Hashtable actorCache;
    private static int languageIndex;
    private static char[] charMap;
    private static char[][][] glyphBanks;
    private static short[] flipTable;
    public static int[] scratchBox;
    public static MIDlet midlet;
    public static String languageCode;
    public static int[] viewBox;
    public static int readPos;
    public static short[] pointTable;
    public static GameWorld world;
    public static short[] directionTable;
    private Vector pendingEvents;
    public int formatVersion;
    public int entryCount;
    public String[] names;
    public int[] sizes;
    public int[] state;
    public String[] values;
    public Object[] slots;

    /** Tables read by readShortTable(offset, SHORT_TABLES): a char count, then the values as (short) char. Plain values, see each comment. */
    private static final String SHORT_TABLES =
        // @0, 8: flipTable: Sprite transform after a horizontal mirror (draw, mirrored parts)
        "\u0008\u0002\u0003\u0000\u0001\u0005\u0004\u0007\u0006"
        // @9, 9: pointTable: aim angle per turn step state[92] 0..8, right (0) to left (pi = 12867)
        + "\u0009\u0000\u0648\u0c90\u12d9\u1921\u1f69\u25b2\u2bfa\u3243"
        // @19, 18: local array2[1] in initTables (unused): 3 script entries (mode, ticks, angle/128, s73, s72, s74)
        + "\u0012\u0000\u000c\u0000\u0000\u0000\u0000\u0000\u000c\u0000\u0000\u0000\u0000\u0000\u000c\u0000\u0000\u0000\u0000"
        // @38, 9: directionTable: action id per turn step state[92] 0..8 (currentFlip -> requestAction)
        + "\u0009\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008"
        // @48, 18: local array2[0] in initTables (unused): 3 script entries
        + "\u0012\u0000\u000c\u0000\u0000\u0000\u0000\u0000\u000c\u0000\u0000\u0000\u0000\u0000\u000c\u0000\u0000\u0000\u0000"
        // @67, 4: speedTable: heading per quarter bucket (getAngleBase(angle, 4)): right, up, left, down
        + "\u0004\u0000\u1922\u3244\u4b65"
        // @72, 124: stateActions: 4 per shot kind state[0] 0..30 (getActionByte/actionByte): [0] can be shot, [1] hits shots, [2] tile collision + gravity (1 for kind 6, the bouncing grenade), [3] world.sprites index (24, the shot sheet)
        + "\u007c\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0001\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018\u0000\u0000\u0000\u0018"
        // @197, 12: discarded read in the static initializer (twin emptyShorts): 256s
        + "\u000c\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100";

    static {
        readShortTable(197, SHORT_TABLES);
        stateActions = readShortTable(72, SHORT_TABLES);
        languageCode = "";
        languageIndex = -1;
    }

    public void queueTen(final int n) {
        this.enqueue(new Object[]{new Integer(10), new Integer(n)});
    }

    public void queueEight(final int n) {
        this.enqueue(new Object[]{new Integer(8), new Integer(n)});
    }

    public void queueTwo(final int n) {
        this.enqueue(new Object[]{new Integer(2), new Integer(n)});
    }

    public void queueFour(final int n) {
        this.enqueue(new Object[]{new Integer(4), new Integer(n)});
    }

    public void queueSeven(final int n, final int n2) {
        this.enqueue(new Object[]{new Integer(7), new Integer(n), new Integer(n2)});
    }

    public void queueSix(final int n, final int n2) {
        this.enqueue(new Object[]{new Integer(6), new Integer(n), new Integer(n2)});
    }

    public void queueNine(final int n, final String[] array) {
        this.enqueue(new Object[]{new Integer(9), new Integer(n), array});
    }

    public void queueFive(final int n, final String s) {
        this.enqueue(new Object[]{new Integer(5), new Integer(n), s});
    }

    public void queueEleven(final int n, final String s, final String s2) {
        this.enqueue(new Object[]{new Integer(11), new Integer(n), s, s2});
    }

    public void queueTwelve(final int n, final String s, final int n2) {
        this.enqueue(new Object[]{new Integer(12), new Integer(n), s, new Integer(n2)});
    }

    public void queueThree(final int n, final GameActor gameActor, final String s, final int n2) {
        this.enqueue(new Object[]{new Integer(3), new Integer(n), gameActor, s, new Integer(n2)});
    }

    public void queueZero(final int n, final int n2, final String s) {
        this.enqueue(new Object[]{new Integer(0), new Integer(n), new Integer(n2), s});
    }

    public void queueOne(final int n, final int n2, final String s) {
        this.enqueue(new Object[]{new Integer(1), new Integer(n), new Integer(n2), s});
    }

    public void queueThirteen(final String s) {
        this.enqueue(new Object[]{new Integer(13), s});
    }

    // Expands "$n" placeholders with the given arguments, then breaks the text into lines
    // no wider than maxWidth; "~n" selects another font.
    public char[][] wrapText(char[] text, final int maxWidth, final char[][] args) {
        if (args.length > 0 && text.length > 0) {
            int inPlaceholder = 0;
            int copyStart = 0;
            final StringBuffer buffer = new StringBuffer();
            final int length = text.length;
            for (int i = 0; i < length; i++) {
                final char c = text[i];
                if (c != '~') {
                    if (c != '$') {
                        if (inPlaceholder != 0 && c >= '0' && c <= '9') {
                            final int count = i - 1 - copyStart;
                            if (count != 0) {
                                buffer.append(text, copyStart, count);
                            }
                            copyStart = i + 1;
                            buffer.append(args[c - 48]);
                        }
                        inPlaceholder = 0;
                    } else {
                        if (inPlaceholder != 0) {
                            final int count = i - copyStart;
                            if (count != 0) {
                                buffer.append(text, copyStart, count);
                            }
                            copyStart = i + 1;
                        }
                        if (inPlaceholder == 0) {
                            inPlaceholder = 1;
                        } else {
                            inPlaceholder = 0;
                        }
                    }
                } else if (i + 1 < length) {
                    i++;
                }
            }
            if (copyStart != 0) {
                final int count = length - copyStart;
                if (count != 0) {
                    buffer.append(text, copyStart, count);
                }
                text = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), text, 0);
            }
        }
        final int length = text.length;
        final Vector lines = new Vector();
        if (length != 0) {
            StringBuffer line = new StringBuffer();
            int lastBreak = 0;
            GameActor font = this;
            int lineStart = 0;
            int breakLength = 0;
            for (int i = 0; i < length; i++) {
                final char c = text[i];
                int flush = 0;
                if (c != '~') {
                    if (c != '\n' && c != '\u0082' && c != '\u200b' && c != '\u00ad') {
                        line.append(c);
                    }
                    if (c == ' ' || i == length - 1 || c == '\n') {
                        int lineLength = line.length();
                        if (c == ' ') {
                            lineLength--;
                        }
                        final char[] chars = new char[lineLength];
                        if (lineLength != 0) {
                            line.getChars(0, lineLength, chars, 0);
                        }
                        if (font.textWidth(chars, 0, lineLength) > maxWidth) {
                            if (lastBreak == 0) {
                                int found = 0;
                                int tail = 0;
                                for (int back = 0; back < i - lineStart - lastBreak; back++) {
                                    final char current = text[i - back];
                                    char previous;
                                    if (i - back - 1 > 0) {
                                        previous = text[i - back - 1];
                                    } else {
                                        previous = '\0';
                                    }
                                    if (previous != '~') {
                                        if (current != '~') {
                                            if (current != '\u0082' && current != '\u200b' && current != '\u00ad') {
                                                tail++;
                                            } else if (current == '\u00ad') {
                                                final char[] hyphen = {'-'};
                                                if (maxWidth - font.textWidth(hyphen, 0, hyphen.length) >= font.textWidth(chars, 0, line.length() - tail)) {
                                                    line.delete(line.length() - tail, line.length());
                                                    line.append('-');
                                                    i -= back;
                                                    found = 1;
                                                    break;
                                                }
                                            } else if (font.textWidth(chars, 0, line.length() - tail) <= maxWidth) {
                                                i -= back;
                                                found = 1;
                                                line.delete(line.length() - tail, line.length());
                                                break;
                                            }
                                        } else if (i - back + 1 < length) {
                                            font = resolveTarget(text[i - back + 1] - 49, font);
                                        }
                                    } else {
                                        back--;
                                        font = resolveTarget(current - 49, font);
                                    }
                                }
                                if (found == 0) {
                                    for (int cut = lastBreak; cut < line.length() - breakLength - 1; cut++) {
                                        if (font.textWidth(chars, 0, cut) > maxWidth) {
                                            line.delete(cut - 1, i - lineStart + 1);
                                            i = lineStart + (cut - 1) - 1;
                                        }
                                    }
                                }
                            } else {
                                i = lastBreak;
                                line.delete(breakLength, line.length());
                            }
                            flush = 1;
                        } else if (i != length - 1 && c != '\n') {
                            lastBreak = i;
                            breakLength = line.length() - 1;
                        } else {
                            flush = 1;
                        }
                    }
                    if (flush != 0) {
                        final int lineLength = line.length();
                        final char[] chars = new char[lineLength];
                        if (lineLength != 0) {
                            line.getChars(0, lineLength, chars, 0);
                        }
                        lineStart = i + 1;
                        lastBreak = 0;
                        line = new StringBuffer();
                        breakLength = 0;
                        lines.addElement(chars);
                    }
                } else if (i + 1 < length) {
                    font = resolveTarget(text[i + 1] - 49, font);
                    i++;
                }
            }
        } else {
            lines.addElement(text);
        }
        final int size = lines.size();
        final char[][] result = new char[size][];
        for (int i = 0; i < size; i++) {
            result[i] = (char[]) lines.elementAt(i);
        }
        return result;
    }

    // Breaks the text into lines no wider than maxWidth, preferring spaces and soft hyphens.
    public static char[][] wrapTextFor(final GameActor font, final char[] text, final int maxWidth) {
        final int length = text.length;
        final Vector lines = new Vector();
        if (length != 0) {
            int breakLength = 0;
            int lastBreak = 0;
            StringBuffer line = new StringBuffer();
            int lineStart = 0;
            for (int i = 0; i < length; i++) {
                int flush = 0;
                final char c = text[i];
                if (c != '\n' && c != '\u0082' && c != '\u200b' && c != '\u00ad') {
                    line.append(c);
                }
                if (c == ' ' || i == length - 1 || c == '\n') {
                    int lineLength = line.length();
                    if (c == ' ') {
                        lineLength--;
                    }
                    final char[] chars = new char[lineLength];
                    if (lineLength != 0) {
                        line.getChars(0, lineLength, chars, 0);
                    }
                    if (font.textWidth(chars, 0, lineLength) > maxWidth) {
                        if (lastBreak == 0) {
                            int found = 0;
                            int tail = 0;
                            for (int back = i; back >= lineStart; back--) {
                                if (text[back] != '\u0082' && text[back] != '\u200b' && text[back] != '\u00ad') {
                                    tail++;
                                } else {
                                    int soft;
                                    if (text[back] != '\u00ad') {
                                        soft = 0;
                                    } else {
                                        soft = 1;
                                    }
                                    int limit;
                                    if (soft != 0) {
                                        final char[] hyphen = {'-'};
                                        limit = maxWidth - font.textWidth(hyphen, 0, hyphen.length);
                                    } else {
                                        limit = maxWidth;
                                    }
                                    if (font.textWidth(chars, 0, line.length() - tail) <= limit) {
                                        line.setLength(line.length() - tail);
                                        if (soft != 0) {
                                            line.append('-');
                                        }
                                        found = 1;
                                        i = back;
                                        break;
                                    }
                                }
                            }
                            if (found == 0) {
                                for (int cut = 2; cut <= line.length(); cut++) {
                                    if (font.textWidth(chars, 0, cut) > maxWidth) {
                                        i = lineStart + (cut - 1) - 1;
                                        line.setLength(cut - 1);
                                    }
                                }
                            }
                        } else {
                            line.setLength(breakLength);
                            i = lastBreak;
                        }
                        flush = 1;
                    } else if (i != length - 1 && c != '\n') {
                        breakLength = line.length() - 1;
                        lastBreak = i;
                    } else {
                        flush = 1;
                    }
                }
                if (flush != 0) {
                    final int lineLength = line.length();
                    final char[] chars = new char[lineLength];
                    if (lineLength != 0) {
                        line.getChars(0, lineLength, chars, 0);
                    }
                    lastBreak = 0;
                    lineStart = i + 1;
                    breakLength = 0;
                    line = new StringBuffer();
                    lines.addElement(chars);
                }
            }
        } else {
            lines.addElement(text);
        }
        final int size = lines.size();
        final char[][] result = new char[size][];
        for (int i = 0; i < size; i++) {
            result[i] = (char[]) lines.elementAt(i);
        }
        return result;
    }

    // Replaces "$n" placeholders with the given arguments; "$$" stands for a single '$'.
    public static char[] formatArgs(char[] buffer, final char[][] array) {
        if (array != null && array.length > 0) {
            int inPlaceholder = 0;
            int copyStart = 0;
            final int length = buffer.length;
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < length; i++) {
                final char c = buffer[i];
                if (c != '$') {
                    if (inPlaceholder != 0 && c >= '0' && c <= '9') {
                        final int count = i - 1 - copyStart;
                        if (count != 0) {
                            sb.append(buffer, copyStart, count);
                        }
                        sb.append(array[c - 48]);
                        copyStart = i + 1;
                    }
                    inPlaceholder = 0;
                } else {
                    if (inPlaceholder != 0) {
                        final int count = i - copyStart;
                        if (count != 0) {
                            sb.append(buffer, copyStart, count);
                        }
                        copyStart = i + 1;
                    }
                    if (inPlaceholder == 0) {
                        inPlaceholder = 1;
                    } else {
                        inPlaceholder = 0;
                    }
                }
            }
            if (copyStart != 0) {
                final int count = length - copyStart;
                if (count != 0) {
                    sb.append(buffer, copyStart, count);
                }
                buffer = new char[sb.length()];
                sb.getChars(0, sb.length(), buffer, 0);
            }
        }
        return buffer;
    }

    public static void loadTextBank(final int bank, String path) {
        char[][] texts = null;
        if (charMap != null) {
            int language;
            if (languageIndex != -1) {
                language = languageIndex;
            } else {
                language = 0;
            }
            path = new StringBuffer(path).insert(path.lastIndexOf(46), getLangChars(language)).toString();
        }
        DataInputStream stream;
        try {
            stream = openResource(path);
        } catch (Exception ex) {
            stream = null;
        }
        if (stream != null) {
            try {
                int index = 0;
                int offset = 0;
                final int count = stream.readUnsignedByte();
                chunkOffsets = new int[count + 1];
                for (; index < count; index++) {
                    offset += stream.readShort();
                    chunkOffsets[index + 1] = offset;
                }
                final int first = chunkOffsets[bank];
                final int end = chunkOffsets[bank + 1];
                texts = new char[end - first][];
                int filled = 0;
                for (int i = 0; i < end; i++) {
                    final String line = stream.readUTF();
                    if (line == null) {
                        break;
                    }
                    if (i >= first) {
                        texts[filled] = line.toCharArray();
                        filled++;
                    }
                }
            } catch (Exception ex) {
            } finally {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }
        if (glyphBanks == null) {
            int length;
            if (chunkOffsets != null) {
                length = chunkOffsets.length - 1;
            } else {
                length = 0;
            }
            glyphBanks = new char[length][][];
        }
        glyphBanks[bank] = texts;
    }

    public static void loadSprite(final int[] ids, final String dataPath, final String imagePath) {
        if (GameActor.spriteCache == null) {
            GameActor.spriteCache = new Vector();
        }
        for (int i = 0; i < GameActor.spriteCache.size(); i++) {
            if (((int[]) ((Object[]) GameActor.spriteCache.elementAt(i))[3])[0] == ids[0]) {
                return;
            }
        }
        Object[] entry = null;
        System.gc();
        final Image image = loadImage(imagePath);
        try {
            final DataInputStream stream = openStream(dataPath);
            int height;
            int baseline;
            int spaceWidth;
            byte spacing;
            String chars;
            short[] offsets;
            short[] breaks;
            try {
                stream.readUnsignedByte();
                height = stream.readUnsignedByte();
                baseline = stream.readUnsignedByte();
                spaceWidth = stream.readUnsignedByte();
                spacing = stream.readByte();
                chars = stream.readUTF();
                offsets = new short[chars.length() + 1];
                breaks = new short[image.getHeight() / height];
                int width = image.getWidth();
                for (int i = 1; i < offsets.length; i++) {
                    offsets[i] = (short) (stream.readUnsignedByte() + offsets[i - 1]);
                    // A glyph crossing the end of an image row continues on the next row.
                    if (offsets[i] > width) {
                        final short pad = (short) (width - offsets[i - 1]);
                        breaks[(width - 1) / image.getWidth()] = pad;
                        width += image.getWidth();
                        offsets[i] += pad;
                        offsets[i - 1] += pad;
                    }
                }
            } finally {
                stream.close();
            }
            entry = new Object[7];
            entry[5] = breaks;
            entry[0] = new int[]{height, baseline, spacing, spaceWidth};
            entry[1] = chars;
            entry[2] = offsets;
            entry[4] = image;
        } catch (Exception ex) {
        }
        entry[3] = ids;
        GameActor.spriteCache.addElement(entry);
    }

    public static GameActor load(final String path, final String imageList) {
        if (!isPaused()) {
            int count = 0;
            if (imageList.length() != 0) {
                int comma = -1;
                count = 1;
                while (true) {
                    comma = imageList.indexOf(44, comma + 1);
                    if (comma == -1) {
                        break;
                    }
                    count++;
                }
            }
            int start = 0;
            int index = 0;
            final String[] imageNames = new String[count];
            while (index < count) {
                int end = imageList.indexOf(44, start);
                if (end == -1) {
                    end = imageList.length();
                }
                imageNames[index] = imageList.substring(start, end);
                index++;
                start = end + 1;
            }
            GameActor[] images;
            if (imageNames.length == 0) {
                images = null;
            } else {
                images = new GameActor[imageNames.length];
            }
            for (int j = 0; j < imageNames.length; j++) {
                if (isPaused()) {
                    images = null;
                    break;
                }
                try {
                    final String name = imageNames[j];
                    images[j] = (GameActor) GameActor.actorCache.get(name);
                    if (images[j] == null) {
                        final byte[] bytes = readBytesFor(imageNames[j]);
                        images[j] = new GameActor(bytes);
                        GameActor.actorCache.put(name, images[j]);
                    }
                } catch (Exception ex) {
                }
            }
            if (!isPaused()) {
                byte[] data;
                try {
                    GameActor.readPos = 0;
                    data = readBytesFor(path);
                } catch (Exception ex) {
                    return null;
                }
                try {
                    int[] flags = null;
                    final short[] table = new short[3 + readBits(data, 1)];
                    if (images != null) {
                        if (images.length != 0) {
                            flags = new int[images.length];
                        } else {
                            flags = null;
                        }
                    }
                    final int header = readBits(data, 1);
                    final int frameBits = header >>> 6 & 3;
                    final int boxBits = header >>> 0 & 3;
                    final int boxCount = readBits(data, boxBits);
                    table[0] = (short) boxCount;
                    final int frameCount = readBits(data, frameBits);
                    table[1] = (short) frameCount;
                    final int animationCount = readBits(data, 1);
                    table[2] = (short) animationCount;
                    final int sizeBits = header >>> 4 & 3;
                    final int boxBase = 3 + 7 * frameCount + 2 * animationCount;
                    final int regionBits = header >>> 2 & 3;
                    int pos = boxBase;
                    // Boxes: image index, region x, region y, width, height.
                    for (int i = 0; i < boxCount; i++) {
                        final int image = readBits(data, 0);
                        table[pos] = (short) image;
                        final int xIndex = pos + 1;
                        int yIndex;
                        int y;
                        int widthIndex;
                        if (image < 240) {
                            if (images != null && image < images.length && images[image] != null) {
                                images[image].getSprite().getWidth();
                                images[image].getSprite().getHeight();
                            }
                            yIndex = xIndex + 1;
                            table[xIndex] = (short) readBits(data, regionBits);
                            y = readBits(data, regionBits);
                            widthIndex = yIndex + 1;
                        } else {
                            final int color = readBits(data, 4);
                            y = color >> 16;
                            table[xIndex] = (short) (color & 0xffff);
                            yIndex = xIndex + 1;
                            widthIndex = yIndex + 1;
                        }
                        table[yIndex] = (short) y;
                        table[widthIndex] = (short) readBits(data, sizeBits);
                        final int heightIndex = widthIndex + 1;
                        table[heightIndex] = (short) readBits(data, sizeBits);
                        pos = heightIndex + 1;
                    }
                    if (isPaused()) {
                        return null;
                    }
                    final int frameBoxBits = header >>> 8 & 3;
                    final int offsetBits = header >>> 14 & 3;
                    final int partBits = header >>> 12 & 3;
                    final int frameSizeBits = header >>> 10 & 3;
                    int entry = 3;
                    // Frames: bounds, linked frame, part start and part count, followed by their parts.
                    for (int i = 0; i < frameCount; i++) {
                        final int next = entry + 1;
                        final short partCount = (short) readBits(data, partBits);
                        table[entry] = (short) readBits(data, frameBoxBits);
                        table[next] = (short) readBits(data, frameBoxBits);
                        int k = next + 1;
                        table[k] = (short) readBits(data, frameSizeBits);
                        k++;
                        short part = 0;
                        table[k] = (short) readBits(data, frameSizeBits);
                        k++;
                        table[k] = (short) readBits(data, frameBits);
                        k++;
                        table[k] = (short) pos;
                        final int countIndex = k + 1;
                        entry = countIndex + 1;
                        table[countIndex] = partCount;
                        while (part < partCount) {
                            final int first = pos + 1;
                            final int boxIndex = boxBase + (table[pos] = (short) readBits(data, boxBits)) * 5;
                            table[first] = (short) readBits(data, offsetBits);
                            final int second = first + 1;
                            final int third = second + 1;
                            table[second] = (short) readBits(data, offsetBits);
                            final short transform = (short) readBits(data, 0);
                            final short image = table[boxIndex];
                            if (flags != null && image < flags.length) {
                                flags[image] |= transform;
                            }
                            table[third] = (short) mapFlag(transform);
                            part++;
                            pos = third + 1;
                        }
                    }
                    if (isPaused()) {
                        return null;
                    }
                    // Animations: start and length, followed by frame, duration and transform triples.
                    for (int i = 0; i < animationCount; i++) {
                        final short frames = (short) readBits(data, 1);
                        short frame = 0;
                        table[entry] = (short) pos;
                        final int next = entry + 1;
                        entry = next + 1;
                        table[next] = frames;
                        for (; frame < frames; frame++) {
                            table[pos] = (short) readBits(data, frameBits);
                            pos++;
                            table[pos] = (short) readBits(data, 1);
                            final int flagIndex = pos + 1;
                            pos = flagIndex + 1;
                            table[flagIndex] = (short) mapFlag(readBits(data, 0));
                        }
                    }
                    return new GameActor(table, null, images);
                } catch (Exception ex) {
                }
            }
            return null;
        }
        return null;
    }

    public int drawFrame(final Graphics graphics, final int frame, int anchorFrame, final int x, final int y, final int transform) {
        if (frame >= 0) {
            int result = 0;
            final short[] frameTable = this.getFrameTable();
            if (anchorFrame == -1) {
                anchorFrame = frame;
            }
            final int base = 3 + frame * 7;
            final short linked = frameTable[base + 4];
            if (linked != -1) {
                result = 0 | this.drawFrame(graphics, linked, anchorFrame, x, y, transform);
            }
            final short partStart = frameTable[base + 5];
            final short partCount = frameTable[base + 6];
            final GameActor[] images = (GameActor[]) this.getSlot(2);
            final int boxBase = getEntryBase(frameTable);
            for (int i = 0; i < partCount; i++) {
                final int part = partStart + i * 4;
                short partTransform = frameTable[part + 3];
                final int box = boxBase + frameTable[part + 0] * 5;
                final short sourceX = frameTable[box + 1];
                final short sourceY = frameTable[box + 2];
                final short width = frameTable[box + 3];
                final short height = frameTable[box + 4];
                final short image = frameTable[box + 0];
                int drawX;
                int drawY;
                if (transform != 2 && transform != 3 && transform != 7 && transform != 4) {
                    drawX = frameTable[part + 1] + x;
                    drawY = frameTable[part + 2] + y;
                } else {
                    drawX = x - (frameTable[part + 1] + width);
                    drawY = frameTable[part + 2] + y;
                    partTransform = GameActor.flipTable[partTransform];
                }
                if (image < 240) {
                    if (image >= images.length) {
                        return result;
                    }
                    final GameActor gameActor = images[image];
                    if (gameActor != null) {
                        result |= 1;
                        try {
                            graphics.drawRegion(gameActor.getSprite(), sourceX, sourceY, width, height, partTransform, drawX, drawY, 20);
                        } catch (Exception ex) {
                        }
                    } else {
                        result |= 2;
                    }
                } else if (image != 254) {
                    if (image == 253) {
                        graphics.setColor((sourceX & 0xffff) | sourceY << 16);
                        graphics.fillRect(drawX, drawY, width, height);
                    }
                } else {
                    graphics.setColor((sourceX & 0xffff) | sourceY << 16);
                    graphics.drawRect(drawX, drawY, width, height);
                }
            }
            return result;
        }
        return 2;
    }

    public int findFrame(final short[] excluded, final int frame, final int animation, final int[] box, final int offset, final int wanted) {
        final short[] frameTable = this.getFrameTable();
        int skipped = 0;
        int part = 0;
        final int base = 3 + frame * 7;
        final short partStart = frameTable[base + 5];
        final short partCount = frameTable[base + 6];
        short image;
        search:
        while (true) {
            if (part >= partCount) {
                image = -1;
                break;
            }
            int k = 0;
            image = frameTable[partStart + part * 4 + 0];
            while (true) {
                if (k < excluded.length) {
                    if (image != excluded[k]) {
                        k++;
                        continue;
                    }
                } else {
                    if (wanted == skipped) {
                        break;
                    }
                    skipped++;
                }
                part++;
                continue search;
            }
            break;
        }
        final int animationBase = getFrameCount(frameTable) + animation * 2;
        final short count = frameTable[animationBase + 1];
        final short start = frameTable[animationBase + 0];
        for (int i = 0; i < count; i++) {
            if (this.getFrameBox(box, frameTable[start + i * 3 + 0], image) != null) {
                return (i + offset) % count;
            }
        }
        return -1;
    }

    public int[] getFrameBox(final int[] box, final int frame, final int image) {
        int matches = 0;
        final short[] frameTable = this.getFrameTable();
        final int base = 3 + frame * 7;
        final short partStart = frameTable[base + 5];
        final short partCount = frameTable[base + 6];
        int i = 0;
        while (true) {
            if (i < partCount) {
                final int part = partStart + i * 4;
                final short id = frameTable[part + 0];
                if (id == image) {
                    if (box != null) {
                        box[0] = frameTable[part + 1];
                        box[1] = frameTable[part + 2];
                        final int entry = getEntryBase(frameTable) + id * 5;
                        box[2] = frameTable[entry + 3];
                        box[3] = frameTable[entry + 4];
                        break;
                    }
                    matches++;
                }
                i++;
                continue;
            }
            if (box == null) {
                i = matches;
            } else {
                i = -1;
            }
            break;
        }
        if (i >= 0) {
            return box;
        }
        return null;
    }

    public boolean attack(final GameActor gameActor, final int n, final int n2) {
        final int kind = gameActor.getKind();
        final int[] box = this.getViewBox();
        boolean piercing;
        if (this.state[24] != 1 && (1 << this.getKind() & 0x7000) == 0) {
            piercing = false;
        } else {
            piercing = true;
        }
        if (gameActor.checkOverlap(box, n, piercing)) {
            final int damage = gameActor.getDamage();
            if (kind == 6) {
                if (gameActor.setFlag(n2, false)) {
                    GameActor.world.addScore(100, kind);
                    this.applyDamage(damage, 0);
                    if (this.state[55] == 1) {
                        gameActor.setFlag(n2, true);
                        return true;
                    }
                }
            } else {
                if (kind == 2) {
                    GameActor.world.addScore(100, kind);
                    this.applyDamage(damage, 2);
                    this.state[28] = gameActor.state[26];
                    return true;
                }
                GameActor.world.addScore(100, kind);
                this.applyDamage(damage, 2);
                this.state[28] = gameActor.state[26];
            }
            return true;
        }
        return false;
    }

    public void update(final int cameraX, final int time) {
        final int x = this.state[14];
        if (this.state[35] > 0) {
            this.state[35] -= GameWorld.getUnit();
        }
        if (this.state[38] > 0) {
            this.state[38] -= GameWorld.getUnit();
        }
        this.state[29] = this.state[30];
        this.state[29] = 0;
        if (x < GameActor.world.getPlayerX()) {
            this.state[29] = 1;
        }
        this.state[31] = Math.abs(GameWorld.fixedToInt(x - GameActor.world.getPlayerX()));
        this.state[32] = GameWorld.shiftDown13(GameActor.world.getCenterY());
        int airborne;
        if (GameActor.world.climbing) {
            airborne = 1;
        } else {
            airborne = 0;
        }
        this.state[33] = airborne;
        this.state[39] = GameWorld.shiftDown13(this.state[15]);
        this.state[34] = -1;
        final int startX = this.state[14];
        final int startY = this.state[15];
        this.state[28] = 0;
        if (this.state[19] == 0) {
            this.state[16] = 0;
        }
        final int tile = GameActor.world.getTileAt(GameWorld.shiftDown13(startX), GameWorld.shiftDown13(startY));
        switch (this.getKind()) {
            case 0: {
                int intent = 0;
                final GameActor gameActor = this;
                if (gameActor.state[55] != 1) {
                    if (gameActor.state[63] != 1) {
                        if (gameActor.state[70] <= 0) {
                            if (gameActor.state[68] == 5 && !gameActor.isStunned()) {
                                break;
                            }
                            if (gameActor.state[61] == 0) {
                                if (gameActor.state[43] != 0 && gameActor.state[43] != 1) {
                                    if (tile == 10) {
                                        intent = 4;
                                    }
                                } else {
                                    intent = 64;
                                }
                            }
                            boolean countDown;
                            if (gameActor.state[61] == 0) {
                                countDown = true;
                            } else {
                                countDown = false;
                            }
                            gameActor.tickAction(countDown, false, time);
                            int animation;
                            if (gameActor.state[68] != 1) {
                                if (gameActor.state[68] != 2) {
                                    if (gameActor.state[68] == 3) {
                                        gameActor.state[28] = GameWorld.scale120(GameWorld.sinTable(gameActor.state[71]) * gameActor.state[74]);
                                        break;
                                    }
                                    if (gameActor.state[68] == 6) {
                                        if (gameActor.state[35] == 0) {
                                            if (gameActor.state[87] != 3) {
                                                if (!GameWorld.isDemoMode() && gameActor.state[31] <= GameWorld.scale120(40)
                                                        && Math.abs(gameActor.state[39] - gameActor.state[32]) <= 4
                                                        && gameActor.state[61] == 0 && gameActor.state[62] == 0) {
                                                    intent |= 1;
                                                }
                                                if ((gameActor.state[31] <= GameWorld.scale120(80) || gameActor.state[44] == 1)
                                                        && gameActor.state[61] == 0) {
                                                    intent |= 2;
                                                }
                                            } else if (gameActor.state[31] <= GameWorld.scale120(60) && gameActor.state[61] == 0
                                                    && gameActor.state[62] == 0) {
                                                intent |= 1;
                                            }
                                        }
                                        if (gameActor.state[38] <= 0 && gameActor.state[61] == 0) {
                                            if ((intent & 1) != 0 && chance(8)) {
                                                gameActor.setFacingFlag(gameActor.state[29]);
                                                if (gameActor.state[87] == 3) {
                                                    gameActor.state[35] = GameWorld.keepIntB(80);
                                                    gameActor.startState(16);
                                                } else {
                                                    gameActor.state[35] = GameWorld.keepIntB(16);
                                                    gameActor.requestAction(4, 0, 1);
                                                }
                                                gameActor.setTimer(0, 0);
                                                gameActor.state[63] = 1;
                                            } else {
                                                int mode;
                                                int duration;
                                                choose: {
                                                    if ((intent & 2) != 0) {
                                                        int odds;
                                                        if (gameActor.state[44] == 1) {
                                                            odds = 6;
                                                        } else {
                                                            odds = 4;
                                                        }
                                                        if (chance(odds)) {
                                                            mode = 1;
                                                            gameActor.setFacingFlag(gameActor.state[29]);
                                                            gameActor.state[35] = GameWorld.keepIntB(32);
                                                            gameActor.startState(8);
                                                            duration = 0;
                                                            break choose;
                                                        }
                                                    }
                                                    if ((intent & 4) != 0 && gameActor.state[37] != 2) {
                                                        if (gameActor.state[33] == 0 && gameActor.state[39] - gameActor.state[32] >= 2
                                                                && chance(5)) {
                                                            gameActor.endState();
                                                            gameActor.setFacingFlag(gameActor.state[29]);
                                                            if (gameActor.state[31] > GameWorld.scale120(28)) {
                                                                if (gameActor.state[29] != 1) {
                                                                    gameActor.state[51] = 12867;
                                                                } else {
                                                                    gameActor.state[51] = 0;
                                                                }
                                                                gameActor.state[40] = GameActor.world.getAngleOf(4);
                                                            } else {
                                                                gameActor.state[51] = 6433;
                                                                gameActor.state[40] = 0;
                                                            }
                                                            mode = 2;
                                                            duration = 0;
                                                            break choose;
                                                        }
                                                    } else if ((intent & 0x40) != 0 && chance(8)) {
                                                        gameActor.endState();
                                                        gameActor.state[40] = GameActor.world.getAngleOf(4);
                                                        gameActor.state[51] = 0;
                                                        if (gameActor.state[43] == 0) {
                                                            gameActor.state[51] = 12867;
                                                        }
                                                        duration = 0;
                                                        mode = 2;
                                                        break choose;
                                                    }
                                                    if (gameActor.state[43] == -1) {
                                                        int odds;
                                                        if (gameActor.state[44] != 1) {
                                                            if (gameActor.state[31] < GameWorld.scale120(80)) {
                                                                odds = 7;
                                                            } else {
                                                                odds = 9;
                                                            }
                                                        } else {
                                                            odds = 4;
                                                        }
                                                        if (chance(odds)) {
                                                            if (gameActor.state[31] <= GameWorld.scale120(8)) {
                                                                if (!chance(5)) {
                                                                    gameActor.state[51] = 0;
                                                                    gameActor.setFacingFlag(gameActor.state[29]);
                                                                    if (gameActor.state[29] == 0) {
                                                                        gameActor.state[51] = 12867;
                                                                    }
                                                                    mode = 6;
                                                                    duration = 12;
                                                                    break choose;
                                                                }
                                                                duration = 12;
                                                                mode = 5;
                                                                break choose;
                                                            }
                                                            duration = 4;
                                                            mode = 4;
                                                            break choose;
                                                        }
                                                    }
                                                    if (gameActor.state[43] < 2) {
                                                        if (!chance(3)) {
                                                            duration = 3;
                                                            mode = 7;
                                                        } else {
                                                            mode = 5;
                                                            duration = 6;
                                                        }
                                                    } else {
                                                        mode = 5;
                                                        duration = randomRange(6, 18);
                                                    }
                                                }
                                                gameActor.setTimer(mode, duration);
                                            }
                                        }
                                        if (gameActor.state[36] != 4) {
                                            if (gameActor.state[36] == 5) {
                                                gameActor.state[51] = 12867;
                                                gameActor.setFacingFlag(gameActor.state[29] ^ 1);
                                                if (gameActor.state[29] == 0) {
                                                    gameActor.state[51] = 0;
                                                }
                                                animation = 0;
                                                gameActor.state[28] = GameWorld.scale120(GameWorld.sinTable(gameActor.state[51]) * gameActor.state[50]);
                                                gameActor.state[16] += -GameWorld.scale120(GameWorld.cosTable(gameActor.state[51]) * gameActor.state[50]);
                                            } else if (gameActor.state[36] == 6) {
                                                gameActor.state[28] = GameWorld.scale120(GameWorld.sinTable(gameActor.state[51]) * gameActor.state[50]);
                                                gameActor.state[16] += -GameWorld.scale120(GameWorld.cosTable(gameActor.state[51]) * gameActor.state[50]);
                                                animation = 0;
                                            } else {
                                                if (gameActor.state[36] != 7) {
                                                    if (gameActor.state[36] == 2) {
                                                        gameActor.state[28] = GameWorld.scale120(GameWorld.sinTable(gameActor.state[51]) * gameActor.state[40]);
                                                    }
                                                    break;
                                                }
                                                if (gameActor.state[62] != 0) {
                                                    break;
                                                }
                                                animation = 3;
                                                gameActor.setFacingFlag(gameActor.state[29]);
                                            }
                                        } else {
                                            gameActor.state[51] = 0;
                                            gameActor.setFacingFlag(gameActor.state[29]);
                                            if (gameActor.state[29] == 0) {
                                                gameActor.state[51] = 12867;
                                            }
                                            gameActor.state[28] = GameWorld.scale120(GameWorld.sinTable(gameActor.state[51]) * gameActor.state[50]);
                                            gameActor.state[16] += -GameWorld.scale120(GameWorld.cosTable(gameActor.state[51]) * gameActor.state[50]);
                                            animation = 0;
                                        }
                                    } else {
                                        if (gameActor.state[68] != 7) {
                                            break;
                                        }
                                        if (gameActor.state[43] != 0 && gameActor.state[43] != 2) {
                                            if (gameActor.state[43] == 1 || gameActor.state[43] == 3) {
                                                gameActor.state[51] = 12867;
                                                gameActor.state[48] = 0;
                                            }
                                        } else {
                                            gameActor.state[51] = 0;
                                            gameActor.state[48] = 1;
                                        }
                                        gameActor.state[28] = GameWorld.scale120(GameWorld.sinTable(gameActor.state[51]) * gameActor.state[50]);
                                        gameActor.state[16] += -GameWorld.scale120(GameWorld.cosTable(gameActor.state[51]) * gameActor.state[50]);
                                        animation = 12;
                                    }
                                } else {
                                    gameActor.state[28] = GameWorld.scale120(GameWorld.sinTable(gameActor.state[71]) * gameActor.state[74]);
                                    gameActor.state[16] += -GameWorld.scale120(GameWorld.cosTable(gameActor.state[71]) * gameActor.state[74]);
                                    if (gameActor.state[62] == 0) {
                                        animation = 0;
                                    } else {
                                        animation = 8;
                                    }
                                }
                            } else {
                                if (gameActor.state[62] != 0) {
                                    break;
                                }
                                animation = 3;
                                gameActor.setFacingFlag(gameActor.state[29]);
                            }
                            gameActor.requestAction(animation, 1, 0);
                            break;
                        }
                        gameActor.state[70] -= GameWorld.getUnit();
                        if (gameActor.state[68] == 10) {
                            gameActor.setFacingFlag(gameActor.state[29]);
                        }
                        if (gameActor.state[70] <= 0 && gameActor.state[68] == 4) {
                            gameActor.startState(8);
                            break;
                        }
                        int animation;
                        if (gameActor.state[62] == 0) {
                            animation = 3;
                        } else {
                            animation = 7;
                        }
                        gameActor.requestAction(animation, 1, 0);
                        break;
                    }
                    if (gameActor.state[87] <= 1) {
                        if (!GameWorld.isDemoMode()) {
                            final int level = gameActor.getLevel();
                            if (gameActor.getWorld().getFrameBox(GameActor.scratchBox, level, 38) != null) {
                                final int[] box = GameActor.scratchBox;
                                int left;
                                if (gameActor.state[48] == 0) {
                                    left = GameWorld.fixedToInt(gameActor.state[14]) + box[0];
                                } else {
                                    left = GameWorld.fixedToInt(gameActor.state[14]) - getRight(box);
                                }
                                box[0] = left;
                                box[1] += GameWorld.fixedToInt(gameActor.state[15]);
                                if (intersects(GameActor.world.ammoCounts, GameActor.scratchBox)) {
                                    GameActor.world.takeDamage(GameActor.world.damageFor(0));
                                }
                            }
                        }
                        break;
                    }
                    if (gameActor.getOwnAction() == -1 && gameActor.state[81] == 0) {
                        gameActor.state[81] = 1;
                        gameActor.setTarget(18, 0, 0, 39);
                    }
                    break;
                }
                if (gameActor.state[57] == 1) {
                    gameActor.state[28] = GameActor.world.getAngleOf(16384);
                    if (gameActor.state[48] == 1) {
                        gameActor.state[28] *= -1;
                    }
                }
                break;
            }
            case 10: {
                final GameActor gameActor = this;
                if (gameActor.state[55] != 1) {
                    if (gameActor.state[90] == 1) {
                        if (gameActor.state[93] != gameActor.state[92]) {
                            if (gameActor.state[93] <= gameActor.state[92]) {
                                if (gameActor.state[93] < gameActor.state[92]) {
                                    gameActor.state[92] = gameActor.state[92] - 1;
                                }
                            } else {
                                gameActor.state[92] = gameActor.state[92] + 1;
                            }
                        } else {
                            gameActor.state[91] = 0;
                            gameActor.state[90] = 0;
                        }
                        gameActor.requestAction(gameActor.currentFlip(), 1, 0);
                        if (gameActor.state[68] == 4 && gameActor.state[90] == 1) {
                            break;
                        }
                    }
                    if (gameActor.state[70] >= 0) {
                        gameActor.state[70] -= GameWorld.getUnit();
                        if (gameActor.state[70] >= 0 || gameActor.state[68] != 4) {
                            if (gameActor.state[46] == 0 && gameActor.state[68] == 4) {
                                int direction;
                                if (GameWorld.scale120(10) <= gameActor.state[31]) {
                                    if (GameWorld.scale120(20) <= gameActor.state[31]) {
                                        if (GameWorld.scale120(30) <= gameActor.state[31]) {
                                            if (GameWorld.scale120(40) > gameActor.state[31]) {
                                                if (gameActor.state[29] == 0) {
                                                    direction = 7;
                                                } else {
                                                    direction = 1;
                                                }
                                            } else if (gameActor.state[29] != 0) {
                                                direction = 0;
                                            } else {
                                                direction = 8;
                                            }
                                        } else if (gameActor.state[29] != 0) {
                                            direction = 2;
                                        } else {
                                            direction = 6;
                                        }
                                    } else if (gameActor.state[29] == 0) {
                                        direction = 5;
                                    } else {
                                        direction = 3;
                                    }
                                } else {
                                    direction = 4;
                                }
                                gameActor.state[93] = direction;
                                if (gameActor.state[93] != gameActor.state[92]) {
                                    gameActor.state[90] = 1;
                                }
                            }
                            gameActor.state[46] = 1;
                            break;
                        }
                        gameActor.startState(15);
                        gameActor.state[63] = 0;
                    }
                    boolean turning;
                    if (gameActor.state[68] == 2) {
                        turning = true;
                    } else {
                        turning = false;
                    }
                    if (!gameActor.tickAction(true, turning, time) && gameActor.state[68] != 1
                            && (gameActor.state[68] == 2 || gameActor.state[68] == -1)) {
                        gameActor.state[28] = GameWorld.scale120(GameWorld.intToFixed(gameActor.state[74]));
                        if (gameActor.state[71] == 12867) {
                            gameActor.state[28] *= -1;
                        }
                        if (1 != 0) {
                            gameActor.state[16] = 0;
                        }
                    }
                    gameActor.state[47] += GameWorld.keepIntA(GameActor.world.getAngleOf(4096));
                }
                break;
            }
            default:
                break;
        }
        final int dx = GameWorld.keepIntA((this.state[28] + this.state[27]) / 2);
        final int dy = GameWorld.keepIntA((this.state[16] + this.state[17]) / 2);
        this.state[43] = -1;
        final int landed = this.moveWithin(true, startX, startY, -1, dx, dy, time);
        this.state[27] = this.state[28];
        this.state[17] = this.state[16];
        if (landed != 1) {
            if (landed == 0) {
                this.state[61] = 1;
                this.state[43] = -1;
                switch (this.getKind()) {
                    case 0: {
                        final GameActor gameActor = this;
                        if (gameActor.state[55] != 1) {
                            gameActor.state[62] = 0;
                            int animation;
                            if (gameActor.state[87] != 1) {
                                animation = 2;
                            } else {
                                animation = 15;
                            }
                            gameActor.requestAction(animation, 0, 0);
                        }
                        break;
                    }
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 13:
                        break;
                    default:
                        this.state[61] = 0;
                        break;
                }
            }
        } else if (this.state[61] == 1) {
            if (this.getKind() == 0) {
                final GameActor gameActor = this;
                if (gameActor.state[87] == 1) {
                    gameActor.requestAction(13, 0, 1);
                    gameActor.state[63] = 1;
                } else {
                    gameActor.requestAction(gameActor.state[67], 1, 0);
                }
            } else {
                this.requestAction(this.state[67], 1, 0);
            }
            this.state[61] = 0;
        }
        if (this.state[68] == 7 || this.state[42] == 1 || this.state[0] == 16) {
            final int offset = this.state[14] - cameraX;
            final int margin = GameWorld.intToFixed(this.getDistance(48));
            if (this.state[14] <= 0 || offset <= 0 - margin - GameWorld.scale120(32768)
                    || offset >= GameWorld.intToFixed(120) + margin + GameWorld.scale120(32768)) {
                this.die(0);
                return;
            }
        }
        if (this.state[15] < GameWorld.intToFixed(112 + GameWorld.scale120(60))) {
            if (this.state[56] <= 0) {
                if (this.updateAnimation()) {
                    this.state[57] = 0;
                    if (this.getDirection() != 1) {
                        if (this.state[55] != 1) {
                            if (this.state[63] == 1) {
                                this.state[63] = 0;
                            }
                        } else {
                            this.state[56] = 12;
                        }
                    }
                }
            } else {
                this.state[56]--;
                if (this.state[56] <= 0) {
                    this.die(1);
                }
            }
            if (this.state[77] >= 0) {
                final int level = this.getLevel();
                if (this.getWorld().getFrameBox(GameActor.world.colorTableA, level, this.state[80]) != null) {
                    int damage = GameActor.world.damageFor(1);
                    if (this.state[77] == 11) {
                        damage = GameActor.world.damageFor(2);
                    } else if (this.state[77] == 9) {
                        damage = GameActor.world.damageFor(3);
                    } else if (this.state[77] == 18) {
                        damage = GameActor.world.damageFor(5);
                    } else if (this.state[77] == 14) {
                        damage = GameActor.world.damageFor(9);
                    }
                    int flipped;
                    if (this.state[48] != 0 && this.getKind() != 10) {
                        flipped = 1;
                    } else {
                        flipped = 0;
                    }
                    int offsetX;
                    if (flipped != 0) {
                        offsetX = -GameActor.world.colorTableA[0];
                    } else {
                        offsetX = GameActor.world.colorTableA[0];
                    }
                    final int fixedX = GameWorld.intToFixed(offsetX);
                    final int fixedY = GameWorld.intToFixed(GameActor.world.colorTableA[1]);
                    final int spawnX = this.state[14] + fixedX;
                    final int spawnY = this.state[15] + fixedY;
                    GameActor.world.spawnSprite(this.state[77], spawnX, spawnY, this.state[78], this.state[79], 0, 0, damage);
                    this.state[77] = -1;
                }
            }
            int transform;
            if (this.state[48] != 0) {
                transform = 2;
            } else {
                transform = 0;
            }
            this.getFrameInfo(GameActor.viewBox, transform);
            GameActor.viewBox[0] += GameWorld.fixedToInt(this.state[14]);
            GameActor.viewBox[1] += GameWorld.fixedToInt(this.state[15]);
            this.state[82] = GameActor.viewBox[0];
            this.state[83] = GameActor.viewBox[1];
            this.state[84] = GameActor.viewBox[2];
            this.state[85] = GameActor.viewBox[3];
            if (this.state[0] >= 0 && this.state[55] == 0) {
                switch (this.getKind()) {
                    case 10: {
                        final GameActor gameActor = this;
                        int charging;
                        if (gameActor.state[87] == 1) {
                            charging = 1;
                        } else {
                            charging = 0;
                        }
                        if (!GameWorld.isDemoMode() && !GameActor.world.frozen
                                && intersects(GameActor.world.ammoCounts, gameActor.getViewBox())) {
                            int damage;
                            if (!GameActor.world.climbing) {
                                if ((GameActor.world.getPlayerX() >= gameActor.state[14] || gameActor.state[28] >= 0)
                                        && gameActor.state[28] <= 0) {
                                    break;
                                }
                                damage = GameActor.world.damageFor(0);
                            } else {
                                if (GameActor.world.fallSpeed <= 0) {
                                    break;
                                }
                                GameActor.world.bouncePlayer(true, GameWorld.scale120(-65536));
                                if (charging == 0) {
                                    break;
                                }
                                damage = 64;
                            }
                            GameActor.world.takeDamage(damage);
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            this.die(0);
        }
    }

    public void updateMove(final int time) {
        if (this.state[0] >= 8) {
            this.updateAnimation();
        }
        this.getFrameInfo(GameActor.scratchBox, 0);
        if (this.state[21] <= 0) {
            this.state[20] += GameWorld.keepIntA(GameActor.world.getAngleOf(4096));
            int step;
            if (this.state[20] <= 0) {
                step = -4096;
            } else {
                step = 4096;
            }
            if (GameWorld.fixedToInt(this.state[15]) > 112
                    || GameWorld.fixedToInt(this.state[14] - GameActor.world.cameraOffset) + GameActor.scratchBox[2] < 0) {
                this.state[0] = -1;
            }
            int moved;
            for (moved = 0; Math.abs(moved) <= Math.abs(this.state[20]); moved += step) {
                final int tile = GameActor.world.getTileAt(GameWorld.shiftDown13(this.state[14]), GameWorld.shiftDown13(this.state[15] + moved + step));
                if (tile >= 20 && tile < 40) {
                    this.state[20] = 0;
                    break;
                }
            }
            this.state[15] += moved;
            if (!GameActor.world.frozen && !GameActor.world.isPlayerDisabled() && this.state[20] >= 0) {
                GameActor.scratchBox[0] += GameWorld.fixedToInt(this.state[14]);
                GameActor.scratchBox[1] += GameWorld.fixedToInt(this.state[15]);
                int touched = 0;
                if (intersects(GameActor.world.ammoCounts, GameActor.scratchBox)) {
                    touched = 1;
                }
                if (touched == 1) {
                    this.state[22] = GameActor.world.getPrimaryValue(this.state[0]);
                    this.state[20] = 0;
                    int sound;
                    if (this.state[0] >= 0 && this.state[0] <= 4) {
                        sound = 20 + (this.state[0] - 0);
                    } else if (this.state[0] == 5) {
                        sound = 13;
                    } else {
                        sound = 9;
                    }
                    GameActor.world.playLabel(sound);
                    if (this.state[0] > 4) {
                        if (this.state[0] != 5) {
                            if (this.state[0] != 6) {
                                if (this.state[0] == 7) {
                                    this.state[22] = 1000;
                                    this.state[21] = GameWorld.keepIntB(16);
                                }
                                GameActor.world.addWeightedScore(this.state[22]);
                            } else {
                                GameActor.world.clampMeter();
                            }
                        } else {
                            final int amount = this.state[22];
                            GameActor.world.addHealth(amount);
                        }
                    } else {
                        GameActor.world.addToSlot(this.state[22]);
                    }
                    if (this.state[0] > 7) {
                        this.state[21] = GameWorld.keepIntB(16);
                    } else {
                        this.state[0] = -1;
                    }
                    return;
                }
            }
            return;
        }
        this.state[21] -= GameWorld.getUnit();
        this.state[15] -= GameWorld.keepIntA(GameActor.world.getAngleOf(8192));
        if (this.state[21] <= 0) {
            this.state[0] = -1;
        }
    }

    public void updatePhysics(final int time) {
        this.getHitBox();
        if (this.state[14] > 0 && GameWorld.intToFixed(getRight(GameActor.scratchBox)) >= GameActor.world.cameraOffset
                && GameWorld.intToFixed(GameActor.scratchBox[1]) < GameWorld.intToFixed(112)) {
            if (this.state[20] > 0) {
                this.state[20]--;
                if (this.state[20] <= 0) {
                    this.state[0] = -1;
                }
            }
        } else {
            this.state[0] = -1;
        }
        if (this.state[27] == 3) {
            final int speed = GameWorld.scale120(512);
            if (this.state[28] >= 0) {
                this.state[26] = 1;
                this.state[14] += speed;
                this.state[28] += speed;
                if (this.state[28] > GameWorld.scale120(16384)) {
                    this.state[28] = -1;
                }
            } else {
                this.state[26] = 0;
                this.state[14] -= speed;
                this.state[28] -= speed;
                if (this.state[28] < GameWorld.scale120(-16384)) {
                    this.state[28] = 0;
                }
            }
            if (intersects(GameActor.world.ammoCounts, GameActor.scratchBox)) {
                this.setPhase(4);
            }
        } else if (this.state[27] == 7) {
            final int dx = GameWorld.keepIntA(GameWorld.scale120(-32768));
            final int dy = GameWorld.keepIntA(this.state[16]);
            this.moveWithin(false, this.state[14], this.state[15], -1, dx, dy, time);
        }
        if (this.updateAnimation()) {
            final int action = this.getOwnAction();
            int phase;
            if (action != 1) {
                if (action != 3) {
                    if (action != 4) {
                        if (action != 5) {
                            return;
                        }
                        phase = 7;
                    } else {
                        phase = 6;
                    }
                } else {
                    phase = 5;
                }
            } else {
                phase = 3;
            }
            this.setPhase(phase);
        }
    }

    private void setPhase(final int phase) {
        this.state[27] = phase;
        if (phase != 0) {
            int animation;
            int loop;
            if (phase != 1) {
                if (phase == 2) {
                    animation = 1;
                    loop = 0;
                    this.state[26] = 0;
                } else if (phase != 3) {
                    if (phase == 4) {
                        int facing;
                        if (this.state[14] > GameActor.world.getPlayerX()) {
                            facing = 0;
                        } else {
                            facing = 1;
                        }
                        loop = 0;
                        animation = 3;
                        this.state[26] = facing;
                        GameActor.world.bumpCounter();
                        GameActor.world.playLabel(19);
                    } else if (phase == 5) {
                        if (this.state[24] > -1) {
                            if (this.state[26] != 0) {
                            }
                            GameActor.world.spawnEffect(this.state[14], this.state[15], this.state[24]);
                            this.state[24] = -1;
                        }
                        animation = 4;
                        loop = 0;
                    } else if (phase == 6) {
                        animation = 5;
                        loop = 0;
                    } else {
                        if (phase != 7) {
                            return;
                        }
                        this.state[26] = 0;
                        animation = 6;
                        loop = 1;
                    }
                } else {
                    animation = 2;
                    this.state[26] = 1;
                    this.state[28] = 0;
                    loop = 1;
                }
            } else {
                animation = 0;
                this.state[26] = 0;
                loop = 1;
            }
            int looping;
            if (loop != 0) {
                looping = 1;
            } else {
                looping = 0;
            }
            this.setAnimation(animation, looping, 0, true);
        }
    }

    public void applyMove(final boolean hit, final int dx, final int dy, final int time) {
        if (hit) {
            final int[] boxValues = this.getBoxValues();
            int x;
            int y;
            if (this.state[26] <= 0) {
                if (this.state[16] > 0) {
                    x = boxValues[0];
                    y = getBottom(boxValues);
                } else {
                    x = boxValues[0];
                    y = boxValues[1];
                }
            } else if (this.state[16] > 0) {
                x = getRight(boxValues);
                y = getBottom(boxValues);
            } else {
                x = getRight(boxValues);
                y = boxValues[1];
            }
            if (this.state[0] == 6) {
                if (this.state[20] == 0) {
                    this.state[30] = GameActor.world.getStatValue(8);
                    this.state[19] = 0;
                    this.state[28] = 0;
                    this.state[26] = 0;
                    this.state[16] = 0;
                    this.state[14] += dx;
                    this.state[15] += dy;
                    this.state[20] = 1;
                    this.setSlot(1, GameActor.world.effectSprites[25]);
                    int looping;
                    if (0 != 0) {
                        looping = 1;
                    } else {
                        looping = 0;
                    }
                    this.setAnimation(6, looping, 0, true);
                    if (this.state[0] == 6) {
                        GameActor.world.specialShots--;
                    }
                    GameActor.world.playLabel(10);
                    return;
                }
                if (this.state[20] != 1 || !this.isStunned()) {
                    return;
                }
            } else if (this.state[0] != 2) {
                final int kind = this.state[0];
                if (kind != 0 && kind != 1) {
                    if (kind == 11 || kind == 13) {
                        GameActor.world.spawnParticle(x, y, 1);
                    }
                } else {
                    GameActor.world.spawnParticleNear(x, y);
                }
            } else {
                if (this.state[20] == 0) {
                    this.state[30] = GameActor.world.getStatValue(7);
                    this.state[14] += GameWorld.keepIntA(this.state[26]);
                    this.state[15] += GameWorld.keepIntA(this.state[16]);
                    this.state[26] = 0;
                    this.state[16] = 0;
                    this.state[20] = 2;
                    this.startSpriteAnimation(8, false);
                    GameActor.world.spawnParticles(2, GameWorld.fixedToInt(this.state[14]), GameWorld.fixedToInt(this.state[15]),
                            GameWorld.scale120(24), GameWorld.scale120(24), 2);
                    return;
                }
                if (this.state[20] != 2) {
                    return;
                }
                if (!this.isStunned()) {
                    return;
                }
            }
            this.state[0] = -1;
            GameActor.world.bulletsDirty = true;
            return;
        }
        if (this.state[0] == 6 && this.state[20] == 0) {
            GameActor.world.specialShots--;
        }
        this.state[0] = -1;
        GameActor.world.bulletsDirty = true;
    }

    public void applyVelocity(final int time) {
        if (this.state[27] != 0) {
            switch (this.state[0]) {
                case 2:
                    if (this.state[20] != 2) {
                        this.state[26] += GameWorld.fixedMul(GameWorld.sinTable(this.state[25]), GameWorld.keepIntA(GameActor.world.scaledSize(8192)));
                        this.state[16] += -GameWorld.fixedMul(GameWorld.cosTable(this.state[25]), GameWorld.keepIntA(GameActor.world.scaledSize(8192)));
                    }
                    break;
                default:
                    break;
            }
            if (this.state[16] == 0 && this.state[17] != 0) {
                this.state[17] = 0;
            }
            this.state[22] = this.state[14];
            this.state[23] = this.state[15];
            this.state[14] += GameWorld.keepIntA(this.state[26]);
            this.state[15] += GameWorld.keepIntA((this.state[16] + this.state[17]) / 2);
        }
    }

    public void updateFall(final int time) {
        final int delay = this.state[21];
        if (delay > 0) {
            final int remaining = delay - GameWorld.getUnit();
            this.state[21] = remaining;
            if (remaining > 0) {
                return;
            }
        }
        final int previousSpeed = this.state[16];
        if (this.getKind() >= 6) {
            this.state[16] += GameWorld.keepIntA(GameActor.world.scaledSize(9216));
            if (this.state[15] > GameWorld.intToFixed(112)) {
                this.resetActor();
            }
        }
        this.state[14] += GameWorld.keepIntA(this.state[20]);
        this.state[15] += GameWorld.keepIntA((previousSpeed + this.state[16]) / 2);
        if (this.updateAnimation()) {
            this.resetActor();
        }
    }

    public void moveAndCollide(final int primary, int secondary) {
        if (this.state[27] != 0) {
            if (this.state[29] != 0) {
                secondary = primary;
            }
            this.state[14] = this.state[22];
            this.state[15] = this.state[23];
            int x = this.state[14];
            int y = this.state[15];
            if (this.getActionByte(2) == 1 && this.state[20] == 0) {
                final int dx = GameWorld.keepIntA(this.state[26]);
                final int dy = GameWorld.keepIntA((this.state[16] + this.state[17]) / 2);
                final int steps = GameWorld.computeScale(dx, dy);
                final int speedY = dy;
                final int stepX = dx / steps;
                int stop = 0;
                int step = 0;
                int column = GameWorld.shiftDown13(x);
                int stepY = speedY / steps;
                while (true) {
                    final int previousColumn = column;
                    if (step >= steps) {
                        break;
                    }
                    x += stepX;
                    column = GameWorld.shiftDown13(x);
                    y += stepY;
                    int row = GameWorld.shiftDown13(y);
                    final int tile = GameActor.world.getTileAt(column, row);
                    if (tile >= 26 && tile < 40) {
                        this.state[14] = x;
                        this.state[15] = GameWorld.toFixedShift(row) - 1;
                        if (this.state[0] == 6 && this.state[33] > 0) {
                            // Bounces once more before exploding.
                            y = this.state[15];
                            row = GameWorld.shiftDown13(y);
                            this.state[16] = this.state[34];
                            stepY = this.state[16] / steps;
                            this.state[33]--;
                        } else {
                            stop = 1;
                        }
                    }
                    if (previousColumn != column) {
                        final int side = GameActor.world.getTileAt(column, row);
                        if (column - previousColumn <= 0) {
                            if (side == 26 || side == 27) {
                                this.state[14] = GameWorld.toFixedShift(previousColumn) + 1;
                                this.state[15] = y;
                                this.applyMove(true, 0, 0, secondary);
                                return;
                            }
                        } else if (side == 26 || side == 27) {
                            this.state[14] = GameWorld.toFixedShift(previousColumn + 1) - 1;
                            this.state[15] = y;
                            this.applyMove(true, 0, 0, secondary);
                            return;
                        }
                    }
                    if (stop == 1) {
                        this.applyMove(true, 0, 0, secondary);
                        return;
                    }
                    step++;
                }
            } else {
                x = this.state[14] + GameWorld.keepIntA(this.state[26]);
                y = this.state[15] + GameWorld.keepIntA((this.state[16] + this.state[17]) / 2);
            }
            this.state[14] = x;
            this.state[15] = y;
            this.state[17] = this.state[16];
            this.state[16] += GameWorld.keepIntA(this.state[19]);
            if (this.state[16] > GameActor.world.getAngleOf(73728)) {
                this.state[16] = GameActor.world.getAngleOf(73728);
            }
            final int screenX = GameWorld.fixedToInt(this.state[14] - GameActor.world.cameraOffset);
            final int screenY = GameWorld.fixedToInt(this.state[15]);
            final int[] boxWorld = this.getBoxWorld();
            if ((this.state[0] != 15 || this.state[26] <= 0) && this.state[21] <= 0 && (this.state[26] < 0 && screenX < -boxWorld[2]
                    || this.state[26] > 0 && screenX > boxWorld[2] + 120 || this.state[19] == 0 && screenY < -boxWorld[3] || screenY > 112)) {
                this.applyMove(false, 0, 0, secondary);
                return;
            }
            if (this.updateAnimation() && this.getDirection() != 1) {
                this.applyMove(true, 0, 0, secondary);
                return;
            }
        }
    }

    public int moveWithin(final boolean detectWalls, int x, int y, final int mode, final int dx, final int dy, final int time) {
        int landed = -1;
        if (dy == 0) {
            this.state[16] = 0;
            this.state[17] = 0;
        }
        if (this.state[19] == 1) {
            final int steps = GameWorld.computeScale(dx, dy);
            final int stepX = dx / steps;
            int column = GameWorld.shiftDown13(x);
            int row = GameWorld.shiftDown13(y);
            int blocked = 0;
            final int stepY = dy / steps;
            for (int i = 0; i < steps; i++) {
                int nextColumn;
                if (blocked == 0) {
                    x += stepX;
                    if (x < 0) {
                        x = 0;
                    }
                    nextColumn = GameWorld.shiftDown13(x);
                } else {
                    nextColumn = column;
                }
                y += stepY;
                int nextRow = GameWorld.shiftDown13(y);
                if (mode == -1 && nextRow - row > 0) {
                    final int tile = GameActor.world.getTileAt(nextColumn, nextRow);
                    if (tile >= 20 && tile < 40) {
                        y = GameWorld.toFixedShift(nextRow) - 1;
                        nextRow--;
                    }
                }
                row = nextRow;
                resolved: {
                    if (column != nextColumn) {
                        final int tile = GameActor.world.getTileAt(nextColumn, row);
                        wall: {
                            int right;
                            if (nextColumn - column > 0) {
                                if (tile != 20 && tile != 26) {
                                    column = nextColumn;
                                    break wall;
                                }
                                x = GameWorld.toFixedShift(column + 1) - 1;
                                blocked = 1;
                                if (!detectWalls) {
                                    break wall;
                                }
                                right = 1;
                            } else {
                                if (tile != 20 && tile != 26) {
                                    column = nextColumn;
                                    break wall;
                                }
                                x = GameWorld.toFixedShift(column) + 1;
                                blocked = 1;
                                if (!detectWalls) {
                                    break wall;
                                }
                                right = 0;
                            }
                            blocked = 1;
                            // Measures how high the wall is to decide whether it can be climbed.
                            int height = 1;
                            int probe = row - 1;
                            while (probe >= 0) {
                                int side;
                                if (right == 0) {
                                    side = -1;
                                } else {
                                    side = 1;
                                }
                                if (GameActor.world.getTileAt(column + side, probe) == 0) {
                                    break;
                                }
                                probe--;
                                height++;
                            }
                            int wallSide;
                            if (right == 0) {
                                wallSide = 0;
                            } else {
                                wallSide = 1;
                            }
                            this.state[43] = wallSide;
                            if (height >= 15) {
                                int highWall;
                                if (right != 0) {
                                    highWall = 3;
                                } else {
                                    highWall = 2;
                                }
                                this.state[43] = highWall;
                                this.state[44] = 1;
                            }
                        }
                        if (tile == 21 || tile == 27) {
                            for (int probe = row - 1; probe >= 0; probe--) {
                                final int above = GameActor.world.getTileAt(column, probe);
                                if (above == 0 || above == 40 || above == 27) {
                                    y = GameWorld.toFixedShift(probe + 1) - 1;
                                    row = probe;
                                    nextColumn = column;
                                    break resolved;
                                }
                            }
                            nextColumn = column;
                        } else {
                            nextColumn = column;
                        }
                    }
                }
                column = nextColumn;
            }
            if (this.state[16] > 0 && mode == -1) {
                landed = 0;
                for (int i = 1; i <= 2; i++) {
                    final int tile = GameActor.world.getTileAt(column, row + i);
                    if (tile >= 20 && tile < 40) {
                        landed = 1;
                        this.state[17] = 0;
                        this.state[16] = 0;
                        y = GameWorld.toFixedShift(row + 1) - 1;
                        break;
                    }
                }
            }
            this.state[16] += GameWorld.keepIntA(GameActor.world.scaledSize(12288));
            if (this.state[16] > GameActor.world.getAngleOf(73728)) {
                this.state[16] = GameActor.world.getAngleOf(73728);
            }
        } else {
            x += dx;
            y += dy;
        }
        this.state[14] = x;
        this.state[15] = y;
        return landed;
    }

    public void startAction(final int kind, final int x, final int y, final int angle, final int damage) {
        this.resetState();
        this.state[0] = kind;
        this.state[20] = 0;
        this.state[29] = 0;
        this.state[25] = angle;
        this.state[30] = damage;
        this.state[14] = x;
        this.state[15] = y;
        this.state[28] = GameActor.world.getStateCode();
        switch (kind) {
            case 0:
                this.startSpriteAnimation(0 + getAngleBase(angle, 8) % 4, true);
                this.state[26] = GameWorld.fixedMul(GameWorld.sinTable(this.state[25]), GameActor.world.getAngleOf(81920));
                this.state[16] = GameWorld.fixedMul(GameWorld.cosTable(this.state[25]), GameActor.world.getAngleOf(-81920));
                break;
            case 1:
                this.startSpriteAnimation(10 + getAngleBase(this.state[25], 16), true);
                this.state[26] = GameWorld.fixedMul(GameWorld.sinTable(this.state[25]), GameActor.world.getAngleOf(98304));
                this.state[16] = GameWorld.fixedMul(GameWorld.cosTable(this.state[25]), GameActor.world.getAngleOf(-98304));
                break;
            case 2: {
                final int sector = getAngleBase(angle, 4);
                this.startSpriteAnimation(sector + 4, true);
                this.state[25] = GameActor.speedTable[sector];
                this.state[26] = GameWorld.fixedMul(GameWorld.sinTable(this.state[25]), GameActor.world.getAngleOf(12288));
                this.state[16] = GameWorld.fixedMul(GameWorld.cosTable(this.state[25]), -GameActor.world.getAngleOf(12288));
                break;
            }
            case 3:
                if (kind == 3) {
                    this.startSpriteAnimation(-1 + getAngleBase(angle, 4), false);
                }
                break;
            case 6:
                this.state[0] = 6;
                this.startSpriteAnimation(9, true);
                this.state[19] = GameActor.world.scaledSize(16384);
                this.state[26] = GameActor.world.getAngleOf(36864);
                if (!GameActor.world.drawn) {
                    this.state[26] *= -1;
                }
                this.state[15] = y;
                this.state[16] = GameActor.world.getAngleOf(-49152);
                this.state[33] = 1;
                this.state[34] = GameActor.world.getAngleOf(-49152);
                break;
            default:
                break;
        }
        this.state[17] = this.state[16];
        this.getBoxWorld();
    }

    public void startHit(final int kind, final int x, final int y, final int angle, final int speed, final int damage) {
        this.resetState();
        this.state[0] = kind;
        this.state[29] = 1;
        this.state[14] = x;
        this.state[15] = y;
        this.state[25] = angle;
        this.state[24] = speed;
        this.state[19] = 0;
        this.state[28] = 0;
        this.state[26] = GameWorld.fixedMul(GameWorld.sinTable(this.state[25]), this.state[24]);
        this.state[16] = GameWorld.fixedMul(GameWorld.cosTable(this.state[25]), -this.state[24]);
        this.state[17] = this.state[16];
        this.state[30] = damage;
        switch (kind) {
            case 11:
                this.state[19] = GameActor.world.scaledSize(5120);
                this.startSpriteAnimation(16, true);
                break;
            case 13:
                this.state[19] = GameActor.world.scaledSize(2048);
                this.startSpriteAnimation(11, true);
                break;
            default:
                break;
        }
        this.state[17] = this.state[16];
    }

    public void spawn(final int x, final int row, final int kind, final int extra) {
        this.resetActor();
        this.state[0] = kind;
        this.state[14] = x;
        this.state[15] = GameWorld.intToFixed(row);
        this.state[21] = GameWorld.getUnit();
        if (this.getKind() >= 6) {
            this.state[22] = 1;
            final int speedX = randomRange(-6, 6);
            final int speedY = randomRange(-18, -10);
            this.startIdle(3 + (this.getKind() - 6));
            if (this.state[21] == 0) {
                int sound;
                if (randomRange(0, 1) <= 0) {
                    sound = 12;
                } else {
                    sound = 10;
                }
                GameActor.world.playLabel(sound);
            }
            this.state[16] = GameWorld.levelCost(speedY);
            this.state[17] = this.state[16];
            this.state[20] = speedX;
        } else if (this.getKind() == 1) {
            this.state[22] = 1;
            this.startIdle(2);
            if (this.state[21] == 0) {
                int sound;
                if (randomRange(0, 1) <= 0) {
                    sound = 12;
                } else {
                    sound = 11;
                }
                GameActor.world.playLabel(sound);
            }
        } else if (this.getKind() == 0) {
            this.startIdle(0);
        }
    }

    public void applyDamage(final int amount, final int source) {
        if (this.state[55] != 1) {
            int report = 1;
            if (source == 3) {
                report = 0;
            }
            final int kind = this.getKind();
            switch (kind) {
                case 0: {
                    this.state[18] -= amount;
                    if (this.state[18] <= 0) {
                        this.state[57] = 1;
                        this.requestAction(10, 0, 0);
                        final int sound = 14 + randomRange(0, 1);
                        GameActor.world.playLabel(sound);
                        this.state[55] = 1;
                        this.state[19] = 1;
                    }
                    break;
                }
                case 10: {
                    this.state[18] -= amount;
                    if (this.state[18] <= 0) {
                        this.getWorld().getBox(11, GameActor.world.colorTableA);
                        GameActor.world.drawBorder(this.getWorld(), -1, -1, this.state[14], this.state[15]);
                        if (!GameWorld.isDemoMode()) {
                            final int px = GameWorld.fixedToInt(this.state[14]);
                            final int py = GameWorld.fixedToInt(this.state[15]);
                            final int[] box = GameActor.world.colorTableA;
                            GameActor.world.spawnParticles(10, px, py + (box[1] + (box[3] >> 1)), GameWorld.scale120(35), GameWorld.scale120(35), 8);
                        }
                        this.die(1);
                        this.state[55] = 1;
                        this.state[19] = 1;
                    }
                    break;
                }
                default:
                    break;
            }
            if (report != 0 && this.state[55] == 1) {
                GameActor.world.tallyHit(kind);
            }
        }
    }

    public void decideAi() {
        if (this.state[75] + 1 >= this.state[76]) {
            if (this.state[24] == 0) {
                this.state[42] = 1;
            }
            if (this.getKind() == 10) {
                this.state[75] = 2;
            }
        } else {
            this.state[75] = this.state[75] + 1;
        }
        this.loadFrame(this.state[75], 1);
        behavior:
        switch (this.getKind()) {
            case 0: {
                int animation;
                switch (this.state[68]) {
                    case 1:
                        if (this.state[62] == 0) {
                            animation = 3;
                            this.setFacingFlag(this.state[29]);
                            break;
                        }
                        animation = 7;
                        break;
                    case 2:
                        if (this.state[62] == 0) {
                            this.setFacingFromX(this.state[71]);
                        }
                        break behavior;
                    case 3:
                        if (this.state[72] > 0) {
                            this.state[41] = GameWorld.levelCost(-this.state[72]);
                        }
                        this.state[72] = 1;
                        this.state[62] = 0;
                        this.setFacingFromX(this.state[71]);
                        this.endState();
                        break behavior;
                    case 4:
                        this.state[70] = GameWorld.keepIntB(this.getFlip(this.state[75], 1));
                        break behavior;
                    case 5:
                        this.state[62] = 0;
                        this.setFacingFlag(this.state[29]);
                        this.requestAction(11, 0, 0);
                        GameActor.world.playLabel(18);
                        break behavior;
                    case 6:
                        this.state[62] = 0;
                        this.state[50] = this.state[74];
                        animation = 0;
                        break;
                    case 7:
                        if (this.state[69] != this.state[68]) {
                            this.state[87] = 0;
                            this.state[62] = 0;
                            this.state[50] = this.state[74];
                            this.setFacingFlag(this.state[29] ^ 1);
                            this.state[51] = 0;
                            if (this.state[48] == 0) {
                                this.state[51] = 12867;
                            }
                            animation = 12;
                            break;
                        }
                        break behavior;
                    case 9:
                        if (this.state[62] == 0) {
                            animation = 7;
                            this.state[62] = 1;
                            break;
                        }
                        animation = 3;
                        this.state[62] = 0;
                        break;
                    case 10:
                        if (this.state[62] == 0) {
                            animation = 3;
                            this.setFacingFromX(this.state[71]);
                            break;
                        }
                        animation = 7;
                        break;
                    case 11:
                        animation = 5;
                        break;
                    default:
                        break behavior;
                }
                this.requestAction(animation, 1, 0);
                break;
            }
            case 10: {
                switch (this.state[68]) {
                    case 2:
                        if (this.state[29] == 0) {
                            this.state[93] = 8;
                            if (this.state[93] != this.state[92]) {
                                this.state[90] = 1;
                                break;
                            }
                            break behavior;
                        }
                        this.state[93] = 0;
                        if (this.state[93] != this.state[92]) {
                            this.state[90] = 1;
                            break;
                        }
                        break behavior;
                    case 4:
                        this.state[46] = 0;
                        this.state[90] = 0;
                        this.state[70] = GameWorld.keepIntB(this.getFlip(this.state[75], 1));
                        break;
                    default:
                        break behavior;
                }
                break;
            }
            default:
                break;
        }
        this.state[72] = GameWorld.keepIntB(this.state[72]);
    }

    public static GameActor create(final int delay, int kind, final int value, final int side, final int x, final int y, final short[] script, final int steps) {
        GameActor gameActor = null;
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 4: {
                gameActor = new GameActor(true);
                int variant;
                if (kind != 2) {
                    if (kind != 1) {
                        if (kind != 4) {
                            gameActor.state[0] = 0;
                            variant = 0;
                        } else {
                            gameActor.state[0] = 0;
                            variant = 3;
                        }
                    } else {
                        gameActor.state[0] = 0;
                        variant = 1;
                    }
                } else {
                    gameActor.state[0] = 0;
                    variant = 2;
                }
                gameActor.state[87] = variant;
                kind = gameActor.state[0];
                break;
            }
            case 10:
                gameActor = new GameActor(true, false);
                break;
            default:
                break;
        }
        if (gameActor != null) {
            gameActor.state[0] = kind;
            gameActor.state[22] = value;
            gameActor.state[18] = GameActor.world.getPrimaryValue(kind);
            gameActor.state[21] = delay;
            gameActor.state[14] = x;
            gameActor.state[15] = y;
            if (side != 0) {
                if (side == 1) {
                    gameActor.state[14] = x + GameWorld.intToFixed(120 + gameActor.getDistance(0));
                }
            } else {
                gameActor.state[14] = x - GameWorld.intToFixed(gameActor.getDistance(1));
            }
            gameActor.state[29] = 0;
            if (gameActor.state[14] < GameActor.world.getPlayerX()) {
                gameActor.state[29] = 1;
            }
            gameActor.state[30] = gameActor.state[29];
            gameActor.state[75] = 0;
            gameActor.state[76] = 0;
            gameActor.state[68] = 0;
            gameActor.state[69] = 0;
            gameActor.state[70] = 0;
            gameActor.state[71] = 0;
            gameActor.state[72] = 0;
            gameActor.state[73] = 0;
            gameActor.state[74] = 0;
            gameActor.setSlot(2, new short[steps * 6]);
            gameActor.state[76] = steps;
            System.arraycopy(script, 0, (short[]) gameActor.getSlot(2), 0, steps * 6);
            if (gameActor.loadFrame(gameActor.state[75], 1) == 0) {
                gameActor.setFacingFromX(gameActor.state[71]);
                gameActor.state[51] = gameActor.state[71];
                gameActor.state[50] = gameActor.state[74];
                if (gameActor.getKind() == 10) {
                    int direction;
                    if (gameActor.state[23] == 0) {
                        direction = 0;
                    } else {
                        direction = 8;
                    }
                    gameActor.state[92] = direction;
                    gameActor.state[93] = gameActor.state[92];
                    gameActor.state[91] = 0;
                    gameActor.requestAction(gameActor.currentFlip(), 1, 0);
                }
                gameActor.decideAi();
            } else if (1 != 0) {
                gameActor.state[72] = GameWorld.keepIntB(gameActor.state[72]);
            }
            gameActor.state[59] = GameWorld.angleBetween(GameActor.world.getPlayerX() - (gameActor.state[14] + 0),
                    GameActor.world.getCenterY() - (gameActor.state[15] + 0) + GameWorld.getOffsetConstant());
            final int angle = gameActor.state[59];
        }
        return gameActor;
    }

    // Reads one entry of a packed resource file; the upper 16 bits select the entry, the lower the file.
    private static byte[] readResource(final int ref) {
        final int entry = ref >>> 16;
        byte[] data = null;
        final int file = ref & 0xffff;
        DataInputStream dataInputStream;
        try {
            dataInputStream = openResource("/" + file + ".res");
        } catch (Exception ex) {
            return data;
        }
        try {
            int index = -1;
            int remaining = 0;
            while (true) {
                if (remaining <= 0) {
                    remaining = dataInputStream.readInt();
                    if (entry == ++index) {
                        data = new byte[remaining];
                        dataInputStream.readFully(data);
                        break;
                    }
                } else {
                    remaining = (int) (remaining - dataInputStream.skip(remaining));
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception ex) {
            }
        }
        return data;
    }

    public static byte[] readAll(final InputStream inputStream) throws IOException {
        int filled = 0;
        final Vector chunks = new Vector();
        byte[] array = new byte[1024];
        int read = 0;
        do {
            filled += read;
            if (filled == 1024) {
                filled = 0;
                chunks.addElement(array);
                array = new byte[1024];
            }
            read = inputStream.read(array, filled, 1024 - filled);
        } while (read > 0);
        final int size = chunks.size();
        final byte[] result = new byte[size * 1024 + filled];
        for (int i = 0; i < size; i++) {
            System.arraycopy((byte[]) chunks.elementAt(i), 0, result, i * 1024, 1024);
        }
        if (filled > 0) {
            System.arraycopy(array, 0, result, size * 1024, filled);
        }
        return result;
    }

    public final int readHeader(final DataInputStream dataInputStream) {
        int count;
        try {
            dataInputStream.readUTF();
            dataInputStream.readInt();
            this.formatVersion = dataInputStream.readInt();
            dataInputStream.readInt();
            count = dataInputStream.readInt();
            if (count > this.entryCount) {
                this.state = new int[count];
                this.names = new String[count];
                this.sizes = new int[count];
                this.values = new String[count];
            }
            this.entryCount = count;
            for (int i = 0; i < this.entryCount; i++) {
                this.state[i] = dataInputStream.readInt();
                this.names[i] = dataInputStream.readUTF();
                this.sizes[i] = dataInputStream.readInt();
                this.values[i] = null;
                this.values[i] = dataInputStream.readUTF();
            }
        } catch (IOException ex) {
            count = -1;
        } finally {
            try {
                dataInputStream.close();
            } catch (IOException ex) {
            }
        }
        return count;
    }

    public static DataOutputStream openPost(final HttpConnection httpConnection, final int version) {
        try {
            httpConnection.setRequestMethod("POST");
            String contentType = GameActor.midlet.getAppProperty("UNITYCONTENTTYPE");
            if (contentType != null) {
                contentType = contentType.trim();
                if ("NONE".equals(contentType)) {
                    contentType = null;
                }
            } else {
                contentType = "*/*";
            }
            if (contentType != null) {
                httpConnection.setRequestProperty("content-type", contentType);
            }
            httpConnection.setRequestProperty("accept", "*/*");
            final DataOutputStream dataOutputStream = new DataOutputStream(httpConnection.openOutputStream());
            String userKey;
            if (GameActor.midlet.getAppProperty("UNITYUSERTAG") != null) {
                userKey = GameActor.midlet.getAppProperty("UNITYUSERTAG").trim();
            } else {
                userKey = "UNITYUSERID";
            }
            int gameId = -1;
            dataOutputStream.writeInt(90001);
            dataOutputStream.writeUTF(GameActor.midlet.getAppProperty(userKey).trim());
            dataOutputStream.writeInt(Integer.parseInt(GameActor.midlet.getAppProperty("UNITYDEVICEID").trim()));
            try {
                final String gameIdProperty = GameActor.midlet.getAppProperty("UNITYGAMEID");
                if (gameIdProperty != null) {
                    gameId = Integer.parseInt(gameIdProperty.trim());
                }
            } catch (Exception ex) {
                gameId = -1;
            }
            dataOutputStream.writeInt(gameId);
            dataOutputStream.writeUTF(GameActor.languageCode);
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(version);
            return dataOutputStream;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static DataInputStream fetchHighScore(final int n, final int n2, String s) {
        HttpConnection httpConnection = null;
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        try {
            httpConnection = openEntryPoint();
            dataOutputStream = openPost(httpConnection, 1);
            dataOutputStream.writeUTF("getHighScore");
            dataOutputStream.writeInt(n);
            dataOutputStream.writeInt(n2);
            if (s == null) {
                s = "";
            }
            dataOutputStream.writeUTF(s);
            dataInputStream = readResponse(httpConnection);
            if (dataInputStream.readInt() < 0) {
                dataInputStream.close();
                dataInputStream = null;
            }
        } catch (Exception ex) {
            closeAll(dataInputStream, dataOutputStream, httpConnection);
            closeAll(null, null, null);
            return null;
        } catch (Throwable ex) {
            closeAll(null, dataOutputStream, httpConnection);
            throw ex;
        }
        closeAll(null, dataOutputStream, null);
        return dataInputStream;
    }

    public static int addHighScore(final int n, String s, String s2, final StringBuffer sb) {
        DataOutputStream dataOutputStream = null;
        int result = -1;
        DataInputStream dataInputStream = null;
        HttpConnection httpConnection = null;
        try {
            httpConnection = openEntryPoint();
            dataOutputStream = openPost(httpConnection, 1);
            dataOutputStream.writeUTF("addHighScore");
            dataOutputStream.writeInt(n);
            if (s == null) {
                s = "";
            }
            dataOutputStream.writeUTF(s);
            if (s2 == null) {
                s2 = "";
            }
            dataOutputStream.writeUTF(s2);
            dataInputStream = readResponse(httpConnection);
            result = dataInputStream.readInt();
            sb.append(dataInputStream.readUTF());
        } catch (Exception ex) {
            closeAll(dataInputStream, dataOutputStream, httpConnection);
            return result;
        } catch (Throwable ex) {
            closeAll(dataInputStream, dataOutputStream, httpConnection);
            throw ex;
        }
        closeAll(dataInputStream, dataOutputStream, httpConnection);
        return result;
    }

    public static int registerUser(final String s, final String s2, final StringBuffer sb) {
        DataOutputStream dataOutputStream = null;
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        int result = 0;
        try {
            httpConnection = openEntryPoint();
            dataOutputStream = openPost(httpConnection, 1);
            dataOutputStream.writeUTF("REGISTERUSER");
            dataOutputStream.writeUTF(s);
            if (s2 != null) {
                dataOutputStream.writeUTF(s2);
            }
            dataInputStream = readResponse(httpConnection);
            result = dataInputStream.readInt();
            sb.append(dataInputStream.readUTF());
        } catch (Exception ex) {
            closeAll(dataInputStream, dataOutputStream, httpConnection);
            return result;
        } catch (Throwable ex) {
            closeAll(dataInputStream, dataOutputStream, httpConnection);
            throw ex;
        }
        closeAll(dataInputStream, dataOutputStream, httpConnection);
        return result;
    }

    public static int lookupUserProp(final String s, final StringBuffer sb) {
        int result = 0;
        DataOutputStream dataOutputStream = null;
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        try {
            httpConnection = openEntryPoint();
            dataOutputStream = openPost(httpConnection, 1);
            dataOutputStream.writeUTF("LookupUserProp");
            dataOutputStream.writeUTF(s);
            dataInputStream = readResponse(httpConnection);
            result = dataInputStream.readInt();
            sb.append(dataInputStream.readUTF());
        } catch (Exception ex) {
            closeAll(dataInputStream, dataOutputStream, httpConnection);
            return result;
        } catch (Throwable ex) {
            closeAll(dataInputStream, dataOutputStream, httpConnection);
            throw ex;
        }
        closeAll(dataInputStream, dataOutputStream, httpConnection);
        return result;
    }

    public static int rateGame(final int n, final String s) {
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        DataOutputStream dataOutputStream = null;
        int result;
        try {
            httpConnection = openEntryPoint();
            dataOutputStream = openPost(httpConnection, 1);
            dataOutputStream.writeUTF("RATEGAME");
            dataOutputStream.writeInt(n);
            if (s != null) {
                dataOutputStream.writeUTF(s);
            }
            dataInputStream = readResponse(httpConnection);
            result = dataInputStream.readInt();
        } catch (Exception ex) {
            closeAll(dataInputStream, dataOutputStream, httpConnection);
            return 0;
        } catch (Throwable ex) {
            closeAll(dataInputStream, dataOutputStream, httpConnection);
            throw ex;
        }
        closeAll(dataInputStream, dataOutputStream, httpConnection);
        return result;
    }

    public static byte[] readBytes(final String s) {
        byte[] data = null;
        InputStream inputStream;
        try {
            inputStream = openResource(s);
        } catch (Exception ex) {
            return data;
        }
        try {
            data = readAll(inputStream);
        } catch (Exception ex) {
        } finally {
            try {
                inputStream.close();
            } catch (Exception ex) {
            }
        }
        return data;
    }

    public static void loadLanguage() {
        DataInputStream dataInputStream;
        try {
            dataInputStream = openResource("/langs.utf8");
        } catch (Exception ex) {
            return;
        }
        try {
            int i = 0;
            final short count = dataInputStream.readShort();
            GameActor.textBanks = new char[count / 2][];
            GameActor.charMap = new char[count];
            for (; i < GameActor.textBanks.length; i++) {
                GameActor.textBanks[i] = dataInputStream.readUTF().toCharArray();
                System.arraycopy(dataInputStream.readUTF().toCharArray(), 0, GameActor.charMap, i * 2, 2);
            }
        } catch (Exception ex) {
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception ex) {
            }
        }
    }

    public static void closeAll(final DataInputStream dataInputStream, final DataOutputStream dataOutputStream, final HttpConnection httpConnection) {
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (IOException ex) {
            }
        }
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (IOException ex) {
            }
        }
        if (httpConnection != null) {
            try {
                httpConnection.close();
                return;
            } catch (IOException ex) {
                return;
            }
        }
    }

    public static DataInputStream readResponse(final HttpConnection httpConnection) {
        try {
            int responseCode;
            try {
                responseCode = httpConnection.getResponseCode();
            } catch (IOException ex) {
                responseCode = 0;
            }
            if (responseCode == 200) {
                final DataInputStream dataInputStream = httpConnection.openDataInputStream();
                dataInputStream.readLong();
                dataInputStream.readInt();
                dataInputStream.readUTF();
                dataInputStream.readInt();
                return dataInputStream;
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public boolean updateAnimation() {
        boolean ended = false;
        if (this.state[10] != 0) {
            final int now = Engine.getWorld().gameTime;
            final int count = this.getWorld().getCount(this.state[4]);
            int frame = this.state[6];
            while (true) {
                final int duration = this.getWorld().getCell(this.state[4], frame, 1) * 80 / 100;
                if (duration == 0) {
                    break;
                }
                final int next = this.state[8] + duration;
                if (next - now > 0) {
                    break;
                }
                ended = false;
                frame += this.state[9];
                switch (this.state[2]) {
                    case 0:
                        if (frame >= count) {
                            ended = true;
                            frame = count - 1;
                            this.setFinished(true);
                        }
                        break;
                    case 1:
                        if (frame >= count) {
                            frame = 0;
                            ended = true;
                        }
                        break;
                    case 2:
                        if (frame > 0) {
                            if (frame >= count - 1) {
                                this.state[9] = -1;
                                frame = count - 1;
                                ended = true;
                            }
                            break;
                        }
                        this.state[9] = 1;
                        frame = 0;
                        ended = true;
                        break;
                    case 3:
                        if (frame < 0) {
                            frame = 0;
                            ended = true;
                            this.setFinished(true);
                        }
                        break;
                    case 4:
                        if (frame < 0) {
                            frame = count - 1;
                            ended = true;
                        }
                        break;
                    default:
                        ended = true;
                        break;
                }
                if (ended && this.state[5] != -1) {
                    this.setAnimation(this.state[5], this.state[3], this.state[7], true);
                    return ended;
                }
                this.state[8] = next;
            }
            this.state[6] = frame;
            this.setState(this.getWorld().getCellValue(this.state[4], frame));
            return ended;
        }
        return false;
    }

    public void setAnimation(final int animation, final int mode, final int frame, final boolean start) {
        if (animation >= 0) {
            this.setFinished(false);
            final int first = frame % this.getWorld().getCount(animation);
            if (start) {
                this.state[5] = -1;
                this.state[4] = animation;
                this.state[6] = first;
                this.state[8] = Engine.getWorld().gameTime;
                this.state[2] = mode;
                int step;
                switch (mode) {
                    case 0:
                    case 1:
                    case 2:
                        step = 1;
                        break;
                    case 3:
                    case 4:
                        step = -1;
                        break;
                    default:
                        step = 0;
                        break;
                }
                this.state[9] = step;
                this.setState(this.getWorld().getCellValue(this.state[4], first));
                return;
            }
            this.state[5] = animation;
            this.state[3] = mode;
            this.state[7] = first;
        }
    }

    public void init(final GameActor definition, final int start, final boolean animated, final int extraState, final int extraSlots, final Object[] array) {
        this.slots = new Object[2 + extraSlots];
        this.state = new int[13 + extraState];
        this.setSlot(0, this.state);
        if (definition != null) {
            this.setSlot(1, definition);
        }
        int flag;
        if (!animated) {
            flag = 0;
        } else {
            flag = 1;
        }
        this.state[10] = flag;
        this.state[11] = 1;
        if (!animated) {
            this.state[4] = -1;
            this.setState(start);
        } else {
            this.setAnimation(start, 1, 0, true);
        }
        this.state[12] = 1;
    }

    public void setFrameData(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, int n7, final int n8, final int n9) {
        int full;
        if (n7 != 255) {
            full = 0;
        } else {
            full = 1;
        }
        this.state[0] = 0;
        this.state[1] = n;
        this.state[2] = n2;
        this.state[3] = n3;
        this.state[4] = n4;
        this.state[5] = this.state[2] + GameWorld.intToFixed(n5 * 4);
        this.state[6] = n6;
        if (full != 0) {
            n7 = 1275;
        }
        this.state[7] = n7;
        int half;
        if (full != 0) {
            half = this.state[7] / 2;
        } else {
            half = this.state[7];
        }
        this.state[8] = half;
        this.state[9] = n8;
        this.state[10] = 1;
        this.state[11] = n9;
    }

    // Draws (or, without graphics, measures) text with the bitmap font; returns its width.
    private int drawText(final Graphics graphics, final char[] array, int offset, final int length, int x, int y, final int anchor) {
        int underline;
        if ((anchor & 0x80) == 0) {
            underline = 0;
        } else {
            underline = 1;
        }
        int shadow;
        if ((anchor & 0x100) == 0) {
            shadow = 0;
        } else {
            shadow = 1;
        }
        int strike;
        if ((anchor & 0x200) != 0) {
            strike = 1;
        } else {
            strike = 0;
        }
        Object[] font = (Object[]) this.slots[0];
        final int[] metrics = (int[]) font[0];
        int spacing = metrics[2];
        int spaceWidth = metrics[3];
        int clipX = 0;
        int clipHeight = 0;
        int height = 0;
        int clipWidth = 0;
        String chars = (String) font[1];
        short[] offsets = (short[]) font[2];
        Image image = (Image) font[4];
        int width = image.getWidth();
        final int align = anchor & ~0x380;
        int advance = 0;
        int clipY = 0;
        if (graphics != null) {
            clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            clipWidth = graphics.getClipWidth();
            clipHeight = graphics.getClipHeight();
            height = metrics[0];
            int shift;
            switch (align & 0x72) {
                case 2:
                    shift = height / 2;
                    y -= shift;
                    break;
                case 32:
                    shift = height;
                    y -= shift;
                    break;
                case 64:
                    shift = ((int[]) ((Object[]) this.slots[0])[0])[1];
                    y -= shift;
                    break;
                default:
                    break;
            }
            int divisor = 2;
            switch (align & 0xd) {
                case 1:
                    divisor = 1;
                    x -= divisor * this.drawText(null, array, offset, length, x, y, align) / 2;
                    break;
                case 8:
                    x -= divisor * this.drawText(null, array, offset, length, x, y, align) / 2;
                    break;
                default:
                    break;
            }
        }
        final int end = offset + length;
        GameActor gameActor = this;
        for (; offset < end; offset++) {
            if (array[offset] == '~') {
                if (offset + 1 < end) {
                    gameActor = resolveTarget(array[offset + 1] - 49, gameActor);
                    font = (Object[]) gameActor.slots[0];
                    final int[] fontMetrics = (int[]) font[0];
                    spacing = fontMetrics[2];
                    spaceWidth = fontMetrics[3];
                    chars = (String) font[1];
                    offsets = (short[]) font[2];
                    image = (Image) font[4];
                    offset++;
                    width = image.getWidth();
                }
            } else {
                final int index = chars.indexOf(array[offset], 0);
                int glyphWidth;
                if (index >= 0) {
                    int glyphEnd = offsets[index + 1];
                    if (glyphEnd % width == 0) {
                        glyphEnd -= ((short[]) font[5])[(glyphEnd - 1) / width];
                    }
                    glyphWidth = glyphEnd - offsets[index] & 0xffff;
                    if (graphics != null) {
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        final int drawX = x + advance;
                        graphics.clipRect(drawX, y, glyphWidth, height);
                        graphics.drawImage(image, drawX - offsets[index] % width, y - offsets[index] / width * height, 20);
                    }
                } else {
                    glyphWidth = spaceWidth;
                }
                advance += glyphWidth + spacing;
            }
        }
        if (length > 0) {
            advance -= spacing;
        }
        if (graphics != null) {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            if (underline != 0) {
                final int color = graphics.getColor();
                if (shadow != 0) {
                    graphics.setColor(color ^ 0xffffff);
                    graphics.fillRect(x + 1, y + height + 1, advance, 1);
                    graphics.setColor(color);
                }
                graphics.fillRect(x, y + height, advance, 1);
            }
            if (strike != 0) {
                graphics.fillRect(x - 2, y + height / 2, advance + 4, 1);
            }
        }
        return advance;
    }

    public void drawBack(final Graphics graphics, final int n) {
        if (this.state[56] <= 0 || this.state[56] >= 8 || this.state[56] % 2 >= 1) {
            final int x = GameWorld.fixedToInt(this.state[14]) - GameWorld.fixedToInt(n);
            final int y = GameWorld.fixedToInt(this.state[15]);
            switch (this.getKind()) {
                case 8:
                case 9:
                case 11:
                case 12:
                case 14:
                case 16:
                    break;
                case 10: {
                    final int frame = 0 + GameWorld.fixedToInt(this.state[47]) % 3;
                    this.drawActor(graphics, x, y, 0);
                    this.getWorld().drawFrame(graphics, frame, -1, x, y, 0);
                    return;
                }
                default: {
                    int transform;
                    if (this.state[48] == 0) {
                        transform = 0;
                    } else {
                        transform = 2;
                    }
                    this.drawActor(graphics, x, y, transform);
                    break;
                }
            }
        }
    }

    public void drawMid(final Graphics graphics, final int n) {
        if (this.state[20] < 0 || this.state[20] > 8 || (this.state[20] & 1) == 0) {
            final int x = GameWorld.fixedToInt(this.state[14]) - GameWorld.fixedToInt(n);
            final int y = GameWorld.fixedToInt(this.state[15]);
            int transform;
            if (this.state[26] != 0) {
                transform = 2;
            } else {
                transform = 0;
            }
            this.drawActor(graphics, x, y, transform);
        }
    }

    public void drawSelf(final Graphics graphics) {
        if (this.isAlive() && this.state[21] <= 0) {
            final int x = this.state[14] - GameWorld.fixedToInt(GameActor.world.cameraOffset);
            final int y = GameWorld.fixedToInt(this.state[15]);
            int transform;
            if (this.state[23] != 0) {
                transform = 2;
            } else {
                transform = 0;
            }
            this.drawActor(graphics, x, y, transform);
        }
    }

    public void drawFront(final Graphics graphics, final int n) {
        final int x = GameWorld.fixedToInt(this.state[14]) - GameWorld.fixedToInt(n);
        final int y = GameWorld.fixedToInt(this.state[15]);
        if (this.state[21] <= 0) {
            if (this.state[0] >= 8) {
                this.drawActor(graphics, x, y, 0);
                return;
            }
            this.getWorld().drawFrame(graphics, this.state[0], -1, x, y, 0);
        }
    }

    public void place(final int x, final int y, int type) {
        if (type != 3) {
            if (type != 2) {
                if (type == 4) {
                    type = 3;
                }
            } else {
                type = 0;
            }
        } else {
            type = 0;
        }
        this.state[14] = x;
        this.state[15] = y;
        this.state[0] = type;
        this.state[20] = GameActor.world.getAngleOf(-32768);
        this.state[21] = 0;
        this.state[22] = 0;
        if (this.state[0] >= 8) {
            this.setAnimation(this.state[0] - 8, 1, 0, true);
        }
    }

    public void reset(final int x, final int y, final int kind, int item, final int extra) {
        this.state[0] = kind;
        this.setSlot(1, GameActor.world.effectSprites[21]);
        this.state[14] = x;
        this.state[15] = y;
        this.state[16] = 0;
        this.state[20] = -1;
        this.state[26] = 0;
        this.state[28] = 0;
        if (item != 3) {
            if (item != 2) {
                if (item == 4) {
                    item = 3;
                }
            } else {
                item = 0;
            }
        } else {
            item = 0;
        }
        this.state[24] = item;
        this.state[25] = extra;
        this.state[21] = 0;
        this.state[22] = GameActor.world.getUnitStat(this.state[0]);
        this.setPhase(0);
        if (this.state[0] != 0) {
            this.state[0] = -1;
            return;
        }
        this.setPhase(1);
    }

    public void die(final int n) {
        this.state[0] = -1;
        GameActor.world.pendingSpawns--;
        if (n == 1 && this.state[22] > 0) {
            GameActor.world.spawnEffect(this.state[14], this.state[15], this.state[22] - 1);
        }
        if (this.state[21] >= 0 && GameActor.world.enemies[this.state[21]].state[0] == 1) {
            GameActor.world.enemies[this.state[21]].state[10] = 1;
        }
    }

    public void requestAction(final int action, final int loop, final int force) {
        if (action >= 0 && this.state[55] != 1 && (action != this.getOwnAction() || force != 0)) {
            this.state[67] = action;
            int looping;
            if (loop == 0) {
                looping = 0;
            } else {
                looping = 1;
            }
            this.setAnimation(action, looping, 0, true);
        }
    }

    private void startSpriteAnimation(final int animation, final boolean loop) {
        final int sprite = this.getActionByte(3);
        this.setSlot(1, GameActor.world.effectSprites[sprite]);
        int looping;
        if (!loop) {
            looping = 0;
        } else {
            looping = 1;
        }
        this.setAnimation(animation, looping, 0, true);
    }

    public int[] getBox(final int index, int[] box) {
        if (box == null) {
            box = new int[4];
        }
        final short[] frameTable = this.getFrameTable();
        if (index >= 0 && index < frameTable[1]) {
            final int base = 3 + index * 7;
            box[0] = frameTable[base + 0];
            box[1] = frameTable[base + 1];
            box[2] = frameTable[base + 2];
            box[3] = frameTable[base + 3];
            return box;
        }
        return new int[]{0, 0, 0, 0};
    }

    public int[] getHitBox() {
        final int[] box = GameActor.scratchBox;
        int transform;
        if (this.state[26] == 0) {
            transform = 0;
        } else {
            transform = 2;
        }
        this.getFrameInfo(box, transform);
        GameActor.scratchBox[0] += GameWorld.fixedToInt(this.state[14]);
        GameActor.scratchBox[1] += GameWorld.fixedToInt(this.state[15]);
        return GameActor.scratchBox;
    }

    private int[] getBoxWorld() {
        final int[] boxValues = this.getBoxValues();
        this.getFrameInfo(boxValues, 0);
        boxValues[0] += GameWorld.fixedToInt(this.state[14]);
        boxValues[1] += GameWorld.fixedToInt(this.state[15]);
        return boxValues;
    }

    public void drawActivated(final Graphics graphics) {
        this.state[27] = 1;
        this.drawActor(graphics, GameWorld.fixedToInt(this.state[14]) - GameWorld.fixedToInt(GameActor.world.cameraOffset), GameWorld.fixedToInt(this.state[15]), 0);
    }

    public void checkHit(final GameActor gameActor, final int n) {
        this.getHitBox();
        if (this.state[27] == 1 && gameActor.checkOverlap(GameActor.scratchBox, n, false)) {
            this.takeDamage(gameActor.getDamage(), 100);
        }
    }

    public void takeDamage(final int n, final int n2) {
        GameActor.world.addWeightedScore(n2);
        this.state[22] -= n;
        if (this.state[22] <= 0) {
            this.state[22] = 0;
            if (this.state[27] == 1) {
                this.setPhase(2);
            }
        }
    }

    public boolean tickTimer() {
        this.state[8]--;
        if (this.state[8] <= 0) {
            this.state[8] = this.state[7];
            return true;
        }
        return false;
    }

    public boolean checkOverlap(final int[] array, final int n, final boolean b) {
        if (intersects(this.getBoxValues(), array)) {
            this.applyMove(true, -this.state[26] / 2, -this.state[16] / 2, n);
            return true;
        }
        return false;
    }

    public boolean setFlag(int bit, final boolean clear) {
        int index;
        if (bit >= 32) {
            bit -= 32;
            if (!clear) {
                if ((this.state[32] & 1 << bit) == 0) {
                    this.state[32] |= 1 << bit;
                    return true;
                }
                return false;
            }
            index = 32;
        } else {
            if (!clear) {
                if ((this.state[31] & 1 << bit) == 0) {
                    this.state[31] |= 1 << bit;
                    return true;
                }
                return false;
            }
            index = 31;
        }
        this.state[index] &= ~(1 << bit);
        return false;
    }

    public boolean tickAction(final boolean b, final boolean b2, final int n) {
        if (b) {
            this.state[72] -= GameWorld.getUnit();
        }
        if (this.state[72] <= 0) {
            this.state[73]--;
            if (this.state[73] > 0) {
                this.state[72] = GameWorld.keepIntB(this.getFlip(this.state[75], 4));
                if (this.state[68] == 4) {
                    this.state[70] = GameWorld.keepIntB(this.getFlip(this.state[75], 1));
                }
            } else {
                this.decideAi();
                if (b2) {
                    return true;
                }
            }
        }
        return false;
    }

    public int loadFrame(final int n, final int n2) {
        this.state[69] = this.state[68];
        this.state[68] = this.getFlip(n, 0);
        if (n2 == 1) {
            this.state[70] = GameWorld.keepIntB(this.getFlip(n, 1));
        }
        this.state[71] = this.getFlip(n, 2) * 12867 / 128;
        this.state[73] = this.getFlip(n, 3);
        this.state[72] = this.getFlip(n, 4);
        this.state[74] = this.getFlip(n, 5);
        return this.state[68];
    }

    public void startState(final int n) {
        this.state[63] = 1;
        switch (this.getKind()) {
            case 0: {
                if (n == 8) {
                    int animation;
                    if (this.state[62] == 1) {
                        animation = 9;
                    } else {
                        animation = 6;
                    }
                    this.requestAction(animation, 0, 0);
                    this.state[45] = 8041;
                    if (this.state[48] == 1) {
                        this.state[45] = 4825;
                    }
                    this.setTarget(11, this.state[45], 40960, 37);
                    break;
                }
                this.state[81] = 0;
                this.requestAction(-1, 0, 1);
                return;
            }
            case 10: {
                if (n == 15) {
                    this.state[45] = GameActor.pointTable[this.state[92]];
                    this.setTarget(13, this.state[45], 24576, 12);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    public void endState() {
        if (this.state[61] != 1) {
            this.state[61] = 1;
            this.state[62] = 0;
            switch (this.getKind()) {
                case 0: {
                    this.state[16] = this.state[41];
                    this.state[17] = this.state[16];
                    int animation;
                    if (this.state[87] != 1) {
                        animation = 1;
                    } else {
                        animation = 14;
                    }
                    this.requestAction(animation, 0, 0);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public int tickStep() {
        this.state[6]--;
        if (this.state[6] > 0) {
            if (this.state[0] == 0) {
                this.state[0] = 1;
            }
        } else {
            this.state[0] = 2;
        }
        return this.state[0];
    }

    private int currentFlip() {
        int facing;
        if (this.state[92] < 4) {
            facing = 1;
        } else {
            facing = 0;
        }
        this.state[48] = facing;
        return GameActor.directionTable[this.state[92]];
    }

    private void setFinished(final boolean b) {
        int flag;
        if (!b) {
            flag = 0;
        } else {
            flag = 1;
        }
        this.state[12] = flag;
    }

    public void nextFrame() {
        final char[][][] frameBanks = this.getFrameBanks();
        final int[] stats = this.getStats();
        final int n = stats[2];
        int countFramesBefore;
        if (stats[1] != 2) {
            int next;
            if (n + 1 >= frameBanks.length) {
                next = 0;
            } else {
                next = n + 1;
            }
            stats[2] = next;
            countFramesBefore = this.countFramesBefore(stats[2]);
        } else {
            countFramesBefore = Math.min(this.frameCount() - 1, n + 1);
        }
        stats[7] = countFramesBefore;
    }

    public void prevFrame() {
        final char[][][] frameBanks = this.getFrameBanks();
        final int[] stats = this.getStats();
        int i = stats[2];
        int countFramesBefore;
        if (stats[1] != 2) {
            if (i - 1 < 0) {
                i = frameBanks.length;
            }
            stats[2] = i - 1;
            countFramesBefore = this.countFramesBefore(stats[2]);
        } else {
            countFramesBefore = Math.max(0, i - 1);
        }
        stats[7] = countFramesBefore;
    }

    public void setFrame(final int n) {
        final int[] stats = this.getStats();
        stats[2] = n;
        if (stats[1] != 2) {
            stats[7] = this.countFramesBefore(stats[2]);
        }
    }

    public GameActor(final int n, final boolean b) {
        this(1);
        int i = 0;
        final int size = GameActor.spriteCache.size();
        Object[] entry;
        while (true) {
            if (i >= size) {
                entry = null;
                break;
            }
            entry = (Object[]) GameActor.spriteCache.elementAt(i);
            final int[] ids = (int[]) entry[3];
            for (int j = 0; j < ids.length; j++) {
                if (ids[j] == n) {
                    this.setSlot(0, entry);
                    return;
                }
            }
            i++;
        }
        this.setSlot(0, entry);
    }

    public void dispatch(final MessageHandler messageHandler) {
        Object[] array = null;
        int type = -1;
        do {
            switch (type) {
                case 0:
                    messageHandler.queueZero(((Integer) array[1]).intValue(), ((Integer) array[2]).intValue(), (String) array[3]);
                    break;
                case 1:
                    messageHandler.queueOne(((Integer) array[1]).intValue(), ((Integer) array[2]).intValue(), (String) array[3]);
                    break;
                case 2:
                    messageHandler.queueTwo(((Integer) array[1]).intValue());
                    break;
                case 3:
                    messageHandler.queueThree(((Integer) array[1]).intValue(), (GameActor) array[2], (String) array[3], ((Integer) array[4]).intValue());
                    break;
                case 4:
                    messageHandler.queueFour(((Integer) array[1]).intValue());
                    break;
                case 5:
                    messageHandler.queueFive(((Integer) array[1]).intValue(), (String) array[2]);
                    break;
                case 6:
                    messageHandler.queueSix(((Integer) array[1]).intValue(), ((Integer) array[2]).intValue());
                    break;
                case 7:
                    messageHandler.queueSeven(((Integer) array[1]).intValue(), ((Integer) array[2]).intValue());
                    break;
                case 8:
                    messageHandler.queueEight(((Integer) array[1]).intValue());
                    break;
                case 9:
                    messageHandler.queueNine(((Integer) array[1]).intValue(), (String[]) array[2]);
                    break;
                case 10:
                    messageHandler.queueTen(((Integer) array[1]).intValue());
                    break;
                case 11:
                    messageHandler.queueEleven(((Integer) array[1]).intValue(), (String) array[2], (String) array[3]);
                    break;
                case 12:
                    messageHandler.queueTwelve(((Integer) array[1]).intValue(), (String) array[2], ((Integer) array[3]).intValue());
                    break;
                case 13:
                    messageHandler.queueThirteen((String) array[1]);
                    break;
                default:
                    break;
            }
            synchronized (this.pendingEvents) {
                if (this.pendingEvents.size() > 0) {
                    array = (Object[]) this.pendingEvents.elementAt(0);
                    this.pendingEvents.removeElementAt(0);
                    type = ((Integer) array[0]).intValue();
                } else {
                    type = -1;
                }
            }
        } while (type != -1);
    }

    private void enqueue(final Object o) {
        synchronized (this.pendingEvents) {
            this.pendingEvents.addElement(o);
        }
    }

    private GameActor resolveTarget(final int n, final GameActor gameActor) {
        if (n >= 0) {
            final GameActor[] fonts = (GameActor[]) ((Object[]) this.slots[0])[6];
        }
        return this;
    }

    public static boolean isPaused() {
        if (Engine.getWorld().pauseStartTime > 0L) {
            return true;
        }
        return false;
    }

    public boolean isAlive() {
        if (this.state[0] >= 0) {
            return true;
        }
        return false;
    }

    public boolean isStunned() {
        if (this.state[12] == 0) {
            return false;
        }
        return true;
    }

    public static boolean chance(final int n) {
        if (randomRange(0, 9) >= n) {
            return false;
        }
        return true;
    }

    public static boolean isAttackKind(final int n) {
        if (n != 2 && n != 4 && n != 1 && n != 0 && n != 10) {
            return false;
        }
        return true;
    }

    public int getDistance(final int n) {
        this.getFrameInfo(GameActor.world.colorTableA, 0);
        if (n == 1) {
            return getRight(GameActor.world.colorTableA);
        }
        return -GameActor.world.colorTableA[0];
    }

    public static DataInputStream openStream(final String key) {
        final int ref = parseRef(key);
        if (ref == -1) {
            return openResource(key);
        }
        final byte[] resource = readResource(ref);
        return new DataInputStream(new ByteArrayInputStream(resource));
    }

    public static byte[] readBytesFor(final String s) {
        final int ref = parseRef(s);
        if (ref == -1) {
            return readBytes(s);
        }
        return readResource(ref);
    }

    public static Image loadImage(final String s) {
        final int ref = parseRef(s);
        if (ref == -1) {
            return loadImageFromBytes(s);
        }
        final byte[] resource = readResource(ref);
        return Image.createImage(resource, 0, resource.length);
    }

    public static Image loadImageFromBytes(final String s) {
        try {
            final byte[] bytes = readBytes(s);
            System.gc();
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception ex) {
            return null;
        }
    }

    public static void clearBox(final int[] array) {
        for (int i = 0; i < 4; i++) {
            array[i] = 0;
        }
    }

    public void release() {
        this.state = null;
        if (this.slots != null) {
            for (int i = 0; i < this.slots.length; i++) {
                this.slots[i] = null;
            }
        }
        this.slots = null;
    }

    public static boolean hasFlag(final int n, final int n2) {
        if ((n & n2) == n) {
            return true;
        }
        return false;
    }

    public static boolean intersects(final int[] array, final int[] array2) {
        if (array[0] <= array2[0] + array2[2] && array[0] + array[2] >= array2[0] && array[1] <= array2[1] + array2[3]
                && array[1] + array[3] >= array2[1] && array[2] > 0 && array[3] > 0 && array2[2] > 0 && array2[3] > 0) {
            return true;
        }
        return false;
    }

    // Parses "?<file><entry>?<extra>" references into packed resource indices; -1 for plain paths.
    private static int parseRef(final String s) {
        if (s.charAt(0) == '?') {
            final int file = s.charAt(1) - 48;
            final int lastIndex = s.lastIndexOf(63);
            int entry = Integer.parseInt(s.substring(2, lastIndex));
            if (lastIndex + 1 < s.length()) {
                entry += Integer.parseInt(s.substring(lastIndex + 1));
            }
            return file | entry << 16;
        }
        return -1;
    }

    public GameActor(int n, final boolean b, final boolean b2) {
        this(2);
        this.state = new int[12];
        if (n < 1) {
            n = 1;
        }
        this.setSlot(1, new short[n * 6]);
        this.state[10] = 1;
    }

    public void allocFrames(final int n) {
        this.setSlot(1, new char[n][0][0]);
        this.setSlot(2, new int[n]);
        final int[] array = new int[n];
        for (int i = 0; i < n; i++) {
            array[i] = -1;
        }
        this.setSlot(3, array);
    }

    // Reads a length-prefixed table of shorts stored as characters of a string.
    public static short[] readShortTable(final int start, final String s) {
        int pos = start + 1;
        final char length = s.charAt(start);
        int i = 0;
        final short[] array = new short[length];
        while (i < length) {
            array[i] = (short) s.charAt(pos);
            i++;
            pos++;
        }
        return array;
    }

    private int countFramesBefore(final int n) {
        final char[][][] frameBanks = this.getFrameBanks();
        int total = 0;
        for (int i = 0; i < n; i++) {
            total += frameBanks[i].length;
        }
        return total;
    }

    public short getFlip(final int n, final int n2) {
        final short[] array = (short[]) this.getSlot(2);
        final int index = n * 6 + n2;
        if (index < array.length) {
            return array[index];
        }
        return 0;
    }

    public static void setMidlet(final MIDlet owner) {
        GameActor.midlet = owner;
        GameActor.languageCode = GameActor.midlet.getAppProperty("UNITYLANGUAGE");
        if (GameActor.languageCode != null) {
            GameActor.languageCode = GameActor.languageCode.trim();
            return;
        }
        GameActor.languageCode = "";
    }

    public static char[] getText(final int n) {
        if (n >= 0) {
            final int bank = n >>> 16;
            final int index = (n & 0xffff) - GameActor.chunkOffsets[bank];
            final char[][] array = GameActor.glyphBanks[bank];
            if (index >= 0 && index < array.length) {
                return array[index];
            }
        }
        return null;
    }

    public static char[] getLangChars(final int n) {
        if (GameActor.charMap != null) {
            return new char[]{GameActor.charMap[n * 2], GameActor.charMap[n * 2 + 1]};
        }
        return null;
    }

    public static int readBits(final byte[] array, final int n) {
        final int pos = GameActor.readPos;
        switch (n) {
            case 0:
                GameActor.readPos++;
                return array[pos + 0] & 0xff;
            case 1:
                GameActor.readPos += 2;
                return ((array[pos + 0] & 0xff) << 8) + ((array[pos + 1] & 0xff) << 0);
            case 2:
                GameActor.readPos++;
                return array[pos + 0];
            case 3:
                GameActor.readPos += 2;
                return (array[pos + 0] << 8) + ((array[pos + 1] & 0xff) << 0);
            case 4:
                GameActor.readPos += 4;
                return (array[pos + 0] << 24) + ((array[pos + 1] & 0xff) << 16) + ((array[pos + 2] & 0xff) << 8)
                        + ((array[pos + 3] & 0xff) << 0);
            default:
                return 0;
        }
    }

    public static int mapFlag(final int n) {
        switch (n) {
            case 2:
                return 5;
            case 4:
                return 3;
            case 8:
                return 6;
            case 16:
                return 2;
            case 32:
                return 7;
            case 64:
                return 1;
            case 128:
                return 4;
            default:
                return 0;
        }
    }

    public int indexOfText(final char[] array) {
        final int[] stats = this.getStats();
        final Object slot = this.getSlot(4);
        final Object slot2 = this.getSlot(5);
        int index;
        if (slot != array) {
            if (slot2 != array) {
                return -3;
            }
            index = 4;
        } else {
            index = 3;
        }
        return stats[index];
    }

    public int[] getFrameInfo(final int[] array, final int n) {
        final int level = this.getLevel();
        final int[] frameInfo = this.getWorld().getBox(level, array);
        if (n == 2) {
            frameInfo[0] = -getRight(frameInfo);
        }
        return frameInfo;
    }

    public void setTextX(final char[] array, final int n) {
        this.getStats()[3] = n;
        this.setSlot(4, array);
    }

    public void setTextY(final char[] array, final int n) {
        this.getStats()[4] = n;
        this.setSlot(5, array);
    }

    public void setData(final Object o) {
        this.setSlot(7, o);
    }

    public void setTexts(final char[][] array) {
        this.setSlot(6, array);
    }

    public void setState(final int n) {
        this.state[1] = n;
    }

    public void setStep(final int n) {
        this.getStats()[1] = n;
    }

    public static char[] charAt2(final int n) {
        return new char[]{"".charAt(n)};
    }

    public void resetFrames() {
        final int[] stats = this.getStats();
        stats[2] = 0;
        stats[7] = 0;
    }

    public GameActor(final int n) {
        this.slots = new Object[n];
    }

    public GameActor(final byte[] array) {
        this(false, false, false, false, false, false, false, false, false, false);
        final Image image = Image.createImage(array, 0, array.length);
        this.slots = new Object[1];
        this.setSlot(0, image);
    }

    public GameActor(final boolean flag1, final boolean flag2, final boolean flag3, final boolean flag4, final boolean flag5, final boolean flag6, final boolean flag7) {
        this(false, false, false, false, false, false, false, false, false, false);
    }

    public GameActor(final GameActor gameActor, final int n, final boolean b) {
        this(false, false, false, false, false, false, false, false, false, false);
        this.init(gameActor, n, b, 0, 0, null);
    }

    public GameActor(final int n, final int n2, final int n3) {
        this(false, false, false, false, false, false, false);
        this.init(GameActor.world.effectSprites[n], 0, true, 7 + n2, 2 + n3, null);
    }

    public int textWidth(final char[] array, final int n, final int n2) {
        return this.drawText(null, array, n, n2, 0, 0, 0);
    }

    public int fullTextWidth(final char[] array) {
        return this.drawText(null, array, 0, array.length, 0, 0, 0);
    }

    public int drawChars(final Graphics graphics, final char[] array, final int n, final int n2, final int n3) {
        return this.drawText(graphics, array, 0, array.length, n, n2, n3);
    }

    public void drawString(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        final char[] chars = s.toCharArray();
        this.drawCharsRange(graphics, chars, 0, chars.length, n, n2, n3);
    }

    public void drawCharsRange(final Graphics graphics, final char[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        this.drawText(graphics, array, n, n2, n3, n4, n5);
    }

    public void setFrameRow(final byte b, final short n, final short n2, final short n3, final short n4, final short n5, final short n6) {
        final int base = b * 6;
        this.getFrameRows()[base + 0] = n;
        this.getFrameRows()[base + 1] = n2;
        this.getFrameRows()[base + 2] = n3;
        this.getFrameRows()[base + 3] = n4;
        this.getFrameRows()[base + 4] = n5;
        this.getFrameRows()[base + 5] = n6;
    }

    public void drawActor(final Graphics graphics, final int n, final int n2, final int n3) {
        this.getWorld().drawFrame(graphics, this.getLevel(), -1, n, n2, n3);
    }

    public int getCell(final int n, final int n2, final int n3) {
        final short[] frameTable = this.getFrameTable();
        return frameTable[frameTable[getFrameCount(frameTable) + n * 2 + 0] + n2 * 3 + n3];
    }

    public int getCount(final int n) {
        final short[] frameTable = this.getFrameTable();
        return frameTable[getFrameCount(frameTable) + n * 2 + 1];
    }

    public void setFacingFlag(final int n) {
        this.state[49] = this.state[48];
        this.state[48] = n;
    }

    public void setTimer(final int n, final int n2) {
        this.state[37] = this.state[36];
        this.state[36] = n;
        this.state[38] = GameWorld.keepIntB(n2);
    }

    public void setSlot(final int n, final Object o) {
        this.slots[n] = o;
    }

    public int getCellValue(final int n, final int n2) {
        return this.getCell(n, n2, 0);
    }

    public static int getRight(final int[] array) {
        return array[0] + array[2];
    }

    public static int getBottom(final int[] array) {
        return array[1] + array[3];
    }

    public static int getCenterX(final int[] array) {
        return array[0] + (array[2] >> 1);
    }

    public static int getFrameCount(final short[] array) {
        return 3 + array[1] * 7;
    }

    public static int getEntryBase(final short[] array) {
        return 3 + array[1] * 7 + array[2] * 2;
    }

    public static int randomUpTo(final int n) {
        return randomRange(0, n);
    }

    public static char[] getCharBank(final int n) {
        return GameActor.textBanks[n];
    }

    public int frameCount() {
        return this.countFramesBefore(this.getFrameBanks().length);
    }

    public int getPalette() {
        return this.getStats()[1] & 0x3fff;
    }

    public GameActor() {
    }

    public GameActor(final boolean flag1, final boolean flag2, final boolean flag3, final boolean flag4, final boolean flag5, final boolean flag6, final boolean flag7, final boolean flag8, final boolean flag9,
            final boolean flag10) {
    }

    public GameActor(final boolean flag1, final boolean flag2, final boolean flag3, final boolean flag4, final boolean flag5, final boolean flag6, final boolean flag7, final boolean flag8) {
        this.pendingEvents = new Vector();
    }

    public GameActor(final boolean flag1, final boolean flag2, final boolean flag3, final boolean flag4, final boolean flag5, final boolean flag6, final boolean flag7, final boolean flag8, final boolean flag9) {
        this(8);
        this.setSlot(0, new int[10]);
    }

    public GameActor(final short[] array, final int[] array2, final GameActor[] array3, final boolean b) {
        this(3);
        this.setSlot(0, array);
        this.setSlot(1, array2);
        this.setSlot(2, array3);
    }

    public GameActor(final boolean flag1, final boolean flag2, final boolean flag3, final boolean flag4, final boolean flag5, final boolean flag6) {
        this(24, 15, 2);
        this.setSlot(2, new int[4]);
        this.resetState();
    }

    public static void setMidletAndLanguage(final MIDlet owner, final String language) {
        GameActor.midlet = owner;
        GameActor.languageCode = language;
    }

    public static void clearBank(final int n) {
        int loaded;
        if (GameActor.glyphBanks != null && GameActor.glyphBanks[n] != null) {
            loaded = 1;
        } else {
            loaded = 0;
        }
        if (loaded != 0) {
            GameActor.glyphBanks[n] = null;
        }
    }

    public void setFacingFromX(final int n) {
        int facing;
        if (n >= 6433 && n <= 19299) {
            facing = 0;
        } else {
            facing = 1;
        }
        this.setFacingFlag(facing);
    }

    public static void resetTextState() {
        if (GameActor.actorCache == null) {
            GameActor.actorCache = new Hashtable();
        } else {
            GameActor.actorCache.clear();
        }
        GameWorld.runGc();
    }

    public static int randomRange(final int n, final int n2) {
        if (GameActor.random == null) {
            GameActor.random = new Random(0L);
        }
        if (n2 + 1 - n != 0) {
            return (GameActor.random.nextInt() & 0xffffff) % (n2 + 1 - n) + n;
        }
        return n;
    }

    public static int bankCount() {
        if (GameActor.textBanks != null) {
            return GameActor.textBanks.length;
        }
        return 1;
    }

    public static int getLanguageIndex() {
        return GameActor.languageIndex;
    }

    public static int[] newBox() {
        return new int[4];
    }

    public int[] getViewBox() {
        System.arraycopy(this.state, 82, GameActor.viewBox, 0, 4);
        return GameActor.viewBox;
    }

    public static DataInputStream openResource(final String s) {
        final InputStream inputStream = s.getClass().getResourceAsStream(s);
        return new DataInputStream(inputStream);
    }

    public GameActor getWorld() {
        return (GameActor) this.getSlot(1);
    }

    public Object getSlot(final int n) {
        return this.slots[n];
    }

    public static boolean isEmpty(final String s) {
        s.length();
        return false;
    }

    // Blends two colours by the position of value between min and max.
    public static int blendColor(final int from, final int to, final int min, final int value, final int max) {
        final int ratio = 256 * (value - min) / (max - min);
        final int high = from >> 8 & 0xff00ff;
        final int low = from & 0xff00ff;
        return (high + (((to >> 8 & 0xff00ff) - high) * ratio >> 8) & 0xff00ff) << 8
                | low + (((to & 0xff00ff) - low) * ratio >> 8) & 0xff00ff;
    }

    public static boolean alwaysTrue() {
        return true;
    }

    public static void initTables() {
        GameActor.directionTable = readShortTable(38, SHORT_TABLES);
        GameActor.pointTable = readShortTable(9, SHORT_TABLES);
        final short[] array = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
        GameActor.scratchBox = new int[4];
        GameActor.viewBox = new int[4];
        final short[][] array2 = {readShortTable(48, SHORT_TABLES), readShortTable(19, SHORT_TABLES)};
    }

    public static void initTextTable() {
        GameActor.speedTable = readShortTable(67, SHORT_TABLES);
    }

    public static void initFlipTable() {
        GameActor.flipTable = readShortTable(0, SHORT_TABLES);
    }

    public void setX(final int n) {
        this.getStats()[5] = n;
    }

    public void setZ(final int n) {
        this.getStats()[6] = n;
    }

    public void startIdle(final int n) {
        this.setAnimation(n, 0, 0, true);
    }

    public GameActor(final boolean b) {
        this(0, 0, 0, false);
    }

    public GameActor(final short[] array, final int[] array2, final GameActor[] array3) {
        this(array, array2, array3, false);
    }

    public GameActor(final boolean flag1, final boolean flag2, final boolean flag3, final boolean flag4, final boolean flag5) {
        this(25, 4, 0);
    }

    public GameActor(final boolean flag1, final boolean flag2, final boolean flag3) {
        this(21, 9, 0);
        this.state[0] = -1;
        this.state[19] = 1;
        this.setSlot(1, GameActor.world.effectSprites[21]);
    }

    private void resetState() {
        this.state[0] = -1;
        this.state[20] = 0;
        this.state[21] = 0;
        this.state[34] = GameWorld.keepIntB(32);
        this.state[33] = 0;
        this.state[34] = 0;
        this.state[33] = 0;
        this.state[31] = 0;
        this.state[32] = 0;
        this.state[14] = 0;
        this.state[15] = 0;
        this.state[22] = 0;
        this.state[23] = 0;
        this.state[26] = 0;
        this.state[16] = 0;
        this.state[17] = 0;
        this.state[27] = 0;
        this.state[28] = 0;
        this.state[29] = 0;
        this.state[18] = 0;
        this.state[19] = 0;
        this.state[30] = 256;
        this.state[33] = 0;
        this.state[24] = 0;
        this.state[25] = 0;
        this.getBoxValues()[0] = 0;
        this.getBoxValues()[1] = 0;
        this.getBoxValues()[2] = 0;
        this.getBoxValues()[3] = 0;
        this.setSlot(1, GameActor.world.effectSprites[24]);
    }

    private void resetActor() {
        this.state[0] = -1;
        this.state[23] = 0;
        this.state[22] = 0;
        this.state[14] = 0;
        this.state[15] = 0;
        this.state[20] = 0;
        this.state[16] = 0;
        this.state[21] = 0;
        this.setSlot(1, GameActor.world.effectSprites[25]);
    }

    public GameActor(final boolean flag1, final boolean flag2, final boolean flag3, final boolean flag4) {
        this(26, 3, 0);
        this.state[0] = -1;
    }

    public GameActor(final int n, final int n2, final int n3, final boolean b, final boolean b2) {
        this(n, 67 + n2, n3 + 3 - 2);
        this.state[77] = -1;
        this.state[19] = 1;
        this.state[24] = 0;
        this.state[40] = 0;
        this.state[41] = GameWorld.levelCost(-16);
        this.state[60] = 1;
        this.state[56] = -1;
        this.state[43] = -1;
    }

    public GameActor(final boolean b, final boolean b2) {
        this(10, 7, 3, false, false);
        this.state[24] = 1;
        this.state[60] = 0;
        this.requestAction(this.currentFlip(), 1, 0);
    }

    private GameActor(final int n, final int n2, final int n3, final boolean b) {
        this(n, 1 + n2, 0 + n3, false, false);
        this.state[87] = 0;
        this.state[24] = 0;
        this.requestAction(3, 1, 0);
    }

    public void setTarget(final int n, final int n2, final int n3, final int n4) {
        this.state[77] = n;
        this.state[78] = n2;
        this.state[79] = GameWorld.scale120(n3);
        this.state[80] = n4;
    }

    public int getActionByte(final int n) {
        return GameActor.stateActions[this.state[0] * 4 + n];
    }

    public int getKind() {
        return this.state[0];
    }

    public int getLevel() {
        return this.state[1];
    }

    public int getOwnAction() {
        return this.state[4];
    }

    public int getDirection() {
        return this.state[2];
    }

    public int getFrameIndex() {
        return this.getStats()[2];
    }

    public int getY() {
        return this.getStats()[1];
    }

    public int getX() {
        return this.getStats()[0];
    }

    public int getWidth2() {
        return this.getStats()[5];
    }

    public int getHeight2() {
        return this.getStats()[6];
    }

    public int getDamage() {
        return this.state[30];
    }

    public int getLineHeight() {
        return ((int[]) ((Object[]) this.slots[0])[0])[0];
    }

    public int getFrameFlag() {
        return ((int[]) this.getSlot(2))[this.getFrameIndex()];
    }

    public int getFrameValue(final int n) {
        return ((int[]) this.getSlot(2))[n];
    }

    public void setFrameText(final int n, final char[][] array, final int n2) {
        ((char[][][]) this.getSlot(1))[n] = array;
        ((int[]) this.getSlot(2))[n] = n2;
    }

    public void setFrameValue(final int n, final int n2) {
        ((int[]) this.getSlot(3))[n] = n2;
    }

    public int[] getFrameValues() {
        return (int[]) this.getSlot(3);
    }

    public int[] getStats() {
        return (int[]) this.getSlot(0);
    }

    public int[] getBoxValues() {
        return (int[]) this.getSlot(2);
    }

    public short[] getFrameTable() {
        return (short[]) this.getSlot(0);
    }

    public short[] getFrameRows() {
        return (short[]) this.getSlot(1);
    }

    public char[][][] getFrameBanks() {
        return (char[][][]) this.getSlot(1);
    }

    public char[] getTextA() {
        return (char[]) this.getSlot(4);
    }

    public char[] getTextB() {
        return (char[]) this.getSlot(5);
    }

    public char[][] getTexts() {
        return (char[][]) this.getSlot(6);
    }

    private Image getSprite() {
        return (Image) this.slots[0];
    }

    public static HttpConnection openEntryPoint() {
        try {
            return (HttpConnection) Connector.open(GameActor.midlet.getAppProperty("UNITYENTRYPOINT").trim());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Maps an angle (25735 per full turn) to one of the given number of sectors.
    private static int getAngleBase(final int n, final int n2) {
        return (n + 25735 / n2 / 2 + 25735) % 25735 * n2 / 25735;
    }

    public static void setLanguageIndex(final int languageIndex) {
        GameActor.languageIndex = languageIndex;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }


    // Forgets the registered fonts, so loadSprite(int[],String,String) loads each font id again
    public static void clearFonts() {
        GameActor.spriteCache = null;
    }
}
