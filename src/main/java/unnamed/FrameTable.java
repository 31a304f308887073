/*
 * Reads a table of entries, each with an id, name, size and path, from a stream it always closes.
 * read returns the count, or -1 when reading fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FrameTable
{
    public final int read(DataInputStream in)
    {
        try
        {
            in.readUTF();
            in.readInt();
            version = in.readInt();
            in.readInt();
            int tmp = in.readInt();
            // Arrays grow only for a larger count, so they may be longer than count; loops must
            // stop at count.
            if(tmp > count)
            {
                ids = new int[tmp];
                names = new String[tmp];
                sizes = new int[tmp];
                paths = new String[tmp];
            }
            count = tmp;
            
            for(int idx = 0; idx < count; idx++)
            {
                ids[idx] = in.readInt();
                names[idx] = in.readUTF();
                sizes[idx] = in.readInt();
                // Cleared first so that a failed readUTF leaves null here rather than an earlier
                // read's path.
                paths[idx] = null;
                paths[idx] = in.readUTF();
            }
        }
        catch(IOException ioexception)
        {
            return -1;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(IOException ioexception) { }
        }
        return count;
    }

    
    public FrameTable()
    {
    }

    public int count;
    public int ids[];
    public String names[];
    public int sizes[];
    public String paths[];
    public int version;
}
