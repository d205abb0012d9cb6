// Stand-in for Fetch2's FetchObserver: told of each change of one download, on the main thread.
package com.tonyodev.fetch2core;

public interface FetchObserver<T> {
    void onChanged(T data, Reason reason);
}
