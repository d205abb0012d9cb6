// Stand-in for ExoPlayer r2's Timeline: the stand-in player plays one period.
package com.google.android.exoplayer2;

public final class Timeline {

    private final int periodCount;

    Timeline(int periodCount) {
        this.periodCount = periodCount;
    }

    public int getPeriodCount() {
        return periodCount;
    }
}
