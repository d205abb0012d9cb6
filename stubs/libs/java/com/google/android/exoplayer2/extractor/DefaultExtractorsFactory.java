// Stand-in for ExoPlayer r2's DefaultExtractorsFactory (the stand-in player parses no container).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
