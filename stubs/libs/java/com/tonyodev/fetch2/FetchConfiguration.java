// Stand-in for Fetch2's FetchConfiguration: how many downloads may run at once.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {

    final int downloadConcurrentLimit;

    private FetchConfiguration(int downloadConcurrentLimit) {
        this.downloadConcurrentLimit = downloadConcurrentLimit;
    }

    public static class Builder {

        private int downloadConcurrentLimit = 1;

        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int downloadConcurrentLimit) {
            this.downloadConcurrentLimit = downloadConcurrentLimit;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(downloadConcurrentLimit);
        }
    }
}
