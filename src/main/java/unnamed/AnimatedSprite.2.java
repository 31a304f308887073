package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AnimatedSprite implements Renderable {
    public static MIDlet midlet;
    public static GameScreen world;
    private static char[] charBuf;
    private static int[] buffer;
    public static short[][] frames;
    public static short[] moveTable;
    public static short[] palette;
    private static short[] shortBuf;
    public static short[] extents;
    public static int[] flags;
    public static int[] counters;
    private static Hashtable cache;
    private Vector items;
    public Object[] slots;
    public int[] state;
    public int frameCounter;
    public static final short[] frameTable;

    public static void loadShortData() {
        shortBuf = readShorts(196, "");
    }

    public static void initTables() {
        moveTable = readShorts(148, "");
        palette = readShorts(138, "");
        extents = readShorts(148, "");
        flags = new int[4];
        counters = new int[4];
        frames = new short[][] {
                readShorts(177, ""),
                readShorts(158, "")
        };
    }

    public void queueOp4(int value) {
        enqueue(new Object[]{});
    }

    public void queueOp2(int value) {
        enqueue(new Object[]{});
    }

    public void queueOp10(int value) {
        enqueue(new Object[]{});
    }

    public void queueOp8(int value) {
        enqueue(new Object[]{});
    }

    public void queueText(String text) {
        enqueue(new Object[]{});
    }

    public void queueList(int id, String[] lines) {
        enqueue(new Object[]{});
    }

    public void queueLabel(int id, String label) {
        enqueue(new Object[]{});
    }

    public void queueOp6(int first, int second) {
        enqueue(new Object[]{});
    }

    public void queueOp7(int first, int second) {
        enqueue(new Object[]{});
    }

    public void queueOp1(int first, int second, String text) {
        enqueue(new Object[]{});
    }

    public void queueOp0(int first, int second, String text) {
        enqueue(new Object[]{});
    }

    public void queueOp11(int id, String first, String second) {
        enqueue(new Object[]{});
    }

    public void queueOp12(int id, String text, int value) {
        enqueue(new Object[]{});
    }

    public void queueOp3(int id, AnimatedSprite sprite, String text, int value) {
        enqueue(new Object[]{});
    }

    public void paint(Graphics graphics, int x, int y, int anchor) {
        this.getRenderSprite().drawFrame(graphics, this.getFrameIndex(), -1, x, y, anchor);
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
        ((char[][][])this.getAttribute(1))[index] = glyphs;
        ((int[])this.getAttribute(2))[index] = value;
    }

    public void setValue(int index, int value) {
        ((int[])this.getAttribute(3))[index] = value;
    }

    public int getSlot(int index) {
        return ((int[])this.getAttribute(2))[index];
    }

    public int getCurrentSlot() {
        return ((int[])this.getAttribute(2))[this.getCurrentIndex()];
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
        return data[dataOffset(data) + index * 2 + 1];
    }

    public void dispatch(Renderable target) {
        int op = -1;
        Object[] args = null;

        do {
            switch(op) {
                case 0:
                    target.queueOp0(((Integer)args[1]).intValue(), ((Integer)args[2]).intValue(), (String)args[3]);
                    break;
                case 1:
                    target.queueOp1(((Integer)args[1]).intValue(), ((Integer)args[2]).intValue(), (String)args[3]);
                    break;
                case 2:
                    target.queueOp2((Integer)args[1]);
                    break;
                case 3:
                    target.queueOp3(((Integer)args[1]).intValue(), (AnimatedSprite)args[2], (String)args[3], ((Integer)args[4]).intValue());
                    break;
                case 4:
                    target.queueOp4((Integer)args[1]);
                    break;
                case 5:
                    target.queueLabel(((Integer)args[1]).intValue(), (String)args[2]);
                    break;
                case 6:
                    target.queueOp6((Integer)args[1], (Integer)args[2]);
                    break;
                case 7:
                    target.queueOp7((Integer)args[1], (Integer)args[2]);
                    break;
                case 8:
                    target.queueOp8((Integer)args[1]);
                    break;
                case 9:
                    target.queueList(((Integer)args[1]).intValue(), (String[])args[2]);
                    break;
                case 10:
                    target.queueOp10((Integer)args[1]);
                    break;
                case 11:
                    target.queueOp11(((Integer)args[1]).intValue(), (String)args[2], (String)args[3]);
                    break;
                case 12:
                    target.queueOp12(((Integer)args[1]).intValue(), (String)args[2], ((Integer)args[3]).intValue());
                    break;
                case 13:
                    target.queueText((String)args[1]);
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
                this.takeDamage(other.getDamage(), 100);
            }
        }

    }

    public void reset() {
        if (this.state[61] != 1) {
            this.state[61] = 1;
            this.state[62] = 0;
            switch(this.getType()) {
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
        this.state[91] = world.getBaseY() + (this.state[91] - world.getBaseY() / 3);
        this.setAction(this.state[87] == 1 ? 0 : 1, 1, 0);
    }

}
