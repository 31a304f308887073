/*
 * Runs a full-screen MIDlet game. initialize reads the resource directory, the key bindings and
 * the language list, then shows the canvas. From then on the run loop, on its own thread, advances
 * a screen-state machine about every 100 ms: it loads assets a step at a time, hands menus and
 * gameplay to BoardRenderer, and repaints. Key events from the UI thread are drained each frame
 * into per-action flags that isFlagSet and consumeFlag read. Images and data come from the pack
 * directory or the jar, and settings and progress are kept as one record in the record store
 * through loadRecord and saveRecord.
 */
package unnamed;

import com.ixtatec.game.metalslug4.MainMidlet;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * There is one canvas instance. Its instance methods take the platform callbacks (paint, keys,
 * show and hide, run). Almost all game state sits in static fields, so the static helpers here can
 * reach it without a reference to the canvas.
 */
public final class GameCanvas extends FullCanvas implements CommandListener, Runnable {
    /**
     * Five slots in the same order as soundNames, filled during loading step 2. A slot stays null
     * when its file could not be read, and playSound skips null slots.
     */
    private static final Sound[] sounds = new Sound[5];

    private static Font font;

    /**
     * Each name plus ".ott" is read as a tone sequence in loading step 2. Index 1 is played when
     * gameplay starts; indices 1 and 2 name the same file, so it is loaded twice.
     */
    public static final String[] soundNames = new String[] {
        "musicStage1",
        "sfxItem",
        "sfxItem",
        "sfxP1Death",
        "sfxESurprized"
    };

    /**
     * Twice the number of lines in keys.txt: the byte length of soundTable that findKeyMapping
     * scans.
     */
    private static int tableLength;
    /**
     * Decimal number built from digit-action presses in queueKeyEvent. It is 0 after action 10 and
     * -1 after any other non-digit action. The run loop compares it with fixed values every frame
     * and sets it back to 0 on a match.
     */
    private static int cheatCode;
    public static MIDlet midlet;
    public static Thread thread;
    private static boolean textsLoaded = false;
    /**
     * Screen states used here: 0 start-up loading, 1 and 2 splash screens, 3 menus built by
     * BoardRenderer, 4 stage loading, 5 gameplay, 6 entry into stage loading, 11 and 13 held
     * loading screens, and 12 unloading back to the menu.
     */
    public static int screenState;
    public static Image goImage;
    /**
     * Frames per second in tenths. For example, 10 frames in 1250 ms gives 100000 / 1250 = 80,
     * which paint shows as "8.0".
     */
    private static int fps;
    private static int frameCount;
    /**
     * Current step of start-up loading in screen 0. Step 2 is repeated once per sound before the
     * count moves on.
     */
    private static int loadStep;

    /**
     * Progress-bar geometry, computed once in initialize from the screen size. drawProgress draws
     * the outer rectangle from barX/barY/barWidth/barHeight and the fill inside the inner
     * rectangle.
     */
    private static int barX;
    private static int barWidth;
    private static int barHeight;
    private static int barInnerX;
    private static int barInnerY;
    private static int barInnerWidth;
    private static int barInnerHeight;
    /**
     * Write position in the 16-slot key ring. keyPressed and keyReleased advance it through
     * queueKeyEvent, and the run loop reads up to it.
     */
    public static int keyWriteIndex = 0;
    public static int keyReadIndex = 0;
    /**
     * keyCodes and keyDown share a slot index: the key code and whether the event was a press or a
     * release.
     */
    public static short[] keyCodes = new short[16];
    public static boolean[] keyDown = new boolean[16];
    /**
     * One more than the number of key lines, so every action index from keys.txt has a flag slot.
     */
    private static int flagCount;
    /**
     * Per-action flags. A press sets 3, a release ANDs with 2, and the loop clears any 2 at the
     * start of the next frame. A press and release that both arrive between two frames therefore
     * leave 2, which is still seen as set for one frame.
     */
    private static byte[] keyFlags;
    /**
     * keyPressed and keyReleased queue events only while this is -1. The end of start-up loading
     * sets it back to -1.
     */
    private static int inputLock = -1;
    /**
     * Strings of the current language, indexed by getText. It is null until loadLanguage has run
     * and again after clearTexts.
     */
    private static char[][] texts = null;
    private static int[] textOffsets;
    /**
     * Pairs of bytes from keys.txt: the absolute key code, then the action flag index.
     * findKeyMapping scans it two bytes at a time.
     */
    private static byte[] soundTable;
    /**
     * Cleared on the first loading frame. Until then the loop does not drop a finished
     * currentSound.
     */
    public static boolean introPending = true;
    public static Image splashImage;
    /**
     * Id of the pack whose bytes are in packData, or -1 when none is loaded. Only one pack is held
     * at a time, so asking for a resource of another pack reloads packData.
     */
    private static int loadedPack = -1;
    /**
     * releaseResources frees nothing unless this is set, which exit does before calling it.
     */
    public static boolean exitRequested = false;
    /**
     * resourceNames, resourceLengths, resourceOffsets and packIds are parallel arrays indexed by
     * directory entry. Lengths and offsets are stored as shorts and masked with 0xffff when used,
     * so each can reach 65535.
     */
    private static byte[][] resourceNames = null;
    private static short[] resourceLengths;
    private static short[] resourceOffsets;
    private static byte[] packIds;
    private static int resourceCount;
    private static byte[] packData;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Becomes "pak" once the directory has been parsed. initialize skips the parse when it already
     * holds that value.
     */
    private static String packName;
    /**
     * elapsedTime at the last fps sample, so each sample covers exactly ten frames.
     */
    private static long timeBase;
    public static long lastFrameTime;
    public static int stepCounter;
    /**
     * Loading percentage, 0 to 100. Start-up loading sets 101 when it is done, and paint draws the
     * bar only while the value is at most 100.
     */
    public static int progress;
    /**
     * Step counter of stage loading (screen 4) and of unloading (screen 12). Each frame's work
     * depends on it.
     */
    public static int phase;
    /**
     * In stage loading a phase runs only when this is 0; the next two frames just step it to 1 and
     * 2 and wrap it back to 0. Each phase is therefore three frames apart, which lets the screen
     * repaint and memory be collected between heavy steps.
     */
    public static int subPhase;
    public static int lineHeight;
    private static int soundIndex;
    private static Sound currentSound;
    /**
     * Set on the first pass of the loop. While it is true, any further thread started on this
     * canvas returns from run at once.
     */
    private static boolean running;
    public static BoardRenderer hudState;
    /**
     * Language choice: 1 EN, 2 FR, 3 IT, 4 DE, 5 ES, or -1 when none was chosen. It is saved only
     * when several languages exist.
     */
    public static int savedLanguage = -1;
    public static int savedDifficulty = -1;
    public static int savedLevel = 1;
    public static int level = 1;
    public static int savedSubLevel = 0;
    public static int subLevel = 0;
    public static int maxLevel = 1;
    /**
     * startLevel sets it; startNewGame and retryLevel clear it. advanceToNextStage, reloadLevel,
     * failLevel and nextLevel each pick their branch by it.
     */
    public static boolean continueAvailable;
    public static boolean pendingReset = false;
    public static boolean needRefresh = true;
    public static boolean gameEnded = false;
    public static String appName = "Unknown";
    public static int barY;
    public static boolean soundOn = false;
    /**
     * Value written as savedDifficulty by storeProgress. New games set it from
     * BoardRenderer.levelStarts, and a finished game sets it to -1.
     */
    public static int savedSlot = -1;
    /**
     * The BoardRenderer made in stage-loading phase 2. Non-null means a stage is loaded, which
     * some digit codes check before acting.
     */
    private static BoardRenderer gameState;
    public static int spareCounter;
    public static int spareNumber;
    public static String version = "0.0.0";
    public static int difficulty;
    public static boolean bonusFlag = false;
    /**
     * Index 0 turns on the fps overlay and index 6 the memory overlay in paint. Digit codes in the
     * loop toggle these and others.
     */
    public static boolean[] options = new boolean[13];
    /**
     * Timers in milliseconds. Slots 0 to 4 count down to 0 each frame, slot 5 counts gameplay
     * time, slot 6 counts all loop time, and slot 2 holds the minimum time of the start-up and
     * splash screens.
     */
    public static int[] timers = new int[8];

    /**
     * Time of the last gameplay frame. A gap of more than 1500 ms (3000 ms when spareFlag is set)
     * is treated as a suspension.
     */
    public static long stateStartTime = 0L;
    public static boolean paused;

    /**
     * Sum of measured frame times in ms. advanceState also adds the time since the last frame.
     */
    public static long elapsedTime;
    /**
     * Last frame time in seconds as 20.12 fixed point; 100 ms gives 409, about 0.1.
     */
    public static int frameDelta = 0;
    /**
     * frameDelta times 160, capped at 10.0. A 50 ms frame gives 204 * 160 = 32640, about 7.97, so
     * frameTicks is 7. A 100 ms frame gives 65440, which is capped to 40960 (10.0).
     */
    public static int frameLimit = 0;
    public static int frameTicks = 0;
    /**
     * After one failed save, saveRecord returns false without touching the record store again.
     */
    public static boolean saveFailed = false;
    public static int spareValue;
    public static byte spareFlag = 0;
    public static byte spareByte;
    /**
     * Two characters per language from langs.utf8, stored at index 2 * language.
     */
    public static char[] langChars;
    public static String language;
    /**
     * Language names from langs.utf8. More than one entry switches on language choice and the
     * language byte in the saved record.
     */
    public static char[][] langStrings;
    public static Sprite spriteSheet;

