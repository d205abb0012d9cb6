// Stand-in for Fetch2's Fetch: a real HTTP downloader. Requests run on a pool of at most
// downloadConcurrentLimit threads, each written to its file with HttpURLConnection; listeners,
// observers and enqueue callbacks are called on the main thread. cancel stops a download (the
// partial file is left for the caller).
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tonyodev.fetch2core.FetchObserver;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Reason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public class Fetch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor;
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<FetchObserver<Download>>> observers = new ConcurrentHashMap<>();
    private final Map<Integer, Task> active = new ConcurrentHashMap<>();

    private Fetch(FetchConfiguration configuration) {
        executor = Executors.newFixedThreadPool(Math.max(1, configuration.downloadConcurrentLimit), runnable -> {
            Thread thread = new Thread(runnable, "Fetch");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch attachFetchObserversForDownload(int downloadId, FetchObserver<Download> observer) {
        observers.computeIfAbsent(downloadId, id -> new CopyOnWriteArrayList<>()).add(observer);
        return this;
    }

    /** Fails through func2 with REQUEST_ALREADY_EXIST while a request with the same id is queued or running. */
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        Task task = new Task(request);
        if (active.putIfAbsent(request.getId(), task) != null) {
            mainHandler.post(() -> func2.call(Error.REQUEST_ALREADY_EXIST));
            return this;
        }
        report(task, Reason.DOWNLOAD_ADDED, FetchListener::onAdded);
        report(task, Reason.DOWNLOAD_QUEUED, (listener, download) -> listener.onQueued(download, false));
        mainHandler.post(() -> func.call(request));
        executor.execute(task);
        return this;
    }

    public Fetch cancel(int id) {
        Task task = active.get(id);
        if (task != null) {
            task.cancel();
        }
        return this;
    }

    public Fetch cancelAll() {
        for (Task task : active.values()) {
            task.cancel();
        }
        return this;
    }

    private void report(Task task, Reason reason, BiConsumer<FetchListener, Download> call) {
        Download download = task.snapshot();
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                call.accept(listener, download);
            }
            List<FetchObserver<Download>> downloadObservers = observers.get(download.getId());
            if (downloadObservers != null) {
                for (FetchObserver<Download> observer : downloadObservers) {
                    observer.onChanged(download, reason);
                }
            }
        });
    }

    /** Reports a download's end once, and forgets it and its observers. */
    private void finish(Task task, Reason reason, BiConsumer<FetchListener, Download> call) {
        if (active.remove(task.request.getId(), task)) {
            report(task, reason, call);
            mainHandler.post(() -> observers.remove(task.request.getId()));
        }
    }

    private final class Task implements Runnable {

        final Request request;
        volatile long downloaded;
        volatile long total = -1;
        private boolean started;
        private boolean cancelled;
        private HttpURLConnection connection;

        Task(Request request) {
            this.request = request;
        }

        Download snapshot() {
            return new Download(request, downloaded, total);
        }

        void cancel() {
            boolean notStarted;
            synchronized (this) {
                cancelled = true;
                notStarted = !started;
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (notStarted) {
                finish(this, Reason.DOWNLOAD_CANCELLED, FetchListener::onCancelled);
            }
        }

        private synchronized boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                started = true;
            }
            try {
                HttpURLConnection opened = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                synchronized (this) {
                    connection = opened;
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new HttpStatusException(code);
                }
                total = connection.getContentLengthLong();
                // onStarted gets an empty block list and a block count of 1, because the body is
                // read as one stream; Fetch2 passes the download's actual blocks.
                report(this, Reason.DOWNLOAD_STARTED,
                        (listener, download) -> listener.onStarted(download, Collections.emptyList(), 1));
                download();
                if (isCancelled()) {
                    finish(this, Reason.DOWNLOAD_CANCELLED, FetchListener::onCancelled);
                } else {
                    finish(this, Reason.DOWNLOAD_COMPLETED, FetchListener::onCompleted);
                }
            } catch (Exception e) {
                if (isCancelled()) {
                    finish(this, Reason.DOWNLOAD_CANCELLED, FetchListener::onCancelled);
                } else {
                    // Any status outside 2xx maps to HTTP_ERROR and every other failure maps to
                    // IO_ERROR; Fetch2's Error enum has finer values for these failures.
                    Error error = e instanceof HttpStatusException ? Error.HTTP_ERROR : Error.IO_ERROR;
                    finish(this, Reason.DOWNLOAD_ERROR, (listener, download) -> listener.onError(download, error, e));
                }
            } finally {
                synchronized (this) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }

        /** Writes the body to the file, reporting progress at each new percent (or each second when the size is unknown). */
        private void download() throws IOException {
            File file = new File(request.getFile());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long startedAt = SystemClock.elapsedRealtime();
            long reportedAt = startedAt;
            int reportedProgress = -1;
            OutputStream opened;
            synchronized (this) {
                // A download cancelled before its file exists leaves no file behind.
                if (cancelled) {
                    return;
                }
                // The file is opened from its start, so an existing file is overwritten and a
                // partial download never resumes; Fetch2 continues a partial file with a range
                // request.
                opened = new FileOutputStream(file);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = opened) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while (!isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    long now = SystemClock.elapsedRealtime();
                    int progress = snapshot().getProgress();
                    // Progress is reported at each new whole percent, or each second while the
                    // size is unknown, and no reporting interval from the configuration is read;
                    // Fetch2 reports at its configured interval.
                    if (progress != reportedProgress || (progress < 0 && now - reportedAt >= 1000)) {
                        reportedProgress = progress;
                        reportedAt = now;
                        long bytesPerSecond = downloaded * 1000 / Math.max(1, now - startedAt);
                        long eta = total > 0 && bytesPerSecond > 0 ? (total - downloaded) * 1000 / bytesPerSecond : -1;
                        report(this, Reason.DOWNLOAD_PROGRESS_CHANGED,
                                (listener, download) -> listener.onProgress(download, eta, bytesPerSecond));
                    }
                }
            }
        }
    }

    private static final class HttpStatusException extends IOException {
        HttpStatusException(int code) {
            super("HTTP " + code);
        }
    }
}
