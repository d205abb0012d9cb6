/*
 * Plays a lesson video full screen with ExoPlayer and overlays start, middle and end ads on it. It
 * plays an encrypted downloaded copy when one is recorded and on disk, and otherwise streams the
 * URL from the launching intent. onCreate reads the intent extras, then calls buildOfflinePlayer,
 * which either builds the decrypting player itself or hands the URL to bindURLTOExoPlayer. Unless
 * the view is a quiz or the type is "no_ads", a runnable reposted every second on the main-thread
 * handler calls checkExoplayerAds, which asks checkHasAd for an ad at the start, middle or end
 * mark and pauses the lesson when one is shown. showAdsModel shows video ads in an AdsViewFragment
 * that resumes playback when it completes, and image ads in an overlay closed by a countdown; the
 * back key hands the playback position back as the activity result.
 */
package com.ralsanor.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.Fragments.AdsViewFragment;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.Utils.encryption.EncryptedFileDataSourceFactory;
import com.ralsanor.Utils.encryption.EncryptionHelper;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VimeoFullScreenActivity extends AppCompatActivity {

    /**
     * Result-intent keys, and the orientation values that onCreate compares EXTRA_ORIENTATION
     * with: PORTRAIT and LANDSCAPE lock the screen, while AUTO leaves it free and makes
     * onConfigurationChanged reset the Vimeo view.
     */
    public static final String RESULT_STATE_VIDEO_ID = "RESULT_STATE_VIDEO_ID";
    public static final String RESULT_STATE_PLAYER_STATE = "RESULT_STATE_PLAYER_STATE";
    public static final String RESULT_STATE_VIDEO_PLAY_AT = "RESULT_STATE_VIDEO_PLAY_AT";
    public static final String REQUEST_ORIENTATION_PORTRAIT = "REQUEST_ORIENTATION_PORTRAIT";
    public static final String REQUEST_ORIENTATION_LANDSCAPE = "REQUEST_ORIENTATION_LANDSCAPE";
    public static final String REQUEST_ORIENTATION_AUTO = "REQUEST_ORIENTATION_AUTO";
    /**
     * Extra keys that carry the embedded player's state into this screen; createIntent writes all
     * of them except EXTRA_END_AT, which onCreate reads with a default of Float.MAX_VALUE.
     */
    private static final String EXTRA_ORIENTATION = "EXTRA_ORIENTATION";
    private static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";
    private static final String EXTRA_HASH_KEY = "EXTRA_HASH_KEY";
    private static final String EXTRA_BASE_URL = "EXTRA_BASE_URL";
    private static final String EXTRA_START_AT = "EXTRA_START_AT";
    private static final String EXTRA_END_AT = "EXTRA_END_AT";
    private static final String EXTRA_TOPIC_COLOR = "EXTRA_TOPIC_COLOR";
    private static final String EXTRA_LOOP = "EXTRA_LOOP";
    private static final String EXTRA_ASPECT_RATIO = "EXTRA_ASPECT_RATIO";
    private SimpleExoPlayerView mSimpleExoPlayerView;
    private VimeoPlayerView vimeoPlayerView;
    private int videoId;
    private String hashKey;
    private String baseUrl;
    private float startAt;
    private float endAt;
    private int topicColor;
    private boolean loop;
    private String orientation;
    private float aspectRatio;
    String videoUrl;
    private Handler handler;
    /**
     * Ad state flags: isAdsPlaying is true only while a video ad fragment is open and blocks the
     * start-ad check; start_ad_done and isMiddleAdsPlayed stop the start and middle ads from
     * showing twice, and isMiddleAdsPlayed is cleared again when the lesson ends.
     */
    private Boolean isAdsPlaying = false;
    private Boolean start_ad_done = false;
    private CountDownTimer imageWaitingTimer;
    private RelativeLayout imageAdView;
    private TextView leftduration;
    private int totalVideoDuration = 0;
    private Boolean isMiddleAdsPlayed = false;
    MixpanelAPI mixpanelAPI;
    String courseID;
    String lessionId;
    Boolean isQuizVideoView = false;
    Boolean dontPlayAds = false;
    /**
     * Start position in milliseconds from the "seek" extra; only the streaming path applies it.
     */
    private long seekTime = 0;
    private JSONObject currentadsDetails;
    Boolean seeking = true;

    /**
     * Copies the embedded view's id, hash, base URL, current time in seconds, color, loop flag and
     * aspect ratio into extras. With a null view only the orientation is set, and onCreate falls
     * back to its defaults (id 0, start 0, 16:9). The lesson extras "url", "courseID",
     * "lessionID", "seek", "quiz" and "type" are read in onCreate but are not set here.
     */
    public static Intent createIntent(
            final Context context,
            final String orientation,
            final VimeoPlayerView playerView
    ) {
        final Intent intent = new Intent(context, VimeoFullScreenActivity.class);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        if (playerView == null) {
            return intent;
        }
        intent.putExtra(EXTRA_VIDEO_ID, playerView.getVideoId());
        intent.putExtra(EXTRA_HASH_KEY, playerView.getHashKey());
        intent.putExtra(EXTRA_BASE_URL, playerView.getBaseUrl());
        intent.putExtra(EXTRA_START_AT, playerView.getCurrentTimeSeconds());
        intent.putExtra(EXTRA_TOPIC_COLOR, playerView.getTopicColor());
        intent.putExtra(EXTRA_LOOP, playerView.getLoop());
        intent.putExtra(EXTRA_ASPECT_RATIO, playerView.defaultOptions.aspectRatio);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track(VimeoFullScreenActivity.class.getName());
        isQuizVideoView = getIntent().getBooleanExtra("quiz", false);
        orientation = getIntent().getStringExtra(EXTRA_ORIENTATION);
        // A null or AUTO orientation leaves rotation to the system.
        if (REQUEST_ORIENTATION_PORTRAIT.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (REQUEST_ORIENTATION_LANDSCAPE.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_vimeo_full__player);
        // Bound to the main looper, so the ad runnable runs on the UI thread and the
        // removeCallbacks calls act on the same queue.
        handler = new Handler(Looper.getMainLooper());
        mSimpleExoPlayerView = findViewById(R.id.simpleexoplayerview);
        imageAdView = findViewById(R.id.imageAdView);
        imageAdView.setVisibility(View.GONE);
        leftduration = findViewById(R.id.leftduration);
        leftduration.setVisibility(View.GONE);
        vimeoPlayerView = findViewById(R.id.vimeoPlayerView);
        videoId = getIntent().getIntExtra(EXTRA_VIDEO_ID, 0);
        hashKey = getIntent().getStringExtra(EXTRA_HASH_KEY);
        baseUrl = getIntent().getStringExtra(EXTRA_BASE_URL);
        startAt = getIntent().getFloatExtra(EXTRA_START_AT, 0f);
        endAt = getIntent().getFloatExtra(EXTRA_END_AT, Float.MAX_VALUE);
        topicColor = getIntent().getIntExtra(EXTRA_TOPIC_COLOR, Color.rgb(0, 172, 240));
        loop = getIntent().getBooleanExtra(EXTRA_LOOP, false);
        aspectRatio = getIntent().getFloatExtra(EXTRA_ASPECT_RATIO, 16f / 9f);
        // The Vimeo view gets the passed aspect ratio and topic color, and its looping is switched
        // off.
        vimeoPlayerView.defaultOptions.aspectRatio = aspectRatio;
        vimeoPlayerView.setLoop(false);
        vimeoPlayerView.setTopicColor(topicColor);
        Log.d("videoId ", String.valueOf(videoId));
        videoUrl = getIntent().getStringExtra("url");
        courseID = getIntent().getStringExtra("courseID");
        lessionId = getIntent().getStringExtra("lessionID");
        seekTime = getIntent().getLongExtra("seek", 0l);
        Log.d("seekTime ?? ", String.valueOf(seekTime));
        // Type "no_ads" turns off ad polling on both the offline and the streaming path.
        if ("no_ads".equals(getIntent().getStringExtra("type"))) {
            dontPlayAds = true;
        }
        // Runs last because it reads courseID, lessionId, videoUrl, seekTime and the ad flags set
        // above.
        buildOfflinePlayer();
    }

    /**
     * Prefers a downloaded lesson. A database row for courseID/lessionId selects the encrypted
     * local file; no row, or a row whose file is gone, falls back to streaming videoUrl.
     */
    private void buildOfflinePlayer() {
        // Called from onCreate on the main thread, so runOnUiThread runs the body at once; the
        // database read and the player setup both happen on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DBHelper dbHelper = new DBHelper(VimeoFullScreenActivity.this);
                // A null map means no download is recorded for this course and lesson, which sends
                // the lesson to the streaming branch below.
                Map<String, Object> data = dbHelper.getLessionData(VimeoFullScreenActivity.this, courseID, lessionId);
                if (data != null) {
                    Log.d("buildOfflinePlayer", "available");
                    String fileName = (String) data.get("fileName");
                    String key = (String) data.get("key");
                    // The stored key string becomes a SecretKey. Its cipher, the same key
                    // re-wrapped as an AES SecretKeySpec, and the helper's shared IV are handed to
                    // the data source that the player reads the file through.
                    SecretKey secretKey = EncryptionHelper.getInstance().convertStringToKey(key);
                    Cipher decryptCipher = null;
                    try {
                        decryptCipher = EncryptionHelper.getInstance().getCipher(secretKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    File lession_file = new File(DownloadHelper.getRootDirPath(VimeoFullScreenActivity.this), fileName);
                    // With a row but no file on disk, the lesson streams from videoUrl when there is
                    // one; with none no player is built.
                    if (!lession_file.exists()) {
                        if (!TextUtils.isEmpty(videoUrl)) {
                            bindURLTOExoPlayer(videoUrl);
                        }
                        return;
                    }
                    // One bandwidth meter serves both the adaptive track selector and the
                    // encrypted data source.
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory =
                            new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
                    TrackSelector trackSelector =
                            new DefaultTrackSelector(videoTrackSelectionFactory);
                    LoadControl loadControl = new DefaultLoadControl();
                    // The player is held only in this local; afterwards it is reached through
                    // mSimpleExoPlayerView.getPlayer(), which the ad checks, onPause, onDestroy
                    // and onBackPressed all use.
                    SimpleExoPlayer mExoPlayer = ExoPlayerFactory.newSimpleInstance(VimeoFullScreenActivity.this, trackSelector, loadControl);
                    mSimpleExoPlayerView.setPlayer(mExoPlayer);
                    SecretKeySpec secKey = new SecretKeySpec(secretKey.getEncoded(), "AES");
                    DataSource.Factory dataSourceFactory = new EncryptedFileDataSourceFactory(decryptCipher, secKey, EncryptionHelper.getInstance().ivParameterSpec, bandwidthMeter);

                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                    try {
                        Uri uri = Uri.fromFile(lession_file);
                        // The two null arguments are the event handler and listener, so load
                        // errors are not reported to this class.
                        MediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory,
                                extractorsFactory, null, null);
                        mExoPlayer.prepare(videoSource);
                        mExoPlayer.setPlayWhenReady(true);

                        // As when streaming, quiz views and type "no_ads" poll no ads; otherwise polling
                        // needs a connection. No listeners are added and seekTime is not applied.
                        if (!isQuizVideoView && !dontPlayAds && AppHelper.getInstance().isNetworkAvailable(VimeoFullScreenActivity.this)) {
                            handler.postDelayed(runnable, 1000);
                        }
                        mSimpleExoPlayerView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.e("Build offline", "" + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                } else {
                    Log.d("buildOfflinePlayer", "not available");
                    // No download recorded: stream from the URL extra.
                    bindURLTOExoPlayer(videoUrl);
                }
            }
        });
    }

    /**
     * Reposts itself every 1000 ms, so checkExoplayerAds runs about once a second. Showing a
     * middle ad, reaching the end of the lesson, or onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            Log.d("runnable", "Watch Ads");
            mSimpleExoPlayerView.getPlayer().getCurrentPosition();
            checkExoplayerAds();
            handler.postDelayed(runnable, 1000);
        }
    };

    private void checkExoplayerAds() {
        Log.d("checkExoplayerAds", "Watch Ads");
        if (mSimpleExoPlayerView != null && mSimpleExoPlayerView.getPlayer() != null) {
            // The positions are int milliseconds. getDuration returns C.TIME_UNSET while the
            // length is unknown, so middlePositoin is meaningless until the guard below accepts
            // the duration.
            int currentRunningPosition = (int) mSimpleExoPlayerView.getPlayer().getCurrentPosition();
            int middlePositoin = (int) mSimpleExoPlayerView.getPlayer().getDuration() / 2;
            Log.d("checkExoplayerAds", "currentRunningPosition " + currentRunningPosition);
            Log.d("checkExoplayerAds", "middlePositoin " + middlePositoin);
            Boolean is_player_ended = mSimpleExoPlayerView.getPlayer().getPlaybackState() == ExoPlayer.STATE_ENDED;
            // Positions are in milliseconds; the middle mark is half the duration, so a 600000 ms
            // video gets its middle ad check at 300000 ms. There is no mark while the duration is
            // unknown (the stream still buffering). The ended check keeps a middle ad from firing
            // on the final frame.
            if (mSimpleExoPlayerView.getPlayer().getDuration() != C.TIME_UNSET && currentRunningPosition >= middlePositoin && !isMiddleAdsPlayed && !is_player_ended) {
                Boolean is_ad_shown = checkHasAd("middle", 0f);
                if (is_ad_shown) {
                    // Polling stops, and the lesson is put back on the mark and paused; for a
                    // video ad, AdsViewFragment's onPlayComplete starts it again.
                    handler.removeCallbacks(runnable);
                    isMiddleAdsPlayed = true;
                    mSimpleExoPlayerView.getPlayer().seekTo(middlePositoin);
                    mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
                }
            } else if (mSimpleExoPlayerView.getPlayer().getPlaybackState() == ExoPlayer.STATE_ENDED) {
                updateExoPlayerEndAds();
            } else if (!isAdsPlaying && !start_ad_done && currentRunningPosition <= 1000 && mSimpleExoPlayerView.getPlayer().getPlaybackState() == ExoPlayer.STATE_READY) {
                Log.d("Exo", "show first add");
                Boolean is_ad_shown = checkHasAd("start", 0f);
                if (is_ad_shown) {
                    // Parking at 1000 ms and pausing holds the lesson just past the start window
                    // while the ad is up. The start ad shows once, an image one too.
                    start_ad_done = true;
                    mSimpleExoPlayerView.getPlayer().seekTo(1000);
                    mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
                }
            }
        } else {
            Log.d("checkExoplayerAds", "Players throws null");
        }
    }

    /**
     * Rewinds to the start of the default window, pauses, clears the middle flag and stops polling
     * before looking for an end ad. The return value of checkHasAd is ignored; when a video end ad
     * completes, onPlayComplete sets playWhenReady and the lesson plays again from the beginning.
     */
    private void updateExoPlayerEndAds() {
        mSimpleExoPlayerView.getPlayer().seekToDefaultPosition(0);
        mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
        isMiddleAdsPlayed = false;
        handler.removeCallbacks(runnable);
        checkHasAd("end", 0f);
    }

    /**
     * The progress dialog goes up first and is hidden by the player listener on STATE_READY.
     * Posting the build to the main looper defers it until the current message, such as onCreate,
     * has finished.
     */
    private void bindURLTOExoPlayer(final String url) {
        Prograssbar.showCustomProgress(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d("VideoURL => ", url);
                try {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    // Create a default TrackSelector
                    AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory =
                            new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
                    TrackSelector trackSelector =
                            new DefaultTrackSelector(videoTrackSelectionFactory);
                    LoadControl loadControl = new DefaultLoadControl();
                    SimpleExoPlayer mExoPlayer = ExoPlayerFactory.newSimpleInstance(VimeoFullScreenActivity.this, trackSelector, loadControl);
                    Uri uri = Uri.parse(url);
                    // Progressive HTTP stream read through the default extractors, using the
                    // user-agent string "exoplayer_video".
                    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                    mSimpleExoPlayerView.setPlayer(mExoPlayer);
                    mExoPlayer.prepare(videoSource);
                    mSimpleExoPlayerView.setVisibility(View.VISIBLE);
                    mSimpleExoPlayerView.bringToFront();
                    // The listener is attached right after prepare, ahead of the READY callback
                    // that hides the progress dialog.
                    addExoPlayerListeners();
                    // seekTime is in milliseconds; with the default 0 the lesson starts from the
                    // beginning.
                    mExoPlayer.seekTo(seekTime);
                    mExoPlayer.setPlayWhenReady(true);
                    // Unlike the offline path, this path starts polling without a network check;
                    // checkHasAd still returns false when there is no connection.
                    if (!isQuizVideoView && !dontPlayAds) {
                        handler.postDelayed(runnable, 1000);
                    }
                } catch (Exception e) {
                    Log.e("Build offline", "" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        });


    }

    private void addExoPlayerListeners() {
        mSimpleExoPlayerView.getPlayer().addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                Log.d("onTimelineChanged", "onTimelineChanged" + timeline.getPeriodCount());
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                mSimpleExoPlayerView.getPlayer().getDuration();
                // Each state change stores the current position in the DownloadHelper singleton's
                // resumeWatchedPos field.
                DownloadHelper.getInstance().resumeWatchedPos = mSimpleExoPlayerView.getPlayer().getCurrentPosition();
                Log.d("player state", "playbackState" + playbackState);
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    Log.d("player completed", "ExoPlayer.STATE_ENDED");
                }
                if (playbackState == ExoPlayer.STATE_READY) {
                    Log.d("ExoPlayer", "ExoPlayer.STATE_READY");
                    // READY is where the progress dialog raised by bindURLTOExoPlayer comes down.
                    Prograssbar.hideCustomProgress();
                    mSimpleExoPlayerView.getPlayer().getPlayWhenReady();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
    }

    private void checkAndPlayAds(float currentTime) {
        int currentPosition = (int) currentTime;
        int middleDuration = totalVideoDuration / 2;
        int middlePositoin = (int) (totalVideoDuration / 2);
        int markerDuration = totalVideoDuration - currentPosition;
        Log.d("Player", "checkAndPlayAds:middleDuration => " + middleDuration);
        if (currentPosition == 1) {
            Log.d("Player", "show starting ads");
        } else if (currentPosition >= middleDuration) {
            if (!isMiddleAdsPlayed) {
                Boolean is_ad_shown = checkHasAd("middle", currentPosition);
                if (is_ad_shown) {
                    isMiddleAdsPlayed = true;
                    vimeoPlayerView.seekTo(middlePositoin);
                    if (currentadsDetails != null) {
                        try {
                            if (currentadsDetails.getString("media_type").equals("image")) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    vimeoPlayerView.pause();
                    Log.d("Player", "show middle ads");
                }
            }
        } else if (markerDuration == 0) {
            Log.d("Player", "show end ads");
        }
    }

    VimeoPlayerStateListener vimeoPlayerStateListener = new VimeoPlayerStateListener() {
        @Override
        public void onPlaying(float duration) {

            Log.d("Vimeoplayer", "onPlaying " + duration);
            totalVideoDuration = (int) duration;
        }

        @Override
        public void onPaused(float secs) {
            Log.d("Vimeoplayer", "onPaused " + (int) secs);
        }

        @Override
        public void onEnded(float duration) {
            int finishedPosition = (int) duration;
            Log.d("Vimeoplayer", "onEnded " + finishedPosition);
            checkHasAd("end", finishedPosition);
            vimeoPlayerView.pause();
            isMiddleAdsPlayed = false;
            Log.d("Player", "show middle ads");
        }
    };

    private void buildPlayer() {
    }

    /**
     * Any running countdown is cancelled first, so only one timer updates the label. The length
     * comes from the "duration" field, in seconds, of AppHelper's ads JSON and not from the ad
     * item; "15" gives 15000 ms, and a missing field gives 10000 ms. Ticks every 100 ms write
     * "00:ss" with the seconds truncated, so 9500 ms left shows "00:09".
     */
    private void startImagewaitingTimer() {
        if (imageWaitingTimer != null) {
            imageWaitingTimer.cancel();
        }
        JSONObject adDetails = AppHelper.getInstance().getAdsJSON();
        int durationInMillise = 10000;
        if (adDetails.has("duration")) {
            try {
                durationInMillise = Integer.parseInt(adDetails.getString("duration")) * 1000;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        imageWaitingTimer = new CountDownTimer(durationInMillise, 100) {
            public void onTick(long millisUntilFinished) {
                Log.d("imagewaitingTimer", "onTick " + millisUntilFinished);
                int seconds = (int) (millisUntilFinished / 1000);
                String durationText = "00:";
                if (seconds < 10) {
                    durationText = durationText + "0" + String.valueOf(seconds);
                } else {
                    durationText = durationText + String.valueOf(seconds);
                }
                leftduration.setText(durationText);
            }

            public void onFinish() {
                Log.d("imagewaitingTimer", "onFinish ");
                leftduration.setText("00:00");
                closeImageAdView();
            }
        }.start();
    }

    /**
     * Reports an ad view through save_adview. The response body is parsed and logged only, and a
     * failed call is logged only.
     */
    private void updateAdsApi() {
        Log.d("updateAdsApi", "init");
        AppHelper.getInstance().save_adview(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        return;
                    }
                    JSONObject json_res = new JSONObject(response.body().string());
                    Log.d("updateAdsApi", "onResponse:updateAdsApi " + json_res.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAG", "onResponse:onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Reports the view, brings the overlay to the front, loads "ad_url" into it with Picasso and
     * starts the countdown that closes it.
     */
    private void showImageAds(String adPosition, JSONObject adItem) {
        updateAdsApi();
        imageAdView.setVisibility(View.VISIBLE);
        imageAdView.bringToFront();
        leftduration.bringToFront();
        leftduration.setVisibility(View.GONE);
        ImageView adImageView = findViewById(R.id.imageview);
        try {
            Picasso.with(this).load(adItem.getString("ad_url")).into(adImageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startImagewaitingTimer();
        // A tap opens "ad_linkurl" with ACTION_VIEW, pauses the Vimeo view and closes the overlay.
        imageAdView.setOnClickListener((view) -> {
            try {
                String linkurl = adItem.getString("ad_linkurl");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkurl));
                startActivity(i);
                vimeoPlayerView.pause();
                closeImageAdView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // For start and middle ads the Vimeo view is told to play; an end ad leaves it as it is.
        if (adPosition.equals("end")) {
        } else {
            vimeoPlayerView.play();
        }
    }

    /**
     * Cancelling the timer keeps onFinish from closing the overlay a second time after a tap.
     */
    private void closeImageAdView() {
        if (imageWaitingTimer != null) {
            imageWaitingTimer.cancel();
        }
        leftduration.setText("00:00");
        imageAdView.setVisibility(View.GONE);
    }

    /**
     * With no connection nothing is shown and false is returned. Otherwise AppHelper is asked for
     * an ad at this position; a non-null item is stored in currentadsDetails and displayed, and
     * true tells the caller to pause and mark its flag. Image ads return true as well.
     */
    private Boolean checkHasAd(String adPosition, float durationinPosition) {
        boolean isNwAvailable = AppHelper.getInstance().isConnected(VimeoFullScreenActivity.this);
        if (!isNwAvailable) {
            return false;
        }
        JSONObject adItem = AppHelper.getInstance().hasAdsForThisLession(adPosition, durationinPosition);
        if (adItem != null) {
            currentadsDetails = adItem;
            showAdsModel(adPosition, adItem);
            return true;
        }
        return false;
    }

    /**
     * AppHelper may rework the item for this position first. An item with "media_type" "image"
     * goes to the overlay. Any other type goes to a video fragment, and so does an item without
     * "media_type", since the JSONException is caught and the code falls through.
     */
    private void showAdsModel(String adPosition, JSONObject adItem) {
        Log.d("showAdsModel ", String.valueOf(adItem));
        JSONObject updatedAdItem = AppHelper.getInstance().getUpdatedVideoItem(adPosition, adItem);
        try {
            if (updatedAdItem.getString("media_type").equals("image")) {
                showImageAds(adPosition, updatedAdItem);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before the fragment opens and cleared in onPlayComplete, which also sets
        // playWhenReady on the lesson player.
        isAdsPlaying = true;
        AdsViewFragment fragobj = new AdsViewFragment(adPosition, updatedAdItem, new AdsViewFragment.AdsStateListener() {
            @Override
            public void onPlayComplete(String adPosition) {
                Log.d("showAdsModel", "onPlayComplete");
                isAdsPlaying = false;
                mSimpleExoPlayerView.getPlayer().setPlayWhenReady(true);
            }
        });
        fragobj.show(getSupportFragmentManager(), "Show Ads");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSimpleExoPlayerView.getPlayer() != null) {
            mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad polling ends with the screen, and the player is freed.
        handler.removeCallbacks(runnable);
        if (mSimpleExoPlayerView.getPlayer() != null) {
            mSimpleExoPlayerView.getPlayer().release();
        }
    }

    @Override
    public void onBackPressed() {
        // Quiz views, and a screen that built no player, close without setting a result.
        if(isQuizVideoView || mSimpleExoPlayerView.getPlayer() == null){ this.finish(); return; };
        // RESULT_STATE_VIDEO_PLAY_AT carries the lesson player's position as a long in
        // milliseconds.
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT_STATE_VIDEO_ID, getIntent().getStringExtra("url"));
        resultIntent.putExtra(RESULT_STATE_VIDEO_PLAY_AT, mSimpleExoPlayerView.getPlayer().getCurrentPosition());
        setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("FullScreen", "onConfigurationChanged");
        // A configuration change resets the Vimeo view only when the orientation is AUTO.
        if (REQUEST_ORIENTATION_AUTO.equals(this.orientation)) {
            this.vimeoPlayerView.reset();
            Log.d("vimeoPlayerView", "reset");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "reset");

    }
}
