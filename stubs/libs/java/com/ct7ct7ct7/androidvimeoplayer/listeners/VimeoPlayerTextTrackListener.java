// Stand-in for androidvimeoplayer's VimeoPlayerTextTrackListener (the stand-in player has no text
// tracks, so it is never called).
package com.ct7ct7ct7.androidvimeoplayer.listeners;

public interface VimeoPlayerTextTrackListener {
    void onTextTrackChanged(String label, String kind, String language);
}
