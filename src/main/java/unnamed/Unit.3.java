/*
 * Loads game resources and draws text with bitmap fonts. The resources are a language list,
 * per-language string tables, bitmap font records, and compound sprite data read from plain
 * resource streams or from numbered entries of .pak files. Static fields hold what the loaders
 * share: the language codes that loadStringTable uses to pick a file, the string chunks, the
 * queued font records, and a cache of image Units keyed by their reference string. loadStrings has
 * to run before loadStringTable for the language code to be applied. Instances draw text through
 * drawText using the font record kept in slot 0.
 */
package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Unit implements Renderable {
    public static final short[] SHARED_SHORTS;
    /**
     * Font records built by registerGlyphSet, each an Object[7] identified by the first id of its
     * tileFiles array in element 3.
     */
    private static Vector pendingQueue;
    /**
     * Cumulative string counts of the last string table read; entry i is the first string of chunk
     * i and the last entry is the total.
     */
    private static int[] chunkOffsets;
    /**
     * Image Units already built by loadCompound, keyed by the exact reference text from its comma
     * list, so repeated references reuse one Unit.
     */
    private static Hashtable cache;
    /**
     * -1 means no language is chosen, in which case loadStringTable uses language 0.
     */
    private static int curLang;
    private static char[][] textLines;
    /**
     * Two characters per language, stored back to back, so language i's code sits at i * 2.
     */
    private static char[] charBuffer;
    /**
     * Strings per chunk index; the array is sized once, from the first table that is loaded.
     */
    private static char[][][] chunks;
    private static short[] shortBuffer;
    public static short[][] shortTables;
    public int kind;
    public int[] state;
    public Object[] slots;

    // Reads the language list: a name and a two-letter code per language.
    public static void loadStrings() {
        try {
            DataInputStream in = openResource("/langs.utf8");
            try {
                // The leading count is of code characters, two per language, so 6 gives three
                // languages.
                short numChars = in.readShort();
                textLines = new char[numChars / 2][];
                charBuffer = new char[numChars];
                for (int i = 0; i < textLines.length; i++) {
                    textLines[i] = in.readUTF().toCharArray();
                    // Only the first two characters of each code are kept, at slot i * 2 of the
                    // shared buffer.
                    System.arraycopy(in.readUTF().toCharArray(), 0, charBuffer, i * 2, 2);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {}
    }

    // The low 16 bits select the .pak file, the high 16 bits the entry inside it.
    private static byte[] readPakEntry(int location) {
        // Example: 0x00030002 opens "/2.pak" and returns its entry 3.
        int fileId = location & 0xffff;
        int entryId = location >>> 16;
        byte[] data = null;
        try {
            DataInputStream in = openResource("/" + fileId + ".pak");
            try {
                int index = -1;
                int left = 0;
                // A .pak is a run of entries, each an int length followed by that many bytes; this
                // loop skips the entries before entryId.
                while (true) {
                    if (left > 0) {
                        // skip may move less than asked, so the loop repeats until the whole entry
                        // is passed before reading the next length.
                        left -= in.skip(left);
                        continue;
                    }
                    index++;
                    // Reaching the end of the file before entryId throws, and the method returns
                    // null.
                    left = in.readInt();
                    if (entryId == index) {
                        break;
                    }
                }

                data = new byte[left];
                in.readFully(data);
            } finally {
                in.close();
            }
        } catch (Exception e) {}
        return data;
    }

    private int[] getAnchorOffset() {
        int[] anchor = getIndexTable();
        addOffset(anchor, 0);
        // Shifts the anchor by the converted values of state[14] and state[15].
        anchor[0] += GameEngine.toPixels(state[14]);
        anchor[1] += GameEngine.toPixels(state[15]);
        return anchor;
    }

    public Unit(int artSrcId, boolean cacheAll, boolean mirrored, boolean rotation) {
        // artSrcId is clamped to at least 1, so slot 1 always holds at least six shorts, six per
        // source.
        this(2);
        state = new int[12];
        if (artSrcId < 1) {
            artSrcId = 1;
        }
        setSlot(1, new short[artSrcId * 6]);
        state[10] = 1;
    }

    // "?<file><entry>?<extra>" refers to an entry of a .pak file; anything else is -1.
    private static int parseFileRef(String ref) {
        if (ref.charAt(0) != '?') {
            return -1;
        }
        // Only one digit is read for the file id. Example: "?312?5" gives file 3 and entry 12 + 5
        // = 17, that is 3 | 17 << 16.
        int fileId = ref.charAt(1) - '0';
        int save = ref.lastIndexOf('?');
        int entryId = Integer.parseInt(ref.substring(2, save));
        // A reference that ends in '?' has no extra part and adds nothing.
        if (save + 1 < ref.length()) {
            entryId += Integer.parseInt(ref.substring(save + 1));
        }
        return fileId | entryId << 16;
    }

    public void allocateGlyphs(int numGlyph) {
        setSlot(1, new char[numGlyph][0][0]);
        setSlot(2, new int[numGlyph]);
        int[] stripIndices = new int[numGlyph];
        // Every glyph starts with -1 in slot 3, while slot 2 holds zeros.
        for (int i = 0; i < numGlyph; i++) {
            stripIndices[i] = -1;
        }
        setSlot(3, stripIndices);
    }

    private int countChars(int len) {
        char[][][] groups = getTextGroups();
        int t = 0;
        for (int i = 0; i < len; i++) {
            // Adds the number of entries in each of the first len groups, not the characters
            // inside those entries.
            t += groups[i].length;
        }
        return t;
    }

    public static byte[] readStreamBytes(String file) {
        byte[] result = null;
        try {
            InputStream in = openResource(file);
            try {
                int len = 0;
                Vector buffer = new Vector();
                byte[] bytes = new byte[0x400];
                int read = 0;
                // Fills 1024-byte blocks, moves each full block into the vector and starts a new
                // one, and stops once read returns -1 at the end of the stream.
                do {
                    len += read;
                    if (len == bytes.length) {
                        len = 0;
                        buffer.addElement(bytes);
                        bytes = new byte[0x400];
                    }
                    read = in.read(bytes, len, bytes.length - len);
                } while (read > 0);

                int buflen = buffer.size();
                // Example: a 2500-byte stream leaves two full blocks and len 452, giving 2 * 1024
                // + 452 bytes.
                byte[] data = new byte[buflen * 0x400 + len];
                for (int i = 0; i < buflen; i++) {
                    byte[] block = (byte[])buffer.elementAt(i);
                    System.arraycopy(block, 0, data, i * 0x400, 0x400);
                }
                if (len > 0) {
                    System.arraycopy(bytes, 0, data, buflen * 0x400, len);
                }
                result = data;
            } finally {
                in.close();
            }
        } catch (Exception ex) {}
        return result;
    }

    public static void loadStringTable(int index, String file) {
        char[][] arr = null;
        if (charBuffer != null) {
            int lang;
            if (curLang != -1) {
                lang = curLang;
            } else {
                lang = 0;
            }
            // Once languages are loaded, the code from getLanguageCode is inserted before the
            // extension, so "/s.dat" becomes "/s" + code + ".dat".
            file = new StringBuffer(file).insert(file.lastIndexOf('.'), getLanguageCode(lang)).toString();
        }
        try {
            DataInputStream in = openResource(file);
            try {
                int numChunks = in.readUnsignedByte();
                chunkOffsets = new int[numChunks + 1];
                // Each short is a chunk's string count, summed into offsets. Example: counts 3 and
                // 5 give offsets 0, 3, 8.
                for (int i = 0, off = 0; i < numChunks; i++) {
                    chunkOffsets[i + 1] = off += in.readShort();
                }
                int left = chunkOffsets[index];
                int right = chunkOffsets[index + 1];
                arr = new char[right - left][];
                // The strings before the chunk are read and thrown away, because the stream can
                // only be walked in order; with the offsets above, index 1 keeps strings 3 to 7.
                for (int i = 0, t = 0; i < right; i++) {
                    String str = in.readUTF();
                    if (str == null) {
                        break;
                    }
                    if (i < left) {
                        continue;
                    }

                    arr[t++] = str.toCharArray();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {}
        if (chunks == null) {
            chunks = new char[chunkOffsets != null ? chunkOffsets.length - 1 : 0][][];
        }
        // A failed read still stores null for this chunk.
        chunks[index] = arr;
    }

    // Loads a bitmap font once; entries are keyed by the first id in tileFiles.
    public static void registerGlyphSet(int[] tileFiles, String coordFile, String imageFile) {
        if (pendingQueue == null) {
            pendingQueue = new Vector();
        }
        // A second request with the same first id is ignored, so each font is loaded only once.
        for (int i = 0; i < pendingQueue.size(); i++) {
            if (((int[])((Object[])pendingQueue.elementAt(i))[3])[0] == tileFiles[0]) {
                return;
            }
        }
        Object[] gfx = null;

        // Asks for a garbage collection before the image is allocated.
        System.gc();
        Image image = loadImage(imageFile);
        try {
            DataInputStream in = openStream(coordFile);
            int lineHeight;
            int baseline;
            int spaceWidth;
            int spacing;
            String tileset;
            short[] bounds;
            short[] offsets;
            try {
                // Coordinate file layout: an ignored byte, line height, baseline, space width,
                // signed spacing, the glyph characters, then one width byte per glyph.
                in.readUnsignedByte();
                lineHeight = in.readUnsignedByte();
                baseline = in.readUnsignedByte();
                spaceWidth = in.readUnsignedByte();
                spacing = in.readByte();
                tileset = in.readUTF();
                bounds = new short[tileset.length() + 1];
                // One gap value per row of glyphs in the image; the row count is the image height
                // divided by the line height.
                offsets = new short[image.getHeight() / lineHeight];
                int sliceX = image.getWidth();
                for (int i = 1; i < bounds.length; i++) {
                    // bounds are cumulative glyph edges along one long strip made of the image
                    // rows laid end to end; glyph k spans bounds[k] to bounds[k+1].
                    bounds[i] = (short)(in.readUnsignedByte() + bounds[i - 1]);
                    // a glyph crossing the image's right edge moves to the next row
                    if (bounds[i] > sliceX) {
                        // Example: image width 100, previous edge 90, glyph width 20. The edge
                        // becomes 110 > 100, so w = 10, gap[0] = 10, the edges become 100 and 120,
                        // and the next row ends at 200.
                        short w = (short)(sliceX - bounds[i - 1]);
                        // (sliceX - 1) / width is the number of the row just filled.
                        offsets[(sliceX - 1) / image.getWidth()] = w;
                        sliceX += image.getWidth();
                        bounds[i] += w;
                        bounds[i - 1] += w;
                    }
                }
            } finally {
                in.close();
            }
            // Record layout: 0 metrics, 1 characters, 2 edges, 3 tileFiles, 4 image, 5 row gaps;
            // element 6 is read by drawText as the linked fonts.
            gfx = new Object[7];
            gfx[5] = offsets;
            gfx[0] = new int[]{lineHeight, baseline, spacing, spaceWidth};
            gfx[1] = tileset;
            gfx[2] = bounds;
            gfx[4] = image;
        } catch (Exception e) {
        }

        gfx[3] = tileFiles;
        pendingQueue.addElement(gfx);
    }

    // multiFile is a comma separated list of the images the sprite data in coordFile refers to.
    public static Unit loadCompound(String coordFile, String multiFile) {
        int count = 0;
        // The file count is the comma count plus one, and an empty list gives zero files and a
        // null refs array.
        if (multiFile.length() != 0) {
            count = 1;
            int comma = -1;
            while ((comma = multiFile.indexOf(',', comma + 1)) != -1) {
                count++;
            }
        }
        String[] modelFiles = new String[count];
        int pos = 0;
        for (int i = 0; i < count; i++) {
            int end = multiFile.indexOf(',', pos);
            if (end == -1) {
                end = multiFile.length();
            }
            modelFiles[i] = multiFile.substring(pos, end);
            pos = end + 1;
        }
        Unit[] refs;
        if (modelFiles.length != 0) {
            refs = new Unit[modelFiles.length];
        } else {
            refs = null;
        }
        for (int i = 0; i < modelFiles.length; i++) {
            try {
                String key = modelFiles[i];
                refs[i] = (Unit)cache.get(key);
                if (refs[i] == null) {
                    // A "?" reference is read from a .pak entry, anything else as a whole resource
                    // stream.
                    int location = parseFileRef(key);
                    byte[] bytes;
                    if (location != -1) {
                        bytes = readPakEntry(location);
                    } else {
                        bytes = readStreamBytes(key);
                    }
                    refs[i] = new Unit(bytes);
                    cache.put(key, refs[i]);
                }
            } catch (Exception e) {}
        }

        Unit result = null;
        try {
            DataInputStream in = openStream(coordFile);
            try {
                // The first number gives how many shorts follow the three counts stored in data[0]
                // to data[2].
                short[] data = new short[3 + readNumber(in, 1)];
                int[] usedTransforms = null;
                if (refs != null) {
                    if (refs.length == 0) {
                        usedTransforms = null;
                    } else {
                        usedTransforms = new int[refs.length];
                    }
                }
                // two bits per field: the stored size of each kind of value
                int flags = readNumber(in, 1);
                int moduleIndexSize = flags & 3;
                int moduleCount = readNumber(in, moduleIndexSize);
                data[0] = (short)moduleCount;
                int frameIndexSize = flags >>> 6 & 3;
                int frameCount = readNumber(in, frameIndexSize);
                int posSize = flags >>> 2 & 3;
                int dimSize = flags >>> 4 & 3;
                data[1] = (short)frameCount;
                int animCount = readNumber(in, 1);
                // Frame headers (7 shorts each) and animation headers (2 each) come right after
                // the counts, and variable records are appended from here. Example: 4 frames and 2
                // animations give 3 + 28 + 4 = 35.
                int moduleStart = 3 + 7 * frameCount + 2 * animCount;
                int write = moduleStart;
                data[2] = (short)animCount;

                // modules: image, x, y, width, height
                for (int m = 0; m < moduleCount; m++) {
                    int imageIndex = readNumber(in, 0);
                    data[write++] = (short)imageIndex;
                    int y;
                    // Image indexes below 240 store x and y as separate numbers; otherwise one
                    // 4-byte value holds x in its low 16 bits and y in its signed high 16 bits.
                    if (imageIndex < 240) {
                        if (refs != null && imageIndex < refs.length && refs[imageIndex] != null) {
                            refs[imageIndex].getImage().getWidth();
                            refs[imageIndex].getImage().getHeight();
                        }
                        data[write++] = (short)readNumber(in, posSize);
                        y = readNumber(in, posSize);
                    } else {
                        int packed = readNumber(in, 4);
                        y = packed >> 16;
                        data[write++] = (short)(packed & 0xffff);
                    }
                    data[write++] = (short)y;
                    data[write++] = (short)readNumber(in, dimSize);
                    data[write++] = (short)readNumber(in, dimSize);
                }

                int partOffsetSize = flags >>> 14 & 3;
                int rectDimSize = flags >>> 10 & 3;
                int rectPosSize = flags >>> 8 & 3;
                int partCountSize = flags >>> 12 & 3;
                int header = 3;
                // frames: a 7-value header followed by module, x, y, transform per part
                for (int f = 0; f < frameCount; f++) {
                    // Header order: rectangle x, y, width, height, a frame-index-sized value, the
                    // start of this frame's parts in data, and the part count.
                    short parts = (short)readNumber(in, partCountSize);
                    data[header++] = (short)readNumber(in, rectPosSize);
                    data[header++] = (short)readNumber(in, rectPosSize);
                    data[header++] = (short)readNumber(in, rectDimSize);
                    data[header++] = (short)readNumber(in, rectDimSize);
                    data[header++] = (short)readNumber(in, frameIndexSize);
                    data[header++] = (short)write;
                    data[header++] = parts;
                    for (short p = 0; p < parts; p++) {
                        short module = (short)readNumber(in, moduleIndexSize);
                        data[write++] = module;
                        // Each module record is five shorts, so this points at the image index of
                        // the part's module.
                        int moduleEntry = moduleStart + module * 5;
                        data[write++] = (short)readNumber(in, partOffsetSize);
                        data[write++] = (short)readNumber(in, partOffsetSize);
                        short transform = (short)readNumber(in, 0);
                        short imageIndex = data[moduleEntry];
                        if (usedTransforms != null && imageIndex < usedTransforms.length) {
                            // ORs the raw transform bits into the entry of the image the module
                            // uses.
                            usedTransforms[imageIndex] |= transform;
                        }
                        data[write++] = (short)bitToIndex(transform);
                    }
                }

                // animations: a 2-value header followed by frame, duration, transform per step
                for (int a = 0; a < animCount; a++) {
                    short steps = (short)readNumber(in, 1);
                    // Each animation header holds the start of its steps in data and the step
                    // count.
                    data[header++] = (short)write;
                    data[header++] = steps;
                    for (short s = 0; s < steps; s++) {
                        data[write++] = (short)readNumber(in, frameIndexSize);
                        data[write++] = (short)readNumber(in, 1);
                        data[write++] = (short)bitToIndex(readNumber(in, 0));
                    }
                }
                result = new Unit(data, null, refs);
            } finally {
                in.close();
            }
        } catch (Exception e) {}
        return result;
    }

    // Draws text[offset..offset+length) with the bitmap font in slot 0 and returns its width;
    // with a null graphics it only measures. "~n" switches to linked font n (1-based).
    private int drawText(Graphics graphics, char[] text, int offset, int length, int x, int y, int anchor) {
        // Flag bits 0x80, 0x100 and 0x200 are removed, and the rest are the Graphics anchor bits.
        boolean underline = (anchor & 0x80) != 0;
        boolean shadow = (anchor & 0x100) != 0;
        boolean strikethrough = (anchor & 0x200) != 0;
        int align = anchor & ~0x380;
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        Object[] font = (Object[])slots[0];
        int[] info = (int[])font[0];
        int spacing = info[2];
        int spaceWidth = info[3];
        String chars = (String)font[1];
        short[] bounds = (short[])font[2];
        Image image = (Image)font[4];
        int imageWidth = image.getWidth();
        int width = 0;
        int lineHeight = 0;
        int clipH = 0;
        if (graphics != null) {
            clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            clipW = graphics.getClipWidth();
            clipH = graphics.getClipHeight();
            lineHeight = info[0];
            // Graphics.VCENTER raises the text by half a line, Graphics.BOTTOM by a full line, and
            // Graphics.BASELINE by the font baseline.
            switch (align & 0x72) {
                case 2:
                    y -= lineHeight / 2;
                    break;
                case 32:
                    y -= lineHeight;
                    break;
                case 64:
                    y -= info[1];
                    break;
                default:
                    break;
            }
            switch (align & 0xd) {
                case 1:
                    // For Graphics.HCENTER or Graphics.RIGHT, the width is first measured by a
                    // recursive call with no graphics; that call skips all positioning, so it
                    // doesn't recurse again.
                    x -= drawText(null, text, offset, length, x, y, align) / 2;
                    break;
                case 8:
                    x -= drawText(null, text, offset, length, x, y, align);
                    break;
                default:
                    break;
            }
        }
        int end = offset + length;
        Unit current = this;
        for (; offset < end; offset++) {
            if (text[offset] == '~') {
                if (offset + 1 < end) {
                    // "~1" selects linked[0], and the same tag again returns to this font. A tag
                    // naming no linked font also returns here. A '~' at the very end is skipped
                    // without width.
                    int ref = text[offset + 1] - '1';
                    if (ref >= 0) {
                        // The links are always read from this font's record, not the current one.
                        Unit[] linked = (Unit[])((Object[])slots[0])[6];
                        if (linked != null && ref < linked.length) {
                            if (current != linked[ref]) {
                                current = linked[ref];
                            } else {
                                current = this;
                            }
                        } else {
                            current = this;
                        }
                    } else {
                        current = this;
                    }
                    font = (Object[])current.slots[0];
                    int[] currentInfo = (int[])font[0];
                    spacing = currentInfo[2];
                    spaceWidth = currentInfo[3];
                    chars = (String)font[1];
                    bounds = (short[])font[2];
                    image = (Image)font[4];
                    offset++;
                    imageWidth = image.getWidth();
                }
            } else {
                int index = chars.indexOf(text[offset], 0);
                int charWidth;
                if (index >= 0) {
                    int right = bounds[index + 1];
                    // A right edge exactly at a row end is pulled back by that row's gap. In the
                    // example above, the glyph before the wrap goes from 100 to 90, its true right
                    // edge.
                    if (right % imageWidth == 0) {
                        right -= ((short[])font[5])[(right - 1) / imageWidth];
                    }
                    charWidth = right - bounds[index] & 0xffff;
                    if (graphics != null) {
                        // The clip is reset to the caller's value before each glyph, then narrowed
                        // to the glyph's cell, so only that glyph's part of the image shows.
                        graphics.setClip(clipX, clipY, clipW, clipH);
                        int charX = x + width;
                        graphics.clipRect(charX, y, charWidth, lineHeight);
                        // The glyph's column is its edge modulo the image width, and its row is
                        // the edge divided by the width, times the line height; 20 is Graphics.TOP
                        // | Graphics.LEFT.
                        graphics.drawImage(image, charX - bounds[index] % imageWidth, y - bounds[index] / imageWidth * lineHeight, 20);
                    }
                } else {
                    // Characters missing from the font are drawn as blank space of spaceWidth.
                    charWidth = spaceWidth;
                }
                width += charWidth + spacing;
            }
        }
        if (length > 0) {
            // Spacing follows every character, so one trailing spacing is removed. Example: widths
            // 5 and 6 with spacing 1 give 5 + 1 + 6 + 1 - 1 = 12.
            width -= spacing;
        }
        if (graphics != null) {
            graphics.setClip(clipX, clipY, clipW, clipH);
            if (underline) {
                int color = graphics.getColor();
                if (shadow) {
                    // The shadow is the underline in the inverted color, drawn one pixel down and
                    // right before the main underline.
                    graphics.setColor(color ^ 0xffffff);
                    graphics.fillRect(x + 1, y + lineHeight + 1, width, 1);
                    graphics.setColor(color);
                }
                graphics.fillRect(x, y + lineHeight, width, 1);
            }
            if (strikethrough) {
                // The strikethrough runs through the middle of the line and overhangs the text by
                // two pixels at each end.
                graphics.fillRect(x - 2, y + lineHeight / 2, width + 4, 1);
            }
        }
        return width;
    }

}
