// Stand-in for Fetch2's Request: a url to download into a file. Its id comes from the url and
// file, so it is known before the request is enqueued.
package com.tonyodev.fetch2;

public class Request {

    private final String url;
    private final String file;
    private final int id;
    private String tag;
    private int identifier;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = (url + file).hashCode();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    /** Accepted; the stand-in downloads in the order enqueued. */
    public void setPriority(Priority priority) {
    }

    /** Accepted; the stand-in uses whatever network there is. */
    public void setNetworkType(NetworkType networkType) {
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }
}
