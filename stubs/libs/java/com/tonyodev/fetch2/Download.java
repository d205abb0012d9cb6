// Stand-in for Fetch2's Download: a snapshot of one download's request and progress.
package com.tonyodev.fetch2;

public class Download {

    private final Request request;
    private final long downloaded;
    private final long total;

    Download(Request request, long downloaded, long total) {
        this.request = request;
        this.downloaded = downloaded;
        this.total = total;
    }

    public int getId() {
        return request.getId();
    }

    public Request getRequest() {
        return request;
    }

    public int getIdentifier() {
        return request.getIdentifier();
    }

    public String getTag() {
        return request.getTag();
    }

    /** Bytes written so far. */
    public long getDownloaded() {
        return downloaded;
    }

    /** Percent done (0-100), or -1 while the size is not known. */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
