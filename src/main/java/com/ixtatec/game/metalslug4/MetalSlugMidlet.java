/*
 * Launches the game by installing a new GameScreen on the first startApp only, then starts its
 * thread through the base class on every call.
 */
package com.ixtatec.game.metalslug4;

import unnamed.BaseMidlet;
import unnamed.GameScreen;

public class MetalSlugMidlet extends BaseMidlet {

    public void showGameScreen() {
        showScreen(new GameScreen());
    }

    public void startApp() {
        if (!started) {
            showGameScreen();
            started = true;
        }
        super.startApp();
    }
}
