package com.ixtatec.game.metalslug4;

import unnamed.GameCanvas;
import unnamed.GameMidlet;

/**
 * Binds this game to a new GameCanvas, which GameMidlet starts (and so makes current) in startApp.
 */
public class MetalSlug4Midlet extends GameMidlet
{
    public MetalSlug4Midlet()
    {
        super(new GameCanvas());
    }
}
