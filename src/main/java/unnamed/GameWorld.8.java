package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameWorld extends GameCanvas implements Runnable, PlayerListener, GameEventListener
{
    private volatile int loadState;
    private Object sync;
    
    private int[][] levelGrid;
    private int[] cooldowns;
    private int delayTicks;
    private long[] lastTimes;
    private int[] expiries;
    private byte[][] dataBlocks;
    private boolean[] slotFlags;
    private boolean busy2;
    private long menuTimer;
    private String[] names;
    private boolean animationPending;
    private int[] frameData;
    private StringBuffer digitInput;
    private boolean animationLoops;
    private Vector commandList;
    private int animationId;
    private int frameIndex;
    private int focus;
    private int countdown;
    private int maxDigits;
    private int selectedCommand;

    // Ring buffer of queued values
    private int[] queueBuffer;
    private int queueHead;
    private int queueSize;
    private int queueTotal;

    private int[] dropChances;
    private int stackTop;
    private int coinCount2;
    private boolean firstRun;
    private long elapsedMs;
    private boolean active;

    public GameActor headerFont;
    public int baseIndex;
    public GameActor bodyFont;
    public char[] leftLabel;
    public char[] cancelText;
    public boolean canContinue;
    public int messageMode;
    public int messageIndex;
    public int selectedItem;
    public GameActor activeSprite;
    public int cameraX;
    public int cameraTop;
    public int popupTimer;
    public int popupDuration;
    public boolean frozen;
    public boolean popupShown;
    public boolean animationRunning;
    public boolean popupDismissed;
    public int frameDelay;
    public int remainingCount;
    public int pendingAction;
    public GameActor playerSprite;
    public int bonusTimer;
    public int yOffset;
    public int bonusScore;
    public int contentHeight;
    public int activeStage;
    public int choice;
    public int[] counts;
    public int canvasWidth;
    public int canvasHeight;
    public GameWorld owner;
    
    public GameWorld(boolean flag1, boolean flag2, boolean flag3, boolean flag4)
    {
        this(false, false, false, false, false, false, false, false, false);
        byte[][] chunks = new byte[][] {};
    }

    public final int drawTextLines(Graphics graphics, char[][] lines, int first, int last, GameActor font, int x, int y, int lineGap, int flags) {
        if (last > lines.length) {
            last = lines.length;
        }

        int lineHeight = font.getLineHeight() + lineGap;
        int drawFlags = flags & 0xd;
        int height = (last - first) * lineHeight - lineGap;

        switch (flags & 0x32) {
            case 32:
                y -= height;
                break;
            case 2:
                y -= height / 2;
                break;
        }

        for (int i = first; i < last; i++) {
            font.drawChars(graphics, lines[i], x, y, drawFlags | 0x10);
            y += lineHeight;
        }

        return height;
    }

    public static int drawFittedLines(Graphics graphics, GameActor font, char[][] lines, int lineGap, int x, int y, int flags) {
        int totalHeight = lines.length * (font.getLineHeight() + lineGap);

        if ((flags & 2) != 0) {
            totalHeight /= 2;
            flags = (flags & ~2) | 0x10;
            y -= totalHeight;
        } else if ((flags & 32) != 0) {
            flags = (flags & ~0x20) | 0x10;
            y -= totalHeight;
        }

        for (int i = 0; i < lines.length; i++) {
            font.drawChars(graphics, lines[i], x, y, flags);
            y += font.getLineHeight() + lineGap;
        }

        return y;
    }

    public final void drawScrollBar(Graphics graphics, int x, int y, int width, int height, boolean hasUp, boolean hasDown, int total, int visible, int current) {
        if (hasUp) {
            this.headerFont.drawChars(graphics, this.leftLabel, x, y, 20);
        }

        if (hasDown) {
            this.headerFont.drawChars(graphics, this.cancelText, x, y + height, 36);
        }

        if ((hasUp || hasDown) && current != 0) {
            int margin = this.headerFont.getLineHeight();
            int barHeight = height - margin * 2;
            graphics.setColor(0);
            graphics.fillRect(x, y + margin, width, barHeight);
            graphics.setColor(0xffffff);
            graphics.fillRect(x, y + margin + barHeight * total / current, width, barHeight * (total + visible) / current - barHeight * total / current);
        }
    }

    public final int drawFooterLabels(Graphics graphics, char[] leftText, char[] rightText) {
        int margin = this.bodyFont.getLineHeight();
        int y = this.canvasHeight - margin;
        graphics.setColor(0xffffff);

        if (leftText != null) {
            this.bodyFont.drawChars(graphics, leftText, 1, y, 20);
        }

        if (rightText != null) {
            this.bodyFont.drawChars(graphics, rightText, this.canvasWidth - 1, y, 24);
        }

        return leftText != null || rightText != null ? margin : 0;
    }

    public final int drawRoundedPanel(Graphics graphics, int x, int y, int width, int height) {
        int innerHeight = height - 2;
        int innerWidth = width - 2;

        pushClip(graphics);
        graphics.clipRect(x + 2, y + 2, innerWidth, innerHeight);

        graphics.setColor(8402944);
        graphics.fillRect(x + 2, y + 2, innerWidth, innerHeight);

        popClip(graphics);

        int radius = this.owner.scaleY(10);
        graphics.setColor(9675250);

        for (int i = 0; i < 1; i++) {
            graphics.drawRoundRect(x + i, y + i, width - i, height - i, radius, radius);
        }

        graphics.setColor(11976694);
        graphics.drawRoundRect(x + 1, y + 1, width - 2, height - 2, radius, radius);
        return 2;
    }
    
    public GameWorld(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12)
    {
        this(false, false, false, false, false);
        cameraX = 0;
        cameraTop = 0;
        yOffset = 0;
        contentHeight = 0;
        choice = -1;
        short[][] tables = {readShortTable(0,
                ""),
                readShortTable(5,
                ""),
                readShortTable(10,
                ""),
                readShortTable(5,
                "")};
    }
    
    public final void drawGradientBackground(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        int rsx = canvasWidth;
        int rsy = canvasHeight;
        int s = rsy / 100;
        if (s < 1) {
            s = 1;
        }
        int freq = rsy / 2;
        
        for(int py = 0; py < freq; py += s){
            int iRGB = GameActor.blendColor(8323072, 0, 0, py, freq);
            graphics.setColor(iRGB);
            graphics.fillRect(0, py, rsx, s);
            graphics.fillRect(0, rsy - py - s, rsx, s);
        }
    }

    private void playAnimation(int animationId, boolean animationLoops) {
        if (!frozen) {
            this.animationId = animationId;
            this.animationLoops = animationLoops;
            startAnimation(animationId, animationLoops, false);
        }
    }

    private void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
        if (playerSprite.getAnimation() != 0 && !frozen) {
            startAnimation(animationId, animationLoops, false);
        }
    }

    private final boolean updateAnimation() {
        boolean finished = playerSprite.isAnimationDone();
        if (finished) {
            animationRunning = false;
            frameIndex = -1;
            animationPending = false;
            if (animationLoops && !frozen) {
                startAnimation(animationId, animationLoops, true);
            }
            animationPending = false;
            if (remainingCount <= 0 && playerSprite.getAnimation() == 40) {
                setMode(1);
            }
            pendingAction = -1;
        }
        return finished;
    }

    public final void showPopup(boolean force, int duration) {
        if (!frozen && (force || !popupShown)) {
            this.popupDuration = duration;
            popupTimer = this.popupDuration;
            if (!popupShown) {
                popupShown = true;
                popupDismissed = false;
            }
            playAnimation(2, false);
        }
    }

    public final void setMessage(char[] text, int mode) {
        if (!isTextLocked()) {
            if (text == null || text.length == 0) {
                text = "".toCharArray();
            }
            messageIndex = addSortedText(text, mode);
            this.messageMode = mode;
            if (messageIndex != -1) {
                saveStateA(-1);
            }
            return;
        }
        this.messageMode = mode;
    }

    private void enqueue(int value) {
        if (queueSize == 0) {
            queueBuffer = new int[10];
            queueHead = 0;
            queueTotal = 0;
        }
        int length = queueBuffer.length;
        if (queueSize == length) {
            int[] grown = new int[length + 10];
            int tail = length - queueHead;
            length += 10;
            System.arraycopy(queueBuffer, queueHead, grown, 0, tail);
            System.arraycopy(queueBuffer, 0, grown, tail, queueHead);
            queueBuffer = grown;
            queueHead = 0;
        }
        int slot = (queueHead + queueSize) % length;
        queueBuffer[slot] = value;
        queueSize++;
        queueTotal++;
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == 35) {
            digitInput = new StringBuffer();
        }
        if (digitInput != null) {
            if (digitInput.length() < maxDigits && keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
                digitInput.append((char) keyCode);
                int indexOf = commandList.indexOf(digitInput.toString());
                if (indexOf != -1) {
                    digitInput = null;
                    selectedCommand = indexOf;
                }
            } else {
                digitInput = null;
            }
        }
        System.currentTimeMillis();
        setKeyFlag(keyCode, 1);
    }
    
    public GameWorld()
    {
        this(false, false);
        dropChances = new int[10];
        stackTop = 0;
        coinCount2 = 0;
        firstRun = false;
        elapsedMs = 0L;
        active = true;
        canContinue = false;
        owner = this;
        GameActor.world = this;
        levelGrid = new int[16][10];
        expiries = new int[16];
        lastTimes = new long[16];
        slotFlags = new boolean[16];
        names = new String[16];
        
        for(int i = 0; i < 16; i++)
        {
            StringBuffer buffer = new StringBuffer();
            String str = i < 10 ? "" : "";
            names[i] = buffer.append(str).append(i).toString();
            addCommand(names[i]);
        }

        GameActor.initTextTable();
        GameActor.initTables();
        GameActor.initFlipTable();
    }
    
}
