package unnamed;

public final class Sprite
{

    public Sprite(byte[] spritedata)
    {
        image = CachedImage.loadFromBytes(spritedata, 0, spritedata.length);
    }
    
    /**
     * Draws the source rectangle by clipping to the destination and offsetting the whole image,
     * then restores the previous clip. Anchor 20 is TOP|LEFT.
     */
    public final void drawClipped(ScaledGraphics g, int srcX, int srcY, int width, int height, int x, int y)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 20);
        g.setClip(clipX, clipY, clipW, clipH);
    }
    
    public final CachedImage image;
}
