/*
 * Loads cached sprite data, prepares display text, and sets up, updates and draws game bodies.
 * Static loadSprite reads a data resource and an image into a record list keyed by id. wrapText
 * and formatText prepare character arrays for display. Each instance keeps its values in the int
 * array state, whose fixed slots hold position (14, 15), type (0), mode (27), timers and flags.
 * All actors share the static world canvas and the static position scratch array. A body is set up
 * by spawn, initUnit or chooseAction, advanced each frame by update2 (which moves it, retires it
 * and chains modes through setMode), and drawn by one of the draw methods.
 */
package unnamed;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Instance methods read the static world almost everywhere, so world must be assigned before any
 * of them runs.
 */
public class Actor {
    public static final short[] shortTable;

    private static int[] blockBase;

    /** 已加载的精灵条目 */
    private static Vector entries;

    private static char[][] cachedStrings;

    private static char[] charBuffer;

    private static char[][][] glyphs;

    /**
     * Only row 0 is read here: attack passes it to loadBuffer when the counter in state[52] runs
     * out.
     */
    public static short[][] animFrames;

    /** 世界 */
    public static GameCanvas world;

    /** 位置 */
    public static int[] position;

    /** 状态 */
    public int[] state;

    /**
     * 加载精灵
     *
     * @param id  编号
     * @param ext 数据资源名
     * @param tex 图像资源名
     */
    public static void loadSprite(int id[], String ext, String tex) {
        // The record list is created on the first load and then shared by all later calls.
        if (entries == null) {
            entries = new Vector();
        }

        // 已加载的编号不再重复加载
        int n = 0;
        // Compares only id[0] with the first element of each stored id array (slot 3 of a record);
        // a match returns at once, so a repeated id is ignored even with different resource names.
        for (; n < entries.size() && ((int[]) ((Object[]) entries.elementAt(n))[3])[0] != id[0]; n++);
        if (n < entries.size()) {
            return;
        }

        Object obj[] = null;
        int abc[];
        int gap = 0;
        byte flip = 0;
        String str = "";
        short ofs[] = null;
        short xs[] = null;
        CachedImage ci;
        int width, height;
        // System.gc is only a request; the load goes on whether or not memory is reclaimed.
        System.gc();

        ci = Actor.openResource(tex);
        // 访问资源
        try {
            DataInputStream in = Actor.openStream(ext);
            try {
                // The first byte is read and dropped; then come width, height, gap, a signed flip
                // byte and a UTF character list.
                in.readUnsignedByte();

                width = in.readUnsignedByte();

                height = in.readUnsignedByte();

                gap = in.readUnsignedByte();

                flip = in.readByte();

                str = in.readUTF();

                // ofs holds running pixel offsets: ofs[0] stays 0 and ofs[k+1] is where glyph k
                // ends, so it needs one more entry than there are characters.
                ofs = new short[str.length() + 1];

                // xs gets one entry per image row, sized as the image height divided by the width
                // byte; each entry records the space skipped at the end of that row.
                xs = new short[ci.height / width];

                int limit = ci.width;

                // Glyph widths are summed onto one long strip, which is folded onto image rows
                // ci.width pixels wide.
                for (int i = 1; i < ofs.length; i++) {
                    ofs[i] = (short)(in.readUnsignedByte() + ofs[i - 1]);

                    // 超出当前行宽时移到下一行
                    if (ofs[i] > limit) {
                        // A glyph that would cross a row end moves to the next row: with ci.width
                        // 100, ofs[i-1] 95 and width 10, ofs[i] is 105, s is 5, xs[0] becomes 5,
                        // ofs[i-1] becomes 100, ofs[i] 110 and limit 200.
                        short s = (short)(limit - ofs[i - 1]);
                        xs[(limit - 1) / ci.width] = s;
                        limit += ci.width;
                        ofs[i] += s;
                        ofs[i - 1] += s;
                    }
                }
            } finally {
                // The stream is closed even when a read fails, before the exception reaches the
                // outer handler.
                in.close();
            }

            abc = new int[]{width, height, flip, gap};
            // Record slots: 0 the ints {width, height, flip, gap}, 1 the character list, 2 the
            // offsets, 3 the id, 4 the image, 5 the row padding, 6 left null.
            obj = new Object[]{abc, str, ofs, null, ci, xs, null};
        } catch (Exception ex) {
            return;
        }

        // The caller's id array itself is stored, so later changes to it change the key that
        // duplicate checks read.
        obj[3] = id;
        entries.addElement(obj);
    }

