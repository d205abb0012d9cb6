// Stand-in for ExoPlayer r2's LoadControl: a type the player factory takes; the stand-in ignores it.
package com.google.android.exoplayer2;

public interface LoadControl {
}
