/*
 * Decodes paletted PNG data into images held at twice their logical size, enlarged with the
 * Scale2x rule, and caches the results statically, either by resource name or by exact bytes.
 * Before decoding, the palette is rewritten: an opaque 0xFF00FF entry becomes 0xFE00FE and each
 * non-opaque entry becomes 0xFF00FF, then the chunk's CRC is fixed. width and height give the
 * halved, logical size. That size matches ScaledGraphics, which doubles every coordinate it draws
 * at.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CachedImage
{
    public static CachedImage createBlank(int w, int h)
    {
        // Doubled in each direction; the constructor halves it again, so width and height come out
        // as w and h.
        return new CachedImage(Image.createImage(w * 2, h * 2));
    }

    public final ScaledGraphics createGraphics()
    {
        return new ScaledGraphics(image.getGraphics());
    }
    
    /**
     * With caching on, repeated calls for one name return the same shared object.
     */
    public static CachedImage loadNamed(String name)
    {
        CachedImage v = null;
        
        if (cacheEnabled)
        {
            v = (CachedImage)cache.get(name);
        }
        
        if (v == null)
        {
            byte[] b = DataUtils.readResource(name);

            v = decodeImage(b, 0, b.length);
            
            if (cacheEnabled)
            {
                cache.put(name, v);
            }
        }
        
        return v;
    }
    
    public static CachedImage loadFromBytes(byte[] source, int offset, int length)
    {
        // cachedData holds pairs: the bytes at an even index, their image at the next. Testing
        // cacheEnabled first keeps the loop off a null cachedData.
        for (int i = 0; cacheEnabled && i < cachedData.size(); i += 2)
        {
            byte[] cur = (byte[])cachedData.elementAt(i);
            if (cur.length == length)
            {
                boolean match = true;
                for (int j = 0; j < length && match; j++)
                {
                    if ((source[offset + j]) != (cur[j]))
                    {
                        match = false;
                    }
                }

                if (match)
                {
                    return (CachedImage)cachedData.elementAt(i + 1);
                }
            }
        }
        
        CachedImage v = decodeImage(source, offset, length);
        
        if (cacheEnabled)
        {
            // A copy is kept so that later writes to the caller's array cannot change what future
            // lookups match.
            byte[] b = new byte[length];
            System.arraycopy(source, offset, b, 0, length);
            
            cachedData.addElement(b);
            cachedData.addElement(v);
        }
        
        return v;
    }
    
    /**
     * Turning it off drops both tables; turning it back on starts them empty.
     */
    public static void setCacheEnabled(boolean enabled)
    {
        cacheEnabled = enabled;
        
        if (enabled)
        {
            if (cache == null)
            {
                cache = new Hashtable();
            }
            
            if (cachedData == null)
            {
                cachedData = new Vector();
            }
        } else {
            cache = null;
            cachedData = null;
        }
    }

    private CachedImage(Image i)
    {
        image = i;
        width = i.getWidth() / 2;
        height = i.getHeight() / 2;
    }

    
    private static CachedImage decodeImage(byte[] source, int offset, int length)
    {
        byte[] b = new byte[length];
        
        System.arraycopy(source, offset, b, 0, length);
        
        // PLTE chunk
        int paletteIndex = DataUtils.findChunk(b, 8, 0x504C5445);
        
        // findChunk's result points at the chunk's 4-byte length field; colour entries start 8
        // bytes in, three bytes each.
        if (paletteIndex != -1)
        {
            // tRNS chunk
            int transparentIndex = DataUtils.findChunk(b, 8, 0x74524E53);
            int paletteAlphaCount = 0;
            
            if (transparentIndex != -1)
            {
                paletteAlphaCount = DataUtils.getInt(b, transparentIndex);
            }
            
            int palettePayloadSize = DataUtils.getInt(b, paletteIndex);
            int nCol = palettePayloadSize / 3;
            int paletteEntryIndex = paletteIndex + 8;
            
            // Now at the first tRNS alpha byte. It is read only while i is below
            // paletteAlphaCount, which is zero without a tRNS chunk.
            transparentIndex += 8;

            int off = paletteEntryIndex;
            boolean hasTrans= false;
            
            // Only non-opaque palette entries keep the 0xFF00FF key colour
            for (int i = 0; i < nCol; i++)
            {
                // Drops the lowest of four big-endian bytes, leaving RGB: bytes FF 00 FF xx give
                // 0xFF00FF.
                int c = DataUtils.readInt(b, off) >>> 8;
                boolean alpha;
                
                hasTrans = (i < paletteAlphaCount);

                // True for an opaque entry: one past the tRNS count, or one with alpha byte 0xFF.
                alpha = (hasTrans == true) ? (((int)b[transparentIndex + i]) & 0xFF) == 0xFF : true;

                if (c == 0xFF00FF)
                {
                    if(alpha)
                    {
                        b[off] = (byte)0xFE;
                        b[off + 1] = (byte)0x00;
                        b[off + 2] = (byte)0xFE;
                    }

                } else {
                    if (!alpha)
                    {
                        b[off] = (byte)0xFF;
                        b[off + 1] = (byte)0x00;
                        b[off + 2] = (byte)0xFF;

                    }
                }
                off += 3;
            }
            
            // Rewrite the palette chunk's CRC after modifying it
            int crcOffset = paletteIndex + 8 + palettePayloadSize;
            
            // The CRC spans the chunk type and data, from paletteIndex + 4 up to the CRC field, so
            // it is recomputed after the palette edit.
            DataUtils.writeInt(DataUtils.crc32(b, paletteIndex + 4, crcOffset), b, crcOffset);
            
            boolean addedAlpha = DataUtils.hasValidChunk(b, 0);
            
            Image i = Image.createImage(b,0, length);
            
            final int w = i.getWidth();
            final int h = i.getHeight();
            
            final int[] buffer = new int[w * h];

            i.getRGB(buffer, 0, w, 0, 0, w, h);

            int x = 0;
            
            for(off = 0; off < buffer.length;off++)
            {
                final int c = buffer[off] & 0xFFFFFF;

                if (c == 0xFF00FF)
                {
                    buffer[off] = 0xFF00FF;
                }
            }

            final boolean alpha = addedAlpha;
            
            if(addedAlpha)
            {
                for(x = 0; x < buffer.length;x++)
                {
                    final int c = buffer[x] & 0xFFFFFF;
                    if (c == 0xFF00FF)
                    {
                        buffer[x] = 0xFF00FF;
                    }
                }
            }
            
            x = 0;
            
            final int left = -1;
            final int right = 1;
            final int top = -w;
            final int bottom = w;
            
            int a, b1, c, c1, d;
            
            b1 = c1 = d = 0;
            c = a = 0;
            
            final int[] scaled = new int[(w * 2) * (h * 2)];

            // Scale2x: every source pixel becomes a 2x2 block chosen from its neighbours
            for (int pos = 0; pos < buffer.length; pos++, x++)
            {
                try
                {
                    // These are the neighbours above, left, right and below c; a missing one at an
                    // edge becomes c. Position 0 needs the < 0 test because -1 % w is -1 in Java.
                    a = buffer[pos + (pos + top >= 0 ? top : 0)];
                    b1 = buffer[pos + ((pos + left) % w == w - 1 || (pos + left) < 0 ? 0 : left)];
                    c1 = buffer[pos + ((pos + right) % w == 0 ? 0 : right)];
                    d = buffer[pos + (pos + bottom >= buffer.length ? 0 : bottom)];
                    c = buffer[pos + 0];
                } catch (ArrayIndexOutOfBoundsException e1)
                {
                    // keep the previous neighbour values
                }
                // x equals pos here, so off2 = column * 2 + row * 4w. For w = 3, pos = 4 gives 2 +
                // 12 = 14.
                int off2 = (x % w) * 2 + (x / w) * w * 2 * 2;

                try
                {
                    // If the vertical or horizontal neighbours match, c fills the block. Otherwise
                    // each corner takes the colour its two adjacent neighbours share, else c.
                    if (a == d || b1 == c1)
                    {
                        scaled[off2] = c;
                        scaled[off2 + 1] = c;
                        scaled[off2 + (w * 2)] = c;
                        scaled[off2 + (w * 2) + 1] = c;
                    } else {
                        scaled[off2] = b1 != a ? c : b1;
                        scaled[off2 + 1] = a != c1 ? c : c1;
                        scaled[off2 + (w * 2)] = b1 == d ? b1 : c;
                        scaled[off2 + (w * 2) + 1] = d != c1 ? c : c1;
                    }
                } catch(ArrayIndexOutOfBoundsException e)
                {
                }
            }

            // Alpha is processed only when hasValidChunk reported true for the rewritten bytes.
            i = Image.createRGBImage(scaled, w * 2, h * 2, alpha);
            return new CachedImage(i);
        }
        
        // Data without a PLTE chunk is never decoded.
        throw new RuntimeException("Not Implemented yet. No palette!");
    }

    private static boolean cacheEnabled = true;
    
    private static Hashtable cache = new Hashtable();
    private static Vector cachedData = new Vector();
    
    public Image image;
    public final int width, height;
}
