// Stand-in for ExoPlayer r2's DataSource: where the player reads media bytes from.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /**
     * Opens the bytes dataSpec names (from dataSpec.position on) and returns how many can be read,
     * or C.LENGTH_UNSET when that is not known.
     */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; returns the count read, or C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /** The uri opened, or null when not open. */
    Uri getUri();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
