// Stand-in for androidvimeoplayer's VimeoPlayerView: an inflatable view that keeps the player's
// state and position and calls its listeners (no web player, nothing is streamed). While playing,
// the position moves one second a second; a "Fullscreen" button calls the fullscreen listener.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerTextTrackListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerTimeListener;

import java.util.ArrayList;
import java.util.List;

public class VimeoPlayerView extends FrameLayout {

    public final Options defaultOptions = new Options();
    private final List<VimeoPlayerStateListener> stateListeners = new ArrayList<>();
    private final List<VimeoPlayerTimeListener> timeListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Nothing ends while playing, so onEnded is never called and the loop flag has no effect,
     * unlike the library's player, which reports the end of the video.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            currentTimeSeconds += 1;
            for (VimeoPlayerTimeListener listener : timeListeners) {
                listener.onCurrentSecond(currentTimeSeconds);
            }
            handler.postDelayed(this, 1000);
        }
    };
    private final TextView fullscreenButton;
    /**
     * Nothing sets videoId, hashKey or baseUrl here, so their getters give 0 and null, whereas the
     * library's view returns the video it was initialised with.
     */
    private int videoId;
    private String hashKey;
    private String baseUrl;
    private int topicColor = Color.rgb(0, 172, 240);
    private boolean loop;
    private boolean playing;
    private float currentTimeSeconds;

    public VimeoPlayerView(Context context) {
        this(context, null);
    }

    public VimeoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        fullscreenButton = new TextView(context);
        fullscreenButton.setText("Fullscreen");
        fullscreenButton.setTextColor(Color.WHITE);
        fullscreenButton.setBackgroundColor(topicColor);
        fullscreenButton.setPadding(16, 8, 16, 8);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    /** Height follows the width by defaultOptions.aspectRatio when the width is fixed. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && defaultOptions.aspectRatio > 0) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / defaultOptions.aspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void play() {
        if (playing) {
            return;
        }
        playing = true;
        handler.postDelayed(tick, 1000);
        for (VimeoPlayerStateListener listener : stateListeners) {
            listener.onPlaying(currentTimeSeconds);
        }
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(tick);
        for (VimeoPlayerStateListener listener : stateListeners) {
            listener.onPaused(currentTimeSeconds);
        }
    }

    public void seekTo(float seconds) {
        currentTimeSeconds = Math.max(0, seconds);
    }

    /** Stops playing and goes back to the start. */
    public void reset() {
        playing = false;
        handler.removeCallbacks(tick);
        currentTimeSeconds = 0;
    }

    public float getCurrentTimeSeconds() {
        return currentTimeSeconds;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean getLoop() {
        return loop;
    }

    public void setTopicColor(int color) {
        topicColor = color;
        fullscreenButton.setBackgroundColor(color);
    }

    public int getTopicColor() {
        return topicColor;
    }

    public void addStateListener(VimeoPlayerStateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * The listener is dropped and never called, whereas the library's view keeps it and reports
     * text track changes.
     */
    public void addTextTrackListener(VimeoPlayerTextTrackListener listener) {
    }

    public void addTimeListener(VimeoPlayerTimeListener listener) {
        timeListeners.add(listener);
    }

    public void setFullscreenClickListener(OnClickListener listener) {
        fullscreenButton.setOnClickListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        playing = false;
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    /** The player's options; only the aspect ratio is used. */
    public static class Options {
        public float aspectRatio = 16f / 9f;
    }
}
