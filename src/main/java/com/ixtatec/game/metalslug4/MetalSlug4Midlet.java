package com.ixtatec.game.metalslug4;

import unnamed.GameCanvas;
import unnamed.GameMidlet;

/**
 * Binds this game to a new GameCanvas, which GameMidlet makes current on the display.
 */
public class MetalSlug4Midlet extends GameMidlet
{
    public MetalSlug4Midlet()
    {
        super(new GameCanvas());
    }
}