    /**
     * 文本折行
     *
     * @param runnable 用于测量文字宽度
     * @param source   字符串
     * @param width    最大宽度
     */
    public static char[][] wrapText(Actor runnable, char[] source, int width) {
        char[] strings[] = null;
        int c = 0;
        int epos = source.length;
        Vector vector = new Vector();
        StringBuffer sb = null;

        // Empty input skips wrapping and returns one line that is the same array as source.
        if (epos != 0) {
            sb = new StringBuffer();
            // yaboi is the buffer length before the last fitting space, lastSpace that space's
            // index in source (0 meaning none yet), and opos the index where the current line
            // began.
            int yaboi = 0;
            int opos = 0;
            int lastSpace = 0;

            for (int x = 0; x < epos; x++) {
                boolean flag2 = false;
                char cSkip = source[x];

                // Newline and the three break-hint characters are never copied to the output; they
                // only mark where a line may or must end.
                if (cSkip != '\n' && cSkip != '\u0082' && cSkip != '\u200b' && cSkip != '\u00ad') {
                    sb.append(cSkip);
                }
                // Width is checked only at word ends: a space, the last character or a newline.
                if (cSkip == ' ' || x == epos - 1 || cSkip == '\n') {
                    int l = sb.length();

                    if (cSkip == ' ') {
                        // The trailing space is not measured, so a word that fits exactly is not
                        // pushed to the next line by the space after it.
                        l--;
                    }

                    char word[] = new char[l];

                    if (l != 0) {
                        sb.getChars(0, l, word, 0);
                    }

                    // indexOfCharsRange on runnable serves as the width of the first l characters;
                    // the line overflows when that exceeds width.
                    if (runnable.indexOfCharsRange(word, 0, l) > width) {
                        // 如果单词太长的情况
                        if (lastSpace == 0) {
                            boolean killq2 = false;
                            int i;

                            // Walks back from x to the line start; i counts the visible characters
                            // passed, so sb.length() - i is the buffered length before the hint.
                            for (i = 0, c = x; c >= opos; c--) {
                                // 查找合适的切分位置
                                if (source[c] == '\u0082' || source[c] == '\u200b' || source[c] == '\u00ad') {
                                    int hyphen = 0;

                                    if (source[c] == '\u00ad') {
                                        hyphen = 1;
                                    }

                                    // A soft hyphen must leave room for the '-' that gets
                                    // appended, so its limit shrinks by that character's width;
                                    // the other hints add nothing.
                                    int limit = width;
                                    if (hyphen != 0) {
                                        char d[] = new char[]{'-'};
                                        limit -= runnable.indexOfCharsRange(d, 0, d.length);
                                    }

                                    if (runnable.indexOfCharsRange(word, 0, sb.length() - i) <= limit) {
                                        // 开始裁剪字符缓冲
                                        sb.setLength(sb.length() - i);

                                        if (hyphen != 0) {
                                            sb.append('-');
                                        }

                                        killq2 = true;
                                        // x moves to the hint's index, so after the loop
                                        // increments it scanning resumes just after the break on a
                                        // fresh line.
                                        x = c;
                                        break;
                                    }
                                } else {
                                    i++;
                                }
                            }
                            // Hard cut: the first prefix length that is too wide trims the buffer
                            // to one character less. sb then holds len - 1 characters, so the loop
                            // ends. x = opos + len - 2 makes the next pass start at the first
                            // character not yet emitted.
                            if (!killq2) {
                                // 使用另一切分方式
                                for (int len = 2; len <= sb.length(); len++) {
                                    if (runnable.indexOfCharsRange(word, 0, len) > width) {
                                        x = opos + (len - 1) - 1;
                                        sb.setLength(len - 1);
                                    }
                                }
                            }
                        } else {
                            // 退回到上一个空格处断行
                            sb.setLength(yaboi);
                            // Goes back to the last fitting space. For 'hello world' where only
                            // 'hello' fits: at index 5 lastSpace and yaboi become 5; at the end
                            // the text overflows, sb is cut to 'hello', x returns to 5 and the
                            // next line starts with 'world'.
                            x = lastSpace;
                        }

                        flag2 = true;
                    } else if (x == epos - 1 || cSkip == '\n') {
                        flag2 = true;
                    } else {
                        // The word fits, so this space becomes the fallback break; yaboi leaves
                        // out the space just appended.
                        lastSpace = x;
                        yaboi = sb.length() - 1;
                    }
                }

                // The buffer is copied out as a line and a new buffer is started; opos = x + 1
                // depends on x having been moved back to the break point above.
                if (flag2) {
                    int size = sb.length();
                    char toAdd[] = new char[size];

                    if (size != 0) {
                        sb.getChars(0, size, toAdd, 0);
                    }

                    sb = new StringBuffer();
                    vector.addElement(toAdd);

                    lastSpace = 0;
                    opos = x + 1;
                    yaboi = 0;
                }
            }
        } else {
            vector.addElement(source);
        }

        strings = new char[vector.size()][];

        for (c = 0; c < strings.length; c++) {
            strings[c] = (char[]) vector.elementAt(c);
        }

        return strings;
    }

