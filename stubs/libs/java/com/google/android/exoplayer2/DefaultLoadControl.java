// Stand-in for ExoPlayer r2's DefaultLoadControl (no buffering policy in the stand-in player).
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
