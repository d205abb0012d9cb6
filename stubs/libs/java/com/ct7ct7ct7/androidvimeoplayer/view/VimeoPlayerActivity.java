// Stand-in for androidvimeoplayer's VimeoPlayerActivity: a full-screen VimeoPlayerView that goes on
// playing from the inline player's second. Declared in the app's manifest.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class VimeoPlayerActivity extends Activity {

    private static final String EXTRA_ORIENTATION = "EXTRA_ORIENTATION";
    private static final String EXTRA_START_AT = "EXTRA_START_AT";
    private static final String EXTRA_TOPIC_COLOR = "EXTRA_TOPIC_COLOR";
    private static final String EXTRA_LOOP = "EXTRA_LOOP";
    private static final String EXTRA_ASPECT_RATIO = "EXTRA_ASPECT_RATIO";

    public static Intent createIntent(Context context, String orientation, VimeoPlayerView vimeoPlayerView) {
        return new Intent(context, VimeoPlayerActivity.class)
                .putExtra(EXTRA_ORIENTATION, orientation)
                .putExtra(EXTRA_START_AT, vimeoPlayerView.getCurrentTimeSeconds())
                .putExtra(EXTRA_TOPIC_COLOR, vimeoPlayerView.getTopicColor())
                .putExtra(EXTRA_LOOP, vimeoPlayerView.getLoop())
                .putExtra(EXTRA_ASPECT_RATIO, vimeoPlayerView.defaultOptions.aspectRatio);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("REQUEST_ORIENTATION_LANDSCAPE".equals(getIntent().getStringExtra(EXTRA_ORIENTATION))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("REQUEST_ORIENTATION_PORTRAIT".equals(getIntent().getStringExtra(EXTRA_ORIENTATION))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        VimeoPlayerView playerView = new VimeoPlayerView(this);
        playerView.defaultOptions.aspectRatio = getIntent().getFloatExtra(EXTRA_ASPECT_RATIO, 16f / 9f);
        playerView.setTopicColor(getIntent().getIntExtra(EXTRA_TOPIC_COLOR, playerView.getTopicColor()));
        playerView.setLoop(getIntent().getBooleanExtra(EXTRA_LOOP, false));
        playerView.seekTo(getIntent().getFloatExtra(EXTRA_START_AT, 0f));
        // Closing sets no result, so a caller learns nothing of the second reached here.
        playerView.setFullscreenClickListener(v -> finish());
        setContentView(playerView);
        playerView.play();
    }
}