    /**
     * 格式化文本
     *
     * @param chars  字符串
     * @param values 格式化数值
     */
    public static char[] formatText(char[] chars, char[][] values) {
        char[] tmp = chars;

        // With null or empty values the input array is returned unchanged, even when it contains
        // '$'.
        if (values != null && values.length > 0) {
            int pos = 0;
            int len = tmp.length;
            StringBuffer sb = new StringBuffer();
            // flag is true right after an unpaired '$'; pos marks the start of source text not yet
            // copied.
            boolean flag = false;

            // "$n" 替换为 values[n]，"$$" 输出一个 "$"
            for (int i = 0; i < len; i++) {
                char ch = tmp[i];
                if (ch == '$') {
                    int l = 0;

                    // A second '$' copies everything from pos through the first '$' and skips this
                    // one, so '$$' yields one '$'. Example: '$$1' gives '$1', because the 1
                    // follows a closed pair.
                    if (flag) {
                        l = i - pos;

                        if (l != 0) {
                            sb.append(tmp, pos, l);
                        }
                        pos = i + 1;
                    }
                    if (flag) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } else if (flag && ch >= '0' && ch <= '9') {
                    // Copies text up to but not including the '$', then appends values[digit];
                    // each digit used must be below values.length or the access throws. Example:
                    // 'HP $0/$1' with {'5','9'} becomes 'HP 5/9'.
                    int char_count = i - 1 - pos;
                    if (char_count != 0) {
                        sb.append(tmp, pos, char_count);
                    }
                    pos = i + 1;
                    sb.append(values[ch - 48]);
                    flag = false;
                } else {
                    // Any other character cancels a pending '$', which stays in the output as
                    // plain text.
                    flag = false;
                }
            }

            // pos stays 0 only when nothing was replaced, and then the original array is returned
            // as is; otherwise the tail is appended and a new array built.
            if (pos != 0) {
                int end = len - pos;

                if (end != 0) {
                    sb.append(tmp, pos, end);
                }

                tmp = new char[sb.length()];
                sb.getChars(0, sb.length(), tmp, 0);
            }
        }

        return tmp;
    }

    /**
     * 设置精灵帧
     *
     * @param index   动画序号
     * @param flipped 是否翻转
     */
    private void setFacing(int index, boolean flipped) {
        // getStateFlag(3) gives the sprite index; world.sprites at that index is bound to slot 1,
        // then sequence index starts with flip argument 1 when flipped.
        int i = getStateFlag(3);

        setSlot(1, world.sprites[i]);
        setSequence(index, flipped ? 1 : 0, 0, true);
    }

    /**
     * 设置动作
     *
     * @param id       动作编号
     * @param sprite   是否翻转
     * @param sequence 非零时强制重设
     */
    public void setAction(int id, int sprite, int sequence) {
        // Ignored for negative ids or while state[55] is 1. Asking again for the action getKind
        // already reports is skipped unless sequence is nonzero, which forces a restart. The
        // accepted id is kept in state[67].
        if (id >= 0 && state[55] != 1 && (id != getKind() || sequence != 0)) {
            state[67] = id;
            setSequence(id, sprite != 0 ? 1 : 0, 0, true);
        }
    }

