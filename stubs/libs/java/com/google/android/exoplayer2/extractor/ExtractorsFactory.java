// Stand-in for ExoPlayer r2's ExtractorsFactory: a type the media source takes; no container is parsed.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
