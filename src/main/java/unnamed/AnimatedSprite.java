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
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AnimatedSprite implements TaskListener {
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
//
  public static short[] emptyShorts = readShorts(0, AnimatedSprite.SHORT_TABLES);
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
    frameTable = readShorts(13, AnimatedSprite.SHORT_TABLES);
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
    return new char[]{CHAR_TABLE.charAt(i)};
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
    transform(rect, 0);
    rect[0] += GameScreen.fixedToInt(state[14]);
    rect[1] += GameScreen.fixedToInt(state[15]);
    return rect;
  }

  public int[] getBounds()
  {
    System.arraycopy(state, 82, counters, 0, 4);
    return counters;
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
    return rowStart(getCharBlocks().length);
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
    return tileAt(i, j, 0);
  }

  public int angleToTarget(int dx, int dy)
  {
    state[59] = GameScreen.fixedAngle(world.getX2() - (state[14] + dx), world.getX1() - (state[15] + dy) + GameScreen.getNeutralOffset());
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
    return CHAR_TABLE.indexOf(new String(char_array));
  }

  public static int getTop(int[] rect)
  {
    return rect[1];
  }

  public static int getLeft(int[] rect)
  {
    return rect[0];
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
    resetState();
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
    synchronized (items)
    {
      items.addElement(o);
    }
  }

  public int[] readFrameRect(int[] rect, int index, int part)
  {
    if (findCell(rect, index, part, 0) >= 0)
    {
      return rect;
    }
    return null;
  }

  public int measureText(char[] text, int start, int length)
  {
    return drawTextInternal(null, text, start, length, 0, 0, 0);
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
    return drawTextInternal(null, text, 0, text.length, 0, 0, 0);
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
      state[28] = GameScreen.toTwelfths(GameScreen.intToFixed(state[74]));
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
    state[79] = GameScreen.toTwelfths(third);
    state[80] = fourth;
  }

  public void pushMovement(int movement, int speed)
  {
    state[37] = state[36];
    state[36] = movement;
    state[38] = GameScreen.echoValue(speed);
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
    setMotion(animation, 0, 0, true);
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
    init(source, i, flag, 0, 0, null);
  }

  public AnimatedSprite(int template, int width, int height)
  {
    this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    init(world.stagePacks[template], 0, true, 7 + width, 2 + height, null);
  }

  private void applyTemplate(int animation, boolean flag)
  {
    int templateIndex = getTableValue(3);
    setSlot(1, world.stagePacks[templateIndex]);
    int variant;
    if (flag)
    {
      variant = 1;
    } else
    {
      variant = 0;
    }
    setMotion(animation, variant, 0, true);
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
    GameScreen.collectGarbage();
  }

  public static void initSpeeds()
  {
    speedTable = readShorts(205, AnimatedSprite.SHORT_TABLES);
  }
    public static short[] moveTable;
    public static short[] palette;
    private static short[] shortBuf;
    public static short[] extents;
    public static int[] flags;
    public static int[] counters;
    private Vector items;
    public int frameCounter;

    public static void loadShortData() {
        shortBuf = readShorts(196, AnimatedSprite.SHORT_TABLES);
    }

    public static void initTables() {
        moveTable = readShorts(148, AnimatedSprite.SHORT_TABLES);
        palette = readShorts(138, AnimatedSprite.SHORT_TABLES);
        extents = readShorts(148, AnimatedSprite.SHORT_TABLES);
        flags = new int[4];
        counters = new int[4];
        frames = new short[][] {
                readShorts(177, AnimatedSprite.SHORT_TABLES),
                readShorts(158, AnimatedSprite.SHORT_TABLES)
        };
    }

    public void onLoadFailed(int value) {
        enqueue(new Object[]{new Integer(4), new Integer(value)});
    }

    public void onScoreSubmitFailed(int value) {
        enqueue(new Object[]{new Integer(2), new Integer(value)});
    }

    public void onRecommendFailed(int value) {
        enqueue(new Object[]{new Integer(10), new Integer(value)});
    }

    public void onLookupFailed(int value) {
        enqueue(new Object[]{new Integer(8), new Integer(value)});
    }

    public void onNickname(String text) {
        enqueue(new Object[]{new Integer(13), text});
    }

    public void onRecommendList(int id, String[] lines) {
        enqueue(new Object[]{new Integer(9), new Integer(id), lines});
    }

    public void onNicknameReady(int id, String label) {
        enqueue(new Object[]{new Integer(5), new Integer(id), label});
    }

    public void onNicknameFailed(int first, int second) {
        enqueue(new Object[]{new Integer(6), new Integer(first), new Integer(second)});
    }

    public void onLookupOk(int first, int second) {
        enqueue(new Object[]{new Integer(7), new Integer(first), new Integer(second)});
    }

    public void onAccountOk(int first, int second, String text) {
        enqueue(new Object[]{new Integer(1), new Integer(first), new Integer(second), text});
    }

    public void onScoreSubmitOk(int first, int second, String text) {
        enqueue(new Object[]{new Integer(0), new Integer(first), new Integer(second), text});
    }

    public void onTextPairOk(int id, String first, String second) {
        enqueue(new Object[]{new Integer(11), new Integer(id), first, second});
    }

    public void onTextPairFail(int id, String text, int value) {
        enqueue(new Object[]{new Integer(12), new Integer(id), text, new Integer(value)});
    }

    public void onDataLoaded(int id, AnimatedSprite sprite, String text, int value) {
        enqueue(new Object[]{new Integer(3), new Integer(id), sprite, text, new Integer(value)});
    }

    public void paint(Graphics graphics, int x, int y, int anchor) {
        this.getTemplate().drawFrame(graphics, this.getSubState(), -1, x, y, anchor);
    }

    public void drawChars(Graphics graphics, char[] text, int offset, int length, int x, int y, int anchor) {
        this.drawTextInternal(graphics, text, offset, length, x, y, anchor);
    }

    public int drawText(Graphics graphics, char[] text, int x, int y, int anchor) {
        return this.drawTextInternal(graphics, text, 0, text.length, x, y, anchor);
    }

    public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        char[] chars = text.toCharArray();
        this.drawChars(graphics, chars, 0, chars.length, x, y, anchor);
    }

    public void setGlyphs(int index, char[][] glyphs, int value) {
        ((char[][][])this.getSlot(1))[index] = glyphs;
        ((int[])this.getSlot(2))[index] = value;
    }

    public void setValue(int index, int value) {
        ((int[])this.getSlot(3))[index] = value;
    }

    public int getSlotInt(int index) {
        return ((int[])this.getSlot(2))[index];
    }

    public int getCurrentSlot() {
        return ((int[])this.getSlot(2))[this.getProgress()];
    }

    public int getFirstValue() {
        return ((int[])((Object[])this.slots[0])[0])[0];
    }

    public void setChildren(AnimatedSprite[] children) {
        ((Object[])this.slots[0])[6] = children;
    }

    public int getTableValue(int index) {
        return frameTable[this.state[0] * 4 + index];
    }

    public int getShortAt(int index) {
        short[] data = this.getShortData();
        return data[getHeaderSize(data) + index * 2 + 1];
    }

    public void dispatch(TaskListener target) {
        int op = -1;
        Object[] args = null;

        do {
            switch(op) {
                case 0:
                    target.onScoreSubmitOk(((Integer)args[1]).intValue(), ((Integer)args[2]).intValue(), (String)args[3]);
                    break;
                case 1:
                    target.onAccountOk(((Integer)args[1]).intValue(), ((Integer)args[2]).intValue(), (String)args[3]);
                    break;
                case 2:
                    target.onScoreSubmitFailed((Integer)args[1]);
                    break;
                case 3:
                    target.onDataLoaded(((Integer)args[1]).intValue(), (AnimatedSprite)args[2], (String)args[3], ((Integer)args[4]).intValue());
                    break;
                case 4:
                    target.onLoadFailed((Integer)args[1]);
                    break;
                case 5:
                    target.onNicknameReady(((Integer)args[1]).intValue(), (String)args[2]);
                    break;
                case 6:
                    target.onNicknameFailed((Integer)args[1], (Integer)args[2]);
                    break;
                case 7:
                    target.onLookupOk((Integer)args[1], (Integer)args[2]);
                    break;
                case 8:
                    target.onLookupFailed((Integer)args[1]);
                    break;
                case 9:
                    target.onRecommendList(((Integer)args[1]).intValue(), (String[])args[2]);
                    break;
                case 10:
                    target.onRecommendFailed((Integer)args[1]);
                    break;
                case 11:
                    target.onTextPairOk(((Integer)args[1]).intValue(), (String)args[2], (String)args[3]);
                    break;
                case 12:
                    target.onTextPairFail(((Integer)args[1]).intValue(), (String)args[2], ((Integer)args[3]).intValue());
                    break;
                case 13:
                    target.onNickname((String)args[1]);
            }

            Vector queue = this.items;
            synchronized(queue) {
                if (this.items.size() > 0) {
                    args = (Object[])this.items.elementAt(0);
                    this.items.removeElementAt(0);
                    op = ((Integer)args[0]).intValue();
                } else {
                    op = -1;
                }
            }
        } while(op != -1);

    }

    private int drawTextInternal(Graphics graphics, char[] text, int offset, int length, int x, int y, int anchor) {
        boolean underline = (anchor & '\u0080') != 0;
        boolean shadow = (anchor & 256) != 0;
        boolean strikeThrough = (anchor & 512) != 0;
        Object[] font = (Object[])this.slots[0];
        int[] metrics = (int[])font[0];
        int spacing = metrics[2]; // glyph spacing
        int spaceWidth = metrics[3]; // space width
        String charset = (String)font[1]; // charset
        short[] positions = (short[])font[2]; // char positions
        Image image = (Image)font[4]; // font image
        int imageWidth = image.getWidth();
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        int width = 0;
        int lineHeight = 0;
        anchor &= -897;
        if (graphics != null) {
            clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            clipWidth = graphics.getClipWidth();
            clipHeight = graphics.getClipHeight();
            lineHeight = metrics[0];
            switch(anchor & 114) {
            case 2:
                y -= lineHeight / 2;
                break;
            case 32:
                y -= lineHeight;
                break;
            case 64:
                y -= ((int[])((Object[])this.slots[0])[0])[1];
            }

            int factor = 2;
            switch(anchor & 13) {
            case 1:
                factor = 1;
            case 8:
                x -= factor * this.drawTextInternal((Graphics)null, text, offset, length, x, y, anchor) / 2;
            }
        }

        int end = offset + length;
        AnimatedSprite current = this;

        for(; offset < end; ++offset) {
            int glyph;
            if (text[offset] == 126) {
                // '~' followed by a digit switches to a linked font, or back to this one
                if (offset + 1 < end) {
                    glyph = text[offset + 1] - 49;
                    if (glyph >= 0) {
                        AnimatedSprite[] children = (AnimatedSprite[])((Object[])this.slots[0])[6];
                        if (children != null && glyph < children.length) {
                            if (current == children[glyph]) {
                                current = this;
                            } else {
                                current = children[glyph];
                            }
                        } else {
                            current = this;
                        }
                    } else {
                        current = this;
                    }

                    font = (Object[])current.slots[0];
                    metrics = (int[])font[0];
                    spacing = metrics[2];
                    spaceWidth = metrics[3];
                    charset = (String)font[1];
                    positions = (short[])font[2];
                    image = (Image)font[4];
                    ++offset;
                    imageWidth = image.getWidth();
                }
            } else {
                glyph = charset.indexOf(text[offset], 0);
                int glyphWidth;
                if (glyph >= 0) {
                    int glyphEnd = positions[glyph + 1];
                    if (glyphEnd % imageWidth == 0) {
                        glyphEnd -= ((short[])font[5])[(glyphEnd - 1) / imageWidth];
                    }

                    glyphWidth = glyphEnd - positions[glyph] & '\uffff';
                    if (graphics != null) {
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        int drawX = x + width;
                        graphics.clipRect(drawX, y, glyphWidth, lineHeight);
                        int imageX = drawX - positions[glyph] % imageWidth;
                        graphics.drawImage(image, imageX, y - positions[glyph] / imageWidth * lineHeight, 20);
                    }
                } else {
                    glyphWidth = spaceWidth;
                }

                width += glyphWidth + spacing;
            }
        }

        if (length > 0) {
            width -= spacing;
        }

        if (graphics != null) {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            if (underline) {
                int color = graphics.getColor();
                if (shadow) {
                    graphics.setColor(color ^ 16777215);
                    graphics.fillRect(x + 1, y + lineHeight + 1, width, 1);
                    graphics.setColor(color);
                }

                graphics.fillRect(x, y + lineHeight, width, 1);
            }

            if (strikeThrough) {
                int strikeY = y + lineHeight / 2;
                graphics.fillRect(x - 2, strikeY, width + 4, 1);
            }
        }

        return width;
    }

    public static boolean isValidKey(int key) {
        return key == 2 || key == 4 || key == 1 || key == 0 || key == 3 || key == 5 || key == 6 || key == 7 || key == 8 || key == 9 || key == 10 || key == 11 || key == 12 || key == 13 || key == 14;
    }

    public void notifyChild(AnimatedSprite child, int value) {
        this.getWorldPos();
        if (this.state[27] == 1 || this.state[27] == 8 || this.state[27] == 10 || this.state[27] == 11 || this.state[27] == 12) {
            AnimatedSprite other = child;
            if (other.checkHit(flags, value, false)) {
                this.takeDamage(other.getStepValue(), 100);
            }
        }

    }

    public void reset() {
        if (this.state[61] != 1) {
            this.state[61] = 1;
            this.state[62] = 0;
            switch(this.getStateId()) {
            case 0:
                AnimatedSprite first = (AnimatedSprite)this;
                first.state[16] = first.state[41];
                first.state[17] = first.state[16];
                first.setAction(first.state[87] == 1 ? 15 : 1, 0, 0);
                break;
            case 5:
                AnimatedSprite fifth = (AnimatedSprite)this;
                fifth.state[16] = fifth.state[41];
                fifth.state[17] = fifth.state[16];
                fifth.setAction(1, 0, 0);
                break;
            case 6:
            case 7:
                AnimatedSprite sprite = (AnimatedSprite)this;
                sprite.state[16] = sprite.state[41];
                sprite.state[17] = sprite.state[16];
                sprite.setAction(18, 0, 0);
                break;
            case 13:
                AnimatedSprite thirteenth = (AnimatedSprite)this;
                thirteenth.state[16] = thirteenth.state[41];
                thirteenth.state[17] = thirteenth.state[16];
            }
        }

    }

    public AnimatedSprite(boolean ignoredFirst, boolean ignoredSecond, boolean ignoredThird, boolean ignoredFourth) {
        this(14, 5, 0, false, false);
        this.state[87] = 1;
        this.state[24] = 0;
        this.state[60] = 0;
        this.state[19] = 0;
        this.state[88] = 0;
        this.state[91] = world.getX2() + (this.state[91] - world.getX2() / 3);
        this.setAction(this.state[87] == 1 ? 0 : 1, 1, 0);
    }

    private static Vector entries;

    private static int counter;

    /**
     * An `n` of 0 sets `state[87]` to 4096 and starts action 0, and an `n` of 1 sets -8192 and
     * starts action 2. Any other value returns before `setAction`, leaving the state as
     * `initState` left it.
     */
    public AnimatedSprite(int n, boolean bl) {
        this(12, 10, 1, false, false);
        this.state[24] = 0;
        this.state[60] = 0;
        this.state[19] = 0;
        this.state[88] = 0;
        this.syncOffsets();
        switch (n) {
            case 0: {
                this.state[87] = 4096;
                n = 0;
                break;
            }
            case 1: {
                this.state[87] = -8192;
                n = 2;
                break;
            }
            default: {
                return;
            }
        }
        this.setAction(n, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5) {
        this(10, 7, 3, false, false);
        this.state[24] = 1;
        this.state[60] = 0;
        // `getRunSpeed` also writes the facing flag `state[48]` before its table entry is used as
        // the action id.
        this.setAction(this.getRunSpeed(), 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7) {
        this(9, 7, 3, false, false);
        this.state[24] = 1;
        this.state[60] = 0;
        this.setAction(this.getJumpSpeed(), 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6) {
        this(11, 0, 0, false, false);
        this.state[24] = 1;
        this.state[60] = 0;
        this.setAction(0, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13) {
        this(8, 0, 0, false, false);
        this.state[24] = 0;
        this.state[19] = 0;
        this.setAction(0, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12) {
        this(13, 0, 0, false, false);
        this.state[24] = 0;
        this.state[19] = 1;
        this.state[60] = 0;
        this.setAction(0, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2) {
        this(0, 0, 0, false);
        this.state[24] = 0;
        // Stores the spawn count reported by the world at creation time and starts action 20
        // looping.
        this.state[52] = world.getTableB(0);
        this.state[18] = 1;
        this.setAction(20, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3) {
        this(5, 0, 0, false);
        this.state[24] = 0;
        this.setAction(5, 1, 0);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14) {
        this(3, 0, 0, false);
        this.state[24] = 0;
        this.setAction(0, 1, 0);
    }

    /**
     * Passes `n2 + 1` to the five-argument constructor, then starts action 3 looping.
     */
    public AnimatedSprite(int n, int n2, int n3, boolean bl) {
        this(n, n2 + 1, n3 + 0, false, false);
        this.state[87] = 0;
        this.state[24] = 0;
        this.setAction(3, 1, 0);
    }

    /**
     * Deactivates the object (`state[0] = -1`) and zeroes its position, velocity, timer and flag
     * fields. It sets `state[30]` to 256, clears the four entries of the array returned by
     * `getAttackRect`, and switches slot 1 to sprite sheet 24.
     */
    private void resetState() {
        this.state[0] = -1;
        this.state[20] = 0;
        this.state[21] = 0;
        this.state[34] = GameScreen.echoValue(32);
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
        this.getRect()[0] = 0;
        this.getRect()[1] = 0;
        this.getRect()[2] = 0;
        this.getRect()[3] = 0;
        this.setSlot(1, world.stagePacks[24]);
    }

    /**
     * Deactivates the object, clears position, both velocities and the delay counter `state[21]`,
     * and switches slot 1 to sprite sheet 25. Fields such as `state[26]` and `state[30]` keep
     * their values.
     */
    private void startDying() {
        this.state[0] = -1;
        this.state[23] = 0;
        this.state[22] = 0;
        this.state[14] = 0;
        this.state[15] = 0;
        this.state[20] = 0;
        this.state[16] = 0;
        this.state[21] = 0;
        this.setSlot(1, world.stagePacks[25]);
    }

    /**
     * Sets phase 0 and switches slot 1 to sprite sheet 0.
     */
    public void startIdle() {
        this.state[0] = 0;
        this.setSlot(1, world.stagePacks[0]);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8) {
        this(21, 9, 0);
        this.state[0] = -1;
        this.state[19] = 1;
        this.setSlot(1, world.stagePacks[21]);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9) {
        this(26, 3, 0);
        this.state[0] = -1;
    }

    public AnimatedSprite(int n, int n2, int n3, boolean bl, boolean bl2) {
        // Offsets `n2` by 67 and `n3` by 1 before passing them on, then marks `state[77]`,
        // `state[56]` and `state[43]` as -1.
        this(n, n2 + 67, n3 + 3 - 2);
        this.state[77] = -1;
        this.state[19] = 1;
        this.state[24] = 0;
        this.state[40] = 0;
        this.state[41] = GameScreen.scaleToFixed(-16);
        this.state[60] = 1;
        this.state[56] = -1;
        this.state[43] = -1;
    }

    public AnimatedSprite(int n, boolean bl, boolean bl2, boolean bl3) {
        // Replaces the state array with a fresh 12-entry one. Slot 1 gets six shorts per record,
        // with at least one record: `n` of 0 gives 6 shorts and `n` of 4 gives 24.
        this(2);
        this.state = new int[12];
        int n2 = n;
        if (n < 1) {
            n2 = 1;
        }
        this.setSlot(1, new short[n2 * 6]);
        this.state[10] = 1;
    }

    public AnimatedSprite(int n, boolean bl, boolean bl2) {
        this(1);
        // Each entry is an `Object[]` whose element 3 is an `int[]` of ids. The first entry
        // listing `n` becomes slot 0, so duplicates resolve to the earliest entry, and slot 0 is
        // null when nothing matches.
        int n2 = entries.size();
        int n3 = 0;
        while (n3 < n2) {
            Object[] arrobject = (Object[])entries.elementAt(n3);
            int[] arrn = (int[])arrobject[3];
            for (int i = 0; i < arrn.length; ++i) {
                if (arrn[i] != n) continue;
                this.setSlot(0, (Object)arrobject);
                return;
            }
            ++n3;
        }
        this.setSlot(0, (Object)null);
    }

    private void clearAction() {
        // Only phases of 1 or more reset the world's `endY` before deactivating.
        if (this.state[0] >= 1) {
            world.activeEnemy = -1;
        }
        this.state[0] = -1;
    }

    // Decodes a packed reference of the form "?<digit><index>[?<offset>]"; -1 for a plain path.
    private static int parseRef(String string) {
        // Worked example: for "?312?5" the digit is 3, the last '?' is at index 4 and the base is
        // 12. Adding the offset 5 gives 17, so the result is `3 | 17 << 16`. Without digits after
        // the last '?', the base alone is used. A second '?' must follow the digit, otherwise the
        // substring call throws.
        if (string.charAt(0) == '?') {
            int n = string.charAt(1) - 48;
            int n2 = string.lastIndexOf(63);
            int n3 = Integer.parseInt(string.substring(2, n2));
            int n4 = n3;
            if (n2 + 1 < string.length()) {
                n4 = n3 + Integer.parseInt(string.substring(n2 + 1));
            }
            return n | n4 << 16;
        }
        return -1;
    }

    /**
     * Returns the number of rows in all layers before layer `n`. With layer lengths 3, 5 and 2,
     * `rowStart(2)` is 8. `n` may not exceed the layer count.
     */
    private int rowStart(int n) {
        char[][][] arrarrc = this.getCharBlocks();
        int n2 = 0;
        int n3 = 0;
        while (n3 < n) {
            n2 += arrarrc[n3].length;
            ++n3;
        }
        return n2;
    }

    /**
     * The char at `n` is the count, and the following count chars are cast one by one to shorts.
     * For example, the chars 2, 7, 9 yield {7, 9}.
     */
    public static short[] readShorts(int n, String string) {
        char c = string.charAt(n);
        short[] arrs = new short[c];
        ++n;
        for (int i = 0; i < c; ++i) {
            int n2 = n + 1;
            arrs[i] = (short)string.charAt(n);
            n = n2;
        }
        return arrs;
    }

    public int tileAt(int n, int n2, int n3) {
        short[] arrs = this.getShortData();
        // `tableStart` locates an offset table with two shorts per action. The offset found there
        // points at that action's frame records of three shorts each, from which field `n3` of
        // frame `n2` is read; `advanceFrames` reads field 1 as a duration.
        return (int)arrs[(int)arrs[AnimatedSprite.getHeaderSize(arrs) + n * 2 + 0] + n2 * 3 + n3];
    }

    public AnimatedSprite(short[] arrs, int[] arrn, AnimatedSprite[] arranimatedSprite, boolean bl) {
        this(3);
        this.setSlot(0, arrs);
        this.setSlot(1, arrn);
        this.setSlot(2, arranimatedSprite);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16, boolean bl17) {
        this(8);
        this.setSlot(0, (Object)new int[10]);
    }

    public AnimatedSprite(boolean bl, boolean bl2, boolean bl3, boolean bl4, boolean bl5, boolean bl6, boolean bl7, boolean bl8, boolean bl9, boolean bl10, boolean bl11, boolean bl12, boolean bl13, boolean bl14, boolean bl15, boolean bl16) {
        // Only the item list is created, so `state` and `slots` stay null in objects built this
        // way.
        this.items = new Vector();
    }

    /**
     * Slot 1 holds `n` empty layers, slot 2 holds `n` zeroed ints, and slot 3 holds `n` entries
     * preset to -1.
     */
    public void allocateLayers(int n) {
        this.setSlot(1, (Object)new char[n][0][0]);
        this.setSlot(2, (Object)new int[n]);
        int[] arrn = new int[n];
        for (int i = 0; i < n; ++i) {
            arrn[i] = -1;
        }
        this.setSlot(3, (Object)arrn);
    }

    public int[] getFrameRect(int n, int[] arrn) {
        if (arrn == null) {
            arrn = new int[4];
        }
        short[] arrs = this.getShortData();
        // `arrs[1]` is the frame count, and frame records of seven shorts start at index 3, so
        // frame 2 begins at index 17. An out-of-range frame returns a new zero rectangle and
        // leaves the caller's array untouched.
        if (n < 0 || n >= arrs[1]) {
            return new int[]{0, 0, 0, 0};
        }
        int n2 = 3 + n * 7;
        arrn[0] = (int)arrs[n2 + 0];
        arrn[1] = (int)arrs[n2 + 1];
        arrn[2] = (int)arrs[n2 + 2];
        arrn[3] = (int)arrs[n2 + 3];
        return arrn;
    }

    public static DataInputStream openResource(String string) {
        // A plain path is read directly, while a packed reference is read from a chunk copied into
        // memory.
        int n = AnimatedSprite.parseRef(string);
        if (n == -1) {
            return AnimatedSprite.openStream(string);
        }
        byte[] arrby = AnimatedSprite.loadPakChunk(n);
        return new DataInputStream(new ByteArrayInputStream(arrby));
    }

    public void setBounds(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9) {
        // The value 255 is special: it stores 1275 in `state[7]` and the integer half, 637, in
        // `state[8]`. Any other value is stored in both.
        int n10 = n7 == 255 ? 1 : 0;
        this.state[0] = 0;
        this.state[1] = n;
        this.state[2] = n2;
        this.state[3] = n3;
        this.state[4] = n4;
        // `state[5]` is `state[2]` plus `n5 * 4` converted to fixed point.
        this.state[5] = this.state[2] + GameScreen.intToFixed(n5 * 4);
        this.state[6] = n6;
        int[] arrn = this.state;
        int n11 = n10 != 0 ? 1275 : n7;
        arrn[7] = n11;
        arrn = this.state;
        int n12 = n10 != 0 ? this.state[7] / 2 : this.state[7];
        arrn[8] = n12;
        this.state[9] = n8;
        this.state[10] = 1;
        this.state[11] = n9;
    }

    public static Image loadImage(String string) {
        // Chooses the image source the same way `openResource` does, decoding packed chunk bytes
        // with `Image.createImage`.
        int n = AnimatedSprite.parseRef(string);
        if (n == -1) {
            return AnimatedSprite.loadRawImage(string);
        }
        byte[] arrby = AnimatedSprite.loadPakChunk(n);
        return Image.createImage(arrby, 0, arrby.length);
    }

    public int direction(int n) {
        // Loads the current frame rectangle, unmirrored, into the world's shared `anchorPoints`.
        // `n == 1` returns the right edge, and any other value returns the negated left x.
        this.transform(world.bounds, 0);
        if (n == 1) {
            return AnimatedSprite.getRight(world.bounds);
        }
        return -world.bounds[0];
    }

    /**
     * The rectangle belongs to the current frame of the current animation. Mode 2 mirrors it by
     * replacing x with the negated right edge. A null `arrn` makes `getFrameRect` allocate a new
     * array.
     */
    public int[] transform(int[] arrn, int n) {
        int n2 = this.getSubState();
        arrn = this.getTemplate().getFrameRect(n2, arrn);
        if (n == 2) {
            arrn[0] = -AnimatedSprite.getRight(arrn);
        }
        return arrn;
    }

    public void setLayer(int n) {
        // In the layer state array, entry 2 is the layer index, entry 1 the mode and entry 7 the
        // starting row. In mode 2 the row is left unchanged.
        int[] arrn = this.getProperties();
        arrn[2] = n;
        if (arrn[1] != 2) {
            arrn[7] = this.rowStart(arrn[2]);
        }
    }

    public void prevLayer() {
        char[][][] arrarrc = this.getCharBlocks();
        int[] arrn = this.getProperties();
        int n = arrn[2];
        // Outside mode 2 the index wraps from 0 to the last layer and the row is recomputed. In
        // mode 2 `arrn[7]` becomes `arrn[2] - 1`, clamped at 0, while `arrn[2]` stays unchanged.
        if (arrn[1] != 2) {
            int n2 = n;
            if (n - 1 < 0) {
                n2 = arrarrc.length;
            }
            arrn[2] = n2 - 1;
            n = this.rowStart(arrn[2]);
        } else {
            n = Math.max(0, n - 1);
        }
        arrn[7] = n;
    }

    public void nextLayer() {
        char[][][] arrarrc = this.getCharBlocks();
        int[] arrn = this.getProperties();
        int n = arrn[2];
        // Outside mode 2 the index wraps from the last layer back to 0. In mode 2 `arrn[7]`
        // becomes `arrn[2] + 1`, clamped to the last item index.
        if (arrn[1] != 2) {
            int n2 = n + 1 >= arrarrc.length ? 0 : n + 1;
            arrn[2] = n2;
            n = this.rowStart(arrn[2]);
        } else {
            n = Math.min(this.pickBlock() - 1, n + 1);
        }
        arrn[7] = n;
    }

    private void setFinished(boolean bl) {
        int[] arrn = this.state;
        int n = bl ? 1 : 0;
        arrn[12] = n;
    }

    /**
     * Indices up to 4 clear `state[48]` and higher ones set it. `getRunSpeed` tests `>= 4` the
     * other way round, so at exactly 4 both clear it.
     */
    private int getJumpSpeed() {
        int[] arrn;
        int n;
        if (this.state[92] <= 4) {
            arrn = this.state;
            n = 0;
        } else {
            arrn = this.state;
            n = 1;
        }
        arrn[48] = n;
        return extents[this.state[92]];
    }

    private int getRunSpeed() {
        int[] arrn;
        int n;
        if (this.state[92] >= 4) {
            arrn = this.state;
            n = 0;
        } else {
            arrn = this.state;
            n = 1;
        }
        arrn[48] = n;
        return moveTable[this.state[92]];
    }

    /**
     * Decrements the timer `state[6]`. While it stays positive, phase 0 advances to 1 and other
     * phases are kept; at zero or below the phase becomes 2. A timer of 1 therefore returns 2.
     */
    public int countdown() {
        --this.state[6];
        if (this.state[6] > 0) {
            if (this.state[0] == 0) {
                this.state[0] = 1;
            }
        } else {
            this.state[0] = 2;
        }
        return this.state[0];
    }

    public void applyOffset(int[] arrn) {
        // When `state[48]` is set, the rectangle is mirrored around the pixel x of `state[14]` by
        // subtracting its right edge; otherwise its x is added. In both cases the pixel y of
        // `state[15]` is added.
        int n = this.state[48] != 0 ? GameScreen.fixedToInt(this.state[14]) - AnimatedSprite.getRight(arrn) : GameScreen.fixedToInt(this.state[14]) + arrn[0];
        arrn[0] = n;
        arrn[1] = arrn[1] + GameScreen.fixedToInt(this.state[15]);
    }

    public int[] getWorldPos() {
        int[] arrn = flags;
        // Mirrored mode 2 is used when `state[26]` is nonzero.
        int n = this.state[26] != 0 ? 2 : 0;
        this.transform(arrn, n);
        flags[0] = flags[0] + GameScreen.fixedToInt(this.state[14]);
        arrn = flags;
        arrn[1] = arrn[1] + GameScreen.fixedToInt(this.state[15]);
        return flags;
    }

    public int loadAttributes(int n, int n2) {
        // The previous `state[68]` is kept in `state[69]`. `state[70]` is only reloaded when `n2`
        // is 1.
        this.state[69] = this.state[68];
        this.state[68] = this.getFrameValue(n, 0);
        if (n2 == 1) {
            this.state[70] = GameScreen.echoValue(this.getFrameValue(n, 1));
        }
        // Integer scaling: an attribute of 10 gives 128670 / 128 = 1005.
        this.state[71] = this.getFrameValue(n, 2) * 12867 / 128;
        this.state[73] = this.getFrameValue(n, 3);
        this.state[72] = this.getFrameValue(n, 4);
        this.state[74] = this.getFrameValue(n, 5);
        return this.state[68];
    }

    public boolean tickAnimation(boolean bl, boolean bl2, int n) {
        // When `bl` is true the timer `state[72]` drops by one unit. Once it is at or below zero,
        // each call consumes one repeat from `state[73]` and reloads the timer from the entry in
        // `state[75]`. When the repeats run out, `advanceState` runs and the result is true only
        // if `bl2` is set.
        if (bl) {
            int[] arrn = this.state;
            int n2 = arrn[72];
            arrn[72] = n2 - GameScreen.getSlotCount();
        }
        if (this.state[72] <= 0) {
            int[] arrn = this.state;
            int n3 = arrn[73];
            arrn[73] = n3 - 1;
            if (this.state[73] > 0) {
                this.state[72] = GameScreen.echoValue(this.getFrameValue(this.state[75], 4));
                if (this.state[68] == 4) {
                    this.state[70] = GameScreen.echoValue(this.getFrameValue(this.state[75], 1));
                }
            } else {
                this.advanceState();
                if (bl2) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean checkHit(int[] arrn, int n, boolean bl) {
        if (this.intersects(this.getRect(), arrn)) {
            int n2 = bl ? 7 : 0;
            // The arguments passed are halves of the negated `state[26]` and `state[16]`, so a
            // `state[16]` of 10 gives -5.
            this.performAction(true, n2, -this.state[26] / 2, -this.state[16] / 2, n);
            return true;
        }
        return false;
    }

    public void setAction(int n, int n2, int n3) {
        // Ignored for negative ids or while `state[55]` is 1. Re-requesting the current action
        // does nothing unless `n3` is nonzero, which forces a restart. Any nonzero `n2` becomes
        // mode 1 (loop), otherwise mode 0. The motion starts at frame 0 immediately.
        if (n >= 0 && this.state[55] != 1 && (n != this.getTimer() || n3 != 0)) {
            this.state[67] = n;
            int n4 = n2 == 0 ? 0 : 1;
            this.setMotion(n, n4, 0, true);
        }
    }

    public void setPosition(int n, int n2, int n3) {
        // Kind 4 is folded into 3. A kind of 8 or more starts action `kind - 8` looping.
        if (n3 == 4) {
            n3 = 3;
        }
        this.state[14] = n;
        this.state[15] = n2;
        this.state[0] = n3;
        this.state[20] = world.scaleX(-32768);
        this.state[21] = 0;
        this.state[22] = 0;
        if (this.state[0] >= 8) {
            this.setMotion(this.state[0] - 8, 1, 0, true);
        }
    }

    public void finishAction(int n) {
        this.state[0] = -1;
        --world.enemiesAlive;
        // Kind 1 spawns a hit using index `state[22] - 1` when `state[22]` is positive.
        // `state[21]` must be a valid `decorList` index whenever it is non-negative.
        if (n == 1 && this.state[22] > 0) {
            world.spawnHit(this.state[14], this.state[15], this.state[22] - 1);
        }
        if (this.state[21] >= 0 && world.triggers[this.state[21]].state[0] == 1) {
            world.triggers[this.state[21]].state[10] = 1;
        }
    }

    public void decelerate(int n) {
        // Lowers `state[16]` by a fixed step but never below the floor given by
        // `getHeightUnits(-40960)`. The parameter is not used.
        int n2 = this.state[16] - GameScreen.echoFirst(world.scaleXAlt(32768));
        if (n2 < world.scaleX(-40960)) {
            n2 = world.scaleX(-40960);
        }
        this.state[16] = n2;
    }

    public void updateMotion(int n) {
        // A positive `state[21]` works as a start delay: no movement happens until it counts down
        // to zero.
        if (this.state[21] > 0) {
            this.state[21] -= GameScreen.getSlotCount();
            if (this.state[21] > 0) {
                return;
            }
        }
        // The incoming parameter is overwritten with the velocity from before this tick.
        n = this.state[16];
        if (this.getPhase() >= 6) {
            int[] arrn = this.state;
            arrn[16] = arrn[16] + GameScreen.echoFirst(world.scaleXAlt(9216));
            if (this.state[15] > GameScreen.intToFixed(168)) {
                this.startDying();
            }
        }
        int[] arrn = this.state;
        arrn[14] = arrn[14] + GameScreen.echoFirst(this.state[20]);
        arrn = this.state;
        // Adds the average of the old and new vertical velocity, so a change from 4 to 6 moves by
        // 5 units.
        arrn[15] = arrn[15] + GameScreen.echoFirst((n + this.state[16]) / 2);
        if (this.advanceFrames()) {
            this.startDying();
        }
    }

    public void attemptAttack(boolean bl) {
        // Nothing happens when the flag is off, when `paletteCache` is set or when the rectangles
        // do not overlap.
        if (GameScreen.isSupported() || world.dying || !this.intersects(world.playerBox, this.getBounds())) {
            return;
        }
        if (!world.airborne) {
            // On the ground, damage applies only if `state[28]` is positive, or if it is negative
            // while `getBaseY()` is below `state[14]`.
            if ((world.getX2() >= this.state[14] || this.state[28] >= 0) && this.state[28] <= 0) {
                return;
            }
            world.takeDamage(world.getPickupCount(0));
        } else {
            // In the air, `cameraY` must be positive for `setChoice` to run, and damage follows
            // only when `bl` is true.
            if (world.cameraY <= 0) return;
            world.jump(true, GameScreen.toTwelfths(-65536));
            if (!bl) return;
            world.takeDamage(64);
        }
    }

    public void setMotion(int n, int n2, int n3, boolean bl) {
        if (n < 0) {
            return;
        }
        this.setFinished(false);
        // The start frame wraps modulo the action's frame count, which must be nonzero.
        n3 %= this.getTemplate().getShortAt(n);
        // With `bl` false the motion is only queued in `state[5]`, `state[3]` and `state[7]`.
        // `advanceFrames` starts it when the current motion reaches an end or wrap.
        if (!bl) {
            this.state[5] = n;
            this.state[3] = n2;
            this.state[7] = n3;
            return;
        }
        // Starting now clears any queued motion and takes the current `elapsed` as the timing
        // base.
        this.state[5] = -1;
        this.state[4] = n;
        this.state[6] = n3;
        this.state[8] = (int) ((GameScreen)BaseMidlet.getScreen()).elapsed;
        this.state[2] = n2;
        this.state[9] = 0;
        // Modes 0 to 2 step forward and modes 3 and 4 step backward. Any other mode gets a step of
        // 0.
        switch (n2) {
            case 3: 
            case 4: {
                this.state[9] = -1;
                break;
            }
            case 0: 
            case 1: 
            case 2: {
                this.state[9] = 1;
                break;
            }
            default: 
        }
        this.setSubState(this.getTemplate().evaluate(this.state[4], n3));
    }

    // Steps through every frame whose scaled duration has already elapsed.
    public boolean advanceFrames() {
        boolean bl = false;
        if (this.state[10] != 0) {
            int now = (int) ((GameScreen)BaseMidlet.getScreen()).elapsed;
            int n2 = this.getTemplate().getShortAt(this.state[4]);
            int n3 = this.state[6];
            int n;
            // A frame's duration is field 1 scaled to 80 percent, so 100 becomes 80. A zero
            // duration ends the loop and holds the frame.
            while ((n = this.getTemplate().tileAt(this.state[4], n3, 1) * 80 / 100) != 0) {
                int n4 = this.state[8] + n;
                // The subtraction keeps the comparison correct across timer wraparound. Several
                // frames may be passed in one call if time has built up.
                if (n4 - now > 0) break;
                // Only the last step decides the return value.
                bl = false;
                n3 += this.state[9];
                switch (this.state[2]) {
                    // Mode 0 stops on the last frame and sets the finished flag, and mode 3 does
                    // the same on the first frame. Mode 1 wraps from the end back to the start,
                    // and mode 4 wraps the other way.
                    case 0: {
                        if (n3 < n2) break;
                        n3 = n2 - 1;
                        bl = true;
                        this.setFinished(true);
                        break;
                    }
                    case 1: {
                        if (n3 < n2) break;
                        n3 = 0;
                        bl = true;
                        break;
                    }
                    case 3: {
                        if (n3 >= 0) break;
                        n3 = 0;
                        bl = true;
                        this.setFinished(true);
                        break;
                    }
                    case 4: {
                        if (n3 >= 0) break;
                        n3 = n2 - 1;
                        bl = true;
                        break;
                    }
                    // Mode 2 reverses direction at each end.
                    case 2: {
                        if (n3 <= 0) {
                            n3 = 0;
                            this.state[9] = 1;
                            bl = true;
                            break;
                        }
                        if (n3 < n2 - 1) break;
                        this.state[9] = -1;
                        n3 = n2 - 1;
                        bl = true;
                        break;
                    }
                    // An unknown mode treats every step as a boundary.
                    default: {
                        bl = true;
                    }
                }
                // A queued motion replaces the current one at the first boundary.
                if (bl && this.state[5] != -1) {
                    this.setMotion(this.state[5], this.state[3], this.state[7], true);
                    return bl;
                }
                // The base advances by the duration rather than jumping to now, so timing does not
                // drift.
                this.state[8] = n4;
            }
            // The frame is reapplied even when no step occurred.
            this.state[6] = n3;
            this.setSubState(this.getTemplate().evaluate(this.state[4], n3));
            return bl;
        }
        return false;
    }

    public void paint(Graphics graphics) {
        // Nothing is drawn while hidden or while the start delay `state[21]` is positive.
        if (!this.isValid() || this.state[21] > 0) {
            return;
        }
        int n = this.state[14] - GameScreen.fixedToInt(world.scrollPos);
        int n2 = GameScreen.fixedToInt(this.state[15]);
        // `drawFrame` receives 2 when `state[23]` is set, and 0 otherwise.
        int n3 = this.state[23] == 0 ? 0 : 2;
        this.paint(graphics, n, n2, n3);
    }

    public void paintAt(Graphics graphics, int n) {
        // `n` is a fixed-point scroll offset that is converted to pixels along with the position.
        int n2 = GameScreen.fixedToInt(this.state[14]) - GameScreen.fixedToInt(n);
        n = GameScreen.fixedToInt(this.state[15]);
        if (this.state[21] > 0) {
            return;
        }
        // Below phase 8, the phase value itself is passed to `drawAnimation` as the animation id.
        if (this.state[0] < 8) {
            this.getTemplate().drawFrame(graphics, this.state[0], -1, n2, n, 0);
            return;
        }
        this.paint(graphics, n2, n, 0);
    }

    public void paintDecorated(Graphics graphics) {
        // Sets `state[27]` on every call.
        this.state[27] = 1;
        int n = GameScreen.fixedToInt(this.state[14]) - GameScreen.fixedToInt(world.scrollPos);
        int n2 = GameScreen.fixedToInt(this.state[15]);
        // The overlay is drawn only in phase 24 and only when the current frame has anchor 58. It
        // alternates between animations 61 and 62 with the parity of `state[33]`, is placed at the
        // anchor relative to the sprite, and is drawn before the body so the body appears on top.
        if ((this.state[0] != 19 || this.state[33] != 0) && this.state[0] == 24 && this.getTemplate().readFrameRect(world.bounds, this.getSubState(), 58) != null) {
            this.getTemplate().drawFrame(graphics, 61 + this.state[33] % 2, -1, world.bounds[0] + n, world.bounds[1] + n2, 0);
        }
        this.paint(graphics, n, n2, 0);
    }

    private static int fne;
    private static char[][][] textTables;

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
                    if (animatedSprite.measureText(word, 0, len) > boundary) {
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
                                        w = boundary - animatedSprite.measureText(hyphenChar, 0, hyphenChar.length);
                                    } else {
                                        w = boundary;
                                    }
                                    if (animatedSprite.measureText(word, 0, sb.length() - fw) <= w) {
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
                                    int w = animatedSprite.measureText(word, 0, p);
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
                    int idx = parseRef(nasFileNames[i]);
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
                short[] nChunkTable = new short[3 + readValue(nis, 1)];

                if (nasInnerSprite != null) {
                    if (nasInnerSprite.length == 0) {
                        nwids = null;
                    } else {
                        nwids = new int[nasInnerSprite.length];
                    }
                }

                //  The info word packs the byte sizes of the following fields.
                int info = readValue(nis, 1);
                // Two bits per size: 0-1 module index, 2-3 module source x and y, 4-5 module width
                // and height, 6-7 frame index, 8-9 and 10-11 frame fields, 12-13 cell count, 14-15
                // cell offsets. For example, info 0x0105 gives anfrm 1, aniV 1 and rectSize 1.
                int anfrm = info & 3;
                int framesA = readValue(nis, anfrm);
                nChunkTable[0] = (short) framesA;
                int amfrm = (info >>> 6) & 3;
                int framesB = readValue(nis, amfrm);
                nChunkTable[1] = (short) framesB;
                int countC = readValue(nis, 1);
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
                    int ctmp = readValue(nis, 0);
                    nChunkTable[pos++] = (short) ctmp;
                    // Types below 240 take their pixels from the inner image sprite at that index.
                    // Higher types store one 4-byte value split into a low half and a high half.
                    if (ctmp < 240) {
                        if (nasInnerSprite != null && ctmp < nasInnerSprite.length && nasInnerSprite[ctmp] != null) {
                            nasInnerSprite[ctmp].getImage().getWidth();
                            nasInnerSprite[ctmp].getImage().getHeight();
                        }
                        nChunkTable[pos++] = (short) readValue(nis, aniV);
                        nChunkTable[pos++] = (short) readValue(nis, aniV);
                    } else {
                        // For 0x00123456 the low half 0x3456 and the high half 0x0012 are stored,
                        // and drawFrame joins them back into the color 0x123456.
                        int ctmpuv = readValue(nis, 4);
                        nChunkTable[pos++] = (short) (ctmpuv & 65535);
                        nChunkTable[pos++] = (short) (ctmpuv >> 16);
                    }
                    nChunkTable[pos++] = (short) readValue(nis, aniU);
                    nChunkTable[pos++] = (short) readValue(nis, aniU);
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
                    short ltmp = (short) readValue(nis, anictl);
                    nChunkTable[i7++] = (short) readValue(nis, rectSize);
                    nChunkTable[i7++] = (short) readValue(nis, rectSize);
                    nChunkTable[i7++] = (short) readValue(nis, aniX);
                    nChunkTable[i7++] = (short) readValue(nis, aniX);
                    nChunkTable[i7++] = (short) readValue(nis, amfrm);
                    // The frame records where its cells start, at the current pos, before the
                    // cells are read; findCell and drawFrame use this to reach the cells.
                    nChunkTable[i7++] = (short) pos;
                    nChunkTable[i7++] = ltmp;
                    for (short k = 0; k < ltmp; k++) {
                        short ntmpfrm = (short) readValue(nis, anfrm);
                        nChunkTable[pos] = ntmpfrm;
                        // mod locates the referenced module's record, so its type can be read.
                        // This needs the module table to be read in full before any frame.
                        int mod = chunkHdrSize + ntmpfrm * 5;
                        nChunkTable[pos + 1] = (short) readValue(nis, aniY);
                        nChunkTable[pos + 2] = (short) readValue(nis, aniY);
                        short ntmpcmp = (short) readValue(nis, 0);
                        short type = nChunkTable[mod];
                        if (nwids != null && type < nwids.length) {
                            nwids[type] = nwids[type] | ntmpcmp;
                        }
                        // The raw flags are stored only after toTransform converts them, so
                        // drawFrame passes the stored value straight to drawRegion.
                        nChunkTable[pos + 3] = (short) flagToIndex(ntmpcmp);
                        pos += 4;
                    }
                }

                //  Read the animation table: frame, duration and transform per step.
                for (int i2 = 0; i2 < countC; i2++) {
                    short ltmp = (short) readValue(nis, 1);
                    // Each animation record holds where its steps start and how many steps there
                    // are. Each step takes three shorts.
                    nChunkTable[i7++] = (short) pos;
                    nChunkTable[i7++] = ltmp;
                    for (short dcnt = 0; dcnt < ltmp; dcnt++) {
                        nChunkTable[pos++] = (short) readValue(nis, amfrm);
                        nChunkTable[pos++] = (short) readValue(nis, 1);
                        nChunkTable[pos++] = (short) flagToIndex(readValue(nis, 0));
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
        short[] nframes = getShortData();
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
                    ii = getDataOffset(nframes) + (src * 5);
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
        short[] nframes = getShortData();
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
        int idx0 = getHeaderSize(nframes) + unit * 2;
        short steps = nframes[idx0 + 1];
        short start = nframes[idx0 + 0];
        for (int j2 = 0; j2 < steps; j2++) {
            if (readFrameRect(loc, nframes[start + j2 * 3 + 0], filt) != null) {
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
        short[] cnk = getShortData();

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
        int cellBase = getDataOffset(cnk);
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
                    g.setColor((src & 0xffff) | (usx << 16));
                    g.fillRect(tx, ty, wid, hei);
                } else if (cid == 254) {
                    g.setColor((src & 0xffff) | (usx << 16));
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
            monster.state[18] = world.getTableB(id);
            monster.state[21] = level;
            monster.state[14] = x;
            monster.state[15] = y;
            // Facing 0 moves state[14] down by the fixed-point form of direction(1), and facing 1
            // moves it up by that of 216 plus direction(0). Any other facing leaves it unchanged.
            switch (facing) {
                case 0:
                    monster.state[14] = monster.state[14] - GameScreen.intToFixed(monster.direction(1));
                    break;
                case 1:
                    monster.state[14] = monster.state[14] + GameScreen.intToFixed(216 + monster.direction(0));
                    break;
                default:
                    break;
            }
            monster.state[29] = 0;
            // The test uses the adjusted state[14], so the facing shift can change state[29].
            // state[30] starts with the same value.
            if (monster.state[14] < world.getX2()) {
                monster.state[29] = 1;
            }
            monster.state[30] = monster.state[29];
            // Every state field is set before loadFrame runs, and the animation is reset to 0 only
            // after the frame data has been loaded.
            monster.loadFrame(true, chunkTable, chunkOffset);
            monster.angleToTarget(0, 0);
        }

        return monster;
    }

	private static Hashtable lookupTable;

	public static short[] altPalette;

	public static short[] extraPalette;

	/** Shared game screen used for spawning, sounds and lookups. */
	public static GameScreen mathHelper;

	/**
	 * Loads a frame table of {@code segCount} six-short entries and starts it.
	 * If the first entry does not start at once, the value in state 72 is refreshed
	 * when {@code palette} is set.
	 */
	public void loadFrame(boolean palette, short[] frames, int segCount)
	{

		// Clears the cursor fields first so nothing from a previous table survives; state[75] is
		// the current entry index and state[76] becomes the entry count that `advanceState` uses
		// as its bound.
		state[75] = 0;
		state[76] = 0;
		state[68] = 0;
		state[69] = 0;
		state[70] = 0;
		state[71] = 0;
		state[72] = 0;
		state[73] = 0;
		state[74] = 0;
		
		// Slot 2 gets a fresh array of segCount*6 shorts filled from the start of `frames`, so
		// `frames` must hold at least that many shorts or arraycopy throws; segCount 3, for
		// example, copies 18 shorts.
		setSlot(2, new short[segCount * 6]);
		state[76] = segCount;
		System.arraycopy(frames, 0, (short[])getSlot(2), 0, segCount * 6);
		// Reads the attributes of entry state[75], which is 0 here; only a zero result applies the
		// entry at once.
		int num = loadAttributes(state[75], 1);
		if(num == 0)
		{
			// Applies the entry's frame from state[71], mirrors it into state[51], and copies
			// state[74] into state[50].
			setFacingFromAngle(state[71]);
			state[51] = state[71];
			state[50] = state[74];
			// For type 9, state[92] is derived first from state[23] and then from state[48], each
			// 8 when nonzero and 0 otherwise, with a jump-speed action after each; state[93] keeps
			// the value taken from state[23].
			if (getStateId() == 9)
			{
				AnimatedSprite _flame = (AnimatedSprite) this;
				_flame.state[92] = ((_flame.state[23] != 0) ? 8 : 0);
				_flame.state[93] = _flame.state[92];
				_flame.state[91] = 0;
				_flame.setAction(_flame.getJumpSpeed(), 1, 0);
				_flame.state[92] = ((_flame.state[48] != 0) ? 8 : 0);
				_flame.state[91] = 0;
				_flame.setAction(_flame.getJumpSpeed(), 1, 0);
			}
			// Type 10 follows the same pattern using state[23] only and the run speed.
			if (getStateId() == 10)
			{
				AnimatedSprite _flame = (AnimatedSprite) this;
				_flame.state[92] = ((_flame.state[23] != 0) ? 8 : 0);
				_flame.state[93] = _flame.state[92];
				_flame.state[91] = 0;
				_flame.setAction(_flame.getRunSpeed(), 1, 0);
			}
			advanceState();
		}
		else if (palette)
		{
			state[72] = GameScreen.echoValue(state[72]);
		}
	}

	/**
	 * Steps to the next entry of the frame table and runs the type-specific
	 * handling of that entry's command (state 68).
	 */
	public void advanceState()
	{
		int i;
		// At the last entry the cursor does not advance: types 9, 10 and 11 jump back to entry 2,
		// while other types stay put and reload the same entry. With state[76]=5 and state[75]=4,
		// type 10 goes to 2 and type 0 stays at 4.
		if (state[75] + 1 >= state[76])
		{
			if (state[24] == 0)
			{
				// The end-of-table flag in state[42] is raised only when state[24] is zero.
				state[42] = 1;
			}
			// these types loop back to the third entry
			if (getStateId() == 9 || getStateId() == 10 || getStateId() == 11)
			{
				state[75] = 2;
			}
		}
		else
		{
			state[75] = state[75] + 1;
		}
		// The reload comes before the type switch so the command in state[68] and its fields
		// belong to the new entry.
		loadAttributes(state[75], 1);
		switch (getStateId())
		{
			case 0:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				switch (player.state[68])
				{
					// Commands 1, 9 and 10 choose action 3 when state[62] is 0 and action 7
					// otherwise; command 9 first toggles state[62], so the action matches its new
					// value.
					case 1:
						if (player.state[62] == 0)
						{
							i = 3;
							player.setFacing(player.state[29]);
						}
						else
						{
							i = 7;
						}
						player.setAction(i, 1, 0);
						break;
					case 2:
						if (player.state[62] == 0)
						{
							player.setFacingFromAngle(player.state[71]);
						}
						break;
					// A positive state[72] becomes a negative fixed value in state[41]; 4, for
					// example, gives toFixed12(-4). state[72] is then forced to 1 before the frame
					// is applied and reset() runs. Types 5, 6, 7 and 13 repeat this pattern.
					case 3:
						if (player.state[72] > 0)
						{
							player.state[41] = GameScreen.scaleToFixed(-player.state[72]);
						}
						player.state[72] = 1;
						player.state[62] = 0;
						player.setFacingFromAngle(player.state[71]);
						player.reset();
						break;
					case 4:
						// Command 4 reads value 1 of the current entry and stores it, passed
						// through sameValue, in state[70].
						player.state[70] = GameScreen.echoValue(player.getFrameValue(player.state[75], 1));
						break;
					case 5:
						player.state[62] = 0;
						player.setFacing(player.state[29]);
						player.setAction(11, 0, 0);
						mathHelper.playSound(18, 1);
						break;
					case 6:
						player.state[62] = 0;
						player.state[50] = player.state[74];
						i = 0;
						player.setAction(i, 1, 0);
						break;
					case 7:
						// Acts only when state[69] differs from the command. XOR with 1 flips
						// facing 0 to 1 and 1 to 0, and state[51] becomes 12867 only when
						// state[48] is 0.
						if (player.state[69] != player.state[68])
						{
							player.state[87] = 0;
							player.state[62] = 0;
							player.state[50] = player.state[74];
							player.setFacing(player.state[29] ^ 1);
							player.state[51] = 0;
							if (player.state[48] == 0)
							{
								player.state[51] = 12867;
							}
							player.setAction(12, 1, 0);
						}
						break;
					case 9:
						if (player.state[62] != 0)
						{
							player.state[62] = 0;
							i = 3;
						}
						else
						{
							player.state[62] = 1;
							i = 7;
						}
						player.setAction(i, 1, 0);
						break;
					case 10:
						if (player.state[62] == 0)
						{
							i = 3;
							player.setFacingFromAngle(player.state[71]);
						}
						else
						{
							i = 7;
						}
						player.setAction(i, 1, 0);
						break;
					case 11:
						player.setAction(5, 1, 0);
						break;
				}
				break;
			}
			// Type 3 reacts only to command 4.
			case 3:
			{
				AnimatedSprite boss = (AnimatedSprite) this;
				switch (boss.state[68])
				{
					case 4:
						boss.state[70] = GameScreen.echoValue(boss.getFrameValue(boss.state[75], 1));
						break;

					default:
						break;
				}
				break;
			}
			case 5:
			{
				AnimatedSprite boss = (AnimatedSprite) this;
				switch (boss.state[68])
				{
					case 1:
						if (boss.state[62] == 0)
						{
							boss.setFacing(boss.state[29]);
							boss.setAction(5, 1, 0);
						}
						break;
					case 2:
						boss.state[62] = 0;
						break;
					case 3:
						if (boss.state[72] > 0)
						{
							boss.state[41] = GameScreen.scaleToFixed(-boss.state[72]);
						}
						boss.state[72] = 1;
						boss.state[62] = 0;
						boss.setFacingFromAngle(boss.state[71]);
						boss.reset();
						break;
					case 4:
						boss.state[70] = GameScreen.echoValue(boss.getFrameValue(boss.state[75], 1));
						break;
					case 6:
						boss.state[62] = 0;
						boss.state[50] = boss.state[74];
						boss.setAction(0, 1, 0);
						break;
					case 7:
						// Spawns bullet kind 9 at the sprite's position converted out of fixed
						// point, then restarts from the first three entries of frames[1]. That
						// call may run advanceState again, so frames[1] needs at least 18 shorts.
						boss.state[62] = 0;
						boss.startIdle();
						mathHelper.spawnBullet(GameScreen.fixedToInt(boss.state[14]), GameScreen.fixedToInt(boss.state[15]), 9);
						boss.loadFrame(false, frames[1], 3);
						break;
					case 9:
						boss.state[62] = 1;
						boss.setAction(4, 1, 0);
						break;
				}
				break;
			}
			case 6:
			case 7:
			{
				// Types 6 and 7 share one handler; their command 7 spawns bullet kind 10 before
				// going idle, where type 5 spawns after.
				AnimatedSprite sprite = (AnimatedSprite) this;
				switch (sprite.state[68])
				{
					case 1:
						sprite.setFacing(sprite.state[29]);
						sprite.setAction(20, 1, 0);
						break;
					case 3:
						if (sprite.state[72] > 0)
						{
							sprite.state[41] = GameScreen.scaleToFixed(-sprite.state[72]);
						}
						sprite.state[72] = 1;
						sprite.setFacingFromAngle(sprite.state[71]);
						sprite.reset();
						break;
					case 6:
						sprite.state[50] = sprite.state[74];
						sprite.setAction(17, 1, 0);
						break;
					case 7:
						mathHelper.spawnBullet(GameScreen.fixedToInt(sprite.state[14]), GameScreen.fixedToInt(sprite.state[15]), 10);
						sprite.startIdle();
						sprite.loadFrame(false, frames[1], 3);
						break;
				}
				break;
			}
			case 9:
			{
				AnimatedSprite individual = (AnimatedSprite) this;
				switch (individual.state[68])
				{

					// Besides reading the entry value, type 9 clears state[46] and state[90].
					case 4:
						individual.state[46] = 0;
						individual.state[90] = 0;
						individual.state[70] = GameScreen.echoValue(individual.getFrameValue(individual.state[75], 1));
						break;
				}
				break;
			}
			case 10:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				switch (player.state[68])
				{
					// Sets state[93] to 0 when state[29] is nonzero and to 8 otherwise; state[90]
					// is raised only if that differs from state[92].
					case 2:
						if (player.state[29] != 0)
						{
							player.state[93] = 0;
							i = 90;
							if (player.state[93] != player.state[92])
							{
								player.state[i] = 1;
							}
						}
						else
						{
							player.state[93] = 8;
							i = 90;
							if (player.state[93] != player.state[92])
							{
								player.state[i] = 1;
							}
						}
						break;
					case 4:
						player.state[46] = 0;
						player.state[90] = 0;
						player.state[70] = GameScreen.echoValue(player.getFrameValue(player.state[75], 1));
						break;
				}
				break;
			}
			case 12:
			{
				// Type 12 ignores the command and, on every step, copies state 72–74 into 92–94,
				// passing the first and last through sameValue.
				AnimatedSprite footprint = (AnimatedSprite) this;
				footprint.state[92] = GameScreen.echoValue(footprint.state[72]);
				footprint.state[93] = footprint.state[73];
				footprint.state[94] = GameScreen.echoValue(footprint.state[74]);
				break;
			}
			case 13:
			{
				AnimatedSprite biker = (AnimatedSprite) this;
				switch (biker.state[68])
				{
					case 3:
						if (biker.state[72] > 0)
						{
							biker.state[41] = GameScreen.scaleToFixed(biker.state[72] * -1);
						}
						biker.state[72] = 1;
						biker.reset();
						break;
				}
				break;
			}
		}
		// Runs after every type's handling, including types with no case here.
		state[72] = GameScreen.echoValue(state[72]);
	}

	/**
	 * Handles an event sent to this sprite; the reaction depends on the sprite type.
	 *
	 * @param eventFact
	 *            the event code
	 */
	public void onEvent(int eventFact)
	{
		// Every event marks state[63]; types 8 and 14 clear it again.
		state[63] = 1;
		int event;
		int counterArrayPerType;
		int i;
		int i8;
		switch (getStateId())
		{
			case 0:
				{
					AnimatedSprite player = (AnimatedSprite) this;
					// For type 0, only events 8 and 9 start timed actions, using action 6, or 9
					// when state[62] is 1. Any other code clears state[81] and plays action 13.
					if (eventFact != 8)
					{
						if (eventFact != 9)
						{
							player.state[81] = 0;
							player.setAction(13, 0, 1);
						}
						else
						{
							if (player.state[62] != 1)
							{
								i8 = 6;
							}
							else
							{
								i8 = 9;
							}
							player.setAction(i8, 0, 0);
							// Event 9 passes 12867, or 0 when state[29] is 1, to timed action 9.
							player.state[45] = 12867;
							if (player.state[29] == 1)
							{
								player.state[45] = 0;
							}
							player.setMotion(9, player.state[45], 32768, 108);
						}
						return;
					}
					if (player.state[62] != 1)
					{
						i8 = 6;
					}
					else
					{
						i8 = 9;
					}
					player.setAction(i8, 0, 0);
					// Event 8 uses 8041, or 4825 when state[48] is 1.
					player.state[45] = 8041;
					if (player.state[48] == 1)
					{
						player.state[45] = 4825;
					}
					player.setMotion(11, player.state[45], 40960, 108);
					return;
				}
			case 5:
			{
				int action = 0;
				AnimatedSprite player = (AnimatedSprite) this;
				// While state[62] is 1, every event is handled as event 3.
				if (player.state[62] == 1)
				{
					eventFact = 3;
				}
				if (eventFact == 0)
				{
					// Locates anchor 20 for the current direction and maps its fixed-point y
					// through slotValue into state[45]. The bands below are contiguous, so 5000
					// lands in 4825 up to 8041, giving facing 0 and action 10. Values under 1608
					// or from 24125 up reach the final branch.
					player.getTemplate().readFrameRect(mathHelper.bounds, player.getSubState(), 20);
					player.state[45] = player.angleToTarget(0, GameScreen.intToFixed(mathHelper.bounds[1]));
					// pick the action and facing from the angle's range
					if (player.state[45] >= 1608 && player.state[45] < 4825)
					{
						action = 9;
						player.setFacing(1);
					}
					else if (player.state[45] >= 4825 && player.state[45] < 8041)
					{
						player.setFacing(0);
						action = 10;
					}
					else if (player.state[45] >= 8041 && player.state[45] < 11258)
					{
						player.setFacing(0);
						action = 9;
					}
					else if (player.state[45] >= 11258 && player.state[45] < 14475)
					{
						player.setFacing(0);
						action = 6;
					}
					else if (player.state[45] >= 14475 && player.state[45] < 17692)
					{
						player.setFacing(0);
						action = 7;
					}
					else if (player.state[45] >= 17692 && player.state[45] < 20908)
					{
						player.setFacing(0);
						action = 8;
					}
					else if (player.state[45] >= 20908 && player.state[45] < 24125)
					{
						player.setFacing(1);
						action = 7;
					}
					else
					{
						player.setFacing(1);
						action = 6;
					}
				}
				else if (eventFact == 1)
				{
					player.state[45] = 6433;
					player.setFacing(0);
					action = 10;
				}
				else if (eventFact == 2)
				{
					player.state[45] = 0;
					if (player.state[29] == 0)
					{
						player.state[45] = 12867;
					}
					action = 6;
					player.setFacing(player.state[29]);
				}
				else if (eventFact == 4)
				{
					action = 8;
					player.state[45] = 19300;
					player.setFacing(0);
				}
				else if (eventFact == 3)
				{
					player.state[45] = 0;
					if (player.state[29] == 0)
					{
						player.state[45] = 12867;
					}
					action = 4;
					player.setFacing(player.state[29]);
				}
				if (action >= 0)
				{
					player.setAction(action, 0, 1);
				}
				// Every path ends in timed action 10 using state[45]; codes outside 0–4 keep
				// action 0 and whatever state[45] already held.
				player.setMotion(10, player.state[45], 24576, 21);
				return;
			}
			case 6:
			case 7:
			{
				AnimatedSprite sprite = (AnimatedSprite) this;
				// An attacking sprite plays action 21 and starts timed action 8 with 0x3243 when
				// state[48] is 0 and 0 otherwise; a sprite that cannot attack plays action 22 with
				// no timer.
				if (sprite.isWaiting())
				{
					int angle;
					event = 21;
					if (sprite.state[48] == 0)
					{
						angle = 0x3243;
					}
					else
					{
						angle = 0;
					}
					sprite.setMotion(8, angle, 24576, 108);
				}
				else
				{
					event = 22;
				}
				sprite.setAction(event, 0, 0);
				return;
			}
			case 8:
			{
				AnimatedSprite sprite = (AnimatedSprite) this;
				sprite.state[63] = 0;
				// state[65] works as a latch: the first event sets it, starts timed action 17 and
				// spawns the pending effect, and later events do nothing while it stays 1.
				if (sprite.state[65] != 1)
				{
					sprite.state[65] = 1;
					sprite.setMotion(17, 19300, 0, 15);
					sprite.paintCursor();
				}
				break;
			}
			case 9:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				// Type 9 reacts only to event 15; the value passed to the timer is 0 with action 9
				// when state[48] is nonzero, and 12867 with action 10 otherwise.
				if (eventFact == 15)
				{
					int action;
					if (player.state[48] != 0)
					{
						action = 0;
						player.setAction(9, 0, 1);
					}
					else
					{
						action = 12867;
						player.setAction(10, 0, 1);
					}
					player.setMotion(14, action, 24576, 9);
					return;
				}
				break;
			}
			case 10:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				if (eventFact == 15)
				{
					// The shown code sets state[92] only to 0 or 8, so palette is read at one of
					// those indices.
					player.state[45] = palette[player.state[92]];
					player.setMotion(13, player.state[45], 24576, 10);
					return;
				}
				break;
			}
			case 11:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				// Types 11 and 12 start their timed action on any event code.
				player.setMotion(19, 8041, 24576, 6);
				return;
			}
			case 12:
			{
				AnimatedSprite player = (AnimatedSprite) this;
				player.setMotion(12, 0x4B63, 0, 5);
				return;
			}
			case 14:
			{
				// Spawns kind 15 at the sprite's fixed-point position plus anchor 7 converted to
				// fixed point, with the pickup count for 12.
				AnimatedSprite owner = (AnimatedSprite) this;
				int reshuffle = 7;
				owner.state[63] = 0;
				AnimatedSprite animatedSprite2 = owner;
				animatedSprite2.getTemplate().readFrameRect(mathHelper.bounds, animatedSprite2.getSubState(), reshuffle);
				i = animatedSprite2.state[14];
				event = GameScreen.intToFixed(mathHelper.bounds[0]);
				counterArrayPerType = animatedSprite2.state[15];
				int offsetY = GameScreen.intToFixed(mathHelper.bounds[1]);
				int pickup = mathHelper.getPickupCount(12);
				mathHelper.spawnEffect(15, i + event, counterArrayPerType + offsetY, 0, 0, 0, 0, pickup);
				return;
			}
		}
	}
	
	/**
	 * Spawns the effect stored in state 77 at the located anchor point and clears it.
	 */
	public void paintCursor()
	{
		// A negative state[77] means no effect is pending; the -1 written at the end makes each
		// effect spawn once.
		if (state[77] < 0)
		{
			return;
		}
		int facing = getSubState();
		// If locating the anchor fails, the method returns before the reset, so state[77] stays
		// pending for a later call.
		if (getTemplate().readFrameRect(mathHelper.bounds, facing, state[80]) == null)
		{
			return;
		}
		// Defaults to pickup count 1; the switch maps effect kinds to other counts, so kind 12
		// uses 11 and kind 15 uses 12, and unlisted kinds keep the default.
		int i = mathHelper.getPickupCount(1);
		switch (state[77])
		{
			case 12:
				i = mathHelper.getPickupCount(11);
				break;
			case 15:
				i = mathHelper.getPickupCount(12);
				break;
			case 11:
				i = mathHelper.getPickupCount(2);
				break;
			case 9:
				i = mathHelper.getPickupCount(3);
				break;
			case 18:
				i = mathHelper.getPickupCount(5);
				break;
			case 17:
				i = mathHelper.getPickupCount(7);
				break;
			case 13:
				i = mathHelper.getPickupCount(8);
				break;
			case 14:
				i = mathHelper.getPickupCount(9);
				break;
			case 19:
				i = mathHelper.getPickupCount(10);
				break;
		}
		// mirror the horizontal offset
		boolean hasShield = (state[48] != 0) && (getStateId() != 10) && (getStateId() != 9);
		int offset = 0;
		if (hasShield)
		{
			offset = -mathHelper.bounds[0];
		}
		else
		{
			offset = mathHelper.bounds[0];
		}
		int offsetXfixed = GameScreen.intToFixed(offset);
		int offsetYfixed = GameScreen.intToFixed(mathHelper.bounds[1]);
		int x = state[14] + offsetXfixed;
		int y = state[15] + offsetYfixed;
		// Type 12 adds a random horizontal jitter from -12 to 12, converted by toFixed12.
		if (getStateId() == 12)
		{
			x += GameScreen.scaleToFixed(randomInt(-12, 12));
		}
		// Type 3 passes state 78, 79, 25 and 26 with pickup count 4 and also fires bullet kind 4
		// from its own position. Type 5 passes state[45] and count 6; other types use the mapped
		// count.
		if (getStateId() == 3)
		{
			mathHelper.spawnEffect(state[77], x, y, state[78], state[79], state[25], state[26], mathHelper.getPickupCount(4));
			mathHelper.spawnBullet(GameScreen.fixedToInt(state[14]), GameScreen.fixedToInt(state[15]), 4);
		}
		else if (getStateId() == 5)
		{
			mathHelper.spawnEffect(state[77], x, y, state[45], state[79], 0, 0, mathHelper.getPickupCount(6));
		}
		else
		{
			mathHelper.spawnEffect(state[77], x, y, state[78], state[79], 0, 0, i);
		}
		state[77] = -1;
	}
	
	/**
	 * Resets this sprite and places it at the given position.
	 */
	public void setup(int x, int y, int stateOptions, int invu)
	{
		// startDying runs first, and the fields below are then overwritten. x is stored unchanged
		// while y goes through toFixed.
		startDying();
		state[0] = stateOptions;
		state[14] = x;
		state[15] = GameScreen.intToFixed(y);
		// The later checks for a zero state[21] depend on what GameScreen.getSlotCount() returns.
		state[21] = GameScreen.getSlotCount();
		// Types 9, 10 and 11 get a template in slot 1, a fixed pose and a random value from -4 to
		// 4, keeping -6 for the vertical value. Other types from 6 up draw from wider ranges and
		// take pose 3+(type-6), so type 7 gets pose 4.
		if (getStateId() >= 6)
		{
			int rand1F = -6;
			boolean preset = false;
			int randSpriteDirection = 0;
			if (getStateId() == 9)
			{
				setSlot(1, mathHelper.stagePacks[5]);
				preset = true;
				randSpriteDirection = randomInt(-4, 4);
				setAnimation(11);
			}
			if (getStateId() == 10)
			{
				preset = true;
				randSpriteDirection = randomInt(-4, 4);
				setSlot(1, mathHelper.stagePacks[0]);
				setAnimation(31);
			}
			if (getStateId() == 11)
			{
				preset = true;
				setSlot(1, mathHelper.stagePacks[3]);
				randSpriteDirection = randomInt(-4, 4);
				setAnimation(2);
			}
			if (!preset)
			{
				state[22] = 1;
				randSpriteDirection = randomInt(-6, 6);
				rand1F = randomInt(-18, -10);
				setAnimation(3 + (getStateId() - 6));
				if (state[21] == 0)
				{
					mathHelper.playSound(randomInt(0, 1) > 0 ? 10 : 12, 1);
				}
			}
			// The vertical value goes into both state[16] and state[17], and the random value into
			// state[20].
			state[16] = GameScreen.scaleToFixed(rand1F);
			state[17] = state[16];
			state[20] = randSpriteDirection;
			return;
		}
		else if (getStateId() == 1)
		{
			state[22] = 1;
			setAnimation(2);
			if (state[21] == 0)
			{
				// The vibration needs the flag, an edge index for minRows and stateId 2 together;
				// the message is shown regardless.
				boolean shouldVibrate = (mathHelper.isPaused() && mathHelper.isEdgeIndex(mathHelper.currentLevel) && mathHelper.actionCode == 2);

				if (shouldVibrate)
				{
					mathHelper.vibrate(300);
				}
				mathHelper.playSound(randomInt(0, 1) > 0 ? 11 : 12, 1);
				return;
			}
		}
		else if (getStateId() == 0)
		{
			// Type 0 only takes pose 0, and type 4 takes template 3 and pose 3; types 2, 3 and 5
			// get just the common fields.
			setAnimation(0);
		}
		else if (getStateId() == 4)
		{
			setSlot(1, mathHelper.stagePacks[3]);
			setAnimation(3);
		}
	}

    /**
     * Stores newState in slot 27 first, then maps it to a motion index and flag and passes them to
     * setMotion. newState 0 is only stored. Values above 12 are stored and then return without
     * calling setMotion. Example: newState 3 sets facing 1, clears slot 28 and calls setMotion(2,
     * 1, 0, true).
     */
    private void changeState(int newState) {
        int moveFlag;
        int next;
        int flag;
        this.state[27] = newState;
        if (newState != 0) {
            if (newState != 1) {
                if (newState == 2) {
                    next = 1;
                    flag = 0;
                    this.state[26] = 0;
                } else if (newState != 3) {
                    if (newState == 4) {
                        int[] state = this.state;
                        int value;
                        // Facing depends on which side of world.getX2() the x position lies:
                        // past it gives 0, otherwise 1.
                        if (this.state[14] > world.getX2()) {
                            value = 0;
                        } else {
                            value = 1;
                        }
                        state[26] = value;
                        world.incrementTick();
                        world.playSound(19, 1);
                        next = 3;
                        flag = 0;
                    } else if (newState == 5) {
                        // Slot 24 above -1 marks a pending hit. Resetting it to -1 after spawnHit
                        // means a repeated entry into state 5 spawns nothing.
                        if (this.state[24] > -1) {
                            if (this.state[26] != 0) {
                            }
                            world.spawnHit(this.state[14], this.state[15], this.state[24]);
                            this.state[24] = -1;
                        }
                        next = 4;
                        flag = 0;
                    } else if (newState == 6) {
                        flag = 0;
                        next = 5;
                    } else if (newState != 7) {
                        if (newState == 8) {
                            next = 7;
                            flag = 1;
                        } else if (newState == 9) {
                            next = 8;
                            flag = 0;
                            world.spawnExplosion(9, this.state[14], this.state[15] - 23, GameScreen.toTwelfths(35), GameScreen.toTwelfths(35), 6);
                        } else if (newState == 10) {
                            next = 10;
                            setSlot(1, world.stagePacks[29]);
                            flag = 1;
                        } else if (newState == 11) {
                            setSlot(1, world.stagePacks[29]);
                            next = 11;
                            flag = 1;
                        } else if (newState == 12) {
                            setSlot(1, world.stagePacks[29]);
                            next = 6;
                            flag = 1;
                        } else {
                            return;
                        }
                    } else {
                        this.state[26] = 0;
                        next = 6;
                        flag = 1;
                    }
                } else {
                    this.state[26] = 1;
                    this.state[28] = 0;
                    next = 2;
                    flag = 1;
                }
            } else {
                next = 0;
                this.state[26] = 0;
                flag = 1;
            }
            // Copies flag into moveFlag unchanged, so setMotion receives the flag chosen by the
            // branch above.
            if (flag == 0) {
                moveFlag = 0;
            } else {
                moveFlag = 1;
            }
            setMotion(next, moveFlag, 0, true);
        }
    }

    /**
     * Per-tick update: first a removal or timeout check, then the motion of states 3 and 7, then
     * the next state once advanceFrames() reports true.
     */
    public void think(int tick) {
        getWorldPos();
        // Off-area test: x at or below zero, the flags rectangle's facing edge left of
        // world.scrollPos, or its y at or below 168 after toFixed on both sides.
        if (this.state[14] <= 0 || GameScreen.intToFixed(getRight(flags)) < world.scrollPos || GameScreen.intToFixed(flags[1]) >= GameScreen.intToFixed(168)) {
            // Off-area sprites are cleared only when the world is not valid, the action kind is
            // nonzero, or the motion state is 7; otherwise they are left alone this tick.
            if (!world.valid || this.state[0] != 0 || this.state[27] == 7) {
                clearAction();
            }
        } else if (this.state[20] > 0) {
            this.state[20] = this.state[20] - 1;
            if (this.state[20] <= 0) {
                clearAction();
            }
        }
        // State 3 patrols: slot 28 sums the signed distance travelled and its sign picks the
        // direction. When the sum passes +scaled 16384 it becomes -1, which turns the sprite left;
        // below -scaled 16384 it becomes 0, which turns it right. Facing slot 26 is 0 going left
        // and 1 going right.
        if (this.state[27] == 3) {
            int scaled = GameScreen.toTwelfths(512);
            int[] state;
            int value;
            if (this.state[28] < 0) {
                this.state[26] = 0;
                int[] state2 = this.state;
                state2[14] = state2[14] - scaled;
                int[] state3 = this.state;
                state3[28] = state3[28] - scaled;
                if (this.state[28] < GameScreen.toTwelfths(-16384)) {
                    value = 0;
                    state = this.state;
                    state[28] = value;
                }
            } else {
                this.state[26] = 1;
                int[] state4 = this.state;
                state4[14] = state4[14] + scaled;
                int[] state5 = this.state;
                state5[28] = state5[28] + scaled;
                if (this.state[28] > GameScreen.toTwelfths(16384)) {
                    value = -1;
                    state = this.state;
                    state[28] = value;
                }
            }
            // Touching world.playerBox ends the patrol through state 4, which sets facing,
            // notifies the world and shows message 19.
            if (intersects(world.playerBox, flags)) {
                changeState(4);
            }
        } else if (this.state[27] == 7) {
            // State 7 fires a projectile every tick, using a fixed leftward speed and the current
            // vertical velocity.
            int speedX = GameScreen.echoFirst(GameScreen.toTwelfths(-32768));
            int speedY = GameScreen.echoFirst(this.state[16]);
            moveWithCollision(false, this.state[14], this.state[15], -1, speedX, speedY, tick);
        }
        // When advanceFrames() returns true, the current animation picks the next state: 1 leads
        // to 3, 3 to 5, 4 to 6, 5 to 7, and 8 clears the action.
        if (advanceFrames()) {
            int anim = getTimer();
            if (anim == 1) {
                changeState(3);
            } else if (anim == 3) {
                changeState(5);
            } else if (anim == 4) {
                changeState(6);
            } else if (anim == 5) {
                changeState(7);
            } else if (anim == 8) {
                clearAction();
            }
        }
    }

    /**
     * Moves a terrain item. While the timer in slot 21 is zero or less, the item falls under
     * gravity in slot 20 and can be taken on overlap. Once the timer is positive, it rises each
     * tick until the timer runs out and then marks itself finished.
     */
    public void moveOnTerrain(int tick) {
        if (this.state[0] >= 8) {
            advanceFrames();
        }
        transform(flags, 0);
        if (this.state[21] <= 0) {
            // Slot 20 is the fall speed and grows by a world-scaled gravity step each tick.
            this.state[20] = this.state[20] + GameScreen.echoFirst(AnimatedSprite.world.scaleX(4096));
            int step;
            if (this.state[20] > 0) {
                step = 4096;
            } else {
                step = -4096;
            }
            // Falling below 168 or leaving past the left scroll edge marks the item finished, but
            // the rest of this tick still runs.
            if (GameScreen.fixedToInt(this.state[15]) > 168 || GameScreen.fixedToInt(this.state[14] - AnimatedSprite.world.scrollPos) + flags[2] < 0) {
                this.state[0] = -1;
            }
            int offset = 0;
            // Probes tiles one step ahead of the current offset until the offset exceeds the
            // speed. A blocking tile stops the loop before the offset advances, so the item rests
            // in the last free cell. Example with speed 10000: probes at 4096 and 8192 are free
            // and 12288 blocks, so y moves 8192. If all are free, y moves 12288, up to one step
            // more than the speed.
            while (Math.abs(offset) <= Math.abs(this.state[20])) {
                int tile = AnimatedSprite.world.getTile(GameScreen.fromFixed(this.state[14]), GameScreen.fromFixedAlt(this.state[15] + offset + step));
                // Tiles of 20 or more block the fall. When world.activeEnemy is negative, only tiles
                // below 40 block, so tiles of 40 and above let the item through.
                if (tile >= 20) {
                    if (AnimatedSprite.world.activeEnemy >= 0) {
                        this.state[20] = 0;
                        break;
                    }
                    if (tile < 40) {
                        this.state[20] = 0;
                        break;
                    }
                }
                offset += step;
            }
            this.state[15] = this.state[15] + offset;
            // The item can only be taken while the world is neither dying nor idle and the item is
            // not moving up.
            if (!AnimatedSprite.world.dying && !AnimatedSprite.world.isIdle() && this.state[20] >= 0) {
                flags[0] = flags[0] + GameScreen.fixedToInt(this.state[14]);
                flags[1] = flags[1] + GameScreen.fixedToInt(this.state[15]);
                boolean overlaps = false;
                if (intersects(AnimatedSprite.world.playerBox, flags)) {
                    overlaps = true;
                }
                if (overlaps) {
                    // Slot 22 is reused to hold the amount that world.getItemLimit returns for
                    // this kind.
                    this.state[22] = AnimatedSprite.world.getItemLimit(this.state[0]);
                    this.state[20] = 0;
                    GameScreen screen;
                    int msg;
                    // Message choice: kinds 0 to 4 show 20 plus the kind (kind 3 shows 23), kind 5
                    // shows 13, and any other kind shows 9.
                    if (this.state[0] < 0 || this.state[0] > 4) {
                        if (this.state[0] != 5) {
                            screen = AnimatedSprite.world;
                            msg = 9;
                        } else {
                            screen = AnimatedSprite.world;
                            msg = 13;
                        }
                    } else {
                        screen = AnimatedSprite.world;
                        msg = (this.state[0] - 0) + 20;
                    }
                    screen.playSound(msg, 1);
                    // Effect dispatch: kinds up to 4 use a skill, kind 5 adds points, kind 6
                    // boosts a slot, and the rest add score. Kind 7 first forces the amount to
                    // 1000.
                    if (this.state[0] <= 4) {
                        AnimatedSprite.world.pickWeapon(this.state[22]);
                    } else if (this.state[0] == 5) {
                        AnimatedSprite.world.addGauge(this.state[22]);
                    } else if (this.state[0] == 6) {
                        AnimatedSprite.world.clampStat();
                    } else {
                        if (this.state[0] == 7) {
                            this.state[22] = 1000;
                            this.state[21] = GameScreen.echoValue(16);
                        }
                        AnimatedSprite.world.addScore(this.state[22]);
                    }
                    // Kinds up to 7 finish at once. Higher kinds instead start the rising timer in
                    // slot 21 and stay visible until it expires.
                    if (this.state[0] <= 7) {
                        this.state[0] = -1;
                    } else {
                        this.state[21] = GameScreen.echoValue(16);
                    }
                }
            }
        } else {
            // Rising phase: the timer counts down by GameScreen.getSlotCount() while the item moves up by a
            // world-scaled step.
            this.state[21] = this.state[21] - GameScreen.getSlotCount();
            this.state[15] = this.state[15] - GameScreen.echoFirst(AnimatedSprite.world.scaleX(8192));
            if (this.state[21] <= 0) {
                this.state[0] = -1;
            }
        }
    }

    /**
     * Ends or advances the current action. Multi-phase kinds return early and keep running; every
     * other path marks slot 0 as -1 and sets world.bulletsCompacted. mode 5 comes from the tile
     * collisions in moveAndCollide and mode 6 from expiry or animation end. Inactive calls skip
     * all effects.
     */
    public void performAction(boolean active, int mode, int dx, int dy, int tick) {
        if (active) {
            int[] counts = getRect();
            int x;
            int y;
            // Picks the effect origin from the counterValues rectangle: the facing edge when slot
            // 26 is positive, otherwise index 0. It uses facingY when moving down, otherwise index
            // 1.
            if (this.state[26] <= 0) {
                if (this.state[16] > 0) {
                    x = counts[0];
                    y = getBottom(counts);
                } else {
                    x = counts[0];
                    y = counts[1];
                }
            } else if (this.state[16] > 0) {
                x = getRight(counts);
                y = getBottom(counts);
            } else {
                x = getRight(counts);
                y = counts[1];
            }
            // Kind 6 in phase 0 stores its damage, stops all motion, shifts by dx/dy, enters phase
            // 1 and starts the sprite animation, then returns. A later call in phase 1 finishes
            // only once isActive() is true; any other phase returns.
            if (this.state[0] == 6) {
                if (this.state[20] == 0) {
                    this.state[30] = AnimatedSprite.world.getPower(8);
                    this.state[19] = 0;
                    this.state[28] = 0;
                    this.state[26] = 0;
                    this.state[16] = 0;
                    this.state[14] = this.state[14] + dx;
                    this.state[15] = this.state[15] + dy;
                    this.state[20] = 1;
                    setSlot(1, AnimatedSprite.world.stagePacks[25]);
                    int moveFlag = 0;
                    if (0 == 0) {
                        moveFlag = 0;
                    } else {
                        moveFlag = 1;
                    }
                    setMotion(7, moveFlag, 0, true);
                    if (this.state[0] == 6) {
                        AnimatedSprite.world.bombsLeft--;
                    }
                    if (AnimatedSprite.world.isPaused()) {
                        AnimatedSprite.world.vibrate(300);
                    }
                    AnimatedSprite.world.playSound(10, 1);
                    return;
                } else if (this.state[20] != 1 || !isActive()) {
                    return;
                }
            } else {
                // Kind 2 in phase 0 applies one last velocity step, stops, draws an impact frame
                // and enters phase 2. A later call finishes only in phase 2 after isActive().
                if (this.state[0] == 2) {
                    if (this.state[20] == 0) {
                        this.state[30] = AnimatedSprite.world.getPower(7);
                        this.state[14] = this.state[14] + GameScreen.echoFirst(this.state[26]);
                        this.state[15] = this.state[15] + GameScreen.echoFirst(this.state[16]);
                        this.state[26] = 0;
                        this.state[16] = 0;
                        this.state[20] = 2;
                        applyTemplate(8, false);
                        AnimatedSprite.world.spawnExplosion(2, GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]), GameScreen.toTwelfths(24), GameScreen.toTwelfths(24), 2);
                        if (AnimatedSprite.world.isPaused()) {
                            AnimatedSprite.world.vibrate(300);
                            return;
                        }
                        return;
                    } else if (this.state[20] != 2) {
                        return;
                    } else {
                        if (!isActive()) {
                            return;
                        }
                    }
                } else if (this.state[0] == 3) {
                    if (!isActive()) {
                        return;
                    }
                } else if (this.state[0] != 4) {
                    // Kind 18 advances one phase per call: phase 0 plays animation 24 and sets
                    // phase 4, phase 4 loops animation 25 and sets phase 5, and any later call
                    // tests rectangle 84 against the world for damage, spawns a bullet and
                    // finishes.
                    if (this.state[0] == 18) {
                        if (this.state[20] == 0) {
                            this.state[26] = 0;
                            this.state[16] = 0;
                            this.state[19] = 0;
                            applyTemplate(24, false);
                            this.state[20] = 4;
                            return;
                        } else if (this.state[20] == 4) {
                            applyTemplate(25, true);
                            this.state[20] = 5;
                            return;
                        } else {
                            // Fills counterValues with rectangle 84 and then shifts it by the
                            // position, so the overlap test runs in world coordinates.
                            getTemplate().getFrameRect(84, getRect());
                            getRect()[0] += GameScreen.fixedToInt(this.state[14]);
                            getRect()[1] += GameScreen.fixedToInt(this.state[15]);
                            if (intersects(AnimatedSprite.world.playerBox, getRect())) {
                                AnimatedSprite.world.takeDamage(this.state[30]);
                            }
                            AnimatedSprite.world.spawnBullet(x, y, 1);
                        }
                    } else if (this.state[0] == 0 || this.state[0] == 1 || this.state[0] == 8) {
                        AnimatedSprite.world.spawnParticle(x, y);
                    } else if (this.state[0] == 10 || this.state[0] == 9 || this.state[0] == 11 || this.state[0] == 12 || this.state[0] == 13 || this.state[0] == 15 || this.state[0] == 16 || this.state[0] == 17 || this.state[0] == 19 || this.state[0] == 24 || this.state[0] == 25) {
                        AnimatedSprite.world.spawnBullet(x, y, 1);
                    }
                } else if (!isActive()) {
                    if (mode != 5) {
                        if (mode != 7) {
                            return;
                        }
                    }
                    if (getTimer() == 13 || getTimer() == 15 || getTimer() == 16 || getTimer() == 14) {
                        if (mode == 7) {
                            this.state[14] = this.state[14] + GameScreen.echoFirst(this.state[26]);
                            this.state[15] = this.state[15] + GameScreen.echoFirst(this.state[16]);
                        }
                        this.state[26] = 0;
                        this.state[16] = 0;
                        this.state[19] = 0;
                        applyTemplate((getTimer() - 13) + 17, false);
                        return;
                    }
                    advanceFrames();
                    return;
                }
            }
            this.state[0] = -1;
            AnimatedSprite.world.bulletsCompacted = true;
            return;
        }
        // An inactive kind 6 still in phase 0 never reached its active branch, so world.bombsLeft
        // is decremented here instead.
        if (this.state[0] == 6 && this.state[20] == 0) {
            AnimatedSprite.world.bombsLeft--;
        }
        this.state[0] = -1;
        AnimatedSprite.world.bulletsCompacted = true;
    }

    /**
     * Applies per-kind steering, then moves the sprite by its velocity; nothing happens while
     * motion state 27 is 0. Because the old position is saved into slots 22/23 before the move,
     * moveAndCollide can undo and replay the step.
     */
    public void steerTowardTarget(int tick) {
        if (this.state[27] != 0) {
            int action = this.state[0];
            boolean turn = false;
            int speed = 0;
            int animBase = 0;
            int turnRate = 0;
            switch (action) {
                // Kind 2 accelerates along heading slot 25 until phase 2, the phase in which
                // performAction has stopped it.
                case 2:
                    if (this.state[20] != 2) {
                        this.state[26] += GameScreen.fixedMul2(GameScreen.cosFixed(this.state[25]), GameScreen.echoFirst(world.scaleXAlt(8192)));
                        this.state[16] += -GameScreen.fixedMul2(GameScreen.sinFixed(this.state[25]), GameScreen.echoFirst(world.scaleXAlt(8192)));
                    }
                    break;
                // Kind 15: slot 33 grows each tick, so the x speed falls linearly from a
                // world-scaled start. The y speed closes the gap to world.getX1(), capped at
                // scaled 8192, and is 0 whenever that gap is negative.
                case 15: {
                    this.state[33] += GameScreen.echoFirst(world.scaleX(2048));
                    this.state[26] = world.scaleX(49152) - this.state[33];
                    int centerX = world.getX1() - this.state[15];
                    int vy = 0;
                    if (centerX != 0) {
                        int scaleToScreen = GameScreen.toTwelfths(8192);
                        if (Math.abs(centerX) < GameScreen.toTwelfths(8192)) {
                            scaleToScreen = Math.abs(centerX);
                        }
                        if (centerX < 0) {
                            scaleToScreen = 0;
                        }
                        vy = scaleToScreen;
                    }
                    this.state[16] = vy;
                    break;
                }
                // Kinds 19 and 24 use slot 21 as a lifetime and slot 34 as a retarget delay. When
                // the delay runs out they set the speed and turn rate for the homing step below.
                // Kind 19 toggles slot 33 between 0 and 1, while kind 24 counts it up.
                case 19:
                    this.state[33] = (this.state[33] + 1) % 2;
                    if (this.state[21] > 0) {
                        this.state[21] = this.state[21] - GameScreen.getSlotCount();
                        this.state[34] = this.state[34] - GameScreen.getSlotCount();
                        if (this.state[34] <= 0) {
                            speed = world.scaleX(20480);
                            animBase = 1;
                            turnRate = 502;
                            turn = true;
                        }
                    }
                    break;
                case 24:
                    this.state[33] = this.state[33] + 1;
                    if (this.state[21] > 0) {
                        this.state[21] = this.state[21] - GameScreen.getSlotCount();
                        this.state[34] = this.state[34] - GameScreen.getSlotCount();
                        if (this.state[34] <= 0) {
                            animBase = 15;
                            turnRate = 1005;
                            speed = world.scaleX(24576);
                            turn = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            if (turn) {
                this.state[24] = speed;
                // turn the heading toward the target by at most turnRate, wrapping at a full circle (25735)
                int diff = GameScreen.fixedAngle(world.getX2() - this.state[14], world.getX1() - this.state[15]) - this.state[25];
                int turnStep = GameScreen.echoFirst(turnRate);
                // The clamp keeps the last turn from overshooting the target heading.
                if (Math.abs(diff) < turnStep) {
                    turnStep = Math.abs(diff);
                }
                // 12867 is half of the 25735 wrap. A difference between 0 and that half turns
                // positive, a larger positive one turns negative, and differences down to minus
                // that half turn negative, so the turn takes the shorter way. Example: a
                // difference of 20000 turns negative and wraps.
                if (diff >= 0 ? diff > 0 && diff > 12867 : diff > -12867) {
                    turnStep *= -1;
                }
                this.state[25] = (this.state[25] + turnStep + 25735) % 25735;
                // Velocity is rebuilt from the new heading and slot 24 speed. The y component is
                // negated, so a positive angle moves up.
                this.state[26] = GameScreen.fixedMul2(GameScreen.cosFixed(this.state[25]), this.state[24]);
                this.state[16] = GameScreen.fixedMul2(GameScreen.sinFixed(this.state[25]), -this.state[24]);
                applyTemplate(animBase + angleToSector(this.state[25], 16), true);
                // Restarts the retarget delay so the next homing turn waits until slot 34 counts
                // down again.
                this.state[34] = GameScreen.echoValue(0);
            }
            // Slot 17 holds the previous y speed; zeroing it once the y speed is zero keeps the
            // average below from carrying old motion.
            if (this.state[16] == 0 && this.state[17] != 0) {
                this.state[17] = 0;
            }
            // The saved position is what moveAndCollide restores before it replays this step
            // against tiles.
            this.state[22] = this.state[14];
            this.state[23] = this.state[15];
            this.state[14] = this.state[14] + GameScreen.echoFirst(this.state[26]);
            // Vertical movement uses the mean of the current and previous y speed; for example 100
            // and 60 move by the same() of 80.
            this.state[15] = this.state[15] + GameScreen.echoFirst((this.state[16] + this.state[17]) / 2);
            switch (action) {
                case 16:
                    // Kind 16 picks its animation from the direction of travel: 5 below 6433, 12
                    // above 19300, and a linear share in between. Example: an angle of 12866 gives
                    // 4 + 8*6433/12867 = 4 + 3 = 7.
                    int atan2Fixed = GameScreen.fixedAngle(this.state[14] - this.state[22], this.state[15] - this.state[23]);
                    if (atan2Fixed < 6433) {
                        applyTemplate(5, true);
                        return;
                    } else if (atan2Fixed > 19300) {
                        applyTemplate(12, true);
                        return;
                    } else {
                        int anim = 4;
                        if (19300 != 6433) {
                            anim = 4 + (12 - 4) * (atan2Fixed - 6433) / (19300 - 6433);
                        }
                        applyTemplate(anim, true);
                        return;
                    }
                case 18:
                    // Kind 18 in phase 5 counts slot 34 down, switching once to animation 26 at
                    // sameValue(16). At zero it calls performAction, which in phase 5 does the hit
                    // test and finishes.
                    if (this.state[20] == 5) {
                        this.state[34] = this.state[34] - GameScreen.getSlotCount();
                        if (this.state[34] <= GameScreen.echoValue(16) && getTimer() != 26) {
                            applyTemplate(26, true);
                            return;
                        } else if (this.state[34] <= 0) {
                            performAction(true, 6, 0, 0, tick);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Undoes the move made by steerTowardTarget and redoes it. Sprites with attribute 2 equal to 1
     * in phase 0 step through tiles; all others take one plain step. It then updates gravity and
     * the speed cap, removes sprites that leave the screen, and resolves the action when the
     * animation ends.
     */
    public void moveAndCollide(int altTick, int tick) {
        if (this.state[27] != 0) {
            if (this.state[29] != 0) {
                // A nonzero slot 29 makes the collision callbacks use altTick instead of tick.
                tick = altTick;
            }
            this.state[14] = this.state[22];
            this.state[15] = this.state[23];
            int x = this.state[14];
            int y = this.state[15];
            if (getTableValue(2) == 1 && this.state[20] == 0) {
                int stepX = GameScreen.echoFirst(this.state[26]);
                int stepY = GameScreen.echoFirst((this.state[16] + this.state[17]) / 2);
                // The step splits into getDistanceLevel() equal parts; integer division drops the
                // remainder, so stepX 1000 over 3 parts moves 999.
                int steps = GameScreen.fixedLength(stepX, stepY);
                int dx = stepX / steps;
                int prevColumn = GameScreen.fromFixed(x);
                int dy = stepY / steps;
                boolean hitFloor = false;
                for (int i = 0; i < steps; i++) {
                    y += dy;
                    x += dx;
                    int column = GameScreen.fromFixed(x);
                    int row = GameScreen.fromFixedAlt(y);
                    int tile = AnimatedSprite.world.getTile(column, row);
                    // Tiles 26 to 39 are floor: the sprite snaps to one unit above the top of the
                    // row. Kind 6 with bounces left in slot 33 instead takes slot 34 as its new y
                    // speed, spends one bounce and keeps stepping.
                    if (tile >= 26 && tile < 40) {
                        this.state[14] = x;
                        this.state[15] = GameScreen.toFixed(row) - 1;
                        if (this.state[0] != 6 || this.state[33] <= 0) {
                            hitFloor = true;
                        } else {
                            y = this.state[15];
                            row = GameScreen.fromFixed(y);
                            this.state[16] = this.state[34];
                            dy = this.state[16] / steps;
                            int[] state = this.state;
                            state[33] = state[33] - 1;
                        }
                    }
                    // On entering a new column, tiles 26 or 27 act as walls. Moving right snaps
                    // just left of the next column boundary, moving left just right of the current
                    // one, and the action resolves with mode 5.
                    if (prevColumn != column) {
                        int sideTile = AnimatedSprite.world.getTile(column, row);
                        if (column - prevColumn > 0) {
                            if (sideTile == 26 || sideTile == 27) {
                                this.state[14] = GameScreen.toFixed(prevColumn + 1) - 1;
                                this.state[15] = y;
                                performAction(true, 5, 0, 0, tick);
                                return;
                            }
                        } else if (sideTile == 26 || sideTile == 27) {
                            this.state[14] = GameScreen.toFixed(prevColumn) + 1;
                            this.state[15] = y;
                            performAction(true, 5, 0, 0, tick);
                            return;
                        }
                    }
                    // The floor hit resolves only after the wall test, so a wall snap takes
                    // priority within the same substep.
                    if (hitFloor) {
                        performAction(true, 5, 0, 0, tick);
                        return;
                    }
                    prevColumn = column;
                }
            } else {
                x = this.state[14] + GameScreen.echoFirst(this.state[26]);
                y = this.state[15] + GameScreen.echoFirst((this.state[16] + this.state[17]) / 2);
            }
            this.state[14] = x;
            this.state[15] = y;
            // Keeps the old y speed for the averaging, then adds gravity slot 19. Kind 9 has a
            // much lower fall-speed cap than the other kinds.
            this.state[17] = this.state[16];
            this.state[16] = this.state[16] + GameScreen.echoFirst(this.state[19]);
            if (this.state[0] == 9) {
                if (this.state[16] > AnimatedSprite.world.scaleX(3072)) {
                    int[] state2 = this.state;
                    state2[16] = AnimatedSprite.world.scaleX(3072);
                }
            } else if (this.state[16] > AnimatedSprite.world.scaleX(73728)) {
                this.state[16] = AnimatedSprite.world.scaleX(73728);
            }
            int screenX = GameScreen.fixedToInt(this.state[14] - AnimatedSprite.world.scrollPos);
            int screenY = GameScreen.fixedToInt(this.state[15]);
            int[] bounds = getWorldRect();
            // Off-screen removal is skipped while slot 21 is positive and for kind 15 moving
            // right. Otherwise it triggers on leaving left while moving left, passing 216 plus the
            // width while moving right, rising above the top only when gravity is zero, or falling
            // below 168. The inactive call finishes without effects.
            if (((this.state[0] != 15 || this.state[26] <= 0) && this.state[21] <= 0 && ((this.state[26] < 0 && screenX < -bounds[2]) || ((this.state[26] > 0 && screenX > bounds[2] + 216) || ((this.state[19] == 0 && screenY < (-bounds[3])) || screenY > 168))))) {
                performAction(false, 6, 0, 0, tick);
            } else if (advanceFrames() && getPhase() != 1) {
                if (this.state[0] != 4) {
                    performAction(true, 6, 0, 0, tick);
                } else if (getTimer() == 14) {
                    applyTemplate(18, false);
                } else if (getTimer() == 16) {
                    applyTemplate(20, false);
                } else if (getTimer() == 15) {
                    applyTemplate(19, false);
                } else if (getTimer() == 13) {
                    applyTemplate(17, false);
                } else {
                    performAction(true, 6, 0, 0, tick);
                }
            }
        }
    }

    /**
     * Returns -1 unless tile stepping is on, mode is -1 and slot 16 is positive after the loop;
     * then it returns 1 if ground lies one or two rows below the last row, else 0.
     */
    public int moveWithCollision(boolean checkWall, int x, int y, int mode, int dx, int dy, int extra) {
      int result = -1;
      // With no vertical move the vertical velocity and its copy are cleared, so the fall speed
      // built up below restarts from zero.
      if(dy == 0) {
         this.state[16] = 0;
         this.state[17] = 0;
      }

      // Only slot 19 equal to exactly 1 turns on tile stepping; any other value just adds dx and
      // dy with no collision.
      if(this.state[19] == 1) {
         // move in small steps so that no tile is skipped
         int steps = GameScreen.fixedLength(dx, dy);
         // Integer division drops the remainder: dx 10 over 3 steps moves 3 per step, 9 in total.
         int stepX = dx / steps;
         int column = GameScreen.fromFixed(x);
         int row = GameScreen.fromFixedAlt(y);
         int stepY = dy / steps;
         int step = 0;
         boolean blocked = false;
         int lastRow;
         // Runs steps times; lastRow keeps the row from before this step's vertical move and is
         // read again after the loop.
         while(true) {
            lastRow = row;
            if(step >= steps) {
               break;
            }

            int nextColumn;
            // Once a wall has blocked the sprite, x stops changing for the remaining steps and
            // only y advances.
            if(!blocked) {
               x += stepX;
               if(x < 0) {
                  x = 0;
               }

               nextColumn = GameScreen.fromFixed(x);
            } else {
               nextColumn = column;
            }

            y += stepY;
            row = GameScreen.fromFixedAlt(y);
            // When falling into a new row, a tile of 20 or more stops the fall, but tiles of 40 or
            // more do so only while world.activeEnemy is non-negative; y becomes one less than
            // scaledToFixed(row) and row steps back one.
            if(mode == -1 && row - lastRow > 0) {
               int tile = world.getTile(nextColumn, row);
               if(tile >= 20 && (tile < 40 || world.activeEnemy >= 0)) {
                  y = GameScreen.toFixed(row) - 1;
                  --row;
               }
            }

            // Entering a new column is blocked by tiles 20 and 26, and by 40 only while world.activeEnemy
            // is non-negative.
            if(column != nextColumn) {
               int tile = world.getTile(nextColumn, row);
               wall: {
                  boolean towardRight;
                  if(nextColumn - column <= 0) {
                     if(tile != 20 && tile != 26 && (world.activeEnemy < 0 || tile != 40)) {
                        column = nextColumn;
                        break wall;
                     }

                     // Moving left, x is pinned one unit past the start of the current column.
                     x = GameScreen.toFixedAlt(column) + 1;
                     blocked = true;
                     // Without checkWall the sprite is only stopped; slots 43 and 44 are left
                     // unchanged.
                     if(!checkWall) {
                        break wall;
                     }

                     towardRight = false;
                  } else {
                     if(tile != 20 && tile != 26 && (world.activeEnemy < 0 || tile != 40)) {
                        column = nextColumn;
                        break wall;
                     }

                     blocked = true;
                     // Moving right, x is pinned one unit before the start of the next column.
                     x = GameScreen.toFixedAlt(column + 1) - 1;
                     if(!checkWall) {
                        break wall;
                     }

                     towardRight = true;
                  }

                  // measure how high the wall beside the sprite is
                  int height = 1;
                  // height starts at 1 for the blocking tile and grows for each non-zero tile
                  // stacked above it in the neighbouring column, stopping at the first 0 or at row
                  // 0.
                  int probeRow = row - 1;
                  while(probeRow >= 0) {
                     if(world.getTile(column + (towardRight ? 1 : -1), probeRow) == 0) {
                        break;
                     }

                     --probeRow;
                     ++height;
                  }

                  this.state[43] = towardRight ? 1 : 0;
                  // Slot 43 ends as 0 for left or 1 for right, or 2 or 3 with slot 44 set once
                  // height reaches 15; for example 14 solid tiles above a right-hand wall give
                  // height 15 and slot 43 becomes 3.
                  if(height >= 15) {
                     this.state[43] = !towardRight ? 2 : 3;
                     this.state[44] = 1;
                  }
               }

               // After a block column is unchanged, so nextColumn stays on the current column; a
               // blocking tile is never 21, 27 or 41, so the lift below then does nothing.
               nextColumn = column;
               // These tiles lift the sprite: the column is scanned upward for the first open row,
               // row moves there and y is set one below scaledToFixed of the row beneath it.
               if(tile == 21 || tile == 27 || world.activeEnemy >= 0 && tile == 41) {
                  // Without checkWall and while world.activeEnemy is negative, rows holding 40 or 27 also
                  // count as open; otherwise only tile 0 does.
                  if(!checkWall && world.activeEnemy < 0) {
                     for(int probeRow = row - 1; probeRow >= 0; --probeRow) {
                        int probeTile = world.getTile(nextColumn, probeRow);
                        if(probeTile == 0 || probeTile == 40 || probeTile == 27) {
                           row = probeRow;
                           y = GameScreen.toFixed(probeRow + 1) - 1;
                           break;
                        }
                     }
                  } else {
                     for(int probeRow = row - 1; probeRow >= 0; --probeRow) {
                        if(world.getTile(nextColumn, probeRow) == 0) {
                           row = probeRow;
                           y = GameScreen.toFixed(probeRow + 1) - 1;
                           break;
                        }
                     }
                  }
               }
            }

            ++step;
            column = nextColumn;
         }

         // Landing check for a sprite still moving down: a tile of 20 to 39 one or two rows below
         // lastRow always lands it, and 40 or more lands it only while world.activeEnemy is non-negative,
         // clearing both vertical slots and snapping y onto that row.
         if(this.state[16] > 0 && mode == -1) {
            result = 0;
            for(int below = 1; below <= 2; ++below) {
               int tile = world.getTile(column, lastRow + below);
               if(tile >= 20) {
                  if(tile < 40) {
                     result = 1;
                     this.state[17] = 0;
                     this.state[16] = 0;
                     y = GameScreen.toFixed(lastRow + 1) - 1;
                     break;
                  }

                  if(world.activeEnemy >= 0) {
                     this.state[17] = 0;
                     this.state[16] = 0;
                     y = GameScreen.toFixed(lastRow + 1) - 1;
                     result = 1;
                     break;
                  }
               }
            }
         }

         // Gravity is added after the landing check, even right after a landing, and capped at
         // getHeightUnits(73728).
         this.state[16] += GameScreen.echoFirst(world.scaleXAlt(12288));
         if(this.state[16] > world.scaleX(73728)) {
            this.state[16] = world.scaleX(73728);
         }
      } else {
         x += dx;
         y += dy;
      }

      // Written in both branches, so slots 14 and 15 always hold the final position.
      this.state[14] = x;
      this.state[15] = y;
      return result;
   }

    /**
     * Slot 29 is set to 1 here, where startDirectional sets it to 0; slot 19 starts at 0 and
     * several kinds replace it below.
     */
    public void startAction(int kind, int x, int y, int angle, int speed, int targetX, int targetY, int tag) {
      this.resetState();
      this.state[0] = kind;
      this.state[29] = 1;
      this.state[14] = x;
      this.state[15] = y;
      this.state[25] = angle;
      this.state[24] = speed;
      this.state[19] = 0;
      this.state[28] = 0;
      this.state[26] = GameScreen.fixedMul2(GameScreen.cosFixed(this.state[25]), this.state[24]);
      // The sine term is negated, so the angle's sine gives slot 16 the opposite sign of the
      // horizontal cosine term.
      this.state[16] = GameScreen.fixedMul2(GameScreen.sinFixed(this.state[25]), -this.state[24]);
      this.state[17] = this.state[16];
      this.state[30] = tag;
      boolean looping = true;
      int animation;
      // Each kind adjusts velocity and picks an animation; kinds 14 and 27 start their own
      // animation and return early, and unknown kinds start none.
      switch(kind) {
      case 8:
         this.state[24] = speed;
         // Angles at or above 12867 face left: slot 28 becomes 0 and the horizontal speed is
         // negated.
         if(this.state[25] >= 12867) {
            this.state[28] = 0;
            this.state[26] = -this.state[24];
         } else {
            this.state[28] = 1;
            this.state[26] = this.state[24];
         }

         this.state[16] = 0;
         animation = 28;
         break;
      case 9:
         this.state[19] = world.scaleXAlt(7168);
         if(this.state[25] >= 12867) {
            this.state[28] = 0;
            animation = 29;
         } else {
            this.state[28] = 1;
            animation = 30;
         }
         break;
      case 10:
         animation = 12;
         break;
      case 11:
         this.state[19] = world.scaleXAlt(5120);
         animation = 27;
         break;
      case 12:
         // Slot 18 is seeded from angles at an offset from world.levelIndex; kinds 15, 19 and 25
         // use other offsets.
         this.state[18] = emptyShorts[world.levelIndex + 0];
         this.state[19] = world.scaleXAlt(3072);
         this.state[26] = 0;
         this.state[16] = world.scaleX(1024);
         animation = 3;
         break;
      case 13:
         this.state[19] = world.scaleXAlt(2048);
         animation = 11;
         break;
      case 14:
         this.state[24] = speed;
         if(this.state[25] < 12867) {
            this.state[28] = 1;
            this.state[26] = this.state[24];
            animation = 12;
         } else {
            this.state[28] = 0;
            this.state[26] = -this.state[24];
            animation = 11;
         }

         this.applyTemplate(animation, true);
         this.state[16] = 0;
         this.state[17] = this.state[16];
         return;
      case 15:
         this.state[18] = emptyShorts[world.levelIndex + 3];
         this.state[33] = 0;
         animation = 4;
         break;
      case 16:
         this.state[19] = world.scaleXAlt(6144);
         int distanceX = targetX - this.state[14];
         // A random offset of randomInt(-4, 4) is added, and the result is capped at
         // toFixed12(-30), so the sprite always heads left by at least that much.
         distanceX += GameScreen.intToFixed(randomInt(-4, 4));
         if(distanceX > GameScreen.scaleToFixed(-30)) {
            distanceX = GameScreen.scaleToFixed(-30);
         }

         // Spreads the distance over 24 steps.
         this.state[26] = distanceX / 24;
         int distanceY = targetY - this.state[15];
         // Subtracts slot19 times 24 times 24 halved, the displacement a constant per-step change
         // of slot 19 gives over 24 steps; with slot 19 at 100 that is 28800.
         distanceY -= this.state[19] * 24 * 24 >> 1;
         this.state[16] = distanceY / 24;
         animation = 5;
         break;
      case 17:
         this.state[19] = world.scaleXAlt(6144);
         this.state[26] = 0;
         this.state[16] = 0;
         animation = 2;
         break;
      case 18:
         this.state[20] = 0;
         this.state[19] = world.scaleXAlt(12288);
         this.state[26] = 0;
         this.state[16] = 0;
         animation = 23;
         break;
      case 19:
         this.state[18] = emptyShorts[world.levelIndex + 6];
         this.state[21] = GameScreen.echoValue(40);
         this.state[34] = GameScreen.echoValue(8);
         // quantize splits the angle into 16 buckets added to base animation 1; kind 24 uses base
         // 15.
         animation = 1 + angleToSector(this.state[25], 16);
         break;
      case 24:
         this.state[18] = 256;
         this.state[21] = GameScreen.echoValue(28);
         this.state[34] = GameScreen.echoValue(6);
         animation = 15 + angleToSector(this.state[25], 16);
         break;
      case 25:
         this.state[18] = emptyShorts[world.levelIndex + 9];
         this.state[19] = world.scaleXAlt(7168);
         this.state[26] = 0;
         this.state[16] = world.scaleX(2048);
         animation = 13;
         break;
      case 26:
         this.state[26] = 0;
         this.state[16] = 0;
         animation = 14;
         // The only kind whose animation does not loop.
         looping = false;
         break;
      case 27:
         // Faces left only when the angle equals 12867 exactly, not when it is at or above it.
         if(this.state[25] == 12867) {
            this.state[28] = 0;
            this.state[26] = -speed;
         } else {
            this.state[28] = 1;
            this.state[26] = speed;
         }

         // Starts with animation -1 rather than a numbered one.
         this.applyTemplate(-1, true);
         this.state[16] = 0;
         this.state[17] = this.state[16];
         return;
      default:
         this.state[17] = this.state[16];
         return;
      }

      this.applyTemplate(animation, looping);
      // Slot 17 mirrors slot 16 as it stands after the kind's changes.
      this.state[17] = this.state[16];
   }

   /**
    * Angle-driven start: slot 28 comes from world.getPhaseIndex instead of the angle, and
    * refreshState runs last.
    */
   public void startDirectional(int kind, int x, int y, int angle, int tag) {
      this.resetState();
      this.state[0] = kind;
      this.state[20] = 0;
      this.state[29] = 0;
      this.state[25] = angle;
      this.state[30] = tag;
      this.state[14] = x;
      this.state[15] = y;
      this.state[28] = world.getAnimRow();
      int direction;
      switch(kind) {
      case 0:
         // Eight angle buckets fold onto four animations: bucket 5 gives 5 % 4 = 1.
         this.applyTemplate(0 + angleToSector(angle, 8) % 4, true);
         this.state[26] = GameScreen.fixedMul2(GameScreen.cosFixed(this.state[25]), world.scaleX(81920));
         this.state[16] = GameScreen.fixedMul2(GameScreen.sinFixed(this.state[25]), world.scaleX(-81920));
         break;
      case 1:
         this.applyTemplate(22 + angleToSector(this.state[25], 16), true);
         this.state[26] = GameScreen.fixedMul2(GameScreen.cosFixed(this.state[25]), world.scaleX(98304));
         this.state[16] = GameScreen.fixedMul2(GameScreen.sinFixed(this.state[25]), world.scaleX(-98304));
         break;
      case 2:
         direction = angleToSector(angle, 4);
         this.applyTemplate(direction + 4, true);
         // Four angle buckets pick an angle from speedTable, and velocity is then derived from
         // that angle, not the given one.
         this.state[25] = speedTable[direction];
         this.state[26] = GameScreen.fixedMul2(GameScreen.cosFixed(this.state[25]), world.scaleX(12288));
         this.state[16] = GameScreen.fixedMul2(GameScreen.sinFixed(this.state[25]), -world.scaleX(12288));
         break;
      case 3:
         // Starts a non-looping animation only; velocity is left as resetState set it.
         if(kind == 3) {
            this.applyTemplate(9 + angleToSector(angle, 4), false);
         }
         break;
      case 4:
         this.state[19] = world.scaleXAlt(-2048);
         direction = angleToSector(angle, 4);
         this.applyTemplate(direction + 13, true);
         this.state[25] = speedTable[direction];
         this.state[26] = GameScreen.fixedMul2(GameScreen.cosFixed(this.state[25]), world.scaleX(57344));
         this.state[16] = GameScreen.fixedMul2(GameScreen.sinFixed(this.state[25]), -world.scaleX(57344));
         break;
      case 6:
         this.state[0] = 6;
         this.applyTemplate(21, true);
         this.state[19] = world.scaleXAlt(16384);
         this.state[26] = world.scaleX(36864);
         // Horizontal speed is negated when world is not facing left.
         if(!world.gameStarted) {
            this.state[26] *= -1;
         }

         this.state[15] = y;
         this.state[16] = world.scaleX(-49152);
         this.state[33] = 1;
         // Slot 34 keeps the initial vertical velocity beside slot 16.
         this.state[34] = world.scaleX(-49152);
         break;
      default:
         break;
      }

      // Copies the final vertical velocity into slot 17 before refreshState.
      this.state[17] = this.state[16];
      this.getWorldRect();
   }

   /**
    * damage comes off slot 18 for every listed kind; once slot 55 is 1 the whole method does
    * nothing.
    */
   public void tick(int damage, int source) {
      if(this.state[55] != 1) {
         boolean notify = true;
         // Source 3 still applies damage but skips the handleKeyRelease notice at the end.
         if(source == 3) {
            notify = false;
         }

         int kind = this.getStateId();
         switch(kind) {
         case 0:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.state[57] = 1;
               this.setAction(10, 0, 0);
               // Message is 14 plus randomInt(0, 1).
               int message = 14 + randomInt(0, 1);
               world.playSound(message, 1);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 3:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.startIdle();
               // Kinds 3, 5 and 6 or 7 spawn at the pixel position with types 11, 9 and 10.
               world.spawnBullet(GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]), 11);
               this.state[57] = 1;
               this.setAction(10, 0, 0);
               int message = 14 + randomInt(0, 1);
               world.playSound(message, 1);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 5:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.startIdle();
               world.spawnBullet(GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]), 9);
               this.state[57] = 1;
               this.setAction(10, 0, 0);
               int message = 14 + randomInt(0, 1);
               world.playSound(message, 1);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 6:
         case 7:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.startIdle();
               world.spawnBullet(GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]), 10);
               this.state[57] = 1;
               this.setAction(10, 0, 0);
               int message = 14 + randomInt(0, 1);
               world.playSound(message, 1);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 8:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               // Kind 8 ends through onEvent and setAction(1, ...) rather than setAction(10, ...),
               // with message 17.
               this.onEvent(0);
               this.setAction(1, 0, 0);
               this.state[55] = 1;
               world.playSound(17, 1);
            }
            break;
         case 9:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               // Fills world.bounds from rect 0 of the linked sprite so originY can offset
               // the frame drawn below; kind 10 uses rect 11.
               this.getTemplate().getFrameRect(0, world.bounds);
               world.drawPlaceholder(this.getTemplate(), -1, -1, this.state[14], this.state[15]);
               if(!GameScreen.isSupported()) {
                  world.spawnExplosion(10, GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]) + getCenterY(world.bounds), GameScreen.toTwelfths(35), GameScreen.toTwelfths(35), 8);
               }

               this.finishAction(1);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 10:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.getTemplate().getFrameRect(11, world.bounds);
               world.drawPlaceholder(this.getTemplate(), -1, -1, this.state[14], this.state[15]);
               if(!GameScreen.isSupported()) {
                  world.spawnExplosion(10, GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]) + getCenterY(world.bounds), GameScreen.toTwelfths(35), GameScreen.toTwelfths(35), 8);
               }

               this.finishAction(1);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 11:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.getTemplate().getFrameRect(0, world.bounds);
               world.drawPlaceholder(this.getTemplate(), -1, -1, this.state[14], this.state[15]);
               if(!GameScreen.isSupported()) {
                  world.spawnExplosion(10, GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]) + getCenterY(world.bounds), GameScreen.toTwelfths(35), GameScreen.toTwelfths(35), 8);
               }

               this.finishAction(1);
               this.state[55] = 1;
               this.state[19] = 1;
            }
            break;
         case 12:
            this.state[18] -= damage;
            // Kind 12 never sets slot 55: it restarts child 3 whenever slot 18 is spent and slot
            // 96 is zero or less, then sets slot 96 to sameValue(15), so it can fire again later.
            if(this.state[18] <= 0 && this.state[96] <= 0) {
               this.state[96] = GameScreen.echoValue(15);
               this.state[88] = 0;
               this.setSlot(3, GameScreen.getEmptySprite());
            }
            break;
         case 13:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               // Frame size comes from this sprite's own box, entries 2 and 3.
               int[] box = this.getRect();
               world.spawnExplosion(10, GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]), box[2], box[3], 8);
               this.finishAction(1);
               this.state[55] = 1;
            }
            break;
         case 14:
            this.state[18] -= damage;
            if(this.state[18] <= 0) {
               this.transform(flags, 0);
               flags[0] += GameScreen.fixedToInt(this.state[14]);
               flags[1] += GameScreen.fixedToInt(this.state[15]);
               world.spawnExplosion(10, getCenterX(flags), getCenterY(flags), flags[2], flags[3], 10);
               this.finishAction(1);
               this.state[55] = 1;
               world.drawPlaceholder(this.getTemplate(), -1, -1, this.state[14], this.state[15]);
            }
            break;
         default:
            break;
         }

         // The guard at the top means slot 55 can only be 1 here if this call set it, so the
         // notice goes out once per sprite.
         if(notify && this.state[55] == 1) {
            world.handleKeyRelease(kind);
         }

      }
   }

    /**
     * refX is the reference x for the on-screen tests in type 14 and after the move; step is
     * forwarded to tickAnimation, tickMovement and moveWithCollision and is subtracted from
     * state[96] in type 12. Only type 13 returns before the collision step; the later returns skip
     * only the frame or bounds work.
     */
    public void update(int refX, int step)
        {
        // Captured before anything below changes state[14], so side and distance describe the
        // position at the start of the step, not the one after this step's move.
        int oldX = state[14];

        // Both cooldowns drop by GameScreen.getSlotCount() only while positive; the decision code later
        // requires state[35] to be exactly zero but state[38] only to be at or below zero.
        if (state[35] > 0) {
            state[35] -= GameScreen.getSlotCount();
        }

        if (state[38] > 0) {
            state[38] -= GameScreen.getSlotCount();
        }
        state[29] = state[30];

        // The result is 1 when the start position is less than world.getX2() and 0 otherwise;
        // it is the facing passed to setFacing and the side compared with state[34] and state[48].
        state[29] = 0;
        if (oldX < world.getX2()) {
            state[29] = 1;
        }

        // Only the magnitude is kept, with direction in state[29]; the branches compare it with
        // GameScreen.scaleToScreen values such as 8, 28, 40, 48, 80 and 140.
        state[31] = Math.abs(GameScreen.fixedToInt(oldX - world.getX2()));

        // state[32] and state[39] are the world centre and this object's state[15] in the same
        // units, so their difference (tested against 2 and 4 below) is a unit count rather than a
        // fixed-point value.
        state[32] = GameScreen.fromFixedAlt(world.getX1());

        // The tile-10 jump choice below needs this to be 0, meaning world.airborne was false.
        state[33] = world.airborne ? 1 : 0;
        state[39] = GameScreen.fromFixedAlt(state[15]);

        // state[34] stays -1 when world.activeEnemy is negative or when the positions are equal. It
        // becomes 0 when state[14] is beyond the position of the bullet at world.activeEnemy, and 1
        // when it is short of it; for example, a target of 100 and a state[14] of 90 give 1. Tile
        // 13 reactions happen only when this equals state[29].
        state[34] = -1;
        if (world.activeEnemy >= 0)
            {
            int targetX = world.bullets[world.activeEnemy].state[14];
            if (state[14] >= targetX)
                {
                if (state[14] > targetX) {
                    state[34] = 0;
                }
            }
            else {
                state[34] = 1;
            }
        }

        // Snapshot taken before the branch changes velocities; collision starts from these values,
        // and worldY may be replaced by a landing position.
        int worldX = state[14];
        int worldY = state[15];

        // Horizontal velocity is rebuilt every step, so a branch that sets nothing gives zero
        // horizontal speed before the averaging below.
        state[28] = 0;

        // With state[19] zero, vertical velocity also starts from zero; otherwise branches add to
        // the previous state[16], which accumulates.
        if (state[19] == 0) {
            state[16] = 0;
        }

        // The tile under the object; types 0, 5, 6 and 7 turn tile 10 into flag 4 and tile 13 into
        // flag 32.
        int tileType = world.getTile(GameScreen.fromFixed(worldX), GameScreen.fromFixedAlt(worldY));

        // Each case reads and writes state directly; a break in any case continues to the shared
        // move, frame and bounds code below.
        switch (getStateId())
            {
            case 0:
                {
                // Bits for this step: 64 when state[43] is 0 or 1, 4 for tile 10, 32 for tile 13
                // with the target on the same side, and 1 and 2 from the distance checks in mode
                // 6. The first three are assigned rather than or-ed, so at most one of them is
                // set.
                int attackFlags = 0;
                // The order of the nesting matters. state[55] == 1 jumps to the block at the end
                // of the case, state[63] == 1 jumps to the locked block, and a positive state[70]
                // jumps to the countdown block, so only an object with none of these reaches the
                // decision logic.
                if (state[55] != 1)
                    {
                    if (state[63] != 1)
                        {
                        if (state[70] <= 0)
                            {
                            // In mode 5 the rest of the case is skipped unless isActive() returns
                            // true.
                            if (state[68] == 5 && !isActive()) {
                                break;
                            }
                            if (state[61] == 0) {
                                if (state[43] == 0 || state[43] == 1) {
                                    attackFlags = 64;
                                } else if (tileType == 10) {
                                    attackFlags = 4;
                                } else if (tileType == 13 && world.activeEnemy >= 0 && state[34] == state[29]) {
                                    attackFlags = 32;
                                }
                            }

                            // The first flag is true only while state[61] is zero; the return
                            // value is ignored here, unlike in types 5, 6 and 7.
                            tickAnimation((state[61] != 0) ? false : true, false, step);

                            // Modes 1, 2, 6 and 7 reach setAction(newAction, 1, 0) at the end of
                            // the chain; mode 3 and unlisted modes break out first, and several
                            // inner paths break without choosing an action.
                            int newAction;
                            if (state[68] == 1) {
                                if (state[62] != 0) {
                                    break;
                                }
                                setFacing(state[29]);
                                newAction = 3;
                            } else if (state[68] == 2) {
                                // Velocity follows the angle state[71] at speed state[74]: the
                                // cosine term replaces the horizontal value while the negated sine
                                // term is added to the vertical one, so vertical speed builds over
                                // consecutive steps.
                                state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[71]) * state[74]);
                                state[16] += -GameScreen.toTwelfths(GameScreen.sinFixed(state[71]) * state[74]);
                                newAction = (state[62] != 0) ? 8 : 0;
                            } else if (state[68] == 3) {
                                state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[71]) * state[74]);
                                break;
                            } else if (state[68] == 6) {
                                if (state[35] == 0) {
                                    if (state[87] != 3) {
                                        // Bit 1 needs all of these: GameScreen.isSupported()
                                        // returning false, a distance within scaled 40, at most 4
                                        // units between state[39] and state[32], and state[61] and
                                        // state[62] both zero.
                                        if (!GameScreen.isSupported() && (state[31] <= GameScreen.toTwelfths(40)) && Math.abs(state[39] - state[32]) <= 4 && state[61] == 0 && state[62] == 0) {
                                            attackFlags |= 1;
                                        }

                                        // Bit 2 is granted within scaled 80, or at any distance
                                        // when state[44] is 1, but still only while state[61] is
                                        // zero.
                                        if (((state[31] <= GameScreen.toTwelfths(80)) || state[44] == 1) && state[61] == 0) {
                                            attackFlags |= 2;
                                        }
                                    } else if ((state[31] <= GameScreen.toTwelfths(60)) && state[61] == 0 && state[62] == 0) {
                                        // When state[87] is 3 only bit 1 is possible, with a wider
                                        // range of scaled 60 and no unit-difference check.
                                        attackFlags |= 1;
                                    }
                                }

                                // Choices are made only after the state[38] cooldown has run out
                                // and while state[61] is zero; otherwise control goes straight to
                                // the state[36] handling below.
                                if (state[38] <= 0 && state[61] == 0) {
                                    // A bit-1 attack sets the state[35] cooldown, stops movement
                                    // with pushMovement(0, 0) and sets state[63]. That sends later
                                    // updates of this type into the locked block until
                                    // advanceFrames reports a finished sequence and the frame code
                                    // clears it.
                                    if ((attackFlags & 1) != 0 && rollChance(8)) {
                                        setFacing(state[29]);

                                        // With state[87] other than 3 the attack is setAction(4,
                                        // 0, 1) with a cooldown from sameValue(16); with 3 it is
                                        // onEvent(16) with a longer cooldown from sameValue(80).
                                        if (state[87] != 3) {
                                            state[35] = GameScreen.echoValue(16);
                                            setAction(4, 0, 1);
                                        } else {
                                            state[35] = GameScreen.echoValue(80);
                                            onEvent(16);
                                        }

                                        pushMovement(0, 0);
                                        state[63] = 1;
                                    } else {
                                        int action;
                                        int speedType;
                                        // Labelled block: every successful choice assigns both
                                        // action and speedType and then breaks out, so setSpeed
                                        // below always receives a complete pair. Checks run in
                                        // priority order: bit 2, then 32, 4 or 64, then the
                                        // state[43] == -1 speed roll, and finally the default at
                                        // the end.
                                        chooseMove:
                                        {
                                        // The roll is 4 normally and 6 when state[44] is 1; a hit
                                        // also sets a cooldown, calls onEvent(8) and ends in
                                        // pushMovement(1, 0).
                                        if ((attackFlags & 2) != 0 && rollChance((state[44] != 1) ? 4 : 6)) {
                                            speedType = 0;
                                            setFacing(state[29]);
                                            state[35] = GameScreen.echoValue(32);
                                            onEvent(8);
                                            action = 1;
                                            break chooseMove;
                                        }

                                        if ((attackFlags & 32) != 0 && state[37] != 2) {
                                            if (rollChance(5)) {
                                                reset();
                                                setFacing(state[29]);
                                                // Angle 0 when state[29] is 1 and 12867 otherwise,
                                                // paired with a height from world.scaleX(4)
                                                // in state[40]; action 2 later uses state[40] for
                                                // its horizontal speed.
                                                state[51] = (state[29] == 1) ? 0 : 12867;
                                                speedType = 0;
                                                action = 2;
                                                state[40] = world.scaleX(4);
                                                break chooseMove;
                                            }
                                        } else if ((attackFlags & 4) != 0 && state[37] != 2) {
                                            // Also needs state[33] to be zero and state[39] to be
                                            // at least 2 units past state[32]. If any of these or
                                            // the roll fails, the else-if chain skips the 64
                                            // branch and control falls to the state[43] checks.
                                            if (state[33] == 0 && state[39] - state[32] >= 2 && rollChance(5)) {
                                                reset();
                                                setFacing(state[29]);

                                                // Beyond scaled 28 the angle depends on the side and
                                                // state[40] gets a height; closer than that, angle
                                                // 6433 with a zero state[40] is used whatever the
                                                // side.
                                                if (state[31] > GameScreen.toTwelfths(28)) {
                                                    state[51] = (state[29] == 1) ? 0 : 12867;
                                                    state[40] = world.scaleX(4);
                                                } else {
                                                    state[51] = 6433;
                                                    state[40] = 0;
                                                }
                                                speedType = 0;
                                                action = 2;
                                                break chooseMove;
                                            }
                                        } else if ((attackFlags & 64) != 0 && rollChance(8)) {
                                            // Reached only when state[43] is 0 or 1: a state[43]
                                            // of 0 ends with angle 12867 and a state[43] of 1
                                            // keeps 0.
                                            reset();
                                            state[40] = world.scaleX(4);
                                            state[51] = 0;

                                            if (state[43] == 0) {
                                                state[51] = 12867;
                                            }
                                            speedType = 0;
                                            action = 2;
                                            break chooseMove;
                                        }

                                        // Only when state[43] is -1. speedChance is 9 at scaled
                                        // distance 80 or more, 7 below that, and 4 when state[44]
                                        // is 1. Within scaled 8, a failed rollChance(5) turns toward the
                                        // side with action 6 and a passed one takes action 5, both
                                        // with speed type 12; farther away the result is action 4
                                        // with speed type 4.
                                        if (state[43] == -1) {
                                            int speedChance;
                                            if (state[44] != 1) {
                                                speedChance = (state[31] >= GameScreen.toTwelfths(80)) ? 9 : 7;
                                            } else {
                                                speedChance = 4;
                                            }

                                            if (rollChance(speedChance)) {
                                                if (state[31] <= GameScreen.toTwelfths(8)) {
                                                    if (!rollChance(5)) {
                                                        state[51] = 0;
                                                        setFacing(state[29]);

                                                        if (state[29] == 0) {
                                                            state[51] = 12867;
                                                        }
                                                        speedType = 12;
                                                        action = 6;
                                                        break chooseMove;
                                                    }
                                                    action = 5;
                                                    speedType = 12;
                                                    break chooseMove;
                                                }
                                                action = 4;
                                                speedType = 4;
                                                break chooseMove;
                                            }
                                        }

                                        // Default when nothing broke out earlier: a state[43]
                                        // below 2 (including -1) gives action 5 with speed 6 when
                                        // rollChance(3) passes, or action 7 with speed 3 when it fails;
                                        // any other value gives action 5 with a speed type from
                                        // randomInt(6, 18).
                                        if (state[43] < 2) {
                                            if (rollChance(3)) {
                                                action = 5;
                                                speedType = 6;
                                            } else {
                                                speedType = 3;
                                                action = 7;
                                            }
                                        } else {
                                            action = 5;
                                            speedType = randomInt(6, 18);
                                        }
                                        }
                                        pushMovement(action, speedType);
                                    }
                                }

                                // state[36] is read after any setSpeed call above, so a choice
                                // made this step acts in the same step. Value 4 faces state[29]
                                // and moves along state[50] at angle 0 for side 1 or 12867 for
                                // side 0; value 5 mirrors this; 6 keeps the stored angle; 7 faces
                                // and takes action 3; value 2 sets only horizontal speed from
                                // state[40] and keeps the current action.
                                if (state[36] == 4) {
                                    state[51] = 0;
                                    setFacing(state[29]);

                                    if (state[29] == 0) {
                                        state[51] = 12867;
                                    }

                                    state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[50]);
                                    state[16] += -GameScreen.toTwelfths(GameScreen.sinFixed(state[51]) * state[50]);
                                    newAction = 0;
                                } else if (state[36] == 5) {
                                    state[51] = 12867;

                                    // Here the facing is the opposite of state[29] and the angle
                                    // is the reverse of the one case 4 uses.
                                    setFacing(state[29] ^ 1);

                                    if (state[29] == 0) {
                                        state[51] = 0;
                                    }

                                    state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[50]);
                                    newAction = 0;
                                    state[16] += -GameScreen.toTwelfths(GameScreen.sinFixed(state[51]) * state[50]);
                                } else if (state[36] == 6) {
                                    state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[50]);
                                    state[16] += -GameScreen.toTwelfths(GameScreen.sinFixed(state[51]) * state[50]);
                                    newAction = 0;
                                } else if (state[36] == 7) {
                                    // With state[62] set, the case ends without choosing an
                                    // action.
                                    if (state[62] != 0) {
                                        break;
                                    }
                                    newAction = 3;
                                    setFacing(state[29]);
                                } else {
                                    if (state[36] == 2) {
                                        state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[40]);
                                    }
                                    break;
                                }
                            } else if (state[68] == 7) {
                                // A state[43] of 0 or 2 sets angle 0 with state[48] 1, and 1 or 3
                                // sets 12867 with state[48] 0; any other value, such as -1, keeps
                                // the previous angle and state[48], so motion continues along the
                                // old direction.
                                if ((state[43] != 0) && (state[43] != 2)) {
                                    if ((state[43] == 1) || (state[43] == 3)) {
                                        state[51] = 12867;
                                        state[48] = 0;
                                    }
                                } else {
                                    state[51] = 0;
                                    state[48] = 1;
                                }

                                state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[50]);
                                state[16] += -GameScreen.toTwelfths(GameScreen.sinFixed(state[51]) * state[50]);

                                newAction = 12;
                            } else {
                                break;
                            }

                            setAction(newAction, 1, 0);
                            break;
                            }

                        // Countdown block, reached while state[70] is positive; each update takes
                        // GameScreen.getSlotCount() off it.
                        state[70] -= GameScreen.getSlotCount();

                        if (state[68] == 10) {
                            setFacing(state[29]);
                        }

                        // When the countdown expires in mode 4, onEvent(9) fires if state[87] is 2
                        // and onEvent(8) fires otherwise, in place of the setAction below.
                        if (state[70] <= 0 && state[68] == 4) {
                            if (state[87] != 2) {
                                onEvent(8);
                                break;
                            }
                            onEvent(9);
                            break;
                        }

                        // While counting down, the object holds action 7 when state[62] is set and
                        // action 3 when it is not.
                        setAction((state[62] != 0) ? 7 : 3, 1, 0);
                        break;
                        }

                    // Locked block (state[63] == 1). When state[87] is at most 1 it tests hits:
                    // findSlot fills flags for slot 109, offsetRect moves the rectangle, and an
                    // overlap with world.playerBox calls world.takeDamage. The test is skipped
                    // while GameScreen.isSupported() returns true.
                    if (state[87] <= 1)
                        {
                        if (!GameScreen.isSupported())
                            {
                            int index = getSubState();
                            if (getTemplate().readFrameRect(flags, index, 109) != null)
                                {
                                applyOffset(flags);
                                if (intersects(world.playerBox, flags)) {
                                    world.takeDamage(world.getPickupCount(0));
                                }
                                }
                            }
                        break;
                        }

                    // state[81] is a latch, so setMotion(18, 0, 0, 110) runs only once while it
                    // stays 1; type 3 clears it before its own setTimed.
                    if (getTimer() == 13 && state[81] == 0)
                        {
                        state[81] = 1;
                        setMotion(18, 0, 0, 110);
                        }
                    break;
                    }

                // Block for state[55] == 1: while state[57] is set, horizontal speed is a fixed
                // world.scaleX(16384), negated when state[48] is 1; the frame code clears
                // state[57] once advanceFrames returns true.
                if (state[57] == 1)
                    {
                    state[28] = world.scaleX(16384);
                    if (state[48] == 1) {
                        state[28] *= -1;
                    }
                    }
                break;
                }

            case 3:
                {
                if (state[55] != 1)
                    {
                    if (state[63] != 1)
                        {
                        // Action 0 is requested on every free step before the countdown check, so
                        // the expiry path replaces it in the same call.
                        setAction(0, 1, 0);

                        if (state[70] > 0) {
                            state[70] -= GameScreen.getSlotCount();

                            // On expiry in mode 4 the object locks with state[63], stores
                            // world.getX2() and world.getX1() in state[25] and state[26],
                            // restarts with action 1, clears the state[81] latch and calls
                            // setTimed; the constants passed are not interpreted here.
                            if (state[70] <= 0 && state[68] == 4) {
                                state[63] = 1;
                                state[25] = world.getX2();
                                state[26] = world.getX1();
                                setAction(1, 0, 0);
                                state[81] = 0;
                                setMotion(16, 9047, 49152, 4);
                            }
                            break;
                        }

                        // Reached only when state[70] is zero or below.
                        tickAnimation((state[61] != 0) ? false : true, false, step);
                        }
                    break;
                    }

                if (state[57] == 1)
                    {
                    state[28] = world.scaleX(16384);
                    if (state[48] == 1) {
                        state[28] *= -1;
                    }
                    }
                break;
                }

            case 5:
                {
                // Same flag rules as type 0, except that bit 1 is never set and the choices are
                // acted on only when tickAnimation returns false.
                int attackFlags = 0;
                if (state[55] != 1 && state[63] != 1)
                    {
                    if (state[70] <= 0) {
                        if (state[61] == 0) {
                            if (state[43] == 0 || state[43] == 1) {
                                attackFlags = 64;
                            } else if (tileType == 10) {
                                attackFlags = 4;
                            } else if (tileType == 13 && world.activeEnemy >= 0 && state[34] == state[29]) {
                                attackFlags = 32;
                            }
                        }

                        // The second argument is true only when state[0] is not 5; a true return
                        // skips every decision this step, including the state[62] override at the
                        // end.
                        if (!tickAnimation((state[61] != 0) ? false : true, (state[0] != 5) ? true : false, step)) {
                            if (state[68] == 1) {
                                if (state[62] == 0) {
                                    setFacing(state[29]);
                                    setAction(5, 1, 0);
                                }
                            } else if (state[68] == 2) {
                                state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[71]) * state[74]);
                                state[16] += -GameScreen.toTwelfths(GameScreen.sinFixed(state[71]) * state[74]);
                                // Mode 2 here also passes the angle to applyHit and then falls
                                // back to action 0.
                                setFacingFromAngle(state[71]);
                                setAction(0, 1, 0);
                            } else if (state[68] == 3) {
                                state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[71]) * state[74]);
                            } else if (state[68] == 6) {
                                if (state[35] == 0 && state[31] <= GameScreen.toTwelfths(80) && state[61] == 0) {
                                    attackFlags |= 2;
                                }

                                if (state[38] <= 0 && state[61] == 0) {
                                    // Bit 2 with a passed rollChance(4) sets the cooldown, calls
                                    // pushMovement(1, 0) and onEvent(2) in place of the move choice.
                                    if ((attackFlags & 2) != 0 && rollChance(4)) {
                                        state[35] = GameScreen.echoValue(32);
                                        pushMovement(1, 0);
                                        onEvent(2);
                                    } else {
                                        int action;
                                        int speedType;
                                        chooseMove:
                                        {
                                        if ((attackFlags & 32) != 0 && state[37] != 2) {
                                            if (rollChance(5)) {
                                                reset();
                                                setFacing(state[29]);
                                                state[40] = world.scaleX(4);
                                                state[51] = (state[29] == 1) ? 0 : 12867;
                                                speedType = 0;
                                                action = 2;
                                                break chooseMove;
                                            }
                                        } else if ((attackFlags & 4) != 0 && state[37] != 2) {
                                            if (state[33] == 0 && state[39] - state[32] >= 2 && rollChance(5)) {
                                                reset();
                                                setFacing(state[29]);

                                                if (state[31] > GameScreen.toTwelfths(28)) {
                                                    // The same choice as type 0 written with the test
                                                    // inverted: side 1 gives angle 0 and side 0 gives
                                                    // 12867.
                                                    state[51] = (state[29] != 1) ? 12867 : 0;
                                                    state[40] = world.scaleX(4);
                                                } else {
                                                    state[51] = 6433;
                                                    state[40] = 0;
                                                }
                                                action = 2;
                                                speedType = 0;
                                                break chooseMove;
                                            }
                                        } else if ((attackFlags & 64) != 0 && rollChance(8)) {
                                            reset();
                                            state[40] = world.scaleX(4);
                                            state[51] = 0;

                                            if (state[43] == 0) {
                                                state[51] = 12867;
                                            }
                                            action = 2;
                                            speedType = 0;
                                            break chooseMove;
                                        }

                                        // The speed roll and its thresholds match type 0: 9 or 7
                                        // by distance, 4 when state[44] is 1.
                                        if (state[43] == -1) {
                                            int speedChance;
                                            if (state[44] != 1) {
                                                speedChance = (state[31] >= GameScreen.toTwelfths(80)) ? 9 : 7;
                                            } else {
                                                speedChance = 4;
                                            }

                                            if (rollChance(speedChance)) {
                                                if (state[31] <= GameScreen.toTwelfths(8)) {
                                                    if (!rollChance(5)) {
                                                        setFacing(state[29]);
                                                        state[51] = 0;

                                                        if (state[29] == 0) {
                                                            state[51] = 12867;
                                                        }
                                                        action = 6;
                                                        speedType = 12;
                                                        break chooseMove;
                                                    }
                                                    action = 5;
                                                    speedType = 12;
                                                    break chooseMove;
                                                }
                                                action = 4;
                                                speedType = 4;
                                                break chooseMove;
                                            }
                                        }

                                        // A passed rollChance(3) gives action 5 with speed 6 and a
                                        // failed one gives action 7 with speed 3, the same outcome
                                        // as type 0.
                                        if (state[43] < 2) {
                                            if (!rollChance(3)) {
                                                speedType = 3;
                                                action = 7;
                                            } else {
                                                speedType = 6;
                                                action = 5;
                                            }
                                        } else {
                                            action = 5;
                                            speedType = randomInt(6, 18);
                                        }
                                        }
                                        pushMovement(action, speedType);
                                    }
                                }

                                // Unlike type 0, cases 4, 5 and 6 each end in setAction(0, 1, 0)
                                // directly and use a plain subtraction for the vertical term.
                                if (state[36] == 4) {
                                    state[51] = 0;
                                    setFacing(state[29]);

                                    if (state[29] == 0) {
                                        state[51] = 12867;
                                    }

                                    state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[50]);
                                    state[16] -= GameScreen.toTwelfths(GameScreen.sinFixed(state[51]) * state[50]);
                                    setAction(0, 1, 0);

                                } else if (state[36] == 5) {
                                    state[51] = 12867;

                                    setFacing(state[29] ^ 1);

                                    if (state[29] == 0) {
                                        state[51] = 0;
                                    }

                                    state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[50]);
                                    state[16] -= GameScreen.toTwelfths(GameScreen.sinFixed(state[51]) * state[50]);
                                    setAction(0, 1, 0);

                                } else if (state[36] == 6) {
                                    state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[50]);
                                    state[16] -= GameScreen.toTwelfths(GameScreen.sinFixed(state[51]) * state[50]);

                                    setAction(0, 1, 0);
                                } else if (state[36] == 7) {
                                    if (state[62] == 0) {
                                        setFacing(state[29]);
                                        setAction(5, 1, 0);
                                    }

                                } else if (state[36] == 2) {
                                    state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[40]);
                                }
                            }

                            // Applied last, so when state[62] is 1 action 4 replaces any action
                            // chosen above in this step.
                            if (state[62] == 1) {
                                setAction(4, 1, 0);
                            }
                        }
                        break;
                    }

                    // On expiry in mode 4, onEvent(0) fires; otherwise action 5 is held unless
                    // state[62] is set.
                    state[70] -= GameScreen.getSlotCount();
                    if (state[70] <= 0 && state[68] == 4) {
                        onEvent(0);
                        break;
                    }
                    if (state[62] == 0) {
                        setAction(5, 1, 0);
                    }
                    }
                break;
                }

            case 6:
            case 7:
                {
                int attackFlags = 0;
                if (state[55] != 1) {
                    if (state[63] != 1) {
                        // state[64] is 1 while the object is not locked; the locked path below
                        // sets it back to 0.
                        state[64] = 1;
                        // state[53] is an extra delay ahead of both the countdown and the
                        // decisions; while it is positive the object holds action 20.
                        if (state[53] <= 0) {
                            if (state[70] <= 0) {
                                if (state[61] == 0) {
                                    if (state[43] == 0 || state[43] == 1) {
                                        attackFlags = 64;
                                    } else if (tileType == 10) {
                                        attackFlags = 4;
                                    } else if (tileType == 13 && world.activeEnemy >= 0 && state[34] == state[29]) {
                                        attackFlags = 32;
                                    }
                                }

                                // The second argument is true only when state[0] is neither 6 nor
                                // 7.
                                if (!tickAnimation((state[61] != 0) ? false : true, (state[0] != 6 && state[0] != 7) ? true : false, step)) {
                                    if (state[68] == 1) {
                                        setFacing(state[29]);
                                        setAction(20, 1, 0);
                                    } else if (state[68] == 2) {
                                        state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[71]) * state[74]);
                                        state[16] += -GameScreen.toTwelfths(GameScreen.sinFixed(state[71]) * state[74]);

                                        setFacingFromAngle(state[71]);
                                        setAction(17, 1, 0);
                                    } else if (state[68] == 3) {
                                        state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[71]) * state[74]);
                                    } else if (state[68] == 6) {
                                        // In the air only bit 1 is possible (within scaled 48 and
                                        // at most 4 units apart); on the ground only bit 2 is
                                        // possible (within scaled 140).
                                        if (!isWaiting()) {
                                            if (state[35] == 0 && state[31] <= GameScreen.toTwelfths(48) && Math.abs(state[39] - state[32]) <= 4 && state[61] == 0) {
                                                attackFlags |= 1;
                                            }
                                        } else if (state[35] == 0 && state[31] <= GameScreen.toTwelfths(140) && state[61] == 0) {
                                            attackFlags |= 2;
                                        }

                                        if (state[38] <= 0 && state[61] == 0) {
                                            int action;
                                            int speedType;
                                            chooseMove:
                                            {
                                            if (!isWaiting()) {
                                                // An airborne attack with rollChance(8) locks through
                                                // state[63], sets state[35] from sameValue(14) and
                                                // starts action 22; the pair (0, 0) then goes to
                                                // setSpeed.
                                                if ((attackFlags & 1) != 0 && rollChance(8)) {
                                                    speedType = 0;
                                                    action = 0;
                                                    state[63] = 1;
                                                    state[35] = GameScreen.echoValue(14);
                                                    setAction(22, 0, 1);
                                                    break chooseMove;
                                                }
                                            } else if ((attackFlags & 2) != 0 && rollChance(5)) {
                                                action = 1;
                                                speedType = 0;
                                                state[35] = GameScreen.echoValue(32);
                                                onEvent(8);
                                                break chooseMove;
                                            }

                                            if ((attackFlags & 32) != 0 && state[37] != 2) {
                                                if (rollChance(5)) {
                                                    reset();
                                                    setFacing(state[29]);
                                                    state[51] = (state[29] != 1) ? 12867 : 0;
                                                    state[40] = world.scaleX(4);
                                                    speedType = 0;
                                                    action = 2;
                                                    break chooseMove;
                                                }
                                            } else if ((attackFlags & 4) != 0 && state[37] != 2) {
                                                if (state[33] == 0 && state[39] - state[32] >= 2 && rollChance(5)) {
                                                    reset();
                                                    setFacing(state[29]);

                                                    if (state[31] > GameScreen.toTwelfths(28)) {
                                                        state[51] = (state[29] == 1) ? 0 : 12867;
                                                        state[40] = world.scaleX(4);
                                                    } else {
                                                        state[51] = 6433;
                                                        state[40] = 0;
                                                    }
                                                    action = 2;
                                                    speedType = 0;
                                                    break chooseMove;
                                                }
                                            } else if ((attackFlags & 64) != 0 && rollChance(8)) {
                                                reset();
                                                state[40] = world.scaleX(4);
                                                state[51] = 0;

                                                if (state[43] == 0) {
                                                    state[51] = 12867;
                                                }
                                                speedType = 0;
                                                action = 2;
                                                break chooseMove;
                                            }

                                            // Fallback: when state[43] is -1 and the distance is
                                            // beyond a threshold drawn again by pickRandom on each
                                            // step (30 to 46 in the air, 70 to 130 on the ground,
                                            // both scaled), rollChance(8) picks action 4; otherwise
                                            // action 7. Speed type is 4, except 6 for the grounded
                                            // action 4.
                                            if (!isWaiting()) {
                                                if ((state[43] == -1) && state[31] > GameScreen.toTwelfths(randomInt(30, 46)) && rollChance(8)) {
                                                    action = 4;
                                                } else {
                                                    action = 7;
                                                }

                                                speedType = 4;
                                            } else if ((state[43] == -1) && state[31] > GameScreen.toTwelfths(randomInt(70, 130)) && rollChance(8)) {
                                                speedType = 6;
                                                action = 4;
                                            } else {
                                                action = 7;
                                                speedType = 4;
                                            }
                                            }

                                            pushMovement(action, speedType);
                                        }

                                        // Unlike type 0 there is no state[36] value 5 here; values
                                        // 4 and 6 both end in action 17, and 7 faces the side and
                                        // holds action 20.
                                        if (state[36] == 4) {
                                            state[51] = 0;
                                            setFacing(state[29]);

                                            if (state[29] == 0) {
                                                state[51] = 12867;
                                            }

                                            state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[50]);
                                            state[16] -= GameScreen.toTwelfths(GameScreen.sinFixed(state[51]) * state[50]);

                                            setAction(17, 1, 0);
                                        } else if (state[36] == 6) {
                                            state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[50]);
                                            state[16] -= GameScreen.toTwelfths(GameScreen.sinFixed(state[51]) * state[50]);

                                            setAction(17, 1, 0);
                                        } else if (state[36] == 7) {
                                            setFacing(state[29]);
                                            setAction(20, 1, 0);
                                        } else if (state[36] == 2) {
                                            state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[51]) * state[40]);
                                        }
                                    }
                                }
                                break;
                            }

                            // Expiry in mode 4 fires onEvent(8) only on the ground; in the air the
                            // countdown simply reaches zero and the decision path runs on the next
                            // update.
                            state[70] -= GameScreen.getSlotCount();
                            if (isWaiting() && state[70] <= 0 && state[68] == 4) {
                                onEvent(8);
                                break;
                            }
                            setAction(20, 1, 0);
                            break;
                        }

                        // While state[53] delays, an object on the ground in mode 4 also shortens
                        // state[70], but only while state[70] is above 1.
                        state[53] -= GameScreen.getSlotCount();
                        setAction(20, 1, 0);

                        if (isWaiting() && state[68] == 4 && state[70] > 1) {
                            state[70] -= GameScreen.getSlotCount();
                        }
                        break;
                    }

                    // Locked path: state[64] is cleared, and the hit test against
                    // world.playerBox runs only while the object is in the air.
                    state[64] = 0;

                    if (!GameScreen.isSupported() && !isWaiting() && getTemplate().readFrameRect(flags, getSubState(), 109) != null)
                        {
                        applyOffset(flags);
                        if (intersects(world.playerBox, flags)) {
                            world.takeDamage(world.getPickupCount(0));
                        }
                        }
                }
                break;
                }

            case 8:

                if (state[55] != 1) {
                    // Moves every step; in mode 2, a state[29] different from state[30] fires
                    // onEvent(0).
                    applyAction(true, true, -1, step);

                    if (state[68] == 2 && state[29] != state[30]) {
                        onEvent(0);
                    }
                }

                break;

            case 9:

                // The type is idle only when both state[55] and state[63] are set; either one
                // alone still runs the code below.
                if (state[55] == 1 && state[63] == 1)
                    break;

                // Turning: state[92] is a frame between 0 and 8 that moves by one each update,
                // down when state[91] is 1 and up when it is 2, and reaching the end clears
                // state[90] and state[91]. For example, starting at 8 with state[91] 1 takes eight
                // updates.
                if (state[90] == 1)
                    {
                    if (state[91] == 1)
                        {
                        state[92]--;
                        if (state[92] <= 0)
                            {
                            state[92] = 0;
                            state[91] = 0;
                            state[90] = 0;
                            }

                        }
                    else if (state[91] == 2)
                        {
                        state[92]++;
                        if (state[92] >= 8)
                            {
                            state[92] = 8;
                            state[91] = 0;
                            state[90] = 0;
                            }

                        }

                    // The action comes from getJumpSpeed() on every turning step; while the turn
                    // is still running nothing else happens in this update.
                    setAction(getJumpSpeed(), 1, 0);
                    if (state[90] == 1) {
                        break;
                    }

                    }

                // Countdown that also runs from zero. While it has not gone negative, or the mode
                // is not 4, the first pass with state[46] zero may start a turn.
                if (state[70] >= 0)
                    {
                    state[70] -= GameScreen.getSlotCount();
                    if (state[70] >= 0 || state[68] != 4)
                        {
                        // A turn starts at most once, because state[46] latches to 1, and only
                        // when state[29] differs from state[48]: side 0 against 1 starts at frame
                        // 8 going down, and side 1 against 0 starts at frame 0 going up.
                        if (state[46] == 0 && state[68] == 4 && state[29] != state[48])
                            {
                            if (state[29] == 0 && state[48] == 1)
                                {
                                state[91] = 1;
                                state[92] = 8;
                                }
                            else if (state[29] == 1 && state[48] == 0)
                                {
                                state[91] = 2;
                                state[92] = 0;
                                }
                            state[90] = 1;
                            }
                        state[46] = 1;
                        break;
                        }
                    // Once the countdown has gone below zero in mode 4, onEvent(15) fires and
                    // movement follows in the same update.
                    onEvent(15);
                    }

                applyAction(true, true, -1, step);

                break;

            case 10:
                if (state[55] != 1)
                    {
                    // Turning moves state[92] one frame toward the target state[93] on each update
                    // and ends the turn on the update after it arrives; in mode 4 nothing else
                    // runs until then.
                    if (state[90] == 1)
                        {
                        if (state[93] == state[92]) {
                            state[91] = 0;
                            state[90] = 0;
                        } else if (state[93] > state[92]) {
                            state[92]++;
                        } else if (state[93] < state[92]) {
                            state[92]--;
                        }
                        setAction(getRunSpeed(), 1, 0);
                        if (state[68] == 4 && state[90] == 1)
                            break;
                        }
                    if (state[70] >= 0)
                        {
                        state[70] -= GameScreen.getSlotCount();
                        if (state[70] >= 0 || state[68] != 4)
                            {
                            if (state[46] == 0 && state[68] == 4)
                                {
                                // pick a target frame from the distance band and facing
                                if (GameScreen.toTwelfths(10) <= state[31])
                                    {
                                    // The bands give 4 below scaled 10, then 3 or 5, 2 or 6, 1 or
                                    // 7, and from scaled 40 up 0 or 8, where the first value
                                    // applies when state[29] is non-zero.
                                    if (GameScreen.toTwelfths(20) <= state[31])
                                        {
                                        if (GameScreen.toTwelfths(30) <= state[31])
                                            {
                                            if (GameScreen.toTwelfths(40) <= state[31])
                                                {
                                                state[93] = (state[29] != 0) ? 0 : 8;
                                                }
                                            else
                                                {
                                                state[93] = (state[29] == 0) ? 7 : 1;
                                                }
                                            }
                                        else
                                            {
                                            state[93] = (state[29] != 0) ? 2 : 6;
                                            }
                                        }
                                    else
                                        {
                                        state[93] = (state[29] != 0) ? 3 : 5;
                                        }
                                    }
                                else
                                    {
                                    state[93] = 4;
                                    }

                                // A turn starts only when the target differs from the current
                                // frame. Example: a distance of scaled 25 with state[29] 0 gives
                                // target 6; from frame 4 it takes two updates to arrive and a
                                // third to clear state[90].
                                if (state[93] != state[92])
                                    {
                                    state[90] = 1;
                                    }

                                }

                            state[46] = 1;
                            break;
                            }
                        // On expiry in mode 4, onEvent(15) fires, the lock is released, and
                        // movement continues in the same update.
                        onEvent(15);
                        state[63] = 0;
                        }

                    applyAction(true, true, -1, step);
                    state[47] += GameScreen.echoFirst(world.scaleX(4096));
                    }

                break;

            case 11:

                if (state[55] != 1)
                    {
                    // Only a positive countdown is ticked, and no movement happens while it runs.
                    // Expiry in mode 4 fires onEvent(0), clears state[63], and movement resumes in
                    // the same step.
                    if (state[70] > 0) {
                        state[70] -= GameScreen.getSlotCount();
                        if (state[70] > 0 || state[68] != 4) {
                            break;
                        }
                        onEvent(0);
                        state[63] = 0;
                        }

                    state[47] += GameScreen.echoFirst(world.scaleX(4096));
                    applyAction(true, true, -1, step);
                    }

                break;

            case 12:

                if (state[55] != 1) {
                    // state[96] splits two phases. While it is zero or below, the object keeps
                    // steering toward world.getX2(). While it is positive, the object moves
                    // along state[87] and state[88] until state[96] runs out or state[15] passes
                    // world.findLineStart.
                    state[95] += GameScreen.echoFirst(world.scaleX(4096));
                    if (state[96] <= 0)
                        {
                        // state[89] delays the repeat counter. When state[91] runs out,
                        // onEvent(13) fires and the lock clears, and state[90] counts the
                        // remaining repeats: at zero syncOffsets() runs, otherwise state[91]
                        // reloads from state[94].
                        if (state[89] <= 0) {
                            state[91] -= GameScreen.getSlotCount();
                            if (state[91] <= 0) {
                                onEvent(13);

                                state[63] = 0;

                                state[90]--;
                                if (state[90] <= 0) {
                                    syncOffsets();

                                } else {
                                    state[91] = state[94];
                                }
                            }
                        } else {
                            state[89] -= GameScreen.getSlotCount();
                        }

                        // state[87] is a horizontal speed that accelerates toward the base,
                        // clamped to scaled 24576 either way. If the predicted next position would
                        // cross the base, the speed is halved instead: with 60 left to the base
                        // and a speed of 100, the prediction passes it, so the speed becomes 50.
                        int baseY = world.getX2();
                        if (baseY - state[14] < 0) {
                            int newVelocityY = state[87] - GameScreen.toTwelfths(2048);

                            if (newVelocityY < GameScreen.toTwelfths(-24576)) {
                                newVelocityY = GameScreen.toTwelfths(-24576);
                            }

                            if (baseY - (state[14] + newVelocityY) > 0) {
                                state[87] = state[87] >> 1;
                            } else {
                                state[87] -= GameScreen.echoFirst(world.scaleX(2048));

                                if (state[87] < GameScreen.toTwelfths(-24576)) {
                                    state[87] = GameScreen.toTwelfths(-24576);
                                }

                            }
                        } else {
                            int newVelocityY = state[87] + GameScreen.toTwelfths(1024);

                            if (newVelocityY > GameScreen.toTwelfths(24576)) {
                                newVelocityY = GameScreen.toTwelfths(24576);
                            }

                            if (baseY - (state[14] + newVelocityY) < 0) {
                                state[87] = state[87] >> 1;
                            } else {
                                state[87] += GameScreen.echoFirst(world.scaleX(1024));

                                if (state[87] > GameScreen.toTwelfths(24576)) {
                                    state[87] = GameScreen.toTwelfths(24576);
                                }

                            }

                        }

                        // Vertical step depends on state[87]. At scaled 4096 or more, while
                        // state[88] is positive the object moves by scaled -2048 and takes that
                        // off state[88], with action 0. Between scaled -8192 and 4096 it takes
                        // action 1. At or below -8192 it moves by scaled 3072 while state[88] is
                        // under scaled 106496, with action 2.
                        state[16] = 0;
                        int newAction;

                        if (state[87] > GameScreen.toTwelfths(-8192)) {
                            if (state[87] >= GameScreen.toTwelfths(4096)) {
                                if (state[88] > 0) {
                                    state[16] = GameScreen.toTwelfths(-2048);
                                    state[88] += state[16];
                                }
                                newAction = 0;
                            } else {
                                newAction = 1;
                            }
                        } else {

                            if (state[88] < GameScreen.toTwelfths(106496)) {
                                state[16] = GameScreen.toTwelfths(3072);
                                state[88] += state[16];

                            }

                            newAction = 2;

                        }

                        setAction(newAction, 1, 0);
                        state[28] = state[87];
                        break;
                        }

                    // Second phase: both speeds grow each step up to their caps, horizontal speed
                    // is the negated state[87], and vertical speed is state[88].
                    state[87] += GameScreen.echoFirst(world.scaleX(1024));
                    if (state[87] > GameScreen.toTwelfths(24576)) {
                        state[87] = GameScreen.toTwelfths(24576);
                    }
                    state[88] += GameScreen.echoFirst(world.scaleX(2048));

                    if (state[88] > GameScreen.toTwelfths(16384)) {
                        state[88] = GameScreen.toTwelfths(16384);
                    }

                    state[28] = -state[87];
                    state[16] = state[88];
                    state[96] -= step;

                    // Continues while state[96] is positive and state[15] is at most
                    // world.findLineEnd(state[14], 0). Otherwise it draws frame 10 at its
                    // position unless GameScreen.isSupported() is true, then calls finishAction(1),
                    // sets state[55] and calls world.handleKeyRelease(12).
                    if (state[96] > 0 && state[15] <= world.findLineEnd(state[14], 0))
                        {
                        break;
                        }

                    getTemplate().getFrameRect(0, world.bounds);
                    if (!GameScreen.isSupported()) {
                        world.spawnExplosion(10, GameScreen.fixedToInt(state[14]), GameScreen.fixedToInt(state[15]) + getCenterY(world.bounds), GameScreen.toTwelfths(35), GameScreen.toTwelfths(35), 8);
                    }

                    finishAction(1);
                    state[55] = 1;
                    world.handleKeyRelease(12);
                }

                break;

            case 13:

                if (state[55] != 1)
                    {
                    int[] a = getWorldPos();
                    int[] b = world.playerBox;
                    // flag holds when the bottom edge of world.playerBox is less than the
                    // midpoint of getCenterY(a) and a[1], the rectangle's centre x lies strictly
                    // inside a's horizontal span, and world.cameraY is positive.
                    boolean flag = getBottom(b) < (getCenterY(a) + a[1]) / 2 && a[0] < getCenterX(b) && getRight(a) > getCenterX(b) && world.cameraY > 0;
                    // Without overlap the object keeps moving. With overlap it calls takeDamage
                    // unless flag holds, in which case it calls attemptAttack(false) and adds 500
                    // points; in both cases tick(0x20000, 2) runs and update returns before
                    // collision, frames and bounds.
                    if (!intersects(b, a))
                        {
                        applyAction((state[61] != 0) ? false : true, false, 3, step);
                        }

                    else
                        {
                        if (!flag) {
                            world.takeDamage(world.getPickupCount(0));
                        } else {
                            attemptAttack(false);
                            world.addScore(500);
                        }

                        tick(0x20000, 2);
                        return;
                        }

                    }

                break;

            case 14:

                if (state[55] != 1)
                    {
                    // While state[88] is zero it travels at speed 6 along state[71]; on each step
                    // where state[14] is below state[91], it switches to angle 13671 and to action
                    // 2 or 3 according to state[87]. When state[88] is non-zero it uses speed 4.
                    // The vertical term accumulates through the subtraction.
                    state[90] += GameScreen.echoFirst(world.scaleX(4096));

                    if (state[88] == 0)
                        {
                        if (state[14] < state[91])
                            {
                            state[71] = 13671;
                            int newAction;
                            if (state[87] != 1) {
                                newAction = 3;
                            } else {
                                newAction = 2;
                            }
                            setAction(newAction, 1, 0);
                            }

                        state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[71]) * 6);
                        state[16] -= GameScreen.toTwelfths(GameScreen.sinFixed(state[71]) * 6);
                        }
                    else
                        {
                        state[28] = GameScreen.toTwelfths(GameScreen.cosFixed(state[71]) * 4);
                        state[16] -= GameScreen.toTwelfths(GameScreen.sinFixed(state[71]) * 4);
                        }

                    // Within half of toFixed(216) past refX, and only while state[87] is 1,
                    // onEvent(14) fires; clearing state[87] makes it fire once and makes later
                    // steps choose action 3 instead of 2.
                    if (state[14] - refX <= GameScreen.intToFixed(216) / 2 && state[87] == 1)
                        {
                        onEvent(14);

                        state[87] = 0;
                        }
                    }

                break;

            default:
                break;
            }

        // The move uses the average of this step's and last step's velocity, which smooths
        // changes: a state[28] of 8 with a state[27] of 4 gives 6 before GameScreen.same.
        int newX = GameScreen.echoFirst((state[28] + state[27]) / 2);
        int newY = GameScreen.echoFirst((state[16] + state[17]) / 2);

        // A landing position replaces worldY, zeroes both vertical speeds, clears state[61], drops
        // the vertical step, and passes groundFlag 0 instead of -1 to moveWithCollision.
        int foundY = world.hitTestRegion(worldX, worldY, newX, newY);
        int groundFlag = -1;

        // -858993460 means no landing position was found
        if (foundY != -858993460)
            {
            groundFlag = 0;
            state[16] = 0;
            state[17] = 0;
            worldY = foundY;

            state[61] = 0;
            newY = 0;
            }

        // Cleared before the move on every update; the branches above treat -1 separately from the
        // values 0 to 3.
        state[43] = -1;
        int result = moveWithCollision(true, worldX, worldY, groundFlag, newX, newY, step);

        // Stored after the move so that this step's raw velocities, not the averaged ones, feed
        // the next average.
        state[27] = state[28];
        state[17] = state[16];

        // A result of 0 sets state[61] and picks a per-type action; a result of 1 while state[61]
        // is set clears it and restores an action; any other result changes nothing here.
        if (result != 1) {
            if (result == 0) {
                state[61] = 1;
                state[43] = -1;
                switch (getStateId())
                    {
                    case 0:

                        if (state[55] != 1) {
                            state[62] = 0;

                            int newAction;

                            // A state[87] of 1 selects action 16 and any other value selects 2;
                            // state[62] is cleared first.
                            if (state[87] != 1) {
                                newAction = 2;
                            } else {
                                newAction = 16;
                            }

                            setAction(newAction, 0, 0);
                        }
                        break;

                    case 3:
                    case 13:

                        break;

                    case 5:

                        if (state[55] != 1) {
                            setAction(2, 0, 0);
                        }
                        break;

                    case 6:
                    case 7:

                        if (state[55] != 1) {
                            setAction(19, 0, 0);
                        }
                        break;

                    // Types without their own case here do not keep state[61] set after a result
                    // of 0.
                    default:
                        state[61] = 0;
                        break;
                    }
            }

        } else if (state[61] == 1) {
            // Type 0 with state[87] 1 plays action 14 and locks through state[63]; every other
            // case resumes the action saved in state[67].
            if (getStateId() == 0) {
                if (state[87] == 1) {
                    setAction(14, 0, 1);
                    state[63] = 1;
                } else {
                    setAction(state[67], 1, 0);
                }

            } else {
                setAction(state[67], 1, 0);
            }

            state[61] = 0;
        }

        // Removal test for mode 7, state[42] 1 or state[0] 16. The object is finished when
        // state[14] is not positive, or when its offset from refX lies beyond the margin plus
        // scaled 32768 on either side of the toFixed(216) span; finishAction(0) and the return
        // skip everything after.
        if (state[68] == 7 || state[42] == 1 || state[0] == 16) {
            int offsetX = state[14] - refX;
            int margin = GameScreen.intToFixed(GameScreen.toTwelfths(48));
            if (state[14] <= 0 || offsetX <= 0 - margin - GameScreen.toTwelfths(32768) || offsetX >= GameScreen.intToFixed(216) + margin + GameScreen.toTwelfths(32768)) {
                finishAction(0);
                return;
            }
        }

        // Falling to toFixed(168 + scaled 60) or below also ends the object through
        // finishAction(0).
        if (state[15] >= GameScreen.intToFixed(168 + GameScreen.toTwelfths(60)))
            {
            finishAction(0);
            return;
            }
        // state[56] is a delay before finishing, and frames advance only while it is zero or
        // below. When a sequence completes while state[55] is 1, type 8 in animation state 1
        // finishes at once and the others set the delay to 12.
        if (state[56] <= 0)
            {
            if (advanceFrames())
                {
                state[57] = 0;
                if (getPhase() != 1) {
                    if (state[55] != 1) {
                        // A completed sequence releases the lock; when state[0] is 9 the object
                        // then picks action 0 or 8 from state[48].
                        if (state[63] == 1) {

                            state[63] = 0;

                            if (state[0] == 9) {
                                int newAction;

                                if (state[48] == 0) {
                                    newAction = 0;
                                } else {
                                    newAction = 8;
                                }

                                setAction(newAction, 1, 0);
                            }

                        }
                    } else if (getStateId() == 8 && getTimer() == 1) {
                        finishAction(1);
                    } else {
                        state[56] = 12;
                    }
                }
                }
            }
        else
            {
            // Delay countdown: from 12 it reaches zero on the twelfth update, and finishAction(1)
            // runs in that same call.
            state[56]--;
            if (state[56] <= 0) {
                finishAction(1);
            }
            }

        paintCursor();

        // Bounds are produced in the shared counters array, using transform mode 2 when state[48]
        // is non-zero and mode 0 otherwise, and then shifted to the object's position.
        transform(counters, (state[48] == 0) ? 0 : 2);

        counters[0] += GameScreen.fixedToInt(state[14]);
        counters[1] += GameScreen.fixedToInt(state[15]);
        // Copied out because the next object's update overwrites counters.
        state[82] = counters[0];
        state[83] = counters[1];
        state[84] = counters[2];
        state[85] = counters[3];
        // Only objects with a non-negative state[0] and a state[55] of zero interact after moving.
        if (state[0] >= 0 && state[55] == 0)
            {
            switch (getStateId()) {
                case 6:
                case 7:

                    if (state[63] == 0 && world.dying == false) {
                        // A strip of scaled height 14 along the bottom of world.playerBox is
                        // built in the shared world.extraBounds. A free type 6 or 7 touching it gets
                        // GameScreen.echoFirst(state[28]) taken back off state[14] and returns, but
                        // only while world.dying is false.
                        int margin = GameScreen.toTwelfths(0xe);
                        int[] cameraBounds = world.playerBox;
                        int[] area = world.extraBounds;
                        area[0] = cameraBounds[0];
                        area[1] = (cameraBounds[1] + cameraBounds[3]) - margin;
                        area[2] = cameraBounds[2];
                        area[3] = margin;
                        if (intersects(area, getWorldPos())) {
                            state[14] -= GameScreen.echoFirst(state[28]);
                            return;
                        }
                    }

                    break;

                case 9:

                    // Types 9 and 10 call attemptAttack on every update that reaches here, with
                    // true only while state[87] is 1, and return.
                    attemptAttack(state[87] == 1);
                    return;

                case 10:

                    attemptAttack(state[87] == 1);
                    return;

                default:
                    break;
                }
            }
        }
    /**
     * Number of valid rows in the parallel names, values, texts and state arrays; readEntries also
     * uses it as the starting capacity when it grows them.
     */
    public int entryCount;

    public String[] names;

    /**
     * x and y are screen coordinates, so the bounds are moved by screen position minus world
     * position to turn them into screen space.
     */
    public void drawHealthBar(final Graphics graphics, final int x, final int y) {
        final int[] bounds = this.getBounds();
        final int barWidth = GameScreen.toTwelfths(25);
        final int barHeight = GameScreen.toTwelfths(3);
        final int gap = GameScreen.toTwelfths(6);
        final int border = GameScreen.toTwelfths(1);
        bounds[0] += x - GameScreen.fixedToInt(this.state[14]);
        bounds[1] += y - GameScreen.fixedToInt(this.state[15]);
        // The bar is centred on the sprite. Its top edge sits gap pixels above the bounds, or gap
        // pixels below them when that would leave it above the screen's top margin.
        final int barX = getCenterX(bounds) - barWidth / 2;
        int barY = bounds[1] - gap - barHeight;
        if (barY < GameScreen.toTwelfths(24)) {
            // no room above the sprite, draw the bar below it
            barY = getBottom(bounds) + gap;
        }
        // On scales where the one-unit border rounds to zero pixels, the frame is left out.
        if (border > 0) {
            graphics.setColor(0);
            graphics.fillRect(barX - border, barY - border, barWidth + 2 * border, barHeight + 2 * border);
        }
        // First the whole bar is drawn as the empty background, then the filled part is drawn over
        // it.
        graphics.setColor(8388608);
        graphics.fillRect(barX, barY, barWidth, barHeight);
        graphics.setColor(16711680);
        // Integer division sizes the fill: if barWidth is 50 and state[18] is 3 out of a spawn
        // count of 6, the fill is 50*3/6 = 25 pixels. Because the multiplication happens first,
        // small ratios do not drop to zero too soon.
        graphics.fillRect(barX, barY, barWidth * this.state[18] / AnimatedSprite.mathHelper.getTableB(this.getStateId()), barHeight);
    }

    /**
     * The score is added on every hit, whether or not it kills. Health in state[22] is clamped at
     * 0, and the death handling below runs only when it reaches 0.
     */
    public void takeDamage(final int damage, final int points) {
        AnimatedSprite.mathHelper.addScore(points);
        this.state[22] -= damage;
        if (this.state[22] > 0) {
            return;
        }
        this.state[22] = 0;
        // The death reaction follows the behaviour state that setup chose: 1 goes to 2, 8 goes to
        // 9, and 10 to 12 draw a cell above the entity and then clear the current action. Any
        // other state stays at zero health with no change.
        switch (this.state[27]) {
            case 1: {
                this.changeState(2);
                // In auto-play, item 11 is also marked dirty when this state dies. Either way the
                // method returns before clearAction.
                if (AnimatedSprite.mathHelper.tutorialActive) {
                    AnimatedSprite.mathHelper.markHint(11);
                    return;
                }
                return;
            }
            case 8: {
                this.changeState(9);
                return;
            }
            case 10: {
                AnimatedSprite.mathHelper.addSmallRect(GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]) - 20, 3, 3);
                break;
            }
            case 11: {
                AnimatedSprite.mathHelper.addSmallRect(GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]) - 20, 3, 3);
                break;
            }
            case 12: {
                // State 12 uses a higher offset than 10 and 11, 40 instead of 20.
                AnimatedSprite.mathHelper.addSmallRect(GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]) - 40, 3, 3);
                break;
            }
            default: {
                return;
            }
        }
        this.clearAction();
    }

    /**
     * Returns true whenever the other entity's hit test passes, even if registerHit refuses the
     * hit and so no damage is done.
     */
    public boolean interactWith(final AnimatedSprite other, final int area, final int hitId) {
        final int otherType = other.getStateId();
        final int[] bounds = this.getBounds();
        // Mask 0x7000 holds bits 12 to 14, so the flag is true when this entity is on side 1 or
        // its type is 12, 13 or 14.
        final boolean checkHit = other.checkHit(bounds, area, (this.state[24] == 1 || (1 << this.getStateId() & 0x7000) != 0x0));
        boolean hit = false;
        if (checkHit) {
            hit = true;
            final int damage = other.getStepValue();
            switch (otherType) {
                // For types 4, 6 and 3, damage counts only when setFlagBit(hitId, false) accepts
                // it. The second argument given to tick differs by type: 1, 0 and 2.
                case 4: {
                    if (other.setFlagBit(hitId, false)) {
                        if (AnimatedSprite.mathHelper.actionCode == 0) {
                            AnimatedSprite.mathHelper.addScaledScore(100, otherType);
                        }
                        this.tick(damage, 1);
                        // When state[55] is 1, the hit is reported to the other entity a second
                        // time with true.
                        if (this.state[55] == 1) {
                            other.setFlagBit(hitId, true);
                        }
                    }
                    break;
                }
                case 6: {
                    if (other.setFlagBit(hitId, false)) {
                        if (AnimatedSprite.mathHelper.actionCode == 0) {
                            AnimatedSprite.mathHelper.addScaledScore(100, otherType);
                        }
                        this.tick(damage, 0);
                        if (this.state[55] == 1) {
                            other.setFlagBit(hitId, true);
                        }
                    }
                    break;
                }
                case 3: {
                    if (other.setFlagBit(hitId, false)) {
                        if (AnimatedSprite.mathHelper.actionCode == 0) {
                            AnimatedSprite.mathHelper.addScaledScore(100, otherType);
                        }
                        this.tick(damage, 2);
                        if (this.state[55] == 1) {
                            other.setFlagBit(hitId, true);
                        }
                        // The other entity's state[26] is copied to state[28], the same way as for
                        // types 2 and default.
                        this.state[28] = other.state[26];
                    }
                    break;
                }
                // Type 2 always applies damage, with no registerHit check.
                case 2: {
                    if (AnimatedSprite.mathHelper.actionCode == 0) {
                        AnimatedSprite.mathHelper.addScaledScore(100, otherType);
                    }
                    this.tick(damage, 2);
                    this.state[28] = other.state[26];
                    break;
                }
                default: {
                    // The entity is shielded only when state[64] is 1 and state[48] differs from
                    // the other's state[28]. Then damage goes to the shield pool in state[52] and
                    // health is left alone.
                    if (this.state[64] != 1 || this.state[48] == other.state[28]) {
                        if (AnimatedSprite.mathHelper.actionCode == 0) {
                            AnimatedSprite.mathHelper.addScaledScore(100, otherType);
                        }
                        this.tick(damage, 2);
                        this.state[28] = other.state[26];
                        break;
                    }
                    if (AnimatedSprite.mathHelper.actionCode == 0) {
                        AnimatedSprite.mathHelper.addScaledScore(100, otherType);
                    }
                    this.state[52] -= damage;
                    // When the shield pool is used up, the shield flag is cleared, the entity goes
                    // idle, a bullet of kind 10 spawns at its position and frame 3 of the first
                    // frame set loads. Otherwise state[53] is reset.
                    if (this.state[52] <= 0) {
                        this.state[64] = 0;
                        this.startIdle();
                        AnimatedSprite.mathHelper.spawnBullet(GameScreen.fixedToInt(this.state[14]), GameScreen.fixedToInt(this.state[15]), 10);
                        this.loadFrame(true, AnimatedSprite.frames[0], 3);
                    }
                    else {
                        this.state[53] = GameScreen.echoValue(1);
                    }
                    break;
                }
            }
        }
        return hit;
    }

    public void render(final Graphics graphics, final int cameraX) {
        // blinks while state[56] counts its first frames
        if (this.state[56] <= 0 || this.state[56] >= 8 || this.state[56] % 2 >= 1) {
            // Only x is shifted by the camera, so the camera scrolls horizontally only.
            final int x = GameScreen.fixedToInt(this.state[14]) - GameScreen.fixedToInt(cameraX);
            final int y = GameScreen.fixedToInt(this.state[15]);
            switch (this.getStateId()) {
                case 12: {
                    this.paint(graphics, x, y, 0);
                    // The overlay frame cycles through 3 to 6 as the fixed-point counter in
                    // state[95] moves forward. The health bar shows only when state[96] is 0 or
                    // less.
                    this.getTemplate().drawFrame(graphics, 3 + GameScreen.fixedToInt(this.state[95]) % 4, -1, x, y, 0);
                    if (this.state[96] <= 0) {
                        this.drawHealthBar(graphics, x, y);
                        break;
                    }
                    break;
                }
                case 14: {
                    this.paint(graphics, x, y, 0);
                    this.getTemplate().drawFrame(graphics, 4 + GameScreen.fixedToInt(this.state[90]) % 4, -1, x, y, 0);
                    break;
                }
                // Type 16 draws nothing.
                case 16: {
                    break;
                }
                default: {
                    int palette;
                    // Palette 2 is chosen when state[48] is non-zero, which is the value
                    // interactWith compares against the other's state[28] for shielding.
                    if (this.state[48] == 0) {
                        palette = 0;
                    }
                    else {
                        palette = 2;
                    }
                    this.paint(graphics, x, y, palette);
                    break;
                }
                case 8: {
                    // Overlay frame 11 is drawn before the sprite, so it sits behind it, and only
                    // while state[65] is 0.
                    if (this.state[65] == 0) {
                        this.getTemplate().drawFrame(graphics, 11, -1, x, y, 0);
                    }
                    this.paint(graphics, x, y, 0);
                    break;
                }
                case 9: {
                    this.paint(graphics, x, y, 0);
                    this.drawHealthBar(graphics, x, y);
                    break;
                }
                case 10: {
                    this.paint(graphics, x, y, 0);
                    // Types 10 and 11 cycle three overlay frames from state[47], starting at 0 and
                    // 1.
                    this.getTemplate().drawFrame(graphics, 0 + GameScreen.fixedToInt(this.state[47]) % 3, -1, x, y, 0);
                    this.drawHealthBar(graphics, x, y);
                    break;
                }
                case 11: {
                    this.paint(graphics, x, y, 0);
                    this.getTemplate().drawFrame(graphics, 1 + GameScreen.fixedToInt(this.state[47]) % 3, -1, x, y, 0);
                    this.drawHealthBar(graphics, x, y);
                    break;
                }
            }
        }
    }

    public void renderSelection(final Graphics graphics, final int cameraX) {
        // It draws when state[20] is negative (setup sets -1), greater than 8, or even. So a
        // countdown from 8 skips the odd values 7, 5, 3, 1.
        if (this.state[20] < 0 || this.state[20] > 8 || (this.state[20] & 0x1) == 0x0) {
            final int x = GameScreen.fixedToInt(this.state[14]) - GameScreen.fixedToInt(cameraX);
            final int y = GameScreen.fixedToInt(this.state[15]);
            int palette;
            if (this.state[26] != 0) {
                palette = 2;
            }
            else {
                palette = 0;
            }
            this.paint(graphics, x, y, palette);
            // In auto-play, until item 11 is selected, a marker is drawn with actor 4. It is
            // anchored to cell 18 of sheet 34 at this entity's position, and a label is drawn at
            // anchor 11 of that actor's current frame.
            if (AnimatedSprite.mathHelper.tutorialActive && !AnimatedSprite.mathHelper.isHintDone(11)) {
                AnimatedSprite.mathHelper.hintSprites[4].advanceFrames();
                AnimatedSprite.mathHelper.stagePacks[34].findCell(AnimatedSprite.mathHelper.bounds, 18, 10, 4);
                // findCell writes into the shared anchorPoints array, which is then moved to
                // screen space. That shared charBlockOffsets is reused for each entity drawn.
                AnimatedSprite.mathHelper.bounds[0] += x;
                AnimatedSprite.mathHelper.bounds[1] += y;
                AnimatedSprite.mathHelper.hintSprites[4].paint(graphics, AnimatedSprite.mathHelper.bounds[0], AnimatedSprite.mathHelper.bounds[1], 0);
                AnimatedSprite.mathHelper.extraBounds = AnimatedSprite.mathHelper.stagePacks[34].readFrameRect(AnimatedSprite.mathHelper.extraBounds, AnimatedSprite.mathHelper.hintSprites[4].getSubState(), 11);
                AnimatedSprite.mathHelper.extraBounds[0] += AnimatedSprite.mathHelper.bounds[0];
                AnimatedSprite.mathHelper.extraBounds[1] += AnimatedSprite.mathHelper.bounds[1];
                AnimatedSprite.mathHelper.labelFont.drawChars(graphics, AnimatedSprite.mathHelper.charBuffer2, 4, 1, AnimatedSprite.mathHelper.extraBounds[0], AnimatedSprite.mathHelper.extraBounds[1], 33);
            }
        }
    }

    /**
     * The state array must already hold at least 29 entries, because index 28 is written, so init
     * with enough extra values has to run first.
     */
    public void setup(final int x, final int y, final int kind, int side, final int variant) {
        this.state[0] = kind;
        this.setSlot(1, AnimatedSprite.mathHelper.stagePacks[21]);
        this.state[14] = x;
        this.state[15] = y;
        this.state[16] = 0;
        this.state[20] = -1;
        this.state[26] = 0;
        this.state[28] = 0;
        // Side 4 is stored as side 3.
        if (side == 4) {
            side = 3;
        }
        this.state[24] = side;
        this.state[25] = variant;
        this.state[21] = 0;
        // Starting health in state[22] comes from the item value for this kind.
        this.state[22] = AnimatedSprite.mathHelper.getEntry(this.state[0]);
        // Every kind passes through state 0 first. Kinds 0 to 4 then go to states 1, 8, 10, 11 and
        // 12, the states takeDamage reacts to. Any other kind is marked with state[0] = -1.
        this.changeState(0);
        if (this.state[0] == 0) {
            this.changeState(1);
        }
        else if (this.state[0] == 1) {
            this.changeState(8);
        }
        else if (this.state[0] == 2) {
            this.changeState(10);
        }
        else if (this.state[0] == 3) {
            this.changeState(11);
        }
        else if (this.state[0] == 4) {
            this.changeState(12);
        }
        else {
            this.state[0] = -1;
        }
    }

    /**
     * Allocates fresh state and slot arrays, 13 and 2 fixed entries plus the extras the caller
     * asks for, so any earlier values are thrown away.
     */
    public void init(final AnimatedSprite parent, final int animation, final boolean moving, final int extraValues, final int extraSlots, final Object[] args) {
        this.slots = new Object[2 + extraSlots];
        this.state = new int[13 + extraValues];
        this.setSlot(0, this.state);
        if (parent != null) {
            this.setSlot(1, parent);
        }
        int movingFlag;
        if (moving) {
            movingFlag = 1;
        }
        else {
            movingFlag = 0;
        }
        this.state[10] = movingFlag;
        // state[11] is set before the animation starts and state[12] after.
        this.state[11] = 1;
        if (!moving) {
            // A still entity has state[4] set to -1 before its animation plays. A moving one hands
            // the animation to setMotion.
            this.state[4] = -1;
            this.setSubState(animation);
        }
        else {
            this.setMotion(animation, 1, 0, true);
        }
        this.state[12] = 1;
    }

    /**
     * The midlet must be set. Missing user-id or device-id properties, or a device id that is not
     * a number, raise an exception, which is passed to sneakyThrow and its result thrown.
     */
    public static DataOutputStream openRequest(final HttpConnection connection, final int requestType) {
        try {
            connection.setRequestMethod("POST");
            String contentType = AnimatedSprite.midlet.getAppProperty("UNITYCONTENTTYPE");
            if (contentType != null) {
                contentType.trim();
                if ("NONE".equals(contentType)) {
                    contentType = null;
                }
            }
            else {
                contentType = "*/*";
            }
            if (contentType != null) {
                connection.setRequestProperty("content-type", contentType);
            }
            connection.setRequestProperty("accept", "*/*");
            final DataOutputStream dataOutputStream = new DataOutputStream(((OutputConnection)connection).openOutputStream());
            String userKey;
            // The user-tag property, if present, names the property that holds the user id;
            // otherwise a fixed default property name is used.
            if (AnimatedSprite.midlet.getAppProperty("UNITYUSERTAG") != null) {
                userKey = AnimatedSprite.midlet.getAppProperty("UNITYUSERTAG").trim();
            }
            else {
                userKey = "UNITYUSERID";
            }
            // A game id that is missing or cannot be parsed is sent as -1 rather than failing the
            // request.
            int gameId = -1;
            // The header order is constant int, user id, device id, game id, game name, a zero
            // int, then the request type. Every command method depends on this exact sequence.
            dataOutputStream.writeInt(90001);
            dataOutputStream.writeUTF(AnimatedSprite.midlet.getAppProperty(userKey).trim());
            dataOutputStream.writeInt(Integer.parseInt(AnimatedSprite.midlet.getAppProperty("UNITYDEVICEID").trim()));
            try {
                final String gameIdProperty = AnimatedSprite.midlet.getAppProperty("UNITYGAMEID");
                if (gameIdProperty != null) {
                    gameId = Integer.parseInt(gameIdProperty.trim());
                }
            }
            catch (Exception ex) {
                gameId = -1;
            }
            dataOutputStream.writeInt(gameId);
            dataOutputStream.writeUTF(AnimatedSprite.language);
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(requestType);
            return dataOutputStream;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The stream starts with a UTF string and four ints, of which only the second int (into
     * frameCounter) and the fourth (the count) are kept. Then come count records of state, name,
     * value and text. Returns count, or -1 on an IOException, and always closes the stream.
     */
    public int readEntries(final DataInputStream dataInputStream) {
        int count;
        try {
            dataInputStream.readUTF();
            dataInputStream.readInt();
            this.frameCounter = dataInputStream.readInt();
            dataInputStream.readInt();
            count = dataInputStream.readInt();
            // arrays grow with the entries actually received, up to count
            int capacity = this.entryCount;
            for (int index = 0; index < count; ++index) {
                final int entryState = dataInputStream.readInt();
                final String entryName = dataInputStream.readUTF();
                final int entryValue = dataInputStream.readInt();
                final String entryText = dataInputStream.readUTF();
                if (index >= capacity) {
                    // Growth doubles but never goes past count. From entryCount 0 with count 5,
                    // capacity goes 1, 2, 4, 5. If existing capacity already covers count, the
                    // arrays are reused without reallocating.
                    capacity = Math.min(count, Math.max(index + 1, capacity * 2));
                    final int[] newState = new int[capacity];
                    final String[] newNames = new String[capacity];
                    final int[] newValues = new int[capacity];
                    final String[] newTexts = new String[capacity];
                    if (index > 0) {
                        System.arraycopy(this.state, 0, newState, 0, index);
                        System.arraycopy(this.names, 0, newNames, 0, index);
                        System.arraycopy(this.values, 0, newValues, 0, index);
                        System.arraycopy(this.texts, 0, newTexts, 0, index);
                    }
                    this.state = newState;
                    this.names = newNames;
                    this.values = newValues;
                    this.texts = newTexts;
                }
                this.state[index] = entryState;
                this.names[index] = entryName;
                this.values[index] = entryValue;
                this.texts[index] = entryText;
                // entryCount is updated after each record, so if reading fails halfway it still
                // describes the rows already stored.
                this.entryCount = index + 1;
            }
            this.entryCount = count;
        }
        catch (IOException ex) {
            count = -1;
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (IOException ex) {}
        }
        return count;
    }

    /**
     * Returns the server's int status and appends its message to sb. It returns 0 if the request
     * fails before the status is read.
     */
    public static int lookupUserProp(final String key, final StringBuffer sb) {
        int result = 0;
        DataOutputStream request = null;
        HttpConnection connection = null;
        DataInputStream response = null;
        try {
            connection = openEntryPoint();
            request = openRequest(connection, 1);
            request.writeUTF("LookupUserProp");
            request.writeUTF(key);
            response = openResponse(connection);
            result = response.readInt();
            sb.append(response.readUTF());
        }
        catch (Exception ex) {
            // a failed request returns the result read so far
        }
        finally {
            closeAll(response, request, connection);
        }
        return result;
    }

    public static int registerUser(final String user, final String password, final StringBuffer sb) {
        int result = 0;
        DataInputStream response = null;
        HttpConnection connection = null;
        DataOutputStream request = null;
        try {
            connection = openEntryPoint();
            request = openRequest(connection, 1);
            request.writeUTF("REGISTERUSER");
            request.writeUTF(user);
            // A null password is left out completely, so the server sees one fewer field.
            if (password != null) {
                request.writeUTF(password);
            }
            response = openResponse(connection);
            result = response.readInt();
            sb.append(response.readUTF());
        }
        catch (Exception ex) {
            // a failed request returns the result read so far
        }
        finally {
            closeAll(response, request, connection);
        }
        return result;
    }

    /**
     * Returns the server's status, or 0 on any failure. A null comment is left out of the request.
     */
    public static int rateGame(final int rating, final String comment) {
        int result = 0;
        DataOutputStream request = null;
        HttpConnection connection = null;
        DataInputStream response = null;
        try {
            connection = openEntryPoint();
            request = openRequest(connection, 1);
            request.writeUTF("RATEGAME");
            request.writeInt(rating);
            if (comment != null) {
                request.writeUTF(comment);
            }
            response = openResponse(connection);
            result = response.readInt();
        }
        catch (Exception ex) {
            result = 0;
        }
        finally {
            closeAll(response, request, connection);
        }
        return result;
    }

    /**
     * On success it returns the response positioned just after a non-negative status, and the
     * caller must read and close it. It returns null on a negative status or any Exception. The
     * request stream and connection are closed before it returns.
     */
    public static DataInputStream getHighScores(final int board, final int count, String string) {
        DataOutputStream request = null;
        HttpConnection connection = null;
        DataInputStream response = null;
        try {
            connection = openEntryPoint();
            request = openRequest(connection, 1);
            request.writeUTF("getHighScore");
            request.writeInt(board);
            request.writeInt(count);
            // A null filter is sent as an empty string so the field is always there.
            if (string == null) {
                string = "";
            }
            request.writeUTF(string);
            response = openResponse(connection);
            if (response.readInt() < 0) {
                response.close();
                response = null;
            }
        }
        catch (Exception ex) {
            closeAll(response, request, connection);
            closeAll((DataInputStream)null, (DataOutputStream)null, (HttpConnection)null);
            return null;
        }
        catch (Throwable thrown) {
            closeAll((DataInputStream)null, request, connection);
            throw thrown;
        }
        // the response stays open for the caller, and with it the connection (MicroEmulator's
        // close disconnects, which would close the response)
        closeAll((DataInputStream)null, request, (HttpConnection)null);
        return response;
    }

    /**
     * Starts from -1, so a request that fails before the status arrives returns -1 instead of the
     * 0 the other commands use. Null names are sent as empty strings.
     */
    public static int addHighScore(final int score, String string, String string2, final StringBuffer sb) {
        int result = -1;
        DataInputStream response = null;
        HttpConnection connection = null;
        DataOutputStream request = null;
        try {
            connection = openEntryPoint();
            request = openRequest(connection, 1);
            request.writeUTF("addHighScore");
            request.writeInt(score);
            if (string == null) {
                string = "";
            }
            request.writeUTF(string);
            if (string2 == null) {
                string2 = "";
            }
            request.writeUTF(string2);
            response = openResponse(connection);
            result = response.readInt();
            sb.append(response.readUTF());
        }
        catch (Exception ex) {
            // a failed request returns the result read so far
        }
        finally {
            closeAll(response, request, connection);
        }
        return result;
    }

    /**
     * Example: id 0x00020005 selects entry 2 of "/5.pak". It returns null if the file cannot be
     * opened or ends before the entry is found.
     */
    private static byte[] loadPakChunk(final int id) {
        byte[] data = null;
        // high half selects the entry, low half the pak file
        final int entryIndex = id >>> 16;
        final int fileNumber = id & 0xFFFF;
        DataInputStream stream;
        try {
            stream = openResource(new StringBuffer().append("/").append(fileNumber).append(".pak").toString());
        }
        catch (Exception ex) {
            return null;
        }
        try {
            int remaining = 0;
            int entry = -1;
            // Each entry is an int length followed by that many bytes. Entries before the wanted
            // one are skipped, looping because skip may move fewer bytes than asked. A zero-length
            // entry makes the next pass read the following length straight away.
            while (true) {
                if (remaining <= 0) {
                    remaining = stream.readInt();
                    if (entryIndex == ++entry) {
                        data = new byte[remaining];
                        stream.readFully(data);
                        break;
                    }
                }
                else {
                    remaining = (int)(remaining - stream.skip(remaining));
                }
            }
        }
        catch (Exception ex) {
            // returns whatever was read
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception ex) {}
        }
        return data;
    }

    /**
     * Returns null if the resource cannot be opened or a read fails. The stream is always closed.
     */
    public static byte[] readStreamBytes(final String path) {
        InputStream stream;
        try {
            stream = openResource(path);
        }
        catch (Exception ex) {
            return null;
        }
        byte[] result = null;
        try {
            int offset = 0;
            int n = 0;
            final Vector vector = new Vector();
            byte[] chunk = new byte[1024];
            // Bytes fill 1024-byte chunks, and each full chunk is moved into the vector. For a
            // 2500-byte stream, two chunks are stored and offset ends at 452, giving a 2500-byte
            // result.
            do {
                offset += n;
                if (offset == 1024) {
                    vector.addElement(chunk);
                    offset = 0;
                    chunk = new byte[1024];
                }
                // The loop ends when read returns -1 at end of stream. It also ends on 0.
                n = stream.read(chunk, offset, 1024 - offset);
            } while (n > 0);
            final int size = vector.size();
            final byte[] array = new byte[size * 1024 + offset];
            for (int i = 0; i < size; ++i) {
                System.arraycopy((byte[])vector.elementAt(i), 0, array, i * 1024, 1024);
            }
            if (offset > 0) {
                System.arraycopy(chunk, 0, array, size * 1024, offset);
            }
            result = array;
        }
        catch (Exception ex) {
            result = null;
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception ex) {}
        }
        return result;
    }

    /**
     * Puts the lines of one group from a string-table file into charRows[group]. If the file
     * cannot be read, that slot gets null or a partly filled array.
     */
    public static void loadStrings(final int group, String path) {
        if (AnimatedSprite.char_buffer != null) {
            int suffix;
            if (AnimatedSprite.selectedIndex != -1) {
                suffix = AnimatedSprite.selectedIndex;
            }
            else {
                suffix = 0;
            }
            // The suffix digits go just before the last '.', so the extension stays last.
            path = new StringBuffer(path).insert(path.lastIndexOf(46), getLanguageCode(suffix)).toString();
        }
        char[][] lines = null;
        DataInputStream stream = null;
        try {
            stream = openResource(path);
            // The header is an unsigned byte giving the group count, then one short line count per
            // group. charBlockOffsets keeps their running totals, starting from 0.
            final int groupCount = stream.readUnsignedByte();
            AnimatedSprite.charBlockOffsets = new int[groupCount + 1];
            int total = 0;
            for (int i = 0; i < groupCount; ++i) {
                total += stream.readShort();
                AnimatedSprite.charBlockOffsets[i + 1] = total;
            }
            int filled = 0;
            final int start = AnimatedSprite.charBlockOffsets[group];
            final int end = AnimatedSprite.charBlockOffsets[group + 1];
            lines = new char[end - start][];
            int line = 0;
            while (line < end) {
                final String utf = stream.readUTF();
                if (utf == null) {
                    break;
                }
                if (line >= start) {
                    lines[filled++] = utf.toCharArray();
                }
                ++line;
            }
        }
        catch (Exception ex) {
            // keeps the lines read so far
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Exception ex) {}
            }
        }
        // charRows is allocated only once, sized by the group count of the first file loaded.
        // Later files reuse it, so a group index past that size throws.
        if (AnimatedSprite.charRows == null) {
            int length;
            if (AnimatedSprite.charBlockOffsets != null) {
                length = AnimatedSprite.charBlockOffsets.length - 1;
            }
            else {
                length = 0;
            }
            AnimatedSprite.charRows = new char[length][][];
        }
        AnimatedSprite.charRows[group] = lines;
    }


    // Rethrows t unchanged when it is unchecked; a checked exception is wrapped so that
    // callers can write `throw rethrow(t);`.
    public static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t.toString());
    }


    // Plain classpath image (no pak lookup); null when it cannot be loaded.
    public static Image loadRawImage(String s) {
        try {
            return Image.createImage(s);
        } catch (Exception e) {
            return null;
        }
    }


  // Plain classpath resource; "?<d><n>?" pak references go through openResource
  public static final DataInputStream openStream(String s)
  {
    return new DataInputStream(s.getClass().getResourceAsStream(s));
  }

  // Forgets the registered fonts, so cacheImageData loads each font id again
  public static final void initFonts()
  {
    entries = null;
  }

  // Value of item i of a menu panel (slot 2; 1 = checked / disabled)
  public final int getStat(int i)
  {
    return ((int[]) slots[2])[i];
  }

  // Only bullets fired by enemies (state[29] != 0) hurt the player
  public final boolean isHostile()
  {
    return state[29] != 0;
  }

  // A shot-proof bullet bounces off a player shot: velocity and heading are reversed
  public final void deflect(int tick)
  {
    state[26] = -state[26];
    state[16] = -state[16];
    state[17] = state[16];
    state[25] = (state[25] + 12867) % 25735;
  }

    /** Tables read by readShorts(offset, SHORT_TABLES): a char count, then the values as shorts. Plain values, see each comment. */
    private static final String SHORT_TABLES =
        // @0, 12: emptyShorts (fits angles[anchorIndex + 0/3/6/9]): state[18] of kinds 12/15/19/25, 256 as kind 24
        "\u000c\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100\u0100"
        // @13, 124: frameTable: 4 per kind (state[0] 0..30): 0, 0, tile collision (1 for falling kinds), template 0
        + "\u007c\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        // @138, 9: palette: angle per turn step state[92] 0..8, left (pi) to right (0)
        + "\u0009\u3243\u2bfb\u25b2\u1f69\u1921\u12d9\u0c91\u0648\u0000"
        // @148, 9: moveTable/extents: action id per turn step state[92] 0..8
        + "\u0009\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008"
        // @158, 18: frames[1]: 3 script entries (command, value, angle/128, repeats, timer, s74): face, act, fire
        + "\u0012\u0001\u0000\u0000\u0000\u000c\u0000\u0006\u0000\u0000\u0000\u000c\u0000\u0007\u0000\u0000\u0000\u000c\u0000"
        // @177, 18: frames[0]: 3 script entries: face, act, face
        + "\u0012\u0001\u0000\u0000\u0000\u000c\u0000\u0006\u0000\u0000\u0000\u000c\u0000\u0001\u0000\u0000\u0000\u000c\u0000"
        // @196, 8: shortBuf: Sprite transform after a horizontal mirror
        + "\u0008\u0002\u0003\u0000\u0001\u0005\u0004\u0007\u0006"
        // @205, 4: speedTable: heading per quarter bucket, right/up/left/down
        + "\u0004\u0000\u1921\u3243\u4b64";
    /** Character table of findChars / indexOfChars (no callers). */
    private static final String CHAR_TABLE = "OXMBPYNS";


    // Kinds whose trigger counts in the live-boss tally (GameActor isAttackKind: 0, 1, 2, 4, 10).
    public static boolean isBoss(int kind) {
        return kind == 0 || kind == 1 || kind == 2 || kind == 4 || kind == 10;
    }
}