    /**
     * 身体初始化
     *
     * @param m    X坐标
     * @param n    Y坐标
     * @param flag 类型
     */
    public void spawn(int m, int n, int flag) {
        // Type 2 becomes 0 and type 4 becomes 3 before being stored, the same remap initUnit
        // applies to its fourth argument.
        switch (flag) {
            case 2:
                flag = 0;
                break;
            case 4:
                flag = 3;
                break;
            default:
                break;
        }
        state[14] = m;

        state[15] = n;

        state[0] = flag;

        // update2 counts a positive state[20] down once per call and finishes the body when it
        // reaches 0.
        state[20] = world.getDefenseValue(-32768);

        state[21] = 0;

        state[22] = 0;

        // Types 8 and up start their own sequence numbered type - 8; lower types are drawn from
        // the child sprite in drawAt.
        if (state[0] >= 8) {
            setSequence(state[0] - 8, 1, 0,
                        true);
        }
    }

    /**
     * 角色初始化
     *
     * @param i  X坐标
     * @param j  Y坐标
     * @param k  类型
     * @param l  数值
     * @param i1 数值
     */
    public void initUnit(int i, int j, int k, int l, int i1) {
        state[0] = k;

        // Slot 1 starts on sprite 21; modes 10 to 12 later switch it to sprite 29.
        setSlot(1, world.sprites[21]);

        state[14] = i;

        state[15] = j;

        state[16] = 0;

        // -1 turns off the countdown in update2, which only acts on positive values.
        state[20] = -1;

        state[26] = 0;

        state[28] = 0;

        switch (l) {
            case 2:
                l = 0;
                break;
            case 4:
                l = 3;
                break;
        }

        state[24] = l;

        state[25] = i1;

        state[21] = 0;

        state[22] = world.getFrameData(state[0]);

        // setMode(0) only stores 0 in state[27] and returns, clearing any earlier mode before the
        // type-specific one is set.
        setMode(0);

        // Types 0 to 4 map to modes 1, 8, 10, 11 and 12; any other type is marked -1 and left in
        // mode 0.
        switch (state[0]) {
            default: state[0] = -1; return;
            case 0: setMode(1);break;
            case 1: setMode(8);break;
            case 2: setMode(10);break;
            case 3: setMode(11);break;
            case 4: setMode(12);
        }
    }

    /**
     * 选择动作
     *
     * @param m  X坐标
     * @param j  Y坐标
     * @param i  类型
     * @param ai 未使用
     */
    public void chooseAction(int m, int j, int i, int ai) {
        // enterRest runs before the new type and position are written.
        enterRest();

        state[0] = i;

        state[14] = m;

        // Only the vertical coordinate goes through intToFixed; m is stored as given.
        state[15] = GameCanvas.intToFixed(j);

        // The hint sounds below play only if state[21] reads 0 after respawn.
        state[21] = GameCanvas.one();
        if (getType() >= 6) {
            // k feeds state[16] and state[17], and zoom feeds state[20]; types 9 and 10 keep k at
            // -6 and pick zoom in -4..4.
            int k = -6;
            int zoom = 0;
            boolean flag = false;

            if (getType() == 9) {
                setSlot(1, world.sprites[5]);

                zoom = randomRange(-4, 4);

                respawn(11);

                flag = true;
            }

            if (getType() == 10) {
                zoom = randomRange(-4, 4);

                setSlot(1, world.sprites[0]);

                respawn(-1);

                flag = true;
            }

            // Other types from 6 up get k in -18..-10, zoom in -6..6 and respawn(3 + type - 6), so
            // type 6 uses 3 and type 11 uses 8.
            if (!flag) {
                state[22] = 1;
                zoom = randomRange(-6, 6);
                k = randomRange(-18, -10);
                respawn(3 + (getType() - 6));
                if (state[21] == 0) {
                    // Plays hint 12 when randomRange(0, 1) returns 0 or less, otherwise hint 10.
                    world.playHint(randomRange(0, 1) <= 0 ? 12 : 10);
                }
            }

            state[16] = GameCanvas
                    .toFixedScaled(k);

            state[17] = state[16];

            state[20] = zoom;
        } else if (getType() == 1) {
            state[22] = 1;

            respawn(2);

            if (state[21] == 0) {
                world.playHint(randomRange(0, 1) <= 0 ? 12 : 11);
            }
        } else if (getType() == 0) {
            respawn(0);
        }
    }

