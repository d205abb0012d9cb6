// Stand-in for Fetch2's Error: why a download or an enqueue failed.
package com.tonyodev.fetch2;

public enum Error {
    /** A download with the same request id is already queued or running. */
    REQUEST_ALREADY_EXIST,
    /** The server answered with a status other than 2xx. */
    HTTP_ERROR,
    /** The connection or the file failed. */
    IO_ERROR
}
