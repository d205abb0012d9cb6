// Stand-in for ExoPlayer r2's DefaultTrackSelector (the stand-in player has nothing to select).
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector implements TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
