// Stand-in for ExoPlayer r2's C: the constants the stand-in player and data sources share.
package com.google.android.exoplayer2;

public final class C {

    /** A length (DataSpec.length, DataSource.open's answer) that is not known. */
    public static final long LENGTH_UNSET = -1;
    /** What DataSource.read returns at the end of the data. */
    public static final int RESULT_END_OF_INPUT = -1;
    /** A duration that is not known yet (before the media has been read). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