    static {
        // The parsed values and the table built here are not kept.
        parseFixed("0.5");
        parseFixed("0.70");
        String tableData = "[\0G\u008e\u00d6\u011d\u0164\u01ac\u01f2\u0239\u0280\u02c7\u030d\u0353\u0399\u03de\u0424\u0468\u04ad\u04f1\u0535\u0578\u05bb\u05fe\u0640\u0681\u06c2\u0703\u0743\u0782\u07c1\u0800\u083d\u087a\u08b6\u08f2\u092d\u0967\u09a0\u09d9\u0a11\u0a48\u0a7e\u0ab4\u0ae9\u0b1d\u0b50\u0b82\u0bb3\u0be3\u0c13\u0c41\u0c6f\u0c9b\u0cc7\u0cf1\u0d1b\u0d43\u0d6a\u0d91\u0db6\u0ddb\u0dfe\u0e20\u0e41\u0e61\u0e80\u0e9d\u0eba\u0ed5\u0eef\u0f08\u0f20\u0f37\u0f4d\u0f61\u0f74\u0f85\u0f96\u0fa6\u0fb4\u0fc1\u0fcd\u0fd7\u0fe1\u0fe9\u0ff0\u0ff5\u0ffa\u0ffd\u0fff\u1000";
        // The first character gives the entry count, and each following character is copied as one
        // int.
        char tableSize = tableData.charAt(0);
        int[] table = new int[tableSize];
        for (int i = 0; i < tableSize; i++) {
            table[i] = tableData.charAt(i + 1);
        }
    }

