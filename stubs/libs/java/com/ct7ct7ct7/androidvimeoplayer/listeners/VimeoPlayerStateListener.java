// Stand-in for androidvimeoplayer's VimeoPlayerStateListener: play, pause and end of the player.
package com.ct7ct7ct7.androidvimeoplayer.listeners;

public interface VimeoPlayerStateListener {
    /** @param timeSeconds the second playing starts from */
    void onPlaying(float timeSeconds);

    /** @param seconds the second paused at */
    void onPaused(float seconds);

    /** @param duration the second the video ended at */
    void onEnded(float duration);
}
