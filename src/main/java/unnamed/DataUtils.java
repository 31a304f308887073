package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Byte-level helpers for resources and PNG chunks, shared by CachedImage and Actor.
 */
public final class DataUtils {
    private static int[] crcTable;

    public static int crc32(byte[] data, int start, int end) {
        if (crcTable == null) {
            int[] temp = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) != 0) {
                        c = -306674912 ^ (c >>> 1);
                    } else {
                        c >>>= 1;
                    }
                }
                temp[n] = c;
            }
            crcTable = temp;
        }
        int crc = -1;
        for (int i = start; i < end; i++) {
            crc = crcTable[(crc ^ data[i]) & 255] ^ (crc >>> 8);
        }
        return crc ^ (-1);
    }

    public static byte[] readResource(String resource) {
        byte[] retArray = null;
        DataInputStream dIn = null;
        try {
            dIn = new DataInputStream(resource.getClass().getResourceAsStream(resource));
            int amount = 0;
            int read = 0;
            Vector list = new Vector();
            byte[] buf = new byte[4096];
            do {
                amount += read;
                if (amount == 4096) {
                    list.addElement(buf);
                    amount = 0;
                    buf = new byte[4096];
                }
                read = dIn.read(buf, amount, 4096 - amount);
            } while (read != -1);
            int size = list.size();
            retArray = new byte[(size * 4096) + amount];
            for (int i = 0; i < size; i++) {
                System.arraycopy(list.elementAt(i), 0, retArray, i * 4096, 4096);
            }
            if (amount > 0) {
                System.arraycopy(buf, 0, retArray, size * 4096, amount);
            }
            dIn.close();
        } catch (Exception e) {
            try {
                dIn.close();
            } catch (Exception e2) {
            }
        } catch (Throwable th) {
            try {
                dIn.close();
            } catch (Exception e3) {
            }
            throw th;
        }
        return retArray;
    }

    public static void writeInt(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }

    public static int readInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8
                | buffer[offset + 3] & 0xff;
    }

    public static int getInt(byte[] buffer, int offset) {
        return readInt(buffer, offset);
    }

    /**
     * Starting at defaultTime, each chunk's type is read four bytes in. A mismatch skips length
     * plus twelve bytes; for example a 13-byte chunk at offset 8 moves to 33. The result is the
     * offset of the first matching chunk, or -1 once the offset reaches the end of data.
     */
    public static int findChunk(byte[] data, int defaultTime, int name) {
        int ret = defaultTime;
        do {
            if (readInt(data, ret + 4) != name) {
                ret += 4 + 4 + readInt(data, ret) + 4; // skip length, type, data and crc
                if (ret >= data.length) {
                    ret = -1;
                }
            } else {
                break;
            }
        } while (ret != -1);


        return ret;
    }

    /**
     * ret is the start of the data: the colour type byte is read at ret + 25, and the chunk search
     * starts 8 bytes past ret.
     */
    public static boolean hasValidChunk(byte[] data, int ret) {
        // PNG colour types 4 and 6 carry alpha; the others need a tRNS chunk
        int deltaTime = data[ret + 25] & 0xff;
        if (deltaTime != 4 && deltaTime != 6) {
            if (findChunk(data, ret + 8, 0x74524E53) == -1) {
                return false;
            }
        }
        return true;
    }
}
