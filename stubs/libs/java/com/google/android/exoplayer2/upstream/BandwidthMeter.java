// Stand-in for ExoPlayer r2's BandwidthMeter: a type the app hands around; nothing is measured.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
