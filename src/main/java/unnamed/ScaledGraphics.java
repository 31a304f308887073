/*
 * Wraps a Graphics so callers draw in logical pixels half the device's size: positions, sizes and
 * arcs are doubled on the way in, and clip values are halved on the way out. It pairs with
 * CachedImage, whose images are stored at twice their logical size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScaledGraphics
{
    public ScaledGraphics(Graphics graphics)
    {
        this.graphics = graphics;
    }
    
    /**
     * Integer division drops an odd device pixel: a clip x of 5 reads back as 2.
     */
    public final int getClipX() { return graphics.getClipX() / 2; }
    public final int getClipY() { return graphics.getClipY() / 2; }
    public final int getClipWidth() { return graphics.getClipWidth() / 2; }
    public final int getClipHeight() { return graphics.getClipHeight() / 2; }
    public final int getColor() { return graphics.getColor(); }
    public final void setColor(int color) { graphics.setColor(color); }
    public final void translate(int x, int y) { graphics.translate(x * 2, y * 2); }
    public final void drawImage(CachedImage image, int x, int y, int anchor) { graphics.drawImage(image.image, x * 2, y * 2, anchor); }
    public final void drawRoundRect(int x, int y, int width, int height, int arcwidth, int archeight) { graphics.drawRoundRect(x * 2, y * 2, width * 2, height * 2, arcwidth * 2, archeight * 2); }
    public final void fillRoundRect(int x, int y, int width, int height, int arcwidth, int archeight) { graphics.fillRoundRect(x * 2, y * 2, width * 2, height * 2, arcwidth * 2, archeight * 2); }
    public final void clipRect(int x, int y, int width, int height) { graphics.clipRect(x * 2, y * 2, width * 2, height * 2); }
    public final void fillRect(int x, int y, int width, int height) { graphics.fillRect(x * 2, y * 2, width * 2, height * 2); }
    public final void setClip(int x, int y, int width, int height) { graphics.setClip(x * 2, y * 2, width * 2, height * 2); }
    
    /**
     * Each line is drawn four times, offset by one device pixel right and down, giving a two-pixel
     * stroke that matches one logical pixel.
     */
    public final void drawThickLine(int x0, int y0, int x1, int y1)
    {
        graphics.drawLine(x0 * 2, y0 * 2, x1 * 2, y1 * 2);
        graphics.drawLine(x0 * 2 + 1, y0 * 2, x1 * 2 + 1, y1 * 2);
        graphics.drawLine(x0 * 2, y0 * 2 + 1, x1 * 2, y1 * 2 + 1);
        graphics.drawLine(x0 * 2 + 1, y0 * 2 + 1, x1 * 2 + 1, y1 * 2 + 1);
    }

    static
    {
        int pattern[] = {
            0, 6, 3, 5, 2, 7, 1, 4, 1, 4, 
            2, 7, 3, 5, 0, 6
        };
    }
    
    public Graphics graphics;

    /**
     * Outlines a box w + 1 by h + 1 logical pixels. For x = 0, y = 0, w = 3, h = 2, rows 0 and 2
     * span columns 0 to 3, and columns 0 and 3 fill row 1.
     */
    public final void drawFrame(int x, int y, int w, int h)
    {
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y + 1, 1, h - 1);
        fillRect(x + w, y + 1, 1, h - 1);
    }
}
