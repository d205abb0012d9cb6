// Stand-in for ExoPlayer r2's DataSpec: which bytes of which media a DataSource opens.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;
    /** Offset of the first byte to read. */
    public final long position;
    /** Number of bytes to read from position, or C.LENGTH_UNSET for all that follows. */
    public final long length;

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
