package unnamed;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AnimatedSprite implements Renderable
{
// Таблица
  public static final short[] frameTable;
// First id of each character block
  private static int[] charBlockOffsets;
//
  private static Vector addition;
//
  private static Random random;
// Таблица скорости
  private static short[] speedTable;
//
  private static Hashtable cache;
//
  private static int selectedIndex;
// Language names
  private static char[][] charTable;
// Two-character language codes, stored one after another
  private static char[] char_buffer;
// char[block][row][char]
  private static char[][][] charRows;
//
  private static short[] staticData;
//
  public static short[][] frames;
//
  public static MIDlet midlet;
//
  public static int[] rectBuffer;
//
  public static short[] emptyShorts = readShorts(0, "");
//
  public static String language;
//
  public static short[] primaryData;
//
  public static short[] secondaryData;
//
  public static short[] tertiaryData;
//
  public static GameScreen world;
//
  public static int[] sharedInts;

//
  private Vector queue;
//
  public int id;
//
  public int role;
//
  public String[] texts;
//
  public int[] values;
//
  public int[] state;
//
  public String[] labels;
//
  public Object[] slots;

  static
  {
    frameTable = readShorts(13, "");
    language = "";
    selectedIndex = -1;
  }

// Map index -> значение; the high 16 bits select the block
  public static char[] lookupChars(int i)
  {
    if (i >= 0)
    {
      int block = i >>> 16;
      int index = (i & 0xffff) - charBlockOffsets[block];
      char[][] rows = charRows[block];
      if (index >= 0 && index < rows.length)
      {
        return rows[index];
      }
    }
    return null;
  }

  public static char[] getLanguageCode(int i)
  {
    if (char_buffer != null)
    {
      return new char[]{char_buffer[i * 2], char_buffer[i * 2 + 1]};
    }
    return null;
  }

  public static char[] findChars(int i)
  {
    return new char[]{"".charAt(i)};
  }

  private Image getImage()
  {
    return (Image)slots[0];
  }

  public static int randomInt(int max)
  {
    return randomInt(0, max);
  }

  public static char[] getLanguageName(int i)
  {
    return charTable[i];
  }

  public int getStepValue()
  {
    return state[30];
  }

  public int getMode()
  {
    return getProperties()[6];
  }

  public int getFlagsWord()
  {
    return getProperties()[1];
  }

  public int getOffset()
  {
    return getProperties()[5];
  }

  public int getKind()
  {
    return getProperties()[0];
  }

  public int getProgress()
  {
    return getProperties()[2];
  }

  public int getPhase()
  {
    return state[2];
  }

  public int getTimer()
  {
    return state[4];
  }

  public int getStateId()
  {
    return state[0];
  }

  public int getSubState()
  {
    return state[1];
  }

  public Object getSlot(int i)
  {
    return slots[i];
  }

// Rectangle moved to the sprite's position
  private int[] getWorldRect()
  {
    int[] rect = getRect();
    transformRect(rect, 0);
    rect[0] += GameScreen.fromFixed(state[14]);
    rect[1] += GameScreen.fromFixed(state[15]);
    return rect;
  }

  public int[] getBounds()
  {
    System.arraycopy(state, 82, rectBuffer, 0, 4);
    return rectBuffer;
  }

  public static int[] newRect()
  {
    return new int[4];
  }

  public static int getSelectedIndex()
  {
    return selectedIndex;
  }

  public int getFlagsValue()
  {
    return getProperties()[1] & 0x3fff;
  }

  public int pickBlock()
  {
    return pickIndex(getCharBlocks().length);
  }

  public static int getCenterY(int[] rect)
  {
    return rect[1] + (rect[3] >> 1);
  }

  public static int getCenterX(int[] rect)
  {
    return rect[0] + (rect[2] >> 1);
  }

  public static int getRight(int[] rect)
  {
    return rect[0] + rect[2];
  }

  public static int getBottom(int[] rect)
  {
    return rect[1] + rect[3];
  }

  public void setSlot(int i, Object o)
  {
    slots[i] = o;
  }

  public int evaluate(int i, int j)
  {
    return evaluate(i, j, 0);
  }

  public int angleToTarget(int dx, int dy)
  {
    state[59] = GameScreen.angle(world.getFocusX() - (state[14] + dx), world.getFocusY() - (state[15] + dy) + GameScreen.getFocusOffset());
    return state[59];
  }

  public void setFacing(int facing)
  {
    state[49] = state[48];
    state[48] = facing;
  }

// Maps a fixed-point angle (full turn = 25735) to one of the given number of sectors
  private static int angleToSector(int angle, int sectors)
  {
    return (angle + 25735 / sectors / 2 + 25735) % 25735 * sectors / 25735;
  }

  public static int getHeaderSize(short[] data)
  {
    return 3 + data[1] * 7;
  }

  public static int getDataOffset(short[] data)
  {
    return 3 + data[1] * 7 + data[2] * 2;
  }

// Найти символ
  public static int indexOfChars(char[] char_array)
  {
    return "".indexOf(new String(char_array));
  }

  public static int getTop(int[] rect)
  {
    return rect[1];
  }

  public static int getLeft(int[] rect)
  {
    return rect[0];
  }

  public static DataInputStream openResource(String s)
  {
    InputStream stream = ResourceLoader.openStream(s.getClass(), s);
    return new DataInputStream(stream);
  }

  public AnimatedSprite()
  {
  }

  public AnimatedSprite(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
          boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16,
          boolean flag17)
  {
  }

  public static void setSelectedIndex(int index)
  {
    selectedIndex = index;
  }

  public static boolean isAvailable(String s)
  {
    s.length();
    return false;
  }

  public static void setup(MIDlet app, String lang)
  {
    midlet = app;
    language = lang;
  }

  public AnimatedSprite(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
          boolean flag9)
  {
    this(25, 4, 0);
  }

  public AnimatedSprite(short[] data, int[] params, AnimatedSprite[] sprites)
  {
    this(data, params, sprites, false);
  }

  public AnimatedSprite(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
          boolean flag9, boolean flag10)
  {
    this(24, 15, 2);
    assignSlot(2, new int[4]);
    initialize();
  }

  public void setFrameData(byte index, short v0, short v1, short v2, short v3, short v4, short v5)
  {
    int base = index * 6;
    getFrameData()[base + 0] = v0;
    getFrameData()[base + 1] = v1;
    getFrameData()[base + 2] = v2;
    getFrameData()[base + 3] = v3;
    getFrameData()[base + 4] = v4;
    getFrameData()[base + 5] = v5;
  }

  public static HttpConnection openEntryPoint()
  {
    try
    {
      return (HttpConnection) Connector.open(midlet.getAppProperty("UNITYENTRYPOINT").trim());
    } catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

// Blends two RGB colors by the position of value between min and max
  public static int blendColor(int from, int to, int min, int value, int max)
  {
    int ratio = 256 * (value - min) / (max - min);
    int fromHigh = from >> 8 & 0xff00ff;
    int fromLow = from & 0xff00ff;
    return (fromHigh + (((to >> 8 & 0xff00ff) - fromHigh) * ratio >> 8) & 0xff00ff) << 8
            | fromLow + (((to & 0xff00ff) - fromLow) * ratio >> 8) & 0xff00ff;
  }

  public static Image loadImage(String s)
  {
    try
    {
      return ResourceLoader.loadImage(s);
    } catch (Exception e)
    {
      return null;
    }
  }

// Reads language names and their two-character codes
  public static void loadLanguages()
  {
    try
    {
      DataInputStream stream = openResource("/langs.utf8");
      try
      {
        short length = stream.readShort();
        charTable = new char[length / 2][];
        char_buffer = new char[length];
        for (int i = 0; i < charTable.length; i++)
        {
          charTable[i] = stream.readUTF().toCharArray();
          System.arraycopy(stream.readUTF().toCharArray(), 0, char_buffer, i * 2, 2);
        }
      } finally
      {
        stream.close();
      }
    } catch (Exception e)
    {
    }
  }

  private void enqueue(Object o)
  {
    synchronized (queue)
    {
      queue.addElement(o);
    }
  }

  public int[] readFrameRect(int[] rect, int index, int part)
  {
    if (readFrameRect(rect, index, part, 0) >= 0)
    {
      return rect;
    }
    return null;
  }

  public int measureText(char[] text, int start, int length)
  {
    return renderText(null, text, start, length, 0, 0, 0);
  }

  public static boolean hasFlags(int mask, int value)
  {
    if ((mask & value) == mask)
    {
      return true;
    }
    return false;
  }

  public static boolean intersects(int[] first, int[] second)
  {
    if (first[0] <= second[0] + second[2] && first[0] + first[2] >= second[0] && first[1] <= second[1] + second[3] && first[1] + first[3] >= second[1]
            && first[2] > 0 && first[3] > 0 && second[2] > 0 && second[3] > 0)
    {
      return true;
    }
    return false;
  }

  public AnimatedSprite(int size)
  {
    slots = new Object[size];
  }

  public int measureText(char[] text)
  {
    return renderText(null, text, 0, text.length, 0, 0, 0);
  }

  public boolean isActive()
  {
    if (state[12] != 0)
    {
      return true;
    }
    return false;
  }

// Counts the delay down and restarts it from state[7] when it runs out
  public boolean tickDelay()
  {
    state[8]--;
    if (state[8] <= 0)
    {
      state[8] = state[7];
      return true;
    }
    return false;
  }

  public boolean isValid()
  {
    if (state[0] < 0)
    {
      return false;
    }
    return true;
  }

  public boolean isInteractive()
  {
    if (getStateId() == 18)
    {
      return false;
    }
    return true;
  }

  private boolean isWaiting()
  {
    if (state[0] != 7)
    {
      return false;
    }
    return true;
  }

  public static boolean rollChance(int i)
  {
    if (randomInt(0, 9) >= i)
    {
      return false;
    }
    return true;
  }

  public static int getLanguageCount()
  {
    if (charTable != null)
    {
      return charTable.length;
    }
    return 1;
  }

  public short getFrameValue(int row, int column)
  {
    short[] data = (short[]) getSlot(2);
    int index = row * 6 + column;
    if (index < data.length)
    {
      return data[index];
    }
    return 0;
  }

  public static void setup(MIDlet app)
  {
    midlet = app;
    language = midlet.getAppProperty("UNITYLANGUAGE");
    if (language != null)
    {
      language = language.trim();
      return;
    }
    language = "";
  }

  public static void closeAll(DataInputStream input, DataOutputStream output, HttpConnection connection)
  {
    if (output != null)
    {
      try
      {
        output.close();
      } catch (IOException e)
      {
      }
    }
    if (input != null)
    {
      try
      {
        input.close();
      } catch (IOException e)
      {
      }
    }
    if (connection != null)
    {
      try
      {
        connection.close();
        return;
      } catch (IOException e)
      {
        return;
      }
    }
  }

// Opens the response body and skips its header
  public static DataInputStream openResponse(HttpConnection connection)
  {
    try
    {
      int responseCode;
      try
      {
        responseCode = connection.getResponseCode();
      } catch (IOException e)
      {
        responseCode = 0;
      }
      if (responseCode == 200)
      {
        DataInputStream stream = connection.openDataInputStream();
        stream.readLong();
        stream.readInt();
        stream.readUTF();
        stream.readInt();
        return stream;
      }
      return null;
    } catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public static int flagToIndex(int i)
  {
    switch (i)
    {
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

// Reads a value of the given encoding: 0 ubyte, 1 ushort, 2 byte, 3 short, 4 int
  public static int readValue(DataInputStream stream, int type) throws IOException
  {
    switch (type)
    {
      case 0:
        return stream.readUnsignedByte();
      case 1:
        return stream.readUnsignedShort();
      case 2:
        return stream.readByte();
      case 3:
        return stream.readShort();
      case 4:
        return stream.readInt();
      default:
        return 0;
    }
  }

  public int getTextOffset(char[] text)
  {
    int[] props = getProperties();
    Object primary = getSlot(4);
    Object secondary = getSlot(5);
    int index;
    if (primary != text)
    {
      if (secondary != text)
      {
        return -3;
      }
      index = 4;
    } else
    {
      index = 3;
    }
    return props[index];
  }

  // Установить состояние
  public boolean setFlagBit(int i, boolean flag)
  {
    if (i >= 32)
    {
      i -= 32;
      if (!flag)
      {
        if ((state[32] & 1 << i) == 0)
        {
          state[32] |= 1 << i;
          return true;
        } else
        {
          return false;
        }
      } else
      {
        state[32] &= ~(1 << i);
        return false;
      }
    }
    if (!flag)
    {
      if ((state[31] & 1 << i) == 0)
      {
        state[31] |= 1 << i;
        return true;
      } else
      {
        return false;
      }
    } else
    {
      state[31] &= ~(1 << i);
      return false;
    }
  }

  public boolean applyAction(boolean flag, boolean flag1, int kind, int ticks)
  {
    final boolean b1 = state[68] == 2;
    if (tickAnimation(flag, b1, ticks))
    {
      return true;
    }

    if ((state[68] != 1) && (state[68] == 2 || state[68] == kind))
    {
      state[28] = GameScreen.scaleToScreen(GameScreen.toFixed(state[74]));
      if (state[71] == 12867)
      {
        state[28] *= -1;
      }
      if (flag1)
      {
        state[16] = 0;
      }
    }
    return false;
  }

  public void setMotion(int first, int second, int third, int fourth)
  {
    state[77] = first;
    state[78] = second;
    state[79] = GameScreen.scaleToScreen(third);
    state[80] = fourth;
  }

  public void pushMovement(int movement, int speed)
  {
    state[37] = state[36];
    state[36] = movement;
    state[38] = GameScreen.scaleSpeed(speed);
  }

  private void syncOffsets()
  {
    state[89] = state[92];
    state[90] = state[93];
    state[91] = state[94];
  }

  public void resetProgress()
  {
    int[] props = getProperties();
    props[2] = 0;
    props[7] = 0;
  }

  public char[][] getLines()
  {
    return (char[][]) getSlot(6);
  }

  public short[] getShortData()
  {
    return (short[]) getSlot(0);
  }

  public short[] getFrameData()
  {
    return (short[]) getSlot(1);
  }

  public char[][][] getCharBlocks()
  {
    return (char[][][]) getSlot(1);
  }

  public int[] getProperties()
  {
    return (int[]) getSlot(0);
  }

  public int[] getParams()
  {
    return (int[]) getSlot(3);
  }

  public int[] getRect()
  {
    return (int[]) getSlot(2);
  }

  public char[] getPrimaryText()
  {
    return (char[]) getSlot(4);
  }

  public char[] getSecondaryText()
  {
    return (char[]) getSlot(5);
  }

  public AnimatedSprite getTemplate()
  {
    return (AnimatedSprite) getSlot(1);
  }

  public void setAnimation(int animation)
  {
    setAnimation(animation, 0, 0, true);
  }

  public AnimatedSprite(boolean flag)
  {
    this(0, 0, 0, false);
  }

  public void setMode(int i)
  {
    getProperties()[6] = i;
  }

  public void setOffset(int i)
  {
    getProperties()[5] = i;
  }

  public void setFlagsWord(int i)
  {
    getProperties()[1] = i;
  }

  public void setSubState(int i)
  {
    state[1] = i;
  }

  public void setUserData(Object o)
  {
    setSlot(7, o);
  }

  public void setLines(char[][] lines)
  {
    setSlot(6, lines);
  }

  public void setPrimaryText(char[] text, int offset)
  {
    getProperties()[3] = offset;
    setSlot(4, text);
  }

  public void setSecondaryText(char[] text, int offset)
  {
    getProperties()[4] = offset;
    setSlot(5, text);
  }

  public void assignSlot(int i, Object o)
  {
    setSlot(i, o);
  }

  public AnimatedSprite(byte[] data)
  {
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false);
    Image image = Image.createImage(data, 0, data.length);
    slots = new Object[1];
    setSlot(0, image);
  }

  public AnimatedSprite(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
          boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14)
  {
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false);
  }

  public AnimatedSprite(AnimatedSprite source, int i, boolean flag)
  {
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false);
    initFrom(source, i, flag, 0, 0, null);
  }

  public AnimatedSprite(int template, int width, int height)
  {
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    initFrom(world.templates[template], 0, true, 7 + width, 2 + height, null);
  }

  private void applyTemplate(int animation, boolean flag)
  {
    int templateIndex = getAttribute(3);
    setSlot(1, world.templates[templateIndex]);
    int variant;
    if (flag)
    {
      variant = 1;
    } else
    {
      variant = 0;
    }
    setAnimation(animation, variant, 0, true);
  }

// Faces one way for angles between a quarter and three quarters of a turn, the other way otherwise
  public void setFacingFromAngle(int angle)
  {
    int facing;
    if (angle >= 6433 && angle <= 19299)
    {
      facing = 0;
    } else
    {
      facing = 1;
    }
    setFacing(facing);
  }

  public void dispose()
  {
    state = null;
    if (slots != null)
    {
      for (int i = 0; i < slots.length; i++)
      {
        slots[i] = null;
      }
    }
    slots = null;
  }

  public static void clearRect(int[] rect)
  {
    for (int i = 0; i < 4; i++)
    {
      rect[i] = 0;
    }
  }

  public static void releaseCharBlock(int i)
  {
    if (charRows != null && charRows[i] != null)
    {
      charRows[i] = null;
    }
  }

  public static int randomInt(int i, int j)
  {
    if (random == null)
    {
      random = new Random(0L);
    }
    if (j + 1 - i != 0)
    {
      return (random.nextInt() & 0xffffff) % (j + 1 - i) + i;
    }
    return i;
  }

  public static void resetCache()
  {
    if (cache == null)
    {
      cache = new Hashtable();
    } else
    {
      cache.clear();
    }
    GameScreen.runGarbageCollection();
  }

  public static void initSpeeds()
  {
    speedTable = readShorts(205, "");
  }
}
