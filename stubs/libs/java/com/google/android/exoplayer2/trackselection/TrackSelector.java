// Stand-in for ExoPlayer r2's TrackSelector: a type the player factory takes; the stand-in ignores it.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelector {
}
