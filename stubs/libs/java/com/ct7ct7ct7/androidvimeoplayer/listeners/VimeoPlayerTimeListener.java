// Stand-in for androidvimeoplayer's VimeoPlayerTimeListener: the current second while playing.
package com.ct7ct7ct7.androidvimeoplayer.listeners;

public interface VimeoPlayerTimeListener {
    void onCurrentSecond(float seconds);
}