    /**
     * 攻击动作
     *
     * @param r  实体
     * @param i  数值
     * @param ai 数值
     */
    public boolean attack(Actor r, int i, int ai) {
        int j = r.getType();
        int rc[] = getRect();
        boolean flag = false;

        // flag, passed to tryMove, is set when state[24] is 1 or this type's bit is in 28672, i.e.
        // bits 12, 13 and 14.
        if (state[24] == 1 ||
                ((1 << getType()) & 28672) != 0) {
            flag = true;
        }

        // Nothing happens unless r.tryMove accepts this actor's rectangle; k from r.getExtra() is
        // the amount applied, and true is returned whichever branch runs.
        if (r.tryMove(rc, i, flag)) {
            int k = r.getExtra();

            switch (j) {
                case 2:
                    // In every branch applyDamage(100, j) runs only while world.actionCode is 0.
                    if (world.actionCode == 0) {
                        world.applyDamage(100, j);
                    }

                    updateAction(k, 2);

                    // After updateAction the target's state[26] is kept in state[28].
                    state[28] = r.state[26];
                    break;
                case 4:
                    // Target types 4 and 6 act only when r.toggleFlag(ai, false) returns true; if
                    // state[55] is then 1, the flag is toggled again with true.
                    if (r.toggleFlag(ai, false)) {
                        if (world.actionCode == 0) {
                            world.applyDamage(100, j);
                        }

                        updateAction(k, 1);

                        if (state[55] == 1) {
                            r.toggleFlag(ai, true);
                        }
                    }
                    break;
                case 6:
                    if (r.toggleFlag(ai, false)) {
                        if (world.actionCode == 0) {
                            world.applyDamage(100, j);
                        }

                        updateAction(k, 0);

                        if (state[55] == 1) {
                            r.toggleFlag(ai, true);
                        }
                    }
                    break;
                default:
                    // Here a hit lowers state[52] by k instead of calling updateAction. Example: 3
                    // with k 2 leaves 1 and sets state[53]; a second hit reaches -1, clears
                    // state[64], goes idle, spawns smoke and loads animFrames[0].
                    if (state[64] == 1 &&
                            state[48] != r.state[28]) {
                        if (world.actionCode == 0) {
                            world.applyDamage(100, j);
                        }

                        state[52] -= k;

                        if (state[52] <= 0) {
                            state[64] = 0;

                            setIdle();

                            world.spawnSmoke(GameCanvas.fixedToInt(state[14]),
                                             GameCanvas.fixedToInt(state[15]), 10);

                            loadBuffer(true, Actor.animFrames[0], 3);
                            break;
                        }

                        state[53] = GameCanvas
                                .identityRight(1);
                        break;
                    }

                    // Without that condition the default branch acts like target type 2.
                    if (world.actionCode == 0) {
                        world.applyDamage(100, j);
                    }

                    updateAction(k, 2);

                    state[28] = r.state[26];
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 绘制身体
     *
     * @param g1 图形
     * @param m  滚动偏移
     */
    public void drawAt(ScaledGraphics g1, int m) {
        // Position and scroll are each made whole before subtracting, giving the screen x.
        int j = GameCanvas.fixedToInt(state[14]) - GameCanvas.fixedToInt(m);
        int k = GameCanvas.fixedToInt(state[15]);

        // Nothing is drawn while state[21] is above 0; types 8 and up draw their own animation,
        // lower types frame state[0] of the child sprite.
        if (state[21] <= 0) {
            if (state[0] >= 8) {
                drawSelf(g1, j, k, 0);
            } else {
                getChild()
                        .drawSprites(g1, state[0], -1, j, k, 0);
            }
        }
    }

    /**
     * 绘制框架
     *
     * @param g1 图形
     */
    public void drawOverlay(ScaledGraphics g1) {
        // Every call sets state[27] to 1 before drawing.
        state[27] = 1;
        int i = GameCanvas.fixedToInt(state[14]) - GameCanvas.fixedToInt(world.scrollX);
        int j = GameCanvas.fixedToInt(state[15]);

        // Type 24 adds child frame 58 or 59, by the parity of state[33], at the anchor
        // validateArray writes into world.bounds; a null result skips it.
        if (state[0] == 24 && getChild().validateArray(
                    world.bounds, getIndex(), 54) != null) {
            getChild().drawSprites(g1, 58 + state[33] % 2, -1,
                                   i + world.bounds[0], j + world.bounds[1], 0);
        }

        drawSelf(g1, i, j, 0);
    }

    /**
     * 绘制轮廓
     *
     * @param g1 图形
     */
    public void drawOutline(ScaledGraphics g1) {
        // Draws only when isActive() and state[21] is not above 0; the last drawSelf argument is 4
        // when state[23] is nonzero.
        if (isActive() && state[21] <= 0) {
            int i = state[14] - GameCanvas.fixedToInt(world.scrollX);
            int j = GameCanvas.fixedToInt(state[15]);
            int k = state[23] != 0 ? 4 : 0;

            drawSelf(g1, i, j, k);
        }
    }

    /**
     * 绘制阴影
     *
     * @param g1 图形
     * @param m  滚动偏移
     */
    public void drawWithShadow(ScaledGraphics g1, int m) {
        int i = GameCanvas.fixedToInt(state[14]) - GameCanvas.fixedToInt(m);
        int j = GameCanvas.fixedToInt(state[15]);

        // 0 到 8 之间的奇数帧不绘制（闪烁）
        if ((state[20] >= 0 && state[20] <= 8) &&
                ((state[20] & 1) != 0)) {
            // state[20] values 1, 3, 5 and 7 return here; 0 and negatives always draw.
            return;
        }

        int k = state[26] != 0 ? 4 : 0;

        drawSelf(g1, i, j, k);

        // Unless mark 11 is set, battle mode draws button 4 at the sprite 34 offset plus the
        // body's screen position, then world.currentText at the button frame's anchor;
        // world.bounds and world.hitBounds are shared scratch arrays overwritten here.
        if (world.battleMode && !world.isMarked(11)) {
            world.buttons[4].advance();

            world.sprites[34].findEntry(world.bounds, 2, 2, 4);

            world.bounds[0] += i;
            world.bounds[1] += j;

            world.buttons[4].drawSelf(g1, world.bounds[0], world.bounds[1], 0);

            world.hitBounds = world.sprites[34].validateArray(world.hitBounds,
                    world.buttons[4].getIndex(), 3);

            world.hitBounds[0] += world.bounds[0];
            world.hitBounds[1] += world.bounds[1];

            world.boldFont.drawCharsAt(g1, world.currentText, 4, 1, world.hitBounds[0],
                                       world.hitBounds[1], 33);
        }
    }

    /**
     * 特殊绘制
     *
     * @param g1 图形
     * @param m  滚动偏移
     */
    public void drawSpecial(ScaledGraphics g1, int m) {
        int mm[] = null;

        // Skips the frame when state[56] is 2, 4 or 6, that is even and between 1 and 7.
        if (state[56] > 0 &&
                state[56] < 8 &&
                (state[56] % 2) < 1) {
            return;
        }

        int i = GameCanvas.fixedToInt(state[14]) - GameCanvas.fixedToInt(m);
        int j = GameCanvas.fixedToInt(state[15]);
        int k = 0;

        switch (getType()) {
            case 8:
                Actor cupidactor = this;
                if (cupidactor.state[65] == 0) {
                    cupidactor.getChild().drawSprites(g1, 7, -1, i, j, 0);
                }
                cupidactor.drawSelf(g1, i, j, 0);
                break;
            case 10:
                Actor highpriestactor = this;

                // The whole part of state[47] modulo 3 picks child frame 0, 1 or 2, which is drawn
                // over the body.
                k = GameCanvas.fixedToInt(highpriestactor.state[47]) % 3;

                highpriestactor.drawSelf(g1, i, j, 0);

                highpriestactor.getChild().drawSprites(g1, k, -1, i, j, 0);

                mm = highpriestactor.getRect();

                int j1 = GameCanvas.scaleThreeQuarters(25);
                int k1 = GameCanvas.scaleThreeQuarters(3);
                int l1 = GameCanvas.scaleThreeQuarters(6);
                int i2 = GameCanvas.scaleThreeQuarters(1);

                // getRect is in world units; subtracting the body's world position and adding its
                // screen position moves it onto the screen.
                mm[0] = (mm[0] - GameCanvas.fixedToInt(highpriestactor.state[14])) + i;

                mm[1] = (mm[1] - GameCanvas.fixedToInt(highpriestactor.state[15])) + j;

                // 血条放在头顶，太靠上时改放到脚下
                int l = centerX(mm) - j1 / 2;
                int k2 = (mm[1] - l1) - k1;

                // A bar that would sit above the scaled 24 line moves below the rectangle, by the
                // same gap.
                if (k2 < GameCanvas.scaleThreeQuarters(24)) {
                    k2 = bottom(mm) + l1;
                }

                // The border of width i2 is drawn only when the scaled 1 is positive.
                if (i2 > 0) {
                    g1.setColor(0);
                    g1.fillRect(l - i2, k2 - i2, j1 + 2 * i2, k1 + 2 * i2);
                }

                g1.setColor(8388608);

                g1.fillRect(l, k2, j1, k1);
                g1.setColor(0xff0000);
                // The filled part is j1 times state[18] divided by the row flag for the type; at
                // half that value, half the bar fills. A row flag of 0 would divide by zero.
                g1.fillRect(l, k2, (j1 * highpriestactor.state[18]) /
                            world.getRowFlag(highpriestactor.getType()), k1);

                break;
            // These types draw nothing here.
            case 9:
            case 11:
            case 12:
            case 14:
            case 16:
                break;
            default:
                // The last drawSelf argument is 4 when state[48] is set.
                k = state[48] != 0 ? 4 : 0;
                drawSelf(g1, i, j, k);
                break;
        }
    }

    /**
     * 生成效果
     */
    public void spawnEffect() {
        int i = -1;

        // A negative state[77] means no effect is pending.
        if (state[77] < 0) {
            return;
        }

        int j = getIndex();

        // With no anchor for state[80] in the current frame, the method returns and leaves
        // state[77] pending for a later call.
        if (getChild().validateArray(Actor.world.bounds, j,
                        state[80]) == null) {
            return;
        }

        // Effect ids 11, 9, 18, 17 and 14 use getFrameX 2, 3, 5, 7 and 9; all others use 1.
        i = Actor.world.getFrameX(1);

        switch (state[77]) {
            default:
                break;

            case 11:
                i = Actor.world.getFrameX(2);
                break;

            case 9:
                i = Actor.world.getFrameX(3);
                break;

            case 18:
                i = Actor.world.getFrameX(5);
                break;

            case 17:
                i = Actor.world.getFrameX(7);
                break;

            case 14:
                i = Actor.world.getFrameX(9);
                break;
        }

        boolean q = false;

        // When state[48] is set, the horizontal anchor offset is negated, except for type 10.
        q = state[48] != 0 &&
                getType() != 10;

        int x = 0;
        int y = 0;

        x = !q ? Actor.world.bounds[0] : -Actor.world.bounds[0];

        y = Actor.world.bounds[1];

        // Offsets become fixed point before the fixed-point position is added.
        x = GameCanvas.intToFixed(x);

        y = GameCanvas.intToFixed(y);
        x += state[14];

        y += state[15];

        // Type 5 passes state[45] and frame 6 in place of state[78] and the frame chosen above.
        if (getType() == 5) {
            Actor.world.addEffect(state[77], x, y,
                                  state[45],
                                  state[79], 0, 0,
                                  Actor.world.getFrameX(6));
        } else {
            Actor.world.addEffect(state[77], x, y,
                                  state[78],
                                  state[79], 0, 0, i);
        }

        // Clearing state[77] makes each pending effect fire once.
        state[77] = -1;
    }

    /**
     * 设置模式
     *
     * @param mode 模式
     */
    private void setMode(int mode) {
        boolean flag = false;
        int i = 0;

        // The mode is stored even for 0 and unknown values, which return without changing the
        // sequence.
        state[27] = mode;
        if (mode == 0) {
            return;
        }

        if (mode == 1) {
            // Each branch picks sequence i and the flip argument; drawWithShadow passes 4 to
            // drawSelf when state[26] is nonzero.
            state[26] = 0;
            i = 0;
            flag = true;
        } else if (mode == 2) {
            state[26] = 0;
            i = 1;
            flag = false;
        } else if (mode == 3) {
            state[26] = 1;
            // Also resets state[28], the walk distance update2 accumulates in mode 3.
            state[28] = 0;
            i = 2;
            flag = true;
        } else if (mode == 4) {
            // state[26] becomes 1 when the body is at or left of world.getBaseX(), else 0.
            state[26] = state[14] <= world
                                                  .getBaseX() ? 1 : 0;

            world.tickCounter();
            i = 3;
            flag = false;
            world.playHint(19);
        } else if (mode == 5) {
            i = 4;

            // The particle for state[24] spawns once; setting it to -1 stops repeats if mode 5 is
            // entered again.
            if (state[24] > -1) {
                if (state[26] != 0) {

                }

                world.spawnParticle(state[14], state[15],
                                    state[24]);

                state[24] = -1;
            }
        } else if (mode == 6) {
            i = 5;
        } else if (mode == 7) {
            state[26] = 0;
            i = 6;
            flag = true;
        } else if (mode == 8) {
            // Modes 8 and 9 pass -1 as the sequence.
            i = -1;
            flag = true;
        } else if (mode == 9) {
            world.spawnRandomBurst(9, state[14],
                                   state[15] - 23, GameCanvas.scaleThreeQuarters(35),
                                   GameCanvas.scaleThreeQuarters(35), 6);

            i = -1;
        } else if (mode == 10) {
            i = 1;
            // Modes 10 to 12 switch slot 1 to sprite 29 before setting sequences 1, 2 and 6.
            setSlot(1, world.sprites[29]);
            flag = true;
        } else if (mode == 11) {
            setSlot(1, world.sprites[29]);
            i = 2;
            flag = true;
        } else if (mode == 12) {
            setSlot(1, world.sprites[29]);
            i = 6;
            flag = true;
        } else {
            return;
        }

        setSequence(i, flag ? 1 : 0, 0, true);
    }

    /**
     * 更新身体
     *
     * @param i 帧值
     */
    public void update2(int i) {
        // position is read right after computeWorldPos; the right edge and position[1] are
        // compared against scroll and 168 in fixed point.
        computeWorldPos();

        // A body finishes when state[14] is 0 or less, its right edge is left of world.scrollX, or
        // position[1] reaches 168; while a boss is active, type 0 bodies outside mode 7 are kept.
        if (state[14] <= 0 ||
                GameCanvas.intToFixed(right(position)) < world.scrollX ||
                GameCanvas.intToFixed(position[1]) >=
                GameCanvas.intToFixed(168)) {
            if (!world.bossActive || state[0] != 0 ||
                    state[27] == 7) {
                finishAction();
            }
        }
        else if (state[20] > 0) {
            // Otherwise a positive state[20] counts down and finishes the body at 0; zero or
            // negative never counts.
            state[20]--;
            if (state[20] <= 0) {
                finishAction();
            }
        }

        // Mode 3 walks right while state[28] grows by the scaled 512 step. Past the scaled 16384
        // it becomes -1 and shrinks while walking left until below the scaled -16384, then resets
        // to 0, so each leg lasts about the scaled 16384 divided by the step.
        if (state[27] == 3) {
            int j = GameCanvas
                    .scaleThreeQuarters(512);

            if (state[28] >= 0) {
                state[26] = 0;
                state[14] += j;
                state[28] += j;

                if (state[28] > GameCanvas
                        .scaleThreeQuarters(16384)) {
                    state[28] = -1;
                }
            } else {
                state[26] = 1;

                state[14] -= j;

                state[28] -= j;

                if (state[28] < GameCanvas
                        .scaleThreeQuarters(-16384)) {
                    state[28] = 0;
                }
            }

            // Touching the world's costValues rectangle switches to mode 4.
            if (intersects(world.costValues, position)) {
                setMode(4);
            }
        } else if (state[27] == 7) {
            // Mode 7 hands the scaled -32768 and state[16] to advanceCursor along with the frame
            // value i.
            int y = state[16];

            advanceCursor(false, state[14], state[15], -1, GameCanvas
                          .identityLeft(GameCanvas
                                        .scaleThreeQuarters(-32768)), GameCanvas.identityLeft(y), i);
        }

        // When advance() returns true the body chains by getKind: -1 finishes it, and 1, 3, 4 and
        // 5, the sequences set by modes 2, 4, 5 and 6, lead to modes 3, 5, 6 and 7.
        if (advance()) {
            switch (getKind()) {
                case -1:
                    finishAction();
                    break;
                case 1:
                    setMode(3);
                    break;
                case 3:
                    setMode(5);
                    break;
                case 4:
                    setMode(6);
                    break;
                case 5:
                    setMode(7);
                    break;
            }
        }
    }
}
