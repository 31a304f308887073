/*
 * Turns packed binary resources into one short table that holds module, frame and animation
 * records, and draws frames from that table with Graphics calls. loadSprite reads the listed image
 * sprites through the static cache, then parses the frameset stream into the table and wraps both
 * in a new instance. drawFrame, findCell and findMatch read the table back through getFrameData().
 * Static helpers substitute "$n" placeholders, wrap text to a pixel width, and cache glyph tables
 * keyed by slotKey[0]. createSprite builds a configured instance by id, fills its state array and
 * then calls loadFrame and setAnimation in that order.
 */
package unnamed;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite implements GameComponent {

    public static final short[] FRAME_TABLE_BASE;
    private static int[] buffer;
    private static Vector entries;  //  cached glyph tables, see cacheImageData()
    /**
     * This map is shared by every loadSprite call, so an image sprite named by several framesets
     * is read and constructed only once.
     */
    private static Hashtable cache;    //  cache of loaded sprites
    private static int fne;
    private static char[] charBuf;
    private static char[][][] textTables;
    /**
     * drawFrame indexes this array by a cell's transform to get the transform used when the frame
     * is drawn mirrored.
     */
    private static short[] shortBuf;
    public static GameMath world;
    /**
     * createSprite writes the spawn data into fixed indices of this array, such as 0, 14, 15, 18,
     * 21, 22, 29, 30 and 87.
     */
    public int[] state;
    public Object[] slots;

    /* Function formatArgs
     *  Replaces "$n" in text with args[n]; "$$" is reduced to a single '$'.
     */
    public static char[] formatArgs(char[] text, char[][] args) {
        // With null or empty args the input array is returned as it is, and "$$" is not reduced
        // either.
        if (args != null && args.length > 0) {
            boolean prevDollar = false;
            int length = text.length;
            StringBuffer sb = new StringBuffer();
            int last = 0;
            for (int pos = 0; pos < length; pos++) {
                char ch = text[pos];
                if (ch == '$') {
                    // A second '$' copies the text up to and including the first '$' and skips the
                    // second. For "a$$b" this appends "a$", then the tail "b", giving "a$b".
                    if (prevDollar) {
                        if (pos - last != 0) {
                            sb.append(text, last, pos - last);
                        }
                        last = pos + 1;
                    }
                    // prevDollar flips rather than resetting, so "$$$0" reduces to "$" followed by
                    // args[0].
                    prevDollar = !prevDollar;
                } else if (prevDollar && ch >= '0' && ch <= '9') {
                    // The pending '$' sits at pos - 1 and is left out of the copy. For "Hi $0!"
                    // this appends "Hi " and then args[0].
                    int delta = (pos - 1) - last;
                    if (delta != 0) {
                        sb.append(text, last, delta);
                    }
                    // Only one digit is read, so at most ten arguments are reachable. args must
                    // have an entry for every digit used, or indexing throws.
                    sb.append(args[ch - '0']);
                    last = pos + 1;
                    prevDollar = false;
                } else {
                    prevDollar = false;
                }
            }
            // last stays 0 when nothing was substituted or collapsed, and then the caller gets
            // back the same array it passed in.
            if (last != 0) {
                if (length - last != 0) {
                    sb.append(text, last, length - last);
                }
                text = new char[sb.length()];
                sb.getChars(0, sb.length(), text, 0);
            }
        }
        return text;
    }

    /* Function wrapText
     *  Splits text into lines no wider than boundary, breaking at spaces, at the
     *  soft break characters or, failing that, inside a word.
     */
    public static char[][] wrapText(AnimatedSprite animatedSprite, char[] text, int boundary) {
        // Width is measured by the instance method textWidth on the sprite that is passed in, so
        // that sprite's glyphs decide where lines break.
        int length = text.length;
        Vector lines = new Vector();
        // Empty text still yields one empty line, so callers always get at least one row.
        if (length == 0) {
            lines.addElement(text);
        } else {
            int last = 0;  //  position of the last space that still fit, 0 if none
            int pos_last = 0;  //  line length at that space
            boolean isNL = false;
            StringBuffer sb = new StringBuffer();
            char ch = 0;
            int k = 0;  //  index of the start of the current line
            for (int pos = 0; pos < length; pos++) {
                ch = text[pos];
                // A newline, U+0082, U+200B and the soft hyphen U+00AD are never copied into the
                // line. They only mark places where the line may break.
                if (ch != '\n' && ch != '\u0082' && ch != '\u200B' && ch != '\u00AD') {
                    sb.append(ch);
                }
                // The line is measured only at a space, a newline or the last character. len
                // leaves out a trailing space, so that space never counts toward the width.
                if (ch == ' ' || pos == length - 1 || ch == '\n') {
                    int len = sb.length() - (ch == ' ' ? 1 : 0);
                    char[] word = new char[len];
                    if (len != 0) {
                        sb.getChars(0, len, word, 0);
                    }
                    if (animatedSprite.textWidth(word, 0, len) > boundary) {
                        isNL = true;
                        // last == 0 means no earlier space fit, so the break must come from a soft
                        // break character or from inside a word.
                        if (last == 0) {
                            int fw = 0;
                            int fe = 0;
                            // Scans backwards from pos to the line start k. fw counts the ordinary
                            // characters passed over, so sb.length() - fw is the prefix that ends
                            // at the break character.
                            for (int pos2 = pos; pos2 >= k; pos2--) {
                                if (text[pos2] == '\u0082' || text[pos2] == '\u200B' || text[pos2] == '\u00AD') {
                                    boolean hyphen;
                                    if (text[pos2] == '\u00AD') {
                                        hyphen = true;
                                    } else {
                                        hyphen = false;
                                    }
                                    int w;
                                    if (hyphen) {
                                        char[] hyphenChar = {'-'};
                                        // At a soft hyphen the prefix must leave room for the '-'
                                        // that will be appended, so the allowed width shrinks by
                                        // the hyphen's width.
                                        w = boundary - animatedSprite.textWidth(hyphenChar, 0, hyphenChar.length);
                                    } else {
                                        w = boundary;
                                    }
                                    if (animatedSprite.textWidth(word, 0, sb.length() - fw) <= w) {
                                        // Setting pos to the break character makes the line end
                                        // there, and the next line starts right after it.
                                        pos = pos2;
                                        sb.setLength(sb.length() - fw);
                                        if (hyphen) {
                                            sb.append('-');
                                        }
                                        fe = 1;
                                        break;
                                    }
                                } else {
                                    fw++;
                                }
                            }
                            // Hard break: the loop stops at the first prefix p that is too wide,
                            // keeps p - 1 characters, and restarts scanning right after them.
                            // Truncating sb ends the loop at the next test.
                            if (fe == 0) {
                                int p = 2;
                                while (p <= sb.length()) {
                                    int w = animatedSprite.textWidth(word, 0, p);
                                    if (w > boundary) {
                                        sb.setLength(p - 1);
                                        pos = k + (p - 1) - 1;
                                    }
                                    p++;
                                }
                            }
                        } else {
                            // This rewinds to the last space that fit. With one width unit per
                            // character and a boundary of 5, "ab cd ef" overflows at 'f', goes
                            // back to the space at 5, emits "ab cd" and restarts at "ef".
                            pos = last;
                            sb.setLength(pos_last);
                        }
                    } else if (pos != length - 1 && ch != '\n') {
                        // pos_last is the line length without the space, so truncating to it drops
                        // the space.
                        last = pos;
                        pos_last = sb.length() - 1;
                    } else {
                        // The text fit and this is a newline or the end of the text, so the line
                        // is emitted as it stands.
                        isNL = true;
                    }
                }
                if (isNL) {
                    int len = sb.length();
                    char[] buf = new char[len];
                    if (len != 0) {
                        sb.getChars(0, len, buf, 0);
                    }
                    // k marks the next line's first character for the backward soft break scan.
                    // Clearing last and pos_last keeps an old space from being reused.
                    k = pos + 1;
                    last = 0;
                    pos_last = 0;
                    isNL = false;
                    sb = new StringBuffer();
                    lines.addElement(buf);
                }
            }
        }
        int size = lines.size();
        char[][] lines_array = new char[size][];
        for (int i = 0; i < size; i++) {
            lines_array[i] = (char[]) lines.elementAt(i);
        }
        return lines_array;
    }

    /* Function loadSprite
     *  Loads the frameset for the AnimatedSprite from pfn and the comma separated
     *  list of image sprites it draws from.  Returns null if the frameset can't be read.
     */
    public static AnimatedSprite loadSprite(String pfn, String image_names) {
        AnimatedSprite[] nasInnerSprite;
        // Names are counted by commas. An empty string gives zero names and a null inner array,
        // while "a,,b" gives three names, one of them empty.
        int numNames = 0;
        //  Get the number of images.
        if (image_names.length() != 0) {
            numNames++;
            int p = image_names.indexOf(',');
            while (p != -1) {
                numNames++;
                p = image_names.indexOf(',', p + 1);
            }
        }
        //  Parse the file names.
        String[] nasFileNames = new String[numNames];
        int p = 0;
        int q = 0;
        int i = 0;
        while (i < nasFileNames.length) {
            q = image_names.indexOf(',', p);
            if (q == -1) {
                q = image_names.length();
            }
            nasFileNames[i] = image_names.substring(p, q);
            p = q + 1;
            i++;
        }
        if (nasFileNames.length == 0) {
            nasInnerSprite = null;
        } else {
            nasInnerSprite = new AnimatedSprite[nasFileNames.length];
        }
        //  Load the inner sprites.
        for (i = 0; i < nasFileNames.length; i++) {
            try {
                String key = nasFileNames[i];
                // A cache hit reuses the sprite already built. Any failure while loading one name
                // is swallowed and leaves that slot null, and drawFrame then reports it with bit
                // 2.
                nasInnerSprite[i] = (AnimatedSprite) cache.get(key);
                if (nasInnerSprite[i] == null) {
                    //  Read the resource from the pak if it is packed there.
                    byte[] cdta = null;
                    // A name found in the pak index is read from its chunk, otherwise it is read
                    // as a separate stream.
                    int idx = pakIndexOf(nasFileNames[i]);
                    if (idx != -1) {
                        cdta = loadPakChunk(idx);
                    } else {
                        cdta = readStreamBytes(nasFileNames[i]);
                    }
                    nasInnerSprite[i] = new AnimatedSprite(cdta);
                    cache.put(key, nasInnerSprite[i]);
                }
            } catch (Exception err) {
            }
        }

        AnimatedSprite nas = null;
        try {
            DataInputStream nis = openResource(pfn);
            try {
                int[] nwids = null;
                // The first value is the table length minus the three header counts: module count,
                // frame count and animation count.
                short[] nChunkTable = new short[3 + readSized(nis, 1)];

                if (nasInnerSprite != null) {
                    if (nasInnerSprite.length == 0) {
                        nwids = null;
                    } else {
                        nwids = new int[nasInnerSprite.length];
                    }
                }

                //  The info word packs the byte sizes of the following fields.
                int info = readSized(nis, 1);
                // Two bits per size: 0-1 module index, 2-3 module source x and y, 4-5 module width
                // and height, 6-7 frame index, 8-9 and 10-11 frame fields, 12-13 cell count, 14-15
                // cell offsets. For example, info 0x0105 gives anfrm 1, aniV 1 and rectSize 1.
                int anfrm = info & 3;
                int framesA = readSized(nis, anfrm);
                nChunkTable[0] = (short) framesA;
                int amfrm = (info >>> 6) & 3;
                int framesB = readSized(nis, amfrm);
                nChunkTable[1] = (short) framesB;
                int countC = readSized(nis, 1);
                // Frame records of 7 shorts start at index 3, and animation records of 2 shorts
                // follow them. Module records begin at chunkHdrSize, and cells and animation steps
                // are appended after the modules.
                int chunkHdrSize = (3 + ((7 * framesB) + (2 * countC)));
                int pos = chunkHdrSize;
                nChunkTable[2] = (short) countC;
                int aniU = (info >>> 4) & 3;
                int aniV = (info >>> 2) & 3;

                //  Read the module table: 5 entries each, type, x, y, width, height.
                for (int i2 = 0; i2 < framesA; i2++) {
                    int ctmp = readSized(nis, 0);
                    nChunkTable[pos++] = (short) ctmp;
                    // Types below 240 take their pixels from the inner image sprite at that index.
                    // Higher types store one 4-byte value split into a low half and a high half.
                    if (ctmp < 240) {
                        if (nasInnerSprite != null && ctmp < nasInnerSprite.length && nasInnerSprite[ctmp] != null) {
                            nasInnerSprite[ctmp].getImage().getWidth();
                            nasInnerSprite[ctmp].getImage().getHeight();
                        }
                        nChunkTable[pos++] = (short) readSized(nis, aniV);
                        nChunkTable[pos++] = (short) readSized(nis, aniV);
                    } else {
                        // For 0x00123456 the low half 0x3456 and the high half 0x0012 are stored,
                        // and drawFrame joins them back into the color 0x123456.
                        int ctmpuv = readSized(nis, 4);
                        nChunkTable[pos++] = (short) (ctmpuv & 65535);
                        nChunkTable[pos++] = (short) (ctmpuv >> 16);
                    }
                    nChunkTable[pos++] = (short) readSized(nis, aniU);
                    nChunkTable[pos++] = (short) readSized(nis, aniU);
                }

                //  Read the frame table: 7 entries each, the last three being the
                //  sub-frame, the start of the frame's cells and their count.
                int rectSize = (info >>> 8) & 3;
                int aniX = (info >>> 10) & 3;
                int aniY = (info >>> 14) & 3;
                int anictl = (info >>> 12) & 3;
                // i7 walks the frame records and then continues straight into the animation
                // records, while pos keeps appending cell and step data after the modules.
                int i7 = 3;
                for (int i2 = 0; i2 < framesB; i2++) {
                    short ltmp = (short) readSized(nis, anictl);
                    nChunkTable[i7++] = (short) readSized(nis, rectSize);
                    nChunkTable[i7++] = (short) readSized(nis, rectSize);
                    nChunkTable[i7++] = (short) readSized(nis, aniX);
                    nChunkTable[i7++] = (short) readSized(nis, aniX);
                    nChunkTable[i7++] = (short) readSized(nis, amfrm);
                    // The frame records where its cells start, at the current pos, before the
                    // cells are read; findCell and drawFrame use this to reach the cells.
                    nChunkTable[i7++] = (short) pos;
                    nChunkTable[i7++] = ltmp;
                    for (short k = 0; k < ltmp; k++) {
                        short ntmpfrm = (short) readSized(nis, anfrm);
                        nChunkTable[pos] = ntmpfrm;
                        // mod locates the referenced module's record, so its type can be read.
                        // This needs the module table to be read in full before any frame.
                        int mod = chunkHdrSize + ntmpfrm * 5;
                        nChunkTable[pos + 1] = (short) readSized(nis, aniY);
                        nChunkTable[pos + 2] = (short) readSized(nis, aniY);
                        short ntmpcmp = (short) readSized(nis, 0);
                        short type = nChunkTable[mod];
                        if (nwids != null && type < nwids.length) {
                            nwids[type] = nwids[type] | ntmpcmp;
                        }
                        // The raw flags are stored only after toTransform converts them, so
                        // drawFrame passes the stored value straight to drawRegion.
                        nChunkTable[pos + 3] = (short) toTransform(ntmpcmp);
                        pos += 4;
                    }
                }

                //  Read the animation table: frame, duration and transform per step.
                for (int i2 = 0; i2 < countC; i2++) {
                    short ltmp = (short) readSized(nis, 1);
                    // Each animation record holds where its steps start and how many steps there
                    // are. Each step takes three shorts.
                    nChunkTable[i7++] = (short) pos;
                    nChunkTable[i7++] = ltmp;
                    for (short dcnt = 0; dcnt < ltmp; dcnt++) {
                        nChunkTable[pos++] = (short) readSized(nis, amfrm);
                        nChunkTable[pos++] = (short) readSized(nis, 1);
                        nChunkTable[pos++] = (short) toTransform(readSized(nis, 0));
                    }
                }
                // No image is passed here, and the inner sprite array goes in as a third argument.
                nas = new AnimatedSprite(nChunkTable, null, nasInnerSprite);
            } catch (Throwable th) {
                // The stream is closed on both the failure path and the normal path. Any failure
                // makes loadSprite return null.
                nis.close();
                throw th;
            }
            nis.close();
        } catch (Exception ex) {
        }
        return nas;
    }

    /* Function cacheImageData
     *  Loads a glyph table from src and its image from srcImg and caches them
     *  under slotKey[0].  Does nothing if an entry with that key is cached already.
     *
     *  Layout of a cached entry:
     *    [0] - int[] { frameHeight, frameDelay, color2, color } from the header.
     *    [1] - dta (String)  - The characters of the table.
     *    [2] - span (short[])  - Start offset of each character in the image.
     *    [3] - slotKey (int[])   - The key to the cache.
     *    [4] - img (Image)   - The image resource which contains the graphics.
     *    [5] - originXY (short[])  - Shift applied where a row of the image overflows.
     */
    public static void cacheImageData(int[] slotKey, String src, String srcImg) {
        if (entries == null) {
            entries = new Vector();
        }
        // The lookup compares only the first int of each stored key, so keys that differ only in
        // later ints count as the same entry.
        for (int i = 0; i < entries.size(); i++) {
            if (((int[]) ((Object[]) entries.elementAt(i))[3])[0] == slotKey[0]) {
                return;
            }
        }
        Object[] entry = null;
        // The collector is run before the image is loaded, ahead of that large allocation.
        System.gc();
        Image img = loadImage(srcImg);
        try {
            DataInputStream nis = openResource(src);
            short[] originXY;
            int frameHeight;
            int frameDelay;
            int color;
            int color2;
            String dta;
            short[] span;
            try {
                // The first header byte is skipped. color2 is read as a signed byte and the other
                // header fields as unsigned bytes.
                nis.readUnsignedByte();
                frameHeight = nis.readUnsignedByte();
                frameDelay = nis.readUnsignedByte();
                color = nis.readUnsignedByte();
                color2 = nis.readByte();
                dta = nis.readUTF();

                // span holds one more entry than there are characters, so character c occupies
                // span[c] up to span[c + 1]. originXY has one slot per row of glyphs, given by the
                // image height divided by frameHeight.
                span = new short[dta.length() + 1];
                originXY = new short[(img.getHeight() / frameHeight)];
                int frw = img.getWidth();
                for (int q = 1; q < span.length; q++) {
                    span[q] = (short) (nis.readUnsignedByte() + span[q - 1]);
                    // Glyphs are laid out as if the image rows were joined end to end. With width
                    // 100 and span 80, a 30-wide glyph reaches 110, so wid is 20, row 0's shift is
                    // 20, and the glyph moves to 100 to 130, the start of row 1.
                    if (span[q] > frw) {
                        short wid = (short) (frw - span[q - 1]);
                        originXY[(frw - 1) / img.getWidth()] = wid;
                        frw += img.getWidth();
                        span[q] = (short) (span[q] + wid);
                        span[q - 1] = (short) (span[q - 1] + wid);
                    }
                }
            } catch (Throwable th) {
                nis.close();
                throw th;
            }
            nis.close();
            entry = new Object[7];
            entry[5] = originXY;
            entry[0] = new int[]{frameHeight, frameDelay, color2, color};
            entry[1] = dta;
            entry[2] = span;
            entry[4] = img;
        } catch (Exception err) {
        }
        // The key is set and the entry is added outside the try block, so the lookup above finds
        // it by slotKey[0] on later calls.
        entry[3] = slotKey;
        entries.addElement(entry);
    }

    /* Function findCell
     *  Searches the cells of frame [filter] from index [i] for one that uses module
     *  [frame].  Stores its offset and the module's size in buf and returns its index,
     *  or -1.  With a null buf, returns the number of such cells instead.
     */
    public int findCell(int[] buf, int filter, int frame, int i) {
        short[] nframes = getFrameData();
        // Frame records are 7 shorts long and start after the three header counts. Slots 5 and 6
        // give the start and number of the frame's 4-short cells.
        int idx = 3 + (filter * 7);
        short first = nframes[idx + 5];
        short count = nframes[idx + 6];

        int gen = 0;
        int j = i;
        // Searching starts at cell i, so a caller can pass the returned index plus one to find the
        // next match.
        while (j < count) {
            int ii = first + (j * 4);
            short src = nframes[ii + 0];
            if (src == frame) {
                if (buf != null) {
                    buf[0] = nframes[ii + 1];
                    buf[1] = nframes[ii + 2];
                    // The module record supplies the size. For a color module these are its width
                    // and height fields.
                    ii = moduleTableOffset(nframes) + (src * 5);
                    buf[2] = nframes[ii + 3];
                    buf[3] = nframes[ii + 4];
                    return j;
                }
                gen++;
            }
            j++;
        }
        // In count mode every match is counted from i onwards. For example, if cells 0, 2 and 3
        // use the module and i is 1, the result is 2.
        if (buf == null) {
            return gen;
        }
        return -1;
    }

    /* Function findMatch
     *  Takes the [count]-th cell of frame [frame] whose module is not in [filter]
     *  and returns the first step of animation [unit] for which lookupCell() finds
     *  it, offset by [i] and wrapped to the animation's length; -1 if there is none.
     */
    public int findMatch(short[] filter, int frame, int unit, int[] loc, int i, int count) {
        int gen = 0;
        int j = 0;
        short[] nframes = getFrameData();
        int idx = 3 + (frame * 7);
        short first = nframes[idx + 5];
        short total = nframes[idx + 6];

        short filt;
        // Walks the frame's cells and counts only those whose module is not in filter. It stops at
        // the count-th such cell, counting from 0.
        while (true) {
            if (j >= total) {
                // If fewer cells pass the filter, filt becomes -1 and the step search below still
                // runs with it.
                filt = -1;
                break;
            }
            filt = nframes[first + j * 4 + 0];
            boolean filtered = false;
            for (int k = 0; k < filter.length; k++) {
                if (filt == filter[k]) {
                    filtered = true;
                    break;
                }
            }
            if (!filtered) {
                if (count == gen) {
                    break;
                }
                gen++;
            }
            j++;
        }
        // Animation records are 2 shorts: where the steps start and how many steps there are. Each
        // step is 3 shorts, and its first short is the frame index handed to lookupCell.
        int idx0 = animTableOffset(nframes) + unit * 2;
        short steps = nframes[idx0 + 1];
        short start = nframes[idx0 + 0];
        for (int j2 = 0; j2 < steps; j2++) {
            if (lookupCell(loc, nframes[start + j2 * 3 + 0], filt) != null) {
                // The first matching step is shifted by i and wrapped. With 4 steps, a match at
                // step 3 and i of 2 gives 1.
                return (j2 + i) % steps;
            }
        }
        // An animation with no steps also ends here, since the loop does not run.
        return -1;
    }

    /*
     *  Function drawFrame
     *  Draws a frame of an AnimatedSprite.  Returns 2 for a negative frame, else
     *  bit 1 if an image cell was drawn and bit 2 if an image sprite was missing.
     */
    public int drawFrame(Graphics g, int frame, int flipCheck, int offsetX, int offsetY, int refPoint) {
        if (frame < 0) {
            return 2;
        }
        // flipCheck is never -1 further down the recursion, so a sub-frame gets the top frame's
        // value.
        if (flipCheck == -1) {
            flipCheck = frame;
        }
        int buf;
        short[] cnk = getFrameData();

        int outcm = 0;
        //  Draw the sub-frame first.
        int idx = 3 + (frame * 7);
        short icon = cnk[idx + 4];
        // A sub-frame of -1 means none. Otherwise the sub-frame is drawn first, so this frame's
        // cells appear on top, and its result bits are merged in.
        if (icon != -1) {
            outcm |= drawFrame(g, icon, flipCheck, offsetX, offsetY, refPoint);
        }

        //  Iterate through the table of cells.
        buf = cnk[idx + 5];
        int numcells = cnk[idx + 6];
        AnimatedSprite[] inner = (AnimatedSprite[]) getSlot(2);
        int cellBase = moduleTableOffset(cnk);
        for (int i = 0; i < numcells; i++) {
            int i0 = buf + (i * 4);
            // i1 is the cell's stored transform, which goes directly into drawRegion.
            int i1 = cnk[i0 + 3];
            int i2 = cellBase + (cnk[i0 + 0] * 5);   //  Get the location of the module.
            int cid = cnk[i2 + 0];
            int src = cnk[i2 + 1];
            int usx = cnk[i2 + 2];
            int wid = cnk[i2 + 3];
            int hei = cnk[i2 + 4];
            int tx = 0;
            int ty = 0;

            //  For horizontally flipping transforms mirror the cell's position
            //  and remap its own transform.
            switch (refPoint) {
                case 2:
                case 3:
                case 7:
                case 4:
                    // For refPoint 2, 3, 4 and 7 the cell is mirrored around offsetX. With offsetX
                    // 50, cell x 10 and width 20, the normal x is 60 and the mirrored x is 20.
                    tx = (offsetX) - ((cnk[i0 + 1]) + wid);
                    ty = (offsetY) + (cnk[i0 + 2]);
                    i1 = shortBuf[i1];
                    break;
                default:
                    tx = (offsetX) + cnk[i0 + 1];
                    ty = (offsetY) + (cnk[i0 + 2]);
            }

            // Types from 240 up draw no image. 253 fills the rectangle, 254 outlines it, and any
            // other type in that range draws nothing.
            if (cid >= 240) { // 0xf0
                if (cid == 253) { // 0xfd
                    g.setColor(src | (usx << 16));
                    g.fillRect(tx, ty, wid, hei);
                } else if (cid == 254) {
                    g.setColor(src | (usx << 16));
                    g.drawRect(tx, ty, wid, hei);
                }
            } else {
                // A module type beyond the inner sprite array stops the loop, so this cell and all
                // later cells of the frame are skipped.
                if (cid >= inner.length) {
                    break;
                }
                AnimatedSprite ias = inner[cid];
                if (ias != null) {
                    // Bit 1 is set before the draw is tried, so it still counts a draw that threw
                    // and was silently skipped.
                    outcm |= 0x1;
                    try {
                        // 0x14 is Graphics.TOP | Graphics.LEFT, so tx and ty give the cell's
                        // top-left corner.
                        g.drawRegion(ias.getImage(), src, usx, wid, hei, i1, tx, ty, 0x14);
                    } catch (Exception err) {
                    }
                } else {
                    outcm |= 0x2;
                }
            }
        }
        return outcm;
    }

    /**
     * Returns null for any id other than 0 to 14. Each id picks a constructor by its argument
     * count, and id 12 passes facing into the constructor.
     */
    public static AnimatedSprite createSprite(int level, int id, int frame, int facing, int x, int y, short[] chunkTable, int chunkOffset) {
        AnimatedSprite monster = null;
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 4:
                monster = new AnimatedSprite(true);
                monster.state[0] = 0;
                // Ids 1, 2 and 4 map state[87] to 1, 2 and 3 and id 0 maps it to 0. id is then
                // reset from state[0], so all four are stored as id 0.
                monster.state[87] = (id == 1 ? 1 : (id == 2 ? 2 : (id == 4 ? 3 : 0)));
                id = monster.state[0];
                break;
            case 3:
                monster = new AnimatedSprite(true, false, false, false, false, false, false, false, false, false, false, false, false, false);
                break;
            case 5:
                monster = new AnimatedSprite(true, false, false);
                break;
            case 6:
            case 7:
                monster = new AnimatedSprite(true, false);
                break;
            case 8:
                monster = new AnimatedSprite(true, false, false, false, false, false, false, false, false, false, false, false, false);
                break;
            case 9:
                monster = new AnimatedSprite(true, false, false, false, false, false, false);
                break;
            case 10:
                monster = new AnimatedSprite(true, false, false, false, false);
                break;
            case 11:
                monster = new AnimatedSprite(true, false, false, false, false, false);
                break;
            case 12:
                monster = new AnimatedSprite(facing, false);
                break;
            case 13:
                monster = new AnimatedSprite(true, false, false, false, false, false, false, false, false, false, false, false);
                break;
            case 14:
                monster = new AnimatedSprite(true, false, false, false);
                break;
            default:
                break;
        }
        if (monster != null) {
            monster.state[0] = id;
            monster.state[22] = frame;
            // The spawn count is looked up after id may have been reset, so ids 1, 2 and 4 share
            // id 0's count.
            monster.state[18] = world.getSpawnCount(id);
            monster.state[21] = level;
            monster.state[14] = x;
            monster.state[15] = y;
            // Facing 0 moves state[14] down by the fixed-point form of direction(1), and facing 1
            // moves it up by that of 216 plus direction(0). Any other facing leaves it unchanged.
            switch (facing) {
                case 0:
                    monster.state[14] = monster.state[14] - GameMath.toFixed(monster.direction(1));
                    break;
                case 1:
                    monster.state[14] = monster.state[14] + GameMath.toFixed(216 + monster.direction(0));
                    break;
                default:
                    break;
            }
            monster.state[29] = 0;
            // The test uses the adjusted state[14], so the facing shift can change state[29].
            // state[30] starts with the same value.
            if (monster.state[14] < world.getBaseY()) {
                monster.state[29] = 1;
            }
            monster.state[30] = monster.state[29];
            // Every state field is set before loadFrame runs, and the animation is reset to 0 only
            // after the frame data has been loaded.
            monster.loadFrame(true, chunkTable, chunkOffset);
            monster.setAnimation(0, 0);
        }

        return monster;
    }
}
