// Stand-in for ExoPlayer r2's ExoPlaybackException: wraps what failed while reading the media.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