    /**
     * Substitutes $n arguments, then splits the text into lines no wider than maxWidth pixels in
     * the current font. Lines break at spaces and newlines, and inside a word at '-', soft hyphen
     * (U+00AD), zero-width space (U+200B) and U+0082. It returns null for null text or a width of
     * zero or less.
     */
    public static String[] wrapText(String text, int maxWidth, String[] args) {
        if (text != null && maxWidth > 0) {
            String formatted = formatText(text, args);
            // The added space makes the last word go through the same flush as every other word.
            char[] chars = (formatted + ' ').toCharArray();
            int charLen = chars.length;
            // Starts with room for 50 lines; the check at the end of each character grows the
            // array before it can overflow.
            String[] lines = new String[50];
            StringBuffer line = new StringBuffer();
            StringBuffer word = new StringBuffer();
            // In-word break points of the current word: the word length at each break, with the
            // character that marked it.
            int[] breakPos = new int[5];
            char[] breakChar = new char[5];
            int lineIndex = 0;      // index in lines array
            int breakCount = 0;     // number of break positions recorded

            for (int pos = 0; pos < charLen; ++pos) {
                char c = chars[pos];
                switch (c) {
                    case '\n':
                    case ' ': {
                        int nextIndex;
                        // The pending word does not fit after the current line, so the line must
                        // end here, possibly after a prefix of the word taken at a break point.
                        if (stringWidth(line.toString() + ' ' + word.toString()) > maxWidth) {
                            if (breakCount > 0) {
                                // try the break points from the last one backwards
                                int k = breakCount - 1;
                                // Break points are tried from the last, so the longest prefix that
                                // still fits wins.
                                while (k >= 0) {
                                    if (stringWidth(line.toString() + ' ' + word.toString().substring(0, breakPos[k])) > maxWidth) {
                                        --k;
                                        continue;
                                    }

                                    switch (breakChar[k]) {
                                        case '-':
                                        case '\u00ad':
                                            // The hyphen case keeps the prefix only if it also
                                            // fits with a '-' after it. A real hyphen is already
                                            // in the prefix, because its position is recorded
                                            // after it is appended; a soft hyphen is never stored
                                            // in the word, so a visible '-' is added here.
                                            if (stringWidth(line.toString() + ' ' + word.toString().substring(0, breakPos[k]) + '-') <= maxWidth) {
                                                line.append(word.toString().substring(0, breakPos[k]));
                                                if (breakChar[k] == '\u00ad') {
                                                    line.append('-');
                                                }

                                                word.delete(0, breakPos[k]);
                                            }
                                            break;
                                        // These marks break without any visible character; they
                                        // are never stored in the word itself.
                                        case '\u0082':
                                        case '\u200b':
                                            line.append(word.toString().substring(0, breakPos[k]));
                                            word.delete(0, breakPos[k]);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                            }

                            lines[lineIndex] = line.toString();
                            nextIndex = lineIndex + 1;
                            // After a space the word starts the next line. If the word alone is
                            // wider than maxWidth it is cut character by character: each full
                            // piece becomes its own line and the rest stays as the word.
                            if (c == ' ') {
                                line.setLength(0);
                                if (stringWidth(word.toString()) > maxWidth) {
                                    // a word wider than the line is split by characters
                                    char[] wordChars = word.toString().toCharArray();
                                    StringBuffer piece = new StringBuffer();

                                    for (int k = 0; k < wordChars.length; ++k) {
                                        if (stringWidth(piece.toString() + wordChars[k]) > maxWidth) {
                                            lines[nextIndex] = piece.toString();
                                            piece.setLength(0);
                                            ++nextIndex;
                                        }

                                        piece.append(wordChars[k]);
                                    }

                                    if (piece.length() > 0) {
                                        word = piece;
                                    }
                                }
                            } else if (c == '\n') {
                                lineIndex = nextIndex;
                                ++nextIndex;
                                lines[lineIndex] = word.toString();
                            }
                        } else if (c != '\n') {
                            nextIndex = lineIndex;
                        } else {
                            line.append(word.toString());
                            nextIndex = lineIndex + 1;
                            lines[lineIndex] = line.toString();
                        }

                        // A space appends the word and one separator to the line; a newline leaves
                        // the line empty for the next one.
                        if (c == ' ') {
                            line.append(word.toString());
                            line.append(' ');
                        } else if (c == '\n') {
                            line.setLength(0);
                        }

                        word.setLength(0);
                        // Break points belong to a single word, so they are reset once the word
                        // has been placed.
                        if (breakCount > 0) {
                            for (int k = 0; k < 5; ++k) {
                                breakPos[k] = 0;
                                breakChar[k] = ' ';
                            }

                            breakCount = 0;
                        }
                        lineIndex = nextIndex;
                        break;
                    }
                    case '-':
                        word.append(c);
                        // A hyphen at the start of the text or right after a space is kept as an
                        // ordinary character, not as a break point.
                        if (pos == 0 || chars[pos - 1] == ' ') {
                            break;
                        }
                        // a hyphen inside a word is also a break point
                    case '\u0082':
                    case '\u00ad':
                    case '\u200b':
                        breakPos[breakCount] = word.length();
                        breakChar[breakCount] = c;
                        ++breakCount;
                        break;
                    // A non-breaking space is turned into a space but goes into the word, so the
                    // line never breaks there.
                    case '\u00a0':
                        c = ' ';
                        // non-breaking space is kept inside the word
                    default:
                        word.append(c);
                        break;
                }

                // A single character can write both lineIndex and the next index, so the array is
                // grown once fewer than two free slots remain.
                if (lineIndex + 2 >= lines.length) {
                    String[] grown = new String[lineIndex + 20];
                    System.arraycopy(lines, 0, grown, 0, lineIndex);
                    lines = grown;
                }
            }

            // Anything after the last break is flushed. A trailing line holding only blanks is
            // dropped from the count.
            line.append(word.toString());
            int lastCount;
            if (line.toString().trim().length() > 0) {
                lines[lineIndex] = line.toString();
                lastCount = lineIndex + 1;
            } else {
                lastCount = lineIndex;
            }

            String[] result = new String[lastCount];
            System.arraycopy(lines, 0, result, 0, lastCount);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Looks the name up in the pack directory first and decodes the image straight from the slice
     * of packData, loading that entry's pack if another one is held. If the name is not in the
     * directory it falls back to the jar resource "/name". It returns null when that also fails.
     */
    public static Image loadImage(String name) {
        byte[] data = null;
        int[] sizes = new int[2];
        int index = findPack(name);
        if (index >= 0) {
            byte packId = packIds[index];
            if (loadedPack != packId) {
                loadPack(packId);
            }
            // Offsets and lengths are kept as signed shorts, so they are masked to read as
            // unsigned.
            sizes[0] = resourceOffsets[index] & 0xffff;
            sizes[1] = resourceLengths[index] & 0xffff;
            data = packData;
        }
        if (data != null) {
            return Image.createImage(data, sizes[0], sizes[1]);
        }
        try {
            return Image.createImage("/" + name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opposite order to loadImage: the jar resource comes first, and the pack directory is only
     * used when the jar has no such file. It returns null when neither has the name.
     */
    public static DataInputStream openStream(String name) {
        // The path starts with '/', so the lookup through String's class resolves from the jar
        // root.
        InputStream input = name.getClass().getResourceAsStream('/' + name);
        if (input == null) {
            if (resourceCount > 0) {
                int index = findPack(name);
                if (index >= 0) {
                    byte packId = packIds[index];
                    if (loadedPack != packId) {
                        loadPack(packId);
                    }
                    int offset = resourceOffsets[index] & 0xffff;
                    int length = resourceLengths[index] & 0xffff;
                    // The stream reads from packData in place rather than from a copy of the
                    // bytes.
                    ByteArrayInputStream byteInput = new ByteArrayInputStream(packData, offset, length);
                    return new DataInputStream(byteInput);
                }
            }
            return null;
        }
        return new DataInputStream(input);
    }

    /**
     * Parses a decimal string into 20.12 fixed point, keeping at most four fraction digits. For
     * "0.5", the fraction is padded to "50000" and cut to "5000"; 5000 << 12 / 10000 = 2048, which
     * is 0.5. For "0.70" the result is 7000 << 12 / 10000 = 2867.
     */
    private static int parseFixed(String text) {
        // A leading '-' is left out of the integer part and applied to the whole result, so "-0.5"
        // gives -2048 rather than 0 + 2048.
        int negative = text.charAt(0) == '-' ? 1 : 0;
        int dot = -1;

        // The scan stops at the first dot or at a NUL character.
        for (int i = 0; i < text.length() && text.charAt(i) != 0 && dot == -1; ++i) {
            if (text.charAt(i) == '.') {
                dot = i;
            }
        }

        if (dot != -1) {
            String intPart = text.substring(negative, dot);
            String decimalPart = text.substring(dot + 1, text.length()) + "0000";
            if (decimalPart.length() > 4) {
                decimalPart = decimalPart.substring(0, 4);
            }

            int whole = Integer.parseInt(intPart);
            int decimal = Integer.parseInt(decimalPart);
            int result = toFixed(whole) + toFixed(decimal) / 10000;
            return negative == 1 ? -result : result;
        } else {
            return toFixed(Integer.parseInt(text));
        }
    }

    /**
     * Clamps percent to 0..100 and draws a black frame, then a fill whose width is percent *
     * barInnerWidth / 100 (33% of 136 px is 44 px). The bottom row is darkest and up to three rows
     * above it get lighter; every remaining row is the brightest colour, so a bar of any height
     * gets a shaded lower edge. offsetY moves the whole bar vertically.
     */
    private static void drawProgress(Graphics graphics, int percent, int offsetY) {
        if (percent > 100) {
            percent = 100;
        }

        if (percent < 0) {
            percent = 0;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.drawRect(barX, barY + offsetY, barWidth, barHeight);
        int fillWidth = percent * barInnerWidth / 100;
        if (fillWidth > 0) {
            int right = fillWidth + barInnerX;
            int top = barInnerY + offsetY;
            int bottomY = top + barInnerHeight;
            int y = bottomY - 1;
            graphics.setColor(153, 34, 0);
            graphics.drawLine(barInnerX, bottomY, right + 1, bottomY);
            if (y > top) {
                graphics.setColor(204, 85, 0);
                graphics.drawLine(barInnerX, y, right + 1, y);
                --y;
            }

            if (y > top) {
                graphics.setColor(238, 119, 0);
                graphics.drawLine(barInnerX, y, right + 1, y);
                --y;
            }

            if (y > top) {
                graphics.setColor(255, 153, 17);
                graphics.drawLine(barInnerX, y, right + 1, y);
                --y;
            }

            while (y >= top) {
                graphics.setColor(255, 204, 0);
                graphics.drawLine(barInnerX, y, right + 1, y);
                --y;
            }
        }
    }

    /**
     * Draws the screen for screenState. Any exception while drawing is ignored, so the fps and
     * memory overlays are still drawn afterwards.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(font);

        try {
            switch (screenState) {
                case 0:
                case 1:
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    if (splashImage != null) {
                        // Centres the splash; anchor 20 is TOP | LEFT.
                        graphics.drawImage(splashImage, screenWidth - splashImage.getWidth() >> 1, screenHeight - splashImage.getHeight() >> 1, 20);
                    }

                    if (screenState == 0) {
                        // Start-up loading ends with progress at 101, which hides the bar.
                        if (progress <= 100) {
                            drawProgress(graphics, progress, 0);
                        }
                    } else if (screenState == 1) {
                        String[] lines = wrapText(getText(1), BoardRenderer.gridWidth, null);
                        // The prompt blinks: it is drawn only during the first half of each
                        // second.
                        if (System.currentTimeMillis() % 1000 < 500) {
                            for (int i = 0; i < lines.length; ++i) {
                                // Wrapped lines are stacked upwards so the last one sits 10 px
                                // above the bottom edge.
                                drawCenteredText(graphics, lines[i], screenHeight - 10 - lineHeight * (lines.length - i));
                            }
                        }
                    }
                    break;
                case 2: {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    if (splashImage != null) {
                        graphics.drawImage(splashImage, screenWidth - splashImage.getWidth() >> 1, screenHeight - splashImage.getHeight() >> 1, 20);
                    }

                    String[] lines = wrapText(getText(1), BoardRenderer.gridWidth, null);
                    if (System.currentTimeMillis() % 1000 < 500) {
                        for (int i = 0; i < lines.length; ++i) {
                            drawCenteredText(graphics, lines[i], screenHeight - 10 - lineHeight * (lines.length - i));
                        }
                    }
                    break;
                }
                case 3:
                    BoardRenderer.paint2(graphics);
                    break;
                case 4:
                case 11:
                case 12:
                // Shared frame for the loading, held and unloading screens: a plain background
                // with three pairs of bands mirrored at top and bottom, 16%, 3% and 2% of the
                // height tall.
                case 13: {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(11281958);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(6094848);
                    int y = 0;
                    int width = (screenHeight * 16) / 100;
                    graphics.fillRect(0, y, screenWidth, width);
                    graphics.fillRect(0, screenHeight - (y + width), screenWidth, width);
                    y += width + 1;
                    width = (screenHeight * 3) / 100;
                    graphics.fillRect(0, y, screenWidth, width);
                    graphics.fillRect(0, screenHeight - (y + width), screenWidth, width);
                    y += width + (screenHeight * 2) / 100;
                    width = (screenHeight * 2) / 100;
                    graphics.fillRect(0, y, screenWidth, width);
                    graphics.fillRect(0, screenHeight - (y + width), screenWidth, width);
                    // y is set so the bar's height is centred on the screen; the title goes one
                    // line above and the message three pixels below the bar.
                    y = screenHeight - barHeight >> 1;
                    drawCenteredText(graphics, getText(0), y - (lineHeight + 1) + 0);
                    y += barHeight + 3;

                    String message;
                    switch (screenState) {
                        case 4: {
                            // The offset moves the bar from barY to the centre: barY + offset +
                            // barHeight / 2 equals screenHeight / 2.
                            drawProgress(graphics, progress, (screenHeight >> 1) - (barY + (barHeight >> 1)));
                            String[] args = new String[] { "" + level };
                            message = formatText(getText(29), args);
                            drawCenteredText(graphics, message, y);
                            break;
                        }
                        case 11:
                        case 13:
                            message = getText(9);
                            drawCenteredText(graphics, message, y);
                            break;
                        case 12:
                            drawProgress(graphics, progress, (screenHeight >> 1) - (barY + (barHeight >> 1)));
                            if (BoardRenderer.drawDelay == 33) {
                                BoardRenderer.drawDelay = 15;
                            }
                            break;
                        default:
                            break;
                    }

                    BoardRenderer.drawLabel(graphics, true);
                    break;
                }
                case 5:
                    BoardRenderer.paint(graphics);
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
        }

        // fps holds tenths, so a value of 80 prints "fps:8.0".
        if (options[0]) {
            drawDebugText(graphics, "fps:" + fps / 10 + "." + fps % 10, 5, 20);
        }

        // Collects garbage first so the free-memory figure excludes dead objects. The current load
        // phase is appended.
        if (options[6]) {
            System.gc();
            drawDebugText(graphics, "" + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory() + "," + phase, 5, 40);
        }
    }

    public static final void goToMenu() {
        BoardRenderer.resetMenu();
        BoardRenderer.setNextStage(3);
    }

    public static void drawCenteredText(Graphics graphics, String text, int y) {
        // drawText uses anchor 17 (TOP | HCENTER), so x is the centre of the text.
        drawText(graphics, text, screenWidth >> 1, y);
    }

    /**
     * Multiplies two 20.12 values in long arithmetic so the product does not overflow before the
     * shift. 0.5 * 0.5 is 2048 * 2048 >> 12 = 1024, which is 0.25.
     */
    public static int fixedMul(int a, int b) {
        return (int) (((long) a * b) >> 12);
    }

    /**
     * Anchor 20 (TOP | LEFT) puts the text's top-left corner at x, y.
     */
    public static void drawTextLeft(Graphics graphics, char[] text, int x, int y) {
        drawCharsColored(graphics, text, x, y, 20);
    }

    public static void drawDebugText(Graphics graphics, String message, int x, int y) {
        char[] text = message.toCharArray();
        drawCharsColored(graphics, text, x, y, 20);
    }

    public static void drawText(Graphics graphics, String text, int x, int y) {
        char[] arr = text.toCharArray();
        drawCharsColored(graphics, arr, x, y, 17);
    }

    /**
     * Builds a new String on each call from the loaded char array of that index.
     */
    public static String getText(int index) {
        return new String(texts[index]);
    }

    /**
     * Clearing textsLoaded makes the next loadLanguage read the file again.
     */
    public static void clearTexts() {
        texts = null;
        textsLoaded = false;
        System.gc();
    }

    public static int getFontHeight() {
        return font.getHeight();
    }

    /**
     * Pads with leading zeros up to width characters, so (7, 3) gives "007". Longer numbers are
     * returned unchanged.
     */
    public static String padNumber(int value, int width) {
        String text = "" + value;
        int len = text.length();

        while (len < width) {
            ++len;
            text = "0" + text;
        }

        return text;
    }

    /**
     * Loads base.png and base.dat by the same lookup rules and registers them with Sprite under
     * id. The data stream is closed even if addSprite throws, and an IOException is ignored.
     * unusedFlag is not read.
     */
    public static void loadSpriteSheet(int id, String baseName, boolean unusedFlag, int dataSize, int frameSize) throws IOException {
        String imageFile = baseName + ".png";
        String dataFile = baseName + ".dat";

        try {
            Image image = loadImage(imageFile);
            DataInputStream dataStream = openStream(dataFile);

            try {
                Sprite.addSprite(id, image, dataStream, dataSize, frameSize);
            } finally {
                dataStream.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Reads "/" + packName + id + ".pak": a 4-byte little-endian size, then that many bytes into
     * packData. loadedPack changes only after the whole body has been read, and any failure is
     * ignored.
     */
    private static void loadPack(int packId) {
        DataInputStream dataInput = null;
        try {
            String packPath = "/" + packName + packId + ".pak";
            dataInput = new DataInputStream(packPath.getClass().getResourceAsStream(packPath));
            byte[] header = new byte[4];
            dataInput.read(header);

            packData = new byte[readInt32(header, 0)];
            dataInput.readFully(packData);
            dataInput.close();
            loadedPack = packId;
        } catch (Throwable e) {
        } finally {
            try {
                dataInput.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The screen size is read once here. The bar layout and all text placement are later computed
     * from it.
     */
    public GameCanvas() {
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * The second argument is ignored.
     */
    public static final Image loadImageSafe(String imageName, String unused) {
        return loadImage(imageName);
    }

    public GameCanvas(MainMidlet gameMidlet) {
        this();
        midlet = gameMidlet;
        running = false;
    }

    public static void resetSettings() {
        soundOn = false;
        difficulty = 1;
        savedDifficulty = -1;
        savedLevel = 1;
        savedSubLevel = 0;
        maxLevel = 1;
        bonusFlag = false;
    }

    /**
     * Clips to the destination rectangle and shifts the image by the source offset. With a
     * top-left anchor, the image point srcX, srcY lands at x, y, and only a width by height region
     * shows.
     */
    public static final void drawImageRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, anchor);
    }

    /**
     * The top of a text line placed two pixels above the bottom edge.
     */
    public static int getBottomTextY() {
        return screenHeight - (lineHeight + 2);
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Also called before state changes, so no tone keeps playing across screens.
     */
    public static final void stopSound() {
        if (null != currentSound) {
            currentSound.stop();
            currentSound = null;
        }
    }

    /**
     * Frees nothing unless exitRequested is set. It drops the images, font and texts, lets
     * BoardRenderer free its images and stage data, and removes sprite ids 24 and 14, which
     * start-up loading registered.
     */
    public static void releaseResources() {
        if (exitRequested) {
            goImage = null;
            font = null;
            clearTexts();

            if (hudState != null) {
                BoardRenderer.releaseImages();
                hudState = null;
            }

            if (gameState != null) {
                BoardRenderer.releaseResources();
                gameState = null;
            }

            if (spriteSheet != null) {
                spriteSheet.release();
                spriteSheet = null;
            }

            Sprite.removeSprite(24);
            Sprite.removeSprite(14);
        }
    }

    /**
     * Called when the loop ends and when gameplay detects a long gap. Clearing thread lets
     * resumeRendering start a new one. The time since the last frame is added to elapsedTime, the
     * tone is stopped and every key flag is cleared. A screen that cannot simply continue is
     * mapped to one that can: stage loading goes to held state 11, unloading to 13, and gameplay
     * to the menu when BoardRenderer.gameState is 0.
     */
    private static void advanceState() {
        thread = null;
        long now = System.currentTimeMillis();
        elapsedTime += now - lastFrameTime;
        lastFrameTime = now;
        stopSound();
        clearKeyFlags();
        switch (screenState) {
            case 3:
                if (BoardRenderer.screenId == 20) {
                    BoardRenderer.setStage(3);
                    screenState = 3;
                }
                break;
            case 4:
                if (phase == 2) {
                    // In phase 2 the new BoardRenderer was being created, so the partly built
                    // instance is dropped.
                    gameState = null;
                }

                screenState = 11;
                break;
            case 5:
                if (BoardRenderer.gameState == 0) {
                    BoardRenderer.setStage(1);
                    screenState = 3;
                }
                break;
            case 12:
                screenState = 13;
                break;
            default:
                break;
        }
    }

    /**
     * The loop sees this flag at the top of its next pass and ends, which then runs advanceState.
     */
    public final void hideNotify() {
        paused = true;
    }

    public final void showNotify() {
        resumeRendering();
    }

    /**
     * Resets lastFrameTime so the time spent hidden is not counted as one long frame, then remaps
     * the screen state much as advanceState does. A loop thread is started only when none is
     * recorded.
     */
    public final void resumeRendering() {
        lastFrameTime = System.currentTimeMillis();
        paused = false;
        switch (screenState) {
            case 3:
                if (BoardRenderer.screenId == 20) {
                    BoardRenderer.setStage(3);
                    screenState = 3;
                }
                break;
            case 4:
                screenState = 11;
                BoardRenderer.drawDelay = 15;
                break;
            case 5:
                if (0 == spareFlag && BoardRenderer.gameState == 0) {
                    BoardRenderer.setStage(1);
                    screenState = 3;
                }
                break;
            default:
                break;
        }

        if (0 == spareFlag) {
            stopSound();
        }

        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }

        repaint();
        // MIDP makes serviceRepaints a no-op while the canvas is not shown; MicroEmulator instead
        // fails when it runs in the first showNotify, so it is only called once shown.
        if (isShown()) {
            serviceRepaints();
        }
    }

    public static void advanceToNextStage() {
        // Each of these four stage-end paths first keeps BoardRenderer.baseTime in subLevel, frees
        // the stage and makes sure texts are loaded, then branches on continueAvailable. Here,
        // without continue, it returns to the menu; with continue it restarts at BoardRenderer
        // stage 10.
        subLevel = BoardRenderer.baseTime;
        BoardRenderer.releaseResources();
        gameState = null;
        loadLanguage();

        if (!continueAvailable) {
            goToMenu();
            return;
        }

        BoardRenderer.setNextStage(10);
        screenState = 3;
        BoardRenderer.beginStage();
    }

    /**
     * Without continue the progress is saved before going to the menu. stepCounter restarts in
     * both cases.
     */
    public static void reloadLevel() {
        subLevel = BoardRenderer.baseTime;
        BoardRenderer.releaseResources();
        gameState = null;
        loadLanguage();

        if (continueAvailable) {
            BoardRenderer.resetMenu();
            BoardRenderer.setNextStage(10);
            BoardRenderer.beginStage();
        } else {
            storeProgress();
            goToMenu();
        }

        stepCounter = 0;
    }

    /**
     * Without continue the game counts as ended, so storeProgress saves -1 as the slot and menu
     * screen 17 follows.
     */
    public static void failLevel() {
        subLevel = BoardRenderer.baseTime;
        BoardRenderer.releaseResources();
        gameState = null;
        loadLanguage();

        if (!continueAvailable) {
            gameEnded = true;
            storeProgress();
            BoardRenderer.resetMenu();
            BoardRenderer.setNextStage(17);
        } else {
            BoardRenderer.setNextStage(10);
            screenState = 3;
            BoardRenderer.beginStage();
        }

        stepCounter = 0;
    }

    /**
     * Without continue, finishing level 5 or later ends the game: maxLevel becomes 5, difficulty 1
     * is raised to 2 with bonusFlag set, progress is saved and menu screen 16 is set. Below level
     * 5 it records the highest level reached, moves to the next level and ends the round. With
     * continue it restarts at BoardRenderer stage 10.
     */
    public static void nextLevel() {
        subLevel = BoardRenderer.baseTime;
        BoardRenderer.releaseResources();
        if (!continueAvailable) {
            if (level >= 5) {
                maxLevel = 5;
                if (difficulty == 1) {
                    bonusFlag = true;
                    difficulty = 2;
                }

                gameState = null;
                loadLanguage();
                gameEnded = true;
                storeProgress();
                BoardRenderer.resetMenu();
                BoardRenderer.setNextStage(16);
                stepCounter = 0;
                return;
            }

            if (level > maxLevel) {
                maxLevel = level;
            }

            level++;
            // needRefresh false makes loading phase 16 call resetMenu2 instead of startStage.
            needRefresh = false;
            BoardRenderer.endRound();
            return;
        }

        gameState = null;
        loadLanguage();
        BoardRenderer.setNextStage(10);
        screenState = 3;
        BoardRenderer.beginStage();
    }

    /**
     * Reads record 1 of the game's record store. Its layout is: a language byte only when
     * isMultiLanguage, sound on, difficulty, saved difficulty (also copied to savedSlot), level,
     * sub-level, maxLevel and bonusFlag. It returns false when the store or record is missing or
     * too short. Fields read before a failure keep their new values.
     */
    private static boolean loadRecord(boolean loadSound) {
        RecordStore recordStore = null;
        boolean success = false;
        byte[] data = null;

        try {
            // false means a missing store is not created, so a first run fails here and leaves
            // data null.
            recordStore = RecordStore.openRecordStore("MetalSlug3", false);
            data = recordStore.getRecord(1);
        } catch (Throwable e) {
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Throwable e) {
                }
            }
        }

        DataInputStream input = null;
        try {
            input = new DataInputStream(new ByteArrayInputStream(data));
            if (isMultiLanguage()) {
                savedLanguage = input.readByte();
            }

            // Even when the sound setting is to be kept, its byte must be read so the following
            // fields stay aligned.
            if (loadSound) {
                soundOn = input.readBoolean();
            } else {
                input.readBoolean();
            }

            difficulty = input.readInt();
            savedSlot = savedDifficulty = input.readInt();
            level = savedLevel = input.readInt();
            subLevel = savedSubLevel = input.readInt();
            maxLevel = input.readInt();
            bonusFlag = input.readBoolean();
            success = true;
        } catch (Throwable e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable e) {
                }
            }
        }

        return success;
    }

    /**
     * Writes the same layout loadRecord reads, and isMultiLanguage decides the language byte on
     * both sides. Record 1 is replaced when the store already has records; otherwise the first
     * record is added. A failure sets saveFailed, so later calls return false at once.
     */
    public static boolean saveRecord() {
        if (!saveFailed) {
            boolean success = false;
            byte[] bytes = null;

            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(byteStream);
                if (isMultiLanguage()) {
                    output.writeByte(savedLanguage);
                }

                output.writeBoolean(soundOn);
                output.writeInt(difficulty);
                output.writeInt(savedDifficulty);
                output.writeInt(savedLevel);
                output.writeInt(savedSubLevel);
                output.writeInt(maxLevel);
                output.writeBoolean(bonusFlag);
                output.flush();

                bytes = byteStream.toByteArray();
                output.close();
            } catch (Throwable e) {
            }

            try {
                RecordStore recordStore = RecordStore.openRecordStore("MetalSlug3", true);
                try {
                    if (recordStore != null) {
                        if (recordStore.getNumRecords() > 0) {
                            recordStore.setRecord(1, bytes, 0, bytes.length);
                        } else {
                            recordStore.addRecord(bytes, 0, bytes.length);
                        }
                    }
                    success = true;
                } catch (Throwable e) {
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }

            if (!success) {
                saveFailed = true;
            }
            return success;
        } else {
            return false;
        }
    }

    /**
     * Does nothing until clearTexts has run. The file name comes from savedLanguage when several
     * languages exist, and is "L" otherwise. The file is opened once only to check that it exists;
     * if it is missing the choice falls back to EN and savedLanguage to 1.
     */
    public static void loadLanguage() {
        if (!textsLoaded) {
            language = "EN";
            String langCode;
            if (isMultiLanguage()) {
                switch (savedLanguage) {
                    case 1:
                        langCode = "EN";
                        break;
                    case 2:
                        langCode = "FR";
                        break;
                    case 3:
                        langCode = "IT";
                        break;
                    case 4:
                        langCode = "DE";
                        break;
                    case 5:
                        langCode = "ES";
                        break;
                    default:
                        langCode = "EN";
                        break;
                }
            } else {
                langCode = "L";
            }

            language = langCode;
            InputStream in = null;

            // fall back to English when the chosen language file is missing
            try {
                in = openStream(language + ".bin");
                if (in == null && isMultiLanguage()) {
                    language = "EN";
                    savedLanguage = 1;
                }
            } catch (Throwable e) {
                if (isMultiLanguage()) {
                    language = "EN";
                    savedLanguage = 1;
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }

            char[][] loadedTexts = null;
            DataInputStream input = null;
            try {
                input = openStream(language + ".bin");
                // Layout: an unsigned count, count shorts that add up to group end offsets in
                // textOffsets[1..count], then the strings. Only the first group, from index 0 to
                // textOffsets[1], is kept. With count 3 and deltas 40, 10, 5 the offsets are 0,
                // 40, 50, 55, and strings 0 to 39 are read.
                int count = input.readUnsignedByte();
                textOffsets = new int[count + 1];
                int offset = 0;

                for (int i = 0; i < count; ++i) {
                    offset += input.readShort();
                    textOffsets[i + 1] = offset;
                }

                int firstIndex = textOffsets[0];
                int endIndex = textOffsets[1];
                int textIndex = 0;
                char[][] result = new char[endIndex - firstIndex][];

                for (int i = 0; i < endIndex; ++i) {
                    // Assigned inside the loop so a read that fails part way still leaves the
                    // strings read so far in texts.
                    loadedTexts = result;
                    String str = input.readUTF();
                    if (str == null) {
                        break;
                    }

                    if (i >= firstIndex) {
                        result[textIndex] = str.toCharArray();
                        ++textIndex;
                    }
                }

                loadedTexts = result;
            } catch (Exception e) {
            } finally {
                try {
                    input.close();
                } catch (Exception ex) {
                }
            }

            texts = loadedTexts;
            textsLoaded = true;
        }
    }

    // Replaces "$n" in the text with args[n].
    public static final String formatText(String text, String[] args) {
        // Only a single digit after '$' is replaced, and only when args has that index. Any other
        // "$" stays as it is. With args {"3"}, "Level $0" becomes "Level 3", and "$5" is left
        // unchanged. Null or empty args return the text itself.
        if (args != null && args.length > 0) {
            int start = 0;
            char[] chars = text.toCharArray();
            int length = chars.length;
            StringBuffer buffer = new StringBuffer();
            boolean afterDollar = false;
            for (int i = 0; i < length; i++) {
                char c = chars[i];
                if (c != '$') {
                    if (afterDollar && c >= '0' && c <= '9' && c - '0' < args.length) {
                        // The copy stops one character before the digit, which leaves out the '$'.
                        buffer.append(chars, start, i - 1 - start);
                        String arg = args[c - '0'];
                        buffer.append(arg.substring(0, arg.length()));
                        start = i + 1;
                        afterDollar = false;
                    }
                    afterDollar = false;
                } else {
                    afterDollar = true;
                }
            }
            buffer.append(chars, start, length - start);
            char[] result = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), result, 0);
            return buffer.toString();
        }
        return text;
    }

    /**
     * Converts to 20.12 fixed point with 12 fraction bits; toFixed(10) is 40960.
     */
    public static int toFixed(int value) {
        return 0 == value ? 0 : value << 12;
    }

    /**
     * An arithmetic shift, so negative values round down: -1 (about -0.0002) gives -1, not 0.
     */
    public static int fromFixed(int value) {
        return value >> 12;
    }

    public static int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /**
     * An estimate of the width of count characters, using 'W' for each.
     */
    public static int charWidthTimes(int count) {
        return count * font.charWidth('W');
    }

    public static void clearKeyFlags() {
        for (int i = 0; i < flagCount; ++i) {
            keyFlags[i] = 0;
        }
    }

    public static void clearKeyFlag(int key) {
        keyFlags[key] = 0;
    }

    /**
     * Stops any tone that is playing and plays the slot once. It is skipped when sound is off, the
     * index is past the array or the slot failed to load.
     */
    public static final void playSound(int index) {
        if (index < sounds.length && soundOn && sounds[index] != null) {
            if (null != currentSound) {
                currentSound.stop();
                currentSound = null;
            }

            currentSound = sounds[index];
            currentSound.play(1);
        }
    }

    /**
     * Copies the current level, sub-level and slot into the saved fields and writes the record.
     * After a finished game the slot is written as -1.
     */
    private static void storeProgress() {
        if (gameEnded) {
            gameEnded = false;
            savedSlot = -1;
        }

        savedLevel = level;
        savedSubLevel = subLevel;
        savedDifficulty = savedSlot;
        saveRecord();
    }

    /**
     * Passes false, so the sound setting stays as it is now. The record's level, sub-level and
     * slot become current.
     */
    public static void restoreProgress() {
        loadRecord(false);
        level = savedLevel;
        subLevel = savedSubLevel;
        savedSlot = savedDifficulty;
    }

    /**
     * A new game starts from level 1 with the slot from the difficulty's entry in
     * BoardRenderer.levelStarts. needRefresh true makes loading phase 16 call startStage.
     */
    public static void startNewGame() {
        continueAvailable = false;
        level = 1;
        subLevel = 0;
        savedSlot = BoardRenderer.levelStarts[difficulty];
        needRefresh = true;
        BoardRenderer.endRound();
    }

    public static void startLevel(byte startLevel) {
        continueAvailable = true;
        level = startLevel;
        subLevel = 0;
        savedSlot = BoardRenderer.levelStarts[difficulty];
        needRefresh = true;
        BoardRenderer.endRound();
    }

    public static void retryLevel() {
        continueAvailable = false;
        needRefresh = true;
        BoardRenderer.endRound();
    }

    /**
     * Starts the game of a MIDlet that built its canvas with GameCanvas(), as MainMidlet.startApp
     * does: the first call takes the MIDlet, its display and this canvas as the engine and
     * initializes, which shows the canvas and so renders it from showNotify; later calls, after a
     * pause, resume rendering.
     */
    public final void start(MIDlet owner) {
        if (midlet == null) {
            midlet = owner;
            MainMidlet.display = Display.getDisplay(owner);
            MainMidlet.engine = this;
            initialize();
        } else {
            resumeRendering();
        }
    }

    /**
     * Ends the MIDlet as MainMidlet.destroyApp does: the game's resources are released and the
     * MIDlet is destroyed. It calls no destroyApp, which may call back here.
     */
    public static void exit(boolean unconditional) {
        // exitRequested is set first because releaseResources frees nothing without it.
        exitRequested = true;
        releaseResources();
        midlet.notifyDestroyed();
    }

    /**
     * The run loop checks MainMidlet.paused after each frame and exits the MIDlet when it is set.
     */
    public static void requestExit() {
        MainMidlet.paused = true;
        paused = true;
    }

    // Key events are queued by the UI thread and processed by the game loop.
    private static synchronized void queueKeyEvent(boolean process, boolean pressed, int keyCode) {
        // Writer side. When the ring is full, the read index moves on and the oldest event is
        // dropped; 16 writes with no reads leave the last 15.
        if (!process) {
            keyDown[keyWriteIndex] = pressed;
            keyCodes[keyWriteIndex++] = (short) keyCode;
            if (keyWriteIndex == 16) {
                keyWriteIndex = 0;
            }

            if (keyWriteIndex == keyReadIndex) {
                ++keyReadIndex;
                if (keyReadIndex == 16) {
                    keyReadIndex = 0;
                }
            }
        } else {
            // Reader side: drains every queued event in order, turning presses and releases into
            // action flags.
            while (keyReadIndex != keyWriteIndex) {
                boolean down = keyDown[keyReadIndex];
                short code = keyCodes[keyReadIndex++];
                if (keyReadIndex == 16) {
                    keyReadIndex = 0;
                }

                if (down) {
                    // Codes are stored as absolute values, so the code is made positive. A key
                    // that is not in the table maps to action 0 twice.
                    byte[] mapping = findKeyMapping(Math.abs(code));
                    keyFlags[mapping[0]] = 3;
                    keyFlags[mapping[1]] = 3;
                    // digit keys (11..20) build up a cheat number, key 10 resets it
                    int index;
                    // Digit actions 11 to 20 stand for 0 to 9. From 0, actions 12 then 13 give 1
                    // and then 12. After a non-digit the number is -1, so it turns negative (-1 *
                    // 10 + 1 = -9) and cannot match until action 10 sets it back to 0.
                    if (mapping[0] == 10 || mapping[1] == 10) {
                        index = 0;
                    } else if (mapping[0] >= 11 && mapping[0] <= 20) {
                        cheatCode *= 10;
                        index = cheatCode + (mapping[0] - 11);
                    } else if (mapping[1] >= 11 && mapping[1] <= 20) {
                        cheatCode *= 10;
                        index = cheatCode + (mapping[1] - 11);
                    } else {
                        index = -1;
                    }

                    cheatCode = index;
                    // When BoardRenderer.matchAndTrigger accepts the action, its flag is cleared
                    // at once, so no other code sees the press.
                    if (BoardRenderer.matchAndTrigger(mapping[0])) {
                        keyFlags[mapping[0]] = 0;
                    }
                    if (BoardRenderer.matchAndTrigger(mapping[1])) {
                        keyFlags[mapping[1]] = 0;
                    }
                    continue;
                }

                byte[] mapping = findKeyMapping(Math.abs(code));
                // A release keeps only bit 2, turning 3 into 2; the loop clears it at the start of
                // the next frame.
                keyFlags[mapping[0]] &= 2;
                keyFlags[mapping[1]] &= 2;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        if (inputLock == -1) {
            queueKeyEvent(false, true, keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (inputLock == -1) {
            queueKeyEvent(false, false, keyCode);
        }
    }

    /**
     * True only when langs.utf8 gave at least two languages.
     */
    public static final boolean isMultiLanguage() {
        return langStrings != null && langStrings.length > 1;
    }

    public static final boolean isFlagSet(int key) {
        return keyFlags[key] != 0;
    }

    /**
     * Read-and-clear, so one press drives at most one action even if the key is still held.
     */
    public static final boolean consumeFlag(int key) {
        boolean result = keyFlags[key] != 0;
        keyFlags[key] = 0;
        return result;
    }

    /**
     * The game loop. Each pass drains the key queue, measures the frame, runs one step of the
     * current screen state, repaints and sleeps so that a pass takes about 100 ms. It leaves when
     * paused is set or the canvas is no longer shown, then calls advanceState.
     */
    public final void run() {
        try {
            if (running) {
                return;
            }

            while (!paused) {
                // Collects garbage on every frame.
                System.gc();

                // flags of keys released since the last frame are cleared
                for (int i = 0; i < flagCount; ++i) {
                    if (keyFlags[i] == 2) {
                        keyFlags[i] = 0;
                    }
                }

                running = true;
                // Once the tone's getState no longer returns 0, the reference is dropped.
                if (!introPending && currentSound != null && currentSound.getState() != 0) {
                    currentSound = null;
                }

                queueKeyEvent(true, false, 0);
                long now = System.currentTimeMillis();
                int frameTime = (int) (now - lastFrameTime);
                // Frame time in milliseconds as 20.12 fixed point; 100 ms is 409600.
                int fixedTime = frameTime << 12;
                elapsedTime += (long) frameTime;
                // 1000.0 in 20.12 fixed point. Dividing by it turns milliseconds into seconds.
                int divisor = 4096000;
                lastFrameTime = now;
                boolean negative = false;

                // fixed-point division of the frame time by 1000
                if (divisor != 4096) {
                    if ((divisor & 0xfff) != 0) {
                        int absTime;
                        if (fixedTime < 0) {
                            absTime = -fixedTime;
                            negative = true;
                        } else {
                            absTime = fixedTime;
                        }

                        if (divisor < 0) {
                            divisor = -divisor;
                            negative = !negative;
                        }

                        int shift = 0;
                        if (absTime > 413695) {
                            shift = 3;
                        }
                        if (absTime > 4100095) {
                            shift = 4;
                        }
                        if (absTime > 8257535) {
                            shift = 6;
                        }
                        if (absTime > 32833535) {
                            shift = 8;
                        }
                        if (absTime > 132120575) {
                            shift = 10;
                        }

                        if (shift > 0) {
                            int round = 1 << shift;
                            divisor += round;
                            absTime += round;
                        }

                        fixedTime = 1;
                        if (divisor >> shift != 0) {
                            fixedTime = (absTime << 12 - shift) / (divisor >> shift);
                        }

                        if (negative) {
                            fixedTime = -fixedTime;
                        }
                    } else {
                        // The divisor's fraction bits are zero, so the division is by the integer
                        // 1000. 100 ms gives 409600 / 1000 = 409, about 0.1 s, and 200 ms gives
                        // 819.
                        fixedTime /= divisor >> 12;
                    }
                }

                frameDelta = fixedTime;
                // 655360 is 160.0 in 20.12, so frameLimit is frameDelta scaled by 160 and then
                // capped at 10.0.
                frameLimit = fixedMul(655360, frameDelta);
                if (frameLimit > toFixed(10)) {
                    frameLimit = toFixed(10);
                }

                frameTicks = frameLimit >> 12;
                ++frameCount;
                if (frameCount == 10) {
                    // Ten frames over the measured interval, in tenths: ten frames in 1000 ms give
                    // 100000 / 1000 = 100, which is 10.0 fps.
                    fps = (int) (100000L / (elapsedTime - timeBase));
                    frameCount = 0;
                    timeBase = elapsedTime;
                }

                // Each matched number resets cheatCode to 0, so the next digits build a fresh
                // number. Numbers 9371 to 9375 pick comboIndex 0 to 4.
                switch (cheatCode) {
                    case 269:
                        options[5] = !options[5];
                        cheatCode = 0;
                        break;
                    case 627:
                        options[8] = !options[8];
                        cheatCode = 0;
                        break;
                    case 767:
                        BoardRenderer.setStage(22);
                        cheatCode = 0;
                        break;
                    case 946:
                        if (gameState != null) {
                            level = 5;
                            BoardRenderer.openPanel();
                        }

                        cheatCode = 0;
                        break;
                    case 2005:
                        options[0] = !options[0];
                        cheatCode = 0;
                        break;
                    case 2557:
                        maxLevel = 5;
                        cheatCode = 0;
                        break;
                    case 3468:
                        options[1] = !options[1];
                        cheatCode = 0;
                        break;
                    case 3585:
                        BoardRenderer.openPanel();
                        cheatCode = 0;
                        break;
                    case 4327:
                        options[6] = !options[6];
                        cheatCode = 0;
                        break;
                    case 5455:
                        if (gameState != null) {
                            BoardRenderer.cameraFollowing = false;
                            options[1] = false;
                            BoardRenderer.tickTimer(BoardRenderer.speedTable[0] + 1);
                        }

                        cheatCode = 0;
                        break;
                    case 6263:
                        cheatCode = 0;
                        break;
                    case 7336:
                        BoardRenderer.startStage();
                        cheatCode = 0;
                        break;
                    case 8365:
                        BoardRenderer.baseTime += 10000;
                        cheatCode = 0;
                        break;
                    case 9283:
                        BoardRenderer.lastKey = -2;
                        BoardRenderer.hoverIndex = -1;
                        cheatCode = 0;
                        break;
                    default:
                        if (cheatCode >= 9371 && cheatCode <= 9375) {
                            BoardRenderer.bonusCounter = BoardRenderer.stageStarts[0];
                            BoardRenderer.comboIndex = 0 + cheatCode - 9371;
                            cheatCode = 0;
                        }
                        break;
                }

                // Only slots 0 to 4 count down, and they stop at 0 rather than going negative.
                for (int i = 0; i < 5; ++i) {
                    if (timers[i] > 0) {
                        timers[i] -= frameTime;
                        if (timers[i] < 0) {
                            timers[i] = 0;
                        }
                    }
                }

                if (screenState == 5 && BoardRenderer.gameState == 0) {
                    timers[5] += frameTime;
                }

                timers[6] += frameTime;
                // Per-frame BoardRenderer state is cleared before the screen step. A pending reset
                // forces the menu screen hudB and sets bossDefeated for this frame.
                BoardRenderer.clearSlots();
                BoardRenderer.bossDefeated = false;
                if (pendingReset) {
                    BoardRenderer.resetMenu();
                    BoardRenderer.bossDefeated = true;
                    pendingReset = false;
                    screenState = 3;
                    BoardRenderer.screenId = BoardRenderer.hudB;
                }

                // Cleared every frame; the loading screens set drawDelay again below.
                BoardRenderer.drawDelay = -1;
                BoardRenderer.bottomCursor = -1;
                switch (screenState) {
                    case 0: {
                        introPending = false;
                        // The first splash is loaded once and must stay up for at least 2000 ms.
                        if (splashImage == null) {
                            splashImage = loadImageSafe("iplay.png", (String) null);
                            timers[2] = 2000;
                        }

                        boolean loadDone = false;
                        loading: {
                            // Step 0 sets progress 0, step 1 loads images and sprites (33), step 2
                            // loads one sound per frame (+6 each), steps 3 and 4 set 66 and 100,
                            // and step 5 marks loading done at 101.
                            switch (loadStep) {
                                case 0:
                                    progress = 0;
                                    break;
                                case 1:
                                    try {
                                        goImage = loadImage("go.png");
                                        loadSpriteSheet(24, "hudfont", false, 0, 0);
                                        loadSpriteSheet(14, "items", false, 30, 34);
                                        spriteSheet = new Sprite(24);
                                    } catch (Throwable e) {
                                    }
                                    progress = 33;
                                    break;
                                case 2: {
                                    ByteArrayOutputStream byteStream = null;
                                    String soundFile = soundNames[soundIndex] + ".ott";
                                    DataInputStream soundInput = null;
                                    byte[] bytes = null;

                                    try {
                                        soundInput = openStream(soundFile);
                                        byteStream = new ByteArrayOutputStream();
                                        int value;
                                        while ((value = soundInput.read()) >= 0) {
                                            byteStream.write(value);
                                        }

                                        bytes = byteStream.toByteArray();
                                    } catch (Throwable e) {
                                        bytes = null;
                                    } finally {
                                        try {
                                            soundInput.close();
                                        } catch (Exception e) {
                                        }
                                        try {
                                            byteStream.close();
                                        } catch (Exception e) {
                                        }
                                    }

                                    if (bytes != null) {
                                        sounds[soundIndex] = new Sound(bytes, Sound.FORMAT_TONE);
                                    }

                                    // stay on this step until every sound is loaded
                                    if (++soundIndex < 5) {
                                        progress += 6;
                                        break loading;
                                    }
                                    break;
                                }
                                case 3:
                                    progress = 66;
                                    break;
                                case 4:
                                    progress = 100;
                                    break;
                                case 5:
                                    loadDone = true;
                                    progress = 101;
                                    break;
                                default:
                                    break;
                            }

                            // Any step past 4 counts as done, so steps past 5 also finish loading.
                            if (loadStep > 4) {
                                loadDone = true;
                            }

                            ++loadStep;
                        }

                        // Moves on only when loading is done and the 2000 ms splash time has run
                        // out.
                        if (loadDone && timers[2] == 0) {
                            splashImage = null;
                            BoardRenderer.resetMenu();
                            BoardRenderer.setStage(19);
                            int nextScreen = 19;
                            // No readable record means a first run. With several languages and
                            // none chosen, menu screen 2 asks for a language and EN is the
                            // default. If the first save fails, screen 22 is shown instead.
                            if (!loadRecord(true)) {
                                if (isMultiLanguage()) {
                                    if (savedLanguage != -1) {
                                        nextScreen = 19;
                                        timers[0] = 10999;
                                    } else {
                                        nextScreen = 2;
                                        savedLanguage = 1;
                                    }
                                }

                                if (!saveRecord()) {
                                    nextScreen = 22;
                                }
                            } else if (isMultiLanguage()) {
                                // The texts were loaded before the record, in the language
                                // that it has just restored.
                                clearTexts();
                                loadLanguage();
                            }

                            // Key input is accepted again from here on.
                            inputLock = -1;
                            BoardRenderer.screenId = nextScreen;
                            screenState = 3;
                        }

                        // Forces the paint now, so the bar is visible before the next blocking
                        // load step.
                        repaint();
                        serviceRepaints();
                        break;
                    }
                    case 1:
                        // Waits until the splash timer has expired or action 16 has been pressed.
                        if (timers[2] != 0 && !consumeFlag(16)) {
                            break;
                        }

                        splashImage = null;
                        splashImage = loadImageSafe("splash.png", (String) null);
                        // The second splash stays up for at most 10 s.
                        timers[2] = 10000;
                        screenState = 2;
                        break;
                    case 2:
                        if (timers[2] != 0 && !consumeFlag(16)) {
                            break;
                        }

                        timers[2] = 0;
                        splashImage = null;
                        BoardRenderer.resetMenu();
                        screenState = 3;
                        BoardRenderer.setNextStage(3);
                        break;
                    case 3:
                        BoardRenderer.buildScreen();
                        break;
                    case 4:
                        BoardRenderer.drawDelay = 15;
                        // Action 6 holds loading in state 11. The phases run in order: free the
                        // old stage, save the record, create the BoardRenderer, run
                        // BoardRenderer.loadStage for phases 3 to 15, and start in phase 16. Phase
                        // 16 jumps to 99, and the ++ below makes it 100, where gameplay begins.
                        if (!consumeFlag(6)) {
                            if (subPhase == 0) {
                                ++subPhase;
                                switch (phase) {
                                    case 0:
                                        if (gameState != null) {
                                            BoardRenderer.releaseResources();
                                        }

                                        progress = 0;
                                        break;
                                    case 1:
                                        stepCounter = 0;
                                        gameState = null;
                                        saveRecord();
                                        break;
                                    case 2:
                                        System.gc();
                                        gameState = new BoardRenderer();
                                        progress += 6;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                        BoardRenderer.loadStage();
                                        break;
                                    case 16:
                                        System.currentTimeMillis();
                                        // needRefresh is false only after nextLevel moved to the
                                        // next level, so resetMenu2 is used there instead of
                                        // startStage.
                                        if (!needRefresh) {
                                            BoardRenderer.resetMenu2();
                                        } else {
                                            BoardRenderer.startStage();
                                        }

                                        progress = 100;
                                        phase = 99;
                                        break;
                                    case 100:
                                        progress = 100;
                                        // Gameplay starts. stateStartTime is set so the first
                                        // gameplay frame does not look like a suspension.
                                        screenState = 5;
                                        stateStartTime = System.currentTimeMillis();
                                        if (soundOn) {
                                            playSound(1);
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                ++phase;
                            } else {
                                // Spacing frames between phases, with a collection in each one.
                                ++subPhase;
                                subPhase %= 3;
                                System.gc();
                            }

                            repaint();
                            serviceRepaints();
                            break;
                        }

                        screenState = 11;
                        break;
                    case 5:
                        // a long gap between frames means the game was suspended
                        if (spareFlag == 0 && 1500 < System.currentTimeMillis() - stateStartTime
                                || 3000 < System.currentTimeMillis() - stateStartTime) {
                            // advanceState and resumeRendering start a new thread, but that thread
                            // returns at once because running is still true, so this loop keeps
                            // running.
                            MainMidlet.display.setCurrent(this);
                            advanceState();
                            resumeRendering();
                        }

                        stateStartTime = System.currentTimeMillis();
                        BoardRenderer.update();
                        break;
                    case 6:
                        stopSound();
                        // Entering stage loading saves progress first when there is no continue,
                        // then starts from phase 0.
                        if (!continueAvailable) {
                            storeProgress();
                        }

                        screenState = 4;
                        progress = 0;
                        phase = 0;
                        subPhase = 0;
                        break;
                    case 11:
                        BoardRenderer.drawDelay = 33;
                        // Held state: action 6 resumes loading at the start of the current phase's
                        // three-frame cycle.
                        if (consumeFlag(6)) {
                            screenState = 4;
                            subPhase = 0;
                        }
                        break;
                    case 12:
                        BoardRenderer.drawDelay = 15;
                        // Unloading back to the menu. It frees the stage (20), saves (40), reloads
                        // texts (60), shows 100, then in phase 4 switches to menu screen 3. Action
                        // 6 holds it in state 13.
                        if (!consumeFlag(6)) {
                            switch (phase) {
                                case 0:
                                    BoardRenderer.releaseResources();
                                    System.gc();
                                    progress = 20;
                                    break;
                                case 1:
                                    gameState = null;
                                    System.gc();
                                    saveRecord();
                                    progress = 40;
                                    break;
                                case 2:
                                    loadLanguage();
                                    progress = 60;
                                    break;
                                case 3:
                                    progress = 100;
                                    break;
                                case 4:
                                    BoardRenderer.setNextStage(3);
                                    screenState = 3;
                                    stepCounter = 0;
                                    break;
                                default:
                                    break;
                            }

                            repaint();
                            serviceRepaints();
                            ++phase;
                            break;
                        }

                        screenState = 13;
                        break;
                    case 13:
                        BoardRenderer.drawDelay = 33;
                        if (consumeFlag(6)) {
                            screenState = 12;
                        }
                        break;
                    default:
                        break;
                }

                repaint();
                serviceRepaints();
                ++stepCounter;
                // Set by requestExit: the MIDlet is destroyed after the current frame.
                if (MainMidlet.paused) {
                    exitRequested = true;
                    exit(true);
                    return;
                }

                // Sleeps out the rest of a 100 ms frame but at least 5 ms. 30 ms of work sleeps 70
                // ms; 97 ms of work sleeps 5 ms, because 3 ms is below the minimum.
                int workTime = (int) (System.currentTimeMillis() - now);
                if (100 - workTime <= 5) {
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Thread.sleep(100 - workTime);
                    } catch (Exception e) {
                    }
                }

                // A canvas that is no longer shown pauses the loop, which then ends through
                // advanceState.
                if (!isShown()) {
                    paused = true;
                }
            }

            // Cleared only on a normal exit, so a later resumeRendering can start a working loop.
            running = false;
            advanceState();
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
    }

    /**
     * Scans the code/action pairs and returns the actions of the first two pairs whose code
     * matches. Unused slots stay 0. With pairs (5,3), (5,7) and (6,1), code 5 gives {3, 7}, and
     * code 9 gives {0, 0}.
     */
    private static byte[] findKeyMapping(int keyCode) {
        byte[] result = new byte[2];
        result[0] = 0;
        result[1] = 0;
        int count = 0;
        int i = 0;

        while (i < tableLength) {
            if (keyCode == soundTable[i]) {
                result[count++] = soundTable[i + 1];
                if (count == 2) {
                    break;
                }
            }

            i += 2;
        }

        return result;
    }

    /**
     * During gameplay the text gets a black shadow one pixel down and right and is drawn in white.
     * Elsewhere it is drawn once, in a fixed colour with no shadow.
     */
    private static void drawCharsColored(Graphics graphics, char[] text, int x, int y, int anchor) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(font);
        int color = 14733328;
        if (screenState == 5) {
            graphics.setColor(0);
            graphics.drawChars(text, 0, text.length, x + 1, y + 1, anchor);
            color = 16777215;
        }

        graphics.setColor(color);
        graphics.drawChars(text, 0, text.length, x, y, anchor);
    }

    /**
     * Cuts each character to a byte and compares it with every directory name, first by length and
     * then byte by byte. It returns the first index that matches, or -1 when there is no match or
     * no directory.
     */
    private static int findPack(String name) {
        byte[] nameBytes = new byte[name.length()];

        for (int i = 0; i < nameBytes.length; ++i) {
            nameBytes[i] = (byte) name.charAt(i);
        }

        for (int i = 0; i < resourceCount; ++i) {
            if (nameBytes.length == resourceNames[i].length) {
                boolean found = true;

                for (int j = 0; j < nameBytes.length && found; ++j) {
                    if (nameBytes[j] != resourceNames[i][j]) {
                        found = false;
                    }
                }

                if (found) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Runs once from start. It reads the MIDlet properties, parses the pack directory and
     * keys.txt, lays out the progress bar, picks the font, reads the language list and shows the
     * canvas, which begins start-up loading in state 0.
     */
    public final void initialize() {
        savedLanguage = -1;
        String property;
        if (null != (property = midlet.getAppProperty("MIDlet-Version"))) {
            version = property.trim();
        }

        if (null != (property = midlet.getAppProperty("MIDlet-Vendor"))) {
            property.trim();
        }

        if (null != (property = midlet.getAppProperty("MIDlet-Name"))) {
            appName = property.trim();
        }

        difficulty = 1;

        // Directory layout after the 4-byte size header: the entry count; count offsets of
        // NUL-terminated names within the body; count lengths; count bytes that are skipped,
        // padded to a multiple of four; then count 8-byte pairs of pack id and offset. With 5
        // entries, (5 + 3) & ~3 is 8, so 5 bytes plus 3 padding bytes are skipped.
        if (!"pak".equals(packName)) {
            String packPath = "/" + "pak" + ".dir";
            DataInputStream dataInput = null;

            try {
                dataInput = new DataInputStream("pak".getClass().getResourceAsStream(packPath));
                byte[] header = new byte[4];
                dataInput.read(header);
                byte[] directoryData = new byte[readInt32(header, 0)];
                dataInput.readFully(directoryData);
                dataInput.close();
                resourceCount = readInt32(directoryData, 0);
                resourceNames = new byte[resourceCount][];
                resourceLengths = new short[resourceCount];
                resourceOffsets = new short[resourceCount];
                packIds = new byte[resourceCount];
                int position = 4;

                for (int i = 0; i < resourceCount; ++i) {
                    int nameOffset = readInt32(directoryData, position);
                    position += 4;
                    int length = 0;

                    for (int j = nameOffset; directoryData[j] != 0; ++j) {
                        ++length;
                    }

                    resourceNames[i] = new byte[length];

                    for (int j = 0; j < length; ++j) {
                        resourceNames[i][j] = directoryData[nameOffset + j];
                    }
                }

                for (int i = 0; i < resourceCount; ++i) {
                    resourceLengths[i] = (short) readInt32(directoryData, position);
                    position += 4;
                }

                // one byte per entry is skipped, then aligned to four bytes
                for (int i = 0; i < resourceCount; ++i) {
                    ++position;
                }

                int entry = position + ((resourceCount + 3 & ~3) - resourceCount);

                for (int i = 0; i < resourceCount; ++i) {
                    packIds[i] = (byte) readInt32(directoryData, entry);
                    resourceOffsets[i] = (short) readInt32(directoryData, entry + 4);
                    entry += 8;
                }

                packName = "pak";
            } catch (Throwable e) {
            } finally {
                try {
                    dataInput.close();
                } catch (Exception e) {
                }
            }

            // Forces the first lookup to load its pack, since packData does not match a known id
            // yet.
            loadedPack = -1;
        }

        String[] keys = null;
        StringBuffer lineBuffer = new StringBuffer();

        try {
            DataInputStream keysStream = null;

            try {
                keysStream = openStream("keys.txt");
                int keyCount = 0;
                int totalKeys = -1;

                // first line holds the number of key lines that follow
                while (keyCount != totalKeys) {
                    boolean lineDone = false;
                    lineBuffer.setLength(0);

                    while (!lineDone) {
                        int value = keysStream.read();
                        switch (value) {
                            case -1:
                            case 10:
                                lineDone = true;
                                break;
                            case 13:
                                break;
                            default:
                                lineBuffer.append((char) (value & 255));
                                break;
                        }
                    }

                    if (totalKeys == -1) {
                        totalKeys = Integer.parseInt(lineBuffer.toString().trim());
                        keys = new String[totalKeys];
                    } else {
                        keys[keyCount++] = lineBuffer.toString();
                    }
                }
            } finally {
                if (keysStream != null) {
                    keysStream.close();
                }
            }
        } catch (IOException e) {
        }

        // One flag per key line plus one spare, and two table bytes per line. Blank lines are
        // skipped but still counted in the table size, so their pairs stay 0.
        flagCount = keys.length + 1;
        keyFlags = new byte[flagCount];
        tableLength = keys.length << 1;
        int keySlotCount = 0;
        soundTable = new byte[tableLength];

        for (int k = 0; k < keys.length; ++k) {
            String keyLine = keys[k];
            if (keyLine.length() > 0) {
                // 61 is '='. Each line is "code=action"; the code is stored as its absolute value
                // to match findKeyMapping's lookup.
                int separator = keyLine.indexOf(61);
                String keyCodeText = keyLine.substring(0, separator).trim();
                String actionText = keyLine.substring(separator + 1).trim();
                soundTable[keySlotCount] = (byte) Math.abs(Byte.parseByte(keyCodeText));
                soundTable[keySlotCount + 1] = Byte.parseByte(actionText);
                keySlotCount += 2;
            }
        }

        System.gc();
        loadStep = 0;
        fps = 0;
        stepCounter = 0;
        elapsedTime = 0L;
        lastFrameTime = System.currentTimeMillis();
        spareValue = 0;
        spareCounter = 0;
        // On a 176x208 screen the bar is 140x8 at 17,187. The inner width 137 leaves an odd margin
        // of 3, so it drops to 136 and barInnerX is 17 + 2 = 19. The inner height is 4 with an
        // even margin, so barInnerY is 187 + 2 = 189. Even margins keep the fill centred.
        barWidth = (screenWidth * 80) / 100;
        barHeight = (screenHeight * 4) / 100;
        if (barHeight < 5) {
            barHeight = 5;
        }

        barX = (screenWidth * 10) / 100;
        barY = (screenHeight * 90) / 100;
        barInnerWidth = (screenWidth * 78) / 100;
        if (barInnerWidth > barWidth - 2) {
            barInnerWidth = barWidth - 4;
        } else if ((barWidth - barInnerWidth) % 2 != 0) {
            --barInnerWidth;
        }

        barInnerX = barX + (barWidth - barInnerWidth >> 1);
        barInnerHeight = (screenHeight * 2) / 100;
        if (barInnerHeight < 4) {
            barInnerHeight = 4;
        }

        if (barInnerHeight > barHeight - 2) {
            barInnerHeight = barHeight - 4;
        } else if ((barHeight - barInnerHeight) % 2 != 0) {
            --barInnerHeight;
        }

        barInnerY = barY + (barHeight - barInnerHeight >> 1);
        progress = 0;
        // Proportional face, plain style, small size. Line height follows from this font.
        font = Font.getFont(64, 0, 8);
        lineHeight = font.getHeight();

        try {
            DataInputStream textsStream = null;

            try {
                textsStream = openStream("langs.utf8");
                // The count is the number of strings. Each language is a pair: its name, and a
                // string whose first two characters go into langChars. A count of 10 gives five
                // languages.
                int textCount = textsStream.readShort();
                langStrings = new char[textCount / 2][];
                langChars = new char[textCount];

                for (int i = 0; i < langStrings.length; ++i) {
                    langStrings[i] = textsStream.readUTF().toCharArray();
                    System.arraycopy(textsStream.readUTF().toCharArray(), 0, langChars, i * 2, 2);
                }
            } finally {
                try {
                    textsStream.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        hudState = new BoardRenderer((byte) 2);
        pendingReset = false;
        screenState = 0;
        // Showing the canvas brings showNotify, which starts the loop thread in state 0.
        MainMidlet.display.setCurrent(this);
    }

    // Reads a little-endian 32-bit integer.
    private static int readInt32(byte[] data, int offset) {
        // Java bytes are signed, so 256 is added to negatives to get 0..255; a byte of -1 becomes
        // 255. Bytes 16, 0, 0, 0 give 16.
        int b0 = data[offset];
        int b1 = data[offset + 1];
        int b2 = data[offset + 2];
        int b3 = data[offset + 3];
        if (b0 < 0) {
            b0 += 256;
        }

        if (b1 < 0) {
            b1 += 256;
        }

        if (b2 < 0) {
            b2 += 256;
        }

        if (b3 < 0) {
            b3 += 256;
        }

        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }
}
