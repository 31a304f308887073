/*
 * Runs the game's MIDlet lifecycle: the first start builds and initializes the canvas, later
 * starts resume its rendering, pausing sets the canvas's static pause flag, and destroying
 * releases canvas resources.
 */
package com.ixtatec.game.metalslug4;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class MainMidlet
extends MIDlet {
    /**
     * Null until the first startApp and again after destroyApp, which lets startApp tell a first
     * start from a resume.
     */
    public static GameCanvas engine;
    public static boolean paused;
    public static Display display;

    public MainMidlet() {
        paused = false;
    }

    public void startApp() {
        if (engine == null) {
            MainMidlet.display = Display.getDisplay(this);
            engine = new GameCanvas(this);
            engine.initialize();
        } else {
            // The first start is rendered from showNotify, once the canvas is on the display.
            engine.resumeRendering();
        }
    }

    public void pauseApp() {
        GameCanvas.paused = true;
    }

    public void destroyApp(boolean bl) {
        if (engine != null) {
            GameCanvas.releaseResources();
            engine = null;
        }
        // Runs even when engine is already null, so repeated destroy calls still report the MIDlet
        // finished.
        this.notifyDestroyed();
    }
}
