// Stand-in for ExoPlayer r2's DefaultBandwidthMeter (nothing is measured).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
