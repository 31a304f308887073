/*
 * Loads localized string tables from resource streams into a per-table cache, registers bitmap
 * fonts built from a metrics stream plus a glyph-strip image, and measures and draws text with the
 * font entry held in slots[0]. It also paints frames made of parts that reference image regions or
 * filled and outlined rectangles, and searches those parts. Font entries built by registerFont are
 * read back by drawText through the same positional layout. Frame methods all index the short
 * array from getOffsets with the same record strides.
 */
package unnamed;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ServerApi implements TaskListener {

    public static final short[] spriteTable;

    // Loaded fonts; each entry is {metrics, characters, offsets, ids, image, row padding, linked fonts}
    private static Vector actorList;

    /**
     * Language index for loadCharTable; -1 selects index 0.
     */
    private static int counter;

    public static GameScreen screen;

    private static char[] charBuffer;
    /**
     * One array of strings per table, indexed by the table id passed to loadCharTable; grown when
     * a table id does not fit.
     */
    private static char[][][] charCache;
    /**
     * Table boundaries from the last loaded string file: entry 0 is 0 and entry n+1 is the running
     * sum of the first n+1 deltas.
     */
    private static int[] bufferInts;
    
    /**
     * Transform remap applied to a part's transform when paintFrame draws it mirrored.
     */
    private static short[] shortBuffer;

    public static byte[][] tileData;

    public String[] labels;

    public int state;
    public int count2;
    
    public static String label;

    public static int[] scratchInts;
    
    public static short[] animTable;

    public Object[] slots;

    /**
     * Reads every string before the table's end and keeps those from its start, so earlier tables
     * are parsed but discarded. Exceptions are swallowed, leaving the table null or partly filled.
     */
    public static void loadCharTable(int texId, String fileName) {
        if (charBuffer != null) {
            int langIdx = 0;
            if (counter != -1) {
                langIdx = counter;
            }
            // The language suffix goes just before the extension, so the same base name resolves
            // to a per-language file.
            fileName = new StringBuffer(fileName).insert(fileName.lastIndexOf('.'), getLangPair(langIdx)).toString();
        }
        DataInputStream stream;

        char[][] chars = null;
        try {
            stream = openResource(fileName);
            try {
                int count = stream.readUnsignedByte();
                bufferInts = new int[count + 1];
                int val = 0;

                for (int i = 0; i < count; i++) {
                    // The file stores per-table string counts as deltas. For example, deltas 3 and
                    // 2 give boundaries {0, 3, 5}, so table 1 holds strings 3 and 4.
                    val += stream.readShort();
                    bufferInts[i + 1] = val;
                }

                int start = bufferInts[texId];
                int end = bufferInts[texId + 1];
                char[][] ss = new char[end - start][];
                int ind = 0;
                String s;
                for (int i = 0; i < end; i++) {
                    chars = ss;
                    s = stream.readUTF();
                    if (s == null) {
                        break;
                    }
                    if (i >= start) {
                        ss[ind++] = s.toCharArray();
                    }
                }
                chars = ss;
            } finally {
                stream.close();
            }
        } catch (Exception e) {
        }

        if (charCache == null || texId >= charCache.length) {
            char[][][] grown = new char[Math.max(texId + 1, bufferInts != null ? bufferInts.length - 1 : 0)][][];
            if (charCache != null) {
                System.arraycopy(charCache, 0, grown, 0, charCache.length);
            }
            charCache = grown;
        }
        charCache[texId] = chars;
    }

    public static void registerFont(int[] ids, String metricsName, String imageName) {
        if (actorList == null) {
            actorList = new Vector();
        }
        // Fonts are deduplicated by the first id only, so a second registration with the same
        // ids[0] is a no-op.
        for (int i = 0; i < actorList.size(); i++) {
            if (((int[]) ((Object[]) actorList.elementAt(i))[3])[0] == ids[0]) {
                return;
            }
        }
        System.gc();
        Object[] entry = null;
        Image image = loadImage(imageName);
        try {
            DataInputStream stream = openDataStream(metricsName);
            short[] rowPad;
            int height;
            int baseline;
            byte spacing;
            int spaceWidth;
            String chars;
            short[] offsets;
            try {
                // First byte is skipped; then height, baseline, space width and signed spacing
                // follow, then the glyph characters.
                stream.readUnsignedByte();
                height = stream.readUnsignedByte();
                baseline = stream.readUnsignedByte();
                spaceWidth = stream.readUnsignedByte();
                spacing = stream.readByte();
                chars = stream.readUTF();
                offsets = new short[chars.length() + 1];
                // One padding slot per glyph row of the image, where rows are glyph height tall.
                rowPad = new short[image.getHeight() / height];
                int width = image.getWidth();
                for (int i = 1; i < offsets.length; i++) {
                    // Offsets are cumulative pixel positions across all rows laid end to end;
                    // offsets[i] is the end of glyph i-1 and the start of glyph i.
                    offsets[i] = (short) (stream.readUnsignedByte() + offsets[i - 1]);
                    // A glyph crossing the image's right edge moves to the next row
                    if (offsets[i] > width) {
                        // With image width 100, a glyph at 90 of width 15 would end at 105. The
                        // pad is 10, rowPad[0] becomes 10, and the glyph is moved to 100..115.
                        short pad = (short) (width - offsets[i - 1]);
                        rowPad[(width - 1) / image.getWidth()] = pad;
                        width += image.getWidth();
                        offsets[i] += pad;
                        offsets[i - 1] += pad;
                    }
                }
            } finally {
                stream.close();
            }
            entry = new Object[7];
            entry[5] = rowPad;
            // Stored as {height, baseline, spacing, spaceWidth}; drawText reads index 2 as the
            // inter-glyph gap and index 3 as the width of unknown characters.
            entry[0] = new int[]{height, baseline, spacing, spaceWidth};
            entry[1] = chars;
            entry[2] = offsets;
            entry[4] = image;
        } catch (Exception e) {
        }
        if (entry != null) {
            entry[3] = ids;
            actorList.addElement(entry);
        }
    }

    /**
     * Returns the text width in pixels. With g null it only measures, which is how horizontal
     * anchoring gets its width. Bits 128, 256 and 512 request an underline, an inverted-color
     * shadow under it, and a mid-height line.
     */
    private int drawText(Graphics g, char[] text, int offset, int len, int x, int y, int flags) {
        boolean underline = (flags & 128) != 0;
        boolean bg = (flags & 256) != 0;
        boolean box = (flags & 512) != 0;

        int gaps = ((int[]) ((Object[]) slots[0])[0])[2];
        int lineHeight = ((int[]) ((Object[]) slots[0])[0])[3];
        String chars = (String) ((Object[]) slots[0])[1];
        short[] charOffsets = (short[]) ((Object[]) slots[0])[2];

        // Clears the three decoration bits so only anchor bits remain for the anchor switches and
        // the measuring call.
        flags &= -897;
        int charWidth = 0;
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        int clipH = 0;
        Image image = (Image) ((Object[]) slots[0])[4];
        int imageWidth = image.getWidth();
        int totalWidth = 0;
        int pixelSize = ((int[]) ((Object[]) slots[0])[0])[0];
        if (g != null) {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipW = g.getClipWidth();
            clipH = g.getClipHeight();
            // Vertical anchors: 2 lifts by half the height, 32 by the full height, and 64 by the
            // baseline. Any other value keeps y as the top.
            switch (flags & 114) {
                case 2:
                    y -= pixelSize / 2;
                    break;
                case 32:
                    y -= pixelSize;
                    break;
                case 64:
                    y -= ((int[]) ((Object[]) slots[0])[0])[1];
                    break;
            }

            // Horizontal anchors: 1 centers and 8 right-aligns, using a measuring pass; this block
            // runs only when drawing, so the measuring call does not recurse again.
            switch (flags & 13) {
                case 1:
                    x -= drawText(null, text, offset, len, x, y, flags) / 2;
                    break;

                case 8:
                    x -= drawText(null, text, offset, len, x, y, flags);
                    break;
            }
        }

        ServerApi lastObj = this;
        for (int i = offset; i < offset + len; i++) {
            if (text[i] == '~') {
                // "~n" toggles to the n-th linked font
                if ((i + 1) <  (offset + len)) {
                    // '1' selects linked font 0. Repeating the active font's code, or an invalid
                    // digit, returns to this font. Height and anchoring keep this font's values.
                    int idx = text[i + 1] - 49;
                    if (idx >= 0) {
                        ServerApi[] fonts = (ServerApi[]) ((Object[]) slots[0])[6];
                        if (fonts != null && idx < fonts.length) {
                            if (lastObj != fonts[idx]) {
                                lastObj = fonts[idx];
                            } else {
                                lastObj = this;
                            }
                        } else {
                            lastObj = this;
                        }
                    } else {
                        lastObj = this;
                    }

                    gaps = ((int[]) ((Object[]) lastObj.slots[0])[0])[2];
                    lineHeight = ((int[]) ((Object[]) lastObj.slots[0])[0])[3];
                    chars = (String) ((Object[]) lastObj.slots[0])[1];

                    i++;
                    charOffsets = (short[]) ((Object[]) lastObj.slots[0])[2];
                    image = (Image) ((Object[]) lastObj.slots[0])[4];
                    imageWidth = image.getWidth();
                }
            } else {
                int ind = chars.indexOf(text[i], 0);
                if (ind >= 0) {
                    int charHigh = charOffsets[ind + 1];
                    // An end offset exactly on a row boundary may be the shifted start of a
                    // wrapped glyph, so the row's padding is removed. With rowPad[0] = 10, an end
                    // of 100 becomes 90.
                    if (charHigh % imageWidth == 0) {
                        charHigh -= ((short[]) ((Object[]) lastObj.slots[0])[5])[(charHigh - 1) / imageWidth];
                    }
                    charWidth = charHigh - charOffsets[ind] & 65535;
                    if (g != null) {
                        g.setClip(clipX, clipY, clipW, clipH);
                        int horizontalOffset = x + totalWidth;
                        // Clips to the glyph cell and draws the whole strip shifted so only that
                        // glyph shows; 20 is TOP | LEFT.
                        g.clipRect(horizontalOffset, y, charWidth, pixelSize);
                        int col = charOffsets[ind] % imageWidth;
                        int row = charOffsets[ind] / imageWidth;
                        g.drawImage(image, horizontalOffset - col, y - row * pixelSize, 20);
                    }
                } else {
                    charWidth = lineHeight;
                }
                totalWidth += charWidth + gaps;
            }
        }

        if (len > 0) {
            // Drops the gap added after the last glyph.
            totalWidth -= gaps;
        }

        if (g != null) {
            g.setClip(clipX, clipY, clipW, clipH);
            if (underline) {
                int drawColor = g.getColor();
                if (bg) {
                    // Shadow line in the color with all RGB bits inverted, offset one pixel right
                    // and down.
                    g.setColor(drawColor ^ 16777215);
                    g.fillRect(x + 1, y + pixelSize + 1, totalWidth, 1);
                    g.setColor(drawColor);
                }
                g.fillRect(x, y + pixelSize, totalWidth, 1);
            }
            if (box) {
                // Horizontal line at half height, two pixels wider on each side.
                g.fillRect(x - 2, y + pixelSize / 2, totalWidth + 4, 1);
            }
        }

        return totalWidth;
    }

    /**
     * Frame records are 7 shorts starting at index 3: +4 is a frame drawn first (or -1), +5 the
     * first part index, and +6 the part count. Bit 1 of the result means something was drawn; bit
     * 2 means an image was missing or the id was negative.
     */
    public int paintFrame(Graphics g, int id, int fIdx, int x, int y, int trans) {
        int result = 2;
        if (id >= 0) {
            result = 0;
            short[] data = getOffsets();
            if (fIdx == -1) {
                fIdx = id;
            }
            if (data[3 + 7 * id + 4] != -1) {
                result |= paintFrame(g, data[3 + 7 * id + 4], fIdx, x, y, trans);
            }

            short pI = data[3 + 7 * id + 5];
            short pC = data[3 + 7 * id + 6];

            short imageIndex;

            ServerApi[] imageArray = (ServerApi[]) this.getSlot(2);
            int dataOffset = computeFullSize(data);

            for (int k = 0; k < pC; k++) {

                // Each part is 4 shorts: region index, x offset, y offset, transform. Each region
                // is 5 shorts after computeFullSize(data): image id, source x, source y, width,
                // height.
                int pOffset = pI + 4 * k;
                imageIndex = data[pOffset + 3];

                int srcX, srcY, width, height;
                short imageID = data[dataOffset + 5 * data[pOffset + 0] + 0];

                srcX = data[dataOffset + 5 * data[pOffset + 0] + 1];
                srcY = data[dataOffset + 5 * data[pOffset + 0] + 2];
                width = data[dataOffset + 5 * data[pOffset + 0] + 3];
                height = data[dataOffset + 5 * data[pOffset + 0] + 4];

                int dstX, dstY;

                // Mirrored transforms flip the part around x and remap its transform
                if (trans == 2 || trans == 3 || trans == 7 || trans == 4) {
                    // With x 50, offset 10 and width 20, the part spans 20..40 instead of 60..80.
                    dstX = x - (data[pOffset + 1] + width);
                    dstY = y + data[pOffset + 2];
                    imageIndex = shortBuffer[imageIndex];
                } else {
                    dstX = x + data[pOffset + 1];
                    dstY = y + data[pOffset + 2];
                }

                if (imageID < 240) {
                    if (imageID >= imageArray.length) {
                        // An image id past the array ends the loop, so the frame's remaining parts
                        // are skipped.
                        break;
                    }

                    if (imageArray[imageID] != null) {
                        result|= 1;

                        try {
                            // Drawing failures are ignored and the part still counts as drawn.
                            g.drawRegion(imageArray[imageID].getImage(), srcX, srcY, width, height, imageIndex, dstX, dstY, 20);
                        } catch (Exception e) {
                        }

                    } else {
                        result |= 2;
                    }
                } else {
                    switch (imageID) {

                        case 253:
                            
                            // The color packs two shorts: srcX in the low bits and srcY shifted 16
                            // up, so 0x00FF and 0x0080 give 0x8000FF. Ids 240 and above other than
                            // 253 and 254 draw nothing.
                            g.setColor((srcX & 0xFFFF) | srcY << 16);
                            g.fillRect(dstX, dstY, width, height);

                        break;

                        case 254:

                            g.setColor((srcX & 0xFFFF) | srcY << 16);

                            g.drawRect(dstX, dstY, width, height);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Two modes. With pts given, it returns the index of the first part from offset whose region
     * index is imgID, filling pts with its offset and region size, or -1 if none matches. With pts
     * null, it returns how many parts match.
     */
    public int findFrameIndex(int[] pts, int tId, int imgID, int offset) {
        int result = 0;
        short[] data = getOffsets();

        int pI = data[3 + 7 * tId + 5];
        int pC = data[3 + 7 * tId + 6];
        for (int k = offset; k < pC; k++) {
            int pOffset = pI + k * 4;
            short imageID = data[pOffset + 0];

            if (imageID == imgID) {
                if (pts != null) {
                    pts[0] = (int) (data[pOffset + 1]);
                    pts[1] = (int) (data[pOffset + 2]);

                    int dataOffset = computeFullSize(data);
                    pts[2] = (int) (data[dataOffset + 5 * imageID + 3]);
                    pts[3] = (int) (data[dataOffset + 5 * imageID + 4]);

                    return k;

                } else {
                    result++;
                }
            }
        }
        if (pts == null) {
            return result;
        } else {
            return -1;
        }
    }

    /**
     * Returns -1 when no list entry accepts the anchor, including when the list is empty, so the
     * modulo never divides by zero.
     */
    public int findCompatibleFrame(short[] cells, int fId, int imgID, int[] pts, int pcount, int collide) {
        short[] data = getOffsets();
        int pI = data[3 + 7 * fId + 5];
        int pC = data[3 + 7 * fId + 6];
        int collisions = 0;

        // Picks the collide-th part whose id is not among the given cells
        short anchor = -1;
        for (int p = 0; p < pC; p++) {
            short partId = data[pI + p * 4 + 0];

            boolean inCells = false;
            for (int k = 0; k < cells.length; k++) {
                if (partId == cells[k]) {
                    inCells = true;
                    break;
                }
            }
            if (!inCells) {
                if (collide == collisions) {
                    // Counting is zero-based: collide 0 picks the first part outside cells. If
                    // fewer exist, anchor stays -1.
                    anchor = partId;
                    break;
                }
                collisions++;
            }
        }

        // Each imgID has an (offset, count) pair after computeBaseSize(data), pointing to a list
        // of 3-short records whose first short is passed to findIndex.
        int secondOffset = computeBaseSize(data) + 2 * imgID;
        int h1Container = data[secondOffset + 1];
        int h1Offset = data[secondOffset + 0];
        for (int h1 = 0; h1 < h1Container; h1++) {
            if (findIndex(pts, data[h1Offset + 3 * h1 + 0], anchor) != null) {
                // The result steps pcount entries past the match and wraps. With 4 entries, a
                // match at 3 and pcount 2 gives 1.
                return (h1 + pcount) % h1Container;
            }
        }
        return -1;
    }

}
