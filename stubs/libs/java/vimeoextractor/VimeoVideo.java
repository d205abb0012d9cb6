// Stand-in for vimeoextractor's VimeoVideo: the stream urls of a video by quality ("720p" ...).
package vimeoextractor;

import java.util.Map;

public class VimeoVideo {

    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
