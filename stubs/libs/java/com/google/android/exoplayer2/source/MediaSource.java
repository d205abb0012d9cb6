// Stand-in for ExoPlayer r2's MediaSource: what a player is prepared with.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Stand-in's own member: reads the whole media once and returns its size in bytes. The player
     * calls it on a background thread.
     */
    long load() throws IOException;
}
