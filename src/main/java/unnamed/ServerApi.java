/*
 * Loads and holds sprite and animation data and dispatches queued result events to a TaskListener.
 * loadFrames parses a packed binary animation file into one short array of frame, animation and
 * rectangle records, backed by sprite objects that are either shared through a static name cache
 * or cut from raw tile bytes. A queue of event records, each an Object array tagged with a type
 * code, is drained by replay, which calls the matching listener method. Static helpers read whole
 * resources or single length-prefixed chunks, compute CRC-32, decode big-endian integers, blend
 * colours and close streams without throwing.
 */
package unnamed;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The static tables and caches below are shared by every instance; the instance fields hold
 * per-object state such as the event queue that replay drains.
 */
public class ServerApi implements TaskListener {
    public static final short[] spriteTable;
    private static ServerApi[] activeSprites;
    private static int[] indexTable;
    private static short[] shortBuffer;
    private static int[] pixelBuffer;
    private static int[] cachedIndices;
    /**
     * Filled by the first crc32 call and reused for every later checksum, with one entry per byte
     * value.
     */
    private static int[] crcTable;
    private static Random random;
    private static short[] shorts;
    /**
     * Each element is an Object array whose index 3 holds an int array of parent ids; the
     * three-argument constructor scans it in order and takes the first match.
     */
    private static Vector actorList;
    /**
     * Maps an animation name to the sprite built from its bytes, so loadFrames loads each name
     * once; a name that failed to load is never stored and is retried next time.
     */
    private static Hashtable cache;
    private static int counter;
    private static int[] bufferInts;
    private static char[][] charRows;
    private static char[] charBuffer;
    private static char[][][] charTables;
    private static short[] shortTable;
    public static byte[][] tileData;
    public static GameCanvas canvas;
    public static MIDlet midlet;
    public static short[][] shortArrays;
    public static int[] scratchInts;
    public static String curr;
    public static short[] frameTable;
    public static short[] animTable;
    public static short[] angleTable;
    public static short[] scaleTable = readShortArray(125,
            "");
    public static GameCanvas currentCanvas;
    public static int[] counts;
    private int frameCounter;
    private int baseX2;
    private int phase;
    private int frameIndex;
    private int loopCount;
    /**
     * Pending events, each an Object array with an Integer type code at index 0 followed by that
     * event's arguments; removal is done while holding this vector's monitor.
     */
    private Vector events;
    public int id;
    public String[] lines;
    public int position;
    public int[] values;
    public String[] labels;
    public int count;
    public int total;
    public int[] results;
    public boolean loaded;
    public Object[] items;
    public boolean busy;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public int anchor;
    public int color;
    public int speed;
    public int delay;
    public int timer;
    public int state;
    public int mode;
    public int flags;
    public int level;
    public int score;
    public boolean enabled;
    public boolean finished;
    public ServerApi[] children;

    static {
        spriteTable = readShortArray(0,"");
        curr = "";
        counter = -1;
    }

    /**
     * Interpolates two ARGB colours by where progress lies between total and parent, which must
     * differ or the division throws. The 0x00FF00FF-style mask splits each colour into two pairs
     * of channels (alpha with green, red with blue), so each pair blends in one multiply. For
     * example, with total 0, parent 10 and progress 5, alpha is 128 and each channel lands
     * halfway; progress equal to total returns color1's channels, and progress equal to parent
     * gives alpha 256 and color2's channels.
     */
    public static int blendColor(int color1, int color2, int total, int progress, int parent) {
        int alpha = 256 * (progress - total) / (parent - total);
        int g = (color1 >> 8 & 16711935) + (((color2 >> 8 & 16711935) - (color1 >> 8 & 16711935)) * alpha >> 8) & 16711935;
        return g << 8 | (color1 & 16711935) + (((color2 & 16711935) - (color1 & 16711935)) * alpha >> 8) & 16711935;
    }

    // draws the shared pixel buffer in screen coordinates, ignoring the current translation
    private static void drawPixels(Graphics graphics, int x, int y, int width, int height) {
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        // Clearing the translation and adding it back to x and y puts the pixels where (x, y)
        // lands under the caller's translation; pixelBuffer is read with a row stride of width and
        // its alpha is honoured.
        graphics.translate(-translateX, -translateY);
        graphics.drawRGB(pixelBuffer, 0, width, x + translateX, y + translateY, width, height, true);
        // Restores the caller's translation so the Graphics state is unchanged on return.
        graphics.translate(translateX, translateY);
    }

