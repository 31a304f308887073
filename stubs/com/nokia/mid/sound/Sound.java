/*
 * Device stand-in for the Nokia UI API's Sound, which no package registry serves. The emulator
 * has no tone player for this format, so a clip is silent: it only keeps the clip's data and its
 * playing state, which the game polls.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private final byte[] data;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loops) {
        state = data.length > 0 && loops >= 0 ? SOUND_PLAYING : SOUND_STOPPED;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
