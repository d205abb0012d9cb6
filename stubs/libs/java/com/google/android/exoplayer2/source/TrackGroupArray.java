// Stand-in for ExoPlayer r2's TrackGroupArray: a type in the listener's signature only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