    /**
     * Returns where the characters start as a substring of a constant string, or -1 when they are
     * not found.
     */
    public static int charIndex(char[] cs) {
        return "".indexOf(new String(cs));
    }

    // big-endian 32-bit value
    public static int getInt(byte[] data, int offset) {
        // Masking with 0xff stops negative bytes from sign-extending; bytes 01 02 03 04 give
        // 0x01020304. The array needs four bytes from offset on.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    /**
     * Calls the one-argument constructor first, then hands set the first actorList entry that
     * lists parentid among its parent ids, or null when no entry lists it.
     */
    public ServerApi(int parentid, boolean skipPreload, boolean initEmpty) {
        this(1);
        int size = actorList.size();

        for(int i = 0; i < size; ++i) {
            Object[] entry = (Object[])actorList.elementAt(i);
            int[] parentIds = (int[])entry[3];

            for(int j = 0; j < parentIds.length; ++j) {
                if(parentIds[j] == parentid) {
                    set(0, entry);
                    return;
                }
            }
        }

        set(0, (Object[])null);
    }

    /**
     * Drains the event queue, calling one listener method per event until the queue is empty,
     * including any events added while it runs.
     */
    public void replay(TaskListener listener) {
        int type = -1;
        Object[] event = null;

        // type starts at -1, so the first pass dispatches nothing and only fetches the first
        // queued event.
        do {
            switch(type) {
                case 0:
                    listener.onScoreSubmitOk(((Integer)event[1]).intValue(), ((Integer)event[2]).intValue(), (String)event[3]);
                    break;
                case 1:
                    listener.onAccountOk(((Integer)event[1]).intValue(), ((Integer)event[2]).intValue(), (String)event[3]);
                    break;
                case 2:
                    listener.onScoreSubmitFailed(((Integer)event[1]).intValue());
                    break;
                case 3:
                    listener.onDataLoaded(((Integer)event[1]).intValue(), (ServerApi)event[2], (String)event[3], ((Integer)event[4]).intValue());
                    break;
                case 4:
                    listener.onLoadFailed(((Integer)event[1]).intValue());
                    break;
                case 5:
                    listener.onNicknameReady(((Integer)event[1]).intValue(), (String)event[2]);
                    break;
                case 6:
                    listener.onNicknameFailed(((Integer)event[1]).intValue(), ((Integer)event[2]).intValue());
                    break;
                case 7:
                    listener.onLookupOk(((Integer)event[1]).intValue(), ((Integer)event[2]).intValue());
                    break;
                case 8:
                    listener.onLookupFailed((Integer)event[1]);
                    break;
                case 9:
                    listener.onRecommendList(((Integer)event[1]).intValue(), (String[])event[2]);
                    break;
                case 10:
                    listener.onRecommendFailed((Integer)event[1]);
                    break;
                case 11:
                    listener.onTextPairOk(((Integer)event[1]).intValue(), (String)event[2], (String)event[3]);
                    break;
                case 12:
                    listener.onTextPairFail(((Integer)event[1]).intValue(), (String)event[2], ((Integer)event[3]).intValue());
                    break;
                case 13:
                    listener.onNickname((String)event[1]);
                    break;
                // Unknown type codes are skipped and draining continues with the next event.
                default:
                    break;
            }

            // Only the removal happens under the lock; the fetched event is dispatched on the next
            // pass outside it, so threads adding events are not held up by a listener.
            synchronized(this.events) {
                if(this.events.size() > 0) {
                    event = (Object[])this.events.elementAt(0);
                    this.events.removeElementAt(0);
                    type = ((Integer)event[0]).intValue();
                } else {
                    type = -1;
                }
            }
        } while(type != -1);
    }

    /**
     * Returns null if the file can't be opened or parsed. When loopStartY is zero, each
     * comma-separated name becomes a cached sprite indexed by position. Otherwise it holds a frame
     * range, and frames in that range are cut from the named tiles into their own sprites.
     */
    public static ServerApi loadFrames(String fileName, String animationList, byte[][] tileColumns, ServerApi[] allowedParents, int tileWidth, int tileHeight, int tileHalfWidth, int tileHalfHeight, int tileDepth, short[] shortParams, int usedColumns, int loopStartY, int[] ints) {
        int count = 0;
        // Commas (code 44) separate names: an empty list yields zero names, otherwise the count is
        // commas plus one, so "a,b,c" gives 3.
        if(animationList.length() != 0) {
            int k = -1;

            for(count = 1; (k = animationList.indexOf(44, k + 1)) != -1; ++count) {
                ;
            }
        }

        String[] animationNames = new String[count];
        count = 0;

        // Each name runs from count to the next comma or the end of the string; count is reused
        // here as the scan position.
        for(int i = 0; i < animationNames.length; ++i) {
            int j = animationList.indexOf(44, count);
            if(j == -1) {
                j = animationList.length();
            }

            animationNames[i] = animationList.substring(count, j);
            count = j + 1;
        }

        int columnStart = 0;
        int columnEnd = 0;
        // Slots 0 to names-1 of frameSprites are reserved for whole images; cut sprites are
        // appended starting at this index.
        int offset = animationNames.length;
        ServerApi[] frameSprites = null;
        ServerApi[] sprites = null;
        // A zero loopStartY builds one shared sprite per name through the cache; otherwise the raw
        // bytes of each name replace tileColumns so frames can be cut from them.
        if(loopStartY == 0) {
            sprites = animationNames.length == 0?null:new ServerApi[animationNames.length];

            for(int n = 0; n < animationNames.length; ++n) {
                try {
                    String name = animationNames[n];
                    sprites[n] = (ServerApi)cache.get(name);
                    if(sprites[n] == null) {
                        byte[] bytes = loadBytes(animationNames[n]);

                        sprites[n] = new ServerApi(bytes);
                        cache.put(name, sprites[n]);
                    }
                } catch (Exception e) {
                    ;
                }
            }
        } else {
            tileColumns = new byte[animationNames.length][];

            for(int n = 0; n < animationNames.length; ++n) {
                GameCanvas.keepAlive();
                tileColumns[n] = loadBytes(animationNames[n]);
            }
        }

        ServerApi result = null;

        try {
            DataInputStream in;
            try {
                in = openStream(fileName);
            } catch (Exception e) {
                // If the file can't be opened, null is returned; sprites loaded above stay in the
                // cache.
                return result;
            }

            try {
                // The first byte sizes the record area, past the three leading shorts that hold
                // the frame, animation and rectangle counts.
                short[] data = new short[3 + readValue(in, 1)];
                int[] imageFlags = null;
                if(sprites != null) {
                    imageFlags = sprites.length == 0?null:new int[sprites.length];
                }

                // the header packs the byte sizes of the following fields in two bits each
                int header = readValue(in, 1);
                int frameIndexSize = header >>> 0 & 3;
                int frameCount = readValue(in, frameIndexSize);
                data[0] = (short)frameCount;
                if(loopStartY != 0) {
                    // low half is the first frame, high half the last one (-1 for the final frame)
                    columnStart = (loopStartY & 0xffff);
                    columnEnd   = (loopStartY >> 16);
                    if(columnEnd == -1) {
                        columnEnd = frameCount - 1;
                    }

                    // One slot per reserved name plus one per frame in range; 3 names with frames
                    // 2 to 5 give 3 + 4 = 7 slots.
                    frameSprites = new ServerApi[columnEnd - columnStart + 1 + offset];
                }

                int coordSize = header >>> 2 & 3;
                int animSize = header >>> 6 & 3;
                int animCount = readValue(in, animSize);
                data[1] = (short)animCount;
                int rectCount = readValue(in, 1);
                data[2] = (short)rectCount;
                int sizeSize = header >>> 4 & 3;

                // frames (5 shorts each) follow the animation (7 shorts) and rectangle (2 shorts) headers
                int frameBase = 3 + 7 * animCount + 2 * rectCount;
                int pos = frameBase;

                for(int frame = 0; frame < frameCount; ++frame) {
                    int image = readValue(in, 0);
                    data[pos] = (short)image;
                    int y;
                    // Image codes of 240 and above carry both coordinates in one 4-byte value, y
                    // in the high half and x in the low half.
                    if(image < 240) {
                        if(sprites != null && image < sprites.length && sprites[image] != null) {
                            sprites[image].getImage().getWidth();
                            sprites[image].getImage().getHeight();
                        }

                        data[pos + 1] = (short)readValue(in, coordSize);
                        y = readValue(in, coordSize);
                    } else {
                        int packed = readValue(in, 4);
                        y = packed >> 16;
                        data[pos + 1] = (short)(packed & 0xffff);
                    }

                    data[pos + 2] = (short)y;
                    data[pos + 3] = (short)readValue(in, sizeSize);
                    data[pos + 4] = (short)readValue(in, sizeSize);
                    // A frame in range with an image below 240 is cut into its own sprite using
                    // the frame's rectangle; its record then points at that new slot, and its x
                    // and y become 0.
                    if(loopStartY != 0 && columnStart <= frame && frame <= columnEnd) {
                        short imageIndex = data[pos + 0];
                        if(imageIndex < 240) {
                            byte[] source = tileColumns[imageIndex];
                            short left = data[pos + 1];
                            short top = data[pos + 2];
                            short w = data[pos + 3];
                            short h = data[pos + 4];
                            int extra0;
                            // When given, ints supplies three values per frame at frame*3 to
                            // frame*3+2; without it all three are 0.
                            if(ints != null) {
                                extra0 = ints[frame * 3 + 0];
                            } else {
                                extra0 = 0;
                            }

                            int extra1;
                            if(ints != null) {
                                extra1 = ints[frame * 3 + 1];
                            } else {
                                extra1 = 0;
                            }

                            int extra2;
                            if(ints != null) {
                                extra2 = ints[frame * 3 + 2];
                            } else {
                                extra2 = 0;
                            }

                            frameSprites[offset] = new ServerApi(source, left, top, w, h, extra0, extra1, extra2);
                            data[pos + 0] = (short)offset;
                            data[pos + 1] = 0;
                            data[pos + 2] = 0;
                            ++offset;
                        }
                    }

                    pos += 5;
                }

                if(loopStartY != 0) {
                    // Each image index below 240 that no cut sprite has filled gets a sprite built
                    // from that tile's whole bytes; rewritten indices already point at cut
                    // sprites.
                    for(int frame = 0; frame < frameCount; ++frame) {
                        short imageIndex = data[frameBase + frame * 5];
                        if(imageIndex < 240 && frameSprites[imageIndex] == null) {
                            frameSprites[imageIndex] = new ServerApi(tileColumns[imageIndex]);
                        }
                    }
                }

                int extentSize = header >>> 10 & 3;
                int posSize = header >>> 8 & 3;
                int lengthSize = header >>> 12 & 3;
                int offsetSize = header >>> 14 & 3;
                int headerPos = 3;

                // Each animation header takes 7 shorts: two position values, two extents, one
                // value read at the animation-index size, the offset of its first step and its
                // step count.
                for(int anim = 0; anim < animCount; ++anim) {
                    short length = (short)readValue(in, lengthSize);
                    data[headerPos] = (short)readValue(in, posSize);
                    data[headerPos + 1] = (short)readValue(in, posSize);
                    data[headerPos + 2] = (short)readValue(in, extentSize);
                    data[headerPos + 3] = (short)readValue(in, extentSize);
                    data[headerPos + 4] = (short)readValue(in, animSize);
                    data[headerPos + 5] = (short)pos;
                    data[headerPos + 6] = length;
                    headerPos += 7;

                    // Each step stores 4 shorts: frame index, x and y offsets, and the remapped
                    // flags; the raw flags are also ORed into the entry for that frame's image.
                    for(short step = 0; step < length; ++step) {
                        data[pos] = (short)readValue(in, frameIndexSize);
                        int framePos = frameBase + data[pos] * 5;
                        data[pos + 1] = (short)readValue(in, offsetSize);
                        data[pos + 2] = (short)readValue(in, offsetSize);
                        short stepFlags = (short)readValue(in, 0);
                        short frameImage = data[framePos];
                        if(imageFlags != null && frameImage < imageFlags.length) {
                            imageFlags[frameImage] |= stepFlags;
                        }

                        data[pos + 3] = (short)remap(stepFlags);
                        pos += 4;
                    }
                }

                // Rectangle headers follow the animation headers as start offset and length; each
                // part stores 3 shorts: one read at the animation-index size, one byte value and
                // remapped flags.
                for(int rect = 0; rect < rectCount; ++rect) {
                    short length = (short)readValue(in, 1);
                    data[headerPos] = (short)pos;
                    data[headerPos + 1] = length;
                    headerPos += 2;

                    for(short part = 0; part < length; ++part) {
                        data[pos] = (short)readValue(in, animSize);
                        data[pos + 1] = (short)readValue(in, 1);
                        data[pos + 2] = (short)remap(readValue(in, 0));
                        pos += 3;
                    }
                }

                // A zero loopStartY keeps the per-name sprites; otherwise the mix of whole-tile
                // and cut sprites is passed on.
                if(loopStartY == 0) {
                    result = new ServerApi(data, null, sprites);
                } else {
                    result = new ServerApi(data, null, frameSprites);
                }

                return result;
            } finally {
                closeQuietly(in, (DataOutputStream)null, (HttpConnection) null);
            }
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Standard CRC-32 over ba from ibegin inclusive to iend exclusive, driven by a lookup table of
     * the reflected polynomial; an empty range returns 0 because -1 ^ -1 is 0.
     */
    private static int crc32(byte[] ba, int ibegin, int iend) {
        if(crcTable == null) {
            int[] table = new int[256];

            for(int n = 0; n < 256; ++n) {
                int c = n;

                for(int k = 0; k < 8; ++k) {
                    if((c & 1) != 0) {
                        c = -306674912 ^ c >>> 1;
                    } else {
                        c >>>= 1;
                    }
                }

                table[n] = c;
            }

            crcTable = table;
        }

        int crc = -1;

        for(int pos = ibegin; pos < iend; ++pos) {
            // The sign-extended byte is masked after the XOR, so negative bytes still index the
            // table within 0 to 255.
            crc = crcTable[(crc ^ ba[pos]) & 255] ^ crc >>> 8;
        }

        return crc ^ -1;
    }

    /**
     * The low 16 bits of id name the resource and the high 16 bits pick a chunk inside it; id
     * 0x00020007 reads chunk 2 of resource 7 by passing over chunks 0 and 1. Returns null on any
     * failure, including a chunk number past the end.
     */
    private static byte[] loadChunk(int id) {
        DataInputStream in = null;
        byte[] result = null;
        int index = id&65535;
        int chunk = id >>> 16;
        int dataLen = 0;
        try {
            in = openResource("" + index + "");
            int currentChunk = -1;

            do {
                // skip may skip fewer bytes than asked, so it repeats until the previous chunk's
                // payload is passed.
                while(dataLen > 0) {
                    dataLen = (int)((long)dataLen - in.skip((long)dataLen));
                }

                // Each chunk begins with a big-endian 4-byte length; the loop ends once the wanted
                // chunk's length has been read.
                dataLen = in.readInt();
                ++currentChunk;
            } while(chunk != currentChunk);

            result = new byte[dataLen];
            in.readFully(result);
        } catch (Exception e) {
            ;
        } finally {
            closeQuietly(in, (DataOutputStream)null, (HttpConnection)null);
        }

        return result;
    }

    /**
     * Reads a whole resource into one exactly sized array, or returns null if opening or reading
     * fails.
     */
    public static byte[] readBytes(String name) {
        Vector chunks = null;
        byte[] result = null;

        try {
            InputStream in = openResource(name);

            try {
                chunks = new Vector();
                byte[] buf = new byte[1024];
                int offset = 0;
                int count = 0;

                do {
                    offset += count;
                    // A full buffer is stored and a fresh one started, so nothing is copied until
                    // the end.
                    if(offset == 1024) {
                        offset = 0;
                        chunks.addElement(buf);
                        buf = new byte[1024];
                    }

                    count = in.read(buf, offset, 1024 - offset);
                } while(count > 0);

                // For 2500 bytes, two full buffers and an offset of 452 give 2 * 1024 + 452 =
                // 2500.
                result = new byte[chunks.size() * 1024 + offset];

                for(int i = 0; i < chunks.size(); ++i) {
                    System.arraycopy((byte[])chunks.elementAt(i), 0, result, i * 1024, 1024);
                }

                if(offset > 0) {
                    System.arraycopy(buf, 0, result, chunks.size() * 1024, offset);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            ;
        }

        return result;
    }

    /**
     * Any argument may be null and is then skipped; an IOException from one close is swallowed.
     */
    public static void closeQuietly(DataInputStream s, DataOutputStream s2, HttpConnection connection) {

        // The output stream closes first, then the input and then the connection; each close is
        // tried even if an earlier one failed.
        if(s2 != null) {
            try {
                s2.close();
            } catch (IOException e) {
                ;
            }
        }

        if(s != null) {
            try {
                s.close();
            } catch (IOException e) {
                ;
            }
        }

        if(connection != null) {
            try {
                ((Connection)connection).close();
            } catch (IOException e) {
                ;
            }
        }

    }


}
