/*
 * Device stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is a
 * MIDP Canvas switched to full-screen mode; only what the project uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
