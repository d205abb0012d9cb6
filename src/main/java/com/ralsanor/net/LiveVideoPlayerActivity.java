/*
 * Plays a live stream inside a WebView and keeps the screen on while it is shown. The url extra
 * holds either a URL or an inline HTML snippet. onResume loads the player each time the activity
 * comes to the front, and onPause swaps in an empty URL, so loading follows visibility rather than
 * creation.
 */
package com.ralsanor.net;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class LiveVideoPlayerActivity extends AppCompatActivity {
    private WebView liveVideoView;
    private String url = "";
    MixpanelAPI mixpanelAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track(LiveVideoPlayerActivity.class.getName());
        liveVideoView = findViewById(R.id.liveView);
        url = getIntent().getStringExtra("url");
        findViewById(R.id.backBtn).bringToFront();
        findViewById(R.id.backBtn).setOnClickListener((e) -> {
            onBackPressed();
        });
        findViewById(R.id.overlayView).bringToFront();
        // The empty listener makes the overlay clickable, so it takes taps that would otherwise
        // reach the page beneath.
        findViewById(R.id.overlayView).setOnClickListener((e) -> {

        });
    }

    private void loadPlayer(String url) {

        // Enable JavaScript and media playback settings
        liveVideoView.setWebViewClient(new WebViewClient());
        liveVideoView.getSettings().setJavaScriptEnabled(true);
        liveVideoView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        liveVideoView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Lets the media start without a user tap.
        liveVideoView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Set WebChromeClient to handle video playback
        liveVideoView.setWebChromeClient(new WebChromeClient());
        // Load inline HTML directly, otherwise treat the value as a URL


        if (url.startsWith("<style>")) {
            liveVideoView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        } else {
            liveVideoView.loadUrl(url);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadPlayer(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (liveVideoView != null) {
            liveVideoView.loadUrl("");
        }
    }

}
