package com.ixtatec.game.metalslug4;

import unnamed.AppMidlet;
import unnamed.GameCanvas;

/**
 * The Class Midlet.
 */
public class M extends AppMidlet {

    public M() {
        // The canvas is built here so the superclass can store it and start it.
        super(new GameCanvas());
    }
}
