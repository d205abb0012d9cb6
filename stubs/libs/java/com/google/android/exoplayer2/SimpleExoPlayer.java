// Stand-in for ExoPlayer r2's SimpleExoPlayer: a player that renders nothing. prepare reads the
// media through its DataSource on a background thread, then reports READY; the position runs with
// the clock while playing, and ENDED comes at the duration. Listeners are called on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    /**
     * Nominal byte rate that turns the bytes read into a duration: 125000 bytes (1 Mbit) make one
     * second of media. Nothing is decoded, so the real duration is not known.
     */
    public static final long BYTES_PER_SECOND = 125_000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = this::onEndOfMedia;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long playingSinceMs;
    /** Bumped by each prepare and stop, so a load that finishes late is ignored. */
    private int generation;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final MediaSource mediaSource) {
        final int thisGeneration = ++generation;
        durationMs = C.TIME_UNSET;
        positionMs = 0;
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        new Thread(() -> {
            try {
                long bytes = mediaSource.load();
                mainHandler.post(() -> onLoaded(thisGeneration, bytes * 1000 / BYTES_PER_SECOND));
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> onLoadError(thisGeneration, e));
            }
        }, "ExoPlayer:Loader").start();
    }

    private void onLoaded(int loadGeneration, long mediaDurationMs) {
        if (loadGeneration != generation) {
            return;
        }
        durationMs = mediaDurationMs;
        positionMs = Math.min(positionMs, durationMs);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
            listener.onTimelineChanged(new Timeline(1), null);
        }
        setState(positionMs < durationMs ? STATE_READY : STATE_ENDED);
    }

    private void onLoadError(int loadGeneration, Exception e) {
        if (loadGeneration != generation) {
            return;
        }
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
            listener.onPlayerError(new ExoPlaybackException(e));
        }
        setState(STATE_IDLE);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        playingSinceMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        playingSinceMs = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    /** The stand-in has one window, so this seeks to its start. */
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(0);
    }

    public void stop() {
        generation++;
        setState(STATE_IDLE);
    }

    /** Frees the player: a load still running is ignored and no listener is called any more. */
    public void release() {
        generation++;
        positionMs = getCurrentPosition();
        listeners.clear();
        mainHandler.removeCallbacks(endOfMedia);
        state = STATE_IDLE;
    }

    public long getCurrentPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - playingSinceMs);
    }

    /** C.TIME_UNSET until the media has been read. */
    public long getDuration() {
        return durationMs;
    }

    public int getPlaybackState() {
        return state;
    }

    private boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    private void setState(int newState) {
        positionMs = getCurrentPosition();
        playingSinceMs = SystemClock.elapsedRealtime();
        state = newState;
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void scheduleEnd() {
        mainHandler.removeCallbacks(endOfMedia);
        if (isPlaying()) {
            mainHandler.postDelayed(endOfMedia, durationMs - getCurrentPosition());
        }
    }

    private void onEndOfMedia() {
        if (isPlaying() && getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED);
        } else {
            scheduleEnd();
        }
    }
}
