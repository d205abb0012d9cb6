// Stand-in for ExoPlayer r2's DefaultHttpDataSourceFactory: makes DataSources that read over HTTP
// with HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource(userAgent);
    }

    private static final class HttpDataSource implements DataSource {

        private final String userAgent;
        private HttpURLConnection connection;
        private InputStream in;
        private Uri uri;

        HttpDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position > 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                close();
                // Any status outside 2xx becomes a plain IOException here, while ExoPlayer's
                // DefaultHttpDataSource throws its InvalidResponseCodeException, which carries the
                // response code.
                throw new IOException("HTTP " + code + " for " + dataSpec.uri);
            }
            in = connection.getInputStream();
            long length = connection.getContentLengthLong();
            if (code == HttpURLConnection.HTTP_OK && dataSpec.position > 0) {
                // The server sent the whole file: skip to the position asked for.
                long skipped = in.skip(dataSpec.position);
                if (length != C.LENGTH_UNSET) {
                    length -= skipped;
                }
            }
            return length < 0 ? C.LENGTH_UNSET : length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            int read = in.read(buffer, offset, readLength);
            return read < 0 ? C.RESULT_END_OF_INPUT : read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                in = null;
                uri = null;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }
}
